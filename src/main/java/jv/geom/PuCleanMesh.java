package jv.geom;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Utility methods to clean meshes: identification of vertices with the same position and
 * removal of degenerate elements.
 * @see jv.geom.PgElementSet
 */
public final class PuCleanMesh {

	/** Default tolerance for identifying vertices. */
	public static final double EPS = 1.E-10;

	private PuCleanMesh() {}

	/**
	 * Identify vertices whose distance is at most EPS.
	 * @return number of removed vertices.
	 */
	public static int identifyVertices(PgGeometry geom) {
		return identifyVertices(geom, EPS, true);
	}

	/**
	 * Identify vertices whose distance is at most eps.
	 * @return number of removed vertices.
	 */
	public static int identifyVertices(PgGeometry geom, double eps) {
		return identifyVertices(geom, eps, true);
	}

	/**
	 * Identify vertices whose distance is at most eps. Each group of identified vertices is
	 * replaced by the vertex of lowest index placed at the mean of the group. Elements of
	 * element sets, polygons of polygon sets and boundaries are renumbered. Of consecutive
	 * merged element corners, counted cyclically from the first corner, only the first is kept
	 * if at least three corners remain.
	 * @param pgeom		point set, element set or polygon set, other geometries are left unchanged.
	 * @param eps		tolerance.
	 * @param bAbsolute	if false, eps is relative to the diameter of the geometry.
	 * @return number of removed vertices.
	 */
	public static int identifyVertices(PgGeometry pgeom, double eps, boolean bAbsolute) {
		if (!(pgeom instanceof PgPointSet))
			return 0;
		PgPointSet geom = (PgPointSet)pgeom;
		int nov = geom.getNumVertices();
		if (nov < 2)
			return 0;
		if (!bAbsolute)
			eps *= geom.getDiameter();
		PdVector[] vertex = geom.getVertices();
		// Sort by first coordinate and compare only vertices within eps in that coordinate.
		Integer[] order = new Integer[nov];
		for (int i=0; i<nov; i++)
			order[i] = Integer.valueOf(i);
		java.util.Arrays.sort(order, new java.util.Comparator() {
			public int compare(Object a, Object b) {
				return Double.compare(vertex[((Integer)a).intValue()].m_data[0], vertex[((Integer)b).intValue()].m_data[0]);
			}
		});
		int[] rep = new int[nov];
		for (int i=0; i<nov; i++)
			rep[i] = i;
		double eps2 = eps*eps;
		for (int a=0; a<nov; a++) {
			int i = order[a].intValue();
			for (int b=a+1; b<nov; b++) {
				int j = order[b].intValue();
				if (vertex[j].m_data[0]-vertex[i].m_data[0] > eps)
					break;
				if (sqrDist(vertex[i], vertex[j]) <= eps2) {
					int ri = find(rep, i), rj = find(rep, j);
					if (ri < rj)		rep[rj] = ri;
					else if (rj < ri)	rep[ri] = rj;
				}
			}
		}
		int numIdentified = 0;
		int[] count = new int[nov];
		PdVector[] sum = new PdVector[nov];
		for (int i=0; i<nov; i++) {
			rep[i] = find(rep, i);
			if (rep[i] != i) {
				numIdentified++;
				if (sum[rep[i]] == null)
					sum[rep[i]] = (PdVector)vertex[rep[i]].clone();
				sum[rep[i]].add(vertex[i]);
				count[rep[i]]++;
			}
		}
		if (numIdentified == 0)
			return 0;
		for (int i=0; i<nov; i++) {
			if (sum[i] != null) {
				sum[i].multScalar(1./(count[i]+1));
				vertex[i].copy(sum[i]);
			}
		}
		if (geom instanceof PgElementSet) {
			PgElementSet es = (PgElementSet)geom;
			PiVector[] elem = es.getElements();
			for (int i=0; i<es.getNumElements(); i++) {
				int n = elem[i].getSize();
				int[] d = elem[i].m_data;
				for (int j=0; j<n; j++)
					d[j] = rep[d[j]];
				// Corners merged with their predecessor are dropped, and so are last corners merged
				// with the first, which is kept. Fewer than three remaining corners are left to
				// removeDegenerateElements.
				int[] keep = new int[n];
				int m = 0;
				for (int j=0; j<n; j++)
					if (j == 0 || d[j] != d[j-1])
						keep[m++] = j;
				while (m > 1 && d[keep[m-1]] == d[0])
					m--;
				if (m == n || m < 3)
					continue;
				int[] nd = new int[m];
				PdVector[] tex = es.getElementTexture(i);
				PdVector[] nt = (tex == null ? null : new PdVector[m]);
				for (int j=0; j<m; j++) {
					nd[j] = d[keep[j]];
					if (nt != null)
						nt[j] = (PdVector)tex[keep[j]].clone();
				}
				es.setDimOfElement(i, m);
				System.arraycopy(nd, 0, elem[i].m_data, 0, m);
				if (nt != null)
					es.setElementTexture(i, nt);
			}
			es.assureDimOfElements();
			PgBndPolygon[] bnd = es.getBoundaries();
			for (int b=0; b<bnd.length; b++) {
				PiVector vi = bnd[b].getVertexInd();
				for (int j=0; j<bnd[b].getNumVertices(); j++)
					vi.m_data[j] = rep[vi.m_data[j]];
			}
		} else if (geom instanceof PgPolygonSet) {
			PgPolygonSet ps = (PgPolygonSet)geom;
			PiVector[] poly = ps.getPolygons();
			for (int i=0; i<ps.getNumPolygons(); i++)
				for (int j=0; j<poly[i].getSize(); j++)
					poly[i].m_data[j] = rep[poly[i].m_data[j]];
		}
		for (int i=0; i<nov; i++) {
			if (rep[i] != i)
				vertex[i].setTag(PsObject.IS_DELETED);
			else
				vertex[i].clearTag(PsObject.IS_DELETED);
		}
		geom.removeMarkedVertices();
		if (geom instanceof PgElementSet) {
			PgElementSet es = (PgElementSet)geom;
			if (es.getNeighbours() != null)
				es.makeNeighbour();
		}
		PsDebug.notify("number of identified vertices = "+numIdentified);
		return numIdentified;
	}

