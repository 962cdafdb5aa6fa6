package belbeLix.vecmath;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Computational geometry of polygons of the hyperbolic plane given by points of the
 * hyperboloid. The tests run in the Klein disk (x1/x0, x2/x0), where geodesics are straight,
 * so orientation, inclusion and intersection there are those of the hyperbolic plane.
 */
public class PuCompGeometry {
	private static final double EPS = 1.e-10;

	/** Klein coordinates of a hyperboloid point. */
	private static double[] klein(PdVector p) {
		return new double[] {p.m_data[1]/p.m_data[0], p.m_data[2]/p.m_data[0]};
	}
	private static double cross(double[] a, double[] b, double[] c) {
		return (b[0]-a[0])*(c[1]-a[1]) - (b[1]-a[1])*(c[0]-a[0]);
	}
	private static double[][] klein(PdVector[] pol) {
		double[][] k = new double[pol.length][];
		for (int i=0; i<pol.length; i++)
			k[i] = klein(pol[i]);
		return k;
	}
	private static double area(double[][] k) {
		double a = 0.;
		for (int i=0; i<k.length; i++) {
			double[] p = k[i], q = k[(i+1)%k.length];
			a += p[0]*q[1] - p[1]*q[0];
		}
		return a/2.;
	}
	/**
	 * Whether the triangle tri is counter-clockwise in the disk.
	 */
	public static boolean ccw(PdVector[] tri) {
		return cross(klein(tri[0]), klein(tri[1]), klein(tri[2])) > 0.;
	}
	/**
	 * Reverse the order of the polygon pos in place unless it is counter-clockwise.
	 */
	public static void checkCCW(PdVector[] pos) {
		if (area(klein(pos)) >= 0.)
			return;
		for (int i=0, j=pos.length-1; i<j; i++, j--) {
			PdVector tmp = pos[i];
			pos[i] = pos[j];
			pos[j] = tmp;
		}
	}
	private static boolean isInside(double[] v, double[][] pol, boolean bBoundary) {
		boolean inside = false;
		for (int i=0, j=pol.length-1; i<pol.length; j=i++) {
			double[] a = pol[j], b = pol[i];
			if (Math.abs(cross(a, b, v)) < EPS
				 && Math.min(a[0], b[0])-EPS <= v[0] && v[0] <= Math.max(a[0], b[0])+EPS
				 && Math.min(a[1], b[1])-EPS <= v[1] && v[1] <= Math.max(a[1], b[1])+EPS)
				return bBoundary;
			if ((b[1] > v[1]) != (a[1] > v[1])
				 && v[0] < (a[0]-b[0])*(v[1]-b[1])/(a[1]-b[1]) + b[0])
				inside = !inside;
		}
		return inside;
	}
	/**
	 * Whether v lies inside the polygon pos; points on its boundary count as inside if bBoundary.
	 */
	public static boolean isInsidePolygon(PdVector v, PdVector[] pos, boolean bBoundary) {
		return isInside(klein(v), klein(pos), bBoundary);
	}
	/**
	 * Whether all corners of the triangle lie inside the polygon or on its boundary.
	 */
	public static boolean isTriangleInsidePolygon(PdVector[] tri, PdVector[] pol) {
		double[][] k = klein(pol);
		for (int i=0; i<tri.length; i++)
			if (!isInside(klein(tri[i]), k, true))
				return false;
		return true;
	}
	private static boolean isSegmentIntersect(double[] a, double[] b, double[] c, double[] d) {
		double d1 = cross(c, d, a), d2 = cross(c, d, b), d3 = cross(a, b, c), d4 = cross(a, b, d);
		return ((d1 > EPS && d2 < -EPS) || (d1 < -EPS && d2 > EPS))
			&& ((d3 > EPS && d4 < -EPS) || (d3 < -EPS && d4 > EPS));
	}
	/**
	 * Whether the geodesic segment from s to e crosses a side of the polygon.
	 */
	public static boolean isLineIntersectPolygon(PdVector s, PdVector e, PdVector[] pol) {
		double[] ks = klein(s), ke = klein(e);
		double[][] k = klein(pol);
		for (int i=0; i<k.length; i++)
			if (isSegmentIntersect(ks, ke, k[i], k[(i+1)%k.length]))
				return true;
		return false;
	}
	/**
	 * Whether a side of polygon a crosses a side of polygon b.
	 */
	public static boolean isPolygonIntersectPolygon(PdVector[] a, PdVector[] b) {
		for (int i=0; i<a.length; i++)
			if (isLineIntersectPolygon(a[i], a[(i+1)%a.length], b))
				return true;
		return false;
	}
	/**
	 * Cut every element of the mesh to its part inside the convex counter-clockwise polygon pol
	 * (Sutherland-Hodgman in the Klein disk) and drop the elements outside. Element colours stay.
	 */
	public static void computeInterTrianglePgon(PgElementSet mesh, PdVector[] pol) {
		double[][] clip = klein(pol);
		int noe = mesh.getNumElements();
		Vector vert = new Vector();
		Vector elem = new Vector();
		Vector col = new Vector();
		for (int i=0; i<noe; i++) {
			PiVector e = mesh.getElement(i);
			Vector poly = new Vector();
			for (int j=0; j<e.getSize(); j++)
				poly.add(klein(mesh.getVertex(e.m_data[j])));
			for (int c=0; c<clip.length && !poly.isEmpty(); c++) {
				double[] a = clip[c], b = clip[(c+1)%clip.length];
				Vector out = new Vector();
				for (int j=0; j<poly.size(); j++) {
					double[] p = (double[])poly.get(j), q = (double[])poly.get((j+1)%poly.size());
					double cp = cross(a, b, p), cq = cross(a, b, q);
					if (cp >= -EPS)
						out.add(p);
					if ((cp >= -EPS) != (cq >= -EPS)) {
						double s = cp/(cp-cq);
						out.add(new double[] {p[0]+s*(q[0]-p[0]), p[1]+s*(q[1]-p[1])});
					}
				}
				poly = out;
			}
			if (poly.size() < 3)
				continue;
			PiVector f = new PiVector(poly.size());
			for (int j=0; j<poly.size(); j++) {
				double[] k = (double[])poly.get(j);
				f.m_data[j] = vert.size();
				PdVector v = new PdVector(0., k[0], k[1]);
				PuHyperboloid.kleinToHyperboloid(new PdVector[] {v});
				vert.add(v);
			}
			elem.add(f);
			col.add(mesh.getElementColor(i));
		}
		mesh.setNumVertices(vert.size());
		mesh.setNumElements(elem.size());
		for (int i=0; i<vert.size(); i++)
			mesh.setVertex(i, (PdVector)vert.get(i));
		for (int i=0; i<elem.size(); i++) {
			mesh.setElement(i, (PiVector)elem.get(i));
			if (col.get(i) != null)
				mesh.setElementColor(i, (Color)col.get(i));
		}
	}
}
