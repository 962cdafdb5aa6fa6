/*
 * Builds the AWT control panel for a cellular operator: fields for loop count and sleep time,
 * radio groups for rule and influence, a glider-marking checkbox, and clear, step, run and suspend
 * buttons. Button clicks start, stop, step or clear the operator. Text and checkbox events write
 * settings straight into the operator. update() copies the operator's loop counter and thread
 * state back into the run button's label. setParent must run before the panel's own listeners
 * fire, because their handlers use the cast operator.
 */
package jvx.cellular;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
* Info panel to control a cellular automaton operating on a geometry.
*/

public class PnCellOperator_IP extends PjWorkshop_IP 
									implements ItemListener, TextListener {

	protected Button				m_bStep;
	protected Button				m_bOperator;
	protected Button				m_bSuspend;
	protected Button				m_bClear;
	
	/**
	 * Parsed into the operator's loop count on every edit, and parsed again when a run starts.
	 */
	protected TextField				m_tNumLoops;
	/**
	 * Not editable; update() fills it with the operator's current loop counter.
	 */
	protected TextField				m_tCurrLoop;
	protected TextField				m_tSleep;
	
	/**
	 * Assigned only in setParent and null until then.
	 */
	protected PnCellOperator		m_cellOperator;
	
	protected CheckboxGroup			m_gRule;
	protected Checkbox				m_cLife;
	protected Checkbox				m_cMajority;
	
	protected CheckboxGroup			m_gInfluence;
	protected Checkbox				m_cNeighbour;
	protected Checkbox				m_cCorona;
	
	protected Checkbox				m_cMarkGlider;

	public PnCellOperator_IP() {
		super();
		setTitle( PsConfig.getMessage( 54021));
		Label label;
		
		// add input fields for sleep time and loop count
		Panel pText = new Panel( new GridLayout( 3, 2));
			add( pText);
			label = new Label( PsConfig.getMessage( 54022));
			pText.add( label);
			
			m_tNumLoops = new TextField( 8);
			m_tNumLoops.addTextListener( this);
			pText.add( m_tNumLoops);
			
			label = new Label( PsConfig.getMessage( 54023));
			pText.add( label);
			
			m_tCurrLoop = new TextField( 8);
			m_tCurrLoop.setEditable( false);
			pText.add( m_tCurrLoop);
			
			label = new Label( PsConfig.getMessage( 54024));
			pText.add( label);
			
			m_tSleep = new TextField( 8);
			m_tSleep.addTextListener( this);
			pText.add( m_tSleep);
		
		// add checkbox for rule
		PsPanel m_pCheckboxes = new PsPanel( new GridLayout( 2, 3));
			m_gRule = new CheckboxGroup();
			label = new Label( PsConfig.getMessage( 54025));
			m_pCheckboxes.add( label);
		
			// These initial selections only set the checkboxes. The operator's rule and influence
			// change only when an item event arrives.
			m_cLife = new Checkbox( PsConfig.getMessage( 54026), m_gRule, true);
			m_cLife.addItemListener( this);
			m_pCheckboxes.add( m_cLife);
		
			m_cMajority = new Checkbox( PsConfig.getMessage( 54027), m_gRule, false);
			m_cMajority.addItemListener( this);
			m_pCheckboxes.add( m_cMajority);
		
		// add checkbox for influence
			m_gInfluence = new CheckboxGroup();
			label = new Label( PsConfig.getMessage( 54028));
			m_pCheckboxes.add( label);
		
			m_cNeighbour = new Checkbox( PsConfig.getMessage( 54029), m_gInfluence, false);
			m_cNeighbour.addItemListener( this);
			m_pCheckboxes.add( m_cNeighbour);
		
			m_cCorona = new Checkbox( PsConfig.getMessage( 54030), m_gInfluence, true);
			m_cCorona.addItemListener( this);
			m_pCheckboxes.add( m_cCorona);
		add( m_pCheckboxes);
		
		// checkbox for marking gliders
		Panel pGlider = new Panel( new FlowLayout( FlowLayout.CENTER));
			m_cMarkGlider = new Checkbox( PsConfig.getMessage( 54031));
			m_cMarkGlider.addItemListener( this);
			pGlider.add( m_cMarkGlider);
		add( pGlider);
		
		// add GUI to control plug-in
		Panel pBottomButtons = new Panel( new FlowLayout( FlowLayout.CENTER));
			m_bClear = new Button( PsConfig.getMessage( 54032));
			m_bClear.addActionListener( this);
			pBottomButtons.add( m_bClear);
			
			m_bStep = new Button( PsConfig.getMessage( 54033));
			m_bStep.addActionListener( this);
			pBottomButtons.add( m_bStep);
			
			m_bOperator = new Button( PsConfig.getMessage( 54034));
			m_bOperator.addActionListener( this);
			pBottomButtons.add( m_bOperator);
			
			m_bSuspend = new Button( PsConfig.getMessage( 54035));
			// Disabled until a run starts; enabled on run and disabled again on stop.
			m_bSuspend.setEnabled( false);
			m_bSuspend.addActionListener( this);
			pBottomButtons.add( m_bSuspend);
			
		add( pBottomButtons);
		
		// initialize only if not constructed as part of a subclass.
		if (getClass().equals( PnCellOperator_IP.class))
			init();
	}
	
	/**
	 * Initialize class.
	 */
	public void init() {
		super.init();
	}
	
	/**
	 * Get notice of module.
	 * @return String
	 */
	public String getNotice() {
		return PsConfig.getMessage( 58018);
	}
	
	/**
	 * Set the cell operator this panel is working on.
	 * @param parent PsUpdateIf
	 */
	public void setParent( PsUpdateIf parent) {
		super.setParent( parent);
		// Throws ClassCastException if the parent is not a PnCellOperator.
		m_cellOperator = (PnCellOperator)parent;
		// Seeds both fields from the operator so the panel opens showing its current settings.
		m_tSleep.setText( String.valueOf( m_cellOperator.m_sleepTime));
		m_tNumLoops.setText( String.valueOf( m_cellOperator.m_numLoops));
	}
	
	/**
	 * Update this dialog.
	 * @return boolean
	 * @param event Object
	 */
	public boolean update( Object event) {
		// Identity test, so only updates sent by the operator itself refresh the counter and the
		// button.
		if (m_cellOperator == event) {
			// display current number of loops already done.
			m_tCurrLoop.setText( String.valueOf( m_cellOperator.m_currLoop));
			// state of operator.
			if (m_cellOperator.m_thread != null) {
				// The label follows whether the operator's thread exists, so it also switches back
				// when the thread is cleared without a click here.
				if (m_bOperator.getLabel().equals( PsConfig.getMessage( 54034)))
					m_bOperator.setLabel( PsConfig.getMessage( 54018));
			} else {
				if (m_bOperator.getLabel().equals( PsConfig.getMessage( 54018)))
					m_bOperator.setLabel( PsConfig.getMessage( 54034));
			}
		}
		return super.update( event);
	}
	
	/**
	 * Handle action commands.
	 */
	public void actionPerformed( ActionEvent event) {
		Object source = event.getSource();
		if (source == m_bOperator) {
			// The label doubles as run state: message 54034 means no run is active, and any other
			// label means running.
			if (m_bOperator.getLabel().equals( PsConfig.getMessage( 54034))) {
				m_bOperator.setLabel( PsConfig.getMessage( 54018));
				m_bSuspend.setEnabled( true);
				// Resetting the counter before start makes each new run count from zero, unlike
				// resume.
				m_cellOperator.setCurrLoop( 0);
				try { // get value for number of loops.
					m_cellOperator.setNumLoops( Integer.parseInt( m_tNumLoops.getText()));
				} catch( NumberFormatException e) {
					// On bad input the field is restored and the run still starts with the old
					// count. For example, "abc" with a stored count of 100 logs a warning, the
					// field shows 100 again, and 100 loops run.
					PsDebug.warning( "wrong format = "+m_tNumLoops.getText(), this);
					m_tNumLoops.setText( String.valueOf( m_cellOperator.getNumLoops()));
				}
				m_cellOperator.start();
			} else {
				// Stopping while suspended puts the suspend label back, so the next run starts in
				// the unsuspended state.
				if (m_bSuspend.getLabel().equals( PsConfig.getMessage( 54036)))
					m_bSuspend.setLabel( PsConfig.getMessage( 54035));
				m_bOperator.setLabel( PsConfig.getMessage( 54034));
				m_bSuspend.setEnabled( false);
				m_cellOperator.stop();
			}
		} else if (source == m_bSuspend) {
			// Suspend only stops the thread and keeps the loop counter; resume calls start again
			// without resetting it.
			if (m_bSuspend.getLabel().equals( PsConfig.getMessage( 54035))) {
				m_bSuspend.setLabel( PsConfig.getMessage( 54036));
				m_cellOperator.stop();
			} else {
				m_bSuspend.setLabel( PsConfig.getMessage( 54035));
				m_cellOperator.start();
			}
		} else if (source == m_bClear) {
			m_cellOperator.clear();
			// The explicit update makes displays and this panel show the cleared state, as they do
			// after a step.
			m_cellOperator.update( m_cellOperator);
		} else if (source == m_bStep) {
			m_cellOperator.compute();
			m_cellOperator.update( m_cellOperator);
		} else {
			super.actionPerformed( event);
		}
	}
	
	/**
	 * Handle text events.
	 */
	public void textValueChanged( TextEvent event) {
		Object source = event.getSource();
		if (source == m_tSleep) {
			try { // get value for sleep time.
				// Runs on each keystroke and applies no range check. An intermediate text such as
				// "" fails to parse, so the field snaps back to the stored sleep time.
				m_cellOperator.m_sleepTime = Integer.parseInt( m_tSleep.getText());
			} catch( NumberFormatException e) {
				PsDebug.warning( "wrong format = "+m_tSleep.getText(), this);
				m_tSleep.setText( String.valueOf( m_cellOperator.m_sleepTime));
			}
		} else if (source == m_tNumLoops) {
			try { // get value for number of loops.
				m_cellOperator.setNumLoops( Integer.parseInt( m_tNumLoops.getText()));
			} catch( NumberFormatException e) {
				PsDebug.warning( "wrong format = "+m_tNumLoops.getText(), this);
				m_tNumLoops.setText( String.valueOf( m_cellOperator.getNumLoops()));
			}
		}
	}
	
	/**
	 * Handle option checkboxes.
	 */
	public void itemStateChanged( ItemEvent event) {
		Object source = event.getSource();
		if( source == m_cLife) {
			// use life-like rule.
			m_cellOperator.setRule( 0);
		} else if( source == m_cMajority) {
			// use majority rule.
			m_cellOperator.setRule( 1);
		} else if (source == m_cNeighbour) {
			// Influence 0 and 1 match the two radio boxes; makeInfluence is called after every
			// change so the neighbourhoods are rebuilt for the new setting.
			m_cellOperator.setInfluence( 0);
			m_cellOperator.makeInfluence();
		} else if( source == m_cCorona) {
			m_cellOperator.setInfluence( 1);
			m_cellOperator.makeInfluence();
		} else if( source == m_cMarkGlider) {
			// change mark mode.
			m_cellOperator.m_bMarkGlider = m_cMarkGlider.getState();
		}
	}
}
