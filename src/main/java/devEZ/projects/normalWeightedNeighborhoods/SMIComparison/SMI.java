/*
 * Denoises a point set that carries vertex normals. setGeometry stores the points and builds a
 * kd-tree; loadSMIDefaultParameters derives a radius from the mean 6-nearest-neighbour distance
 * and builds radius neighbourhoods, which setNeighborhoods and setWeights can then replace. Each
 * of denoise's passes first smooths every normal with a neighbourhood normal covariance whose
 * eigenvalues are binarized at m_tau, and writes the normals back. It then optionally classifies
 * each vertex as edge, planar or corner from its feature neighbours' position covariance and moves
 * it, rejecting moves farther than m_epsilon from its starting position.
 * helper_calculateCovarMatrix writes into the shared m_covMatVec, so each caller uses that matrix
 * before the next call.
 */
package devEZ.projects.normalWeightedNeighborhoods.SMIComparison;

import dev.util.kdtree.PuKdTree;

import devEZ.tools.C;

import jv.geom.PgPointSet;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnJacobi;
import jvx.util.PuQueue;

public class SMI {
    
    // input
   PgPointSet   m_pts;
   /**
    * Built from m_pts in setGeometry; its queries take and return vertex indices of that point
    * set.
    */
   PuKdTree     m_kdtree;
   /**
    * m_nhd[i] lists the neighbour indices of vertex i; when weights are set, entry j lines up with
    * entry j of m_wts[i].
    */
   PiVector[]   m_nhd;
   /**
    * When non-null, denoise uses the weighted covariance; entry j of m_wts[i] weights neighbour j
    * of m_nhd[i].
    */
   PdVector[]   m_wts;

   int           m_nov;
   /**
    * Taken from m_pts in setGeometry; denoise snapshots it as the reference positions for the
    * m_epsilon bound.
    */
   PdVector[]    m_vertices;
   /**
    * Replaced in denoise by a copy of the point set's normals, then holds the normals being
    * smoothed from pass to pass.
    */
   PdVector[]    m_updatedVertNormal = PdVector.realloc(null, m_nov, 3);
    
   // parameter 
    int    m_numIteration; 
    /**
     * Threshold on the dot product of two normals: only neighbours whose dot product with the
     * centre normal exceeds it count in the binary covariance and in feature detection.
     */
    double m_rho; 
    /**
     * Eigenvalue threshold used both for binarizing in m2_1_2_binaryOptimization and for the edge,
     * planar and corner classification.
     */
    double m_tau; 
    /**
     * Weight of the old normal in m2_1_3_normalUpdate; larger values make each pass change the
     * normal less.
     */
    int    m_d; 
    /**
     * Largest allowed distance of a moved vertex from its position at the start of denoise; it is
     * compared in squared form.
     */
    double m_epsilon; 
    /**
     * Step factor applied to the planar offset before it is added to the vertex.
     */
    double m_alpha; 
    int    m_numKnn;
    double m_radius;

    // work data 
    PdMatrix m_covMatVec;


    // original point positions
    PdVector[] m_origVertPosition;
    
    public SMI() {
    	
    }
    
    public SMI (PgPointSet pts) {
        loadSMIDefaultParameters(pts);
    }
    
    /**
     * setGeometry must run first because helper_averageKNNDistance queries the kd-tree, and
     * m_numKnn must be set before that call. Example: a mean 6-NN distance of 0.1 gives m_radius
     * 0.2, m_epsilon 0.4 and neighbourhoods gathered within 0.5 of each vertex.
     */
    public void loadSMIDefaultParameters(PgPointSet pts){
    	setGeometry(pts);
        m_numKnn = 6;
        m_radius = 2*helper_averageKNNDistance();
        m_epsilon = 2*m_radius;
        m_numIteration = 50;
        m_rho = 0.9; 
        m_tau = 0.25; 
        m_d = 3; 
        m_alpha = 0.1;
        
    	m_nhd = new PiVector[m_nov];
    	for (int i = 0; i < m_nov; i++){
    		m_nhd[i] = m_kdtree.getNearestNeighbors(i, -1, 2.5*m_radius, false);
    	}
		// Clearing the weights makes denoise use the unweighted binary covariance until setWeights
		// is called again.
		m_wts = null;
    }
    
