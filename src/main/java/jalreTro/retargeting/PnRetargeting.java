package jalreTro.retargeting;

import dev.numeric.PnTaucsSolver;
import dev.numeric.PuSparseMatrix;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgUtil;
import jvx.numeric.PnConjugateGradientMatrix;
import jvx.numeric.PnPreconditionerJacobi;
import jvx.numeric.PnSparseMatrix;
import jvx.numeric.PnStiffMatrix;

/**
 * This class generates a chart from a gradient or integrates a gradient field into a geometry.
 */

public class PnRetargeting {

	/**
	 * Debug output: Prints the solving time
	 */
	private static final boolean PRINT_SOLVING_TIME = false;
	
	/**
	 * The actual solver used.
	 */
	private int m_solver = SOLVER_TAUCS;
	/** 
	 * Indicating the solver is to be used. If the taucs library is not installed, or no
	 * native system available, taucs is not available. In that case SOLVER_JV_CONJUGATE_CG must be used.
	 */
	private static final int SOLVER_JV_CONJUGATE_CG = 0;
	/**
	 * Default solver; the constructor falls back to conjugate gradients when TAUCS is not
	 * available.
	 */
	private static final int SOLVER_TAUCS = 1;
	
	/**
	 * Current geometry used.
	 */
	private PgElementSet m_geom;
	/** The number of vertices. */
	private int m_numVertices;
	/**
	 * The stiffness matrix, just like the reduced matrix in case it is not reduced.
	 */
	private PnSparseMatrix m_matrix;
	/**
	 * The reduced stiffness matrix. Equal to m_matrix if non of the vertices is fixed.
	 */
	private PnSparseMatrix m_reducedMatrix;
	/**
	 * The preconditioner for the reduced stiffness matrix. Used only if selected solver
	 * requires preconditioning.
	 */
	private PnPreconditionerJacobi m_preconditioner;
	/**
	 * Cholesky factorization of the reduced stiffness matrix. Used only if selected solver
	 * requires a factorization.
	 */
	private long m_cholFact;
	/**
	 * Attribute specifying for each vertex, whether it is to be used for minimization or
	 * fixed during solving process (value <code>true</code>). If an array is specified,
	 * its length must equal the number of vertices.
	 */
	private boolean[] m_fixed;
	/**
	 * Fixed positions for fixed vertices. Is only important for entries m_fixedValues[i]
	 * where m_fixed[i] = true (fixed vertices).
	 */
	private PdVector[] m_fixedValues;
	/**
	 * Optional weights, one per element.
	 */
	private PdVector m_weights;

	
	// ==============================================================================
	// Static retarget funcitons 
	// ==============================================================================
	
	/**
	 * Computes the gradients of the coordiantes on this geometry. That is, for each dimension i, this function
	 * creates a vector field F where all F[i] is a vector field for the i-th coordinate (such as the X-coordinate,
	 * Y-coodinate, etc).
	 * @param geometry wrapped geometry.
	 * @return one vector-field per coordinate (such as X-, Y-, and Z-coordinate).
	 */
	public static PgVectorField [] computeGradientFields(PgElementSet geometry)
	{
		// Uses the geometry's own vertex positions as the coordinates to differentiate.
		return computeGradientFields(geometry, geometry.getVertices());
	}
	
