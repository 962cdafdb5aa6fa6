package zalveRel.SpaceSmooth;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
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
import jv.vecmath.PuMath;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgVertexStar;
import jvx.geom.PwCurvature;
import jvx.geom.PwShapeOperator;
import jvx.numeric.PnJacobi;
import jvx.util.PuQueue;

/**
 * Smoothing project: curvature estimation, eigen-analysis and face-normal
 * update routines working on an element set.
 * Region-growing tools over a triangle mesh. Each traversal spreads breadth-first across shared
 * edges from a start element.
 * Project on the triangle mesh m_geomExp: neighbourhood averages of element normals and centroids,
 * and per-element gradient fields built from cotangent-weighted edges.
 * Filters element normals and moves vertices of m_geomExp. Arrays are sized by m_nov, m_noe and
 * m_noedge, and control values are read when each method is called.
 */
public class PjSpaceSmooth extends PjProject implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Path relative to PsConfig.getCodeBase(); the no-argument constructor appends it to the code
	 * base to form the file to load.
	 */
	private static String m_defFileName ="models/numeric/Octahedron_noisy_512.jvx";

	/**
	 * File that start() loads; the constructor stores its argument here, and start() replaces it
	 * when the viewer supplies a model parameter.
	 */
	protected String m_fileName;//to generate the input file's name

	/**
	 * Import assistant for the model file; this project registers as its action listener, so its
	 * events reach actionPerformed.
	 */
	protected PjImportModel m_import;

	protected PgElementSet m_refGrid = new PgElementSet(3);

	/*radius for local fitting*/
	// neighborhood size
	protected PuDouble m_featureRadius;

	// center vertex index
	protected PuInteger m_centerVert;

	/**
	 * Read as the normal variance of the bilateral filters, as the eigenvalue threshold
	 * m_optThreshold of the anisotropic filters, and as the noise scale in Noisefacenorm.
	 */
	protected PuDouble m_variance;

	// weight for multi-iteration
	protected PuDouble m_dampingFactor;

	// number of iteration
	protected PuInteger m_numIteration;

	// multi-purpose controller
	protected PuDouble m_multiPurpose;//created for multi purpose


	//// data for vertex related curvature
	protected PdVector[] m_vertCoeff;
	////Other required Data structure
	// element index
	/** vertex indices of each element */
	protected PiVector[] m_elements;

	/** neighbour elements of each element */
	protected PiVector[] m_elemNeigh;

	// element normals
	/** Normal of each elements */
	protected PdVector[] m_elemNormals;

	/**
	 * Vertex positions of m_geomExp as taken from getVertices in actionPerformed; the smoothing
	 * methods change these vectors in place and then call update on m_geomExp.
	 */
	protected PdVector[] m_vertices;

	// element per vertex
	/** one adjacent element per vertex, used to build the vertex stars */
	protected PiVector m_elemperVert;//elem per vertex

	/**
	 * Set in actionPerformed after triangulation; it sizes every per-vertex array, so those arrays
	 * are allocated inside the methods once the mesh is known.
	 */
	protected int m_nov; //number of vertices of grid
	////
	// working geometry
	/**final object to be visualize */
	protected PgElementSet m_geomExp;//Geometry of the expanded mesh points

	// vertex star
	/** define vertexStar obj  */
	protected PgVertexStar m_S; 			// Vertex star data structure.

	// number of elements
	protected int m_noe; //number of elements

	/**
	 * Edge count from getNumEdges, used to size m_edgeDist and m_dihArrEdge.
	 */
	protected int m_noedge; //number of edges

	/**
	 * Edge lengths written by avgEdgeLength in the order its loop meets the edges.
	 */
	PdVector m_edgeDist;

	/**
	 * Per-element value written by avgCovCurvElem; dualMeshDirCurv allocates it with m_noe entries
	 * before its searches write into it.
	 */
	PdVector m_dirDualCurv;// directional curvature per element

	/** keeps track of element's status for mean defmat curv carry out*/
	int[] m_elemStatusDef;

	/** mean deformation vector*/
	PdVector m_meanDefVec;

	/**
	 * For each element, the summed centroid distance to its neighbours divided by its neighbour
	 * slot count, from avgDistFace; bilElem and bilateralNormal use it as the spatial variance,
	 * and dualMeshDirCurv averages it into a radius.
	 */
	PdVector m_avgDistFacet;

	/**
	 * Output of the covariance averaging searches; each call overwrites it, and the callers
	 * decompose it with PnJacobi before the next call.
	 */
	PdMatrix m_avgCovariance = new PdMatrix(3,3);

	/**
	 * m_noe is still 0 when fields initialize, so this array is empty until dualMeshDirCurv
	 * replaces it with a copy of the element normals.
	 * m_noe is still 0 when fields initialise, so this starts empty; dirCurvatureColor resizes it
	 * to m_noe.
	 * m_noe is still 0 when field initialisers run, so this array starts empty. The methods
	 * reallocate it whenever its length differs from m_noe.
	 * m_noe is still zero when these initializers run, so these arrays start empty and must be
	 * reallocated once the mesh size is known.
	 */
	PdVector[] m_elemNormUp 		= PdVector.realloc(null,m_noe,3);

	///
	// another Ds to take a 2d shapes
	PdVector[] m_edgeNormNoisy;

	// point set for the normals at edges of a shape
	PgPointSet m_pointSet2;

	//covariance matrix at every edges of the shapes
	PdMatrix[] m_avg2Dcovar;

	// Updated smoothed normals at every edges of the shape
	PdVector[] m_upDatedNorm;

	/**
	 * Per interior edge, pi minus the angle between the two element normals, from avgDihedral.
	 */
	PdVector m_dihArrEdge;

	/**
	 * Per vertex, the dihedral values of its edges summed and divided by its link size.
	 */
	PdVector m_dihArrVert;

	/**
	 * Per vertex, the area-weighted mean outer product of the normals of its star elements, built
	 * by the coVarMatArea methods and read by featureEigWeighted.
	 */
	PdMatrix[] m_coVarArea;

	/** Array of matrices and eigen stuff*/
	PdMatrix m_covMatVec;
	// for 1ring neighbor
	PdMatrix[] m_coVar ;PdVector[] m_eigValue ;

	// for 2ring neighbor
	PdVector[] m_eigValue2ring ;
	/**
	 * 4x4 quadric of the last quadErrPerVert call, divided by the area that went into it.
	 */
	PdMatrix m_quadErr;

	/**
	 * Mean of the normal outer products of the elements that curvPointsCovar selected.
	 */
	PdMatrix m_anisoCovar ;

	/** proposed smoothing techinques*/
	PdVector m_adaLap;
	/**
	 * Last bi-Laplacian vector from bilapcurvPoints; adaptiveLaplace reads it right after each
	 * call.
	 */
	PdVector m_biLap;
	/** centroid of an element, set by centroidElem */
	PdVector m_centroid;

	/** keeps track of element's status
	 * Per element, -1 until reached, then the startElem of the last ball search that reached it.
	 * -1 means unvisited. Otherwise it holds the start element whose traversal reached it. The
	 * length must equal m_noe.
	 * For each element this holds the seed index of the last region that reached it, or -1 if no
	 * region has.
	 */
	// element status: -1: not assigned, number: visited
	int[] m_elemStatus;


	/**
	 * Element normals of the bilateral filter; like m_elemNormUp it starts empty because m_noe is
	 * 0 here, and faceNormalBil or leastSquareFace replace it with a copy of the element normals.
	 */
	PdVector []m_bilElemNormUp = PdVector.realloc((PdVector [])null, m_noe, 3);
	/**
	 * Per-vertex noise magnitude from noiseMAD; bilapcurvPoints overwrites the entry of each
	 * vertex it processes, and its variance sets the selection band of adaptiveLaplace.
	 */
	PdVector m_noiseAbs;         // absolute noise
	/**
	 * Per-vertex curvature magnitude from noiseMAD, compared against the centre vertex's value by
	 * the curvPoints methods to limit their regions.
	 */
	PdVector m_curvature;
	/**
	 * Area-weighted mean normal left by avgElem, not normalised.
	 */
	PdVector m_avgElem;
	/**
	 * Per element, the eigenvectors of eigenVis scaled by their eigenvalues, spread over the three
	 * arrays in sorted eigenvalue order.
	 */
	PdVector eigenVector_1[];
	PdVector eigenVector_2[];
	PdVector eigenVector_3[];
	/**
	 * Bilateral mean normal left by bilElem; the zero vector when no neighbour was reached.
	 */
	PdVector m_bilElem;
	// fitted surface
	PdMatrix m_leastSurfElem;
	/**
	 * Cleared by gradElemNorm and gradCoFunction, and reallocated when shorter than m_noe.
	 */
	PdVector m_gradFace[];
	/**
	 * Per element, the sum of the squared gradient lengths of three per-vertex functions, from
	 * gradElemNorm or gradCoFunction.
	 */
	PdVector m_gradFaceMag;
	/**
	 * Per vertex, the area-weighted mean of m_gradFaceMag over its star; vertices with tag 14 keep
	 * 0.
	 */
	PdVector m_gradVertMag;
	/**
	 * Per-vertex adaptive Laplacians from the first pass of adaptiveLaplace, read by
	 * bilapcurvPoints.
	 */
	PdVector m_adalaplacian[];
	/**
	 * Normal variance read by bilElem, copied from the variance control by faceNormalBil.
	 */
	double m_normalVar;
	/**
	 * Working normals of faceNormalAvg; empty at construction and replaced there by a copy of the
	 * element normals.
	 */
	PdVector[] m_avgElemNormUp = PdVector.realloc(null, m_noe, 3);

	// Temporary values for each iterations
	double m_snrIte;
	/**
	 * Mean smallest eigenvalue over all elements in the last faceNormalCovarAnisoOpt pass;
	 * m_snrIte holds the mean ratio of average to smallest eigenvalue from the same pass.
	 */
	double m_noiseEvalueIte;

	/**
	 * Search radius of the covariance filters, copied from the feature radius control by
	 * faceNormProcPCA and smoothingUpdate; 0 until one of them runs.
	 */
	double m_radius;

	/**
	 * Weight of the previous normal in the damped update normalize(normalize(C n) + m_dampFactor
	 * n_old); copied from the damping control.
	 */
	double m_dampFactor;

	/**
	 * Eigenvalue cut of the anisotropic filters: eigenvalues below it become 0, the others 1.
	 */
	double m_optThreshold;

	/**
	 * Umbrella Laplacian per vertex, output of laplacian.
	 */
	PdVector m_laplacian[];

	/**
	 * Sorted eigenvalues of the last neighbourhood matrix of featureEig.
	 */
	PdVector m_eigValperVert = new PdVector(3);

	/**
	 * Sorted eigenvalues of the last neighbourhood matrix of featureEigWeighted.
	 */
	PdVector m_eigValperVertWeighted = new PdVector(3);

	/**
	 * Vertex stamps of featureEigWeighted, keyed by the centre vertex index.
	 */
	int m_vertexStatus[];

	/**
	 * Neighbourhood matrix summed and normalised by featureEig and featureEigWeighted; cleared at
	 * the start of each call.
	 */
	PdMatrix featureMat = new PdMatrix(3, 3);

	/**
	 * Link size per vertex, from vertexValence.
	 */
	PiVector m_connEdge;

	/**
	 * Normal dot-product threshold of the anisotropic filters, copied from the multi purpose
	 * control; neighbours below it get a tenth of their weight.
	 */
	double m_angleThre;

	PdVector m_elemArea;
	/**
	 * Per vertex, entry 1 divided by entry 2 of the sorted weighted eigenvalues, from the
	 * featureDetWeight methods.
	 */
	PdVector m_corner;

	PdMatrix m_shapeOp = new PdMatrix(3, 3);

	/**
	 * Per element, the area-weighted mean of normal angle over centroid distance, from
	 * dirCurvature or dirCurvatureColor.
	 */
	PdVector m_dirCurvature;

	/**
	 * Queue of the anisotropic covariance searches, replaced on every call.
	 */
	PuQueue m_queue;

	/**
	 * Per-vertex quadric matrices of quadErrMetVertUpdate.
	 */
	PdMatrix m_quadErrMatGeom[];

	PdVector m_optPosition[];
	PdVector[] m_leastElemNormUp;
	/**
	 * Per-vertex update sum of vertUpdatefromElem; m_vertFace holds how many faces went into each
	 * sum.
	 */
	PdVector[] m_vertUpdated;
	PiVector m_vertFace;
	double m_alpha;
	PdVector m_SNR;
	PdVector m_noiseEvalue;
	/**
	 * m_valence holds the link vertex indices of each vertex, filled by starValence; m_valElem is
	 * allocated there with the same sizes.
	 */
	PiVector [] m_valence, m_valElem;
	/**
	 * Per-vertex outputs of smoothCentroidStep: the weighted neighbour centre, the move toward it
	 * and the tangential copy of that move.
	 */
	protected PdVector [] m_regVector, m_regDir, m_regDirTan;
	/**
	 * Per-vertex normals averaged from filtered element normals by smoothVertNormal or
	 * noiseEstimation.
	 */
	PdVector 			[]m_smoothVertNormal;
	/**
	 * Per-vertex umbrella vectors of noiseEstimation; m_normNoise holds their components along the
	 * smoothed vertex normals.
	 */
	PdVector			[]m_noise;
	PdVector			 m_normNoise;
	/**
	 * Per vertex, the mean Laplacian of the link minus the own Laplacian, from noiseMAD.
	 */
	PdVector			 []m_meanAbsNoise;
	PdVector			 []m_meanCordinate;
	/**
	 * Mean of all vertex Laplacians from the last laplacian call.
	 */
	PdVector			 m_avgLap;
	PdVector			 []m_diAniLap;
	PdVector[]          m_vertStaravgDist;
	PiVector            m_valNum;

	/**
	 * Loads the default model from the code base.
	 */
	public PjSpaceSmooth(){
		this(PsConfig.getCodeBase()+m_defFileName);
	}

	/**
	 * Stores the file name, prepares the import assistant and creates the controls only for this
	 * exact class; for a subclass init is not called from here.
	 */
	public PjSpaceSmooth(String fileName) {
		super(fileName);
		if (fileName == null) fileName = "Unknown file name";
		m_fileName = fileName;

		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);// import assistance mode
		m_import.setFileName(fileName);
		m_import.addActionListener(this);
		if (getClass() == PjSpaceSmooth.class)
			init();
	}


	/**
	 * Creates the six controls; each gets bounds, a default value and this project as update
	 * listener, so changes arrive in update. Methods read their values each time they run.
	 */
	public void init() {
		super.init();
		m_featureRadius = new PuDouble("Feature Radius");
		m_featureRadius.addUpdateListener(this);
		m_featureRadius.setDefBounds(0.0, 1000.0, 0.1, 0.1);
		m_featureRadius.setDefValue(0.05);
		m_featureRadius.init();

		m_centerVert = new PuInteger("Center Vertex");
		m_centerVert.addUpdateListener(this);
		// Also read as an element index by selectElem and adaDirCurvNeigh.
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
		// As a dot-product threshold the default 0.8 accepts normals within about 36.9 degrees of
		// the reference, since cos 36.87° = 0.8.
		m_multiPurpose.setDefBounds(0., 1., 0.05, 0.05);
		m_multiPurpose.setDefValue(0.8);
		m_multiPurpose.init();

	}

	/**
	 * Load the model and set it as geometry.
	 */
	public void start() {
		// Loads m_fileName, or the viewer's model parameter if one is given, and hands the result
		// to setGeometry, which runs the mesh setup.
		super.start();
		// Load a model.
		PvViewerIf viewer = getViewer();
		if (viewer != null) {
			String model  = viewer.getParameter("model");
			// The parameter is taken relative to the code base.
			if (model != null)	m_fileName = PsConfig.getCodeBase() + model;		
		}
		m_import.load(m_fileName);
		PgGeometryIf geom  = m_import.getGeometry();
		setGeometry(geom);	
	}

	/** Add the model loaded by start() and read its mesh data as after an import. */
	public boolean setGeometry(PgGeometryIf geom) {
		// The geometry is added first; the synthetic event then runs the mesh setup at the end of
		// actionPerformed, which reads m_geom, and its source is this project rather than
		// m_import, so the import branch is skipped.
		if (!addGeometry(geom))
			return false;
		actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "setGeometry"));
		return true;
	}

	/**
	 * Handles import events and the synthetic event from setGeometry. Whatever the source, the
	 * tail rebuilds every mesh field from m_geom, so per-mesh arrays computed earlier no longer
	 * match and must be recomputed.
	 */
	public void actionPerformed(ActionEvent event){

		if (event.getSource() == m_import){
			PsDebug.notify("(m_import): called");
			PgElementSet m_anElemSet;

			// Confirm value 2 adds the imported geometry only when it is an element set.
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
				// Confirm value 0 adds the geometry as an element set; if adding fails, the mesh
				// setup below is skipped.
				m_anElemSet = (PgElementSet) m_import.getGeometry();

				if (!addGeometry(m_anElemSet))
					return;
			}
			fitDisplays();

		}

		// From here on m_geom must be an element set, or the cast throws.
		m_geomExp = (PgElementSet)m_geom;
		m_S = new PgVertexStar();
		// Triangulating first makes every element a triangle, which the 3-slot flag arrays and the
		// (j+1)%3 indexing of the other methods rely on.
		PgElementSet.triangulate(m_geomExp);

		// The counts are read after triangulation so they match the triangle mesh.
		m_nov = m_geomExp.getNumVertices();
		m_noe = m_geomExp.getNumElements();

		m_noedge = m_geomExp.getNumEdges();
		m_elements = m_geomExp.getElements();
		m_vertices = m_geomExp.getVertices();
		m_elemNeigh = m_geomExp.getNeighbours();

		// One element per vertex; every makeVertexStar call and every vertex-centred search starts
		// from it.
		m_elemperVert = PgVertexStar.getElementPerVertex(m_geomExp);
		// Normals are made before they are fetched so m_elemNormals holds values for the
		// triangulated mesh.
		m_geomExp.makeElementNormals();
		m_elemNormals = m_geomExp.getElementNormals();

		System.out.println("Number of vertices in the geometry :"+" "+m_nov);
	}

	/**
	 * Stores the length of each edge in m_edgeDist, every edge counted once.
	 */
	public void avgEdgeLength(){
		// m_edgeDist has one slot per mesh edge, and Index_Grid advances once per accepted edge.
		m_edgeDist = new PdVector(m_noedge);
		double Dist_Grid = 0.;
		int Index_Grid = 0;
		for (int i = 0; i < m_noe; i++){
			int size = m_elements[i].getSize();
			for (int j = 0; j < size; j++){
				// only take the edge from the element with the higher index
				if (m_elemNeigh[i].m_data[j] < i){
					// Slot j of the neighbour list faces the edge between corners j+1 and j+2, so
					// those two vertices give the length; a boundary slot holds a negative index
					// and passes the test too.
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

		// Accumulates a cotangent curvature vector per vertex in m_vertCoeff. Each interior edge
		// is handled once, from the element whose neighbour across it has an index at least as
		// large; boundary slots are negative and add nothing.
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

			// area1 and area2 weight the two triangles' cotangent terms: with areas 1 and 3 the
			// vector is 0.5*(1*t1 + 3*t2)/4, so the larger triangle contributes three quarters.
			double area1 = m_geomExp.getAreaOfElement(i);
			PuVectorGeom.ctg(cot,m_vertices[elem.m_data[0]], m_vertices[elem.m_data[1]],	m_vertices[elem.m_data[2]] );

			// consider for anyone of 3 neighboured elements.
			for (int j = 0; j < 3; j++) {
				// Get neighbour triangle and compute its cotangents.
				if(m_elemNeigh[i].m_data[j]>=i){
					PiVector elemNei = m_elements[m_elemNeigh[i].m_data[j]];
					double area2 = m_geomExp.getAreaOfElement(m_elemNeigh[i].m_data[j]);
					PuVectorGeom.ctg(cotNei,m_vertices[elemNei.m_data[0]], m_vertices[elemNei.m_data[1]],
							m_vertices[elemNei.m_data[2]]);
					// oppVert is the corner of the neighbour used as its apex an; its other two
					// corners follow cyclically from it.
					int oppVert = ((PgElementSet)m_geom).getOppVertexLocInd(i,j);
					// a is the corner of element i opposite the shared edge; b and c are the
					// edge's endpoints.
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
                        // The same vector is subtracted at both endpoints of the shared edge, so
                        // each edge feeds both its vertices.
                        m_vertCoeff[c].sub(he);
				}//end if

		}
		}
		m_geomExp.update(m_geomExp);
	}
	/**
	 * For every element, grows a ball of twice the mean neighbour-centroid distance, decomposes
	 * its weighted normal covariance, builds a deformation matrix from the eigenvectors and rooted
	 * eigenvalues, and shows the directional curvature, a feature value, the mean deformed offset
	 * and the sorted eigenvectors as element fields.
	 */
	public void dualMeshDirCurv(){
		m_dirDualCurv = new PdVector(m_noe);
		// avgDistFace fills m_avgDistFacet; its mean is the base radius, so the balls reach about
		// two neighbour rings.
		avgDistFace();
		double radius = m_avgDistFacet.average();

		System.out.println(" average edge length: "+radius);
		// The searches read m_elemNormUp, so it is reset to the unfiltered element normals here.
		m_elemNormUp = PdVector.copyNew(m_elemNormals);
		// Stamps left by an earlier search, of selectElem for one, would block the searches of
		// avgCovCurvElem, so its status array starts afresh.
		m_elemStatus = null;

		// Feature value per element; the six arrays below hold the least, highest and middle
		// eigenvectors of the covariance and of the deformation matrix.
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
			// Fills m_avgCovariance and m_dirDualCurv[i] for this element.
			avgCovCurvElem(m_geomExp,i,2*radius);

			PdVector eValue = new PdVector(3);// eigen val.
			PdVector[] eVector = PdVector.realloc(null,3,3); // eigen vectors
			// The code does not rely on the order of the eigenvalues; indexOfMin and indexOfMax
			// pick them below.
			PnJacobi.computeEigenvectors(m_avgCovariance,3,eValue,eVector);

			// The absolute value keeps the root defined for eigenvalues that come out slightly
			// negative.
			sqrtEigVal.m_data[0]=Math.sqrt(Math.abs(eValue.m_data[0]));
			sqrtEigVal.m_data[1]=Math.sqrt(Math.abs(eValue.m_data[1]));
			sqrtEigVal.m_data[2]=Math.sqrt(Math.abs(eValue.m_data[2]));

			rotMat.setColumns(eVector);
			scaleMat.setDiagonal(sqrtEigVal);
			// defMat = R * diag(sqrt|lambda|): the columns of R are the eigenvectors, each scaled
			// by the root of its eigenvalue.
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
			// m_meanDefVec is the averaged deformed offset of the ball; its length is the
			// per-element value shown below.
			meanDefCurv.m_data[i] = m_meanDefVec.length();

			int indexofmin = eValue.indexOfMin();
			int indexofmax = eValue.indexOfMax();
			// The three indices sum to 0+1+2 = 3, so removing the largest and smallest index
			// leaves the middle one; max at 0 and min at 2 give 1.
			int midIndex = 3 -indexofmax-indexofmin;

			int imin = eValueDef.indexOfMin();
			int imax = eValueDef.indexOfMax();
			int imid = 3 -imax-imin;

			// Sum of the two smaller eigenvalues: (0.9, 0.07, 0.03) gives 0.1, small where one
			// normal direction dominates the ball.
			eigVecFeature.m_data[i] = eValue.sum() - eValue.max(); 

			// multScalar(v, 1) copies v into the preallocated slot.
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
	 * Adds a one-component field with one value per element; every call adds a new field, so
	 * repeated calls accumulate fields on the geometry.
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
	 * Same as vecFieldVisCons with three components drawn as arrows.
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
	 * Averages defoMat applied to each centroid offset in the ball, scaled by 1.41 over the length
	 * of locDiffTan, and leaves the mean in m_meanDefVec. Stamps go to m_elemStatusDef, separate
	 * from m_elemStatus, so this search does not disturb the stamps of avgCovCurvElem.
	 */
	public void defMatCurvatureMetric(PgElementSet geom,int startElem, double radius,PdMatrix defoMat){
		// Stamps are compared against startElem, so the array is filled with -1 only when it is
		// created or resized.
		if (m_elemStatusDef == null || m_elemStatusDef.length != m_noe){
			m_elemStatusDef = new int[m_noe];
			for (int i = 0; i < m_noe; i++)
				m_elemStatusDef[i] = -1;//not visited
		}
		m_meanDefVec = new PdVector(3);
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);//enque the first element
		m_elemStatusDef[startElem] = startElem;

		boolean[] elemInBall = new boolean[3];
		centroidElem(startElem);  // results in m_centroid variable

		// m_centroid is overwritten by every centroidElem call, so the centre is copied.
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

				double diffLen = locDiff.sqrLength();
				// Check if the element's centroid is inside the ball
				elemInBall[i] = diffLen < radius*radius ?true : false;
				if (elemInBall[i] == true && m_elemStatusDef[nInd] != startElem){
					//directional vector computation in the normal plane

					PdVector locMeanVec = new PdVector(3);
					locMeanVec.leftMultMatrix(defoMat, locDiff);

					double magnitude =  locMeanVec.length();

					PdVector locDiffTan = new PdVector(3);
					// locDiffTan receives the part of the offset that orthogonalPart gives against
					// the start element's updated normal; its length scales the deformed offset
					// below.
					locDiff.orthogonalPart(locDiffTan,m_elemNormUp[startElem]);
					double locDistTan = locDiffTan.length();

					double area = geom.getAreaOfElement(nInd);
					locMeanVec.multScalar(1.41/locDistTan);
					// Each reached element adds with equal weight; the area is summed only for the
					// check after the loop.
					m_meanDefVec.add(locMeanVec);
					totArea += area;
					++counter;
					queue.enqueue(nInd);
					m_elemStatusDef[nInd] = startElem;

				}//if elem in ball	    						
			}//for i
		}//while queue is not empty
		if (counter ==0 )
			System.out.println(" number of elements within region :" + counter);
		// With an empty ball counter and totArea stay 0 and m_meanDefVec stays zero.
		if (totArea >1.e-10)//first case where faces area >0
			m_meanDefVec.multScalar(1./counter);
	}



	/**
	 * Grows a ball around the centroid of startElem, sums the outer products of m_elemNormUp
	 * weighted by area and a Gaussian, and for each neighbour adds 2 (n·d) w / |d|² to a
	 * directional curvature stored in m_dirDualCurv[startElem]. Needs m_dirDualCurv and
	 * m_elemNormUp sized to m_noe.
	 */
	public void avgCovCurvElem(PgElementSet geom,int startElem, double radius){
		if (m_elemStatus == null || m_elemStatus.length != m_noe){
			m_elemStatus = new int[m_noe];
			for (int i = 0; i < m_noe; i++)
				m_elemStatus[i] = -1;//not visited
		}
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);//enque the first element
		m_elemStatus[startElem] = startElem;

		// The start element's own outer product seeds the sum and is scaled by its area below.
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
				// An element enters a search once: it is stamped with startElem as soon as it is
				// queued.
				if (elemInBall[i] == true && m_elemStatus[nInd] != startElem){
					coVar(m_elemNormUp[nInd]);
					PdMatrix locMat = m_covMatVec;
					// Gaussian falloff over the ball: at d = r/2 the weight is exp(-1) ≈ 0.37,
					// near the rim exp(-4) ≈ 0.018.
					double locWeight = Math.exp(-4*diffLen/(radius*radius));
					double area = geom.getAreaOfElement(nInd);
					locMat.multScalar(area*locWeight);
					m_avgCovariance.add(locMat);
					totWeight+= area*locWeight;
					totArea += area;

					double loc = PdVector.dot(m_elemNormUp[nInd], locDiff)*area*locWeight;
					// 2h/d² with h the offset's component along the neighbour normal: an offset of
					// length 0.1 with h = 0.005 gives 2*0.005/0.01 = 1 per unit weight.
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
			// The start element's weight, its area, counts for the covariance only. The curvature
			// is averaged over the neighbours and stays 0 without any.
			m_avgCovariance.multScalar(1./(totWeight+geom.getAreaOfElement(startElem)));
			if (totWeight > 0)
				m_dirDualCurv.m_data[startElem] = faceDirCurv/totWeight;
		}	
	}
	
	
	/**
	 * Builds a smooth and a noisy polygon and shows the normals of their edges.
	 */
	public void polyGonAnalyis()
	{		
		// Builds a straight polygon of 50 points on y = 1, spaced 0.5 apart, and a noisy clone,
		// and for each the unit normals of its segments placed at the segment midpoints. The noisy
		// normals stay in m_edgeNormNoisy and their point set in m_pointSet2 for smoothPoly.
		PgPolygon planar = new PgPolygon(2);
		planar.setNumVertices(50);
		for (int i=0; i<50; i++) {
			planar.setVertex(i,i*0.5, 1);
		}
		planar.update(planar);
		planar.setName("Smooth Polygon");
		addGeometry(planar);
		fitDisplays();
		
		int noedge = planar.getNumEdges();
		PdVector [] edgeNorm = new PdVector[noedge];
		edgeNorm = PdVector.realloc(edgeNorm,planar.getNumEdges(),2);
		
		
		PgPointSet pointSet = new PgPointSet(2);
		pointSet.setNumVertices(planar.getNumEdges());	
		//Matrix for 90 degree rotation
		PdMatrix rotation = new PdMatrix(2,2);
		// Rotation by +90 degrees: a segment (0.5, 0) becomes (0, 0.5), normalised to (0, 1), so
		// every smooth normal points up.
		rotation.m_data[0][0]= 0; rotation.m_data[0][1] = -1.0;
		rotation.m_data[1][0] = 1.0; rotation.m_data[1][1] = 0.0;
		
		/////// Normal of each edge, placed at the edge midpoint
		for (int i=0; i<50; i++) {
			
				  PdVector locVec1 = planar.getVertex(i);
				// The last vertex has no successor, so 50 vertices give 49 segment normals.
				if(i+1<=49)   
				{	
				PdVector locVec2 = planar.getVertex(i+1);
				PdVector edgeVec = PdVector.subNew(locVec2, locVec1);
				edgeVec.leftMultMatrix(rotation);
				edgeVec.normalize();
				PdVector virtualPoint = PdVector.addNew(locVec2, locVec1);
				virtualPoint.multScalar(0.5);
				pointSet.setVertex(i, virtualPoint);
				edgeNorm[i]= edgeVec;
				
				}
						
		}
		
		pointSet.setName("point set for VF");
		addGeometry(pointSet);
		fitDisplays();
		
		PgVectorField edgeNormVf = new PgVectorField(2);
		edgeNormVf.setBasedOn(0);
		pointSet.addVectorField(edgeNormVf);
		edgeNormVf.setGeometry(pointSet);
		edgeNormVf.setName("Edge Normal");
		edgeNormVf.setNumVectors(planar.getNumEdges());
		edgeNormVf.setVectors(edgeNorm);
		edgeNormVf.showVectorArrows(true);
		pointSet.update(pointSet);
		
		
		/////////////////////////////////
		// Noisy points of the polygon
		
		
		PgPolygon planarNoisy = (PgPolygon)planar.clone();
		for (int j=0; j<50; j++) {
			Random r = new Random();
			// Only y is perturbed, by Gaussian noise of standard deviation 0.2.
			planarNoisy.getVertex(j).m_data[1] += 0.2* r.nextGaussian();

		}
		planarNoisy.update(planarNoisy);
		planarNoisy.setName("Noisy Polygon");
		addGeometry(planarNoisy);
		fitDisplays();
		
		
		//////////// compute noisy edge Normals///////
		
		m_edgeNormNoisy = new PdVector[noedge];
		m_edgeNormNoisy = PdVector.realloc(m_edgeNormNoisy, planar.getNumEdges(),2);
		
		
		m_pointSet2 = new PgPointSet(2);
		m_pointSet2.setNumVertices(planarNoisy.getNumEdges());
		for (int i=0; i<50; i++) {
			
			  PdVector locVec1 = planarNoisy.getVertex(i);
			if(i+1<=49)   
			{	
			PdVector locVec2 = planarNoisy.getVertex(i+1);
			PdVector edgeVec = PdVector.subNew(locVec2, locVec1);
			edgeVec.leftMultMatrix(rotation);
			edgeVec.normalize();
			PdVector virtualPoint = PdVector.addNew(locVec2, locVec1);
			virtualPoint.multScalar(0.5);
			m_pointSet2.setVertex(i, virtualPoint);
			m_edgeNormNoisy[i]= edgeVec;
			
			}
					
	}
		
		m_pointSet2.setName("point set for VF Noisy");
		addGeometry(m_pointSet2);
		fitDisplays();
		
		
		PgVectorField edgeNormVf2 = new PgVectorField(2);
		edgeNormVf2.setBasedOn(0);
		m_pointSet2.addVectorField(edgeNormVf2);
		edgeNormVf2.setGeometry(m_pointSet2);
		edgeNormVf2.setName("Edge Normal");
		edgeNormVf2.setNumVectors(planarNoisy.getNumEdges());
		edgeNormVf2.setVectors(m_edgeNormNoisy);
		edgeNormVf2.showVectorArrows(true);
		m_pointSet2.update(m_pointSet2);
	}
		
	
	/**
	 * Covariance matrix analysis to analyze the noisy normal
	 */
	public void coVar2DAnalysis(PdVector[] noisyNorm) { 
		
		// Runs 40 passes of a covariance filter on 2D normals: each normal is multiplied by the
		// mean outer product of the normals up to two places away on either side and renormalised.
		// The result is left in m_upDatedNorm.
		int noEdge= noisyNorm.length;
		
		m_avg2Dcovar = new PdMatrix[noEdge];
		m_avg2Dcovar = PdMatrix.realloc(m_avg2Dcovar, noEdge, 2,2);
		
		// i) Compute a covar mat for each edge
		// ii) counter to count neighbor 
		//iii) compute the average covar mat of the neighbors
		//iv) Update the edge normal using the average covar mat
		
		m_upDatedNorm = new PdVector[noEdge];
		m_upDatedNorm = PdVector.realloc(m_upDatedNorm, noEdge, 2);
		m_upDatedNorm = PdVector.copyNew(noisyNorm);
		// run this 40 times
		for (int n = 0; n < 40; n++) {
	
					PdMatrix[] avg2Dcovarloc = new PdMatrix[noEdge];
					avg2Dcovarloc = PdMatrix.realloc(avg2Dcovarloc, noEdge, 2,2);

					// Every window matrix is built from the previous pass before any normal
					// changes, so one pass does not mix old and new normals.
					for (int i = 0; i < noEdge; i++) {
						int count = 0;
						// neighbouring edges up to two steps away
						for (int j = i-2; j <= i+2; j++)
						{
							// The window is clipped at the ends: 5 normals inside, 3 at the first
							// and last index, 4 one step in.
							if (j >= 0 && j < noEdge) {
								// coVar resizes m_covMatVec to 2x2 here; later 3D calls resize it
								// back.
								coVar(m_upDatedNorm[j]);
								avg2Dcovarloc[i].add(m_covMatVec);
								count++;
							}
							
						}
							avg2Dcovarloc[i].multScalar(1/(double)(count));

				}//assign value to member varible
					m_avg2Dcovar = avg2Dcovarloc;
					
					for (int i = 0; i < noEdge; i++) {
				// With normals near (0, 1) the mean outer product is close to diag(0, 1), so the
				// product pulls a tilted normal toward the window's dominant direction.
				m_upDatedNorm[i].leftMultMatrix(m_avg2Dcovar[i]);
				m_upDatedNorm[i].normalize();
					}

			}
		 // end of for loop n (outer loop)
		}

	
	/////////////
	// The main subroutine to call all other subroutines to complete the exp for 
	// Curves and lines
	public void smoothPoly() {
		
		// polyGonAnalyis must run first: it sets m_edgeNormNoisy and m_pointSet2, which the filter
		// and the field below use.
		polyGonAnalyis();// build a smooth and a noisy polygon with their edge normals
		coVar2DAnalysis( m_edgeNormNoisy); // do covariance analysis on the noisy normal
		
		int noedge = m_upDatedNorm.length;
		
		PgVectorField edgeNormVfSmooth = new PgVectorField(2);
		edgeNormVfSmooth.setBasedOn(0);
		m_pointSet2.addVectorField(edgeNormVfSmooth);
		edgeNormVfSmooth.setGeometry(m_pointSet2);
		edgeNormVfSmooth.setName("Edge Normal smooth ");
		edgeNormVfSmooth.setNumVectors(noedge);
		edgeNormVfSmooth.setVectors(m_upDatedNorm);
		edgeNormVfSmooth.showVectorArrows(true);
		m_pointSet2.update(m_pointSet2);
	}// end of smooth poly
	
	
	/**
	 * Stores per interior edge pi minus the angle between its element normals, taking
	 * PdVector.angle in degrees, and averages those values per vertex over its link size. A flat
	 * edge gives pi; normals 30 degrees apart give 150 degrees, about 2.618.
	 */
	public void avgDihedral() {
		m_dihArrEdge = new PdVector(m_noedge);
		m_dihArrVert = new PdVector(m_nov);
		 
		// find adj elements and vertex for edge-vertex mapping
		int counter =0;
		for(int i=0;i<m_noe;i++)
		{
			int size = m_elements[i].getSize();
			
			PiVector neigh = m_elemNeigh[i];
			PdVector elemNorm = m_elemNormals [i]; // elem i normal
			PdVector elemNorm2 ;

			for(int j=0;j<size;j++)
			{// run for the 3 sides of the triangle, each shared edge only once
				// The neighbour must exist and have a smaller index, so each interior edge is
				// counted once and boundary slots are skipped.
				if(neigh.m_data[j]>=0 && neigh.m_data[j]<i)
				{
					int elemInd = neigh.m_data[j]; // element index which is only smaller than i
					int b = m_elements[i].m_data[(j+1)%3];
					int c = m_elements[i].m_data[(j+2)%3];
				    elemNorm2 = m_elemNormals[elemInd]; // pick the elem normal from neighbor
				    
				    double dihAngle = Math.toRadians(180-PdVector.angle(elemNorm,elemNorm2));// angle in radians
				    
				    
				    //set angle per edge
				    m_dihArrEdge.m_data[counter] = dihAngle;
				    
				    // add angle to both vertices of the edge
				    m_dihArrVert.m_data[b] +=dihAngle;
				    m_dihArrVert.m_data[c] +=dihAngle;
				    
				    counter++;
				}
			}// end of processing 3 vertex of a triangle in the mesh
		     			   		    
		}// end of processing all triangles in the mesh
		
		// divide each vertex by the no of vertex in the star
		for(int k=0;k<m_nov;k++)
		{
			// processing the vertex in mesh
			if(!m_geomExp.getVertex(k).hasTag(14)) {
				// The link size is the vertex valence; vertices with tag 14 keep their raw sum.
				m_S.makeVertexStar(m_geomExp,k,m_elemperVert.m_data[k]); // create a vertex star
				PiVector starVertInd = m_S.getLink();
				int val = starVertInd.getSize();
				m_dihArrVert.m_data[k]/=(double)val;
			}
		}
		
		System.out.println(" Number of edge : "+ m_noe + " counter value  "+counter
				+" average dihedral "+m_dihArrEdge.average()+ " average dihedral by vertices "+m_dihArrVert.average());
	}
	
	/**
	 * Runs meanCurv and reduces each vertex's curvature vector to its length, timing the run.
	 */
	public void mcFeature() {
		long stTime = System.currentTimeMillis();
		
		PdVector feature = new PdVector(m_nov);
		
			meanCurv();
		
			for(int i=0;i<m_nov;i++) {
				feature.m_data[i] = m_vertCoeff[i].length();
			}
			
		m_geomExp.showElementColorFromVertices(true);
		m_geomExp.update(m_geomExp);
		
		long enTime = System.currentTimeMillis();
		
		System.out.println(" Feature coloring based on mean curvature per vertex done within "+(enTime - stTime)
				+ " milliseconds."+feature.max());
	}
	
	/**
	 * For each vertex, C = Σ A_f n_f n_fᵀ / Σ A_f over its star elements, using m_elemNormals.
	 * Faces of area 1 and 3 with normals along z and x give xx = 0.75 and zz = 0.25.
	 */
	public void coVarMatArea() {
	 
		m_coVarArea = new PdMatrix[m_nov];
		m_coVarArea=PdMatrix.realloc(m_coVarArea,m_nov,3,3);
		
					for (int i=0; i<m_nov; i++) {
				
				m_S.makeVertexStar(m_geomExp, i, m_elemperVert.m_data[i]); // for 1ring
					
					PiVector neighEle = m_S.getElement(); // pi vector containing neigh of vertex i
					int len = neighEle.getSize(); // getting number of neighbor element for vert i
				// compute ccovar mat
					double areaVoronoi = 0; // to store voronoi area of each vertex
				for(int j=0;j<len;j++) {
				
					double areaElem = m_geomExp.getAreaOfElement(neighEle.m_data[j]);// stores each neigh element area
				
					for(int k=0;k<3;k++) {
						for(int m=0;m<3;m++) {
							m_coVarArea[i].m_data[k][m]+= areaElem*m_elemNormals[neighEle.m_data[j]].m_data[k]*m_elemNormals[neighEle.m_data[j]].m_data[m];
						}
					}
					
					areaVoronoi +=areaElem;
				}// end of processing all neighbor elements
				
				//multiplt 1/ areavoronoi of each vertex
				m_coVarArea[i].multScalar(1/areaVoronoi);
				
		}// end of covar calc for each vert
		
	}
	
	
	/**
	 * Same as coVarMatArea but reads the element normals from the geometry at call time, so it
	 * reflects a makeElementNormals run after vertices moved.
	 */
	public void coVarMatAreaProc() {
		/**
		 * Covar mat wieghted by the element area (still based onlocal PCA)
		 */
		
		 
		m_coVarArea = new PdMatrix[m_nov];
		m_coVarArea=PdMatrix.realloc(m_coVarArea,m_nov,3,3);
		
		PdVector [] elemNormals = m_geomExp.getElementNormals();
		
					for (int i=0; i<m_nov; i++) {
				
				m_S.makeVertexStar(m_geomExp, i, m_elemperVert.m_data[i]); // for 1ring
					
					PiVector neighEle = m_S.getElement(); // pi vector containing neigh of vertex i
					int len = neighEle.getSize(); // getting number of neighbor element for vert i
				// compute ccovar mat
					double areaVoronoi = 0; // to store voronoi area of each vertex
				for(int j=0;j<len;j++) {
				
					double areaElem = m_geomExp.getAreaOfElement(neighEle.m_data[j]);// stores each neigh element area
				
					for(int k=0;k<3;k++) {
						for(int m=0;m<3;m++) {
							
							m_coVarArea[i].m_data[k][m]+= areaElem*elemNormals[neighEle.m_data[j]].m_data[k]*
									elemNormals[neighEle.m_data[j]].m_data[m];
						}
					}
					
					areaVoronoi +=areaElem;
				}// end of processing all neighbor elements
				
				//multiplt 1/ areavoronoi of each vertex
				m_coVarArea[i].multScalar(1/areaVoronoi);
				
		}// end of covar calc for each vert
		
	}
	
	
	/**
	 * Same sum over m_bilElemNormUp, so faceNormalBil or leastSquareFace must have filled that
	 * array with m_noe normals first.
	 */
	public void coVarMatAreaProcBil() {
		/**
		 * Covar mat wieghted by the element area (still based onlocal PCA)
		 */
		
		m_coVarArea = new PdMatrix[m_nov];
		m_coVarArea=PdMatrix.realloc(m_coVarArea,m_nov,3,3);
		
		// bilaterally updated element normals
		PdVector [] elemNormals = m_bilElemNormUp;
		
			 //// Coveriance per vertex (Covariance area)
			for (int i=0; i<m_nov; i++) {
					m_S.makeVertexStar(m_geomExp, i, m_elemperVert.m_data[i]); // for 1ring
			PiVector neighEle = m_S.getElement(); // pi vector containing neigh of vertex i
		    int len = neighEle.getSize(); // getting number of neighbor element for vert i
			// compute ccovar mat
				double areaVoronoi = 0; // to store voronoi area of each vertex
			for(int j=0;j<len;j++) {
				double areaElem = m_geomExp.getAreaOfElement(neighEle.m_data[j]);// stores each neigh element area
				for(int k=0;k<3;k++) {
				for(int m=0;m<3;m++) {
					m_coVarArea[i].m_data[k][m]+= areaElem*elemNormals[neighEle.m_data[j]].m_data[k]*
								elemNormals[neighEle.m_data[j]].m_data[m];
					}
				}
					areaVoronoi +=areaElem;
				}// end of processing all neighbor elements
			
				//multiplt 1/ areavoronoi of each vertex
				m_coVarArea[i].multScalar(1/areaVoronoi);
				
	}// end of covar calc for each vert
	
	}
	
	
	/**
	 * Writes the outer product v vᵀ into the shared m_covMatVec, resizing it to the vector's
	 * length; v = (0, 0, 1) sets only entry [2][2] to 1. Every call overwrites the matrix, so a
	 * caller that keeps it must copy it before the next call.
	 */
	public void coVar(PdVector vec) {
		int size = vec.getSize();
		if(m_covMatVec==null) {
	
			m_covMatVec = new PdMatrix(size,size);
		}
		if(m_covMatVec.getNumCols()!=size || m_covMatVec.getNumRows()!=size) {
			m_covMatVec.setSize(size);
		}

		for(int k=0;k<size;k++) {
				for(int m=0;m<size;m++) {
					m_covMatVec.m_data[k][m]= vec.m_data[k]*vec.m_data[m];
			}
		}
	    	
	}
	
	
	/**
	 * Plain mean of the star elements' normal outer products per vertex, divided by the element
	 * count.
	 */
	public void coVarMat() {
		/**
		 * Covariance matrix of the element normals in the 1-ring of each vertex
		 */
		
		m_coVar = new PdMatrix[m_nov]; // array of matrix
		m_coVar=PdMatrix.realloc(m_coVar,m_nov,3,3); //  redefine array of mat with zero value
		
				/*Get the element neighbor 
				Calculate the covariance matrix
				add matrix of neighbor and store 
				divide by the number of neighbor elements
				Finally store it in m_coVar*/
				
					for (int i=0; i<m_nov; i++) {
				
				m_S.makeVertexStar(m_geomExp, i, m_elemperVert.m_data[i]); // for 1ring
					
					PiVector neighEle = m_S.getElement(); // pi vector containing neigh of vertex i
					int len = neighEle.getSize(); // getting number of neighbor element for vert i
				// compute ccovar mat
				
				for(int j=0;j<len;j++) {
				
					for(int k=0;k<3;k++) {
						for(int m=0;m<3;m++) {
							m_coVar[i].m_data[k][m]+= m_elemNormals[neighEle.m_data[j]].m_data[k]*
									m_elemNormals[neighEle.m_data[j]].m_data[m]; /// summation over jth neigh element
						}
					}
					
				}// end of processing all neighbor elements

				//multiplt 1/ length of each vertex
				m_coVar[i].multScalar(1/(double)len);
		}// end of covar calc for each vert
		
	}
	
	
	/**
	 * Computes each vertex's 1-ring normal covariance, shows its eigenvectors scaled by their
	 * eigenvalues as three vertex fields, and stores the eigenvalues, normalised to unit length
	 * and sorted, in m_eigValue.
	 */
	public void featurePCA() {
		
		m_eigValue = PdVector.realloc((PdVector [])null, m_nov, 3);
		
		m_coVar = new PdMatrix[m_nov]; // array of matrix
		m_coVar=PdMatrix.realloc(m_coVar,m_nov,3,3);
		
		PgVectorField vf = new PgVectorField(3);
		PgVectorField vf1 = new PgVectorField(3);
		PgVectorField vf2 = new PgVectorField(3);
		
		m_geomExp.addVectorField(vf);
		m_geomExp.addVectorField(vf1);
		m_geomExp.addVectorField(vf2);
		
		vf.setName(" Dominant eigen vector 0 ");
		vf.setGeometry(m_geomExp);
		vf.setNumVectors(m_nov);
		
		vf1.setName(" Eigen Vector  1");
		vf1.setGeometry(m_geomExp);
		vf1.setNumVectors(m_nov);
		
		vf2.setName(" Eigen Vector  2");
		vf2.setGeometry(m_geomExp);
		vf2.setNumVectors(m_nov);
		
		for(int i=0;i<m_nov;i++) { 
		
			m_S.makeVertexStar(m_geomExp, i, m_elemperVert.m_data[i]); // for 1ring
			
			PiVector neighEle = m_S.getElement(); // pi vector containing neigh of vertex i
			int len = neighEle.getSize(); // getting number of neighbor element for vert i
			PdMatrix starMat = new PdMatrix(3,3); // to store the covariance for each vertex
			
			for(int j=0;j<len;j++) 
			{
				for(int k=0;k<3;k++) {
					for(int m=0;m<3;m++) {
						starMat.m_data[k][m]+= m_elemNormals[neighEle.m_data[j]].m_data[k]*
								m_elemNormals[neighEle.m_data[j]].m_data[m]; /// summation over jth neigh element
					}
				}
			}// end of neigh calc
			
			starMat.multScalar(1/(double)len);
			// associate the covar mat of with each vertex
			m_coVar[i]= starMat;
			
			PdVector eigValue = new PdVector(3); // to store 3 eigen value of vertex i
			
			PdVector[] eigVector = PdVector.realloc((PdVector [])null, 3, 3);
			PnJacobi.computeEigenvectors(starMat, 3, eigValue, eigVector);
			
			// To Visualize only
			//Multiple eigen vector with eigen value
			
			PdVector eigvec0 = eigVector[0];
			eigvec0.multScalar(eigValue.m_data[0]);
			
			PdVector eigvec1 = eigVector[1];
			eigvec1.multScalar(eigValue.m_data[1]);
			PdVector eigvec2 = eigVector[2];
			eigvec2.multScalar(eigValue.m_data[2]);
		
			vf.setVector(i, eigvec0);
			vf1.setVector(i, eigvec1);
			vf2.setVector(i, eigvec2);

		// feature for 1 ring neighbor
			
			 eigValue.normalize();
			 eigValue.sort();
				
				m_eigValue[i]= eigValue; // initialize vertex field
				
		}// end of processing all vertex
		m_geomExp.update(m_geomExp);
	}
	
	
	/**
	 * Averages each vertex's 1-ring covariance with those of its link vertices, len + 1 matrices
	 * in all (valence 6 divides by 7), and stores the normalised, sorted eigenvalues in
	 * m_eigValue2ring.
	 */
	public void featurePCA2ring() {
		
		m_eigValue2ring = new PdVector[m_nov];
		m_eigValue2ring = PdVector.realloc(m_eigValue2ring, m_nov, 3);
		coVarMat(); // now m_coVar is initialized 
		
		// Add covarmat of each vertex with the neighbors
		
		PdMatrix[] ring2Covar = new PdMatrix[m_nov];// to store 2ring neighbor covar for each vertex
		ring2Covar = PdMatrix.realloc(ring2Covar, m_nov, 3,3);
		
		
		for(int i=0;i<m_nov;i++) {
			
			ring2Covar[i].add(m_coVar[i]);
			
			m_S.makeVertexStar(m_geomExp,i,m_elemperVert.m_data[i]);
			PiVector nVert = m_S.getLink();
			
			int len = nVert.getSize();
			for(int j=0;j<len;j++) {
				
				ring2Covar[i].add(m_coVar[nVert.m_data[j]]);
								
			}// covariance of the vertex plus those of its link vertices
			

			ring2Covar[i].multScalar(1/(double)(len+1));
			PdVector eigValue = new PdVector(3); // to store 3 eigen value of vertex i
			
			PdVector[] eigVector = PdVector.realloc((PdVector [])null, 3, 3);
			PnJacobi.computeEigenvectors(ring2Covar[i], 3, eigValue, eigVector);
			
			// initialize vertex scalar field estimated from 2 ring neighbor
			
			eigValue.normalize();
			eigValue.sort();
			
			m_eigValue2ring[i]= eigValue; // initialize vertex field
			
		}// end of processing all vertices
	}
	
	/**
	 * Divides each vertex's sorted 2-ring eigenvalues by entry 2, skipping vertices where it is
	 * below 0.0001, and takes entry 1 of the result as the vertex value.
	 */
	public void scaField2ringPCA() {
		/**
		 * Scalar field per vertex estimated from the 2ring PCA eigenvalues
		 */
		long stTime = System.currentTimeMillis();
		featurePCA2ring();
		
		PdVector corner = new PdVector(m_nov);
		for(int i=0;i<m_nov;i++) {
			
			double loc = m_eigValue2ring[i].m_data[2];
			if(!(loc < 0.0001))
			{ 
				m_eigValue2ring[i].multScalar(1/loc);
				corner.m_data[i] = m_eigValue2ring[i].m_data[1];
			} 
		
		}

		m_geomExp.showElementColorFromVertices(true);
		
		long enTime = System.currentTimeMillis();
		
		System.out.println(" Scalar field for edge visualization for 2-ring neighbor done within "+(enTime - stTime)
				+ " milliseconds"  );
		
	}
	
	// function to compute the closed ball region for the element
	public void radiusPoints(PgElementSet geom, int startElem, PdVector vertex, double radius) {
		 
		// Tags with 1 every vertex closer than radius to the given point that is reached through
		// elements sharing an edge with a vertex in the ball. Element stamps use startElem as key;
		// the vertex tags stay on the geometry after the call.
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
			for (int i=0; i<m_noe; i++) {
			m_elemStatus[i] = -1;
		}
	}
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem; // status set to start elem index
		
		PdVector[] vert = geom.getVertices();
		// init temporally used arrays
		
		boolean vertexInBall[] = new boolean[3];
		
		while (! queue.isEmpty()) {
			
		int elemInd = queue.extractFirst();
		m_elemStatus[elemInd]= startElem;
		
		PiVector currElem = geom.getElement(elemInd); // current element for minInd
		int elemSize = currElem.getSize();
		// check which vertex is in the ball
		for(int i=0;i<elemSize;i++) {
			// vertexInBall keeps the three flags of the current element for the expansion test
			// below.
			vertexInBall[i] = vertex.sqrDist(vert[currElem.m_data[i]])<(radius*radius); 
			// vertex lies in the curr elements inside the ball
			
			if(vertexInBall[i] && (!geom.hasTagVertex(currElem.m_data[i], 1))  ) { // true for a vertex of a element inside ball then 
				geom.setTagVertex(currElem.m_data[i], 1);
				
			}
		}//end of processing each elem
		
		
		// explore neeigh of this element
		for(int i=0;i<elemSize;i++) {
			
		int neighInd = geom.getNeighbour(elemInd).m_data[i]; // since i = 0, 1, 2 for edge and vertex
			if(neighInd < 0) {
				continue; // no neighbor element is accessible
			}
			int i_plus1 = (i+1)%elemSize;
			int i_plus2 = (i+2)%elemSize;
		 if(vertexInBall[i_plus1] || vertexInBall[i_plus2]){ // either vertex of the shared edge lies inside the ball
			 // queue the neigh element index iff neigh elem is not labelled before
				if(m_elemStatus[neighInd]!= startElem) {
				queue.enqueue(neighInd);
				m_elemStatus[neighInd]= startElem;
		}
	
		}// end of for loop for vertexes
		
		}// end of search for neighbor
	}//end of while loop for queue
	geom.update(geom);
	}
	
	
	// function to compute the closed ball region for the element
	// stores the elements in the closed ball region
	public void radiusPointsVertElem(PgElementSet geom, int startElem, double radius, int vertInd) {
		
		// Tags with 1 the elements whose centroid lies within radius of vertex vertInd, grown
		// across edges from startElem, and tags the vertex and start element as well. Elements
		// tagged by an earlier call are not re-entered, since the tag test is part of the queueing
		// condition.
		long stTime = System.currentTimeMillis();
		
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
			for (int i=0; i<m_noe; i++) {
			m_elemStatus[i] = -1;
		}
	}
		
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem; // status set to start elem index
		
		// init temporally used arrays
		boolean elemInBall[] = new boolean[3];
		
		centroidElem(startElem);
		PdVector vertex = geom.getVertex(vertInd);
			
		geom.setTagVertex(vertInd, 1); // set the vertex tag 
		geom.setTagElement(startElem, 1); // set the element tag too
		
		while (! queue.isEmpty()) {
		
		int elemInd = queue.extractFirst();
		PiVector neighElem = geom.getNeighbour(elemInd); // neighbours of the current element
		int nSize = neighElem.getSize();
		
		// check centroid is in th ball
		for(int i=0;i<nSize;i++) { // check all the three neighbor
			
			int nInd = neighElem.m_data[i];
			if(nInd < 0) continue; // invalid neighbor
			
			centroidElem(nInd); // calculate the  centroid of the neighbor element
			// The ball is centred on the vertex, not on the start element's centroid.
			elemInBall[i] = vertex.sqrDist(m_centroid)<(radius*radius);
			
			// if elemInBall is true and the neigh index i prior added to the queue

			if (elemInBall[i] && (m_elemStatus[nInd]!= startElem) && (!geom.hasTagElement(nInd, 1) )) { // queue and set status first on status
				
				 geom.setTagElement(nInd, 1);
				 
				queue.enqueue(nInd); // insert the neigh index in the queue that was input as the 
				//current element  in the prior calculation
				m_elemStatus[nInd] = startElem;
				}
		}//end of processing each elem and its neighbor
		}//end of while queue loop
	geom.update(geom);
	
	long enTime = System.currentTimeMillis();
	
	System.out.println(" total time taken to select the elements within the fix radius :" +(enTime - stTime));
	
	}
    
    // Grows a region from startElem and tags the vertices close to centVert in position and curvature.
    public void curvPoints(PgElementSet geom, int startElem, int centVert, double std, double radius) {
		// Needs m_curvature from noiseMAD. A vertex qualifies when its curvature is within 2 std
		// of the centre vertex's and it lies within radius; count covers newly tagged vertices
		// only.
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
		}
		// Reset on every call, unlike the element searches that only initialise the array when it
		// is created or resized.
		for (int i=0; i< m_noe; ++i) m_elemStatus[i] = -1;
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem;
		boolean[] vertexIncurv = new boolean[3];		
	    PdVector[] vert = geom.getVertices();
	    PdVector vertex = vert[centVert];
	    int count =0;
	    while (!queue.isEmpty()) {
	    	int elemInd = queue.extractFirst();
	    	m_elemStatus[elemInd] = startElem;
	    	PiVector currElem = geom.getElement(elemInd);
	    	int elemSize = currElem.getSize();
	    		for (int i=0; i < elemSize; ++i){
	    			// With std 0.01, a vertex whose curvature differs by 0.025 fails, since 0.025
	    			// > 0.02.
	    			vertexIncurv[i] = (Math.abs(m_curvature.m_data[currElem.m_data[i]]-m_curvature.m_data[centVert]) <= 2.0*std) && 
	    					(vertex.sqrDist(vert[currElem.m_data[i]]) < radius*radius); 
		     
	    			if (vertexIncurv[i] && !geom.hasTagVertex(currElem.m_data[i], 1)) { 
						geom.setTagVertex(currElem.m_data[i], 1);
		    			++count;
		    		}
	    		}
	    	
			for (int i = 0; i < elemSize; ++i) {
				 int neighInd = geom.getNeighbour(elemInd).m_data[i];
				 if (neighInd < 0) continue;
				 int i_plus1 = (i+1) % elemSize; 
				 int i_plus2 = (i+2) % elemSize;
				 // the neighbour across edge i shares vertices i+1 and i+2
				 if ((vertexIncurv[i_plus1] || vertexIncurv[i_plus2]) && m_elemStatus[neighInd] != startElem)
				 {	 queue.enqueue(neighInd);
					 m_elemStatus[neighInd] = startElem;
				 }
			}

	    }
	    System.out.println("number of vertices within the radius "+count);
		geom.update(geom);
	}
	
	/**
	 * Like curvPoints with a 1 std band, but each visited element with a qualifying vertex adds
	 * its normal's outer product once, and the mean over those elements goes to m_anisoCovar.
	 */
	public void curvPointsCovar(PgElementSet geom, int startElem, int centVert, double std, double radius) {
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
		}
		for (int i=0; i< m_noe; ++i) m_elemStatus[i] = -1;
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem;
		boolean[] vertexIncurv = new boolean[3];		
	    PdVector[] vert = geom.getVertices();
	    PdVector vertex = vert[centVert];
	    int count =0;
	    m_anisoCovar = new PdMatrix(3,3);	    
	    
	    while (!queue.isEmpty()) {
	    	int elemInd = queue.extractFirst();
	    	m_elemStatus[elemInd] = startElem;
	    	PiVector currElem = geom.getElement(elemInd);
	    	int elemSize = currElem.getSize();
	    	boolean elemAdded = false;
	    		for (int i=0; i < elemSize; ++i){
	    			vertexIncurv[i] = (Math.abs(m_curvature.m_data[currElem.m_data[i]]-m_curvature.m_data[centVert]) <= 1.0*std) && 
	    					(vertex.sqrDist(vert[currElem.m_data[i]]) < radius*radius); 
		      	        			
	    			// elemAdded limits the contribution to one per element, however many of its
	    			// corners qualify.
	    			if (vertexIncurv[i] && !elemAdded) {
		    			elemAdded = true;
		    			coVar(m_elemNormals[elemInd]);
		    			m_anisoCovar.add(m_covMatVec);
		    			geom.setTagElement(elemInd, 1);
			    		++count;
		    		}
	    		}
	    	
			for (int i = 0; i < elemSize; ++i) {
				 int neighInd = geom.getNeighbour(elemInd).m_data[i];
				 if (neighInd < 0) continue;
				 int i_plus1 = (i+1) % elemSize; 
				 int i_plus2 = (i+2) % elemSize;
				 if ((vertexIncurv[i_plus1] || vertexIncurv[i_plus2]) && m_elemStatus[neighInd] != startElem)
				 {	 queue.enqueue(neighInd);
					 m_elemStatus[neighInd] = startElem;
				 }
			}
	    }
	    // With no element selected the matrix becomes the identity, whose eigenvalues are all 1.
	    if (count==0) 
	    	m_anisoCovar.setDiagonal(1);
	    else
	      m_anisoCovar.multScalar(1.0/count);
	    
	    PdVector eValue = new PdVector(3);
	     PdVector eVector[] = PdVector.realloc(null, 3, 3);
	     PnJacobi.computeEigenvectors(m_anisoCovar, 3, eValue, eVector);
		
	    System.out.println( " Eigen Values "+eValue);
	    System.out.println("number of elements within the radius "+count);
		geom.update(geom);
	}
	
	/**
	 * Averages the positions of the vertices that pass a 3 std curvature band and the radius test,
	 * and stores the centre vertex minus that mean in m_adaLap. A vertex is added once for every
	 * visited element that contains it, so vertices shared by many selected triangles weigh more.
	 */
	public void adalapcurvPoints(PgElementSet geom, int startElem, int centVert, double std, double radius) {
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
		}
		for (int i=0; i< m_noe; ++i) m_elemStatus[i] = -1;
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem;
		boolean[] vertexIncurv = new boolean[3];		
	    // The centre vertex lies in startElem and differs from itself by 0 in curvature and
	    // distance, so with a positive radius count is at least 1.
	    PdVector vertex = m_vertices[centVert];
	    m_adaLap = new PdVector(3);
	
	    PdVector avgLap = new PdVector(3);
	    int count =0;
	    while (!queue.isEmpty()) {
	    	int elemInd = queue.extractFirst();
	    	m_elemStatus[elemInd] = startElem;
	    	PiVector currElem = geom.getElement(elemInd);
	    	int elemSize = currElem.getSize();
	    		for (int i=0; i < elemSize; ++i){
	    			vertexIncurv[i] = (Math.abs(m_curvature.m_data[currElem.m_data[i]]-m_curvature.m_data[centVert]) <= 3.0*std) && 
	    					(vertex.sqrDist(m_vertices[currElem.m_data[i]]) < radius*radius); 
	    			if (vertexIncurv[i] ){
	    				avgLap.add(m_vertices[currElem.m_data[i]]);
	    				
	    				++count;
	    			}
	    		}
	    	
			for (int i = 0; i < elemSize; ++i) {
				 int neighInd = geom.getNeighbour(elemInd).m_data[i];
				 if (neighInd < 0) continue;
				 int i_plus1 = (i+1) % elemSize; 
				 int i_plus2 = (i+2) % elemSize;
				 if ((vertexIncurv[i_plus1] || vertexIncurv[i_plus2]) && m_elemStatus[neighInd] != startElem)
				 {	 queue.enqueue(neighInd);
					 m_elemStatus[neighInd] = startElem;
				 }
			}
	    }
	   
	    // adaptive Laplacian: vertex minus the average of the selected neighbourhood
	    avgLap.multScalar(1.0/count);
	    // subNew returns a new vector, so callers may keep m_adaLap by reference.
	    m_adaLap = PdVector.subNew(m_vertices[centVert], avgLap);
	}
	
	/**
	 * Runs the same selection on the adaptive Laplacians, then stores the mean's length as the
	 * centre vertex's new curvature, the centre Laplacian minus the mean in m_biLap, and its
	 * length in m_noiseAbs.
	 */
	public void bilapcurvPoints(PgElementSet geom, int startElem, int centVert, double std, double radius) {
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
		}
		for (int i=0; i< m_noe; ++i) m_elemStatus[i] = -1;
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem;
		boolean[] vertexIncurv = new boolean[3];		
	    PdVector vertex = m_vertices[centVert];
	    m_biLap = new PdVector(3);
	
	    PdVector avgLap = new PdVector(3);
	    int count =0;
	    while (!queue.isEmpty()) {
	    	int elemInd = queue.extractFirst();
	    	m_elemStatus[elemInd] = startElem;
	    	PiVector currElem = geom.getElement(elemInd);
	    	int elemSize = currElem.getSize();
	    		for (int i=0; i < elemSize; ++i){
	    			vertexIncurv[i] = (Math.abs(m_curvature.m_data[currElem.m_data[i]]-m_curvature.m_data[centVert]) <= 3.0*std) && 
	    					(vertex.sqrDist(m_vertices[currElem.m_data[i]]) < radius*radius); 
	    			if (vertexIncurv[i] ){
	    				avgLap.add(m_adalaplacian[currElem.m_data[i]]);
	    				
	    				++count;
	    			}
	    		}
	    	
			for (int i = 0; i < elemSize; ++i) {
				 int neighInd = geom.getNeighbour(elemInd).m_data[i];
				 if (neighInd < 0) continue;
				 int i_plus1 = (i+1) % elemSize; 
				 int i_plus2 = (i+2) % elemSize;
				 if ((vertexIncurv[i_plus1] || vertexIncurv[i_plus2]) && m_elemStatus[neighInd] != startElem)
				 {	 queue.enqueue(neighInd);
					 m_elemStatus[neighInd] = startElem;
				 }
			}
	    }
	   
	    avgLap.multScalar(1.0/count);
	    // Overwriting m_curvature here shifts the band that later calls in the same pass compare
	    // against.
	    m_curvature.m_data[centVert] = avgLap.length(); 
	    m_biLap = PdVector.subNew(m_adalaplacian[centVert], avgLap);
	    m_noiseAbs.m_data[centVert] = m_biLap.length();
	}
	
  /**
   * Leaves the mean of the element's vertices in the shared m_centroid; the triangle (0,0,0),
   * (3,0,0), (0,3,0) gives (1,1,0). Each call overwrites the result, so callers copy a centre they
   * still need before calling again.
   */
  public void centroidElem(int elemIndex){
		
		if (m_centroid == null) 
    		m_centroid = new PdVector(3);
    	if (m_centroid.getSize() != 3) 
    		m_centroid.setSize(3);
    	m_centroid.setConstant(0);
    	
    	PiVector vertIndices = m_geom.getElement(elemIndex);
    	final int nov = vertIndices.getSize();
    	for (int i=0; i < nov; ++i) {
    		m_centroid.add(m_geom.getVertex(vertIndices.m_data[i]));
    	}
    	m_centroid.multScalar(1.0/nov);
    }

  /**
   * Tags with 1 the elements grown from startElem whose centroid lies within radius of the start
   * centroid and whose normal has dot product above t with the start element's normal. The normal
   * test always compares with the start normal, not with the element a neighbour was reached from.
   */
  public void radiusPointsElem(PgElementSet geom, int startElem, double radius, double t) {
		long stTime = System.currentTimeMillis();
		// Fresh element normals make the dot-product test use the current shape.
		geom.makeElementNormals();
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
			for (int i=0; i< m_noe; ++i) 
				m_elemStatus[i] = -1;
		}
		
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem;
		boolean[] elemInBall = new boolean[3];		
	    centroidElem(startElem);
	    PdVector centroidCentre = PdVector.copyNew(m_centroid);
	    geom.setTagElement(startElem, 1);
	    PdVector centNormal  = geom.getElementNormal(startElem);
	    while (!queue.isEmpty()) {
	    	int elemInd = queue.extractFirst();
	    	
	    	 PiVector neighElem = geom.getNeighbour(elemInd);
	    	 int nSize = neighElem.getSize();
	    	 for (int i=0; i < nSize; ++i){
	    		 int nInd = neighElem.m_data[i];
	    		 if(nInd >= 0){
	    			 centroidElem(nInd);
	    			 PdVector neighNormal  = geom.getElementNormal(nInd);
	    			 double angle = PdVector.dot(centNormal,neighNormal); 
	    			 elemInBall[i] = centroidCentre.sqrDist(m_centroid) < radius*radius;
	    			 if (elemInBall[i] && m_elemStatus[nInd] != startElem && angle > t) { 
	    			           // Elements tagged by an earlier selection are neither tagged again
	    			           // nor expanded.
	    			           if (!geom.hasTagElement(nInd, 1))
	    			        	   {
	    			        	   geom.setTagElement(nInd, 1);
	    			    
	    			        	   queue.enqueue(nInd);
	    			        	   m_elemStatus[nInd] = startElem;
	    			           		}
	    			
	    			 	}
			    	}
		    	}
	    }
	    
	geom.update(geom);
	long enTime = System.currentTimeMillis();
    System.out.println(" total time taken to select the elements within the fix radius :"+(enTime-stTime));
	}
  
  /**
   * Same selection as radiusPointsElem without the normal test.
   */
  public void radiusPointsElemAdaptive(PgElementSet geom, int startElem, double radius) {
		long stTime = System.currentTimeMillis();
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
			for (int i=0; i< m_noe; ++i) 
				m_elemStatus[i] = -1;
		}
		
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem;
		boolean[] elemInBall = new boolean[3];		
	    centroidElem(startElem);
	    PdVector centroidCentre = PdVector.copyNew(m_centroid);
	    geom.setTagElement(startElem, 1);
	    while (!queue.isEmpty()) {
	    	int elemInd = queue.extractFirst();
	    	
	    	 PiVector neighElem = geom.getNeighbour(elemInd);
	    	 int nSize = neighElem.getSize();
	    	 for (int i=0; i < nSize; ++i){
	    		 int nInd = neighElem.m_data[i];
	    		 if(nInd >= 0){
	    			 centroidElem(nInd);
	    			 elemInBall[i] = centroidCentre.sqrDist(m_centroid) < radius*radius;
	    			 if (elemInBall[i] && m_elemStatus[nInd] != startElem ){
	    			           if (!geom.hasTagElement(nInd, 1))
	    			        	   {
	    			        	   geom.setTagElement(nInd, 1);
	    			    
	    			        	   queue.enqueue(nInd);
	    			        	   m_elemStatus[nInd] = startElem;
	    			           		}
	    			
	    			 	}
			    	}
		    	}
	    }
	    
	geom.update(geom);
	long enTime = System.currentTimeMillis();
    System.out.println(" total time taken to select the elements within the fix radius :"+(enTime-stTime));
	}
  
  // Area-weighted average of the normal covariance over the elements within the radius.
  public void avgCovElem(PgElementSet geom, int startElem, double radius) {
		// Stamps use startElem as key and are not cleared here, so a caller that repeats the same
		// start index must reset m_elemStatus first, as faceNormalCovar does. A start of area 2
		// with normal z and one neighbour of area 2 with normal x give diag(0.5, 0, 0.5).
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
			for (int i=0; i< m_noe; ++i) 
				m_elemStatus[i] = -1;
		}
		
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem;
		
		coVar(m_elemNormUp[startElem]);
		if (m_avgCovariance == null)
			m_avgCovariance = PdMatrix.copyNew(m_covMatVec);
		else
			m_avgCovariance.copy(m_covMatVec);
		
		boolean[] elemInBall = new boolean[3];		
	    centroidElem(startElem);
	    PdVector centroidCentre = PdVector.copyNew(m_centroid);
	    double totArea = geom.getAreaOfElement(startElem);
	    m_avgCovariance.multScalar(totArea);
	    while (!queue.isEmpty()) {
	    	int elemInd = queue.extractFirst();
	    	
	    	 PiVector neighElem = geom.getNeighbour(elemInd);
	    	 int nSize = neighElem.getSize();
	    	 for (int i=0; i < nSize; ++i){
	    		 int nInd = neighElem.m_data[i];
	    		 if(nInd >= 0){
	    			 centroidElem(nInd);
	    			 elemInBall[i] = centroidCentre.sqrDist(m_centroid) < radius*radius;
	    			 if (elemInBall[i] && m_elemStatus[nInd] != startElem )
	    				 {
	    			        	 coVar(m_elemNormUp[nInd]);
	    			        	 // locMat is m_covMatVec itself; scaling it in place loses
	    			        	 // nothing, because the next coVar call rewrites it.
	    			        	 PdMatrix locMat = m_covMatVec;
	    			        	 double area = geom.getAreaOfElement(nInd);
	    			        	 locMat.multScalar(area);
	    			        	 m_avgCovariance.add(locMat);
	    			        	 totArea += area;
	    			    
	    			        	   queue.enqueue(nInd);
	    			        	   m_elemStatus[nInd] = startElem;
	    			
	    			 	}
			    	}
		    	}
	    }
		m_avgCovariance.multScalar(1.0/totArea);
	} 
  
  // Like avgCovElem, with the area weights damped by a Gaussian of the centroid distance.
  public void weightCovElem(PgElementSet geom, int startElem, double radius) {
		// The start element weighs its plain area; each neighbour its area times exp(-d²/r²),
		// which is 0.78 at d = r/2.
		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
			for (int i=0; i< m_noe; ++i) 
				m_elemStatus[i] = -1;
		}
		
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem]= startElem;
		
		coVar(m_elemNormUp[startElem]);
		if (m_avgCovariance == null)
			m_avgCovariance = PdMatrix.copyNew(m_covMatVec);
		else
			m_avgCovariance.copy(m_covMatVec);
		
		boolean[] elemInBall = new boolean[3];		
	    centroidElem(startElem);
	    PdVector centroidCentre = PdVector.copyNew(m_centroid);
	    double totWeight = geom.getAreaOfElement(startElem);
	    m_avgCovariance.multScalar(totWeight);
	    while (!queue.isEmpty()) {
	    	int elemInd = queue.extractFirst();
	    	
	    	 PiVector neighElem = geom.getNeighbour(elemInd);
	    	 int nSize = neighElem.getSize();
	    	 for (int i=0; i < nSize; ++i){
	    		 int nInd = neighElem.m_data[i];
	    		 if(nInd >= 0){
	    			 centroidElem(nInd);
	    			 double locDist = centroidCentre.sqrDist(m_centroid);
	    			 
	    			 elemInBall[i] = locDist < radius*radius;
	    			 if (elemInBall[i] && m_elemStatus[nInd] != startElem )
	    				 {
	    			        	 coVar(m_elemNormUp[nInd]);
	    			        	 PdMatrix locMat = m_covMatVec;
	    			        	 double area = geom.getAreaOfElement(nInd);
	    			        	 
	    			        	 double locWeight = Math.exp(-1*locDist/(radius*radius));
	    			        	 area = area * locWeight;
	    			        	 locMat.multScalar(area);
	    			        	 m_avgCovariance.add(locMat);
	    			        	 totWeight += area;
	    			    
	    			        	   queue.enqueue(nInd);
	    			        	   m_elemStatus[nInd] = startElem;
	    			
	    			 	}
			    	}
		    	}
	    }
		m_avgCovariance.multScalar(1.0/totWeight);
	} 
  
  /**
   * Decomposes the outer product of each element's m_elemNormUp normal. For a unit normal the
   * eigenvalues are 0, 0 and 1, so two scaled vectors are zero and the third is the normal up to
   * sign.
   */
  public void eigenVis(PdVector[] elementNormal){
		
		eigenVector_1 = PdVector.realloc( null,m_noe,3);
		eigenVector_2 = PdVector.realloc( null,m_noe,3);
		eigenVector_3 = PdVector.realloc( null,m_noe,3);
		
		for (int i=0;i<m_noe;i++){
			coVar(m_elemNormUp[i]);
			PdVector locVal = new PdVector(3);
			PdVector[] locVec = PdVector.realloc( null,3,3);
			PnJacobi.computeEigenvectors(m_covMatVec, 3, locVal, locVec);
			int[] sort = new int[3];
			// heapsort fills sort with indices in value order; the k-th eigenvalue after
			// locVal.sort() then scales locVec[sort[k]].
			PuMath.heapsort(3, locVal.m_data, sort);
			locVal.sort();
			
			// eigenvectors scaled by their eigenvalues
			locVec[sort[0]].multScalar(locVal.m_data[0]);
			eigenVector_1[i] = locVec[sort[0]];
			locVec[sort[1]].multScalar(locVal.m_data[1]);
			eigenVector_2[i] = locVec[sort[1]];
			locVec[sort[2]].multScalar(locVal.m_data[2]);
			eigenVector_3[i] = locVec[sort[2]];
		}
		
		PgVectorField vf_1 = new PgVectorField (3);
		PgVectorField vf_2 = new PgVectorField (3);
		PgVectorField vf_3 = new PgVectorField (3);
		vf_1.setBasedOn(1);
		m_geomExp.addVectorField(vf_1);
		vf_2.setBasedOn(1);
		m_geomExp.addVectorField(vf_2);
		vf_3.setBasedOn(1);
		m_geomExp.addVectorField(vf_3);
		
		vf_1.setName( "Eigen Vector 1");
	    vf_1.setGeometry( m_geomExp);
	    vf_1.setNumVectors( m_noe);
	    
	    vf_2.setName( "Eigen Vector 2");
	    vf_2.setGeometry( m_geomExp);
	    vf_2.setNumVectors( m_noe);
	    
	    vf_3.setName( "Eigen Vector 3");
	    vf_3.setGeometry( m_geomExp);
	    vf_3.setNumVectors( m_noe);
	    
		vf_1.setVectors(eigenVector_1);
		vf_2.setVectors(eigenVector_2);
		vf_3.setVectors(eigenVector_3);
		m_geomExp.update( m_geomExp);
		
	}

    /**
     * Bilateral, area weighted average of the element normals within the given radius
     * of the start element's centroid.
     */
    public void bilElem(PgElementSet geom, int startElem, double radius) {

        // Needs m_bilElemNormUp, m_avgDistFacet and m_normalVar. Each neighbour in the ball weighs
        // exp(-d²/(2 σd)) · exp(-|Δn|²/(2 m_normalVar)) · area, with σd the neighbour's
        // m_avgDistFacet entry; the start element itself is not in the sum.
        if (m_elemStatus == null || m_elemStatus.length != m_noe) {
            m_elemStatus = new int[m_noe];
            for (int i = 0; i < m_noe; i++) {
                m_elemStatus[i] = -1;
            }
        }
        PuQueue queue = new PuQueue(100);
        queue.enqueue(startElem);
        m_elemStatus[startElem] = startElem;
        m_bilElem = new PdVector(3);
        boolean[] elemInBall = new boolean[3];
        centroidElem(startElem);
        PdVector centroidCentre = PdVector.copyNew(m_centroid);
        double totWeight = 0.0;
        PdVector centNorm = m_bilElemNormUp[startElem];

        while (!queue.isEmpty()) {
            int elemInd = queue.extractFirst();
            PiVector neighElem = geom.getNeighbour(elemInd);

            int nSize = neighElem
                    .getSize();
            for (int i = 0; i < nSize; i++) {
                int nInd = neighElem.m_data[i];
                if (nInd >= 0) {
                    centroidElem(nInd);
                    double dist = centroidCentre
                            .sqrDist(m_centroid);

                    elemInBall[i] = (dist < radius * radius);
                    if (elemInBall[i] && m_elemStatus[nInd] != startElem) {
                        PdVector neighNorm = PdVector.copyNew(m_bilElemNormUp[nInd]);
                        double distVar = m_avgDistFacet.m_data[nInd];
                        PdVector normDiff = new PdVector(3);
                        normDiff.sub(centNorm, m_bilElemNormUp[nInd]);
                        double distWeight = Math.exp(-dist / (2 * distVar));
                        // With |Δn|² = 0.1 and m_normalVar 0.3 the normal factor is exp(-0.167) ≈
                        // 0.85; normals that differ more count less.
                        double normWeight = Math.exp(-normDiff.sqrLength() / (2 * m_normalVar));
                        double area = geom.getAreaOfElement(nInd);
                        double locWeight = distWeight * normWeight * area;
                        neighNorm.multScalar(locWeight);
                        m_bilElem.add(neighNorm);
                        totWeight += (locWeight);
                        queue.enqueue(nInd);
                        m_elemStatus[nInd] = startElem;

                    }
                }
            }
        }
        // Without any neighbour the mean stays the zero vector.
        if (!(totWeight == 0)) {
            m_bilElem.multScalar(1 / totWeight);
        }
    }

    /**
     * Covariance matrix of the element centroids within the given radius of the start element.
     */
    public void leastSquareSurf(PgElementSet geom, int startElem, double radius) {
        // Collects the centroids of the start element and of every element in the ball, and stores
        // their covariance about their mean in m_leastSurfElem. Its eigenvector for the smallest
        // eigenvalue is the normal of the best-fitting plane: centroids all in z = 0 give
        // eigenvalue 0 along z.
        if (m_elemStatus == null || m_elemStatus.length != m_noe) {
            m_elemStatus = new int[m_noe];
            for (int i = 0; i < m_noe; i++) {
                m_elemStatus[i] = -1;
            }
        }
        PuQueue queue = new PuQueue(100);
        queue.enqueue(startElem);
        m_elemStatus[startElem] = startElem;
        m_leastSurfElem = new PdMatrix(3, 3);
        boolean[] elemInBall = new boolean[3];
        centroidElem(startElem);
        PdVector centroidCentre = PdVector.copyNew(m_centroid);
        PdVector avgCentroid = new PdVector(3);
        int count = 0;
        // Holds one slot per element, so every element reached within the ball fits.
        PiVector elemWithinDisk = new PiVector(m_noe);
        elemWithinDisk.setConstant(-1);
        // The list is filled in visit order from slot 0, and the first -1 after the last entry
        // ends the second loop.
        elemWithinDisk.m_data[count] = startElem;
        avgCentroid.add(centroidCentre);
        while (!queue.isEmpty()) {
            int elemInd = queue.extractFirst();
            PiVector neighElem = geom.getNeighbour(elemInd);

            int nSize = neighElem
                    .getSize();
            for (int i = 0; i < nSize; i++) {
                int nInd = neighElem.m_data[i];
                if (nInd >= 0) {
                    centroidElem(nInd);
                    PdVector loc = PdVector.copyNew(m_centroid);
                    double dist = centroidCentre.sqrDist(loc);

                    elemInBall[i] = (dist < radius * radius);
                    if (elemInBall[i] && m_elemStatus[nInd] != startElem) {
                        avgCentroid.add(loc);
                        count++;
                        elemWithinDisk.m_data[count] = nInd;
                        queue.enqueue(nInd);
                        m_elemStatus[nInd] = startElem;
                    }
                }
            }
        }
        if (!(count == 0)) {
            // count leaves out the start element, hence the divisor count + 1.
            avgCentroid.multScalar(1.0 / (count + 1));
        }

        int vCount = 0;
        for (int i = 0; i < m_noe; i++) {
            int index = elemWithinDisk.m_data[i];
            if (index == -1) {
                break;
            } else {
                centroidElem(index);
                PdMatrix locMat1 = new PdMatrix(3, 1);
                PdVector diff = PdVector.subNew(m_centroid, avgCentroid);
                for (int j = 0; j < 3; j++) {
                    locMat1.m_data[j][0] = diff.m_data[j];
                }
                PdMatrix locMat2 = new PdMatrix(1, 3);
                for (int j = 0; j < 3; j++) {
                    locMat2.m_data[0][j] = locMat1.m_data[j][0];
                }
                PdMatrix locMat = new PdMatrix(3, 3);
                // A 3x1 by 1x3 product is the outer product of the offset with itself.
                locMat.mult(locMat1, locMat2);
                m_leastSurfElem.add(locMat);
                vCount++;
            }
        }
        m_leastSurfElem.multScalar(1.0 / vCount);
    }

    /**
     * Area weighted average of the element normals within the given radius of the start element.
     */
    public void avgElem(PgElementSet geom, int startElem, double radius) {
        // Area-weighted mean of m_avgElemNormUp over the start element and the elements in the
        // ball, left unnormalised in m_avgElem.
        if (m_elemStatus == null || m_elemStatus.length != m_noe) {
            m_elemStatus = new int[m_noe];
            for (int i = 0; i < m_noe; i++) {
                m_elemStatus[i] = -1;
            }
        }
        PuQueue queue = new PuQueue(100);
        queue.enqueue(startElem);
        m_elemStatus[startElem] = startElem;
        if (m_avgElem == null) {
            m_avgElem = PdVector.copyNew(m_avgElemNormUp[startElem]);
        } else {
            m_avgElem.copy(m_avgElemNormUp[startElem]);
        }
        boolean[] elemInBall = new boolean[3];
        centroidElem(startElem);
        PdVector centroidCentre = PdVector.copyNew(m_centroid);
        double totArea = geom.getAreaOfElement(startElem);
        m_avgElem.multScalar(totArea);
        while (!queue.isEmpty()) {
            int elemInd = queue.extractFirst();
            PiVector neighElem = geom.getNeighbour(elemInd);

            int nSize = neighElem
                    .getSize();
            for (int i = 0; i < nSize; i++) {
                int nInd = neighElem.m_data[i];
                if (nInd >= 0) {
                    centroidElem(nInd);
                    elemInBall[i] = (centroidCentre
                            .sqrDist(m_centroid) < radius * radius);
                    if (elemInBall[i] && m_elemStatus[nInd] != startElem) {
                        PdVector locMat = PdVector.copyNew(m_avgElemNormUp[nInd]);
                        double area = geom.getAreaOfElement(nInd);
                        locMat.multScalar(area);
                        m_avgElem.add(locMat);
                        totArea += (area);
                        queue.enqueue(nInd);
                        m_elemStatus[nInd] = startElem;
                    }
                }
            }
        }
        m_avgElem.multScalar(1 / totArea);
    }

    //Smooth Selections

    /**
     * Select all geometric elements around current element and within a given radius of the center element.
     */
    public void selectElem() {
        // The center vertex control is read as an element index here, and the multi purpose
        // control as the normal dot threshold.
        double radius = m_featureRadius.getValue();
        int elemInd = m_centerVert.getValue();
        double th = m_multiPurpose.getValue();
        radiusPointsElem(m_geomExp, elemInd, radius, th);
        System.out.println(new StringBuilder(" Selected Elements around the elem : ").append(elemInd).append(" within the radius ").append(radius).toString());
    }

    /**
     * Runs noiseMAD, then selects around the chosen vertex with radius three average edge lengths
     * and curvature band sd / sqrt(density), density being vertices per unit area: sd 0.01 at 400
     * vertices per unit area gives 0.0005.
     */
    public void selectVertCurv() {
        noiseMAD();

        PdVector edgeLen = new PdVector(m_noedge);
        getEdgeLengths(m_geomExp, edgeLen, true);

        int vertInd = m_centerVert.getValue();
        double avgEdgeLen = edgeLen.average();
        double sd = Math.sqrt(m_noiseAbs.variance());
        double density = m_nov / m_geomExp.getArea();
        double anisoFac = sd / Math.sqrt(density);
        double rad = 3.0 * avgEdgeLen;
        curvPointsCovar(m_geomExp, m_elemperVert.m_data[vertInd], vertInd, anisoFac, rad);
        System.out.println(new StringBuilder(" Selected vertices around the vertex : ").append(vertInd).append(" within the radius ").append(m_curvature.m_data[vertInd]).toString());
        System.out.println(new StringBuilder(" Average edge length : ").append(avgEdgeLen).toString());
        System.out.println(new StringBuilder(" noise at that place ").append(sd).toString());
    }

    /**
     * Treats the x, y and z components of the vertex normals as linear functions on each triangle
     * and sums their squared gradient lengths per face. It then averages that per vertex by star
     * area and shows the per-face gradient of those vertex values as an element vector field.
     */
    public void gradElemNorm() {
        if ((m_gradFace == null) || (m_gradFace.length < m_noe)) {
            m_gradFace = PdVector.realloc(null, m_noe, 3);
        } else {
            for (int i = 0; i < m_noe; i++) {
                m_gradFace[i].setConstant(0.0D);
            }
        }

        PgVectorField vecField = new PgVectorField(3);
        vecField.setBasedOn(1);
        m_geomExp.addVectorField(vecField);
        vecField.setName("Grad Element Based");
        vecField.setGeometry(m_geomExp);
        vecField.setNumVectors(m_noe);
        vecField.showVectorArrows(true);

        PiVector elem;
        double[] contangle = new double[3];

        m_gradFaceMag = new PdVector(m_noe);
        m_gradVertMag = new PdVector(m_nov);
        // Vertex normals must exist on m_geomExp before this call.
        PdVector[] vertnormal = m_geomExp.getVertexNormals();

        PgVertexStar vertStar = new PgVertexStar();

        PdVector[] elemGradX = PdVector.realloc(null, m_noe, 3);
        PdVector[] elemGradY = PdVector.realloc(null, m_noe, 3);
        PdVector[] elemGradZ = PdVector.realloc(null, m_noe, 3);
        PdVector areaFace = new PdVector(m_noe);

        for (int n = 0; n < m_noe; n++) {
            PdVector loc = new PdVector(3);
            PdVector rotEdge1 = new PdVector(3);
            PdVector rotEdge2 = new PdVector(3);
            PdVector rotEdge3 = new PdVector(3);
            elem = m_elements[n];

            PuVectorGeom.ctg(contangle, m_vertices[elem.m_data[0]], m_vertices[elem.m_data[1]], m_vertices[elem.m_data[2]]);
            int a = elem.m_data[0], b = elem.m_data[1], c = elem.m_data[2];

            PdVector edgeVec1 = PdVector.subNew(m_vertices[b], m_vertices[c]);
            PdVector edgeVec2 = PdVector.subNew(m_vertices[c], m_vertices[a]);
            PdVector edgeVec3 = PdVector.subNew(m_vertices[a], m_vertices[b]);

            // Each corner's vector combines the two edges at that corner, weighted by the
            // cotangents ctg returns for the other two corners; scaled by the corner's value and
            // divided by twice the area, the sum gives the face gradient.
            loc.multScalar(edgeVec2, (-contangle[1]));
            rotEdge1.add(loc);
            loc.multScalar(edgeVec3, (contangle[2]));
            rotEdge1.add(loc);

            loc.multScalar(edgeVec1, (contangle[0]));
            rotEdge2.add(loc);
            loc.multScalar(edgeVec3, (-contangle[2]));
            rotEdge2.add(loc);

            loc.multScalar(edgeVec1, (-contangle[0]));
            rotEdge3.add(loc);
            loc.multScalar(edgeVec2, (contangle[1]));
            rotEdge3.add(loc);

            loc.multScalar(rotEdge1, vertnormal[a].m_data[0]);
            elemGradX[n].add(loc);
            loc.multScalar(rotEdge1, vertnormal[a].m_data[1]);
            elemGradY[n].add(loc);
            loc.multScalar(rotEdge1, vertnormal[a].m_data[2]);
            elemGradZ[n].add(loc);

            loc.multScalar(rotEdge2, vertnormal[b].m_data[0]);
            elemGradX[n].add(loc);
            loc.multScalar(rotEdge2, vertnormal[b].m_data[1]);
            elemGradY[n].add(loc);
            loc.multScalar(rotEdge2, vertnormal[b].m_data[2]);
            elemGradZ[n].add(loc);

            loc.multScalar(rotEdge3, vertnormal[c].m_data[0]);
            elemGradX[n].add(loc);
            loc.multScalar(rotEdge3, vertnormal[c].m_data[1]);
            elemGradY[n].add(loc);
            loc.multScalar(rotEdge3, vertnormal[c].m_data[2]);
            elemGradZ[n].add(loc);

            areaFace.m_data[n] = m_geomExp.getAreaOfElement(n);
            elemGradX[n].multScalar(1.0 / (2.0 * areaFace.m_data[n]));
            elemGradY[n].multScalar(1.0 / (2.0 * areaFace.m_data[n]));
            elemGradZ[n].multScalar(1.0 / (2.0 * areaFace.m_data[n]));
            m_gradFaceMag.m_data[n] = elemGradX[n].sqrLength() + elemGradY[n].sqrLength() + elemGradZ[n].sqrLength();

        }

        for (int k = 0; k < m_nov; k++) {
            if (!m_geomExp.getVertex(k).hasTag(14)) {
                vertStar.makeVertexStar(m_geomExp, k, m_elemperVert.m_data[k]);
                PiVector starElemInd = vertStar.getElement();

                int val = starElemInd.getSize();
                double sumArea = 0.0D;
                double weightedGrad = 0.0D;

                for (int i = 0; i < val; i++) {
                    double elemArea = areaFace.m_data[starElemInd.m_data[i]];
                    sumArea += elemArea;
                    double weight = elemArea * m_gradFaceMag.m_data[starElemInd.m_data[i]];
                    weightedGrad += weight;
                }
                // Faces of area 1 and 3 with magnitudes 2 and 6 give (2 + 18) / 4 = 5.
                m_gradVertMag.m_data[k] = (weightedGrad / sumArea);
            }
        }

        // Second pass: the same corner vectors now weight the vertex values of m_gradVertMag.
        PdVector[] elemGradVert = PdVector.realloc(null, m_noe, 3);
        PdVector elemGradNorm = new PdVector(m_noe);

        for (int n = 0; n < m_noe; n++) {
            PdVector loc = new PdVector(3);
            PdVector rotEdge1 = new PdVector(3);
            PdVector rotEdge2 = new PdVector(3);
            PdVector rotEdge3 = new PdVector(3);
            elem = m_elements[n];

            PuVectorGeom.ctg(contangle, m_vertices[elem.m_data[0]], m_vertices[elem.m_data[1]], m_vertices[elem.m_data[2]]);
            int a = elem.m_data[0], b = elem.m_data[1], c = elem.m_data[2];

            PdVector edgeVec1 = PdVector.subNew(m_vertices[b], m_vertices[c]);
            PdVector edgeVec2 = PdVector.subNew(m_vertices[c], m_vertices[a]);
            PdVector edgeVec3 = PdVector.subNew(m_vertices[a], m_vertices[b]);

            loc.multScalar(edgeVec2, (-contangle[1]));
            rotEdge1.add(loc);
            loc.multScalar(edgeVec3, (contangle[2]));
            rotEdge1.add(loc);

            loc.multScalar(edgeVec1, (contangle[0]));
            rotEdge2.add(loc);
            loc.multScalar(edgeVec3, (-contangle[2]));
            rotEdge2.add(loc);

            loc.multScalar(edgeVec1, (-contangle[0]));
            rotEdge3.add(loc);
            loc.multScalar(edgeVec2, (contangle[1]));
            rotEdge3.add(loc);

            loc.multScalar(rotEdge1, m_gradVertMag.m_data[a]);
            elemGradVert[n].add(loc);
            loc.multScalar(rotEdge2, m_gradVertMag.m_data[b]);
            elemGradVert[n].add(loc);
            loc.multScalar(rotEdge3, m_gradVertMag.m_data[c]);
            elemGradVert[n].add(loc);

            elemGradVert[n].multScalar(1.0 / (2.0 * areaFace.m_data[n]));
            elemGradNorm.m_data[n] = elemGradVert[n].length();
            vecField.setVector(n, elemGradVert[n]);
        }
        m_geomExp.showElementColorFromVertices(true);
        m_geomExp.makeElementNormals();
        m_geomExp.update(m_geomExp);
    }

    /**
     * Same per-face gradient as gradElemNorm applied to the vertex coordinates, shown per element
     * as the scalar sum of squared gradient lengths.
     */
    public void gradCoFunction() {
        if ((m_gradFace == null) || (m_gradFace.length < m_noe)) {
            m_gradFace = PdVector.realloc(null, m_noe, 3);
        } else {
            for (int i = 0; i < m_noe; i++) {
                m_gradFace[i].setConstant(0.0D);
            }
        }
        PgVectorField vecField = new PgVectorField(1);
        vecField.setBasedOn(1);
        m_geomExp.addVectorField(vecField);
        vecField.setName("Grad Element Based");
        vecField.setGeometry(m_geomExp);
        vecField.setNumVectors(m_noe);
        vecField.showVectorArrows(true);
        PiVector elem;
        double[] contangle = new double[3];

        m_gradFaceMag = new PdVector(m_noe);
        m_gradVertMag = new PdVector(m_nov);

        PdVector[] elemGradX = PdVector.realloc(null, m_noe, 3);
        PdVector[] elemGradY = PdVector.realloc(null, m_noe, 3);
        PdVector[] elemGradZ = PdVector.realloc(null, m_noe, 3);
        PdVector areaFace = new PdVector(m_noe);

        for (int n = 0; n < m_noe; n++) {
            PdVector loc = new PdVector(3);
            PdVector rotEdge1 = new PdVector(3);
            PdVector rotEdge2 = new PdVector(3);
            PdVector rotEdge3 = new PdVector(3);
            elem = m_elements[n];

            PuVectorGeom.ctg(contangle, m_vertices[elem.m_data[0]], m_vertices[elem.m_data[1]], m_vertices[elem.m_data[2]]);
            int a = elem.m_data[0], b = elem.m_data[1], c = elem.m_data[2];

            PdVector edgeVec1 = PdVector.subNew(m_vertices[b], m_vertices[c]);
            PdVector edgeVec2 = PdVector.subNew(m_vertices[c], m_vertices[a]);
            PdVector edgeVec3 = PdVector.subNew(m_vertices[a], m_vertices[b]);

            loc.multScalar(edgeVec2, (-contangle[1]));
            rotEdge1.add(loc);
            loc.multScalar(edgeVec3, (contangle[2]));
            rotEdge1.add(loc);

            loc.multScalar(edgeVec1, (contangle[0]));
            rotEdge2.add(loc);
            loc.multScalar(edgeVec3, (-contangle[2]));
            rotEdge2.add(loc);

            loc.multScalar(edgeVec1, (-contangle[0]));
            rotEdge3.add(loc);
            loc.multScalar(edgeVec2, (contangle[1]));
            rotEdge3.add(loc);

            loc.multScalar(rotEdge1, m_vertices[a].m_data[0]);
            elemGradX[n].add(loc);
            loc.multScalar(rotEdge1, m_vertices[a].m_data[1]);
            elemGradY[n].add(loc);
            loc.multScalar(rotEdge1, m_vertices[a].m_data[2]);
            elemGradZ[n].add(loc);

            loc.multScalar(rotEdge2, m_vertices[b].m_data[0]);
            elemGradX[n].add(loc);
            loc.multScalar(rotEdge2, m_vertices[b].m_data[1]);
            elemGradY[n].add(loc);
            loc.multScalar(rotEdge2, m_vertices[b].m_data[2]);
            elemGradZ[n].add(loc);

            loc.multScalar(rotEdge3, m_vertices[c].m_data[0]);
            elemGradX[n].add(loc);
            loc.multScalar(rotEdge3, m_vertices[c].m_data[1]);
            elemGradY[n].add(loc);
            loc.multScalar(rotEdge3, m_vertices[c].m_data[2]);
            elemGradZ[n].add(loc);

            areaFace.m_data[n] = m_geomExp.getAreaOfElement(n);
            elemGradX[n].multScalar(1.0 / (2.0 * areaFace.m_data[n]));
            elemGradY[n].multScalar(1.0 / (2.0 * areaFace.m_data[n]));
            elemGradZ[n].multScalar(1.0 / (2.0 * areaFace.m_data[n]));
            m_gradFaceMag.m_data[n] = elemGradX[n].sqrLength() + elemGradY[n].sqrLength() + elemGradZ[n].sqrLength();
            vecField.setVector(n, m_gradFaceMag.m_data[n]);
        }

        m_geomExp.showElementColorFromVertices(true);
        m_geomExp.makeElementNormals();
        m_geomExp.update(m_geomExp);
    }

	// Adaptive Laplacian : Filtering mesh
	// with smart sized Gaussian weighting
	public void adaptiveLaplace() {

		// Each iteration first builds an adaptive Laplacian for every vertex, then turns it into a
		// bi-Laplacian and moves the vertex against it. noiseMAD runs first because it fills
		// m_curvature and m_noiseAbs, which set the selection band.
		noiseMAD();

		m_adalaplacian = PdVector.realloc(null, m_nov, 3);
		PdVector edgeLen = new PdVector(m_noedge);
		getEdgeLengths(m_geomExp, edgeLen, true);
		double avgEdgeLen = edgeLen.average();
		double rad = 3.0*avgEdgeLen;
		int i, j;
		double sd;
		double density = m_nov / m_geomExp.getArea();

		int iter = m_numIteration.getValue();

		for (j = 0; j < iter; j++) {
			// The band is recomputed per iteration because bilapcurvPoints rewrites m_noiseAbs.
			sd = Math.sqrt(m_noiseAbs.variance());
			double anisoFac = sd / Math.sqrt(density);
			PdVector adalapMag = new PdVector(m_nov);
			for (i = 0; i < m_nov; i++) {
				adalapcurvPoints(m_geomExp, m_elemperVert.m_data[i], i,
						anisoFac, rad);
				m_adalaplacian[i] = m_adaLap;

			}

			for (i = 0; i < m_nov; i++) {
				bilapcurvPoints(m_geomExp, m_elemperVert.m_data[i], i,
						anisoFac, rad);
				// Step factor exp(-sd / curvature): sd 0.01 at curvature 0.02 moves the vertex by
				// 0.61 of m_biLap. Positions change inside this loop, so the radius tests of later
				// vertices see neighbours that already moved.
				m_vertices[i].blendBase(m_vertices[i], -Math.exp(-sd
						/ m_curvature.m_data[i]), m_biLap);
				adalapMag.m_data[i] = m_biLap.length();
			}
		}

		m_geomExp.makeElementNormals();
		m_geomExp.update(m_geomExp);
	}

	/**
	 * Selects the elements around the chosen vertex, starting from the element m_elemperVert
	 * stores for it.
	 */
	public void selectVert() {

		double radius = m_featureRadius.getValue();
		int vertInd = m_centerVert.getValue();

		radiusPointsVertElem(m_geomExp, m_elemperVert.m_data[vertInd], radius,
				vertInd);

		System.out.println(" Selected vertices around the vertex : " + vertInd
				+ " within the radius " + radius);

	}

	/**
	 * Each iteration takes the umbrella Laplacian of the positions and then of that Laplacian, and
	 * moves each vertex by -(1 - exp(-|L2|)) L2, L2 being the second one; |L2| = 0.1 gives a
	 * factor of about 0.095.
	 */
	public void bilaplacian() {

		// laplacian reads the link lists that starValence builds.
		starValence();

		int iter = m_numIteration.getValue();

		PdVector bilaplace = new PdVector(m_nov);

		for (int j = 0; j < iter; j++) {

			laplacian(m_vertices);
			// The first Laplacian is copied because the second call reallocates m_laplacian.
			PdVector lap2in[] = PdVector.copyNew(m_laplacian);
			laplacian(lap2in);

			for (int i = 0; i < m_nov; i++) {

				bilaplace.m_data[i] = m_laplacian[i].length();
				m_vertices[i].blendBase(m_vertices[i], -(1 - Math.exp(-m_laplacian[i]
						.length())), m_laplacian[i]);

			}
		}

		m_geomExp.showElementColorFromVertices(true);
		m_geomExp.makeElementNormals();
		m_geomExp.update(m_geomExp);

	}

	// This function use for each vertex computes the multi-scale vertex
	// features

	public void featureEig(PgElementSet geom, int startElem, int vertInd,
			double radius) {

		// Sums m_coVar over the vertices within radius of vertInd, reached across edges from
		// startElem, divides by their count plus one and leaves the sorted eigenvalues in
		// m_eigValperVert. coVarMat must have filled m_coVar.
		int i;

		// Local status arrays start at 0 on every call: elements become 1 when queued and 2 when
		// processed, vertices 1 once counted.
		byte elemStatus[] = new byte[geom.getNumElements()];
		byte vertexStatus[] = new byte[geom.getNumVertices()];

		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);

		PdVector vert[] = geom.getVertices();

		boolean vertexInBall[] = new boolean[3];

		featureMat.setConstant(0);

		int counter = 0;
		while (!queue.isEmpty()) {
			int elemInd = queue.extractFirst();
			elemStatus[elemInd] = 2;

			PiVector currElem = geom.getElement(elemInd);

			int elemSize = currElem.getSize();

			for (i = 0; i < elemSize; i++) {
				vertexInBall[i] = vert[vertInd].sqrDist(vert[currElem.m_data[i]]) < radius
						* radius;

				if (vertexInBall[i] && vertexStatus[currElem.m_data[i]] != 1) {
					vertexStatus[currElem.m_data[i]] = 1;

					// Computing the feature vector matrix around the neighbour
					// vertices
					// for each triangle

					featureMat.add(m_coVar[currElem.m_data[i]]);
					counter = counter + 1;

				}
			}

			// Face neighbour of the triangle
			for (i = 0; i < elemSize; i++) {
				int neighInd = geom.getNeighbour(elemInd).m_data[i];
				if (neighInd >= 0) {
					int i_plus1 = (i + 1) % elemSize;
					int i_plus2 = (i + 2) % elemSize;
					if ((vertexInBall[i_plus1] || vertexInBall[i_plus2])
							&& elemStatus[neighInd] == 0) {
						queue.enqueue(neighInd);
						elemStatus[neighInd] = 1;
					}
				}
			}
		}

		// Normalize by the number of vertices in the ball
		double sum = counter + 1;

		featureMat.multScalar(1 / sum);

		PdVector eigVector[] = PdVector.realloc(null, 3, 3);

		PnJacobi.computeEigenvectors(featureMat, 3, m_eigValperVert, eigVector);

		m_eigValperVert.sort();
	}

	// This function use for each vertex computes the multi-scale vertex
	// features
	// It also computes weight to variation matrix based on the distance of the
	// surrounding vertices from centre vertex

	public void featureEigWeighted(PgElementSet geom, int startElem,
			int vertInd, double radius) {

		// Weighted version over m_coVarArea: each vertex in the ball adds weight 1 - exp(-d²/r²),
		// 0.22 at d = r/2, and the sum is divided by the total weight. Both status arrays use
		// vertInd as key, so each vertex's search is not blocked by the previous one.
		int i;

		if (m_elemStatus == null || m_elemStatus.length != m_noe) {
			m_elemStatus = new int[m_noe];
			for (i = 0; i < m_noe; i++) {
				m_elemStatus[i] = -1;
			}
		}

		if (m_vertexStatus == null || m_vertexStatus.length != m_nov) {
			m_vertexStatus = new int[m_nov];
			for (i = 0; i < m_nov; i++) {
				m_vertexStatus[i] = -1;
			}
		}

		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);

		m_elemStatus[startElem] = vertInd;

		PdVector vert[] = geom.getVertices();

		boolean vertexInBall[] = new boolean[3];

		featureMat.setConstant(0);
		double weightNorm = 0;

		while (!queue.isEmpty()) {

			int elemInd = queue.extractFirst();
			m_elemStatus[elemInd] = vertInd;

			PiVector currElem = geom.getElement(elemInd);

			int elemSize = currElem.getSize();

			for (i = 0; i < elemSize; i++) {
				double squareDist = vert[vertInd].sqrDist(vert[currElem.m_data[i]]);
				vertexInBall[i] = squareDist < radius
						* radius;

				if (vertexInBall[i] && m_vertexStatus[currElem.m_data[i]] != vertInd) {
					m_vertexStatus[currElem.m_data[i]] = vertInd;

					// Computing the feature vector matrix around the neighbour
					// vertices
					// for each triangle

					double weight = 1 - Math.exp(-squareDist / (radius * radius));
					// The centre vertex has d = 0 and weight 0; weights below 1e-5 become 1, so
					// the centre counts and weightNorm is at least 1 for a positive radius.
					if (weight < 1e-5){
						weight = 1;
					}
					
					
					weightNorm += weight;

					for (int j = 0; j < 3; j++) {
						for (int k = 0; k < 3; k++) {
							featureMat.m_data[j][k] += m_coVarArea[currElem.m_data[i]].m_data[j][k]*weight;
						}
					}

				}
			}

			// Face neighbour of the triangle
			for (i = 0; i < elemSize; i++) {
				int neighInd = geom.getNeighbour(elemInd).m_data[i];
				if (neighInd >= 0) {
					int i_plus1 = (i + 1) % elemSize;
					int i_plus2 = (i + 2) % elemSize;
					if ((vertexInBall[i_plus1] || vertexInBall[i_plus2])
							&& m_elemStatus[neighInd]!= vertInd) {
						queue.enqueue(neighInd);
						m_elemStatus[neighInd] = vertInd;
					}
				}

			}
		}

		// Normalize by the sum of the weights
		featureMat.multScalar(1 / weightNorm);

		PdVector eigVector[] = PdVector.realloc(null, 3, 3);

		PnJacobi.computeEigenvectors(featureMat, 3, m_eigValperVertWeighted,
				eigVector);

		m_eigValperVertWeighted.sort();
	}

	// computes connectivity of edges to each vertex

	public void vertexValence(PgElementSet geom) {

		// Stores each vertex's link size in m_connEdge.
		int k;

		m_connEdge = new PiVector(m_nov);

		for (k = 0; k < m_nov; k++) {
			m_S.makeVertexStar(m_geomExp, k, m_elemperVert.m_data[k]);
			PiVector Neigh_Ind = m_S.getLink();
			m_connEdge.m_data[k] = Neigh_Ind.getSize();
		}

	}

	// average distance to neighbour faces
	public void avgDistFace() {

		// Sums the centroid distances to the existing neighbours and divides by the neighbour slot
		// count, boundary slots included: a boundary triangle with two neighbours at distance 1
		// gets 2/3.
		int i, j;

		m_avgDistFacet = new PdVector(m_noe);

		for (i = 0; i < m_noe; i++) {
			centroidElem(i);
			PdVector centroid = PdVector.copyNew(m_centroid);

			int non = m_elemNeigh[i].getSize();

			if (non != 0) {
				double elemDist = 0;
				for (j = 0; j < non; j++) {
					PdVector loc = new PdVector(3);
					PdVector locDiff = new PdVector(3);
					if (m_elemNeigh[i].m_data[j] >= 0) {
						centroidElem(m_elemNeigh[i].m_data[j]);
						loc = m_centroid;
						locDiff.sub(centroid, loc);

						elemDist += locDiff.length();
					}
				}

				m_avgDistFacet.m_data[i] = elemDist / non;
			}
		}
	}

	// Optimal Threshold for a single Anisotropic filter iteration
	public void faceNormalCovarAnisoGaussOpt() {

		// One pass of the anisotropic filter with Gaussian distance weights. It reads m_angleThre,
		// m_radius, m_optThreshold and m_dampFactor, which faceNormProcPCA and smoothingUpdate set
		// from the controls.
		int i, j;
		for (i = 0; i < m_noe; i++) {
			avgCovElemAnisoGauss(m_geomExp, i, m_angleThre, m_radius);

			PdVector eValue = new PdVector(3);

			PdVector eVector[] = PdVector.realloc(null, 3, 3);

			PnJacobi.computeEigenvectors(m_avgCovariance, 3, eValue, eVector);

			int indexofmin = eValue.indexOfMin();

			int indexofmax = eValue.indexOfMax();

			// With threshold 0.3, eigenvalues (0.9, 0.08, 0.02) become (1, 0, 0), a projector onto
			// the dominant normal direction, and (0.5, 0.45, 0.05) become (1, 1, 0), a projector
			// onto the plane of the two main directions.
			if (eValue.m_data[indexofmin] < m_optThreshold) {
				eValue.m_data[indexofmin] = 0.0;
			}
			else{
				eValue.m_data[indexofmin] = 1.0;
			}

			// Largest eigenvalue is set to 1

			eValue.m_data[indexofmax] = 1;

			int midIndex = 3 - (indexofmax) - (indexofmin);

			if (eValue.m_data[midIndex] < m_optThreshold) {
				eValue.m_data[midIndex] = 0.0;
			}
			else{
				eValue.m_data[midIndex] = 1.0;
			}
			
			// Rebuilds the matrix as Σ λ_j e_j e_jᵀ from the binarised eigenvalues.
			m_avgCovariance.setConstant(0.0);

			for (j = 0; j < 3; j++) {
				PdMatrix local = new PdMatrix(3,3);
				for (int k = 0; k < 3; k++) {
					for (int m = 0; m < 3; m++) {
						local.m_data[k][m] +=  eVector[j].m_data[k]*eVector[j].m_data[m];
					}
				}
				local.multScalar(eValue.m_data[j]);
				m_avgCovariance.add(local);
			}
			
			// Projected normal plus m_dampFactor times the old one, renormalised: with the default
			// 3 the old normal weighs three times the projection. Updating in place means elements
			// later in the loop already see this normal.
			PdVector oldNormal = PdVector.copyNew(m_elemNormUp[i]);
			m_elemNormUp[i].leftMultMatrix(m_avgCovariance);
			m_elemNormUp[i].normalize();
			m_elemNormUp[i].add(m_dampFactor, oldNormal);
			m_elemNormUp[i].normalize();

		}
	}

	// Optimal Threshold for a single Anisotropic filter iteration
	public void faceNormalCovarAnisoOpt() {

		// Temporary values for each iterations
		m_snrIte = 0;
		// Same binarised update with the plain anisotropic weights; it also averages over all
		// elements the ratio of mean to smallest eigenvalue into m_snrIte and the smallest
		// eigenvalue into m_noiseEvalueIte.
		m_noiseEvalueIte = 0;

		int i, j;
		for (i = 0; i < m_noe; i++) {
			avgCovElemAniso(m_geomExp, i, m_angleThre, m_radius);

			PdVector eValue = new PdVector(3);

			PdVector eVector[] = PdVector.realloc(null, 3, 3);

			PnJacobi.computeEigenvectors(m_avgCovariance, 3, eValue, eVector);

			int indexofmin = eValue.indexOfMin();

			int indexofmax = eValue.indexOfMax();

			// SNR of the mesh for the optimal calculation
			m_snrIte = m_snrIte + (eValue.average() / eValue.min());
			m_noiseEvalueIte = m_noiseEvalueIte + eValue.min();

			if (eValue.m_data[indexofmin] < m_optThreshold) {
				eValue.m_data[indexofmin] = 0.0;
			}
			else{
				eValue.m_data[indexofmin] = 1.0;
			}

			// Largest eigenvalue is set to 1

			eValue.m_data[indexofmax] = 1;

			int midIndex = 3 - (indexofmax) - (indexofmin);

			if (eValue.m_data[midIndex] < m_optThreshold) {
				eValue.m_data[midIndex] = 0.0;
			}
			else{
				eValue.m_data[midIndex] = 1.0;
			}
			
			m_avgCovariance.setConstant(0.0);

			for (j = 0; j < 3; j++) {
				PdMatrix local = new PdMatrix(3,3);
				for (int k = 0; k < 3; k++) {
					for (int m = 0; m < 3; m++) {
						local.m_data[k][m] +=  eVector[j].m_data[k]*eVector[j].m_data[m];
					}
				}
				local.multScalar(eValue.m_data[j]);
				m_avgCovariance.add(local);
			}
			
			PdVector oldNormal = PdVector.copyNew(m_elemNormUp[i]);
			m_elemNormUp[i].leftMultMatrix(m_avgCovariance);
			m_elemNormUp[i].normalize();
			m_elemNormUp[i].add(m_dampFactor, oldNormal);
			m_elemNormUp[i].normalize();

		}

		m_snrIte = m_snrIte / m_noe;
		m_noiseEvalueIte = m_noiseEvalueIte / m_noe;
	}

	// Builds an element based vector field from the average eigenvalue of the
	// shape operator of each element
	public void faceNormalshapeAnisoOpt() {

		// Asks PwShapeOperator for each element's shape operator within m_radius, written into
		// m_avgCovariance, and shows the mean of its eigenvalues per element. Each call adds one
		// more field.
		PdVector avgEvalue = new PdVector(m_noe);

		PgVectorField vf_1 = new PgVectorField(1);
		vf_1.setBasedOn(1);
		m_geomExp.addVectorField(vf_1);
		vf_1.setName("Eigen Vector 1");
		vf_1.setGeometry(m_geomExp);
		vf_1.setNumVectors(m_noe);

		int i;
		for (i = 0; i < m_noe; i++) {
			PwShapeOperator.getShapeOperator(m_geomExp, i, m_radius,
					m_avgCovariance);

			PdVector eValue = new PdVector(3);

			PdVector eVector[] = PdVector.realloc(null, 3, 3);

			PnJacobi.computeEigenvectors(m_avgCovariance, 3, eValue, eVector);

			avgEvalue.m_data[i] = eValue.average();

			vf_1.setVector(i, eValue.average());

		}

		m_geomExp.update(m_geomExp);
	}

	/**
	 * Isotropic variant: avgCovElem supplies the covariance, followed by the same binarise,
	 * project and damp update.
	 */
	public void faceNormalCovarOpt() {

		int i, j, k, m;

		for (i = 0; i < m_noe; i++) {
			avgCovElem(m_geomExp, i, m_radius);
			PdVector eValue = new PdVector(3);
			PdVector eVector[] = PdVector.realloc(null, 3, 3);
			PnJacobi.computeEigenvectors(m_avgCovariance, 3, eValue, eVector);

			int indexofmin = eValue.indexOfMin();

			int indexofmax = eValue.indexOfMax();

			if (eValue.m_data[indexofmin] < m_optThreshold) {
				eValue.m_data[indexofmin] = 0.0;
			}
			else{
				eValue.m_data[indexofmin] = 1.0;
			}

			// Largest eigenvalue is set to 1

			eValue.m_data[indexofmax] = 1;

			int midIndex = 3 - (indexofmax) - (indexofmin);

			if (eValue.m_data[midIndex] < m_optThreshold) {
				eValue.m_data[midIndex] = 0.0;
			}
			else{
				eValue.m_data[midIndex] = 1.0;
			}
			
			m_avgCovariance.setConstant(0.0);

			for (j = 0; j < 3; j++) {
				PdMatrix local = new PdMatrix(3,3);
				for (k = 0; k < 3; k++) {
					for (m = 0; m < 3; m++) {
						local.m_data[k][m] +=  eVector[j].m_data[k]*eVector[j].m_data[m];
					}
				}
				local.multScalar(eValue.m_data[j]);
				m_avgCovariance.add(local);
			}
			
			PdVector oldNormal = PdVector.copyNew(m_elemNormUp[i]);
			m_elemNormUp[i].leftMultMatrix(m_avgCovariance);
			m_elemNormUp[i].normalize();
			m_elemNormUp[i].add(m_dampFactor, oldNormal);
			m_elemNormUp[i].normalize();

		}
	}

	/**
	 * Resets m_elemNormUp to the current element normals, computes the same per-element value as
	 * dirCurvature, scales it by 0.01 and colours elements from white at 0 to red at the maximum.
	 */
	public void dirCurvatureColor() {

		long stTime = System.currentTimeMillis();

		m_dirCurvature = new PdVector(m_noe);

		int i, j, k;

		PgVertexStar S = new PgVertexStar();

		if (m_elemNormUp == null || m_elemNormUp.length != m_noe) {
			m_elemNormUp = PdVector.realloc(null, m_noe, 3);
		}

		if (!m_geomExp.hasElementNormals()) {
			m_geomExp.makeElementNormals();
		}

		for (int m = 0; m < m_noe; m++) {
			m_elemNormUp[m] = PdVector.copyNew(m_elemNormals[m]);
		}

		for (i = 0; i < m_noe; i++) {

			PdVector centNormal = m_elemNormUp[i];

			centroidElem(i);
			PdVector centroid = PdVector.copyNew(m_centroid);

			double dirCurv = 0.0;

			double areaWeight = 0.0;

			// Neighbours come from the stars of the element's three corners: one sharing an edge
			// appears in two stars and counts twice, one sharing only a corner counts once.
			for (j = 0; j < 3; j++) {
				int vertIndex = m_elements[i].m_data[j];

				S.makeVertexStar(m_geomExp, vertIndex,
						m_elemperVert.m_data[vertIndex]);

				PiVector neighEle = S.getElement();

				int len = neighEle.getSize();

				for (k = 0; k < len; k++) {

					if (neighEle.m_data[k] != i) {

						PdVector loc = new PdVector(3);
						centroidElem(neighEle.m_data[k]);
						loc = m_centroid;

						// Curvature along the line between the two centroids:
						// normal deviation over distance, weighted by the
						// area of the neighbour element.

						double angle = PdVector.angle(centNormal,
								m_elemNormUp[neighEle.m_data[k]]);

						PdVector locDiff = new PdVector(3);
						locDiff.sub(centroid, loc);

						double dist = locDiff.length();

						double area = (m_geomExp.getAreaOfElement(neighEle.m_data[k]));

						areaWeight += area;

						double curvLoc = (angle / dist) * area;
						dirCurv += curvLoc;

					}
				}

			}

			m_dirCurvature.m_data[i] = dirCurv / areaWeight;
		}

		m_dirCurvature.multScalar(0.01);
		double angleMax = m_dirCurvature.max();

		double avgCurv = m_dirCurvature.average();

		for (i = 0; i < m_noe; i++) {

			// r = value * 255 / max: the maximal element gets (255, 0, 0), an element at half the
			// maximum (255, 128, 128).
			int r = (int) (m_dirCurvature.m_data[i] * (255 / angleMax));
			Color elemCol = new Color(255, 255 - r, 255 - r);
			m_geomExp.setElementColor(i, elemCol);

		}

		m_geomExp.showElementColors(true);
		m_geomExp.update(m_geomExp);

		long enTime = System.currentTimeMillis();
		System.out
				.println(" total time taken to compute the directional curvature:"
						+ (enTime - stTime)
						+ " Maximum error: "
						+ angleMax
						+ " Average Error " + avgCurv);

	}
	
	// ---------------------------- computing directional curvature on vertex based ---------------------------- 
	public void dirCurvature(){
		
		// Per element, the area-weighted mean over its corner stars of the angle between normals
		// divided by the centroid distance, using the unfiltered normals copied into m_elemNormUp.
		m_dirCurvature = new PdVector(m_noe);
		
		if(m_elemNormUp == null || m_elemNormUp.length != m_noe) 
			m_elemNormUp = PdVector.realloc(null, m_noe, 3);
		
		if(!m_geomExp.hasElementNormals()) m_geomExp.makeElementNormals();
		
		for(int m = 0; m < m_noe; m++)
			m_elemNormUp[m] = PdVector.copyNew(m_elemNormals[m]);
		
		for(int i = 0; i < m_noe; i++){
				PdVector centNormal = m_elemNormUp[i]; //plane normal;
				centroidElem(i);				
				PdVector centroid = PdVector.copyNew(m_centroid);
				
				double dirCurv = 0.0;
				double areaWeight = 0.0;

				for(int j = 0; j < 3; j++){
				
					int vertIndex = m_elements[i].m_data[j];
					m_S.makeVertexStar(m_geomExp, vertIndex, m_elemperVert.m_data[vertIndex]);
					PiVector neighEle = m_S.getElement();
					int len = neighEle.getSize();
					
					for(int k = 0; k < len; k++){
							
							if(neighEle.m_data[k] != i){ //if element is not the center element
							
								    PdVector loc =  new PdVector(3);
									centroidElem(neighEle.m_data[k]);
									loc = m_centroid; //centroid of the neighborhood element
	
									double angle = PdVector.angle(centNormal, m_elemNormUp[neighEle.m_data[k]]);
									PdVector locDiff = new PdVector(3);
										
									locDiff.sub(centroid, loc);
									double dist = locDiff.length();
									
									double area = m_geomExp.getAreaOfElement(neighEle.m_data[k]);
									areaWeight += area;
									double curvLoc = angle/dist*area;

									dirCurv += curvLoc;
									
							}
					}	
				}
				m_dirCurvature.m_data[i] = dirCurv/areaWeight;
		} // end for all elements
	}	

	
	// -----------------averaging covariance matrix for continuous region of elements for normal filtering-------
	public void avgCovElemAniso(PgElementSet geom, int startElem, double threshold, double radius){
	
		// Area-weighted normal covariance over the ball, where a neighbour whose normal has dot
		// product below threshold with the start normal counts at a tenth of its area; with
		// threshold 0.8 that is any normal more than about 36.9 degrees away.
		if(m_elemStatus == null || m_elemStatus.length != m_noe){
			m_elemStatus = new int[m_noe];
			// Set element status to "not assigned"
			for (int i=0; i<m_noe; i++){
				m_elemStatus[i] = -1;
			}
		}
		
		m_queue = new PuQueue(100);
		m_queue.enqueue(startElem);
		m_elemStatus[startElem] = startElem;
	
		coVar(m_elemNormUp[startElem]);
		
		if(m_avgCovariance == null)
			 m_avgCovariance = jv.vecmath.PdMatrix.copyNew(m_covMatVec);
		else m_avgCovariance.copy(m_covMatVec);
		
		boolean elemInBall[] = new boolean[3];
		
		//get stats from the first element
		centroidElem(startElem);
		PdVector centroidCentre = PdVector.copyNew(m_centroid);
		PdVector centNormal = m_elemNormUp[startElem];
		
		double totArea = geom.getAreaOfElement(startElem);
		m_avgCovariance.multScalar(totArea);
		
		while(!m_queue.isEmpty()){
			int elemInd= m_queue.extractFirst();
			PiVector neighElem = geom.getNeighbour(elemInd);
			int nSize = neighElem.getSize();
		
				for (int i = 0; i < nSize; i++){
					int nInd = neighElem.m_data[i];
					if (nInd < 0) continue;
					
					centroidElem(nInd);
					PdVector neighNormal = m_elemNormUp[nInd];
				
					double angle = PdVector.dot(centNormal, neighNormal);
					
					// check whether center of the neighbour element is within the sphere
					elemInBall[i] = (centroidCentre.sqrDist(m_centroid) < radius * radius );
	
					// The dot test only changes the weight; such elements are still queued and
					// expand the region.
					if (elemInBall[i] && m_elemStatus[nInd] != startElem){
						coVar(m_elemNormUp[nInd]);
						PdMatrix locMat = m_covMatVec;
						
						double area = geom.getAreaOfElement(nInd);
					
						if(angle < threshold){
							locMat.multScalar(area*0.1);
							totArea += (0.1*area);
						}
						else{
							locMat.multScalar(area);
							totArea += area;
						}
						
						//update average
						m_avgCovariance.add(locMat);

						m_queue.enqueue(nInd);
						m_elemStatus[nInd] = startElem;
						
					}
				}
		}
	
		m_avgCovariance.multScalar(1.0/totArea);
	
	}	

	// -----------------averaging covariance for cont. region with gaussian weight for normal filtering---------
	public void avgCovElemAnisoGauss(PgElementSet geom, int startElem, double threshold, double radius){
		
		// Adds a factor exp(-d²/m_radius²) to each neighbour's area; the Gaussian uses the field
		// m_radius while the ball uses the radius argument, and the two agree when called from
		// faceNormalCovarAnisoGaussOpt.
		if(m_elemStatus == null || m_elemStatus.length != m_noe){
			m_elemStatus = new int[m_noe];
			// Set element status to "not assigned"
			for (int i=0; i<m_noe; i++){
				m_elemStatus[i] = -1;
			}
		}
		
		m_queue = new PuQueue(100);
		m_queue.enqueue(startElem);
		m_elemStatus[startElem] = startElem;
		
		coVar(m_elemNormUp[startElem]);
		
		if(m_avgCovariance == null)
				m_avgCovariance = jv.vecmath.PdMatrix.copyNew(m_covMatVec);
		else m_avgCovariance.copy(m_covMatVec);
		
		boolean[] elemInBall = new boolean[3];
		
		//get stats from the first element
		centroidElem(startElem);
		PdVector centroidCentre = PdVector.copyNew(m_centroid);
		PdVector centNormal = m_elemNormUp[startElem];
		
		double totArea = geom.getAreaOfElement(startElem);
		m_avgCovariance.multScalar(totArea);
		
		while(!m_queue.isEmpty()){
			int elemInd= m_queue.extractFirst();
			PiVector neighElem = geom.getNeighbour(elemInd);
			int nSize = neighElem.getSize();
		
			for (int i = 0; i < nSize; i++){
				int nInd = neighElem.m_data[i];
				if (nInd < 0) continue;
				
				centroidElem(nInd);
				PdVector neighNormal = m_elemNormUp[nInd];
				
				double angle = PdVector.dot(centNormal, neighNormal);
				
				// check whether center of the neighbour element is within the sphere
				double locDist = centroidCentre.sqrDist(m_centroid);
				elemInBall[i] = (locDist < radius * radius);
				
				if (elemInBall[i] && m_elemStatus[nInd] != startElem){
					coVar(m_elemNormUp[nInd]);
					PdMatrix locMat = m_covMatVec;
					
					double area = geom.getAreaOfElement(nInd);
					
					//compute gaussian weight
					double weight = Math.exp(-(locDist / (m_radius * m_radius)));
					
					//multiply the weight
					area = area*weight;
					
					if(angle < threshold){
						locMat.multScalar(area*0.1);
						totArea += (0.1*area);
					}
					else{
						locMat.multScalar(area);
						totArea += area;
					}
					
					//update average
					m_avgCovariance.add(locMat);	
					m_queue.enqueue(nInd);
					m_elemStatus[nInd] = startElem;
				}
			}
		}
		
		m_avgCovariance.multScalar(1.0/totArea);
		
	}	

	// -----------------covariance averaging over the vertex stars of each element with binarized eigenvalues-------
	public void avgCovar2ringOpt(){
		
		// Same binarised update with neighbours taken from the stars of each element's corners
		// instead of a ball, so edge neighbours count twice.
		for(int i = 0; i < m_noe; i++){
			PdVector centNorm = m_elemNormUp[i];
			coVar(m_elemNormUp[i]);
			
			if(m_avgCovariance == null)
				m_avgCovariance = PdMatrix.copyNew(m_covMatVec);
			else m_avgCovariance.copy(m_covMatVec);
			
			double totArea = m_geomExp.getAreaOfElement(i);
			m_avgCovariance.multScalar(totArea);
			
			for(int j = 0; j < 3; j++){
				
				int vertIndex = m_elements[i].m_data[j];
				m_S.makeVertexStar(m_geomExp, vertIndex, m_elemperVert.m_data[vertIndex]);
				PiVector neighEle = m_S.getElement();
				int len = neighEle.getSize();
				
				for(int k = 0; k < len; k++){
					int nInd = neighEle.m_data[k];
					if(neighEle.m_data[k] != i){ //if element is not the center element
						double angle = PdVector.dot(centNorm, m_elemNormUp[nInd]);
						coVar(m_elemNormUp[nInd]);
						PdMatrix locMat = m_covMatVec;
						
						double area = m_geomExp.getAreaOfElement(nInd);
						
						if(angle < m_angleThre){
							locMat.multScalar(area*0.1);
							totArea += (0.1*area);
						}
						else{
							locMat.multScalar(area);
							totArea += area;
						}
						
						//update average
						m_avgCovariance.add(locMat);
					}
				}
			}
			
			m_avgCovariance.multScalar(1.0/totArea);
			
			// eigen decomposition of the averaged covariance
			PdVector eValue = new PdVector(3);
			PdVector[] eVector = PdVector.realloc(null, 3, 3);
			PnJacobi.computeEigenvectors(m_avgCovariance, 3, eValue, eVector);
			
			// binarize the eigenvalues: the largest becomes 1, the others 0 or 1 by threshold
			int indexofmin = eValue.indexOfMin();
			int indexofmax = eValue.indexOfMax();
			
			if(eValue.m_data[indexofmin] < m_optThreshold)
				eValue.m_data[indexofmin] = 0.0;
			else eValue.m_data[indexofmin] = 1.0;
			
			eValue.m_data[indexofmax] = 1.0;
			
			int midIndex = 3 - indexofmax - indexofmin;
			if(eValue.m_data[midIndex] < m_optThreshold)
				eValue.m_data[midIndex] = 0.0;
			else eValue.m_data[midIndex] = 1.0;
			
			// rebuild the covariance from the binarized eigenvalues
			m_avgCovariance.setConstant(0.0);
			for(int j = 0; j < 3; j++){
				PdMatrix local = new PdMatrix(3, 3);
				for(int k = 0; k < 3; k++){
					for(int m = 0; m < 3; m++){
						local.m_data[k][m] += eVector[j].m_data[k] * eVector[j].m_data[m];
					}
				}
				local.multScalar(eValue.m_data[j]);
				m_avgCovariance.add(local);
			}
			
			PdVector oldNormal = PdVector.copyNew(m_elemNormUp[i]); //old normal
			m_elemNormUp[i].leftMultMatrix(m_avgCovariance);
			m_elemNormUp[i].normalize();
			
			m_elemNormUp[i].add(m_dampFactor, oldNormal);
			m_elemNormUp[i].normalize();
		}
	}

	// ---------------tags the elements within the ball whose normals lie within the angle threshold----------------
	public void adaDirCurvElem(PgElementSet geom, int startElem, double threshold, double radius){
	
			// Tags with 1 and grows through elements whose centroid is in the ball and whose
			// normal has dot product above threshold with the start normal; the start element is
			// coloured blue. Status is reset on each call, and the start's entry is cleared again
			// at the end.
			if(m_elemStatus == null || m_elemStatus.length != m_noe)
				m_elemStatus = new int[m_noe];
			
			// Set element status to "not assigned"
			for (int i=0; i<m_noe; i++){
				m_elemStatus[i] = -1;
			}
			
			PuQueue queue = new PuQueue(100);
			queue.enqueue(startElem);
			m_elemStatus[startElem] = startElem;
			
			boolean[] elemIncurvBall = new boolean[3];
	
			//get stats from the first element
			centroidElem(startElem);
			PdVector centroidCentre = PdVector.copyNew(m_centroid);
			PdVector centNormal = m_elemNormals[startElem]; //face normal
			
			
			geom.setTagElement(startElem, 1);
			Color acolor = new Color(0,0,255);
			m_geomExp.setElementColor(startElem, acolor);
			
			int count = 0;
			
			while(!queue.isEmpty()){
				int elemInd= queue.extractFirst();
				PiVector neighElem = geom.getNeighbour(elemInd);
				int nSize = neighElem.getSize();
			
					for (int i = 0; i < nSize; i++){
						int nInd = neighElem.m_data[i];
						if (nInd < 0) continue;
						
						centroidElem(nInd);
						
						PdVector neighNormal = m_elemNormals[nInd];
											
						double angle = PdVector.dot(centNormal, neighNormal);
					
						// check whether the neighborhood element is with the sphere AND dir curvature
						elemIncurvBall[i] = (centroidCentre.sqrDist(m_centroid) < radius * radius) 
													&& (angle > threshold);
						
						//explore all elements within the ball (start growing from the second)
						if (elemIncurvBall[i] && m_elemStatus[nInd] != startElem && geom.hasTagElement(nInd, 1) == false){
						
							geom.setTagElement(nInd, 1);
							queue.enqueue(nInd);
							
							m_elemStatus[nInd] = startElem;
							count++;						
						}
					}
			}
			m_elemStatus[startElem] = -1;	
			System.out.println("Total number of elements within the fix radius and directional curvature: "+ count );
			geom.update(geom);
	}
	
	/**
	 * Reads the center vertex control as an element index.
	 */
	public void adaDirCurvNeigh(){
		double radius = m_featureRadius.getValue();
		int elemInd = m_centerVert.getValue();
		double thre = m_multiPurpose.getValue();
		adaDirCurvElem(m_geomExp, elemInd, thre, radius);
		m_geomExp.update(m_geomExp);
	}
	
	/**
	 * For every vertex builds the area-weighted plane quadric of the elements near it, solves for
	 * the point that minimises it, shows the move to that point as a vertex vector field and
	 * evaluates vᵀQv at the current position. The vertices themselves are not moved.
	 */
	public void quadErrMetVertUpdate(){
		
		long st_time = System.currentTimeMillis();
		
		double radius = m_featureRadius.getValue();
	
		m_quadErrMatGeom = PdMatrix.realloc(null, m_nov, 4, 4);
		m_optPosition = jv.vecmath.PdVector.realloc(null, m_nov, 3);
		PdVector errorVert = new PdVector(m_nov);
		
		PgVectorField np = new PgVectorField(3); //new vertex positions
		np.setGeometry(m_geomExp);
		np.setNumVectors(m_nov);
		np.setBasedOn(0);
	
		m_geomExp.addVectorField(np);
		
		
		np.setName("Difference vector");
		
		if(m_elemNormUp == null || m_elemNormUp.length != m_noe) 
			m_elemNormUp = PdVector.realloc(null, m_noe, 3);
		
		if(!m_geomExp.hasElementNormals()) m_geomExp.makeElementNormals();
		
		for(int m = 0; m < m_noe; m++) 
			m_elemNormUp[m] = PdVector.copyNew(m_geomExp.getElementNormal(m));
		
		
		for(int i = 0; i < m_nov; i++){
			
			// quadErrPerVert reads m_elemNormUp, set to the current element normals just above.
			quadErrPerVert(m_geomExp, m_elemperVert.m_data[i], radius, i);
			m_quadErrMatGeom[i] = m_quadErr; //store the local error matrix for each vertex
			
			PdVector lastColumn = new PdVector(3);
			PdMatrix coVarMat = new PdMatrix(3, 3);
			
			for(int m = 0; m < 3; m++){
				for(int n = 0; n < 3; n++){
					coVarMat.m_data[m][n] = m_quadErr.m_data[m][n];
				}
				// Row 3 equals column 3 because the quadric is symmetric; its first three entries
				// form b in Q = [A b; bᵀ c].
				lastColumn.m_data[m] = m_quadErr.m_data[3][m];
			}
			
			coVarMat.invert();
			
			PdVector newPos = new PdVector(3);
			coVarMat.leftMultMatrix(newPos, lastColumn);
			// The minimiser of vᵀAv + 2bᵀv + c is -A⁻¹b.
			newPos.multScalar(-1.0);
			
			//Set the displacement to be shown as normal
			for(int j = 0; j < 3; j++){
				np.getVector(i).m_data[j] = newPos.m_data[j] - m_geomExp.getVertex(i).m_data[j];
			}	
			
			PdVector vertPos = PdVector.copyNew(m_geomExp.getVertex(i));
			vertPos.addEntry(1.0);
			PdMatrix locMat = new PdMatrix(1,4);
	
			for(int j = 0; j < 4; j++){

				locMat.m_data[0][j] = vertPos.m_data[j];
			}
			
			// quadric error v^T Q v of the vertex
			PdMatrix locMatTranspose = new PdMatrix(4,1);
			locMatTranspose.transpose(locMat);
			PdMatrix vtQ = new PdMatrix(1,4);
			vtQ.mult(locMat, m_quadErr);
			
			PdMatrix locErrMat = new PdMatrix(1,1);
			locErrMat.mult(vtQ, locMatTranspose);
			
			// For one plane z = 1 with normal (0, 0, 1), d = -1, and a vertex at (0, 0, 1.5) gives
			// (1.5 - 1)² = 0.25.
			errorVert.m_data[i] = locErrMat.m_data[0][0]; 
			
		}
		
		m_geomExp.showElementColorFromVertices(true);
		m_geomExp.update(m_geomExp);
		
		long en_time = System.currentTimeMillis();
		
		System.out.println(" total time taken to select the elements within the fix radius :" + (en_time-st_time) );
		

	}	
	
	/**
	 * Each element contributes area times [n nᵀ, d n; d nᵀ, d²] with d = -centroid·n, the plane
	 * through its centroid; elements enter when their centroid lies within radius of the vertex,
	 * and the sum is divided by the total area.
	 */
	public void quadErrPerVert(PgElementSet geom, int startElem, double radius, int vertInd){
		
		if(m_elemStatus == null || m_elemStatus.length != m_noe){
			m_elemStatus = new int[m_noe];
			// Set element status to "not assigned"
			for (int i=0; i<m_noe; i++){
				m_elemStatus[i] = -1;
			}
		}
		
		m_quadErr = new PdMatrix(4,4);
		
		PuQueue queue = new PuQueue(100);
		queue.enqueue(startElem);
		m_elemStatus[startElem] = startElem;
	
		boolean[] elemInBall = new boolean[3];
		centroidElem(startElem);//set initial center
		int counter = 1;// count initial element
		
		PdVector vertex = geom.getVertex(vertInd);
		double dist = vertex.dist(m_centroid);

		// compute quadric error matrix per element		
		coVar(m_elemNormUp[startElem]);
		PdMatrix locMat1 = PdMatrix.copyNew(m_covMatVec);
		double distOrigin = -m_centroid.dot(m_elemNormUp[startElem]);
		PdVector clmRow = new PdVector(3);
		clmRow.multScalar(m_elemNormUp[startElem], distOrigin);
		clmRow.addEntry(distOrigin*distOrigin);
		// Row and column 3 carry d n and d²; the loop below then fills the 3x3 block with n nᵀ.
		m_quadErr.setColumn(3, clmRow);
		m_quadErr.setRow(3, clmRow);
		
		for(int i = 0; i < 3; i++){
			for(int j = 0; j < 3; j++){
				m_quadErr.m_data[i][j] = locMat1.m_data[i][j];
			}
		}
		
		// weighted area sum = total area (initial total area)
		double totArea = geom.getAreaOfElement(startElem);
		m_quadErr.multScalar(totArea);
		
		while(!queue.isEmpty()){
			int elemInd= queue.extractFirst();//get first element in queue
			PiVector neighElem = geom.getNeighbour(elemInd);//get vector of three neighbors
			int nSize = neighElem.getSize();
		
				for (int i = 0; i < nSize; i++){
					int nInd = neighElem.m_data[i];//get the neighbor index
					
					if (nInd < 0) continue;//if the neighbor is boundary edge, skip the iteration
					
					centroidElem(nInd);//update centroid center of neighbor element
					dist = vertex.sqrDist(m_centroid);
					
					elemInBall[i] = dist < radius * radius;
	
					//explore all elements within the ball (start growing from the second)
					if (elemInBall[i] && m_elemStatus[nInd] != startElem){
						
						// compute quadric error matrix per element
						coVar(m_elemNormUp[nInd]);
						PdMatrix locMat = new PdMatrix(4,4);
						double distOriginIn = -m_centroid.dot(m_elemNormUp[nInd]);
						PdVector clmRow1 = new PdVector(3);
						clmRow1.multScalar(m_elemNormUp[nInd], distOriginIn);
						clmRow1.addEntry(distOriginIn*distOriginIn);
						
						locMat.setColumn(3, clmRow1);
						locMat.setRow(3, clmRow1);
						
						for(int k = 0; k < 3; k++){
							for(int j = 0; j < 3; j++){
								locMat.m_data[k][j] = m_covMatVec.m_data[k][j];
							}
						}
						//weighting
						double area = geom.getAreaOfElement(nInd);
						locMat.multScalar(area);
						
						//compute quadric error matrix
						m_quadErr.add(locMat);
					
						//add neigbor to total area
						totArea += area;
						queue.enqueue(nInd);
						m_elemStatus[nInd] = startElem;
							
					    counter++;
						
					}
				}
		}
		
		System.out.println(" number of elements within radius :"+ counter);
			
		m_quadErr.multScalar(1.0/totArea);
	
	}

	// ---------------------------- end quadric error metric ---------------------------- 

	
	// ---------------------------- normal filtering ------------------------------
	public void faceNormalCovar(){
    	// One in-place pass of the isotropic covariance filter with m_radius and m_dampFactor,
    	// which stay 0 until faceNormProcPCA or smoothingUpdate sets them; with radius 0 no
    	// neighbour enters the ball. m_elemNormUp must already hold m_noe normals.
    	int numIterations = 1;
    	
    	for (int n = 0; n < numIterations; n++){
    		
    		// Set element status to "not assigned"
    		if (m_elemStatus != null && m_elemStatus.length == m_noe){
	    		// The reset is needed because the pass reuses start indices 0..m_noe-1, and stamps
	    		// left by an earlier pass with the same key would block every neighbour.
	    		for (int i=0; i<m_noe; i++){
	    			m_elemStatus[i] = -1;
	    		}
    		}

    		
    		for (int i = 0; i < m_noe; i++){    
		    		 
			     avgCovElem(m_geomExp, i, m_radius);
			     PdVector oldNormal = PdVector.copyNew(m_elemNormUp[i]); //old normal
			     m_elemNormUp[i].leftMultMatrix(m_avgCovariance);
			     m_elemNormUp[i].normalize();
			     
			     m_elemNormUp[i].add(m_dampFactor, oldNormal);
			     m_elemNormUp[i].normalize();   
    		}
	    		
    	}	
    		
    }	

    /**
     * Each element's normal becomes normalize(n + d · mean), the damping here weighting the
     * neighbourhood mean: with d = 3 the mean counts three times the current normal.
     */
    public void faceNormalAvg(){
    	
    	m_avgElemNormUp = PdVector.copyNew(m_elemNormals); //set initial normals

    	double radius = m_featureRadius.getValue();
    	double dampFactor = m_dampingFactor.getValue();
    	int numIterations = m_numIteration.getValue();
    	
    	for (int n = 0; n < numIterations; n++){
    		
    		// Set element status to "not assigned"
    		if (m_elemStatus != null && m_elemStatus.length == m_noe){
	    		for (int i=0; i<m_noe; i++){
	    			m_elemStatus[i] = -1;
	    		}
    		}
    		
    		
    		for (int i = 0; i < m_noe; i++){    
		    		 
    			avgElem(m_geomExp, i, radius);
    			
			     PdVector oldNormal = PdVector.copyNew(m_avgElem); //new average normals
			     
			     m_avgElemNormUp[i].add(dampFactor, oldNormal);
			     m_avgElemNormUp[i].normalize();   
    		}
	    		
    	}
    }
    
    /**
     * compute the bilateral normal filtering.
     */
    public void faceNormalBil(){
        // avgDistFace supplies the distance variances and m_normalVar the normal variance that
        // bilElem reads; the update is normalize(n + d · bilateral mean).
        m_normalVar = m_variance.getValue();
        m_bilElemNormUp = PdVector.copyNew(m_elemNormals);
        avgDistFace();
       double radius=m_featureRadius.getValue();
        double dampFactor=m_dampingFactor.getValue();
         final int numIterations = m_numIteration.getValue();
        for(int n=0;n <numIterations; n++) {
        if (m_elemStatus != null && m_elemStatus.length == m_noe) {
            for (int i = 0; i < m_noe; i++) {
                m_elemStatus[i] = -1;
	     }}
        for (int i = 0; i < m_noe; i++) {            
            bilElem(m_geomExp, i, radius);
            PdVector oldNormal = PdVector.copyNew(m_bilElem);
            m_bilElemNormUp[i].add(dampFactor,oldNormal);
            m_bilElemNormUp[i].normalize();
		  }
        }
   }

    /**
     * Least Square fitted surface 
     */
    public void leastSquareFace(){
        // Fits a plane to the centroids around each element and takes its smallest-eigenvalue
        // eigenvector as the normal; the fit depends only on positions, so every pass gives the
        // same normals. The original normals are shown beside them.
        long stTime = System.currentTimeMillis();
        m_leastElemNormUp = PdVector.realloc(null, m_noe, 3);
        m_bilElemNormUp = PdVector.copyNew(m_elemNormals);
        double radius=m_featureRadius.getValue();
        final int numIterations= m_numIteration.getValue();
        for(int n=0; n < numIterations; n++) {
            if (m_elemStatus != null && m_elemStatus.length == m_noe) {
                for (int i = 0; i < m_noe; i++) {
                 m_elemStatus[i] = -1;
                 }}
        for (int i = 0; i < m_noe; i++) {
            leastSquareSurf(m_geomExp, i, radius);
            PdVector eValue = new PdVector(3);
            PdVector []eVector = PdVector.realloc(null, 3, 3);
            PnJacobi.computeEigenvectors(m_leastSurfElem, 3, eValue, eVector);
            int minIndex = eValue.indexOfMin();
            PdVector locEigVec= eVector[minIndex];
            m_leastElemNormUp[i]= locEigVec;
         }
		}
        PgVectorField vf = new PgVectorField(3);
        vf.setBasedOn(1);
        m_geomExp.addVectorField(vf);
        PgVectorField vf_o = new PgVectorField(3);
        vf_o.setBasedOn(1);
        m_geomExp.addVectorField(vf_o);
        // initialize vector field
        vf.setName("Element Normal based on Least Square");
        vf.setGeometry(m_geomExp);
        vf.setNumVectors(m_noe);
        vf_o.setName("Element Normal Original"); 
        vf_o.setGeometry(m_geomExp);  
		vf_o.setNumVectors(m_noe);
        vf.setVectors(m_leastElemNormUp);
        vf_o.setVectors(m_bilElemNormUp); 
        m_geomExp.update(m_geomExp);                                                  
		long enTime = System.currentTimeMillis();
        // Integer division reports whole seconds.
        System.out.println(" Least square method element normal processed  "+((enTime-stTime)/1000)+" seconds");      
    }
    
    /**
     * Bilateral filtering of the element normals.
     */
    public void bilateralNormal(){
        // Bilateral filter over corner-star neighbours with weight exp(-|Δc|²/(2σd)) ·
        // exp(-|Δn|²/(2σn)) · area, σd being the element's m_avgDistFacet entry and σn the
        // variance control; the normalised sum is written in place, so later elements see updated
        // normals.
        double normalVar = m_variance.getValue(); 
        m_elemNormUp= PdVector.copyNew(m_elemNormals);
        avgDistFace();
        int numIt=m_numIteration.getValue();
        for(int n =0; n<numIt; n++){
         for (int i=0;i<m_noe; i++){
            double area, dist_m_weight,normal_weight ;
            double distVar = m_avgDistFacet.m_data[i]; 
            PdVector updateNorm = new PdVector(3);
            PdVector centNorm= m_elemNormUp[i];
            centroidElem(i);
            PdVector centroid = PdVector.copyNew(m_centroid);
            for(int j =0; j<3; j++){
                int vertIndex = m_elements[i].m_data[j];
                m_S.makeVertexStar(m_geomExp , vertIndex , m_elemperVert.m_data[vertIndex]);
                PiVector neighEle= m_S.getElement();
                int len = neighEle.getSize();
                for(int k=0; k<len; k++){  
                    if(neighEle.m_data[k]!= i) {
                        PdVector loc= new PdVector(3);
                        centroidElem(neighEle.m_data[k]);
	       				loc=m_centroid;
                        PdVector normDiff = new PdVector(3);	    				
                        PdVector locDiff= new PdVector(3); 
	    				locDiff.sub(centroid, loc);
	    				normDiff.sub(centNorm, m_elemNormUp[neighEle.m_data[k]]);
                        dist_m_weight= Math.exp(-(locDiff.sqrLength())/(2 * distVar));
	    				normal_weight= Math.exp(-(normDiff.sqrLength())/(2 * normalVar));
                        area = m_geomExp.getAreaOfElement(neighEle.m_data[k]);   
                        double totalweight=(dist_m_weight*normal_weight*area);
	    				// Weights that underflow below the smallest positive double are left out.
	    				if (totalweight < Double.MIN_VALUE)continue;
					    PdVector scaleNormal = new PdVector(3);
                        scaleNormal.multScalar(m_elemNormUp[neighEle.m_data[k]],totalweight);
	    				updateNorm.add(scaleNormal);
                    	}
	    			}
	    		}
                updateNorm.normalize();     
                m_elemNormUp[i]= updateNorm;
                }
        }
     }     
    
    /**
     * Anisotropic processing
     */
    public void faceNormProcPCA(){
    // Copies the controls into the filter fields, resets m_elemNormUp, runs the anisotropic filter
    // and the shape operator field once per iteration, and shows the filtered normals at the end.
    m_radius=m_featureRadius.getValue();
    m_dampFactor=m_dampingFactor.getValue();
    m_elemArea = new PdVector (m_noe);
    m_optThreshold=m_variance.getValue();
    m_angleThre=m_multiPurpose.getValue();
        //create and add vector field
        PgVectorField vf = new PgVectorField(3);
        vf.setBasedOn(1);
        m_geomExp.addVectorField(vf);
        vf.setName("Element Normal");
        vf.setGeometry(m_geomExp);  
		vf.setNumVectors(m_noe);
        int ite = m_numIteration.getValue();
        m_elemNormUp=PdVector.copyNew(m_elemNormals);
        PdVector edgelen= new PdVector(m_noedge);
        getEdgeLengths(m_geomExp, edgelen, true);
        System.out.println("Average edge lenghts  " +edgelen.average()+ "minimum edge length: "+ edgelen.min());
        for( int n=0; n < ite; n++){ 
            long stTime = System.currentTimeMillis();                                  
        // Reset each iteration so the repeated start indices are not blocked by the previous
        // pass's stamps.
        if (m_elemStatus != null && m_elemStatus.length == m_noe) {
            for (int i = 0; i < m_noe; i++) {
             m_elemStatus[i] = -1;
        	}}
   	 faceNormalCovarAnisoOpt();
     faceNormalshapeAnisoOpt();
         long enTime = System.currentTimeMillis();
        System.out.println(" total time taken to compute the Face processed normal: "+(enTime-stTime)+ " in iteration: "+n );
        }
        vf.setVectors(m_elemNormUp); 
        vf.showVectorArrows(true);
        m_geomExp.update(m_geomExp);
    }
    
    /**
    * Computes for each vertex an update vector along the processed normals
    * of its adjacent faces.
    */
   public void vertUpdatefromElem(){
       // For each vertex sums over its star faces ((v1 - v0) + (v2 - v0))·n n, v0 being the
       // vertex. Since v1 + v2 - 2 v0 = 3 (c - v0) for the face centroid c, each term is three
       // times the move of v0 onto the plane through c with the filtered normal n.
       m_vertUpdated = PdVector.realloc(null, m_nov, 3);
       m_vertFace = new PiVector(m_nov);
       for(int i=0; i<m_nov; i++){
           m_S.makeVertexStar(m_geomExp, i, m_elemperVert.m_data[i]);
           // Local corner index of the vertex in each star element, so vert0 is the vertex itself.
           PiVector locInd = m_S.getVertexLocInd();
           PiVector neighEle= m_S.getElement();
           int numElem = neighEle.getSize();
           m_vertFace.m_data[i]=numElem;
           for(int j=0; j < numElem; j++){
               double loc=0.0f;
               PiVector elemInd = m_elements[ neighEle.m_data[j]];
               PdVector vert0 = m_vertices[ elemInd.m_data[locInd.m_data[j]]];
               PdVector vert1 = m_vertices[ elemInd.m_data[(locInd.m_data[j]+1)%3]];
               PdVector vert2 = m_vertices[ elemInd.m_data[(locInd.m_data[j]+2)%3]];
               PdVector diff10=new PdVector(3);
               PdVector diff21=new PdVector(3);
               diff10.sub(vert1, vert0);
               diff21.sub(vert2, vert0);
               loc=diff10.dot(m_elemNormUp[neighEle.m_data[j]])+ diff21.dot(m_elemNormUp[neighEle.m_data[j]])  ;
               m_vertUpdated[i].blendBase(m_vertUpdated[i], loc, m_elemNormUp[neighEle.m_data[j]]);
           }
        } 
         m_geomExp.makeElementNormals();}	
    
      /**
       * Each iteration filters the normals, then moves each vertex by its update sum times 1/(3
       * N), N being its face count, which is the mean over its faces of the projection onto each
       * face plane; a vertex with 6 faces takes 1/18 of the sum.
       */
      public void smoothingUpdate(){
    	  long stTime = System.currentTimeMillis(); 
    	  
    	  m_radius=m_featureRadius.getValue();
    	  m_dampFactor=m_dampingFactor.getValue();
    	  m_elemArea = new PdVector (m_noe);
    	  m_optThreshold=m_variance.getValue();
    	  m_angleThre=m_multiPurpose.getValue();
    	  m_alpha = 0.0f;
 
    	  m_elemNormUp=PdVector.copyNew(m_elemNormals);
    	  int noi= m_numIteration.getValue();
    	  
    	  starValence();
    	  for(int n=0; n < noi;n++ ){
    		  if( m_elemStatus != null && m_elemStatus.length == m_noe) {
    			  for (int i = 0; i < m_noe; i++)
    			      m_elemStatus[i] = -1;

    		  }
    			  
    		 faceNormalCovarAnisoOpt();
    		   vertUpdatefromElem();
    		   for(int i =0; i< m_nov; i++ ){
    			   for (int ii = 0; ii< 3; ii++)
    				   m_vertices[i].m_data[ii] = m_vertices[i].m_data[ii]+ 1.0/ (3*m_vertFace.m_data[i])*(m_vertUpdated[i].m_data[ii]);
    		   }
    		   
    	  }
    	  fitDisplays();
    	  m_geomExp.update(m_geomExp );
    	  long enTime = System.currentTimeMillis();
    	  System.out.println(" Covariance based smoothing in  "+(enTime-stTime)/(double)(1000)+" seconds");      
      }
      
      public void smoothingLap(){
    	  m_dampFactor=m_dampingFactor.getValue();
    	  m_alpha = 1.0f;
    	  double noi= m_numIteration.getValue();
    	  for(int n=0; n < noi; n++){ 
    	  }
      }
      
      
      /**
       * Needs m_valence from starValence. For each vertex computes a length-weighted centre of its
       * link vertices, so neighbours at distances 1 and 3 get weights 1/4 and 3/4, averages the
       * normals of the vertex and its link, and stores the move to the centre and its tangential
       * copy.
       */
      public void smoothCentroidStep() {
	    m_regVector = PdVector.realloc(null, m_nov, 3);
	    m_regDir = PdVector.realloc(null, m_nov, 3);
	    m_regDirTan = PdVector.realloc(null, m_nov, 3);
	    
   	    
	    final PdVector[] normals = PdVector.copyNew(m_geomExp.getVertexNormals());
	    
	    for (int v = 0; v < m_nov; v++) {
		// determine centers of neighbors
		PdVector center = new PdVector(3);
		PdVector avgNormal = PdVector.copyNew(m_geomExp.getVertexNormal(v));
		double weight = 0;

		final int linkSize = m_valence[v].getSize();
		for (int j = 0; j < linkSize; j++) {
		    final int w = m_valence[v].getEntry(j);
		    final double locDist = m_geomExp.getVertex(w).dist(m_geomExp.getVertex(v));
		    weight += locDist;
		    center.add(locDist, m_geomExp.getVertex(w));
		    avgNormal.add(m_geomExp.getVertexNormal(w));
		}

		center.multScalar(1.0/weight);
		avgNormal.normalize();
		 
		normals[v] = avgNormal;
		m_regVector[v] = center;

		// compute update vectors
		m_regDir[v] = PdVector.subNew(center, m_vertices[v]);	 	

		// compute tangential of the directions
		m_regDirTan[v] = PdVector.copyNew(m_regDir[v]);
		m_regDirTan[v].orthogonalPart(m_regDir[v],normals[v]);
	    } 
   }
      
      /**
       * Runs faceNormalBil and shows m_bilElemNormUp as an element vector field.
       */
      public void faceNormalProcBil() {
          long stTime = System.currentTimeMillis(); 
          PgVectorField vf = new PgVectorField(3);
          vf.setBasedOn(1);
          m_geomExp.addVectorField(vf);
          vf.setName("Element Normal");
          vf.setGeometry(m_geomExp);  
   		  vf.setNumVectors(m_noe);
   		  faceNormalBil();
   	      vf.setVectors(m_bilElemNormUp); 
   	      long enTime = System.currentTimeMillis(); 
   	   	  m_geomExp.update(m_geomExp);
          System.out.println(" element normal smoothed in  "+((enTime-stTime)/1000)+" seconds");      
       
      }
      
      /**
       * Runs faceNormalAvg and shows m_avgElemNormUp as an element vector field.
       */
      public void faceNormalSmooth() {
    	  long stTime = System.currentTimeMillis(); 
    	  PgVectorField vf = new PgVectorField(3);
    	  vf.setBasedOn(1);
    	  m_geomExp.addVectorField(vf);
    	  vf.setName("Area weighted average Element Normal");
    	  vf.setGeometry(m_geomExp);  
    	  vf.setNumVectors(m_noe);
    	  faceNormalAvg();
    	  vf.setVectors(m_avgElemNormUp); 
    	  long enTime = System.currentTimeMillis(); 
    	  m_geomExp.update(m_geomExp);
    	  System.out.println(" element normal smoothed in  "+((enTime-stTime)/1000)+" seconds");          
      }

      /**
       * Calls coVarMat itself. For each vertex divides the sorted ball eigenvalues by entry 2 and
       * shows entry 0 as the corner value and entry 1 as the edge value; vertices with entry 2
       * below 0.0001 are left out.
       */
      public void featureDet(){
    	  double radius= m_featureRadius.getValue();
    	  coVarMat();
    	  //scalar field based on Original geometry
    	  PgVectorField vf = new PgVectorField(1);
    	  PgVectorField vf1 = new PgVectorField(1);
    	  m_geomExp.addVectorField(vf);
    	  m_geomExp.addVectorField(vf1);
    	  vf.setName("Corner visualization");
    	  vf.setGeometry(m_geomExp);  
    	  vf.setNumVectors(m_nov);  
    	  vf1.setName("Edge visualization");
    	  vf1.setGeometry(m_geomExp);  
    	  vf1.setNumVectors(m_nov);  
          for( int i=0; i<m_nov; i++){
              featureEig(m_geomExp,m_elemperVert.m_data[i], i , radius);
              double loc= m_eigValperVert.m_data[2];
              if(loc < 0.0001){
                    continue;}
                  m_eigValperVert.multScalar(1.0/loc);
                  vf.setVector(i, m_eigValperVert.m_data[0]);
                  vf1.setVector(i, m_eigValperVert.m_data[1]);
              }
            System.out.println(" Scalar field ");
            m_geomExp.update(m_geomExp);
      }
      
      /**
       * Per vertex, the weighted ball eigenvalues divided by entry 2, with entry 1 stored in
       * m_corner; vertices with entry 2 below 0.0001 keep 0.
       */
      public void featureDetWeight(){
    	  long stTime = System.currentTimeMillis();
          double radius= m_featureRadius.getValue();
          coVarMatArea();
          m_corner = new PdVector(m_nov);
          for( int i=0; i<m_nov; i++){
              featureEigWeighted(m_geomExp,m_elemperVert.m_data[i], i , radius);
              double loc= m_eigValperVertWeighted.m_data[2];
              if(loc < 0.0001){
                  continue;}
              m_eigValperVertWeighted.multScalar(1.0/loc);
             m_corner.m_data[i] = m_eigValperVertWeighted.m_data[1];
          }
        m_geomExp.showElementColorFromVertices(true);
        m_geomExp.update(m_geomExp);
        long enTime = System.currentTimeMillis(); 
  	  	System.out.println("Feature Scalar field based on original normals within "+ (enTime-stTime)+" milliseconds");
       
      }
      
      /**
       * Recomputes element normals first so coVarMatAreaProc sees the current shape.
       */
      public void featureDetWeightproc(){
    	  long stTime = System.currentTimeMillis();
          m_geomExp.makeElementNormals();
          double radius= m_featureRadius.getValue();
          coVarMatAreaProc();
          m_corner = new PdVector(m_nov);
          for( int i=0; i<m_nov; i++){
              featureEigWeighted(m_geomExp,m_elemperVert.m_data[i], i , radius);
              double loc= m_eigValperVertWeighted.m_data[2];
              if(loc < 0.0001){
                  continue;}
              m_eigValperVertWeighted.multScalar(1.0/loc);
              m_corner.m_data[i] = m_eigValperVertWeighted.m_data[1];
          }
        m_geomExp.showElementColorFromVertices(true);
        m_geomExp.update(m_geomExp);
        long enTime = System.currentTimeMillis(); 
  	  	System.out.println("Feature Scalar field beased on processed normals within "+ (enTime-stTime)+" milliseconds");
       
      }
      
      
      /**
      * Voting Tensor for feature lines and features 
      */
      public void featureNormalVotingTensor() {
    	  // Shows per vertex the ratio of entry 1 to entry 2 of the sorted eigenvalues of its
    	  // 1-ring area covariance.
    	  PgVectorField vf = new PgVectorField(1);
    	  vf.setBasedOn(0);
    	  m_geomExp.addVectorField(vf);
    	  vf.setName("Feature Line");
    	  vf.setGeometry(m_geomExp);
    	  vf.setNumVectors(m_nov);
    	  coVarMatAreaProc();
    	  for(int i=0; i< m_nov; i++) {
                PdVector eigValue = new PdVector(3);
                PdVector []eigVector = PdVector.realloc(null, 3, 3);
                PnJacobi.computeEigenvectors(m_coVarArea[i], 3, eigValue, eigVector);
                eigValue.sort();
    	  vf.setVector(i, eigValue.m_data[1]/eigValue.m_data[2]);
    	  }
      }
       
      /**
       * Same as featureDetWeight on the bilaterally filtered normals.
       */
      public void featureDetWeightprocBil() {
    	  long stTime = System.currentTimeMillis();
          double radius= m_featureRadius.getValue();
          coVarMatAreaProcBil();
          m_corner = new PdVector(m_nov);
          for( int i=0; i<m_nov; i++){
              featureEigWeighted(m_geomExp,m_elemperVert.m_data[i], i , radius);
              double loc= m_eigValperVertWeighted.m_data[2];
              if(loc < 0.0001){
                  continue;}
              m_eigValperVertWeighted.multScalar(1.0/loc);
              m_corner.m_data[i] = m_eigValperVertWeighted.m_data[1];
          }
        m_geomExp.showElementColorFromVertices(true);
        m_geomExp.update(m_geomExp);
        long enTime = System.currentTimeMillis(); 
  	  	System.out.println("Feature Scalar field beased on processed normals using bilateral within "+ (enTime-stTime)+" milliseconds");
      }

      /**
       * Smooth vertex formed by taking avearage of face normal
       */
      
      public void smoothVertNormal(){
    	  // Runs one faceNormalCovar pass, then sets each vertex normal to the area-weighted mean
    	  // of its star's filtered element normals, normalised.
    	  m_smoothVertNormal = PdVector.realloc(null, m_nov, 3);
    	  faceNormalCovar();
    	  for(int i=0; i< m_nov;  i++){
    		  m_S.makeVertexStar(m_geomExp , i , m_elemperVert.m_data[i]);
    		  PiVector neighEle= m_S.getElement();
    		  int numEle= neighEle.getSize();  
    		  double totArea=0;
    		  PdVector locNorm = new PdVector(3);
    		  for(int k =0; k< numEle; k++){
    			  double area= m_geomExp.getAreaOfElement(neighEle.m_data[k]);
    			  PdVector loc  = PdVector.copyNew(m_elemNormUp[ neighEle.m_data[k]]);
    			  loc.multScalar(area);
    			  locNorm.add(loc);
    			  totArea = totArea + area;
    		  }
    		  locNorm.multScalar(1.0/totArea);
    		  m_smoothVertNormal[i] = locNorm;
    		  m_smoothVertNormal[i].normalize();
    	  }
      } 

	/**
	 * Smooths element normals with faceNormalCovar and faceNormalAvg, builds vertex normals from
	 * m_avgElemNormUp, and measures per vertex the umbrella vector mean(link) - v and its
	 * component along that normal; a vertex 0.02 below its neighbours' mean along the normal gets
	 * 0.02.
	 */
	public void noiseEstimation () {
		
		m_smoothVertNormal = PdVector.realloc(null, m_nov, 3);
		faceNormalCovar();
		m_noise = PdVector.realloc(null, m_nov, 3);
		m_normNoise = new PdVector(m_nov); 
		faceNormalAvg();
		for (int i = 0; i < m_nov; i++) 
		{
			m_S.makeVertexStar(m_geomExp , i, m_elemperVert.m_data[i]);
			PiVector neighEle = m_S.getElement();
			int numEle = neighEle.getSize();
			double totArea = 0;
			PdVector locNorm = new PdVector(3);
			for (int k = 0; k < numEle; k++) {
				double area = m_geomExp.getAreaOfElement(neighEle.m_data[k]);
				PdVector loc =  PdVector.copyNew(m_avgElemNormUp[neighEle.m_data[k]]);
				loc.multScalar(area);
				locNorm.add(loc);
				totArea = totArea + area;
			}
			
			locNorm.multScalar(1/totArea);
			m_smoothVertNormal[i] = locNorm;
			m_smoothVertNormal[i].normalize();
			
			PiVector neighVert = m_S.getLink();
			int valence = neighVert.getSize();
			if (valence != 0)
			{
				double weight = 1.0/valence;
				PdVector loc  = new PdVector(3); 
				for (int j = 0; j < valence; j++) 
				{
					// Link entries equal to the vertex are left out, but the divisor stays the
					// full valence.
					if(neighVert.m_data[j] != i)
					{
						loc.add(m_vertices[neighVert.m_data[j]]);
					}
				}
				loc.multScalar(weight);
				loc.sub(m_vertices[i]);
				m_noise[i] = loc;
				m_normNoise.m_data[i] = m_noise[i].dot(m_smoothVertNormal[i]);
			}

		}
		
	}	

		public void noiseEstimation2() 
		{
			
			for (int i = 0; i < m_nov; i++) 
			{
				m_S.makeVertexStar(m_geomExp , i, m_elemperVert.m_data[i]);
				PiVector neighVert = m_S.getLink();
				int valence = neighVert.getSize();
				if (valence != 0)
				{
					double weight = 1.0/valence;
					PdVector locAvg  = new PdVector(3); 
					for (int j = 0; j < valence; j++) 
					{
						if(neighVert.m_data[j] != i)
						{
							locAvg.add(m_vertices[neighVert.m_data[j]]);
						}
					}
					locAvg.add(m_vertices[i]);
					locAvg.multScalar(weight);
					for(int j = 0; j < valence; j++ ) {
						if(neighVert.m_data[j] != i) 
						{
							PdVector locDev = new PdVector(3);
							locDev.sub(m_vertices[neighVert.m_data[j]], locAvg);
							for (int m = 0; m < 3; m++) 
							{
							}
						}
					}
					
				}
			}
		}

		/**
		 * Adds Gaussian noise scaled by the variance control to a clone of the mesh and shows it
		 * as a new geometry, then reports statistics of the raw samples and of the vertex
		 * displacements. A standard 3D Gaussian sample has mean length about 1.596, so a scale of
		 * 0.3 gives a mean displacement near 0.48.
		 */
		public void Noisefacenorm () {
			
			
			double noiseVar = m_variance.getValue();
			avgEdgeLength();
			System.out.println("Average Edge length in the geometry: " + m_edgeDist.average());
			PgElementSet geom1 = (PgElementSet)m_geom.clone();
			PdVector[] vert = geom1.getVertices();
		    PdVector[] noise = PdVector.realloc(null, m_nov, 3);
		    PdVector noiseX = new PdVector(m_nov);
		    PdVector noiseY = new PdVector(m_nov);
		    PdVector noiseZ = new PdVector(m_nov);
		    PdVector noiseMag = new PdVector(m_nov);
			for (int i = 0; i < m_nov; i++) { 
				for(int j = 0; j < 3; j++) {
					Random r = new Random();
					noise[i].m_data[j] = r.nextGaussian();
				}
				noiseX.m_data[i] = noise[i].m_data[0];
				noiseY.m_data[i] = noise[i].m_data[1];
				noiseZ.m_data[i] = noise[i].m_data[2];
				noiseMag.m_data[i] = noise[i].length();
		}
			for (int i = 0; i < m_nov; i++)
			{
				// Each vertex of the clone moves by noiseVar times its sample.
				vert[i].blendBase(vert[i], noiseVar, noise[i]);
			}
			geom1.makeElementNormals();
			geom1.update(geom1);
			addGeometry(geom1);
			fitDisplays();
			// vert2 comes from m_geomExp and vert from the clone, so the distances are the
			// displacements per vertex index.
			PdVector[]vert2 = m_geomExp.getVertices();
			PdVector vertDev = new PdVector (m_nov);
			for (int i = 0; i < m_nov; i++) {
				double dist = vert2[i].dist(vert[i]);
				vertDev.m_data[i] = dist;
			}
			 PgVectorField vfxyz = new PgVectorField(1);
			 m_geomExp.addVectorField(vfxyz);
			 vfxyz.setName(" Noise XYZ");
			 vfxyz.setGeometry(m_geomExp);
			 vfxyz.setNumVectors(m_nov);
			for (int i = 0; i < m_nov; i++) {
				vfxyz.setVector(i, noise[i].length());
			}
			
			System.out.println(" mean X: " + noiseX.average() +  " mean Y: " + noiseY.average()
			+  "mean Z: " + noiseZ.average() + " Magnitude Mean: " + noiseMag.average() + " Computed Diff mean: " 
					+ vertDev.average());
			System.out.println(" Standard Deviation X: " + Math.sqrt(noiseX.variance())  
					+  "  Standard Deviation Y: " + Math.sqrt(noiseY.variance()) +   " Standard Deviation Z: " + Math.sqrt(noiseZ.variance()) + 
					" Magnitude Standard Deviation: " + Math.sqrt(noiseMag.variance()) + " Computed Diff Standard Deviation: " 
							+ Math.sqrt(vertDev.variance()) );
			}

		/**
		 * Builds link lists and the umbrella Laplacian, then per vertex takes the mean Laplacian
		 * of its link: its length is the curvature, its difference from the vertex's own Laplacian
		 * the noise vector. Must run before the curvPoints methods and adaptiveLaplace, which read
		 * m_curvature and m_noiseAbs.
		 */
		public void noiseMAD() {
			 m_meanAbsNoise = PdVector.realloc(null, m_nov, 3);
			 m_curvature = new PdVector(m_nov);
			 m_noiseAbs = new PdVector(m_nov); 
			 starValence();
			 laplacian(m_vertices);
			 for (int k = 0; k < m_nov; k++) {
					int valence = m_valence[k].getSize();
					if (valence != 0)
					{
						double weight = 1.0/valence;
						PdVector loc  = new PdVector(3); 
						for (int i = 0; i < valence; i++) 
						{
							if(m_valence[k].m_data[i] != k)
							{
								loc.add(m_laplacian[m_valence[k].m_data[i]]);
							}
						}
						loc.multScalar(weight);
						m_curvature.m_data[k] = loc.length();
						loc.sub(m_laplacian[k]);
						m_meanAbsNoise[k] = loc;
						m_noiseAbs.m_data[k] = loc.length();
						}
					}
			 System.out.println(" Maximum Curvature " + m_curvature.max() + " average Curvature " + 
			 m_curvature.average() + " standard deviation Noise " + Math.sqrt(m_noiseAbs.variance() ) + 
					 "  noise mean " + m_noiseAbs.average());
			 
		}

		/**
		 * Replaces each untagged vertex by the mean of its link vertices, a full umbrella step.
		 * All means are computed before any replacement, so the result does not depend on vertex
		 * order.
		 */
		public void meanCordinate() {
			 m_meanCordinate = PdVector.realloc(null, m_nov, 3);
			 starValence();
			 for (int k = 0; k < m_nov; k++) {
					int valence = m_valence[k].getSize();
					if (valence != 0)
					{
						double weight = 1.0/valence;
						PdVector loc  = new PdVector(3); 
						for (int i = 0; i < valence; i++) 
						{
							// vertices carrying tag 14 are skipped
							if(!m_vertices[k].hasTag(14))
							{
								if(m_valence[k].m_data[i] != k)
								{
									loc.add(m_vertices[m_valence[k].m_data[i]]);
								}
								
							}
							}
						loc.multScalar(weight);
						m_meanCordinate[k] = loc;
						
						}
					}
			 for(int k = 0; k < m_nov; k++) {
				 if(!m_vertices[k].hasTag(14))
					 m_vertices[k] = m_meanCordinate[k];
			 }
				 m_geomExp.makeElementNormals();
				 m_geomExp.update(m_geomExp);
			 
		         System.out.println("Average laplacian " + m_avgLap);
			}

		/**
		 * Umbrella operator on a per-vertex vector array: mean of the link entries minus the own
		 * entry; a vertex at (0, 0, 1) with link (±1, 0, 0), (0, ±1, 0) gets (0, 0, -1). Needs
		 * m_valence from starValence; vertices with an empty link keep the vector realloc gave
		 * them.
		 */
		public void laplacian(PdVector[] diff) 
		{
			 PgPointSet lapl = new PgPointSet(3);
			 m_laplacian = PdVector.realloc(null, m_nov, 3);
			 m_avgLap = new PdVector(3);
			 for (int k = 0; k < m_nov; k++) {
					int valence = m_valence[k].getSize();
					if (valence != 0)
					{
						double weight = 1.0/valence;
						PdVector loc  = new PdVector(3); 
						for (int i = 0; i < valence; i++) 
						{
							// vertices carrying tag 14 are skipped
							if(!m_vertices[k].hasTag(14))
							{
								if(m_valence[k].m_data[i] != k)
								{
									loc.add(diff[m_valence[k].m_data[i]]);
								}
								
							}
							}
						loc.multScalar(weight);
						loc.sub(diff[k]);
						m_laplacian[k] = loc;
						m_avgLap.add(m_laplacian[k]);
						lapl.addVertex(loc);
						}
					}
			 m_avgLap.multScalar(1.0/m_nov);
			 
		         System.out.println("Average laplacian " + m_avgLap);
					
			}
		
		/**
		 * For each vertex takes the heights h_i = (v - v_i)·n of its link edges along the vertex
		 * normal, sets sigma to twice their mean absolute deviation, and stores the normal scaled
		 * by Σ w h / Σ w with w = exp(-h²/(2 sigma²)). Heights (0.1, 0.1, 0.1, 0.4) give sigma
		 * 0.225 and 0.121 instead of the plain mean 0.175, so the outlier counts less.
		 */
		public void disAniLap() {
			m_diAniLap = PdVector.realloc(null, m_nov, 3);
			
			m_geomExp.makeVertexNormals();
			PdVector[] vertNormal  = m_geomExp.getVertexNormals();
			PgVectorField vf = new PgVectorField(1);
			m_geomExp.addVectorField(vf);
			vf.setName(" Discrete Anisotropic Laplacian");
			vf.setGeometry(m_geomExp);
			vf.setNumVectors(m_nov);
			for (int k = 0; k < m_nov; k++)
			{
			m_S.makeVertexStar(m_geomExp , k, m_elemperVert.m_data[k]);
			PiVector Neigh_Ind = m_S.getLink();
			int star = Neigh_Ind.getSize();
			double h = 0;
			PdVector hvector = new PdVector(star);
			for(int i = 0; i < star; i++)
			{
				PdVector edge = PdVector.subNew(m_vertices[k], m_vertices[Neigh_Ind.m_data[i]]);
				h = (edge.dot(vertNormal[k]));
				 hvector.m_data[i] = h;
			}
			double avgEdgeLen = hvector.average();
			//Absolute Deviate
			PdVector absMeanDev = new PdVector(star);
			for(int i = 0; i < star; i++)
			{
				absMeanDev.m_data[i] = Math.abs(hvector.m_data[i] - avgEdgeLen);
			}
			double sigma =  2*absMeanDev.average();
			double weightSum = 0;
			double weightEdgeSum = 0;
			double weightFact= 0;
			for(int i = 0; i < star; i++)
			{
				// When all heights are equal sigma is 0: zero heights get weight 0 here and
				// nonzero ones underflow to 0 in the exponent, so the scale becomes 0 either way.
				if(hvector.m_data[i] == 0 && sigma == 0) {
					weightFact = 0;
				}
				else 
					weightFact = Math.exp( -(hvector.m_data[i]*hvector.m_data[i])/(2*sigma*sigma));
				weightSum = weightSum + weightFact;
				double weightEdge = weightFact*hvector.m_data[i];
				weightEdgeSum = weightEdgeSum + weightEdge; 
			}
			double scaFac = 0;
			if(weightSum < 1E-10) {
				scaFac = 0;
			}
			else scaFac = weightEdgeSum/weightSum;
			m_diAniLap[k] = PdVector.copyNew(vertNormal[k]);
			m_diAniLap[k].multScalar(scaFac);
			vf.setVector(k, m_diAniLap[k].length());
			
			}
			m_geomExp.update(m_geomExp);
		}

		/**
		 * Copies each untagged vertex's link into m_valence[k] and its size into m_valNum; tagged
		 * vertices keep the entries realloc gave them. The printed average divides by all
		 * vertices, tagged ones included.
		 */
		public void starValence() {
			m_valence = PiVector.realloc(null, m_nov, 3);
			m_valElem = PiVector.realloc(null, m_nov, 3);
			m_valNum = new PiVector(m_nov);
			m_vertStaravgDist = PdVector.realloc(null, m_nov, 3);
			double valAvg = 0;
			for (int k = 0; k < m_nov; k++) 
			{
				// vertices carrying tag 14 are skipped
				if( !m_geomExp.getVertex(k).hasTag(14)) {
				m_S.makeVertexStar(m_geomExp, k, m_elemperVert.m_data[k]);
				PiVector starVertInd = m_S.getLink();
				int   val  = starVertInd.getSize();
				m_valNum.m_data[k] = val;
				m_valence[k] = new PiVector(val);
				m_valElem[k] = new PiVector(val);
				m_vertStaravgDist[k] = new PdVector(val);
				valAvg += val;
				for (int i = 0; i < val; i++) 
				{
					 m_valence[k].m_data[i] = starVertInd.m_data[i];
				}
				}
			}
			System.out.println("Average valence " + valAvg/m_nov);
		
		}
		
		/**
		 * With a neighbour array, an edge is taken from the element whose neighbour index across
		 * it is smaller, and a boundary index is negative, so boundary edges are included; the
		 * flag matters only when the geometry has no neighbour array. The vector is trimmed to the
		 * number of edges found.
		 */
		public  static PdVector getEdgeLengths(PgElementSet geom, PdVector edgeLength, 
			boolean bUseBoundaryEdges){
		// Compute lengths of all edges of a geometry and return the result in
		// a variable edge length of PdVector type.
		// bUseBoundaryEdges: specifies if boundary edges should be included.
		int numEdges = geom.getNumEdges();
		if (edgeLength == null)
			edgeLength = new PdVector();
		edgeLength.setSize(numEdges);
		int numElements = geom.getNumElements();
		PiVector[] element = geom.getElements();
		PiVector[] neighbour = geom.getNeighbours();
		int ind = 0;
		for (int i=0; i<numElements; i++){
			int elemLen = element[i].getSize();
			for (int j=0; j<elemLen; j++){
				if ((neighbour == null && bUseBoundaryEdges) || 
					(neighbour != null && neighbour[i].m_data[j] < i)){
					// found a new edge
					double len = geom.getEdgeLength(i,j);
					edgeLength.setEntry(ind,len);
					ind++;
				}
			}
		}
		// correct the size of edgeLength
		edgeLength.setSize(ind);
		return edgeLength;
	}

		/**
		 * Runs noiseEstimation, shows the normal noise component and the smoothed vertex normals
		 * as vertex fields, and reports the threshold mean + 2.4 sd of the noise together with
		 * Gaussian curvature and sampling density.
		 */
		public void noiseScalarField () {
			double surfArea = m_geomExp.getArea();
			int    numEdge = m_geomExp.getNumEdges();
			PdVector 	edgeLength = new PdVector(numEdge);
				getEdgeLengths(m_geomExp, edgeLength, true);
			 	noiseEstimation();
			 	PgVectorField vf = new PgVectorField(1);
				m_geomExp.addVectorField(vf);
				vf.setName(" Noise Effect");
				vf.setGeometry(m_geomExp);
				vf.setNumVectors(m_nov);
				PgVectorField vf2 = new PgVectorField(3);
				m_geomExp.addVectorField(vf2);
				vf2.setName(" Smooth vertex normals");
				vf2.setGeometry(m_geomExp);
				vf2.setNumVectors(m_nov);
				double mean = m_normNoise.average();
				double variance = Math.sqrt(m_normNoise.variance());
				double feature = mean + (2.4)*variance;
				for (int i = 0; i < m_nov; i++) {
				vf.setVector(i, m_normNoise.m_data[i]);
				vf2.setVector(i, m_smoothVertNormal[i]);
			    }
				PdVector gaussVec = new PdVector(m_nov);
				PwCurvature.getGaussCurvature(m_geomExp, gaussVec);
				System.out.println(" average gauss curavture: " + gaussVec.average() + " max gauss curvature: " +
				gaussVec.max());
			 System.out.println(" Scalar field due to noise with mean and variance: " + mean + " ,"  +variance + " respectively"
			 									+" feature value " + feature);
			 System.out.println(" distribution density, number of point per unit area and average edge length: " + m_nov/surfArea
			 										+   " ,"  + edgeLength.average() + " max edge length " 	+ 	edgeLength.max());
			 m_geomExp.update(m_geomExp);
		}

	/**
	 * Filters with one faceNormalCovar pass and writes m_elemNormUp to the geometry as its element
	 * normals.
	 */
	public void changeFaceNormal () {
		faceNormalCovar();
		m_geomExp.setElementNormals(m_elemNormUp);
		m_geomExp.update(m_geomExp);
		System.out.println("  Updated face Normal assigned to geometry ");
	}
	
	/**
	 * Reports changes of the six controls and returns true for them; the center vertex index is
	 * only checked against m_nov and printed, not clamped.
	 */
	@Override
	public boolean update(Object event) {

		if (event == m_centerVert) {
			 int loc = m_centerVert.getValue();
			if(loc < m_nov) {
				System.out.println("feature radius around the vertex: " + m_centerVert.getValue());
			}
			else
			{
				System.out.println(" number of vertices in the geometry is less than the entered index ");
			}
			return true;
		} else if (event == m_featureRadius) {
			System.out.println(" Feature radius: " +m_featureRadius.getValue());
			return true;
		} else if (event == m_variance) {
			System.out.println(" Variance: " +m_variance.getValue());
			return true;
		} else if (event == m_dampingFactor) {
			System.out.println(" Damping Factor: " +m_dampingFactor.getValue());
			return true;
		} else if (event == m_numIteration) {
			System.out.println(" Number of iterations : " +m_numIteration.getValue());
			return true;
		}else if (event == m_multiPurpose) {
			System.out.println(" For diffrent methods value of this variable s : " +m_multiPurpose.getValue());
			return true;
		}
	
		// Event not yet handled? Let PjProject to finish the update.
		return super.update(event);
	}

}
