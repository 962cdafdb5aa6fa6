package vgp.vector.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeFalse;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import jv.number.PuInteger_IP;
import jv.object.PsConfig;
import jv.project.AppletRun;

public class PjLICTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** The components of the type in the container, in the order of the panel. */
	private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(type.cast(k));
			if (k instanceof Container)
				find((Container)k, type, found);
		}
		return found;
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
		for (PuInteger_IP lines : find(prj.m_domain.getControlPanel(), PuInteger_IP.class, new ArrayList<PuInteger_IP>())) {
			TextField text = find(lines, TextField.class, new ArrayList<TextField>()).get(0);
			text.setText("12");
			lines.actionPerformed(new ActionEvent(text, ActionEvent.ACTION_PERFORMED, "12"));
		}
		assertEquals(3, prj.m_domain.getDimOfElements());
		assertEquals(144, prj.m_domain.getVectorField(0).getNumVectors());
		assertNull(prj.m_domain.getTexture().getImage());
		for (Button b : find(prj.m_lic.getInfoPanel(), Button.class, new ArrayList<Button>()))
			if (b.getLabel().equals(PsConfig.getMessage(54034)))
				b.getActionListeners()[0].actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, ""));
		for (int i = 0; i < 300 && prj.m_lic.isComputingLIC(); i++)
			Thread.sleep(100);
		assertFalse(prj.m_lic.isComputingLIC());
		java.awt.Image image = prj.m_domain.getTexture().getImage();
		assertEquals(220, image.getWidth(null));
		assertEquals(220, image.getHeight(null));
	}
}
