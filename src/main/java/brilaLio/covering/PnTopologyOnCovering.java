package brilaLio.covering;

import java.util.Vector;

import jalmeNix.PgGraphOnElementSet;

import mineVik.PgCovering;
import mineVik.PgPathOnCovering;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PiVector;

/**
 * Topology of the cut graph of a surface on its covering.
 */
public class PnTopologyOnCovering {

	/**
	 * Split the vertex based cut graph into its branches between nodes of degree other than
	 * two and branch points of the covering, and make each branch a path on the covering that walks from its start out to its
	 * end and back along the other side of the cut. A branch with a branch point starts
	 * there, else a branch with a leaf ends at the leaf.
	 * Closed cycles of the cut graph start at their smallest vertex. The bridges vector gets
	 * for each path the position of its start vertex, where it joins the rest of the graph.
	 */
	public static PgPathOnCovering[] computePathsOnCovering(PgElementSet geom, PgCovering covering,
			PgGraphOnElementSet cutGraph, PiVector bridges, int symmOrder) {
		if (cutGraph == null) {
			PsDebug.warning("missing cut graph");
			return new PgPathOnCovering[0];
		}
		int numV = cutGraph.getNumNodes();
		PiVector[] nb = new PiVector[numV];
		for (int v=0; v<numV; v++) {
			nb[v] = cutGraph.getNeighbours(v);
			if (nb[v] == null)
				nb[v] = new PiVector(0);
		}
		// branch points of the covering end the branches like nodes of the graph
		boolean[] isBranchPoint = new boolean[numV];
		PiVector bp = covering.getBranchPoints();
		for (int i=0; bp != null && i<bp.getSize(); i++)
			if (bp.m_data[i] < numV && covering.getBranchType(bp.m_data[i])%symmOrder != 0)
				isBranchPoint[bp.m_data[i]] = true;
		boolean[] isNode = new boolean[numV];
		for (int v=0; v<numV; v++)
			isNode[v] = isBranchPoint[v] || nb[v].getSize() != 2;
		java.util.HashSet used = new java.util.HashSet();
		Vector branches = new Vector();
		for (int pass=0; pass<2; pass++) {
			for (int v=0; v<numV; v++) {
				int deg = nb[v].getSize();
				if (deg == 0 || (pass == 0 && !isNode[v]))
					continue;
				for (int i=0; i<deg; i++) {
					int a = v, b = nb[v].m_data[i];
					if (used.contains(key(a, b)))
						continue;
					PiVector branch = new PiVector();
					branch.addEntry(a);
					while (true) {
						used.add(key(a, b));
						branch.addEntry(b);
						if (isNode[b] || b == v)
							break;
						int c = nb[b].m_data[0] == a ? nb[b].m_data[1] : nb[b].m_data[0];
						if (used.contains(key(b, c)))
							break;
						a = b;
						b = c;
					}
					branches.addElement(branch);
				}
			}
		}
		PiVector elementPerVertex = jvx.geom.PgVertexStar.getElementPerVertex(geom);
		Vector paths = new Vector();
		for (int i=0; i<branches.size(); i++) {
			PiVector branch = (PiVector)branches.elementAt(i);
			int n = branch.getSize();
			// a branch point starts the walk, since the walk closes by winding around its start
			// onto the sheet it started on, else a leaf goes to the middle of the walk
			int first = branch.m_data[0], last = branch.m_data[n-1];
			if ((isBranchPoint[last] && !isBranchPoint[first])
				|| (isBranchPoint[last] == isBranchPoint[first] && nb[first].getSize() == 1 && nb[last].getSize() != 1))
				branch = reverse(branch);
			PiVector walk = new PiVector(2*n-1);
			for (int j=0; j<n; j++) {
				walk.m_data[j] = branch.m_data[j];
				walk.m_data[2*n-2-j] = branch.m_data[j];
			}
			PgPathOnCovering path = new PgPathOnCovering(3);
			path.setGeometry(geom, covering);
			if (path.makePath(walk, elementPerVertex)) {
				paths.addElement(path);
				if (bridges != null)
					bridges.addEntry(0);
			}
		}
		PgPathOnCovering[] res = new PgPathOnCovering[paths.size()];
		paths.copyInto(res);
		return res;
	}

	private static String key(int a, int b) {
		return Math.min(a, b)+" "+Math.max(a, b);
	}

	private static PiVector reverse(PiVector p) {
		int n = p.getSize();
		PiVector r = new PiVector(n);
		for (int i=0; i<n; i++)
			r.m_data[i] = p.m_data[n-1-i];
		return r;
	}
}
