package brariZo.physicalShape;

import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;
import brariZo.physical.PgRigidUnit;

import jv.vecmath.PiVector;

/**
 * This is a simple test shape containing two rigid quadrilaterals, which are
 * joined along one edge, and an extra vertex forming a triangle with the
 * upper edge of the first quadrilateral.
 */
public class PgCoatHanger extends PgPhysicalElementSet {
    
    /** 
     * Constructor for class PgCoatHanger.
     */
    public PgCoatHanger() {
		if (getClass() == PgCoatHanger.class)
			init();
    }
    /** 
     * Initialize coat hanger shape. 
     */
    @Override
    public void init() {
		super.init();
		this.setName("Coat Hanger");
		// Vertices 4 and 5 start at the positions of 0 and 1 but stay separate, so each
		// quadrilateral can be its own rigid unit.
		m_elementSet.setNumVertices(9);
		m_elementSet.setVertex( 0, 0, 0, 0.5);
		m_elementSet.setVertex( 1, 0, 1, 0.5);
		m_elementSet.setVertex( 2, 0, 0, 1.0);
		m_elementSet.setVertex( 3, 0, 1, 1.0);
		m_elementSet.setVertex( 4, 0, 0, 0.5);
		m_elementSet.setVertex( 5, 0, 1, 0.5);
		m_elementSet.setVertex( 6, 1, 0, 0.5);
		m_elementSet.setVertex( 7, 1, 1, 0.5);
		m_elementSet.setVertex( 8, 0, 0.5, 1.5);

		m_elementSet.setNumElements(4);
		// Order 0,1,3,2 runs around the boundary of the upright square; 0,1,2,3 would cross it.
		m_elementSet.setElement(0, new PiVector(0,1,3,2));
		m_elementSet.setElement(1, new PiVector(4,5,7,6));
		// Starts with zero area and joins the shared edge of the two rigid units.
		m_elementSet.setElement(2, new PiVector(0,1,5,4));
		// Vertex 8 is the hook above the upper edge 2-3.
		m_elementSet.setElement(3, new PiVector(2,3,8));
		
        // Define rigid units
        this.setNumRigidUnits(2);
        this.setRigidUnit(0, new PgRigidUnit(3, new PiVector(0,1,2,3), m_geometry.getVertices()));
        this.setRigidUnit(1, new PgRigidUnit(3, new PiVector(4,5,6,7), m_geometry.getVertices()));
				
		m_elementSet.showEdges(true);
	    m_elementSet.showVertices(true);
	    m_elementSet.showElements(false);

		// Setup default dynamic parameters.
        PgPhysicalGeometryDescriptor d = new PgPhysicalGeometryDescriptor();
        d.setIterationsPerFrame( 20);
        d.setStepSize        ( .0001);
        d.setAirFriction     ( 0.9);
        d.setElementFriction ( 0.0);
        d.setPotential       ( 50.);
        d.setSpring          ( 4000);
        d.setRestrictGradient( 0);
        d.setConstrainCenter ( 0);
        d.setFitPotential    ( 0);
		this.setGeometryDescriptor(d);
    }
}
