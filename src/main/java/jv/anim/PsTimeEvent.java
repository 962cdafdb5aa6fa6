package jv.anim;

/**
 * Event sent by an animation to its time listeners at each time step.
 */
public class PsTimeEvent {
	/** Time of the event. */
	protected double m_time;

	/** Create an event at the given time. */
	public PsTimeEvent(double time) {
		m_time = time;
	}
	/** Get time of the event. */
	public double getTime() {
		return m_time;
	}
}
