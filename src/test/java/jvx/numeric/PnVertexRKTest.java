package jvx.numeric;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jvx.vector.PwIntegralLine;

public class PnVertexRKTest {

	@Test
	public void integralLineOfRotationFieldStaysOnCircle() {
		PgElementSet geom = new PgElementSet(3);
		geom.computePlane(5, 5, -2., -2., 2., 2.);
		PgElementSet.triangulate(geom);
		geom.makeNeighbour();
		// The field (-y, x) is linear, so the vertex field gives it exactly in each triangle.
		PgVectorField vf = new PgVectorField(3, PgVectorField.VERTEX_BASED);
		geom.addVectorField(vf);
		vf.setNumVectors(geom.getNumVertices());
		for (int i=0; i<geom.getNumVertices(); i++)
			vf.setVector(i, -geom.getVertex(i).m_data[1], geom.getVertex(i).m_data[0], 0.);
		// 31 fourth order steps of 0.1 turn the start (1.2, 0.3) by the angle 3.1 about the origin.
		assertTurned(geom, 1.2, 0.3, 31);
	}

	/**
	 * The field (-y, x) on the square [-2, 0]x[-2, 0] has no vector at its last vertex, the origin,
	 * where it is zero: the line from (-0.6, -0.3), in a triangle at the origin, turns about it.
	 */
	@Test
	public void integralLineOfFieldWithoutVectorAtLastVertex() {
		PgElementSet geom = new PgElementSet(3);
		geom.computePlane(3, 3, -2., -2., 0., 0.);
		PgElementSet.triangulate(geom);
		geom.makeNeighbour();
		PgVectorField vf = new PgVectorField(3, PgVectorField.VERTEX_BASED);
		geom.addVectorField(vf);
		vf.setNumVectors(geom.getNumVertices()-1);
		for (int i=0; i<vf.getNumVectors(); i++)
			vf.setVector(i, -geom.getVertex(i).m_data[1], geom.getVertex(i).m_data[0], 0.);
		assertTurned(geom, -0.6, -0.3, 3);
	}

	/** The integral line from (x, y), in the triangle that holds it, ends turned by num steps of 0.1. */
	static void assertTurned(PgElementSet geom, double x, double y, int num) {
		int elem = -1;
		PdBary start = new PdBary(3);
		for (int e=0; e<geom.getNumElements() && elem < 0; e++) {
			int[] v = geom.getElement(e).m_data;
			PdVector a = geom.getVertex(v[0]);
			PdVector b = PdVector.subNew(geom.getVertex(v[1]), a), c = PdVector.subNew(geom.getVertex(v[2]), a);
			double px = x-a.m_data[0], py = y-a.m_data[1];
			double det = b.m_data[0]*c.m_data[1]-c.m_data[0]*b.m_data[1];
			double s = (px*c.m_data[1]-c.m_data[0]*py)/det, t = (b.m_data[0]*py-px*b.m_data[1])/det;
			if (s > 0. && t > 0. && s+t < 1.) {
				elem = e;
				start.set(1.-s-t, s, t);
			}
		}
		PgPolygon line = new PwIntegralLine().computeIntegralLine(geom, 0, elem, start, num, 0.1, false, null);
		PdVector end = line.getVertex(line.getNumVertices()-1);
		assertEquals(x*Math.cos(0.1*num)-y*Math.sin(0.1*num), end.m_data[0], 1.e-5);
		assertEquals(x*Math.sin(0.1*num)+y*Math.cos(0.1*num), end.m_data[1], 1.e-5);
	}
}
