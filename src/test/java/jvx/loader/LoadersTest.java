package jvx.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.loader.PgLoader;
import jv.loader.PvDisplayOption;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Opening the jvx formats and saving in each writer as File > Open, File > Save and model=file do it. */
public class LoadersTest {

	@Test
	public void opensModelsOfJvxFormats() {
		String[] model = {"pyramid.off", "pyramid.ply", "pyramid.stlb", "pyramid.wrl", "square.bd",
			"square.fe", "cube.ans", "sphere.jvf"};
		int[] numVertices = {5, 5, 5, 5, 25, 4, 8, 153};
		int[] numElements = {5, 5, 6, 5, 16, 2, 6, 128};	// the hexahedron of cube.ans gives 6 tetrahedra
		for (int i = 0; i < model.length; i++) {
			PgGeometry[] geom = new PgLoader().loadGeometry("models/" + model[i]);
			assertNotNull(model[i], geom);
			assertEquals(model[i], numVertices[i], ((PgPointSet)geom[0]).getNumVertices());
			assertEquals(model[i], numElements[i], geom[0] instanceof PgTetraSet ?
				((PgTetraSet)geom[0]).getNumTetras() : ((PgElementSet)geom[0]).getNumElements());
		}
		PgTetraSet cube = (PgTetraSet)new PgLoader().loadGeometry("models/cube.ans")[0];
		double vol = 0.;
		for (int i = 0; i < 6; i++)
			vol += Math.abs(cube.getVolumeOfTetra(i));
		assertEquals(1., vol, 1.e-9);	// the six tetrahedra fill the unit cube
	}

	/** Each writer saves the cube as File > Save and exportModel=file do it, and the file reads back as the cube. */
	@Test
	public void savedCubeReadsBackWithVerticesAndFaces() throws Exception {
		PgElementSet cube = (PgElementSet)new PgLoader().loadGeometry("models/cube.jvx")[0];
		for (String ext : new String[] {"obj", "mgs", "fe", "off", "ply"}) {
			File file = File.createTempFile("cube", "." + ext);
			file.deleteOnExit();
			assertTrue(ext, new PgLoader().saveGeometry(new PgGeometry[] {cube}, file.getPath()));
			PgElementSet back = (PgElementSet)new PgLoader().loadGeometry(file.getPath())[0];
			assertEquals(ext, 8, back.getNumVertices());
			assertEquals(ext, 6, back.getNumElements());
			// Each face has the corners of the cube's face, whatever numbering the reader gives the vertices.
			for (int i = 0; i < 6; i++)
				for (int k = 0; k < 4; k++)
					assertArrayEquals(ext, cube.getVertex(cube.getElement(i).m_data[k]).m_data,
						back.getVertex(back.getElement(i).m_data[k]).m_data, 1.e-6);
		}
	}

	/** A closed curve saved as an Evolver file reads back with its edges, and a point set with its vertices. */
	@Test
	public void savedCurveAndPointSetReadBackFromFe() throws Exception {
		PgPointSet points = (PgPointSet)new PgLoader().loadGeometry("models/pts.obj")[0];
		PgPolygonSet curve = new PgPolygonSet(2);
		curve.setNumVertices(3);
		curve.setVertices(points.getVertices());
		curve.setNumPolygons(1);
		curve.setPolygon(0, new PiVector(0, 1, 2, 0));
		for (PgPointSet geom : new PgPointSet[] {curve, points}) {
			File file = File.createTempFile("curve", ".fe");
			file.deleteOnExit();
			assertTrue(new PgLoader().saveGeometry(new PgGeometry[] {geom}, file.getPath()));
			PgPolygonSet back = (PgPolygonSet)new PgLoader().loadGeometry(file.getPath())[0];
			assertEquals(geom.getNumVertices(), back.getNumVertices());
			assertEquals(geom == curve ? 3 : 0, back.getNumPolygons());
		}
	}

	/** The side and the caps of a VRML cylinder or cone are joined along their seams into a closed surface. */
	@Test
	public void wrlCylinderAndConeAreClosed() throws Exception {
		File file = File.createTempFile("solids", ".wrl");
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		w.write("#VRML V2.0 utf8\nShape { geometry Cylinder { radius 1 height 2 } }\nShape { geometry Cone { bottomRadius 1 height 2 } }\n");
		w.close();
		PgGeometry[] geom = new PgLoader().loadGeometry(file.getPath());
		for (int i = 0; i < 2; i++) {
			PgElementSet solid = (PgElementSet)geom[i];
			solid.makeBoundary();
			assertEquals(0, solid.getNumBoundaries());
		}
	}

