package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Mass matrix for computing integrals of functions on a surface.
 */
public class PnMassMatrix extends PnStiffMatrix {

	protected boolean				m_bLumped;  // Determines if canceled diagonal matrix can be used.
	protected PgElementSet			m_geom;	
	protected PnBiconjugateGradient	m_solver; // Solver to compute right hand side with mass matrix or its inverse.
	private	  PdVector[ ]			m_store; // Store for right hand sides.
	
/**
 * Constructor.
 */
public PnMassMatrix(PgElementSet surface){
	this(surface, false);
}
/**
 * Constructor.
 * @param surface jv.geom.PgElementSet
 * @param useLumped boolean
 */
public PnMassMatrix(PgElementSet surface, boolean useLumped) {
	super(surface);
	m_geom = surface;
	m_bLumped = useLumped;
	setSize(surface.getNumVertices());
	m_noe = surface.getNumElements();
	allocateArrays(surface, m_bLumped);
	// Only the exact class fills the matrix here, so a subclass can finish its own setup and call
	// init() itself.
	if (getClass() == PnMassMatrix.class)
		init();
}
/**
 * Allocate data arrays of the sparse matrix.
 * @param surface jv.geom.PgElementSet
 * @param bLumped boolean
 */
protected void allocateArrays(PgElementSet surface, boolean bLumped) {
	PiVector	element[]   = surface.getElements();
	PiVector	neighbour[] = surface.getNeighbours();
	// Determine the number of entries needed for each row of sparsal matrix:
	m_snoe.setConstant(0);
	if (!m_bLumped) {
		for (int e = 0; e < m_noe; e++) {
			int elemLen = element[e].getSize();
			for (int j = 0; j < elemLen; j++) {
				// Each edge is counted once: by its only element on a boundary edge (neighbour
				// index below 0), or by the lower-numbered of the two elements sharing it.
				if (neighbour[e].m_data[j]<0 || neighbour[e].m_data[j]>e){
					// Edge j joins the two vertices other than vertex j, and each endpoint gets
					// one off-diagonal slot. A lone triangle ends with 2 slots per row, plus the
					// diagonal added below, 3 in all.
					m_snoe.m_data[element[e].m_data[(j+1) % elemLen]]++;
					m_snoe.m_data[element[e].m_data[(j+2) % elemLen]]++;
				}
			}
		}
		for (int v = 0; v < m_iSize; v++) {
			if (m_snoe.m_data[v] > 0) // Add diagonal entry.
				m_snoe.m_data[v]++;
		}
	}
	else {
		for (int i = 0; i < m_iSize; i++)
			m_snoe.m_data[i]++;
	}
	// Allocate space for rows:
	for (int i = 0; i < m_iSize; i++) {
		if (m_snoe.m_data[i] > 0) {
			if (m_sindx[i] == null)
				m_sindx[i] = new PiVector(m_snoe.m_data[i]);
			else
				m_sindx[i].setSize(m_snoe.m_data[i]);
			if (m_stiff[i] == null)
				m_stiff[i] = new PdVector(m_snoe.m_data[i]);
			else
				m_stiff[i].setSize(m_snoe.m_data[i]);
		}
	}
}
/**
 * Init the arrays of given surface.
 */
public void init(PgElementSet surface) {
	if (surface != m_geom) {
		PsDebug.warning("given surface is not the surface of this matrix.");
		// Another surface is accepted only when its vertex and element counts match. The entries
		// are still computed from m_geom.
		if (surface.getNumVertices() != m_iSize || surface.getNumElements() != m_noe)
			return;
	}
	init();
}
/**
 * init the arrays of the existing surface.
 */
public void init() {
	PgElementSet geom   = m_geom;
	// Entries are added with +=, so every row is cleared first. This lets init() run again without
	// doubling the matrix.
	for (int i = 0; i < m_iSize; i++) {
		m_sindx[i].setConstant(-1);
		m_stiff[i].setConstant(0.);
	}
	int noe = geom.getNumElements();
	PiVector element[] = geom.getElements();
	PdVector vertex[]  = geom.getVertices();
	if (!m_bLumped) {
		for (int i = 0; i < noe; i++) {
			int elem[] = element [i].m_data;
			double area = PdVector.area(vertex [elem[0]], vertex [elem[1]], vertex [elem[2]]);
			// On a triangle the diagonal gets area/6 and each off-diagonal area/12, so one
			// triangle's row sums to area/3. For area 0.6 that is 0.1 and 0.05, with row sum 0.2.
			// Only the first three vertices of each element are used.
			m_stiff[elem[0]].m_data[getIndex(elem[0], elem[0])] += area/6.;
			m_stiff[elem[1]].m_data[getIndex(elem[1], elem[1])] += area/6.;
			m_stiff[elem[2]].m_data[getIndex(elem[2], elem[2])] += area/6.;
			m_stiff[elem[0]].m_data[getIndex(elem[0], elem[1])] += area/12.;
			m_stiff[elem[0]].m_data[getIndex(elem[0], elem[2])] += area/12.;
			m_stiff[elem[1]].m_data[getIndex(elem[1], elem[0])] += area/12.;
			m_stiff[elem[1]].m_data[getIndex(elem[1], elem[2])] += area/12.;
			m_stiff[elem[2]].m_data[getIndex(elem[2], elem[0])] += area/12.;
			m_stiff[elem[2]].m_data[getIndex(elem[2], elem[1])] += area/12.;
		}
	}
	else { 
		for (int i = 0; i < noe; i++) {
			int elem[] = element [i].m_data;
			double area = PdVector.area(vertex [elem[0]], vertex [elem[1]], vertex [elem[2]]);
			m_stiff[elem[0]].m_data[getIndex(elem[0], elem[0])] += area;
			m_stiff[elem[1]].m_data[getIndex(elem[1], elem[1])] += area;
			m_stiff[elem[2]].m_data[getIndex(elem[2], elem[2])] += area;
		}
		// Each triangle adds area/3 to each of its vertices, which equals the row sum of the full
		// matrix. Lumped rows hold exactly one entry, so slot 0 is the diagonal.
		for (int i = 0; i < m_iSize; i++)
			m_stiff[i].m_data[0] /= 3.;
	}
}
/**
 * Define if diagonal matrix should be used instead of the complete
 * mass matrix of finite elements. If the diagonal matrix is used the
 * mass matrix is set to the diagonal matrix with row sums along the diagonal.
 * @param bLumped boolean
 */
public void useLumpedMass(boolean bLumped) {
	if (m_bLumped == bLumped)
		return;
	m_bLumped = bLumped; // Set type of matrix.
	// Row sizes differ between the two modes (one entry, or neighbours plus diagonal), so rows are
	// resized before init() writes into them.
	allocateArrays(m_geom, m_bLumped); // Reallocate the memory needed.
	init(); // Fill the arrays of the matrix.
}
/**
 * Query if diagonal matrix is used instead of the complete
 * mass matrix of finite elements. If the diagonal matrix is used the
 * mass matrix is set to the diagonal matrix with row sums along the diagonal.
 */
public boolean isUsingLumpedMass() {
	return m_bLumped;
}
/**
 * Query the linear solver used to compute multiplications with inverse mass matrix.
 */
public PnBiconjugateGradient getSolver() {
	return m_solver;
}
/**
 * Multiply components of the given array of vectors with the inverse 
 * mass matrix. Mass matrix is set by geometry and type of mass matrix used 
 * (lumped or not). Component i of all vectors forms the i-th right hand side.
 * right hand sides are destroyed in their original form and replaced 
 * by multiplication result.
 */
public PdVector[] multInvMassMatrix( PdVector vec[]) {
	if (vec == null || vec.length != m_iSize) {
		PsDebug.warning("Cannot multiply with inverse mass matrix. Invalid size of given vector.");
		// On a null or wrongly sized input, this only warns and returns the input unchanged.
		return vec;
	}
	if (m_bLumped) {
		// Use short divisionby diagonal entries of mass matrix.
		for (int i = 0; i < m_iSize; i++) {
			if (m_snoe.m_data[i] != 0) {
				double dhelp = m_stiff[i].m_data[getIndex(i, i)];
				// If the star area is near zero, this only warns and leaves that vertex's vector
				// undivided.
				if (dhelp < 1e-10) {
					PsDebug.warning("Problems computing multiplication with "+
									"inverse lumped mass matrix. Area of star of vertex "
									+i+" "+"is smaller then "+dhelp+".");
				}
				else
					vec[i].multScalar(1./dhelp);
			}
		}
		return vec;
	}
	// In this case we have to compute the solution of m_mat*u=b for given right hand side b.
	int dim = vec[0].m_data.length;
	// Buffers are kept between calls and resized only when the vertex count changes. Slot 1 holds
	// the right hand side and slot 0 the solution.
	if (m_store == null)
		m_store = new PdVector[2];
	if (m_store[0] == null)
		m_store[0]= new PdVector(m_iSize); 			// For the result of the linear solve.
	else if (m_store[0].m_data.length != m_iSize)
		m_store[0].setSize(m_iSize);	
	if (m_store[1] == null)
		m_store[1]= new PdVector(m_iSize); 			// For the original or given right hand sides.
	else if (m_store[1].m_data.length != m_iSize)
		m_store[1].setSize(m_iSize);
	if (m_solver == null)
		m_solver = new PnBiconjugateGradient();
	m_solver.setDimension(1);
	// Each component gives one scalar system, whose right hand side is component i of every vertex
	// vector. The number of components comes from vec[0].
	for (int i = 0; i < dim; i++) {
		for (int j = 0; j < m_iSize; j++)
			m_store[1].m_data[j] = vec[j].m_data[i];
		// Solve m_mat*x=m_store[1], store in result in m_store[0].
		double err = m_solver.solve(this, m_store[0], m_store[1]);
		// A negative or large error only warns, and the result is still copied back into vec.
		if (err > 1.e-10 || err < 0.)
			PsDebug.warning("Solving linear system to compute multiplication with "+
							"inverse mass matrix produced an esimated error of "+err+". "+
							"Mass matrix seems to have bad condition.");
		for (int j = 0; j < m_iSize; j++)
			vec[j].m_data[i] = m_store[0].m_data[j];
	}
	return vec;
}
/**
 * Multiply components of the given long vector with the inverse 
 * mass matrix. Mass matrix is set by geometry and type of mass matrix used (lumped or not).
 */
public PdVector multInvMassMatrix( PdVector vec) {
	return multInvMassMatrix(vec, 1);
}
/**
 * Multiply components of the given long vector with the inverse 
 * mass matrix. Mass matrix is set by geometry and type of mass matrix used (lumped or not).
 */
public PdVector multInvMassMatrix( PdVector vec, int indexOffset) {
	if (vec == null || vec.m_data.length != m_iSize*indexOffset) {
		PsDebug.warning("Cannot multiply with inverse mass matrix. Invalid size of given vector.");
		return vec;
	}
	if (m_bLumped) {
		// Use short divisionby diagonal entries of mass matrix.
		double dhelp;
		for (int i = 0; i < m_iSize; i++) {
			if (m_snoe.m_data[i] != 0) {
				dhelp = m_stiff[i].m_data[getIndex(i, i)];
				// If the star area is near zero, this only warns and leaves that vertex's
				// components undivided.
				if (dhelp < 1e-10) {
					PsDebug.warning("Problems computing multiplication with "+
									"inverse lumped mass matrix. Area of star of vertex "
									+i+" "+"is smaller then "+dhelp+".");
				}
				else {
					dhelp = 1./dhelp;
					for (int j = 0; j < indexOffset; j++) {
						// The long vector is vertex-major: component j of vertex i sits at
						// indexOffset*i+j. With indexOffset 3, vertex 2 uses 6, 7 and 8.
						vec.m_data[indexOffset*i+j] *= dhelp;
					}
				}
			}
		}
		return vec;
	}
	// In this case we have to compute the solution of m_mat*u=b for given right hand side b.
	if (m_store == null)
		m_store = new PdVector[2];
	// These are the same buffers as in the array version, resized here to the long vector length
	// m_iSize*indexOffset.
	if (m_store[0] == null)
		m_store[0]= new PdVector(m_iSize*indexOffset); 	// For the result of the linear solve.
	else if (m_store[0].m_data.length != m_iSize*indexOffset)
		m_store[0].setSize(m_iSize*indexOffset);		// For the result of the linear solve.
	if (m_store[1] == null)
		m_store[1]= new PdVector(m_iSize*indexOffset); 	// For the given right hand side.
	else if (m_store[1].m_data.length != m_iSize*indexOffset)
		m_store[1].setSize(m_iSize*indexOffset);
	if (m_solver == null)
		m_solver = new PnBiconjugateGradient();
	
	// The solver treats the long vector as blocks of indexOffset components, so all components are
	// solved in one call.
	m_solver.setDimension(indexOffset);
	int n = m_iSize*indexOffset;
	for (int i = 0; i < n; i++)
		m_store[1].m_data[i] = vec.m_data[i];
	// Solve m_mat*x=m_store[1], store in result in m_store[0].
	double err = m_solver.solve(this, m_store[0], m_store[1]);
	if (err > 1.e-10 || err < 0.)
		PsDebug.warning("Solving linear system to compute multiplication with "+
						"inverse mass matrix produced an esimated error of "+err+". "+
						"Mass matrix seems to have bad condition.");
	for (int i = 0; i < n; i++)
		vec.m_data[i] = m_store[0].m_data[i];
	return vec;
}
/**
 * Multiply components of the given vector with the inverse lumped
 * mass matrix of the geometry. The flag useLumped is ignored.
 * right hand sides are destroyed in their original form and replaced by multiplication result.
 */
public static PdVector multInvMassMatrix(PgElementSet geom, PdVector vec, 
												  boolean useLumped) {
	int nov = geom.getNumVertices();
	if (vec.m_data.length != nov) {
		PsDebug.warning("length of given vector does not match with the number of "+
		"vertices of the given geometry.");
		return vec;
	}
	int noe = geom.getNumElements();
	// Canceled mass matrix can be computed quickly by summing up areas of neighbouring faces.
	double areaStar[] = new double[nov];
	double area;
	PiVector element[] = geom.getElements();
	for (int i = 0; i < noe; i++) {
		area = geom.getAreaOfElement(i);
		for (int j = 0; j < element [i].m_data.length; j++)
			areaStar[element [i].m_data[j]] += area;
	}
	for (int i = 0; i < nov; i++)
		vec.m_data[i] *= 3./areaStar[i];
	return vec;
}
/**
 * Multiply components of the given array of vectors with the inverse 
 * mass matrix. Mass matrix is set by geometry and type of mass matrix used (lumped or not).
 * right hand sides are destroyed in their original form and replaced by multiplication result.
 */
public static PdVector[] multInvMassMatrix(PgElementSet geom, PdVector vec[], 
													   boolean useLumped) {
	int nov = geom.getNumVertices();
	if (vec.length != nov) {
		PsDebug.warning("given array of vectors does not match with the number of "+
		"vertices of the given geometry");
		return vec;
	}
	if (useLumped) {
		int noe = geom.getNumElements();
		// Canceled mass matrix can be computed quickly by summing up areas of neighbouring faces.
		double areaStar[] = new double[nov];
		double area;
		PiVector element[] = geom.getElements();
		int i;
		for (i = 0; i < noe; i++) {
			area = geom.getAreaOfElement(i);
			for (int j = 0; j < element [i].m_data.length; j++)
				areaStar[element [i].m_data[j]] += area;
		}
		double d = 0.;
		for (i = 0; i < nov; i++) {
			d = 3./areaStar[i];
			for (int j = 0; j < vec [i].m_data.length; j++)
				vec [i].m_data[j] *= d;
		}
		return vec;
	}
	else {
		// This builds a full, non-lumped mass matrix for this call only, and its solve overwrites
		// vec.
		PnMassMatrix mass = new PnMassMatrix(geom);
		vec = mass.multInvMassMatrix(vec);
		return vec;
	}
}
/**
 * Multiply the given array of matrices with the inverse lumped
 * mass matrix of the geometry. The flag useLumped is ignored.
 * matrices are destroyed in their original form and replaced by multiplication result.
 */
public static PdMatrix[] multInvMassMatrix(PgElementSet geom, PdMatrix tensor[], 
													   boolean useLumped) {
	int nov = geom.getNumVertices();
	if (tensor.length != nov) {
		PsDebug.warning("given array of matrices does not match with the number of "+
		"vertices of the given geometry");
		return tensor;
	}
	int noe = geom.getNumElements();
	// Canceled mass matrix can be computed quickly by summing up areas of neighbouring faces.
	double areaStar[] = new double[nov];
	double area;
	PiVector element[] = geom.getElements();
	int i;
	for (i = 0; i < noe; i++) {
		area = geom.getAreaOfElement(i);
		for (int j = 0; j < element [i].m_data.length; j++)
			areaStar[element [i].m_data[j]] += area;
	}
	for (i = 0; i < nov; i++)
		tensor [i].multScalar(3./areaStar[i]);
	return tensor;
}
/**
 * Compute diagonal entris of an inverse canceled mass matrix and return result in a long vector.
 */
public static PdVector getInvLumpedMassMatrix(PgElementSet geom, PdVector invMass) {
	int noe = geom.getNumElements();
	int nov = geom.getNumVertices();
	if (invMass == null)
		invMass = new PdVector(nov);
	else if (invMass.m_data.length != nov)
		invMass.setSize(nov);
	invMass.setConstant(0.);
	// Areas accumulate directly in the given vector, so it is zeroed first and any earlier content
	// is lost.
	double areaStar[] = invMass.m_data;
	PiVector element[] = geom.getElements();
	 // Canceled mass matrix can be computed quickly by summing up areas of neighbouring faces.
	int i;
	for (i = 0; i < noe; i++) {
		double area = geom.getAreaOfElement(i);
		for (int j = 0; j < element [i].m_data.length; j++)
			areaStar[element [i].m_data[j]] += area;
	}
	for (i = 0; i < nov; i++) 
		areaStar[i] = 3./areaStar[i];
	return invMass;
}
/**
 * Compute diagonal entris of a canceled mass matrix and return result in a long vector.
 */
public static PdVector getLumpedMassMatrix(PgElementSet geom, PdVector diagonalMass) {
	int noe = geom.getNumElements();
	int nov = geom.getNumVertices();
	if (diagonalMass == null)
		diagonalMass = new PdVector(nov);
	else if (diagonalMass.m_data.length != nov)
		diagonalMass.setSize(nov);
	diagonalMass.setConstant(0.);
	// Areas accumulate directly in the given vector, so it is zeroed first and any earlier content
	// is lost.
	double areaStar[] = diagonalMass.m_data;
	PiVector element[] = geom.getElements();
	 // Canceled mass matrix can be computed quickly by summing up areas of neighbouring faces.
	int i;
	for (i = 0; i < noe; i++) {
		double area = geom.getAreaOfElement(i);
		for (int j = 0; j < element [i].m_data.length; j++)
			areaStar[element [i].m_data[j]] += area;
	}
	// The diagonal is the star area divided by 3, the same value the lumped init() produces.
	double d = 1./3. ;
	for (i = 0; i < nov; i++)
		areaStar[i] *= d;
	return diagonalMass;
}

}
