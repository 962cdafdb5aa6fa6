package sysaRix.modules;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PmBoundaryGenerator_IP extends PsPanel {

	private PmBoundaryGenerator m_pmBoundaryGenerator;

	public void setParent(PsUpdateIf parent) {
		// check for correct parent class.
		if (!(parent instanceof PmBoundaryGenerator)){
			PsDebug.warning("Parent must be instance of PmBoundaryGenerator.");
			return;
		}
		super.setParent(parent);
		m_pmBoundaryGenerator = (PmBoundaryGenerator) parent;
		makeLayout();
	}

	/**
	 * Add the panel of the boundary constraints switch.
	 */
	private void makeLayout() {
		// This reads the protected switch directly, which works because both classes share a
		// package.
		add(m_pmBoundaryGenerator.m_makeBoundaries.getInfoPanel());
	}
}
