package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.OpenWindows;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;

/** Needs a display for the panel of the workshop (run under Xvfb). */
public class PwSymmetryTest {

	/** Disposes what the viewer opens and drops it from the configuration. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	/**
	 * The octant of the unit sphere is bounded by arcs in the three coordinate planes; with the
	 * default tree depth 1 the display shows in its place its images under the empty word and the
	 * three mirrors, each on the sphere in its own octant.
	 */
	@Test
	public void octantOfSphereIsMirroredAtItsBoundaries() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		PvDisplayIf disp = viewer.getDisplay();
		PgElementSet octant = new PgElementSet(3);
		octant.setNumVertices(3);
		octant.setVertex(0, new PdVector(1., 0., 0.));
		octant.setVertex(1, new PdVector(0., 1., 0.));
		octant.setVertex(2, new PdVector(0., 0., 1.));
		octant.setNumElements(1);
		octant.setElement(0, 0, 1, 2);
		octant.setDimOfElements(3);
		for (int i=0; i<3; i++)
			octant.refineGlobalIntoFour(true);
		assertEquals(64, octant.getNumElements());
		octant.projectToSphere(new PdVector(0., 0., 0.), 1.);
		octant.makeNeighbour();
		double c = octant.getCenterOfGravity().getEntry(0);
		disp.addGeometry(octant);
		PwSymmetry ws = new PwSymmetry();
		ws.setDisplay(disp);
		ws.setGeometry(octant);
		ws.getSymmAndGeom();
		PgGeometryIf[] geom = disp.getGeometries();
		assertEquals(4, geom.length);
		Set<String> octants = new HashSet<String>();
		for (PgGeometryIf g : geom) {
			PgElementSet copy = (PgElementSet)g;
			assertEquals(1., copy.getVertex(0).length(), 1.e-10);
			PdVector center = copy.getCenterOfGravity();
			String signs = "";
			for (int k=0; k<3; k++) {
				assertEquals(c, Math.abs(center.getEntry(k)), 1.e-10);
				signs += center.getEntry(k) > 0. ? "+" : "-";
			}
			octants.add(signs);
		}
		assertEquals(new HashSet<String>(Arrays.asList("+++", "-++", "+-+", "++-")), octants);
	}
}
