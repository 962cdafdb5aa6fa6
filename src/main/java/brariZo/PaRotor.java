package brariZo;

import brariZo.physicalShape.PgRotorGeom;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * The main class of the application for the rotor example.
 */
public class PaRotor extends PvApplet {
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
            "Physical simulation of a rotor geometry."      + "\r\n");
  }
  public Rectangle getSizeOfFrame(){
  	return super.getSizeOfFrame();
  }
  public PjProject getProject(){
		// PgEmptySurface has no vertices, so the rotor runs with an empty collision geometry.
		return new PjSpareParticle(new PgRotorGeom(),new PgEmptySurface());
  } 
  public static void main(String[] args){
 	 // Hands a new instance and the arguments to the inherited main.
 	 main(new PaRotor(),args );
  }
}
