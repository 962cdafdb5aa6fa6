package jvx.geom;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PuCleanMesh;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;
import jv.vecmath.PuVectorGeom;

import jvx.project.PjWorkshop;

/**
 * This class generates symmetric surfaces out of a fundamental domain by using
 * orthogonal symmetry operators. These operators are derived from the given
 * fundamental domain, i.e. they are calculated from its boundaries.
 */

public class PwSymmetry extends PjWorkshop {

	// ///////////////////////////////////////////////////////////////////
	// members

	// Serialization
	public static final long serialVersionUID = 0L;

	// settings
	protected boolean m_cIdGeom, m_cShowBnd, m_showElTexture,
			m_showVerTexture, m_showElBackColor, m_checkGeomOverlap,
			m_showElColor;

	// set if the last handled boundary could not be used for mirroring
	protected boolean m_badBound;

	// default tolerance and half of the shortest point distance, used to
	// decide whether two points are equal
	protected double m_sel, m_short;

	protected PuInteger m_maxdep;
	protected PuInteger m_angle;

	// difference of allowed points
	protected PuDouble m_epsilon;

	// output number
	protected PuInteger m_elementNum;

	// Set of geometries
	// the main geometry without boundaries
	protected PgPointSet m_elSet_NoBdry;

	// the main geometry
	protected PgElementSet m_elSet;

	// the reset geometry
	protected PgElementSet m_resetGeom;

	// the geometry with the marked orbit
	protected PgElementSet m_point_Orbit;

	// the merged geometry
	protected PgElementSet m_overlayGeom;

	// helpers
	protected PgElementSet[] m_boundary;

	// the geometry containing all overlapping points
	protected PgPointSet m_geomOverlap;

	// the mirrored geometries
	protected Vector m_mirrGeom = new Vector();

	// boundaries
	protected PgBndPolygon[] m_bound;

	protected Color m_elColor;

	// results
	protected EquiPoint[] m_eq;

	protected WordPoint[] m_list;

	// info panel
	protected PwSymmetry_IP m_symmIP = new PwSymmetry_IP();

	
	protected int m_maxlength;
	protected int m_splittingDef;
	
	// ///////////////////////////////////////////////////////////////////
	// Constructors

	/**
	 * Constructor creates empty geometry.
	 */
	public PwSymmetry() {
		super("Symmetry generator");
		m_epsilon = new PuDouble("Tolerance", this);
		m_maxdep = new PuInteger("Maximal tree depth", this);
		m_angle = new PuInteger("Splitting angle", this);
		m_elementNum = new PuInteger("# Geometries", this);
		m_list = new WordPoint[0];
		m_eq = new EquiPoint[0];
		m_point_Orbit = new PgElementSet();
		// only call init() if this is exactly this class, not a subclass.
		{
			// init() runs only when the runtime class is exactly PwSymmetry, so a subclass must
			// call init() itself once its own fields exist. seenClass caches the looked-up Class
			// object so later constructions skip Class.forName.
			Class c1 = getClass(), c2;
			if ((c2 = seenClass) == null) {
				try {
					c2 = Class.forName("jvx.geom.PwSymmetry");
				}
				catch (ClassNotFoundException x) {
					throw new NoClassDefFoundError(x.getMessage());
				}
				seenClass = c2;
			}
			if (c1 == c2) {
				init();
			}
		}
	}
	static Class seenClass;
	
	public void init() {
		super.init();
		// show boundaries by default
		m_cShowBnd = true;
		// epsilon
        m_epsilon.setDefBounds(0.001, 1.0, 0.001, 0.01);
		m_epsilon.setDefValue(0.001);
		m_epsilon.init();
		// Depth of Tree
		m_maxdep.setDefBounds(1, 10, 1, 2);
		m_maxdep.setDefValue(1);
		m_maxdep.init();
		// RealAngle
		m_angle.setDefBounds(10, 170, 1, 10);
		m_splittingDef = 120;
		m_angle.setDefValue(m_splittingDef);
		m_angle.init();	
		//Number of geometries
		m_elementNum.setDefBounds(1, 1, 1, 10);
		m_elementNum.setDefValue(1);
		m_elementNum.init();	
	}


	// ///////////////////////////////////////////////////////////////////
	// methods

