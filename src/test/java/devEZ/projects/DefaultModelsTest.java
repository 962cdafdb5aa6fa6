package devEZ.projects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Test;

import devEZ.projects.voronoiDelaunay.PaHull2VD;
import jv.geom.PgPointSet;
import jv.project.AppletRun;
import jv.viewer.PvDisplay;
import jv.viewer.PvViewer;

public class DefaultModelsTest {
	/** Sets the code base to the repository root, where the applet finds its models, and restores the configuration. */
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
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
