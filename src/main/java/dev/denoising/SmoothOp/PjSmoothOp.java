/*
 * Loads a triangle mesh through an import panel and caches its vertex, element, neighbour and
 * normal arrays. Its many routines then either move the vertices to remove noise or color them by
 * a per-vertex measure. start loads the model and calls setGeometry, which sends a synthetic event
 * to actionPerformed. That handler triangulates the geometry and fills m_nov, m_noe, m_noedge and
 * the cached arrays most routines read. Several routines also need a helper run first: starValence
 * for laplacian and the centroid steps, avgDihedral for m_dihArr, avgDistFace and m_normalVar for
 * the normal filters, and vertexValence for edgeCotanOperator.
 */
package dev.denoising.SmoothOp;

import dev6.numeric.PnCSparseCholesky;

import dev.denoising.Box.PjBox;
import dev.denoising.Box.boxComparator;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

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
import jvx.geom.PwCleanMesh;
import jvx.geom.PwCurvature;
import jvx.numeric.PnSparseMatrix;
import jvx.util.PuAVLTree;

/**
 * Smoothing project: sets up the parameter controls and the model loading, and carries
 * the bilateral, star-valence and frequency-domain smoothing steps.
 * Class for Projects with only a Geometry.
 *   A project to perform smoothing operations of different categories on the
 *   working geometry of the project.
 * Smoothing and curvature project working on a triangle mesh. The cached arrays m_vertices,
 * m_elements, m_elemNeigh and m_elemNormals, and the counts m_nov, m_noe and m_noedge, must match
 * m_geom before the methods that read them are called.
 * Project that smooths a triangle mesh, flips edges by Gauss-curvature change, and colors vertices
 * by curvature or Laplacian size.
 */
@SuppressWarnings("unchecked")
public class PjSmoothOp extends PjProject
					  implements ActionListener
{
    /**----------------------------------------------------------------------------
     * Class variables
     * ---------------------------------------------------------------------------*/
    private static final long serialVersionUID = 1L;
    /**
     * Path appended to the code base by the no-argument constructor; start can replace it with the
     * viewer's model parameter before loading.
     */
    private static String  m_defFileName = "models/numeric/Octahedron_noisy_512.jvx";

    /**
     * Resolved model path: the constructor stores the given name, or a placeholder for null, and
     * start overwrites it when the viewer supplies a model parameter.
     */
    protected String       m_fileName;
    public PjImportModel   m_import;
    /**
     * Plane grid that freqDomain sizes from the bounding box and grid step, adds to the display as
     * a second geometry, and whose vertex z values it overwrites with mesh heights.
     */
    protected PgElementSet   m_refGrid = new PgElementSet(3);
	protected PuDouble        m_threshold;
	protected PuDouble        m_gaussVar;	
	protected PuInteger       m_iteration;
	/**
	 * Per-vertex signed offset along the pre-filter vertex normal, from the filtered position back
	 * to the unfiltered one, filled by bilateral; offsets beyond 2 in magnitude are stored as 0.
	 * regBil reads it as its noise estimate.
	 */
	protected PdVector     m_errBil;
	/**
	 *   Dihedral angles of the mesh.
	 * Its average sets lambda, alpha_0 and the centroid blend weight, so it must be filled before
	 * any smoothing call.
	 */
	protected PdVector     m_dihArr;
	/**
	 *   High frequency component per vertex.
	 */
	protected PdVector     m_highFreqComp;
	/**
	 * Sum of the areas of all elements containing each vertex, rebuilt from scratch by
	 * vertexStarArea on every call.
	 */
	protected PdVector     m_vertexStarArea;
	/**
	 * Clone taken by bilateral before any vertex moves; its vertex normals give the pre-filter
	 * directions used for m_errBil and for the corrective moves in regBil.
	 */
	protected PgElementSet   m_geomCopy;
	/**
	 * The same geometry as m_geom, cast in actionPerformed; starValence and the centroid steps
	 * read vertices, normals and tags through it.
	 */
	protected PgElementSet   m_geom2;
	/**
	 *   Application specific member: threshold of the color scale.
	 */
	protected PuDouble       m_colorThreshold;
	//Stopping Threashold for Fequency Detection
	public PuDouble       m_featureDetect;
	/**
	 *   Application specific member: width of step for iterations.
	 */
	public PuDouble		m_stepWidth;
	// Global normal variance used for Bilateral filtering on faces
	/**
	 *   Application specific member: normal variance.
	 */
	public PuDouble		m_normVar;
	/**
	 * Second step width, labelled Beta; smoothLap scales the curvature move and the difference
	 * correction by it and grows it by 1% per iteration.
	 */
	public PuDouble		m_stepWidth2;
	//*************************************************************************************************************
	//Global variable declaration
	public PuDouble		m_color;
	/**
	 *   Application specific member: number of iterations.
	 */
	public PuInteger      m_noItera;
	
	
        /**
         * Per-vertex mean area of the incident elements, filled by areaWeight, with near-zero
         * means replaced by 0.001.
         */
        protected PdVector     m_areaWeight;
        // Coefficient Values of vertices Per component
        protected PdVector[] m_vertCoeff;
        /**
         * Per-vertex sums of a + an - b - c over the interior edges that end at the vertex, filled
         * by edgeReg.
         */
        protected PdVector[] m_vertReg;
       
        /**
         * Per-vertex result of vertFromEdge: the edge vectors of an edge operator, weighted by
         * m_vertWeight and summed per vertex.
         */
        protected PdVector[] m_vertMean;
        /**
         * Per-vertex sum of the area-weighted edge vectors from areacoeffAMCF; areaAMCF moves the
         * vertices by Alpha times it.
         */
        protected PdVector[] m_areavertCoeff;
        protected PdVector[] m_vertCoeffField;
        /**
         * Empty sparse matrix created by edgeCotanOperator only to give the dense m_locMat its
         * dimensions.
         */
        protected PnSparseMatrix m_edgeCotan;
        //*************************************************************************************************************
        // Local variables of main L0 algorithm (declared globally to make it accessible to all the routines)
        /**
         *   Length of the Laplacian per vertex.
         */
        protected PdVector    m_magLap;
        /**
         * Uniform Laplacian per vertex from laplacian: mean of the link entries minus the vertex's
         * own entry.
         */
        protected PdVector[] m_laplacian;	
	/**
	 * Dense edge-by-vertex matrix with -1 at the two edge endpoints and +1 at the two opposite
	 * vertices of each row, so a row applied to positions gives a + an - b - c and every row sums
	 * to zero.
	 */
	protected PdMatrix m_edgeReg;	
	/**
	 * Dense edge-by-vertex cotangent operator built by edgeCotanOperator; each row's entries sum
	 * to zero, so translating the whole mesh leaves the edge vectors it produces unchanged.
	 */
	protected PdMatrix m_locMat;	
	/**
	 * Dense edge-by-vertex area operator from areacoeffAMCF; the four weights in each row sum to
	 * zero.
	 */
	protected PdMatrix m_edgeAreaOp;
	// number of vertices
	protected int 	m_nov;
	// number of elements
	protected int 	m_noe;
	/**
	 * Edge count of the triangulated mesh; edge matrices get this many rows, filled in visiting
	 * order by interior edges only, so rows after the last interior edge stay zero.
	 */
	protected int 	m_noedge;
	// Geometrical information of input triangulated model.
    // array of vertices
    protected PdVector[] m_vertices;
    // array of elements/faces
    protected PiVector[] m_elements;
    // array of element/face normals
    protected PdVector[] m_elemNormals;
	
	// Topological information of input triangulated model
	protected PiVector[] m_elemNeigh;
	// Element per Vertices array
	protected PiVector m_elemperVert;	
	// Link vertices of each vertex star and per-star distances
	PiVector[] m_valence;
	/**
	 * Distance from each vertex to each of its link vertices, in the same order as m_valence;
	 * Gausslaplacian uses their mean as the Gaussian width.
	 */
	PdVector[] m_vertStaravgDist;
	
	// for storing anisotropic areas
    protected PdVector[] anisoAreaGrad;
    /**
     * Per-vertex sum of area times unit normal over the incident elements, from volGradient.
     */
    protected PdVector[] volGrad;
    /**
     * Feature flags set by detectEdges for both endpoints of an interior edge whose normal jump
     * exceeds charCurv.
     */
    protected boolean[] onEdge;
    // vectors for the mean curvature
    protected PdVector m_mean;
    /**
     * Direction built by aVolGrad: feature vertices get a blended, rescaled direction, the others
     * a copy of volGrad.
     */
    protected PdVector[] aVolGrad;
    /**
     * Largest undamped edge curvature magnitude seen at each vertex during coeffAMCF.
     */
    protected PdVector m_curvMag;
    // Characteristics Curvature of the mesh(surface/ model)
    double charCurv;
    
	// Center of the last processed element
	PdVector m_centroid;
	
	
	// Euclidean space derived distance parameter for Bilateral filter
	PdVector m_avgDistFacet;	
	// Used for Vertex updation method
	PdVector[] m_vertUpdated;
	
	// Vertices in one face
	PiVector m_vertFace;

    // Global Normal variance for the faces derived from Normal
    double m_normalVar;
    // Array for directional curvature[AM-CF]
    PdVector m_dirCurvature;
    //Updated face normals of the mesh
    PdVector[] m_elemNormUp;
  
    /**
     * Angle in degrees between each element's cached normal and its filtered normal, written by
     * the two bilateral normal filters.
     */
    PdVector m_angleError;
    PdVector m_angleError2;
    //Array for holding Element areas
    PdVector m_elemArea;
    //Array holding areas of first ring elements region of the vertex
    PdVector m_vertArea;
    // Used for Vertex updation method
    PdVector[] m_vertUpdatedTukey;
    // Valence of vertices for Tukey
    PiVector m_vertFaceTukey;
    double m_normalVarTukey;
    //	Array for directional curvature[AM-CF] for Tukey
    PdVector m_dirCurvatureTukey;
    PdVector m_maxareaCurv;
    //*************************************************************************************************************
    // Sparse matrix
    PnSparseMatrix m_edgeAreaOpSparse;
    /**
     * Sparse counterpart of m_edgeReg, built by areacoeffAMCFSparse with the same -1, -1, +1, +1
     * row pattern.
     */
    PnSparseMatrix m_edgeRegSparse;
    PnSparseMatrix m_vertWeightSparse;
    /**
     * Per-vertex accumulation of damped edge curvature vectors in errNormSmooth, zeroed at the
     * start of each iteration.
     */
    PdVector[] errAnisoGrad;
    /**
     * Per-vertex sums of the curvature vectors of edges above charCurv, filled by edgeCurv.
     */
    PdVector[] m_curvAboveThre;
    /**
     * Endpoint flags of edges whose curvature vector is longer than charCurv, filled by edgeCurv
     * and read by featuredEdge and color.
     */
    protected boolean[] m_featureVert;
    /**
     * Mean incident element area per vertex from vertStarElenIndices.
     */
    PdVector m_vorArea;
    /**
     * Link size per vertex from vertexValence; edgeCotanOperator takes its reciprocal for the
     * m_vertWeight entries.
     */
    PiVector m_connEdge;
    /**
     * Curvature vector of each interior edge in visiting order, stored by edgeCurvature.
     */
    PdVector[] m_edgeCurv;
    /**
     * Vertex-by-edge weights; edgeCotanOperator sets entry (v, e) to 1 over the link size of v
     * when v is an endpoint of edge e, and vertFromEdge averages edge vectors with it.
     */
    PdMatrix m_vertWeight;
    /**
     * Per-vertex mean dihedral angle of the incident interior edges, from avgDihedralVert.
     */
    PdVector m_dihArrVert;
    //**************************************************************************************************************
    // Local variable of laplacian (declared globally to make it accessible to all the routines)
    PdVector[] m_diff;
    //***************************************************************************************************************
    //Local Variable of regularisation coefficient
    protected PdVector[] m_regDir2;
    /**
     * Per-vertex link centre from the centroid steps; the L0 variant also adds both displacements
     * to it.
     */
    protected PdVector[] m_regVector;
    /**
     * Part of each vertex's move toward its link centre that is orthogonal to the averaged normal,
     * i.e. the tangential part.
     */
    protected PdVector[] m_regDir;
    /**
     * Length of m_regVector per vertex, set by smoothCentroidStepForL0; metriclap compares it with
     * its mean.
     */
    PdVector m_diffLength;
    /**
     * Per-vertex Gaussian-weighted mean of the differences to the link vertices, from
     * Gausslaplacian.
     */
    PdVector[] m_gausslaplacian;
    /**
     *   Uniform Laplacian operator matrix.
     */
    PnSparseMatrix m_lapOp;
   
/**
 * Step width used by metriclap and regBilNormal; regBilNormal multiplies it by 0.7 after each
 * iteration.
 */
double m_sw;

    /**
     * One row per interior edge holding the element's vertices a, b, c and the neighbour's
     * opposite vertex, filled by edgeConn.
     */
    PiVector[] m_edgeConn;
    /**
     * Per-vertex absolute change of Gauss curvature caused by flipping edges on a clone, from
     * flipModification.
     */
    PdVector m_gaussDiff;
    PiVector[] m_valence2;
    


/**
 * Loads the default model found below the code base.
 */
public PjSmoothOp()
{
    this(PsConfig.getCodeBase() + m_defFileName);
}
/**
 * Construct a project loading the model with the given file name.
 * @param fileName model file name.
 */
public PjSmoothOp(String fileName)
{
    // The base constructor receives the name before the null check below, so a null name reaches
    // it unchanged and only the local fields get the placeholder.
    super(fileName);
    
    if (fileName == null)
            fileName = "Unknown file name";
    
    m_fileName = fileName;
    // The import panel is created here and this project is registered as its listener, so the
    // panel's confirm events arrive in actionPerformed.
    m_import = new PjImportModel();
    m_import.setTypeOfInfoPanel(1);
    m_import.setFileName(fileName);
    // listen to import panel events
    m_import.addActionListener(this);
    
    // if this object is the current class, initialize the controls
    // Initialization is necessary since derived classes rely on controls
    // of their base classes.
    if (getClass() == PjSmoothOp.class)
            this.init();
}
/**
 * Initialize the communication fields (UpdateParam fields) at the
 * startup of the program. This method is only called once at
 * program start.
 */
@Override
public void init()
{
	super.init();
	
	// super.init runs first; each slider is then given this project as update listener, its lower
	// and upper bounds with two increments, a default value and init, in that order.
	m_gaussVar = new PuDouble("Gaussian Variance");
	m_gaussVar.addUpdateListener(this);
	m_gaussVar.setDefBounds(0.0, 10., 0.1, 0.1);
	m_gaussVar.setDefValue(0.5);
	m_gaussVar.init();
	
	m_colorThreshold = new PuDouble("Color Threshold");
	m_colorThreshold.addUpdateListener(this);
	m_colorThreshold.setDefBounds(0.0, 10., 0.1, 0.1);
	m_colorThreshold.setDefValue(1.0);
	m_colorThreshold.init();
	
	m_featureDetect = new PuDouble(" Feature Threshold ");
	m_featureDetect.addUpdateListener(this);
	m_featureDetect.setDefBounds(0.0, 10., 0.1, 0.1);
	m_featureDetect.setDefValue(0.01);
	m_featureDetect.init();
	// charCurv is copied once here from the default 0.01; only smoothLap refreshes it from the
	// slider, so later changes to the Feature Threshold do not reach the other curvature routines
	// until smoothLap has run.
	charCurv = m_featureDetect.getValue();
	
	// Alpha is the step width read by most explicit smoothing routines, such as AMCF,
	// moveVertices, errNormSmooth, areaAMCF and smoothLap.
	m_stepWidth = new PuDouble("Alpha");
	m_stepWidth.addUpdateListener(this);
	m_stepWidth.setDefBounds(0.0, 10., 0.1, 0.1);
	m_stepWidth.setDefValue(0.5);
	m_stepWidth.init();
	
	m_stepWidth2 = new PuDouble(" Beta ");
	m_stepWidth2.addUpdateListener(this);
	m_stepWidth2.setDefBounds(0.0, 10., 0.1, 0.1);
	m_stepWidth2.setDefValue(0.05);
	m_stepWidth2.init();
	
	// The Speed Factor multiplies beta after each pass of the L0 loops, which stop once beta
	// reaches 1000; its lower bound of 1 keeps beta from shrinking, and at exactly 1 beta stays
	// constant. Several color routines divide by it as well.
	m_color = new PuDouble("Speed Factor");
	m_color.addUpdateListener(this);
	m_color.setDefBounds(1., 100., 0.1, 0.1);
	m_color.setDefValue(1.4);
	m_color.init();
	
	// Iteration count read by most loops; a value of 0 makes those loops do nothing.
	m_noItera = new PuInteger("Number of Iteration");
	m_noItera.addUpdateListener(this);
	m_noItera.setDefBounds(0,1000,1,5);
	m_noItera.setDefValue(50);
	m_noItera.init();
	
	// Copied into m_normalVar as the width of the normal-difference weight in the bilateral normal
	// filters, and used directly as sigma in bilStarSmooth.
	m_normVar = new PuDouble("Range Variation");
	m_normVar.addUpdateListener(this);
	m_normVar.setDefBounds(0.0, 100., 0.1, 0.1);
	m_normVar.setDefValue(1.5);
	m_normVar.init();
	
}
@Override
public void start()
{
	super.start();
	// A model parameter from the viewer, resolved below the code base, replaces the file name
	// given to the constructor.
	PvViewerIf viewer = getViewer();
	if (viewer != null) {
		String model = viewer.getParameter("model");
		if(model != null)
			m_fileName = PsConfig.getCodeBase() + model;
	}
	// Loading and then installing the geometry runs the cache refresh in actionPerformed, so the
	// cached arrays are ready once start returns.
	m_import.load(m_fileName);
	PgGeometryIf geom = m_import.getGeometry();
	this.setGeometry(geom);
}

/**
 * Add the model loaded by start() and read its mesh data as after an import.
 * @param geom element set to be smoothed.
 * @return false if the geometry was not added.
 */
@Override
public boolean setGeometry(PgGeometryIf geom)
{
	if (!addGeometry(geom))
		return false;
	// The event's source is this project, not the import panel, so actionPerformed skips the
	// confirm handling and only rebuilds the triangulation and the cached arrays.
	actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "setGeometry"));
	return true;
}
/**
 * React to the events triggered by the import panel and
 * collect the geometric and topological information of the model.
 */
@Override
public void actionPerformed(ActionEvent event)
{
	// Events from the import panel add or fit the loaded geometry according to the panel's confirm
	// code; any other event goes straight to the cache refresh below.
	if (event.getSource() == m_import) {
		PsDebug.notify("(m_import): called");
		// geometries selected to be loaded.
		if (m_import.getConfirm() == 2) {
			if (m_import.getGeometry() instanceof PgElementSet){
				this.addGeometry(m_import.getGeometry());
				fitDisplays();
			}
		} else if (m_import.getConfirm() == 1) {
			fitDisplays();
		} else if (m_import.getConfirm() == 0) {
			// For confirm code 0 the loaded geometry is cast to an element set; if adding it fails
			// the handler returns before touching the caches.
			PgElementSet m_anElemSet	= (PgElementSet)m_import.getGeometry();
			if (!addGeometry(m_anElemSet))
				return;
		}
		fitDisplays();
	}
	// Every path that does not return refreshes the caches from m_geom, which must be a
	// PgElementSet for this cast to succeed.
	m_geom2 = (PgElementSet) m_geom;
	// Triangulating first supports the three-vertices-per-element assumption of all later
	// routines, such as the (j+1)%3 and (j+2)%3 indexing.
	PgElementSet.triangulate(m_geom2);
		m_nov = m_geom2.getNumVertices();
		m_noe = m_geom2.getNumElements();
		// The counts and arrays are all read after triangulation, so they describe the triangle
		// mesh and not the loaded polygons.
		m_noedge =m_geom2.getNumEdges();
		m_vertices = m_geom2.getVertices();
		// Basic topological operators
		m_elements = m_geom2.getElements();
		m_elemNeigh = m_geom2.getNeighbours();
		// One element index per vertex, passed to PgVertexStar.makeVertexStar whenever a vertex
		// star is built.
		m_elemperVert = PgVertexStar.getElementPerVertex(m_geom2);		
		m_geom2.makeElementNormals();
		m_elemNormals = m_geom2.getElementNormals();
		m_geom2.makeElementNormals();
		// The filters read the vertex normals before they make them anew.
		m_geom2.makeVertexNormals();
		
		System.out.println("Number of vertices in the geometry : " + m_nov);
}
/**
 * Public entry to the private bilateral filter.
 */
public void bilFilt()
{
	bilateral();
}
/**
 * Computes the grid step and discards the result.
 */
public void grid(){
	gridSize();
}
public void colFreq(){
	highFreqCol();
	
}

public void colArea(){
	areaWeight();
	
	// Colors each vertex by its mean incident element area divided by the Color Threshold.
	double colorThreshold = m_colorThreshold.getValue();
	System.out.println(" Max value in areaWeight: " + m_areaWeight.max());	
	m_areaWeight.multScalar(1/colorThreshold);
	
	// Ramp from green to red: up to 0.5 red grows while green is full, from 0.5 to 1 green falls
	// while red is full, above 1 pure red; e.g. 0.25 gives (127, 255, 0) and 0.75 gives (255, 127,
	// 0).
	for( int j=0;j < m_nov; j++){
	int red = 0, green = 0;
	double locVar = Math.abs(m_areaWeight.m_data[j]);
	  if( locVar <= 0.5 ){
		red = (int)(255*(2.0*locVar));
		green = 255;
	  }else{
		  if( locVar >  1.0 ){
			  red = 255;
			  green = 0 ;
		  }
		  else{
			  red = 255;
			  green = (int)(255*(2.0-2.0*locVar));
		  }
	  } 
	Color col = new Color( red, green, 0 );
	m_geom2.setVertexColor(j,col);
	}
	m_geom2.showVertexColors( true );
	m_geom2.showElementColorFromVertices(true);
	m_geom2.showElementColors( true );
	m_geom2.update(m_geom2);
	System.out.println(" Color field on the basis area weight i.e. outlier detection ");
}

public void starValence(){ 
	PgVertexStar S = new PgVertexStar();
	// Both tables are reallocated on each call, so they match m_nov; vertices skipped below keep
	// the length-3 entries from the reallocation.
	m_valence = PiVector.realloc(null , m_nov , 3);
	m_vertStaravgDist = PdVector.realloc(null,m_nov,3);
	// Vertices tagged 14 get no link and keep the entries allocated above.
	for( int k  = 0 ; k < m_nov ; k++ ){
		// skip vertices tagged 14
		if( !(m_geom2.getVertex(k).hasTag(14))){
			// The link is the ring of vertices around k; the distance to each is stored at the
			// same position as its index.
			S.makeVertexStar( m_geom2, k , m_elemperVert.m_data[k]) ; 
			PiVector starVertInd =	S.getLink();
			int val = starVertInd.getSize();
			m_valence[k] = new PiVector(val);
			m_vertStaravgDist[k] = new PdVector(val);
			for(int i=0;i<val;i++) {
				m_valence[k].m_data[i] = starVertInd.m_data[i];
				m_vertStaravgDist[k].m_data[i] = m_geom2.getVertex(k).dist(m_geom2.getVertex(starVertInd.m_data[i]));
			}
		}
	}
	}
public void bilStarSmooth(){

	long stTime=new Date().getTime();		
	// starValence runs once, so the links stay fixed while the positions move over the iterations.
	starValence();
	int numIt = m_noItera.getValue();
	// sigma is the spatial width and 1.5 sigma the range width; with sigma 1.5, a neighbour at
	// squared distance 1 gets the spatial factor exp(-1 / 4.5) = 0.80.
	double sigma = m_normVar.getValue();
	PdVector[] vert = ((PgElementSet)m_geom).getVertices();
	for( int n = 0 ; n < numIt ; n++ ){
	PdVector update = new PdVector(m_nov);
	// Normals are fetched each iteration because they are rebuilt at the end of the previous one.
	PdVector[] NormVector = ((PgElementSet)m_geom).getVertexNormals();
	
	for( int i = 0 ; i < m_nov ; i++ ){
		int starSize = m_valence[i].getSize();
		PdVector refVert = vert[i];
		PdVector refVertNorm = NormVector[i];
		double sum=0.0 , normalizer=0.0;
		for( int p = 0; p < starSize; p++ ){
			int locVert = m_valence[i].m_data[p];
		    if( i != locVert ){
			PdVector vertLoc = vert[ locVert ];
			PdVector d  = PdVector.subNew( refVert , vertLoc ); 
			// h is how far the vertex lies above the neighbour along the vertex's own normal; the
			// weighted mean of h says how far the vertex stands out from its ring.
			double h = PdVector.dot( refVertNorm , d );
			double a = d.sqrLength();
			double WeightDist = Math.exp( -a / (2.0*sigma*sigma));
			double range = sigma*1.5;
	    	double WeightRange = Math.exp( -(h*h) / (2.0 *range*range) );
			double Weight = WeightDist * WeightRange;
			double Weighted_Dist = Weight * h;
			sum += Weighted_Dist;
		    normalizer += Weight;
		    }
		}
		// A vertex whose link holds no other vertex gives 0/0 here, so its update is NaN.
		update.m_data[i] = sum / normalizer;
	}
	// Updates are applied only after all of them are computed, so every vertex in one iteration
	// sees the same positions.
	for( int i = 0 ; i < m_nov ; i++ ){
		PdVector loc =	new PdVector( 3 );
		loc.multScalar( NormVector[i], update.m_data[i] );
		// Moves the vertex back along its normal by its weighted mean height, i.e. the vertex
		// minus update times normal.
		vert[i].blendBase(vert[i], -1, loc);
	}
	((PgElementSet)m_geom).update(m_geom);
	((PgElementSet)m_geom).makeVertexNormals();
	((PgElementSet)m_geom).makeElementNormals();
	}
	long enTime=new Date().getTime();
    System.out.println(" Time taken during Bilateral in seconds " + (enTime-stTime));	
}

