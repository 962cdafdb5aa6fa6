package jv.number;

import java.awt.Color;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * Interface with boolean variable.
 */

public final class PuBoolean extends PsObject {

	/** Background color. */
	protected Color   m_backgroundColor;

	/** Default background color. */
	protected Color   m_backgroundColorDef;

	/** Flag indicating state of boolean, can be either ON or OFF. */
	protected boolean  m_state;		// Current state of boolean
	protected boolean  m_defState;	// Default state for initialization

	/** Flag indicating if boolean is enabled for user. */
	protected boolean  m_enabled;

/**
 * Constructor with given label.
 */
public PuBoolean(String name) {
	this(name, null, false);
}
/**
 * Constructor with given label.
 */
public PuBoolean(String name, PsUpdateIf parent) {
	this(name, parent, false);
}
/**
 * Constructor with given label, parent object and default state.
 */
public PuBoolean(String name, PsUpdateIf parent, boolean defState) {
	// The tag is set before parent and name are assigned.
	setTag(4);
	m_enabled = true;
	setParent(parent);
	setName(name);
	setDefState(defState);
	init();
}
/**
 * Initializes the variable. Superclass method is invoked. Then default state
 * is set and the parent panels are updated.
 */
public void init() {
	super.init();
	// m_state is forced to false first. A true default then passes the change check in setState,
	// and a false default is covered by the updatePanels call below.
	m_state = false;
	setState(m_defState);
	updatePanels(this);
}
/**
 * Sets the state of the boolean.
 */
public void setState(boolean state) {
	// An unchanged state triggers no panel update.
	if (state == m_state)
		return;

	m_state = state;
	updatePanels(this);
}
/**
 * Returns the state.
 */
public boolean getState() {
	return m_state;
}
/**
 * Returns the default state.
 */
public boolean getDefState() {
	return m_defState;
}
/**
 * Sets the boolean default state.
 */
public void setDefState(boolean state) {
	m_defState = state;
}
/**
 * Returns true if the dialog is enabled.
 */
public boolean isEnabled() {
	return m_enabled;
}
/**
 * Sets the enabled state.
 */
public void setEnabled(boolean flag) {
	jv.object.PsDebug.notify("setEnabled("+flag+")");
	// An unchanged flag triggers no panel update.
	if (m_enabled == flag)
		return;
	m_enabled = flag;
	updatePanels(this);
}
/** 
 * Returns the background color.
 */
public Color getBackground() {
	return m_backgroundColor;
}
/** 
 * This method sets the background color of the label.
 */
public void setBackground(Color color) {
	// Setting the background overwrites both the current and the default color.
	m_backgroundColorDef = color;
	m_backgroundColor    = color;
}
}
