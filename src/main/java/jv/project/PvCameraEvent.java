package jv.project;

import java.awt.Point;

import jv.vecmath.PdVector;

/**
 * Event sent by a display to its camera listeners when its camera is picked or dragged.
 */
public class PvCameraEvent {
	/** Display whose camera has changed. */
	protected PvDisplayIf m_source;
	/** Up vector of the camera at the event. */
	protected PdVector m_upVector;

	/** Mouse position in the display. */
	protected Point m_location;

	/** Create an event of the camera of the given display, at the given mouse position. */
	public PvCameraEvent(PvDisplayIf source, PdVector upVector, Point location) {
		m_source = source;
		m_upVector = upVector;
		m_location = location;
	}
	/** Get the mouse position in the display, may be null. */
	public Point getLocation() { return m_location; }
	/** Get the display whose camera has changed. */
	public PvDisplayIf getSource() { return m_source; }
	/** Get the up vector of the camera, a copy which the receiver may change. */
	public PdVector getUpVector() { return m_upVector; }
}
