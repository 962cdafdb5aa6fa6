package dev.denoising.SmoothOp;

import dev.denoising.Box.PjBox;
import dev.denoising.Box.boxComparator;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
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

import jvx.geom.PgVertexStar;
import jvx.numeric.PnSparseMatrix;
import jvx.util.PuAVLTree;

/**
 * Smoothing project: sets up the parameter controls and the model loading, and carries
 * the bilateral, star-valence and frequency-domain smoothing steps.
 */
public class PjSmoothOp extends PjProject
					  implements ActionListener
{
    private static final long serialVersionUID = 1L;
    private static String  m_defFileName = "models/numeric/Octahedron_noisy_512.jvx";

    protected String       m_fileName;
    protected PjImportModel   m_import;
    protected PgElementSet   m_refGrid = new PgElementSet(3);
	protected PuDouble        m_threshold;
	protected PuDouble        m_gaussVar;	
	protected PuInteger       m_iteration;
	protected PdVector     m_errBil;
	protected PdVector     m_dihArr;
	protected PdVector     m_highFreqComp;
	protected PdVector     m_vertexStarArea;
	protected PgElementSet   m_geomCopy;
	protected PgElementSet   m_geom2;
	protected PuDouble       m_colorThreshold;
	protected PuDouble       m_featureDetect;
	protected PuDouble		m_stepWidth;
	protected PuDouble		m_normVar;
	protected PuDouble		m_stepWidth2;
	protected PuDouble		m_color;
	protected PuInteger      m_noItera;
	
	
        protected PdVector     m_areaWeight;
        protected PdVector[] m_vertCoeff;
        protected PdVector[] m_vertReg;
       
        protected PdVector[] m_vertMean;
        protected PdVector[] m_areavertCoeff;
        protected PdVector[] m_vertCoeffField;
        protected PnSparseMatrix m_edgeCotan;
        protected PdVector    m_magLap;
        protected PdVector[] m_laplacian;	
	protected PdMatrix m_edgeReg;	
	protected PdMatrix m_locMat;	
	protected PdMatrix m_edgeAreaOp;
	protected int 	m_nov;
	protected int 	m_noe;
	protected int 	m_noedge;
	// Geometrical information of input triangulated model.
    protected PdVector[] m_vertices;
    protected PiVector[] m_elements;
    protected PdVector[] m_elemNormals;
	
	// Topological information of input triangulated model
	protected PiVector[] m_elemNeigh;
	protected PiVector m_elemperVert;	
	// Link vertices of each vertex star and per-star distances
	PiVector[] m_valence;
	PdVector[] m_vertStaravgDist;
	
	// for storing anisotropic areas
    protected PdVector[] anisoAreaGrad;
    protected PdVector[] volGrad;
    protected boolean[] onEdge;
    protected PdVector m_mean;
    protected PdVector[] aVolGrad;
    protected PdVector m_curvMag;
    double charCurv;
    
	PdVector m_centroid;
	
	
	PdVector m_avgDistFacet;	
	PdVector[] m_vertUpdated;
	
	// Vertices in one face
	PiVector m_vertFace;

    double m_normalVar;
    PdVector m_dirCurvature;
    PdVector[] m_elemNormUp;
  
    PdVector m_angleError;
    PdVector m_angleError2;
    PdVector m_elemArea;
    PdVector m_vertArea;
    PdVector[] m_vertUpdatedTukey;
    PiVector m_vertFaceTukey;
    double m_normalVarTukey;
    PdVector m_dirCurvatureTukey;
    PdVector m_maxareaCurv;
    PnSparseMatrix m_edgeAreaOpSparse;
    PnSparseMatrix m_edgeRegSparse;
    PnSparseMatrix m_vertWeightSparse;
    PdVector[] errAnisoGrad;
    PdVector[] m_curvAboveThre;
    protected boolean[] m_featureVert;
    PdVector m_vorArea;
    PiVector m_connEdge;
    PdVector[] m_edgeCurv;
    PdMatrix m_vertWeight;
    PdVector m_dihArrVert;
    PdVector[] m_diff;
    protected PdVector[] m_regDir2;
    protected PdVector[] m_regVector;
    protected PdVector[] m_regDir;
    PdVector m_diffLength;
    PdVector[] m_gausslaplacian;
    PnSparseMatrix m_lapOp;
   
double m_sw;

    PiVector[] m_edgeConn;
    PdVector m_gaussDiff;
    PiVector[] m_valence2;
    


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
    super(fileName);
    
    if (fileName == null)
            fileName = "Unknown file name";
    
    m_fileName = fileName;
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
	
	m_gaussVar = new PuDouble("Gaussian Variance");
	m_gaussVar.addUpdateListener(this);
	m_gaussVar.setDefBounds(0.0, 10., 0.1, 0.1);
	m_gaussVar.setDefValue(0.5);
	m_gaussVar.init();
	
	m_featureDetect = new PuDouble(" Feature Threshold ");
	m_featureDetect.addUpdateListener(this);
	m_featureDetect.setDefBounds(0.0, 10., 0.1, 0.1);
	m_featureDetect.setDefValue(0.01);
	m_featureDetect.init();
	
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
	
	m_color = new PuDouble("Speed Factor");
	m_color.addUpdateListener(this);
	m_color.setDefBounds(1., 100., 0.1, 0.1);
	m_color.setDefValue(1.4);
	m_color.init();
	
	m_noItera = new PuInteger("Number of Iteration");
	m_noItera.addUpdateListener(this);
	m_noItera.setDefBounds(0,1000,1,5);
	m_noItera.setDefValue(50);
	m_noItera.init();
	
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
	PvViewerIf viewer = getViewer();
	if (viewer != null) {
		// A "model" viewer parameter replaces the default file and is resolved against the code
		// base.
		String model = viewer.getParameter("model");
		if(model != null)
			m_fileName = PsConfig.getCodeBase() + model;
	}
	m_import.load(m_fileName);
	PgGeometryIf geom = m_import.getGeometry();
	this.setGeometry(geom);
}

