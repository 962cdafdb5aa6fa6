package jv.number;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.vecmath.PiVector;

/**
 * This class provides a panel for an integer vector with up to 5
 * entries
 */
public class PiVector_IP extends PsPanel
	implements ActionListener {

	/** dynamic data */
	protected PiVector	m_vector;	// data
	protected int		m_length;

	/** GUI components */
	protected Panel     m_pVector;	// panel for entries
	protected TextField	m_text[];	// array of TextFields
/**
 * PiVector_IP standard constructor.
 */
public PiVector_IP() {
	super();
	m_length = 0;

	// Only an instance of exactly this class calls init here. Subclasses call it themselves after
	// their own setup.
	if (getClass() == PiVector_IP.class) {
		init();
	}
}
/**
 * This method initializes the GUI components.
 */
public void init() {
	super.init();
	setLayout(new GridLayout(1, 2));
	// Title to the left
	m_lTitle = new Label();
	add(m_lTitle);
	// Rest of panel reserved for vector
	m_pVector = new Panel();
	add(m_pVector);
}
/**
 * This method is the central callback method to update the values of the displayed vector.
 */
public boolean update(Object event) {
	PsDebug.notify("isShowing = " + isShowing());
	if (event == null) {
		PsDebug.warning("missing event");
		return false;
	}
	if (m_vector == null) {
		PsDebug.warning("missing vector");
		return false;
	}
	if (event == m_vector) {
		// Only the first m_length entries have text fields, and m_length follows the vector size
		// given to setLength.
		for (int i = 0; i<m_length; i++)
			PsPanel.setText(m_text[i], String.valueOf(m_vector.getEntry(i)));
		return true;
	} else
		return super.update(event);
}
/**
 * Enables or disables this component, depending on the value of the parameter.
 * @param flag If true, enables this component, otherwise disables this component.
 */
public void setEnabled(boolean flag) {
	if (isEnabled() == flag)
		return;
	super.setEnabled(flag);

	PsPanel.setEnabled(m_lTitle, flag);
	for (int i = 0; i<m_length; i++)
		PsPanel.setEnabled(m_text[i], flag);
}
/**
 * This method sets geometry for the real vector length and tests
 * for validity.
 */
protected boolean setLength(int length) {
	if (length == m_length)
		return true;
	// check argument for validity
	if (length > 5) {
		PsDebug.warning("vector length="+length+" too large");
		return false;
	}
	// setup GUI for dynamic layout update, keep text field
	m_length  = length;
	m_pVector.removeAll();
	// The fields are rebuilt only when their count differs. Listeners are removed from the old
	// fields first, so dropped fields no longer call actionPerformed.
	if (m_text == null || m_text.length != m_length) {
		// remove outdated actionListener
		if (m_text != null) {
			for (int i=0; i<m_text.length; i++)
				m_text[i].removeActionListener(this);
		}
		// allocate and build new GUI
		m_pVector.setLayout(new GridLayout(1, m_length));
		m_text = new TextField[m_length];
		for (int i = 0; i<m_length; i++) {
			m_text[i] = new TextField();
			m_text[i].addActionListener(this);
			m_pVector.add(m_text[i]);
		}
		m_pVector.validate();
	}
	return true;
}
/**
 * This method sets the vector to be displayed. 
 */
public boolean setVector(PiVector aVector) {
	// check argument for validity and update vector length
	if (aVector == null) {
		PsDebug.warning("missing argument");
		return false;
	}
	if (!setLength(aVector.getSize())) {
		PsDebug.warning("invalid length");
		return false;
	}
	m_vector    = aVector;
	// copy vector to panel and update display
	update(m_vector);
	return true;
}
/**
 * This method returns the displayed vector.
 */
public PiVector getVector() { 
	return m_vector; 
}
/**
 * This method reacts to action events on TextFields. 
 * It transfers any changes on a TextField so far into the vector. 
 */
public void actionPerformed(ActionEvent event) {	
	if (m_vector == null) {
		PsDebug.warning("missing vector, return");
		return;
	}
	Object source = event.getSource();
	for (int i=0; i<m_length; i++) {	
		if (source == m_text[i]) {
			PsDebug.notify("text["+i+"] chosen");
			String entry = m_text[i].getText();
			// Empty text leaves the entry unchanged and does not notify the parent.
			if (PuString.isEmpty(entry))
				return;
			try {
				m_vector.setEntry(i, Integer.parseInt(entry));
				// The parent is notified after every accepted entry.
				m_parent.update(this);
			}
			catch (NumberFormatException e) {
				PsDebug.warning("wrong format = "+entry);
				// Invalid input puts the stored entry back into the field.
				m_text[i].setText(String.valueOf(m_vector.getEntry(i)));
			}
			return;
	}	}
}
}
