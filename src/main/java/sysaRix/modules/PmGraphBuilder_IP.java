package sysaRix.modules;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Interactive Panel for the module GraphBuilder.
 * 
 */
public class PmGraphBuilder_IP extends PsPanel implements ItemListener{

	public void setParent(PsUpdateIf parent) {
		// check for correct parent class.
		if (!(parent instanceof PmGraphBuilder)){
			PsDebug.warning("Parent must be instance of PmGraphBuilder.");
			return;
		}
		// This is the only accepted parent type. No layout is built, and the panel keeps no
		// reference to the module.
		super.setParent(parent);
	}

	/**
	 * Item events are ignored.
	 */
	public void itemStateChanged( ItemEvent ce) {
	}
}
