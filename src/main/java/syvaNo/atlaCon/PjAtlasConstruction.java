package syvaNo.atlaCon;

import dev.numeric.PnDirectionalDensity;
import dev.numeric.PnPCA;
import dev.util.kdtree.PuKdTree;
import dev.util.sortedList.PuSortedList;

import syvaNo.utils.stopwatch.Stopwatch;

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
import jv.geom.PuCleanMesh;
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
import jvx.loader.PgPlyLoader;

/**
 * Segments a point set into planar proxies and builds a simplified mesh from them.
 */
public class PjAtlasConstruction extends PjProject implements ActionListener, Comparator<ProxyAssignment>  {
	
	protected static final String MODEL_NAME = "models/cube.obj";

    /** Loader for the import 3D geometry. */
    protected PjImportModel m_import;
	
	/** The current geometry. */
	protected PgPointSet m_geom;

	/** Helper data structure to compute the k, r-neighborhood of any point in m_geom */
	protected PuKdTree m_kdTree;
	/** Number of neighbors as criterion for the k, r-neighborhood */
	protected PuInteger m_combNhd;
	/** Radius as criterion for the k, r-neighborhood */
	protected PuDouble m_geomNhd;
	
	/** Array containing for any point in m_geom its neighborhood */
	protected PiVector[] m_nhd;
	
	/** List of all proxies */
	protected ArrayList<Proxy> m_proxies;
	
	/** List of all proxies. For each a double value for their error is saved */
	protected HashMap<Proxy, Double> m_proxy_errors;
	
	/**
	 * One vertex per proxy, holding that proxy's seed vertex and normal.
	 */
	protected PgPointSet m_proxy_geom;
	
	/** Array containing for any point in m_geom its corresponding proxy (in the form of a pointer) */
	protected Proxy[] m_proxyAssignments;
	
	/**
	 * List containing the sorted index sets of at least 3 proxies that meet in a common point neighborhood
	 */
	protected ArrayList<PiVector> m_tuples;
	
	/**
	 * Sorted index pairs of exactly two proxies that meet in a point neighborhood.
	 */
	protected ArrayList<PiVector> m_twoTuples;
	
	/** Flag whether all precomputation have been applied to m_geom */
	protected boolean m_precomputed;
	
	/** Number of seeds desired for the initial setup of the individual proxies */
    protected PuInteger m_numInitialSeeds;
    
    /** Flag whether m_numInitialSeeds proxies are present and include their seed vertices */
    protected boolean m_initially_seeded;
    
    /** Private parameter for the segmentation algorithm. Maximal allowed proxy error **/
    protected PuDouble m_eta;
    
    /**
     * Selects the error metric: 0 compares normals only, 1 weights by neighborhood spread, and any
     * other value uses the arc-length branch.
     */
    protected PuInteger m_weighting;
    protected int m_currentWeight;
    
    /** Number of split per iteration. -1 = unlimited **/
    protected PuInteger m_num_split;
    /** Number of merges per iteration. -1 = unlimited **/
    protected PuInteger m_num_merge;
    
    /** Maximal number of iterations **/
    protected PuInteger m_max_iter;
	
	/** Flag whether colors are applied to reflect the individual proxy-sets in the points */
	protected boolean m_colorProxies=true;
	
        /** Colors corresponding to m_proxies. m_proxy_colors[proxyNr] is the corresponding color for the proxy proxyNr. */
        protected Color m_proxy_colors[];
	
	/** Flag whether a two-color gradient is used instead of hue colors for the proxies */
	protected boolean m_crcColors = false;
		
	protected static final boolean DEBUG = true;
	
	/**
	 * Set by segm_writeProxyList when at least one vertex has no proxy.
	 */
	protected boolean m_pointsNotAssigned;
	
	/**
	 * Proxy colors in proxy order, used to color the faces of the simplification.
	 */
	Color [] m_colors;


	  /**
	   * Constructor
	   */
	public PjAtlasConstruction() {
		super("atlaCon");
	    this.m_import = new PjImportModel();
	    this.m_import.setTypeOfInfoPanel(1);
	    this.m_import.addActionListener(this);
	    
		this.m_geom = new PgPointSet(3);
		this.m_geom.setName("Point Set");
		this.m_geom.showVertexColors(true);
		
		this.m_proxy_geom = new PgPointSet(3);
		this.m_proxy_geom.setName("Proxy Centers");
		this.m_proxy_geom.showVertexColors(true);
		this.m_proxy_geom.setGlobalVertexColor(Color.GREEN);
		this.m_proxy_geom.setGlobalVertexSize(8);
		this.m_proxy_geom.showVertexNormals(true);
		this.m_proxy_geom.setGlobalVertexNormalColor(Color.GREEN);
		
		this.m_geomNhd = new PuDouble("r");
		this.m_combNhd = new PuInteger("k");
		
		this.m_numInitialSeeds = new PuInteger("#seeds");
		this.m_eta = new PuDouble("eta");
		
		this.m_num_split = new PuInteger("#split");
		this.m_num_split.setBounds(-1, 20, 1, 5);
		this.m_num_split.setValue(0);
		
		this.m_weighting = new PuInteger("weighting");
		this.m_weighting.setBounds(0, 3, 1, 1);
		this.m_weighting.setValue(0);
		
		this.m_num_merge = new PuInteger("#merge");
		this.m_num_merge.setBounds(-1, 20, 1, 5);
		this.m_num_merge.setValue(0);
		
		this.m_max_iter = new PuInteger("#iter");
		this.m_max_iter.setBounds(1, 50, 1, 5);
		this.m_max_iter.setValue(20);
		
		// init sets the bounds of the parameters created above, so it must run after them.
		init();
	  }
	
	@Override
	public void init(){
		super.init();
		
		this.loadInitialGeometry();
		
		this.m_numInitialSeeds.setDefBounds(0, 30, 1, 5);
		this.m_numInitialSeeds.setDefValue(6);
		this.m_numInitialSeeds.init();

		this.m_geomNhd.setDefBounds(-1.0d, 10.0d, 0.001d, 2.0d);
		this.m_geomNhd.setDefValue(-1.0d);
		this.m_geomNhd.init();
    
		this.m_combNhd.setDefBounds(-1, 30, 1, 5);
		this.m_combNhd.setDefValue(8);
		this.m_combNhd.init();
		
		this.m_eta.setDefBounds(0, 100, 0.001d, 1.0d);
		this.m_eta.setDefValue(20.);
		this.m_eta.init();
	}
	
	public void loadInitialGeometry(){
		String file = MODEL_NAME;
		if (m_import.load(file)) {	
			// Set geometry and remove all old geometries.
			m_geom = (PgPointSet)m_import.getGeometry().clone();
			removeGeometries();
			addGeometry(m_geom);
			selectGeometry(m_geom);
		} else {
	        PsDebug.message("PjModel.start(): failed loading geometry from file = "+file);
		}
        
		// If loading fails, m_geom remains the empty set created in the constructor.
		m_geom.update(m_geom);
	}
	
	@Override
	public void start()  {
		/* Display initial geometry. */
	  addGeometry(m_geom);
	  selectGeometry(m_geom);
	  m_display.setBackgroundColor(Color.WHITE);
	  m_display.setLightingModel(0);
	  super.start();	
	}
	  
	 
	/** Process changes to parameters.
	   * @return true if the modification has been processed.
	   */
	@Override
	public boolean update(Object event) {
		// m_currentWeight changes only here, so the error metric switches only when the weighting
		// control itself reports a change. Until then weight 0 is used.
		if(event == m_weighting) {
			this.m_currentWeight = this.m_weighting.getValue();
			w("Weight# used: " + this.m_currentWeight);
			return true;
		
		}
	    return super.update(event);
	}
	
	  /**
	   * Adds a geometry, prepares m_geom for point display and resets the seeding and precomputation flags.
	   */
	  @Override
	  public boolean addGeometry(PgGeometryIf geom) {
		// These settings are applied to m_geom, not to the geometry passed in. Every added
		// geometry also clears the seeding and precomputation flags.
		m_geom.showVertices(true);
		m_geom.showVertexColors(true);
		m_geom.setGlobalVertexNormalColor(new Color(255, 0, 0));
		if (m_geom instanceof PgElementSet) {
			((PgElementSet) m_geom).showElements(false);
			((PgElementSet) m_geom).showEdges(false);
		}
		m_initially_seeded = false;
		m_precomputed = false;
		return(super.addGeometry(geom));
	  }

	
	  /**
	   * Handles the confirmation of the import dialog and replaces the displayed geometry accordingly.
	   */
	  @Override
	  public void actionPerformed(ActionEvent event) {
	    if (event.getSource() == this.m_import) {
	      if (this.m_import.getConfirm() == 2) {
	        this.removeGeometries();
	        if (this.m_import.getGeometry() != null) {
	          this.m_geom = (PgPointSet) this.m_import.getGeometry().clone();
	          this.addGeometry(this.m_geom);
	        }
	      } else if (this.m_import.getConfirm() == 1) {
	    	  if (this.m_import.getGeometry() != null) {
	    		  this.removeGeometries();
	    	  }
	          if (this.m_geom != null) {
	        	  this.addGeometry(this.m_geom);
	          }
	      } else if (this.m_import.getConfirm() == 0) {
	        if (this.getNumGeometries() != 0) {
	          this.removeGeometries();
	        }
	        if (this.m_import.getGeometry() != null) {
	          // The import is cloned into m_geom, as in code 2.
	          this.m_geom = (PgPointSet) this.m_import.getGeometry().clone();
	          this.addGeometry(this.m_geom);
	          this.selectGeometry(this.m_geom);
	          this.m_display.selectCamera(0);
	        }
	      }
	    }
	  }
	
