package vgp.vector.translation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvPickEvent;
import jv.project.PvViewerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwBary;
import jvx.geom.PwGeodesic;

/**
 * This project demonstrates the idea of parallel transport on surfaces.
 * A vector is translated from the base point along a polygon picked on the surface.
 **/
public class PjTranslation extends PjProject implements ActionListener {

	// Instance variables
	// ==================

	/**
	 * Model to import.
	 */
	protected PjImportModel m_import;

	/**
	 * Filename to import.
	 */
	protected String m_defFileName = "models/primitive/Cube.byu";
	/**
	 * Stays null until setFileName runs, which also overwrites m_defFileName.
	 */
	protected String m_fileName;


	// Algorithm/data structure
	// ========================
	
	/**
	 * Surface to compute on.
	 */
	protected PgElementSet m_geom;

	/**
	 * Polygon along which the vector is translated.
	 */
	protected PgPolygonOnElementSet m_poly;
	/**
	 * Additional polygon that represents the shortest path between two user
	 * selected points.
	 */
	protected PgPolygonOnElementSet m_addPoly;

	/**
	 * Point set for drawing the translated vector.
	 */
	protected PgPointSet m_normalBase;
	protected PgVectorField m_normalVec;
	
	// User Parameters/Toggles
	// =======================
	/**
	 * User number (slide widget) for the arclength position on the polygon.
	 */
	protected PuDouble	m_position;
	
	protected PuDouble	m_angle;

	// General view toggles
	// ====================
		protected boolean  m_bShowBackside;
		protected boolean  m_bShowField;


	// Constructor
	//============
	
	public PjTranslation() {
		super("Parallel Translation Demo");
		setFileName(m_defFileName);
		
		// Models selection panel.
		m_import	= new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.addActionListener(this);

		// Default geometry.
		m_geom      = new PgElementSet(3);
		m_geom.setName("Torus");
		m_geom.setDimOfElements(3);
		// This torus is only a placeholder. setGeometry copies imported models into this same
		// object, so polygons built on m_geom stay attached to it.
		m_geom.computeTorus(15, 15, 2., 1.);
		
		// default polygon
		m_poly = new PgPolygonOnElementSet(m_geom);
		m_poly.setName("Polygon on Surface");
		// default additional polygon
		m_addPoly = new PgPolygonOnElementSet(m_geom);
		
		// create a point set for drawing the normal vector
		m_normalBase = new PgPointSet(3);
		m_normalBase.setName("Normal Vector");
		m_normalVec = new PgVectorField(3);
		m_normalVec.setGeometry(m_normalBase);
		m_normalBase.addVectorField(m_normalVec);
		
		// Parameter for letting vector walk along geodesic
		m_position = new PuDouble( "Position", this );
		m_angle = new PuDouble("Angle",this);

		// Initialize only if this class itself is instantiated, not a subclass
		Class thisClass = getClass();
		// init runs only for this exact class; a subclass calls init itself.
		if (thisClass == PjTranslation.class)
			init();
	}

	public void init() {
		super.init();

		m_bShowBackside = false;
		m_bShowField	= false;
		m_geom.showBackface(m_bShowBackside);
		m_geom.showElements(m_bShowField);
		m_poly.setNumVertices(0);
		m_poly.update(m_poly);
		m_normalBase.setNumVertices(0);
		m_normalBase.update(m_normalBase);
		m_addPoly.setNumVertices(0);
		// The upper bound of 10 is only a start value. dragInitial resets it to the polygon
		// length.
		m_position.setDefBounds(0.,10.,0.1,1.);
		m_position.setDefValue( 0.);
		m_position.init();
		// The angle is in degrees and update converts it to radians, e.g. 90 becomes π/2.
		m_angle.setDefBounds(-180.,180.,1.,10.);
		m_angle.setDefValue( 0.0 );
		m_angle.init();
	}

	// Methods
	//========

