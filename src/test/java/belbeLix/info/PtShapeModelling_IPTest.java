package belbeLix.info;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.awt.Button;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import belbeLix.Statics;
import belbeLix.apps.PaRegsmoother;

import jv.object.OpenWindows;
import jv.object.PsConfig;
import jv.project.AppletRun;

public class PtShapeModelling_IPTest {
	/** The static fields of the regular map classes are put back after each test. */
	@Rule
	public final Statics m_statics = new Statics();
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** PaRegsmoother from its main(), tab Shape: its Smoothing part offers the Catmull-Clark button. */
	@Test
	public void catmullClarkButtonShown() throws Exception {
		PaRegsmoother.main(new String[0]);
		PaRegsmoother applet = m_run.opened(PaRegsmoother.class);
		assertNotNull(OpenWindows.find(AppletRun.project(applet).getInfoPanel(), Button.class, "Catmul-Clark"));
	}

	/** PaRegsmoother from its main(): the configuration keeps the viewer of the applet, which shows the project. */
	@Test
	public void configurationKeepsAppletViewer() throws Exception {
		PaRegsmoother.main(new String[0]);
		assertSame(m_run.opened(PaRegsmoother.class).getViewer(), PsConfig.getViewer());
	}
}