    public void denoise(boolean applyVertexUpdate) {
    	
    	// Every stage reads the vertex normals, so without them nothing is changed.
    	if (!m_pts.hasVertexNormals()){
    		C.w("No vertex normals.");
    		return;
    	}
    	
        /** Cache/update local data. */
    	
    	m_origVertPosition = PdVector.copyNew(m_vertices);
    	// Positions are snapshotted once before all passes, so the m_epsilon bound is measured
    	// from the start of denoise rather than from the previous pass.
    	m_updatedVertNormal = PdVector.copyNew(m_pts.getVertexNormals());
    	
		// New normals are collected here and written back only after the whole pass. Covariances
		// therefore read the previous pass's normals whatever the vertex order.
		PdVector[] locVertNorm = PdVector.copyNew(m_updatedVertNormal);
		
		PdMatrix coVar;
		PdMatrix optMat;
    	
		int it;
		int i;
		
    	double numItDenom = (double)(m_numIteration - 1);
    	double epsilonSquared = m_epsilon*m_epsilon;
    	
		for (it = 0; it < m_numIteration; it++) {
			
			for (i = 0; i < m_nov; i++) {
				
				PdVector locNormPos = new PdVector(3);
				
				if (m_wts == null) {
					coVar = m2_1_1_calculateVNVT(i);
				}
				else {
					coVar = m2_1_1_calculateVNVTwithWTS(i);
				}
				
				/** Catch the null vector on planes / sphere */ 
					if ((coVar.m_data[0][0] + coVar.m_data[1][1] + coVar.m_data[2][2]) != 0.) {
				
					// For unit normals, the averaged outer products have trace 1 whenever any
					// neighbour counted. A zero trace means none did, and locVertNorm[i] keeps its
					// earlier normal.
					optMat = m2_1_2_binaryOptimization(coVar);
					
					locNormPos = m2_1_3_normalUpdate(optMat, m_updatedVertNormal[i]);
					locVertNorm[i] = PdVector.copyNew(locNormPos);
				}
			}
			
    		m_updatedVertNormal = PdVector.copyNew(locVertNorm);
			// Written back now so that the next pass and the vertex update's feature detection see
			// the smoothed normals.
			m_pts.setVertexNormals(locVertNorm);
			
			if (applyVertexUpdate){
				
				/** Vertex Update. */
	            for (i = 0; i < m_nov; i++) {
	            	
					PdMatrix coVarS = m2_2_calculateCovarMatrixFeatureDetection(i); 
					
					/** Catch the null vector on planes / sphere */
					if ((coVarS.m_data[0][0] + coVarS.m_data[1][1] + coVarS.m_data[2][2]) == 0.) {
						continue;
					}
					
					PdVector eValue = new PdVector(3);
					PdVector[] eVector = PdVector.realloc(null, 3, 3);
					
					PnJacobi.computeEigenvectors(coVarS,3,eValue,eVector);
					// Normalizing makes the thresholds compare relative eigenvalue sizes. Example:
					// eigenvalues (3, 0.4, 0) become about (0.991, 0.132, 0); with m_tau 0.25 only
					// the largest exceeds it, so the vertex is treated as an edge.
					eValue.normalize();
					
					int indexofmax = eValue.indexOfMax();
					int indexofmin = eValue.indexOfMin();
					// The three indices sum to 0+1+2=3, so the middle index is the remainder. A
					// value outside 0..2 can only come from the minimum and maximum reporting the
					// same index, and such vertices are skipped.
					int midIndex = 3 - indexofmax - indexofmin; 
					
					if (midIndex < 0 || midIndex > 2) 
						continue;
					
					/** Edge Vertices */
					if ((eValue.m_data[indexofmin] < m_tau) && (eValue.m_data[midIndex] < m_tau) && m_tau < (eValue.m_data[indexofmax])) {
						
						// Edge case: only the largest eigenvalue exceeds m_tau; its eigenvector is
						// passed as the plane normal of the edge update.
						PdVector pNormal = eVector[indexofmax];
						
						PdVector shiftVert = m2_3_2_edgePtPosUpdate(i, pNormal);
						
						PdVector diffVert = PdVector.subNew(shiftVert, m_origVertPosition[i]);
						// The move is accepted only within m_epsilon of the starting position;
						// otherwise the vertex stays where it is.
						if (diffVert.sqrLength() < epsilonSquared) {
							m_pts.setVertex(i, shiftVert);
						}
	
					} else {
						
						/** Planar Vertices */
						if ((eValue.m_data[indexofmin] < m_tau) && (eValue.m_data[midIndex] > m_tau) && m_tau < (eValue.m_data[indexofmax])) {
							
							// Planar case: the two largest eigenvalues exceed m_tau and the
							// smallest does not.
							PdVector vertPlanar = m2_3_3_planarPtPosUpdate(i);
							
							/** Bilateral Vertex Update. */
							PdVector LocationVert = PdVector.copyNew(m_pts.getVertex(i));
							// multScalar scales vertPlanar in place, so the same scaled offset is
							// both tested through LocationVert and added below.
							vertPlanar.multScalar(m_alpha);
							LocationVert.add(vertPlanar);
							
							PdVector diffVert = PdVector.subNew(LocationVert, m_origVertPosition[i]);
							if (diffVert.sqrLength() < epsilonSquared) {
								// Adds to the vector returned by getVertex, changing the stored
								// vertex directly.
								m_pts.getVertex(i).add(vertPlanar);
							}
							
							
						} else { 
							
							// Every other eigenvalue pattern, such as all three above m_tau, falls
							// through to the corner update.
							PdVector vertCorner = m2_3_1_cornerPtPosUpdate(i);
							/** Corner Vertices */
							PdVector diffVert = PdVector.subNew(vertCorner, m_origVertPosition[i]);
							if (diffVert.sqrLength() < epsilonSquared) {
								m_pts.setVertex(i, vertCorner);
							}
						}
					}
				}
			}
		}
    }
            
