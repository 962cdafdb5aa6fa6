/*
 * Exercises loading and saving through PgLoader. It opens models of each listed format and saves
 * and reloads a tetra set. It checks that text is parsed by the given extension and that
 * mismatched content fails without breaking later loads. It also covers the display-option file
 * and round trips through BYU, JVX, MGS, Maple and OBJ text. Model paths are relative to the
 * working directory.
 */
package jv.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;

/** Opening and saving models as File > Open, File > Save and model=file do it. */
public class PgLoaderTest {

	/**
	 * OBJ text of a unit square: four vertices and one face whose indices 1 to 4 are one-based.
	 */
	static final String SQUARE = "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nf 1 2 3 4\n";

	@Test
	public void opensModelsOfAllFormats() {
		String[] model = {"cube.jvx", "tetra.obj", "cube.byu", "tetra.stl", "saddle.mpl", "tetra.mgs"};
		// The expected vertex counts, matched index by index with the model names.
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
		// The exact class must come back as a tetra set, not as a plain element set.
		assertEquals(PgTetraSet.class, back[0].getClass());
		assertEquals(tetraSet.getNumTetras(), ((PgTetraSet)back[0]).getNumTetras());
	}

	@Test
	public void loaderIsChosenByExtension() {
		// For text, the extension argument picks the parser. As OBJ the square yields 4 vertices,
		// while as JVX or an unknown format the load yields null.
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
		// A .jvx file holding OBJ text loads as null, and the next load with a new loader still
		// succeeds.
		assertNull(new PgLoader().loadGeometry(file.getPath()));
		assertNotNull(new PgLoader().loadGeometry("models/cube.jvx"));
	}

	@Test
	public void displayFileSetsSizeAndPosition() {
		PvDisplayOption option = PvDisplayLoader.read("models/cube.jvd")[0];
		int scale = jv.object.PsConfig.getMonitorScale();
		// The window size and position read from the file come back multiplied by the monitor
		// scale.
		assertEquals(new java.awt.Dimension(500 * scale, 400 * scale), option.getWindowSize());
		assertEquals(new java.awt.Point(40 * scale, 30 * scale), option.getWindowPosition());
		assertEquals(new java.awt.Color(255, 255, 224), option.getBackgroundColor());
	}

	@Test
	public void byuFaceOfMoreThanHundredVerticesReadsBack() {
		PgElementSet disk = new PgElementSet(3);
		disk.setNumVertices(120);
		disk.setNumElements(1);
		// One face of 120 vertices on the unit circle, in steps of pi/60 (3 degrees), to pass more
		// than a hundred vertices through BYU.
		disk.getElement(0).setSize(120);
		for (int i = 0; i < 120; i++) {
			disk.setVertex(i, new PdVector(Math.cos(i*Math.PI/60.), Math.sin(i*Math.PI/60.), 0.));
			disk.getElement(0).m_data[i] = i;
		}
		String byu = new PgLoader().saveGeometryToString(new PgGeometry[] {disk}, "byu");
		PgGeometry[] back = new PgLoader().loadGeometry(byu, "byu");
		assertNotNull(back);
		assertEquals(120, ((PgElementSet)back[0]).getElement(0).getSize());
	}

	@Test
	public void jvxKeepsShownVertexTexture() {
		PgElementSet cube = (PgElementSet)new PgLoader().loadGeometry("models/cube.jvx")[0];
		// The texture is both made and switched on, and the test checks that the shown state
		// survives the JVX string round trip.
		cube.makeVertexTextureFromBndBox(0, 1);
		cube.showVertexTexture(true);
		String jvx = new PgLoader().saveGeometryToString(new PgGeometry[] {cube}, "jvx");
		assertTrue(((PgElementSet)new PgLoader().loadGeometry(jvx, "jvx")[0]).isShowingVertexTexture());
	}

	@Test
	public void mgsLinesDoNotTakeTheLastFaceColor() {
		PgJvxSrc src = PgJvxLoaderTest.read("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<jvx-model><geometries>"
			+ "<geometry name=\"g\"><pointSet dim=\"3\"><points><p>0 0 0</p><p>1 0 0</p><p>0 1 0</p></points></pointSet>"
			+ "<lineSet line=\"show\"><lines><l>0 1</l></lines></lineSet>"
			+ "<faceSet face=\"show\" color=\"show\"><faces><f>0 1 2</f></faces><colors><c>255 0 0</c></colors></faceSet>"
			+ "</geometry></geometries></jvx-model>\n")[0];
		// The source holds a line set and a red face set. The MGS output reloads as faces first,
		// still red, and lines second, with polygon colors off.
		String mgs = new PgLoader().saveGeometryToString(new PgGeometry[] {src}, "mgs");
		PgGeometry[] back = new PgLoader().loadGeometry(mgs, "mgs");
		assertEquals(java.awt.Color.red, ((PgElementSet)back[0]).getElementColors()[0]);
		assertFalse(((PgPolygonSet)back[1]).isShowingPolygonColors());
	}

	@Test
	public void mapleTitleOfPrimitiveNamesIt() {
		PgGeometry[] geom = new PgLoader().loadGeometry(
			"PLOT3D(POLYGONS([[0,0,0],[1,0,0],[0,1,0]], TITLE(\"tri\"), COLOR(RGB,1,0,0)))", "mpl");
		assertNotNull(geom);
		assertEquals("tri", geom[0].getName());
		assertEquals(java.awt.Color.red, ((PgElementSet)geom[0]).getGlobalElementColor());
	}

	@Test
	public void savingFourDimGeometryAsObjKeepsItsFourthCoordinate() throws Exception {
		PgElementSet cube = (PgElementSet)new PgLoader().loadGeometry("models/cube.jvx")[0];
		// The cube is widened to four coordinates before saving. Writing OBJ must leave both the
		// in-memory dimension and the fourth entry of vertex 0 unchanged.
		cube.setDimOfVertices(4);
		cube.getVertex(0).setEntry(3, 2.);
		File file = File.createTempFile("cube4", ".obj");
		file.deleteOnExit();
		assertTrue(new PgLoader().saveGeometry(new PgGeometry[] {cube}, file.getPath()));
		assertEquals(4, cube.getDimOfVertices());
		assertEquals(2., cube.getVertex(0).getEntry(3), 0.);
	}

	@Test
	public void savingToObjStringKeepsTheAmbientMatrix() {
		PgElementSet cube = (PgElementSet)new PgLoader().loadGeometry("models/cube.jvx")[0];
		double x = cube.getVertex(1).getEntry(0);
		// The ambient matrix doubles x. Saving to a string must keep the matrix and must not apply
		// it to the stored vertex 1.
		cube.getAmbientMatrix().setEntry(0, 0, 2.);
		assertNotNull(new PgLoader().saveGeometryToString(new PgGeometry[] {cube}, "obj"));
		assertTrue(cube.hasAmbientMatrix());
		assertEquals(x, cube.getVertex(1).getEntry(0), 0.);
	}
}
