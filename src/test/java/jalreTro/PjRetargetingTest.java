package jalreTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Test;

import jalreTro.retargeting.RegistrationException;
import jalreTro.retargeting.RetargetingModule;
import jalreTro.retargeting.RetargetingModules;
import jalreTro.retargeting.RmConstraints;
import jalreTro.retargeting.RmGlobalDirectionsIntrinsic;
import jalreTro.retargeting.RmGlobalDirectionsScaling;
import jalreTro.retargeting.RmLocalDirectionsIntrinsic;
import jalreTro.retargeting.RmLocalScalar;
import jalreTro.util.PuGeometry;

import jv.geom.PgElementSet;
import jv.project.AppletRun;
import jv.vecmath.PdVector;

public class PjRetargetingTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** Start PaRetargeting from its main() and return its project. Needs a display. */
	private PjRetargeting start() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaRetargeting.main(new String[0]);
		return (PjRetargeting)m_run.opened(PaRetargeting.class).viewer.getCurrentProject();
	}

	static double extent(PgElementSet g, int d) {
		PdVector[] b = g.getBounds();
		return b[1].m_data[d] - b[0].m_data[d];
	}

	/**
	 * PaRetargeting: with input as target every module keeps the geometry; each module then moves
	 * the output towards its target.
	 */
	@Test
	public void modulesRetargetTowardsTargets() throws InterruptedException {
		PjRetargeting p = start();
		PgElementSet out = p.getOutputGeometry();
		double diam = out.getDiameter(), width = extent(out, 0);
		PdVector[] v0 = PdVector.copyNew(out.getVertices(), out.getNumVertices());
		assertEquals(5, p.getModules().size());
		for (RetargetingModule m : p.getModules()) {
			p.setSelectedModule(m.getType());
			p.retarget();
			for (int v = 0; v < v0.length; v++)
				assertEquals(0., PdVector.dist(v0[v], out.getVertex(v)), 1.e-3*diam);
		}
		for (RetargetingModule m : p.getModules()) {
			p.restoreGeometry();
			p.setSelectedModule(m.getType());
			if (m instanceof RmLocalScalar) {
				((RmLocalScalar)m).setSizeFactor(2.);
				assertTrue(out.getDiameter() > 1.05*diam);
			} else if (m instanceof RmLocalDirectionsIntrinsic) {
				((RmLocalDirectionsIntrinsic)m).setSizeFactor(2.);
				assertTrue(out.getDiameter() > 1.05*diam);
			} else if (m instanceof RmGlobalDirectionsScaling) {
				((RmGlobalDirectionsScaling)m).setSizeFactor(0, 2.);
				assertEquals(2., extent(out, 0)/width, 0.1);
			} else if (m instanceof RmGlobalDirectionsIntrinsic) {
				((RmGlobalDirectionsIntrinsic)m).setSizeFactor(0, 2.);
				assertTrue(extent(out, 0) > 1.5*width);
			} else if (m instanceof RmConstraints) {
				// A fixed vertex stays where the output holds it.
				PdVector target = PdVector.addNew(v0[0], new PdVector(0.2*diam, 0., 0.));
				out.setVertex(0, target);
				PuGeometry.setMarkedVertices(out, new int[] {0});
				((RmConstraints)m).addToFixed();
				m.retarget();
				assertEquals(0., PdVector.dist(target, out.getVertex(0)), 1.e-3*diam);
			}
		}
	}

	/** A dock takes one module of each type. */
	@Test
	public void secondModuleOfATypeIsRefused() throws InterruptedException {
		PjRetargeting p = start();
		try {
			RetargetingModules.makeNewModule(0, p);
			fail();
		} catch (RegistrationException e) {
			assertEquals(5, p.getModules().size());
		}
	}

	/** The displayed mesh is refined: the project takes the new element count, so a user value of a new element is stored. */
	@Test
	public void refinedMeshTakesUserValues() throws InterruptedException {
		PjRetargeting p = start();
		PgElementSet out = p.getOutputGeometry();
		int num = out.getNumElements();
		out.refineGlobalIntoFour(false);
		out.update(out);
		assertEquals(4*num, p.getInputGeometry().getNumElements());
		PuGeometry.setMarkedElements(out, new int[] {4*num-1});
		p.setUserValues(1.);
		// the marks are consumed once the values are stored
		assertEquals(0, PuGeometry.getMarkedElements(out).length);
	}
}
