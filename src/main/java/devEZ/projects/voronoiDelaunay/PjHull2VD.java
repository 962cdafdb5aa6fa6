package devEZ.projects.voronoiDelaunay;

import devEZ.tools.C;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.loader.PjImportModel;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PwCleanMesh;

public class PjHull2VD
	extends				PjProject
	implements			ActionListener, ItemListener {
	
	/*
	 * CLASS MEMBERS
	 */
	
	private PgPointSet				m_geom;
	private PgPointSet				m_lift;
	private PgElementSet			m_ch;
	private PgElementSet			m_delaunay2d;
	private PgPolygonSet			m_voronoi;
	protected PjImportModel			m_import;
	private static String			m_defFileName = "models/pts.obj";
	// File name of the loaded geometry.
	protected String				m_fileName;

	/*
	 * CONSTRUCTOR
	 */
	
	/**
	 * Standard Constructor.
	 */
	public PjHull2VD() {
		this(PsConfig.getCodeBase() + m_defFileName);
	}

	/**
	 * Constructor
	 * @param fileName, name of the model file
	 */
	public PjHull2VD(String fileName) {
		
		super(fileName);
		// fall back to a default file name
		if (fileName == null)
			fileName = "Unknown file name";
		m_fileName = fileName;

		// create import module
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.setFileName(fileName);
		m_import.addActionListener(this);
		
		// initialize project
		if (getClass() == PjHull2VD.class)
			init();
	}
	
	/*
	 * CLASS METHODS
	 */
	
	/**
	 * Lifts selected old geometry to paraboloid
	 */
	public void lift_geometry() {
		
		// The selected geometry must be a point set; any other kind fails this cast before the
		// dimension check runs.
		if (((PgPointSet) m_display.getSelectedGeometry()).getDimOfVertices() == 2) {
			// initialize a lifted geometry
			m_lift = new PgPointSet(3);
			PgPointSet pts = (PgPointSet) m_display.getSelectedGeometry();
			m_lift.setName("Lifted geometry (" + pts.getName() + ")");

			// upwards lifting of vertices
			for (int i = 0; i < pts.getNumVertices(); i++) {
				double x = pts.getVertex(i).getEntry(0);
				double y = pts.getVertex(i).getEntry(1);
				// Lifting onto the paraboloid z = x² + y², so (1, 2) becomes (1, 2, 5); the lower
				// convex hull of the lifted points projects to the Delaunay triangulation.
				m_lift.addVertex(new PdVector(x,y,x*x + y*y));
				
			} /* for(i) */
			
			// add geometry to display
			m_display.addGeometry(m_lift);
			// Selecting the result lets the next step, which reads the selected geometry, work on
			// it directly.
			m_display.selectGeometry(m_lift);
			m_display.update(m_lift);
			
		} else {
			C.w("Cannot process, as the selected geometry has vertex dimension not equal to 2.");
			return;
		} /* if(dimension of vector check) */
	}
	
	/**
	 * computes the convex hull of selected geometry in R3
	 */
	public void compute_convex_hull() {

		// Expects lift_geometry to have run first, because the hull's name is built from m_lift.
		if (((PgPointSet) m_display.getSelectedGeometry()).getDimOfVertices() == 3) {
			m_ch = ConvexHull3D.compute_convex_hull_3D((PgPointSet) m_display.getSelectedGeometry());
			m_ch.setName("Convex hull (" + m_lift.getName() + ")");
			m_display.addGeometry(m_ch);
			m_display.selectGeometry(m_ch);
			m_display.update(m_ch);
			
		} else {
			C.w("Cannot process, as the selected geometry has vertex dimension not equal to 3.");
			return;
		} /* if(dimension of vector check) */
	}
	
	/**
	 * visually computes delaunay triangulation in R2 from convex hull.
	 */
	public void compute_delauney_triangulation() {

		// Expects the selection to be an element set and compute_convex_hull to have run first,
		// because the name is built from m_ch.
		if (((PgElementSet) m_display.getSelectedGeometry()).getDimOfVertices() == 3) {
			
			// initialize a projected geometry
			m_delaunay2d = new PgElementSet(3);
			m_delaunay2d.setName("Delauney2D (" + m_ch.getName() + ")");
			m_delaunay2d.copy((PgElementSet) m_display.getSelectedGeometry());
			
			// keep only the downwards facing elements
			for (int e = 0; e < m_delaunay2d.getNumElements(); e++) {
				// Faces whose normal points upward (z > 0) belong to the upper hull; they are
				// tagged here and dropped together by removeMarkedElements below, so only the
				// lower hull remains.
				if (m_delaunay2d.getElementNormal(e).getEntry(2) > 0) {
					m_delaunay2d.getElement(e).setTag(2);
				} /* if(normal) */
				
			} /* for(e) */
			
			m_delaunay2d.removeMarkedElements();
				
			// transform to 2D
			m_delaunay2d.setDimOfVertices(2);
			
			// display
			m_delaunay2d.setDimOfVertices(3);
			m_display.addGeometry(m_delaunay2d);
			m_display.selectGeometry(m_delaunay2d);
			m_display.update(m_delaunay2d);
			
		} else {
			C.w("Cannot process, as the selected geometry has vertex dimension not equal to 3.");
			return;
		} /* if(dimension of vector check) */
	}
	
	/**
	 * Visually computes and displays voronoi diagram from delaunay triangulation
	 */
	public void compute_voronoi_diagram() {
		
		// initialize voronoi geometry
		m_voronoi = new PgPolygonSet(3);
		// Expects compute_delauney_triangulation to have run first, so m_delaunay2d is set.
		m_voronoi.setName("Delauney2D (" + m_delaunay2d.getName() + ")");
		m_voronoi.setGlobalPolygonColor(Color.GREEN);
		
		// add vertices to voronoi geometry
		for (int e = 0; e < m_delaunay2d.getNumElements(); e++) {
			
			// get circumcenter (center of circle through the element vertices)
			PdVector center = new PdVector(3);
			// Exactly one vertex is added per element, even when no circumcenter is computed, so
			// Voronoi vertex e always belongs to Delaunay element e. The segments built below rely
			// on this.
			PiVector elem = m_delaunay2d.getElement(e);
			
			PdVector[] elem_vertices = new PdVector[elem.getSize()];
			for (int j = 0; j < elem.getSize(); j++) {
				elem_vertices[j] = PdVector.copyNew(m_delaunay2d.getVertex(elem.getEntry(j)));
				
			} /* for(j) */
			
			if (elem.getSize() == 3) {
				PuVectorGeom.circleThruPoints(center, 1, elem_vertices[0], elem_vertices[1], elem_vertices[2]);
				
			} else {
				// The center then stays at its initial value, but the vertex is still added so the
				// indices stay aligned.
				C.w("Elements of size > 3 are involved. DO SOMETHING!");
				
			} /* if(elements of all size 3 ) */
			
			// add center of element as vertex to voronoi diagram
			m_voronoi.addVertex(center);
			
		} /* for(e) */
		
		m_delaunay2d.getBounds();
		
		for (int e = 0; e < m_delaunay2d.getNumElements(); e++) {
			
			// Neighbour entries are element indices, which are also Voronoi vertex indices. A
			// shared edge is listed by both elements, so it yields a segment from each side.
			PiVector elem_nhd = m_delaunay2d.getNeighbour(e);
			for (int j = 0; j < elem_nhd.getSize(); j++) {

				// no neighbour (possibly add a point at infinity)
				if (elem_nhd.getEntry(j) == -1) {
					// A boundary edge has no second circumcenter to connect to, so no segment is
					// added for it.
					continue;
				} /* if(neighbour-index entry == -1) */

				// add a line from the circumcenters
				m_voronoi.addPolygon(new PiVector(e, elem_nhd.getEntry(j)));
				
			} /* for(j) */
			
		} /* for(e) */
		
		// join the single line segments into polygons
		PwCleanMesh.joinPolygons(m_voronoi);
		
		m_display.addGeometry(m_voronoi);
		m_display.selectGeometry(m_voronoi);
		m_display.update(m_voronoi);
	}
	
	/**
	 * Displays the whole process projectively
	 */
	public void whole_process() {
		
		// Clears earlier results so each step finds only its predecessor's output selected. The
		// steps must run in this order because each one reads the geometry the previous one
		// selected.
		reset();

		// lift to paraboloid
		lift_geometry();

		// compute convex hull and its triangulation
		compute_convex_hull();
		
		// project to plane
		compute_delauney_triangulation();
		
		// compute voronoi diagram from delaunay in 2D
		compute_voronoi_diagram();
		
		// modify geometry visibility
		m_geom.setVisible(false);
		// Only the Voronoi diagram and the Delaunay triangulation are left visible.
		m_lift.setVisible(false);
		m_ch.setVisible(false);
		m_display.update(m_geom);
		m_display.update(m_lift);
		m_display.update(m_ch);
	}
	
	/**
	 * reset everything but original geometry
	 */
	public void reset() {
		
		// remove everything except for original geometry
		for (PgGeometryIf g : m_display.getGeometries()) {
			// Everything except m_geom is removed, so m_geom must already have been set by start,
			// setGeometry or an import.
			if (!g.equals(m_geom)) {
				m_display.removeGeometry(g);
			} /* if(g != m_geom) */
		} /* for(g) */
		
		// update display
		m_display.selectGeometry(m_geom);
		m_display.update(m_geom);
	}
	
	/*
	 * IMPLEMENTATION OF PROJECT
	 */ 
	
	public void init() {
		super.init();
	}
	
	public void start() {
		
		//
		// load default geometry
		//
		super.start();
		PvViewerIf viewer = getViewer();
		if (viewer != null && viewer.getParameter("model") != null)
			m_fileName = PsConfig.getCodeBase() + viewer.getParameter("model");
		m_import.load(m_fileName);

		// if loaded geometry is an element set or point set, add it to project
		if (m_import.getGeometry() instanceof PgElementSet
			||
			m_import.getGeometry() instanceof PgPointSet) {
			
			addGeometry(m_import.getGeometry());
			fitDisplays();
			
		} /* if(loaded geometry is pointset or elementset) */
		
		// The loaded geometry must be a point set, or this cast fails.
		m_geom = (PgPointSet) m_import.getGeometry();
	}
	
	// IMPLEMENTATION OF GEOMETRY USER INTERFACE
	
	public boolean setGeometry(PgGeometryIf geom) {
		m_geom = (PgPointSet)geom;
		return true;
	}
	
	public boolean update(Object event) {

		return super.update(event);
	}
	
	// IMPLEMENTATION OF ACTION LISTENER
	
	public void actionPerformed(ActionEvent event) {
		
		//
		// Test if source is m_import, which got import module
		//
		if (event.getSource() == m_import) {
			PsDebug.notify("(m_import): called");
			
			// Confirm codes are handled as given. For code 0, returning when addGeometry fails
			// skips the fitDisplays call below.
			if (m_import.getConfirm() == 2) {
				// Load geometry into viewer 
				if (m_import.getGeometry() instanceof PgElementSet) {
					
					addGeometry(m_import.getGeometry());
					fitDisplays();
					
				} /* if(loaded geometry is elementset) */
				
			} else if (m_import.getConfirm() == 1) {
				fitDisplays();
				
			} else if (m_import.getConfirm() == 0) {
				
				m_geom = (PgPointSet) m_import.getGeometry();
				if (!addGeometry(m_geom))	return;
				
			} /* if(info update) */
			
			fitDisplays();
		} /* if(import info changed) */
	}
	
	// IMPLEMENTATION OF ITEM LISTENER
	
	public void itemStateChanged(ItemEvent e) {
	}
}
