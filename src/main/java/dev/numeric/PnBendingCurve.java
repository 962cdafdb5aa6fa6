/*
 * Computes a discrete bending energy of a polygon, its gradient and two kinds of sparse Hessian,
 * and offers them through the PnFunctionWithSparseHessian interface it extends. Positions arrive
 * as one flat vector holding dim coordinates per vertex in vertex order, or are read from the
 * polygon's own vertices when that vector is null. The polygon always supplies the vertex count,
 * the dimension and whether the curve is closed. For the gradient, getCurvatureVector first builds
 * a per-vertex curvature vector and evaluateGradient then consumes it; when scale invariance is
 * on, evaluateGradient also calls evaluateEnergy and getCurvatureVector for the length term. The
 * sparse Hessian is either a position-independent approximation built from stiffness and
 * lumped-mass operators and cached in instance fields between calls, or a per-coordinate 2D
 * assembly from closed-form helper expressions.
 */
package dev.numeric;

import jv.geom.PgPolygon;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import jvx.numeric.PnSparseMatrix;

/**
 * Holds one polygon and the matrices cached for the inexact Hessian. The energy and gradient
 * members delegate to the static methods, which keep no state but read the shared static
 * m_lengthFactor.
 */
public class PnBendingCurve extends	PnFunctionWithSparseHessian {
	
	/**
	 * Only reported through isEvaluable; eval computes the energy whatever its value, so honouring
	 * false is left to the caller.
	 */
	protected	boolean								m_bEvaluable		= true;
	/**
	 * Chooses between energy times total length (true) and energy plus m_lengthFactor times length
	 * (false). The same flag selects the gradient's length term and whether the inexact Hessian is
	 * multiplied by the curve length.
	 */
	protected 	boolean								m_bscaleInvariant	= true;
	/**
	 * The polygon is held by reference; its count, dimension and closedness define the layout of
	 * every x vector, and evalSparseHessian reads its current vertex positions.
	 */
	protected	PgPolygon							m_geom;

	/**
	 * PnDirichletCurve matrix used as the outer L in L * M^-1 * L. It is created on the first
	 * inexact Hessian request and re-initialized from m_geom on every later one, so it follows the
	 * polygon's current positions.
	 */
	protected	PnDirichletCurve					m_stiff;
	/**
	 * Second PnDirichletCurve matrix whose row i is scaled by the inverse lumped mass of vertex i,
	 * giving the M^-1 * L factor; after the first call it is refilled from m_stiff rather than
	 * rebuilt.
	 */
	protected	PnSparseMatrix						m_laplace;
	/**
	 * Result of the inexact Hessian: n by n, with one row per vertex rather than one per
	 * coordinate. The same object is returned on every call and overwritten by the next one, so a
	 * caller that keeps it across calls sees it change.
	 */
	protected	PnSparseMatrix						m_hessian_1d;
	/**
	 * Inverse lumped vertex masses, handed back to PnMassCurve on each call so that it can refill
	 * this storage.
	 */
	protected	PdVector							m_invMass;
	
	/**
	 * Only stores the polygon; no operator is built until the first evalSparseHessian call.
	 */
	public PnBendingCurve(PgPolygon geom) {
		m_geom = geom;
	}
	
	/** 
     * The computation of energy can be excluded by calling <code> enableEvaluation(false)</code>. 
     * By default evaluation is enabled.
     * 
     * @return if evaluation/energy computation is enabled.
     */
	@Override
	public boolean isEvaluable() {
		return m_bEvaluable;
	}

	/** 
	 * Enables or disables computation of energy. If set to false, only the gradient
	 * of the function is computed.
	 */
	@Override
	public void enableEvaluation(boolean flag) {
		m_bEvaluable = flag;
	}

	/** 
	 * Get number of variables.
	 * 
	 * @return number of variables, i.e. dim coordinates per vertex.
	 */
	@Override
	public int getNumOfVariables() {
		// Matches the flat layout d*i + j used by every position vector; for example, 10 vertices
		// in 3D give 30 variables.
		return m_geom.getNumVertices() * m_geom.getDimOfVertices();
	}
	
	/** 
	 * Compute Energy at current position.
	 * 
	 * @return energy.
	 */
	@Override
	public double eval(PdVector x) {
		// x may be null, in which case the polygon's stored vertices are used; this instance's
		// scale-invariance flag is passed along.
		return evaluateEnergy(m_geom, x, m_bscaleInvariant);
	}

	/** 
	 * Evaluate gradient at current position.
	 * 
	 * @param x 			the current coordinate vector of the geometry.
	 * @param aGradient		vector to store result in.
	 * @return	The resulting gradient vector.
	 */
	@Override
	public PdVector evalGradient(PdVector x, PdVector aGradient) {
		// A new mass-weighted curvature vector is computed from the same x before every gradient,
		// because evaluateGradient reads it but does not build it. aGradient is resized to the
		// variable count if needed and overwritten.
		return evaluateGradient(m_geom, x, getCurvatureVector(m_geom, x, null, true), aGradient, m_bscaleInvariant);
	}

	/** 
	 * The dense Hessian is not computed; the given matrix is returned unchanged.
	 * 
	 * @param aHessian		matrix to store result in.
	 * @return	The given matrix.
	 */
	@Override
	public PdMatrix evalHessian(PdMatrix aHessian) {
		return aHessian;
	}
	
	/**
	 * True selects the position-independent L * M^-1 * L approximation. False selects the static
	 * evalHessian assembly, which reads only the first two coordinates of each vertex.
	 */
	protected	boolean	m_bUseInexactHessian  = true;

	/** 
	 * Compute sparse Hessian. By default an inexact Hessian is used which is built
	 * from the mass-weighted squared Laplace operator of the curve and does not
	 * depend on the given position.
	 * 
	 * @param hessian		matrix to store result in.
	 * @return	The resulting sparse Hessian matrix.
	 */
	@Override
	public PnSparseMatrix evalSparseHessian(PdVector x, PnSparseMatrix hessian) {
		// Initialize arrays.
		int n = m_geom.getNumVertices();
		// This n by n matrix is only passed to the exact branch, which resizes it to 2n by 2n; the
		// inexact branch ignores it and returns m_hessian_1d. Neither branch reads x, since
		// positions come from m_geom.
		if(hessian == null) hessian = new PnSparseMatrix(n, n, 5);
		
		// Inexact hessian by using a laplace operator.
		if(m_bUseInexactHessian) {
			// m_stiff must be up to date before m_laplace copies it below.
			if (m_stiff == null) {
				m_stiff	= new PnDirichletCurve(m_geom);
			}
			else {
				m_stiff.init(m_geom);
			}
			// Entry i is 1/m_i for the lumped mass of vertex i; these weights scale the rows of
			// m_laplace in the loop below.
			m_invMass = PnMassCurve.getInverseOfLumpedMassMatrix(m_geom, m_invMass);
			
			// Compute laplace operator with left side weighted by the inverse mass.
			if(m_laplace == null) {
				// On the first call m_laplace is built straight from the polygon instead of being
				// copied; either way it holds the stiffness entries before the row scaling.
				m_laplace	 =	new PnDirichletCurve(m_geom);
			}
			else {
				m_laplace.copy(m_stiff);
			}
			PdVector[] l_values = m_laplace.getEntries();
			// Scaling row i by 1/m_i is left multiplication by the diagonal M^-1; a vertex of mass
			// 0.5, for example, has its row doubled.
			for(int i = 0; i < n; i++) {
				l_values[i].multScalar(m_invMass.m_data[i]);
			}
				
			// Compute L * M^-1 * L.
			m_hessian_1d = PnSparseMatrix.multMatrices(m_stiff, m_laplace, m_hessian_1d); 
			
			// Scale by the curve length.
			if(m_bscaleInvariant) m_hessian_1d.multScalar(m_geom.getLength());
			
			// Regularize by adding diagAdd to the diagonal.
			for(int i = 0; i < n; i++) {
				// The shift is added after the length scaling, so it is not itself scaled; with
				// the default diagAdd a diagonal entry of 2.0 becomes 2.0001.
				m_hessian_1d.addEntry(i, i, diagAdd);
			}

			// Return result.
			return m_hessian_1d;
		}
		// Compute exact Hessian.
		else {
			// The exact branch returns the caller's matrix, or a new one, filled with 2n by 2n
			// per-coordinate entries.
			return evalHessian(m_geom, hessian);
		}
	}
	
	/**
	 * Diagonal shift added to every diagonal entry of the inexact Hessian; it has package
	 * visibility, so code in dev.numeric can change it.
	 */
	double diagAdd = 0.0001;
	
	double d = -1.0;
	
	/**
	 * Takes effect from the next eval, evalGradient or evalSparseHessian call; no cached value
	 * depends on it.
	 */
	public void setScaleInvariant(boolean flag) {
		m_bscaleInvariant = flag;
	}
	
	public boolean isScalaInvariant() {
		return m_bscaleInvariant;
	}
	

	/**
	 * Length term prescribes length if scale invariance is not wanted.
	 */
	public static double m_lengthFactor	=  0.0;
  
