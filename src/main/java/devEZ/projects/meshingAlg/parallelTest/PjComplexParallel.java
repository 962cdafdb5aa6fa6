package devEZ.projects.meshingAlg.parallelTest;

import dev.numeric.PnPCA;
import dev.util.kdtree.PuKdTree;

import devEZ.projects.meshingAlg.ManifoldCheck;
import devEZ.tools.C;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;

/**
 * Project holding the loaded point set and the parameters used to build and check the complex.
 */
public class PjComplexParallel extends PjProject 
							implements ActionListener {

	// ======================================================================
	// Variables
	
	// File location:
	static String m_defFileName = "models/torus3.obj";
	protected String m_fileName;
	protected PjImportModel m_import;
	
	
	protected PuInteger k;
	protected PuDouble queueFilter;
	protected boolean respectQueueFilter;
	
	protected boolean generateSegmentation;
	
	// Point set containing the vertices of the model.
	protected PgPointSet pts;
	protected PgElementSet complex;
	
	
	// ======================================================================
	// Constructors
	
	public PjComplexParallel() {
		// The default model path is resolved against the code base.
		this(PsConfig.getCodeBase() + m_defFileName);
	}
		
	public PjComplexParallel(String fileName) {
		super(fileName);

		// A null name is replaced before being stored and passed to the importer. super has
		// already received the original value.
		if (fileName == null)	
			fileName = "Unknown file name";
		m_fileName = fileName;
				
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.setFileName(fileName);
		m_import.addActionListener(this);

		// Same guard as in the info panel: only this exact class runs init from the constructor.
		if (getClass() == PjComplexParallel.class)
			init();
	}

	
	// ======================================================================
	// Methods
	
	public void createComplex() {
	
		// Removes the previous complex and segment geometries so repeated runs do not stack
		// results.
		PgGeometryIf[] geoms = m_display.getGeometries();
		for(PgGeometryIf g : geoms) {
			if ("Complex".equals(g.getName()) || g.getName().contains("Segment")) {
				m_display.removeGeometry(g);
			}
		}
		
		// The neighbour count is read at call time, so later changes to k affect only the next
		// run.
		Complex cpl = new Complex(pts, k.getValue());
			
		cpl.createComplex();
		
		pts.setVisible(false);
		m_display.update(pts);
		
		complex = cpl.getComplex();
		m_display.addGeometry(complex);
		m_display.update(complex);
		m_display.update(pts);
		C.getTime("Visualization created");
	}
	
	public void makePointNormals() {
		PuKdTree t = new PuKdTree(pts);
		int nov = pts.getNumVertices();
		for (int i = 0; i < nov; i++) {
			// Each normal is the third principal component returned for the vertex's 10 nearest
			// neighbours, normalized afterwards.
			pts.setVertexNormal(i, PnPCA.getPrincipalComponents(pts, t.getNearestNeighbors(i, 10, -1, true))[2]);
			pts.getVertexNormal(i).normalize();
		}
	}
	
	/**
	 * Calls the manifold checker.
	 */
	public void checkManifold() {
		// Needs a complex from createComplex. Neighbour information is built before the check.
		complex.makeNeighbour();
		ManifoldCheck.checkManifold(complex);
	}
		
	// Add the interactive parameters of this class to the hierarchical data structure 
	// by supplying a name, default values and bounds
	public void init() {
		super.init();
		
		// Add k
		k = new PuInteger("k");
		k.addUpdateListener(this);
		// Allowed range 1 to 100, default 20.
		k.setDefBounds(1, 100, 1, 1);
		k.setDefValue(20);
		k.init();
		
		// Add queue filter
		queueFilter = new PuDouble("Queue Filter");
		queueFilter.addUpdateListener(this);
		// Range -1 to 1, default 0.9. In this class the value is only printed by update.
		queueFilter.setDefBounds(-1.0, 1.0, 0.1, 0.5);
		queueFilter.setDefValue(0.9);
		queueFilter.init();
	}
	
	/**
	 * This method is called when the applet starts. Here it is used for loading
	 * the default model and adding it to the display.
	 */
	 public void start() {
		super.start();
		PvViewerIf viewer = getViewer();		
		m_display.setBackgroundColor(Color.WHITE);

		if (viewer != null) {
			// Check whether a default model is given.
			String model = viewer.getParameter("model");
			if (model != null)
			m_fileName =  PsConfig.getCodeBase() + model;
		}
		
		m_import.load(m_fileName);
		if (m_import.getGeometry() instanceof PgElementSet
				|| m_import.getGeometry() instanceof PgPointSet
				|| m_import.getGeometry() instanceof PgPolygonSet) {
				// Add new geometry to this project and update viewer.
				addGeometry(m_import.getGeometry());
				fitDisplays();
			}
		afterGeomLoaded();
	}
	
	// Take geometry from outside and assign it locally to variable and display.
	public boolean setGeometry(PgGeometryIf geom){
		// Use the passed geometry as new geometry.
		m_geom = (PgPointSet)(geom);
		return true;
	}
	
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == m_import) {
			PsDebug.notify("(m_import): called");
			// Obtain confirmation status.
			int choice = m_import.getConfirm();
			if (choice == 2) {
				// Add new geometry to this project and update viewer.
				Object loadGeom = m_import.getGeometry();
				if( (loadGeom instanceof PgElementSet)
					|| (loadGeom instanceof PgPointSet)
					|| (loadGeom instanceof PgPolygonSet)) {
					addGeometry((PgGeometryIf)loadGeom);
					fitDisplays();
				}
			} else if(choice == 1) {
				fitDisplays();
			} else if(choice == 0) {
				m_geom = (PgPointSet)(m_import.getGeometry());
				if(!addGeometry(m_geom)) {
					// Geometry update refused
					return;
				}
			}
			fitDisplays();
		}
		afterGeomLoaded();
	}
	
	public void afterGeomLoaded() {
		System.out.println("Loaded geometry: " + m_fileName);
		m_geom = (PgPointSet)m_import.getGeometry();
		pts = (PgPointSet) m_geom;
	}
	
	public void load(String filepath) {
		// Stored before loading so afterGeomLoaded reports the new path.
		m_fileName = filepath;
		m_import.load(m_fileName);
		if (m_import.getGeometry() instanceof PgElementSet
				|| m_import.getGeometry() instanceof PgPointSet
				|| m_import.getGeometry() instanceof PgPolygonSet) {
				// Add new geometry to this project and update viewer.
				addGeometry(m_import.getGeometry());
				fitDisplays();
			}
		afterGeomLoaded();
	}
	
	// Receives change notifications of the interactive parameters and reports
	// their new values; other events are passed on to the superclass.
	public boolean update(Object event) {
		// Changes to k and queueFilter are consumed here and only logged. Other events go to the
		// superclass.
		if (event == k) {
			System.out.println(" Value k: " + k.getValue());
			return true;
			
		} else if (event == queueFilter) {
			System.out.println(" Value Queue Filter: " + queueFilter.getValue());
			return true;
		} else {
			return super.update(event);
		}
		
	}
	
	public void setRespectQueueAngle(boolean value) {
		// Only stores and logs the flag.
		respectQueueFilter = value;
		if (value) {
			System.out.println(" Queue generation respects queue filter.");
		} else {
			System.out.println(" Queue generation does not respect queue filter.");
		}	
	}
	
	public void setGenerateSegmentation(boolean value) {
		generateSegmentation = value;
		if (value) {
			System.out.println(" Segmentation activated.");
		} else {
			System.out.println(" Segmentation not activated.");
		}
	}
}
