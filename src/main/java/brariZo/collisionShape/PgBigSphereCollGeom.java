/*
 * Builds a sphere of radius 6 through computeSphere, then lifts every vertex 5.8 along z, so its
 * lowest point sits at z = -0.2.
 */
package brariZo.collisionShape;

import jv.geom.PgElementSet;

public class PgBigSphereCollGeom extends PgElementSet {
	
	public PgBigSphereCollGeom (){
		super(3);
		if (getClass() == PgBigSphereCollGeom.class)
		init();
	}
	
	public void init(){
		super.init();
		setName("Big Sphere");
		computeSphere(9, 9, 6.0);
		for(int i = 0; i < getNumVertices(); i++){
			getVertex(i).m_data[2] += 5.8;
		}
	}


}
