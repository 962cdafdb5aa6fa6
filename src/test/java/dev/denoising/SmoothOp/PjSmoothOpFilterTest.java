package dev.denoising.SmoothOp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * PaSmoothOp, Bilateral Filter and Metric Laplacian on the default model as start() loads it, a
 * noisy octahedron without stored vertex normals: both make it smoother.
 */
public class PjSmoothOpFilterTest {

	/** Mean distance of the vertices to the centroid of their neighbours. */
	private static double noise(PgElementSet g) {
		int n = g.getNumVertices();
		PdVector[] sum = PdVector.realloc(null, n, 3);
		int[] num = new int[n];
		for (int e=0; e<g.getNumElements(); e++) {
			PiVector el = g.getElement(e);
			for (int j=0; j<3; j++) {
				sum[el.m_data[j]].add(g.getVertex(el.m_data[(j+1)%3]));
				num[el.m_data[j]]++;
			}
		}
		double r = 0.;
		for (int i=0; i<n; i++) {
			sum[i].multScalar(1./num[i]);
			r += PdVector.dist(sum[i], g.getVertex(i));
		}
		return r/n;
	}

	private static PjSmoothOp started() {
		PjSmoothOp p = new PjSmoothOp("models/numeric/Octahedron_noisy_512.jvx");
		p.start();
		return p;
	}

	@Test
	public void bilateralFilterSmoothsOctahedron() {
		PjSmoothOp p = started();
		PgElementSet g = (PgElementSet)p.getGeometry();
		double before = noise(g);
		p.bilStarSmooth();
		assertTrue(noise(g) < 0.9*before);
	}

	@Test
	public void metricLaplacianSmoothsOctahedron() {
		PjSmoothOp p = started();
		PgElementSet g = (PgElementSet)p.getGeometry();
		double before = noise(g);
		p.metriclap();
		assertTrue(noise(g) < 0.5*before);
	}
}
