package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.object.OpenWindows;
import jv.vecmath.PdVector;

public class PwGeodesicTest {

	@Test
	public void shortestGeodesicInPlaneIsStraight() {
		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(6, 6, 0., 0., 5., 5.);
		PgElementSet.triangulate(plane);
		plane.makeNeighbour();
		PwGeodesic ws = new PwGeodesic();
		ws.setGeometry(plane);
		ws.setMethod(PwGeodesic.SHORTEST);
		ws.m_startElem.setValue(0);
		ws.m_endElem.setValue(plane.getNumElements()-1);
		ws.computeWay();
		// from the centre (1/3,1/3) of the first triangle, of the unit square at the origin cut by its
		// diagonal x+y=1, straight up the diagonal to the centre (14/3,14/3) of the last
		PgPolygon way = ws.getPolygon();
		PdVector start = way.getVertex(0), end = way.getVertex(way.getNumVertices()-1);
		assertEquals(0., PdVector.dist(start, new PdVector(1./3., 1./3., 0.)), 1.e-10);
		assertEquals(0., PdVector.dist(end, new PdVector(14./3., 14./3., 0.)), 1.e-10);
		assertEquals(13.*Math.sqrt(2.)/3., ws.getActualLength(), 1.e-10);
	}

	/** The workshop with the shortest way in element tree mode from the start to the end element. */
	static PwGeodesic elementTreeWay(PgElementSet sphere, int start, int end) {
		PwGeodesic ws = new PwGeodesic();
		ws.setGeometry(sphere);
		ws.setMethod(PwGeodesic.SHORTEST);
		ws.setShortestMode(PwGeodesic.SHORTEST_ELEMENT_TREE);
		ws.m_startElem.setValue(start);
		ws.m_endElem.setValue(end);
		ws.computeWay();
		return ws;
	}

	/**
	 * In element tree mode a start element typed into its control gives the way that a workshop
	 * started there gives: from triangle 1 of the sphere to triangle 79, not along the triangles
	 * of the way from triangle 0.
	 */
	@Test
	public void elementTreeWayFollowsNewStartElement() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PwGeodesic ws = elementTreeWay(PwCurvatureTest.sphere(1), 0, 79);
		TextField t = OpenWindows.find(ws.m_startElem.getInfoPanel(), TextField.class, null);
		t.setText("1");
		for (ActionListener l : t.getActionListeners())
			l.actionPerformed(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, t.getText()));
		PwGeodesic fresh = elementTreeWay(PwCurvatureTest.sphere(1), 1, 79);
		assertEquals(fresh.getActualLength(), ws.getActualLength(), 1.e-12);
		assertEquals(0., PdVector.dist(fresh.getPolygon().getVertex(0), ws.getPolygon().getVertex(0)), 1.e-12);
	}
}
