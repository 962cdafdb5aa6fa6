/*
 * Evaluates a discrete minimum variation energy of a polygon, its gradient and an approximate
 * sparse Hessian, with all vertex coordinates stacked in one vector (vertex i at entries d·i to
 * d·i+d-1). Each edge contributes a term built from the parts of its neighbouring edges orthogonal
 * to it, and scale-invariant mode multiplies the sum by the cube of the total length. The static
 * evaluators share one static scratch array, so each call overwrites vectors the others use. The
 * Hessian combines a stiffness matrix with the inverse lumped mass from PnMassCurve and acts on
 * one coordinate at a time.
 */
package dev.numeric;

import jv.geom.PgPolygon;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import jvx.numeric.PnSparseMatrix;

/**
 * Minimum variation energy of a polygon with gradient and sparse Hessian.
 */
public class PnMinimumVariationCurve extends PnFunctionWithSparseHessian {
	
	//////////////////////////////////////////////////////////////////////
	//
	// Data fields.
	//
	//////////////////////////////////////////////////////////////////////

	protected boolean	m_bEvaluable 		= true;
	/**
	 * When true, energy and gradient carry a factor of length cubed, which cancels the 1/L³
	 * scaling of the raw sum so uniform scaling leaves the energy unchanged.
	 */
	protected boolean  	m_bscaleInvariant 	= true;
	protected PgPolygon	m_geom;
	protected PnDirichletCurve		m_stiff;
	/**
	 * Stiffness with row i scaled by the inverse lumped mass of vertex i.
	 */
	protected PnSparseMatrix        m_laplace;
	protected PnSparseMatrix        m_biLaplace;
	/**
	 * n×n with one row per vertex, although the function has n·d variables.
	 */
	protected PnSparseMatrix        m_hessian_1d;
	protected PdVector				m_invMass;
	/**
	 * Six scratch vectors of the vertex dimension, shared by every instance and every static
	 * evaluator, reallocated when the dimension changes.
	 */
	private static PdVector[]			m_store;

    //////////////////////////////////////////////////////////////////////
    //
    // Constructors.
    //
    //////////////////////////////////////////////////////////////////////

	/**
	 * Constructor.
	 */
	public PnMinimumVariationCurve(PgPolygon geom) {
		// Only stores the polygon; the matrices are built on the first Hessian evaluation.
		m_geom = geom;
	}

	//////////////////////////////////////////////////////////////////////
	//
	// Implemented abstract methods.
	//
	//////////////////////////////////////////////////////////////////////

	/**
	 * Test if evaluation is allowed.
	 */
	public boolean isEvaluable() { return m_bEvaluable; }
	/**
	 * Set evaluable flag.
	 */
	public void enableEvaluation(boolean flag) { m_bEvaluable = flag; }
	
	/**
	 * Get number of variables of the function evaluation.
	 * @return number of x dims
	 */
	public int getNumOfVariables() { return m_geom.getNumVertices() * m_geom.getDimOfVertices(); }

	/**
	 * Evaluate function value.
	 * @param x point to process
	 * @result function value
	 */
	public double eval(PdVector x) {
		return evaluateEnergy(m_geom, x, m_bscaleInvariant);
	}
	
	/**
	 * Evaluate gradient.
	 * @param x point to process
	 * @param aGradient gradient result
	 * @result gradient result
	 */
	public PdVector evalGradient(PdVector x, PdVector aGradient) {
		return evaluateGradient(m_geom, x, aGradient, m_bscaleInvariant);
	}

