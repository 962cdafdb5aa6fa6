package jv.geom;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Utility methods on geometries.
 * @see jv.geom.PgElementSet
 */
public final class PgUtil {

	private PgUtil() {}

	/**
	 * Triangulate a planar or nearly planar polygon by cutting ears. The polygon is projected
	 * onto the plane of its area normal.
	 * @param vertex	vertices of the polygon in order.
	 * @param size		number of vertices to use.
	 * @return size-2 triangles as local vertex indices into the polygon.
	 */
	public static PiVector[] triangulate(PdVector[] vertex, int size) {
		if (size < 3)
			return new PiVector[0];
		int dim = vertex[0].getSize();
		// Area normal (Newell), the projection drops its largest component.
		double nx = 0., ny = 0., nz = 0.;
		if (dim >= 3) {
			for (int j=0; j<size; j++) {
				double[] p = vertex[j].m_data, q = vertex[(j+1)%size].m_data;
				nx += (p[1]-q[1])*(p[2]+q[2]);
				ny += (p[2]-q[2])*(p[0]+q[0]);
				nz += (p[0]-q[0])*(p[1]+q[1]);
			}
		} else
			nz = 1.;
		int ax = 0, ay = 1;
		double sign = nz;
		if (Math.abs(nx) >= Math.abs(ny) && Math.abs(nx) >= Math.abs(nz)) {
			ax = 1; ay = 2; sign = nx;
		} else if (Math.abs(ny) >= Math.abs(nz)) {
			ax = 2; ay = 0; sign = ny;
		}
		double[] x = new double[size], y = new double[size];
		for (int j=0; j<size; j++) {
			x[j] = dim > ax ? vertex[j].m_data[ax] : 0.;
			y[j] = dim > ay ? vertex[j].m_data[ay] : 0.;
		}
		if (dim < 3) {
			// In two dimensions the orientation follows the signed area.
			double a = 0.;
			for (int j=0; j<size; j++)
				a += x[j]*y[(j+1)%size]-x[(j+1)%size]*y[j];
			sign = a;
		}
		if (sign < 0.)
			for (int j=0; j<size; j++)
				y[j] = -y[j];
		int[] ind = new int[size];
		for (int j=0; j<size; j++)
			ind[j] = j;
		PiVector[] tri = new PiVector[size-2];
		int num = 0, n = size;
		int guard = 0;
		while (n > 3 && guard < 2*size*size) {
			boolean bFound = false;
			for (int k=0; k<n && n>3; k++) {
				int a = ind[(k+n-1)%n], b = ind[k], c = ind[(k+1)%n];
				if (!isEar(x, y, ind, n, a, b, c))
					continue;
				tri[num++] = new PiVector(a, b, c);
				for (int l=k; l<n-1; l++)
					ind[l] = ind[l+1];
				n--;
				bFound = true;
				break;
			}
			if (!bFound) {
				// No ear in a degenerate polygon: cut a fan at the first vertex.
				int a = ind[n-1], b = ind[0], c = ind[1];
				tri[num++] = new PiVector(a, b, c);
				for (int l=0; l<n-1; l++)
					ind[l] = ind[l+1];
				n--;
			}
			guard++;
		}
		tri[num++] = new PiVector(ind[0], ind[1], ind[2]);
		return tri;
	}

	/** Check whether the corner b with neighbours a, c is convex and contains no other vertex. */
	private static boolean isEar(double[] x, double[] y, int[] ind, int n, int a, int b, int c) {
		double cross = (x[b]-x[a])*(y[c]-y[a])-(y[b]-y[a])*(x[c]-x[a]);
		if (cross <= 0.)
			return false;
		for (int l=0; l<n; l++) {
			int p = ind[l];
			if (p == a || p == b || p == c)
				continue;
			if (side(x, y, a, b, p) >= 0. && side(x, y, b, c, p) >= 0. && side(x, y, c, a, p) >= 0.)
				return false;
		}
		return true;
	}

	/** Signed area of the triangle a, b, p. */
	private static double side(double[] x, double[] y, int a, int b, int p) {
		return (x[b]-x[a])*(y[p]-y[a])-(y[b]-y[a])*(x[p]-x[a]);
	}
}
