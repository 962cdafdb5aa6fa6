package jv.object;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Properties;

/** 
 *	MainFrame is used to encapsulate a component that should run as 
 * application (main program without surrounding browser or applet).
 *
 *	Inherits from Frame and implements WindowListener for attaching 
 *	a WindowClosing event listener to the main display.
 */
public class PsMainFrame extends Frame implements WindowListener {

	// Optional information
	protected String		m_shortTitle;


	/**
	 *	Constructs new MainFrame containing Component <I>comp</I> with 
	 *	Title <I>title</I>.
	 *	If program is run as application then command line arguments are parsed
	 *	into the system properties.
	 */
	public PsMainFrame(Component comp, String title, String[] args) {
		super(title); 
		// check for command line arguments, i.e. parameters of application 
		if (args != null) {
			// Arguments are parsed into the system properties only when an array is given.
			PsConfig.parseArgs(args, System.getProperties());
		}
		// add component to frame
		if (comp != null) add(comp, BorderLayout.CENTER);
		// register relevant listeners
		addWindowListener(this);
	}
	
	public PsMainFrame(String title) {
		this(null, title, null);
	}
	
	public PsMainFrame(String title, String[] args) {
		this(null, title, args);
	}

	public PsMainFrame(Component comp, String[] args) {
		// The title comes from the program and version. The short title is set after construction.
		this(comp, PsConfig.getProgramAndVersion(), args);
		setShortTitle("Main Display");
	}


	/** 
	 *	Store parameter keys and their respective value in system properties.
	 */
	public static void parseArgs(String[] args, Properties props) {
		PsConfig.parseArgs(args, props);
	}

	/**
	 *	Return value of property "p".
	 */
	public static String getParameter(String p) {
		return PsConfig.getParameter(p);
	}


	/**
	 *	Return optional short title describing contents of frame.
	 */	
	public String getShortTitle() {
 		return m_shortTitle;
 	}

	/**
	 *	Define optional name describing contents of frame, e.g. "Project View".  
	 */
	public void	setShortTitle(String name) {
		m_shortTitle = name;
	}

	
	/** Set the title of the frame.
	 * @param	name	the title to be displayed in the frame's border
	 */
	public void	setTitle(String name) {
		super.setTitle(name);
	}

	
	/** 
	 * Sets the outer bounds of the frame including decorations (title, insets),
	 * scaled by the monitor scale.
	 * @param rect new location and size of the frame.
	 */
	public void	setOuterBounds(Rectangle rect) {
		// All four values are scaled. For example, (10, 10, 400, 300) at scale 2 becomes (20, 20,
		// 800, 600).
		super.setBounds(rect.x * PsConfig.getMonitorScale(), rect.y * PsConfig.getMonitorScale(), rect.width * PsConfig.getMonitorScale(), rect.height * PsConfig.getMonitorScale());
	}

	/**
	 * Sets the outer bounds of the frame including decorations (title, insets),
	 * scaled by the monitor scale.
	 * @param xLoc the new <i>x</i>-coordinate of the frame
	 * @param yLoc the new <i>y</i>-coordinate of the frame
	 * @param width the new <code>width</code> of the frame
	 * @param height the new <code>height</code> of the frame
	 */ 
	public void	setOuterBounds(int xLoc, int yLoc, int width, int height) {
		super.setBounds(xLoc * PsConfig.getMonitorScale(), yLoc * PsConfig.getMonitorScale(), width * PsConfig.getMonitorScale(), height * PsConfig.getMonitorScale());
	}

	/**
	 * Sets size of outer bounds of the frame including decorations (title, insets),
	 * scaled by the monitor scale.
	 * @param width int width of frame.
	 * @param height int height of frame.
	 */
	public void	setOuterSize(int width, int height) {
		super.setSize(width * PsConfig.getMonitorScale(), height * PsConfig.getMonitorScale());
	}

