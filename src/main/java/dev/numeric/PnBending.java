package dev.numeric;

import jv.geom.PgElementSet;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.numeric.PnMassMatrix;
import jvx.numeric.PnSparseMatrix;
import jvx.numeric.PnStiffDiriConforming;

/**	Simple bending energy of a surface.
 */
public class PnBending extends PnFunctionWithSparseHessian	{
	
	// Variables
	protected boolean m_bEvaluable = true;
	protected PgElementSet m_geom;
	
	// Temporary helper variables.
	protected PnStiffDiriConforming m_stiff;
	protected PnSparseMatrix m_laplace;
	protected PnSparseMatrix m_hessian_1d;	// Dimension 1.
	protected PdVector m_invMass;
	
// Constructor.
	
	public PnBending (PgElementSet geom) {
		m_geom = geom;
	}

// Query.

	/** Check whether function is evaluable.   
	 */
	public boolean isEvaluable()	{
		return m_bEvaluable;
	}
	
	/** Enable and disable function evaluation.
	 *
	 *	@param	flag	true to make the function evaluable, false otherwise.
	 */
	public void enableEvaluation(boolean flag)	{
		m_bEvaluable = flag;
	}

	/** Get number of variables, i.e. three coordinates per vertex of the geometry.
	 */
	public int getNumOfVariables()	{
		return 3*m_geom.getNumVertices();
	}

	/** Evaluation of the energy.
	 *
	 * @param	x		evaluation point, i.e. the position vector of
	 *					the vertices of the surface.				
	 * @return			function value at evaluation point.
	 */
	public double eval(PdVector x)	{
		return evaluateEnergy(m_geom, x);
	}

	/** Evaluate gradient.
	 * Returns the given gradient, or a new one if it was null.
	 *
	 * @param	x			evaluation point.
	 * @param	aGradient	preallocated gradient.
	 */
	public PdVector evalGradient(PdVector x, PdVector aGradient)	{
		return evaluateGradient(m_geom, x, aGradient);
	}

	/** The full Hessian matrix is not computed; the given matrix
	 * is returned unchanged.
	 *
	 * @param	aHessian	preallocated Hessian matrix
	 * @return				the given matrix.
	 */
	public PdMatrix evalHessian(PdMatrix aHessian)	{
		return aHessian;
	}

	/* Inexact sparse Hessian built from the stiffness matrix S, shifted
	 * by a small diagonal term, as S * M^-1 * S where M is the lumped
	 * mass matrix.
	 */
	protected boolean m_bUseInexactHessian = true;
	public PnSparseMatrix evalSparseHessian(PdVector x, PnSparseMatrix hessian)	{
		int n = m_geom.getNumVertices();
		if (m_bUseInexactHessian) {
			// Reused between calls and reinitialised from the current geometry before the diagonal
			// shift of 0.1 is added to each of the n diagonal entries.
			if (m_stiff == null)
				m_stiff = new PnStiffDiriConforming(m_geom);
			else 
				m_stiff.init(m_geom);
			for (int i = 0; i < n; i++) {
				m_stiff.addEntry(i, i, 0.1);
			}
			// The inverse mass vector is reused between calls.
			m_invMass = PnMassMatrix.getInvLumpedMassMatrix(m_geom, m_invMass);
			if (m_laplace == null) 
				m_laplace = new PnSparseMatrix(n, n, 0);
			m_laplace.copy(m_stiff);
			// Scaling row i by the inverse lumped mass of vertex i turns the copy into M^-1 S, so
			// the product below is S M^-1 S while S itself stays unscaled.
			PdVector[] l_values = m_laplace.getEntries();
			for (int i = 0; i < n; i++) {
				l_values[i].multScalar(m_invMass.m_data[i]);
			}
			m_hessian_1d = PnSparseMatrix.multMatrices(m_stiff, m_laplace, m_hessian_1d);
			// bTest is true by default, so the n by n scalar matrix is returned and the hessian
			// argument is left untouched; otherwise it is expanded to one block per vertex
			// coordinate.
			if (bTest) {
				return m_hessian_1d;
			} else {
				return PuSparseMatrix.one2nD(m_hessian_1d, hessian, m_geom.getDimOfVertices());
			}
		} else {
			// With the inexact Hessian disabled no sparse Hessian is produced.
			return null;
		}
	}

//	Class methods
	
	public boolean bTest = true;
	
