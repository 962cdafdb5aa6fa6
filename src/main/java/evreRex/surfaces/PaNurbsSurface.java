/*
 * Applet that creates a viewer, adds and selects a PjNurbsSurface project and shows the display in
 * the centre with the viewer's panel to the east. main runs it standalone inside a PsMainFrame.
 */
package evreRex.surfaces;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

/**
* Applet for PjNurbsSurface.
*/
public class PaNurbsSurface extends Applet {
	/**generated serial version UID**/
	private static final long serialVersionUID = 3312021264412945943L;
	public Frame       frame;
	public PvViewer    viewer;

	public void init() {
		this.viewer = new PvViewer(this, this.frame);
		PjNurbsSurface project = new PjNurbsSurface();
		this.viewer.addProject(project);
		this.viewer.selectProject(project);
		project.setDisplay(this.viewer.getDisplay());
		// initGeometry reads getDisplay(), so setDisplay must come before it.
		project.initGeometry();
		setLayout(new BorderLayout());
		add("Center", (Component) this.viewer.getDisplay());
		add( "East", this.viewer.getPanel(10));
	}
	
	public void start() {
		this.viewer.start();
	}
	
	/**
	* Main method that creates a PsMainFrame.
	*/

	public static void main(final String[] args) {
		PaNurbsSurface app = new PaNurbsSurface();
		Frame frame = new PsMainFrame(app, args);
		frame.setTitle("Nurbs");
		frame.pack();
		// init passes this.frame to PvViewer, so it must be set before init; when run as an applet
		// it stays null.
		app.frame = frame;		// Store frame in applet.
		app.init();
		app.start();
		frame.setSize(1350,750);
		frame.setLocation(400,0);
		frame.setVisible(true);
	}

}
