package valdeTro.retargeting;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;

/**
 * Solver of the retargeting: integrates gradient fields of a PgRetargetingGeometry into vertex
 * coordinates, respecting the fixed vertices and element weights the geometry holds when the
 * stiffness matrix is computed. The numerics are those of jalreTro.retargeting.PnRetargeting.
 */
public class PnRetargeting {

	/** Geometry holding the domain, fixed vertices and weights. */
	private PgRetargetingGeometry m_geom;
	/** Solver of the domain with the fixed vertices and weights of the last factorization. */
	private jalreTro.retargeting.PnRetargeting m_solver;
	/** Weights of the geometry at the last factorization. */
	private PdVector m_weights;

	/** Set the geometry, the stiffness matrix is computed on the next call of computeAndFactorizeStiffnessMatrix() or retarget(). */
	public void setGeometry(PgRetargetingGeometry geom) {
		m_geom = geom;
		m_solver = null;
	}

	/** Compute and factorize the stiffness matrix with the current fixed vertices and weights of the geometry. */
	public void computeAndFactorizeStiffnessMatrix() {
		m_solver = new jalreTro.retargeting.PnRetargeting(m_geom);
		m_solver.setFixed(m_geom.getFixed(), m_geom.getFixedValues());
		m_weights = m_geom.getWeights();
		m_solver.setWeights(m_weights);
		m_solver.computeAndFactorizeStiffnessMatrix();
	}

	/**
	 * Integrate the gradient fields into vertex coordinates. The stiffness matrix is computed
	 * again if the geometry got new weights since the last factorization.
	 * @param	gradients	one field per coordinate.
	 * @return	the vertex coordinates.
	 */
	public PdVector[] retarget(PgVectorField[] gradients) {
		if (m_solver == null || m_weights != m_geom.getWeights())
			computeAndFactorizeStiffnessMatrix();
		return m_solver.integrate(gradients);
	}

	/** Compute the gradient fields of the given coordinates per element of the domain. */
	public static PgVectorField[] computeGradientFields(PgElementSet domain, PdVector[] coordinates) {
		return jalreTro.retargeting.PnRetargeting.computeGradientFields(domain, coordinates);
	}

	/** Integrate the gradient fields on the domain with the given weights and fixed vertices. */
	public static PdVector[] integrate(PgElementSet domain, PgVectorField[] gradients, PdVector weights,
									   boolean[] fixed, PdVector[] fixedValues) {
		return jalreTro.retargeting.PnRetargeting.integrate(domain, gradients, weights, fixed, fixedValues);
	}
}
