package brilaLio.covering;

import dev6.numeric.PnCSparseCholesky;

import mineVik.PgCovering;
import mineVik.PgFrameField;
import mineVik.PnCovering;
import mineVik.PnStiffMatrixOnCovering;

import brilaLio.geom.PgParamGeom;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

/**
 * Hodge decomposition of a frame field on the covering of a surface: the potential whose
 * gradient is closest in L2 to the field (the divergence part together with the harmonic
 * part prescribed by the summands of a texture map), the curl free projection of the field,
 * and the harmonic texture with given jumps. Linear constraints C x = r on the vertex values
 * are enforced by a penalty.
 */
public class PnFrameFieldHodge {
	/** Weight of the constraint penalty relative to the largest diagonal entry. */
	protected static final double	PENALTY = 1.e6;
	protected PgParamGeom		m_geom;
	protected PgFrameField		m_field;
	protected PnSparseMatrix	m_constraint;
	protected PdVector			m_constraintRv;
	protected PiVector[]		m_vertexRotation;
	protected int				m_solver;

	public void setGeometry(PgParamGeom geom) { m_geom = geom; }
	public void setField(PgFrameField field) { m_field = field; }
	/** Type of solver, only a sparse Cholesky solver is available. */
	public void setSolver(int solver) { m_solver = solver; }
	public void setVertexRotation(PiVector[] vertexRotation) { m_vertexRotation = vertexRotation; }
	/** Constraints C x = rv on the vertex values, both may be null. */
	public void setConstraint(PnSparseMatrix constraint, PdVector rv) {
		m_constraint = constraint;
		m_constraintRv = rv;
	}

	/**
	 * Solve (K + w C^T C) x = rv + w C^T r with the sparse Cholesky solver.
	 */
	protected static PdVector solve(PnSparseMatrix stiff, PdVector rv, PnSparseMatrix constraint, PdVector constraintRv) {
		int n = stiff.getNumRows();
		if (constraint != null && constraint.getNumRows() > 0) {
			double maxDiag = 0.;
			for (int i=0; i<n; i++)
				maxDiag = Math.max(maxDiag, Math.abs(stiff.getEntry(i, i)));
			double w = PENALTY*(maxDiag > 0. ? maxDiag : 1.);
			PnSparseMatrix ct = PnSparseMatrix.transposeNew(constraint);
			PnSparseMatrix ctc = PnSparseMatrix.multMatrices(ct, constraint, null);
			ctc.multScalar(w);
			stiff = PnSparseMatrix.addNew(stiff, ctc);
			if (constraintRv != null && constraintRv.getSize() == constraint.getNumRows()) {
				PdVector add = new PdVector(n);
				ct.rightMultVector(constraintRv, add);
				add.multScalar(w);
				rv = PdVector.copyNew(rv);
				rv.add(add);
			}
		} else {
			stiff = PnSparseMatrix.copyNew(stiff);
		}
		// the potential is fixed up to a constant, the small shift makes K definite
		stiff.addDiagonal(1e-10);
		stiff.validate();
		PdVector x = new PdVector(n);
		PnCSparseCholesky.solve(stiff, x, rv);
		return x;
	}

	/**
	 * Compute the vertex values of the potential such that the gradient of the texture map is
	 * closest to the frame field, keeping its summands.
	 */
	public void calcDivAndHarmonicPotential(PgTextureMapOnCovering potential) {
		if (m_geom == null || m_field == null) {
			PsDebug.warning("missing geometry or field");
			return;
		}
		PiVector[] rot = m_vertexRotation != null ? m_vertexRotation : potential.getVertexRotation();
		PgCovering cov = m_geom.getCovering();
		assureEdges(m_geom);
		PnSparseMatrix stiff = PnStiffMatrixOnCovering.computeStiffnessMatrix(m_geom, cov, rot, true, null);
		PdVector[][] summand = potential.getTextureValues(null);
		PdVector rv = PnStiffMatrixOnCovering.computeRightVector(m_geom, m_field, rot, summand, true, false, null);
		PdVector x = solve(stiff, rv, m_constraint, m_constraintRv);
		int numV = m_geom.getNumVertices();
		PdVector u = potential.getUValues(), v = potential.getVValues();
		for (int i=0; i<numV; i++) {
			u.m_data[i] += x.m_data[2*i];
			v.m_data[i] += x.m_data[2*i+1];
		}
	}