	/**
	 * The order is reversed: the assignment with the smaller error compares as greater. In
	 * segm_findNewSeeds a negative result therefore means the new candidate has the lower error
	 * and replaces the current best.
	 */
	@Override
	public int compare(ProxyAssignment pA1, ProxyAssignment pA2) {
		PiVector set0 = new PiVector(1);
		set0.setEntry(0, pA1.pointIndex);
		PiVector set1 = new PiVector(1);
		set1.setEntry(0, pA2.pointIndex);
		double error0 = this.segm_errorMetric(set0,pA1.proxy.m_normal,pA1.proxy.m_barycenter);
	  	double error1 = this.segm_errorMetric(set1,pA2.proxy.m_normal,pA2.proxy.m_barycenter);
	  	if (error0 < error1) return 1;
	  	else if (error0 > error1) return -1;
	  	else return 0;
	}
	
	protected void stackProcessing() {
		String mainFolder = "C:\\Users\\user\\Downloads\\cagd\\obj\\";
		String inputFolder = mainFolder + "3" + "\\";
		this.m_num_split.setValue(-1);
		this.m_num_merge.setValue(-1);
		this.m_max_iter.setValue(20);
		
		// The first line is a header and is skipped. Each row is split on ";", and at least four
		// columns are needed because the first four are trimmed.
		try(BufferedReader br = new BufferedReader(new FileReader("C:\\Users\\user\\Downloads\\cagd\\results_600.csv"))) {
			String line = br.readLine();		
			line = br.readLine();
			while (line != null) {
				// Read line
			    String [] entries = line.split(";");
			    
			    for (String s: entries) s.trim();
			    
			    for(int i = 0; i < 4; i++) entries[i] = entries[i].trim();
			    
			    // The last four characters are dropped as an extension. The model is then loaded
			    // as <name>.obj from inputFolder.
			    String modelNumber = entries [0].substring(0, entries[0].length() - 4);
			    
			    String fullName = inputFolder + modelNumber + ".obj";
			    
			    Integer category = Integer.parseInt(entries[1]);
			    double segmError = 0.;
			    
			    if (m_import.load(fullName)) {
			    	// Rows whose fourth column contains "nan" are logged as "NaN error" and not
			    	// segmented.
			    	if (!entries[3].contains("nan")) {				 
						// Raw geometry.
				    	segmError = Double.parseDouble(entries[3]);
				    	this.m_eta.setValue(25);
				    	
						this.m_geom = (PgPointSet) m_import.getGeometry().clone();
						this.removeGeometries();
						this.addGeometry(m_geom);
						this.selectGeometry(m_geom);
						// Every vertex starts as its own seed, so the result depends entirely on
						// merging down to fewer proxies.
						this.m_numInitialSeeds.setValue(m_geom.getNumVertices());
							
						int numIterations = segm_wholeProcess();
							
						if (!m_pointsNotAssigned) {
							
							// Process data
							int nop = this.m_proxies.size();
							double meanSquaredErrors[] = new double[nop + 1];
							double normalErrors[] = new double[nop + 1];
							double term = 0.;
							double term_normals = 0.;
							for (int i = 0; i < nop; i++) {
								Proxy p = this.m_proxies.get(i);
								term = 0.;
								term_normals = 0.;
								for(int j: p.m_vertex_indices.m_data) {
									term += Math.pow(
										PuVectorGeom.distOfPointToPlane(
											m_geom.getVertex(j), 
											p.m_barycenter, 
											p.m_normal
										), 2);
										
									term_normals += p.m_normal.sqrDist(m_geom.getVertexNormal(j));		
								}
									
								// The last slot holds totals. The squared plane distances are
								// divided by the vertex count below, while the normal errors
								// remain a plain sum. A proxy with no points would give NaN in its
								// own slot.
								meanSquaredErrors[nop] += term;
								meanSquaredErrors[i] = term/p.m_vertex_indices.getSize();
								normalErrors[nop] += term_normals;
								normalErrors[i] = term_normals;
							}
							meanSquaredErrors[nop] /= this.m_geom.getNumVertices();
								
							try {
								// Write results
								BufferedWriter w = new BufferedWriter(new FileWriter(inputFolder + "segmErrors.csv", true));
								// Each output row is name; proxy count; mean squared distance;
								// summed normal error; then (size, mean, normal error) per proxy;
								// then the iteration count.
								w.write(modelNumber + ";" + nop + ";" + meanSquaredErrors[nop] + ";" + normalErrors[nop] + ";");
								for (int i = 0; i < nop; i++) {
									w.write("(" + this.m_proxies.get(i).m_vertex_indices.getSize() + "," + meanSquaredErrors[i] + "," + normalErrors[i] + ");");
								}
								w.write((numIterations-1) + "\n");
								w.close();
							} catch (IOException e) {
					   			e.printStackTrace();
							}			 
						} else {
							try {
								// Write results
								BufferedWriter w = new BufferedWriter(new FileWriter(inputFolder + "segmErrors.csv", true));
								w.write(modelNumber + "; Points not assigned" + "\n");
								w.close();
							} catch (IOException e) {
					   			e.printStackTrace();
							}
						}

						// Reset parameters
						this.m_precomputed = false;
						this.m_initially_seeded = false;
			    	} else {
			    		try {
							// Write results
							BufferedWriter w = new BufferedWriter(new FileWriter(inputFolder + "segmErrors.csv", true));
							w.write(modelNumber + "; NaN error" + "\n");
							w.close();
						} catch (IOException e) {
				   			e.printStackTrace();
						}
			    	}
			    } else {
			        w(fullName + " does not exist.");
				}
				line = br.readLine();
			}
			
			br.close();
		} catch (IOException e) {
   			e.printStackTrace();
		}
	}

	/**
	 * Method to compute a neighborhood for any vertex of m_geom which is used several times in the following.
	 * It only calculates the neighborhood if m_precomputed indicates that the computation was not triggered before.
	 */
	protected void segm_preComputation() {
		w("#########################");
		w("Performing preComputation");
		
		// Setup k-d tree for m_geom.
		if (!this.m_precomputed) {
			
			/*
			 * Computation of the neighborhood. 
			 * 
			 * Since m_geom may have been transformed, the kd-tree is rebuilt.
			 */
			this.m_kdTree = new PuKdTree(this.m_geom);
			
			// Setup neighborhoods for all the m_geom vertices.
			this.m_nhd = new PiVector[this.m_geom.getNumVertices()];
			for (int i=0;i<m_geom.getNumVertices();i++) {
				m_nhd[i]=this.m_kdTree.getNearestNeighbors(i, this.m_combNhd.getValue(), this.m_geomNhd.getValue(), false);
			}
			
			this.m_geom.setGlobalVertexSize(8);
			
		}
		
		// The flag is set only when normals exist. Without them, the k-d tree and neighborhoods
		// are rebuilt on every call.
		if (this.m_geom.getVertexNormals() != null) 
			this.m_precomputed = true;
		else 
			w("No normal field found. Please create normal field first.");
		
	}
	
	
	/**
	 * Method calculates the error of a subset of m_geom point identified by PointIndexArray using the currently used error metric. 
	 * Tries to approximate the information how 'flat' the points lie and thus if this normal should be part of a proxy
	 * 
	 * @param pointIndexArray The points selected by their m_geom indices
	 * @param priorNormal The normal of the plane that we want to check if it is a good approximation for the input subset
	 * @param priorCenter The center of the plane that approximated the subset
	 * @return The associated error
	 */
	protected double segm_errorMetric(PiVector pointIndexArray, PdVector priorNormal, PdVector priorCenter) {
		// Only priorNormal affects the result. For two unit normals the squared distance runs from
		// 0 (equal) through 2 (orthogonal) to 4 (opposite). For example, (0,0,1) against (0,1,0)
		// gives 2.
		PdVector normalFlipped = PdVector.copyNew(priorNormal);
		normalFlipped.multScalar(-1);
		
		// The pure normal similitude case
		double error = 0;
		if (this.m_currentWeight == 0) {
			for (int i=0;i<pointIndexArray.getSize();i++) {
				error += PdVector.sqrDist(m_geom.getVertexNormal(pointIndexArray.getEntry(i)), priorNormal);	
			}
			return error;
		} else if (this.m_currentWeight == 1) {
			// Weight 1 scales each point's normal error by the sum of squared distances to its
			// precomputed neighbors, so points in sparse regions count more.
			for (int i=0;i<pointIndexArray.getSize();i++) {
				double weight = 0;
				for(int j: m_nhd[pointIndexArray.getEntry(i)].m_data){
					weight += PdVector.sqrDist(m_geom.getVertex(pointIndexArray.getEntry(i)), m_geom.getVertex(j));
				}
				
				error += weight*(PdVector.sqrDist(m_geom.getVertexNormal(pointIndexArray.getEntry(i)), priorNormal));
			}
			return error;
		}
		
		// Arc length case; the density is computed but not used as a weight
		for (int i=0;i<pointIndexArray.getSize();i++) {
			PnDirectionalDensity.getArcLengthDensity(
				m_geom, 
				pointIndexArray.getEntry(i), 
				m_nhd[pointIndexArray.getEntry(i)], 
				false
			);
			PdVector difference = PdVector.subNew(m_geom.getVertexNormal(pointIndexArray.getEntry(i)), priorNormal);
			error += Math.pow(difference.length(), 2);
		}
		return error;
	}
	
