/*
 * Starts the denoising tool as a JavaView applet. The framework gets a new project of type
 * PjAdaptivePointSetDenoising from getProject and a 1000 by 800 frame placed at (5,5) from
 * getSizeOfFrame.
 */
package zalveRel.AdaptivePointSetDenoising;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

public class PaAdaptivePointSetDenoising extends PvApplet
{
	private static final long serialVersionUID = 1L;

	public PaAdaptivePointSetDenoising()	{	}

	public String getAppletInfo(){
		return  	"Name: "+this.getClass().getName()+"\r\n"+
				"Author: Alex Example"+"\r\n"+
				"Version: "+"1.00"+"\r\n"+
				"----- Some description what applet is doing -----"+"\r\n";		 
	}
	
	@Override
	public Rectangle getSizeOfFrame()	{ return (new Rectangle(5,5,1000,800));}
	
	public PjProject getProject()	{ return (new PjAdaptivePointSetDenoising());}
	
	/**
	 * Hands a new applet and the command-line arguments to the inherited static main.
	 */
	public static void main(String s[])	{ main(new PaAdaptivePointSetDenoising(), s);}
}
