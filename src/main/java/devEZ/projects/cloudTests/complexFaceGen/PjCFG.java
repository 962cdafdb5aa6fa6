package devEZ.projects.cloudTests.complexFaceGen;

import dev.numeric.PnPCA;
import dev.util.kdtree.PuKdTree;

import devEZ.tools.C;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.loader.PjImportModel;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;
import jv.vecmath.PiVector;

/** The project used for prototyping, included by the applet 'PaCFG'. 
 * Segments a point set into clouds and determines the cycles of the segments.
 */

public class PjCFG extends PjProject implements ActionListener{

	/** A segment holding the indices of its points. */
	class Cloud {
		PiVector pointIndices;
		public Cloud(PiVector data) {
			// Copied, so later changes to the neighborhood array do not alter the cloud.
			pointIndices = PiVector.copyNew(data);
		}
	}
	
	/** Point index with its energy, ordered by energy. */
	class Q implements Comparable<Q>{
		int i;
		Double d;
		public Q(int i, double d) {
			this.i = i;
			this.d = d;
		}
		/**
		 * Sorts ascending by energy. Double.compareTo ranks NaN above every number.
		 */
		@Override
		public int compareTo(Q o) {
			return d.compareTo(o.d);
		}
	}

	// //////////// CLASS CONSTANTS //////////////////////////
	/** Name of possibly loaded demo file. */
	static String m_defFileName = "models/cube.obj";

	// //////////// INSTANCE VARIABLES ///////////////////////
	/** Name of possibly loaded model file. */
	protected String m_fileName;

	/** Geometry loader. */
	protected PjImportModel m_import;

	/** Sample number variable with slider. */
	protected PuInteger m_intSlider;
	protected PgPointSet m_pts;
	protected ArrayList<Cloud> m_clouds;
	
	//Each vertex, index of vector denotes point , holds a list of its enclosing clouds
	protected PiVector[] p2c;
	protected ArrayList<PiVector> m_tuples;
	protected ArrayList<PiVector> m_twoTuples;
	PiVector[] m_cycles;
	
	// /////////////////// CONSTRUCTORS AND INITIALIZERS /////////////////////////////////
	/** Empty constructor using the default model file. */
	public PjCFG() {
		// The demo model path is resolved relative to the code base.
		this(PsConfig.getCodeBase() + m_defFileName);
	}

	/**
	 * Constructs the template project with the given file name geometry loaded
	 * to it.
	 */
	public PjCFG(String fileName) {
		super(fileName);
		// Memorize filename of geometry
		if(fileName == null)
			fileName = "Unknown file name";
		m_fileName = fileName;

		// Set an import for the model loader of this project.
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.setFileName(fileName);
		m_import.addActionListener(this);

		// Call initializers which set up the param container and add items to it.
		// Do not init super project if a template project is extended.
		if(getClass() == PjCFG.class)
			init();
	}
	/** Segments the points into clouds and orders the complex of each cloud into its cycle. */
	public void coreMethod() {
		step1A_segmentationFD();
		step2_complexAndCycles();
	}

