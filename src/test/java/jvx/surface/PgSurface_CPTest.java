package jvx.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ItemEvent;

import org.junit.Rule;
import org.junit.Test;

import jv.geom.PgPointSet;
import jv.object.OpenWindows;
import jv.object.PsConfig;
import jv.project.PgGeometryIf;
import jv.viewer.PvViewer;

/** The jvx entries of the geometry list and their control panels; needs a display (run under Xvfb). */
public class PgSurface_CPTest {

	/** Disposes the dialog of the workshop and drops the viewer from the configuration. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	static void click(java.awt.event.ItemListener panel, Checkbox box) {
		box.setState(!box.getState());
		panel.itemStateChanged(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box.getLabel(),
			box.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	@Test
	public void platonicSolidOfViewerListOpensWithItsDialog() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		// the platonic solids open with the dialog of their workshop
		PgGeometryIf solid = viewer.getGeometry(PsConfig.getMessage(15041));
		assertEquals(4, ((PgPointSet)solid).getNumVertices());
		int numDialogs = 0;
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isVisible())
				numDialogs++;
		assertEquals(1, numDialogs);
	}

	@Test
	public void controlPanelsChangeTheirSurface() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PgGenusSurface genus = new PgGenusSurface();
		PgGenusSurface_CP genusCP = (PgGenusSurface_CP)genus.newInspector("_CP");
		click(genusCP, genusCP.m_cCircle);
		assertEquals(PgGenusSurface.TYPE_HOLES_ON_A_CIRCLE, genus.m_type);
		genus.makeNeighbour();
		assertEquals(2-2*genus.getGenus(), genus.getNumVertices()-genus.getNumEdges()+genus.getNumElements());

	}
}
