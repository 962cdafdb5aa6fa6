package belbeLix.info;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** 
 * Interface panel for showing lines and points of a regular map.
 */

public class PtShowLines_IP extends PsPanel
implements ItemListener {
	/** 
	 * Reference to the current application, of class PtShowLines.
	 */
	protected	PtShowLines	m_pjLines;

	/** 
	 * Check box group for label state
	 */
	protected  CheckboxGroup m_cLabel; 

	/**
	 * Each point turn to numerical label statet
	 */
	protected  Checkbox m_cNumber;

	/**
	 * Each point turn to string label state
	 */
	protected  Checkbox m_cString;

	/**
	 * Enables the label options
	 */
	protected  Checkbox m_cShow;

	/**
	 * Show lines NO
	 */
	protected  Checkbox m_cNO;

	/**
	 * Show lines OM
	 */
	protected  Checkbox m_cOM;

	/**
	 * Show lines MN
	 */
	protected  Checkbox m_cMN;

	/**
	 * Show Point M
	 */
	protected  Checkbox m_cM;

	/**
	 * Show Point N
	 */
	protected  Checkbox m_cN;

	/**
	 * Show Point O
	 */
	protected  Checkbox m_cO;

	/**
	 * Constructor of this panel.
	 */
	public PtShowLines_IP() {
		// Only the exact class runs init() here, so a subclass calls it itself and the panel is
		// not built twice.
		if (getClass() == PtShowLines_IP.class)
			init();
	}

	/** 
	 * Initialization of interface panel.
	 */
	public void init() {
		super.init();
		// set parameters for checkboxes
		m_cLabel =  new CheckboxGroup();
		// Number and String are exclusive, and Number starts selected.
		m_cNumber = new Checkbox("Number", m_cLabel, true);
		m_cString = new Checkbox("String", m_cLabel, false);
		m_cShow = new Checkbox("Show", false);
		m_cNO = new Checkbox("NO", false); 
		m_cMN = new Checkbox("MN",false);
		m_cOM = new Checkbox("MO", false);
		m_cN = new Checkbox("N",false);
		m_cM = new Checkbox("M",false);
		m_cO = new Checkbox("O",false);
		// add listener
		m_cNO.addItemListener(this);
		m_cMN.addItemListener(this);
		m_cOM.addItemListener(this);
		m_cN.addItemListener(this);
		m_cM.addItemListener(this);
		m_cO.addItemListener(this);
		m_cNumber.addItemListener(this);
		m_cString.addItemListener(this);
		m_cShow.addItemListener(this);
	}

	/** 
	 * Interface panel can be added to a particular application.
	 * This methods incorporate the panel
	 * with a specific application via its parent, which is updated whenever
	 * a changes takes place in the panel.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PtShowLines, or this cast throws. makeLayout is placed after the
		// cast so the project is known first.
		m_pjLines = (PtShowLines) parent;
		// set up layout of interfaces, including field parameters for geometrics
		makeLayout();
		// enable label options only if show button active
		setView(false);
		// Lay out again after the checkboxes have been added.
		validate();
	}

	/** 
	 * Method to enable a particular layout of the panel
	 */
	private void makeLayout() {
		// The Lines, Vertex and Label rows are added under their titles in this order.
		PsPanel line = new PsPanel(new FlowLayout());
		line.add(m_cNO);
		line.add(m_cMN);
		line.add(m_cOM);
		PsPanel vertex = new PsPanel(new FlowLayout());
		vertex.add(m_cM);
		vertex.add(m_cN);
		vertex.add(m_cO);
		PsPanel label = new PsPanel(new FlowLayout());
		label.add(m_cNumber);
		label.add(m_cString);
		label.add(m_cShow);
		// add panels with titles
		add(new Label("Lines"));
		addLine(1);
		add(line);
		add(new Label("Vertex"));
		addLine(1);
		add(vertex);
		add(new Label("Label"));
		addLine(1);
		add(label);
	}
	/** 
	 * Enable state of view for numbers or strings
	 */
	private void setView(boolean state) {
		// Only the Number/String choice is switched here. Show itself stays enabled.
		m_cNumber.setEnabled(state);
		m_cString.setEnabled(state);
	}

	/** 
	 * Catch action events from checkboxes.
	 * @param e describes the occured item event.
	 */
	public void itemStateChanged(ItemEvent e) {

		// get event source
		Object source = e.getSource();
		// let object know of current booleans
		m_pjLines.setEnabledPoint(m_cM.getState(), m_cN.getState(), m_cO.getState());
		// Every event pushes all six checkbox states to the project, so its flags match the panel
		// before any update call. The argument order is NO, OM, MN.
		m_pjLines.setEnableLine(m_cNO.getState(), m_cOM.getState(), m_cMN.getState());
		// check which checkbox was used and take proper action
		if (source == m_cShow) {
			// The Number/String choice is usable only while Show is checked. setParent starts it
			// disabled.
			setView(m_cShow.getState());
		} 
		if (source == m_cString)
			m_pjLines.showStringLabel();
	 	// A point or line toggle calls update(null). PtShowLines sends that to its superclass and
	 	// runs its recompute branch only when the event is the project itself.
	 	if(source == m_cM)
			m_pjLines.update(null);
		if(source == m_cN)
			m_pjLines.update(null);
		if(source == m_cO)
			m_pjLines.update(null);
	 	if(source == m_cNO)
			m_pjLines.update(null);
		if(source == m_cOM)
			m_pjLines.update(null);
		if(source == m_cMN)
			m_pjLines.update(null);
	}
}
