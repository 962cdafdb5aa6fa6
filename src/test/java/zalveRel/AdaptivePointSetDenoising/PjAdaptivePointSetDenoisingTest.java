package zalveRel.AdaptivePointSetDenoising;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.object.PsConfig;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

public class PjAdaptivePointSetDenoisingTest {

	/** Mean angle between the vertex normals of g and of orig at the same index. */
	static double error(PgElementSet g, PgElementSet orig) {
		g.makeVertexNormals();
		double e = 0.;
		for (int i=0; i<g.getNumVertices(); i++)
			e += PdVector.angle(g.getVertexNormal(i), orig.getVertexNormal(i));
		return e/g.getNumVertices();
	}

	/** PaAdaptivePointSetDenoising on its default models: the normals of the noisy devil turn towards those of the original. */
	@Test
	public void denoisingTurnsNormalsToOriginal() throws Exception {
		// the code base holding model/devil, as the program started in the repository root has it
		String codeBase = PsConfig.getCodeBase();
		PsConfig.setCodeBase(System.getProperty("user.dir")+File.separator);
		try {
			PjAdaptivePointSetDenoising p = new PjAdaptivePointSetDenoising();
			p.start();
			PgElementSet orig = (PgElementSet)new PgLoader().loadGeometry((PgGeometry[])null, "model/devil/orig.obj")[0];
			orig.makeVertexNormals();
			PgElementSet geom = (PgElementSet)p.m_pts;
			double before = error(geom, orig);
			p.pointSetDenoising();
			assertTrue(before + " " + error(geom, orig), error(geom, orig) < 0.8*before);
		} finally {
			PsConfig.setCodeBase(codeBase);
		}
	}

	/** PaAdaptivePointSetDenoising on a model other than the devil: the run ends without an error, its vertices moved. */
	@Test
	public void denoisingRunsOnOtherModel() {
		PjAdaptivePointSetDenoising p = new PjAdaptivePointSetDenoising("models/numeric/Octahedron_noisy_512.obj");
		p.start();
		PdVector[] before = PdVector.copyNew(p.m_pts.getVertices());
		p.pointSetDenoising();
		double moved = 0.;
		for (int i=0; i<before.length; i++)
			moved += PdVector.dist(before[i], p.m_pts.getVertex(i));
		assertTrue(String.valueOf(moved), moved > 0.);
	}
}
