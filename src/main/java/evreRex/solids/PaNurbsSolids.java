/*
 * Starts a NURBS-solids viewer, either as an applet or standalone through main. main creates the
 * frame and stores it in the applet before calling init, because init passes that frame to the
 * viewer. init registers and selects the project, gives it the display and builds its geometry,
 * then places the display in the center and the viewer panel to the east.
 */
package evreRex.solids;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

public class PaNurbsSolids extends Applet {

	private static final long serialVersionUID = -2140492291313242094L;

	/**
	 * The frame containing this applet
	 */
	public Frame frame;
	
	/**
	 * The viewer of this applet
	 */
	public PvViewer viewer;
	    
	/**
	 * Initialization of the applet
	 */
	@Override
	public void init() {
		viewer = new PvViewer(this,frame);
		PjNurbsSolids project = new PjNurbsSolids();
		viewer.addProject(project);
		viewer.selectProject(project);
		project.setDisplay(viewer.getDisplay());
		project.initGeometry();
		setLayout(new BorderLayout());
		add("Center", (Component)viewer.getDisplay());
		add("East",viewer.getPanel(10));
	}

	@Override
	public void start(){
		viewer.start();
	}
	    
	/**
	 * Main method
	 * 
	 * @param args - command line arguments
	 */
	public static void main(String[] args) {
		PaNurbsSolids app = new PaNurbsSolids();
		Frame frame = new PsMainFrame(app,args);
		frame.setTitle("Nurbs");
		frame.pack();
		// Must be set before init, which hands this frame to the PvViewer constructor.
		app.frame = frame;
		app.init();
		app.start();
		
		
		// Setting the size after pack replaces the packed size with a fixed 1350 by 850 window.
		frame.setSize(1350,850);
		frame.setLocation(400, 0);
		frame.setVisible(true);
	}
}
