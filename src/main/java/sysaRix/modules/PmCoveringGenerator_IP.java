package sysaRix.modules;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Interactive Panel for the module CoveringGenerator.
 * 
 */
public class PmCoveringGenerator_IP extends PsPanel {
	
	public void setParent(PsUpdateIf parent) {
		// check for correct parent class.
		if (!(parent instanceof PmCoveringGenerator)){
			PsDebug.warning("Parent must be instance of PmCoveringGenerator.");
			return;
		}
		// This is the only accepted parent type; no extra layout is built.
		super.setParent(parent);
	}
}
