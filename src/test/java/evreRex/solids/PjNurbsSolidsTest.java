package evreRex.solids;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.vecmath.PdVector;

public class PjNurbsSolidsTest {

	/** PaNurbsSolids: the solid follows a moved control point and a raised weight. */
	@Test
	public void followsControlPointsAndWeights() {
		PjNurbsSolids project = new PjNurbsSolids();
		PgNurbsSolids s = project.m_pSurface;
		int n = s.getNumVertices();
		PdVector[] before = PdVector.copyNew(s.getVertices(), n);
		PdVector p = project.m_controlVolume.getVertex(0);
		p.m_data[0] -= 1.;
		project.m_controlVolume.update(project.m_controlVolume);
		double moved = 0.;
		for (int i = 0; i < n; i++)
			moved = Math.max(moved, PdVector.dist(before[i], s.getVertex(i)));
		assertTrue(moved > 0.5);
		before = PdVector.copyNew(s.getVertices(), n);
		// as the config panel does it: edit the weight, refresh the stored bases, update
		s.getControlWeights().m_data[0] = 4.;
		s.calcBaseFunctions();
		project.m_controlVolume.update(project.m_controlVolume);
		moved = 0.;
		for (int i = 0; i < n; i++)
			moved = Math.max(moved, PdVector.dist(before[i], s.getVertex(i)));
		assertTrue(moved > 0.01);
	}
}
