/*
 * Builds a compact panel for the simulation workshop: the iterator's short inspector above Save,
 * Reset and Details buttons. setParent stores the workshop and fills m_pIterator, so init must
 * have run first. Details opens a separate window holding the workshop's full info inspector.
 */
package brariZo;

import brariZo.physical.PgPhysicalGeometry_PP;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**  
*		Compact panel for PwPhysicalSimulation.
*/
public class PwPhysicalSimulation_SP extends PjWorkshop_IP {

	protected PwPhysicalSimulation	m_pjSimulation;
	protected PsPanel				m_pGeometry;
	protected PsPanel				m_pIterator;
	protected PsPanel				m_pWeight;
	protected PsPanel				m_pModifier;
	protected PgPhysicalGeometry_PP	m_geomPropertyPanel;
	protected PsDialog				m_geomPropertyDialog;
	protected PsDialog				m_detailWindow;
	protected Button				m_bDetail;
	protected Button				m_bReset;
	protected Button				m_bSave;

/**
 * PwPhysicalSimulation_SP constructor.
 */
public PwPhysicalSimulation_SP() {
	super();
	if (this.getClass() == PwPhysicalSimulation_SP.class)
		init();
}
/**
 * Initialize panel.
 */
public void init() {
	super.init();

	m_pIterator = new PsPanel();
	add(m_pIterator);

	Panel bottomPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
	m_bSave = new Button("Save");
	m_bSave.addActionListener(this);
	bottomPanel.add(m_bSave);
	m_bReset = new Button("Reset");
	m_bReset.addActionListener(this);
	bottomPanel.add(m_bReset);
	m_bDetail = new Button("Details");
	m_bDetail.addActionListener(this);
	bottomPanel.add(m_bDetail);
	add(bottomPanel);
	
}
/**
 * Get standard size of panel.
 * @return Dimension
 */
public Dimension getDialogSize() {
	return new Dimension(300, 200);
}
/**
 * Select buttons.
 * @return int
 */
protected int getDialogButtons() {
	return 13;
}
/**
 * Set parent project.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	m_pjSimulation = (PwPhysicalSimulation) parent;
	
	// Uses the iterator's "_SP" inspector, the short form, unlike the full panel, which uses
	// "_IP".
	m_pIterator.add(m_pjSimulation.m_iterator.assureInspector("Spare", "_SP"));
}
/**
 * Update method, delegates to the superclass.
 */
public boolean update(Object event){
	return super.update(event);
}
//			-----------------------
//			Interactive Generation
//			-----------------------
public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == m_bSave)
			m_pjSimulation.save();
		else
		if (source == m_bReset) {
			// Reset here calls only the workshop's reset, without the extra update call the full
			// panel makes.
			m_pjSimulation.reset();
		} else
		if (source == m_bDetail) {
			// The details window and its "_IP" inspector are created on the first press only;
			// later presses just show the same window again.
			if (m_detailWindow == null) {
				// No owner frame is given, and the window is not modal, so the compact panel stays
				// usable while it is open.
				m_detailWindow = new PsDialog(null, "Workshop details", false);
				m_detailWindow.setSize(300, 600);
				m_detailWindow.add(m_pjSimulation.newInspector("Info","_IP"));
			}
			m_detailWindow.setVisible(true);
			
		} else {
			super.actionPerformed(event);
		}
}

} // end of class.
