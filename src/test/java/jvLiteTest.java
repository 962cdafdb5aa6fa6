import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import org.junit.Rule;
import org.junit.Test;

import jv.object.OpenWindows;
import jv.viewer.PvDisplay;

/** The light viewer shows a model; needs a display (run under Xvfb). */
public class jvLiteTest {

	/** Windows the test opens are disposed after it, and the system properties restored. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	@Test
	public void showsModel() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		jvLite.main(new String[] {"model=models/tetra.obj"});
		Frame frame = javaviewTest.waitForFrame("Lite");
		PvDisplay disp = null;
		for (int i = 0; i < 300 && disp == null; i++) {
			Thread.sleep(50);
			for (Component c : ((jvLite)frame.getComponent(0)).getComponents())
				if (c instanceof PvDisplay)
					disp = (PvDisplay)c;
		}
		assertEquals(1, disp.getNumGeometries());
	}

	/** InstanceSharing=Hide switches the instance sharing of the model's geometry off. */
	@Test
	public void hideSwitchesInstanceSharingOff() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		jvLite.main(new String[] {"model=models/tetra.obj", "InstanceSharing=Hide"});
		Frame frame = javaviewTest.waitForFrame("Lite");
		PvDisplay disp = null;
		for (int i = 0; i < 300 && (disp == null || disp.getNumGeometries() == 0); i++) {
			Thread.sleep(50);
			for (Component c : ((jvLite)frame.getComponent(0)).getComponents())
				if (c instanceof PvDisplay)
					disp = (PvDisplay)c;
		}
		assertEquals(1, disp.getNumGeometries());
		assertFalse(disp.getGeometries()[0].isEnabledInstanceSharing());
	}
}
