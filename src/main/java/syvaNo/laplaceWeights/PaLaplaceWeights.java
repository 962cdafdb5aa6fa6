package syvaNo.laplaceWeights;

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
 * Runs as an applet, or standalone through main.
 */
public class PaLaplaceWeights extends PvApplet {
	public Frame m_frame = null;
	protected PvViewer m_viewer;
	
	@Override
  public void init() {
		// create viewer for applet
		this.m_viewer = new PvViewer(this, m_frame);
		//Initialize the Project
		PjLaplaceWeights myProject = new PjLaplaceWeights();
		m_viewer.addProject(myProject);
		m_viewer.selectProject(myProject);
		m_viewer.showPanel(10);
		m_viewer.showDialog(34);
		// create user interface
		setLayout(new BorderLayout());
		// Under "Center", the display canvas takes all the space BorderLayout leaves.
		add(m_viewer.getDisplay().getCanvas(), "Center");
	}
	
  /**
   * Start of java application
   * @param[in] args  arguments from the command line
   */
  public static void main(String[] args) {
  	// Create Applet and Frame
    PaLaplaceWeights app = new PaLaplaceWeights();
    PsMainFrame frame = new PsMainFrame(app,args);
    frame.pack();
		// m_frame must be set before init(), which passes it to the PvViewer.
		app.m_frame = frame;
		// Initialize Applet
		app.init();
		app.start();
		// Change size of Frame
		Point pos = new Point(375, 5);
		Dimension dim = new Dimension(800,800);
		frame.setInnerBounds(new Rectangle(pos, dim));
		frame.setVisible(true);
		frame.toFront();
  }

	@Override
  public void destroy() {
		m_viewer.destroy();
	}
	
	@Override
  public void start() {
		m_viewer.start();
	}
	
	@Override
  public void stop() {
		m_viewer.stop();
	}
  
	/**
	 * Provide applet info.
	 * @return  text string describing the applet.
	 */
	@Override
  public String getAppletInfo() {
		return "Applet to Compute Laplace Weights from KdTrees. By J. Doe, R. Roe.";
	}
	 /**
   * Get currently active project.
   * @return always null.
   */
	@Override
  public PjProject getProject() {
		return null;
	}
}
