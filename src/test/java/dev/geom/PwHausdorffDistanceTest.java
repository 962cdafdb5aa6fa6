package dev.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Checkbox;
import java.awt.GraphicsEnvironment;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import jv.object.DevArchive;
import jv.object.OpenWindows;

/**
 * With the dev archives, Hausdorff Distance of the Develop entries in the Method menu of the program
 * started on the shipped tetrahedron loaded twice, models/tetra.obj; needs a display (run under Xvfb).
 */
public class PwHausdorffDistanceTest {

	/** Disposes the program's frame and the dialog of the entry and restores the configuration. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	/** Give the configuration back its archives. */
	@After
	public void restoreArchives() throws Exception {
		if (!GraphicsEnvironment.isHeadless())
			DevArchive.restore();
	}

	/**
	 * With the manual cube size 0.2 the unit box of the tetrahedra holds exactly 5 cubes along each
	 * axis, and the distance of one tetrahedron to the other is 0.
	 */
	@Test
	public void distanceOfTetrahedronToItsCopyIsZero() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DevArchive.enable();
		Class.forName("javaview").getMethod("main", String[].class)
			.invoke(null, (Object)new String[] {"model=models/tetra.obj;models/tetra.obj", "embedded=true"});
		OpenWindows.awaitStarts();
		PwHausdorffDistance_IP ip = (PwHausdorffDistance_IP)((PwHausdorffDistance)OpenWindows.choose("Develop", "Hausdorff Distance ...")).getInfoPanel();
		ip.m_listPassive.select(0);
		ip.m_listActive.select(1);
		Checkbox manual = OpenWindows.find(ip, Checkbox.class, "Manually select");
		manual.setState(true);
		for (ItemListener l : manual.getItemListeners())
			l.itemStateChanged(new ItemEvent(manual, ItemEvent.ITEM_STATE_CHANGED, manual, ItemEvent.SELECTED));
		OpenWindows.press(ip, "Compute Hausdorff distance");
		assertEquals("maximal dist: 0.0", ip.m_lResult.getText().split("\n")[0]);
	}
}
