package jvx.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.project.PgGeometry;

/** Export of a surface to Surface Evolver FE, as exportModel=cube.fe does it, and reading it back. */
public class PgFeLoaderTest {

	@Test
	public void cubeSavedAsFeReadsBackAsSurface() throws Exception {
		PgGeometry[] geom = new PgLoader().loadGeometry("models/cube.jvx");
		File file = File.createTempFile("cube", ".fe");
		file.deleteOnExit();
		assertTrue(new PgLoader().saveGeometry(geom, file.getPath()));
		PgElementSet back = (PgElementSet)new PgLoader().loadGeometry(file.getPath())[0];
		assertEquals(8, back.getNumVertices());
		assertEquals(6, back.getNumElements());
	}
}
