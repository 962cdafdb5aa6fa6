package brilaLio.geom;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Checkbox;
import java.awt.GraphicsEnvironment;

import org.junit.Test;

import brilaLio.apps.PwQuadCover;

import mineVik.PgCovering;

import jv.geom.PgElementSet;
import jv.object.OpenWindows;
import jv.vecmath.PdVector;

public class PgParamGeom_CPTest {

	/** A parameter geometry on a triangulated 3x3 plane. */
	private static PgParamGeom plane() {
		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(3, 3, 0., 0., 1., 1.);
		PgElementSet.triangulate(plane);
		PgParamGeom geom = new PgParamGeom();
		geom.copy(plane);
		return geom;
	}

	/** Gives each element of the geometry a parameter texture of zero vectors. */
	private static void setZeroTexture(PgParamGeom geom) {
		PdVector[][] tex = new PdVector[geom.getNumElements()][];
		for (int e=0; e<tex.length; e++)
			tex[e] = PdVector.realloc(null, 3, 2);
		geom.setParamTexture(tex);
	}

	/**
	 * A geometry of the QuadCover workshop with a parameter texture and no discontinuous texture:
	 * the Textures box of its control panel is checked and enabled, so that the user can remove
	 * the texture. Needs a display.
	 */
	@Test
	public void texturesBoxShowsParamTexture() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PgParamGeom geom = plane();
		new PwQuadCover().setGeometry(geom);
		setZeroTexture(geom);
		Checkbox box = OpenWindows.find(geom.getControlPanel(), Checkbox.class, "Textures");
		assertTrue(box.getState());
		assertTrue(box.isEnabled());
	}

	/**
	 * A geometry with a covering of symmetry order 12 and no chosen texture image: showing its
	 * parameter texture loads the default grid image, not an image without name. Needs a display.
	 */
	@Test
	public void order12TextureLoadsDefaultImage() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PgParamGeom geom = plane();
		geom.setCovering(new PgCovering(geom, 12));
		setZeroTexture(geom);
		geom.showTexture();
		assertNotNull(geom.getTextureImage());
	}
}
