package zalveRel.SRrecon;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 *The Super resolution Method
 *
 */
public class PaSRRecon extends PvApplet {
	
	 private static final long serialVersionUID= 1L;

	/**
	 * Stand alone application.
	 * @param args String[] arguments are passed to the main project.
	 */
	public static void main(String[] args) {
		// Passes a new applet instance to the inherited static main, which runs it as a standalone
		// application with the given arguments.
		main(new PaSRRecon(), args);
	}
	
	/* (non-Javadoc)
	 * @see java.applet.Applet#getAppletInfo()
	 */
	 public String getAppletInfo(){
		return new StringBuilder("Name: ").append(getClass().getName())
		  .append("\r\n").append("Author: ")
		  .append("\r\n").append("Version: ")
		  .append("\r\n").append("Super Resolution Reconstruction.")
		  .append("\r\n") .toString();
	 }

	/**
	 * First defined the initial frame if needed.
	 * @return Rectangle initial frame.
	 */
	public Rectangle getSizeOfFrame(){
		// Initial frame at x 200, y 5, sized 800 wide by 700 high.
		return new Rectangle(200, 5, 800, 700);
	}

	/**
	 * we then attach to applet.
	 * @return PjProject root project of applet.
	 */
    public PjProject getProject(){
		// Each call builds a new root project; this applet keeps no reference to it.
		return new PjSRRecon();
	}
}