public void regBil(){
	// Computing  Error and High Freq Component
	highFreqInfo();
	// Smoothing
	bilateral();
	// highFreqInfo measured the unfiltered mesh and bilateral then filtered it; boundVar and
	// noiseVar are the mean absolute sizes of the two per-vertex signals.
	double boundVar = 0.0;
	int refGeomVert = ((PgPointSet)m_geom).getNumVertices();
	for( int i = 0; i < refGeomVert; i++ ){
		boundVar += Math.abs(m_highFreqComp.m_data[i]);
	}
	boundVar /= refGeomVert;
	double noiseVar = 0.0;
	for( int i = 0; i < refGeomVert; i++ ){
		noiseVar += Math.abs(m_errBil.m_data[i]);
	}
	noiseVar /= refGeomVert;
  System.out.println("noise var " + noiseVar + " HCF  " + boundVar);
  // alpha is their ratio; e.g. noiseVar 0.02 and boundVar 0.04 give 0.5. If every high-frequency
  // value is zero, alpha is infinite or NaN and the moves below become NaN.
  double alpha =  Math.abs( noiseVar / boundVar );
  // Regularization Constant chosen based on the noise variance and boundary high frequency component variance 
  // Relaxation parameter 
  double beta = 1.0;
  System.out.println(" Regularization parameter alpha = " + alpha + "   Relaxation parameter beta =  " + beta );
  // Regularization of the smoother error bil 
  PdVector grdError = new PdVector( refGeomVert );
  for( int i = 0; i < refGeomVert; i++ ){
	  // Each vertex moves along its pre-filter normal by its filter offset minus alpha times its
	  // high-frequency value; e.g. offset 0.03, value 0.01 and alpha 0.5 give 0.025. A positive
	  // offset moves the vertex back toward its unfiltered side.
	  double loc = m_errBil.m_data[i] - alpha * m_highFreqComp.m_data[i];
	  m_geom.getVertex(i).add(beta*loc,m_geomCopy.getVertexNormal(i));
	  grdError.m_data[ i ] = Math.abs( loc );
  }
  m_geom.update(m_geom);
  System.out.println(" Total error due to smoothing = " + grdError.average());
}

private void bilateral(){

	// Here we iterate this filter once  
for( int iter = 0 ; iter < 1 ; iter++ ){

	// The clone keeps the unfiltered positions and normals for the error pass at the end.
	m_geomCopy = (PgElementSet)m_geom.clone();
	PdVector[] orig_Vert = m_geomCopy.getVertices();
	
	// Finding gridSize for dividing the space into grid 
	PdVector[] box = ((PgPointSet)m_geom).getBounds();
	double xMin = box[0].m_data[0];
	double xMax = box[1].m_data[0];
	double yMin = box[0].m_data[1];
	double yMax = box[1].m_data[1];
	double zMin = box[0].m_data[2];
	double zMax = box[1].m_data[2];
	// Cells have the mean xy edge length from gridSize as side; the line counts give the number of
	// cells per axis over the bounding box.
	double gridStep = this.gridSize();
	int xLine = (int)(((xMax-xMin)/gridStep)+1);
	int yLine = (int)(((yMax-yMin)/gridStep)+1);
	int zLine = (int)(((zMax-zMin)/gridStep)+1);
	// For Denoising finding grid points for each vertices
	int noVert = ((PgPointSet)m_geom).getNumVertices();
	// Occupied cells are kept as boxes in an AVL tree ordered by boxComparator, each box
	// collecting the indices of the vertices that fall in its cell.
	PuAVLTree treeVert = new PuAVLTree( new boxComparator() );
		
	for ( int i = 0; i < noVert; i++){
		double x = m_geom.getVertex(i).m_data[0];
		int xIndex = (int)(( x - xMin )/gridStep);
		double y = m_geom.getVertex(i).m_data[1];
		int yIndex = (int)(( y - yMin )/gridStep);
		double z = m_geom.getVertex(i).m_data[2];
		int zIndex = (int)(( z - zMin )/gridStep);
		PjBox boxVert = new PjBox(xIndex,yIndex,zIndex);
		// When the lookup finds a stored box for these indices, the vertex is added to that box
		// instead of the new one.
		Object box_Lr2 = treeVert.findNode(boxVert);
		if(box_Lr2 == null ){
			treeVert.insert(boxVert);
		}
		else
			boxVert = (PjBox) box_Lr2;
		boxVert.addVertex(0,i);			
	}

	int HR_Vert = ((PgPointSet)m_geom).getNumVertices();
	// Vertices are moved in place one at a time, so later vertices see the already filtered
	// positions of earlier ones.
	for( int j = 0; j < HR_Vert ; j++ ){
		
		PdVector vert_Ref = m_geom.getVertex(j);
		PdVector Vert_Norm = ((PgPointSet)m_geom).getVertexNormal(j);
		double x1 = m_geom.getVertex(j).m_data[0];
		int xIndex_Hr = (int)(( x1 - xMin )/gridStep);
		double y1 = m_geom.getVertex(j).m_data[1];
		int yIndex_Hr = (int)(( y1 - yMin )/gridStep);
		double z1 = m_geom.getVertex(j).m_data[2];
		int zIndex_Hr = (int)(( z1 - zMin )/gridStep);
		double Sum_Weight = 0;
		double Sum_Weighted_Dist = 0;
		// neighbor = 2 scans a 5 x 5 x 5 block of cells around the vertex's own cell; cells that
		// hold no box are passed over by the tree lookup.
		int neighbor = 2;	
		PdVector weightedDiff = new PdVector(3);
		for ( int i = (xIndex_Hr - neighbor); i <= (xIndex_Hr + neighbor);i++){
			if( i<0 &&  i>=xLine ) continue;
			for ( int m = (yIndex_Hr - neighbor); m <= (yIndex_Hr + neighbor);m++){
				if( m<0 && m>=yLine  ) continue;
				for ( int n = (zIndex_Hr - neighbor); n <= (zIndex_Hr + neighbor);n++){
					if( n<0 && n>=zLine  ) continue;
					PjBox box1 = new PjBox(i,m,n);
					Object box2 = treeVert.findNode(box1);
					if(box2 != null){
						box1 = (PjBox) box2;
						// Vertices inside the box
						PiVector vertPoint = box1.m_vertIndex;
						int noPoint = vertPoint.getSize();
						for( int p = 0; p < noPoint; p++ ){
							int lVert = vertPoint.m_data[p];
							if(j != lVert ){							
							// coordinate of local vertex
							PdVector vertLoc = m_geom.getVertex(lVert);
							PdVector d = PdVector.subNew( vertLoc , vert_Ref );
							// h is the neighbour's height above the vertex along the vertex
							// normal; the filter averages these heights.
							double h =  PdVector.dot( Vert_Norm, d );
							
							PdVector normal = PdVector.copyNew(Vert_Norm);
							normal.multScalar(h);
							PdVector loc_vec = PdVector.subNew( vertLoc , normal );
							PdVector Dist = PdVector.subNew( vert_Ref , loc_vec);
							double a = d.sqrLength();
										
							// sigma is half the grid step and enters both exponents unsquared,
							// with the range width three times sigma; for step 0.2, a neighbour
							// 0.1 away with h 0.05 weighs exp(-0.05) times exp(-0.0042), about
							// 0.947.
							double sigma = gridStep*0.5;
							double WeightDist = Math.exp( -a / (2.0 *sigma) );
												
							double range = sigma*3.0;
							double WeightRange = Math.exp( -(Math.pow(h,2.0)) / (2.0 *range) );
							double Weight = WeightDist * WeightRange;
												
							double Weighted_Dist = Weight * h;
							weightedDiff.add(Weight, Dist);
											
							Sum_Weight += Weight;
							Sum_Weighted_Dist += Weighted_Dist;
						}
					}
				}
			}
		 }
		}
		
		// A vertex whose weights sum above 1e-10 moves along its normal by the weighted mean
		// height; otherwise it stays in place and is tagged 1.
		if( Sum_Weight > 1.0E-10 )
 		{
 			Sum_Weight *= 1.0; 
 			m_geom.getVertex(j).add((double)Sum_Weighted_Dist/Sum_Weight,Vert_Norm);
 				 			
 		}
		else {
 			m_geom.setTagVertex(j, 1 );
 		}
	}
	((PgElementSet)m_geom).makeElementNormals();
	((PgElementSet)m_geom).makeVertexNormals();
	
	// For storing errors for each vertex
	m_errBil = new PdVector(noVert);
	// Normals were rebuilt above, but the error uses the clone's normals, i.e. the directions
	// before filtering.
	for( int k=0;k<noVert;k++){
		PdVector vertFilt = m_geom.getVertex(k);
		PdVector vertOrig = orig_Vert[k];
		// Error bilateral
		PdVector d = PdVector.subNew(vertOrig,vertFilt);
		PdVector vertNorm = m_geomCopy.getVertexNormal(k);
		double h = PdVector.dot(vertNorm , d);
		// Offsets larger than 2 in magnitude are recorded as 0 rather than clipped to 2.
		if( Math.abs(h) > 2.0)
			h = 0.0;
		m_errBil.m_data[k] = h;
	}
}
	m_geom.update(m_geom);
}

private double gridSize(){
	// Computing grid size
	int no_element2 = ((PgElementSet)m_geom).getNumElements();
	// Mean length of the mesh edges projected onto the xy plane; z differences are ignored, so
	// steep edges count as shorter.
	double Dist_Grid=0.0;
	double Sum_Grid=0.0;
	int Index_Grid=0;
	for( int i = 0; i < no_element2; i++ ){
		int size = m_geom.getElement(i).getSize();
		PiVector elem = m_geom.getElement(i);
		PiVector neigh = ((PgElementSet)m_geom).getNeighbour(i);
		for( int j = 0; j < size; j++ ){
			// Edge j lies opposite vertex j, between the next two; an interior edge is counted
			// from the element with the higher index, and a boundary edge (neighbour -1) from its
			// only element. E.g. an edge from (0,0,0) to (0.3,0.4,5) counts as 0.5.
			if( neigh.m_data[j] < i){
			int vert1 = elem.m_data[(j+1)%size];
			int vert2 = elem.m_data[(j+2)%size];
			double loc_var = Math.pow(m_geom.getVertex(vert1).m_data[0]-m_geom.getVertex(vert2).m_data[0],2.0)
			+ Math.pow(m_geom.getVertex(vert1).m_data[1]-m_geom.getVertex(vert2).m_data[1],2.0);
			Dist_Grid = Math.sqrt(loc_var);
			Index_Grid++;
			Sum_Grid += Dist_Grid;
			}
		}
	}
	// With no elements this is 0/0, i.e. NaN.
	double Grid_Size = Sum_Grid/Index_Grid;
	return Grid_Size;
}

