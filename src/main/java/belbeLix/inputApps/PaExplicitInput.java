package belbeLix.inputApps;

import java.awt.Rectangle;

import jv.object.PsMainFrame;
import jv.project.PjProject;
import jv.project.PvApplet;
import jv.viewer.PvViewer;

public class PaExplicitInput extends PvApplet {
	
	public String getAppletInfo() {
		return "Name: " + getClass().getName() + "\r\n"
		+ "Author: " + "Alex Example" + "\r\n"
		+ "Version: " + "2.00" + "\r\n"
		+ "Applet on Regular Map." + "\r\n";
	}

	/**
	 * Set size of frame preferred by the applet.
	 */
	public Rectangle getSizeOfFrame() {
		// Frame at screen position (200, 5) with width 820 and height 720.
		return new Rectangle(200, 5, 820, 720);
	}
	
	/**
	 * Each call builds a new project and a viewer in its own frame titled "regular map", and
	 * registers the project with that viewer.
	 */
	public PjProject getProject() {
			PjExplicitInput proj = new PjExplicitInput();
			PsMainFrame frame = new PsMainFrame("regular map");
			PvViewer viewer = new PvViewer(null,frame);
			viewer.addProject(proj);
			return proj;
		}

	public static void main(String[] args) {
		main(new PaExplicitInput(), args);
	}
}
