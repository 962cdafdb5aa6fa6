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
		PdVector w = PdVector.copyNew(s.getControlWeights());
		w.m_data[0] = 4.;
		s.setWeights(w);
		moved = 0.;
		for (int i = 0; i < n; i++)
			moved = Math.max(moved, PdVector.dist(before[i], s.getVertex(i)));
		assertTrue(moved > 0.01);
	}
}