/**
 * React to the events triggered by the import panel and
 * collect the geometric and topological information of the model.
 */
@Override
public void actionPerformed(ActionEvent event)
{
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
			PgElementSet m_anElemSet	= (PgElementSet)m_import.getGeometry();
			if (!addGeometry(m_anElemSet))
				return;
		}
		fitDisplays();
	}
	// This runs for every event, not only import events, and requires the current geometry to be
	// an element set.
	m_geom2 = (PgElementSet) m_geom;
	// Triangulating before the counts are read makes the vertex, element and edge counts describe
	// the triangle mesh.
	PgElementSet.triangulate(m_geom2);
		m_nov = m_geom2.getNumVertices();
		m_noe = m_geom2.getNumElements();
		m_noedge =m_geom2.getNumEdges();
		m_vertices = m_geom2.getVertices();
		// Basic topological operators
		m_elements = m_geom2.getElements();
		m_elemNeigh = m_geom2.getNeighbours();
		m_elemperVert = PgVertexStar.getElementPerVertex(m_geom2);		
		// Element normals are built before they are read, so the stored array is not stale.
		m_geom2.makeElementNormals();
		m_elemNormals = m_geom2.getElementNormals();
		m_geom2.makeElementNormals();
		
		System.out.println("Number of vertices in the geometry : " + m_nov);
}
public void bilFilt()
{
	bilateral();
}
public void grid(){
	gridSize();
}
public void colFreq(){
	highFreqCol();
	
}

