package devEZ.projects.neighborhoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjNeighborhoodsTest {

	/**
	 * PaNeighborhoods, Nhd via Centers and kd-tree neighbourhoods: both cover every point; with the
	 * latter, after orienting along the neighbourhood tree, all point normals of the sphere sample
	 * face the same side.
	 */
	@Test
	public void neighborhoodsCoverAndOrientNormals() {
		PjNeighborhoods project = new PjNeighborhoods("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.nhdCenters();
		assertEquals(0, Toolbox.isCovering(project.nhd, project.nov).getSize());
		project.nhdKdTree();
		assertEquals(0, Toolbox.isCovering(project.nhd, project.nov).getSize());
		project.generatePointNormals();
		project.generateNeighborhoodNormals();
		project.orientPointNormals();
		int outward = 0;
		for (int i = 0; i < project.nov; i++)
			if (PdVector.dot(project.pts.getVertexNormal(i), project.pts.getVertex(i)) > 0)
				outward++;
		assertTrue("outward " + outward, outward == 0 || outward == project.nov);
	}
}
