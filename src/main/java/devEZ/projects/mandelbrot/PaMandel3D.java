package devEZ.projects.mandelbrot;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

/**
 * Runs as an applet, or through main as a standalone window.
 */
public class PaMandel3D extends Applet{	
	
	/**
	 * Main frame of application.
	 */
	public Frame m_frame = null;
	
	/**
	 * Main module holding all data.
	 */
	protected PvViewer m_viewer;
    
	/**
     * Initialize the applet.
     */
	public void init() {
		// m_frame is null when loaded as an applet; main assigns it before calling init.
		m_viewer = new	PvViewer(this, m_frame);		
		PjMandel3D myProject = new PjMandel3D();
		m_viewer.addProject(myProject);
		m_viewer.selectProject(myProject);
		m_viewer.showPanel(10);
		m_viewer.showDialog(34);
		setLayout(new BorderLayout());
		add(m_viewer.getDisplay().getCanvas(), BorderLayout.CENTER);
	}
	
	/**
	 * Main method for stand alone version like Java Application.
	 *
	 * @param args  string arguments typed in dialog.
	 */
	public static void main(String[] args)	{
	
		// Create the App object.
		PaMandel3D app = new PaMandel3D();
	
		// If started as application create a PsMainFrame
		// loading the command line arguments.
		PsMainFrame frame = new PsMainFrame(app, args);
		frame.pack();
		// Link the main frame to the app.
		app.m_frame = frame;
		// No browser drives the applet lifecycle here, so init and start are called directly,
		// after m_frame is linked.
		app.init();
		app.start();
		
		// Position and size of the frame.
		Point framePosition = new Point(375, 5);
		Dimension frameSize = new Dimension(800, 800);
		frame.setInnerBounds(new Rectangle(framePosition, frameSize));
	
		frame.setVisible(true);
		frame.toFront(); 
	}
			
	/**
	 * Destroy applet, i.e. remove all resources.
	 */
	public void destroy() {
		// Call viewer destroy in order to stop animations and free resources.
		m_viewer.destroy();
	}
	
	/**
	 * Start the applet.
	 */
	public void start() {
		m_viewer.start();
	}
	
	/**
	 * Stop the applet.
	 */
	public void stop() {
		m_viewer.stop();
	}
}
