package brilaLio.covering;

import mineVik.PgCovering;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgVertexStar;
import jvx.numeric.PnConjugateGradient;
import jvx.numeric.PnFunction;
import jvx.vector.PwVectorField;

/**
 * Energy for smoothing a frame field. Each element or vertex carries one
 * rotation angle as degree of freedom. The differences between neighbours
 * given by m_startAngles stay fixed, the rotation angles are optimized.
 * <p>
 * The function has some weights per variable that pull the rotation angle of
 * the variable towards zero.
 */

// === VECTORFIELD ==========================================
public class PnFrameFieldSmoother extends PnFunction {

	/**
	 * This is a triangle mesh on which a vector field shall be smoothed.
	 */
	protected PgElementSet m_geom;

	/**
	 * This vector field shall be smoothed.
	 */
	protected PgVectorField m_field;

	/**
	 * This is an optional matching on m_geom to set the vector fields at
	 * different angle.
	 */
	protected PgCovering m_covering;

	/**
	 * Weight per element or vertex. This is only one weight per element or
	 * vertex.
	 */
	protected PdVector m_weights;

	/**
	 * Number of variables, i.e. number of vertices or elements depending on where
	 * the field is based.
	 */
	protected int m_numVariables;

	/**
	 * Start angles between the elements. The difference between two neighbour
	 * elements is built by the difference between the values of this and a
	 * relative angle between the first vectors of both elements.
	 */
	private PdVector m_startAngles;

	/**
	 * Area of each element, normalized such that the mean area is one.
	 */
	protected double[] m_elemArea;

	/**
	 * Weight of each edge based on area in relation to its length.
	 */
	protected double[] m_edgeWeight;

	/**
	 * Flag whether the vector field is vertex based.
	 */
	protected boolean m_bVertexBased;

	/**
	 * Neighbour relations
	 */
	protected PiVector[] m_neighbour;

	/**
	 * Optional positional constraint.
	 */
	protected boolean[] m_constraint;

	// Interpolate between fidelity term and regularization term.
	/**
	 * Interpolate between fidelity term and regularization term.
	 */
	protected double m_smooth;

	/**
	 * Boolean flag whether flow shall be aligned to stripes.
	 */
	protected boolean m_bStripes;

	/**
	 * Symmetry order.
	 */
	protected int m_symmetryOrder;

	private ExecutorService m_threadPool;
	private int m_numThreads;

	/**
	 * Mapping from element to edge index to m_startAngle.
	 */
	private int[][] m_edgeIndex;

	/**
	 * Activate parallel execution.
	 */
	private boolean m_useMultithreading = true;

	public void setVectorField(PgElementSet geom, PgVectorField field, int symmetryOrder) {
		// On a geometry mismatch, all previous state stays unchanged.
		if (field.getGeometry() != geom) {
			PsDebug.warning("Vector field does not live on given geometry.");
			return;
		}
		m_geom = geom;
		m_field = field;
		m_covering = null;
		m_symmetryOrder = symmetryOrder;
		initializeDatastructures();
	}

	public void setFrameField(PgElementSet geom, PgVectorField field, PgCovering covering, int symmetryOrder) {
		if (field.getGeometry() != geom) {
			PsDebug.warning("Vector field does not live on given geometry.");
			return;
		}
		m_geom = geom;
		m_field = field;
		m_covering = covering;
		m_symmetryOrder = symmetryOrder;
		initializeDatastructures();
	}

