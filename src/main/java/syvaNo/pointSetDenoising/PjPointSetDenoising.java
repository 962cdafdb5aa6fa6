package syvaNo.pointSetDenoising;

import dev.util.kdtree.PuKdTree;

import syvaNo.utils.consistentNormals.ConsistentNormals;
import syvaNo.utils.createPSNormals.CreatePSNormals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnJacobi;
import jvx.util.PuQueue;

public class PjPointSetDenoising extends PjProject implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	// Filename of the surface mesh.
	static String m_defFileName = "\\cube_noisy_0-3l.obj";
	protected String m_fileName;
	// Import module for importing mesh
	protected PjImportModel m_import;
	// Point set being denoised.
	protected PgPointSet m_pts;
	// The KD Tree.
	protected PuKdTree m_kdtree;
	// Boolean to check if kdTree and queries are processed once.
	protected boolean m_kdtreeOnce;
	// Neighbourhood Omega (vertex to a list of adjacent neighbours)
	protected PiVector[] m_omega;
	// number of vertices.
	protected int m_nov;
	// Vertex coordinates of the point set.
	protected PdVector m_vertices[];
	// allocate and compute updated normal for each vertex.
	protected PdVector[] m_updatedVertNormal = PdVector.realloc(null, m_nov, 3);
    // Iteration number.
	protected PuInteger m_numIteration;
	// Neighbourhood LPB threshold.
	protected PuDouble m_rho;
	// Binary eigenvalue optimization threshold.
	protected PuDouble m_tau;
	// Damping factor for the normal update.
	protected PuInteger m_d;
	// Threshold for vertex re-positioning step.
	protected PuDouble m_epsilon;
	// Step size for editing the vertex repositioning in step 2.
	protected PuDouble m_alpha; 
	// (k) the number of k-nearest neighbours.
	protected PuInteger m_numKnn;
	// Average distances of m_k-nearest neighbours of all vertices of the point set. 
	protected double m_radius;
    // Covariance Matrix.
	protected PdMatrix m_covMatVec;
	// Position of the vertices before denoising.
	protected PdVector[] m_origVertPosition;
	
    public PjPointSetDenoising() {
        this(PsConfig.getCodeBase() + m_defFileName);
    }

    public PjPointSetDenoising(String fileName) {
        super(fileName);
        if (fileName == null) fileName = "Unknown file name";
        m_fileName = fileName;
        // --- Import module ---
        m_import = new PjImportModel();
        m_import.setTypeOfInfoPanel(1);
        m_import.setFileName(fileName);
        m_import.addActionListener(this);
        // init() runs here only for this exact class, so subclasses must call it themselves.
        if (getClass() == PjPointSetDenoising.class)	    init();
    }

	public void init() {
		super.init();
		/*
		 * User parameters.
		 */
		// Number of iterations.
		m_numIteration = new PuInteger("p");
		m_numIteration.addUpdateListener(this);
		m_numIteration.setDefBounds(1, 500, 1, 1);
		m_numIteration.setDefValue(50);
		m_numIteration.init();

		// Neighbourhood LBP threshold.
		m_rho = new PuDouble("rho");
		m_rho.addUpdateListener(this);
		m_rho.setDefBounds(0.0, 1.0, 0.05, 0.05);
		m_rho.setDefValue(0.90);
		m_rho.init();

		// Polynomial Fitting (Binary Optimization) threshold.
		m_tau = new PuDouble("tau");
		m_tau.addUpdateListener(this);
		m_tau.setDefBounds(0.0, 4000.0, 0.01, 0.1);
		m_tau.setDefValue(0.25);
		m_tau.init();

		// Deviation constraint threshold for repositioning location.
		m_epsilon = new PuDouble("epsilon");
		m_epsilon.addUpdateListener(this);
		m_epsilon.setDefBounds(0.0, 4000.0, 0.01, 0.1);
		m_epsilon.init();

		// Neighbourhood size (k-nearest-neighbours)
		m_numKnn = new PuInteger("k");
		m_numKnn.addUpdateListener(this);
		m_numKnn.setDefBounds(0, 100, 1, 1);
		m_numKnn.setDefValue(12);
		m_numKnn.init();

		// Damping factor for the normal update.
		m_d = new PuInteger("d");
		m_d.addUpdateListener(this);
		m_d.setDefBounds(0, 100, 1, 1);
		m_d.setDefValue(3);
		m_d.init();
		
		// Planer calculation Factor.
		m_alpha = new PuDouble("alpha");
		m_alpha.addUpdateListener(this);
		m_alpha.setDefBounds(0.0, 1.0, 0.05, 0.05);
		m_alpha.setDefValue(0.10);
		m_alpha.init();
	}

	/*
	 * Start up: loads the default model and sets up the tool.
	 */
	public void start() {
		super.start();
		PvViewerIf mv = getViewer();
		if (mv != null) {
			String model = mv.getParameter("model");
			if (model != null) this.m_fileName = PsConfig.getCodeBase() + model;
		}
		m_import.load(m_fileName);
		if (m_import.getGeometry() instanceof PgElementSet || 
			m_import.getGeometry() instanceof PgPointSet   ||
			m_import.getGeometry() instanceof PgPolygonSet    ) {
			addGeometry(m_import.getGeometry());
			fitDisplays();
		}
		setUp();
	}

	/*
	 * Sets the given geometry as the point set of this project.
	 */
	public boolean setGeometry(PgGeometryIf geom) {
		// Any geometry that is not a PgPointSet makes this cast throw.
		m_geom = (PgPointSet)geom;
		  m_pts = (PgPointSet)m_geom;
		return true;
	}

	/*
	 * Handles results of import thread.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_import) {
			PsDebug.notify("(m_import): called");
			if (m_import.getConfirm() == 2) {
				if (m_import.getGeometry() instanceof PgElementSet 	  ||
					m_import.getGeometry() instanceof PgPointSet 	  || 
					m_import.getGeometry() instanceof PgPolygonSet       ) {
					addGeometry(m_import.getGeometry());
	    		    fitDisplays();
				}
			} else if (m_import.getConfirm() == 1)   fitDisplays();
			else if   (m_import.getConfirm() == 0) {
				 m_geom = (PgPointSet)m_import.getGeometry();
			      if (!addGeometry(m_geom))		return;
			}
        	fitDisplays();
		}
		// This runs for every event, not only those from m_import, and rereads the geometry from
		// the import module.
		setUp();
	}

	/*
	 * Setting scope of this tool.
	 */
	public void setUp() {
		m_geom  = (PgPointSet)m_import.getGeometry();
		m_pts = (PgPointSet)m_geom;
		m_kdtree   = new PuKdTree(m_pts);
		m_kdtreeOnce = true;
		m_nov = m_pts.getNumVertices();
		System.out.println("Number of vertices in the geometry : " + m_nov);
		
		m_vertices = m_pts.getVertices();
		// m_kdtree and m_pts must be set before this call, because the average is computed from
		// kd-tree queries on m_pts.
		m_radius   = helper_averageKNNDistance();
		// The default deviation bound is twice the average kNN distance. Example: 0.1 gives
		// epsilon 0.2, so a move is accepted only while its squared offset is below 0.04.
		m_epsilon.setValue(2 * m_radius);
	}
	
	/*
	 * Main function of Tool 2: Point Set Denoising.
	 * It consists of two sub-functions: 
	 * 		2.1: Normal Field Denoising (2.1.1) + (2.1.2) + (2.1.3) 
	 * 		2.2: Feature Detection (2.2.1) + (2.2.2) + (2.2.3)
	 */
	public void pointSetDenoising() {
		// Fetch the parameters
		long stTime  = System.currentTimeMillis();
		int k 		 = m_numKnn.getValue();
		// Neighbourhoods are queried at 2.5 * radius, which is five times the average kNN
		// distance. Example: an average of 0.1 gives radius 0.2 and a query radius of 0.5.
		double radius       = 2*m_radius;
		System.out.println(" Radius (2*avg distance using KNN): " + radius);
		
		double tau       = m_tau.getValue();
		double epsilon   = m_epsilon.getValue();
		double alpha     = m_alpha.getValue();
		int numIt 		 = m_numIteration.getValue();
	    double rho  	 = m_rho.getValue(); 
		double d    	 = m_d.getValue();
		
		// Estimate Normals if not present.
		if(m_pts.getVertexNormal(0) == null){
			CreatePSNormals.createPointSetNormals(m_pts, k, -1.0);
			System.out.println("Normal field created");
			ConsistentNormals.createConsistentNormals(m_pts, m_kdtree, k, -1.0, true);
			System.out.println("Normal field oriented");
		}
		
		// copy the vertex positions.
		m_origVertPosition  =	PdVector.copyNew(m_vertices);
		// copy estimated normals before denoising
		m_updatedVertNormal =   PdVector.copyNew(m_pts.getVertexNormals());
		PdVector locVertNorm[]=	PdVector.copyNew(m_updatedVertNormal);
		
        // Neighbourhood N(i)
		m_omega = new PiVector[m_nov];
		for(int i = 0; i < m_nov; i++){
			m_omega[i] = m_kdtree.getNearestNeighbors(i, -1, 2.5 * radius, false);
		}	
		
		// Step of Iterations
		for(int it = 0; it < numIt; it++){
			// Step-2.1: Normal Field Denoising
			// Step-2.1.1: Calculation of NVNT using neighbourhood points.
			for(int i = 0; i < m_nov; i++){
				PdVector locNormPos = new PdVector(3);
				PdMatrix coVar = m2_1_1_calculateVNVT(m_pts, i, rho);
				
			    // Only if valid normal exists for covariance matrix.
			    if(coVar.m_data[0][0] + coVar.m_data[1][1] + coVar.m_data[2][2] != 0){
					// Fit a plane to the normals of points in the neighbourhood.
					PdMatrix optMat = m2_1_2_binaryOptimization(coVar, tau);
					// Recompute the normals.
					locNormPos = m2_1_3_normalUpdate(optMat, m_updatedVertNormal[i], d);  
					// Vertices with a zero-trace covariance are skipped and keep their normal of
					// the previous iteration or their input normal.
					locVertNorm[i] = PdVector.copyNew(locNormPos);
			    }
			}
			
			// Update current updatedVertexNormal.
			m_updatedVertNormal = PdVector.copyNew(locVertNorm);
			// An updated set of normal vectors.
			m_pts.setVertexNormals(locVertNorm);
			
			// Step-2.2:  Feature Detection 
			// Step-2.2.1-2: Calculation of CVCT 
			for(int i = 0; i < m_nov; i++){
				PdMatrix coVar = m2_2_calculateCovarMatrixFeatureDetection(m_pts, m_omega[i], i, rho);
			    
			    // Only if valid normal exists for covariance matrix.
			    if(coVar.m_data[0][0] + coVar.m_data[1][1] + coVar.m_data[2][2] != 0){
			       PdVector eValue= new PdVector(3);
			       // Eigenvalues are scaled to unit length before the tests against tau, so the
			       // class depends on their ratios, not on neighbourhood size. The indices of max,
			       // min and mid always sum to 0+1+2 = 3; if the max and min indices coincide, the
			       // derived mid index falls outside 0..2 and the vertex is left unchanged. Edge
			       // means min and mid below tau and max above it. Planar means only min below
			       // tau. Everything else, including ties equal to tau, is treated as a corner.
			       PdVector []eVector=PdVector.realloc(null,3,3);
			       
			       // eigen value/vector calculation.
			       PnJacobi.computeEigenvectors(coVar,3,eValue, eVector);

			       // normalising the eigen value.
			       eValue.normalize();		
			       
			       // Index of maximum eigen value.
			       int indexofmax = eValue.indexOfMax();
			       // Index of minimum eigen value.
			       int indexofmin = eValue.indexOfMin();
			       // Index of Mid eigen value.
			       int midIndex   = 3-indexofmax-indexofmin;
			       
			       // sorting of eigen values.
                   if((0<=midIndex)&&(midIndex<=2)){
                	   // if case for Edge case.
				       if(eValue.m_data[indexofmin] < tau && eValue.m_data[midIndex] < tau && eValue.m_data[indexofmax] > tau){
				    	   
				    	   // Get principal normal.
				    	   PdVector pNormal = eVector[indexofmax];
				    	   
				    	   // Edge Point Position Update.
				    	   PdVector shiftVert = m2_3_2_edgePtPosUpdate(m_pts, m_omega[i], i, pNormal);
				    	   
				    	   // Deviation Constraint check.
				    	   PdVector diffVert = PdVector.subNew(shiftVert, m_origVertPosition[i]);
				    	   // Squared lengths are compared, which avoids a square root. The
				    	   // distance is measured from the position before denoising, not the last
				    	   // iteration, so total drift over all iterations stays within epsilon.
				    	   if(diffVert.sqrLength() < (epsilon*epsilon)){
				    		   m_pts.setVertex(i, shiftVert);
				    	   }
				       }
                       
				       // else if case for Planer case.
				       else if(eValue.m_data[indexofmin] < tau && eValue.m_data[midIndex] > tau && eValue.m_data[indexofmax] > tau){
					       
					       // Planer structure.
					       PdVector vertPlanar = m2_3_3_planarPtPosUpdate(m_pts, radius, m_omega[i], i);
					       // A copy is made so the trial position can be checked against epsilon
					       // without touching the stored vertex.
					       PdVector LocationVert = PdVector.copyNew(m_pts.getVertex(i));
					       
					       // Step size editing.
					       vertPlanar.multScalar(alpha);
					       LocationVert.add(vertPlanar);
					       
					       // Deviation Constraint check.
					       PdVector diffVert = PdVector.subNew(LocationVert, m_origVertPosition[i]);
					       if(diffVert.sqrLength() < (epsilon*epsilon)){
					       	   m_pts.getVertex(i).add(vertPlanar);
					       }
				       }
				       
				       // else for Corner case.
				       else{
					       //Corner Point Position Update.
					       PdVector vertCorner = m2_3_1_cornerPtPosUpdate(m_pts, m_omega[i], i);
					       
					       // Deviation Constraint check.
					       PdVector diffVert = PdVector.subNew(vertCorner, m_origVertPosition[i]);
					       if(diffVert.sqrLength() < (epsilon*epsilon)){
					    	   m_pts.setVertex(i, vertCorner);
					       }
				       }
                   }
			    }
			}

			// KDTree and neighbourhood calculation if for every iteration.
			if(it < numIt-1 && !m_kdtreeOnce){
				// setUp sets m_kdtreeOnce to true, so rebuilding happens only after
				// setKdTreeOnce(false). It is skipped after the last iteration because the
				// neighbourhoods are no longer used.
				m_kdtree   = new PuKdTree(m_pts);
				for(int i = 0; i < m_nov; i++){
					m_omega[i] = m_kdtree.getNearestNeighbors(i, -1, 2.5*radius, false);
				}
			}
			
			// Display the Vertex update status of denoising step.
			PsDebug.showStatus(" Vertex Update " + (numIt > 1 ? (it/((double)numIt-1))*100 : 100) + "% ...");
		}		
		// Update the point set.
		m_pts.update(m_pts);
		// Display total time of denoising.
		long entTime = System.currentTimeMillis();
		System.out.println("Total time taken: " + (entTime - stTime)/1000.0);
	}
	
	/*
	 * Helper Functions of Feature Detection.
	 */
	
	/*
	 * Sub-Function 2.1.1: Calculation of normal vector covariance tensor using adjacent neighbours.
	 */
	public PdMatrix m2_1_1_calculateVNVT(PgPointSet pts, int vertInd, double rho){
		// Initialising.
		PdMatrix covMat = new PdMatrix(3,3);
		double weightSum = 0;
		
		// Get the vertex and its normals.
		@SuppressWarnings("unused")
		PdVector vertex = pts.getVertex(vertInd);
		PdVector centerVertNormal = pts.getVertexNormal(vertInd);
	
		// Iterate through the neighbours.
		int non = m_omega[vertInd].getSize();
	    for(int j = 0; j < non; j++){
	    	int nInd = m_omega[vertInd].getEntry(j);
	    	@SuppressWarnings("unused")
			PdVector locVert = pts.getVertex(nInd);
	    	PdVector neighVertNormal = pts.getVertexNormal(nInd);
	    	// Normals dot product.
	    	double angle = PdVector.dot(centerVertNormal, neighVertNormal);
	    	// Helper function for covariance matrix calculation.
	    	helper_calculateCovarMatrix(neighVertNormal);
	    	// Update threshold summation.
	    	if(angle > rho){
	    		weightSum += 1;
	    	}
	    	// Threshold does not match, so no covariance matrix.
	    	else {
	        	// m_covMatVec is a shared buffer. Zeroing it makes a neighbour whose normal fails
	        	// the rho test add nothing. If no neighbour passes, the zero matrix is returned
	        	// and the caller skips the vertex on its zero trace.
	        	m_covMatVec.multScalar(0);
	    	}
	        covMat.add(m_covMatVec);
	    }   
	    // Normalise or reset the covariance matrix value.
	    if(weightSum != 0){
	        covMat.multScalar(1/weightSum);
	    }
	    // Return back the covariance matrix.
	    return covMat;
	}
	
	/*
	 * Sub-function 2.1.2: Binary Eigen Value Optimation for least square fitting of normal vectors.
	 */
	public PdMatrix m2_1_2_binaryOptimization(PdMatrix mat, double tau){
		PdVector eValue= new PdVector(3);
		PdVector []eVector=PdVector.realloc(null,3,3);
		PdMatrix optMat = new PdMatrix(3,3);
		
		// Returning eigen vector with corresponding eigen values.
	    PnJacobi.computeEigenvectors(mat, 3, eValue, eVector);  
		
	    // Index of max and min eigen value.
	    int indexofmin = eValue.indexOfMin();
	    int indexofmax = eValue.indexOfMax();
	    
        // Binary Optimization Function.
	    // Min eigen value.
        if(eValue.m_data[indexofmin] < tau){
        	eValue.m_data[indexofmin] = 0;
	    }
	    else{
	    	eValue.m_data[indexofmin] = 1;
        }
        // The largest eigenvalue is always set to 1, so the result keeps at least the dominant
        // normal direction.
        eValue.m_data[indexofmax] = 1;
   
        // Mid eigen value.
        int midIndex = 3-indexofmax-indexofmin;
	    if(eValue.m_data[midIndex] < tau){
	    	eValue.m_data[midIndex] = 0;
        }
        else{
        	eValue.m_data[midIndex] = 1;
	    }
        
        // Resetting the eigen value for the eigen vectors.
        for(int j = 0; j < 3; j++){
        	 // optMat is the sum of e_j e_j^T weighted by the 0/1 eigenvalues, which makes it a
        	 // projector onto the kept eigenvectors. Example: eigenvalues (0.9, 0.3, 0.05) with
        	 // tau 0.25 become (1, 1, 0), so normals are projected onto the plane of the first two
        	 // eigenvectors.
        	 PdMatrix local =new PdMatrix(3,3);
        	 for(int k = 0; k < 3; k++){
        		 for(int m = 0; m < 3; m++){
        			 local.m_data[k][m] += eVector[j].m_data[k] * eVector[j].m_data[m];
        		 }
        	 }
        	 local.multScalar(eValue.m_data[j]);
        	 optMat.add(local);
        }        
        // Returning the optimised value.
        return optMat;
	}

	/*
	 * Sub-Function 2.1.3: Normal update.
	 */
	public PdVector m2_1_3_normalUpdate(PdMatrix covMat, PdVector vertexNormal, double d){
		PdVector upVec = PdVector.copyNew(vertexNormal);
		upVec.leftMultMatrix(covMat);
		// The result is normalize(M n + d n), so d weights the old normal. If M n is zero, the
		// result is the old normal itself, which stays defined as long as d is not 0.
		upVec.add(d, vertexNormal);
		upVec.normalize();
		return upVec;
	}
	
	public PdMatrix m2_2_calculateCovarMatrixFeatureDetection(PgPointSet pts, PiVector omega, int vertInd, double rho){
		// covariance matrix.
		PdMatrix covMat = new PdMatrix(3,3);
		// get the vertex and vertex normal.
		PdVector vertex = pts.getVertex(vertInd);
		PdVector centerVertNormal = pts.getVertexNormal(vertInd);
		// Initialising.
		// Add the first-front vertex.
		PuQueue featurePoints = new PuQueue(0);
		// The centre vertex is queued first, so nofp is at least 1 and the division by nofp below
		// never divides by zero.
		featurePoints.enqueue(vertInd);
		// Calculate the neighbour number.
		int non = omega.getSize();
		
	    for(int j = 0; j < non; j++){
	    	int nInd = omega.getEntry(j);
	    	PdVector locVert = pts.getVertex(nInd);
	    	PdVector neighVertNormal = pts.getVertexNormal(nInd);
	    	@SuppressWarnings("unused")
			PdVector diffVert = PdVector.subNew(locVert, vertex);
	    	// dot product of normals.
	    	double angle = PdVector.dot(centerVertNormal, neighVertNormal);
	    	if(angle > rho){
	    		// add the vertex to the queue list.
	    		featurePoints.enqueue(nInd);
	    	}
	    }

		int nofp = featurePoints.getNumEntries();
		
		// feature points and feature point normals.
	       PdVector featurePointVec[ ] = PdVector.realloc( null, nofp, 3);
	       PdVector featurePointNorm[ ] = PdVector.realloc( null, nofp, 3);
	       
	   	// Centroid of redundant vertices.
   		PdVector centroidFeature = new PdVector(3);
   		PdVector locfeature = new PdVector(3);
   	    int featureIndex;
   	    
	   	for(int i = 0; i < nofp; i++){
	   		// The order of extraction does not matter, because the centroid and the covariance are
	   		// both sums over the queued points.
	   		featureIndex = featurePoints.extractLast();
   			locfeature = m_pts.getVertex(featureIndex);
   			featurePointNorm[i] = m_pts.getVertexNormal(featureIndex);
			centroidFeature.add(locfeature);
		       featurePointVec[i] = locfeature;
		}
	   	
	   	centroidFeature.multScalar(1/((double)nofp));
       
	   	for(int i = 0; i < nofp; i++){
	   		PdVector diff=PdVector.subNew(centroidFeature, featurePointVec[i]);
	   		helper_calculateCovarMatrix(diff);
		    covMat.add(m_covMatVec);	
	   	}	   		
	   		
	   	if(nofp != 0){
	   		covMat.multScalar(1/((double)nofp));
	   	}
	    return covMat;
	} 

	/*
	 * Sub-Function 2.3.1: Corner location update.
	 */
	public PdVector m2_3_1_cornerPtPosUpdate(PgPointSet pts, PiVector omega, int vertInd){
		// Covariance matrix summation.
		PdMatrix coVarSum = new PdMatrix(3,3);
		// Matrix Vector Multiplication.
		PdVector coVarVecMult = new PdVector(3);
		// vertex.
		PdVector vertex = pts.getVertex(vertInd);
		
	    // Iterate through the neighbours.
		int non = omega.getSize();
	    for(int j = 0; j < non; j++){
	    	int nInd = omega.getEntry(j);
	    	PdVector locVert = pts.getVertex(nInd);
	    	PdVector locOut = new PdVector(3);
	      	@SuppressWarnings("unused")
			PdVector normVert = PdVector.subNew(vertex, locVert);
	    	PdVector neighVertNormal = pts.getVertexNormal(nInd);	
	    	
	    	// Covariance matrix .
	        helper_calculateCovarMatrix(neighVertNormal); 
	        coVarSum.add(m_covMatVec);
	        m_covMatVec.leftMultMatrix(locOut, locVert);
	        coVarVecMult.add(locOut);
	    }  
	    // Corner point.
	    coVarSum.invert();
	    PdVector updatedVert = new PdVector(3);
	    coVarSum.leftMultMatrix(updatedVert, coVarVecMult); 
	    return updatedVert;
	}

	/*
	 * Sub-Function 2.3.2: Edge Vertex location Update.
	 */
	public PdVector m2_3_2_edgePtPosUpdate(PgPointSet pts, PiVector omega, int vertInd, PdVector planeNormal){
		// Covariance matrix summation.
		PdMatrix coVarSum = new PdMatrix(3,3);
		// The vertex's own plane, with the principal normal, enters the system first. Neighbour
		// positions and normals then have their component along that normal removed before they
		// are added.
		helper_calculateCovarMatrix(planeNormal);
		coVarSum.add(m_covMatVec);
		// Matrix Vector Multiplication.
		PdVector coVarVecMult = new PdVector(3);
		// get the vertex.
		PdVector vertex = pts.getVertex(vertInd);
		// Matrix Vector Multiplication.
		PdVector locOutp = new PdVector(3);
		m_covMatVec.leftMultMatrix(locOutp, vertex);
		coVarVecMult.add(locOutp);
		// Iterate through the neighbours.
		int non = omega.getSize();
	    for(int j = 0; j < non; j++){
	    	int nInd = omega.getEntry(j);
	    	PdVector locVert = pts.getVertex(nInd);
	    	PdVector locOut = new PdVector(3);
	       
	    	// Finding the normal projection of location vertices onto the plane.
	       PdVector diffVert = PdVector.subNew(locVert, vertex);
	       double locProjVert = PdVector.dot(planeNormal, diffVert);
	       PdVector newLocProjVec = PdVector.copyNew(planeNormal);
	       newLocProjVec.multScalar(locProjVert);
	       PdVector projectedVert = PdVector.subNew(locVert, newLocProjVec);
	       
		   // Finding the normal projection of the neighbourhood normals onto the plane.
           PdVector neighVertNormal = pts.getVertexNormal(nInd);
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
	    coVarSum.leftMultMatrix(updatedVert, coVarVecMult); 
	    return updatedVert;
	}

	/*
	 * Sub-Function 2.3.3: Planar Vertex location Update.
	 */
	public PdVector m2_3_3_planarPtPosUpdate(PgPointSet pts, double radius, PiVector omega, int vertInd){
		// Initialising.
		double weightSum  = 0;
		double weightTotal =  0;
		PdVector vertex = pts.getVertex(vertInd);
		// Centre vertex Normal.
		PdVector centerVertNormal = (PdVector) pts.getVertexNormal(vertInd).clone();
	
	    // Iterate through the neighbours.
		int non = omega.getSize();
	    for(int j = 0; j < non; j++){
	    	int nInd = omega.getEntry(j);
	    	PdVector locVert = pts.getVertex(nInd);
	    	PdVector diffVert = PdVector.subNew(locVert, vertex);
	    	PdVector neighVertNormal = pts.getVertexNormal(nInd);
	    	PdVector angleDiff = PdVector.subNew(centerVertNormal, neighVertNormal);
	    	
	    	double angleNormPlane = PdVector.dot(centerVertNormal, diffVert);
	    	// The weights are Gaussians in the normal difference and in distance, scaled by
	    	// radius. Example: a neighbour at distance radius/2 gets a distance weight of exp(-1),
	    	// about 0.37.
	    	double weightAngle = Math.exp(-angleDiff.sqrLength()*8/(radius*radius));
	    	double weightDist  = Math.exp(-diffVert.sqrLength()*4/(radius*radius));
	    	weightSum   += angleNormPlane * weightDist * weightAngle;
	    	weightTotal += weightDist * weightAngle;
	    }  
	    // This is a weighted mean of the neighbours' signed heights above the tangent plane, taken
	    // along the centre normal. An empty neighbourhood gives 0/0 = NaN. The NaN then fails the
	    // caller's epsilon comparison, so the vertex stays put.
	    double weighFac = weightSum/weightTotal;
	    centerVertNormal.multScalar(weighFac);
	    return centerVertNormal;
	}
	
	/*
	 * Helper Function to calculate the covarcaiance matrix.
	 */
	public void helper_calculateCovarMatrix(PdVector vec){
		int size = vec.getSize();
		if(m_covMatVec == null)
		m_covMatVec = new PdMatrix(size, size);
		if((m_covMatVec.getNumCols() != size) || (m_covMatVec.getNumRows() != size)) 
		m_covMatVec.setSize(size);
		for(int k = 0; k < size; k++){
			for(int m = 0; m < size; m++){
				// The outer product vec vec^T is written into the shared m_covMatVec. The buffer
				// is reallocated only when the vector size changes, so every caller must read it
				// before the next call.
				m_covMatVec.m_data[k][m] = vec.m_data[k] * vec.m_data[m];
			}
		}
	}
	
	/*
	 * Helper function to calculate avearage distances of KNN of all the vertices.
	 */
	public double helper_averageKNNDistance(){
		// initialising distance.
		double dist = 0;
		// number of neighbours.
		int k = m_numKnn.getValue();
		// Neighbouring points and the number of all found.
		PiVector neighbourPoints;
		int num = 0;
		int nov = m_pts.getNumVertices();
		for(int i = 0; i < nov; i ++){
			// Query the k nearest neighbours.
			neighbourPoints = m_kdtree.getNearestNeighbors(i, k, -1, false);
			num += neighbourPoints.getSize();
			for(int j: neighbourPoints.m_data){
				dist += PdVector.dist(m_pts.getVertex(i), m_pts.getVertex(j));
			}
		}
		// Normalise the distance; k = 0 queries all points.
		if (num > 0)	dist		 /= num;
		return dist;
	}
	
	/*
	 * Method to report updated parameters.
	 */
	public boolean update(Object event) {
		if(event == m_tau){
			System.out.println(" Current Value of BEO Threshold: " + m_tau.getValue());
			return true;
		}
		if(event == m_numIteration){
			System.out.println(" Number of iterations : " + m_numIteration.getValue());
			return true;
		}
		if(event == m_rho){
			System.out.println(" Neighbourhood LBP Threshold : "+ m_rho.getValue());
			return true;
		}
		if(event == m_epsilon){
			System.out.println(" Deviation Constraint : " + m_epsilon.getValue());
			return true;
		}
		if(event == m_d){
			System.out.println(" Normal denoising damping factor: " + m_d.getValue());
			return true;
		}
		if(event == m_numKnn){
			System.out.println(" Number of nearest neighbours: " + m_numKnn.getValue());
			// Changing k recomputes m_radius but leaves epsilon at the value set in setUp.
			m_radius = helper_averageKNNDistance();
			return true;
		}				
		if(event == m_alpha){
			System.out.println(" Vertex repositioning step size: " + m_alpha.getValue());
			return true;
		}
		return super.update(event);
	}
	/*
	 * Visualisation of the normal field.
	 * Display dot product of each vertex normal with the normal of the first vertex.
	 */
	public void cosmetics_colorVertexBasedOn(){
		// Normal of the first vertex as reference.
		PdVector baseNormal = m_pts.getVertexNormal(0);
		PdVector angleDiff = new PdVector(m_nov);
		double l2Norm = 0;
		// Calculate angle difference.
		for(int i = 0; i < m_nov; i++){
			angleDiff.m_data[i] = PdVector.dot(baseNormal, m_pts.getVertexNormal(i));
			// This sums vertex lengths, so the printed value is the mean distance of the vertices
			// from the origin.
			l2Norm += m_pts.getVertex(i).length();
		}
		cosmetics_vecFieldVisCons(m_pts, angleDiff, "angleDiff");
		System.out.println("L2-Norm: " + (l2Norm/m_nov));
	}
	
	public void cosmetics_vecFieldVisCons(PgPointSet pts, PdVector vec, String name){
		PgVectorField vf = new PgVectorField(1);
		int nov = pts.getNumVertices();
		vf.setBasedOn(0);
		// Each call adds a new vector field to pts. Fields from earlier calls are not removed.
		pts.addVectorField(vf);
		vf.setName(name);
		vf.setGeometry(pts);
		vf.setNumVectors(nov);
		for(int k = 0; k < nov; k++){
			vf.setVector(k, vec.m_data[k]);
		}
		pts.update(pts);
	}
	
	public void setKdTreeOnce(boolean bool){
		m_kdtreeOnce = bool;
		if(bool){
			System.out.println(" Process kdtree and queries once.");
		}
		else{
			System.out.println(" Process kdtree and queries in each iteration.");
		}
	}
	
	public void load(String filepath) {
		// m_defFileName is static and the default constructor puts the code base in front of it,
		// so a file of the code base becomes the model of later instances, kept relative to it.
		String codeBase = PsConfig.getCodeBase();
		if (codeBase != null && filepath.startsWith(codeBase))
			m_defFileName = filepath.substring(codeBase.length());

		m_import.load(filepath);
		if (m_import.getGeometry() instanceof PgElementSet || 
				m_import.getGeometry() instanceof PgPointSet   ||
				m_import.getGeometry() instanceof PgPolygonSet    ) {
				addGeometry(m_import.getGeometry());
				fitDisplays();
			}
		setUp();
	}
	

}
