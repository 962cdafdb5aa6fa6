package sellaTro;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * Applet visualizing complex functions by domain coloring.
 */
public class PaDomainColoring extends PvApplet {
	/**
	 * Returns name, version and a short description of the applet.
	 */
	public String getAppletInfo() {
		return "Name: " + this.getClass().getName() + "\r\n"
				+ "Version: " + "1.00" + "\r\n"
				+ "Domain coloring of complex functions." + "\r\n";
	}

	/**
	 * Returns the domain coloring project.
	 */
	public PjProject getProject() {
		return new PjDomainColoring();
	}

	/**
	 * Standalone start of the applet.
	 */
	public static void main(String[] args) {
		main(new PaDomainColoring(), args);
	}
}
