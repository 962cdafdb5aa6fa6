package brariZo;

import brariZo.collisionShape.PgSamplePlaneCollGeom;
import brariZo.physicalShape.PgSpinningGyro;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.viewer.PvViewer;

/**
 * Applet that simulates PgSpinningGyro over a sample plane collision geometry.
 */
public class PaGyro extends Applet {
	/** The frame that this viewer is running in.*/
 public Frame frame;
 /** The sole viewer of this applet.*/
 public PvViewer viewer;
 @Override
 public void init(){
     super.init();
     // create a viewer and add a project
     viewer= new PvViewer(this,frame);

    PjSpareParticle project= new PjSpareParticle(new PgSpinningGyro(),new PgSamplePlaneCollGeom());
     // The display must be set before the project is added and selected.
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
 	 // The viewer is only assigned in init, so calling this first throws a NullPointerException.
 	 viewer.start();
 }
}
