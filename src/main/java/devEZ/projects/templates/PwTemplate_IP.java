/*
 * Builds a workshop panel with an integer slider, a double slider and an Apply button wired to a
 * PwTemplate workshop. setParent must run first: it casts the parent to PwTemplate and creates
 * every widget. Afterwards, slider changes copy their values into the workshop, and Apply calls
 * its do_something.
 */
package devEZ.projects.templates;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Instancepanel for PwTemplate class
 *
 */
public class PwTemplate_IP extends PjWorkshop_IP implements ActionListener {

	/**
	 * This stays null until setParent runs, so update and Apply both depend on setParent having
	 * been called first.
	 */
	protected PwTemplate pwTemplate;

	protected PsPanel projectPanel;
	protected PuInteger slider_int;
	protected PuDouble slider_double;
	protected Button button;

	public PwTemplate_IP() {

	}

	/**
	 * Initialize.
	 */
	@Override
	public void init() {
		super.init();
	}

	/**
	 * Set parent.
	 */
	@Override
	public void setParent(PsUpdateIf parent) {

		super.setParent(parent);
		// store parent as project in project member.
		pwTemplate = (PwTemplate) parent;

		projectPanel = new PsPanel();

		slider_int = new PuInteger("Slider Int", this);
		slider_int.setBounds(0, 20);
		slider_int.setValue(8);
		projectPanel.add(slider_int.getInfoPanel());

		slider_double = new PuDouble("Slider Double", this);
		slider_double.setBounds(0.0, 20.0);
		slider_double.setValue(8.0);
		projectPanel.add(slider_double.getInfoPanel());

		button = new Button("Apply");
		button.addActionListener(this);
		projectPanel.add(button);

		this.add(projectPanel);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == button) {
			pwTemplate.do_something();
		}
	}

	@Override
	public boolean update(Object e) {
		if (e == slider_int) {
			pwTemplate.setValue_int(slider_int.getValue());
		}
		if (e == slider_double) {
			pwTemplate.setValue_double(slider_double.getValue());
		}
		// Returns true for every event and never forwards other events to the superclass.
		return true;

	}

}
