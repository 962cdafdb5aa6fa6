package devEZ.projects.cloudSystem;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import devEZ.projects.cloudSystem.ConvexHull2DJarvisMarch.Point;

public class ConvexHull2DJarvisMarchTest {

	/**
	 * The hull of a square with inner points, an edge midpoint and a repeated corner is its four
	 * corners, counterclockwise from the leftmost lowest one, as PjCloudSystem's inside test needs.
	 */
	@Test
	public void hullOfSquareIsCounterclockwiseCorners() {
		double[][] xy = {{.5, .5}, {1, 1}, {0, 1}, {.2, .7}, {1, 0}, {.5, 0}, {0, 0}, {1, 1}};
		List<Point> pts = new ArrayList<Point>();
		for (double[] p : xy)
			pts.add(new Point(p[0], p[1]));
		List<Point> hull = ConvexHull2DJarvisMarch.convexHull(pts);
		double[][] expected = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
		assertEquals(expected.length, hull.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], hull.get(i).x, 0.);
			assertEquals(expected[i][1], hull.get(i).y, 0.);
		}
	}

	/** Fewer than three points, and points that all coincide, give no polygon but the points. */
	@Test
	public void degenerateInput() {
		List<Point> two = new ArrayList<Point>();
		two.add(new Point(0, 0));
		two.add(new Point(1, 2));
		assertEquals(2, ConvexHull2DJarvisMarch.convexHull(two).size());
		List<Point> same = new ArrayList<Point>();
		for (int i = 0; i < 3; i++)
			same.add(new Point(3, 3));
		assertEquals(1, ConvexHull2DJarvisMarch.convexHull(same).size());
	}
}
