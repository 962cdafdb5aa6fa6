/*
 * Measures how far a frame field on a triangle mesh is from the gradients (optionally rotated) of
 * two scalar potentials, as the objective for a numeric minimizer. The unknowns are 2D values per
 * vertex (conforming) or per edge (non-conforming), followed by one variable per Lagrange
 * multiplier row. eval sums, over triangles, area times the squared residual between the X and Y
 * potential gradients and the field's two vectors, minus the multiplier terms. evalGradient
 * returns the derivative of that sum and zeroes constrained entries. Static helpers rotate each
 * unknown into the triangle's layer frame of the covering before building a linear gradient, using
 * shared static scratch vectors.
 */
package brilaLio.covering;

import mineVik.PgCovering;
import mineVik.PgFrameField;
import mineVik.PnFrameField;
import mineVik.PnStiffMatrixOnCovering;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgUtil;
import jvx.gui.PuProgressBar;
import jvx.numeric.PnFunction;
import jvx.numeric.PnSparseMatrix;

public class PnFrameFieldHodgeEnergy extends PnFunction {
	
	protected PgElementSet m_geom;
	
	protected PgFrameField m_field;
	
	protected boolean m_conforming;
	
	protected boolean m_rotateGradient;

	protected int m_numVertices;
	
	/**
	 * Per element and corner, the rotation step applied to that vertex's 2D unknown;
	 * Integer.MAX_VALUE marks a corner whose vertex has no unknown.
	 */
	protected PiVector [] m_vertexRotation;
	
	PuProgressBar 					m_status = null;
	double							m_initialStatus = 0;
	
	/**
	 * Per element and corner, a fixed 2D offset added to the rotated unknown before the gradient
	 * is taken; when null, the offset is zero.
	 */
	private PdVector[] [] m_potentialSummand;
		
	private double					m_maxProgress;
	
	/**
	 * One flag per coordinate; flagged entries of the gradient are set to zero, so the gradient
	 * gives them no change.
	 */
	private boolean[]				m_bConstraint;

	private PnSparseMatrix			m_lagrangeMultiplier;
	
	/**
	 * Number of multiplier rows, appended as extra variables after the potential unknowns; it must
	 * be set before a coordinate vector is sized from getNumOfVariables.
	 */
	private int						m_numLagrangeMultiplier;
	
	
	public PnFrameFieldHodgeEnergy(
			PgElementSet geom, 
			PgFrameField field, 
			PiVector[] vertexRotation,
			boolean conforming, 
			boolean rotateGradient) 
		{
		super();
		m_geom = geom;
		// Non-conforming indexing reads getElementEdges, so edges and edge stars are built here if
		// the mesh lacks them.
		if(m_geom.getElementEdges() == null) {
			m_geom.setEnabledEdges(true);
			m_geom.makeEdgeStars();
		}
		m_field = field;
		m_conforming = conforming;
		m_rotateGradient = rotateGradient;
		m_numVertices = m_geom.getNumVertices();
		m_vertexRotation = vertexRotation;
	}

	
	public int getNumOfVariables() {
		if(m_conforming) {
			// Layout is [x0,y0,x1,y1,...] per vertex or per edge, then one entry per multiplier.
			return 2 * m_numVertices + m_numLagrangeMultiplier;
		} else {
			return 2 * m_geom.getNumEdges() + m_numLagrangeMultiplier;
		}
	}
	
	public void setPotentialSummand(PdVector[][] potentialSummand) {
		m_potentialSummand = potentialSummand;
	}
	
	public void setConstraintVertices(boolean [] constraint) {
		m_bConstraint = constraint;
	}

