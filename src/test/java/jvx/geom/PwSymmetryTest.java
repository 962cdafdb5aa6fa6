package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;

/** Needs a display for the panel of the workshop (run under Xvfb). */
public class PwSymmetryTest {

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
		for (int i=0; i<3; i++)
			octant.refineGlobalIntoFour(true);
		octant.projectToSphere(new PdVector(0., 0., 0.), 1.);
		octant.makeNeighbour();
		disp.addGeometry(octant);
		PwSymmetry ws = new PwSymmetry();
		ws.setDisplay(disp);
		ws.setGeometry(octant);
		ws.getSymmAndGeom();
		PgGeometryIf[] geom = disp.getGeometries();
		assertTrue(geom.length > 3);
		// the images lie on the sphere and differ from the octant
		for (PgGeometryIf g : geom) {
			PgElementSet copy = (PgElementSet)g;
			assertEquals(1., copy.getVertex(0).length(), 1.e-10);
		}
		assertTrue(((PgElementSet)geom[1]).getCenterOfGravity().dist(octant.getCenterOfGravity()) > 0.5);
	}
}
