package brilaLio.geom;

import java.util.Vector;

import mineVik.PgFrameField;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsDebug;
import jv.vecmath.PbVector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Sharp constraints of a parameterization: vertex paths along which one texture
 * coordinate is constant. The layer of a path is the frame field direction across it.
 * A constraint is hard or soft, enabled or not, may be marked for removal, and carries
 * the value of its constant coordinate.
 */
public class PgSharpConstraints {
	/** The geometry. */
	protected PgParamGeom	m_geom;
	/** Vertex paths, one per constraint. */
	protected Vector		m_paths = new Vector();
	protected Vector		m_hard = new Vector();
	protected Vector		m_enabled = new Vector();
	protected Vector		m_marked = new Vector();
	protected Vector		m_boundary = new Vector();
	protected Vector		m_values = new Vector();
	/** Layer of each constraint, computed by updateConstraints(). */
	protected int[]			m_layer;
	/** Elements along the right side of each path, computed by updateConstraints(). */
	protected PiVector[]	m_elementsRight;
	/** Local index of the path vertex in each element of m_elementsRight. */
	protected PiVector[]	m_locVertexIndRight;

	/** Get the geometry. */
	public PgParamGeom getGeometry() {
		return m_geom;
	}
	/** Set the geometry. */
	public void setGeometry(PgParamGeom geom) {
		m_geom = geom;
	}
	/** Number of constraints. */
	public int getNumConstraints() {
		return m_paths.size();
	}
	/** Number of constraints that carry constraint values, that is all of them. */
	public int getNumConstraintsCut() {
		return m_paths.size();
	}
	/** Vertex path of constraint k. */
	public PiVector getConstraint(int k) {
		return (PiVector)m_paths.elementAt(k);
	}

	/** Add a hard, enabled interior constraint along the given vertex path. */
	public void addConstraint(PiVector path) {
		addConstraint(path, false);
	}
	private void addConstraint(PiVector path, boolean boundary) {
		if (path == null || path.getSize() < 2)
			return;
		m_paths.addElement(PiVector.copyNew(path));
		m_hard.addElement(Boolean.TRUE);
		m_enabled.addElement(Boolean.TRUE);
		m_marked.addElement(Boolean.FALSE);
		m_boundary.addElement(Boolean.valueOf(boundary));
		m_values.addElement(new Double(0.));
		m_layer = null;
	}

	/** Remove all constraints that are marked. */
	public void removeMarkedConstraints() {
		for (int k=getNumConstraints()-1; k>=0; k--) {
			if (isMarked(k)) {
				m_paths.removeElementAt(k);
				m_hard.removeElementAt(k);
				m_enabled.removeElementAt(k);
				m_marked.removeElementAt(k);
				m_boundary.removeElementAt(k);
				m_values.removeElementAt(k);
			}
		}
		m_layer = null;
	}

	public boolean isBoundary(int k) { return ((Boolean)m_boundary.elementAt(k)).booleanValue(); }
	public boolean isMarked(int k) { return ((Boolean)m_marked.elementAt(k)).booleanValue(); }
	public boolean isHard(int k) { return ((Boolean)m_hard.elementAt(k)).booleanValue(); }
	public boolean isEnabled(int k) { return ((Boolean)m_enabled.elementAt(k)).booleanValue(); }
	public void setMarked(int k, boolean flag) { m_marked.setElementAt(Boolean.valueOf(flag), k); }
	public void setHard(int k, boolean flag) { m_hard.setElementAt(Boolean.valueOf(flag), k); }
	public void setEnabled(int k, boolean flag) { m_enabled.setElementAt(Boolean.valueOf(flag), k); }
	public double getConstraintValue(int k) { return ((Double)m_values.elementAt(k)).doubleValue(); }
	public void setConstraintValue(int k, double value) { m_values.setElementAt(new Double(value), k); }

	/** Layer of the frame field across constraint k. */
	public int getLayer(int k) {
		if (m_layer == null || m_layer.length != getNumConstraints())
			updateConstraints();
		return m_layer[k];
	}
	/** Elements along the right side of each constraint. */
	public PiVector[] getElementsRight() {
		if (m_elementsRight == null || m_elementsRight.length != getNumConstraints())
			updateConstraints();
		return m_elementsRight;
	}
	/** Local index of the path vertex in each element of getElementsRight(). */
	public PiVector[] getLocVertexIndRight() {
		if (m_locVertexIndRight == null || m_locVertexIndRight.length != getNumConstraints())
			updateConstraints();
		return m_locVertexIndRight;
	}

