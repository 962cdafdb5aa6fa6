package devEZ.projects.cloudTests.dualConstruction;

import dev.util.kdtree.PuKdTree;

import devEZ.tools.C;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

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
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Template for interactive Projects (e.g. Interactive Computer Graphics). This
 * class brings necessary parts together. It loads a geometry and captures events
 * of the GUI part, it gets called in PjTemplate_IP.
 * Therefore this class is called the Core. </p>
 */
public class PjTemplate extends PjProject implements ActionListener {

	/** Default file name. */
	static String m_defFileName = "models/cube.obj";

	/** Absolute path of loaded file. */
	protected String m_fileName;
	/** Used to load a geometry. */
	protected PjImportModel m_import;

	/** Parameter (for possible use). */
	protected PuInteger m_intSlider;
	
	////////////////// Define your variables here: //////////////////
	
	PgElementSet dualMesh;
	PgElementSet geom;
	PgPolygonSet dualWireframe;
	PgPolygonSet m_cloudFrame;

	/**
	 * Constructor. </p>
	 */
	public PjTemplate() {
		// Code base plus a relative default model path.
		this(PsConfig.getCodeBase() + m_defFileName);
	}

	/**
	 * Constructor with loading a file. </p>
	 * @param[in] fileName - String of the ABSOLUTE PATH of a mesh file. </p>
	 */
	public PjTemplate(String fileName) {
		super(fileName);
		// Store the filename of the file to be loaded for later use.
		if (fileName == null) {
			// The null name is replaced only after super has received it.
			fileName = "Unknown file name";
		}
		m_fileName = fileName;

		// Prepare the importer with PjImportModel
		// The PjImportModel is the class which deals with the file access in
		// JavaView.
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.setFileName(fileName);
		m_import.addActionListener(this);
		// Only call init() here if this class is not subclassed; a subclass
		// calls it itself.
		if (getClass() == PjTemplate.class) {
			// A subclass calls init() itself, so calling it here too would initialize twice.
			init();
		}
	}

	////////////////// Define your class method here: //////////////////
	
	/**
	 * Core Method. </p>
	 */
	public void coreMethod() {

		// geom is only set when the loaded geometry is a PgElementSet.
		geom = (m_geom instanceof PgElementSet) ? (PgElementSet)m_geom : null;
		
		// Step 0: read k value from the slider
		int k = m_intSlider.getValue();

		// Step 1: build kd-tree from input point set and retrieve k-ring nhds

		PgPointSet pts = (PgPointSet) m_geom;

		PuKdTree tree = new PuKdTree(pts);

		int nov = pts.getNumVertices();
		PiVector[] n2p = new PiVector[nov];

		// n2p[i] is the k-neighborhood of point i, so neighborhood index equals point index, which
		// CloudSet relies on. k is limited to 1..100 by the slider.
		for (int i = 0; i < nov; i++) {
			// initialize point set colors
			pts.setVertexColor(i, Color.WHITE);
			// calculate nearest neighbors set
			n2p[i] = tree.getNearestNeighbors(i, k, -1.0, true);
		}

		// Step 2: generating disjoint cloud set

		List<Integer> finalChoice = CloudSet.generateCloudSet(pts, n2p);

		// Step 3: visualizing disjoint cloud set
		pts.showVertexColors(true);
		pts.showVertices(true);
		if (geom != null)
			geom.showElements(false);

		// Points in overlapping clouds are simply colored again.
		for (int i : finalChoice) {
			for (int j : n2p[i].m_data) {
				pts.setVertexColor(j, C.DGD_BLUE);
			}
		}

		PgPolygonSet frame = new PgPolygonSet(3);
		frame.setNumVertices(finalChoice.size());

		for (int i = 0; i < finalChoice.size(); i++) {
			PdVector bary = new PdVector(3);
			for (int j : n2p[finalChoice.get(i)].m_data) {
				bary.add(pts.getVertex(j));
			}
			// Cloud barycenter, e.g. points at x = 0, 2 and 4 average to x = 2.
			bary.multScalar(1.0 / (double) n2p[finalChoice.get(i)].getSize());
			frame.setVertex(i, bary);
		}

		// connect the barycenters of clouds that share points
		for (int i = 0; i < finalChoice.size() - 1; i++) {
			for (int j = i + 1; j < finalChoice.size(); j++) {
				// Sorting and removing duplicates shrinks the union whenever the clouds share a
				// point. For example, two clouds of 8 points that share 2 give 14 < 16, so they
				// get an edge.
				int combined = n2p[finalChoice.get(i)].getSize()
						+ n2p[finalChoice.get(j)].getSize();
				PiVector combine = PiVector.concatNew(n2p[finalChoice.get(i)],
						n2p[finalChoice.get(j)]);
				combine.sort();
				combine.removeSuccessiveDuplicates();
				if (combined > combine.getSize()) {
					// Edge endpoints are positions in finalChoice, which match the frame vertex
					// order.
					frame.addPolygon(new PiVector(i, j));
				}
			}
		}

		// The frame of the previous run is replaced by the new one.
		if (m_cloudFrame != null)
			m_display.removeGeometry(m_cloudFrame);
		m_cloudFrame = frame;
		m_display.addGeometry(frame);

		pts.setGlobalVertexSize(20);

		m_display.update(geom);
		m_display.update(pts);
	}

