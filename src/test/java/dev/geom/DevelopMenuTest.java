package dev.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Checkbox;
import java.awt.GraphicsEnvironment;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import jv.geom.PgElementSet;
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
 * With the dev archives, entries of the Develop submenu in the Method menu of the program started on
 * a shipped model; needs a display (run under Xvfb).
 */
public class DevelopMenuTest {

	/** Disposes the program's frame and the dialog of the entry and restores the configuration. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	/** Give the configuration back its archives. */
	@After
	public void restoreArchives() throws Exception {
		if (!GraphicsEnvironment.isHeadless())
			DevArchive.restore();
	}

	/** With the dev archives, start the program on the model, return its display. */
	private static PvDisplayIf start(String model) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DevArchive.enable();
		Class.forName("javaview").getMethod("main", String[].class)
			.invoke(null, (Object)new String[] {"model="+model, "embedded=true"});
		OpenWindows.awaitStarts();
		return ((PvViewer)PsConfig.getViewer()).getDisplay();
	}

	/**
	 * Deform using Cage on the planar points models/devEZ/pts.jvx: Compute Coordinates in the dialog
	 * of the entry succeeds, and moving the cage then moves every point by the same offset.
	 */
	@Test
	public void computedCoordinatesMoveThePointsWithTheCage() throws Exception {
		PvDisplayIf disp = start("models/devEZ/pts.jvx");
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

	/**
	 * Hausdorff Distance on the tetrahedron loaded twice, models/tetra.obj: with the manual cube size
	 * 0.2 the unit box of the tetrahedra holds exactly 5 cubes along each axis, and the distance of
	 * one tetrahedron to the other is 0.
	 */
	@Test
	public void distanceOfTetrahedronToItsCopyIsZero() throws Exception {
		start("models/tetra.obj;models/tetra.obj");
		PwHausdorffDistance_IP ip = (PwHausdorffDistance_IP)((PwHausdorffDistance)OpenWindows.choose("Develop", "Hausdorff Distance ...")).getInfoPanel();
		ip.m_listPassive.select(0);
		ip.m_listActive.select(1);
		Checkbox manual = OpenWindows.find(ip, Checkbox.class, "Manually select");
		manual.setState(true);
		for (ItemListener l : manual.getItemListeners())
			l.itemStateChanged(new ItemEvent(manual, ItemEvent.ITEM_STATE_CHANGED, manual, ItemEvent.SELECTED));
		OpenWindows.press(ip, "Compute Hausdorff distance");
		assertEquals("maximal dist: 0.0", ip.m_lResult.getText().split("\n")[0]);
	}

	/**
	 * Variational Shape Approximation on the torus models/primitive/Torus_1680.byu, of tube radius 1:
	 * the largest principal curvature of each element is about 1 in magnitude.
	 */
	@Test
	public void elementCurvaturesOfTorusAreTubeCurvature() throws Exception {
		start("models/primitive/Torus_1680.byu");
		PwApprox ws = (PwApprox)OpenWindows.choose("Develop", "Variational Shape Approximation...");
		for (int e=0; e<ws.m_elementMaxCurvature.getSize(); e++)
			assertEquals(1., Math.abs(ws.m_elementMaxCurvature.m_data[e]), .05);
	}

	/**
	 * Hausdorff Distance as Scalar Field on the tetrahedron loaded twice, models/tetra.obj, with one
	 * sample step: the pivot is refined to 10 vertices, and the field on the reference keeps one
	 * value for each of its 4 vertices.
	 */
	@Test
	public void referenceFieldKeepsOneValuePerReferenceVertex() throws Exception {
		start("models/tetra.obj;models/tetra.obj");
		PwHausdorffDistance ws = (PwHausdorffDistance)OpenWindows.choose("Develop", "Hausdorff Distance ...");
		PwHausdorffDistance_IP ip = (PwHausdorffDistance_IP)ws.getInfoPanel();
		ip.m_listPassive.select(0);
		ip.m_listActive.select(1);
		ws.m_sampleSteps.setValue(1);
		ip.m_scaFieldDist.setState(true);
		OpenWindows.press(ip, "Compute Hausdorff distance");
		PgElementSet ref = (PgElementSet)ip.m_geomList.elementAt(1);
		assertEquals(4, ref.getVectorField("Hausdoff Visualization at reference model").getNumVectors());
	}
}
