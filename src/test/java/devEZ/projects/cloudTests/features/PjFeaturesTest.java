package devEZ.projects.cloudTests.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import jv.object.CodeBase;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjFeaturesTest {

	/** The project finds its default model relative to the code base, the repository root. */
	@Rule
	public final CodeBase m_codeBase = new CodeBase();

	/** PaFeatures started on its default model models/cube.obj, 6x6 points on each face of [-1,1]^3. */
	private static PjFeatures start() {
		PjFeatures project = (PjFeatures)new PaFeatures().getProject();
		project.setDisplay(new PvDisplay());
		project.start();
		return project;
	}

	/**
	 * Smooth: the energy of the 8 nearest neighbours, white where lowest and red where highest, is
	 * low where they lie flat, at the 16 inner points of each face, highest at the 4 points of a
	 * face next to a corner, and half way at the other 16 along its border. Ten steps that move
	 * each point a tenth towards the mean of its neighbours, weighted by like energy, bring the 4
	 * middle points of each face, up to 0.023 off their plane, within 0.015 of it, and pull the
	 * first point, at the corner (-0.9991, -0.8333, -0.8333), in to (-0.8949, -0.7903, -0.7785);
	 * unweighted, it would end at (-0.8960, -0.7808, -0.7685).
	 */
	@Test
	public void smoothColoursByEnergyAndRoundsCorners() {
		PjFeatures project = start();
		PgPointSet pts = (PgPointSet)project.getGeometry();
		PdVector[] before = PdVector.copyNew(pts.getVertices());
		project.coreMethod();
		int[] count = new int[3];
		for (int i = 0; i < 216; i++) {
			int axis = 0;
			for (int c = 1; c < 3; c++)
				if (Math.abs(before[i].getEntry(c)) > Math.abs(before[i].getEntry(axis)))
					axis = c;
			int border = 0;
			double inner = 0.;
			for (int c = 0; c < 3; c++)
				if (c != axis) {
					border += Math.abs(before[i].getEntry(c)) > 0.8 ? 1 : 0;
					inner = Math.max(inner, Math.abs(before[i].getEntry(c)));
				}
			count[border]++;
			int green = pts.getVertexColor(i).getGreen();
			double plane = Math.abs(pts.getVertex(i).getEntry(axis));
			if (border == 0)
				assertTrue("inner point green " + green, green >= 250);
			else if (border == 1)
				assertTrue("border point green " + green, green > 100 && green < 160);
			else
				assertTrue("corner point green " + green, green < 30);
			if (inner < 0.2)
				assertEquals(1., plane, 0.015);
		}
		assertEquals(0., before[0].dist(new PdVector(-0.9991, -0.8333, -0.8333)), 1e-9);
		assertEquals(0., pts.getVertex(0).dist(new PdVector(-0.8949, -0.7903, -0.7785)), 1e-3);
		assertEquals(96, count[0]);
		assertEquals(96, count[1]);
		assertEquals(24, count[2]);
	}

	/**
	 * Partition: points chosen at random, each dropping the points within 0.4 of it, lie more than
	 * 0.4 apart, leave no point farther than 0.4 from all of them, and two are joined exactly where
	 * a point lies within 0.4 of both.
	 */
	@Test
	public void partitionChoosesSpreadPointsJoinedWhereNeighbourhoodsOverlap() {
		PjFeatures project = start();
		PgPointSet pts = (PgPointSet)project.getGeometry();
		project.partitionOld();
		PgPolygonSet graph = null;
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if (g instanceof PgPolygonSet)
				graph = (PgPolygonSet)g;
		int nop = graph.getNumVertices();
		boolean[][] joined = new boolean[nop][nop];
		for (int p = 0; p < graph.getNumPolygons(); p++)
			joined[graph.getPolygon(p).getEntry(0)][graph.getPolygon(p).getEntry(1)] = true;
		for (int i = 0; i < nop; i++)
			for (int j = i+1; j < nop; j++) {
				assertTrue(graph.getVertex(i).dist(graph.getVertex(j)) > 0.4);
				boolean shared = false;
				for (int k = 0; k < 216; k++)
					shared |= pts.getVertex(k).dist(graph.getVertex(i)) <= 0.4 && pts.getVertex(k).dist(graph.getVertex(j)) <= 0.4;
				assertEquals(i + " " + j, shared, joined[i][j]);
			}
		for (int k = 0; k < 216; k++) {
			boolean covered = false;
			for (int i = 0; i < nop; i++)
				covered |= pts.getVertex(k).dist(graph.getVertex(i)) <= 0.4;
			assertTrue("point " + k, covered);
		}
	}
}
