package sysaRix.apps;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

//--------------------------------------------------------
// Application Class
//--------------------------------------------------------

/**
 * Parameterization of tetrahedral volumes in 3D.
 */

public class PaParam3D extends Applet {
    public Frame     frame;
    public PvViewer  viewer;
    //viewer which makes a widget out of the project and displays the visual results

//--------------------------------------------------------
/**
 * Initialization.
 */
//--------------------------------------------------------
public void init() {
	// When run as an applet the frame field is still null here; main sets it before calling init
	// so the viewer gets the standalone frame.
	viewer = new PvViewer( this, frame);

	// register geometries
	viewer.addGeometry( "Volumes", "Tetrahedra Set", "jv.geom.PgTetraSet");
 
	// add Parameterizer 3D project
	PjParam3D project = new PjParam3D();
	viewer.addProject( project);
	viewer.selectProject( project);
	
	// add viewer and fill with controls.
	setLayout( new BorderLayout());
	// The display is cast to Component so it can be placed in the applet's AWT layout.
	add( "Center", (Component) viewer.getDisplay());
	add( "East", viewer.getPanel( 10));
}

public void start() {
	viewer.start();
}

//--------------------------------------------------------
/**
 * Main method making this a stand alone application. 
 * @param args input arguments of main
 */
//--------------------------------------------------------
public static void main( String[] args) {
    PaParam3D app = new PaParam3D();
    Frame frame = new PsMainFrame( app, args);
    frame.setTitle( "Parameterizer 3D");
    frame.pack();
    // Must be assigned before init(), which passes the frame to the PvViewer constructor.
    app.frame = frame;
    app.init();
    app.start();

    // Size and location are set after pack() and so override the packed size.
    frame.setSize( 1024, 800);
    frame.setLocation( 400,0);
    frame.setVisible( true);
}
}
