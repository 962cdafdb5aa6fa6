package zalveRel.SpaceSmooth;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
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
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgVertexStar;
import jvx.numeric.PnJacobi;
import jvx.util.PuQueue;

public class PjSpaceSmooth extends PjProject implements ActionListener {
	private static final long serialVersionUID = 1L;

	private static String m_defFileName ="models/numeric/Octahedron_noisy_512.jvx";

	protected String m_fileName;//to generate the input file's name

	protected PjImportModel m_import;

	protected PgElementSet m_refGrid = new PgElementSet(3);

	/*radius for local fitting*/
	protected PuDouble m_featureRadius;

	protected PuInteger m_centerVert;

	protected PuDouble m_variance;

	protected PuDouble m_dampingFactor;

	protected PuInteger m_numIteration;

	protected PuDouble m_multiPurpose;//created for multi purpose


	protected PdVector[] m_vertCoeff;
	protected PiVector[] m_elements;

	protected PiVector[] m_elemNeigh;

	protected PdVector[] m_elemNormals;

	protected PdVector[] m_vertices;

	protected PiVector m_elemperVert;//elem per vertex

	protected int m_nov; //number of vertices of grid
	protected PgElementSet m_geomExp;//Geometry of the expanded mesh points

	protected PgVertexStar m_S; 			// Vertex star data structure.

	protected int m_noe; //number of elements

	protected int m_noedge; //number of edges

	PdVector m_edgeDist;

	PdVector m_dirDualCurv;// directional curvature per element

	/** keeps track of element's status for mean defmat curv carry out*/
	int[] m_elemStatusDef;

	/** mean deformation vector*/
	PdVector m_meanDefVec;

	PdVector m_avgDistFacet;

	PdMatrix m_avgCovariance = new PdMatrix(3,3);

	/**
	 * m_noe is still 0 when fields initialize, so this array is empty until dualMeshDirCurv
	 * replaces it with a copy of the element normals.
	 */
	PdVector[] m_elemNormUp 		= PdVector.realloc(null,m_noe,3);

	PdVector[] m_edgeNormNoisy;

	PgPointSet m_pointSet2;

	PdMatrix[] m_avg2Dcovar;

	PdVector[] m_upDatedNorm;

	PdVector m_dihArrEdge;

	PdVector m_dihArrVert;

	PdMatrix[] m_coVarArea;

	/** Array of matrices and eigen stuff*/
	PdMatrix m_covMatVec;
	PdMatrix[] m_coVar ;PdVector[] m_eigValue ;

	PdVector[] m_eigValue2ring ;
	PdMatrix m_quadErr;

	PdMatrix m_anisoCovar ;

	/** proposed smoothing techinques*/
	PdVector m_adaLap;
	PdVector m_biLap;
	/** centroid of an element, set by centroidElem */
	PdVector m_centroid;

	/** keeps track of element's status*/
	int[] m_elemStatus;

	public PjSpaceSmooth(){
		this(PsConfig.getCodeBase()+m_defFileName);
	}

