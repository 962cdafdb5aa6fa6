package jvx.numeric;

import jv.geom.PgBndConstraint;
import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * PnEnergy is a superclass for all fairing functions.
 * These functions define discrete characterisitc of subsurfaces
 * and are usually used in shape optimization. 
 * 
 * It supports boundary conditions, i.e.
 * boundary constraints are taken into account.
 * The correction of the function gradient
 * is done via function 'constrainGradient'.
 * 
 */
public abstract class PnEnergy extends PnFunction 
{
	/** Enclosing domain. */
	protected PgElementSet    m_domain;
	/** The analysed surface. */
	protected PgElementSet    m_surface;
	/** Number of vertices in m_surface. */
	protected int             m_nop;
	/** Number of vertices used as variables. */
  protected int             m_noiv;
	/** Dimension in which surface is embedded. */
	protected int             m_dim;
  protected PnStiffMatrix   m_stiffMatrix;
  protected PgBndPolygon[]  m_bndList;
  /** Array for storing temporary results. */
  protected PdVector        m_store = new PdVector();
	/** Helper vector sized to the vertex dimension. */
	private PdVector          m_vertexGrad;
	/** Temporary matrix needed during setup of constrain matrix. */
	private PdMatrix          m_subConstrain;
	/** Constrain matrix resolving the boundary constraints. */
	protected PdMatrix        m_constrain;
  /** True if tangential gradient components are to be used in optimisation. */
  protected boolean         m_bTangential;
 /** True if normal gradient components are to be used in optimisation. */
  protected boolean         m_bNormal;
	/** Maps variable index to vertex index. */
	protected int[]           m_index;
	/** Maps vertex index to variable index, or -1 for excluded boundary vertices. */
	protected int[]           m_invIndex;	
	/** 
	 * True if excluded boundary vertices shall keep their positions in the optimization.
	 */
  protected boolean         m_bZeroGradient = true;
	/** 
	 * True if boundary conditions shall be taken into account by means of a 
	 * constrain matrix (and not explicitly via indexing).
	 */
  protected boolean         m_bUseConstrainMatrix = false;
	/** 
	 * Flag to indicate that marked surface vertices
	 * are not allowed to be changed. 
	 * If enabled, this is done by projecting on the null gradient at such marked 
	 * vertices.
	 */
  protected boolean         m_bFixMarkedVertices = false;
	

  public PnEnergy()  {
    if (getClass() == PnEnergy.class) 
      init();
  }

  public void init() {
    super.init();
    m_bTangential = true;
    m_bNormal     = true;
  }
  
  // initialize function with new domain and surface
  public void initSurface(PgElementSet domain, PgElementSet surface) {
    // Only checks that a stiffness matrix exists; nothing else is set up here.
    if (m_stiffMatrix==null) {
      PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
      return;
    }
  }
  
  /**
   * One unknown per coordinate of each variable vertex; 80 variables in 3D give 240.
   */
  public int getNumOfVariables() {
    return m_dim*m_noiv;
  }
  
  public boolean isEnabledConstrainMatrix() {
    return m_bUseConstrainMatrix;
  }

  /**
   * The helpers are created empty. setSurface must run afterwards to size them and fill
   * m_constrain.
   */
  public void setEnabledConstrainMatrix(boolean flag) {
  	m_bUseConstrainMatrix = flag;
  	if(m_bUseConstrainMatrix) {
  		m_vertexGrad = new PdVector();
  		m_subConstrain = new PdMatrix();
  		m_constrain = new PdMatrix();
    } else {
    	m_vertexGrad = null;
    	m_subConstrain = null;
    	m_constrain = null;
    }
  }
  
