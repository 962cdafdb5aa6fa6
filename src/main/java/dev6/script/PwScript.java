/*
 * Runs a user-supplied JavaScript text against the workshop's geometry through the javax.script
 * JavaScript engine. setScript stores the text and start evaluates it, so setScript has to come
 * first. The engine sees the geometry as geom, the display as disp and an empty PdVector as
 * PdVector. After evaluation the geometry is updated, and reset restores it from the saved copy
 * held by the base workshop.
 */
package dev6.script;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

import jvx.project.PjWorkshop;

/**
* Simple script workshop for quick access by scripting language.
*/


public class PwScript extends PjWorkshop {
	private String m_script;
	/**
	 * When true, start wraps the script in a JavaImporter with-block so that names it imports
	 * resolve inside.
	 */
	protected boolean m_useImporter = false;

	// some examples
	public static final String example0 = "";
	public static final String example1 
	=	"importClass(Packages.jv.object.PsObject);\n\n"
	  + "// Select all elements whose normals point to the camera\n"
	  + "for (var i=0; i<geom.getNumElements(); i++) {\n"
	  + "\tif (disp.getCamera().getViewDir().dot(geom.getElementNormal(i)) < 0) {\n"
	  + "\t\tgeom.setTagElement(i, PsObject.IS_SELECTED);\n"
	  + "\t}\n"
	  + "}\n";
	public static final String example2
	=	"importPackage(Packages.java.awt);\n\n"
	  + "// add 0.05 to the hue of each element's color\n"
	  + "for (var i=0; i < geom.getNumElements(); i++) {\n"
	  + "\tvar c = geom.getElementColor(i);\n"
	  + "\tvar red = c.getRed();\n"
	  + "\tvar green = c.getGreen();\n"
	  + "\tvar blue = c.getBlue();\n"
      + "\tvar hsb = Color.RGBtoHSB(red, green, blue, null);\n"
      + "\tvar newRGB = Color.HSBtoRGB((hsb[0]+0.05), hsb[1], hsb[2]);\n"
      + "\tgeom.setElementColor(i, new Color(newRGB));\n"
      + "}";
	/**
	 * The array is static, so texts the panel stores into it are shared by every PwScript
	 * instance.
	 */
	public static String m_example[]= { example0, example1, example2 };
	
	/**
	 * Constructor with name of workshop. <br>
	 */
	public PwScript(String name) {
		super(name);
		// init runs only when the exact class is PwScript, leaving subclasses to call it after
		// their own setup.
		if (getClass() == PwScript.class)
			init();
	}
	
	/**
	 * Constructor with name and geometry to work on. <br>
	 * @param name	name of workshop.
	 * @param geom	geometry to work on.
	 */
	public PwScript(String name, PgElementSet geom) {
		this(name);
		setGeometry(geom);
	}
	
	public String 	getName() {
		return "Script workshop";
	}
	
	public String start() {
		ScriptEngine jsEngine = (new ScriptEngineManager()).getEngineByName("JavaScript");
		jsEngine.put("geom", m_geom);
		jsEngine.put("disp", m_display);
		jsEngine.put("PdVector", new PdVector(0));
		
		try {
			// For example the script "x" becomes "var imp = new JavaImporter(); with (imp) {x}".
			String script1 = "var imp = new JavaImporter(); with (imp) {" + m_script + "}";
	    	Object returnValue = jsEngine.eval(m_useImporter ? script1 : m_script);
	    	m_geom.update(m_geom);
	    	// The value of the script's evaluation, converted to text, becomes the workshop
	    	// output; null stays null.
	    	if(returnValue == null) {
	    		return null;
	    	} else {
	    		return returnValue.toString();
	    	}
		} catch (ScriptException ex) {
			String message = ex.getMessage();
			// Returns the text after the first colon and the one space that follows it, e.g. "Err:
			// bad token" gives "bad token".
			int index = message.indexOf(":");
			return message.substring(index + 2);
		}
	}
	
	/**
	 * Set directly JavaScipt instead of starting worshop for GUI. <br>
	 * @param text String to run.
	 */
	public void setScript(String text) {
		m_script = text;
	}
	
	public void reset() {
		if (m_geom != null && m_geomSave != null) {
			m_geom.copy(m_geomSave);
			m_geom.update(m_geom);
		}
	}
	
}