	/**
	 * Evaluate Hessian at a given position.
	 * Update internal Hessian array.
	 */
	public PnSparseMatrix evalSparseHessian(PdVector x, PnSparseMatrix aHess) {
		// Computes S·(M⁻¹S)·(M⁻¹S) from the stiffness S and lumped mass M of m_geom's current
		// vertices, reusing cached matrices; the result is the field m_hessian_1d, overwritten on
		// the next call.
		int n = m_geom.getNumVertices();
		if (aHess == null) aHess = new PnSparseMatrix(n,n,7);
		if (m_biLaplace==null) m_biLaplace = new PnSparseMatrix(n,n,5);
		// Get 1d stiffness matrix
		if (m_stiff == null) m_stiff = new PnDirichletCurve(m_geom);
		else m_stiff.init();
		// Get inverse 1d mass matrix
		m_invMass = PnMassCurve.getInverseOfLumpedMassMatrix(m_geom, m_invMass);
		
		// Later calls copy the freshly reinitialised stiffness, so the row scaling below never
		// accumulates.
		if (m_laplace == null) m_laplace = new PnDirichletCurve(m_geom);
		else m_laplace.copy(m_stiff);
		PdVector[] l_values = m_laplace.getEntries();
		for (int i = 0; i < n; i++){
			l_values[i].multScalar(m_invMass.m_data[i]);
		}
		
		m_biLaplace = PnSparseMatrix.multMatrices(m_laplace, m_laplace, m_biLaplace);
		m_hessian_1d = PnSparseMatrix.multMatrices(m_stiff, m_biLaplace, m_hessian_1d);
		if (m_bscaleInvariant){
			double l = m_geom.getLength();
			// Scaled like the energy, by the cube of the length.
			m_hessian_1d.multScalar(l*l*l);
		}
		// Adds 1e-3 to each diagonal entry as a regularising shift.
		for (int i = 0; i < n; i++)
			m_hessian_1d.addEntry(i, i, 1.e-3);
		return m_hessian_1d;
	}

	/**
	 * Dense Hessian is not computed; the given matrix is returned unchanged.
	 * @param hess Hessian matrix
	 * @result the given matrix
	 */
	public PdMatrix evalHessian(PdMatrix hess) {
		return hess;
	}

    //////////////////////////////////////////////////////////////////////
    //
    // Specific methods.
    //
    //////////////////////////////////////////////////////////////////////
	
	public void setScaleInvariant(boolean flag) { m_bscaleInvariant = flag; }
	public boolean isScalaInvariant() { return m_bscaleInvariant; }
	
	/**
	 * Sums over each edge i→ip the value 2/l·|em⊥/(lm+l) + ep⊥/(lp+l)|², where l, lm, lp are the
	 * lengths of the edge and its previous and next edges and ⊥ keeps a unit vector's part
	 * orthogonal to the edge. Positions come from vertPositions, not the polygon; every edge
	 * length must be nonzero.
	 */
	public static double evaluateEnergy(PgPolygon poly, PdVector vertPositions, boolean scaleInvariant) {
		double energy = 0;
		int nov = poly.getNumVertices();
		int d = poly.getDimOfVertices();
		if (m_store == null || m_store[0].m_data.length != d)
			m_store = PdVector.realloc(m_store, 6, d);
		PdVector em = m_store[0];
		PdVector e = m_store[1];
		PdVector ep = m_store[2];
		

		double lm = 0, l=0, lp = 0;
		double len = 0;
		boolean closed = poly.isClosed();
		// A closed curve has nov edges, an open one nov-1.
		int end = closed ? +nov : nov -1;
		int im, ip, ipp, j;
		int nov_3 = nov - 3;
		for (int i = 0; i<end; i++){
			// Only i=0 and the last three indices can leave the range; e.g. nov=5 gives im=4 at
			// i=0, and ip=0, ipp=1 at i=4.
			if (i==0) im = (i+nov-1) % nov;
			else im = i-1;
			if (i>=nov_3) {
				ip  = (i+1)%nov;
				ipp = (i+2)%nov;
			}
			else {
				ip = i+1;
				ipp= i+2;
			}
			
			// Compute edge vectors.
			for (j=0; j<d; j++){
				em.m_data[j] = vertPositions.m_data[d*i + j] - vertPositions.m_data[d*im + j];
				e.m_data[j] = vertPositions.m_data[d*ip + j] - vertPositions.m_data[d*i + j];
				ep.m_data[j] = vertPositions.m_data[d*ipp + j] - vertPositions.m_data[d*ip + j];
			}
			lm = em.length();
			l = e.length();
			lp = ep.length();
			e.multScalar(1/l);
			em.multScalar(1/lm);
			// blendBase(a, s, b) sets a+s·b, so with unit vectors this removes em's component
			// along e before the division by lm+l.
			double dot = -PdVector.dot(em, e);
			em.blendBase(em, dot, e);
			em.multScalar(1/(lm+l));
			ep.multScalar(1/lp);
			dot = -PdVector.dot(ep, e);
			ep.blendBase(ep, dot, e);
			ep.multScalar(1/(lp+l));
			
			// The wrapped neighbour at i=0 and i=nov-2 does not exist on an open curve, so its
			// term is dropped.
			if (!closed){
				if (i==0) {
					em.setConstant(0.);
					lm=0.;
				}
				if (i==nov-2) {
					ep.setConstant(0.);
					lp=0.;
				}
			}
			em.add(ep);
			energy += 2./l*em.sqrLength();
			// Only visited edges are summed, so an open curve's length excludes the closing edge.
			len += l;
		}
		if (scaleInvariant) return energy * len * len * len;
		else return energy;
	}
	
