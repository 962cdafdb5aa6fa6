package brilaLio.covering;

import mineVik.PgCovering;
import mineVik.PgFrameField;
import mineVik.PgPathOnCovering;
import mineVik.PnCovering;
import mineVik.PnFrameField;

import brilaLio.geom.PgParamGeom;
import brilaLio.geom.PgSharpConstraints;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgUtil;
import jvx.geom.PgVertexStar;

/**
 * Texture map on the covering of a triangulated surface. Each vertex v carries the values
 * (u[v], v[v]) in the frame of its vertex star; at corner k of element e the texture is
 * <pre>
 *   tex[e][k] = rot(vertexRotation[e][k]) (u[v], v[v]) + (uSummand[e][k], vSummand[e][k]),
 * </pre>
 * where corners with rotation Integer.MAX_VALUE (branch points) have no vertex value.
 * The summands are either set from a texture, or made from the gaps of the cut paths and
 * the values of the sharp constraints through the symbolic summands: at each corner a list
 * of gap indices with a 2d coefficient each.
 */
public class PgTextureMapOnCovering {
	/** The geometry. */
	protected PgParamGeom		m_geom;
	/** Rotation of each element corner relative to its vertex star. */
	protected PiVector[]		m_vertexRotation;
	/** Values per vertex. */
	protected PdVector			m_uValues;
	protected PdVector			m_vValues;
	/** Summands per element corner. */
	protected PdVector[]		m_uSummand;
	protected PdVector[]		m_vSummand;
	/** Gap indices of the symbolic summand of each element corner, may be null. */
	protected PiVector[][]		m_symbolicInds;
	/** 2d coefficients of the symbolic summand of each element corner. */
	protected PdVector[][][]	m_symbolicVals;
	/** Per vertex: -2 free, -1 both coordinates constrained, else layer of the constraint. */
	protected PiVector			m_constrainedVertices;
	/** Number of cut paths. */
	protected int				m_numPaths;
	/** Number of sharp constraints with values. */
	protected int				m_numConstraints;

	/** Get the geometry. */
	public PgParamGeom getGeometry() {
		return m_geom;
	}

	/**
	 * Set the geometry, compute the vertex rotations of its covering and clear values and
	 * summands.
	 */
	public void setGeometry(PgParamGeom geom) {
		m_geom = geom;
		int numE = geom.getNumElements();
		int numV = geom.getNumVertices();
		m_vertexRotation = PnCovering.makeVertexRotation(geom.getCovering());
		m_uValues = new PdVector(numV);
		m_vValues = new PdVector(numV);
		m_uSummand = new PdVector[numE];
		m_vSummand = new PdVector[numE];
		m_symbolicInds = new PiVector[numE][3];
		m_symbolicVals = new PdVector[numE][3][];
		for (int e=0; e<numE; e++) {
			m_uSummand[e] = new PdVector(3);
			m_vSummand[e] = new PdVector(3);
		}
		m_constrainedVertices = new PiVector(numV);
		m_constrainedVertices.setConstant(-2);
		m_numPaths = 0;
		m_numConstraints = 0;
	}

	private int getNumLayers() {
		return m_geom.getCovering().getSymmetryOrder();
	}

	public PiVector[] getVertexRotation() { return m_vertexRotation; }
	public PdVector getUValues() { return m_uValues; }
	public PdVector getVValues() { return m_vValues; }
	public PdVector[] getUSummand() { return m_uSummand; }
	public PdVector[] getVSummand() { return m_vSummand; }
	public PiVector[][] getSymbolicSummandInds() { return m_symbolicInds; }
	public PdVector[][][] getSymbolicSummandVals() { return m_symbolicVals; }
	public PiVector getConstrainedVertices() { return m_constrainedVertices; }

	/**
	 * Take the given texture as summand and set all vertex values to zero, so that
	 * getTextureValues returns the texture.
	 */
	public void setSummand(PdVector[][] tex) {
		for (int e=0; e<tex.length && e<m_uSummand.length; e++) {
			for (int k=0; k<3; k++) {
				m_uSummand[e].m_data[k] = tex[e][k].m_data[0];
				m_vSummand[e].m_data[k] = tex[e][k].m_data[1];
			}
		}
		m_uValues.setConstant(0.);
		m_vValues.setConstant(0.);
	}

