package eldaBex;

import jalmeNix.PnGraphOnElementSet;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

/**
 * Shortest paths along the edges of an element set, used to lay branch cuts between branch points.
 */
public class PnDijkstra {

	/**
	 * Compute the shortest path along edges between two vertices with Dijkstra's algorithm.
	 * @param	geom		element set the path runs on
	 * @param	startV		index of the first vertex of the path
	 * @param	endV		index of the last vertex of the path
	 * @return	vertex indices of the path from startV to endV
	 */
	public static PiVector getShortestPathBetween(PgElementSet geom, int startV, int endV) {
		return PnGraphOnElementSet.makeShortestPath(geom, startV, endV, PnGraphOnElementSet.VERTEX_BASED);
	}
}
