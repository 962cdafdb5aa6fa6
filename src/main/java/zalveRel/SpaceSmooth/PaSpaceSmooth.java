package zalveRel.SpaceSmooth;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

public class PaSpaceSmooth extends PvApplet {

	private static final long serialVersionUID = 1L;
	/**
	 * Standard constructor, no initialization done here.
	 */
	public PaSpaceSmooth() {
		super();
	}

	/**
	 * Applet information.
	 * 
	 * @return applet info
	 */
	public String getAppletInfo() {
		// Each field of the info text ends with a CR LF pair.
		return "Name: " + getClass().getName() + "\r\n"
		+ "Author: Alex Doe\r\n" + "Version: 1.00"
		+ "\r\n";
	}

	/**
	 * This method returns size of the main frame surrounding this applet if
	 * running in application mode.
	 * 
	 * @return size of main frame if applet runs in application mode
	 */
	public Rectangle getSizeOfFrame() {
		// Frame bounds in application mode: left edge at x=1200, top at y=5, 1000 wide and 800
		// high.
		return new Rectangle(1200, 5, 1000, 800);
	}

	/**
	 * Returns the PJ project which is used with this applet.
	 */
	public PjProject getProject() {
		// Builds a new project on every call, so each call yields a separate project instance.
		return new PjSpaceSmooth();
	}

	/**
	 * The main method starting the application in case this Panel is run as an
	 * application.
	 * 
	 * @param args
	 *            command line arguments
	 */
	public static void main(String[] args) {
		// Create applet instance.
		PaSpaceSmooth applet = new PaSpaceSmooth();
		// Call main to initialize Frame surrounding the Panel.
		main(applet, args);
	}
}
