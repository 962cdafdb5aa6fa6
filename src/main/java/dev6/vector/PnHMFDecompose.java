package dev6.vector;

import dev6.numeric.PnCSparseCholesky;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

import jvx.numeric.PnSparseMatrix;

/**
 * Hodge-type decompositions of a piecewise constant vector field on a triangulated surface with
 * boundary. The parts are L2-orthogonal projections onto
 * <ul>
 * <li>Exact-0: gradients of Lagrange functions vanishing on the boundary,</li>
 * <li>Exact: gradients of all Lagrange functions,</li>
 * <li>Coexact-0: cogradients of Crouzeix-Raviart functions vanishing at the boundary edges,</li>
 * <li>Coexact: cogradients of all Crouzeix-Raviart functions,</li>
 * </ul>
 * and the harmonic remainders: Dirichlet fields are orthogonal to Exact-0 and Coexact, Neumann
 * fields orthogonal to Exact and Coexact-0.
 * @see PwHMF
 */
public class PnHMFDecompose {

	/** Diagonal shift making the singular Laplacians of the free potentials definite. */
	private static final double	SHIFT = 1.e-10;

	/**
	 * Fundamental Dirichlet decomposition: Exact-0 + Coexact + Dirichlet.
	 * @return the three parts, or null if a solve failed.
	 */
	public static PgVectorField[] decomposeFD(PgElementSet geom, PgVectorField vf) {
		PgVectorField exact0 = project(geom, vf, true, false, true);
		PgVectorField coexact = project(geom, vf, false, true, false);
		if (exact0 == null || coexact == null)
			return null;
		PgVectorField dirichlet = remainder(geom, vf, new PgVectorField[] {exact0, coexact});
		return named(new PgVectorField[] {exact0, coexact, dirichlet},
						 new String[] {"Exact-0", "Coexact", "Dirichlet"});
	}

	/**
	 * Fundamental Neumann decomposition: Exact + Coexact-0 + Neumann.
	 * @return the three parts, or null if a solve failed.
	 */
	public static PgVectorField[] decomposeFN(PgElementSet geom, PgVectorField vf) {
		PgVectorField exact = project(geom, vf, true, false, false);
		PgVectorField coexact0 = project(geom, vf, false, true, true);
		if (exact == null || coexact0 == null)
			return null;
		PgVectorField neumann = remainder(geom, vf, new PgVectorField[] {exact, coexact0});
		return named(new PgVectorField[] {exact, coexact0, neumann},
						 new String[] {"Exact", "Coexact-0", "Neumann"});
	}

	/**
	 * Hodge-Morrey-Friedrichs decomposition with Dirichlet fields:
	 * Exact-0 + Coexact-0 + Coexact-Harmonic + Dirichlet.
	 * @return the four parts, or null if a solve failed.
	 */
	public static PgVectorField[] decomposeHMFD(PgElementSet geom, PgVectorField vf) {
		PgVectorField [] hm = decomposeHM(geom, vf);
		if (hm == null)
			return null;
		PgVectorField coexactHarm = project(geom, hm[2], false, true, false);
		if (coexactHarm == null)
			return null;
		PgVectorField dirichlet = remainder(geom, hm[2], new PgVectorField[] {coexactHarm});
		return named(new PgVectorField[] {hm[0], hm[1], coexactHarm, dirichlet},
						 new String[] {"Exact-0", "Coexact-0", "Coexact-Harmonic", "Dirichlet"});
	}

	/**
	 * Hodge-Morrey-Friedrichs decomposition with Neumann fields:
	 * Exact-0 + Coexact-0 + Exact-Harmonic + Neumann.
	 * @return the four parts, or null if a solve failed.
	 */
	public static PgVectorField[] decomposeHMFN(PgElementSet geom, PgVectorField vf) {
		PgVectorField [] hm = decomposeHM(geom, vf);
		if (hm == null)
			return null;
		PgVectorField exactHarm = project(geom, hm[2], true, false, false);
		if (exactHarm == null)
			return null;
		PgVectorField neumann = remainder(geom, hm[2], new PgVectorField[] {exactHarm});
		return named(new PgVectorField[] {hm[0], hm[1], exactHarm, neumann},
						 new String[] {"Exact-0", "Coexact-0", "Exact-Harmonic", "Neumann"});
	}

