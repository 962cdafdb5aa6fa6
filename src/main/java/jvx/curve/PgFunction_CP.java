package jvx.curve;

import jv.function.PuFunction;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 *	Control panel for geometry: Curves defined by 
 *  a function x = fun(u).
 */
public class PgFunction_CP extends PsPanel{

	protected PgFunction m_fun;
	static Class cachedClass;

	/**
	 * Default Constructor
	 */
	public PgFunction_CP() {
		Class thisClass = getClass();
		Class baseClass = cachedClass;
		if (baseClass == null) {
			try {
				baseClass = Class.forName("jvx.curve.PgFunction_CP");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedClass = baseClass;
		}
		if (thisClass == baseClass) {
			init();
		}
	}
	/**
	* Used internally by the constructor, but may also be
	* called directly.
	*/
	public void init() {
		super.init();
		setInsetSize(4);
		setBorderType(1);
		addTitle("");
	}
	/**
	 * The parent is a function graph.
	 */
	public void setParent(PsUpdateIf aParent) {
		super.setParent(aParent);
		// The parent must be a PgFunction, or this cast throws.
		m_fun = (PgFunction)aParent;
		PuFunction  fun = m_fun.m_function;
		// Without a function the panel keeps only the empty title from init.
		if (fun == null) {
			PsDebug.warning("missing instance variable in parmSurface.");
			return;
		}
		// Set Title 
		setTitle(PsConfig.getMessage(51054) + " "+ m_fun.getName());
		// Parameters
		PsPanel main = new PsPanel();
		// Parameters of curve control panel
		PsPanel cp = new PsPanel();
		cp.addTitle(PsConfig.getMessage(51055));
		// The inspectors edit the curve's own parameter objects, so changes reach the curve
		// directly.
		cp.add(m_fun.m_uMin.newInspector("_IP"));
		cp.add(m_fun.m_uMax.newInspector("_IP"));
		cp.add(m_fun.m_numPoints.newInspector("_IP"));
		main.add(cp);

		main.addLine(1);
		// Function
		cp  = fun.newInspector("_IP");
		main.add(cp);

		// Add all to panel
		add(main);
		validate();
	}
	/**
	 * Handle changes in function
	 */
	public boolean update(Object aCaller) {
		PsDebug.notify("called");
		if(m_fun == null) {
			PsDebug.warning("missing parmSurface");
			return true;
		}
		// A change of the curve only refreshes the title; any other source goes to PsPanel.
		if(aCaller == m_fun ) {
			setTitle(PsConfig.getMessage(51054) + " "+ m_fun.getName());
			return true;
		}
		else 
			return super.update(aCaller);
	}
}