public void freqDomain(){

	// Samples the vertex heights onto a regular xy grid whose spacing is the mean edge length.
	PdVector[] box = ((PgPointSet)m_geom).getBounds();
	double xMin = box[0].m_data[0];
	double xMax = box[1].m_data[0];
	double yMin = box[0].m_data[1];
	double yMax = box[1].m_data[1];
	double gridStep = this.gridSize();
	int xLine = (int)(((xMax-xMin)/gridStep)+1);
	int yLine = (int)(((yMax-yMin)/gridStep)+1);
	int noVert = ((PgPointSet)m_geom).getNumVertices();
    // Creating a regular grid
    ++xLine;
    // After the increment the grid spans from the minimum to at least the maximum, since (xLine -
    // 1) steps then cover the whole range.
    ++yLine;
    // Here we are storing noise information in the third coordinate of grid
    m_refGrid.computePlane(xLine,yLine,xMin,yMin,(xMin+(xLine-1)*gridStep),(yMin+(yLine-1)*gridStep));
	m_refGrid.setName("Regular Grid Geometry");
	// The grid is added to the display as a geometry of its own.
	addGeometry(m_refGrid);
	fitDisplays();
	for( int i=0;i < noVert;i++){
		double x2 = m_geom.getVertex(i).m_data[0];
		// Adding half a step before truncating rounds to the nearest node; e.g. step 0.5, xMin 0
		// and x 1.3 give (1.3 + 0.25) / 0.5 = 3.1, node 3.
		int xIndex = (int)(( x2 - xMin + (gridStep/2.0))/gridStep);
		double y2 = m_geom.getVertex(i).m_data[1];
		int yIndex = (int)(( y2 - yMin + (gridStep/2.0))/gridStep);
		// Nodes are indexed with x as the slow and y as the fast index; when several vertices
		// round to the same node, the last one's z remains.
		int index = yIndex + (xIndex*yLine);
		m_refGrid.getVertex(index).m_data[2] = m_geom.getVertex(i).m_data[2];
	}
	
}

  protected void anisoAreaGrad() {
    int nov = ((PgPointSet)m_geom).getNumVertices();
    // Reuses the array when it is long enough, zeroing it; otherwise allocates zero vectors.
    if(anisoAreaGrad==null || anisoAreaGrad.length<nov) {
      anisoAreaGrad = PdVector.realloc(null, nov, 3);
    }
    else
      for (int i=0; i<nov;i++)
	anisoAreaGrad[i].setConstant(0.);
    
    int noe=((PgElementSet)m_geom).getNumElements();
    PiVector element[] = ((PgElementSet)m_geom).getElements();
    PiVector nei[] = ((PgElementSet)m_geom).getNeighbours();
    PdVector vert[] = ((PgPointSet)m_geom).getVertices();
    int dim=m_geom.getDimOfVertices();
    PdVector he=new PdVector(dim);
    double cot[]= new double[3];
    double cotNei[]= new double[3];
    for(int i=0;i<noe; i++) {
      PiVector elem=element[i];
      // for curvature
      PuVectorGeom.ctg(cot, vert[elem.m_data[0]], vert[elem.m_data[1]],
		     vert[elem.m_data[2]]);
      for (int j = 0; j < 3; j++) {
	// Only neighbours with index at least i are visited, so each interior edge is handled once and
	// boundary edges (neighbour -1) never.
	if(nei[i].m_data[j]>=i) {
	  PiVector elemNei=element[nei[i].m_data[j]];
	  PuVectorGeom.ctg(cotNei, vert[elemNei.m_data[0]],
			   vert[elemNei.m_data[1]],
			   vert[elemNei.m_data[2]]);
	  // oppVert is the position in the neighbour of its vertex opposite the shared edge, so an, bn
	  // and cn play in the neighbour the roles a, b and c play in element i.
	  int oppVert=((PgElementSet)m_geom).getOppVertexLocInd(i, j);

	  int a=elem.m_data[j],b=elem.m_data[(j + 1) % 3],c=elem.m_data[(j + 2) % 3];
	  int an=elemNei.m_data[oppVert],bn=elemNei.m_data[(oppVert + 1) % 3],
	    cn=elemNei.m_data[(oppVert + 2) % 3];
	  for(int k=0;k<dim;k++) {
	    // he is half the sum of the cotangent-weighted edge vectors of both triangles, with b and
	    // c the edge ends; when cot holds the corner cotangents in vertex order, each triangle's
	    // part is perpendicular to bc in that triangle's plane with length |bc|, so a flat pair
	    // cancels to zero.
	    he.m_data[k] = 0.5 * (cot[(j + 1) % 3] * (vert[c].m_data[k] -
				vert[a].m_data[k]) + cot[(j + 2) % 3] *
		(vert[b].m_data[k] - vert[a].m_data[k]) +
				  cotNei[(oppVert + 1) % 3] * (vert[cn].m_data[k] -
			      vert[an].m_data[k]) + cotNei[(oppVert + 2) % 3] *
		 (vert[bn].m_data[k] - vert[an].m_data[k]));
	  }

	  // Normalize with length
	  double ke = he.length();
	  // Dividing by the edge length leaves ke depending on the fold only: 0 for a flat pair and
	  // about 0.707 for a right-angle fold. Edges of length up to 1e-10 are left undivided.
	  double len=PdVector.subNew(vert[b],vert[c]).length();
	  if(len>1.e-10)
	    ke/=len;
	  // Only edges at or below charCurv contribute, so sharp edges are left out of the area
	  // gradient of their endpoints.
	  if(ke>charCurv) {
	  }
	  else{
	    anisoAreaGrad[b].sub(he);
	    anisoAreaGrad[c].sub(he);
	  }
	}
      }	
    }
  }

  protected void volGradient() {
    if (m_geom == null) {
      PsDebug.warning("gemetry is null.");
      return;
    }
    // Scalar volume => vector volume gradient
    int nov=((PgPointSet)m_geom).getNumVertices();
    if(volGrad==null || volGrad.length<nov) {
      volGrad = PdVector.realloc(null, nov, 3);
    }
    
    PdVector vert[] = ((PgPointSet)m_geom).getVertices();
    int noe=((PgElementSet)m_geom).getNumElements();
    PiVector elem[]=((PgElementSet)m_geom).getElements();
    ((PgElementSet)m_geom).makeElementNormals();
    PdVector elementNormal[] = ((PgElementSet)m_geom).getElementNormals();
    PdVector vhelp=new PdVector(3);
    for (int i=0;i<nov;i++)
      volGrad[i].setConstant(0.);
    // Each element adds area times its unit normal to all three of its corners, so a vertex's
    // vector grows with the area of its star.
    for(int i=0;i<noe; i++) {
      // Determine area. Consider only triangles.
      double area=PdVector.area(vert[elem[i].m_data[0]],vert[elem[i].m_data[1]],vert[elem[i].m_data[2]]);
      vhelp.copyArray(elementNormal[i]);
      vhelp.multScalar(area);
      for (int j=0;j<3;j++) {
	volGrad[elem[i].m_data[j]].add(vhelp);
      }
    }
  }

  protected void detectEdges() {
    int nov = ((PgPointSet)m_geom).getNumVertices();
    if(onEdge==null || onEdge.length<nov) {
      onEdge=new boolean[nov];
    }
    for (int i=0; i<nov;i++) 
      onEdge[i]=false;
    
    
    int noe=((PgElementSet)m_geom).getNumElements();
    PiVector elem[]=((PgElementSet)m_geom).getElements();
    PdVector vert[] = ((PgPointSet)m_geom).getVertices();
    PiVector nei[] = ((PgElementSet)m_geom).getNeighbours();
    PdVector j1e=new PdVector(3),j2e=new PdVector(3),e=new PdVector(3),vhelp=new PdVector(3); 
    ((PgElementSet)m_geom).makeElementNormals();
    PdVector elementNormal[] = ((PgElementSet)m_geom).getElementNormals();
    for(int i=0;i<noe; i++) {
      for (int j=0;j<3;j++) {
	if(nei[i].m_data[j]>=i) {
	  // e runs from b to c; crossing each element's normal with e, and the neighbour's with -e,
	  // gives in-plane vectors perpendicular to the edge, which cancel for a flat, consistently
	  // oriented pair.
	  e.sub(vert[elem[i].m_data[(j + 2) % 3]], vert[elem[i].m_data[(j + 1) %
			                          3]]);
	  // Compute normal vector
	  j1e.cross(elementNormal[i], e);
	  e.multScalar( -1.0);
	  j2e.cross(elementNormal[nei[i].m_data[j]], e);
	  // Local curvature
	  vhelp.add(j1e, j2e);
	  // ke grows with both the fold and the edge length; a unit edge between perpendicular normals
	  // gives about 1.41. Both endpoints are flagged when ke exceeds charCurv.
	  double ke = vhelp.length();
	  if(ke>charCurv) {
	    onEdge[elem[i].m_data[(j + 1) % 3]]=true;
	    onEdge[elem[i].m_data[(j + 2) % 3]]=true;
	  }
	}
      }
    }
  }

  /**
   * Anisotropic volume gradient
   */
  private void aVolGrad() {
    if (m_geom == null) {
      PsDebug.warning("gemetry is null.");
      return;
    }
    // Scalar volume => vector volume gradient
    int nov=((PgPointSet)m_geom).getNumVertices();
    if(aVolGrad==null || aVolGrad.length<nov) {
      aVolGrad = PdVector.realloc(null, nov, 3);
    }
    PdVector vert[] = ((PgPointSet)m_geom).getVertices();
    int noe=((PgElementSet)m_geom).getNumElements();
    PiVector elem[]=((PgElementSet)m_geom).getElements();
    PdVector vhelp=new PdVector(3);
    // All three helpers run before the loops below, which read anisoAreaGrad, volGrad and onEdge.
    anisoAreaGrad();
    volGradient();
    detectEdges();
    for (int i=0;i<nov;i++)
      aVolGrad[i].setConstant(0.);
    double angle[]=new double[3];
    // At each corner that is a feature vertex, the area gradients of the other two corners are
    // added, weighted by the corner angle.
    for(int i=0;i<noe; i++) {
      PdVector.angle(angle, vert[elem[i].m_data[0]],vert[elem[i].m_data[1]],vert[elem[i].m_data[2]]);
      for (int j=0;j<3;j++) {
	if(onEdge[elem[i].m_data[j]]) {
	  vhelp.copyArray(anisoAreaGrad[elem[i].m_data[(j + 1) % 3]]);
	  vhelp.multScalar(angle[j]);
	  aVolGrad[elem[i].m_data[j]].add(vhelp);
	  vhelp.copyArray(anisoAreaGrad[elem[i].m_data[(j + 2) % 3]]);
	  vhelp.multScalar(angle[j]);
	  aVolGrad[elem[i].m_data[j]].add(vhelp);
	}
      }
    }
    double weight=1.0;
    // Feature vertices take the normalized sum, plus their own area gradient set to unit length,
    // normalize again and flip if needed to agree with volGrad; other vertices copy volGrad.
    for (int i=0;i<nov;i++) {
      if(onEdge[i]) {
	aVolGrad[i].normalize();
	vhelp.copyArray(anisoAreaGrad[i]);
	vhelp.setLength(weight);
	aVolGrad[i].add(vhelp);
	aVolGrad[i].normalize();
	if(PdVector.dot(volGrad[i],aVolGrad[i])<0)
	  aVolGrad[i].multScalar( -1.0);
      }
      else{
	aVolGrad[i].copyArray(volGrad[i]);
      }
    }
    // Make normals in unit length
    ((PgElementSet)m_geom).makeElementNormals();
    PdVector elementNormal[] = ((PgElementSet)m_geom).getElementNormals();
    double len[]=new double[nov];
    // Feature directions are rescaled by the sum over their star of area times |cos| between the
    // direction and each element normal, which gives them the area scale of volGrad.
    for(int i=0;i<noe; i++) {
      // Determine area. Consider only triangles.
      double area=PdVector.area(vert[elem[i].m_data[0]],vert[elem[i].m_data[1]],vert[elem[i].m_data[2]]);
      vhelp.copyArray(elementNormal[i]);
      vhelp.multScalar(area);
      for (int j=0;j<3;j++) {
	// The length of the aniso grad in the direction of stiff edges outnumbers
	// other directions. Normalize again.
	if(onEdge[elem[i].m_data[j]])
	  len[elem[i].m_data[j]]+=
	    area*Math.abs(PdVector.dot(aVolGrad[elem[i].m_data[j]],elementNormal[i]));
      }
    }
    for (int i=0;i<nov;i++)
      if(onEdge[i])
	aVolGrad[i].multScalar(len[i]);
  }

  /**
   * Compute weighting for curve fairing, i.e. directional derivative
   * of volume gradient.
   */
  private void computeHE() {
    if (m_geom == null) {
      PsDebug.warning("gemetry is null.");
      return;
    }
    int nov=((PgPointSet)m_geom).getNumVertices();
    // Allocate geometry data
    if(m_mean==null || m_mean.getSize()<nov) {
      m_mean=new PdVector(nov);
    }
    // Compute new mean curvature.
    int i;
    for (i=0;i<nov;i++) {
      // Needs aVolGrad to have run. The sign is positive when the area and volume gradients point
      // in opposite directions; the magnitude is the area gradient's length, divided by aVolGrad's
      // length when that exceeds 1e-10.
      if(PdVector.dot(volGrad[i],anisoAreaGrad[i])<0.)
	m_mean.m_data[i]=anisoAreaGrad[i].length();
      else
	m_mean.m_data[i]=-anisoAreaGrad[i].length();
      double dhelp;
      if((dhelp=aVolGrad[i].length())>1.e-10)
	m_mean.m_data[i]/=dhelp;
    }
  }

  protected void smoothHE() {
    int nov = ((PgPointSet) m_geom).getNumVertices();
    int noe = ((PgElementSet) m_geom).getNumElements();
    PiVector elem[] = ((PgElementSet) m_geom).getElements();
    PdVector vert[] = ((PgPointSet) m_geom).getVertices();
    PiVector nei[] = ((PgElementSet) m_geom).getNeighbours();
    int i, j, k;
    int v1, v2;
    // m_mean is computed here only when it is missing or too short; computeGradient calls
    // computeHE just before this.
    if (m_mean == null || m_mean.getSize() < nov)
      computeHE();
    PdVector dir = new PdVector(nov);
    double stepwidth = 0.4;
    int numLoops = 5;
    int[][] vertNeigh = new int[nov][];
    int voe = 0, vs = 0, iter;
    int valenz[] = new int[nov];
    for (i = 0; i < nov; i++)
      valenz[i] = 0;
    // Neighbour lists join only untagged pairs that are both feature vertices or both non-feature
    // vertices, so the two smoothing passes never mix the classes; this first pass counts, the
    // second fills.
    for (i = 0; i < noe; i++) {
      for (j = 0; j < 3; j++) {
	if (nei[i].m_data[j] >= i) {
	  v1 = elem[i].m_data[(j + 1) % 3];
	  v2 = elem[i].m_data[(j + 2) % 3];
	  if (vert[v1].hasTag(14))
	    continue;
	  if (onEdge[v1]) {
	    if (vert[v2].hasTag(14))
	      continue;
	    if (onEdge[v2]) {
	      valenz[v1]++;
	      valenz[v2]++;
	    }
	  }
	  else{
	    if (vert[v2].hasTag(14))
	      continue;
	    if (!onEdge[v2]) {
	      valenz[v1]++;
	      valenz[v2]++;
	    }
	  }
	}
      }
    }
    // Splits the untagged vertices into a feature list and a smooth list for the two passes.
    for (i = 0; i < nov; i++) {
      if (vert[i].hasTag(14))
	continue;
      if (onEdge[i])
	voe++;
      else
	vs++;
    }
    int[] vertOnEdges = new int[voe];
    int[] vertSmooth = new int[vs];
    voe = vs = 0;
    for (i = 0; i < nov; i++) {
      if (vert[i].hasTag(14))
	continue;
      if (onEdge[i]) {
	vertOnEdges[voe] = i;
	voe++;
      }
      else{
	vertSmooth[vs] = i;
	vs++;
      }
    }
    // Each list is sized from its count, then valenz is reused as the fill position; after filling
    // it equals the count again.
    for (i = 0; i < nov; i++) {
      vertNeigh[i] = new int[valenz[i]];
      valenz[i] = 0;
    }
    for (i = 0; i < noe; i++) {
      for (j = 0; j < 3; j++) {
	if (nei[i].m_data[j] >= i) {
	  v1 = elem[i].m_data[(j + 1) % 3];
	  v2 = elem[i].m_data[(j + 2) % 3];
	  if (vert[v1].hasTag(14))
	    continue;
	  if (onEdge[v1]) {
	    if (vert[v2].hasTag(14))
	      continue;
	    
	    if (onEdge[v2]) {
	      vertNeigh[v1][valenz[v1]] = v2;
	      valenz[v1]++;
	      vertNeigh[v2][valenz[v2]] = v1;
	      valenz[v2]++;
	    }
	  }
	  else{
	    if (vert[v2].hasTag(14))
	      continue;
	    if (!onEdge[v2]) {
	      vertNeigh[v1][valenz[v1]] = v2;
	      valenz[v1]++;
	      vertNeigh[v2][valenz[v2]] = v1;
	      valenz[v2]++;
	    }
	  }
	} // if
      } // j
    } // i
    // Smooth only interior vertices  
    for (iter = 0; iter < numLoops; iter++) {
      // Five Jacobi passes with step 0.4: each vertex moves toward its neighbours' mean; e.g. a
      // value of 1 with neighbours 0 and 0 becomes 1 + 0.4 * (0 - 1) = 0.6.
      for (j = 0; j < nov; j++)
	dir.m_data[j] = 0.;
      for (i = 0; i < vs; i++) {
	j = vertSmooth[i];
	for (k = 0; k < valenz[j]; k++)
	  dir.m_data[j] += m_mean.m_data[vertNeigh[j][k]];
	// A single neighbour is used undivided; a vertex without neighbours keeps its value.
	if (valenz[j] > 1)
	  dir.m_data[j] /= valenz[j];
	else if (valenz[j] < 1) {
	  continue;
	}
	dir.m_data[j] -= m_mean.m_data[j];
      }
      // All directions are computed before any value changes, so the pass order does not matter.
      for (i = 0; i < vs; i++) {
	j = vertSmooth[i];
	m_mean.m_data[j] += stepwidth * dir.m_data[j];
      }
    }
    // Smooth vertices on feature edges  
    for (iter = 0; iter < numLoops; iter++) {
      // The same passes over the feature vertices, run after the smooth vertices have been
      // updated.
      for (j = 0; j < nov; j++)
	dir.m_data[j] = 0.;
      for (i = 0; i < voe; i++) {
	j = vertOnEdges[i];
	for (k = 0; k < valenz[j]; k++)
	  dir.m_data[j] += m_mean.m_data[vertNeigh[j][k]];
	if (valenz[j] > 1)
	  dir.m_data[j] /= valenz[j];
	else if (valenz[j] < 1) {
	  continue;
	}
	dir.m_data[j] -= m_mean.m_data[j];
      }
      for (i = 0; i < voe; i++) {
	j = vertOnEdges[i];
	m_mean.m_data[j] += stepwidth * dir.m_data[j];
      }
    }
  }

  /**
   * Returns pointer array containing vertex gradient.
   */
  public PdVector[] computeGradient() {
    // aVolGrad fills volGrad, anisoAreaGrad, onEdge and aVolGrad; computeHE and smoothHE then
    // derive the smoothed scale factors from them.
    aVolGrad();
    // Scale volume gradient by mean curvature
    computeHE();
    smoothHE();
    int nov = ((PgPointSet) m_geom).getNumVertices();
    int dim = m_geom.getDimOfVertices();
    // The returned array is the anisoAreaGrad field itself, with m_mean times aVolGrad added, and
    // it is overwritten on the next call.
    for (int i = 0; i < nov; i++) {
      for (int j = 0; j < dim; j++)
	anisoAreaGrad[i].m_data[j] += m_mean.m_data[i] * aVolGrad[i].m_data[j];
    }
    return anisoAreaGrad;
  }

  public void moveVertices() {
    int iter = m_noItera.getValue();
    for (int j = 0; j < iter; j++) {
      // The gradient is rebuilt from the current positions each iteration, and the normals are
      // refreshed before the next one.
      PdVector[] gradient = computeGradient();
      double sw = m_stepWidth.getValue();
      PdVector[] vert = ((PgPointSet) m_geom).getVertices();
      int nov = ((PgPointSet) m_geom).getNumVertices();
      for (int i = 0; i < nov; i++)
	vert[i].blendBase(vert[i], sw, gradient[i]);
      m_geom.update(m_geom);
      ((PgElementSet) m_geom).makeElementNormals();
      ((PgElementSet) m_geom).makeVertexNormals();
    }
    System.out.println(" PMCF Test going on : ");
  }

  public void coeffAMCF() {
    // Reads the cached arrays from actionPerformed, so m_nov, m_noe, m_vertices, m_elements and
    // m_elemNeigh must still match m_geom.
    PgElementSet geom = (PgElementSet) m_geom;
    m_curvMag = new PdVector(m_nov);
    // Both branches below leave one zero vector per vertex.
    m_vertCoeff = PdVector.realloc(null, m_nov, 3);
    if(m_vertCoeff!=null && m_vertCoeff.length>=m_nov) {
      for (int i=0; i<m_nov;i++)
	m_vertCoeff[i].setConstant(0.);
    }
    else
      m_vertCoeff = PdVector.realloc(null, m_nov, 3);
    
    PdVector he = new PdVector(3);
    double[] cot = new double[3];
    double[] cotNei = new double[3];
    for (int i = 0; i < m_noe; i++) {
      // Determine area. Consider only triangles.
      PiVector elem = m_elements[i];
      double area1 = geom.getAreaOfElement(i);
      PuVectorGeom.ctg(cot, m_vertices[elem.m_data[0]], m_vertices[elem.m_data[1]],
		     m_vertices[elem.m_data[2]]);
      for (int j = 0; j < 3; j++) {
	if (m_elemNeigh[i].m_data[j] >= i) {
	  PiVector elemNei = m_elements[m_elemNeigh[i].m_data[j]];
	  // The two triangle contributions are weighted by their areas and divided by the area sum, so
	  // the larger triangle dominates; equal areas give half the unweighted he used in
	  // anisoAreaGrad.
	  double area2 = geom.getAreaOfElement(m_elemNeigh[i].m_data[j]);
	  PuVectorGeom.ctg(cotNei, m_vertices[elemNei.m_data[0]], m_vertices[elemNei.m_data[1]],
			 m_vertices[elemNei.m_data[2]]);
	  int oppVert = ((PgElementSet)m_geom).getOppVertexLocInd(i, j);
	  int a = elem.m_data[j], b = elem.m_data[ (j + 1) % 3], c = elem.m_data[ (j + 2) % 3];
	  int an = elemNei.m_data[oppVert], bn = elemNei.m_data[ (oppVert + 1) % 3],
	      cn = elemNei.m_data[ (oppVert + 2) % 3];
	  for (int k = 0; k < 3; k++) {
	    he.m_data[k] = 0.5 *
		(area1 * (cot[ (j + 1) % 3] * (m_vertices[c].m_data[k] -
			      m_vertices[a].m_data[k]) +
			cot[ (j + 2) % 3] * (m_vertices[b].m_data[k] -
			      m_vertices[a].m_data[k])) +
		 area2 * (cotNei[ (oppVert + 1) % 3] * (m_vertices[cn].m_data[k] -
			      m_vertices[an].m_data[k]) +
			  cotNei[ (oppVert + 2) % 3] * (m_vertices[bn].m_data[k] -
			  m_vertices[an].m_data[k]))) / (area1 + area2);
	  }
	  // Above charCurv the vector is damped by c^2 / (c^2 + 10 (ke - c)^2); with c = 0.01 and ke =
	  // 0.02 the factor is 1/11.
	  double ke = he.length();
	  if(ke>charCurv)
	    he.multScalar(charCurv*charCurv/
		   (charCurv*charCurv + 10*(ke-charCurv)*(ke-charCurv)));
	  // m_curvMag keeps the largest ke, taken before damping, seen at each endpoint.
	  if(m_curvMag.m_data[b]<ke)
	    m_curvMag.m_data[b]=ke;
	  if(m_curvMag.m_data[c]<ke)
	    m_curvMag.m_data[c]=ke;
	  // Both endpoints of the edge receive the negative vector.
	  m_vertCoeff[b].sub(he);
	  m_vertCoeff[c].sub(he);
	} // if
      } // for j
    } //for i
    m_geom.update(m_geom);
  }

  public void centroidElem(PiVector vertIndices) {
    // A new vector is allocated on each call, so a reference kept from an earlier call stays
    // unchanged; an empty index list divides by zero.
    m_centroid = new PdVector(3);
    int nov = vertIndices.getSize();
    for (int i = 0; i < nov; i++) {
      m_centroid.add(m_geom.getVertex(vertIndices.m_data[i]));
    }
    m_centroid.multScalar(1d / nov);
  }

  public void avgDistFace() {
    PgElementSet geom = (PgElementSet) m_geom;
    m_avgDistFacet = new PdVector(m_noe);
    // vertexValence also fills m_connEdge here, as a side effect.
    vertexValence(geom);
    //one-ring distances for elements
    for (int iter1 = 0; iter1 < m_noe; iter1++) {
      centroidElem(m_elements[iter1]);
      PdVector centroid = m_centroid;
      // non counts all neighbour slots, including boundary slots of -1 that add no distance; e.g.
      // distances 0.2 and 0.4 with one boundary slot give 0.6 / 3 = 0.2.
      int non = m_elemNeigh[iter1].getSize();
      if (non == 0)
	continue;
      double elemDist = 0;
      for (int non_iter = 0; non_iter < non; non_iter++) {
	PdVector loc = new PdVector(3);
	PdVector locDiff = new PdVector(3);
	if (m_elemNeigh[iter1].m_data[non_iter] >= 0) {
	  PiVector elemNei = m_elements[m_elemNeigh[iter1].m_data[non_iter]];
	  // centroidElem puts a new vector in m_centroid, while centroid still refers to this
	  // element's one.
	  centroidElem(elemNei);
	  loc = m_centroid;
	  locDiff.sub(centroid, loc);
	  elemDist += locDiff.length();
	}
      }
      m_avgDistFacet.m_data[iter1] = elemDist / non;
    }
  }
	

	/**
	 * Mean Smoothing for Normals.
	 */
	public void normalMean(){


		PgElementSet geom = (PgElementSet)m_geom;
		
		//Ensuring the the Geometry is triangulated
		PgElementSet.triangulate(geom);
		
		geom.makeElementNormals();
		PgVertexStar S =  new PgVertexStar();

		PiVector elemIndices =  PgVertexStar.getElementPerVertex(geom);

		int noVert = geom.getNumVertices();
		int noEle = geom.getNumElements();

		PiVector[] element = geom.getElements();
		PdVector[] elemNorm = geom.getElementNormals();
		PdVector[] vert = geom.getVertices();

		PdVector[] elemNormUp = PdVector.realloc(null, noEle, 3);

		double noi = m_noItera.getValue();

		for(int n=0;n < noi; n++ ){	
			for(int i = 0; i< noEle; i++){
				PdVector updateNorm = new PdVector(3);
				
				// The new normal sums the area-weighted normals of every element in the stars of
				// the element's three corners except itself; elements sharing an edge lie in two
				// stars and count twice.
				for(int j =0; j<3; j++){
					int vertIndex = element[i].m_data[j];
					S.makeVertexStar(geom, vertIndex , elemIndices.m_data[vertIndex]);
					PiVector neighEle = S.getElement();
					int len = neighEle.getSize();  
					
					for(int k = 0; k < len; k++){
						if(neighEle.m_data[k] != i ){

							//Calculating Weight that is dependent on Area of the element
							double area = geom.getAreaOfElement(neighEle.m_data[k]);
							//normals of the neighboring faces are scaled by their respective areas
							PdVector scaleNormal =  new PdVector(3);
							scaleNormal.multScalar(elemNorm[neighEle.m_data[k]], area);   
							updateNorm.add(scaleNormal);
						}

					}
				}
				//Normalizing the Updated Normal obtained for the face
				updateNorm.normalize();
				//Storing into the central normal array for the element
				elemNormUp[i] = updateNorm;
			}
			//Updating vertices locations on the basis of updated Face Normals
			for(int i=0; i < noVert; i++){
				S.makeVertexStar(geom,i, elemIndices.m_data[i]);					
				PiVector locInd = S.getVertexLocInd();
				PiVector neighEle = S.getElement();
				int numElem = neighEle.getSize();

				PdVector vertUpdated = new PdVector(3);
				
				// For a star element with filtered normal n, (v1 - v0) + (v2 - v0) = 3 (centroid -
				// v0), so loc times n is three times the move that puts v0 on the element's plane
				// through its centroid.
				for(int j =0; j < numElem; j++){
					double loc =0.0;				
					PiVector elemInd = element[neighEle.m_data[j]];
					
					PdVector vert0 = vert[elemInd.m_data[locInd.m_data[j]]];
					PdVector vert1 = vert[elemInd.m_data[(locInd.m_data[j]+1)%3]];
					PdVector vert2 = vert[elemInd.m_data[(locInd.m_data[j]+2)%3]];
									
					PdVector diff10 = new PdVector(3);
					PdVector diff21 = new PdVector(3);
										
					diff10.sub(vert1,vert0);
					diff21.sub(vert2,vert0);
									
					loc = diff10.dot(elemNormUp[neighEle.m_data[j]]) + diff21.dot(elemNormUp[neighEle.m_data[j]]);
					vertUpdated.blendBase(vertUpdated, loc, elemNormUp[neighEle.m_data[j]]);
									
				}
				// Dividing by 3 times the star size averages those moves; a vertex in six
				// triangles moves by 1/18 of the sum. Vertices move one after another, so later
				// ones see earlier moves.
				vert[i].blendBase(vert[i], 1.0/(3.0 * numElem), vertUpdated);
			}
		  geom.makeElementNormals();
		  geom.makeVertexNormals();
		}
		geom.update(geom);
		System.out.println(" DoneMeanNormal ");
	}

	
	/**
	 * 	Bilateral Filtering for Normals
	 * The neighborhood Symmetric N(i)
	 */
	public void bilateralNormal(){

		PgElementSet geom = (PgElementSet)m_geom;

		PgVertexStar S =  new PgVertexStar();

        // Needs avgDistFace for the per-element distance width, m_normalVar for the normal width,
        // and the cached normals and tables from actionPerformed.
        m_elemNormUp =  PdVector.realloc(null, m_noe , 3);
        m_angleError = new PdVector( m_noe);
        m_elemArea = new PdVector( m_noe);

		for(int i = 0; i< m_noe; i++){

			// The spatial width is this element's mean centroid distance to its neighbours.
			double distVar = m_avgDistFacet.m_data[i];
			PdVector updateNorm = new PdVector(3);
			// Pointers to normal and center of a specific element
			PdVector centNormal = m_elemNormals[i];
			this.centroidElem(m_elements[i]);
			
			m_elemArea.m_data[i] = geom.getAreaOfElement(i);
			
			PdVector centroid =  PdVector.copyNew(m_centroid);

			for(int j =0; j<3; j++){
				int vertIndex = m_elements[i].m_data[j];
				// Neighbours are all elements in the stars of the three corners except the element
				// itself; edge-sharing ones appear in two stars and so weigh double.
				S.makeVertexStar(geom, vertIndex , m_elemperVert.m_data[vertIndex]);
				PiVector neighEle = S.getElement();
				int len = neighEle.getSize();  
				for(int k = 0; k < len; k++){
					if(neighEle.m_data[k] != i ){
						PdVector loc = new PdVector(3);
						this.centroidElem(m_elements[neighEle.m_data[k]]);
						loc = m_centroid;

						PdVector normDiff = new PdVector(3);
						PdVector locDiff = new PdVector(3);

						locDiff.sub(centroid,loc);
						normDiff.sub(centNormal, m_elemNormals[neighEle.m_data[k]]);

						double distWeight = Math.exp(- (locDiff.sqrLength())/(2* distVar * distVar));
						// The normal weight uses the squared difference of unit normals, 2 - 2
						// cos; with width 1.5 a 60 degree difference gives exp(-1 / 4.5) = 0.80.
						double normWeight = Math.exp(-(normDiff.sqrLength())/(2*m_normalVar * m_normalVar));

						double area = geom.getAreaOfElement(neighEle.m_data[k]);
						// Neighbour areas are stored too, so m_elemArea is filled for every
						// element met in any star.
						m_elemArea.m_data[neighEle.m_data[k]] = area;
						double totalweight = distWeight*normWeight * area;
						
						PdVector scaleNormal =  new PdVector(3);
						scaleNormal.multScalar(m_elemNormals[neighEle.m_data[k]], totalweight);   
						updateNorm.add(scaleNormal);
					}
				}
			}

			updateNorm.normalize();
			double sw = 1.0;
			// With sw 1 the blend returns the filtered normal unchanged.
			updateNorm.blend(1.0 - sw,	centNormal, sw, updateNorm );
			updateNorm.normalize();

//			 Storing into the central normal array for the element
			m_elemNormUp[i] =updateNorm;

			double loc = centNormal.dot(updateNorm);    
			// acos of the dot product of the two unit normals is the turn angle, converted to
			// degrees; a dot of 0.5 gives 60.
			m_angleError.m_data[i] = Math.acos(loc)* 180.0/Math.PI ;  //Conversion from radian to degree

		}
	}
			
	
	/**
	 * 	Bilateral Filtering for Normals with Tukey weights
	 * The neighborhood Symmetric N(i)
	 */
	public void tukeybilateralNormal(){

		PgElementSet geom = (PgElementSet)m_geom;

		PgVertexStar S =  new PgVertexStar();

        m_elemNormUp =  PdVector.realloc(null, m_noe , 3);
        m_angleError = new PdVector( m_noe);
        m_elemArea = new PdVector( m_noe);

		// Same neighbourhood, spatial weight and outputs as bilateralNormal; only the normal
		// weight differs.
		for(int i = 0; i< m_noe; i++){

			double distVar = m_avgDistFacet.m_data[i];
			PdVector updateNorm = new PdVector(3);
			// Pointers to normal and center of a specific element
			PdVector centNormal = m_elemNormals[i];
			this.centroidElem(m_elements[i]);
			
			m_elemArea.m_data[i] = geom.getAreaOfElement(i);
			
			PdVector centroid =  PdVector.copyNew(m_centroid);

			for(int j =0; j<3; j++){
				int vertIndex = m_elements[i].m_data[j];
				S.makeVertexStar(geom, vertIndex , m_elemperVert.m_data[vertIndex]);
				PiVector neighEle = S.getElement();
				int len = neighEle.getSize();  
				for(int k = 0; k < len; k++){
					if(neighEle.m_data[k] != i ){
						PdVector loc = new PdVector(3);
						this.centroidElem(m_elements[neighEle.m_data[k]]);
						loc = m_centroid;
						
						PdVector normDiff = new PdVector(3);
						PdVector locDiff = new PdVector(3);
						
						locDiff.sub(centroid,loc);
						normDiff.sub(centNormal, m_elemNormals[neighEle.m_data[k]]);
						
						double distWeight =  Math.exp(- (locDiff.sqrLength())/(2* distVar * distVar));
						double normWeight = 0;
						// Tukey weight (1 - x / w^2)^2 for a squared normal difference x up to
						// w^2, else 0; with width 1.5, 60 degrees (x = 1) gives 0.31 and opposite
						// normals (x = 4) give 0.
						if(normDiff.sqrLength() <= m_normalVar * m_normalVar){
							normWeight = 1.0*(1-normDiff.sqrLength()/(m_normalVar*m_normalVar))*(1- normDiff.sqrLength()/(m_normalVar*m_normalVar));
						}
						
						double area = geom.getAreaOfElement(neighEle.m_data[k]);
						m_elemArea.m_data[neighEle.m_data[k]] = area;
						double totalweight = distWeight* normWeight * area;
						
						PdVector scaleNormal =  new PdVector(3);
						scaleNormal.multScalar(m_elemNormals[neighEle.m_data[k]], totalweight);   
						updateNorm.add(scaleNormal);
					}
				}
			}

			updateNorm.normalize();
			double sw = 1.0;
			updateNorm.blend(1.0 - sw,	centNormal, sw, updateNorm );
			updateNorm.normalize();

//			 Storing into the central normal array for the element
			m_elemNormUp[i] =updateNorm;

			double loc = centNormal.dot(updateNorm);    
			m_angleError.m_data[i] = Math.acos(loc)* 180.0/Math.PI ;  //Conversion from radian to degree

		}
	}
					
	
	/**
	 * Vertex Updation from the Updated Element Normals 
	 * The neighborhood is constructed from every vertex in 1-neighborhood 
	 */

	public void vertUpdatefromElem(){
		PgElementSet geom = (PgElementSet)m_geom;
		
		PgVertexStar S =  new PgVertexStar();
		
		// Only accumulates moves: m_vertUpdated gets, per vertex, the sum of loc times filtered
		// normal over its star and m_vertFace the star size; callers apply the sum with factor 1 /
		// (3 m_vertFace).
		m_vertUpdated = PdVector.realloc(null, m_nov, 3);
		m_vertFace= new PiVector(m_nov);
		m_vertArea = new PdVector(m_nov);
		m_vertArea.setConstant(0.0);
		m_dirCurvature = new PdVector(m_nov);
		
		for(int i = 0; i < m_nov; i++){
			S.makeVertexStar(geom, i, m_elemperVert.m_data[i]);
			PiVector locInd = S.getVertexLocInd();
			PiVector neighEle = S.getElement();
	
			int numElem = neighEle.getSize();  // Number of Triangles in the star of Vertex i			
			m_vertFace.m_data[i] = numElem;
			double locArea =0.0;


			for(int j =0; j < numElem; j++){
				// m_elemArea comes from the last normal filter, so that filter must run first.
				locArea +=  m_elemArea.m_data[neighEle.m_data[j]];
				
				double loc =0.0;				
				PiVector elemInd = m_elements[neighEle.m_data[j]];
				
				PdVector vert0 = m_vertices[elemInd.m_data[locInd.m_data[j]]];
				PdVector vert1 = m_vertices[elemInd.m_data[(locInd.m_data[j]+1)%3]];
				PdVector vert2 = m_vertices[elemInd.m_data[(locInd.m_data[j]+2)%3]];
								
				PdVector diff10 = new PdVector(3);
				PdVector diff21 = new PdVector(3);
									
				diff10.sub(vert1,vert0);
				diff21.sub(vert2,vert0);
								
				// As in normalMean, loc is three times the signed distance from v0 to the plane
				// through the element centroid with the filtered normal.
				loc = diff10.dot(m_elemNormUp[neighEle.m_data[j]]) + diff21.dot(m_elemNormUp[neighEle.m_data[j]]);
				m_vertUpdated[i].blendBase(m_vertUpdated[i], loc, m_elemNormUp[neighEle.m_data[j]]);
							
			}

		m_vertArea.m_data[i] =locArea;			
		}
		geom.makeElementNormals();
		geom.makeVertexNormals();
		geom.update(geom);
	}		  
	
	/**
	 * Vertex Updation from the Updated Element Normals 
	 * The neighborhood is constructed from every vertex in 1-neighborhood 
	 */

	public void weightedVertUpdatefromElem(){
		PgElementSet geom = (PgElementSet)m_geom;
		
		PgVertexStar S =  new PgVertexStar();
		
		// Fills the same fields in the same way as vertUpdatefromElem.
		m_vertUpdated = PdVector.realloc(null, m_nov, 3);
		m_vertFace= new PiVector(m_nov);
		m_vertArea = new PdVector(m_nov);
		m_vertArea.setConstant(0.0);
		m_dirCurvature = new PdVector(m_nov);
		
		for(int i = 0; i < m_nov; i++){
			S.makeVertexStar(geom, i, m_elemperVert.m_data[i]);
			PiVector locInd = S.getVertexLocInd();
			PiVector neighEle = S.getElement();
	
			int numElem = neighEle.getSize();  // Number of Triangles in the star of Vertex i			
			m_vertFace.m_data[i] = numElem;
			double locArea =0.0;


			for(int j =0; j < numElem; j++){
				locArea +=  m_elemArea.m_data[neighEle.m_data[j]];
				
				double loc =0.0;				
				PiVector elemInd = m_elements[neighEle.m_data[j]];
				
				PdVector vert0 = m_vertices[elemInd.m_data[locInd.m_data[j]]];
				PdVector vert1 = m_vertices[elemInd.m_data[(locInd.m_data[j]+1)%3]];
				PdVector vert2 = m_vertices[elemInd.m_data[(locInd.m_data[j]+2)%3]];
								
				PdVector diff10 = new PdVector(3);
				PdVector diff21 = new PdVector(3);
									
				diff10.sub(vert1,vert0);
				diff21.sub(vert2,vert0);
								
				loc = diff10.dot(m_elemNormUp[neighEle.m_data[j]]) + diff21.dot(m_elemNormUp[neighEle.m_data[j]]);
				m_vertUpdated[i].blendBase(m_vertUpdated[i], loc, m_elemNormUp[neighEle.m_data[j]]);
			}

		m_vertArea.m_data[i] =locArea;			
		}
		geom.makeElementNormals();
		geom.makeVertexNormals();
		geom.update(geom);
	}	
	
	  
    /**
     * Bilateral Filtering for Normals with Tukey weights
     * 
     * */
    public void bilateralNormalTukey() {
       
    	PgElementSet geom = (PgElementSet)m_geom;

    	//Ensuring the the Geometry is triangulated
		PgElementSet.triangulate(geom);

		// Works on its own: it triangulates, remakes normals and recomputes avgDistFace itself,
		// then filters normals and accumulates vertex moves in the Tukey fields without moving any
		// vertex.
		geom.makeElementNormals();
        PgVertexStar S =  new PgVertexStar();

        PiVector elemIndices =  PgVertexStar.getElementPerVertex(geom);
        
        
        int noVert = geom.getNumVertices();
        int noEle = geom.getNumElements();
        
        PiVector[] element = geom.getElements();
        PdVector[] vert = geom.getVertices();
    	PdVector[] elemNorm = geom.getElementNormals();
    	

        // Local array for Element Normals from this filter
        m_elemNormUp =  PdVector.realloc(null, noEle , 3);
    	
    	avgDistFace();
    	PdVector dirCurv = new PdVector(noEle);
  
        for(int i = 0; i< noEle; i++){
               	
        	double distVar = m_avgDistFacet.m_data[i];
	        PdVector  updateNorm = new PdVector(3);
	
	        // Pointers to  center of a specific element
	        this.centroidElem(element[i]);
	        PdVector centroid = m_centroid;
	        PdVector  centNormal = elemNorm[i];
	
	        for(int j=0; j<3; j++){
	            int vertIndex = element[i].m_data[j];
	            S.makeVertexStar(geom,vertIndex, elemIndices.m_data[vertIndex]);
	            PiVector neighEle =  S.getElement();
	            int len = neighEle.getSize();
	            for(int k = 0; k<len; k++){
	            	if(neighEle.m_data[k]!= i){
	            	    PdVector loc = new PdVector(3);
	            	    this.centroidElem(element[neighEle.m_data[k]]);
	            	    loc = this.m_centroid;
	            	    PdVector  normDiff = new PdVector(3);
	            	    PdVector  locDiff = new PdVector(3);
	            	    
	            	    locDiff.sub(centroid,loc);
	            	    normDiff.sub(centNormal, elemNorm[neighEle.m_data[k]]);
	
	            	    double distWeight, normWeight;
	            	    double diffDist = locDiff.sqrLength();
	            	    double diffnorm = normDiff.sqrLength();
	      
	            	    // Both weights are Tukey functions cut off at their width, so a neighbour
	            	    // whose centroid lies farther than the element's mean centroid distance
	            	    // gets weight 0; with width 0.2, distance 0.1 gives 0.5 * 0.75^2 = 0.28.
	            	    if(diffDist < distVar*distVar){
	            	    	distWeight = 0.5*((1-diffDist/(distVar*distVar))*(1-diffDist/(distVar*distVar)));
	            	    }
	            	    else{
	            	        distWeight = 0.0;
	            	    }
	                            	
	            	    if(diffnorm < m_normalVar*m_normalVar){
	            	    	// The 0.5 factors scale all weights alike and cancel in the
	            	    	// normalization below.
	            	    	normWeight = 0.5* ((1-diffnorm/(m_normalVar*m_normalVar))*(1-diffnorm/(m_normalVar*m_normalVar)));
	            	    }
	            	    else{
	            	        normWeight = 0.0;
	            	    }
	                  
	            	    double area = geom.getAreaOfElement(neighEle.m_data[k]);
	            	    double totalweight  = distWeight*normWeight*area;
	            	    PdVector scaleNormal = new PdVector(3);
	            	    scaleNormal.multScalar(elemNorm[neighEle.m_data[k]], totalweight);
	            	    updateNorm.add(scaleNormal);
	            	}
	            }
	        }

	        updateNorm.normalize();
	        this.m_elemNormUp[i] = updateNorm;
        }
        
        // Main loop for vertex location update using the updated normal derived from the bilateral filtering

        m_vertUpdatedTukey = PdVector.realloc(null, noVert , 3);
        m_vertFaceTukey = new PiVector(noVert);
        m_dirCurvatureTukey = new PdVector(noVert);
  
       	
        // Same plane-projection accumulation as vertUpdatefromElem, stored in the Tukey fields;
        // callers apply it with 1 / (3 m_vertFaceTukey).
        for(int i = 0; i < noVert; i++){
               
        	S.makeVertexStar(geom, i, elemIndices.m_data[i]);					
                
        	PiVector locInd = S.getVertexLocInd();
        	PiVector neighEle =  S.getElement();
        	int numElem = neighEle.getSize();
        	m_vertFaceTukey.m_data[i] = numElem;
        	double areaSum =0.0;
        	for(int j = 0; j<numElem; j++){
        		double loc = 0.0 ;
        		PiVector elemInd = element[neighEle.m_data[j]];
        		PdVector vert0 = vert[elemInd.m_data[locInd.m_data[j]]];
        		PdVector vert1 = vert[elemInd.m_data[(locInd.m_data[j]+1)%3]];
        		PdVector vert2 = vert[elemInd.m_data[(locInd.m_data[j]+2)%3]];
                	      	  
                PdVector diff10 = new PdVector(3);
                PdVector diff21 = new PdVector(3);
                	                	  
                diff10.sub(vert1,vert0);
                diff21.sub(vert2,vert0);
                	                	  
          	// employing the derived local surface normal for the element	                  
                loc = diff10.dot(m_elemNormUp[neighEle.m_data[j]]) + diff21.dot(m_elemNormUp[neighEle.m_data[j]]);
                double areaElem = geom.getAreaOfElement(neighEle.m_data[j]);
                
                m_dirCurvatureTukey.m_data[i] = m_dirCurvatureTukey.m_data[i] + (areaElem*dirCurv.m_data[neighEle.m_data[j]]);
                areaSum = areaSum + areaElem;

                m_vertUpdatedTukey[i].blendBase(m_vertUpdatedTukey[i], loc, m_elemNormUp[neighEle.m_data[j]]);
            }
        	m_dirCurvatureTukey.m_data[i] = m_dirCurvatureTukey.m_data[i]/areaSum;
        }
    	geom.makeElementNormals();
        geom.makeVertexNormals();
        geom.update(geom);  
    }

    
    public void faceNormalVec(){
		PgElementSet geom = (PgElementSet)m_geom;
		geom.makeElementNormals();
        int nof = geom.getNumElements();  // number fo Elements/faces 
        
        // Attaches the filtered normals from the last normal filter as a vector field on the
        // elements; m_elemNormUp must hold one vector per current element.
        PgVectorField vf = new PgVectorField(3);
        // vectors are attached to the elements
        vf.setBasedOn(1);
		// Add field to geometry. More than one vector field is possible.
        geom.addVectorField(vf);
        vf.setName("Element Normal");
		// Connect vector field to views.
        vf.setGeometry(geom);
		// Allocate space for vectors and set all vectors to zero.
        vf.setNumVectors(nof);  // Number of possible vectors is fixed.
        for (int i=0; i<nof; i++) {
			vf.setVector(i, this.m_elemNormUp[i]);
        }
        System.out.println(" element normal ");
	}

	/**
	 * Bilateral Filtering for Normal derived spatial weight function;
	 * Vertex Location and updation of the mesh/ surface 
	 * The neighborhood Symmetric N(i)
	 */
   public void bilateralNormalVertexUpdate(){
	   
	   long stTime = new Date().getTime();
	   
	   PgElementSet geom = (PgElementSet)m_geom;		
		int noVert = geom.getNumVertices();
		PdVector[] vert = geom.getVertices();
     
		// bandwidth parameters for the bilateral filtering
		avgDistFace();
    // The spatial widths come from avgDistFace once, before the loop, so they stay those of the
    // input mesh; the normal width is read from the slider.
    m_normalVar = m_normVar.getValue();

	double noi = m_noItera.getValue();
	
	for(int n=0;n < noi; n++ ){	

		// Each iteration filters the normals, accumulates the plane moves, then applies them to
		// the vertices.
		bilateralNormal();
		
		// Main loop for vertex location update using the updated normal derived from the bilateral filtering
       	this.vertUpdatefromElem();
       	
       	for(int i = 0; i < noVert; i++){	   
       		vert[i].blendBase(vert[i], 1.0/(3.0 * this.m_vertFace.m_data[i]), this.m_vertUpdated[i]);     //employing valence z(p) of vertex in updation	 		
        }

		}
	geom.update(geom);
	
	long enTime = new Date().getTime();
	System.out.println(" Done Bilateral Normal running time in ms" + (enTime - stTime));

   }
   
   
	/**
	 * Bilateral Filtering for Normal derived spatial weight function;
	 * Vertex Location and updation of the mesh/ surface 
	 * The neighborhood Symmetric N(i)
	 */
   public void bilateralNormalTukeyVertexUpdate(){
	   	PgElementSet geom = (PgElementSet)m_geom;		
		int noVert = geom.getNumVertices();
		PdVector[] vert = geom.getVertices();
		
        // Unlike the plain variant, bilateralNormalTukey recomputes the distance widths and
        // normals on every call.
        m_normalVar = m_normVar.getValue();

		double noi = m_noItera.getValue();
		
		for(int n=0;n < noi; n++ ){	

			this.bilateralNormalTukey();
			
			// Main loop for vertex location update using the updated normal derived from the bilateral filtering
	       	for(int i = 0; i < noVert; i++){
	       		vert[i].blendBase(vert[i], 1.0/(3.0 * this.m_vertFaceTukey.m_data[i]), this.m_vertUpdatedTukey[i]);     //employing valence z(p) of vertex in updation
	        }

			}
		geom.update(geom);

		System.out.println( " Done Tukey Bilateral Normal ");
   }
   
   /**
 	   *  Error Variation Map 
 		 * 
 		 * @param val
 		 * @return color
 		 */

 		public static Color colorMap(double val) {
 			float h, s, v ;

 			// Brightness, the last HSB component, is fixed at 1.
 			v = 1.0F;
 			if (val < 0.)
 				val = 0.;
 			if (val > 1.)
 				val = 1.;

 			// Above 0.2 the first HSB argument, named s here, walks down from 0.75 and wraps below
 			// 0 by adding 1, with the second argument h at 1; e.g. 0.5 gives 0.45 and 1 gives
 			// 0.95.
 			if (val > 0.2) {
 				/* Variation on Hue */
 				h = 1.0F;
 				val -= 0.2;

 				s = (float) (0.75 - val);
 				if (s < 0.0F)
 					s += 1.0F;
 			} else {
 				/* Variation on Saturation */

 			    s = 0.75F;
 				// Up to 0.2 the first argument stays 0.75 and the second grows as the cube of 5
 				// val; e.g. 0.1 gives 0.125.
 				val *= 5.0;

 				val = val * val * val;
 				h = (float) val;
 			}
 			// Color.getHSBColor takes hue, saturation and brightness, so s is passed as hue and h
 			// as saturation.
 			return Color.getHSBColor(s, h, v);

 		}
 	 
 	  /**
 	 * Coloring vertices by the magnitude of their curvature coefficients
 	 * relative to the characteristic curvature
 	 */
 	public void colorCurv(){    
 		int noVert = ((PgPointSet) m_geom).getNumVertices();
 		PdVector curMag = new PdVector(noVert);

 		// vertexValence fills m_connEdge and coeffAMCF fills m_vertCoeff from the cached arrays;
 		// the vector lengths divided by charCurv go to colorMap.
 		vertexValence((PgElementSet) m_geom);		 
 		coeffAMCF(); 		
 		    
 		for(int j =0; j < noVert; j++)
 		{    
 			curMag.m_data[j] = m_vertCoeff[j].length();
 		} 
 		
 		      System.out.println(" avg of max curv at each vertex : " + curMag.average());
 		
 			  for (int i = 0; i < noVert; i++) 
 			  {
 			        ((PgElementSet)this.m_geom).setVertexColor(i, colorMap( curMag.m_data[i] / charCurv) );
 			  }
 			((PgElementSet) m_geom).showVertexColors(true);
 			((PgElementSet) m_geom).showElementColorFromVertices(true);
 			((PgElementSet) m_geom).showElementColors(true);
 			
  		    m_geom.update(m_geom);

 		System.out.println(" Coloring Done :" );
 	}
 	
 	/** 
 	 * Coloring vertices: RED = High Deviation to GREEN = No Deviation
 	 */
 	public void colorVecBased(PdVector input){   		
 		double colorThreshold = m_featureDetect.getValue();
 		int noVertproc = input.getSize();
 		// Scales the caller's vector in place by 1 / Feature Threshold, so the input holds scaled
 		// values after the call.
 		input.multScalar(1.0/colorThreshold);
 		
 		for(int j =0; j < noVertproc; j++){    
 			int red = 0;
 			int green = 0;
 			double locVar = input.m_data[j];
 			
 			// Same green-to-red ramp as colArea.
 			if(locVar <= 0.5){
 				red = (int) (255.0 * (2.0 * locVar ));
 				green = 255;					
 			}
 			else{
 				if(locVar > 1.0){
 					red = 255;
 					green = 0;
 				}
 				else{
 					red = 255;
 					green = (int) (255.0 *( 2.0 - 2.0 * locVar ));	 
 				}
 			}
 			Color col = new Color(red, green, 0);
 			((PgElementSet) m_geom).setVertexColor(j,col);
 		}
 		
 		((PgElementSet) m_geom).showVertexColors(true);
 		((PgElementSet) m_geom).showElementColorFromVertices(true);
 		((PgElementSet) m_geom).showElementColors(true);
 		m_geom.update(m_geom);

 		 System.out.println(" Color field on the basis of Euclidean distance with same topology ");
 		}

  public void color() {
  // featuredEdge already runs edgeCurv; the colors come from m_featureVert, red for the ends of
  // edges whose curvature vector exceeds charCurv, green otherwise.
  featuredEdge();
  edgeCurv();
	detectEdges();
    int noVert = ((PgPointSet) m_geom).getNumVertices();
    
    for (int i = 0; i < noVert; i++) {
      if(m_featureVert[i]){
        Color col = new Color(255, 0, 0);
      ((PgElementSet) m_geom).setVertexColor(i, col);
      }
      else
      {
        Color col2 = new Color(0, 255, 0);
        ((PgElementSet) m_geom).setVertexColor(i, col2);
      }
      
    }
    ((PgElementSet) m_geom).showVertexColors(true);
    ((PgElementSet) m_geom).showElementColorFromVertices(true);
    ((PgElementSet) m_geom).showElementColors(true);
    m_geom.update(m_geom);
  }

  public void AMCF() {
    long stTime = new Date().getTime();
    double sw = m_stepWidth.getValue();
	int numIt = m_noItera.getValue();
    // Each iteration recomputes the coefficients and moves every vertex by Alpha times its
    // coefficient, then remakes element normals.
    for (int noit =0; noit < numIt; noit++)
    {
    
    // update vertex coefficient
    PdVector[] vert = ((PgPointSet) m_geom).getVertices();
    int noVert = ((PgPointSet) m_geom).getNumVertices();
    coeffAMCF();
    for (int n = 0; n < noVert; n++) {
      // Move vertices along their coefficient, scaled by the step width
      vert[n].blendBase(vert[n], sw, m_vertCoeff[n]);
    }

    ((PgElementSet) m_geom).update((PgElementSet) m_geom);

    ((PgElementSet) m_geom).makeElementNormals();
    
    }
    long endTime = new Date().getTime();
    System.out.println( new StringBuilder(" Total time taken during calculation in milliseconds : ")
	.append(endTime - stTime)
	.toString());
  }

  public void areacoeffAMCF() {
    
//Initiate the coefficient Vectors to zero for each iteration
    
    
m_areavertCoeff = PdVector.realloc(null, m_nov, 3);
if (m_areavertCoeff != null && m_areavertCoeff.length >= m_nov) {
    for (int i = 0; i < m_nov; i++)
m_areavertCoeff[i].setConstant(0);
} else {
m_areavertCoeff = PdVector.realloc(null, m_nov, 3);
}

  
double elemArea1 = 0;

// Dense matrices of edges times vertices, so memory grows with the product; e.g. 1500 edges and
// 500 vertices give 750,000 entries each.
m_edgeAreaOp = new PdMatrix(m_noedge,m_nov);  //Number of edges x number of vertices
m_edgeReg = new PdMatrix(m_noedge, m_nov);
m_maxareaCurv = new PdVector(m_nov);
int dim = m_geom.getDimOfVertices();
PdVector vectemp = new PdVector(dim);

m_vertWeight = new PdMatrix(m_nov, m_noedge);
m_vertWeight.transpose(m_edgeAreaOp);
    
    
//Find area of all elements
int counter = 0;    

for (int i = 0; i < m_noe; i++) {
  PiVector elem = m_elements[i];

  elemArea1 = ((PgElementSet) m_geom).getAreaOfElement(i);

  for (int j = 0; j < 3; j++) {
    
    // Rows are filled per interior edge in visiting order, from the element with the lower index;
    // boundary slots (-1) are skipped.
    if (m_elemNeigh[i].m_data[j] >= i)
    {
    	
    PiVector elemNei= m_elements[m_elemNeigh[i].m_data[j]];
    	
    double elemArea2 = ((PgElementSet) m_geom).getAreaOfElement(m_elemNeigh[i].m_data[j]);

    //Vector representation of the vertices of the triangle
    int oppVert = ((PgElementSet) m_geom).getOppVertexLocInd(i, j);
    int a = elem.m_data[j];
    int b = elem.m_data[(j + 1) % 3];
    int c = elem.m_data[(j + 2) % 3];
    
    int an = elemNei.m_data[oppVert];

    PdVector edgep1p3 = PdVector.subNew(((PgElementSet) m_geom).getVertex(b),((PgElementSet) m_geom).getVertex(c));
    PdVector edgep4p3 = PdVector.subNew(((PgElementSet) m_geom).getVertex(a),((PgElementSet) m_geom).getVertex(c));
    PdVector edgep3p2 = PdVector.subNew(((PgElementSet) m_geom).getVertex(c),((PgElementSet) m_geom).getVertex(an));
    PdVector edgep1p4 = PdVector.subNew(((PgElementSet) m_geom).getVertex(b),((PgElementSet) m_geom).getVertex(a));
    PdVector edgep2p1 = PdVector.subNew(((PgElementSet) m_geom).getVertex(an),((PgElementSet) m_geom).getVertex(b));
    PdVector edgep3p1 = PdVector.subNew(((PgElementSet) m_geom).getVertex(c),((PgElementSet) m_geom).getVertex(b));

    
    double cSqrLength = edgep1p3.sqrLength();
    
    // The four weights of a row sum to zero: locp2 + locp4 = 1 and locp1 + locp3 = -1. For a flat
    // unit square split along bc with a = (0,0,0), b = (1,0,0), c = (0,1,0) and an = (1,1,0), the
    // weights are -0.5, 0.5, -0.5, 0.5 and the row gives the zero vector.
    double locp1 = (edgep4p3.dot(edgep3p1)*elemArea2+edgep1p3.dot(edgep3p2)*elemArea1)/((elemArea1+elemArea2)*cSqrLength);
    double locp2 = elemArea1/(elemArea1+elemArea2);
    double locp3 = (edgep3p1.dot(edgep1p4)*elemArea2+edgep1p3.dot(edgep2p1)*elemArea1)/((elemArea1+elemArea2)*cSqrLength);
    double locp4 = elemArea2/(elemArea1+elemArea2);

    m_edgeAreaOp.setEntry(counter, b, locp1);
    m_edgeAreaOp.setEntry(counter, an, locp2);
    m_edgeAreaOp.setEntry(counter, c, locp3);
    m_edgeAreaOp.setEntry(counter, a, locp4);
    // The row applied to the vertices gives the edge's offset from flat, which moves both ends of
    // the edge.
    vectemp.blend(locp1, m_vertices[b], locp2, m_vertices[an], locp3, m_vertices[c], locp4, m_vertices[a]);
    m_areavertCoeff[b].add(vectemp);
    m_areavertCoeff[c].add(vectemp);
      // m_edgeReg gets -1 at the edge endpoints and +1 at the opposite vertices; addEntry
      // accumulates, but each row is written only once.
      m_edgeReg.addEntry(counter,b, -1);
      m_edgeReg.addEntry(counter,c, -1);
      m_edgeReg.addEntry(counter, an, 1);
      m_edgeReg.addEntry(counter,a, 1);

      
    counter++;
  
    }
  }
}

}

