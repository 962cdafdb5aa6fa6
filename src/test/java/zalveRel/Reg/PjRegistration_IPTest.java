package zalveRel.Reg;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * PaRegistration: after the scan series bump_1..3 is loaded through the model panel, the Smoothing
 * Error button computes the error of the scans against the reference grid and prints it.
 */
public class PjRegistration_IPTest {

	private static TextField field(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof TextField)
				return (TextField)k;
			if (k instanceof Container && field((Container)k) != null)
				return field((Container)k);
		}
		return null;
	}

	@Test
	public void smoothingErrorButtonPrintsError() throws Exception {
		// the number of loaded scans is static and grows with every series loaded in this JVM
		Field num = PjRegistration.class.getDeclaredField("numGeom");
		num.setAccessible(true);
		num.setInt(null, 0);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			PjRegistration p = new PjRegistration();
			PjRegistration_IP ip = (PjRegistration_IP)p.getInfoPanel();
			TextField tf = field(p.m_import.getInfoPanel());
			tf.setText("models/scans/bump_1.obj");
			for (ActionListener l : tf.getActionListeners())
				l.actionPerformed(new ActionEvent(tf, ActionEvent.ACTION_PERFORMED, ""));
			System.setOut(new PrintStream(buf, true));
			ip.actionPerformed(new ActionEvent(ip.m_smooth, ActionEvent.ACTION_PERFORMED, ""));
		} finally {
			System.setOut(out);
			num.setInt(null, 0);
		}
		assertTrue(buf.toString().contains("Smoothing error  : "));
	}
}