	/** Segments the points into clouds, seeded by the neighborhoods of the points with highest energy. */
	public void step1A_segmentationFD() {
		int nov = m_pts.getNumVertices();
		int k = 8;
		int m1 = 2;
		int m2 = 2;
		ArrayList<Q> energies = new ArrayList<Q>();
		PuKdTree tree = new PuKdTree(m_pts);
		m_clouds = new ArrayList<Cloud>();
		boolean[] processed = new boolean[nov];
		PiVector[] nhd = new PiVector[nov];
		p2c = new PiVector[nov]; 
		
		//Fill energy list to know the next best seed
		for(int i = 0; i < nov; i++) {
			p2c[i] = new PiVector();
			nhd[i] = tree.getNearestNeighbors(i, k, -1, true);
			energies.add(new Q(i, helper_getFDEnergy(PnPCA.getPrincipalValues(m_pts, nhd[i]).m_data, m1, m2)));
		}
		// After the ascending sort, reading from the end takes seeds in order of highest energy.
		energies.sort(null);
		int lastEntry = energies.size() - 1;
		while(lastEntry > -1) {
			Q q = energies.get(lastEntry--);
			// Only an unprocessed point may seed a cloud. Its neighbors may already belong to
			// other clouds, so clouds overlap and a point can collect several cloud indices.
			if(processed[q.i])
				continue;
			else{
				m_clouds.add(new Cloud(nhd[q.i]));	
				for(int j : nhd[q.i].m_data) {
					processed[j] = true;
					// The new cloud is the last one added, so its index is size - 1.
					p2c[j].addEntry(m_clouds.size()-1);
				}

			}
		}
		// Sorted so that points in the same set of clouds hold identical vectors, which the tuple
		// lookup compares with equals.
		for(int i = 0; i < nov; i++) p2c[i].sort();
	}
	public void step1B_segmentationVSA() {}
	/**
	 * For each cloud, orders its vertex tuples (points in 3 or more clouds) and edge tuples
	 * (points in 2 clouds) into a closed cycle. Entries of the cycle are indices into m_tuples,
	 * and the first index is repeated at the end. Clouds that fail keep a null entry in m_cycles.
	 */
	public void step2_complexAndCycles() {
		
		helper_determineTuples();
		
		int nop = m_clouds.size();
		m_cycles = new PiVector[nop];
		
		for(int proxyIndex = 0; proxyIndex < nop; proxyIndex++) {
			PiVector eIndices = new PiVector();
			PiVector vIndices = new PiVector();
			for(int i = 0; i < m_tuples.size(); i++) {
				if(m_tuples.get(i).contains(proxyIndex))
					vIndices.addEntry(i);
			}
			for(int i = 0; i < m_twoTuples.size(); i++) {
				if(m_twoTuples.get(i).contains(proxyIndex))
					eIndices.addEntry(i);
			}
			// A closed cycle needs as many edges as vertices. Otherwise this cloud is skipped.
			if(vIndices.getSize() == eIndices.getSize()) {
				for(int i : vIndices.m_data)
				{C.w("vertex "+m_tuples.get(i).toShortString());}
				for(int i : eIndices.m_data)
				{C.w("edge "+m_twoTuples.get(i).toShortString());}
				
				if(vIndices.getSize() == 0)
					continue;
				PiVector cycle = new PiVector(new int[] {vIndices.getEntry(0)});
				vIndices.removeEntry(0);
				while(vIndices.getSize() > 0){
					int usedEdge = -1;
					int usedVertex = -1;
					for(int j = 0; j < eIndices.getSize(); j++) {
						// Looks for an unused edge whose two clouds both lie in the last vertex of
						// the cycle.
						PiVector current_vertex = m_tuples.get(cycle.getEntry(cycle.getSize() - 1));
						if(current_vertex.contains(m_twoTuples.get(eIndices.getEntry(j)).getFirstEntry()) &&
							current_vertex.contains(m_twoTuples.get(eIndices.getEntry(j)).getLastEntry())) {
							usedEdge = eIndices.getEntry(j);
							C.w("used edge "+m_twoTuples.get(usedEdge).toShortString());
							eIndices.removeEntry(j);
							break;
						}
					}
					if(usedEdge == -1){ 
						cycle = new PiVector();
						C.w("WARNING 2: Proxy "+proxyIndex+" found no edge to continue cycle.");
						break;
					}
					for(int j = 0; j < vIndices.getSize(); j++) {
						// Looks for an unused vertex tuple that holds both clouds of the edge just
						// used.
						PiVector current_edge = m_tuples.get(vIndices.getEntry(j));
						if(current_edge.contains(m_twoTuples.get(usedEdge).getFirstEntry()) &&
							current_edge.contains(m_twoTuples.get(usedEdge).getLastEntry())) {
							usedVertex = vIndices.getEntry(j);
							C.w("used vertex "+m_tuples.get(usedVertex).toShortString());
							cycle.addEntry(usedVertex);
							vIndices.removeEntry(j);
							break;
						}
					}
					if(usedVertex == -1){ 
						cycle = new PiVector();
						C.w("WARNING 3: Proxy "+proxyIndex+" found no vertex to continue cycle.");
						break;
					}
				}
				// An aborted cycle cannot be closed
				if(cycle.getSize() == 0) {
					C.w("#########################");
					continue;
				}
				PiVector current_vertex = m_tuples.get(cycle.getEntry(cycle.getSize() - 1));
				PiVector starting_vertex = m_tuples.get(cycle.getEntry(0));
				// Walking n vertices consumes n - 1 edges, so exactly one edge remains. It must
				// join the last vertex back to the first.
				int usedEdge = eIndices.getEntry(0); // the one remaining edge has to close the cycle
				if(current_vertex.contains(m_twoTuples.get(usedEdge).getFirstEntry()) &&
						current_vertex.contains(m_twoTuples.get(usedEdge).getLastEntry()) && 
						starting_vertex.contains(m_twoTuples.get(usedEdge).getFirstEntry()) &&
						starting_vertex.contains(m_twoTuples.get(usedEdge).getLastEntry())) {
					cycle.addEntry(cycle.getEntry(0));
					m_cycles[proxyIndex] = PiVector.copyNew(cycle);
					C.w("Region "+proxyIndex+" has cycle "+cycle.toShortString());
				}else{
					C.w("WARNING 4: Proxy "+proxyIndex+" has problem, that last edge does not match last and first vertex.");
				}
				C.w("#########################");
			}else {
				C.w("WARNING 1: Proxy "+proxyIndex+" cannot provide a cycle, as number of edges and vertices differ.");
				C.w(vIndices.toShortString() + " "+ eIndices.toShortString());
			}
		}
	}
	public void step3_triangulateSegments() {
	}
	public void setp4_fillFaces() {}

	
	//Energy computed from the principal values of a neighborhood
	double helper_getFDEnergy(double[] l, int m1, int m2) {
		// l[0] is the divisor and must be nonzero. Example with l = {2, 1, 0}: (0.5 - 1)^2 + 1 -
		// (0 - 1)^2 = 0.25.
		return Math.pow((l[1]/l[0]) - 1, m1)+1 -  Math.pow((l[2]/l[0]) - 1, m2);
	}

