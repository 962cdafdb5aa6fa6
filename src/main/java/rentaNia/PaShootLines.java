/*
 * Runs the line-drawing demo as an applet, or as a standalone window through main. init builds a
 * viewer, adds and selects the line project, and places the display in the center with the control
 * panel to the east. start then starts the viewer.
 */
package rentaNia;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

/**
 *  Example illustrating how to draw lines on surfaces.
 */

public class PaShootLines extends Applet {

	public Frame frame;
	public PvViewer viewer;

	public PaShootLines() {
		super();
	}

	public void init() {
		viewer = new PvViewer(this, frame);
		PjShootLines project = new PjShootLines();
		viewer.addProject(project);
		viewer.selectProject(project);

		setLayout(new BorderLayout());
		add("Center", (Component) viewer.getDisplay());
		add("East", viewer.getPanel(10));
	}

	public void start() {
		viewer.start();
	}

	public static void main(String args[]) {
		PaShootLines app = new PaShootLines();
		Frame frame = new PsMainFrame(app, args);

		frame.setTitle("ShootLines");
		frame.pack();
		// The frame is assigned before init because init passes it to the viewer constructor.
		app.frame = frame;
		app.init();
		app.start();
		frame.setSize(800, 800);
		frame.setLocation(400, 0);
		frame.setVisible(true);
	}
}
