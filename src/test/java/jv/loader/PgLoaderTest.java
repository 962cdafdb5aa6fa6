package jv.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgTetraSet;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

/** Opening and saving models as File > Open, File > Save and model=file do it. */
public class PgLoaderTest {

	static final String SQUARE = "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nf 1 2 3 4\n";

	@Test
	public void opensModelsOfAllFormats() {
		String[] model = {"cube.jvx", "tetra.obj", "cube.byu", "tetra.stl", "saddle.mpl", "tetra.mgs"};
		int[] numVertices = {8, 4, 8, 4, 9, 4};
		for (int i = 0; i < model.length; i++) {
			PgGeometry[] geom = new PgLoader().loadGeometry("models/" + model[i]);
			assertNotNull(model[i], geom);
			assertEquals(model[i], numVertices[i], ((PgPointSet)geom[0]).getNumVertices());
			assertTrue(model[i], ((PgElementSet)geom[0]).getNumElements() > 0);
		}
	}

	@Test
	public void savedTetraSetReadsBackAsTetraSet() throws Exception {
		PdVector[] corner = new PdVector[8];
		for (int i=0; i<8; i++)
			corner[i] = new PdVector(i&1, (i>>1)&1, (i>>2)&1);
		PgTetraSet tetraSet = new PgTetraSet(3);
		tetraSet.buildCube(corner, 2, 2, 2);
		File file = File.createTempFile("tetra", ".jvx");
		file.deleteOnExit();
		assertTrue(new PgLoader().saveGeometry(new PgGeometry[] {tetraSet}, file.getPath()));
		PgGeometry[] back = new PgLoader().loadGeometry(file.getPath());
		assertEquals(PgTetraSet.class, back[0].getClass());
		assertEquals(tetraSet.getNumTetras(), ((PgTetraSet)back[0]).getNumTetras());
	}

	@Test
	public void loaderIsChosenByExtension() {
		assertEquals(4, ((PgPointSet)new PgLoader().loadGeometry(SQUARE, "obj")[0]).getNumVertices());
		assertNull(new PgLoader().loadGeometry(SQUARE, "jvx"));
		assertNull(new PgLoader().loadGeometry(SQUARE, "nosuchformat"));
	}

	@Test
	public void wrongFormatFailsAndLoadingGoesOn() throws Exception {
		File file = File.createTempFile("notJvx", ".jvx");
		file.deleteOnExit();
		java.io.FileWriter w = new java.io.FileWriter(file);
		w.write(SQUARE);
		w.close();
		assertNull(new PgLoader().loadGeometry(file.getPath()));
		assertNotNull(new PgLoader().loadGeometry("models/cube.jvx"));
	}

	@Test
	public void displayFileSetsSizeAndPosition() {
		PvDisplayOption option = PvDisplayLoader.read("models/cube.jvd")[0];
		int scale = jv.object.PsConfig.getMonitorScale();
		assertEquals(new java.awt.Dimension(500 * scale, 400 * scale), option.getWindowSize());
		assertEquals(new java.awt.Point(40 * scale, 30 * scale), option.getWindowPosition());
		assertEquals(new java.awt.Color(255, 255, 224), option.getBackgroundColor());
	}
}
