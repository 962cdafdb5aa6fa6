package brariZo;

import brariZo.physical.PgPhysicalGeometry;
import brariZo.physicalShape.PgSampleGeom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop_Dialog;

/**
 * Project for the physical simulation of a geometry with a collision surface.
 */
public class PjParticle extends PjProject implements ActionListener {
	/** Import dialog used to load the physical geometry. */
	protected PjImportModel m_import = new PjImportModel();

	/** Import dialog used to load the collision surface. */
	protected PjImportModel m_importCollision;

	/** Simulation environment. */
    protected PwPhysicalSimulation m_simulation;
    
    /** Physical geometry the simulation is based on. */
    protected PgPhysicalGeometry   m_physGeom;
    
    /** Collision surface. */
	protected PgElementSet m_coll;

	/**
	 * Constructor.
	 */
	public PjParticle() {
		super("Particle Project");
		m_import.setName("Geometry");
		m_import.setTypeOfInfoPanel(1);
		m_import.addActionListener(this);
		m_importCollision = new PjImportModel();
		m_importCollision.setName("Collision Surface");
		m_importCollision.setTypeOfInfoPanel(1);
		m_importCollision.addActionListener(this);
		m_simulation = new PwPhysicalSimulation("Particle");
		// Both geometries must exist before init, because init adds them to the project.
		m_physGeom = new PgSampleGeom();
		m_coll = new PgEmptySurface();
		// Subclasses call init themselves, so init runs once and only after their fields are set.
		if (getClass() == PjParticle.class)
			init();
	}

	/**
	 * Method which initializes the fields of the class.
	 */
	public void init() {
		super.init();
		m_coll.showElements(false);
		// The physical geometry is added first and selected. The collision surface is added but
		// never selected.
		addGeometry(m_physGeom.m_geometry);
		addGeometry(m_coll);
		selectGeometry(m_physGeom.m_geometry);
	}

	/**
	 * Starts the project. Here a dialog with the
	 * parameters that are used for the simulation is shown.
	 */
	public void start() {
		String path = PsConfig.getCodeBase();
		// Loading runs through setGeometry and replaces the sample geometry. If the load fails,
		// the sample geometry stays.
		loadGeometry(path + "models/bd/Gergonne.bd");
		PvDisplayIf display = getDisplay();
		m_simulation.setDisplay(display);
        m_simulation.setGeometry(m_physGeom); 
        m_simulation.setCollisionGeometry(m_coll);
        // Reset runs only after both the physical and collision geometry are set.
        m_simulation.reset();
        m_simulation.update(m_simulation);
        PjWorkshop_Dialog dialog = new PjWorkshop_Dialog(false);
			   dialog.setParent(m_simulation);
      dialog.update(m_simulation);
      dialog.setVisible(true);
	   super.start();
	}

	/**
	 * Get event if something has changed.
	 * 
	 * @param event
	 *            the object that produced the call
	 */
	public boolean update(Object event) {
		if (event == this) {
			return super.update(this);
		}
		return super.update(event);
	}

	public void actionPerformed(ActionEvent event) {
		PsDebug.notify("entered");
		Object source = event.getSource();
		// Sources are compared by identity. Events from any other source are ignored.
		if (source == m_import) {
			loadGeometry(m_import.getFileName());
		} else if (source == m_importCollision) {
			loadCollGeometry(m_importCollision.getFileName());
		}
	}

	/**
	 * Geometry loader.
	 * The first loaded geometry must derive from PgPointSet and
	 * becomes the new physical geometry.
	 * @param filename
	 *            file to load the geometry from
	 */
	public void loadGeometry(String filename) {
		PgGeometry geomNew[] = new PgLoader().loadGeometry(
            (PgGeometry[])null, filename);
         
		// A missing result, an empty array or a null first entry only logs a warning and keeps the
		// current geometry.
		if (geomNew == null || geomNew.length == 0 || geomNew[0] == null) {
			PsDebug.warning("missing geometry, file = " + filename);
			return;
		}

		// The geometry has to be a PgPointSet because setGeometry casts it to one for
		// createPhysical.
		if (!(geomNew[0] instanceof PgPointSet)) {
			PsDebug.warning("geometry does not derive from PgPointSet");
			return;
		}
		if (geomNew.length > 1)
			PsDebug
					.warning("only first geometry used, found = "
							+ geomNew.length);

		setGeometry(geomNew[0]);
	}

