package evreRex.solids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Button;
import java.awt.GraphicsEnvironment;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import org.junit.Test;

import jv.vecmath.PdVector;

public class PjNurbsSolidsTest {

	/** PaNurbsSolids: the solid follows a moved control point and a raised weight. */
	@Test
	public void followsControlPointsAndWeights() {
		PjNurbsSolids project = new PjNurbsSolids();
		PgNurbsSolids s = project.m_pSurface;
		int n = s.getNumVertices();
		PdVector[] before = PdVector.copyNew(s.getVertices(), n);
		PdVector p = project.m_controlVolume.getVertex(0);
		p.m_data[0] -= 1.;
		project.m_controlVolume.update(project.m_controlVolume);
		double moved = 0.;
		for (int i = 0; i < n; i++)
			moved = Math.max(moved, PdVector.dist(before[i], s.getVertex(i)));
		assertTrue(moved > 0.5);
		before = PdVector.copyNew(s.getVertices(), n);
		// as the config panel does it: edit the weight, refresh the stored bases, update
		s.getControlWeights().m_data[0] = 4.;
		s.calcBaseFunctions();
		project.m_controlVolume.update(project.m_controlVolume);
		moved = 0.;
		for (int i = 0; i < n; i++)
			moved = Math.max(moved, PdVector.dist(before[i], s.getVertex(i)));
		assertTrue(moved > 0.01);
	}

	/** The config panel of the project's solid, as its info panel opens it. Needs a display. */
	private static PgNurbsSolids_CP panel(PjNurbsSolids project) {
		assumeFalse(GraphicsEnvironment.isHeadless());
		return (PgNurbsSolids_CP)project.m_pSurface.assureInspector("Config", "_CP");
	}

	private static void press(PgNurbsSolids_CP cp, Object source) {
		cp.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, source instanceof Button ? ((Button)source).getLabel() : ""));
	}

	/**
	 * After Remove Column the columns have four knots; a knot typed for the levels is still
	 * stored.
	 */
	@Test
	public void panelStoresKnotsBesideShortAxis() {
		PjNurbsSolids project = new PjNurbsSolids();
		PgNurbsSolids s = project.m_pSurface;
		PgNurbsSolids_CP cp = panel(project);
		press(cp, cp.m_bRemoveColumn);
		assertEquals(4, s.getKnotVector()[0].getSize());
		TextField field = cp.m_TextFields[2][4];
		field.setText("3");
		press(cp, field);
		assertEquals(3., s.getKnotVector()[2].getEntry(4), 0.);
	}
}
