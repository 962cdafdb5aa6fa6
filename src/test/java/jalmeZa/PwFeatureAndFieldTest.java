package jalmeZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;

import org.junit.Rule;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.loader.PgLoader;
import jv.object.DevArchive;
import jv.object.OpenWindows;
import jv.object.PsDialog;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvViewer;

import jvx.numeric.PnMassMatrix;

/** Smoothing the scalar field and the feature lines of the shipped torus, models/torus_field.jvx. */
public class PwFeatureAndFieldTest {

	/** Disposes the dialogs of the workshop and the hidden frame that owns them. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	private static PgElementSet torus() {
		return (PgElementSet)PgLoader.load("models/torus_field.jvx")[0];
	}

	private static MenuItem item(Menu menu, String label) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			if (item instanceof Menu)
				item = item(((Menu)item), label);
			if (item != null && label.equals(item.getLabel()))
				return item;
		}
		return null;
	}

	/** Integral of the field over the torus with the lumped mass, and the variance about its mean. */
	private static double[] integralAndVariance(PgVectorField field, PdVector mass) {
		double integral = 0., area = 0., var = 0.;
		for (int i = 0; i < mass.getSize(); i++) {
			integral += mass.m_data[i]*field.getVector(i).m_data[0];
			area += mass.m_data[i];
		}
		for (int i = 0; i < mass.getSize(); i++) {
			double d = field.getVector(i).m_data[0] - integral/area;
			var += mass.m_data[i]*d*d;
		}
		return new double[] {integral, var/area};
	}

	/**
	 * The user selects the field "Distance to Axis", opens Smooth Scalar Fields of the Develop menu,
	 * sets 100 loops and presses Smooth: the implicit diffusion keeps the integral of the field and
	 * flattens it towards its mean.
	 */
	@Test
	public void menuSmoothsDistanceFieldOfTorusModel() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DevArchive.enable();
		PvViewer viewer = new PvViewer(null, null);
		try {
			viewer.setEmbedded(true);
			PgElementSet torus = torus();
			viewer.getDisplay().addGeometry(torus);
			viewer.getDisplay().selectGeometry(torus);
			PgVectorField field = torus.getVectorField(1);
			torus.selectVectorField(field);
			PdVector mass = PnMassMatrix.getLumpedMassMatrix(torus, null);
			double[] before = integralAndVariance(field, mass);

			MenuItem item = item(torus.fillMethodMenu(new Menu("Method"), viewer), "Smooth Scalar Fields...");
			for (ActionListener l : item.getActionListeners())
				l.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
			PwSmoothField ws = null;
			for (Window w : Window.getWindows())
				if (w.isVisible() && w instanceof PsDialog && ((PsDialog)w).getFather() instanceof PwSmoothField) {
					ws = (PwSmoothField)((PsDialog)w).getFather();
					ws.setMaxNumLoops(100);
					OpenWindows.press(w, "Smooth");
				}
			for (int i = 0; i < 200 && (ws.isRunning() || !ws.isStopped()); i++)
				Thread.sleep(50);
			assertEquals(100, ws.m_currLoop);

			double[] after = integralAndVariance(field, mass);
			assertEquals(before[0], after[0], 1e-9*before[0]);
			assertTrue(after[1] < 0.1*before[1]);
		} finally {
			viewer.destroy();
			DevArchive.restore();
		}
	}

	/**
	 * The crests of the torus are two closed lines about the z-axis on its outer half, mirror
	 * images of each other, each crossing the 15 sectors of the mesh in two edges.
	 */
	@Test
	public void featureLinesFollowTheCrestsOfTheTorus() {
		PwFeature ws = new PwFeature();
		ws.setGeometry(torus());
		ws.run();
		assertEquals(0, ws.m_dispFL[1].getNumPolygons());
		PgPolygonSet lines = ws.m_dispFL[0];
		assertEquals(2, lines.getNumPolygons());
		double[] height = new double[2];
		for (int p = 0; p < 2; p++) {
			PiVector poly = lines.getPolygon(p);
			assertEquals(31, poly.getSize());
			assertEquals(poly.getEntry(0), poly.getEntry(30));
			height[p] = lines.getVertex(poly.getEntry(0)).m_data[2];
			for (int i = 0; i < 31; i++) {
				double[] v = lines.getVertex(poly.getEntry(i)).m_data;
				assertEquals(height[p], v[2], 1e-9);
				assertTrue(Math.hypot(v[0], v[1]) > 2.);
			}
		}
		assertEquals(0.6113, Math.abs(height[0]), 1e-4);
		assertEquals(0., height[0] + height[1], 1e-9);
	}

	/**
	 * The cube of models/cube.jvx has eight vertices: the slider of the local curvature filter
	 * reaches up to the largest principal curvature of its vertices.
	 */
	@Test
	public void filterSliderOfEightVertexCubeReachesLargestCurvature() {
		PwFeature ws = new PwFeature();
		ws.setGeometry((PgElementSet)PgLoader.load("models/cube.jvx")[0]);
		double max = 0.;
		for (int k = 0; k < 2; k++)
			for (int i = 0; i < 8; i++)
				max = Math.max(max, Math.abs(ws.m_pcVal[k].m_data[i]));
		assertTrue(max > 0.);
		assertEquals(max, ws.m_filter_curvLocal.getMax(), 0.);
	}

	private static void type(PwSmoothField_IP ip, TextField field, String text) {
		field.setText(text);
		ip.textValueChanged(new TextEvent(field, TextEvent.TEXT_VALUE_CHANGED));
	}

	/**
	 * The user clears the fields of step width and number of loops of Smooth Scalar Fields before
	 * typing new values: the workshop keeps its values until a number stands in the field.
	 */
	@Test
	public void clearedFieldsOfSmoothPanelKeepTheValues() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PwSmoothField ws = new PwSmoothField();
		PwSmoothField_IP ip = (PwSmoothField_IP)ws.getInfoPanel();
		type(ip, ip.m_tStepwidth, "");
		type(ip, ip.m_tNumLoops, "");
		assertEquals(0.1, ws.m_stepwidth, 0.);
		assertEquals(100000, ws.m_maxNumLoops);
		type(ip, ip.m_tStepwidth, "0.5");
		type(ip, ip.m_tNumLoops, "40");
		assertEquals(0.5, ws.m_stepwidth, 0.);
		assertEquals(40, ws.m_maxNumLoops);
	}
}
