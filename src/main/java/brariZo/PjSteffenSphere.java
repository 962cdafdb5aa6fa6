package brariZo;

import brariZo.energy.PnHomogenPotentialEnergy;
import brariZo.energy.PnSpringEnergy;
import brariZo.energy.PnTotalEnergy;
import brariZo.numerics.PnEnergyIterator;
import brariZo.physical.PgPhysicalElementSet;
import brariZo.physicalShape.PgSteffenSphere;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

/**
 *
 * PjSteffenSphere, frame containing a single physical display and panel.
 */

public class PjSteffenSphere extends PjProject
	implements ActionListener {

	protected PgPhysicalElementSet	m_geom;

	protected PnEnergyIterator		m_iterator;
	protected PnTotalEnergy			m_totalEnergy;
// gravity
	protected PnHomogenPotentialEnergy	e;


/**
 * PjSteffenSphere Constructor.
 */

	public PjSteffenSphere() {
		super("Steffen Sphere Project");

	// create a spherical body
		m_geom 		= new PgSteffenSphere();
		m_geom.m_elementSet.showEdges(true);
		m_geom.m_elementSet.showVertices(false);
		m_geom.m_elementSet.showElements(true);

		// tag fixed vertices
		m_geom.m_elementSet.setTagVertex(2, 1);
		m_geom.m_elementSet.setTagVertex(5, 1);
		m_geom.m_elementSet.setTagVertex(8, 1);

		// show body
		addGeometry(m_geom.m_geometry);
		selectGeometry(m_geom.m_geometry);

// assemble energies
		m_totalEnergy = new PnTotalEnergy(2);
		m_totalEnergy.setZeroGradientAtBounds(false);
		e = new PnHomogenPotentialEnergy(new PdVector(0.,0.,1.));
		e.setDisplay(null);
		e.setFitToCamera(true);
		m_totalEnergy.setEnergy(0, e);
		// Initial potential weight is 40 within a range of 0 to 100.
		m_totalEnergy.setWeight(0, "Potential", 40., 0., 100., 0.1, 1.);

	// spring
		m_totalEnergy.setEnergy(1, new PnSpringEnergy());
		m_totalEnergy.setWeight(1, "Spring", 4000., 0., 10000., 1., 100.);
		// Set after both slots are filled.
		m_totalEnergy.setPhysicalGeometry(m_geom);

	// create iterator
		m_iterator = new PnEnergyIterator();
		m_iterator.setParent(this);
		m_iterator.setEnergy(m_totalEnergy);
		m_iterator.setSurface(m_geom);
		// Only the exact class initialises here, so subclasses can extend construction first.
		if (getClass() == PjSteffenSphere.class)	init();
	}

/**
 * Ignores the specified display.
 */

	public void setDisplay(PvDisplayIf display){}


/**
 * Initialization.
 */

	public void init (){
		super.init();
	}


/**
 * Startup. Needs display which is only available after initialization.
 */

	public void start (){
		// The iteration runs only once start is called.
		m_iterator.startIteration();
	}

	public void actionPerformed (ActionEvent event){
	}


/**
 * Updates on receipt of a message.
 */

	public boolean update (Object event){
		if (event == m_iterator) {
			// Each iterator step is passed on to the element set, and its result is returned
			// without reaching super.update.
			return m_geom.m_elementSet.update(event);
		}
		return super.update(event);
	}

} // end of class
