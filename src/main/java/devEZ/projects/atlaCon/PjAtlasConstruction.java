package devEZ.projects.atlaCon;

import dev.numeric.PnDirectionalDensity;
import dev.numeric.PnPCA;
import dev.util.kdtree.PuKdTree;
import dev.util.sortedList.PuSortedList;

import devEZ.projects.cloudSystem.CloudSystem;
import devEZ.projects.cloudSystem.ConstrainedTriangulation;
import devEZ.tools.C;
import devEZ.tools.Quaternion;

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
import java.util.Iterator;
import java.util.Random;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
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

/*
 * Atlas construction on point clouds: segmentation of the points into proxies
 * and simplification of the resulting atlas.
 */
public class PjAtlasConstruction extends PjProject implements ActionListener, Comparator<ProxyAssignment> {
	// m_import: Stores input model
	protected static final String MODEL_NAME = "models/brezel.jvx";	
	protected PjImportModel m_import;
	// m_geom: Stores point cloud geometry of the input
	protected PgPointSet m_geom;
	// m_kdTree: Stores output of building a kd-tree 
	protected PuKdTree m_kdTree;
	// m_combNhd: Stores number of k in a k-nearest neighborhood (combinatorial neighborhood)
	protected PuInteger m_combNhd;
	// m_geomNhd: Stores radius r if using an r-ball as definition of neighborhood
	protected PuDouble m_geomNhd;
	// m_nhd: Stores for each point of the geometry its k-nearest neighborhood, according to m_combNhd
	protected PiVector[] m_nhd;
	// m_proxies: Stores the list of proxies of the atlas.
	protected ArrayList<Proxy> m_proxies;
	// m_proxy_errors: A hash map to map each proxy onto its squared fitting error.
	protected HashMap<Proxy, Double> m_proxy_errors;
	// m_proxy_geom: This point cloud stores the seed points of the current proxies and their normals. Used for visualization purposes.
	protected PgPointSet m_proxy_geom;
	// m_proxyAssignments: Stores each of the points in the point cloud with a pointer to the proxy it is assigned to.
	protected Proxy[] m_proxyAssignments;
	// m_tuples: Stores the tuples of at least three proxies that meet in the neighborhood of some point.
	protected ArrayList<PiVector> m_tuples;
	// m_twoTuples: Stores the pairs of proxies that meet in the neighborhood of some point.
	protected ArrayList<PiVector> m_twoTuples;
	// m_precomputed: flag to manage if normal field and neighborhoods have been precomputed.
	protected boolean m_precomputed;
	// m_numInitialSeeds: Stores the number of initial seed used by the random-way.
	protected PuInteger m_numInitialSeeds;
	// m initially_seeded: flag to manage if initial seeds are created yet.
	protected boolean m_initially_seeded;
	// m_eta: Stores the threshold of split and merge.
	protected PuDouble m_eta;
	// m_weighting: Stores the type of weighting of the normals in the comparison index used
	protected PuInteger m_weighting;
	// m_currentWeight: Value of m_weighting, used internally instead of calling m_weighting.getValue() all the time.
	protected int m_currentWeight;
	// m_num_split: The number of splits that should be performed in each iteration
	protected PuInteger m_num_split;
	// m_num_merge: The number of merges that should be performed in each iteration.
	protected PuInteger m_num_merge;
	// m_max_iter: Stores the maximal number of iterations. If not altered, its default value is 20.
	protected PuInteger m_max_iter;
	// m_colorProxies: A boolean flag, indicating if proxies should be displayed in different colors. Purely for visualization purposes.
	protected boolean m_colorProxies = true;
	// m_crcColors: A boolean flag, indicating if coloring should be done according to CRC. Purely for visualization purposes.
	protected boolean m_crcColors = false;
	// Colorings for the different proxies in the point cloud and in the simplification.
	protected Color[] m_proxy_colors;
	/**
	 * Per-proxy colors indexed like m_proxies, filled by vis_colorProxies and used by the
	 * simplification methods to color face i.
	 */
	Color[] m_colors;
	// DEBUG: Flag for debug purposes
	protected static final boolean DEBUG = true;
	// Needed for the stack processing to see if any point has not been assigned to any proxy.
	protected boolean m_pointsNotAssigned;
	
	public PjAtlasConstruction() {
		super("atlaCon");
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.addActionListener(this);
		m_geom = new PgPointSet(3);
		m_geom.setName("Point Set");
		m_geom.showVertexColors(true);
		m_proxy_geom = new PgPointSet(3);
		m_proxy_geom.setName("Proxy Centers");
		m_proxy_geom.showVertexColors(true);
		m_proxy_geom.setGlobalVertexColor(Color.GREEN);
		m_proxy_geom.setGlobalVertexSize(8);
		m_proxy_geom.showVertexNormals(true);
		m_proxy_geom.setGlobalVertexNormalColor(Color.GREEN);
		m_geomNhd = new PuDouble("r");
		m_combNhd = new PuInteger("k");
		m_numInitialSeeds = new PuInteger("#seeds");
		m_eta = new PuDouble("eta");
		m_num_split = new PuInteger("#split");
		// The lower bound is -1 because segm_split and segm_merge treat -1 as no limit. When
		// #split and #merge are both 0, segm_iterate skips split, merge and the second update.
		m_num_split.setBounds(-1, 20, 1, 5);
		m_num_split.setValue(0);
		m_weighting = new PuInteger("weighting");
		m_weighting.setBounds(0, 3, 1, 1);
		m_weighting.setValue(0);
		m_num_merge = new PuInteger("#merge");
		m_num_merge.setBounds(-1, 20, 1, 5);
		m_num_merge.setValue(0);
		m_max_iter = new PuInteger("#iter");
		m_max_iter.setBounds(1, 50, 1, 5);
		m_max_iter.setValue(20);
		init();
	}

	public void init() {
		super.init();
		loadInitialGeometry();
		m_numInitialSeeds.setDefBounds(0, 30, 1, 5);
		m_numInitialSeeds.setDefValue(6);
		m_numInitialSeeds.init();
		m_geomNhd.setDefBounds(-1.0, 10.0, 0.001, 2.0);
		m_geomNhd.setDefValue(-1.0);
		m_geomNhd.init();
		m_combNhd.setDefBounds(-1, 30, 1, 5);
		m_combNhd.setDefValue(8);
		m_combNhd.init();
		m_eta.setDefBounds(0, 100, 0.001, 1.0);
		m_eta.setDefValue(20);
		m_eta.init();
	}

	public void loadInitialGeometry() {
		String fileName = MODEL_NAME;
		if (m_import.load(fileName)) {
			m_geom = (PgPointSet) m_import.getGeometry().clone();
			removeGeometries();
			addGeometry(m_geom);
			selectGeometry(m_geom);
		} else {
			PsDebug.message("PjModel.start(): " + "failed loading geometry from file = " + fileName);
		}
		m_geom.update(m_geom);
	}

	public void start() {
		// uncomment the following line if you do not like to include the
		// geometry on application startup
		addGeometry(m_geom);
		// but make sure it is the only one to work on
		selectGeometry(m_geom);
		m_display.setBackgroundColor(Color.WHITE);
		m_display.setLightingModel(0);
		super.start();
	}
	
	/*
	 * Function which manages all graphical user interface events.
	 * @param event: The event of graphical user interface interaction.
	 * (non-Javadoc)
	 * @see jv.project.PjProject#update(java.lang.Object)
	 */
	public boolean update(Object event) {
		// m_currentWeight changes only through this event; both values start at 0.
		if (event == m_weighting) {
			// Adjust processing parameter for weighting and change parameters if needed.
			m_currentWeight = m_weighting.getValue();
			w("Weight# used: " + m_currentWeight);
			return true;
		} else {
			return super.update(event);
		}
	}

	public boolean addGeometry(PgGeometryIf geom) {
		// The styling always applies to m_geom, whichever geometry is passed.
		m_geom.showVertices(true);
		m_geom.showVertexColors(true);
		m_geom.setGlobalVertexNormalColor(new Color(255, 0, 0));
		if (m_geom instanceof PgElementSet) {
			((PgElementSet) m_geom).showElements(false);
			((PgElementSet) m_geom).showEdges(false);
		}
		// Any added geometry clears both flags, including the simplification mesh added by
		// simp_approach2planarIntersection, so the next segmentation step recomputes neighborhoods
		// and reseeds.
		m_initially_seeded = false;
		m_precomputed = false;
		return super.addGeometry(geom);
	}

	public void actionPerformed(ActionEvent event) {
		// Use the event to promt the user if imported geometry should be added
		// or replace current. In doubt leave it out.
		if (event.getSource() == m_import) {
			if (m_import.getConfirm() == 2) {
				removeGeometries();
				if (m_import.getGeometry() != null) {
					m_geom = (PgPointSet) m_import.getGeometry().clone();
					addGeometry(m_geom);
				}
			}
			else if (m_import.getConfirm() == 1) {
				if (m_import.getGeometry() != null)
					removeGeometries();
				if (m_geom != null)
					addGeometry(m_geom);
			}
			// Start with cleared scene.
			else if (m_import.getConfirm() == 0) {
				if (getNumGeometries() != 0)
					removeGeometries();
				if (m_import.getGeometry() != null) {
					// The import is cloned into m_geom, as in case 2.
					m_geom = (PgPointSet) m_import.getGeometry().clone();
					addGeometry(m_geom);
					selectGeometry(m_geom);
					m_display.selectCamera(0);
				}
			}
		}
	}