    /**
    * Covariance Matrix weighted by binary neighborhoods
    */
    public PdMatrix m2_1_1_calculateVNVT(int vertInd) {
        // Averages n_j n_j^T over the neighbours whose normal dot product with the centre normal
        // exceeds m_rho; the others are zeroed before the add, so they contribute nothing.
        // Example: with 4 neighbours of which 3 pass, the result is the sum of 3 outer products
        // divided by 3.
        PdMatrix covMat = new PdMatrix(3, 3);
        double weightSum = 0. ;
        PdVector LocationVertex = m_pts.getVertex(vertInd);
        PdVector centerVertNormal = m_pts.getVertexNormal(vertInd);
        int n = m_nhd[vertInd].getSize();
        int nInd;
        PdVector neighVertLocation ;
        PdVector neighVertNormal; 
        int j;
    	for(j=0; j<n ; j++){
            nInd = m_nhd[vertInd].getEntry(j);
            neighVertLocation = m_pts.getVertex(nInd);
            neighVertNormal = m_pts.getVertexNormal(nInd);
        	double angle = PdVector.dot(centerVertNormal, neighVertNormal);
        	// The outer product is computed before the test because both branches operate on
        	// m_covMatVec.
        	helper_calculateCovarMatrix(neighVertNormal);

        	if (angle > m_rho){
                weightSum += 1.;
        	}
        	else{
        		m_covMatVec.multScalar(0.);
        	}
    	covMat.add(m_covMatVec);

    	}
        // With no counted neighbour the zero matrix is returned, which denoise detects through its
        // trace.
        if (weightSum != 0.) 
        	covMat.multScalar(1./weightSum);
    	
        return covMat;
    }
    
    /**
     * Weighted variant: every neighbour counts, scaled by its weight, and no m_rho test is
     * applied. m_wts[vertInd] needs at least as many entries as m_nhd[vertInd].
     */
    public PdMatrix m2_1_1_calculateVNVTwithWTS(int vertInd) {
        PdMatrix covMat = new PdMatrix(3, 3);
        double weightSum = 0. ;
        PdVector LocationVertex = m_pts.getVertex(vertInd);
        PdVector centerVertNormal = m_pts.getVertexNormal(vertInd);
        int n = m_nhd[vertInd].getSize();
        int nInd;
        PdVector neighVertLocation ;
        PdVector neighVertNormal; 
        int j;
        for(j=0; j<n ; j++){
            nInd = m_nhd[vertInd].getEntry(j);
            neighVertLocation = m_pts.getVertex(nInd);
            neighVertNormal = m_pts.getVertexNormal(nInd);
        	double angle = PdVector.dot(centerVertNormal, neighVertNormal);
        	helper_calculateCovarMatrix(neighVertNormal);

        	m_covMatVec.multScalar(m_wts[vertInd].getEntry(j));
            weightSum += m_wts[vertInd].getEntry(j);

        	covMat.add(m_covMatVec);

        }
        if (weightSum != 0.) 
        	covMat.multScalar(1./weightSum);
    	
        return covMat;
    }

