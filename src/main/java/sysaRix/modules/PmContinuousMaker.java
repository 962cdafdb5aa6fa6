package sysaRix.modules;

import dev.numeric.PnTaucsSolver;
import dev.numeric.PuSparseMatrix;

import sysaRix.PgParamGeom3D;
import sysaRix.PnModule3D;
import sysaRix.covering.PgTextureMapOnCovering3D;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

import jvx.numeric.PnConjugateGradientMatrix;
import jvx.numeric.PnPreconditionerJacobi;
import jvx.numeric.PnSparseMatrix;

/**
 * Module Continuous Maker.
 * 
 */
public class PmContinuousMaker extends PnModule3D {
	
	/**
	 * Constructor.
	 */
	public PmContinuousMaker() {
		setName("Continuous Maker");
		if (getClass() == PmContinuousMaker.class) {
			init();
		}
	}

	/**
	 * Set geometry with parameter representation.
	 * @param geom PgParamGeom3D
	 */
	public void setGeometry(PgParamGeom3D geom) {
		super.setGeometry(geom);
		if (geom != null) {
			m_headBar.setEnabledHeadbar(true);
		}
	}

	/** 
	 * Start parameterization.
	 */
	public void start() {
		PgTextureMapOnCovering3D tex = m_data.m_textures;
		PnSparseMatrix inMatrix  = m_data.m_stiff;
		PdVector inRightVector = m_data.m_rightVector;
		
		// Without textures, the module stops after a warning and changes nothing.
		if (tex == null) {
			PsDebug.warning("Missing textures");
			return;
		}
		// check for global stiffness matrix and right hand side.
		if (inMatrix != null && inRightVector != null) {
			// Coordinates hold the dimV vertex variables followed by the dimP patch variables.
			PdVector inCoord = tex.getCoord();
			int dimV = tex.getVertexDimension();
			int dimP = tex.getPatchDimension();
			// Only the trailing patch entries are fixed. With dimV=6 and dimP=2, fixed has length
			// 8 and only indices 6 and 7 are true.
			boolean fixed[]= new boolean[dimV+dimP];
			for (int i=0; i<dimP; i++) {
				fixed[dimV+i]=true;
			}			
			// reduce global matrix and right side, fixing patch variables
			PnSparseMatrix matrix = new PnSparseMatrix();
			PdVector rightVector = new PdVector();
			PuSparseMatrix.getReducedSystem(inMatrix, matrix, inCoord, inRightVector, rightVector, fixed, null); 
			// This receives the solution of the reduced system, which has only the free vertex
			// variables.
			PdVector coord = new PdVector();
			// try linear solver
			if (m_data.m_solver==1) {
				matrix.addDiagonal(1.e-19);	// prevent linear solver from complaining about exact singulariy of minimum norm solution
				PnTaucsSolver.logfile2StandardOut(true);
				PnTaucsSolver.solve(null, matrix, coord, rightVector);
			} else {
				// preconditioner
				PnPreconditionerJacobi preconditioner = new PnPreconditionerJacobi(matrix);
				// conjugate gradient solver
				PnConjugateGradientMatrix	solver = new PnConjugateGradientMatrix();
				solver.setPreconditioner(preconditioner);
				solver.solve(matrix, coord, rightVector);
			}
			// enlarge solution by fixed patch variables of initial guess
			PuSparseMatrix.enlargeReducedSolutionVector(inCoord, fixed, coord);
			// The textures are stored and shown only after the solve, never for a partial result.
			m_data.setTextureMapOnCovering(tex);
			m_geom.showTetraTexture(true);
			m_geom.setTetraTextures(tex.getTextureCoordinates());
		} else {
			PsDebug.warning("No sparse matrix or right vector");
		}
	}

	/** 
	 * Receive update events and pass them to the super class.
	 * @param event object that sent the update
	 * @return boolean true, if some action performed
	 */
	public boolean update(Object event) {
		// This module adds no event handling of its own, so every event goes to the superclass.
		if (event == null)
			return super.update(null);
		if (super.update(event)){
			return true;
		}
		return false;
	}
	
	/** 
	 * @return String name of module.
	 */
	public String getStatusString() {
		return "Make continuous";
	}
}
