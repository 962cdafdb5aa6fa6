package vgp.minimal.weier;

import java.util.Enumeration;

import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of a Weierstrass descriptor with the sliders of its parameters.
 */
public class PgWeierstrassDescr_IP extends PsPanel {

	public PgWeierstrassDescr_IP() {
		if (getClass() == PgWeierstrassDescr_IP.class)
			init();
	}

	/**
	 * Add inspectors of the parameters of the descriptor.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		removeAll();
		addTitle(parent.getName());
		Enumeration parms = ((PgWeierstrassDescr)parent).getParameters();
		while (parms.hasMoreElements())
			add(((PsObject)parms.nextElement()).newInspector("_IP"));
		validate();
	}
}
