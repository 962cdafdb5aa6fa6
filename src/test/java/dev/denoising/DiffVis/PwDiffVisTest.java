package dev.denoising.DiffVis;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

import jv.geom.PgElementSet;

/** The workshop colours the deviation of a processed mesh from the mesh it was given. */
public class PwDiffVisTest {

	/**
	 * A plane lifted by 0.01 along its normal, measured in the normal direction with the
	 * correspondence search for a changed topology, as the first method run on the workshop: at
	 * the tolerance 0.033 each vertex gets red (int)(255*2*0.01/0.033) = 154 and green 255.
	 */
	@Test
	public void normalColorOfLiftedPlane() {
		PgElementSet geom = new PgElementSet(3);
		geom.computePlane(9, 9, 0., 0., 1., 1.);
		PgElementSet.triangulate(geom);
		geom.makeElementNormals();
		geom.makeVertexNormals();
		PwDiffVis ws = new PwDiffVis();
		ws.setGeometry(geom);
		for (int i=0; i<geom.getNumVertices(); i++)
			geom.getVertex(i).m_data[2] += 0.01;
		ws.corrVisNormColor();
		for (int i=0; i<geom.getNumVertices(); i++)
			assertEquals(new Color(154, 255, 0), geom.getVertexColor(i));
	}
}
