package zalneZo;

import jv.geom.PgElementSet;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

import jvx.geom.PgPolygonOnElementSet;

/**
 * Smoothing flow of polygons on a surface: each inner vertex moves along the discrete
 * curvature vector (p[v-1] + p[v+1])/2 - p[v], scaled by the weight of the vertex.
 * End points of open polygons do not move.
 */
public class PnPolygonSmoothFlow implements PnPolygonFrameVariationIf {
	protected PgElementSet	m_geom;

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
	}
}
