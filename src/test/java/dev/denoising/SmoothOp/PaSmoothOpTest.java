package dev.denoising.SmoothOp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Button;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.project.AppletRun;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * PaSmoothOp from its main() opens its default noisy model, models/numeric/Octahedron_noisy_512.jvx.
 * Needs a display (run under Xvfb).
 */
public class PaSmoothOpTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/**
	 * Mean distance of the vertices to the centroid of their neighbours, relative to the mean
	 * distance of the vertices from their centre, so that shrinking alone does not count.
	 */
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
		PdVector c = g.getCenterOfGravity();
		double r = 0., size = 0.;
		for (int i=0; i<n; i++) {
			sum[i].multScalar(1./num[i]);
			r += PdVector.dist(sum[i], g.getVertex(i));
			size += PdVector.dist(c, g.getVertex(i));
		}
		return r/size;
	}

	/**
	 * Standard deviation of |x|+|y|+|z| over the vertices relative to its mean: zero on an
	 * octahedron about the origin of any size. PjSpaceSmoothTest measures its default model, the same
	 * noisy octahedron, by it too.
	 */
	public static double offOctahedron(PgElementSet g) {
		int n = g.getNumVertices();
		double m = 0., m2 = 0.;
		for (int i=0; i<n; i++) {
			double[] x = g.getVertex(i).m_data;
			double l = Math.abs(x[0])+Math.abs(x[1])+Math.abs(x[2]);
			m += l/n;
			m2 += l*l/n;
		}
		return Math.sqrt(m2-m*m)/m;
	}

	/**
	 * Start the applet from its main(), set the number of iterations in its panel unless 0, and
	 * press the button; return the geometry before and after.
	 */
	private PgElementSet[] press(String button, int iterations) throws InterruptedException {
		PaSmoothOp.main(new String[0]);
		PjSmoothOp p = (PjSmoothOp)AppletRun.project(m_run.opened(PaSmoothOp.class));
		PgElementSet g = (PgElementSet)p.getGeometry();
		PgElementSet before = (PgElementSet)g.clone();
		if (iterations > 0)
			p.m_noItera.setValue(iterations);
		PjSmoothOp_IP ip = (PjSmoothOp_IP)p.assureInspector("Info", "_IP");
		Button b = button.equals("L0") ? ip.m_L0 : button.equals("Bilateral") ? ip.m_BilFil : ip.m_metricLaplacian;
		ip.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, ""));
		return new PgElementSet[] {before, g};
	}

	/**
	 * On the noisy octahedron of 258 vertices and 512 triangles, the sparse L0 smoothing gives back
	 * an octahedron, a little smaller, with flat faces and sharp edges; the Metric Laplacian and
	 * one step of the Bilateral Filter make it smoother for its size. (The filter's default of
	 * 50 steps rounds the octahedron off.)
	 */
	@Test
	public void smoothersOnTheNoisyOctahedron() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PgElementSet[] g = press("L0", 0);
		assertEquals(258, g[0].getNumVertices());
		assertEquals(512, g[0].getNumElements());
		assertTrue(offOctahedron(g[1]) < 0.4*offOctahedron(g[0]));
		g = press("Metric Laplacian", 0);
		assertTrue(roughness(g[1]) < 0.5*roughness(g[0]));
		g = press("Bilateral", 1);
		assertTrue(roughness(g[1]) < 0.85*roughness(g[0]));
	}

	/**
	 * Colouring by Gaussian curvature at the colour threshold of 1: the six corners of the noisy
	 * octahedron, with an angle defect near 2*pi/3, are pure red, and all but a few of its 258
	 * vertices, on the nearly flat faces, stay between green and yellow.
	 */
	@Test
	public void featureColorsTheCornersRed() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaSmoothOp.main(new String[0]);
		PjSmoothOp p = (PjSmoothOp)AppletRun.project(m_run.opened(PaSmoothOp.class));
		PgElementSet g = (PgElementSet)p.getGeometry();
		p.feature();
		int green = 0;
		for (int i=0; i<g.getNumVertices(); i++)
			if (g.getVertexColor(i).getGreen() == 255)
				green++;
		assertTrue(green > 240);
		PdVector[] b = g.getBounds();
		for (int i=0; i<g.getNumVertices(); i++)
			for (int k=0; k<3; k++)
				if (g.getVertex(i).m_data[k] == b[0].m_data[k] || g.getVertex(i).m_data[k] == b[1].m_data[k])
					assertEquals(Color.red, g.getVertexColor(i));
	}

	/**
	 * The area operator on the noisy octahedron: its colouring is not one colour over all 258
	 * vertices, and one step of the area AMCF makes the model smoother for its size.
	 */
	@Test
	public void areaOperatorColorsAndSmooths() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaSmoothOp.main(new String[0]);
		PjSmoothOp p = (PjSmoothOp)AppletRun.project(m_run.opened(PaSmoothOp.class));
		PgElementSet g = (PgElementSet)p.getGeometry();
		p.showareaDiffOp();
		int same = 0;
		for (int i=0; i<g.getNumVertices(); i++)
			if (g.getVertexColor(i).equals(g.getVertexColor(0)))
				same++;
		assertTrue(same < g.getNumVertices());
		double r = roughness(g);
		p.areaAMCF();
		assertTrue(roughness(g) < 0.9*r);
	}

	/**
	 * Flip modification on the noisy octahedron of 512 triangles runs through its flipping step.
	 * No edge of the model is flipped, so the clone it shows beside the model keeps all 512
	 * triangles and no element is tagged.
	 */
	@Test
	public void flipModificationOnTheNoisyOctahedron() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaSmoothOp.main(new String[0]);
		PjSmoothOp p = (PjSmoothOp)AppletRun.project(m_run.opened(PaSmoothOp.class));
		p.flipModification();
		PgGeometryIf[] gs = p.getDisplay().getGeometries();
		assertEquals(2, gs.length);
		PgElementSet g2 = (PgElementSet)gs[1];
		assertEquals(512, g2.getNumElements());
		for (int i=0; i<g2.getNumElements(); i++)
			assertTrue(!g2.getElement(i).hasTag(1));
	}
}