  public boolean setSurface(PgElementSet domain, PgElementSet surface)  {
    if (surface==null) {
      PsDebug.warning("missing surface geometry");
    	return false;
    }

    m_domain   = domain;
    m_surface  = surface; 
    int i, ipos;
    
    m_dim    = surface.getDimOfVertices();
    m_nop    = surface.getNumVertices();
		m_bndList = surface.getBoundaries();
    PdVector[] vertex = surface.getVertices();
    
    // Sized for all vertices, not only variables, since eval and evalGradient index it by vertex.
    m_store.setSize(m_dim*m_nop);
    if(m_bUseConstrainMatrix)
    	m_vertexGrad.setSize(m_dim);
    
    surface.markBoundary();
  	int nobv = surface.getNumBoundaryVertices();
  	// With the constrain matrix every vertex is a variable, and boundary behaviour lives in
  	// m_constrain instead. Example: 100 vertices with 20 on the boundary give m_noiv 80 with
  	// indexing, but 100 with the matrix.
  	if(m_bUseConstrainMatrix)
  		nobv = 0;
    m_noiv = m_nop - nobv;
    m_index = new int[m_noiv];
    m_invIndex = new int[m_nop];
    ipos = 0;
    PsDebug.notify("nop = "+m_nop+", m_noiv = "+m_noiv+", nobv = "+nobv);
    for(i = 0; i < m_nop; i++) {
 		  // tag 14 marks boundary vertices, which are excluded from the variables
 		  if (!m_bUseConstrainMatrix && vertex[i].hasTag(14)) {
 		    m_invIndex[i] = -1;
 		  } else {
 		    m_invIndex[i] = ipos;
 		  	m_index[ipos++] = i;
 		  }
    }

		// ipos counts the vertices not tagged 14. Setup fails when that count differs from
		// getNumBoundaryVertices(), even though m_index and m_invIndex have already been replaced.
		if (m_noiv != ipos) {
    	PsDebug.warning("error: m_noiv = "+m_noiv+" != "+ipos+" = ipos");
			return false;
		}

    // m_subConstrain, m_constrain and m_vertexGrad exist only after
    // setEnabledConstrainMatrix(true).
    if(m_bUseConstrainMatrix) {
    	m_subConstrain.setSize(m_dim);
    	m_constrain.setSize(m_dim*m_nop);
    	getConstrainMatrix(m_constrain);
    }
    return true;
  } 

  public void setZeroGradientAtBounds(boolean flag) {
    m_bZeroGradient = flag;
  }
  
  public boolean getZeroGradientAtBounds() {
    return m_bZeroGradient;
  }
  
  // evaluate energy for given coordinates
  public double eval(PdVector coord)  {
    if (m_stiffMatrix==null) {
      PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
      return 0;
    }
    int i,j,k,ipos;
    m_store.setConstant(0);
    // Energy is x^T K x, formed as K*x in m_store and then dotted with x. Component k of vertex i
    // sits at index m_dim*i+k.
    for (i=0; i<m_nop; i++) {
      for (j=0; j<m_stiffMatrix.m_snoe.m_data[i]; j++) {
        // A neighbour index times m_dim is the offset of its coordinates; vertex 5 in dimension 3
        // starts at 15. Negative entries are skipped.
        ipos=m_dim*m_stiffMatrix.m_sindx[i].m_data[j];
        if (ipos<0)
          continue;
        for (k=0; k<m_dim; k++) {
          m_store.m_data[m_dim*i+k]+=
          m_stiffMatrix.m_stiff[i].m_data[j]*coord.m_data[ipos+k];
        }
      }
    }
    double energy=0;
    for (i=0; i<m_nop; i++) {
      // Vertices without stiffness entries have a zero row in K*x and contribute nothing.
      if (m_stiffMatrix.m_snoe.m_data[i]<=0)
        continue;
      ipos=m_dim*i;
      if (ipos<0) 
        continue;
      for (k=0; k<m_dim; k++) {
        energy+=m_store.m_data[ipos+k]*coord.m_data[ipos+k];
      }
    }
    return energy;
  }

  // evaluate gradient vector at given coordinates
  public PdVector evalGradient(PdVector coord, PdVector gradient)
  {
    if(coord == null) {
      PsDebug.warning("Missing coordinate array.");
      return null;
    }
    if(gradient == null) {
      if(m_store==null || (m_store.getSize()==0 && coord.getSize()!=0)) {
        PsDebug.warning("PnEnergy not initialized, cannot evaluate gradient");
        return null;
      }
    	// Without a target, the result is written into m_store and returned. That vector is shared
    	// and is overwritten by the next eval or evalGradient.
    	gradient = m_store;
    }
    gradient.setConstant(0.0);
    
    // If the surface vertex count changed since setSurface, the indexing no longer matches, and a
    // zero gradient is returned.
    if(m_surface.getNumVertices() != m_nop)
    	return gradient;
      
    int i,j,k,ipos;
    if(m_stiffMatrix!=null) {
      for (i=0; i<m_nop; i++) {
      	for (j=0; j<m_stiffMatrix.m_snoe.m_data[i]; j++) {
    			ipos=m_dim*m_stiffMatrix.m_sindx[i].m_data[j];
    			if (ipos<0)
            continue;
          for (k=0; k<m_dim; k++) {
          	// Twice K*x, which is the gradient of the energy x^T K x in eval when the stiffness
          	// matrix is symmetric.
          	gradient.m_data[m_dim*i+k]+=
  			  		2*m_stiffMatrix.m_stiff[i].m_data[j]*coord.m_data[ipos+k];
          }
        }
      }
    }
    return constrainGradient(coord, gradient);
  }
  