	/**
	 * Reset project
	 */
	public void reset() {
		// init clears the polygon and the drawn vector, then start reloads the model.
		init();
		start();
	}
	public void start() {
		// Read geometry from source parameter in HTML file.
		PvViewerIf viewer = getViewer();
		if (viewer != null) {
			String model = viewer.getParameter("model");
			// A missing or empty "model" parameter keeps the current file name.
			if (model != null && !model.equals(""))
				setFileName(model);
		}
		// If loading fails, the current geometry (at first the torus) stays in use.
		load();
		addGeometry(m_geom);
		addGeometry(m_poly);
		addGeometry(m_normalBase);
		// set active geometry to elements for correct display environment
		selectGeometry(m_geom);
		// set working mode
		getDisplay().setMajorMode(6);

		super.start();
	}

	/**
	 * Get name of file to read.
	 */
	public String getFileName() {
		return m_fileName;
	}
	
	/**
	 * Set Filename of file.
	 * @param fullFileName;
	 */
	public void setFileName(String fullFileName) {
		// A null name is ignored and the previous name is kept.
		if (fullFileName == null)
			return;
		m_fileName = fullFileName;
		m_defFileName = m_fileName;
	}

	/**
	 * Load surface model.
	 */
	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();
		if (src == m_import) {
			PgGeometryIf impGeom = m_import.getGeometry(0);
			// Only element sets are accepted; any other import leaves the current surface as it
			// is.
			if (impGeom == null || !(impGeom instanceof PgElementSet)) {
				PsDebug.warning("missing geometry, or not of type PgElementSet");				
				return;
			}
			setGeometry((PgElementSet)impGeom);
		}
	}

	/**
	 * Loads a new geometry
	 */
	public boolean load() {
		// The code base and the relative file name are joined without adding a separator.
		boolean bOK = m_import.load(PsConfig.getCodeBase() + m_fileName);
		if (!bOK)
			return false;
		PgGeometryIf impGeom = m_import.getGeometry(0);
		if (impGeom == null || !(impGeom instanceof PgElementSet)) {
			PsDebug.warning("missing geometry, or not of type PgElementSet");				
			return false;
		}
		setGeometry((PgElementSet)impGeom);
		return true;
	}

	/**
	 * Set new geometry
	 */
	public void setGeometry(PgElementSet geom) {

		// Copying into m_geom, rather than replacing the reference, keeps m_poly and m_addPoly
		// bound to the displayed surface.
		m_geom.copy(geom);
		m_geom.setName(geom.getName());
		// The barycentric code below assumes three entries per element, so other element types are
		// triangulated first.
		if (m_geom.getDimOfElements() != 3)
			PgElementSet.triangulate(m_geom);
		// The polygons accept only a triangulated surface, so they are attached once it is one.
		m_poly.setGeometry(m_geom);
		m_addPoly.setGeometry(m_geom);
		if ( !m_geom.hasElementNormals())
			m_geom.makeElementNormals();
		m_geom.showBackface(m_bShowBackside);
		m_geom.showElements(m_bShowField);
		m_geom.update(m_geom);
		fitDisplays();
	}
	
	// Event processing
	// ================
	
	public boolean update( Object event ) {
		if (event == this) 
			return super.update(this);
		else if (event == m_position || event == m_angle) {
			//translate polygon
			if (m_poly.getNumVertices() == 0)
				return true;

			// buffer for results
			PdBary outbase = new PdBary(3);
			PdBaryDir outvec = new PdBaryDir(3);

			// direction of initial vector: turn it a bit
			PdBaryDir vec = new PdBaryDir(3);
			// The start direction (0.2,-0.2,0) has entries that sum to zero, so it is a tangent
			// direction in the first vertex's element. It is turned by the slider angle.
			PwBary.rotateInElement(m_geom,m_poly.getVertexElemInd(0), new PdBaryDir(0.2, -0.2,0.0),
				m_angle.getValue()/180.0*Math.PI, vec, false);

			// Returns the element that holds the translated base point, which is needed to turn
			// barycentric values into 3D.
			int elemInd = PjTranslation.translate(m_poly, m_position.getValue(), vec, outbase, outvec);
			// update normal vector display
			PiVector elem = m_geom.getElement(elemInd);
			PdVector[] vert = m_geom.getVertices();
			// The base point is the barycentric mix of the element's three corner positions.
			PdVector point = outbase.getVertex(null, vert[elem.getEntry(0)], vert[elem.getEntry(1)], vert[elem.getEntry(2)]);
			m_normalBase.setNumVertices(1);
			m_normalBase.setVertex(0, point);
			PdVector normal = new PdVector(3);
			PdBaryDir.getVector(normal, outvec, vert[elem.getEntry(0)], vert[elem.getEntry(1)], vert[elem.getEntry(2)]);
			m_normalVec.setVector(0, normal);
			m_normalVec.update(m_normalVec);

			return super.update( null );
		}
		else 
			return super.update( event );
	}
	// PvPickListenerIf
	// ================

	/**
	 * Extends the polygon by the shortest path to the picked point.
	 * @param event PvPickEvent
	 */
	public void dragInitial(PvPickEvent event) {

		// Picks on other geometries, or outside any element (index -1), are ignored.
		if (event.getGeometry() != m_geom || event.getElementInd() == -1)
			return;
		// get points to connect and guide path:
    	// last point of existing polygon ...
		int nov = m_poly.getNumVertices();
		// ... and point user picked
			m_addPoly = PwGeodesic.getShortest(m_geom, m_poly.getVertexBary(nov-1), 
					m_poly.getVertexElemInd(nov-1), event.getBary(), 
					event.getElementInd(), null, m_addPoly);

		// user cannot cross selected picks.
		if(m_addPoly == null || m_addPoly.getNumVertices() == 0)
			return;

		// determine maximal polygon number and set new maximum
		if(nov > 0 && nov+10 > m_poly.getMaxNumVertices()) { 
			// When fewer than 10 free slots remain, capacity doubles, e.g. 95 vertices with a
			// maximum of 100 gives 190.
			m_poly.setMaxNumVertices(2*nov);
		}

		// finally add a new polygon to the prev one
		m_poly.merge(m_addPoly);

		// update the slide show
		m_poly.update(m_poly);
		// The slider now covers the arclength from 0 to the polygon length.
		m_position.setBounds(0,m_poly.getLength(), 0.01,0.1);
		m_position.update(m_position);
	}
    
    /**
     * Starts the polygon at the picked point, or extends it if it already exists.
     * @param event PvPickEvent
     */
    public void pickInitial(PvPickEvent event) {
    	if (event.getGeometry() != m_geom || event.getElementInd() == -1)
			return;
    	
    	// The first pick only places the start vertex. Later picks append the shortest path to the
    	// picked point.
    	if (m_poly.getNumVertices() == 0) {
			m_poly.setNumVertices(1);
			m_poly.setVertexBary(0, event.getElementInd(), event.getBary());
			m_poly.update(m_poly);
    	} else
    		dragInitial(event);
    }
    
    /**
	 * Parallel translates the given vector vector along the polygon poly, starting
	 * from the first vertex. The vector is translated long a polygon on the surface geom
	 * until length end is reached.
	 * The method returns the element, where the end is reached, and stores the
	 * vector and its base point in the parameters outbase and outvec.
	 * The translation is approximated using the angles of the corner vertices
	 * of the polygon.
	 * @param poly PgPolygonOnElementSet the polygon the vector is walking, long
	 * @param end double the point where to stop (arclength)
	 * @param vector PdBaryDir the vector to be translated
	 * @param outbase PdBary the base point of the translated vector
	 * @param outvec PdBaryDir the translated vector
	 * @return int the element index in geom where the base point of the new vector lies
	 */
	public static int translate(PgPolygonOnElementSet poly, double end, PdBaryDir vector,
			PdBary outbase, PdBaryDir outvec) {

		double currLength = poly.getLength();
		// end is clamped to the range 0 to the polygon length.
		if(end < 0.)
			end = 0.;
		else if(end > currLength)
			end = currLength;

		// special case if the position is at the start of the polygon
		// then simply copy the initial point and vector
		if(end < 1e-9) {
			// A position below 1e-9 counts as the start, so the input vector is returned
			// unchanged.
			outvec.copy(vector);
			outbase.copy(poly.getVertexBary(0));
			return poly.getVertexElemInd(0);
		}
		// normal case
		PgPolygon p = new PgPolygon(3); // a polygon in the plane =  a path
		int vertexInd = 0;
		PgElementSet geom = poly.getGeometry();
		int numVert = poly.getNumVertices();
		// p is refetched on each pass because setNumVertices shortens it. The prefix grows until
		// its length reaches end or the last vertex. For edges 1,1,1 and end 1.5 the loop stops at
		// vertexInd 2, which the decrement turns into 1.
		do {
			vertexInd++;
			// get the path from the first to the (vertexInd+1)-th vertex
			poly.getPolygon(p);
			p.setNumVertices(vertexInd+1);
		} while(p.getLength()+1e-10 < end && vertexInd+1 < numVert);
		// vertexInd now gives us the position of the polygon vertex left to the stop point
		vertexInd--;

		// get this vertex
		int endelem = poly.getVertexElemInd(vertexInd);

		// get the remaining distance
		PdBary nextpoint = new PdBary(3);
		nextpoint.copy(poly.getVertexBary(vertexInd+1));
		int nextelem = poly.getVertexElemInd(vertexInd+1);
		PdBaryDir diff = getDiff(geom,
			poly.getVertexBary(vertexInd), endelem,
			nextpoint, nextelem);

		// move from the last vertex towards the next one by the remaining distance
		double norm = PwBary.norm(geom, endelem, diff, false);
		// The unit direction is scaled by the segment length minus the overshoot
		// p.getLength()-end. With the numbers above this gives 1-0.5 = 0.5.
		diff.multScalar(1./norm);
		diff.multScalar(norm-(p.getLength()-end));
		for(int j = 0; j < 3; j++)
			outbase.setEntry(j, diff.m_data[j] + poly.getVertexBary(vertexInd).getEntry(j));

		double angle;
		
		// get initial angle
		int k = 0;
		PdBaryDir prevDiff = new PdBaryDir(3);
		// Zero-length leading edges (norm below 1e-11) are skipped, so the reference direction is
		// always defined.
		do {
			prevDiff.copy(
				getDiff(geom, poly.getVertexBary(k), poly.getVertexElemInd(k),
				poly.getVertexBary(k+1), poly.getVertexElemInd(k+1)));
			k++;
		} while(PwBary.norm(geom, poly.getVertexElemInd(k-1), prevDiff, false) < 1e-11);
		// angle of the vector against the first non-degenerate edge direction
		angle = PwBary.getOrientedAngle(geom, poly.getVertexElemInd(0), prevDiff, vector, false);

		// final angle,positive edge vectors
		PdBaryDir edgeDir = new PdBaryDir(3);
		PdBary[] vertexBary = poly.getVertexBary();

		// The vector's angle to the path is accumulated vertex by vertex. Afterwards diff, the
		// last segment's direction, is rotated by this total and rescaled to the input vector's
		// length, because diff has an arbitrary length.
		for(int i = 1; i <= vertexInd; i++) {
			PdBary bary = vertexBary[i];

			// get vector on element
			diff.copy(
				getDiff(geom, vertexBary[i], poly.getVertexElemInd(i),
				vertexBary[i+1], poly.getVertexElemInd(i+1)));

			// if vector-length is 0, skip this element
			if(PwBary.norm(geom, poly.getVertexElemInd(i), diff, false) < 1e-11)
				continue;

			// At an edge crossing, angle1+angle2-π is the turn across the edge, e.g. 60°+120°-180°
			// = 0 for a straight pass. Vertices lying on mesh vertices add no turn.
			if((k = PwBary.liesOnEdge(bary)) != -1) {
				// angle between the crossed edge and the current direction
				edgeDir = getPositiveEdge(edgeDir, k);
				double angle1 = PwBary.getOrientedAngle(geom, poly.getVertexElemInd(i), 
					edgeDir, diff, false);
				// now, get the same edge in the previous element and calculate its angle to the previous direction
				edgeDir = getPositiveEdge(edgeDir, geom.getOppVertexLocInd(poly.getVertexElemInd(i), k));
				// The crossed edge is measured again in the previous element, against the previous
				// direction.
				double angle2 = PwBary.getOrientedAngle(geom, poly.getVertexElemInd(i-1), prevDiff, edgeDir, false);
				// now we know how much turn we must undo
				angle -= angle1 + angle2 - Math.PI;
			} else if((k = PwBary.liesOnVertex(bary)) == -1) {
				// Inside an element, the angle from the new direction back to the old one is
				// added, so the vector keeps its direction while the path bends.
				double turn = PwBary.getOrientedAngle(geom, poly.getVertexElemInd(i), diff, prevDiff, false);
				angle += turn;
			}
			prevDiff.copy(diff);
		}
		// create output
		PwBary.rotateInElement(geom, endelem, diff, angle, outvec, false);
		// restore the length of the original vector
		outvec.multScalar(PwBary.norm(geom, poly.getVertexElemInd(0), vector, false)/
			PwBary.norm(geom, endelem, outvec, false));

		return endelem;
	}

	/** Returns the direction from b1 to b2, with b2 expressed in the element of b1. */
	private static PdBaryDir getDiff(PgElementSet geom, PdBary b1, int e1, PdBary b2, int e2) {
		PdBary temp = new PdBary(3);
		int locInd;

		if((locInd = PwBary.liesOnEdge(b2)) != -1) {
			// Neighbouring triangles list a shared edge in opposite order. The two edge entries
			// are therefore swapped when b2 is re-expressed in e1.
			int index = geom.getOppVertexLocInd(e2, locInd);
		       // set value for edge vertices and opp vertex
		       temp.setEntry(index, b2.getEntry(locInd));
		       temp.setEntry((index+1)%3,b2.getEntry((locInd+2)%3));
		       temp.setEntry((index+2)%3,b2.getEntry((locInd+1)%3));
		       temp.setElementInd(b1.getElementInd());
		} else if((locInd = PwBary.liesOnVertex(b2)) != -1) {
			// find vertex in e1 and use that as direction
			int vert = geom.getElement(e2).getEntry(locInd);
			int index = 0;
			for(index = 0; index < 3; index++)
				if(geom.getElement(e1).getEntry(index) == vert)
					break;
			for(int i = 0; i < 3; i++)
				temp.setEntry(i, 0.);
			temp.setEntry(index, 1.);
			temp.setElementInd(b1.getElementInd());
		} else
			temp.copy(b2);
		PdBaryDir diff = new PdBaryDir(3);
		// Both points are now in e1's coordinates, so the entries of the difference sum to zero.
		diff.sub(temp, b1);
		return diff;
	}

	/**
	 * Helper method for getting a vector values of 0, -1, 1 as if it were
	 * going the length of the edge opposite vertex with locInd.
	 */
	private static PdBaryDir getPositiveEdge(PdBaryDir edgeDir, int locInd) {
		if(edgeDir == null) {
			edgeDir = new PdBaryDir(3);
		}
		// For example, locInd 0 gives (0,-1,1), which runs from corner 1 to corner 2.
		edgeDir.m_data[locInd] = 0.; // no component towards the opposite vertex
		edgeDir.m_data[(locInd+1)%3] = -1.;
		edgeDir.m_data[(locInd+2)%3] =  1.; // orient properly (next)
		return edgeDir;
	}

}
