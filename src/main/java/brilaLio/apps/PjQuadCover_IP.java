package brilaLio.apps;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

import jvx.gui.PuNameBar;

public class PjQuadCover_IP extends PjProject_IP {
	// PROTECTED VARIABLES
	/** PjQuadCover project to be inspected (parent). */
	protected PjQuadCover      m_pjQuadCover;
	/** Model import panel. */
	protected PsPanel           m_pImport;
	/** Workshop panel. */
	protected PsPanel           m_pWorkshop;
	// CONSTRUCTORS
	/**
	 * Standard constructor.
	 */
	public PjQuadCover_IP() {
		if (getClass() == PjQuadCover_IP.class)
			init();
	}
	/**
	 * Init method.
	 */
        @Override
	public void init() {
		super.init();
		setLayout(new PsStackLayout(1));
		addTitle("QuadCover Application");
		add(new PuNameBar("Import"));
		// These containers stay empty until setParent fills them with the project's panels.
		m_pImport = new PsPanel();
		add(m_pImport);
		add(new PuNameBar("Workshop"));
		m_pWorkshop = new PsPanel();
		add(m_pWorkshop);
	}
	/**
	 * Method to set parent and add as listener.
	 */
	
        @Override
	public void setParent(PsUpdateIf parent) {
		if (parent == null) {
			// No parent is defined.
			return;
		}
		// With a wrong parent type, a warning is logged and the containers stay empty.
		if (!(parent instanceof PjQuadCover)) {
			PsDebug.warning("Parent has to be of type PjQuadCover");
			return;
		}
		super.setParent(parent);
		m_pjQuadCover = (PjQuadCover)parent;
		// Each call adds the importer and workshop panels again.
		m_pImport.add(m_pjQuadCover.m_import.getInfoPanel());
		m_pWorkshop.add(m_pjQuadCover.m_pwQuadCover.getInfoPanel());
		// validate lays out the panels that were just added.
		validate();
	}
}