	/**
	 * Same computation as the overload above, reading positions from the polygon's own vertices;
	 * the two must stay in step.
	 */
	public static double evaluateEnergy(PgPolygon poly, boolean scaleInvariant) {
		double energy = 0;
		int nov = poly.getNumVertices();
		PdVector[] vertices = poly.getVertices();
		int d = poly.getDimOfVertices();
		if (m_store == null || m_store[0].m_data.length != d)
			m_store = PdVector.realloc(m_store, 6, d);
		PdVector em = m_store[0];
		PdVector e = m_store[1];
		PdVector ep = m_store[2];
		

		double lm = 0, l=0, lp = 0;
		double len = 0;
		boolean closed = poly.isClosed();
		int end = closed ? +nov : nov -1;
		int im, ip, ipp, j;
		int nov_3 = nov - 3;
		for (int i = 0; i<end; i++){
			if (i==0) im = (i+nov-1) % nov;
			else im = i-1;
			if (i>=nov_3) {
				ip  = (i+1)%nov;
				ipp = (i+2)%nov;
			}
			else {
				ip = i+1;
				ipp= i+2;
			}
			
			// Compute edge vectors.
			em.sub(vertices[i], vertices[im]);
			e.sub(vertices[ip], vertices[i]);
			ep.sub(vertices[ipp], vertices[ip]);
			
			lm = em.length();
			l = e.length();
			lp = ep.length();
			e.multScalar(1/l);
			em.multScalar(1/lm);
			double dot = -PdVector.dot(em, e);
			em.blendBase(em, dot, e);
			em.multScalar(1/(lm+l));
			ep.multScalar(1/lp);
			dot = -PdVector.dot(ep, e);
			ep.blendBase(ep, dot, e);
			ep.multScalar(1/(lp+l));
			if (!closed){
				if (i==0) {
					em.setConstant(0.);
					lm=0.;
				}
				if (i==nov-2) {
					ep.setConstant(0.);
					lp=0.;
				}
			}
			em.add(ep);
			energy += 2./l*em.sqrLength();
			len += l;
		}
		if (scaleInvariant) return energy * len * len * len;
		else return energy;
	}

