package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Rule;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.OpenWindows;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;

/** The case of the whole scene needs a display for the viewer (run under Xvfb). */
public class PwTransformTest {

	/** Disposes what the viewer opens and drops it from the configuration. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	/**
	 * The common scale slider, dragged to its minimum and back to 1, scales the icosahedron by the
	 * minimum and then gives it back with its vertices.
	 */
	@Test
	public void scaleToMinimumAndBackKeepsGeometry() {
		PgElementSet g = PwPlatonic.getSolid(PwPlatonic.ICOSAHEDRON);
		PgElementSet orig = (PgElementSet)g.clone();
		PwTransform ws = new PwTransform();
		ws.setGeometry(g);
		ws.m_scaleAll.setValue(ws.m_scaleAll.getMin());
		ws.m_scaleAll.update(ws.m_scaleAll);
		assertEquals(ws.m_scaleAll.getMin()*orig.getDiameter(), g.getDiameter(), 1.e-12);
		ws.m_scaleAll.setValue(1.);
		ws.m_scaleAll.update(ws.m_scaleAll);
		for (int i=0; i<g.getNumVertices(); i++)
			assertEquals(0., PdVector.dist(orig.getVertex(i), g.getVertex(i)), 1.e-12);
	}

	/**
	 * With Whole Scene chosen, the scale slider of vector fields, moved from 1 to 2, doubles the
	 * selected field of each of the two spheres in the display once.
	 */
	@Test
	public void wholeSceneScalesFieldOfEachGeometryOnce() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		PvDisplayIf disp = viewer.getDisplay();
		PgElementSet[] g = new PgElementSet[2];
		PdVector[][] field = new PdVector[2][];
		for (int k=0; k<2; k++) {
			g[k] = PgElementSet_MenuTest.sphere();
			field[k] = PdVector.copyNew(g[k].getVectorField(0).getVectors());
			disp.addGeometry(g[k]);
		}
		PwTransform ws = new PwTransform();
		ws.setDisplay(disp);
		ws.setGeometry(g[0]);
		ws.m_bWholeScene = true;
		ws.m_scaleVectorFields.setValue(2.);
		ws.m_scaleVectorFields.update(ws.m_scaleVectorFields);
		for (int k=0; k<2; k++)
			for (int i=0; i<g[k].getNumElements(); i++) {
				field[k][i].multScalar(2.);
				assertEquals(0., PdVector.dist(field[k][i], g[k].getVectorField(0).getVector(i)), 1.e-12);
			}
		viewer.destroy();
	}

	/**
	 * With Whole Scene chosen, Evaluate of the function (u, v, sin(u)*cos(v)) moves each vertex of
	 * an octahedron beside the workshop's icosahedron to the height sin(x)*cos(y) of its own x and
	 * y.
	 */
	@Test
	public void wholeSceneMapsOtherGeometryByItsOwnVertices() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		PvDisplayIf disp = viewer.getDisplay();
		PgElementSet icosa = PwPlatonic.getSolid(PwPlatonic.ICOSAHEDRON);
		PgElementSet octa = PwPlatonic.getSolid(PwPlatonic.OCTAHEDRON);
		PgElementSet orig = (PgElementSet)octa.clone();
		disp.addGeometry(icosa);
		disp.addGeometry(octa);
		PwTransform ws = new PwTransform();
		ws.setDisplay(disp);
		ws.setGeometry(icosa);
		ws.m_bWholeScene = true;
		ws.m_function.setExpression(2, "sin(u)*cos(v)");
		ws.update(ws.m_function);
		for (int i=0; i<octa.getNumVertices(); i++) {
			PdVector v = orig.getVertex(i);
			PdVector w = new PdVector(v.getEntry(0), v.getEntry(1), Math.sin(v.getEntry(0))*Math.cos(v.getEntry(1)));
			assertEquals(0., PdVector.dist(w, octa.getVertex(i)), 1.e-12);
		}
		viewer.destroy();
	}
}