	/**
	 * This method sets the geometry and its values..
	 */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		// The geometry must be a PgElementSet, or the cast throws.
		m_elSet = (PgElementSet) geom;
		m_resetGeom = m_elSet;
		m_elSet_NoBdry = new PgElementSet();
		m_geomOverlap = new PgPointSet();
		m_elSet.setName("Object with symmetries");
		m_elSet.setEnabledIndexLabels(false);
		m_elSet.setGlobalVertexSize(1.0);
		m_elSet.showVertices(false);
		// m_short is half the shortest vertex distance, e.g. 0.25 gives 0.125. It serves as the
		// point-equality tolerance for boundary and overlap tests, so distinct mesh vertices never
		// compare equal.
		m_short = getShortestPointDist(m_elSet) / 2.0;
		//Default: m_sel = 0.04
		m_sel = 0.04;
		m_epsilon.setValue(m_sel);
		m_point_Orbit.setGlobalVertexSize(9);
		m_point_Orbit.setGlobalVertexColor(Color.pink);
		m_point_Orbit.showVertices(true);
		m_point_Orbit.setEnabledIndexLabels(true);
		m_point_Orbit.setName("point Orbit");
		// Colours must be saved before any recolouring, since restoreColors reads these fields.
		saveColors();
		showBoundaries(m_cShowBnd);
	}

	/**
	 * This method supplies the steering mechanism.
	 */
	public boolean update(Object event) {

		// Update tolerance
		if (event == m_epsilon) {
			// The tolerance and depth are read only when symmetries are computed, so a change
			// needs no immediate work.
			return true;
		}

		// Update maximum tree depth
		if (event == m_maxdep) {
			return true;
		}

		// Update splitting angle
		if (event == m_angle) {
			// Update boundaries
			if (m_cShowBnd) {
				// showBoundaries(true) rebuilds m_bound at the new angle, so it is non-null for
				// the loop below.
				showBoundaries(true);
				for (int i = 0; i < m_bound.length; i++) {
					m_bound[i].update(m_bound[i]);
				}
				m_display.update(m_display);
				return true;
			}
			return true;
		}

		// Update selected number of geometries shown
		if (event == m_elementNum) {
			showMirroredGeoms(m_elementNum.getValue(), m_elSet);
			m_display.update(m_display);
			return true;
		}
		
		return super.update(event);
	}

	// ///////////////////////////////////////////////////////////////////
	// BUTTONS

	public void reset() {
		//Clear Scene
		m_display.removeGeometries();
		//Delete mirrored gemoetries
		m_mirrGeom.removeAllElements();
		//Reset Element Number to 1
		m_elementNum.setBounds(1,1);
		m_elementNum.setValue(1);
		//Reset Geometry again
		m_maxdep.setValue(1);
		m_angle.setValue(m_splittingDef);
		m_epsilon.setValue(m_sel);
		// Restores the geometry first passed to setGeometry.
		m_elSet = m_resetGeom;
		m_display.addGeometry(m_elSet);
		// Clear all functions applied to geometry
		resetOptions();
		m_display.fit();
		m_display.update(m_display);
	}

	
	// ///////////////////////////////////////////////////////////////////
	// make things happen

	public void resetOptions() {
		colorGeoms(false);
		showBoundaries(false);
		m_symmIP.m_cShowBound.setState(false);
	}

	public void setCheckGeometricOverlap(boolean check) {
		this.m_checkGeomOverlap = check;
	}

	/**
	 * Shows the first elemNum stored copies and hides the rest. The passed geometry is removed
	 * because the identity image already stands in for it. Does nothing when no copies are stored.
	 */
	public void showMirroredGeoms(int elemNum, PgElementSet geom){
		//Check for valid geometry
		if (m_mirrGeom.size() > 0){
			//First, remove initial geometry
			if (m_display
					.containsGeometry(geom)) {
				m_display.removeGeometry(geom);
			}
			//Then, show accordingly many geometries
			for (int i=0; i < m_mirrGeom.size(); i++){
				//Add geometry...
				if (i < elemNum){
					m_display.addGeometry((PgElementSet) m_mirrGeom.elementAt(i));
				}
				//...or remove redundant ones
				else{
					if (m_display.containsGeometry((PgElementSet) m_mirrGeom.elementAt(i))){
						m_display.removeGeometry((PgElementSet) m_mirrGeom.elementAt(i));
					}
				}
			}
			//Finally, select first geometry of local geometry vector
			m_display.selectGeometry((PgElementSet) m_mirrGeom.elementAt(0));
		}
	}
	
	public void showAllGeoms(){
		//Check for valid geometry
		if (m_mirrGeom != null && !m_mirrGeom.isEmpty()){
			// Merges all stored copies, not only the visible ones as mergeVis does.
			m_elSet = mergeGeoms(m_epsilon.getValue());
				m_display.removeGeometries();
				m_elSet.showVertices(false);
				m_display.addGeometry(m_elSet);
				m_display.addGeometry(m_point_Orbit);
		}
		else{
			PsDebug.warning("The geometry cannot be merged as there are no mirrored geometries."
					+ " Reasons for this could be:\n1.) The geometry has not yet been mirrored\n"
					+ "2.) The geometry has no symmetries and therefore was not mirrored\n"
					+ "3.} The geometry has already been merged");
		}
	}
	
	public void partialMerge(){
		//Check if the mirrored geometries vector is not empty
		if (m_mirrGeom != null && m_mirrGeom.size() > 0){
			m_overlayGeom = new PgElementSet();
			for(int i=0; i < m_mirrGeom.size(); i++){
				//Check if the geometry is currently seen in the display
				if(m_display.containsGeometry((PgElementSet) m_mirrGeom.elementAt(i))){
					//Add the visible geometry to the merged geometry.
					m_overlayGeom.merge((PgElementSet) m_mirrGeom.elementAt(i));
				}
				//If not visible then remove geometry from vector and decrease number of geometries
				else{
					// The index is decremented so the element that moved into slot i is not
					// skipped. The selectable count shrinks by one with each removal.
					m_mirrGeom.removeElement(m_mirrGeom.elementAt(i));
					//Decrease redundantly indexed geometry
					i--;					
					//Decrease local number of geometries
					m_elementNum.setBounds(1,m_elementNum.getMax()-1);
					m_elementNum.setValue(Math.min(m_elementNum.getValue(), m_mirrGeom.size()));
				}
			}
			
			//Show new merged geometry
			m_overlayGeom.setGlobalVertexSize(3.0);
			m_overlayGeom.showEdges(false);
			m_overlayGeom.showVertices(false);
			m_overlayGeom.showElements(false);
			m_display.addGeometry(m_overlayGeom);
			m_display.selectGeometry(m_overlayGeom);
			m_display.update(m_display);
		}
	}

	/**
	 * The stored copies are combined regardless of visibility, then removed from the display and
	 * the list. Vertices closer than eps are identified before equal elements are merged.
	 */
	protected PgElementSet mergeGeoms(double eps){
		PgElementSet geometry = new PgElementSet();
		for (int i=0; i < m_mirrGeom.size(); i++)
		{
			geometry.merge((PgElementSet)m_mirrGeom.elementAt(i));	
		}
		
		for (int i=0; i < m_mirrGeom.size(); i++){
			if (m_display.containsGeometry((PgElementSet) m_mirrGeom.elementAt(i))){
				m_display.removeGeometry((PgElementSet)m_mirrGeom.elementAt(i));
			}
		}
		
		m_mirrGeom.removeAllElements();
		//Reset Element Number to 1
		m_elementNum.setBounds(1,1);
		m_elementNum.setValue(1);
		
		PuCleanMesh.identifyVertices(geometry, eps);
        PwCleanMesh.identifyEqualElements(geometry);
        return geometry;    
	}
	
	public void mergeVis() {
		resetOptions();
		if (!m_mirrGeom.isEmpty()){
			//Delete non-visible geometries from stored list
			for (int i=0; i<m_mirrGeom.size(); i++){
				if(!m_display.containsGeometry((PgElementSet) m_mirrGeom.elementAt(i))){
					m_mirrGeom.removeElement(m_mirrGeom.elementAt(i));
					//Decrease redundantly indexed geometry
					i--;
				}
			}
			m_elSet = mergeGeoms(m_epsilon.getValue());
			m_elSet.showVertices(false);
			m_display.addGeometry(m_elSet);
	
			for (int i= 0; i < m_mirrGeom.size(); i++){
				m_display.removeGeometry((PgElementSet) m_mirrGeom.elementAt(i));
			}
			m_display.update(m_display);
			m_mirrGeom = new Vector();
		}
		else{
			PsDebug.warning("The geometry cannot be merged as there are no mirrored geometries."
					+ " Reasons for this could be:\n1.) The geometry has not yet been mirrored\n"
					+ "2.) The geometry has no symmetries and therefore was not mirrored\n"
					+ "3.} The geometry has already been merged");
		}
	}

	// ///////////////////////////////////////////////////////////////////
	// mathematical background
	
	// grob angenaeherter Normalenvektor einer Flaeche, gebildet aus drei
	// Punkten
	//
	public PdVector approxNormal(PdVector p, PdVector q, PdVector r) {
		// The result is not normalized. It is zero when the three points are collinear.
		PdVector v = PdVector.subNew(p, q);
		PdVector w = PdVector.subNew(p, r);
		PdVector normal = PdVector.crossNew(v, w);
		return normal;
	}

	// ///////////////////////////////////////////////////////////////////
	// Visualization of results

	
	// Colors each geometry, which the display is able to handle (looks good)
	public void colorGeoms(boolean show) {
		m_cIdGeom = show;
		m_symmIP.m_cIdentGeom.setState(show);
		if (show) {
			float h = 0.16f, s = 1.00f, b = 1.00f;
			if ((m_mirrGeom != null) && (m_mirrGeom.size()>0)){
				for (int i = 0; i < m_mirrGeom.size(); i++) {
					Color farbe;
					farbe = new Color(Color.HSBtoRGB(h, s, b));
					showProperties((PgElementSet)m_mirrGeom.elementAt(i), farbe);
					h = (h + 0.3073f) % 1f;
					// Saturation and brightness stay in [0.5, 1). For example, saturation runs
					// 1.0, 0.8687, 0.7374, 0.6061, 0.9748 and brightness 1.0, 0.87, 0.74, 0.61,
					// 0.98.
					s = (s - 0.1313f) % 0.5f + 0.5f;
					b = (b - 0.13f) % 0.5f + 0.5f;
				}
			} else {
				// set color and show scene.
				Color farbe;
				farbe = new Color(Color.HSBtoRGB(h, s, b));
				showProperties(m_elSet, farbe);
				m_elSet.update(m_elSet);
			}
		} else {
			// restore original scene.
			if ((m_mirrGeom != null) && (m_mirrGeom.size()>0)){
				for (int i = 0; i < m_mirrGeom.size(); i++) {
					restoreColors((PgElementSet)m_mirrGeom.elementAt(i));
				}
			} else {
				restoreColors(m_elSet);
			}
		}
	}

	// save the color properties.
	public void saveColors() {
		m_showElTexture = m_elSet.isShowingElementTexture();
		m_showVerTexture = m_elSet.isShowingVertexTexture();
		m_showElBackColor = m_elSet.isShowingElementBackColor();
		m_showElColor = m_elSet.isShowingElementColors();
		m_elColor = m_elSet.getGlobalElementColor();
	}

	// restore the original color properties.
	public void restoreColors(PgElementSet geom) {
		// Element texture takes priority over vertex texture, which takes priority over colours.
		// These are the settings saved by saveColors in setGeometry.
		if (m_showElTexture) {
			geom.showElementTexture(true);
		}
		else if (m_showVerTexture) {
			geom.showVertexTexture(true);
		}
		else {
			if (m_showElColor) {
				geom.showElementColors(true);
			}
			else {
				geom.setGlobalElementColor(m_elColor);
			}
			if (m_showElBackColor) {
				geom.showElementBackColor(true);
			}
		}
		geom.update(geom);
	}

	// shows the geometry in a single given color
	protected void showProperties(PgElementSet geom, Color farbe) {
		geom.showElementTexture(false);
		geom.showVertexTexture(false);
		geom.showElementBackColor(false);
		geom.showElementColors(false);
		geom.setGlobalElementColor(farbe);
		geom.update(geom);
	}

	// ///////////////////////////////////////////////////////////////////
	// boundary manipulations

	// selects the boundaries which contain at min. two selected points
	public int[] selectBoundaries(PgPolygon[] bound, PgPointSet selPoints) {
		PiVector selVec = new PiVector();
		if ((bound != null) && (bound.length > 0)) {
			int[] selInd = new int[bound.length];
			for (int i = 0; i < bound.length; i++) {
				vertices:
				for (int j = 0; j < bound[i].getNumVertices(); j++) {
					for (int k = 0; k < selPoints.getNumVertices(); k++) {
						if (epsEqual(bound[i].getVertex(j), selPoints
								.getVertex(k), m_short)) {
							selInd[i]++;
							if (selInd[i] > 1) {
								selVec.addEntry(i);
								break vertices;
							}
						}
					}
				}
			}
		}
		else {
			PsDebug.warning("No boundary has been created, yet.");
		}
		return selVec.getEntries();
	}

	public PgBndPolygon[] makeBoundaries(int critAngle, PgElementSet geom) {
		//Remove marks that exist on geometry
		PwIdentify.removeMarks(geom);
		PwCleanMesh.markCornerVertices(geom, critAngle);
		PwBoundary.makeBoundary(geom);
		PgBndPolygon[] tmpBound = geom.getBoundaries();
		Vector tBound = new Vector();
		for (int i=0; i<tmpBound.length; i++){
			// Boundaries of dimension -1 (empty) or 0 (single point) are dropped here, so they can
			// never be chosen for mirroring.
			if (getPolyDimension(tmpBound[i])>0) {
				tBound.addElement(tmpBound[i]);
			}
		}
		PgBndPolygon[] bound = new PgBndPolygon[tBound.size()];
		for (int i=0; i<bound.length; i++){
			bound[i] = (PgBndPolygon) tBound.elementAt(i);
			bound[i].showVertices(false);
			int nov =bound[i].getNumVertices();
			for (int j=0; j<nov; j++){
				// Tag 1 is the selection tag read by selectPoints. It is cleared on every vertex
				// of the kept boundaries.
				bound[i].getVertex(j).clearTag(1);
			}
		}
		PwIdentify.removeMarks(geom);
		for (int i=0; i<bound.length; i++){
			// Boundary vertices closer than m_short are merged, so near-duplicate points do not
			// distort the dimension test.
			PuCleanMesh.identifyVertices(bound[i], m_short);
		}
	return bound;
	}
	
	

	
    // show the modified boundaries.
	public void showBoundaries(boolean show) {
		if (show) {
			// draw boundaries for the geometry.
			clearOldBoundaries();
			int critAngle = m_angle.getValue();
			m_bound = makeBoundaries(critAngle, m_elSet);
			showBoundaries(m_bound);
		}
		else {
			clearOldBoundaries();
		}
		m_display.update(m_display);
	}

	// show the given boundaries and add them to the display-scene.
	public void showBoundaries(PgBndPolygon[] bound) {
		int r, g, b;
		r = 102;
		g = 215;
		b = 170;
		for (int i = 0; i < bound.length; i++) {
			Color col = new Color(r, g, b);
			bound[i].setGlobalVertexColor(col);
			bound[i].setGlobalEdgeColor(col);
			bound[i].setGlobalEdgeSize(4);
			bound[i].setGlobalVertexSize(1);
			bound[i].setName(new StringBuffer("boundary_").append(i).toString());
			m_display.addGeometry(bound[i]);
			// Taking each component modulo 255 keeps it in 0..254, which Color accepts.
			r = (r + 152) % 255;
			g = (g + 37) % 255;
			b = (b + 93) % 255;
		}
	}

	// clear the previous calculated boundaries.
	protected void clearOldBoundaries() {
		if (m_bound != null) {
			for (int i = 0; i < m_bound.length; i++) {
				if (m_display.containsGeometry(m_bound[i])) {
					m_display.removeGeometry(m_bound[i]);
				}
			}
			m_bound = null;
		}
	}

	// ///////////////////////////////////////////////////////////////////
	// actions

	public PgPointSet selectPoints(PgElementSet geom) {
		PgPointSet selPoints = new PgPointSet();
		for (int i = 0; i < geom.getNumVertices(); i++) {
			if (geom.hasTagVertex(i, 1)) {
				selPoints.addVertex(geom.getVertex(i));
			}
		}
		return selPoints;
	}
	
	// mirrors along the selected boundaries.
	public void mirrorAlongSelected() {
		if (m_elSet != null){
			//Check for selected geometry
			if(m_display.containsGeometry(m_elSet)){
		   		PgPointSet selPoints = selectPoints(m_elSet);
				if (m_bound == null) {
					m_bound = makeBoundaries(m_angle.getValue(), m_elSet);
				}
				int[] selected = selectBoundaries(m_bound, selPoints);
				Vector tmat = new Vector();
				PdMatrix id = new PdMatrix(4);
				id.setIdentity();
				// The identity comes first so the original piece stays among the copies. A length
				// above 1 therefore means at least one usable mirror.
				tmat.addElement(id);
				for (int i = 0; i < selected.length; i++) {
					PdMatrix M = mirrorBoundary(selected[i], m_bound, m_elSet);
					if (!m_badBound) {
						tmat.addElement(M);
					}
				}
				int matlen = tmat.size();
				PdMatrix[] mat = PdMatrix.realloc(null, matlen, 4, 4);
				for (int i = 0; i < matlen; i++)
					mat[i] = (PdMatrix) tmat.elementAt(i);
				PwIdentify.removeMarks(m_elSet);
				if (mat.length > 1) {
					createGeo(mat);
				}
				else
					PsDebug.warning("No mirror-planes or edges found.");
			}
			else{
				//Check for merged geometry
				if (m_overlayGeom != null){
				PgPointSet selPoints = selectPoints(m_overlayGeom);
				//save initial size
				int initialSize = m_mirrGeom.size();
				//mirror every previously mirrored geom again
				for (int i=0; i<initialSize; i++){
					Vector tmat = new Vector();
					PgElementSet currGeom = (PgElementSet) m_mirrGeom.elementAt(i);
					PgBndPolygon[] bound = makeBoundaries(m_angle.getValue(), currGeom);
					int[] selected = selectBoundaries(bound, selPoints);
					for (int j = 0; j < selected.length; j++) {
						PdMatrix M = mirrorBoundary(selected[j], bound, currGeom);
						if (!m_badBound) {
							tmat.addElement(M);
						}
					}
				
					int matlen = tmat.size();
					PdMatrix[] mat = PdMatrix.realloc(null, matlen, 4, 4);
					for (int j = 0; j < matlen; j++){
						mat[j] = (PdMatrix) tmat.elementAt(j);
						PgGeometry mima = (PgGeometry) currGeom.reflect((PdMatrix) mat[j], true, true);
						m_mirrGeom.addElement(mima);
					}
					m_maxlength= m_mirrGeom.size();
					//After this, visualize newly mirrored geometry
					showMirroredGeoms(m_maxlength, currGeom);
				}
				//Reset Options: Element Number, Boundaries and colors
				m_elementNum.setBounds(1,m_maxlength);
				m_elementNum.setValue(m_maxlength);
				showBoundaries(m_symmIP.m_cShowBound.getState());
				colorGeoms(m_symmIP.m_cIdentGeom.getState());
				if (m_overlayGeom != null){
					if (m_display.containsGeometry(m_overlayGeom)){
						m_display.removeGeometry(m_overlayGeom);
					}
				}
				//Finally, fit the view and update display
				m_display.fit();
				m_display.update(m_display);
				}
				else{
					PsDebug.warning("The geometries must be merged or all must be selected before they can be mirrored.");
				}
			}
		}
		else{
			PsDebug.warning("There is no geometry to be considered, please load one.");
		}
	}
	

	// mirror along the given boundary#i.
	public PdMatrix mirrorBoundary(int i, PgBndPolygon[] bound,
			PgElementSet geom) {
		PdVector p;
		// The boundary array passed in is replaced by boundaries rebuilt from geom, so index i
		// refers to the rebuilt array. m_bound is filled only when it was still null.
		bound = makeBoundaries(m_angle.getValue(),geom);
		if (m_bound == null){
			m_bound = bound;
		}
		int boundDim = getPolyDimension(bound[i]);
		PdMatrix mirrorMat = new PdMatrix(4);
		// Only the line and planar cases clear this flag. Callers must read m_badBound right after
		// each call, before the next call resets it.
		m_badBound = true;
		switch (boundDim) {
		case -1:
			PsDebug.warning("The boundary #" + i
					+ " is empty and is therefore ignored at mirroring.");
			break;
		case 0:
			PsDebug
					.warning("The boundary #"
							+ i
							+ " consists of a single point only and is therefore ignored at mirroring.");
			break;
		case 1:
			// Direction from vertex 0 to vertex 1. A one-dimensional boundary lies on this line,
			// so the operator is built from that line.
			p = PdVector.copyNew(bound[i].getVertex(1));
			p.sub(bound[i].getVertex(0));
			mirrorMat = PuReflect.rotateLine(bound[i].getVertex(0), p);
			m_badBound = false;
			break;
		case 2:
			// A closed boundary repeats its first vertex at the end, so that duplicate is skipped.
			// For example, 9 vertices with the last equal to the first give end 7 and middle 3.
			// The plane then passes through vertices 0, 3 and 7.
			int end = bound[i].getNumVertices() - 1;
				if (epsEqual(bound[i].getVertex(bound[i].getNumVertices() - 1),
						bound[i].getVertex(0), m_short)) {
					end = end - 1;
				}
			int middle = (int) (Math.floor(end) / 2);
			mirrorMat = PuReflect.planeReflect(bound[i].getVertex(0), bound[i]
					.getVertex(middle), bound[i].getVertex(end));
			m_badBound = false;
			break;
		case 3:
			PsDebug.warning("The boundary #"
							+ i
							+ " is three-dimensional, therefore no mirroring is possible.\n"
							+ "If you want to mirror here, try to split the boundary by increasing the splitting angle.");
			break;
		default:
			PsDebug
					.warning("An error occured: The dimension of boundary #" + i
							+ " could not be determined.");
			break;
		}
		return mirrorMat;
	}

	// returns the dimension of a polygon: -1 := empty 0 := point only 1 :=
	// edge only 2 := planar 3 := three-dimensional
	public int getPolyDimension(PgPointSet poly) {
		// Dimension uses the user tolerance m_epsilon, not m_short. Vertices between i and j
		// already lie within eps of the line through vertices 0 and i, so only vertices after j
		// are tested against the plane.
		double eps = m_epsilon.getValue();
		int dim = -1;
		if (poly.getNumVertices() > 0) {
			dim = 0;
			for (int i = 1; i < poly.getNumVertices(); i++) {
				PdVector vert0 = poly.getVertex(0);
				PdVector verti = poly.getVertex(i);
				if (!epsEqual(vert0, verti, eps)) {
					dim = 1;
					for (int j = i + 1; j < poly.getNumVertices(); j++) {
						PdVector vertj = poly.getVertex(j);
						PdVector normal = new PdVector(3);
						normal = approxNormal(vert0, verti, vertj);
						// The cross product's length is twice the triangle's area, so the
						// threshold scales with point spacing as well as collinearity.
						if (normal.length() > eps) {
							dim = 2;
							normal.normalize();
							for (int k = j + 1; k < poly.getNumVertices(); k++) {
								PdVector vertk = poly.getVertex(k);
								if (Math.abs(PuVectorGeom.distOfPointToPlane(vertk, vert0, normal)) > eps) {
									dim = 3;
									return dim;
								}
							}
							return dim;
						}
					}
					return dim;
				}
			}
			return dim;
		}
		return dim;
	}

	// Method for getting geometries
	public void getSymmAndGeom() {
		// Get the symmetry operations of the fundamental domain, which also
		// builds the tree of words
		int m_maxdepth = m_maxdep.getValue();
		int critAngle = m_angle.getValue();
		// getSymmetries fills m_list as a side effect, so it must run before getWords reads
		// m_list.
		PdMatrix[] M = getSymmetries(m_maxdepth, critAngle, m_epsilon.getValue());
		PiVector[] words = getWords(m_list);
		PdMatrix[] mat = getWordMatrices(words, M);
		createGeo(mat);
		m_elSet.setVisible(true);
		m_elSet.update(m_elSet);
		
	}

	// method for moving geometry to the matrix points
	public void createGeo(PdMatrix[] mat) {
		int overlp = 0;
		matrices:
		for (int i = 0; i < mat.length; i++) {
			// m_geomOverlap keeps growing across calls and is replaced only in setGeometry. An
			// image is skipped as soon as one of its interior vertices matches a stored one.
			if (m_checkGeomOverlap) {
				PgGeometry mima_nbdry = (PgGeometry) m_elSet_NoBdry.reflect((PdMatrix) mat[i], true, true);
				for (int j = 0; j < m_elSet_NoBdry.getNumVertices(); j++) {
					for (int k = 0; k < m_geomOverlap.getNumVertices(); k++)
						if (epsEqual(mima_nbdry.getVertex(j), m_geomOverlap.getVertex(k), m_short)) {
							overlp++;
							// skip this matrix, its image would overlap an existing one
							continue matrices;
						}
				}
				for (int j = 0; j < m_elSet_NoBdry.getNumVertices(); j++) {
					m_geomOverlap.addVertex(mima_nbdry.getVertex(j));
				}
			}
			PgGeometry mima = (PgGeometry) m_elSet.reflect((PdMatrix) mat[i], true, true);
			// New copies are appended to any mirrors already stored; m_mirrGeom is not cleared
			// here.
			m_mirrGeom.addElement(mima);
		}
		if (overlp > 0)
			System.out.println(overlp + " geometric overlaps were blocked.");
		m_maxlength = m_mirrGeom.size();
		m_elementNum.setBounds(1, m_maxlength);
		m_elementNum.setValue(m_maxlength);
		showMirroredGeoms(m_maxlength,m_elSet);
		showBoundaries(m_symmIP.m_cShowBound.getState());
		colorGeoms(m_symmIP.m_cIdentGeom.getState());
		m_display.fit();
		m_display.update(m_display);
	}

	// getSymmetries; liefert eine Liste von symmetrieerhaltenden Abbildungen,
	// die
	// auf einem Punkt in einem vorgegebenem Fundamentalbereich angewendet,
	// die Punkte des Orbits dieses Punktes erzeugen:
	// Parameter: 1.) m_maxdepth := maximale Tiefe des Baums
	// 2.) critAngle := Winkel bei der Flaechen-Identifizierung
	// 3.) eps := Toleranz die fuer Punktgleichheit zugelassen wird.
	public PdMatrix[] getSymmetries(int m_maxdepth, int critAngle, double eps) {
		PgBndPolygon[] bound = makeBoundaries(critAngle,m_elSet);
		PdMatrix[] M = getSymmetryMatrices(bound);
		PdVector p = getHomogCenter(m_elSet);
		
		
		//calculate the point tree and get equivalent points
		getTreeAndEqui(p, M, M.length, eps, m_maxdepth);
		
		if (m_checkGeomOverlap) {
			// A copy of the geometry without its boundary vertices (tag 2, within m_short).
			// Neighbouring copies touch exactly along these vertices, so sharing them must not
			// count as overlap.
			m_elSet_NoBdry.copy(m_elSet);
			for (int i = 0; i < m_elSet_NoBdry.getNumVertices(); i++) {
				for (int j = 0; j < bound.length; j++) {
					for (int k = 0; k < bound[j].getNumVertices(); k++) {
						if (epsEqual(bound[j].getVertex(k), m_elSet_NoBdry
								.getVertex(i), m_short)) {
							m_elSet_NoBdry.setTagVertex(i, 2);
						}
					}
				}
			}
			m_elSet_NoBdry.removeMarkedVertices();
		}
		return M;
	}

	// Symmetry matrices from mirror matrices,
	// Parameter: 1.) bound := boundaries
	public PdMatrix[] getSymmetryMatrices(PgPolygon[] bound) {
		Vector SymMat = new Vector();
		PdMatrix[] M;
		for (int i = 0; i < bound.length; i++) {
			// Each index refers to the boundaries that mirrorBoundary rebuilds from m_elSet; bound
			// only sets the loop count.
			PdMatrix temp = mirrorBoundary(i, m_bound, m_elSet);
			if (!m_badBound)
				SymMat.addElement(temp);
		}
		if (SymMat.size() > 0) {
			int matDim = ((PdMatrix) SymMat.elementAt(0)).getISize();
			M = PdMatrix.realloc(null, SymMat.size(), matDim, matDim);
			for (int i = 0; i < SymMat.size(); i++) {
				M[i] = (PdMatrix) SymMat.elementAt(i);
			}
			return M;
		}
		// No usable boundary still yields one identity matrix, so later array code never sees an
		// empty list.
		PsDebug.warning("No symmetries found. Try changing parameters.");
		M = PdMatrix.realloc(null, 1, 4, 4);
		M[0].setIdentity();
		return M;
	}

	// Return tree and equivalent geometric points
	public void getTreeAndEqui(PdVector start, PdMatrix[] M, int numMatrices,
			double eps, int m_maxdepth) {
		Vector equiwords = new Vector();
		Vector worklist = new Vector();
		EquiPoint equivalent = new EquiPoint();
		WordPoint node = new WordPoint();
		node.p = start;
		node.parent = -1;
		node.letter = -1;
		worklist.addElement(node);

		// Nodes are appended breadth-first with nondecreasing level, so stopping at the first node
		// whose level reaches m_maxdepth ends the whole pass. With m_maxdepth 0 there is no depth
		// limit, and the loop ends only when no image adds a new point.
		for (int k = 0; (k < worklist.size())
				&& ((((WordPoint) worklist.elementAt(k)).level < m_maxdepth) || (m_maxdepth == 0)); k++) {
			for (int i = 0; i < numMatrices; i++) {
				PdVector check;
				check = (PdVector) matmult(M[i],
						((WordPoint) worklist.elementAt(k)).p);
				int j;
				// When the image matches a known point within tolerance, the two words that reach
				// it form a relation and are recorded. Otherwise the image becomes a new tree
				// node, remembering its parent index and the matrix index (letter) that produced
				// it.
				j = hasEquivPoint(worklist, check, eps);
				if (j >= 0) {
					equivalent = getEquiWords(i, j, k, worklist);
					equiwords.addElement(equivalent);
				}
				else {
					node = new WordPoint();
					node.p = check;
					node.parent = k;
					node.letter = i;
					node.level = ((WordPoint) worklist.elementAt(k)).level + 1;
					worklist.addElement(node);
				}
			}
		}

		// Transfer equivalent points from vector to array
		int colen = equiwords.size();
		m_eq = new EquiPoint[colen];
		for (int i = 0; i < colen; i++) {
			m_eq[i] = (EquiPoint) equiwords.elementAt(i);
		}

		// Transfer global list into array
		int len = worklist.size();
		m_list = new WordPoint[len];
		for (int i = 0; i < len; i++) {
			m_list[i] = (WordPoint) worklist.elementAt(i);
		}
	}

	// erzeugt Liste aller Punkte, die die mit Matrizen M erzeugt werden;
	public WordPoint[] makeTree(PdVector start, PdMatrix[] M, int numMatrices,
			double eps) {
		Vector worklist = new Vector();
		WordPoint node = new WordPoint();
		node.p = start;
		node.parent = -1;
		node.letter = -1;
		worklist.addElement(node);

		// Only every second list entry, indices 0, 2, 4, ..., is expanded here, and there is no
		// depth limit.
		for (int k = 0; k < worklist.size(); k = k + 2)
			for (int i = 0; i < numMatrices; i++) {
				PdVector check = (PdVector) matmult(M[i],
						((WordPoint) worklist.elementAt(k)).p);
				int j = hasEquivPoint(worklist, check, eps);
				if (j == -1) {
					node = new WordPoint();
					node.p = check;
					node.parent = k;
					node.letter = i;
					worklist.addElement(node);
				}
			}

		// Transfer global list into array
		int len = worklist.size();
		WordPoint[] list = new WordPoint[len];
		for (int i = 0; i < len; i++) {
			list[i] = (WordPoint) worklist.elementAt(i);
		}
		return list;
	}

	// get equivalent points in a fundamental region
	// return an array with pairs of equivalent words
	public EquiPoint[] getEquivalents(PdVector start, PdMatrix[] M,
			int numMatrices, double eps) {
		Vector equiwords = new Vector();
		Vector worklist = new Vector();
		EquiPoint equivalent = new EquiPoint();
		WordPoint node = new WordPoint();
		node.p = start;
		node.parent = -1;
		node.letter = -1;
		worklist.addElement(node);

		for (int k = 0; k < worklist.size(); k++)
			for (int i = 0; i < numMatrices; i++) {
				PdVector check = (PdVector) matmult(M[i],
						((WordPoint) worklist.elementAt(k)).p);

				// point already known: record the pair of equivalent words
				int j = hasEquivPoint(worklist, check, eps);
				if (j >= 0) {
					equivalent = getEquiWords(i, j, k, worklist);
					equiwords.addElement(equivalent);
				}
				// haven't seen the point, so put it to the worklist
				else {
					node = new WordPoint();
					node.p = check;
					node.parent = k;
					node.letter = i;
					worklist.addElement(node);
				}
			}
		int colen = equiwords.size();
		EquiPoint[] eq = new EquiPoint[colen];
		for (int i = 0; i < colen; i++) {
			eq[i] = (EquiPoint) equiwords.elementAt(i);
		}
		return eq;
	}

	public EquiPoint getEquiWords(int i, int j, int k, Vector list) {
		EquiPoint equiwords = new EquiPoint();
		// word1 is the path to the already-known point j. word2 is the path to node k with letter
		// i appended.
		equiwords.word1 = getWord(j, list);
		equiwords.word2 = getWord(k, list);
		equiwords.word2.addEntry(i);
		return equiwords;
	}

	// kehrt list mit den entsprechenden Abbildungsmatrizen um;
	public PdMatrix[] getWordMatrices(PiVector[] words, PdMatrix[] M) {
		PdMatrix[] Matrices = PdMatrix.realloc(null, words.length);
		// M must hold at least one matrix; getSymmetryMatrices always returns one, the identity
		// when nothing was found. Identity rows overwrite res in place, which is why each result
		// is stored as a copy.
		PdMatrix res = new PdMatrix(M[0].getSize());
		for (int i = 0; i < words.length; i++) {
			// The product M[w0]*M[w1]*...*M[wn] applied to a column vector applies w_n first and
			// w0 last. That matches the leaf-to-root order of getWord, so the matrix maps the
			// start point onto the node's point.
			if (words[i].getEntry(0) >= 0) {
				res = PdMatrix.copyNew(M[words[i].getEntry(0)]);
				for (int j = 1; j < words[i].getSize(); j++) {
					PdMatrix tmp = PdMatrix.copyNew(M[words[i].getEntry(j)]);
					res.rightMult(tmp);
				}
			}
			else
				res.setIdentity();
			Matrices[i] = PdMatrix.copyNew(res);
		}
		return Matrices;
	}

	// kehrt list mit den entsprechenden Abbildungsmatrizen um;
	public PdMatrix[] getWordMatrices(WordPoint[] list, PdMatrix[] M) {
		PdMatrix[] Matrices = PdMatrix.realloc(null, list.length, M[0]
				.getSize(), M[0].getSize());
		// Index 0 is the root and is set to the identity after the loop. For the other nodes, the
		// first letter met, the one nearest the node, becomes the leftmost factor.
		for (int i = 1; i < list.length; i++) {
			PdMatrix res = new PdMatrix(M[0].getSize());
			int parent = i;
			int k = 0;
			while (list[parent].parent >= 0) {
				PdMatrix tmp = PdMatrix.copyNew(M[list[parent].letter]);
				if (k == 0)
					res = tmp;
				else
					res.rightMult(tmp);
				parent = list[parent].parent;
				k++;
			}
			Matrices[i] = PdMatrix.copyNew(res);
		}
		Matrices[0].setIdentity();
		return Matrices;
	}

	// Returns the Word from root to tree-element
	public PiVector getWord(int i, Vector list) {
		// Letters are collected from the node up to the root, so the last-applied letter comes
		// first. The root yields the single entry -1, which getWordMatrices treats as the
		// identity.
		PiVector word = new PiVector(0);
		int parent = i;
		if (((WordPoint) list.elementAt(parent)).parent == -1) {
			word.addEntry(-1);
			return word;
		}
		else {
			while (((WordPoint) list.elementAt(parent)).parent >= 0) {
				word.addEntry(((WordPoint) list.elementAt(parent)).letter);
				parent = ((WordPoint) list.elementAt(parent)).parent;
			}
			return word;
		}
	}

	// Variant of getWord method for WordPoint arrays
	public PiVector getWord(int i, WordPoint[] list) {
		PiVector word = new PiVector(0);
		int parent = i;
		if (list[parent].parent == -1) {
			word.addEntry(-1);
			return word;
		}
		else {
			while (list[parent].parent >= 0) {
				word.addEntry(list[parent].letter);
				parent = list[parent].parent;
			}
			return word;
		}
	}

	// Returns an Array of Words obtained from the point tree
	public PiVector[] getWords(WordPoint[] list) {
		PiVector[] words = PiVector.realloc(null, list.length);
		for (int i = 0; i < list.length; i++) {
			words[i] = getWord(i, list);
		}
		return words;
	}

	// ///////////////////////////////////////////////////////////////////
	// geometric tools

	// Berechnet die minimale Streckenlaenge, jedoch nicht kleiner als 0.0009 !
	public double getShortestPointDist(PgElementSet geom) {
		double shortEdge = Double.MAX_VALUE;
		for (int i = 0; i < geom.getNumVertices(); i++)
			for (int j = i + 1; j < geom.getNumVertices(); j++) {
				PdVector edge = PdVector.copyNew(geom.getVertex(i));
				edge.sub(geom.getVertex(j));
				double edgeLen = edge.length();
				if ((edgeLen < shortEdge) && (edgeLen > 0.0009))
					shortEdge = edgeLen;
			}
		
		// Rounds down to three decimals, e.g. 0.12345 becomes 0.123. Pairs no more than 0.0009
		// apart are ignored, so coincident vertices cannot drive the result to zero. With fewer
		// than two vertices, or with all pairs that close, MAX_VALUE*1000 overflows and the result
		// is positive infinity.
		shortEdge = Math.floor(shortEdge * 1000)/1000;
		return shortEdge;
	}

	// Liefert homogene Koordinaten zu gegebenem zentrum
	public PdVector getHomogCenter(PgElementSet geom) {
		// The w = 1 entry makes the start point homogeneous, so the 4x4 operators also apply their
		// translation part.
		PdVector s = geom.getCenterOfGravity();
		PdVector p = new PdVector(s.getEntry(0), s.getEntry(1), s.getEntry(2),
				1);
		return p;
	}

	public int hasEquivPoint(Vector list, PdVector check, double eps) {
		int equiPoint = -1;
		for (int j = 0; j < list.size(); j++) {
			// The match test uses twice the given tolerance, and the first matching index wins; -1
			// means no match. Each call scans the whole list, so building the tree is quadratic in
			// the number of points.
			if (epsEqual(check, ((WordPoint) list.elementAt(j)).p, 2 * eps)) {
				// gefunden
				equiPoint = j;
				break;
			}
		}
		return equiPoint;
	}

	// pruefe, ob zwei Vektoren, elementweise betrachtet,
	// max. um eps verschieden sind
	public boolean epsEqual(PdVector vec1, PdVector vec2, double eps) {
		// Equality is componentwise (max norm), not Euclidean distance. Only vec1's entries are
		// compared, so vec2 must have at least as many.
		boolean equality = true;
		for (int i = 0; i < vec1.getSize(); i++)
			if (Math.abs(vec1.getEntry(i) - vec2.getEntry(i)) > eps) {
				equality = false;
				break;
			}
		return equality;
	}

	// ///////////////////////////////////////////////////////////////////
	// matrix handling

	public PdVector matmult(PdMatrix M, PdVector x) {
		// x is treated as a column vector, so M must have as many columns as x has entries.
		PdMatrix p_mat = new PdMatrix(x.getSize(), 1), t_mat = new PdMatrix(x
				.getSize(), 1);
		p_mat.setColumn(0, x);
		t_mat.mult(M, p_mat);
		return t_mat.getColumn(0);
	}

}
