package vgp.surface.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.vecmath.PdVector;

public class PjSurfaceTest {

	/** The torus with radii 2 and 1 passes through (3,0,0), in code and as expression. */
	@Test
	public void descriptorEvaluatesKnownPoint() {
		PgSurface_Torus torus = new PgSurface_Torus();
		PdVector p = new PdVector(3);
		torus.calc_f(p, 0., 0.);
		assertArrayEquals(new double[] {3., 0., 0.}, p.m_data, 1.e-12);
		PdVector q = new PdVector(3);
		torus.calc_f(p, 1., 2.);
		torus.getFunction().eval(q.m_data, new double[] {1., 2.});
		assertArrayEquals(p.m_data, q.m_data, 1.e-12);
	}

	/** Periodic directions are closed, also with the reversed identification of the Klein bottle. */
	@Test
	public void periodicSurfacesAreClosed() {
		String[] names = {"Torus", "KleinBottle"};
		for (int k=0; k<names.length; k++) {
			PjSurface prj = new PjSurface();
			assertTrue(prj.loadSurfaces(names[k], null, null));
			PgSurface geom = prj.m_geom;
			assertEquals(names[k], 0, geom.getNumBoundaryEdges());
			int nu = geom.getDescr().getNumULines(), nv = geom.getDescr().getNumVLines();
			assertEquals((nu-1)*(nv-1), geom.getNumVertices());
			assertEquals(0, geom.getNumVertices()-geom.getNumEdges()+geom.getNumElements());
		}
	}

	/**
	 * Every listed surface has a descriptor, the workshop's surface switches through all of them:
	 * each is the quadrilateral grid of its descriptor's u and v lines.
	 */
	@Test
	public void listedSurfacesExist() {
		PwSurface ws = new PwSurface();
		PgSurface geom = ws.m_geom;
		for (int i=0; i<PgSurfaceDescr.CLASS_SURFACE.length; i++) {
			ws.setSurfaceType(i);
			ws.compute();
			PgSurfaceDescr descr = geom.getDescr();
			assertEquals(PgSurfaceDescr.CLASS_SURFACE[i], descr.getNameID());
			assertEquals(descr.getNameID(), (descr.getNumULines()-1)*(descr.getNumVLines()-1), geom.getNumElements());
		}
	}

	/** A slider of the descriptor and the grid type of the control panel recompute the surface. */
	@Test
	public void controlsChangeSurface() {
		PjSurface prj = new PjSurface();
		prj.loadSurfaces("Torus", null, null);
		PgSurface geom = prj.m_geom;
		PuDouble inner = (PuDouble)geom.getDescr().getParameter("Inner Radius");
		assertNotNull(inner);
		inner.setValue(3.);
		inner.update(inner);
		assertArrayEquals(new double[] {4., 0., 0.}, geom.getVertex(0).m_data, 1.e-12);
		int numQuads = geom.getNumElements();
		geom.setEnabledAlternateGrid(true);
		geom.computeSurface();
		assertEquals(2*numQuads, geom.getNumElements());
		assertEquals(3, geom.getElement(0).getSize());
	}

	/** The breather needs p < q; a slider set to p=5 > q=4 keeps the last breather instead of NaN. */
	@Test
	public void breatherKeepsSurfaceForPAboveQ() {
		PjSurface prj = new PjSurface();
		prj.loadSurfaces("BreatherPQ", null, null);
		PgSurface geom = prj.m_geom;
		double[] v = geom.getVertex(7).m_data.clone();
		PuInteger p = (PuInteger)geom.getDescr().getParameter("p");
		p.setValue(5);
		p.update(p);
		assertArrayEquals(v, geom.getVertex(7).m_data, 0.);
	}
}
