/*
 * Builds a single 14 by 14 quad that rises from z = -6 at x = -7 to z = -3 at x = 7, a slope of 3
 * over 14 along x.
 */
package brariZo.collisionShape;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

public class PgInclinedPlaneCollGeom extends PgElementSet {
	
	public final boolean isPlane = false;
	
	public PgInclinedPlaneCollGeom (){
		super(3);
		if (getClass() == PgInclinedPlaneCollGeom.class)
		init();
	}
	
	public void init(){
		super.init();
		setName("Inclined Plane");
		setNumVertices(4);
		setVertex( 0, -7.0, -7.0, -6.0); 
		setVertex( 1, -7.0,  7.0, -6.0); 
		setVertex( 2,  7.0, -7.0, -3.0);
		setVertex( 3,  7.0,  7.0, -3.0);
		
		setNumElements(1);
		setElement(0, new PiVector(0, 2, 3, 1));
		
	}


}