	/** An Evolver file whose vertex and edge numbers have gaps keeps each vertex at its number, so the faces find their corners. */
	@Test
	public void feWithGapsInNumberingOpens() throws Exception {
		PgElementSet square = (PgElementSet)new PgLoader().loadGeometry(writeFile("gaps", ".fe",
			"vertices\n1 0 0 0\n2 1 0 0\n4 1 1 0\n5 0 1 0\n" +
			"edges\n1 1 2\n2 2 4\n3 4 5\n4 5 1\n6 1 4\n" +
			"faces\n1 1 2 -6\n2 6 3 4\n"))[0];
		assertEquals(5, square.getNumVertices());
		assertEquals(2, square.getNumElements());
		assertArrayEquals(new int[] {0, 1, 3}, square.getElement(0).m_data);
		assertArrayEquals(new int[] {0, 3, 4}, square.getElement(1).m_data);
		assertArrayEquals(new double[] {1., 1., 0.}, square.getVertex(3).m_data, 0.);
	}

	/** The colour of an Evolver edge goes to that edge also when a tension comes before it. */
	@Test
	public void feEdgeColorAfterTensionGoesToItsEdge() throws Exception {
		PgPolygonSet curve = (PgPolygonSet)new PgLoader().loadGeometry(writeFile("string", ".fe",
			"STRING\nvertices\n1 0 0 0\n2 1 0 0\n3 1 1 0\n" +
			"edges\n1 1 2 tension 2 color red\n2 2 3\n"))[0];
		assertEquals(2, curve.getNumPolygons());
		assertEquals(Color.red, curve.getPolygonColor(0));
		assertNotEquals(Color.red, curve.getPolygonColor(1));
	}

	/** An ANSYS file whose element block ends with the file, without its closing -1 line, opens as the cube. */
	@Test
	public void ansWithoutEndOfElementBlockOpens() throws Exception {
		String cube = new String(Files.readAllBytes(new File("models/cube.ans").toPath()), "ISO-8859-1");
		PgGeometry[] geom = new PgLoader().loadGeometry(writeFile("cube", ".ans", cube.substring(0, cube.lastIndexOf('\n', cube.lastIndexOf("-1"))+1)));
		assertNotNull(geom);
		assertEquals(8, ((PgTetraSet)geom[0]).getNumVertices());
		assertEquals(6, ((PgTetraSet)geom[0]).getNumTetras());
	}

	/** Files that break off before their data or within their node block, or give a boundary code that is no octal number, open as no geometry. */
	@Test
	public void brokenAnsAndBdFilesGiveNoGeometry() throws Exception {
		assertNull(new PgLoader().loadGeometry(writeFile("comb", ".ans", "COM,no node block\nN,1\n")));
		assertNull(new PgLoader().loadGeometry(writeFile("nodal", ".ans", "nodal list\nwithout header\n")));
		String cube = read("models/cube.ans");
		assertNull(new PgLoader().loadGeometry(writeFile("nodes", ".ans", cube.substring(0, cube.indexOf("N,R5.3")))));
		assertNull(new PgLoader().loadGeometry(writeFile("empty", ".bd", "bd 0 0 0 0 0\n0\n")));
		assertNull(new PgLoader().loadGeometry(writeFile("shape", ".bd", "bd 0 0 0 0 1\n4\n" +
			"0 0 0  0 0 0\n0 0 0  1 0 0\n0 0 0  1 1 0\n0 0 0  0 1 0\n" +
			"0 1 4 0 1 2 3 5 5 4 4\n8 0 0 0\n8 0 0 0\n8 0 0 0\n8 0 0 0\n")));
	}

