package syvaNo.mlsProcedure;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;

import jv.object.PsMainFrame;
import jv.project.PjProject;
import jv.project.PvApplet;
import jv.viewer.PvViewer;

/**
 * A Standalone Application for running the MLS procedure with a GUI
 */
public class PaMlsProcedure extends PvApplet
{

	public Frame m_frame = null;

	protected PvViewer m_viewer;

	/**
	 * SetUp MainFrame
	 */
	@Override
	public void init()
	{
		m_viewer = new PvViewer(this, m_frame);
		PjMlsProcedure myProject;

		// Setup project.
		myProject = new PjMlsProcedure();
		m_viewer.addProject(myProject);

		// Select it.
		m_viewer.selectProject(myProject);
		m_viewer.showPanel(10); // Show information panel for PsViewer.
		m_viewer.showDialog(2 | 32); // Show dialogs.

		// Put viewer in applet gui.
		setLayout(new BorderLayout());
		add(m_viewer.getDisplay().getCanvas(), BorderLayout.CENTER);
	}

	/**
	 * Main method to run as an application.
	 * 
	 * @param argv
	 */
	public static void main(String[] argv)
	{
		// Create standalone application
		PaMlsProcedure myApplet = new PaMlsProcedure();
		PsMainFrame frame = new PsMainFrame(myApplet, argv);
		frame.pack();
		// m_frame must be set before init(), because init() passes it to the PvViewer constructor.
		myApplet.m_frame = frame;
		// When run as an application no applet container calls init() and start(), so main calls
		// them itself.
		myApplet.init();
		myApplet.start();
		Point pos = new Point(375, 5);
		Dimension dim = new Dimension(800, 800);
		frame.setInnerBounds(new Rectangle(pos, dim));
		frame.setVisible(true);
		frame.toFront();
	}

	/**
	 * Java run calls destroy method at the end.
	 */
	@Override
	public void destroy()
	{
		// Assumes init() has run; m_viewer is null until then.
		m_viewer.destroy();
	}

	@Override
	public void start()
	{
		m_viewer.start();
	}

	@Override
	public void stop()
	{
		m_viewer.stop();
	}

	/**
	 * Here you can provide some information about your applet.
	 */
	@Override
	public String getAppletInfo()
	{
		return "Applet to run the MLS procedure. By J. Doe.";
	}

	@Override
	public PjProject getProject()
	{
		// The project is handed to the viewer in init() but not kept in a field, so this returns
		// null.
		return null;
	}

}
