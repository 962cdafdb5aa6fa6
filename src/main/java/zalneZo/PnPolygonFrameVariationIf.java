package zalneZo;

import jv.geom.PgElementSet;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

import jvx.geom.PgPolygonOnElementSet;

/**
 * Variation of polygons on a surface which the polygon frame flow follows: it gives the
 * direction in which each polygon vertex moves.
 */
public interface PnPolygonFrameVariationIf {
	/** Set the surface on which the polygons lie. */
	public void setGeometry(PgElementSet geom);
	/**
	 * Compute the flow vector of vertex v of the polygon into out.
	 * @param poly			polygon on the surface
	 * @param v				vertex index in the polygon
	 * @param frameVectors	frame direction at each vertex of the polygon
	 * @param weight		weight of the variation at this vertex, in [0,1]
	 * @param out			flow vector in 3-space
	 */
	public void evalAmountOfFlow(PgPolygonOnElementSet poly, int v, PdBaryDir[] frameVectors,
			double weight, PdVector out);
}
