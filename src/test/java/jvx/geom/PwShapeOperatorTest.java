package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuDouble_IP;
import jv.object.OpenWindows;
import jv.project.AppletRun;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jvx.numeric.PnJacobi;
import zalveRel.SpaceSmooth.PaSpaceSmooth;

public class PwShapeOperatorTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/**
	 * PaSpaceSmooth from its main() opens the noisy octahedron; Normal Processing Shape in its
	 * panel, after Normal Processing PCA has taken the feature radius 0.2, passes one shape matrix
	 * for each element in turn and stores the mean eigenvalue of each: the one of the shape operator
	 * of the element that a new matrix gets. Needs a display (run under Xvfb).
	 */
	@Test
	public void reusedMatrixGetsShapeOperatorOfElement() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaSpaceSmooth.main(new String[0]);
		PjProject p = AppletRun.project(m_run.opened(PaSpaceSmooth.class));
		PgElementSet g = (PgElementSet)p.getGeometry();
		PuDouble radius = (PuDouble)OpenWindows.find(p.getInfoPanel(), PuDouble_IP.class, null).getFather();
		assertEquals("Feature Radius", radius.getName());
		radius.setValue(0.2);
		OpenWindows.press(p.getInfoPanel(), "Normal Processing PCA");
		OpenWindows.press(p.getInfoPanel(), "Normal Processing Shape");
		PgVectorField vf = g.getVectorField(g.getNumVectorFields()-1);
		assertEquals("Eigen Vector 1", vf.getName());
		double max = 0.;
		for (int i=0; i<g.getNumElements(); i++) {
			PdVector eValue = new PdVector(3);
			PnJacobi.computeEigenvectors(PwShapeOperator.getShapeOperator(g, i, 0.2, null), 3, eValue, PdVector.realloc(null, 3, 3));
			assertEquals(eValue.average(), vf.getVector(i).getEntry(0), 1.e-12);
			max = Math.max(max, Math.abs(eValue.average()));
		}
		assertTrue(max > 0.);
	}
}