	private void initializeDatastructures() {

		// Basis 0 denotes a vertex based field.
		m_bVertexBased = m_field.getBasedOn() == 0;
		m_numVariables = m_bVertexBased ? m_geom.getNumVertices() : m_geom.getNumElements();

		m_startAngles = new PdVector(m_geom.getNumEdges());
		m_elemArea = new double[m_numVariables];
		m_edgeWeight = new double[m_geom.getNumEdges()];
		double totalArea = 0;

		// Make link of vertex or neighbour of element.
		if (m_bVertexBased) {
			m_neighbour = new PiVector[m_numVariables];
			PiVector incidentElement = PgVertexStar.getElementPerVertex(m_geom);
			PgVertexStar star = new PgVertexStar();
			for (int v = 0; v < m_numVariables; v++) {
				// Vertices without an incident element get no link here.
				if (incidentElement.m_data[v] == -1)
					continue;
				star.makeVertexStar(m_geom, v, incidentElement.m_data[v]);
				m_neighbour[v] = PiVector.copyNew(star.getLink());
			}
		} else {
			m_neighbour = m_geom.getNeighbours();
		}

		// construct start angles for alignment between neighbour elements.
		int i = 0;
		m_edgeIndex = new int[m_numVariables][];
		for (int e = 0; e < m_numVariables; e++) {
			int size = m_neighbour[e].getSize();
			m_edgeIndex[e] = new int[size];
			for (int j = 0; j < size; j++) {
				int ne = m_neighbour[e].m_data[j];
				// Each neighbour pair is handled once, from its lower index. Slot i counts pairs
				// in this traversal order, so eval and evalGradient must walk the pairs in the
				// same order to read the matching start angle and edge weight.
				if (ne > e) {
					if (m_bVertexBased) {
						m_startAngles.m_data[i] = PwVectorField.calcVertexAngle(m_field, e, ne);
					} else {
						m_startAngles.m_data[i] = PwVectorField.calcAngle(m_field, e, ne);
						if (m_covering != null) {
							int m = m_covering.getMatching(e, j);
							// The matching turns the neighbour's frame by whole steps of
							// 2π/symmetryOrder. For example, order 4 and m = 1 add π/2.
							m_startAngles.m_data[i] += 2 * Math.PI / (double) m_symmetryOrder
									* (double) PuMath.modulo(m, m_symmetryOrder);
						}
					}
					// This stores the pair's slot so the threaded paths can find it without the
					// running counter. Entries with ne <= e stay 0 and are never read.
					m_edgeIndex[e][j] = i;
					i++;
				}
			}
			m_elemArea[e] = m_geom.getAreaOfElement(e);
			totalArea += m_elemArea[e];
		}

		// Calculate edge weight as area per length.
		i = 0;
		for (int e = 0; e < m_numVariables; e++) {
			for (int j = 0; j < m_neighbour[e].getSize(); j++) {
				int ne = m_neighbour[e].m_data[j];
				if (ne > e) {
					// Each of the two elements gives one third of its area to the shared edge.
					// These are raw areas, because normalization happens only after this loop.
					double hingeArea = 1. / 3 * (m_elemArea[e] + m_elemArea[ne]);
					int locE = m_geom.getNeighbour(e).getIndexOf(ne);
					PdVector v1 = m_geom.getVertex(m_geom.getElement(e).getEntry((locE + 1) % 3));
					PdVector v2 = m_geom.getVertex(m_geom.getElement(e).getEntry((locE + 2) % 3));
					double length = PdVector.dist(v1, v2);
					// Transform to height.
					double height = Math.sqrt(3) * 2 * hingeArea / length;
					// Calculate ratio height by length.
					double heightRatio = length / height;
					// m_smooth is baked in here, so setSmoothingFactor must be called before
					// setVectorField or setFrameField. A later change has no effect on the edge
					// terms.
					m_edgeWeight[i] = heightRatio * m_smooth;
					i++;
				}
			}
		}

		// Normalize area to total amount.
		for (int e = 0; e < m_numVariables; e++) {
			// After this step the areas sum to m_numVariables, so their mean is one. For example,
			// 3 elements with total area 6 are each scaled by 0.5. A total area of zero gives
			// non-finite values.
			m_elemArea[e] *= m_numVariables / totalArea;
		}
		i++;
	}

	/**
	 * Interpolate between fidelity term and regularization term.
	 */
	public void setSmoothingFactor(double smooth) {
		m_smooth = smooth;
	}

	public void setWeights(PdVector weights) {
		m_weights = weights;
	}

	public void setEnabledStripes(boolean bEnableStripes) {
		m_bStripes = bEnableStripes;
	}

	@Override
	public int getNumOfVariables() {
		return m_numVariables;
	}

	@Override
	public double eval(PdVector coord) {
		// The threaded path is taken only when a pool has been set.
		if (m_useMultithreading && m_threadPool != null) {
			return evalMT(coord);
		}

		double energy = 0.;
		int i = 0;
		for (int e = 0; e < m_numVariables; e++) {
			int size = m_neighbour[e].getSize();
			for (int j = 0; j < size; j++) {
				int ne = m_neighbour[e].m_data[j];
				if (ne > e) {
					// start angle + alignment between the frames,
					// which are allowed of DOF in m_covering.
					double angle = m_startAngles.m_data[i] + coord.m_data[ne] - coord.m_data[e];
					double cos;
					if (m_covering == null) {
						// This term is zero when the angle is a multiple of 2π/symmetryOrder. Its
						// derivative is sin(symmetryOrder·angle), which is what evalGradient uses.
						cos = (1. - Math.cos(m_symmetryOrder * angle)) / m_symmetryOrder;
					} else {
						if (!m_bStripes)
							cos = 4. * (1. - Math.cos(angle));
						else
							cos = 1. - Math.cos(2. * angle);
					}
					energy += m_edgeWeight[i] * cos;
					i++;
				}
			}
			// The fidelity term pulls each angle towards zero with weight (1 - m_smooth).
			// m_weights needs at least m_numVariables entries.
			energy += m_elemArea[e] * (1. - m_smooth) * m_weights.m_data[e] * coord.m_data[e] * coord.m_data[e] / 2.;
		}
		return energy;

	}

