package sysaRix.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Checkbox;
import java.awt.GraphicsEnvironment;
import java.awt.TextField;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import sysaRix.PgParamGeom3D;

import jv.object.OpenWindows;
import jv.vecmath.PiVector;

/** The options panel is an AWT panel: needs a display (run under Xvfb). */
public class PgGp3LoaderTest {
	private File m_dir;

	@After
	public void removeFiles() {
		if (m_dir == null)
			return;
		for (File f : m_dir.listFiles())
			f.delete();
		m_dir.delete();
	}

	/** A strip of numTets tetrahedra, each on four consecutive vertices. */
	private static PgParamGeom3D tets(int numTets) {
		PgParamGeom3D geom = new PgParamGeom3D();
		geom.setNumVertices(numTets+3);
		for (int v=0; v<numTets+3; v++)
			geom.setVertex(v, v%2, v/2, v%3 == 0 ? 1. : 0.);
		geom.setNumTetras(numTets);
		for (int t=0; t<numTets; t++)
			geom.setTetra(t, new PiVector(t, t+1, t+2, t+3));
		return geom;
	}

	/** Save the geometries as ascii gp3 file param.gp3 in a new folder, linked to the given file. */
	private boolean saveLinked(PgParamGeom3D[] geoms, String link) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		m_dir = Files.createTempDirectory("gp3").toFile();
		PnGp3Properties properties = new PnGp3Properties();
		OpenWindows.find(properties, Checkbox.class, "Binary").setState(false);
		OpenWindows.find(properties, Checkbox.class, "Link to geometry:").setState(true);
		OpenWindows.find(properties, TextField.class, null).setText(link);
		PgGp3Loader loader = new PgGp3Loader();
		loader.setProperties(properties);
		return loader.writeGeometries(geoms, new File(m_dir, "param.gp3").getPath());
	}

	/** Save the geometries as in saveLinked and load them back. */
	private PgParamGeom3D[] saveLinkedAndLoad(PgParamGeom3D[] geoms, String link) throws Exception {
		assertTrue(saveLinked(geoms, link));
		return new PgGp3Loader().loadGeometries(new File(m_dir, "param.gp3").getPath());
	}

	/**
	 * A geometry saved with a link into a folder other than the working one: the linked mesh is
	 * written next to the gp3 file, where loading looks for it, so the file loads back.
	 */
	@Test
	public void linkedMeshIsWrittenNextToFile() throws Exception {
		PgParamGeom3D[] geoms = saveLinkedAndLoad(new PgParamGeom3D[] {tets(2)}, "gp3LinkedMesh.jvx");
		assertNotNull(geoms);
		assertEquals(5, geoms[0].getNumVertices());
	}

	/**
	 * Two geometries of one and two tetrahedra saved with a link: each is linked to a mesh file of
	 * its own, so the first loads back with its four vertices, not with the five of the second.
	 */
	@Test
	public void linkedGeometriesKeepTheirMeshes() throws Exception {
		PgParamGeom3D[] geoms = saveLinkedAndLoad(new PgParamGeom3D[] {tets(1), tets(2)}, "gp3LinkedMesh.jvx");
		assertEquals(4, geoms[0].getNumVertices());
		assertEquals(5, geoms[1].getNumVertices());
	}

	/**
	 * A link without a file extension, of which no mesh file can be saved: saving reports the
	 * failure instead of success for a file that links to a mesh saved nowhere.
	 */
	@Test
	public void failedLinkIsReported() throws Exception {
		assertFalse(saveLinked(new PgParamGeom3D[] {tets(1)}, "gp3LinkedMesh"));
	}
}
