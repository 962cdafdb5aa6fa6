package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.object.OpenWindows;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvViewer;

import jvx.curve.PgTube;
import jvx.numeric.PnDiriEnergy;
import jvx.project.PjWorkshop;
import jvx.project.PjWorkshop_IP;
import jvx.vector.PwRotDiv;

/** The entries of the jvx method menus give their results; needs a display (run under Xvfb). */
public class PgElementSet_MenuTest {
	/** Disposes the dialogs and gives back the viewer that the test assigns to the configuration. */
	@Rule
	public OpenWindows m_windows = new OpenWindows();

	/** Triangulated sphere with a rotational element based vector field. */
	static PgElementSet sphere() {
		PgElementSet g = PwCurvatureTest.sphere(1);
		g.setName("sphere");
		PgVectorField vf = new PgVectorField(3);
		vf.setBasedOn(PgVectorField.ELEMENT_BASED);
		g.addVectorField(vf);
		vf.setNumVectors(g.getNumElements());
		for (int i=0; i<g.getNumElements(); i++) {
			PdVector c = g.getCenterOfElement(null, i);
			vf.setVector(i, new PdVector(-c.getEntry(1), c.getEntry(0), 0.));
		}
		return g;
	}

	static void items(Menu menu, HashMap<String, MenuItem> map) {
		for (int i=0; i<menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			if (item instanceof Menu)
				items((Menu)item, map);
			else
				map.put(item.getLabel(), item);
		}
	}

