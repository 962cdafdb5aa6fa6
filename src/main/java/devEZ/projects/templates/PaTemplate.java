package devEZ.projects.templates;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * Applet to run a JavaView project.
 */
public class PaTemplate extends PvApplet {

	/**
	 * Information about the applet.
	 */
	@Override
	public String getAppletInfo() {
		String info = "Name: " + this.getClass().getName() + "\r\n"
				+ "Author: " + "Alex Sample" + "\r\n" + "Version: "
				+ "1.00" + "\r\n"
				+ "----- Some description what applet is doing -----" + "\r\n";
		return info;
	}
	
	/**
	 * Specify position and a frame size of 1200*800 pixels.
	 */
	@Override
	public Rectangle getSizeOfFrame() {
		// Frame origin is 5 pixels in from the top-left corner; width 1200, height 800.
		return new Rectangle(5, 5, 1200, 800);
	}
	
	/**
	 * Overide this method to run the project in another project.
	 */
	@Override
	public PjProject getProject() {
		// A new project is built on each call; return another PjProject subclass here to run that
		// instead.
		return new PjTemplate();
	}
	
	/**
	 * Main method to run the Applet directly in Java as main method.
	 * 
	 * @param args the arguments passed to the program.
	 */
	public static void main(String[] args) {
		PaTemplate applet = new PaTemplate();
		main(applet, args);
	}
}
