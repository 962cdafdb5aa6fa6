package brilaLio.apps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import brilaLio.modules.parameterizer.PmGapEstimator;

import jv.geom.PgElementSet;
import jv.rsrc.PsJavaView;

public class PjParameterizerDemoBrezelTest {

	/**
	 * Start (fastest timing, the default of the panel) and Remesh on the default model, a closed surface of genus 3: the quad mesh is
	 * closed and has Euler characteristic -4.
	 */
	@Test
	public void remeshesDefaultBrezelWithItsGenus() {
		PjParameterizerDemo project = new PjParameterizerDemo();
		PwParameterizerDemo workshop = project.m_pwQuadCover;
		workshop.setTimings(0);
		workshop.startAllUsed();
		workshop.remesh();
		PgElementSet quads = workshop.m_remeshedGeom;
		quads.makeNeighbour();
		assertEquals(0, quads.getNumBoundaries());
		assertEquals(-4, quads.getNumVertices()-quads.getNumEdges()+quads.getNumElements());
	}

	/**
	 * A new edge length entered in the panel gives the gap estimator the scale 1/length, as the
	 * loaded default model has: doubling the length halves the scale.
	 */
	@Test
	public void edgeLengthSetsInverseScale() {
		boolean backup = PsJavaView.isEnabledWorkshopBackup();
		try {
			PwParameterizerDemo workshop = new PjParameterizerDemo().m_pwQuadCover;
			PmGapEstimator ge = (PmGapEstimator) workshop.createModule(PwParameterizerBase.MODULE_GAP_ESTIMATOR);
			double scale = ge.getScaleFactor();
			workshop.m_edgeSize.setValue(2.*workshop.m_edgeSize.getValue());
			workshop.m_edgeSize.update(workshop.m_edgeSize);
			assertEquals(scale/2., ge.getScaleFactor(), 1e-9*scale);
		} finally {
			PsJavaView.setEnabledWorkshopBackup(backup);
		}
	}
}
