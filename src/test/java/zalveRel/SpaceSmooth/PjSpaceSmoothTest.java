package zalveRel.SpaceSmooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Test;

import dev.denoising.SmoothOp.PaSmoothOpTest;
import jv.geom.PgElementSet;
import jv.project.AppletRun;
import jv.vecmath.PdVector;

public class PjSpaceSmoothTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** Mean of 1-|cos| of the angles between the normals and the octahedron face of each element. */
	private static double error(PgElementSet g, PdVector[] n) {
		double e = 0.;
		for (int i=0; i<g.getNumElements(); i++) {
			PdVector c = g.getCenterOfElement(null, i);
			PdVector t = new PdVector(Math.signum(c.m_data[0]), Math.signum(c.m_data[1]), Math.signum(c.m_data[2]));
			t.normalize();
			e += 1.-Math.abs(t.dot(n[i]));
		}
		return e/g.getNumElements();
	}

	/**
	 * PaSpaceSmooth from its main() opens its default model, the noisy octahedron
	 * models/numeric/Octahedron_noisy_512.jvx. In its panel, Normal Processing PCA with a
	 * feature radius of about one edge brings the face normals closer to the normals of the
	 * octahedron's faces; Update face normal and Smoothing then move the vertices onto an
	 * octahedron. Needs a display (run under Xvfb).
	 */
	@Test
	public void smoothingGivesBackTheOctahedron() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaSpaceSmooth.main(new String[0]);
		PjSpaceSmooth p = (PjSpaceSmooth)AppletRun.project(m_run.opened(PaSpaceSmooth.class));
		PgElementSet g = (PgElementSet)p.getGeometry();
		assertEquals(512, g.getNumElements());
		double shape = PaSmoothOpTest.offOctahedron(g);
		PjSpaceSmooth_IP ip = (PjSpaceSmooth_IP)p.assureInspector("Info", "_IP");
		p.m_featureRadius.setValue(0.2);
		ip.actionPerformed(new ActionEvent(ip.m_faceNormalPCA, ActionEvent.ACTION_PERFORMED, ""));
		assertTrue(error(g, p.m_elemNormUp) < 0.5*error(g, g.getElementNormals()));
		ip.actionPerformed(new ActionEvent(ip.m_faceNormalUpdate, ActionEvent.ACTION_PERFORMED, ""));
		ip.actionPerformed(new ActionEvent(ip.m_avgEdgeLength, ActionEvent.ACTION_PERFORMED, ""));
		assertTrue(PaSmoothOpTest.offOctahedron(g) < 0.5*shape);
	}

	/**
	 * PaSpaceSmooth on its default octahedron: Least square with a feature radius of 1, whose
	 * ball holds more than a quarter of the 512 elements, gives every element a unit normal.
	 */
	@Test
	public void leastSquareWithLargeRadius() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaSpaceSmooth.main(new String[0]);
		PjSpaceSmooth p = (PjSpaceSmooth)AppletRun.project(m_run.opened(PaSpaceSmooth.class));
		PjSpaceSmooth_IP ip = (PjSpaceSmooth_IP)p.assureInspector("Info", "_IP");
		p.m_featureRadius.setValue(1.);
		ip.actionPerformed(new ActionEvent(ip.m_leastProc, ActionEvent.ACTION_PERFORMED, ""));
		for (int i=0; i<512; i++)
			assertEquals(1., p.m_leastElemNormUp[i].length(), 1e-9);
	}

	/** PaSpaceSmooth on the quadrilateral cube models/cube.jvx: Dual Mesh Curv runs on its 12 triangles. */
	@Test
	public void dualCurvatureOnQuadModel() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaSpaceSmooth.main(new String[] {"model=models/cube.jvx"});
		PjSpaceSmooth p = (PjSpaceSmooth)AppletRun.project(m_run.opened(PaSpaceSmooth.class));
		PjSpaceSmooth_IP ip = (PjSpaceSmooth_IP)p.assureInspector("Info", "_IP");
		ip.actionPerformed(new ActionEvent(ip.m_dualMeshCurv, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(12, p.m_dirDualCurv.getSize());
	}

	/**
	 * PaSpaceSmooth on its default octahedron: after Normal Processing PCA, eigenVis of the
	 * updated normals shows as Eigen Vector 3 each normal scaled by the largest eigenvalue, 1,
	 * of its covariance n·nᵀ, and the two zero eigenvalues leave fields 1 and 2 zero.
	 */
	@Test
	public void eigenVisScalesEachVectorByItsOwnValue() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaSpaceSmooth.main(new String[0]);
		PjSpaceSmooth p = (PjSpaceSmooth)AppletRun.project(m_run.opened(PaSpaceSmooth.class));
		PjSpaceSmooth_IP ip = (PjSpaceSmooth_IP)p.assureInspector("Info", "_IP");
		p.m_featureRadius.setValue(0.2);
		ip.actionPerformed(new ActionEvent(ip.m_faceNormalPCA, ActionEvent.ACTION_PERFORMED, ""));
		p.eigenVis(p.m_elemNormUp);
		for (int i=0; i<512; i++) {
			assertEquals(0., p.eigenVector_1[i].length()+p.eigenVector_2[i].length(), 1e-9);
			assertEquals(1., Math.abs(p.eigenVector_3[i].dot(p.m_elemNormUp[i])), 1e-9);
		}
	}
}
