/*
 * Builds the inspector panel for a PjExplicitInput project and turns its text fields, buttons and
 * radio checkboxes into calls on that project. The widgets are created and given listeners in
 * init, but nothing is shown until setParent stores the project, lays the panel out and runs a
 * first planar computation from the default field texts. After that, actionPerformed sends each
 * widget event to the matching project setter or computation, usually followed by update(null) to
 * refresh the geometry. The Source/Target checkboxes set which regular map the project's
 * computations use.
 */
package belbeLix.inputApps;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

public class PjExplicitInput_IP extends PjProject_IP implements ActionListener, ItemListener {
	
	protected	TextField 		m_tSrc,
								m_tTrg,
								m_tFtype,
								m_tv0,
								m_tv1;
	protected	Button 			m_bIdentify,
								m_b2D,
								m_bNO,
								m_bSkeleton,
								m_b4gGon,
								m_bCompute;
	protected	CheckboxGroup	m_cGroup;
	protected	Checkbox		m_cSrc,
								m_cTrg;
	// Reference to the parent.
	protected	PjExplicitInput	m_ei;

	/**
	 * Constructor.
	 */
	public PjExplicitInput_IP() {
		// Initialize inspector.
		if(getClass() == PjExplicitInput_IP.class)
			init();
	}

	/**
	 *  Initialize Inspector, with this parent.
	 */
	public void init() {
		super.init();
		
		// init the textfield 
		m_tSrc = new TextField(4);
		m_tTrg = new TextField(4);
		m_tFtype = new TextField(4);
		m_tv0 = new TextField(2);
		m_tv1 = new TextField(2);
		m_bIdentify = new Button("Identify");
		m_tSrc.setText("R3.3'{12,3}");
		m_tTrg.setText("R2.4{5,10}");
		m_tFtype.setText("F111");
		// init the button
		m_b2D = new Button("2D");
		m_bNO = new Button("NO");
		m_bSkeleton = new Button("Skeleton");
		
		m_bCompute = new Button("Compute");
		
		m_b4gGon = new Button("4gGon");
		
		m_cGroup = new CheckboxGroup();
		m_cSrc = new Checkbox("Source", m_cGroup, true);
		m_cTrg = new Checkbox("Target", m_cGroup, false);
		m_cSrc.addItemListener(this);
		m_cTrg.addItemListener(this);
		
		// Add action listener.
		m_tSrc.addActionListener(this);
		m_tTrg.addActionListener(this);
		m_tFtype.addActionListener(this);
		m_tv0.addActionListener(this);
		m_tv1.addActionListener(this);
		m_bIdentify.addActionListener(this);
		m_b2D.addActionListener(this);
		m_bNO.addActionListener(this);
		m_b4gGon.addActionListener(this);
		m_bSkeleton.addActionListener(this);
		m_bCompute.addActionListener(this);
	}

	/**
	 * Set application that controls this inspector.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PjExplicitInput, or this cast throws ClassCastException; every
		// later handler relies on m_ei being set here.
		m_ei	= (PjExplicitInput)parent;
		makeLayout();
		// Both map names and the type must be set before initRMap and compute, because compute
		// looks up the generators from the names of both the source and the target map.
		m_ei.setSourceMap(m_tSrc.getText());
		m_ei.setTargetMap(m_tTrg.getText());
		m_ei.setFtype(m_tFtype.getText());
		m_ei.initRMap();
		// Only the planar flag is set, so compute takes its 2D branch and triangulates the source
		// map in the plane.
		m_ei.setVisible(true, false, false, false);
		m_ei.compute();
		m_ei.update(null);
		validate();
		
	}
	
	public void makeLayout() {
		add(new Label("Inputs"));
		addLine(1);
		PsPanel p = new PsPanel(new GridLayout(3,2));
		p.add(new Label("Source"));
		p.add(m_tSrc);
		p.add(new Label("Target"));
		p.add(m_tTrg);
		p.add(new Label("Type"));
		p.add(m_tFtype);
		add(p);
		/* 
		 * first, we draw in order to observe the individual area,
		 * second, we draw NO, finally Skeleton
		 */
		add(new Label("Compute"));
		addLine(1);
		p = new PsPanel(new FlowLayout());
		p.add(m_b2D);
		p.add(m_bNO);
		p.add(m_bSkeleton);
		
		add(p);
		
		p = new PsPanel(new GridLayout(4,2));
		p.add(new Label("curr:"));
		p.add(m_tv0);
		p.add(new Label("opp:"));
		p.add(m_tv1);
		p.add(m_bIdentify);
		p.add(m_cSrc);
		p.add(m_cTrg);
		add(p);
	}
	
	/**
	 * Action event listener.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		
		if(source == m_tSrc) {
			// Editing the source field re-reads all three fields and then reinitializes both maps
			// with the shared geometries.
			m_ei.setSourceMap(m_tSrc.getText());
			m_ei.setTargetMap(m_tTrg.getText());
			m_ei.setFtype(m_tFtype.getText());
			m_ei.initRMap();
		}else if(source == m_tTrg) {
			// Unlike the source field, this only resets the target map's parameters and does not
			// call initRMap.
			m_ei.setTargetMap(m_tTrg.getText());
		}else if(source == m_tFtype) {
			m_ei.setFtype(m_tFtype.getText());
			m_ei.initRMap();
		}else if(source == m_b2D) {
			m_ei.setVisible(true, false, false, false);
			m_ei.compute();
			m_ei.update(null);
		}else if (source == m_bNO) {
			m_ei.computeNO();
			m_ei.update(null);
		}else if (source == m_bSkeleton) {
			m_ei.computeSkeleton();
			m_ei.update(null);
		}else if (source == m_b4gGon) {
			m_ei.compute4gGon();
			m_ei.update(null);
		}else if (source == m_tv0) {
			// Integer.parseInt throws NumberFormatException for text that is not an integer, so
			// the stored index only changes when the text parses.
			m_ei.setV0(Integer.parseInt(m_tv0.getText()) );
		}else if (source == m_tv1) {
			m_ei.setV1(Integer.parseInt(m_tv1.getText()) );
		}else if(source == m_bIdentify) {
			// Copies vertex opp onto vertex curr in the geometry selected in the display; both
			// indices take effect only after Enter is pressed in their fields.
			m_ei.moveVertices();
			m_ei.update(null);
		}else if(source == m_bCompute) {
			m_ei.compute();
			m_ei.update(null);
			}
	}
	
	public void itemStateChanged(ItemEvent event) {
		// The checkboxes share one CheckboxGroup, so only one is checked; with Source checked, the
		// project's getNO and compute work on the source map.
		m_ei.setActiveView(m_cSrc.getState(), m_cTrg.getState());
	}
}