	/**
	 * Curl free part of the frame field: the field minus its co-exact part J grad(psi), where J
	 * is the rotation by a quarter turn about the element normal and psi is the potential on
	 * the covering whose gradient is closest to -J of the field. The result keeps the exact and
	 * the harmonic part of the field.
	 */
	public PgFrameField projectToRotStarFree() {
		if (m_vertexRotation == null)
			m_vertexRotation = PnCovering.makeVertexRotation(m_geom.getCovering());
		m_geom.assureElementNormals();
		int numE = m_geom.getNumElements();
		PgFrameField field = m_field;
		// -J of the field, which transforms under the matchings like the field itself
		PgFrameField rotated = PgFrameField.copyNew(field);
		for (int c=0; c<rotated.getNumFields(); c++)
			for (int e=0; e<numE; e++)
				rotated.getField(c).getVector(e).cross(field.getField(c).getVector(e), m_geom.getElementNormal(e));
		PgTextureMapOnCovering tex = new PgTextureMapOnCovering();
		tex.setGeometry(m_geom);
		// psi vanishes on the boundary, so that the co-exact part holds no harmonic field
		PnSparseMatrix constraint = m_constraint;
		PdVector constraintRv = m_constraintRv;
		int numV = m_geom.getNumVertices();
		boolean[] onBoundary = new boolean[numV];
		int numB = 0;
		for (int e=0; e<numE; e++) {
			int[] el = m_geom.getElement(e).m_data;
			for (int k=0; k<3; k++) {
				if (m_geom.getNeighbour(e).m_data[k] >= 0)
					continue;
				for (int j=1; j<3; j++) {
					if (!onBoundary[el[(k+j)%3]])
						numB++;
					onBoundary[el[(k+j)%3]] = true;
				}
			}
		}
		m_constraint = new PnSparseMatrix(2*numB, 2*numV);
		m_constraintRv = new PdVector(2*numB);
		for (int v=0, row=0; v<numV; v++) {
			if (!onBoundary[v])
				continue;
			m_constraint.addEntry(row++, 2*v, 1.);
			m_constraint.addEntry(row++, 2*v+1, 1.);
		}
		m_field = rotated;
		calcDivAndHarmonicPotential(tex);
		m_field = field;
		m_constraint = constraint;
		m_constraintRv = constraintRv;
		PgFrameField res = PgFrameField.copyNew(field);
		tex.derivePotential(res);
		PdVector jGrad = new PdVector(3);
		for (int c=0; c<res.getNumFields(); c++) {
			for (int e=0; e<numE; e++) {
				PdVector v = res.getField(c).getVector(e);
				jGrad.cross(m_geom.getElementNormal(e), v);
				v.sub(field.getField(c).getVector(e), jGrad);
			}
		}
		return res;
	}

	/**
	 * Harmonic texture with the jumps of the given texture: the texture plus the vertex values
	 * which minimize the Dirichlet energy.
	 */
	public static PdVector[][] harmonify(PgParamGeom geom, PgCovering covering, PdVector[][] tex,
			int solver, PnSparseMatrix constraint, PdVector constraintRv) {
		PgTextureMapOnCovering texMap = new PgTextureMapOnCovering();
		texMap.setGeometry(geom);
		texMap.setSummand(tex);
		PgFrameField zero = new PgFrameField(covering);
		zero.assureFields();
		zero.clearVectors();
		PnFrameFieldHodge hodge = new PnFrameFieldHodge();
		hodge.setGeometry(geom);
		hodge.setField(zero);
		hodge.setSolver(solver);
		// the constraints hold the vertex values which keep the constrained coordinates
		hodge.setConstraint(constraint, constraintRv == null ? null : new PdVector(constraintRv.getSize()));
		hodge.calcDivAndHarmonicPotential(texMap);
		return texMap.getTextureValues(null);
	}

	private static void assureEdges(PgParamGeom geom) {
		if (geom.getElementEdges() == null) {
			geom.setEnabledEdges(true);
			geom.makeEdgeStars();
		}
	}
}