public void areacoeffAMCFSparse() {
    
  //Initiate the coefficient Vectors to zero for each iteration
      
      
  m_areavertCoeff = PdVector.realloc(null, m_nov, 3);
  if (m_areavertCoeff != null && m_areavertCoeff.length >= m_nov) {
      for (int i = 0; i < m_nov; i++)
  m_areavertCoeff[i].setConstant(0);
  } else {
  m_areavertCoeff = PdVector.realloc(null, m_nov, 3);
  }
  
    
  double elemArea1 = 0;
  
  // Same rows as areacoeffAMCF, stored in sparse matrices; unlike the dense version it leaves
  // m_areavertCoeff at zero.
  m_edgeAreaOpSparse = new PnSparseMatrix(m_noedge,m_nov);  //Number of edges x number of vertices
  m_edgeRegSparse = new PnSparseMatrix(m_noedge, m_nov);
  m_maxareaCurv = new PdVector(m_nov);
  int dim = m_geom.getDimOfVertices();
  PdVector vectemp = new PdVector(dim);
  
  m_vertWeightSparse = new PnSparseMatrix(m_nov, m_noedge);
  m_vertWeightSparse.transpose(m_edgeAreaOpSparse);
      
      
  //Find area of all elements
  int counter = 0;    
  
  for (int i = 0; i < m_noe; i++) {
    PiVector elem = m_elements[i];
  
    elemArea1 = ((PgElementSet) m_geom).getAreaOfElement(i);
  
    for (int j = 0; j < 3; j++) {
      
      if (m_elemNeigh[i].m_data[j] >= i)
      {
      	
      PiVector elemNei= m_elements[m_elemNeigh[i].m_data[j]];
      	
      double elemArea2 = ((PgElementSet) m_geom).getAreaOfElement(m_elemNeigh[i].m_data[j]);
  
      //Vector representation of the vertices of the triangle
      int oppVert = ((PgElementSet) m_geom).getOppVertexLocInd(i, j);
      int a = elem.m_data[j];
      int b = elem.m_data[(j + 1) % 3];
      int c = elem.m_data[(j + 2) % 3];
      
      int an = elemNei.m_data[oppVert];
  
      PdVector edgep1p3 = PdVector.subNew(((PgElementSet) m_geom).getVertex(b),((PgElementSet) m_geom).getVertex(c));
      PdVector edgep4p3 = PdVector.subNew(((PgElementSet) m_geom).getVertex(a),((PgElementSet) m_geom).getVertex(c));
      PdVector edgep3p2 = PdVector.subNew(((PgElementSet) m_geom).getVertex(c),((PgElementSet) m_geom).getVertex(an));
      PdVector edgep1p4 = PdVector.subNew(((PgElementSet) m_geom).getVertex(b),((PgElementSet) m_geom).getVertex(a));
      PdVector edgep2p1 = PdVector.subNew(((PgElementSet) m_geom).getVertex(an),((PgElementSet) m_geom).getVertex(b));
      PdVector edgep3p1 = PdVector.subNew(((PgElementSet) m_geom).getVertex(c),((PgElementSet) m_geom).getVertex(b));
  
      
      double cSqrLength = edgep1p3.sqrLength();
      
      double locp1 = (edgep4p3.dot(edgep3p1)*elemArea2+edgep1p3.dot(edgep3p2)*elemArea1)/((elemArea1+elemArea2)*cSqrLength);
      double locp2 = elemArea1/(elemArea1+elemArea2);
      double locp3 = (edgep3p1.dot(edgep1p4)*elemArea2+edgep1p3.dot(edgep2p1)*elemArea1)/((elemArea1+elemArea2)*cSqrLength);
      double locp4 = elemArea2/(elemArea1+elemArea2);
  
      m_edgeAreaOpSparse.setEntry(counter, b, locp1);
      m_edgeAreaOpSparse.setEntry(counter, an, locp2);
      m_edgeAreaOpSparse.setEntry(counter, c, locp3);
      m_edgeAreaOpSparse.setEntry(counter, a, locp4);
        m_edgeRegSparse.addEntry(counter,b, -1);
        m_edgeRegSparse.addEntry(counter,c, -1);
        m_edgeRegSparse.addEntry(counter, an, 1);
        m_edgeRegSparse.addEntry(counter,a, 1);
  
        
      counter++;
    
      }
    }
  }
  
  }
	
  public void edgeReg() {

    PgElementSet.triangulate((PgElementSet) m_geom);

    ((PgElementSet) m_geom).makeElementNormals();
    double rad = gridSize();
    
    int noVert = ((PgPointSet) m_geom).getNumVertices();
    m_vertReg = PdVector.realloc(null, noVert, 3);
    
    for (int v = 0; v < noVert; v++)
    	
    	m_vertReg[v].setConstant(0.);
    
    PdVector[] vert = PdVector.copyNew(((PgElementSet) m_geom).getVertices());
    int noEle = ((PgElementSet) m_geom).getNumElements() ;
    PiVector[] element = ((PgElementSet) m_geom).getElements();
    PiVector[] neigh =  ((PgElementSet) m_geom).getNeighbours();
    double diam = ((PgElementSet) m_geom).getDiameter();

    PdVector reg = new PdVector(3);
for (int i = 0; i < noEle; i++) {
  
	PiVector elem = element[i];
 
  
  for (int j = 0; j < 3; j++) {
  
if (neigh[i].m_data[j] >= i) {
    
      PiVector elemNei = element[neigh[i].m_data[j]];
		      
      int oppVert = ((PgElementSet) m_geom).getOppVertexLocInd(i, j);
	
      int a = elem.m_data[j];
      int b = elem.m_data[(j+1) %3];
      int c = elem.m_data[(j+2) % 3];
      
      int an   = elemNei.m_data[oppVert];
      		
      
      // reg = a + an - b - c vanishes when the midpoint of a and an equals the midpoint of b and
      // c, as in a flat parallelogram; it is added to both edge endpoints.
      for (int k = 0; k < 3; k++) {
      	reg.m_data[k] = -vert[b].m_data[k] - vert[c].m_data[k] + vert[an].m_data[k] + vert[a].m_data[k];
      }
      
      m_vertReg[b].add(reg);
      m_vertReg[c].add(reg);
  }
  }
  }
      // Scales the mesh by the ratio of the diameters read before and after the loop.
      double newDiam = ((PgElementSet) m_geom).getDiameter();
      ((PgElementSet) m_geom).scale(diam/newDiam);
      
      ((PgElementSet) m_geom).makeElementNormals();
      
      ((PgElementSet) m_geom).update((PgElementSet) m_geom);
  }
	
	public void areaAMCF() {
	  long stTime = new Date().getTime();
	  
		// One explicit step: the area coefficients are built from the cached positions and every
		// vertex moves by Alpha times its coefficient.
		areacoeffAMCF();
		
		int noVert = ((PgPointSet) m_geom).getNumVertices();
		PdVector[] vert = ((PgPointSet) m_geom).getVertices();
	  double sw = m_stepWidth.getValue();
		vertexStarArea();
		 for (int n = 0; n < noVert; n++)
			  vert[n].blendBase(vert[n], sw, m_areavertCoeff[n]);
			  
			  ((PgElementSet) m_geom).update((PgElementSet) m_geom);
			   
			    ((PgElementSet) m_geom).makeElementNormals();
			    
			    long endTime = new Date().getTime();
		  // The elapsed milliseconds are divided by 1000 in integer arithmetic, so the printout is
		  // in whole seconds.
		  System.out.println( new StringBuilder(" Total time taken during calculation : ")
	  	.append((endTime - stTime)/1000)
	  	.toString());
	}

  public void showDiffOp() {
    int nov = ((PgElementSet) m_geom).getNumVertices();
    double colorThreshold = m_colorThreshold.getValue();

    PdVector grad = new PdVector(nov);
    // Colors by the length of each coeffAMCF vector divided by the Color Threshold, using the
    // colArea ramp; only vertex colors are switched on.
    coeffAMCF();
    for (int i = 0; i < nov; i++) {
      grad.m_data[i] = m_vertCoeff[i].length();
    }

    grad.multScalar(1. / colorThreshold);

    for (int j = 0; j < nov; j++) {
      int red2 = 0;
      int green2 = 0;
      double locVar = grad.m_data[j];
      if (locVar <= 0.5) {
        red2 = (int) (255 * (2 * locVar));
        green2 = 255;
      } else if (locVar > 1) {
        red2 = 255;
        green2 = 0;
      } else // should be a value between 0.5 and 1
      {
        red2 = 255;
        green2 = (int) (255 * (2 - 2 * locVar));
      } // locVar <=1

      Color col = new Color(red2, green2, 0);

      ((PgPointSet) m_geom).setVertexColor(j, col);
    }
    ((PgPointSet) m_geom).showVertexColors(true);

    m_geom.update(m_geom);
    System.out.println(" Color field  ");
  }
  
  public void showareaDiffOp() {
	    int nov = ((PgElementSet) m_geom).getNumVertices();
	    // Here the Speed Factor slider is the color divisor.
	    double colorThreshold = m_color.getValue();

	    PdVector grad = new PdVector(nov);
	    areacoeffAMCF();
	    for (int i = 0; i < nov; i++) {
	      grad.m_data[i] = m_areavertCoeff[i].length();
	    }

	    grad.multScalar(1. / colorThreshold);

	    for (int j = 0; j < nov; j++) {
	      int red2 = 0;
	      int green2 = 0;
	      double locVar = grad.m_data[j];
	      if (locVar <= 0.5) {
	        red2 = (int) (255 * (2 * locVar));
	        green2 = 255;
	      } else if (locVar > 1) {
	        red2 = 255;
	        green2 = 0;
	      } else // should be a value between 0.5 and 1
	      {
	        red2 = 255;
	        green2 = (int) (255 * (2 - 2 * locVar));
	      } // locVar <=1

	      Color col = new Color(red2, green2, 0);

	      ((PgPointSet) m_geom).setVertexColor(j, col);
	    }
	    ((PgPointSet) m_geom).showVertexColors(true);

	    m_geom.update(m_geom);
	    System.out.println(" Color field  ");
	  }
	  
	  
