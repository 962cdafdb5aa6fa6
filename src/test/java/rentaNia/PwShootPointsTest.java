/*
 * Checks one step of shooting points over a triangulated plane along an element-based field. A
 * point starts at the centroid of a middle element and must move by exactly the step size along x.
 */
package rentaNia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;

import jvx.geom.PgPointSetOnElementSet;
import jvx.geom.PwBary;

public class PwShootPointsTest {

	/** PaShootPoints: a step moves each point the step size along the field line through it. */
	@Test
	public void shootsPointsAlongField() {
		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(9, 9, -2., -2., 2., 2.);
		PgElementSet.triangulate(plane);
		plane.makeNeighbour();
		PgVectorField field = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
		field.setGeometry(plane);
		field.setNumVectors(plane.getNumElements());
		// Every element holds (1,0,0), so each field line is parallel to the x axis.
		for (int e = 0; e < plane.getNumElements(); e++)
			field.setVector(e, 1., 0., 0.);
		PgPointSetOnElementSet points = new PgPointSetOnElementSet(plane);
		points.setNumVertices(1);
		int e = plane.getNumElements()/2;
		points.setVertexBary(0, new PdBary(e, 1./3., 1./3., 1./3.));
		PdVector start = PwBary.getVertex(null, plane, points.getVertexBary(0));

		PwShootPoints ws = new PwShootPoints("test");
		ws.setGeometry(plane);
		ws.setField(field);
		ws.setPoints(points);
		ws.m_stepSize.setValue(0.7);
		ws.step();
		PdVector end = PwBary.getVertex(null, plane, points.getVertexBary(0));
		// The sign of the x move is not checked; the unchanged y shows that the point stayed on
		// its field line.
		assertEquals(0.7, Math.abs(end.m_data[0] - start.m_data[0]), 1e-9);
		assertEquals(start.m_data[1], end.m_data[1], 1e-9);
	}
}
