package belbeLix.apps;

import java.awt.Rectangle;

import jv.object.PsMainFrame;
import jv.project.PjProject;
import jv.project.PvApplet;
import jv.viewer.PvViewer;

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
		// The project is added to its own viewer and main frame here, and only the project is
		// handed back to the applet.
		PjProject proj = new PjRegsmoother();
        PsMainFrame frame = new PsMainFrame("regular map");
		PvViewer viewer = new PvViewer(null, frame);
		viewer.addProject(proj);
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
