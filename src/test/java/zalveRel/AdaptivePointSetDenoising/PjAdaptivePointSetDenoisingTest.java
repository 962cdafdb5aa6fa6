package zalveRel.AdaptivePointSetDenoising;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.loader.PgLoader;
import jv.vecmath.PdVector;

public class PjAdaptivePointSetDenoisingTest {

	/** Mean distance of the points to the tangent planes of the original model at the vertices of the same index. */
	static double error(PgPointSet g, PgPointSet orig) {
		double e = 0.;
		for (int i=0; i<g.getNumVertices(); i++)
			e += Math.abs(PdVector.subNew(g.getVertex(i), orig.getVertex(i)).dot(orig.getVertexNormal(i)));
		return e/g.getNumVertices();
	}

	/** PaAdaptivePointSetDenoising on its default model: the noisy points move closer to the original. */
	@Test
	public void denoisingMovesPointsToSurface() {
		PgPointSet orig = (PgPointSet)new PgLoader().loadGeometry("model/devil/orig.obj")[0];
		PjAdaptivePointSetDenoising p = new PjAdaptivePointSetDenoising();
		p.load("model/devil/noisy.obj");
		double before = error(p.m_pts, orig);
		p.pointSetDenoising();
		assertTrue(error(p.m_pts, orig) < 0.8*before);
	}
}
