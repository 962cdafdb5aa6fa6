/*
 * Builds two quads that meet along the edge at x = 0.5, z = -0.5: one falls there from z = 0 at x
 * = -1, the other climbs to z = 0.5 at x = 1.
 */
package brariZo.collisionShape;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

public class PgSampleCornerCollGeom extends PgElementSet {
	
	public final boolean isPlane = false;
	
	public PgSampleCornerCollGeom (){
		super(3);
		if (getClass() == PgSampleCornerCollGeom.class)
		init();
	}
	
	public void init(){
		super.init();
		setName("Corner");
		setNumVertices(6);
		setVertex( 0, -1.0, -1.0, 0); 
		setVertex( 1, -1.0,  1.0, 0); 
		setVertex( 2,  0.5, -1.0, -0.5);
		setVertex( 3,  0.5,  1.0, -0.5); 
		setVertex( 4,  1.0, -1.0,  0.5);
		setVertex( 5,  1.0,  1.0,  0.5); 
		
		setNumElements(2);
		setElement(0, new PiVector(0, 2, 3, 1));
		setElement(1, new PiVector(4, 5, 3, 2));
		
	}


}
