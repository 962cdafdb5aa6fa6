package zalneZo;

import jv.geom.PgElementSet;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwBary;

/**
 * Smoothing flow of polygons on a surface along a frame field. Each inner vertex moves by
 * the blend, with the given weight, of the discrete curvature vector
 * (p[v-1] + p[v+1])/2 - p[v], which straightens the polygon, and of the alignment vector
 * -((p[v] - p[v-1]) . f) f with the unit frame vector f at the vertex, which brings the vertex
 * onto the line through its predecessor orthogonal to f. Weight 1 is pure smoothing, weight 0
 * pure alignment. End points of open polygons do not move.
 */
public class PnPolygonSmoothFlow implements PnPolygonFrameVariationIf {
	protected PgElementSet	m_geom;
	private PdVector		m_frame = new PdVector(3);
	private PdVector		m_align = new PdVector(3);

	public void setGeometry(PgElementSet geom) {
		m_geom = geom;
	}

	public void evalAmountOfFlow(PgPolygonOnElementSet poly, int v, PdBaryDir[] frameVectors,
			double weight, PdVector out) {
		int num = poly.getNumVertices();
		out.setConstant(0.);
		int prev = v-1, next = v+1;
		if (poly.isClosed()) {
			prev = (v-1+num)%num;
			next = (v+1)%num;
		} else if (prev < 0 || next >= num) {
			return;
		}
		out.add(poly.getVertex(prev), poly.getVertex(next));
		out.multScalar(0.5);
		out.sub(poly.getVertex(v));
		out.multScalar(weight);
		if (weight >= 1. || frameVectors == null || frameVectors[v] == null)
			return;
		PwBary.getVector(m_frame, m_geom, frameVectors[v]);
		double len = m_frame.length();
		if (len == 0.)
			return;
		m_frame.multScalar(1./len);
		m_align.sub(poly.getVertex(v), poly.getVertex(prev));
		double d = m_align.dot(m_frame);
		out.blend(1., out, -(1.-weight)*d, m_frame);
	}
}