	public double eval(PdVector coord) {
		int numElements = m_geom.getNumElements();
		if (m_tmp3 == null) {
			m_tmp3 = new PdVector(3);
		}
		double value = 0;
		for (int e=0; e<numElements;e++) {			
			double area = m_geom.getAreaOfElement(e);
			if(m_conforming) {
				// calcVectorX returns the gradient minus field vector 0 in m_tmp3; its squared
				// length is taken before calcVectorY reuses the same buffer.
				value += area * calcVectorX(coord, e, m_tmp3, m_potentialSummand).sqrLength();
				value += area * calcVectorY(coord, e, m_tmp3, m_potentialSummand).sqrLength();						
			} else {
				value += area * calcVectorXNonConf(coord, e, m_tmp3).sqrLength();
				value += area * calcVectorYNonConf(coord, e, m_tmp3).sqrLength();
			}
		}
		
		// Adds -lambda_i*(C x)_i for each constraint row i, where lambda_i sits after the
		// potential unknowns; for example, with 4 vertices the first multiplier is coord[8].
		if(m_lagrangeMultiplier != null) {
			int numVariables = m_conforming?(2*m_numVertices):(2*m_geom.getNumEdges());
			for(int i = 0; i < m_numLagrangeMultiplier; i++) {
				double cx = 0;
				int numEntries = m_lagrangeMultiplier.getNumEntries(i);
				for(int j = 0; j < numEntries; j++) {
					int jInd = m_lagrangeMultiplier.getColIndex(i, j);
					cx += m_lagrangeMultiplier.getEntry(i, j) * coord.m_data[jInd];
				}
				value -= coord.m_data[numVariables +i] * cx;
			}
			return value;
		} else {
			return value;
		}
	}


