package brariZo.collisionShape;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

/**
 * Plane collision surface: a flat 8 by 8 square at z = -0.1, just below the origin where the
 * sample geometries stand.
 */
public class PgSamplePlaneCollGeom extends PgElementSet {
	
	public final boolean isPlane = true;
	
	/** Constructor of the plane, in 3D. */
	public PgSamplePlaneCollGeom (){
		super(3);
		if (getClass() == PgSamplePlaneCollGeom.class)
		init();
	}
	
	/** Build the single quad of the plane. */
	public void init(){
		super.init();
		setName("Plane");
		setNumVertices(4);
		setVertex( 0, -4.0,  4.0, -0.1); 
		setVertex( 1, -4.0, -4.0, -0.1); 
		setVertex( 2,  4.0,  4.0, -0.1);
		setVertex( 3,  4.0, -4.0, -0.1);
		
		setNumElements(1);
		// The vertex order 3, 2, 0, 1 runs counterclockwise when seen from above.
		setElement(0, new PiVector(3, 2, 0, 1));
		
	}


}
