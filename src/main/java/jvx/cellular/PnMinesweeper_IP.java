package jvx.cellular;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
* Info panel of the Minesweeper game.
*/

public class PnMinesweeper_IP extends PjWorkshop_IP {
	/**
	 * Set in setParent(); the reset button dereferences it.
	 */
	protected PnMinesweeper 	m_minesweeper;
	protected Button			m_bReset;

	/**
	 * Constructor.
	 */
	public PnMinesweeper_IP() {
		super();
		setTitle( PsConfig.getMessage( 51012));
		
		// add GUI to control plug-in
		Panel pBottomButtons = new Panel( new FlowLayout( FlowLayout.CENTER));
			m_bReset = new Button( PsConfig.getMessage( 54015));
			m_bReset.addActionListener( this);
			pBottomButtons.add( m_bReset);
		add( pBottomButtons);
		
		// initialize only if not constructed as part of a subclass.
		if( getClass().equals( PnMinesweeper_IP.class))		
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
		return PsConfig.getMessage( 58023);
	}
	
	/**
	 * Get dialog buttons.
	 * @return int
	 */
	protected int getDialogButtons() {
		return 16;
	}
	
	/**
	 * Set the related user module of this interface.
	 * @param parent PsUpdateIf
	 */
	public void setParent( PsUpdateIf parent) {
		super.setParent( parent);
		// The parent must be a PnMinesweeper or this cast throws.
		m_minesweeper = (PnMinesweeper)parent;
	}
	
	/**
	 * Handle action commands.
	 */
	public void actionPerformed( ActionEvent event) {
		Object source = event.getSource();
		
		if( source == m_bReset) {
			// Reset starts a new game. Updating the game with itself then refreshes its listeners
			// and the display.
			m_minesweeper.reset();
			m_minesweeper.update( m_minesweeper);
		} else {
			super.actionPerformed( event);
		}
	}
}
