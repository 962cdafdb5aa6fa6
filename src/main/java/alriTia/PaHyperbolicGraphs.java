/*
 * Runs the hyperbolic graph project in a viewer, either as an applet or standalone through main,
 * which builds the frame, calls init to create the viewer and its panels, then calls start to run
 * it with a white background and a fixed camera.
 */
package alriTia;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;

import jv.object.PsMainFrame;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;

/**
 * Visualization of hyperbolic graphs.
 */
public class PaHyperbolicGraphs extends Applet {
	
	/**
	 * Stays null when run as an applet; main sets it before init so the viewer receives the frame.
	 */
	public Frame frame;
	public PvViewer viewer;
	
	public PaHyperbolicGraphs() {
	}
	
	public void init() {
		this.viewer = new PvViewer(this, frame);
		PjHyperbolicGraphs project = new PjHyperbolicGraphs();
		
		this.viewer.addProject(project);
		this.viewer.selectProject(project);
		
        // Setup applet.
        setLayout(new BorderLayout());
        add("Center", (Component) viewer.getDisplay());
        add("East", viewer.getPanel(10));
	}
	
	public void start() {
        this.viewer.start();
        viewer.getDisplay().setBackgroundColor(Color.white);
        
        viewer.getDisplay().setTransformationMode(1);
        viewer.getDisplay().getCamera().setFullPosition(new PdVector(0.0, 0.0, 0.0),
        								   new PdVector(0.0, 0.0, 200.0),
        								   new PdVector(0.0, 1.0, 0.0));
	}
	
	public static void main(String[] args) {
		
		PaHyperbolicGraphs app = new PaHyperbolicGraphs();
		Frame frame = new PsMainFrame(app, args);
		
		frame.setTitle("Hyperbolic Graph Visualization");
		frame.pack();
		// Must come before init, which passes this frame to the new viewer.
		app.frame = frame;
		app.init();
		frame.setSize(800, 800);
		frame.setLocation(400, 0);
		frame.setVisible(true);
		// The viewer created in init must exist before start uses it.
		app.start();
	}
}
