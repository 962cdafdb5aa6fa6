package devEZ.projects.cloudTests.complexFaceGen;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/** 
 * The template applet to be used for prototyping. 
 * The applet is including the project 'PjCFG'.  
 */
@SuppressWarnings("serial")
public class PaCFG extends PvApplet{ 
	// //////////// APPLET INITIALIZATION METHODS //////////////////////////
	/**
	 * Name, version and author.
	 */
	public String getAppletInfo(){
		StringBuffer info = new StringBuffer();
		info.append("Name: ");
		info.append(this.getClass().getName());
		info.append("\r\n");
		info.append("Author: ");
		info.append("Alex Sample");
		info.append("\r\n");
		info.append("Version: ");
		info.append("1.00");
		info.append("\r\n");
		info.append("----- Some description what applet is doing -----");
		info.append("\r\n");
		return info.toString();
	}
	/**
	 * The frame opens at position (5, 5) with a size of 1200 by 800.
	 */
	public Rectangle getSizeOfFrame() {
        Rectangle s = new Rectangle();
        s.x = 5;
        s.y = 5;
        s.width = 1200;
        s.height = 800;
        return s;
    }
	/**
	 * The applet hosts a new PjCFG each time this is called.
	 */
	public PjProject getProject() {
		return new PjCFG();
	}
	public static void main(String[] args) {
		// Hands this applet to the PvApplet start-up, so it can also run standalone.
		main(new PaCFG(), args);
	}
	
}