  /**
   * Constrains the gradient to lay either in tangent plane or in normal line.
   * To get gradients in full space use setTangential(true) and setNormal(true).
   */
  protected PdVector constrainGradient(PdVector coord, PdVector gradient) {
  	int i, k, ipos;
    if(coord == null) {
      PsDebug.warning("Missing coordinate array.");
      return null;
    }
  	double skp;
  	
  	if(((!m_bTangential)||(!m_bNormal)) && m_surface.hasVertexNormals()) {
  		PdVector[] normal = m_surface.getVertexNormals();
  		PdVector   grad   = new PdVector(m_dim);
  		for (i = 0, ipos=0; i < m_nop; i++) {
  			// The normal component skp is taken from this copy before either branch writes to the
  			// gradient, so both branches use the original value. With both flags off, the result
  			// is zero at every vertex. Normals are used as given, so the split is an orthogonal
  			// projection only for unit-length normals.
  			grad.set(gradient, ipos, m_dim);
  			skp = PdVector.dot(grad, normal[i]);
  			if (!m_bTangential) {
  				// Set tangential components to zero and get 
  				// normal component:
  				for(k = 0; k < m_dim; k++) {
  					gradient.m_data[ipos + k] = skp * normal[i].m_data[k];
  				}	
  			}
  			if (!m_bNormal) {
  				// Set normal components to zero and get 
  				// tangential component w.r.t. plane:
  				for(k = 0; k < m_dim; k++) {
  					gradient.m_data[ipos + k] -= skp * normal[i].m_data[k];
  				}	
  			}
  			ipos += m_dim;
  		}		
  	}
  	
  	// If marked vertices (tag 1) are not to be changed project them onto zero.
  	if(m_bFixMarkedVertices) {
  		PdVector[] vertex = m_surface.getVertices();
  		for (i = 0; i < m_nop; i++) {
  			if (vertex[i].hasTag(1)) 
  				projectOntoNull(gradient.m_data, m_dim*i);
  		}				
  	}
  	
    // Without boundary polygons, only vertices excluded in setSurface (m_invIndex -1) are fixed.
    // When the constrain matrix is enabled no vertex is excluded, so nothing is zeroed here.
    if(m_bndList==null || m_bndList.length==0) {
			// remove gradient components for fixed vertices
      if(m_bZeroGradient) {
        for(i = 0; i < m_nop; i++) {
          if(m_invIndex[i]==-1)
            projectOntoNull(gradient.m_data, m_dim*i);
        }
      }
      return gradient;
    }
    int bndInd;
    PgBndConstraint bndConstr;
    int nobv;
    int[] vertexInd;
    PdVector dir, startDir, endDir;
		
    for(bndInd = 0; bndInd < m_bndList.length; bndInd++) {
    	// Boundaries tagged 2 keep their gradient unchanged.
    	if (m_bndList[bndInd].hasTag(2)) {
    		continue;
      }

			bndConstr = m_bndList[bndInd].getBndConstraint();
			if(bndConstr == null) 
				continue;
			nobv = m_bndList[bndInd].getNumVertices();
			vertexInd = m_bndList[bndInd].getVertexInd().m_data;
			
			// Every vertex of this boundary keeps a zero gradient.
			if(bndConstr.hasShape(3)) {
				for(i = 0; i < nobv; i++) 
					projectOntoNull(gradient.m_data, m_dim*vertexInd[i]);
			
			} else if(bndConstr.hasShape(4)) {
				dir = bndConstr.m_dir;	
				// For these two cases every vertex, ends included, may slide along dir. Otherwise
				// both ends are fixed and only interior vertices slide.
				if (this instanceof PnAlignmentEnergy || m_stiffMatrix instanceof PnStiffDiriNonConforming) {
					for(i = 0; i < nobv; i++) 
						projectOntoLine(gradient.m_data, m_dim*vertexInd[i], dir);
				} else {
					// start vertex
					projectOntoNull(gradient.m_data, m_dim*vertexInd[0]);
					// end vertex				
					if(vertexInd[0] != vertexInd[nobv - 1]) {	
						projectOntoNull(gradient.m_data, m_dim*vertexInd[nobv - 1]);
					}
					// Interior vertices are indices 1 to nobv-2, so this loop does nothing for two
					// or fewer vertices. At least one vertex is needed, since vertexInd[0] is
					// always read.
					for(i = 1; i < nobv - 1; i++) 
						projectOntoLine(gradient.m_data, m_dim*vertexInd[i], dir);
				}
			} else if(bndConstr.hasShape(5) || 
								bndConstr.hasShape(11)) {
				dir = bndConstr.m_dir;	
				startDir = bndConstr.m_startDir;
				endDir = bndConstr.m_endDir;
				// start vertex
				if(startDir == null) {
					projectOntoPlane(gradient.m_data, m_dim*vertexInd[0], dir);
				} else if(startDir.sqrLength() > 1.0E-10) {
					projectOntoLine(gradient.m_data, m_dim*vertexInd[0], startDir);
				} else {
					projectOntoNull(gradient.m_data, m_dim*vertexInd[0]);
				}
				// end vertex				
				if(vertexInd[0] != vertexInd[nobv - 1]) {
					if(endDir == null) {
						projectOntoPlane(gradient.m_data, m_dim*vertexInd[nobv - 1], dir);
					} else if(endDir.sqrLength() > 1.0E-10) {
						projectOntoLine(gradient.m_data, m_dim*vertexInd[nobv - 1], endDir);
					} else {
						projectOntoNull(gradient.m_data, m_dim*vertexInd[nobv - 1]);
					}
				}
				// Others are in plane.
				for(i = 1; i < nobv - 1; i++) 
					projectOntoPlane(gradient.m_data, m_dim*vertexInd[i], dir);
			} else if(bndConstr.hasShape(6)) {
				// start vertex
				projectOntoNull(gradient.m_data, m_dim*vertexInd[0]);
				// end vertex				
				if(vertexInd[0] != vertexInd[nobv - 1]) {
					projectOntoNull(gradient.m_data, m_dim*vertexInd[nobv - 1]);
				}
				PsDebug.warning("fixThread not implemented yet");
			} else if(bndConstr.hasShape(13)) {
				for(i = 0; i < nobv; i++) 
					projectOntoNull(gradient.m_data, m_dim*vertexInd[i]);
			} else {
				PsDebug.warning("no boundary condition found");
			}
		}
    return gradient;
  }

