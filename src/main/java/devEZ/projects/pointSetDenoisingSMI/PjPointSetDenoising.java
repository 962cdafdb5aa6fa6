package devEZ.projects.pointSetDenoisingSMI;

import dev.util.kdtree.PuKdTree;

import devEZ.tools.C;

import syvaNo.utils.consistentNormals.ConsistentNormals;
import syvaNo.utils.createPSNormals.CreatePSNormals;

import java.awt.Color;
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

/**
 * Point set denoising using a sparse modelling approach.
 */
public class PjPointSetDenoising extends PjProject implements ActionListener {
    private static final long   serialVersionUID  = 1L;
    static String               m_defFileName     = "models/surfaces/cube_noisy.obj";
    protected String            m_fileName;
    protected PjImportModel     m_import;       // Import project.
    protected PgPointSet        m_pts;
    protected PuKdTree			m_kdtree;
    protected boolean			m_kdtreeOnce;
    protected PiVector[]			m_omega;
    protected int				m_nov;
    protected PdVector[]			m_vertices;
    protected	PdVector[]			m_updatedVertNormal = PdVector.realloc(null, m_nov, 3);

    protected PuInteger			m_numIteration;
    protected PuDouble			m_rho;
    protected PuDouble			m_tau;
    protected PuInteger			m_d;
    protected PuDouble			m_epsilon;
    protected PuDouble			m_alpha;		//This is the repositioning constant.

    protected PuInteger			m_numKnn;
    protected double			m_radius;

    protected PdMatrix			m_covMatVec;		//This is a variable used in covMat functions.

    protected PdVector[]			m_origVertPosition;	//The location of vertices at the instant the denoising code
    //is called. This is used to constrain the repostion.
    

	/**
	 * Create project with the default model file.
	 */
    public PjPointSetDenoising() {	
        this(PsConfig.getCodeBase()+m_defFileName);
    }
    
	/**
	 * Create project and set geometry name.
	 * @param fileName name of model file to load.
	 */
	public PjPointSetDenoising(String fileName) {
		super(fileName);
		if (fileName == null)
			fileName = "Unknown file name";
		m_fileName	= fileName;
		m_import	= new PjImportModel();
		// Suppress additional info panel to save space.
		m_import.setTypeOfInfoPanel(1);
		m_import.setFileName(fileName);
		m_import.addActionListener(this);		// Add this class as listener for pick events.


		// Initialize only if this class is not subclassed.
		if (getClass() == devEZ.projects.pointSetDenoisingSMI.PjPointSetDenoising.class) {
			init();
		}	
	}

	/**
	 * Initialize project with geometry of this project.
	 */
	public void init() {
		super.init();
		m_numIteration = new PuInteger("p");
		m_numIteration.addUpdateListener(this);
		m_numIteration.setDefBounds(1, 500, 1, 1);
		m_numIteration.setDefValue(50);
		m_numIteration.init();

		m_rho = new PuDouble("rho");
		m_rho.addUpdateListener(this);
		m_rho.setDefBounds(0.0, 1.0, 0.05, 0.05);
		m_rho.setDefValue(0.90);
		m_rho.init();

		m_tau = new PuDouble("tau");
		m_tau.addUpdateListener(this);
		m_tau.setDefBounds(0.0, 4000.0, 0.01, 0.1);
		m_tau.setDefValue(0.25);
		m_tau.init();

		m_epsilon = new PuDouble("epsilon");
		m_epsilon.addUpdateListener(this);
		m_epsilon.setDefBounds(0.0, 4000.0, 0.01, 0.1);
		m_epsilon.init();

		m_numKnn = new PuInteger("k");
		m_numKnn.addUpdateListener(this);
		m_numKnn.setDefBounds(0, 100, 1, 1);
		m_numKnn.setDefValue(12);
		m_numKnn.init();

		m_d = new PuInteger("d");
		m_d.addUpdateListener(this);
		m_d.setDefBounds(0, 100, 1, 1);
		m_d.setDefValue(3);
		m_d.init();

		m_alpha = new PuDouble("alpha");
		m_alpha.addUpdateListener(this);
		m_alpha.setDefBounds(0.0, 1.0, 0.05, 0.05);
		m_alpha.setDefValue(0.10);
		m_alpha.init();
	}
	
	/** Start this project. */
	public void start() {
		super.start();
		// analyze parameters
		PvViewerIf viewer	= getViewer();
		if(viewer != null) {
			String model = viewer.getParameter("model");
			if(model != null)
				m_fileName	= PsConfig.getCodeBase() + model;
		}
		m_import.load(m_fileName);
		if (	m_import.getGeometry() instanceof PgElementSet		||
			m_import.getGeometry() instanceof PgPointSet		||
			m_import.getGeometry() instanceof PgPolygonSet		){
			addGeometry(m_import.getGeometry());		// Add read and set geometry.
			fitDisplays();
		}	

		setUp();
	}


