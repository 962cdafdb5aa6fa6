package belbeLix.apps;

import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import belbeLix.Statics;

import jv.object.PsConfig;
import jv.project.AppletRun;

public class PaRegsmootherTest {
	/** The static fields of the regular map classes are put back after each test. */
	@Rule
	public final Statics m_statics = new Statics();
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** PaRegsmoother from its main(): the configuration keeps the viewer of the applet, which shows the project. */
	@Test
	public void configurationKeepsAppletViewer() throws Exception {
		PaRegsmoother.main(new String[0]);
		PaRegsmoother applet = m_run.opened(PaRegsmoother.class);
		assertSame(applet.getViewer(), PsConfig.getViewer());
	}
}
