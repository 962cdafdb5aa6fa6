/*
 * Scores a matching by solving a linear system. The stiffness matrix, Cholesky-factored through
 * the TAUCS solver, is solved against index angle minus Gauss curvature per vertex. eval() returns
 * the length of the mean-shifted solution. The factorization is built lazily in eval() and held in
 * a static handle until cleanup() frees it.
 */
package brilaLio.modules.fieldGenerator;

import dev.numeric.PnTaucsSolver;

import mineVik.PgCovering;
import mineVik.PnFrameField;
import mineVik.PnStiffMatrix;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.geom.PgParamGeom;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwCurvature;
import jvx.numeric.PnSparseMatrix;

/**
 *	 This energy relaxes the conformal scaling factor.
 * The idea is to have a balanced scaling factor.
 */
public class PmRelaxEnergyConformal extends PsObject implements PmRelaxEnergyIf {
	protected PwParameterizerBase 	m_parameterizer;
	protected PgParamGeom			m_geom;
	/**
	 * Static, so one factorization is shared by every instance; 0 means none is held.
	 */
	private static long 			m_taucsFact = 0;

	public PmRelaxEnergyConformal() {
		if (getClass() == PmRelaxEnergyConformal.class)
			init();
	}
	
	public void setParameterizer(PwParameterizerBase parameterizer) {
		m_parameterizer = parameterizer;
		m_geom = m_parameterizer.getGeometry();
		long fact = conformalInit(m_geom);
		if (fact != 0)
			PnTaucsSolver.freeFactorization(fact);
	}
	
	public void cleanup() {
		m_geom = null;
		if(m_taucsFact != 0){
			PnTaucsSolver.freeFactorization(m_taucsFact);
			m_taucsFact = 0;
		}
	}
	
	public void init() {
	}
	
	public boolean update(Object event) {
		return super.update(event);
	}
	
	public PsPanel getInfoPanel() {
		PsPanel p = new PsPanel();
		return p;
	}
	
	public String toString() {
		return "Uniformity of conformal scaling factor";
	}

	public long conformalInit(PgElementSet geom){
		
		if (geom.getElementEdges() == null) {
			geom.setEnabledEdges(true);
			geom.makeEdgeStars();
		}
		
		PnSparseMatrix stiff = PnStiffMatrix.computeMatrixEntries(geom, true, false);
		
		int size = stiff.getNumRows();
		
		// A small diagonal shift is added and the last row and column are cut, so the factored
		// system drops the last vertex.
		stiff.addDiagonal(1e-7);
		stiff.setSize(size - 1);
		stiff.validate();	

		return PnTaucsSolver.getCholeksyFactorization(stiff);
	}

	public double eval() {
		PgCovering covering = m_geom.getFrameField().getCovering();
		
		PgElementSet geom = covering.getGeometry();
		
		if(m_taucsFact == 0){
			m_taucsFact = conformalInit(geom);
		}
				
		int size = geom.getNumVertices();
		
		PiVector indices = PnFrameField.calcIndices(m_geom.getFrameField(), covering.getSymmetryOrder(), null);
		
		PdVector gauss = new PdVector(geom.getNumVertices());
		PwCurvature.getGaussCurvature(geom, gauss);	
		
		PdVector rightSide = new PdVector(size - 1);
		// Angle per index unit: symmetry order 4 gives pi/2, so a vertex with index 1 and Gauss
		// curvature 0.5 gets a right side of about 1.07.
		double angle = 2. * Math.PI / covering.getSymmetryOrder();
		for (int i = 0; i < gauss.getSize() - 1; ++i){
			rightSide.m_data[i] = angle * indices.m_data[i] - gauss.m_data[i];
		}
		
		PdVector vertexScale = new PdVector(size - 1);
		PnTaucsSolver.solveUseFactorization(m_taucsFact, vertexScale.m_data, rightSide.m_data);
		// The solution is centered on its mean, then 0 is appended for the dropped last vertex
		// before the Euclidean length is taken.
		vertexScale.add(-vertexScale.average());
		vertexScale.addEntry(0);

		return vertexScale.length();
	}
	
	public void show(double energyVal){
		if (m_parameterizer.isEnabledConsoleLog())
			PsDebug.message("Curl: " + (float) energyVal);
	}

}
