package brariZo;

import brariZo.physical.PgPhysicalGeometry;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.project.PjProject;
import jv.project.PvDisplayIf;

/**
 *
 * PjSpareParticle, frame containing a single physical display and panel.
 *
 */

public class PjSpareParticle extends PjProject {

	protected PgPhysicalGeometry						m_physGeom;
	protected PgElementSet								m_coll;

	protected PwPhysicalSimulation						m_simulation;


/**
 * PjSpareParticle Constructor.
 */

	private PjSpareParticle() {
		super("Particle Project");
		m_simulation	= new PwPhysicalSimulation("Particle");
	}

	public PjSpareParticle(PgPointSet geom, PgElementSet collGeom) {
		this();
		// Wraps a plain point set in a physical geometry.
		m_physGeom		= PgPhysicalGeometry.createPhysical(geom);
		m_coll			= collGeom;
		if (getClass() == PjSpareParticle.class)	init();
	}
	public PjSpareParticle(PgPhysicalGeometry geom, PgElementSet collGeom) {
		this();
		m_physGeom		= geom;
		m_coll			= collGeom;
		if (getClass() == PjSpareParticle.class)	init();
	}


/**
 * Initialization.
 */

	public void init (){
		super.init();
		// collGeom must not be null. The collision surface is shown without its elements.
		m_coll.showElements(false);
	}

/**
 * Startup. Needs display which is only available after initialization.
 */

	public void start (){
		// Geometries are registered first, because the simulation needs the display, and that
		// exists only after initialisation.
		addGeometry(m_physGeom.m_geometry);
		addGeometry(m_coll);
		selectGeometry(m_physGeom.m_geometry);
		//----------------------------------------------------
		//	Show base and collision surfaces.
		//----------------------------------------------------
		PvDisplayIf display = getDisplay();
		m_simulation.setDisplay(display);
		m_simulation.setGeometry(m_physGeom);
		m_simulation.setCollisionGeometry(m_coll);
		m_simulation.update(m_simulation);

	// propagate to panel
		update(this);
	}

} // end of class
