package jv.number;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.vecmath.PdVector;

//--------------------------------------------------------------------------

/**
 * InfoPanel to show a vector with a rather low number of entries.
 *
 * @see		PdVector
 */

public class PdVector_IP extends PsPanel implements ActionListener {

	/**
	 * Vector of which this panel shows the values.
	 */
	protected  PdVector	 m_vector;

	/**
	 * Length of vector shown.
	 */
	protected  int		 m_length;

  	/**
  	 * Panel holding the textfields representing values of the vector.
  	 */
  	protected  Panel 	 m_pVector;

  	/**
  	 * Array of text fields to separately enter each component in a textfield.
  	 */
  	protected  TextField m_text[];

	/**
	 * Scale factor used to round the shown values.
	 */
	protected  double	 m_shownAccuracy = 1.e6;


//	METHODS

	/** 
	 * Default constructor.
	 */
	public PdVector_IP() {
		// Only the exact class initializes here; subclasses call init() themselves.
		if(this.getClass() == PdVector_IP.class)
			this.init();
	}


	/** 
	 * Create title label and panel for the text fields.
	 */
	public void init() {
		super.init();
		this.setLayout(new GridLayout(1,2));
		m_lTitle = new Label();
		this.add(m_lTitle);
		m_pVector = new Panel();
		this.add(m_pVector);
	}


	/**
	 * Check if the update was issued by the object which controls this panel
	 * and execute required changes.
	 *
	 * @param  event	Event to distinguish object updating this panel.
	 * @return true		if update is accepted by this panel.	
	 */
	public boolean update( Object event ) {
		// Check if this vector is concerned.
		if (event == null) {
			PsDebug.warning("missing event");
			// Unlike the other panels here, a null event or a missing vector is rejected with
			// false.
			return false;
		}
		if (m_vector == null) {
			PsDebug.warning("missing vector");
			return false;
		}
		
		if (event == m_vector) {
			double val;
			for(int j = 0; j<m_length;j++) {
				// Values are rounded to the scale of m_shownAccuracy; with 1e6, 0.12345678 is
				// shown as 0.123457. Only the text is rounded, not the vector.
				val = Math.rint(m_shownAccuracy * m_vector.getEntry(j))/m_shownAccuracy;
				setText(m_text[j], PuString.toString(val));
			}
			return true;
		}
		return super.update(event);
	}


	/**
	 * Enable or disable this panels children components.
	 * @param  state Boolean flag whether to enable or disable.
	 */
	public void setEnabled(boolean state) {
		if(this.isEnabled() == state) return;
		super.setEnabled(state);
		setEnabled(m_lTitle, state);
		for(int j = 0; j<m_length;j++)
			setEnabled(m_text[j], state);
	}

	/** 
	 * Create/modify no of text fields required to represent vector entries.
	 * @param length Number of vector entries showed in setVector() method.
	 */
	protected boolean setLength( int length ) {
		// An unchanged length keeps the existing fields and their listeners.
		if(length == m_length)
			return true; 
		// Vectors longer than 5 are refused, leaving the fields unchanged; setVector() then keeps
		// the previous vector.
		if(length > 5) {
			PsDebug.warning("vector length="+length+" too large");
			return false;
		}
		m_length = length;
		m_pVector.removeAll();
		if((m_text == null) || (m_text.length != m_length)) {
			// Listeners are removed from the old fields before they are replaced, so they no
			// longer report to this panel.
			if(m_text != null) {
				for(int i = 0; i<m_text.length; i++)
					m_text[i].removeActionListener(this);
			}
			m_pVector.setLayout(new GridLayout(1,m_length));
			m_text = new TextField[m_length];
			for(int j = 0; j<m_length; j++) {
				m_text[j] = new TextField();
				m_text[j].addActionListener(this);
				m_pVector.add(m_text[j]);
			}	
			m_pVector.validate();
		}
		return true;
	}

	/** 
	 * Assign the vector to be shown and adjust the number of text fields.
	 * @param aVector Vector to be shown.
	 */
	public boolean setVector( PdVector aVector ) {
		if( aVector == null ) {
			PsDebug.warning("missing argument");
			return false;
		}
		if(!setLength(aVector.getSize())) {
			PsDebug.warning("invalid length");
			return false;
		}
		// The vector is assigned only after the fields fit its size, and update() then fills them.
		m_vector = aVector;
		update(m_vector);
		return true;
	}

	/** 
	 * Return vector represented by this panel.
	 */
	public PdVector getVector() {
		return m_vector;
	}

	/**
	 * Handle all action PerformedEvents.
	 */		
	public void actionPerformed( ActionEvent event ) {
		if (m_vector == null) {
			PsDebug.warning("missing vector, return");
			return;
		}
		Object source = event.getSource();
		for(int i = 0; i < m_length ; i++) {
			if( source == m_text[i]) {
				PsDebug.notify("text["+i+"] chosen");
				String entry = m_text[i].getText();
				// An empty entry is ignored.
				if(PuString.isEmpty(entry)) 
					return;
				try {
					Double dValue = new Double(entry);
					m_vector.setEntry(i, dValue.doubleValue());
					m_parent.update(this);
				} catch(NumberFormatException e) {
					PsDebug.warning("wrong format = "+ entry);
					// Write current entry back into text field.
					m_text[i].setText(String.valueOf(m_vector.getEntry(i)));
				}
				return;
			}
		}
	}
}