public void errNormSmooth(){
	PgElementSet geom = (PgElementSet) m_geom;
	int nov = geom.getNumVertices();

	// Reuses errAnisoGrad when it is long enough; it is zeroed again at the start of each
	// iteration anyway.
	if (errAnisoGrad != null && errAnisoGrad.length >= nov) {
	for (int i = 0; i < nov; i++)
	errAnisoGrad[i].setConstant(0);
	} else {
	errAnisoGrad = PdVector.realloc(null, nov, 3);
	}


	int noe = geom.getNumElements();
	PiVector[] element = geom.getElements();
	PiVector[] neigh = geom.getNeighbours();
	PdVector[] vert = geom.getVertices();
	int dim = geom.getDimOfVertices();
	PdVector he = new PdVector(dim);

	double[] cot = new double[3];
	double[] cotNei = new double[3];
	double sw = m_stepWidth.getValue();
	int it = m_noItera.getValue();
	
for (int m= 0; m < it; m++){
	for (int i = 0; i < nov; i++)
	errAnisoGrad[i].setConstant(0);

	for (int i = 0; i < noe; i++) {
		
	PiVector elem = element[i];
	
	// Cotangents come from the current positions; vertices move only after all edges of the
	// iteration are accumulated.
	PuVectorGeom.ctg(cot, vert[elem.m_data[0]], vert[elem.m_data[1]], vert[elem.m_data[2]]);

	for (int j = 0; j < 3; j++) {

		if (neigh[i].m_data[j] >= i) {

			PiVector elemNei = element[neigh[i].m_data[j]];
			PuVectorGeom.ctg(cotNei, vert[elemNei.m_data[0]], vert[elemNei.m_data[1]], vert[elemNei.m_data[2]]);
			int oppVert = geom.getOppVertexLocInd(i, j);
			int a = elem.m_data[j];
			int b = elem.m_data[(j + 1) % 3];
			int c = elem.m_data[(j + 2) % 3];
			int an = elemNei.m_data[oppVert];
			int bn = elemNei.m_data[(oppVert + 1) % 3];
			int cn = elemNei.m_data[(oppVert + 2) % 3];

			for (int k = 0; k < dim; k++) {
				he.m_data[k] = 0.5
						* (cot[(j + 1) % 3] * (vert[c].m_data[k] - vert[a].m_data[k])
								+ cot[(j + 2) % 3] * (vert[b].m_data[k] - vert[a].m_data[k])
								+ cotNei[(oppVert + 1) % 3] * (vert[cn].m_data[k] - vert[an].m_data[k])
								+ cotNei[(oppVert + 2) % 3] * (vert[bn].m_data[k] - vert[an].m_data[k]));
			}

			double ke = he.length();

			if (ke > charCurv) {
				// Edges above charCurv are scaled by 0.5 (1 - (ke^2 / c^2)^2)^2: with c = 0.01, ke
				// just above c gives nearly 0, ke = 0.012 gives about 0.58, and ke = 1.41 c gives
				// 4.5.
				he.multScalar(0.5 * Math.pow((1 - Math.pow((ke * ke) / (charCurv * charCurv), 2)), 2));
			}

			errAnisoGrad[b].sub(he);
			errAnisoGrad[c].sub(he);

		}
	}

	}
	
		for (int n = 0; n < nov; n++) {

			// Each vertex moves by Alpha times its accumulated vector, then normals are rebuilt
			// for the next iteration.
			vert[n].blendBase(vert[n], sw, errAnisoGrad[n]);
		}
		
		geom.update(geom);
		
		geom.makeElementNormals();
		
		geom.makeVertexNormals();
	}
}  

public void showedgecotan() {
	    int nov = ((PgElementSet) m_geom).getNumVertices();
	    double colorThreshold = m_color.getValue();

	    PdVector grad = new PdVector(nov);
	    // edgeCotanOperator needs m_connEdge from vertexValence; the lengths of m_vertMean divided
	    // by the Speed Factor drive the colors.
	    edgeCotanOperator();
	    vertFromEdge(m_locMat);

	    for (int i = 0; i < nov; i++) {
	      grad.m_data[i] = m_vertMean[i].length();
	    }

	    grad.multScalar(1. / colorThreshold);

	    for (int j = 0; j < nov; j++) {
	      int red2 = 0;
	      int green2 = 0;
	      double locVar = grad.m_data[j];
	      if (locVar <= 0.5) {
	        red2 = (int) (255 * (2 * locVar));
	        green2 = 255;
	      } else if (locVar > 1) {
	        red2 = 255;
	        green2 = 0;
	      } else // should be a value between 0.5 and 1
	      {
	        red2 = 255;
	        green2 = (int) (255 * (2 - 2 * locVar));
	      } // locVar <=1

	      Color col = new Color(red2, green2, 0);

	      ((PgPointSet) m_geom).setVertexColor(j, col);
	    }
	    ((PgPointSet) m_geom).showVertexColors(true);
	    
	    
	    m_geom.update(m_geom);
	    System.out.println(" Color field  ");
	  }
	  
private void vertexStarArea() {
	int noVert = ((PgPointSet) m_geom).getNumVertices();
	int noEl = ((PgElementSet) m_geom).getNumElements();

	m_vertexStarArea = new PdVector(noVert);

	// Sum the areas of all elements adjacent to each vertex
	for (int i = 0; i < noEl; i++) {
		PiVector element = ((PgElementSet) m_geom).getElement(i);

		int size = element.getSize();
		double area = ((PgElementSet) m_geom).getAreaOfElement(i);

		for (int k = 0; k < size; k++) {

			// Each element adds its area to every one of its vertices, so a vertex in six
			// triangles of area 0.1 gets 0.6.
			m_vertexStarArea.m_data[element.m_data[k]] = m_vertexStarArea.m_data[element.m_data[k]] + area;
		}
	}

  }
    


public void edgeCurv() {   	
	PgElementSet geom = (PgElementSet)m_geom;
	int nov = geom.getNumVertices();
	PdVector[] curvVert = PdVector.realloc(null, nov, 3);
	m_curvAboveThre = PdVector.realloc(null, nov, 3);  
	// Flags start false and are set only by edges above charCurv, so each call rebuilds them from
	// scratch.
	m_featureVert = new boolean[nov];
	int i; 	
	for( i=0; i<nov ; i++){
		m_featureVert[i]  = false;
	}


	int noe	 		= geom.getNumElements();
	PiVector []	element	= geom.getElements();
	PiVector [] neigh	= geom.getNeighbours();
	PdVector [] vert = geom.getVertices();
	int dim		    = geom.getDimOfVertices();
	
	PdVector he 	= new PdVector(dim);
	double [] 		cot	= new double[3];
	double [] 		cotNei	= new double[3];
	
	for( i=0; i<noe; i++) {
		PiVector elem = element[i];

		PuVectorGeom.ctg(cot, vert[elem.m_data[0]], vert[elem.m_data[1]],
				vert[elem.m_data[2]]);

		for( int j=0; j<3; j++ )
			if(neigh[i].m_data[j] >= i) {
				PiVector elemNei = element[ neigh[i].m_data[j] ];
				PuVectorGeom.ctg(cotNei, vert[elemNei.m_data[0]], vert[elemNei.m_data[1]],
						vert[elemNei.m_data[2]]);

				// Enter values for all neighbours of triangle.
				int oppVert = geom.getOppVertexLocInd(i, j);
				int a  = elem.m_data[j];
				int b  = elem.m_data[(j + 1) % 3];
				int c = elem.m_data[(j + 2) % 3];
				int an = elemNei.m_data[oppVert];
				int bn = elemNei.m_data[(oppVert + 1) % 3];
				int cn = elemNei.m_data[(oppVert + 2) % 3];

				// Same per-edge curvature vector as in anisoAreaGrad, but not divided by the edge
				// length, so ke scales with the edge length.
				for( int k=0; k < dim  ; k++  ) {
					he.m_data[k] = 0.5 * (cot[(j+ 1) % 3] *(vert[c].m_data[k] - vert[a].m_data[k]) //e=ac
									+ cot[(j+ 2) % 3] *(vert[b].m_data[k] - vert[a].m_data[k]) //e=ab
									+ cotNei[(oppVert + 1) % 3] *(vert[cn].m_data[k] - vert[an].m_data[k]) //e=a'c'
									+ cotNei[(oppVert + 2) % 3] *(vert[bn].m_data[k] - vert[an].m_data[k])); //e=a'b'
				}    
				{
					double ke = he.length();
					// Edges above charCurv add to m_curvAboveThre at both endpoints and flag them.
					if(ke > charCurv){
					m_curvAboveThre[b].sub(he);	
					m_curvAboveThre[c].sub(he);
					m_featureVert[b] = true;		
					m_featureVert[c] = true;	
					}						
					curvVert[b].sub(he);	
					curvVert[c].sub(he);	
				}
			}
	}
}

public void featuredEdge() {
	PgElementSet geom = (PgElementSet) m_geom;
	int nov = geom.getNumVertices();
	
	int noEdge = geom.getNumEdges();
	PgVertexStar 	S = new PgVertexStar();
	PiVector 	elemIndices = PgVertexStar.getElementPerVertex(geom);
	ArrayList 	matrix = new ArrayList();
	
	
	// edgeCurv refreshes m_featureVert first.
	edgeCurv();
	
	int counter =0;
	for(int i=0 ; i< nov; i++){
	if(m_featureVert[i] == true){
		S.makeVertexStar(geom, i, elemIndices.m_data[i]);
		PiVector vertStar = S.getLink();
		int starSize = vertStar.getSize();
		// A pair of adjacent flagged vertices is recorded from each end, so counter counts each
		// such edge twice; the pair need only have both ends flagged, not be an above-threshold
		// edge itself.
		for(int j=0; j< starSize ; j++){
			if(m_featureVert[vertStar.m_data[j]] == true){
				ArrayList edge = new ArrayList(2);
				edge.add(i);
				edge.add(vertStar.m_data[j]);
				matrix.add(counter, edge);
				counter++;
			}
		}		
		}


	}
	System.out.println(" Number of featured edges : " + counter);
	System.out.println(" Number of total edges : " + noEdge);
}

public void vertStarElenIndices(){
	PgElementSet geom = (PgElementSet) m_geom;
	m_vorArea = new PdVector(m_nov);
	PgVertexStar 	S = new PgVertexStar();
	PiVector 	elemIndices = PgVertexStar.getElementPerVertex(geom);
	for( int k =0 ; k< m_nov; k++){
		S.makeVertexStar(geom, k ,elemIndices.m_data[k]);
		PiVector elemInd = S.getElement();		
		int size = elemInd.getSize() ; 
		int j =0;
		double areaVert =0;
	for(j=0; j< size ; j++){
		int locInd = elemInd.m_data[j];
		// Negative element slots are skipped in the sum but still counted in size, so the mean
		// divides by all slots.
		if (locInd < 0 ) continue;
		double area = geom.getAreaOfElement(locInd);
		areaVert = areaVert + area;
	}
	m_vorArea.m_data[k] = areaVert / size;
	}
}

public void vertexValence(PgElementSet geom){
	// Sized by m_nov, so the cached count must match geom.
	m_connEdge = new PiVector(m_nov);
	PgVertexStar 	S = new PgVertexStar();
	PiVector 	elemIndices = PgVertexStar.getElementPerVertex(geom);
	for(int k=0 ; k< m_nov ; k++ ){
		S.makeVertexStar(geom, k, elemIndices.m_data[k]);
		PiVector 	Neigh_Ind = S.getLink();
		m_connEdge.m_data[k] =Neigh_Ind.getSize();
	}

}

public void edgeCurvature() {   	
	PgElementSet geom = (PgElementSet)m_geom;
	int nov = geom.getNumVertices();
	int noEdge = geom.getNumEdges();
	// Both arrays are reused and zeroed when long enough, otherwise reallocated.
	if(anisoAreaGrad == null || anisoAreaGrad.length < nov ){
		anisoAreaGrad = PdVector.realloc(null, nov, 3);
	}else{
		for(int i =0 ; i< nov ; i++){
			anisoAreaGrad[i].setConstant(0);
		}		
	}if(m_edgeCurv == null || m_edgeCurv.length < noEdge ){
		m_edgeCurv = PdVector.realloc(null, noEdge, 3);
	}else{
		for(int i =0 ; i< noEdge ; i++){
			m_edgeCurv[i].setConstant(0);
		}		
	}

	
	int noe	 		= geom.getNumElements();
	PiVector []	element	= geom.getElements();
	PiVector [] neigh	= geom.getNeighbours();
	PdVector [] vert = geom.getVertices();
	int dim		    = geom.getDimOfVertices();
	
	PdVector he 	= new PdVector(dim);
	double [] 		cot	= new double[3];
	double [] 		cotNei	= new double[3];
	
	int counter =0;
	for( int i=0; i<noe; i++) {
		PiVector elem = element[i];

		PuVectorGeom.ctg(cot, vert[elem.m_data[0]], vert[elem.m_data[1]],
				vert[elem.m_data[2]]);

		for( int j=0; j<3; j++ )
			if(neigh[i].m_data[j] >= i) {
				PiVector elemNei = element[ neigh[i].m_data[j] ];
				PuVectorGeom.ctg(cotNei, vert[elemNei.m_data[0]], vert[elemNei.m_data[1]],
						vert[elemNei.m_data[2]]);

				// Enter values for all neighbours of triangle.
				int oppVert = geom.getOppVertexLocInd(i, j);
				int a  = elem.m_data[j];
				int b  = elem.m_data[(j + 1) % 3];
				int c = elem.m_data[(j + 2) % 3];
				int an = elemNei.m_data[oppVert];
				int bn = elemNei.m_data[(oppVert + 1) % 3];
				int cn = elemNei.m_data[(oppVert + 2) % 3];

				for( int k=0; k < dim  ; k++  ) {
					he.m_data[k] = 0.5 * (cot[(j+ 1) % 3] *(vert[c].m_data[k] - vert[a].m_data[k]) //e=ac
									+ cot[(j+ 2) % 3] *(vert[b].m_data[k] - vert[a].m_data[k]) //e=ab
									+ cotNei[(oppVert + 1) % 3] *(vert[cn].m_data[k] - vert[an].m_data[k]) //e=a'c'
									+ cotNei[(oppVert + 2) % 3] *(vert[bn].m_data[k] - vert[an].m_data[k])); //e=a'b'
				}    

					
					anisoAreaGrad[b].sub(he);	
					anisoAreaGrad[c].sub(he);
					// A copy is stored because he is overwritten for the next edge.
					m_edgeCurv[counter] = PdVector.copyNew(he);
					counter++;
			}
	}
}


public void edgeCotanOperator(){
m_edgeCotan = new PnSparseMatrix(m_noedge, m_nov );
// m_locMat starts as a dense zero matrix with the sparse matrix's dimensions.
m_locMat = m_edgeCotan.toPdMatrix();
m_edgeReg = new PdMatrix(m_noedge, m_nov); 
PdVector he = new PdVector(3);

double  [] cot = new double[3];
PdVector [] edgeMeanCurv =  PdVector.realloc(null, m_noedge, 3);
m_vertWeight = new PdMatrix(m_nov,m_noedge) ;
m_vertWeight.transpose(m_locMat);
double [] cotNei = new double[3];
int counter =0;
		for( int i=0; i<m_noe; i++) {

				PiVector elem = m_elements[i];
			
			 PuVectorGeom.ctg (cot, m_vertices[elem.m_data[0]],
					m_vertices[elem.m_data[1]],  m_vertices[elem.m_data[2]] );
			
			// One row per interior edge in visiting order, as in the other edge operators.
			for( int j=0; j<3; j++ )
				if(	m_elemNeigh[i].m_data[j] >= i ) {
					PiVector elemNei = m_elements[m_elemNeigh[i].m_data[j] ];
					 PuVectorGeom.ctg(cotNei, m_vertices[elemNei.m_data[0]], m_vertices[elemNei.m_data[1]],  m_vertices[elemNei.m_data[2]]);
					
					// Enter values for all neighbours of triangle.
					int oppVert = ((PgElementSet) m_geom).getOppVertexLocInd(i, j);
					int a  = elem.m_data[j];
					int b  = elem.m_data[(j + 1) % 3];
					int c = elem.m_data[(j + 2) % 3];
					int an = elemNei.m_data[oppVert];
					int bn = elemNei.m_data[(oppVert + 1) % 3];
					int cn = elemNei.m_data[(oppVert + 2) % 3];
					

								for( int k=0; k < 3; k++  ) {
								he.m_data[k] = 0.5*(cot[(j+ 1) % 3] *(m_vertices[c].m_data[k] - m_vertices[a].m_data[k]) 	//e=ac
												+ cot[(j+ 2) % 3] *(m_vertices[b].m_data[k] - m_vertices[a].m_data[k]) //e=ab
												+ cotNei[(oppVert + 1) % 3] *(m_vertices[cn].m_data[k] - m_vertices[an].m_data[k]) //e=a'c'
												+ cotNei[(oppVert + 2) % 3] *(m_vertices[bn].m_data[k] - m_vertices[an].m_data[k])); //e=a'b'
							}    
						
							he.length();
							edgeMeanCurv[counter].add(he);
						 
							// Endpoint entries add the cotangents of angles in both triangles, and
							// each opposite vertex gets minus the two cotangents of its own
							// triangle, so every row sums to zero.
							m_locMat.addEntry(counter,b, cot[(j+ 2) % 3] +  cotNei[(oppVert + 1) % 3]);
							m_edgeReg.addEntry(counter, b, -1);
							m_locMat.addEntry(counter,c, cot[(j+ 1) % 3] +  cotNei[(oppVert + 2) % 3]);
							m_edgeReg.addEntry(counter, c, -1);
							m_locMat.addEntry(counter, an, -(cotNei[(oppVert + 1) % 3] + cotNei[(oppVert + 2) % 3] )); // needs a minus sign
							m_edgeReg.addEntry(counter, an, 1);
							m_locMat.addEntry(counter,a, -(cot[(j+ 1) % 3] + cot[(j+ 2) % 3]));
							m_edgeReg.addEntry(counter, a, 1);
							
							// m_connEdge must already be filled by vertexValence; each endpoint
							// gets 1 over its link size, e.g. 0.2 for a link of five, so
							// vertFromEdge averages the edge vectors around a vertex.
							m_vertWeight.setEntry(b, counter, (double)(1.0/m_connEdge.m_data[b]));
							m_vertWeight.setEntry(c, counter, (double)(1.0/m_connEdge.m_data[c]));

							counter ++ ;
							
				} // first if
		}

}



public void vertFromEdge(PdMatrix edgeOp) {
// the edge operator represent a matrix made up of no of edges(counts number of rows) and no of vertices(counts number of columns ) 
	


	int noVert = edgeOp.getJSize();
	// edgeOp sets the counts: rows are edges and columns vertices; m_vertWeight must be a
	// vertices-by-edges matrix of matching size.
	int noEdge = edgeOp.getISize();
	PdVector [] vert = 	((PgPointSet) m_geom).getVertices();		
	PdVector heTest = new PdVector(3);
	PdMatrix locX = new PdMatrix(noVert, 1);		
	PdMatrix  locY = new PdMatrix(noVert, 1);
	PdMatrix  locZ = new PdMatrix(noVert, 1);
	
	// delta position  of the each vertex by   edge operator with each vertex location
	// locX = pdmatrix with rows equal to number of vertices and one column
	// now locX matrix is filled up with existing vertex position
	
					for(int n=0 ; n < noVert  ; n++){
						locX.setEntry(n, 0,  vert[n].m_data[0] );
						locY.setEntry(n, 0,  vert[n].m_data[1] );
						locZ.setEntry(n, 0,  vert[n].m_data[2] );
					
					}
					
					PdMatrix locMatX = new PdMatrix(1,noVert); 
					PdVector [] edgeMeanCurvt =  PdVector.realloc(null, noEdge, 3);

						// Each row is copied into a 1 x noVert matrix and multiplied with the
						// coordinate columns to give that edge's vector, so the cost grows with
						// edges times vertices.
						for(int p=0 ; p< noEdge ; p++){
							for(int m =0 ; m< noVert ; m++){
							 	locMatX.setEntry(0, m, edgeOp.getEntry(p, m));
							}
							// locMatX is created i.e  1*noVert matrix
							PdMatrix locMulX = new PdMatrix(1, 1);
							locMulX.mult(locMatX, locX);		// loc =[1*1 matrix]		locX=[noVer* X ] x=0
							
							PdMatrix locMulY = new PdMatrix(1, 1);
							locMulY.mult(locMatX, locY);		// loc =[1*1 matrix]	locX=[noVer* X ] x=0
							
							PdMatrix locMulZ = new PdMatrix(1, 1);
							locMulZ.mult(locMatX, locZ);		// loc =[1*1 matrix]	locX=[noVer* X ] x=0
							
						
							heTest.m_data[0] = locMulX.getEntry(0, 0);
							heTest.m_data[1] = locMulY.getEntry(0, 0);
							heTest.m_data[2] = locMulZ.getEntry(0, 0);

							edgeMeanCurvt[p].add(heTest);
							
							// now edge values is filled up
						}
						 m_vertMean = PdVector.realloc(null, noVert, 3);

						 // Each vertex sums the edge vectors weighted by m_vertWeight; an edge
						 // vector (0.1, 0, 0) with weight 0.2 adds 0.02 in x.
						 for(int m =0 ; m< noVert; m++){
							 for(int n =0 ; n< noEdge ; n++){
							 	m_vertMean[m].m_data[0] = m_vertMean[m].m_data[0] + (m_vertWeight.getEntry(m, n) * edgeMeanCurvt[n].m_data[0]);
							 	m_vertMean[m].m_data[1] = m_vertMean[m].m_data[1] + (m_vertWeight.getEntry(m, n) * edgeMeanCurvt[n].m_data[1]);
							 	m_vertMean[m].m_data[2] = m_vertMean[m].m_data[2] + (m_vertWeight.getEntry(m, n) * edgeMeanCurvt[n].m_data[2]);
							 }
						 }
						 

}


public void avgDihedral() {
	int noEdge = ((PgElementSet) m_geom).getNumEdges();
	// Sized to the total edge count; boundary edges leave zero entries that still enter the
	// average.
	m_dihArr = new PdVector(noEdge);
	
	int counter =0;
	for( int i=0; i< m_noe ; i++){
	int size = m_elements[i].getSize();
	PiVector neigh = m_elemNeigh[i];
	PdVector elemNorm = m_elemNormals[i];
		for (int j=0; j<size ; j++){
			// Edges are taken from the element with the larger index; the boundary value -1 passes
			// this test and is skipped next.
			if(neigh.m_data[j] >= i)
				continue;
			int elemInd = neigh.m_data[j];
			if (elemInd == -1)
				continue;
			PdVector elemNorm2 = m_elemNormals[elemInd];
			// PdVector.angle is taken in degrees here: equal normals give 180 degrees, i.e. pi,
			// and normals 30 degrees apart give 150 degrees, 2.618 rad.
			double dihAngle = Math.toRadians( 180 - PdVector.angle(elemNorm, elemNorm2) );
			m_dihArr.m_data[counter] = dihAngle;
			counter ++;
		}
	}
	System.out.println(" Number of edge : " + noEdge + " counter value  "+ counter + " average dihedral "+ m_dihArr.average());
}

public void avgDihedralVert(){
	PgElementSet geom = (PgElementSet) m_geom;
	int noEdge = geom.getNumEdges();
	m_dihArr = new PdVector(noEdge);
	m_dihArrVert = new PdVector(m_nov);
	int counter =0;
	for( int i=0; i< m_noe ; i++){
	int size = m_elements[i].getSize();
	PiVector neigh = m_elemNeigh[i];
	PdVector elemNorm = m_elemNormals[i];
		for (int j=0; j<size ; j++){
			if(neigh.m_data[j] >= i)
				continue;
			int elemInd = neigh.m_data[j];
			// boundary edges have no neighbouring element
			if (elemInd == -1)
				continue;
			int b = m_elements[i].m_data[(j+ 1) % 3];
			int c = m_elements[i].m_data[(j+2) % 3];
			PdVector elemNorm2 = m_elemNormals[elemInd];
			double dihAngle = Math.toRadians( 180 - PdVector.angle(elemNorm, elemNorm2) );
			m_dihArr.m_data[counter] = dihAngle;
			// Each interior edge adds its angle to both of its endpoints.
			m_dihArrVert.m_data[b] = m_dihArrVert.m_data[b] +  dihAngle;
			m_dihArrVert.m_data[c] = m_dihArrVert.m_data[c] + dihAngle; 
			counter ++;
		}
	}
	PgVertexStar 	S = new PgVertexStar();
	PiVector 	elemIndices = PgVertexStar.getElementPerVertex(geom);
	for( int k=0; k < m_nov ; k++){
		// Vertices tagged 14 keep their undivided sums.
		if(geom.getVertex(k).hasTag(14))
			continue;
		S.makeVertexStar(geom, k , elemIndices.m_data[k]);
		PiVector starVertInd = S.getLink();
		int val = starVertInd.getSize();
		// The sum is divided by the number of link vertices.
		m_dihArrVert.m_data[k] = m_dihArrVert.m_data[k] / val; 
	}


	

	System.out.println(" Number of edge : " + noEdge + " counter value  "+ counter + " average dihedral "+ m_dihArr.average() + " average dihedral by vertices "+ m_dihArrVert.average());
	
	
}


