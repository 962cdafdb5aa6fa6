package brariZo;

import brariZo.collisionShape.PgBoxCollGeom;
import brariZo.physicalShape.PgAutomobile;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.viewer.PvViewer;

/**
 * Applet that simulates PgAutomobile inside a PgBoxCollGeom collision geometry.
 */
public class PaTetraWithWheel extends Applet {
    public Frame frame;

    /** The sole viewer of this applet.*/
    public PvViewer viewer;
    @Override
    public void init(){
        super.init();
        // create a viewer and add a project
        viewer= new PvViewer(this,frame);
        PjSpareParticle project= new PjSpareParticle(new PgAutomobile(),
                                                     new PgBoxCollGeom());
        // The display is set before the project is added and selected.
        project.setDisplay(viewer.getDisplay());
        viewer.addProject(project);
        viewer.selectProject(project);
        // customize layout and add inspector for Info
        setLayout(new BorderLayout());
        add("Center", (Component) viewer.getDisplay());
        add("East",project.assureInspector("Info","_IP"));
    }
    /**
     * Starts the viewer in this applet, which is called by the browser,
     * when entering the page containing this applet. If the
     * viewer is overridden, then it should be started here.
     */
    public void start(){
        // The viewer comes from init, so calling this first throws a NullPointerException.
        viewer.start();
    }
}
