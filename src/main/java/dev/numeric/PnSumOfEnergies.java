/*
 * Combines several energies into one function whose value, gradient and sparse Hessian are the
 * factor-weighted sums over each non-null entry of m_func. Entry i of m_factor scales energy i, so
 * both arrays must have matching lengths, and null slots are skipped. The count constructor and
 * setNumberOfEnergies start with empty slots and zero factors, so an energy adds nothing until its
 * factor is set.
 */
package dev.numeric;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import jvx.numeric.PnSparseMatrix;

public class PnSumOfEnergies extends PnFunctionWithSparseHessian {


	protected PnFunctionWithSparseHessian[]			m_func;
	protected PdVector		m_factor;

	protected PnSparseMatrix m_tmp_data_hessian;
	protected PdVector		 m_tmp_data_gradient;

	public PnSumOfEnergies( PnFunctionWithSparseHessian[] func, PdVector factor){
		m_factor = factor;
		m_func = func;
	}
	
	public PnSumOfEnergies( int numberOfEnergies){
		m_func = new PnFunctionWithSparseHessian[numberOfEnergies];
		m_factor = new PdVector(numberOfEnergies);
	}
	
	public PdVector getFactor(){
		return m_factor;
	}
	
	
	/**
	 * Out-of-range indices are ignored without notice, and setEnergy does the same.
	 */
	public void setFactor(int index, double value){
		if ( m_factor != null && m_factor.m_data.length > index){
			m_factor.setEntry(index, value);
		}
	}
	
	public void setEnergy(int index, PnFunctionWithSparseHessian energy){
		if ( m_func != null && m_func.length > index){
			m_func[index] = energy;
		}
	}

	public void setEnergy(int index, double factor, PnFunctionWithSparseHessian energy){
		if ( m_func != null && m_func.length > index){
			m_func[index] = energy;
		}
		setFactor(index, factor);
	}
	
	public void setNumberOfEnergies(int numberOfEnergies){
		m_func = new PnFunctionWithSparseHessian[numberOfEnergies];
		m_factor = new PdVector(numberOfEnergies);
	}

	public boolean isEvaluable() {
		return m_bEvaluable;
	}

	public void enableEvaluation(boolean flag) {
		m_bEvaluable = flag;
	}

	/**
	 * The variable count is the largest among the energies, or 0 when there are none.
	 */
	public int getNumOfVariables() {
		if ( m_func != null ){
			int max = 0;
			for ( int i = 0; i< m_func.length; i++ ){
				if ( m_func[i] != null ){
					int tmp = m_func[i].getNumOfVariables();
					if ( tmp > max ){
						max = tmp;
					}
				}
			}
			return max;
		} else {
			return 0;
		}
	}

	public double eval(PdVector x) {
		return evaluateEnergy(m_func,m_factor,x);
	}
	
	public PdVector evalGradient(PdVector x, PdVector aGradient) {
		return evaluateGradient(m_func,m_factor,x,aGradient, m_tmp_data_gradient);
	}

	/**
	 * The dense Hessian is not assembled; the given matrix is returned unchanged.
	 */
	public PdMatrix evalHessian(PdMatrix aHessian) {
		return aHessian;
	}

	public PnSparseMatrix evalSparseHessian(PdVector x, PnSparseMatrix hessian) {
		return evalHessian(m_func,m_factor,x,hessian,m_tmp_data_hessian);
	}

	public static double evaluateEnergy(PnFunctionWithSparseHessian[] func, PdVector factor, PdVector vertPositions){
		if ( func != null){
			
			double energy = 0;
			for ( int i = 0; i < func.length; i++ ){
				if ( func[i] != null ){
					energy += func[i].eval(vertPositions) * factor.m_data[i];
				}
			}
			return energy;
		} else {
			return 0;
		}
	}

	protected static PdVector evaluateGradient(PnFunctionWithSparseHessian[] func, PdVector factor, PdVector vertexPositions, PdVector gradient, PdVector tmp_data){
		
		// The gradient is cleared before the null check, so the caller must pass an allocated
		// vector.
		gradient.setConstant(0);
		
		if (func != null ){
			if ( tmp_data == null ){
				tmp_data = new PdVector();
			}

			for ( int i = 0; i < func.length; i++ ){
				if ( func[i] != null ){
					// The scratch vector is resized to each energy's variable count before it is
					// reused.
					tmp_data.setSize( func[i].getNumOfVariables() );
					tmp_data = func[i].evalGradient(vertexPositions, tmp_data );
					// Accumulates the factor times the partial gradient; factor 2 with a partial
					// (1,-1) adds (2,-2).
					gradient.add( factor.m_data[i], tmp_data );
				}
			}
			return gradient;
		}
		return null;
	}
	


	protected static PnSparseMatrix evalHessian(PnFunctionWithSparseHessian[] func, PdVector factor, PdVector vertexPositions, PnSparseMatrix hessian, PnSparseMatrix tmp_data){
		
		if (func != null ){
			if ( tmp_data == null ){
				tmp_data = new PnSparseMatrix();
			}

			// The first non-null energy writes into the caller's matrix, or into a new one, and
			// later energies go through tmp_data and are added. Each is validated before scaling,
			// and with no non-null energy the passed matrix is returned as it is.
			boolean first = true;
			for ( int i = 0; i < func.length; i++ ){
				if ( func[i] != null ){
					if ( first ){
						if ( hessian == null){
							hessian = new PnSparseMatrix();
						}
						hessian = func[i].evalSparseHessian(vertexPositions, hessian);
						hessian.validate();
						hessian.multScalar(factor.m_data[i]);
						first = false;
					} else {
						tmp_data = func[i].evalSparseHessian(vertexPositions, tmp_data);
						tmp_data.validate();
						tmp_data.multScalar(factor.m_data[i]);
						hessian.add( tmp_data );
					}
					
				}
			}
			return hessian;
		}
		return null;
	}



}
