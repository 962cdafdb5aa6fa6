package brilaLio.modules.parameterizer;

import brilaLio.covering.PgTextureMapOnCovering;
import brilaLio.covering.PnFrameFieldHodge;
import brilaLio.geom.PgSharpConstraints;
import brilaLio.modules.PnModule;

import jv.number.PuBoolean;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.numeric.PnSparseMatrix;

/**
 * Computes a continuous parameterization texture from the frame field.
 */

public class PmContinuousMaker extends PnModule {

	public PuBoolean m_bHarmonify;
	
	/**
	 * Constructor
	 */
	public PmContinuousMaker() {
		setName("Continuous Maker");
		setStatusMessage("Assure continuity");
		m_bHarmonify = new PuBoolean("Make Harmonic");
		// Only the exact class runs init here, leaving it to subclasses otherwise.
		if (this.getClass() == PmContinuousMaker.class)
			init();
	}

	/**
	 * Init Method
	 */
	public void init() {
		super.init();
	}

	/**
	 * Catches updates from parameter user changes. Override this method to
	 * react to changes in parameter.
	 * 
	 * @param event
	 *            geometry object of event.
	 */
	public boolean update(Object event) {
		return super.update(event);
	}

	/**
	 * Computes the texture from the frame field, the cut paths, bridges and
	 * gaps, and stores it as parameterization texture of the geometry.
	 */
	public boolean start() {
		if (!super.start())
			return false;
		if (m_geom.getFrameField() == null) {
			PsDebug.warning("missing frame field");
			return false;
		}
		// The paths and bridges go into the covering texture map, so both must exist.
		if (m_geom.getCutPaths() == null || m_geom.getBridges() == null) {
			PsDebug.warning("Missing paths or bridges.");
			return false;
		}
		if (m_geom.getGaps() == null) {
			PsDebug.warning("Missing gaps.");
			return false;
		}
		
		PgTextureMapOnCovering potential = new PgTextureMapOnCovering();
		potential.setGeometry(m_geom);
		potential.setCutPaths(m_geom.getCutPaths(), m_geom.getBridges(), m_geom.getSharpConstraints());
		potential.makeValidGapsAndConstraintValues(m_geom.getGaps());
		potential.makeSummandFromGaps(m_geom.getGaps());
		
		// Both stay null when there are no sharp constraints, and the hodge solver and harmonify
		// then run unconstrained.
		PnSparseMatrix constraint = null;
		PdVector constraintRv = null;
		if (m_geom.getSharpConstraints() != null) {
			constraint = new PnSparseMatrix();
			constraintRv = new PdVector();
			makeDiriBoundaryConditions(potential,
				m_geom.getDiscontinuousTexture(),
				m_geom.getSharpConstraints(), constraint, constraintRv);
		}
		
		PnFrameFieldHodge hodge = new PnFrameFieldHodge();
		hodge.setGeometry(m_geom);
		hodge.setConstraint(constraint, constraintRv);
		hodge.setSolver(0);
		hodge.setVertexRotation(potential.getVertexRotation());
		
		hodge.setField(m_geom.getFrameField());
		
		// The field is scaled only for the potential computation. The division below restores it,
		// so the factor must be nonzero.
		m_geom.getFrameField().multScalar(m_geom.getFrameScaleFactor());
		
		hodge.calcDivAndHarmonicPotential(potential);
		
		m_geom.getFrameField().multScalar(1./m_geom.getFrameScaleFactor());
		
		// The texture values are read only after the field is restored.
		PdVector[][] tex = potential.getTextureValues(m_geom.getParamTexture());

		if (m_bHarmonify.getState()) {
			tex = PnFrameFieldHodge.harmonify(m_geom, m_geom.getCovering(),
					tex, 0, constraint, constraintRv);
		}
		
		// Scaling happens before storing, so the stored texture is already scaled.
		m_geom.scaleTextureForHex(tex);
		m_geom.setParamTexture(tex);
		
		return true;
	}

	/**
	 * Fills the constraint matrix with one row per constrained texture
	 * coordinate of the constrained vertices.
	 * 
	 * @param potential
	 * @param discontinuousTexture
	 * @param sharpConstraints
	 * @param constraint
	 * @param constraintRv
	 */
	private void makeDiriBoundaryConditions(
			PgTextureMapOnCovering potential,
			PdVector[][] discontinuousTexture,
			PgSharpConstraints sharpConstraints, PnSparseMatrix constraint,
			PdVector constraintRv) {
		int numV = m_geom.getNumVertices();
		// 2*numV rows is an upper bound, because each vertex adds at most two rows. Both sizes are
		// trimmed to the rows actually used at the end.
		constraint.setSize(2*numV, 2*numV);
		constraintRv.setSize(numV);
		
		int constrInd = 0;
		int symmOrder = potential.getGeometry().getCovering().getSymmetryOrder();
		PiVector constrVertices = potential.getConstrainedVertices();
		for (int v=0; v<numV; v++) {
			// Vertices marked -2 add no equation.
			if (constrVertices.m_data[v] == -2) {
				continue;
			} else if (constrVertices.m_data[v] == -1) {
				//constrain both coordinates if texture vertex is unconstrained
				constraint.addEntry(constrInd, 2*v, 1);
				constrInd++;
				constraint.addEntry(constrInd, 2*v+1, 1);
				constrInd++;
			} else {
				//add one equation taking constrained direction into account
				int layer = constrVertices.m_data[v];
				// A single row fixes only the component along the layer's direction. Zero
				// components add no matrix entry.
				PdVector constrDir = getConstrainedDir(layer, symmOrder);
				if (constrDir.m_data[0] != 0) {
					constraint.addEntry(constrInd, 2*v, constrDir.m_data[0]);
				}
				if (constrDir.m_data[1] != 0) {
					constraint.addEntry(constrInd, 2*v+1, constrDir.m_data[1]);	
				}
				constrInd++;
			}
		}
		// For example, 10 vertices with three marked -1, two constrained and the rest -2 give
		// 3*2+2 = 8 rows of width 20.
		constraint.setSize(constrInd,2*numV);
		constraintRv.setSize(constrInd);
		
	}
	
	private static PdVector getConstrainedDir(int layer, int symmOrder) {
		// For order 4, odd layers constrain the second coordinate and even layers the first.
		if (symmOrder == 4) {
			if ((layer & 1) > 0)
				return new PdVector(0, 1);
			return new PdVector(1, 0);
		} else if (symmOrder == 6) {
			// The table lookup needs l in 0..5. For example, layer 7 gives l = 1 and the direction
			// (0.5, sqrt(3)/2).
			int l = PuMath.modulo(layer, symmOrder);
			// Exact values for multiples of 60 degrees, instead of calling cos and sin.
			double[] cos = new double[] { 1, 0.5, -0.5, -1, -0.5, 0.5 };
			double d = Math.sqrt(3.) / 2;
			double[] sin = new double[] { 0, d, d, 0, -d, -d };
			return new PdVector(cos[l], sin[l]);
		}
		// In general the direction is at angle 2*pi*l/symmOrder. For example, order 8 and layer 2
		// give (0, 1).
		int l = PuMath.modulo(layer, symmOrder);
		return new PdVector(Math.cos(2 * Math.PI * l / symmOrder), Math.sin(2 * Math.PI
				* l / symmOrder));
	}


}
