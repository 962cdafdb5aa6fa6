package zalveRel.SRrecon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jv.geom.PgElementSet;
import jv.object.OpenWindows;

import org.junit.Test;

public class PjSRReconTest {

	/** Mean distance in the xy plane of the vertices of a scan to those of the reference. */
	public static double offset(PgElementSet g, PgElementSet ref) {
		double d = 0.;
		for (int i=0; i<ref.getNumVertices(); i++)
			d += Math.hypot(g.getVertex(i).m_data[0]-ref.getVertex(i).m_data[0], g.getVertex(i).m_data[1]-ref.getVertex(i).m_data[1]);
		return d/ref.getNumVertices();
	}

	/**
	 * PaSRRecon: entering bump_1.obj in the model panel loads the series bump_1..3, turned and
	 * shifted scans of one bump; Registration registers the scans onto the first, so their
	 * offsets shrink.
	 */
	@Test
	public void registrationAlignsScanSeries() {
		PjSRRecon p = new PjSRRecon();
		OpenWindows.load(p.m_import, "models/scans/bump_1.obj");
		assertEquals(3, p.m_allGeometries.size());
		PgElementSet ref = (PgElementSet)p.m_allGeometries.get(0).clone();
		double before = offset(p.m_allGeometries.get(2), ref);
		p.preprocess();
		assertTrue(offset(p.m_allGeometries.get(2), ref) < 0.5*before);
	}
}