	/** Representative of a vertex in the identification forest. */
	private static int find(int[] rep, int i) {
		while (rep[i] != i)
			i = rep[i];
		return i;
	}

	/** Squared distance of two vectors. */
	private static double sqrDist(PdVector a, PdVector b) {
		double d = 0.;
		for (int k=0; k<a.m_data.length; k++) {
			double t = a.m_data[k]-b.m_data[k];
			d += t*t;
		}
		return d;
	}

	/** Check whether an element repeats a vertex index or has less than three vertices. */
	private static boolean isDegenerate(PiVector elem) {
		int n = elem.getSize();
		if (n < 3)
			return true;
		for (int j=0; j<n; j++)
			for (int k=j+1; k<n; k++)
				if (elem.m_data[j] == elem.m_data[k])
					return true;
		return false;
	}

	/**
	 * Get number of degenerate elements, i.e. elements with less than three vertices or
	 * with a vertex index used twice.
	 */
	public static int getNumDegenerateElements(PgElementSet geom) {
		int num = 0;
		PiVector[] elem = geom.getElements();
		for (int i=0; i<geom.getNumElements(); i++)
			if (isDegenerate(elem[i]))
				num++;
		return num;
	}

	/**
	 * Remove degenerate elements: repeated consecutive vertex indices are dropped from an
	 * element, elements with less than three distinct vertices are removed.
	 * @return number of removed elements.
	 */
	public static int removeDegenerateElements(PgElementSet geom) {
		PiVector[] elem = geom.getElements();
		int noe = geom.getNumElements();
		int numRemoved = 0;
		boolean bChanged = false;
		for (int i=0; i<noe; i++) {
			if (!isDegenerate(elem[i]))
				continue;
			bChanged = true;
			int n = elem[i].getSize();
			int[] d = elem[i].m_data;
			int m = 0;
			int[] nd = new int[n];
			for (int j=0; j<n; j++)
				if (d[j] != d[(j+n-1)%n] || n == 1)
					nd[m++] = d[j];
			boolean bRepeat = false;
			for (int j=0; j<m; j++)
				for (int k=j+1; k<m; k++)
					if (nd[j] == nd[k])
						bRepeat = true;
			if (m < 3 || bRepeat) {
				elem[i].setTag(PsObject.IS_DELETED);
				numRemoved++;
			} else {
				PiVector e = new PiVector(m);
				System.arraycopy(nd, 0, e.m_data, 0, m);
				geom.setDimOfElement(i, m);
				elem[i].copy(e);
			}
		}
		if (numRemoved > 0)
			geom.removeMarkedElements();
		if (bChanged) {
			geom.assureDimOfElements();
			// Neighbours and boundaries found while degenerate elements existed are remade.
			if (geom.getNeighbours() != null) {
				geom.makeNeighbour();
				if (geom.hasBoundary() || numRemoved > 0)
					geom.makeBoundary();
			}
		}
		return numRemoved;
	}
}
