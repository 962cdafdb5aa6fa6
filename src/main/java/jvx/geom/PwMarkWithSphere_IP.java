/*
 * Builds the control panel for the sphere-marking workshop: a slider panel holding the radius
 * inspector and center inspector, two exclusive checkboxes choosing a circle or sphere outline,
 * option checkboxes, and clip and split buttons. setParent must run before update or any event,
 * because those handlers read the workshop reference it stores and the workshop's geometry.
 * Checkbox changes write directly into the workshop's fields and rerun its marking or outline
 * computation. The buttons build an implicit sphere function from the current center and radius
 * and pass it to a clip or split workshop.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

import jvx.project.PjWorkshop_IP;

public class PwMarkWithSphere_IP extends PjWorkshop_IP implements ItemListener {
	protected PwMarkWithSphere 		m_pwWorkshop; 
	protected PsPanel 				m_pSliderPanel;
	
	protected Checkbox				m_cInvert;
	protected Checkbox				m_cMarkElements;
	protected Checkbox				m_cAddToSelection;
	protected Checkbox				m_cVisCircle;
	protected Checkbox				m_cVisSphere;
    protected Button				m_bClip;
    protected Button				m_bSplit;
	
	/**
	 * Constructs this interactive panel.
	 */
	public PwMarkWithSphere_IP() {
		// Runs init only when this exact class is constructed, so a subclass decides itself when
		// init runs.
		if (getClass() == PwMarkWithSphere_IP.class)
			init();
	}

	/**
	 * Generates panel and adds all components to it.
	 */
	public void init() {
		super.init();
		setTitle(PsConfig.getMessage(54309));
		
		m_pSliderPanel = new PsPanel();
		add(m_pSliderPanel);
		
		Panel panel = new Panel(new GridLayout(1, 2));
		CheckboxGroup cbg = new CheckboxGroup();
		// The shared CheckboxGroup makes circle and sphere mutually exclusive; the initial states
		// here are overwritten in setParent from the workshop's m_bVisCircle.
		m_cVisCircle = new Checkbox(PsConfig.getMessage(48025), cbg, true);
		m_cVisCircle.addItemListener(this);
		panel.add(m_cVisCircle);
		m_cVisSphere = new Checkbox(PsConfig.getMessage(48026), cbg, false);
		m_cVisSphere.addItemListener(this);
		panel.add(m_cVisSphere);
		add(panel);
		
		panel = new Panel(new GridLayout(2, 2));
		m_cInvert = new Checkbox(PsConfig.getMessage(48019));
		m_cInvert.addItemListener(this);
		panel.add(m_cInvert);
		
		m_cMarkElements = new Checkbox(PsConfig.getMessage(48020));
		m_cMarkElements.addItemListener(this);
		panel.add(m_cMarkElements);
		
		m_cAddToSelection = new Checkbox(PsConfig.getMessage(48021));
		m_cAddToSelection.addItemListener(this);
		panel.add(m_cAddToSelection);
		
		add(panel);
		
		panel   = new Panel();
		m_bClip = new Button(PsConfig.getMessage(48027));
		m_bClip.addActionListener(this);
		panel.add(m_bClip);
		
		m_bSplit = new Button(PsConfig.getMessage(48028));
		m_bSplit.addActionListener(this);
		panel.add(m_bSplit);
		add(panel);
	}

	/**
	 * Here the setting are adopted to reflect the current state of Workshop parameter.
	 * @param parent Parent of this panel, in this case the Workshop.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwWorkshop = (PwMarkWithSphere) parent;
		// Clearing first lets setParent be called again without stacking a second copy of the
		// inspectors.
		m_pSliderPanel.removeAll();
		m_pSliderPanel.add(m_pwWorkshop.m_Radius.newInspector("_IP"));
		
		m_pSliderPanel.add(m_pwWorkshop.m_center_IP);	
		m_cInvert.setState(m_pwWorkshop.m_bInvertMarks);
		m_cMarkElements.setState(m_pwWorkshop.m_bMarkElem);
		m_cAddToSelection.setState(m_pwWorkshop.m_bAddToSelection);
		m_cVisCircle.setState(m_pwWorkshop.m_bVisCircle);
		// The sphere box gets the negated flag, so exactly one of the two reflects m_bVisCircle.
		m_cVisSphere.setState(!m_pwWorkshop.m_bVisCircle);
		validate();
	}

	/**
	 * Update method being invoked if any related event has been thrown.
	 * @param event Object reference to the object which triggered this update.
	 */
	public boolean update(Object event) 
	{
		// Clip and split are enabled only for 3D vertices, since their function string uses
		// exactly the three coordinates u, v and w.
		boolean bValidDim = m_pwWorkshop.m_geom.getDimOfVertices() == 3;
		this.m_bClip.setEnabled(bValidDim);
		this.m_bSplit.setEnabled(bValidDim);
		return super.update(event);
	}

	/**
	 * Returns status of the buttons for this Dialog.
	 */
	protected int getDialogButtons() {
		return 4;
	}
	
	/**
	 * Returns comments for this Dialog, being displayed in the notice row
	 */
	public String getNotice() {
		return PsConfig.getMessage(54310);
	}
	
	/**
	 * Reaction to the change of the state of the Checkbox.
	 * @param event Event from the Checkbox.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if (source == m_cInvert) 	{
			m_pwWorkshop.m_bInvertMarks = m_cInvert.getState();
			// Flips the current vertex tags at once; markVertices also reads this flag later and
			// inverts around its own marking pass.
			m_pwWorkshop.invertMarks();
			if (m_pwWorkshop.m_bMarkElem)
				m_pwWorkshop.markElementsFromVertices();
			m_pwWorkshop.m_geom.update(m_pwWorkshop.m_geom);
		}
		else if(source == m_cMarkElements) {
			m_pwWorkshop.m_bMarkElem = m_cMarkElements.getState();
			if(m_cMarkElements.getState())
			 	m_pwWorkshop.markElementsFromVertices();
			else  {
				// Unchecking clears element tags only for a PgElementSet; tags on polygons or
				// edges of other geometry types stay as they are.
				if (m_pwWorkshop.m_geom instanceof PgElementSet) {
					PgElementSet geom = (PgElementSet)m_pwWorkshop.m_geom;
					PwMarkWithSphere.removeMarks(geom);
				}
			} 
			m_pwWorkshop.m_geom.update(m_pwWorkshop.m_geom);
		}
		else if(source == m_cAddToSelection)
			m_pwWorkshop.m_bAddToSelection = m_cAddToSelection.getState();
			
		else if(source == m_cVisCircle || source == m_cVisSphere) {
			m_pwWorkshop.m_bVisCircle = m_cVisCircle.getState();
			// Redraws the outline with the last stored normal; computeCircle falls back to (0,0,1)
			// when that normal is null or not 3D.
			m_pwWorkshop.computeCircle(m_pwWorkshop.m_normal,m_pwWorkshop.m_numVertOfCircle);
			m_pwWorkshop.m_circle.update(m_pwWorkshop.m_circle);
		}
		
	}
	
	/**
	 * Response to an Action event in the panel.
	 */
	public void actionPerformed(ActionEvent event)	{
		Object source = event.getSource();
		if (source == m_bClip) 	{
			PwClip clip= new PwClip();
			clip.setGeometry(m_pwWorkshop.m_geom);
 	 	 	PdVector   c = m_pwWorkshop.m_centerOfSphere;
	 		// Encodes (cx-u)^2+(cy-v)^2+(cz-w)^2-r^2, which is negative inside the sphere and zero
	 		// on it. For example, center (1,2,3) and radius 2 give
	 		// "(1.0-u)*(1.0-u)+(2.0-v)*(2.0-v)+(3.0-w)*(3.0-w)-4.0", so level 0 cuts along the
	 		// sphere surface.
	 		String function = "(" + c.m_data[0] + "-u)*(" 
	 			+c.m_data[0] +"-u)+(" 
	 			+ c.m_data[1] + "-v)*("
				+ c.m_data[1] + "-v)+(" 
	 			+ c.m_data[2] + "-w)*(" 
				+ c.m_data[2] + "-w)"
				+"-" + m_pwWorkshop.m_Radius.getValue()*m_pwWorkshop.m_Radius.getValue();
			clip.setFunction(function);
	    	clip.setLevel(0.);
	    	boolean b = m_cInvert.getState();
	    	// Passes the invert checkbox state as the clip's positive-side flag.
	    	clip.setEnabledPositive(b);
			clip.clipAtFunction();
			m_pwWorkshop.m_geom.update(m_pwWorkshop.m_geom);
		} 
		else if (source == m_bSplit) 	{
			PwIntersectWithFunction clip= new PwIntersectWithFunction();
			clip.setGeometry(m_pwWorkshop.m_geom);
 	 	 	PdVector   c = m_pwWorkshop.m_centerOfSphere;
	 		String function = "(" + c.m_data[0] + "-u)*(" 
	 			+c.m_data[0] +"-u)+(" 
	 			+ c.m_data[1] + "-v)*("
				+ c.m_data[1] + "-v)+(" 
	 			+ c.m_data[2] + "-w)*(" 
				+ c.m_data[2] + "-w)"
				+"-" + m_pwWorkshop.m_Radius.getValue()*m_pwWorkshop.m_Radius.getValue();
			clip.setFunction(function);
	    	clip.setLevel(0.);
			// The split result is a new element set, which is added to every display showing the
			// current geometry.
			PgElementSet geom = clip.splitAtFunction();
			PvDisplayIf disp;
			Enumeration enm = m_pwWorkshop.m_geom.getDisplays();
			
			while (enm.hasMoreElements())
			{
				disp = (PvDisplayIf) enm.nextElement();
				disp.addGeometry(geom);
			}
			m_pwWorkshop.m_geom.update(m_pwWorkshop.m_geom);
		} 
		
		else {
			super.actionPerformed(event);
			
		}
	}
	
}
