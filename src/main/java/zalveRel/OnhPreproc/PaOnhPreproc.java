package zalveRel.OnhPreproc;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
* This class implements an applet for the ONH preprocessing project.
*/
public class PaOnhPreproc extends PvApplet	{
	private static final long serialVersionUID = 1L;

/**
	* Returns short info about this applet
	*/
	public String getAppletInfo() {
	return "Name: "+getClass().getName()+"\r\n"
	+"Author: "+"\r\n"
	+"Version: "+"\r\n"
	+"Super Resolution Reconstruction."+"\r\n";
}
/**
	* Returns size and position of frame.
	*/
	public Rectangle getSizeOfFrame() {
	// Frame at x=200, y=5, 800 wide and 700 high.
	return new Rectangle(200,5,800,700);
}
/**
	* Returns a new project instance.
	*/
	public PjProject getProject() {
	// Every call builds a new project.
	return new PjOnhPreproc();
}
	
	public static void main(String[] args) {
		// Hands a new instance to the inherited two-argument main so the applet can run as an
		// application.
		PaOnhPreproc.main(new PaOnhPreproc(), args);
	}
}
