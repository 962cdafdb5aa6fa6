package jv.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import jv.loader.PgLoader;
import jv.object.PsConfig;
import jv.vecmath.PdMatrix;
import jvx.geom.PwCurvature;

/** An element set as a surface: its f-vector, its default texture and the vertex normals its callers read. */
public class PgElementSetSurfaceTest {

	@Test
	public void printFVectorOfBrezelCountsEdgesAndFaces() {
		PgElementSet geom = (PgElementSet)new PgLoader().loadGeometry("models/brezel.jvx")[0];
		PgElementSet_Menu menu = new PgElementSet_Menu();
		menu.init(geom);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			menu.applyMethod(menu.m_pointSetMethod[PgPointSet_Menu.MTHD_PRINT_FVECTOR]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString(), buf.toString().contains("(1028, 3096, 2064)"));
		assertTrue(buf.toString(), buf.toString().contains(": -4"));
	}

	/**
	 * Method/Texture/Make Vertex Texture XY on the unit cube: the texture is the logo of the code
	 * base (64x64), and each vertex gets its x and y as texture coordinates.
	 */
	@Test
	public void makeVertexTextureLoadsDefaultTextureOfCodeBase() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// the code base of the program started in the repository root
		String codeBase = PsConfig.getCodeBase();
		PsConfig.setCodeBase(System.getProperty("user.dir")+File.separator);
		try {
			PgElementSet geom = (PgElementSet)new PgLoader().loadGeometry("models/cube.jvx")[0];
			PgElementSet_Menu menu = new PgElementSet_Menu();
			menu.init(geom);
			menu.applyMethod(menu.m_pointSetMethod[PgPointSet_Menu.MTHD_MAKE_VERTEX_TEXTURE_XY]);
			assertEquals(64, geom.getTexture().getImage().getWidth(null));
			for (int i=0; i<8; i++) {
				assertEquals(geom.getVertex(i).m_data[0], geom.getVertexTexture(i).m_data[0], 0.);
				assertEquals(geom.getVertex(i).m_data[1], geom.getVertexTexture(i).m_data[1], 0.);
			}
		} finally {
			PsConfig.setCodeBase(codeBase);
		}
	}

	@Test
	public void shapeOperatorOfSurfaceWithoutNormalsUsesAssuredNormals() {
		PgElementSet sphere = new PgElementSet(3);
		sphere.computeSphere(20, 20, 1.);
		PdMatrix made = PwCurvature.getShapeOperator(sphere, null)[210];
		// the same surface loaded without normals: getShapeOperator assures them
		sphere.setVertexNormals(null);
		PdMatrix assured = PwCurvature.getShapeOperator(sphere, null)[210];
		double trace = made.getEntry(0, 0)+made.getEntry(1, 1)+made.getEntry(2, 2);
		assertTrue(Math.abs(trace) > 1e-3);
		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				assertEquals(made.getEntry(i, j), assured.getEntry(i, j), 1e-12);
	}
}
