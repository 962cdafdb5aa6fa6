package dev.denoising.SmoothOp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * The applet opens its default noisy model, models/numeric/Octahedron_noisy_512.jvx, and the
 * sparse L0 smoothing reduces the roughness of the mesh. Needs a display (run under Xvfb).
 */
public class PaSmoothOpTest {

	/** Mean distance of the vertices to the centroid of their neighbours. */
	private static double roughness(PgElementSet g) {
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

	@Test
	public void opensAndSmoothsNoisyModel() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PjProject[] proj = new PjProject[1];
		PaSmoothOp applet = new PaSmoothOp() {
			public PjProject getProject() {
				return proj[0] = super.getProject();
			}
		};
		PaSmoothOp.main(applet, new String[0]);
		// the project has read the mesh data of the model when its element normals are set
		for (int i=0; i<200 && (proj[0] == null || ((PjSmoothOp)proj[0]).m_elemNormals == null); i++)
			Thread.sleep(50);
		PjSmoothOp smooth = (PjSmoothOp)proj[0];
		PgElementSet geom = (PgElementSet)smooth.getGeometry();
		assertTrue(geom.getNumElements() == 512);
		double before = roughness(geom);
		smooth.L0_areaSparse();
		assertTrue(roughness(geom) < 0.6*before);
	}

	/** Bilateral Filter and Metric Laplacian on the default model as start() loads it, without stored vertex normals. */
	@Test
	public void bilateralFilterAndMetricLaplacianSmoothOctahedron() {
		PjSmoothOp p = new PjSmoothOp("models/numeric/Octahedron_noisy_512.jvx");
		p.start();
		PgElementSet g = (PgElementSet)p.getGeometry();
		double before = roughness(g);
		p.bilStarSmooth();
		double bilateral = roughness(g);
		assertTrue(bilateral < 0.9*before);
		p = new PjSmoothOp("models/numeric/Octahedron_noisy_512.jvx");
		p.start();
		g = (PgElementSet)p.getGeometry();
		p.metriclap();
		assertTrue(roughness(g) < 0.5*before);
	}
}
