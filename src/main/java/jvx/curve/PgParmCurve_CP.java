package jvx.curve;

import jv.function.PuFunction;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 *	Control panel for geometry: Curves defined by 
 *  a parametric equation, m_function.
 */
public class PgParmCurve_CP extends PsPanel{

	protected PgParmCurve m_parmCurve;
	static Class cachedClass;

	/**
	 * Default Constructor
	 */
	public PgParmCurve_CP() {
		Class thisClass = getClass();
		Class baseClass = cachedClass;
		if (baseClass == null) {
			try {
				baseClass = Class.forName("jvx.curve.PgParmCurve_CP");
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
		// Empty placeholder that setParent replaces with the curve's title.
		addTitle("");
	}
	/**
	 * The parent is a parametric curve.
	 */
	public void setParent(PsUpdateIf aParent) {
		super.setParent(aParent);
		// The parent must be a PgParmCurve, or this cast throws.
		m_parmCurve = (PgParmCurve)aParent;
		PuFunction  fun = m_parmCurve.m_function;
		// Without a function the panel keeps only the empty title from init.
		if (m_parmCurve.m_function == null) {
			PsDebug.warning("missing instance variable in parmSurface.");
			return;
		}
		// Set Title 
		setTitle(PsConfig.getMessage(51054) + " "+ m_parmCurve.getName());
		// Parameters
		PsPanel main = new PsPanel();
		// Parameters of curve control panel
		PsPanel cp = new PsPanel();
		// The dimension inspector is added before the parameter title.
		cp.add(m_parmCurve.m_dimension.newInspector("_IP"));
		cp.addTitle( PsConfig.getMessage(51055));
		// The inspectors edit the curve's own parameter objects.
		cp.add(m_parmCurve.m_uMin.newInspector("_IP"));
		cp.add(m_parmCurve.m_uMax.newInspector("_IP"));
		cp.add(m_parmCurve.m_numPoints.newInspector("_IP"));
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
	 * Handle changes in parametric curve
	 */
	public boolean update(Object aCaller) {
		PsDebug.notify("called");
		if(m_parmCurve == null) {
			PsDebug.warning("missing parmSurface");
			return true;
		}
		// A change of the curve only refreshes the title; any other source goes to PsPanel.
		if(aCaller == m_parmCurve ) {
			setTitle(PsConfig.getMessage(51054) + " "+ m_parmCurve.getName());
			return true;
		}
		else 
			return super.update(aCaller);
	}
}
