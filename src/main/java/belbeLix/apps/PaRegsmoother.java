package belbeLix.apps;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * Applet RegularMap
 */
public class PaRegsmoother extends  PvApplet{

   public String getAppletInfo() {
		return "Name: " + getClass().getName() + "\r\n" +
			"Author: " + "Alex Sample" + "\r\n" +
			"Version: " + "2.00" + "\r\n" +
			"Applet on Regular Map." + "\r\n";
	}
    /** Get size of the frame
	 */
	public Rectangle getSizeOfFrame() {

		// Frame placed at x 200, y 5 on screen, 700 by 700 pixels.
		return new Rectangle(200, 5, 700, 700);
	}
	/** Enable viewer options (viewer will be frame *.*)
	 */
	public PjProject getProject() {
		// Only the project is handed back; the viewer of the applet adds it.
		PjProject proj = new PjRegsmoother();
		return proj;
	}
	/** Standard application preparation for viewer management and
	  * frame handling.
	  * @param	args	execution arguments
	  */
	public static void main(String args[]) {
		// Runs the applet as a standalone application.
		main(new PaRegsmoother(), args);
	}

}