	/**
	 * Evaluate the bending energy of the given discrete curve.
	 * <p>
	 * This implementation does not need adjacent edges, thus offering more flexibility for, 
	 * e.g. pruned rings. It is based on:
	 * <p>
	 * <code>E = 2/L * int kappa^2 </code>
	 * or
	 * <code>E = 4 int kappa^2 </code> (for normalized length L=const=1).
	 * <p>
	 * This is the discrete version:
	 * <p>
	 * <code>E = 4 sum_i ( kappa_i^2 * 1/2( ||e_i-1||_2 + ||e_i||_2 ) ) </code>
	 * <p>
	 * If scale invariant, the energy is multiplied by the length of the curve,
	 * otherwise the length weighted by m_lengthFactor is added.
	 * @return the bending energy
	 */
	public static double evaluateEnergy(PgPolygon poly, PdVector vertPositions, boolean scaleInvariant) {
		// Adds one bending term per visited vertex and the length of every edge, then combines the
		// two sums according to scaleInvariant.
		double 		energy	= 0.0;
		int			nov		= poly.getNumVertices();
		int			d		= poly.getDimOfVertices();
		PdVector	e1		= new PdVector(d);
		PdVector	e2		= new PdVector(d);
		double		l1, l2, len = 0.0;
		
		// Prepare arrays for direct access.
		boolean bUseVertPosVector = vertPositions != null;
		PdVector[] vertices = null;
		// Without a position vector, the polygon's own vertex objects are read.
		if(!bUseVertPosVector) vertices = poly.getVertices();
		
		boolean bClosed	= poly.isClosed();
		// An open curve gets no bending term at its first and last vertex; for example, 5 open
		// vertices visit 1, 2 and 3, while a closed curve visits 0 to 4.
		int	start	= bClosed ?  0   : 1;
		int	end  = bClosed ? nov : nov-1;
		
		for (int i = start; i < end; i++)	{
			// The modulo wraps the neighbours on a closed curve, so nov = 5 and i = 0 give im = 4
			// and ip = 1. On an open curve, start and end keep the indices in range without
			// wrapping.
			int im = (i + nov - 1) % nov;	// predecessor
			int ip = (i + 1      ) % nov;	// successor
			if(bUseVertPosVector) {
				for(int j = 0; j < d; j++) {
					// Both edge vectors point towards vertex i, e1 from its predecessor and e2
					// from its successor, so on a straight stretch they point in opposite
					// directions.
					e1.m_data[j] = vertPositions.m_data[d * i + j] - vertPositions.m_data[d * im + j];
					e2.m_data[j] = vertPositions.m_data[d * i + j] - vertPositions.m_data[d * ip + j];
				}
			}
			else {
				e1.sub(vertices[i], vertices[im]);
				e2.sub(vertices[i], vertices[ip]);
			}
			// Consecutive vertices must not coincide, because a zero length makes the division
			// below yield a non-finite energy.
			l1 = e1.length();
			l2 = e2.length();
			// dot/(l1*l2) is the cosine between the two edges, so a straight stretch adds 0.
			// Example (0,0),(1,0),(1,1): e1 = (1,0), e2 = (0,-1), cosine 0, term 4/(1+1) * 1 = 2.
			// The term equals (l1+l2)/2 times the squared length of the mass-weighted curvature
			// vector at that vertex.
			energy += 4.0 / (l1+l2) * (1.0 + PdVector.dot(e1,e2)/(l1*l2));
			// For a closed curve this counts every edge once, as the incoming edge of its vertex.
			// For an open curve the outgoing edge of the last visited vertex is added as well.
			len += l1;
			// Example: an open curve with nov = 4 visits i = 1 and 2, adding edges 0-1 and 1-2 as
			// l1 and edge 2-3 as l2 at i = 2, so all 3 edges count once. With fewer than 3 open
			// vertices the loop does not run and both sums stay 0.
			if (!bClosed && i == end - 1) len += l2;
		}
		// Example: energy 2 and length 3 give 6 when scale invariant, and 2 + m_lengthFactor * 3
		// otherwise, which is 2 with the default factor 0.
		if (scaleInvariant) return energy * len;
		else	return  energy + m_lengthFactor * len;
	}
	
	/**
	 * Same energy, using the polygon's stored vertices.
	 */
	public static double evaluateEnergy(PgPolygon poly, boolean scaleInvariant) {
		return evaluateEnergy(poly, null, scaleInvariant);
	}

	/** The curvature vector is: kappa*n */
	public static PdVector getCurvatureVector(PgPolygon poly, PdVector curvatureVector) {
		// Uses the stored vertices and always applies the inverse-mass weight.
		return getCurvatureVector(poly, null, curvatureVector, true);
	}
	
	/** The curvature vector is: kappa*n, or with mass: 1/m_i * kappa*n */
	public static PdVector getCurvatureVector(PgPolygon poly, PdVector curvatureVector, boolean multWithInverseMass) {
		// Uses the stored vertices; the flag chooses between the weighted and the plain sum of
		// unit edge vectors.
		return getCurvatureVector(poly, null, curvatureVector, multWithInverseMass);
	}
	
	/**
	 * Writes, in the flat d*i + j layout, the sum of the two unit vectors that point from vertex
	 * i's neighbours to vertex i, optionally multiplied by 2/(l1+l2). It visits the same vertices
	 * as evaluateEnergy.
	 */
	public static PdVector getCurvatureVector(PgPolygon poly, PdVector vertexPositions, PdVector curvatureVector, boolean multWithInverseMass) {
		int			nov		= poly.getNumVertices();
		int			d		= poly.getDimOfVertices();
		
		// Initialize curvature vector.
		if(curvatureVector == null) {
			// A new vector of nov*d entries is made when none is given; a given vector is resized
			// only when its length is wrong.
			curvatureVector = new PdVector(nov * d);
		}
		else {
			if(curvatureVector.m_data.length != nov * d)
				curvatureVector.setSize(nov * d);
		}
		
		// Prepare edge vectors.
		PdVector	e1		= new PdVector(d);
		PdVector	e2		= new PdVector(d);
		double		l1, l2;
		
		// Prepare arrays for direct access.
		boolean bUseVertPosVector = vertexPositions != null;
		PdVector[] vertices = null;
		double[] x = null;
		if(!bUseVertPosVector) {
			vertices = poly.getVertices();
		}
		else {
			// Raw array of the flat position vector, read as x[d*i + j].
			x = vertexPositions.m_data;
		}
		
		// Start and end (open/closed treatment).
		boolean bClosed	= poly.isClosed();
		// On an open curve the entries of the first and last vertex are never written here, so
		// they keep whatever the vector already held.
		int	start			= bClosed ?  0   : 1;
		int	end				= bClosed ? nov : nov-1;
		for (int i = start; i < end; i++)	{
			int im = (i + nov - 1) % nov;	// predecessor
			int ip = (i + 1      ) % nov;	// successor
			if(bUseVertPosVector) {
				for(int j = 0; j < d; j++) {
					e1.m_data[j] = x[d * i + j] - x[d * im + j];
					e2.m_data[j] = x[d * i + j] - x[d * ip + j];
				}
			}
			else {
				e1.sub(vertices[i], vertices[im]);
				e2.sub(vertices[i], vertices[ip]);
			}
			l1 = e1.length();
			l2 = e2.length();
			// After normalizing, e1 and e2 are unit vectors; a zero-length edge divides by zero
			// and gives non-finite entries.
			e1.multScalar(1/l1);
			e2.multScalar(1/l2);
			int id = i * d;
			// 2/(l1+l2) is the inverse of a lumped vertex mass equal to half the two adjacent edge
			// lengths; for example, edges of length 1 and 3 give mass 2 and factor 0.5.
			double mInv = 2/(l1+l2);
			if(multWithInverseMass) {
				for(int j = 0; j < d; j++) {
					// Example (0,0),(1,0),(1,1): the unit vectors (1,0) and (0,-1) sum to (1,-1),
					// and the factor 2/(1+1) = 1 keeps it at (1,-1). Its squared length 2 times
					// mass 1 reproduces the energy term 2.
					curvatureVector.m_data[id + j] = mInv* (e1.m_data[j] + e2.m_data[j]);
				}
			}
			else {
				for(int j = 0; j < d; j++) {
					// Unweighted, e1 + e2 is the derivative of the two adjacent edge lengths with
					// respect to vertex i, which evaluateGradient uses as the gradient of the
					// total length.
					curvatureVector.m_data[id + j] = e1.m_data[j] + e2.m_data[j];
				}
			}	
		}
		return curvatureVector;
	}
	
	public static PdVector evaluateGradient(PgPolygon poly, PdVector curvatureVector, PdVector gradient, boolean scaleInvariant) {
		// Same gradient, using the polygon's stored vertices.
		return evaluateGradient(poly, null, curvatureVector, gradient, scaleInvariant);
	}
	
