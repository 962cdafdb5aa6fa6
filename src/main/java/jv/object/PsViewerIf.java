package jv.object;

import java.awt.event.KeyListener;

/**
 * Interface of the viewer as seen from the base classes, e.g. by dialogs
 * which forward key strokes and by panels which export images and models.
 * The viewer is registered in PsConfig, and listens to key strokes.
 */
public interface PsViewerIf extends KeyListener {

	/**
	 * Export the current display or geometry to a file without opening a dialog.
	 * @param	aDialog		id of the export format
	 * @param	fileName	name of file
	 * @return	true on success
	 */
	boolean export(int aDialog, String fileName);

	/**
	 * Export an image of the current display of given size to a file.
	 * @param	aDialog		id of the export format
	 * @param	fileName	name of file
	 * @param	width		width of image
	 * @param	height		height of image
	 * @return	true on success
	 */
	boolean export(int aDialog, String fileName, int width, int height);
}