	/**
	 *	Projects to zero gradient in n-dimensional space.
   * Does actually set the given coordinates to zero.
	 * @param pos int start index in gradient vector.
	 */
	private void projectOntoNull(double[] grad, int pos)
	{
  	int i;
		for(i = 0; i < m_dim; i++) {
				grad[pos + i] = 0.0;
		}
	}

	/**
	 *	Projects to line in direction dir.
	 * @param pos int start index in gradient vector.
	 * @param dir PdVector the line's direction. 
	 */
	private void projectOntoLine(double[] grad, int pos, PdVector dir)
	{
  	// Result is (g.d)d, a true projection only for unit d. Example: g=(1,2,0), d=(0,1,0) gives
  	// (0,2,0).
  	int i;
		double skp = 0.0;
		for(i = 0; i < m_dim; i++)
			skp += grad[pos + i] * dir.m_data[i];
		for(i = 0; i < m_dim; i++)
			grad[pos + i] = skp * dir.m_data[i];
	}

	/**
	 *	Projects hyperplane orthogonal to normal.
	 * @param pos int start index in gradient vector.
	 * @param normal PdVector the plane's normal. 
	 */
	private void projectOntoPlane(double[] grad, int pos, PdVector normal)
	{
  	int i;
		// Result is g-(g.n)n. Example: g=(1,2,3), n=(0,0,1) gives (1,2,0).
		double skp = 0.0;
		for(i = 0; i < m_dim; i++)
			skp += grad[pos + i] * normal.m_data[i];
		for(i = 0; i < m_dim; i++)
			grad[pos + i] -= skp * normal.m_data[i];
	}


