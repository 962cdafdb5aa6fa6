/*
 * Builds a covering of the tetrahedral mesh once a frame field exists. For each face shared by two
 * tetrahedra it stores a matching from PnCovering3D.makeMatching, then updates the branch paths
 * and hands the same covering to both the frame field and the shared data.
 */
package sysaRix.modules;

import sysaRix.PgParamGeom3D;
import sysaRix.PnModule3D;
import sysaRix.covering.PgCovering3D;
import sysaRix.covering.PnCovering3D;

import jv.object.PsDebug;
import jv.vecmath.PiVector;

/**
 * Module CoveringGenerator.
 * 
 */
public class PmCoveringGenerator extends PnModule3D {

	/**
	 * Constructor.
	 */
	public PmCoveringGenerator() {
		setName("Covering generator");
		if (getClass() == PmCoveringGenerator.class) {
			init();
		}
	}

	/**
	 * Set geometry with parameter representation.
	 * @param geom PgParamGeom3D
	 */
	public void setGeometry(PgParamGeom3D geom) {
		super.setGeometry(geom);
		if (geom != null) {
			boolean activate = (geom.m_data.m_covering == null);
			m_headBar.setEnabledHeadbar(activate);
		}
	}

	/** 
	 * Start generator 
	 */
	public void start() {
		if (m_data.m_field == null) {
			PsDebug.warning("No frame field set.");
			return;
		}
		PgCovering3D covering=new PgCovering3D(m_geom);
		covering.setGeometry(m_geom);
		
		int nt=m_geom.getNumTetras();
		for (int t=0; t<nt; t++) {
			PiVector n=m_geom.getNeighbour(t);
			for (int i=0; i<4; i++) {
				// Negative neighbour entries are skipped, and the t<nti test handles each shared
				// face only from its lower-indexed tetra.
				int nti=n.m_data[i];
				// each interior face once
				if (nti>=0 && t<nti) 
					covering.setMatching(t, i, PnCovering3D.makeMatching(m_geom, t, i));
			}
		}
		covering.updateBranchpaths();
		m_data.m_field.setCovering(covering);
		m_data.setCovering(covering);
	}

	/** 
	 * @return String name of module.
	 */
	public String getStatusString() {
		return "Generate covering";
	}
}
