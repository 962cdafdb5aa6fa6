/*
 * A control panel for a PwModel. It offers eight mutually exclusive modeling types as radio
 * checkboxes, an Apply checkbox that switches modeling on or off, an inspector for the model's
 * parameter object, and a Save button. setParent binds the panel to the model and copies its
 * enabled state into the controls. itemStateChanged writes a type code from 0 to 7 to the model
 * and recomputes it, while update maps the model's current code back to the matching checkbox. The
 * constructor calls init only for this exact class, so subclasses can add their own widgets first.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive parameter dialog for PwModel.
 */

public class PwModel_IP extends PjWorkshop_IP implements ItemListener
{
	/**
	 * Only set in setParent, by casting the parent. Every handler dereferences it, so setParent
	 * must run before any UI event arrives.
	 */
	protected PwModel			m_pwModel;
	/**
	 * Groups only the eight type checkboxes, so selecting one deselects the others. m_cApply stays
	 * outside the group.
	 */
	protected CheckboxGroup		m_gModel;
	protected Checkbox			m_cTruncateFill;
	protected Checkbox			m_cTruncate;
	protected Checkbox			m_cShrink;
	protected Checkbox			m_cStellate;
	protected Checkbox			m_cPunch;
	protected Checkbox			m_cExtrude;
	protected Checkbox			m_cExtrudeSymm;
	protected Checkbox			m_cRhombificate;
	protected Checkbox			m_cApply;
	protected PsPanel			m_pParameter;
	protected Button			m_bSave;

	public PwModel_IP()
	{
		setTitle(PsConfig.getMessage(54121));
		// Apply starts checked, but setParent overwrites it with the model's enabled flag.
		m_cApply		= new Checkbox(PsConfig.getMessage(54450), true);
		m_cApply.addItemListener(this);
		add(m_cApply);

		// Four rows by two columns hold exactly the eight type checkboxes, filled row by row in
		// the order they are added below.
		PsPanel  pModel	= new PsPanel( new GridLayout(4,2));
		m_gModel   		= new CheckboxGroup();

		m_cTruncate		= new Checkbox(PsConfig.getMessage(54122), m_gModel, false);
		m_cTruncate.addItemListener(this);
		pModel.add(m_cTruncate);

		m_cTruncateFill = new Checkbox(PsConfig.getMessage(54123), m_gModel, false);
		m_cTruncateFill.addItemListener(this);
		pModel.add(m_cTruncateFill);

		// Shrink is the only box created selected, so it is the initial choice until update syncs
		// with the model.
		m_cShrink	= new Checkbox(PsConfig.getMessage(54124), m_gModel, true);
		m_cShrink.addItemListener(this);
		pModel.add(m_cShrink);

		m_cStellate	= new Checkbox(PsConfig.getMessage(54125), m_gModel, false);
		m_cStellate.addItemListener(this);
		pModel.add(m_cStellate);

		m_cPunch    = new Checkbox(PsConfig.getMessage(54126), m_gModel, false);
		m_cPunch.addItemListener(this);
		pModel.add(m_cPunch);

		m_cRhombificate = new Checkbox(PsConfig.getMessage(true, 54000,"Rhombificate"), m_gModel, false);
		m_cRhombificate.addItemListener(this);
		pModel.add(m_cRhombificate);

		m_cExtrude  = new Checkbox(PsConfig.getMessage(54127), m_gModel, false);
		m_cExtrude.addItemListener(this);
		pModel.add(m_cExtrude);

		m_cExtrudeSymm  = new Checkbox(PsConfig.getMessage(true, 54000,"Extrude Symmetric"), m_gModel, false);
		m_cExtrudeSymm.addItemListener(this);
		pModel.add(m_cExtrudeSymm);

		add(pModel);

		// An empty holder whose content is replaced in setParent by the parameter inspector.
		m_pParameter    = new PsPanel();
		add(m_pParameter);

		Panel  pBottomButtons	= new Panel( new FlowLayout( FlowLayout.CENTER));
		m_bSave					= new Button(PsConfig.getMessage(54066));
		m_bSave.addActionListener(this);
		pBottomButtons.add	   (m_bSave);
		add(pBottomButtons);

		// make the panel initialization at the end of constructor
		// to give subclasses the possibility to construct additional
		// UI's.
		if (getClass() == PwModel_IP.class)
			init();
	}

	public void init()
	{
		super.init();
	}

/**
 * Get help and notice string.
 */
	public String  getNotice()
	{	return PsConfig.getMessage(58030);
	}

/**
 * Get default dialog size.
 */
	public Dimension  getDialogSize()
	{	return new Dimension(400, 350);
	}

