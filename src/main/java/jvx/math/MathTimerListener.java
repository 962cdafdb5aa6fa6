package jvx.math;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;

public class MathTimerListener extends MathListener 
						   implements PsTimeListenerIf {
	
	/**
	 * Only stored and returned; never used to drive the time.
	 */
	protected PsAnimation m_anim = null;
	
	/**
	 * Set the time.
	 * @param te PsTimeEvent the time event.
	 * @return true, if the time could be set, false otherwise.
	 */
	public boolean setTime(PsTimeEvent te) {	
		// The time is wrapped as a Double because perform takes an Object.
		perform(getHandler("setTime"), new Double(te.getTime()));
		// Always reports success, even with no handler or a failed evaluation.
		return(true);
	}

	/**
	 * Get the animation.
	 * @return PsAnimation the animation.
	 */
	public PsAnimation getAnimation() {
		return(m_anim);
	}

	/**
	 * Has an animation.
	 * @return true, if an animation is assigned, false otherwise.
	 */
	public boolean hasAnimation() {
		if (m_anim != null) return(true);
		else return(false);
	}

	/**
	 * Set animation.
	 * Set an animation to suport the time mechanism.
	 * @param anim PsAnimation, the animation.
	 */
	public void setAnimation(PsAnimation anim) {
		m_anim = anim;
	}
}
