package devEZ.projects.neighborhoods;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * Applet that runs PjNeighborhoods inside the viewer, or standalone through main.
 */
public class PaNeighborhoods extends PvApplet {

	/**
	 * Applet info method returns information on the applet.
	 * @return String info with applet info.
	 */
	public String getAppletInfo() {
			StringBuffer buf = new StringBuffer();

			buf.append("Name: ").append(getClass().getName()).append("\r\n");
			buf.append("Author: ").append("Alex Sample").append("\r\n");
			buf.append("Version: ").append("1.00").append("\r\n");
			buf.append("----- Some description what applet is doing -----").append("\r\n");
			return buf.toString();
	}
	/**
	 * Specify size and starting coordinates of frame if applet is run as application.
	 * @return Rectangle with location and size.
	 */
	public Rectangle getSizeOfFrame() {
		// Frame at x=5, y=5, sized 1200 by 800 pixels.
		return new Rectangle(5, 5, 1200, 800); 
	}
	/**
	 * Construct the project to make it run inside viewer.
	 */
	public PjProject getProject() {
		// Returns a new project instance on every call.
		return new PjNeighborhoods();
	}
	/**
	 * Main method to make project be a stand alone program just as well.
	 */
	public static void main(String s[]) {
		PvApplet applet = new PaNeighborhoods();
		// Passes the command-line arguments on to the viewer's standalone launcher.
		PvApplet.main(applet, s);
	}
}
