package jvx.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgTetraSet;
import jv.loader.PgLoader;
import jv.project.PgGeometry;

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
}
