package devEZ.projects.cloudSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;

import jv.object.CodeBase;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjCloudSystemTest {

	/** The project finds its default model relative to the code base, the repository root. */
	@Rule
	public final CodeBase m_codeBase = new CodeBase();

	/** Geometry of the project's display with the given name. */
	private static PgGeometryIf find(PjCloudSystem project, String name) {
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if (name.equals(g.getName()))
				return g;
		return null;
	}

	/**
	 * PaCloudSystem on its default model, the closed cylinder models/cloudTests/fandisk.obj of
	 * radius 1 between z = -0.6 and 0.6. Load reads its six clouds around the corners of an
	 * octahedron from fandisk.cl. Generate Cloud System &amp; Graph gives their dual, a cube: one
	 * vertex in each octant, the barycentre of the points that three clouds share, at radius 0.75
	 * and height 0.55, and one cycle of four per cloud. Generate Mesh splits each cycle in two
	 * triangles. Surface Reconstruction with resampling lifts a grid in each cloud's planar hull
	 * onto the quadratic fitted to the cloud, within 0.15 of the cylinder, whose rims are sharp.
	 */
	@Test
	public void defaultModelGivesCubeMeshAndResampling() {
		PjCloudSystem project = (PjCloudSystem)new PaCloudSystem().getProject();
		project.setDisplay(new PvDisplay());
		project.start();
		project.cloudGen_loadClouds();
		assertEquals(6, project.cs.getClouds().size());
		project.cloudGen_genClouds();
		PgPolygonSet graph = (PgPolygonSet)find(project, "Graph");
		assertEquals(8, graph.getNumVertices());
		assertEquals(6, graph.getNumPolygons());
		for (int i = 0; i < 6; i++)
			assertEquals(5, graph.getPolygon(i).getSize());
		project.mesh_generateMeshing();
		PgElementSet mesh = (PgElementSet)find(project, "Simplification");
		assertEquals(8, mesh.getNumVertices());
		assertEquals(12, mesh.getNumElements());
		for (int i = 0; i < 8; i++) {
			PdVector v = mesh.getVertex(i);
			assertEquals(0.75/Math.sqrt(2.), Math.abs(v.getEntry(0)), 1e-3);
			assertEquals(0.75/Math.sqrt(2.), Math.abs(v.getEntry(1)), 1e-3);
			assertEquals(0.55, Math.abs(v.getEntry(2)), 1e-3);
		}
		project.recon_setResampling(true);
		project.recon_makeSurfaceReconstruction();
		PgPointSet resampling = (PgPointSet)find(project, "Resampling");
		for (int i = 0; i < resampling.getNumVertices(); i++) {
			PdVector v = resampling.getVertex(i);
			double r = Math.hypot(v.getEntry(0), v.getEntry(1)), h = Math.abs(v.getEntry(2));
			double dist = r <= 1. && h <= 0.6 ? Math.min(1. - r, 0.6 - h)
				: Math.hypot(Math.max(r - 1., 0.), Math.max(h - 0.6, 0.));
			assertTrue(v.toShortString(), dist < 0.15);
		}
		// An 11 by 11 grid over each cloud's hull, of which the hull keeps more than half.
		int n = resampling.getNumVertices();
		assertTrue("resampled " + n, n > 6*121/2 && n <= 6*121);
	}

	/**
	 * PaCloudSystem on its default model: Load reads the six clouds of fandisk.cl; after Remove
	 * Cloud, Save, Reset and Load give back the five clouds left. The file is restored afterwards.
	 */
	@Test
	public void savedCloudsAreLoadedAgain() throws Exception {
		Path file = Paths.get("models/cloudTests/fandisk.cl");
		byte[] shipped = Files.readAllBytes(file);
		try {
			PjCloudSystem project = (PjCloudSystem)new PaCloudSystem().getProject();
			project.setDisplay(new PvDisplay());
			project.start();
			project.cloudGen_loadClouds();
			project.cloudGen_removeCloud();
			project.cloudGen_saveClouds();
			project.cloudGen_resetClouds();
			project.cloudGen_loadClouds();
			assertEquals(5, project.cs.getClouds().size());
		} finally {
			Files.write(file, shipped);
		}
	}
}
