/*
 * Builds an AWT inspector panel for a PwRotDiv workshop. The panel offers a choice of field type
 * with an update button, labels for the maximum and minimum values, two radio boxes choosing
 * between coloring an existing texture and creating a new one, and a compute button. setParent
 * binds the workshop, adds "Info" inspectors for whichever of its sub-objects exist, and then
 * copies the workshop state into the widgets. update repeats that copy whenever the workshop
 * itself is the event, while the listeners write user changes back to the workshop. Both listeners
 * return early until setParent has bound a workshop.
 */
package jvx.vector;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.Locale;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwRotDiv_IP extends PjWorkshop_IP implements ItemListener {
	
	/**
	 * Cast from the parent in setParent; it stays null until then, which both listeners check
	 * before acting.
	 */
	protected PwRotDiv m_pwRotDiv;
	/**
	 * Receives the "Info" inspectors of the workshop's sub-objects in setParent.
	 */
	protected PsPanel m_center;
	protected Choice m_cField;
	protected Label m_lMaximum;
	protected Label m_lMinimum;

	protected Button m_bCompute;
	protected Button m_bUpdate;
	protected Checkbox m_cColorExistentTexture;
	protected Checkbox m_cCreateNewTexture;
	
	public PwRotDiv_IP() {

		setTitle(PsConfig.getMessage(51079));

		Panel line;

		m_center = new PsPanel();
		add(m_center);

		// Item order matters: the selected index is passed straight to setFieldType, and
		// getFieldType selects by index, so list position i is field type i.
		m_cField = new Choice();	
		m_cField.add(PsConfig.getMessage(54318));
		m_cField.add(PsConfig.getMessage(54457));
		m_cField.add(PsConfig.getMessage(54319));
		m_cField.add(PsConfig.getMessage(54458));
		m_cField.add(PsConfig.getMessage(54320));
		m_cField.add(PsConfig.getMessage(54459));
		m_cField.add(PsConfig.getMessage(54321));
		m_cField.add(PsConfig.getMessage(54460));
		m_cField.add(PsConfig.getMessage(54461));
		m_cField.add(PsConfig.getMessage(54462));
		m_cField.addItemListener(this);
		m_bUpdate = new Button(PsConfig.getMessage(54463));
		m_bUpdate.addActionListener(this);

		line = new Panel(new FlowLayout());
		line.add(new Label(PsConfig.getMessage(54322)));
		line.add(m_cField);
		line.add(m_bUpdate);
		add(line);

		m_lMaximum = new Label("-");
		m_lMinimum = new Label("-");

		line = new Panel(new GridLayout(2, 2));
		line.add(new Label(PsConfig.getMessage(54323)));
		line.add(m_lMaximum);
		line.add(new Label(PsConfig.getMessage(54324)));
		line.add(m_lMinimum);

		add(line);

		line = new Panel(new GridLayout(1, 3));
		// The shared group makes the two boxes exclusive radio buttons, and "create new" starts
		// selected.
		CheckboxGroup cg = new CheckboxGroup();
		m_cColorExistentTexture = new Checkbox(PsConfig.getMessage(54325), cg, false);
		line.add(m_cColorExistentTexture);
		m_cColorExistentTexture.addItemListener(this);
		m_cCreateNewTexture = new Checkbox(PsConfig.getMessage(54326), cg, true);
		line.add(m_cCreateNewTexture);
		m_cCreateNewTexture.addItemListener(this);
		m_bCompute = new Button(PsConfig.getMessage(54327));
		m_bCompute.addActionListener(this);
		line.add(m_bCompute);

		add(line);

		// The panel is initialised only when the concrete class is exactly this one, so a subclass
		// must call init itself.
		if (getClass() == PwRotDiv_IP.class)
			init();
	}

	public String getNotice() {
		return PsConfig.getMessage(54328);
	}

	public Dimension getDialogSize() {
		return new Dimension(400, 460);
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// A parent that is not a PwRotDiv makes this cast throw ClassCastException.
		m_pwRotDiv = (PwRotDiv) parent;
		// Each sub-object is optional, and an inspector is added only for those that exist.
		if (m_pwRotDiv.m_vecindex != null)
			m_center.add(m_pwRotDiv.m_vecindex.assureInspector("Info", "_IP"));
		if (m_pwRotDiv.m_neg != null)
			m_center.add(m_pwRotDiv.m_neg.assureInspector("Info", "_IP"));
		if (m_pwRotDiv.m_zer != null)
			m_center.add(m_pwRotDiv.m_zer.assureInspector("Info", "_IP"));
		if (m_pwRotDiv.m_pos != null)
			m_center.add(m_pwRotDiv.m_pos.assureInspector("Info", "_IP"));

		if (m_pwRotDiv.m_middle != null)
			m_center.add(m_pwRotDiv.m_middle.assureInspector("Info", "_IP"));
		if (m_pwRotDiv.m_extension != null)
			m_center.add(m_pwRotDiv.m_extension.assureInspector("Info", "_IP"));
		
		
		// Widgets are synced only after the inspectors are in place.
		updateFromParent();	
	}
	
	public boolean update(Object event)		{
	    if (event==null) 
	    return super.update(event);
	    // Only events from the bound workshop refresh the widgets and count as handled; everything
	    // else, including null, goes to the superclass.
	    if (event == m_pwRotDiv) {
	        updateFromParent();
	        return true;
	    }
	    else 
		return super.update(event);
	}
	
	private void updateFromParent() {
		
	    m_cField.select(m_pwRotDiv.getFieldType());
	 
	    // The number format follows the UI language and shows 2 to 5 fraction digits, e.g. 3.1 as
	    // "3.10" and 0.1234567 as "0.12346" in English.
	    NumberFormat clever = NumberFormat.getNumberInstance(new Locale(PsConfig.getLanguage(),""));
	    clever.setMinimumFractionDigits(2);
	    clever.setMaximumFractionDigits(5);
	    m_lMaximum.setText(clever.format(m_pwRotDiv.getMaximumValue()));
	    m_lMinimum.setText(clever.format(m_pwRotDiv.getMinimumValue()));	   
	    m_cColorExistentTexture.setState(m_pwRotDiv.getColorExistentTexture());
	    // Both radio states are set from the single flag, one as its negation, so they always
	    // agree.
	    m_cCreateNewTexture.setState(!m_pwRotDiv.getColorExistentTexture());
	    
	    // Coloring an existing texture is offered only when an element set exists and carries
	    // element textures.
	    if(m_pwRotDiv.m_elemset != null && m_pwRotDiv.m_elemset.hasElementTextures() ) {
	    	m_cColorExistentTexture.setEnabled(true);
	    } else {
	    	 m_cColorExistentTexture.setEnabled(false);
	    }
	    
	    // Computing is impossible until the workshop has a scalar field.
	    if(m_pwRotDiv.m_scalarField == null) {
	    	m_bCompute.setEnabled(false);	    	
	    } else {
	    	m_bCompute.setEnabled(true);
	    }
	}
		
	public void itemStateChanged(ItemEvent e) {
		if (m_pwRotDiv == null)
			return;
		
		
		Object source = e.getSource();

		
		if(source == m_cField) {
			
			// Comparing first avoids a redundant setFieldType when the chosen index already equals
			// the current type.
			if(m_pwRotDiv.getFieldType() != m_cField.getSelectedIndex())
				m_pwRotDiv.setFieldType(m_cField.getSelectedIndex());
		} else  
		if (source == m_cColorExistentTexture) {
			m_pwRotDiv.setColorExistentTexture(m_cColorExistentTexture.getState());		
		} else
		if (source == m_cCreateNewTexture) {
			// The "create new" box stands for the inverted flag.
			m_pwRotDiv.setColorExistentTexture(!(m_cCreateNewTexture.getState()));	
		} 
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (m_pwRotDiv == null)
			return;
		
		Object source = e.getSource();	
		if(source == m_bCompute) {
			// The texture is built before everything is made visible.
			m_pwRotDiv.makeTexture();
		    m_pwRotDiv.makeEverythingVisible();
		} else if (source == m_bUpdate) {
			// Unlike the item listener, the update button re-applies the selected type even when
			// it is unchanged.
			m_pwRotDiv.setFieldType(m_cField.getSelectedIndex());
		} else
			super.actionPerformed(e);
		
	}
}