	public static PgVectorField [] computeGradientFields(PgElementSet domain, PdVector coordinates[])
	{
		int numE = domain.getNumElements();
		// The coordinate count comes from the first vertex, so all vertices must have the same
		// size; an empty array throws here.
		int numCoordinates = coordinates[0].getSize();
		PgVectorField fields[] = new PgVectorField[numCoordinates];
		for (int i=0; i<numCoordinates; i++) {
			// One gradient per element; getVector(e) below is indexed by element.
			fields[i] = new PgVectorField(3,1);
			fields[i].setName("Field "+i);
			fields[i].setGeometry(domain);
			
			// Compute gradient field for each element.
			PdVector vals = new PdVector(3); //holds the values of the coordinate at vertices. 
			
			for (int e=0; e<numE; e++) {
				// get the element
				PiVector element = domain.getElement(e);
				// Only the first three vertex indices of each element are read, so elements are
				// treated as triangles.
				vals.m_data[0] = coordinates[element.m_data[0]].m_data[i];
				vals.m_data[1] = coordinates[element.m_data[1]].m_data[i];
				vals.m_data[2] = coordinates[element.m_data[2]].m_data[i];
				PgUtil.calcLinearGradient(domain, e, vals, fields[i].getVector(e));
			}
		}
		
		return fields;
	}
	
	/**
	 * Integrates a set of gradient vector-fields back into a geometry, using the space described by the geometry. 
	 * 
	 * @param domain the domain. The domain may either be a single triangle, one quad, or a triangle mesh. If the 
	 * 			   geometry is source space, the geometry can be used to give more flexibility. However, if the geometry
	 * 			   is the target space, only un-textured geometries are allowed.
	 * @param gradients
	 * @return the integrated vertex coordinates.
	 */
	public static PdVector[] integrate(PgElementSet domain, PgVectorField gradients[])
	{
		return integrate(domain, gradients, null, null, null);
	}
	public static PdVector[] integrate(PgElementSet domain, PgVectorField gradients[], PdVector weights)
	{
		return integrate(domain, gradients, weights, null, null);
	}
	public static PdVector[] integrate(PgElementSet domain, PgVectorField [] gradients, PdVector weights, 
									   boolean fixed[], PdVector fixedValues[]) 
	{
		PnSparseMatrix matrix = PnStiffMatrix.computeStiffnessMatrix(domain, true, weights);
		matrix.compress();
		// A small diagonal shift keeps the system solvable when no vertex is fixed, since
		// constants lie in the stiffness matrix's null space.
		matrix.addDiagonal(1e-6);
		
		int numV = domain.getNumVertices();
		int numCoordiantes = gradients.length;
		
		// coordinates[v] holds one entry per gradient field.
		PdVector coordinates[] = PdVector.realloc(null, numV, numCoordiantes);
		for (int i=0; i<numCoordiantes; i++) {
			// fixedValues is indexed by coordinate: fixedValues[i] holds coordinate i for every
			// vertex.
			PdVector values = fixedValues == null ? null : fixedValues[i];
			PdVector coord = solve(domain, matrix, gradients[i], weights, 
								   fixed, values, true, false);
			gradients[i].update(gradients[i]);
			for (int v = 0; v<numV; v++) {
				coordinates[v].m_data[i] = coord.m_data[v];
			}
		}
		
		return coordinates;
	}

	/**
	 * Solves the linear system for the given stiffness matrix using the given gradient, and fixed vertices.
	 * @param domain
	 * @param stiffnessMatrix
	 * @param gradientField
	 * @param fixed
	 * @param fixedValues
	 * @return the solution, or null if the right vector could not be computed.
	 */
	private static PdVector solve(PgElementSet domain, PnSparseMatrix stiffnessMatrix, PgVectorField gradientField,
										 PdVector weights, boolean fixed[], PdVector fixedValues, 
										 boolean conforming, boolean rotateGradient) {
		
		/*** Compute the right vector ***/
		PdVector rv = PnStiffMatrix.computeRightVector(domain, gradientField, conforming, rotateGradient, weights);
		if (rv == null) { return null; }
		
		PdVector coord = new PdVector(stiffnessMatrix.getNumCols());
		
		PnConjugateGradientMatrix solver = new PnConjugateGradientMatrix();
		// The fixed vertices are used only when both arrays are given; otherwise the full system
		// is solved.
		if (fixed != null && fixedValues != null) {
			// we used reduced systems.
			
			PnSparseMatrix reducedMatrix = new PnSparseMatrix();
			PdVector reducedRV = new PdVector();
			// Removes the fixed vertices from the system and moves their known values into the
			// right side.
			PuSparseMatrix.getReducedSystem(stiffnessMatrix, reducedMatrix, fixedValues, rv, reducedRV, fixed, null);
			

			PdVector reducedCoord = new PdVector();
			solver.solve(reducedMatrix, reducedCoord, reducedRV);
			// Writes the free solution and the fixed values back into a full-length vertex vector.
			PuSparseMatrix.enlargeReducedSolutionVector(fixedValues, fixed, reducedCoord, coord);
		} else {
			// not reduced system
			solver.solve(stiffnessMatrix, coord, rv);
		}
		
		return coord;
	}
	
	
	
