package jvx.geom;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry;

import jvx.project.PjWorkshop_IP;

public class PwBlocks_IP extends PjWorkshop_IP {
	protected PuInteger	m_discrX;
	protected PuInteger	m_discrY;
	protected PuInteger	m_discrZ;
	protected Button	m_bBlocks;
	
	protected PwBlocks	m_blocks;
	
	
	public PwBlocks_IP() {
		// init() runs here only for this exact class; a subclass constructor must call it.
		if(getClass() == PwBlocks_IP.class)
			init();
	}
	/** 
	 * Initialize the panel.
	 */
	public void init() {
		super.init();
	}
	/**
	 * Returns the notice text of this panel.
	 */
	public String getNotice() {
		return PsConfig.getMessage(58084);
	}

	/**
	 * Define the parent for this panel and create the UI components.
	 * @param parent parent workshop.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// Four rows hold the three discretization fields and the button.
		Panel p = new Panel(new GridLayout(4,1));
		// The parent must be a PwBlocks.
		m_blocks = (PwBlocks)parent;
		m_discrX = new PuInteger(PsConfig.getMessage(54041), this);
		// The minimum 1 matches setDiscr, which rejects values below 1.
		m_discrX.setDefBounds(1, 100, 1, 10);
		m_discrX.setDefValue(10);
		m_discrX.init();
		p.add(m_discrX.getInfoPanel());
		m_discrY = new PuInteger(PsConfig.getMessage(54042), this);
		m_discrY.setDefBounds(1, 100, 1, 10);
		m_discrY.setDefValue(10);
		m_discrY.init();
		p.add(m_discrY.getInfoPanel());
		m_discrZ = new PuInteger(PsConfig.getMessage(54043), this);
		m_discrZ.setDefBounds(1, 100, 1, 10);
		m_discrZ.setDefValue(10);
		m_discrZ.init();
		p.add(m_discrZ.getInfoPanel());
		m_bBlocks = new Button(PsConfig.getMessage(54044));
		m_bBlocks.addActionListener(this);
		p.add(m_bBlocks);
		add(p);
	}
	/**
	 * Update the panel by delegating to the super class.
	 * @param event source causing update.
	 */
	public boolean update(Object event) {
		return super.update(event);
	}
	/** 
	 * Catch action performed events, that is when some button
	 * was pressed.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == m_bBlocks) {
			PgGeometry geom = m_blocks.getGeometry();
			// Restores the saved geometry first, so each run blocks the original mesh, not the
			// previous result.
			geom.copy(m_blocks.getSavedGeometry());
			m_blocks.setDiscr(0,m_discrX.getValue());
			m_blocks.setDiscr(1,m_discrY.getValue());
			m_blocks.setDiscr(2,m_discrZ.getValue());
			// Must follow setDiscr, since cube size divides the restored bounds by the
			// discretization.
			m_blocks.reset();
			m_blocks.blocks();
			m_blocks.update(m_blocks);
		}
		else
			// If event was not caught relay it to next registered listener.
			super.actionPerformed(event);
	}
}
