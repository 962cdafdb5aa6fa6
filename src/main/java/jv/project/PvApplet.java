package jv.project;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import jv.object.PsConfig;
import jv.object.PsMainFrame;
import jv.object.PsUtil;
import jv.rsrc.PsJavaView;
import jv.viewer.PvViewer;

/**
 * This abstract class is the top-level class of viewer based applet applications.
 * <P>The applet shows the canvas of the viewer's display and, unless hidden,
 * the project panel.
 */

public abstract class PvApplet extends Applet implements Runnable {

	/** Top level window. */
	protected Frame	m_frame;
		
	/** Viewer used by the applet. */
	protected PvViewer	m_viewer;
	
	private String		m_drawString= "";
	protected String	m_preferredPanelPosition= "East";

/*
 * Abstract methods.
 */
	/** Retrieve additional information about applet.
	 * @return information about information.
	 * <DL>This method has to be overwritten by derived classes.
	 * </DL>
	 */
	public abstract String getAppletInfo();

	/** Provide project containing input for viewer.
	 * Overwrite this method to return your data as a PjProject.
	 * @return project, e.g. the project panel.
	 */
	public abstract PjProject getProject();

	/** Define the size of the frame shown on the screen by default.
	 * This might need input by derived viewer applications.
	 * @return desired location on the screen and size of the frame.
	 */
	public Rectangle getSizeOfFrame() {
		// Input starting position and size of viewer.
		int[] displaySize= PsJavaView.getWindowSize(9);
		// Position comes from the first two entries of the window size; width and height are fixed
		// at 812 by 512.
		return new Rectangle(displaySize[0], displaySize[1], 812, 512);
	}


/*
 * Standard Applet methods.
 */
	/** Setup top level GUI elements like viewer of applet. */
	public void init() {
			drawMessage("Loading viewer ...");


		// main() creates the viewer before calling init(), so an existing viewer is reused here.
		if(m_viewer==null)		m_viewer= new PvViewer(this, m_frame);

		// Set default extension for use in configurator.
		PsConfig.setProgramExtension( PsUtil.getSimpleClassName( this));

		// Load project in a separate thread.
		Thread loadThread= new Thread(this,
					  	PsConfig.getProgram()+": initializing applet ...");
		loadThread.setPriority( Thread.NORM_PRIORITY);
		loadThread.start();
	}

	/** Setup user GUI and start. */
	public void run() {
		drawMessage("Loading project ...");

		// Get (private) project panel.
		PjProject proj= getProject();
		// Without a project the display canvas is still added, but no project panel is.
		if(proj!=null) {
			m_viewer.addProject(proj);
			m_viewer.selectProject(proj);
		}

		// Add viewer and project panel to applet.
		setLayout(new BorderLayout());
		add(m_viewer.getDisplay().getCanvas(), "Center");
		// Add project panel unless parameter ProjectPanel is "Hide".
		if( proj!=null && !"Hide".equalsIgnoreCase(m_viewer.getParameter("ProjectPanel")))
			add(m_viewer.getPanel(10), m_preferredPanelPosition);
		validate();

		m_viewer.showPanel(13);

		// The viewer starts only after the components are added and the layout is validated.
		startFromThread();
	}

	/** This method is the main entry point of stand-alone applications.
	 */
	public static void main(PvApplet applet, String[] args) {

		// Create frame for application.
		PsMainFrame frame= new PsMainFrame(applet, args);
		applet.m_frame= frame;
		applet.m_viewer= new PvViewer(applet, frame);
		Rectangle rect= applet.getSizeOfFrame();
		Point framePosition= new Point(rect.x, rect.y);
		Dimension frameSize= new Dimension(rect.width, rect.height);
		// Packing before init() makes the frame displayable, so border and title bar sizes can be
		// measured afterwards.
		frame.pack(); 
	
		// Add components to frame and set them.
		applet.init();

		// Interruption of the short pause is ignored and sizing proceeds.
		try { Thread.sleep(50);} catch(InterruptedException ie) {}

		// Now that frame is present, determine size of borders and titlebar.
		int otherHeight=	PsMainFrame.getTotalHeightOther(frame, applet);
		// The border height is divided by the monitor scale, e.g. 60 pixels at scale 2 add 30 to
		// 512 for an inner height of 542.
		frameSize= new Dimension(
			frameSize.width,
			frameSize.height + otherHeight/PsConfig.getMonitorScale());
		
		frame.setInnerBounds(new Rectangle(framePosition, frameSize));
		frame.setVisible(true);
	}
	
	/** Retrieve viewer of applet.
	 * @return viewer.
	 * <DL><DT><B>Note:</B>
	 *	<DD>The viewer is initialized along with this applet already
	 * </DL>
	 */
	public PvViewerIf getViewer() {
		return m_viewer;
	}

	/** Retrieve default display of applet.
	 * @return display, or null if no viewer exists.
	 */
	public PvDisplayIf getDisplay() {
		if(m_viewer==null)	return null;
		return m_viewer.getDisplay();
	}

	/** Draw message (used before full load of viewer is finished).
	 * @param message message to be drawn.
	 */
	public void drawMessage(String message) {
		m_drawString= message;
		// repaint() only schedules painting, so the message appears once the event thread runs
		// paint().
		repaint();
	}

	/** Paint program name, version and the current message.
	 * @param g graphics to be used
	 */
	public void paint(Graphics g) {
		g.setColor(Color.blue);
		g.drawString(PsConfig.getProgramAndVersion(), 20, 40);
		g.drawString(m_drawString, 20, 60);
	}

	/** Destroy all resources of the viewer. */
	public void destroy() {
		if(m_viewer!= null) m_viewer.destroy();
	}

	/** Stop the viewer. */
	public void stop() {
		if(m_viewer!= null)	m_viewer.stop();
	}

	/**	Start application properly from thread.
	 */
	public void startFromThread() {
		if( m_viewer != null)
			m_viewer.start();
	}
}
