package devEZ.projects.normals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjPointNormalsTest {

	/** Index of the largest coordinate of x in absolute value, the axis of its face of the cube. */
	private static int axis(PdVector x) {
		int a = 0;
		for (int k = 1; k < 3; k++)
			if (Math.abs(x.getEntry(k)) > Math.abs(x.getEntry(a)))
				a = k;
		return a;
	}

	/**
	 * PaPointNormals on its default model, a 6x6 grid of points on each face of the cube
	 * [-1,1]^3: Compute PCA gives the 96 points of the faces' inner 4x4 grids normals within 10
	 * degrees of their face's normal; after Make Normals Consistent (Hoppe '92) all 216 normals
	 * face the same side of the cube.
	 */
	@Test
	public void pcaNormalsMadeConsistent() {
		PjPointNormals project = new PjPointNormals();
		project.setDisplay(new PvDisplay());
		project.start();
		project.pcaNormals();
		PgPointSet pca = null;
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if ("PCA Normals".equals(g.getName()))
				pca = (PgPointSet)g;
		assertEquals(216, pca.getNumVertices());
		int inner = 0;
		for (int i = 0; i < 216; i++) {
			PdVector x = pca.getVertex(i), n = pca.getVertexNormal(i);
			int onSide = 0;
			for (double c : x.m_data)
				if (Math.abs(c) > 0.8)
					onSide++;
			if (onSide == 1) {
				inner++;
				assertTrue("vertex " + i, Math.abs(n.getEntry(axis(x)))/n.length() > Math.cos(Math.toRadians(10.)));
			}
		}
		assertEquals(96, inner);
		project.guessAndOrientNls();
		int outward = 0;
		for (int i = 0; i < 216; i++)
			if (PdVector.dot(project.pts.getVertexNormal(i), project.pts.getVertex(i)) > 0)
				outward++;
		assertTrue("outward " + outward, outward == 0 || outward == 216);
	}
}
