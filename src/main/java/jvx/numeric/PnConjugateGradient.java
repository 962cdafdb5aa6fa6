package jvx.numeric;

import java.io.Serializable;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

/** 
 * General Conjugate Gradient Method for Minimization of functions.
 * Uses Polak-Ribiere method.
 */
public class PnConjugateGradient  implements  Serializable {

	/** Epsilon. */
	protected static double EPS = 1.0e-14;
	/** Line minimization. */
	protected PnLinMin_Local m_linmin;
	/** Maximum number of iterations. */
	protected int m_maxIter;
	/** Current number of iterations. */
	private int m_iter;
	/** Actual gradient at some point. */
	protected PdVector m_g;
	/** Actual conjugate step direction. */
	protected PdVector m_h;
	/** Actual line minimization step. */
	protected PdVector m_xi;
	/** Actual size of optimization problem. */
	protected int m_size;
	/**
	 * Cleared at the start of each dfrprmn call and checked once per outer iteration, after the
	 * new direction is set.
	 */
	private boolean m_bStopped; 

	/** 
	 * Constructor.
	 */
	public PnConjugateGradient() {
		m_linmin = new PnLinMin_Local();
		m_g      = new PdVector();
		m_h      = new PdVector();
		m_xi     = new PdVector();
		m_maxIter= 100;
		// -1 means no minimization has run yet.
		m_iter   = -1;
	}
	
	/**
	 * Get the maximum number of allowed iterations 
	 * before assuming to have reached the minimum.
	 */
	public int getMaxNumIterations(){
		return m_maxIter;
	}
	
	/**
	 * Set the maximum number of allowed iterations 
	 * before assuming to have reached the minimum.
	 */
	public void setMaxNumIterations(int num){
		m_maxIter=num;
	}

	/**
	 * Get the number of iterations performed in the last minimization.
	 */
	public int getNumIterations(){
		return m_iter;
	}
	
	/**
	 * Method called by minimization function to check whether algorithm is by hand
	 * stopped.
	 */
	public boolean isStopped(){
		return m_bStopped;
	}

	/**
	 * Set flag to stop the calculation.
	 */
	public void setStopped(boolean bStopped){
		m_bStopped=bStopped;
	}	
	/**
	 * Set the size of vectors.
	 */
	private void setSize(int aSize){
		m_size = aSize ;
		m_linmin.setDim(m_size);
		m_g.setSize(m_size);
		m_h.setSize(m_size);
		m_xi.setSize(m_size);
	}

	/** 
	 * Conjugate Gradient magic.
	 * @param p initial parameter vector to start from. p is set to the minimum..
	 * @param fTol the tolerance.
	 * @param func function to be minimized.
	 * @return value at minimizing point.
	 */
	public double dfrprmn (PdVector p, double fTol, PnFunction func) {

		m_bStopped=false;
		m_iter   =0;
		double gg,gam;
		double fp 	 = 0;
		double dgg=0;
		double fret= 0;
		if (p==null)
			return 0;
		
		// Work vectors are resized only when the problem size changes.
		if (m_size!=p.getSize())
			setSize(p.getSize());
		
		// Initialize first time. //
			func.evalGradient(p, m_xi);
			fp= func.eval(p);
		
		// Start along steepest descent: g, h and xi all become minus the gradient.
		for (int j=0;j<m_size;j++) {
			m_g.m_data [j] = -m_xi.m_data[j];
			m_h.m_data[j] = m_g.m_data[j];
			m_xi.m_data[j] = m_h.m_data[j];
		}
		// No while(true), only at most MAXITER iterations. //
		for (int its=1;its<=m_maxIter;its++) {
			m_iter = its ;
			// Line minimization.
			fret = m_linmin.dlinmin (fTol, p, m_xi, func);
			
			// If the function can no longer be evaluated, evaluation is switched back on and the
			// last line minimum is returned.
			if (!func.isEvaluable()){
				func.enableEvaluation(true);
				return fret;
			}
			
			// Relative stop test. With fret 1.0, fp 1.0005 and fTol 1e-3: 0.001 <= 0.0020005, so
			// it stops. EPS keeps the bound above zero when both values are zero.
			if (2.0*Math.abs (fret - fp) <= fTol*(Math.abs(fret)+Math.abs(fp)+EPS)) {
				return fret;
			}
			
			func.evalGradient(p, m_xi);
			fp=func.eval(p);
			
			gg  = 0.0;
			dgg = 0.0;
			for (int j=0;j<m_size;j++) {
				gg += m_g.m_data[j]*m_g.m_data[j];
				// xi holds the new gradient and g the negated old one, so this sums (new -
				// old)·new.
				dgg += (m_xi.m_data[j]+m_g.m_data[j])*m_xi.m_data[j];  // Polak-Ribiere.
		
			}
			if (gg == 0.0)       // Unlikely.  If gradient is exactly zero then
				return(fret);   // we are already done.
			gam=dgg/gg;

			for (int j=0;j<m_size;j++) {
				m_g.m_data[j] = -m_xi.m_data[j];
				// New direction is h = -gradient + gam*h; xi takes the same values for the next
				// line search.
				m_xi.m_data[j]=m_h.m_data[j]=m_g.m_data[j]+gam*m_h.m_data[j];
			}
			// for safe stop.
			if (m_bStopped){
				PsDebug.warning("stopped by hand = "+m_iter);
				// fp is the value at p after the latest gradient evaluation.
				return fp;
			}//if
		}//for its
		PsDebug.warning("too many iterations = "+m_iter);
		return fp;
	}
}
