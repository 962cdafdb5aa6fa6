package syvaNo.atlasConstruction;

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
* Applet that shows the atlas construction project.
*/
public class PaAtlasConstruction extends PvApplet {

    /**
     * This stays null when run as an applet. main sets it to the frame before init.
     */
    public Frame m_frame = null;
    protected PvViewer m_viewer;

    /** Initialization method that will be called after the applet is loaded
      * into the browser.
      */
    public void init() {
        // Here m_frame must already be set when run from main, or the viewer gets no frame.
        m_viewer = new PvViewer(this, m_frame);

	PjAtlasConstruction myProject = new PjAtlasConstruction();

        m_viewer.addProject(   myProject);
	m_viewer.selectProject(myProject);
        m_viewer.showPanel(10);
        m_viewer.showDialog(34);

        setLayout(new BorderLayout());
        // The display canvas fills the applet.
        add(m_viewer.getDisplay().getCanvas(), "Center");

    }


    /** Main method to be called within a Java application.
      * Creates a corresponding Frame with a PsMainFrame
      * and adds an PaAtlasConstruction Panel to it.
      * @param args array of input arguments.
      */
    static public void main(String[] args) {


	PaAtlasConstruction applet = new PaAtlasConstruction();

	PsMainFrame mainFrame = new PsMainFrame(applet, args);
        mainFrame.pack();
        // This must come before init, which passes m_frame to the viewer.
        applet.m_frame = mainFrame;
        applet.init();
        applet.start();

	Point pos = new Point(375, 5);
	Dimension dim = new Dimension(800, 800);	

	mainFrame.setInnerBounds(new Rectangle(pos, dim));
        mainFrame.setVisible(true);
        mainFrame.toFront();

    }

    /** Method that will be called before this applet will be destroyed.
      */
    public void destroy() {
        m_viewer.destroy();
    }

    /** Method that will be called after the applet has been started.
      */
    public void start() {
        m_viewer.start();
    }

    /** Method that will be called after the applet has been stopped.
      */
    public void stop() {
        m_viewer.stop();
    }

    /** Returns info about this applet.
      */
    public String getAppletInfo() {
        return "Applet to build an atlas from point clouds. By J. Doe, R. Roe.";
    }

    /** Project not existing in that context.
      */
    public PjProject getProject() {
        // The project is registered with the viewer in init rather than held by this applet.
        return null;
    }
}
