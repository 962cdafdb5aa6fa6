package belbeLix.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;

import belbeLix.Statics;
import belbeLix.functions.PgGon;
import belbeLix.sparser.PsRMDatabase;
import belbeLix.vecmath.PuHyperboloid;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

public class Pt4gGonTest {
	/** The static fields of the regular map classes are put back after each test. */
	@Rule
	public final Statics m_statics = new Statics();

	/** The boundary of the planar tile of the torus map R1.1 {4,4}_(1,0) is a 4-gon, sides a a b b. */
	@Test
	public void testTorusGon() {
		PtRegmap rm = PtRegmapTest.compute3D(1, 0, new PgElementSet(3), new PgElementSet(3));
		Pt4gGon tool = new Pt4gGon();
		PgGon gon = new PgGon();
		tool.setRegularMap(rm.getRegularMap());
		tool.setGeometry(gon);
		tool.compute4gGon();
		assertEquals(4, gon.getNumPolygons());
		assertEquals(4, gon.getNumVertices());
		for (int i=0; i<4; i++)
			assertEquals(gon.getPolygon(i).getName(), gon.getPolygon(gon.getOpposite(i)).getName());
	}

	/**
	 * The 4g-gon of every listed map of genus 2, reduced and normalized, reads a b a b c d c d
	 * from some side, and paired sides have the same hyperbolic length.
	 */
	@Test
	public void testGenusTwoNormalForm() {
		String[] list = PsRMDatabase.getListSourceMap(2);
		for (int k=0; k<list.length; k++) {
			PtRegmap rm = PtRegmapTest.compute3D(2, k, new PgElementSet(3), new PgElementSet(3));
			Pt4gGon tool = new Pt4gGon();
			PgGon gon = new PgGon();
			tool.setRegularMap(rm.getRegularMap());
			tool.setGeometry(gon);
			tool.compute4gGon();
			tool.reduction();
			tool.normalization();
			assertEquals(list[k], 8, gon.getNumPolygons());
			boolean normal = false;
			for (int s=0; s<8; s++) {
				String w = "";
				for (int i=0; i<8; i++)
					w += gon.getEdgeLabel(gon.followNextBy(s, i))+",";
				String[] n = w.split(",");
				normal |= n[0].equals(n[2]) && n[1].equals(n[3]) && n[4].equals(n[6]) && n[5].equals(n[7])
					&& new HashSet(Arrays.asList(n)).size() == 4;
			}
			assertTrue(list[k], normal);
			for (int i=0; i<8; i++) {
				PiVector a = gon.getPolygon(i), b = gon.getPolygon(gon.getOpposite(i));
				assertEquals(list[k], PuHyperboloid.dist(gon.getVertex(a.m_data[0]), gon.getVertex(a.m_data[1])),
					PuHyperboloid.dist(gon.getVertex(b.m_data[0]), gon.getVertex(b.m_data[1])), 1.e-6);
			}
		}
	}
}
