/*
 * Builds a flat mesh in the z=0 plane: corner vertices 0 to 3 form a 3 by 2 rectangle, and inner
 * vertices 4 and 5 each fan into three triangles. Once all six triangles are set,
 * updateCombinatoric is called.
 */
package brariZo.physicalShape;

import brariZo.physical.PgPhysicalElementSet;

import jv.vecmath.PiVector;

/**
 * Creation of a simple connelly sphere.
 */
public class PgConnellyGeom extends PgPhysicalElementSet {
    
    /** 
     * Constructor for class PgConnellyGeom. 
     */
    public PgConnellyGeom() {
		if (getClass() == PgConnellyGeom.class)
			init();
    }
    /** 
     * Initialize shape. 
     */
    @Override
    public void init() {
		super.init();
		this.setName("Connelly Sphere");
		this.setNumVertices(6);
		this.setVertex( 0, 0, 0, 0);
 		this.setVertex( 1, 3, 0, 0);
 		this.setVertex( 2, 0, 2, 0);
 		this.setVertex( 3, 3, 2, 0);
 		this.setVertex( 4, 1, 1, 0);
 		this.setVertex( 5, 2, 1, 0);
		this.setNumElements(6);
		// Triangles 0 to 2 share vertex 5 and triangles 3 to 5 share vertex 4, so edge 0-1 borders
		// both fans.
		this.setElement( 0, new PiVector(0,1,5));
		this.setElement( 1, new PiVector(1,3,5));
		this.setElement( 2, new PiVector(2,3,5));
		this.setElement( 3, new PiVector(0,1,4));
		this.setElement( 4, new PiVector(0,2,4));
		this.setElement( 5, new PiVector(2,3,4));
		this.updateCombinatoric();

	}
}
