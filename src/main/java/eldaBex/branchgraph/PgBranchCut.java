package eldaBex.branchgraph;

import jv.vecmath.PiVector;

/**
 * A branch cut of a Riemann surface: a vertex path between two branch points, each with its
 * shift and basis (the branch point winds shift/basis times around), and the type and basis
 * of the cut.
 */
public class PgBranchCut {
	protected int		m_bpStartVertex;
	protected int		m_bpStartShift;
	protected int		m_bpStartBasis;
	protected int		m_bpEndVertex;
	protected int		m_bpEndShift;
	protected int		m_bpEndBasis;
	/** Vertices of the cut from the start to the end branch point. */
	protected PiVector	m_vertices;
	protected int		m_type;
	protected int		m_basis;

	/**
	 * Create a branch cut.
	 * @param bpStartVertex	vertex of the start branch point
	 * @param bpStartShift	shift of the start branch point
	 * @param bpStartBasis	basis of the start branch point
	 * @param bpEndVertex	vertex of the end branch point
	 * @param bpEndShift	shift of the end branch point
	 * @param bpEndBasis	basis of the end branch point
	 * @param vertices		vertices along the cut
	 * @param type			type of the cut
	 * @param basis			basis of the cut
	 */
	public PgBranchCut(int bpStartVertex, int bpStartShift, int bpStartBasis,
			int bpEndVertex, int bpEndShift, int bpEndBasis, PiVector vertices, int type, int basis) {
		m_bpStartVertex = bpStartVertex;
		m_bpStartShift = bpStartShift;
		m_bpStartBasis = bpStartBasis;
		m_bpEndVertex = bpEndVertex;
		m_bpEndShift = bpEndShift;
		m_bpEndBasis = bpEndBasis;
		m_vertices = vertices;
		m_type = type;
		m_basis = basis;
	}

	public int getBpStartVertex() { return m_bpStartVertex; }
	public int getBPStartShift() { return m_bpStartShift; }
	public int getBpStartBasis() { return m_bpStartBasis; }
	public int getBpEndVertex() { return m_bpEndVertex; }
	public int getBpEndShift() { return m_bpEndShift; }
	public int getBpEndBasis() { return m_bpEndBasis; }
	public PiVector getVertices() { return m_vertices; }
}
