package jv.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Choice;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;

import org.junit.Rule;
import org.junit.Test;

import jv.anim.PsAnimation;
import jv.anim.PsAnimation_IP;
import jv.geom.PgPointSet;
import jv.object.OpenWindows;
import jv.project.PjProject;
import jv.project.PvDisplayIf;

/** The tabs of the control panel change the view; needs a display (run under Xvfb). */
public class PvControlTest {

	/** Disposes the control window and drops the viewer from the configuration. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	static void choose(PvControl control, Choice choice, int index) {
		choice.select(index);
		control.itemStateChanged(new ItemEvent((ItemSelectable)choice, ItemEvent.ITEM_STATE_CHANGED, choice.getItem(index), ItemEvent.SELECTED));
	}

	@Test
	public void tabsChangeView() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		PvDisplayIf disp = viewer.getDisplay();
		PgPointSet geom = new PgPointSet(3);
		disp.addGeometry(geom);
		disp.selectGeometry(geom);
		PjProject project = new PjProject("animated");
		project.setAnimation(new PsAnimation());
		viewer.addProject(project);
		viewer.selectProject(project);
		viewer.showDialog(34);
		PvControl control = viewer.m_control;

		choose(control, control.m_cBackground, 1);
		assertEquals(Color.black, disp.getBackgroundColor());
		choose(control, control.m_cProjection, 1);
		assertEquals(1, disp.getCamera().getProjectionMode());
		choose(control, control.m_cMode, 4);
		assertEquals(5, disp.getMajorMode());
		assertTrue(control.getPanel(13) instanceof jv.geom.PgPointSet_MP);
		assertTrue(control.getPanel(33) instanceof PsAnimation_IP);
		viewer.destroy();
	}
}