	// Temporal variables for evaluate methods.
	private static PdVector e;	// Edge/basis vector.
	/**
	 * e, je and vec are shared by all calls and instances. atomicEnergy, gradP1 and gradP2 write
	 * them but only the public evaluate methods allocate them, so those private methods must run
	 * after such an allocation and calls must not overlap in time.
	 */
	private static PdVector je;	// basis/half edge.
	private static PdVector vec;	// intermediate vector.

	/**	Method for energy evaluations for bending energy.
	 * @param	geom			given triangulation on which the energy is evaluated.
	 * @param	vertPositions	position vector of triangulation vertices.
	 * @return					bending energy
	 */
	public static double evaluateEnergy(PgElementSet geom, PdVector vertPositions)	{

		// Allocate temporal vectors e and vec as class variables if none exist.
		if (e == null) 
			e  = new PdVector(3);
		if (vec == null)
			vec = new PdVector(3);
		if (je == null)
			je = new PdVector(3);
			
		// Get mesh data.
		int noe = geom.getNumElements();
		PiVector[] elements = geom.getElements();
		PiVector[] neighbor = geom.getNeighbours();
		
		// Local array for the four positions of atomic energy.
		// p[1] and p[2] denote edge ends and p[0], p[3] denote outside vertices.
		PdVector[] p = PdVector.realloc(null, 4, 3);
		
		int h, jp, o;
		double energy = 0.;
		for (int i = 0; i < noe; i++) {
			// Sum up local energy of triangle.
			int size = elements[i].m_data.length;
			// An edge is handled only from the element whose index is not larger than its
			// neighbour's, so each interior edge counts once; boundary edges have neighbour -1 and
			// are always skipped.
			for (int j = 0; j < size; j++) {
				// Compute each edge energy only once. Catch boundary cases (neighbor = -1).
				if (neighbor[i].m_data[j] >= i) {
				
					// We will get four positions p[.] where 0,3 are outside edge and 1,2 edge ends.
					h = 3*elements[i].m_data[j];
					// vertPositions is flat with three coordinates per vertex; vertex 5 occupies
					// entries 15 to 17.
					for (int k = 0; k < 3; k++) 
						p[0].m_data[k] = vertPositions.m_data[h+k];
					// Vertex j lies opposite the edge shared with neighbour j, so the edge ends
					// are the next two vertices, wrapping around: for j = 2 in a triangle they are
					// vertices 0 and 1.
					jp = (j+1)%size;
					h = 3*elements[i].m_data[jp];
					for (int k = 0; k < 3; k++) 
						p[1].m_data[k] = vertPositions.m_data[h+k];
					jp = (j+2)%size;
					h = 3*elements[i].m_data[jp];
					for (int k = 0; k < 3; k++) 
						p[2].m_data[k] = vertPositions.m_data[h+k];
					o = geom.getOppVertexInd(i, j);
					h = 3*o;
					for (int k = 0; k < 3; k++) 
						p[3].m_data[k] = vertPositions.m_data[h+k];
					energy += atomicEnergy(p[0], p[1], p[2], p[3]);
				}
			} 
		}
		return energy;
	} 

	/**	Method for energy evaluations for bending energy,
	 * using the current vertices of the geometry.
	 * @param	geom	given triangulation on which the energy is evaluated.
	 * @return			bending energy
	 */
	public static double evaluateEnergy(PgElementSet geom)	{

		// Allocate temporal vectors e and vec as class variables if none exist.
		if (e == null) 
			e  = new PdVector(3);
		if (vec == null)
			vec = new PdVector(3);
		if (je == null)
			je = new PdVector(3);
			
		// Get mesh data.
		int noe = geom.getNumElements();
		PdVector[] vertices = geom.getVertices();
		PiVector[] elements = geom.getElements();
		PiVector[] neighbor = geom.getNeighbours();
		
		PdVector p1, p2, p3, p4;
		int o;
		double energy = 0.;
		for (int i = 0; i < noe; i++) {
			// Sum up local energy of triangle.
			int size = elements[i].m_data.length;
			// Same edge selection and vertex order as the position-vector variant, but reading the
			// geometry's own vertices.
			for (int j = 0; j < size; j++) {
				// Compute each edge energy only once. Catch boundary cases (neighbor = -1).
				if (neighbor[i].m_data[j] >= i) {
					// Extract the four positions where p1,p4 are outside edge and p2,p3 edge ends.
					p1 = vertices[elements[i].m_data[j]];
					p2 = vertices[elements[i].m_data[(j+1)%size]];
					p3 = vertices[elements[i].m_data[(j+2)%size]];
					o = geom.getOppVertexInd(i, j);
					p4 = vertices[o];
					energy += atomicEnergy(p1, p2, p3, p4);
				}
			} 
		}
		return energy;
	} 

