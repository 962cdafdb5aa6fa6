/*
 * Starts the brushes application through its main method and gives the loaded mesh texture
 * coordinates taken from vertex x and y. It then drives brushes through pick events or marked
 * elements. Each test copies vertices or texture coordinates before a brush acts and compares them
 * afterwards through moved. Tolerances are scaled by the mesh diameter. Every test is skipped on a
 * headless JVM, and m_run is restored after each test.
 */
package jalreTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Test;

import jalreTro.brushes.BrCurl;
import jalreTro.brushes.BrRotate;
import jalreTro.brushes.BrScale;
import jalreTro.brushes.BrTextureConstraints;
import jalreTro.brushes.BrTextureRotate;
import jalreTro.brushes.BrTwist;
import jalreTro.brushes.Brushes;
import jalreTro.util.PuGeometry;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.project.AppletRun;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PjBrushesTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** Start PaBrushes from its main() and return its project, on a textured copy of the pretzel. Needs a display. */
	private PjBrushes start() throws InterruptedException {
		// Skips the test rather than failing it when no display exists, since main opens windows.
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaBrushes.main(new String[0]);
		PjBrushes p = (PjBrushes)m_run.opened(PaBrushes.class).viewer.getCurrentProject();
		PgElementSet g = (PgElementSet)p.getGeometry();
		PdVector[] tex = new PdVector[g.getNumVertices()];
		// Vertex v gets texture (x/8, y/4), so a vertex at (4, 2, z) gets (0.5, 0.5).
		for (int v = 0; v < tex.length; v++)
			tex[v] = new PdVector(g.getVertex(v).m_data[0]/8., g.getVertex(v).m_data[1]/4.);
		g.setVertexTextures(tex);
		p.setGeometry(g);
		p.sizeWasChanged = false;
		return p;
	}

	/**
	 * Largest distance between entries of equal index, or 0 for empty arrays; after must hold at
	 * least as many entries as before.
	 */
	static double moved(PdVector[] before, PdVector[] after) {
		double d = 0.;
		for (int i = 0; i < before.length; i++)
			d = Math.max(d, PdVector.dist(before[i], after[i]));
		return d;
	}

	/** PaBrushes: every brush changes the mesh, or the texture for texture brushes, where the pick hits or elements are marked. */
	@Test
	public void brushesDeformAtPick() throws InterruptedException {
		PjBrushes p = start();
		PgElementSet g = p.getCurrentGeometry();
		int[] types = {Brushes.TYPE_SCALE, Brushes.TYPE_ROTATE, Brushes.TYPE_CURL, Brushes.TYPE_TWIST, Brushes.TYPE_BULGE, Brushes.TYPE_FLATTEN,
			Brushes.TYPE_SMOOTH, Brushes.TYPE_TEXTURE_SCALE, Brushes.TYPE_TEXTURE_ROTATE, Brushes.TYPE_TEXTURE_VASARELY};
		for (int i = 0; i < types.length; i++) {
			// Each brush starts from the reset mesh, and v0 and t0 are copied after the reset so
			// they describe that mesh.
			p.resetGeometry();
			p.setTypeOfSelectedBrush(types[i]);
			if (p.selectedBrush instanceof BrRotate) ((BrRotate)p.selectedBrush).setAngle(30.);
			if (p.selectedBrush instanceof BrCurl) ((BrCurl)p.selectedBrush).setAngle(30.);
			if (p.selectedBrush instanceof BrTwist) ((BrTwist)p.selectedBrush).setAngle(30.);
			if (p.selectedBrush instanceof BrTextureRotate) ((BrTextureRotate)p.selectedBrush).setAngle(30.);
			PdVector[] v0 = PdVector.copyNew(g.getVertices(), g.getNumVertices());
			PdVector[] t0 = PdVector.copyNew(g.getVertexTextures(), g.getNumVertices());
			PvPickEvent pick = new PvPickEvent(3);
			pick.setGeometry(g);
			p.pickInitial(pick);
			// The first pick carries no element index, and the sum of vertex and texture movement
			// must then be exactly zero.
			assertEquals(0., moved(v0, g.getVertices()) + moved(t0, g.getVertexTextures()), 0.);
			pick.setElementInd(100);
			// curl and twist act on the marked elements only
			if (types[i] == Brushes.TYPE_CURL || types[i] == Brushes.TYPE_TWIST) {
				// Marks every element within 0.3 diameters of element 100, searched on the input
				// geometry, and applies the brush to the marks instead of to a pick.
				PuGeometry.setMarkedElements(g, p.getInputGeometry().getElementsAround(100, 0.3*g.getDiameter(), null).getEntries());
				p.modifyMarkedElements();
			} else
				p.pickInitial(pick);
			// Texture brushes are judged by their texture coordinates and all others by vertex
			// positions; the largest move must exceed 1e-3.
			double change = p.selectedBrush.isTextureBrush() ? moved(t0, g.getVertexTextures()) : moved(v0, g.getVertices());
			assertTrue("brush " + types[i] + " changed " + change, change > 1.e-3);
		}
	}

	/** A scale brush with factor 1 leaves the mesh alone; a rotate brush about a fixed axis keeps the edge lengths. */
	@Test
	public void scaleOneKeepsMeshRotateKeepsEdges() throws InterruptedException {
		PjBrushes p = start();
		PgElementSet g = p.getCurrentGeometry();
		double diam = g.getDiameter();
		PdVector[] v0 = PdVector.copyNew(g.getVertices(), g.getNumVertices());
		p.setTypeOfSelectedBrush(Brushes.TYPE_SCALE);
		((BrScale)p.selectedBrush).setScaleFactor(1.);
		PvPickEvent pick = new PvPickEvent(3);
		pick.setElementInd(100);
		p.pickInitial(pick);
		assertEquals(0., moved(v0, g.getVertices()), 1.e-3*diam);

		p.setTypeOfSelectedBrush(Brushes.TYPE_ROTATE);
		((BrRotate)p.selectedBrush).setAxis(BrRotate.AXIS_Z);
		((BrRotate)p.selectedBrush).setAngle(40.);
		int[] all = new int[g.getNumElements()];
		for (int e = 0; e < all.length; e++)
			all[e] = e;
		PuGeometry.setMarkedElements(g, all);
		p.modifyMarkedElements();
		// The mesh must move by more than a tenth of its diameter, so the edge check below cannot
		// pass on a mesh that stayed put.
		assertTrue(moved(v0, g.getVertices()) > 0.1*diam);
		for (int e = 0; e < all.length; e++) {
			PiVector el = g.getElement(e);
			// k and (k+1)%3 visit the edges 0-1, 1-2 and 2-0; v0 is still valid as reference
			// because the scale step moved nothing beyond tolerance.
			for (int k = 0; k < 3; k++) {
				int a = el.getEntry(k), b = el.getEntry((k+1)%3);
				assertEquals(PdVector.dist(v0[a], v0[b]), PdVector.dist(g.getVertex(a), g.getVertex(b)), 1.e-3*diam);
			}
		}
	}

	/** Curl and twist of one marked element: its span along the direction is zero, so it turns by no angle and the mesh keeps its place. */
	@Test
	public void curlAndTwistOfOneElementKeepMesh() throws InterruptedException {
		PjBrushes p = start();
		PgElementSet g = p.getCurrentGeometry();
		double diam = g.getDiameter();
		int[] types = {Brushes.TYPE_CURL, Brushes.TYPE_TWIST};
		for (int i = 0; i < types.length; i++) {
			p.resetGeometry();
			p.setTypeOfSelectedBrush(types[i]);
			if (p.selectedBrush instanceof BrCurl) ((BrCurl)p.selectedBrush).setAngle(30.);
			if (p.selectedBrush instanceof BrTwist) ((BrTwist)p.selectedBrush).setAngle(30.);
			PdVector[] v0 = PdVector.copyNew(g.getVertices(), g.getNumVertices());
			PuGeometry.setMarkedElements(g, new int[] {100});
			p.modifyMarkedElements();
			assertEquals("brush " + types[i], 0., moved(v0, g.getVertices()), 1.e-3*diam);
		}
	}

	/** The texture constraints brush: marked draggables leave the draggables and their vertices get fixed texture positions. */
	@Test
	public void fixMarkedDraggablesFixesTheirTextures() throws InterruptedException {
		PjBrushes p = start();
		PgElementSet g = p.getCurrentGeometry();
		p.setTypeOfSelectedBrush(Brushes.TYPE_TEXTURE_CONSTRAINTS);
		BrTextureConstraints b = (BrTextureConstraints)p.selectedBrush;
		PuGeometry.setMarkedVertices(g, new int[] {5});
		b.addToDraggables();
		// The draggables are read, after addToDraggables, as the selected geometry of the first
		// display in the mesh's display list.
		PgPointSet draggables = (PgPointSet)((PvDisplayIf)g.getDisplayList().elementAt(0)).getSelectedGeometry();
		PuGeometry.setMarkedVertices(draggables, new int[] {0});
		b.fixMarkedDraggables();
		assertEquals(0, draggables.getNumVertices());
		// Vertex 5 is recorded here, not draggable index 0, and it is the only fixed texture
		// vertex.
		assertArrayEquals(new int[] {5}, p.getInputGeometry().getFixedTextureVertices().getEntries());
	}
}
