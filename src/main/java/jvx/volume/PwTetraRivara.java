package jvx.volume;

import java.util.Enumeration;
import java.util.Vector;

import jv.geom.PgEdgeStar;
import jv.geom.PgTetraSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

public class PwTetraRivara extends PjWorkshop {
	private static final int NUM = 4;

	private PgTetraSet m_geom;

	private int[] m_tetraRefinementEdge = new int[0];
	private PiVector[] m_faceRefinementEdge = new PiVector[0];
	private int[] m_refinementType = new int[0];

	public PwTetraRivara() {
		super(PsConfig.getMessage(true, 54000, "Rivara Bisection"));
		if (getClass() == PwTetraRivara.class)
			init();
	}

	public void init() {
		super.init();
	}

	public void reset() {
		super.reset();
	}

	@Override
	public void setGeometry(PgGeometry geom) {
		if (!(geom instanceof PgTetraSet)) {
			PsDebug.warning("workshop requires instance of PgTetraSet.");
			return;
		}
		super.setGeometry(geom);
		m_geom = (PgTetraSet) geom;
		// Arrays must be sized before the edges are written, and types are read from those edges,
		// so this order is required.
		assureRefinement();
		makeRefinementEdges();
		makeRefinementType();
	}

	public void refineGlobalIntoEight() {
		refineGlobalIntoEight(m_geom);
	}

