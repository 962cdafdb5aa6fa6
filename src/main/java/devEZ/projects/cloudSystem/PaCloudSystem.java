/*
 * Sets up a JavaView applet that reports a short info text, asks for a 1200 by 800 frame at offset
 * 5,5, and supplies a new PjCloudSystem as its project.
 */
package devEZ.projects.cloudSystem;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

public class PaCloudSystem extends PvApplet {

//  Methods

  @Override
  public String getAppletInfo() {

    // Each field ends with a carriage return and line feed, so the text shows as separate lines.
    String	strInfoText =
      "Name: "			+ getClass().getName() + "\r\n" +
      "Author: "		+ "Jane Doe"		 	+ "\r\n" +
      "Version: "		+ "1.00"					+ "\r\n" +
      "----- Some description what applet is doing -----"	+ "\r\n";

    return strInfoText;

  } // getAppletInfo()

  @Override
  public Rectangle getSizeOfFrame() {

    return new Rectangle(5,5,1200,800);

  } // getSizeOfFrame()

  @Override
  public PjProject getProject() {

    return new PjCloudSystem();

  } // getProject()

  // Main-Method

  public static void main(String[] args) {

    // Calls the inherited two-argument static main with a new instance of this applet and the
    // command-line arguments.
    main(new PaCloudSystem(), args);

  } // main()

} // PaCloudSystem
