package vgp.vector.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.project.PvPickEvent;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;

public class PjTranslationTest {

	private static PvPickEvent pick(PgElementSet geom, int elem) {
		PvPickEvent event = new PvPickEvent(3);
		event.setGeometry(geom);
		event.setElementInd(elem);
		event.setBary(new PdBary(1./3., 1./3., 1./3.));
		return event;
	}

	/** Two picks make a polygon on the surface, the position slider moves the vector along it. */
	@Test
	public void vectorIsTranslatedAlongPickedPolygon() {
		PjTranslation prj = new PjTranslation();
		PgElementSet torus = new PgElementSet(3);
		torus.computeTorus(15, 15, 2., 1.);
		prj.setGeometry(torus);
		assertEquals(3, prj.m_geom.getDimOfElements());
		prj.pickInitial(pick(prj.m_geom, 0));
		prj.pickInitial(pick(prj.m_geom, 100));
		assertTrue(prj.m_poly.getNumVertices() > 2);
		double len = prj.m_poly.getLength();
		assertEquals(len, prj.m_position.getMax(), 1.e-12);
		prj.m_position.setValue(len/2.);
		prj.m_position.update(prj.m_position);
		assertEquals(1, prj.m_normalBase.getNumVertices());
		// The vector starts on the surface: its base lies on the torus.
		PdVector p = prj.m_normalBase.getVertex(0);
		double r = Math.hypot(p.m_data[0], p.m_data[1]);
		assertEquals(1., Math.hypot(r-2., p.m_data[2]), 0.05);
	}
}
