package jvx.geom;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;

import jvx.project.PjWorkshop;

/**
 * PwEvolve presents a workshop to evolve vertices of a geometry in a direction
 * related to a given a vector field or the surface normal.
 */
public class PwEvolve extends PjWorkshop implements PsTimeListenerIf {

	/**
	 * Bit set of available directions that the panel reads to enable checkboxes. setGeometry sets
	 * only bit 2 (vertex normals) and bit 4 (vector field).
	 */
	protected int m_types = 0;

	protected PsAnimation m_anim;
	protected PgPointSet m_pointSet;
	protected PgElementSet m_elemSet;

	protected int m_direction;
	protected boolean m_bFlipDirection;
	protected boolean m_bUpdateNormals;
	protected PuDouble m_offsetFactor = new PuDouble(PsConfig.getMessage(54009), this);
	/**
	 * Offset already applied to the vertices. compute moves them only by the difference, so each
	 * call is incremental.
	 */
	protected double m_offsetSave;

	/** Instantiate workshop. */
	public PwEvolve() {
		super(PsConfig.getMessage(54291));
		if (getClass() == PwEvolve.class)
			init();
	}

	/**
	 * Initialize Project.
	 */
	public void init() {
		super.init();

		m_bFlipDirection = false;
		m_bUpdateNormals = false;
		m_direction = 2;
		m_offsetFactor.setDefBounds(-5.0, 5.0, 0.01, 0.1);
		m_offsetFactor.setDefValue(0.0);
		m_offsetFactor.init();
		m_offsetSave = m_offsetFactor.getValue();
	}

	/**
	 * Set values to defaults.
	 */
	public void reset() {
		super.reset();
		// Stops the animation first, so its time callbacks do not move vertices while the saved
		// geometry is copied back.
		stop();
		if (m_anim != null) {
			// Re-syncs the animation interval and time with the offset slider.
			m_anim.setTimeInterval(m_offsetFactor.getMin(), m_offsetFactor.getMax(), m_offsetFactor.getLineIncr(), m_offsetFactor.getPageIncr());
			m_anim.setTime(m_offsetFactor.getValue());
		}
		if (m_pointSet != null && m_geomSave != null)
			m_pointSet.copy(m_geomSave);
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
		if (event == m_pointSet) {
			// check for reentrance and abort
			if (isUpdateSender())
				return true;
			// we don't react on changes if we are modal
			if (isModal())
				return true;
			// Takes the changed geometry as the new primary one, then applies the current offset
			// step to it.
			setGeometry(m_pointSet);
			compute();
			return true;
		} else if (event == this) {
			return super.update(this);

		} else if (event == m_offsetFactor) {
			if (m_anim != null) {
				m_anim.setTimeInterval(m_offsetFactor.getMin(), m_offsetFactor.getMax(), m_offsetFactor.getLineIncr(), m_offsetFactor.getPageIncr());
				m_anim.setTime(m_offsetFactor.getValue());
			}
			compute();
			return super.update(null);
		}
		return super.update(event);
	}

	/**
	 * Set the primary geometry of your workshop by passing it through this method.
	 * Using this method allows to maintain connectivty.
	 */
	public void setGeometry(PgPointSet geom) {
		super.setGeometry(geom);
		m_pointSet = geom;
		// Computed only while still 0, so later geometries do not refresh it. A geometry with
		// neither normals nor a vector field leaves it 0, and the next call tries again.
		if (m_types == 0) {
			if (m_pointSet.hasVertexNormals())
				m_types += 2;
			if (m_pointSet.getVectorField(0) != null)
				m_types += 4;
		}
		if (geom instanceof PgElementSet) {
			m_elemSet = (PgElementSet) geom;
		} else
			m_elemSet = null;
	}

	public void close() {
		if (m_anim != null) {
			stop();
			m_anim.removeTimeListener(this);
			m_anim = null;
		}
		super.close();
	}

	public boolean isEnabledFlip() {
		return m_bFlipDirection;
	}

	public void setEnabledFlip(boolean flag) {
		m_bFlipDirection = flag;
	}

