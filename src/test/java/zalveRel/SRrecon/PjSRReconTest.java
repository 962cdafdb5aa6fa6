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

	/** Sum over the scans and vertices of the z distance of each scan vertex to the reference's. */
	private static double zGap(PjSRRecon p) {
		double d = 0.;
		PgElementSet ref = p.m_allGeometries.get(0);
		for (int g=1; g<p.m_allGeometries.size(); g++)
			for (int i=0; i<ref.getNumVertices(); i++)
				d += Math.abs(p.m_allGeometries.get(g).getVertex(i).m_data[2]-ref.getVertex(i).m_data[2]);
		return d;
	}

	/**
	 * PaSRRecon: loading the series bump_1..3 a second time keeps three geometries, and each
	 * Registration moves the reference heights toward the registered scans, so the z gap shrinks.
	 */
	@Test
	public void registrationAfterSecondLoadMovesReferenceTowardScans() {
		PjSRRecon p = new PjSRRecon();
		OpenWindows.load(p.m_import, "models/scans/bump_1.obj");
		OpenWindows.load(p.m_import, "models/scans/bump_1.obj");
		assertEquals(3, p.m_allGeometries.size());
		p.preprocess();
		double gap = zGap(p);
		p.preprocess();
		assertTrue(zGap(p) < gap);
	}
}
