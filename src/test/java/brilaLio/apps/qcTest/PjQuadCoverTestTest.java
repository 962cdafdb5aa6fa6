package brilaLio.apps.qcTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Choice;
import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Test;

import brilaLio.geom.PgParamGeom;

import jv.object.OpenWindows;
import jv.object.PsPanel;
import jv.project.AppletRun;
import jv.rsrc.PsJavaView;
import jv.vecmath.PdVector;

public class PjQuadCoverTestTest {
	private final AppletRun m_run = new AppletRun();
	private final boolean m_bBackup = PsJavaView.isEnabledWorkshopBackup();

	/** Restore also the workshop backup that the project switches off. */
	@After
	public void restore() {
		PsJavaView.setEnabledWorkshopBackup(m_bBackup);
		m_run.restore();
	}

	/**
	 * PaQuadCoverTest from its main(); in its panel "Load torus and test minimal modules" and
	 * "Start selected test" load the torus of 840 vertices and 1680 triangles and run the minimal
	 * modules on it: the field on the torus (Euler characteristic 0) has no branch point, the gaps
	 * are rounded to whole numbers and the parameterization flips no triangle. Needs a display.
	 */
	@Test
	public void torusTestRunsMinimalModules() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaQuadCoverTest.main(new String[0]);
		PwQuadCoverTest workshop = ((PjQuadCoverTest)m_run.opened(PaQuadCoverTest.class).viewer.getCurrentProject()).m_pwQuadCover;
		PsPanel panel = workshop.getInfoPanel();
		OpenWindows.find(panel, Choice.class, null).select("Load torus and test minimal modules");
		OpenWindows.press(panel, "Start selected test");
		PgParamGeom geom = workshop.getGeometry();
		assertEquals(840, geom.getNumVertices());
		assertEquals(1680, geom.getNumElements());
		assertEquals(0, geom.getCovering().getBranchPoints().getSize());
		PdVector gaps = geom.getGaps();
		for (int i=0; i<gaps.getSize(); i++)
			assertEquals(Math.rint(gaps.m_data[i]), gaps.m_data[i], 0.);
		PdVector[][] tex = geom.getParamTexture();
		assertEquals(1680, tex.length);
		for (int e=0; e<tex.length; e++) {
			PdVector a = PdVector.subNew(tex[e][1], tex[e][0]), b = PdVector.subNew(tex[e][2], tex[e][0]);
			assertTrue(a.m_data[0]*b.m_data[1] - a.m_data[1]*b.m_data[0] > 0.);
		}
	}
}
