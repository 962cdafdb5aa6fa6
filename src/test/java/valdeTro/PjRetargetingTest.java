/*
 * Checks the retargeting project with a display: each module first leaves the output alone while
 * input is the target, then grows it by a size factor. It also checks that importing a point set
 * keeps the geometry, and that a new number of directions retargets the output at once; the other
 * brush tests reuse importOk.
 */
package valdeTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

import valdeTro.retargeting.RetargetingModule;
import valdeTro.retargeting.RmGlobalDirectionsIntrinsic;
import valdeTro.retargeting.RmGlobalDirectionsScaling;
import valdeTro.retargeting.RmLocalDirectionsIntrinsic;
import valdeTro.retargeting.RmLocalScalar;

import jv.geom.PgElementSet;
import jv.loader.PjImportModel;
import jv.project.AppletRun;
import jv.vecmath.PdVector;

public class PjRetargetingTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** Load the model and confirm it as the OK button of the import dialog does. */
	static void importOk(PjImportModel imp, String name) throws Exception {
		// setConfirm is not public, so reflection is used to set the OK confirmation before load()
		// runs.
		Method confirm = PjImportModel.class.getDeclaredMethod("setConfirm", int.class);
		confirm.setAccessible(true);
		confirm.invoke(imp, PjImportModel.CONFIRM_OK);
		assertTrue(imp.load(name));
		// The OK action event hands the loaded model to the import listeners, as the dialog button
		// would.
		imp.fireAction(ActionEvent.ACTION_PERFORMED, "OK");
	}

	/**
	 * Size of the bounding box along axis d; index 1 holds the maxima and index 0 the minima, so
	 * bounds -1..3 in x give 4.
	 */
	static double extent(PgElementSet g, int d) {
		PdVector[] b = g.getBounds();
		return b[1].m_data[d] - b[0].m_data[d];
	}

	/**
	 * PaRetargeting from its main(): with input as target every module keeps the geometry; the
	 * scaling modules then move the output towards their size targets. Needs a display.
	 */
	@Test
	public void modulesRetargetTowardsTargets() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaRetargeting.main(new String[0]);
		PjRetargeting p = (PjRetargeting)m_run.opened(PaRetargeting.class).viewer.getCurrentProject();
		PgElementSet out = p.getOutputGeometry();
		// Diameter and x width are read before any module runs and serve as the reference for
		// every later check.
		double diam = out.getDiameter(), width = extent(out, 0);
		// out is the live output and changes in place, so the starting positions must be copied.
		PdVector[] v0 = PdVector.copyNew(out.getVertices(), out.getNumVertices());
		assertEquals(5, p.getModules().size());
		// First pass: no size factor is set, so each module's retarget must leave every vertex
		// within a thousandth of the diameter.
		for (int i = 0; i < p.getModules().size(); i++) {
			RetargetingModule m = (RetargetingModule)p.getModules().get(i);
			p.setSelectedModule(m.getType());
			p.retarget();
			for (int v = 0; v < v0.length; v++)
				assertEquals(0., PdVector.dist(v0[v], out.getVertex(v)), 1.e-3*diam);
		}
		for (int i = 0; i < p.getModules().size(); i++) {
			RetargetingModule m = (RetargetingModule)p.getModules().get(i);
			// Each module starts from the restored geometry, so the factors of earlier modules do
			// not add up.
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
			}
		}
	}

	/** Importing a point set (no element set) keeps the geometry. Needs a display. */
	@Test
	public void importOfPointSetKeepsGeometry() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaRetargeting.main(new String[0]);
		PjRetargeting p = (PjRetargeting)m_run.opened(PaRetargeting.class).viewer.getCurrentProject();
		int nov = p.getOutputGeometry().getNumVertices();
		importOk(p.m_import, "models/devEZ/pts.jvx");
		assertEquals(nov, p.getOutputGeometry().getNumVertices());
	}

	/** With PCs off, a new number of directions retargets the output at once. Needs a display. */
	@Test
	public void numDirectionsRetargets() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaRetargeting.main(new String[0]);
		PjRetargeting p = (PjRetargeting)m_run.opened(PaRetargeting.class).viewer.getCurrentProject();
		p.setSelectedModule(PjRetargeting.TYPE_LOCAL_DIRECTIONS_INTRINSIC);
		RmLocalDirectionsIntrinsic m = (RmLocalDirectionsIntrinsic)p.getSelectedModule();
		m.setSizeFactor(2.);
		m.setUsePCs(false);
		m.setNumDirections(1);
		PgElementSet out = p.getOutputGeometry();
		// The copy is taken after the setters have run; if setNumDirections had not already
		// retargeted, this retarget() would move the vertices beyond the 1e-6 tolerance.
		PdVector[] v = PdVector.copyNew(out.getVertices(), out.getNumVertices());
		m.retarget();
		for (int i = 0; i < v.length; i++)
			assertEquals(0., PdVector.dist(v[i], out.getVertex(i)), 1.e-6*out.getDiameter());
	}
}
