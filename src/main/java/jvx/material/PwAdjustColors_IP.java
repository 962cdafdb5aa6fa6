/*
 * Builds the inspector panel for the color-adjusting workshop and keeps its checkboxes in step
 * with the workshop's flags and the geometry's display of tagged items. init creates every
 * checkbox. setParent must come after it: it reads the workshop's flags and geometry, adds only
 * the matching checkboxes, then adds value inspectors chosen by the workshop's mode.
 * itemStateChanged routes each checkbox change back either to a workshop flag or to the geometry's
 * tagged-item display.
 */
package jvx.material;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;
import jvx.volume.PgCubeSet;

/**
 * Inspector panel for the workshop adjusting colors.
 */
public class PwAdjustColors_IP extends PjWorkshop_IP
												 implements ItemListener {
	/** Parent workshop. */
	protected PwAdjustColors			 	m_ws;
	/**
	 * Item-kind checkboxes. setParent shows only those whose workshop flag is already true, and
	 * toggling one writes its state back to that flag.
	 */
	protected Checkbox						m_cVertex;
	protected Checkbox						m_cElement;
	protected Checkbox						m_cElementBack;
	protected Checkbox						m_cPolygon;
	protected Checkbox						m_cTetrahedron;
	protected Checkbox						m_cCube;
	/**
	 * Writes the workshop's selected-only flag when toggled.
	 */
	protected Checkbox						m_cSelectedOnly;
	/**
	 * Display toggles for tagged items. setParent adds the vertex toggle plus at most one other,
	 * chosen by the geometry type.
	 */
	protected Checkbox						m_cShowVertexSelections;
	protected Checkbox						m_cShowElementSelections;
	protected Checkbox						m_cShowPolygonSelections;
	protected Checkbox						m_cShowTetraSelections;
	protected Checkbox						m_cShowCubeSelections;

/**
 * Constructor.
 */
public PwAdjustColors_IP() {
	// The class check skips init when a subclass is being constructed, so this constructor never
	// runs init on a partly built subclass.
	setTitle(PsConfig.getMessage(true, 54000, "Adjust Colors"));
	if (getClass() == jvx.material.PwAdjustColors_IP.class) 
		init();
}
/** 
 * Called after creation to initialize the parameters with their defaults.
 */ 
public void init() {
	// Creates every checkbox, so it must run before setParent, which reads and adds them. The
	// item-kind boxes start unchecked and the display toggles start checked, but setParent
	// overwrites the state of every box it shows.
	super.init();
	// Modify vertex colors.
	m_cVertex = new Checkbox("Vertex", false);
	m_cVertex.addItemListener(this);
	// Modify element colors.
	m_cElement = new Checkbox("Element", false);
	m_cElement.addItemListener(this);
	// Modify element back colors.
	m_cElementBack = new Checkbox("Element Back", false);
	m_cElementBack.addItemListener(this);
	// Modify polygon colors.
	m_cPolygon = new Checkbox("Polygon", false);
	m_cPolygon.addItemListener(this);
	// Modify tetrahedron colors.
	m_cTetrahedron = new Checkbox("Tetrahedron", false);
	m_cTetrahedron.addItemListener(this);
	// Modify cube colors.
	m_cCube = new Checkbox("Cube", false);
	m_cCube.addItemListener(this);
	// Modify selected items only.
	m_cSelectedOnly = new Checkbox("Selected Items only", false);
	m_cSelectedOnly.addItemListener(this);
	// Show real vertex selections.
	m_cShowVertexSelections = new Checkbox("Vertex Selections", true);
	m_cShowVertexSelections.addItemListener(this);
	// Show real element selections.
	m_cShowElementSelections = new Checkbox("Element Selections", true);
	m_cShowElementSelections.addItemListener(this);
	// Show real polygon selections.
	m_cShowPolygonSelections = new Checkbox("Polygon Selections", true);
	m_cShowPolygonSelections.addItemListener(this);
	// Show real tetrahedron selections.
	m_cShowTetraSelections = new Checkbox("Tetrahedron Selections", true);
	m_cShowTetraSelections.addItemListener(this);
	// Show real cube selections.
	m_cShowCubeSelections = new Checkbox("Cube Selections", true);
	m_cShowCubeSelections.addItemListener(this);
}
/** 
 * Set parent workshop. Has to be called immediately 
 * after the panel creation.
 * @param parent parent workshop.
 */ 
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// The parent must be a PwAdjustColors whose geometry is already set, because the code below
	// calls getGeometry and casts it to PgPointSet.
	m_ws = (PwAdjustColors)parent;

		// numCB counts the shown item-kind boxes so the grid gets one column each. Example: only
		// the vertex and element flags are true, so numCB is 2 and the grid is 1x2 with Vertex
		// then Element.
		int numCB = 0;
		m_cVertex.setState(m_ws.m_bModifyVertexColors);
		// A box is shown only when its flag is true, so each shown box starts checked and enabled.
		// Enabling follows the flag only here, so unchecking a box later leaves it enabled.
		m_cVertex.setEnabled(m_ws.m_bModifyVertexColors);
		if (m_ws.m_bModifyVertexColors) ++numCB;
		m_cElement.setState(m_ws.m_bModifyElementColors);
		m_cElement.setEnabled(m_ws.m_bModifyElementColors);
		if (m_ws.m_bModifyElementColors) ++numCB;
		m_cElementBack.setState(m_ws.m_bModifyElementBackColors);
		m_cElementBack.setEnabled(m_ws.m_bModifyElementBackColors);
		if (m_ws.m_bModifyElementBackColors) ++numCB;
		m_cPolygon.setState(m_ws.m_bModifyPolygonColors);
		m_cPolygon.setEnabled(m_ws.m_bModifyPolygonColors);
		if (m_ws.m_bModifyPolygonColors) ++numCB;
		m_cTetrahedron.setState(m_ws.m_bModifyTetrahedronColors);
		m_cTetrahedron.setEnabled(m_ws.m_bModifyTetrahedronColors);
		if (m_ws.m_bModifyTetrahedronColors) ++numCB;
		m_cCube.setState(m_ws.m_bModifyCubeColors);
		m_cCube.setEnabled(m_ws.m_bModifyCubeColors);
		if (m_ws.m_bModifyCubeColors) ++numCB;

		// GridLayout accepts zero columns while the row count is nonzero, so with no flags set
		// this yields an empty panel.
		Panel cbp=new Panel(new GridLayout(1,numCB));
		if (m_ws.m_bModifyVertexColors) cbp.add(m_cVertex);
		if (m_ws.m_bModifyElementColors) cbp.add(m_cElement);
		if (m_ws.m_bModifyElementBackColors) cbp.add(m_cElementBack);
		if (m_ws.m_bModifyPolygonColors) cbp.add(m_cPolygon);
		if (m_ws.m_bModifyTetrahedronColors) cbp.add(m_cTetrahedron);
		if (m_ws.m_bModifyCubeColors) cbp.add(m_cCube);
		add(cbp);

		// Two columns: the vertex toggle plus at most one type-specific toggle.
		Panel Sp = new Panel(new GridLayout(1,2));
		// Copies the geometry's current state so the box matches what is displayed.
		m_cShowVertexSelections.setState(((PgPointSet)(m_ws.getGeometry())).isShowingTaggedVertices());
		Sp.add(m_cShowVertexSelections);

		// Geometry types: 33 element set, 32 polygon set, 34 tetra or cube set.
		if (m_ws.getGeometry().getType() == 33){
			m_cShowElementSelections.setState(((PgElementSet)(m_ws.getGeometry())).isShowingTaggedElements());
			Sp.add(m_cShowElementSelections);}
		else if (m_ws.getGeometry().getType() == 32){
			m_cShowPolygonSelections.setState(((PgPolygonSet)(m_ws.getGeometry())).isShowingTaggedPolygons());
			Sp.add(m_cShowPolygonSelections);}
		else if (m_ws.getGeometry().getType() == 34){
			// Only the exact PgCubeSet class takes the cube branch. Any other geometry of this
			// type is cast to PgTetraSet.
			if(m_ws.getGeometry().getClass() == jvx.volume.PgCubeSet.class){
				PgCubeSet cubeSet = (PgCubeSet)(m_ws.getGeometry());
				m_cShowCubeSelections.setState(((PgCubeSet)(m_ws.getGeometry())).isShowingTaggedCubes());
				Sp.add(m_cShowCubeSelections);}
			else{
				m_cShowTetraSelections.setState(((PgTetraSet)(m_ws.getGeometry())).isShowingTaggedTetras());
				Sp.add(m_cShowTetraSelections);}}
		add(Sp);
		// Mode 1 adds four inspectors (hue, saturation, brightness, contrast). Mode 0 adds three
		// (red, green, blue). Any other mode adds none. Each newInspector call builds a new panel
		// for that parameter.
		if (m_ws.getMode() == 1){
			add(m_ws.m_hue.newInspector("_IP"));
			add(m_ws.m_saturation.newInspector("_IP"));
			add(m_ws.m_brightness.newInspector("_IP"));
			add(m_ws.m_contrast.newInspector("_IP"));}
		else if (m_ws.getMode() == 0){
			add(m_ws.m_red.newInspector("_IP"));
			add(m_ws.m_green.newInspector("_IP"));
			add(m_ws.m_blue.newInspector("_IP"));}
		add(m_cSelectedOnly);
	// Recomputes the layout after all components have been added.
	validate();
}
/**
* UI Support.
* Get long notice text for this panel.
* @return String with notice.
*/
public String getNotice() {
	return PsConfig.getMessage(true, 54000, "Modify individual colors.");
}
/**
 * The first seven sources only store the new state in a workshop field. The display toggles change
 * the geometry's tagged-item display and then call update on the geometry so the view redraws.
 */
