/*
 * Generates sharp constraints for the geometry's frame field along the boundary and along sharp
 * edges, each behind a boolean option. start does nothing without a geometry or frame field, or
 * when sharp constraints are fixed. Boundary generation installs a fresh constraint set and
 * replaces any existing one. Sharp edge constraints are then added to whatever set exists, and a
 * set is created only if none is present.
 */
package brilaLio.modules.fieldGenerator;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.geom.PgSharpConstraints;
import brilaLio.modules.PnModule;

import jv.number.PuBoolean;

/**
 * Module to generate constraints along the boundary and sharp edges
 * 
 *
 */
public class PmConstraintsGenerator extends PnModule {
	
	protected PuBoolean		m_makeBoundaryConstraints;
	protected PuBoolean     m_makeSharpEdgeConstraints;

	public  PmConstraintsGenerator()  {
		setName("Boundary constraints generator");
		setStatusMessage("Make constraints");
		
		m_makeBoundaryConstraints = new PuBoolean("Make boundary constraints");
		m_makeSharpEdgeConstraints = new PuBoolean("Make sharp edges constraints");
		
		
		if(getClass() == PmConstraintsGenerator.class) {
			init();
		}
	}
	
	public void init() {
		super.init();
		// Both options default to off, so by default start changes nothing yet still returns true
		// when its preconditions hold.
		setEnabled(true);
		m_makeBoundaryConstraints.setDefState(false);
		m_makeBoundaryConstraints.init();
		
		m_makeSharpEdgeConstraints.setDefState(false);
		m_makeSharpEdgeConstraints.init();
	}
	
	public boolean start() {
		if(! super.start() )
			return false;

	
		if( m_geom == null || m_geom.getFrameField() == null || m_geom.getFixSharpConstraints())
			return false;

		if(m_makeBoundaryConstraints.getState()){
			PgSharpConstraints sharpConstraints = new PgSharpConstraints();
			sharpConstraints.setGeometry(m_geom);
			m_geom.setSharpConstraints(sharpConstraints);
			PwParameterizerBase wParm = getParameterizer();
			// Only the boundary branch flags the parameterizer to refresh its sharp constraints.
			wParm.setUpdateSharpConstraints(true);
			m_geom.getSharpConstraints().makeBoundaryConstraints(m_geom.getFrameField());
		}
		// With both options on, the edge constraints go into the set just built for the boundary.
		// The branch is skipped when the geometry has no sharp edges.
		if(m_makeSharpEdgeConstraints.getState() && m_geom.getSharpEdges() != null) {
			if(m_geom.getSharpConstraints() == null) {
				PgSharpConstraints sharpConstraints = new PgSharpConstraints();
				sharpConstraints.setGeometry(m_geom);
				m_geom.setSharpConstraints(sharpConstraints);
			}
			m_geom.getSharpConstraints().makeSharpEdgesConstraints(m_geom.getSharpEdges());
		}

		return true;
	}
	public void setMakeSharpEdgeConstraints(boolean b) {
		m_makeSharpEdgeConstraints.setState(b);
	}
	public boolean getMakeSharpEdgeConstraints() {
		return m_makeSharpEdgeConstraints.getState();
	}

	public void setMakeBoundaryConstraints(boolean b) {
		m_makeBoundaryConstraints.setState(b);
	}
	public boolean getMakeBoundaryConstraints() {
		return m_makeBoundaryConstraints.getState();
	}
}