	/**
	 * Element with the directed edge (a,b) in its orientation, or -1.
	 */
	private static int findElement(PgElementSet geom, int a, int b) {
		int numE = geom.getNumElements();
		for (int e=0; e<numE; e++) {
			int[] el = geom.getElement(e).m_data;
			for (int k=0; k<el.length; k++)
				if (el[k] == a && el[(k+1)%el.length] == b)
					return e;
		}
		return -1;
	}

	/**
	 * Layer of the frame field in element e closest to the direction across the edge from
	 * vertex a to b, that of the coordinate the edge keeps constant.
	 */
	private int layerOf(int e, int a, int b) {
		PgFrameField field = m_geom.getFrameField();
		if (field == null || field.getNumFields() == 0 || field.getField(0) == null)
			return 0;
		int order = m_geom.getCovering() != null ? m_geom.getCovering().getSymmetryOrder() : 4;
		PdVector d = PdVector.subNew(m_geom.getVertex(b), m_geom.getVertex(a));
		PdVector f = field.getField(0).getVector(e);
		PdVector n = m_geom.getElementNormal(e);
		if (f == null || n == null)
			return 0;
		double angle = Math.atan2(PdVector.dot(n, PdVector.crossNew(f, d)), PdVector.dot(f, d));
		int layer = (int)Math.round((angle+Math.PI/2)/(2.*Math.PI/order));
		return ((layer%order)+order)%order;
	}

	/**
	 * Compute the layer of each constraint and the strip of elements along its right side:
	 * for each path vertex the elements around it between the right elements of the
	 * adjacent path edges, each with the local index of the path vertex.
	 */
	public void updateConstraints() {
		int num = getNumConstraints();
		m_layer = new int[num];
		m_elementsRight = new PiVector[num];
		m_locVertexIndRight = new PiVector[num];
		if (m_geom == null)
			return;
		for (int c=0; c<num; c++) {
			int[] p = getConstraint(c).m_data;
			PiVector elems = new PiVector();
			PiVector locs = new PiVector();
			int prev = -1;
			for (int i=0; i+1<p.length; i++) {
				// right side of (a,b) is the element holding the directed edge (b,a)
				int r = findElement(m_geom, p[i+1], p[i]);
				if (r < 0)
					r = findElement(m_geom, p[i], p[i+1]);
				if (r < 0) {
					PsDebug.warning("constraint "+c+" is not a path of edges");
					break;
				}
				if (i == 0)
					m_layer[c] = layerOf(r, p[0], p[1]);
				if (prev >= 0 && prev != r) {
					// walk around vertex p[i] from prev to r, entering each element by edge (p[i],y)
					int cur = prev;
					int y = p[i-1];
					for (int n=0; n<64; n++) {
						int[] el = m_geom.getElement(cur).m_data;
						int ly = indexOf(el, y);
						int next = m_geom.getNeighbour(cur).m_data[ly];
						if (next < 0 || next == r)
							break;
						y = el[3-ly-indexOf(el, p[i])];
						elems.addEntry(next);
						locs.addEntry(indexOf(m_geom.getElement(next).m_data, p[i]));
						cur = next;
					}
				}
				int[] el = m_geom.getElement(r).m_data;
				elems.addEntry(r);
				locs.addEntry(indexOf(el, p[i]));
				elems.addEntry(r);
				locs.addEntry(indexOf(el, p[i+1]));
				prev = r;
			}
			m_elementsRight[c] = elems;
			m_locVertexIndRight[c] = locs;
		}
	}
	private static int indexOf(int[] a, int v) {
		for (int i=0; i<a.length; i++)
			if (a[i] == v)
				return i;
		return -1;
	}

