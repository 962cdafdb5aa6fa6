package devEZ.projects.cloudSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

public class PjCloudSystemTest {

	/** Geometry of the project's display with the given name. */
	private static PgGeometryIf find(PjCloudSystem project, String name) {
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if (name.equals(g.getName()))
				return g;
		return null;
	}

	/**
	 * PaCloudSystem with the twelve overlapping caps of models/cloudTests/Sphere.cl: the cloud
	 * graph is the dodecahedron (20 vertices where three clouds meet, a cycle of five per cloud),
	 * meshing gives one pentagon per cloud, in three triangles, and resampling inside each cloud's planar convex hull puts
	 * new points onto the sphere.
	 */
	@Test
	public void cloudsGiveGraphMeshAndResampling() {
		PjCloudSystem project = new PjCloudSystem("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.cloudGen_loadClouds();
		assertEquals(12, project.cs.getClouds().size());
		project.cloudGen_genClouds();
		assertEquals(20, project.cs.getGraph().getNumVertices());
		project.mesh_generateMeshing();
		assertEquals(12*3, ((PgElementSet)find(project, "Simplification")).getNumElements());
		project.recon_setResampling(true);
		project.recon_makeSurfaceReconstruction();
		PgPointSet resampling = (PgPointSet)find(project, "Resampling");
		assertTrue(resampling.getNumVertices() > 12);
		for (int i = 0; i < resampling.getNumVertices(); i++)
			assertEquals(1., resampling.getVertex(i).length(), 0.05);
	}
}
