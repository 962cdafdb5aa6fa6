package jv.project;

import java.awt.Image;

/**
 * External renderer of a display, e.g. an OpenGL canvas, which draws the geometries of
 * the display and hands out its rendered image.
 */
public interface PvDisplayHandlerIf {
	/** Set the display whose geometries are rendered. */
	public void setDisplay(PvDisplayIf disp);
	/** The settings of the display have changed. */
	public void updateDisplay(PvDisplayIf disp);
	/** Add geometry with the given drawing order; special geometries are e.g. axes. */
	public void addGeometry(PgGeometryIf geom, int drawingOrder, boolean bSpecial);
	/** Remove geometry. */
	public void removeGeometry(PgGeometryIf geom);
	/** Select geometry. */
	public void selectGeometry(PgGeometryIf geom);
	/** The geometry has changed. */
	public void updateGeometry(PgGeometryIf geom);
	/** Render into an image instead of the screen, or back. */
	public void toImage(boolean bEnableRenderImage);
	/**
	 * Get the rendered image, or null if not yet available.
	 * @param bClear if true the image is handed out and cleared in the renderer.
	 */
	public Image getImage(boolean bClear);
}
