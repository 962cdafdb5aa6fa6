package zalveRel.pointSetDenoising;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import valtaZo.PwEnvtDenoisingTest;

public class PjPointSetDenoisingTest {

	/** zalveRel PaPointSetDenoising, Points Set Smoothing: the points of the noisy cube move closer to the cube. */
	@Test
	public void denoisingMovesPointsToSurface() throws Exception {
		String defFileName = PjPointSetDenoising.m_defFileName;
		PjPointSetDenoising p = new PjPointSetDenoising();
		try {
			p.load(PwEnvtDenoisingTest.CUBE);
		} finally {
			PjPointSetDenoising.m_defFileName = defFileName;
		}
		double before = PwEnvtDenoisingTest.error(p.m_pts);
		p.pointSetDenoising();
		assertTrue(PwEnvtDenoisingTest.error(p.m_pts) < 0.8*before);
	}
}
