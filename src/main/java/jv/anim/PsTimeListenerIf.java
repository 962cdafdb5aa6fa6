package jv.anim;

/**
 * Listener of an animation, which sets its state at each time event.
 */
public interface PsTimeListenerIf {
	/** Get name of listener. */
	public String getName();
	/** Set state of listener to the time of the event. */
	public boolean setTime(PsTimeEvent event);
	/** Get the animation of the listener. */
	public PsAnimation getAnimation();
	/** Inquire whether the listener has an animation. */
	public boolean hasAnimation();
	/** Set the animation of the listener. */
	public void setAnimation(PsAnimation anim);
}
