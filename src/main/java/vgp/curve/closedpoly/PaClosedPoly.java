/*
 * Starts the closed isometric polygon demo, either as an applet or as a standalone program:
 * getProject supplies a new PjClosedPoly, and main hands a new instance of this applet to
 * PvApplet.main.
 */
package vgp.curve.closedpoly;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

public class PaClosedPoly extends PvApplet	{


/** Return applet information.
 */
public String getAppletInfo() {
	String info = "Name: "+getClass().getName() + "\r\n";
	info += "Author: " + "Alex Sample" + "\r\n";
	info += "Version: 3.00"+ "\r\n";
	info += "Dynamics of closed polygons with constant edge lengths under motion of dragged vertices." + "\r\n";
	return info;
}

public Rectangle getSizeOfFrame() {
	return super.getSizeOfFrame();
}

/** Create new project.
 */
public PjProject getProject() {
	return new PjClosedPoly();
}

/** Necessary stand alone main method.
 */
public static void main(String args[]) {
	PvApplet.main(new PaClosedPoly(), args);
}
}
