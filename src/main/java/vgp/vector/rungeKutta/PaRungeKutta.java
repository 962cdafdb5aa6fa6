package vgp.vector.rungeKutta;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
* JavaView Applet for visualisation and numerical integration using the geodesic
* Runge-Kutta algorithm for vector fields.
*/
public class PaRungeKutta extends  PvApplet {
    
	/**
	 * The info text is a sequence of "key: value" lines, each ending in CRLF.
	 */
	public String getAppletInfo() {
		StringBuffer buf = new StringBuffer();
		buf.append("Name: "); buf.append(this.getClass().getName());
		buf.append("\r\n"); buf.append("Author: Jamie Example and Alex Sample");
		buf.append("\r\n"); buf.append("Version: 2.00");
		buf.append("\r\n"); buf.append("Geodesic Runge-Kutta integration of vector fields");
		buf.append("\r\n");
		return buf.toString();
	}

	public Rectangle getSizeOfFrame() {
		return super.getSizeOfFrame();
	}

	/**
	* Returns a new project PjRungeKutta.
	*/
	public PjProject getProject() {
		// Each call creates a new PjRungeKutta project; nothing is cached here.
		return new PjRungeKutta();
	}

//----------------------------------------------------------------------------
// main: Main method for stand alone use.
//----------------------------------------------------------------------------
    public static void main(String[] args) {
            // Standalone entry point: the inherited main receives a new applet instance and the
            // command-line arguments.
            main(new PaRungeKutta(), args);
    }
}
