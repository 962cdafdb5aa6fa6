package jv.project;

/**
 * Listener of camera events of a display.
 */
public interface PvCameraListenerIf {
	/** Get name of listener. */
	public String getName();
	/** The camera was picked, i.e. the mouse was pressed. */
	public void pickCamera(PvCameraEvent event);
	/** The camera is dragged, i.e. the view changes. */
	public void dragCamera(PvCameraEvent event);
}
