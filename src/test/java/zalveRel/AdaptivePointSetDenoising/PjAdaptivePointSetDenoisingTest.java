package zalveRel.AdaptivePointSetDenoising;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgPointSet;

public class PjAdaptivePointSetDenoisingTest {

	/** Writes a triangulated 12x12 grid of the plane z=0 with noisy heights to a temporary OBJ file. */
	static String noisyPlane() throws java.io.IOException {
		java.io.File f = java.io.File.createTempFile("plane", ".obj");
		f.deleteOnExit();
		StringBuilder sb = new StringBuilder();
		int n = 12;
		for (int i=0; i<n; i++)
			for (int j=0; j<n; j++)
				sb.append("v "+i/(n-1.)+" "+j/(n-1.)+" "+0.01*Math.sin(7.*i+13.*j)+"\n");
		for (int i=0; i<n-1; i++)
			for (int j=0; j<n-1; j++) {
				int v = i*n+j+1;
				sb.append("f "+v+" "+(v+n)+" "+(v+n+1)+"\nf "+v+" "+(v+n+1)+" "+(v+1)+"\n");
			}
		java.nio.file.Files.write(f.toPath(), sb.toString().getBytes());
		return f.getPath();
	}

	/** Mean height of the points over the plane z=0. */
	static double error(PgPointSet g) {
		double e = 0.;
		for (int i=0; i<g.getNumVertices(); i++)
			e += Math.abs(g.getVertex(i).m_data[2]);
		return e/g.getNumVertices();
	}

	/** PaAdaptivePointSetDenoising: the points of a noisy plane move closer to it. */
	@Test
	public void denoisingMovesPointsToSurface() throws Exception {
		String file = noisyPlane();
		java.io.File base = java.nio.file.Files.createTempDirectory("base").toFile();
		java.io.File orig = new java.io.File(base, "model/devil/orig.obj");
		orig.getParentFile().mkdirs();
		java.nio.file.Files.copy(new java.io.File(file).toPath(), orig.toPath());
		String codeBase = jv.object.PsConfig.getCodeBase();
		jv.object.PsConfig.setCodeBase(base.getPath() + "/");
		PjAdaptivePointSetDenoising p = new PjAdaptivePointSetDenoising();
		p.load(file);
		double before = error(p.m_pts);
		p.pointSetDenoising();
		jv.object.PsConfig.setCodeBase(codeBase);
		assertTrue(error(p.m_pts) < 0.8*before);
	}
}
