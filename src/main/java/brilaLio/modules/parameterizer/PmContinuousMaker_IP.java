package brilaLio.modules.parameterizer;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PmContinuousMaker_IP extends PsPanel {

	protected PmContinuousMaker m_pmContinuousMaker;

	/**
	 * Constructor
	 */
	public PmContinuousMaker_IP() {
		super();
		// Only the exact class runs init here, leaving it to subclasses otherwise.
		if (this.getClass() == PmContinuousMaker_IP.class)
			init();
	}

	/**
	 * This method gets called when the parent module is attached to this the
	 * interactive panel.
	 */
	public void setParent(PsUpdateIf parent) {
		if (parent == null)
			return;
		// Other parent types are ignored and leave the panel without a module.
		if (!(parent instanceof PmContinuousMaker)) {
			PsDebug.warning("Parent has to be of type PwContinuousMaker");
			return;
		}
		super.setParent(parent);
		m_pmContinuousMaker = (PmContinuousMaker) parent;
		makeLayout();
	}

	/**
	 * Make Layout for the panel.
	 */
	public void makeLayout() {
		removeAll();
		setInsetSize(0);

		add(m_pmContinuousMaker.m_bHarmonify.getInfoPanel());
	}

	/**
	 * This method listens to all changes.
	 */
	public boolean update(Object event) {
		// Unlike the sibling panels, this one still forwards the event after warning.
		if (m_pmContinuousMaker == null) {
			PsDebug.warning("missing parent");
		}
		return super.update(event);
	}

}