	private double evalMT(PdVector coord) {
		int numThreads = m_numThreads > 0 ? m_numThreads : Runtime.getRuntime().availableProcessors();
		final PdVector startAngles = m_startAngles;
		final int[][] edgeIndex = m_edgeIndex;
		Future[] result = new Future[numThreads];

		for (int t = 0; t < numThreads; t++) {
			final int tt = t;
			result[t] = m_threadPool.submit(new Callable<Double>() {
				@Override
				public Double call() {
					double energy = 0;
					for (int e = 0; e < m_numVariables; e++) {
						// Variables are split round-robin by index. Each pair is owned by the
						// thread of its lower index, so no pair is counted twice.
						if (e % numThreads != tt)
							continue;
						int size = m_neighbour[e].getSize();
						for (int j = 0; j < size; j++) {
							int ne = m_neighbour[e].m_data[j];
							if (ne > e) {
								int i = edgeIndex[e][j];
								double angle = startAngles.m_data[i] + coord.m_data[ne] - coord.m_data[e];
								double cos;
								if (m_covering == null) {
									cos = (1. - Math.cos(m_symmetryOrder * angle)) / m_symmetryOrder;
								} else {
									if (!m_bStripes)
										cos = 4. * (1. - Math.cos(angle));
									else
										cos = 1. - Math.cos(2. * angle);
								}
								energy += m_edgeWeight[i] * cos;
							}
						}
						energy += m_elemArea[e] * (1. - m_smooth) * m_weights.m_data[e] * coord.m_data[e] * coord.m_data[e]
								/ 2.;
					}
					return new Double(energy);
				}
			});
		}
		double totalEnergy = 0;
		try {
			// This blocks on each task in turn. On interruption or task failure, an
			// IllegalStateException is thrown.
			for (int j = 0; j < result.length; j++) {
				double energy = ((Double) result[j].get()).doubleValue();
				totalEnergy += energy;
			}
			return totalEnergy;
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		}
		throw new IllegalStateException("Parallel energy evaluation did not complete.");
	}

	@Override
	public PdVector evalGradient(PdVector coord, PdVector gradient) {
		if (m_useMultithreading && m_threadPool != null) {
			// The caller's gradient is filled, but a copy of it is returned.
			gradient = evalGradientMT(coord, gradient);
			if (m_constraint != null) {
				for (int e = 0; e < m_numVariables; e++) {
					if (m_constraint[e])
						gradient.m_data[e] = 0;
				}
			}
			return PdVector.copyNew(gradient);
		}

		int i = 0;
		if (gradient == null)
			gradient = new PdVector(coord.getSize());
		else
			gradient.setConstant(0.0);

		for (int e = 0; e < m_numVariables; e++) {
			int size = m_neighbour[e].getSize();
			for (int j = 0; j < size; j++) {
				int ne = m_neighbour[e].m_data[j];
				if (ne > e) {
					double angle = m_startAngles.m_data[i] + coord.m_data[ne] - coord.m_data[e];
					double sin;
					if (m_covering == null) {
						sin = Math.sin(m_symmetryOrder * angle);
					} else {
						if (!m_bStripes)
							sin = 4. * Math.sin(angle);
						else
							sin = 2. * Math.sin(2. * angle);
					}
					double derivative = m_edgeWeight[i] * sin;
					// The angle grows with coord[ne] and shrinks with coord[e], hence the opposite
					// signs.
					gradient.m_data[e] -= derivative;
					gradient.m_data[ne] += derivative;
					i++;
				}
			}
			gradient.m_data[e] += m_elemArea[e] * (1. - m_smooth) * m_weights.m_data[e] * coord.m_data[e];
		}
		// A zeroed gradient keeps constrained angles at their starting value.
		if (m_constraint != null) {
			for (int e = 0; e < m_numVariables; e++) {
				if (m_constraint[e])
					gradient.m_data[e] = 0;
			}
			return gradient;
		}
		return gradient;
	}

