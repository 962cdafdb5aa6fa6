package belbeLix.inputApps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import belbeLix.Statics;
import belbeLix.vecmath.PuHyperboloid;

import jv.object.PsConfig;
import jv.project.AppletRun;

public class PjExplicitInputTest {
	/** The static fields of the regular map classes are put back after each test. */
	@Rule
	public final Statics m_statics = new Statics();
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** PaExplicitInput: its default source R3.3'{12,3} gives 96 triangles on the hyperboloid in 2D. */
	@Test
	public void testDefaultSource2D() {
		PjExplicitInput ei = new PjExplicitInput();
		ei.setSourceMap("R3.3'{12,3}");
		ei.setTargetMap("R2.4{5,10}");
		ei.setFtype("F111");
		ei.initRMap();
		ei.setVisible(true, false, false, false);
		ei.compute();
		assertEquals(96, ei.m_2DMap.getNumElements());
		for (int i=0; i<ei.m_2DMap.getNumVertices(); i++)
			assertEquals(1., PuHyperboloid.dot(ei.m_2DMap.getVertex(i), ei.m_2DMap.getVertex(i)), 1.e-9);
		assertEquals(96, ei.getNO().length);
	}

	/** PaExplicitInput from its main(): its panel shows the target and type fields and the source/target switch. */
	@Test
	public void panelShowsTargetTypeAndView() throws Exception {
		PaExplicitInput.main(new String[0]);
		PjExplicitInput_IP ip = (PjExplicitInput_IP)AppletRun.project(m_run.opened(PaExplicitInput.class)).getInfoPanel();
		assertTrue(ip.isAncestorOf(ip.m_tTrg) && ip.isAncestorOf(ip.m_tFtype));
		assertTrue(ip.isAncestorOf(ip.m_cSrc) && ip.isAncestorOf(ip.m_cTrg));
	}

	/** PaExplicitInput from its main(): the configuration keeps the viewer of the applet, which shows the project. */
	@Test
	public void configurationKeepsAppletViewer() throws Exception {
		PaExplicitInput.main(new String[0]);
		assertSame(m_run.opened(PaExplicitInput.class).getViewer(), PsConfig.getViewer());
	}
}
