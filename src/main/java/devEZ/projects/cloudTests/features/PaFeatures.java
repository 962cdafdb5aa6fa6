package devEZ.projects.cloudTests.features;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * Applet wrapper for the features project. Besides running as an applet it can
 * also be started as an application, see method "main" below.
 */
public class PaFeatures extends PvApplet {
	@Override
	public String getAppletInfo() {
		// The info text holds the class name, author, version and a description, each line ending
		// in CR LF.
		StringBuffer buf = new StringBuffer();
		buf.append("Name: ");
		buf.append(getClass().getName());
		buf.append("\r\n");
		buf.append("Author: ");
		buf.append("Sam Sample");
		buf.append("\r\n");
		buf.append("Version: ");
		buf.append("1.00");
		buf.append("\r\n");
		buf.append("----- Some description what applet is doing -----");
		buf.append("\r\n");
		return buf.toString();
	}

	/**
	 * Specify size of surrounding frame.
	 */
	@Override
	public Rectangle getSizeOfFrame() {
		// The frame's top-left corner is 5 pixels from the screen corner, and it is 1200 by 800
		// pixels.
		return new Rectangle(5, 5, 1200, 800); // Rectangle(X, Y, Width, Height)
	}

	/**
	 * Use the project created in this template. Note, wrong project type might
	 * lead to exceptions.
	 */
	@Override
	public PjProject getProject() {
		// Each call builds a new project, and that project loads the default model from the code
		// base.
		return new PjFeatures(); // empty constructor: use the default file name
	}

	/**
	 * Main method to allow use of project from command line.
	 * 
	 * @param args
	 *            list of arguments passed over from command line
	 */
	public static void main(String[] args) {
		// Exchange command line arguments to the standard JavaView main method.
		main(new PaFeatures(), args);
	}
}
