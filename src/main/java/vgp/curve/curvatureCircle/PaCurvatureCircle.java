package vgp.curve.curvatureCircle;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * Applet showing the curvature circle of a curve.
 * <p>
 * In PaCurvatureCircle information about the applet is given
 * in method 'getAppletInfo()' and the actual project that is displayed is
 * initiated in method 'getProject()'.
 */

public class PaCurvatureCircle extends PvApplet {

/**
 * Get information about applet.
 * @return applet info.
 */
public String getAppletInfo() {

	// Each entry ends with a CR-LF pair, so the info string shows one field per line.
	return "Name: " + getClass().getName() + "\r\n" +
		   "Author: "  + "Robin Sample" + "\r\n" +
		   "Version: " + "3.00" + "\r\n" +
		   "Osculating circles"+ "\r\n";
}

/**
 * getSizeOfFrame
 * Defines size of window for this applet.
 * @return Rectangle
 */
public Rectangle getSizeOfFrame() {
	// Keeps the default frame size; override here to size the stand-alone window differently.
	return super.getSizeOfFrame();
}

/**
 * Get applets project, here a PjCurvatureCircle.
 * @return PjProject derived project to this applet.
 */  
public PjProject getProject() {
	// A new project is built on every call, so callers should not expect a shared instance.
	return new PjCurvatureCircle();
}

/**
 * Start applet in stand alone Frame.
 * @param args String[] of arguments given to application.
 */
public static void main(String args[]) {
	// Runs the applet inside its own frame when started as an application.
	PvApplet.main(new PaCurvatureCircle(), args);
}

}
