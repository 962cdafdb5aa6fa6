package valtaZo;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * Applet and stand-alone entry point that opens the ENVT denoising project.
 */
public class PaEnvtDenoising extends PvApplet {

	/**
	 * serial version UID
	 */
    private static final long serialVersionUID = 1L;

    // /////////////////////////////////////////////////////////////////////
    // Applet Body
    // /////////////////////////////////////////////////////////////////////

    /**
     * Provide some information about the applet.
     * 
     * @see java.applet.Applet#getAppletInfo()
     */
    public String getAppletInfo() {
        StringBuffer buf = new StringBuffer();
        buf.append("Name: ").append(this.getClass().getName()).append("\r\n");
        buf.append("Author: ").append("Alex Example").append("\r\n");
        buf.append("Version: ").append("1.00").append("\r\n");
        return buf.toString();
    }

    /**
     * Initialize Main Window for applications.
     * 
     * @see jv.project.PvApplet#getSizeOfFrame()
     */
    public Rectangle getSizeOfFrame() {
        // Frame position and size in pixels: x 1200, y 5, width 1000, height 800.
        return new Rectangle(1200, 5, 1000, 800);
    }

    /**
     * Create new project for ENVT denoising.
     * 
     * @see jv.project.PvApplet#getProject()
     */
    public PjProject getProject() {
        return new PjEnvtDenoising();
    }

    /**
     * Provide main method for stand-alone application. Call super method
     * main(PvApplet, String[]).
     * 
     * @param args
     *            list of command line parameters
     */
	public static void main(String args[]) {
        PaEnvtDenoising theApplet = new PaEnvtDenoising();
        // Delegates to the inherited main(PvApplet, String[]) to set up the application window.
        theApplet.main(theApplet, args);
    }
  
}