	/**
	 * Texture coordinates of all element corners, stored in tex if it has the right size.
	 */
	public PdVector[][] getTextureValues(PdVector[][] tex) {
		int numE = m_geom.getNumElements();
		if (tex == null || tex.length != numE)
			tex = new PdVector[numE][];
		int numLayers = getNumLayers();
		PdVector tmp = new PdVector(2);
		for (int e=0; e<numE; e++) {
			if (tex[e] == null || tex[e].length != 3)
				tex[e] = PdVector.realloc(null, 3, 2);
			int[] el = m_geom.getElement(e).m_data;
			for (int k=0; k<3; k++) {
				tex[e][k].set(m_uSummand[e].m_data[k], m_vSummand[e].m_data[k]);
				int r = m_vertexRotation[e].m_data[k];
				if (r == Integer.MAX_VALUE)
					continue;
				tmp.set(m_uValues.m_data[el[k]], m_vValues.m_data[el[k]]);
				PnFrameField.rot(tmp, r, numLayers);
				tex[e][k].add(tmp);
			}
		}
		return tex;
	}

	/** Multiply values and summands with a scalar. */
	public void multScalar(double scalar) {
		m_uValues.multScalar(scalar);
		m_vValues.multScalar(scalar);
		for (int e=0; e<m_uSummand.length; e++) {
			m_uSummand[e].multScalar(scalar);
			m_vSummand[e].multScalar(scalar);
		}
	}

	/** Append gap index ind with coefficient val to the symbolic summand of a corner. */
	private void addSymbolic(int e, int k, int ind, PdVector val) {
		PiVector inds = m_symbolicInds[e][k];
		int n = inds == null ? 0 : inds.getSize();
		if (inds == null)
			m_symbolicInds[e][k] = inds = new PiVector(1);
		else
			inds.setSize(n+1);
		inds.m_data[n] = ind;
		m_symbolicVals[e][k] = PdVector.realloc(m_symbolicVals[e][k], n+1, 2);
		m_symbolicVals[e][k][n].copy(val);
	}

	/**
	 * Coefficient (2d) of the u or v gap at an element layer: the unit vector rotated into the
	 * frame of the layer.
	 */
	private PdVector gapCoeff(int coord, int layer) {
		PdVector unit = coord == 0 ? new PdVector(1., 0.) : new PdVector(0., 1.);
		return PnFrameField.rot(unit, layer, getNumLayers(), new PdVector(2));
	}