	public boolean isEnabledUpdateNormals() {
		return m_bUpdateNormals;
	}

	public void setEnabledUpdateNormals(boolean flag) {
		m_bUpdateNormals = flag;
	}

	public int getDirection() {
		return m_direction;
	}

	public int setDirection(int dir) {
		// Negative directions are rejected with -1. Any other value is stored, but compute moves
		// vertices only for 2, 4, 8 or 16.
		if (dir < 0) {
			PsDebug.warning("void direction = " + dir);
			return -1;
		} else {
			m_direction = dir;
			return dir;
		}
	}

	public double getOffsetFactor() {
		return m_offsetFactor.getValue();
	}

	public void setOffsetFactor(double offsetFactor) {
		m_offsetFactor.setValue(offsetFactor);
		// Zeroing the saved offset makes the next compute move by the full value. For example, 0.5
		// moves the vertices 0.5.
		m_offsetSave = 0.0;
	}

	public void compute() {
		if (m_pointSet == null) {
			PsDebug.warning("missing geometry.");
			return;
		}
		// Step since the last compute. For example, a saved 0.3 and a new 0.5 give a move of 0.2.
		// The saved value advances even when the direction matches no case.
		double dist = m_offsetFactor.getValue() - m_offsetSave;
		m_offsetSave = m_offsetFactor.getValue();
		// Flipping negates only the step, so a later unflip moves the other way from the current
		// position.
		if (m_bFlipDirection) {
			dist = -dist;
		}
		switch (m_direction) {
		case 2:
			PnEvolve.evolveParallel(m_pointSet, dist);
			break;
		case 4:
			PnEvolve.evolveVectorField(m_pointSet, dist);
			break;
		case 8:
			// @@add implementation.
			PnEvolve.evolveParallel(m_pointSet, dist);
			break;
		case 16:
			// @@add implementation.
			PnEvolve.evolveParallel(m_pointSet, dist);
			break;
		}
		// Normals are recomputed only when the flag is on and the geometry already has them.
		if (m_bUpdateNormals && m_pointSet.hasVertexNormals())
			m_pointSet.makeVertexNormals();
		if (m_bUpdateNormals && m_elemSet != null && m_elemSet.hasElementNormals())
			m_elemSet.makeElementNormals();
		// The sender flag makes the geometry's echo into update() return early, which avoids
		// recursing into setGeometry and compute.
		setUpdateSender(true);
		m_pointSet.update(m_pointSet);
		setUpdateSender(false);
	}

	public boolean setTime(PsTimeEvent time) {
		// Animation time drives the offset value, so each frame moves the vertices by the
		// difference from the previous frame.
		m_offsetFactor.setValue(time.getTime());
		compute();
		return true;
	}

	/**
	 * Start animating this animator.
	 */
	public void start() {
		// Created lazily once and then reused across start and stop calls.
		if (m_anim == null) {
			m_anim = new PsAnimation();
			m_anim.setName(PsConfig.getMessage(45001));
			m_anim.setTimeInterval(m_offsetFactor.getMin(), m_offsetFactor.getMax(), m_offsetFactor.getLineIncr(), m_offsetFactor.getPageIncr());
			m_anim.setTime(m_offsetFactor.getValue());
			m_anim.setRepeat(0);
			m_anim.addTimeListener(this);
		}
		m_anim.start();
	}

	/**
	 * Stop animating this animator.
	 */
	public void stop() {
		if (m_anim == null)
			return;
		// Hides the animation panel, if one exists, when stopping.
		if (m_anim.hasAnimationPanel())
			m_anim.getAnimationPanel().setVisible(false);
		m_anim.stop();
	}

	/**
	 * @return animation, or null if none exists.
	 */
	public PsAnimation getAnimation() {
		return m_anim;
	}

	/**
	 * @return flag if an animation exists.
	 */
	public boolean hasAnimation() {
		if (m_anim != null)
			return true;
		else
			return false;
	}

	/**
	 * Set animation.
	 */
	public void setAnimation(PsAnimation anAnimation) {
		m_anim = anAnimation;
	}

} // End class PwEvolve
