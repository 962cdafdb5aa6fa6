/*
 * Builds the control panel for the PwReeb workshop: a slot for the function's own inspector plus a
 * button that recomputes a Dijkstra distance function, iso-value sliders with radio checkboxes
 * choosing which isocurves to show, and buttons that compute and display the Reeb graph, irregular
 * isocurves, irregular vertices and function labels. The constructor only builds widgets;
 * setParent must run before any event, since it links m_pwReeb, fills the empty slots and sets an
 * initial function. Each handler writes state into the PwReeb object, then calls an update so
 * displays refresh.
 */
package jvx.geom;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop_IP;

public class PwReeb_IP extends PjWorkshop_IP implements ItemListener {


	/** Link to workshop.
	 */
	protected PwReeb	m_pwReeb;

	// Parameter Panels (user interface)
	protected PsPanel	m_pFunc		  = new PsPanel();
	/**
	 * Empty until setParent inserts the function inspector into its center.
	 */
	protected Panel		m_pSetFunc;
	protected Button	m_bDijk;
	protected Panel 	m_pDijk;
	protected Panel	 	m_pIso;
	protected PsPanel   m_pIsoSliders;
	protected Panel		m_pCheckb;
	protected CheckboxGroup m_cbg;
	protected Checkbox	m_cSmaller;
	protected Checkbox	m_cEqual;
	protected Checkbox	m_cBigger;
	protected Checkbox	m_cAll;
	protected Panel  	m_pBut;
	protected Button	m_bReebPolygon;
	protected Button	m_bIrrCurves;
	protected Button	m_bIrrVert;
	protected Button	m_bShowFct;

	/**
	 * Constructor
	 */
	public PwReeb_IP() {
		super();
		// Position the static texts.
		addSubTitle(PsConfig.getMessage(54138));
		add(new PsMultiLineLabel(PsConfig.getMessage(54351)));

		// Setup panel for insertion of a Geometry-like function.
		m_pSetFunc=new Panel();
		m_pSetFunc.setLayout(new BorderLayout());
		m_pFunc.add(BorderLayout.CENTER, m_pSetFunc);


		m_pDijk = new Panel();
		m_bDijk = new Button (PsConfig.getMessage(54139));
		m_bDijk.addActionListener(this);
		m_pDijk.add(m_bDijk);
		m_pFunc.addSubTitle(PsConfig.getMessage(54140));
		m_pFunc.add(m_pDijk);
		add(m_pFunc);

		addLine(1);
		addSubTitle(PsConfig.getMessage(54141));
		add(new PsMultiLineLabel(PsConfig.getMessage(54352)));
		m_pIso = new Panel (new BorderLayout());
		m_pIsoSliders = new PsPanel();
		m_pIso.add(BorderLayout.CENTER, m_pIsoSliders);



		// All four checkboxes share one CheckboxGroup, so exactly one is on at a time; "=" starts
		// selected.
		m_pCheckb = new Panel ();
		m_cbg = new  CheckboxGroup();
		m_cSmaller = new Checkbox ("<=", m_cbg, false);
		m_cSmaller.addItemListener(this);
		m_pCheckb.add(m_cSmaller);
		m_cEqual = new Checkbox ("=", m_cbg, true);
		m_cEqual.addItemListener(this);
		m_pCheckb.add(m_cEqual);
		m_cBigger = new Checkbox (">=", m_cbg, false);
		m_cBigger.addItemListener(this);
		m_pCheckb.add(m_cBigger);
		m_cAll = new Checkbox (PsConfig.getMessage(54142), m_cbg,false);
		m_cAll.addItemListener(this);
		m_pCheckb.add(m_cAll);
		m_pIso.add(BorderLayout.SOUTH, m_pCheckb);
		add(m_pIso);

		addLine(1);

		addSubTitle(PsConfig.getMessage(54143));
		// Two-by-two grid for the four action buttons, with 8 pixel horizontal and 3 pixel
		// vertical gaps.
		m_pBut = new  Panel(new GridLayout(2,2,8,3));
		m_bReebPolygon = new Button(PsConfig.getMessage(54144));
		m_bReebPolygon.addActionListener(this);
		m_pBut.add(m_bReebPolygon);
		m_bIrrCurves  = new Button(PsConfig.getMessage(54145));
		m_bIrrCurves.addActionListener(this);
		m_pBut.add(m_bIrrCurves);
		m_bIrrVert = new Button (PsConfig.getMessage(54146));
		m_bIrrVert.addActionListener(this);
		m_pBut.add(m_bIrrVert);
		m_bShowFct = new Button (PsConfig.getMessage(54147));
		m_bShowFct.addActionListener(this);
		m_pBut.add(m_bShowFct);
		add(m_pBut);
		// init runs only when the runtime class is exactly PwReeb_IP, so a subclass constructor
		// can add its own widgets before calling init itself; the Class object is looked up once
		// and cached in the static field.
		Class thisClass = this.getClass();

		Class selfClass;
		if (class$jvx$geom$PwReeb_IP == null) {
			try {
				selfClass = class$jvx$geom$PwReeb_IP = Class.forName("jvx.geom.PwReeb_IP");
			} catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		} else selfClass = class$jvx$geom$PwReeb_IP;	
	
		if (thisClass == selfClass)
			init();
	}


	/**
	 * Initialize workshop panel.
	 */
	public void init() {
		super.init();
	}

