package vgp.vector.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import jv.viewer.PvViewer;

public class PjLICTest {

	/**
	 * Started as PaLIC starts it, with more grid lines set in the domain panel, the field follows the grid
	 * and the triangulated domain gets its line integral convolution as texture: its 242 triangles share
	 * 121 cells of 20x20 pixels in 11 rows and columns.
	 */
	@Test
	public void licTexturesTheDomain() throws Exception {
		PvViewer viewer = new PvViewer(null, null);
		PjLIC prj = new PjLIC();
		viewer.addProject(prj);
		viewer.selectProject(prj);
		prj.start();
		prj.m_descr.setDiscr(12, 12);
		prj.m_domain.compute();
		prj.m_domain.update(prj.m_domain);
		assertEquals(3, prj.m_domain.getDimOfElements());
		assertEquals(144, prj.m_domain.getVectorField(0).getNumVectors());
		assertNull(prj.m_domain.getTexture().getImage());
		prj.m_lic.startLIC(false);
		for (int i = 0; i < 300 && prj.m_lic.isComputingLIC(); i++)
			Thread.sleep(100);
		assertFalse(prj.m_lic.isComputingLIC());
		java.awt.Image image = prj.m_domain.getTexture().getImage();
		assertEquals(220, image.getWidth(null));
		assertEquals(220, image.getHeight(null));
	}
}
