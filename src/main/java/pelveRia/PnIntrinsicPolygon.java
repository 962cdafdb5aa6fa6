package pelveRia;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwBary;

/**
 * Resampling and point lookup for polygons whose vertices are barycentric coordinates on an
 * element set.
 */
public class PnIntrinsicPolygon {

	/**
	 * Generate evenly sized edges of approximately the given length.
	 * 
	 * @param poly
	 *            Input polygon.
	 * @param newEdgeLen
	 *            Desired length of the edges.
	 * @return resampled polygon, or null if the polygon is too short.
	 */
	public static PgPolygonOnElementSet resamplePolygon(
			PgPolygonOnElementSet poly, double newEdgeLen) {
		int numPolyV = poly.getNumVertices();
		double wholeLen = poly.getLength();
		if (numPolyV < 1 || wholeLen < 1e-10) {
			PsDebug.warning("Polygon too short");
			return null;
		}
		// Clamping keeps at least two output vertices.
		if (newEdgeLen > wholeLen) {
			newEdgeLen = wholeLen;
		}
		// Rounded edge count plus one; the step is recomputed so edges split the length evenly:
		// length 10 with 3 gives 4 vertices and step 10/3.
		int newNumV = (int) Math.round(wholeLen / newEdgeLen) + 1;
		return resamplePolygon_(poly, newNumV, wholeLen / (newNumV - 1));
	}

	/**
	 * Generate regularly sampled polygon having a fixed number of vertices.
	 * 
	 * @param poly
	 *            Input polygon.
	 * @param newNumV
	 *            Sample number of vertices.
	 * @return resampled polygon, or null on error.
	 */
	public static PgPolygonOnElementSet resamplePolygon(
			PgPolygonOnElementSet poly, int newNumV) {
		int numPolyV = poly.getNumVertices();
		double wholeLen = poly.getLength();
		if (numPolyV < 1 || wholeLen < 1e-10) {
			PsDebug.warning("Polygon too short");
			return null;
		}
		if (newNumV < 2) {
			PsDebug.warning("Must resample to at least 2 vertices");
			return null;
		}
		return resamplePolygon_(poly, newNumV, wholeLen / (newNumV - 1));
	}

	// private stuff
	private static PgPolygonOnElementSet resamplePolygon_(
			PgPolygonOnElementSet poly, int newNumV, double stepLen) {
		PgElementSet geom = poly.getGeometry();
		PgPolygonOnElementSet out = new PgPolygonOnElementSet(geom);
		out.setName(poly.getName());
		out.setNumVertices(newNumV);
		// The first vertex is copied from the input so that endpoint is kept exactly.
		out.setVertexBary(0, poly.getVertexBary(0));
		PdBary polyBary = new PdBary(2);
		double t = 0;
		int polyV = 0;
		// polyBary holds the walk position as edge polyV with weight 1 - t on its first vertex.
		polyBary.set(polyV, 1 - t, t);
		int numPolyV = poly.getNumVertices();
		for (int i = 1; i < newNumV; i++) {
			t = 1 - polyBary.m_data[0];
			double advanceLeft = stepLen;
			for (; polyV < numPolyV - 1; polyV++) {
				PdVector nextVertex = poly.getVertex(polyV + 1);
				PdVector prevVertex = poly.getVertex(polyV);
				double edgeLen = prevVertex.dist(nextVertex);
				// Zero-length edges are skipped to avoid dividing by their length.
				if (edgeLen < 1e-10) {
					continue;
				}
				t = t + advanceLeft / edgeLen;
				if (t <= 1) {
					break;
				} else {
					// Overshoot carries into the next edge: edge length 2, t = 0.5 and step 3 give
					// t = 2 and 2 units left.
					advanceLeft = (t - 1) * edgeLen;
					t = 0;
					continue;
				}
			}
			// Running past the last vertex clamps to the end of the last edge.
			if (polyV == numPolyV - 1) {
				polyBary.set(numPolyV - 2, 0, 1);
			} else {
				polyBary.set(polyV, 1 - t, t);
			}
			out.setVertexBary(i, getPoint(poly, polyBary));
		}
		// Overwrites the last sample so rounding in the step cannot move the endpoint.
		out.setVertexBary(newNumV - 1, poly.getVertexBary(numPolyV - 1));

		return out;
	}

	/**
	 * Get barycentric coordinates for point on poly.
	 * 
	 * @param poly
	 *            Intrinsic polygon.
	 * @param bary
	 *            Barycentric coordinates: Index into which edge plus remaining
	 *            barycentric coordinate of the point given for first vertex of
	 *            this edge.
	 * @return barycentric coordinates of the point, or null if out of range.
	 */							
	public static PdBary getPoint(PgIntrinsicPolygon poly, PdBary bary) {
		int numV = poly.getNumVertices();
		int i = bary.getElementInd();
		if (i >= numV - 1 || bary.m_data[0] < 0 || bary.m_data[0] > 1) {
			PsDebug.warning("Barycentric coordinates out of range");
			return null;
		}
		PdBary prevV = PdBary.copyNew(poly.getVertexBary(i));
		PdBary nextV = PdBary.copyNew(poly.getVertexBary(i + 1));
		// The two vertices may lie on different elements; they are first expressed on a common
		// element (tolerance 0.001) so their weights can be blended.
		PwBary.makeCommonBaryDescription(poly.getGeometry(), prevV, nextV, 0.001);
		prevV.blend(bary.m_data[0], prevV, 1 - bary.m_data[0], nextV);

		return prevV;
	}

	/**
	 * Get barycentric coordinates for point on poly.
	 * 
	 * @param poly
	 *            Polygon on element set.
	 * @param bary
	 *            Barycentric polygon coordinates: Index into which edge plus
	 *            remaining barycentric coordinate of the point given for first
	 *            vertex of this edge.
	 * @return barycentric coordinates of the point, or null if out of range.
	 */							
	public static PdBary getPoint(PgPolygonOnElementSet poly, PdBary bary) {
		int numV = poly.getNumVertices();
		int i = bary.getElementInd();
		if (i < 0 || i >= numV - 1 || bary.m_data[0] < 0 || bary.m_data[0] > 1) {
			PsDebug.warning("Barycentric coordinates out of range");
			return null;
		}
		PgElementSet geom = poly.getGeometry();
		PdBary prevV = PdBary.copyNew(poly.getVertexBary(i));
		PdBary nextV = PdBary.copyNew(poly.getVertexBary(i + 1));
		PdVector point = PwBary.getVertex(null, geom, prevV);
		PdVector nPoint = PwBary.getVertex(null, geom, nextV);
		// m_data[0] is the weight of vertex i.
		point.blend(bary.m_data[0], point, 1 - bary.m_data[0], nPoint);
		PdBary outBary = new PdBary(3);
		// The blended point may leave the surface, so it is projected back onto geom; prevV is
		// passed with equal weights 1/3.
		prevV.set(1. / 3, 1. / 3, 1. / 3);
		new PnProjection().projectLocal(geom, prevV, point, null, true, outBary, null);

		return outBary;
	}
}
