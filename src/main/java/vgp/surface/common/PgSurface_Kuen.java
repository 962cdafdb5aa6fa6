package vgp.surface.common;

import jv.function.PuFunction;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

/**
* Surface description of a Kuen or pseudo sphere.
*/
public class    PgSurface_Kuen extends PgSurfaceDescr {

	static Class cachedClass;

	public PgSurface_Kuen()  {
   		this.setName("Kuen Surface");
   		m_function = new PuFunction(2, 3);
		m_function.setName("Coordinate Functions");

		/* if this is really this class, then call init() */
		Class thisClass = this.getClass();
		Class cachedClass = PgSurface_Kuen.cachedClass;

		if (cachedClass == null) {
			try { 
				cachedClass = Class.forName("vgp.surface.common.PgSurface_Kuen");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			PgSurface_Kuen.cachedClass = cachedClass;
		}
		if (thisClass == cachedClass) {
			init();
		}
	}

	/** Initialize Kuen or pseudo shphere.*/
	public void init() {
		super.init();
		setMaxSize(-10, -10, 10, 10);
		setSize(-4.5, -4.5, 4.5, 4.5);
		setDiscr(33, 33); // equal discretizatiion
		// These strings and calc_f must describe the same map.
		m_function.setExpression(0, "(cos(u) + u*sin(u))/(cosh(v) + u*u/cosh(v))");
		m_function.setExpression(1, "(-u*cos(u) + sin(u))/(cosh(v) + u*u/cosh(v))");
		m_function.setExpression(2, "v/2 - sinh(v)/(cosh(v) + u*u/cosh(v))");
		setFunction(m_function);
		useFunctionExpression(true); // use expression mode
	}

	public boolean update(Object event) {
		return super.update(event);
	}

	/**
	* Overwrite function calculation according to expression.
	* This bypasses the expression evaluation of PuFunction.
	*
	* @param fun      parameter vector to store result
	* @param u, v     parameters
	* @return true, if evaluation possible
	*/
	public boolean calc_f(PdVector fun, double u, double v) {
		// den ≥ 1 because cosh v ≥ 1 and u²/cosh v ≥ 0, so the division never fails.
		double den = PuMath.cosh(v) + u*u/PuMath.cosh(v);
		fun.set((Math.cos(u) + u*Math.sin(u))/den,
			  (-u*Math.cos(u) + Math.sin(u))/den,
			   v/2 - PuMath.sinh(v)/den
			   );
		return true;
	}
}
