package brilaLio.apps;

import brilaLio.modules.PnModule;

import java.awt.Button;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel for a parameterizer workshop.
 * The panel keeps tracks of all activities running in the parameterized workshop.
 */
public abstract class PwParameterizerBase_IP extends PjWorkshop_IP implements Runnable{

	/**
	 * Parameterizer to be controlled by the panel
	 */
	protected PwParameterizerBase	m_pwParameterizerBase;

	/** Start button to start/stop parameterization */
	protected Button				m_startButton;

	/** Color of the start button */
	private Color					m_buttonColor;

	private boolean m_bRunning;

	/** Guards m_bRunning between the threads started by the start button */
	private final Object m_runLock = new Object();
	
	private PnModule m_runningModule;
	public PwParameterizerBase_IP() {
		if (getClass() == PwParameterizerBase_IP.class)
			init();
	}

	public void init() {
		super.init();
	}

	/**
	 * Null parents and parents that are not a PwParameterizerBase are ignored. The layout is built
	 * only once a usable parent is stored, because makeLayout reads it.
	 */
	public void setParent(PsUpdateIf parent) {
		if (parent == null)
			return;
		if (!(parent instanceof PwParameterizerBase)) {
			PsDebug.warning("Parent has to be of type PwParameterizerBase");
			return;
		}
		m_pwParameterizerBase = (PwParameterizerBase) parent;
		super.setParent(parent);
		makeLayout();
	}

	public void makeLayout() {
		setInsetSize(1);
		Panel buttonPanel = new Panel(new GridLayout(1, 3));
		buttonPanel.add(new Label());
		m_startButton = new Button("Parameterize");
		m_startButton.addActionListener(this);
		buttonPanel.add(m_startButton);
		buttonPanel.add(m_pwParameterizerBase.m_bConsoleLog.getInfoPanel());
		add(buttonPanel);
		int tabPanels[][] = getTabModules();
		String tabNames[] = getTabNames();
		// A null module table yields no tabs, and a null row yields an empty tab. getTabNames must
		// supply at least as many names as there are rows.
		int numTabs = (tabPanels == null) ? 0 : tabPanels.length;
		PsTabPanel panel = new PsTabPanel();
		
		panel.setBackground(Color.LIGHT_GRAY);
		for (int t=0; t<numTabs; t++) {
			int numModules = (tabPanels[t]==null) ? 0 : tabPanels[t].length;
			PsPanel pTab = new PsPanel();
			for (int j = 0; j < numModules; j++) {
				PnModule module = m_pwParameterizerBase.createModule(tabPanels[t][j]);
				pTab.add(module.getHeadBar());
				pTab.add(module.getInfoPanel());
			}
			panel.addPanel(tabNames[t] , pTab);
		}
		add(panel);
	}

	/**
	 * Get a list of names for the tabs to be put into the panel.
	 */
	protected abstract String[] getTabNames();

	/**
	 * Get a list which modules are to be put in which tab
	 * <code>
	 * tabModules[i]
	 *   = Array of all modules IDs assigned to tab[i]
	 * </code>
	 */
	protected abstract int[][] getTabModules();
	
	
	/**
	 * Events from the parameterizer itself only move the running marker from the old module's head
	 * bar to the current one. They are not passed on to super.
	 */
	public boolean update(Object event){
		if (m_pwParameterizerBase == null){
			PsDebug.notify("missing parent");
			return true;
		}
		if (event == m_pwParameterizerBase){
			PnModule runningModule = m_pwParameterizerBase.getRunningModule();
			if (runningModule != m_runningModule){
				if (m_runningModule != null){
					m_runningModule.getHeadBar().setRunning(false);
				}
				m_runningModule = runningModule;
				if (runningModule != null)
					runningModule.getHeadBar().setRunning(true);				
			}
			return true;
		}
		return super.update(event);
	}
	
	public void actionPerformed(ActionEvent event) {
		if (m_pwParameterizerBase == null)
			return;

		Object source = event.getSource();

		if (source == m_startButton) {
			// Work runs on a new thread, not the event thread. A click while a run is active
			// starts a second thread, which takes the abort branch.
			new Thread(this).start();
		}
	}
	
	public void run(){
		boolean bAbort;
		synchronized (m_runLock) {
			bAbort = m_bRunning;
			m_bRunning = true;
		}
		if (bAbort){
			m_pwParameterizerBase.abort(null);			
			return;
		}else{
			m_buttonColor = m_startButton.getBackground();
			m_startButton.setBackground(Color.red);
			m_startButton.setLabel("Abort");	
			m_pwParameterizerBase.startAllUsed();
		}
		// Only the running thread ends here, so the finished run restores the
		// label, the saved colour and the flag.
		m_pwParameterizerBase.m_geom.update(m_pwParameterizerBase.m_geom);
		m_startButton.setLabel("Parameterize");
		m_startButton.setBackground(m_buttonColor);	
		synchronized (m_runLock) {
			m_bRunning = false;
		}
	}

}
