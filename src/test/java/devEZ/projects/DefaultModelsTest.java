package devEZ.projects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Test;

import devEZ.projects.neighborhoods.PjNeighborhoods;
import devEZ.projects.voronoiDelaunay.PaHull2VD;
import jv.geom.PgPointSet;
import jv.project.AppletRun;
import jv.project.PjProject;
import jv.viewer.PvDisplay;
import jv.viewer.PvViewer;
import syvaNo.pointSetDenoising.PjPointSetDenoising;

public class DefaultModelsTest {
	/** Sets the code base to the repository root, where the projects find their models, and restores it. */
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** Starts the project on the default model it names and returns the loaded geometry. */
	private static PgPointSet start(PjProject p) {
		p.setDisplay(new PvDisplay());
		p.start();
		return (PgPointSet)p.getGeometry();
	}

	/**
	 * PjNeighborhoods and the point set denoising of syvaNo start on the default models at the
	 * names their code gives relative to the code base: the 266 points of models/fandisk1.obj and
	 * the 386 of cube_noisy_0-3l.obj. The other projects' default models are checked by the tests
	 * of their jobs.
	 */
	@Test
	public void defaultModelsLoadAsTheirProjectsNeed() {
		assertEquals(266, start(new PjNeighborhoods()).getNumVertices());
		assertEquals(386, start(new PjPointSetDenoising()).getNumVertices());
	}

	/**
	 * PaHull2VD from its main() with model=models/devEZ/pts.jvx starts on the 24 points of that
	 * model, not on the 24 others of its default models/pts.obj.
	 */
	@Test
	public void hull2VDStartsOnGivenModel() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaHull2VD.main(new String[] {"model=models/devEZ/pts.jvx"});
		PvDisplay display = (PvDisplay)m_run.opened(PaHull2VD.class).getComponent(0);
		PgPointSet g = (PgPointSet)((PvViewer)display.getViewer()).getCurrentProject().getGeometry();
		assertEquals(24, g.getNumVertices());
		assertArrayEquals(new double[] {-0.524, 0.088}, g.getVertex(0).m_data, 0.);
		assertArrayEquals(new double[] {-0.298, 0.17}, g.getVertex(23).m_data, 0.);
	}
}
