/*
 * Starts the coloring viewer as a PvApplet: it supplies an info text, a 1200 by 800 frame placed
 * at 5,5 and a new PjNWNColoring project, and main hands itself to the inherited launcher.
 */
package devEZ.projects.normalWeightedNeighborhoods.Coloring;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

public class PaNWNColoring extends PvApplet {
    public String getAppletInfo() {
        return "Name: " + getClass().getName() + "\r\n" +
                "Author: " + "Alex Example" + "\r\n" +
                "Version: " + "1.00" + "\r\n" +
                "----- Some description what applet is doing -----" + "\r\n";
    }

    public Rectangle getSizeOfFrame() {
        return new Rectangle(5, 5, 1200, 800);
    }

    public PjProject getProject() {
        return new PjNWNColoring();
    }

    public static void main(String[] args) {
        main(new PaNWNColoring(), args);
    }
}