	/**
	 * Creates a retargeting object based on the given geometry. The stiffness matrix is computed when
	 * needed.
	 * @param geom the wrapped geometry.
	 */
	public PnRetargeting(PgElementSet geom) {
		
		m_geom = geom;
		m_numVertices = geom.getNumVertices();
		
		// Checked once per instance; after a fallback this object stays on conjugate gradients.
		if (m_solver == SOLVER_TAUCS) {
			if (!PnTaucsSolver.isAvailable()) {
				PsDebug.warning("TAUCS solver selected, but library not found.");
				m_solver = SOLVER_JV_CONJUGATE_CG;
			}
		}
	}
	
	public void setGeometry(PgElementSet geom) {
		
		// Fixed vertices and weights are cleared as well, because their sizes are tied to the
		// previous geometry.
		m_geom = geom;
		m_numVertices = geom.getNumVertices();
		
		// Reset internal data.
		m_matrix = null;
		m_reducedMatrix = null;
		m_preconditioner = null;
		if (m_cholFact != 0)
			PnTaucsSolver.freeFactorization(m_cholFact);
		m_cholFact = 0;
		m_fixed = null;
		m_fixedValues = null;
		m_weights = null;
		
	}

	public void setFixed(boolean[] fixed, PdVector[] fixedValues) {
		
		// check for consistency.
		if ((fixed != null && m_numVertices != fixed.length) || 
			(fixedValues != null && m_numVertices != fixedValues[0].getSize())) {
			throw new IllegalArgumentException();
		}
		
		// The arrays are stored, not copied, so addToFixed and removeFromFixed later change the
		// caller's arrays in place.
		m_fixed = fixed;
		m_fixedValues = fixedValues;
		
		// reset matrix
		m_matrix = null;
		m_reducedMatrix = null;
		m_preconditioner = null;
		if (m_cholFact != 0)
			PnTaucsSolver.freeFactorization(m_cholFact);
		m_cholFact = 0;
	}
	
	public void setFixedTo(PiVector fixedVertices, PdVector[] positions) {
		// Both null clears all fixed vertices; only one null is rejected.
		if (fixedVertices == null && positions == null) {
			setFixed(null, null);
			return;
		} else if (fixedVertices == null || positions == null || positions.length == 0) {
			throw new IllegalArgumentException();
		}
		
		if (fixedVertices.getSize() != positions.length) { 
			throw new IllegalArgumentException();
		}
		int numCoordinates = positions[0].getSize();
		boolean [] fixed = new boolean[m_numVertices];
		PdVector [] fixedValues = new PdVector[numCoordinates];
		for (int d = 0; d < numCoordinates; d++)
			fixedValues[d] = new PdVector(m_numVertices);
		
		for (int i = 0; i<fixedVertices.getSize(); i++) {
			// A vertex listed twice keeps its last position. Entries of unfixed vertices stay 0
			// and are ignored.
			fixed[fixedVertices.getEntry(i)] = true;
			for (int d=0; d < numCoordinates; d++)
				fixedValues[d].setEntry(fixedVertices.getEntry(i), positions[i].getEntry(d));
		}
		
		setFixed(fixed, fixedValues);
	}
	
