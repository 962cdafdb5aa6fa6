package zalveRel.AdaptivePointSetDenoising;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;

import org.junit.Test;

/** PaAdaptivePointSetDenoising: the Load button loads the model named in the loader field. */
public class PjAdaptivePointSetDenoising_IPTest {

	@Test
	public void loadButtonLoadsModelOfField() {
		PjAdaptivePointSetDenoising p = new PjAdaptivePointSetDenoising("models/numeric/Octahedron_noisy_512.obj");
		PjAdaptivePointSetDenoising_IP ip = (PjAdaptivePointSetDenoising_IP)p.getInfoPanel();
		ip.m_textFieldLoad.setText("models/numeric/Octahedron_noisy_512.obj");
		String def = PjAdaptivePointSetDenoising.m_defFileName;
		try {
			ip.m_load.getActionListeners()[0].actionPerformed(new ActionEvent(ip.m_load, ActionEvent.ACTION_PERFORMED, ""));
		} finally {
			// load() makes the loaded file the default of every instance
			PjAdaptivePointSetDenoising.m_defFileName = def;
		}
		assertEquals(258, p.m_pts.getNumVertices());
	}
}
