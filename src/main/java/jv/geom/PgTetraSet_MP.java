package jv.geom;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* PgTetraSet_MP is a mini panel of a tetra set used in PvDisplayMP.
*/

public class PgTetraSet_MP extends PgPointSet_MP
{
	protected PgTetraSet	m_tetraSet;
	protected Checkbox		m_cEdge;			// Switch for edges.
	protected Checkbox		m_cBoundary;		// Switch for boundary.
	protected Checkbox		m_cFace;			// Switch for faces.
	protected Checkbox		m_cSmallTets;		// Switch for small tetrahedra.
	protected PsPanel		m_pTetraColor;
	protected PsPanel		m_pEdgeColor;
	protected PsPanel		m_pBndColor;
		
/**
 * Constructor calls init() only for instances of exactly this class.
 */
public PgTetraSet_MP() { 
	if(getClass() == PgTetraSet_MP.class)
		init(); 
}


//_____________________________________________________________________________

	public void init()
	{
		super.init();
		// Four rows of switches. The inherited vertex normal switch is taken out because this
		// panel offers no such option.
		m_pSwitches.setLayout(new GridLayout(4,2));
		m_pSwitches.remove(m_cVertexNormal);
		m_cFace= new Checkbox(PsConfig.getMessage(24032));
		m_cFace.addItemListener(this);
		m_pSwitches.add(m_cFace);
		m_cBoundary= new Checkbox(PsConfig.getMessage(24026));
		m_cBoundary.addItemListener(this);
		m_pSwitches.add(m_cBoundary);
		m_cEdge= new Checkbox(PsConfig.getMessage(24023));
		m_cEdge.addItemListener(this);
		m_pSwitches.add(m_cEdge);
		// The message lookup is given "Small Tetrahedra" as text. Its state is read from
		// m_bShowSmallTets in setParent, since the tetra set is not known yet.
		m_cSmallTets= new Checkbox(PsConfig.getMessage(true,24000,"Small Tetrahedra"));
		m_cSmallTets.addItemListener(this);
		m_pSwitches.add(m_cSmallTets);
	}

	/** 
	 * setParent sets a new tetra set data object and adds the inspectors
	 * of its global sizes and colors.
	 * @param anObject jv.object.PsUpdateIf
	 */
	public void setParent(PsUpdateIf anObject)
	{
		super.setParent(anObject);
		// The cast fails with a ClassCastException unless anObject is a PgTetraSet.
		m_tetraSet= (PgTetraSet)anObject;

		m_pGlobalSizes.add(m_tetraSet.m_globalEdgeSize.newInspector("_IP"));
		m_pGlobalSizes.add(m_tetraSet.m_scaleTetraPaint.newInspector("_IP"));
		// Set before any item event from this checkbox can reach itemStateChanged, which assumes
		// m_tetraSet is set.
		m_cSmallTets.setState(m_tetraSet.m_bShowSmallTets);

		m_pTetraColor= m_tetraSet.m_globalTetraColor.newInspector("_IP");
		m_pGlobalColor.add(m_pTetraColor);
		m_pEdgeColor= m_tetraSet.m_globalEdgeColor.newInspector("_IP");
		m_pGlobalColor.add(m_pEdgeColor);
		m_pBndColor= m_tetraSet.m_globalBndColor.newInspector("_IP");
		m_pGlobalColor.add(m_pBndColor);

	}
	
//_____________________________________________________________________________

	/**
	 * Method to update the panel.
	 */
	public boolean update(Object anObject)
	{ 
		PsDebug.notify("called");
		if(m_tetraSet == null)
		{
			PsDebug.warning("missing tetraSet");
			// Returns true so that an update arriving before setParent only logs a warning.
			return true;
		}
		if(anObject == m_tetraSet)
		{
			// The global tetra and edge colors are editable only while the matching per-element
			// colors are not shown.
			PsPanel.setEnabled(m_pTetraColor,!m_tetraSet.isShowingTetraColors());
			PsPanel.setEnabled(m_pEdgeColor,!m_tetraSet.isShowingEdgeColors());

			PsPanel.setState(m_cFace,m_tetraSet.isShowingTetras());
			PsPanel.setState(m_cEdge,m_tetraSet.isShowingEdges());
			PsPanel.setState(m_cBoundary,m_tetraSet.isShowingBoundaries());

			return super.update(anObject);
		}
		else
			return super.update(anObject);
	}
	
	/**
	 * Check state change of checkboxes and menus.
	 */
	public void itemStateChanged(ItemEvent anEvent)
	{
		Object source= anEvent.getSource();

		PsDebug.notify("entered");
		if(source == m_cFace)
			m_tetraSet.showTetras(m_cFace.getState());
		else if(source == m_cEdge)
			m_tetraSet.showEdges(m_cEdge.getState());
		else if(source == m_cBoundary)
			m_tetraSet.showBoundaries(m_cBoundary.getState());
		else if(source == m_cSmallTets)
			m_tetraSet.m_bShowSmallTets=m_cSmallTets.getState();
		else
		{
			// Events not handled here go to the superclass and return, so the tetra set is not
			// updated twice.
			super.itemStateChanged(anEvent);
			return;
		}
		// This panel is passed as the source of the change.
		m_tetraSet.update(this);
	}

}
