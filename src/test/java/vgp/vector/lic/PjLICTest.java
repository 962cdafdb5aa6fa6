package vgp.vector.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Test;

import jv.number.PuInteger_IP;
import jv.object.OpenWindows;
import jv.object.PsConfig;
import jv.project.AppletRun;

public class PjLICTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/**
	 * PaLIC from its main(), with 12 lines in both directions typed into the Domain tab of its
	 * panel, the field follows the grid; Start in the LIC tab gives the triangulated domain its line
	 * integral convolution as texture: its 242 triangles share 121 cells of 20x20 pixels in 11 rows
	 * and columns. Needs a display.
	 */
	@Test
	public void licTexturesTheDomain() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaLIC.main(new String[0]);
		PjLIC prj = (PjLIC)AppletRun.project(m_run.opened(PaLIC.class));
		for (String name : new String[] {"u-" + PsConfig.getMessage(54289), "v-" + PsConfig.getMessage(54290)}) {
			PuInteger_IP lines = (PuInteger_IP)OpenWindows.find(prj.m_domain.getControlPanel(), Label.class, name).getParent();
			TextField text = OpenWindows.find(lines, TextField.class, null);
			text.setText("12");
			lines.actionPerformed(new ActionEvent(text, ActionEvent.ACTION_PERFORMED, "12"));
		}
		assertEquals(3, prj.m_domain.getDimOfElements());
		assertEquals(144, prj.m_domain.getVectorField(0).getNumVectors());
		assertNull(prj.m_domain.getTexture().getImage());
		OpenWindows.press(prj.m_lic.getInfoPanel(), PsConfig.getMessage(54034));
		for (int i = 0; i < 300 && prj.m_lic.isComputingLIC(); i++)
			Thread.sleep(100);
		assertFalse(prj.m_lic.isComputingLIC());
		java.awt.Image image = prj.m_domain.getTexture().getImage();
		assertEquals(220, image.getWidth(null));
		assertEquals(220, image.getHeight(null));
	}
}