public void itemStateChanged(ItemEvent event) {
	Object source= event.getSource();
	if (source == m_cVertex){
		m_ws.m_bModifyVertexColors = m_cVertex.getState();}
	else if (source == m_cElement){
		m_ws.m_bModifyElementColors = m_cElement.getState();}
	else if (source == m_cElementBack){
		m_ws.m_bModifyElementBackColors = m_cElementBack.getState();}
	else if (source == m_cPolygon){
		m_ws.m_bModifyPolygonColors = m_cPolygon.getState();}
	else if (source == m_cTetrahedron){
		m_ws.m_bModifyTetrahedronColors = m_cTetrahedron.getState();}
	else if (source == m_cCube){
		m_ws.m_bModifyCubeColors = m_cCube.getState();}
	else if (source == m_cSelectedOnly){
		m_ws.m_bSelectedOnly = m_cSelectedOnly.getState();}
	else if (source == m_cShowVertexSelections) {
		//Toggle display of tagged vertices
		((PgPointSet)(m_ws.getGeometry())).showTaggedVertices(m_cShowVertexSelections.getState());
		// The geometry passes itself as the event, the same pattern the workshop uses after its
		// own changes.
		m_ws.getGeometry().update(m_ws.getGeometry());}
	else if (source == m_cShowElementSelections) {
		((PgElementSet)(m_ws.getGeometry())).showTaggedElements(m_cShowElementSelections.getState());
		m_ws.getGeometry().update(m_ws.getGeometry());}
	else if (source == m_cShowPolygonSelections) {
		((PgPolygonSet)(m_ws.getGeometry())).showTaggedPolygons(m_cShowPolygonSelections.getState());
		m_ws.getGeometry().update(m_ws.getGeometry());}
	else if (source == m_cShowTetraSelections) {
		((PgTetraSet)(m_ws.getGeometry())).showTaggedTetras(m_cShowTetraSelections.getState());
		m_ws.getGeometry().update(m_ws.getGeometry());}
	else if (source == m_cShowCubeSelections) {
		((PgCubeSet)(m_ws.getGeometry())).showTaggedCubes(m_cShowCubeSelections.getState());
		m_ws.getGeometry().update(m_ws.getGeometry());}
}
}
