package jvx.geom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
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
		PgPolygon way = ws.getPolygon();
		PdVector start = way.getVertex(0), end = way.getVertex(way.getNumVertices()-1);
		assertEquals(PdVector.dist(start, end), ws.getActualLength(), 1.e-10);
		assertEquals(4., PdVector.dist(start, end)/Math.sqrt(2.), 1.);
	}
}
