package brariZo;

import brariZo.collisionShape.PgSamplePlaneCollGeom;
import brariZo.physical.PgPhysicalElementSet;
import brariZo.physicalShape.PgGoAround;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.object.PsPanel;
import jv.viewer.PvViewer;

/**
 * Applet that simulates PgGoAround on a sample plane and shows two inspectors.
 */
public class PaGoAround extends Applet {
	/** The frame that this viewer is running in.*/
  public Frame frame;
  /** The sole viewer of this applet.*/
  public PvViewer viewer;
  @Override
  public void init(){
      super.init();
      // create a viewer and add a project
      viewer= new PvViewer(this,frame);

      // Kept in a local variable so its own inspector can sit next to the project's.
      PgPhysicalElementSet geom = new PgGoAround();
      PjSpareParticle project= new PjSpareParticle(geom,new PgSamplePlaneCollGeom());

      project.setDisplay(viewer.getDisplay());
      viewer.addProject(project);
      viewer.selectProject(project);
      
      // customize layout (optional)
      setLayout(new BorderLayout());
      add("Center", (Component) viewer.getDisplay());
      
      // Both inspectors share one panel because a BorderLayout region shows only one component,
      // and a second add to East would replace the first.
      PsPanel p = new PsPanel();
      p.add(project.assureInspector("Info","_IP"));
      p.add(geom.assureInspector("Info","_IP"));
      
      add("East",p);
  }
  /**
   * Starts the viewer in this applet, and is called when the browser
   * has returned to the page containing the applet. If you override
   * this method, you should start the thread executing the display
   * here.
   */
  public void start(){
  	 viewer.start();
  }
}
