/*
 * Applet entry point that opens a 1200 by 800 frame at (5, 5) and supplies a new PjComplexParallel
 * project. `main` passes a fresh instance and the command-line arguments to the inherited
 * two-argument `main`.
 */
package devEZ.projects.meshingAlg.parallelTest;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

public class PaComplexParallel extends PvApplet {

	public String getAppletInfo() {
		return "Name: " + this.getClass().getName() + "\r\n" + "Author: " + "Alex Sample" + "\r\n" + "Version: "
				+ "1.00" + "\r\n" + "----- Some description what applet is doing -----" + "\r\n";
	}

	public Rectangle getSizeOfFrame() {
		return new Rectangle(5, 5, 1200, 800);
	}

	
	public PjProject getProject() {
		return new PjComplexParallel();
	}
	
	public static void main(String[] args) {
		main(new PaComplexParallel(), args);
	}
}
