/*
 * Subdivision workshop for polygonal meshes (PgElementSet). It keeps an untouched control copy of
 * the geometry plus an ordered list of refinement IDs, and rebuilds the refined mesh from both.
 * Each public refineX method appends its ID to m_refineSequence and then applies one step of the
 * matching algorithm to m_geom, mostly through a static method that also works on any element set.
 * When the control mesh reports a change, or undo drops the last ID, sequenceRefine copies the
 * control geometry back into m_geom and replays the remaining IDs in order. The static algorithms
 * rebuild elements, neighbour tables, boundary polygons and vertex or element attributes such as
 * colors, textures and vector fields, and most of them then recompute normals and edge stars.
 */
package jvx.geom;

import java.awt.Color;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.project.PjWorkshop;

/** 
* PwRefineElementSet.java
*
* Refinement of the element sets is done by this class. 
* Consecutive refinements can be undone.
 */

public class PwRefineElementSet extends PjWorkshop {

	/** Refinement scheme applied. */
	public static final int 		REFINE_GLOBAL_INTO_FOUR=0;
	/**
	 * Each ID is stored in m_refineSequence by the matching public refineX method and mapped back
	 * to that method by the switch in sequenceRefine. Every constant therefore needs a distinct
	 * value and a case there; an ID without a case is dropped with a warning during replay.
	 */
	public static final int 		REFINE_RIVARA=1;
	public static final int 		REFINE_DOO_SABIN=2;
	public static final int 		REFINE_BUTTERFLY=3;
	public static final int 		REFINE_QUADRISECTION=4;
	public static final int 		REFINE_CATMULL_CLARK=5;
	public static final int 		REFINE_LOOP=6;
	public static final int 		REFINE_SQRT3=7;
	public static final int 		REFINE_SQRT2=8;
	public static final int 		REFINE_BARYCENTRIC=9;
	public static final int 		REFINE_SQRT2_QUAD=10;
	public static final int 		REFINE_SQRT2_QUAD_FLAT=11;
	public static final int 		REFINE_SPLIT_CENTRAL=12;

