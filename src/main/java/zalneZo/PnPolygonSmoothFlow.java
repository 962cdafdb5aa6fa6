package zalneZo;

import jv.geom.PgElementSet;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwBary;

/**
 * Smoothing flow of polygons on a surface along a frame field. Each inner vertex moves by
 * the discrete curvature vector c = (p[v-1] + p[v+1])/2 - p[v], which straightens the
 * polygon; with the given weight w its part across the unit frame vector f at the vertex is
 * kept, that is the flow is w c + (1-w) (c . f) f. Weight 1 is free smoothing, weight 0
 * moves the vertex only along the frame. End points of open polygons do not move.
 */
public class PnPolygonSmoothFlow implements PnPolygonFrameVariationIf {
	protected PgElementSet	m_geom;
	private PdVector		m_frame = new PdVector(3);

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
		if (weight >= 1. || frameVectors == null || frameVectors[v] == null)
			return;
		PwBary.getVector(m_frame, m_geom, frameVectors[v]);
		double len = m_frame.length();
		if (len == 0.)
			return;
		m_frame.multScalar(1./len);
		double d = out.dot(m_frame);
		out.blend(weight, out, (1.-weight)*d, m_frame);
	}
}