	/**
	 * Accumulates into gradient, which must hold nov·d entries and is zeroed first; x has the
	 * layout used by evaluateEnergy.
	 */
	public static PdVector evaluateGradient(PgPolygon poly, PdVector x, PdVector gradient, 
			boolean scaleInvariant) {
		int nov = poly.getNumVertices();
		int d = poly.getDimOfVertices();
		gradient.setConstant(0.);
		if (m_store == null || m_store[0].m_data.length != d)
			m_store = PdVector.realloc(m_store, 6, d);
		PdVector em = m_store[0];
		PdVector e = m_store[1];
		PdVector ep = m_store[2];
		PdVector grad = m_store[3];
		PdVector store = m_store[4];
		PdVector store2 = m_store[5];
		

		double lm = 0, l=0, lp = 0;
		boolean closed = poly.isClosed();
		int end = closed ? +nov : nov -1;
		int im, ip, ipp, j, id;
		int nov_3 = nov - 3;
		double len = 0;
		for (int i = 0; i<end; i++){
			if (i==0) im = (i+nov-1) % nov;
			else im = i-1;
			if (i>=nov_3) {
				ip  = (i+1)%nov;
				ipp = (i+2)%nov;
			}
			else {
				ip = i+1;
				ipp= i+2;
			}
			// Compute edge vectors.
			for (j=0; j<d; j++){
				em.m_data[j] = x.m_data[i*d + j] - x.m_data[im*d + j];
				e.m_data[j]  = x.m_data[ip*d + j] - x.m_data[i*d + j];
				ep.m_data[j] = x.m_data[ipp*d + j]- x.m_data[ip*d + j];
			}
			lm = em.length();
			l = e.length();
			lp = ep.length();
			if (!closed){
				// An open curve has no edge before vertex 0 and none after vertex nov-1. Taken
				// as infinitely long, the wrapped edge drops out of every term, as in the energy.
				if (i==0) lm = Double.POSITIVE_INFINITY;
				if (i==nov-2) lp = Double.POSITIVE_INFINITY;
			}
			len += l;
			
			// Edge i's term depends on im, i, ip and ipp. grad_O_Ei gives the part for an outer
			// vertex and grad_P_Ei the part for an inner one. Each is called again with em and ep
			// (and lm and lp) swapped for the mirror vertex, whose sign is opposite because em
			// points into edge i while ep points away from it.
			grad_O_Ei(em, e, ep, lm, l, lp, grad, store);
			id = im*d;
			for (j=0; j<d; j++) gradient.m_data[id+j] += grad.m_data[j];
			grad_O_Ei(ep, e, em, lp, l, lm, grad, store);
			id = ipp*d;
			for (j=0; j<d; j++) gradient.m_data[id+j] -= grad.m_data[j];
			grad_P_Ei(em, e, ep, lm, l, lp, grad, store, store2);
			id = i*d;
			for (j=0; j<d; j++) gradient.m_data[id+j] += grad.m_data[j];
			grad_P_Ei(ep, e, em, lp, l, lm, grad, store, store2);
			id = ip*d;
			for (j=0; j<d; j++) gradient.m_data[id+j] -= grad.m_data[j];
		}
		if (scaleInvariant){
			// Product rule for len³·E gives len³·∇E + 3E·len²·∇L, with the curvature vector taken
			// as ∇L. This nested call overwrites the shared em, e and ep, so they are recomputed
			// below before use.
			double en = evaluateEnergy(poly, x, false);
			gradient.blend(	len*len*len, gradient, 3.*en*len*len, 
					PnBendingCurve.getCurvatureVector(poly, x, null, false));
			if (!closed){
				// The curvature vector is zero at the ends of an open curve, where ∇L is the unit
				// end edge pointing outwards.
				for (j=0; j<d; j++){
					// Both vectors point outwards from their end once normalised.
					em.m_data[j] = x.m_data[j] - x.m_data[d + j];
					ep.m_data[j] = x.m_data[(nov-1)*d + j] - x.m_data[(nov-2)*d + j];
				}
				em.normalize();
				ep.normalize();
				for (j=0; j<d; j++){
					gradient.m_data[j] += 3.*en*len*len*em.m_data[j];
					gradient.m_data[(nov-1)*d + j] += 3.*en*len*len*ep.m_data[j];
				}
			}
		}
		return gradient;
	}

