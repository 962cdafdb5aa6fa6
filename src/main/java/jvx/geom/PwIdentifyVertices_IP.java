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

import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry;

import jvx.project.PjWorkshop_IP;

/**
 * Dialog for a PwIdentify parent. The tolerance is a percentage of the geometry diameter or an
 * absolute length, and switching between the two rescales it so the effective distance stays the
 * same.
 */
public class PwIdentifyVertices_IP extends PjWorkshop_IP implements ItemListener {
	
	/**
	 * Reference to the workshop which creates a clean mesh. 
	 */
	protected PwIdentify m_pjCleanMesh;
	/**
	 * Button to perform the identification of points.
	 */
	protected Button m_bIdentify;
	/**
	 * Tolerance for the epsilon check to identify two points as identical.
	 */
	protected PuDouble m_eps;

	/**
	 * Check box to control whether the tolerance value is interpreted as percentage (default)
	 * or as an absolute value.
	 */
	protected Checkbox m_cPercent, m_cAbsolute;
	/**
	 * Var to store the diameter of the object.
	 */
	protected double m_diam;
	/**
	 * Flag whether a percent value of the tolerance is
	 * used (true, default) or if an absolute value is used (false).
	 */
	protected boolean m_bUsePercentValue;
	
	public PwIdentifyVertices_IP() {
		setTitle(PsConfig.getMessage(54051));
		
			// Panel with the two check boxes for percent or absolute value.
		Panel pCheckboxes=new PsPanel(new GridLayout(1, 2));
		CheckboxGroup cg=new CheckboxGroup();
		m_cPercent=new Checkbox(PsConfig.getMessage(54052), cg, true);
		m_bUsePercentValue=true;
		m_cPercent.addItemListener(this);
		pCheckboxes.add(m_cPercent);
		m_cAbsolute=new Checkbox(PsConfig.getMessage(54053), cg, false);
		m_cAbsolute.addItemListener(this);
		pCheckboxes.add(m_cAbsolute);
		add(pCheckboxes);
		
			// Add panel for 'eps'.
		m_eps=new PuDouble(PsConfig.getMessage(54054), this);
		add(m_eps.getInfoPanel());
				
			// Add button to start the identification.
		Panel pBottomButtons=new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bIdentify=new Button(PsConfig.getMessage(54055));
		m_bIdentify.addActionListener(this);
		pBottomButtons.add(m_bIdentify);
		add(pBottomButtons);
			
			// Initialize, unless called from a subclass.
		if (getClass() == PwIdentifyVertices_IP.class) {
			init();
		}
	}
	
	public void init() {
		super.init();

			// Further init m_eps.
		m_eps.setDefValue(0.01);
		// In percent mode the default 0.01 means 0.01% of the diameter; with diameter 200 that is
		// an absolute distance of 0.02.
		m_eps.setDefBounds(0, 1, 0.01, 0.1);
		m_eps.init();
	}

	public String getNotice() {
		return PsConfig.getMessage(58025);
	}
	
	public Dimension getDialogSize() {
		return new Dimension(400,350);
	}

	protected int getDialogButtons() {
			// Set all standard buttons and add the 'Update' Button.
		return super.getDialogButtons() | 8;
	}
	
	// Parent Interface >>>------------------------------------------------
	
		public void setParent(PsUpdateIf parent) {
			super.setParent(parent);
			// The parent must be a PwIdentify, or the cast throws. The diameter is read only here,
			// so later changes to the geometry do not rescale the tolerance.
			m_pjCleanMesh=(PwIdentify) parent;
			PgGeometry geom=m_pjCleanMesh.getGeometry();
			m_diam=geom.getDiameter();
			m_eps.update(m_eps);
		}

	// <<< --------------------------------------------------------------
	
	// Update Interface------------------------------------------- 
	public boolean update(Object event) {
		if (event==m_eps) {
			updateMarks();
			return m_pjCleanMesh.update(m_pjCleanMesh);
		} else  {
			return super.update(event);
		}
	}
	
	/**
	 * Method to mark the vertices according to the tolerance.
	 */
	private void updateMarks() {
		double epsVal=m_eps.getValue();
		if (m_bUsePercentValue) {
			// Example: a value of 1 with diameter 50 gives an absolute tolerance of 0.5.
			epsVal*=m_diam/100;
		}
			if (m_bUsePercentValue) {
				m_pjCleanMesh.markVertices(epsVal);
			} else {
				m_pjCleanMesh.markVertices(epsVal);
			}
	}
	// <<< --------------------------------------------------------------

	// Item State Listener Interface >>>-----------------------------------

	public void itemStateChanged(ItemEvent event) {
		Object source=event.getSource();
		if (source==m_cPercent) {
			// Only convert on a real mode change, so selecting the already active box does not
			// rescale twice.
			if (m_bUsePercentValue==false) {
				// Example: absolute 0.5 with diameter 50 becomes 1 (percent). Bounds and
				// increments are scaled by the same factor, and the bounds are set before the
				// value so both are in the same unit.
				double val	  = m_eps.getValue()*100/m_diam;
				double min	  = m_eps.getMin()*100/m_diam;
				double max	  = m_eps.getMax()*100/m_diam;
				double line	  = m_eps.getLineIncr()*100/m_diam;
				double page	  = m_eps.getPageIncr()*100/m_diam;
				m_eps.setBounds(min, max, line, page);
				m_eps.setValue(val);
			}
			m_bUsePercentValue=true;
		}
		else if (source==m_cAbsolute) {
			if (m_bUsePercentValue==true) {
				double val	  = m_eps.getValue()*m_diam/100;
				double min	  = m_eps.getMin()*m_diam/100;
				double max	  = m_eps.getMax()*m_diam/100;
				double line	  = m_eps.getLineIncr()*m_diam/100;
				double page	  = m_eps.getPageIncr()*m_diam/100;
				m_eps.setBounds(min, max, line, page);
				m_eps.setValue(val);
			}
			m_bUsePercentValue=false;
		}
}
	// <<< --------------------------------------------------------------

	// Action Listener Interface------------------------------------------ 

	public void actionPerformed(ActionEvent event) {
		Object source=event.getSource();
		if (source==m_bIdentify) {
			
				// Identify the points within the given tolerance.
			if (m_cPercent.getState()) {
				// The mode is taken from the checkbox here, with the same percent-to-absolute
				// conversion as updateMarks.
				m_pjCleanMesh.identifyVertices(m_eps.getValue()*m_diam/100);
			} else {
				m_pjCleanMesh.identifyVertices(m_eps.getValue());
			}
			
				// Remove marks and update.
			m_pjCleanMesh.removeMarks();
			m_pjCleanMesh.update(m_pjCleanMesh);
		} else if (event.getID() == 8) {
			updateMarks();
			super.actionPerformed(event);
		} else {
			super.actionPerformed(event);
		}
	}
}
