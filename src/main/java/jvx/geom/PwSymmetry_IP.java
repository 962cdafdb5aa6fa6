/*
 * Builds sliders, option checkboxes and action buttons for a PwSymmetry workshop and passes user
 * input on to it. setParent must follow init: it casts the parent to PwSymmetry, registers this
 * panel in the workshop's m_symmIP field, and fills the four empty slider panels with the
 * workshop's parameter inspectors. When the workshop itself is the event, update copies its flags
 * into the checkboxes. itemStateChanged and actionPerformed send changes back, then call the
 * workshop's update with this panel as the event.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwSymmetry_IP extends PjWorkshop_IP implements ItemListener, ActionListener{
	
	public static final long  serialVersionUID = 0L;

	/**
	 * Null until setParent runs; actionPerformed returns early while it is null.
	 */
	protected PwSymmetry m_workshop;
	protected PsPanel m_epsilon_slider, m_maxdep_slider, m_angle_slider, m_element_slider;
	protected Button m_bReflect, m_bMergeVis, m_bRefSel, m_bReset;
	protected Checkbox m_cIdentGeom, m_cShowBound, m_cPrevOverl;

	/**
	 * True between the first and second click of m_bRefSel.
	 */
	protected boolean m_refSelMode;
	/**
	 * Background of m_bRefSel saved on the first click and restored on the second.
	 */
	protected Color m_refSelColor;
	
	public PwSymmetry_IP() {
		// Only an exact PwSymmetry_IP initializes itself here, so a subclass must call init on its
		// own.
		if (getClass() == PwSymmetry_IP.class)
			init();
	}

    /**
	 * Initialize dialog.
	 */
	public void init() {
		// Call super first.
		super.init();
		setTitle(PsConfig.getMessage(true, 54000, "Automatic Reflection"));
		
		addSubTitle("Tolerance and Limits");
		m_epsilon_slider	= new PsPanel();
		add(m_epsilon_slider);	
		
		m_angle_slider	= new PsPanel();
		add(m_angle_slider);	
		
		m_maxdep_slider	= new PsPanel();
		add(m_maxdep_slider);	
		
		m_element_slider = new PsPanel();
		add(m_element_slider);
		
		// Options 
		PsPanel pOptions = new PsPanel(new GridLayout(2,2));
		pOptions.addSubTitle("Options");

		m_cShowBound = new Checkbox("Show boundaries", false);
		m_cShowBound.addItemListener(this);
		pOptions.add(m_cShowBound);
		
		m_cIdentGeom = new Checkbox("Identify geometries", false);
		m_cIdentGeom.addItemListener(this);
		pOptions.add(m_cIdentGeom);
		
		m_cPrevOverl = new Checkbox("Prevent overlap", false);
		m_cPrevOverl.addItemListener(this);
		pOptions.add(m_cPrevOverl);
		
		add(pOptions);
		

		PsPanel pActions = new PsPanel(new GridLayout(2, 2));
		pActions.addSubTitle("Actions");
		m_bReflect = new Button("Reflect all");
		m_bReflect.addActionListener(this);
		pActions.add(m_bReflect);
		
		
		m_bRefSel = new Button("Select visible geometries");
		m_bRefSel.addActionListener(this);
		pActions.add(m_bRefSel);
		
		m_bMergeVis = new Button("Merge visible Geometries");
		m_bMergeVis.addActionListener(this);
		pActions.add(m_bMergeVis);
		
		
		add(pActions);
		
		PsPanel pBottomButtons = new PsPanel(new FlowLayout(FlowLayout.CENTER));
		m_bReset = new Button(PsConfig.getMessage(54015));
		m_bReset.addActionListener(this);
		pBottomButtons.add(m_bReset);
		add(pBottomButtons);
	}
	
	
	public String getNotice() {
		return PsConfig.getMessage(true, 54000, "Generates mirrored objects using planar and straight " +
				"line symmetries defined by the boundaries of the current geometry. " +
				"Splitting angle and tolerance determine symmetry segments. ");
	}
	
	protected int getDialogButtons() {
		// Adds flag bit 8 to the dialog buttons chosen by the superclass.
		return super.getDialogButtons()  | 8;
	}
	
	public Dimension getDialogSize() {
		return new Dimension(400, 650);
	}	
	
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_workshop = (PwSymmetry)parent;
		m_workshop.m_symmIP = this;
		
		// The slider panels stay empty until this point, because the parameter inspectors belong
		// to the workshop and only exist once it is known.
		m_epsilon_slider.add(m_workshop.m_epsilon.assureInspector("Info", "_IP"));
		m_maxdep_slider.add(m_workshop.m_maxdep.assureInspector("Info", "_IP"));
		m_angle_slider.add(m_workshop.m_angle.assureInspector("Info", "_IP"));
		m_element_slider.add(m_workshop.m_elementNum.assureInspector("Info", "_IP"));
	}
	
	
	/**
	 * Update state from outside.
	 * @param e				event, only if equal m_workshop relevant
	 *						update need to be done.
	 */
	public boolean update(Object e) {
		// Compared by identity, so only the workshop instance itself triggers the checkbox
		// refresh.
		if (e == m_workshop) {
			PsPanel.setState(m_cShowBound, m_workshop.m_cShowBnd);
			PsPanel.setState(m_cIdentGeom, m_workshop.m_cIdGeom);
			PsPanel.setState(m_cPrevOverl, m_workshop.m_checkGeomOverlap);
			return true;
		}
		return super.update(e);
	}
	
	/** Handle state change events. */
	public void itemStateChanged(ItemEvent e) {
		PsDebug.notify("entered");
		Object source = e.getSource();
		if (source == m_cShowBound) {
			// Acts only when the checkbox differs from the workshop flag, so a matching state does
			// no work and sends no update.
			if (!(m_cShowBound.getState() == m_workshop.m_cShowBnd)) {
				m_workshop.m_cShowBnd = m_cShowBound.getState();
				m_workshop.showBoundaries(m_workshop.m_cShowBnd);
				m_workshop.update(this);
			}
		} else if (source == m_cIdentGeom) {
			if (!(m_cIdentGeom.getState() == m_workshop.m_cIdGeom)) {
				// Unlike the boundary branch, this one does not write m_cIdGeom; it hands the new
				// state to colorGeoms.
				m_workshop.colorGeoms(m_cIdentGeom.getState());
				m_workshop.update(this);
			}
		} else if (source == m_cPrevOverl) {
			if (!(m_cPrevOverl.getState() ==
				m_workshop.m_checkGeomOverlap)) {
					m_workshop
							.setCheckGeometricOverlap(m_cPrevOverl.getState());
					m_workshop.update(this);
			}
		}
	}
	
	/** Handle button events. */
	public void actionPerformed(ActionEvent e) {
		if (m_workshop == null) {
			return;
		}
		
		Object b = e.getSource();
		if (b == m_bReflect) {
			m_workshop.getSymmAndGeom();
		}  else if (b == m_bMergeVis) {
			m_workshop.mergeVis();
		} else if (b == m_bRefSel) {
			// Two-step mode. The first click saves the background, turns the button red, relabels
			// it and calls partialMerge. The second click restores the saved colour, relabels the
			// button and calls mirrorAlongSelected, so m_refSelColor is only meaningful after a
			// first click.
			if (m_refSelMode) {
				m_refSelMode = false;
				m_bRefSel.setBackground(m_refSelColor);
				m_bRefSel.setLabel("Select all visible geometries");
				m_workshop.mirrorAlongSelected();
			} else {
				m_refSelMode = true;
				m_refSelColor = m_bRefSel.getBackground();
				m_bRefSel.setBackground(Color.red);
				m_bRefSel.setLabel("Reflect selected");
				m_workshop.partialMerge();
			}	
		} else if (b == m_bReset) {
			m_workshop.reset();
		}
		
		else {
			// Any source not matched above, such as the inherited dialog buttons, is handled by
			// the superclass.
			super.actionPerformed(e);
		}
	}
}
