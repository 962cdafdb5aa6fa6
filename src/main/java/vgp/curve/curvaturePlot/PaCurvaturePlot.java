package vgp.curve.curvaturePlot;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * Applet to display the curvature plot project.
 * <p>
 * In PaCurvaturePlot information about the applet is given
 * in method 'getAppletInfo()' and the actual project that is displayed is
 * initiated in method 'getProject()'.
 */

public class PaCurvaturePlot extends  PvApplet {

/**
 * Get information about applet.
 */
public String getAppletInfo() {
	// Fields are separated by CR-LF pairs, so the info shows one field per line.
	return	"Name: " + getClass().getName() + "\r\n" +
			"Author: "  + "Casey Placeholder" + "\r\n" +
			"Version: " + "3.00" + "\r\n" +
			"Applet demonstrates curvPloting of a JavaView animation" 
			+ "\r\n";
}

/**
 * getSizeOfFrame
 * Defines size of window for this applet.
 * @return Rectangle
 */
public Rectangle getSizeOfFrame() {
	// Keeps the default frame size of the base applet.
	return super.getSizeOfFrame();
}

/**
 * Get applets project, here a PjCurvaturePlot.
 * @see PjCurvaturePlot
 * @return PjProject	Returns the project specified by the Applet.
 */
public PjProject getProject() {
	// Each call creates a new project.
	return new PjCurvaturePlot();
}


/**
 * Start applet in stand alone Frame.
 * @param args String[] of arguments given to application.
 */
public static void main(String args[]) {
	// Lets the applet run in a stand-alone frame as an application.
	PvApplet.main(new PaCurvaturePlot(), args);
}

}