	/*
	 * Compares two proxy assignments with respect to their segmentation error metric.
	 * @param arg0: Proxy-Assignment 1.
	 * @param arg1: Proxy-Assignment 2.
	 * return: 1, if error of Proxy-Assignment 1 is smaller, -1 if it is larger, 0 if equal.
	 * (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(ProxyAssignment arg0, ProxyAssignment arg1) {
		// Each assignment is scored alone by wrapping its point index in a one-entry vector, so
		// its score is the per-point term of segm_errorMetric under the current weighting.
		PiVector points0 = new PiVector(1);
		points0.setEntry(0, arg0.pointIndex);
		PiVector points1 = new PiVector(1);
		points1.setEntry(0, arg1.pointIndex);
		double error0 = segm_errorMetric(points0, arg0.proxy.m_normal,
				arg0.proxy.m_barycenter);
		double error1 = segm_errorMetric(points1, arg1.proxy.m_normal,
				arg1.proxy.m_barycenter);
		// The order is inverted, so the assignment with the smaller error compares as greater. A
		// point whose normal matches its proxy (error 0) against one at a right angle (error 2 for
		// unit normals) gives 1.
		if (error0 < error1)
			return 1;
		else if (error0 > error1)
			return -1;
		else
			return 0;
	}

	/*
	 * Stack processing. Reads in the files from the test set and performs
	 * the computation of the segmentation algorithm.
	 * warning: if you want to run this, change paths first!
	 */
	protected void stackProcessing() {
		String folderName = "C:\\Users\\user\\Downloads\\cagd\\obj\\3\\";
		m_num_split.setValue(-1);
		m_num_merge.setValue(-1);
		m_max_iter.setValue(20);
		try {
			BufferedReader br = new BufferedReader(new FileReader(
					"C:\\Users\\user\\Downloads\\cagd\\results_600.csv"));
			String line = br.readLine();
			line = br.readLine();
			while (line != null) {
				// The first line is a header and is skipped. Each row is split on ';' and needs at
				// least four fields.
				String[] parts = line.split(";");
				for (String s : parts)
					s = s.trim();
				for (int i = 0; i < 4; i++) {
					parts[i] = parts[i].trim();
				}
				// The last four characters of the first field are replaced by ".obj", so
				// "model.off" loads model.obj from folderName.
				String geomName = parts[0].substring(0, parts[0].length() - 4);
				String fileName = folderName + geomName + ".obj";
				Integer.parseInt(parts[1]);
				double segmError = 0;
				if (m_import.load(fileName)) {
					// Rows whose fourth field contains "nan" are logged as "NaN error" and not
					// segmented.
					if (!(parts[3].contains("nan"))) {
						segmError = Double.parseDouble(parts[3]);
						m_eta.setValue(25);
						m_geom = (PgPointSet) m_import.getGeometry().clone();
						removeGeometries();
						addGeometry(m_geom);
						selectGeometry(m_geom);
						// Every point starts as its own proxy, and since #split and #merge were
						// set to -1 above, each iteration splits and merges without limit.
						m_numInitialSeeds.setValue(m_geom.getNumVertices());
						// The seeds should be the number of points
						int numIterations = segm_wholeProcess();
						// Procedure for ensuring that every point was assigned to a proxy
						if (!m_pointsNotAssigned) {
							int nop = m_proxies.size();
							// Slot nop holds the totals; slots 0 to nop-1 hold the per-proxy
							// values.
							double[] segm_error = new double[1 + nop];
							double[] normal_error = new double[1 + nop];
							double term = 0;
							double term_normals = 0;
							for (int i = 0; i < nop; i++) {
								Proxy p = m_proxies.get(i);
								term = 0;
								term_normals = 0;
								for (int j : p.m_vertex_indices.m_data) {
									term += Math.pow(PuVectorGeom
											.distOfPointToPlane(
													m_geom.getVertex(j),
													p.m_barycenter, p.m_normal),
											2);
									term_normals += p.m_normal
											.sqrDist(m_geom.getVertexNormal(j));
								}
								// Squared plane distances go into the total and are averaged per
								// proxy: distances 0.1, 0.1, 0.2 and 0 sum to 0.06, a proxy mean
								// of 0.015. The normal error stays a plain sum.
								segm_error[nop] += term;
								segm_error[i] = term / p.m_vertex_indices
										.getSize();
								normal_error[nop] += term_normals;
								normal_error[i] = term_normals;
							}
							// The total becomes the mean over all points of the cloud.
							segm_error[nop] /= m_geom.getNumVertices();
							try {
								// The file is opened for appending. Each model adds one line:
								// name; proxy count; mean squared distance; normal error sum; one
								// "(size,mean,normal error);" group per proxy; iteration count.
								BufferedWriter writeOutput = new BufferedWriter(
										new FileWriter(folderName
												+ "segmErrors.csv", true));
								writeOutput.write(geomName + ";" + nop + ";"
										+ segm_error[nop] + ";"
										+ normal_error[nop] + ";");
								for (int l = 0; l < nop; l++) {
									writeOutput.write("("
											+ m_proxies.get(l).m_vertex_indices
													.getSize()
											+ ","
											+ segm_error[l] + ","
											+ normal_error[l] + ");");
								}
								// The value is one past the last iteration, so 1 is subtracted
								// before writing; 6 is written as 5.
								writeOutput.write((numIterations - 1) + "\n");
								writeOutput.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							try {
								BufferedWriter writeOutput = new BufferedWriter(
										new FileWriter(folderName
												+ "segmErrors.csv", true));
								writeOutput.write(geomName
										+ "; Points not assigned" + "\n");
								writeOutput.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Clearing both flags makes the next row start with fresh neighborhoods
						// and seeds.
						m_precomputed = false;
						m_initially_seeded = false;
					} else {
						try {
							BufferedWriter writeOutput = new BufferedWriter(
									new FileWriter(folderName
											+ "segmErrors.csv", true));
							writeOutput.write(geomName + "; NaN error" + "\n");
							writeOutput.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					w(fileName + " does not exist.");
				}
				line = br.readLine();
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Performs global pre-computation and stores results in its matching data members.
	 * Pre-computes in the following order:
	 * Kd-TRee for neighborhood computation.
	 * k-nearest neighborhoods of all points.
	 * Afterwards checks that a normal field is present.
	 */
	protected void segm_preComputation() {
		w("#########################");
		w("Performing preComputation");
		if (!m_precomputed) {
			// Create kd-tree and compute neighborhood
			m_kdTree = new PuKdTree(m_geom);
			// Neighborhoods use k and r as they are now. Later changes to them take effect only
			// once m_precomputed is false again, which addGeometry causes.
			m_nhd = new PiVector[m_geom.getNumVertices()];
			for (int i = 0; i < m_geom.getNumVertices(); i++)
				m_nhd[i] = m_kdTree.getNearestNeighbors(i, m_combNhd.getValue(),
						m_geomNhd.getValue(), false);
			m_geom.setGlobalVertexSize(8);
		}
		// Check Normal computation
		if (m_geom.getVertexNormals() != null) {
			// The flag is set only when a normal field exists, so without normals every call
			// rebuilds the kd-tree and the neighborhoods.
			m_precomputed = true;
		} else {
			w("No normal field found. Please create normal field first.");
		}
	}

	/*
	 * Function for the comparison index of two neighboring proxies, to see which one is more fitting to a specific point.
	 * Uses the different underlying weighting approaches, selected by m_currentWeight.
	 * @param points: Array of indices of points for which we want to determine the error with respect to a proxy.
	 * @param priorNormal: proxy normal of the proxy in question.
	 * priorCenter: proxy barycenter of the proxy in question.
	 * return: The error of the corresponding proxy with respect to the $points.
	 */
	protected double segm_errorMetric(PiVector points, PdVector priorNormal,
			PdVector priorCenter) {
		PdVector priorNormalFlipped = PdVector.copyNew(priorNormal);
		priorNormalFlipped.multScalar(-1.0);
		double error = 0;
		// Default normal error-metric (without weighting)
		if (m_currentWeight == 0) {
			// For unit normals the per-point term is 2 - 2cos of the angle between the normals: 0
			// when aligned, 2 at a right angle, 4 when opposite. Ten points each at a right angle
			// to the proxy normal give 20, the default eta.
			for (int i = 0; i < points.getSize(); i++) {
				error += PdVector.sqrDist(
						m_geom.getVertexNormal(points.getEntry(i)), priorNormal);
			}
			return error;
		}
		// weighting by the sum of squared distances to the neighbors of the point
		else if (m_currentWeight == 1) {
			// Each point's term is scaled by the sum of squared distances to its neighbors, so
			// points in sparse regions weigh more; neighbors at distances 1 and 2 give weight 5.
			for (int i = 0; i < points.getSize(); i++) {
				double weight = 0;
				for (int j : m_nhd[points.getEntry(i)].m_data) {
					weight += PdVector.sqrDist(
							m_geom.getVertex(points.getEntry(i)),
							m_geom.getVertex(j));
				}
				error += weight
						* PdVector.sqrDist(
								m_geom.getVertexNormal(points.getEntry(i)),
								priorNormal);
			}
			return error;
		} else {
			// Directional density is computed, the error itself stays unweighted.
			for (int i = 0; i < points.getSize(); i++) {
				// Weightings 2 and 3 both end up here and give the same sum as weighting 0.
				PnDirectionalDensity.getArcLengthDensity(m_geom,
						points.getEntry(i), m_nhd[points.getEntry(i)], false);
				PdVector difference = PdVector.subNew(
						m_geom.getVertexNormal(points.getEntry(i)), priorNormal);
				error += Math.pow(difference.length(), 2);
			}
			return error;
		}
	}


	/*
	 * Randomly selects m_numInitalSeeds many points as initial geometry points and makes
	 * them the proxy-centers.
	 */
	protected void segm_randomSeeds() throws InvalidParameterException {
		// First randomly select points
		int numSeeds = m_numInitialSeeds.getValue();
		// Asking for exactly as many seeds as points is allowed; stackProcessing does this.
		if (numSeeds > m_geom.getNumVertices())
			throw new InvalidParameterException("Cannot randomly pick "
					+ numSeeds + " seeds from only "
					+ m_geom.getNumVertices() + " points.");
		// Array to store indices
		int[] seedIndices = new int[numSeeds];
		Random rand = new Random();
		for (int i = 0; i < numSeeds; i++) {
			boolean used = true;
			int seedIndex = 0;
			// Draws repeat until an unused index comes up. When the seed count nears the point
			// count, the last seeds need many draws, and each draw scans all earlier seeds.
			while (used) {
				// while boolean is true, go, else finished.
				seedIndex = rand.nextInt(m_geom.getNumVertices());
				used = false;
				for (int j = 0; j < i; j++) {
					if (seedIndices[j] == seedIndex)
						used = true;
				}
			}
			seedIndices[i] = seedIndex;
		}
		m_proxies = new ArrayList<Proxy>();
		for (int i = 0; i < numSeeds; i++) {
			m_proxies
					.add(new Proxy(m_geom.getVertex(seedIndices[i]), m_geom
							.getVertex(seedIndices[i]), m_geom
							.getVertexNormal(seedIndices[i])));
		}
		m_initially_seeded = true;
		vis_showProxyCenters();
		for (int seed : seedIndices)
			System.out.print(seed + " ");
		w("");
	}
	
	/*
	 * segm_randomSeeds function but for seeds that are manually selected.
	 * Requires appropriate marking of geometry-points by user.
	 */
	protected void segm_manualSeeds() {
		if (!m_precomputed) {
			segm_preComputation();
		}
		// Initialize first seeds.
		int[] marked_vertices = m_geom.getMarkedVertices();
		int proxyNumber = marked_vertices.length;
		this.m_proxies = new ArrayList<Proxy>();
		for (int i = 0; i < proxyNumber; i++) {
			m_proxies.add(new Proxy(PdVector.copyNew(m_geom
					.getVertex(marked_vertices[i])), PdVector
					.copyNew(m_geom.getVertex(marked_vertices[i])), PdVector
					.copyNew(m_geom.getVertexNormal(marked_vertices[i]))));
		}
		this.m_initially_seeded = true;
		vis_showProxyCenters();
		w("Marked vertices = " + m_geom.getMarkedVertices().length
				+ ", namely:");
		for (int seed : marked_vertices)
			System.out.print(seed + " ");
		w("");
	}

	/*
	 * Function to find new appropriate seeds for the proxies.
	 */
	protected void segm_findNewSeeds() {
		// Each non-empty proxy moves its seed to the member point with the lowest per-point error
		// and takes over that point's normal. m_barycenter is left as it is.
		ProxyAssignment currentBest, newCandidate;
		for (Proxy proxy : m_proxies) {
			PiVector proxy_vertices = proxy.m_vertex_indices;
			if (proxy_vertices.getSize() == 0) {
				// Empty proxies keep their seed.
			} else {
				//Initialize best assignment
				currentBest = new ProxyAssignment(proxy_vertices.getEntry(0), proxy);
				// Now compare all points to the new candidate to find that one best fitting.
				for (int j : proxy_vertices.m_data) {
					newCandidate = new ProxyAssignment(j, proxy);
					// compare is negative only when currentBest has the strictly larger error, so
					// a candidate replaces it only on a strict improvement, and on ties the
					// earlier point in the list stays.
					if (compare(currentBest, newCandidate) < 0)
						currentBest = newCandidate;
				}
				// Apply the point to the belonging proxy.
				proxy.m_vertex = PdVector.copyNew(m_geom
						.getVertex(currentBest.pointIndex));
				System.out.print(currentBest.pointIndex + " ");
				proxy.m_normal = PdVector.copyNew(m_geom
						.getVertexNormal(currentBest.pointIndex));
			}
		}
		w("");
		vis_showProxyCenters();
	}

	/*
	 * Flooding algorithm in which every point gets assigned to a specific proxy, the one fitting it the most (according to the error metric).
	 * During this algortihm, neighbor relations among the proxies get determined.
	 */
	protected void segm_flood() {
		PsDebug.showStatus("Starting Flooding ...");
		if (!m_precomputed) {
			// Perform pre-computation and generate seeds if needed.
			segm_preComputation();
		}
		if (!m_initially_seeded) {
			segm_randomSeeds();
		}
		// Start with an empty Queue and Prioqueue
		PuSortedList<ProxyAssignment> queue = new PuSortedList<ProxyAssignment>(
				this);
		// Initialize the neighbor list of every proxy
		for (Proxy proxy : m_proxies) {
			proxy.m_neighbors = new ArrayList<Proxy>();
		}
		// Reset proxy assignment for Flooding - intialize an empty Proxy-array and set all to null.
		m_proxyAssignments = new Proxy[m_geom.getNumVertices()];
		// Every flood starts with no point assigned, so assignments from the previous iteration do
		// not carry over; only the seeds set in the next loop start filled.
		for (int i = 0; i < m_geom.getNumVertices(); i++)
			m_proxyAssignments[i] = null;
		// Add neighborhood of all proxies to queue.
		PiVector neighborhood;
		int non;
		for (Proxy proxy : m_proxies) {
			neighborhood = this.computeNeighborhood(proxy.m_vertex);
			// The neighborhood must not be empty: its last entry is taken as the seed point, and
			// for an empty one that index would be -1.
			non = neighborhood.getSize();
			for (int j = 0; j < non; j++) {
				queue.add(new ProxyAssignment(neighborhood.getEntry(j), proxy));
			}
			// end of neighborhood is the seed and should be assigned to its proxy.
			m_proxyAssignments[neighborhood.getEntry(non - 1)] = proxy;
		}
		// Now comes the actual flooding algorithm.
		ProxyAssignment currentAssignment;
		int progress = 0;
		// while there is something left in the queue. 
		while (queue.peek() != null) {
			// Take out next entry;
			currentAssignment = queue.pop();
			// Case 1: Cell not yet assigned:
			if ((m_proxyAssignments[currentAssignment.pointIndex] == null)) {
				PsDebug.showStatus("Flooding: " + (progress++) + " of "
						+ m_geom.getNumVertices());
				// A point can be queued many times, once for every neighbor and proxy that reaches
				// it. Only the first pop assigns it and spreads to its k neighbors; later pops
				// only record proxy adjacency. Points never reached through m_nhd stay null, which
				// segm_writeProxyList reports.
				m_proxyAssignments[currentAssignment.pointIndex] = currentAssignment.proxy;
				non = m_nhd[currentAssignment.pointIndex].getSize();
				for (int j = 0; j < non; j++)
					queue.add(new ProxyAssignment(m_nhd[currentAssignment.pointIndex]
							.getEntry(j), currentAssignment.proxy));
			}
			// Case 2: Already assigned, but to a different proxy:
			else {
				// If it was assigned to the current proxy, already computed, do nothing, if not, then find neighbors.
				if (!m_proxyAssignments[currentAssignment.pointIndex]
						.equals(currentAssignment.proxy)) {
					// Adjacency is kept symmetric and free of duplicates: each proxy is added to
					// the other's list only if it is missing.
					if (!currentAssignment.proxy.m_neighbors
							.contains(m_proxyAssignments[currentAssignment.pointIndex]))
						currentAssignment.proxy.m_neighbors
								.add(m_proxyAssignments[currentAssignment.pointIndex]);
					if (!m_proxyAssignments[currentAssignment.pointIndex].m_neighbors
							.contains(currentAssignment.proxy))
						m_proxyAssignments[currentAssignment.pointIndex].m_neighbors
								.add(currentAssignment.proxy);
				}
			}
		}
		segm_writeProxyList();
		vis_colorProxies();
		PsDebug.showStatus("Finished Flooding");
	}

	/*
	 * Not a refined flooding: a point does not get assigned according 
	 * to a proxy that fits it better, but rather a proxy that reduces the total error the most if it switches it.
	 * Additional feature: Only scans proxies that are direct neighbors to the current assignment,
	 * as it is expected that flooding was performed before applying flood-switch, which also tells the neighborhood.
	 */
	protected void segm_floodSwitch() {
		int nov = m_geom.getNumVertices();
		Proxy[] assignments = new Proxy[nov];
		for (Proxy p : m_proxies) {
			for (int j : p.m_vertex_indices.m_data) {
				assignments[j] = p;
			}
		}
		m_proxy_errors = new HashMap<Proxy, Double>();
		for (Proxy p : m_proxies)
			m_proxy_errors.put(p, segm_errorMetric(p.m_vertex_indices, p.m_normal, p.m_barycenter));
		// Find neighborhoods
		ArrayList[] pointProxyNeighborhood = new ArrayList[nov];
		for (int i = 0; i < nov; i++) {
			pointProxyNeighborhood[i] = new ArrayList<Proxy>();
			for (int j : m_nhd[i].m_data) {
				if (!pointProxyNeighborhood[i].contains(assignments[j])
						&& assignments[i] != assignments[j])
					pointProxyNeighborhood[i].add(assignments[j]);
			}
		}
		// Init things for later on
		double err = Double.POSITIVE_INFINITY;
		ProxyAssignment bestChoice = new ProxyAssignment(-1, null);
		// Now check the error change for the switches.
		for (int i = 0; i < nov; i++) {
			for (Iterator iterator = pointProxyNeighborhood[i].iterator(); iterator
					.hasNext();) {
				Proxy p = (Proxy) iterator.next();
				// The point is tried in each neighboring proxy by moving it in, scoring both
				// proxies with their current normals, and moving it back. Returning it appends it
				// at the end of its own list, which leaves every sum unchanged.
				p.m_vertex_indices.addEntry(i);
				if (assignments[i] == null
						|| assignments[i].m_vertex_indices == null)
					w("Shit");
				int index = assignments[i].m_vertex_indices
						.getIndexOf(i);
				assignments[i].m_vertex_indices
						.removeEntry(index);
				// m_proxy_errors must hold an entry for every proxy here; a missing one returns
				// null, and unboxing it throws NullPointerException.
				double error_before_1 = m_proxy_errors.get(p);
				double error_before_2 = m_proxy_errors.get(assignments[i]);
				double error_after_1 = segm_errorMetric(p.m_vertex_indices,
						p.m_normal, p.m_barycenter);
				double error_after_2 = segm_errorMetric(
						assignments[i].m_vertex_indices,
						assignments[i].m_normal,
						assignments[i].m_barycenter);
				double total_loss = error_after_1 + error_after_2
						- error_before_1 - error_before_2;
				// Only a switch that lowers the summed error of the two proxies qualifies. One
				// call applies at most one switch, the one with the largest drop.
				if (total_loss < err && total_loss < 0) {
					err = total_loss;
					bestChoice = new ProxyAssignment(i, p);
				}
				assignments[i].m_vertex_indices
						.addEntry(i);
				index = p.m_vertex_indices
						.getIndexOf(i);
				p.m_vertex_indices.removeEntry(index);
			}
		}
		// Both stored errors are recomputed after the two proxies are refitted, so later calls
		// compare against the fitted state.
		if (bestChoice.pointIndex != -1) {
			// if we have to lose less by switching rather than not doing so...
			int pointIndex = bestChoice.pointIndex;
			assignments[pointIndex].m_vertex_indices
					.removeEntry(assignments[pointIndex].m_vertex_indices
							.getIndexOf(pointIndex));
			Proxy oldProxy = assignments[pointIndex];
			assignments[pointIndex] = bestChoice.proxy;
			bestChoice.proxy.m_vertex_indices.addEntry(pointIndex);
			segm_updateProxySwitch(bestChoice.proxy);
			segm_updateProxySwitch(oldProxy);
			m_proxy_errors
					.put(bestChoice.proxy,
							segm_errorMetric(bestChoice.proxy.m_vertex_indices,
									bestChoice.proxy.m_normal,
									bestChoice.proxy.m_barycenter));
			m_proxy_errors.put(oldProxy, segm_errorMetric(
					oldProxy.m_vertex_indices, oldProxy.m_normal,
					oldProxy.m_barycenter));
		}
	}

	/*
	 * Updates the centers and normals of a considered proxy.
	 * @param p: the proxy to update.
	 */
	protected void segm_updateProxySwitch(Proxy p) {
		PdVector normal = new PdVector(3);
		PdVector barycenter = new PdVector(3);
		for (int j : p.m_vertex_indices.m_data) {
			normal.add(m_geom.getVertexNormal(j));
			barycenter.add(m_geom.getVertex(j));
		}
		// An empty point list makes the factor 1/0 = infinity, and infinity times the zero sum
		// gives NaN entries. This happens to the old proxy when its only point was switched away.
		normal.multScalar(1 / (double) p.m_vertex_indices.getSize());
		normal.normalize();
		barycenter.multScalar(1 / (double) p.m_vertex_indices.getSize());
		p.m_normal = PdVector.copyNew(normal);
		p.m_barycenter = PdVector.copyNew(barycenter);
	}

	/*
	 * Re-computes the centers and normals of all proxies / seeds. Accordingly updates them.
	 */
	protected void segm_proxysUpdate() {
		PsDebug.showStatus("Starting Proxy Update ...");
		if (!m_precomputed) {
			segm_preComputation();
		}
		PiVector v;
		PdVector newNormal, newCenter;
		int progress = 0;
		for (Proxy proxy : m_proxies) {
			PsDebug.showStatus("Proxy Update: " + (progress++) + " of "
					+ m_proxies.size());
			// Get its associated points
			v = PiVector.copyNew(proxy.m_vertex_indices);
			// Example: normals (0,0,1) and (1,0,0) average to (0.5,0,0.5), which normalizes to
			// about (0.707,0,0.707).
			newNormal = new PdVector(0, 0, 0);
			newCenter = new PdVector(0, 0, 0);
			// Average the normals
			for (int j = 0; j < v.getSize(); j++) {
				newNormal.add(m_geom.getVertexNormal(v.getEntry(j)));
				newCenter.add(m_geom.getVertex(v.getEntry(j)));
			}
			// The division is skipped for an empty proxy, leaving the zero vector; normalizing it
			// then fails, the warning is printed and the proxy keeps a zero normal.
			if (v.getSize() > 0) {
				newNormal.multScalar(1.0 / v.getSize());
				newCenter.multScalar(1.0 / v.getSize());
			}
			if (!newNormal.normalize()) {
				PsDebug.warning("Normal of current proxy is 0 after update.");
				w("Normal of current proxy is 0 after update.");
			}
			proxy.m_normal = PdVector.copyNew(newNormal);
			proxy.m_barycenter = PdVector.copyNew(newCenter);
		}
		vis_showProxyCenters();
		// refresh the display of the proxy centers
		m_display.update(m_proxy_geom);
		PsDebug.showStatus("Finished Proxy Update");
	}

	/*
	 * Splits the proxy with the largest error above eta, split_number times,
	 * or as long as there is one if split_number is -1.
	 */
	protected void segm_split(int split_number) {
		PsDebug.showStatus("Starting Split ...");
		Proxy proxy;
		boolean something_left = true;
		// With -1, splitting repeats until no proxy's error exceeds eta, with no upper count.
		if (split_number == -1) {
			while (something_left) {
				proxy = segm_splitsComparisonIndex();
				if (proxy != null)
					segm_processSplit(proxy);
				else
					something_left = false;
			}
		} else {
			for (int i = 0; i < split_number; i++) {
				proxy = segm_splitsComparisonIndex();
				if (proxy == null) {
					w("Nothing to split.");
					break;
				}
				segm_processSplit(proxy);
			}
		}
		PsDebug.showStatus("Finished Split");
	}

	/*
	 * Processes a split in the point cloud / proxy cloud, changing data fields and the like.
	 */
	protected void segm_processSplit(Proxy proxy) {
		double originalError = segm_errorMetric(proxy.m_vertex_indices,
				proxy.m_normal, proxy.m_barycenter);
		// Compute the center of PCA (princ. comp. analysis) as intersection with plane through centroid.
		PdVector barycenter = PnPCA.getBarycenter(m_geom,
				proxy.m_vertex_indices);
		PdVector v = PnPCA.getPrincipalComponents(m_geom,
				proxy.m_vertex_indices)[0];
		v.normalize();
		// d is the offset of the plane through the barycenter perpendicular to the first principal
		// axis; a point goes to subset1 only if it lies strictly on the positive side.
		double d = PdVector.dot(barycenter, v);
		PiVector subset1 = new PiVector();
		PiVector subset2 = new PiVector();
		// Split along the axis of PCA 
		for (int j : proxy.m_vertex_indices.m_data) {
			// Points exactly on the plane go to subset2, so a one-point proxy leaves subset1
			// empty.
			if (PdVector.dot(m_geom.getVertex(j), v) - d > 0)
				subset1.addEntry(j);
			else
				subset2.addEntry(j);
		}
		barycenter = PnPCA.getBarycenter(m_geom, subset1);

		// Update the individual proxies, due to changed geometry data.
		v = new PdVector(3);
		for (int j : subset1.m_data) {
			v.add(m_geom.getVertexNormal(j));
		}
		// For an empty subset the factor is 1.0/0 = infinity, and the averaged normal becomes NaN.
		v.multScalar(1.0 / subset1.getSize());
		v.normalize();
		proxy.m_barycenter = PdVector.copyNew(barycenter);
		proxy.m_normal = PdVector.copyNew(v);
		barycenter = PnPCA.getBarycenter(m_geom, subset2);
		v = new PdVector(3);
		for (int j : subset2.m_data) {
			v.add(m_geom.getVertexNormal(j));
		}
		v.multScalar(1.0 / subset2.getSize());
		v.normalize();
		// New proxy as result of the split done
		Proxy newProxy = new Proxy(barycenter, barycenter, v);
		// And another update of data fields, i.e. put it into the atlas and reassign points for point cloud geometry.
		m_proxies.add(newProxy);
		for (int j : subset2.m_data) {
			// Points are moved in m_proxyAssignments before segm_writeProxyList runs, because that
			// method rebuilds every proxy's point list from this array; the original proxy keeps
			// subset1.
			m_proxyAssignments[j] = newProxy;
		}
		segm_writeProxyList();
		// Update neighborhoods accordingly
		for (Proxy neighbor : proxy.m_neighbors)
			newProxy.m_neighbors.add(neighbor);
		proxy.m_neighbors.add(newProxy);
		newProxy.m_neighbors.add(proxy);
		// The new proxy inherits all neighbors of the split proxy. Every proxy adjacent to the
		// split proxy also gets the new one as a neighbor, whether or not it touches subset2.
		for (Proxy anyProxy : m_proxies) {
			if (anyProxy != proxy && anyProxy != newProxy
					&& anyProxy.m_neighbors.contains(proxy))
				anyProxy.m_neighbors.add(newProxy);
		}
		// Status report
		w(" Split applied. The original Proxy had error " + originalError
				+ ". New error values: "
				+ segm_errorMetric(subset1, proxy.m_normal, proxy.m_barycenter)
				+ " and "
				+ segm_errorMetric(subset2, newProxy.m_normal,
						newProxy.m_barycenter) + ", #Proxies now: "
				+ m_proxies.size());
	}

	/*
	 * Determines the proxy with largest error that is worth splitting, i.e. with error above eta.
	 */
	protected Proxy segm_splitsComparisonIndex() {
		Proxy largestErrorProxy = null;
		double maxError = Double.NEGATIVE_INFINITY;
		for (Proxy proxy : m_proxies) {
			double error = segm_errorMetric(proxy.m_vertex_indices,
					proxy.m_normal, proxy.m_barycenter);
			// Only errors strictly above eta qualify. Every call recomputes all proxy errors, so
			// each split costs a full pass over all points.
			if (error > m_eta.getValue() && error > maxError) {
				maxError = error;
				largestErrorProxy = proxy;
			}
		}
		return largestErrorProxy;
	}

	/*
	 * Iterative merging of proxies.
	 */
	protected void segm_merge(int merge_number) {
		PsDebug.showStatus("Starting Merge ...");
		ProxyPair mergePair;
		boolean something_left = true;
		// With -1, merging repeats until no pair qualifies; this always ends, because each merge
		// removes one proxy.
		if (merge_number == -1) {
			while (something_left) {
				mergePair = segm_mergeComparisonIndices();
				if (mergePair != null)
					segm_processMerge(mergePair);
				else
					something_left = false;
			}
		} else {
			for (int i = 0; i < merge_number; i++) {
				mergePair = segm_mergeComparisonIndices();
				if (mergePair == null) {
					w("Nothing to merge.");
					break;
				}
				segm_processMerge(mergePair);
			}
		}
		PsDebug.showStatus("Finished Merge");
	}

	/**
	 * Proceeds one merger designated by mergePair.
	 * @param mergePair
	 */
	protected void segm_processMerge(ProxyPair mergePair) {
		// logically first merge the points and then remove the old proxy
		for (int k : mergePair.proxy_2.m_vertex_indices.m_data)
			m_proxyAssignments[k] = mergePair.proxy_1;
		// Points are moved to proxy_1 before proxy_2 leaves the list. segm_writeProxyList resets
		// only proxies still in m_proxies, so proxy_1 receives all of those points.
		m_proxies.remove(mergePair.proxy_2);
		w(" Two Proxies got merged with error value " + mergePair.error
				+ ", #Proxies now: " + m_proxies.size());
		segm_writeProxyList();

		// Update finished - compute neighboring relations among the used and
		// adapted proxies
		mergePair.proxy_1.m_neighbors.remove(mergePair.proxy_2);
		// proxy_1 takes over proxy_2's neighbors, and every other proxy that listed proxy_2 lists
		// proxy_1 instead, without duplicates.
		for (Proxy neighbor : mergePair.proxy_2.m_neighbors) {
			if (!mergePair.proxy_1.m_neighbors.contains(neighbor))
				mergePair.proxy_1.m_neighbors.add(neighbor);
		}
		for (Proxy anyProxy : m_proxies) {
			if (anyProxy != mergePair.proxy_1
					&& anyProxy.m_neighbors.contains(mergePair.proxy_2)) {
				anyProxy.m_neighbors.remove(mergePair.proxy_2);
				if (!anyProxy.m_neighbors.contains(mergePair.proxy_1))
					anyProxy.m_neighbors.add(mergePair.proxy_1);
			}
		}
	}

	/*
	 * Update function to obtain merge for each step.
	 */
	protected ProxyPair segm_mergeComparisonIndices() {
		ProxyPair mergePair = null;
		double maxError = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < m_proxies.size() - 1; i++) {
			Proxy proxy1 = m_proxies.get(i);
			// Adjacency is symmetric, so checking j > i sees each pair once.
			for (int j = i + 1; j < m_proxies.size(); j++) {
				Proxy proxy2 = m_proxies.get(j);
				// only neighboring proxies are candidates for a merge
				if (proxy1.m_neighbors.contains(proxy2)) {
					// The merged fit is estimated without refitting: the normalized plain sum of
					// the two normals and the midpoint of the barycenters, however many points
					// each proxy has.
					PdVector normal = PdVector
							.addNew(proxy1.m_normal, proxy2.m_normal);
					normal.normalize();
					PdVector barycenter = PdVector.addNew(proxy1.m_barycenter,
							proxy2.m_barycenter);
					barycenter.multScalar(0.5);
					double error = segm_errorMetric(
							PiVector.concatNew(proxy1.m_vertex_indices,
									proxy2.m_vertex_indices), normal,
							barycenter);
					double error_proxy1 = segm_errorMetric(
							proxy1.m_vertex_indices, proxy1.m_normal,
							proxy1.m_barycenter);
					double error_proxy2 = segm_errorMetric(
							proxy2.m_vertex_indices, proxy2.m_normal,
							proxy2.m_barycenter);
					// A pair qualifies only if its merged error is strictly below eta, and among
					// those the pair whose current errors sum highest wins. Under eta 20, pairs
					// with merged errors 12 and 15 and current sums 10 and 14 pick the second.
					if (error < m_eta.getValue()
							&& error_proxy1 + error_proxy2 > maxError) {
						maxError = error_proxy1 + error_proxy2;
						mergePair = new ProxyPair(proxy1, proxy2, error);
					}
				}
			}
		}
		return mergePair;
	}

	/**
	 * Writes state of current proxy w.r.t. points to the proxy-structure.
	 * Trivially after the end of the algorithm, but as the upstream code relies on this proxy structure, necessary sometimes.
	 */
	protected void segm_writeProxyList() {
		// Reset and set up proxy point-lists
		for (Proxy proxy : m_proxies) {
			proxy.m_vertex_indices = new PiVector();
		}
		// Now finalize proxyList
		m_pointsNotAssigned = false;
		// Lists are filled in increasing point index, so every m_vertex_indices comes out sorted
		// ascending. m_pointsNotAssigned ends true if any point has no proxy.
		for (int i = 0; i < m_geom.getNumVertices(); i++) {
			if (m_proxyAssignments[i] != null)
				m_proxyAssignments[i].m_vertex_indices.addEntry(i);
			else {
				m_pointsNotAssigned = true;
				w("Point " + i + " has not been assigned to any proxy.");
			}
		}
	}

	/*
	 * Total error of the Atlas.
	 * @return the total error of the point cloud fitted towards atlas.
	 */
	protected double segm_totalError() {
		double error = 0;
		for (Proxy p : m_proxies) {
			double error_proxy = segm_errorMetric(p.m_vertex_indices,
					p.m_normal, p.m_barycenter);
			error += error_proxy;
		}
		return error;
	}

	/*
	 * One iteration consisting of flooding, finding new Seeds (should not rather be done in the next flood?)
	 * proxy updates and split&merge (if needed).
	 */
	protected void segm_iterate() {
		PsDebug.showStatus("Starting Iteration ...");
		// In the seeding step below, the first else belongs to the inner if and the second to the
		// outer one. An unseeded run seeds from marked vertices if there are any, otherwise
		// randomly. A seeded run moves the existing seeds with segm_findNewSeeds.
		w("##################################");
		// First pre-compute normals and create kd-tree for neighborhood
		// computation, if not yet done so.
		if (!m_precomputed)
			segm_preComputation();
		// Free Parameters: eta, r(neighborhood sizes), #seeds, weighting
		// create seeds
		if (!m_initially_seeded)
			if (m_geom.getMarkedVertices().length == 0)
				segm_randomSeeds();
			else
				segm_manualSeeds();
		else
			segm_findNewSeeds();
		// Flooding and proxy creation
		w("Start Iteration with #Proxies = " + m_proxies.size());
		// Seeding comes first because flooding starts from each proxy's m_vertex. After a split
		// the new proxy holds its barycenter there, and segm_findNewSeeds replaces it by a member
		// point for every non-empty proxy.
		segm_flood();
		w("Total error after flood        = " + segm_totalError());
		// Proxy update
		segm_proxysUpdate();
		w("Total error after proxy update = " + segm_totalError());
		// Now perform splits if needed
		if (m_num_split.getValue() != 0 || m_num_merge.getValue() != 0) {
			// -1 means split or merge until nothing qualifies, and 0 skips that step. Splitting
			// runs first, so merging already sees the proxies the splits created.
			segm_split(m_num_split.getValue());
			segm_merge(m_num_merge.getValue());

			// segm_processMerge only rewrites point lists and leaves the surviving proxy's normal
			// and barycenter as they were. This update refits them before the error is reported,
			// and the recoloring shows the new point lists.
			segm_proxysUpdate();
			vis_colorProxies();
			w("Total error = " + segm_totalError());
		}
	}

	/*
	 * Iteration process until either previous segmentation matched current one (if this is the same, there surly wont be (?) any further changes
	 * or maximal amount of iterations is reached.
	 */
	protected int segm_wholeProcess() {
		Stopwatch watch = new Stopwatch();
		boolean change;
		double old_error;
		int iterationNumber = 1;
		w("Running iteration " + iterationNumber);
		// Compute first guess and put everything onto the proxy-list.
		segm_iterate();
		// A total error is never negative, so iteration 2 runs also after an exact iteration 1.
		old_error = -1;
		change = true;
		iterationNumber++;
		Proxy[] old_assignment = new Proxy[m_geom.getNumVertices()];
		// The fresh array holds only nulls, so the first pass of the loop copies nulls into
		// old_assignment. That pass therefore always reports a change as soon as flooding assigns
		// any point, and after iteration 2 only the error test or #iter can end the loop.
		m_proxyAssignments = new Proxy[m_geom.getNumVertices()];
		// The loop ends on the first of three conditions. No point changed its proxy object,
		// compared by reference, so any split or merge counts as a change. The total error repeats
		// exactly. Or #iter is exceeded. With #iter = 1 the body never runs.
		while (change && segm_totalError() != old_error
				&& iterationNumber <= m_max_iter.getValue()) {
			old_error = segm_totalError();
			for (int i = 0; i < m_geom.getNumVertices(); i++)
				old_assignment[i] = m_proxyAssignments[i];
			w("###################");
			w("Running iteration " + iterationNumber);
			// problem is, that instead of the proxy list a proxy
			// assignment list
			// shold be given
			segm_iterate();
			change = false;
			for (int i = 0; i < m_geom.getNumVertices(); i++) {
				if (old_assignment[i] != m_proxyAssignments[i]) {
					change = true;
					break;
				}
			}
			iterationNumber++;
		}
		watch.getTimeSinceStart("Whole process time: ", false);
		// iterationNumber has already been increased past the last iteration run. If the loop ends
		// after iteration 5, 6 is returned; if it runs all the way to #iter = 20, 21 is returned.
		return iterationNumber;
	}

	/**
	 * First part of the simplification, according to Approach 1A.
	 * This writes a matlab-file, whose outputs will be read by {simp_approach1bReadAndProcessSolution} to generate the simplification.
	 */
	protected void simp_approach1aWriteMatlabFile() {
		// Without proxies in memory, they are read from the .pa file written by
		// store_storeProxiesOnDisk. m_nhd must still exist from segm_preComputation, since
		// simp_helper_determineTuples reads it.
		if (m_proxies == null) {
			store_loadProxiesFromDisk("C:\\Users\\Public\\" + m_geom.getName()
					+ ".pa");
			if (m_proxies.isEmpty()) {
				m_proxies = null;
				return;
			}
			m_kdTree = new PuKdTree(m_geom);
		}
		simp_helper_determineTuples();

		try (BufferedWriter m_strWriter = new BufferedWriter(new FileWriter("C:\\Users\\Public\\"
					+ m_geom.getName() + ".m"))) {
			// Variable layout in the script, with MATLAB indices from 1: x(3j+1..3j+3) is the
			// vertex of tuple j, and x(3*not+3i+1..3*not+3i+3) is the normal of proxy i. With 4
			// tuples and 5 proxies x has 27 entries, and proxy 2's normal is x(19..21).
			int not = m_tuples.size();
			int nop = m_proxies.size();
			String lb = String.format("%n");
			// This part declares the variables to be 3-dimensional.
			m_strWriter.write("x = optimvar('x',1," + (3 * not + 3 * nop)
					+ ");" + lb);
			// The objective sums each tuple vertex's squared distances to the barycenters of its
			// proxies, plus each proxy's squared deviation from its current normal.
			m_strWriter.write("obj = ");
			// Part to write the objective function:
			for (int j = 0; j < not; j++) {
				PiVector tuple = m_tuples.get(j);
				for (int i = 0; i < tuple.getSize(); i++) {
					PdVector c = m_proxies.get(tuple.getEntry(i)).m_barycenter;
					int p = tuple.getEntry(i);
					m_strWriter.write("((x(" + (3 * j + 1) + ") - " + c.getEntry(0) + ")^2"
					+ " + (x(" + (3 * j + 2) + ") - " + c.getEntry(1) + ")^2" + " + (x("
					+ (3 * j + 3) + ") - " + c.getEntry(2) + ")^2) + ");
				}
			}
			PdVector weights = new PdVector(nop);
			for (int i = 0; i < nop; i++)
				weights.setEntry(i, 1);
			int index = 3 * not + 1;
			for (int i = 0; i < nop - 1; i++) {
				PdVector n = m_proxies.get(i).m_normal;
				m_strWriter.write(weights.getEntry(i) + " * " + "((" + n.getEntry(0)
						+ " - x(" + (index++) + "))" + "^2 + (" + n.getEntry(1)
						+ " - x(" + (index++) + "))" + "^2 + (" + n.getEntry(2)
						+ " - x(" + (index++) + "))" + "^2) + ");
			}
			// The last normal term is written separately so the objective ends with ";" instead of
			// " + "; this needs at least one proxy.
			PdVector n = m_proxies.get(nop - 1).m_normal;
			m_strWriter.write(weights.getEntry(nop - 1) + " * " + "((" + n.getEntry(0)
					+ " - x(" + (index++) + "))" + "^2 + (" + n.getEntry(1)
					+ " - x(" + (index++) + "))" + "^2 + (" + n.getEntry(2)
					+ " - x(" + (index++) + "))" + "^2);" + lb);
			m_strWriter.write("prob = optimproblem('Objective', obj);" + lb);
			int constraintCounter = 0;
			for (int j = 0; j < not; j++) {
				PiVector tuple = m_tuples.get(j);
				for (int i = 0; i < tuple.getSize(); i++) {
					String constraint = "consa" + constraintCounter++;
					PdVector c = m_proxies.get(tuple.getEntry(i)).m_barycenter;
					// The consa constraints keep each tuple vertex on the plane of every proxy in
					// its tuple, n·(x - c) = 0, using that proxy's normal variables and its
					// barycenter c.
					index = 3 * (not + tuple.getEntry(i)) + 1;
					m_strWriter.write(constraint + " = x(" + (index++) + ") * " + "(x("
							+ (3 * j + 1) + ") - " + c.getEntry(0) + ") + x("
							+ (index++) + ") * " + "(x(" + (3 * j + 2) + ") - "
							+ c.getEntry(1) + ") + x(" + (index) + ")" + " * (x("
							+ (3 * j + 3) + ") - " + c.getEntry(2) + ") == "
							+ "0;" + lb);
					m_strWriter.write("prob.Constraints." + constraint + " = "
							+ constraint + ";" + lb);
				}

			}
			// The consb constraints hold every normal variable at unit length.
			index = 3 * not + 1;
			for (int i = 0; i < nop; i++) {
				String constraint = "consb" + i;
				m_strWriter.write(constraint + " = x(" + (index++) + ")^2 + x("
						+ (index++) + ")^2 + x(" + (index++) + ")^2 == "
						+ 1 + ";" + lb);
				m_strWriter.write("prob.Constraints." + constraint + " = "
						+ constraint + ";" + lb);
			}
			m_strWriter.write("show(prob)" + lb);

			// Set the x0 variable with the barycenters of the point-cloud for
			// the points, and aligned normals
			m_strWriter.write("x0.x = [");
			PgPointSet pointset = new PgPointSet(3);
			// The start point puts each tuple vertex at the mean of its proxies' barycenters and
			// each normal at the current proxy normal, in variable order.
			for (int i = 0; i < not; i++) {
				PdVector bary = new PdVector(3);
				for (int j : m_tuples.get(i).m_data) {
					bary.add(m_proxies.get(j).m_barycenter);
				}
				bary.multScalar(1.0 / (double) m_tuples.get(i)
						.getSize());
				m_strWriter.write(bary.getEntry(0) + " " + bary.getEntry(1)
						+ " " + bary.getEntry(2) + " ");
			}
			for (int i = 0; i < nop - 1; i++) {
				PdVector normal = m_proxies.get(i).m_normal;
				m_strWriter.write(normal.getEntry(0) + " " + normal.getEntry(1)
						+ " " + normal.getEntry(2) + " ");
			}
			PdVector normal = m_proxies.get(nop - 1).m_normal;
			m_strWriter.write(normal.getEntry(0) + " " + normal.getEntry(1) + " "
					+ normal.getEntry(2) + "];" + lb);
			m_strWriter.write("[sol, fval, exitflag, output] = solve(prob, x0);"
					+ lb);
			m_strWriter.write("solution = sol.x;" + lb);
			// The solution row is saved as ASCII text named after the geometry;
			// simp_approach1bReadAndProcessSolution reads it back.
			m_strWriter.write("save '" + m_geom.getName() + ".txt' solution -ascii");
			m_strWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Second part of the processing of the Simplification from approach 1A.
	 * Reads in the txt file, which is the result from Matlab-Convex Programming and orders the projected
	 * solution points around each proxy to create the Simplification.
	 */
	protected void simp_approach1bReadAndProcessSolution() {
		// Read in the solutions and visualize them
		PgElementSet simplification = new PgElementSet(3);
		int index;
		// This needs m_tuples from simp_approach1aWriteMatlabFile for the same proxies, and
		// m_colors from vis_colorProxies. Face entries are tuple indices, which equal the vertex
		// indices of the simplification.
		int not = m_tuples.size();
		int nop = m_proxies.size();
		PdVector[] solX = new PdVector[not];
		PdVector[] solN = new PdVector[nop];
		try {
			BufferedReader br = new BufferedReader(new FileReader(
					"C:\\Users\\Public\\" + m_geom.getName() + ".txt"));
			String line = br.readLine();
			String[] parts = line.split("\\s+");
			// The index starts at 1 because the saved line begins with whitespace, so split yields
			// an empty first token. Values follow the variable order: not vertices, then nop
			// normals.
			index = 1;
			for (int i = 0; i < not; i++) {
				solX[i] = new PdVector(Double.parseDouble(parts[index++]),
						Double.parseDouble(parts[index++]),
						Double.parseDouble(parts[index++]));
				simplification.addVertex(solX[i]);
			}
			for (int i = 0; i < nop; i++) {
				solN[i] = new PdVector(Double.parseDouble(parts[index++]),
						Double.parseDouble(parts[index++]),
						Double.parseDouble(parts[index++]));
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		for (int i = 0; i < not; i++) {
			w("Point " + i + " corresponds to proxies with numbers "
					+ m_tuples.get(i));
		}
		simplification.setNumElements(nop);
		for (int i = 0; i < nop; i++) {
			PiVector face = new PiVector();
			PdVector center = m_proxies.get(i).m_barycenter;
			// Collect all projections
			ArrayList<Proj> projs = new ArrayList();
			for (int j = 0; j < not; j++) {
				if (m_tuples.get(j).contains(i)) {
					PdVector p = new PdVector();
					solN[i].normalize();
					PuVectorGeom.projectPointToPlane(p, solX[j], center,
							solN[i]);
					projs.add(new Proj(p, j));
				}
			}
			// Only proxies met by at least three tuples get a face.
			if (projs.size() > 2) {
				// The reference points from the first projection to the center, while the others
				// point outward from it, so the first projection gets angle pi. The cyclic order
				// around the normal does not depend on this offset.
				PdVector reference = PdVector.subNew(center,
						projs.get(0).proj);
				for (int j = 0, nox = projs.size(); j < nox; j++) {
					// start with the first one and calculate the respective
					// angles
					double angle = PdVector.angleWithOrientation(reference,
							PdVector.subNew(projs.get(j).proj, center),
							solN[i]);
					// Adjust the reference-angles to be with [0,2pi)
					if (angle < 0)
						angle = Math.PI * 2 + angle;
					// Negative angles are shifted into [0, 2pi), so -pi/2 becomes 3pi/2.
					projs.get(j).setAngle(angle);
				}
				// Sort according to angles
				projs.sort(Proj.Comparators.ANGLE);
				// Put them into element set in the correct order. Maybe choose
				// to sort according to linear spline curve
				for (int j = 0, nox = projs.size(); j < nox; j++) {
					face.addEntry(projs.get(j).index);
				}
				simplification.setElement(i, face);
				simplification.setElementColor(i, m_colors[i]);
			}
		}

		// Remove degenerate elements
		PuCleanMesh.removeDegenerateElements(simplification);
		// Visualize
		simplification.setName("Simplification");
		simplification.showElementColors(true);
		m_display.addGeometry(simplification);
		m_display.update(simplification);
	}

	/**
	 * Simplification approach 2, without usage of Constrained Delaunay Triangulation.
	 */
	protected void simp_approach2planarIntersection() {
		// Use the tuples of the atlas and shoot rays in accordingly nearby
		// located planes onto the respective proxies
		simp_helper_determineTuples();
		// Arraylist to store triples of Proxies and their intersection, total
		// storage is three times # vertices of simplification
		ArrayList<Triple> triples = new ArrayList<>();

		for (PiVector t : m_tuples) {
			// Only the first three proxies of each tuple build its triple, although a tuple may
			// list more.
			int ind0 = t.getEntry(0);
			int ind1 = t.getEntry(1);
			int ind2 = t.getEntry(2);
			Triple triple = new Triple(ind0, m_proxies.get(ind0), ind1,
					m_proxies.get(ind1), ind2, m_proxies.get(ind2));
			triples.add(triple);
		}
		// Construct element set
		PgElementSet simplification = new PgElementSet(3);
		// remove any potential existing previous print
		for (PgGeometryIf g : m_display.getGeometries()) {
			if ("Simplification".equals(g.getName()))
				m_display.removeGeometry(g);
		}
		simplification.setName("Simplification");
		simplification.showElementColors(true);
		int nov = triples.size();
		simplification.setNumVertices(nov);
		// Vertices are intersections and set.
		for (int i = 0; i < nov; i++) {
			// Vertex i comes from triple i, which came from tuple i, so tuple indices serve
			// directly as vertex indices in the faces.
			simplification.setVertex(i, triples.get(i).intersection);
		}
		int nop = m_proxies.size();
		simplification.setNumElements(nop);
		int not = m_tuples.size();
		for (int i = 0; i < nop; i++) {
			// for every Proxy-polygon create a face with counter clockwise
			// ordering of intersections
			PiVector face = new PiVector();
			PdVector center = m_proxies.get(i).m_barycenter;
			PdVector normal = PdVector.copyNew(m_proxies.get(i).m_normal);
			// Collect all relevant projections
			ArrayList<Proj> projs = new ArrayList();
			for (int j = 0; j < not; j++) {
				if (m_tuples.get(j).contains(i)) {
					PdVector intPoint = PdVector
							.copyNew(triples.get(j).intersection);
					PdVector p = new PdVector();
					PuVectorGeom.projectPointToPlane(p, intPoint, center,
							normal);
					projs.add(new Proj(p, j));
				}
			}
			// Set angles between the proj.'s etc. and sort them accordingly
			if (projs.size() > 2) {
				PdVector reference = PdVector.subNew(center,
						projs.get(0).proj);
				for (int j = 0, nox = projs.size(); j < nox; j++) {
					// start with the first one and calculate the respective
					// angles
					double angle = PdVector.angleWithOrientation(reference,
							PdVector.subNew(projs.get(j).proj, center),
							normal);
					// Adjust the reference-angles to be with [0,2pi)
					if (angle < 0)
						angle = Math.PI * 2 + angle;
					projs.get(j).setAngle(angle);
				}
				// Sort according to angles
				projs.sort(Proj.Comparators.ANGLE);
				// Put them into element set in the correct order. Maybe choose
				// to sort according to linear spline curve
				for (int j = 0, nox = projs.size(); j < nox; j++) {
					face.addEntry(projs.get(j).index);
				}
				simplification.setElement(i, face);
				simplification.setElementColor(i, m_colors[i]);
			} else {
				w("Proxy " + i + " has less neighboring proxies.");
			}
		}
		// Remove degenerate elements
		PuCleanMesh.removeDegenerateElements(simplification);
		// The faces are triangulated. Adding the result through this.addGeometry below clears
		// m_precomputed and m_initially_seeded.
		PgElementSet.triangulate(simplification);
		// Visualize
		this.addGeometry(simplification);
		m_display.update(simplification);
	}

	public void simp_loadComplex() {
	}

	/*
	 * Last approach for simplification, utilizing complex and Constrained Delaunay Triangulation.
	 */
	protected void simp_approach3complex() {
		C.removeGeometry(m_display, "Graph");
		C.removeGeometry(m_display, "Simplification");
		// get complex
		// initialize individual clouds
		PiVector[] clouds = new PiVector[m_proxies.size()];
		// clouds[i] is proxy i's point list, so cloud indices equal proxy indices and can index
		// m_colors.
		for (int i = 0; i < m_proxies.size(); i++) {
			clouds[i] = m_proxies.get(i).m_vertex_indices;
		}
		CloudSystem cs = new CloudSystem(m_geom, clouds);
		// Assign the normals of the clouds.
		for (int i = 0; i < m_proxies.size(); i++) {
			((CloudSystem.Cloud) cs.getClouds().get(i)).setCloudNormal(m_proxies.get(i).m_normal);
			((CloudSystem.Cloud) cs.getClouds().get(i)).setCloudCenter(m_proxies.get(i).m_barycenter);
		}
		// Neighborhood relations are needed
		cs.setNeighborhoodRelation(CloudSystem.nhdRelation.DISJOINT_COMBINATORIAL);
		cs.setDisjointCombinatorialK(m_combNhd.getValue());
		// Generate the Complex
		cs.generateCyclesAndGraph();
		m_display.addGeometry(cs.getGraph());
		// update project
		m_display.update(cs.getGraph());
		C.removeGeometry(m_display, "Simplification");
		// Initially take the elements from the graph which is already
		// normalized and cycle them (see approach 1B for details, this is
		// similar to that).
		if (cs.getClouds() == null || cs.getClouds().isEmpty()) {
			C.w("Warning: There are no clouds.");
		} else {
			if (!cs.hasSphericalLinks()) {
				C.w("Complex is not cyclical sperhical.");
			} else {
				PgElementSet finalMesh = new PgElementSet(3);
				// retrieve original point number from graph
				int noc = cs.getClouds().size();
				int[] faceNumber = new int[noc];
				// Triangulate every cloud separately and display them in the
				// same geometry, but with different colors
				for (int cloudIndex = 0; cloudIndex < noc; cloudIndex++) {
					// Take the vertices per cloud and cycle them. Constraints
					// to triangulization is flat cycle.
					PiVector vIndices = new PiVector();
					for (PiVector v : ((CloudSystem.Cloud) cs.getClouds().get(cloudIndex))
							.getComplexCycles()) {
						vIndices.concat(v);
					}
					// And sort them. Indices inside an element-set are vertices
					// so we replace them by their indices
					vIndices.sort();
					// Sorting and dropping successive duplicates leaves the cycle vertices sorted
					// without repeats, so getIndexOf maps graph indices to local ones: cycles over
					// 7, 3, 12, 7 give [3, 7, 12], and vertex 12 becomes 2.
					vIndices.removeSuccessiveDuplicates();
					int nov = vIndices.getSize();
					// Make geometry based on the cycles
					PgPolygonSet graphTemp = new PgPolygonSet(3);
					for (int i = 0; i < nov; i++) {
						graphTemp.addVertex(
								cs.getGraph().getVertex(vIndices.getEntry(i)));
					}
					for (PiVector cycle : ((CloudSystem.Cloud) cs.getClouds().get(cloudIndex))
							.getComplexCycles()) {
						PiVector cycleRewritten = new PiVector(cycle.getSize());
						for (int j = 0; j < cycle.getSize(); j++) {
							cycleRewritten.setEntry(j,
									vIndices.getIndexOf(cycle.getEntry(j)));
						}
						graphTemp.addPolygon(cycleRewritten);
					}
					PdVector z = new PdVector(0, 0, 1);
					PdVector n = PdVector.copyNew(((CloudSystem.Cloud) cs.getClouds().get(cloudIndex))
							.getCloudNormal());
					PdVector orient = PdVector.crossNew(z, n);
					// Store the 2D coordinates of the cloud in Element-Set
					// again, if processed the z-component of the points needs
					// to be discarded
					PgElementSet meshTemp = new PgElementSet(3);
					meshTemp.setNumVertices(graphTemp.getNumVertices());
					meshTemp.setVertices(graphTemp.getVertices());
					// Rotate the cloud normal onto z and flatten into the xy-plane
					double angle = PdVector.angleWithOrientation(z, n, orient);
					for (int i = 0; i < nov; i++) {
						graphTemp.setVertex(i, Quaternion.quaternionRotation(
								-angle, orient, graphTemp.getVertex(i)));
						graphTemp.getVertex(i).setEntry(2, 0);

					}
					// Now that points are rotated onto a plane triangulate it
					ConstrainedTriangulation tria = new ConstrainedTriangulation(
							graphTemp, graphTemp.getPolygons());
					tria.triangulate();
					tria.segment();
					tria.bipartite();
					// Display the remaining segments in the mesh
					if (tria.getSegments().size() > 0) {
						for (int faceIndex : ((PiVector) tria.getSegments()
								.get(tria.getFinalFaceSegmentIndex()))
								.m_data) {
							meshTemp.addElement(
									(PiVector) tria.getFaces().get(faceIndex));
						}
						// Add this mesh to the final one
						finalMesh.merge(meshTemp);
						// faceNumber records how many faces each cloud added; clouds without
						// segments keep 0.
						faceNumber[cloudIndex] = ((PiVector) tria.getSegments()
								.get(tria.getFinalFaceSegmentIndex())).getSize();
					}
				}
				// Now color the elements
				int faceCounter = 0;
				// Colors are assigned by a running offset, which relies on finalMesh holding each
				// cloud's faces in cloud order. With 4 faces in cloud 0 and 3 in cloud 1, cloud 1
				// colors elements 4 to 6.
				for (int i = 0; i < noc; i++) {
					for (int j = 0; j < faceNumber[i]; j++) {
						finalMesh.setElementColor(faceCounter + j,
								m_colors[i]);
					}
					faceCounter += faceNumber[i];
				}
				PuCleanMesh.identifyVertices(finalMesh);
				finalMesh.setName("Simplification");
				finalMesh.showElementColors(true);
				m_display.addGeometry(finalMesh);
				m_display.update(finalMesh);
			}
		}
	}
	
	/*
	 * Checks for all the points, which tuples of Proxies they have in their neighborhood, i.e.
	 * everything that we need to simplify.
	 */
	protected void simp_helper_determineTuples() {
		m_tuples = new ArrayList<PiVector>();
		m_twoTuples = new ArrayList<PiVector>();
		for (Proxy p : m_proxies) {
			for (int point : p.m_vertex_indices.m_data) {
				PiVector proxy_nhd = new PiVector();
				// fixed radius: distance to the first entry of the point's neighborhood
				PiVector nhd = m_kdTree.getNearestNeighbors(point, -1, PdVector
						.dist(m_geom.getVertex(point),
								m_geom.getVertex(m_nhd[point].getEntry(0))), true);
				for (int j : nhd.m_data) {
					int proxy_index = m_proxies.indexOf(m_proxyAssignments[j]);
					if (proxy_index != -1 && !proxy_nhd.contains(proxy_index))
						proxy_nhd.addEntry(proxy_index);
				}
				// If a tuple or pair is found, that is not yet present in the
				// list, add it.
				if (proxy_nhd.getSize() >= 3) {
					// Sorting makes tuples comparable with equals whatever order the proxies were
					// met in; proxies met as 5, 2, 7 give [2, 5, 7].
					proxy_nhd.sort();
					int tuple_index = simp_helper_indexInTupleList(proxy_nhd);
					if (tuple_index == -1)
						m_tuples.add(proxy_nhd);
				} else if (proxy_nhd.getSize() == 2) {
					proxy_nhd.sort();
					int tuple_index = simp_helper_indexInTupleList(proxy_nhd);
					if (tuple_index == -1)
						m_twoTuples.add(proxy_nhd);
				}
			}
		}
		// Remove tuples that are contained in another tuple
		PiVector valid_for_kill = new PiVector();
		// A tuple whose entries all occur in a different tuple is marked, so [1, 2, 3] is dropped
		// when [1, 2, 3, 4] exists. Pairs in m_twoTuples are not pruned.
		for (PiVector p1 : m_tuples) {
			for (int j = 0; j < m_tuples.size(); j++) {
				PiVector p2 = m_tuples.get(j);
				if (!p1.equals(p2)) {
					boolean contained = true;
					for (int entry : p2.m_data) {
						if (!p1.contains(entry))
							contained = false;
					}
					if (contained && !valid_for_kill.contains(j)) {
						valid_for_kill.addEntry(j);
					}
				}
			}
		}
		valid_for_kill.sort();
		// Removal runs from the highest marked index down so the indices still pending keep their
		// positions; remove(int) removes by position.
		for (int j = valid_for_kill.getSize() - 1; j >= 0; j--) {
			int index = valid_for_kill.getEntry(j);
			m_tuples.remove(index);
		}
	}

	/**
	 * The list searched depends on size: two entries search m_twoTuples, more search m_tuples, and
	 * fewer always give -1.
	 */
	protected int simp_helper_indexInTupleList(PiVector test_tuple) {
		// return the index of the tuple if it is found, else -1
		if (test_tuple.getSize() == 2) {
			int not = m_twoTuples.size();
			for (int i = 0; i < not; i++) {
				if (m_twoTuples.get(i).equals(test_tuple))
					return i;
			}
			return -1;
		} else if (test_tuple.getSize() > 2) {
			int not = m_tuples.size();
			for (int i = 0; i < not; i++) {
				if (m_tuples.get(i).equals(test_tuple))
					return i;
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Writes all currently created proxies to disk, along with the assignments.
	 */
	protected void store_storeProxiesOnDisk() {
		try {
			// The file holds only proxy normals and point assignments. Barycenters are recomputed
			// on load, and seed positions are not kept.
			BufferedWriter writer = new BufferedWriter(new FileWriter("C:\\Users\\Public\\" + m_geom.getName() + ".pa"));
			writer.write("Proxy Assignment for geometry " + m_geom.getName() + "\n");
			writer.write("List of Proxies (Number, Normal):\n");
			for (int i = 0; i < m_proxies.size(); i++) {
				Proxy currentProxy = m_proxies.get(i);
				writer.write(i + ", " + "(" + currentProxy.m_normal.getEntry(0) + "," + currentProxy.m_normal.getEntry(1) + ","
						+ currentProxy.m_normal.getEntry(2) + ")" + "\n");
			}
			writer.write("Proxy Assignments (Point Index, Proxy Number)\n");
			for (int i = 0; i < m_proxyAssignments.length; i++) {
				// A point without a proxy is written as -1, since indexOf finds no match for null.
				writer.write(i + ", " + m_proxies.indexOf(m_proxyAssignments[i]) + "\n");
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the proxies from disk back into correct data fields.
	 * @param filepath: The filepath from where to read in proxy data.
	 */
	protected void store_loadProxiesFromDisk(String filepath) {

		m_proxies = new ArrayList<Proxy>();
		m_proxyAssignments = new Proxy[m_geom.getNumVertices()];
		try (BufferedReader reader = new BufferedReader(new FileReader(filepath))) {
			String line = reader.readLine();
			while (line != null) {
				// The header test must come before the "(" test, because both header lines contain
				// "(". "List of Proxies (Number, Normal):" is caught by its own text. "Proxy
				// Assignments (Point Index, Proxy Number)" is caught only because it contains
				// "Proxy Assignment".
				if (line.contains("Proxy Assignment") || line.contains("List of Proxies")) {
					// Skip this line
				} else if (line.contains("(")) {
					// Store a new proxy
					int bracket = line.indexOf("(");
					int comma = line.indexOf(",", bracket);
					int comma2 = line.indexOf(",", comma + 1);
					// A proxy line "i, (x,y,z)" is cut at the bracket and the two commas after it;
					// the last value stops one character early to drop ")". Proxy lines must come
					// before the assignments that refer to them, and their order defines the proxy
					// numbers.
					double normal1 = Double.parseDouble(line.substring(bracket + 1, comma));
					double normal2 = Double.parseDouble(line.substring(comma + 1, comma2));
					double normal3 = Double.parseDouble(line.substring(comma2 + 1, line.length() - 1));
					m_proxies.add(new Proxy(new PdVector(3), new PdVector(3), new PdVector(normal1, normal2, normal3)));
				} else {
					// Store a new assignment
					int pointIndex = Integer.parseInt(line.substring(0, line.indexOf(",")));
					// "+ 2" skips the comma and the space written after the point index.
					int proxyIndex = Integer.parseInt(line.substring(line.indexOf(",") + 2));
					if (proxyIndex >= 0) {
						m_proxyAssignments[pointIndex] = m_proxies.get(proxyIndex);
						m_proxies.get(proxyIndex).m_vertex_indices.addEntry(pointIndex);
					}
				}
				line = reader.readLine();
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Barycenters are computed after all assignments have been read
		for (Proxy p : m_proxies) {
			PdVector barycenter = new PdVector(3);
			for (int point : p.m_vertex_indices.m_data) {
				barycenter.add(m_geom.getVertex(point));
			}
			// A proxy with no assigned points divides by zero and gets NaN coordinates.
			barycenter.multScalar(1.0 / p.m_vertex_indices.getSize());
			p.m_barycenter = PdVector.copyNew(barycenter);
		}
		vis_colorProxies();
	}

	/**
	 * Function that processes models, normalizes them, creates ply equivalent of it and computes vertex normals.
	 */
	public void store_processModels() {
		String myDirectoryPath = "C:\\Users\\user\\Downloads\\cagd\\scaledModels\\";
		File dir = new File(myDirectoryPath);
		File[] directoryListing = dir.listFiles();
		if (directoryListing != null) {
			// Only names ending in ".obj", compared case-sensitively, are processed.
			for (File child : directoryListing) {
				// filename is absolute path
				String filename = child.getAbsolutePath();
				// only do for obj files, ignore all else
				if (filename.substring(filename.length() - 4).equals(".obj")) {
					w("Processing: " + filename);
					if (m_import.load(filename)) {
						PgElementSet m_elementSet = (PgElementSet) m_import.getGeometry().clone();
						removeGeometries();
						addGeometry(m_elementSet);
						// select the geometry to be edited
						this.selectGeometry(m_elementSet);
						m_elementSet.makeNeighbour();
						m_elementSet.makeElementNormals();
						// make a real orientation by flood filling
						PwCleanMesh.makeOrientation(m_elementSet);
						// Compute vertex normal to assign it to the points
						m_elementSet.makeVertexNormals();

						// Normalize it from 0 to 1.0 for all sides
						PdVector[] bounds = m_elementSet.getBounds();
						// The box is moved to the origin and scaled by its largest side. bounds[0]
						// is negated first so that adding it to bounds[1] gives max minus min.
						// Bounds (-2,0,1) to (2,1,3) translate by (2,0,-1); the extent is (4,1,2),
						// and the factor 0.25 gives a box of 1 by 0.25 by 0.5.
						bounds[0].multScalar(-1);
						m_elementSet.translate(bounds[0]);
						bounds[1].add(bounds[0]);
						m_elementSet.scale(1.0 / bounds[1].maxAbs());

						// write to ply again
						try {
							FileWriter writer = new FileWriter(filename.substring(0, filename.lastIndexOf(".")) + ".ply");
							// The .obj writer targets the path just read, so the source file is
							// replaced by the normalized mesh.
							FileWriter writer2 = new FileWriter(filename.substring(0, filename.lastIndexOf(".")) + ".obj");
							PgPlyLoader loader = new PgPlyLoader();
							PgObjLoader objloader = new PgObjLoader();
							PgJvxSrc[] src = new PgJvxSrc[1];
							src[0] = m_elementSet.getJvx();
							loader.write(writer, src);
							objloader.write(writer2, src);
							writer.close();
							writer2.close();
						} catch (Exception e) {
							w("Failed to write PLY file for geometry: " + filename);
						}
					} else {
						w("PjModel.start(): " + "failed loading geometry from file: " + filename);
					}
				}
			}
		}
		w("Finished");
	}

	/**
	 * Visualization Section
	 */
	/**
	 * Colors the different clouds, points, colors according to Proxy assignment on the points in order to visualize them better.
	 */
	protected void vis_colorProxies() {
		// Both arrays are indexed like m_proxies. The simplification methods color face i with
		// m_colors[i], so this must run after the proxy list last changes.
		m_proxy_colors = new Color[m_proxies.size()];
		m_colors = new Color[m_proxies.size()];
		Color col1, col2;
		if (m_colorProxies && !m_crcColors) {
			int i = 0;
			float stepsize = 1.0f / m_proxies.size();
			for (Proxy proxy : m_proxies) {
				// Hues are evenly spaced; with 4 proxies they are 0, 0.25, 0.5 and 0.75.
				col1 = new Color(Color.HSBtoRGB(i * stepsize, 1.0f, 1.0f));
				m_proxy_colors[m_proxies.indexOf(proxy)] = col1;
				for (int j : proxy.m_vertex_indices.m_data) {
					m_geom.setVertexColor(j, col1);
				}
				m_colors[i++] = col1;
			}
		} else if (m_colorProxies && m_crcColors) {
			col1 = new Color(9, 61, 127);
			col2 = new Color(204, 150, 52);
			double min = 0, max = m_proxies.size();
			double fraction = 1.0 / m_proxies.size();
			if (m_colorProxies) {
				int i = 0;
				int red, green, blue;
				for (Proxy proxy : m_proxies) {
					// Each channel moves linearly from col1 toward col2 by i/size, so the last
					// proxy stops one step short of col2. With 2 proxies, proxy 1 gets (107, 106,
					// 90).
					red = (int) Math.round((col2.getRed() - col1.getRed()) * i * fraction + col1.getRed());
					green = (int) Math.round((col2.getGreen() - col1.getGreen()) * i * fraction + col1.getGreen());
					blue = (int) Math.round((col2.getBlue() - col1.getBlue()) * i * fraction + col1.getBlue());
					m_proxy_colors[m_proxies.indexOf(proxy)] = new Color(red, green, blue);
					for (int j : proxy.m_vertex_indices.m_data) {
						m_geom.setVertexColor(j, new Color(red, green, blue));
					}
					m_colors[i++] = new Color(red, green, blue);
				}
			}
		} else {
			m_geom.setGlobalVertexColor(new Color(255, 0, 0));
		}
		m_display.update(m_geom);
	}



	/*
	 * Draws a proxy cloud geometry of all the currently active proxies (stored
	 * in points) for visualization and analysis reasons.
	 */
	protected void vis_showProxyCenters() {
		m_proxy_geom.setNumVertices(m_proxies.size());
		for (int i = 0; i < m_proxies.size(); i++) {
			// The displayed position is the seed m_vertex, not the barycenter.
			m_proxy_geom.setVertex(i,
					PdVector.copyNew(m_proxies.get(i).m_vertex));
			m_proxy_geom.setVertexNormal(i,
					PdVector.copyNew(m_proxies.get(i).m_normal));
		}
		if (!m_display.containsGeometry(m_proxy_geom))
			m_display.addGeometry(m_proxy_geom);
		m_display.update(m_proxy_geom);
	}

	/**
	 * Visualizes the associated point normal-field.
	 * @param state: boolean whether point-normal field should be shown or not.
	 */
	protected void vis_showNormals(boolean state) {
		if (!m_precomputed)
			segm_preComputation();
		m_geom.showVertexNormals(state);
		m_display.update(m_geom);
	}
	
	/**
	 * Computes the respective neighborhood of a position and returns an array with
	 * all the indices of the neighbors in it.
	 * 
	 * @param point
	 *            : Position for which the neighbourhood is determined
	 * @return: PiVector containing the vertex-indices
	 */
	protected PiVector computeNeighborhood(PdVector point) {
		// Unlike m_nhd, which is indexed by point, this queries around any position with the same
		// k and r.
		return m_kdTree.getNearestNeighbors(point, m_combNhd.getValue(),
				m_geomNhd.getValue());
	}

	/**
	 * w: writes outputs on the console for debugging purposes.
	 */
	protected void w(String message) {
		System.out.println(message);
	}
}
