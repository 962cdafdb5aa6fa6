package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsConfig;

import jvx.numeric.PnEnergy;
import jvx.numeric.PnEnergyMinimizer;
import jvx.project.PjWorkshop;

/**
 * PwEnergy presents a workshop to optimize a triangulated surface according to a given
 * physical energy.
 */
public class PwEnergy extends PjWorkshop {

	/** Optimizer. */
	protected PnEnergyMinimizer m_minimizer = new PnEnergyMinimizer();
	protected PgElementSet m_geom;

	/** Instantiate with default energies. */
	public PwEnergy() {
		super(PsConfig.getMessage(54006));
		m_minimizer.setParent(this);
		// Only the exact class calls init here, so a subclass can finish its own construction
		// before init runs.
		if (getClass() == PwEnergy.class)
			init();
	}

	/**
	 * Initialize Project.
	 */
	public void init() {
		setModal(false);
		super.init();
	}

	/**
	 * Set values to defaults.
	 */
	public void reset() {
		super.reset();
		// Restores the saved copy only when both exist. setGeometry then re-registers the listener
		// and hands the restored surface to the minimizer.
		if (m_geom != null && m_geomSave != null)
			m_geom.copy(m_geomSave);
		if (m_geom != null)
			setGeometry(m_geom);
	}

	/**
	 * This method gets called when an object that has been added to this object is
	 * changed.<br>
	 *
	 * @return true if update was completed successfully.
	 * @param event Object change which occurred in the object that has been added.
	 *              When an object is updated it sends itself in order to allow the
	 *              updating object to know which of several possible updates
	 *              occurred.
	 * @see          PsUpdateIf
	 */
	public boolean update(Object event) {
		if (event == m_geom) {
			// check for reentrance and abort
			if (isUpdateSender())
				return true;
			// we don't react on changes if we are modal
			if (isModal())
				return true;
			setGeometry(m_geom);
			return true;
		} else if (event == m_minimizer) {
			// Marks this workshop as sender, so the geometry's update that comes back into
			// update() returns early instead of calling setGeometry again.
			setUpdateSender(true);
			m_geom.update(m_geom);
			setUpdateSender(false);
			return true;
		} else if (event == this) {
			return super.update(this);
		}
		return super.update(event);
	}

	/**
	 * Set the primary geometry of your workshop by passing it through this method.
	 * Using this method allows to maintain connectivty.
	 */
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		// Detaches only from a different previous geometry, so the old surface stops notifying
		// this workshop.
		if (m_geom != null && m_geom != geom) {
			m_geom.removeUpdateListener(this);
		}
		m_geom = geom;
		// geom must not be null. The check keeps the listener from being registered twice when the
		// same geometry is passed again.
		if (!m_geom.hasUpdateListener(this)) {
			m_geom.addUpdateListener(this);
		}
		if (m_minimizer != null)
			m_minimizer.setSurface(m_geom, m_geom);
	}

	/**
	 * Get minimizer to configure.
	 */
	public PnEnergyMinimizer getMinimizer() {
		return m_minimizer;
	}

	public PnEnergy getEnergy() {
		return m_minimizer.getEnergy();
	}

	public void setEnergy(PnEnergy energy) {
		// A null energy is ignored and the current energy stays.
		if (energy == null) {
			return;
		}
		m_minimizer.setEnergy(energy);
		// Re-binds the surface so the new energy works on the current geometry. This is skipped
		// until a geometry has been set.
		if (m_geom != null) {
			m_minimizer.setSurface(m_geom, m_geom);
		}
	}

} // End class PwEnergy
