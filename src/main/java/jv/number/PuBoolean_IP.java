package jv.number;

import java.awt.Checkbox;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PuBoolean_IP extends PsPanel
	implements ItemListener {

	/** The dialog object. */
	protected PuBoolean   m_boolean; 

	/** Checkbox showing the state of the boolean. */
	protected Checkbox     m_checkbox; 

/**
 * PuBoolean_IP constructor - calls superclass constructor.
 */
public PuBoolean_IP() {
	super();

	// Only an instance of exactly this class calls init here. Subclasses call it themselves after
	// their own setup.
	if (getClass() == PuBoolean_IP.class) {
		init();
	}
}
/**
 * Default initialization of the GUI.
 */
public void init() {
	super.init();
	m_insetSizeVerExtra = 1;
	// Checkbox for the state
	m_checkbox = new Checkbox();
	m_checkbox.addItemListener(this);
	add(m_checkbox);
}
/**
 * Sets reference to parent, which is the displayed boolean.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// The parent must be a PuBoolean, otherwise the cast throws ClassCastException.
	m_boolean = (PuBoolean)parent;
}
/**
 * This method is the central callback method to react to changes in the
 * boolean state.
 */
public boolean update(Object object) {
	jv.object.PsDebug.notify("called");
	if (m_boolean == null) {
		PsDebug.warning("missing boolean");
		return true;
	}
	if (object == m_boolean) {
		String name = m_boolean.getName();
		String symbol = m_boolean.getSymbol();
		if (symbol != null) {
			// When a symbol is set, the label reads "name (symbol)". Example: name "Grid" with
			// symbol "g" gives "Grid (g)".
			name += " ("+symbol+")";
		}
		setLabel(m_checkbox, name);
		setState(m_checkbox, m_boolean.getState());
		setEnabled(m_checkbox, m_boolean.isEnabled());
		// Set background color
		if (m_boolean.getBackground() != null)
			setBackColor(m_boolean.getBackground());

		return true;
	} else
		return super.update(object);
}
/**
 * Sets the enabled state of the dialog.
 */
public void setEnabled(boolean flag) {
	super.setEnabled(flag);
	setEnabled(m_checkbox, flag);
}
/**
 * This method reacts to state changes of the checkbox and
 * transfers the new state to the boolean.
 */
public void itemStateChanged(ItemEvent event) {
	// Check for identical source, update state and update
	Object source = event.getSource();
	if (source == m_checkbox) {
		boolean state = m_checkbox.getState();
		// Only a real change is passed on. setState then refreshes the panels, and update on the
		// boolean notifies its parent.
		if (state != m_boolean.getState()) {
			m_boolean.setState(state);
			m_boolean.update(this);
		}
	}
}
}
