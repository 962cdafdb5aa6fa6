package eldaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import eldaBex.branchgraph.PgBranchCut;
import eldaBex.branchgraph.PgBranchGraph;

import jalmeNix.PnGraphOnElementSet;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

public class PjRiemannSurfGenTest {

	private static int nearest(PgElementSet geom, double x, double y) {
		int best = 0;
		PdVector p = new PdVector(x, y, 0.);
		for (int v=1; v<geom.getNumVertices(); v++)
			if (geom.getVertex(v).dist(p) < geom.getVertex(best).dist(p))
				best = v;
		return best;
	}

	/**
	 * A branch cut between two square root branch points, added as the info panel does it,
	 * gives a surface of two sheets over the base disk.
	 */
	@Test
	public void squareRootCutGivesTwoSheets() {
		PjRiemannSurfGen project = new PjRiemannSurfGen();
		PgElementSet base = project.m_baseGeom;
		int a = nearest(base, -0.4, 0.), b = nearest(base, 0.4, 0.);
		PgBranchCut cut = new PgBranchCut(a, 1, 2, b, -1, 2,
			PnGraphOnElementSet.makeShortestPath(base, a, b, PnGraphOnElementSet.VERTEX_BASED), 0, 0);
		PgBranchGraph graph = new PgBranchGraph(base);
		int start = graph.addNode(cut.getBpStartVertex(), cut.getBPStartShift(), cut.getBpStartBasis());
		int end = graph.addNode(cut.getBpEndVertex(), cut.getBpEndShift(), cut.getBpEndBasis());
		graph.addEdge(start, end, cut.getVertices(), 0, 0);
		project.setBranchGraph(graph);
		project.computeModel();
		assertEquals(2, graph.getNumOfSheets());
		assertNotNull(project.m_model);
		assertEquals(2*base.getNumVertices(), project.m_model.getNumVertices());
		assertEquals(2*base.getNumElements(), project.m_model.getNumElements());
	}
}
