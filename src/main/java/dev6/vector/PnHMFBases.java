package dev6.vector;

import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

/**
 * Matrices whose null spaces are spaces of harmonic vector fields on a triangulated surface
 * with boundary, to be exported for computing a basis with an external tool:
 * <ul>
 * <li>Dirichlet fields, piecewise constant with 3 coordinates per element: tangential,
 *     orthogonal to the gradients of Lagrange functions vanishing on the boundary and to the
 *     cogradients of all Crouzeix-Raviart functions,</li>
 * <li>Neumann fields, piecewise constant: tangential, orthogonal to all Lagrange gradients and
 *     to the cogradients of Crouzeix-Raviart functions vanishing at the boundary edges,</li>
 * <li>exact Dirichlet fields in Lagrange coordinates, whose gradients are Dirichlet fields,</li>
 * <li>coexact Neumann fields in Crouzeix-Raviart coordinates, whose cogradients are Neumann fields.</li>
 * </ul>
 * @see PwHMF
 * @see PuHMFUtil
 */
public class PnHMFBases {

	/** Matrix of the Dirichlet fields, 3*numElements columns. */
	public static PnSparseMatrix assembleDirichletMatrix(PgElementSet geom) {
		return assemblePCVFMatrix(geom, true);
	}

	/** Matrix of the Neumann fields, 3*numElements columns. */
	public static PnSparseMatrix assembleNeumannMatrix(PgElementSet geom) {
		return assemblePCVFMatrix(geom, false);
	}

	/** Matrix of the exact Dirichlet fields, one column per vertex. */
	public static PnSparseMatrix assembleExactDirichletMatrix(PgElementSet geom) {
		PnSparseMatrix lap = PuHMFUtil.assembleStiffnessMatrix(geom, true);
		lap.compress();
		PiVector interior = complement(PuHMFUtil.getBndVertexIndices(geom), geom.getNumVertices());
		PnSparseMatrix mixed = PuHMFUtil.assembleMixedStiffnessMatrix(geom,
			PuHMFUtil.FemType.CROUZEIX_RAVIART, PuHMFUtil.OperatorType.COGRADIENT,
			PuHMFUtil.FemType.LAGRANGE, PuHMFUtil.OperatorType.GRADIENT);
		mixed.compress();
		return PnSparseMatrix.vstackSparseMatrices(new PnSparseMatrix[] {
			PnSparseMatrix.extractRows(lap, interior), mixed});
	}

	/** Matrix of the coexact Neumann fields, one column per edge. */
	public static PnSparseMatrix assembleCoexactNeumannMatrix(PgElementSet geom) {
		PnSparseMatrix lap = PuHMFUtil.assembleStiffnessMatrix(geom, false);
		lap.compress();
		PiVector interior = complement(PuHMFUtil.getBndEdgeIndices(geom), geom.getNumEdges());
		PnSparseMatrix mixed = PuHMFUtil.assembleMixedStiffnessMatrix(geom,
			PuHMFUtil.FemType.LAGRANGE, PuHMFUtil.OperatorType.GRADIENT,
			PuHMFUtil.FemType.CROUZEIX_RAVIART, PuHMFUtil.OperatorType.COGRADIENT);
		mixed.compress();
		return PnSparseMatrix.vstackSparseMatrices(new PnSparseMatrix[] {
			PnSparseMatrix.extractRows(lap, interior), mixed});
	}

	/**
	 * Rows: one per element demanding a tangential vector, then the integrals against the Lagrange
	 * gradients of interior (dirichlet) or all vertices, then against the Crouzeix-Raviart
	 * cogradients of all (dirichlet) or interior edges.
	 */
	private static PnSparseMatrix assemblePCVFMatrix(PgElementSet geom, boolean dirichlet) {
		geom.makeElementNormals();
		PgEdgeStar [] edgeStars = geom.makeEdgeStars();
		PiVector [] elementEdges = geom.getElementEdges();
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		int ned = edgeStars.length;
		boolean [] bndVertex = new boolean[nov];
		boolean [] bndEdge = new boolean[ned];
		for (int e=0; e<ned; e++) {
			if (edgeStars[e].getValence() == 1) {
				bndEdge[e] = true;
				bndVertex[edgeStars[e].getFirstEntry()] = true;
				bndVertex[edgeStars[e].getLastEntry()] = true;
			}
		}
		// row numbers of the vertices and edges giving a row, -1 otherwise
		int [] vertexRow = new int[nov];
		int [] edgeRow = new int[ned];
		int numRows = noe;
		for (int i=0; i<nov; i++)
			vertexRow[i] = (dirichlet && bndVertex[i]) ? -1 : numRows++;
		for (int e=0; e<ned; e++)
			edgeRow[e] = (!dirichlet && bndEdge[e]) ? -1 : numRows++;

		PnSparseMatrix A = new PnSparseMatrix(numRows, 3*noe, 3);
		PdVector [] vertices = geom.getVertices();
		PdVector edge = new PdVector(3);
		PdVector grad = new PdVector(3);
		for (int f=0; f<noe; f++) {
			PdVector normal = geom.getElementNormal(f);
			for (int c=0; c<3; c++)
				A.appendEntry(f, 3*f+c, normal.m_data[c]);
			PiVector element = geom.getElement(f);
			for (int k=0; k<3; k++) {
				// edge opposite to vertex k
				edge.sub(vertices[element.m_data[(k+2)%3]], vertices[element.m_data[(k+1)%3]]);
				int row = vertexRow[element.m_data[k]];
				if (row >= 0) {
					// area times the gradient of the hat function of vertex k
					grad.cross(normal, edge);
					for (int c=0; c<3; c++)
						A.appendEntry(row, 3*f+c, 0.5*grad.m_data[c]);
				}
				row = edgeRow[elementEdges[f].m_data[k]];
				if (row >= 0) {
					// area times the cogradient of the Crouzeix-Raviart function of edge k
					for (int c=0; c<3; c++)
						A.appendEntry(row, 3*f+c, edge.m_data[c]);
				}
			}
		}
		A.validate();
		return A;
	}

	/** Indices from 0 to size-1 not contained in the sorted vector ind. */
	private static PiVector complement(PiVector ind, int size) {
		boolean [] skip = new boolean[size];
		for (int k=0; k<ind.getSize(); k++)
			skip[ind.m_data[k]] = true;
		PiVector rest = new PiVector();
		for (int i=0; i<size; i++)
			if (!skip[i])
				rest.addEntry(i);
		return rest;
	}
}
