package brariZo;

import brariZo.collisionShape.PgBigBoxGeom;
import brariZo.physicalShape.PgSampleWalkerGeom;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.viewer.PvViewer;

/**
 * Applet that simulates PgSampleWalkerGeom inside a PgBigBoxGeom collision geometry.
 */
public class PaWalker extends Applet {
    public Frame frame;

    /** The sole viewer of this applet.*/
    public PvViewer viewer;
    @Override
    public void init(){
        super.init();
        // create a viewer and add a project
        viewer= new PvViewer(this,frame);
        PjSpareParticle project= 
             new PjSpareParticle(new PgSampleWalkerGeom(),
                                 new PgBigBoxGeom());
        // The display is set before the project is added and selected.
        project.setDisplay(viewer.getDisplay());
        viewer.addProject(project);
        viewer.selectProject(project);
        // set layout (optional)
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
        // The viewer is only assigned in init, so init must run first.
        viewer.start();
    }
}
