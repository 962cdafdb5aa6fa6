package belbeLix.inputApps;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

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
	 * Each call builds a new project, which the viewer of the applet adds.
	 */
	public PjProject getProject() {
			PjExplicitInput proj = new PjExplicitInput();
			return proj;
		}

	public static void main(String[] args) {
		main(new PaExplicitInput(), args);
	}
}
