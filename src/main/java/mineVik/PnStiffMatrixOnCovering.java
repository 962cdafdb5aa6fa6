package mineVik;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgUtil;
import jvx.numeric.PnSparseMatrix;

/**
 * Builds the stiffness matrix and right-hand side for a frame field on a covering. Each variable
 * is a 2-vector stored at indices 2*i and 2*i+1, where i is a vertex in the conforming case and an
 * edge otherwise.
 */
public class PnStiffMatrixOnCovering {

	/**
	 * Scratch buffer shared by calcGradX and calcGradY. Every call overwrites it, so its content
	 * is valid only until the next call.
	 */
	private static PdVector m_values = new PdVector(3);

	/**
	 * Assembles the stiffness matrix for the polyvector field given its vertex
	 * and edge rotations.
	 *
	 * @param geom
	 *            the geometry.
	 * @param covering
	 *            the covering structure.
	 * @param vertexRotation
	 *            the vertex rotations (unused in the non-conforming case).
	 * @param conforming
	 *            flag indicating the conforming case (variables on vertices),
	 *            otherwise variables live on edges.
	 * @param weights
	 *            the weight for each element (optional).
	 * @return the stiffness matrix.
	 */
	public static PnSparseMatrix computeStiffnessMatrix(PgElementSet geom, PgCovering covering,
			PiVector[] vertexRotation, boolean conforming, PdVector weights) {
		// Two unknowns per vertex or edge; for example, 12 edges give a 24 x 24 matrix.
		int numVariables = conforming ? 2 * geom.getNumVertices() : 2 * geom.getNumEdges();
		PnSparseMatrix stiff = new PnSparseMatrix(numVariables, numVariables, 5);
		PdVector[] coord = geom.getVertices();
		PdVector[] vectors = { new PdVector(3), new PdVector(3), new PdVector(3) };
		PdMatrix hasse = new PdMatrix(2);
		int numElements = geom.getNumElements();
		int numLayers = covering.getSymmetryOrder();
		for (int e = 0; e < numElements; e++) {
			PiVector neighbour = geom.getNeighbours()[e];
			PiVector adj = geom.getElement(e);
			PiVector index = geom.getElementEdges()[e];
			double invArea = 0.5 / geom.getAreaOfElement(e);
			// vectors[k] is the edge opposite local vertex k, taken in element order, so
			// vectors[i].dot(vectors[j]) pairs corners i and j.
			vectors[0].sub(coord[adj.m_data[2]], coord[adj.m_data[1]]);
			vectors[1].sub(coord[adj.m_data[0]], coord[adj.m_data[2]]);
			vectors[2].sub(coord[adj.m_data[1]], coord[adj.m_data[0]]);
			double w = weights == null ? 1 : weights.m_data[e];
			for (int locInd0 = 0; locInd0 < 3; locInd0++) {
				int ind0, ind1;
				if (conforming) {
					ind0 = adj.m_data[locInd0];
					// A corner marked Integer.MAX_VALUE contributes neither a row nor a column.
					ind1 = vertexRotation[e].m_data[locInd0];
					if (ind1 == Integer.MAX_VALUE)
						continue;
				} else {
					// A boundary edge has a negative neighbour index and carries no entry.
					if (neighbour.m_data[locInd0] < 0)
						continue;
					ind0 = index.m_data[locInd0];
					// This is nonzero only on the side with the larger element index; see
					// getRotation.
					ind1 = getRotation(covering, e, neighbour.m_data[locInd0], locInd0);
				}
				for (int locInd1 = 0; locInd1 < 3; locInd1++) {
					int ind2, ind3;
					if (conforming) {
						if (vertexRotation[e].m_data[locInd1] == Integer.MAX_VALUE)
							continue;
						ind2 = adj.m_data[locInd1];
						// Only the rotation difference between the two variables enters the
						// coupling block.
						ind3 = vertexRotation[e].m_data[locInd1] - ind1;
					} else {
						if (neighbour.m_data[locInd1] < 0)
							continue;
						ind2 = index.m_data[locInd1];
						ind3 = getRotation(covering, e, neighbour.m_data[locInd1], locInd1) - ind1;
					}
					double val = w * invArea * vectors[locInd0].dot(vectors[locInd1]);
					// Non-conforming entries are twice the conforming value for the same pair of
					// local indices.
					if (!conforming)
						val *= 2.0;
					// The 2x2 block is val times the rotation by -ind3 steps of the symmetry
					// order.
					hasse.setIdentity();
					hasse.multScalar(val);
					PnFrameField.rot(hasse, -ind3, numLayers);
					// Exact zeros are not appended, so they take no slot in the sparse pattern.
					if (hasse.m_data[0][0] != 0)
						stiff.appendEntry(2 * ind2, 2 * ind0, hasse.m_data[0][0]);
					if (hasse.m_data[0][1] != 0)
						stiff.appendEntry(2 * ind2, 2 * ind0 + 1, hasse.m_data[0][1]);
					if (hasse.m_data[1][0] != 0)
						stiff.appendEntry(2 * ind2 + 1, 2 * ind0, hasse.m_data[1][0]);
					if (hasse.m_data[1][1] != 0)
						stiff.appendEntry(2 * ind2 + 1, 2 * ind0 + 1, hasse.m_data[1][1]);
				}

			}
		}
		stiff.validate();
		return stiff;
	}

