package devEZ.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import jv.object.CodeBase;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.loader.PgLoader;
import jv.object.PsConfig;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.viewer.PvDisplay;

public class DefaultModelsTest {

	/** The project finds its default model relative to the code base, the repository root. */
	@Rule
	public final CodeBase m_codeBase = new CodeBase();

	/** Starts the project on the default model it names and returns the loaded geometry. */
	private static PgPointSet start(PjProject p) {
		p.setDisplay(new PvDisplay());
		p.start();
		assertTrue(p.getName(), p.getGeometry() instanceof PgPointSet);
		return (PgPointSet) p.getGeometry();
	}

	/**
	 * Each project starts on the default model at the name its code gives, relative to the code
	 * base; those that cast it to an element set or read its vertex normals get a mesh with normals.
	 */
	@Test
	public void defaultModelsLoadAsTheirProjectsNeed() {
		PjProject[] mesh = {
			new devEZ.projects.normalWeightedNeighborhoods.SMIComparison.PjSMIExperiment(),
			new devEZ.projects.normalWeightedNeighborhoods.Coloring.PjNWNColoring(),
			new devEZ.projects.meshingAlg.PjComplex(),
			new devEZ.projects.meshingAlg.parallelTest.PjComplexParallel(),
			new dev.denoising.PointSetProc.PjPointSetProc()};
		for (PjProject p : mesh) {
			PgPointSet g = start(p);
			assertTrue(p.getName(), g instanceof PgElementSet && g.hasVertexNormals());
		}
		// The denoisers' load() overwrites their static default name, so their names are given here.
		PjProject[] points = {
			new devEZ.projects.fdm.PjFDM(),
			new devEZ.projects.neighborhoods.PjNeighborhoods(),
			new syvaNo.pointSetDenoising.PjPointSetDenoising(PsConfig.getCodeBase() + "\\cube_noisy_0-3l.obj")};
		for (PjProject p : points)
			assertTrue(p.getName(), start(p).getNumVertices() > 20);
		PgPointSet noisy = start(new zalveRel.AdaptivePointSetDenoising.PjAdaptivePointSetDenoising(
			PsConfig.getCodeBase() + "model/devil/noisy.obj"));
		PgGeometryIf orig = new PgLoader().loadGeometry("model/devil/orig.obj")[0];
		assertEquals(noisy.getNumVertices(), ((PgElementSet) orig).getNumVertices());
		assertEquals(2, start(new devEZ.projects.voronoiDelaunay.PjHull2VD()).getDimOfVertices());
	}

	/** PaHull2VD starts on the model it is given, not on its default. */
	@Test
	public void hull2VDStartsOnGivenModel() {
		PgPointSet g = start(new devEZ.projects.voronoiDelaunay.PjHull2VD("models/devEZ/pts.jvx"));
		assertEquals("Points", g.getName());
	}
}
