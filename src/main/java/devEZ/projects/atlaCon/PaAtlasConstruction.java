package devEZ.projects.atlaCon;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;

import jv.object.PsMainFrame;
import jv.project.PjProject;
import jv.viewer.PvViewer;

/**
 * Hosts the atlas construction project, either in a browser through init or standalone through
 * main.
 */
public class PaAtlasConstruction extends Applet {

    /**
     * The parental frame containing this applet. This is null, when the applet is run within a web browser.
     */
    public Frame m_frame = null;
    protected PvViewer m_viewer;

    /**
     * The init routine is called from the browser if embedded as html into a web page. If used as application the main routine is executed instead.
     *
     */
    public void init() {
        // set up viewer and its interface:

        m_viewer = new PvViewer(this, m_frame);
        PjAtlasConstruction myProject = new PjAtlasConstruction();
        m_viewer.addProject(myProject);
        m_viewer.selectProject(myProject);
        m_viewer.showPanel(10);
        m_viewer.showDialog(34);
        setLayout(new BorderLayout());
        // Only the display canvas goes into the applet; panels and dialogs come from the viewer.
        add(m_viewer.getDisplay().getCanvas(), BorderLayout.CENTER);
    }

    /**
     * The main routine is called when the applet is started as application from the command line.
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {
        PaAtlasConstruction app = new PaAtlasConstruction(); 
        // Create a parental frame and let site and title be set according to command line arguments.
        PsMainFrame frame = new PsMainFrame(app, args);
        frame.pack();
        // Must be set before app.init(), because init hands m_frame to the PvViewer.
        app.m_frame = frame;
        // Initialize the Browser GUI.
        app.init();
        // Call start() from Applet.class.
        app.start();
        //Show frame here to avoid Panning of Display at Startup (called bei canvas!!!).
        Point framePosition = new Point(375,5);
        Dimension frameSize = new Dimension(800,800);
        frame.setInnerBounds(new Rectangle(framePosition, frameSize));
        frame.setVisible(true);
        frame.toFront();
    }

    /**
     * Stop and destroy all threads.
     */
    public void destroy() {
        // Requires init to have run; m_viewer is assigned only there. The same holds for start and
        // stop.
        m_viewer.destroy();
    }

    /**
     * Throw the viewer's starting mechanism, if not yet running. see also: PjProject.start(PvViewer)
     */
    public void start() {
        m_viewer.start();
    }

    /**
     * Stops the viewer's call-back timer from calling start. see also: PjProject.stop(PvViewer)
     */
    public void stop() {
        m_viewer.stop();
    }

    /**
     * Returns the applet's info
     */
    public String getAppletInfo() {
        return "Applet to build an atlas from point clouds. By J. Doe, R. Roe.";
    }

    public PjProject getProject(){
        // Always returns null; the project made in init is not kept in a field.
        return null;
    }
}