	public void addToFixed(PiVector fixedVertices, PdVector [] positions) {
		if (fixedVertices == null || positions == null || fixedVertices.getSize() == 0 || positions.length == 0) {
			return; // no change at all
		}
		
		
		int numCoordinates = positions[0].getSize();
		// Merges into the current arrays in place; setFixed still resets the cached matrices.
		boolean [] fixed = m_fixed;
		PdVector[] fixedValues = m_fixedValues;
		if (fixed == null) {
			fixed = new boolean[m_numVertices]; // all values are false by default
		}
		if (fixedValues == null) {
			// no fixed vertices so far.
			fixedValues = new PdVector[numCoordinates];
			for (int d = 0; d < numCoordinates; d ++)
				fixedValues[d] = new PdVector(m_numVertices);
		}

		for (int i = 0; i < fixedVertices.getSize(); i++) {
			fixed[fixedVertices.getEntry(i)] = true;
			for (int d=0; d<numCoordinates; d++)
				fixedValues[d].setEntry(fixedVertices.getEntry(i), positions[i].getEntry(d));
		}
		
		setFixed(fixed, fixedValues);
	}	

	/**
	 * Removes the given vertices form the list of fixed vertices, oblivious if they were fixed or not.
	 * @param vertices
	 */
	public void removeFromFixed(PiVector vertices) {
		boolean[] fixed = m_fixed;
		PdVector[] fixedValues = m_fixedValues;
		// Nothing is fixed, so there is nothing to remove. The values of unfixed vertices stay
		// stored but are ignored.
		if (fixed == null) { return; }
		for (int i = 0; i < vertices.getSize(); i++) {
			fixed[vertices.getEntry(i)] = false;
		}
		setFixed(fixed, fixedValues);
	}
	
	public PiVector getFixed() {
		PiVector fixed = new PiVector();
		if (m_fixed == null) {
			return fixed;
		}
		// Indices are returned in ascending order.
		for (int i = 0; i<m_numVertices; i++) {
			if (m_fixed[i]) fixed.addEntry(i);
		}
		return fixed;
	}
	
	public boolean hasFixedVertices() {
		if (m_fixed == null) return false;
		for (int i = 0; i<m_fixed.length; i++) {
			if (m_fixed[i]) return true;
		}
		return false;
	}

	public void setWeights(PdVector weights) {
		// One weight per element, or null for none.
		if (weights != null && m_geom.getNumElements() != weights.getSize()) {
			throw new IllegalArgumentException();
		}
		m_weights = weights;
		
		// reset matrix
		m_matrix = null;
		m_reducedMatrix = null;
		m_preconditioner = null;
		if (m_cholFact != 0)
			PnTaucsSolver.freeFactorization(m_cholFact);
		m_cholFact = 0;
	}
	