	// /////////////////// Core processing ////////////////////////////

	/**
	 * Initialization. </p>
	 */
	public void init() {
		super.init();

		// Preparing Example PuIntegerSlider.
		// Necessary if user input is needed.
		m_intSlider = new PuInteger("intSlider");
		m_intSlider.addUpdateListener(this);
		// upper and lower bounds can be set as well
		m_intSlider.setDefBounds(1, 100, 1, 1);
		m_intSlider.setDefValue(8);
		m_intSlider.init();
	}

	/**
	 * Start project. </p>
	 */
	public void start() {
		super.start();

		PvViewerIf viewer = getViewer();
		m_display.setBackgroundColor(Color.WHITE);

		// Get parameter model from viewer and retrieve filename.
		if (viewer != null) {
			String model = viewer.getParameter("model");
			if (model != null)
				m_fileName = PsConfig.getCodeBase() + model;
		}

		// Load geometry.
		// fitDisplays() updates the view so the whole geometry is displayed.
		m_import.load(m_fileName);

		// JavaView cannot handle geometry of base class type: PgGeometry
		if (m_import.getGeometry() instanceof PgElementSet
				|| m_import.getGeometry() instanceof PgPointSet
				|| m_import.getGeometry() instanceof PgPolygonSet) {
			addGeometry(m_import.getGeometry());
			fitDisplays();
		}

		// Any geometry that is not a PgPointSet makes this cast throw.
		m_geom = (PgPointSet) m_import.getGeometry();
		afterGeomLoaded();
	}

	/**
	 * Sets the geometry of the project. </p>
	 */
	public boolean setGeometry(PgGeometryIf geom) {
		// Only PgPointSet and its subclasses are accepted. Other types throw here rather than
		// returning false.
		m_geom = (PgPointSet) geom;
		return true; // We expect to work on a point set here.
	}

	/**
	 * Handle events sent by the importer. </p>
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == m_import) {
			PsDebug.notify("(m_import): called");
			if (m_import.getConfirm() == 2) {
				if (m_import.getGeometry() instanceof PgElementSet
						|| m_import.getGeometry() instanceof PgPointSet
						|| m_import.getGeometry() instanceof PgPolygonSet) {
					addGeometry(m_import.getGeometry());
					fitDisplays();
				}
			}
			else if (m_import.getConfirm() == 1) {
				fitDisplays();
			}
			else if (m_import.getConfirm() == 0) {
				m_geom = (PgPointSet) m_import.getGeometry();
				// When adding fails, the method returns early and afterGeomLoaded is skipped.
				if (!addGeometry(m_geom)) {
					return;
				}
			}
			fitDisplays();
		}
		
		// get new geometry
		m_geom = (PgPointSet) m_import.getGeometry();
		// do stuff that has to be done when a new geometry has been loaded
		afterGeomLoaded();
	}

	/**
	 * This method will be called whenever a new geometry is set, either by
	 * loading it or by using actionPerformed() after modifying the geometry.
	 */
	public void afterGeomLoaded() {
		System.out.println("Loaded geometry: " + m_fileName);
		// Always re-reads the importer, overwriting whatever geometry was set before.
		m_geom = (PgPointSet) m_import.getGeometry();
	}

	/**
	 * Loading method with filepath as variable. </p>
	 * @param[in] filepath - String of the ABSOLUTE PATH of a mesh file. </p>
	 */
	public void load(String filepath) {
		// Set before loading so that afterGeomLoaded prints the new path.
		m_fileName = filepath;
		m_import.load(m_fileName);

		// JavaView cannot handle geometry of base class type: PgGeometry
		if (m_import.getGeometry() instanceof PgElementSet
				|| m_import.getGeometry() instanceof PgPointSet
				|| m_import.getGeometry() instanceof PgPolygonSet) {
			addGeometry(m_import.getGeometry());

			fitDisplays();
		}

		afterGeomLoaded();
	}

	/**
	 * Perform actions triggered by updates of observed objects, e.g. the
	 * slider. </p>
	 * @param[in] event - Java Object of the commit trigger. </p>
	 * @return true if the event was handled. </p>
	 */
	public boolean update(Object event) {

		// A slider change is only logged. coreMethod reads the value when it runs.
		if (event == m_intSlider) {
			System.out
					.println(" Number of iterations : " + m_intSlider.getValue());
			return true;
		}
		// pass the event on to the parent and return.
		return super.update(event);
	}
}
