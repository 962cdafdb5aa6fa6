package jvx.geom;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Scalar field whose value is the height of the interpolated point measured along a fixed unit
 * direction.
 */
public class PgFemHeight extends PgFem {

	protected PdVector 	m_dir;

	public PgFemHeight (PdVector dir) {

		m_dir = dir;
		// m_dir holds the caller's vector itself, so normalizing here changes the argument too.
		m_dir.normalize();

		Class cls = getClass();
		Class initCls = initClass;
		// only initialize if this is not a subclass instance
		
		if (initCls == null) {
			try {
				initCls = Class.forName("jvx.geom.PgFemHeight");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			initClass = initCls;
		}
		if (cls == initCls)
			init();
	}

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
		PiVector elem = es.getElement (elemInd);
		PdVector[] esVertex = es.getVertices();
		int dim = es.getDimOfVertices();
		// The stored direction is resized to the vertex dimension and stays resized for later
		// calls.
		if (dim != m_dir.getSize())
			m_dir.setSize(dim);
		PdVector point = new PdVector (dim);
		for (int j=0; j<dim; j++) {
			point.m_data[j] = 0.;
			// point is the sum of bary[i] times vertex i. For example, bary (0.5, 0.5, 0) gives
			// the midpoint of the first two element vertices.
			for (int i=elem.getSize()-1; i>=0; --i) {
				point.m_data[j] += esVertex[elem.m_data[i]].m_data[j]*bary.m_data[i];
			}
		}
		// For a unit direction this is the signed distance along m_dir. With dir (0,0,1) the
		// result is the z coordinate.
		double val = m_dir.dot(point);
		return val;
	}

	static Class initClass;
}
