package devEZ.projects.cloudTests.cloudDensities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import org.junit.Rule;
import org.junit.Test;

import jv.object.CodeBase;
import jv.object.PsConfig;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjCloudDensititesTest {

	/** The project finds its default model relative to the code base, the repository root. */
	@Rule
	public final CodeBase m_codeBase = new CodeBase();

	/** Number of points of the set at the position of the mesh vertex. */
	private static int pointsAt(PgPointSet points, PdVector vertex) {
		int n = 0;
		for (int i = 0; i < points.getNumVertices(); i++)
			if (points.getVertex(i).dist(vertex) < 1e-12)
				n++;
		return n;
	}

	/**
	 * PaCloudDensitites, Core Method with the panel's first choices, Mean Curvature and Linear, on
	 * its default model models/hand_small.jvx, a flat ellipsoid of half axes 1, 0.6 and 0.25. A
	 * vertex keeps each sample on an incident triangle, once in the surface layer and once at the
	 * middle of the normal layer, with the probability of its mean curvature over the largest. The
	 * rim vertices (0, +-0.6, 0) have the largest and keep all their samples, two on each of their
	 * six triangles. The 66 vertices of the flat caps (|z| > 0.2), of a sixth of it at most, keep
	 * about 100 of their 768 samples, fewer than a quarter.
	 */
	@Test
	public void coreMethodScattersPointsByMeanCurvature() {
		PjCloudDensitites project = (PjCloudDensitites)new PaCloudDensitites().getProject();
		project.setDisplay(new PvDisplay());
		project.start();
		project.coreMethod("Mean Curvature", "Linear");
		PgElementSet hand = (PgElementSet)project.getGeometry();
		PgPointSet points = null;
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if ("Points".equals(g.getName()))
				points = (PgPointSet)g;
		int rim = 0, caps = 0, capSamples = 0;
		for (int i = 0; i < hand.getNumVertices(); i++) {
			PdVector v = hand.getVertex(i);
			int valence = 0;
			for (int e = 0; e < hand.getNumElements(); e++)
				if (hand.getElement(e).contains(i))
					valence++;
			if (v.getEntry(0) == 0. && v.getEntry(2) == 0.) {
				assertEquals(0.6, Math.abs(v.getEntry(1)), 0.);
				assertEquals(12, pointsAt(points, v));
				rim++;
			} else if (Math.abs(v.getEntry(2)) > 0.2) {
				caps += pointsAt(points, v);
				capSamples += 2*valence;
			}
		}
		assertEquals(2, rim);
		assertEquals(768, capSamples);
		assertTrue("points at the caps " + caps, caps < 768/4);
	}

	/**
	 * Loading models/pts.obj, a set of 24 points without faces, through the panel's Load and then
	 * confirming the import makes the point set the project's geometry.
	 */
	@Test
	public void loadOfPointSetMakesItTheGeometry() {
		PjCloudDensitites project = (PjCloudDensitites)new PaCloudDensitites().getProject();
		project.setDisplay(new PvDisplay());
		project.start();
		project.load(PsConfig.getCodeBase() + "models/pts.obj");
		PgGeometryIf pts = project.m_import.getGeometry();
		assertEquals(24, ((PgPointSet)pts).getNumVertices());
		assertFalse(pts instanceof PgElementSet);
		assertSame(pts, project.getGeometry());
		project.m_import.fireAction(ActionEvent.ACTION_PERFORMED, "OK");
		assertSame(pts, project.getGeometry());
	}
}
