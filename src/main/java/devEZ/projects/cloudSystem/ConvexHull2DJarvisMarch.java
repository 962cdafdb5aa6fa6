package devEZ.projects.cloudSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Convex hull of points in the plane by Jarvis' march (gift wrapping). The hull is returned
 * as its corner points in counterclockwise order, starting at the leftmost lowest point;
 * points on a hull edge between two corners are left out.
 */
public class ConvexHull2DJarvisMarch {

	/** A point in the plane. */
	public static class Point {
		/** First coordinate. */
		public double x;
		/** Second coordinate. */
		public double y;

		/** Point with coordinates (x, y). */
		public Point(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Cross product of (b - a) and (c - a): positive if c lies left of the line from a to b,
	 * negative if right, zero if the three points are collinear.
	 */
	private static double cross(Point a, Point b, Point c) {
		return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
	}

	/** Squared distance of a and b. */
	private static double dist2(Point a, Point b) {
		return (b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y);
	}

	/**
	 * Computes the convex hull of the given points.
	 * @param	points	points in the plane, not changed
	 * @return	corners of the hull in counterclockwise order; a copy of the list if it has fewer than three points
	 */
	public static List<Point> convexHull(List<Point> points) {
		List<Point> hull = new ArrayList<Point>();
		int n = points.size();
		if (n < 3) {
			hull.addAll(points);
			return hull;
		}
		int start = 0;
		for (int i = 1; i < n; i++) {
			Point p = points.get(i);
			Point s = points.get(start);
			if (p.x < s.x || (p.x == s.x && p.y < s.y))
				start = i;
		}
		int current = start;
		do {
			Point p = points.get(current);
			hull.add(p);
			int next = -1;
			for (int i = 0; i < n; i++) {
				Point q = points.get(i);
				if (q.x == p.x && q.y == p.y)
					continue;
				if (next == -1) {
					next = i;
					continue;
				}
				double c = cross(p, points.get(next), q);
				// q right of p->next, or collinear and farther: q wraps tighter
				if (c < 0 || (c == 0 && dist2(p, q) > dist2(p, points.get(next))))
					next = i;
			}
			if (next == -1)
				break; // all points coincide
			current = next;
		} while (hull.size() < n && (points.get(current).x != hull.get(0).x || points.get(current).y != hull.get(0).y));
		return hull;
	}
}
