package jv.project;

import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Object which paints itself on top of a display image and receives the mouse events of the display.
 */
public interface PvDisplayOverlayIf extends MouseListener, MouseMotionListener {
	/** Paint overlay into the given rectangle of the display. */
	public void paintOverlay(Graphics g, int leftInset, int topInset, int width, int height);
}
