package devEZ.projects.voronoiDelaunay;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

/**
 * Applet to run a JavaView project.
 */
public class PaHull2VD extends Applet {

	/**
	 * Frame of applet if in main mode.
	 */
	public Frame m_frame = null;
	/**
	 * Viewer with menus.
	 */
	protected PvViewer m_viewer;

	/**
	 * Initialize applet by creating project viewer.
	 */
	@Override
	public void init() {
		// Set viewer.
		m_viewer = new PvViewer(this, m_frame);
		// This applet builds its own PvViewer and project instead of extending PvApplet.
		PjHull2VD myProject = new PjHull2VD();
		m_viewer.addProject(myProject);
		m_viewer.selectProject(myProject);
		// Init viewer which will run the applet.
		m_viewer.showPanel(10);
		m_viewer.showDialog(34);
		// Add viewer to applet.
		setLayout(new BorderLayout());
		add(m_viewer.getDisplay().getCanvas(), "Center");
	}

	/**
	 * Main method to run the Applet directly in Java as main method.
	 * 
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		PaHull2VD applet = new PaHull2VD();
		PsMainFrame frame = new PsMainFrame(applet, args);
		frame.pack();
		// Must be set before init, which passes m_frame to the PvViewer constructor; when run as
		// an applet it stays null.
		applet.m_frame = frame;
		applet.init();
		applet.start();
		Point position = new Point(375, 5);
		Dimension size = new Dimension(800, 800);
		Rectangle bounds = new Rectangle(position, size);
		// Applied after pack, so the 800 by 800 inner area at (375, 5) replaces the packed size.
		frame.setInnerBounds(bounds);
		frame.setVisible(true);
		frame.toFront();
	}

	/**
	 * Destroy method of the applet, in case of run as applet.
	 */
	@Override
	public void destroy() {
		// The lifecycle methods all forward to the viewer, so init must have run before them.
		m_viewer.destroy();
	}

	/**
	 * Start method of the applet, in case of run as applet.
	 */
	@Override
	public void start() {
		m_viewer.start();
	}

	/**
	 * Stop method of the applet, in case of run as applet.
	 */
	@Override
	public void stop() {
		m_viewer.stop();
	}

}