	/** The pyramid opens as written from an OFF file whose last face line ends the file, and from a PLY file of double coordinates. */
	@Test
	public void offAndPlyVariantsOpenAsWritten() throws Exception {
		String off = read("models/pyramid.off");
		PgElementSet pyramid = (PgElementSet)new PgLoader().loadGeometry(writeFile("pyramid", ".off", off.trim()))[0];
		assertEquals(5, pyramid.getNumElements());
		assertFalse(pyramid.isShowingElementColors());
		assertFalse(pyramid.isShowingTransparency());

		String ply = read("models/pyramid.ply").replace("property float", "property double");
		pyramid = (PgElementSet)new PgLoader().loadGeometry(writeFile("pyramid", ".ply", ply))[0];
		assertArrayEquals(new double[] {0.5, 0.5, 1.}, pyramid.getVertex(4).m_data, 0.);
	}

	/** A PLY file that ends in its header and a binary STL file that ends within its facets open as no geometry. */
	@Test
	public void brokenPlyAndStlbFilesGiveNoGeometry() throws Exception {
		String ply = read("models/pyramid.ply");
		assertNull(new PgLoader().loadGeometry(writeFile("header", ".ply", ply.substring(0, ply.indexOf("end_header")))));
		byte[] stlb = Files.readAllBytes(new File("models/pyramid.stlb").toPath());
		File cut = File.createTempFile("cut", ".stlb");
		cut.deleteOnExit();
		Files.write(cut.toPath(), Arrays.copyOf(stlb, stlb.length-30));
		assertNull(new PgLoader().loadGeometry(cut.getPath()));
	}

	/** A VRML Transform rotates its children about its center, which stays in place. */
	@Test
	public void wrlTransformRotatesAboutItsCenter() throws Exception {
		String wrl = read("models/pyramid.wrl");
		wrl = wrl.replace("Shape {", "Transform { center 1 0 0 rotation 0 0 1 1.5707963267948966 children [ Shape {") + "] }\n";
		PgElementSet pyramid = (PgElementSet)new PgLoader().loadGeometry(writeFile("pyramid", ".wrl", wrl))[0];
		PdVector center = new PdVector(1., 0., 0., 1.);
		center.leftMultMatrix(pyramid.getModelMatrix());
		assertArrayEquals(new double[] {1., 0., 0., 1.}, center.m_data, 1.e-12);
	}

	/** The Normal node of a VRML face set without normalIndex gives the normals of its vertices. */
	@Test
	public void wrlNormalsGoToTheVertices() throws Exception {
		String wrl = read("models/pyramid.wrl").replace("coordIndex", "normal Normal { vector [ 0 1 0, 0 1 0, 0 1 0, 0 1 0, 0 1 0 ] }\n\t\tcoordIndex");
		PgElementSet pyramid = (PgElementSet)new PgLoader().loadGeometry(writeFile("pyramid", ".wrl", wrl))[0];
		for (int i = 0; i < 5; i++)
			assertArrayEquals(new double[] {0., 1., 0.}, pyramid.getVertexNormal(i).m_data, 0.);
	}

	/** A VRML spot light keeps its intensity; its cut off angle is the spot angle and its beam width the corona. */
	@Test
	public void wrlSpotLightKeepsIntensityAndAngles() throws Exception {
		String wrl = read("models/pyramid.wrl") + "SpotLight { intensity 0.5 beamWidth 0.4 cutOffAngle 0.8 }\n";
		PgLoader loader = new PgLoader();
		loader.loadGeometry(writeFile("pyramid", ".wrl", wrl));
		PvDisplayOption option = loader.getDisplayOption();
		assertArrayEquals(new double[] {0.5, 0.8, 0.4},
			new double[] {option.getLightIntensity(0), option.getLightAngle(0), option.getLightCorona(0)}, 0.);
	}

	/** A JVF geometry of a kind the loader does not know is skipped, and the ball before it opens alone. */
	@Test
	public void jvfWithUnknownGeometryOpensTheBall() throws Exception {
		String jvf = read("models/sphere.jvf").replace("</geometries>", "<geometry name=\"box\"><box/></geometry></geometries>");
		PgGeometry[] geom = new PgLoader().loadGeometry(writeFile("sphere", ".jvf", jvf));
		assertEquals(1, geom.length);
		assertEquals(153, ((PgPointSet)geom[0]).getNumVertices());
	}

	private static String read(String fileName) throws Exception {
		return new String(Files.readAllBytes(new File(fileName).toPath()), "ISO-8859-1");
	}

	private static String writeFile(String name, String ext, String content) throws Exception {
		File file = File.createTempFile(name, ext);
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		w.write(content);
		w.close();
		return file.getPath();
	}
}