	private int m_numMethodCalls = 0;
	private PdVector m_vectorX = new PdVector(3);
	private PdVector m_vectorY = new PdVector(3);
	private PdVector m_tmp3 = new PdVector(3);
	private PdVector m_edge = new PdVector(3);
	public PdVector evalGradient(PdVector coord, PdVector gradient) {
		if(m_geom.getDimOfElements() != 3) {
			PsDebug.warning("Surface is not triangulated.");
			return null;
		}
		PdVector[] vertex = m_geom.getVertices();
		PiVector[] neighbour = m_geom.getNeighbours();
		int numElements = m_geom.getNumElements();
		if (gradient == null) {
			gradient = new PdVector(getNumOfVariables());	
		} else {
			gradient.setSize(getNumOfVariables());
			gradient.setConstant(0);
		}
		PiVector[] edgeIndices = m_geom.getElementEdges();
		PdVector grad = new PdVector(2);
		// Per triangle, the residuals X and Y are computed once and then spread onto the unknowns
		// of its three corners or edges.
		for (int e=0; e<numElements;e++) {												
			PiVector element = m_geom.getElement(e);

			if(m_conforming) {
				m_vectorX = calcVectorX(coord, e, m_vectorX, m_potentialSummand);
				m_vectorY = calcVectorY(coord, e, m_vectorY, m_potentialSummand);
			} else {
				m_vectorX = calcVectorXNonConf(coord, e, m_vectorX);
				m_vectorY = calcVectorYNonConf(coord, e, m_vectorY);				
			}
			
			for(int i = 0; i < 3; i++) {
				int idx;
				int r;
				if(m_conforming) {
					idx = element.m_data[i];
					r =  m_vertexRotation[e].m_data[i];
					
					// Integer.MAX_VALUE marks a vertex without a variable
					if (r == Integer.MAX_VALUE) {
						continue;
					}
				
					// The opposite edge v[i+2]-v[i+1], crossed with the normal, points across the
					// triangle towards corner i, the direction in which corner i's hat function
					// rises.
					m_edge.sub(vertex[element.m_data[(i+2)%3]], vertex[element.m_data[(i+1)%3]]);
					m_edge.cross(m_geom.getElementNormal(e), m_edge);
				} else {
					idx = edgeIndices[e].m_data[i];
					int ne = neighbour[e].m_data[i];	
					// A negative neighbour index means the edge has no adjacent element; such
					// edges get no gradient contribution unless multipliers are set.
					if(m_lagrangeMultiplier == null && ne < 0) {
						continue;
					}
					r = PnStiffMatrixOnCovering.getRotation(m_field.getCovering(), e, ne, i); 
				
					m_edge.sub(vertex[element.m_data[(i+2)%3]], vertex[element.m_data[(i+1)%3]]);
					// The non-conforming gradient is -2 times the linear one, so the residual is dotted
					// with the edge if the gradient is rotated, else with edge x normal.
					if(!m_rotateGradient) m_edge.cross(m_edge, m_geom.getElementNormal(e));
				}
				
				// The residual projections are in the element's frame; rotating by -r undoes the
				// rotation used when reading the unknown, so the result is added in the unknown's
				// own frame.
				grad.set(m_vectorX.dot(m_edge), m_vectorY.dot(m_edge));
				
				PnFrameField.rot(grad, -r, m_field.getCovering().getSymmetryOrder());
				
				gradient.m_data[2 * idx] += 2. * grad.m_data[0];
				gradient.m_data[2 * idx + 1] += 2. * grad.m_data[1];
			}
		}

		
		// Derivative of -sum lambda_i*(C x)_i: entry j gets -C_ij*lambda_i and multiplier i gets
		// -(C x)_i, which drives the solution towards C x = 0.
		if(m_lagrangeMultiplier != null) {
			int numVariables = m_conforming?(2*m_numVertices):(2*m_geom.getNumEdges());
			for(int i = 0; i < m_numLagrangeMultiplier; i++) {
				int numEntries = m_lagrangeMultiplier.getNumEntries(i);
				for(int j = 0; j < numEntries; j++) {
					int jInd = m_lagrangeMultiplier.getColIndex(i, j);
					double entry	= m_lagrangeMultiplier.getEntries(i).m_data[j];
					gradient.m_data[jInd] -= entry * coord.m_data[numVariables +i];
					gradient.m_data[numVariables +i] -= entry * coord.m_data[jInd];
				}
			}
		}
		
		if(m_bConstraint != null) {			
			// Loops over coord's size, so m_bConstraint must hold at least that many flags.
			for(int i = 0; i < coord.getSize(); i++)
			if(m_bConstraint[i]) { 				
				gradient.m_data[i] = 0;
			}
		}
		
		// The bar is refreshed only on every tenth call and only moves forward, even if the
		// gradient grows again.
		if(++m_numMethodCalls % 10 == 0) {				
			if(m_status != null) {
				double process = (progressFun(gradient)-m_initialStatus) / m_maxProgress;
				if(process > m_status.getProgress()) {	
					m_status.setProgress(process);
				}
			}						
		} 
		
			
		return gradient;
	}
	
	public void setLagrangeMultiplier(PnSparseMatrix constraint) {
		m_lagrangeMultiplier = constraint;
		m_numLagrangeMultiplier = constraint==null?0: constraint.getNumRows();
	}

	
	public void setProgressStatus(PuProgressBar status, PdVector coords, double eps) {				
		if (status == null) {
			PsDebug.warning("Argument is null.");
			return;
		}
		m_status = status;
				
		// Starting point of the bar, -log of the gradient's L1 norm at the initial coordinates;
		// this call also counts towards m_numMethodCalls.
		m_initialStatus	= progressFun(evalGradient(coords, null));
		
		// Target level: with eps=1e-6, -ln(1e-6)/3 is about 4.605. If the initial L1 norm is 100
		// (status -4.605), maxProgress is 9.21, and the bar reaches 1 when the norm falls to 0.01.
		double finalStatus = -Math.log(eps) / 3.; 
		
		m_maxProgress	= finalStatus - m_initialStatus;
		
		m_status.reset();				
	}

	/**
	 * Grows as the gradient shrinks; a zero gradient gives log(0), so the result is +infinity.
	 */
	private static double progressFun(PdVector grad) {
		double entries = 0;
		
		int size = grad.getSize();
		for(int i = 0; i < size; i++) {
			entries += Math.abs(grad.m_data[i]);
		}
		
		return -Math.log(entries);
	}