	/**
	 * Compute the gradient of the bending energy.
	 * <p>
	 * Discretized version:
	 * <p>
	 * <code>2/L { ( (kappa_0 - kappa_1)/||e_1|| - kappa_1^2/2 + E  )  h1 </code>
	 * <code>	 + ( (kappa_1 - kappa_0)/||e_1|| - kappa_1^2/2 + E  )  h2  } * \eta </code>
	 * <p> 
	 * where:
	 * <p>
	 * <code>h1 = -(kappa_0 - kappa_1)~e/||e|| + (kappa_0,kappa_-1)~e/||e||  </code>
	 * <p>
	 * <code>h2 = -(kappa_0 - kappa_1)~e/||e|| + (kappa_0,kappa_+1)~e/||e||  </code>
	 * 
	 * @param poly the polygon
	 * @param vertexPositions position vector
	 * @param curvatureVector the curvature vector, must be precomputed externally.
	 * @param gradient the gradient
	 * @param scaleInvariant if true, the variation of the curve length is taken into account
	 * @return the gradient
	 */
	public static PdVector evaluateGradient(	PgPolygon poly, PdVector vertexPositions, 
												PdVector curvatureVector, PdVector gradient, boolean scaleInvariant) {
		int			nov			= poly.getNumVertices();
		int			dim			= poly.getDimOfVertices();
		// A null position vector makes the loops below read the polygon's vertices instead.
		double[]	x			= vertexPositions != null ? vertexPositions.m_data : null;
		int			m			= nov*dim;
		// The gradient has nov*dim entries; a given vector of another size is resized. It is then
		// zeroed, because every term below is added with += or -=.
		if (gradient	== null)					gradient	= new PdVector(m);	else
			if 	(gradient.getSize() != m)	gradient.setSize(m);
		
		gradient.setConstant(0.0);
		// h, e1 and e2 alias the m_data arrays of hvec, edge1 and edge2, so the loops can index
		// that storage directly.
		PdVector hvec	= new PdVector(dim); double[] h 	= hvec.m_data;
		PdVector edge1= new PdVector(dim); double[] e1 	= edge1.m_data;
		PdVector edge2= new PdVector(dim); double[] e2 	= edge2.m_data;		

		double[] g  = gradient.m_data;
		// The curvature vector must already hold nov*dim entries; it is read for vertex i and,
		// wrapping modulo m, for both neighbours.
		double[] cv = curvatureVector.m_data;
		int		 id, j;
		boolean bUseVertPosVector = x != null;
		PdVector[] vert = null;
		if(!bUseVertPosVector) vert = poly.getVertices();
		boolean bClosed = poly.isClosed();
		
		// le1 and le2 hold the reciprocal lengths of the incoming and outgoing edge, or 0 where an
		// open curve has no such edge.
		double 	le1, le2;	// 1.0/||e||
		// Adds up each incoming edge length, so after the loop it is the total curve length: nov
		// edges when closed, nov-1 when open.
		double	lengthFactor = 0.0;
		double dot, kk;
		
		// Step through all vertices. 
		for (int i = 0; i < nov; i++) {
			// Pointer to current curvature vector  [kappa_x  kappa_y  kappa_z  kappa_x  kappa_y  kappa_z  ...].
			id = dim*i;

			// Prepare and normalize the edges adjacent to vertex i.
			if (i == 0) {
				// Vertex 0 of a closed curve takes the closing edge from the last vertex as its
				// incoming edge.
				if (bClosed) {
					if(bUseVertPosVector) {
						for(j = 0; j < dim; j++) {
							edge1.m_data[j] = x[j] - x[dim*(nov-1) + j];
						}
					}
					else {
						edge1.sub(vert[0], vert[nov-1]);
					}
				}
				else {
					// The first vertex of an open curve gets a zero incoming edge, so every later
					// term that uses it vanishes.
					edge1.setConstant(0.0);
				}
			} 
			else {
				// Here edge1 points from vertex i-1 to vertex i, and edge2 below points from
				// vertex i to i+1, both along the curve.
				if(bUseVertPosVector) {
					for(j = 0; j < dim; j++) {
						edge1.m_data[j] = x[dim*i + j] - x[dim*(i-1) + j];
					}
				}
				else edge1.sub(vert[i], vert[i-1]);
			}
			// The last vertex of a closed curve uses the same closing edge, v0 minus v(nov-1), as
			// its outgoing edge.
			if (i == nov-1)	{
				if (bClosed)	{
					if(bUseVertPosVector) {
						for(j = 0; j < dim; j++) {
							edge2.m_data[j] = x[j] - x[dim*(nov-1) + j];
						}
					}
					else {
						edge2.sub(vert[0], vert[nov-1]);
					}
				}
				else	{
					// The last vertex of an open curve gets a zero outgoing edge, for the same
					// reason as vertex 0.
					edge2.setConstant(0.0);
				}
			}
			else	{
				if(bUseVertPosVector) {
					for(j = 0; j < dim; j++) {
						edge2.m_data[j] = x[dim*(i+1) + j] - x[dim*i + j];
					}
				}
				else edge2.sub(vert[i+1], vert[i]);
			}
			// Missing edges stay unnormalized zero vectors with reciprocal 0, and only existing
			// incoming edges add to the length.
			if (i == 0 && !bClosed)	{
				le1 = 0.0;
			}
			else {
				le1 = edge1.length();
				lengthFactor += le1;
				le1 = 1.0/le1;
				edge1.multScalar(le1);
			}
			if (i == nov-1 && !bClosed)	{
				le2 = 0.0;
			}
			else	{
				// Example: an outgoing edge (0,2) gives le2 = 0.5 and unit edge2 = (0,1).
				le2 = 1.0/edge2.length();
				edge2.multScalar(le2);
			}

			// this is kappa_0^2 + kappa_-1^2
			kk = 0.0;
			for (j = 0; j < dim; j++) {
				// Sum of the squared curvature norms at vertex i and its predecessor. At i = 0 of
				// an open curve the wrap reads the last vertex, but e1 is zero there, so the next
				// product is 0.
				kk += cv[id + j]*cv[id + j] + cv[(id-dim +m)%m + j]*cv[(id-dim +m)%m + j];
			}

			// this is kappa^2/2 * e_0
			for (j = 0; j < dim; j++) g[id + j] -= (0.5*kk)*(e1[j]);

 			// this is kappa^2/2 * e_1
			kk = 0.0;
			for (j = 0; j < dim; j++) {
				// Same sum with the successor. At the last vertex of an open curve the wrap reads
				// vertex 0, which the zero e2 again cancels.
				kk += cv[id + j]*cv[id + j] + cv[(id + dim)%m + j]*cv[(id + dim)%m + j];
			}
			// With the previous step, this adds half the squared-curvature sum along the unit
			// outgoing edge and subtracts the other half-sum along the unit incoming edge.
			for (j = 0; j < dim; j++) g[id + j] +=  (0.5*kk)*(e2[j]);

			// (kappa_0-kappa_-1)/||e_0||
			if (i==0 && !bClosed)	;
			else {
				// this is kappa_0 - kappa_-1
				for (j = 0; j < dim; j++) h[j] = cv[id + j] - cv[(id - dim +m)%m + j];

				// Negative projection of h onto the unit edge; blendBase adds this multiple of
				// edge1 back onto h. Example: h = (3,4) on unit edge (1,0) gives dot = -3, and h
				// becomes (0,4).
				dot = -PdVector.dot(hvec, edge1);

				// Remove the component of h along the edge.
				hvec.blendBase(hvec, dot, edge1);

				// Adds twice the tangent-free curvature difference divided by the incoming edge
				// length; for example, h = (0,4) on an edge of length 2 adds (0,4).
				for (j = 0; j < dim; j++) if (!(i==0 && !bClosed)) g[id + j]	+= (2.0*le1)*h[j];
			}// not for boundary

			// (kappa_0-kappa_+1)/||e_1||
			if (i==nov-1 && !bClosed) ;
			else {
				// this is kappa_0 - kappa_+1
				for (j = 0; j < dim; j++) h[j] = cv[id + j] - cv[(id + dim)%m + j];
				
				// Same tangential removal for the difference to the successor, using the unit
				// outgoing edge.
				dot = -PdVector.dot(hvec, edge2);

				// Remove the component of h along the edge.
				hvec.blendBase(hvec, dot, edge2);

				// Adds 2 * le2 * h; at the last vertex of an open curve the check above skips this
				// block.
				for (j = 0; j < dim; j++) if (!(i==nov && !bClosed))	g[id + j]	+= (2.0*le2)*h[j];
			}// not for boundary
		}

		// Product rule for energy times length L: the gradient so far is scaled by L =
		// lengthFactor, and the energy times the unweighted curvature vector, which is the
		// gradient of L, is added. For example, L = 3 and energy 2 give 3 * g + 2 * dL.
		if(scaleInvariant) {
			// Variation of length.
			double en	= evaluateEnergy(poly, vertexPositions, false);
			gradient.blend(lengthFactor, gradient, en, 
								getCurvatureVector(poly, vertexPositions, null, false)); 				 
		} else {
			// Otherwise m_lengthFactor times the given curvature vector is subtracted; with the
			// default 0 the gradient stays unchanged.
			gradient.blendBase(gradient, -m_lengthFactor, curvatureVector);
		}
		return gradient;
	}															

	/**
	 * Assembles a 2*nov by 2*nov matrix from the x and y coordinates only, at indices 2*v and 2*v
	 * + 1 for vertex v. Every vertex, including both ends of an open polygon, is given wrap-around
	 * neighbours. Each vertex adds a symmetric 6 by 6 block over itself and its two neighbours
	 * through addEntry, and the blocks of neighbouring vertices meet in shared entries.
	 */
	public static PnSparseMatrix evalHessian(PgPolygon poly, PnSparseMatrix hessian) {
		int		nov = poly.getNumVertices();
		PdVector[] vertices = poly.getVertices();
		
		// Construct or resize hessian.
		int m = 2 * nov;
		if(hessian == null) {
			hessian = new PnSparseMatrix(m,m,10);
		}
		else {
			// A given matrix is resized when its row count differs, or when its column count
			// differs and is not -1; it is then cleared before any entries are added.
			if(hessian.getNumRows() != m || (hessian.getNumCols() != m && hessian.getNumCols() != -1))
				hessian.setSize(m, m, 10);
			hessian.clear();
		}
		
		double x1, y1, x2, y2, x3, y3, l1, l2, entry;
		
		for(int i = 0; i < nov; i++) {
			// The neighbours wrap for every i, so with nov = 4, i = 0 has predecessor 3.
			int im = (i + nov - 1) % nov;	// predecessor
			int ip = (i + 1      ) % nov;	// successor

			// Points are ordered by x1-y1-x2-y2.
			x1 = vertices[im].m_data[0];
			y1 = vertices[im].m_data[1];
			x2 = vertices[i].m_data[0];
			y2 = vertices[i].m_data[1];
			x3 = vertices[ip].m_data[0];
			y3 = vertices[ip].m_data[1];	
			// l1 and l2 are the lengths of the incoming and outgoing edge in the plane. The
			// helpers take them as given and divide by their powers, so neither may be zero.
			l1 = Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));
			l2 = Math.sqrt((x2-x3)*(x2-x3) + (y2-y3)*(y2-y3));
			// Example: nov = 4 and i = 0 give j = 0, jm = 6 and jp = 2.
			int j = 2 * i;				// Index of point x2-y2.
			int jm = 2 * im;			// Index of point x1-y1.
			int jp = 2 * ip;			// Index of point x3-y3.
			
