/*
 * Builds a closed box mesh of eight corners spanning -1 to 1 in x and y and 0 to 2 in z, joined by
 * six quad faces; the constructor runs init only for this exact class, so a subclass must call it
 * itself.
 */
package brariZo.collisionShape;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

public class PgBoxCollGeom extends PgElementSet {
	
	public final boolean isPlane = false;
	
	public PgBoxCollGeom (){
		super(3);
		if (getClass() == PgBoxCollGeom.class)
		init();
	}
	
	public void init(){
		super.init();
		setName("Box");
		setNumVertices(8);
		double width = 1.0;
		double height = 2.0;
		setVertex( 0, -width, -width, 0); 
		setVertex( 1, -width,  width, 0); 
		setVertex( 2,  width, -width, 0);
		setVertex( 3,  width,  width, 0); 
		setVertex( 4, -width, -width, height); 
		setVertex( 5, -width,  width, height); 
		setVertex( 6,  width, -width, height);
		setVertex( 7,  width,  width, height);
		
		setNumElements(6);
		setElement(0, new PiVector(0, 2, 3, 1));
		setElement(1, new PiVector(0, 2, 6, 4));
		setElement(2, new PiVector(2, 3, 7, 6));
		setElement(3, new PiVector(3, 1, 5, 7));
		setElement(4, new PiVector(1, 0, 4, 5));
		setElement(5, new PiVector(4, 5, 7, 6));
		
		// Sets tag 0 on elements 1 to 4, the four side faces; bottom element 0 and top element 5
		// are left untouched.
		for (int i = 1; i < 5; i++)
			setTagElement(i, 0);
		
	}


}