	/**
	 * Right-hand side matching computeStiffnessMatrix. Returns null if the mesh is not
	 * triangulated.
	 */
	public static PdVector computeRightVector(PgElementSet geom, PgFrameField field, PiVector[] vertexRotation,
			PdVector[][] potentialSummand, boolean bConforming, boolean bRotateGradient, PdVector weights) {
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("Surface is not triangulated.");
			return null;
		}
		int numVariables = bConforming ? 2 * geom.getNumVertices() : 2 * geom.getNumEdges();
		PdVector gradient = new PdVector(numVariables);
		PdVector[] coord = geom.getVertices();
		PiVector[] neighbours = geom.getNeighbours();
		PiVector[] index = geom.getElementEdges();
		int numElements = geom.getNumElements();
		int numLayers = field.getCovering().getSymmetryOrder();
		// Temporary variables
		PdVector vectorX = new PdVector(3);
		PdVector vectorY = new PdVector(3);
		PdVector edge = new PdVector(3);
		PdVector grad = new PdVector(2);
		for (int e = 0; e < numElements; e++) {
			PiVector adj = geom.getElement(e);
			if (bConforming) {
				// With a null potentialSummand the gradients are zero, so the residual is just the
				// negated field.
				calcGradX(geom, e, vectorX, potentialSummand, bRotateGradient);
				calcGradY(geom, e, vectorY, potentialSummand, bRotateGradient);
				vectorX.sub(field.getField(0).getVector(e));
				vectorY.sub(field.getField(1).getVector(e));
			} else {
				vectorX.multScalar(field.getField(0).getVector(e), -1.0);
				vectorY.multScalar(field.getField(1).getVector(e), -1.0);
			}
			double w = weights == null ? 1 : weights.m_data[e];
			for (int k = 0; k < 3; k++) {
				// This is the edge opposite local vertex k, with the same orientation as in
				// computeStiffnessMatrix.
				edge.sub(coord[adj.m_data[(k + 2) % 3]], coord[adj.m_data[(k + 1) % 3]]);
				int ind0, ind1;
				if (bConforming) {
					ind0 = vertexRotation[e].m_data[k];
					if (ind0 == Integer.MAX_VALUE)
						continue;
					ind1 = adj.m_data[k];
					// The conforming case uses normal x edge, the in-plane perpendicular of the
					// opposite edge.
					edge.cross(geom.getElementNormal(e), edge);
				} else {
					int ne = neighbours[e].m_data[k];
					// Only -1 counts as boundary here, while computeStiffnessMatrix skips any
					// negative index.
					if (ne == -1)
						continue;
					ind1 = index[e].m_data[k];
					ind0 = getRotation(field.getCovering(), e, ne, k);
				}
				grad.set(vectorX.dot(edge), vectorY.dot(edge));
				// The value is rotated into the frame of the variable before it is accumulated, as
				// the stiffness blocks are.
				PnFrameField.rot(grad, -ind0, numLayers);
				gradient.m_data[2 * ind1] -= w * grad.m_data[0];
				gradient.m_data[2 * ind1 + 1] -= w * grad.m_data[1];
			}
		}
		return gradient;
	}

	/**
	 * Gradient of the first component of potentialSummand over one element. The result is zero if
	 * potentialSummand is null.
	 */
	private static PdVector calcGradX(PgElementSet geom, int elementIdx, PdVector vector, PdVector[][] potentialSummand,
			boolean rotateGradient) {
		if (potentialSummand == null) {
			vector.setConstant(0.0);
			return vector;
		}
		for (int i = 0; i < 3; i++)
			m_values.m_data[i] = potentialSummand[elementIdx][i].m_data[0];
		vector = PgUtil.calcLinearGradient(geom, elementIdx, m_values, vector);
		if (rotateGradient)
			vector.cross(geom.getElementNormal(elementIdx), vector);
		return vector;
	}

	/**
	 * Same as calcGradX, but for the second component.
	 */
	private static PdVector calcGradY(PgElementSet geom, int elementIdx, PdVector vector, PdVector[][] potentialSummand,
			boolean rotateGradient) {
		if (potentialSummand == null) {
			vector.setConstant(0.0);
			return vector;
		}
		for (int i = 0; i < 3; i++)
			m_values.m_data[i] = potentialSummand[elementIdx][i].m_data[1];
		vector = PgUtil.calcLinearGradient(geom, elementIdx, m_values, vector);
		if (rotateGradient)
			vector.cross(geom.getElementNormal(elementIdx), vector);
		return vector;
	}

	/**
	 * Rotation across the edge to neighbour ne; only applied on the side with the
	 * larger element index.
	 */
	public static int getRotation(PgCovering covering, int e, int ne, int locNeighbInd) {
		if (ne < 0)
			return 0;
		// Only the element with the larger index applies the matching, so a shared edge is rotated
		// once, not twice.
		if (e < ne)
			return 0;
		return PuMath.modulo(-covering.getMatching(e, locNeighbInd), covering.getSymmetryOrder());
	}

	/**
	 * Scratch buffers shared by calcGrad and calcGradNonConf. Every call overwrites them.
	 */
	private static PdVector m_xValues = new PdVector(3);
	private static PdVector m_yValues = new PdVector(3);

	/**
	 * Function that computes the field vectors in given coordinates (according to
	 * vertexRotation) of some element e. All vectors are given in face coordinates
	 * of e. Also allows to compute the gradient of a function u = sum(c_i *
	 * N_i)_{i=0,1,2}
	 *
	 * @param geom
	 * @param vertexRotation
	 *            liftings of vector at each vertex of every element
	 * @param numLayers
	 *            number of components of the field
	 * @param elementIdx
	 *            the Index of the element
	 * @param coord
	 *            coefficients c_i
	 * @param vectorX
	 *            the gradient of the x component
	 * @param vectorY
	 *            the gradient of the y component
	 * @param potentialSummand
	 *            the summand of the function u
	 * @param rotateGradient
	 *            indicates if the gradient should be rotated
	 */
	public static void calcGrad(PgElementSet geom, PiVector[] vertexRotation, int numLayers, int elementIdx,
			PdVector coord, PdVector vectorX, PdVector vectorY, PdVector[][] potentialSummand, boolean rotateGradient) {
		PiVector adj = geom.getElement(elementIdx);
		PdVector temp = new PdVector(2);
		for (int i = 0; i < 3; i++) {
			double summandX = potentialSummand != null ? potentialSummand[elementIdx][i].m_data[0] : 0.0;
			double summandY = potentialSummand != null ? potentialSummand[elementIdx][i].m_data[1] : 0.0;
			// A null coord or a corner marked Integer.MAX_VALUE contributes only the summand.
			if (coord != null && vertexRotation[elementIdx].m_data[i] != Integer.MAX_VALUE) {
				temp.m_data[0] = coord.m_data[2 * adj.m_data[i]];
				temp.m_data[1] = coord.m_data[2 * adj.m_data[i] + 1];
				// The vertex variable is lifted into the face coordinates of this element.
				PnFrameField.rot(temp, vertexRotation[elementIdx].m_data[i], numLayers);
				m_xValues.m_data[i] = summandX + temp.m_data[0];
				m_yValues.m_data[i] = summandY + temp.m_data[1];
			} else {
				m_xValues.m_data[i] = summandX;
				m_yValues.m_data[i] = summandY;
			}
		}
		PgUtil.calcLinearGradient(geom, elementIdx, m_xValues, vectorX);
		PgUtil.calcLinearGradient(geom, elementIdx, m_yValues, vectorY);
		if (rotateGradient) {
			vectorX.cross(geom.getElementNormal(elementIdx), vectorX);
			vectorY.cross(geom.getElementNormal(elementIdx), vectorY);
		}
	}

	/**
	 * Function that computes the gradient of the non-conforming representation of
	 * the field vectors (variables on edges, rotated according to the covering) of
	 * some element e.
	 *
	 * @param geom
	 * @param covering
	 *            the covering structure
	 * @param elementIdx
	 *            the Index of the element
	 * @param coord
	 *            coefficients on the edges
	 * @param gradX
	 *            the gradient of the x component
	 * @param gradY
	 *            the gradient of the y component
	 * @param rotateGradient
	 *            indicates if the gradient should be rotated
	 * @return the gradient of the x component
	 */
	public static PdVector calcGradNonConf(PgElementSet geom, PgCovering covering, int elementIdx, PdVector coord,
			PdVector gradX, PdVector gradY, boolean rotateGradient) {
		PiVector index = geom.getElementEdges()[elementIdx];
		PiVector neigh = geom.getNeighbour(elementIdx);
		PdVector temp = new PdVector(2);
		int numLayers = covering.getSymmetryOrder();
		for (int i = 0; i < 3; i++) {
			// Boundary edges are not skipped here. getRotation returns 0 for them, so their values
			// are used unrotated.
			temp.m_data[0] = coord.m_data[2 * index.m_data[i]];
			temp.m_data[1] = coord.m_data[2 * index.m_data[i] + 1];
			final int r = getRotation(covering, elementIdx, neigh.m_data[i], i);
			PnFrameField.rot(temp, r, numLayers);
			m_xValues.m_data[i] = temp.m_data[0];
			m_yValues.m_data[i] = temp.m_data[1];
		}
		gradX = PgUtil.calcLinearGradient(geom, elementIdx, m_xValues, gradX);
		gradY = PgUtil.calcLinearGradient(geom, elementIdx, m_yValues, gradY);
		// The factor -2 is applied on top of the linear gradient of the three edge values.
		gradX.multScalar(-2.0);
		gradY.multScalar(-2.0);
		if (rotateGradient) {
			PdVector normal = geom.getElementNormal(elementIdx);
			gradX.cross(normal, gradX);
			gradY.cross(normal, gradY);
		}
		return gradX;
	}

}