	/**
	 * Computes and factorizes the stiffness matrix. Is only required when chaning the stiffness
	 * matrix by changing the fixed vertices or the unerlying geometry.
	 */
	public void computeAndFactorizeStiffnessMatrix() {
		// Get the stiffness matrix
		m_matrix = PnStiffMatrix.computeStiffnessMatrix(m_geom, true, m_weights);
		m_matrix.compress();
		m_matrix.addDiagonal(1e-6);
		
		// Reduce the system if necessary.
		if (m_fixed != null) {
			// Reduced whenever m_fixed is set, even if no flag is true.
			m_reducedMatrix = new PnSparseMatrix();
			PuSparseMatrix.getReducedSystemMatrix(m_matrix, m_reducedMatrix, m_fixed, null);
		} else {
			m_reducedMatrix = m_matrix;
		}

	
		// Initialize solver arguments.
		switch (m_solver) {		
		case SOLVER_JV_CONJUGATE_CG:
			m_preconditioner = new PnPreconditionerJacobi(m_reducedMatrix);
			break;
		case SOLVER_TAUCS:
			if (m_cholFact != 0)
				PnTaucsSolver.freeFactorization(m_cholFact);
			m_cholFact = PnTaucsSolver.getCholeksyFactorization(m_reducedMatrix, true, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Integrates a set of gradient vector-fields back into the current geometry.
	 * 
	 * @param gradients
	 * @return the integrated vertex coordinates.
	 */
	public PdVector[] integrate(PgVectorField [] gradients) {
		long startTime = 0;
		
		// Compute the matrix and factorize if it isn't.
		if (m_matrix == null) {
			if (PRINT_SOLVING_TIME)	{
				System.out.println("Computing the stiffness matrix...");
				startTime = System.currentTimeMillis();
			}
			computeAndFactorizeStiffnessMatrix();
			if (PRINT_SOLVING_TIME)	{
				System.out.println("   computed in " + (((double) (System.currentTimeMillis() - startTime))/1000) + "s");
			}

		}
		
		// Compute the solution for each gradient field.
		if (PRINT_SOLVING_TIME)	{
			System.out.println("Computing the solution...");
			startTime = System.currentTimeMillis();
		}
		
		int numV = m_geom.getNumVertices();
		int numCoordiantes = gradients.length;
		PdVector coordinates[] = PdVector.realloc(null, numV, numCoordiantes);
		for (int i=0; i<numCoordiantes; i++) {
			// With fixed vertices set, m_fixedValues needs at least as many coordinates as there
			// are gradient fields.
			PdVector coord = solve(gradients[i], 
											m_fixedValues != null ? m_fixedValues[i] : null, 
											true, false);
			gradients[i].update(gradients[i]);
			for (int v = 0; v<numV; v++) {
				coordinates[v].m_data[i] = coord.m_data[v];
			}
		}
		
		if (PRINT_SOLVING_TIME)	{
			System.out.println("   computed in " + (((double) (System.currentTimeMillis() - startTime))/1000) + "s");
		}
		return coordinates;
		
		
	}

	/**
	 * Solves the linear system for the current stiffness matrix using the given gradient, and fixed vertices.
	 * @param field
	 * @param fixedValues
	 * @param conforming
	 * @param rotateGradient
	 * @return the solution, or null if the right vector could not be computed.
	 */
	private PdVector solve(PgVectorField field, PdVector fixedValues, boolean conforming, boolean rotateGradient) {

		// compute the Right Vector.
		PdVector rv = PnStiffMatrix.computeRightVector(m_geom, field, conforming, rotateGradient, m_weights);
		if (rv == null) { return null; }
		
		if (m_fixed != null) {
			PdVector reducedRV = new PdVector();
			// Needs the full m_matrix to move the fixed vertices' contribution to the right side,
			// which is why it is kept next to the reduced matrix.
			PuSparseMatrix.getReducedSystemRV(m_matrix, fixedValues, rv, reducedRV, m_fixed, null);
			rv = reducedRV;
		}
		
		// CHECK: Do we need to create this vector and then allocate memory again in the cholesky solution?
		PdVector coordinates = new PdVector(m_reducedMatrix.getNumCols());
		
		// Solve with respect to initial guess x0 (optional).
		switch (m_solver) {
		case SOLVER_JV_CONJUGATE_CG:
			PnConjugateGradientMatrix solver = new PnConjugateGradientMatrix();
			solver.setPreconditioner(m_preconditioner);
			solver.solve(m_reducedMatrix, coordinates, rv);
			break;
		case SOLVER_TAUCS:
			// The factor computed once is reused for every coordinate and every later call until a
			// setter clears it.
			PnTaucsSolver.solveUseFactorization(m_cholFact, coordinates.m_data, rv.m_data);
			break;
		default:
			break;
		}
		
		if (m_fixed != null) {
			PdVector enlargedCoords = new PdVector();
			// Restores the full vertex count, filling fixed entries from fixedValues.
			PuSparseMatrix.enlargeReducedSolutionVector(fixedValues, m_fixed, coordinates, enlargedCoords);
			coordinates = enlargedCoords;
		}
		
		return coordinates;
	}

}
