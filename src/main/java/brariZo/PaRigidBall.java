package brariZo;

import brariZo.collisionShape.PgSamplePlaneCollGeom;
import brariZo.physicalShape.PgRigidBall;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.viewer.PvViewer;

/**
 * Applet that simulates PgRigidBall over a sample plane collision geometry.
 */
public class PaRigidBall extends Applet {
    /** The frame running this viewer. */
    public Frame frame;
    /** The sole viewer running in this applet. */
    public PvViewer viewer;

    @Override
    public void init(){
        super.init();
        // create a viewer and add a project
        viewer= new PvViewer(this,frame);
        PjSpareParticle project= new PjSpareParticle(new PgRigidBall(),new PgSamplePlaneCollGeom());
        // The display is set before the project is added and selected.
        project.setDisplay(viewer.getDisplay());
        viewer.addProject(project);
        viewer.selectProject(project);
        // set layout (optional)
        setLayout(new BorderLayout());
        // The cast requires the display to be an AWT Component at runtime, otherwise a
        // ClassCastException is thrown.
        add("Center", (Component) viewer.getDisplay());
	    // add inspector for Info
        add("East",project.assureInspector("Info","_IP"));
    }
    /**
     * Starts the viewer in this applet, which is called by the browser,
     * when entering the page containing this applet. If the
     * viewer is overridden, then it should be started here.
     */
    public void start(){
        // The viewer comes from init, which must run first.
        viewer.start();
    }
}
