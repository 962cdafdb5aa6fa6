package devEZ.projects.meshingAlg;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * PaComplex specifies application specific get methods.
 * For more description on the methods see PvApplet.
 */
public class PaComplex extends PvApplet
{
	/**
	 * Return information about this Applet.
	 * Overwrite this method in various applet versions.
	 */
	public String getAppletInfo()
	{	String name = getClass().getName();
		// Lines are separated by "\r\n".
		String message = "Name: " + name + "\r\n"
					   + "Author: "+ "Alex Sample" + "\r\n"
					   + "Version: "+ "1.00" + "\r\n"
			           + "----- Some description what applet is doing -----" + "\r\n";
		return message;
	}
	
	/**
	 * When run as an application then this method get the size of the frame
	 * embedding the Applet.
	 * Overwrite this method in various applet versions.
	 */
	public Rectangle getSizeOfFrame()
	{	return new Rectangle( 5, 5, 1200, 800);
	}
	
	/** 
	 * Define the project running in this applet.
	 * Overwrite this method in various applet versions.
	 */
	public PjProject getProject()
	{	return new PjComplex();
	}
	
	/** 
	 * Start of application as java.
	 */
	public static void main( String[] args)
	{	PaComplex applet = new PaComplex();
		// This delegates to the inherited static main, which receives this applet instance and the
		// command-line arguments.
		main( applet, args);
	}
}
