/*
 * Builds the control panel of the particle project, with three titled sub-panels each holding a
 * Choice: preset simulations (a model paired with a collision surface), dynamic geometry, and
 * collision surface. init creates the empty sub-panels, and setParent, which must follow it, fills
 * them and casts the parent to PjParticle. itemStateChanged records the chosen indices, creates or
 * picks the geometry and hands it to the parent. It then calls update with the same Choice, so the
 * other Choices are reselected from the stored indices.
 */
package brariZo;

import brariZo.collisionShape.PgBigBoxGeom;
import brariZo.collisionShape.PgBoxCollGeom;
import brariZo.collisionShape.PgInclinedPlaneCollGeom;
import brariZo.collisionShape.PgSampleBigPlaneCollGeom;
import brariZo.collisionShape.PgSampleOctaCollGeom;
import brariZo.collisionShape.PgSamplePlaneCollGeom;
import brariZo.collisionShape.PgSampleTubeCollGeom;
import brariZo.physical.PgPhysicalElementSet;
import brariZo.physicalShape.PgAutoGeom;
import brariZo.physicalShape.PgAutomobile;
import brariZo.physicalShape.PgCoatHanger;
import brariZo.physicalShape.PgRigidBall;
import brariZo.physicalShape.PgRigidSteffenSphere;
import brariZo.physicalShape.PgRotorGeom;
import brariZo.physicalShape.PgSampleBallGeom;
import brariZo.physicalShape.PgSampleEngineGeom;
import brariZo.physicalShape.PgSampleRigidGeom;
import brariZo.physicalShape.PgSampleSpringGeom;
import brariZo.physicalShape.PgSampleTetraGeom;
import brariZo.physicalShape.PgSampleWalkerGeom;
import brariZo.physicalShape.PgSpiderGeom;
import brariZo.physicalShape.PgSpinningGyro;
import brariZo.physicalShape.PgSteffenSphere;
import brariZo.physicalShape.PgTowerGeom;
import brariZo.physicalShape.PgWalkingTetra;
import brariZo.physicalShape.PgWaveDisk;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 *
 * Panel showing several example meshes for deformation.
 *
 */