	/**
	 * Set parent of IP.
	 * @param parent object, this IP works for.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwReeb = (PwReeb)parent;
		// Creates the function's inspector panel by the "_IP" suffix so it can be embedded in
		// m_pSetFunc.
		PsPanel funIP = m_pwReeb.m_function.newInspector("_IP");

		// Insert panel into parameter panel.
		m_pSetFunc.add(funIP);

		m_pIsoSliders.add(m_pwReeb.m_val.getInfoPanel());
		m_pIsoSliders.add(m_pwReeb.m_discr.getInfoPanel());
		// Lays out the components just added to already built panels.
		validate();

		// A selected vector field with one component per vertex already is a scalar function and
		// is flattened into one vector; otherwise the function defaults to graph distance from
		// vertex 0.
		PgVectorField vf= m_pwReeb.m_geom.getSelectedVectorField();
		if(vf!=null && vf.getDimOfVectors()==1){ // vector f. sel. and dim=1 
			m_pwReeb.setFunction(PdVector.flatten(vf.getVectors()));
		}else{// No vectorfield, use Dijkstra distance function
		// compute from first vertex on.
			PiVector front=new PiVector(1);
			front.setEntry(0, 0);// first vertex in the list
			m_pwReeb.setDijkstraDistanceFunction(front);

		}
	}


	/**
	 * Get notice about collaborating classes.
	 * @return String containing workshop documentation notice.
	 */
	public String getNotice() {
		return PsConfig.getMessage(54353);
	}

	/**
	 * Returns a preferred size for the inspector.
	 */
	public Dimension getDialogSize() {
		return new Dimension(450, 600);
	}

	// Event Handling
	////////////////////////////////////////////////////////////////////////

	/**
	 * Handle button events of the workshop panel.
	 * @param event Action event.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source= event.getSource();
		if (source == m_bDijk) {
			// Gathers indices of vertices carrying tag 1; e.g. tags on vertices 2 and 5 give the
			// start set {2, 5}, and no tags fall back to {0}.
			PiVector vec=new PiVector(0);
			// if some vertices are selected
			int nov=m_pwReeb.m_geom.getNumVertices();
			PdVector vert[]= m_pwReeb.m_geom.getVertices();
			// Find selected vertices
			for (int i=0;i<nov;i++)
				if (vert[i].hasTag(1))
				vec.addEntry(i);
			if (vec.getSize()>0){// some vertices are selected
				m_pwReeb.setDijkstraDistanceFunction(vec);
			}
			else{// Use first vertex
				vec.addEntry(0);
				m_pwReeb.setDijkstraDistanceFunction(vec);
			}
			// Passes this panel as the event so PwReeb recomputes and redraws with the new
			// function.
			m_pwReeb.update(this);
		}
		else
			if (source == m_bReebPolygon) {
				// After building the graph, a hidden graph is made visible and updated with itself
				// as event so it redraws.
				m_pwReeb.showReebGraph();
				// Display Reeb graph
				if (m_pwReeb.m_graph!=null && m_pwReeb.m_graph.isVisible()==false) {
					m_pwReeb.m_graph.setVisible(true);
					m_pwReeb.m_graph.update (m_pwReeb.m_graph);
				}
			}
			else
				if (source == m_bIrrCurves) {
					// Cuts isocurves at a copy of the interval partition into the
					// irregular-isocurve geometry, then shows it if hidden.
					m_pwReeb. makeIsocurves(new PdVector(m_pwReeb.intervalPartition), m_pwReeb.m_irrIsocurves);
					// Make sure Irr. Isocurves are displayed.
					if (m_pwReeb.m_irrIsocurves.isVisible()==false) {
						m_pwReeb.m_irrIsocurves.setVisible(true);
						m_pwReeb.m_irrIsocurves.update (m_pwReeb.m_irrIsocurves);
					}

				}
				else
					if (source == m_bIrrVert) {
						m_pwReeb.showIrrVertices();
						// Irregular vertices are marked on the surface itself, so the surface
						// geometry is the one updated.
						m_pwReeb.m_geom.update(m_pwReeb.m_geom);
					}
					else
						if (source == m_bShowFct) {
							String hideLabel = PsConfig.getMessage(54149);
							String label = m_bShowFct.getLabel();
							// The button label doubles as toggle state: showing the hide text
							// means labels are on, so the click turns them off and swaps the text
							// back.
							if (label == hideLabel || (label != null && label.equals(hideLabel))){ // Hide function values.
								m_bShowFct.setLabel(PsConfig.getMessage(54147));
								m_pwReeb.showFunctionAsVertexLabels(false);
							}
							else{// Show function values. 
								m_bShowFct.setLabel(PsConfig.getMessage(54149));
								m_pwReeb.showFunctionAsVertexLabels(true);
							}
							m_pwReeb.m_geom.update(m_pwReeb.m_geom);
						}
						else super.actionPerformed(event);
	}

	/**
	 * Select which isocurves are shown.
	 * @param event Item event, generated by a checkbox.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source= event.getSource();
		// itemStateChanged also fires when the previously chosen box turns off; checking getState
		// handles only the newly selected one. Codes: "=" is 0, "<=" 1, ">=" 2, all 3, and
		// updating with m_val as event makes PwReeb refresh the curves as if the iso-value moved.
		if (source == m_cEqual && m_cEqual.getState()==true) {
			m_pwReeb.m_showCurves= 0;
			m_pwReeb.update(m_pwReeb.m_val);
		}
		else
			if (source == m_cSmaller && m_cSmaller.getState()==true) {
				m_pwReeb.m_showCurves= 1;
				m_pwReeb.update(m_pwReeb.m_val);
			}
			else
				if (source == m_cBigger && m_cBigger.getState()==true) {
					m_pwReeb.m_showCurves= 2;
					m_pwReeb.update(m_pwReeb.m_val);
				}
				else
					if (source == m_cAll && m_cAll.getState()==true) {
						m_pwReeb.m_showCurves= 3;
						m_pwReeb.update(m_pwReeb.m_val);
					}
	}

	/** Class reference for internal use.*/
	static Class class$jvx$geom$PwReeb_IP;



}