	/**
	 * A parent that is not a PwModel fails with a ClassCastException at the cast.
	 */
	public void setParent(PsUpdateIf parent)
	{
		super.setParent(parent);
		m_pwModel	= (PwModel) parent;
		// The parameter and all eight type boxes follow one flag, the same rule itemStateChanged
		// applies when Apply is toggled.
		boolean  state     = m_pwModel.isEnabledModeling();
		m_cApply.setState (state);
		m_pwModel.m_parameter.setEnabled (state);
		m_cTruncateFill.setEnabled (state);
		m_cTruncate.setEnabled (state);
		m_cShrink.setEnabled (state);
		m_cStellate.setEnabled (state);
		m_cPunch.setEnabled (state);
		m_cExtrude.setEnabled (state);
		m_cExtrudeSymm.setEnabled (state);
		m_cRhombificate.setEnabled (state);

		// Clearing first keeps repeated setParent calls from stacking several inspectors in the
		// holder.
		m_pParameter.removeAll();
		m_pParameter.add(m_pwModel.m_parameter.newInspector("_IP"));
		validate();
	}

/**
 * Method called by updater when the observed object has changed.
 */
	public boolean update(Object event)
	{
		// Only events sent by the model itself move the selection. Each case checks the box that
		// matches the model's type code, for example code 3 selects TruncateFill. A code outside 0
		// to 7 leaves the selection unchanged.
		if(event == m_pwModel) {
			// only update if the m_pwModel has called -> restrict the friendship
			switch(m_pwModel.getModelingType())	{
					case 0:
					// Setting the state only when it is false skips redundant changes to an
					// already selected box.
					if(m_cShrink.getState() == false) m_cShrink.setState(true);
					break;
					case 1:
					if(m_cTruncate.getState() == false) m_cTruncate.setState(true);
					break;
					case 2:
					if(m_cStellate.getState() == false) m_cStellate.setState(true);
					break;
					case 3:
					if(m_cTruncateFill.getState() == false) m_cTruncateFill.setState(true);
					break;
					case 4:
					if(m_cPunch.getState() == false) m_cPunch.setState(true);
					break;
					case 5:
					if(m_cExtrude.getState() == false) m_cExtrude.setState(true);
					break;
					case 6:
					if(m_cExtrudeSymm.getState() == false) m_cExtrudeSymm.setState(true);
					break;
					case 7:
					if(m_cRhombificate.getState() == false) m_cRhombificate.setState(true);
					break;
			}

		}
		// Always passed on, so the base class also sees events from the model.
		return super.update( event);
	}

/**
 * Item state changed. Set model parameters and recompute model.
 */
	public void itemStateChanged(ItemEvent event) 
	{
		Object  source		= event.getSource();
		// The codes here must stay the inverse of the switch in update. For example Truncate sends
		// 1, and update maps 1 back to Truncate.
		if (source == m_cTruncateFill) {
			m_pwModel.setModelingType(3);
		} else if (source == m_cTruncate) {
			m_pwModel.setModelingType(1);
		} else if (source == m_cShrink) {
			m_pwModel.setModelingType(0);
		} else if (source == m_cStellate) {
			m_pwModel.setModelingType(2);
		} else if (source == m_cPunch) {
			m_pwModel.setModelingType(4);
		} else if (source == m_cExtrude) {
			m_pwModel.setModelingType(5);
		} else if (source == m_cExtrudeSymm) {
			m_pwModel.setModelingType(6);
		} else if (source == m_cRhombificate) {
			m_pwModel.setModelingType(7);
		} else if (source == m_cApply) {
			// The model's flag and the enabled state of the controls are set together, so the two
			// stay in step.
			m_pwModel.setEnabledModeling(m_cApply.getState());
			if ( m_cApply.getState())
			{	m_pwModel.m_parameter.setEnabled(true );
				m_cTruncateFill.setEnabled(true );
				m_cTruncate.setEnabled(true );
				m_cShrink.setEnabled(true );
				m_cStellate.setEnabled(true );
				m_cPunch.setEnabled(true );
				m_cExtrude.setEnabled(true );
				m_cExtrudeSymm.setEnabled(true );
				m_cRhombificate.setEnabled(true );
		} else {
				m_pwModel.m_parameter.setEnabled(false);
				m_cTruncateFill.setEnabled(false);
				m_cTruncate.setEnabled(false);
				m_cShrink.setEnabled(false);
				m_cStellate.setEnabled(false);
				m_cPunch.setEnabled(false);
				m_cExtrude.setEnabled(false);
				m_cExtrudeSymm.setEnabled(false);
				m_cRhombificate.setEnabled(false);
			}
		}
		// Recomputes and notifies after any item event, including toggling Apply, so the geometry
		// reflects the new type or enabled state.
		m_pwModel.compute();
		m_pwModel.update(null);
	}

	public void actionPerformed( ActionEvent event)
	{	Object  source		= event.getSource();
		if (source == m_bSave) {
			// Copies the model's current element set into its saved geometry. The model is then
			// recomputed and refreshed, as after an item change.
			m_pwModel.getSavedGeometry().copy ( m_pwModel.m_elementSet);
			m_pwModel.compute();
			m_pwModel.update(null);
		} else
			super.actionPerformed(event);
	}
}
