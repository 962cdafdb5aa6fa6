/*
 * Builds the control panel for a color scheme manager once setParent hands it the manager. It
 * lists the manager's background schemes in a single-selection list and, for each feature scheme,
 * shows an enable checkbox next to that scheme's own panel. Picking a list entry sets the
 * manager's active background scheme and passes it to the manager's update. The Config button
 * opens a dialog with the active scheme's info panel. Both builders read the manager's fields
 * directly, so setParent must run before any panel exists or any event arrives.
 */
package sellaTro.colors;

import java.awt.Button;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuBoolean;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PuColorSchemeManager_IP extends PsPanel implements ItemListener, ActionListener {
	private PuColorSchemeManager m_csManager;
	private java.awt.List m_lBkgColorSchemes;
	private java.awt.Button m_bConfigCS;
	
	private PsDialog m_configBkgCSDlg;
	
	
	/**
	 * init runs here only when the instance is exactly this class, so a subclass instance skips
	 * this call.
	 */
	public PuColorSchemeManager_IP() {
		if (getClass() == PuColorSchemeManager_IP.class)
			init();
	}
	
	/** initialize panel */
	public void init() { super.init(); }
	
	
	
	private PsPanel createBkgColorSchemePanel() {
		PsPanel p = new PsPanel();
		p.addTitle("Background Color Schemes:");
		
		// Five visible rows with multiple selection off, so each selection event refers to one
		// index.
		m_lBkgColorSchemes = new List(5, false);
		m_lBkgColorSchemes.addItemListener(this);
		
		// add all background color schemes to list pane
		for(Object bkgCS : m_csManager.m_bkgColorSchemes) {
			m_lBkgColorSchemes.add(((PuColorSchemeIf)bkgCS).getName());
		}
		
		// select first color scheme
		if (m_csManager.m_bkgColorSchemes.size() > 0) { 
			// Preselecting index 0 also sets the manager's active scheme directly, without calling
			// update; with no schemes the active scheme is left untouched.
			m_lBkgColorSchemes.select(0); 
			m_csManager.m_activeBkgColorScheme = (PuColorSchemeIf)m_csManager.m_bkgColorSchemes.get(0);
		}
		p.add(m_lBkgColorSchemes);
		
		
		//----- config background color scheme panel ----- 
		m_bConfigCS = new Button("Config");
		m_bConfigCS.addActionListener(this);
		p.add(m_bConfigCS);
		
		return p;
	}
	
	
	
	private PsPanel createFtrColorSchemePanel() {
		PsPanel p = new PsPanel();
		p.addTitle("Features:");
				
		for (int i = 0; i < m_csManager.m_ftrColorSchemes.size(); i++) {
			PsPanel pCurSCPanel = new PsPanel();
			
			// The i-th checkbox pairs with the i-th scheme, so m_activeFtrColorSchemes must hold
			// at least as many entries as m_ftrColorSchemes.
			PuBoolean chkEnabled = (PuBoolean)m_csManager.m_activeFtrColorSchemes.get(i);
			PuAbstractColorScheme cs = (PuAbstractColorScheme)m_csManager.m_ftrColorSchemes.get(i);
						
			// add name and activateCS checkbox
			chkEnabled.setName(cs.getName());
			pCurSCPanel.add(chkEnabled.getInfoPanel());
			
			// add color scheme IP panel to parent panel
			pCurSCPanel.add(cs.getInfoPanel());
			pCurSCPanel.addLine(1);
			
			p.add(pCurSCPanel);
		} // for
			
		return p;
	}
	
	
	
	/* (non-Javadoc)
	 * @see jv.object.PsPanel#setParent(jv.object.PsUpdateIf) 
	 */
	public void setParent(PsUpdateIf csManager) {
		super.setParent(csManager);
		// Stored before the panels are built because both builders read the manager's scheme
		// lists.
		this.m_csManager = (PuColorSchemeManager)csManager;
		
		// add background color schemes
		PsPanel pBkgColorSchemes = createBkgColorSchemePanel();
				
		// add list of active color schemes
		PsPanel pFtrColorSchemes = createFtrColorSchemePanel();	
		
		// add both panels to overall panel
		add(pBkgColorSchemes);
		add(pFtrColorSchemes);
	}	
	
	
	// itemStateChanged method required by ItemListener
	public void itemStateChanged(ItemEvent e) {
		Object s = e.getSource();
		
		if (s == m_lBkgColorSchemes) {
			int curIndex = m_lBkgColorSchemes.getSelectedIndex();
			// List rows were added in the manager's list order, so the selected row index picks
			// the matching scheme.
			m_csManager.m_activeBkgColorScheme = (PuColorSchemeIf)m_csManager.m_bkgColorSchemes.get(curIndex);
			
			// notify manager of the newly selected background color scheme
			m_csManager.update(m_csManager.m_activeBkgColorScheme);
		}
	}
	
	
	// actionPerformed method required by ActionListener
	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		
		if (o == m_bConfigCS) {
			PsDebug.notify("Config");		
			
			// The cast requires the active background scheme to extend PuAbstractColorScheme.
			PuAbstractColorScheme curCS = (PuAbstractColorScheme)m_csManager.m_activeBkgColorScheme;
			
			PsPanel infoPanel = curCS.getInfoPanel();
			
			// A new dialog is built on each click and replaces the field's reference to any
			// earlier one.
			m_configBkgCSDlg = new PsDialog(PsConfig.getFrame(), false);
			
			if (infoPanel == null) {
				PsDebug.notify("No info panel exists for current color scheme.");
				m_configBkgCSDlg.add(new Label("No config panel available for color scheme " + curCS.getName()));
			} else {
				m_configBkgCSDlg.add(infoPanel);
			}
			
			Panel pButtons = m_configBkgCSDlg.getBottomButtons(5);
			m_configBkgCSDlg.add(pButtons, "South");
			m_configBkgCSDlg.setParent(PuColorSchemeManager_IP.this);
			m_configBkgCSDlg.pack();
			m_configBkgCSDlg.setVisible(true);
		}
	}
}
