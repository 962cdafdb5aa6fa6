package vgp.vector.translation;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * This little applet demonstrates the idea of parallel transport on surfaces.
 * A vector is translated from the base point along a polygon on the surface.
 **/
public class PaTranslation extends PvApplet {

	public PaTranslation() {
	}

	public String getAppletInfo() {
		return "Name: " + this.getClass().getName() + "\r\n" +
		"Author: " + "Jane Doe, John Roe" + "\r\n" +
		"Version: " + "4.00" + "\r\n"+
		"Pick a polygon on a surface and parallel" + "\r\n" +
		"translate a vector long the polygon" + "\r\n";
	}
	public Rectangle getSizeOfFrame() {
		return super.getSizeOfFrame();
	}
	/**
	 * Every call builds a new project, so nothing is shared between calls.
	 */
	public PjProject getProject() {
		//	allocate an empty project
		return new PjTranslation();
	}
	/**
	 * Lets the demo run as a standalone application; the applet and the command-line arguments go
	 * to PvApplet.main.
	 */
	public static void main(String args[]) {
        PvApplet.main(new PaTranslation(),args);
    }
}
