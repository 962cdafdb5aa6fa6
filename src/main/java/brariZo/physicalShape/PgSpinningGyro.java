/*
 * Builds a top-like solid of 21 vertices and 24 faces, tilts it about the y-axis by m_addiction,
 * and makes all of its vertices one rigid unit that is set spinning about its own tilted axis. The
 * constructor stores the angle before init runs, because init reads it to build the rotation
 * matrix. The same matrix tilts every vertex and the spin axis, so the two stay aligned.
 */
package brariZo.physicalShape;

import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;
import brariZo.physical.PgRigidUnit;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* Mobile geometry - spinning gyro.
*/
public class PgSpinningGyro extends PgPhysicalElementSet {

    // tilt angle of the gyro axis around the y-axis, in radians
    protected double m_addiction;

	/**
	* Empty constructor.
	*/
	public PgSpinningGyro() {
		// Default tilt of 15 degrees converted to radians: 15·π/180 ≈ 0.2618.
		this(15.*Math.PI/180.);
	}
	
    /**
    * Constructor for specific addiction to rotate.
    */
    public PgSpinningGyro(double addiction) {
        m_addiction = addiction;
        // m_addiction is assigned above this check, so init already sees the angle; a subclass has
        // to call init itself.
        if (getClass() == PgSpinningGyro.class) {
                init();
        }
    }

