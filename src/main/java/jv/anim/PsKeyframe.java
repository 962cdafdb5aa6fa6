package jv.anim;

import java.util.Vector;

import jv.object.PsDebug;
import jv.project.PgGeometry;

/**
 * Keyframe animation of a geometry. It holds key geometries at given times and, as time
 * listener of an animation, sets its dynamic geometry to the key at the current time or
 * to the blend of the two neighbouring keys, depending on the interpolation type of the animation.
 */
public class PsKeyframe extends PgGeometry implements PsTimeListenerIf {
	/** Key geometries, sorted by time. */
	protected Vector m_key = new Vector();
	/** Times of the keys, ascending. */
	protected Vector m_keyTime = new Vector();
	/** Geometry showing the state at the current time. */
	protected PgGeometry m_dynamic;
	/** Animation sending the time events. */
	protected PsAnimation m_anim;
	/** Current time. */
	protected double m_time;

	/** Create an empty keyframe animation. */
	public PsKeyframe() {
		super();
	}

	/**
	 * Add a key geometry at the given time. The first key determines the class of all keys.
	 * If no dynamic geometry is set, a clone of the first key becomes the dynamic geometry.
	 * @return index of the new key, or -1 if the geometry has another class than the keys.
	 */
	public int addKey(PgGeometry geom, double time) {
		if (geom == null) {
			PsDebug.warning("missing key geometry");
			return -1;
		}
		if (m_key.size() > 0 && m_key.elementAt(0).getClass() != geom.getClass())
			return -1;
		int pos = 0;
		while (pos < m_keyTime.size() && ((Double)m_keyTime.elementAt(pos)).doubleValue() <= time)
			pos++;
		m_key.insertElementAt(geom, pos);
		m_keyTime.insertElementAt(Double.valueOf(time), pos);
		if (m_dynamic == null)
			setDynamic((PgGeometry)geom.clone());
		return pos;
	}

	/** Get number of keys. */
	public int getNumKeys() {
		return m_key.size();
	}

	/** Get the geometry showing the state at the current time. */
	public PgGeometry getDynamic() {
		return m_dynamic;
	}
	/** Set the geometry showing the state at the current time; this keyframe becomes its parent. */
	public void setDynamic(PgGeometry dynamic) {
		m_dynamic = dynamic;
		if (dynamic != null)
			dynamic.setParent(this);
	}

	/**
	 * Set the dynamic geometry to the state at the given time: the nearest key at or before the
	 * time without interpolation, else the linear blend of the neighbouring keys.
	 */
	public boolean setTime(double time) {
		m_time = time;
		int numKeys = m_key.size();
		if (m_dynamic == null || numKeys == 0)
			return false;
		int ind = 0;
		while (ind < numKeys-1 && ((Double)m_keyTime.elementAt(ind+1)).doubleValue() <= time)
			ind++;
		PgGeometry key = (PgGeometry)m_key.elementAt(ind);
		boolean bInterpol = (m_anim == null || m_anim.getInterpolType() != 0);
		double t0 = ((Double)m_keyTime.elementAt(ind)).doubleValue();
		if (!bInterpol || ind == numKeys-1 || time <= t0) {
			m_dynamic.blend(1., key, 0., key);
		} else {
			double t1 = ((Double)m_keyTime.elementAt(ind+1)).doubleValue();
			double t = (time-t0)/(t1-t0);
			m_dynamic.blend(1.-t, key, t, (PgGeometry)m_key.elementAt(ind+1));
		}
		m_dynamic.update(m_dynamic);
		return true;
	}

	/** Set the dynamic geometry to the state at the time of the event. */
	public boolean setTime(PsTimeEvent event) {
		return setTime(event.getTime());
	}

	/** Get the animation. */
	public PsAnimation getAnimation() {
		return m_anim;
	}
	/** Inquire whether an animation is set. */
	public boolean hasAnimation() {
		return m_anim != null;
	}
	/** Set the animation. */
	public void setAnimation(PsAnimation anim) {
		m_anim = anim;
	}

	/** Updates of the dynamic geometry end here, others are handled as in PgGeometry. */
	public boolean update(Object event) {
		if (event != null && event == m_dynamic)
			return true;
		return super.update(event);
	}
}
