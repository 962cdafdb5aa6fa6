package valdeTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Test;

import valdeTro.brushes.BrCurl;
import valdeTro.brushes.BrRotate;
import valdeTro.brushes.BrScale;
import valdeTro.brushes.BrTextureConstraints;
import valdeTro.brushes.BrTextureRotate;
import valdeTro.brushes.BrTwist;
import valdeTro.brushes.Brush;
import valdeTro.brushes.PgBrushGeometry;

import jalreTro.util.PuGeometry;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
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

	static PdVector[][] copy(PgVectorField[] f) {
		PdVector[][] c = new PdVector[f.length][];
		for (int k = 0; k < f.length; k++)
			c[k] = PdVector.copyNew(f[k].getVectors(), f[k].getNumVectors());
		return c;
	}

	static double moved(PdVector[][] before, PgVectorField[] after) {
		double d = 0.;
		for (int k = 0; k < before.length; k++)
			for (int i = 0; i < before[k].length; i++)
				d = Math.max(d, PdVector.dist(before[k][i], after[k].getVector(i)));
		return d;
	}

	/** Gives the project a copy of its geometry with planar texture coordinates, and returns the output geometry. */
	static PgElementSet textured(PjBrushes p) {
		PgElementSet g = (PgElementSet)p.getOutputGeometry().clone();
		PdVector[] tex = new PdVector[g.getNumVertices()];
		for (int v = 0; v < tex.length; v++)
			tex[v] = new PdVector(g.getVertex(v).m_data[0]/8., g.getVertex(v).m_data[1]/4.);
		g.setVertexTextures(tex);
		p.setGeometry(g);
		return p.getOutputGeometry();
	}

	/**
	 * PaBrushes from its main(): every brush changes the coordinate gradients, or the texture
	 * gradients for texture brushes, where the pick hits or elements are marked; retarget() only
	 * fires an update. Needs a display.
	 */
	@Test
	public void brushesChangeGradientsAtPick() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaBrushes.main(new String[0]);
		PjBrushes p = (PjBrushes)m_run.opened(PaBrushes.class).viewer.getCurrentProject();
		PgElementSet g = textured(p);
		p.m_bSizeWasChanged = false;
		int[] types = {PjBrushes.TYPE_SCALE, PjBrushes.TYPE_ROTATE, PjBrushes.TYPE_CURL, PjBrushes.TYPE_TWIST, PjBrushes.TYPE_BULGE, PjBrushes.TYPE_FLATTEN,
			PjBrushes.TYPE_SMOOTH, PjBrushes.TYPE_TEXTURE_SCALE, PjBrushes.TYPE_TEXTURE_ROTATE, PjBrushes.TYPE_TEXTURE_VASARELY};
		for (int i = 0; i < types.length; i++) {
			p.resetGeometry();
			if (p.getTypeOfSelectedBrush() != types[i])
				p.setTypeOfSelectedBrush(types[i]);
			Brush b = p.getSelectedBrush();
			if (b instanceof BrRotate) ((BrRotate)b).setAngle(30.);
			if (b instanceof BrCurl) ((BrCurl)b).setAngle(30.);
			if (b instanceof BrTwist) ((BrTwist)b).setAngle(30.);
			if (b instanceof BrTextureRotate) ((BrTextureRotate)b).setAngle(30.);
			PdVector[][] v0 = copy(p.m_currentGradients);
			PdVector[][] t0 = copy(p.m_currentTextureGradients);
			PvPickEvent pick = new PvPickEvent(3);
			pick.setElementInd(100);
			// curl and twist act on the marked elements only
			if (types[i] == PjBrushes.TYPE_CURL || types[i] == PjBrushes.TYPE_TWIST) {
				PuGeometry.setMarkedElements(g, p.getInputGeometry().getElementsAround(100, 0.3*g.getDiameter(), null).getEntries());
				p.modifyMarkedElements();
			} else
				p.pickInitial(pick);
			double change = b.isEnabledTexture() ? moved(t0, p.m_currentTextureGradients) : moved(v0, p.m_currentGradients);
			assertTrue("brush " + types[i] + " changed " + change, change > 1.e-3);
		}
		// a scale brush with factor 1 leaves the gradients alone
		p.resetGeometry();
		p.setTypeOfSelectedBrush(PjBrushes.TYPE_SCALE);
		((BrScale)p.getSelectedBrush()).setScaleFactor(1.);
		PdVector[][] v0 = copy(p.m_currentGradients);
		PvPickEvent pick = new PvPickEvent(3);
		pick.setElementInd(100);
		p.pickInitial(pick);
		assertEquals(0., moved(v0, p.m_currentGradients), 1.e-6);
	}

	/** Curl and twist of one marked element: its span along the direction is zero, so it turns by no angle and the gradients stay. Needs a display. */
	@Test
	public void curlAndTwistOfOneElementKeepGradients() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaBrushes.main(new String[0]);
		PjBrushes p = (PjBrushes)m_run.opened(PaBrushes.class).viewer.getCurrentProject();
		PgElementSet g = p.getOutputGeometry();
		int[] types = {PjBrushes.TYPE_CURL, PjBrushes.TYPE_TWIST};
		for (int i = 0; i < types.length; i++) {
			p.resetGeometry();
			if (p.getTypeOfSelectedBrush() != types[i])
				p.setTypeOfSelectedBrush(types[i]);
			Brush b = p.getSelectedBrush();
			if (b instanceof BrCurl) ((BrCurl)b).setAngle(30.);
			if (b instanceof BrTwist) ((BrTwist)b).setAngle(30.);
			PdVector[][] v0 = copy(p.m_currentGradients);
			PuGeometry.setMarkedElements(g, new int[] {100});
			p.modifyMarkedElements();
			assertEquals("brush " + types[i], 0., moved(v0, p.m_currentGradients), 1.e-6);
		}
	}

	/** Importing a point set (no element set) keeps the geometry. Needs a display. */
	@Test
	public void importOfPointSetKeepsGeometry() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaBrushes.main(new String[0]);
		PjBrushes p = (PjBrushes)m_run.opened(PaBrushes.class).viewer.getCurrentProject();
		int nov = p.getOutputGeometry().getNumVertices();
		PjRetargetingTest.importOk(p.m_import, "models/devEZ/pts.jvx");
		assertEquals(nov, p.getOutputGeometry().getNumVertices());
	}

	/** PjBrushes' domain geometry: texture fixing added without positions keeps the vertices at their texture coordinates. */
	@Test
	public void textureFixingDefaultsToTextureCoordinates() {
		PgBrushGeometry g = new PgBrushGeometry();
		g.computePlane(3, 3, 0., 0., 1., 1.);
		PdVector[] tex = new PdVector[g.getNumVertices()];
		for (int v = 0; v < tex.length; v++)
			tex[v] = new PdVector(g.getVertex(v).m_data[0]/8., g.getVertex(v).m_data[1]/4.);
		g.setVertexTextures(tex);
		g.setTextured(true);
		g.addFixedVerticesTexture(new PiVector(new int[] {4, 8}), null);
		PdVector[] fixed = g.getFixedValuesTexture();
		assertEquals(2, fixed.length);
		for (int d = 0; d < 2; d++)
			assertArrayEquals(new double[] {tex[4].getEntry(d), tex[8].getEntry(d)}, new double[] {fixed[d].getEntry(4), fixed[d].getEntry(8)}, 0.);
	}

	/** The texture constraints brush: marked draggables leave the draggables and their vertices get fixed texture positions. Needs a display. */
	@Test
	public void fixMarkedDraggablesFixesTheirTextures() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaBrushes.main(new String[0]);
		PjBrushes p = (PjBrushes)m_run.opened(PaBrushes.class).viewer.getCurrentProject();
		PgElementSet g = textured(p);
		p.setTypeOfSelectedBrush(PjBrushes.TYPE_TEXTURE_CONSTRAINTS);
		BrTextureConstraints b = (BrTextureConstraints)p.getSelectedBrush();
		PuGeometry.setMarkedVertices(g, new int[] {5});
		b.addToDraggables();
		PgPointSet draggables = (PgPointSet)((PvDisplayIf)g.getDisplayList().elementAt(0)).getSelectedGeometry();
		PuGeometry.setMarkedVertices(draggables, new int[] {0});
		b.fixMarkedDraggables();
		assertEquals(0, draggables.getNumVertices());
		assertArrayEquals(new int[] {5}, p.getInputGeometry().getFixedTextureVertices().getEntries());
	}
}