public void avgDihVis(){
	PgElementSet geom = (PgElementSet) m_geom;
	PgVectorField dihAngle = new PgVectorField(1);
	// One scalar per vertex; the field is sized before avgDihedralVert fills m_dihArrVert.
	dihAngle.setBasedOn(0);
	geom.addVectorField(dihAngle);
	dihAngle.setName("Dihedral Angle per Vertices");
	dihAngle.setGeometry(geom);
	dihAngle.setNumVectors(m_nov);
	avgDihedralVert();
	for(int k=0; k < m_nov ; k++){
		dihAngle.setVector(k, m_dihArrVert.m_data[k]);
	}
	System.out.println(" Done with vectorField");
}

public void cotanVecField(){
	PgVectorField 	m_vf;
	int noEdge = ((PgElementSet) m_geom).getNumEdges();
	((PgElementSet) m_geom).makeVertexNormals();
	// edgeCotanOperator needs m_connEdge from an earlier vertexValence call.
	edgeCotanOperator();
	m_vf = new PgVectorField( 1 );
	((PgPointSet)m_geom).addVectorField( m_vf);
	m_vf.setName(" Cotan Scalar Field ");
	m_vf.setGeometry((PgPointSet) m_geom);
	m_vf.setNumVectors(m_nov);

		for(int i =0 ; i< m_nov ; i++){
			double loc =0 ;
			for(int j=0 ; j< noEdge ; j ++){
				// Sums each vertex's column over all edge rows of m_locMat.
				loc = loc + m_locMat.getEntry(j, i);
			}
			m_vf.setVector(i ,loc);
			 
		}
m_geom.update(m_geom);
}

public void diffTest() {
	PgElementSet geom = (PgElementSet)m_geom;
	// Copies the positions before AMCF runs.
	PdVector[] vert = PdVector.copyNew(m_vertices);
	AMCF();
	PdVector diff = new PdVector(3);
	
		for(int i =0 ; i< m_nov ; i++ ){
			// Each vertex is set to the copy minus the current cached position, so the geometry
			// keeps its connectivity but holds per-vertex differences.
			diff.sub(vert[i], m_vertices[i]);
			geom.setVertex(i, diff);
		}
		geom.makeElementNormals();
		geom.makeVertexNormals();
	
		geom.update(geom);
}

public void circumCentre(){
	PdVector circumCentre[] = PdVector.realloc(null, m_noe, 3);
	PdVector qualityFactor = new PdVector(m_noe);

	for( int i =0 ; i <m_noe ; i++){
		int a	= m_elements[i].m_data[0];
		int b	= m_elements[i].m_data[1];
		int c	= m_elements[i].m_data[2];		
		// Offset of the circumcentre from corner a: ((ab x ac) x ab |ac|^2 + ac x (ab x ac)
		// |ab|^2) / (2 |ab x ac|^2); its length is the circumradius.
		PdVector ab =PdVector.subNew(m_vertices[b],  m_vertices[a]);
		PdVector ac =PdVector.subNew(m_vertices[c],  m_vertices[a]);
		PdVector abXac =PdVector.crossNew(ab, ac);		
		PdVector abXacXab = PdVector.crossNew(abXac, ab);
		PdVector acXabXac = PdVector.crossNew(ac, abXac);
		abXacXab.multScalar(ac.sqrLength());
		acXabXac.multScalar(ab.sqrLength());
		PdVector loc = PdVector.addNew(abXacXab, acXabXac);
		// Degenerate elements are skipped and keep quality 0.
		if(abXac.sqrLength() < 1E-16)
			continue;
		loc.multScalar(1/(2*(abXac.sqrLength())));
		circumCentre[i] = loc;
		PdVector bc = PdVector.subNew(m_vertices[c], m_vertices[b]);
		PdVector  length= new PdVector(3);
		length.m_data[0] = ab.length();
		length.m_data[1] =ac.length();
		length.m_data[2] =bc.length();
		length.sort();
		if(length.m_data[0] < 1E-16)
			continue;
		// Quality is circumradius over shortest edge: 1/sqrt 3 = 0.577 for an equilateral
		// triangle, 0.707 for a right isosceles one, and larger for slivers.
		qualityFactor.m_data[i] = (circumCentre[i].length())/ (length.m_data[0]);
		}
	// The element with the largest quality value is tagged 1; the first printout shows its index.
	int a = qualityFactor.indexOfAbsMax();
	System.out.println(" Average and max Quality index for geometry" + a);
	PgElementSet geom = (PgElementSet) m_geom;
	geom.setTagElement(a, 1);
	
	System.out.println(" Average and max Quality index for geometry " + qualityFactor.average() + " ," + qualityFactor.max());

}
	
	
//	Code for Optimization coding experiment 
	
public void L0_optimization(PdVector vertices[]) {
		long stTime = new Date().getTime();
		
		// Coefficient and auxiliary variables used 
		double lambda;
		double beta;
		double sqrtLambda;
		int numIter ;
		PdVector delta[] ;
		int i;
		
		// lambda and the starting beta set the threshold sqrt(lambda / beta) = sqrt(0.05), about
		// 0.224, computed once before the loop.
		lambda = 5e-05 ;
		beta = 0.001;
		sqrtLambda = Math.sqrt((lambda / beta));
		numIter = 0;
		
		m_diff = PdVector.realloc(null, m_nov, 3);
		
		// beta doubles from 0.001 until it reaches 1000, which takes 20 passes.
		while(beta <1000) {
			
			// Updating the Laplacian variable com with parameter update 
			laplacian(vertices);
			
			// laplacian needs m_valence from starValence; delta copies the Laplacians and zeroes
			// those no longer than the threshold.
			delta = PdVector.copyNew(m_laplacian);
			
			// Generating delta vector 
			int zeroCounter = 0;
			
			for (i = 0 ; i<m_nov; i++) {
				if (m_magLap.m_data[i] > sqrtLambda) {
					continue;
				} else {
					delta[i].setConstant(0);
					zeroCounter++;
				}
			}
			System.out.println(" Number of zero component is " + zeroCounter+ " in iteration number "+numIter);
			
			// Now generating the RHS matrix b 
			PdVector b[] = PdVector.realloc(null, m_nov, 3);
			
			for (i=0; i<m_nov; i++) {
				// b = vertices + beta delta and m_diff = b + beta Laplacian; the input vertices
				// are not changed, so every pass reads the same positions.
				b[i].blendBase(vertices[i], beta, delta[i]);
			}
			
			for (i=0; i<m_nov; i++) {
				m_diff[i].blendBase(b[i], beta, m_laplacian[i]);
			}
			
			beta *= 2;
			
			numIter++;
		} 
		
		((PgElementSet) m_geom).makeElementNormals();
		
		long enTime = new Date().getTime();
		System.out.println(" Time taken during Error optimization : "+(enTime - stTime)/1000);
	}


