package brariZo;

import brariZo.collisionShape.PgSamplePlaneCollGeom;
import brariZo.physicalShape.PgWalkingTetra;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.viewer.PvViewer;

/**
 * Applet that simulates PgWalkingTetra over a sample plane collision geometry.
 */
public class PaWalkingTetra extends Applet {

    public Frame frame;

    /** The sole viewer of this applet.*/
    public PvViewer viewer;
    @Override
    public void init(){
        super.init();
        // create a viewer and add a project
        viewer= new PvViewer(this,frame);
        PjSpareParticle project= 
            new PjSpareParticle(new PgWalkingTetra(),
                                new PgSamplePlaneCollGeom());
        // The display is set before the project is added and selected.
        project.setDisplay(viewer.getDisplay());
        viewer.addProject(project);
        viewer.selectProject(project);
        // customize layout (optional)
        setLayout(new BorderLayout());
        add("Center", (Component) viewer.getDisplay());
   	    // add inspector for Info
        add("East",project.assureInspector("Info","_IP"));
    }
    /**
     * Starts the viewer in this applet, and is called when the browser
     * has returned to the page containing the applet. If you override
     * this method, you should start the thread executing the display
     * here.
     */
    public void start(){
  	 // The viewer comes from init, so calling this first throws a NullPointerException.
  	 viewer.start();
    }
}
