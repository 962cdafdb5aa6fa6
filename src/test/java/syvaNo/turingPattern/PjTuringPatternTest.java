package syvaNo.turingPattern;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.viewer.PvDisplay;

public class PjTuringPatternTest {

	/**
	 * PaTuringPattern, Muster generieren: a pattern grows on a small periodic grid and its
	 * isosurface, made by marching cubes, is a triangle mesh inside the grid.
	 */
	@Test
	public void patternGivesIsosurface() {
		PjTuringPattern p = new PjTuringPattern();
		p.setDisplay(new PvDisplay());
		p.m_size.setValue(12);
		p.m_iteration.setValue(3);
		p.generatePatternData();
		PgElementSet surf = p.partialMarchingCubes(0, 12);
		assertTrue(surf.getNumElements() > 0);
		for (int i=0; i<surf.getNumVertices(); i++)
			for (int k=0; k<3; k++) {
				double c = surf.getVertex(i).m_data[k];
				assertTrue(c > -1.e-9 && c < 12.+1.e-9);
			}
	}
}
