package dev.template;

import java.awt.Dimension;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * The Inspector serves as panel in the inspector tree to ake setting. The 
 * workshop is the main workhorse for geometry manipulation.
 * 
 */
public class PwWorkshopTemplate_IP extends PjWorkshop_IP {

	/**
	 * Constructor for an inspector for the template workshop.
	 * It takes care that its methods are also callable before standard 
	 * inititalization.
	 */
	public PwWorkshopTemplate_IP() {
		// Same pattern as the workshop: subclasses call init() themselves once their own
		// construction is done.
		if(getClass() == PwWorkshopTemplate_IP.class)
			init();
	}
	
	/**
	 * Initialize components and panels.
	 */
	public void init() {
		super.init();	

		setTitle(PsConfig.getMessage(true, 54000, "Inspector of Workshop"));

		// Create panel to contain fields.
		m_pSlider= new PsPanel();
		
		add(m_pSlider);
	}

	/** 
	 * Set the parent (the workshop) for this inspector. 
	 * @param parent Parent of PwWorkshopTemplate_IP is PwWorkshopTemplate.
	 */
	public void setParent(PsUpdateIf parent) {
		// At first the method of super is called. This should happen at first so
		// that when we do subsequent actions the full pointer list is available.
		super.setParent(parent);
		// Throws ClassCastException for any parent that is not a PwWorkshopTemplate.
		m_pwTemplate= (PwWorkshopTemplate)parent;
		// m_pSlider is created in init(), so init() must have run before a parent is set. Its
		// contents are cleared on each new parent.
		m_pSlider.removeAll();
	}

	/** 
	 * Centralized update method. All changes in data pass through this 
	 * method in order to notify the affected objects according to the 
	 * updating tree structure.
	 * This method is uncritical with respect to update loops.
	 * @param info original sender of an update.
	 */
	public boolean update(Object info) {
		// Updates arriving before setParent are accepted and dropped.
		if(m_pwTemplate == null) {
			return true;
		}
		return super.update(info);
	}

	/** 
	 * Get a method which describes the algorithm used. 
	 * @return a simple description of the algorithm.
	 */
	public String getNotice() {
		return PsConfig.getMessage(true, 54000, "Some descriptional text of the functionality of this workshop.");
	}

	/** 
	 * Get the preferred size of the Dialog in pixel. 
	 * In order to set a preferred size overwrite getDialogSize() in derived classes.
	 * @return dimension of dialog.
	 */
	public Dimension getDialogSize() {
		// Width 400, height 650 pixels.
		return new Dimension(400,650);
	}
	
	/** 
	 * Get the buttons to be shown in the dialog.
	 * In order to set different methods for buttons overwrite 
	 * getDialogButtons(int) in derived classes.
	 * One may use OR combination to add several options.
	 * @return integer with bitwise OR combination indicating options.
	*/
	protected int getDialogButtons() {
		// Extend modal dialog options by method from superclass.
		return super.getDialogButtons() | 8;
	}
	
	/** 
	 * Template inspector for the slider control. 
	 */
	protected PsPanel m_pSlider;
	
	/** 
	 * Workshop using this inspector. 
	 */
	protected PwWorkshopTemplate m_pwTemplate;
}
