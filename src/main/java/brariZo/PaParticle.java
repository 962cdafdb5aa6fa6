package brariZo;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * The main class of the application for the particle examples.
 */
public class PaParticle extends PvApplet {
	/**
     * Returns basic information about the applet including the
     * author, the version and a short description of
     * its functionality.
     */
  public String getAppletInfo(){
  	// Lines are separated by CR LF.
  	return(	"Name: " + this.getClass().getName()			+ "\r\n" + 
            "Author: " + "Alex Sample, Sam Example" 	+ "\r\n" +
            "Version: " + "2.00"							+ "\r\n" + 	
            "Physical simulation of meshes."                + "\r\n");
  }
  public Rectangle getSizeOfFrame(){
  	return super.getSizeOfFrame();
  }
  /**
   * Each call builds a fresh PjParticle, so no project is shared between calls.
   */
  public PjProject getProject(){
		return new PjParticle(); 
  } 
  public static void main(String[] args){
 	 // Hands a new instance and the arguments to the inherited main.
 	 main(new PaParticle(),args );
  }
}