	/**
	 * Same as the overload above, with positions read from the polygon's vertices.
	 */
	public static PdVector evaluateGradient(PgPolygon poly, PdVector gradient, boolean scaleInvariant) {
		int nov = poly.getNumVertices();
		PdVector[] vertices = poly.getVertices();
		int d = poly.getDimOfVertices();
		gradient.setConstant(0.);
		if (m_store == null || m_store[0].m_data.length != d)
			m_store = PdVector.realloc(m_store, 6, d);
		PdVector em = m_store[0];
		PdVector e = m_store[1];
		PdVector ep = m_store[2];
		PdVector grad = m_store[3];
		PdVector store = m_store[4];
		PdVector store2 = m_store[5];
		

		double lm = 0, l=0, lp = 0;
		boolean closed = poly.isClosed();
		int end = closed ? +nov : nov -1;
		int im, ip, ipp, j, id;
		int nov_3 = nov - 3;
		double len = 0;
		for (int i = 0; i<end; i++){
			if (i==0) im = (i+nov-1) % nov;
			else im = i-1;
			if (i>=nov_3) {
				ip  = (i+1)%nov;
				ipp = (i+2)%nov;
			}
			else {
				ip = i+1;
				ipp= i+2;
			}
			em.sub(vertices[i], vertices[im]);

			e.sub(vertices[ip], vertices[i]);

			ep.sub(vertices[ipp], vertices[ip]);

			lm = em.length();
			l = e.length();
			lp = ep.length();
			if (!closed){
				// An open curve has no edge before vertex 0 and none after vertex nov-1. Taken
				// as infinitely long, the wrapped edge drops out of every term, as in the energy.
				if (i==0) lm = Double.POSITIVE_INFINITY;
				if (i==nov-2) lp = Double.POSITIVE_INFINITY;
			}
			len += l;
			
			grad_O_Ei(em, e, ep, lm, l, lp, grad, store);
			id = im*d;
			for (j=0; j<d; j++) gradient.m_data[id+j] += grad.m_data[j];
			grad_O_Ei(ep, e, em, lp, l, lm, grad, store);
			id = ipp*d;
			for (j=0; j<d; j++) gradient.m_data[id+j] -= grad.m_data[j];
			grad_P_Ei(em, e, ep, lm, l, lp, grad, store, store2);
			id = i*d;
			for (j=0; j<d; j++) gradient.m_data[id+j] += grad.m_data[j];
			grad_P_Ei(ep, e, em, lp, l, lm, grad, store, store2);
			id = ip*d;
			for (j=0; j<d; j++) gradient.m_data[id+j] -= grad.m_data[j];
		}
		if (scaleInvariant){
			double en = evaluateEnergy(poly, false);
			gradient.blend(	len*len*len, gradient, 3.*en*len*len, 
					PnBendingCurve.getCurvatureVector(poly, null, false));
			if (!closed){
				// The curvature vector is zero at the ends of an open curve, where ∇L is the unit
				// end edge pointing outwards.
				em.sub(vertices[0], vertices[1]);
				ep.sub(vertices[nov-1], vertices[nov-2]);
				em.normalize();
				ep.normalize();
				for (j=0; j<d; j++){
					gradient.m_data[j] += 3.*en*len*len*em.m_data[j];
					gradient.m_data[(nov-1)*d + j] += 3.*en*len*len*ep.m_data[j];
				}
			}
		}
		return gradient;
	}
	
		/**
		 * Overwrites and returns grad, using store as scratch. It forms a from em and ep weighted
		 * by 2/((lm+l)lm) and 2/((l+lp)lp), removes its component along e, then combines an em
		 * term with the part of a orthogonal to em.
		 */
		protected static final PdVector grad_O_Ei(
						PdVector em,
						PdVector e, 
						PdVector ep, 
						double lm,
						double l, 
						double lp, 
						PdVector grad,
		   				PdVector store
		   				) {
			PdVector a = store;
			a.blend(2. / ((lm + l) * lm), em, 2. / ((l + lp) * lp), ep);
			a.blendBase(a, -PdVector.dot(e, a) / (l * l), e);
			grad.multScalar(em, 2. * PdVector.dot(a, em) / (l * lm * lm * (lm + l) * (lm + l)));
			a.blendBase(a, -PdVector.dot(em, a) / (lm * lm), em);
			grad.blendBase(grad, -2. / (l * lm * (lm + l)), a);
		return grad;
	}