	public PdMatrix evalHessian(PdMatrix aHessian) {
		return null;
	}
	
	
	
	/**
	 * Residual for the X potential on one element: non-conforming gradient of the first components
	 * minus field 0's vector on that element.
	 */
	private PdVector calcVectorXNonConf(PdVector coord, int elementIdx, PdVector vector) {						
		vector = calcGradXNonConf(m_geom, m_field.getCovering(), elementIdx, coord, vector, m_rotateGradient);		
		vector.sub(m_field.getField(0).getVector(elementIdx));;
		return vector;
	}
	
	private PdVector calcVectorYNonConf(PdVector coord, int elementIdx, PdVector vector) {		
		vector = calcGradYNonConf(m_geom, m_field.getCovering(), elementIdx, coord, vector, m_rotateGradient);
		vector.sub(m_field.getField(1).getVector(elementIdx));
		return vector;		
	}

	private PdVector calcVectorX(PdVector coord, int elementIdx, PdVector vector, PdVector[][] aPotentialSummand) {	
		int numLayers = m_field.getCovering().getSymmetryOrder();
		vector = calcGradX(m_geom, m_vertexRotation, numLayers, elementIdx, coord, vector, aPotentialSummand , m_rotateGradient);		
		vector.sub(m_field.getField(0).getVector(elementIdx));;
		return vector;
	}
	
	private PdVector calcVectorY(PdVector coord, int elementIdx, PdVector vector, PdVector[][] aPotentialSummand) {		
		int numLayers = m_field.getCovering().getSymmetryOrder();
		vector = calcGradY(m_geom, m_vertexRotation, numLayers, elementIdx, coord, vector, aPotentialSummand, m_rotateGradient);
		vector.sub(m_field.getField(1).getVector(elementIdx));
		return vector;		
	}

	
	/**
	 * Scratch buffers shared by all instances and by all four static gradient helpers; their
	 * contents hold only until the next helper call.
	 */
	private static PdVector m_values = new PdVector(3);
	private static PdVector m_tmp = new PdVector(2);
	public static PdVector calcGradXNonConf(	
		PgElementSet geom,
		PgCovering covering, 
		int ElementInd,		
		PdVector coord,
		PdVector vector,
		boolean rotateGradient
	) {
		PiVector edgeIndices = geom.getElementEdges()[ElementInd];
		PiVector neighbour = geom.getNeighbour(ElementInd);
		int numLayers = covering.getSymmetryOrder();
		// Each edge's 2D unknown is turned by the rotation between this element and its neighbour
		// across edge i, and its first component becomes that edge's value.
		for(int i = 0; i < 3; i++) {				
			m_tmp.m_data[0] = coord.m_data[2* edgeIndices.m_data[i]];
			m_tmp.m_data[1] = coord.m_data[2* edgeIndices.m_data[i]+1];
			
			int r = getRotation(covering, ElementInd, neighbour.m_data[i], i ); 
			PnFrameField.rot(m_tmp, r, numLayers);
			
			m_values.m_data[i] = m_tmp.m_data[0];					
		}
		
		
		vector = PgUtil.calcLinearGradientNonConforming(geom, ElementInd, m_values, vector);				
				
		// Crossing with the element normal turns the gradient a quarter turn in the triangle's
		// plane.
		if(rotateGradient) vector.cross(geom.getElementNormal(ElementInd), vector);
		return vector;
	}

