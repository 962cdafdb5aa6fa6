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
		// from the centre (1/3,1/3) of the first triangle, of the unit square at the origin cut by its
		// diagonal x+y=1, straight up the diagonal to the centre (14/3,14/3) of the last
		PgPolygon way = ws.getPolygon();
		PdVector start = way.getVertex(0), end = way.getVertex(way.getNumVertices()-1);
		assertEquals(0., PdVector.dist(start, new PdVector(1./3., 1./3., 0.)), 1.e-10);
		assertEquals(0., PdVector.dist(end, new PdVector(14./3., 14./3., 0.)), 1.e-10);
		assertEquals(13.*Math.sqrt(2.)/3., ws.getActualLength(), 1.e-10);
	}
}
