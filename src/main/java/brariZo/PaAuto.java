package brariZo;

import brariZo.collisionShape.PgBigBoxGeom;
import brariZo.physicalShape.PgAutoGeom;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.viewer.PvViewer;

/**
 * Applet that simulates a PgAutoGeom inside a PgBigBoxGeom collision geometry in a single viewer.
 */
public class PaAuto extends Applet {
	 /** The frame that this viewer is running in.*/
 public Frame frame;
 /** The sole viewer of this applet.*/
 public PvViewer viewer;
 @Override
 public void init(){
     super.init();
     // create a viewer and add a project
     viewer= new PvViewer(this,frame);

    // The display is set before the project is added and selected, so the project already has it
    // when the viewer selects it.
    PjSpareParticle project= new PjSpareParticle(new PgAutoGeom(),new PgBigBoxGeom());
     project.setDisplay(viewer.getDisplay());
     viewer.addProject(project);
     viewer.selectProject(project);
     // customize layout (optional)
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
 	 // The viewer is created in init, so init must run first.
 	 viewer.start();
 }
}