	/**
	 * Set up the symbolic summands from the cut paths and the sharp constraints. The first
	 * half of path i, from its start to its middle vertex, is a branch of the cut graph; the
	 * gap of the path (indices 2i, 2i+1) is the translation of the texture, in the frame of
	 * the surface cut open along the branches, when crossing the branch from its left side to
	 * its right side. The summands of the corners of each vertex follow from walking around
	 * its star and adding the gaps of the branches crossed; a branch point takes the fixed
	 * point of the rotation around it. The vertices of sharp constraint c carry its values
	 * (indices 2 numPaths + 2c, 2c+1) and are marked as constrained vertices.
	 */
	public void setCutPaths(PgPathOnCovering[] paths, PiVector bridges, PgSharpConstraints constraints) {
		int numE = m_geom.getNumElements();
		m_symbolicInds = new PiVector[numE][3];
		m_symbolicVals = new PdVector[numE][3][];
		m_numPaths = paths == null ? 0 : paths.length;
		int numLayers = getNumLayers();
		int numGaps = 2*m_numPaths;
		PgCovering cov = m_geom.getCovering();
		int[][] cut = makeCuts(paths);
		int[] elemLayer = makeLayers(cut);
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(m_geom);
		PgVertexStar star = new PgVertexStar();
		for (int v=0; v<m_geom.getNumVertices(); v++) {
			star.makeVertexStar(m_geom, v, elementPerVertex.m_data[v]);
			int size = star.getSize();
			int[] elem = star.getElement().m_data, loc = star.getVertexLocInd().m_data;
			boolean onCut = false;
			for (int j=0; j<size; j++)
				onCut |= cut[elem[j]][(loc[j]+1)%3] >= 0;
			if (!onCut)
				continue;
			// s[j][g]: coefficient of gap g in the summand of the j-th corner, r[j]: its rotation
			PdVector[][] s = new PdVector[size+1][numGaps];
			int[] r = new int[size+1];
			int steps = star.isClosed() ? size : size-1;
			for (int j=0; j<steps; j++) {
				int e = elem[j], k = (loc[j]+1)%3;
				int m = cov.getMatching(e, k);
				r[j+1] = r[j]+m;
				for (int g=0; g<numGaps; g++)
					if (s[j][g] != null)
						s[j+1][g] = PnFrameField.rot(s[j][g], m, numLayers, new PdVector(2));
				int c = cut[e][k];
				if (c < 0)
					continue;
				// left to right the gap in the frame of the right element, else its inverse
				int ne = m_geom.getNeighbour(e).m_data[k];
				for (int d=0; d<2; d++) {
					PdVector val = gapCoeff(d, c%2 == 0 ? elemLayer[ne] : m+elemLayer[e]);
					if (c%2 != 0)
						val.multScalar(-1.);
					int g = c-c%2+d;
					if (s[j+1][g] == null)
						s[j+1][g] = val;
					else
						s[j+1][g].add(val);
				}
			}
			if (m_vertexRotation[elem[0]].m_data[loc[0]] == Integer.MAX_VALUE) {
				// fixed point p = (I-R)^-1 T of p -> R p + T, the turn around the branch point
				PdVector c0 = PnFrameField.rot(new PdVector(1., 0.), r[size], numLayers, new PdVector(2));
				PdVector c1 = PnFrameField.rot(new PdVector(0., 1.), r[size], numLayers, new PdVector(2));
				double a = 1.-c0.m_data[0], b = -c1.m_data[0], c = -c0.m_data[1], d = 1.-c1.m_data[1];
				double det = a*d-b*c;
				for (int g=0; g<numGaps && Math.abs(det) > 1e-12; g++) {
					if (s[size][g] == null)
						continue;
					double x = s[size][g].m_data[0], y = s[size][g].m_data[1];
					PdVector p = new PdVector((d*x-b*y)/det, (a*y-c*x)/det);
					for (int j=0; j<size; j++) {
						PdVector rp = PnFrameField.rot(p, r[j], numLayers, new PdVector(2));
						if (s[j][g] == null)
							s[j][g] = rp;
						else
							s[j][g].add(rp);
					}
				}
			}
			for (int j=0; j<size; j++)
				for (int g=0; g<numGaps; g++)
					if (s[j][g] != null && s[j][g].sqrLength() > 1e-24)
						addSymbolic(elem[j], loc[j], g, s[j][g]);
		}
		m_constrainedVertices.setConstant(-2);
		m_numConstraints = 0;
		if (constraints == null)
			return;
		constraints.updateConstraints();
		m_numConstraints = constraints.getNumConstraintsCut();
		for (int c=0; c<m_numConstraints; c++) {
			if (!constraints.isEnabled(c))
				continue;
			int layer = constraints.getLayer(c);
			int[] path = constraints.getConstraint(c).m_data;
			for (int j=0; j<path.length; j++) {
				int v = path[j];
				int old = m_constrainedVertices.m_data[v];
				if (old == -2)
					m_constrainedVertices.m_data[v] = layer;
				else if (old >= 0 && (old-layer)%2 != 0)
					m_constrainedVertices.m_data[v] = -1;
			}
		}
		// corners of constrained vertices carry the constraint values in their frame
		for (int e=0; e<numE; e++) {
			int[] el = m_geom.getElement(e).m_data;
			for (int k=0; k<3; k++) {
				int r = m_vertexRotation[e].m_data[k];
				if (r == Integer.MAX_VALUE)
					continue;
				for (int c=0; c<m_numConstraints; c++) {
					if (!constraints.isEnabled(c) || constraints.getConstraint(c).getIndexOf(el[k]) < 0)
						continue;
					for (int d=0; d<2; d++)
						addSymbolic(e, k, 2*m_numPaths+2*c+d, gapCoeff(d, r));
					break;
				}
			}
		}
	}

