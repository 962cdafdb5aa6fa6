/*
 * Holds a surface and a scalar field vector for a line direction manager. copy takes both
 * references from another manager of the same type.
 */
package rentaNia;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

/** Direction manager for lines to follow
 * the (negative) gradient of a scalar field. */

public class PnScalarFieldLineDir implements PnLineDirIf {
	protected PgElementSet m_geom;
	protected PdVector m_scalarField;

	@Override
	public void setGeometry(PgElementSet geom) {
		m_geom=geom;

	}
	public void setScalarField(PdVector scalarField) {
		m_scalarField=scalarField;
	}

	@Override
	public void initializeDirection(PdBary start, PdVector destination) {
	}

	@Override
	public void initializeDirection (PdBary point) {
	}

	@Override
	public PdBaryDir getDirection (PdBaryDir newDir) {
		return null;
	}

	@Override
	public boolean goToNeighbourElement(int neighbIdx) {
		return true;
	}

	@Override
	public void reverse() {
	}

	@Override
	public void copy(PnLineDirIf lineDir) {
		// A manager of any other type is refused with a warning, not converted, and this object
		// stays unchanged.
		if (!(lineDir instanceof PnScalarFieldLineDir)) {
			PsDebug.warning("LineDir is no PnScalarFieldLineDir");
			return;
		}
		PnScalarFieldLineDir ld = (PnScalarFieldLineDir) lineDir;
		m_geom	= ld.m_geom;
		m_scalarField	= ld.m_scalarField;
	}

}
