package devEZ.projects.cloudTests.complexFaceGen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import jv.object.CodeBase;
import jv.viewer.PvDisplay;

public class PjCFGTest {

	/** The project finds its default model relative to the code base, the repository root. */
	@Rule
	public final CodeBase m_codeBase = new CodeBase();

	/**
	 * PaCFG, Core Method on its default model models/cube.obj, 216 points on the faces of the cube:
	 * seeded by the points of highest energy, 39 clouds of a point and its 8 nearest neighbours
	 * cover all points, 107 of them once, 83 twice and 26 three times. These give 25 vertex tuples
	 * of three clouds and 54 edge tuples of two. Only clouds 3 and 36 hold as many vertices as
	 * edges that join up: each holds a single vertex, tuples 8 and 9, with one edge, which closes
	 * its cycle.
	 */
	@Test
	public void coreMethodSegmentsCubeIntoClouds() {
		PjCFG project = (PjCFG)new PaCFG().getProject();
		project.setDisplay(new PvDisplay());
		project.start();
		project.coreMethod();
		assertEquals(39, project.m_clouds.size());
		for (int c = 0; c < 39; c++)
			assertEquals(9, project.m_clouds.get(c).pointIndices.getSize());
		int[] inClouds = new int[4];
		for (int i = 0; i < 216; i++) {
			for (int c : project.p2c[i].m_data)
				assertTrue(project.m_clouds.get(c).pointIndices.contains(i));
			inClouds[project.p2c[i].getSize()]++;
		}
		assertArrayEquals(new int[] {0, 107, 83, 26}, inClouds);
		assertEquals(25, project.m_tuples.size());
		assertEquals(54, project.m_twoTuples.size());
		for (int c = 0; c < 39; c++)
			if (c == 3 || c == 36) {
				int t = c == 3 ? 8 : 9;
				assertArrayEquals(new int[] {t, t}, project.m_cycles[c].m_data);
				assertTrue(project.m_tuples.get(t).contains(c));
			} else
				assertNull(project.m_cycles[c]);
	}
}