	/**
	 * Overwrites and returns grad, using store1 and store2 as scratch. Like grad_O_Ei it projects
	 * a off e. It then adds terms along h = e/l − em/lm, along e, and along a, the last two scaled
	 * by a's squared length and by its former component aDote0 along e.
	 */
	protected static final PdVector grad_P_Ei(
			PdVector em,
			PdVector e, 
			PdVector ep, 
			double lm,
			double l, 
			double lp, 
			PdVector grad,
			PdVector store1,
			PdVector store2
			) {
		PdVector a = store1;
		PdVector h = store2;
		a.blend(2. / (
						(lm + l) * lm), em,
						2. / ((l + lp) * lp),
						ep);
		double aDote0 = PdVector.dot(e, a) / l;
		a.blendBase(a, -aDote0 / l, e);
		h.blend(1. / l,
		e, - 1. / lm,
		em);
		grad.multScalar(h, 2. * PdVector.dot(a, em) / (l * lm * (lm + l) * (lm + l)));
		grad.blendBase(grad, 2. * PdVector.dot(a, ep) / (lp * l * l * (l + lp) * (l + lp)), e);
		h.blendBase(a, -PdVector.dot(a, em) / (lm * lm), em);
		grad.blendBase(grad, 2. / (lm * l * (lm + l)), h);
		grad.blendBase(grad, a.sqrLength() / (2. * l * l * l), e);
		grad.blendBase(grad, aDote0 / (l * l), a);

		return grad;
	}
	
	
	/**
	 * Returns κᵀ(S per coordinate)κ, with κ the stacked curvature vector from PnBendingCurve and
	 * the stiffness S expanded to the vertex dimension by one2nD.
	 */
	protected static double dirichletEnergyOfCurvatureVector(PgPolygon poly) {
		PdVector cv = PnBendingCurve.getCurvatureVector(poly, null,true);
		PnSparseMatrix stiff = new PnDirichletCurve(poly);
		PnSparseMatrix stiff3d = PuSparseMatrix.one2nD(stiff, null, poly.getDimOfVertices());
		PdVector store = new PdVector(cv.getSize());
		PnSparseMatrix.rightMultVector(stiff3d, cv, store);
		return PdVector.dot(store, cv);
	}

	/**
	 * Like the vector version, but on a signed scalar curvature: each vertex gets its curvature
	 * vector's length, negated where it points against the vertex normal. For example, (0,2)
	 * against normal (0,−1) gives −2. This also recomputes the polygon's vertex normals.
	 */
	protected static double dirichletEnergyOfCurvature(PgPolygon poly) {

		PdVector cv = PnBendingCurve.getCurvatureVector(poly, null,true);
		int n = poly.getNumVertices();
		int d = poly.getDimOfVertices();
		double dot;
		PdVector store = new PdVector(n);
		PdVector k = new PdVector(n);
		poly.makeVertexNormals();
		PdVector[] normals = poly.getVertexNormals();
		for (int i = 0, j, l; i < n; ++i) {
			j = d*i;
			k.m_data[i] = 0;
			// get length
			for (l = 0; l < d; ++l) 
				k.m_data[i] += cv.m_data[j+l]*cv.m_data[j+l];
			k.m_data[i] = Math.sqrt(k.m_data[i]);
			
			//check wether curvature vector and normal are parallel
			dot = 0.;
			for (l = 0; l < d; ++l)
				dot += normals[i].m_data[l]*cv.m_data[j+l];
			if (dot < 0) k.m_data[i] *= -1;
		}
		
		PnSparseMatrix stiff = new PnDirichletCurve(poly);
		PnSparseMatrix.rightMultVector(stiff, k, store);
		return PdVector.dot(store, k);
	}
	
}