	/**
	 * Bring the gap vector to the size 2 (numPaths + numConstraints); missing constraint
	 * values are zero.
	 */
	public void makeValidGapsAndConstraintValues(PdVector gaps) {
		int size = 2*(m_numPaths+m_numConstraints);
		if (gaps.getSize() < size)
			gaps.setSize(size);
	}

	/**
	 * Set the summands from the symbolic summands and the given gaps, and the vertex values
	 * to zero.
	 */
	public void makeSummandFromGaps(PdVector gaps) {
		int numE = m_geom.getNumElements();
		for (int e=0; e<numE; e++) {
			for (int k=0; k<3; k++) {
				double u = 0., v = 0.;
				PiVector inds = m_symbolicInds[e][k];
				for (int j=0; inds != null && j<inds.getSize(); j++) {
					if (inds.m_data[j] >= gaps.getSize())
						continue;
					double g = gaps.m_data[inds.m_data[j]];
					u += g*m_symbolicVals[e][k][j].m_data[0];
					v += g*m_symbolicVals[e][k][j].m_data[1];
				}
				m_uSummand[e].m_data[k] = u;
				m_vSummand[e].m_data[k] = v;
			}
		}
		m_uValues.setConstant(0.);
		m_vValues.setConstant(0.);
	}

	/**
	 * Compute the gap of each cut path from the current texture: the mean over the edges of
	 * its branch of the jump from the left to the right side, in the frame of the surface cut
	 * open along the branches.
	 */
	public void computeGaps(PgPathOnCovering[] paths, PiVector bridges, PdVector uGaps, PdVector vGaps) {
		PdVector[][] tex = getTextureValues(null);
		int numLayers = getNumLayers();
		int[][] cut = makeCuts(paths);
		int[] layer = makeLayers(cut);
		int[] num = new int[paths.length];
		PdVector tmp = new PdVector(2);
		for (int e=0; e<m_geom.getNumElements(); e++) {
			int[] el = m_geom.getElement(e).m_data;
			for (int k=0; k<3; k++) {
				int c = cut[e][k];
				if (c < 0 || c%2 != 0)
					continue;
				int ne = m_geom.getNeighbour(e).m_data[k];
				int[] nel = m_geom.getElement(ne).m_data;
				for (int h=1; h<3; h++) {
					int w = el[(k+h)%3];
					int kn = w == nel[0] ? 0 : (w == nel[1] ? 1 : 2);
					PnFrameField.rot(tex[e][(k+h)%3], m_geom.getCovering().getMatching(e, k), numLayers, tmp);
					PdVector jump = PdVector.subNew(tex[ne][kn], tmp);
					PnFrameField.rot(jump, -layer[ne], numLayers);
					if (num[c/2]++ == 0) {
						uGaps.m_data[c/2] = 0.;
						vGaps.m_data[c/2] = 0.;
					}
					uGaps.m_data[c/2] += jump.m_data[0];
					vGaps.m_data[c/2] += jump.m_data[1];
				}
			}
		}
		for (int i=0; i<paths.length; i++) {
			if (num[i] > 0) {
				uGaps.m_data[i] /= num[i];
				vGaps.m_data[i] /= num[i];
			}
		}
	}