	/** Number of edges that two elements run through in the same direction. */
	/** Picks a method of the Method menu of g and returns the dialog it opens. */
	static Window openMethodDialog(PgElementSet g, PvViewer viewer, int method) {
		HashMap<String, MenuItem> map = new HashMap<String, MenuItem>();
		items(g.fillMethodMenu(new Menu("Method"), viewer), map);
		MenuItem item = map.get(new PgElementSet_Menu().m_elementSetMethod[method]);
		HashSet<Window> before = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		item.getActionListeners()[0].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
		Window dialog = null;
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && !before.contains(w))
				dialog = w;
		return dialog;
	}

	static int numMisorientedEdges(PgElementSet g) {
		int num = 0;
		for (int i=0; i<g.getNumElements(); i++)
			for (int k=i+1; k<g.getNumElements(); k++)
				for (int a=0; a<3; a++)
					for (int b=0; b<3; b++)
						if (g.getElement(i).m_data[a] == g.getElement(k).m_data[b]
								&& g.getElement(i).m_data[(a+1)%3] == g.getElement(k).m_data[(b+1)%3])
							num++;
		return num;
	}

	/** A third triangle on the first edge of element 0, to a new vertex. */
	static void addNonManifoldEdge(PgElementSet g) {
		int v = g.addVertex(new PdVector(0., 0., 2.));
		PiVector e = g.getElement(0);
		g.addElement(new PiVector(e.m_data[1], e.m_data[2], v));
		g.makeNeighbour();
	}

	/** The inspectors of workshops in a window, in the order they are laid out. */
	static String inspectors(Container c, PgElementSet g) {
		String names = "";
		for (Component k : c.getComponents()) {
			if (k instanceof PjWorkshop_IP) {
				Object ws = ((PjWorkshop_IP)k).getFather();
				assertSame(g, ws instanceof PwMarkWithSphere ? ((PwMarkWithSphere)ws).m_geom : ((PjWorkshop)ws).getGeometry());
				names += " "+k.getClass().getSimpleName();
			} else if (k instanceof Container)
				names += inspectors((Container)k, g);
		}
		return names;
	}

	interface Check { void check(PgElementSet g, PvDisplayIf disp, Window dialog) throws Exception; }

	/** The geometry of the display with the given name, or null. */
	static PgGeometryIf named(PvDisplayIf disp, String name) {
		for (PgGeometryIf geom : disp.getGeometries())
			if (name.equals(geom.getName()))
				return geom;
		return null;
	}

	/**
	 * Each entry of the jvx method menus, clicked in the Method menu of the viewer on a sphere
	 * (42 vertices, 80 triangles), gives its result: an entry with a dialog shows the inspector of
	 * its workshop on the sphere; the others change the sphere, or a sphere with the fault that
	 * they remove.
	 */
	@Test
	public void methodsOfTheMenusGiveTheirResult() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		PvDisplayIf disp = viewer.getDisplay();
		PgElementSet_Menu m = new PgElementSet_Menu();
		String[] es = m.m_elementSetMethod, ps = m.m_pointSetMethod;
		HashMap<String, Consumer<PgElementSet>> fault = new HashMap<String, Consumer<PgElementSet>>();
		HashMap<String, Check> result = new HashMap<String, Check>();
		result.put(ps[PgPointSet_Menu.MTHD_ROTATE_VECTOR_FIELD], (g, d, w) -> {
			// turned about the normal of its triangle: n x v
			PdVector c = g.getCenterOfElement(null, 0);
			PdVector nv = PdVector.crossNew(g.getElementNormal(0), new PdVector(-c.getEntry(1), c.getEntry(0), 0.));
			assertEquals(0., PdVector.dist(nv, g.getVectorField(0).getVector(0)), 1.e-12);
		});
		result.put(ps[PgPointSet_Menu.MTHD_NORMALIZE_VECTOR_FIELD], (g, d, w) -> {
			for (int i=0; i<g.getNumElements(); i++)
				assertEquals(1., g.getVectorField(0).getVector(i).length(), 1.e-12);
		});
		// the vertices of triangle 0, which lost its neighbours, are boundary vertices of curvature 0,
		// the least: hue 0; the angle defect of a five-valent vertex is 0.8852 of the largest, that
		// of a six-valent one: hue 225 of 255
		fault.put(es[PgElementSet_Menu.MTHD_COLOR_FROM_GAUSS_CURVATURE], g -> g.getNeighbour(0).setConstant(-1));
		result.put(es[PgElementSet_Menu.MTHD_COLOR_FROM_GAUSS_CURVATURE], (g, d, w) -> {
			assertTrue(g.isShowingVertexColors() && g.isShowingElementColors());
			for (int v=0; v<12; v++)
				assertEquals(g.getElement(0).contains(v) ? Color.red : PdColor.hsv2rgb(225, 255, 255), g.getVertexColor(v));
		});
		result.put(es[PgElementSet_Menu.MTHD_MEAN_CURVATURE_NORMALS], (g, d, w) -> {
			// on the unit sphere the mean curvature normal of a vertex points outward along its radius
			assertTrue(g.isShowingVertexNormals());
			PdVector n = PdVector.copyNew(g.getVertexNormal(0));
			n.normalize();
			assertEquals(0., PdVector.dist(n, g.getVertex(0)), 1.e-12);
		});
		result.put(es[PgElementSet_Menu.MTHD_PRINCIPAL_CURVATURE], (g, d, w) -> {
			// the directions of greatest and least curvature and their opposites, tangent to the
			// unit sphere, of length about 1 as divided by the area of the vertex star; the
			// five-valent vertex 0 is umbilic
			assertEquals(5, g.getNumVectorFields());
			assertEquals("Min Principal Curvature Direction", g.getVectorField(4).getName());
			for (int i=0; i<g.getNumVertices(); i++)
				for (int k=1; k<3; k++) {
					PdVector v = g.getVectorField(k).getVector(i);
					assertEquals(0., v.dot(g.getVertex(i)), 1.e-12);
					assertEquals(1., v.length(), 0.11);
					assertEquals(0., PdVector.addNew(v, g.getVectorField(k+2).getVector(i)).length(), 0.);
				}
			assertEquals(g.getVectorField(1).getVector(0).length(), g.getVectorField(2).getVector(0).length(), 1.e-12);
		});
		result.put(es[PgElementSet_Menu.MTHD_NON_CONFORMING], (g, d, w) -> {
			// one vertex at the middle of each of the 120 edges
			assertFalse(g.isConforming());
			assertEquals(120, g.getNumVertices());
		});
		// the two entries that make a non-conforming sphere conforming give back its 42 vertices
		for (int mthd : new int[] {PgElementSet_Menu.MTHD_CONFORMING, PgElementSet_Menu.MTHD_NON_CONFORMING_TO_QUARTER}) {
			fault.put(es[mthd], PnConjugate::makeNonConforming);
			result.put(es[mthd], (g, d, w) -> {
				assertTrue(g.isConforming());
				assertEquals(42, g.getNumVertices());
				assertEquals(0., PdVector.dist(sphere().getVertex(7), g.getVertex(7)), 1.e-12);
			});
		}
		result.put(es[PgElementSet_Menu.MTHD_CONFORMING_TO_FULL], (g, d, w) -> assertEquals(240, g.getNumVertices()));
		// a non-conforming sphere made full: three vertices of its own for each of the 80 triangles
		fault.put(es[PgElementSet_Menu.MTHD_NON_CONFORMING_TO_FULL], PnConjugate::makeNonConforming);
		result.put(es[PgElementSet_Menu.MTHD_NON_CONFORMING_TO_FULL], (g, d, w) -> {
			assertTrue(g.isConforming());
			assertEquals(240, g.getNumVertices());
		});
		fault.put(es[PgElementSet_Menu.MTHD_MAKE_ORIENTATION], g -> {
			g.getElement(0).invert();
			g.makeNeighbour();
		});
		result.put(es[PgElementSet_Menu.MTHD_MAKE_ORIENTATION], (g, d, w) -> assertEquals(0, numMisorientedEdges(g)));
		// a band of six faces (five profile steps) along each side of each of the 80 triangles
		result.put(es[PgElementSet_Menu.MTHD_THICK_EDGES], (g, d, w) -> assertEquals(80*3*6, ((PgTube)named(d, "Edges of sphere")).getNumElements()));
		result.put(es[PgElementSet_Menu.MTHD_DIJKSTRA_STRIPES], (g, d, w) -> {
			// vertex 0 is the source: it lies at the bottom middle of the texture of its triangles
			for (int i=0; i<g.getNumElements(); i++) {
				int k = g.getElement(i).getIndexOf(0);
				if (k >= 0)
					assertEquals(0., PdVector.dist(new PdVector(0.5, 0.), g.getElementTextures()[i][k]), 0.);
			}
		});
		fault.put(es[PgElementSet_Menu.MTHD_SPLIT_TO_COMPONENTS], g -> {
			PgElementSet other = sphere();
			other.translate(new PdVector(3., 0., 0.));
			g.merge(other);
			g.makeNeighbour();
		});
		result.put(es[PgElementSet_Menu.MTHD_SPLIT_TO_COMPONENTS], (g, d, w) -> {
			// the other sphere, shifted by 3, is shown as a geometry of its own
			assertEquals(80, g.getNumElements());
			boolean bShown = false;
			for (PgGeometryIf geom : d.getGeometries())
				bShown |= geom != g && geom instanceof PgElementSet && ((PgElementSet)geom).getNumElements() == 80 && ((PgElementSet)geom).getVertex(0).getEntry(0) > 2.;
			assertTrue(bShown);
		});
		// the closed sphere whose triangle 0 lost its neighbours
		fault.put(es[PgElementSet_Menu.MTHD_FIX_BOUNDARY], g -> g.getNeighbour(0).setConstant(-1));
		result.put(es[PgElementSet_Menu.MTHD_FIX_BOUNDARY], (g, d, w) -> {
			assertTrue(g.checkNeighbour(false));
			assertEquals(0, g.getNumBoundaryEdges());
		});
		fault.put(es[PgElementSet_Menu.MTHD_REMOVE_MULTIPLE_ELEMENTS], g -> {
			g.addElement(new PiVector(g.getElement(0).m_data.clone()));
			g.makeNeighbour();
		});
		result.put(es[PgElementSet_Menu.MTHD_REMOVE_MULTIPLE_ELEMENTS], (g, d, w) -> assertEquals(80, g.getNumElements()));
		result.put(es[PgElementSet_Menu.MTHD_TEXTURE_PATCH], (g, d, w) ->
			assertEquals(0., PdVector.dist(new PdVector(0.5, 1.), g.getElementTextures()[0][2]), 0.));
		fault.put(es[PgElementSet_Menu.MTHD_MAKE_MANIFOLD], PgElementSet_MenuTest::addNonManifoldEdge);
		result.put(es[PgElementSet_Menu.MTHD_MAKE_MANIFOLD], (g, d, w) -> assertEquals(0, PwCleanMesh.getNumNonManifoldVertices(g)));
		fault.put(es[PgElementSet_Menu.MTHD_MAKE_MANIFOLD2], PgElementSet_MenuTest::addNonManifoldEdge);
		result.put(es[PgElementSet_Menu.MTHD_MAKE_MANIFOLD2], (g, d, w) -> assertTrue(PwCleanMesh.checkManifold(g, false)));
		fault.put(es[PgElementSet_Menu.MTHD_SPLIT_ALONG_POLYGON], g -> {
			for (int v : g.getElement(0).m_data)
				g.getVertex(v).setTag(PsObject.IS_SELECTED);
		});
		// cut out along its marked edges, triangle 0 takes copies of its three vertices
		result.put(es[PgElementSet_Menu.MTHD_SPLIT_ALONG_POLYGON], (g, d, w) -> assertEquals(45, g.getNumVertices()));
		result.put(es[PgElementSet_Menu.MTHD_COMPUTE_LOCAL_EXTREMA], (g, d, w) ->
			assertEquals(2, ((PgPointSet)named(d, "Potential Colors of sphere")).getNumVertices()));
		// dual: a vertex for each triangle, a pentagon or hexagon for each vertex
		result.put(es[PgElementSet_Menu.MTHD_DUAL], (g, d, w) -> {
			assertEquals(80, g.getNumVertices());
			assertEquals(42, g.getNumElements());
		});
		fault.put(es[PgElementSet_Menu.MTHD_CLOSE_HOLES], g -> g.removeElement(0));
		result.put(es[PgElementSet_Menu.MTHD_CLOSE_HOLES], (g, d, w) -> {
			assertEquals(80, g.getNumElements());
			assertEquals(0, g.getNumBoundaryEdges());
		});
		result.put(es[PgElementSet_Menu.MTHD_CHECK_ORIENTABILITY], (g, d, w) ->
			assertTrue(PsDebug.getConsole().getText().endsWith("Geometry is orientable\n")));
		fault.put(es[PgElementSet_Menu.MTHD_CHECK_MANIFOLD], PgElementSet_MenuTest::addNonManifoldEdge);
		result.put(es[PgElementSet_Menu.MTHD_CHECK_MANIFOLD], (g, d, w) ->
			assertTrue(PsDebug.getConsole().getText().contains("Non-Manifold edges: 1\n")));
		fault.put(es[PgElementSet_Menu.MTHD_REMOVE_DEGENERATE_ELEMENTS], g -> g.addElement(new PiVector(0, 0, 1)));
		result.put(es[PgElementSet_Menu.MTHD_REMOVE_DEGENERATE_ELEMENTS], (g, d, w) -> assertEquals(80, g.getNumElements()));
		// the explosion moves each geometry of the display at time t by t/50 times the way from the
		// center of its dialog to the geometry's center of gravity: the sphere, the one geometry, by
		// 0.5 to the right at the end time 100 when the center is entered 0.25 to the left of it
		result.put(es[PgElementSet_Menu.MTHD_EXPLODE_POLYTOPE], (g, d, w) -> {
			TextField x = OpenWindows.find(((PnExplode_Dialog)w).m_centerX.getInfoPanel(), TextField.class, null);
			x.setText(String.valueOf(g.getCenterOfGravity().getEntry(0)-0.25));
			for (ActionListener l : x.getActionListeners())
				l.actionPerformed(new ActionEvent(x, ActionEvent.ACTION_PERFORMED, x.getText()));
			OpenWindows.press(w, ">|");
			PgElementSet s = sphere();
			for (int i=0; i<g.getNumVertices(); i++) {
				PdVector v = s.getVertex(i);
				v.setEntry(0, v.getEntry(0)+0.5);
				assertEquals(0., PdVector.dist(v, g.getVertex(i)), 1.e-12);
			}
		});
		// the inspectors of the workshop that the entry opens on the sphere
		String[][] inspector = {
			{ps[PgPointSet_Menu.MTHD_EVOLVE], " PwEvolve_IP"}, {ps[PgPointSet_Menu.MTHD_IDENTIFY_VERTICES], " PwIdentifyVertices_IP"},
			{ps[PgPointSet_Menu.MTHD_NOISE], " PwNoise_IP"}, {ps[PgPointSet_Menu.MTHD_MODEL_VECTOR_FIELD], " PwVectorField_IP"},
			{ps[PgPointSet_Menu.MTHD_MARK_WITH_SPHERE], " PwMarkWithSphere_IP"}, {ps[PgPointSet_Menu.MTHD_TRANSFORM], " PwTransform_IP"},
			{es[PgElementSet_Menu.MTHD_MODELING], " PwModel_IP"}, {es[PgElementSet_Menu.MTHD_CELLOPERATOR], " PnCellOperator_IP"},
			{es[PgElementSet_Menu.MTHD_MINESWEEPER], " PnMinesweeper_IP"}, {es[PgElementSet_Menu.MTHD_SIMPLIFY], " PwSimplify_IP"},
			{es[PgElementSet_Menu.MTHD_CLIP], " PwClip_IP"}, {es[PgElementSet_Menu.MTHD_SHORTEST_GEODESIC], " PwGeodesic_IP"},
			{es[PgElementSet_Menu.MTHD_HODGE], " PwHodge_IP"}, {es[PgElementSet_Menu.MTHD_EXPLODE_ELEMENTSET], " PwExplode_IP"},
			{es[PgElementSet_Menu.MTHD_UNFOLD], " PwUnfold_IP"}, {es[PgElementSet_Menu.MTHD_REFINE], " PwRefineElementSet_IP"},
			{es[PgElementSet_Menu.MTHD_COMPUTE_INTEGRAL_LINE], " PwIntegralLine_IP PwIntegralLineSet_IP"},
			{es[PgElementSet_Menu.MTHD_MAKE_BOUNDARY], " PwBoundary_IP"}, {es[PgElementSet_Menu.MTHD_BOOLEAN_INTERSECTION], " PwIntersectElementSet_IP"},
			{es[PgElementSet_Menu.MTHD_PARAMETER_LINES], " PwParameterLines_IP"},
			{es[PgElementSet_Menu.MTHD_REEB], " PwReeb_IP"}, {es[PgElementSet_Menu.MTHD_GEODESICFLOW], " PwGeodesicFlow_IP"},
			{es[PgElementSet_Menu.MTHD_CONSTRUCTION_BLOCKS], " PwBlocks_IP"}, {es[PgElementSet_Menu.MTHD_TEXTURE_FROM_ROT_DIV], " PwRotDiv_IP"},
			{es[PgElementSet_Menu.MTHD_LIC], " PwLIC_IP"}, {es[PgElementSet_Menu.MTHD_SMOOTHING], " PwSmooth_IP"},
			{es[PgElementSet_Menu.MTHD_BURN_TEXTURE], " PwTexture_IP"}, {es[PgElementSet_Menu.MTHD_LOCAL_BUTTERFLY], " PwLocalButterfly_IP"},
			{es[PgElementSet_Menu.MTHD_MATCH_TRIANGLES], " PwMatching_IP"}, {es[PgElementSet_Menu.MTHD_SCALAR_FIELD], " PwScalarField_IP"},
			{es[PgElementSet_Menu.MTHD_ISOLINE], " PwIsoline_IP"}, {es[PgElementSet_Menu.MTHD_IDENTIFY_ELEMENTS], " PwIdentifyElements_IP"},
			{es[PgElementSet_Menu.MTHD_INTERSECT_WITH_FUNCTION], " PwIntersectWithFunction_IP"}, {es[PgElementSet_Menu.MTHD_SNAKE], " PwSnake_IP"},
			{es[PgElementSet_Menu.MTHD_SEEDS], " PwSeeds_IP"}, {es[PgElementSet_Menu.MTHD_CLEAN_MESH], " PwCleanMesh_IP"},
			{es[PgElementSet_Menu.MTHD_HISTOGRAM], " PwHistogram_IP"}};
		for (String[] entry : inspector)
			result.put(entry[0], (g, d, w) -> assertEquals(entry[0], entry[1], inspectors((Container)w, g)));
		// the energy of Minimize Energy is the Dirichlet energy
		result.put(es[PgElementSet_Menu.MTHD_MINIMIZE], (g, d, w) -> {
			assertEquals(" PwEnergy_IP", inspectors((Container)w, g));
			assertTrue(((PwEnergy)((PsDialog)w).getFather()).getEnergy() instanceof PnDiriEnergy);
		});

		// the two checks print to the console
		boolean bConsole = PsDebug.hasConsole();
		PsDebug.getConsole();
		int numRun = 0;
		try {
			for (String[] list : new String[][] {ps, es}) {
				for (final String label : list) {
					PgElementSet g = sphere();
					if (fault.containsKey(label))
						fault.get(label).accept(g);
					disp.addGeometry(g);
					disp.selectGeometry(g);
					HashMap<String, MenuItem> map = new HashMap<String, MenuItem>();
					items(g.fillMethodMenu(new Menu("Method"), viewer), map);
					final MenuItem item = map.get(label);
					// entries without a constant and the texture from (u,v) of parametrized surfaces are not offered
					if (item == null)
						continue;
					numRun++;
					HashSet<Window> before = new HashSet<Window>(Arrays.asList(Window.getWindows()));
					final Throwable[] err = new Throwable[1];
					Thread t = new Thread() {
						public void run() {
							try {
								for (ActionListener l : item.getActionListeners())
									l.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
							} catch (Throwable e) {
								err[0] = e;
							}
						}
					};
					t.start();
					t.join(20000);
					assertFalse(label, t.isAlive());
					assertNull(label, err[0]);
					Window dialog = null;
					for (Window w : Window.getWindows())
						if (w instanceof Dialog && w.isVisible() && !before.contains(w))
							dialog = w;
					assertTrue(label, result.containsKey(label));
					result.get(label).check(g, disp, dialog);
					for (Window w : Window.getWindows())
						if (w instanceof Dialog && !before.contains(w)) w.dispose();
					for (PgGeometryIf geom : disp.getGeometries())
						disp.removeGeometry(geom);
				}
			}
		} finally {
			if (!bConsole)
				PsDebug.disposeConsole();
		}
		assertEquals(65, numRun);
		viewer.destroy();
	}

	/**
	 * Refine of the Method menu, on the sphere with a third triangle on one of its 120 edges, splits
	 * an edge for each neighbour link: 119 edges between two triangles and 5 sides without neighbour,
	 * the edge of the three triangles once for each of them. Loop adds a vertex on each and makes
	 * four triangles of each of the 81; Barycentric adds one at each center too and makes six.
	 */
	@Test
	public void refineSplitsEdgeOfThreeTrianglesOncePerTriangle() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		PgElementSet g = sphere();
		addNonManifoldEdge(g);
		viewer.getDisplay().addGeometry(g);
		viewer.getDisplay().selectGeometry(g);
		Window dialog = openMethodDialog(g, viewer, PgElementSet_Menu.MTHD_REFINE);
		PwRefineElementSet_IP ip = OpenWindows.find(dialog, PwRefineElementSet_IP.class, null);
		ip.m_cLoop.setState(true);
		OpenWindows.press(dialog, PsConfig.getMessage(54160));
		assertEquals(43+124, g.getNumVertices());
		assertEquals(4*81, g.getNumElements());
		OpenWindows.press(dialog, PsConfig.getMessage(54161));
		ip.m_cBarycentric.setState(true);
		OpenWindows.press(dialog, PsConfig.getMessage(54160));
		assertEquals(43+81+124, g.getNumVertices());
		assertEquals(6*81, g.getNumElements());
		viewer.destroy();
	}

	@Test
	public void tubeAndJoinOfPolygonSetMenu() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		PvDisplayIf disp = viewer.getDisplay();
		// two polygons of which the second continues the first
		PgPolygonSet set = new PgPolygonSet(3);
		set.setNumVertices(3);
		for (int i=0; i<3; i++)
			set.setVertex(i, new PdVector(i, 0., 0.));
		set.setNumPolygons(2);
		set.setPolygon(0, new PiVector(0, 1));
		set.setPolygon(1, new PiVector(1, 2));
		disp.addGeometry(set);
		disp.selectGeometry(set);
		PgPolygonSet_Menu menu = new PgPolygonSet_Menu();
		menu.setViewer(viewer);
		menu.init(set);
		assertTrue(menu.applyMethod(menu.m_polygonSetMethod[PgPolygonSet_Menu.MTHD_GET_TUBE]));
		PgGeometryIf[] geom = disp.getGeometries();
		assertEquals(2, geom.length);
		// five faces around each of the two edges
		assertEquals(10, ((PgTube)geom[1]).getNumElements());
		assertTrue(menu.applyMethod(menu.m_polygonSetMethod[PgPolygonSet_Menu.MTHD_JOIN_EDGES]));
		assertEquals(1, set.getNumPolygons());
		assertEquals(3, set.getPolygon(0).getSize());
		viewer.destroy();
	}

	/**
	 * Explode Polytope of the Method menu on a planar mesh with two-dimensional vertices, the one
	 * geometry of the display, finds no three-dimensional point set to explode: it opens no dialog
	 * and leaves the mesh as it was.
	 */
	@Test
	public void explodePolytopeWithoutSpatialGeometryOpensNoDialog() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		PgElementSet plane = new PgElementSet(2);
		plane.computePlane(4, 4, 0., 0., 3., 3.);
		viewer.getDisplay().addGeometry(plane);
		viewer.getDisplay().selectGeometry(plane);
		HashMap<String, MenuItem> map = new HashMap<String, MenuItem>();
		items(plane.fillMethodMenu(new Menu("Method"), viewer), map);
		MenuItem item = map.get(new PgElementSet_Menu().m_elementSetMethod[PgElementSet_Menu.MTHD_EXPLODE_POLYTOPE]);
		HashSet<Window> before = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		item.getActionListeners()[0].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
		for (Window w : Window.getWindows())
			assertFalse(w instanceof Dialog && w.isVisible() && !before.contains(w));
		assertEquals(0., PdVector.dist(new PdVector(3., 3.), plane.getVertex(15)), 0.);
		viewer.destroy();
	}

	/**
	 * Texture from Rot/Div of the Method menu, with the edge rotation divided by area chosen, on a
	 * plane whose triangles all carry the vector (1, 2, 0), a field without rotation: each corner
	 * of each triangle, those at the boundary too, gets the zero color in the middle of the texture.
	 */
	@Test
	public void edgeRotationByAreaOfConstantFieldOnPlaneIsZero() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(4, 4, 0., 0., 3., 3.);
		PgElementSet.triangulate(plane);
		plane.makeNeighbour();
		PgVectorField vf = new PgVectorField(3);
		vf.setBasedOn(PgVectorField.ELEMENT_BASED);
		plane.addVectorField(vf);
		vf.setNumVectors(plane.getNumElements());
		for (int i=0; i<plane.getNumElements(); i++)
			vf.setVector(i, new PdVector(1., 2., 0.));
		viewer.getDisplay().addGeometry(plane);
		viewer.getDisplay().selectGeometry(plane);
		Window dialog = openMethodDialog(plane, viewer, PgElementSet_Menu.MTHD_TEXTURE_FROM_ROT_DIV);
		Choice field = OpenWindows.find(dialog, Choice.class, null);
		field.select(PwRotDiv.EDGE_ROTATION_AREA);
		for (ItemListener l : field.getItemListeners())
			l.itemStateChanged(new ItemEvent(field, ItemEvent.ITEM_STATE_CHANGED, field.getSelectedItem(), ItemEvent.SELECTED));
		OpenWindows.press(dialog, PsConfig.getMessage(54327));
		for (int i=0; i<plane.getNumElements(); i++)
			for (int j=0; j<3; j++)
				assertEquals(0.5, plane.getElementTextures()[i][j].getEntry(1), 0.);
		viewer.destroy();
	}
}
