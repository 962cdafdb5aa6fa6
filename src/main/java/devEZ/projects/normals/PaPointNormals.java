/*
 * Starts the PjPointNormals project in a JavaView viewer, either embedded as an applet or as a
 * desktop application through main, and forwards the applet lifecycle calls to that viewer.
 */
package devEZ.projects.normals;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;

import jv.object.PsMainFrame;
import jv.project.PjProject;
import jv.project.PvApplet;
import jv.viewer.PvViewer;

// this is a project applet enabling the usage of the project within a web-page.
public class PaPointNormals extends PvApplet {

    public Frame m_frame = null;
    protected PvViewer m_viewer;

    @Override
    public void init() {
        // m_frame is still null when this runs as an applet; main assigns it before calling init
        // so that the viewer gets the window.
        m_viewer = new PvViewer(this, m_frame);
        PjPointNormals myProject = new PjPointNormals();
        m_viewer.addProject(myProject);
        m_viewer.selectProject(myProject);
        m_viewer.showPanel(10);
        m_viewer.showDialog(34);

        // construct graphic user interface
        setLayout(new BorderLayout());
        add(m_viewer.getDisplay().getCanvas(), BorderLayout.CENTER);
    }

    public static void main(String args[]) {
        PaPointNormals app = new PaPointNormals();
        PsMainFrame frame = new PsMainFrame(app, args);
        frame.pack();
        // Must be set before init, which hands it to the viewer.
        app.m_frame = frame;
        app.init();
        app.start();

        Point framePosition = new Point(375, 5);
        Dimension frameSize = new Dimension(800, 800);
        // set the size of the application on screen
        frame.setInnerBounds(new Rectangle(framePosition, frameSize));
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

    @Override
    public String getAppletInfo() {
        return "Name";
    }

    @Override
    public PjProject getProject() {
        // Returns a fresh project on each call, not the instance that init added to the viewer.
        return new PjPointNormals();
    }

}
