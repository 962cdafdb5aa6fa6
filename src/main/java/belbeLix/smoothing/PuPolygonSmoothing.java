package belbeLix.smoothing;

import jv.geom.PgPolygonSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Static methods on the skeleton of a regular map: a polygon set whose polygons run from a node
 * (vertex N of the target map) to an edge midpoint O. The neighbour table holds for polygon i in
 * [0] the next polygon around its start node and in [1] the polygon meeting it at its end.
 */
public class PuPolygonSmoothing {
	/**
	 * Fill star[k] with the second vertices of the polygons leaving node k, in their order around
	 * the node given by neighbor[.][0]. Nodes are numbered in the order of their first polygon;
	 * slots of star left over get an empty star.
	 */
	public static void makeLinkAtNodes(PgPolygonSet sk, PiVector[] star, PiVector[] neighbor) {
		int nop = sk.getNumPolygons();
		boolean[] visited = new boolean[nop];
		int node = 0;
		for (int i=0; i<nop && node<star.length; i++) {
			if (visited[i])
				continue;
			star[node] = new PiVector();
			for (int j=i; j>=0 && j<nop && !visited[j]; j=neighbor[j].m_data[0]) {
				visited[j] = true;
				star[node].addEntry(sk.getPolygon(j).m_data[1]);
			}
			node++;
		}
		for (; node<star.length; node++)
			star[node] = new PiVector();
	}
	/**
	 * Set a unit normal at every vertex of the skeleton: the part of the vector from the centre
	 * of the skeleton to the vertex that is normal to the polygon. At the end of a polygon the
	 * tangent reaches into the polygon neighbor[.][1] meeting it there.
	 * @param	bInward		normals point to the centre instead of away from it
	 */
	public static void makeNormals(PgPolygonSet sk, PiVector[] neighbor, boolean bInward) {
		int nov = sk.getNumVertices();
		if (nov == 0)
			return;
		PdVector center = new PdVector(sk.getDimOfVertices());
		for (int i=0; i<nov; i++)
			center.add(sk.getVertex(i));
		center.multScalar(1./nov);
		sk.assureVertexNormals();
		for (int i=0; i<sk.getNumPolygons(); i++) {
			PiVector poly = sk.getPolygon(i);
			int size = poly.getSize();
			for (int j=0; j<size; j++) {
				PdVector next = j < size-1 ? sk.getVertex(poly.m_data[j+1])
					: sk.getVertex(sk.getPolygon(neighbor[i].m_data[1]).m_data[Math.max(size-2, 0)]);
				PdVector tangent = PdVector.subNew(next, sk.getVertex(poly.m_data[Math.max(j-1, 0)]));
				tangent.normalize();
				PdVector normal = PdVector.subNew(sk.getVertex(poly.m_data[j]), center);
				normal.add(-normal.dot(tangent), tangent);
				normal.normalize();
				if (bInward)
					normal.multScalar(-1.);
				sk.setVertexNormal(poly.m_data[j], normal);
			}
		}
	}
}
