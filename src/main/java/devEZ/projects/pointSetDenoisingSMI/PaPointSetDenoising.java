/*
 * Applet entry point that supplies info text, the frame size and a new denoising project; main
 * hands an instance to PvApplet's launcher.
 */
package devEZ.projects.pointSetDenoisingSMI;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * Applet launching the point set denoising project.
 *
 */
public class PaPointSetDenoising extends PvApplet{
    
	private static final long serialVersionUID = 1L;
	
	public String getAppletInfo()
    {
		return  "Name: "    + getClass().getName()  +   "\r\n" +
		"Author: "  + "Alex Example" +   "\r\n" +
		"Version: " + "1.00"        +   "\r\n" +
		"----- Some description what applet is doing -----" + "\r\n";
	}
    
    public Rectangle getSizeOfFrame() {
    	// The frame is placed at (5,5) and sized 1000 by 800 pixels.
    	return new Rectangle(5, 5, 1000, 800);
    }

    public PjProject getProject(){
		return new PjPointSetDenoising();
	}
	
	 public static void main(String[] args){
			main(new   PaPointSetDenoising(), args);
		}
    
}
