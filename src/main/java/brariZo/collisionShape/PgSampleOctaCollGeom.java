/*
 * Builds a sphere mesh of radius 1 through computeSphere(4, 3, 1.) and names it Sphere.
 */
package brariZo.collisionShape;

import jv.geom.PgElementSet;

/**
 *
 * Sample geometry class.
 */
public class PgSampleOctaCollGeom extends PgElementSet {
	
	public PgSampleOctaCollGeom (){
		super(3);
		if (getClass() == PgSampleOctaCollGeom.class)
		init();
	}
	public void init(){
		super.init();
		setName("Sphere");

		computeSphere(4, 3, 1.);
	}


}
