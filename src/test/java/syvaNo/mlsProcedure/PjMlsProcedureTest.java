package syvaNo.mlsProcedure;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

public class PjMlsProcedureTest {

	/**
	 * PaMlsProcedure, Run MLS: points of a planar grid z=0 with every vertex raised or lowered
	 * by up to 0.02 are projected onto the local fits; the projections lie closer to the plane.
	 */
	@Test
	public void projectionOfNoisyPlaneLandsNearPlane() {
		PjMlsProcedure p = new PjMlsProcedure();
		PgElementSet g = new PgElementSet(3);
		int n = 15;
		g.setNumVertices(n*n);
		double noise = 0.;
		for (int i=0; i<n; i++)
			for (int j=0; j<n; j++) {
				double z = 0.02*Math.sin(7.*i+13.*j);
				noise += Math.abs(z);
				g.setVertex(i*n+j, new PdVector(i/(n-1.), j/(n-1.), z));
			}
		p.m_geom = g;
		p.m_degreeLocal.setValue(1);
		p.runMLS();
		assertEquals(n*n, p.m_projections.getNumVertices());
		double dist = 0.;
		for (int k=0; k<n*n; k++)
			dist += Math.abs(p.m_projections.getVertex(k).m_data[2]);
		assertEquals(0., dist/(n*n), 0.5*noise/(n*n));
	}
}