	/**	Computation of the energy of the edge (b,c) shared by
	 * the triangles (a,b,c) and (d,c,b).
	 * Note: a,b,c,d must not be equal !
	 */
	private static final double atomicEnergy (PdVector a, PdVector b, PdVector c, PdVector d) {

		// Compute sum of the doubled areas of both triangles.
		e.sub(b, c);
		je.sub(a, b);
		vec.cross(e, je);
		double areaStar = vec.length();
		je.sub(d, b);
		vec.cross(e, je);
		areaStar += vec.length();
		
		// Compute H * |e|^2
		// Reuse je storage.
		PdVector he = je;
		
		// e holds b-c only until the areas are done; it is then overwritten with cotangent values,
		// so the area code must stay above this point.
		PdVector store = e;
		// Cotangent-weighted edge vectors at vertex a and d.
		PuVectorGeom.ctg(store.m_data, a, b, c);
		for (int i = 0; i < a.m_data.length; i++) 
			he.m_data[i] = store.m_data[1]*(c.m_data[i]-a.m_data[i])
							+ store.m_data[2]*(b.m_data[i]-a.m_data[i]);
		PuVectorGeom.ctg(store.m_data, d, c, b);
		for (int i = 0; i < a.m_data.length; i++) 
			he.m_data[i] += store.m_data[2]*(c.m_data[i]-d.m_data[i])
							+ store.m_data[1]*(b.m_data[i]-d.m_data[i]);

		// 1.5 * |he|^2 over the summed doubled areas is 0.75 * |he|^2 over the summed areas; with
		// |he| = 1 and two triangles of area 0.5, areaStar is 2 and the edge adds 0.75. If both
		// triangles are degenerate, areaStar is 0 and the result is infinite or NaN.
		return 1.5 * PdVector.dot(he, he) / areaStar;
	}

	/** Evaluation of gradient at given function argument.
	 *
	 * @param	geom			given triangulation.
	 * @param	vertPositions	given vertex positions of triangulation.
	 * @param	gradient		preallocated gradient, if null a new gradient is created.
	 * @return					preallocated gradient, created if gradient was null.
	 */
	public static PdVector evaluateGradient(PgElementSet geom, PdVector vertPositions, PdVector gradient)	{

		// Ensure that gradient is set to desired length.
		int nov = geom.getNumVertices();
		int m = nov*3;
		if (gradient == null)
			gradient = new PdVector(m);
		else if (gradient.getSize() != m)
			gradient.setSize(m);
		// Contributions are added, and a vertex on several edges receives several, so the vector
		// must start at zero.
		gradient.setConstant(0.0);
		
		// Get temporary vectors for accumulation of gradient.
		if (e == null) 
			e  = new PdVector(3);
		if (je == null) 
			je  = new PdVector(3);
		if (vec == null)
			vec = new PdVector(3);
		PdVector g = new PdVector(3);
			
		// Get mesh data.
		int noe = geom.getNumElements();
		PiVector[] elements = geom.getElements();
		PiVector[] neighbor = geom.getNeighbours();
		
		// Local array for the four positions of atomic energy.
		// p[1] and p[2] denote edge ends and p[0], p[3] denote outside vertices.
		PdVector[] p = PdVector.realloc(null, 4, 3);
		
		// Local array for two unit normal vectors used in gradient computation.
		PdVector[] n = PdVector.realloc(null, 2, 3);
		
		int h, jp, o;
		for (int i = 0; i < noe; i++) {
			// Sum up local gradient of triangle for every vertex.
			int size = elements[i].m_data.length;
			for (int j = 0; j < size; j++) {
				// Compute each edge energy only once. Catch boundary cases (neighbor = -1).
				if (neighbor[i].m_data[j] >= i) {
					// Extract the four positions p[.] where 0,3 are outside edge and 1,2 edge ends.
					h = 3*elements[i].m_data[j];
					for (int k = 0; k < 3; k++) 
						p[0].m_data[k] = vertPositions.m_data[h+k];
					jp = (j+1)%size;
					h = 3*elements[i].m_data[jp];
					for (int k = 0; k < 3; k++) 
						p[1].m_data[k] = vertPositions.m_data[h+k];
					jp = (j+2)%size;
					h = 3*elements[i].m_data[jp];
					for (int k = 0; k < 3; k++) 
						p[2].m_data[k] = vertPositions.m_data[h+k];
					o = geom.getOppVertexInd(i, j);
					h = 3*o;
					for (int k = 0; k < 3; k++) 
						p[3].m_data[k] = vertPositions.m_data[h+k];
					
					// Get unit element normals and areas of both elements.
					// Note the order!
					e.sub(p[2], p[1]);
					je.sub(p[1], p[0]);
					// Both normals follow the triangle orientations (p0,p1,p2) and (p3,p2,p1),
					// since (p3-p1)x(p2-p1) equals (p2-p3)x(p1-p2). For a flat pair they coincide
					// and dot(n0,n1) is 1. The cross length is twice the area, hence the halving;
					// a degenerate triangle has length 0 and gives NaN normals.
					n[0].cross(je, e);
					double a0 = n[0].length();
					n[0].multScalar(1./a0);
					a0 *= 0.5;
					je.sub(p[3], p[1]);
					n[1].cross(je, e);
					double a1 = n[1].length();
					n[1].multScalar(1./a1);
					a1 *= 0.5;
					// Get gradient for vertices with index 0.
					gradP1(p[0], p[1], p[2], p[3], n[0], n[1], a0, a1, g);
					// Add gradient to gradient.
					int v = 3 * elements[i].m_data[j];
					for (int k = 0; k < 3; k++)
						gradient.m_data[v + k] += g.m_data[k];
					// Get gradient for vertex with index 1.
					gradP2(p[0], p[1], p[2], p[3], n[0], n[1], a0, a1, g);
					// Add gradient to gradient.
					v = 3 * elements[i].m_data[(j + 1) % size];
					for (int k = 0; k < 3; k++)
						gradient.m_data[v + k] += g.m_data[k];
					// Get gradient for vertex with index 3.
					gradP1(p[3], p[2], p[1], p[0], n[1], n[0], a1, a0, g);
					// Add gradient to gradient.
					v = 3 * o;
					for (int k = 0; k < 3; k++)
						gradient.m_data[v + k] += g.m_data[k];
					// Get gradient for vertex with index 2.
					gradP2(p[3], p[2], p[1], p[0], n[1], n[0], a1, a0, g);
					// Add gradient to gradient.
					v = 3 * elements[i].m_data[(j + 2) % size];
					for (int k = 0; k < 3; k++)
						gradient.m_data[v + k] += g.m_data[k];
				}
			} 
		}
		return gradient;
	}