    /**
     * Keeps the eigenvectors but replaces each eigenvalue by 0 or 1: the largest always becomes 1,
     * and the others become 1 only when at least m_tau. Example: eigenvalues (0.8, 0.15, 0.05)
     * with m_tau 0.25 become (1, 0, 0), giving the projector onto the dominant eigenvector.
     */
    public PdMatrix m2_1_2_binaryOptimization(PdMatrix mat) {
    	PdVector eValue = new PdVector(3);
		PdVector[] eVector = PdVector.realloc(null, 3, 3);
		
		PdMatrix optMat = new PdMatrix(3, 3);

		PnJacobi.computeEigenvectors(mat,3,eValue,eVector);
		int indexofmin = eValue.indexOfMin();
		int indexofmax = eValue.indexOfMax();
        if (eValue.m_data[indexofmin]<m_tau)
        	eValue.m_data[indexofmin] = 0.;
        else
        	eValue.m_data[indexofmin] = 1.;
        eValue.m_data[indexofmax] = 1.;
        int midIndex = 3 - indexofmax - indexofmin; 
        if (eValue.m_data[midIndex]<m_tau)
        	eValue.m_data[midIndex] = 0.;
        else
        	eValue.m_data[midIndex] = 1.;
		
		int j,k,m;
		// Sums e_j e_j^T scaled by the binarized eigenvalue, so the result projects onto the
		// eigenvectors that kept a 1.
		for(j=0; j<3 ; j++){
			PdMatrix local = new PdMatrix(3, 3);
			for (k=0;k<3;k++) {
				for (m=0;m<3;m++) {
					local.m_data[k][m] += eVector[j].m_data[k]*eVector[j].m_data[m];
				}
			}
			local.multScalar(eValue.m_data[j]);
			
			optMat.add(local);
			
		}
		return optMat;
    }
    
    /**
     * Returns normalize(M n + m_d n). Example: if M projects onto n itself, this is normalize(4n)
     * = n; if M projects onto e with n·e = c, the result is proportional to c e + 3n.
     */
    public PdVector m2_1_3_normalUpdate(PdMatrix covMat, PdVector vertexNormal) {
    	
    	PdVector upVec = PdVector.copyNew(vertexNormal);
    	
		upVec.leftMultMatrix(covMat);
		upVec.add(m_d, vertexNormal);
		
		upVec.normalize();
    	
    	return upVec;
    }
    
    /**
     * Collects the vertex itself plus the neighbours passing the m_rho test, then averages the
     * outer products of their offsets from the centroid. Since the centre is always enqueued, nofp
     * is at least 1.
     */
    public PdMatrix m2_2_calculateCovarMatrixFeatureDetection(int vertInd){
        PdMatrix covMat = new PdMatrix(3, 3);

        PdVector vertex = m_pts.getVertex(vertInd);
        PdVector centerVertNormal = m_pts.getVertexNormal(vertInd);
		PuQueue featurePoints = new PuQueue(0);
		featurePoints.enqueue(vertInd);
		
        int n = m_nhd[vertInd].getSize();
        int nInd;
        PdVector locVert, neighVertNormal,intermediateVec; 
        for(int j=0; j<n; j++){
            nInd = m_nhd[vertInd].getEntry(j);
            locVert = m_pts.getVertex(nInd);
            neighVertNormal = m_pts.getVertexNormal(nInd);
            intermediateVec = PdVector.subNew(locVert, vertex);
        	
        	double angle = PdVector.dot(centerVertNormal, neighVertNormal);
        	if (angle > m_rho){
	        	featurePoints.enqueue(nInd);
        	}
        }
        
        int nofp = featurePoints.getNumEntries();
        PdVector[] featurePointVec = PdVector.realloc(null, nofp, 3);
        PdVector[] featurePointNorm = PdVector.realloc(null, nofp, 3);
        PdVector centroidFeature = new PdVector(3);
        PdVector locfeature = new PdVector(3);
        
        int i, featureIndex;
        for (i=0; i< nofp; i++){
        	// The order of extraction does not matter because the centroid and covariance sums are
        	// order independent; nofp extractions empty the queue.
        	featureIndex = featurePoints.extractLast();	
        	locfeature = m_pts.getVertex(featureIndex);
        	featurePointNorm[i] = m_pts.getVertexNormal(featureIndex);
    		centroidFeature.add(locfeature);
			featurePointVec[i] = locfeature;
        }
        centroidFeature.multScalar(1./(double)(nofp));
        
        for (i=0;i<nofp; i++){			
			PdVector diff = PdVector.subNew(centroidFeature,featurePointVec[i]);
			helper_calculateCovarMatrix(diff);
			covMat.add(m_covMatVec);
		}
		if (nofp != 0)
			covMat.multScalar(1./nofp);
        return covMat;
    }

