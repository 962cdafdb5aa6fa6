package brilaLio.modules.parameterizer;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Interactive panel for PmGapEstimator module. Allows user to input
 * the scale parameters of the gap estimator.
 */
public class PmGapEstimator_IP extends PsPanel {

	protected PmGapEstimator m_pmGapEstimator;

	/**
	 * Constructor.
	 */
	public PmGapEstimator_IP() {
		// Only the exact class calls init() here; subclasses call it themselves once their own
		// fields exist.
		if (this.getClass() == PmGapEstimator_IP.class) {
			init();
		}
	}

	/**
	 * Tell panel who is the parent.
	 * 
	 * @param parent
	 *            parent of this class.
	 */
	public void setParent(PsUpdateIf parent) {
		if (parent == null) {
			return;
		}
		// A parent of another type is ignored, so no layout is built and update() keeps reporting
		// a missing parent.
		if (!(parent instanceof PmGapEstimator)) {
			PsDebug.warning("Parent has to be of type PwGapEstimator");
			return;
		}
		super.setParent(parent);
		// Store parent.
		m_pmGapEstimator = (PmGapEstimator) parent;
		// Add input fields to this panel.
		makeLayout();
	}

	/**
	 * Set up panel.
	 */
	public void makeLayout() {
		// Remove any components from previous layout.
		this.removeAll();
		
		// Set inset size
		this.setInsetSize(0);
		
		// Reads the module's protected fields directly, so this panel must stay in the same
		// package.
		add(m_pmGapEstimator.m_scaleFactor.getInfoPanel());
		add(m_pmGapEstimator.m_scaleInObjectUnits.getInfoPanel());
		
	}

	/**
	 * Update method.
	 */
	public boolean update(Object event) {
		if (m_pmGapEstimator == null) {
			PsDebug.notify("missing parent");
			return true;
		}
		if (event == m_pmGapEstimator) {
			return true;
		}
		// Send to super class.
		return super.update(event);
	}

}
