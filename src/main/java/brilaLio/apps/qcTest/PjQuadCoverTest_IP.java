package brilaLio.apps.qcTest;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

import jvx.gui.PuNameBar;

/**
 * Info panel with an import section and a workshop section. Both stay empty until setParent fills
 * them from the project.
 */
public class PjQuadCoverTest_IP extends PjProject_IP {

	protected PjQuadCoverTest m_pjQuadCover;

	protected PsPanel m_pImport;
	protected PsPanel m_pWorkshop;

	/**
	 * Empty constructor.
	 * The parent of the interface panel is later set through its 'setParent(parent)' method.
	 */
	public PjQuadCoverTest_IP() {
		super();
		// Initialize interface panel if it is the top class in the hierarchy (not if predecent).
		if(getClass() == PjQuadCoverTest_IP.class)
			init();
	}

	public void init() {
		super.init();
		setLayout(new PsStackLayout(1));

		addTitle("QuadCover Test Suite");
		
		// create panel for import
		add(new PuNameBar("Import"));
		PsPanel pImportContainer = m_pImport = new PsPanel();
		add(pImportContainer);
		
		add(new PuNameBar("Workshop"));
		PsPanel pProcContainer = m_pWorkshop = new PsPanel();
		add(pProcContainer);
	}
	
	/**
	 * @param parent of interface panel has to be from type PjQuadCoverTest.
	 */
	public void setParent(PsUpdateIf parent) {
		if(parent == null)
			return;
		// Any other parent is rejected with a warning and the panel stays unbound, so both
		// sections remain empty.
		if(!(parent instanceof PjQuadCoverTest)) {
			PsDebug.warning("Parent has to be of type PjQuadCover");
			return;
		}
		super.setParent(parent);
		// m_pImport and m_pWorkshop are created in init(), so init() must have run before a parent
		// is set.
		m_pjQuadCover = (PjQuadCoverTest)parent;
		// Add import panel to project panel.
		m_pImport.add(m_pjQuadCover.m_import.getInfoPanel());
		// Add workshop panel to project panel.
		m_pWorkshop.add(m_pjQuadCover.m_pwQuadCover.getInfoPanel());
		// Finally tell layout manager new components were inserted.
		this.validate();
	}
}
