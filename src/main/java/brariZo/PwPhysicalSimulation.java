package brariZo;

import brariZo.energy.PnHomogenPotentialEnergy;
import brariZo.energy.PnSpringEnergy;
import brariZo.energy.PnTotalEnergy;
import brariZo.numerics.PnEnergyIterator;
import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometry;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;

import jvx.numeric.PnEnergy;
import jvx.project.PjWorkshop;

/**  
*		Workshop for simulating physics of a point set with optional collision geometry.
**/
public class PwPhysicalSimulation
				extends PjWorkshop
				implements PvGeometryListenerIf, PvPickListenerIf {

	/** 
	*  The physical simulation.
	**/
	protected PgPhysicalGeometry  m_physicalGeom = null;

	/** 
	*  Optimization procedure.
	**/
	protected PnEnergyIterator  m_iterator;

	/** 
	*  Collision detection.
	**/
	protected PgElementSet  m_collisionGeom;


	/** 
	*  Total Energy.
	**/
	protected PnTotalEnergy  m_totalEnergy;


	/**
	* Simple storage for last physical quantities.
	*/
	protected PgPhysicalGeometry	m_physicalGeomSave	= new PgPhysicalGeometry();

///////////////////////////////////////////////////////////////////////
//				CONSTRUCTOR											 //
///////////////////////////////////////////////////////////////////////

/**
 *  Constructor.
 * @param name java.lang.String
 */
public PwPhysicalSimulation(String name) {
	super(name);
	m_collisionGeom = null;
	// Starts with zero energy terms; initEnergies() sets the count and fills them in once a
	// geometry is known.
	m_totalEnergy = new PnTotalEnergy(0);
	m_totalEnergy.setParent(this);
	m_totalEnergy.setZeroGradientAtBounds(false);
	m_iterator = new PnEnergyIterator();
	m_iterator.setParent(this);
	m_iterator.setEnergy(m_totalEnergy);
	// Subclass constructors are expected to call init() themselves, so init() runs once and only
	// after the subclass's own fields exist.
	if (this.getClass() == PwPhysicalSimulation.class)
				 init();
}

/**
 * Initialize workshop to standard properties.
 */
public void init() {
	super.init();
}

/**
 * Set geometry for the simulation.
 * @param geom jv.geom.PgGeometry
 */
public void setGeometry(PgGeometry geom) {
	// A null geometry clears both the physical geometry and its save storage, but it leaves the
	// workshop's base geometry as it was. save() recreates the storage later.
	if (geom == null) {
		m_physicalGeom = null;
		m_physicalGeomSave = null;
		return;
	}
	// A geometry that is not a point set is rejected, and no state changes.
	if (!(geom instanceof PgPointSet)) {
		PsDebug.warning("geometry must derive from PgPointSet");
		return;
	}
	// The base geometry must be set before save(), which returns early while the base geometry is
	// null.
	super.setGeometry(geom);

	// Set physical geometry.
	m_physicalGeom = PgPhysicalGeometry.createPhysical((PgPointSet)geom);
	// save() has to follow the assignment above, because it does nothing while m_physicalGeom is
	// null.
	save();

	// Energies are rebuilt before update(this) so that listening panels see the new energy count.
	initEnergies(m_physicalGeom);
	update(this);
}

/**
 * Set physical geometry for the simulation.
 * @param physGeom PgPhysicalGeometry
 */
public void setGeometry(PgPhysicalGeometry physGeom) {
	// With null, the base geometry is kept, save() does nothing, and initEnergies(null) leaves
	// zero energy terms.
	if (physGeom != null) {
		// Call superclass to set surface.
		PgPointSet surface = physGeom.m_geometry;
		super.setGeometry(surface);
	}

	// Set physical Surface.
	m_physicalGeom = physGeom;
	save();

	initEnergies(m_physicalGeom);
	update(this);
}

/**
 * Set display for picking and display of geometry.
 * @param display jv.project.PvDisplayIf
 */
public void setDisplay(PvDisplayIf display) {
	// Listeners are taken off the old display before switching, so it stops sending picks and
	// geometry events here.
	if (m_display != null) {
		m_display.removePickListener(this);
		m_display.removeGeometryListener(this);
	}
	super.setDisplay(display);
	if (m_display != null) {
		m_display.addPickListener(this);
		m_display.addGeometryListener(this);
	}
	// This also runs when the display is null, which clears the display of every potential energy.
	setDisplayForEnergy(m_display);
}

/**
 * Set display for all potential energies.
 * @param m_display PvDisplayIf
 */
void setDisplayForEnergy(PvDisplayIf m_display) {
	int numEnergies = m_totalEnergy.getNumEnergies();
	if (numEnergies <= 0)
		return;
	PnEnergy[] energy = m_totalEnergy.getEnergies();
	for (int i=0;i<numEnergies;i++) {
		if (energy[i] instanceof PnHomogenPotentialEnergy)
			((PnHomogenPotentialEnergy)energy[i]).setDisplay(m_display);
	}
}


/**
 * Initialize potential and spring energies for the given physical geometry.
 * The spring energy is only added for element sets with elements.
 */
private void initEnergies(PgPhysicalGeometry physGeom) {

	// Decide which energies are used.
	boolean bPotential	= physGeom instanceof PgPhysicalGeometry;
	// For any non-null geometry the potential term is used, because instanceof is false only for
	// null. A spring term needs an element set with at least one element.
	boolean bSpring	= physGeom instanceof PgPhysicalElementSet &&
					  ((PgPhysicalElementSet)physGeom).m_elementSet.getNumElements() > 0;
	int num = 0;
	// The count must equal the number of terms set below. Terms fill indices 0..n-1 in order, so
	// with both terms the potential is 0 and the spring is 1.
	m_totalEnergy.setNumEnergies (	(bPotential? 1: 0) +							// +1 for potential.
									(bSpring	? 1: 0) );			// +1 for spring.
				
	// Setup energy terms.
	if (bPotential) {
		PnHomogenPotentialEnergy e = new PnHomogenPotentialEnergy(new PdVector(0,0,1));
		e.setDisplay(m_display);
		m_totalEnergy.setEnergy(num, e);
		// Initial weight 40 within [0, 100], with step sizes 0.1 and 1.0.
		m_totalEnergy.setWeight	(num++, "Potential", 	40, 0.0, 100.0, 0.1, 1.0);
	} 

	if (bSpring) {
		m_totalEnergy.setEnergy ( num, new PnSpringEnergy() );
		// Initial weight 4000 within [0, 10000], with step sizes 1.0 and 100.0.
		m_totalEnergy.setWeight	(num++, "Spring", 		4000, 0.0, 10000.0, 1.0, 100.0);
	}

	// The geometry is passed on only after all terms are in place, and this happens even when the
	// geometry is null.
	m_totalEnergy.setPhysicalGeometry(physGeom);
	m_iterator.setSurface(physGeom);
}

/**
 * Set the collision geometry.
 * @param geom PgElementSet
 */
public void setCollisionGeometry(PgElementSet geom) {
	m_collisionGeom = geom;
	m_iterator.setCollisionSurface(geom);
}


/**
 * Get the physical geometry.
 */
public PgPhysicalGeometry getPhysicalGeometry() {
	return m_physicalGeom;
}

/**
 * Get the total energy function.
 */
public PnTotalEnergy getTotalEnergy() {
	return m_totalEnergy;
}


/**
 *  Remove geometry. 
 */
public void removeGeometry() {
	super.removeGeometry();
	m_physicalGeom = null;
	// The saved physical state is kept, so a later geometry can still be saved over it.
	m_iterator.removeSurface();
}


/**
 * Reset geometry to the last saved state.
 */
public void reset() { 
	// The base reset runs first. The physical restore below is skipped when any of the four states
	// is missing.
	super.reset();

	// Exit early if nothing to do.
	if (m_geom == null || m_geomSave == null
		|| m_physicalGeom == null || m_physicalGeomSave == null)

		return;

	m_physicalGeom.copy(m_physicalGeomSave);
	m_geom.copy( m_geomSave );

	// The iterator restarts only after positions and physical quantities are restored.
	m_iterator.reset();
}

/**
 * Save current geometry and its physical quantities.
 */
public void save() {
	// Exit early if nothing to do.
	if (m_geom == null || m_physicalGeom == null)
		return;
	// Storage is cleared when the geometry was set to null.
	if (m_physicalGeomSave == null)
		m_physicalGeomSave = new PgPhysicalGeometry();
	// Assumes the base class has created m_geomSave whenever m_geom is set.
	m_geomSave.copy(m_geom);
	m_physicalGeomSave.copy(m_physicalGeom);
}




/**
 * Update method is triggered on modifications.
 * It must not modify the source of a notification to avoid loops.
 * The method returns true when the event has been processed otherwise false.
 * @param event Object
 * @return boolean
 */
public boolean update(Object event) {
	// An iterator step changes positions, so the point set is notified to redraw. Returning true
	// keeps the event from reaching the superclass.
	if (event == m_iterator) {
		if (m_physicalGeom != null && m_physicalGeom.m_geometry != null)
	 		m_physicalGeom.m_geometry.update(m_physicalGeom.m_geometry);
		return true;
	}
	
	// Energy events are absorbed here and not forwarded.
	if (event == m_totalEnergy) {
		return true;
	}

	return super.update(event);
}

///////////////////////////////////////////////////////////////////////
//					Geometry Listener Interface Methods				 //
///////////////////////////////////////////////////////////////////////


/**
    This method informs this listener about a subsequently added geometry.
 */
public void	addGeometry		( PgGeometryIf		geom){ }

/**
    This method informs this listener about a subsequently removed geometry.
 */
public void	removeGeometry	( PgGeometryIf		geom){ }

/**
    This method informs this listener about a subsequently selected geometry.
 */
public void	selectGeometry	( PgGeometryIf		geom){ }

///////////////////////////////////////////////////////////////////////
//					Pick Listener Interface Methods					 //
///////////////////////////////////////////////////////////////////////
/**
 * Method returning the display which the listener is attached to.
 */
public PvDisplayIf getDisplay(){ 
	return m_display;
}

/**
 *  Pick method to be called by the display if somewhere pressed with the left
 *  mouse button while the picking mode is active.
 *    @param pos
 *    vertex information about pick position.
 *    @see PvPickEvent
 */
public void pickDisplay(PvPickEvent pos) {
	// -1 means the pick hit no vertex.
	if (pos.getVertexInd() != -1) {
		System.err.println("pick display: " + pos.getVertexInd());
	}
}

/**
 *  Drag method to be called by the display if somewhere is picked with the left
 *  mouse button while the picking mode is active and moved.
 *    @param pos
 *    vertex information about pick position.
 *    @see PvPickEvent
 */
public void dragDisplay(PvPickEvent pos) {
}

/**
 *  Initial pick method to be called by the display if somewhere pressed with
 *  the left mouse button while the picking mode is active but before dragging.
 *    @param pos
 *    vertex information about pick position.
 *    @see PvPickEvent
 */
public void pickInitial(PvPickEvent pos) {
	if (pos.getVertexInd() != -1) {
		System.err.println("pick initial: " + pos.getVertexInd());
	}
}

/**
 *  Initial drag method to be called by the display if somewhere is picked with
 *  the left mouse button while the picking mode is active and moved.
 *    @param pos
 *    vertex information about pick position.
 *    @see PvPickEvent
 */
public void dragInitial(PvPickEvent pos) {
}

/**
 *  Geometry pick method to be called for geometries with vertices close
 *  to the position where the mouse was pressed down.
 *    @param geom geometry containing the picked vertex.
 *    @param index index of the picked vertex.
 *    @param vertex position of the picked vertex.
 */
public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {
}

/**
 *  Geometry drag method to be called for geometries with vertices close
 *  to the position where the mouse was dragged.
 *    @param geom geometry containing the dragged vertex.
 *    @param index index of the dragged vertex.
 *    @param vertex position of the dragged vertex.
 */
public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {
}

/**
 * Method to mark a set of vertices.
 * @param pos PvPickEvent
 */
public void markVertices(PvPickEvent pos) {
}

/**
 * Method to unmark a set of vertices.
 * @param pos PvPickEvent
 */
public void unmarkVertices(PvPickEvent pos) {
}

}
