/*
 * Runs the point-shooting demo as an applet, or as a standalone window through main. init builds a
 * viewer, adds and selects the points project, and places the display in the center with the
 * control panel to the east. start then starts the viewer.
 */
package rentaNia;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

/**
 *  Example illustrating how to find point on a surface via simple projection.
 */

public class PaShootPoints extends Applet {

	public Frame frame;
	public PvViewer viewer;

	public PaShootPoints() {
		super();
	}

	public void init() {
		viewer = new PvViewer(this, frame);
		PjShootPoints project = new PjShootPoints();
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
		PaShootPoints app = new PaShootPoints();
		Frame frame = new PsMainFrame(app, args);

		frame.setTitle("Shoot Points");
		frame.pack();
		// The frame must be set before init, which hands it to the viewer, and start must run
		// after init, which creates the viewer.
		app.frame = frame;
		app.init();
		app.start();
		frame.setSize(800, 800);
		frame.setLocation(400, 0);
		frame.setVisible(true);
	}
}
