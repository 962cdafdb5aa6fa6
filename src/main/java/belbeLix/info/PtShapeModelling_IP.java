package belbeLix.info;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** 
 * Application for fitting regular maps.
 * The interface panel contains elements specific to fitting regular maps.
 */

public class PtShapeModelling_IP extends PsPanel
implements ActionListener, ItemListener {
	/** 
	 * Reference to the current application, of class PtShapeModelling.
	 */
	protected	PtShapeModelling	m_pjShapeMod;

	/**
	 * Button to refine DLG
	 */
	protected  Button m_bRefine; 

	/**
	 * Button to coarsen DLG
	 */
	protected  Button m_bCoarsen;

	/**
	 * Checkbox group for visualizing tube or tile surface
	 */
	protected  CheckboxGroup m_cShowSurf;

	/**
	 * Checkbox 
	 */
	protected  Checkbox  m_cTube;

	/**
	 * Checkbox
	 */
	protected  Checkbox  m_cTile;

	/**
	 * Checkbox
	 */
	protected  Checkbox  m_cSurf;

	/**
	 * Checkbox
	 */
	protected  Checkbox  m_cSkeleton;

	/**
	 * Buttons
	 */
	protected  Button m_bStart;
	protected  Button m_bStep;
	protected  Button m_bCatmull; 

	/**
	 * Constructor of this panel.
	 */
	public PtShapeModelling_IP() {
		// Only the exact class runs init() here, so a subclass calls it itself and the panel is
		// not built twice.
		if (getClass() == PtShapeModelling_IP.class)
			init();
	}

	/** 
	 * Initialization of interface panel.
	 */
	public void init() {
		// The PsPanel setup must run before the widgets below are created and added.
		super.init();
		// set parameters for buttons
		m_bRefine = new Button("Refine");
		m_bCoarsen = new Button("Coarsen");
		m_cShowSurf =  new CheckboxGroup();
		m_cTube =  new Checkbox("Tube", m_cShowSurf, false);
		m_cTile =  new Checkbox("Tile", m_cShowSurf, true);
		m_cSurf = new Checkbox("Show surface");
		m_cSkeleton = new Checkbox("Medial Axis");
		// The Start button's label also holds the run state. actionPerformed compares it with this
		// same message to choose between start and stop.
		m_bStart = new Button(PsConfig.getMessage(54377));
		m_bStep = new Button("Step");
		m_bCatmull = new Button("Catmul-Clark");

		m_bRefine.addActionListener(this);
		m_bCoarsen.addActionListener(this);

		m_cTube.addItemListener(this);
		m_cTile.addItemListener(this);
		m_cSurf.addItemListener(this);
		m_cSkeleton.addItemListener(this);

		m_bStart.addActionListener(this);
		m_bStep.addActionListener(this);
		m_bCatmull.addActionListener(this);

		// set default state
		m_cSurf.setState(true); 

	}

	/** 
	 * Interface panel can be added to a particular application.
	 * This methods incorporate the panel
	 * with a specific application via its parent, which is updated whenever
	 * a changes takes place in the panel.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PtShapeModelling, or this cast throws. The assignment must come
		// first because makeLayout, setViewSmooth and setVisible below all read m_pjShapeMod.
		m_pjShapeMod = (PtShapeModelling) parent;
		// set up layout of interfaces, including field parameters for geometrics
		makeLayout();
		// disable smoothing parameters
		setViewSmooth(false);
		// set default state for showing components
		m_pjShapeMod.setVisible(m_cTube.getState(), m_cTile.getState());

		// add infofield for clustering
		PsPanel p = m_pjShapeMod.m_cs.getInfoPanel();
		// The clustering panel's title is removed before the panel is nested here.
		p.removeTitle();
		add(m_pjShapeMod.m_cs.getInfoPanel());
		// Lay out again once the clustering panel has been added after makeLayout.
		validate();
	}

	/** 
	 * Method to enable a particular layout of the panel
	 */
	public void makeLayout() {
		// The order of the add calls sets the top-to-bottom order of the panel. This method needs
		// m_pjShapeMod, so it is only called from setParent.
		PsPanel info = m_pjShapeMod.m_tubeRadius.getInfoPanel();
		add(info);
		add(new Label("DLG"));
		addLine(1);
		// set refine and coarsen buttons
		PsPanel p = new PsPanel(new FlowLayout());
		p.add(m_bRefine);
		p.add(m_bCoarsen);
		add(p);
		addLine(1);
		// set view surface
		p = new PsPanel(new GridLayout(1,3));
		p.add(m_cTube);
		p.add(m_cTile);
		p.add(m_cSurf);
		add(p);
		addLine(1);
		add(m_cSkeleton);
		// smoothing
		add(new Label("Spring Relaxation"));
		addLine(1);
		// weighting layout
		add(m_pjShapeMod.m_weightRepell.getInfoPanel());
		add(m_pjShapeMod.m_weightAttract.getInfoPanel());
		add(m_pjShapeMod.m_weightUnify.getInfoPanel());
		add(m_pjShapeMod.m_weightStarSpring.getInfoPanel());
		add(m_pjShapeMod.m_weightStraight.getInfoPanel());
		add(m_pjShapeMod.m_weightStraightEnd.getInfoPanel());
		add(m_pjShapeMod.m_gamma.getInfoPanel());
		add(m_pjShapeMod.m_frame.getInfoPanel());
		add(m_pjShapeMod.m_weightSmooth.getInfoPanel());
		// add start smoothing, step button
		p = new PsPanel(new FlowLayout());
		p.add(m_bStart);
		p.add(m_bStep);
		add(p);
		addLine(1);
		// smoothing
		add(new Label("Smoothing"));
		addLine(1);
		add(m_bCatmull);

	}

	/**
	 * When receiving an update event from parent,
	 * this panel will update itself.
	 */
	public boolean update(Object event) {
		return super.update(event);
	}

	/** 
	 * Enable state of view
	 */
	private void setViewSurface(boolean state) {
		// Tube/Tile and Catmull-Clark are usable only while the surface is shown.
		m_cTile.setEnabled(state);
		m_cTube.setEnabled(state);
		m_bCatmull.setEnabled(state);
	}

	/**
	 * Enable state smoothing
	 */
	private void setViewSmooth(boolean state) {
		// This switches the weight fields and Start together. setParent starts them disabled, and
		// only the Medial Axis checkbox enables them.
		m_pjShapeMod.m_weightRepell.getInfoPanel().setEnabled(state);
		m_pjShapeMod.m_weightAttract.getInfoPanel().setEnabled(state);
		m_pjShapeMod.m_weightUnify.getInfoPanel().setEnabled(state);
		m_pjShapeMod.m_weightStarSpring.getInfoPanel().setEnabled(state);
		m_pjShapeMod.m_weightStraight.getInfoPanel().setEnabled(state);
		m_pjShapeMod.m_weightStraightEnd.getInfoPanel().setEnabled(state);
		m_pjShapeMod.m_gamma.getInfoPanel().setEnabled(state);
		m_pjShapeMod.m_frame.getInfoPanel().setEnabled(state);
		m_pjShapeMod.m_weightSmooth.getInfoPanel().setEnabled(state);
		m_bStart.setEnabled(state);
	}

	/**
	 * Refine state dlg
	 */
	private void setViewRefine(boolean state) {
		// Refine and coarsen are locked while smoothing runs. Catmull-Clark is also switched by
		// setViewSurface, so whichever of the two was called last decides its state.
		m_bRefine.setEnabled(state);
		m_bCoarsen.setEnabled(state);
		m_bCatmull.setEnabled(state);
	}

	/** 
	 * Catch action events from Button interface elements.
	 * @param event describes the occured action event.
	 */
	public void actionPerformed(ActionEvent event) {
		// get event source
		Object source = event.getSource();
		// check which button was hit
		if (source == m_bStart) {
			// A label equal to the start message means smoothing is idle.
			if (m_bStart.getLabel().equals(PsConfig.getMessage(54377))) {
				// start smoothing, swap button functionality
				m_pjShapeMod.startSmoothing();
				m_bStart.setLabel(PsConfig.getMessage(54018));
				// The red background marks a running smoothing. The stop branch restores
				// m_backColor.
				m_bStart.setBackground(Color.red);
				setViewRefine(false);
			} else {
				// stop smoothing
				m_pjShapeMod.stopSmoothing();
				m_bStart.setLabel(PsConfig.getMessage(54377));
				m_bStart.setBackground(m_backColor);
				setViewRefine(true);
			}
		} else if( source == m_bStep) {
			m_pjShapeMod.oneStep();
		} else if (source == m_bRefine) {
			m_pjShapeMod.refineDLG();
		} else if (source == m_bCoarsen) {
			m_pjShapeMod.coarsenDLG();
		} else if (source == m_bCatmull) {
			m_pjShapeMod.smoothCC();
		}

	}

	/** 
	 * Catch action events from checkboxes.
	 * @param e describes the occured item event.
	 */
	public void itemStateChanged(ItemEvent e) {

		// get event source
		Object source = e.getSource();
		// set visible tube and tile
		m_pjShapeMod.setVisible(m_cTube.getState(), m_cTile.getState());
		// check which checkbox was used and take proper action
		if(source == m_cSurf){
			// hide tube and tile patches if surface is not shown
			if (!m_cSurf.getState()) 
				m_pjShapeMod.setVisible(false, false);
			// update do adjust interfaceField
			m_pjShapeMod.update(m_pjShapeMod);
			// enable/disabled
			setViewSurface(m_cSurf.getState());
		}
		// The setVisible call at the top of this method re-applies Tube/Tile on every event. So
		// the patches are hidden again here when the surface is off.
		if (source == m_cSkeleton) {
			// hide tube and tile patches if surface is not shown
			if (!m_cSurf.getState()) 
				m_pjShapeMod.setVisible(false, false);
			// visualize medial axis
			m_pjShapeMod.m_isEnabledSkeleton.setState(m_cSkeleton.getState());
			// Push the skeleton flag to the application with update(null). The surface and Tile
			// branches pass the application itself instead.
			m_pjShapeMod.update(null);
			// The smoothing controls are enabled only while the medial axis is shown.
			setViewSmooth(m_cSkeleton.getState());
		}
		if(source == m_cTube) {
			// set image state of tube
			m_pjShapeMod.m_isEnabledTube.setState(m_cTube.getState());
			m_pjShapeMod.update(null);
		} else if(source == m_cTile) {
			// set image state of tube
			m_pjShapeMod.m_isEnabledTube.setState(m_cTube.getState());
			// Selecting Tile clears Tube through the checkbox group, so this writes false into the
			// tube flag.
			m_pjShapeMod.update(m_pjShapeMod);
		}


	}
}
