package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.PsObject;

public class PwLocalButterflyTest {

	/** Radius of the new vertex of an icosahedron with two selected triangles, refined by the given scheme. */
	static double refine(int scheme, PgElementSet g) {
		PwLocalButterfly ws = new PwLocalButterfly();
		ws.setGeometry(g);
		ws.setScheme(scheme);
		g.setTagElement(0, PsObject.IS_SELECTED);
		g.setTagElement(5, PsObject.IS_SELECTED);
		ws.refine();
		return g.getVertex(12).length();
	}

	@Test
	public void selectedTrianglesAreBisectedWithVerticesOfTheScheme() {
		PgElementSet g = PwPlatonic.getSolid(PwPlatonic.ICOSAHEDRON);
		double planar = refine(PwLocalButterfly.PLANAR, g);
		assertTrue(g.getNumElements() > 20);
		assertTrue(g.checkNeighbour(false));
		assertEquals(0, PwRivaraBisectionTest.nonManifoldEdges(g));
		for (int i=0; i<g.getNumElements(); i++)
			assertFalse(g.hasTagElement(i, PsObject.IS_SELECTED));
		// edge midpoint of the unit icosahedron
		assertEquals(Math.sqrt((5.+Math.sqrt(5.))/10.), planar, 1.e-12);
		// the butterfly moves the new vertex outward towards the sphere, the Loop edge rule inward
		assertTrue(refine(PwLocalButterfly.BUTTERFLY, PwPlatonic.getSolid(PwPlatonic.ICOSAHEDRON)) > planar);
		assertTrue(refine(PwLocalButterfly.LOOP, PwPlatonic.getSolid(PwPlatonic.ICOSAHEDRON)) < planar);
	}

	@Test
	public void curvatureAndAreaSelectTheirTriangles() {
		PgElementSet cube = PwPlatonic.getSolid(PwPlatonic.HEXAHEDRON);
		PwLocalButterfly ws = new PwLocalButterfly();
		ws.setGeometry(cube);
		// all triangles of the triangulated cube meet a neighbour at a right angle
		ws.update(ws.m_tolerance);
		assertEquals(12, cube.getNumElements());
		for (int i=0; i<12; i++)
			assertTrue(cube.hasTagElement(i, PsObject.IS_SELECTED));
		ws.m_maxNumSteps.setValue(2);
		ws.refineByCurvature();
		assertTrue(cube.getNumElements() > 24);
		assertTrue(cube.checkNeighbour(false));

		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(3, 3, 0., 0., 2., 1.);
		ws.setGeometry(plane);
		ws.refineByCurvature();
		assertEquals(8, plane.getNumElements());
		// distinct heights give distinct areas: 25 percent of the 8 triangles selects 2
		for (int i=0; i<plane.getNumVertices(); i++)
			plane.getVertex(i).setEntry(2, 0.05*i*i);
		ws.m_percentage.setValue(25.);
		ws.update(ws.m_percentage);
		int numSel = 0;
		for (int i=0; i<8; i++)
			if (plane.hasTagElement(i, PsObject.IS_SELECTED)) numSel++;
		assertEquals(2, numSel);
	}
}
