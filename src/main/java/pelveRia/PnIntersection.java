package pelveRia;

import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;

import jvx.geom.PwBary;

/**
 * Nearest points between two open polygons, given as edge index plus barycentric weights and found
 * by a local walk from the start vertices instead of testing every edge pair.
 */
public class PnIntersection {

	/**
	 * Intersect polygons by searching for the nearest points on both polygons,
	 * walking along the edges starting at the given vertices.
	 * 
	 * @param poly1
	 *            First polygon.
	 * @param v1
	 *            Start vertex for first polygon, negative for the middle vertex.
	 * @param poly2
	 *            Second polygon.
	 * @param v2
	 *            Start vertex for second polygon, negative for the middle vertex.
	 * @param outB1
	 *            Output: barycentric coordinates for first polygon.
	 * @param outB2
	 *            Output: barycentric coordinates for second polygon.
	 * @param outP
	 *            Output: average point between corresponding points of nearest
	 *            points on both polygons.
	 * @return distance between the nearest points, or -1 on error.
	 */
	public static double intersectPolygons(PgPolygon poly1, int v1,
			PgPolygon poly2, int v2, PdBary outB1, PdBary outB2, PdVector outP) {

		int numV1 = poly1.getNumVertices();
		int numV2 = poly2.getNumVertices();
		if (numV1 < 1 || numV2 < 1) {
			PsDebug.warning("Polygon is empty");
			return -1;
		}
		int dimV = poly1.getDimOfVertices();
		if (poly2.getDimOfVertices() != dimV) {
			PsDebug.warning("Dimension of vertices does not match");
			return -1;
		}

		// A polygon consisting of a single vertex is projected onto the other one.
		if (numV1 == 1) {
			// When the caller passes null, a local object is created so the projection can still
			// yield the distance; that local result is not returned. Edge 0 with weights (1, 0)
			// denotes the lone vertex.
			if (outB2 == null)
				outB2 = new PdBary(2);
			if (outB1 != null)
				outB1.set(0, 1, 0);
			if (outP == null)
				outP = new PdVector(dimV);
			PwBary.projectOntoPolygon(poly1.getVertex(0), poly2, outB2);
			PwBary.getVertex(outP, poly2, outB2);
			outP.blend(0.5, outP, 0.5, poly1.getVertex(0));
			// outP is the midpoint, so twice the distance to it equals the distance to the
			// projected point.
			return 2 * poly1.getVertex(0).dist(outP);
		}
		if (numV2 == 1) {
			if (outB1 == null)
				outB1 = new PdBary(2);
			if (outB2 != null)
				outB2.set(0, 1, 0);
			if (outP == null)
				outP = new PdVector(dimV);
			PwBary.projectOntoPolygon(poly2.getVertex(0), poly1, outB1);
			PwBary.getVertex(outP, poly1, outB1);
			outP.blend(0.5, outP, 0.5, poly2.getVertex(0));
			return 2 * poly2.getVertex(0).dist(outP);
		}

		// Middle vertex by integer division: 5 vertices give vertex 2, 4 vertices give vertex 1.
		if (v1 < 0)
			v1 = (numV1 - 1) / 2;
		if (v2 < 0)
			v2 = (numV2 - 1) / 2;

		PdVector h = new PdVector(2);
		boolean improved = true;
		// A candidate replaces the previous one only when it is strictly nearer, so dist only ever
		// decreases.
		double dist = Double.POSITIVE_INFINITY;
		double s = 0;
		double t = 0;
		// Each pass tests up to four edge pairs meeting at v1 and v2, forward or backward on each
		// polygon. The walk moves to a neighbour vertex only when the nearest point lies at the
		// far end of an edge; otherwise the loop stops.
		while (improved) {
			improved = false;

			// compute nearest point from segment s to segment t.
			PdVector sstart = poly1.getVertex(v1);
			PdVector tstart = poly2.getVertex(v2);

			int v1a = v1;
			int v2a = v2;

			double tah;
			if (v1 < numV1 - 1 && v2 < numV2 - 1) {
				tah = nearestLinesegmentToLinesegment(sstart,
						poly1.getVertex(v1 + 1), tstart,
						poly2.getVertex(v2 + 1), h);

				if (tah < dist) {
					dist = tah;
					s = h.m_data[0];
					t = h.m_data[1];
					improved = false;
					if (h.m_data[0] >= 1) {
						// Stepping forward is allowed only while v1 + 1 stays below the last
						// vertex, so v1 remains the start of an edge and getVertex(v1 + 1) below
						// stays valid; on the last edge s is clamped to 1.
						if (v1 < numV1 - 2) {
							v1a = v1 + 1;
							s = 0;
							improved = true;
						} else {
							s = 1;
						}
					}
					if (h.m_data[1] >= 1) {
						if (v2 < numV2 - 2) {
							v2a = v2 + 1;
							t = 0;
							improved = true;
						} else {
							t = 1;
						}
					}
				}
			}
			if (v1 < numV1 - 1 && v2 > 0) {
				tah = nearestLinesegmentToLinesegment(sstart,
						poly1.getVertex(v1 + 1), tstart,
						poly2.getVertex(v2 - 1), h);
				if (tah < dist) {
					dist = tah;
					s = h.m_data[0];
					t = h.m_data[1];
					improved = false;
					// restore v1a, v2a
					v1a = v1;
					v2a = v2;
					if (h.m_data[0] >= 1) {
						if (v1 < numV1 - 2) {
							v1a = v1 + 1;
							s = 0;
							improved = true;
						} else {
							s = 1;
						}
					}
					if (h.m_data[1] >= 1) {
						// On this pair the second segment runs from v2 back to v2 - 1, so a
						// parameter of 1 means vertex v2 - 1 itself.
						v2a = v2 - 1;
						t = 0;
						improved = true;
					} else {
						// Re-express the backward parameter on edge v2 - 1, which runs forward to
						// v2: t = 0.25 back from v2 becomes 0.75.
						v2a = v2 - 1;
						t = 1 - t;
					}
				}
			}
			if (v1 > 0 && v2 < numV2 - 1) {
				tah = nearestLinesegmentToLinesegment(sstart,
						poly1.getVertex(v1 - 1), tstart,
						poly2.getVertex(v2 + 1), h);
				if (tah < dist) {
					dist = tah;
					s = h.m_data[0];
					t = h.m_data[1];
					improved = false;
					// restore v1a, v2a
					v1a = v1;
					v2a = v2;
					if (h.m_data[0] >= 1) {
						v1a = v1 - 1;
						s = 0;
						improved = true;
					}
					if (h.m_data[1] >= 1) {
						if (v2 < numV2 - 2) {
							v2a = v2 + 1;
							t = 0;
							improved = true;
						} else {
							t = 1;
						}
					}
					if (h.m_data[0] < 1) {
						// Same re-indexing for the first polygon: s measured back from v1 becomes
						// 1 - s on edge v1 - 1.
						v1a = v1 - 1;
						s = 1 - s;
					}
				}
			}
			if (v1 > 0 && v2 > 0) {
				tah = nearestLinesegmentToLinesegment(sstart,
						poly1.getVertex(v1 - 1), tstart,
						poly2.getVertex(v2 - 1), h);
				if (tah < dist) {
					dist = tah;
					s = h.m_data[0];
					t = h.m_data[1];
					improved = false;
					// restore v1a, v2a
					v1a = v1;
					v2a = v2;
					if (h.m_data[0] >= 1) {
						v1a = v1 - 1;
						s = 0;
						improved = true;
					} else {
						v1a = v1 - 1;
						s = 1 - s;
					}
					if (h.m_data[1] >= 1) {
						v2a = v2 - 1;
						t = 0;
						improved = true;
					} else {
						v2a = v2 - 1;
						t = 1 - t;
					}
				}
			}
			// Moves are applied only after all four pairs, so every test in a pass starts from the
			// same vertices.
			v1 = v1a;
			v2 = v2a;
		}

		// Results refer to edge v with weights (1 - s, s) on its first and second vertex.
		if (outB1 != null) {
			outB1.set(v1, 1 - s, s);
		}
		if (outB2 != null) {
			outB2.set(v2, 1 - t, t);
		}
		if (outP != null) {
			// Half of the point on each polygon: s = 0.5, t = 0 give weights 0.25, 0.25, 0.5, 0.
			outP.blend(0.5 - s / 2, poly1.getVertex(v1), s / 2,
					poly1.getVertex(v1 + 1), 0.5 - t / 2, poly2.getVertex(v2),
					t / 2, poly2.getVertex(v2 + 1));
		}
		return dist;
	}

