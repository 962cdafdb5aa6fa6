package zalveRel.robustDenoising;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

import tordaTia.PjRobustDenoising;

public class PaRobustDenoising extends PvApplet {
	private static final long serialVersionUID = 1L;

	/**
	 * This method supplies an info text for the Browser.
	 * @return String info containing the display info.
	 */
	public String getAppletInfo() {
		// Author and version lines are left empty.
		String info = 
			"Name: " + getClass().getName() + "\r\n" +
			"Author: " + "\r\n" +
			"Version: " + "\r\n" +
			"." + "\r\n";
		return info;
	}
	
	/**
	 * This method overrides the default dimension of the frame.
	 * @return position and size of the frame
	 */
	public Rectangle getSizeOfFrame() {
		// The frame is placed at x=200, y=5 and is 800 wide by 700 high.
		return new Rectangle( 200, 5, 800, 700);
	}

	/** 
	 * Create application specific Project which is loaded at startup.
	 * @return jv.project.PjProject instance of the Project
	 */
	public PjProject getProject() {
		return new PjRobustDenoising();
	}
	
	/**
	 * Main method to enable to run the applet in other environments than in a browser,
	 * i.e. as stand-alone Java application.
	 */
	public static void main(String[] args) {
		// Calls PvApplet's two-argument main with a new applet, so this does not recurse.
		main(new PaRobustDenoising(), args);
	}
}
