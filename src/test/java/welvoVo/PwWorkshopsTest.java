package welvoVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.loader.PgLoader;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PwWorkshopsTest {

	/** Planar grid on [0,1]^2 with its centre vertex moved. */
	private static PgElementSet disturbedGrid() {
		PgElementSet grid = new PgElementSet(3);
		grid.computePlane(5, 5, 0., 0., 1., 1.);
		grid.makeNeighbour();
		grid.makeVertexNormals();
		grid.getVertex(12).m_data[0] += 0.1;
		return grid;
	}

	/**
	 * Mesh Regularity, Smooth with "Only tangential" off and no projection, on the unit cube of
	 * models/cube.byu, loaded without normals, so it gets them from its faces: a step moves each
	 * vertex a tenth of the way to the centroid of its link, the three vertices along its edges,
	 * all at distance 1 and so of the same weight. That centroid lies a third of the side along the
	 * diagonal from the vertex, so the cube keeps its centre and its side shrinks by 1-0.2/3 in
	 * each of the 20 steps. Only tangential, the default, removes this move along the vertex
	 * normal, the diagonal, and the cube stays.
	 */
	@Test
	public void smoothShrinksTheCubeAboutItsCentre() {
		double side = Math.pow(1.-0.2/3., 20);
		for (boolean tangential : new boolean[] {false, true}) {
			PgElementSet cube = (PgElementSet)new PgLoader().loadGeometry("models/cube.byu")[0];
			PdVector[] start = PdVector.copyNew(cube.getVertices(), 8);
			PwCentroidRegularization ws = new PwCentroidRegularization();
			ws.setGeometry(cube);
			ws.setAutoProject(false);
			ws.setOnlyTangential(tangential);
			ws.smoothCentroid(false);
			for (int v = 0; v < 8; v++)
				for (int k = 0; k < 3; k++)
					assertEquals(tangential ? start[v].m_data[k] : 0.5+(start[v].m_data[k]-0.5)*side,
						cube.getVertex(v).m_data[k], 1e-12);
		}
	}

	/**
	 * Flip edges on models/byu/Brezel_480.byu, which comes with vertex normals: after the flips the
	 * normals are those of the new triangles, the same as made afresh on a copy.
	 */
	@Test
	public void flipEdgesRebuildsTheNormals() {
		PgElementSet brezel = (PgElementSet)new PgLoader().loadGeometry("models/byu/Brezel_480.byu")[0];
		assertTrue(PwCentroidRegularization.flipEdges(brezel) > 0);
		PgElementSet fresh = (PgElementSet)brezel.clone();
		fresh.makeVertexNormals();
		for (int v = 0; v < brezel.getNumVertices(); v++)
			assertEquals(0., brezel.getVertexNormal(v).dist(fresh.getVertexNormal(v)), 1e-12);
	}

	@Test
	public void regularizeFacesMovesVertexToRegularPosition() {
		PgElementSet grid = disturbedGrid();
		double before = grid.getVertex(12).dist(new PdVector(0.5, 0.5, 0.));
		PwRegularizeFaces ws = new PwRegularizeFaces();
		ws.setGeometry(grid);
		for (int i = 0; i < 10; i++)
			ws.regularizeStep();
		assertTrue(grid.getVertex(12).dist(new PdVector(0.5, 0.5, 0.)) < before);
	}

	@Test
	public void planarizerReducesNonPlanarity() {
		PgElementSet quad = new PgElementSet(3);
		quad.setNumVertices(4);
		quad.setVertex(0, 0., 0., 0.2);
		quad.setVertex(1, 1., 0., -0.2);
		quad.setVertex(2, 1., 1., 0.2);
		quad.setVertex(3, 0., 1., -0.2);
		quad.setNumElements(1);
		quad.setElement(0, new PiVector(0, 1, 2, 3));
		quad.makeNeighbour();
		PwPlanarizer ws = new PwPlanarizer(quad);
		double first = ws.step();
		for (int i = 0; i < 20; i++)
			ws.step();
		assertTrue(ws.step() < first);
	}

	/**
	 * The planarity colours follow the vertices after a run that does not end on a multiple of 48
	 * steps and after a single step: they are those a new planarizer computes for the moved grid.
	 */
	@Test
	public void planarizerColoursShowTheLastStep() {
		PgElementSet quad = disturbedGrid();
		quad.getVertex(12).m_data[2] += 0.2;
		PwPlanarizer ws = new PwPlanarizer(quad);
		ws.m_numSteps.setValue(5);
		ws.start();
		assertEquals(new PwPlanarizer(quad).m_dyer.getValue(0), ws.m_dyer.getValue(0), 1e-12);
		ws.step();
		assertEquals(new PwPlanarizer(quad).m_dyer.getValue(0), ws.m_dyer.getValue(0), 1e-12);
	}

	@Test
	public void smoothPolySetSmoothesZigzag() {
		PgPolygonSet zigzag = new PgPolygonSet(3);
		zigzag.setNumVertices(5);
		for (int i = 0; i < 5; i++)
			zigzag.setVertex(i, i, (i % 2) * 0.5, 0.);
		zigzag.setNumPolygons(1);
		zigzag.setPolygon(0, new PiVector(new int[] { 0, 1, 2, 3, 4 }));
		PwSmoothPolySet ws = new PwSmoothPolySet();
		ws.setGeometry(zigzag);
		ws.smoothStep();
		double y = zigzag.getVertex(2).m_data[1];
		assertTrue(y > 0. && y < 0.5);
	}
}
