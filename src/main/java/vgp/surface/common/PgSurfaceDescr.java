package vgp.surface.common;

import java.util.Enumeration;
import java.util.Vector;

import jv.function.PuFunction;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

import jvx.surface.PgDomainDescr;

/**
 * Base class of the descriptors of classic parametrized surfaces PgSurface_NAME.
 * A descriptor holds the parameter domain, its own parameters shown in its info panel,
 * and the coordinate functions, either as expressions of a PuFunction or as code in calc_f().
 * A PgSurface computes its vertices from the descriptor.
 * @see PgSurface
 */
public class PgSurfaceDescr extends PgDomainDescr {
	/**
	 * Names of all surfaces, a name without blanks is the suffix of the descriptor class
	 * vgp.surface.common.PgSurface_NAME.
	 */
	public static final String[] CLASS_SURFACE = {
		"Breather PQ",
		"Catalan",
		"Catenoid Helicoid",
		"Cliffordtorus",
		"Elliptic Paraboloid",
		"Enneper",
		"Football Barrel",
		"Fresnel1",
		"Fresnel2",
		"Klein Bottle",
		"Klein Bottle Ugly",
		"Kuen",
		"Lawson Helicoid",
		"Lower Hyperboloid",
		"Stereographic Sphere",
		"Tannery",
		"Torus",
		"Upper Hyperboloid",
		"Zoll"
	};
	/**
	 * Scenes of several surfaces, each entry reads "name:surface names;...:params;...:colors;...".
	 */
	private static final String[] m_listOfScenes = {};

	/** Coordinate functions as expressions in u and v, may be null. */
	protected PuFunction	m_function;
	/** Parameters of the surface shown in the info panel. */
	protected Vector		m_parameter;
	/** Flag whether vertices are evaluated from the expressions of m_function instead of calc_f(). */
	protected boolean		m_bUseFunctionExpression;
	/** Ambient space of the surface geometry, or -1 to keep the default of its dimension. */
	protected int			m_defaultAmbientSpace	= -1;
	/** Ambient projection of the surface geometry, or -1 to keep the default of its dimension. */
	protected int			m_defaultAmbientProj	= -1;

	/**
	 * Constructor of a descriptor on a two-dimensional parameter domain.
	 */
	public PgSurfaceDescr() {
		super(2);
		m_parameter = new Vector();
		if (getClass() == PgSurfaceDescr.class)
			init();
	}

	/**
	 * Reset domain and empty the list of parameters, which subclasses fill again in their init().
	 */
	public void init() {
		super.init();
		if (m_parameter != null)
			m_parameter.removeAllElements();
	}

	/**
	 * Changes of parameters and of the function are passed on as a change of the descriptor.
	 */
	public boolean update(Object event) {
		if (event != null && (event == m_function || (m_parameter != null && m_parameter.contains(event))))
			return super.update(null);
		return super.update(event);
	}

	/**
	 * Get list of names of all surfaces.
	 */
	public static String[] getListOfSurfaces() {
		return CLASS_SURFACE;
	}

	/**
	 * Get list of scenes, each a combination of several surfaces.
	 */
	public static String[] getListOfScenes() {
		return m_listOfScenes;
	}

	/**
	 * Get the entry of this descriptor in the list of surfaces.
	 * @return name in list of surfaces, or the class suffix if not listed.
	 */
	public String getNameID() {
		String className = getClass().getName();
		String id = className.substring(className.lastIndexOf('_')+1);
		for (int i=0; i<CLASS_SURFACE.length; i++) {
			if (id.equals(CLASS_SURFACE[i].replace(" ", "")))
				return CLASS_SURFACE[i];
		}
		return id;
	}

	/**
	 * Add a parameter, usually a PuDouble or PuInteger with this descriptor as parent.
	 */
	public void addParameter(PsObject parm) {
		if (parm == null) {
			PsDebug.warning("missing parameter");
			return;
		}
		if (!m_parameter.contains(parm))
			m_parameter.addElement(parm);
	}

	/**
	 * Get parameter with given name, or null.
	 */
	public PsObject getParameter(String name) {
		for (int i=0; i<m_parameter.size(); i++) {
			PsObject parm = (PsObject)m_parameter.elementAt(i);
			if (parm.getName().equals(name))
				return parm;
		}
		return null;
	}

	/**
	 * Get enumeration of all parameters.
	 */
	public Enumeration getParameters() {
		return m_parameter.elements();
	}

	/**
	 * Get coordinate functions, may be null.
	 */
	public PuFunction getFunction() {
		return m_function;
	}

	/**
	 * Set coordinate functions, whose changes update this descriptor.
	 */
	public void setFunction(PuFunction function) {
		m_function = function;
		if (m_function != null)
			m_function.setParent(this);
	}

	/**
	 * Set flag whether vertices are evaluated from the expressions of the coordinate functions.
	 */
	public void useFunctionExpression(boolean flag) {
		m_bUseFunctionExpression = flag;
	}

	/**
	 * Get flag whether vertices are evaluated from the expressions of the coordinate functions.
	 */
	public boolean useFunctionExpression() {
		return m_bUseFunctionExpression;
	}

	/**
	 * Get dimension of the space of the surface, the number of coordinate functions.
	 */
	public int getDimOfSurface() {
		if (m_function == null)
			return 3;
		return m_function.getNumFunctions();
	}

	/**
	 * Evaluate the surface at (u,v). This default evaluates the coordinate functions,
	 * subclasses override it with explicit code.
	 * @return false if no coordinate functions are available.
	 */
	public boolean calc_f(PdVector fun, double u, double v) {
		if (m_function == null)
			return false;
		return m_function.eval(fun.m_data, new double[] {u, v});
	}

	/**
	 * Get flag whether the surface closes up in direction u, then first and last u-line are identified.
	 */
	public boolean isUPeriodic() {
		return false;
	}

	/**
	 * Get flag whether the surface closes up in direction v, then first and last v-line are identified.
	 */
	public boolean isVPeriodic() {
		return false;
	}
}
