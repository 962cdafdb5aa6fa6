package zalveRel.SmoothOp;

import dev.denoising.SmoothOp.PjSmoothOp;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * Applet class PaSmoothOp.
 */
public class PaSmoothOp extends PvApplet {

	 private static final long serialVersionUID= 1L;

    
    /**
     * Stand alone application.
     * @param args String[] arguments are passed to the main project.
     */
    public static void main(String[] args) {
        // Passes a new applet instance to the inherited static main, which runs it as a standalone
        // application with the given arguments.
        main(new PaSmoothOp(), args);
    }
    
    /**
	 * @see java.applet.Applet#getAppletInfo()
	 */
   	 public String getAppletInfo(){
   		return new StringBuilder("Name: ").append(getClass().getName())
   		  .append("\r\n").append("Author: ")
   		  .append("\r\n").append("Version: ")
   		  .append("\r\n").append(".")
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
     * Define root Project.
     */
    public PjProject getProject() {
        // Each call builds a new root project; this applet keeps no reference to it.
        return new PjSmoothOp();
    }


    
}
