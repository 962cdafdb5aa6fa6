/*
 * Loads a surface model and offers covariance-based normal smoothing, vertex denoising and feature
 * classification, plus a 2D polygon demo. The constructor sets up an importer, start() loads the
 * file, and setGeometry() calls actionPerformed(), which caches the vertex count, vertex array and
 * neighbours, triangulates the mesh and builds the per-vertex element index that every vertex-star
 * query needs. Most neighbourhood methods grow a ball around a seed by breadth-first search over
 * vertex stars, stamping visited vertices with the seed index in a shared status array and sharing
 * one scratch outer-product matrix. The pipelines first smooth normals, then sort vertices into
 * edge, planar and corner cases by eigenvalues and move them with a least-squares or
 * normal-displacement update.
 */
package dev.denoising.PointSetProc;

import dev.util.kdtree.PuKdTree;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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

import jvx.geom.PgVertexStar;
import jvx.numeric.PnJacobi;
import jvx.util.PuQueue;

/**
 * Listens to its own importer; setGeometry() also calls actionPerformed() directly, so that method
 * serves both importer events and the initial mesh setup.
 */
public class PjPointSetProc extends PjProject implements ActionListener{
	//vertex-based noise removal algorithms using CoVar.
	private static final long serialVersionUID = 1L;

    /**
     * File name the no-argument constructor appends to the code base when no file is given.
     */
    private static String m_defFileName = "20.obj";
	protected String 			    m_fileName;
	/** Importing the 3D model*/	
	protected PjImportModel 		m_import;
	protected PgElementSet 			m_refGrid = new PgElementSet(3);
    protected PuDouble      		m_dampingFactor;
    /**
     * Compared against dot products of unit normals in the ball and ring methods; the default 0.95
     * accepts neighbours whose normals lie within about 18 degrees of the centre normal.
     */
    protected PuDouble      		m_multiPurpose;
    protected PiVector              m_elemNeigh []; 
    /**
     * Cached in actionPerformed() from the current geometry; pointSetSmoothing() snapshots it as
     * the original positions.
     */
    protected PdVector              m_vertices[];
    /**
     * One element index per vertex, passed as the seed element whenever a vertex star is built;
     * built after triangulation, so it refers to triangles.
     */
    protected PiVector              m_elemperVert;
    protected int 					m_nov;
    protected PgElementSet			m_geomExp;
	protected PgVertexStar 			m_S;
	protected PuInteger   	 	    m_numIteration;
    protected PuDouble      		m_threshold;
    /**
     * Filled by polyGonAnalyis() with the normals of the noisy polygon and read by smoothPoly().
     */
    PdVector                        m_edgeNormNoisy [];
    PgPointSet                       m_pointSet2;
    PdMatrix 						m_avg2Dcovar[];
    PdVector                        m_upDatedNorm[];