	/**
	 * When true, no tuples are collected and both lists stay empty.
	 */
	boolean disjointSegmentation = false;
	protected void helper_determineTuples(){
		m_tuples = new ArrayList<PiVector>();
		m_twoTuples = new ArrayList<PiVector>();
		
		if ( ! disjointSegmentation )
		{
			int noc = m_clouds.size(); 
			for(int i = 0; i < noc; i++)
				for(int j : m_clouds.get(i).pointIndices.m_data) 
					if(p2c[j].getSize() >= 3) {
						int tuple_index = helper_indexInTupleList(p2c[j]);
						if(tuple_index == -1)
							m_tuples.add(p2c[j]);
					}else if(p2c[j].getSize() == 2) {
						int tuple_index = helper_indexInTupleList(p2c[j]);
						if(tuple_index == -1)
							m_twoTuples.add(p2c[j]);
					}
		}
		
		// Remove tuples contained in another tuple
		PiVector valid_for_kill = new PiVector(); 
		for(PiVector p1 : m_tuples) {
			for(int j = 0; j < m_tuples.size(); j++) {
				PiVector p2 = m_tuples.get(j);
				// Marks every tuple whose entries all lie in a different tuple. Edge tuples are
				// not filtered.
				if(!p1.equals(p2)) {
					boolean contained = true;
					for(int entry : p2.m_data)
						if(!p1.contains(entry)) contained = false;
					if(contained && !valid_for_kill.contains(j))
						valid_for_kill.addEntry(j);
				}
			}
		}
		// Indices are removed from highest to lowest so the ones still pending keep their
		// positions. index is an int, so remove works by position.
		valid_for_kill.sort();
		for(int j = valid_for_kill.getSize() - 1; j >= 0; j--) {
			int index = valid_for_kill.getEntry(j);
			m_tuples.remove(index);
		}
	}

