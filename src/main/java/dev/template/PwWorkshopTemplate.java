package dev.template;

import jv.geom.PgElementSet;
import jv.object.PsConfig;

import jvx.project.PjWorkshop;

/** 
 * The Workshop Template is the main working class for a 3D plug-in.
 * 
 * It is a subclass of a standard workshop PjWorkshop. A workshop contains 
 * all data and algorithms to compute an output. It is kept independent from
 * control elements in the PiSelector. 
 * 
 * @see PwWorkshopTemplate_IP
 * 
 * @see jv.project.PiWorkshop
 * @see jv.project.PgWorkshop
 */
public class PwWorkshopTemplate extends PjWorkshop {
	
	/**
	 * Constructor for a new workshop.
	 */
	public PwWorkshopTemplate() {
		// Name of inspector should appear in inspector tree.
		super(PsConfig.getMessage(true, 54000, "Workshop Template"));

		// Subclasses skip this call and must run init() themselves, because their own fields are
		// not yet initialised while this constructor runs.
		if(getClass() == PwWorkshopTemplate.class)
			init();
	}
	/**
	 * Initialize and set up the Workshop.
	 * This method is called from the constructor only for this exact class, because 
	 * there not all routines of a derived class would be active.
	 */
	public void init() {
		super.init();
	}

	/** 
	 * Reset inspector and all fields
	 */
	public void reset() {
		super.reset();
		//
		// reset field by copying from save copy
		//
		if(m_geomBase != null && m_geomSave != null) {
			// Restores the base geometry in place from the saved copy. This is skipped when either
			// of them is null.
			m_geomBase.copy(m_geomSave);
		}
		// Re-registers the base geometry with the superclass after the reset, even when it is
		// null.
		setGeometry(m_geomBase);

	}
	/** 
	 * Centralized update method. All changes in data are passed through this 
	 * update method in order to notify the different objects according to the 
	 * update parent tree.
	 * Do not call this method directly for update since it may lead to 
	 * unpredictable results. Instead call update method of parent.
	 * @param info original sender of an update.
	 * @return true if update was correct.
	 */
	public boolean update(Object info) {
		// If updater is sent from the base geometry set it has finished its job.
		if(info == m_geomBase) {
			// The update is the result of a local change. 
			// Stop here to avoid loops due to cross update. 
			if(isUpdateSender()) {
				return true;
			}
			// If it is modal we want to update at the end of edit sequence.
			if(isModal()) {
				return true;
			}
			// Only an update from the base geometry that arrives outside a local change and
			// outside a modal edit re-registers it as input.
			setGeometry(m_geomBase);
			return true;
		} 
		// Set super in between since it deals with leftovers from renderer.
		else if(info == this) {
			return super.update(this);
		}
		return super.update(info);
	}

	/**
	 * Specify which geometry is input for the workshop.
	 * @param geom input geometry.
	 */
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		// Set the super geometry as base geometry for editing.
		m_geomBase= geom;
	}	
	
	/** 
	 * This handler takes care of all changes to the base geometry which can 
	 * be performed by the tool without coming from the source.
	 */
	protected PgElementSet m_geomBase;
}