	/**
	 * Solves (Σ n_j n_j^T) x = Σ (n_j n_j^T) p_j, the point that minimizes the summed squared
	 * distances to the neighbours' tangent planes.
	 */
	public PdVector m2_3_1_cornerPtPosUpdate(int vertInd) {
        PdMatrix coVarSum = new PdMatrix(3, 3);
        PdVector coVarVecMult = new PdVector(3);
        
        PdVector vertex = m_pts.getVertex(vertInd);
        int n = m_nhd[vertInd].getSize();
        
        int nInd;
        PdVector locVert, locOut; 
        for(int j=0; j<n; j++){
            nInd = m_nhd[vertInd].getEntry(j);
            locVert = m_pts.getVertex(nInd);
            locOut = new PdVector(3);
            PdVector invDiffVert = PdVector.subNew(vertex, locVert);
            
            PdVector neighVertNormal = m_pts.getVertexNormal(nInd);
            helper_calculateCovarMatrix(neighVertNormal);
            coVarSum.add(m_covMatVec);
            
            // m_covMatVec still holds this neighbour's outer product from the call above, so the
            // matching right-hand term is added.
            m_covMatVec.leftMultMatrix(locOut, locVert);
            coVarVecMult.add(locOut);
        }
        coVarSum.invert();
        
        PdVector updatedVert = new PdVector(3);
        coVarSum.leftMultMatrix(updatedVert,coVarVecMult);

		
		return updatedVert;
	}

	/**
	 * Each neighbour is moved into the plane through the vertex with normal planeNormal, and its
	 * normal has its planeNormal component removed. The same least-squares plane system is then
	 * solved.
	 */
	public PdVector m2_3_2_edgePtPosUpdate(int vertInd, PdVector planeNormal) {
        PdMatrix coVarSum = new PdMatrix(3, 3);
        helper_calculateCovarMatrix(planeNormal);
        coVarSum.add(m_covMatVec);
        
        PdVector coVarVecMult = new PdVector(3);
        PdVector vertex = m_pts.getVertex(vertInd);
        PdVector locOutp = new PdVector(3);
        // m_covMatVec still holds the planeNormal outer product, so this term anchors the solution
        // along planeNormal to the current position.
        m_covMatVec.leftMultMatrix(locOutp, vertex);
        coVarVecMult.add(locOutp);
        
        int n = m_nhd[vertInd].getSize();
        int nInd;
        PdVector locVert, locOut; 
        for(int j=0; j<n; j++){
            nInd = m_nhd[vertInd].getEntry(j);
            locVert = m_pts.getVertex(nInd);
            locOut = new PdVector(3);
            PdVector diffVert = PdVector.subNew(locVert, vertex);
            
            double locProjVert = PdVector.dot(planeNormal, diffVert);       
            PdVector newLocProjVec = PdVector.copyNew(planeNormal);
            newLocProjVec.multScalar(locProjVert);
            PdVector projectedVert = PdVector.subNew(locVert, newLocProjVec);
            
            PdVector neighVertNormal = m_pts.getVertexNormal(nInd);    
            PdVector locVertNormVec = new PdVector(3);
            locVertNormVec.multScalar(planeNormal, PdVector.dot(planeNormal, neighVertNormal));
            
            PdVector projectedNormal = PdVector.subNew(neighVertNormal, locVertNormVec);
            
            helper_calculateCovarMatrix(projectedNormal);
            coVarSum.add(m_covMatVec);
            
            m_covMatVec.leftMultMatrix(locOut, projectedVert);
            coVarVecMult.add(locOut);
        }
        coVarSum.invert();
        
        PdVector updatedVert = new PdVector(3);
        coVarSum.leftMultMatrix(updatedVert,coVarVecMult);

		
		return updatedVert;
	}

	
	/**
	 * Returns the centre normal scaled by a weighted mean of the neighbours' signed distances from
	 * the vertex's tangent plane. The weights are Gaussians in normal difference (8/r²) and in
	 * distance (4/r²); for example, a neighbour at distance r/2 gets a distance weight of exp(-1),
	 * about 0.37.
	 */
	public PdVector m2_3_3_planarPtPosUpdate(int vertInd) {
        double weightSum = 0. ;
        double weightTotal = 0. ;
        PdVector vertex = m_pts.getVertex(vertInd);
        // Cloned so that the multScalar below leaves the stored normal unchanged.
        PdVector centerVertNormal = (PdVector) m_pts.getVertexNormal(vertInd).clone();
        
        int n = m_nhd[vertInd].getSize();
        int nInd;
        PdVector locVert, neighVertNormal, angleDiff,diffVert; 
        double angleNormPlane, weightAngle, weightDist;
        for(int j=0; j<n; j++){
            nInd = m_nhd[vertInd].getEntry(j);
            locVert = m_pts.getVertex(nInd);
            diffVert = PdVector.subNew(locVert, vertex);
            neighVertNormal = m_pts.getVertexNormal(nInd);   
            angleDiff = PdVector.subNew(centerVertNormal, neighVertNormal);
            
            angleNormPlane = PdVector.dot(centerVertNormal, diffVert);      
            weightAngle = Math.exp(- (angleDiff.sqrLength() * 8. ) / (m_radius * m_radius));          
            weightDist = Math.exp(- (diffVert.sqrLength() *4.) / (m_radius * m_radius));  
            
            weightSum = weightSum + angleNormPlane*weightDist*weightAngle;
            weightTotal = weightTotal + weightDist*weightAngle;
        }
    	double weighFac =  weightSum / weightTotal;
    	centerVertNormal.multScalar(weighFac);    	
		PdVector updatedVert = centerVertNormal;
		
		return updatedVert;
	}
	
