package jv.thirdParty.ruler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.event.ItemEvent;

import org.junit.After;
import org.junit.Test;

import jv.project.AppletRun;
import jv.project.PvViewerIf;
import sellaTro.PaDomainColoring;

/** Axes of a display as the domain coloring sets them and their panel; needs a display (run under Xvfb). */
public class PgAxesTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/**
	 * PaDomainColoring from its main() sets the axes of its display to its complex domain, which
	 * spans the camera distance 3 it sets along the shorter side of the display: resized to 600 x 300,
	 * [-3,3] x [-1.5,1.5], the flat extent in z widened to [-0.5,0.5]. The longest side 6 gives major
	 * hashings at 1 and minor ones at 0.2, so the x-axis has its line, 7 major and 31 minor hashings,
	 * the y-axis 1 + 3 + 15 and the z-axis 1 + 1 + 5: 65 lines. The XY grid box of the axes' panel,
	 * the viewer's Axis panel 20, adds a line at each major hashing across the box, 7 along x and 3
	 * along y. Read and clicked in the event thread, where the display rebuilds its axes as it paints.
	 */
	@Test
	public void axesSpanTheDomainAndTheirPanelAddsAGrid() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaDomainColoring.main(new String[0]);
		PvViewerIf viewer = m_run.opened(PaDomainColoring.class).getViewer();
		Component canvas = viewer.getDisplay().getCanvas();
		EventQueue.invokeAndWait(() -> canvas.setSize(600, 300));
		double[][] got = new double[2][];
		// after the resize event that setSize posted
		EventQueue.invokeAndWait(() -> {
			PgAxes_CP panel = (PgAxes_CP)viewer.getPanel(20);
			PgAxes axes = panel.m_axes;
			got[0] = new double[] {axes.m_bndMin[0].getValue(), axes.m_bndMin[1].getValue(), axes.m_bndMin[2].getValue(),
				axes.m_bndMax[0].getValue(), axes.m_bndMax[1].getValue(), axes.m_bndMax[2].getValue()};
			int numPolygons = axes.getNumPolygons();
			panel.m_cShowXYGrid.setState(true);
			panel.itemStateChanged(new ItemEvent(panel.m_cShowXYGrid, ItemEvent.ITEM_STATE_CHANGED, panel.m_cShowXYGrid, ItemEvent.SELECTED));
			got[1] = new double[] {numPolygons, axes.getNumPolygons()};
		});
		assertArrayEquals(new double[] {-3., -1.5, -.5, 3., 1.5, .5}, got[0], 0.);
		assertArrayEquals(new double[] {65, 75}, got[1], 0.);
	}
}
