package brariZo;

import brariZo.physicalShape.PgSteffenSphere;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.viewer.PvViewer;

/**
 * Applet that simulates PgSteffenSphere without a collision geometry.
 */
public class PaSteffenSphere extends Applet {
    public Frame frame;

  /** The sole viewer of this applet.*/
  public PvViewer viewer;
  @Override
  public void init(){
      super.init();
      // create a viewer and add a project
      viewer= new PvViewer(this,frame);

     // PgEmptySurface has no vertices, so nothing is there to collide with.
     PjSpareParticle project= new PjSpareParticle(new PgSteffenSphere(),new PgEmptySurface());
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
  	 // The viewer is only assigned in init, so init must run first.
  	 viewer.start();
  }
}
