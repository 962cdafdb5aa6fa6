package jalmeZa;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;

public class PwFeatureAndFieldTest {

	private static PgElementSet torus() {
		PgElementSet torus = new PgElementSet(3);
		torus.computeTorus(24, 16, 2., 1.);
		PgElementSet.triangulate(torus);
		torus.makeNeighbour();
		return torus;
	}

	@Test
	public void smoothFieldAveragesAlternatingValues() {
		PgElementSet torus = torus();
		PgVectorField field = new PgVectorField(1);
		field.setGeometry(torus);
		field.setNumVectors(torus.getNumVertices());
		for (int i = 0; i < torus.getNumVertices(); i++)
			field.setVector(i, new PdVector(new double[] { i % 2 }));
		torus.addVectorField(field);
		PwSmoothField ws = new PwSmoothField();
		ws.setGeometry(torus);
		ws.setField(field);
		ws.smoothingStep();
		double v0 = field.getVector(0).m_data[0], v1 = field.getVector(1).m_data[0];
		assertTrue(v0 > 0. && v1 < 1.);
	}

	@Test
	public void featureLinesFollowTheCrestsOfTheTorus() {
		PwFeature ws = new PwFeature();
		ws.setGeometry(torus());
		ws.run();
		assertTrue(ws.m_dispFL[0].getNumPolygons() + ws.m_dispFL[1].getNumPolygons() > 0);
	}
}