	protected void segm_randomSeeds() throws InvalidParameterException {	
		
		int numSeeds = this.m_numInitialSeeds.getValue();
		// Seeds are drawn without repetition by redrawing until unused. Asking for more seeds than
		// vertices throws instead of looping forever.
		if (numSeeds > m_geom.getNumVertices())
			throw new InvalidParameterException("Cannot randomly pick "+numSeeds+" seeds from only "+m_geom.getNumVertices()+" points.");
		
		int seedIndices[] = new int[numSeeds];
		Random rand = new Random();
		
		// Determine random points of the geometry for the seeded proxy centers. 
		for(int i=0;i<numSeeds;i++) {
			int value = 0;
			boolean used = true;
			while(used) {
				value = rand.nextInt(m_geom.getNumVertices());
				used = false;
				for(int j=0;j<i;j++) {
					if(seedIndices[j]==value) used = true;
				}
			}
			seedIndices[i] = value;
		}
		
		// Iteratively creating Proxy-Array
		this.m_proxies = new ArrayList<>();
		
		for(int i=0;i<numSeeds;i++)
			this.m_proxies.add( 
				new Proxy(
					m_geom.getVertex(seedIndices[i]), 
					m_geom.getVertex(seedIndices[i]),
					m_geom.getVertexNormal( (seedIndices[i]))
				)
			);
		
		// Flag that proxy-array has been seeded.
		this.m_initially_seeded=true;
		
		vis_showProxyCenters();
		for(int si: seedIndices) System.out.print(si +" ");
		w("");
	}
	
	/**
	 * Alternative to segm_randomSeeds, instead of randomly picking the seeds just uses the marked vertices
	 */
	protected void segm_manualSeeds() {
		// Ensure everything necessary is calculated for the normal approximation.
		if (!this.m_precomputed)
			this.segm_preComputation();
		
		int[] marked_vertices = this.m_geom.getMarkedVertices();
		
		int proxyNumber = marked_vertices.length;
		
		this.m_proxies = new ArrayList<>();
		
		for(int i=0;i<proxyNumber;i++) {
			this.m_proxies.add( 
				new Proxy(
					PdVector.copyNew(m_geom.getVertex(marked_vertices[i])), 
					PdVector.copyNew(m_geom.getVertex(marked_vertices[i])),
					PdVector.copyNew(this.m_geom.getVertexNormal(marked_vertices[i]))
				)
			);
		}
		
		// Flag that proxy-array has properly been seeded.
		this.m_initially_seeded=true;
			
		vis_showProxyCenters();
		w("Marked vertices = " + m_geom.getMarkedVertices().length +", namely:");
		for(int si: marked_vertices) System.out.print(si +" ");
		w("");
	}
	
	protected void segm_findNewSeeds() {
		//Loops through all proxies
		for (Proxy proxy : m_proxies) {
			PiVector proxy_vertices = proxy.m_vertex_indices;
			if (proxy_vertices.getSize() != 0) {
				// The new seed of each proxy is its vertex with the lowest single-point error
				// against the proxy's normal. Proxies without vertices keep their previous seed.
				ProxyAssignment bestCandidate = new ProxyAssignment(proxy_vertices.getEntry(0), proxy );
				//Loops through all the vertices that are assigned this proxy
				for (int i: proxy_vertices.m_data) {
					ProxyAssignment newCandidate = new ProxyAssignment(i, proxy);
					//compares two vertices with respect to their proxy error
					if (this.compare(bestCandidate, newCandidate) < 0) bestCandidate = newCandidate;
				}
				proxy.m_vertex = PdVector.copyNew(this.m_geom.getVertex(bestCandidate.pointIndex));
				System.out.print(bestCandidate.pointIndex + " ");
				proxy.m_normal = PdVector.copyNew(this.m_geom.getVertexNormal(bestCandidate.pointIndex));
			}
		}
		w("");
		this.vis_showProxyCenters();
	}
	/**
	 * Core method, this one aims to perform the flooding of the individual proxy-centers
	 */
	protected void segm_flood() {
		
		PsDebug.showStatus("Starting Flooding ...");
		// Ensure everything necessary is calculated for the normal approximation.
		if (!this.m_precomputed)
			this.segm_preComputation();
		
		// First choose arbitrarily a couple of random seeds on the entire geometry and assign them as initial proxy centers
		if (!m_initially_seeded)
			this.segm_randomSeeds();
		
		// For priority-queue: Define order via the compare-function of this class
		PuSortedList<ProxyAssignment> queue = new PuSortedList<>(this);
		
		// For the proxy-to-proxy neighborhood search
		// Reinitializing proxy neighborhoods
		for(Proxy p: m_proxies) p.m_neighbors = new ArrayList<Proxy>();
		
		// Reinitializing point to nearest(flooding) proxy matching
		this.m_proxyAssignments = new Proxy[this.m_geom.getNumVertices()];
		for (int i = 0; i < this.m_geom.getNumVertices(); i++)
			this.m_proxyAssignments[i] = null;
		
		// Inserting all proxies into priority queue
		for(Proxy p: m_proxies) {
			
			PiVector neighborhood = this.computeNeighborhood(p.m_vertex);
			
			// Insert the neighborhood of each proxy seed into the sorted list.
			for (int j = 0; j < neighborhood.getSize(); j++)
				queue.add(new ProxyAssignment(neighborhood.getEntry(j), p));

			// The last entry of each seed's neighborhood is assigned to the proxy up front. Every
			// other point is assigned only when it is first popped from the queue.
			this.m_proxyAssignments[neighborhood.getEntry(neighborhood.getSize()-1)] = p;
		}
		
		int progress = 0;
		ProxyAssignment currentAssignment = null;
		
		// Go through the sorted list
	    while (queue.peek() != null) {
	    	// Pop an assignment.
	    	currentAssignment = queue.pop();
	    	
	    	// If it has not been assigned to a proxy by now, flood it using the current proxy
	    	if (this.m_proxyAssignments[currentAssignment.pointIndex] == null) {
	    		PsDebug.showStatus("Flooding: "+(progress++)+" of "+this.m_geom.getNumVertices());
	    		
				this.m_proxyAssignments[currentAssignment.pointIndex] = currentAssignment.proxy;
				// Compute neighborhood of that flood item and add them to the sorted list (using the currently used proxy)
				PiVector neighborhood = this.computeNeighborhood(m_geom.getVertex(currentAssignment.pointIndex));
		    	for (int j = 0; j < neighborhood.getSize(); j++){
		    		queue.add(new ProxyAssignment(neighborhood.getEntry(j), currentAssignment.proxy));
		    	}
	    	} else if (!this.m_proxyAssignments[currentAssignment.pointIndex].equals(currentAssignment.proxy)) {
	    		// If the current proxy is different to what was assigned earlier, the two proxies share a boundary, so record them as neighbors
	    		if (!currentAssignment.proxy.m_neighbors.contains(m_proxyAssignments[currentAssignment.pointIndex])) 
	    			currentAssignment.proxy.m_neighbors.add(m_proxyAssignments[currentAssignment.pointIndex]);
	    		if (!m_proxyAssignments[currentAssignment.pointIndex].m_neighbors.contains(currentAssignment.proxy))
	    			m_proxyAssignments[currentAssignment.pointIndex].m_neighbors.add(currentAssignment.proxy);
	    	}
	    }
	    
	    // Coloring the geometries points into their individual proxies as well as instantiating the m_proxy_colors-array, writing the currently flooded proxies into m_proxies
	    this.segm_writeProxyList();
	    this.vis_colorProxies();
	    PsDebug.showStatus("Finished Flooding");
	 }
	