public void colArea(){
	areaWeight();
	
	double colorThreshold = m_colorThreshold.getValue();
	System.out.println(" Max value in areaWeight: " + m_areaWeight.max());	
	// Dividing by the threshold maps a weight equal to the threshold to 1, the start of pure red.
	m_areaWeight.multScalar(1/colorThreshold);
	
	for( int j=0;j < m_nov; j++){
	int red = 0, green = 0;
	double locVar = Math.abs(m_areaWeight.m_data[j]);
	  // Scaled values map from green (0) through yellow (0.5) to red (1), and anything above 1
	  // stays red. For example, 0.25 gives red 127 and green 255.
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
	m_valence = PiVector.realloc(null , m_nov , 3);
	m_vertStaravgDist = PdVector.realloc(null,m_nov,3);
	for( int k  = 0 ; k < m_nov ; k++ ){
		// skip vertices tagged 14
		if( !(m_geom2.getVertex(k).hasTag(14))){
			// Only vertices without tag 14 get a link list; entries for tagged vertices stay as
			// the realloc left them.
			S.makeVertexStar( m_geom2, k , m_elemperVert.m_data[k]) ; 
			PiVector starVertInd =	S.getLink();
			int val = starVertInd.getSize();
			m_valence[k] = new PiVector(val);
			m_vertStaravgDist[k] = new PdVector(val);
			for(int i=0;i<val;i++)
				m_valence[k].m_data[i] = starVertInd.m_data[i];
		}
	}
	}
public void bilStarSmooth(){

	long stTime=new Date().getTime();		
	starValence();
	int numIt = m_noItera.getValue();
	double sigma = m_normVar.getValue();
	PdVector[] vert = ((PgElementSet)m_geom).getVertices();
	for( int n = 0 ; n < numIt ; n++ ){
	PdVector update = new PdVector(m_nov);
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
			double h = PdVector.dot( refVertNorm , d );
			double a = d.sqrLength();
			// sigma is squared here, and the range width is 1.5 sigma. With sigma 1.5, a neighbour
			// at squared distance 1 gets exp(-1/4.5), about 0.80.
			double WeightDist = Math.exp( -a / (2.0*sigma*sigma));
			double range = sigma*1.5;
	    	double WeightRange = Math.exp( -(h*h) / (2.0 *range*range) );
			double Weight = WeightDist * WeightRange;
			double Weighted_Dist = Weight * h;
			sum += Weighted_Dist;
		    normalizer += Weight;
		    }
		}
		// A star with no other vertices leaves normalizer at 0, and the update becomes NaN.
		update.m_data[i] = sum / normalizer;
	}
	// All updates are computed from the same positions before any vertex moves. Each vertex then
	// steps against its normal by its update.
	for( int i = 0 ; i < m_nov ; i++ ){
		PdVector loc =	new PdVector( 3 );
		loc.multScalar( NormVector[i], update.m_data[i] );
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
  // alpha is the ratio of mean absolute filter error to mean absolute high-frequency value: 0.02
  // over 0.1 gives 0.2. If every high-frequency value is zero, alpha is infinite or NaN.
  double alpha =  Math.abs( noiseVar / boundVar );
  // Regularization Constant chosen based on the noise variance and boundary high frequency component variance 
  // Relaxation parameter 
  double beta = 1.0;
  System.out.println(" Regularization parameter alpha = " + alpha + "   Relaxation parameter beta =  " + beta );
  // Regularization of the smoother error bil 
  PdVector grdError = new PdVector( refGeomVert );
  for( int i = 0; i < refGeomVert; i++ ){
	  // The vertex is moved along the pre-filter normal by the filter error minus alpha times the
	  // high-frequency component.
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

	// The clone keeps the unfiltered positions and normals; the error pass below and regBil both
	// read it after m_geom has moved.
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
	double gridStep = this.gridSize();
	// This is the number of cells along x. An extent of 2.0 with step 0.5 gives (int)(4 + 1) = 5,
	// indices 0 to 4.
	int xLine = (int)(((xMax-xMin)/gridStep)+1);
	int yLine = (int)(((yMax-yMin)/gridStep)+1);
	int zLine = (int)(((zMax-zMin)/gridStep)+1);
	// For Denoising finding grid points for each vertices
	int noVert = ((PgPointSet)m_geom).getNumVertices();
	PuAVLTree treeVert = new PuAVLTree( new boxComparator() );
		
	for ( int i = 0; i < noVert; i++){
		double x = m_geom.getVertex(i).m_data[0];
		// Coordinates are never below the box minimum, so truncation acts as floor and the index
		// stays non-negative.
		int xIndex = (int)(( x - xMin )/gridStep);
		double y = m_geom.getVertex(i).m_data[1];
		int yIndex = (int)(( y - yMin )/gridStep);
		double z = m_geom.getVertex(i).m_data[2];
		int zIndex = (int)(( z - zMin )/gridStep);
		PjBox boxVert = new PjBox(xIndex,yIndex,zIndex);
		// Look the cell up before inserting so each occupied cell has one box that collects all of
		// its vertex indices.
		Object box_Lr2 = treeVert.findNode(boxVert);
		if(box_Lr2 == null ){
			treeVert.insert(boxVert);
		}
		else
			boxVert = (PjBox) box_Lr2;
		boxVert.addVertex(0,i);			
	}

	int HR_Vert = ((PgPointSet)m_geom).getNumVertices();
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
		// A reach of 2 cells searches a 5x5x5 block of 125 cells around the vertex's own cell.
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
							// h is the neighbour's height along this vertex's normal, so the move
							// below is the weighted mean of those heights.
							double h =  PdVector.dot( Vert_Norm, d );
							
							PdVector normal = PdVector.copyNew(Vert_Norm);
							normal.multScalar(h);
							PdVector loc_vec = PdVector.subNew( vertLoc , normal );
							PdVector Dist = PdVector.subNew( vert_Ref , loc_vec);
							double a = d.sqrLength();
										
							double sigma = gridStep*0.5;
							// sigma is half the grid step and is used unsquared in the
							// denominator. With gridStep 0.2, sigma is 0.1, and a neighbour at
							// squared distance 0.04 gets exp(-0.2), about 0.82.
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
		
		// The threshold keeps the division away from a near-zero weight sum; such a vertex is not
		// moved and is tagged 1 instead.
		if( Sum_Weight > 1.0E-10 )
 		{
 			Sum_Weight *= 1.0; 
 			// Updates happen in place, so vertices later in the loop read neighbours that have
 			// already moved this pass; the grid buckets still hold the cells of the pre-pass
 			// positions.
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
	for( int k=0;k<noVert;k++){
		PdVector vertFilt = m_geom.getVertex(k);
		PdVector vertOrig = orig_Vert[k];
		// Error bilateral
		PdVector d = PdVector.subNew(vertOrig,vertFilt);
		PdVector vertNorm = m_geomCopy.getVertexNormal(k);
		double h = PdVector.dot(vertNorm , d);
		// The error is measured along the normals of the clone taken before filtering; any height
		// above 2.0 in magnitude is stored as 0 so it adds nothing.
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
	double Dist_Grid=0.0;
	double Sum_Grid=0.0;
	int Index_Grid=0;
	for( int i = 0; i < no_element2; i++ ){
		int size = m_geom.getElement(i).getSize();
		PiVector elem = m_geom.getElement(i);
		PiVector neigh = ((PgElementSet)m_geom).getNeighbour(i);
		for( int j = 0; j < size; j++ ){
			// Each shared edge is counted once, from the element with the higher index. The edge
			// opposite corner j runs from corner j+1 to j+2.
			if( neigh.m_data[j] < i){
			int vert1 = elem.m_data[(j+1)%size];
			int vert2 = elem.m_data[(j+2)%size];
			// Only x and y enter the length, so this is the mean edge length projected onto the xy
			// plane.
			double loc_var = Math.pow(m_geom.getVertex(vert1).m_data[0]-m_geom.getVertex(vert2).m_data[0],2.0)
			+ Math.pow(m_geom.getVertex(vert1).m_data[1]-m_geom.getVertex(vert2).m_data[1],2.0);
			Dist_Grid = Math.sqrt(loc_var);
			Index_Grid++;
			Sum_Grid += Dist_Grid;
			}
		}
	}
	// With no edges counted this is 0.0/0, which gives NaN.
	double Grid_Size = Sum_Grid/Index_Grid;
	return Grid_Size;
}

public void freqDomain(){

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
    ++yLine;
    // Here we are storing noise information in the third coordinate of grid
    m_refGrid.computePlane(xLine,yLine,xMin,yMin,(xMin+(xLine-1)*gridStep),(yMin+(yLine-1)*gridStep));
	m_refGrid.setName("Regular Grid Geometry");
	addGeometry(m_refGrid);
	fitDisplays();
	for( int i=0;i < noVert;i++){
		double x2 = m_geom.getVertex(i).m_data[0];
		// Adding half a step rounds to the nearest grid line instead of flooring.
		int xIndex = (int)(( x2 - xMin + (gridStep/2.0))/gridStep);
		double y2 = m_geom.getVertex(i).m_data[1];
		int yIndex = (int)(( y2 - yMin + (gridStep/2.0))/gridStep);
		// Here y runs fastest, with yLine entries per x line.
		int index = yIndex + (xIndex*yLine);
		// When several vertices round to the same grid point, the last one's z is kept.
		m_refGrid.getVertex(index).m_data[2] = m_geom.getVertex(i).m_data[2];
	}
	
}
}
