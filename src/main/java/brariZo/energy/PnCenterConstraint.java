package brariZo.energy;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 *  Constraint that removes the mean from gradient data.
 */
public class PnCenterConstraint implements PnGradientConstraint  {
	
	/** Mean of the gradient vectors. */
	protected PdVector m_center;

	/** Dimension of constrained data. */
	protected int m_dim;

	public PnCenterConstraint () {
		this(3);
	}
	
	/** Constructor.
	 * @param dim dimension of the data.
	 */
	public PnCenterConstraint(int dim) {
		m_dim = dim;
		m_center = new PdVector(m_dim);
	}

	/** Constrain the given gradient data.
	 * @param coord constrain data coordinates.
	 * @param gradient constrain given gradient data.
	 * @return constrained gradient data.
	 */
	public PdVector constrainGradient(PdVector coord, PdVector gradient) {
		// A null gradient is returned as is after a warning.
		if(gradient == null) {
			PsDebug.warning("Gradient is null");
			return gradient;
		}
		// Works in place and returns the argument itself. It needs at least m_dim entries.
		// Example: (1,0,0) and (3,0,0) have mean (2,0,0) and become (-1,0,0) and (1,0,0).
		int n = gradient.getSize();
		int numVertices = n/m_dim;
		int i = 0;
		m_center.setConstant(0.0);
		for (int k = 0; k < numVertices; k++){
			for(int dim = 0; dim < m_dim; dim++) {
				m_center.m_data[dim] += gradient.m_data[i];
				i++;
			}
		}
		m_center.multScalar(1./numVertices);
		i = 0;
		for (int k = 0; k < numVertices; k++){
			for(int dim = 0; dim < m_dim; dim++) {
				gradient.m_data[i] -= m_center.m_data[dim];
				i++;
			}
		}
		return gradient;
	}
}
