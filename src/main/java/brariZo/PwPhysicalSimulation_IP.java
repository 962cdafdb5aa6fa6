/*
 * Builds the full info panel of the simulation workshop: stacked sub-panels hold the iterator
 * inspector and, per energy term, a weight inspector followed by that energy's inspector, with
 * Edit Geometry, Save and Reset buttons below. init creates the sub-panels and must run before
 * setParent, which stores the workshop and puts the iterator inspector into m_pIterator. update
 * rebuilds the weight area when the workshop notifies and its energy terms changed. Button presses
 * go through actionPerformed to the workshop's save and reset or to the geometry dialog.
 */
package brariZo;

import brariZo.physical.PgPhysicalGeometry_PP;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;

import jvx.numeric.PnEnergy;
import jvx.project.PjWorkshop_IP;

/**  
*		Info panel for PwPhysicalSimulation.
*/
public class PwPhysicalSimulation_IP extends PjWorkshop_IP {

	protected PwPhysicalSimulation	m_pwSimulation;
	protected PsPanel				m_pGeometry;
	protected PsPanel				m_pIterator;
	protected PsPanel				m_pWeight;
	protected PsPanel				m_pModifier;
	protected PgPhysicalGeometry_PP	m_geomPropertyPanel;
	protected PsDialog				m_geomPropertyDialog;
	protected Button				m_bEdit;
	protected Button				m_bReset;
	protected Button				m_bSave;
	/**
	 * The energy count and weight array shown last; update compares both against the workshop to
	 * decide whether the weight area must be rebuilt.
	 */
	protected int					m_numEnergies = 0;
	protected PuDouble[]			m_weights;

/**
 * PwPhysicalSimulation_IP constructor.
 */
public PwPhysicalSimulation_IP() {
	super();
	if (this.getClass() == PwPhysicalSimulation_IP.class)
		init();
}
/**
 * Initialize panel.
 */
public void init() {
	super.init();

	m_pGeometry	= new PsPanel();
	add(m_pGeometry);

	m_pIterator	= new PsPanel();
	add(m_pIterator);

	m_pWeight	= new PsPanel();
	m_pWeight.setLayout( new PsStackLayout(2) );
	add(m_pWeight);

	m_pModifier = new PsPanel();
	add(m_pModifier);

	PsPanel geometryButtons = new PsPanel(new FlowLayout(FlowLayout.CENTER));
	m_bEdit = new Button("Edit Geometry");
	m_bEdit.addActionListener(this);
	geometryButtons.add(m_bEdit);
	m_bSave = new Button("Save");
	m_bSave.addActionListener(this);
	geometryButtons.add(m_bSave);
	m_bReset = new Button("Reset");
	m_bReset.addActionListener(this);
	geometryButtons.add(m_bReset);
	add(geometryButtons);
}
/**
 * Get standard size of panel.
 * @return Dimension
 */
public Dimension getDialogSize() {
	return new Dimension(400, 650);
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
	// The parent must be a PwPhysicalSimulation, otherwise this cast throws.
	m_pwSimulation = (PwPhysicalSimulation) parent;
	
	m_pIterator.add(m_pwSimulation.m_iterator.assureInspector("Info", "_IP"));
}
/**
 * Rebuild the energy weight panels when the energies of the workshop changed.
 * It should not modify the event source to avoid loops.
 */
public boolean update(Object event){
	// Without a workshop nothing can be read, so the event is reported and still treated as
	// handled.
	if (m_pwSimulation == null) {
		PsDebug.notify("missing workshop");
		return true;
	}
	
	if (event == m_pwSimulation) {
	
		int numEnergies = m_pwSimulation.m_totalEnergy.getNumEnergies();
		// Panels are rebuilt when the number of energies changes or the terms are set anew, which
		// replaces the weights also when the count stays.
		if (m_numEnergies != numEnergies || m_weights != m_pwSimulation.m_totalEnergy.getWeights()) {
			m_pWeight.removeAll();
			// With zero energies the area stays empty, without a title. With the potential and
			// spring terms it gets a title plus four inspectors: weight, energy, weight, energy.
			if (numEnergies > 0) {
				m_pWeight.addTitle("Energies");
				PnEnergy[] energy	= m_pwSimulation.m_totalEnergy.getEnergies();
				PuDouble[] weight	= m_pwSimulation.m_totalEnergy.getWeights();		
				PsPanel	panel;
				for (int i=0;i<numEnergies;i++) {

					m_pWeight.add( (weight[i]).assureInspector("Info", "_IP") );
					// Makes this panel the parent of each weight, so the weight's notifications
					// come to this panel's update rather than elsewhere.
					weight[i].setParent(this);

					// An energy may have no inspector; then only its weight is shown.
					if ((panel = energy[i].assureInspector("Info", "_IP")) != null)
						m_pWeight.add(panel);
				}
			}
			m_numEnergies = numEnergies;
			// Keeping the array reference lets a later notification with unchanged terms skip the
			// rebuild, since the test uses identity and not contents.
			m_weights = m_pwSimulation.m_totalEnergy.getWeights();
			validate();	
		}
	}
	
	return super.update(event);

}
//			------------
//			ButtonPress
//			------------

public void buttonPressed(){
	// The property panel and its dialog are created on the first press only and reused on later
	// presses.
	if(m_geomPropertyPanel == null) {
		m_geomPropertyPanel = new PgPhysicalGeometry_PP();
		m_geomPropertyPanel.setDisplay(m_pwSimulation.getDisplay());
		m_geomPropertyPanel.setParent(m_pwSimulation.m_physicalGeom);
	}
		
	if(m_geomPropertyDialog == null){
		m_geomPropertyDialog = new PsDialog(new Frame(), "Geometry properties", false);
		m_geomPropertyDialog.setSize(300, 500);
		m_geomPropertyDialog.setLayout(new BorderLayout());
		m_geomPropertyDialog.add("Center", m_geomPropertyPanel);
		Button exitButton = new Button(" Close ");
		m_geomPropertyDialog.add("South",  exitButton );
		exitButton.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// Close only hides the dialog, so the same instance can be shown again by the next
				// Edit press.
				m_geomPropertyDialog.setVisible(false);
			}
		});	
	}
	m_geomPropertyDialog.setVisible(true);
}
//			-----------------------
//			Interactive Generation
//			-----------------------
public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == m_bSave)
			m_pwSimulation.save();
		else
		if (source == m_bEdit)
			buttonPressed();
		else
		if (source == m_bReset) {
			m_pwSimulation.reset();
			// After reset, the workshop's update is called with the workshop itself, which matches
			// neither the iterator nor the energy branch and so takes the superclass path.
			m_pwSimulation.update(m_pwSimulation);
		} else {
			super.actionPerformed(event);
		}
}

}