	/**
	 * Compute the nearest two points on two line segments. s will have two
	 * elements here: first = parameter for first segment, second = parameter
	 * for second segment.
	 * 
	 * @param sstart
	 *            First segment starts here,
	 * @param send
	 *            ends here.
	 * @param tstart
	 *            Second segment starts here,
	 * @param tend
	 *            ends here.
	 * @param s
	 *            Output: parameters of the nearest points.
	 * @return distance between the nearest points.
	 */
	private static double nearestLinesegmentToLinesegment(PdVector sstart,
			PdVector send, PdVector tstart, PdVector tend, PdVector s) {

		// This equals (send - sstart)·(tend - tstart); sc and tc are the squared segment lengths.
		double st = send.dot(tend) + sstart.dot(tstart)
				- (send.dot(tstart) + sstart.dot(tend));
		double sc = sstart.sqrDist(send);
		double tc = tstart.sqrDist(tend);
		// Gram determinant of the two directions; it is zero for parallel or zero-length segments.
		double div = sc * tc - st * st;

		// Required because the loop below accumulates into s.
		s.setConstant(0);
		// The line formulas are undefined here, so both parameters are 0 and only the start points
		// are compared.
		if (Math.abs(div) < 1e-10) {
			// the segments are almost parallel
			s.m_data[0] = s.m_data[1] = 0;
			return sstart.dist(tstart);
		}

		int dim = sstart.getSize();
		// Nearest points of the infinite lines: with r = tstart - sstart, s0 = (tc r·d1 - st
		// r·d2)/div and s1 = (st r·d1 - sc r·d2)/div.
		for (int i = dim - 1; i >= 0; i--) {
			s.m_data[0] += (tstart.m_data[i] - sstart.m_data[i])
					* ((send.m_data[i] - sstart.m_data[i]) * tc - st
							* (tend.m_data[i] - tstart.m_data[i]));
			s.m_data[1] += (sstart.m_data[i] - tstart.m_data[i])
					* ((tend.m_data[i] - tstart.m_data[i]) * sc - st
							* (send.m_data[i] - sstart.m_data[i]));
		}
		s.multScalar(1 / div);

		double mins = Double.POSITIVE_INFINITY; // minimum distance to the 4
												// lines
		double ms = s.m_data[0]; // parameter to the minimum
		double mt = s.m_data[1];

		// A line parameter outside [0, 1] puts the nearest point at a segment end; each violated
		// end is projected onto the other segment and the nearest wins. If both parameters lie
		// inside, the line solution stays.
		if (s.m_data[0] < 0) {
			double param = nearestPointToLinesegment(sstart, tstart, tend);
			double d = distBlend(sstart, tstart, tend, param);
			if (d < mins) {
				mins = d;
				ms = 0;
				mt = param;
			}
		}

		if (s.m_data[0] > 1) {
			double param = nearestPointToLinesegment(send, tstart, tend);
			double d = distBlend(send, tstart, tend, param);
			if (d < mins) {
				mins = d;
				ms = 1;
				mt = param;
			}
		}
		if (s.m_data[1] < 0) {
			double param = nearestPointToLinesegment(tstart, sstart, send);
			double d = distBlend(tstart, sstart, send, param);
			if (d < mins) {
				mins = d;
				ms = param;
				mt = 0;
			}
		}
		if (s.m_data[1] > 1) {
			double param = nearestPointToLinesegment(tend, sstart, send);
			double d = distBlend(tend, sstart, send, param);
			if (d < mins) {
				mins = d;
				ms = param;
				mt = 1;
			}
		}
		s.m_data[0] = ms;
		s.m_data[1] = mt;
		// The distance is recomputed from the final parameters, since mins is set only when a
		// parameter was out of range.
		double lengthX = 0;
		for (int i = 0; i < dim; i++) {
			double r = sstart.m_data[i] * (1 - s.m_data[0]) + s.m_data[0]
					* send.m_data[i] - (tstart.m_data[i] * (1 - s.m_data[1])
					+ s.m_data[1] * tend.m_data[i]);
			lengthX += r * r;
		}
		return Math.sqrt(lengthX);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// private section
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * Returns parameter of nearest point on a linesegment given a point
	 * position
	 * 
	 * @param p
	 *            Point to be projected on linesegment.
	 * @param start
	 *            Start of linesegment.
	 * @param end
	 *            End of linesegment.
	 * @return parameter in [0, 1] of the nearest point.
	 */
	private static double nearestPointToLinesegment(PdVector p, PdVector start,
			PdVector end) {
		double t = 0;
		int dim = p.getSize();
		for (int i = dim - 1; i >= 0; i--) {
			// difference in each coordinate
			t += (p.m_data[i] - start.m_data[i])
					* (end.m_data[i] - start.m_data[i]);
		}
		// A negative dot product means p lies before start, so 0 is returned before dividing.
		if (t < 0)
			return 0;
		// Dividing by the squared length gives the parameter; a point projecting onto the middle
		// gives 0.5.
		t /= start.sqrDist(end);
		if (t >= 1)
			return 1;
		return t;
	}

	/**
	 * Returns the distance of p to the point (1-t)*q + t*r.
	 * 
	 * @param p
	 *            Point to measure from.
	 * @param q
	 *            First point defining line.
	 * @param r
	 *            Second point defining line.
	 * @param t
	 *            Parameter to linear combination.
	 * @return distance.
	 */
	private static double distBlend(PdVector p, PdVector q, PdVector r, double t) {
		double lengthX = 0;
		int dim = p.getSize();
		for (int i = 0; i < dim; i++) {
			double tmp = p.m_data[i]
					- ((1 - t) * q.m_data[i] + t * r.m_data[i]);
			lengthX += tmp * tmp;
		}
		return Math.sqrt(lengthX);
	}
}
