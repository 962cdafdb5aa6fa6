package sysaRix.modules;

import jalmeNix.PgGraphOnTetraSet;
import jalmeNix.PnGraphOnTetraSet;

import sysaRix.PgParamGeom3D;
import sysaRix.PnModule3D;
import sysaRix.covering.PgPatches;

import jv.object.PsDebug;

/**
 * Module GraphBuilder.
 * 
 */
public class PmGraphBuilder extends PnModule3D {

	/**
	 * Constructor.
	 */
	public PmGraphBuilder() {
		setName("Graph Builder");
		if (getClass() == PmGraphBuilder.class) {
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
			// The headbar is enabled if either the tree or the patches are still missing.
			boolean activate = (geom.m_data.m_tetraTree == null || geom.m_data.m_patches == null);
			m_headBar.setEnabledHeadbar(activate);
		}
	}
	
	/** 
	 * Start graph builder.
	 */
	public void start() {

		int numT = m_geom.getNumTetras();
		// With no tetras, neither a tree nor patches are stored.
		if (numT==0) {
			PsDebug.warning("Empty geometry");
			return;
		}
		// make a graph for the input geometry
		PgGraphOnTetraSet tree = new PgGraphOnTetraSet(m_geom, 1);
		PnGraphOnTetraSet.makeShortestPathTree(tree);
		// Save tree in data.
		m_data.setTetraTree(tree);
		
		PgPatches patches = new PgPatches(m_geom);
		// Patches are built from the tree, so the tree must be computed first.
		patches.makePatches(tree);
		m_data.setPatches(patches);
	}

	/** 
	 * @return String name of module.
	 */
	public String getStatusString() {
		return "Build graph";
	}
}