	/**
	 * Control mesh: a clone of the geometry, taken in setGeometry or copied in reset, drawn as
	 * blue vertices and red edges without faces. sequenceRefine always restarts from its vertices
	 * and elements, so any change made to it shows up in the refined result after the next replay.
	 */
	protected PgElementSet			m_controlElementSet;
	/**
	 * IDs of the refinements applied since the last setGeometry or reset, oldest first. Each
	 * replay clears and refills it, and undo shortens it by one.
	 */
	protected PiVector m_refineSequence			= new PiVector();
	/**
	 * Kept in step with the display by showControlGrid and read by isShowingControlGrid.
	 */
	protected boolean 				m_bShowingControl = false;
	/**
	 * undo stores the ID of the refinement it removes here; the initial value is
	 * REFINE_CATMULL_CLARK.
	 */
	protected int m_lastRefinement 							= REFINE_CATMULL_CLARK;

/**
 * PwRefineElementSet: default constructor.
 */
public PwRefineElementSet() {
	super(PsConfig.getMessage(48011));
	// init runs only when exactly this class is instantiated. For a subclass the class check
	// fails, so the subclass has to call init itself.
	if (this.getClass() == PwRefineElementSet.class) init();
}
/**
 * Assign geometry.
 */
public void setGeometry(PgElementSet geom) {
	// The base class installs geom first. The control mesh is then cloned from the still unrefined
	// geometry and styled: faces and boundaries hidden, blue vertices of size 3, red edges of
	// width 2, tagged elements shown.
	super.setGeometry(geom);
	m_controlElementSet = (PgElementSet)geom.clone();
	m_controlElementSet.setName(PsConfig.getMessage(45042)+" "+geom.getName());
	m_controlElementSet.showElements(false);
	m_controlElementSet.showVertices(true);
	m_controlElementSet.setGlobalVertexSize(3.);
	m_controlElementSet.setGlobalVertexColor(Color.blue);
	m_controlElementSet.showEdges(true);
	m_controlElementSet.setGlobalEdgeSize(2.);
	m_controlElementSet.setGlobalEdgeColor(Color.red);
	m_controlElementSet.showBoundaries(false);
	m_controlElementSet.showTaggedElements(true);
	// The new geometry carries no refinements yet, so an earlier sequence must not be replayed
	// onto it.
	m_refineSequence.setSize(0);
}
/**
 * Perform updates when certain events occur.
 */
public boolean update(Object event) {
	// Only a change of the control mesh triggers a rebuild. sequenceRefine copies the control mesh
	// into m_geom and replays all recorded steps, and then the workshop itself is passed upward as
	// the event in place of the control mesh. The workshop becomes a listener of the control mesh
	// in showControlGrid(true).
	if (event == m_controlElementSet) {
		sequenceRefine();
		return super.update(this);
	}
	return super.update(event);
}
/**
 * Reset geometry to saved one.
 */
public void reset() {
	// Order matters here. The sequence is emptied before the null check, so it is cleared even
	// when there is no geometry. m_geom is then restored from the saved copy, the control mesh is
	// copied from the restored m_geom, and its display settings are applied again after that copy.
	super.reset();
	m_refineSequence.setSize(0);
	if (m_geom == null)
		return;
	m_geom.copy(m_geomSave);
	m_controlElementSet.copy(m_geom);
	m_controlElementSet.setName(PsConfig.getMessage(45042)+" "+m_geom.getName());
	m_controlElementSet.showElements(false);
	m_controlElementSet.showVertices(true);
	m_controlElementSet.setGlobalVertexSize(3.);
	m_controlElementSet.setGlobalVertexColor(Color.blue);
	m_controlElementSet.showVertexColors(false);
	m_controlElementSet.showEdges(true);
	m_controlElementSet.setGlobalEdgeSize(2.);
	m_controlElementSet.setGlobalEdgeColor(Color.red);
	m_controlElementSet.showBoundaries(false);
	m_controlElementSet.showTaggedElements(true);
	// Announces the restored control mesh to its own listeners.
	m_controlElementSet.update(m_controlElementSet);
}
//
/////////////////////////////////////////////////////////////////
// FUNCTIONS for Handling of control grid.
/////////////////////////////////////////////////////////////////
//
/**
 * Query if the control grid is shown.
 */
public boolean isShowingControlGrid() {
	return m_bShowingControl;
}
/**
 * Show or hide the control grid in the display.
 */
public void showControlGrid(boolean bShow) {
	// Showing adds the control mesh to the display at most once, makes it the selected geometry,
	// and registers this workshop as its listener so that its changes come back through update.
	// Hiding reverses these steps and selects m_geom again.
	if (bShow) {
		if (!m_display.containsGeometry(m_controlElementSet))
			m_display.addGeometry(m_controlElementSet);
		m_display.selectGeometry(m_controlElementSet);
		m_controlElementSet.addUpdateListener(this);
	} else {
		if (m_display.containsGeometry(m_controlElementSet)) {
			m_display.removeGeometry(m_controlElementSet);
			m_display.selectGeometry(m_geom);
		}
		// The null check covers a workshop whose control mesh was never created. close calls this
		// method before it clears the reference.
		if (m_controlElementSet != null && m_controlElementSet.hasUpdateListener(this))
			m_controlElementSet.removeUpdateListener(this);
	}
	m_bShowingControl = bShow;
}
/** 
 * Release geometry from workshop.
 */
public void close() {
	// Hiding has to come first, while m_controlElementSet still refers to the displayed control
	// mesh, because showControlGrid needs that reference to remove the mesh from the display and
	// to unregister the listener.
	showControlGrid(false);
	m_controlElementSet = null;
	m_refineSequence.setSize(0);
	super.close();
}
//
//////////////////////////////////////////////////////
// FUNCTIONS for refinement and its handling
//////////////////////////////////////////////////////
//	
/** 
 * Undo last refinement if still possible.
 */
public void undo() {
	// With no recorded step, nothing happens. Otherwise the last ID is dropped and the mesh is
	// rebuilt from the control mesh with the remaining steps. For example, the sequence LOOP,
	// LOOP, SQRT3 becomes LOOP, LOOP and m_lastRefinement gets SQRT3. Undo is therefore a full
	// recomputation, not a reversal of the last step.
	int size = m_refineSequence.getSize();
	if (size == 0)
		return;
	m_lastRefinement = m_refineSequence.getLastEntry();
	m_refineSequence.setSize(size-1);
	sequenceRefine();
}
////
// following is to privately copy properties from the control element set 
// and give the repeating different refinement id's to allow undo.
private void sequenceRefine() {
	// first have to resave properties of control element set

	String ceName 				= m_controlElementSet.getName();
	// Each display property of the control mesh is saved and then overwritten with the value from
	// m_geom. Whatever settings the copy below carries along, m_geom thus keeps its own look. Once
	// the geometry has been copied, the control mesh gets its saved values back.
	m_controlElementSet.setName(m_geom.getName());
	boolean ceShowElements 		= m_controlElementSet.isShowingElements();
	m_controlElementSet.showElements(((PgElementSet)m_geom).isShowingElements());
	boolean ceShowVertices 		= m_controlElementSet.isShowingVertices();
	m_controlElementSet.showVertices(((PgElementSet)m_geom).isShowingVertices());
	double ceVertexSize 		= m_controlElementSet.getGlobalVertexSize();
	m_controlElementSet.setGlobalVertexSize(((PgElementSet)m_geom).getGlobalVertexSize());
	Color ceVertexColor 		= m_controlElementSet.getGlobalVertexColor();
	m_controlElementSet.setGlobalVertexColor(((PgElementSet)m_geom).getGlobalVertexColor());
	boolean ceShowVertexColors 	= m_controlElementSet.isShowingVertexColors();
	m_controlElementSet.showVertexColors(((PgElementSet)m_geom).isShowingVertexColors());
	boolean ceShowEdges 		= m_controlElementSet.isShowingEdges();
	m_controlElementSet.showEdges(((PgElementSet)m_geom).isShowingEdges());
	double ceEdgeSize 			= m_controlElementSet.getGlobalEdgeSize();
	m_controlElementSet.setGlobalEdgeSize(((PgElementSet)m_geom).getGlobalEdgeSize());
	Color ceEdgeColor 			= m_controlElementSet.getGlobalEdgeColor();
	m_controlElementSet.setGlobalEdgeColor(((PgElementSet)m_geom).getGlobalEdgeColor());
	boolean ceShowBoundary 		= m_controlElementSet.isShowingBoundaries();
	m_controlElementSet.showBoundaries(((PgElementSet)m_geom).isShowingBoundaries());
	boolean ceShowTaggedElements= m_controlElementSet.isShowingTaggedElements();
	m_controlElementSet.showTaggedElements(((PgElementSet)m_geom).isShowingTaggedElements());
	boolean ceShowTransparency	= m_controlElementSet.isShowingTransparency();
	m_controlElementSet.showTransparency(((PgElementSet)m_geom).isShowingTransparency());
	double ceTransparency 		= m_controlElementSet.getTransparency();
	m_controlElementSet.setTransparency(((PgElementSet)m_geom).getTransparency());


	// now copy actual geometry
	m_geom.copy(m_controlElementSet);

	// now restore property values
	m_controlElementSet.setName(ceName);
	// The restore list mirrors the save list above. A property added there needs a matching line
	// here, or the control mesh would keep the value taken from m_geom.
	m_controlElementSet.showElements(ceShowElements);
	m_controlElementSet.showVertices(ceShowVertices);
	m_controlElementSet.setGlobalVertexSize(ceVertexSize);
	m_controlElementSet.setGlobalVertexColor(ceVertexColor);
	m_controlElementSet.showVertexColors(ceShowVertexColors);
	m_controlElementSet.showEdges(ceShowEdges);
	m_controlElementSet.setGlobalEdgeSize(ceEdgeSize);
	m_controlElementSet.setGlobalEdgeColor(ceEdgeColor);
	m_controlElementSet.showBoundaries(ceShowBoundary);
	m_controlElementSet.showTaggedElements(ceShowTaggedElements);
	m_controlElementSet.showTransparency(ceShowTransparency);
	m_controlElementSet.setTransparency(ceTransparency);


	// sequence of refinements ordering is in m_refineSequence PiVector.
	int size = m_refineSequence.getSize();
	if (size == 0)
		return;

	// The sequence is copied and then emptied because every refineX method called below appends
	// its ID again. The replay thus rebuilds m_refineSequence to the same content instead of
	// doubling it, and the loop reads the copy, which does not grow while it runs.
	PiVector seq = (PiVector)m_refineSequence.clone();
	m_refineSequence.setSize(0);
	// recompute refinement in the given order in sequence
	for (int i=0; i<size; i++) {
		switch (seq.getEntry(i)) {
		case REFINE_GLOBAL_INTO_FOUR: refineGlobalIntoFour(); break;
		case REFINE_RIVARA : 		refineRivara(); break;
		case REFINE_DOO_SABIN : 	refineDooSabin(); break;
		case REFINE_BUTTERFLY : 	refineButterfly(); break;
		case REFINE_QUADRISECTION:	refineQuadrisection(); break;
		case REFINE_CATMULL_CLARK: 	refineCatmullClark(); break;
		case REFINE_LOOP : 			refineLoop(); break;
		case REFINE_SQRT3 : 		refineSqrt3(); break;
		case REFINE_SQRT2 : 		refineSqrt2(); break;
		case REFINE_BARYCENTRIC:	refineBarycentric(); break;
		case REFINE_SQRT2_QUAD: 	refineQuadSqrt2(); break;
		case REFINE_SQRT2_QUAD_FLAT: refineQuadSqrt2Flat(); break;
		case REFINE_SPLIT_CENTRAL : refineSplitCentral();break;
		// An unknown ID is reported and skipped. Since nothing appends it again, it is missing
		// from the rebuilt sequence.
		default :
			PsDebug.warning("unknown refinement ID = "+String.valueOf(seq.getEntry(i)));
		}
	}
}
//////////////////////////////////////////////////////////
// the different refinement algorithms (non-static ones)
//////////////////////////////////////////////////////////
//
/** 
 * Refine the element set once by algorithm of splitting triangle into four. 
 */
public void refineGlobalIntoFour() {
	// The ID is recorded before any work, as in every refineX method. Non-triangle meshes are
	// triangulated and the neighbour table is rebuilt if it fails the check; then the element
	// set's own four-way split does the refinement.
	m_refineSequence.addEntry(REFINE_GLOBAL_INTO_FOUR);
	PgElementSet geom = (PgElementSet)m_geom;
	if (geom.getDimOfElements() != 3)
    	PgElementSet.triangulate(geom);
	if (!geom.checkNeighbour(false))
		geom.makeNeighbour();
	geom.refineGlobalIntoFour(true);
}
/** 
 * Refine the element set once by algorithm of Rivara bisection. 
 */
public void refineRivara() {
	// The elements to bisect are those carrying tag 1. Their indices are gathered in two passes,
	// one to size the array and one to fill it, and the array is handed to PwRivaraBisection.
	m_refineSequence.addEntry(REFINE_RIVARA);
	PgElementSet geom = (PgElementSet)m_geom;
	if (geom.getDimOfElements() != 3)
    	PgElementSet.triangulate(geom);
	if (!geom.checkNeighbour(false))
		geom.makeNeighbour();
	PiVector[] element = geom.getElements();
	int noe = geom.getNumElements();
	int nov = geom.getNumVertices();
	// copy tagged elements into int array.
	int numMarks=0;
	for (int i=0; i<noe; i++)
		if (element[i].hasTag(1))
			numMarks++;
	// With no tagged element the mesh stays as it was after triangulation. The tagging loop below
	// then visits nothing, because newNoe equals noe.
	if (numMarks != 0) {
		int[] markElement 	= new int[numMarks];
		numMarks=0;
		for (int i=0; i<noe; i++)
			if (element[i].hasTag(1))
				markElement[numMarks++] = i;
		PwRivaraBisection rivara = new PwRivaraBisection();
		rivara.rivaraRefinement(geom, markElement);

	} else 
		PsDebug.warning("no elements marked for refinement.");
		
	////
	// tag newly generated elements if their corresponding neighbours have been tagged.
	////
	int newNoe = geom.getNumElements();
	// Elements with index noe or above were added by the bisection. Each of them gets tag 1 when a
	// chosen neighbour already has it. A vertex counts as new when its index is at least nov, and
	// numNew counts the new vertices among the three corners.
	for (int i=noe; i<newNoe; i++) {
		PiVector el = geom.getElement(i);
		PiVector neigh = geom.getNeighbour(i);
		int numNew=0;
		for (int j=0; j<3; j++)
			if (el.m_data[j]>=nov)
				numNew++;
		// With one new corner, the neighbour over local edge 1 decides. Otherwise, if corner 2 is
		// old, the code steps to the neighbour over edge 2 and tests that element's neighbour over
		// edge 0. If corner 2 is new, it tests the neighbour over edge 1 when that is an old
		// element (index below noe), and else the neighbour over edge 0.
		if (numNew==1) {
			if (geom.hasTagElement(neigh.m_data[1], 1))
				geom.setTagElement(i, 1);
		} else {
			if (el.m_data[2]<nov) {
				neigh = geom.getNeighbour(neigh.m_data[2]);
				if (geom.hasTagElement(neigh.m_data[0], 1))
					geom.setTagElement(i, 1);
			} else {
				if (neigh.m_data[1]<noe) {
					if (geom.hasTagElement(neigh.m_data[1], 1))
						geom.setTagElement(i, 1);
				} else
					if (geom.hasTagElement(neigh.m_data[0], 1))
						geom.setTagElement(i, 1);
			}
		}
	}
}
/** 
 * Refine the element set once by algorithm of Doo-Sabin. 
 */
public void refineDooSabin() {
	// The static Doo-Sabin method reads the neighbour table and vertex stars without building
	// them. This wrapper therefore first drops unused vertices, makes sure the neighbour table is
	// valid, and splits non-manifold vertices through PwCleanMesh.
	m_refineSequence.addEntry(REFINE_DOO_SABIN);
	PgElementSet geom = (PgElementSet)m_geom;
	geom.removeUnusedVertices();
	if (!geom.checkNeighbour(false))
		geom.makeNeighbour();
	PwCleanMesh.splitNonManifoldVertices(geom);
	refineDooSabin(geom);
}
/** 
 * Refine the element set once by algorithm of Butterfly subdivision. 
 */
public void refineButterfly() {
	m_refineSequence.addEntry(REFINE_BUTTERFLY);
	// Butterfly leaves the old vertices in place and only computes new edge points (see
	// refineIntoFour).
	refineIntoFour((PgElementSet)m_geom, REFINE_BUTTERFLY);
}
/** 
 * Refine the element set once by algorithm of Loop subdivision. 
 */
public void refineLoop() {
	m_refineSequence.addEntry(REFINE_LOOP);
	// Loop also moves the old vertices, by the vertex rule in refineIntoFour.
	refineIntoFour((PgElementSet)m_geom, REFINE_LOOP);
}
/** 
 * Refine the element set once by algorithm of Baryzentric subdivision. 
 */
public void refineBarycentric() {
	m_refineSequence.addEntry(REFINE_BARYCENTRIC);
	// Nothing is triangulated first, because the barycentric split turns elements of any size into
	// triangles.
	refineBarycentric((PgElementSet)m_geom);
}
//
/////////////////////////////////////////////////////////////////////////////////
// the different refinement algorithms (static ones)
/////////////////////////////////////////////////////////////////////////////////
//
/** 
 * Split each triangle into four, positioning the new edge vertices by the given scheme:
 * REFINE_BUTTERFLY, REFINE_LOOP or else edge midpoints.
 * The mesh is triangulated first if necessary.
 */
public static void refineIntoFour(PgElementSet geom, int scheme) {

	// The code below reads every element as three corners with one neighbour per corner, so other
	// meshes are triangulated first. The neighbour table must be valid because each edge is
	// located through it.
	if (geom.getDimOfElements() != 3)
    	PgElementSet.triangulate(geom);
		
	if (!geom.checkNeighbour(false))
		geom.makeNeighbour();
	// Loop gives every old vertex a new position from its vertex star, stored in oldVertices. An
	// unused vertex lies in no element and would leave its slot empty before setVertices, so
	// unused vertices are removed first.
	if (scheme == REFINE_LOOP)
		geom.removeUnusedVertices();
		
	// One new point per edge. The arrays read below are fetched before refineGlobalIntoFour
	// changes the mesh, so every stencil sees the old topology and positions.
	int numEdges						= geom.getNumEdges();
	PdVector[] newVertices				= new PdVector[numEdges];
	PiVector[] neighbours				= geom.getNeighbours();
	PiVector[] elements					= geom.getElements();
	int nov								= geom.getNumVertices();
	int noe								= geom.getNumElements();
	int ind								= 0;
	boolean bHasVertexTextures 			= geom.hasVertexTextures();
	PdVector[] newVertexTexture			= null;
	
	// For Loop with vertex textures, the new texture list covers the old vertices (below nov) and
	// the edge points (nov and above), so it can replace the whole list after the split.
	if (scheme == REFINE_LOOP && bHasVertexTextures)
		newVertexTexture 				= new PdVector[nov+numEdges];
	// count edges to compute the numEdges newVertices.
	for (int i=noe-1; i>=0; i--)
		for (int j=0; j<3; j++)
			// interpolate only if neighbour's index is smaller since computation will be done before
			// the reduced index is reached.
			if (neighbours[i].m_data[j]<i) {
				// Edge j of element i lies opposite corner j and joins corners (j+1)%3 and
				// (j+2)%3. Elements are walked from the last down, and an edge is kept only when
				// its neighbour index is below i. An inner edge is thus taken once, from its
				// higher-indexed element, and a boundary edge (neighbour -1) once as well; ind
				// counts the edges in this order.
				if (scheme == REFINE_BUTTERFLY) {
					// Inner edges use the eight-point butterfly stencil of both adjacent
					// triangles; boundary edges use the four-point rule along the boundary.
					if (neighbours[i].m_data[j] != -1)
						newVertices[ind] = schemeButterfly(i, j, neighbours[i].m_data[j], 
							geom.getOppVertexLocInd(i, j), geom);
					else
						newVertices[ind] = schemeDlg(i, j, geom);
				} else if (scheme == REFINE_LOOP){
					// Loop edge rule: 3/8 of each edge end plus 1/8 of each of the two opposite
					// corners, one in element i and one in its neighbour; a boundary edge takes
					// the plain midpoint. Example on one axis: ends at 0 and 8 with both opposite
					// corners at 4 give 0 + 3 + 0.5 + 0.5 = 4.
					if (neighbours[i].m_data[j] != -1)
						newVertices[ind] = (PdVector)PdVector.blendNew(0.375, geom.getVertex(elements[i].m_data[(j+1)%3]),
							0.375, geom.getVertex(elements[i].m_data[(j+2)%3]),
							0.125, geom.getVertex(elements[i].m_data[j]),
							0.125, geom.getVertex(elements[neighbours[i].m_data[j]].m_data[geom.getOppVertexLocInd(i,j)]));
					else
						newVertices[ind] = (PdVector)PdVector.blendNew(0.5, geom.getVertex(elements[i].m_data[(j+1)%3]),  
							0.5, geom.getVertex(elements[i].m_data[(j+2)%3]));
					// The texture coordinate of the edge point uses the same weights as its
					// position. It is stored at nov+ind, the vertex this edge point becomes.
					if (bHasVertexTextures) {
						if (neighbours[i].m_data[j] != -1)
							newVertexTexture[nov+ind] = (PdVector)PdVector.blendNew(0.375, geom.getVertexTexture(elements[i].m_data[(j+1)%3]),
								0.375, geom.getVertexTexture(elements[i].m_data[(j+2)%3]),
								0.125, geom.getVertexTexture(elements[i].m_data[j]),
								0.125, geom.getVertexTexture(elements[neighbours[i].m_data[j]].m_data[geom.getOppVertexLocInd(i,j)]));
						else
							newVertexTexture[nov+ind] = (PdVector)PdVector.blendNew(0.5, geom.getVertexTexture(elements[i].m_data[(j+1)%3]),  
								0.5, geom.getVertexTexture(elements[i].m_data[(j+2)%3]));
					}
				} else {
					// Any other scheme takes the plain midpoint; (j+3-1)%3 equals (j+2)%3, the
					// other end of the edge.
					PiVector el = elements[i];
					newVertices[ind] = (PdVector)PdVector.blendNew(0.5, 
						geom.getVertex(el.m_data[(j+3-1)%3]), 
						0.5,  
						geom.getVertex(el.m_data[(j+1)%3]));
				}
				ind++;
			}
	// Loop vertex rule. Each vertex is handled once, from the first element found that contains
	// it. Its new position goes into oldVertices rather than into the mesh, so all later rules
	// still read unmoved neighbours.
	if (scheme == REFINE_LOOP) {
		// alter position of the old vertices
		PgVertexStar vs				= new PgVertexStar();
		PdVector[] oldVertices		= new PdVector[nov];
		// to indicate that this vertex has already been computed.
		boolean[] vertexComputed	= new boolean[nov];
		for (int e=0; e<noe; e++) {
			int elSize 				= elements[e].getSize();
			for (int ee=0; ee<elSize; ee++) {
				int i = elements[e].m_data[ee];
				if (!vertexComputed[i]) {
					vertexComputed[i] = true;
					vs.makeVertexStar(geom, i, e);
					PiVector link = vs.getLink();
					int linkSize = vs.getSize();
					oldVertices[i] = (PdVector)geom.getVertex(i).clone();
					if (vs.isClosed()) {
						// for inner vertex
						double beta = -PuMath.sqr(0.375+0.25*Math.cos(2.*Math.PI/(double)linkSize))+0.625;
						oldVertices[i].multScalar(1.-beta);
						beta /= (double)linkSize;
						for (int j=0; j<linkSize; j++)
							oldVertices[i].blendBase(oldVertices[i], beta, geom.getVertex(link.m_data[j]));
					}
					else {
						// on the boundary
						// to check if we have to skip rule and just leave it that way.
						boolean isBndEnd = false;
						// A vertex at the first or last position of any boundary polygon keeps its
						// position. Every other vertex with an open star gets 3/4 of itself plus
						// 1/8 of each of the two link ends, entries 0 and linkSize of the link.
						if (geom.hasBoundary()) {
							PgBndPolygon[] bndList = geom.getBoundaries();
							int numBnd = bndList.length;
							for (int j=0; j<numBnd; j++) {
								PiVector vertInd = bndList[j].getVertexInd();
								int bndSize = bndList[j].getNumVertices();
								if (vertInd.m_data[0] == i || vertInd.m_data[bndSize-1] == i)
									isBndEnd = true;
							}
						}
						if (!isBndEnd)
							oldVertices[i].blend(0.75, oldVertices[i], 0.125, 
								geom.getVertex(link.m_data[0]), 0.125, geom.getVertex(link.m_data[linkSize]));
					}
					// Texture coordinates of old vertices are smoothed with the same inner and
					// boundary weights as the positions.
					if (bHasVertexTextures) {
						newVertexTexture[i] = (PdVector)geom.getVertexTexture(i).clone();
						if (vs.isClosed()) {
							// for inner vertex
							double beta = -PuMath.sqr(0.375+0.25*Math.cos(2.*Math.PI/(double)linkSize))+0.625;
							newVertexTexture[i].multScalar(1.-beta);
							beta /= (double)linkSize;
							for (int j=0; j<linkSize; j++)
								newVertexTexture[i].blendBase(newVertexTexture[i], beta, 
									geom.getVertexTexture(link.m_data[j]));
						}
						else {
							// on the boundary
							// to check if we have to skip rule and just leave it that way.
							boolean isBndEnd = false;
							if (geom.hasBoundary()) {
								PgBndPolygon[] bndList = geom.getBoundaries();
								int numBnd = bndList.length;
								for (int j=0; j<numBnd; j++) {
									PiVector vertInd = bndList[j].getVertexInd();
									int bndSize = bndList[j].getNumVertices();
									if (vertInd.m_data[0] == i || vertInd.m_data[bndSize-1] == i)
										isBndEnd = true;
								}
							}
							if (!isBndEnd)
								newVertexTexture[i].blend(0.75, newVertexTexture[i], 0.125, 
									geom.getVertexTexture(link.m_data[0]), 0.125, geom.getVertexTexture(link.m_data[linkSize]));
						}
					}
				}
			}
		}
		// now set new vertex positions
		geom.setVertices(oldVertices);
	}
	// subdivide, then set the new edge vertex positions
	geom.refineGlobalIntoFour(false);
	// Vertex textures are replaced after the split, once the mesh has the added edge vertices that
	// newVertexTexture already covers.
	if (scheme == REFINE_LOOP && bHasVertexTextures)
		geom.setVertexTextures(newVertexTexture);
	// Edge point k from the loop above is written to vertex nov+k, replacing what the split put
	// there. The backward element loop must therefore visit edges in the same order in which
	// refineGlobalIntoFour numbers its new vertices.
	for (int i=0; i<numEdges; i++)
		geom.setVertex(i+nov, newVertices[i]);
	// update computed fields
	if (geom.hasVertexNormals()) 
		geom.makeVertexNormals();
	// Vertex normals (just above), element normals and edge stars are recomputed only when the
	// mesh already had them, because vertices moved after the split.
	if (geom.hasElementNormals()) 
		geom.makeElementNormals();
	if (geom.isEnabledEdges()) 
		geom.makeEdgeStars();
}
/** 
 * Barycentric subdivision: each element is split into triangles at its center
 * and the midpoints of its edges.
 */
public static void refineBarycentric(PgElementSet geom) {
	// allocate space for new elements and new vertices (enlarging already existing ones)
	if (!geom.checkNeighbour(false))
		geom.makeNeighbour();
	int i;
	int noe							= geom.getNumElements();
	int nov							= geom.getNumVertices();
	int[] startEl 					= new int[noe];
	int newNoe						= 0;
	PiVector[] element				= geom.getElements();
	PiVector[] neighbour			= geom.getNeighbours();
	// Vertex layout after the split: old vertices keep indices 0..nov-1, element i gets its center
	// at nov+i, and edge points follow from nov+noe in the order edges are met below. For example,
	// one triangle without neighbours gives newNov = 3 + 1 + 3 = 7.
	int newNov						= nov+noe+geom.getNumEdges();
	// The vertex list is enlarged before any setVertex call at index nov or above.
	geom.setNumVertices(newNov);

	//  compute the middlep point of every element
	for (i=0; i<noe; i++) {
		int elSize 				= element[i].getSize();
		// startEl[i] is the index of the first of the 2k triangles that element i, with k corners,
		// becomes. For example, a triangle followed by a quadrilateral gives startEl 0 and 6, and
		// newNoe ends at 14.
		startEl[i] 				= newNoe;
		// each element is split into twice as many triangles as it has vertices
		newNoe 					+= elSize*2;
		geom.setVertex(nov+i, PgGeometry.getCenterOfElement(null, geom.getVertices(), element[i].m_data));
		// The center's color is the mean of the element's vertex colors: the first two are blended
		// with weight 1/k each, and the rest are added with weight 1/k.
		if (geom.hasVertexColors()) {
			// some average computation
			Color col = PdColor.blend(1./(double)elSize, geom.getVertexColor(element[i].m_data[0]), 
											  1./(double)elSize, geom.getVertexColor(element[i].m_data[1]));
			for (int j=2; j<elSize; j++)
				col = PdColor.blend(1., col, 1./(double)elSize, geom.getVertexColor(element[i].m_data[j]));
			geom.setVertexColor(nov+i, col);
		}
		if (geom.hasVertexNormals()) {
			// average vertex normals
			PdVector verNor = (PdVector)PdVector.copyNew(geom.getVertexNormal(element[i].m_data[0]));
			for (int j=1; j<elSize; j++)
				verNor.add(geom.getVertexNormal(element[i].m_data[j]));
			verNor.multScalar(1./elSize);
			geom.setVertexNormal(nov+i, verNor);
		}
		// The center's texture coordinate, the mean over the corners, is written into the vector
		// held at index nov+i of the texture list.
		if(geom.hasVertexTextures()) {
			  PdVector[] tex = geom.getVertexTextures();
			  PdVector newTex = tex[nov+i];
			  newTex.copy(tex[element[i].m_data[0]]);
			  for(int j=1; j<elSize; j++)
					newTex.add(tex[element[i].m_data[j]]);
			  newTex.multScalar(1./elSize);
		}
		// average point vector fields
		if (geom.getNumVectorFields() > 0) {
			int numVF = geom.getNumVectorFields();
			for (int j=0; j<numVF; j++) {
				PgVectorField vf = geom.getVectorField(j);
				// Only vertex-based vector fields (getBasedOn() == 0) get a value for the new
				// vertex, and each field is grown just enough to hold index nov+i.
				if (vf.getBasedOn() == 0) {
					vf.setNumVectors(nov+i+1);
					PdVector newVec = (PdVector)PdVector.copyNew(vf.getVector(element[i].m_data[0]));
					for (int k=1; k<elSize; k++)
						newVec.add(vf.getVector(element[i].m_data[k]));
					newVec.multScalar(1./(double)elSize);
					vf.setVector(nov+i, newVec);
				}
			}
		}
	}
	//////	
	// now complete elements and neighbourhood.
	// Allocate a new array.
	PiVector[] newElement			= new PiVector[newNoe];
	PiVector[] newNeighbour			= new PiVector[newNoe];
	////
	// now assure that all lists are available and reorder existing lists as if 
	// each old element got subdivided into subelements.
	////
	// first get the lists which can be just resetted by the same arrays.
	Color[] oldElColor				= geom.getElementColors();
	Color[] oldElBackColor			= geom.getElementBackColors();
	PdVector[] oldElNormal			= geom.getElementNormals();
	// for texture lists allocate new ones
	PdVector[][] newElTextures = new PdVector[0][];
	// for boundaries move the old vertex indices to the even positions
	if (geom.hasBoundary()) {
		PgBndPolygon[] bndList = geom.getBoundaries();
		int numBnd = bndList.length;
		for (i=0; i<numBnd; i++) {
			int bndSize = bndList[i].getNumVertices();
			// A polygon of n vertices grows to 2n-1 entries, with the old vertices on even
			// positions; the odd positions receive edge points later. Copying runs from the back
			// so that no entry is overwritten before it has moved. For example, [a,b,c] becomes
			// [a,?,b,?,c].
			bndList[i].setNumVertices(2*bndSize-1);
			PiVector vertexInd = bndList[i].getVertexInd();
			for (int j=bndSize; j>0; j--)
				vertexInd.m_data[2*j-2] = vertexInd.m_data[j-1];
		}
	}
	// texturing of elements
	if (geom.hasElementTextures())
		newElTextures = new PdVector[newNoe][3];

	// Edge points are numbered after the element centers, in the order of the loop below.
	int nextVertexInd = nov+noe;

	for (i=0; i<noe; i++) {
		int j, k, elemLoc1, elemLoc2;
		int elSize 						= element[i].getSize();
		int index 						= startEl[i];
		// Within element i, triangle 2j is (center, corner j+1, point on edge j) and triangle 2j+1
		// is (center, point on edge j, corner j+2), where edge j joins corners j+1 and j+2.
		// Neighbour slot 0 lies opposite the center, on the old edge. Triangles 2j and 2j+1 share
		// the segment from the center to the edge point, and 2j and 2j-1 share the segment to
		// corner j+1.
		for (j=0; j<elSize; j++) {
			// generate new elements incident to midpoint vertex - now adjust it to the old one.
			elemLoc1 						= 2*j;
			elemLoc2 						= 2*j+1;
			newElement[index+elemLoc1] 		= new PiVector(3);
			newNeighbour[index+elemLoc1] 	= new PiVector(3);
			newElement[index+elemLoc1].m_data[0] = nov+i;
			newElement[index+elemLoc1].m_data[1] = element[i].m_data[(j+1)%elSize];
			newNeighbour[index+elemLoc1].m_data[1] = index+elemLoc2;
			// Adding 2k before the modulo wraps the predecessor of triangle 0 to triangle 2k-1.
			newNeighbour[index+elemLoc1].m_data[2] = index+(elemLoc1-1+2*elSize)%(2*elSize);
			newElement[index+elemLoc2] 		= new PiVector(3);
			newNeighbour[index+elemLoc2] 	= new PiVector(3);
			newElement[index+elemLoc2].m_data[0] = nov+i;
			newElement[index+elemLoc2].m_data[2] = element[i].m_data[(j+2)%elSize];
			newNeighbour[index+elemLoc2].m_data[1] = index+(elemLoc2+1)%(2*elSize);
			newNeighbour[index+elemLoc2].m_data[2] = index+elemLoc1;
		}
		// now proceed to put side midpoints into vertex set and to the proper elements
		for (j=0; j<elSize; j++)
			if (neighbour[i].m_data[j]<i) {
				// bisectrix property.
				geom.setVertex(nextVertexInd, (PdVector)PdVector.blendNew(0.5, 
												geom.getVertex(element[i].m_data[(j+1)%elSize]), 
												0.5,  
												geom.getVertex(element[i].m_data[(j+2)%elSize])));
				// An edge is processed only from the element with the larger index, or from its
				// single element when it is a boundary edge (neighbour -1 is below every i). The
				// neighbour nn is then already done, so its triangles exist and can receive the
				// same edge point. Color, normal, texture and vertex vectors of the edge point are
				// the mean of the two edge ends.
				if (geom.hasVertexColors()) {
					Color col = PdColor.blend   (0.5, geom.getVertexColor(element[i].m_data[(j+1)%elSize]), 
										  0.5, geom.getVertexColor(element[i].m_data[(j+2)%elSize]));
					geom.setVertexColor(nextVertexInd, col);
				}
				if (geom.hasVertexNormals()) {
					// average vertex normals
					PdVector vertNor = (PdVector)PdVector.blendNew(   0.5, 	geom.getVertexNormal(element[i].m_data[(j+1)%elSize]), 
											  				 	0.5, 	geom.getVertexNormal(element[i].m_data[(j+2)%elSize]));
					geom.setVertexNormal(nextVertexInd, vertNor);
				}
				if(geom.hasVertexTextures()) {
							PdVector[] tex = geom.getVertexTextures();
							tex[nextVertexInd] = PdVector.blendNew(0.5, tex[element[i].m_data[(j+1)%elSize]], 
								0.5, tex[element[i].m_data[(j+2)%elSize]]);
				}
				if (geom.getNumVectorFields() > 0) {
					int numVF = geom.getNumVectorFields();
					for (k=0; k<numVF; k++) {
						PgVectorField vf = geom.getVectorField(k);
						if (vf.getBasedOn() == 0) {
							vf.setNumVectors(nextVertexInd+1);
							vf.setVector(nextVertexInd, 
								(PdVector)PdVector.blendNew(   0.5, 	vf.getVector(element[i].m_data[(j+1)%elSize]), 
			   									 		   0.5, 	vf.getVector(element[i].m_data[(j+2)%elSize])));
						}
					}
				}
				// old elements may get their three point now
				elemLoc1 = 2*j;
				elemLoc2 = 2*j+1;
				newElement[index+elemLoc1].m_data[2] = nextVertexInd;
				newElement[index+elemLoc2].m_data[1] = nextVertexInd;

				// A boundary edge has no triangles beyond it, so slot 0 stays -1, and the edge
				// point goes into the odd slot between the edge ends in every boundary polygon.
				// oldBndSize = (2n-1)/2 = n-1 pairs of even positions 2m and 2m+2 are checked, in
				// either direction.
				if (neighbour[i].m_data[j] == -1) {
					// no correspondence to any old element
					newNeighbour[index+elemLoc1].m_data[0] = -1;
					newNeighbour[index+elemLoc2].m_data[0] = -1;
					// now increase all boundary indices accordingly.
					if (geom.hasBoundary()) {
						PgBndPolygon[] bndList = geom.getBoundaries();
						int numBnd = bndList.length;
						for (k=0; k<numBnd; k++) {
							int oldBndSize = bndList[k].getNumVertices()/2;
							PiVector vertexInd = bndList[k].getVertexInd();
							for (int m=0; m<oldBndSize; m++)
								if (((vertexInd.m_data[2*m] == element[i].m_data[(j+1)%elSize] 
								  && vertexInd.m_data[2*m+2] == element[i].m_data[(j+2)%elSize]))
								  || vertexInd.m_data[2*m] == element[i].m_data[(j+2)%elSize] 
								  && vertexInd.m_data[2*m+2] == element[i].m_data[(j+1)%elSize])
									vertexInd.m_data[2*m+1] = nextVertexInd;
						}
					}
				} else {
					// there is an other element involved.
					int nn                             = neighbour[i].m_data[j];
					int neighSize                      = element[nn].getSize();
					// oppLocInd is the local index in nn of the corner opposite the shared edge.
					// That edge is therefore edge oppLocInd of nn, and its point goes into nn's
					// triangles 2*oppLocInd and 2*oppLocInd+1.
					int oppLocInd                      = geom.getOppVertexLocInd(i, j);
					int locInd1                        = 2*oppLocInd;
					int locInd2                        = 2*oppLocInd+1;
					int indexNN                        = startEl[nn];
					newElement[indexNN+locInd1].m_data[2] = nextVertexInd;
					newElement[indexNN+locInd2].m_data[1] = nextVertexInd;
					//  we have to assure the correct arrangement of neighbouring elements
					//  which is with the correct neighbouring triangles.
					//  This means that the mid points correspond correctly to the existing triangle
					//  ordering. So just decide if we have to flip here or not.
					//
					if (element[i].m_data[(j+1)%elSize] == element[nn].m_data[(oppLocInd+2)%neighSize]) {
						newNeighbour[index+elemLoc1].m_data[0] = indexNN+locInd2;
						newNeighbour[index+elemLoc2].m_data[0] = indexNN+locInd1;
						newNeighbour[indexNN+locInd2].m_data[0] = index+elemLoc1;
						newNeighbour[indexNN+locInd1].m_data[0] = index+elemLoc2;
					}else {
						newNeighbour[index+elemLoc1].m_data[0] = indexNN+locInd1;
						newNeighbour[index+elemLoc2].m_data[0] = indexNN+locInd2;
						newNeighbour[indexNN+locInd1].m_data[0] = index+elemLoc1;
						newNeighbour[indexNN+locInd2].m_data[0] = index+elemLoc2;
					}
				}
			nextVertexInd++;
		}
		
		// Element textures: every sub-triangle gets the mean of the element's corner textures at
		// the center, and the corner and edge-midpoint textures in the same order as its vertices.
		if (geom.hasElementTextures()) {
			// set old textures on old refined triangles 
			PdVector[] tex = geom.getElementTexture(i);
			PdVector midTex = PdVector.copyNew(tex[0]);
			for (j=1; j<elSize; j++)
				midTex.add(tex[j]);
			midTex.multScalar(1./elSize);
			for (j=0; j<2*elSize; j++)
				newElTextures[startEl[i]+j] = PdVector.realloc(null, 3, tex[0].getSize());
			for (j=0; j<2*elSize; j++)
				newElTextures[startEl[i]+j][0].copy(midTex);
			for (j=0; j<elSize; j++) {
				// let's put this to the bisectrix midpoint since it is there
				PdVector edgeTex = PdVector.blendNew(0.5, tex[(j+1)%elSize], 0.5, tex[(j+2)%elSize]);
				newElTextures[startEl[i]+2*j][1].copy(tex[(j+1)%elSize]);
				newElTextures[startEl[i]+2*j][2].copy(edgeTex);
				newElTextures[startEl[i]+2*j+1][1].copy(edgeTex);
				newElTextures[startEl[i]+2*j+1][2].copy(tex[(j+2)%elSize]);
			}
		}
	}
	// tell new number of elements
	geom.setNumElements(newNoe);
	// otherwise collect and interpolate old element indices or colors
	if (geom.hasElementColors())
		for (i=noe-1; i>=0; i--) {
			// The sub-elements of old element i fill indices startEl[i] to startEl[i]+2k-1. elSize
			// is read with getDimOfElement(i) before setElements replaces the elements.
			int elSize = 2*geom.getDimOfElement(i);
			for (int j=0; j<elSize; j++)
				geom.setElementColor(startEl[i]+j, oldElColor[i]);
		}
	if (geom.hasElementBackColors())
		for (i=noe-1; i>=0; i--) {
			int elSize = 2*geom.getDimOfElement(i);
			for (int j=0; j<elSize; j++)
				geom.setElementBackColor(startEl[i]+j, oldElBackColor[i]);
		}
	if (geom.hasElementNormals())
		for (i=noe-1; i>=0; i--) {
			int elSize = 2*geom.getDimOfElement(i);
			for (int j=0; j<elSize; j++)
				geom.setElementNormal(startEl[i]+j, oldElNormal[i]);
		}
	if (geom.getNumVectorFields() > 0) {
		int numVF = geom.getNumVectorFields();
		for (int k=0; k<numVF; k++) {
			PgVectorField vf = geom.getVectorField(k);
			// Element-based fields (getBasedOn() == 1) are resized to newNoe, and each old vector
			// is copied to all of its sub-elements. Walking i downward and filling each block from
			// its top end means vector i is read before any write reaches index i, since
			// startEl[i] >= i and equals i only for i = 0.
			if (vf.getBasedOn() == 1) {
				vf.setNumVectors(newNoe);
				for (i=noe-1; i>=0; i--) {
					int elSize = 2*geom.getElement(i).getSize();
					for (int j=0; j<elSize; j++)
						vf.setVector(startEl[i]+elSize-1-j, PdVector.copyNew(vf.getVector(i)));
				}
			}
		}
	}
	// give new elements and neighbours to geometry
	geom.setDimOfElements(3);
	geom.setElements(newElement);
	geom.setNeighbours(newNeighbour);
	// Boundary polygons get their element indices recomputed against the new triangles. If this
	// fails for any polygon, all boundaries of the mesh are removed.
	if (geom.hasBoundary()) {
		// compute new boundary element indices
		PgBndPolygon[] bndList = geom.getBoundaries();
		int numBnd = bndList.length;
		for (i=0; i<numBnd; i++)
			if (!bndList[i].makeElementInd()) {
				geom.removeBoundaries();
				break;
			}
	}
	if (geom.hasElementTextures())
		geom.setElementTextures(newElTextures);
	if (geom.isEnabledEdges()) 
		geom.makeEdgeStars();
}
/**
 * Butterfly point for edge locInd0 of triangle elem0. The neighbour over that edge is elem1, and
 * locInd1 is elem1's corner opposite the edge. The weights are 1/2 on the edge ends (ind[3],
 * ind[4]), 1/8 on the two opposite corners (ind[1], ind[6]) and -1/16 on the four wing vertices
 * across the other edges, summing to 1. A missing wing (-1) is replaced by its triangle's opposite
 * corner, which then weighs 1/8 - 1/16 = 1/16.
 */
static PdVector schemeButterfly(int elem0, int locInd0, int elem1, int locInd1, PgElementSet geom) {
	double[] butterfly = new double[] {-1./16., 1./8., -1./16., 1./2., 1./2., -1./16., 1./8., -1./16.};
	int[] ind = new int[8];
	PiVector el = geom.getElement(elem0);
	ind[0] = geom.getOppVertexInd(elem0,(locInd0+3-1)%3);
	ind[1] = el.m_data[locInd0];
	ind[2] = geom.getOppVertexInd(elem0,(locInd0+1)%3);
	ind[3] = el.m_data[(locInd0+1)%3];
	ind[4] = el.m_data[(locInd0+3-1)%3];
	if (ind[0] == -1)
		ind[0] = ind[1];
	if (ind[2] == -1)
		ind[2] = ind[1];
	ind[5] = geom.getOppVertexInd(elem1,(locInd1+1)%3);
	ind[6] = geom.getElement(elem1).m_data[locInd1];
	ind[7] = geom.getOppVertexInd(elem1,(locInd1+3-1)%3);

	if (ind[5] == -1)
		ind[5] = ind[6];
	if (ind[7] == -1)
		ind[7] = ind[6];
		
	// do the blending
	PdVector mid = new PdVector(geom.getDimOfVertices());
	for (int i=0; i<8; i++)
		mid.blendBase(mid, butterfly[i], geom.getVertex(ind[i]));
	return mid;
}
/**
 * Four-point boundary rule for edge locInd0 of triangle elem0: weights -1/16, 9/16, 9/16, -1/16 on
 * the previous vertex, the two edge ends and the next vertex along the boundary. Neighbours come
 * from the boundary polygon that holds the edge, and a polygon end stands in for a missing
 * neighbour. For an edge at a polygon start, the first end therefore weighs -1/16 + 9/16 = 1/2.
 * Without a matching polygon, the link ends of both end vertices' stars are used.
 */
static PdVector schemeDlg(int elem0, int locInd0, PgElementSet geom) {
	double[] dlg = new double[] {-1./16., 9./16., 9./16., -1./16.};
	int[] ind = new int[4];
	PiVector el = geom.getElement(elem0);
	ind[1] = el.m_data[(locInd0+1)%3];
	ind[2] = el.m_data[(locInd0+3-1)%3];
	// This edge may be touching the border, so let's search if this is the case and
	// if so determine the which is the next vertex within the boundary polygon.
	boolean edgeFound = false;
	if (geom.hasBoundary()) {
		PgBndPolygon[] bndList = geom.getBoundaries();
		int numBnd = bndList.length;
		
		for (int i=0; i<numBnd; i++) {
			PiVector bnd = bndList[i].getVertexInd();
			int bndLength = bndList[i].getNumVertices();
			for (int j=0; j<bndLength-1; j++) {
				// Polygons may list the edge in either direction; ind[0] has to end up beside
				// ind[1] and ind[3] beside ind[2], hence the two branches. For example, polygon
				// a,b,c,d with edge b–c matched at j = 1 gives ind = a,b,c,d.
				if ((bnd.m_data[j] == ind[1] && bnd.m_data[j+1] == ind[2]) ||
					(bnd.m_data[j] == ind[2] && bnd.m_data[j+1] == ind[1])) {
					edgeFound = true;
					if (bnd.m_data[j] == ind[1]) {
						if (j>0)
							ind[0] = bnd.m_data[j-1];
						else
							ind[0] = ind[1];
						if (j<bndLength-2)
							ind[3] = bnd.m_data[j+2];
						else
							ind[3] = ind[2];
					}
					else {
						if (j>0)
							ind[3] = bnd.m_data[j-1];
						else
							ind[3] =  ind[2];
						if (j<bndLength-2)
							ind[0] = bnd.m_data[j+2];
						else
							ind[0] = ind[1];
					}
				}
			}
		}
	}
	// From each end's star, the link end that is not the other edge end is taken as the outer
	// neighbour.
	if (!edgeFound) {
		PgVertexStar vs = (PgVertexStar)new PgVertexStar();
		vs.makeVertexStar(geom, ind[1], elem0);
		PiVector link = vs.getLink();
		int lastInd = vs.getSize();
		if (link.m_data[0] == ind[2])
			ind[0] = link.m_data[lastInd];
		else
			ind[0] = link.m_data[0];
		vs.makeVertexStar(geom, ind[2], elem0);
		link = vs.getLink();
		lastInd = vs.getSize();
		if (link.m_data[0] == ind[1])
			ind[3] = link.m_data[lastInd];
		else
			ind[3] = link.m_data[0];
	}
		
	// do the blending
	PdVector mid = new PdVector(geom.getDimOfVertices());
	for (int i=0; i<4; i++)
		mid.blendBase(mid, dlg[i], geom.getVertex(ind[i]));
	return mid;
}
/** 
 * Refine the element set once by algorithm of Quadrisection. 
 */
public void refineQuadrisection() {
	m_refineSequence.addEntry(REFINE_QUADRISECTION);
	quadrisection((PgElementSet)m_geom, REFINE_QUADRISECTION);
}
/** 
 * Refine the element set once by algorithm of Catmull Clark. 
 */
public void refineCatmullClark() {
	// Catmull-Clark goes through the same quadrisection entry point as plain quadrisection; only
	// the scheme value selects the vertex rules.
	m_refineSequence.addEntry(REFINE_CATMULL_CLARK);
	quadrisection((PgElementSet)m_geom, REFINE_CATMULL_CLARK);
}
/** 
 * Split each element into quadrilaterals, either by plain quadrisection (REFINE_QUADRISECTION)
 * or with Catmull-Clark positioning of the vertices (REFINE_CATMULL_CLARK).
 */
public static void quadrisection(PgElementSet geom, int scheme) {
	// Plain quadrisection leaves all positions to quadrisection(geom, true). Catmull-Clark first
	// computes the new points into newVertices, then lets quadrisection(geom, false) build the
	// topology without positions, and finally moves the old vertices and sets all positions in one
	// call.
	if (scheme == REFINE_QUADRISECTION)
		quadrisection(geom, true);
	if (scheme == REFINE_CATMULL_CLARK) {
		// Every old vertex needs an element to start its vertex star below, so unused vertices are
		// dropped first.
		geom.removeUnusedVertices();
		PiVector[] element				= geom.getElements();
		PiVector[] neighbour			= geom.getNeighbours();
		int nov							= geom.getNumVertices();
		int noe							= geom.getNumElements();
		// Same vertex layout the split creates: centers at nov+i, then one point per edge from
		// nov+noe.
		int newNov						= nov+noe+geom.getNumEdges();
		PdVector[] newVertices			= new PdVector[newNov];
	
		// first determine centers of all elements and put them into vertex array.
		for (int i=0; i<noe; i++)
			newVertices[i+nov] = PgGeometry.getCenterOfElement(null, geom.getVertices(), element[i].m_data);

		// each edge contributes with a new edge vertex
		int nextVertexInd	= noe+nov;
		// Edges are visited with i and j ascending and kept when the neighbour index is below i,
		// exactly as in quadrisection(geom, boolean), so newVertices[k] matches the vertex number
		// the split gives that edge. An inner edge point is the average of both ends and both
		// adjacent centers; a boundary edge point is the midpoint.
		for (int i=0; i<noe; i++) {
			int elSize 					= element[i].getSize();
			for (int j=0; j<elSize; j++) {
				int neigh = neighbour[i].m_data[j];
				if (neigh < i) {
					// compute an edge vertex position
					PdVector v1 = geom.getVertex(element[i].m_data[(j+1)%elSize]);
					PdVector v2 = geom.getVertex(element[i].m_data[(j+2)%elSize]);
					if (neigh > -1)
						newVertices[nextVertexInd] = 
							(PdVector)PdVector.blendNew(0.25, v1, 0.25, v2, 0.25, 
							newVertices[nov+i], 0.25, newVertices[nov+neigh]);
					else
						newVertices[nextVertexInd] = (PdVector)PdVector.blendNew(0.5, v1, 0.5, v2);
					nextVertexInd++;
				}
			}
		}
		// split the elements without inserting vertex positions

		quadrisection(geom, false);
		// Update the positions of the vertices of the old element set
		element = geom.getElements();
		PgVertexStar vertexStar = new PgVertexStar();
		// get information if a vertex is an end of at least one resp. polygonal boundary.
		// In this case its position should not get altered.
		boolean[] isBndEndPoint = new boolean[nov];
		// First and last vertex of every boundary polygon are marked so that the boundary rule
		// below leaves them in place.
		if (geom.hasBoundary()) {
			PgBndPolygon[] bndList = geom.getBoundaries();
			int numBnd = bndList.length;
			for (int i=0; i<numBnd; i++) {
				int bndSize = bndList[i].getNumVertices();
				PiVector vertInd = bndList[i].getVertexInd();
				isBndEndPoint[vertInd.m_data[0]] = true;
				isBndEndPoint[vertInd.m_data[bndSize-1]] = true;
			}
		}
		// getElementPerVertex gives each vertex one element containing it, as the start of its
		// star. The star is built on the split mesh, so its link consists of edge points, and the
		// quad corner opposite the vertex is a center.
		PiVector anElementIndex = PgVertexStar.getElementPerVertex(geom);
		for (int i=0; i<nov; i++) {
			vertexStar.makeVertexStar(geom, i, anElementIndex.m_data[i]);
			PiVector vertexInd = vertexStar.getLink();
			newVertices[i] = geom.getVertex(i);
			int vsSize = vertexStar.getSize();
			// A closed star means an inner vertex. Otherwise, unless the vertex ends a boundary
			// polygon, it takes 1/2 of itself and 1/4 of each link end, which are boundary edge
			// midpoints; that equals 3/4 v + 1/8 of each old boundary neighbour.
			if (vertexStar.isClosed()) {
				// Apply rule 1
				double beta = 4./(double)vsSize;
				double gamma = -1./(double)vsSize;
				PiVector elementInd = vertexStar.getElement();
				PiVector locInd = vertexStar.getVertexLocInd();
				newVertices[i].multScalar(1.-beta-gamma);
				for (int j=0; j<vsSize; j++)
					newVertices[i].blend(1., newVertices[i], gamma/(double)vsSize,
						newVertices[element[elementInd.m_data[j]].m_data[(locInd.m_data[j]+2)%4]],
						beta/(double)vsSize, newVertices[vertexInd.m_data[j]]);
			} else if (!isBndEndPoint[i]) {
				// Apply rule 2 fpr boundary vertices
				newVertices[i].blend(0.5, newVertices[i], 0.25, newVertices[vertexInd.m_data[0]],
					0.25, newVertices[vertexInd.m_data[vsSize]]);
			}
		}
		// All positions, old and new, are set in one call.
		geom.setVertices(newVertices);
	}
	// The topology changed in both schemes, so existing normals and edge stars are rebuilt.
	if (geom.hasVertexNormals()) 
		geom.makeVertexNormals();
	if (geom.hasElementNormals()) 
		geom.makeElementNormals();
	if (geom.isEnabledEdges()) 
		geom.makeEdgeStars();
}
/** 
 * Split each element into quadrilaterals at its center and the midpoints of its edges.
 * New vertex positions are only computed if bInsertMidPoints is true.
 */
public static void quadrisection(PgElementSet geom, boolean bInsertMidPoints) {
	// allocate space for new elements and new vertices (enlarging already existing ones)
	if (!geom.checkNeighbour(false))
		geom.makeNeighbour();
	int i;
	int noe							= geom.getNumElements();
	int nov							= geom.getNumVertices();
	int[] startEl 					= new int[noe];
	int newNoe						= 0;
	PiVector[] element				= geom.getElements();
	PiVector[] neighbour			= geom.getNeighbours();
	// Same layout as the barycentric split: centers at nov+i and edge points from nov+noe. Each
	// element of k corners becomes k quadrilaterals starting at startEl[i]. For example, a
	// triangle and a quadrilateral give startEl 0 and 3, and newNoe is 7.
	int newNov						= nov+noe+geom.getNumEdges();
	geom.setNumVertices(newNov);

	//  compute the middlep point of every element
	for (i=0; i<noe; i++) {
		int elSize 				= element[i].getSize();
		startEl[i] 				= newNoe;
		// number of elements new is just the sum over the sizes of all elements in i
		newNoe 					+= elSize;
		// With bInsertMidPoints false, positions at the new indices are left to the caller;
		// colors, textures and vector fields are still averaged.
		if (bInsertMidPoints)
			geom.setVertex(nov+i, PgGeometry.getCenterOfElement(null, geom.getVertices(), element[i].m_data));
		if (geom.hasVertexColors()) {
			// some average computation
			Color col = PdColor.blend(1./(double)elSize, geom.getVertexColor(element[i].m_data[0]), 
											  1./(double)elSize, geom.getVertexColor(element[i].m_data[1]));
			for (int j=2; j<elSize; j++)
				col = PdColor.blend(1., col, 1./(double)elSize, geom.getVertexColor(element[i].m_data[j]));
			geom.setVertexColor(nov+i, col);
		}
		// A fresh averaged vector is stored at nov+i in the texture array returned by the mesh.
		if(geom.hasVertexTextures()) {
			  PdVector[] tex = geom.getVertexTextures();
			  PdVector newTex = PdVector.copyNew(tex[element[i].m_data[0]]);
			  for(int j=1; j<elSize; j++)
					newTex.add(tex[element[i].m_data[j]]);
			  newTex.multScalar(1./elSize);
			  tex[nov+i] = newTex;
		}
		// average point vector fields
		if (geom.getNumVectorFields() > 0) {
			int numVF = geom.getNumVectorFields();
			for (int j=0; j<numVF; j++) {
				PgVectorField vf = geom.getVectorField(j);
				if (vf.getBasedOn() == 0) {
					vf.setNumVectors(nov+i+1);
					PdVector newVec = PdVector.copyNew(vf.getVector(element[i].m_data[0]));
					for (int k=1; k<elSize; k++)
						newVec.add(vf.getVector(element[i].m_data[k]));
					newVec.multScalar(1./(double)elSize);
					vf.setVector(nov+i, newVec);
				}
			}
		}
	}
	
	//////	
	// now complete elements and neighbourhood.
	// Allocate a new array.
	PiVector[] newElement			= new PiVector[newNoe];
	PiVector[] newNeighbour			= new PiVector[newNoe];
	
	
	// for texture lists allocate new ones
	PdVector[][] newElTextures		= new PdVector[0][];
	// for boundaries move the old vertex indices to the even positions
	if (geom.hasBoundary()) {
		PgBndPolygon[] bndList = geom.getBoundaries();
		int numBnd = bndList.length;
		for (i=0; i<numBnd; i++) {
			int bndSize = bndList[i].getNumVertices();
			// A polygon of n vertices becomes 2n-1 entries, with the old vertices moved from the
			// back onto even positions; the odd entries receive edge points below.
			bndList[i].setNumVertices(2*bndSize-1);
			PiVector vertexInd = bndList[i].getVertexInd();
			for (int j=bndSize; j>0; j--)
				vertexInd.m_data[2*j-2] = vertexInd.m_data[j-1];
		}
	}
	// texturing of elements
	if (geom.hasElementTextures())
		newElTextures = new PdVector[newNoe][];

	int nextVertexInd				= noe+nov;

	for (i=0; i<noe; i++) {
		int j, k;
		int elSize 						= element[i].getSize();
		for (j=0; j<elSize; j++) {
			int index 						= startEl[i]+j;
			// generate new elements incident to midpoint vertex - now adjust it to the old one.
			newElement[index] 				= new PiVector(4);
			newNeighbour[index] 			= new PiVector(4);
			newElement[index].m_data[0] 			= i+nov;
			newElement[index].m_data[2] 			= element[i].m_data[j];
			newNeighbour[index].m_data[2] 			= startEl[i]+(j+1)%elSize;
			newNeighbour[index].m_data[3] 			= startEl[i]+(j+elSize-1)%elSize;
		}
		// now proceed to put side midpoints into vertex set and to the proper elements
		for (j=0; j<elSize; j++)
			if (neighbour[i].m_data[j]<i) {
				// bisectrix property.
				if (bInsertMidPoints)
					geom.setVertex(nextVertexInd, (PdVector)PdVector.blendNew(0.5, 
												geom.getVertex(element[i].m_data[(j+1)%elSize]), 
												0.5,  
												geom.getVertex(element[i].m_data[(j+2)%elSize])));
				// Edges are taken when the neighbour index is below i, which includes boundary
				// edges (-1). An inner neighbour nn is then lower than i, so its quads already
				// exist. Edge j joins corners j+1 and j+2; its point becomes slot 3 of quad j+1
				// and slot 1 of quad j+2, and the same in nn.
				if (geom.hasVertexColors()) {
					Color col = PdColor.blend   (0.5, geom.getVertexColor(element[i].m_data[(j+1)%elSize]), 
										  0.5, geom.getVertexColor(element[i].m_data[(j+2)%elSize]));
					geom.setVertexColor(nextVertexInd, col);
				}
				if(geom.hasVertexTextures()) {
							PdVector[] tex = geom.getVertexTextures();
							tex[nextVertexInd] = PdVector.blendNew(0.5, tex[element[i].m_data[(j+1)%elSize]], 
								0.5, tex[element[i].m_data[(j+2)%elSize]]);
				}
				if (geom.getNumVectorFields() > 0) {
					int numVF = geom.getNumVectorFields();
					for (k=0; k<numVF; k++) {
						PgVectorField vf = geom.getVectorField(k);
						if (vf.getBasedOn() == 0) {
							vf.setNumVectors(nextVertexInd+1);
							vf.setVector(nextVertexInd, 
							PdVector.blendNew(   0.5, 	vf.getVector(element[i].m_data[(j+1)%elSize]), 
		   										0.5, 	vf.getVector(element[i].m_data[(j+2)%elSize])));	
						}
					}
				}
				// old elements may get their four point now
				newElement[startEl[i]+(j+1)%elSize].m_data[3] = nextVertexInd;
				newElement[startEl[i]+(j+2)%elSize].m_data[1] = nextVertexInd;

				// Boundary edge: the outward slots stay -1, and the point is placed between the
				// edge ends in every boundary polygon, checked on even positions 2m and 2m+2 in
				// either direction.
				if (neighbour[i].m_data[j] == -1) {
					// no correspondence to any old element
					newNeighbour[startEl[i]+(j+1)%elSize].m_data[1] = -1;
					newNeighbour[startEl[i]+(j+2)%elSize].m_data[0] = -1;					
					// now increase all boundary indices accordingly.
					if (geom.hasBoundary()) {
						PgBndPolygon[] bndList = geom.getBoundaries();
						int numBnd = bndList.length;
						for (k=0; k<numBnd; k++) {
							int oldBndSize = bndList[k].getNumVertices()/2;
							PiVector vertexInd = bndList[k].getVertexInd();
							for (int m=0; m<oldBndSize; m++)
								if (((vertexInd.m_data[2*m] == element[i].m_data[(j+1)%elSize] 
								  && vertexInd.m_data[2*m+2] == element[i].m_data[(j+2)%elSize]))
								  || vertexInd.m_data[2*m] == element[i].m_data[(j+2)%elSize] 
								  && vertexInd.m_data[2*m+2] == element[i].m_data[(j+1)%elSize])
									vertexInd.m_data[2*m+1] = nextVertexInd;
						}
					}
				} else {
					// there is an other element involved.
					int nn                             = neighbour[i].m_data[j];
					int neighSize                      = element[nn].getSize();
					// ind0 and ind1 are nn's corners at the ends of the shared edge, which also
					// index nn's quads touching it.
					int oppLocInd                      = geom.getOppVertexLocInd(i, j);
					int ind0                           = (oppLocInd+1)%neighSize;
					int ind1                           = (oppLocInd+2)%neighSize;
					newElement[startEl[nn]+ind0].m_data[3] = nextVertexInd;
					newElement[startEl[nn]+ind1].m_data[1] = nextVertexInd;
					// we have to assure the correct 
					// arrangement of neighbouring elements
					// which is with the correct neighbouring triangles.
					// This means that the mid points correspond correctly to the existing quadrilateral
					// ordering. So just decide if we have to flip here or not.
					if (element[i].m_data[(j+1)%elSize] == element[nn].m_data[ind1]) {
						newNeighbour[startEl[i]+(j+1)%elSize].m_data[1] = startEl[nn]+ind1;
						newNeighbour[startEl[nn]+ind1].m_data[0] = startEl[i]+(j+1)%elSize;
						newNeighbour[startEl[i]+(j+2)%elSize].m_data[0] = startEl[nn]+ind0;
						newNeighbour[startEl[nn]+ind0].m_data[1] = startEl[i]+(j+2)%elSize;
					}else {
						newNeighbour[startEl[i]+(j+1)%elSize].m_data[1] = startEl[nn]+ind0;
						newNeighbour[startEl[nn]+ind0].m_data[1] = startEl[i]+(j+1)%elSize;
						newNeighbour[startEl[i]+(j+2)%elSize].m_data[0] = startEl[nn]+ind1;
						newNeighbour[startEl[nn]+ind1].m_data[0] = startEl[i]+(j+2)%elSize;
					}
				}
				nextVertexInd++;
			}
		
		// Each quad takes the mean corner texture at its center, the old corner texture at slot 2,
		// and the texture midpoints of its two adjacent edges at slots 1 and 3, matching its
		// vertex order.
		if (geom.hasElementTextures()) {
			// set old textures on old refined triangles 
			PdVector[] tex = geom.getElementTexture(i);
			PdVector midTex = PdVector.copyNew(tex[0]);
			for (j=1; j<elSize; j++)
				midTex.add(tex[j]);
			midTex.multScalar(1./elSize);
			for (j=0; j<elSize; j++) {
				newElTextures[startEl[i]+j] = new PdVector[4];
			}
			for (j=0; j<elSize; j++) {
				newElTextures[startEl[i]+j][0] = PdVector.copyNew(midTex);
				newElTextures[startEl[i]+j][2] = PdVector.copyNew(tex[j]);
				PdVector edgeTex = PdVector.blendNew(0.5, tex[j], 0.5, tex[(j+1)%elSize]);
				newElTextures[startEl[i]+j][3] = PdVector.copyNew(edgeTex);
				newElTextures[startEl[i]+(j+1)%elSize][1] = PdVector.copyNew(edgeTex);
			}
		}
	}
	// tell new number of elements
	geom.setNumElements(newNoe);
	// otherwise collect and interpolate old element indices or colors
	if (geom.hasElementColors())
		for (i=noe-1; i>=0; i--) {
			// Colors are copied from old element i to its k quads, each as its own Color object.
			// Going down in i and filling each block from the top keeps color i readable until the
			// last write, which can land on index i only when i = 0.
			int elSize = geom.getDimOfElement(i);
			for (int j=0; j<elSize; j++)
				geom.setElementColor(startEl[i]+elSize-1-j, new Color(geom.getElementColor(i).getRGB()));
		}
	if (geom.hasElementBackColors())
		for (i=noe-1; i>=0; i--) {
			int elSize = geom.getDimOfElement(i);
			for (int j=0; j<elSize; j++)
				geom.setElementBackColor(startEl[i]+elSize-1-j, new Color(geom.getElementBackColor(i).getRGB()));
		}
	if (geom.getNumVectorFields() > 0) {
		int numVF = geom.getNumVectorFields();
		for (int k=0; k<numVF; k++) {
			PgVectorField vf = geom.getVectorField(k);
			// Element-based vector fields are spread the same way.
			if (vf.getBasedOn() == 1) {
				vf.setNumVectors(newNoe);
				for (i=noe-1; i>=0; i--) {
					int elSize = geom.getElement(i).getSize();
					for (int j=0; j<elSize; j++)
						vf.setVector(startEl[i]+elSize-1-j, PdVector.copyNew(vf.getVector(i)));
				}
			}
		}
	}
	
	// give new elements and neighbours to geometry
	geom.setDimOfElements(4);
	geom.setElements(newElement);
	geom.setNeighbours(newNeighbour);
	// Boundary element indices must be rebuilt after setElements, since they now have to refer to
	// the new quads.
	if (geom.hasBoundary()) {
		// compute new boundary element indices
		PgBndPolygon[] bndList = geom.getBoundaries();
		int numBnd = bndList.length;
		for (i=0; i<numBnd; i++)
			if (!bndList[i].makeElementInd()) {
				geom.removeBoundaries();
				break;
			}
	}
	if (geom.hasElementTextures())
		geom.setElementTextures(newElTextures);
	if (geom.isEnabledEdges()) 
		geom.makeEdgeStars();
}
/** 
 * Refine the element set once by algorithm of SQRT-3 subdivision. 
 */
public void refineSqrt3() {
	m_refineSequence.addEntry(REFINE_SQRT3);
	refineSqrt3((PgElementSet)m_geom);
}
/** 
 * Refine the element set once by SQRT-3 subdivision.
 * The mesh is triangulated first if necessary.
 */
public static void refineSqrt3(PgElementSet geom) {
	// Only triangles are handled, so other meshes are triangulated. The neighbours must be valid,
	// and unused vertices are dropped before nov and noe are read. markBoundary runs before tag 14
	// is read below.
	if (geom.getDimOfElements() != 3)
    	PgElementSet.triangulate(geom);
		
	if (!geom.checkNeighbour(false))
		geom.makeNeighbour();
	geom.removeUnusedVertices();
	geom.markBoundary();
	int noe									= geom.getNumElements();
	int nov									= geom.getNumVertices();
	PiVector[] element						= geom.getElements();
	PiVector[] neighbour					= geom.getNeighbours();
	
	// current neighbour Triangle index:
	// if -1 : inner triangle
	// if -2 : boundary (non interface) triangle
	// if >=0 : triangle touching the boundary with one edge, value is the paired neighbour triangle index.
	int INNER_TRIANGLE = -1;
	int BOUNDARY_TRIANGLE = -2;
	PiVector bndNeighTriangle				= new PiVector(noe);
	bndNeighTriangle.setConstant(-1);
	// newNoe and newBndVertices are accumulated while the triangles are classified, so every array
	// below can be allocated at its final size.
	int newBndVertices						= 0;
	int newNoe								= 0;
	boolean[] bIsBndEndPoint				= new boolean[nov];
	// newVertexPos starts as a copy of the old position, except for vertices with tag 14 that do
	// not end a boundary polygon. Those start at zero and are built solely from the 7/18 and 11/30
	// terms added per boundary edge below.
	PdVector[] newVertexPos			 		= new PdVector[nov];
	boolean[] vertexComputed				= new boolean[nov];
	geom.markBoundary();
	// get information if a vertex is an end of at least one resp. polygonal boundary.
	// In this case its position should not get altered.
	if (geom.hasBoundary()) {
		PgBndPolygon[] bndList = geom.getBoundaries();
		int numBnd = bndList.length;
		for (int i=0; i<numBnd; i++) {
			int bndSize = bndList[i].getNumVertices();
			PiVector vertInd = bndList[i].getVertexInd();
			bIsBndEndPoint[vertInd.m_data[0]] = true;
			bIsBndEndPoint[vertInd.m_data[bndSize-1]] = true;
		}
	}
	// initialize position of the vertices to hold position.
	for (int i=0; i<nov; i++)
		if (!geom.hasTagVertex(i, 14) || bIsBndEndPoint[i])
			newVertexPos[i] = PdVector.copyNew(geom.getVertex(i));
		else
			newVertexPos[i] = new PdVector(geom.getDimOfVertices());

	// Counting. An inner triangle becomes three (centroid split). A triangle with two or three
	// boundary edges becomes three plus one per boundary edge, and each boundary edge gets a
	// midpoint vertex.
	for (int i=0; i<noe; i++)
		// determine for every triangle if it has neighbour building up a cell
		// if so generate connection here or set up inner vertex 
		// of former inner edge with only local changes.
		if (bndNeighTriangle.m_data[i] == -1) {
			if (neighbour[i].m_data[0] != -1 && neighbour[i].m_data[1] != -1 && neighbour[i].m_data[2] != -1) {
				bndNeighTriangle.m_data[i] = -1;
				// old triangle will be replaced by three new ones.
				newNoe += 3;
			} else if (neighbour[i].m_data[0] == -1 && neighbour[i].m_data[1] == -1 || 
					   neighbour[i].m_data[0] == -1 && neighbour[i].m_data[2] == -1 ||
					   neighbour[i].m_data[1] == -1 && neighbour[i].m_data[2] == -1) {
				bndNeighTriangle.m_data[i] = -2;
				// old triangle will be replaced by three new ones and one more per boundary edge.
				newNoe += 3;
				if (neighbour[i].m_data[0] == -1) {
					newBndVertices++;
					newNoe++;
				}
				if (neighbour[i].m_data[1] == -1) {
					newBndVertices++;
					newNoe++;
				}
				if (neighbour[i].m_data[2] == -1) {
					newBndVertices++;
					newNoe++;
				}
			} else {
				// triangle touches boundary only with an edge. Check if the adjacent
				// triangle over another edge also touches the boundary so that both
				// can be handled as one pair, otherwise generate a boundary triangle here.
				int innerIndex = 0;
				// innerIndex ends up as the local index of the single edge without a neighbour;
				// the opposite corner is the one shared with a possible partner.
				if (neighbour[i].m_data[1] == -1)
					innerIndex = 1;
				if (neighbour[i].m_data[2] == -1)
					innerIndex = 2;
				// The partner is searched across the edge at the end of the boundary edge with the
				// larger vertex index. Both triangles then share that boundary vertex, which the
				// pair branch below uses as bndMidIndex.
				if (element[i].m_data[(innerIndex+1)%3] < 
					element[i].m_data[(innerIndex+2)%3]) {
					int neighIndex = neighbour[i].m_data[(innerIndex+1)%3];
					int neighInnerIndex = 0;
					if (element[neighIndex].m_data[1] == element[i].m_data[innerIndex])
						neighInnerIndex = 1;
					if (element[neighIndex].m_data[2] == element[i].m_data[innerIndex])
						neighInnerIndex = 2;
					int neighVert = geom.getOppVertexInd(i, (innerIndex+1)%3);
					// Pairing requires all of the following: the partner also has a boundary edge
					// opposite the shared inner corner; the partner's far vertex index is at most
					// the shared boundary vertex; that vertex does not end a polygon; the
					// partner's third edge is inner; and both boundary edges sit at local index 0.
					// A pair yields three triangles and one new vertex. newNov reserves one vertex
					// per element, so the pair subtracts 2 here and adds 1 back after this block.
					if (neighbour[neighIndex].m_data[neighInnerIndex] == -1 && 
						neighVert <=  element[i].m_data[(innerIndex+2)%3] &&
						!bIsBndEndPoint[element[i].m_data[(innerIndex+2)%3]] && 
						neighbour[neighIndex].m_data[(neighInnerIndex+2)%3] != -1 && innerIndex == 0 && neighInnerIndex == 0) {
						bndNeighTriangle.m_data[i] = neighIndex;
						bndNeighTriangle.m_data[neighIndex] = i;
						// this new triangle cell will be split, so adjust newNumVertices and newNoe
						newNoe += 3;
						newBndVertices -= 2;
					}
					else {
						// Unpaired: the centroid split gives three triangles, plus one more from
						// the boundary edge midpoint, so four; the midpoint is counted just below.
						bndNeighTriangle.m_data[i] = BOUNDARY_TRIANGLE;
						// old triangle will be replaced by three new ones and one triangle.
						newNoe += 4;
					}
				} else {
					int neighIndex = neighbour[i].m_data[(innerIndex+2)%3];
					int neighInnerIndex = 0;
					if (element[neighIndex].m_data[1] == element[i].m_data[innerIndex])
						neighInnerIndex = 1;
					if (element[neighIndex].m_data[2] == element[i].m_data[innerIndex])
						neighInnerIndex = 2;
					int neighVert = geom.getOppVertexInd(i, (innerIndex+2)%3);
					if (neighbour[neighIndex].m_data[neighInnerIndex] == -1 && 
						neighVert <=  element[i].m_data[(innerIndex+1)%3] &&
						!bIsBndEndPoint[element[i].m_data[(innerIndex+1)%3]] && 
						neighbour[neighIndex].m_data[(neighInnerIndex+1)%3] != -1 && innerIndex == 0 && neighInnerIndex == 0) {
						bndNeighTriangle.m_data[i] = neighIndex;
						bndNeighTriangle.m_data[neighIndex] = i;
						// this new triangle cell will be split, so adjust newNumVertices and newNoe
						newNoe += 3;
						newBndVertices -= 2;
					}
					else {
						bndNeighTriangle.m_data[i] = BOUNDARY_TRIANGLE;
						// old triangle will be replaced by three new ones and one triangle.
						newNoe += 4;
					}
				}
				newBndVertices++;
			}
		}
	
	// one new vertex per element plus the new boundary vertices.
	int newNov=nov+noe+newBndVertices;

	// now move all boundary indices up by the according number depending on the neighbourhood.
	if (geom.hasBoundary()) {
		// compute new boundary element indices
		PgBndPolygon[] bndList = geom.getBoundaries();
		int numBnd = bndList.length;
		for (int i=0; i<numBnd; i++) {
			// Each boundary polygon is widened in place. A segment whose element is split on its
			// own gets a -1 placeholder slot after its first vertex. A pair's two segments share
			// one slot, placed at the segment of the higher-indexed triangle. Copying runs from
			// the back. For example, [a,b,c] with both segments in split triangles becomes
			// [a,-1,b,-1,c].
			int bndSize                        = bndList[i].getNumVertices();
			PiVector elemInd                   = bndList[i].getElementInd();
			int nnov                           = bndSize;
			int j;
			for (j=0; j<bndSize-1; j++)
				if (bndNeighTriangle.m_data[elemInd.m_data[j]] == BOUNDARY_TRIANGLE)
					nnov++;
				else if (bndNeighTriangle.m_data[elemInd.m_data[j]] > elemInd.m_data[j])
					nnov++;
			bndList[i].setNumVertices(nnov);
			PiVector vertInd                   = bndList[i].getVertexInd();
			// now find out for every element in the boundary where new vertices will be inserted
			int currInd                        = nnov-1;
			vertInd.m_data[currInd] = vertInd.m_data[bndSize-1];
			for (j=bndSize-2; j>=0; j--)
				if (bndNeighTriangle.m_data[elemInd.m_data[j]] == BOUNDARY_TRIANGLE) {
					// new vertex has -1 as placeholder here
					currInd--;
					vertInd.m_data[currInd] = -1;
					currInd--;
					vertInd.m_data[currInd] = vertInd.m_data[j];
				} else if (bndNeighTriangle.m_data[elemInd.m_data[j]] > elemInd.m_data[j]) {
					currInd--;
					vertInd.m_data[currInd] = vertInd.m_data[j];
				} else {
					currInd--;
					vertInd.m_data[currInd] = -1;
					currInd--;
					vertInd.m_data[currInd] = vertInd.m_data[j];
				}
		}
	}
	// set desired number in the right order.
	geom.setNumVertices(newNov);
	// reallocate all lists for adapting sizes
	if (geom.getNumVectorFields() > 0) {
		// Vertex-based fields are resized to the new vertex count and element-based ones to newNoe
		// before values are written at new indices.
		int numVF = geom.getNumVectorFields();
		for (int k=0; k<numVF; k++) {
			PgVectorField vf = geom.getVectorField(k);
			if (vf.getBasedOn() == 0) {
				vf.setNumVectors(newNov);
			} else if (vf.getBasedOn() == 1) {
				vf.setNumVectors(newNoe);
			}
		}
	}
	Color[] newElementColor 		= new Color[0];
	Color[] newElementBackColor 	= new Color[0];
	if (geom.hasElementColors())
		newElementColor 			= new Color[newNoe];
	if (geom.hasElementBackColors())
		newElementBackColor 		= new Color[newNoe];
	// Element textures are removed rather than carried over.
	if (geom.hasElementTextures())
		geom.removeTexture();
	int nextVertexIndex				= nov;
	PiVector[] newElement			= new PiVector[newNoe];
	PiVector[] newNeighbour			= new PiVector[newNoe];
	// establish old neighbourhood fully.
	for (int i=0; i<noe; i++)
			newNeighbour[i] = PiVector.copyNew(neighbour[i]);
	// Indices below noe keep the places of the old triangles, and every split appends its extra
	// triangles from noe on. newNeighbour starts as a copy of the old table so that outer
	// neighbours can be redirected while the loop proceeds.
	int nextElementIndex			= noe;
	PgVertexStar vertexStar = new PgVertexStar();
	for (int i=0; i<noe; i++) {
		// Values -1 and -2 mean a centroid split. Triangle i becomes (c, v0, v1), and the two
		// appended ones are (c, v1, v2) and (c, v2, v0), each with its outer neighbour in slot 0,
		// opposite the centroid. The outer neighbours of edges 0 and 1 are redirected from i to
		// the new triangles.
		if (bndNeighTriangle.m_data[i] < 0) {
			// one new midpoint has to be introduced,
			// and the new neighbours and positions have to be 
			// determined.
			PdVector mid = PdVector.copyNew(geom.getVertex(element[i].m_data[0]));
			mid.add(geom.getVertex(element[i].m_data[1]));
			mid.add(geom.getVertex(element[i].m_data[2]));
			mid.multScalar(1./3.);
			geom.setVertex(nextVertexIndex, mid);
			// Blending half and half, then 2/3 of that result with 1/3 of the third color, gives
			// each corner 1/3.
			if (geom.hasVertexColors()) {
				// some average computation
				Color col = PdColor.blend(0.5, geom.getVertexColor(element[i].m_data[0]), 
												  0.5, geom.getVertexColor(element[i].m_data[1]));
				col = PdColor.blend(2./3., col, 1./3., geom.getVertexColor(element[i].m_data[2]));
				geom.setVertexColor(nextVertexIndex, col);
			}
			if(geom.hasVertexTextures()) {
				PdVector[] tex = geom.getVertexTextures();
				tex[nextVertexIndex] = PdVector.blendNew(1./3., tex[element[i].m_data[0]], 
					1./3., tex[element[i].m_data[1]]);
				tex[nextVertexIndex].blendBase(tex[nextVertexIndex], 1./3., tex[element[i].m_data[2]]);
			}
			if (geom.getNumVectorFields() > 0) {
				int numVF = geom.getNumVectorFields();
				for (int k=0; k<numVF; k++) {
					PgVectorField vf = geom.getVectorField(k);
					if (vf.getBasedOn() == 0) {
						vf.setVector(nextVertexIndex, 
							(PdVector)PdVector.blendNew(   1./3., 	vf.getVector(element[i].m_data[0]), 
		   												1./3., 	vf.getVector(element[i].m_data[1]),
		   												1./3., 	vf.getVector(element[i].m_data[2])));
					}
				}
			}
			// insert mid point into the three new triangles and redo neighbours.
			newElement[i] = new PiVector(nextVertexIndex,element[i].m_data[0],element[i].m_data[1]);
			newElement[nextElementIndex] = new PiVector(nextVertexIndex,element[i].m_data[1],element[i].m_data[2]);
			newNeighbour[nextElementIndex] = new PiVector(newNeighbour[i].m_data[0], nextElementIndex+1, i);
			if (newNeighbour[i].m_data[0] != -1)
				for (int j=0; j<3; j++)
					if (newNeighbour[newNeighbour[nextElementIndex].m_data[0]].m_data[j] == i)
						newNeighbour[newNeighbour[nextElementIndex].m_data[0]].m_data[j] = nextElementIndex;
			newElement[nextElementIndex+1] = new PiVector(nextVertexIndex,element[i].m_data[2],element[i].m_data[0]);
			newNeighbour[nextElementIndex+1] =  new PiVector(newNeighbour[i].m_data[1], i, nextElementIndex);
			if (newNeighbour[i].m_data[1] != -1)
				for (int j=0; j<3; j++)
					if (newNeighbour[newNeighbour[nextElementIndex+1].m_data[0]].m_data[j] == i)
						newNeighbour[newNeighbour[nextElementIndex+1].m_data[0]].m_data[j] = nextElementIndex+1;
		
			nextVertexIndex++;
		
			// Adjust neighbourhood of original first triangle.
			newNeighbour[i] = new PiVector(newNeighbour[i].m_data[2], nextElementIndex, nextElementIndex+1);
			if (geom.hasElementColors()) {
				newElementColor[i] = geom.getElementColor(i);
				newElementColor[nextElementIndex] = geom.getElementColor(i);
				newElementColor[nextElementIndex+1] = geom.getElementColor(i);
			}
			if (geom.hasElementBackColors()) {
				newElementBackColor[i] = geom.getElementBackColor(i);
				newElementBackColor[nextElementIndex] = geom.getElementBackColor(i);
				newElementBackColor[nextElementIndex+1] = geom.getElementBackColor(i);
			}
			if (geom.getNumVectorFields() > 0) {
				int numVF = geom.getNumVectorFields();
				for (int k=0; k<numVF; k++) {
					PgVectorField vf = geom.getVectorField(k);
					if (vf.getBasedOn() == 1) {
						vf.setVector(nextElementIndex, PdVector.copyNew(vf.getVector(i)));
						vf.setVector(nextElementIndex+1, PdVector.copyNew(vf.getVector(i)));
					}
				}
			}
			// each of the three new triangles lying at the boundary gets split
			// by a new midpoint on its boundary edge.
			int numNewElements = 2;
			// Each of the three new triangles with no neighbour in slot 0 lies on the boundary. It
			// gets a midpoint on that edge and is cut in two: (c, v_a, mid) stays at its index and
			// (c, mid, v_b) is appended. numNewElements starts at 2 because two appended slots are
			// taken already. For j = 0 the triangle is i itself; for j = 1 and 2 it is one of the
			// appended ones.
			for (int j=0; j<3; j++){
				int index = nextElementIndex+j-1;
				if (j==0)
					index = i;
				if (newNeighbour[index].m_data[0] == -1) {
					// so we have to put in here a new midpoint vertex
					// and change the connecting triangle accordingly.
					PdVector edgeMid = PdVector.blendNew(0.5, geom.getVertex(newElement[index].m_data[1]), 
					0.5, geom.getVertex(newElement[index].m_data[2]));
					geom.setVertex(nextVertexIndex, edgeMid);
					if (geom.hasVertexColors()) {
						Color col = PdColor.blend(0.5, geom.getVertexColor(newElement[index].m_data[1]), 
												          0.5, geom.getVertexColor(newElement[index].m_data[2]));
						geom.setVertexColor(nextVertexIndex, col);
					}
					if(geom.hasVertexTextures()) {
							PdVector[] tex = geom.getVertexTextures();
							tex[nextVertexIndex] = PdVector.blendNew(0.5, tex[newElement[index].m_data[1]], 
								0.5, tex[newElement[index].m_data[2]]);
					}
					if (geom.getNumVectorFields() > 0) {
						int numVF = geom.getNumVectorFields();
						for (int k=0; k<numVF; k++) {
							PgVectorField vf = geom.getVectorField(k);
							if (vf.getBasedOn() == 0) {
								vf.setVector(nextVertexIndex, 
									(PdVector)PdVector.blendNew(   0.5, 	vf.getVector(newElement[index].m_data[1]),  
	   																		0.5, 	vf.getVector(newElement[index].m_data[2])));	
							}
						}
					}
					// The midpoint fills the -1 placeholder between the edge ends in the widened
					// boundary polygon.
					if (geom.hasBoundary()) {
						// set midnodes into boundary
						PgBndPolygon[] bndList = geom.getBoundaries();
						int numBnd = bndList.length;
						for (int k=0; k<numBnd; k++) {
							int bndSize = bndList[k].getNumVertices();
							PiVector vertexInd = bndList[k].getVertexInd();
							for (int m=0; m<bndSize-2; m++)
								if (((vertexInd.m_data[m] == newElement[index].m_data[1] 
								  && vertexInd.m_data[m+2] == newElement[index].m_data[2]))
								  || vertexInd.m_data[m+2] == newElement[index].m_data[1] 
								  && vertexInd.m_data[m] == newElement[index].m_data[2])
									vertexInd.m_data[m+1] = nextVertexIndex;
						}
					}
					newElement[nextElementIndex+numNewElements] = PiVector.copyNew(newElement[index]);
					newNeighbour[nextElementIndex+numNewElements] = PiVector.copyNew(newNeighbour[index]);
					// now we need a new triangle and have to update the existing two triangles
					newElement[nextElementIndex+numNewElements].m_data[1] = nextVertexIndex;
					// colors and so on
					if (geom.hasElementColors())
						newElementColor[nextElementIndex+numNewElements] = newElementColor[index];
					if (geom.hasElementBackColors())
						newElementBackColor[nextElementIndex+numNewElements] = newElementBackColor[index];
					if (geom.getNumVectorFields() > 0) {
						int numVF = geom.getNumVectorFields();
						for (int k=0; k<numVF; k++) {
							PgVectorField vf = geom.getVectorField(k);
							if (vf.getBasedOn() == 1)
								vf.setVector(nextElementIndex+numNewElements, PdVector.copyNew(vf.getVector(index)));
						}
					}
					newElement[index].m_data[2] = nextVertexIndex;
					// and reset the correct adjacency on this one edge.
					newNeighbour[nextElementIndex+numNewElements].m_data[2] = index;
					newNeighbour[index].m_data[1] = nextElementIndex+numNewElements;
					// The copy inherited the neighbour across the segment from the centroid to
					// v_b, so that neighbour's reference is moved from index to the copy.
					for (int k=0; k<3; k++)
						if (newNeighbour[newNeighbour[nextElementIndex+numNewElements].m_data[1]].m_data[k] == index)
							newNeighbour[newNeighbour[nextElementIndex+numNewElements].m_data[1]].m_data[k] = 
								nextElementIndex+numNewElements;
					numNewElements++;
					nextVertexIndex++;
				}
			}
			nextElementIndex += numNewElements;
			// Let's compute new positions of the old vertices.
			for (int j=0; j<3; j++)
				if (!vertexComputed[element[i].m_data[j]]) {
					vertexStar.makeVertexStar(geom, element[i].m_data[j], i);
					PiVector vertexInd = vertexStar.getLink();
					if (vertexStar.isClosed()) {
						int numVert = vertexInd.getSize();
						// Apply rule 1
						double alpha = (4.-2.*Math.cos(2.*Math.PI/(double)numVert))/9.;
						newVertexPos[element[i].m_data[j]].multScalar(1.-alpha);
						alpha /= (double)numVert;
						for (int k=0; k<numVert; k++)
							newVertexPos[element[i].m_data[j]].blendBase(newVertexPos[element[i].m_data[j]], 
								alpha, geom.getVertex(vertexInd.m_data[k]));
						vertexComputed[element[i].m_data[j]] = true;
					} else if (bndNeighTriangle.m_data[i] == -2) {
						// boundary triangle - Apply rule 2
						if (!bIsBndEndPoint[element[i].m_data[j]]) {
							// For each boundary edge at corner j, 7/18 of the vertex and 1/9 of
							// the edge's other end are added. A vertex with two boundary edges
							// starts at zero and ends at 7/9 v + 1/9 of each boundary neighbour.
							if(neighbour[i].m_data[(j+1)%3] == -1)
								newVertexPos[element[i].m_data[j]].blend(1., newVertexPos[element[i].m_data[j]], 
									7./18., geom.getVertex(element[i].m_data[j]), 
									1./9., geom.getVertex(element[i].m_data[(j+2)%3]));
							if (neighbour[i].m_data[(j+2)%3] == -1)
								newVertexPos[element[i].m_data[j]].blend(1., newVertexPos[element[i].m_data[j]], 
									7./18., geom.getVertex(element[i].m_data[j]), 
									1./9., geom.getVertex(element[i].m_data[(j+1)%3]));
						}
					}
				}
		} else if (bndNeighTriangle.m_data[i] > i) {
			// this triangle and its paired neighbour nt are split together
			// with one new vertex on their common boundary.
			if (!vertexComputed[element[i].m_data[0]]) {
				// Corner 0 of i, opposite its boundary edge, gets the inner rule once.
				vertexStar.makeVertexStar(geom, element[i].m_data[0], i);
				PiVector vertexInd = vertexStar.getLink();
				int numVert = vertexInd.getSize();
				// Apply rule 1
				double alpha = (4.-2.*Math.cos(2.*Math.PI/(double)numVert))/9.;
				newVertexPos[element[i].m_data[0]].multScalar(1.-alpha);
				alpha /= (double)numVert;
				for (int k=0; k<numVert; k++)
					newVertexPos[element[i].m_data[0]].blendBase(newVertexPos[element[i].m_data[0]], 
						alpha, geom.getVertex(vertexInd.m_data[k]));
				vertexComputed[element[i].m_data[0]] = true;
			}
			// The pair branch runs once, from the lower index. bndMidIndex is the boundary corner
			// the pair shares (the larger of corners 1 and 2 of i), and otherIndex0 is the other
			// boundary corner of i. Triangle i keeps its three corners in rotated order with -1
			// for its boundary edge. Triangle nt is cut into nt and the appended triangle by a new
			// boundary vertex.
			newElement[i] = PiVector.copyNew(element[i]);
			int bndMidIndex = element[i].m_data[1];
			int otherIndex0 = element[i].m_data[2];
			if (element[i].m_data[2]>element[i].m_data[1]) {
				bndMidIndex = element[i].m_data[2];
				otherIndex0 = element[i].m_data[1];
				newElement[i].m_data[0] = element[i].m_data[2];
				newElement[i].m_data[1] = element[i].m_data[0];
				newElement[i].m_data[2] = element[i].m_data[1];
				newNeighbour[i].m_data[0] = newNeighbour[i].m_data[2];
				newNeighbour[i].m_data[2] = nextElementIndex;
				newNeighbour[i].m_data[1] = -1;
			} else {
				newElement[i].m_data[0] = element[i].m_data[1];
				newElement[i].m_data[1] = element[i].m_data[2];
				newElement[i].m_data[2] = element[i].m_data[0];
				newNeighbour[i].m_data[0] = newNeighbour[i].m_data[1];
				newNeighbour[i].m_data[1] = nextElementIndex;
				newNeighbour[i].m_data[2] = -1;
			}
			int nt = bndNeighTriangle.m_data[i];
			newElement[nextElementIndex] = PiVector.copyNew(element[nt]);
			newNeighbour[nextElementIndex] = PiVector.copyNew(newNeighbour[nt]);
			// The appended triangle comes from both old triangles, so its color, back color and
			// element vectors are the half-and-half mean of i and nt.
			if (geom.hasElementColors()) {
				newElementColor[i] = geom.getElementColor(i);
				newElementColor[nt] = geom.getElementColor(nt);
				newElementColor[nextElementIndex] = PdColor.blend(0.5, newElementColor[i], 0.5, newElementColor[nt]);
			}
			if (geom.hasElementBackColors()) {
				newElementBackColor[i] = geom.getElementBackColor(i);
				newElementBackColor[nt] = geom.getElementBackColor(nt);
				newElementBackColor[nextElementIndex] = PdColor.blend(0.5, newElementBackColor[i], 
					0.5, newElementBackColor[nt]);
			}
			if (geom.getNumVectorFields() > 0) {
				int numVF = geom.getNumVectorFields();
				for (int k=0; k<numVF; k++) {
					PgVectorField vf = geom.getVectorField(k);
					if (vf.getBasedOn() == 1) {
						vf.setVector(nextElementIndex, PdVector.blendNew(0.5, vf.getVector(i), 
							0.5, vf.getVector(nt)));
					}
				}
			}

			newElement[nt] = PiVector.copyNew(element[nt]);
			int otherIndex1 = -1;
			
			// The new boundary vertex replaces bndMidIndex in the appended copy of nt and becomes
			// corner 0 of nt. Which corner of nt holds bndMidIndex decides the rotation and the
			// slot that links nt and the copy.
			if (element[nt].m_data[2] == bndMidIndex) {
				otherIndex1 = element[nt].m_data[1];
				newElement[nextElementIndex].m_data[1] = nextVertexIndex;
				newElement[nt].m_data[2] = newElement[nt].m_data[1];
				newElement[nt].m_data[1] = newElement[nt].m_data[0];
				newElement[nt].m_data[0] = nextVertexIndex;
				newNeighbour[nextElementIndex].m_data[2] = nt;
				newNeighbour[nt].m_data[1] = newNeighbour[nt].m_data[0];
				newNeighbour[nt].m_data[0] = newNeighbour[nt].m_data[2];
				newNeighbour[nt].m_data[2] = nextElementIndex;
			} else {
				otherIndex1 = element[nt].m_data[2];
				newElement[nextElementIndex].m_data[2] = nextVertexIndex;
				newElement[nt].m_data[1] = newElement[nt].m_data[2];
				newElement[nt].m_data[2] = newElement[nt].m_data[0];
				newElement[nt].m_data[0] = nextVertexIndex;
				newNeighbour[nextElementIndex].m_data[1] = nt;
				newNeighbour[nt].m_data[2] = newNeighbour[nt].m_data[0];
				newNeighbour[nt].m_data[0] = newNeighbour[nt].m_data[1];
				newNeighbour[nt].m_data[1] = nextElementIndex;
			}

			// Unless they end a polygon, the far boundary corners receive 2/15 of the shared
			// vertex plus 11/30 of themselves per pair, added onto their running newVertexPos.
			if (!bIsBndEndPoint[otherIndex0])
				newVertexPos[otherIndex0].blend(1., newVertexPos[otherIndex0], 
								2./15., geom.getVertex(bndMidIndex),
								11./30., geom.getVertex(otherIndex0));
			if (!bIsBndEndPoint[otherIndex1])			
				newVertexPos[otherIndex1].blend(1., newVertexPos[otherIndex1], 
								2./15., geom.getVertex(bndMidIndex),
								11./30., geom.getVertex(otherIndex1));
			//	have to set new vertex indices old boundary corresponding indices accordingly.
			if (geom.hasBoundary()) {
				// set midnodes into boundary
				PgBndPolygon[] bndList = geom.getBoundaries();
				int numBnd = bndList.length;
				for (int k=0; k<numBnd; k++) {
					int bndSize = bndList[k].getNumVertices();
					PiVector vertexInd = bndList[k].getVertexInd();
					// The old run other0, shared, other1 got one placeholder, giving four entries
					// m..m+3. The shared vertex and the new vertex fill the middle in the order
					// that matches the polygon's direction.
					for (int m=0; m<bndSize-3; m++)
						if (vertexInd.m_data[m] == otherIndex0 && vertexInd.m_data[m+3] == otherIndex1) {
							vertexInd.m_data[m+1] = bndMidIndex;
							vertexInd.m_data[m+2] = nextVertexIndex;
						} else if (vertexInd.m_data[m] == otherIndex1 && vertexInd.m_data[m+3] == otherIndex0) {
							vertexInd.m_data[m+2] = bndMidIndex;
							vertexInd.m_data[m+1] = nextVertexIndex;
						}
				}
			}
			// the new point (1/3)*otherIndex1 + (2/3)*bndMidIndex
			PdVector newBndVertex = PdVector.blendNew(1./3., geom.getVertex(otherIndex1), 
				2./3., geom.getVertex(bndMidIndex));
			// The pair's two old boundary segments become three. The new vertex lies at 1/3 other1
			// + 2/3 shared, and the shared vertex moves to 1/3 other0 + 2/3 shared. For example,
			// with other0 at 0, shared at 3 and other1 at 6 on one axis, the new vertex is at 4
			// and the shared one moves to 2, giving evenly spaced points 0, 2, 4, 6.
			geom.setVertex(nextVertexIndex, newBndVertex);
			
			if (geom.hasVertexColors()) {
				Color col = PdColor.blend(1./3., geom.getVertexColor(otherIndex1), 
					2./3., geom.getVertexColor(bndMidIndex));
				geom.setVertexColor(nextVertexIndex, col);
			}
			if (geom.hasVertexTextures()) {
				PdVector[] tex = geom.getVertexTextures();
				tex[nextVertexIndex] = PdVector.blendNew(1./3., tex[otherIndex1], 
					2./3., tex[bndMidIndex]);
			}
			if (geom.getNumVectorFields() > 0) {
				int numVF = geom.getNumVectorFields();
				for (int k=0; k<numVF; k++) {
					PgVectorField vf = geom.getVectorField(k);
					if (vf.getBasedOn() == 0) {
						vf.setVector(nextVertexIndex, 
							(PdVector)PdVector.blendNew(   1./3., 	vf.getVector(otherIndex1),  
	   														   2./3., 	vf.getVector(bndMidIndex)));
					}
				}
			}

			// the new position (1/3)*otherIndex0 + (2/3)*bndMidIndex of the bndMidIndex vertex.
			newVertexPos[bndMidIndex] = PdVector.blendNew(1./3., geom.getVertex(otherIndex0), 
				2./3., geom.getVertex(bndMidIndex));

			// Color, texture and vertex vectors of the shared vertex move in the same ratio,
			// written directly to the mesh, while its position waits in newVertexPos.
			if (geom.hasVertexColors()) {
				Color col = PdColor.blend(1./3., geom.getVertexColor(otherIndex0), 
					2./3., geom.getVertexColor(bndMidIndex));
				geom.setVertexColor(bndMidIndex, col);
			}
			if (geom.hasVertexTextures()) {
				PdVector[] tex = geom.getVertexTextures();
				tex[bndMidIndex] = PdVector.blendNew(1./3., tex[otherIndex0], 
					2./3., tex[bndMidIndex]);
			}
			if (geom.getNumVectorFields() > 0) {
				int numVF = geom.getNumVectorFields();
				for (int k=0; k<numVF; k++) {
					PgVectorField vf = geom.getVectorField(k);
					if (vf.getBasedOn() == 0) {
						vf.setVector(bndMidIndex, 
							(PdVector)PdVector.blendNew(   1./3., 	vf.getVector(otherIndex0),  
	   														   2./3., 	vf.getVector(bndMidIndex)));
					}
				}
			}

			nextVertexIndex++;
			nextElementIndex++;
		}
	}
	////
	// flip the edges opposite to the new midpoints.
	////
	for (int i=0; i<newNoe; i++) {
		int neighIndex = newNeighbour[i].m_data[0];
		if (neighIndex>i) {
			PiVector elSav0 = PiVector.copyNew(newElement[i]);
			PiVector elSav1 = PiVector.copyNew(newElement[neighIndex]);
			PiVector neighSav0 = PiVector.copyNew(newNeighbour[i]);
			PiVector neighSav1 = PiVector.copyNew(newNeighbour[neighIndex]);
			// The two branches cover the two ways the neighbour can hold the shared edge. Each
			// branch builds both flipped triangles, moves the outer neighbours between them, and
			// then redirects the back references of those outer triangles.
			if (elSav0.m_data[1] == elSav1.m_data[2]) {
				newElement[i].m_data[0] = elSav0.m_data[2];
				newElement[i].m_data[1] = elSav0.m_data[0];
				newElement[i].m_data[2] = elSav1.m_data[0];
				newElement[neighIndex].m_data[0] = elSav1.m_data[2];
				newElement[neighIndex].m_data[1] = elSav1.m_data[0];
				newElement[neighIndex].m_data[2] = elSav0.m_data[0];
				newNeighbour[i].m_data[1] = neighSav1.m_data[2];
				newNeighbour[i].m_data[2] = neighSav0.m_data[1];
				newNeighbour[neighIndex].m_data[1] = neighSav0.m_data[2];
				newNeighbour[neighIndex].m_data[2] = neighSav1.m_data[1];
				// adjust neighbours backwards to this new vertices.
				if (newNeighbour[i].m_data[1] != -1)
					for (int j=0; j<3; j++)
						if (newNeighbour[newNeighbour[i].m_data[1]].m_data[j] == neighIndex)
							newNeighbour[newNeighbour[i].m_data[1]].m_data[j] = i;
				if (newNeighbour[neighIndex].m_data[1] != -1)
					for (int j=0; j<3; j++)
						if (newNeighbour[newNeighbour[neighIndex].m_data[1]].m_data[j] == i)
							newNeighbour[newNeighbour[neighIndex].m_data[1]].m_data[j] = neighIndex;
			} else {
				newElement[i].m_data[0] = elSav0.m_data[2];
				newElement[i].m_data[1] = elSav0.m_data[0];
				newElement[i].m_data[2] = elSav1.m_data[0];
				newElement[neighIndex].m_data[0] = elSav1.m_data[1];
				newElement[neighIndex].m_data[1] = elSav0.m_data[0];
				newElement[neighIndex].m_data[2] = elSav1.m_data[0];
				newNeighbour[i].m_data[1] = neighSav1.m_data[1];
				newNeighbour[i].m_data[2] = neighSav0.m_data[1];
				newNeighbour[neighIndex].m_data[1] = neighSav1.m_data[2];
				newNeighbour[neighIndex].m_data[2] = neighSav0.m_data[2];
				// adjust neighbours backwards to this new vertices.
				if (newNeighbour[i].m_data[1] != -1)
					for (int j=0; j<3; j++)
						if (newNeighbour[newNeighbour[i].m_data[1]].m_data[j] == neighIndex)
							newNeighbour[newNeighbour[i].m_data[1]].m_data[j] = i;
				if (newNeighbour[neighIndex].m_data[2] != -1)
					for (int j=0; j<3; j++)
						if (newNeighbour[newNeighbour[neighIndex].m_data[2]].m_data[j] == i)
							newNeighbour[newNeighbour[neighIndex].m_data[2]].m_data[j] = neighIndex;
			}
			// colors and so on
			if (geom.hasElementColors()) {
				// Each flipped triangle now covers parts of both old ones, so both get the mean of
				// the two colors, back colors and element vectors.
				newElementColor[i] = PdColor.blend(0.5, newElementColor[i],
												   0.5, newElementColor[neighIndex]);
				newElementColor[neighIndex] = newElementColor[i];
			}
			if (geom.hasElementBackColors()) {
				newElementBackColor[i] = PdColor.blend(0.5, newElementBackColor[i], 
													0.5, newElementBackColor[neighIndex]);
				newElementBackColor[neighIndex] = newElementBackColor[i];
			}
			if (geom.getNumVectorFields() > 0) {
				int numVF = geom.getNumVectorFields();
				for (int k=0; k<numVF; k++) {
					PgVectorField vf = geom.getVectorField(k);
					if (vf.getBasedOn() == 1) {
						vf.setVector(i, PdVector.blendNew(0.5, vf.getVector(i), 
							0.5, vf.getVector(neighIndex)));
						vf.setVector(neighIndex, PdVector.copyNew(vf.getVector(i)));

					}
				}
			}
		}
	}
	
	// new position already computed to the old vertices.
	for (int i=0; i<nov; i++)
		geom.setVertex(i, newVertexPos[i]);
	// The old vertices got their smoothed positions just above, taken from newVertexPos, which
	// held them until every stencil had read the old ones. Elements, colors and neighbours are
	// installed after that.
	geom.setNumElements(newNoe);
	geom.setElements(newElement);
	if (geom.hasElementColors())
		geom.setElementColors(newElementColor);
	if (geom.hasElementBackColors())
		geom.setElementBackColors(newElementBackColor);
	geom.setNeighbours(newNeighbour);
	
	// update boundary indices
	if (geom.hasBoundary()) {
		PgBndPolygon[] bndList = geom.getBoundaries();
		int numBnd = bndList.length;
		for (int i=0; i<numBnd; i++)
			if (!bndList[i].makeElementInd()) {
				geom.removeBoundaries();
				break;
			}
	}
	// update computed fields
	if (geom.hasVertexNormals()) 
		geom.makeVertexNormals();
	if (geom.hasElementNormals()) 
		geom.makeElementNormals();
	if (geom.isEnabledEdges()) 
		geom.makeEdgeStars();
}
/** 
 * Refine the element set once by algorithm of Doo-Sabin.
 * Each old vertex, edge and element yields a new element.
 */
public static void refineDooSabin(PgElementSet geom) {
	// Doo-Sabin on any polygon mesh with a valid neighbour table. Every element shrinks towards
	// its own inside, every vertex yields an element joining the shrunken corners around it, and
	// every edge yields a quadrilateral joining the four corners beside it.
	PgVertexStar vertexStar			= new PgVertexStar();
	int noe							= geom.getNumElements();
	int nov							= geom.getNumVertices();
	PiVector[] elements				= geom.getElements();
	PdVector[] vertices				= geom.getVertices();
	boolean hasVertexColors			= geom.hasVertexColors();
	boolean hasVertexTextures		= geom.hasVertexTextures();
	boolean hasElementTextures		= geom.hasElementTextures();
	boolean hasElementColors		= geom.hasElementColors();
	boolean hasElementBackColors	= geom.hasElementBackColors();
	// end points of boundary polygons
	boolean[] vertexIsBndEndPoint	= new boolean[nov];
	if (geom.hasBoundary()) {
		PgBndPolygon[] bndList = geom.getBoundaries();
		for (int i=0; i<bndList.length; i++) {
			vertexIsBndEndPoint[bndList[i].getVertexInd().m_data[0]] = true;
			vertexIsBndEndPoint[bndList[i].getVertexInd().m_data[bndList[i].getNumVertices()-1]] = true;
		}
	}
	// for each vertex the edges to vertices with higher index. Entries of an edge:
	// 0: other vertex, 1-4: new vertex and adjacent element on both sides at this vertex,
	// 5-8: the same at the other vertex, -1 marks a missing element.
	PiVector[][] edgeList			= new PiVector[nov][];
	// Vertices: one per element corner, one more at each end of each boundary edge, and one more
	// per polygon end. Elements: the old ones, one per vertex and one per edge, where neighbour <
	// i counts each inner and each boundary edge once. For example, a lone triangle with no
	// polygon ends gives 3 + 6 = 9 vertices and 1 + 3 + 3 = 7 elements.
	int newNumVertices				= 0;
	int newNumElements				= noe+nov;
	for (int i=0; i<nov; i++)
		if (vertexIsBndEndPoint[i])
			newNumVertices++;
	for (int i=0; i<noe; i++) {
		PiVector neighbour = geom.getNeighbour(i);
		int elSize = neighbour.getSize();
		for (int j=0; j<elSize; j++) {
			if (neighbour.m_data[j] < i)
				newNumElements++;
			if (neighbour.m_data[j] == -1)
				newNumVertices += 2;
		}
		newNumVertices += elSize;
	}
	PdVector[] newVertices			= new PdVector[newNumVertices];
	PiVector[] newElements			= new PiVector[newNumElements];
	Color[] newElementColors		= new Color[newNumElements];
	// Old element data stays at indices below noe, because the shrunken old elements keep their
	// index.
	if (hasElementColors)
		for (int i=0; i<noe; i++)
			newElementColors[i] = geom.getElementColor(i);
	Color[] newElementBackColors	= new Color[newNumElements];
	if (hasElementBackColors)
		for (int i=0; i<noe; i++)
			newElementBackColors[i] = geom.getElementBackColor(i);
	int numVF						= geom.getNumVectorFields();
	PdVector[][] vectors			= new PdVector[numVF][];
	for (int i=0; i<numVF; i++) {
		PgVectorField vf = geom.getVectorField(i);
		if (vf.getBasedOn() == 1) {
			vectors[i] = new PdVector[newNumElements];
			for (int j=0; j<noe; j++)
				vectors[i][j] = PdVector.copyNew(vf.getVector(j));
		} else
			vectors[i] = new PdVector[newNumVertices];
	}
	Color[] newVertexColors			= new Color[newNumVertices];
	PdVector[] newVertexTextures	= new PdVector[newNumVertices];
	for (int i=0; i<noe; i++)
		newElements[i] = new PiVector(elements[i].getSize());
	int nextVertexInd				= nov;
	int nextElementInd				= noe;
	// Vertices are processed in ascending order, which the edge list depends on. An edge's entry
	// lives at its lower end and is created there, so when the higher end is reached, slots 5 to 8
	// of that entry can be filled.
	PiVector anElementIndex			= PgVertexStar.getElementPerVertex(geom);
	// generate one new element for each old vertex.
	for (int i=0; i<nov; i++) {
		vertexStar.makeVertexStar(geom, i, anElementIndex.m_data[i]);
		PiVector vertexElements		= vertexStar.getElement();
		PiVector vertexNeighbours	= vertexStar.getLink();
		PiVector vertexLocalInds	= vertexStar.getVertexLocInd();
		int nn						= vertexStar.getSize();
		PiVector newEl;
		// Inner vertex: its element has one corner per adjacent element, and corner 0 reuses index
		// i. Corner j becomes the corner at i of star element j. The elements beside the edge to
		// link vertex j are taken as star elements j-1 and j.
		if (vertexStar.isClosed()) {
			// inner vertex
			newEl = new PiVector(nn);
			newEl.m_data[0] = i;
			for (int j=1; j<nn; j++) {
				newEl.m_data[j] = nextVertexInd;
				nextVertexInd++;
			}
			int edgeListEntries = 0;
			for (int j=0; j<nn; j++) {
				newElements[vertexElements.m_data[j]].m_data[vertexLocalInds.m_data[j]] = newEl.m_data[j];
				if (vertexNeighbours.m_data[j] > i)
					edgeListEntries++;
			}
			edgeList[i] = new PiVector[edgeListEntries];
			edgeListEntries = 0;
			for (int j=0; j<nn; j++) {
				int vn = vertexNeighbours.m_data[j];
				if (vn <= i) {
					int ss = edgeList[vn].length;
					for (int k=0; k<ss; k++)
						if (edgeList[vn][k].m_data[0] == i) {
							edgeList[vn][k].m_data[5] = newEl.m_data[(nn+j-1)%nn];
							edgeList[vn][k].m_data[6] = vertexElements.m_data[(nn+j-1)%nn];
							edgeList[vn][k].m_data[7] = newEl.m_data[j];
							edgeList[vn][k].m_data[8] = vertexElements.m_data[j];
						}
				} else {
					edgeList[i][edgeListEntries] = new PiVector(9);
					edgeList[i][edgeListEntries].m_data[0] = vn;
					edgeList[i][edgeListEntries].m_data[1] = newEl.m_data[(nn+j-1)%nn];
					edgeList[i][edgeListEntries].m_data[2] = vertexElements.m_data[(nn+j-1)%nn];
					edgeList[i][edgeListEntries].m_data[3] = newEl.m_data[j];
					edgeList[i][edgeListEntries].m_data[4] = vertexElements.m_data[j];
					edgeListEntries++;
				}
			}
		} else if (vertexIsBndEndPoint[i]) {
			// end point of a boundary polygon keeps its position
			newEl = new PiVector(nn+3);
			newEl.m_data[0] = i;
			newVertices[i] = PdVector.copyNew(vertices[i]);
			for (int j=1; j<nn+3; j++) {
				newEl.m_data[j] = nextVertexInd;
				nextVertexInd++;
			}
			for (int j=0; j<nn; j++)
				newElements[vertexElements.m_data[j]].m_data[vertexLocalInds.m_data[j]] = newEl.m_data[j+2];
			int edgeListEntries = 0;
			for (int j=0; j<nn+1; j++)
				if (vertexNeighbours.m_data[j] > i)
					edgeListEntries++;
			edgeList[i] = new PiVector[edgeListEntries];
			edgeListEntries = 0;
			for (int j=0; j<nn+1; j++) {
				int vn = vertexNeighbours.m_data[j];
				if (vn <= i) {
					int ss = edgeList[vn].length;
					for (int k=0; k<ss; k++)
						if (edgeList[vn][k].m_data[0] == i) {
							edgeList[vn][k].m_data[5] = newEl.m_data[j+1];
							if (j == 0)
								edgeList[vn][k].m_data[6] = -1;
							else
								edgeList[vn][k].m_data[6] = vertexElements.m_data[j-1];
							edgeList[vn][k].m_data[7] = newEl.m_data[j+2];
							if (j == nn)
								edgeList[vn][k].m_data[8] = -1;
							else
								edgeList[vn][k].m_data[8] = vertexElements.m_data[j];
						}
				} else {
					edgeList[i][edgeListEntries] = new PiVector(9);
					edgeList[i][edgeListEntries].m_data[0] = vn;
					edgeList[i][edgeListEntries].m_data[1] = newEl.m_data[j+1];
					if (j == 0)
						edgeList[i][edgeListEntries].m_data[2] = -1;
					else
						edgeList[i][edgeListEntries].m_data[2] = vertexElements.m_data[j-1];
					edgeList[i][edgeListEntries].m_data[3] = newEl.m_data[j+2];
					if (j == nn)
						edgeList[i][edgeListEntries].m_data[4] = -1;
					else
						edgeList[i][edgeListEntries].m_data[4] = vertexElements.m_data[j];
					edgeListEntries++;
				}
			}
			if (hasVertexTextures)
				newVertexTextures[i] = geom.getVertexTexture(i);
			for (int k=0; k<numVF; k++) {
				PgVectorField vf = geom.getVectorField(k);
				if (vf.getBasedOn() == 0)
					vectors[k][i] = PdVector.copyNew(vf.getVector(i));
			}
		} else {
			// other boundary vertex
			newEl = new PiVector(nn+2);
			newEl.m_data[0] = i;
			for (int j=1; j<nn+2; j++) {
				newEl.m_data[j] = nextVertexInd;
				nextVertexInd++;
			}
			for (int j=0; j<nn; j++)
				newElements[vertexElements.m_data[j]].m_data[vertexLocalInds.m_data[j]] = newEl.m_data[j+1];
			int edgeListEntries = 0;
			for (int j=0; j<nn+1; j++)
				if (vertexNeighbours.m_data[j] > i)
					edgeListEntries++;
			edgeList[i] = new PiVector[edgeListEntries];
			edgeListEntries = 0;
			for (int j=0; j<nn+1; j++) {
				int vn = vertexNeighbours.m_data[j];
				if (vn <= i) {
					int ss = edgeList[vn].length;
					for (int k=0; k<ss; k++)
						if (edgeList[vn][k].m_data[0] == i) {
							edgeList[vn][k].m_data[5] = newEl.m_data[j];
							if (j == 0)
								edgeList[vn][k].m_data[6] = -1;
							else
								edgeList[vn][k].m_data[6] = vertexElements.m_data[j-1];
							edgeList[vn][k].m_data[7] = newEl.m_data[j+1];
							if (j == nn)
								edgeList[vn][k].m_data[8] = -1;
							else
								edgeList[vn][k].m_data[8] = vertexElements.m_data[j];
						}
				} else {
					edgeList[i][edgeListEntries] = new PiVector(9);
					edgeList[i][edgeListEntries].m_data[0] = vn;
					edgeList[i][edgeListEntries].m_data[1] = newEl.m_data[j];
					if (j == 0)
						edgeList[i][edgeListEntries].m_data[2] = -1;
					else
						edgeList[i][edgeListEntries].m_data[2] = vertexElements.m_data[j-1];
					edgeList[i][edgeListEntries].m_data[3] = newEl.m_data[j+1];
					if (j == nn)
						edgeList[i][edgeListEntries].m_data[4] = -1;
					else
						edgeList[i][edgeListEntries].m_data[4] = vertexElements.m_data[j];
					edgeListEntries++;
				}
			}
		}
		// The vertex element sits at noe+i. Its color and back color are integer means over the nn
		// adjacent elements, and its element vectors are the arithmetic mean.
		newElements[nextElementInd] = newEl;
		if (hasElementColors) {
			int red = 0;
			int green = 0;
			int blue = 0;
			for (int j=0; j<nn; j++) {
				Color elColor = geom.getElementColor(vertexElements.m_data[j]);
				red += elColor.getRed();
				green += elColor.getGreen();
				blue += elColor.getBlue();
			}
			Color newElColor = new Color(red/nn, green/nn, blue/nn);
			newElementColors[nextElementInd] = newElColor;
		}
		if (hasElementBackColors) {
			int red = 0;
			int green = 0;
			int blue = 0;
			for (int j=0; j<nn; j++) {
				Color elColor = geom.getElementBackColor(vertexElements.m_data[j]);
				red += elColor.getRed();
				green += elColor.getGreen();
				blue += elColor.getBlue();
			}
			Color newElColor = new Color(red/nn, green/nn, blue/nn);
			newElementBackColors[nextElementInd] = newElColor;
		}
		for (int j=0; j<numVF; j++) {
			PgVectorField vf = geom.getVectorField(j);
			if (vf.getBasedOn() == 1) {
				PdVector vec = PdVector.copyNew(vf.getVector(vertexElements.m_data[0]));
				for (int k=1; k<nn; k++)
					vec.add(vf.getVector(vertexElements.m_data[k]));
				vec.multScalar(1./nn);
				vectors[j][nextElementInd] = vec;
			}
		}
		nextElementInd++;
	}
	// shrink each old element and compute positions of its new vertices.
	for (int i=0; i<noe; i++) {
		PiVector el = elements[i];
		PiVector newEl = newElements[i];
		int elSize = el.getSize();
		PdVector[] vOld = new PdVector[elSize];
		PdVector[] vNew = new PdVector[elSize];
		PdVector factor = new PdVector(elSize);
		// Shrink weights for an element of k corners: new corner j = sum over m of factor[m] * old
		// corner j+m, with factor[0] = (k+5)/(4k) and factor[m] = (3 + 2cos(2*pi*m/k))/(4k). For a
		// quadrilateral these are 9/16, 3/16, 1/16, 3/16. newVertices refers to the same vector
		// objects, so the sums added later land there.
		factor.m_data[0] = (elSize+5.)/(4.*elSize);
		for (int j=0; j<elSize; j++) {
			vOld[j] = vertices[el.m_data[j]];
			vNew[j] = PdVector.copyNew(vOld[j]);
			vNew[j].multScalar(factor.m_data[0]);
			newVertices[newEl.m_data[j]] = vNew[j];
		}
		for (int j=1; j<elSize; j++) {
			factor.m_data[j] = (3.+2.*Math.cos(2.*Math.PI*j/elSize))/(4.*elSize);
			for (int k=0; k<elSize; k++)
				vNew[k].blendBase(vNew[k], factor.m_data[j], vOld[(k+j)%elSize]);
		}
		if (hasVertexColors) {
			PdVector red = new PdVector(elSize);
			PdVector green = new PdVector(elSize);
			PdVector blue = new PdVector(elSize);
			for (int j=0; j<elSize; j++) {
				Color col = geom.getVertexColor(el.m_data[j]);
				double r = col.getRed();
				double g = col.getGreen();
				double b = col.getBlue();
				for (int k=0; k<elSize; k++) {
					// Vertex colors use the same weights; factor[(k-j) mod n] is the weight of old
					// corner j in new corner k. Channels are truncated to int.
					red.m_data[k] += r*factor.m_data[(k-j+elSize)%elSize];
					green.m_data[k] += g*factor.m_data[(k-j+elSize)%elSize];
					blue.m_data[k] += b*factor.m_data[(k-j+elSize)%elSize];
				}
			}
			for (int j=0; j<elSize; j++)
				newVertexColors[newEl.m_data[j]] = new Color((int)red.m_data[j], (int)green.m_data[j], 
					(int)blue.m_data[j]);
		}
		for (int j=0; j<numVF; j++) {
			PgVectorField vf = geom.getVectorField(j);
			if (vf.getBasedOn() == 0) {
				PdVector[] oldVec = new PdVector[elSize];
				PdVector[] vec = new PdVector[elSize];
				for (int k=0; k<elSize; k++) {
					oldVec[k] = vf.getVector(el.m_data[k]);
					vec[k] = PdVector.copyNew(oldVec[k]);
					vec[k].multScalar(factor.m_data[0]);
					vectors[j][newEl.m_data[k]] = vec[k];
				}
				for (int k=1; k<elSize; k++)
					for (int l=0; l<elSize; l++)
						vec[l].blendBase(vec[l], factor.m_data[k], oldVec[(l+k)%elSize]);
			}
		}
		if (hasVertexTextures) {
			PdVector[] tOld = new PdVector[elSize];
			for (int j=0; j<elSize; j++)
				tOld[j] = geom.getVertexTextures()[el.m_data[j]];
			PdVector[] tNew = new PdVector[elSize];
			for (int j=0; j<elSize; j++) {
				tNew[j] = PdVector.copyNew(tOld[j]);
				tNew[j].multScalar(factor.m_data[0]);
				newVertexTextures[newEl.m_data[j]] = tNew[j];
			}
			for (int j=1; j<elSize; j++)
				for (int k=0; k<elSize; k++)
					tNew[k].blendBase(tNew[k], factor.m_data[j], tOld[(k+j)%elSize]);
		}
		// The old elements' element textures are shrunk with the same weights.
		if (hasElementTextures) {
			PdVector[] tOld = geom.getElementTexture(i);
			PdVector[] tNew = new PdVector[elSize];
			for (int j=0; j<elSize; j++) {
				tNew[j] = PdVector.copyNew(tOld[j]);
				tNew[j].multScalar(factor.m_data[0]);
			}
			for (int j=1; j<elSize; j++)
				for (int k=0; k<elSize; k++)
					tNew[k].blendBase(tNew[k], factor.m_data[j], tOld[(k+j)%elSize]);
			geom.setElementTexture(i, tNew);
		}
	}
	// generate one new quadrilateral for each old edge.
	for (int i=0; i<nov; i++) {
		int nn = edgeList[i].length;
		for (int j=0; j<nn; j++) {
			PiVector edge = edgeList[i][j];
			// Boundary edge: at each end, the extra vertex first takes the position of that end's
			// corner on the element side. Both extras are then projected onto the old edge with t
			// = PdVector.dot(end0, p, end1) divided by the squared edge length, and p = (1-t)*end0
			// + t*end1. Colors, vertex vectors and textures are interpolated with the same t.
			if (edge.m_data[2] == -1 || edge.m_data[4] == -1) {
				// boundary edge: project the new vertices onto the old edge
				PiVector vi = new PiVector(2);
				if (edge.m_data[2] == -1) {
					newVertices[edge.m_data[1]] = PdVector.copyNew(newVertices[edge.m_data[3]]);
					vi.m_data[0] = edge.m_data[1];
				} else {
					newVertices[edge.m_data[3]] = PdVector.copyNew(newVertices[edge.m_data[1]]);
					vi.m_data[0] = edge.m_data[3];
				}
				if (edge.m_data[6] == -1) {
					newVertices[edge.m_data[5]] = PdVector.copyNew(newVertices[edge.m_data[7]]);
					vi.m_data[1] = edge.m_data[5];
				} else {
					newVertices[edge.m_data[7]] = PdVector.copyNew(newVertices[edge.m_data[5]]);
					vi.m_data[1] = edge.m_data[7];
				}
				PdVector end0 = vertices[i];
				PdVector end1 = vertices[edge.m_data[0]];
				PdVector factor = new PdVector(2);
				for (int k=0; k<2; k++) {
					factor.m_data[k] = PdVector.dot(end0, newVertices[vi.m_data[k]], end1)/end0.sqrDist(end1);
					newVertices[vi.m_data[k]].blend(1.-factor.m_data[k], end0, factor.m_data[k], end1);
				}
				if (hasVertexColors) {
					Color col0 = geom.getVertexColor(i);
					Color col1 = geom.getVertexColor(edge.m_data[0]);
					for (int k=0; k<2; k++)
						newVertexColors[vi.m_data[k]] = PdColor.blend(1.-factor.m_data[k], col0, 
							factor.m_data[k], col1);
				}
				for (int k=0; k<numVF; k++) {
					PgVectorField vf = geom.getVectorField(k);
					if (vf.getBasedOn() == 0) {
						PdVector vec0 = vf.getVector(i);
						PdVector vec1 = vf.getVector(edge.m_data[0]);
						for (int l=0; l<2; l++)
							vectors[k][vi.m_data[l]] = PdVector.blendNew(1.-factor.m_data[l], vec0, 
								factor.m_data[l], vec1);
					}
				}
				if (hasVertexTextures) {
					PdVector tex0 = geom.getVertexTextures()[i];
					PdVector tex1 = geom.getVertexTextures()[edge.m_data[0]];
					for (int k=0; k<2; k++)
						newVertexTextures[vi.m_data[k]] = PdVector.blendNew(1.-factor.m_data[k], tex0, 
							factor.m_data[k], tex1);
				}
			}
			// Edge quad: first this end's corners (side 4, then side 2), then the other end's
			// corners ordered so that the side-2 element's corner comes next. When side 2 equals
			// side 6, slot 5 follows; otherwise slot 7.
			PiVector newEl = new PiVector(4);
			newEl.m_data[0] = edge.m_data[3];
			newEl.m_data[1] = edge.m_data[1];
			if (edge.m_data[2] == edge.m_data[6]) {
				newEl.m_data[2] = edge.m_data[5];
				newEl.m_data[3] = edge.m_data[7];
			} else {
				newEl.m_data[2] = edge.m_data[7];
				newEl.m_data[3] = edge.m_data[5];
			}
			newElements[nextElementInd] = newEl;
			if (hasElementColors) {
				int red = 0;
				int green = 0;
				int blue = 0;
				// mm counts the adjacent elements present, two for an inner edge and one for a
				// boundary edge, and the quad's color is their mean.
				int mm = 0;
				for (int k=0; k<2; k++)
					if (edge.m_data[2+2*k] != -1) {
						Color elColor = geom.getElementColor(edge.m_data[2+2*k]);
						red += elColor.getRed();
						green += elColor.getGreen();
						blue += elColor.getBlue();
						mm++;
					}
				Color newElColor = new Color(red/mm, green/mm, blue/mm);
				newElementColors[nextElementInd] = newElColor;
			}
			if (hasElementBackColors) {
				int red = 0;
				int green = 0;
				int blue = 0;
				int mm = 0;
				for (int k=0; k<2; k++)
					if (edge.m_data[2+2*k] != -1) {
						Color elColor = geom.getElementBackColor(edge.m_data[2+2*k]);
						red += elColor.getRed();
						green += elColor.getGreen();
						blue += elColor.getBlue();
						mm++;
					}
				Color newElColor = new Color(red/mm, green/mm, blue/mm);
				newElementBackColors[nextElementInd] = newElColor;
			}
			for (int k=0; k<numVF; k++) {
				PgVectorField vf = geom.getVectorField(k);
				if (vf.getBasedOn() == 1) {
					PdVector vec = new PdVector(vf.getDimOfVectors());
					int mm = 0;
					for (int l=0; l<2; l++)
						if (edge.m_data[2+2*l] != -1) {
							vec.add(vf.getVector(edge.m_data[2+2*l]));
							mm++;
						}
					vec.multScalar(1./mm);
					vectors[k][nextElementInd] = vec;
				}
			}
			nextElementInd++;
		}
	}
	geom.setNumVertices(newNumVertices);
	geom.setVertices(newVertices);
	geom.setNumElements(newNumElements);
	geom.setElements(newElements);
	// Element textures are assured for the new element count, and the added vertex and edge
	// elements get all texture coordinates set to 0.
	if (hasElementTextures) {
		geom.assureElementTextures();
		PdVector[][] tex = geom.getElementTextures();
		for (int i=noe; i<newNumElements; i++) {
			int tl = tex[i].length;
			for (int j=0; j<tl; j++)
				tex[i][j].setConstant(0.);
		}
	}
	if (hasElementColors)
		for (int i=0; i<newNumElements; i++)
			geom.setElementColor(i, newElementColors[i]);
	if (hasElementBackColors)
		for (int i=0; i<newNumElements; i++)
			geom.setElementBackColor(i, newElementBackColors[i]);
	if (hasVertexColors)
		for (int i=0; i<newNumVertices; i++)
			geom.setVertexColor(i, newVertexColors[i]);
	if (hasVertexTextures)
		geom.setVertexTextures(newVertexTextures);
	for (int i=0; i<numVF; i++) {
		PgVectorField vf = geom.getVectorField(i);
		if (vf.getBasedOn() == 1)
			vf.setNumVectors(newNumElements);
		else
			vf.setNumVectors(newNumVertices);
		vf.setVectors(vectors[i]);
	}
	// The neighbour table is rebuilt from the new elements, since none was computed above.
	geom.makeNeighbour();
	if (geom.hasBoundary()) {
		// replace each boundary edge by the two new vertices on it
		PgBndPolygon[] bndList = geom.getBoundaries();
		// Each boundary polygon of n vertices becomes 2n entries. Its two ends stay, and each old
		// segment is replaced by the two extra vertices on it, looked up in the entry at the
		// segment's lower vertex and ordered by the polygon's direction. For example, [a,b,c]
		// becomes [a, two points on a–b, two points on b–c, c], so b drops out.
		for (int i=0; i<bndList.length; i++) {
			PiVector oldVertInd = bndList[i].getVertexInd();
			int oldSize = bndList[i].getNumVertices();
			PiVector vertInd = new PiVector(oldSize*2);
			vertInd.m_data[0] = oldVertInd.m_data[0];
			vertInd.m_data[oldSize*2-1] = oldVertInd.m_data[oldSize-1];
			for (int j=1; j<oldSize; j++) {
				int firstInd = -1;
				int secondInd = -1;
				int ind0 = oldVertInd.m_data[j-1];
				int ind1 = oldVertInd.m_data[j];
				if (ind0 < ind1) {
					PiVector[] edges = edgeList[ind0];
					int numEdges = edges.length;
					for (int k=0; k<numEdges; k++)
						if (edges[k].m_data[0] == ind1) {
							if (edges[k].m_data[2] == -1)
								firstInd = edges[k].m_data[1];
							else
								firstInd = edges[k].m_data[3];
							if (edges[k].m_data[6] == -1)
								secondInd = edges[k].m_data[5];
							else
								secondInd = edges[k].m_data[7];
						}
				} else {
					PiVector[] edges = edgeList[ind1];
					int numEdges = edges.length;
					for (int k=0; k<numEdges; k++)
						if (edges[k].m_data[0] == ind0) {
							if (edges[k].m_data[2] == -1)
								secondInd = edges[k].m_data[1];
							else
								secondInd = edges[k].m_data[3];
							if (edges[k].m_data[6] == -1)
								firstInd = edges[k].m_data[5];
							else
								firstInd = edges[k].m_data[7];
						}
				}
				vertInd.m_data[2*j-1] = firstInd;
				vertInd.m_data[2*j] = secondInd;
			}
			bndList[i].setNumVertices(oldSize*2);
			bndList[i].getVertexInd().copy(vertInd);
		}
		for (int i=0; i<bndList.length; i++)
			if (!bndList[i].makeElementInd()) {
				geom.removeBoundaries();
				break;
			}
	}
	if (geom.hasElementNormals()) 
		geom.makeElementNormals();
	if (geom.hasVertexNormals()) 
		geom.makeVertexNormals();
	if (geom.isEnabledEdges()) 
		geom.makeEdgeStars();
}
/** 
 * Refine the element set once by algorithm of SQRT-2 subdivision. 
 */
public void refineSqrt2() {
	m_refineSequence.addEntry(REFINE_SQRT2);
	refineSqrt2((PgElementSet)m_geom);
}
/** 
 * Refine the element set once by SQRT-2 subdivision.
 * Pairs of triangles sharing their first edge are split at a common center,
 * other elements at their own center.
 */
public static void refineSqrt2(PgElementSet geom) {
	if (!geom.checkNeighbour(false))
		geom.makeNeighbour();
	geom.removeUnusedVertices();
	
	int i;
	int noe								= geom.getNumElements();
	int nov								= geom.getNumVertices();
	PiVector[] element					= geom.getElements();
	PiVector[] neighbour				= geom.getNeighbours();
	
	PiVector cellNeighbour				= new PiVector(noe);
	cellNeighbour.setConstant(-1);
	int newNoe							= 0;
	int newNov							= nov;
	
	// Triangles i and n form a pair when each is the other's neighbour over edge 0; the pair
	// becomes four triangles around one new center. A triangle with no neighbour over edge 0
	// becomes two, split at that edge's midpoint. Any other element becomes a fan of k triangles.
	// Each pair or single element adds one vertex.
	for (i=0; i<noe; i++)
		if (cellNeighbour.m_data[i] == -1) {
			int neighIndex = neighbour[i].m_data[0];
			int elSize = element[i].getSize();
			if (neighIndex == -1 || elSize != 3 || element[neighIndex].getSize() != 3 || neighbour[neighIndex].m_data[0] != i) {
				if (neighIndex == -1 && elSize == 3) {
					// boundary triangle.
					newNoe += 2;
				} else {
					// element is split into a fan around its center.
					newNoe += elSize;
				}
			} else {
				// mark this couple of neighbouring triangles as belonging together.
				cellNeighbour.m_data[i] = neighIndex;
				cellNeighbour.m_data[neighIndex] = i;
				newNoe += 4;
			}
			// each element or pair gets a new vertex.
			newNov++;
		}
	// we only need the surrounding boundary information, not topological neighbourhood here
	geom.markBoundary();
	// give new number of elements.
	geom.setNumElements(newNoe);
	// The element and neighbour arrays are fetched again after setNumElements, since new triangles
	// are written at indices from noe upward.
	element								= geom.getElements();
	neighbour							= geom.getNeighbours();
	geom.setNumVertices(newNov);
				
	// texturing of elements
	boolean hasElementTexture = geom.hasElementTextures();
	// Element textures of the old elements are copied first, because the splits overwrite them
	// while new entries are still derived from them.
	PdVector[][] newElTex = new PdVector[newNoe][];
	if (hasElementTexture) {
		for (i=0; i<noe; i++)
			newElTex[i] = PdVector.copyNew(geom.getElementTextures()[i]);
	}
	if (geom.getNumVectorFields() > 0) {
		int numVF = geom.getNumVectorFields();
		for (i=0; i<numVF; i++) {
			PgVectorField vf = geom.getVectorField(i);
			if (vf.getBasedOn() == 0) {
				vf.setNumVectors(newNov);
			}
			if (vf.getBasedOn() == 1) {
				vf.setNumVectors(newNoe);
			}
		}
	}
	int nextElementIndex				= noe;
	int nextVertexIndex					= nov;
	// Per old vertex, the number of edge neighbours summed for the smoothing step at the end.
	PiVector numNewNeighbourVertices	= new PiVector(nov);

	// get information if a vertex is an end of at least one resp. polygonal boundary.
	boolean[] isBndEndPoint = new boolean[nov];
	if (geom.hasBoundary()) {
		PgBndPolygon[] bndList = geom.getBoundaries();
		int numBnd = bndList.length;
		for (i=0; i<numBnd; i++) {
			PiVector vertInd = bndList[i].getVertexInd();
			int bndSize = bndList[i].getNumVertices();
			isBndEndPoint[vertInd.m_data[0]] = true;
			isBndEndPoint[vertInd.m_data[bndSize-1]] = true;
		}
	}
	PdVector[] newVertexPosition		= PdVector.realloc(null, nov, geom.getDimOfVertices());
	
	for (i=0; i<noe; i++) {
		int j, k;
		int nc							= cellNeighbour.m_data[i];
		// Each pair is handled once, from the lower index. The center is the mean of the two
		// shared edge ends and the two far corners. Triangle i becomes (c, v2, v0) and nc becomes
		// (c, w2, w0), and two appended triangles are (c, v0, v1) and (c, w0, w1). Slot 0 of each
		// faces its old outer edge.
		if (nc>i) {
			PdVector newVertex			= PdVector.blendNew(0.25, geom.getVertex(element[i].m_data[0]), 
																		  0.25, geom.getVertex(element[nc].m_data[0]), 
														  				  0.25, geom.getVertex(element[i].m_data[1]),
																		  0.25, geom.getVertex(element[i].m_data[2]));
			geom.setVertex(nextVertexIndex, newVertex);
			if (geom.hasVertexColors()) {
				Color newCol = PdColor.blend(0.25, geom.getVertexColor(element[i].m_data[0]), 
												   0.25, geom.getVertexColor(element[nc].m_data[0]));
				newCol = PdColor.blend(1., newCol, 0.25, geom.getVertexColor(element[i].m_data[1]));
				newCol = PdColor.blend(1., newCol, 0.25, geom.getVertexColor(element[i].m_data[2]));
				geom.setVertexColor(nextVertexIndex, newCol);
			}
			if (geom.hasVertexTextures()) {
				PdVector[] tex = geom.getVertexTextures();
				tex[nextVertexIndex] = PdVector.blendNew(0.25, tex[element[i].m_data[0]],
															   0.25, tex[element[nc].m_data[0]], 
														  	   0.25, tex[element[i].m_data[1]],
														  	   0.25, tex[element[i].m_data[2]]);
			}
			if (geom.getNumVectorFields() > 0) {
				int numVF = geom.getNumVectorFields();
				for (j=0; j<numVF; j++) {
					PgVectorField vf = geom.getVectorField(j);
					if (vf.getBasedOn() == 0) {
						PdVector newVector = PdVector.blendNew(0.25, vf.getVector(element[i].m_data[0]), 
																		0.25, vf.getVector(element[nc].m_data[0]), 
														  				0.25, vf.getVector(element[i].m_data[1]),
																		0.25, vf.getVector(element[i].m_data[2]));
						vf.setVector(nextVertexIndex, newVector);
					}
				}
			}
			PiVector newEl0				= new PiVector(nextVertexIndex, element[i].m_data[2], element[i].m_data[0]);
			PiVector newEl1				= new PiVector(nextVertexIndex, element[i].m_data[0], element[i].m_data[1]);
			PiVector newEl2				= new PiVector(nextVertexIndex, element[nc].m_data[2], element[nc].m_data[0]);
			PiVector newEl3				= new PiVector(nextVertexIndex, element[nc].m_data[0], element[nc].m_data[1]);

			// These slots assume the two triangles hold the shared edge in opposite directions. If
			// corner 1 is the same in both, the inner links are swapped below.
			PiVector newNeigh0			= new PiVector(neighbour[i].m_data[1], nextElementIndex, nextElementIndex+1);
			PiVector newNeigh1			= new PiVector(neighbour[i].m_data[2], nc, i);
			PiVector newNeigh2			= new PiVector(neighbour[nc].m_data[1], nextElementIndex+1, nextElementIndex);
			PiVector newNeigh3			= new PiVector(neighbour[nc].m_data[2], i, nc);
			
			if (geom.hasElementColors()) {
				geom.setElementColor(nextElementIndex, geom.getElementColor(i));
				geom.setElementColor(nextElementIndex+1, geom.getElementColor(nc));
			}
			if (geom.hasElementBackColors()) {
				geom.setElementBackColor(nextElementIndex, geom.getElementBackColor(i));
				geom.setElementBackColor(nextElementIndex+1, geom.getElementBackColor(nc));
			}
			if (geom.hasElementTextures()) {
				PdVector centerTex = PdVector.blendNew(0.5, newElTex[i][1], 0.5, newElTex[i][2]);
				newElTex[nextElementIndex] = new PdVector[3];
				newElTex[nextElementIndex][0] = PdVector.copyNew(centerTex);
				newElTex[nextElementIndex][1] = PdVector.copyNew(newElTex[i][0]);
				newElTex[nextElementIndex][2] = newElTex[i][1];
				newElTex[i][1] = newElTex[i][2];
				newElTex[i][2] = newElTex[i][0];
				newElTex[i][0] = centerTex;
				centerTex = PdVector.blendNew(0.5, newElTex[nc][1], 0.5, newElTex[nc][2]);
				newElTex[nextElementIndex+1] = new PdVector[3];
				newElTex[nextElementIndex+1][0] = PdVector.copyNew(centerTex);
				newElTex[nextElementIndex+1][1] = PdVector.copyNew(newElTex[nc][0]);
				newElTex[nextElementIndex+1][2] = newElTex[nc][1];
				newElTex[nc][1] = newElTex[nc][2];
				newElTex[nc][2] = newElTex[nc][0];
				newElTex[nc][0] = centerTex;
			}
			if (geom.getNumVectorFields() > 0) {
				int numVF = geom.getNumVectorFields();
				for (j=0; j<numVF; j++) {
					PgVectorField vf = geom.getVectorField(j);
					if (vf.getBasedOn() == 1) {
						vf.setVector(nextElementIndex, PdVector.copyNew(vf.getVector(i)));
						vf.setVector(nextElementIndex+1, PdVector.copyNew(vf.getVector(nc)));
					}
				}
			}
			
			// adjust neighbour if and only if both elements are still in its "wrong" order.
			if (element[i].m_data[1] == element[nc].m_data[1]) {
				newNeigh0.m_data[2]		= nc;
				newNeigh1.m_data[1]		= nextElementIndex+1;
				newNeigh2.m_data[2]		= i;
				newNeigh3.m_data[1]		= nextElementIndex;
			}
			// let the outer neighbours point to nextElementIndex and nextElementIndex+1 respectively.
			int neighIndex = newNeigh1.m_data[0];
			if (neighIndex != -1) {
				int neighSize = neighbour[neighIndex].getSize();
				for (j=0; j<neighSize; j++)
					if (neighbour[neighIndex].m_data[j] == i)
						neighbour[neighIndex].m_data[j] = nextElementIndex;
			}
			neighIndex = newNeigh3.m_data[0];
			if (neighIndex != -1) {
				int neighSize = neighbour[neighIndex].getSize();
				for (j=0; j<neighSize; j++)
					if (neighbour[neighIndex].m_data[j] == nc)
						neighbour[neighIndex].m_data[j] = nextElementIndex+1;
			}
			// new triangles are there, so we can give them position.
			element[i]		= newEl0;
			neighbour[i]	= newNeigh0;
			element[nextElementIndex]	= newEl1;
			neighbour[nextElementIndex]	= newNeigh1;
			element[nc]					= newEl2;
			neighbour[nc]				= newNeigh2;
			element[nextElementIndex+1]	= newEl3;
			neighbour[nextElementIndex+1]= newNeigh3;
			nextElementIndex += 2;
			nextVertexIndex++;
		} else if (cellNeighbour.m_data[i] == -1) {
			int elSize = element[i].getSize();
			// Triangle with edge 0 on the boundary: the new vertex is that edge's midpoint. i
			// becomes (m, v2, v0) and the appended triangle (m, v0, v1); both have -1 in the slot
			// facing their half of the boundary edge.
			if (elSize == 3 && neighbour[i].m_data[0] == -1) {
				// boundary triangle is split at the midpoint of its boundary edge.
				PdVector newVertex			= PdVector.blendNew(0.5, geom.getVertex(element[i].m_data[1]), 
							  												 0.5, geom.getVertex(element[i].m_data[2]));
				geom.setVertex(nextVertexIndex, newVertex);
				if (geom.hasVertexColors()) {
					geom.setVertexColor(nextVertexIndex, PdColor.blend(0.5, geom.getVertexColor(element[i].m_data[1]), 
																		 0.5, geom.getVertexColor(element[i].m_data[2])));
				}
				if (geom.hasVertexTextures()) {
					PdVector[] tex = geom.getVertexTextures();
					tex[nextVertexIndex] = PdVector.blendNew(0.5, tex[element[i].m_data[1]], 
																		   	  0.5, tex[element[i].m_data[2]]);
				}
				if (geom.getNumVectorFields() > 0) {
					int numVF = geom.getNumVectorFields();
					for (j=0; j<numVF; j++) {
						PgVectorField vf = geom.getVectorField(j);
						if (vf.getBasedOn() == 0) {
							vf.setVector(nextVertexIndex, 
								(PdVector)PdVector.blendNew(   0.5, 	vf.getVector(element[i].m_data[1]),  
			   													0.5, 	vf.getVector(element[i].m_data[2])));
						}
					}
				}
				PiVector newEl0				= new PiVector(nextVertexIndex, element[i].m_data[2], element[i].m_data[0]);
				PiVector newEl1				= new PiVector(nextVertexIndex, element[i].m_data[0], element[i].m_data[1]);

				PiVector newNeigh0			= new PiVector(neighbour[i].m_data[1], nextElementIndex, -1);
				PiVector newNeigh1			= new PiVector(neighbour[i].m_data[2], -1, i);
				
				if (geom.hasElementColors())
					geom.setElementColor(nextElementIndex, geom.getElementColor(i));
				if (geom.hasElementBackColors())
					geom.setElementBackColor(nextElementIndex, geom.getElementBackColor(i));
				if (geom.hasElementTextures()) { 
					PdVector centerTex = PdVector.blendNew(0.5, newElTex[i][1], 0.5, newElTex[i][2]);
					newElTex[nextElementIndex] = new PdVector[3];
					newElTex[nextElementIndex][0] = PdVector.copyNew(centerTex);
					newElTex[nextElementIndex][1] = PdVector.copyNew(newElTex[i][0]);
					newElTex[nextElementIndex][2] = newElTex[i][1];
					newElTex[i][1] = newElTex[i][2];
					newElTex[i][2] = newElTex[i][0];
					newElTex[i][0] = centerTex;
				}
				if (geom.getNumVectorFields() > 0) {
					int numVF = geom.getNumVectorFields();
					for (j=0; j<numVF; j++) {
						PgVectorField vf = geom.getVectorField(j);
						if (vf.getBasedOn() == 1) {
							vf.setVector(nextElementIndex, PdVector.copyNew(vf.getVector(i)));
						}
					}
				}
				// the neighbour over edge 2 now borders the new element.
				int neighIndex = neighbour[i].m_data[2];
				if (neighIndex != -1) {
					int neighSize = neighbour[neighIndex].getSize();
					for (j=0; j<neighSize; j++)
						if (neighbour[neighIndex].m_data[j] == i)
							neighbour[neighIndex].m_data[j] = nextElementIndex;
				}
				
				if (geom.hasBoundary()) {
					// set midnodes into boundary
					PgBndPolygon[] bndList = geom.getBoundaries();
					int numBnd = bndList.length;
					for (j=0; j<numBnd; j++) {
						PiVector vertexInd = bndList[j].getVertexInd();
						int bndSize = bndList[j].getNumVertices();
						// now search the position to put this new vertex into the boundary.
						int pos = -1;
						// The midpoint is inserted after the pair of edge ends found in a polygon,
						// shifting later entries up by one. For example, [a,b,c] with edge b–c
						// becomes [a,b,m,c].
						for (k=0; k<bndSize-1; k++)
							if ((vertexInd.m_data[k] == element[i].m_data[1] 
							  && vertexInd.m_data[k+1] == element[i].m_data[2])
							  || vertexInd.m_data[k] == element[i].m_data[2] 
							  && vertexInd.m_data[k+1] == element[i].m_data[1])
								pos = k+1;
						if (pos != -1) {
							bndList[j].setNumVertices(bndSize+1);
							for (k=bndSize; k>pos; k--)
								vertexInd.m_data[k] = vertexInd.m_data[k-1];
							vertexInd.m_data[pos] = nextVertexIndex;
						}
					}
				}
				element[i]					= newEl0;
				neighbour[i]				= newNeigh0;
				element[nextElementIndex]	= newEl1;
				neighbour[nextElementIndex]	= newNeigh1;
				nextElementIndex++;
				nextVertexIndex++;
			} else {
				// split the element into a fan of triangles around its center.
				PdVector newVertex			= PdVector.blendNew(1., geom.getVertex(element[i].m_data[0]), 
																1., geom.getVertex(element[i].m_data[1]));
				for (j=2; j<elSize; j++)
					newVertex.add(geom.getVertex(element[i].m_data[j]));
				newVertex.multScalar(1./(double)elSize);
				if (geom.hasVertexColors()) {
					Color newCol = PdColor.blend(1./(double)elSize, geom.getVertexColor(element[i].m_data[0]), 
													1./(double)elSize, geom.getVertexColor(element[i].m_data[1]));
					for (j=2; j<elSize; j++)
						newCol = PdColor.blend(1., newCol, 1./(double)elSize, geom.getVertexColor(element[i].m_data[j]));
					geom.setVertexColor(nextVertexIndex, newCol);
				}
				if (geom.hasVertexTextures()) {
					PdVector[] tex = geom.getVertexTextures();
					tex[nextVertexIndex] = PdVector.blendNew(1., tex[element[i].m_data[0]], 
																1., tex[element[i].m_data[1]]);
					for (j=2; j<elSize; j++)
						tex[nextVertexIndex].add(tex[element[i].m_data[j]]);
					tex[nextVertexIndex].multScalar(1./(double)elSize);
				}
				if (geom.getNumVectorFields() > 0) {
					int numVF = geom.getNumVectorFields();
					for (j=0; j<numVF; j++) {
						PgVectorField vf = geom.getVectorField(j);
						if (vf.getBasedOn() == 0) {
							PdVector newVector = PdVector.blendNew(1., vf.getVector(element[i].m_data[0]), 
																	1., vf.getVector(element[i].m_data[1]));
							for (k=2; k<elSize; k++)
								newVector.add(vf.getVector(element[i].m_data[k]));
							newVector.multScalar(1./(double)elSize);
							vf.setVector(nextVertexIndex, newVector);
						}
					}
				}
				geom.setVertex(nextVertexIndex, newVertex);
				// Fan triangle j is (c, corner j, corner j+1), and its slot 0 faces old edge j-1,
				// which joins those corners. Triangle 0 keeps index i and triangle j goes to
				// nextElementIndex-1+j. Slot 1 (next) is therefore nextElementIndex+j and slot 2
				// (previous) nextElementIndex+j-2, both corrected to i where they point at
				// triangle 0.
				PiVector[] newEl = new PiVector[elSize];
				PiVector[] newNeigh = new PiVector[elSize];
				for (j=0; j<elSize; j++) {
					newEl[j]			= new PiVector(nextVertexIndex, element[i].m_data[j], element[i].m_data[(j+1)%elSize]);
					newNeigh[j]			= new PiVector(neighbour[i].m_data[(j+elSize-1)%elSize], nextElementIndex+j, 
												nextElementIndex+(elSize+j-2)%elSize);
				}
				// The outer neighbour over old edge j borders fan triangle j+1 and is redirected
				// to it. Edge elSize-1 borders triangle 0, which keeps index i, so that neighbour
				// needs no change.
				for (j=0; j<elSize-1; j++) {
					int neighIndex = neighbour[i].m_data[j];
					if (neighIndex != -1) {
						int neighSize = neighbour[neighIndex].getSize();
						for (k=0; k<neighSize; k++)
							if (neighbour[neighIndex].m_data[k] == i)
								neighbour[neighIndex].m_data[k] = nextElementIndex+j;
					}
				}
				// the first triangle keeps index i.
				newNeigh[1].m_data[2]= i;
				newNeigh[elSize-1].m_data[1] = i;
			
				element[i]			= newEl[0];
				neighbour[i]		= newNeigh[0];
				for (j=1; j<elSize; j++) {
					element[nextElementIndex-1+j] = newEl[j];
					neighbour[nextElementIndex-1+j] = newNeigh[j];
					if (geom.hasElementColors())
						geom.setElementColor(nextElementIndex-1+j, geom.getElementColor(i));
					if (geom.hasElementBackColors())
						geom.setElementBackColor(nextElementIndex-1+j, geom.getElementBackColor(i));
				}
				if (geom.hasElementTextures()) {
					PdVector centerTex = PdVector.blendNew(1., newElTex[i][0], 1., newElTex[i][1]);
					for (j=2; j<elSize; j++)
						centerTex.add(newElTex[i][j]);
					centerTex.multScalar(1./(double)elSize);
					PdVector[][] newTex = new PdVector[elSize][];
					for (j=0; j<elSize; j++) {
						newTex[j] = new PdVector[3];
						newTex[j][0] = PdVector.copyNew(centerTex);
						newTex[j][1] = PdVector.copyNew(newElTex[i][j]);
						newTex[j][2] = PdVector.copyNew(newElTex[i][(j+1)%elSize]);
					}
					newElTex[i] = newTex[0];
					for (j=1; j<elSize; j++)
						newElTex[nextElementIndex-1+j] = newTex[j];
				}
				if (geom.getNumVectorFields() > 0) {
					int numVF = geom.getNumVectorFields();
					for (j=0; j<numVF; j++) {
						PgVectorField vf = geom.getVectorField(j);
						if (vf.getBasedOn() == 1) {
							for (k=1; k<elSize; k++)
								vf.setVector(nextElementIndex-1+k, PdVector.copyNew(vf.getVector(i)));
						}
					}
				}
				nextElementIndex += elSize-1;
				nextVertexIndex++;
			}
		}
	}
	geom.setDimOfElements(3);
	if (hasElementTexture) {
		geom.assureElementTextures();
		geom.setElementTextures(newElTex);
	}
	// move the old vertices halfway towards the average of their neighbours over the old edges.
	PdVector vertex;
	// Corners 1 and 2 of every new triangle are old vertices. Each triangle whose slot-0 neighbour
	// index is below its own (-1 included) contributes its slot-0 edge once, and each end adds the
	// other end to its sum. Vertices without tag 14 then move to 1/2 v + 1/2 of the neighbour
	// mean; with four neighbours, that is v/2 plus 1/8 of each.
	for (i=0; i<newNoe; i++) {
		PiVector el = geom.getElement(i);
		if (geom.getNeighbour(i).m_data[0]<i) {
			newVertexPosition[el.m_data[1]].add(geom.getVertex(el.m_data[2]));
			numNewNeighbourVertices.m_data[el.m_data[1]]++;
			newVertexPosition[el.m_data[2]].add(geom.getVertex(el.m_data[1]));
			numNewNeighbourVertices.m_data[el.m_data[2]]++;
		}
	}
	for (i=0; i<nov; i++)
		if(!geom.hasTagVertex(i, 14)){
			newVertexPosition[i].multScalar(1./numNewNeighbourVertices.m_data[i]);
			vertex = PdVector.blendNew(0.5, geom.getVertex(i), 0.5, newVertexPosition[i]);
			geom.setVertex(i, vertex);
		}
	// compute boundary element indices
	if (geom.hasBoundary()) {
		// compute new boundary element indices
		PgBndPolygon[] bndList = geom.getBoundaries();
		int numBnd = bndList.length;
		for (i=0; i<numBnd; i++)
			if (!bndList[i].makeElementInd()) {
				geom.removeBoundaries();
				break;
			}
	}
	// update computed fields
	if (geom.hasVertexNormals()) 
		geom.makeVertexNormals();
	if (geom.hasElementNormals()) 
		geom.makeElementNormals();
	if (geom.isEnabledEdges()) 
		geom.makeEdgeStars();
}
/** 
 * Refine the element set once by algorithm of quadrilateral SQRT-2 subdivision. 
 */
public void refineQuadSqrt2() {
	m_refineSequence.addEntry(REFINE_SQRT2_QUAD);
	refineQuadSqrt2((PgElementSet)m_geom);
}
/** 
 * Refine the element set once by algorithm of quadrilateral SQRT-2 subdivision
 * without moving the old vertices. 
 */
public void refineQuadSqrt2Flat() {
	m_refineSequence.addEntry(REFINE_SQRT2_QUAD_FLAT);
	refineQuadSqrt2Flat((PgElementSet)m_geom);
}
/** 
 * Refine the element set once by algorithm of quadrilateral SQRT-2 subdivision
 * without moving the old vertices. 
 */
public static void refineQuadSqrt2Flat(PgElementSet geom) {
	// Both public entry points share one implementation; only the scheme value decides whether the
	// old vertices are smoothed.
	refineQuadSqrt2(geom, REFINE_SQRT2_QUAD_FLAT);
}
/** 
 * Refine the element set once by algorithm of quadrilateral SQRT-2 subdivision. 
 */
public static void refineQuadSqrt2(PgElementSet geom) {
	refineQuadSqrt2(geom, REFINE_SQRT2_QUAD);
}
/** 
 * Quadrilateral SQRT-2 subdivision: each inner edge yields a quadrilateral of its two
 * end points and the centers of its adjacent elements. Old vertices are only moved
 * if scheme is REFINE_SQRT2_QUAD.
 */

public static void refineQuadSqrt2(PgElementSet geom, int scheme) {

	if (!geom.checkNeighbour(false))
		geom.makeNeighbour();
	geom.removeUnusedVertices();

	int i;
	int noe								= geom.getNumElements();
	int nov								= geom.getNumVertices();
	PiVector[] element					= geom.getElements();
	PiVector[] neighbour				= geom.getNeighbours();
	int newNoe							= 0;
	int newNov							= nov+noe;
	boolean[] bndElement				= new boolean[noe];
	
	// One new element per edge, taken from the element where neighbour < i, so boundary edges
	// count as well. The exception is a triangle with exactly one boundary edge: that edge yields
	// nothing, and its new vertex is the edge's midpoint rather than its center. For example, a
	// lone triangle yields three triangles.
	for (i=0; i<noe; i++) {
		bndElement[i] = false;
		int j;
		int elSize = element[i].getSize();
		int numBndEdges = 0;
		for (j=0; j<elSize; j++) {
			if (neighbour[i].m_data[j] < i)
				newNoe++;
			if (neighbour[i].m_data[j] < 0)
				numBndEdges++;
		}
		if (elSize == 3 && numBndEdges == 1) {
			bndElement[i] = true;
			newNoe--;
		}
	}

	// try to make boundary element structure since this will be copied around 
	// within the algorithm.
	geom.markBoundary();
	// Every element is rebuilt into newElement, and the arrays are fetched again after growing the
	// element count.
	geom.setNumElements(newNoe);
	element = geom.getElements();
	neighbour = geom.getNeighbours();
	geom.setNumVertices(newNov);
	boolean hasElementTexture = geom.hasElementTextures();
	// Element textures are dropped.
	if (hasElementTexture)
		geom.removeTexture();
	int numVF = geom.getNumVectorFields();
	PgVectorField[] newVF = new PgVectorField[numVF];
	if (numVF > 0) {
		for (i=0; i<numVF; i++) {
			// Element-based vector fields are filled into separate copies sized newNoe. New
			// element k is unrelated to old element k, and the old vectors are still read while
			// the copies fill; the copies are written back at the end.
			PgVectorField vf = geom.getVectorField(i);
			if (vf.getBasedOn() == 0) {
				vf.setNumVectors(newNov);
			}
			if (vf.getBasedOn() == 1) {
				newVF[i] = (PgVectorField)new PgVectorField(vf.getDimOfVectors());
				newVF[i].copy(vf);
				newVF[i].setGeometry(geom);
				newVF[i].setNumVectors(newNoe);
				newVF[i].setBasedOn(1);
			}
		}
	}

	int nextElementIndex				= 0;
	PiVector[] newElement = new PiVector[newNoe];
	PiVector numNewNeighbourVertices	= new PiVector(nov);

	// get information if a vertex is an end of at least one resp. polygonal boundary.
	boolean[] isBndEndPoint = new boolean[nov];
	if (geom.hasBoundary()) {
		PgBndPolygon[] bndList = geom.getBoundaries();
		int numBnd = bndList.length;
		for (i=0; i<numBnd; i++) {
			PiVector vertInd = bndList[i].getVertexInd();
			int bndSize = bndList[i].getNumVertices();
			isBndEndPoint[vertInd.m_data[0]] = true;
			isBndEndPoint[vertInd.m_data[bndSize-1]] = true;
		}
	}

	Color[] newElCol = null;
	if (geom.hasElementColors())
		newElCol				= new Color[newNoe];
	else newElCol = new Color[0];
	Color[] newElBackCol = null;
	if (geom.hasElementBackColors())
		newElBackCol			= new Color[newNoe];
	else newElBackCol = new Color[0];

	PdVector[] newVertexPosition		= PdVector.realloc(null, nov, geom.getDimOfVertices());
	
	for (i=0; i<noe; i++) {
		int j;
		int elSize = element[i].getSize();
		// Triangle with one boundary edge: vertex nov+i is that edge's midpoint, and it is
		// inserted into the boundary polygon between the edge ends, shifting later entries.
		if (bndElement[i]) {
			for (j=0; j<elSize; j++) {
				if (neighbour[i].m_data[j] < 0) {
					// boundary middle points(just edges)
					PdVector newVertex			= PdVector.blendNew(0.5, geom.getVertex(element[i].m_data[(j+1)%elSize]), 
						 				0.5, geom.getVertex(element[i].m_data[(j+2)%elSize]));
					geom.setVertex(nov+i, newVertex);
					if (geom.hasVertexColors()) {
						geom.setVertexColor(nov+i, PdColor.blend(0.5, geom.getVertexColor(element[i].m_data[(j+1)%elSize]), 
																	0.5, geom.getVertexColor(element[i].m_data[(j+2)%elSize])));
					}
					if (geom.hasVertexTextures()) {
						PdVector[] tex = geom.getVertexTextures();
						tex[nov+i] = PdVector.blendNew(0.5, tex[element[i].m_data[(j+1)%elSize]], 
																0.5, tex[element[i].m_data[(j+2)%elSize]]);
					}
					if (geom.getNumVectorFields() > 0) {
						for (int k=0; k<numVF; k++) {
							PgVectorField vf = geom.getVectorField(k);
							if (vf.getBasedOn() == 0) {
								vf.setVector(nov+i, 
									(PdVector)PdVector.blendNew(0.5, vf.getVector(element[i].m_data[(j+1)%elSize]),  
																		  0.5, vf.getVector(element[i].m_data[(j+2)%elSize])));
							}
						}
					}
					// now increase all boundary indices accordingly.
					if (geom.hasBoundary()) {
						PgBndPolygon[] bndList = geom.getBoundaries();
						int numBnd = bndList.length;
						for (int k=0; k<numBnd; k++) {
							PiVector vertInd = bndList[k].getVertexInd();
							int bndSize = bndList[k].getNumVertices();
							// now search the position to put this new vertex into the boundary.
							int pos = -1;
							for (int m=0; m<bndSize-1; m++)
								if ((vertInd.m_data[m] == element[i].m_data[(j+1)%elSize] 
								  && vertInd.m_data[m+1] == element[i].m_data[(j+2)%elSize])
								  || vertInd.m_data[m] == element[i].m_data[(j+2)%elSize] 
								  && vertInd.m_data[m+1] == element[i].m_data[(j+1)%elSize])
									pos = m+1;
							if (pos != -1) {
								bndList[k].setNumVertices(bndSize+1);
								for (int m=bndSize; m>pos; m--)
									vertInd.m_data[m] = vertInd.m_data[m-1];
								vertInd.m_data[pos] = nov+i;
							}
						}
					}
					break;
				}
			}
		} else {
			// new vertex at the center of the element
			PdVector newVertex			= PdVector.blendNew(1., geom.getVertex(element[i].m_data[0]), 
						 				1., geom.getVertex(element[i].m_data[1]));
			// Otherwise vertex nov+i is the element center, with color, texture and vertex vectors
			// averaged over the k corners.
			for (j=2; j<elSize; j++)
				newVertex.add(geom.getVertex(element[i].m_data[j]));
			newVertex.multScalar(1./(double)elSize);
			if (geom.hasVertexColors()) {
				Color newCol  = PdColor.blend(1./(double)elSize, geom.getVertexColor(element[i].m_data[0]), 
												   1./(double)elSize, geom.getVertexColor(element[i].m_data[1]));
				for (j=2; j<elSize; j++)
					newCol = PdColor.blend(1., newCol, 1./(double)elSize, geom.getVertexColor(element[i].m_data[j]));
				geom.setVertexColor(nov+i, newCol);
			}
			if (geom.hasVertexTextures()) {
				PdVector[] tex = geom.getVertexTextures();
				tex[nov+i] = PdVector.blendNew(1., tex[element[i].m_data[0]], 1., tex[element[i].m_data[1]]);
				for (j=2; j<elSize; j++)
					tex[nov+i].add(tex[element[i].m_data[j]]);
				tex[nov+i].multScalar(1./(double)elSize);
			}
			if (geom.getNumVectorFields() > 0) {
				for (j=0; j<numVF; j++) {
					PgVectorField vf = geom.getVectorField(j);
					if (vf.getBasedOn() == 0) {
						PdVector newVector = PdVector.blendNew(1., vf.getVector(element[i].m_data[0]), 
																		  1., vf.getVector(element[i].m_data[1]));
						for (int k=2; k<elSize; k++)
							newVector.add(vf.getVector(element[i].m_data[k]));
						newVector.multScalar(1./(double)elSize);
						vf.setVector(nov+i, newVector);
					}
				}
			}
			geom.setVertex(nov+i, newVertex);
		}
		// midpoint generation complete.
		// now neighbourhood and element generation.
		for (j=0; j<elSize; j++) {
			int neighInd = neighbour[i].m_data[j];
			// Boundary edge of an ordinary element: triangle (center, both edge ends). Inner edge
			// seen from its lower-indexed element: quadrilateral (center of i, corner j+1, center
			// of the neighbour, corner j+2), with the mean of both elements' colors and element
			// vectors. An edge that touches a triangle with one boundary edge uses that triangle's
			// midpoint vertex as its center.
			if (neighInd < 0 && !bndElement[i]) {
				newElement[nextElementIndex] = 
				new PiVector(nov+i, element[i].m_data[(j+1)%elSize],
				element[i].m_data[(j+2)%elSize]);
				for (int k=0; k<numVF; k++) {
					PgVectorField vf = geom.getVectorField(k);
					if (vf.getBasedOn() == 1) {
						newVF[k].setVector(nextElementIndex, vf.getVector(i));
					}
				}
				if (geom.hasElementColors())
					newElCol[nextElementIndex] = geom.getElementColor(i);
				if (geom.hasElementBackColors())
					newElBackCol[nextElementIndex] = geom.getElementBackColor(i);
				nextElementIndex++;
			} 
			else if (neighInd > i) {
				newElement[nextElementIndex] = 
				new PiVector(nov+i, element[i].m_data[(j+1)%elSize],
				nov+neighInd, element[i].m_data[(j+2)%elSize]);
				for (int k=0; k<numVF; k++) {
					PgVectorField vf = geom.getVectorField(k);
					if (vf.getBasedOn() == 1) {
						newVF[k].setVector(nextElementIndex, 
						PdVector.blendNew(0.5, vf.getVector(i),  
						0.5, vf.getVector(neighInd))); 
					}
				}
				if (geom.hasElementColors())
					newElCol[nextElementIndex] = PdColor.blend(0.5, geom.getElementColor(i), 
					0.5, geom.getElementColor(neighInd));
				if (geom.hasElementBackColors())
					newElBackCol[nextElementIndex] = PdColor.blend(0.5, geom.getElementBackColor(i), 
					0.5, geom.getElementBackColor(neighInd));
				nextElementIndex++;
			}
			// sum up the neighbours of both end points of this edge.
			newVertexPosition[element[i].m_data[(j+1)%elSize]].add(geom.getVertex(element[i].m_data[(j+2)%elSize]));
			numNewNeighbourVertices.m_data[element[i].m_data[(j+1)%elSize]]++;
			newVertexPosition[element[i].m_data[(j+2)%elSize]].add(geom.getVertex(element[i].m_data[(j+1)%elSize]));
			numNewNeighbourVertices.m_data[element[i].m_data[(j+2)%elSize]]++;
		}
	}
	geom.setElements(newElement);
	if (geom.hasElementColors())
		geom.setElementColors(newElCol);
	if (geom.hasElementBackColors())
		geom.setElementBackColors(newElBackCol);
	
	for (i=0; i<numVF; i++) {
		PgVectorField vf = geom.getVectorField(i);
		if (vf.getBasedOn() == 1) {
			vf.copy(newVF[i]);
		}
	}
	
	// The elements now mix triangles and quadrilaterals, so the element dimension is adjusted and
	// the neighbours are rebuilt from scratch.
	geom.assureDimOfElements();
	geom.makeNeighbour();
	// move the old vertices halfway towards the average of their neighbours.
	if (scheme == REFINE_SQRT2_QUAD) {
		// Only REFINE_SQRT2_QUAD moves vertices without tag 14, to 1/2 v + 1/2 of the neighbour
		// mean; the flat variant keeps all old positions.
		for (i=0; i<nov; i++)
			if(!geom.hasTagVertex(i, 14)){
			newVertexPosition[i].multScalar(1./numNewNeighbourVertices.m_data[i]);
			PdVector vertex = PdVector.blendNew(0.5, geom.getVertex(i), 0.5, newVertexPosition[i]);
			geom.setVertex(i, vertex);
		}
	}
	// compute boundary element indices
	if (geom.hasBoundary()) {
		// compute new boundary element indices
		PgBndPolygon[] bndList = geom.getBoundaries();
		int numBnd = bndList.length;
		for (i=0; i<numBnd; i++)
			if (!bndList[i].makeElementInd()) {
				geom.removeBoundaries();
				break;
			}
	}
	// update computed fields
	if (geom.hasVertexNormals()) 
		geom.makeVertexNormals();
	if (geom.hasElementNormals()) 
		geom.makeElementNormals();
	if (geom.isEnabledEdges()) 
		geom.makeEdgeStars();
}
/** 
 * Refine the element set once by algorithm of SPLIT-CENTRAL subdivision. 
 */
public static void refineSplitCentral(PgElementSet geom) {
	// Delegates to PwModel.stellate with 0 as the second argument; no ID is recorded here.
	PwModel.stellate(geom, 0.);
}
/** 
 * Refine the element set once by algorithm of SPLIT-CENTRAL subdivision. 
 */
public void refineSplitCentral() {
	// Records the ID, then makes the same PwModel.stellate call as the static method, on m_geom.
	m_refineSequence.addEntry(REFINE_SPLIT_CENTRAL);
	PwModel.stellate((PgElementSet)m_geom, 0.);
}
}
