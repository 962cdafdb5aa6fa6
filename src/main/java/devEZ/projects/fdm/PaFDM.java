package devEZ.projects.fdm;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * Base module applet.
 * It starts the project of class PjFDM.
 */
public class PaFDM extends PvApplet {

  /**
   * Method to provide Information about this Applet.
   */
  public String getAppletInfo() {
    String s =
      "Name: " + this.getClass().getName() + "\r\n" +
      "Author: " + "John Doe" + "\r\n" +
      "Version: " + "1.00" + "\r\n" +
      "----- Some description what applet is doing -----" + "\r\n";
    return s;
  }

  /**
   * Method to return the size of the frame.
   */
  public Rectangle getSizeOfFrame() {
    // The frame is placed 5 pixels from the top-left corner and is 1200 by 800 pixels, as in the
    // template applet.
    return new Rectangle(5, 5, 1200, 800);
  }

  /**
   * Method to return the project/module class.
   */
  public PjProject getProject() {
    // A new PjFDM is made on each call, and its constructor runs init because it is the most
    // derived class.
    return new PjFDM();
  }

  public static void main(String args[]) {
    PvApplet.main(new PaFDM(), args);
  }
}