	/**
	 * This applies at most one reassignment per call: the single point move with the most negative
	 * change in total error. Moves that do not lower the error are never applied.
	 */
	protected void segm_floodSwitch() {
		int nov = this.m_geom.getNumVertices();
		
		// Provisional Assignment: Invert assignment map of proxies
		Proxy [] assignments = new Proxy[nov];
		for (Proxy p: m_proxies) {
			for (int i: p.m_vertex_indices.m_data) {
				assignments[i] = p;
			}
		}
		this.m_proxy_errors = new HashMap<Proxy, Double>();
		for (Proxy p: m_proxies) this.m_proxy_errors.put(p, segm_errorMetric(p.m_vertex_indices, p.m_normal, p.m_barycenter));
		
		// Proxy to Point neighborhood
		ArrayList<Proxy>[] pointProxyNeighborhood = new ArrayList[nov];
		
		for (int i = 0; i < nov; i++) {
			pointProxyNeighborhood[i] = new ArrayList<Proxy>();
			
			// Saves all proxies associated with the point's neighborhood
			for (int j: m_nhd[i].m_data) if (!pointProxyNeighborhood[i].contains(assignments[j]) && assignments[i] != assignments[j]) pointProxyNeighborhood[i].add(assignments[j]);
		}
		
		// Initializing of best switch
		double err = Double.POSITIVE_INFINITY;
		ProxyAssignment bestChoice = new ProxyAssignment(-1, null);
		int index;
		
		// Loop through each Point
		for (int i = 0; i < nov; i++) {
			// Loop through all possible assignments of the current point
			for (Proxy p: pointProxyNeighborhood[i]) {
				double error_before_1, error_after_1;
				double error_before_2, error_after_2;
				double total_loss;
				
				// Switch assignment
				p.m_vertex_indices.addEntry(i);
				if (assignments[i] == null || assignments[i].m_vertex_indices == null) w("Shit");
				index = assignments[i].m_vertex_indices.getIndexOf(i);
				assignments[i].m_vertex_indices.removeEntry(index);
				
				// Calculate change in error
				error_before_1 = this.m_proxy_errors.get(p);
				error_before_2 = this.m_proxy_errors.get(assignments[i]);
				error_after_1 = segm_errorMetric(p.m_vertex_indices, p.m_normal, p.m_barycenter);
				error_after_2 = segm_errorMetric(assignments[i].m_vertex_indices, assignments[i].m_normal, assignments[i].m_barycenter);
				total_loss = error_after_1 + error_after_2 - error_before_1 - error_before_2;
				
				// Check if error is better than previous choice
				if (total_loss < err && total_loss < 0) {
					err = total_loss;
					bestChoice = new ProxyAssignment(i, p);
				}
				
				// Undo assignment switch
				assignments[i].m_vertex_indices.addEntry(i);
				index = p.m_vertex_indices.getIndexOf(i);
				p.m_vertex_indices.removeEntry(index);
			}
		}
		
		// Apply bestSwitch and update all necessary fields
		if (bestChoice.pointIndex != -1) {
			int pointIndex = bestChoice.pointIndex;
			assignments[pointIndex].m_vertex_indices.removeEntry(assignments[pointIndex].m_vertex_indices.getIndexOf(pointIndex));
			Proxy oldProxy = assignments[pointIndex];
			assignments[pointIndex] = bestChoice.proxy;
			bestChoice.proxy.m_vertex_indices.addEntry(pointIndex);
			this.segm_updateProxySwitch(bestChoice.proxy);
			this.segm_updateProxySwitch(oldProxy);
			this.m_proxy_errors.put(bestChoice.proxy, segm_errorMetric(bestChoice.proxy.m_vertex_indices, bestChoice.proxy.m_normal, bestChoice.proxy.m_barycenter));
			this.m_proxy_errors.put(oldProxy, segm_errorMetric(oldProxy.m_vertex_indices, oldProxy.m_normal, oldProxy.m_barycenter));
		}
	}
	
	protected void segm_updateProxySwitch(Proxy p) {
		PdVector normal = new PdVector(3);
		PdVector barycenter = new PdVector(3);
		
		for (int i: p.m_vertex_indices.m_data) {
			normal.add(this.m_geom.getVertexNormal(i));
			barycenter.add(this.m_geom.getVertex(i));
		}
		// A proxy without vertices gives 1/0 here, and its normal and barycenter become NaN.
		normal.multScalar(1./p.m_vertex_indices.getSize());
		normal.normalize();
		barycenter.multScalar(1./p.m_vertex_indices.getSize());
		p.m_normal = PdVector.copyNew(normal);
		p.m_barycenter = PdVector.copyNew(barycenter);
	}
	 
	/** 
	 * Based on the proxy centers and their assigned points recalculate the new proxy properties.
	 * So save the avg normal and barycenter values of their assigned points as new normal and center for themselves.
	 */
	protected void segm_proxysUpdate() {
		PsDebug.showStatus("Starting Proxy Update ...");
		if (!this.m_precomputed)
			this.segm_preComputation();
		
		int progress = 0;
		for(Proxy proxy: m_proxies) {
			PsDebug.showStatus("Proxy Update: "+(progress++)+" of "+this.m_proxies.size());
			PiVector v = PiVector.copyNew(proxy.m_vertex_indices);
			
			PdVector newNormal = new PdVector(0, 0, 0);
			PdVector newCenter = new PdVector(0, 0, 0);
			
			for (int j = 0; j < v.getSize(); j++) {
				newNormal.add(this.m_geom.getVertexNormal(v.getEntry(j)));
				newCenter.add(this.m_geom.getVertex(v.getEntry(j)));
			}
			
			// An empty proxy keeps a zero normal, which normalize rejects, triggering the warning
			// below. Opposite normals can also average to zero.
			if (v.getSize() > 0) {
				newNormal.multScalar(1.0d/v.getSize());
				newCenter.multScalar(1.0d/v.getSize());
			}
			
			if (!newNormal.normalize()) {
				PsDebug.warning("Normal of current proxy is 0 after update.");
				this.w("Normal of current proxy is 0 after update.");
			}
			
			proxy.m_normal = PdVector.copyNew(newNormal);
			proxy.m_barycenter = PdVector.copyNew(newCenter);
		}
		
		vis_showProxyCenters();
		this.m_display.update(this.m_proxy_geom);
		PsDebug.showStatus("Finished Proxy Update");
	}
	
	protected void segm_split(int split_number){
		PsDebug.showStatus("Starting Split ...");	
		boolean something_left = true;
		Proxy proxy;
		// With -1, splitting repeats until no proxy exceeds eta.
		if(split_number == -1) {
			while(something_left) {
				proxy = segm_splitsComparisonIndex();			
				if(proxy != null) segm_processSplit(proxy);
				else something_left = false;
			}
		} else {
			for(int i = 0; i < split_number; i++) {
				proxy = segm_splitsComparisonIndex();
				if(proxy == null) {
					w("Nothing to split.");
					break;
				} else {
					this.segm_processSplit(proxy);
				}
			}
		}
		PsDebug.showStatus("Finished Split");
	}
	
	protected void segm_processSplit(Proxy proxy) {
		// The original error is taken before the proxy is overwritten, so the log can compare it
		// with the two halves.
		double originalError = this.segm_errorMetric(
				proxy.m_vertex_indices,
				proxy.m_normal, 
				proxy.m_barycenter
			);
			
		
		// Split the proxy's points by the plane through the barycenter orthogonal to the first principal component
		PdVector barycenter = PnPCA.getBarycenter(m_geom, proxy.m_vertex_indices);
		PdVector v = PnPCA.getPrincipalComponents(m_geom, proxy.m_vertex_indices)[0];
		v.normalize();
		double d = PdVector.dot(barycenter, v);
		
		PiVector subset1 = new PiVector();
		PiVector subset2 = new PiVector();
		
		for (int i: proxy.m_vertex_indices.m_data) {
			if (PdVector.dot(m_geom.getVertex(i), v) - d > 0) {
				subset1.addEntry(i);
			} else{
				subset2.addEntry(i);
			}	
		}
			
		barycenter = PnPCA.getBarycenter(m_geom, subset1);
		v = new PdVector(3);
		for(int i: subset1.m_data) {
			v.add(m_geom.getVertexNormal(i));
		}
		// An empty half gives 1/0 here, which turns the averaged normal into NaN entries.
		v.multScalar(1./subset1.getSize());
		v.normalize();
		
		proxy.m_barycenter = PdVector.copyNew(barycenter);
		proxy.m_normal = PdVector.copyNew(v);
		
		barycenter = PnPCA.getBarycenter(m_geom, subset2);
		v = new PdVector(3);
		for(int i: subset2.m_data) {
			v.add(m_geom.getVertexNormal(i));
		}
		v.multScalar(1./subset2.getSize());
		v.normalize();
		Proxy newProxy = new Proxy(barycenter, barycenter, v);
		
		this.m_proxies.add(newProxy);
		// The assignments must be updated before segm_writeProxyList, because that method rebuilds
		// every proxy's index list from m_proxyAssignments.
		for(int i: subset2.m_data) {
			this.m_proxyAssignments[i] = newProxy;
		}
		
		this.segm_writeProxyList(); 
		
		//Set the new Proxy to be a neighbor of the neighbors and the old split one
		for (Proxy p: proxy.m_neighbors) newProxy.m_neighbors.add(p);
		proxy.m_neighbors.add(newProxy); newProxy.m_neighbors.add(proxy);
		for (Proxy p: m_proxies) {
			if (p != proxy && p != newProxy && p.m_neighbors.contains(proxy)) p.m_neighbors.add(newProxy);
		}
		
		this.w(" Split applied. The original Proxy had error " + originalError  + ". New error values: " + segm_errorMetric(subset1, proxy.m_normal, proxy.m_barycenter) + " and " + segm_errorMetric(subset2, newProxy.m_normal, newProxy.m_barycenter) + ", #Proxies now: " + this.m_proxies.size());
	 
	}
	
