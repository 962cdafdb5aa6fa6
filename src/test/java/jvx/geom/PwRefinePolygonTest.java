package jvx.geom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PwRefinePolygonTest {

	/**
	 * The DFH four-point refinement of a polygon set, as the Refine button of the workshop's panel
	 * calls it, gives each of its polygons, an open one and a closed one of six vertices with
	 * vertex normals, the vertices and normals that the refinement of the single polygon gives.
	 */
	@Test
	public void dfhOfPolygonSetRefinesEachPolygonAsSinglePolygon() {
		int n = 6;
		for (boolean bClosed : new boolean[] {false, true}) {
			PgPolygonSet set = new PgPolygonSet(3);
			PgPolygon poly = new PgPolygon(3);
			set.setNumVertices(n);
			poly.setNumVertices(n);
			for (int i=0; i<n; i++) {
				PdVector v = new PdVector(Math.cos(i), Math.sin(1.3*i), 0.1*i*i);
				set.setVertex(i, v);
				poly.setVertex(i, PdVector.copyNew(v));
			}
			PiVector ind = new PiVector(n);
			for (int i=0; i<n; i++)
				ind.m_data[i] = i;
			set.setNumPolygons(1);
			set.setPolygon(0, ind);
			set.setClosed(0, bClosed);
			poly.setClosed(bClosed);
			set.assureVertexNormals();
			poly.assureVertexNormals();
			for (int i=0; i<n; i++) {
				PdVector normal = new PdVector(1., i, 0.);
				normal.normalize();
				set.setVertexNormal(i, normal);
				poly.setVertexNormal(i, PdVector.copyNew(normal));
			}
			PwRefinePolygon.refineDFH(set, PwRefinePolygon.getFourPointMask());
			PwRefinePolygon.refineDFH(poly, PwRefinePolygon.getFourPointMask());
			int nov = poly.getNumVertices();
			assertEquals(bClosed ? 2*n : 2*n-2, nov);
			assertEquals(nov, set.getNumVertices());
			PiVector refined = set.getPolygon(0);
			assertEquals(bClosed ? nov+1 : nov, refined.getSize());
			for (int i=0; i<nov; i++) {
				assertEquals(0., PdVector.dist(poly.getVertex(i), set.getVertex(refined.m_data[i])), 1.e-12);
				assertEquals(0., PdVector.dist(poly.getVertexNormal(i), set.getVertexNormal(refined.m_data[i])), 1.e-12);
			}
		}
	}
}
