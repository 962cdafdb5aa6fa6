package syvaNo.atlasConstruction;

import dev.numeric.PnDunnValidityIndex;
import dev.numeric.PnPCA;
import dev.util.kdtree.PuKdTree;
import dev.util.sortedList.PuSortedList;

import syvaNo.utils.consistentNormals.ConsistentNormals;
import syvaNo.utils.stopwatch.Stopwatch;
import syvaNo.utils.weightedMinSpanTree.Edge;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.loader.PgObjLoader;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PwCleanMesh;
import jvx.geom.PwClip;
import jvx.loader.PgPlyLoader;

/**
 * The project class. Implements method for processing the input geometry.
 */
public class PjAtlasConstruction extends PjProject implements ActionListener, Comparator<ProxyAssignment> {

  // Default input mesh.
  protected static final String MODEL_NAME = "C:\\Users\\Public\\dodecahedron.obj";
  // Loads input geometry.
  protected PjImportModel   m_import; 
  protected PgPointSet      m_geom;
  protected PgPointSet      m_proxy_geom;
  protected ArrayList<Proxy> m_proxies;
  protected HashMap<Proxy,Double> m_proxy_errors;
  protected TripleSet        m_global_tripleset;
  protected PuKdTree        m_kdTree;
  protected boolean         m_precomputed;
  /**
   * Indexed by vertex; null means the vertex is not assigned to any proxy.
   */
  protected Proxy[]          m_proxyAssignments;

  protected static final int EQUAL_WEIGHTS     = 0;
  protected static final int BILATERAL_WEIGHTS = 1;
  protected static final int BINARY_WEIGHTS    = 2;
  
  protected static final boolean DEBUG = true;
  
  protected  PuDouble       m_neighborhoodRadius;
  protected  PuInteger      m_numInitialSeeds;
  protected  boolean        m_initially_seeded;
  protected  PuInteger      m_numNeighbors;
  /**
   * Per-vertex neighborhoods from preComputation; flood2 reads them.
   */
  protected  PiVector[]      m_nhd;
  protected  PuDouble       m_kappa;
  protected  PuDouble       m_ellipsoid_scale_a;
  protected  PuDouble       m_ellipsoid_scale_b;
  
  protected  PuInteger      m_num_split, m_num_merge;
  protected  PuInteger      m_max_iter;
  
  protected  PuDouble       m_rho;
          
  protected  int			m_norm = 2;      // Default Norm: Euclidean Norm 
  protected  boolean        m_showProxyCenters = true;
  protected  boolean        m_colorProxies = true;
  protected  Color[]         m_proxy_colors;
  protected  boolean        m_crcColors = false; //Use a two-color gradient instead of HSB colors
  protected  double         m_sigma_c;  //Standard deviations for bilateral weights
  protected  double         m_sigma_s;
  protected  int            m_weight_selection = 0;
  
  protected      PgElementSet[]   m_boxes;
  		         ArrayList<PiVector> m_tuples;
           
 
  /**
   * Constructor of project.
   */
  public PjAtlasConstruction() {

    // Set project name.
    super("atlaCon");

    // Create project components.
    m_import	   	= new PjImportModel();
    m_import.setTypeOfInfoPanel(1);
    m_import.addActionListener(this);
    
    m_geom 	= new PgPointSet(3);
    m_geom.setName("Point Set"); 
    m_geom.showVertexColors(true);
    
    m_proxy_geom 	= new PgPointSet(3);
    m_proxy_geom.setName("Proxy Centers");
    m_proxy_geom.showVertexColors(true);
    m_proxy_geom.setGlobalVertexColor(Color.GREEN);
    m_proxy_geom.setGlobalVertexSize(5);
    m_proxy_geom.showVertexNormals(true);
    m_proxy_geom.setGlobalVertexNormalColor(Color.GREEN);
 
    m_neighborhoodRadius = 	new PuDouble("Neigh. Radius"); 
    m_numNeighbors 		 = new PuInteger("Number of Neigh.");
    m_numInitialSeeds    = new PuInteger("Initial Seeds");
    m_kappa 			 = new PuDouble("Kappa");
    m_num_split 		 = new PuInteger("#Split");
    // -1 means split or merge until no candidate is left.
    m_num_split.setBounds(-1, 20, 1, 5);
    m_num_split.setValue(0);
    m_num_merge 		 = new PuInteger("#Merge");
    m_num_merge.setBounds(-1, 20, 1, 5);
    m_num_merge.setValue(0);
    m_max_iter 			 = new PuInteger("#Iterations");
    m_max_iter.setBounds(1, 50, 1, 5);
    m_max_iter.setValue(20);
 
    m_rho 			     = new PuDouble("Rho (binary weights");
    // The range -1 to 1 matches the cosine range of unit normals.
    m_rho.setBounds(-1,1,0.05,0.1);
    m_rho.setValue(0.9);
 
    m_ellipsoid_scale_a = new PuDouble("a");
    m_ellipsoid_scale_a.setBounds(0., 4.);
    m_ellipsoid_scale_a.setValue(1.);
    
    m_ellipsoid_scale_b = new PuDouble("b");
    m_ellipsoid_scale_b.setBounds(0., 4.);
    m_ellipsoid_scale_b.setValue(1.);
    
    // Finally init all values.
    this.init();
  }

  /**
   * Init method. Automatically called from superclass.
   */
  public void init() {
    super.init();
    
    // Load the default input mesh.
    loadInitialGeometry(MODEL_NAME);   
  
    // Set bounds for integer parameter.
    m_numInitialSeeds.setDefBounds(0, 30, 1, 5);
    m_numInitialSeeds.setDefValue(6);
    m_numInitialSeeds.init();
    
    m_neighborhoodRadius.setDefBounds(-1., 10., .001, 2.);
    m_neighborhoodRadius.setDefValue(-1.);
    m_neighborhoodRadius.init();
    
    m_numNeighbors.setDefBounds(-1, 30, 1, 5);
    m_numNeighbors.setDefValue(8);
    m_numNeighbors.init();
    
    m_kappa.setDefBounds(0., 100., .001, 1.);
    m_kappa.setDefValue(20);
    m_kappa.init();
  }
  
  protected void loadInitialGeometry( String fileName)
  {
    // Import a set of geometries from file name.
    if(m_import.load(fileName) == true) {
      // A clone, so later edits do not alter the importer's copy.
      m_geom = (PgPointSet)m_import.getGeometry().clone();
      removeGeometries();
      addGeometry(m_geom);
      selectGeometry(m_geom);
    }
    // Something wrong, write a warning.
    else {
      PsDebug.message("PjModel.start(): failed loading geometry from file = "+fileName);
    }
    // Runs on failure as well, then on the previous m_geom.
    m_geom.update( m_geom);
  }
  
  /** 
   * Start method. If not null geometries are passed to the viewer.
   */
  public void start() {
    // Add initial geometries to viewer.
    addGeometry(m_geom);
    // Also select and focus initial geometry.
    selectGeometry(m_geom);
    // Set background color in viewer to white.
    m_display.setBackgroundColor(Color.WHITE);
    m_display.setLightingModel(0);
    super.start();
  }

  /**
   * This method is called from the viewer after a sequence of calls to 
   * addGeometry and after a click to the execute button (fire-up of 
   * execute menu).
   */
  public boolean update(Object event) {
    return super.update(event);
  }

  public boolean addGeometry(PgGeometryIf geom)
  {
	  // This styles m_geom, not the geometry passed in.
	  m_geom.showVertices(true);
	  m_geom.showVertexColors(true);
	  m_geom.setGlobalVertexNormalColor(new Color(255, 0, 0));
	  if (m_geom instanceof PgElementSet ) {
	    ((PgElementSet)m_geom).showElements(false);
	    ((PgElementSet)m_geom).showEdges(false);
	  }
	  // Any new geometry forces a rebuild of the kd-tree and normals and fresh seeding on the next
	  // run.
	  m_initially_seeded = false;
	  m_precomputed = false;
	  return super.addGeometry(geom);
  }
  