	/**
	 * Returns the position of an equal tuple in the list matching its size, or -1. A tuple with
	 * fewer than two entries always gives -1.
	 */
	protected int helper_indexInTupleList(PiVector test_tuple){
		if (test_tuple.getSize() == 2)
		{
			int count = m_twoTuples.size();
			for (int i=0; i<count; i++)
			{
				if (m_twoTuples.get(i).equals(test_tuple))
					return i;
			}
			return -1;
		}
		else if (test_tuple.getSize() > 2)
		{
			int count = m_tuples.size();
			for (int i=0; i<count; i++)
			{
				if (m_tuples.get(i).equals(test_tuple))
					return i;
			}
			return -1;
		}
		else // tuple with less than two entries passed
			return -1;
	}

	/** Initialize the continuous parameters of the project. */
	public void init() {
		// Very important call of the super class method!
		super.init();

		// Create test number with slider for interactive parameter input.
		m_intSlider = new PuInteger("intSlider");
		m_intSlider.addUpdateListener(this);
		m_intSlider.setDefBounds(1, 100, 1, 1);
		// The slider defaults to 50. update only prints its value.
		m_intSlider.setDefValue(50);
		m_intSlider.init();
	}

	/** Start method to load basic geometry. */
	public void start() {
		super.start();
		PvViewerIf viewer = getViewer();
		
		// Change the viewer settings of the display.
		m_display.setBackgroundColor(Color.WHITE);

		if(viewer != null) {
			String model = viewer.getParameter("model");
			if(model != null)
				m_fileName = PsConfig.getCodeBase() + model;
		}

		// Load geometry.
		m_import.load(m_fileName);

		// Check that a valid geometry (one of the supported geometries) is
		// loaded.
		if(m_import.getGeometry() instanceof PgElementSet
				|| m_import.getGeometry() instanceof PgPointSet
				|| m_import.getGeometry() instanceof PgPolygonSet) {
			addGeometry(m_import.getGeometry());
			fitDisplays();
		}
		// The cast requires the loaded geometry to be a PgPointSet.
		m_geom = (PgPointSet) m_import.getGeometry();
		afterGeomLoaded();
	}
	
	/** Set geometry to project. */
	public boolean setGeometry(PgGeometryIf geom) {
		m_geom = (PgPointSet) geom;
		return true;
	}

	/**
	 * Callback method telling when geometry has changed.
	 */
	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == m_import) {
			PsDebug.notify("(m_import): called");

			// Check loaded objects from model.
			if(m_import.getConfirm() == 2) {
				if(m_import.getGeometry() instanceof PgElementSet
						|| m_import.getGeometry() instanceof PgPointSet
						|| m_import.getGeometry() instanceof PgPolygonSet) {
					addGeometry(m_import.getGeometry());
					fitDisplays();
				}
			} else if(m_import.getConfirm() == 1) {
				fitDisplays();
			} else if(m_import.getConfirm() == 0) {
				m_geom = (PgPointSet) m_import.getGeometry();
				if(!addGeometry(m_geom))
					return;
			}
			fitDisplays();
		}
		// Runs for every action event, not only those from the loader.
		afterGeomLoaded();
	}

	/**
	 * Perform necessary steps after geometry is loaded.
	 */
	public void afterGeomLoaded() {
		System.out.println("Loaded geometry: " + m_fileName);
		// m_pts is taken from the loader, which the step methods then use.
		m_geom = m_import.getGeometry();
		m_pts = (PgPointSet) m_geom;
	}

	/**
	 * Load another file into for the current setup.
	 */
	public void load(String filepath) {
		// Set new file name in the import object.
		m_fileName = filepath;
		m_import.load(m_fileName);

		// Check that a valid geometry (one of the supported geometries) is
		// loaded.
		if(m_import.getGeometry() instanceof PgElementSet
				|| m_import.getGeometry() instanceof PgPointSet
				|| m_import.getGeometry() instanceof PgPolygonSet) {
			addGeometry(m_import.getGeometry());
			fitDisplays();
		}
		
		afterGeomLoaded();
	}
	
	// /////////////////////////// UPDATE METHODS //////////////////////////////

	/**
	 * This function is called whenever an object has changed. Changes of the
	 * slider are handled here, all others are passed to the super class.
	 */
	public boolean update(Object event) {
		if(event == m_intSlider) {
			System.out.println(" Number of iterations : "
					+ m_intSlider.getValue());
			return true;
		} else {
			return super.update(event);
		}
	}

}