	protected Proxy segm_splitsComparisonIndex() {
		Proxy largestErrorProxy = null;
		double maxError = Double.NEGATIVE_INFINITY;
		for(Proxy proxy: m_proxies) {
			double error = this.segm_errorMetric(	
				proxy.m_vertex_indices,
				proxy.m_normal, 
				proxy.m_barycenter
			);
			 // Only proxies whose error exceeds eta are candidates, and the worst one is chosen.
			 // null means nothing is left to split.
			 if (error > this.m_eta.getValue() && error > maxError) {
				maxError = error;
				largestErrorProxy = proxy;
			 }
		}
		
		return largestErrorProxy;
	}
	
	protected void segm_merge(int merge_number) { 
		PsDebug.showStatus("Starting Merge ...");
		boolean something_left = true;
		ProxyPair mergePair;
		
		if(merge_number == -1) {
			while(something_left) {
				mergePair = segm_mergeComparisonIndices();			
				if(mergePair != null) segm_processMerge(mergePair);
				else something_left = false;
			}
		} else {
			for(int i = 0; i < merge_number; i++) {
				mergePair = segm_mergeComparisonIndices();
				if(mergePair == null) {
					w("Nothing to merge.");
					break;
				} else {
					this.segm_processMerge(mergePair);
				}
			}
		}
		PsDebug.showStatus("Finished Merge");	
	}
	
	protected void segm_processMerge(ProxyPair mergePair) {
		// proxy_2's points are reassigned before segm_writeProxyList rebuilds the index lists from
		// m_proxyAssignments. proxy_2 is then removed, and its neighbors are rewired to proxy_1.
		for(int k: mergePair.proxy_2.m_vertex_indices.m_data) {
			this.m_proxyAssignments[k] = mergePair.proxy_1;
		}
		this.m_proxies.remove(mergePair.proxy_2);	
		this.w(" Two Proxies got merged with error value " + mergePair.error + ", #Proxies now: " + this.m_proxies.size());
		this.segm_writeProxyList();
		
		mergePair.proxy_1.m_neighbors.remove(mergePair.proxy_2);
		//Set the merged proxy to be a neighbor of the neighbors of the removed proxy
		for (Proxy p: mergePair.proxy_2.m_neighbors) {
			if (!mergePair.proxy_1.m_neighbors.contains(p)) mergePair.proxy_1.m_neighbors.add(p);
		}
		for (Proxy p: m_proxies) {
			if (p != mergePair.proxy_1 && p.m_neighbors.contains(mergePair.proxy_2)) {
				p.m_neighbors.remove(mergePair.proxy_2);
				if (!p.m_neighbors.contains(mergePair.proxy_1)) p.m_neighbors.add(mergePair.proxy_1);
			}
		}
	}
	
	protected ProxyPair segm_mergeComparisonIndices() {	
		ProxyPair mergePair = null;
		double maxError = Double.NEGATIVE_INFINITY;
		//Loops through all proxies
		for (int i = 0; i < m_proxies.size() - 1; i++) {
			Proxy proxy1 = m_proxies.get(i);
			//Loops through all proxies j that come after i
			for (int j = i+1; j < m_proxies.size(); j++) {
				Proxy proxy2 = m_proxies.get(j);
				if (proxy1.m_neighbors.contains(proxy2)) {
					// The merged plane uses the normalized sum of the two normals and the
					// unweighted midpoint of the barycenters, whatever the proxy sizes. For
					// example, (0,0,1) and (1,0,0) give about (0.707,0,0.707).
					PdVector normal = PdVector.addNew(proxy1.m_normal, proxy2.m_normal);
					normal.normalize();
					PdVector barycenter = PdVector.addNew(proxy1.m_barycenter,proxy2.m_barycenter);
					barycenter.multScalar(0.5d);
					double error = this.segm_errorMetric(
						PiVector.concatNew(proxy1.m_vertex_indices, proxy2.m_vertex_indices), 
						normal, 
						barycenter
					);
					double error_proxy1 = this.segm_errorMetric(proxy1.m_vertex_indices, proxy1.m_normal, proxy1.m_barycenter);
					double error_proxy2 = this.segm_errorMetric(proxy2.m_vertex_indices, proxy2.m_normal, proxy2.m_barycenter);
					// Only neighboring pairs whose merged error stays below eta qualify. Among
					// those, the pair with the largest combined current error is merged first.
					if (error < this.m_eta.getValue() && error_proxy1 + error_proxy2 > maxError) {
						maxError = error_proxy1 + error_proxy2;
						mergePair = new ProxyPair(proxy1, proxy2, error);
					}
				}
			}
		}
		return mergePair;
	}
	
	/**
	 * Loops through all vertices and writes to the assigned proxy m_vertex_indices list the value
	 */
	protected void segm_writeProxyList() {
		//Reset entries from prior step
		for(Proxy proxy: m_proxies) {
			proxy.m_vertex_indices = new PiVector();
		}
		m_pointsNotAssigned = false; 
		//Assign points to their corresponding proxies
		for(int i=0;i<this.m_geom.getNumVertices();i++){		
			// Index lists are rebuilt from scratch on every call, so m_proxyAssignments is the
			// single source of ownership.
			if (this.m_proxyAssignments[i] != null) this.m_proxyAssignments[i].m_vertex_indices.addEntry(i);
			else {
				m_pointsNotAssigned = true;
				w("Point " + i + " has not been assigned to any proxy.");
			}
		}
		
	}
	/**
	 * 
	 * @return the total error over all the proxy sets
	 */
	protected double segm_totalError() {
		double error = 0;
		for (Proxy p : m_proxies) {
			double error_proxy = this.segm_errorMetric(p.m_vertex_indices, p.m_normal, p.m_barycenter);
			error += error_proxy;
		}
		return error;
	}
	
	/**
	 * Performs one complete iteration of 1. initial seeding, 2. flooding, 3. proxy update
	 */
	protected void segm_iterate() {
		PsDebug.showStatus("Starting Iteration ...");
		w("##################################");
		// Ensure everything necessary is calculated for the normal approximation.
		if (!this.m_precomputed)
			this.segm_preComputation();
		
		if (!this.m_initially_seeded) {
			// The first iteration seeds randomly unless vertices are marked. Later iterations
			// reseed each proxy at its best-fitting vertex.
			if (this.m_geom.getMarkedVertices().length == 0) {
				this.segm_randomSeeds();
			} else {
				this.segm_manualSeeds();
			}
		} else {
			this.segm_findNewSeeds();
		}
		/*
		 *  To start with we either choose
		 *   				1. a couple of random seeds on the entire geometry as initial proxy seeds or
		 *                  2. the marked vertices into the point set manually act as the seeds
		 */		
		w("Start Iteration with #Proxies = " + m_proxies.size());
		
		// Flooding
		segm_flood();
		
		w("Total error after flood        = " + this.segm_totalError());
		
		// Performing basic proxy update. I.e. set the normals and barycenters to be avg normal & vertice of the currently assigned points
		segm_proxysUpdate();
		w("Total error after proxy update = " + this.segm_totalError());
		
		// Split and/or Merging
		if (this.m_num_split.getValue() != 0 || this.m_num_merge.getValue() != 0) {
			// Split runs before merge. Both are skipped only when both counts are 0.
			this.segm_split(this.m_num_split.getValue());
			this.segm_merge(this.m_num_merge.getValue());
			// Further proxy update
			segm_proxysUpdate();
			
			// Visual
			this.vis_colorProxies();
			w("Total error = " + this.segm_totalError());
		}
	}
	
