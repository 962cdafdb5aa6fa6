package rentaNia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.project.PvPickEvent;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

import jvx.geom.PwBary;

public class PwShootLinesTest {

	/** Pick event in the center of element e. */
	private static PvPickEvent pick(int e) {
		PvPickEvent pos = new PvPickEvent(3);
		pos.setElementInd(e);
		pos.setBary(new PdBary(1./3., 1./3., 1./3.));
		return pos;
	}

	/**
	 * PaShootLines: a pick and a drag on the surface shoot a geodesic; on a plane it is the
	 * straight segment from the picked to the dragged point.
	 */
	@Test
	public void shootsGeodesicBetweenPickedPoints() {
		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(5, 5, -1., -1., 1., 1.);
		PwShootLines ws = new PwShootLines("test");
		ws.setDisplay(new PvDisplay());
		ws.setGeometry(plane);
		int last = plane.getNumElements() - 1;
		ws.pickInitial(pick(0));
		ws.dragInitial(pick(last));
		PdVector a = PwBary.getVertex(null, plane, new PdBary(0, 1./3., 1./3., 1./3.));
		PdVector b = PwBary.getVertex(null, plane, new PdBary(last, 1./3., 1./3., 1./3.));
		int n = ws.m_poly.getNumVertices();
		assertTrue(n > 2);
		PdVector dir = PdVector.subNew(b, a);
		dir.normalize();
		for (int i = 0; i < n; i++) {
			PdVector d = PdVector.subNew(ws.m_poly.getVertex(i), a);
			assertEquals(0., PdVector.crossNew(d, dir).length(), 1e-9);
		}
		assertEquals(0., PdVector.dist(ws.m_poly.getVertex(n-1), b), 1e-9);
	}

	/**
	 * PaShootLines with principal curvature lines: a pick and a click without a drag shoot the
	 * whole line from the picked point, forward into the polygon set and backward into the
	 * current polygon.
	 */
	@Test
	public void clickWithoutDragShootsBothWays() {
		PgElementSet torus = new PgElementSet(3);
		torus.computeTorus(15, 15, 2., 1.);
		PwShootLines ws = new PwShootLines("test");
		PvDisplay display = new PvDisplay();
		ws.setDisplay(display);
		ws.setGeometry(torus);
		ws.setMethod(PwShootLines.METHOD_PRINCIPAL_CURVATURE);
		ws.pickInitial(pick(100));
		ws.mouseClicked(new MouseEvent((Component)display, MouseEvent.MOUSE_CLICKED, 0L, 0, 10, 10, 1, false));
		assertEquals(1, ws.m_polySet.getNumPolygons());
		assertTrue(ws.m_polySet.getPolygon(0).getSize() > 2);
		assertTrue(ws.m_poly.getNumVertices() > 2);
	}

	/**
	 * PjShootLines moved onto a second display: the workshop takes picks and mouse clicks from the
	 * new display only.
	 */
	@Test
	public void listensToTheNewDisplayOnly() {
		PjShootLines project = new PjShootLines();
		PvDisplay first = new PvDisplay(), second = new PvDisplay();
		project.setDisplay(first);
		project.setDisplay(second);
		PwShootLines ws = project.m_pwShootLines;
		assertArrayEquals(new boolean[] {false, true}, new boolean[] {first.hasPickListener(ws), second.hasPickListener(ws)});
		assertArrayEquals(new boolean[] {false, true}, new boolean[] {
			Arrays.asList(first.getMouseListeners()).contains(ws), Arrays.asList(second.getMouseListeners()).contains(ws)});
	}
}
