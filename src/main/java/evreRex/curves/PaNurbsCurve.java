package evreRex.curves;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

public class PaNurbsCurve extends Applet{
	private static final long serialVersionUID = 2646117904887865212L;
	public Frame frame;
    public PvViewer viewer;
    
	// Initialisation Method of this Java-Applet implementation
    public void init() {
        // create a new viewer
        viewer = new PvViewer(this, frame);
        
        // create project PjNurbsCurve
        PjNurbsCurve project = new PjNurbsCurve();
        // add project to viewer
        viewer.addProject(project);
        // select project for display
        viewer.selectProject(project);
        // get display from viewer
        project.setDisplay(viewer.getDisplay());
        // initialize project
        project.initGeometry();
        // define layout and position of applets
        setLayout(new BorderLayout());
        // getDisplay returns an interface, so the cast is needed for add.
        add("Center", (Component)viewer.getDisplay());
        add("East",  viewer.getPanel(10));
    }
    
	public void start()	{
		/* Starts the applet. Invoke the start-method of the viewer */
		viewer.start();
	}

	public static void main(String[] args) {
		PaNurbsCurve app = new PaNurbsCurve();
		Frame frame = new PsMainFrame(app, args);
		frame.setTitle("Nurbs");
		frame.pack();
		// The frame is set before init, because init hands it to the PvViewer constructor.
		app.frame = frame;
		app.init();
		app.start();
		// Setting the size after pack overrides the packed size.
		frame.setSize(1000, 1000); 
		frame.setLocation(400, 0);
		frame.setVisible(true);
	}
}
