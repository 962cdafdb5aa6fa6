package cyreRia;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * Calculate 3D Chladni functions with jvx.
 */
public class PaChladniMarchingCubes extends PvApplet {

	/**
	 * Provide information about this application.
	 * @return String with information about application.
	 */
	public String getAppletInfo()	{
		StringBuffer buf = new StringBuffer();
		buf.append("Name: "); 		buf.append(this.getClass().getName());
		buf.append("\r\n");
		buf.append("Author: "); 	buf.append("Jane Doe, John Roe");
		buf.append("\r\n");
		buf.append("Version: ");	buf.append("3.0");
		buf.append("\r\n");
		buf.append("Three-dimensional Chladni Figures using Marching Cubes algorithm.");
		buf.append("\r\n");
		return buf.toString();
	}
	
	/**
	 * Return preferred size of frame if application runs as standalone application.
	 * @return Rectangle with preferred size of frame.
	 */
	public Rectangle getSizeOfFrame() {
		// The frame is placed at x 375, y 5, with width 800 and height 600.
		return new Rectangle(375, 5, 800, 600);
	}
	
	/**
	 * Return new default project.
	 * @return new Project.
	 */
	public PjProject getProject() {
		// Each call builds a fresh project rather than reusing an existing one.
		return new PjChladniMarchingCubes(); 
	}

	/**
	 * Main method, starts the application standalone.
	 * @param argv command line arguments passed on to the applet.
	 */ 	
	public static void main (String argv[]) {
		PaChladniMarchingCubes applet = new PaChladniMarchingCubes();
		// Passes this instance and the command line arguments to the inherited launcher, which
		// runs it standalone.
		applet.main(applet, argv);
	}

}
