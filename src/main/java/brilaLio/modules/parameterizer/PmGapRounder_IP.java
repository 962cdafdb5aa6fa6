/*
 * Builds the settings panel of a PmGapRounder module: once a PmGapRounder parent is set, it shows
 * that module's gap-optimization and multithreading controls side by side, and it answers update
 * events from that parent.
 */
package brilaLio.modules.parameterizer;

import brilaLio.modules.PnModule;

import java.awt.GridLayout;
import java.awt.Panel;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.gui.PsToolTip;

/**
 * User Interface of PmGapRounder.
 */
public class PmGapRounder_IP extends PsPanel {

	private static final String HELP_OPTIMIZE_GAPS = "In QuadCover's second pass the parameter lines are snapped together to reach global " +
			"line continuity. The choice which lines are snapped together affects the amount of distortion (i.e., the L2 norm of the harmonic " +
			"field that is added to the parameterization to yield continuity). This checkbox enables a brute force search for the smallest " +
			"harmonic correction field.";

	private PmGapRounder m_pmGapRounder;

	public PmGapRounder_IP() {
		// Only the exact class initializes here, so a subclass can finish its own setup before
		// calling init.
		if (getClass() == PmGapRounder_IP.class)
			init();
	}

	/**
	 * Set parent of User Interface and initialize layout.
	 */
	public void setParent(PsUpdateIf parent) {
		if (parent == null)
			return;
		if (!(parent instanceof PmGapRounder)) {
			PsDebug.warning("Parent has to be of type PwGapRounder");
			return;
		}
		super.setParent(parent);
		m_pmGapRounder = (PmGapRounder)parent;
		// The parent must be stored first, because makeLayout reads its fields.
		makeLayout();
	}

	/**
	 * Make layout of panel.
	 */
	public void makeLayout() {
		setInsetSize(0);
		// Clearing the panel first keeps a second setParent call from adding the controls twice.
		removeAll();
		
		// One row and two columns: the gap-optimization control goes on the left, multithreading
		// on the right.
		Panel p = new Panel(new GridLayout(1, 2));
		final PsPanel optimizeGaps_IP = m_pmGapRounder.m_optimizeGaps.getInfoPanel();
		p.add(optimizeGaps_IP);
		if (PnModule.SHOW_TOOLTIPS)
			new PsToolTip(optimizeGaps_IP, HELP_OPTIMIZE_GAPS);

		p.add(m_pmGapRounder.m_multiThreading.getInfoPanel());
		add(p);
	}

	public boolean update(Object event) {
		// Until a parent is set, events are reported as handled and are not passed on.
		if (m_pmGapRounder == null) {
			PsDebug.notify("missing parent");
			return true;
		}
		// An event from the parent itself is treated as handled without going to the base class.
		if (event == m_pmGapRounder)
			return true;

		return super.update(event);
	}
}
