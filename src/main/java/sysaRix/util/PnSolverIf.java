package sysaRix.util;

import sysaRix.covering.PgFrameField3D;
import sysaRix.covering.PgTextureMapOnCovering3D;

import jv.vecmath.PdVector;

import jvx.numeric.PnSparseMatrix;

/** 
 * Interface for solvers.
 */
public interface PnSolverIf{
	/**
	 * Choose the used solver.
	 * @param solver
	 */
	public void setSolver( int solver);
	/**
	 * @return access to texture data.
	 */
	public PgTextureMapOnCovering3D getTex();
	/**
	 * Create basis functions
	 */
	public void makeBasisFunctions();
	/**
	 * Create matrix for solving given setup
	 * @param ff
	 * @param fv
	 * @return matrix for the given setup
	 */
	public PnSparseMatrix makeMatrix( PgFrameField3D ff, PdVector fv);

}
