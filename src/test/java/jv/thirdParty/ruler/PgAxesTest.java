package jv.thirdParty.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;

import org.junit.Test;

import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

/** Axes and rulers of the display and their panels; needs a display (run under Xvfb). */
public class PgAxesTest {

	static void click(java.awt.event.ItemListener panel, Checkbox box, boolean state) {
		box.setState(state);
		panel.itemStateChanged(new ItemEvent((ItemSelectable)box, ItemEvent.ITEM_STATE_CHANGED, box, state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	@Test
	public void axesAndRulerFollowBoundsAndPanels() throws Exception {
		PvDisplay disp = new PvDisplay();
		disp.showAxes(true);
		PgAxes axes = disp.getAxes();
		axes.configure(new PdVector[] {new PdVector(0., 0., 0.), new PdVector(2., 1., 1.)}, null);
		assertEquals(0., axes.m_bndMin[0].getValue(), 0.);
		assertEquals(2., axes.m_bndMax[0].getValue(), 0.);
		assertTrue(axes.getNumPolygons() > 3);
		int numPolygons = axes.getNumPolygons();
		PgAxes_CP panel = (PgAxes_CP)axes.getControlPanel();
		java.lang.reflect.Field grid = PgAxes_CP.class.getDeclaredField("m_cShowXYGrid");
		grid.setAccessible(true);
		click(panel, (Checkbox)grid.get(panel), true);
		assertTrue(axes.isShowingXYGrid());
		assertTrue(axes.getNumPolygons() > numPolygons);

		PgRuler ruler = new PgRuler(3);
		ruler.setRuler(new PdVector(3), new PdVector(1., 0., 0.), new PdVector(0., -.1, 0.), 0., 10.);
		assertEquals(2., ruler.m_majorHashUnits.getValue(), 0.);
		java.util.Vector names = new java.util.Vector();
		for (int i = 0; i < ruler.getNumVertices(); i++)
			names.add(ruler.getVertex(i).getName());
		assertTrue(names.contains("0") && names.contains("4") && names.contains("10"));
		PgRuler_CP rulerPanel = (PgRuler_CP)ruler.getControlPanel();
		java.lang.reflect.Field minor = PgRuler_CP.class.getDeclaredField("m_cMinorTicks");
		minor.setAccessible(true);
		click(rulerPanel, (Checkbox)minor.get(rulerPanel), false);
		assertEquals(1 + 6, ruler.getNumPolygons());
	}
}