	/**
	 * Per element and neighbour index: 2i if the edge lies on the branch of path i with the
	 * element on its left side, 2i+1 with the element on its right side, else -1.
	 */
	private int[][] makeCuts(PgPathOnCovering[] paths) {
		int numE = m_geom.getNumElements();
		long numV = m_geom.getNumVertices();
		java.util.HashMap edges = new java.util.HashMap();
		for (int i=0; paths != null && i<paths.length; i++) {
			int[] vert = paths[i].getVertexIndices().m_data;
			int half = (paths[i].getVertexIndices().getSize()-1)/2;
			for (int j=0; j<half; j++) {
				edges.put(Long.valueOf(vert[j]*numV+vert[j+1]), Integer.valueOf(2*i));
				edges.put(Long.valueOf(vert[j+1]*numV+vert[j]), Integer.valueOf(2*i+1));
			}
		}
		int[][] cut = new int[numE][3];
		for (int e=0; e<numE; e++) {
			int[] el = m_geom.getElement(e).m_data;
			for (int k=0; k<3; k++) {
				Integer c = (Integer)edges.get(Long.valueOf(el[(k+1)%3]*numV+el[(k+2)%3]));
				cut[e][k] = c == null || m_geom.getNeighbour(e).m_data[k] < 0 ? -1 : c.intValue();
			}
		}
		return cut;
	}

	/**
	 * Layer of each element in the surface cut open along the cuts: the sum of the matchings
	 * on a way from the first element that crosses no cut.
	 */
	private int[] makeLayers(int[][] cut) {
		int numE = m_geom.getNumElements();
		int[] layer = new int[numE];
		boolean[] done = new boolean[numE];
		int[] queue = new int[numE];
		for (int root=0, n=0; root<numE; root++) {
			if (done[root])
				continue;
			done[root] = true;
			queue[n++] = root;
			for (int q=n-1; q<n; q++) {
				int e = queue[q];
				for (int k=0; k<3; k++) {
					int ne = m_geom.getNeighbour(e).m_data[k];
					if (ne < 0 || done[ne] || cut[e][k] >= 0)
						continue;
					done[ne] = true;
					layer[ne] = PuMath.modulo(layer[e]+m_geom.getCovering().getMatching(e, k), getNumLayers());
					queue[n++] = ne;
				}
			}
		}
		return layer;
	}

	/**
	 * Interleave u and v values into one vector (u0, v0, u1, v1, ...).
	 */
	public static PdVector flattenValues(PdVector uValues, PdVector vValues, PdVector out) {
		int n = uValues.getSize();
		if (out == null)
			out = new PdVector(2*n);
		else if (out.getSize() < 2*n)
			out.setSize(2*n);
		for (int i=0; i<n; i++) {
			out.m_data[2*i] = uValues.m_data[i];
			out.m_data[2*i+1] = vValues.m_data[i];
		}
		return out;
	}

	/**
	 * Store the gradients of the u and v components of the texture in the first two vector
	 * fields of the given frame field.
	 */
	public void derivePotential(PgFrameField gradient) {
		PdVector[][] tex = getTextureValues(null);
		PdVector values = new PdVector(3);
		for (int c=0; c<2 && c<gradient.getNumFields(); c++) {
			for (int e=0; e<m_geom.getNumElements(); e++) {
				for (int k=0; k<3; k++)
					values.m_data[k] = tex[e][k].m_data[c];
				PgUtil.calcLinearGradient(m_geom, e, values, gradient.getField(c).getVector(e));
			}
		}
	}

	/**
	 * L2 distance between the gradients of the texture and the first two fields of the frame
	 * field: the square root of the area weighted sum of squared differences.
	 */
	public double distL2(PgFrameField field) {
		PdVector[][] tex = getTextureValues(null);
		PdVector values = new PdVector(3);
		PdVector grad = new PdVector(3);
		double sum = 0.;
		for (int e=0; e<m_geom.getNumElements(); e++) {
			double area = m_geom.getAreaOfElement(e);
			for (int c=0; c<2 && c<field.getNumFields(); c++) {
				for (int k=0; k<3; k++)
					values.m_data[k] = tex[e][k].m_data[c];
				PgUtil.calcLinearGradient(m_geom, e, values, grad);
				grad.sub(field.getField(c).getVector(e));
				sum += area*grad.sqrLength();
			}
		}
		return Math.sqrt(sum);
	}
}