	public static PdVector calcGradYNonConf(	
		PgElementSet geom,
		PgCovering covering, 
		int ElementInd,		
		PdVector coord,
		PdVector vector,
		boolean rotateGradient
	) {
		PiVector edgeIndices = geom.getElementEdges()[ElementInd];
		PiVector neighbour = geom.getNeighbour(ElementInd);
		int numLayers = covering.getSymmetryOrder();
		// Same as the X variant, but it keeps the second component of each rotated edge unknown.
		for(int i = 0; i < 3; i++) {				
			m_tmp.m_data[0] = coord.m_data[2* edgeIndices.m_data[i]];
			m_tmp.m_data[1] = coord.m_data[2* edgeIndices.m_data[i]+1];
			
			int r = getRotation(covering, ElementInd, neighbour.m_data[i], i ); 
			PnFrameField.rot(m_tmp, r, numLayers);
			
			m_values.m_data[i] = m_tmp.m_data[1];					
		}
		
		
		vector = PgUtil.calcLinearGradientNonConforming(geom, ElementInd, m_values, vector);				
				
		if(rotateGradient) vector.cross(geom.getElementNormal(ElementInd), vector);
		return vector;
	}

	public static PdVector calcGradX(	
		PgElementSet geom, PiVector[] vertexRotation, 
		int numLayers, 
		int elementIdx, 
		PdVector coord, 
		PdVector vector, 
		PdVector[][] potentialSummand,
		boolean rotateGradient
		) {		
		
		PiVector element = geom.getElement(elementIdx);
				
		// Corners without an unknown, or all corners when coord is null, contribute only their
		// summand, so the gradient then comes from the offsets alone.
		for(int i = 0; i <  3; i++) { 	
			double summandX = potentialSummand!=null?potentialSummand[elementIdx][i].m_data[0]:0;
			if(coord != null && vertexRotation[elementIdx].m_data[i] != Integer.MAX_VALUE) {							
				m_tmp.m_data[0] = coord.m_data[2* element.m_data[i]];
				m_tmp.m_data[1] = coord.m_data[2* element.m_data[i]+1];	
			
				PnFrameField.rot(m_tmp, vertexRotation[elementIdx].m_data[i], numLayers);				
				m_values.m_data[i] =  summandX + m_tmp.m_data[0];
				
				
			} else {
				m_values.m_data[i] = summandX;			
			}
		}
		
		// The three corner values are the potential at the vertices; PgUtil turns them into the
		// constant gradient on this triangle, which is written into vector.
		vector = PgUtil.calcLinearGradient(geom, elementIdx, m_values, vector);
			
		if(rotateGradient) vector.cross(geom.getElementNormal(elementIdx), vector);
		return vector;
	}
	
	public static PdVector calcGradY(	
			PgElementSet geom, PiVector[] vertexRotation, 
			int numLayers, 
			int elementIdx, 
			PdVector coord, 
			PdVector vector, 
			PdVector[][] potentialSummand,
			boolean rotateGradient) {		
			
			PiVector element = geom.getElement(elementIdx);
					
			// Mirrors calcGradX but uses the second components of the summands and of the rotated
			// unknowns.
			for(int i = 0; i <  3; i++) { 	
				double summandY = potentialSummand!=null?potentialSummand[elementIdx][i].m_data[1]:0;
				if(coord != null && vertexRotation[elementIdx].m_data[i] != Integer.MAX_VALUE) {							
					m_tmp.m_data[0] = coord.m_data[2* element.m_data[i]];
					m_tmp.m_data[1] = coord.m_data[2* element.m_data[i]+1];	
				
					PnFrameField.rot(m_tmp, vertexRotation[elementIdx].m_data[i], numLayers);				
					m_values.m_data[i] =  summandY + m_tmp.m_data[1];
					
					
				} else {
					m_values.m_data[i] = summandY;			
				}
			}
			
			vector = PgUtil.calcLinearGradient(geom, elementIdx, m_values, vector);
				
			if(rotateGradient) vector.cross(geom.getElementNormal(elementIdx), vector);
			return vector;
		}

	/**
	 * Delegates to PnStiffMatrixOnCovering so that energy and stiffness use the same rotation for
	 * the neighbour across local edge locNeighbInd.
	 */
	public static int getRotation(PgCovering covering, int e, int ne, int locNeighbInd) {
		return PnStiffMatrixOnCovering.getRotation(covering, e, ne, locNeighbInd);
		
	}
}
