package jv.velroLin;

import java.io.File;

/**
 * Listener of files dropped onto a component.
 */
public interface PsDropListenerIf {
	/** Files were dropped onto the component. */
	public void filesDropped(File[] files);
}
