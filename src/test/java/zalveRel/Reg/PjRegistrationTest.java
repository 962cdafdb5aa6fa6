package zalveRel.Reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Button;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.project.AppletRun;
import zalveRel.SRrecon.PjSRReconTest;

/** Needs a display (run under Xvfb). */
public class PjRegistrationTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** Press the button of the info panel. */
	private static void press(PjRegistration_IP ip, Button b) {
		ip.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	/**
	 * PaRegistration from its main(): entering bump_1.obj in the model panel loads the series
	 * bump_1..3, turned and shifted scans of one bump; after Gaussian 3D Super Resolution (which sets
	 * the grid), Run Preprocess registers the scans onto the first by ICP with a rotation from the
	 * singular value decomposition: the scans are one grid moved rigidly, so the offset of the last
	 * from the first falls below a twentieth.
	 */
	@Test
	public void preprocessRegistersScanSeries() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaRegistration.main(new String[0]);
		PjRegistration p = (PjRegistration)AppletRun.project(m_run.opened(PaRegistration.class));
		AppletRun.load(p.m_import, "models/scans/bump_1.obj");
		assertEquals(3, p.m_allGeometries.size());
		PgElementSet ref = (PgElementSet)p.m_allGeometries.get(0).clone();
		double before = PjSRReconTest.offset(p.m_allGeometries.get(2), ref);
		PjRegistration_IP ip = (PjRegistration_IP)p.getInfoPanel();
		press(ip, ip.m_gauss_3D);
		press(ip, ip.m_bPreprocess);
		assertTrue(PjSRReconTest.offset(p.m_allGeometries.get(2), ref) < 0.05*before);
	}

	/**
	 * PaRegistration: after loading the series bump_1..3, Bilateral Filter filters every LR scan,
	 * the last one too, so the vertices of bump_3 move.
	 */
	@Test
	public void bilateralFilterFiltersLastScan() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaRegistration.main(new String[0]);
		PjRegistration p = (PjRegistration)AppletRun.project(m_run.opened(PaRegistration.class));
		AppletRun.load(p.m_import, "models/scans/bump_1.obj");
		PgElementSet last = (PgElementSet)p.m_allGeometries.get(2).clone();
		PjRegistration_IP ip = (PjRegistration_IP)p.getInfoPanel();
		press(ip, ip.m_bilateral);
		assertTrue(PjSRReconTest.offset(p.m_allGeometries.get(2), last) > 0.);
	}
}
