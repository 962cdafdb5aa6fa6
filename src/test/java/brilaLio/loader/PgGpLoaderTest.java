/*
 * Checks that the loaders carry parameterized geometry through files: a GP file written from one
 * surface reads back with its name, mesh sizes, covering order, texture and gaps, and a frame
 * field read from an NDF direction file, saved as FF file, reads into a second surface. Both tests
 * start from the triangulated 3x3 square with neighbours that makeGeom builds, and each writes
 * into its own temporary files, which are deleted on exit.
 */
package brilaLio.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import mineVik.PgCovering;

import brilaLio.geom.PgParamGeom;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

public class PgGpLoaderTest {

	/**
	 * Each call builds the same mesh, so an FF file saved from one result fits the vertex and
	 * element counts of another.
	 */
	private static PgParamGeom makeGeom() {
		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(3, 3, 0., 0., 1., 1.);
		PgElementSet.triangulate(plane);
		plane.makeNeighbour();
		PgParamGeom geom = new PgParamGeom();
		geom.copy(plane);
		geom.setName("square");
		return geom;
	}

	/**
	 * A parameterized surface written as GP file reads back with its mesh, covering, texture
	 * and gaps.
	 */
	@Test
	public void gpFileRoundTrip() throws Exception {
		PgParamGeom geom = makeGeom();
		geom.setCovering(new PgCovering(geom, 4));
		int numE = geom.getNumElements();
		PdVector[][] tex = new PdVector[numE][3];
		for (int e=0; e<numE; e++)
			for (int k=0; k<3; k++)
				tex[e][k] = new PdVector(e, k+0.5);
		geom.setParamTexture(tex);
		// The second gap is negative and is compared exactly, so it must be read back without
		// rounding.
		geom.setGaps(new PdVector(1., -2.));
		File file = File.createTempFile("param", ".gp");
		file.deleteOnExit();
		assertTrue(new PgGpLoader().writeGeometries(new PgParamGeom[] {geom}, file.getPath()));
		PgParamGeom[] read = new PgGpLoader().loadGeometries(file.getPath());
		assertEquals(1, read.length);
		assertEquals("square", read[0].getName());
		assertEquals(geom.getNumVertices(), read[0].getNumVertices());
		assertEquals(numE, read[0].getNumElements());
		assertEquals(4, read[0].getCovering().getSymmetryOrder());
		assertEquals(0., read[0].getParamTexture()[numE-1][2].dist(tex[numE-1][2]), 1e-12);
		assertEquals(-2., read[0].getGaps().m_data[1], 0.);
	}

	/**
	 * A frame field written as FF file reads back, and an NDF direction field gives the frame of
	 * its direction and the quarter turn of it.
	 */
	@Test
	public void frameFieldFiles() throws Exception {
		PgParamGeom geom = makeGeom();
		int numE = geom.getNumElements();
		File ndf = File.createTempFile("dir", ".ndf");
		ndf.deleteOnExit();
		FileWriter w = new FileWriter(ndf);
		// The header line starts with the element count, and one direction line per element
		// follows it, here the same x direction for all.
		w.write(numE+" 4\n");
		for (int e=0; e<numE; e++)
			w.write("1 0 0\n");
		w.close();
		assertTrue(new PgNdfLoader().read(ndf.getPath(), geom));
		// The second field is the quarter turn of the x direction, so only the size of its y entry
		// is checked, not its sign.
		PdVector second = geom.getFrameField().getField(1).getVector(0);
		assertEquals(1., Math.abs(second.m_data[1]), 1e-12);
		File ff = File.createTempFile("frames", ".ff");
		ff.deleteOnExit();
		assertTrue(new PgFFLoader().saveFrameField(geom, ff.getPath()));
		PgParamGeom other = makeGeom();
		assertTrue(new PgFFLoader().read(ff.getPath(), other));
		assertNotNull(other.getFrameField());
		// All elements got the same direction, so the last element of the read field must equal
		// element 0 of the written one.
		assertEquals(0., other.getFrameField().getField(1).getVector(numE-1).dist(second), 1e-12);
		// a file for another mesh is refused
		assertTrue(!new PgFFLoader().read(ff.getPath(), new PgParamGeom()));
	}
}
