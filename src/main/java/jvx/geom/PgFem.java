package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * Finite Element Method computation class.
 * It is used to compute the finite element function at some point or point 
 * transform according to specific needs. Very rough so far.
 */

public abstract class PgFem extends PsObject {

/*-----------------------------------------------------------
|    Constructor section
\*----------------------------------------------------------*/


	/**
	 * Constructor.
	 */
	public PgFem () {}

	/**
	 * Initialize instance.
	 */
	public void init () {
		super.init();
	}

	/** 
	 * Evaluate scalar field at point.
	 * @param elemInd element index.
	 * @param bary point in barycentric coordinates.
	 */
	public double eval (PgElementSet es, int elemInd, PdVector bary) {
		// The base class returns 0 for every element and point. Subclasses override this to define
		// the field.
		return 0.;
	}
	/** 
	 * Evaluate vector field at point.
	 * @param elemInd element index.
	 * @param bary point in barycentric coordinates.
	 */
	public void eval (PgElementSet es, int elemInd, PdVector bary, PdVector field) {}


	static Class initClass;
	{
		// This instance initializer runs before any subclass constructor body. It calls init()
		// only when the runtime class is exactly the one found by the lookup.
		Class cls = getClass();
		Class initCls = initClass;
		// only initialize if this is not a subclass instance,
		// subclasses call init() from their own constructor
		
		if (initCls == null) {
			try {
				// The lookup runs once and is cached in initClass. Later instances compare against
				// the cached class.
				initCls = Class.forName("jvx.geom.PgFem");
			} catch (ClassNotFoundException e) {
				// The checked exception is rethrown as an Error, so the initializer needs no
				// throws clause.
				throw new NoClassDefFoundError(e.getMessage());
			}
			initClass = initCls;
		}
		if (cls == initCls)
			init();
	}
}
