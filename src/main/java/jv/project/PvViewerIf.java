package jv.project;

import java.awt.Frame;
import java.awt.Panel;

import jv.object.PsViewerIf;

/**
 * Interface of the viewer which manages displays, projects and panels, and exports displays.
 */
public interface PvViewerIf extends PsViewerIf {
	/** Get the frame of the viewer if running as application. */
	public Frame getFrame();
	/** Get value of the named parameter of the applet or command line. */
	public String getParameter(String parmLabel);
	/** Get current display of viewer. */
	public PvDisplayIf getDisplay();
	/** Inquire whether the display is registered with the viewer. */
	public boolean hasDisplay(PvDisplayIf disp);
	/** Create a new display with the given name. */
	public PvDisplayIf newDisplay(String name);
	/** Create a new display with the given name, optionally in its own frame. */
	public PvDisplayIf newDisplay(String name, boolean bFrame);
	/** Create a new display with the given name, optionally in its own frame and selected. */
	public PvDisplayIf newDisplay(String name, boolean bFrame, boolean bSelect);
	/** Remove display from viewer. */
	public boolean removeDisplay(PvDisplayIf disp);
	/** Get a panel of the viewer, e.g. the project panel. */
	public Panel getPanel(int aPanel);
	/** Show a panel of the control window. */
	public boolean showPanel(int aPanel);
	/** Show a dialog of the viewer. */
	public boolean showDialog(int aDialog);
}