	protected int segm_wholeProcess() {
		
		// Clock for runtime
		Stopwatch s = new Stopwatch();
		
		// Iterative call.
		w("Running iteration 1");
		this.segm_iterate();
		int i = 2;
		// A total error is never negative, so iteration 2 runs also after an exact iteration 1.
		double old_error = -1;
		boolean change = true;
		Proxy[] old_assignment = new Proxy [this.m_geom.getNumVertices()];
		// The assignment array is replaced by an all-null one after the first iteration, so the
		// first snapshot copied into old_assignment holds only nulls.
		this.m_proxyAssignments = new Proxy [this.m_geom.getNumVertices()];
		// The loop stops when an iteration changes no assignment, when the total error repeats
		// exactly, or after m_max_iter iterations. It starts with i = 2 because iteration 1 ran
		// above.
		while(change && segm_totalError() != old_error && i <= this.m_max_iter.getValue()) {
			old_error = this.segm_totalError();
			for (int j = 0; j < m_geom.getNumVertices(); j++) {
				old_assignment[j] = this.m_proxyAssignments[j];
			}
			w("###################");
			w("Running iteration " + i);
			this.segm_iterate();
			change = false;
			for (int j = 0; j < (this.m_geom.getNumVertices()); j++) {
				if (old_assignment[j] != this.m_proxyAssignments[j]) {
					change = true;
					break;
				}
			}
			i++;
		}
		
		s.getTimeSinceStart("Whole process time: ", false);
		// The value returned is one more than the number of the last iteration run. For example,
		// stopping after iteration 5 returns 6.
		return i;
	}
	 
