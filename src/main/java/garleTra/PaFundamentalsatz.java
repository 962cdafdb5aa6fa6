package garleTra;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import jv.object.PsPanel;
import jv.project.PjProject;
import jv.project.PvApplet;
import jv.project.PvViewerIf;
import jv.viewer.PvViewer;

/**
 * Applet showing the domain and image displays of a PjFundamentalsatz project.
 *
 */
public class PaFundamentalsatz extends PvApplet {

	/**
	 * Constructor to build the applet.
	 */
	public PaFundamentalsatz() {
		super();
	}

	/**
	 * Returns name, author, version and description of the applet.
	 */
	public String getAppletInfo() {
		return "Name: " + this.getClass().getName() + "\r\n"
				+ "Author: " + "Alex Sample" + "\r\n"
				+ "Version: " + "1.0" + "\r\n"
				+ "Tutorial applet for Visualization of Fundemanental Theorem of Algebra." + "\r\n";
	}


	/**
	 * Creates the project and lays out its displays.
	 */
	public void run() {

		// Get a reference to basic objects.
		PvViewerIf viewer = super.getViewer();
		super.getDisplay();

		// Create some project.
		PjProject pj= new PjFundamentalsatz();
		((PvViewer)viewer).addProject(pj);
		
		// Let created project be the current project.
		((PvViewer)viewer).selectProject(pj);

		// ------------------------------------------
		// Create the two displays of the current project
		// ------------------------------------------
		PsPanel pDisplayContainer;

		// Init display container panel with a 2D grid layout (1,2)
		setLayout(new java.awt.BorderLayout());
		// One row of two cells: the domain display, added first, goes on the left and the image
		// display on the right.
		pDisplayContainer = new PsPanel( new GridLayout(1,2));
		
		// Add first display (Domain)
		pDisplayContainer.add( (Component)((PjFundamentalsatz) pj).getDispDomain());
		// The casts hold because pj was created as a PjFundamentalsatz above. Each display is both
		// placed in the panel and registered with the project through addDisplay.
		pj.addDisplay( ((PjFundamentalsatz) pj).getDispDomain());

		// Add second display (Image)
		pDisplayContainer.add( (Component)((PjFundamentalsatz) pj).getDispImage());
		// Same two steps as for the domain display, so the project holds both displays.
		pj.addDisplay( ((PjFundamentalsatz) pj).getDispImage());

		// Add both displays in position center
		add( pDisplayContainer, BorderLayout.CENTER);
		
		// Add the viewer panel at right side.
		add( viewer.getPanel(10), BorderLayout.EAST);

		// After all panels are added, redraw applet.
		validate();
		
		// Start the applet thread.
		startFromThread();
	}

	@Override
	public PjProject getProject() {
		
		return null;
	}
	
	public static void main(String[] args) {
		// create own instance and call main() of Applet
		PaFundamentalsatz applet = new PaFundamentalsatz();
		// Hands this instance to the inherited main so the applet can start as a standalone
		// program.
		applet.main( applet, args);
	}
}