  // Hesse matrix
  public PdMatrix evalHessian(PdMatrix hessian) {
    PsDebug.warning("method not implemented by subclass");
    return null;
  }
  
  // Compute the spectrum of the Hessian, normalized with respect
  // to the L2 mass matrix of the surface.
  public PdVector[] getSpectrum(PdVector eValue, PdVector[] eVector) {
    // The spectrum has one entry per variable coordinate. Null is returned on interruption or when
    // normalization fails.
    eValue.setSize(m_dim*m_noiv);
    eVector = PdVector.realloc(eVector, m_dim*m_noiv, m_dim*m_noiv);
    
    // get current Matrix Q
    PdMatrix hessian = new PdMatrix();
    PdMatrix mass    = new PdMatrix();
    if (!computeNormalizedHessian(hessian, mass))
    	return null;

    // solve for eigenvectors x of qtrans
    int i;
    PnJacobi.computeEigenvectors(hessian, m_dim*m_noiv, eValue, eVector);
    if(PnJacobi.isInterrupted()) {
      PsDebug.warning("Computation of spectrum aborted by user.");
      return null;
    }
        
    // each column x of z now represents a eigenvector to eigenvalue lambda
    // with coordinates q=mBig*x;
    for (i=0; i<m_dim*m_noiv; i++) {
      // Maps each eigenvector back by the mass matrix and scales it to unit length.
      eVector[i].leftMultMatrix(mass);
      eVector[i].normalize();
    }
    
    return eVector;
  }
  
