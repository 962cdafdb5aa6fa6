package belbeLix.smoothing;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/** IP for Smoothing, allows for running, stepping and pausing of
 * the smoothing process.
 */

public class PwCatmullClarkSmoothing_IP 
	extends PjWorkshop_IP implements ItemListener {

	private Checkbox 	m_tangential;
	private Button 		m_bStart, m_bStep;
	private PwCatmullClarkSmoothing 	m_cs;

	public PwCatmullClarkSmoothing_IP() {
		setTitle("Catmull Clarck Smoothing Scheme");
		// Only the exact class initializes here. A subclass must call init() itself once its own
		// fields are set up.
		if (getClass() == PwCatmullClarkSmoothing_IP.class)
			init();
	}

	public void init() {
		m_bStart 				= new Button(PsConfig.getMessage(54377));
		m_bStep 				= new Button("Step");
		m_tangential 			= new Checkbox("Tangential");
		m_tangential.addItemListener(this);
		m_bStart.addActionListener(this);
		m_bStep.addActionListener(this);
	}

	public void makeLayout(){
		add(m_tangential);
		PsPanel p = new PsPanel(new FlowLayout());
		add(new Label("Smoothing"));
		addLine(1);
		add(m_cs.m_frame.getInfoPanel());
		p.add(m_bStart);
		p.add(m_bStep);
		add(p);
	}
	
	/**
	* Get size of this dialog window.
	*/
	public Dimension getDialogSize() {
		return new Dimension(300,350);
	}
	
	/**
	* Returns a short notice to be displayed at the bottom of the dialogs
	* to explain the purpose of the input parameters.
	* @return the notice String.
	*/
	public String getNotice() {
		return "For a given Geometry, make a smoothing scheme induced by subdivision scheme";
	}


	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be the smoother. makeLayout reads m_cs.m_frame, so this cast has to come
		// before it.
		m_cs = (PwCatmullClarkSmoothing)parent;
		makeLayout();
	}


	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();

		if (source == m_bStart) {
			// The button toggles on its current label. The start label starts smoothing and turns
			// the button red with the stop label; any other label stops smoothing and restores the
			// start label.
			if (m_bStart.getLabel().equals(PsConfig.getMessage(54377)))	{	//Start
				m_cs.startSmoothing();
				m_bStart.setLabel(PsConfig.getMessage(54018)); //Stop
				m_bStart.setBackground(Color.red);
			}
			else { //label = Stop
				m_cs.stopSmoothing();
				m_bStart.setLabel(PsConfig.getMessage(54377)); //Start
				m_bStart.setBackground(m_backColor);
			}
		}
		// Step is handled separately from the start/stop toggle.
		if (source == m_bStep)
			m_cs.oneStep();

	}

	/**
	 * Set the smoother to a tangential Smoother, or reset back to
	 * normal smoothing.
	 * @param e the ItemEvent.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == m_tangential){
			// The checkbox state is passed on directly, so unchecking returns to normal smoothing.
			m_cs.setTangentialSmooth(m_tangential.getState());
		}
	}

}