	/**
	 * Moves and resizes the frame such that its inner area, excluding the insets,
	 * has the given size. Location and size are scaled by the monitor scale.
	 * @param rect new location and inner size of the frame.
	 */ 
	public void	setInnerBounds(Rectangle rect) {
		// Insets can be zero until the frame is displayable. Here they are added after scaling.
		// For example, width 400, scale 2 and insets totalling 8 give 808.
		Insets currInsets = getInsets();
		int heightFrame = currInsets.bottom + currInsets.top;
		int widthFrame = currInsets.left + currInsets.right;
		super.setBounds(rect.x * PsConfig.getMonitorScale(), rect.y * PsConfig.getMonitorScale(), rect.width * PsConfig.getMonitorScale() + widthFrame, rect.height * PsConfig.getMonitorScale() + heightFrame);
	}

	/**
	 * Moves and resizes the frame such that its inner area, excluding the insets,
	 * has the given size.
	 * @param xLoc the new <i>x</i>-coordinate of the frame
	 * @param yLoc the new <i>y</i>-coordinate of the frame
	 * @param width the new inner <code>width</code> of the frame
	 * @param height the new inner <code>height</code> of the frame
	 */ 
	public void	setInnerBounds(int xLoc, int yLoc, int width, int height) {
		setInnerBounds(new Rectangle(xLoc, yLoc, width, height));
	}

	/** 
	 * Sets the size of the inner area of the frame excluding decorations (title bar, insets).
	 * @param width int width of frame.
	 * @param height int height of frame.
	 */
	public void	setInnerSize(int width, int height) {
		Insets currInsets = getInsets();
		int heightFrame = currInsets.bottom + currInsets.top;
		int widthFrame = currInsets.left + currInsets.right;
		// Here the insets are added after scaling. For example, width 400, scale 2 and
		// insets totalling 8 give 400 * 2 + 8 = 808.
		super.setSize(width * PsConfig.getMonitorScale() + widthFrame, height * PsConfig.getMonitorScale() + heightFrame);
	}

	/**
	 * Sets the size of the inner area of the frame excluding decorations.
	 * @param 	dim 	the dimension specifying the new inner size.
	 */
	public void	setInnerSize(Dimension dim) {
		setInnerSize(dim.width, dim.height);
	}

	/**
	 * Moves this frame to a new location. The top-left corner of
	 * the new location is specified by <code>xLoc</code> and <code>yLoc</code>.
	 * Out-of-range coordinates are replaced by 10.
	 * @param xLoc the <i>x</i>-coordinate of the new location's 
	 *          top-left corner
	 * @param yLoc the <i>y</i>-coordinate of the new location's 
	 *          top-left corner
	 */
	public void	setLocation(int xLoc, int yLoc) {
		// Coordinates outside 0..635 or 0..475 are replaced by 10 before scaling. For example, x =
		// 700 becomes 10, then 20 at scale 2.
		if (xLoc < 0 || xLoc > 635)	{
			xLoc = 10;
		}
		if (yLoc < 0 || yLoc > 475)	{
			yLoc = 10;
		}
		super.setLocation(xLoc * PsConfig.getMonitorScale(), yLoc * PsConfig.getMonitorScale());
	}

	/** 
	 * gets total height of specified other components.
	 */
	public static int		getTotalHeightOther(Container frame, Component comp)	{
		// Sums the current heights of all direct children except comp, compared by identity. A
		// null comp sums all children, and an empty container gives 0. Heights are zero until the
		// children have been laid out.
		Dimension dim;
		Component currComp;
		int totalHeight = 0;
		int numCpts = frame.getComponentCount();
		// let's run through all components of the list
		for (int i=0; i<numCpts; ++i)	{
			currComp = frame.getComponent(i);
			if (currComp != comp)	{
				dim = currComp.getSize();
				totalHeight += dim.height;
			}
		}
		return totalHeight;
	}


	//////////////////////////////////////////////
	// window handling
	//////////////////////////////////////////////
	public void windowOpened(WindowEvent event)		{}
	public void windowClosed(WindowEvent event)		{}
	public void windowDeiconified(WindowEvent event){}
	public void windowIconified(WindowEvent event)	{}
	public void windowDeactivated(WindowEvent event){}
	public void windowActivated(WindowEvent event)	{}

	/**
	 * This disposes only this frame and does not exit the program.
	 */
	public void windowClosing(WindowEvent event) {
		// make the it close itself
		dispose();
	}

}
