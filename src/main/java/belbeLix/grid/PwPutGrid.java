package belbeLix.grid;

import belbeLix.vecmath.PuHyperboloid;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Puts a grid on the edges of a geometry: each edge is replaced by its geodesic sampled
 * at a number of points, so edges of hyperbolic tiles appear curved in the disk models.
 */
public class PwPutGrid extends PjWorkshop {
	/** Number of points on each discretized edge, end points included. */
	protected static int m_numDiscr = 7;

	public PwPutGrid() {
		super("Put Grid");
		if (getClass() == PwPutGrid.class)
			init();
	}
	/** Set the number of points on each discretized edge. */
	public static void setNumDiscr(int n) {
		m_numDiscr = n;
	}
	/** Hyperbolic geodesic from p to q sampled at n points. */
	public static PdVector[] makeEdge(PdVector p, PdVector q, int n) {
		return PuHyperboloid.makeEdge(p, q, n);
	}
	/**
	 * Edge from p to q sampled at n points: a hyperbolic geodesic for genus above 1,
	 * a great circle arc for genus 0 and a straight segment for genus 1.
	 */
	public static PdVector[] makeEdge(PdVector p, PdVector q, int n, int genus) {
		if (genus > 1)
			return PuHyperboloid.makeEdge(p, q, n);
		PdVector[] edge = new PdVector[n];
		for (int i=0; i<n; i++) {
			double s = (n == 1) ? 0. : (double)i/(n-1);
			edge[i] = PdVector.blendNew(1.-s, p, s, q);
			if (genus == 0) {
				double len = edge[i].length();
				if (len > 1.e-12)
					edge[i].multScalar(((1.-s)*p.length() + s*q.length())/len);
			}
		}
		return edge;
	}
	/**
	 * Replace each element of a hyperbolic element set by the polygon whose sides are the
	 * geodesics between its corners, each sampled at the current number of points.
	 */
	public static void makeCurvedEdge(PgElementSet geom) {
		int noe = geom.getNumElements();
		PdVector[] vertex = PdVector.copyNew(geom.getVertices());
		PiVector[] elem = new PiVector[noe];
		for (int i=0; i<noe; i++)
			elem[i] = PiVector.copyNew(geom.getElement(i));
		int n = m_numDiscr;
		int nov = 0;
		for (int i=0; i<noe; i++)
			nov += elem[i].getSize()*(n-1);
		geom.setNumVertices(nov);
		int ind = 0;
		for (int i=0; i<noe; i++) {
			int size = elem[i].getSize();
			PiVector f = new PiVector(size*(n-1));
			for (int j=0; j<size; j++) {
				PdVector[] edge = makeEdge(vertex[elem[i].m_data[j]], vertex[elem[i].m_data[(j+1)%size]], n);
				for (int k=0; k<n-1; k++) {
					geom.setVertex(ind, edge[k]);
					f.m_data[j*(n-1)+k] = ind++;
				}
			}
			geom.setElement(i, f);
		}
	}
	/** Refine every polygon of a hyperbolic polygon set with n points on each edge. */
	public static void refinePolygonSet(PgPolygonSet ps, int n) {
		refinePolygonSet(ps, n, 2);
	}
	/**
	 * Refine every polygon with n points on each of its edges, the edges being geodesics
	 * of the space of the given genus, see {@link #makeEdge(PdVector, PdVector, int, int)}.
	 */
	public static void refinePolygonSet(PgPolygonSet ps, int n, int genus) {
		refine(ps, n, genus, false);
	}
	/**
	 * Refine every polygon of a hyperbolic polygon set with n points on each edge and cut it
	 * at its middle into two polygons, so an end arrow marks the middle of each side.
	 * The second halves are appended after the polygons.
	 */
	public static void refinePolygonSetHalf(PgPolygonSet ps, int n) {
		refine(ps, n, 2, true);
	}
	private static void refine(PgPolygonSet ps, int n, int genus, boolean bHalf) {
		int nop = ps.getNumPolygons();
		PdVector[] vertex = PdVector.copyNew(ps.getVertices());
		PdVector[][] line = new PdVector[nop][];
		int nov = 0;
		for (int i=0; i<nop; i++) {
			PiVector p = ps.getPolygon(i);
			int size = p.getSize();
			if (size < 2) {
				line[i] = new PdVector[size];
				for (int j=0; j<size; j++)
					line[i][j] = vertex[p.m_data[j]];
			} else {
				line[i] = new PdVector[(size-1)*(n-1)+1];
				for (int j=0; j<size-1; j++) {
					PdVector[] edge = makeEdge(vertex[p.m_data[j]], vertex[p.m_data[j+1]], n, genus);
					for (int k=0; k<n; k++)
						line[i][j*(n-1)+k] = edge[k];
				}
			}
			nov += line[i].length;
		}
		ps.setNumVertices(nov);
		ps.setNumPolygons(bHalf ? 2*nop : nop);
		int ind = 0;
		for (int i=0; i<nop; i++) {
			int len = line[i].length;
			int mid = bHalf ? len/2 : len-1;
			PiVector first = new PiVector(mid+1);
			PiVector second = new PiVector(len-mid);
			for (int k=0; k<len; k++) {
				ps.setVertex(ind+k, line[i][k]);
				if (k <= mid)
					first.m_data[k] = ind+k;
				if (k >= mid)
					second.m_data[k-mid] = ind+k;
			}
			if (len == 0)
				first = new PiVector(0);
			ps.setPolygon(i, first);
			if (bHalf)
				ps.setPolygon(nop+i, second);
			ind += len;
		}
	}
}
