/*
 * Builds the settings panel of a PmGraphBuilder module, which holds only that module's
 * align-vectors control once a PmGraphBuilder parent is set.
 */
package brilaLio.modules.parameterizer;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * User Interface of PmGraphBuilder.
 */
public class PmGraphBuilder_IP extends PsPanel {

	protected PmGraphBuilder m_pmGraphBuilder = null;

	/**
	 * Constructor.
	 */
	public PmGraphBuilder_IP() {
		if (getClass() == PmGraphBuilder_IP.class)
			init();
	}

	/**
	 * Set parent of User Interface and initialize layout.
	 */
	public void setParent(PsUpdateIf parent) {
		if (parent == null)
			return;
		if (!(parent instanceof PmGraphBuilder)) {
			PsDebug.warning("Parent has to be of type PwGraphBuilder");
			return;
		}
		super.setParent(parent);
		m_pmGraphBuilder = (PmGraphBuilder) parent;
		// The layout reads the parent's fields, so the parent is stored before it.
		makeLayout();
	}

	/**
	 * Make layout of panel.
	 */
	public void makeLayout() {
		setInsetSize(0);
		// Clearing the panel keeps a repeated layout from showing the control twice.
		removeAll();
		add(m_pmGraphBuilder.m_alignVectors.getInfoPanel());
	}

	public boolean update(Object event) {
		// Until a parent is set, events are reported as handled.
		if (m_pmGraphBuilder == null) {
			PsDebug.notify("missing parent");
			return true;
		}
		return super.update(event);
	}
}