	/**
	 * Five-term decomposition, meant for surfaces of genus 0 where Dirichlet and Neumann fields
	 * are orthogonal: Exact-0 + Coexact-0 + Harmonic-Center + Dirichlet + Neumann.
	 * @return the five parts, or null if a solve failed.
	 */
	public static PgVectorField[] decomposeFiveTerm(PgElementSet geom, PgVectorField vf) {
		PgVectorField [] hm = decomposeHM(geom, vf);
		if (hm == null)
			return null;
		PgVectorField coexactHarm = project(geom, hm[2], false, true, false);
		PgVectorField exactHarm = project(geom, hm[2], true, false, false);
		if (coexactHarm == null || exactHarm == null)
			return null;
		PgVectorField dirichlet = remainder(geom, hm[2], new PgVectorField[] {coexactHarm});
		PgVectorField neumann = remainder(geom, hm[2], new PgVectorField[] {exactHarm});
		PgVectorField center = remainder(geom, hm[2], new PgVectorField[] {dirichlet, neumann});
		return named(new PgVectorField[] {hm[0], hm[1], center, dirichlet, neumann},
						 new String[] {"Exact-0", "Coexact-0", "Harmonic-Center", "Dirichlet", "Neumann"});
	}

	/** Hodge-Morrey decomposition Exact-0 + Coexact-0 + Harmonic. */
	private static PgVectorField[] decomposeHM(PgElementSet geom, PgVectorField vf) {
		PgVectorField exact0 = project(geom, vf, true, false, true);
		PgVectorField coexact0 = project(geom, vf, false, true, true);
		if (exact0 == null || coexact0 == null)
			return null;
		return new PgVectorField[] {exact0, coexact0, remainder(geom, vf, new PgVectorField[] {exact0, coexact0})};
	}

	/**
	 * L2-projection of an element based field onto Lagrange gradients (conforming) or
	 * Crouzeix-Raviart cogradients, with potentials vanishing on the boundary if dirichlet.
	 * @return the projection, or null if the potential could not be computed.
	 */
	private static PgVectorField project(PgElementSet geom, PgVectorField vf, boolean conforming,
													 boolean cogradient, boolean dirichlet) {
		geom.makeElementNormals();
		PnSparseMatrix A = PuHMFUtil.assembleStiffnessMatrix(geom, conforming);
		PdVector b = PuHMFUtil.assembleRHS(geom, vf, conforming, cogradient);
		if (dirichlet)
			PuHMFUtil.applyDirichletBC(A, b, geom);
		A.addDiagonal(SHIFT);
		PdVector coeffs = new PdVector(b.getSize());
		if (PnCSparseCholesky.solve(A, coeffs, b) == null) {
			PsDebug.warning("cannot solve for the potential");
			return null;
		}
		return PuHMFUtil.coeffsToGradientField(geom, coeffs, conforming, cogradient);
	}

	/** The field vf minus the given parts. */
	private static PgVectorField remainder(PgElementSet geom, PgVectorField vf, PgVectorField[] parts) {
		PgVectorField rest = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
		rest.setGeometry(geom);
		int noe = geom.getNumElements();
		rest.setNumVectors(noe);
		PdVector v = new PdVector(3);
		for (int f=0; f<noe; f++) {
			v.copy(vf.getVector(f));
			for (int k=0; k<parts.length; k++)
				v.sub(parts[k].getVector(f));
			rest.setVector(f, v);
		}
		return rest;
	}

	/** Sets the names of the fields. */
	private static PgVectorField[] named(PgVectorField[] vfs, String[] names) {
		for (int k=0; k<vfs.length; k++)
			vfs[k].setName(names[k]);
		return vfs;
	}
}
