/*
 * Shows a header row with an enable checkbox, a name bar and two small buttons. Each button click
 * is forwarded to one registered listener as a new ActionEvent with this bar as the source and an
 * ACTION_ constant as its id. Which id is sent depends on the running state: the start button
 * sends START or SKIP, the start-all button STARTALL or ABORT. setRunning switches the labels and
 * turns both buttons red while running, restoring the saved background when stopped.
 */
package jvx.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * PuHeaderBar is a header bar with an enable checkbox, a name and start buttons.
 */

public class PuHeaderBar extends Container implements ActionListener {

	// *************** Public constants ***********************

	/** start action index: 0 */
	public static final int ACTION_START	= 0;

	/** startall action index: 1 */
	public static final int ACTION_STARTALL	= 1;

	/** skip action index: 2 */
	public static final int ACTION_SKIP		= 2;

	/** abort action index: 3 */
	public static final int ACTION_ABORT	= 3;

	// *************** Private constants ***********************
	private static final int BAR_HEIGHT		= 15;
	
	/**
	 * setRunning swaps these labels with the skip and abort labels; start and skip share the same
	 * text.
	 */
	private static final String BUTTON_START_LABEL		= "s";
	private static final String BUTTON_STARTALL_LABEL	= "a";

	private static final String BUTTON_ABORT_LABEL	= "x";	
	private static final String BUTTON_SKIP_LABEL	= "s";

	private    Checkbox			m_checkbox;
    private    PuNameBar		m_nameBar; 
    private    Button			m_bStart;
    private    Button			m_bStartAll;
    /**
     * The single receiver of button actions; it tells them apart by the event id.
     */
    private    ActionListener	m_listener;
    
    /**
     * Selects which action id each button sends.
     */
    private    boolean			m_bRunning= false;
    
    /**
     * Background before running started, restored on both buttons when running stops.
     */
    private    Color			m_bgColorSave;

    /** Constructor */
    public PuHeaderBar(String name) {
		setLayout(new BorderLayout());

		m_checkbox 	= new Checkbox();
		m_checkbox.setState(true);
		add(m_checkbox, BorderLayout.WEST);
	
		m_nameBar = new PuNameBar();
		add(m_nameBar, BorderLayout.CENTER);

		Panel pButtons = new Panel(new GridLayout(1, 2));
		m_bStart		= new Button(BUTTON_START_LABEL);
		m_bStart.addActionListener(this);
		pButtons.add(m_bStart);
		m_bStartAll 	= new Button(BUTTON_STARTALL_LABEL);	
		m_bStartAll.addActionListener(this);
		pButtons.add(m_bStartAll);
		add(pButtons, BorderLayout.EAST);

		setName(name);
    }

    public void setTooltip(String tooltip){
		if(tooltip == null)
			return;
		// The same tooltip goes on the checkbox and the name bar; the buttons get none.
		PsToolTip toolTip = new PsToolTip(m_checkbox, tooltip);
		toolTip = new PsToolTip(m_nameBar, tooltip);
    }

    public void setActionListener(ActionListener listener){
    	m_listener = listener;
    }

    public String getName(){
    	return m_nameBar.getName();
    }

	public void setName(String name) {
		m_nameBar.setName(name);
	}

	public java.awt.Dimension getPreferredSize(){
		// Width -1 leaves the width to the layout while fixing the height.
		return new Dimension(-1, BAR_HEIGHT);
   	}

   	public boolean  isEnabledHeadbar(){
   		return m_checkbox.getState();
	}

	public void setEnabledHeadbar(boolean enabled){
		m_checkbox.setState(enabled);
	}


	//------------------------------------------------------------------
	//						Handle Action Events

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == m_bStart) {
			// Without a listener, button clicks have no effect.
			if (m_listener != null) {
				if(m_bRunning){
					m_listener.actionPerformed(new ActionEvent(this, 
											   ACTION_SKIP, null));
				} 
				else {
					m_listener.actionPerformed(new ActionEvent(this, 
											   ACTION_START, null));
				}
			}
		} 
		else 
		if (source == m_bStartAll) {
			if (m_listener != null) {
				if(m_bRunning){
					m_listener.actionPerformed(new ActionEvent(this, 
											   ACTION_ABORT, null));
				} 
				else {
					m_listener.actionPerformed(new ActionEvent(this, 
											   ACTION_STARTALL, null));
				}
			}
		}
	}

	public void setRunning(boolean bRunning){
		// Returning on an unchanged state keeps a second call with true from saving the red
		// background as the original.
		if(m_bRunning == bRunning)
			return;
		m_bRunning = bRunning;
		if(m_bRunning){
			// The start button's color is saved and restored on both buttons.
			m_bgColorSave = m_bStart.getBackground();
			m_bStart.setBackground(Color.red);
			m_bStart.setLabel(BUTTON_SKIP_LABEL);
			m_bStartAll.setBackground(Color.red);
			m_bStartAll.setLabel(BUTTON_ABORT_LABEL);
		} 
		else {
			m_bStart.setBackground(m_bgColorSave);
			m_bStart.setLabel(BUTTON_START_LABEL);	
			m_bStartAll.setBackground(m_bgColorSave);
			m_bStartAll.setLabel(BUTTON_STARTALL_LABEL);
		}
	}
}
