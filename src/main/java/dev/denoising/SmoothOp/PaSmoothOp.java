/*
 * Starts the smoothing project as a JavaView applet or standalone program and supplies its
 * project, info text and window bounds.
 */
package dev.denoising.SmoothOp;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

public class PaSmoothOp extends PvApplet {

	private static final long serialVersionUID = 1L;
	public PaSmoothOp() { }
	public String getAppletInfo() { return "Name: " + this.getClass().getName() + "\r\n" +
			"Author: " + "\r\n" +
			"Version: " + "\r\n" + "." + "\r\n"; }


         public Rectangle getSizeOfFrame() {
 	      // Frame origin at x 200, y 5, sized 800 by 700 pixels.
 	      return  new Rectangle(200, 5, 800, 700);
 	     }
	public PjProject getProject() { return new PjSmoothOp(); }
	/**
	 * Passes a fresh applet instance to the inherited static launcher.
	 */
	public static void main(String[] args) { main(new PaSmoothOp(), args);}
}
