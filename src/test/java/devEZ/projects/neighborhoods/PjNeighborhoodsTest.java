package devEZ.projects.neighborhoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import jv.object.CodeBase;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjNeighborhoodsTest {

	/** The project finds its default model relative to the code base, the repository root. */
	@Rule
	public final CodeBase m_codeBase = new CodeBase();

	/**
	 * PaNeighborhoods on its default model, the 266 points of a closed cylinder in
	 * models/fandisk1.obj: Gen. KdTreeNhd and
	 * Nhd via Centers cover every point; with the latter, Point Normals, (Oriented) Neighborhood
	 * Normals and Orient Point Normals turn all normals of the convex cylinder to the same side of
	 * its center.
	 */
	@Test
	public void neighborhoodsCoverAndOrientNormals() {
		PjNeighborhoods project = new PjNeighborhoods();
		project.setDisplay(new PvDisplay());
		project.start();
		assertEquals(266, project.nov);
		project.nhdKdTree();
		assertEquals(0, Toolbox.isCovering(project.nhd, project.nov).getSize());
		project.nhdCenters();
		assertEquals(0, Toolbox.isCovering(project.nhd, project.nov).getSize());
		project.generatePointNormals();
		project.generateNeighborhoodNormals();
		project.orientPointNormals();
		PdVector center = new PdVector(3);
		for (int i = 0; i < project.nov; i++)
			center.add(1./project.nov, project.pts.getVertex(i));
		int outward = 0;
		for (int i = 0; i < project.nov; i++)
			if (PdVector.dot(project.pts.getVertexNormal(i), PdVector.subNew(project.pts.getVertex(i), center)) > 0)
				outward++;
		assertTrue("outward " + outward + " of " + project.nov, outward == 0 || outward == project.nov);
	}

	/**
	 * PaNeighborhoods on models/fandisk1.obj: Nhd via Centers, Reduce with Weight: None leaves
	 * fewer neighborhoods than points; Point Normals then gives each of the 266 points a unit
	 * normal from a neighborhood containing it.
	 */
	@Test
	public void pointNormalsAfterReduction() {
		PjNeighborhoods project = new PjNeighborhoods();
		project.setDisplay(new PvDisplay());
		project.start();
		project.nhdCenters();
		project.reduceNeighborhoods("Weight: None", "Weight > Uncovered", false);
		assertTrue(project.nhd.length < project.nov);
		project.generatePointNormals();
		for (int i = 0; i < project.nov; i++)
			assertEquals(1., project.pts.getVertexNormal(i).length(), 1e-9);
	}
}
