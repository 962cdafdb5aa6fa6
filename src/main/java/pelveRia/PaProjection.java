/*
 * Shows one PjProjection project in a JavaView viewer, whose display fills the center and whose
 * control panel sits on the east side. It runs as an applet or, through main, inside its own
 * window.
 */
package pelveRia;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

public class PaProjection extends Applet {
    // Individual frame of application.
    public Frame              frame;
    // Single viewer of application, manages projects.
    public PvViewer            viewer;

    public PaProjection() {
    }

    public void init() {
        this.viewer = new PvViewer(this, this.frame);
        PjProjection project = new PjProjection();
        this.viewer.addProject(project);
        this.viewer.selectProject(project);

        // Build viewer.
        this.setLayout(new BorderLayout());
        // The display is typed as an interface, so the cast assumes it is an AWT Component that
        // can be laid out.
        this.add("Center", (Component) this.viewer.getDisplay());
        this.add("East", this.viewer.getPanel(10));
    }

    public void start() {
        this.viewer.start();
    }

    public static void main(String[] args) {
        PaProjection self = new PaProjection();
        Frame frame = new PsMainFrame(self, args);
        frame.setTitle("Projection");
        frame.pack();
        // The frame must be assigned before init(), which passes it to the PvViewer constructor.
        self.frame = frame;
        self.init();
        self.start();
        frame.setSize(800,800);
        frame.setLocation(400,0);
        frame.setVisible(true);
    }
}
