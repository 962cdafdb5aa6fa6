/*
 * Builds one flat 16 by 16 quad at z = -0.1; element 0 visits its corners in the order 3, 2, 0, 1
 * around the square.
 */
package brariZo.collisionShape;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

public class PgSampleBigPlaneCollGeom extends PgElementSet {
	
	public PgSampleBigPlaneCollGeom (){
		super(3);
		if (getClass() == PgSampleBigPlaneCollGeom.class)
		init();
	}
	
	public void init(){
		super.init();
		setName("Big Plane");
		setNumVertices(4);
		setVertex( 0, -8.0,  8.0, -0.1); 
		setVertex( 1, -8.0, -8.0, -0.1); 
		setVertex( 2,  8.0,  8.0, -0.1);
		setVertex( 3,  8.0, -8.0, -0.1);
		
		setNumElements(1);
		setElement(0, new PiVector(3, 2, 0, 1));
		
	}


}