			// dx1x1 dy1y1 dx1y1 dy1x1
			hessian.addEntry(jm, jm, dx1x1(x1,y1,x2,y2,x3,y3,l1,l2));
			entry = dx1y1(x1,y1,x2,y2,x3,y3,l1,l2);
			// Each mixed entry is written to both symmetric positions, so the block stays
			// symmetric.
			hessian.addEntry(jm+1, jm, entry);
			hessian.addEntry(jm, jm+1, entry);
			// The y-y entry reuses dx1x1 with every x and y argument swapped, which is the same
			// formula applied to the polygon reflected across the line y = x; the other two
			// diagonal blocks below get their y-y entries the same way.
			hessian.addEntry(jm+1, jm+1, dx1x1(y1,x1,y2,x2,y3,x3,l1,l2));
			
			// dx2x2 dy2y2 dx2y2 dy2x2
			hessian.addEntry(j, j, dx2x2(x1,y1,x2,y2,x3,y3,l1,l2));
			entry = dx2y2(x1,y1,x2,y2,x3,y3,l1,l2);
			hessian.addEntry(j+1, j, entry);
			hessian.addEntry(j, j+1, entry);
			hessian.addEntry(j+1, j+1, dx2x2(y1,x1,y2,x2,y3,x3,l1,l2));
			
			// dx3x3 dy3y3 dx3y3 dy3x3
			hessian.addEntry(jp, jp, dx3x3(x1,y1,x2,y2,x3,y3,l1,l2));
			entry = dx3y3(x1,y1,x2,y2,x3,y3,l1,l2);
			hessian.addEntry(jp + 1, jp, entry);
			hessian.addEntry(jp, jp + 1, entry);
			hessian.addEntry(jp + 1, jp + 1, dx3x3(y1,x1,y2,x2,y3,x3,l1,l2));
			
			// dx1x2 dx2x1 dy1x2 dx2y1 dx1y2 dy2x1 dy1y2 dy2y1
			entry = dx1x2(x1,y1,x2,y2,x3,y3,l1,l2);
			hessian.addEntry(jm, j, entry);
			hessian.addEntry(j, jm, entry);
			entry = dy1x2(x1,y1,x2,y2,x3,y3,l1,l2);
			hessian.addEntry(jm+1, j, entry);
			hessian.addEntry(j, jm+1, entry);
			entry = dx1y2(x1,y1,x2,y2,x3,y3,l1,l2);
			hessian.addEntry(jm, j+1, entry);
			hessian.addEntry(j+1, jm, entry);
			entry = dy1y2(x1,y1,x2,y2,x3,y3,l1,l2);
			hessian.addEntry(jm+1, j+1, entry);
			hessian.addEntry(j+1, jm+1, entry);
	
			// dx2x3 dx3x2 dy2x3 dx3y2 dx2y3 dy3x2 dy2y3 dy3y2
			entry = dx2x3(x1,y1,x2,y2,x3,y3,l1,l2);
			hessian.addEntry(jp, j, entry);
			hessian.addEntry(j, jp, entry);
			entry = dy2x3(x1,y1,x2,y2,x3,y3,l1,l2);
			hessian.addEntry(j+1, jp, entry);
			hessian.addEntry(jp, j+1, entry);
			entry = dx2y3(x1,y1,x2,y2,x3,y3,l1,l2);
			hessian.addEntry(j, jp+1, entry);
			hessian.addEntry(jp+1, j, entry);
			entry = dy2y3(x1,y1,x2,y2,x3,y3,l1,l2);
			hessian.addEntry(j+1, jp+1, entry);
			hessian.addEntry(jp+1, j+1, entry);
	
