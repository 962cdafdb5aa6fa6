package dev.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.loader.PgLoader;
import jv.object.DevArchive;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

/**
 * With the dev archive, the loader chosen by file extension is found in dev.loader: meshes
 * saved in the formats gp, nas, xml, fem and poly load back, and small inp and tri files load.
 */
public class PgDevLoadersTest {

	@BeforeClass
	public static void enableDev() throws Exception {
		DevArchive.enable();
	}

	@AfterClass
	public static void restoreDev() throws Exception {
		DevArchive.restore();
	}

	private static PgPointSet load(String ext, String text) throws Exception {
		File file = File.createTempFile("model", "."+ext);
		file.deleteOnExit();
		if (text != null) {
			FileWriter w = new FileWriter(file);
			w.write(text);
			w.close();
		} else {
			PgElementSet geom = new PgElementSet(3);
			geom.computePlane(3, 3, 0., 0., 1., 1.);
			PgElementSet.triangulate(geom);
			geom.assureElementColors();
			for (int e=0; e<geom.getNumElements(); e++)
				geom.setElementColor(e, e < 4 ? Color.red : Color.blue);
			assertTrue(new PgLoader().saveGeometry(new PgGeometry[] {geom}, file.getPath()));
		}
		return (PgPointSet)new PgLoader().loadGeometry(file.getPath())[0];
	}

	@Test
	public void savedMeshesLoadBack() throws Exception {
		String[] ext = {"gp", "nas", "xml", "fem"};
		for (int i=0; i<ext.length; i++) {
			PgElementSet geom = (PgElementSet)load(ext[i], null);
			assertEquals(ext[i], 9, geom.getNumVertices());
			assertEquals(ext[i], 8, geom.getNumElements());
		}
		assertEquals(9, load("poly", null).getNumVertices());
	}

	@Test
	public void smallFilesLoad() throws Exception {
		PgElementSet inp = (PgElementSet)load("inp", "*NODE\n10, 0., 0., 0.\n20, 1., 0., 0.\n30, 0., 1., 0.\n*ELEMENT\n1, 20, 30, 10\n");
		assertEquals(3, inp.getNumVertices());
		assertEquals(1, inp.getElement(0).m_data[0]);
		PgElementSet tri = (PgElementSet)load("tri", "0 0 0 1 0 0 0 1 0 0xFF8000\n1 0 0 1 1 0 0 1 0 0x00FF00\n");
		assertEquals(2, tri.getNumElements());
		assertEquals(4, tri.getNumVertices());
		assertEquals(new Color(0xFF8000), tri.getElementColor(0));
	}

	@Test
	public void largeFieldGridsLoad() throws Exception {
		String grid = "GRID*                  %d                             %s             %s *G%1$d\n*G%1$d                 2.0\n";
		PgElementSet nas = (PgElementSet)load("nas", String.format(grid, 1, "0.0", "0.0")+String.format(grid, 2, "1.0", "0.0")
			+String.format(grid, 3, "0.0", "1.0")+"CTRIA3         1       1       1       2       3\n");
		assertEquals(3, nas.getNumVertices());
		assertEquals(1., nas.getVertex(1).m_data[0], 0.);
		assertEquals(2., nas.getVertex(2).m_data[2], 0.);
	}

	/**
	 * GRID cards with the coordinate system 0 in their third field, in small and large field
	 * format: the coordinates are read from the fields after it.
	 */
	@Test
	public void gridsWithCoordinateSystemLoad() throws Exception {
		PgElementSet nas = (PgElementSet)load("nas", "GRID           1       0     1.5     2.5     3.5\n"
			+"GRID*                  2               0          -2.125             4.0 *G2\n*G2                 1.0\n"
			+"GRID           3       0     0.0     1.0     0.5\nCTRIA3         1       1       1       2       3\n");
		assertEquals(1.5, nas.getVertex(0).m_data[0], 0.);
		assertEquals(3.5, nas.getVertex(0).m_data[2], 0.);
		assertEquals(-2.125, nas.getVertex(1).m_data[0], 0.);
		assertEquals(4., nas.getVertex(1).m_data[1], 0.);
	}

	/**
	 * A mesh with coordinates of ten million and more, saved as nas, loads back with them kept to
	 * a thousandth: 1.0E7 is not written as 1.0E7000, nor 123456789 cut to 12345678.
	 */
	@Test
	public void nasKeepsLargeCoordinates() throws Exception {
		PgElementSet geom = new PgElementSet(3);
		geom.computePlane(2, 2, 0., 0., 1., 1.);
		PgElementSet.triangulate(geom);
		geom.getVertex(0).set(1.0E7, 123456789., -12345678.9);
		File file = File.createTempFile("model", ".nas");
		file.deleteOnExit();
		assertTrue(new PgLoader().saveGeometry(new PgGeometry[] {geom}, file.getPath()));
		PdVector v = ((PgPointSet)new PgLoader().loadGeometry(file.getPath())[0]).getVertex(0);
		for (int k=0; k<3; k++)
			assertEquals(geom.getVertex(0).m_data[k], v.m_data[k], 1e-3*Math.abs(geom.getVertex(0).m_data[k]));
	}
}