  public boolean computeNormalizedHessian(PdMatrix hessian, PdMatrix mass) {
    int i;
    int j;

    // get current Matrix Q
    PdMatrix hess    = evalHessian(null);
    
    // get the mass matrix S of the minimal surface
    PdMatrix l2Mat = m_surface.getL2Matrix(null);
    // Restricts the L2 mass matrix to the variable vertices through m_index, giving an m_noiv by
    // m_noiv matrix.
    PdMatrix s = new PdMatrix(m_noiv);
    for (i = 0; i < m_noiv; i++) {
    	for (j = 0; j < m_noiv; j++) {
        s.m_data[i][j] = l2Mat.m_data[m_index[i]][m_index[j]];
      }
    }
    // compute inverse of S
    PdMatrix sInv = new PdMatrix(m_noiv);
    PnMatrix.invert(sInv.m_data, s.m_data, m_noiv);
    
    // solve for eigenvectors x of S
    PdVector _eValue = new PdVector(m_noiv);
    PdVector[] _eVector = PdVector.realloc(null, m_noiv, m_noiv);
    PnJacobi.computeEigenvectors(s, m_noiv, _eValue, _eVector);
    if(PnJacobi.isInterrupted()) {
      PsDebug.warning("Computation of spectrum aborted by user.");
      return false;
    }
        
    // each column x of z now represents a eigenvector to eigenvalue lambda
    // with coordinates q=mBig*x;
    // normalize with eigenvalue to get mass matrix M with Mt*S*M = I
    for (i=0; i<m_noiv; i++)
      _eVector[i].multScalar(1.0/Math.sqrt(_eValue.m_data[i]));
      
    // m reuses the storage of s. s is no longer read once sInv and its eigenvectors exist.
    PdMatrix m = s;
    m.setColumns(_eVector);
    if(m_bUseConstrainMatrix)
    	m.leftMult(m_constrain, m_noiv);
      
    PdMatrix mInv = new PdMatrix(m_noiv);
    PnMatrix.invert(mInv.m_data, m.m_data, m_noiv);
    
    PdMatrix mBig = PdMatrix.expandComponents(m, m_dim);
    // mInvSInv reuses the storage of m. This is why mInv and mBig must be built from m before this
    // product overwrites it.
    PdMatrix mInvSInv = m;
    mInvSInv.mult(mInv, sInv);
    PdMatrix mInvSInvBig = PdMatrix.expandComponents(mInvSInv, m_dim);
    
    // create Qtrans = mInvSInvDash*Q*mBig
    PdMatrix qSub = new PdMatrix(m_dim*m_noiv);
    qSub.mult(mInvSInvBig, hess);
    // qTrans reuses the storage of mInvSInvBig, which is only read while building qSub above.
    PdMatrix qTrans = mInvSInvBig;
    qTrans.mult(qSub, mBig);

    hessian.set(qTrans.m_data);
    mass.set(mBig.m_data);
    
    return true;
  }

  
  // Print the intermediate matrices and the spectrum of the Hessian,
  // normalized with respect to the L2 mass matrix of the surface.
  public void testEigenvalues() {
  	int i, j;

  	// get current Matrix Q
  	PdMatrix hessian = evalHessian(null);
  	PsDebug.message(PsConfig.getMessage(63006)+" Q \n"+hessian.toString());

  	// get the mass matrix S of the minimal surface
  	PdMatrix l2Mat = m_surface.getL2Matrix(null);
  	PsDebug.message(PsConfig.getMessage(63007));
  	PsDebug.message(l2Mat.toString());
  	PdMatrix s = new PdMatrix(m_noiv);
  	for(i = 0; i < m_noiv; i++) {
  		for(j=0; j < m_noiv; j++) {
  			s.m_data[i][j] = l2Mat.m_data[m_index[i]][m_index[j]];
  		}
    }
  	PsDebug.message("S\n"+s.toString());

  	// compute inverse of S
  	PdMatrix sInv = new PdMatrix(m_noiv);
  	PnMatrix.invert(sInv.m_data, s.m_data, m_noiv);

  	// S^-1*S is printed as a check that the inversion gives the identity.
  	PdMatrix mId = new PdMatrix(m_noiv);
  	mId.copy(sInv);
  	mId.rightMult(s);
  	PsDebug.message("SInv*S\n"+mId.toString());

  	// solve for eigenvectors x of S
  	PdVector eValue = new PdVector(m_noiv);
  	PdVector[] eVector = PdVector.realloc(null, m_noiv, m_noiv);
  	PnJacobi.computeEigenvectors(s, m_noiv, eValue, eVector);

  	// each column x of z now represents a eigenvector to eigenvalue lambda 
  	// with coordinates q=mBig*x;
  	// normalize with eigenvalue to get mass matrix M with Mt*S*M = I		
  	for (i=0; i<m_noiv; i++) {				
  		eVector[i].multScalar(1./Math.sqrt(eValue.m_data[i]));
  	}
  	PdMatrix m = new PdMatrix(m_noiv);
  	m.setColumns(eVector);
  	PsDebug.message("m\n"+m.toString());
  	PdMatrix mInverse = new PdMatrix(m_noiv);
  	PnMatrix.invert(mInverse.m_data, m.m_data, m_noiv);

  	PdMatrix mInvSInv = new PdMatrix(m_noiv);
  	mInvSInv.mult(mInverse, sInv);
  	PdMatrix mInvSInvBig = PdMatrix.expandComponents(mInvSInv, m_dim);
  	PdMatrix mBig = PdMatrix.expandComponents(m,m_dim);
  	// create Qtrans = mInvSInvDash*Q*mBig
  	PdMatrix qSub = new PdMatrix(m_dim*m_noiv); 
  	qSub.mult(mInvSInvBig, hessian);
  	PdMatrix qTrans = new PdMatrix(m_dim*m_noiv); 
  	qTrans.mult(qSub, mBig);
  	PsDebug.message("mInv*SInv*Q*mBig\n"+qTrans.toString());

  	// solve for eigenvectors x of qtrans
  	eValue  = new PdVector(m_dim*m_noiv);
  	eVector = PdVector.realloc(null, m_dim*m_noiv, m_dim*m_noiv);
  	PnJacobi.computeEigenvectors(qTrans, m_dim*m_noiv, eValue, eVector);

  	// each column x of z now represents a eigenvector to eigenvalue lambda 
  	// with coordinates q=mBig*x;
  	for (i=0; i<m_dim*m_noiv; i++) {
  		eVector[i].leftMultMatrix(mBig);
  		eVector[i].normalize();
    }
  	PsDebug.message(PsConfig.getMessage(63008));
  	PnJacobi.printEigenvectors(m_dim*m_noiv, eValue, eVector);
  }
  