			// dx1x3 dx3x1 dy1x3 dx3y1 dx1y3 dy3x1 dy1y3 dy3y1
			entry = dx1x3(x1,y1,x2,y2,x3,y3,l1,l2);
			hessian.addEntry(jm, jp, entry);
			hessian.addEntry(jp, jm, entry);
			entry = dy1x3(x1,y1,x2,y2,x3,y3,l1,l2);
			hessian.addEntry(jm+1, jp, entry);
			hessian.addEntry(jp, jm+1, entry);
			entry = dx1y3(x1,y1,x2,y2,x3,y3,l1,l2);
			hessian.addEntry(jm, jp+1, entry);
			hessian.addEntry(jp+1, jm, entry);
			entry = dy1y3(x1,y1,x2,y2,x3,y3,l1,l2);
			hessian.addEntry(jm+1, jp+1, entry);
			hessian.addEntry(jp+1, jm+1, entry);
		}
		return hessian;
	}
	
	/**
	 * Pure function of the three vertex coordinates and the two edge lengths, with no state;
	 * evalHessian places it at the x of vertex i and the y of the successor, in both symmetric
	 * positions. The whole expression is divided by l1^4 * l2^6 * (l1+l2)^3. The recurring sum
	 * (l2(x1-x2) + l1(x3-x2))^2 + (l2(y1-y2) + l1(y3-y2))^2 equals, with true edge lengths,
	 * (l1*l2)^2 times the squared length of the sum of the unit vectors from vertex 2 to its
	 * neighbours.
	 */
	private static  double dx2y3(double x1, double y1, double x2, double y2, double x3, double y3, 
												double l1, double l2) {
		return 2*(-2*Math.pow(l1,2)*l2*(l1 + l2)*(l2*(-x1 + x2) + l1*(x2 - x3))*((l2*(-y1 + y2)
				+ l1*(y2 - y3))*(-Math.pow(l2,2) + Math.pow(y2 - y3,2))
				+ (l2*(-x1 + x2) + l1*(x2 - x3))*(x2 - x3)*(y2 - y3)) + 2*l1*Math.pow(l1 + l2,2)
				*(Math.pow(l1,2)*(x2 - x3)*(l2*(-y1 + y2) + l1*(y2 - y3))
				*(Math.pow(l2,2) - 3*Math.pow(y2 - y3,2)) + (Math.pow(l2,3)*(x1 - x2)*(y1 - y2)
				+ Math.pow(l1,3)*(x2 - x3)*(y2 - y3))*(Math.pow(l2,2) - Math.pow(y2 - y3,2))
				+ Math.pow(l1,2)*Math.pow(l2,2)*(l2*(-x1 + x2) + l1*(x2 - x3))*(y2 - y3)
				- (-(Math.pow(l1,2)*Math.pow(l2,3)) + Math.pow(l2,3)*Math.pow(x1 - x2,2)
				+ Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(x2 - x3,2)))*(x2 - x3)*(y2 - y3)
				+ 3*Math.pow(l1,2)*Math.pow(x2 - x3,2)*(l2*(x1 - x2) + l1*(-x2 + x3))*(y2 - y3))
				- 2*l2*(l1 + l2)*(-y2 + y3)*((-(Math.pow(l1,2)*Math.pow(l2,3))
				+ Math.pow(l2,3)*Math.pow(x1 - x2,2)
				+ Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(x2 - x3,2)))
				*(l2*(x1 - x2) + l1*(-x2 + x3)) + (Math.pow(l2,3)*(x1 - x2)*(y1 - y2)
				+ Math.pow(l1,3)*(x2 - x3)*(y2 - y3))*(l2*(y1 - y2) + l1*(-y2 + y3))) + 2*l1
				*Math.pow(l2,2)*(l2*(-x1 + x2) + l1*(x2 - x3))*(-y2 + y3)
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
				- Math.pow(l1,2)*l2*(l1 + l2)*(-x2 + x3)*(-y2 + y3)
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2)))
				/(Math.pow(l1,4)*Math.pow(l2,6)*Math.pow(l1 + l2,3));
	}
	
	/**
	 * Placed by evalHessian at the y of vertex i and the y of the successor, in both symmetric
	 * positions; it has the same denominator l1^4 * l2^6 * (l1+l2)^3 as dx2y3 and is built from
	 * the same recurring sums.
	 */
	private static  double dy2y3(double x1, double y1, double x2, double y2, double x3, double y3, 
			double l1, double l2) {
		return 2*(-2*Math.pow(l1,2)*l2*(l1 + l2)*(l2*(-y1 + y2) + l1*(y2 - y3))*((l2*(-y1 + y2)
				+ l1*(y2 - y3))*(-Math.pow(l2,2) + Math.pow(y2 - y3,2))
				+ (l2*(-x1 + x2) + l1*(x2 - x3))*(x2 - x3)*(y2 - y3)) - 2*l2*(l1 + l2)*(-y2 + y3)*((l2
				*(x1 - x2) + l1*(-x2 + x3))
				*(Math.pow(l2,3)*(x1 - x2)*(y1 - y2) + Math.pow(l1,3)*(x2 - x3)*(y2 - y3))
				+ (-(Math.pow(l1,2)*Math.pow(l2,3)) + Math.pow(l2,3)*Math.pow(y1 - y2,2)
				+ Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(y2 - y3,2)))
				*(l2*(y1 - y2) + l1*(-y2 + y3))) + 2*l1*Math.pow(l1 + l2,2)*(Math.pow(l1,2)
				*Math.pow(l2,2)*(l2*(-x1 + x2) + l1*(x2 - x3))*(x2 - x3) + (-(Math.pow(l1,2)
				*Math.pow(l2,3)) + Math.pow(l2,3)*Math.pow(y1 - y2,2)
				+ Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(y2 - y3,2)))
				*(Math.pow(l2,2) - Math.pow(y2 - y3,2)) - (x2 - x3)
				*(Math.pow(l2,3)*(x1 - x2)*(y1 - y2) + Math.pow(l1,3)*(x2 - x3)*(y2 - y3))*(y2 - y3)
				+ 3*Math.pow(l1,2)*(x2 - x3)*(l2*(x1 - x2) + l1*(-x2 + x3))*Math.pow(y2 - y3,2)
				+ 3*Math.pow(l1,2)*(-Math.pow(l2,2) + Math.pow(y2 - y3,2))*(y2 - y3)
				*(l2*(y1 - y2) + l1*(-y2 + y3))) + Math.pow(l1,2)*Math.pow(l2,3)*(l1 + l2)
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
				- Math.pow(l1,2)*l2*(l1 + l2)*Math.pow(y2 - y3,2)
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
				+ 2*l1*Math.pow(l2,2)*(l2*(-y1 + y2) + l1*(y2 - y3))*(-y2 + y3)
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2)))
				/(Math.pow(l1,4)*Math.pow(l2,6)*Math.pow(l1 + l2,3));
	}
		
	/**
	 * Couples the x of the predecessor with the x of the successor. Unlike the couplings that
	 * involve vertex i, its prefactor is 4 and its denominator l1^4 * l2^4 * (l1+l2)^3, the same
	 * power of each edge length.
	 */
	private static  double dx1x3(double x1, double y1, double x2, double y2, double x3, double y3, 
								double l1, double l2) {
		return 4*(-(Math.pow(l2,2)*(l1 + l2)*(-x2 + x3)*((Math.pow(l1,2) - Math.pow(x1 - x2,2))
				*(l2*(x1 - x2) + l1*(-x2 + x3)) + (x1 - x2)*(y1 - y2)*(l2*(-y1 + y2) + l1*(y2 - y3)))) + l1
				*l2*Math.pow(l1 + l2,2)*(-((Math.pow(l1,2) - Math.pow(x1 - x2,2))
				*(-Math.pow(l2,2) + Math.pow(x2 - x3,2))) + (x1 - x2)*(x2 - x3)*(y1 - y2)*(y2 - y3))
				+ Math.pow(l1,2)*(l1 + l2)*(-x1 + x2)*((l2*(-x1 + x2) + l1*(x2 - x3))
				*(-Math.pow(l2,2) + Math.pow(x2 - x3,2))
				+ (x2 - x3)*(l2*(-y1 + y2) + l1*(y2 - y3))*(y2 - y3)) - l1*l2*(-x1 + x2)*(-x2 + x3)
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2)))
				/(Math.pow(l1,4)*Math.pow(l2,4)*Math.pow(l1 + l2,3));
	}
	
	/**
	 * Entry for the predecessor's y against the successor's x, at (jm+1, jp) and its mirror; it
	 * shares the prefactor 4 and the denominator l1^4 * l2^4 * (l1+l2)^3 with the other
	 * neighbour-to-neighbour couplings.
	 */
	private static  double dy1x3(double x1, double y1, double x2, double y2, double x3, double y3, 
								double l1, double l2) {
		return 4*(l1*l2*Math.pow(l1 + l2,2)*((x1 - x2)*(-Math.pow(l2,2) + Math.pow(x2 - x3,2))
				*(y1 - y2) - (x2 - x3)*(Math.pow(l1,2) - Math.pow(y1 - y2,2))*(y2 - y3)) + Math.pow(l1,2)
				*(l1 + l2)*(-y1 + y2)*((l2*(-x1 + x2) + l1*(x2 - x3))
				*(-Math.pow(l2,2) + Math.pow(x2 - x3,2))
				+ (x2 - x3)*(l2*(-y1 + y2) + l1*(y2 - y3))*(y2 - y3)) - Math.pow(l2,2)*(l1 + l2)
				*(-x2 + x3)*((x1 - x2)*(l2*(-x1 + x2) + l1*(x2 - x3))*(y1 - y2)
				+ (Math.pow(l1,2) - Math.pow(y1 - y2,2))*(l2*(y1 - y2) + l1*(-y2 + y3))) - l1*l2
				*(-x2 + x3)*(-y1 + y2)
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2)))
				/(Math.pow(l1,4)*Math.pow(l2,4)*Math.pow(l1 + l2,3));
	}
  
  /**
   * Predecessor's x against the successor's y, at (jm, jp+1) and its mirror, with the same
   * prefactor and denominator as dx1x3.
   */
  private static  double dx1y3(double x1, double y1, double x2, double y2, double x3, double y3, 
								double l1, double l2) {
	  return 4*(l1*l2*Math.pow(l1 + l2,2)*((x1 - x2)*(y1 - y2)
			  *(-Math.pow(l2,2) + Math.pow(y2 - y3,2))
			  - (Math.pow(l1,2) - Math.pow(x1 - x2,2))*(x2 - x3)*(y2 - y3)) + Math.pow(l1,2)*(l1 + l2)
			  *(-x1 + x2)*((l2*(-y1 + y2) + l1*(y2 - y3))*(-Math.pow(l2,2) + Math.pow(y2 - y3,2))
			  + (l2*(-x1 + x2) + l1*(x2 - x3))*(x2 - x3)*(y2 - y3)) - Math.pow(l2,2)*(l1 + l2)
			  *((Math.pow(l1,2) - Math.pow(x1 - x2,2))*(l2*(x1 - x2) + l1*(-x2 + x3))
			  + (x1 - x2)*(y1 - y2)*(l2*(-y1 + y2) + l1*(y2 - y3)))*(-y2 + y3) - l1*l2*(-x1 + x2)
			  *(-y2 + y3)
			  *(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2)))
			  /(Math.pow(l1,4)*Math.pow(l2,4)*Math.pow(l1 + l2,3));
  }
  
  /**
   * Predecessor's y against the successor's y, at (jm+1, jp+1) and its mirror. For nov of at least
   * 5, each such entry of the final matrix comes only from the single vertex between the two.
   */
  private static  double dy1y3(double x1, double y1, double x2, double y2, double x3, double y3, 
								double l1, double l2) {
  	return 4*(Math.pow(l1,2)*(l1 + l2)*(-y1 + y2)*((l2*(-y1 + y2) + l1*(y2 - y3))
  			*(-Math.pow(l2,2) + Math.pow(y2 - y3,2))
  			+ (l2*(-x1 + x2) + l1*(x2 - x3))*(x2 - x3)*(y2 - y3)) + l1*l2*Math.pow(l1 + l2,2)
  			*(-((Math.pow(l1,2) - Math.pow(y1 - y2,2))*(-Math.pow(l2,2) + Math.pow(y2 - y3,2)))
  			+ (x1 - x2)*(x2 - x3)*(y1 - y2)*(y2 - y3)) - Math.pow(l2,2)*(l1 + l2)*(-y2 + y3)*((x1
  			- x2)*(l2*(-x1 + x2) + l1*(x2 - x3))*(y1 - y2)
  			+ (Math.pow(l1,2) - Math.pow(y1 - y2,2))*(l2*(y1 - y2) + l1*(-y2 + y3))) - l1*l2
  			*(-y1 + y2)*(-y2 + y3)
  			*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2)))
  			/(Math.pow(l1,4)*Math.pow(l2,4)*Math.pow(l1 + l2,3));
  }
    
  /**
   * x of vertex i against the x of the successor, written at (jp, j) and (j, jp). The denominator
   * l1^4 * l2^6 * (l1+l2)^3 gives the coupling across the outgoing edge the higher power of that
   * edge's length l2.
   */
  private static  double dx2x3(double x1, double y1, double x2, double y2, double x3, double y3, 
								double l1, double l2) {
     return 2*(-2*Math.pow(l1,2)*l2*(l1 + l2)*(l2*(-x1 + x2) + l1*(x2 - x3))*((l2*(-x1 + x2)
    		 + l1*(x2 - x3))*(-Math.pow(l2,2) + Math.pow(x2 - x3,2))
    		 + (x2 - x3)*(l2*(-y1 + y2) + l1*(y2 - y3))*(y2 - y3)) - 2*l2*(l1 + l2)*(-x2 + x3)
    		 *((-(Math.pow(l1,2)*Math.pow(l2,3)) + Math.pow(l2,3)*Math.pow(x1 - x2,2)
    		 + Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(x2 - x3,2)))
    		 *(l2*(x1 - x2) + l1*(-x2 + x3)) + (Math.pow(l2,3)*(x1 - x2)*(y1 - y2)
    		 + Math.pow(l1,3)*(x2 - x3)*(y2 - y3))*(l2*(y1 - y2) + l1*(-y2 + y3))) + 2*l1
    		 *Math.pow(l1 + l2,2)*((-(Math.pow(l1,2)*Math.pow(l2,3))
    		 + Math.pow(l2,3)*Math.pow(x1 - x2,2)
    		 + Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(x2 - x3,2)))
    		 *(Math.pow(l2,2) - Math.pow(x2 - x3,2)) + 3*Math.pow(l1,2)
    		 *(-Math.pow(l2,2) + Math.pow(x2 - x3,2))*(x2 - x3)*(l2*(x1 - x2) + l1*(-x2 + x3))
    		 + Math.pow(l1,2)*Math.pow(l2,2)*(l2*(-y1 + y2) + l1*(y2 - y3))*(y2 - y3) - (x2 - x3)
    		 *(Math.pow(l2,3)*(x1 - x2)*(y1 - y2) + Math.pow(l1,3)*(x2 - x3)*(y2 - y3))*(y2 - y3)
    		 + 3*Math.pow(l1,2)*Math.pow(x2 - x3,2)*(y2 - y3)*(l2*(y1 - y2) + l1*(-y2 + y3)))
    		 + Math.pow(l1,2)*Math.pow(l2,3)*(l1 + l2)
    		 *(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
    		 - Math.pow(l1,2)*l2*(l1 + l2)*Math.pow(x2 - x3,2)
    		 *(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
    		 + 2*l1*Math.pow(l2,2)*(l2*(-x1 + x2) + l1*(x2 - x3))*(-x2 + x3)
    		 *(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2)))
    		 /(Math.pow(l1,4)*Math.pow(l2,6)*Math.pow(l1 + l2,3));
  }
  
  /**
   * y of vertex i against the x of the successor, at (j+1, jp) and its mirror, with the same
   * denominator as dx2x3.
   */
  private static  double dy2x3(double x1, double y1, double x2, double y2, double x3, double y3, 
								double l1, double l2) {
	  return 2*(-2*Math.pow(l1,2)*l2*(l1 + l2)*(l2*(-y1 + y2) + l1*(y2 - y3))*((l2*(-x1 + x2)
			  + l1*(x2 - x3))*(-Math.pow(l2,2) + Math.pow(x2 - x3,2))
			  + (x2 - x3)*(l2*(-y1 + y2) + l1*(y2 - y3))*(y2 - y3)) - 2*l2*(l1 + l2)*(-x2 + x3)*((l2
			  *(x1 - x2) + l1*(-x2 + x3))
			  *(Math.pow(l2,3)*(x1 - x2)*(y1 - y2) + Math.pow(l1,3)*(x2 - x3)*(y2 - y3))
			  + (-(Math.pow(l1,2)*Math.pow(l2,3)) + Math.pow(l2,3)*Math.pow(y1 - y2,2)
			  + Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(y2 - y3,2)))
			  *(l2*(y1 - y2) + l1*(-y2 + y3))) + 2*l1*Math.pow(l1 + l2,2)*(Math.pow(l1,2)
			  *Math.pow(l2,2)*(x2 - x3)*(l2*(-y1 + y2) + l1*(y2 - y3)) + (Math.pow(l2,2)
			  - Math.pow(x2 - x3,2))
			  *(Math.pow(l2,3)*(x1 - x2)*(y1 - y2) + Math.pow(l1,3)*(x2 - x3)*(y2 - y3)) + Math.pow(l1,2)
			  *(l2*(-x1 + x2) + l1*(x2 - x3))*(Math.pow(l2,2) - 3*Math.pow(x2 - x3,2))
			  *(y2 - y3) - (x2 - x3)*(-(Math.pow(l1,2)*Math.pow(l2,3))
			  + Math.pow(l2,3)*Math.pow(y1 - y2,2)
			  + Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(y2 - y3,2)))*(y2 - y3)
			  + 3*Math.pow(l1,2)*(x2 - x3)*Math.pow(y2 - y3,2)*(l2*(y1 - y2) + l1*(-y2 + y3)))
			  + 2*l1*Math.pow(l2,2)*(-x2 + x3)*(l2*(-y1 + y2) + l1*(y2 - y3))
			  *(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
			  - Math.pow(l1,2)*l2*(l1 + l2)*(-x2 + x3)*(-y2 + y3)
			  *(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2)))
			  /(Math.pow(l1,4)*Math.pow(l2,6)*Math.pow(l1 + l2,3));
  }
  
	/**
	 * y of the predecessor against the x of vertex i. Couplings across the incoming edge use the
	 * denominator l1^6 * l2^4 * (l1+l2)^3, which puts the higher power on l1, the reverse of the
	 * outgoing-edge couplings.
	 */
	private static  double dy1x2(double x1, double y1, double x2, double y2, double x3, double y3, 
								double l1, double l2) {
	  return 2*(2*l2*Math.pow(l1 + l2,2)*(-((x1 - x2)*(-(Math.pow(l1,2)*Math.pow(l2,3))
			  + Math.pow(l2,3)*Math.pow(x1 - x2,2)
			  + Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(x2 - x3,2)))*(y1 - y2)) + Math.pow(l2,2)
			  *(Math.pow(l1,2) - 3*Math.pow(x1 - x2,2))*(l2*(x1 - x2) + l1*(-x2 + x3))*(y1 - y2)
			  + (Math.pow(l1,2) - Math.pow(y1 - y2,2))
			  *(Math.pow(l2,3)*(x1 - x2)*(y1 - y2) + Math.pow(l1,3)*(x2 - x3)*(y2 - y3)) + Math.pow(l2,2)
			  *(x1 - x2)*(Math.pow(l1,2) - 3*Math.pow(y1 - y2,2))
			  *(l2*(y1 - y2) + l1*(-y2 + y3))) - 2*l1*Math.pow(l2,2)*(l1 + l2)
			  *(l2*(-x1 + x2) + l1*(x2 - x3))*((x1 - x2)*(l2*(-x1 + x2) + l1*(x2 - x3))*(y1 - y2)
			  + (Math.pow(l1,2) - Math.pow(y1 - y2,2))*(l2*(y1 - y2) + l1*(-y2 + y3))) + 2*l1
			  *(l1 + l2)*(-y1 + y2)*((-(Math.pow(l1,2)*Math.pow(l2,3))
			  + Math.pow(l2,3)*Math.pow(x1 - x2,2)
			  + Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(x2 - x3,2)))
			  *(l2*(x1 - x2) + l1*(-x2 + x3)) + (Math.pow(l2,3)*(x1 - x2)*(y1 - y2)
			  + Math.pow(l1,3)*(x2 - x3)*(y2 - y3))*(l2*(y1 - y2) + l1*(-y2 + y3))) - l1
			  *Math.pow(l2,2)*(l1 + l2)*(-x1 + x2)*(-y1 + y2)
			  *(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
			  - 2*Math.pow(l1,2)*l2*(l2*(-x1 + x2) + l1*(x2 - x3))*(-y1 + y2)
			  *(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2)))
			  /(Math.pow(l1,6)*Math.pow(l2,4)*Math.pow(l1 + l2,3));
	}
		
	/**
	 * y of the predecessor against the y of vertex i, at (jm+1, j+1) and its mirror, with the same
	 * denominator as dy1x2. For nov of at least 4, an entry between adjacent vertices a and a+1
	 * receives this incoming-edge term from vertex a+1 and an outgoing-edge term from vertex a.
	 */
	private static  double dy1y2(double x1, double y1, double x2, double y2, double x3, double y3, 
								double l1, double l2) {
		return 2*(-2*l1*Math.pow(l2,2)*(l1 + l2)*(l2*(-y1 + y2) + l1*(y2 - y3))*((x1 - x2)
				*(l2*(-x1 + x2) + l1*(x2 - x3))*(y1 - y2)
				+ (Math.pow(l1,2) - Math.pow(y1 - y2,2))*(l2*(y1 - y2) + l1*(-y2 + y3))) + 2*l2
				*Math.pow(l1 + l2,2)*(Math.pow(l2,2)*(x1 - x2)*(l2*(x1 - x2) + l1*(-x2 + x3))
				*(Math.pow(l1,2) - 3*Math.pow(y1 - y2,2)) + (Math.pow(l1,2) - Math.pow(y1 - y2,2))
				*(-(Math.pow(l1,2)*Math.pow(l2,3)) + Math.pow(l2,3)*Math.pow(y1 - y2,2)
				+ Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(y2 - y3,2))) - (x1 - x2)*(y1 - y2)
				*(Math.pow(l2,3)*(x1 - x2)*(y1 - y2) + Math.pow(l1,3)*(x2 - x3)*(y2 - y3)) - 3
				*Math.pow(l2,2)*(-Math.pow(l1,2) + Math.pow(y1 - y2,2))*(y1 - y2)
				*(l2*(y1 - y2) + l1*(-y2 + y3))) + 2*l1*(l1 + l2)*(-y1 + y2)*((l2*(x1 - x2)
				+ l1*(-x2 + x3))
				*(Math.pow(l2,3)*(x1 - x2)*(y1 - y2) + Math.pow(l1,3)*(x2 - x3)*(y2 - y3))
				+ (-(Math.pow(l1,2)*Math.pow(l2,3)) + Math.pow(l2,3)*Math.pow(y1 - y2,2)
				+ Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(y2 - y3,2)))
				*(l2*(y1 - y2) + l1*(-y2 + y3))) - l1*Math.pow(l2,2)*(l1 + l2)
				*(-Math.pow(l1,2) + Math.pow(y1 - y2,2))
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
				- 2*Math.pow(l1,2)*l2*(-y1 + y2)*(l2*(-y1 + y2) + l1*(y2 - y3))
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2)))
				/(Math.pow(l1,6)*Math.pow(l2,4)*Math.pow(l1 + l2,3));
	}
	
	/**
	 * x-x entry of the predecessor's own block; evalHessian also calls it with x and y swapped for
	 * the predecessor's y-y entry. The overall denominator is l1^6 * (l1+l2)^3, with further
	 * divisions by l2 and l2^2 inside.
	 */
	private static  double dx1x1(double x1, double y1, double x2, double y2, double x3, double y3, 
								double l1, double l2) {
		return 2*(4*l1*(l1 + l2)*(-x1 + x2)*((Math.pow(l1,2) - Math.pow(x1 - x2,2))
				*(l2*(x1 - x2) + l1*(-x2 + x3)) + (x1 - x2)*(y1 - y2)*(l2*(-y1 + y2) + l1*(y2 - y3)))/l2
				+ 2*Math.pow(l1 + l2,2)*(Math.pow(Math.pow(l1,2) - Math.pow(x1 - x2,2),2) + 3
				*(-Math.pow(l1,2) + Math.pow(x1 - x2,2))*(x1 - x2)*(l2*(x1 - x2) + l1*(-x2 + x3))/l2
				+ Math.pow(x1 - x2,2)*Math.pow(y1 - y2,2)
				+ Math.pow(l1,2)*(y1 - y2)*(l2*(-y1 + y2) + l1*(y2 - y3))/l2
				+ 3*Math.pow(x1 - x2,2)*(y1 - y2)*(l2*(y1 - y2) + l1*(-y2 + y3))/l2) - Math.pow(l1,3)
				*(l1 + l2)
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
				/Math.pow(l2,2) + 2*Math.pow(l1,2)*Math.pow(x1 - x2,2)
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
				/Math.pow(l2,2) + l1*(l1 + l2)*Math.pow(x1 - x2,2)
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
				/Math.pow(l2,2))/(Math.pow(l1,6)*Math.pow(l1 + l2,3));
	}
	
	/**
	 * Mixed x-y entry inside the predecessor's diagonal block, written at both (jm+1, jm) and (jm,
	 * jm+1); denominator l1^6 * (l1+l2)^3, with inner divisions by l2 and l2^2.
	 */
	private static  double dx1y1(double x1, double y1, double x2, double y2, double x3, double y3, 
								double l1, double l2) {
		return 2*(2*Math.pow(l1 + l2,2)*((-Math.pow(l1,2) + Math.pow(x1 - x2,2))*(x1 - x2)
				*(y1 - y2) + Math.pow(l1,2)*(l2*(-x1 + x2) + l1*(x2 - x3))*(y1 - y2)/l2
				+ 3*Math.pow(x1 - x2,2)*(l2*(x1 - x2) + l1*(-x2 + x3))*(y1 - y2)/l2
				+ (x1 - x2)*(-Math.pow(l1,2) + Math.pow(y1 - y2,2))*(y1 - y2) + (x1 - x2)
				*(Math.pow(l1,2) - 3*Math.pow(y1 - y2,2))*(l2*(-y1 + y2) + l1*(y2 - y3))/l2) + 2
				*l1*(l1 + l2)*(-y1 + y2)*((Math.pow(l1,2) - Math.pow(x1 - x2,2))
				*(l2*(x1 - x2) + l1*(-x2 + x3)) + (x1 - x2)*(y1 - y2)*(l2*(-y1 + y2) + l1*(y2 - y3)))/l2
				+ 2*l1*(l1 + l2)*(-x1 + x2)*((x1 - x2)*(l2*(-x1 + x2) + l1*(x2 - x3))*(y1 - y2)
				+ (Math.pow(l1,2) - Math.pow(y1 - y2,2))*(l2*(y1 - y2) + l1*(-y2 + y3)))/l2 + 2
				*Math.pow(l1,2)*(-x1 + x2)*(-y1 + y2)
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
				/Math.pow(l2,2) + l1*(l1 + l2)*(-x1 + x2)*(-y1 + y2)
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
				/Math.pow(l2,2))/(Math.pow(l1,6)*Math.pow(l1 + l2,3));
	}
	
	/**
	 * x-x entry of vertex i's own block, reused with swapped axes for its y-y entry. Unlike the
	 * other helpers, the common factor is only 1/(l1+l2)^3, and each inner term carries its own
	 * powers of l1 and l2, up to the sixth.
	 */
	private static double dx2x2(double x1, double y1, double x2, double y2, double x3, double y3,
			double l1, double l2) {
		return 2*(2*Math.pow(l1 + l2,2)*(Math.pow(Math.pow(l1,2)*Math.pow(l2,3)
				- Math.pow(l2,3)*Math.pow(x1 - x2,2)
				+ Math.pow(l1,3)*(Math.pow(l2,2) - Math.pow(x2 - x3,2)),2)
				/(Math.pow(l1,6)*Math.pow(l2,6)) + 3*(Math.pow(l2,5)*Math.pow(x1 - x2,3)
				+ Math.pow(l1,2)*Math.pow(l2,5)*(-x1 + x2)
				- Math.pow(l1,5)*(-Math.pow(l2,2) + Math.pow(x2 - x3,2))*(x2 - x3))
				*(l2*(x1 - x2) + l1*(-x2 + x3))/(Math.pow(l1,6)*Math.pow(l2,6))
				+ Math.pow((x1 - x2)*(y1 - y2)/Math.pow(l1,3) + (x2 - x3)*(y2 - y3)/Math.pow(l2,3),2)
				- (Math.pow(l1,2)*Math.pow(l2,5)*(y1 - y2)
				- 3*Math.pow(l2,5)*Math.pow(x1 - x2,2)*(y1 - y2)
				- Math.pow(l1,5)*(Math.pow(l2,2) - 3*Math.pow(x2 - x3,2))*(y2 - y3))
				*(l2*(y1 - y2) + l1*(-y2 + y3))/(Math.pow(l1,6)*Math.pow(l2,6))) - 4*(l1 + l2)
				*(l2*(-x1 + x2) + l1*(x2 - x3))*((-(Math.pow(l1,2)*Math.pow(l2,3))
				+ Math.pow(l2,3)*Math.pow(x1 - x2,2)
				+ Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(x2 - x3,2)))
				*(l2*(x1 - x2) + l1*(-x2 + x3)) + (Math.pow(l2,3)*(x1 - x2)*(y1 - y2)
				+ Math.pow(l1,3)*(x2 - x3)*(y2 - y3))*(l2*(y1 - y2) + l1*(-y2 + y3)))
				/(Math.pow(l1,5)*Math.pow(l2,5)) - (l1 + l2)*(1.0/l1 + 1.0/l2
				- Math.pow(x1 - x2,2)/Math.pow(l1,3) - Math.pow(x2 - x3,2)/Math.pow(l2,3))
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
				/(Math.pow(l1,2)*Math.pow(l2,2)) + 2*Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2)
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
				/(Math.pow(l1,4)*Math.pow(l2,4)))/Math.pow(l1 + l2,3);
	}
	
	/**
	 * Mixed x-y entry of vertex i's own block, written at (j+1, j) and (j, j+1), with denominator
	 * l1^6 * l2^6 * (l1+l2)^3.
	 */
	private static double dx2y2(double x1, double y1, double x2, double y2, double x3, double y3,
			double l1, double l2) {
		return 2*(2*Math.pow(l1 + l2,2)*((l2*(x1 - x2) + l1*(-x2 + x3))*(3*Math.pow(l2,5)
				*Math.pow(x1 - x2,2)*(y1 - y2) + Math.pow(l1,2)*Math.pow(l2,5)*(-y1 + y2)
				+ Math.pow(l1,5)*(Math.pow(l2,2) - 3*Math.pow(x2 - x3,2))*(y2 - y3)) - (Math.pow(l1,2)
				*Math.pow(l2,3) - Math.pow(l2,3)*Math.pow(x1 - x2,2)
				+ Math.pow(l1,3)*(Math.pow(l2,2) - Math.pow(x2 - x3,2)))
				*(Math.pow(l2,3)*(x1 - x2)*(y1 - y2) + Math.pow(l1,3)*(x2 - x3)*(y2 - y3))
				+ (-(Math.pow(l1,2)*Math.pow(l2,3)) + Math.pow(l2,3)*Math.pow(y1 - y2,2)
				+ Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(y2 - y3,2)))
				*(Math.pow(l2,3)*(x1 - x2)*(y1 - y2) + Math.pow(l1,3)*(x2 - x3)*(y2 - y3))
				+ (Math.pow(l1,2)*Math.pow(l2,5)*(-x1 + x2)
				+ 3*Math.pow(l2,5)*(x1 - x2)*Math.pow(y1 - y2,2)
				+ Math.pow(l1,5)*(x2 - x3)*(Math.pow(l2,2) - 3*Math.pow(y2 - y3,2)))
				*(l2*(y1 - y2) + l1*(-y2 + y3))) - 2*l1*l2*(l1 + l2)*(l2*(-x1 + x2) + l1*(x2 - x3))
				*((l2*(x1 - x2) + l1*(-x2 + x3))
				*(Math.pow(l2,3)*(x1 - x2)*(y1 - y2) + Math.pow(l1,3)*(x2 - x3)*(y2 - y3))
				+ (-(Math.pow(l1,2)*Math.pow(l2,3)) + Math.pow(l2,3)*Math.pow(y1 - y2,2)
				+ Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(y2 - y3,2)))
				*(l2*(y1 - y2) + l1*(-y2 + y3))) - 2*l1*l2*(l1 + l2)*(l2*(-y1 + y2) + l1*(y2 - y3))
				*((-(Math.pow(l1,2)*Math.pow(l2,3)) + Math.pow(l2,3)*Math.pow(x1 - x2,2)
				+ Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(x2 - x3,2)))
				*(l2*(x1 - x2) + l1*(-x2 + x3)) + (Math.pow(l2,3)*(x1 - x2)*(y1 - y2)
				+ Math.pow(l1,3)*(x2 - x3)*(y2 - y3))*(l2*(y1 - y2) + l1*(-y2 + y3))) + 2
				*Math.pow(l1,2)*Math.pow(l2,2)*(l2*(-x1 + x2) + l1*(x2 - x3))
				*(l2*(-y1 + y2) + l1*(y2 - y3))
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
				- Math.pow(l1,4)*Math.pow(l2,4)*(l1 + l2)
				*(-((x1 - x2)*(y1 - y2)/Math.pow(l1,3)) - (x2 - x3)*(y2 - y3)/Math.pow(l2,3))
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2)))
				/(Math.pow(l1,6)*Math.pow(l2,6)*Math.pow(l1 + l2,3));
	}
	
	/**
	 * x-x entry of the successor's block, reused with swapped axes for its y-y entry. Its
	 * denominator pattern, l2^6 * (l1+l2)^3 with inner divisions by l1 and l1^2, is dx1x1's with
	 * l1 and l2 exchanged.
	 */
	private static double dx3x3(double x1, double y1, double x2, double y2, double x3, double y3,
			double l1, double l2) {
	return 2*(-4*l2*(l1 + l2)*(-x2 + x3)*((l2*(-x1 + x2) + l1*(x2 - x3))
			*(-Math.pow(l2,2) + Math.pow(x2 - x3,2))
			+ (x2 - x3)*(l2*(-y1 + y2) + l1*(y2 - y3))*(y2 - y3))/l1 + 2*Math.pow(l1 + l2,2)
			*(Math.pow(Math.pow(l2,2) - Math.pow(x2 - x3,2),2) + 3*(l2*(-x1 + x2) + l1*(x2 - x3))
			*(-Math.pow(l2,2) + Math.pow(x2 - x3,2))*(x2 - x3)/l1
			+ 3*Math.pow(x2 - x3,2)*(l2*(-y1 + y2) + l1*(y2 - y3))*(y2 - y3)/l1
			+ Math.pow(x2 - x3,2)*Math.pow(y2 - y3,2)
			+ Math.pow(l2,2)*(y2 - y3)*(l2*(y1 - y2) + l1*(-y2 + y3))/l1) - Math.pow(l2,3)
			*(l1 + l2)
			*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
			/Math.pow(l1,2) + 2*Math.pow(l2,2)*Math.pow(x2 - x3,2)
			*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
			/Math.pow(l1,2) + l2*(l1 + l2)*Math.pow(x2 - x3,2)
			*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
			/Math.pow(l1,2))/(Math.pow(l2,6)*Math.pow(l1 + l2,3));
	}
	
	/**
	 * Mixed x-y entry of the successor's block, at (jp+1, jp) and (jp, jp+1); denominator l2^6 *
	 * (l1+l2)^3 with inner divisions by l1 and l1^2, as in dx3x3.
	 */
	private static double dx3y3(double x1, double y1, double x2, double y2, double x3, double y3,
			double l1, double l2) {
	return 2*(-2*l2*(l1 + l2)*(-x2 + x3)*((l2*(-y1 + y2) + l1*(y2 - y3))
			*(-Math.pow(l2,2) + Math.pow(y2 - y3,2))
			+ (l2*(-x1 + x2) + l1*(x2 - x3))*(x2 - x3)*(y2 - y3))/l1 - 2*l2*(l1 + l2)*((l2
			*(-x1 + x2) + l1*(x2 - x3))*(-Math.pow(l2,2) + Math.pow(x2 - x3,2))
			+ (x2 - x3)*(l2*(-y1 + y2) + l1*(y2 - y3))*(y2 - y3))*(-y2 + y3)/l1 + 2
			*Math.pow(l1 + l2,2)*((-Math.pow(l2,2) + Math.pow(x2 - x3,2))*(x2 - x3)*(y2 - y3)
			+ 3*(l2*(-x1 + x2) + l1*(x2 - x3))*Math.pow(x2 - x3,2)*(y2 - y3)/l1
			+ Math.pow(l2,2)*(l2*(x1 - x2) + l1*(-x2 + x3))*(y2 - y3)/l1
			+ (x2 - x3)*(-Math.pow(l2,2) + Math.pow(y2 - y3,2))*(y2 - y3) + (x2 - x3)
			*(Math.pow(l2,2) - 3*Math.pow(y2 - y3,2))*(l2*(y1 - y2) + l1*(-y2 + y3))/l1) + 2
			*Math.pow(l2,2)*(-x2 + x3)*(-y2 + y3)
			*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
			/Math.pow(l1,2) + l2*(l1 + l2)*(-x2 + x3)*(-y2 + y3)
			*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
			/Math.pow(l1,2))/(Math.pow(l2,6)*Math.pow(l1 + l2,3));
	}
	
	/**
	 * x of the predecessor against the x of vertex i, at (jm, j) and (j, jm), with the
	 * incoming-edge denominator l1^6 * l2^4 * (l1+l2)^3.
	 */
	private static double dx1x2(double x1, double y1, double x2, double y2, double x3, double y3,
			double l1, double l2) {
		return 2*(-2*l1*Math.pow(l2,2)*(l1 + l2)*(l2*(-x1 + x2) + l1*(x2 - x3))*((Math.pow(l1,2)
				- Math.pow(x1 - x2,2))*(l2*(x1 - x2) + l1*(-x2 + x3))
				+ (x1 - x2)*(y1 - y2)*(l2*(-y1 + y2) + l1*(y2 - y3))) + 2*l2*Math.pow(l1 + l2,2)
				*((Math.pow(l1,2) - Math.pow(x1 - x2,2))*(-(Math.pow(l1,2)*Math.pow(l2,3))
				+ Math.pow(l2,3)*Math.pow(x1 - x2,2)
				+ Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(x2 - x3,2))) - 3*Math.pow(l2,2)
				*(-Math.pow(l1,2) + Math.pow(x1 - x2,2))*(x1 - x2)*(l2*(x1 - x2) + l1*(-x2 + x3)) - (x1
				- x2)*(y1 - y2)
				*(Math.pow(l2,3)*(x1 - x2)*(y1 - y2) + Math.pow(l1,3)*(x2 - x3)*(y2 - y3)) + Math.pow(l2,2)
				*(Math.pow(l1,2) - 3*Math.pow(x1 - x2,2))*(y1 - y2)
				*(l2*(y1 - y2) + l1*(-y2 + y3))) + 2*l1*(l1 + l2)*(-x1 + x2)*((-(Math.pow(l1,2)
				*Math.pow(l2,3)) + Math.pow(l2,3)*Math.pow(x1 - x2,2)
				+ Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(x2 - x3,2)))
				*(l2*(x1 - x2) + l1*(-x2 + x3)) + (Math.pow(l2,3)*(x1 - x2)*(y1 - y2)
				+ Math.pow(l1,3)*(x2 - x3)*(y2 - y3))*(l2*(y1 - y2) + l1*(-y2 + y3))) - l1
				*Math.pow(l2,2)*(l1 + l2)*(-Math.pow(l1,2) + Math.pow(x1 - x2,2))
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
				- 2*Math.pow(l1,2)*l2*(-x1 + x2)*(l2*(-x1 + x2) + l1*(x2 - x3))
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2)))
				/(Math.pow(l1,6)*Math.pow(l2,4)*Math.pow(l1 + l2,3));
	}
	
	/**
	 * x of the predecessor against the y of vertex i, at (jm, j+1) and (j+1, jm). It has the same
	 * incoming-edge denominator as dx1x2 and completes the four couplings across that edge.
	 */
	private static double dx1y2(double x1, double y1, double x2, double y2, double x3, double y3,
			double l1, double l2) {
		return 2*(-2*l1*Math.pow(l2,2)*(l1 + l2)*((Math.pow(l1,2) - Math.pow(x1 - x2,2))
				*(l2*(x1 - x2) + l1*(-x2 + x3)) + (x1 - x2)*(y1 - y2)*(l2*(-y1 + y2) + l1*(y2 - y3)))
				*(l2*(-y1 + y2) + l1*(y2 - y3)) + 2*l2*Math.pow(l1 + l2,2)*(Math.pow(l2,2)
				*(Math.pow(l1,2) - 3*Math.pow(x1 - x2,2))*(l2*(x1 - x2) + l1*(-x2 + x3))*(y1 - y2)
				- (x1 - x2)*(y1 - y2)*(-(Math.pow(l1,2)*Math.pow(l2,3))
				+ Math.pow(l2,3)*Math.pow(y1 - y2,2)
				+ Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(y2 - y3,2))) + (Math.pow(l1,2)
				- Math.pow(x1 - x2,2))
				*(Math.pow(l2,3)*(x1 - x2)*(y1 - y2) + Math.pow(l1,3)*(x2 - x3)*(y2 - y3)) + Math.pow(l2,2)
				*(x1 - x2)*(Math.pow(l1,2) - 3*Math.pow(y1 - y2,2))
				*(l2*(y1 - y2) + l1*(-y2 + y3))) + 2*l1*(l1 + l2)*(-x1 + x2)*((l2*(x1 - x2)
				+ l1*(-x2 + x3))
				*(Math.pow(l2,3)*(x1 - x2)*(y1 - y2) + Math.pow(l1,3)*(x2 - x3)*(y2 - y3))
				+ (-(Math.pow(l1,2)*Math.pow(l2,3)) + Math.pow(l2,3)*Math.pow(y1 - y2,2)
				+ Math.pow(l1,3)*(-Math.pow(l2,2) + Math.pow(y2 - y3,2)))
				*(l2*(y1 - y2) + l1*(-y2 + y3))) - l1*Math.pow(l2,2)*(l1 + l2)*(-x1 + x2)*(-y1 + y2)
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2))
				- 2*Math.pow(l1,2)*l2*(-x1 + x2)*(l2*(-y1 + y2) + l1*(y2 - y3))
				*(Math.pow(l2*(x1 - x2) + l1*(-x2 + x3),2) + Math.pow(l2*(y1 - y2) + l1*(-y2 + y3),2)))
				/(Math.pow(l1,6)*Math.pow(l2,4)*Math.pow(l1 + l2,3));
	}
}
