package brariZo.physicalShape;

import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;
import brariZo.physical.PgRigidUnit;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This shape contains a simple physical object consisting of one spherical
 * rigid unit, whose vertices lie on a sphere lifted by 1.2 in z-direction.
 */
public class PgRigidBall extends PgPhysicalElementSet {
       
    /** 
     * Constructor for class PgRigidBall.
     * A sphere consisting of one rigid body unit. 
     */
    public PgRigidBall() {
		// Only an exact PgRigidBall initializes here; a subclass constructor calls init itself, so
		// the shape is not built twice.
		if (getClass() == PgRigidBall.class)
			init();
    }
    /** 
     * Initialize default rigid body. 
     */
    @Override
    public void init() {
		super.init();
		this.setName("Rigid Ball");
		
		// Compute a sphere
		m_elementSet.computeSphere(7, 7, 1);
		PdVector[] vertices = m_elementSet.getVertices();
		
		for (int i=0; i<vertices.length; i++) {
			// Lifts every vertex by 1.2 in z before the rigid unit is built, so the unit takes the
			// lifted positions.
			vertices[i].m_data[2]+=1.2;
		}

		// Compute one rigid unit containing all vertices.
		this.setNumRigidUnits(1);
		// One entry per vertex, index i at slot i, so the whole sphere moves as one body.
		PiVector piv = new PiVector(m_geometry.getNumVertices());
		for (int i=0; i<m_geometry.getNumVertices(); i++) {
			piv.setEntry(i, i);
		}
		this.setRigidUnit(0, new PgRigidUnit(3, piv, m_geometry.getVertices()));

		// Setup default dynamic parameters.
		PgPhysicalGeometryDescriptor d = new PgPhysicalGeometryDescriptor();
		d.setIterationsPerFrame(50);
		d.setStepSize        ( .001);
		d.setAirFriction     ( 0.9);
		d.setElementFriction ( 0.0);
		d.setPotential       ( 50.);
		d.setSpring          ( 4000);
		d.setRestrictGradient( 0);
		d.setConstrainCenter ( 0);
		d.setFitPotential    ( 1);
		this.setGeometryDescriptor(d);
    }
}
