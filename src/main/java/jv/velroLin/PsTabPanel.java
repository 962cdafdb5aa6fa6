package jv.velroLin;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.Hashtable;

import jv.object.PsDebug;
import jv.object.PsPanel;

public class PsTabPanel extends PsPanel {

//###########################################################################
// INSTANCE VARIABLES
//###########################################################################
	protected CardLayout 		m_cardLayout;
	protected PsPanel			m_cardPanel; // Panel holding the cards.
	/**
	 * Built during field initialization, before the constructor body runs, so the header receives
	 * a panel whose card panel does not yet exist.
	 */
	protected PsTabsHeader m_tabHeader	= new PsTabsHeader( this);
	protected Hashtable			m_tabHash;

//###########################################################################
// CONSTRUCTION
//###########################################################################
	public PsTabPanel() {
		setLayout( new BorderLayout());
		add( m_tabHeader, BorderLayout.NORTH);
		m_cardLayout = new CardLayout();
		m_cardPanel = new PsPanel( m_cardLayout);
		m_cardPanel.setInsetSize(2); // add some margin.
		add( m_cardPanel, BorderLayout.CENTER);
		m_tabHash = new Hashtable();

		// Subclasses call init themselves.
		if( getClass() == PsTabPanel.class)
			init();
	}

	/**
	 * Init method, removes all panels and resets the tab header.
	 * External classes can overwrite the init method to populate a panel.
	 */
	public void init() {
	// check for proper initialization
		if ( m_tabHash.size() > 0) {
			m_tabHash.clear();
			m_cardPanel.removeAll();
			m_tabHeader.init();
		} 
	}

//###########################################################################
// ACCESS METHODS
//###########################################################################
	public void addPanel( String name, PsPanel panel) {
		if(name == null) {
			PsDebug.warning("missing panel name");
			return;
		}

	// Check whether duplicate names exist.
		if (hasPanel(name)){
			PsDebug.warning("duplicate panel name = " + name);
			return;
		}

	// Add tab panel with given name.
		m_tabHeader.addPanel
			( name, null);

		// The same name is the key in the header, the card layout and the hash, so every later
		// lookup by name depends on all three agreeing.
		m_cardPanel.add( name, panel);
		m_tabHash.put( name, panel);
	}

	public String getCurrentPanel() {
		return m_tabHeader.getCurrentPanel();
	}

	public PsPanel getPanel( String name) {
		if(name == null) {
			PsDebug.warning("missing panel name");
			return null;
		}

		if(!hasPanel(name)) {
			PsDebug.warning("missing panel, name = " + name);
			return null;
		}

		return (PsPanel)m_tabHash.get(name);
	}

	public boolean hasPanel( String name) {
	// Check input.
		if(name == null){
			PsDebug.warning("missing panel name");
			return false;
		}
		return m_tabHash.containsKey(name);
	}

	public boolean hasPanel( PsPanel panel) {
	// Check input.
		if(panel == null){
			PsDebug.warning("missing panel object");
			return false;
		}
		// Hashtable.contains searches values, so this matches the panel object, not a name.
		return m_tabHash.contains(panel);
	}

	public void validate() {
		m_cardPanel.validate();
		// Every validate re-shows the card of the header's current tab, if there is one.
		String name = getCurrentPanel();
		if( name != null && m_tabHash.containsKey( name))
			m_cardLayout.show( m_cardPanel, name);
		super.validate();
	}


	public void removePanel( String name) {
	// Check input.
		if ( m_tabHash.size() == 0) {
			return;
		}
		if( !hasPanel( name)) {
			return;
		}
		// The panel is fetched before its hash entry is removed, because the lookup goes through
		// the hash.
		PsPanel panel = getPanel( name);

		m_tabHash.remove( name);
		m_cardPanel.remove( panel);
		m_tabHeader.removePanel( name);
	}

//###########################################################################
// FUNCTIONALITY
//###########################################################################
	/** 
	 * Update all the visible tab by setting the current to given tabName.
	 */
	public void setVisible( String name){
		if( name == null) {
			PsDebug.warning( "missing panel name");
			return;
		}

		if ( !hasPanel( name)) {
			PsDebug.warning( "panel not found, name = " + name);
			return;
		}

	// Apply the new panel name as current panel.
		m_tabHeader.show( name);

	// Be sure that panel is up to date.
		PsPanel panel = getPanel( name);
		// The panel is refreshed with its own father as the event before its card is shown.
		panel.update( panel.getFather()); 

	// Update parent with new tab name.
		if(m_parent != null) m_parent.update(this);

		m_cardLayout.show( m_cardPanel, name);
	}

	/**
	 * Same as setVisible except that the header is not told to show the tab, so the header's state
	 * is not set again from here.
	 */
	protected void showFromHeader( String name) {
	// Check input.
		if(name == null){
			PsDebug.warning( "missing panel name");
			return;
		}
		if ( !hasPanel( name)) {
			PsDebug.warning( "panel not found, name = " + name);
			return;
		}

	// Be sure that panel is up to date.
		PsPanel panel = getPanel( name);
		panel.update( panel.getFather());

	// Update parent with new tab name.
		if( m_parent != null) m_parent.update( this);

		m_cardLayout.show( m_cardPanel, name);
	}

	/** 
	 * If set, tab label with given panel name is enabled else disabled. 
	 */
	public void setEnableTab( String panelName, boolean flag){
		m_tabHeader.setEnabled( panelName, flag);
	}
}
