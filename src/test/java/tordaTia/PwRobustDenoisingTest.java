package tordaTia;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

public class PwRobustDenoisingTest {

	/**
	 * PaRobustDenoising with tordaTia's workshop, RoFi: a triangulated plane z=0 with noisy
	 * heights becomes flatter.
	 */
	@Test
	public void rofiFlattensNoisyPlane() {
		int n = 12;
		PgElementSet geom = new PgElementSet(3);
		geom.setNumVertices(n*n);
		for (int i=0; i<n; i++)
			for (int j=0; j<n; j++)
				geom.setVertex(i*n+j, new PdVector(i/(n-1.), j/(n-1.), 0.01*Math.sin(7.*i+13.*j)));
		geom.setNumElements(2*(n-1)*(n-1));
		int e = 0;
		for (int i=0; i<n-1; i++)
			for (int j=0; j<n-1; j++) {
				int v = i*n+j;
				geom.setElement(e++, new jv.vecmath.PiVector(v, v+n, v+n+1));
				geom.setElement(e++, new jv.vecmath.PiVector(v, v+n+1, v+1));
			}
		geom.makeNeighbour();
		double before = height(geom);
		PwRobustDenoising ws = new PwRobustDenoising();
		ws.setGeometry(geom);
		ws.m_noItera.setValue(10);
		ws.regBilNormal();
		assertTrue(height(geom) < 0.8*before);
	}

	private static double height(PgElementSet geom) {
		double h = 0.;
		for (int i=0; i<geom.getNumVertices(); i++)
			h += Math.abs(geom.getVertex(i).m_data[2]);
		return h;
	}
}
