/*
 * Shows the QuadCover project in a JavaView viewer, its display in the centre and its panel to the
 * east; main supplies the frame that an applet run lacks, then runs init and start in order.
 */
package brilaLio.apps;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

/**
 * QuadCover.
 */
public class PaQuadCover extends Applet {
	public Frame		frame;
	public PvViewer		viewer;

	/**
	 * Initialization.
	 */
	public void init() {
		viewer = new PvViewer(this, frame);
		PjQuadCover project = new PjQuadCover();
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
		PaQuadCover app = new PaQuadCover();
		Frame frame = new PsMainFrame(app, args);
		frame.setTitle("QuadCover");
		frame.pack();
		// Has to precede init, which passes this field to the viewer it creates.
		app.frame = frame;
		app.init();
		app.start();
		// Replaces the size chosen by pack.
		frame.setSize(1024, 800);
		frame.setLocation(400, 0);
		frame.setVisible(true);
	}
}
