package zalveRel.Reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jv.geom.PgElementSet;

import org.junit.Test;

public class PjRegistrationTest {

	private static TextField field(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof TextField)
				return (TextField)k;
			if (k instanceof Container && field((Container)k) != null)
				return field((Container)k);
		}
		return null;
	}

	/** Mean distance in the xy plane of the vertices of a scan to those of the reference. */
	private static double offset(PgElementSet g, PgElementSet ref) {
		double d = 0.;
		for (int i=0; i<ref.getNumVertices(); i++)
			d += Math.hypot(g.getVertex(i).m_data[0]-ref.getVertex(i).m_data[0], g.getVertex(i).m_data[1]-ref.getVertex(i).m_data[1]);
		return d/ref.getNumVertices();
	}

	/**
	 * PaRegistration: entering bump_1.obj in the model panel loads the series bump_1..3, turned
	 * and shifted scans of one bump; after Gaussian 3D Super Resolution (which sets the grid),
	 * Run Preprocess registers the scans onto the first by ICP
	 * with a rotation from the singular value decomposition, so their offsets shrink; Smoothing Error then prints its value.
	 */
	@Test
	public void preprocessRegistersScanSeries() {
		PjRegistration p = new PjRegistration();
		TextField tf = field(p.m_import.getInfoPanel());
		tf.setText("models/scans/bump_1.obj");
		for (ActionListener l : tf.getActionListeners())
			l.actionPerformed(new ActionEvent(tf, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(3, p.m_allGeometries.size());
		PgElementSet ref = (PgElementSet)p.m_allGeometries.get(0).clone();
		double before = offset(p.m_allGeometries.get(2), ref);
		p.gauss_3D_SR();
		p.preprocess();
		assertTrue(offset(p.m_allGeometries.get(2), ref) < 0.5*before);
		// the Smoothing Error button of the info panel prints the error of the scans
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PjRegistration_IP ip = (PjRegistration_IP)p.getInfoPanel();
		try {
			System.setOut(new PrintStream(buf, true));
			ip.actionPerformed(new ActionEvent(ip.m_smooth, ActionEvent.ACTION_PERFORMED, ""));
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("Smoothing error  : "));
	}
}
