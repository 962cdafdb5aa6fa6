package devEZ.projects.cloudTests.cloudDensities;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
* Template for java applet showing some details about test in project.
* @see devEZ.projects.cloudTests.cloudDensities.PjCloudDensitites
*/
public class PaCloudDensitites extends PvApplet
{
	// Definition
    public String getAppletInfo()
    {
    	return "Name: " + this.getClass().getName() + "\r\n" +
                "Author: " + "Alex Sample" + "\r\n" +
                "Version: " + "1.00" + "\r\n" +
            	"----- Some description what applet is doing -----" + "\r\n";
	}

	// Specify resolution
    public Rectangle getSizeOfFrame()
    {
    	// The frame is placed at 5,5 with a size of 1200 by 800 pixels.
    	return new Rectangle(5, 5, 1200, 800);
    }

	// Get project
	public PjProject getProject()
	{
		// A new project instance is created on each call.
		return new PjCloudDensitites();
	}

	// Run application
	public static void main(String[] args)
	{
		// Runs this applet standalone through PvApplet's static main.
		main(new PaCloudDensitites(), args);
	}
}
