/*
 * Shows a PjQCFrameField project in a viewer, either as an applet or standalone: init builds the
 * viewer, adds and selects the project, and lays out its display and panel; main wraps the applet
 * in a frame, then calls init and start.
 */
package brilaLio.apps.qcFrameField;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

/**
 * QuadCover Frame Field.
 */
public class PaQCFrameField extends Applet {
	public Frame		frame;
	public PvViewer		viewer;

	/**
	 * Initialization.
	 */
	public void init() {
		viewer = new PvViewer(this, frame);
		PjQCFrameField project = new PjQCFrameField();
		viewer.addProject(project);
		viewer.selectProject(project);
		setLayout(new BorderLayout());
		add("Center", (Component) viewer.getDisplay());
		add("East", viewer.getPanel(10));
	}

	public void start() {
		viewer.start();
	}

	/**
	 * Main method making this a stand alone application.
	 * @param args input arguments of main
	 */
	public static void main(String[] args) {
		PaQCFrameField app = new PaQCFrameField();
		Frame frame = new PsMainFrame(app, args);
		frame.setTitle("QuadCover Frame Field");
		frame.pack();
		// Must come before init, which hands this frame to the viewer; when a browser runs the
		// applet, it stays null.
		app.frame = frame;
		app.init();
		app.start();
		frame.setSize(1024, 800);
		frame.setLocation(400, 0);
		frame.setVisible(true);
	}
}