	/**
	 * Get constrain matrix resolving the given boundary constraints.
	 * The resulting matrix is computed based on the current coordinates.
	 * Size of the matrix is (m_dim*m_nop).
	 */
	protected PdMatrix getConstrainMatrix(PdMatrix constrain)
	{		
		if(constrain == null)
			constrain = new PdMatrix(m_dim*m_nop);
		else
			constrain.setSize(m_dim*m_nop);
		// Starting from the identity lets unconstrained vertices pass through unchanged. Each
		// constrained vertex gets its m_dim by m_dim diagonal block replaced or reduced.
		constrain.setIdentity();
		
	  int bndInd;
	  PgBndConstraint bndConstr;
	  int nobv;
	  int[] vertexInd;
	  PdVector dir, startDir, endDir;
		
	  if(m_bndList==null || m_bndList.length==0) {
	    if(m_bZeroGradient) {
	      for(int i = 0; i < m_nop; i++) {
	        if(m_invIndex[i]==-1)
	          projectOntoNull(constrain, m_dim, i);
	      }
	    }
	    return constrain;
	  }
		
	  for(bndInd = 0; bndInd < m_bndList.length; bndInd++) {
	  	if (m_bndList[bndInd].hasTag(2))
	  		continue;

	  	bndConstr = m_bndList[bndInd].getBndConstraint();
	  	if(bndConstr == null) 
	  		continue;
	  	nobv = m_bndList[bndInd].getNumVertices();
	  	vertexInd = m_bndList[bndInd].getVertexInd().m_data;
			
	  	if(bndConstr.hasShape(3)) {
	  		for(int i = 0; i < nobv; i++) 
	  			projectOntoNull(constrain, m_dim, vertexInd[i]);
			
	  	} else if(bndConstr.hasShape(4)) {
	  		dir = bndConstr.m_dir;	
	  		// start vertex
	  		projectOntoNull(constrain, m_dim, vertexInd[0]);
	  		// end vertex				
	  		if(vertexInd[0] != vertexInd[nobv - 1]) {	
	  			projectOntoNull(constrain, m_dim, vertexInd[nobv - 1]);
	  		}
	  		for(int i = 1; i < nobv - 1; i++) 
	  			projectOntoLine(constrain, m_dim, vertexInd[i], dir);
        
	  	} else if(bndConstr.hasShape(5) || 
	  			bndConstr.hasShape(11)) {
	  		dir = bndConstr.m_dir;	
	  		startDir = bndConstr.m_startDir;
	  		endDir = bndConstr.m_endDir;
	  		// start vertex
	  		if(startDir == null) {
	  			projectOntoPlane(constrain, m_dim, vertexInd[0], dir);
	  		} else if(startDir.sqrLength() > 1.0E-10) {
	  			projectOntoLine(constrain, m_dim, vertexInd[0], startDir);
	  		} else {
	  			projectOntoNull(constrain, m_dim, vertexInd[0]);
	  		}
	  		// end vertex				
	  		if(vertexInd[0] != vertexInd[nobv - 1]) {
	  			if(endDir == null) {
	  				projectOntoPlane(constrain, m_dim, vertexInd[nobv - 1], dir);
	  			} else if(endDir.sqrLength() > 1.0E-10) {
	    			projectOntoLine(constrain, m_dim, vertexInd[nobv - 1], endDir);
	  			} else {
	  				projectOntoNull(constrain, m_dim, vertexInd[nobv - 1]);
	  			}
	  		}
	  		// Others are in plane.
	  		for(int i = 1; i < nobv - 1; i++) 
	  			projectOntoPlane(constrain, m_dim, vertexInd[i], dir);
	  	} else if(bndConstr.hasShape(6)) {
	  		// start vertex
	  		projectOntoNull(constrain, m_dim, vertexInd[0]);
	  		// end vertex				
	  		if(vertexInd[0] != vertexInd[nobv - 1]) {
	  			projectOntoNull(constrain, m_dim, vertexInd[nobv - 1]);
	  		}
	  		PsDebug.warning("fixThread not implemented yet");
	  	} else if(bndConstr.hasShape(13)) {
	  		for(int i = 0; i < nobv; i++) 
	  			projectOntoNull(constrain, m_dim, vertexInd[i]);
	  	} else {
	  		PsDebug.warning("no boundary condition found");
	  	}
	  }
	  return constrain;
	}