	/**
	 * Make a boundary constraint of each run of boundary edges between corners, where a
	 * corner is a vertex at which the layer of the field along the boundary changes.
	 */
	public void makeBoundaryConstraints(PgFrameField field) {
		if (m_geom == null)
			return;
		int numE = m_geom.getNumElements();
		int numV = m_geom.getNumVertices();
		// next vertex along the boundary, and the element of that edge
		int[] next = new int[numV];
		int[] elemOf = new int[numV];
		java.util.Arrays.fill(next, -1);
		for (int e=0; e<numE; e++) {
			PiVector nb = m_geom.getNeighbour(e);
			int[] el = m_geom.getElement(e).m_data;
			for (int k=0; k<3; k++) {
				if (nb.m_data[k] < 0) {
					next[el[(k+1)%3]] = el[(k+2)%3];
					elemOf[el[(k+1)%3]] = e;
				}
			}
		}
		boolean[] done = new boolean[numV];
		for (int v=0; v<numV; v++) {
			if (next[v] < 0 || done[v])
				continue;
			// collect the loop
			PiVector loop = new PiVector();
			int w = v;
			while (w >= 0 && !done[w]) {
				done[w] = true;
				loop.addEntry(w);
				w = next[w];
			}
			int n = loop.getSize();
			int[] layer = new int[n];
			for (int i=0; i<n; i++)
				layer[i] = layerOf(elemOf[loop.m_data[i]], loop.m_data[i], next[loop.m_data[i]]) % 2;
			// start at a corner if there is one
			int start = 0;
			for (int i=0; i<n; i++)
				if (layer[i] != layer[(i+n-1)%n]) { start = i; break; }
			PiVector path = new PiVector();
			for (int j=0; j<=n; j++) {
				int i = (start+j)%n;
				path.addEntry(loop.m_data[i]);
				if (j > 0 && (j == n || layer[i] != layer[(i+n-1)%n])) {
					addConstraint(path, true);
					path = new PiVector();
					path.addEntry(loop.m_data[i]);
				}
			}
		}
		updateConstraints();
	}

	/**
	 * Make a constraint of each chain of sharp interior edges, split at vertices where
	 * the chain does not continue uniquely. Edge k of element e is opposite to vertex k.
	 */
	public void makeSharpEdgesConstraints(PbVector[] sharpEdges) {
		if (m_geom == null || sharpEdges == null)
			return;
		int numE = m_geom.getNumElements();
		int numV = m_geom.getNumVertices();
		Vector[] adj = new Vector[numV];
		for (int v=0; v<numV; v++)
			adj[v] = new Vector();
		for (int e=0; e<numE; e++) {
			PiVector nb = m_geom.getNeighbour(e);
			int[] el = m_geom.getElement(e).m_data;
			for (int k=0; k<3; k++) {
				if (nb.m_data[k] > e && sharpEdges[e] != null && sharpEdges[e].m_data[k]) {
					adj[el[(k+1)%3]].addElement(new Integer(el[(k+2)%3]));
					adj[el[(k+2)%3]].addElement(new Integer(el[(k+1)%3]));
				}
			}
		}
		java.util.HashSet used = new java.util.HashSet();
		for (int pass=0; pass<2; pass++) {
			for (int v=0; v<numV; v++) {
				// first chains from end points and branch points, then closed loops
				if (adj[v].size() == 0 || (pass == 0 && adj[v].size() == 2))
					continue;
				for (int i=0; i<adj[v].size(); i++) {
					int w = ((Integer)adj[v].elementAt(i)).intValue();
					if (used.contains(Math.min(v,w)+" "+Math.max(v,w)))
						continue;
					PiVector path = new PiVector();
					path.addEntry(v);
					int a = v, b = w;
					while (true) {
						used.add(Math.min(a,b)+" "+Math.max(a,b));
						path.addEntry(b);
						if (adj[b].size() != 2 || b == v)
							break;
						int c = ((Integer)adj[b].elementAt(0)).intValue();
						if (c == a)
							c = ((Integer)adj[b].elementAt(1)).intValue();
						if (used.contains(Math.min(b,c)+" "+Math.max(b,c)))
							break;
						a = b;
						b = c;
					}
					addConstraint(path, false);
				}
			}
		}
		updateConstraints();
	}

	/** Polygon set with one polygon per constraint, on the vertices of the geometry. */
	public PgPolygonSet getConstraintsAsPolygonSet() {
		PgPolygonSet set = new PgPolygonSet(3);
		set.setName("Sharp Constraints");
		if (m_geom == null)
			return set;
		set.setNumVertices(m_geom.getNumVertices());
		for (int v=0; v<m_geom.getNumVertices(); v++)
			set.setVertex(v, m_geom.getVertex(v));
		for (int k=0; k<getNumConstraints(); k++)
			set.addPolygon(getConstraint(k));
		set.showVertices(false);
		return set;
	}
}
