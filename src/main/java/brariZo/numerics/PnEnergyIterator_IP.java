/*
 * Inspector panel that lets a user drive a PnEnergyIterator. setParent binds the iterator and
 * embeds its four slider inspectors, and the checkboxes write boolean flags straight into the
 * iterator's fields. The Step and Iterate buttons call step, startIteration and stopIteration.
 * update copies the iterator's flags back into the checkboxes when the event is the iterator
 * itself, and refreshes the frame-rate field whenever its value has changed. setParent must run
 * before the handlers do anything, since each handler returns early while no iterator is bound.
 */
package brariZo.numerics;

import brariZo.energy.PnCenterConstraint;
import brariZo.energy.PnTotalEnergy;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* A PnEnergyIterator_IP is an inspector for the interative minimisation of 
* an energy, i.e. for the property sheet for the
* Iterator class.
* 
* @see PnEnergyIterator
*/

public class PnEnergyIterator_IP		extends 	PsPanel
										implements 	ActionListener, ItemListener {

	/** Iterator inspected by this panel. */
    protected PnEnergyIterator	m_pnIterator;

	protected PsPanel m_pSlider;
	protected Button m_bIterate;
	protected Button m_bStep;
	/**
	 * True while the Iterate button shows Stop; only this panel's clicks toggle it, and it is
	 * never read back from the iterator.
	 */
	protected boolean m_bIsRunning;
	protected TextField m_tFrameRateField;
	/**
	 * Last frame rate written into the text field, starting at 0; update rewrites the field only
	 * when the iterator's value differs from this.
	 */
	protected long m_frameRateValue;

	protected Checkbox m_cRestrictVelocity;		
	protected Checkbox m_cConstrainCenter;
	protected Checkbox m_cPropsFromGeom;
	protected Checkbox m_cDebugRun;
    
    /** Constructor */
    public  PnEnergyIterator_IP() {
	super();
	// Only the exact class runs init here, so a subclass can call init itself after its own
	// construction.
	if (getClass() == PnEnergyIterator_IP.class)
	    init();
    }
    
    /** Set the layout of the inspector. */
    public void init()	{
	super.init();
	// It is assumed here that a title field is added,
	// so we can update title easily with a setTitle();
	addTitle("");
	m_bIsRunning = false;
	m_frameRateValue = 0;

	m_pSlider=new PsPanel();
	add(m_pSlider);


	// Two-by-two grid holding the four option checkboxes in the order they are added.
	Panel pCheckbox=new Panel(new GridLayout(2,2));

	m_cRestrictVelocity=new Checkbox("Restrict velocity");
	m_cRestrictVelocity.addItemListener(this);
	pCheckbox.add(m_cRestrictVelocity);

	m_cConstrainCenter=new Checkbox("Preserve center");
	m_cConstrainCenter.addItemListener(this);
	pCheckbox.add(m_cConstrainCenter);

	m_cPropsFromGeom=new Checkbox("Props from geometry");
	m_cPropsFromGeom.addItemListener(this);
	pCheckbox.add(m_cPropsFromGeom);

	m_cDebugRun=new Checkbox("Debug run");
	m_cDebugRun.addItemListener(this);
	pCheckbox.add(m_cDebugRun);

	add(pCheckbox);

		m_tFrameRateField=new TextField(5);
		// Display only: the text is filled from the iterator in update.
		m_tFrameRateField.setEditable(false);
		addLabelComponent("Frame rate:", m_tFrameRateField);

	Panel panel1=new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bStep = new Button("Step");
		m_bStep.addActionListener(this);
		panel1.add(m_bStep);

		m_bIterate = new Button("Iterate");
		m_bIterate.setBackground(Color.green);
		m_bIterate.addActionListener(this);
		panel1.add(m_bIterate);

	add(panel1);

    }

    /** This method is used to associate this inspector with an instance of a 
     * @see PnEnergyIterator.
    * @param parent The parent of this inspector. 
    */
    public void setParent(PsUpdateIf parent)	{
	super.setParent(parent);
	setTitle(parent.getName());
	m_pnIterator=(PnEnergyIterator) parent;

	// Clearing first keeps repeated setParent calls from stacking the slider inspectors of an
	// earlier iterator.
	m_pSlider.removeAll();
	m_pSlider.add(m_pnIterator.m_sIterationsPerFrame.assureInspector("Info", "_IP"));
	m_pSlider.add(m_pnIterator.m_sStepSize.assureInspector("Info", "_IP"));
	m_pSlider.add(m_pnIterator.m_sFriction.assureInspector("Info", "_IP"));
	m_pSlider.add(m_pnIterator.m_sElementFriction.assureInspector("Info", "_IP"));
    }

    /** Update is called to initiate update of components when parent status is
     * changed. */
    public boolean update(Object event) {


        // Without a bound iterator there is nothing to read, so the call stops after a debug
        // notice.
        if (m_pnIterator==null) {
            PsDebug.notify("EnergyIterator_IP.update: missing parent");
            return true;
        }

	// copy the parent's flags into the checkboxes
	if (event == m_pnIterator) {
	    // Only an update whose event is the iterator itself resyncs the checkboxes; other events
	    // leave them as the user set them.
	    PsPanel.setState(m_cRestrictVelocity, m_pnIterator.m_restrictVelocity);
	    PsPanel.setState(m_cConstrainCenter, m_pnIterator.m_constrainCenter);
	    PsPanel.setState(m_cPropsFromGeom, m_pnIterator.m_propsFromGeom);
	    PsPanel.setState(m_cDebugRun,m_pnIterator.m_bDebugRun);
	    // The debug checkbox is red while a debug run is on and white otherwise, the same
	    // colouring itemStateChanged applies.
	    m_cDebugRun.setBackground(m_pnIterator.m_bDebugRun?Color.red:Color.white);
	}

	// Example: if the iterator reports 25 while the cache holds 0, the cache becomes 25 and the
	// field shows 25; an unchanged value skips the text rewrite.
	if (m_frameRateValue!=m_pnIterator.m_frameRateField) {
		m_frameRateValue=m_pnIterator.m_frameRateField;
		m_tFrameRateField.setText(""+m_frameRateValue);
	}

	return super.update(event);
    }

    /** ActionListener method. */
    public void actionPerformed(ActionEvent e) {
       	if (m_pnIterator==null)
			return;
       	Object source=e.getSource();
		if (source==m_bStep) {
			m_pnIterator.step();
			// After a single step the iterator is updated with itself as the event, the same event
			// this panel's update uses to resync its checkboxes.
			m_pnIterator.update(m_pnIterator);
		}
		else
		if (source==m_bIterate) {
			// The button toggles: green Iterate starts a run and becomes red Stop, and pressing
			// Stop halts the run and restores the green label.
			if (m_bIsRunning) {
				m_pnIterator.stopIteration();
				m_bIsRunning = false;
				m_bIterate.setLabel(" Iterate ");
				m_bIterate.setBackground(Color.green);
			} else {
				m_pnIterator.startIteration();
				m_bIsRunning = true;
				m_bIterate.setLabel(" Stop ");
				m_bIterate.setBackground(Color.red);
			}
		}
	}

    /** ItemListener method: Handles events of checkbuttons */
    public void itemStateChanged (ItemEvent e)	{
	if (m_pnIterator==null) {
	    PsDebug.notify("EnergyIterator_IP.update: missing parent");
	    return;
	} 
	Object	source = e.getSource();
	PsDebug.notify("entered");
	if (source == m_cRestrictVelocity) {
	    // Each checkbox writes its state straight into the matching iterator field; apart from the
	    // debug colour, nothing else on the panel changes.
	    m_pnIterator.m_restrictVelocity = m_cRestrictVelocity.getState();
	} else if (source == m_cConstrainCenter) {
	    m_pnIterator.m_constrainCenter = m_cConstrainCenter.getState();
	    // Only a PnTotalEnergy takes the constraint: checking installs a new PnCenterConstraint
	    // and unchecking clears it with null, while other energies only get the flag.
	    if (m_pnIterator.m_energy instanceof PnTotalEnergy) {
		((PnTotalEnergy)m_pnIterator.m_energy).
		    setConstrain(m_pnIterator.m_constrainCenter?new PnCenterConstraint():null);
	    } 
	} else if (source == m_cPropsFromGeom) {
	    m_pnIterator.m_propsFromGeom = m_cPropsFromGeom.getState();
	} else if (source == m_cDebugRun) {
	    m_pnIterator.m_bDebugRun = m_cDebugRun.getState();
	    m_cDebugRun.setBackground(m_pnIterator.m_bDebugRun?Color.red:Color.white);
	}
    }
}
