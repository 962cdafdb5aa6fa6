package valdeTro;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.ScrollPane;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

public class PaRetargeting extends Applet {
	
	/*--------------------------- MEMBER VARIABLES -------------------*/
	private static final long serialVersionUID = 1L;
	/*! \ingroup Application
	 * Application frame reference. This variable shall be set from the main program
	 * (main method of application) in order to allow dynamic layout
	 * (menubar, size changing) when the applet is converted to an application.
	 */
	public Frame applicationFrame=null;

	protected PvViewer viewer;
	/*------------------------- INIT-STOP-DESTROY ---------------------*/
	public void init() {
		
		// Create a new viewer with the project to start with. 
		viewer = new PvViewer( this, applicationFrame);
		viewer.hideDialog(35);	// hide the viewer dialog with id 35
		// Create a new project.
		PjRetargeting actualProject = new PjRetargeting();
		// Add project to viewer, thus viewer knows of it
		viewer.addProject(actualProject);
		// Make actualProject the actual project.
		viewer.selectProject(actualProject);
		
		// Place components.
		setLayout(new BorderLayout());
		// The display canvas fills the center and the scrollable panel sits on the east side.
		add(viewer.getDisplay().getCanvas(), "Center");
		// Create ProjectPanel. 
	    ScrollPane scroll= new ScrollPane( ScrollPane.SCROLLBARS_AS_NEEDED);
		scroll.setPreferredSize( new Dimension( 370,400));
		// The scroll pane lets the panel stay usable when it is taller than the 400-pixel
		// preferred height.
		scroll.add( viewer.getPanel(10));
		add(scroll, "East");
		
		// Validate frame
		validate();

	}
	/*! Define the setup */
	public void start() {
		viewer.start();
	} // end of start

	public void stop() {
		viewer.stop();
	} // end of stop

	/*! Free all resources, e.g. if applet ends execution */
	public void destroy() {
		viewer.destroy();
	} // end of destroy


	/*-------------------------- STATIC METHODS ---------------------*/
	/*! The main program to run the program as application */
	public static void main(String[] args) {
		PaRetargeting mainApplet = new PaRetargeting();		// Applet object
		Frame mainFrame = new PsMainFrame( mainApplet, args); // Frame with menubar
		// This must be set before init(), which passes it to the viewer.
		mainApplet.applicationFrame = mainFrame;	// Set application frame
		// Execute methods similar to a browser.
		// This is done for running the applet without browser.
		// The effect is that init() and start() are executed.
		mainApplet.init();
		mainApplet.start();
		// Adjust the size of the drawing area and position the frame on the screen
		mainFrame.pack();
		// Setting the size after pack() overrides the packed size.
		mainFrame.setSize( 800, 660);
		mainFrame.setLocation( 520, 10);
		// Finally show the frame
		mainFrame.setVisible( true);
	}	
}
