package belbeLix.vecmath;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Tessellation of the Euclidean plane by copies of a fundamental parallelogram.
 */
public class PuQuadTesselation {
	/**
	 * Replace the parallelogram of geom, vertices 0 to 3 with sides 3-0 and 3-2, by param[0] times
	 * param[1] of its copies, translated by multiples of these sides.
	 */
	public static void replicate(PgElementSet geom, PiVector param) {
		int m = param.m_data[0], n = param.m_data[1];
		PdVector[] v = PdVector.copyNew(geom.getVertices(), 4);
		PdVector u = PdVector.subNew(v[0], v[3]);
		PdVector w = PdVector.subNew(v[2], v[3]);
		geom.setNumVertices(4*m*n);
		geom.setNumElements(m*n);
		for (int i=0; i<m; i++) {
			for (int j=0; j<n; j++) {
				int e = i*n+j;
				for (int k=0; k<4; k++) {
					PdVector p = PdVector.copyNew(v[k]);
					p.add(i, u);
					p.add(j, w);
					geom.setVertex(4*e+k, p);
				}
				geom.setElement(e, new PiVector(4*e, 4*e+1, 4*e+2, 4*e+3));
			}
		}
	}
}