  /**
   * This method is called automatically from the viewer or from a selected 
   * GUI components. Here only our special panels call it which deal with JVX 
   * import and export
   */
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == m_import) {
      if (m_import.getConfirm() == 2)	{
        removeGeometries();
        if (m_import.getGeometry() != null) {
        	m_geom = (PgPointSet) m_import.getGeometry().clone();
        	addGeometry(m_geom);
        }
      }
      else if (m_import.getConfirm() == 1) {
        if (m_import.getGeometry() != null)	 removeGeometries();
        if (m_geom != null) addGeometry(m_geom);
      }
      // Remove old and add the imported geometry to viewer
      else if (m_import.getConfirm() == 0) {
        if (getNumGeometries() != 0) removeGeometries();
        if (m_import.getGeometry() != null) {
        	// The import is cloned into m_geom, as in confirm 2.
        	m_geom = (PgPointSet) m_import.getGeometry().clone();
       		addGeometry(m_geom);
        	selectGeometry(m_geom);
         	m_display.selectCamera(0);
        }
      }
    }
  }
  
  @Override
  public int compare(ProxyAssignment first, ProxyAssignment second) {
     PiVector set0 = new PiVector(1 );
     set0.setEntry(0,first.pointIndex);
     PiVector set1 = new PiVector(1 );
     set1.setEntry(0,second.pointIndex);
     // A one-point set reuses errorMetric, so the current norm and weight settings also rank flood
     // order and seeding.
     double error0 = errorMetric(set0, first.proxy.m_normal, first.proxy.m_barycenter);
     double error1 = errorMetric(set1, second.proxy.m_normal, second.proxy.m_barycenter);
     
     if (error0 < error1) //Smaller error sorts later
    	 return 1;
     else if ( error0 > error1)
    	 return -1;
     else 
    	 return 0;
    }
  
  /********************************************************************************************
   * Here the implemented method goes
   ********************************************************************************************/
  
  /* Helper function that returns a PiVector containing the indices of the computed neighborhood:
     m_numNeighbors neighbors of the anchor point, limited by the neighborhood radius.
  	  */
  private PiVector computeNeighborhood(PdVector anchor_point){
	  return m_kdTree.getNearestNeighbors(anchor_point, m_numNeighbors.getValue(), m_neighborhoodRadius.getValue());
  }

  protected void computeNormalField()
  {
	  // Allocates normal storage before setVertexNormal is called.
	  m_geom.assureVertexNormals();
	  
	  for (int i = 0; i < m_geom.getNumVertices(); i++) { //Loop over every vertex
		  PiVector neighbors = m_kdTree.getNearestNeighbors(i, m_numNeighbors.getValue() + 1 , m_neighborhoodRadius.getValue(), true) ; 
		  PgPointSet neighbor_point_set = new PgPointSet();
		  for (int j : neighbors.m_data) { //Add all vertices to the neighbor_point_set
			  neighbor_point_set.addVertex(m_geom.getVertex(j));
		  }
		  // Index 2 is the last of three components. It is used as the normal and scaled to unit
		  // length.
		  PdVector normal = PnPCA.getPrincipalComponents(neighbor_point_set, 3)[2];
		  normal.multScalar(1d/normal.length());
		  m_geom.setVertexNormal(i, normal);  
	  }
  }
  
  /* Calculates the error of a set of points with respect to a proxy normal and center.
     
      NORMAL CHOICES (m_norm)
     0. Count the entries in which the point normal differs from the proxy normal.
     
     1. l1 norm of the normal difference:
     		|d_x| + |d_y| + |d_z|
     
     2. Squared l2 norm of the normal difference:
     		d_x^2 + d_y^2 + d_z^2
     
   	 WEIGHTING CHOICES (m_weight_selection)
     
   	 0. Every entry of the sum is weighed equally
   	 
   	 1. Bilateral weights
   	 
   	 2. Binary weights
  	*/
  protected double errorMetric( PiVector set, PdVector normal, PdVector barycenter) 
  {
	  	PdVector normal_flipped = PdVector.copyNew(normal);
	  	normal_flipped.multScalar(-1d);
  	  	double[] weights = new double[set.getSize()];
	  	// Any other m_weight_selection leaves every weight at Java's default of 0, so the error
	  	// becomes 0.
	  	switch(m_weight_selection) {
		case EQUAL_WEIGHTS:
			for (int i=0; i < set.getSize(); i++)
				weights[i] = 1.;
			break;
		case BILATERAL_WEIGHTS:
			for (int i=0; i< set.getSize(); i++)
				weights[i] = bilateralWeights(barycenter, m_geom.getVertex(set.getEntry(i)), normal, m_geom.getVertexNormal(set.getEntry(i)) );
			break;			
		case BINARY_WEIGHTS:
			for (int i=0; i< set.getSize(); i++)
				weights[i] = binaryWeights(normal, m_geom.getVertexNormal(set.getEntry(i)));
			break;
		default:
			break;
	  	}
	  	
	  	double error = 0d;
	  	PdVector difference;
	  	for (int i=0; i < set.getSize(); i++) //Loop over all points
	  	{ 
		  	// Example: a point normal (0,0,1) against a proxy normal (0,0.6,0.8) gives difference
		  	// (0,-0.6,0.2). Norm 0 yields 2, norm 1 yields 0.8, and norm 2 yields 0.40.
		  	difference = PdVector.subNew(m_geom.getVertexNormal(set.getEntry(i)), normal);
		  	PdVector.subNew(m_geom.getVertexNormal(set.getEntry(i)), normal_flipped);
		  	double temp = 0.;
		  	// Any other m_norm leaves temp at 0 for every point.
		  	switch(m_norm) { 
			  	case 0: // Count differing entries
			  		for (int j = 0; j < 3 ; j++) //Loop over all dimensions
			  			if (difference.getEntry(j) != 0)
			  				temp += 1.;
			  		break;
			  	case 1: //l1 norm
			  		for (int j = 0; j < 3 ; j++) //Loop over all dimensions
				  		temp += Math.abs(difference.getEntry(j));
			  		break;
			  	case 2: //squared l2 norm
			  		temp += Math.pow(difference.length(),2);
			  		break;
			  	default:
			  		break;
		  	}
		  	temp = temp * weights[i];
		  	error += temp;
	  	}
	  	return error;
  }
  
  /**
   * Each factor is 1 when the positions, or the normals, coincide.
   */
  protected double bilateralWeights(PdVector v_i, PdVector v_j, PdVector n_i, PdVector n_j) {
	  double temp = - Math.pow(PdVector.subNew(v_i, v_j).length(),2);
	  double w = Math.exp(temp/(2*Math.pow(m_sigma_c,2)));
	  temp = - Math.pow(PdVector.subNew(n_i, n_j).length(),2);
	  w = w*Math.exp(temp/(2*Math.pow(m_sigma_s,2)));
	  return w;
  }
  
  protected double binaryWeights(PdVector n_i, PdVector n_j) {
	  // For unit normals the dot product is the cosine of their angle. For example, rho 0.9 admits
	  // angles below about 25.8°. A dot product exactly equal to rho gets weight 0.
	  if (PdVector.dot(n_i, n_j) > m_rho.getValue())
		  return 1d;
	  else
		  return 0d;
  }
    
  protected void preComputation()
  {
	  w("#########################");
	  w("Performing preComputation");
	  
	  m_kdTree = new PuKdTree(m_geom);
	  m_nhd = new PiVector[m_geom.getNumVertices()];
	  for (int i=0;i<m_geom.getNumVertices();i++)
		  m_nhd[i] = m_kdTree.getNearestNeighbors(i, m_numNeighbors.getValue(), m_neighborhoodRadius.getValue(), false);
	  
	  // For example, an average neighbor distance of 0.02 gives sigma_c = 0.01.
	  m_sigma_c = averageKNNDistance() / 2.;
	  m_sigma_s = m_rho.getValue();
	  
	  // Normals already present in the geometry are kept unchanged. Computed normals are then made
	  // consistent.
	  if (m_geom.getVertexNormals() == null) {
		  computeNormalField(); // Need oriented normals
		  // Must run after the kd-tree is built at line 394, which it uses.
		  orientNormals();
	  }
	  m_precomputed = true;
	  PsDebug.showStatus("Finished preComputation");
  }
  
  protected void randomSeeds() throws InvalidParameterException
  {
	  int numSeeds = m_numInitialSeeds.getValue();
	  // Indices are drawn by rejection. Asking for more seeds than points throws, and zero seeds
	  // leave m_proxies empty.
	  if (numSeeds > m_geom.getNumVertices())
		  		  throw new InvalidParameterException("Cannot randomly pick "+ numSeeds+ " seeds from only "+ m_geom.getNumVertices()+" points.");
	  
	  int[] seedIndices = new int[numSeeds];
	  // Unseeded, so the seeds differ from run to run.
	  Random rand = new Random(); //Initiations
	  
	  for (int i = 0; i < numSeeds; i++) {
		int seedIndex = 0;
	    boolean used = true;
	    // Draw until an index not picked before is found
	    while (used) {
	    	seedIndex = rand.nextInt(m_geom.getNumVertices());
	    	used = false;
	    	for (int j=0 ; j<i ; j++)
	    		if (seedIndices[j] == seedIndex)
	    			used = true;
	    }
	  
	    seedIndices[i] = seedIndex;
	  }
	  
	  m_proxies = new ArrayList<Proxy>();
	  for (int i=0 ; i<numSeeds; i++)
		  m_proxies.add(new Proxy(m_geom.getVertex(seedIndices[i]) , m_geom.getVertex(seedIndices[i]) , m_geom.getVertexNormal(seedIndices[i])));
	  m_initially_seeded = true;
	  showProxyCenters();
	  for (int seed : seedIndices)
		  System.out.print(seed + " ");
	  w("");
  }
  
  protected void manualSeeds()
  {
	  // Normals must exist before line 453 reads them.
	  if (!m_precomputed)
		  preComputation();
	  int[] marked_vertices = m_geom.getMarkedVertices();
	  int numProxies =marked_vertices.length; 
	  
	  m_proxies = new ArrayList<Proxy>();
	  for (int i=0; i< numProxies; i++)
		  m_proxies.add(new Proxy(PdVector.copyNew(m_geom.getVertex(marked_vertices[i])), PdVector.copyNew(m_geom.getVertex(marked_vertices[i])), PdVector.copyNew(m_geom.getVertexNormal(marked_vertices[i]))));
	  
	  m_initially_seeded = true;
	  
	  showProxyCenters();
	  w("Marked vertices = "+m_geom.getMarkedVertices().length+", namely:");
	  for (int i:marked_vertices)
		  System.out.print( i+ " ");
	  w("");
  }
  
  	  /* This function finds new proxy seeds to replace the ones currently assigned to that proxy.
	 Among the points of the patch grown by the flooding process, the point with the smallest
	 error with respect to the proxy normal becomes the new seed (need not be unique).
	 */
  	protected void findNewSeeds()
  	{
  		for (Proxy proxy : m_proxies) {
  			PiVector proxy_vertices = proxy.m_vertex_indices;
  			// A proxy with no points keeps its old seed.
  			if (proxy_vertices.getSize() != 0) {
  				ProxyAssignment currentBest = new ProxyAssignment(proxy_vertices.getEntry(0), proxy);
  				for (int i : proxy_vertices.m_data) {
  					ProxyAssignment newCandidate = new ProxyAssignment(i, proxy);
  					// A negative result means currentBest has the larger error, so the candidate
  					// replaces it. For example, best 0.4 against candidate 0.1 returns -1 and the
  					// candidate is taken. On a tie the earlier point stays.
  					if (compare(currentBest, newCandidate) < 0)
  						currentBest = newCandidate;
  				}
  			
  				// Only the seed and normal move; m_barycenter keeps its value from the last proxy
  				// update.
  				proxy.m_vertex = PdVector.copyNew(m_geom.getVertex(currentBest.pointIndex));
  				System.out.print(currentBest.pointIndex + " ");
  				proxy.m_normal = PdVector.copyNew(m_geom.getVertexNormal(currentBest.pointIndex));
  			}
  		}
  		w("");
  		showProxyCenters();
  	}

  /* Region growing:
 	
 	 If no preComputation has been run, it is run first. 
 	 
 	 If no seeds exist yet, random seed points are chosen for the proxies.
  	
  	Regions are grown around the seed points, assigning the points with the smallest
  	error with respect to the proxy normal first. Proxies meeting at a point are
  	recorded as neighbors.
  	*/
	protected void flood() 
	{
		PsDebug.showStatus("Starting Flooding ...");
		if (!m_precomputed)
			preComputation();
		if (!m_initially_seeded) {
			randomSeeds();
		}
		PuSortedList<ProxyAssignment> queue = new PuSortedList<ProxyAssignment>(this);
		// Neighbor lists are rebuilt on every flood, so links added by split or merge only last
		// until the next flood.
		for (Proxy proxy : m_proxies) 
		  proxy.m_neighbors = new ArrayList<Proxy>();
		
		/* m_proxyAssignments[i] is the proxy the vertex with index i is assigned to. 
		   this is used to go back from the indices to the proxies */
		m_proxyAssignments = new Proxy[m_geom.getNumVertices()];
		for(int i=0;i<m_geom.getNumVertices();i++)
			m_proxyAssignments[i] = null;
		for (Proxy proxy : m_proxies) {
		  PiVector neighborhood = computeNeighborhood(proxy.m_vertex);
		  for (int j=0; j<neighborhood.getSize(); j++) {
		    queue.add(new ProxyAssignment(neighborhood.getEntry(j), proxy));
		  }
		  // Only the last entry of the seed's neighborhood is marked as taken up front; the other
		  // queued points are claimed when popped. The seed's neighborhood must not be empty.
		  m_proxyAssignments[neighborhood.getEntry(neighborhood.getSize()-1)] = proxy;
		}
		int progress = 0;
		while (queue.peek() != null) {
		  ProxyAssignment current_assignment = queue.pop();
		  // The first proxy to pop a point claims it, and only then is the point's neighborhood
		  // queued. Each point is expanded at most once, so the queue runs dry. Later pops of a
		  // claimed point by another proxy only record adjacency.
		  if (m_proxyAssignments[current_assignment.pointIndex] == null) {
			PsDebug.showStatus("Flooding: "+ progress++ + " of "+m_geom.getNumVertices() );
		    m_proxyAssignments[current_assignment.pointIndex] = current_assignment.proxy;
		    PiVector neighborhood = computeNeighborhood(m_geom.getVertex(current_assignment.pointIndex));
		    for (int j=0; j<neighborhood.getSize(); j++) { 
		      queue.add(new ProxyAssignment(neighborhood.getEntry(j), current_assignment.proxy));
		    }
		  } else if (m_proxyAssignments[current_assignment.pointIndex].equals(current_assignment.proxy) == false) {
		    if (current_assignment.proxy.m_neighbors.contains(m_proxyAssignments[current_assignment.pointIndex]) == false) {
		      current_assignment.proxy.m_neighbors.add(m_proxyAssignments[current_assignment.pointIndex]);
		    }
		    if (m_proxyAssignments[current_assignment.pointIndex].m_neighbors.contains(current_assignment.proxy) == false) {
		      m_proxyAssignments[current_assignment.pointIndex].m_neighbors.add(current_assignment.proxy);
		    }
		  }
		}
		
		// Rebuilds every proxy's m_vertex_indices from m_proxyAssignments. Points that no proxy
		// reached are reported there.
		writeProxyList();
		colorProxies();
		PsDebug.showStatus("Finished Flooding");
	}

	/**
	 * Preconditions: every vertex is in some proxy's m_vertex_indices, m_nhd is filled by
	 * preComputation, and m_proxy_errors holds an entry for every proxy.
	 */
	protected void flood2()
	{
	    // Daten fuer O(1) Zugriff der Komponente rein schreiben 
	    // 1) flache Datenstruktur bauen um komponentenweise bessere Wahl zu finden
		int nov = m_geom.getNumVertices();
	    Proxy[] assignments = new Proxy[nov];
	    for (Proxy p : m_proxies) {
	      for(int i : p.m_vertex_indices.m_data) {
	    	  assignments[i] = p;
	      }
	    }
	    // 2) Fuer jede kombination an Vertex und Komponente speichern, ob sie
	    //    "benachbart" liegen. 
	    ArrayList<Proxy>[] pointProxyNeighborhood = new ArrayList[nov];
	    for(int i = 0; i < nov; i++) {
	    	pointProxyNeighborhood[i] = new ArrayList<Proxy>();
	    	for (int j : m_nhd[i].m_data) {
	    		// The vertex's own proxy is never a candidate, and each neighboring proxy is
	    		// listed once.
	    		if (!pointProxyNeighborhood[i].contains(assignments[j]) && assignments[i] != assignments[j]) {
	    		  pointProxyNeighborhood[i].add(assignments[j]);
	    		}
	    	}
	    }
	    // 3) Berechnung der besseren Komponenten-Zugehoerigkeit
	    //    , indem alle Kombinationen an Komponenten/Vertex
	    //      ausgetestet werden
	    double err = Double.POSITIVE_INFINITY;
	    ProxyAssignment bestChoice = new ProxyAssignment(-1, null);
	    for (int i = 0; i < nov; i++) { // iteriere über Vertices
	      for (Proxy p : pointProxyNeighborhood[i]) { // iteriere über Nachbarkomponenten
	        // The vertex is moved to p only tentatively. Lines 592-594 undo the move, so the
	        // proxies end in the same state except for the order of i in the old proxy's list. The
	        // error is a sum, so that order does not change it.
	        p.m_vertex_indices.addEntry(i); // assign kurzzeitig
	        if (assignments[i] == null || assignments[i].m_vertex_indices == null){
	        	w("Shit");
	        }
	        int index = assignments[i].m_vertex_indices.getIndexOf(i);
	        assignments[i].m_vertex_indices.removeEntry(index); // unassign komp reset
	        double error_before_1 = m_proxy_errors.get(p);
	        double error_before_2 = m_proxy_errors.get(assignments[i]);
	        double error_after_1 = errorMetric(p.m_vertex_indices, p.m_normal, p.m_barycenter);
	        double error_after_2 = errorMetric(assignments[i].m_vertex_indices, assignments[i].m_normal, assignments[i].m_barycenter);
	        // Change in the combined error of the two proxies involved. For example, before 5 + 3
	        // and after 4.5 + 3.2 gives -0.3, which is an improvement.
	        double total_loss = error_after_1 + error_after_2 - error_before_1 - error_before_2;
	        // Only strictly negative changes are kept. If no move helps, bestChoice stays at -1
	        // and nothing changes, which is what ends the loop in flood2Update.
	        if (total_loss < err && total_loss < 0) {
	          err = total_loss;
	          bestChoice = new ProxyAssignment(i, p);
	        }
	        assignments[i].m_vertex_indices.addEntry(i); // reset komp
	        index = p.m_vertex_indices.getIndexOf(i);
	        p.m_vertex_indices.removeEntry(index); // unassign komp reset
	      }
	    }    
	    // Update Prozess: 
	    // A) gewählte Komponente auf neue Zugehörigkeit setzen
	    // B) Barzentren

	    if (bestChoice.pointIndex != -1) {
	      int pointIndex = bestChoice.pointIndex;
	      assignments[pointIndex].m_vertex_indices.removeEntry(assignments[pointIndex].m_vertex_indices.getIndexOf(pointIndex));
	      Proxy oldProxy = assignments[pointIndex];
	      assignments[pointIndex] = bestChoice.proxy;
	      bestChoice.proxy.m_vertex_indices.addEntry(pointIndex);
	      updateProxy(bestChoice.proxy);
	      updateProxy(oldProxy);
	      // The cached errors are recomputed after both proxies are updated, so totalError2
	      // matches their new normals and barycenters.
	      m_proxy_errors.put(bestChoice.proxy, errorMetric(bestChoice.proxy.m_vertex_indices, bestChoice.proxy.m_normal, bestChoice.proxy.m_barycenter));
	      m_proxy_errors.put(oldProxy, errorMetric(oldProxy.m_vertex_indices, oldProxy.m_normal, oldProxy.m_barycenter));
	    }

	}
	protected void updateProxy(Proxy p) {
	    PdVector normal = new PdVector(3);
	    PdVector barycenter = new PdVector(3);
	    for(int j : p.m_vertex_indices.m_data) {
	    	normal.add(m_geom.getVertexNormal(j));
	    	barycenter.add(m_geom.getVertex(j));
	    }
	    normal.multScalar(1./p.m_vertex_indices.getSize());
	    normal.normalize(); 
	    barycenter.multScalar(1./p.m_vertex_indices.getSize());
	    p.m_normal = PdVector.copyNew(normal);
	    p.m_barycenter = PdVector.copyNew(barycenter);
	}

	// This function updates the normals and barycenters of the proxies.
	// Proxy barycenter: the barycenter of the vertices of the patch assigned to the proxy.
	// Proxy normal: the normalized average of the vertex normals of the assigned patch.
	protected void proxyUpdate()
	{
		PsDebug.showStatus("Starting Proxy Update ...");
		if (!m_precomputed)
			preComputation();
		
		int progress = 0;		
		for (Proxy proxy : m_proxies)
		{
			PsDebug.showStatus("Proxy Update: "+ progress++ + " of "+m_proxies.size() );
			PiVector v = PiVector.copyNew(proxy.m_vertex_indices); // deep copy of assigned vertices
			
			PdVector newNormal = new PdVector(0.,0.,0.);
			PdVector newCenter = new PdVector(0.,0.,0.);
			for (int j = 0; j < v.getSize(); j++) { // Sum up all normals and barycenters
				newNormal.add(m_geom.getVertexNormal(v.getEntry(j)));
				newCenter.add(m_geom.getVertex(v.getEntry(j)));
			}
			// An empty proxy gets a zero normal, which normalize rejects and the warning reports,
			// and its barycenter is the origin.
			if (v.getSize() > 0) { // Thou shall not divide by zero.
				newNormal.multScalar(1.d / v.getSize());
				newCenter.multScalar(1.d / v.getSize());
			}
				
			if (!newNormal.normalize()) {
				PsDebug.warning("Normal of current proxy is 0 after update.");
				w("Normal of current proxy is 0 after update.");
			}
			proxy.m_normal = PdVector.copyNew(newNormal);
			proxy.m_barycenter = PdVector.copyNew(newCenter);
		}

		// Shows the seeds (m_vertex), not the barycenters.
		showProxyCenters();
		
		// Render changes of proxy geometry.
		m_display.update(m_proxy_geom);
		PsDebug.showStatus("Finished Proxy Update");
	}
	
	/**
	 * The Split Step
	 * 
	 * @param split_number
	 *            : number of splits if int>=0 ; if -1 until all proxy's less than kappa 
	 */
	protected void split(int split_number) {
		PsDebug.showStatus("Starting Split ...");
		boolean something_left = true;
		if (split_number==-1)
		{
			// With -1 this repeats only while some proxy's error exceeds kappa.
			while(something_left)
			{
				Proxy proxy = splitComparisonIndex();
				if ( proxy != null)
				{
					processSplit(proxy);
				}		
				else
					something_left = false;
			}
		}
		else {	
			for (int i = 0; i < split_number; i++) {
				Proxy proxy = splitComparisonIndex();
				if (proxy == null) {
					w("Nothing to split.");
					break;
				}
				processSplit(proxy);
			}
		}
		PsDebug.showStatus("Finished Split");
	}
	
	private void processSplit(Proxy proxy) {
		// This is the Error calculation for the corresponding proxy
		double originalError = errorMetric(proxy.m_vertex_indices, proxy.m_normal, proxy.m_barycenter);
		
		// Split in half along the main principal direction
		PdVector barycenter = PnPCA.getBarycenter(m_geom, proxy.m_vertex_indices);
		PdVector v = PnPCA.getPrincipalComponents(m_geom, proxy.m_vertex_indices)[0];
		v.normalize(); //Make sure that v is normalized
		// d is the offset of the plane through the barycenter perpendicular to v. For example, v =
		// (1,0,0) and barycenter x = 2 give d = 2, so a point with x = 2.5 gives 0.5 > 0 and goes
		// to subset1. Points exactly on the plane go to subset2.
		double d = PdVector.dot(barycenter, v);
		
		PiVector subset1 = new PiVector();
		PiVector subset2 = new PiVector();
		for (int j : proxy.m_vertex_indices.m_data) {
			if ((PdVector.dot(m_geom.getVertex(j), v) - d) > 0)
				subset1.addEntry(j);
			else
				subset2.addEntry(j);
		}	
		
		// Computing new barycenter and normals of the two proxies resulting from the split
		barycenter = PnPCA.getBarycenter(m_geom, subset1);
		v = new PdVector(3);
		for (int j : subset1.m_data)
			v.add(m_geom.getVertexNormal(j));
		v.multScalar(1./ subset1.getSize()); // Calculate average of normals of point set (subset)
		v.normalize(); 
		proxy.m_barycenter = PdVector.copyNew(barycenter);
		proxy.m_normal = PdVector.copyNew(v);
		// Repeat for the other proxy
		barycenter = PnPCA.getBarycenter(m_geom, subset2);
		v = new PdVector(3);
		for (int j : subset2.m_data)
			v.add(m_geom.getVertexNormal(j));
		v.multScalar(1./ subset1.getSize()); // Calculate average of normals of point set (subset)
		v.normalize(); 
		Proxy newProxy = new Proxy(barycenter, barycenter, v);
		m_proxies.add(newProxy); // Add the newly generated proxy
		// Only subset2 points are reassigned; subset1 points already belong to proxy.
		// writeProxyList must come after this.
		for (int j : subset2.m_data) {
			m_proxyAssignments[j] = newProxy;
		}		
		writeProxyList(); // Has to be executed after m_proxyAssignments is changed
		// Update neighbourhood relations of this and the newly generated proxy
		// Also present neighbours of old proxy should be updated 
		// such that they see the proxy again (similar to merge step) 
		for(Proxy neighbor : proxy.m_neighbors) {
			newProxy.m_neighbors.add(neighbor);
		}
		proxy.m_neighbors.add(newProxy);
		newProxy.m_neighbors.add(proxy);
		for (Proxy anyProxy : m_proxies) {
			if ((anyProxy != proxy) && (anyProxy != newProxy) && anyProxy.m_neighbors.contains(proxy)) {
				anyProxy.m_neighbors.add(newProxy);
			}
		}
		w("Split applied. The original Proxy had error "+ originalError + 
				". New error values: "+ errorMetric(subset1, proxy.m_normal, proxy.m_barycenter) + " and "+ errorMetric(subset2, newProxy.m_normal, newProxy.m_barycenter)+
			", #Proxies now: " +m_proxies.size());
	}
	
	/**
	 * Finds and returns the Proxy with the largest error according to the error
	 * metric to be split, considering only errors above kappa. 
	 * 
	 * @return One proxy with largest error, or null if none exceeds kappa
	 */
	private Proxy splitComparisonIndex() {
		Proxy largestErrorProxy = null;
		double maxError = Double.NEGATIVE_INFINITY;
		for (Proxy proxy : m_proxies) {
		    double error = errorMetric(proxy.m_vertex_indices, proxy.m_normal, proxy.m_barycenter);
		    // Only errors strictly above kappa qualify. On ties the earlier proxy in the list is
		    // kept.
		    if (error > m_kappa.getValue() && error > maxError) {
		        maxError = error;
		        largestErrorProxy = proxy;
		    }
		}
		return largestErrorProxy;
	}
	
	/**
	 * Merge Step
	 * 
	 * @param merge_number
	 *            : number of merges if int>=0 ; if -1
	 *            until no neighboring pair merges with error less than kappa
	 */
	protected void merge(int merge_number) {
		PsDebug.showStatus("Starting Merge ...");
		boolean something_left = true;
		if (merge_number == -1) {
			// Each merge removes one proxy, so with -1 this stops after at most size-1 merges.
			while (something_left) {
				ProxyPair mergePair = mergeComparisonIndices();
				if (mergePair != null) {
					processMerge(mergePair);
				} else
					something_left = false;
			}
		} else {	
			for (int i = 0; i < merge_number; i++) {
				ProxyPair mergePair = mergeComparisonIndices();
				if (mergePair == null) {
					w("Nothing to merge.");
					break;
				}
				processMerge(mergePair);
			}
		}
		PsDebug.showStatus("Finished Merge");
	}
	
	private void processMerge(ProxyPair mergePair) {
		// Update m_proxyAssignment List
		for (int k : mergePair.proxy_2.m_vertex_indices.m_data) {
			m_proxyAssignments[k] = mergePair.proxy_1;
		}

		// proxy_2 is dropped before writeProxyList, so only the remaining proxies get rebuilt
		// index lists.
		m_proxies.remove(mergePair.proxy_2);
		w(" Two Proxies got merged with error value " + mergePair.error + ", #Proxies now: "+ m_proxies.size());
		writeProxyList(); // List has to be updated after m_proxyAssignments.
		
		// Update neighbour relations of proxy_1 and old neighbours of proxy_2
		// Here, also old proxy_neighbours of proxy_2 should be updated to now be proxy_1
		mergePair.proxy_1.m_neighbors.remove(mergePair.proxy_2);
		for (Proxy neighbor : mergePair.proxy_2.m_neighbors)
			if (!mergePair.proxy_1.m_neighbors.contains(neighbor))
				mergePair.proxy_1.m_neighbors.add(neighbor);
		for (Proxy anyProxy : m_proxies) {
			if ((anyProxy != mergePair.proxy_1) && anyProxy.m_neighbors.contains(mergePair.proxy_2)) {
				anyProxy.m_neighbors.remove(mergePair.proxy_2);
				if (!anyProxy.m_neighbors.contains(mergePair.proxy_1))
					anyProxy.m_neighbors.add(mergePair.proxy_1);
			}
		}
	}

	private ProxyPair mergeComparisonIndices() {
		
		ProxyPair mergePair = null;
		double maxError = Double.NEGATIVE_INFINITY;		
		// With fewer than two proxies no pair is tested and null is returned.
		for (int i = 0; i < m_proxies.size()-1; i++) {
			Proxy proxy1 = m_proxies.get(i);
			for (int j = i+1; j < m_proxies.size(); j++) {
				Proxy proxy2 = m_proxies.get(j);
				if (!proxy1.m_neighbors.contains(proxy2))
					continue;
				// Take average normal and barycenter of the two proxies
				PdVector normal = PdVector.addNew(proxy1.m_normal,proxy2.m_normal);
				normal.normalize();
				PdVector barycenter = PdVector.addNew(proxy1.m_barycenter,proxy2.m_barycenter);
				barycenter.multScalar(1d/2d);
				
				double error = errorMetric(PiVector.concatNew(proxy1.m_vertex_indices, proxy2.m_vertex_indices), normal, barycenter);  
				double error_proxy1 = errorMetric(proxy1.m_vertex_indices, proxy1.m_normal, proxy1.m_barycenter);
				double error_proxy2 = errorMetric(proxy2.m_vertex_indices, proxy2.m_normal, proxy2.m_barycenter);
								
				// A pair qualifies only if its merged error is below kappa. Among those, the pair
				// with the largest current combined error is chosen. On ties the first pair in
				// list order wins.
				if ((error < m_kappa.getValue()) && ((error_proxy1 + error_proxy2) > maxError)) { // Merge the two proxies with maximal combined error
					maxError = error_proxy1+error_proxy2;
					mergePair = new ProxyPair(proxy1, proxy2, error);
				}
			}
		}
		return mergePair;
	}	
	
	/** Method to do one complete iteration: seed, flood, update (proxy normals and barycenters), split, and merge.
	 */
	protected void iterate() 
	{
		PsDebug.showStatus("Starting Iteration ...");
		w("##################################");
		if (!m_precomputed)
			preComputation();
		if (!m_initially_seeded)
			if (m_geom.getMarkedVertices().length == 0)	
				randomSeeds();
			else
				manualSeeds();
		else
			findNewSeeds();
		w("Start Iteration with #Proxies = "+m_proxies.size());
		flood();
		w("Total error after flood        = "+ totalError());
		proxyUpdate();
		w("Total error after proxy update = "+ totalError());
		// Only nonzero counts enter this block. With both counts at 0, split and merge are
		// skipped here.
		if( m_num_split.getValue() != 0 || m_num_merge.getValue() != 0) // Else showProxyCenters and  update(m_proxy_geom ) will already be called in proxyUpdate
		{
			split(m_num_split.getValue());
			merge(m_num_merge.getValue());
			proxyUpdate();
			colorProxies();
			w("Total error = "+totalError());
		}
	}
	
	protected void seedFloodUpdate() 
	{
		if (!m_precomputed)
			preComputation();
		if (!m_initially_seeded)
			if (m_geom.getMarkedVertices().length == 0)	
				randomSeeds();
			else
				manualSeeds();
		else
			findNewSeeds();
		flood();
		w("Flood Error = "+ totalError());
		proxyUpdate();
		w("Normal Update Error = "+ totalError());
	}
	
	protected void flood2Update() 
	{
    // The per-proxy errors are cached here because flood2 compares against them instead of
    // recomputing all proxies.
    m_proxy_errors = new HashMap<Proxy, Double>();
    for(Proxy p : m_proxies) {
    	m_proxy_errors.put(p,errorMetric(p.m_vertex_indices, p.m_normal, p.m_barycenter));
    }
    w("####################");
    
    double prevErr = Double.POSITIVE_INFINITY;//old total before
    double succErr = totalError2();//total now
    
    // Reassign single points as long as the total error decreases
    while (succErr < prevErr) {
      prevErr = succErr;
      flood2();
      succErr = totalError2(); 
      w("Flood2 Error = " + succErr);
    }
  }
  
	/** Method to do one complete iteration with flood and update, but without split and merge.
	 *  If no seeds exist yet, random seeds are chosen.
	 */
	protected void iterateWithoutSplitMerge() 
	{
		PsDebug.showStatus("Starting Iteration without Split and Merge ...");
		if (!m_precomputed)
			preComputation();
		// Marked vertices are ignored here; seeding is always random.
		if (!m_initially_seeded)
		{
			randomSeeds();	
		}
		else
			findNewSeeds();
		flood();
		proxyUpdate();
		PsDebug.showStatus("Finished Iteration without Split and Merge");
	}
		
	/** This function will run the whole algorithm until no more vertex changes
	 * proxy, the total error stays the same or the iteration limit is reached.
	 * 
	 */
	protected void wholeProcess() 
	{
		Stopwatch watch = new Stopwatch();
		w("Running iteration 0");
		iterate();
		// A total error is never negative, so iteration 1 runs also after an exact iteration 0.
		double old_error = -1d;
		boolean change = true;
		Proxy [] old_assignment = new Proxy[m_geom.getNumVertices()];
		m_proxyAssignments = new Proxy[m_geom.getNumVertices()];
		int iterationNumber = 0;
		// The loop ends when no vertex changes proxy, when the total error repeats exactly, or
		// after m_max_iter further iterations (1 to 50, default 20).
		while (change && (totalError() != old_error) && (iterationNumber < m_max_iter.getValue())) {
			iterationNumber++;
			old_error = totalError();
			for (int i = 0; i < m_geom.getNumVertices(); i++)
				old_assignment[i] = m_proxyAssignments[i];
			w("###################");
			w("Running iteration "+ iterationNumber);
			iterate();
			change = false;
			for (int i = 0; i < m_geom.getNumVertices(); i++)
				if (old_assignment[i] != m_proxyAssignments[i]) {
					change = true;
					break;
				}
		}
		watch.getTimeSinceStart( "Whole process time: " , false);
	}
	
	/** Writes a problem and variable definition into a matlab file so that the
	 *  problem can be solved via optimproblem and solve.
	 *  The variables are first the points (one per tuple), then the proxy normals.
	 *  The starting values are the mean barycenters of the tuples and the current proxy normals.
	 *  
	 *  Variable definition is inline, constraints not.
	 */
	
	public void write_matlab_file()
	{
		
        // Without proxies in memory, they are read from the .pa file stored by storeProxiesOnDisk.
        // The geometry must have the same vertices as when stored.
        if (m_proxies == null){
          // proxies have to be loaded from disk and the kd-tree built
          loadProxiesFromDisk("C:\\Users\\Public\\ProxyAssignment.pa");
          if (m_proxies.isEmpty()) {
            m_proxies = null;
            return;
          }
          m_kdTree = new PuKdTree(m_geom);
        }  
		helper_determineTuples();
		String filename = "C:\\Users\\Public\\"+ m_geom.getName() +".m";
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(filename))) {
			int not = m_tuples.size();
			int nop = m_proxies.size();
			String lb = String.format("%n"); // gets line break OS independently
			// Variable layout (1-based): the point of tuple j is x(3j+1)..x(3j+3), followed by one
			// normal per proxy. For example, 2 tuples and 3 proxies give 6 + 9 = 15 variables.
			writer.write("x = optimvar('x',1," + (3*not + 3*nop) +");"+lb);
			writer.write("obj = ");
			for (int j =0; j < not; j++) {
				PiVector tuple = m_tuples.get(j);
				for(int i=0; i<tuple.getSize(); i++) {
					PdVector c = m_proxies.get(tuple.getEntry(i)).m_barycenter;
					int proxy_index = tuple.getEntry(i);
					writer.write("((x(" + (3*j+1) + ") - " + c.getEntry(0) + ")^2 + " +
								  "(x(" + (3*j+2) + ") - " + c.getEntry(1) + ")^2 + " +
								  "(x(" + (3*j+3) + ") - " + c.getEntry(2) + ")^2) + ");				
 				}
			}
			PdVector weights = new PdVector(nop);
			for (int i =0; i<nop; i++)
				weights.setEntry(i, 20 );
			int index = 3*not+1;
 			// The last normal term is written separately so the objective ends with ";" instead of
 			// a trailing "+".
 			for (int i =0; i<nop-1; i++) {
				PdVector n = m_proxies.get(i).m_normal;
				writer.write(weights.getEntry(i) 
						+ " * (("      + n.getEntry(0) + " - x(" + index++ + "))^2 + (" 
						+ n.getEntry(1) + " - x(" + index++ + "))^2 + ("
						+ n.getEntry(2) + " - x(" + index++ + "))^2) + ");				
			}
 			PdVector n = m_proxies.get(nop-1).m_normal;
 			writer.write(weights.getEntry(nop-1) 
					+ " * (("      + n.getEntry(0) + " - x(" + index++ + "))^2 + (" 
					+ n.getEntry(1) + " - x(" + index++ + "))^2 + ("
					+ n.getEntry(2) + " - x(" + index++ + "))^2);"+lb);
								  
			writer.write("prob = optimproblem('Objective', obj);" + lb);
			int constraintCounter = 0;
			for (int j =0; j < not; j++) {
				PiVector tuple = m_tuples.get(j);
				for(int i=0; i<tuple.getSize(); i++) {
					String constraint = "consa" + constraintCounter++;
					PdVector c = m_proxies.get(tuple.getEntry(i)).m_barycenter;
					int proxy_index = tuple.getEntry(i);

					// The normal of proxy k occupies x(3*(not+k)+1) to x(3*(not+k)+3). For
					// example, with not = 2 and k = 2 this gives x(13) to x(15). Each consa
					// constraint states that the tuple point lies in that proxy's plane: n·(x - c)
					// = 0.
					index = 3*(not+proxy_index)+1;
					writer.write(constraint + " = x(" + index++ + ") * "
								  + "(x(" + (3*j+1) + ") - " + c.getEntry(0) + ") + "
								  + "x(" + index++ + ") * "
								  + "(x(" + (3*j+2) + ") - " + c.getEntry(1) + ") + "
								  + "x(" + index   + ") * "
								  + "(x(" + (3*j+3) + ") - " + c.getEntry(2) + ") == 0;" + lb);				
					writer.write("prob.Constraints." + constraint + " = " + constraint + ";" + lb);				
				}
			}
			index = 3*not+1;
			for (int i =0; i<nop; i++) {
				String constraint = "consb" + i;
				// Each consb constraint keeps a proxy normal at unit length.
				writer.write(constraint + " = x(" + index++ + ")^2 + "
							  +  "x(" + index++ + ")^2 + "
							  +  "x(" + index++ + ")^2 == 1;" + lb);				
				writer.write("prob.Constraints." + constraint + " = " + constraint + ";" + lb);				
			}
			writer.write("show(prob)" + lb);
			
			// The starting values follow the variable layout: tuple points first, each the mean of
			// its proxies' barycenters, then the current proxy normals.
			writer.write("x0.x = [");
			// Print starting values, first the points, then the normals
			PgPointSet simplification = new PgPointSet( 3 );
			for (int i = 0; i < not; i++) {
				PdVector bary = new PdVector(3);
				for (int j : m_tuples.get(i).m_data) {
					bary.add(m_proxies.get(j).m_barycenter);
				}
				bary.multScalar( 1d/m_tuples.get(i).getSize());
				// bary is now the mean of the barycenters of the tuple's proxies
				writer.write(bary.getEntry(0) + " " + bary.getEntry(1) + " " + bary.getEntry(2) + " " );
			}
			for (int i =0; i<nop-1; i++) {
				PdVector normal = m_proxies.get(i).m_normal ;
				writer.write(normal.getEntry(0) + " " + normal.getEntry(1) + " " + normal.getEntry(2) + " " );
			}
			PdVector normal = m_proxies.get(nop-1).m_normal ;
			writer.write(normal.getEntry(0) + " " + normal.getEntry(1) + " " + normal.getEntry(2) + "];" + lb );
			writer.write("[sol, fval, exitflag, output] = solve(prob, x0);" + lb); 
			writer.write("solution = sol.x;" + lb);
			writer.write("save '" + m_geom.getName()+ ".txt' solution -ascii");
			writer.close();
		} catch(IOException e){
			e.printStackTrace();
		}			
	}
	
	public void read_and_process_solution() 
	{
		
		// Requires m_tuples and m_proxies to be unchanged since write_matlab_file, since the value
		// order follows them.
		PgElementSet simplification = new PgElementSet( 3 );
		int not = m_tuples.size();
		int nop = m_proxies.size();
		PdVector[] solX = new PdVector[not];
		PdVector[] solN = new PdVector[nop];

		String line="";
		String filename = "C:\\Users\\Public\\"+ m_geom.getName() +".txt";
		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(filename));
			line = reader.readLine(); // Read first line.
			String[] split = line.split("\\s+");
			// Element 0 is skipped: a line starting with whitespace splits into a leading empty
			// element. The solution is a 1×N row, so all values are on this one line.
			int index = 1;
			for (int i = 0; i < not; i++) {
				solX[i] = new PdVector( 
						Double.parseDouble(split[index++]), 
						Double.parseDouble(split[index++]), 
						Double.parseDouble(split[index++]) );
				simplification.addVertex(solX[i]);
			}
			for (int i = 0; i < nop; i++) {
				solN[i] = new PdVector(
						Double.parseDouble(split[index++]), 
						Double.parseDouble(split[index++]), 
						Double.parseDouble(split[index++]) );
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
			

		for (int i = 0; i < not; i++) {
			w("Point " + i + " corresponds to proxies with numbers " + m_tuples.get(i));
		}
		for (int i = 0; i < nop; i++) {
			PiVector face = new PiVector();
			PdVector center = m_proxies.get(i).m_barycenter;
			ArrayList<Proj> projs = new ArrayList<Proj>();
			for (int j = 0; j < not; j++) {
			    if (m_tuples.get(j).contains(i)) {
			      PdVector p = new PdVector();
			      solN[i].normalize();
			      PuVectorGeom.projectPointToPlane(p, solX[j], center, solN[i]);
			      projs.add(new Proj(p,j));
			    }
			}
			// order solX depending on angle between reference vector (to first solX) and other solX's 
			// relative to normal of proxy
		    // find reference vector
		    PdVector reference = PdVector.subNew(center,projs.get(0).proj);
		    // calculate angles
		    int nox = projs.size(); 
		    for (int j = 0 ; j < nox ; j++) {
		      double angle = PdVector.angleWithOrientation(reference, PdVector.subNew(projs.get(j).proj,center), solN[i]);
		      // Shifting negative angles by 2π maps all angles into [0, 2π), so sorting gives one
		      // turn around the normal.
		      if (angle < 0)
		        angle += 2*Math.PI;
		      projs.get(j).setAngle(angle);
		    }
		    projs.sort(Proj.Comparators.ANGLE);
		    // reorder
		    for (int j=0 ; j < nox ; j++) {
		      face.addEntry(projs.get(j).index);
		    }
		    simplification.addElement(face);
		}
		simplification.setName("Simplification");
		m_display.addGeometry(simplification);
		m_display.update(simplification);
	}
	
	private void helper_determineTuples() {
		m_tuples = new ArrayList<PiVector>();
		
		for (Proxy p : m_proxies) {
			for( int idx : p.m_vertex_indices.m_data ) {
				// compute neighborhood of vertex
				PiVector proxy_nhd = new PiVector();
				PiVector nhd = m_kdTree.getNearestNeighbors(idx, m_numNeighbors.getValue(), m_neighborhoodRadius.getValue(), true);
				// fill proxy_nhd with indices of proxies 
				for(int j : nhd.m_data) {
					int proxy_index = m_proxies.indexOf(m_proxyAssignments[j]);
					if (!proxy_nhd.contains(proxy_index))
						proxy_nhd.addEntry(proxy_index);
				}
				// A tuple is kept only if the point's neighborhood touches at least 3 distinct
				// proxies. Entries are sorted so equal sets compare equal. A point without a proxy
				// contributes index -1 through indexOf(null).
				if (proxy_nhd.getSize() >= 3) {
					proxy_nhd.sort();
 					int tuple_index = helper_indexInTupleList(proxy_nhd);
					if(tuple_index == -1){
						m_tuples.add(proxy_nhd);						
					}					
				}
		    }	
		}
		
		PiVector valid_for_kill = new PiVector();
		for (PiVector p1 : m_tuples) {
			for (int j = 0; j < m_tuples.size(); j++ ) {
				PiVector p2 = m_tuples.get(j);
		        if (!p1.equals(p2)) {
					boolean contained = true;
					for (int i : p2.m_data) {
						if (!p1.contains(i))
							contained = false;
					}
					// p2 is marked when all its entries are in p1 and p1 differs. Duplicates
					// cannot occur, so this marks exactly the proper subsets.
					if (contained && !valid_for_kill.contains(j))
						valid_for_kill.addEntry(j);
		        }
		    }						
		}
		
		// now delete all tuples which are subsets of another
		valid_for_kill.sort();
		// Indices are removed from the largest down, so earlier indices stay valid. getEntry
		// returns an int, so ArrayList.remove(int) removes by position.
		for (int j = valid_for_kill.getSize()-1; j >= 0 ; j-- ){
			int index = valid_for_kill.getEntry(j);
		    m_tuples.remove(index);
		}	
	}
	
	private int helper_indexInTupleList(PiVector test_tuple) {
		int not = m_tuples.size();
		for (int i = 0; i<not; i++){
			if ( m_tuples.get(i).equals(test_tuple) )
				return i;
		}
		return -1;
	}

	/** Simplification based on the triples list.
	 *  The simplification uses the points from the triples, calculated as the
	 *  intersection of three proxy planes. The points of the triples sharing a proxy
	 *  are sorted radially around the normal of that proxy and form its face.
	 *  
	 *  If a proxy does not possess at least 3 connections it wont be added as a
	 *  proxy-face.
	 * 
	 *  This normal-based segmentation can tie together proxies, that are very
	 *  distant geodesically-speaking, but close in the normal-space.
	 */
	protected void simplify()
	{
		for (Proxy p : m_proxies) {
			PdVector barycenter = new PdVector(3);
			for (int index : p.m_vertex_indices.m_data) {
				barycenter.add(m_geom.getVertex(index));
			}
			barycenter.multScalar(1/((double)p.m_vertex_indices.getSize()));
			
			p.m_vertex = barycenter;
		}
		

		m_global_tripleset = new TripleSet();
		
		// calculate_triples appends one new proxy for every tuple with more than 3 proxies, so
		// m_proxies grows here.
		ArrayList<PiVector> triples = calculate_triples();
		m_display.update(m_proxy_geom);
		for (PiVector p : triples)
		  System.out.println(p);
		// create triples and add into m_global_tripleset
		for (PiVector p : triples) {
		  int ind0 = p.getEntry(0);
		  int ind1 = p.getEntry(1);
		  int ind2 = p.getEntry(2);
		  Triple triple = new Triple(ind0,m_proxies.get(ind0),ind1,m_proxies.get(ind1),ind2,m_proxies.get(ind2));
		  m_global_tripleset.add(triple);
		  m_proxies.get(ind0).m_tripleset.add(triple);
		  m_proxies.get(ind1).m_tripleset.add(triple);
		  m_proxies.get(ind2).m_tripleset.add(triple);
		}

		PgElementSet simplification = new PgElementSet( 3 );
		
		// Earlier "Simplification" results are removed so repeated runs do not stack.
		PgGeometryIf[] geos = m_display.getGeometries();
		for (PgGeometryIf g: geos) {
			if ("Simplification".equals(g.getName())) {
				m_display.removeGeometry(g);
			}
		}
		simplification.setName("Simplification");
		int nov = m_global_tripleset.tripleset.size();
		// There is one vertex per triple, in global triple order. Faces refer to these indices
		// through indexOf at line 1304.
		simplification.setNumVertices(nov);
		for (int i = 0; i < nov; i++)
			simplification.setVertex(i, m_global_tripleset.tripleset.get(i).intersection);

		int c = 0;
		for (Proxy p : m_proxies) {
		  ArrayList<Triple> tripleset = p.m_tripleset.tripleset;
		  int not = tripleset.size();
		  if (not == 0) {
			  w(not + " proxy index " + m_proxies.indexOf(p));
			  continue;
		  }
		  PdVector[] proj = new PdVector[not];
		  PdVector normal = PdVector.copyNew(p.m_normal);
		  PdVector barycenter = PdVector.copyNew(p.m_barycenter);
		  
          // project onto proxy plane
          for( int j = 0 ; j < not ; j++ ) {
            proj[j] = new PdVector();
            PuVectorGeom.projectPointToPlane(proj[j], tripleset.get(j).intersection, barycenter, normal);
          }

		  // find reference vector
		  PdVector reference = PdVector.subNew(barycenter,proj[0]);

		  // calculate angles
		  ArrayList<Edge> indices = new ArrayList<Edge>();
		  for (int j=0; j<not; j++) {
		    double angle = PdVector.angleWithOrientation(reference, PdVector.subNew(proj[j],barycenter), normal);
		    if (angle < 0)
		      angle += 2*Math.PI;
		    indices.add(new Edge(m_global_tripleset.tripleset.indexOf(tripleset.get(j)),0,angle));
		  }
	      // order indices depending on angle
		  indices.sort(Edge.Comparators.WEIGHT);
		  // add indices to simplification
		  PiVector elementIndices = new PiVector();
		  for (Edge e: indices){
		    elementIndices.addEntry(e.m_index_u);
		  }
		  // Test if proxy-face could have valency >= 3 
		  if (elementIndices.getSize() >= 3) {
			  simplification.addElement(elementIndices);
		  } else {
			  w(elementIndices.getSize() + " proxy index " + m_proxies.indexOf(p));
		  }
		  }

		addGeometry(simplification);
		m_display.update(simplification);
	}
	
	private ArrayList<PiVector> calculate_triples(){
		
		ArrayList<PiVector> n_tuples = new ArrayList<PiVector>();
		
		for (Proxy p : m_proxies) {
			for( int i : p.m_vertex_indices.m_data ) {
				// compute neighborhood of vertex
				PiVector nhd = computeNeighborhood(m_geom.getVertex(i));
				// fill v with indices of proxies
				PiVector v = new PiVector();
				for (int j : nhd.m_data) {
					int proxy_index = m_proxies.indexOf(m_proxyAssignments[j]);
					if (proxy_index != -1 && !v.contains(proxy_index))
						v.addEntry(proxy_index);
				}
				// sort entry so set can be compared with contains
				v.sort();				
				if (v.getSize() >= 3 && !n_tuples.contains(v))
					n_tuples.add(v);
		    }
		}
		
		PiVector valid_for_kill = new PiVector();
		for (PiVector p1 : n_tuples) {
			for (int j = 0; j < n_tuples.size(); j++ ) {
				PiVector p2 = n_tuples.get(j);
		        if (!p1.equals(p2)) {
					boolean contained = true;
					for (int i : p2.m_data) {
						if (!p1.contains(i))
							contained = false;
					}
					if (contained && !valid_for_kill.contains(j))
						valid_for_kill.addEntry(j);
		        }
		    }						
		}
		
		// now delete all tuples which are subsets of another
		valid_for_kill.sort();
		// Removal from the back keeps the remaining sorted indices valid.
		for (int j = valid_for_kill.getSize()-1; j >= 0 ; j-- ){
			int index = valid_for_kill.getEntry(j);
		    n_tuples.remove(index);
		}
		
		// move all tuples with size == 3 to the triple list
		ArrayList<PiVector> n_tuples_equal_3 = new ArrayList<PiVector>();
		// Iterating backwards lets remove(i) run without shifting entries not yet visited.
		for (int i = n_tuples.size() - 1; i >= 0; i--) {
			PiVector p = PiVector.copyNew(n_tuples.get(i));
			if (p.getSize() == 3) {
				n_tuples_equal_3.add(p);
				n_tuples.remove(i);
			}
		}
		
		for (int i = 0; i<n_tuples.size(); i++) {
			
			PiVector v = n_tuples.get(i);
			int v_size = v.getSize(); 
			double[] angles = new double[v_size];
			
			// calculate barycenter 
			PdVector barycenter = new PdVector(0., 0., 0.);
		 	for (int j=0; j < v_size; j++) {
		 		barycenter.add(m_proxies.get(v.getEntry(j)).m_barycenter);
		 	}
			barycenter.multScalar(1d/v_size);
			
			// calculate average of normals
			PdVector normal = new PdVector(0.,0.,0.);
			for (int ind : v.m_data) {
				PdVector n = PdVector.copyNew(m_proxies.get(ind).m_normal);
				n.normalize();
				normal.add(n);
			}
			normal.multScalar(1d/v_size);
			normal.normalize();
			
		    // project onto proxy plane
		    PdVector[] proj = new PdVector[v_size];
		    for( int j = 0 ; j < v_size ; j++ ) {
		      proj[j] = new PdVector();
		      PuVectorGeom.projectPointToPlane(proj[j], m_proxies.get(v.getEntry(j)).m_barycenter, barycenter, normal);
		    }

		    // find reference vector
		    PdVector reference = PdVector.subNew(barycenter,proj[0]);

		    // calculate angles
		    ArrayList<Edge> indices = new ArrayList<Edge>();
		    for (int j=0; j<v_size; j++) {
		      double angle = PdVector.angleWithOrientation(reference, PdVector.subNew(proj[j],barycenter), normal);
		      if (angle < 0)
		        angle += 2*Math.PI;
		      
		    	indices.add(new Edge(v.getEntry(j),0,angle));
		    }
		    // order indices depending on angle
			indices.sort(Edge.Comparators.WEIGHT);
			
			PdVector smallest = new PdVector(3);
			double dist = Double.POSITIVE_INFINITY;
			PgPointSet intersections= new PgPointSet( 3 );
			// intersect the planes of every triple of proxies in the tuple
			for (int j = 0; j < v_size-2; j++) {
			  for ( int j2 = j+1; j2 < v_size-1; j2++ ) {
			    for ( int j3 = j2+1 ; j3 < v_size; j3++ ) {
			    		int indI1 = indices.get(j).m_index_u;
			    		int indI2 = indices.get(j2).m_index_u;
			    		int indI3 = indices.get(j3).m_index_u;
			    			
			    		// compute intersection point
			    		PdVector base = new PdVector(3);
			    		PdVector dir = new PdVector(3);
			    		
						PuVectorGeom.intersectionOfPlaneAndPlane(base, dir, 
								m_proxies.get(indI1).m_barycenter, m_proxies.get(indI1).m_normal,
								m_proxies.get(indI2).m_barycenter, m_proxies.get(indI2).m_normal);
						dir.normalize();
						PdVector p = new PdVector(3);
						PuVectorGeom.intersectionOfLineAndPlane(p, base, dir, 
								m_proxies.get(indI3).m_barycenter, m_proxies.get(indI3).m_normal);

						intersections.addVertex(p);	    		
			    }
			  }
			}
			// get middle point of intersections
			PdVector int_bary = PnPCA.getBarycenter(intersections);
			// normal is reused here as the direction of the line from the tuple barycenter toward
			// the mean intersection.
			normal = PdVector.subNew(int_bary,barycenter);
			normal.normalize();
			// take the projection onto the line closest to the barycenter
			for(PdVector pt : intersections.getVertices()) {
				PdVector projection = new PdVector(3);
				PuVectorGeom.projectPointToLine(projection,pt,barycenter,normal);
				if (PdVector.dist(barycenter, projection) < dist ) {
					dist = PdVector.dist(barycenter, projection);
					smallest = PdVector.copyNew(projection);
				}
			}
			// add smallest as a new proxy and connect it to the sorted tuple as triples
			m_proxy_geom.addVertex(smallest);
			// m_proxies.size() here equals the index the new proxy gets on the next line.
			m_proxy_geom.setVertexNormal(m_proxies.size(), normal);
			// The first argument is 0.05*barycenter + 0.95*smallest. For example, barycenter
			// (0,0,0) and smallest (1,0,0) give (0.95,0,0).
			m_proxies.add(new Proxy(PdVector.blendNew(0.05, barycenter, 0.95, smallest), smallest, normal));
			int nop = m_proxies.size();
			for( int j = 0 ; j < v_size ; j++ ) {
				// The sorted proxies are fanned around the new proxy. For example, a tuple a,b,c,d
				// gives (a,b,N), (b,c,N), (c,d,N), (d,a,N); the modulo wraps the last pair.
				PiVector elem_indices = new PiVector(indices.get(j%v_size).m_index_u,indices.get((j+1)%v_size).m_index_u,nop-1); 
			    n_tuples_equal_3.add(elem_indices);
			}
		}
		return n_tuples_equal_3;
	}
	
	/**This function geometrically projects the points of each proxy onto the corresponding
     proxy plane and shows them in an extra PgPointSet named "Projection onto plane".
	 * 
	 * Visual check for quality of created proxies
	 */
	protected void simplify_proj_onto_plane() {
		PgPointSet simplification = new PgPointSet( 3 );
		simplification.copy( m_geom );
		for (Proxy p : m_proxies) {
			for (int idx : p.m_vertex_indices.m_data) {
				PuVectorGeom.projectPointToPlane(simplification.getVertex(idx), m_geom.getVertex(idx), p.m_barycenter, p.m_normal) ;
			}
		}
		simplification.setName("Projection onto plane");
		m_display.addGeometry(simplification);
		m_display.update(simplification);
	}
	
	/** This function calculates a 3D vector which is perpendicular to a given 3D vector (helper to fit boxes)
	 * 
	 * input v: vector for which a perp vector will be calculated
	 * 
	 * return perpendicular vector
	 */
	public PdVector calculate_perpendicular_vector_to_3d_normal(PdVector v)
	{
		// default z to compare with
		PdVector z = new PdVector(0.,0.,1.);
		
		// calculate normal vector & angle to rotate to z axis 
		PdVector vxz = PdVector.crossNew(v, z);
		double angle_vz = PdVector.angleWithOrientation(v, z, vxz);

		PdVector res = Quaternion.quaternionRotation(-(Math.PI/2), new PdVector(0.,1.,0.), Quaternion.quaternionRotation(angle_vz, vxz, v));
		
		return Quaternion.quaternionRotation(-angle_vz,vxz, res);
	}
	
	/** This function fits 3D ellipsoids around the proxies region and displays them.
	 * The axes in the proxy plane are the principal components of the projected points,
	 * their radii the largest absolute coordinates of these points, scaled by a and b.
	 */
	public void fit_ellipsoids()
	{
		PgPointSet proj = new PgPointSet(3);
		proj.copy(m_geom);
		
		for (Proxy p : m_proxies)
		{
			int p_index = m_proxies.indexOf(p);
			
			// project onto proxy plane
			for( int idx : p.m_vertex_indices.m_data )
				PuVectorGeom.projectPointToPlane(proj.getVertex(idx), proj.getVertex(idx), p.m_barycenter, p.m_normal) ;
			
			// create subset of point cloud and determine principal components
			PgPointSet subset = new PgPointSet(3);
			for (int j : p.m_vertex_indices.m_data)
				subset.addVertex(proj.getVertex(j));
			
			PdVector[] basis = PnPCA.getPrincipalComponents(subset);
			// The third axis is forced to the proxy normal; only the in-plane axes come from PCA.
			basis[2] = PdVector.copyNew(p.m_normal);
			
			// rotate point cloud to x-y-plane for comparison and fitting
			PnPCA.transformCoordinateSystem(subset, p.m_barycenter, basis);
			
			double[] a = new double[3];
			
			// z led as 0
			a[0] = a[1] = Double.NEGATIVE_INFINITY;
			// A zero third radius makes the ellipsoid flat in the proxy plane.
			a[2] = 0.;
						
			// determine x- and y-radius such that they are as small as possible and still contain all points in subset
			for(PdVector v : subset.getVertices())
			{
				if (Math.abs(v.getEntry(0)) > a[0])
					a[0] = Math.abs(v.getEntry(0));
				if (Math.abs(v.getEntry(1)) > a[1])
					a[1] = Math.abs(v.getEntry(1));
			}
			
			// re-scaling factor
			a[0] *= m_ellipsoid_scale_a.getValue();
			a[1] *= m_ellipsoid_scale_b.getValue();	
			
			// create ellipsoid
			Ellipsoid3D e = new Ellipsoid3D(a, 0);
			// set as element set
			PgElementSet e_elem_set = new PgElementSet(3);
			
			// rotate ellipsoid system to point cloud plane system
			e.rotate(basis);
			
			// translate ellipsoid to center
			e.translate(p.m_barycenter);	

			// certain actions in geometry to be copied into element set
			e_elem_set.copy(e.m_geom);
			e_elem_set.showEdges(false);
			// Needs m_proxy_colors from colorProxies for the current proxy list.
			e_elem_set.setGlobalElementColor(m_proxy_colors[p_index]);
			e_elem_set.showElementColors(false);
			e_elem_set.setTransparency(0.5);
			e_elem_set.showTransparency(true);
			e_elem_set.showVertices(false);
			e_elem_set.setName("Proxy Ellipsoid Nr. " + p_index);
			
			m_display.addGeometry(e_elem_set);
			m_display.update(e_elem_set);
		}
	}
		
    /** This function fits a large square in the plane of each proxy and displays it
	 */
	public void fit_boxes() {
	    // m_boxes is indexed by proxy position, and clip_boxes relies on that same order.
	    m_boxes = new PgElementSet[m_proxies.size()];
        for (Proxy p : m_proxies) {
          int p_index = m_proxies.indexOf(p);

          // create base vectors
          PdVector proxy_normal = PdVector.copyNew(m_proxies.get(p_index).m_normal);
          PdVector proxy_bary = PdVector.copyNew(m_proxies.get(p_index).m_barycenter);
          
          PdVector u = calculate_perpendicular_vector_to_3d_normal(proxy_normal);
          u.normalize();
          PdVector v = PdVector.crossNew(u, proxy_normal);
          v.normalize();
          
          // Half-side equals the model diameter, so each square spans the whole model. For
          // example, diameter 2 gives corners at ±2 along u and v.
          double scalar = m_geom.getDiameter();
          m_boxes[p_index] = new PgElementSet( 3 );
          // The corners go (+,+), (-,+), (-,-), (+,-), one turn around the center, and
          // makeElementNormals takes its orientation from this order.
          m_boxes[p_index].addVertex(PdVector.blendNew(1., proxy_bary, scalar, u, scalar, v));
          m_boxes[p_index].addVertex(PdVector.blendNew(1., proxy_bary, -scalar, u, scalar, v));
          m_boxes[p_index].addVertex(PdVector.blendNew(1., proxy_bary, -scalar, u, -scalar, v));
          m_boxes[p_index].addVertex(PdVector.blendNew(1., proxy_bary, scalar, u, -scalar, v));
          m_boxes[p_index].addElement(new PiVector(0,1,2,3));
          m_boxes[p_index].makeElementNormals();
		  m_boxes[p_index].setGlobalElementColor(m_proxy_colors[p_index]);
          m_boxes[p_index].showElementColors(false);
		  m_boxes[p_index].showEdges(false);
		  m_boxes[p_index].showVertices(false);
		  m_boxes[p_index].setName("Proxy Nr. " + p_index);
		  m_boxes[p_index].showElementNormals(true);
		  m_boxes[p_index].setGlobalElementNormalColor(m_proxy_colors[p_index]);
		  m_display.addGeometry(m_boxes[p_index]);
		  m_display.update(m_boxes[p_index]);
	    }

	}
	
    /** Small helper function for flipping the orientation of all visible element sets.
	 * 
	 */
	public void flip_normals() {
		PgGeometryIf[] gs = m_display.getVisibleGeometries();
		for (PgGeometryIf g: gs)
			if (g.getType() == 33) { // element set
				PgElementSet e = (PgElementSet)g;
				e.flipOrientation();
				m_display.update(e);
			}
	}
	
		
    /** This function clips two visible boxes at each other's plane
	 * 
	 */
	public void clip_2_boxes() {
		PgGeometryIf[] g = m_display.getVisibleGeometries();
		// Exactly three visible geometries are expected; only the first two are clipped.
		if (g.length == 3)
		{
			for (int i : new PiVector(0, 1).m_data)
			{
		    	PwClip clip = new PwClip();
			    
		    	PgElementSet g0 = (PgElementSet)g[i%2];
				PgElementSet g1 = (PgElementSet)g[(i+1)%2];
				
				clip.setGeometry(g0);
				// Complicated stuff for setting the function parameters
				double d = PuVectorGeom.distOfPointToPlane(new PdVector(0.,0.,0.), g1.getVertex(0), g1.getElementNormal(0));
				double[] a = g1.getElementNormal(0).getEntries();
		
				clip.setFunction(a[0]+"*u+"+a[1]+"*v+"+a[2]+"*w");
				clip.clipAtFunction(-d);
				m_display.update(g0);
				
			}		
		}
		else
			System.out.println("More than two geometries visible. Clip only two at a time.");
	}

    /** This function clips all boxes by all other neighboring boxes
	 * 
	 */
	public void clip_boxes() {
	  // get assignment data into O(1) structure
	  int nov = m_geom.getNumVertices();
	  // Java zero-fills this array, so a vertex without a proxy counts as proxy 0.
	  int[] assignments = new int[nov]; // assignments[i] = #proxy where i -> proxy:#
	  for (Proxy p : m_proxies) {
	    for(int i : p.m_vertex_indices.m_data) {
	      assignments[i] = m_proxies.indexOf(p);
	    }
	  }
	  // for each proxy collect neighboring proxies by traversing neighborhoods
	  for (Proxy p : m_proxies) {
	    int p_index = m_proxies.indexOf(p);
	    PiVector p_nhd = new PiVector();
	    for (int i : p.m_vertex_indices.m_data) {
	      PiVector nhd = m_kdTree.getNearestNeighbors(i, m_numNeighbors.getValue(), m_neighborhoodRadius.getValue(), false);
	      for (int j : nhd.m_data) {
	        if (assignments[j] != p_index && !p_nhd.contains(assignments[j]))
	          p_nhd.addEntry(assignments[j]);
	      }
	    }
	    // clip all those boxes from this one and save to m_boxes[#proxy]
	    PwClip clip = new PwClip();
		PgElementSet g0 = m_boxes[p_index];
	    for (int j : p_nhd.m_data) {
		  PgElementSet g1 = m_boxes[j];

		  clip.setGeometry(g0);
		  // Complicated stuff for setting the function parameters
		  double d = PuVectorGeom.distOfPointToPlane(new PdVector(0.,0.,0.), g1.getVertex(0), g1.getElementNormal(0));
		  double[] a = g1.getElementNormal(0).getEntries();
		  clip.setFunction(a[0]+"*u+"+a[1]+"*v+"+a[2]+"*w");
		  clip.clipAtFunction(-d);
		  m_display.update(g0);
	    }
	  }
		
	}
	
	/** Small helper function for showing and hiding normals.
	 * @param state: if to show or hide.
	 */
	protected void showNormals(boolean state) {
		if (!m_precomputed)
			preComputation();
		m_geom.showVertexNormals( state);
		m_display.update(m_geom);
	}
	
    /** make normals consistent.
	 */
	protected void orientNormals() {
		ConsistentNormals.createConsistentNormals( m_geom, m_kdTree, m_numNeighbors.getValue(), m_neighborhoodRadius.getValue(),true);
		m_display.update(m_geom);
	}
	
	/** Small helper function for setting vertex size.
	 * @param val: the global value that all vertices will get as their size.
	 */
	protected void setVertexSize(double val) {
		m_geom.setGlobalVertexSize(val);
		// Tell viewer to redraw geometry with new settings.
		m_display.update(m_geom);
	}
	
	private void writeProxyList() 
	{

		for (Proxy proxy: m_proxies) {
			PiVector new_vertex_indices = new PiVector();
			// Every proxy gets a fresh list, so proxies with no points end up empty. Points are
			// added in ascending index order.
			proxy.m_vertex_indices		= new_vertex_indices;			
		}
		for (int i = 0;i<m_geom.getNumVertices(); i++) {
			if (m_proxyAssignments[i] != null)
				m_proxyAssignments[i].m_vertex_indices.addEntry(i);
			else
				w("Point " + i + " has not been assigned to any proxy.");
		}
	}
	
	/** Small helper function to color proxy collections of points.
	 * Each proxy gets a color from the HSB color range, or from a gradient between two colors.
	 */
	public void colorProxies()
	{
		m_proxy_colors = new Color[m_proxies.size()];
		if (m_colorProxies && !m_crcColors) {
			// Color each proxy with different vertex color
			float stepsize = 1.f / m_proxies.size();

			int i = 0;
			for (Proxy proxy : m_proxies) {
				// Get each proxy color by its index and place these over the value range of HSB color range
				Color col1 = new Color(Color.HSBtoRGB(i*stepsize,1.f,1.f));
				m_proxy_colors[m_proxies.indexOf(proxy)] = col1; 
				for (int j : proxy.m_vertex_indices.m_data) {
					m_geom.setVertexColor(j, col1);
				}
				i++;
			}
		} else if (m_colorProxies && m_crcColors) {
		  
		    Color col1 = new Color(9,61,127); //RGB 093D7F
		    Color col2 = new Color(204,150,52); //CC9634
		    
		    double min = 0;
		    double max = m_proxies.size();   
		    double fraction = 1d/m_proxies.size();

		    if (m_colorProxies) {
		      int i = 0;
		      for (Proxy proxy : m_proxies) {
		        //Fraction: share of the gradient per proxy
		        int red = (int) Math.round((col2.getRed() - col1.getRed())*i*fraction+col1.getRed());
		        int green = (int) Math.round((col2.getGreen() - col1.getGreen())*i*fraction+col1.getGreen());
		        int blue = (int) Math.round((col2.getBlue() - col1.getBlue())*i*fraction+col1.getBlue());

		        m_proxy_colors[m_proxies.indexOf(proxy)] = new Color(red,green,blue); 
		        for (int j : proxy.m_vertex_indices.m_data) {
		          m_geom.setVertexColor(j, new Color(red,green,blue));
		        }
		        i++;
		      }
		    }
		    
		} else {
			m_geom.setGlobalVertexSize(2.0);
			m_geom.setGlobalVertexColor(new Color(255,0,0));
		}
		m_display.update(m_geom);
	}
	
	private void showProxyCenters() 
	{
		if (!m_showProxyCenters && m_display.containsGeometry(m_proxy_geom))
			m_display.removeGeometry(m_proxy_geom);
		if (m_showProxyCenters) {
			m_proxy_geom.setNumVertices(m_proxies.size());
	        for (int i=0; i<m_proxies.size(); i++) {
	        	m_proxy_geom.setVertex(i, PdVector.copyNew(m_proxies.get(i).m_vertex));
	        	m_proxy_geom.setVertexNormal(i, PdVector.copyNew(m_proxies.get(i).m_normal));	        		
	        }
			if (!m_display.containsGeometry(m_proxy_geom))
				m_display.addGeometry(m_proxy_geom);
			m_display.update(m_proxy_geom);
		}
	}
	
	protected void setNorm(int val) 
	{
		m_norm = val;
	}

	protected void setWeight(int i) 
	{
		m_weight_selection = i;
	}
	
	/** Computes average distance of K-nearest Neighbors.
	 */
	private double averageKNNDistance() {
		double dist = 0;
		int k = m_numNeighbors.getValue();
		int num = 0;
		for (int i = 0; i < m_geom.getNumVertices(); i++) {
			for (int j : m_kdTree.getNearestNeighbors(i, k, m_neighborhoodRadius.getValue(), false).m_data) {
				dist += PdVector.dist(m_geom.getVertex(i), m_geom.getVertex(j));
				num++;
			}
		}			
		// Divides by k*n even where the radius yields fewer neighbors. For example, k = 8, 100
		// points and a sum of 16 give 0.02. For k -1 or 0 it divides by the number found.
		dist /= k > 0 ? k* m_geom.getNumVertices() : Math.max(num, 1);
		return dist;
	}
	
	private double totalError() 
	{		
		double error = 0.;
		for (Proxy p : m_proxies) {
			double error_proxy = errorMetric(p.m_vertex_indices, p.m_normal, p.m_barycenter);
			error += error_proxy;
		}
		return error;
	}
	private double totalError2()
	{		
		double sum = 0.;
		for (Proxy p : m_proxies) {
			// Every proxy must be in m_proxy_errors; a missing entry cannot be unboxed.
			sum += m_proxy_errors.get(p);
		}
		return sum;
	}
		
	protected void storeProxiesOnDisk()
	{
		try{
			BufferedWriter writer = new BufferedWriter(new FileWriter("C:\\Users\\Public\\ProxyAssignment.pa"));
			
			writer.write("Proxy Assignment for geometry " +m_geom.getName() + "\n");
			writer.write("List of Proxies (Number, Normal):\n");
			for (int i = 0; i<m_proxies.size(); i++) {
				Proxy currentProxy = m_proxies.get(i);
				writer.write(i + ", " + "(" + currentProxy.m_normal.getEntry(0) + "," 
										  + currentProxy.m_normal.getEntry(1) + "," 
										  + currentProxy.m_normal.getEntry(2) + ")" + "\n");
			}
			writer.write("Proxy Assignments (Point Index, Proxy Number)\n");
			for (int i = 0; i<m_proxyAssignments.length; i++) {
				// A point without a proxy is written with index -1.
				writer.write(i + ", " + m_proxies.indexOf(m_proxyAssignments[i]) + "\n");
			}
			writer.close();
		} catch(IOException e){
			e.printStackTrace();
		}
	}
	
	protected void loadProxiesFromDisk(String filename) 
	{
		m_proxies = new ArrayList<Proxy>();
		m_proxyAssignments = new Proxy[m_geom.getNumVertices()];
		try (BufferedReader reader = new BufferedReader(new FileReader(filename))) {
			String line = reader.readLine();

			while (line != null) {
				// The order of these checks matters: both header lines also contain "(", so
				// testing for "(" first would parse them as proxy normals. The "Proxy Assignments
				// (...)" header is caught by its "Proxy Assignment" prefix.
				if (line.contains("Proxy Assignment") || line.contains("List of Proxies")) {
					line = reader.readLine(); // Skip header lines
				} else if (line.contains("(")) {
					int bracket = line.indexOf("(");
					int comma = line.indexOf(",",bracket);
					int comma2 = line.indexOf(",",comma+1);
					double normal1 = Double.parseDouble(line.substring(bracket+1,comma));
					double normal2 = Double.parseDouble(line.substring(comma+1,comma2));
					// Cuts off the closing ")". Assignment lines have the form "i, k", so the
					// proxy number starts two characters after the comma.
					double normal3 = Double.parseDouble(line.substring(comma2+1,line.length()-1));
					m_proxies.add( new Proxy(new PdVector(3), new PdVector(3), new PdVector(normal1, normal2, normal3)) );
					line = reader.readLine();
				} else {
					int pointIndex = Integer.parseInt(line.substring(0, line.indexOf(",")));
					int proxyIndex = Integer.parseInt(line.substring(line.indexOf(",")+2));
					if (proxyIndex >= 0) {
						m_proxyAssignments[pointIndex] = m_proxies.get(proxyIndex);
						m_proxies.get(proxyIndex).m_vertex_indices.addEntry(pointIndex);
					}
					line = reader.readLine();
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	

		// Barycenters are recomputed from the loaded points, since the file holds only normals and
		// assignments.
		for (Proxy p : m_proxies) {
			PdVector barycenter = new PdVector(3);
			for (int idx : p.m_vertex_indices.m_data) {
				barycenter.add(m_geom.getVertex(idx));
			}
			barycenter.multScalar(1/((double)p.m_vertex_indices.getSize()));
			
			p.m_barycenter = PdVector.copyNew(barycenter);
		}
	
    colorProxies();
	}
	
	
	// Write to standard output stream with newline
	private void w (String message)
	{
		System.out.println(message);
	}
	
	protected void computeDunnIndex() {
		PiVector[] segmentation = new PiVector[m_proxies.size()];
		for(int i = 0 ; i<m_proxies.size(); i++) {
			segmentation[i] = m_proxies.get(i).m_vertex_indices;
		}
		
		w("Dunn Index: "+ PnDunnValidityIndex.computeIndex(m_geom, segmentation));
	}
	
	public void processModels()
	{
        File dir = new File("C:\\Users\\Sam\\Downloads\\cagd\\scaledModels\\");
        File[] directoryListing = dir.listFiles();
        if (directoryListing != null) {
          for (File child : directoryListing) {
            String filename = child.getAbsolutePath();
            if (filename.substring(filename.length()-4).equals(".obj") ) {
            	w("Processing: "+ filename);
            	if (m_import.load(filename) == true) {
            		PgElementSet temp = (PgElementSet)m_import.getGeometry().clone();
            		removeGeometries();
            		addGeometry(temp);
            		selectGeometry(temp);
            		temp.makeNeighbour();
            		temp.makeElementNormals();
            		PwCleanMesh.makeOrientation(temp);
            		temp.makeVertexNormals();
  
            		// move to the origin and scale to a bounding box of size 1
            		PdVector[] bounds = temp.getBounds();
            		// Translates by minus the minimum, then scales by the largest extent (max -
            		// min). For example, min (1,2,0) and max (3,6,1) give extent (2,4,1) and scale
            		// 0.25, so the model fits in the unit cube.
            		bounds[0].multScalar(-1);
            		temp.translate(bounds[0]);
            		bounds[1].add(bounds[0]);
            		temp.scale(1.0/bounds[1].maxAbs());
            		
            		try{
            			//Write the model as .ply and .obj file next to the input file
            			FileWriter plyWriterTemp = new FileWriter(filename.substring(0, + filename.lastIndexOf(".")) + ".ply");
            			// The .obj is written to the path it was read from, replacing the input.
            			FileWriter objWriterTemp = new FileWriter(filename.substring(0, + filename.lastIndexOf(".")) + ".obj");
            			PgPlyLoader plyloader = new PgPlyLoader();
            			PgObjLoader objloader = new PgObjLoader();
            			PgJvxSrc[] src = new PgJvxSrc[1];
            			src[0] = temp.getJvx();
            			plyloader.write(plyWriterTemp, src);
            			objloader.write(objWriterTemp, src);
            			plyWriterTemp.close();
            			objWriterTemp.close();
            		} catch(Exception e) {
            			w("Failed to write PLY file for geometry: "+ filename);
            		}            
            	} else {
        			w("PjModel.start(): failed loading geometry from file: "+filename);
        		}
            }
          }
        } 
        w("Finished");
	}	
}
