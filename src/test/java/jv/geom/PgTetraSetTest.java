package jv.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Test;

import jv.project.PvPickEvent;
import jv.vecmath.PdVector;

public class PgTetraSetTest {

	@Test
	public void boxOfTetrasHasVolumeNeighboursAndBoundaryFaces() {
		PgTetraSet tet = new PgTetraSet(3);
		tet.computeBox(3, 2, 2, 0., 0., 0., 2., 1., 1.);
		assertEquals(12, tet.getNumTetras());
		assertEquals(2., tet.getVolume(), 1.e-12);
		assertTrue(tet.checkNeighbour(false));
		// Two triangles on each unit square of the box surface.
		assertEquals(20, tet.getNumBoundaryFaces());
		PaintRecorder rec = new PaintRecorder(tet);
		assertEquals(12, rec.arg("setNumElements"));
	}

	/** The f-vector printed from the menu before the first paint leaves the faces ready to paint. */
	@Test
	public void faceCountFromMenuBeforeFirstPaint() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PgTetraSet tet = new PgTetraSet(3);
		tet.computeBox(3, 2, 2, 0., 0., 0., 2., 1., 1.);
		PgPointSet_Menu menu = new PgPointSet_Menu();
		menu.init(tet);
		assertTrue(menu.applyMethod(menu.m_pointSetMethod[PgPointSet_Menu.MTHD_PRINT_FVECTOR]));
		new PaintRecorder(tet);
		// 20 boundary faces and (12*4-20)/2 = 14 inner faces.
		assertEquals(34, tet.getNumFaces());
	}

	/** A ray from above the box hits a tetra at a point of the ray inside the box. */
	@Test
	public void rayPicksTetraOfBox() {
		PgTetraSet tet = new PgTetraSet(3);
		tet.computeBox(3, 2, 2, 0., 0., 0., 2., 1., 1.);
		PvPickEvent pick = tet.intersectionWithLine(new PdVector(.5, .4, 5.), new PdVector(0., 0., -1.));
		assertNotNull(pick);
		PdVector hit = pick.getVertex();
		assertEquals(.5, hit.getEntry(0), 1.e-12);
		assertEquals(.4, hit.getEntry(1), 1.e-12);
		assertTrue(hit.getEntry(2) >= 0. && hit.getEntry(2) <= 1.);
	}
}