	private PdVector evalGradientMT(PdVector coord, PdVector gradient) {
		int numThreads = m_numThreads > 0 ? m_numThreads : Runtime.getRuntime().availableProcessors();
		final PdVector startAngles = m_startAngles;
		final int[][] edgeIndex = m_edgeIndex;
		Future[] result = new Future[numThreads];

		for (int t = 0; t < numThreads; t++) {
			final int tt = t;
			result[t] = m_threadPool.submit(new Callable<PdVector>() {
				@Override
				public PdVector call() {
					int i = 0;
					// Each thread writes into its own vector. The vectors are summed afterwards,
					// so no two threads write to shared data.
					PdVector grad = new PdVector(coord.getSize());
					for (int e = 0; e < m_numVariables; e++) {
						if (e % numThreads != tt)
							continue;
						int size = m_neighbour[e].getSize();
						for (int j = 0; j < size; j++) {
							int ne = m_neighbour[e].m_data[j];
							if (ne > e) {
								i = edgeIndex[e][j];
								double angle = startAngles.m_data[i] + coord.m_data[ne] - coord.m_data[e];
								double sin;
								if (m_covering == null) {
									sin = Math.sin(m_symmetryOrder * angle);
								} else {
									if (!m_bStripes)
										sin = 4. * Math.sin(angle);
									else
										sin = 2. * Math.sin(2. * angle);
								}
								double derivative = m_edgeWeight[i] * sin;
								grad.m_data[e] -= derivative;
								grad.m_data[ne] += derivative;
							}
						}
						grad.m_data[e] += m_elemArea[e] * (1. - m_smooth) * m_weights.m_data[e] * coord.m_data[e];
					}
					return grad;
				}
			});
		}
		if (gradient == null)
			gradient = new PdVector(coord.getSize());
		else
			gradient.setConstant(0.0);
		try {
			for (int j = 0; j < result.length; j++) {
				PdVector energy = ((PdVector) result[j].get());
				gradient.add(energy);
			}
			return gradient;
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		}
		throw new IllegalStateException("Parallel gradient evaluation did not complete.");
	}

	/**
	 * Hessian of form is not defined.
	 */
	@Override
	public PdMatrix evalHessian(PdMatrix aHessian) {
		// No Hessian is provided; only eval and evalGradient supply information to the optimizer.
		return null;
	}

	/**
	 * Optional positional constraint.
	 */
	public void setConstraint(boolean[] constraint) {
		m_constraint = constraint;
	}

	// === STATIC ==========================================

	/**
	 * Smooth an array of vector fields in place that all vector fields are rotated
	 * equally per adjacent element. This means that alignment between the frames is
	 * not changed.
	 * <p>
	 * 
	 * @param geom          triangular mesh.
	 * @param field         array of vector fields per element.
	 * @param elemWeights   weight per element determines attraction strength of
	 *                      element to its initial orientation.
	 * @param smooth        interpolates between fidelity and smoothness term.
	 * @param covering      matching between neighbouring frames.
	 * @param symmetryOrder symmetry order of the frames.
	 * @param bStripes      align vector fields per edge to stripes.
	 * @param constraint    this array constraints rotation to 0.
	 * @return energy value after optimization.
	 */
	public static double smoothCurvatureField(PgElementSet geom, PgVectorField[] field, PdVector elemWeights,
			double smooth, PgCovering covering, int symmetryOrder, boolean bStripes, boolean[] constraint,
			ExecutorService threadPool, int numThreads) {

		// Prepare solution vector and function.
		PnFrameFieldSmoother energy = new PnFrameFieldSmoother();
		// Thread settings and the smoothing factor must come before setFrameField, since edge
		// weights are computed there.
		energy.setThreadPool(threadPool);
		energy.setNumThreads(numThreads);
		energy.setSmoothingFactor(smooth);
		energy.setWeights(elemWeights);
		// Only field[0] defines the start angles. Every field is then rotated by the same angle
		// per element, which keeps their mutual alignment.
		energy.setFrameField(geom, field[0], covering, symmetryOrder);
		energy.setEnabledStripes(bStripes);
		energy.setConstraint(constraint);

		// Run optimization.
		PdVector angles = new PdVector(energy.getNumOfVariables());
		PnConjugateGradient cgMethod = new PnConjugateGradient();
		cgMethod.setMaxNumIterations(1000);
		// The run stops after 1000 iterations or at tolerance 1e-5, whichever comes first.
		double energyVal = cgMethod.dfrprmn(angles, 1.0E-5, energy);

		// Rotate all fields by their rotation around element normal axis.
		for (int i = 0; i < geom.getNumElements(); i++) {
			for (int f = 0; f < field.length; f++) {
				PdVector v = field[f].getVector(i);

				PuVectorGeom.rotatePointAroundVector(v, // trg
						v, // src
						geom.getElementNormal(i), // axis
						angles.getEntry(i)); // angle
			}
		}
		return energyVal;
	}

	public void setNumThreads(int numThreads) {
		this.m_numThreads = numThreads;
	}

	public void setThreadPool(ExecutorService threadPool) {
		this.m_threadPool = threadPool;
	}

	public PdVector getStartAngles() {
		return m_startAngles;
	}

	/**
	 * This needs one entry per pair slot in traversal order. setVectorField and setFrameField
	 * overwrite it, so call it after them.
	 */
	public void setStartAngles(PdVector startAngles) {
		m_startAngles = startAngles;
	}
}
