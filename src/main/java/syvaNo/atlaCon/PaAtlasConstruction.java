package syvaNo.atlaCon;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;

import jv.object.PsMainFrame;
import jv.project.PjProject;
import jv.viewer.PvViewer;

/**
 * Runs either as an applet or, through main, as a standalone window whose frame is handed to the
 * viewer.
 */
public class PaAtlasConstruction extends Applet {

public Frame m_frame = null;

protected PvViewer m_viewer;



/** 
* Init method of the applet, also called when run as standalone application.
*/
public void init() {
	// Create the viewer.
	m_viewer = new PvViewer(this, m_frame);
	// Create a project.
	PjAtlasConstruction myProject = new PjAtlasConstruction();
        // Add the project to the viewer.
	m_viewer.addProject(myProject);
	// Activate the project.
	m_viewer.selectProject(myProject);
  	// Show panel.
	m_viewer.showPanel(10);
	// Show dialog.
	m_viewer.showDialog(34);
	
	// The display canvas fills the whole applet area.
	setLayout(new BorderLayout());
	add(m_viewer.getDisplay().getCanvas(), BorderLayout.CENTER);
}



/**
* Start of standalone application.
*/
public static void main(String[] args) {
	PaAtlasConstruction app = new PaAtlasConstruction();
	PsMainFrame frame = new PsMainFrame(app, args);
	frame.pack();
	// m_frame must be set before init(), because init passes it to the PvViewer constructor; when
	// run as an applet it stays null.
	app.m_frame = frame;
	app.init();
	app.start();
	
	Point framePosition = new Point(375, 5);
	Dimension frameSize = new Dimension(800, 800);
	// Places the window at (375, 5) with an 800 by 800 inner area.
	frame.setInnerBounds(new Rectangle(framePosition, frameSize));
	
	frame.setVisible(true);
	frame.toFront();
}

/**
* Destroy the applet and all its components.
*/
public void destroy() {
	// destroy, start and stop delegate to the viewer and need init() to have run, otherwise
	// m_viewer is null.
	m_viewer.destroy();
}

/**
* Start the main process of this applet.
* This method is called when the HTML page containing this 
* applet has become visible or has been reloaded.
*/
public void start() {
	m_viewer.start();
}

/**
* Stop the applet. 
* This method is called when the HTML page containing this 
* applet is no longer visible to the user. For example 
* it is called when the user moves to another page.
*/
public void stop() {
	m_viewer.stop();
}

public String getAppletInfo() {
	return "Applet to build an atlas from point clouds. By J. Doe, R. Roe.";
}

/**
* Always returns null, no project is exposed.
*/
public PjProject getProject() {
	return null;
}
}
