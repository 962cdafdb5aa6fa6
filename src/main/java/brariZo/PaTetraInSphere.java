package brariZo;

import brariZo.collisionShape.PgSampleOctaCollGeom;
import brariZo.physical.PgPhysicalGeometry;
import brariZo.physicalShape.PgSampleTetraGeom;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.viewer.PvViewer;

/**
 * Applet that simulates PgSampleTetraGeom against a PgSampleOctaCollGeom collision geometry.
 */
public class PaTetraInSphere extends Applet {
    public Frame frame;

    /** The sole viewer of this applet.*/
    public PvViewer viewer;
    @Override
    public void init(){
        super.init();
        // create a viewer and add a project
        viewer= new PvViewer(this,frame);

        PgPhysicalGeometry geom = new PgSampleTetraGeom();
        // The fit potential is set on the descriptor before the geometry is handed to the project,
        // so the simulation starts with that setting.
        geom.getGeometryDescriptor().setFitPotential(1);
        PjSpareParticle project= new PjSpareParticle(geom,new PgSampleOctaCollGeom());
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
     * Starts the viewer in this applet, and is called when the browser
     * has returned to the page containing the applet. If you override
     * this method, you should start the thread executing the display
     * here.
     */
    public void start(){
        // The viewer is only assigned in init, so init must run first.
        viewer.start();
    }
}
