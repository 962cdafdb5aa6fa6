package jvx.numeric;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Dialog for the band eigensolver...
 *
 * @see PnBandEigenSolver
 * @see PnLanczos
 * @see PiLanczosLinearSolver 
 * @see PnLanczosLinearSolver
 * @see PnLanczosLinearSolver_IP
 *
 */
public class PnBandEigenSolver_IP extends PsPanel implements ActionListener, ItemListener {
	/** Band eigensolver */
	protected PnBandEigenSolver	m_solver;
	/** Shift parameter user input */
	protected TextField			m_tShift;
	/** Group(Ascending/Descending) parameter user input */
	protected CheckboxGroup		m_gShift;
	/** Ascending parameter user input */
	protected Checkbox		 	m_cAscending;
	/** Descending parameter user input */
	protected Checkbox			m_cDescending;
	/** Total number eigenvalue parameter */
	protected TextField 			m_tNumEV;
	/** Stepsize user input */
	protected TextField			m_tStepSize;
	/** Check Quality of the result */
	protected Checkbox			m_checkquali;
	
	/**
	 * Constructor for PnBandEigenSolver_IP.
	 */
	public PnBandEigenSolver_IP() {
		super();
		// subclasses initialize themselves
		if (getClass() == PnBandEigenSolver_IP.class) {
			// Only the exact class runs init here, so a subclass's init does not run before its
			// own fields are set.
			init();
		}
	}
	/**
	 * Initialize dialog elements.
	 */
	public void init() {
		super.init();
		// add remaining labeled textfields
		PsPanel	pSolver	= new PsPanel();
		m_tShift = new TextField(8);
		m_tShift.addActionListener(this);
		pSolver.addLabelComponent(PsConfig.getMessage(true,54000,"Shift"),m_tShift);
		
		Panel pShift	= new Panel(new GridLayout(1,2));
		pSolver.add(pShift);
		// add chexkboxes for symmetric matrix type
		m_gShift		= new CheckboxGroup();
		m_cAscending	= new Checkbox(PsConfig.getMessage(true,54000,"Ascending"),m_gShift,true);
		m_cAscending.addItemListener(this);
		pShift.add(m_cAscending);
		m_cDescending = new Checkbox(PsConfig.getMessage(true,54000,"Descending"),m_gShift,false);
		m_cDescending.addItemListener(this);
		pShift.add(m_cDescending);
		// add Number of Eigenvalue
		m_tNumEV = new TextField(8);
		m_tNumEV.addActionListener(this);
		pSolver.addLabelComponent(PsConfig.getMessage(true,54000,"Count"),m_tNumEV);
		
		// add remaining labeled textfields
		m_tStepSize = new TextField(8);
		m_tStepSize.addActionListener(this);
		pSolver.addLabelComponent(PsConfig.getMessage(true,54000,"Stepsize"),m_tStepSize);
		
		// add chexkboxe for Quality check of the eigenpairs
		m_checkquali = new Checkbox(PsConfig.getMessage(true,54000,"Check Quality of Results"));
		m_checkquali.addItemListener(this);
		pSolver.add(m_checkquali);
		
		// append to layout
		add(pSolver);
	}


/////////////////////////////////////////////////////////////
// PsUpdate Interface.

	/**
	 * Set parent update object.
	 */
	public void setParent(PsUpdateIf parent) {
		// Keep reference to parent.
		super.setParent(parent);
		// The parent must be a PnBandEigenSolver, otherwise this cast throws.
		m_solver = (PnBandEigenSolver)parent;
		
		// init Quality check checkbox 
		m_checkquali.setState(this.m_solver.isCheckResults());
		
		// Fit all components into panel.
		validate();	
	}
	
	/**
	 * Update method.
	 */
	public boolean update(Object event) {
		// Text fields are refreshed only when the solver itself signals a change.
		if (event != null && event == m_solver) {
			// sync shift text
			setText(m_tShift,String.valueOf(m_solver.getShift()));
			// sync numIV text
			setText(m_tNumEV,String.valueOf(m_solver.getCount()));
			// sync stepsize text
			setText(m_tStepSize,String.valueOf(m_solver.getStepsize()));
			// sync Ascending/Descending radiobuttons.
			setState(m_cAscending,m_solver.isAscending());
			// Both radio buttons are set explicitly so that the group never shows a stale
			// selection.
			setState(m_cDescending,!m_solver.isAscending());
		}
		return super.update(event);
	}

/////////////////////////////////////////////////////////////
// Action Listeners.

	/**
	 * Process ActionEvent.
	 */
	public void actionPerformed(ActionEvent arg0) {
		// Events arriving before setParent are ignored.
		if (m_solver == null) return;
		Object source = arg0.getSource();
		if (source == m_tShift) {
			try {
				// On a parse failure only a warning is logged and the solver keeps its previous
				// shift.
				double newValue = new Double(m_tShift.getText()).doubleValue();
				m_solver.setShift(newValue);
				PsDebug.notify("m_tShift="+m_tShift.getText());
			} catch (NumberFormatException e) {
				PsDebug.warning("wrong format = "+m_tShift.getText(),this);
			}
		} 
		else
		if (source == m_tNumEV) {
			try {
				int newValue = Integer.parseInt(m_tNumEV.getText());
				m_solver.setCount(newValue);
				PsDebug.notify("m_tNumEV="+m_tNumEV.getText());
			} catch (NumberFormatException e) {
				PsDebug.warning("wrong format = "+m_tNumEV.getText(),this);
			}
		}
		else
		if (source == m_tStepSize) {
			try {
				int newValue = Integer.parseInt(m_tStepSize.getText());
				m_solver.setStepsize(newValue);
				PsDebug.notify("m_tStepSize="+m_tStepSize.getText());
			} catch (NumberFormatException e) {
				PsDebug.warning("wrong format = "+m_tStepSize.getText(),this);
			}
		}
		// Runs for every action, including failed parses, so the parent is notified regardless.
		m_parent.update(m_parent);
	}

	/**
	 * Process ItemEvent
	 */
	public void itemStateChanged(ItemEvent e) {
		if (m_solver == null) return;
		// get source
		Object source = e.getSource();
		if (source == null) return;
		if (source == m_cAscending || source == m_cDescending) {
			// Descending is not read separately; both boxes share one group, so the ascending
			// state decides.
			m_solver.setAscending(m_cAscending.getState());
			m_parent.update(m_parent);
		}
		else
		if (source == m_checkquali) {
			// Unlike the other controls, this does not notify the parent.
			m_solver.setCheckResults(m_checkquali.getState());
		}
	}
}
