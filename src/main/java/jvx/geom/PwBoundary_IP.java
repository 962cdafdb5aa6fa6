package jvx.geom;

import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel for surface boundary extractor.
 */
public class PwBoundary_IP extends PjWorkshop_IP
													 implements ItemListener {
	
	/** workshop to which panel reacts */
	protected PwBoundary m_pwBoundary;

	protected Checkbox		m_cMakeConstraints;

	protected PsPanel m_pSlider;

	/** constructor */
	public PwBoundary_IP() {
		if (getClass() == PwBoundary_IP.class) {
			init();
		}
	}

	/**
	* Initialization routine, to be called when workshop is generated.
 	*/
	public void init(){
		super.init();
		setTitle(PsConfig.getMessage(54050));

		m_pSlider = new PsPanel();
		m_pSlider.addSubTitle(PsConfig.getMessage(54049));
		add(m_pSlider);

		Panel pCheckbox = new Panel(new GridLayout(1, 1));
		// Starts checked, matching the workshop, whose init enables constraints.
		m_cMakeConstraints = new Checkbox(PsConfig.getMessage(54048), true);
		m_cMakeConstraints.addItemListener(this);
		pCheckbox.add(m_cMakeConstraints);
		add(pCheckbox);
	}

	/**
	 * @return String text description of dialog
	 */
	public String getNotice(){
		return PsConfig.getMessage(58024);
	}

	/**
	 * Provide standard size of dialog.
	 */
	public Dimension getDialogSize(){
		return new Dimension(400, 350);
	}

	/**
	 * Receive parent reference.
	 * Overloads PsPanel.setParent().
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PwBoundary.
		m_pwBoundary = (PwBoundary)parent;

		m_pSlider.removeAll();
		// The sliders are built here and not in init, because they inspect fields of the workshop,
		// which is known only now. removeAll keeps a second setParent from adding them twice.
		m_pSlider.add(m_pwBoundary.m_cornerAngle.newInspector("_IP"));

		m_pSlider.addLine(1);
		m_pSlider.add(m_pwBoundary.m_lineTol.newInspector("_IP"));
		m_pSlider.add(m_pwBoundary.m_planeTol.newInspector("_IP"));

		validate();
	}

	/**
	 * Update panel state.
	 */
	public boolean update (Object event) {
		if (m_pwBoundary == null) return false;
		if (m_pwBoundary == event) {
			// Keeps the checkbox in step with a flag that may be changed in code.
			PsPanel.setState(m_cMakeConstraints, m_pwBoundary.isEnabledMakeConstraints	());
			return super.update(event);
		} 
		else
			return super.update(event);
	}

  /**
   * Receive ItemEvent.
   * Enable / Disable generation of boundary constraints.
   */
  public void itemStateChanged(ItemEvent event){
		Object source = event.getSource();
    if (source == m_cMakeConstraints) {
			// The flag is read only when ok() runs.
			m_pwBoundary.setEnabledMakeConstraints(m_cMakeConstraints.getState());
		}
  }
}
