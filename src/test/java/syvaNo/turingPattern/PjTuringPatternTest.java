package syvaNo.turingPattern;

import static org.junit.Assert.assertEquals;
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

	/**
	 * A cube of size 6 with inhibitor radius 8, both within the slider ranges: the kernel wraps
	 * more than once around the periodic cube, and one iteration gives the plain periodic sum.
	 */
	@Test(timeout=60000)
	public void inhibitorBeyondCubeWrapsPeriodically() {
		PjTuringPattern p = new PjTuringPattern();
		int n = 6;
		p.m_size.setValue(n);
		p.m_inhibitor.setValue(8);
		p.m_iteration.setValue(1);
		p.generatePatternData();
		for (int x=0; x<n; x++)
			for (int y=0; y<n; y++)
				for (int z=0; z<n; z++) {
					int cell = 0;
					for (int i=0; i<p.m_kernel[0].getSize(); i++)
						if (p.m_pattern0[Math.floorMod(x+p.m_kernel[0].getEntry(i), n)][Math.floorMod(y+p.m_kernel[1].getEntry(i), n)][Math.floorMod(z+p.m_kernel[2].getEntry(i), n)])
							cell += p.m_kernel[3].getEntry(i);
					assertEquals(cell > 0, p.m_pattern1[x][y][z]);
				}
	}

	/**
	 * A run stops at the iteration limit, then the cube size is raised and the pattern computed
	 * again: the new run works on a cube of the new size.
	 */
	@Test(timeout=60000)
	public void largerCubeAfterLimitStartsNewPattern() {
		PjTuringPattern p = new PjTuringPattern();
		p.m_size.setValue(12);
		p.m_iteration.setValue(1);
		p.generatePatternData();
		assertTrue(p.m_iterationLimitReached);
		p.m_size.setValue(16);
		p.generatePatternData();
		assertEquals(16, p.m_pattern0.length);
		assertEquals(16, p.m_pattern1.length);
	}
}
