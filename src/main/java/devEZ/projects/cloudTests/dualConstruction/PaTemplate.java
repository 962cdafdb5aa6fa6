/*
 * Starts the project as a JavaView applet: getProject hands the viewer a new PjTemplate, and main
 * launches it through the inherited main in a 1200 by 800 frame placed at (5, 5).
 */
package devEZ.projects.cloudTests.dualConstruction;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

public class PaTemplate extends PvApplet {

	@Override
	public String getAppletInfo() {
		StringBuffer info = new StringBuffer();
		info.append("Name: ").append(this.getClass().getName()).append("\r\n");
		info.append("Author: ").append("Alex Sample").append("\r\n");
		info.append("Version: ").append("1.00").append("\r\n");
		info.append("----- Some description what applet is doing -----")
				.append("\r\n");
		return info.toString();
	}

	@Override
	public Rectangle getSizeOfFrame() {
		return new Rectangle(5, 5, 1200, 800);
	}

	@Override
	public PjProject getProject() {
		return new PjTemplate();
	}

	public static void main(String[] args) {
		main(new PaTemplate(), args);
	}
}
