package dev.vector;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
* Java workshop interface to smooth scalar fields on 3D polygonal surfaces.
*/
public class PwSmoothField_IP extends PjWorkshop_IP implements 
                                ActionListener,
                                TextListener,
                                ItemListener 				{
	
	/**
	* Workshop to update
	*/
	protected PwSmoothField 	m_pwSmooth;
	
	protected TextField 	m_tStepwidth;
	protected TextField		m_tCurrLoop;
	protected TextField 	m_tNumLoops;
	
	protected Button		m_bSmooth;
	protected Button		m_bReset;
	
	protected Color			m_cDefaultColorOfButton;

	/**
	* Constructor
	*/
	public PwSmoothField_IP() {
		// Subclasses call init() themselves, so it runs only once.
		if (getClass() == PwSmoothField_IP.class)
		    init();
	 }

	 /**
	 * Initialization
	 */
	 public void init() {
		 super.init();
		 setTitle("Smooth Scalar Field");

		 // Step width and loop fields.
		 m_tStepwidth = addTextField(PsConfig.getMessage(54369), 8);
		 m_tStepwidth.addTextListener(this);
				
		 Panel panel = new Panel(new GridLayout(1,2));
		 m_tCurrLoop = new TextField(8);
		 m_tCurrLoop.setEditable(false);
		 panel.add(m_tCurrLoop);
		 m_tNumLoops = new TextField(8);
		 m_tNumLoops.addTextListener(this);
		 panel.add(m_tNumLoops);
		 addLabelComponent(PsConfig.getMessage(54264), panel);
		 		 
		 // Bottom buttons.
		 Panel m_pBottomButtons = new Panel();
		 m_pBottomButtons.setLayout(new FlowLayout(FlowLayout.CENTER));
		 m_bSmooth = new Button(PsConfig.getMessage(54377));
		 m_bSmooth.addActionListener(this);
		 m_pBottomButtons.add(m_bSmooth);
		 m_bReset = new Button(PsConfig.getMessage(54378));
		 m_bReset.addActionListener(this);
		 m_pBottomButtons.add(m_bReset);
		 // Saved so the button's color can be restored after the red running state.
		 m_cDefaultColorOfButton = m_bSmooth.getBackground();
		 add(m_pBottomButtons);
		}

		/**
		 * parent is workshop to be controlled
		 * @param parent PsUpdateIf
		 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwSmooth = (PwSmoothField)parent;
		// Fills the text fields from the workshop's current values.
		update(m_pwSmooth);
		validate();
	}

	/**
	 * Update events received from workshop.
	 */
	public boolean update(Object event) {
		if (m_pwSmooth == null) {
			PsDebug.notify("missing parent");
			return true;
		}
		if (event == m_pwSmooth) {
			setText(m_tStepwidth, String.valueOf(m_pwSmooth.m_stepwidth));
			setText(m_tCurrLoop,  String.valueOf(m_pwSmooth.m_currLoop));
			setText(m_tNumLoops,  String.valueOf(m_pwSmooth.m_maxNumLoops));
			// When the workshop stops on its own, for example at the loop limit, the button is
			// reset to its start state. The label check avoids setting it again on every update.
			if (m_pwSmooth.m_bStopped && !m_bSmooth.getLabel().equals(PsConfig.getMessage(54377))) {
				m_bSmooth.setLabel(PsConfig.getMessage(54377));
				m_bSmooth.setBackground(m_cDefaultColorOfButton);
		}
			return true;
		}
		return super.update(event);
	}
	
	/**
	* Give Dialog Size
	*/
	public Dimension getDialogSize() {
		return(new Dimension(400,200));
	 }

	/**
	* ActionListener, implements ActionListener interface.
	* listens to all buttons.
	*/
	public void actionPerformed(ActionEvent ev) {
		Object obj = ev.getSource();
	
		if (obj == m_bSmooth) {
			// The button label holds the state: the start label means no run is active.
			if (m_bSmooth.getLabel().equals(PsConfig.getMessage(54377))) {
				m_bSmooth.setLabel(PsConfig.getMessage(54018));
				m_bSmooth.setBackground(Color.red);
				m_pwSmooth.start();
			}
			else {
				m_bSmooth.setLabel(PsConfig.getMessage(54377));
				m_bSmooth.setBackground(m_cDefaultColorOfButton);
				m_pwSmooth.stop();
			}
		}
		else if (obj == m_bReset) {
			m_pwSmooth.resetFunction();
			// The reset writes into the field directly, so the geometry is updated to redraw it.
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		}
		else 
			super.actionPerformed(ev);
	
	}
	
	public void itemStateChanged(ItemEvent ev) {
	}

	/**
	 * Empty or non-numeric text is ignored and the previous value kept. Parsed values go
	 * straight into the workshop fields and are read by the next step or the next loop check.
	 */
	public void textValueChanged(TextEvent ev)	{
		Object obj = ev.getSource();
		try {
		if (obj == m_tStepwidth)
			  m_pwSmooth.m_stepwidth = Double.valueOf(m_tStepwidth.getText()).doubleValue();
	    else if (obj == m_tNumLoops)
			  m_pwSmooth.m_maxNumLoops = Integer.parseInt(m_tNumLoops.getText());
		} catch (NumberFormatException e) {
			// Keep the previous value until the text parses.
		}
		
	}

 }
