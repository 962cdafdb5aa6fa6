package syvaNo.turingPattern;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;

import jv.object.PsMainFrame;
import jv.project.PjProject;
import jv.project.PvApplet;
import jv.viewer.PvViewer;

public class PaTuringPattern extends PvApplet {
  public Frame m_frame = null;

  /**
   * Object to show project
   */
  protected PvViewer m_viewer;

  /**
   * Default constructor.
   */
  public PaTuringPattern() {
    super();
  }

  public void init() {
    // Create viewer.
    m_viewer = new PvViewer(this, m_frame);

    // Create and show new empty project.
    PjTuringPattern myProject = new PjTuringPattern();

    // Add empty project to viewer.
    m_viewer.addProject(myProject);

    // Make it active project.
    m_viewer.selectProject(myProject);

    // Make sure info inspector is visible.
    m_viewer.showPanel(10);

    // Show main dialog.
    m_viewer.showDialog(34);

    // Add display panel to this applet.
    setLayout(new BorderLayout());
    add(m_viewer.getDisplay().getCanvas(), "Center");
  }

  /**
   * The frame is created first because init passes m_frame to the viewer, and init must run before
   * start, which uses m_viewer.
   */
  public static void main(String[] argv) {
    PaTuringPattern app = new PaTuringPattern();
    PsMainFrame frame = new PsMainFrame(app, argv);
    frame.pack();
    app.m_frame = frame;
    app.init();
    app.start();

    // Resize the main frame.
    Point framePosition = new Point(375, 5);
    Dimension frameSize = new Dimension(800, 800);
    Rectangle rect = new Rectangle(framePosition, frameSize);
    // The frame is placed at (375, 5) with an 800 x 800 inner area, only after init and start, and
    // then shown and raised.
    frame.setInnerBounds(rect);
    frame.setVisible(true);
    frame.toFront();
  }

  /**
   * These lifecycle calls are forwarded to the viewer and need init to have run first, since
   * m_viewer is only assigned there.
   */
  public void destroy() {
    m_viewer.destroy();
  }

  public void start() {
    m_viewer.start();
  }

  public void stop() {
    m_viewer.stop();
  }

  public String getAppletInfo() {
    return "Applet to visualize a scalar field given by a CSV file using the Marching Cubes algorithm. By J. Mustermann.";
  }

  public PjProject getProject() {
    return null;
  }
}