	/**
	 * Set the geometry to working set. If the geometry is derived from
	 * PgElementSet, the display attributes for vertices and edges are set.
	 * @param geom  point set
	 * @return      always true
	 */
	public boolean setGeometry(PgGeometryIf geom) {
		if (geom instanceof PgElementSet) {
			((PgElementSet) geom).showEdges(true);
			((PgElementSet) geom).showVertices(true);
			((PgElementSet) geom).showElements(false);
		}
		
        // Removes whatever getGeometry returns, normally the selected physical geometry, before
        // the new one is added.
        removeGeometry(getGeometry());
        addGeometry(geom);
        selectGeometry(geom);

        m_physGeom = PgPhysicalGeometry.createPhysical((PgPointSet)geom);
        // Skipped while no simulation exists.
        if (m_simulation != null){
        	m_simulation.setGeometry(m_physGeom);
        }
		return true;
	}

	/**
	 * Load collision surface.
	 * @param filename
	 *            file to load the surface from
	 */
	public void loadCollGeometry(String filename) {
		PgGeometry geomNew[] = new PgLoader().loadGeometry(
            (PgGeometry[])null, filename);

		if (geomNew == null || geomNew.length == 0 || geomNew[0] == null) {
			PsDebug.warning("loading failed, file = " + filename);
			return;
		}

		if (!(geomNew[0] instanceof PgElementSet)) {
			PsDebug.warning("geometry does not derive from PgElementSet");
			return;
		}
		if (geomNew.length > 1)
			PsDebug.warning("only first geometry used, found = "
							+ geomNew.length);

		if (geomNew[0] instanceof PgElementSet) {
			((PgElementSet) geomNew[0]).showEdges(true);
			((PgElementSet) geomNew[0]).showVertices(true);
			((PgElementSet) geomNew[0]).showElements(false);
		}
		// The old surface leaves the project before the new one is added. The physical geometry is
		// then reselected so it stays the active one.
		removeGeometry(m_coll);
		addGeometry(m_coll = (PgElementSet) geomNew[0]);
		selectGeometry(m_physGeom.m_geometry);

		if (m_simulation != null) {
			m_simulation.setCollisionGeometry(m_coll);
        }
	}
	
	/**
	 * This method sets a new physical geometry from outside the class
	 * and resets the simulation.
	 * 
	 * @param geomNew
	 *            the geometry the project is set to.
	 */
	public void setGeometry(PgPhysicalGeometry geomNew){
		// A null geometry is accepted: the simulation receives null and the project ends up with
		// no physical geometry.
		m_physGeom = geomNew;
		if (m_simulation != null){
            m_simulation.setGeometry( geomNew );
            m_simulation.reset();
		}
		
        removeGeometry(getGeometry());
        if (geomNew != null){
            addGeometry(m_physGeom.m_geometry);
            selectGeometry(m_physGeom.m_geometry);
        }
	}

    public void setCollGeometry(PgElementSet newColl){
        // For null, the old surface is removed from the project, but m_coll and the simulation
        // keep it.
        removeGeometry(m_coll);
        if (newColl != null){
            newColl.showEdges(true);
            newColl.showVertices(true);
            newColl.showElements(false);
            m_coll = newColl;
            addGeometry(newColl);
            // Requires m_physGeom to be non-null.
            selectGeometry(m_physGeom.m_geometry);
        }
        if (m_simulation != null){
            m_simulation.setCollisionGeometry( m_coll );
		}
    }
}
