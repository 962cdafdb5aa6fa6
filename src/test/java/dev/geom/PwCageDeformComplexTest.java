package dev.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.object.DevArchive;
import jv.object.OpenWindows;
import jv.object.PsConfig;
import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;

/**
 * With the dev archives, Deform using Cage of the Develop entries in the Method menu of the program
 * started on the shipped planar points, models/devEZ/pts.jvx; needs a display (run under Xvfb).
 */
public class PwCageDeformComplexTest {

	/** Disposes the program's frame and the dialog of the entry and restores the configuration. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	/** Give the configuration back its archives. */
	@After
	public void restoreArchives() throws Exception {
		if (!GraphicsEnvironment.isHeadless())
			DevArchive.restore();
	}

	/**
	 * Compute Coordinates in the dialog of the entry succeeds, and moving the cage then moves every
	 * point by the same offset.
	 */
	@Test
	public void computedCoordinatesMoveThePointsWithTheCage() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DevArchive.enable();
		Class.forName("javaview").getMethod("main", String[].class)
			.invoke(null, (Object)new String[] {"model=models/devEZ/pts.jvx", "embedded=true"});
		OpenWindows.awaitStarts();
		PvDisplayIf disp = ((PvViewer)PsConfig.getViewer()).getDisplay();
		PgPointSet pts = (PgPointSet)disp.getSelectedGeometry();
		PdVector[] before = PdVector.copyNew(pts.getVertices());
		OpenWindows.press(((PsObject)OpenWindows.choose("Develop", "Deform using Cage (Complex Coord.)")).getInfoPanel(), "Compute Coordinates");
		PgPolygon cage = null;
		for (PgGeometryIf g : disp.getGeometries())
			if ("Deformation Cage".equals(g.getName()))
				cage = (PgPolygon)g;
		PdVector offset = new PdVector(.5, .25);
		for (int j=0; j<cage.getNumVertices(); j++)
			cage.getVertex(j).add(offset);
		cage.update(cage);
		for (int i=0; i<pts.getNumVertices(); i++) {
			assertEquals(before[i].m_data[0]+.5, pts.getVertex(i).m_data[0], 1.e-9);
			assertEquals(before[i].m_data[1]+.25, pts.getVertex(i).m_data[1], 1.e-9);
		}
	}
}