	/**
	* Initialization. 
	*/
	@Override
	public void init() {
		super.init();
		setName("Spinning Gyro");
		// Rotation about the y-axis: y stays unchanged and x and z mix through cos and sin. At 15
		// degrees, cos ≈ 0.966 and sin ≈ 0.259, so the tip (0, 0, 1) maps to about (0.259, 0,
		// 0.966).
		PdMatrix rotation =  new PdMatrix(3);
		rotation.m_data[0][0] = Math.cos (m_addiction);
		rotation.m_data[0][1] = 0.;
		rotation.m_data[0][2] = Math.sin (m_addiction);
		rotation.m_data[1][0] = 0.;
		rotation.m_data[1][1] = 1.;
		rotation.m_data[1][2] = 0.;
		rotation.m_data[2][0] = -Math.sin (m_addiction);
		rotation.m_data[2][1] = 0.;
		rotation.m_data[2][2] = Math.cos (m_addiction);
		setNumVertices(21);
		// Each point is built upright around the z-axis and then tilted. Vertex 0 is the tip at z
		// = 1, and vertices 1–12 form three squares 0.2 wide at heights 1.2, 1.5 and 2.0.
		PdVector vertex = new PdVector(0., 0., 1.);		vertex.leftMultMatrix(rotation);		setVertex(0, vertex);
		vertex = new PdVector(-.1, -.1, 1.2);			vertex.leftMultMatrix(rotation);		setVertex(1, vertex);
		vertex = new PdVector(-.1,  .1, 1.2);			vertex.leftMultMatrix(rotation);		setVertex(2, vertex);
		vertex = new PdVector( .1, -.1, 1.2);			vertex.leftMultMatrix(rotation);		setVertex(3, vertex);
		vertex = new PdVector( .1,  .1, 1.2);			vertex.leftMultMatrix(rotation);		setVertex(4, vertex);
		vertex = new PdVector(-.1, -.1, 1.5);			vertex.leftMultMatrix(rotation);		setVertex(5, vertex);
		vertex = new PdVector(-.1,  .1, 1.5);			vertex.leftMultMatrix(rotation);		setVertex(6, vertex);
		vertex = new PdVector( .1, -.1, 1.5);			vertex.leftMultMatrix(rotation);		setVertex(7, vertex);
		vertex = new PdVector( .1,  .1, 1.5);			vertex.leftMultMatrix(rotation);		setVertex(8,vertex);
		vertex = new PdVector(-.1, -.1, 2.);			vertex.leftMultMatrix(rotation);		setVertex(9, vertex);
		vertex = new PdVector(-.1,  .1, 2.);			vertex.leftMultMatrix(rotation);		setVertex(10, vertex);
		vertex = new PdVector( .1, -.1, 2.);			vertex.leftMultMatrix(rotation);		setVertex(11, vertex);
		vertex = new PdVector( .1,  .1, 2.);			vertex.leftMultMatrix(rotation);		setVertex(12, vertex);
		// Vertices 13–20 form an octagon of radius 0.5 at height 1.5; 0.3536 is 0.5·cos 45°, the
		// coordinate of each diagonal point.
		vertex = new PdVector(-.5,  .0, 1.5);			vertex.leftMultMatrix(rotation);		setVertex(13, vertex);
		vertex = new PdVector(-.3536,  .3536, 1.5);		vertex.leftMultMatrix(rotation);		setVertex(14, vertex);
		vertex = new PdVector( .0,  .5, 1.5);			vertex.leftMultMatrix(rotation);		setVertex(15, vertex);
		vertex = new PdVector( .3536,  .3536, 1.5);		vertex.leftMultMatrix(rotation);		setVertex(16, vertex);
		vertex = new PdVector( .5,  .0, 1.5);			vertex.leftMultMatrix(rotation);		setVertex(17, vertex);
		vertex = new PdVector( .3536, -.3536, 1.5);		vertex.leftMultMatrix(rotation);		setVertex(18, vertex);
		vertex = new PdVector( .0, -.5, 1.5);			vertex.leftMultMatrix(rotation);		setVertex(19, vertex);
		vertex = new PdVector(-.3536, -.3536, 1.5);		vertex.leftMultMatrix(rotation);		setVertex(20, vertex);

		setNumElements(24);
		// Faces 0–3 are triangles from the tip to the first square, and faces 4–11 are quads that
		// link consecutive squares.
		setElement(0, new PiVector(0, 1, 2));
		setElement(1, new PiVector(0, 2, 4));
		setElement(2, new PiVector(0, 4, 3));
		setElement(3, new PiVector(0, 3, 1));

		setElement(4, new PiVector(1, 2, 6, 5));
		setElement(5, new PiVector(2, 4, 8, 6));
		setElement(6, new PiVector(3, 4, 8, 7));
		setElement(7, new PiVector(3, 1, 5, 7));

		setElement(8, new PiVector(5, 6, 10, 9));
		setElement(9, new PiVector(6, 8, 12, 10));
		setElement(10, new PiVector(7, 8, 12, 11));
		setElement(11, new PiVector(5, 7, 11, 9));

		// octagon disc
		setElement(12, new PiVector(20, 5, 19));
		setElement(13, new PiVector(19, 5, 7));
		setElement(14, new PiVector(19, 7, 18));
		setElement(15, new PiVector(18, 7, 17));
		setElement(16, new PiVector(17, 7, 8));
		setElement(17, new PiVector(17, 8, 16));
		setElement(18, new PiVector(16, 8, 15));
		setElement(19, new PiVector(15, 8, 6));
		setElement(20, new PiVector(13, 6, 5));
		setElement(21, new PiVector(13, 5, 20));
		setElement(22, new PiVector(15, 14, 6));
		setElement(23, new PiVector(14, 6, 13));

		// One rigid unit holds all 21 vertices, so the loop bound must stay equal to the vertex
		// count. The unit is built after the vertices are placed because it receives the vertex
		// array.
		setNumRigidUnits(1);
		PiVector piv = new PiVector(21);
		for (int i=0;i<21;i++) {
			piv.setEntry(i,i);
		}
		PgRigidUnit ru = new PgRigidUnit(3,piv,m_geometry.getVertices());
		setRigidUnit(0, ru);
		
		// axis of the gyro, tilted like the geometry
		vertex = new PdVector(0., 0., 1.);		vertex.leftMultMatrix(rotation);
		// spin the rigid unit around its axis
		ru.rotate(vertex.m_data[0],vertex.m_data[1],vertex.m_data[2],50.);
		// element and vertex properties
		m_elementSet.showEdges(true);
		m_elementSet.showVertices(false);
		m_elementSet.showElements(true);
		// set physical properties
		PgPhysicalGeometryDescriptor descriptor = new PgPhysicalGeometryDescriptor();
		// physical parameters
		descriptor.setIterationsPerFrame(100);
		descriptor.setStepSize(0.00005);
		descriptor.setAirFriction(0.0);
		descriptor.setElementFriction(0.0);
		descriptor.setPotential(150.);
		descriptor.setRestrictGradient(0);
		descriptor.setConstrainCenter(0);
		descriptor.setFitPotential(0);
		setGeometryDescriptor(descriptor);
	}

}