    /** Constructor. */
	  public PjPointSetProc() {
	    // Builds the default model path from the code base and delegates, so init() runs through
	    // the one-argument constructor.
	    this(PsConfig.getCodeBase() + m_defFileName);
	  }
	/** Constructor. */
	  public PjPointSetProc(String aFileName) {
	    // The super constructor gets the raw argument; only the stored field and the importer see
	    // the placeholder used for null.
	    super(aFileName);
	    if (aFileName == null)	aFileName = "Unknown file name";
	    m_fileName = aFileName;
	    m_import = new PjImportModel();
	    m_import.setTypeOfInfoPanel(1);
	    m_import.setFileName(aFileName);
	    // Without this registration importer events would never reach actionPerformed().
	    m_import.addActionListener(this);

	    if (getClass() == PjPointSetProc.class) 
	      init();	// Call init() only once
	  }
     /** Initialize project. */
	  public void init() {
	    super.init();
	    // Define user interface.
       /* Damping factor */
	    m_dampingFactor = new PuDouble("Damping Factor");
	    m_dampingFactor.addUpdateListener(this);
	    // Range 0 to 20 with default 3; this value is read only by update(), which prints it.
	    m_dampingFactor.setDefBounds(0.0, 20.0, 1.0, 1.0);
	    m_dampingFactor.setDefValue(3.0);
	    m_dampingFactor.init();

       /* Number of Iterations*/
	    m_numIteration = new PuInteger("Iterations");
	    m_numIteration.addUpdateListener(this);
	    // Read once at the start of vertexNormalSmoothing(), vertexUpdate() and
	    // pointSetSmoothing() as the number of full sweeps over all vertices.
	    m_numIteration.setDefBounds(1, 500, 1, 1);
	    m_numIteration.setDefValue(50);
	    m_numIteration.init();
	    
	    /* Multi purpose value, used as angle threshold */
	    m_multiPurpose = new PuDouble("Multi Purpose");
	    m_multiPurpose.addUpdateListener(this);
	    // Range 0 to 1 because it is compared with cosines between unit normals.
	    m_multiPurpose.setDefBounds(0.0, 1.0, 0.05, 0.05);
	    m_multiPurpose.setDefValue(0.95);
	    m_multiPurpose.init();
	    
	    /* Threshold for the binary value optimization */
	    m_threshold = new PuDouble("Optimization Threshold");
	    m_threshold.addUpdateListener(this);
	    // Compared with normalized eigenvalues (vector length 1) in the classification methods, so
	    // only values up to 1 change the outcome there.
	    m_threshold.setDefBounds(0.0, 4000.0, 0.01, 0.1);
	    m_threshold.setDefValue(0.3);
	    m_threshold.init();
	  }
      /** Start project: loads the default model and shows it in the display. */
	  public void start() {
	    super.start();
	    PvViewerIf viewer = getViewer();
	    if (viewer != null) {
	      // An applet parameter "model", when present, replaces the file name given to the
	      // constructor.
	      String model = viewer.getParameter("model");
	      if (model != null)
	      m_fileName = PsConfig.getCodeBase()+model;
	    }
	    // Loading must finish before setGeometry(), because actionPerformed() reads the vertex
	    // data of the geometry added there.
	    m_import.load(m_fileName);
	  	
	    PgGeometryIf geom = m_import.getGeometry();
	    setGeometry(geom);
	    m_display.addGeometry(geom);
	    m_display.update(m_display);
	  }
      /** Add the model loaded by start() and read its mesh data as after an import. */
	  public boolean setGeometry(PgGeometryIf geom) {
	    // On rejection the method returns before any mesh data is cached, so the star-based
	    // methods stay unusable.
	    if (!addGeometry(geom))
	      return false;
	    // The event source is this project, not the importer, so only the caching tail of
	    // actionPerformed() runs.
	    actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "setGeometry"));
	    return true;
	  }
      /** The actionPerformed() method catches events from Import model loader*/
	  public void actionPerformed(ActionEvent event) {
	    // Branches on the importer's confirm code; each path that succeeds refits the displays.
	    if (event.getSource() == m_import) {
	      PsDebug.notify("(m_import): called");
	      if (m_import.getConfirm() == 2) {
	        if (m_import.getGeometry() instanceof PgElementSet) {
	          addGeometry(m_import.getGeometry());
	          fitDisplays();
	        }
	      } else if (m_import.getConfirm() == 1)
	        fitDisplays();
	      else if (m_import.getConfirm() == 0) {
	        PgElementSet m_anElemSet = (PgElementSet) m_import.getGeometry();
	        if (!addGeometry(m_anElemSet)) return;
	      }
	      fitDisplays();
	    }
	    
	    // Runs for every event, importer or synthetic; the cast throws ClassCastException if the
	    // current geometry is a plain point set rather than an element set.
	    m_geomExp = (PgElementSet) m_geom;
	    m_nov = m_geomExp.getNumVertices();
	    m_vertices = m_geomExp.getVertices();
	    m_elemNeigh = m_geomExp.getNeighbours();
	 
	    // The vertex count, vertex array and neighbours above are read before triangulation, while
	    // the vertex stars below are built on the triangulated elements.
	    PgElementSet.triangulate(m_geomExp);
		m_S = new PgVertexStar();
		// Every method that calls makeVertexStar() depends on m_S and this index, so none of them
		// may run before a geometry has been set.
		m_elemperVert = PgVertexStar.getElementPerVertex(m_geomExp);
		System.out.println("Number of vertices in the geometry : "+m_nov);
	  }//end of actionPerformed
	  
	  public void polyGonAnalyis()
	  {
		  //Toy Example to do the cool analysis
		  PgPolygon Planar = new PgPolygon(2);
		  // 50 vertices on the line y = 1 at x = 0, 0.5, ..., 24.5.
		  Planar. setNumVertices(50);
		  for (int i = 0; i < 50; i++)
		  {
			  Planar.setVertex(i,(i*0.5),1.0);
		  }
		  Planar.update(Planar);
		  Planar.setName("Smooth Polygon");
		  addGeometry(Planar); 
		  fitDisplays();//displays the current geometry (geom variable)
		  // Only indices 0 to 48 are filled by the loop below, one per segment between consecutive
		  // vertices.
		  PdVector[] edgeNorm = PdVector.realloc(null,Planar.getNumEdges(),2);
		  PgPointSet pointSet = new PgPointSet(2); //edge midpoint to implement the vector field
		  pointSet.setNumVertices(Planar.getNumEdges());
		  //rotation by 90 degrees
		  PdMatrix rotation = new PdMatrix(2,2);
		  rotation.m_data[0][0] = 0.0;
		  rotation.m_data[0][1] = -1.0;
		  rotation.m_data[1][0] = 1.0;
		  rotation.m_data[1][1] = 0.0;
		  for(int i = 0; i < 50 ; i++)
		  {
			  PdVector locVec1 = Planar.getVertex(i);
			  // The last vertex has no successor, so it gets no normal or midpoint.
			  if(i+1 <= 49)
			  {
				  PdVector locVec2 = Planar.getVertex(i+1);
				  PdVector edgeVec = PdVector.subNew(locVec2,locVec1);//edge vector
				  edgeVec.leftMultMatrix(rotation);//get the orthogonal vector
				  edgeVec.normalize();
				  //find the mid point of the edge and compute the normal
				  PdVector virtualPoint = PdVector.addNew(locVec2, locVec1);
				  virtualPoint.multScalar(0.5);
				  pointSet.setVertex(i, virtualPoint);
				  edgeNorm[i] = edgeVec;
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
  		  edgeNormVf.setNumVectors(Planar.getNumEdges());
  		  //set the vectors on the base 
  		  edgeNormVf.setVectors(edgeNorm);
  		  edgeNormVf.showVectorArrows(true);
  		  pointSet.update(pointSet);//update the vector field
  		  //adding noise to the polygon
  		  PgPolygon PlanarNoisy = (PgPolygon) Planar.clone();
  		  for (int j = 0; j < 50; j++)
		  {
  			  Random r = new Random();
  			  PlanarNoisy.getVertex(j).m_data[1] = PlanarNoisy.getVertex(j).m_data[1] + 0.2 * r.nextGaussian(); //gaussian noise
		  }
  		  PlanarNoisy.update(PlanarNoisy);
  		  PlanarNoisy.setName("Noisy Polygon");
		  addGeometry(PlanarNoisy); 
		  fitDisplays();
		  // Stored in fields rather than locals so smoothPoly() can smooth these noisy normals and
		  // attach the result to the same point set.
		  m_edgeNormNoisy = PdVector.realloc(null,Planar.getNumEdges(),2);//array to store the noisy edge normal
		  m_pointSet2 = new PgPointSet(2); //edge midpoint to implement the vector field
		  m_pointSet2.setNumVertices(PlanarNoisy.getNumEdges());
		  for(int i = 0; i < 50 ; i++)
		  {
			  PdVector locVec1 = PlanarNoisy.getVertex(i);
			  if(i+1 <= 49)
			  {
				  PdVector locVec2 = PlanarNoisy.getVertex(i+1);
				  PdVector edgeVec = PdVector.subNew(locVec2,locVec1);//edge vector
				  edgeVec.leftMultMatrix(rotation);//get the orthogonal vector
				  edgeVec.normalize();
				  //find the mid point of the edge and compute the normal
				  PdVector virtualPoint = PdVector.addNew(locVec2, locVec1);
				  virtualPoint.multScalar(0.5);
				  m_pointSet2.setVertex(i, virtualPoint);
				  m_edgeNormNoisy[i] = edgeVec;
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
  		  edgeNormVf2.setNumVectors(PlanarNoisy.getNumEdges());
  		  //set the vectors on the base 
  		  edgeNormVf2.setVectors(m_edgeNormNoisy);
  		  edgeNormVf2.showVectorArrows(true);
  		  m_pointSet2.update(m_pointSet2);//update the vector field
	  }
	  /** Smooths 2D normals by averaging the covariance matrices of neighbouring edges.*/
	  public void coVar2DAnalysis(PdVector[] noisyNorm)
	  {
		  // One 2x2 tensor and one working normal per input entry.
		  int noEdge = noisyNorm.length;
		  m_avg2Dcovar = PdMatrix.realloc(null, noEdge, 2, 2); //covariance matrix for 2D Normal computation
		  m_upDatedNorm = PdVector.realloc(null,noEdge,2);
		  // The working normals start from copyNew() of the input and are updated in place by each
		  // iteration.
		  m_upDatedNorm = PdVector.copyNew(noisyNorm); //updated the noisy 2d normal
		  //perform 40 iterations on the 2D Normal
		  for(int n = 0; n < 40; n++)
		  {
			  // Fresh zero tensors each iteration, so the averages are rebuilt from the current
			  // normals and do not accumulate across iterations.
			  PdMatrix[] avg2Dcovarloc = PdMatrix.realloc(null, noEdge, 2, 2);
			  for(int i = 0; i < noEdge; i++)
			  {
				  int count = 0;
				  // Window of up to five normals centred on i and clipped at the ends; for i = 0
				  // only j = 0, 1, 2 count, giving count 3.
				  for(int j = (i-2); j <= (i+2); j++)
				  {
					  if(j >= 0 && j < noEdge)
					  {
						  coVar(m_upDatedNorm[j]);
						  avg2Dcovarloc[i].add(m_covMatVec) ;
						  count++;
					  }
				  }
				  // count is at least 1 because j = i is always in range.
				  avg2Dcovarloc[i].multScalar(1.0/count);
			  }
			  //getting the average tensor, replaced by new tensor
			  m_avg2Dcovar = avg2Dcovarloc;
			  // All tensors are built before any normal changes, so every normal in one iteration
			  // is averaged against the previous iteration's values. Example: window normals
			  // (0,1), (0,1), (0.6,0.8) average to [[0.12,0.16],[0.16,0.88]]; applied to (0.6,0.8)
			  // this gives (0.2,0.8), about (0.243,0.970) after normalizing, pulled toward (0,1).
			  for(int i = 0; i < noEdge; i++)
			  {
				  m_upDatedNorm[i].leftMultMatrix(m_avg2Dcovar[i]);
				  m_upDatedNorm[i].normalize();
			  }
		  }
		  
	  }
	  /** Smooths the normals of the noisy polygon and shows them as a vector field.*/
	  public void smoothPoly()
	  {
		  // Rebuilds the polygons on each call, so every call adds new geometries and then a third
		  // vector field holding the smoothed normals.
		  polyGonAnalyis();
		  coVar2DAnalysis(m_edgeNormNoisy);
		  int  noedge = m_upDatedNorm.length;
		  PgVectorField edgeNormVfSmooth = new PgVectorField(2);
  		  edgeNormVfSmooth.setBasedOn(0);
  		  m_pointSet2.addVectorField(edgeNormVfSmooth);
  		  edgeNormVfSmooth.setGeometry(m_pointSet2);
  		  edgeNormVfSmooth.setName("Edge Normal smooth ");
  		  edgeNormVfSmooth.setNumVectors(noedge);
  		  edgeNormVfSmooth.setVectors(m_upDatedNorm);
  		  edgeNormVfSmooth.showVectorArrows(true);
  		  m_pointSet2.update(m_pointSet2);//update the vector field
		  
	  }
	  //Scratch matrix to store the covariance analysis matrices
	  PdMatrix m_covMatVec;
	  /**
	   * Writes the outer product vec·vecᵀ into the shared scratch matrix, for example (1,2,0)
	   * gives [[1,2,0],[2,4,0],[0,0,0]]. Callers must add or scale the result before the next
	   * coVar call, because it overwrites the same matrix.
	   */
	  public void coVar(PdVector vec)
	  {
		  int size = vec.getSize();
		  // The scratch matrix is resized when the dimension changes, so 2D polygon normals and 3D
		  // vertex normals can share it.
		  if (m_covMatVec == null) m_covMatVec = new PdMatrix(size, size);
		  if ((m_covMatVec.getNumCols() != size) 
			   || (m_covMatVec.getNumRows() != size))
				 m_covMatVec.setSize(size);
		  for(int k = 0; k< size; k++)
		  {
			  for(int m = 0; m<size; m++)
			  {
				  m_covMatVec.m_data[k][m] = vec.m_data[k] * vec.m_data[m];
			  }
		  }
		}
	  
	  /**
	   * Replaces a symmetric 3x3 matrix by a 0/1 spectral version: the largest eigenvalue becomes
	   * 1, each other one becomes 0 below the threshold and 1 otherwise, and the matrix is rebuilt
	   * as the sum of λ·e·eᵀ. Eigenvalues 0.9, 0.08, 0.02 with threshold 0.3 become 1, 0, 0,
	   * giving a projector onto the dominant direction. The eigenvalues are not normalized here;
	   * for averages of unit normal outer products they sum to 1.
	   */
	  public PdMatrix binaryOptimization(PdMatrix mat, double threshold) {
	        PdVector eValue = new PdVector(3);
	        PdVector[] eVector = PdVector.realloc(null, 3, 3);
	        PdMatrix optMat = new PdMatrix(3, 3);
	        PnJacobi.computeEigenvectors(mat, 3, eValue, eVector);

	        int indexofmin = eValue.indexOfMin();
	        int indexofmax = eValue.indexOfMax();

	        if (eValue.m_data[indexofmin] < threshold) {
	            eValue.m_data[indexofmin] = 0.0;
	        } else {
	            eValue.m_data[indexofmin] = 1.0;
	        }
	        eValue.m_data[indexofmax] = 1.0;

	        // Positions 0, 1 and 2 sum to 3, so this picks the remaining position; it relies on
	        // the minimum and maximum lying at different positions.
	        int midIndex = 3 - indexofmax - indexofmin;

	        if (eValue.m_data[midIndex] < threshold) {
	            eValue.m_data[midIndex] = 0.0;
	        } else {
	            eValue.m_data[midIndex] = 1.0;
	        }
	        // Each rank-one term e·eᵀ is scaled by its 0/1 value, so the eigenvalues set to zero
	        // drop out of the sum.
	        for (int j = 0; j < 3; j++) {
	            PdMatrix local = new PdMatrix(3, 3);
	            for (int k = 0; k < 3; k++) {
	                for (int m = 0; m < 3; m++) {
	                    local.m_data[k][m] += eVector[j].m_data[k] * eVector[j].m_data[m];
	                }
	            }
	            local.multScalar(eValue.m_data[j]);
	            optMat.add(local);
	        }
	        return optMat;
	    }
	  
	  /**
	   * For every vertex, averages the outer products of its own normal and its ring neighbours'
	   * normals, takes the eigenvalues, and shows the sum of the first two sorted entries of the
	   * normalized eigenvalue vector as a scalar field named "Feature".
	   */
	  public void NVTvert()
	  {
		 m_geomExp.makeVertexNormals();
		 PdVector [] verticesNormals = m_geomExp.getVertexNormals();
		 PdVector featureVal = new PdVector(m_nov);
		 for(int i = 0; i < m_nov; i++)
		 {
			 //computing covariance matrix
			  m_S.makeVertexStar(m_geomExp, i, m_elemperVert.m_data[i]); //initalize the vertex ring
			  PiVector Neigh_Ind = m_S.getLink(); //List of indices of adjacent vertices to the vertex S
			  int ringSize = Neigh_Ind.getSize();//ring size
			  
			  PdVector centVertNorm = verticesNormals[i];
			  PdMatrix covarStar = new PdMatrix(3,3);//for current vertex ring
			  coVar(centVertNorm);
			  covarStar.add(m_covMatVec);
			  for(int j = 0; j< ringSize; j++)
			  {
				  PdVector ringNormal = verticesNormals[Neigh_Ind.m_data[j]];//initalizing with vertex normal associated with the neighboring vertex index
				  //computng covariance matrix of the neighboring normal
				  coVar(ringNormal);
				  covarStar.add(m_covMatVec);
			  }
			  // Divides by the number of normals summed, the centre plus each ring neighbour.
			  covarStar.multScalar(1.0/(ringSize+1));
			  //compute the eignevalue and eigenvector
			  PdVector eValue = new PdVector(3);
			  PdVector [] eVector = PdVector.realloc(null,3,3);
			  PnJacobi.computeEigenvectors(covarStar, 3, eValue, eVector);
			  // Normalizing the eigenvalue vector to unit length makes the feature value
			  // independent of the overall size of the matrix.
			  eValue.normalize();
			  eValue.sort();
			  featureVal.m_data[i] = eValue.m_data[0]+eValue.m_data[1];
		 }
		 vecFieldVisCons(m_geomExp, featureVal,"Feature");
	  } 
	  
	 /**
	  * Same averaged normal tensor as in NVTvert(), for one vertex; it reads the normals stored on
	  * the given geometry, so callers that replace normals in place change later results.
	  */
	 public PdMatrix avgVertCoVar(PgElementSet geom, int index)
	 {
		 m_S.makeVertexStar(geom, index, m_elemperVert.m_data[index]); //initalize the vertex ring
		  PiVector Neigh_Ind = m_S.getLink(); //List of indices of adjacent vertices to the vertex S
		  int ringSize = Neigh_Ind.getSize();//ring size
		  
		  PdVector centVertNorm = geom.getVertexNormal(index);
		  PdMatrix covarStar = new PdMatrix(3,3);//for current vertex ring
		  coVar(centVertNorm);
		  covarStar.add(m_covMatVec);
		  for(int j = 0; j< ringSize; j++)
		  {
			  PdVector ringNormal = geom.getVertexNormal(Neigh_Ind.m_data[j]);//initalizing with vertex normal associated with the neighboring vertex index
			  //computng covariance matrix of the neighboring normal
			  coVar(ringNormal);
			  covarStar.add(m_covMatVec);
		  }
		  covarStar.multScalar(1.0/(ringSize+1));
		  return covarStar;
	 }
     /**
      * Recomputed by each ball method from the distance between vertices 0 and 1, and used as a
      * length scale only in vertNormWeightedPCA().
      */
     double m_edge = 0.0;
     /**
      * Separate stamp array for weightedUpdateVertex(), so stamps left by featureCoVarShifted()
      * for the same seed do not block its search.
      */
     int m_vertStatus3 [];
     PdVector m_edgeDist;
     /**
      * Set by avgEdgeLength() and used as the base radius in vertexNormalSmoothing() and
      * vertexUpdate().
      */
     double m_avgEdgeLen;
     /**
      * Snapshot taken at the start of pointSetSmoothing(); each vertex move there is limited
      * relative to these positions.
      */
     PdVector m_origVertPosition [];
	 /**
	  * Weighted PCA of the offsets from the vertex to its ring neighbours; the eigenvector of the
	  * smallest eigenvalue is the direction of least spread and serves as a normal estimate, with
	  * an arbitrary sign.
	  */
	 public PdVector vertNormWeightedPCA(PgElementSet geom, int index)
	 {
		 m_edge = PdVector.dist(m_geomExp.getVertex(0), m_geomExp.getVertex(1));//distance between vertex 0 and vertex 1
		 m_S.makeVertexStar(geom, index, m_elemperVert.m_data[index]); //initalize the vertex ring
		  PiVector Neigh_Ind = m_S.getLink(); //List of indices of adjacent vertices to the vertex S (ring)
		  int ringSize = Neigh_Ind.getSize();//ring size
		  PdVector centVertPos = geom.getVertex(index);
		  PdMatrix covarStar = new PdMatrix(3,3);//for current vertex ring
		  double weightSum = 0.0;
		  for(int j = 0; j< ringSize; j++)
		  {
			  PdVector ringVert = geom.getVertex(Neigh_Ind.m_data[j]);
			  PdVector diffVec = PdVector.subNew(ringVert,centVertPos);
			  coVar(diffVec);
			  // Gaussian-like falloff: with m_edge = 1, a neighbour at distance 1 gets weight e^-1
			  // ≈ 0.37.
			  double weight = Math.exp(-(diffVec.sqrLength())/m_edge);
			  m_covMatVec.multScalar(weight);
			  //calculate the weighted covariance matrix
			  covarStar.add(m_covMatVec);
			  weightSum += weight;
		  }
		  // With an empty ring weightSum is 0, so this multiplies by Infinity and the zero matrix
		  // turns to NaN entries.
		  covarStar.multScalar(1.0/weightSum);
		  //compute the eignevalue and eigenvector
		  PdVector eValue = new PdVector(3);
		  PdVector [] eVector = PdVector.realloc(null,3,3);
		  PnJacobi.computeEigenvectors(covarStar, 3, eValue, eVector);
		  int indMin = eValue.indexOfMin();
		  // indexOfMin picks the position of the smallest eigenvalue, and the vector at the same
		  // position is its eigenvector.
		  return eVector[indMin];
		  
	 }
	 /**
	  * Same normal estimate, but over all vertices reachable through the mesh within the given
	  * radius of the seed, each offset with weight 1; prints how many vertices were found.
	  */
	 public PdVector vertNormWeightedPCARad(PgElementSet geom, double radius, int vertInd)
	 {
		 m_edge = PdVector.dist(m_geomExp.getVertex(0), m_geomExp.getVertex(1));//distance between vertex 0 and vertex 1
		 PdMatrix covarStar = new PdMatrix(3,3);//for current vertex ring
		 double weightSum = 0.0;
		 // The stamp array is reset only when the vertex count changes; each call stamps with its
		 // own seed index, so stamps left by calls with other seeds never block this search.
		 if (m_vertStatus == null || m_vertStatus.length != m_nov) {
				m_vertStatus = new int[m_nov];
				for (int i=0; i<m_nov; i++)
					m_vertStatus[i] = -1;
		 }
		 PuQueue queue = new PuQueue(100);
		 queue.enqueue(vertInd);
		 // Stamping the seed first keeps its own zero offset out of the sum.
		 m_vertStatus[vertInd] = vertInd;
		 // Indexed by link position, so it is sized by the vertex count, which bounds any link.
		 boolean[] vertInBall = new boolean[geom.getNumVertices()];
		 PdVector vertex = geom.getVertex(vertInd);
		 geom.setTagVertex(vertInd, 1);
		 int noVertInCircle = 0;
		 while (!queue.isEmpty()) {
				int locVertInd = queue.extractFirst();
				
				// Add neighboring vertices in ball.
				m_S.makeVertexStar(geom, locVertInd, m_elemperVert.m_data[locVertInd]);
				PiVector neighvert = m_S.getLink();
				int nSize = neighvert.getSize();
				for (int i=0; i<nSize; i++) {
					int nInd = neighvert.m_data[i];
					if (nInd < 0) continue;
					PdVector locVert = geom.getVertex(nInd);
					// Distance is always measured from the seed, not from the vertex being
					// expanded, so the region is the set of vertices within the radius that
					// connect to the seed through other in-ball vertices.
					vertInBall[i] = (vertex.sqrDist(locVert) < radius*radius);
					if (vertInBall[i] && m_vertStatus[nInd] != vertInd) {
						PdVector diffVec = PdVector.subNew(locVert, vertex);
						coVar(diffVec);
					    double weight = 1;
					    m_covMatVec.multScalar(weight);
					    covarStar.add(m_covMatVec);
					    weightSum += weight;
					    queue.enqueue(nInd);
						noVertInCircle = noVertInCircle +1;
						m_vertStatus[nInd] = vertInd;
					}
				}
			}
		
		 System.out.println (" Number of vertices within the circle for vertex "+vertInd+ " are: "+noVertInCircle);
		  // No in-ball neighbours means weightSum 0, and the matrix becomes NaN as in
		  // vertNormWeightedPCA().
		  covarStar.multScalar(1.0/weightSum);
		  //compute the eignevalue and eigenvector
		  PdVector eValue = new PdVector(3);
		  PdVector [] eVector = PdVector.realloc(null,3,3);
		  PnJacobi.computeEigenvectors(covarStar, 3, eValue, eVector);
		  int indMin = eValue.indexOfMin();
		  // The smallest-eigenvalue direction of the offsets is the normal of the best-fit plane
		  // through the seed.
		  return eVector[indMin];

	 }
	 /**
	  * Averages the outer products of neighbour normals in the ball, giving full weight to normals
	  * close to the seed normal and tiny weight to the rest, so normals across a crease barely
	  * count. The seed's own normal is not included. For unit normals the result has trace 1; with
	  * no neighbours it stays zero, which callers detect through its trace.
	  */
	 public PdMatrix anisoCoVarRadius(PgElementSet geom, double radius, int vertInd, double angleThreshold)
	 {
		 m_edge = PdVector.dist(m_geomExp.getVertex(0), m_geomExp.getVertex(1));//distance between vertex 0 and vertex 1
		 PdMatrix covarStar = new PdMatrix(3,3);//for current vertex ring
		 double weightSum = 0.0;
		 if (m_vertStatus == null || m_vertStatus.length != m_nov) {
				m_vertStatus = new int[m_nov];
				for (int i=0; i<m_nov; i++)
					m_vertStatus[i] = -1;
		 }
		 PuQueue queue = new PuQueue(100);
		 queue.enqueue(vertInd);
		 m_vertStatus[vertInd] = vertInd;
		 boolean[] vertInBall = new boolean[100];
		 PdVector vertex = geom.getVertex(vertInd);
		 PdVector centerVertNormal = geom.getVertexNormal(vertInd);
		 while (!queue.isEmpty()) {
				int locVertInd = queue.extractFirst();
				
				// Add neighboring vertices in ball.
				m_S.makeVertexStar(geom, locVertInd, m_elemperVert.m_data[locVertInd]);
				PiVector neighvert = m_S.getLink();
				int nSize = neighvert.getSize();
				for (int i=0; i<nSize; i++) {
					int nInd = neighvert.m_data[i];
					if (nInd < 0) continue;
					PdVector locVert = geom.getVertex(nInd);
					PdVector neighVertNormal = geom.getVertexNormal(nInd);
					vertInBall[i] = (vertex.sqrDist(locVert) < radius*radius);
					if (vertInBall[i] && m_vertStatus[nInd] != vertInd) {
						// Cosine of the angle between the seed and neighbour normals when both
						// have unit length.
						double angle = PdVector.dot(centerVertNormal, neighVertNormal);
						coVar(neighVertNormal);
						// With threshold 0.95, a neighbour at dot 0.99 gets weight 1, while one at
						// dot 0.5 gets 0.00001; that keeps weightSum above zero even when every
						// neighbour is dissimilar.
						if(angle > angleThreshold)
						{
							weightSum += 1;
						}
						else
						{
							m_covMatVec.multScalar(0.00001);
							weightSum += 0.00001;
						}
					    covarStar.add(m_covMatVec);
					    queue.enqueue(nInd);
						m_vertStatus[nInd] = vertInd;
					}
				}
			}
		 
		 // Leaving the zero matrix unscaled avoids 0/0, and the zero trace tells callers the ball
		 // was empty.
		 if(weightSum != 0.0)
		 {
		    covarStar.multScalar(1.0/weightSum);
		 }
		 return covarStar;
	 }
	/**
	 * Mean distance from each vertex to the k = 6 points the kd-tree returns for it;
	 * pointSetSmoothing() uses this as its radius. If every vertex has its six neighbours at 0.1,
	 * the result is 0.1.
	 */
	public double averageKNNDistance()
	{
		//computing the average distnace between the points using the KNN algorithm
		PgPointSet points = m_geomExp;
		PuKdTree kdtree = new PuKdTree(points);
		double dist = 0.0;
		int k = 6; //number of neighbors
		for (int i=0; i<points.getNumVertices(); i++) {
		    for (int j: kdtree.getNearestNeighbors(i, k, -1.0, false).m_data) {
		        dist += PdVector.dist(points.getVertex(i), points.getVertex(j));
		    }
		}
		// The divisor assumes k results per vertex.
		dist /= k*points.getNumVertices();
		return dist;
	}
	 /**
	  * Unweighted average of neighbour normal outer products in the ball; unlike the anisotropic
	  * version it always divides, so an empty ball yields 0 times Infinity, that is NaN entries.
	  */
	 public PdMatrix isoCoVarRadius(PgElementSet geom, double radius, int vertInd)
	 {
		 m_edge = PdVector.dist(m_geomExp.getVertex(0), m_geomExp.getVertex(1));//distance between vertex 0 and vertex 1
		 PdMatrix covarStar = new PdMatrix(3,3);//for current vertex ring
		 double weightSum = 0.0;
		 if (m_vertStatus == null || m_vertStatus.length != m_nov) {
				m_vertStatus = new int[m_nov];
				for (int i=0; i<m_nov; i++)
					m_vertStatus[i] = -1;
		 }
		 PuQueue queue = new PuQueue(100);
		 queue.enqueue(vertInd);
		 m_vertStatus[vertInd] = vertInd;
		 boolean[] vertInBall = new boolean[geom.getNumVertices()];
		 PdVector vertex = geom.getVertex(vertInd);
		 while (!queue.isEmpty()) {
				int locVertInd = queue.extractFirst();
				
				// Add neighboring vertices in ball.
				m_S.makeVertexStar(geom, locVertInd, m_elemperVert.m_data[locVertInd]);
				PiVector neighvert = m_S.getLink();
				int nSize = neighvert.getSize();
				for (int i=0; i<nSize; i++) {
					int nInd = neighvert.m_data[i];
					if (nInd < 0) continue;
					PdVector locVert = geom.getVertex(nInd);
					PdVector neighVertNormal = geom.getVertexNormal(nInd);
					vertInBall[i] = (vertex.sqrDist(locVert) < radius*radius);
					if (vertInBall[i] && m_vertStatus[nInd] != vertInd) {
						coVar(neighVertNormal);
						weightSum += 1;
					    covarStar.add(m_covMatVec);
					    queue.enqueue(nInd);
						m_vertStatus[nInd] = vertInd;
					}
				}
			}
		 
		 covarStar.multScalar(1.0/weightSum);
		 return covarStar;
	 }
	 /**
	  * Covariance of offset vectors from the seed to ball neighbours rather than of normals, with
	  * weight 1 for similar normals and 0.0001 otherwise. The spread of these offsets is what the
	  * callers classify: one dominant eigenvalue is treated as an edge, two as planar. The entries
	  * scale with the square of distance, which the callers cancel by normalizing the eigenvalues.
	  */
	 public PdMatrix featureCoVar(PgElementSet geom, double radius, int vertInd, double angleThreshold)
	 {
		 m_edge = PdVector.dist(m_geomExp.getVertex(0), m_geomExp.getVertex(1));//distance between vertex 0 and vertex 1
		 PdMatrix covarStar = new PdMatrix(3,3);//for current vertex ring
		 double weightSum = 0.0;
		 if (m_vertStatus == null || m_vertStatus.length != m_nov) {
				m_vertStatus = new int[m_nov];
				for (int i=0; i<m_nov; i++)
					m_vertStatus[i] = -1;
		 }
		 PuQueue queue = new PuQueue(100);
		 queue.enqueue(vertInd);
		 m_vertStatus[vertInd] = vertInd;
		 boolean[] vertInBall = new boolean[100];
		 PdVector vertex = geom.getVertex(vertInd);
		 PdVector centerVertNormal = geom.getVertexNormal(vertInd);
		 while (!queue.isEmpty()) {
				int locVertInd = queue.extractFirst();
				
				// Add neighboring vertices in ball.
				m_S.makeVertexStar(geom, locVertInd, m_elemperVert.m_data[locVertInd]);
				PiVector neighvert = m_S.getLink();
				int nSize = neighvert.getSize();
				for (int i=0; i<nSize; i++) {
					int nInd = neighvert.m_data[i];
					if (nInd < 0) continue;
					PdVector locVert = geom.getVertex(nInd);
					PdVector neighVertNormal = geom.getVertexNormal(nInd);
					PdVector diffVert = PdVector.subNew(locVert, vertex);
					// Squared length of the offset against the squared radius avoids a square root
					// per neighbour.
					vertInBall[i] = ((diffVert).sqrLength() < radius*radius);
					if (vertInBall[i] && m_vertStatus[nInd] != vertInd) {
						double angle = PdVector.dot(centerVertNormal, neighVertNormal);
						// The offset, not the normal, goes into the scratch matrix; a dissimilar
						// neighbour is scaled down before the add below.
						coVar(diffVert);
						if(angle > angleThreshold)
						{
							weightSum += 1;
						}
						else
						{
							m_covMatVec.multScalar(0.0001);
							weightSum += 0.0001;
						}
					    covarStar.add(m_covMatVec);
					    queue.enqueue(nInd);
						m_vertStatus[nInd] = vertInd;
					}
				}
			}
		 
		 if(weightSum != 0.0)
		 {
			 covarStar.multScalar(1.0/weightSum);
		 }
		 return covarStar;
	 }
	 /**
	  * Grows the region only through neighbours whose normal is close to the seed normal, collects
	  * them with the seed, and returns the covariance of their positions about their centroid. A
	  * lone seed gives a zero matrix, which pointSetSmoothing() skips by its trace test.
	  */
	 public PdMatrix featureCoVarShifted(PgElementSet geom, double radius, int vertInd, double angleThreshold)
	 {
		 m_edge = PdVector.dist(m_geomExp.getVertex(0), m_geomExp.getVertex(1));//distance between vertex 0 and vertex 1
		 PdMatrix covarStar = new PdMatrix(3,3);//for current vertex ring
		 if (m_vertStatus == null || m_vertStatus.length != m_nov) {
				m_vertStatus = new int[m_nov];
				for (int i=0; i<m_nov; i++)
					m_vertStatus[i] = -1;
		 }
		 PuQueue queue = new PuQueue(100);
		 queue.enqueue(vertInd);
		 PuQueue featurePoints = new PuQueue(0);
		 featurePoints.enqueue(vertInd);
		 m_vertStatus[vertInd] = vertInd;
		 boolean[] vertInBall = new boolean[100];
		 PdVector vertex = geom.getVertex(vertInd);
		 PdVector centerVertNormal = geom.getVertexNormal(vertInd);
		 while (!queue.isEmpty()) {
				int locVertInd = queue.extractFirst();
				
				// Add neighboring vertices in ball.
				m_S.makeVertexStar(geom, locVertInd, m_elemperVert.m_data[locVertInd]);
				PiVector neighvert = m_S.getLink();
				int nSize = neighvert.getSize();
				for (int i=0; i<nSize; i++) {
					int nInd = neighvert.m_data[i];
					if (nInd < 0) continue;
					PdVector locVert = geom.getVertex(nInd);
					PdVector neighVertNormal = geom.getVertexNormal(nInd);
					PdVector diffVert = PdVector.subNew(locVert, vertex);
					vertInBall[i] = ((diffVert).sqrLength() < radius*radius);
					if (vertInBall[i] && m_vertStatus[nInd] != vertInd) {
						double angle = PdVector.dot(centerVertNormal, neighVertNormal);
						// Dissimilar in-ball vertices are neither stamped nor expanded, so they
						// can be tested again from other queue vertices but never join, because
						// normals do not change during the call.
						if(angle > angleThreshold)
						{
							queue.enqueue(nInd);
							featurePoints.enqueue(nInd);
							m_vertStatus[nInd] = vertInd;
						}
					}
				}
			}
		 // At least 1, since the seed was enqueued before the search.
		 int nofp = featurePoints.getNumEntries();
		 PdVector [] featurePointVec = PdVector.realloc(null, nofp , 3);
		 PdVector [] featurePointNorm = PdVector.realloc(null, nofp , 3);
		 PdVector centroidFeature = new PdVector(3);
		 PdVector locfeature = new PdVector(3);
		 for(int i = 0; i < nofp; i++)
		 {
			 int featureIndex = featurePoints.extractLast();
			 locfeature = m_geomExp.getVertex(featureIndex);
			 featurePointNorm[i] = m_geomExp.getVertexNormal(featureIndex);
			 centroidFeature.add(locfeature);
			 featurePointVec[i] = locfeature;
		 }
		 // Centroid of the collected positions; the loop below sums the outer products of each
		 // point's deviation from it.
		 centroidFeature.multScalar(1.0/(double)nofp);
		 for(int i = 0; i < nofp ; i++)
		 {
			 PdVector diff = PdVector.subNew(centroidFeature, featurePointVec[i]);
			 coVar(diff);
			 covarStar.add(m_covMatVec);
		 }
		 // Always true because nofp is at least 1, so the sum becomes a mean over the collected
		 // points.
		 if(nofp != 0.0)
		 {
			 covarStar.multScalar(1.0/nofp);
		 }
		 return covarStar;
	 }
         
     /**
      * Stamp array separate from m_vertStatus: the featureCoVarShifted() call that precedes ls2d()
      * stamps with the same seed index, and sharing the array would make ls2d() skip every vertex
      * that call reached.
      */
     int m_vertStatus2 [];
     
     /** Least squares vertex position in the ball, with normals projected onto the plane of the given normal.*/
	 public PdVector ls2d(PgElementSet geom, double radius, int vertInd, PdVector planeNormal)
	 {
		 m_edge = PdVector.dist(m_geomExp.getVertex(0), m_geomExp.getVertex(1));//distance between vertex 0 and vertex 1
		 PdMatrix coVarSum = new PdMatrix(3,3);
		 // Starts the normal system with the plane through the seed whose normal is planeNormal,
		 // so the solution is anchored to that plane.
		 coVar(planeNormal);
		 coVarSum.add(m_covMatVec);
		 PdVector coVarVecMult = new PdVector(3);
		 if (m_vertStatus2 == null || m_vertStatus2.length != m_nov) {
				m_vertStatus2 = new int[m_nov];
				for (int i=0; i<m_nov; i++)
					m_vertStatus2[i] = -1;
		 }
        
		 PuQueue queue = new PuQueue(100);
		 queue.enqueue(vertInd);
		 m_vertStatus2[vertInd] = vertInd;
		 boolean[] vertInBall = new boolean[100];
		 PdVector vertex = geom.getVertex(vertInd);
		 // getting the vector associated with the current vertex
		 PdVector locOutp = new PdVector(3);
		 // Reuses the scratch matrix still holding planeNormal·planeNormalᵀ, so no coVar call may
		 // be placed between the one above and this line.
		 m_covMatVec.leftMultMatrix(locOutp, vertex);
		 coVarVecMult.add(locOutp);
		 while (!queue.isEmpty()) {
				int locVertInd = queue.extractFirst();
				
				// Add neighboring vertices in ball.
				m_S.makeVertexStar(geom, locVertInd, m_elemperVert.m_data[locVertInd]);
				PiVector neighvert = m_S.getLink();
				int nSize = neighvert.getSize();
				for (int i=0; i<nSize; i++)
                {
					int nInd = neighvert.m_data[i];
					if (nInd < 0) continue;
					PdVector locVert = geom.getVertex(nInd);
					PdVector locOut = new PdVector(3);
				    double locProjVert;
					PdVector diffVert = PdVector.subNew(locVert, vertex);
					vertInBall[i] = ((diffVert).sqrLength() < radius*radius);
					if (vertInBall[i] && m_vertStatus2[nInd] != vertInd) 
                        {
						// Signed height of the neighbour above the plane through the seed;
						// subtracting height·planeNormal drops the neighbour onto that plane,
						// which assumes planeNormal has unit length.
						locProjVert = PdVector.dot(planeNormal, diffVert);
						PdVector newLocProjVec = PdVector.copyNew(planeNormal);
						newLocProjVec.multScalar(locProjVert);
						PdVector projectedVert = PdVector.subNew(locVert, newLocProjVec);
						PdVector neighVertNormal = geom.getVertexNormal(nInd);
						PdVector locVertNormVec = new PdVector(3);
						// Removes the planeNormal component from the neighbour normal, leaving
						// only its in-plane part.
						locVertNormVec.multScalar(planeNormal, (PdVector.dot(planeNormal, neighVertNormal)));
						PdVector projectedNormal = PdVector.subNew(neighVertNormal, locVertNormVec);
						//computing covariance matrix for the projected normal
						coVar(projectedNormal);
						coVarSum.add(m_covMatVec);
						m_covMatVec.leftMultMatrix(locOut, projectedVert);
						coVarVecMult.add(locOut);
						queue.enqueue(nInd);
						m_vertStatus2[nInd] = vertInd;
					}
				}
			}
		 //update the vertex
		 coVarSum.invert();
		 PdVector updatedVert = new PdVector(3);
		 coVarSum.leftMultMatrix(updatedVert,coVarVecMult);
         return updatedVert;
		 
	 }
	 
	 int m_vertStatuscorner [];
	 /** Least squares vertex position in the ball using the vertex normals (corner case).*/
	 public PdVector ls3d(PgElementSet geom, double radius, int vertInd)
	 {
		 m_edge = PdVector.dist(m_geomExp.getVertex(0), m_geomExp.getVertex(1));//distance between vertex 0 and vertex 1
		 PdMatrix coVarSum = new PdMatrix(3,3);
		 PdVector coVarVecMult = new PdVector(3);
		 if (m_vertStatuscorner == null || m_vertStatuscorner.length != m_nov) {
				m_vertStatuscorner = new int[m_nov];
				for (int i=0; i<m_nov; i++)
					m_vertStatuscorner[i] = -1;
		 }
         
		 PuQueue queue = new PuQueue(100);
		 queue.enqueue(vertInd);
		 m_vertStatus[vertInd] = vertInd;
		 boolean[] vertInBall = new boolean[100];
		 PdVector vertex = geom.getVertex(vertInd);
		 while (!queue.isEmpty()) {
				int locVertInd = queue.extractFirst();
				
				// Add neighboring vertices in ball.
				m_S.makeVertexStar(geom, locVertInd, m_elemperVert.m_data[locVertInd]);
				PiVector neighvert = m_S.getLink();
				int nSize = neighvert.getSize();
				for (int i=0; i<nSize; i++)
                {
					int nInd = neighvert.m_data[i];
					if (nInd < 0) continue;
					PdVector locVert = geom.getVertex(nInd);
					PdVector locOut = new PdVector(3);
					PdVector diffVert = PdVector.subNew(vertex,locVert);
					vertInBall[i] = ((diffVert).sqrLength() < radius*radius);
					if (vertInBall[i] && m_vertStatuscorner[nInd] != vertInd) 
                    {
						PdVector neighVertNormal = geom.getVertexNormal(nInd);
						// Each neighbour contributes its full, unprojected normal, unlike ls2d().
						coVar(neighVertNormal);
						coVarSum.add(m_covMatVec);
						// The outer product times the neighbour position is the right-hand side
						// term n·(n·p) of that neighbour's tangent plane equation.
						m_covMatVec.leftMultMatrix(locOut, locVert);
						coVarVecMult.add(locOut);
						queue.enqueue(nInd);
						m_vertStatuscorner[nInd] = vertInd;
						
					}
				}
			}
		 //update the vertex
		 coVarSum.invert();
		 PdVector updatedVert = new PdVector(3);
		 coVarSum.leftMultMatrix(updatedVert,coVarVecMult);
         return updatedVert;
		 
	 }
	
	 /**
	  * Returns the seed normal scaled by the weighted mean signed height of ball neighbours above
	  * the seed's tangent plane, a displacement rather than a position. Neighbours with normal dot
	  * above a fixed 0.95 get weight 1, others 0.001: heights 0.02 and 0.04 from similar
	  * neighbours and 0.5 from a dissimilar one give (0.06 + 0.0005) / 2.001 ≈ 0.0302.
	  */
	 public PdVector updatedVertex(PgElementSet geom, double radius, int vertInd)
	 {
         double weightAngle = 0.0;
		 double weightSum = 0.0;
		 if (m_vertStatus == null || m_vertStatus.length != m_nov) {
				m_vertStatus = new int[m_nov];
				for (int i=0; i<m_nov; i++)
					m_vertStatus[i] = -1;
		 }
		 PuQueue queue = new PuQueue(100);
		 queue.enqueue(vertInd);
		 m_vertStatus[vertInd] = vertInd;
		 boolean[] vertInBall = new boolean[geom.getNumVertices()];
		 PdVector vertex = geom.getVertex(vertInd);
		 // The clone is what gets scaled and returned, so the normal stored on the geometry is
		 // left as it is.
		 PdVector centerVertNormal = (PdVector) geom.getVertexNormal(vertInd).clone();
		 while (!queue.isEmpty()) {
				int locVertInd = queue.extractFirst();
				
				// Add neighboring vertices in ball.
				m_S.makeVertexStar(geom, locVertInd, m_elemperVert.m_data[locVertInd]);
				PiVector neighvert = m_S.getLink();
				int nSize = neighvert.getSize();
				for (int i=0; i<nSize; i++) {
					int nInd = neighvert.m_data[i];
					if (nInd < 0) continue;
					PdVector locVert = geom.getVertex(nInd);
					PdVector neighVertNormal = geom.getVertexNormal(nInd);
					PdVector diffVert = PdVector.subNew(locVert, vertex);
					vertInBall[i] = ((diffVert).sqrLength() < radius*radius);
					if (vertInBall[i] && m_vertStatus[nInd] != vertInd) {
						double angle = PdVector.dot(centerVertNormal, neighVertNormal);
						double angleNormPlane = PdVector.dot(centerVertNormal, diffVert);
						if(angle > 0.95)
						{
							weightAngle += (angleNormPlane);
							weightSum += 1;
						}
						else
						{
						    weightAngle += (angleNormPlane)*0.001;
							weightSum += 0.001;
						}
				
						queue.enqueue(nInd);
						m_vertStatus[nInd] = vertInd;
					}
				}
			}
		 // With no neighbours in the ball both sums are 0, and 0/0 gives NaN.
		 double weighFac = (weightAngle)/weightSum;
		 centerVertNormal.multScalar(weighFac);
		 return centerVertNormal;
	 }
	
	 /** Displacement along the vertex normal, weighted by normal difference and distance in the ball.*/
		 public PdVector weightedUpdateVertex(PgElementSet geom, double radius, int vertInd)
		 {
	         // Same displacement as updatedVertex(), but each neighbour is weighted by
	         // exp(-8|n-m|²/r²)·exp(-4|d|²/r²) from the normal difference and the distance.
	         double weightSum = 0.0;
			 double weightTotal = 0.0;
			 // Uses its own stamp array so the stamps that featureCoVarShifted() just left for
			 // this seed do not block the search.
			 if (m_vertStatus3 == null || m_vertStatus3.length != m_nov) {
					m_vertStatus3 = new int[m_nov];
					for (int i=0; i<m_nov; i++)
						m_vertStatus3[i] = -1;
			 }
			 PuQueue queue = new PuQueue(100);
			 queue.enqueue(vertInd);
			 m_vertStatus3[vertInd] = vertInd;
			 boolean[] vertInBall = new boolean[100];
			 PdVector vertex = geom.getVertex(vertInd);
			 PdVector centerVertNormal = (PdVector) geom.getVertexNormal(vertInd).clone();
			 while (!queue.isEmpty()) {
					int locVertInd = queue.extractFirst();
					
					// Add neighboring vertices in ball.
					m_S.makeVertexStar(geom, locVertInd, m_elemperVert.m_data[locVertInd]);
					PiVector neighvert = m_S.getLink();
					int nSize = neighvert.getSize();
					for (int i=0; i<nSize; i++) {
						int nInd = neighvert.m_data[i];
						if (nInd < 0) continue;
						PdVector locVert = geom.getVertex(nInd);
						PdVector diffVert = PdVector.subNew(locVert, vertex);
						vertInBall[i] = ((diffVert).sqrLength() < radius*radius);
						if (vertInBall[i] && m_vertStatus3[nInd] != vertInd) {
							PdVector neighVertNormal = geom.getVertexNormal(nInd);
							PdVector angleDiff = PdVector.subNew(centerVertNormal,neighVertNormal);
							double angleNormPlane = PdVector.dot(centerVertNormal, diffVert);
							//computing the two weights based on the angleDifference and the distnace
							double weightAngle = Math.exp(-(angleDiff.sqrLength()*8)/(radius*radius));
							//computing weight from the distance
							double weightDist = Math.exp(-(diffVert.sqrLength()*4)/(radius*radius));
							// Worked weights with r = 1: a neighbour at distance 0.5 with an
							// identical normal gets e^-1 ≈ 0.37; a normal difference with squared
							// length 0.1 multiplies that by e^-0.8 ≈ 0.45. Both exponents divide
							// by r², so the angle weight also depends on the radius.
							weightSum += (angleNormPlane)*weightDist*weightAngle;
							weightTotal += (weightDist*weightAngle);
					
							queue.enqueue(nInd);
							m_vertStatus3[nInd] = vertInd;
						}
					}
				}
			 double weighFac = (weightSum)/weightTotal;
			 centerVertNormal.multScalar(weighFac);
			 return centerVertNormal;
		 }
	 
	 
  /**
   * Tags the seed vertex and each ring neighbour whose normal has dot above 0.8 with the seed
   * normal, marking the similar part of the one-ring.
   */
  public void binaryNeighTest(PgElementSet geom, int index)
  {
	  m_S.makeVertexStar(geom, index, m_elemperVert.m_data[index]); //initalize the vertex ring
	  PiVector Neigh_Ind = m_S.getLink(); //List of indices of adjacent vertices to the vertex S
	  int ringSize = Neigh_Ind.getSize();//ring size
	  
	  PdVector centVertNorm = geom.getVertexNormal(index);
	  m_geomExp.getVertex(index).setTag(1);
	  for(int j = 0; j< ringSize; j++)
	  {
		  PdVector ringNormal = geom.getVertexNormal(Neigh_Ind.m_data[j]);//initalizing with vertex normal associated with the neighboring vertex index
		 double angle = PdVector.dot(centVertNorm, ringNormal);
		 if(angle > 0.8)
		 {
			 m_geomExp.getVertex(Neigh_Ind.m_data[j]).setTag(1);
		 }
	  }
  }
  	/**
  	 * Like avgVertCoVar(), but only ring normals with dot above 0.8 are added, while the divisor
  	 * still counts the whole ring.
  	 */
  	public PdMatrix avgVertCoVarBinaryNeigh(PgElementSet geom, int index)
	 {
		 m_S.makeVertexStar(geom, index, m_elemperVert.m_data[index]); //initalize the vertex ring
		  PiVector Neigh_Ind = m_S.getLink(); //List of indices of adjacent vertices to the vertex S
		  int ringSize = Neigh_Ind.getSize();//ring size
		  
		  PdVector centVertNorm = geom.getVertexNormal(index);
		  PdMatrix covarStar = new PdMatrix(3,3);//for current vertex ring
		  coVar(centVertNorm);
		  covarStar.add(m_covMatVec);
		  for(int j = 0; j< ringSize; j++)
		  {
			  PdVector ringNormal = geom.getVertexNormal(Neigh_Ind.m_data[j]);//initalizing with vertex normal associated with the neighboring vertex index
			 double angle = PdVector.dot(centVertNorm, ringNormal);
			 if(angle > 0.8)
			 {
				 //computng covariance matrix of the neighboring normal
				 coVar(ringNormal);
			     covarStar.add(m_covMatVec);
			 }
		  }
		  // For unit normals the trace is (1 + accepted) / (ringSize + 1); a ring of 6 with 3
		  // accepted gives 4/7.
		  covarStar.multScalar(1.0/(ringSize+1));
		  return covarStar;
	 }
  	public void testMT()
  	{
  		// Submits 100 empty tasks to 20 threads, then shuts the pool down so it terminates once
  		// they finish.
  		ExecutorService executorService = Executors.newFixedThreadPool(20);
  		for (int i = 0; i < 100; i++) {
  		    executorService.execute(new Runnable() {
                public void run() {
                }
  		    });
  		}
  		executorService.shutdown();
  		
  		// Busy-waits on the calling thread, printing on every pass until all tasks have ended.
  		while (!executorService.isTerminated()) {
  		System.out.print("");
  	    System.out.print("Somehow working");
  		}
  	}
  	public void testMTGen()
  	{
  		// Times a loop of 1000 empty increments in milliseconds.
  		long stTime = System.currentTimeMillis();
  		int it = 0;
  		while(it < 1000)
  		{
  			it++;
  		}
  		
  		long enTime = System.currentTimeMillis();
  		System.out.println(" total time taken to compute the directional curvature:"+(enTime - stTime));
  		
  	
  	}
  	/**
  	 * For every vertex, builds the averaged ring tensor, blends the normal with matMul() and
  	 * writes it back at once, so vertices later in the sweep see their neighbours' updated
  	 * normals.
  	 */
  	public void test2NVT()
  	{
		 //computing the co-variance matrix of vector fields
		 PdVector featureVal = new PdVector(m_nov);
		 PdVector [] upVertNormals = PdVector.realloc(null, m_nov , 3);
		 for(int i = 0; i < m_nov; i++)
		 { 
			 // Computed before this vertex's normal is replaced, so the tensor includes its old
			 // normal.
			 PdMatrix avgCoVar = avgVertCoVar(m_geomExp, i);
			 PdVector upNormal = matMul(avgCoVar,m_geomExp.getVertexNormal(i));
			 this.m_geomExp.setVertexNormal(i, upNormal);
			 upVertNormals[i] = vertNormWeightedPCA(m_geomExp, i);
			 PdVector eValue = new PdVector(3);
			  PdVector [] eVector = PdVector.realloc(null,3,3);
			  PnJacobi.computeEigenvectors(avgCoVar, 3, eValue, eVector);
			  eValue.normalize();
			  eValue.sort();
			  featureVal.m_data[i] = eValue.m_data[0]+eValue.m_data[1];
		}
  	}

  	/**
  	 * computing the average edge length*/
  	public void avgEdgeLength(PgElementSet geom)
  	{
  	//computing the average edge-lenght of the refernce mesh
		PgElementSet.triangulate(geom);	
		// Triangulating first makes every element a triangle, so the modulo indexing below walks
		// triangle edges.
		int noedge = geom.getNumEdges();
		int noe = geom.getNumElements();
		PiVector[] elemNeigh = geom.getNeighbours();
		PiVector[] elements = geom.getElements();
		PdVector[] vertices = geom.getVertices();	
		m_edgeDist = new PdVector(noedge);
		m_avgEdgeLen = 0.0;
		double  Dist_Grid =0.0;
		int Index_Grid = 0;
		for (int i= 0;i<noe;i++)
		{
			int size = elements[i].getSize();
			for(int j=0;j<size;j++)
			{
				// Each edge is recorded from only one of its two elements, the one whose neighbour
				// index is smaller, so no edge is counted twice.
				if(elemNeigh[i].m_data[j]<i)
				{
					// For a triangle (a, b, c), j = 0 takes the edge b to c opposite vertex a.
					int vert1 = elements[i].m_data[(j+1)%size];
					int vert2 = elements[i].m_data[(j + 2) % size];
					Dist_Grid = vertices[vert1].dist(vertices[vert2]);
					m_edgeDist.m_data[Index_Grid]=Dist_Grid;	
					Index_Grid++;
				}
			}
		}
		// Mean over the whole vector, which was sized by getNumEdges() before filling.
		m_avgEdgeLen = m_edgeDist.average();
		System.out.println(" average edge length : " + m_avgEdgeLen);
  	}
  /**
   * Prints the mean squared distance of the vertices from the origin; with no vertices the
   * division is 0/0 and prints NaN.
   */
  public void L2NormVert()
  {
	  //computing the mean squared length of the vertices
	  
	  double refVertavg = 0.0;
	  int numVertref =0;  
	  int noveref = m_geomExp.getNumVertices();
	  for (int i = 0; i < noveref; i++) 
	  {
		  // Squared length of the position vector, that is its squared distance from the origin.
		  refVertavg += m_geomExp.getVertex(i).sqrLength();
		  numVertref++;
	  }
		  refVertavg /= numVertref;  
		  System.out.println(" L2-Norm vertices : " + refVertavg);

  }
  /**
   * Iterative normal smoothing: each sweep builds an anisotropic ball tensor of radius twice the
   * average edge length per vertex, reduces it with binaryOptimization() and blends the normal
   * with matMul(). New normals go into a separate array and are written to the geometry after the
   * sweep, so the next sweep's tensors use them.
   */
  public void vertexNormalSmoothing()
  {
	  long stTime = System.currentTimeMillis();
	  m_geomExp.makeVertexNormals();
	  // The normals made just above are the starting values that matMul() blends from.
	  m_updatedVertNormal = PdVector.copyNew(m_geomExp.getVertexNormals());
	  PdVector [] locVertNorm = PdVector.realloc(null, m_nov, 3);
	  avgEdgeLength(m_geomExp);
	  double threshold = m_threshold.getValue();
	  double radius = m_avgEdgeLen;
	  int numIt = m_numIteration.getValue();
	  double angleT = m_multiPurpose.getValue();
	  // Each sweep reads the threshold and angle values fixed above, so slider changes during a
	  // run have no effect.
	  for(int it = 0; it < numIt; it++)
	  {
		  for(int i = 0; i < m_nov; i++)
		  {
			  PdVector locNormPos = new PdVector(3);
			  // The ball tensor reads normals stored on the geometry, which change only at the end
			  // of each sweep.
			  PdMatrix coVar = anisoCoVarRadius(m_geomExp, 2.0*radius, i, angleT);
			  // A zero trace means the ball held no neighbours, and the vertex keeps its normal.
			  if(coVar.m_data[0][0] + coVar.m_data[1][1] + coVar.m_data[2][2] != 0.0)
			  {
				  PdMatrix optMat = binaryOptimization(coVar, threshold);
				  locNormPos = matMul(optMat, m_updatedVertNormal[i]);
				  locVertNorm[i].blendBase(locNormPos, 3.0, locVertNorm[i]);
				  locVertNorm[i].normalize();
			  }
			  else
			  {
				  locVertNorm[i].copy(m_updatedVertNormal[i]);
			  }
		  }
		  // Writes the sweep's result to the geometry so the next sweep's covariance sees the
		  // smoothed normals.
		  m_updatedVertNormal = locVertNorm;
		  m_geomExp.setVertexNormals(locVertNorm);
	  }
	  long entTime = System.currentTimeMillis();
	  System.out.println("Total time taken in vertex normal smoothing: "+(entTime - stTime));
  }
  /**
   * Per sweep, classifies each vertex from featureCoVar() and moves it by kind; vertices move in
   * place, so later vertices in the same sweep see already moved neighbours. Edge vertices go
   * halfway to the ls2d() target, planar ones take half the weightedUpdateVertex() displacement,
   * and corners take the ls3d() target only when it is close.
   */
  public void vertexUpdate()
  {
	  long stTime = System.currentTimeMillis();
	  avgEdgeLength(m_geomExp);
	  double threshold = m_threshold.getValue();
	  double radius = m_avgEdgeLen;
	  int numIt = m_numIteration.getValue();
	  double angleT = m_multiPurpose.getValue();
	  Color corner = new Color(0, 200, 0);
	  Color edge = new Color(255, 255, 0);
	  Color planar = new Color(0, 127, 0);
	  for(int j = 0; j < numIt; j++)
	  {
		  for(int i = 0; i < m_nov; i++)
		  {
			  // Ball radius 2.5 times the average edge length, while the position updates below
			  // search 1.6 times it.
			  PdMatrix coVar = featureCoVar(m_geomExp, 2.5*radius, i, angleT);
			  PdVector eValue = new PdVector(3);
			  PdVector [] eVector = PdVector.realloc(null,3,3);
			  PnJacobi.computeEigenvectors(coVar, 3, eValue, eVector);
			  // Unit-length eigenvalues make the threshold scale-free: eigenvalues (9, 0.5, 0.1)
			  // become about (0.998, 0.055, 0.011), below 0.3 twice and so an edge; (4, 4, 0.1)
			  // become about (0.707, 0.707, 0.018), planar.
			  eValue.normalize();
			  int indexofmax = eValue.indexOfMax();
			  int indexofmin = eValue.indexOfMin();
			  int midIndex = 3-indexofmax-indexofmin;
			  // Two small eigenvalues mean the offsets spread along a single direction.
			  if(eValue.m_data[indexofmin] < threshold && eValue.m_data[midIndex] < threshold)
			  {
				  //edge region
				  PdVector pNormal = eVector[indexofmax];
				  // v minus the target, times -0.5, added to v, moves the vertex halfway: from
				  // (0,0,0.1) toward (0,0,0) it lands at (0,0,0.05).
				  PdVector shiftVert = PdVector.subNew(m_geomExp.getVertex(i), ls2d(m_geomExp, 1.6*radius, i, pNormal));
				  shiftVert.multScalar(-0.5);
				  m_geomExp.getVertex(i).add(shiftVert);
				  m_geomExp.setVertexColor(i, edge);
			  }
			  else if(eValue.m_data[indexofmin] < threshold && eValue.m_data[midIndex] > threshold
					  && eValue.m_data[indexofmax] > threshold)
			  {
				  //planar region
				  PdVector vertPlanar = weightedUpdateVertex(m_geomExp, 1.6*radius, i);
				  // Half the displacement along the normal is applied, damping each planar step.
				  vertPlanar.multScalar(0.5);
				  m_geomExp.getVertex(i).add(vertPlanar);
				  m_geomExp.setVertexColor(i, planar);
			  }
			  else if(!(eValue.m_data[indexofmin] < threshold) || !(eValue.m_data[midIndex] < threshold)
					  || !(eValue.m_data[indexofmax] < threshold))
			  {
				  //corner region
				  m_geomExp.setVertexColor(i, corner);
				  System.out.println("corner Vertices index: "+i);
				  // Any vertex not matched as edge or planar lands here, including values exactly
				  // equal to the threshold.
				  PdVector vertCorner = ls3d(m_geomExp, 1.6*radius, i);
				  PdVector origDiff = PdVector.subNew(vertCorner, m_geomExp.getVertex(i));
				  // Accepted only if the target lies within half the radius, since the squared
				  // distance is compared with r²/4.
				  if(origDiff.sqrLength() < radius*radius/4.0)
				  {
					  m_geomExp.setVertex(i, vertCorner);
				  }
			  }
		  }
	  }
	  m_geomExp.update(m_geomExp);
	  long entTime = System.currentTimeMillis();
	  System.out.println("Total time taken: "+(entTime - stTime));
  }
  /**
   * Colours vertices by the same eigenvalue classification as vertexUpdate() without moving them:
   * yellow for edges, dark green for planar, and red for the rest, which are also printed as
   * corners.
   */
  public void featureDetection()
  {
	  avgEdgeLength(m_geomExp);
	  double threshold = m_threshold.getValue();
	  double radius = m_avgEdgeLen;
	  Color corner = new Color(0, 0, 0);
	  Color corner2 = new Color(200, 0, 0);
	  Color edge = new Color(255, 255, 0);
	  Color planar = new Color(0, 127, 0);
	  double angleT = m_multiPurpose.getValue();
	  // Vertex colours must exist and be switched on before setVertexColor() has a visible effect.
	  m_geomExp.assureVertexColors();
	  m_geomExp.showVertexColors(true);
	  for(int i = 0; i < m_nov; i++)
	  {
		  // Same radius 2.5 times the average edge length as vertexUpdate(), so both methods
		  // classify vertices alike.
		  PdMatrix coVar = featureCoVar(m_geomExp, 2.5*radius, i, angleT);
		  PdVector eValue = new PdVector(3);
		  PdVector [] eVector = PdVector.realloc(null,3,3);
		  PnJacobi.computeEigenvectors(coVar, 3, eValue, eVector);
		  eValue.normalize();
		  int indexofmax = eValue.indexOfMax();
		  int indexofmin = eValue.indexOfMin();
		  int midIndex = 3-indexofmax-indexofmin;
		  // Edge test: the two smaller normalized eigenvalues are both below the threshold.
		  if(eValue.m_data[indexofmin] < threshold && eValue.m_data[midIndex] < threshold)
		  {
			  m_geomExp.setVertexColor(i, edge);
		  }
		  else if(eValue.m_data[indexofmin] < threshold && eValue.m_data[midIndex] > threshold
				  && eValue.m_data[indexofmax] > threshold)
		  {
			  // Planar: only the smallest normalized eigenvalue is below the threshold.
			  m_geomExp.setVertexColor(i, planar);
		  }
		  else if(eValue.m_data[indexofmin] < threshold && eValue.m_data[midIndex] < threshold
				  && eValue.m_data[indexofmax] < threshold)
		  {
			  System.out.println("corner Vertices index: "+i);
			  m_geomExp.setVertexColor(i, corner);
		  }
		  else
		  {
			  // Vertices that fail both tests above end here and are coloured red.
			  System.out.println("corner Vertices index: "+i);
			  m_geomExp.setVertexColor(i, corner2);
		  }
	  }
	  m_geomExp.update(m_geomExp);
  }
  /**
   * Two-phase smoothing with a radius from averageKNNDistance(): first iterated normal smoothing
   * as in vertexNormalSmoothing() but with ball radius 2.5r, then vertex updates classified by
   * featureCoVarShifted(). Every move is checked against the positions saved at the start.
   */
  public void pointSetSmoothing()
  {
	  long stTime = System.currentTimeMillis();
	  // Snapshot of the starting positions; the accept tests below measure each vertex against
	  // these and not against its previous step.
	  m_origVertPosition = PdVector.copyNew(m_vertices);
	  m_geomExp.makeVertexNormals();
	  m_updatedVertNormal = PdVector.copyNew(m_geomExp.getVertexNormals());
	  PdVector [] locVertNorm = PdVector.realloc(null, m_nov, 3);
	  double threshold = m_threshold.getValue();
	  // Neighbour spacing from the kd-tree.
	  double radius = averageKNNDistance();
	  System.out.println("avg distance using KNN: "+radius);
	  int numIt = m_numIteration.getValue();
	  double angleT = m_multiPurpose.getValue();
	  //normal smoothing
	  for(int it = 0; it < 1.0*numIt; it++)
	  {
		  // Same per-vertex rule as vertexNormalSmoothing(), including keeping the normal when the
		  // ball tensor is zero.
		  for(int i = 0; i < m_nov; i++)
		  {
			  PdVector locNormPos = new PdVector(3);
			  PdMatrix coVar = anisoCoVarRadius(m_geomExp, 2.5*radius, i, angleT);
			  // A zero trace means the ball held no neighbours, and the vertex keeps its normal.
			  if(coVar.m_data[0][0] + coVar.m_data[1][1] + coVar.m_data[2][2] != 0.0)
			  {
				  PdMatrix optMat = binaryOptimization(coVar, threshold);
				  locNormPos = matMul(optMat, m_updatedVertNormal[i]);
				  locVertNorm[i].blendBase(locNormPos, 3.0, locVertNorm[i]);
				  locVertNorm[i].normalize();
			  }
			  else
			  {
				  locVertNorm[i].copy(m_updatedVertNormal[i]);
			  }
		  }
		  // Published after the full sweep, so every vertex in one sweep is smoothed against the
		  // same normals.
		  m_updatedVertNormal = locVertNorm;
		  m_geomExp.setVertexNormals(locVertNorm);
	  }
	  //vertex update
	  for(int j = 0; j < numIt; j++)
	  {
		  // Vertex phase, run for the same number of sweeps as the normal phase, using the
		  // smoothed normals.
		  for(int i = 0; i < m_nov; i++)
		  {
			  // Zero when no neighbour with a similar normal lies in the ball, because the seed
			  // alone has no spread.
			  PdMatrix coVar = featureCoVarShifted(m_geomExp, 2.5*radius, i, angleT);
			  // Vertices with an empty feature region keep their position.
			  if(coVar.m_data[0][0] + coVar.m_data[1][1] + coVar.m_data[2][2] != 0.0)
			  {
				  PdVector eValue = new PdVector(3);
				  PdVector [] eVector = PdVector.realloc(null,3,3);
				  PnJacobi.computeEigenvectors(coVar, 3, eValue, eVector);
				  // Eigenvalues normalized to unit length before thresholding.
				  eValue.normalize();
				  int indexofmax = eValue.indexOfMax();
				  int indexofmin = eValue.indexOfMin();
				  int midIndex = 3-indexofmax-indexofmin;
				  // Guards against the minimum and maximum eigenvalue falling at the same
				  // position, which would put midIndex outside 0..2.
				  if(midIndex >= 0 && midIndex <= 2)
				  {
					  // Edge: one dominant direction of spread, and its eigenvector becomes the
					  // plane normal for ls2d().
					  if(eValue.m_data[indexofmin] < threshold && eValue.m_data[midIndex] < threshold
							  && eValue.m_data[indexofmax] > threshold)
					  {
						  //edge region
						  PdVector pNormal = eVector[indexofmax];
						  // ls2d() returns an absolute position, not a displacement.
						  PdVector shiftVert = ls2d(m_geomExp, 2.0*radius, i, pNormal);
						  PdVector diffVert = PdVector.subNew(shiftVert, m_origVertPosition[i]);
						  // Accepted only within 2r of the original position, since squared
						  // lengths are compared with 4r².
						  if(diffVert.sqrLength() < 4.0*radius*radius)
						  {
							  m_geomExp.setVertex(i, shiftVert);
						  }
						  else
						  {
							  // If the target lies too far away, the vertex is pushed 0.2r along
							  // its current normal instead.
							  PdVector vertPlanar = PdVector.copyNew(m_geomExp.getVertexNormal(i));
							  vertPlanar.multScalar(0.2*radius);
							  m_geomExp.getVertex(i).add(vertPlanar);
						  }
					  }
					  else if(eValue.m_data[indexofmin] < threshold && eValue.m_data[midIndex] > threshold
							  && eValue.m_data[indexofmax] > threshold)
					  {
						  //planar region
						  PdVector vertPlanar = weightedUpdateVertex(m_geomExp, 2.5*radius, i);
						  // Works on a copy so the candidate can be tested against the original
						  // position before the real vertex is moved.
						  PdVector LocationVert = PdVector.copyNew(m_geomExp.getVertex(i));
						  vertPlanar.multScalar(0.3);
						  LocationVert.add(vertPlanar);
						  PdVector diffVert = PdVector.subNew(LocationVert, m_origVertPosition[i]);
						  // If the candidate is 2r or more from the original position, the vertex
						  // stays put for this sweep.
						  if(diffVert.sqrLength() < 4.0*radius*radius)
						  {
							  m_geomExp.getVertex(i).add(vertPlanar);
						  }
					  }
					  else
					  {
						  //corner region
						  System.out.println("corner Vertices index: "+i);
						  // Corner: every case that is neither edge nor planar.
						  PdVector vertCorner = ls3d(m_geomExp, 2.0*radius, i);
						  PdVector diffVert = PdVector.subNew(vertCorner, m_origVertPosition[i]);
						  // Accepted within the same 2r limit from the original position.
						  if(diffVert.sqrLength() < 4.0*radius*radius)
						  {
							  m_geomExp.setVertex(i, vertCorner);
						  }
						  else
						  {
							  PdVector LocationVert = PdVector.copyNew(m_geomExp.getVertex(i));
							  // Otherwise the vertex moves along the direction to the target by 2r
							  // minus its current distance: a target 1.5r away gives a step of
							  // 0.5r toward it.
							  PdVector diffVertC = PdVector.subNew(vertCorner, LocationVert);
							  double previousDist = diffVertC.length();
							  diffVertC.normalize();
							  diffVertC.multScalar(2.0*radius - previousDist);
							  m_geomExp.getVertex(i).add(diffVertC);
						  }
					  }
				  }
			  }
		  }
	  }
	  // One update call after all sweeps refreshes the display.
	  m_geomExp.update(m_geomExp);
	  long entTime = System.currentTimeMillis();
	  System.out.println("Total time taken: "+(entTime - stTime));
  }
  /**
   * Returns every line of the file in order, or null after printing the error when opening or
   * reading fails, so callers must check for null.
   */
  public List<String> readFile(String filename)
  {
	  List<String> records = new ArrayList<>();
	  // try-with-resources closes the reader on both the normal and the exception path.
	  try (BufferedReader reader = new BufferedReader(new FileReader(filename)))
	  {
		  String line;
		  while ((line = reader.readLine()) != null)
		  {
			  records.add(line);
		  }
		  reader.close();
		  return records;
	  }
	  catch (Exception e)
	  {
		  System.err.format("Exception occurred trying to read '%s'.", filename);
		  e.printStackTrace();
		  return null;
	  }
  }
  /**
   * Reads a fixed file and prints each line and the line count; a null result from readFile() ends
   * the method.
   */
  public void readxyz()
  {
	  List<String> records = new ArrayList<>();
	  records = readFile("C:\\Users\\jdoe\\Desktop\\MRPCA\\octa_dense_0-003_normal.xyz");
	  if (records == null)
		  return;
	  int nov = records.size();
	  for(int i = 0; i < nov; i++)
	  {
		  String data = records.get(i);
		  System.out.println("data in the list: "+data);
	  }
	  System.out.println("size of the list: "+records.size());
  }
  /**
   * Shows, per vertex, the dot product of its normal with vertex 0's normal as a scalar field, and
   * prints the mean distance of the vertices from the origin. Vertex normals must exist before
   * this is called.
   */
  public void colorVertexBasedOn()
  {
	  //dot product of each vertex normal with the normal of vertex 0
	  PdVector baseNormal = m_geomExp.getVertexNormal(0);
	  PdVector angleDiff = new PdVector(m_nov);
	  double l2Norm = 0.0;
	  for(int i = 0; i < m_nov; i++)
	  {
		  // 1 for a normal parallel to vertex 0's normal, -1 for an opposite one, when both have
		  // unit length.
		  angleDiff.m_data[i] = PdVector.dot(baseNormal, m_geomExp.getVertexNormal(i));
		  l2Norm += m_geomExp.getVertex(i).length();
	  }
	  vecFieldVisCons(m_geomExp, angleDiff, "angleDiff");
	  System.out.println("L2-Norm: "+(l2Norm/m_nov));
  }
  /**
   * Returns normalize(normalize(M·n) + 3n), a step toward the tensor's preferred direction that
   * keeps three parts of the old normal. With M projecting onto (0,0,1) and n = (0.6,0,0.8): M·n
   * normalizes to (0,0,1), adding 3n gives (1.8,0,3.4), and the result is about (0.468,0,0.884).
   */
  public PdVector matMul(PdMatrix covMat, PdVector vertexNormal)
  {
	  PdVector upVec = PdVector.copyNew(vertexNormal);
	  upVec.leftMultMatrix(covMat);
	  upVec.normalize();
	  // The weight 3 on the old normal damps each step.
	  upVec.add(3.0, vertexNormal);
	  upVec.normalize();
	  return upVec;
  }
  /**
   * For every vertex, binarizes the ring tensor as binaryOptimization() does with a fixed
   * threshold of 0.3, decomposes the rebuilt matrix again, and shows the sum of the first two
   * sorted entries of its normalized eigenvalues as "Feature Optimized".
   */
  public void faceNormalCovarAnisoOpt()
  {
	  PdVector featureVal = new PdVector(m_nov);
	  for(int i = 0; i < m_nov; i++)
	  { 
		 PdMatrix avgCoVar = avgVertCoVar(m_geomExp, i);
		 PdVector eValue = new PdVector(3);
		 PdVector [] eVector = PdVector.realloc(null,3,3);

		 PnJacobi.computeEigenvectors(avgCoVar, 3, eValue, eVector);

		 int indexofmin = eValue.indexOfMin();
		 int indexofmax = eValue.indexOfMax();

		 if(eValue.m_data[indexofmin]<0.3)
		 {
		 	eValue.m_data[indexofmin] = 0.0;
		 }
		 else
		 {
			 eValue.m_data[indexofmin] = 1.0;
		 }

		 eValue.m_data[indexofmax] = 1.0;
		 int midIndex = 3-indexofmax-indexofmin;
		 if(eValue.m_data[midIndex]<0.3)
		 {
		 	eValue.m_data[midIndex] = 0.0;
		 }
		 else
		 {
			 eValue.m_data[midIndex] = 1.0;
		 }

		 // Clearing the tensor lets it be rebuilt from the 0/1 eigenvalues and the same
		 // eigenvectors.
		 avgCoVar.setConstant(0.0);

		 for(int j = 0 ; j <3 ; j++)
			{
				 PdMatrix local = new PdMatrix(3,3);

				 for(int k = 0 ; k <3 ; k++)
				 {
					 for(int m = 0; m <3 ; m++)
					 {
						 local.m_data[k][m] += eVector[j].m_data[k] * eVector[j].m_data[m];
					 }
				 }
				 local.multScalar(eValue.m_data[j]);
				 avgCoVar.add(local);
			}

		 // The rebuilt matrix has eigenvalues 0 or 1 up to numerical error, so after normalizing
		 // they are (1,0,0), (0.707,0.707,0) or (0.577,0.577,0.577) in some order, and the feature
		 // takes at most three values.
		 PdVector eValue2 = new PdVector(3);
		  PdVector [] eVector2 = PdVector.realloc(null,3,3);
		  PnJacobi.computeEigenvectors(avgCoVar, 3, eValue2, eVector2);

			  eValue2.normalize();
			  eValue2.sort();
		  featureVal.m_data[i] = eValue2.m_data[0]+eValue2.m_data[1];
	}
	 vecFieldVisCons(m_geomExp, featureVal,"Feature Optimized");
  }
  /**
   * Attaches a one-component field with one entry per vertex, taken from vec, which therefore
   * needs at least as many entries as the geometry has vertices.
   */
  public void vecFieldVisCons(PgElementSet geom, PdVector vec, String name)
  {
	  PgVectorField vf = new PgVectorField(1);
	  int nov = geom.getNumVertices();
	  vf.setBasedOn(0);
	  geom.addVectorField(vf);
	  vf.setName(name);
	  vf.setGeometry(geom);
	  vf.setNumVectors(nov);
	  for(int k = 0; k < nov; k++)
	  {
		  vf.setVector(k, vec.m_data[k]);
	  }
	  geom.update(geom);
  }
  /**
   * Instance initializers run while m_nov is still 0, so this starts empty; the smoothing methods
   * replace it with a copy of the vertex normals.
   */
  PdVector m_updatedVertNormal[] = PdVector.realloc(null, m_nov, 3);   
  /**
   * Filled by laplacian(); entries exist only for vertices with nonzero valence.
   */
  PdVector[] m_laplacian;
  PdVector m_avgLap;
  PdVector[] m_diAniLap;
  /**
   * Per-vertex neighbour lists built by starValence(), which must run before laplacian().
   */
  PiVector[] m_valence;
  PiVector[] m_valElem;
  PdVector[] m_vertStaravgDist;
  PiVector m_valNum;
  /**
   * Shared stamp array for the ball searches that use m_vertStatus; each entry holds the seed
   * index of the last search that reached that vertex.
   */
  int[] m_vertStatus;
  /**
   * Runs 100 sweeps of ring-based normal smoothing: neighbour normals below the angle threshold
   * get weight 0.1, the averaged tensor is binarized at 0.3, and the normal becomes
   * normalize(normalize(C·n) + 2n). The result is shown as a vector field and not written to the
   * geometry's normals.
   */
  public void anisoCoVar() 
  {
	  m_geomExp.makeVertexNormals();
	  m_updatedVertNormal = PdVector.copyNew(m_geomExp.getVertexNormals());
	  double angleThreshold = m_multiPurpose.getValue();
	  PdMatrix covarianceVert = new PdMatrix(3,3);
	  // Normals are updated in place, so within one sweep later vertices use neighbours already
	  // changed in it.
	  for(int it=0;it<100;it++)
	  {
	  for(int k = 0; k < m_nov; k++)
	  {
		  // Ring neighbours only, not a radius ball.
		  m_S.makeVertexStar(m_geomExp, k,m_elemperVert.m_data[k]);
	      PiVector Neigh_Ind = m_S.getLink();//List of indices of adjacent vertices to the vertex S
     	  int ringSize = Neigh_Ind.getSize();
          //update the current vertex by averaging ring 
     	  PdVector  centerVertNormal = m_updatedVertNormal[k];
     	  double  totalDistWeight = 0.0;
     	  covarianceVert.setConstant(0.0);
     	 //weighted PCA part
     	  for(int j = 0; j< ringSize; j++)
		  {
			  PdVector neighNormal= m_updatedVertNormal[Neigh_Ind.m_data[j]];//initalizing with vertex normal associated with the neighboring vertex index
			 //computng covariance matrix of the neighboring normal
			  coVar(neighNormal);
			  // Aliases the scratch matrix; scaling it is allowed because it is added to the sum
			  // before the next coVar call.
			  PdMatrix locMat = m_covMatVec;
			  double distWeight = 1;
			 
			  double angle = PdVector.dot(centerVertNormal, neighNormal);
			  // A dissimilar neighbour still counts, with a tenth of the weight of a similar one.
			  if(angle < angleThreshold)
			  {
				  locMat.multScalar(distWeight*0.1);
				  totalDistWeight += (0.1*distWeight);
			  }
			  else
			  {
				  locMat.multScalar(distWeight);
				  totalDistWeight += (distWeight);
			  }
			  //calculate the weighted covariance matrix
			  
			  covarianceVert.add(locMat);
		  }
     	  // An empty ring leaves totalDistWeight at 0, and the scale becomes Infinity.
     	  covarianceVert.multScalar(1.0/totalDistWeight);
     	 // Keeps only the dominant directions, each with weight 1, before the normal is projected.
     	 covarianceVert = binaryOptimization(covarianceVert,0.3);
     	 PdVector oldNormal =PdVector.copyNew(m_updatedVertNormal[k]);
     	 m_updatedVertNormal[k].leftMultMatrix(covarianceVert);
     	 m_updatedVertNormal[k].normalize();
     	 // Weight 2 on the old normal, so a single sweep cannot flip it.
     	 m_updatedVertNormal[k].add(2.0,oldNormal);
     	 m_updatedVertNormal[k].normalize();
	  }
	  }
	  // Shows the final normals of all vertices as an arrow field named "Smooth Vertex Normal".
	  PgVectorField vf = new PgVectorField(3);
	  vf.setBasedOn(0);
	  m_geomExp.addVectorField(vf);
	  vf.setName("Smooth Vertex Normal");
	  vf.setGeometry(m_geomExp);
	  vf.setNumVectors(m_nov);	
      vf.setVectors(m_updatedVertNormal);
	  System.out.println("Done ");
  }
  /**
   * Uniform Laplacian of a per-vertex vector field: the mean of diff over the neighbours in
   * m_valence minus diff at the vertex, plus its average over all vertices.
   */
  public void laplacian(PdVector[] diff) 
  {
		PgPointSet lapl = new PgPointSet(3);
		m_laplacian = PdVector.realloc(null, m_nov, 3);
		m_avgLap = new PdVector(3);
		for (int k = 0; k < m_nov; k++)
		{
			// Vertices with no neighbours are skipped and keep the entry created by realloc.
			int valence = m_valence[k].getSize();
			if(valence !=0)
			{
				double weight = 1.0/valence;
				PdVector loc = new PdVector(3);
				for (int i=0; i<valence; i++){
					// For a vertex tagged 14 every neighbour is skipped, so its Laplacian is
					// -diff[k].
					if (m_vertices[k].hasTag(14))
						continue;	
				
				// A vertex listed as its own neighbour is not added.
				if (m_valence[k].m_data[i] == k)
					continue;
						loc.add(diff[m_valence[k].m_data[i]]);					
				}
				// The weight 1/valence counts every listed neighbour, including those skipped
				// above.
				loc.multScalar(weight);
				loc.sub(diff[k]);
				m_laplacian[k] = loc;
				m_avgLap.add(m_laplacian[k]);
				lapl.addVertex(loc);
			}
		}		
		// Divides by the total vertex count, including vertices skipped above.
		m_avgLap.multScalar(1.0/m_nov);
		System.out.println("Average laplacian "+ m_avgLap);
  }
	/**
	 * Per vertex, takes the heights h = (v − v_i)·n of the vertex above each ring neighbour along
	 * its normal, weights them by exp(-h²/(2σ²)) with σ twice their mean absolute deviation, and
	 * stores normal times weighted mean height. The field shows the length of that vector.
	 */
	public void disAniLap()
	{
		m_diAniLap = PdVector.realloc(null, m_nov, 3);
		m_geomExp.makeVertexNormals();
		PdVector[] vertNormal = m_geomExp.getVertexNormals();
		PgVectorField vf = new PgVectorField(1);
		m_geomExp.addVectorField(vf);
		vf.setName(" Discrete Anisotropic Laplacian");
		vf.setGeometry(m_geomExp);
		vf.setNumVectors(m_nov);
		for(int k =0; k < m_nov; k++)
		{
			m_S.makeVertexStar(m_geomExp, k,m_elemperVert.m_data[k]);
        	PiVector Neigh_Ind = m_S.getLink();//List of indices of adjacent vertices to the vertex S
        	int star = Neigh_Ind.getSize();
        	double h = 0.0; //along the normal edge length
        	PdVector hvector = new PdVector(star);
        	for(int i = 0; i < star; i++)
        	{
        		// Uses the cached vertex array from actionPerformed().
        		PdVector edge = PdVector.subNew(m_vertices[k],m_vertices[Neigh_Ind.m_data[i]]);
        		h = edge.dot(vertNormal[k]);
        		hvector.m_data[i] = h;
        	}
        	double avgEdgeLen = hvector.average(); //h-bar
        	PdVector absMeanDev = new PdVector(star);
        	for(int i = 0; i < star; i++)
        	{
        		absMeanDev.m_data[i] = Math.abs(hvector.m_data[i] - avgEdgeLen);
        	}
        	// Example heights (0.2, 0, 0, 0): mean 0.05, deviations average 0.075, so σ = 0.15.
        	double sigma = 2*absMeanDev.average();
        	double weightSum = 0.0;
        	double weightEdgeSum = 0.0;
        	double weightFact = 0.0;
        	for(int i = 0; i < star; i++)
        	{
        		// Guards the 0/0 case; for σ = 0 with nonzero h, exp(-h²/0) is exp(-Infinity),
        		// which is 0.
        		if((hvector.m_data[i] == 0) && (sigma == 0))
        		{
        			weightFact = 0.0;
        		}
        		else
        		{
        	        // With σ = 0.15, h = 0.2 gets exp(-0.04/0.045) ≈ 0.411 and h = 0 gets 1, so
        	        // the scale is 0.0822/3.411 ≈ 0.024.
        	        weightFact = Math.exp(-(hvector.m_data[i]*hvector.m_data[i])/(2*sigma*sigma));
        		}
        		weightSum += weightFact;
        		double weightEdge = weightFact*hvector.m_data[i];
        		weightEdgeSum += weightEdge;
        	}
        	double scaFac = 0.0;
        	// Equal heights give σ = 0 and all weights 0; the scale then falls to 0 instead of
        	// 0/0.
        	if(weightSum < 1e-10)
        	{
        		scaFac = 0.0;
        	}
        	else
        	{
        		scaFac = weightEdgeSum/weightSum;
        	}
        	// Displacement along the vertex normal by the weighted mean height.
        	m_diAniLap[k] = PdVector.copyNew(vertNormal[k]);
        	m_diAniLap[k].multScalar(scaFac);
        	// Only the length is shown, so the sign of the displacement is lost in the field.
        	vf.setVector(k, m_diAniLap[k].length());
		}
		m_geomExp.update(m_geomExp);
	}
	/**
	 * Copies each vertex's star link into m_valence and records its size, allocating zero vectors
	 * of that size in m_valElem and m_vertStaravgDist.
	 */
	public void starValence()
	{
		m_valence = PiVector.realloc(null, m_nov, 3);//initialize the array of PdVector objects
		m_valElem = PiVector.realloc(null, m_nov, 3);
		m_valNum = new PiVector(m_nov);
		m_vertStaravgDist = PdVector.realloc(null,m_nov,3);
		double valAvg = 0.0;
		for (int k=0; k<m_nov; k++)
		{
			// Vertices tagged 14 keep the entries created by realloc and add nothing to the
			// average.
			if (m_geomExp.getVertex(k).hasTag(14))
				continue;

			m_S.makeVertexStar(m_geomExp, k,m_elemperVert.m_data[k]);
			//computing the neighboring vertex
        	PiVector Neigh_Ind = m_S.getLink();//List of indices of adjacent vertices to the vertex S
			int val = Neigh_Ind.getSize();
			m_valNum.m_data[k] = val;
			m_valence[k] = new PiVector(val);
			m_valElem[k] = new PiVector(val);
			m_vertStaravgDist[k] = new PdVector(val);
			valAvg +=val;
			for(int i=0; i<val; i++)
			{
				m_valence[k].m_data[i] = Neigh_Ind.m_data[i];
			}
		}
	    // Divides by every vertex, including skipped ones.
	    System.out.println("Average valence "+ valAvg/m_nov);
	}
	/**
	 * Tags with 1 every vertex connected to the seed within the radius and prints the elapsed
	 * time.
	 */
	public void radiusPointsVert(PgElementSet geom, double radius, int vertInd)
	{
		//new experiment with Point Set within a fix radius
		long stTime = System.currentTimeMillis();
		if (m_vertStatus == null || m_vertStatus.length != m_nov) {
			m_vertStatus = new int[m_nov];
			for (int i=0; i<m_nov; i++)
				m_vertStatus[i] = -1;
		}
		PuQueue queue = new PuQueue(100);
		queue.enqueue(vertInd);
		m_vertStatus[vertInd] = vertInd;
		boolean[] vertInBall = new boolean[geom.getNumVertices()];
		PdVector vertex = geom.getVertex(vertInd);
		// Tags persist on the geometry, so vertices tagged by an earlier call are not selected
		// again.
		geom.setTagVertex(vertInd,1);
		while (!queue.isEmpty()) {
			int locVertInd = queue.extractFirst();
			
			// Add neighboring vertices in ball.
			m_S.makeVertexStar(geom, locVertInd, m_elemperVert.m_data[locVertInd]);
			PiVector neighvert = m_S.getLink();
			int nSize = neighvert.getSize();
			for (int i=0; i<nSize; i++) {
				int nInd = neighvert.m_data[i];
				if (nInd < 0) continue;
				PdVector locVert = geom.getVertex(nInd);
				vertInBall[i] = vertex.sqrDist(locVert) < radius*radius;
				// The tag test is what keeps vertices from being enqueued twice.
				if (vertInBall[i] && m_vertStatus[nInd] != vertInd && !geom.hasTagVertex(nInd, 1)) {
					geom.setTagVertex(nInd, 1);
					queue.enqueue(nInd);
					m_vertStatus[nInd] = nInd;
				}
			}
		}
		geom.update(geom);
		long enTime = System.currentTimeMillis();
		System.out.println(" total time taken to select the elements within the fix radius :"+(enTime - stTime));
	}
	
	/**
	 * Returns edge lengths in a PdVector. Parameter <I>bUseBoundaryEdges</I>
	 * determines whether boundary edges are used or not.
	 */
	public static PdVector getEdgeLengths(PgElementSet geom, PdVector edgeLength, boolean bUseBoundaryEdges) {
		int numEdges = geom.getNumEdges();
		if (edgeLength == null) edgeLength = new PdVector();
		edgeLength.setSize(numEdges);
		int numElements = geom.getNumElements();
		PiVector[] element = geom.getElements();
		PiVector[] neighbour = geom.getNeighbours();
		int ind = 0;
		for (int i=0; i<numElements; i++) {
			int elemLen = element[i].getSize();
			for (int j=0; j<elemLen; j++) {
				// With neighbour data each shared edge is taken once, from the element whose
				// neighbour index is smaller; without it and with the flag set, every element edge
				// is taken, shared edges twice.
				if ((neighbour == null && bUseBoundaryEdges) ||
					(neighbour != null && neighbour[i].m_data[j] < i)) {
					double len = geom.getEdgeLength(i, j);
					edgeLength.setEntry(ind, len);
					ind++;
				}
			}
		}
		// Shrinks the vector to the number of lengths actually written.
		edgeLength.setSize(ind);
		return edgeLength;
	}
  /**
   * Shows vec as a three-component arrow field named "New Normals"; it takes m_nov vectors, so vec
   * needs that many.
   */
  public void vecFieldVis(PgElementSet geom, PdVector[] vec)
  {
	  //visulaization of vector field
	  PgVectorField vf = new PgVectorField(3);
	  vf.setBasedOn(0);
	  geom.addVectorField(vf);
	  vf.setName("New Normals");
	  vf.setGeometry(geom);
	  vf.setNumVectors(m_nov);
	  vf.setVectors(vec);
	  geom.update(geom);
  }
  
  	/** Prints the new value of the changed parameter. */
public boolean update(Object event) {
      if (event == m_threshold) {
    	  System.out.println("Current Value of Threshold: "+(m_threshold.getValue()));
        return true;
      }
      else if (event == m_dampingFactor) {
    	  System.out.println(" Damping Factor: "+(m_dampingFactor.getValue()));   	
        return true;
      }
      else if (event == m_numIteration) {
      	  System.out.println(" Number of iterations : "+(m_numIteration.getValue()));
        return true;
      }
      else if (event == m_multiPurpose) {
    	  System.out.println(" For diffrent methods value of this variable s : "+(m_multiPurpose.getValue()));
        return true;
      }
      // Events from other sources go to the project base class.
      return super.update(event);
  }
}
