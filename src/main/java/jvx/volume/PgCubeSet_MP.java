package jvx.volume;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;

import jv.geom.PgPointSet_MP;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** GUI display for cube set. 
 * Provides functionality for making a certain geometry visible,
 * setting its size, colors .... 
 *
 */


public class PgCubeSet_MP extends PgPointSet_MP	{
																									
	/** Associated cube set geometry. */
	protected PgCubeSet m_cubeSet;
	/** Checkbox making edges visible or invisible. */
	protected Checkbox m_cEdge; 
	/** Checkbox making boundaries visible or invisible. */
	protected Checkbox m_cBoundary; 
	/** Checkbox making faces visible or invisible. */
	protected Checkbox m_cFace; 
	/** Cehckbox for showing small cubes instead of proper elements. */
	protected Checkbox m_cSmallCubes; 
	protected PsPanel m_pCubeColor; 
	protected PsPanel m_pEdgeColor;
	protected PsPanel m_pBndColor; 
	
/** Contructor.
 */
public PgCubeSet_MP()	{
	// Only the exact class runs init() here, so subclasses are not initialised from this
	// constructor.
	if (getClass() == PgCubeSet_MP.class)
		init();
}

/** Initialization.
 */
public void init()	{
	// call init() of parent class to create pSwitches GUI panel.
	super.init();

	// customize existing panels
	m_pSwitches.setLayout(new GridLayout(4,2));
	m_pSwitches.remove(m_cVertexNormal);
	
	// add new checkbox making faces visible or invisible.
	m_cFace = new Checkbox(PsConfig.getMessage(24032));
	m_cFace.addItemListener(this);
	m_pSwitches.add(m_cFace);

	// add new checkbox making boundaries visible or invisible.
	m_cBoundary = new Checkbox(PsConfig.getMessage(24026));
	m_cBoundary.addItemListener(this);
	m_pSwitches.add(m_cBoundary);
	
	// add new checkbox making edges visible or invisible.
	m_cEdge = new Checkbox(PsConfig.getMessage(24023));
	m_cEdge.addItemListener(this);
	m_pSwitches.add(m_cEdge);

	// add new checkbox for showing small cubes.
	m_cSmallCubes = new Checkbox(PsConfig.getMessage(true, 24000, "Small Cubes"));
	m_cSmallCubes.addItemListener(this);
	m_pSwitches.add(m_cSmallCubes);
}

/** Set associated cube set.
 * @param tetraSet the cube set geometry to show and control.
 */
public void setParent(PsUpdateIf tetraSet){
	// call method of parent class.
	super.setParent(tetraSet);
	
	// get associated cube set geometry.
	m_cubeSet = (PgCubeSet)tetraSet;

	// Add inspectors to this panel showing selected fields from geometry.
	m_pGlobalSizes.add(m_cubeSet.m_globalEdgeSize.newInspector("_IP"));
	// These inspectors need the cube set's fields, so they are created here rather than in init();
	// every call adds new inspectors to the panels.
	m_pGlobalSizes.add(m_cubeSet.m_scaleCubePaint.newInspector("_IP"));

	// set respective state of checkboxes.
	m_cSmallCubes.setState(m_cubeSet.m_bShowSmallCubes);
	
	// use color as defined in the cube set.
	m_pCubeColor = m_cubeSet.m_globalCubeColor.newInspector("_IP");
	m_pGlobalColor.add(m_pCubeColor);
	m_pEdgeColor = m_cubeSet.m_globalEdgeColor.newInspector("_IP");
	m_pGlobalColor.add(m_pEdgeColor);
	m_pBndColor = m_cubeSet.m_globalBndColor.newInspector("_IP");
	m_pGlobalColor.add(m_pBndColor);
}

/** Update parent geometry, update panel.
 * @param event update source.
 */
public boolean update(Object event)	{
	PsDebug.notify("called");
	// make sure vertex geometry is there.
	if (m_cubeSet == null) {
		PsDebug.warning("missing tetraSet");
		// Without a cube set, nothing is synchronised and true is returned.
		return true;
	}
	if (event == m_cubeSet) {
		// update color change flags
		PsPanel.setEnabled(m_pCubeColor, (!m_cubeSet.isShowingCubeColors()));
		PsPanel.setEnabled(m_pEdgeColor, (!m_cubeSet.isShowingEdgeColors()));

		// update respective state of new checkboxes.
		PsPanel.setState(m_cFace, m_cubeSet.isShowingCubes());
		PsPanel.setState(m_cEdge, m_cubeSet.isShowingEdges());
		PsPanel.setState(m_cBoundary, m_cubeSet.isShowingBoundaries());
		PsPanel.setState(m_cSmallCubes, m_cubeSet.isShowingSmallCubes());

		return super.update(event);
	}
	else
		return super.update(event);
}
/** Handle item state changing event.
 * @param event	triggering item state changing event.
 */
public void itemStateChanged(ItemEvent event) {
	Object source = event.getSource();
	PsDebug.notify("entered");
	// Check checkbox making faces visible or invisible.
	if (source == m_cFace)	{
		m_cubeSet.showCubes(m_cFace.getState());
	}
	// Check checkbox making edges visible or invisible.
	else if (source == m_cEdge)	{
		m_cubeSet.showEdges(m_cEdge.getState());
	}
	// Check checkbox making boundaries visible or invisible.
	else if (source == m_cBoundary)	{
		m_cubeSet.showBoundaries(m_cBoundary.getState());
	}
	else if (source == m_cSmallCubes)	{
		// This flag has no show method and is written directly; the update below propagates it.
		m_cubeSet.m_bShowSmallCubes = m_cSmallCubes.getState();
	}
	// None of above, call method of parent class.
	else {
		// Unhandled events return early, so the cube set gets no second update from this method.
		super.itemStateChanged(event);
		return;
	}
	// One of above changes accepted, update geometry.
	m_cubeSet.update(this);
}


}
