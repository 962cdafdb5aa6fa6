package devEZ.projects.voronoiDelaunay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

import jv.object.CodeBase;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

public class PjHull2VDTest {

	/** The project finds its default model relative to the code base, the repository root. */
	@Rule
	public final CodeBase m_codeBase = new CodeBase();

	/**
	 * PaHull2VD, Whole process on its default model, 24 points of the square: the points are
	 * lifted onto the paraboloid and the lower faces of their 3D hull projected, which gives the
	 * Delaunay triangulation: 2n-2-h triangles for n points, h of them on the boundary, whose
	 * circumcircles hold no other point. The Voronoi diagram has one vertex per triangle, its
	 * circumcenter.
	 */
	@Test
	public void wholeProcessGivesDelaunayAndVoronoi() {
		PjHull2VD project = new PjHull2VD();
		project.setDisplay(new PvDisplay());
		project.start();
		PgPointSet pts = (PgPointSet)project.getGeometry();
		project.whole_process();
		PgElementSet delaunay = null;
		PgPolygonSet voronoi = null;
		for (PgGeometryIf g : project.getDisplay().getGeometries()) {
			if (g instanceof PgElementSet && g.getName().startsWith("Delauney2D"))
				delaunay = (PgElementSet)g;
			if (g instanceof PgPolygonSet)
				voronoi = (PgPolygonSet)g;
		}
		int n = pts.getNumVertices(), t = delaunay.getNumElements();
		assertEquals(24, n);
		// Edges of one triangle only are the boundary.
		Map<Long, Integer> edges = new HashMap<Long, Integer>();
		for (int e = 0; e < t; e++)
			for (int k = 0; k < 3; k++) {
				int a = delaunay.getElement(e).getEntry(k), b = delaunay.getElement(e).getEntry((k+1)%3);
				edges.merge((long)Math.min(a, b)*n + Math.max(a, b), 1, Integer::sum);
			}
		int h = 0;
		for (int c : edges.values())
			if (c == 1)
				h++;
		assertEquals(2*n-2-h, t);
		assertEquals(t, voronoi.getNumVertices());
		for (int e = 0; e < t; e++) {
			PiVector tri = delaunay.getElement(e);
			PdVector a = pts.getVertex(tri.getEntry(0)), b = pts.getVertex(tri.getEntry(1)), c = pts.getVertex(tri.getEntry(2));
			PdVector center = new PdVector(voronoi.getVertex(e).getEntry(0), voronoi.getVertex(e).getEntry(1));
			double r = PdVector.dist(center, a);
			assertEquals(r, PdVector.dist(center, b), 1e-9);
			assertEquals(r, PdVector.dist(center, c), 1e-9);
			for (int i = 0; i < n; i++)
				if (!tri.contains(i))
					assertTrue("point " + i + " inside circumcircle of " + e, PdVector.dist(center, pts.getVertex(i)) > r - 1e-9);
		}
	}
}
