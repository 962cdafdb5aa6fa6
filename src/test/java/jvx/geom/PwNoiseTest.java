/*
 * Checks that noise restricted to the normal direction moves each vertex of a sphere along its
 * vertex normal, by more than zero overall and never beyond the noise size.
 */
package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

public class PwNoiseTest {

	@Test
	public void normalNoiseMovesVerticesAlongNormals() {
		PgElementSet g = PwCurvatureTest.sphere(2);
		g.makeVertexNormals();
		PdVector[] orig = PdVector.copyNew(g.getVertices(), g.getNumVertices());
		PwNoise ws = new PwNoise();
		ws.setGeometry(g);
		ws.setEnabledNoiseNormal(true);
		ws.setEnabledNoiseTangential(false);
		// With the normal update off, the normals read in the loop below stay the ones the
		// vertices were moved along.
		ws.setEnabledUpdateNormals(false);
		ws.m_eps.setValue(0.1);
		ws.newNoise();
		ws.noise();
		double maxMove = 0.;
		for (int i=0; i<g.getNumVertices(); i++) {
			PdVector move = PdVector.subNew(g.getVertex(i), orig[i]);
			// A zero cross product means the move is parallel to the normal.
			assertEquals(0., PdVector.crossNew(move, g.getVertexNormal(i)).length(), 1.e-12);
			maxMove = Math.max(maxMove, move.length());
		}
		assertTrue(maxMove > 0. && maxMove <= 0.1+1.e-12);
	}
}
