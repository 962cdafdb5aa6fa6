package vgp.vector.lic;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
* PaLIC is a JavaView applet that visualizes tangential vector fields
* using line integral convolution.
*/

public class PaLIC extends PvApplet {

	/**
	 * The info text is a sequence of "key: value" lines, each ending in CRLF.
	 */
	public String getAppletInfo() {
		StringBuffer buf = new StringBuffer();
		buf.append("Name: "); buf.append(this.getClass().getName());
		buf.append("\r\n"); buf.append("Author: Alex Sample and Jamie Example");
		buf.append("\r\n"); buf.append("Version: 3.0");
		buf.append("\r\n"); buf.append("Line integral convolution of vector fields");
		buf.append("\r\n");
		return buf.toString();
	}

	public Rectangle getSizeOfFrame() {
		return super.getSizeOfFrame();
	}

	/**
	* Returns a new project PjLIC.
	*/
	public PjProject getProject() {
		// Each call creates a new PjLIC project; nothing is cached here.
		return new PjLIC();
	}

//----------------------------------------------------------------------------
// main: Main method for stand alone use.
//----------------------------------------------------------------------------
    public static void main(String[] args) {
            // Standalone entry point: the inherited main receives a new applet instance and the
            // command-line arguments.
            main(new PaLIC(), args);
    }
}
