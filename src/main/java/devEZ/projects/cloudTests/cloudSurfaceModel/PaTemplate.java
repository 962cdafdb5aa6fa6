package devEZ.projects.cloudTests.cloudSurfaceModel;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * The applet PaTemplate.
 * This class starts the applet by creating a PvApplet class which serves
 * as the frame around the graphics output. It basically manages access
 * to the project and serves as a controller in the MVD
 * (Model-View-Display) model.
 * <p>
 * The main method allows to run the applet as a stand alone application.
 * <p>
 * The class PaTemplate uses a project of type PjTemplate whose info panel
 * is PjTemplate_IP.
 */
public class PaTemplate extends PvApplet {

    /**
     * Create and return short information about the applet.
     */
    public String getAppletInfo() {
        return ("Name: " + getClass().getName() + "\r\n"
                + "Author: Alex Sample\r\n"
                + "Version: 1.00\r\n"
                + "----- Some description what applet is doing -----\r\n");
    }

    /**
     * Return rectangle for Frame.
     * Defines the rectangle within which the frames are placed.
     */
    public Rectangle getSizeOfFrame() {
        return new Rectangle(5, 5, 1200, 800);
    }

    /**
     * Return a new project of class PjTemplate.
     * Here the project is set to the standard project for this applet, namely PjTemplate.
     */
    public PjProject getProject() {
        return new PjTemplate();
    }

    /**
     * Main Method allowing to start the applet from command line.
     */
    public static void main(String args[]) {
        main(new PaTemplate(), args);
    }
}
