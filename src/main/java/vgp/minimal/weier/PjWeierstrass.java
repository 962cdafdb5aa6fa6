package vgp.minimal.weier;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PjProject;

/**
 * Project showing minimal surfaces given by their Weierstrass data.
 * The surface is chosen by the name of its descriptor vgp.minimal.weier.PgWeierstrass_NAME.
 * @see PgWeierstrassDescr
 */
public class PjWeierstrass extends PjProject {
	/** Package and class prefix of the descriptors. */
	public static final String BASE_SURFACE_NAME = "vgp.minimal.weier.PgWeierstrass_";
	/** Names of the available descriptors. */
	public static final String[] SURFACE_NAME = {
		"CatEnn", "CatEnnK", "CatEnn2Ends", "CatEnn2Twist", "CatKExp", "Bidenoid", "Cameloid"
	};

	/** Surface computed from the descriptor. */
	protected PgElementSet			m_geom;
	/** Current descriptor. */
	protected PgWeierstrassDescr	m_descr;

	public PjWeierstrass() {
		super("Weierstrass Representation");
		m_geom = new PgElementSet(3);
		m_geom.setName("Minimal Surface");
		if (getClass() == PjWeierstrass.class)
			init();
	}

	public void init() {
		super.init();
		m_geom.setGlobalElementColor(new Color(255, 180, 130));
		setSurface(SURFACE_NAME[0]);
	}

	public void start() {
		addGeometry(m_geom);
		selectGeometry(m_geom);
		super.start();
	}

	/**
	 * Get current descriptor.
	 */
	public PgWeierstrassDescr getDescr() {
		return m_descr;
	}

	/**
	 * Select the descriptor PgWeierstrass_NAME and compute its surface.
	 * @return false if the descriptor is not available.
	 */
	public boolean setSurface(String name) {
		PgWeierstrassDescr descr = (PgWeierstrassDescr)PsUtil.newInstance(BASE_SURFACE_NAME+name);
		if (descr == null) {
			PsDebug.warning("missing surface descriptor = "+BASE_SURFACE_NAME+name);
			return false;
		}
		m_descr = descr;
		m_descr.setParent(this);
		m_descr.computeSurface(m_geom);
		return true;
	}

	/**
	 * A change of the descriptor recomputes the surface.
	 */
	public boolean update(Object event) {
		if (event != null && event == m_descr) {
			m_descr.computeSurface(m_geom);
			m_geom.update(m_geom);
			return true;
		}
		return super.update(event);
	}
}