	protected void simp_approach1aWriteMatlabFile() {
		// Proxies loaded from disk still need m_nhd for simp_helper_determineTuples, so
		// neighborhoods must already have been precomputed.
		if (m_proxies == null) {
			this.store_loadProxiesFromDisk("C:\\Users\\Public\\" + this.m_geom.getName() +".pa");
			if (this.m_proxies.isEmpty()) {
				this.m_proxies = null;
				return;
			}
			this.m_kdTree = new PuKdTree(this.m_geom);
		}
		
		simp_helper_determineTuples();
		
		try (BufferedWriter w = new BufferedWriter(new FileWriter("C:\\Users\\Public\\" + this.m_geom.getName() +".m"))) {
			
			int not = m_tuples.size();
			int nop = this.m_proxies.size();
			
			String lb = String.format("%n");
			
			// Variable layout: corner j occupies x(3j+1..3j+3) in 1-based MATLAB indexing, and
			// proxy i's normal follows at x(3*not+3i+1..). For example, 2 corners and 4 proxies
			// give 18 variables, with the normals starting at x(7).
			w.write("x = optimvar('x',1," + (3 * not + 3 * nop) +");" + lb);
			w.write("obj = ");
			
			for (int j=0;j<not;j++) {  //write distances of the points to the proxy barycenters
				PiVector tuple = m_tuples.get(j);
				for (int i = 0; i < tuple.getSize(); i++) {
					PdVector c = this.m_proxies.get(tuple.getEntry(i)).m_barycenter;
					int proxy_nr = tuple.getEntry(i);
					w.write("((x("+(3*j+1)+") - "+c.getEntry(0)+")^2 + "
							+ "(x("+(3*j+2)+") - "+c.getEntry(1)+")^2 + "
							+ "(x("+(3*j+3)+") - "+c.getEntry(2)+")^2) + ");
					
				}
			}
			
			
			// Write objective
			PdVector weights =new PdVector(nop);
			for(int i=0;i<nop;i++) {
				weights.setEntry(i, 1);
			}
			
			int index = 3*not+1;
			for(int i = 0;i < nop - 1; i++){
				PdVector n = this.m_proxies.get(i).m_normal;
				w.write(weights.getEntry(i) +" * ((" + n.getEntry(0) + " - x("+(index++)+"))^2 + (" + n.getEntry(1) + " - x("+(index++)+"))^2 + (" + n.getEntry(2) + " - x("+(index++)+"))^2) + ");
			}
			// The last normal term is written separately so the objective ends with ";" instead of
			// " + ". This requires at least one proxy.
			PdVector n = this.m_proxies.get(nop - 1).m_normal;
			w.write(weights.getEntry(nop - 1) +" * ((" + n.getEntry(0) + " - x("+(index++)+"))^2 + (" + n.getEntry(1) + " - x("+(index++)+"))^2 + (" + n.getEntry(2) + " - x("+(index++)+"))^2);" + lb);
				
			w.write("prob = optimproblem('Objective', obj);" + lb);
			
			/*
			 * Create name of constraints and write them to file.
			 * 
			 * Name
			 * 
			 * consa... Point-proxy orthogonality constraint
			 * consb... Normal lengths
			 */
			
			// First write constraints.
			int constraintCounter = 0;
			for (int j=0;j<not;j++) {  //write constraints
				PiVector tuple = m_tuples.get(j);
				for (int i = 0; i < tuple.getSize(); i++) {
					String constraint = "consa"+constraintCounter++;
					PdVector c = this.m_proxies.get(tuple.getEntry(i)).m_barycenter;
					
					// Each constraint keeps corner j in the plane of proxy i: the plane through
					// that proxy's fixed barycenter with the variable normal.
					index = 3*(not +tuple.getEntry(i))+1;

					//Constraint equation
					w.write(constraint + " = x("+(index++)+") * " + "(x("+(3*j+1)+") - "+c.getEntry(0)+") + x("+(index++)+") * " + "(x("+(3*j+2)+") - "+c.getEntry(1)+") + x("+(index++)+") * "
					+ "(x("+(3*j+3)+") - "+c.getEntry(2)+") == 0;" + lb);
					
					//Transform the above written equation into a MATLAB readable constraint				
					w.write("prob.Constraints." + constraint +  " = " + constraint + ";" + lb);
					
				}
			}
			
			// Second, write normalization constraints.
			index = 3*not+1;
			for(int i = 0;i < nop; i++) {
				String constraint = "consb"+i;
				w.write(constraint + " = x("+(index++)+")^2 + x("+(index++)+")^2 + x("+(index++)+")^2 == 1;" + lb);
				
				w.write("prob.Constraints." + constraint +  " = " + constraint + ";" + lb);
			}
			w.write("show(prob)" + lb);
			
			//Defining initial guesses
			w.write("x0.x = [");
			PgPointSet repSet = new PgPointSet(3);
			// The initial guess places each corner at the mean of its proxies' barycenters and
			// starts each normal at the proxy's current normal.
			for (int i = 0; i < not; i++) {
				PdVector bary = new PdVector(3);
				for (int k: this.m_tuples.get(i).m_data) {
					bary.add(this.m_proxies.get(k).m_barycenter);
				}
				bary.multScalar(1./this.m_tuples.get(i).getSize());
				w.write(bary.getEntry(0)+" "+bary.getEntry(1)+" "+bary.getEntry(2)+" ");
			}
			
			for (int i = 0; i < nop-1; i++) {
				PdVector normal = this.m_proxies.get(i).m_normal;
				w.write(normal.getEntry(0)+" "+normal.getEntry(1)+" "+normal.getEntry(2)+" ");
			}
			PdVector normal = this.m_proxies.get(nop-1).m_normal;
			w.write(normal.getEntry(0)+" "+normal.getEntry(1)+" "+normal.getEntry(2)+"];" + lb);
			
			w.write("[sol, fval, exitflag, output] = solve(prob, x0);" + lb);
			
			w.write("solution = sol.x;" + lb);
			
			// Write and save solution.
			w.write("save '" + this.m_geom.getName() + ".txt' solution -ascii");
			w.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void simp_approach1bReadAndProcessSolution() {
		PgElementSet simplification = new PgElementSet(3);
		
		// m_tuples and m_proxies must be the same as when the script was written, because values
		// are read back in that order: all corners, then all normals.
		int not = this.m_tuples.size();
		int nop = this.m_proxies.size();
		
		PdVector solX[] = new PdVector[not];
		PdVector solN[] = new PdVector[nop];
		
		// Read Solution.
		try (BufferedReader br = new BufferedReader(new FileReader("C:\\Users\\Public\\" + this.m_geom.getName() +".txt"))) {
			String line = br.readLine();
			String numbers[];
			numbers = line.split("\\s+");
			// Reading starts at token 1, which assumes the solution line begins with whitespace.
			// split then yields an empty token 0.
			int index = 1;
			for (int i = 0; i < not; i++) {
				solX[i] = new PdVector(Double.parseDouble(numbers[index++]), Double.parseDouble(numbers[index++]), Double.parseDouble(numbers[index++]));
				simplification.addVertex(solX[i]);
			}
			
			for (int i = 0; i < nop; i++) {
				solN[i] = new PdVector(Double.parseDouble(numbers[index++]), Double.parseDouble(numbers[index++]), Double.parseDouble(numbers[index++]));
			}
			
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		for (int i = 0; i < not; i++) {
			this.w("Point " + i + " corresponds to proxies with numbers " + this.m_tuples.get(i));
		}
		
		simplification.setNumElements(nop);
		for (int i = 0; i < nop; i++) {
			PiVector face = new PiVector();
			PdVector center = this.m_proxies.get(i).m_barycenter;
			ArrayList<Proj> projs = new ArrayList<Proj>();
			for (int j = 0; j < not; j++) {
				if (this.m_tuples.get(j).contains(i)) {
					PdVector p = new PdVector();
					solN[i].normalize();
					PuVectorGeom.projectPointToPlane(p, solX[j], center, solN[i]);
					projs.add(new Proj(p, j));
				}
			}
			// A face needs at least three corners. Proxies with fewer keep an empty element, and
			// removeDegenerateElements deals with it later.
			if (projs.size() > 2) {
				// Order the projected points by their angle around the proxy center
				PdVector reference = PdVector.subNew(center, projs.get(0).proj);
				int nox = projs.size();
				for (int k = 0; k < nox; k++) {
					double angle = PdVector.angleWithOrientation(reference, PdVector.subNew(projs.get(k).proj, center), solN[i]);
					if (angle < 0) angle = angle + 2*Math.PI;
					projs.get(k).setAngle(angle);
				}
				
				projs.sort(Proj.Comparators.ANGLE);
				for (int j = 0; j< nox; j++) {
					face.addEntry(projs.get(j).index);
				}
				
				simplification.setElement(i, face);
				// m_colors must hold one color per proxy, in proxy order, which vis_colorProxies
				// provides.
				simplification.setElementColor(i, this.m_colors[i]);
			}		
		}
		
		PuCleanMesh.removeDegenerateElements(simplification);
		
		
		simplification.setName("Simplification");
		simplification.showElementColors(true);
		this.m_display.addGeometry(simplification);
		this.m_display.update(simplification);
	}
	
	protected void simp_approach2planarIntersection() {
		this.simp_helper_determineTuples();
		
		// Intersection points of the planes of each proxy triple
		ArrayList<Triple> triples = new ArrayList<Triple>();
		
		// Each tuple has at least three entries by construction. Only the first three proxies
		// define the intersection point.
		for (PiVector t: this.m_tuples) {
			int ind0 = t.getEntry(0);
			int ind1 = t.getEntry(1);
			int ind2 = t.getEntry(2);
			Triple triple = new Triple(ind0, this.m_proxies.get(ind0), ind1, this.m_proxies.get(ind1), ind2, this.m_proxies.get(ind2));
			triples.add(triple);
		}
		
		PgElementSet simplification = new PgElementSet(3);
		
		for (PgGeometryIf g: this.m_display.getGeometries()) {
			if ("Simplification".equals(g.getName())) {
				this.m_display.removeGeometry(g);
			}
		}
		
		simplification.setName("Simplification");
		simplification.showElementColors(true);
		
		int nov = triples.size();
		simplification.setNumVertices(nov);
		// Vertex j of the simplification is tuple j, so face entries can reuse tuple indices
		// directly.
		for(int i = 0; i < nov; i++) simplification.setVertex(i, triples.get(i).intersection);
		
		int nop = this.m_proxies.size();
		simplification.setNumElements(nop);
		
		int not = this.m_tuples.size();
		for (int i = 0; i < nop; i++) {
			PiVector face = new PiVector();
			PdVector center = this.m_proxies.get(i).m_barycenter;
			PdVector normal = PdVector.copyNew(this.m_proxies.get(i).m_normal);
			ArrayList<Proj> projs = new ArrayList<Proj>();
			for (int j = 0; j < not; j++) {
				if (this.m_tuples.get(j).contains(i)) {
					PdVector intPoint = PdVector.copyNew(triples.get(j).intersection);
					PdVector p = new PdVector();
					PuVectorGeom.projectPointToPlane(p, intPoint, center, normal);
					projs.add(new Proj(p, j));
				} 
			}
			
			if (projs.size() > 2) {
				// Order the projected points by their angle around the proxy center
				PdVector reference = PdVector.subNew(center, projs.get(0).proj);
				int nox = projs.size();
				for (int k = 0; k < nox; k++) {
					double angle = PdVector.angleWithOrientation(reference, PdVector.subNew(projs.get(k).proj, center), normal);
					if (angle < 0) angle = angle + 2*Math.PI;
					projs.get(k).setAngle(angle);
				}
				
				projs.sort(Proj.Comparators.ANGLE);
				for (int j = 0; j < nox; j++) {
					face.addEntry(projs.get(j).index);
				}
				
				simplification.setElement(i, face);
				simplification.setElementColor(i, this.m_colors[i]);
			} else{
				w("Proxy " + i + " has less neighboring proxies.");
			}
				
		}
		
		PuCleanMesh.removeDegenerateElements(simplification);
		PgElementSet.triangulate(simplification);
		// This calls this.addGeometry rather than the display's method, so the seeding and
		// precomputation flags are cleared as well.
		this.addGeometry(simplification);
		this.m_display.update(simplification);
	}
	
	protected void simp_helper_determineTuples() {
		m_tuples = new ArrayList<PiVector>();
		m_twoTuples = new ArrayList<PiVector>();
		
		for(Proxy p: this.m_proxies) {
			for (int vertex: p.m_vertex_indices.m_data) {
				PiVector proxy_nhd = new PiVector();
				//Find all the neighboring vertices and find the corresponding proxies
				//Sets the neighborhood size to -1 so it adapts to the geometric one
				PiVector nhd = this.m_kdTree.getNearestNeighbors(vertex, -1, PdVector.dist(m_geom.getVertex(vertex), m_geom.getVertex(this.m_nhd[vertex].getEntry(0))), true);
				for (int j: nhd.m_data) {
					//If our proxy was not already added add it
					int proxy_index = this.m_proxies.indexOf(this.m_proxyAssignments[j]);
					if (proxy_index != -1 && !proxy_nhd.contains(proxy_index)) proxy_nhd.addEntry(proxy_index);
				}
				//If we have found a neighborhood of at least 3 proxies, append the neighborhood to the general neighborhood list
				if (proxy_nhd.getSize() >= 3) {
					proxy_nhd.sort();
					int tuple_index = this.simp_helper_indexInTupleList(proxy_nhd); //Gets the index in tupel-list of given current neighborhood
					if (tuple_index == -1) this.m_tuples.add(proxy_nhd); //If it is not inside tuple-list already, add it
				} else if (proxy_nhd.getSize() == 2) {
					//If we have found a neighborhood of 2 proxies add them to the twoTuple 
					proxy_nhd.sort();
					int tuple_index = this.simp_helper_indexInTupleList(proxy_nhd);
					if (tuple_index == -1) this.m_twoTuples.add(proxy_nhd);
				}
			}
		}
		// Remove tuples that are contained in another tuple
		PiVector valid_for_kill = new PiVector();
		// This drops every tuple that is a strict subset of another. For example, {1,2,5} is
		// dropped when {1,2,5,7} exists. Equal tuples cannot both be present because of the
		// deduplication above.
		for (PiVector p1: m_tuples) {
			for(int j = 0; j < m_tuples.size(); j++){
				PiVector p2 = m_tuples.get(j);
				if (!p1.equals(p2)) { //Just check for different Integer vectors
					boolean contained = true;
					for (int i: p2.m_data)
						if (!p1.contains(i)) contained = false;
					if (contained) {
						if (!valid_for_kill.contains(j)) valid_for_kill.addEntry(j);
					}
				}
			}
		}
		valid_for_kill.sort();
		// Removal runs from the highest index down so the positions still to be removed stay
		// valid. index is a primitive int, so remove(int) drops by position, not by value.
		for (int j = valid_for_kill.getSize() - 1; j >= 0; j--) {
			int index = valid_for_kill.getEntry(j);
			this.m_tuples.remove(index);
		}
	}
	
	protected int simp_helper_indexInTupleList(PiVector test_tuple) {
		if (test_tuple.getSize() == 2) {
			int not = m_twoTuples.size();
			for (int i = 0; i < not; i++) {
				if (this.m_twoTuples.get(i).equals(test_tuple)) {
					return i;
				}
			}
			return -1;
		}
		if (test_tuple.getSize() > 2) {
			int not = m_tuples.size();
			for (int i = 0; i < not; i++) {
				if (this.m_tuples.get(i).equals(test_tuple)) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}
	
	protected void store_storeProxiesOnDisk() {
		try {
			BufferedWriter w = new BufferedWriter(new FileWriter("C:\\Users\\Public\\" + this.m_geom.getName()  +".pa"));
			w.write("Proxy Assignment for geometry " + this.m_geom.getName() + "\n");
			w.write("List of Proxies (Number, Normal):" + "\n");
			for (int i = 0; i < m_proxies.size(); i++) {
				Proxy currentProxy = m_proxies.get(i);
				w.write(i + ", " + "(" + currentProxy.m_normal.getEntry(0) + "," + currentProxy.m_normal.getEntry(1) + "," + currentProxy.m_normal.getEntry(2) + ")" + "\n");
			}
			w.write("Proxy Assignments (Point Index, Proxy Number)" + "\n");
			for (int i = 0; i < m_proxyAssignments.length; i++) {
				// An unassigned point is written with proxy number -1, since indexOf(null) returns
				// -1.
				w.write(i + ", " + this.m_proxies.indexOf(this.m_proxyAssignments[i]) + "\n");
			}
			
			w.close();
		} catch (IOException e) {
   			e.printStackTrace();
		}
	}
	
	protected void store_loadProxiesFromDisk(String filepath) {
		this.m_proxies = new ArrayList<Proxy>();
		this.m_proxyAssignments = new Proxy[this.m_geom.getNumVertices()];
		try (BufferedReader br = new BufferedReader(new FileReader(filepath))) {
			String line = br.readLine();
			while (line != null) {
				// The header lines must be skipped first: "List of Proxies (Number, Normal):" also
				// contains "(" and would otherwise be parsed as a proxy.
				if (!line.contains("Proxy Assignment") && !line.contains("List of Proxies")) {
					if (line.contains("(")) {
						int bracket = line.indexOf("(");
						int comma = line.indexOf(",", bracket);
						int comma2 = line.indexOf(",", comma+1);
						double normal1 = Double.parseDouble(line.substring(bracket+1, comma));
						double normal2 = Double.parseDouble(line.substring(comma+1, comma2));
						double normal3 = Double.parseDouble(line.substring(comma2+1, line.length()-1));
						// The proxy number written in the file is ignored. Proxies are numbered by
						// the order of their lines, and m_vertex stays at the origin.
						this.m_proxies.add(new Proxy(new PdVector(3), new PdVector(3), new PdVector(normal1, normal2, normal3)));
						line = br.readLine();
					} else {
						int pointIndex = Integer.parseInt(line.substring(0, line.indexOf(",")));
						// The offset of 2 skips the comma and the space written by
						// store_storeProxiesOnDisk.
						int proxyIndex = Integer.parseInt(line.substring(line.indexOf(",")+2));
						if (proxyIndex >= 0) {
							this.m_proxyAssignments[pointIndex] = this.m_proxies.get(proxyIndex);
							this.m_proxies.get(proxyIndex).m_vertex_indices.addEntry(pointIndex);
						}
						line = br.readLine();
					}
				} else {
					line = br.readLine();
				}
			}
			br.close();
		} catch (IOException e) {
   			e.printStackTrace();
		}
		
		// Barycenters are not stored, so they are rebuilt from the loaded assignments.
		for (Proxy p: this.m_proxies) {
			PdVector barycenter = new PdVector(3);
			for (int vertex: p.m_vertex_indices.m_data) {
				barycenter.add(this.m_geom.getVertex(vertex));
			}
			barycenter.multScalar(1.0d/p.m_vertex_indices.getSize());
			p.m_barycenter = PdVector.copyNew(barycenter);
		}
		
		this.vis_colorProxies();
	}
	
	public void store_processModels() {
		
		String myDirectoryPath = "C:\\Users\\user\\Downloads\\cagd\\scaledModels\\";
		File dir = new File(myDirectoryPath);
		File[] directoryListing = dir.listFiles();
		if (directoryListing != null) {
		    for (File child : directoryListing) {
		        String filename = child.getAbsolutePath();
		        if (filename.substring(filename.length() - 4).equals(".obj")) {
		        	this.w("Processing: " + filename);
			        if (m_import.load(filename)) {	
						// Set geometry and remove all old geometries.
						PgElementSet m_elementSet = (PgElementSet)m_import.getGeometry().clone();
						this.removeGeometries();
						this.addGeometry(m_elementSet);
						this.selectGeometry(m_elementSet);
						
						// Create neighborhoods.
						m_elementSet.makeNeighbour();
						
						// Compute normals
						m_elementSet.makeElementNormals();
						// Orientation is made consistent before vertex normals are computed.
						PwCleanMesh.makeOrientation(m_elementSet);
						
						m_elementSet.makeVertexNormals();
						
						// Translate and normalize geometry
						PdVector[] bounds = m_elementSet.getBounds();
						// bounds[0] becomes the negated minimum, so the translation puts the
						// minimum corner at the origin. After adding it, bounds[1] holds the
						// extent. For example, min (-2,0,1) and max (2,4,3) give extent (4,4,2),
						// and the scale 1/4 fits the model into [0,1].
						bounds[0].multScalar(-1);
						m_elementSet.translate(bounds[0]);
						
						// Normalize geometry by factor
						bounds[1].add(bounds[0]);
						m_elementSet.scale(1./bounds[1].maxAbs());
						
						String plyFile = filename.substring(0,filename.lastIndexOf(".")) + ".ply";
						// This is the input path, so the normalized mesh is written over the
						// source .obj.
						String objFile = filename.substring(0,filename.lastIndexOf(".")) + ".obj";
						try {
							FileWriter fw_ply = new FileWriter(plyFile);
							FileWriter fw_obj = new FileWriter(objFile);
							
							PgPlyLoader loader_ply = new PgPlyLoader();
							PgObjLoader loader_obj = new PgObjLoader();
							
							PgJvxSrc[] src = new PgJvxSrc[1];
							src[0] = m_elementSet.getJvx();
							
							loader_ply.write(fw_ply, src);
							loader_obj.write(fw_obj, src);
							fw_ply.close();
							fw_obj.close();
						} catch (Exception ex) {
							this.w("Failed to write PLY file for geometry: " + filename);
						}
						
					} else {
				        this.w("PjModel.start(): failed loading geometry from file: " + filename);
					}
		        }
		    }
		} 

		this.w("Finished");
	}
	
	protected void vis_colorProxies () {
		// Both color arrays are sized to the current proxy count and must be rebuilt after every
		// split or merge.
		this.m_proxy_colors = new Color [m_proxies.size()];
		this.m_colors = new Color[m_proxies.size()];
		if (this.m_colorProxies && !this.m_crcColors) {
			// Hues are spaced evenly. For example, 4 proxies get hues 0, 0.25, 0.5 and 0.75.
			float stepsize = 1.0f / this.m_proxies.size();
			
			int i = 0;
			for(Proxy proxy: m_proxies) {
		   		Color col1 = new Color(Color.HSBtoRGB(i * stepsize, 1.0f, 1.0f));
		   		this.m_proxy_colors[this.m_proxies.indexOf(proxy)] = col1;
		   		for(int j: proxy.m_vertex_indices.m_data)  
					m_geom.setVertexColor(j, col1);
		   		this.m_colors[i] = col1;
		   		i++;
	   		}
		} else if (this.m_colorProxies && this.m_crcColors) {
			Color col1 = new Color(9,61,127); 
			Color col2 = new Color(204,150,52);

			double min = 0.0;
			double max = this.m_proxies.size();
			double fraction = 1.0/(max);
			if(m_colorProxies) {
				int i = 0;
				for(Proxy proxy: this.m_proxies) {
					// i*fraction runs from 0 to (n-1)/n, so the last proxy's color stays just
					// short of col2.
					int red = (int)Math.round((col2.getRed()-col1.getRed()) * i * fraction + col1.getRed());
					int green = (int)Math.round((col2.getGreen()-col1.getGreen()) * i * fraction + col1.getGreen());
					int blue = (int)Math.round((col2.getBlue()-col1.getBlue()) * i * fraction + col1.getBlue());
					
					this.m_proxy_colors[this.m_proxies.indexOf(proxy)] = new Color(red, green, blue);
					
					for(int j: proxy.m_vertex_indices.m_data)  
						m_geom.setVertexColor(j, new Color(red,green,blue));
					this.m_colors[i] = new Color(red, green, blue);
					i++;
				}
			}
		} else {
			m_geom.setGlobalVertexColor(new Color(255, 0, 0));	
		}
		this.m_display.update(this.m_geom);
	}
	
	/**
	 * Visualize proxy centers as points.
	 */
	protected void vis_showProxyCenters() {
		// The center set is resized to the proxy count on every call and shows each proxy's seed
		// vertex, not its barycenter.
		this.m_proxy_geom.setNumVertices(this.m_proxies.size());
		for(int i=0;i<this.m_proxies.size();i++) {
			this.m_proxy_geom.setVertex(i, PdVector.copyNew(this.m_proxies.get(i).m_vertex));
			this.m_proxy_geom.setVertexNormal(i, PdVector.copyNew(this.m_proxies.get(i).m_normal));
		}
		
		if (!this.m_display.containsGeometry(m_proxy_geom)) {
			this.m_display.addGeometry(m_proxy_geom);
		}
		this.m_display.update(this.m_proxy_geom);
	}
	
	/**
	 * This method is used to show/hide the normal field of the current geometry.
	 * 
	 * @param state additionally to the points also show the normals by setting the value true
	 * */
	protected void vis_showNormals(boolean state) {
		if (!this.m_precomputed)
			this.segm_preComputation();
		
		this.m_geom.showVertexNormals(state);
		this.m_display.update(this.m_geom);
	}
		
		
	/**
	 * Small helper function to shorten code lines. Given a point it returns its k, r-neighborhood in m_geom
	 * 
	 * @param point The point for which we want to calculate the neighborhood
	 * @return the computed neighborhood
	 */
	protected PiVector computeNeighborhood(PdVector point) {
		// This uses the same k and r as the precomputed neighborhoods but queries by position, so
		// it also works for a proxy seed point.
		return this.m_kdTree.getNearestNeighbors(
			point, 
			this.m_combNhd.getValue(),
			this.m_geomNhd.getValue()
		);
	}
	
	/**
	 * Shorthand for System.out.println(), just for readability.
	 * @param str The String that should be printed.
	 */
	protected void w(String str){
		System.out.println(str);
	}
	
}
