package vgp.minimal.weier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PjWeierstrassTest {

	/**
	 * With morphing 0 the data f=1, g=1/z give the catenoid: after the reflections all four
	 * quarters satisfy radius = cosh(z - z0) around one axis.
	 */
	@Test
	public void catenoidFromWeierstrassData() {
		PjWeierstrass prj = new PjWeierstrass();
		assertTrue(prj.setSurface("CatEnn"));
		PgWeierstrass_CatEnn descr = (PgWeierstrass_CatEnn)prj.getDescr();
		descr.m_dEps.setValue(0.);
		descr.m_dEps.update(descr.m_dEps);
		PgElementSet geom = prj.m_geom;
		assertEquals(4*33*17, geom.getNumVertices());
		PdVector[] bnd = geom.getBounds();
		double cx = (bnd[0].m_data[0]+bnd[1].m_data[0])/2., cy = (bnd[0].m_data[1]+bnd[1].m_data[1])/2.;
		// The neck is the circle of radius 1 at u = 0.
		double z0 = 0., rMin = Double.MAX_VALUE;
		for (int i=0; i<geom.getNumVertices(); i++) {
			double[] v = geom.getVertex(i).m_data;
			double r = Math.hypot(v[0]-cx, v[1]-cy);
			if (r < rMin) {
				rMin = r;
				z0 = v[2];
			}
		}
		assertEquals(1., rMin, 1.e-3);
		for (int i=0; i<geom.getNumVertices(); i++) {
			double[] v = geom.getVertex(i).m_data;
			assertEquals(Math.cosh(v[2]-z0), Math.hypot(v[0]-cx, v[1]-cy), 1.e-2);
		}
	}

	/** The conjugation moves the surface in its associated family, which keeps lengths. */
	@Test
	public void conjugationIsIsometric() {
		PjWeierstrass prj = new PjWeierstrass();
		prj.setSurface("CatEnn");
		double[] len0 = edgeLengths(prj.m_geom);
		prj.getDescr().m_conjugation.setValue(1.);
		prj.getDescr().m_conjugation.update(prj.getDescr().m_conjugation);
		double[] len1 = edgeLengths(prj.m_geom);
		double diff = 0.;
		for (int i=0; i<len0.length; i++)
			diff = Math.max(diff, Math.abs(len1[i]-len0[i])/len0[i]);
		assertTrue("relative change of edge length = "+diff, diff < 0.05);
	}

	private static double[] edgeLengths(PgElementSet geom) {
		double[] len = new double[geom.getNumElements()];
		for (int i=0; i<len.length; i++) {
			PiVector e = geom.getElement(i);
			len[i] = PdVector.dist(geom.getVertex(e.m_data[0]), geom.getVertex(e.m_data[1]));
		}
		return len;
	}

	/**
	 * Patches connected by the descriptor share the vertices of their common edges: the eight
	 * patches of 7x7 lines of a part form a grid of 12x24 cells, 13*25 vertices; the four parts
	 * share the 8 edges of 7 vertices that the reflections and connections name, less the 5 points
	 * shared twice: the 2 inner ends of each chain of three edges and the point of all four parts.
	 */
	@Test
	public void connectedPatchesAreGlued() {
		PjWeierstrass prj = new PjWeierstrass();
		prj.setSurface("Cameloid");
		PgElementSet geom = prj.m_geom;
		assertEquals(4*8*6*6, geom.getNumElements());
		assertEquals(4*13*25-8*7+5, geom.getNumVertices());
	}

	/** The radius set to the value it starts with keeps the outer patches, and so the surface, as they start. */
	@Test
	public void radiusKeepsOuterPatches() {
		PjWeierstrass prj = new PjWeierstrass();
		prj.setSurface("Cameloid");
		PdVector[] bnd = prj.m_geom.getBounds();
		PgWeierstrass_Cameloid descr = (PgWeierstrass_Cameloid)prj.getDescr();
		descr.m_dRadius.setValue(descr.m_dRadius.getValue());
		descr.m_dRadius.update(descr.m_dRadius);
		PdVector[] bnd1 = prj.m_geom.getBounds();
		for (int i=0; i<2; i++)
			assertEquals(0., PdVector.dist(bnd[i], bnd1[i]), 1.e-12);
	}
}