	/**
	 * Stores the outer product vec * vec^T in m_covMatVec.
	 * @param vec
	 */
	public void helper_calculateCovarMatrix(PdVector vec) {
		// m_covMatVec is allocated on first use and resized when the vector length changes, and
		// every call overwrites it.
		int size = vec.getSize();
		if (m_covMatVec == null) {
			m_covMatVec = new PdMatrix(size, size);
		}

		if (m_covMatVec.getNumCols() != size || m_covMatVec.getNumRows() != size) {
			m_covMatVec.setSize(size);
		}

		for (int k = 0; k < size; k++) {
			for (int m = 0; m < size; m++) {
				m_covMatVec.m_data[k][m] = vec.m_data[k] * vec.m_data[m];
			}
		}
	}
	
	/**
	 * Sums the distances from each vertex to its m_numKnn nearest neighbours and divides by
	 * m_numKnn times the vertex count. Example: k=6 with 100 vertices and a total of 60 gives 0.1.
	 */
	public double helper_averageKNNDistance() {
		double dist = 0.;
		int i;
		int k = m_numKnn;
		int nov = m_pts.getNumVertices();
		int nnIndices[];
		
		for (i = 0; i < nov; i++) {
			nnIndices = m_kdtree.getNearestNeighbors(i, k, -1., false).m_data;
			for (int j : nnIndices) {
				dist = dist + PdVector.dist(m_pts.getVertex(i), m_pts.getVertex(j));
			}
		}
		
		dist = dist / ((double)(k * m_pts.getNumVertices()));
		return dist;
	}
	
	/**
	 * m_nov and m_vertices are cached here, so a point set whose vertices change must be passed in
	 * again.
	 */
	public void setGeometry(PgPointSet pts) {
        m_pts = pts;
        m_kdtree = new PuKdTree(m_pts);
        m_nov = m_pts.getNumVertices();
        m_vertices = m_pts.getVertices();
    }
    
   /**
    * Must be called after loadSMIDefaultParameters, which otherwise overwrites m_nhd.
    */
   public void setNeighborhoods(PiVector[] nhd) {
        m_nhd = nhd;
    }
   
   /**
    * Also needs to come after loadSMIDefaultParameters, which resets m_wts to null.
    */
   public void setWeights(PdVector[] wts) {
	   m_wts = wts;
   }
   

    
}