	/** Evaluation of gradient at the current vertices of the geometry,
	 * using its element normals and areas.
	 *
	 * @param	geom		given triangulation.
	 * @param	gradient	preallocated gradient, if null a new gradient is created.
	 * @return				preallocated gradient, created if gradient was null.
	 */
	public static PdVector evaluateGradient(PgElementSet geom, PdVector gradient)	{

		// Ensure that gradient is set to desired length.
		int nov = geom.getNumVertices();
		int m = nov*3;
		if (gradient == null)
			gradient = new PdVector(m);
		else if (gradient.getSize() != m)
			gradient.setSize(m);
		gradient.setConstant(0.0);
		
		// Get temporary vectors for accumulation of gradient.
		if (e == null) 
			e  = new PdVector(3);
		if (je == null) 
			je  = new PdVector(3);
		if (vec == null)
			vec = new PdVector(3);
		PdVector g = new PdVector(3);
			
		// Get mesh data.
		int noe = geom.getNumElements();
		PdVector[] vertices = geom.getVertices();
		PiVector[] elements = geom.getElements();
		PiVector[] neighbor = geom.getNeighbours();
		PdVector[] normals = geom.getElementNormals();
		
		PdVector n1, n2;
		double a1, a2;
		PdVector p1, p2, p3, p4;
		int o, v, n;
		for (int i = 0; i < noe; i++) {
			// Sum up local gradient of triangle for every vertex.
			int size = elements[i].m_data.length;
			for (int j = 0; j < size; j++) {
				// Compute each edge energy only once. Catch boundary cases (neighbor = -1).
				if (neighbor[i].m_data[j] >= i) {
					// Extract the four positions. p1 and p4 are outside edge and p2,p3 edge ends.
					p1 = vertices[elements[i].m_data[j]];
					p2 = vertices[elements[i].m_data[(j+1)%size]];
					p3 = vertices[elements[i].m_data[(j+2)%size]];
					o = geom.getOppVertexInd(i, j);
					p4 = vertices[o];
					// Get Element normals and areas.
					n = neighbor[i].m_data[j];
					// Stored normals and areas of the geometry are used instead of being
					// recomputed from the vertices; n is a valid element index because boundary
					// edges were skipped.
					n1 = normals[i];	// Element normals are assumed unit.
					n2 = normals[n];
					a1 = geom.getAreaOfElement(i);	
					a2 = geom.getAreaOfElement(n);
					
					// Get gradient for vertex with index 0.
					gradP1(p1, p2, p3, p4, n1, n2, a1, a2, g);
					// Add gradient to gradient.
					v = 3 * elements[i].m_data[j];
					for (int k = 0; k < 3; k++)
						gradient.m_data[v + k] += g.m_data[k];
						
					// Get gradient for vertex with index 1.
					gradP2(p1, p2, p3, p4, n1, n2, a1, a2, g);
					// Add gradient to gradient.
					v = 3 * elements[i].m_data[(j + 1) % size];
					for (int k = 0; k < 3; k++)
						gradient.m_data[v + k] += g.m_data[k];

					// Get gradient for the opposite vertex.
					gradP1(p4, p3, p2, p1, n2, n1, a2, a1, g);
					// Add gradient to gradient.
					v = 3 * o;
					for (int k = 0; k < 3; k++)
						gradient.m_data[v + k] += g.m_data[k];
						
					// Get gradient for vertex with index 2.
					gradP2(p4, p3, p2, p1, n2, n1, a2, a1, g);
					// Add gradient to gradient.
					v = 3 * elements[i].m_data[(j + 2) % size];
					for (int k = 0; k < 3; k++)
						gradient.m_data[v + k] += g.m_data[k];
				}
			} 
		}
		return gradient;
	}

