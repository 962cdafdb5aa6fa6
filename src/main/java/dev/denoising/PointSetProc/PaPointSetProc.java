/*
 * Entry point that opens the point-set processing project. getProject supplies a new
 * PjPointSetProc, main passes this applet to the inherited launcher, and the frame is 1000 by 800
 * at position (1200, 5).
 */
package dev.denoising.PointSetProc;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

public class PaPointSetProc extends PvApplet
{
    
	private static final long serialVersionUID = 1L;

    public String getAppletInfo()
    {
        return "Name: " +  getClass().getName() + "\r\n" +
        "Author: " + "Jordan Miller" + "\r\n" +
        "Version: " + "1.00" + "\r\n" +
        "----- Some description what applet is doing -----" + "\r\n";
    }
    
    public Rectangle getSizeOfFrame()
    {
        return new Rectangle(1200, 5, 1000, 800);
    }
    
    
    public PjProject getProject()
    {
       return new PjPointSetProc();
       
    }
   
    
    public static void main(String[] args)
    {
        main(new PaPointSetProc(),args);
    }


}
