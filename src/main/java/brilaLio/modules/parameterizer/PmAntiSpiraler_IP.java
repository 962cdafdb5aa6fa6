/*
 * Panel for PmAntiSpiraler that shows the module's join and error limits together with two
 * checkboxes that pick the sort order of proposals. Because the boxes share one CheckboxGroup,
 * only one of them can be selected at a time. The ratio box's state is copied into the module's
 * m_sortByRatio flag when the panel is attached and again on every item change.
 */
package brilaLio.modules.parameterizer;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PmAntiSpiraler_IP extends PsPanel implements ActionListener,
		ItemListener {
	private PmAntiSpiraler m_pmAntiSpiraler;
	private CheckboxGroup m_sortingBoxGroup = new CheckboxGroup();
	private Checkbox m_sortRatioBox;
	/**
	 * This box is built in the field initializer, which runs before the constructor body. It
	 * starts selected, so absolute-distance sorting is the default.
	 */
	private Checkbox m_sortAbsoluteBox = new Checkbox(
			"Sort by smallest distance among valid proposals", true,
			m_sortingBoxGroup);

	/**
	 * Constructor
	 */
	public PmAntiSpiraler_IP() {
		super();
		m_sortRatioBox = new Checkbox("Sort by ratio", false, m_sortingBoxGroup);
		m_sortRatioBox.addItemListener(this);
		m_sortAbsoluteBox.addItemListener(this);
		if (this.getClass() == PmAntiSpiraler_IP.class)
			init();
	}

	/**
	 * Init panel.
	 */
	public void init() {
		// Absolute sorting is selected again before super.init runs.
		m_sortingBoxGroup.setSelectedCheckbox(m_sortAbsoluteBox);
		super.init();
	}

	/**
	 * This method gets called when the parent module is attached to this the
	 * interactive panel.
	 */
	public void setParent(PsUpdateIf parent) {
		if (parent == null)
			return;
		if (!(parent instanceof PmAntiSpiraler)) {
			PsDebug.warning("Parent has to be of type PmAntiSpiraler");
			return;
		}
		super.setParent(parent);
		m_pmAntiSpiraler = (PmAntiSpiraler) parent;
		// The module flag is set from the panel's current selection, so it matches what the panel
		// shows. With the default selection the flag becomes false.
		m_pmAntiSpiraler.m_sortByRatio.setState(m_sortRatioBox.getState());
		makeLayout();
	}

	/**
	 * Make Layout for the panel.
	 */
	public void makeLayout() {
		setInsetSize(0);
		add(m_pmAntiSpiraler.m_maxJoinDist.getInfoPanel());
		add(m_pmAntiSpiraler.m_minJoinRatio.getInfoPanel());
		add(m_pmAntiSpiraler.m_maxNoJoints.getInfoPanel());
		
		// The two sort options are stacked in a two-row grid.
		PsPanel box = new PsPanel(new GridLayout(2,1));
		box.add(m_sortAbsoluteBox);
		box.add(m_sortRatioBox);
		add(box);

		add(m_pmAntiSpiraler.m_maxErrorGrowth.getInfoPanel());
	}

	/**
	 * This method listens to all changes.
	 */
	public boolean update(Object event) {
		if (m_pmAntiSpiraler == null) {
			PsDebug.notify("missing parent");
			return true;
		} else if (event == m_pmAntiSpiraler)
			return true;
		return super.update(event);
	}

	/**
	 * Handles actions to implement interface ActionListener.
	 */
	public void actionPerformed(ActionEvent e) {
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == m_sortAbsoluteBox
				|| e.getSource() == m_sortRatioBox) {
			// Both boxes lead here and both read the ratio box, so the flag is true exactly when
			// ratio sorting is the selected option.
			m_pmAntiSpiraler.m_sortByRatio.setState(m_sortRatioBox.getState());
		}
	}
}