	/**	Method for first gradient computation. 	<br> <br>
	 * Input is the four given vertices and the two element normals and areas. 
	 * The output is the gradient for vertex[0].
	 * @return			the given vector g holding the computed gradient.
	 */
	private static PdVector gradP1(PdVector v0, PdVector v1, PdVector v2, PdVector v3,
									PdVector n0, PdVector n1, double a0, double a1,
									PdVector g)
	{
		// Compute first part, halfway term.
		double w = (1.-PdVector.dot(n0, n1))/(2.0*(a0+a1));
		// Compute scaled rotated edge n0 x (v2-v1) and store in g.
		e.sub(v2, v1);
		je.cross(n0, e);
		// Both parts assign g completely, so g needs no clearing between calls.
		g.multScalar(je, w);
			
		// Compute second part, rotated normal term.
		// Compute -(n1^J,vStar) * 0.5/a0 * n0 and store in vec.
		w = -PdVector.dot(n1, je)/(2.0*a0);
		vec.multScalar(n0,w);
		g.add(vec);
		
		// Compute third part, derivative of element area.
		w = -3.0*PdVector.dot(e,e)/(a0+a1);
		// This scales the sum of the first two parts instead of adding a third term, so it must
		// come last.
		g.multScalar(w);
		
		return g;
	}
	
		
	/**	Method for second gradient computation. 	<br> <br>
	 * Input is the four given vertices and the two element normals and areas. 
	 * The output is the gradient for vertex[1].
	 * @return			the given vector g holding the computed gradient.
	 */
	private static PdVector gradP2(PdVector v0, PdVector v1, PdVector v2, PdVector v3,
									PdVector n0, PdVector n1, double a0, double a1,
									PdVector g)
	{
		// Compute first part, halfway term.
		double w = 6.0*(1.-PdVector.dot(n0, n1))/(a0+a1);
		// Scaled edge v1-v2 stored in g.
		e.sub(v1, v2);
		g.multScalar(e, w);
		// w still holds the halfway weight, so this must follow the scaling of g; the product
		// weights the summed rotated normals below.
		w *= -0.25*PdVector.dot(e,e)/(a0+a1);
		
		// Compute second part, derivative from rotated normal.
		// (n0^J, vStar1)*1/a0*n1 + (n1^J, vStar2)*n0*1/a1*
		e.sub(v0, v2);
		je.cross(n0, e);	// n0^J
		e.sub(v2, v3);
		vec.cross(n1, e);	// n1^J
		vec.add(je);	// vecSum
		vec.multScalar(w);	// (vecSum * w).
		g.add(vec);
		w = PdVector.dot(je, n1)/a0;
		vec.multScalar(n0, w);	//	n0^J is already stored in je. 
		// je is overwritten only after its dot with n1 was taken; e still holds v2-v3.
		je.cross(n1, e);
		w = PdVector.dot(je, n0)/a1;
		je.multScalar(n1, w);
		vec.add(je);
		
		// Compute third derivative.
		e.sub(v2, v1);
		w = 1.5*PdVector.dot(e, e)/(a0+a1);
		vec.multScalar(w);
		g.add(vec);
		
		return g;
	}

}


//	Ende Klasse PnBending
