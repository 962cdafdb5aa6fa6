package sysaRix.modules;

import sysaRix.PgParamGeom3D;
import sysaRix.PnModule3D;
import sysaRix.covering.PgTextureMapOnCovering3D;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Module GapRounder.
 * 
 */
public class PmGapRounder extends PnModule3D {
	
	/**
	 * Constructor.
	 */
	public PmGapRounder() {
		setName("Gap Rounder");
		if (getClass() == PmGapRounder.class) {
			init();
		}
	}

	/**
	 * Initialize.
	 */
	public void init() {
		super.init();
	}

	/**
	 * Set geometry with parameter representation.
	 * @param geom PgParamGeom3D
	 */
	public void setGeometry(PgParamGeom3D geom) {
		super.setGeometry(geom);
		if (geom != null) {
			// The headbar is always enabled, since rounding can be repeated.
			boolean activate = true;
			m_headBar.setEnabledHeadbar(activate);
		}
	}

	/** 
	 * Round the patch variables of the texture coordinates.
	 */
	public void start() {
		PgTextureMapOnCovering3D tex = m_data.m_textures;
		
		if (tex == null) {
			PsDebug.warning("Missing textures");
			return;
		}
		// patch variables follow the vertex variables
		PdVector coord = tex.getCoord();
		int dimV = tex.getVertexDimension();
		int dimP = tex.getPatchDimension();
		// Math.round rounds halves upward: 2.5 becomes 3, while -2.5 becomes -2.
		for (int i=0; i<dimP; i++)
			coord.m_data[dimV+i]=Math.round(coord.m_data[dimV+i]);
	}

	/** 
	 * Receive update events and pass them to the super class.
	 * @param event object that sent the update
	 * @return boolean true, if some action performed
	 */
	public boolean update(Object event) {
		// This module adds no event handling of its own, so every event goes to the superclass.
		if (event == null)
			return super.update(null);
		if (super.update(event)) {
			return true;
		}
		return false;
	}
	
	/** 
	 * @return String name of module.
	 */
	public String getStatusString() {
		return "Round Gaps";
	}
}
