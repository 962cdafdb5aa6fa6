package devEZ.projects.neighborhoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jv.object.PsConfig;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjNeighborhoodsTest {

	private String m_codeBase;

	@Before
	public void setCodeBase() {
		m_codeBase = PsConfig.getCodeBase();
		PsConfig.setCodeBase(System.getProperty("user.dir") + "/");
	}

	@After
	public void resetCodeBase() {
		PsConfig.setCodeBase(m_codeBase);
	}

	/**
	 * PaNeighborhoods on its default model, the points of a closed cylinder: Gen. KdTreeNhd and
	 * Nhd via Centers cover every point; with the latter, Point Normals, (Oriented) Neighborhood
	 * Normals and Orient Point Normals turn all normals of the convex cylinder to the same side of
	 * its center.
	 */
	@Test
	public void neighborhoodsCoverAndOrientNormals() {
		PjNeighborhoods project = new PjNeighborhoods();
		project.setDisplay(new PvDisplay());
		project.start();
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
}
