package dev6.thirdParty.tetgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

/** The workshop's tetgen run with its default Min Volume fills the unit cube with tetrahedra of total volume 1 (needs Debian's tetgen). */
public class PwTetgenTest {

	@Test
	public void tetrahedralizesCube() {
		assumeTrue(new File("/usr/bin/tetgen").exists());
		PgElementSet cube = new PgElementSet(3);
		cube.setNumVertices(8);
		for (int i=0; i<8; i++)
			cube.setVertex(i, i&1, (i>>1)&1, (i>>2)&1);
		int[][] faces = {{0, 2, 3, 1}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 4, 6, 2}, {1, 3, 7, 5}};
		cube.setNumElements(6);
		for (int e=0; e<6; e++)
			cube.setElement(e, new PiVector(faces[e]));
		PvDisplay disp = new PvDisplay();
		disp.addGeometry(cube);
		PwTetgen ws = new PwTetgen(cube);
		ws.setDisplay(disp);
		ws.tetrahedralize();
		// the workshop shows the tetrahedral mesh in place of the surface
		PgTetraSet tets = (PgTetraSet)disp.getSelectedGeometry();
		assertTrue(tets.getNumTetras() >= 100);
		double vol = 0.;
		for (int t=0; t<tets.getNumTetras(); t++) {
			PiVector tet = tets.getTetras()[t];
			PdVector a = PdVector.subNew(tets.getVertex(tet.m_data[1]), tets.getVertex(tet.m_data[0]));
			PdVector b = PdVector.subNew(tets.getVertex(tet.m_data[2]), tets.getVertex(tet.m_data[0]));
			PdVector c = PdVector.subNew(tets.getVertex(tet.m_data[3]), tets.getVertex(tet.m_data[0]));
			vol += Math.abs(PdVector.crossNew(a, b).dot(c))/6.;
		}
		assertEquals(1., vol, 1e-9);
	}
}