	/**
	 * Set geometry of this project.
	 * @param geom PgGeomety to set in project.
	 */
	public boolean setGeometry(PgGeometryIf geom){
		m_geom = (PgPointSet)geom;
		m_pts = (PgPointSet)m_geom;
		return true;
	}

	///////////////////////////////////////////////////////////////////////
	//// EVENT HANDLING                                                ////
	///////////////////////////////////////////////////////////////////////

	/**
	 * Get event from other classes.
	 */
	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == m_import){
			PsDebug.notify("(m_import): called");
			if(m_import.getConfirm() == 2){//new geometry,old geom not finished
				if (	m_import.getGeometry() instanceof PgElementSet		||
					m_import.getGeometry() instanceof PgPointSet		||
					m_import.getGeometry() instanceof PgPolygonSet		){
					addGeometry(m_import.getGeometry());		// Add read and set geometry.
					fitDisplays();
				}	
			}else if(m_import.getConfirm() == 1){//old geometry finished
				fitDisplays();
			}else if(m_import.getConfirm() == 0){//need to set new geometry
				m_geom = (PgPointSet)m_import.getGeometry();
				if(!addGeometry(m_geom))
					return;
			}
			fitDisplays();
		}
		// setUp runs for every action event, not only for those from m_import.
		setUp();
	}

	
	public	void setUp(){
		// The import geometry is cast to PgPointSet, so any other type throws ClassCastException.
		m_geom = (PgPointSet)m_import.getGeometry();						//get the geometry
		m_pts = (PgPointSet)m_geom;											//cast the geometry as pointset
		m_kdtree = new PuKdTree(m_pts);										//create a kdtree out of it
		// This resets m_kdtreeOnce to true, so per-iteration rebuilds must be requested again
		// after each setUp.
		m_kdtreeOnce = true;												//is the kdtree on everything once?
		m_nov = m_pts.getNumVertices();										//#vertices
		System.out.println("Number of vertices in the geometry : "+m_nov);	
		m_vertices = m_pts.getVertices();									//PdVector array of vertices
		m_radius = helper_averageKNNDistance();								//the radius of interest
		// Every setUp replaces the epsilon value with twice the mean kNN distance, including after
		// a reload or any action event.
		m_epsilon.setValue(2*m_radius);										//the constraints on repositioning
		m_pts.showVertexColors(true);
		m_pts.showVertices(true);
	}

	/**
	 * Denoise the point set by alternating normal updates and vertex repositioning.
	 */
	public void pointSetDenoising()
	{	long stTime = System.currentTimeMillis();
		int k 			= m_numKnn.getValue();			 				//number of nearest neighbours
		double radius 		= 2*m_radius;							//finding nearest neighbour search radius
		System.out.println(" Radius (2*avg distance using KNN): "+ radius);
		double tau		= m_tau.getValue();
		double epsilon	= m_epsilon.getValue();
		double alpha	= m_alpha.getValue();
		int numIt 		= m_numIteration.getValue();				// number of iterations for repeating 1)normal Updation and 2)repositioning
		double rho		= m_rho.getValue();
		double d		= m_d.getValue();
		/***************************************************************
                   *		(1.1) Normals and classes
                   *		1.1.1) create vertex normal field if it does not exist already
                   *		1.1.2) use 'consistent normals' to make the normal field consistent
                   ***************************************************************/	
		  if(m_pts.getVertexNormal(0) ==null)//check if the normal field exists 
		  {	
			  CreatePSNormals.createPointSetNormals(m_pts, k, -1);
			  System.out.println("Normal field created");
			  //(1.1.2)
			  ConsistentNormals.createConsistentNormals(m_pts, m_kdtree, k, -1, true);
			  System.out.println("Normal field oriented");
		  }//end or normals and class

		  /***************************************************************
                   *		(1) Normal Updation.
                                        *		1.1) Update Normal or check if I need to do it while I update the vertices
                                        *		1.2) The initial covariance matrix computation
                                        *		2.3) The Binary Optimisation Approach
                                        *		2.4) The edge region Processing
                                        *		2.5) The smooth region processing
                                        *		2.6) The corner region processing
                   ***************************************************************/
		  m_origVertPosition= PdVector.copyNew(m_vertices);	//the original vertex positions
		  
		  // Positions and normals are both copied, so the epsilon reference and the normal input
		  // stay fixed while m_pts is edited.
		  m_updatedVertNormal= PdVector.copyNew(m_pts.getVertexNormals());	//Vertex Normals for the pointset 
		  PdVector [] locVertNorm = PdVector.copyNew(m_updatedVertNormal);

		  //get the initial eigenvectors for updation (neighbourhood information)
		  m_omega = new PiVector[m_nov];
		  for(int i = 0; i<m_nov;i++)										//for i th vertex
		  {
			  // The ball radius is 2.5 times radius, which is 5 times the mean kNN distance. A
			  // mean of 0.01 gives 0.05.
			  m_omega[i] = m_kdtree.getNearestNeighbors(i, -1, 2.5*radius, false);//get neighbour vertex indices
		  }

		  // Dividing by numIt-1 makes the last iteration report 100%. With 50 iterations, it=49
		  // gives 49/49.
		  double numItDenom=numIt -1;
		  double epsilonSquared = epsilon*epsilon;
		  double epsilonScaled = 0.1*epsilon;
		  
		// Vertices are moved in place, so vertices later in the same pass already see their moved
		// neighbours. All normals of a pass, by contrast, are computed from the previous pass's
		// normals.
		for(int it = 0; it < numIt ; it++)									//do until it = #iterations
		{ 			

				//(1.1) Normal Updation
			for (int i = 0;i<m_nov;i++)
			{
				PdVector locNormPos = new PdVector(3);
				PdMatrix coVar =m2_1_1_calculateVNVT(m_pts,i, rho);
				// The trace is 0 when no neighbour with a nonzero normal passed the rho test,
				// leaving nothing to optimise, so this normal is not updated.
				if((coVar.m_data[0][0]+coVar.m_data[1][1]+coVar.m_data[2][2]) != 0)
				{
					PdMatrix optMat = m2_1_2_binaryOptimization(coVar,tau);
					locNormPos = m2_1_3_normalUpdate(optMat,m_updatedVertNormal[i],d);
					locVertNorm[i] = PdVector.copyNew(locNormPos);
				}
			
			}
			// Normals are stored only after every vertex is processed. A vertex skipped for a zero
			// trace keeps its normal of the previous iteration or its input normal.
			m_updatedVertNormal = PdVector.copyNew(locVertNorm);
			m_pts.setVertexNormals(locVertNorm);
			//(1.2) Vertex Updation
			
			for (int i =0;i<m_nov;i++)
			{
				PdMatrix coVar =m2_2_calculateCovarMatrixFeatureDetection(m_pts,m_omega[i],i, rho);
				// The trace is 0 when the centre and its rho-accepted neighbours share one
				// position, so there is no spread to classify.
				if((coVar.m_data[0][0]+coVar.m_data[1][1]+coVar.m_data[2][2]) != 0)
				{
					PdVector eValue = new PdVector(3);
					PdVector[] eVector = PdVector.realloc(null, 3, 3);
					PnJacobi.computeEigenvectors(coVar, 3, eValue, eVector);
					// Eigenvalues are scaled to unit length, so tau compares shares of spread
					// rather than absolute sizes. Raw (4,3,0) becomes (0.8,0.6,0), which is planar
					// with tau 0.25. Raw (1,0.1,0.05) becomes about (0.99,0.10,0.05), which is an
					// edge.
					eValue.normalize();
					int indexofmax = eValue.indexOfMax();
					int indexofmin = eValue.indexOfMin();
					// Indices 0, 1 and 2 sum to 3, so the middle index is 3 minus the other two.
					// When max and min report the same index, as with equal eigenvalues, the
					// result can leave 0..2 (0 and 0 give 3), and the vertex is left untouched
					// this pass.
					int midIndex =3-indexofmax-indexofmin;
					if (midIndex <0 ||midIndex >2)
						continue;
					
					// One dominant spread direction means the neighbours line up along an edge,
					// and two mean a plane. Everything else, including values exactly equal to
					// tau, falls to the corner branch.
					if (eValue.m_data[indexofmin]<tau
								&& eValue.m_data[midIndex]<tau
								&& eValue.m_data[indexofmax]>tau)//Edge region
					{
								PdVector pNormal = eVector[indexofmax];
								PdVector shiftVert= m2_3_2_edgePtPosUpdate(m_pts,m_omega[i],i,pNormal);
								PdVector diffVert= PdVector.subNew(shiftVert,m_origVertPosition[i]);
								//If the vertex is within reposition limits,reposition it
								if ((diffVert.sqrLength())<epsilonSquared)
								{
									m_pts.setVertex(i, shiftVert);
								}
								m_pts.setVertexColor(i, C.LIGHT_BEIGE);
					}
					else if (eValue.m_data[indexofmin]<tau && eValue.m_data[midIndex]>tau
									&&eValue.m_data[indexofmax]>tau)//planar region
					{
						PdVector vertPlanar=m2_3_3_planarPtPosUpdate(m_pts,radius,m_omega[i],i);
						// The candidate is tested on a copy, so the vertex moves only when the
						// step stays within epsilon.
						PdVector LocationVert = PdVector.copyNew(m_pts.getVertex(i));
						// With alpha 0.1 and a planar offset of 0.05 along the normal, the vertex
						// moves 0.005.
						vertPlanar.multScalar(alpha);
						LocationVert.add(vertPlanar);
						PdVector diffVert= PdVector.subNew(LocationVert,m_origVertPosition[i]);
						// If the vertex is within reposition limits,reposition it
						if (diffVert.sqrLength()<epsilonSquared)
						{
							m_pts.getVertex(i).add(vertPlanar);
						}
						m_pts.setVertexColor(i, Color.WHITE);
					}
					else //corner region
					{
						PdVector vertCorner = m2_3_1_cornerPtPosUpdate(m_pts,m_omega[i],i);						
						PdVector diffVert= PdVector.subNew(vertCorner,m_origVertPosition[i]);
						//If the vertex is within reposition limits,reposition it
						if ((diffVert.sqrLength())<epsilonSquared)
						{
							m_pts.setVertex(i, vertCorner);
						}
						m_pts.setVertexColor(i, C.LIGHT_TEAL);
					}
				}// end of Vertex Repositining of each point
			}// end of post update repositioning loops
			// Neighbourhoods are rebuilt only when m_kdtreeOnce is false, and not after the last
			// iteration, since no later pass would use them.
			if (it< numIt-1 && !m_kdtreeOnce)//iff not on everything once
			{
			m_kdtree = new PuKdTree(m_pts);//re kdTree						
			for(int i = 0; i<m_nov;i++)//for i th vertex	
			{
				m_omega[i] = m_kdtree.getNearestNeighbors(i,-1, 2.5*radius,false);//get neighbour vertex indices
			}
			}//update the omegas
			
			PsDebug.showStatus(
					" Vertex Update " + (numItDenom > 0 ? it/numItDenom*100 : 100) + "% ...");
		}// end of all the iterations
		m_pts.update(m_pts);
		long entTime = System.currentTimeMillis();
		System.out.println("Total time taken: "+((entTime-stTime)/1000.0));
	}//end of pointSetDenoising
	
	/****************************************************************************************
                                        * (1.Normal Update) 1.1,1.2 m2_1_1_calculateVNVT : computes the Vi. This is used
	 * 							to update normals
	 *
	 ****************************************************************************************/
	public	PdMatrix m2_1_1_calculateVNVT(PgPointSet pts,int vertInd,double rho)
	{
		// Averages n_j n_j^T over the neighbours in m_omega[vertInd] whose normals pass rho.
		// m_omega must already be filled for this vertex.
		PdMatrix covMat = new PdMatrix(3,3);
		double weightSum=0;
		//center normal vector
		PdVector vertex = pts.getVertex(vertInd);
		PdVector centerVertNormal = pts.getVertexNormal(vertInd);
		int non = m_omega[vertInd].getSize();//number of neigbours 
		//sum over all the neighbour's VN.VN^T
		for (int j=0;j<non;j++)
		{
			int nInd = m_omega[vertInd].getEntry(j);//neighbour index
			PdVector locVert = pts.getVertex(nInd);//vertex
			PdVector neighVertNormal = pts.getVertexNormal(nInd);//VertexNormaval
			double angle = PdVector.dot(centerVertNormal, neighVertNormal);
			helper_calculateCovarMatrix(neighVertNormal);
			PdMatrix VNVT = m_covMatVec;
			//now the rho thing comes into action
			if(angle>rho)
			{
				weightSum = weightSum+1;
			}
			else
			{
				// This zeroes the shared m_covMatVec, which the next helper call recomputes.
				VNVT.multScalar(0);
			}
			covMat.add(VNVT);
		}
		if(weightSum != 0)
		covMat.multScalar(1/weightSum);
		return covMat;
	}
	
	/****************************************************************************************
	 * 			                (2Normal Update) (3)	Binary Optimisation Approach 
	 * 			             	( 3)	The binary optimisation approach is m2_1_2_binaryOptimization
	 *					which reduces the noisy STerm
	 * @param mat the covariance matrix
	 * @param tau the eigenvalue threshold
	 * @return the binary optimised matrix
	 ****************************************************************************************/
	
	
	public	PdMatrix m2_1_2_binaryOptimization(PdMatrix mat,double tau)
	{
		// The matrix is rebuilt from its eigenvectors with eigenvalues snapped to 0 or 1. The
		// largest is always kept; the others are kept only at or above tau, which is compared
		// against raw eigenvalues here. The result projects onto the kept directions. eVector[j]
		// is paired with eValue[j].
		PdVector eValue = new PdVector(3);
		PdVector [] eVector = PdVector.realloc(null, 3, 3);
		PdMatrix optMat = new PdMatrix(3,3);
		PdMatrix localMat = new PdMatrix(3,3);
	//just need to get the eigenvalues and eigenvectors
		PnJacobi.computeEigenvectors(mat, 3,eValue, eVector);
	//get the indices of the min and max eigenvalues
		int indexofmin=eValue.indexOfMin();
		int indexofmax=eValue.indexOfMax();
		if(eValue.m_data[indexofmin]<tau)
			eValue.m_data[indexofmin]=0;
		else eValue.m_data[indexofmin]=1;
		
		eValue.m_data[indexofmax]=1;
		int midIndex = 3-indexofmax-indexofmin;
		if(eValue.m_data[midIndex]<tau)
			eValue.m_data[midIndex]=0;
		else eValue.m_data[midIndex]=1;
		
		for (int j=0;j<3;j++)
		{
			localMat = new PdMatrix(3,3);
          //create the matrix
			for (int k=0;k<3;k++)
			{
				for (int m=0;m<3;m++)
				{
					localMat.m_data[k][m] = localMat.m_data[k][m]+eVector[j].m_data[k]*eVector[j].m_data[m];
				}
			}
			localMat.multScalar(eValue.m_data[j]);
			optMat.add(localMat);
		}
			
		return optMat;
	
	}
	
	
	/***************************************************************************************************************
                                        * (4 Normal Update)       1.3    Update the Normal.
	 *
	 * @param covMat the binary optimised covMat
	 * @param vertexNormalNi the normal to be updated (N_i)
	 * @param d the damping factor
	 ********************************************************************************************************************/
	public PdVector m2_1_3_normalUpdate(PdMatrix covMat, PdVector vertexNormalNi, double d)
    {
		// Returns normalize(M n + d n). For n = a u + b w, with u kept by M and w removed, the u
		// share grows by (1+d)/d per step: 4/3 for d 3. A larger d damps the change.
		PdVector upVec = PdVector.copyNew(vertexNormalNi);
		upVec.leftMultMatrix(covMat);//vec multiplied by the matrix
		upVec.add(d,vertexNormalNi);
		upVec.normalize();
        return upVec;
    }
	
	
	/*******************************************************************************
                                        *  2 The initial covariance matrix computation
	 *         	(2.1,2.2,2.3) m2_2_calculateCovarMatrixFeatureDetection: computes(VT-Vi).(VT-Vi)^T. 
	 *                  This is used for feature detection.
	 * 
	 * @param pts The pointset
	 * @param omega The omegas
	 * @param vertInd the vertex of interest
	 * @param rho the threhold
	 * @return the covariance matrix of the feature points
	 * 
	 ******************************************************************************/
	public PdMatrix m2_2_calculateCovarMatrixFeatureDetection(PgPointSet pts, PiVector omega, int vertInd, double rho)
	{
		// Covariance of positions about their centroid, over the centre vertex plus the neighbours
		// whose normals pass rho.
		PdMatrix covMat = new PdMatrix(3,3);
		//center vertex
		PdVector vertex = pts.getVertex(vertInd);
		//center normal vector
		PdVector centerVertNormal = pts.getVertexNormal(vertInd);
		PuQueue featurePoints = new PuQueue(0);
		// Enqueuing the centre first makes nofp at least 1, so the divisions below never divide by
		// zero. Extraction order does not matter, since the centroid and the sum are order-free.
		featurePoints.enqueue(vertInd);
		//make a queue of location vertices
		int non = omega.getSize();
		for (int j=0;j<non;j++)
		{
			int nInd = omega.getEntry(j);//neighbour index
			PdVector locVert = pts.getVertex(nInd);//vertex
			PdVector neighVertNormal = pts.getVertexNormal(nInd);//VertexNormal
			PdVector VT_Vi              = PdVector.subNew(locVert,vertex);//difference vector
			double angle = PdVector.dot(centerVertNormal,neighVertNormal);
			if(angle>rho)
			{
				featurePoints.enqueue(nInd);
			}
		}
		//Now I have a pointset indices queue containing all
		//the indices which satisfy rho
		//retrieve the indices and calculate VT-Vi
		int nofp = featurePoints.getNumEntries();
		PdVector featurePointVec[] = PdVector.realloc(null,nofp,3);
		PdVector featurePointNorm[] = PdVector.realloc(null,nofp,3);
		PdVector centroidFeature = new PdVector(3);
		PdVector locfeature = new PdVector(3);
		
		//calculating the VT
		for (int i =0;i<nofp;i++)
		{
			
			int featureIndex = featurePoints.extractLast();
			
			locfeature  = m_pts.getVertex(featureIndex);
			featurePointNorm[i]  = m_pts.getVertexNormal(featureIndex);
			centroidFeature.add(locfeature);
			featurePointVec[i]=locfeature;
		}
		
		centroidFeature.multScalar((double)1/nofp);
		//calculating the VT-Vi
		for (int i=0;i<featurePointVec.length;i++)
		{
			
			PdVector diff= PdVector.subNew(centroidFeature,featurePointVec[i]);
			helper_calculateCovarMatrix(diff);//(VT-Vi)(VT-Vi)^T
			covMat.add(m_covMatVec);
		}
		if(nofp != 0)
		covMat.multScalar((double)1/(nofp));
		return covMat;
	}//end of m2_2_calculateCovarMatrixFeatureDetection
	
	/*************************************************************************************************
                                        * 	(3)Vertex Updation:
                                        *	Intersection of planes methods
	 *									
                                        *		1 Brute Force approach                  : Vertex Update in the corner region
	 ****************************************************************************************************/
		
	public PdVector m2_3_1_cornerPtPosUpdate(PgPointSet pts,PiVector omega,int vertInd)
	{
		// Solves (sum n_j n_j^T) x = sum n_j n_j^T v_j. This gives the point closest, in least
		// squares, to all neighbour tangent planes.
		PdMatrix coVarSum =new PdMatrix(3,3);
		PdVector coVarVecMult = new PdVector(3);
		//center vertex
		PdVector vertex = pts.getVertex(vertInd);//vertex of interest
		
		int non = omega.getSize();
		for (int j=0;j<non;j++)
		{
			int nInd = omega.getEntry(j);//neighbour index
			PdVector locVert = pts.getVertex(nInd);//vertex
			PdVector locOut = new PdVector(3);
			PdVector diff = PdVector.subNew(vertex,locVert);
			PdVector neighVertNormal = pts.getVertexNormal(nInd);//VertexNormal
			helper_calculateCovarMatrix(neighVertNormal);
			PdMatrix covMat = m_covMatVec;
			coVarSum.add(covMat);
			
			// locOut receives n_j n_j^T v_j. The shared matrix must be used here, before the next
			// helper call.
			covMat.leftMultMatrix(locOut,locVert);
			coVarVecMult.add(locOut);
		}
		coVarSum.invert();
		PdVector updatedVert = new PdVector(3);
		coVarSum.leftMultMatrix(updatedVert,coVarVecMult);
		return updatedVert;
	}//end of m2_3_1_cornerPtPosUpdate
	
	/***************************************************************************************************
                                        *	3 Edge point position update
                                        *
	 * @param pts pointset
	 * @param omega neighbours
	 * @param vertInd index of interest
	 * @param pNormal normal of the projection plane
	 ************************************************************************************************/
	
	public  PdVector m2_3_2_edgePtPosUpdate(PgPointSet pts,PiVector omega, int vertInd,PdVector pNormal)
	{
		// This is a least-squares point for an edge. It solves (P P^T + sum M_j) x = P P^T v_i +
		// sum M_j p_j, where P is pNormal and p_j is neighbour j projected into the plane through
		// v_i normal to P. M_j = m_j m_j^T, with m_j the neighbour normal minus its P component.
		// The first term holds the result in that plane.
		PdMatrix coVarSum = new PdMatrix(3,3);
		helper_calculateCovarMatrix(pNormal);//covariance matrix of edge
		PdMatrix covMat = m_covMatVec;
		// covMat aliases the shared m_covMatVec, so it is added here and multiplied with vertex
		// below before the loop's next helper_calculateCovarMatrix call overwrites it.
		coVarSum.add(covMat);
		PdVector coVarVecMult = new PdVector(3);
		PdVector vertex = pts.getVertex(vertInd);
		PdVector locOutp = new PdVector(3);
		covMat.leftMultMatrix(locOutp,vertex);
		coVarVecMult.add(locOutp);
		//for i th vertex, get the neighbours
		int non = omega.getSize();
		for (int j=0;j<non;j++)
		{
			int nInd = omega.getEntry(j);//neighbour index
			PdVector locVert = pts.getVertex(nInd);//vertex
			PdVector locOut = new PdVector(3);
			PdVector diffVert = PdVector.subNew(locVert,vertex);
			double locProjVert =PdVector.dot(pNormal,diffVert);//projection of v_j-v_i
			PdVector newLocProjVec = PdVector.copyNew(pNormal);
			newLocProjVec.multScalar(locProjVert);
			PdVector projectedVert = PdVector.subNew(locVert,newLocProjVec);
			//now create the projected normal
			PdVector neighVertNormal = pts.getVertexNormal(nInd);
			PdVector locVertNormVec = new PdVector(3);
			locVertNormVec.multScalar(pNormal,PdVector.dot(pNormal,neighVertNormal));
			PdVector projectedNormal = PdVector.subNew(neighVertNormal,locVertNormVec);
			helper_calculateCovarMatrix(projectedNormal);
			PdMatrix locCov = m_covMatVec;
			coVarSum.add(locCov);//update the covariance sum
			locCov.leftMultMatrix(locOut,projectedVert);
			coVarVecMult.add(locOut);
			
		}
		coVarSum.invert();
		PdVector updatedVert = new PdVector(3);
		coVarSum.leftMultMatrix(updatedVert,coVarVecMult);
		return updatedVert;
		
	}//end of edgePtPosUpdate
	
	
	/***************************************************************************************************************************
                                        * 4 Plane Update: Vertex located on a plane has a normal parallel to the plane.
                                        * 	Neighbours are weighted by their distance and normal deviation.
                                        * 	NOTE: Not to be confused with the denoising of normal
                                        *
	 *
	 * @param pts pointset
	 * @param radius radius of intrest
	 * @param omega neighbours
	 * @param vertInd vertex of interest
	 * @return returns vertex location update
	 ****************************************************************************************************************************/
	public PdVector m2_3_3_planarPtPosUpdate(PgPointSet pts, double radius,PiVector omega, int vertInd)
	{
		// Returns a displacement, not a position: N_i times the weighted mean of N_i·(V_j−V_i).
		// This moves V_i along its normal toward the neighbours' plane.
		double weightSum=0,weightTotal=0;
		PdVector vertex = pts.getVertex(vertInd);//V_i
		// Cloned because the result is scaled in place and returned.
		PdVector centerVertNormal = (PdVector)pts.getVertexNormal(vertInd).clone();//N_i
		//for i th vertex, get the neighbours
		int non = omega.getSize();
		for (int j=0;j<non;j++)
		{
			int nInd = omega.getEntry(j);//neighbour index
			PdVector locVert = pts.getVertex(nInd);//vertex		                   
			PdVector diffVert = PdVector.subNew(locVert,vertex);//V_j-V_i
			PdVector neighVertNormal = pts.getVertexNormal(nInd);//N_j
			PdVector angleDiff = PdVector.subNew(centerVertNormal,neighVertNormal);
			double angleNormPlane = PdVector.dot(centerVertNormal,diffVert);//N_i*(V_j-V_i)
			// With the passed radius r, a neighbour at distance r/2 gets a distance weight of
			// exp(-1), about 0.37. A normal difference of length r/2 gets exp(-2), about 0.14.
			double weightAngle  = Math.exp(-angleDiff.sqrLength()*8/(radius*radius));
			//exp(-8|N_i-N_j|^2/r^2)
			double weightDist   = Math.exp(-diffVert.sqrLength()*4/(radius*radius));//exp(-4|V_j-V_i|^2/r^2)
			double angleNormPlaneWeighted = angleNormPlane*weightDist*weightAngle;
			weightSum = weightSum+angleNormPlaneWeighted;
			double weightFactor = weightDist*weightAngle;
			weightTotal = weightTotal + weightFactor;
		}
		double weighFac = weightSum/weightTotal;
		centerVertNormal.multScalar(weighFac);
		return centerVertNormal;
	}//end of planarPtPosUpdate
	
	
	/*******************************************************************************************
	 * 
	 * Some common functions used everywhere
	 * Vector to Covariance Matrix 
	 * helper_calculateCovarMatrix: computes V.V^T.
	 * @param vec vector to get the covariance matrix of
	 * The result is stored in m_covMatVec.
	 *******************************************************************************************/
	
	public void helper_calculateCovarMatrix(PdVector vec)//Now m_covMatVec has the used matrix.
	{
        // The result is written into the shared m_covMatVec, not returned. Any caller keeping the
        // reference sees it change on the next call, and scaling it edits the shared matrix. It is
        // resized only when the vector length changes. For (a,b,c), entry [0][1] is a*b.
        int      size      = vec.getSize();
        if( m_covMatVec == null){
            m_covMatVec = new PdMatrix(size, size);
        }
        if( m_covMatVec.getNumCols() != size || m_covMatVec.getNumRows() != size) {
            m_covMatVec.setSize(size);
        }
        for(int k = 0; k < size; k++){
            for(int m = 0; m < size; m++){
            	m_covMatVec.m_data[k][m] = vec.m_data[k]*vec.m_data[m];
            }
        }
    }
	

	/************************************************************************************
	 *This function get the average nearest point distance
	 @return returns double 
	***********************************************************************************/
	public double helper_averageKNNDistance(){
		// Sums each vertex's distances to its k nearest neighbours, or to all points for k 0, and
		// divides by their number. With k 12, 1000 vertices and a sum of 120, the result is 0.01.
		// m_kdtree and m_pts must be set by setUp first.
		double dist = 0.0;
		int k = m_numKnn.getValue();
		int nov = m_pts.getNumVertices();
		int num = 0;
		for (int i = 0;i<nov;i++)
		{
			PiVector nearestNeighbors = m_kdtree.getNearestNeighbors(i, k,-1, false);
			int[] neighborsData = nearestNeighbors.m_data;
			num += neighborsData.length;
			for (int j:neighborsData)
			{
				dist += PdVector.dist(m_pts.getVertex(i), m_pts.getVertex(j));
			}
		}
		if (num > 0)
			dist = dist/num;
		return dist;		
	}
	
	/////////////////////////////////////////////////////////////////
	// Hear updates from Dialogues etc.
	////////////////////////////////////////////////////////////////
	public boolean update(Object event) {

		if (event == m_tau) {
			System.out.println(" Current Value of BEO Threshold: "+m_tau.getValue());
			return true;
		} 
		else if (event == m_numIteration) {
			System.out.println(" Number of iterations : "+m_numIteration.getValue());
			return true;
		}
		else if (event == m_rho) {
			System.out.println(" Neighbourhood LBP Threshold : "+m_rho.getValue());
			return true;
		}
		else if (event == m_epsilon) {
			System.out.println(" Deviation Constraint : "+m_epsilon.getValue());
			return true;
		}
		else if (event == m_d) {
			System.out.println(" Normal denoising damping factor: "+m_d.getValue());
			return true;
		}
		else if (event == m_numKnn) {
			System.out.println(" Number of nearest neighbours: "+m_numKnn.getValue());
			// Only m_radius is refreshed; epsilon keeps its value until the next setUp.
			m_radius = helper_averageKNNDistance();
			return true;
		}
		else if (event == m_alpha) {
			System.out.println(" Vertex repositioning step size: "+m_alpha.getValue());
			return true;
		}
		return super.update(event);
	}


	///////////////////
	///H E L P E R ///
	/////////////////
	public void cosmetics_colorVertexBasedOn(){
		PdVector baseNormal = m_pts.getVertexNormal(0);//take the first vertex normal as base
		PdVector angleDiff = new PdVector(m_nov);
		double l2Norm = 0;
		for (int i = 0; i < m_nov; i++){
			// angleDiff holds the cosine between each normal and the normal of vertex 0. The
			// printed value is the mean distance of the vertices from the origin.
			angleDiff.m_data[i]= PdVector.dot(baseNormal,m_pts.getVertexNormal(i));//N_j.N_0
			l2Norm+= m_pts.getVertex(i).length();
		}
		cosmetics_vecFieldVisCons(m_pts, angleDiff,"angleDiff");
		System.out.println("L2-Norm: "+(l2Norm/m_nov));
	}//end of colorVertexBasedOne

	public void cosmetics_vecFieldVisCons(PgPointSet pts, PdVector vec,String name){
		PgVectorField vf = new PgVectorField(1); 
		int nov = pts.getNumVertices();
		vf.setBasedOn((int)0); //either vertices or element based
		pts.addVectorField(vf);
		vf.setName(name);
		vf.setGeometry(pts); //here we put the pointset where i expect the vector to be visualised
		vf.setNumVectors(nov); //set the number of vectors/vertices
		for (int k=0; k<nov; k++){
			vf.setVector(k, vec.m_data[k]); //vector k to belong to the vertex k!
		}
		pts.update(pts); //updates the pointset geometry and visualises the vf/
	}
	
	public void setKdTreeOnce(boolean bool){
		// Passing false makes the iteration loop rebuild the kd-tree and neighbourhoods after
		// every iteration but the last.
		m_kdtreeOnce = bool;
		if (bool)
		{System.out.println(" Process kdtree and queries once.");}
		else
		{System.out.println(" Process kdtree and queries in each iteration.");}
		
	}

	public void load(String filepath) {
		// m_defFileName is static and the default constructor puts the code base in front of it,
		// so a file of the code base becomes the model of later instances, kept relative to it.
		String codeBase = PsConfig.getCodeBase();
		if (codeBase != null && filepath.startsWith(codeBase))
			m_defFileName = filepath.substring(codeBase.length());
		m_import.load(filepath);
		if (	m_import.getGeometry() instanceof PgElementSet		||
			m_import.getGeometry() instanceof PgPointSet		||
			m_import.getGeometry() instanceof PgPolygonSet		){
			addGeometry(m_import.getGeometry());		// Add read and set geometry.
			fitDisplays();
			}	

		setUp();		
	}

} // PjPointSetDenoising
