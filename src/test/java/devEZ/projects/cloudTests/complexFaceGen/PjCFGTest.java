package devEZ.projects.cloudTests.complexFaceGen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.viewer.PvDisplay;

public class PjCFGTest {

	/**
	 * PaCFG, Core Method: the points are segmented into overlapping clouds that cover them all,
	 * and each cloud gets a cycle slot.
	 */
	@Test
	public void coreMethodSegmentsIntoClouds() {
		PjCFG project = new PjCFG("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.coreMethod();
		assertTrue(project.m_clouds.size() > 1);
		for (int i = 0; i < project.m_pts.getNumVertices(); i++)
			assertTrue(project.p2c[i].getSize() > 0);
		assertEquals(project.m_clouds.size(), project.m_cycles.length);
	}
}