//****************************************************************************************
	public void L0_Smoothing(){

		long stTime = new Date().getTime();
		
		int i , j ;
		int numIter;
		double beta;
		double alpha_0;
		double lambda;
		double sqrtLambda;
		double dihAngle, edgeLength;
		double speedFac;

		// Local variables
		PdVector delta[];
		
		PdVector b[], DtDel[];
		PdMatrix dTd, rTr, iden, A, edgeCoTran;		
		PdMatrix regMatTran;
		
		
		PgElementSet geom = (PgElementSet) m_geom;

		// Parameters scale with the mesh: edgeLength is gridSize's xy edge length and dihAngle the
		// mean of m_dihArr in radians.
		edgeLength = gridSize();
		avgDihedral();
		dihAngle = m_dihArr.average();
		
		alpha_0 = 0.1 * dihAngle;
		// E.g. edgeLength 0.1 and dihAngle pi give lambda = 0.02 * 0.01 * pi, about 6.3e-4, and
		// alpha_0 about 0.314.
		lambda = 0.02*Math.pow(edgeLength, 2)*dihAngle ;

		beta = 0.005 ;
		// beta is multiplied by this factor after each pass, from 0.005 until it reaches 1000;
		// with 1.4 that takes 37 passes, and a factor of 1 never ends the loop.
		speedFac = m_color.getValue();
		
		System.out.println(" Lambda: "+ lambda +"beta"+ beta+"alpha  "+alpha_0);
		
		numIter = 0 ;
		
		// vertexValence fills m_connEdge, which edgeCotanOperator reads on every pass.
		vertexValence(geom);

		// Solving for p(new) using Cholesky Decomposition
		PdVector prx ;
		PdVector pry ;
		PdVector prz ;
		
		while (beta < 1000) {

			// The cotangent operator is rebuilt from the current cached positions each pass.
			edgeCotanOperator();			
			// The threshold shrinks as beta grows: with lambda 6.3e-4 it is about 0.35 at beta
			// 0.005 and 0.025 at beta 1.
			sqrtLambda = Math.sqrt(lambda / beta);
			
			delta = PdVector.realloc(null, m_noedge, 3);
			
			// Multiplying matrix and final vertex to get edgevector

			for (i = 0; i < m_noedge; i++) {

				// Here the location matrix D multiply by p and store in array delta to generate 
				// delta for D , i.e the location matrix for vanishing edge vector 
				
				for (j = 0; j < m_nov; j++) {
					delta[i].m_data[0] += m_locMat.getEntry(i, j) * m_vertices[j].m_data[0];
					delta[i].m_data[1] += m_locMat.getEntry(i, j) * m_vertices[j].m_data[1];
					delta[i].m_data[2] += m_locMat.getEntry(i, j) * m_vertices[j].m_data[2];
				}

				// Now we generate delta matrix 
				if (delta[i].length() > sqrtLambda) {
					// Edge vectors longer than the threshold are kept whole and the rest become
					// zero, a hard cut rather than shrinking.
					continue ;
				} else {
					delta[i].setConstant(0);
				}
			}
			
			// Now we try to calculate b where b = p + beta*(D.T * delta)
			
			edgeCoTran = new PdMatrix(m_nov, m_noedge);
			edgeCoTran.transpose(m_locMat);
			
			DtDel = PdVector.realloc(null, m_nov, 3);
			
			for (i = 0; i < m_nov; i++) {
				for (j = 0; j < m_noedge; j++) {

					DtDel[i].m_data[0] += edgeCoTran.getEntry(i, j) * delta[j].m_data[0];
					DtDel[i].m_data[1] += edgeCoTran.getEntry(i, j) * delta[j].m_data[1];
					DtDel[i].m_data[2] += edgeCoTran.getEntry(i, j) * delta[j].m_data[2];
				}
				// beta is applied per vertex after the sum over all edges.
				DtDel[i].multScalar(beta);
			}
			
			b = PdVector.realloc(null, m_nov, 3);
			for (i=0; i<m_nov;i++) {
				b[i].add(m_vertices[i], DtDel[i]);
			}
						
			// Now generating the matrix A = I + (beta) * (D.T * D) + da * (r.T * r ) here beta and alpha are taken as speed factor and 
			// weighted factor
			
			dTd = new PdMatrix(m_nov, m_nov);
			// The identity plus two Gram matrices with nonnegative factors makes A symmetric
			// positive definite, as the Cholesky solves below need.
			dTd.mult(edgeCoTran,m_locMat);
			dTd.multScalar(beta);
			
			
			regMatTran = new PdMatrix(m_nov, m_noedge);
			regMatTran.transpose(m_edgeReg);
			rTr = new PdMatrix(m_nov,m_nov);
			rTr.mult(regMatTran, m_edgeReg);
			rTr.multScalar(alpha_0);
			
			// The identity and A are dense nov by nov matrices, so memory grows with the square of
			// the vertex count.
			iden = new PdMatrix(m_nov,m_nov);
			for (i=0; i<m_nov;i++) {
				for (j=0; j<m_nov;j++) {
					if ( i==j) {
						iden.setEntry(i, j, 1);
					}
				}
			}
			
			A = new PdMatrix(m_nov,m_nov);
			A.add(iden, dTd);
			A.add(rTr);
			
			// Only the nonzero entries of the dense A are copied into the sparse matrix for the
			// solver.
			PnSparseMatrix As = new PnSparseMatrix(m_nov,m_nov);
			for (i=0; i<m_nov;i++) {
				for (j=0; j< m_nov; j++) {
					
					double loc = A.getEntry(i, j);
					if(loc==0) {
						continue;
					} else {
					  As.setEntry(i, j, loc);
					}
				}
			}
			PdVector bx = new PdVector(m_nov);
			PdVector by = new PdVector(m_nov);
			PdVector bz = new PdVector(m_nov);
			
			for (i=0; i<m_nov; i++) {
				bx.m_data[i] = b[i].m_data[0];
				by.m_data[i] = b[i].m_data[1];
				bz.m_data[i] = b[i].m_data[2];
			}
			
			prx = new PdVector(m_nov);
			pry = new PdVector(m_nov);
			prz = new PdVector(m_nov);
			
			// The three coordinates share A and are solved one after another.
			PnCSparseCholesky.solve(As, prx, bx);
			PnCSparseCholesky.solve(As, pry, by);
			PnCSparseCholesky.solve(As, prz, bz);
			
			for (i=0;i<m_nov;i++) {
				// New positions replace the vertices before the next pass rebuilds the operator
				// from them.
				geom.setVertex(i,prx.m_data[i],pry.m_data[i],prz.m_data[i]);
			}
			
			geom.update(geom);
						
			// alpha_0 halves each pass, so the regularization term fades while beta grows.
			alpha_0 /= 2;
			beta *= speedFac;

			numIter++;
		}
		geom.makeElementNormals();
		
		long enTime = new Date().getTime();
		System.out.println(" Total time taken during calculation : "+(enTime - stTime)/1000+" and number of iteration "+numIter);
		return;
	}

	
	//***************************************************************** (OPTIMIZING CODE)******************************************************************************
	
	
	// Another Implementation with a L0 optimization

	public void L0_area() {
		
		long stTime = new Date().getTime();
		int i,j;
		int noiter;

		// Speed Factor; beta starts at 0.001 here, so a factor of 1.4 takes 42 passes to reach
		// 1000.
		double color = m_color.getValue();

		double beta = 0.001;
		double edgeLength;
		double dihAngle;
		PdVector delta[] ;
		PdVector b[] ;
		double speedFac;
		double sqrtLambda;
		double alpha_0;
		double lambda;
		PgElementSet geom = (PgElementSet) m_geom;
		
		speedFac = color;

		avgDihedral();
		edgeLength = gridSize();
		System.out.println("Average edge length: "+ edgeLength);
		dihAngle = m_dihArr.average();
		lambda = 0.02 * Math.pow(edgeLength, 2) * dihAngle;
		alpha_0 = 0.1 * dihAngle;
		
		noiter = 0;

		//Local variables
		PdMatrix edgeCoTran;
		PdMatrix dTd;
		PdMatrix regMatTran;
		PdMatrix rTr;
		
		PdMatrix iden;
		PdMatrix A;
		
		double loc;

		//*********************************************************************************************************
		// Local variable required for solving sparseMatrix equation 
		
		// Solving for p(new) using Cholesky Decomposition
				PdVector prx ;
				PdVector pry ;
				PdVector prz ;
			
				
		while (beta < 1000) {

			// The area operator and m_edgeReg are rebuilt from the cached positions each pass.
			areacoeffAMCF();
	

			double loc3 =0.0;
			for (i = 0; i < m_noedge; i++) {

				for (j = 0; j < m_nov; j++) {
					// The sums of squares of the operator, delta, DtDel, b and the matrices are
					// printed once per pass.
					loc3+= Math.pow(m_edgeAreaOp.getEntry(i, j),2);
				}
			}
			System.out.println(" Edge Area op "+ loc3 + " iter "+noiter);

			sqrtLambda = Math.sqrt((lambda / beta));

			delta = PdVector.realloc(null, m_noedge, 3);

			for (i = 0; i < m_noedge; i++) {

				for (j = 0; j < m_nov; j++) {

					delta[i].m_data[0] += m_edgeAreaOp.getEntry(i, j) * m_vertices[j].m_data[0];
					delta[i].m_data[1] += m_edgeAreaOp.getEntry(i, j) * m_vertices[j].m_data[1];
					delta[i].m_data[2] += m_edgeAreaOp.getEntry(i, j) * m_vertices[j].m_data[2];

				}

				// Now we generate delta matrix

				if (delta[i].length()
						> sqrtLambda) {

				} else {
					// Edge vectors no longer than sqrt(lambda / beta) are zeroed; longer ones are
					// kept whole.
					delta[i].setConstant(0);
				}
			}
			
			double locDel = 0;
			for (i=0;i<m_noedge;i++) {
				locDel += delta[i].sqrLength();
			}
			
			System.out.println(" Delta "+ locDel + " iter "+noiter);

			// Now we try to calculate b where b = p + beta*(D.T * delta)

			edgeCoTran = new PdMatrix(m_nov, m_noedge);
			edgeCoTran.transpose(m_edgeAreaOp);

			PdVector[] DtDel = PdVector.realloc(null, m_nov, 3);

			for (i = 0; i < m_nov; i++) {
				for (j = 0; j < m_noedge; j++) {

					DtDel[i].m_data[0] += edgeCoTran.getEntry(i, j) * delta[j].m_data[0];
					DtDel[i].m_data[1] += edgeCoTran.getEntry(i, j) * delta[j].m_data[1];
					DtDel[i].m_data[2] += edgeCoTran.getEntry(i, j) * delta[j].m_data[2];
				}
				DtDel[i].multScalar(beta);

			}
			
			double dtDel = 0;
			for (i=0;i<m_nov;i++) {
				dtDel+= DtDel[i].sqrLength();
			}
			System.out.println(" DtDel "+ dtDel + " iter "+noiter);

			b = PdVector.realloc(null, m_nov, 3);

			for (i = 0; i < m_nov; i++) {
				b[i].add(m_vertices[i], DtDel[i]);
			}
			
			double bmag = 0;
			for (i=0; i<m_nov; i++) {
				bmag += b[i].sqrLength();
			}
			System.out.println(" b "+ bmag + " iter "+noiter);

			// Now generating the matrix A = I + (beta) * (D.T * D) + da * (r.T * r )

			dTd = new PdMatrix(m_nov, m_nov);
			dTd.mult(edgeCoTran, m_edgeAreaOp);
			dTd.multScalar(beta);
			
			double loc4 = 0;
			for (i=0; i< m_nov; i++) {
				for (j=0;j<m_nov ;j++) {
					loc4 +=Math.pow(dTd.getEntry(i, j),2);
				}
			}
			System.out.println(" dTd "+ loc4 + " iter "+noiter);



			regMatTran = new PdMatrix(m_nov, m_noedge);
			regMatTran.transpose(m_edgeReg);
			rTr = new PdMatrix(m_nov, m_nov);
			rTr.mult(regMatTran, m_edgeReg);
			rTr.multScalar(alpha_0);
			
			double loc5=0;
			
			for (i=0;i<m_nov;i++) {
				for (j=0;j<m_nov;j++) {
					loc5+= Math.pow(rTr.getEntry(i, j),2);
				}
			}
			
			System.out.println(" rTr "+ loc5 + " iter "+noiter);

			iden = new PdMatrix(m_nov, m_nov);
			for (i = 0; i < m_nov; i++) {
				for (j = 0; j < m_nov; j++) {
					if (i == j) {
						iden.setEntry(i, j, 1);
					}
				}
			}

			A = new PdMatrix(m_nov, m_nov);
			A.add(iden, dTd);
			A.add(rTr);

			double loc6 = 0;
			for (i=0;i<m_nov;i++) {
				for (j= 0; j<m_nov; j++) {
					loc6+= Math.pow(A.getEntry(i, j),2);
				}
			}
			System.out.println(" A "+ loc6 + " iter "+noiter);

			 PnSparseMatrix As = new PnSparseMatrix(m_nov, m_nov);
			  for(i=0; i<m_nov; i++) {
			  	for(j=0; j< m_nov; j++) { loc = A.getEntry(i, j); if(loc==0) {
				  continue; } else { As.setEntry(i, j, loc); } } }
			 

			PdVector bx = new PdVector(m_nov);
			PdVector by = new PdVector(m_nov);
			PdVector bz = new PdVector(m_nov);

			for (i = 0; i < m_nov; i++) {
				bx.m_data[i] = b[i].m_data[0];
				by.m_data[i] = b[i].m_data[1];
				bz.m_data[i] = b[i].m_data[2];
			}

			prx = new PdVector(m_nov);
			pry = new PdVector(m_nov);
			prz = new PdVector(m_nov);

			PnCSparseCholesky.solve(As, prx, bx);
			PnCSparseCholesky.solve(As, pry, by);
			PnCSparseCholesky.solve(As, prz, bz);

			// The three solved coordinate vectors become the new positions, and normals are remade
			// before the next pass.
			for (i = 0; i < m_nov; i++) {
				geom.setVertex(i, prx.m_data[i], pry.m_data[i], prz.m_data[i]);
			}
			geom.makeElementNormals();
			geom.makeVertexNormals();
			
			geom.update(geom);

			alpha_0 /= 2;
			beta *= speedFac;

			noiter++;

		}
		((PgElementSet) m_geom).makeElementNormals();
		
		long enTime = new Date().getTime();
		System.out.println(" Total time taken during calculation : "+(enTime - stTime)/1000);
		System.out.println(" Total iteration during calculation : "+noiter);
		return;
	}

	
	// Code for Sparse matrix implementation
	
	public void L0_areaSparse() {
		long stTime = new Date().getTime();
		int i,j, number;
		int noiter;
		
		double color = m_color.getValue();

		double beta = 0.001;
		double edgeLength;
		double dihAngle;
		
		// Vector variables taken into account
		PdVector delta[];
		PdVector b[];

		//*********************************************************************************************************
		double speedFac;
		double sqrtLambda;
		double alpha_0;
		double lambda;
		PgElementSet geom = (PgElementSet) m_geom;
		
		speedFac = color;

		avgDihedral();
		edgeLength = gridSize();
		System.out.println("Average edge length: "+ edgeLength);
		dihAngle = m_dihArr.average();
		lambda = 0.02 * Math.pow(edgeLength, 2) * dihAngle;
		alpha_0 = 0.1 * dihAngle;
		noiter = 0;

		//*********************************************************************************************************
		// Local matrix variables
		PnSparseMatrix edgeCoTranSparse;
		PnSparseMatrix dTdSparse;
		PnSparseMatrix regMatTranSparse;
		PnSparseMatrix rTrSparse;
		PnSparseMatrix idenSparse;
		PnSparseMatrix ASparse;
		
		// Same steps as L0_area with sparse matrices; each row is read through its entry count,
		// column indices and entries.
		while (beta < 1000) {
			
			//Method call to have Area operator
			areacoeffAMCFSparse();
			// validate the generated matrix 
			m_edgeAreaOpSparse.validate();
			
			sqrtLambda = Math.sqrt((lambda / beta));
			// Here we calculate matrix Delta 		
			delta = PdVector.realloc(null, m_noedge, 3);
			for (i = 0; i < m_noedge; i++) {

				// Only the stored entries of the row take part, so the cost follows the four
				// entries per edge rather than the vertex count.
				number = m_edgeAreaOpSparse.getNumEntries(i);
				PiVector index = m_edgeAreaOpSparse.getColIndices(i);
				PdVector entries = m_edgeAreaOpSparse.getEntries(i);
				
				for (j = 0; j < number; j++) {

					delta[i].m_data[0] += entries.m_data[j]* m_vertices[index.m_data[j]].m_data[0];
					delta[i].m_data[1] += entries.m_data[j] * m_vertices[index.m_data[j]].m_data[1];
					delta[i].m_data[2] += entries.m_data[j] * m_vertices[index.m_data[j]].m_data[2];

				}

				// Now we generate delta matrix

				if (delta[i].length() > sqrtLambda) {
					
				} else {
					delta[i].setConstant(0);
				}
			}

			// Now we try to calculate b where b = p + beta*(D.T * delta)

			edgeCoTranSparse = new PnSparseMatrix(m_nov,m_noedge);
			edgeCoTranSparse.transpose(m_edgeAreaOpSparse);
			edgeCoTranSparse.validate();
			

			PdVector[] DtDelSparse = PdVector.realloc(null, m_nov, 3);

			for (i = 0; i < m_nov; i++) {
				
				number = edgeCoTranSparse.getNumEntries(i);
				PiVector index = edgeCoTranSparse.getColIndices(i);
				PdVector entries = edgeCoTranSparse.getEntries(i);
				
				for (j = 0; j < number; j++) {

					DtDelSparse[i].m_data[0] += entries.m_data[j]* delta[index.m_data[j]].m_data[0];
					DtDelSparse[i].m_data[1] += entries.m_data[j]* delta[index.m_data[j]].m_data[1];
					DtDelSparse[i].m_data[2] += entries.m_data[j]* delta[index.m_data[j]].m_data[2];
				}
				DtDelSparse[i].multScalar(beta);

			}
			
			b = PdVector.realloc(null, m_nov, 3);

			for (i = 0; i < m_nov; i++) {
				b[i].add(m_vertices[i], DtDelSparse[i]);
			}

			// Now generating the matrix A = I + (beta) * (D.T * D) + da * (r.T * r )

			dTdSparse = new PnSparseMatrix(m_nov,m_nov);
			// D^T D and R^T R are formed by sparse products, and the matrices are validated before
			// they are added.
			PnSparseMatrix.multMatrices(edgeCoTranSparse, m_edgeAreaOpSparse, dTdSparse);
			dTdSparse.multScalar(beta);
			
			regMatTranSparse = new PnSparseMatrix(m_nov, m_noedge);
			regMatTranSparse.transpose(m_edgeRegSparse);
			rTrSparse = new PnSparseMatrix(m_nov,m_nov);
			PnSparseMatrix.multMatrices(regMatTranSparse,m_edgeRegSparse, rTrSparse);
			rTrSparse.multScalar(alpha_0);
			
			idenSparse = new PnSparseMatrix(m_nov,m_nov);
			for (i=0; i<m_nov;i++) {						
						idenSparse.setEntry(i, i, 1);
			}
			idenSparse.validate();
			
			dTdSparse.validate();
			rTrSparse.validate();

			ASparse = new PnSparseMatrix(m_nov,m_nov);
			ASparse.add(idenSparse, dTdSparse);
			ASparse.validate();
			ASparse.add(rTrSparse);
			
			PdVector bx = new PdVector(m_nov);
			PdVector by = new PdVector(m_nov);
			PdVector bz = new PdVector(m_nov);
			
			for (i=0; i<m_nov; i++) {
				bx.m_data[i] = b[i].m_data[0];
				by.m_data[i] = b[i].m_data[1];
				bz.m_data[i] = b[i].m_data[2];
			}
		    
			PdVector prx, pry, prz;
			prx = new PdVector(m_nov);
			pry = new PdVector(m_nov);
			prz = new PdVector(m_nov);
			
			PnCSparseCholesky.solve(ASparse, prx, bx);
			PnCSparseCholesky.solve(ASparse, pry, by);
			PnCSparseCholesky.solve(ASparse, prz, bz);
			
			
			for (i=0;i<m_nov;i++) {
				geom.setVertex(i,prx.m_data[i],pry.m_data[i],prz.m_data[i]);
			}
			
			// Normals are remade each pass, but geom.update runs only after the loop.
			geom.makeElementNormals();
			geom.makeVertexNormals();
			
			alpha_0 /= 2;
			beta *= speedFac;

			noiter++;
		}
		geom.update(geom);
		((PgElementSet) m_geom).makeElementNormals();
		long enTime = new Date().getTime();
		System.out.println(" Total time taken during calculation : "+(enTime - stTime));
		System.out.println(" Total iteration during calculation : "+noiter);
		
		return;
	}
	
	
	//**************************************************************************************************			
		
		// Index of the smallest entry; a near-zero minimum is overwritten and skipped
		public int nozeroMin(PdVector vec) {
		
		double min ; 
		int indexofMin;
		
		min = vec.min();
		
		indexofMin = vec.indexOfMin();
		
		vec.getSize();
		
		// A minimum below 0.001 is overwritten with 100000 in the caller's vector and the next
		// smallest index is returned; only one entry is replaced, so {0.0005, 0.0002, 0.5} returns
		// index 0.
		if (min<0.001) {
			vec.m_data[indexofMin] = 100000.0;
			indexofMin = vec.indexOfMin();
		} 
		return indexofMin;
	}
	
	// Here one step of centroid smoothing taken in the code as 
	// general equation x = x + sw * (x_c - x)
	public void smoothCentroidStep() {
		
		int v, w , j;
		double weight;
		double dihAngle = m_dihArr.average();
		// sw = 1 / (2 mean dihedral), about 0.159 for a mean of pi; avgDihedral and starValence
		// must have run first.
		double sw = 1/(2*dihAngle);
		m_regVector = PdVector.realloc(null, m_nov, 3);
		m_regDir = PdVector.realloc(null, m_nov, 3);
		m_regDir2 = PdVector.realloc(null, m_nov, 3);

		PdVector vertices[] = PdVector.copyNew(m_vertices); // clone old vertices
		PdVector normals[] = PdVector.copyNew(m_geom2.getVertexNormals()); //clone old normals

		for (v = 0; v < m_nov; v++) {
			// Vertices tagged 14 keep their copied position, so their displacements are zero.
			if (m_geom2.getVertex(v).hasTag(14))
				continue;
			PdVector center = new PdVector(3);
			PdVector avgNormal = PdVector.copyNew(m_geom2.getVertexNormal(v)); // will also be regularized
			weight = 0;

			// Find the regularized edge center and the regularized average normal in the link

			int linkSize = m_valence[v].getSize();

			for (j = 0; j < linkSize; j++) {
				// w is the vertex != v and incident to v
				w = m_valence[v].getEntry(j);
				// Link vertices are weighted by their distance, so farther neighbours pull harder;
				// neighbours 1 and 3 away weigh 1/4 and 3/4.
				double locDist = m_geom2.getVertex(w).dist(m_geom2.getVertex(v));
				// Accumulating the edge lengths as weights
				weight += locDist;
				center.add(locDist, m_geom2.getVertex(w));
				// generating average normal 
				avgNormal.add(m_geom2.getVertexNormal(w));
			}
			
			// normalising center
			center.multScalar(1/weight);
			// normalising normal 
			avgNormal.normalize();
			// The averaged normal is the vertex's own normal plus those of its link, normalized.
			normals[v] = avgNormal;

			m_regVector[v].add(center);

			// The copy moves the fraction sw toward the weighted centre.
			vertices[v].blend(1 - sw, vertices[v], sw, center); // the regularized vertices v
		}

		for (int i = 0; i < m_nov; i++) {
			// vector from vertices to regularized vertices
			PdVector dir = PdVector.subNew(vertices[i], m_vertices[i]);
			// m_regDir2 keeps the whole move and m_regDir its part orthogonal to the averaged
			// normal.
			m_regDir2[i].add(dir);
			// Project it to separate the normal part
			dir.orthogonalPart(dir, normals[i]);
			m_regDir[i].add(dir);
		}
	}

	/** 
	 *   Computes one regularization step: every vertex is moved towards the
	 *   distance weighted centroid of its link, and the resulting displacement
	 *   and its part orthogonal to the averaged normal are stored.
	 */
	public void smoothCentroidStepForL0() {
			
		PdVector centerForL0 = null;
		PdVector normal = null;
		PdVector direction = null;
		// Same step as smoothCentroidStep; afterwards m_regVector holds the centre plus both
		// displacements and m_diffLength its length.
		double dihAngle = m_dihArr.average();
		double sw = (1.0/(2*dihAngle));
		m_regVector =   PdVector.realloc(null, m_nov, 3);
		m_regDir = PdVector.realloc(null, m_nov, 3);
		m_regDir2 = PdVector.realloc(null, m_nov, 3);
		m_diffLength = new PdVector(m_nov);
		PdVector[] vertices = PdVector.copyNew(m_vertices);
		PdVector[] normals = PdVector.copyNew(m_geom2.getVertexNormals());
		for(int v = 0; v<m_nov; v++){
			if (m_geom2.getVertex(v).hasTag(14))
				continue;
			centerForL0 =  new PdVector(3);
			PdVector avgnormal = PdVector.copyNew(m_geom2.getVertexNormal(v));
			double weight = 0.0;
			double locDist = 0.0;
			int linkSize = m_valence[v].getSize();
			for(int j = 0; j<linkSize; j++){
				int w = m_valence[v].getEntry(j);
				locDist  = (m_geom2.getVertex(w) ).dist(m_geom2.getVertex(v)  );
				weight += locDist;
				centerForL0.add(locDist,m_geom2.getVertex(w));
				avgnormal.add(m_geom2.getVertexNormal(w));
			}
			centerForL0.multScalar(1/weight);
			avgnormal.normalize();
			normals[v] = avgnormal;
			m_regVector[v].add(centerForL0);
			vertices[v].blend(1-sw, vertices[v], sw, centerForL0); 
		}
		for(int i = 0; i<m_nov; i++){
			normal = normals[i];
			direction = PdVector.subNew(vertices[i], m_vertices[i]);
			m_regDir2[i].add(direction);
			direction.orthogonalPart(direction, normal);
			m_regDir[i].add( direction);
			m_regVector[i].add(m_regDir[i],m_regDir2[i]);
			m_diffLength.m_data[i] = m_regVector[i].length();
		}
		
		
	}	/** 

	 *   Smoothes the mesh for the configured number of iterations using the
	 *   centroid regularization. Vertices whose regularization vector is shorter
	 *   than the average are additionally moved along it.
	 */
	public void metriclap() {
		long stTime = new Date().getTime();
		PgElementSet geom = (PgElementSet)m_geom;
		int noi = m_noItera.getValue();
		avgDihedral();
		starValence();	
		double dihAngle= m_dihArr.average();
		// m_sw = 4 / dih^2; a mean dihedral of pi gives about 0.405.
		m_sw = (double) 4/(dihAngle*dihAngle);
		// Each iteration recomputes the centroid step from the current positions and moves
		// m_vertices directly.
		for(int n = 0; n<noi; n++){
			smoothCentroidStepForL0();     
			PdVector lap[] = PdVector.copyNew(m_regVector);
			double avgLap = m_diffLength.average();
			for(int i = 0; i< m_nov; i++){
				PdVector loc = new PdVector(3);
				// Vertices whose m_diffLength is below the mean move by m_sw times m_regVector,
				// which includes the centre position; every vertex then moves by m_sw times the
				// whole and the tangential displacement.
				if(m_diffLength.m_data[i]<avgLap){
					lap[i].setConstant(0);
					loc.sub(m_regVector[i], lap[i]);	
					m_vertices[i].blendBase(m_vertices[i], m_sw, loc);
				}
				m_vertices[i].blendBase(m_vertices[i], m_sw, m_regDir2[i]);
				m_vertices[i].blendBase(m_vertices[i], m_sw, m_regDir[i]); 
			}
		}		
		// Normals and the display are refreshed only after all iterations.
		geom.makeElementNormals();
		geom.makeVertexNormals();
		geom.update((PgElementSet)m_geom);
		long enTime = new Date().getTime();
		System.out.println(" Time taken during maetric laplacian smoothing in miliseconds "+(enTime - stTime));
	}
	
	/** 
	 *   Computes for every vertex the average signed distance of the points
	 *   in its grid neighborhood along the vertex normal.
	 */
	private void highFreqInfo(){
		long stTime = new Date().getTime();
		
		// we sub divide the space containing the point cloud into small equidistant cubes			
		PdVector[] box = ((PgPointSet)m_geom).getBounds();			
		double xMin = box[0].m_data[0];
		double xMax = box[1].m_data[0];
		double yMin = box[0].m_data[1];
		double yMax = box[1].m_data[1];
		double zMin = box[0].m_data[2];
		double zMax = box[1].m_data[2];
		// Uses the same cell grid and AVL-tree buckets as bilateral.
		double gridStep =  gridSize();
			
		// We determine the number of boxes in every direction.
		int xLine = (int)((xMax - xMin)/gridStep + 1);
		int yLine = (int)((yMax - yMin)/gridStep + 1);
		int zLine = (int)((zMax - zMin)/gridStep + 1);
			
		// we organize the voxels induced by the grid containing points in the box.
		// insert the sub box in the tree
		int HR_Vert = ((PgPointSet)m_geom).getNumVertices();
		int noVert = ((PgPointSet)m_geom).getNumVertices();    
		PuAVLTree treeVert = new PuAVLTree(new boxComparator());
		for (int i =0;i<noVert;i++){ 
			int xIndex,yIndex,zIndex;
			double x = m_geom.getVertex(i).m_data[0];
			xIndex= (int)( (x -xMin)/gridStep);
			double y = m_geom.getVertex(i).m_data[1];
			yIndex= (int)((y -yMin)/gridStep); 
			double z = m_geom.getVertex(i).m_data[2];
			zIndex= (int) ((z -zMin)/gridStep);
			PjBox boxVert = new PjBox(xIndex,yIndex,zIndex);  
				Object box_Lr2 = treeVert.findNode(boxVert);
				if (box_Lr2 == null) { 
				treeVert.insert(boxVert);
				} else {
					boxVert =(PjBox)box_Lr2;
				}
				boxVert.addVertex(0,i);
			
		}	
		m_highFreqComp = new PdVector(HR_Vert);
		// Start interating over the vertices of the project. 
		for(int j = 0; j<HR_Vert; j++){
			PdVector vert_Ref = m_geom.getVertex(j);
			PdVector Vert_Norm = ((PgPointSet)m_geom).getVertexNormal(j);	
			int xIndex_Hr,yIndex_Hr,zIndex_Hr;
			double x1 = m_geom.getVertex(j).m_data[0];
			xIndex_Hr= (int)( (x1 -xMin)/gridStep);
			double y1 = m_geom.getVertex(j).m_data[1];
			yIndex_Hr= (int)((y1 -yMin)/gridStep); 
			double z1 = m_geom.getVertex(j).m_data[2];
			zIndex_Hr= (int) ((z1 -zMin)/gridStep);
			int counter = 0;
			double locAdder =0;
			int m,n,p, neighbor =2;
			for (int i = xIndex_Hr-neighbor; i<= xIndex_Hr+neighbor; i++){
				if(i<0 && i>= xLine){
					continue;
				}
				for(m = yIndex_Hr-neighbor; m<=yIndex_Hr+neighbor; m++){
					if(m<0 && m>= yLine){
						continue;
					}
					for(n = zIndex_Hr-neighbor; n<=zIndex_Hr+neighbor; n++){
						if(n<0 && n>= zLine){
							continue;
						}
						PjBox box1 = new PjBox(i,m,n);
						Object box2 = treeVert.findNode(box1);
						if(box2!= null){
							box1 = (PjBox)box2;
							PiVector vertPoint = box1.m_vertIndex;
							int noPoint = vertPoint.getSize();
							for(p = 0; p<noPoint; p++){
								int lVert = vertPoint.m_data[p];
								if(j!= lVert){
									PdVector vertLoc = m_geom.getVertex(lVert);
									PdVector d = PdVector.subNew(vertLoc,vert_Ref);
									double h = PdVector.dot(Vert_Norm,d);
									// h is the neighbour's height above the vertex along its
									// normal; the result is the mean of h over all other vertices
									// in the 5 x 5 x 5 cell block, e.g. 0.02, -0.01 and 0.05 give
									// 0.02.
									locAdder += h;
									
									counter ++;
								}
							
							}								
						}
					}
				}
			}
			// A vertex with no other vertex in its block gets 0.
			if(counter == 0 ){
				m_highFreqComp.m_data[j] = 0.0;
			}
			else{
				m_highFreqComp.m_data[j] = locAdder/counter;			
			}
			
		}
		long enTime = new Date().getTime();		
		System.out.println(" TIME TAKEN IN HFC : "+ ((enTime - stTime)/1000.0));
		
	}

	/** 
	 *   Colors the vertices according to their high frequency component.
	 */
	private void highFreqCol(){
		
		highFreqInfo();
		int red, green;
		double colorThreshold = m_colorThreshold.getValue();
		System.out.println(" Max value in HFC: " + colorThreshold);
		// m_highFreqComp is scaled in place by 1 / Color Threshold and keeps the scaled values
		// afterwards; the printed number is the threshold itself.
		m_highFreqComp.multScalar((double)1/colorThreshold);
		int noVertproc = ((PgPointSet)m_geom).getNumVertices();
		for(int j = 0; j<noVertproc;j++){
			red = 0;
			green = 0;
			double locVar = Math.abs(m_highFreqComp.m_data[j]);
			if(locVar<=0.5){
				red = (int) (255*(2.0*locVar));
				green = 255;
			}
			else {
				if(locVar>1.0){
					red = 255;
					green = 0;
				}
				else{
					red = 255;
					green = (int) (255*(2.0-(2.0*locVar))); 			
				}
			}
			
			Color col = new Color(red, green, 0);	
			((PgPointSet)m_geom).setVertexColor(j,col);	
		}
		((PgPointSet)m_geom).showVertexColors(true);
		((PgElementSet)m_geom).showElementColors(true);
		m_geom.update(m_geom);
		System.out.println(" Color field on the basis of Euclidean distance with same topology ");
		
	}

	/** 
	 *   Computes the uniform Laplacian of the given vectors over the vertex links.
	 *   
	 *@param  diff  vectors per vertex.
	 */
	public void  laplacian(PdVector[] diff){
		int k, i;
		double weight;
		PdVector loc;
		PgPointSet lapl = new PgPointSet(3);	
		// The reallocation gives zero vectors, so a vertex with an empty link keeps a zero
		// Laplacian of length 0.
		m_laplacian =   PdVector.realloc(null, m_nov, 3);
		m_magLap = new PdVector(m_nov);
		for(k = 0; k<m_nov; k++){
			// Needs m_valence from starValence.
			int valence  =  m_valence[k].getSize();		
			if(! (valence == 0)){
				// The weight divides by the full link size, while an entry equal to k itself is
				// left out of the sum; e.g. link values 1, 2, 3 and own value 1 give 2 - 1 = 1.
				weight = 1.0/ valence;
				loc =  new PdVector(3);	
				for(i = 0; i<valence; i++){
					if( m_valence[k].m_data[i] != k){
						loc.add(diff[m_valence[k].m_data[i]]);		
					}
				}
				loc.multScalar(weight);
				loc.sub( diff[k]);
				m_laplacian[k] = loc;
				m_magLap.m_data[k] =m_laplacian[k].length();
				lapl.addVertex(loc);
			}
		}
	}

	/** 
	 *   Computes a Gaussian weighted Laplacian of the given vectors over the vertex links.
	 *   
	 *@param  diff  vectors per vertex.
	 */
	public void  Gausslaplacian(PdVector[] diff){
		int noVertproc=0, k, i;
		PdVector loc, newDiff;
		noVertproc = ((PgPointSet)m_geom).getNumVertices();
		PgPointSet lapl = new PgPointSet(3);	
		m_gausslaplacian =   PdVector.realloc(null, noVertproc, 3);
		m_magLap = new PdVector(noVertproc);
		for(k = 0; k<noVertproc; k++){
			int valence  =  m_valence[k].getSize();		
			if(! (valence == 0)){
				loc = diff[k];
				// The width is the vertex's mean distance to its link and the weight exp(-|d|^2 /
				// width^2), so a difference as long as the width weighs e^-1, about 0.37.
				double sigmaDist =  m_vertStaravgDist[k].average();
				PdVector resLoc = new PdVector(3);
				double totalWeight = 0;							
				for(i = 0; i<valence; i++){
					if( m_valence[k].m_data[i] != k){
						// Differences are own minus neighbour, the opposite sign of laplacian's
						// result, and their weighted mean is stored.
						newDiff = PdVector.subNew(loc, diff[m_valence[k].m_data[i]]);
						double weightG = Math.exp(-newDiff.sqrLength()/(sigmaDist*sigmaDist));
						totalWeight +=  weightG;
						newDiff.multScalar(weightG);
						resLoc.add(newDiff);
					}
				}
				// If every link entry equals k, totalWeight stays 0 and this division gives NaN.
				resLoc.multScalar(1.0/totalWeight);
				m_gausslaplacian[k] = resLoc;
				m_magLap.m_data[k] =m_gausslaplacian[k].length();
				lapl.addVertex(loc);
			}
		}
	}

	/** 
	 *   Builds the uniform Laplacian operator matrix of the given mesh into m_lapOp.
	 */	
	public void lapMatOp(PgElementSet geom) {
		
		// number of sample points
		int numVert =  geom.getNumVertices();
		m_lapOp =  new PnSparseMatrix( numVert,numVert);
		int i, k;
		int loc = 0;
		
		double weight;
		PgVertexStar S= new PgVertexStar();
		PiVector elemIndices = PgVertexStar.getElementPerVertex(geom);
		
		for(k =0; k<numVert; k++){
			
			S.makeVertexStar(geom, k, elemIndices.m_data[k]);
			PiVector starVertInd = S.getLink();
			int valence = starVertInd.getSize();
				// Each row gets -1 / valence at every link vertex; the diagonal is set to 1 only
				// when the link lists k itself.
				for(i = 0; i< valence;i++){
					loc = starVertInd.m_data[i];
					if(loc == k){
						m_lapOp.setEntry(k, loc,1);
					}
					else{
						
						weight = 1.0/valence;
						m_lapOp.setEntry(k, loc, -weight);
					}
				}			
		}
	}

	/** 
	 *   Smoothes the mesh by repeatedly multiplying the vertex coordinates with
	 *   the identity plus the scaled negative Laplacian operator, halving the
	 *   step width each iteration, and rescales it to the original diameter.
	 */	
	public void smoothLapMat() {
	
	double dia = ((PgElementSet)m_geom).getDiameter();
	int numVert =  ((PgElementSet)m_geom).getNumVertices();
	double sw = m_stepWidth.getValue();
	int numIter = m_noItera.getValue();
	PdMatrix  vertX, vertY, vertZ, vertXR, vertYR, vertZR;

	vertX 	= new PdMatrix( numVert, 1);
	vertY 	= new PdMatrix( numVert, 1);
	vertZ 	= new PdMatrix( numVert, 1);
	vertXR 	= new PdMatrix( numVert, 1);
	vertYR 	= new PdMatrix( numVert, 1);
	vertZR 	= new PdMatrix( numVert, 1);
		
	PnSparseMatrix I  =  new PnSparseMatrix( numVert,numVert);
	PdVector diag = new PdVector(numVert);
	diag.setConstant(1);
	I.addDiagonal(diag);
	
	
	for(int n = 0; n<numIter; n++){
		PdVector[] vert = ((PgElementSet)m_geom).getVertices();
		for(int i = 0; i<numVert;i++){
			vertX.setEntry(i, 0, vert[i].m_data[0]);
			vertY.setEntry(i, 0, vert[i].m_data[1]);
			vertZ.setEntry(i, 0, vert[i].m_data[2]);
			
		}
		// The operator is rebuilt from the current mesh each iteration and scaled by -sw before
		// the identity is added.
		lapMatOp((PgElementSet)m_geom);
		m_lapOp.multScalar(-sw);
		m_lapOp.validate();
		I = new PnSparseMatrix( numVert,numVert);
		I.addDiagonal(diag);
		I.validate();
		I.add(m_lapOp);	
		// The combined matrix is made dense for the multiplication, so each iteration costs the
		// square of the vertex count.
		PdMatrix locMat = I.toPdMatrix();
		vertXR.mult(locMat,vertX);
		vertYR.mult(locMat,vertY);
		vertZR.mult(locMat,vertZ);
		// The last step is to store the new vertices!
		for(int i = 0; i<numVert;i++){
			((PgElementSet)m_geom).setVertex(i, vertXR.getEntry(i, 0), vertYR.getEntry(i, 0), vertZR.getEntry(i, 0));		
		}
		// Halving sw each iteration bounds the steps: starting at 0.5 they sum to less than 1.
		sw = 0.5 * sw;
		
	}
	// The final scaling restores the diameter the mesh had before smoothing.
	double newDiam = ((PgElementSet)m_geom).getDiameter();
	((PgElementSet)m_geom).scale(dia/newDiam);
	System.out.println(" Done ");
		
	}
	
	/** 
	 *   Smoothes the vertex positions for the configured number of iterations
	 *   using the bilateral normal filtering and the centroid regularization.
	 */
	public void regBilNormal() {
		long stTime = new Date().getTime();
		PgElementSet geom = null;
		
		int i, n, count =0;
		geom = (PgElementSet)m_geom;
		// Links, dihedral mean, step width, distance widths and normal width are all taken from
		// the mesh before the loop.
		starValence();
		avgDihedral();
		m_sw = m_stepWidth.getValue();
		avgDistFace();
		PdVector origVert[] = null;
		PdVector locDiffVec = null;
		int numIt = m_noItera.getValue();
		
		m_normalVar = m_normVar.getValue();
		bilateralNormal();
		vertUpdatefromElem();
		for(n = 0; n<numIt; n++){	
			
			
			origVert = PdVector.copyNew(m_vertices);
			// Per iteration: Tukey normal filter, plane moves and centroid step, all computed from
			// the same positions before any vertex moves.
			tukeybilateralNormal();
			vertUpdatefromElem();
			// smooth the mesh without change in normals...
			smoothCentroidStep();
			for(i = 0; i<m_nov; i++){			
				// Each vertex applies the plane move with 1 / (3 star size), then m_sw times the
				// whole and the tangential centroid displacement.
				m_vertices[i].blendBase(m_vertices[i], (double)1/(3*m_vertFace.m_data[i]), m_vertUpdated[i]);
				m_vertices[i].blendBase(m_vertices[i], m_sw, m_regDir2[i]);
				m_vertices[i].blendBase(m_vertices[i], m_sw, m_regDir[i]); 
				locDiffVec = new PdVector(3);
				locDiffVec.sub(origVert[i], m_vertices[i]);
			}
			geom.makeElementNormals();
			// m_sw shrinks by 0.7 per iteration: 0.5 becomes 0.35, then 0.245.
			m_sw = 0.7 * m_sw;	
			count ++;
		}
		geom.makeElementNormals();
		geom.makeVertexNormals();
		geom.update((PgElementSet)m_geom);
		long enTime = new Date().getTime();
		// m_angleError comes from the last filter pass.
		System.out.println(" Time taken during smoothing in miliseconds "+( enTime-stTime)+ " And number of iterations " + count + " and average error " +m_angleError.average());

	}	

	/** 
	 *   Smoothes the vertex positions for the configured number of iterations
	 *   using the centroid regularization and the Tukey bilateral normal filtering.
	 */
	public void regBilNormalTukey() {
		
		long stTime = new Date().getTime();
		int i, n;
		PgElementSet geom = null;
		geom = (PgElementSet)m_geom;
		starValence();
		avgDihedral();
		int numIt = m_noItera.getValue();
		double sw = m_stepWidth.getValue();
		int noVertproc = geom.getNumVertices();
		m_normalVar = m_normVar.getValue();
		PdVector vert[] = geom.getVertices();
		// Here smoothing starts
		for(n = 0; n<numIt; n++){		
			// smooth the mesh without change in normals...		
			
			smoothCentroidStep();
			// Neither call moves a vertex, so the three displacements applied below come from the
			// same positions.
			bilateralNormalTukey();
			
			for(i = 0; i<noVertproc;i++){
				// Weights: sw for the tangential part, 0.6 sw for the whole centroid move, and 1 /
				// (3 star size) for the plane moves.
				vert[i].blendBase(vert[i], sw, m_regDir[i]);
				vert[i].blendBase(vert[i], 0.6*sw, m_regDir2[i]);
				vert[i].blendBase(vert[i], (double)1/(3*m_vertFaceTukey.m_data[i]), m_vertUpdatedTukey[i]);
			}
			// sw shrinks by the factor 0.6 per iteration.
			sw = 0.6 * sw;
			
		}
		
		geom.makeElementNormals();
		geom.makeVertexNormals();
		geom.update((PgElementSet)m_geom);
		long enTime = new Date().getTime();
		System.out.println(" Time taken during smoothing in miliseconds "+( enTime-stTime));
	

	}

	/** 
	 *   Stores for the edges shared with a neighbour element the vertices of the
	 *   element and the opposite vertex of the neighbour element.
	 */
	public void edgeConn(PgElementSet geom) {
		
		int noe = geom.getNumElements();
		
		// Sized to the edge count; rows are filled per interior edge from its lower-index element,
		// so trailing rows stay zero.
		m_edgeConn = PiVector.realloc(null,geom.getNumEdges(),4);
		PiVector element[] = geom.getElements();
		PiVector neigh[] =  geom.getNeighbours();
		int i,j;
		int counter = 0;
		for (i = 0; i< noe; i++){
			PiVector elem = element[i];
			for(j=0;j<3;j++){
				// Skips boundary slots (-1) and edges already met from the other element.
				if(neigh[i].m_data[j]<i){
					continue;
				}
				PiVector elemNei = element[neigh[i].m_data[j]];		
				int oppVert = geom.getOppVertexLocInd(i, j);			
				int a = elem.m_data[j];
				int b = elem.m_data[(j + 1) % 3];
				int c = elem.m_data[(j + 2) % 3];
				int an =elemNei.m_data[oppVert];
				m_edgeConn[counter].m_data[0] = a;
				m_edgeConn[counter].m_data[1] = b;
				m_edgeConn[counter].m_data[2] = c;
				m_edgeConn[counter].m_data[3] = an;
				counter++;

			}
		}
	}

    public void flipModification() {
    	
    	PgElementSet geom = (PgElementSet)m_geom;
    	int nov = geom.getNumVertices();
    	int noe = geom.getNumElements();
    	double gaussThre = m_featureDetect.getValue();
    	m_gaussDiff = new PdVector(nov);
    	System.out.println(new StringBuilder(" Number of Element before Flip ").append(noe).toString());
    	PdVector gaussVec = new PdVector(nov);
    	PdVector gaussVec2 = new PdVector(nov);
    	// Gauss curvature of the unflipped mesh.
    	PwCurvature.getGaussCurvature(geom, gaussVec);
    	// Flipping happens on a clone shown in the display; m_geom is not changed.
    	PgElementSet geom2 = (PgElementSet)m_geom.clone();
    	m_display.addGeometry(geom2);
    	fitDisplays();
    	// After geom2.flipEdges the clone's curvature is recomputed, and m_gaussDiff holds the
    	// absolute change per vertex.
    	geom2.flipEdges();
    	PwCurvature.getGaussCurvature(geom2, gaussVec2);
    	for (int n = 0; n<nov; n++) {
    		m_gaussDiff.m_data[n] = Math.abs(gaussVec.m_data[n]-gaussVec2.m_data[n]);
    	}
    	PiVector[] element = geom2.getElements();
    	PiVector[] neigh = geom2.getNeighbours();
    	
    	for (int i=0; i<noe; i++)
    	{
    		PiVector elem = element[i];
    		for (int j=0; j<3; j++){
    			if (neigh[i].m_data[j]>= i) {
    				PiVector elemNei = element[neigh[i].m_data[j]];
    				int oppVert = geom2.getOppVertexLocInd(i, j);
    				int a = elem.m_data[j];
    				int b = elem.m_data[(j+1)%3];
    				int c = elem.m_data[(j+2)%3];
    				int an = elemNei.m_data[oppVert];
    				double gaussDiffa = m_gaussDiff.m_data[a];
    				double gaussDiffb = m_gaussDiff.m_data[b];
    				double gaussDiffc = m_gaussDiff.m_data[c];
    				double gaussDiffan = m_gaussDiff.m_data[an];
    				// Vertex a uses the plain threshold, the other three 1.2 times it; the element
    				// pair is tagged when the mean of the four changes exceeds 1.2 times the
    				// threshold, e.g. changes 0.02, 0.01, 0.01, 0.01 with threshold 0.01 give
    				// 0.0125.
    				if (gaussDiffa > gaussThre) {
    					geom2.setTagVertex(a, 1);
    				}
    				if (gaussDiffb > 1.2*gaussThre) {
    					geom2.setTagVertex(b, 1);
    				}
    				if (gaussDiffc > 1.2*gaussThre) {
    					geom2.setTagVertex(c, 1);
    				}
    				if (gaussDiffan > 1.2*gaussThre) {
    					geom2.setTagVertex(an, 1);
    				}
    				double loc = (gaussDiffa + gaussDiffb + gaussDiffc + gaussDiffan)/4;
    				if (loc > 1.2*gaussThre) {
    					geom2.setTagElement(neigh[i].m_data[j], 1);
    					geom2.setTagElement(i, 1);
    				}
    				
    			}
    		}
    		
    	}
    	geom2.update(geom2);
    	// Elements to be flipped step 2.
    	
    	boolean[] flipTag = new boolean[noe];
    	// A tagged element with all three vertices tagged is flipped with each tagged neighbour
    	// whose vertices are also tagged; flipTag marks both elements of a flip, and marked
    	// elements are passed over as outer element or as partner.
    	for (int i=0; i<noe; i++){
    		
    		if((geom2.getElement(i).hasTag(1)) && (!flipTag[i])) {
    			
    			PiVector elemSelected = geom2.getElement(i);
    			if ((geom2.hasTagVertex(elemSelected.m_data[0], 1)) && (geom2.hasTagVertex(elemSelected.m_data[1], 1)) && (geom2.hasTagVertex(elemSelected.m_data[2], 1)))
    			{
    				PiVector neighElem = geom2.getNeighbour(i);
    				int size = neighElem.getSize();
    				for(int j=0; j<size; j++)
    				{
    					if ((geom2.getElement(neighElem.m_data[j]).hasTag(1)) && (!flipTag[neighElem.m_data[j]])){
    						PiVector neighElement = geom2.getElement(neighElem.m_data[j]);
    						if ((geom2.hasTagVertex(neighElement.m_data[0], 1)) && (geom2.hasTagVertex(neighElement.m_data[1], 1)) && (geom2.hasTagVertex(neighElement.m_data[2], 1))){
    							flipTag[neighElem.m_data[j]] = true;
    							flipTag[i] = true;
    							geom2.clearTagElement(i, 1);
    							geom2.clearTagElement(neighElem.m_data[j], 1);
        						// The edge is chosen by its local index j in element i's neighbour
        						// list.
        						PwCleanMesh.flipEdge(geom2, i, j);
    						
    							}
    						}
    					} 
    				}
    			
    			}  
    		} 
    	geom2.update(geom2);
    	PwCurvature.getGaussCurvature(geom2, gaussVec);
    	System.out.println(new StringBuilder(" Average of the absolute difference ").append(m_gaussDiff.average()).toString());
    	}
    
    public void diffCoSmooth() {
    	starValence();
    	PgElementSet geom = (PgElementSet) m_geom;
    	PdVector[] vert = geom.getVertices();
    	// laplacian needs the links from starValence just above.
    	laplacian(vert);
    	double sw = m_stepWidth.getValue();
    	int nov = geom.getNumVertices();
    	int noe = geom.getNumElements();
    	PdVector[] bD = PdVector.realloc(null, nov+noe, 3);
    	PnSparseMatrix bDx = new PnSparseMatrix(nov+noe, 1);
    	PnSparseMatrix bDy = new PnSparseMatrix(nov+noe, 1);
    	PnSparseMatrix bDz = new PnSparseMatrix(nov+noe, 1);
    	PnSparseMatrix A = new PnSparseMatrix(nov+noe, nov);
    	// Rows 0 to nov-1 of A hold the uniform Laplacian stencil and rows from nov on hold 1/3 at
    	// each element's corners; bD holds the matching right-hand sides.
    	for (int i = 0; i<nov; i++) {
    		// Fitting value of Vertex i 
    		int valence = m_valence[i].getSize();
    		PdVector loc = new PdVector(3);
    		for (int j=0; j<valence; j++){
    			if (m_valence[i].m_data[j]== i) {
    				A.setEntry(i, m_valence[i].m_data[j], 1.0);
    			}
    			else {
    				loc.add(m_laplacian[m_valence[i].m_data[j]]);
    				A.setEntry(i, m_valence[i].m_data[j], -(1./valence));
    			}
    		}
    		// The target is the sum of the link vertices' Laplacians and the vertex's own, divided
    		// by the link size plus 1; five link values of 0.1 and an own value of 0.4 give 0.9 /
    		// 6 = 0.15.
    		loc.add(m_laplacian[i]);
    		loc.multScalar(1./(valence+1));
    		bD[i] = loc;
    		bDx.setEntry(i, 0, loc.m_data[0]);
    		bDy.setEntry(i, 0, loc.m_data[1]);
    		bDz.setEntry(i, 0, loc.m_data[2]);
    	}
    	
    	for (int i=0; i < noe; i++)
    	{
    		PiVector elemIndices = geom.getElement(i);
    		for (int j=0; j<3; j++){
    			A.setEntry(nov+i, elemIndices.m_data[j], (1./3));
    			// Element rows hold the element centroids.
    			bD[nov+i].add(vert[elemIndices.m_data[j]]);
    		}
    		bD[nov+i].multScalar(1./3);
    		bDx.setEntry(nov+i, 0,bD[nov+i].m_data[0]);
    		bDy.setEntry(nov+i, 0,bD[nov+i].m_data[1]);
    		bDz.setEntry(nov+i, 0,bD[nov+i].m_data[2]);
    		
    	}
    	for(int i=0; i< nov; i++)
    	{
    		// The vertex rows of bD move the vertices, by Alpha times the averaged Laplacian.
    		vert[i].blendBase(vert[i], sw, bD[i]);
    	}
    
    	geom.update(geom);
    	geom.makeElementNormals();
    	geom.makeVertexNormals();
    }
    
    public void meanDiffSmooth() {
    	starValence();
    	PgElementSet geom = (PgElementSet) m_geom;
    	PdVector[] vert = geom.getVertices(); 
    	laplacian(vert);
    	double sw = m_stepWidth.getValue();
    	int nov = geom.getNumVertices();
    	PdVector[] bD = PdVector.realloc(null, nov, 3);
    	for (int i = 0; i<nov; i++) {
    		// Fitting value of Vertex i 
    		int valence = m_valence[i].getSize();
    		PdVector loc = new PdVector(3);
    		for (int j=0; j<valence; j++){
    			if (m_valence[i].m_data[j]!= i) {
    				loc.add(m_laplacian[m_valence[i].m_data[j]]);
    			}
    		}
    		// The link Laplacians, leaving out any entry equal to i, are summed and divided by the
    		// full link size; a link of five with 0.1 each gives 0.1.
    		loc.multScalar(1./valence);
    		bD[i] = loc;
    	}
    	
    	for(int i=0; i< nov; i++)
    	{
    		// Each vertex moves by Alpha times that mean.
    		vert[i].blendBase(vert[i], sw, bD[i]);
    	}
    
    	geom.update(geom);
    	geom.makeElementNormals();
    	geom.makeVertexNormals();
    }
    
    public void flipMod2() {
    	
    	// Testing time taken:
    	long stTime = new Date().getTime();
    	
    	PgElementSet geom = (PgElementSet)m_geom;
    	int nov = geom.getNumVertices();
    	int noe = geom.getNumElements();
    	double gaussThre = m_featureDetect.getValue();
    	PdVector gaussVec = new PdVector(nov);
    	// Curvature is taken once from the unflipped mesh and serves as the before value for every
    	// edge.
    	PwCurvature.getGaussCurvature(geom, gaussVec);
    	PgElementSet geom2 = (PgElementSet)m_geom.clone();
    	// Edges are tested and flipped on a clone shown in the display.
    	m_display.addGeometry(geom2);
    	fitDisplays(); 
    	PiVector[] element = geom2.getElements();
    	PiVector[] neigh = geom2.getNeighbours();
    	geom2.makeElementNormals();
    	geom2.makeNeighbour();
    	for (int i=0; i<noe; i++) {
    		PiVector elem = element[i];
    		for (int j=0; j<3; j++) {
    			if (neigh[i].m_data[j]>=i) {
    				
    				PiVector elemNei = element[neigh[i].m_data[j]];
    				int neighIndex = neigh[i].m_data[j];
    				int oppVert = geom2.getOppVertexLocInd(i, j);
    				int a = elem.m_data[j];
    				int b = elem.m_data[(j+1)%3];
    				int c = elem.m_data[(j+2)%3];
    				int an = elemNei.m_data[oppVert];
    				// The before energy of an edge is the mean squared Gauss curvature of its four
    				// vertices; curvatures 0.1, 0.2, 0 and 0 give 0.0125.
    				double gaussEdge = 0.25*(Math.pow(gaussVec.m_data[a], 2) + Math.pow(gaussVec.m_data[b], 2) + Math.pow(gaussVec.m_data[c], 2) + Math.pow(gaussVec.m_data[an], 2));
    				PwCleanMesh.flipEdge(geom2, i, j);
    				// Now to check the gaussian on the basis of the change in Gaussian
    				double gVerta = PwCurvature.getGaussCurvature(geom2, a, -1);
    				// After the trial flip the four curvatures are recomputed on the clone, giving
    				// the after energy.
    				double gVertb = PwCurvature.getGaussCurvature(geom2, b, -1);
    				double gVertc = PwCurvature.getGaussCurvature(geom2, c, -1);
    				double gVertan = PwCurvature.getGaussCurvature(geom2, an, -1);
    				double gEdgeFlip = 0.25*(Math.pow(gVerta, 2) + Math.pow(gVertb, 2) + Math.pow(gVertc, 2) + Math.pow(gVertan, 2));
    				// The same edge is flipped eleven more times, found each time through the
    				// neighbour's position in neigh[i]; with the trial flip that makes twelve, an
    				// even count, so when each flip toggles the pair's diagonal the clone ends
    				// with the diagonal it started with.
    				for (int k=0; k<11; k++) {
    					int locInd = neigh[i].getIndexOf(neighIndex);
    					PwCleanMesh.flipEdge(geom2, i, locInd);
    				}
    				// A pair is tagged when the energy drops by more than the Feature Threshold
    				// and the normals' dot product exceeds 0.25 in magnitude.
    				if (Math.abs(gEdgeFlip - gaussEdge)> gaussThre) {
    					if (gEdgeFlip < gaussEdge) {
    						double angle = PdVector.dot(geom2.getElementNormal(i), geom2.getElementNormal(neighIndex));
    						if (Math.abs(angle)> 0.25){
    							geom2.setTagElement(i, 1); 
    							geom2.setTagElement(neighIndex, 1);						
    						}
    					}
    				}
    			}
    		}
    	}
    	
    	geom2.makeElementNormals();
    	geom2.makeVertexNormals();
    	geom2.update(geom2);
    	// Second pass: each tagged element is flipped with every tagged neighbour found, and both
    	// tags are cleared after each flip.
    	for(int i=0; i< noe; i++) {
    			if (geom2.hasTagElement(i,1)) {
    			PiVector selNeigh = geom2.getNeighbour(i);
    			int selNeighSize = selNeigh.getSize();
    			for(int j=0; j< selNeighSize; j++) {
    				int elemInd = selNeigh.m_data[j];
    				if (geom2.hasTagElement(elemInd, 1)) {
    					System.out.println(new StringBuilder(" Selected elements  ").append(i).append(" and ").append(elemInd).toString());
    					PwCleanMesh.flipEdge(geom2, i, j);
    					geom2.clearTagElement(i, 1);
    					geom2.clearTagElement(elemInd, 1);
    				}
    			}
    		}
    	}
    	geom2.update(geom2);
    	
    	
    	long endTime = new Date().getTime();
    	System.out.println(new StringBuilder(" Time taken  ").append(endTime - stTime).toString());
    }
    
    public void smoothLap () {
    	
    	long stTime = new Date().getTime();
    	
    	starValence();
    	int numIt = m_noItera.getValue();
    	double sw = m_stepWidth.getValue();
		double sw2 = m_stepWidth2.getValue();
		// charCurv is refreshed from the Feature Threshold slider here, for coeffAMCF below.
		charCurv = m_featureDetect.getValue();
		for (int n = 0; n < numIt; n++) {
		// The positions are copied each iteration to measure this iteration's displacement.
		PdVector[] origVert = PdVector.copyNew(((PgElementSet)m_geom).getVertices());
		// The Laplacian, curvature coefficients and area weights are all computed before any
		// vertex moves.
		laplacian(m_vertices);
		coeffAMCF();
		areaWeight();
		
		//Blend values for accelerated MCF
		for (int i = 0; i < m_nov; i++) {
			//First for explicit motion
			m_vertices[i].blendBase(m_vertices[i], sw, m_laplacian[i]);
			//Now for implicit creep onto charcurv
			m_vertices[i].blendBase(m_vertices[i], sw2, m_vertCoeff[i]);
		}
		//Compute Difference of Smoothed position from original
		PdVector[] diff = PdVector.realloc(null, m_nov, 3);
		// diff is each vertex's displacement from its copied position.
		for (int i = 0; i < m_nov; i++) {
			diff[i].sub(origVert[i], m_vertices[i]);
		}
		//Take average of every vertex's incident neighbors' differences
		PdVector[] avgDiff = PdVector.realloc(null, m_nov, 3);
		// Each displacement has the mean displacement of its link subtracted, leaving its
		// deviation from the neighbourhood.
		for (int i = 0; i < m_nov; i++) {
			avgDiff[i].setConstant(0);
			int starVal = m_valence[i].getSize();
			for (int j=0; j < starVal; j++) {
				avgDiff[i].add(diff[m_valence[i].m_data[j]]);		
				}
			avgDiff[i].multScalar(1.0/starVal);

			//Subtract this from the individual difference
			diff[i].blendBase(diff[i], -1.0, avgDiff[i]);
		}	
		
		//Move vertices in direction of difference
		for (int i = 0; i < m_nov; i++) {
			// Vertices move by sw2 times that deviation, or by 0.98 once sw2 reaches 0.82.
			if (sw2 < 0.82)   m_vertices[i].blendBase(m_vertices[i], sw2, diff[i]);
			else   m_vertices[i].blendBase(m_vertices[i], 0.98, diff[i]);
		}
		
		// sw halves and sw2 grows by 1% per iteration; from 0.05, sw2 reaches about 0.082 after 50
		// iterations.
		sw *= 0.5;
		sw2 *= 1.01;
		}
		((PgElementSet)m_geom).makeElementNormals();
		((PgElementSet)m_geom).makeVertexNormals();
		((PgElementSet)m_geom).update((PgElementSet)m_geom);
    	
		long enTime = new Date().getTime();
    	System.out.println(new StringBuilder(" Time taken during smoothing in miliseconds ").append(enTime - stTime).toString());

    }
    
    public void smoothLapDiff() {
    	int noVertproc = ((PgPointSet) m_geom).getNumVertices();
    	PdVector[] vertGeom = ((PgElementSet)m_geom).getVertices();  
    	double lambda =  m_featureDetect.getValue();
    	// Each outer iteration runs the whole smoothLap, which itself loops m_noItera times, so
    	// the default 50 gives 2500 smoothLap iterations.
    	int noiter = m_noItera.getValue();
    	m_stepWidth2.getValue();
    	double beta = 0.001;
    	
    	// Main algorithm
    	
    	for(int n = 0; n<noiter; n++) {
    		PdVector[] origVert = PdVector.copyNew(((PgElementSet)m_geom).getVertices());
    		PdVector[] diffLap = PdVector.realloc(null, noVertproc, 3);
    		// The displacement of one smoothLap run is measured against the positions copied just
    		// before it.
    		smoothLap();
    		for (int i =0; i<noVertproc; i++) {
        		diffLap[i].sub(origVert[i], m_geom.getVertex(i));
        	}
    		
    		
    		// Laplacian of the temp Laplacian 
    		laplacian(diffLap);
    		PdVector[] diffLapCopy = PdVector.copyNew(diffLap);
    		int counter = 0;
    		for (int i =0; i<noVertproc; i++) {
    			// Zeroes the copies of vertices whose displacement Laplacian is below lambda /
    			// beta; with Feature Threshold 0.01 and beta 0.001 the cut is 10, then about 7.1
    			// after beta grows by 1.4.
    			if (m_magLap.m_data[i] < lambda/beta) {
    				 diffLapCopy[i].setConstant(0);
    				 counter++;
    		} 
    	    }
    		PdVector[] diffLoc = PdVector.realloc(null, noVertproc, 3); 
    		for( int i = 0; i<noVertproc; i++) {
    			// diffLoc keeps the displacement only at the zeroed vertices, so those vertices
    			// get beta times their smoothing displacement back.
    			diffLoc[i].sub(diffLap[i], diffLapCopy[i]);
    		}
    		System.out.println(new StringBuilder(" Number of zero component ").append(counter).toString());
    		// Add the sum to the geometry vertices
    		for (int i = 0; i<noVertproc; i++) {
    			vertGeom[i].blendBase(vertGeom[i], beta, diffLoc[i]);
    		}
    		// beta grows by 1.4 per outer iteration, lowering the cut each time.
    		beta*= 1.4; 
    	}
    	System.out.println(" Laplacian with modification done ");

    	
    }
    
    public void colorLap() {
    	
    	// colot vertices on the basis of absolute vector value of the laplacian
    	PdVector[] vert = ((PgPointSet)m_geom).getVertices();
    	// laplacian needs m_valence from an earlier starValence call; the Laplacian lengths
    	// divided by the Speed Factor drive the colArea ramp.
    	laplacian(vert);
    	double colorThreshold = m_color.getValue();
    	m_magLap.multScalar(1./colorThreshold);
    	// Color the vertices
    	int noVertproc = ((PgPointSet) m_geom).getNumVertices();
    	for (int j=0; j<noVertproc; j++) {
        	int red = 0;
        	int green = 0;
        	double locVar = Math.abs(m_magLap.m_data[j]);
        	if (locVar<=0.5) {
        		red = (int)(255 * (2*locVar));
        		green = 255;
        	}
        	else {
        		if (locVar>1)
        		{
        			red = 255;
        			green = 0; 
        		}
        		else {
        			red = 255;
        			green = (int)(255 * (2- 2*locVar));
        		}
        	}
        	Color col = new Color(red, green, 0);
    		((PgPointSet) m_geom).setVertexColor(j, col);
    	}
    	((PgPointSet) m_geom).showVertexColors(true);
		((PgElementSet) m_geom).showElementColors(true);
		m_geom.update(m_geom);
		System.out.println(" Color field on the basis of Lapalacian ");
    	
    	
    }


	 private void areaWeight() {

	        PgVertexStar S = new PgVertexStar();
	        m_areaWeight = new PdVector(m_nov);
	        
	        for(int k = 0; k < m_nov; k++) {
	            // Needs m_elemperVert from actionPerformed.
	            S.makeVertexStar((PgElementSet)m_geom, k, m_elemperVert.m_data[k]);
	            PiVector Neigh_Ind = S.getElement();
	            //Area of these Elements
	            PdVector Neigh_Area = new PdVector(Neigh_Ind.getSize());
	            int size = Neigh_Ind.getSize();
	            // Mean incident element area; means below 3e-10 are replaced by 0.001.
	            for(int kn = 0; kn < size; kn++)
	            	Neigh_Area.m_data[kn] = ((PgElementSet)m_geom).getAreaOfElement(Neigh_Ind.m_data[kn]);
	            
	            //Assign average value to m_areaweight
	            if(Neigh_Area.average() < 0.0000000003)
	                m_areaWeight.m_data[k] = 0.001;
	            else
	                m_areaWeight.m_data[k] = Neigh_Area.average();
	        }
	        
	    }

    
    /* Feature detection Starts here*/
    
    public void feature() {
    	
    	PgElementSet.triangulate((PgElementSet) m_geom);
    	int vertNumb = ((PgPointSet) m_geom).getNumVertices();
    	PdVector gValue = new PdVector(vertNumb);
    	// Gauss curvature per vertex; the mean and largest absolute values are printed, then the
    	// values divided by the Color Threshold drive the colArea ramp.
    	PwCurvature.getGaussCurvature((PgElementSet) m_geom, gValue);
        double colorThreshold = m_colorThreshold.getValue();
        double loc=0;
        for (int i=0; i<vertNumb; i++ ) {
        	loc+= Math.abs(gValue.m_data[i]);
        }
        loc/=vertNumb;
        System.out.println(new StringBuilder(" Avg value in gauss: ").append(loc).toString());
        System.out.println(new StringBuilder(" Max value in gauss: ").append(gValue.maxAbs()).toString());
    	gValue.multScalar(1./colorThreshold);
    	// Color the vertices
    	int noVertproc = ((PgPointSet) m_geom).getNumVertices();
    	for (int j=0; j<noVertproc; j++) {
        	int red = 0;
        	int green = 0;
        	double locVar = Math.abs(gValue.m_data[j]);
        	if (locVar<=0.5) {
        		red = (int)(255 * (2*locVar));
        		green = 255;
        	}
        	else {
        		if (locVar>1)
        		{
        			red = 255;
        			green = 0; 
        		}
        		else {
        			red = 255;
        			green = (int)(255 * (2- 2*locVar));
        		}
        	}
        	Color col = new Color(red, green, 0);
    		((PgPointSet) m_geom).setVertexColor(j, col);
    	}
    	((PgPointSet) m_geom).showVertexColors(true);
		((PgElementSet) m_geom).showElementColors(true);
		m_geom.update(m_geom);
		System.out.println(" Color field on the basis of Gaussian curvature ");
    }
    
    
    public void featurePrinc() {
    	PgElementSet.triangulate((PgElementSet) m_geom);
    	int vertNumb = ((PgPointSet) m_geom).getNumVertices();
    	// Two vectors of vertex length receive the principal curvatures; only the first is used
    	// for coloring.
    	PdVector[] pcValue = PdVector.realloc(null, 2, vertNumb);
    	PwCurvature.getPrincipalCurvatures((PgElementSet) m_geom, null, pcValue, null);
    	System.out.println(new StringBuilder(" Max value in principle curvature: ").append(pcValue[0].max()).toString());
    	double colorThreshold = m_colorThreshold.getValue();
    	pcValue[0].multScalar(1./colorThreshold);
    	// Color the vertices
    	int noVertproc = ((PgPointSet) m_geom).getNumVertices();
    	for (int j=0; j<noVertproc; j++) {
        	int red = 0;
        	int green = 0;
        	double locVar = Math.abs(pcValue[0].m_data[j]);
        	if (locVar<=0.5) {
        		red = (int)(255 * (2*locVar));
        		green = 255;
        	}
        	else {
        		if (locVar>1)
        		{
        			red = 255;
        			green = 0; 
        		}
        		else {
        			red = 255;
        			green = (int)(255 * (2- 2*locVar));
        		}
        	}
        	Color col = new Color(red, green, 0);
    		((PgPointSet) m_geom).setVertexColor(j, col);
    	}
    	((PgPointSet) m_geom).showVertexColors(true);
		((PgElementSet) m_geom).showElementColors(true);
		m_geom.update(m_geom);
		System.out.println(" Color field on the basis of Max Principle Curvature");
    }
    
    
    /* Events listening starts here */

    @Override
    public boolean update(Object event) {
        // Each slider event only prints the new value and reports it handled; routines read the
        // sliders when they run, except charCurv, which is copied only in init and smoothLap.
        if (event == m_gaussVar) {
            System.out.println("Current Value of Gaussian Variance: " + m_gaussVar.getValue());
            return true;
        }

        if (event == m_colorThreshold) {
            System.out.println("Current Value of color threshold: " + m_colorThreshold.getValue());
            return true;
        }
        
        if (event == m_featureDetect) {
            System.out.println("Current Value of feature threshold: " + m_featureDetect.getValue());
            return true;
        }
        if (event == m_stepWidth) {
            System.out.println("Current Step size: " + m_stepWidth.getValue());
            return true;
        }
        if (event == m_color) {
        	System.out.println("Speed Factor: " + m_color.getValue());
        	return true;
        }
        
        if (event == m_noItera) {
        	System.out.println("Number of Iteration: " + m_noItera.getValue());
        	return true;
        }
        if (event == m_stepWidth2) {
        	System.out.println("Step width 2: " + m_stepWidth2.getValue());
        	return true;
        }
        if (event == m_normVar) {
        	System.out.println("Normal variation: " + m_normVar.getValue());
        	return true;
        }
        
        // Other events go to the base class.
        return super.update(event);
    }
}