	public PjSpaceSmooth(String fileName) {
		super(fileName);
		if (fileName == null) fileName = "Unknown file name";
		m_fileName = fileName;

		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);// import assistance mode
		m_import.setFileName(fileName);
		m_import.addActionListener(this);
		// init runs here only for this exact class, so a subclass must call init after its own
		// construction.
		if (getClass() == PjSpaceSmooth.class)
			init();
	}


	public void init() {
		super.init();
		m_featureRadius = new PuDouble("Feature Radius");
		m_featureRadius.addUpdateListener(this);
		m_featureRadius.setDefBounds(0.0, 1000.0, 0.1, 0.1);
		m_featureRadius.setDefValue(0.05);
		m_featureRadius.init();

		m_centerVert = new PuInteger("Center Vertex");
		m_centerVert.addUpdateListener(this);
		m_centerVert.setDefBounds(0, 100000, 1, 1);
		m_centerVert.setDefValue(0);
		m_centerVert.init();

		m_variance = new PuDouble("Feature Variance");
		m_variance.addUpdateListener(this);
		m_variance.setDefBounds(0., 10., 0.01, 0.01);
		m_variance.setDefValue(0.3);
		m_variance.init();

		m_dampingFactor = new PuDouble("Damping Factor");
		m_dampingFactor.addUpdateListener(this);
		m_dampingFactor.setDefBounds(0., 20., 1, 1);
		m_dampingFactor.setDefValue(3.0);
		m_dampingFactor.init();

		m_numIteration = new PuInteger("Iterations");
		m_numIteration.addUpdateListener(this);
		m_numIteration.setDefBounds(1, 100, 1, 1);
		m_numIteration.setDefValue(5);
		m_numIteration.init();

		m_multiPurpose = new PuDouble("Multi Purpose");
		m_multiPurpose.addUpdateListener(this);
		m_multiPurpose.setDefBounds(0., 1., 0.05, 0.05);
		m_multiPurpose.setDefValue(0.8);
		m_multiPurpose.init();

	}

	/**
	 * Load the model and set it as geometry.
	 */
	public void start() {
		super.start();
		// Load a model.
		PvViewerIf viewer = getViewer();
		if (viewer != null) {
			String model  = viewer.getParameter("model");
			// A viewer "model" parameter replaces the file name, resolved against the code base.
			if (model != null)	m_fileName = PsConfig.getCodeBase() + model;		
		}
		m_import.load(m_fileName);
		PgGeometryIf geom  = m_import.getGeometry();
		setGeometry(geom);	
	}

	public void actionPerformed(ActionEvent event){

		if (event.getSource() == m_import){
			PsDebug.notify("(m_import): called");
			PgElementSet m_anElemSet;

			if (m_import.getConfirm() == 2){

				if (m_import.getGeometry() instanceof PgElementSet){
					// Imported object was of type ElementSet...
					addGeometry(m_import.getGeometry());
					fitDisplays();
				}
			}

			else if (m_import.getConfirm() == 1){
				fitDisplays();
			}

			else if (m_import.getConfirm() == 0) {
				m_anElemSet = (PgElementSet) m_import.getGeometry();

				// Returns early when the geometry is not added, leaving the cached arrays below
				// unchanged.
				if (!addGeometry(m_anElemSet))
					return;
			}
			fitDisplays();

		}

		// Runs for every action event and recaches all arrays from m_geom, which must be a
		// PgElementSet or the cast throws.
		m_geomExp = (PgElementSet)m_geom;
		m_nov = m_geomExp.getNumVertices();
		m_noe = m_geomExp.getNumElements();

		m_noedge = m_geomExp.getNumEdges();
		m_elements = m_geomExp.getElements();
		m_vertices = m_geomExp.getVertices();
		m_elemNeigh = m_geomExp.getNeighbours();

		m_S = new PgVertexStar();
		PgElementSet.triangulate(m_geomExp);

		m_elemperVert = PgVertexStar.getElementPerVertex(m_geomExp);
		m_geomExp.makeElementNormals();
		m_elemNormals = m_geomExp.getElementNormals();

		System.out.println("Number of vertices in the geometry :"+" "+m_nov);
	}

	/**
	 * Stores the length of each edge in m_edgeDist, every edge counted once.
	 */
	public void avgEdgeLength(){
		// One slot per edge, since every edge is stored exactly once.
		m_edgeDist = new PdVector(m_noedge);
		double Dist_Grid = 0.;
		int Index_Grid = 0;
		for (int i = 0; i < m_noe; i++){
			int size = m_elements[i].getSize();
			for (int j = 0; j < size; j++){
				// only take the edge from the element with the higher index
				if (m_elemNeigh[i].m_data[j] < i){
					int vert1 = m_elements[i].m_data[(j+1)%size];
					int vert2 = m_elements[i].m_data[(j+2)%size];
					Dist_Grid = m_vertices[vert1].dist(m_vertices[vert2]);
					m_edgeDist.m_data[Index_Grid] = Dist_Grid;
					Index_Grid++;
				}
			}
		}
	}

	
	/** 
	 * It visualize the discrete curvature measures.
	 *  
	 *  */
	public void meanCurv(){

		m_vertCoeff = PdVector.realloc(null,m_nov,3);

		if (m_vertCoeff == null || m_vertCoeff.length < m_nov){
			m_vertCoeff = PdVector.realloc(null,m_nov,3);	

		}else{
			for (int i = 0; i<m_nov; i++){
				m_vertCoeff[i].setConstant(0.);

			}
		}

		// Store the dimension of geometry as an index.
		int dim = m_geom.getDimOfVertices();

		// Helping geometry vectors.
		PdVector he = new PdVector(dim);//H multed by A31 multed by E31, --he
		double[] cot= new double[3];
		double[] cotNei = new double[3];

		// Browse through all elements and get the mean curvature contribution for each neighbour vertex.
		for (int i=0; i<m_noe;++i){
			PiVector elem = m_elements[i];

			double area1 = m_geomExp.getAreaOfElement(i);
			PuVectorGeom.ctg(cot,m_vertices[elem.m_data[0]], m_vertices[elem.m_data[1]],	m_vertices[elem.m_data[2]] );

			// consider for anyone of 3 neighboured elements.
			for (int j = 0; j < 3; j++) {
				// Get neighbour triangle and compute its cotangents.
				if(m_elemNeigh[i].m_data[j]>=i){
					// Only neighbours with index ≥ i are used, so each interior edge is handled
					// once. Boundary edges, with negative neighbour index, are skipped.
					PiVector elemNei = m_elements[m_elemNeigh[i].m_data[j]];
					double area2 = m_geomExp.getAreaOfElement(m_elemNeigh[i].m_data[j]);
					PuVectorGeom.ctg(cotNei,m_vertices[elemNei.m_data[0]], m_vertices[elemNei.m_data[1]],
							m_vertices[elemNei.m_data[2]]);
					// Local index in the neighbour from which an, bn and cn are read cyclically,
					// mirroring a, b and c.
					int oppVert = ((PgElementSet)m_geom).getOppVertexLocInd(i,j);
					int a=elem.m_data[j];
					int b=elem.m_data[(j+1)%3];
					int c=elem.m_data[(j+2)%3];

                    int an=elemNei.m_data[oppVert];
                    int bn=elemNei.m_data[(oppVert+1)%3];
                    int cn=elemNei.m_data[(oppVert+2)%3];

					// Setup curvature vector.
                    for (int k=0; k<dim; ++k){

                    	// Curv vector path.
                    	he.m_data[k]=0.5*(area1*(cot[(j+1)%3]*(m_vertices[c].m_data[k]-m_vertices[a].m_data[k])
                    			+cot[(j+2)%3]*(m_vertices[b].m_data[k]-m_vertices[a].m_data[k]))
							    		 +area2*(cotNei[(oppVert+1)%3]*(m_vertices[cn].m_data[k]-m_vertices[an].m_data[k])
			    		   +cotNei[(oppVert+2)%3]*(m_vertices[bn].m_data[k]-m_vertices[an].m_data[k])))/(area1+area2);
                    }

                    // Add up the contribution on the vertices of the shared edge.
                        m_vertCoeff[b].sub(he);
                        m_vertCoeff[c].sub(he);
				}//end if

		}
		}
		// Refreshes the displayed geometry after the coefficients change.
		m_geomExp.update(m_geomExp);
	}
	public void dualMeshDirCurv(){
		m_dirDualCurv = new PdVector(m_noe);
		avgDistFace();
		// Each element's search ball uses twice this average as its radius.
		double radius = m_avgDistFacet.average();

		System.out.println(" average edge length: "+radius);
		// The neighbourhood searches read normals from this copy, so it must be set before
		// avgCovCurvElem and defMatCurvatureMetric run.
		m_elemNormUp = PdVector.copyNew(m_elemNormals);

		PdVector eigVecFeature = new PdVector(m_noe);

		// mean def mat curv vec
		PdVector meanDefCurv = new PdVector(m_noe);
        PdMatrix rotMat = new PdMatrix(3);
        PdMatrix scaleMat = new PdMatrix(3);
        PdMatrix defMat = new PdMatrix(3);
        PdVector sqrtEigVal = new PdVector(3);
        
		//least eigen noisy
		PdVector[] leigvec = PdVector.realloc(null,m_noe,3);// least eigenvector
		PdVector[] heigvec = PdVector.realloc(null,m_noe,3);// highest
		PdVector[] meigvec = PdVector.realloc(null,m_noe,3);

		//least eigen deformed
		PdVector[] leigvecd = PdVector.realloc(null,m_noe,3);
		PdVector[] heigvecd = PdVector.realloc(null,m_noe,3);
		PdVector[] meigvecd = PdVector.realloc(null,m_noe,3);
		for (int i = 0; i<m_noe; i++)
		{
			// Must precede reading m_avgCovariance. It also writes m_dirDualCurv[i], which needs
			// the allocation above.
			avgCovCurvElem(m_geomExp,i,2*radius);

			PdVector eValue = new PdVector(3);// eigen val.
			PdVector[] eVector = PdVector.realloc(null,3,3); // eigen vectors
			PnJacobi.computeEigenvectors(m_avgCovariance,3,eValue,eVector);

			// abs keeps tiny negative eigenvalues from round-off out of sqrt.
			sqrtEigVal.m_data[0]=Math.sqrt(Math.abs(eValue.m_data[0]));
			sqrtEigVal.m_data[1]=Math.sqrt(Math.abs(eValue.m_data[1]));
			sqrtEigVal.m_data[2]=Math.sqrt(Math.abs(eValue.m_data[2]));

			rotMat.setColumns(eVector);
			scaleMat.setDiagonal(sqrtEigVal);
			// defMat = R·S: each eigenvector column is scaled by the square root of its
			// eigenvalue.
			defMat.mult(rotMat,scaleMat);
			/**
			 * New Deformation Matrix computation, 
			 * eigen vectors and eigenvalues computation
			 */
			PdVector eValueDef = new PdVector(3);
			PdVector[] eVectorDef = PdVector.realloc(null,3,3);
			PnJacobi.computeEigenvectors(defMat,3,eValueDef,eVectorDef);

			//method of computing mean curvature deformation
			defMatCurvatureMetric(m_geomExp,i, 2*radius,defMat);
			meanDefCurv.m_data[i] = m_meanDefVec.length();

			int indexofmin = eValue.indexOfMin();
			int indexofmax = eValue.indexOfMax();
			// Local indices 0, 1 and 2 sum to 3, so the middle index is what remains. For example,
			// min 2 and max 0 give 1. This relies on indexOfMin and indexOfMax differing.
			int midIndex = 3 -indexofmax-indexofmin;

			int imin = eValueDef.indexOfMin();
			int imax = eValueDef.indexOfMax();
			int imid = 3 -imax-imin;

			// Sum of the two smaller eigenvalues.
			eigVecFeature.m_data[i] = eValue.sum() - eValue.max(); 

			// Scaling by 1 copies the chosen eigenvector into the preallocated vector.
			leigvec[i].multScalar(eVector[indexofmin],1.);
			heigvec[i].multScalar(eVector[indexofmax],1.);
			meigvec[i].multScalar(eVector[midIndex],1.);

			leigvecd[i].multScalar(eVectorDef[imin],1.);
			heigvecd[i].multScalar(eVectorDef[imax],1.);
			meigvecd[i].multScalar(eVectorDef[imid],1.);

		}

		vecFieldVisCons(m_geomExp, m_dirDualCurv, "dual Curvature");
		vecFieldVisCons(m_geomExp, eigVecFeature, "Eig Feature");
		vecFieldVisCons(m_geomExp, meanDefCurv, " mean curv");

		vecFieldVis3d(m_geomExp, leigvec, " least EigenVec");
		vecFieldVis3d(m_geomExp, heigvec, " highest EigenVec");
		vecFieldVis3d(m_geomExp, meigvec, " mid EigenVec");

		vecFieldVis3d(m_geomExp, leigvecd, " least EigenVecdef");
		vecFieldVis3d(m_geomExp, heigvecd, " highest EigenVecdef");
		vecFieldVis3d(m_geomExp, meigvecd, " mid EigenVecdef");

		System.out.println(" Done :");
	}
	/**
	 * vec needs at least one entry per element. Each call adds another vector field to geom rather
	 * than replacing one.
	 */
	public void vecFieldVisCons(PgElementSet geom, PdVector vec, String name){

		PgVectorField vf = new PgVectorField(1);
		int noe = geom.getNumElements();
		vf.setBasedOn(1);// for elements
		geom.addVectorField(vf);
		vf.setName(name);
		vf.setGeometry(geom);
		vf.setNumVectors(noe);
		for (int k = 0; k < noe; k++)
			vf.setVector(k,vec.m_data[k]);
		geom.update(geom);// it is visualized differently each time, renewed
	}
	/**
	 * vec needs one 3-vector per element. Each call adds another field.
	 */
	public void vecFieldVis3d(PgElementSet geom, PdVector[] vec, String name){

		PgVectorField vf = new PgVectorField(3);
		int noe = geom.getNumElements();
		vf.setBasedOn(1);// for elements
		geom.addVectorField(vf);
		vf.setName(name);
		vf.setGeometry(geom);
		vf.setNumVectors(noe);
		vf.showVectorArrows(true);
		for (int k = 0; k < noe; k++)
			vf.setVector(k,vec[k]);
		geom.update(geom);// it is visualized differently each time, renewed
	}
	/**
	 * Flood-fills from startElem over neighbour links, taking only elements whose centroid lies
	 * within radius of the start centroid, so the region stays connected. It leaves the deformed
	 * mean vector in m_meanDefVec.
	 */
	public void defMatCurvatureMetric(PgElementSet geom,int startElem, double radius,PdMatrix defoMat){
		// m_elemStatusDef holds the start element that last visited each entry, so it never needs
		// clearing between calls. Marks left by other start elements never equal startElem. It is
		// reallocated only when the element count changes.
		if (m_elemStatusDef == null || m_elemStatusDef.length != m_noe){
			m_elemStatusDef = new int[m_noe];
			for (int i = 0; i < m_noe; i++)
				m_elemStatusDef[i] = -1;//not visited
		}
		m_meanDefVec = new PdVector(3);
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);//enque the first element
		m_elemStatusDef[startElem] = startElem;

		// Sized for three neighbours, so elements must be triangles.
		boolean[] elemInBall = new boolean[3];
		centroidElem(startElem);  // results in m_centroid variable

		PdVector centroidCentre = PdVector.copyNew(m_centroid);
		int counter = 0;
		double totArea = 0.;//intiallizing total area with zero
		while (!queue.isEmpty()){
			int elemInd = queue.extractFirst();
			// Get the element's neighbors
			PiVector neighElem = geom.getNeighbour(elemInd);
			int nSize = neighElem.getSize();
			for (int i = 0; i < nSize; i++){
				int nInd = neighElem.m_data[i];
				if (nInd <0) continue;
				centroidElem(nInd);
				PdVector locDiff = new PdVector(3);
				locDiff.sub(m_centroid, centroidCentre);

				// Squared length is compared with radius² to avoid a square root.
				double diffLen = locDiff.sqrLength();
				// Check if the element's centroid is inside the ball
				elemInBall[i] = diffLen < radius*radius ?true : false;
				if (elemInBall[i] == true && m_elemStatusDef[nInd] != startElem){
					//directional vector computation in the normal plane

					PdVector locMeanVec = new PdVector(3);
					locMeanVec.leftMultMatrix(defoMat, locDiff);

					double magnitude =  locMeanVec.length();

					PdVector locDiffTan = new PdVector(3);
					locDiff.orthogonalPart(locDiffTan,m_elemNormUp[startElem]);
					double locDistTan = locDiffTan.length();

					double area = geom.getAreaOfElement(nInd);
					locMeanVec.multScalar(1.41/locDistTan);
					m_meanDefVec.add(locMeanVec);
					totArea += area;
					++counter;
					queue.enqueue(nInd);
					m_elemStatusDef[nInd] = startElem;

				}//if elem in ball	    						
			}//for i
		}//while queue is not empty
		// Prints only when no neighbour centroid fell inside the ball.
		if (counter ==0 )
			System.out.println(" number of elements within region :" + counter);
		// totArea grows only together with counter, so counter is at least 1 whenever this
		// divides.
		if (totArea >1.e-10)//first case where faces area >0
			m_meanDefVec.multScalar(1./counter);
	}



	public void avgCovCurvElem(PgElementSet geom,int startElem, double radius){
		// Same visiting scheme as defMatCurvatureMetric, with its own status array. Marks from
		// other start elements do not block the current search.
		if (m_elemStatus == null || m_elemStatus.length != m_noe){
			m_elemStatus = new int[m_noe];
			for (int i = 0; i < m_noe; i++)
				m_elemStatus[i] = -1;//not visited
		}
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);//enque the first element
		m_elemStatus[startElem] = startElem;

		coVar(m_elemNormUp[startElem]);
		if (m_avgCovariance == null){
			m_avgCovariance = PdMatrix.copyNew(m_covMatVec);
		}
		else
			m_avgCovariance.copy(m_covMatVec);

		boolean[] elemInBall = new boolean[3];
		centroidElem(startElem);  // results in m_centroid variable

		PdVector centroidCentre = PdVector.copyNew(m_centroid);
		int counter = 0;
		double totArea = geom.getAreaOfElement(startElem);;//initializing total area with the start element's area
		double totWeight = 0;
		// The start element enters the sum weighted by its area only, since its falloff at
		// distance zero is 1.
		m_avgCovariance.multScalar(totArea);
		double faceDirCurv = 0;
		while (!queue.isEmpty()){
			int elemInd = queue.extractFirst();
			// Get the element's neighbors
			PiVector neighElem = geom.getNeighbour(elemInd);
			int nSize = neighElem.getSize();
			for (int i = 0; i < nSize; i++){
				int nInd = neighElem.m_data[i];
				if (nInd <0) continue;
				centroidElem(nInd);
				PdVector locDiff = new PdVector(3);
				locDiff.sub(m_centroid, centroidCentre);

				double diffLen = locDiff.sqrLength();
				// Check if the element's centroid is inside the ball
				elemInBall[i] = diffLen < radius*radius ?true : false;
				if (elemInBall[i] == true && m_elemStatus[nInd] != startElem){
					coVar(m_elemNormUp[nInd]);
					// locMat is not a copy: scaling it also scales m_covMatVec itself.
					PdMatrix locMat = m_covMatVec;
					// Gaussian falloff in squared distance: at a quarter-radius weight is
					// exp(-0.25) ≈ 0.78, at half-radius exp(-1) ≈ 0.37, and at the ball edge
					// exp(-4) ≈ 0.018.
					double locWeight = Math.exp(-4*diffLen/(radius*radius));
					double area = geom.getAreaOfElement(nInd);
					locMat.multScalar(area*locWeight);
					m_avgCovariance.add(locMat);
					totWeight+= area*locWeight;
					totArea += area;

					double loc = PdVector.dot(m_elemNormUp[nInd], locDiff)*area*locWeight;
					// diffLen is the squared centroid distance, so this adds 2·(n·d)/|d|²,
					// weighted by area and falloff.
					faceDirCurv += 2*loc/diffLen;

					++counter;
					queue.enqueue(nInd);
					m_elemStatus[nInd] = startElem;

				}//if elem in ball	    						
			}//for i
		}//while queue is not empty
		if (counter ==0 )
			System.out.println(" nuber of elements withing region :"+counter);
		if (totArea >1.e-10){//first case where faces area >0
			m_avgCovariance.multScalar(1./totWeight);
			m_dirDualCurv.m_data[startElem] = faceDirCurv/totWeight;
		}	
	}

}
