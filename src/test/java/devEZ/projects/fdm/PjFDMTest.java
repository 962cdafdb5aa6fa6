package devEZ.projects.fdm;

import static org.junit.Assert.assertNotEquals;

import java.awt.Color;

import org.junit.Test;

import jv.viewer.PvDisplay;

public class PjFDMTest {

	/**
	 * PaFDM, Generate Entities: each measure colors the points from white to blue over its range;
	 * sphericity (smallest over largest principal value) is not linearity, so the colorings differ.
	 */
	@Test
	public void measuresColorPoints() {
		PjFDM project = new PjFDM("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		int nov = project.pts.getNumVertices();
		project.generateEntities("Linearity", true);
		Color[] linearity = new Color[nov];
		for (int i = 0; i < nov; i++)
			linearity[i] = project.pts.getVertexColor(i);
		project.generateEntities("Sphericity", false);
		int differ = 0;
		for (int i = 0; i < nov; i++)
			if (!linearity[i].equals(project.pts.getVertexColor(i)))
				differ++;
		assertNotEquals(0, differ);
	}
}