	/**
	 * Splits each tetra into eight using one midpoint per edge; vertex nov + e is the midpoint of
	 * edge star e. For example, one tetra with nov=4 gets new vertices 4..9 and becomes 8 tetras.
	 */
	public static void refineGlobalIntoEight(PgTetraSet geom) {
		int i, j, k;
		int nov = geom.getNumVertices();
		Vector midpoint = new Vector();
		for (i = 0; i < nov; i++)
			midpoint.addElement(null);

		int oldNumTetras = geom.getNumTetras();
		if (oldNumTetras == 0)
			return;

		PgEdgeStar[] edgeStar = geom.makeEdgeStars();
		if (edgeStar == null)
			return;
		geom.setNumTetras(8 * oldNumTetras);
		int oldNumEdges = edgeStar.length;

		int[] numEdgesOfVertex;
		numEdgesOfVertex = new int[nov];
		// The midpoint numbering assumes edge stars are grouped by first vertex in ascending
		// order.
		for (i = 0; i < oldNumEdges; i++) {
			int vertInd = edgeStar[i].getVertexInd(0);
			numEdgesOfVertex[vertInd]++;
		}
		// indMidpoint[i][j] is the index in edgeStar of the j-th edge starting at vertex i.
		int[][] indMidpoint;
		indMidpoint = new int[nov][];
		int edgeCnt = 0;
		for (i = 0; i < nov; i++) {
			indMidpoint[i] = new int[numEdgesOfVertex[i]];
			for (j = 0; j < numEdgesOfVertex[i]; j++)
				indMidpoint[i][j] = edgeCnt++;
		}
		geom.setNumVertices(nov + oldNumEdges);
		PdVector[] vertex = (PdVector[]) geom.getVertices();
		for (i = 0; i < nov; i++)
			for (j = 0; j < numEdgesOfVertex[i]; j++) {
				int edgeInd = indMidpoint[i][j];
				int vertInd = nov + indMidpoint[i][j];
				int v0Ind = edgeStar[edgeInd].getVertexInd(0);
				int v1Ind = edgeStar[edgeInd].getVertexInd(1);
				vertex[vertInd].blend(0.5, vertex[v0Ind], 0.5, vertex[v1Ind]);
			}

		int[] index = new int[10];
		int cntTetra = oldNumTetras;
		int i0, i1, ii;
		PiVector[] tetra = (PiVector[]) geom.getTetras();
		for (i = 0; i < oldNumTetras; i++) {
			// Copy old four indices.
			for (j = 0; j < 4; j++)
				index[j] = tetra[i].m_data[j];
			// Add six new indices.
			for (j = 4; j < 10; j++) { // Each tetra edge.
				// Vertex indices of this tetra edge.
				i0 = tetra[i].m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[j - 4][0]];
				i1 = tetra[i].m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[j - 4][1]];
				// Make sure that i0 < i1.
				if (i0 > i1) {
					ii = i0;
					i0 = i1;
					i1 = ii;
				}
				// Get midpoint number.
				int edgeInd = indMidpoint[i0][0];
				// Advances until the edge ending at i1 is reached, then stays there.
				for (k = 0; k < numEdgesOfVertex[i0]; k++)
					if (edgeStar[edgeInd].getVertexInd(1) != i1)
						edgeInd++;
				index[j] = nov + edgeInd;
			}
			// Modify ith tetra to one of the new ones.
			// Add remaining 7 tetras.
			tetra[i].set(index[0], index[6], index[5], index[7]);
			tetra[cntTetra++].set(index[6], index[1], index[4], index[8]);
			tetra[cntTetra++].set(index[5], index[4], index[2], index[9]);
			tetra[cntTetra++].set(index[5], index[9], index[8], index[4]);
			tetra[cntTetra++].set(index[5], index[4], index[8], index[6]);
			tetra[cntTetra++].set(index[7], index[8], index[6], index[5]);
			tetra[cntTetra++].set(index[7], index[5], index[9], index[8]);
			tetra[cntTetra++].set(index[7], index[8], index[9], index[3]);
			if (geom.hasTetraColors())
				for (j = cntTetra - 7; j < cntTetra; j++)
					geom.setTetraColor(j, geom.getTetraColor(i));
		}
		// Adjacency is rebuilt as a whole because every old tetra was replaced.
		geom.makeNeighbour();
	}

	/**
	 * Returns -1 if the geometry rejects the tetra. The refinement arrays grow to the geometry's
	 * capacity rather than its count, keeping existing entries, so any returned index is in range.
	 */
	private int addTetra(PiVector anElement) {
		// Add new element to parent class.
		int num = m_geom.addTetra(anElement);
		if (num == -1)
			return -1;

		// Update refinement edges.
		int max = m_geom.getMaxNumTetras();
		int len = m_tetraRefinementEdge.length;
		if (len != max) {
			int[] temp = new int[max];
			System.arraycopy(m_tetraRefinementEdge, 0, temp, 0,
					(max <= len ? max : len));
			m_tetraRefinementEdge = temp;
		}

		// Update refinement triangles.
		m_faceRefinementEdge = (PiVector[]) PiVector.realloc(m_faceRefinementEdge, max,
				NUM);

		// Update refinement types.
		len = m_refinementType.length;
		if (len != max) {
			int[] temp = new int[max];
			System.arraycopy(m_refinementType, 0, temp, 0,
					(max <= len ? max : len));
			m_refinementType = temp;
		}

		return num;
	}

	/**
	 * Sizes the per-tetra arrays to exactly the tetra count, keeping leading entries. It resets
	 * every face refinement edge to -1 so all are recomputed.
	 */
	private void assureRefinement() {
		int n = m_geom.getNumTetras();
		// Assure n edge indices.
		int i = m_tetraRefinementEdge.length;
		if (i != n) {
			int[] temp = new int[n];
			System.arraycopy(m_tetraRefinementEdge, 0, temp, 0,
					(n <= i ? n : i));
			m_tetraRefinementEdge = temp;
		}
		// Assure n refinement triangles.
		i = m_faceRefinementEdge.length;
		if (i != n)
			m_faceRefinementEdge = (PiVector[]) PiVector.realloc(m_faceRefinementEdge,
					n, NUM);
		for (i = 0; i < n; i++)
			m_faceRefinementEdge[i].setConstant(-1);
		// Assure n refinement types.
		i = m_refinementType.length;
		if (i != n) {
			int[] temp = new int[n];
			System.arraycopy(m_refinementType, 0, temp, 0,
					(n <= i ? n : i));
			m_refinementType = temp;
		}
	}

	/**
	 * Returns the triangle edge k (0, 1 or 2) opposite vertex vk that is longest, or -1 if two
	 * vertex indices coincide. Among tied edges, the one whose unshared endpoint has the smaller
	 * global index wins; an equilateral triangle gives the edge avoiding the largest index. The
	 * result therefore does not depend on vertex order, so both tetras sharing a face pick the
	 * same edge.
	 */
	private int findRefinementEdgeInTriangle(int v0, int v1, int v2) {
		if (v0 == v1 || v1 == v2 || v2 == v0)
			return -1;
		PdVector[] vertex = (PdVector[]) m_geom.getVertices();
		double l0 = Math.abs(PdVector.dist(vertex[v1], vertex[v2]));
		double l1 = Math.abs(PdVector.dist(vertex[v0], vertex[v2]));
		double l2 = Math.abs(PdVector.dist(vertex[v0], vertex[v1]));
		int edge;
		if (l0 > l1) {
			if (l0 > l2)
				edge = 0;
			else if (l2 > l0)
				edge = 2;
			else
				// l2 == l0
				edge = (v2 < v0 ? 0 : 2);
		} else if (l1 > l0) {
			if (l1 > l2)
				edge = 1;
			else if (l2 > l1)
				edge = 2;
			else
				// l2 == l1
				edge = (v2 < v1 ? 1 : 2);
		} else { // l0 == l1
			if (l2 > l0)
				edge = 2;
			else if (l0 > l2)
				edge = (v1 < v0 ? 0 : 1);
			else { // l2 == l0 == l1
				if (v0 < v2)
					edge = (v1 < v2 ? 2 : 1);
				else { // v2 < v0
					edge = (v0 < v1 ? 1 : 0);
				}
			}
		}
		return edge;
	}

	/**
	 * Reorders the tetra so its refinement edge becomes local edge 2 = (0,1), with the smaller
	 * global index at position 0. For example, edge 0 with v[1] < v[2] gives pv {1,2,0,3}.
	 * Neighbour entries follow the same pv, since neighbour f lies across the face opposite vertex
	 * f. pe renames the stored face edges, so here old edge 0=(1,2) becomes 2. Returns pv so
	 * callers can permute their own per-face data.
	 */
	private int[] makeAdjustment(int index) {
		int[] pv = null;
		int[] pe = null;
		PiVector[] tetra = (PiVector[]) m_geom.getTetras();
		int[] v = tetra[index].m_data;
		switch (m_tetraRefinementEdge[index]) {
		case 0:
			if (v[1] < v[2]) {
				pv = new int[] { 1, 2, 0, 3 };
				pe = new int[] { 2, 0, 1, 5, 3, 4 };
			} else { // v[2] < v[1]
				pv = new int[] { 2, 1, 3, 0 };
				pe = new int[] { 2, 3, 4, 5, 0, 1 };
			}
			break;
		case 1:
			if (v[0] < v[2]) {
				pv = new int[] { 0, 2, 3, 1 };
				pe = new int[] { 4, 2, 3, 1, 5, 0 };
			} else { // v[2] < v[0]
				pv = new int[] { 2, 0, 1, 3 };
				pe = new int[] { 1, 2, 0, 4, 5, 3 };
			}
			break;
		case 2:
			if (v[0] < v[1]) {
				pv = new int[] { 0, 1, 2, 3 };
				pe = new int[] { 0, 1, 2, 3, 4, 5 };
			} else { // v[1] < v[0]
				pv = new int[] { 1, 0, 3, 2 };
				pe = new int[] { 3, 4, 2, 0, 1, 5 };
			}
			break;
		case 3:
			if (v[0] < v[3]) {
				pv = new int[] { 0, 3, 1, 2 };
				pe = new int[] { 5, 3, 1, 2, 0, 4 };
			} else { // v[3] < v[0]
				pv = new int[] { 3, 0, 2, 1 };
				pe = new int[] { 5, 0, 4, 2, 3, 1 };
			}
			break;
		case 4:
			if (v[1] < v[3]) {
				pv = new int[] { 1, 3, 2, 0 };
				pe = new int[] { 1, 5, 3, 4, 2, 0 };
			} else { // v[3] < v[1]
				pv = new int[] { 3, 1, 0, 2 };
				pe = new int[] { 4, 5, 0, 1, 2, 3 };
			}
			break;
		case 5:
		default:
			if (v[2] < v[3]) {
				pv = new int[] { 2, 3, 0, 1 };
				pe = new int[] { 3, 1, 5, 0, 4, 2 };
			} else { // v[3] < v[2]
				pv = new int[] { 3, 2, 1, 0 };
				pe = new int[] { 0, 4, 5, 3, 1, 2 };
			}
		}

		// Permute index list.
		tetra[index].m_data = new int[] { v[pv[0]], v[pv[1]], v[pv[2]],
				v[pv[3]] };
		PiVector[] neighbour = (PiVector[]) m_geom.getNeighbours();
		v = neighbour[index].m_data;
		neighbour[index].m_data = new int[] { v[pv[0]], v[pv[1]], v[pv[2]],
				v[pv[3]] };
		// This holds after every case, including -1, which the default branch treats as edge 5.
		m_tetraRefinementEdge[index] = 2;
		// Permute edge indices of refinement triangles according to refinement
		// edge numbers.
		v = m_faceRefinementEdge[index].m_data;
		m_faceRefinementEdge[index].m_data = new int[] { pe[v[pv[0]]],
				pe[v[pv[1]]], pe[v[pv[2]]], pe[v[pv[3]]] };
		return pv;
	}

	private void makeRefinementEdges() {
		int edge, i;
		PiVector[] tetra = (PiVector[]) m_geom.getTetras();
		PdVector[] vertex = (PdVector[]) m_geom.getVertices();
		for (int index = 0; index < m_tetraRefinementEdge.length; index++) {
			if (index >= m_faceRefinementEdge.length)
				return;
			int[] v = tetra[index].m_data;
			int[] faceEdges = m_faceRefinementEdge[index].m_data;
			// Here local tetra edges are 0=(1,2), 1=(0,2), 2=(0,1), 3=(0,3), 4=(1,3), 5=(2,3).
			// faceEdges[f] holds the tetra edge chosen on the face opposite vertex f. For example,
			// on face (v1,v2,v3) triangle edge 0 is (v2,v3), stored as NUM+1 = 5.
			edge = findRefinementEdgeInTriangle(v[1], v[2], v[3]);
			if (edge == 0)
				faceEdges[0] = (NUM + 1);
			else if (edge == 1)
				faceEdges[0] = NUM;
			else
				faceEdges[0] = 0;
			edge = findRefinementEdgeInTriangle(v[0], v[2], v[3]);
			if (edge == 0)
				faceEdges[1] = (NUM + 1);
			else if (edge == 1)
				faceEdges[1] = (NUM - 1);
			else
				faceEdges[1] = 1;
			edge = findRefinementEdgeInTriangle(v[0], v[1], v[3]);
			if (edge == 0)
				faceEdges[2] = NUM;
			else if (edge == 1)
				faceEdges[2] = (NUM - 1);
			else
				faceEdges[2] = 2;
			// On face (v0,v1,v2) the triangle edge numbers coincide with tetra edges 0, 1 and 2.
			faceEdges[3] = findRefinementEdgeInTriangle(v[0], v[1], v[2]);

			// Determine refinement edge.
			// It is an edge shared as refinement edge by two
			// refinement triangles. If there are several such edges,
			// the one with the largest length is taken.
			int[] edgeCount = new int[NUM + 2];
			m_tetraRefinementEdge[index] = -1;
			for (i = 0; i < NUM; i++) {
				edgeCount[faceEdges[i]]++;
				if (edgeCount[faceEdges[i]] == 2) {
					if (m_tetraRefinementEdge[index] == -1)
						m_tetraRefinementEdge[index] = faceEdges[i];
					else {
						// Two possible refinement edges with same edge number.
						// Choose that one with larger length.
						int[] v0 = PgTetraSet.LOCAL_EDGE_TO_VERTEX[m_tetraRefinementEdge[index]];
						int[] v1 = PgTetraSet.LOCAL_EDGE_TO_VERTEX[faceEdges[i]];
						double l0 = Math.abs(PdVector.dist(vertex[v[v0[0]]],
								vertex[v[v0[1]]]));
						double l1 = Math.abs(PdVector.dist(vertex[v[v1[0]]],
								vertex[v[v1[1]]]));

						// At equal length the new edge wins only if one of its local vertex
						// numbers is below both of the current edge's. These are local numbers,
						// not global indices.
						if (l1 > l0)
							m_tetraRefinementEdge[index] = faceEdges[i];
						else if (l0 == l1) { // Find out which edge pair starts
												// with the smaller vertex
												// index.
							if ((v1[0] < v0[0] && v1[0] < v0[1])
									|| (v1[1] < v0[0] && v1[1] < v0[1]))
								m_tetraRefinementEdge[index] = faceEdges[i];
						}
					}
				}
			}
		}
	}

	private void makeRefinementType() {
		// The refinement type is derived from the pair of faces sharing
		// a refinement edge and the refinement edges of the other two faces.
		// It is -1 if no pattern matches.
		int type;
		for (int index = 0; index < m_tetraRefinementEdge.length; index++) {
			if (index >= m_faceRefinementEdge.length
					|| index >= m_tetraRefinementEdge.length
					|| index >= m_refinementType.length)
				return;
			int[] entry = m_faceRefinementEdge[index].m_data;
			type = -1;
			// The first equal pair found decides the type.
			if (entry[0] == entry[1]) {
				if ((entry[2] == 3 && entry[3] == 0)
						|| ((entry[2] == 4) && (entry[3] == 1)))
					type = 0;
				else if ((entry[2] == 3 && entry[3] == 1)
						|| ((entry[2] == 4) && (entry[3] == 0)))
					type = 1;
				else
					type = -1;
			} else if (entry[0] == entry[2]) {
				if ((entry[1] == 3 && entry[3] == 0)
						|| ((entry[1] == 5) && (entry[3] == 2)))
					type = 0;
				else if ((entry[1] == 3 && entry[3] == 2)
						|| ((entry[1] == 5) && (entry[3] == 0)))
					type = 1;
				else
					type = -1;
			} else if (entry[0] == entry[3]) {
				if ((entry[1] == 1 && entry[2] == 4)
						|| ((entry[1] == 5) && (entry[2] == 2)))
					type = 0;
				else if ((entry[1] == 1 && entry[2] == 2)
						|| ((entry[1] == 5) && (entry[2] == 4)))
					type = 1;
				else
					type = -1;
			} else if (entry[1] == entry[2]) {
				if ((entry[0] == 4 && entry[3] == 1)
						|| ((entry[0] == 5) && (entry[3] == 2)))
					type = 0;
				else if ((entry[0] == 4 && entry[3] == 2)
						|| ((entry[0] == 5) && (entry[3] == 1)))
					type = 1;
				else
					type = -1;
			} else if (entry[1] == entry[3]) {
				if ((entry[0] == 0 && entry[2] == 3)
						|| ((entry[0] == 5) && (entry[2] == 2)))
					type = 0;
				else if ((entry[0] == 0 && entry[2] == 2)
						|| ((entry[0] == 5) && (entry[2] == 3)))
					type = 1;
				else
					type = -1;
			} else if (entry[2] == entry[3]) {
				if ((entry[0] == 0 && entry[1] == 3)
						|| ((entry[0] == 4) && (entry[1] == 1)))
					type = 0;
				else if ((entry[0] == 0 && entry[1] == 1)
						|| ((entry[0] == 4) && (entry[1] == 3)))
					type = 1;
				else
					type = -1;
			}
			m_refinementType[index] = type;
		}
	}

	/**
	 * Bisects each tetra whose Integer index is in tetraList, then keeps bisecting neighbours
	 * queued by shared split faces until nothing is pending. Refinement data is rebuilt first
	 * since the geometry may have changed.
	 */
	public void refine(Vector tetraList) {
		// Sanity checks.
		if (tetraList == null)
			return;
		if (tetraList.size() == 0)
			return;

		// Refine all selected tetras.
		int index, i, j, k, n, nb, localFace;
		int[] verts, twin;
		int[][][] twinNbrs;

		// Refinement arrays may have a wrong bound.
		assureRefinement();
		// Refinement edges may have changed.
		makeRefinementEdges();
		makeRefinementType();
		// Fetch geometry arrays.
		PiVector[] tetra = (PiVector[]) m_geom.getTetras();
		PiVector[] neighbour = (PiVector[]) m_geom.getNeighbours();
		PdVector[] vertex = (PdVector[]) m_geom.getVertices();
		// Prepare temporary data.
		Vector pendingTetras = new Vector(); // List of tetras that still have
												// to be checked.
		Vector neighbourLists = new Vector(); // List of n x 3 arrays that store
												// neighbours of tetras in
												// tetraList.
		for (i = 0; i < m_geom.getNumTetras(); i++)
			// Purge neighbour list.
			neighbourLists.addElement(null);
		Vector midpoint = new Vector(); // array of midpoints. Already
										// processed chains of vertex indices.
		for (i = 0; i < vertex.length; i++) // Purge midpoint list.
			midpoint.addElement(null);

		// Store neighbours of selected tetras to finally make consistent
		// neighbour relations.
		for (i = 0; i < tetraList.size(); i++) {
			// Indices past the tetra count, or listed twice, are warned about and skipped.
			index = ((Integer) tetraList.elementAt(i)).intValue();
			if (index >= m_geom.getNumTetras())
				PsDebug.warning("PgTetraSet.refine(Vector): index " + index
						+ " in tetrahedron list is out of bounds");
			else if (neighbourLists.elementAt(index) != null)
				PsDebug.warning("PgTetraSet.refine(Vector): index " + index
						+ " is twice in tetrahedron list");
			else { // Mark this tetra as having been inspected.
				pendingTetras.addElement(new Integer(index));
				// A non-null entry marks a tetra as pending. For each face it holds up to three
				// tetras that replaced the neighbour across it, with -1 meaning empty.
				neighbourLists.setElementAt(new int[][] {
						{ -1, -1, -1 }, { -1, -1, -1 },
						{ -1, -1, -1 }, { -1, -1, -1 } }, index);
			}
		}

		while (pendingTetras.size() > 0) {
			// Get an element which is contained in selected tetra list.
			twin = new int[2];
			twinNbrs = new int[2][][];
			twin[0] = ((Integer) pendingTetras.elementAt(0)).intValue();
			// Remove this element from pending list.
			pendingTetras.removeElementAt(0);
			// Mark it as having been visited.
			// The corresponding tetrahedron will already have
			// been updated. Prepare its neighbours for refinement.
			twinNbrs[0] = (int[][]) neighbourLists.elementAt(twin[0]);
			// Cleared so the tetra can be queued again if a later split reaches it.
			neighbourLists.setElementAt(null, twin[0]);
			// Permute for best order, adjust refinement indices.
			{
				int[] perm;
				perm = makeAdjustment(twin[0]);
				twinNbrs[0] = new int[][] { twinNbrs[0][perm[0]],
						twinNbrs[0][perm[1]], twinNbrs[0][perm[2]],
						twinNbrs[0][perm[3]] };
			}
			// Cut once into two tetrahedra.
			twin[1] = addTetra(PiVector.copyNew(tetra[twin[0]]));
			// Read again because adding a tetra may enlarge the arrays, and twin[1] must be
			// reachable.
			tetra = (PiVector[]) m_geom.getTetras();
			// Make copy of neighbour data.
			neighbour = (PiVector[]) m_geom.getNeighbours();
			neighbour[twin[1]] = PiVector.copyNew(neighbour[twin[0]]);
			// Make copy of closure triangles.
			m_faceRefinementEdge[twin[1]] = PiVector
					.copyNew(m_faceRefinementEdge[twin[0]]);
			{
				m_refinementType[twin[1]] = m_refinementType[twin[0]];
			}
			// Copy color of this tetra.
			if (m_geom.hasTetraColors())
				m_geom.setTetraColor(twin[1], m_geom.getTetraColor(twin[0]));
			// Reserve position for twin 2 in neighbourLists.
			neighbourLists.addElement(null);
			twinNbrs[1] = new int[][] { (int[]) twinNbrs[0][0].clone(),
					(int[]) twinNbrs[0][1].clone(),
					(int[]) twinNbrs[0][2].clone(),
					(int[]) twinNbrs[0][3].clone() };
			// Conform new twin with neighbours
			verts = tetra[twin[0]].m_data;
			// 1. Make new vertex.
			// Find or create midpoint of edge.
			int newVertex = -1;
			Vector midVec;
			// Midpoints are keyed by verts[0], the smaller index of the bisected edge after
			// makeAdjustment, with the larger index in mid[1]. A neighbour bisecting the same edge
			// thus reuses the vertex instead of duplicating it.
			if (midpoint.elementAt(verts[0]) == null) {
				midVec = new Vector();
				midpoint.setElementAt(midVec, verts[0]);
			} else {
				midVec = (Vector) midpoint.elementAt(verts[0]);
				if (midVec.size() > 0) { // search list for midpoint.
					for (Enumeration mids = midVec.elements(); mids
							.hasMoreElements();) {
						int[] mid = (int[]) mids.nextElement();
						if (mid[1] == verts[1]) {
							newVertex = mid[0];
							break;
						}
					}
				}
			}
			if (newVertex == -1) {
				// Add new vertex in middle of edge.
				newVertex = m_geom.addVertex(PdVector.blendNew(0.5,
						vertex[verts[0]], 0.5, vertex[verts[1]]));
				vertex = (PdVector[]) m_geom.getVertices();
				// Add chain to this vertex into middle list.
				midVec.addElement(new int[] { newVertex, verts[1] });
				// Keeps one midpoint entry per vertex so the new vertex can be a key later.
				midpoint.addElement(null);
			}
			// The new vertex replaces vertex 1 in twin[0] and vertex 0 in twin[1].
			tetra[twin[0]].m_data[1] = newVertex;
			tetra[twin[1]].m_data[0] = newVertex;
			PiVector[] edges = { m_faceRefinementEdge[twin[0]],
					m_faceRefinementEdge[twin[1]] };
			// Faces 2 and 3 were halved, and each half takes the edge opposite the new vertex:
			// (0,3) and (0,2) for twin[0], (1,3) and (1,2) for twin[1]. Face i is the new interior
			// face (mid,2,3). Face 1-i is the untouched outer face, whose edge becomes the tetra's
			// next refinement edge.
			for (i = 0; i < 2; i++) {
				edges[i].m_data[2] = 3 + i; // p_i
				edges[i].m_data[3] = 1 - i; // q_i
				// Set new refinement edge and refinement type.
				switch (m_refinementType[twin[i]]) {
				case 0:
				case 1:
					edges[i].m_data[i] = NUM + 1;
					m_tetraRefinementEdge[twin[i]] = edges[i].m_data[1 - i];
					m_refinementType[twin[i]]++;
					break;
				// Type 2 derives the interior face edge from the outer face edge e as e + 1 - 2*(e
				// % 3): e=3 gives 4, e=1 gives 0. Together with the increments above, the type
				// cycles 0 -> 1 -> 2 -> 0.
				case 2:
					edges[i].m_data[i] = edges[i].m_data[1 - i] + 1 - 2
							* (edges[i].m_data[1 - i] % 3);
					m_tetraRefinementEdge[twin[i]] = edges[i].m_data[1 - i];
					m_refinementType[twin[i]] = 0;
					break;
				default: // Unknown type, default to type 1.
					edges[i].m_data[i] = NUM + 1;
					m_tetraRefinementEdge[twin[i]] = edges[i].m_data[1 - i];
					m_refinementType[twin[i]] = 1;
					break;
				}
			}

			// Setup new tetra with twin relations in proper triangle.
			neighbour[twin[0]].m_data[0] = twin[1];
			twinNbrs[0][0] = new int[] { -1, -1, -1 };
			neighbour[twin[1]].m_data[1] = twin[0];
			twinNbrs[1][1] = new int[] { -1, -1, -1 };

			for (i = 0; i < 4; i++) {
				// i alternates between twin[1] and twin[0]. i=0 is outer face (1,2,3), now owned
				// by twin[1], whose neighbour still names twin[0]. i=1 is face (0,2,3), still on
				// twin[0], and needs nothing. i=2 and i=3 are the halved faces.
				nb = neighbour[twin[1 - i % 2]].m_data[i];
				// Does this triangle exist in a tetra?
				if (nb != -1) {
					int[][] nbList = (int[][]) neighbourLists.elementAt(nb);
					// Find local face to twin[0].
					localFace = -1;
					for (j = 0; j < 4; j++)
						if (neighbour[nb].m_data[j] == twin[0]
								|| (nbList != null && (nbList[j][0] == twin[0]
										|| nbList[j][1] == twin[0] || nbList[j][2] == twin[0]))) {
							localFace = j;
							break;
						}
					if (localFace == -1) {
						PsDebug.warning(
								"PgTetraSet.refine(Vector): inconsistent neighbourhood data for "
										+ twin[0] + " and " + nb + ".");
					} else {
						// For each stored neighbour of this face, find its
						// local face pointing to twin[0].
						int[] tFace = new int[] { -1, -1, -1 };
						for (j = 0; j < 3; j++) {
							k = twinNbrs[1 - i % 2][i][j];
							for (n = 0; n < 4; n++)
								if (k != -1 && neighbour[k].m_data[n] == twin[0]) {
									tFace[j] = n;
									break;
								}
						}
						// Replace in neighbourhood.
						if (i == 0) {
							if (neighbour[nb].m_data[localFace] == twin[0]) {
								// Directly update.
								neighbour[nb].m_data[localFace] = twin[1];
								for (j = 0; j < 3; j++) {
									k = twinNbrs[1][0][j];
									if (k != -1)
										neighbour[k].m_data[tFace[j]] = twin[1];
								}
							} else {
								// Update neighbour list.
								if (nbList[localFace][0] == twin[0])
									nbList[localFace][0] = twin[1];
								else if (nbList[localFace][1] == twin[0])
									nbList[localFace][1] = twin[1];
								else { // nbList[face][2] == twin[0]
									nbList[localFace][2] = twin[1];
								}
							}
						} else if (i > 1) {
							// Nothing is stored yet on this face, so nb must still be bisected
							// itself. It is queued and records that twin[1] now also lies across
							// this face.
							if (twinNbrs[0][i][0] == -1) {
								// This face has not been treated.
								// If the new tetra is contained in a
								// tetra which has not been visited,
								// then the neighbour of nb has to be
								// updated in a neighbour list.
								if (nbList == null) { // nb has not been
														// visited.
									pendingTetras.addElement(new Integer(nb));
									nbList = new int[][] {
											{ -1, -1, -1 }, { -1, -1, -1 },
											{ -1, -1, -1 }, { -1, -1, -1 } };
								}
								// Store pair nb[face : twin[0]] ==> twin[1]
								if (nbList[localFace][0] == -1) {
									nbList[localFace][0] = twin[1];
								} else if (neighbour[nb].m_data[localFace] == twin[0]) {
									nbList[localFace][1] = twin[1];
								} else {
									nbList[localFace][2] = twin[1];
								}
								// Update global neighbour list.
								neighbourLists.setElementAt(nbList, nb);
							} else if (twinNbrs[0][i][1] == -1
									&& twinNbrs[0][i][2] == -1) {
								// Only one neighbour is stored for this face,
								// so it can be linked to twin[1] immediately.
								twinNbrs[0][i][0] = -1;
								neighbour[twinNbrs[1][i][0]].m_data[tFace[0]] = twin[1];
								neighbour[twin[1]].m_data[i] = twinNbrs[1][i][0];
								twinNbrs[1][i][0] = -1;
							} else {
								// Two new tetras still have to be treated.
								// twin[0] of the next face has to be twin[1] of
								// the previous one.
								twinNbrs[0][i][0] = twinNbrs[0][i][1];
								// Consequently, update immediately twin[1][i]
								// of twin[1].
								neighbour[twinNbrs[1][i][0]].m_data[tFace[0]] = twin[1];
								// Immediately update neighbour 2.
								if (tFace[2] != -1)
									neighbour[twinNbrs[1][i][2]].m_data[tFace[2]] = twin[1];
								neighbour[twin[1]].m_data[i] = twinNbrs[1][i][0];
								twinNbrs[1][i][0] = twinNbrs[1][i][2];
								// reset cell
								twinNbrs[0][i][1] = -1;
								twinNbrs[0][i][2] = -1;
								twinNbrs[1][i][1] = -1;
								twinNbrs[1][i][2] = -1;
							}

						}
						// Add this tetra to a list if it still has
						// some of its twins to treat.
						for (j = 0; j < 2; j++)
							if (twinNbrs[j][i][0] != -1
									&& neighbourLists.elementAt(twin[j]) == null) {
								// It is new to this neighbour list.
								pendingTetras.addElement(new Integer(twin[j]));
								neighbourLists.setElementAt(twinNbrs[j], twin[j]);
							}
					}
				}
			}
		}
	}

} /* end of class PwTetraRivara */
