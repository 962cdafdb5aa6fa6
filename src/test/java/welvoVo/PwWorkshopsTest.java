package welvoVo;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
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

	@Test
	public void centroidRegularizationMovesVertexToCentroid() {
		PgElementSet grid = disturbedGrid();
		double before = grid.getVertex(12).dist(new PdVector(0.5, 0.5, 0.));
		PwCentroidRegularization ws = new PwCentroidRegularization();
		ws.setGeometry(grid);
		ws.smoothCentroid(false);
		assertTrue(grid.getVertex(12).dist(new PdVector(0.5, 0.5, 0.)) < before);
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
