/*
 * Wraps a PjPointSetDenoising project in a PvApplet so it can run from the command line, supplying
 * info text and window bounds.
 */
package syvaNo.pointSetDenoising;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

public class PaPointSetDenoising extends PvApplet {

	private static final long serialVersionUID = 1L;
	
	@Override
	public String getAppletInfo() {
		return "Name: " + this.getClass().getName() + "\r\n" + "Author: "
				+ "Jane Doe" + "\r\n" + "Version: " + "1.00" + "\r\n"
				+ "----- Some description what applet is doing -----" + "\r\n";
	}

	@Override
	public Rectangle getSizeOfFrame() {
		// Window origin (5, 5), 1000 wide, 800 high.
		return new Rectangle(5, 5, 1000, 800);
	}

	@Override
	public PjProject getProject() {
		// Each call creates a new project instance.
		return new PjPointSetDenoising();
	}
	
	/**
	 * Main method for running this Applet/Application from the command line.
	 */
	public static void main(String[] args) {
		main(new PaPointSetDenoising(), args);
	}
}