public class PjParticle_IP extends PjProject_IP
	implements ItemListener {

	/**
	 * Preset labels in the same order as simPairs; the simulation Choice is filled from simPairs,
	 * not from this array.
	 */
	protected final static String[] simNames		= new String[] {
		"No Simulation",
		"Vertex",
		"Spring",
		"Tetrahedra",
		"Engine",
		"Spider",
		"Walker",
		"Rigid sample geometry",
		"Rigid Ball",
		"Coat hanger",
		"Spinning gyro",
		"Steffen sphere",
		"Rigid SteffenSphere",
		"Walking tetrahedra",
		"Wave disk",
		"Tetra with wheel",
		"Auto",
		"Rotor",
		"Tower"
	};


	/**
	 * Row i belongs to entry i of the simulation Choice. Both names are looked up by exact string
	 * in geomNames and collNames, so each must match an entry there.
	 */
	protected final static String[][] simPairs		= new String[][] {
		{"No Model"				, "No Collision"},
		{"Vertex"				, "Plane"},
		{"Spring"				, "Plane"},
		{"Tetrahedra"			, "No Collision"},
		{"Engine"				, "No Collision"},
		{"Spider"				, "Plane"},
		{"Walker"				, "Big Box"},
		{"Rigid sample geometry", "Big Box"},
		{"Rigid Ball"			, "Big Box"},
		{"Coat hanger"			, "Plane"},
		{"Spinning gyro"		, "Plane"},
		{"Steffen sphere"		, "No Collision"},
		{"Rigid SteffenSphere"	, "No Collision"},
		{"Walking tetrahedra"	, "Big Plane"},
		{"Wave disk"			, "No Collision"},
		{"Tetra with wheel"		, "Big Box"},
		{"Auto"					, "Big Box"},
		{"Rotor"				, "No Collision"},
		{"Tower"				, "Big Plane"}
	};

	// Fill geometry selection with the simulations names as well
	protected static final String[] geomNames		= new String[] {
		"No Model",
		"Vertex",
		"Spring",
		"Tetrahedra",
		"Engine",
		"Spider",
		"Walker",
		"Rigid sample geometry",
		"Rigid Ball",
		"Coat hanger",
		"Spinning gyro",
		"Steffen sphere",
		"Rigid SteffenSphere",
		"Walking tetrahedra",
		"Wave disk",
		"Tetra with wheel",
		"Auto",
		"Rotor",
		"Tower"
	};

	/**
	 * Parallel to geomNames. Index 0 is never instantiated, because both handlers skip it. Each
	 * other class is created with newInstance, which needs an accessible no-argument constructor.
	 */
	protected final static Class[] geomClasses		= new Class[] {
		null,
		PgSampleBallGeom.class,
		PgSampleSpringGeom.class,
		PgSampleTetraGeom.class,
		PgSampleEngineGeom.class,
		PgSpiderGeom.class,
		PgSampleWalkerGeom.class,
		PgSampleRigidGeom.class,
		PgRigidBall.class,
		PgCoatHanger.class,
		PgSpinningGyro.class,
		PgSteffenSphere.class,
		PgRigidSteffenSphere.class,
		PgWalkingTetra.class,
		PgWaveDisk.class,
		PgAutomobile.class,
		PgAutoGeom.class,
		PgRotorGeom.class,
		PgTowerGeom.class
	};

	/**
	 * Parallel to collClasses: the index chosen in the collision Choice selects the surface object
	 * directly.
	 */
	protected final static String[] collNames		= new String[] {
		"No Collision",
		"Plane",
		"Big Plane",
		"Inclined Plane",
		"Slide",
		"Sphere",
		"Box",
		"Big Box"
	};

	/**
	 * Created once, when the class is loaded, and shared by all panels. Choosing a surface again
	 * hands the same object to the parent; index 0 is the empty surface used for "No Collision".
	 */
	protected final static PgElementSet[] collClasses		= new PgElementSet[] {
		new PgEmptySurface(),
		new PgSamplePlaneCollGeom(),
		new PgSampleBigPlaneCollGeom(),
		new PgInclinedPlaneCollGeom(),
		new PgSampleTubeCollGeom(),
		new PgSampleOctaCollGeom(),
		new PgBoxCollGeom(),
		new PgBigBoxGeom()
	};

	/**
	 * Assigned in setParent; update checks it for null because events can arrive before that.
	 */
	protected PjParticle		m_pjParticle;
	protected PsPanel			m_pSimulation;
	protected Choice			m_cSimulation;
	/**
	 * Reset to 0 when the user picks a geometry or collision directly, so the preset Choice falls
	 * back to its first row.
	 */
	protected int				m_idxSimulation;
	protected PsPanel			m_pGeometry;
	protected Choice			m_cGeometry;
	protected int				m_idxGeometry		= 0;
	protected PsPanel			m_pCollision;
	protected Choice			m_cCollision;
	protected int				m_idxCollision		= 0;

/**
 * Project constructor.
 */

	public PjParticle_IP() {
		// init runs here only for an exact PjParticle_IP; an instance of a subclass skips it here.
		if (getClass() == PjParticle_IP.class)		init();
	}
	/**
	 * Creates the sub-panels without any Choices; setParent adds those once the parent project is
	 * known.
	 */
	public void init() {
	// title, color
		super.init();
		addTitle("");
		addNotice(getNotice());

	// simulation panel
		m_pSimulation		= new PsPanel();
		m_pSimulation.addTitle("Preset Simulation");
		add(m_pSimulation);
		addLine(1);

	// construction panel
		m_pGeometry	= new PsPanel();
		m_pGeometry.addTitle("Dynamic Geometry");
		add(m_pGeometry);

	// collision panel
		m_pCollision	= new PsPanel();
		m_pCollision.addTitle("Collision Surface");
		add(m_pCollision);
	}

	public String getNotice(){
		String	notice = "The particle project simulates the evolution of "
			+ "meshes under variety of physical energies, forces and side "
			+ "constraints. Several showcases introduce novel mesh machines "
			+ "and study their physical behaviour.";
		return notice;
	}

	/**
	 * The cast throws ClassCastException for any parent that is not a PjParticle. The importer
	 * panels of the parent are embedded here, so they must exist by then.
	 */
	public void setParent(PsUpdateIf parent){
	// titles
		super.setParent(parent);
		super.setTitle(parent.getName());
		m_pjParticle	= (PjParticle)parent;

	// simulation choice
		m_cSimulation	= new Choice();
		m_cSimulation.addItemListener(this);
		for (int i=0; i<simPairs.length; i++){
			// Labels join both names with "//", e.g. row 2 shows "Spring//Plane".
			m_cSimulation.add(simPairs[i][0] + "//" + simPairs[i][1]);
		}
		m_pSimulation.addLabelComponent("Select", m_cSimulation);

	// geometry choice
		m_cGeometry		= new Choice();
		m_cGeometry.addItemListener(this);
		for (int i=0; i<geomNames.length; i++){
			m_cGeometry.add(geomNames[i]);
		}
		m_pGeometry.addLabelComponent("Select", m_cGeometry);

	// geometry importer
		PsPanel		ipModel = m_pjParticle.m_import.getInfoPanel();
		// Border and title are removed so the importer sits inside the "Dynamic Geometry"
		// sub-panel.
		ipModel.setBorderType(0);
		ipModel.removeTitle();
		m_pGeometry.add(ipModel);

	// collision choice
		m_cCollision	= new Choice();
		m_cCollision.addItemListener(this);
		for (int i=0; i<collNames.length; i++){
			m_cCollision.add(collNames[i]);
		}
		m_pCollision.addLabelComponent("Select", m_cCollision);

	// collision geometry importer
		PsPanel		ipCollision = m_pjParticle.m_importCollision.getInfoPanel();
		ipCollision.setBorderType(0);
		ipCollision.removeTitle();
		m_pCollision.add(ipCollision);
	}

	/**
	 * Without a parent it only reports and returns true, skipping the superclass update.
	 */
	public boolean update(Object event){
		if (m_pjParticle == null){
			PsDebug.notify("PjParticle_IP.update: missing parent");
			return true;
		}

	// update from owning frame
		if (event == m_pjParticle){
			// A message from the project reselects all three Choices from the stored indices.
			m_cSimulation.select(m_idxSimulation);
			m_cGeometry.select(m_idxGeometry);
			m_cCollision.select(m_idxCollision);
		}

	// update choice
		else if (event == m_cSimulation){
			// After a preset is picked, the geometry and collision Choices follow the indices the
			// preset just set.
			m_cGeometry.select(m_idxGeometry);
			m_cCollision.select(m_idxCollision);
		}
		else if (event == m_cGeometry){
			// After a direct geometry pick, the preset Choice shows row 0 whenever the handler
			// reset m_idxSimulation.
			m_cSimulation.select(m_idxSimulation);
			m_cGeometry.select(m_idxGeometry);
		}
		else if (event == m_cCollision){
			m_cSimulation.select(m_idxSimulation);
			m_cCollision.select(m_idxCollision);
		}
		return super.update(event);
	}

//-----------------------------------------------------------------
//	EVENT HANDLING
//-----------------------------------------------------------------

// Item selection.

	public void itemStateChanged(ItemEvent event) {
		Object s = event.getSource();
		PsDebug.notify("entered");
		if (s == m_cSimulation){
			int simInd = m_cSimulation.getSelectedIndex();
			m_idxSimulation = simInd;

			// Example: row 6 gives {"Walker","Big Box"}. That resolves to geometry index 6 and
			// collision index 7, so a new PgSampleWalkerGeom and the shared PgBigBoxGeom instance
			// go to the parent.
			String[]	simPair = simPairs[simInd];
			String 		simGeom = simPair[0];
			String 		simColl = simPair[1];
			int indGeom = PuString.indexOfString(geomNames, simGeom);
			int indColl = PuString.indexOfString(collNames, simColl);
			// "No Model" resolves to index 0 and is skipped, so row 0 keeps the current geometry
			// and only sets the empty collision surface.
			if (indGeom > 0){
				m_idxGeometry = indGeom;
				try {
					Object geomClass = geomClasses[indGeom].newInstance();
					// PgElementSet is tested first, and each type calls its own setGeometry
					// overload. An instance of neither type, or a failed creation, leaves the
					// parent's geometry unchanged.
					if (geomClass instanceof PgElementSet){
						m_pjParticle.setGeometry((PgElementSet)geomClass);
					}
					else if (geomClass instanceof PgPhysicalElementSet){
						m_pjParticle.setGeometry((PgPhysicalElementSet)geomClass);
					}
				} catch (InstantiationException e) {
				} catch(IllegalAccessException e) {
				}
			}

			m_idxCollision = indColl;
			m_pjParticle.setCollGeometry(collClasses[indColl]);

			// Routes through update so the other two Choices show the new indices.
			update(m_cSimulation);
		}	else if (s == m_cGeometry){
			int idx = m_cGeometry.getSelectedIndex();
			// Reselecting the current entry creates no new geometry.
			if (idx != m_idxGeometry){
				m_idxGeometry = idx;
				// Choosing "No Model" only records index 0. The current geometry stays, and the
				// preset index is not reset.
				if (idx != 0){
					try {
						Object geomClass = geomClasses[idx].newInstance();
						if (geomClass instanceof PgElementSet){
							m_pjParticle.setGeometry((PgElementSet)geomClass);
						}
						else if (geomClass instanceof PgPhysicalElementSet){
							m_pjParticle.setGeometry((PgPhysicalElementSet)geomClass);
						}
					} catch (InstantiationException e) {
					} catch(IllegalAccessException e) {
					}

				// reset nr of sample geometries
					m_idxSimulation	= 0;
				}
			}
			update(m_cGeometry);
		}	else if (s == m_cCollision){
			int idx = m_cCollision.getSelectedIndex();
			// As with geometry, reselecting the same surface does nothing; a new one resets the
			// preset to row 0.
			if (idx != m_idxCollision){
				m_idxCollision = idx;
				m_pjParticle.setCollGeometry(collClasses[idx]);
				m_idxSimulation	= 0;
			}
			update(m_cCollision);
		}
	}

} // end of class
