package devEZ.projects.voronoiDelaunay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.loader.PgLoader;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

public class PjHull2VDTest {

	/**
	 * PaHull2VD, Whole process: the points are lifted onto the paraboloid, their 3D hull is
	 * projected to the Delaunay triangulation, whose circumcircles hold no other point, and the
	 * Voronoi diagram joins the circumcenters.
	 */
	@Test
	public void wholeProcessGivesDelaunayAndVoronoi() {
		PgPointSet pts = (PgPointSet)new PgLoader().loadGeometry("models/devEZ/pts.jvx")[0];
		PjHull2VD project = new PjHull2VD();
		project.setDisplay(new PvDisplay());
		project.addGeometry(pts);
		project.setGeometry(pts);
		project.selectGeometry(pts);
		project.whole_process();
		PgElementSet delaunay = null;
		PgPolygonSet voronoi = null;
		for (PgGeometryIf g : project.getDisplay().getGeometries()) {
			if (g instanceof PgElementSet && g.getName().startsWith("Delauney2D"))
				delaunay = (PgElementSet)g;
			if (g instanceof PgPolygonSet)
				voronoi = (PgPolygonSet)g;
		}
		assertNotNull(delaunay);
		assertNotNull(voronoi);
		assertTrue(voronoi.getNumPolygons() > 0);
		int n = pts.getNumVertices();
		for (int e = 0; e < delaunay.getNumElements(); e++) {
			PiVector t = delaunay.getElement(e);
			PdVector a = pts.getVertex(t.getEntry(0)), b = pts.getVertex(t.getEntry(1)), c = pts.getVertex(t.getEntry(2));
			for (int i = 0; i < n; i++)
				if (!t.contains(i))
					assertTrue("point " + i + " inside circumcircle of " + e, inCircle(a, b, c, pts.getVertex(i)) < 1e-9);
		}
	}

	/** Determinant test, positive if d lies inside the circle through a, b, c (counterclockwise or not). */
	private static double inCircle(PdVector a, PdVector b, PdVector c, PdVector d) {
		double ax = a.getEntry(0)-d.getEntry(0), ay = a.getEntry(1)-d.getEntry(1);
		double bx = b.getEntry(0)-d.getEntry(0), by = b.getEntry(1)-d.getEntry(1);
		double cx = c.getEntry(0)-d.getEntry(0), cy = c.getEntry(1)-d.getEntry(1);
		double det = (ax*ax+ay*ay)*(bx*cy-cx*by) - (bx*bx+by*by)*(ax*cy-cx*ay) + (cx*cx+cy*cy)*(ax*by-bx*ay);
		double orient = (b.getEntry(0)-a.getEntry(0))*(c.getEntry(1)-a.getEntry(1)) - (b.getEntry(1)-a.getEntry(1))*(c.getEntry(0)-a.getEntry(0));
		return orient > 0 ? det : -det;
	}

	/**
	 * The incremental 3D hull of the sphere sample and its center has all sample points as
	 * vertices, 2V - 4 triangles, and every point on the inner side of each face.
	 */
	@Test
	public void convexHull3DOfSphereSample() {
		PgPointSet sphere = (PgPointSet)new PgLoader().loadGeometry("models/devEZ/sphere.jvx")[0];
		PgPointSet pts = new PgPointSet(3);
		for (int i = 0; i < sphere.getNumVertices(); i++)
			pts.addVertex(sphere.getVertex(i));
		pts.addVertex(new PdVector(0., 0., 0.));
		PgElementSet ch = ConvexHull3D.compute_convex_hull_3D(pts);
		int nov = sphere.getNumVertices();
		assertEquals(nov, ch.getNumVertices());
		assertEquals(2*nov-4, ch.getNumElements());
		for (int e = 0; e < ch.getNumElements(); e++) {
			PdVector p0 = ch.getVertex(ch.getElement(e).getEntry(0));
			for (int i = 0; i < pts.getNumVertices(); i++)
				assertTrue(PdVector.subNew(pts.getVertex(i), p0).dot(ch.getElementNormal(e)) < 1e-9);
		}
	}
}
