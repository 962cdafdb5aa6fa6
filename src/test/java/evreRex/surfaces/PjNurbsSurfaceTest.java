package evreRex.surfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import org.junit.Test;

public class PjNurbsSurfaceTest {

	/**
	 * PaNurbsSurface: the linear base patch lies in z = 1; lifting a control point lifts the
	 * surface towards it, and a larger weight pulls it further.
	 */
	@Test
	public void followsControlPointsAndWeights() {
		PjNurbsSurface project = new PjNurbsSurface();
		PgNurbsSurface s = project.m_pSurface;
		int mid = s.getNumVertices()/2 + s.getDetailY()/2;
		assertEquals(1., s.getVertex(mid).m_data[2], 1e-12);
		project.m_controlSurface.getVertex(3).m_data[2] = 3.;
		project.m_controlSurface.update(project.m_controlSurface);
		double z = s.getVertex(s.getNumVertices()-1).m_data[2];
		assertEquals(3., z, 1e-6);
		double zMid = s.getVertex(mid).m_data[2];
		assertTrue(zMid > 1.);
		// as the config panel does it: edit the weight, refresh the stored bases, update
		s.getControlWeights().m_data[3] = 5.;
		s.calcBaseFunctions();
		project.m_controlSurface.update(project.m_controlSurface);
		assertTrue(s.getVertex(mid).m_data[2] > zMid);
	}

	/** The config panel of the project's surface, as its info panel opens it. Needs a display. */
	private static PgNurbsSurface_CP panel(PjNurbsSurface project) {
		assumeFalse(GraphicsEnvironment.isHeadless());
		return (PgNurbsSurface_CP)project.m_pSurface.assureInspector("Config", "_CP");
	}

	/** Type text into a field of the panel and press return. */
	private static void type(PgNurbsSurface_CP cp, TextField field, String text) {
		field.setText(text);
		cp.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, text));
	}

	/**
	 * The base patch has four control points: a weight typed into the panel is stored and pulls
	 * the surface towards the lifted point.
	 */
	@Test
	public void panelStoresTypedWeight() {
		PjNurbsSurface project = new PjNurbsSurface();
		PgNurbsSurface s = project.m_pSurface;
		PgNurbsSurface_CP cp = panel(project);
		int mid = s.getNumVertices()/2 + s.getDetailY()/2;
		project.m_controlSurface.getVertex(3).m_data[2] = 3.;
		project.m_controlSurface.update(project.m_controlSurface);
		double zMid = s.getVertex(mid).m_data[2];
		type(cp, cp.m_TextFields[2][3], "5");
		assertEquals(5., s.getControlWeights().m_data[3], 0.);
		assertTrue(s.getVertex(mid).m_data[2] > zMid);
	}

	/** The base patch has four knots in each direction: a knot typed into the panel is stored. */
	@Test
	public void panelStoresTypedKnots() {
		PjNurbsSurface project = new PjNurbsSurface();
		PgNurbsSurface s = project.m_pSurface;
		PgNurbsSurface_CP cp = panel(project);
		assertEquals(4, s.getKnotVector()[1].getSize());
		type(cp, cp.m_TextFields[1][3], "2");
		assertEquals(2., s.getKnotVector()[1].getEntry(3), 0.);
	}

	/**
	 * Checking show Normals in the panel gives the lifted patch unit normals at its vertices,
	 * with the stored bases of the default memory speedup in use.
	 */
	@Test
	public void panelShowsUnitNormals() {
		PjNurbsSurface project = new PjNurbsSurface();
		PgNurbsSurface s = project.m_pSurface;
		PgNurbsSurface_CP cp = panel(project);
		assertTrue(s.isUsingMemSpeedup());
		project.m_controlSurface.getVertex(3).m_data[2] = 3.;
		project.m_controlSurface.update(project.m_controlSurface);
		cp.m_CBshowSurfaceNormals.setState(true);
		cp.itemStateChanged(new ItemEvent(cp.m_CBshowSurfaceNormals, ItemEvent.ITEM_STATE_CHANGED, cp.m_CBshowSurfaceNormals, ItemEvent.SELECTED));
		assertEquals(s.getNumVertices(), s.m_normals.getNumVectors());
		for (int i = 0; i < s.getNumVertices(); i++)
			assertEquals(1., s.m_normals.getVector(i).length(), 1e-9);
	}

	/**
	 * Closing the base patch along X in the panel takes x from 1 down to 0 over the first knot span
	 * and back up over the second; checking show DerivX then gives -1 and then +1 along x.
	 */
	@Test
	public void panelShowsDerivXOnClosedSurface() {
		PjNurbsSurface project = new PjNurbsSurface();
		PgNurbsSurface s = project.m_pSurface;
		PgNurbsSurface_CP cp = panel(project);
		cp.m_bCloseSurface_X.setState(true);
		cp.itemStateChanged(new ItemEvent(cp.m_bCloseSurface_X, ItemEvent.ITEM_STATE_CHANGED, cp.m_bCloseSurface_X, ItemEvent.SELECTED));
		cp.m_CBshowDerivX.setState(true);
		cp.itemStateChanged(new ItemEvent(cp.m_CBshowDerivX, ItemEvent.ITEM_STATE_CHANGED, cp.m_CBshowDerivX, ItemEvent.SELECTED));
		for (int i = 0; i < s.getNumVertices(); i++) {
			assertEquals(i < s.getNumVertices()/2 ? -1. : 1., s.m_derivX.getVector(i).m_data[0], 1e-9);
			assertEquals(1., s.m_derivX.getVector(i).length(), 1e-9);
		}
	}
}