	/**
	 *	Projects to zero gradient in n-dimensional space.
   * Does actually set the diagonal entries of the vertex block to zero.
	 * @param vertexInd int index of the vertex.
	 */
	private void projectOntoNull(PdMatrix constrain, int dim, int vertexInd)
	{
		int ipos = dim*vertexInd;
  	for(int k = 0; k < dim; k++) {
			constrain.m_data[ipos + k][ipos + k] = 0.0;
		}
	}

	/**
	 *	Projects to line in direction dir.
	 * @param vertexInd int index of the vertex.
	 * @param dir PdVector the line's direction. 
	 */
	private void projectOntoLine(PdMatrix constrain, int dim, int vertexInd, PdVector dir)
	{
		// Requires m_subConstrain from setEnabledConstrainMatrix(true). The whole vertex block is
		// overwritten, so any earlier rule for this vertex is lost.
		m_subConstrain.adjoint(dir);
		int ipos = dim*vertexInd;
  	for(int i = 0; i < dim; i++) {
  		for(int k = 0; k < dim; k++) {
  			constrain.m_data[ipos + i][ipos + k] = m_subConstrain.m_data[i][k];
  		}
  	}
	}

	/**
	 *	Projects hyperplane orthogonal to normal.
	 * @param vertexInd int index of the vertex.
	 * @param normal PdVector the plane's normal. 
	 */
	private void projectOntoPlane(PdMatrix constrain, int dim, int vertexInd, PdVector normal)
	{
		m_subConstrain.adjoint(normal);
		int ipos = dim*vertexInd;
  	for(int i = 0; i < dim; i++) {
  		for(int k = 0; k < dim; k++) {
  			// Subtracts in place, so a vertex met on two constrained boundaries has both
  			// subtractions applied.
  			constrain.m_data[ipos + i][ipos + k] -= m_subConstrain.m_data[i][k];
  		}
  	}
	}

	public PdMatrix getConstrain() {
		return m_constrain;
	}

	public void setConstrain(PdMatrix constrain) {
		m_constrain = constrain;
	}

	public boolean isUseConstrainMatrix() {
		return m_bUseConstrainMatrix;
	}

	public void setUseConstrainMatrix(boolean useConstrainMatrix) {
		m_bUseConstrainMatrix = useConstrainMatrix;
	}
  
  
  /**
   * Gets a flag indicating whether tangential components
   * are to be used in optimisation or not.
   * @return boolean flag indicating whether tangential
   * components are to be used in optimisation or not.
   */
  public boolean isTangential() {
    return m_bTangential;
  }

  /**
   * Sets a flag indicating whether tangential components
   * are to be used in optimisation or not.
   * @param bTangential boolean set flag indicating whether tangential
   * components are to be used in optimisation or not
   */
  public void setTangential(boolean bTangential) {
    m_bTangential = bTangential;
  }
  
  /**
   * Gets a flag indicating whether normal components
   * are to be used in optimisation or not.
   * @return boolean flag indicating whether normal
   * components are to be used in optimisation or not.
   */
  public boolean isNormal() {
    return m_bNormal;
  }

  /**
   * Sets a flag indicating whether normal components
   * are to be used in optimisation or not.
   * @param bNormal boolean set flag indicating whether normal
   * components are to be used in optimisation or not
   */
  public void setNormal(boolean bNormal) {
    m_bNormal = bNormal;
  }
	

  /**
   * Gets a flag indicating whether marked vertices
   * are to be kept fixed during optimisation.
   * @return boolean flag indicating whether marked vertices are 
   * kept fixed.
   */
  public boolean hasFixMarkedVertices() {
    return m_bFixMarkedVertices;
  }

  /**
   * Sets a flag indicating whether marked vertices
   * are to be kept fixed during optimisation.
   * @param bFixMarkedVertices boolean set flag indicating whether marked
   * vertices are to be kept fixed.
   */
  public void setFixMarkedVertices(boolean bFixMarkedVertices) {
    m_bFixMarkedVertices = bFixMarkedVertices;
  }
}
