package devEZ.projects.dg3;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * Base module applet template.
 * It starts the project of class PjTemplate,
 * which is displayed by the information panel PjTemplate_IP. <br>
 * Methods to implement: <br>
 * - getAppletInfo <br>
 *
 * Methods to override: <br>
 * - getProject <br>
 */
public class PaTemplate extends PvApplet {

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
    // The frame is placed 5 pixels from the top-left corner and is 1200 pixels wide and 800 high.
    return new Rectangle(5, 5, 1200, 800);
  }

  /**
   * Method to return the project/module class.
   */
  public PjProject getProject() {
    // A new PjTemplate is made on each call, and its constructor runs init because it is the most
    // derived class.
    return new PjTemplate();
  }

  public static void main(String args[]) {
    // A new applet instance and the command line arguments are handed to PvApplet.main.
    PvApplet.main(new PaTemplate(), args);
  }
}
