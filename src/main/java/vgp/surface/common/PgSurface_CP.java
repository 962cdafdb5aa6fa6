package vgp.surface.common;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsSlotLayout;
import jv.velroLin.PsTabPanel;

/**
 * This class can be used to provide a control panel for a PgSurface.
 * You can use it to set parameters of the surface world space. 
 */
public class PgSurface_CP 
	extends		PsPanel
	implements	ItemListener
{
	protected PgSurface			m_surface;		// pointer to parent for communication
	protected PsTabPanel		m_tabPanel;		// subpanel for domain and function parameters
	protected PsPanel			m_pDomain;		// subpanel for domain
	protected PsPanel			m_pGridType;	// subpanel for grid type selection.
	protected Checkbox			m_cAlternate;	// grid type alternation
	protected Checkbox			m_cDirection;	// grid diamond direction
	protected Checkbox			m_cDualGrid;	// dual grid
	protected PgSurfaceDescr	m_descr;		// current surface description

/**
 * Constructor
 */
public PgSurface_CP() {
	// Subclasses call init() themselves after their own construction, so the panel is not built
	// twice.
	if(this.getClass() == PgSurface_CP.class) {		
		init();
	}
}
/**
 * Initialization.
 * This method is implicitely called from constructor.
 */
public void init() {
	super.init();		// basis initialization
	
	// Panel for grid type setting
	m_pDomain	= new PsPanel();
	m_pGridType	= new PsPanel(new PsSlotLayout(6));
	m_pGridType.add("2", new Label("Grid Types"));
	// Panel for grid type setting
	Panel pType = new Panel(new GridLayout(1,3));
	m_cAlternate = new Checkbox("Alternate", false);
	m_cAlternate.addItemListener(this);
	pType.add(m_cAlternate);
	m_cDirection = new Checkbox("Diamond", false);
	m_cDirection.addItemListener(this);
	pType.add(m_cDirection);
	m_cDualGrid = new Checkbox("Dual", false);
	m_cDualGrid.addItemListener(this);
	pType.add(m_cDualGrid);
	m_pGridType.add("4", pType);	
	
	m_tabPanel	= new PsTabPanel();
	add(m_tabPanel);

}
/**
 * Set surface which has this panel as control panel.
 * Methods setParent() is called once in PgSurface to inform about parent.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// A parent that is not a PgSurface fails this cast; a null parent only warns and leaves
	// m_descr unchanged.
	m_surface = (PgSurface)parent;
	if(m_surface==null) {
		PsDebug.warning("missing parent argument");
		return;
	}
	// get description from surface, which has function attached.
	PgSurfaceDescr descr = m_surface.getDescr();
	// create domain panel including domain and function panels
	
	if(descr!=null) {
		// set local title
		this.setTitle(PsConfig.getMessage(28003)+" "+descr.getName());
		// create tabbed panel 
		m_tabPanel.init();
		
		// setParent() runs again from update() whenever the surface swaps its description, so old
		// panels are cleared before being re-added.
		m_pDomain.removeAll();
		// add info panel with information about surface.
		Panel pInfo = descr.getInfoPanel();
		m_pDomain.add(pInfo);
		m_pDomain.add(m_pGridType);
		// add normal surface panel to tabbed panel
		m_tabPanel.addPanel("Domain", m_pDomain);
		// add parameter panel of function		
		if(descr.useFunctionExpression() && descr.getFunction()!=null) {
			// The Function tab appears only when the description uses its expression and its
			// function has an info panel.
			PsPanel p = descr.getFunction().getInfoPanel();
			if(p!=null) m_tabPanel.addPanel("Function", p);
		}
		
		// select visible panel to panel Domain
		m_tabPanel.setVisible("Domain");
		// Lays out the rebuilt children.
		validate();		
	}
	// remember description
	m_descr = descr;
}
/**
 * Update method.
 */
public boolean update(Object object) {
	// Without a parent there is nothing to show. Otherwise the panels are rebuilt if the
	// description was swapped, and then the checkboxes are synced.
	if(m_surface==null) {
		PsDebug.warning("missing parent");
		return true;
	}
	// check if surface has still the same domain
	if(m_descr != m_surface.getDescr())
		this.setParent(m_surface);
	
	// react on update events from surface and update dialogue accordingly
	if(object==m_surface) {
		// Only updates sent by the surface itself refresh the checkboxes from its grid settings.
		setState(m_cAlternate, m_surface.isEnabledAlternateGrid());
		setState(m_cDirection, m_surface.getDiamondDirection());
		setState(m_cDualGrid, m_surface.isEnabledDualGrid());
	}	
	return super.update(object);
}
/**
 * Action event
 * @param e ItemEvent
 */

public void itemStateChanged( ItemEvent e ) {
	// Each checkbox stores its state on the surface, recomputes the grid, then sends
	// update(m_surface) so this panel and other listeners resync.
	Object source = e.getSource();
	if( source == m_cAlternate) {
		m_surface.setEnabledAlternateGrid(m_cAlternate.getState());
		m_surface.computeSurface();
		m_surface.update(m_surface);				
	} else
	if( source == m_cDirection) {
		m_surface.setDiamondDirection(m_cDirection.getState());
		m_surface.computeSurface();
		m_surface.update(m_surface);				
	} else
	if( source == m_cDualGrid) {
		m_surface.setEnabledDualGrid(m_cDualGrid.getState());
		m_surface.computeSurface();
		m_surface.update(m_surface);				
	}
}
}
