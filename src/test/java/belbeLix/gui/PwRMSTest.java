package belbeLix.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

import belbeLix.Statics;
import belbeLix.functions.Pu3Dmaps;
import belbeLix.functions.PuFtube;
import belbeLix.functions.PuPlanarMaps;
import belbeLix.functions.PuRMaps;
import belbeLix.vecmath.PuRMDatabase;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

public class PwRMSTest {
	/** The static fields of the regular map classes are put back after each test. */
	@Rule
	public final Statics m_statics = new Statics();

	/**
	 * PwRMS, regular map: the default map of genus 0, the tetrahedron, has one triangle per flag,
	 * and the torus map {4,4}_(2,0) has 32 triangles of area 1/8 in the plane and its lines NO lie
	 * on the torus around the z-axis in space.
	 */
	@Test
	public void computesSphericalAndTorusMap() {
		PuPlanarMaps planar = new PuPlanarMaps();
		Pu3Dmaps threeD = new Pu3Dmaps();
		PwRMS rms = new PwRMS(planar, threeD, new PuFtube());
		threeD.setPlanarMap(planar);
		rms.compute();
		assertEquals(24, planar.getGeometry().getNumElements());

		rms.m_genus.setValue(1);
		rms.m_rmName = PuRMDatabase.getList(1);
		rms.setSelectedRM(java.util.Arrays.asList(rms.m_rmName).indexOf("R1.3 {4,4}_(2,0)"));
		rms.compute();
		PgElementSet map = planar.getGeometry();
		assertEquals(32, map.getNumElements());
		for (int i=0; i<map.getNumElements(); i++) {
			PdVector[] v = {map.getVertex(map.getElement(i).m_data[0]), map.getVertex(map.getElement(i).m_data[1]), map.getVertex(map.getElement(i).m_data[2])};
			PdVector u = PdVector.subNew(v[1], v[0]), w = PdVector.subNew(v[2], v[0]);
			assertEquals(0.125, Math.abs(u.m_data[0]*w.m_data[1]-u.m_data[1]*w.m_data[0])/2., 1.e-10);
		}
		threeD.compute3DMap();
		PdVector[] v = Pu3Dmaps.getNO().getVertices();
		assertEquals(64, Pu3Dmaps.getNO().getNumVertices());
		for (int i=0; i<64; i++) {
			double d = Math.hypot(v[i].m_data[0], v[i].m_data[1]) - PuRMaps.TORUS_R;
			assertEquals(PuRMaps.TORUS_r, Math.hypot(d, v[i].m_data[2]), 1.e-10);
		}
	}
}
