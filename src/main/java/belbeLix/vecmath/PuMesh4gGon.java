package belbeLix.vecmath;

import belbeLix.functions.PgGon;

import jv.geom.PgElementSet;
import jv.geom.PuCleanMesh;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Quad mesh of a hyperbolic 4g-gon and maps of meshes between two gons with triangulations of the
 * same combinatorics.
 */
public class PuMesh4gGon {
	/**
	 * Quads of the gon g, one at each vertex: the gyro barycenter, the midpoint of the side before
	 * the vertex, the vertex and the midpoint of the side after it. Each quad has its own vertices.
	 */
	public static PgElementSet createMesh(PgGon g) {
		PdVector[] v = g.getccwVertices();
		int n = v.length;
		PdVector c = g.getGyroBarycenter();
		PgElementSet mesh = new PgElementSet(3);
		mesh.setNumVertices(4*n);
		mesh.setNumElements(n);
		for (int i=0; i<n; i++) {
			mesh.setVertex(4*i, c);
			mesh.setVertex(4*i+1, PuHyperboloid.getMidPoint(v[(i+n-1)%n], v[i]));
			mesh.setVertex(4*i+2, v[i]);
			mesh.setVertex(4*i+3, PuHyperboloid.getMidPoint(v[i], v[(i+1)%n]));
			mesh.setElement(i, new PiVector(4*i, 4*i+1, 4*i+2, 4*i+3));
		}
		return mesh;
	}
	/**
	 * Join the vertices the quads of mesh share.
	 */
	public static PgElementSet merge(PgElementSet mesh) {
		PuCleanMesh.identifyVertices(mesh, 0.01);
		return mesh;
	}
	/**
	 * Map each vertex of tile, a hyperboloid point inside the triangulation source, to the point
	 * with the same barycentric coordinates in the triangle of target with the same index. Both
	 * are taken in the Klein disk, where the result stays as (0, k1, k2).
	 */
	public static void mapTileFromSourceToTarget(PgElementSet tile, PgElementSet source, PgElementSet target) {
		PdVector[] sv = PdVector.copyNew(source.getVertices(), source.getNumVertices());
		PdVector[] tv = PdVector.copyNew(target.getVertices(), target.getNumVertices());
		PdVector[] v = tile.getVertices();
		PuHyperboloid.hyperboloidToKlein(sv);
		PuHyperboloid.hyperboloidToKlein(tv);
		PuHyperboloid.hyperboloidToKlein(v);
		PiVector[] se = source.getElements();
		PiVector[] te = target.getElements();
		for (int i=0; i<tile.getNumVertices(); i++) {
			// The triangle whose smallest barycentric coordinate of the point is largest contains it.
			double[] best = null;
			int bestElt = -1;
			for (int j=0; j<source.getNumElements(); j++) {
				double[] l = barycentric(v[i], sv[se[j].m_data[0]], sv[se[j].m_data[1]], sv[se[j].m_data[2]]);
				if (best == null || Math.min(l[0], Math.min(l[1], l[2])) > Math.min(best[0], Math.min(best[1], best[2]))) {
					best = l;
					bestElt = j;
				}
			}
			PdVector p = new PdVector(3);
			for (int k=0; k<3; k++)
				p.add(best[k], tv[te[bestElt].m_data[k]]);
			v[i].copy(p);
		}
	}
	/** Barycentric coordinates of p in the triangle a, b, c of the plane x0 = 0. */
	private static double[] barycentric(PdVector p, PdVector a, PdVector b, PdVector c) {
		double det = (b.m_data[1]-a.m_data[1])*(c.m_data[2]-a.m_data[2]) - (c.m_data[1]-a.m_data[1])*(b.m_data[2]-a.m_data[2]);
		double l1 = ((p.m_data[1]-a.m_data[1])*(c.m_data[2]-a.m_data[2]) - (c.m_data[1]-a.m_data[1])*(p.m_data[2]-a.m_data[2]))/det;
		double l2 = ((b.m_data[1]-a.m_data[1])*(p.m_data[2]-a.m_data[2]) - (p.m_data[1]-a.m_data[1])*(b.m_data[2]-a.m_data[2]))/det;
		return new double[] {1.-l1-l2, l1, l2};
	}
}
