/*
 * Module that rebuilds the geometry's mesh from its parameterization texture. It hands the
 * geometry and the display to a remesher it keeps in a field, and the panel shows that remesher's
 * settings.
 */
package brilaLio.modules.meshGenerator;

import brilaLio.geom.PgParamGeom;
import brilaLio.geom.PwRemesher;
import brilaLio.modules.PnModule;

import jv.object.PsDebug;

/**
 * Generates a new mesh of the geometry from its parameterization texture.
 */

public class PmMeshGenerator extends PnModule {

	protected PwRemesher m_pwRemesher = new PwRemesher();

	/**
	 * Constructor
	 */
	public PmMeshGenerator() {
		super();
		setName("Mesh Generation Module");
		setStatusMessage("Generate mesh");
		// Only an instance of this exact class runs init here, so a subclass instance has to call
		// init itself.
		if (this.getClass() == PmMeshGenerator.class)
			init();
	}

	/**
	 * init.
	 */
	public void init() {
		super.init();
		// The module starts out disabled.
		setEnabled(false);
	}

	/**
	 * Connect geometry with this module.
	 */
	public boolean setGeometry(PgParamGeom geom) {
		if (!super.setGeometry(geom))
			return false;
		return true;
	}

	@Override
	public boolean start() {
		if (!super.start())
			return false;
		// With no texture the remesher has nothing to build from, so start returns false without
		// changing the mesh.
		if (m_geom.getParamTexture() == null) {
			PsDebug.warning("missing texture data.");
			return false;
		}
		// Geometry and display are set on the remesher before remeshing, because the remesh reads
		// both.
		m_pwRemesher.setGeometry(m_geom);
		m_pwRemesher.setDisplay(getDisplay());
		m_pwRemesher.remeshFromTexture(true, true);
		return true;
	}

}
