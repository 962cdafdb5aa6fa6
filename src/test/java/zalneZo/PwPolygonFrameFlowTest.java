package zalneZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mineVik.PgFrameField;
import mineVik.PnFrameField;

import pelveRia.PgIntrinsicPolygon;
import pelveRia.PnProjection;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;

public class PwPolygonFrameFlowTest {

	/**
	 * Polygon frame flow with the smoothing variation, set up as its project does it, on a
	 * flat square with the axis frame field: a step moves a bent polygon along the frame
	 * towards the line of its end points, and keeps the end points.
	 */
	@Test
	public void stepStraightensBentPolygon() {
		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(9, 9, 0., 0., 1., 1.);
		PgElementSet.triangulate(plane);
		plane.makeNeighbour();
		PgVectorField vx = new PgVectorField(3, 1), vy = new PgVectorField(3, 1);
		vx.setGeometry(plane);
		vy.setGeometry(plane);
		for (int e=0; e<plane.getNumElements(); e++) {
			vx.setVector(e, new PdVector(1., 0., 0.));
			vy.setVector(e, new PdVector(0., 1., 0.));
		}
		PgFrameField field = PnFrameField.makeFrameFieldFromVectorFields(plane, vx, vy, 4);
		PwPolygonFrameFlow flow = new PwPolygonFrameFlow("flow");
		flow.setGeometry(plane);
		PnPolygonSmoothFlow energy = new PnPolygonSmoothFlow();
		energy.setGeometry(plane);
		flow.setVariation(energy);
		flow.setFrameField(field);
		PgPolygon p = new PgPolygon(3);
		p.setNumVertices(3);
		p.setVertex(0, new PdVector(0.21, 0.31, 0.));
		p.setVertex(1, new PdVector(0.51, 0.41, 0.));
		p.setVertex(2, new PdVector(0.81, 0.31, 0.));
		PgIntrinsicPolygon curve = new PgIntrinsicPolygon(plane);
		new PnProjection().projectPolygonOntoElementSet(plane, p, null, true, curve);
		flow.setPolygon(curve, true);
		int n = curve.getNumVertices();
		PdVector first = PdVector.copyNew(curve.getVertex(0)), last = PdVector.copyNew(curve.getVertex(n-1));
		double before = variation(curve);
		flow.step(true, false);
		double after = variation(curve);
		assertTrue(after < before);
		assertTrue(after > 0.5*before);
		assertEquals(0., curve.getVertex(0).dist(first), 1e-9);
		assertEquals(0., curve.getVertex(curve.getNumVertices()-1).dist(last), 1e-9);
	}

	/** Total variation of the y coordinate, the distance of the polygon from a frame line. */
	private static double variation(PgPolygon poly) {
		double sum = 0.;
		for (int v=1; v<poly.getNumVertices(); v++)
			sum += Math.abs(poly.getVertex(v).m_data[1]-poly.getVertex(v-1).m_data[1]);
		return sum;
	}
}
