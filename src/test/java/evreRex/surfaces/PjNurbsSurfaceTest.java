package evreRex.surfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PjNurbsSurfaceTest {

	/**
	 * PaNurbsSurface: the linear base patch lies in z = 1; lifting a control point lifts the
	 * surface towards it, and a larger weight pulls it further.
	 */
	@Test
	public void followsControlPointsAndWeights() {
		PjNurbsSurface project = new PjNurbsSurface();
		PgNurbsSurface s = project.m_pSurface;
		int mid = s.getNumVertices()/2 + s.getDetailY()/2;
		assertEquals(1., s.getVertex(mid).m_data[2], 1e-12);
		project.m_controlSurface.getVertex(3).m_data[2] = 3.;
		project.m_controlSurface.update(project.m_controlSurface);
		double z = s.getVertex(s.getNumVertices()-1).m_data[2];
		assertEquals(3., z, 1e-6);
		double zMid = s.getVertex(mid).m_data[2];
		assertTrue(zMid > 1.);
		// as the config panel does it: edit the weight, refresh the stored bases, update
		s.getControlWeights().m_data[3] = 5.;
		s.calcBaseFunctions();
		project.m_controlSurface.update(project.m_controlSurface);
		assertTrue(s.getVertex(mid).m_data[2] > zMid);
	}
}
