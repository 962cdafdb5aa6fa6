package dev.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnConjugateGradientMatrix;
import jvx.numeric.PnFunction;
import jvx.numeric.PnSparseMatrix;
import jvx.numeric.PnStiffMatrix;

/** Sparse solver for constrained nonlinear optimization problems using a projected Newton algorithm.
 * It uses a {@link PnConjugateGradientMatrix}, a direct Taucs solver or a pentadiagonal band solver
 * as sub solver.
 * <b>Important:</b> It is assumed that matrices and vectors represent blocks of data in <br /> 
 * the following order: [x0, x1, x2, x3, ..., xN]. <br />
 * The solver can deal with box and sphere constraints. The use of constraints is triggered <br />
 * by setting an appropriate value to variable 'constraintType'. Unconstrained problems can be<br /> 
 * solved as well.  
 * */
public class PnConstrainedNewton
{



	/**
	 * Temporary storage for trial points
	 */	
	protected PdVector m_help;
	
	
	/**
	 * Temporary storage for sorting and indexing
	 */
	protected PiVector m_sort;


	/**
	 * Temporary storage for the gradient and the path intersections
	 */
	protected PdVector m_gradient, m_t;
	

	/**
	 * Temporary vectors
	 */	
	protected PdVector m_subB, m_subX, m_subXmin, m_subXmax;
	
	/**
	 * Hessian of sub-variables
	 */
	protected PnSparseMatrix m_subMat;
	
	/**
	 * Flags marking the entries in the active set
	 */
	protected boolean[] m_boolArray;
	
	
	/**
	 * calculation space for indices (make memory calls smaller)
	 */
	protected PiVector m_table, m_store;

	
	/**
	 * Type of the sub solver, one of the SOLVER_* constants
	 */
	protected int m_subSolverType = SOLVER_DIRECT_TAUCS;
	
	
	/**
	 * Solver types of the sub solver.
	 * SOLVER_DIRECT_TAUCS: Uses the direct sparse matrix solver of Taucs
	 */
	public final static int SOLVER_CG = 0;
	/**
	 * SOLVER_BAND_PENTA expects a cyclic pentadiagonal Hessian and needs no Cholesky
	 * factorization.
	 */
	public final static int SOLVER_DIRECT_TAUCS = 1;
	public final static int SOLVER_BAND_PENTA = 2;
	

	/**
	 * Instance of iterative sub solver.
	 */	
	protected PnConjugateGradientMatrix m_subSolver;
	
	/**
	 * Preconditioner of the sub solver.
	 */	
	protected PnPreconditionerConstraint m_subPrec;
	

	
	
	/**
	 * Band storage for the pentadiagonal solver
	 */
	private PdVector []m_band;
	
	
	/**
	 * The size of an array
	 */
	protected int m_size;
	
	
	/**
	 * If set it will update the hessian each iteration, otherwise the hessian
	 * is only calculated once
	 */
	protected boolean m_bUpdateHessian=false;
	
	
	/**
	 * The number of used iterations
	 */
	protected int m_iter;
	
	/**
	 * The absolute deviation after execution
	 */
	protected double m_err;
	
	/**
	 * Maximum number of iterations
	 */
	protected int m_itmax;
	
	/**
	 * The (additional) absolute error tolerance (i.e. e < maxerr)
	 */
	protected double m_tol;
	
	/**
	 * The problem dimension for instance 2 or 3
	 */
	protected int m_dim;
	
	/**
	 * A small eps value.
	 */
	protected double m_eps;
	
	/**
	 * Preconditioner depending on the constraints.
	 */
	protected PnPreconditionerConstraint m_prec;



	/**
	 * Type of constraint 
	 */
	protected int m_constraintType;
	/**
	 * Selects the projection applied in evaluatePLPath.
	 */
	public final static int CONSTRAINT_UNCONSTRAINED = 0;
	public final static int CONSTRAINT_BOX = 1;
	public final static int CONSTRAINT_SPHERE_GLOBAL_RADIUS = 2;
	public final static int CONSTRAINT_SPHERE_INDIVIDUAL_RADII = 3;
	
	
	
	/**
	 * Parameters of box constraints
	 */
	protected PdVector m_boxConstraint_lower;
	/**
	 * Entries equal to ±infinity leave that coordinate unbounded.
	 */
	protected PdVector m_boxConstraint_upper;
	
	
	/**
	 * Parameters of sphere constraints
	 */
	protected PdVector[] m_sphereConstraints_centers;
	/**
	 * Read only for CONSTRAINT_SPHERE_GLOBAL_RADIUS.
	 */
	protected double m_sphereConstraints_globalRadius;
	protected PdVector m_sphereConstraints_radii;
	
	
	/**
	 * If set the solver will mix in projected Newton Steps during the descent method
	 */
	public boolean m_bprojectedNewton = false;
	
	
	/**
	 * If set the solver will mix in the Active-Set method after a projected Newton Step.
	 * Entries in the active set are removed and a Newton Solve is carried out for the
	 * resulting reduced linear system.
	 */
	public boolean m_bUseActiveSet = true;
	
	
	/**
	 * Handle of the global Cholesky factorization, -1 if none exists.
	 */
	public long m_choleskyFactorization = -1;
	
	
	
	/**
	 * If set, each solve is followed by a second solve whose right side is the
	 * first result scaled by the diagonal mass matrix.
	 */
	public boolean m_bDecomposeHessian = false;
	
	
	/**
	 * The diagonal mass matrix for regularization of Hessian
	 */
	public PdVector diagonalMass;
	
	
	/**
	 * Enables or disables debugging of the algorithm
	 */
	private boolean m_bDebugmessages = false;
	
	
	
	
	/**
	 * Constructor that intialize temporary vectors and arrays with size 0
	 */
	public PnConstrainedNewton()
	{
		// Temporary fields
		m_help = new PdVector();
		m_sort = new PiVector();
		m_table = new PiVector();
		m_store = new PiVector();
		m_gradient=new PdVector();
		m_t=new PdVector();
		m_boolArray = new boolean[0];
		
		m_subB = new PdVector();
		m_subX = new PdVector();
		m_subXmin = new PdVector();
		m_subXmax = new PdVector();
		m_subMat = new PnSparseMatrix();
	
		
		// Initialize
		m_itmax = 1000;
		m_tol = 1.e-10;
		m_dim = 3;
		m_eps = 1e-14;
	
		// No constraint standard
		m_constraintType = CONSTRAINT_UNCONSTRAINED;
	}

	
	
	/** 
	 * Supposed to be a control structure for the projected Newton algorithm. True means stop.
	 * Has to be implemented as the internal (improve termination) criteria, that determines if
	 * the solution has converged
	 */
	public boolean converged()
	{
		return false;
	}
	
	

	
	/**
	 * Returns the used sub solver.
	 */
	public PnConjugateGradientMatrix getSubsolver()
	{
		return m_subSolver;
	}
	
	

	/**
	 * Sets the preconditioner.
	 */
	public void setPreconditioner(PnPreconditionerConstraint prec)
	{
		m_prec = prec;	
	}
	

	
	/**
	 * Returns the preconditioner
	 */
	public PnPreconditionerConstraint getPreconditioner()
	{
		return m_prec;	
	}
	
	
	
	
	/**
	 * Returns the number of iterations used after the last call of minize
	 */
	public int getActualNumOfTakenIterations()
	{
		return m_iter;
	}
	
	
	
	/**
	 * Turns the updating mode for hessian matrices on or off.
	 * If it is turned on a new hessian is computed every iteration.
	 * The bool 'flag' enables or disables this mode
	 */
	public boolean getUpdateHessian()
	{
		return m_bUpdateHessian;
	}
	public void setUpdateHessian(boolean flag)
	{
		m_bUpdateHessian=flag;
	}
	
	
	/**
	 * Sets the maximum number of iterations (not solver iterations)
	 */	
	public void setMaxNumIterations(int itmax)
	{
		m_itmax = itmax;
	}
	

	
	/**
	 * Returns the maximum number of iterations (not solver iterations)
	 */	
	public int getMaxNumIterations()
	{
		return m_itmax;
	}
	
	
	
	/**
	 * Sets the error tolerance
	 */	
	public void setTolerance(double tol)
	{
		m_tol = tol;
	}
	
	
	/**
	 * Returns the error tolerance
	 */	
	public double getTolerance()
	{
		return m_tol;
	}
	

	/**
	 * Sets the problem dimension either 2 or 3 (for surface or volume projection)
	 */	
	public void setDimension(int dim)
	{
		m_dim = dim;
	}
	

	/**
	 * Returns the problem dimension either 2 or 3 (for surface or volume projection)
	 */	
	public int getDimension()
	{
		return m_dim;
	}
	
	
	public void setEPS(double eps)
	{
		m_eps=eps;
	}
	
	
	public double getEPS()
	{
		return m_eps;
	}
	
	
	public void setSubSpaceSolver(int i)
	{
		m_subSolverType = i;
	}
	
	
	public int getSubSpaceSolver()
	{
		return m_subSolverType;
	}
	
	
	
	
	/**
	 * Sets the size, i.e. dimension of the internal temporary vectors
	 */	
	protected void setSize(int aSize)
	{
		
		m_size = aSize;

		int n=aSize;
		m_help.setSize(n);		
		m_sort.setSize(n);		
		m_table.setSize(n);
		m_store.setSize(n);

		m_gradient.setSize(n);
		m_t.setSize(n);

		// One flag per vertex. An array of the same length is kept, so flags from the previous
		// call persist until overwritten.
		if (m_boolArray.length!=n/m_dim)
			m_boolArray = new boolean[n/m_dim];
		
	}
	
	
	
	/**
	 * Method that creates or initalizes the sub solver.
	 */
	protected void initSolver()
	{
		if (m_subSolverType==SOLVER_CG)
		{
			if (m_subPrec ==null)
				m_subPrec = new PnPreconditionerConstraint();
			// The preconditioner works per coordinate, hence m_size/m_dim entries. setSize
			// must run first.
			m_subPrec.m_in = new PdVector(m_size/m_dim);
			m_subPrec.m_out = new PdVector(m_size/m_dim);
			// This shares the current flag array; setSize reallocates m_boolArray
			// only when its length changes.
			m_subPrec.m_bUse = m_boolArray;
			
			if (m_subSolver ==null)
				m_subSolver = new PnConjugateGradientMatrix();
		
			// Each reduced solve runs at most 2 CG iterations, so the result is a preconditioned
			// approximation.
			m_subSolver.setMaxNumIterations(2);
			m_subSolver.setTolerance(1e-6);
			m_subSolver.setPreconditioner(m_subPrec);			
		}
	}
	
	
	/**
	 * Updates the preconditioner with a given sparse matrix
	 */
	public void updatePreconditioner(PnSparseMatrix smat)
	{
		if (smat ==null)
		{
			PsDebug.warning("Sparse matrix is null");
			return;
		}
		
		if (m_prec!=null)
			m_prec.setSparseMatrix(smat);
		else
		{
			m_prec = new PnPreconditionerConstraint();
			m_prec.setSparseMatrix(smat);
		}
	}
	
	


	/**
	 * Minimizes f starting at x, combining projected gradient steps,
	 * projected Newton steps and active-set steps.
	 */
	public void minimize(PnFunctionWithSparseHessian f, PdVector x, PnSparseMatrix hessian)
	{
	
		double eps=1e-14;
		if (m_bDebugmessages)
			PsDebug.message("En: "+f.eval(x));
		
		int n = x.m_data.length;
		int dim=m_dim;
		int m=n/dim;
		
		setSize(n);
		initSolver();
		
		double alphaFactor=4.0;
		double alphaPrev=1.0, alphaPrevNewton=1.0, betaPrev=1.0;
		

		//////////////
		PdVector y = m_help;

		
		//////////////
		boolean bStop = false;

		
		// Init Cholesky factorization
		if (!m_bUpdateHessian)
		{
			// The Hessian is evaluated at the starting x and reused for all iterations.
			if (hessian==null)
				hessian = f.evalSparseHessian(x, hessian);
			
			// The band solver works on the Hessian directly. A Cholesky factorization is built
			// only if a Newton or active-set step will use it.
			if (m_subSolverType!=SOLVER_BAND_PENTA && (m_bprojectedNewton || m_bUseActiveSet))
			{
				long t1 = System.currentTimeMillis();
				
				m_choleskyFactorization = PnTaucsSolver.getCholeksyFactorization(hessian);
				
				long t2 = System.currentTimeMillis();
				
				PsDebug.message("Factorization (ms): "+(t2-t1));
				
				if (m_subSolverType==SOLVER_CG)
					m_subPrec.m_choleskyFactorization = m_choleskyFactorization;
			}
		}

		int itmax = m_itmax;
		
		m_iter=0;
		// bStop is never changed inside the loop, so every call runs exactly m_itmax outer
		// iterations.
		while(!bStop && m_iter < itmax)
		{
			// The negated gradient is the descent direction for the projected path.
			m_gradient = f.evalGradient(x, m_gradient);
			m_gradient.multScalar(-1.0);
			
			
			getPLPath(x, m_gradient, m_t);
			
			// Step size search along the path
			
			double alpha= Math.max(alphaPrev, 1e-8);
						
			
			// Each search starts from the step accepted last time, floored at 1e-8, so the step
			// size carries over between iterations.
			evaluatePLPath(x, m_gradient, m_t, y, alpha);
			
			
			double fx = f.eval(x);
			double fy = f.eval(y);
			
			boolean satisfied=(fy < fx);
				
			// Shrink by a factor of 4 until f no longer increases, or until alpha drops to eps.
			if (!satisfied)
			{
				double fac = 1.0/alphaFactor;
				do
				{
					alpha *= fac;
					evaluatePLPath(x, m_gradient, m_t, y, alpha);
					fy = f.eval(y);
				}
				while (fy > fx && alpha > eps);
			}
			else
			{
				double fyPrev;
				// Grow by 4 while f keeps falling, then step back once. For example, if f(4) <
				// f(1) but f(16) >= f(4), the loop ends at 16 and alpha returns to 4.
				do
				{
					fyPrev=fy;
					alpha *= alphaFactor;
					evaluatePLPath(x, m_gradient, m_t, y, alpha);
					fy = f.eval(y);
				}
				while (fy < fyPrev);
				
				alpha*= (1.0/alphaFactor);
				evaluatePLPath(x, m_gradient, m_t, y, alpha);
				
			}
			
			// A step at or below eps counts as failed. x and alphaPrev are left unchanged.
			if (alpha>eps)
			{
				alphaPrev=alpha;
				x.copyArray(y);
			}
			
			if (m_bDebugmessages)
				PsDebug.message("Gradient Step decrease: "+(f.eval(x)-fx)+" factor: "+(alpha>eps?alpha:0.0));				
			
			
			
			/////////////////////
			// Projected Newton
			
			if (m_bprojectedNewton)
			{
				if (m_bUpdateHessian)
				{
					hessian = f.evalSparseHessian(x, hessian);
					if (m_subSolverType!=SOLVER_BAND_PENTA)
					{
						// The old native factorization is freed before a new one replaces the
						// handle.
						if (m_choleskyFactorization>=0)
						{
							PnTaucsSolver.freeFactorization(m_choleskyFactorization);
							m_choleskyFactorization=-1;
						}
						m_choleskyFactorization = PnTaucsSolver.getCholeksyFactorization(hessian);
					}
				}
				
				
				m_gradient = f.evalGradient(x, m_gradient);
				m_gradient.multScalar(-1.0);
		

				PdVector tGrad = m_subX;
				PdVector tDir = m_subB;
				
				if (tGrad==null || tGrad.m_data.length!=m)
					tGrad = new PdVector(m);
				if (tDir==null || tDir.m_data.length!=m)
					tDir = new PdVector(m);
				
				
				// x holds m blocks of dim coordinates at dim*i+d. Each coordinate is solved
				// separately with the same m-by-m Hessian, so n must be a multiple of dim.
				for(int d=0;d<dim; d++)
				{
					int i;
					
					for (i=0; i<m; i++)
						tGrad.m_data[i] = m_gradient.m_data[dim*i+d];
					
					
					// The band solver works in place on tGrad, so the result is copied into tDir.
					if (m_subSolverType==SOLVER_BAND_PENTA)
					{
						m_band = PdVector.realloc(m_band, 5, m);
						PuSparseMatrix.solvePentaDiagonalCyclic(hessian, tGrad, m_band);
						tDir.copyArray(tGrad);
					}
					else
					{
						PnTaucsSolver.solveUseFactorization(m_choleskyFactorization, tDir.m_data, tGrad.m_data);
					}
					

					// Same two-stage solve as in the active-set step: the first result is scaled
					// by the diagonal mass and solved again.
					if (m_bDecomposeHessian)
					{
						// Scale by diagonal mass
						for (i=0; i<m; i++)
							tGrad.m_data[i] = diagonalMass.m_data[i]*tDir.m_data[i];

						if (m_subSolverType==SOLVER_BAND_PENTA)
						{
							m_band = PdVector.realloc(m_band, 5, m);
							PuSparseMatrix.solvePentaDiagonalCyclic(hessian, tGrad, m_band);
							tDir.copyArray(tGrad);
							
						}
						else
							PnTaucsSolver.solveUseFactorization(m_choleskyFactorization, tDir.m_data, tGrad.m_data);

					}
				
					
					for (i=0; i<m; i++)
						m_gradient.m_data[dim*i+d] = tDir.m_data[i];
				}
			
			
			
			
			
			
			getPLPath(x, m_gradient, m_t);
			
			// Step size search along the path
			
			alpha= Math.max(alphaPrevNewton, 1e-8);
						
			
			evaluatePLPath(x, m_gradient, m_t, y, alpha);
			
			
			fx = f.eval(x);
			fy = f.eval(y);
			
			satisfied=(fy < fx);
				
			if (!satisfied)
			{
				double fac = 1.0/alphaFactor;
				do
				{
					alpha *= fac;
					evaluatePLPath(x, m_gradient, m_t, y, alpha);
					fy = f.eval(y);
				}
				while (fy > fx && alpha > eps);
			}
			else
			{
				double fyPrev;
				do
				{
					fyPrev=fy;
					alpha *= alphaFactor;
					evaluatePLPath(x, m_gradient, m_t, y, alpha);
					fy = f.eval(y);
				}
				while (fy < fyPrev);
				
				alpha*= (1.0/alphaFactor);
				evaluatePLPath(x, m_gradient, m_t, y, alpha);
				
			}
			
			if (alpha>eps)
			{
				alphaPrevNewton=alpha;
				x.copyArray(y);
			}

			
			if (m_bDebugmessages)
				PsDebug.message("Gradient Step decrease: "+(f.eval(x)-fx)+" factor: "+(alpha>eps?alpha:0.0));		
			
			}
			
			
			
			/////////////////////
			// Active Set
			
			if (m_bUseActiveSet)
			{
				boolean failed=true;
				
				// Some shortcuts
				PdVector rDir = m_subB;
				PnSparseMatrix rhessian = m_subMat;
				PdVector rGrad = m_subX;
				boolean []inActiveSet = m_boolArray;		
				
				
				if (m_bUpdateHessian)
				{
					hessian = f.evalSparseHessian(x, hessian);
					if (m_subSolverType!=SOLVER_BAND_PENTA)
					{

						if (m_choleskyFactorization>=0)
						{
							PnTaucsSolver.freeFactorization(m_choleskyFactorization);
							m_choleskyFactorization=-1;
						}
						m_choleskyFactorization = PnTaucsSolver.getCholeksyFactorization(hessian);
					}
				}
				failed=false;
				m_gradient = f.evalGradient(x, m_gradient);
				m_gradient.multScalar(-1.0);
				PdVector grad = new PdVector(m);
				
				for (int k=0; k<m_dim; k++)
				{
					//Fill dof flagging
					int nfv=0;
					int i;
					for (i=0; i<m; i++)
					{
						int j = m_dim*i+k;
						
						//Flag
						grad.m_data[i] = m_gradient.m_data[j];
						inActiveSet[i]= false;						
						
						// m_t and alpha come from the last line search, whose path started at the
						// previous x. Entries whose bound was reached at or before that accepted
						// step are flagged active and frozen.
						if (m_t.m_data[j] <= alpha)
						{
							
							inActiveSet[i] = true;
							nfv++;
						}
					}
					
					// Calculate 'free' vertices
					nfv=m-nfv;

					
					// With every entry active, this coordinate gets a zero direction and skips
					// the fill-back.
					if (nfv==0) {
						for (i=0; i<m; i++)
							m_gradient.m_data[m_dim*i+k] = 0.0;
						continue;
					}
					
					
					// Reallocate
					if (rhessian==null)
						rhessian = new PnSparseMatrix(nfv, nfv);
					rGrad.setSize(nfv);
					rDir.setSize(nfv);
					
					
					// Get submatrix
					
					PuSparseMatrix.getReducedSystem(hessian, rhessian, grad, rGrad, 1, nfv, inActiveSet, m_sort.m_data);
					
					
					int cnt=0;
					long taucsFactorReduced=-1;
					switch (m_subSolverType)
					{
						case SOLVER_CG :
						{
							// Set up preconditioner
							m_subPrec.m_choleskyFactorization = m_choleskyFactorization;
								
							m_subSolver.solve(rhessian, rDir, rGrad);
							
							failed=false;
							break;
						}
						case SOLVER_DIRECT_TAUCS :
						{
							// Decompose rhessian
							taucsFactorReduced = PnTaucsSolver.getCholeksyFactorization(rhessian);
							// Solve directly
							PnTaucsSolver.solveUseFactorization(taucsFactorReduced, rDir.m_data, rGrad.m_data);

							break;
						}
						// With five or fewer free entries no band solve runs, and the reduced
						// gradient itself is used as the direction.
						case SOLVER_BAND_PENTA :
						{
							// Solve system
							if (nfv>5)
							{
								m_band = PdVector.realloc(m_band, 5, nfv);
								
								PuSparseMatrix.solvePentaDiagonalCyclic(rhessian, rGrad, m_band);
							}
							
							rDir.copyArray(rGrad);
							failed=false;
							
							break;
						}
					}
					
					
					if (m_bDebugmessages && cnt>=1)
					{
						PsDebug.message("Number off adds: "+cnt);
					}
					
					if (m_bDebugmessages)
					{
						PdVector test = new PdVector(rDir.getSize());
						PnSparseMatrix.rightMultVector(rhessian, rDir, test);
						test.sub(rGrad);
						PsDebug.message("Residual of linear system: "+test.length()+" #addId: "+cnt);
					}
					
					
					// The second solve computes H^-1 M H^-1 g with the diagonal mass M, so
					// taucsFactorReduced is freed only after this block, which reuses it.
					if (m_bDecomposeHessian)
					{
						// For 2 way solve
						cnt=0;
						
						for (i=0; i<m; i++)
						{
							int j = m_dim*i+k;
							
							// Scale free entries by diagonal mass
							if (!inActiveSet[i])
							{		
								rGrad.m_data[cnt] = diagonalMass.m_data[i]*rDir.m_data[cnt];
								cnt++;
							}							
						}	
						
						// Second solve
						switch (m_subSolverType)
						{
							case SOLVER_CG :
								m_subSolver.solve(rhessian, rDir, rGrad);			
								break;				
							case SOLVER_DIRECT_TAUCS :
								PnTaucsSolver.solveUseFactorization(taucsFactorReduced, rDir.m_data, rGrad.m_data);
								break;
							case SOLVER_BAND_PENTA :
								if (nfv>5)
								{
									m_band = PdVector.realloc(m_band, 5, nfv);
									PuSparseMatrix.solvePentaDiagonalCyclic(rhessian, rGrad, m_band);
									rDir.copyArray(rGrad);
								}
								break;
						}
					}
					

					
					// Free factorization
					if (taucsFactorReduced>=0)
						PnTaucsSolver.freeFactorization(taucsFactorReduced);
				
					if (failed)
						continue;
					
					///////////
					// Fill back into gradient

					cnt=0;
					// Free entries take the reduced solution in their original order. Active
					// entries get a zero direction, so they stay on their bound.
					for (i=0; i<m; i++)
					{
						int j = dim*i+k;
						
						if (!inActiveSet[i])
							m_gradient.m_data[j] = rDir.m_data[cnt++];
						else
							m_gradient.m_data[j] = 0.0;
					}
				}
					
					
				

				{
			getPLPath(x, m_gradient, m_t);
			
			//Find good step size
			
			alpha= Math.max(betaPrev, 1e-8);
						
			
			evaluatePLPath(x, m_gradient, m_t, y, alpha);
			
			
			fx = f.eval(x);
			fy = f.eval(y);
			
			satisfied=(fy < fx);
			
				
				
			if (!satisfied)
			{
				double fac = 1.0/alphaFactor;
				do
				{
					alpha *= fac;
					evaluatePLPath(x, m_gradient, m_t, y, alpha);
					fy = f.eval(y);
				}
				while (fy > fx && alpha > 1e-4);
			}
			else
			{
				double fyPrev;
				do
				{
					fyPrev=fy;
					alpha *= alphaFactor;
					evaluatePLPath(x, m_gradient, m_t, y, alpha);
					fy = f.eval(y);
				}
				while (fy < fyPrev);
				
				
				alpha*= (1.0/alphaFactor);
				evaluatePLPath(x, m_gradient, m_t, y, alpha);
			}
			


			
			// This search uses a coarser acceptance floor of 1e-4 than the other two.
			if (alpha>1e-4)
			{
				betaPrev=alpha;
				x.copyArray(y);
			}
			
			if (m_bDebugmessages)
				PsDebug.message("Newton Step decrease: "+(f.eval(x)-fx)+" factor: "+(2.0*alpha));		
				}
			}
			
			//////////////
			
			
			m_iter++;
		}
		
		// Clean up
		if (m_choleskyFactorization>=0)
		{
			// The factorization is a native handle, so it must be freed explicitly. Resetting it
			// to -1 marks that none exists.
			PnTaucsSolver.freeFactorization(m_choleskyFactorization);
			m_choleskyFactorization=-1;
		}
	}
	

	
	
	
	
	
	
	/**
	 * Test if the Cauchy criterium is fullfilled between the objective function and its linerized approximation.
	 */
	protected static boolean cauchyPointCriterium(PnFunction f, PdVector x, PdVector y, PdVector g, double decreaseFactor, double f_x)
	{
		
		double dot=0.0;
		
		
		// Compute (gradient)*(y-x)
		
		int n = x.m_data.length;
		for (int i=0; i<n; i++)
		{
			dot+=(g.m_data[i]*(y.m_data[i]-x.m_data[i]));
		}
		
		// Compute f(y)-f(x)
		double df = f.eval(y)-f_x;
		
		
		// True when the actual decrease f(x)-f(y) is at least decreaseFactor times g·(y-x).
		if (-df >= decreaseFactor*dot)
			return true;
		else
			return false;
	}	
	
	
	
	
	/**
	 * Test if the new internal criterium is fullfilled, that demands energy decrease
	 * (if not min is reached).
	 */
	protected static boolean newIterateCriterium(PnFunction f, PdVector x, PdVector y, double f_x)
	{
				
		// Compute f(x)-f(y)
		double df = f_x - f.eval(y);

		
		// Equal energies also count as success.
		if (df >= 0)
			return true;
		else
			return false;
	}	
	
	
	
	
	
	/**
	 * Test if the Cauchy criterium is fullfilled between the objective function and its linearized approximation
	 */
	protected static boolean cauchyPointCriterium(PnStiffMatrix hessian, PdVector v, PdVector g, double decreaseFactor, PdVector store)
	{
		PnSparseMatrix.rightMultVector(hessian, v, store);
		double vhv = PdVector.dot(v,store);
		double gv = PdVector.dot(g,v);
		
		// This compares the quadratic model 0.5 v^T H v - g·v against the fraction
		// -decreaseFactor*g·v.
		if (0.5*vhv-gv < -decreaseFactor*gv)
			return true;
		else
			return false;
	}	
	
	
	
	
	/**
	 * Evaluate position on the p.l. (polygonal) path
	 * @param x Base point
	 * @param direction Direction of line
	 * @param intersections Array of intersection coefficients
	 * @param out OUT: result
	 * @param t The parameter
	 */
	protected PdVector evaluatePLPath(PdVector x, PdVector direction, PdVector intersections, PdVector out, double t)
	{
		int m = x.m_data.length;

		for (int i=0; i<m; i++)
		{
			// Each coordinate moves along the direction until its own intersection parameter and
			// then stays there. With intersection 2, x=0.2, d=0.4 and t=5, s becomes 2 and the
			// entry lands exactly on 1.0. An infinite intersection leaves s = t.
			double s = (intersections.m_data[i] < t) ? intersections.m_data[i] : t;
			out.m_data[i] = x.m_data[i]+s*direction.m_data[i];
		}
		
		// Only the sphere types add a projection here; every other type relies on
		// the per-coordinate clamp alone.
		if (m_constraintType==CONSTRAINT_SPHERE_GLOBAL_RADIUS || m_constraintType==CONSTRAINT_SPHERE_INDIVIDUAL_RADII)
		{
			PdVector []c = m_sphereConstraints_centers;
			
			// The centers fix the block layout: center i owns out[dim*i .. dim*i+dim-1], so out
			// needs at least centers.length*dim entries.
			int dim= c[0].getSize();
			int n = c.length;
			double []ab = new double[dim];
			
			for (int i=0; i<n; i++)
			{
				int di = dim*i;
				
				for (int j=0; j<dim; j++)
					ab[j] = (out.m_data[di+j]-c[i].m_data[j]);
			
				double l_ab=0;
				for (int j=0; j<dim; j++)
					l_ab+=(ab[j]*ab[j]);
				
				// Points strictly inside keep their position; points on or outside the sphere are
				// scaled back onto it. With radius 1 and center 0, the point (2,0,0) becomes
				// (1,0,0).
				l_ab = (double)Math.sqrt(l_ab);
				double r = (m_constraintType==CONSTRAINT_SPHERE_GLOBAL_RADIUS) ? m_sphereConstraints_globalRadius : m_sphereConstraints_radii.m_data[i];
				
				// Inside the sphere?
				if (l_ab<r)
					continue;
				// Project onto sphere
				else
				{
					l_ab = r/l_ab;
					for (int j=0; j<dim; j++)
						out.m_data[di+j] = c[i].m_data[j]+(ab[j]*l_ab);
				}			
			}			
			return out;
		}

		return out;
	}
	

	/**
	 * Compute intersection points of x and constraint boundaries (piecewise linear path)
	 * @param x Base point
	 * @param direction Direction of line
	 * @param intersections OUT: Intersection coefficients
	 */
	protected PdVector getPLPath(PdVector x, PdVector direction, PdVector intersections)
	{
		int m = x.m_data.length;
		
		if (intersections==null)
			intersections = new PdVector(m);
		else if (intersections.m_data.length!=m)
			intersections.setSize(m);
		
		// The box bounds are read for every constraint type. Unset (null) bounds leave every
		// coordinate unbounded, as do bounds of ±infinity.
		return getPLPath(x, m_boxConstraint_lower, m_boxConstraint_upper, direction, intersections);
	}
	
	
	
	/**
	 * Compute intersection points of x and constraint boundaries (piecewise linear path)
	 * @param x Base point
	 * @param lower Lower constraint bounds
	 * @param upper Upper constraint bounds
	 * @param direction Direction of line
	 * @param intersections OUT: Intersection coefficients
	 */
	protected static PdVector getPLPath(PdVector x, PdVector lower, PdVector upper, PdVector direction, PdVector intersections)
	{
		int n = x.m_data.length;
		double eps=1e-14;

		// Each entry gets the step parameter t > 0 at which x[i] + t*d[i] reaches its own bound,
		// or +infinity if none is reached. For example, x=0.2, d=0.4 and upper=1 give
		// t=(1-0.2)/0.4=2.
		for (int i=0; i<n; i++)
		{
			// x[i]+t*d[i]=upper[i]  and t>0, d[i]>0 i.e.  t=(upper[i]-x[i])/d[i]
			if (direction.m_data[i] > eps && upper!=null && upper.m_data[i] < Double.POSITIVE_INFINITY)
			{
				intersections.m_data[i] = (upper.m_data[i]-x.m_data[i])/direction.m_data[i];
			}
			// x[i]+t*d[i]=lower[i]  and t>0, d[i]<0 i.e. t=(lower[i]-x[i])/d[i]
			else if (direction.m_data[i] < -eps && lower!=null && lower.m_data[i] > Double.NEGATIVE_INFINITY)
			{
				intersections.m_data[i] = (lower.m_data[i]-x.m_data[i])/direction.m_data[i];
			}
			else
			{
				// Directions within ±1e-14 of zero, or infinite or unset bounds, never clip that entry.
				intersections.m_data[i] = Double.POSITIVE_INFINITY;
			}		
		}
		return intersections;
	}	
	
	
	
	
	/**
	 * Line search with backtracking and reinterpolation
	 */
	protected static double lineSearch_backtracking(PnFunction f, PdVector gradDesc, PdVector p, PdVector v, double alphaMax, double c, double a, int depth, PdVector store)
	{
		double fp = f.eval(p);
		// The directional slope is divided by |v|, so the decrease test does not depend on the
		// scale of v.
		double gv = PdVector.dot(gradDesc,v)/v.length();
		double lambda = a * alphaMax;
		
		store.blendBase(p, lambda, v);
		
		double b, en=0, en_tmp;
		
		// a must lie in (0,1) for lambda to shrink. There is no lower bound, so the loop ends only
		// once the decrease condition holds.
		while ((en = f.eval(store)) > fp - c*lambda*gv)
		{
			lambda = a*lambda;
			store.blendBase(p, lambda, v);
		}
		
		// Reinterpolation
		b = lambda/(2.0*a);
		// Bisection refinement: the search starts halfway between the accepted lambda and the last
		// rejected one. Each round halves the offset and moves toward lower energy. For example,
		// with a=0.5 and an accepted lambda of 0.25, it starts at 0.25.
		lambda = b;
		int i=0;
		while (i < depth)
		{
			store.blendBase(p, lambda, v);
			b *= 0.5;
			
			if ((en_tmp = f.eval(store)) < en)
			{
				en = en_tmp;
				lambda += b;
			}
			else
			{
				lambda -= b;
			}
			i++;
		}
		PsDebug.message("stepwidth: "+lambda);
		
		return lambda;
	}
	
	
	/**
	 * Set up sphere constraints by adding an array of sphere center and the associated radius
	 */
	public void setSphereConstraints(PdVector []center, double radius)
	{
		m_sphereConstraints_globalRadius = radius;
		m_sphereConstraints_centers = center;
	}	
	
	
	/**
	 * Set up sphere constraints by adding an array of sphere center and individual radii
	 */
	public void setSphereConstraints(PdVector []center, PdVector radii)
	{
		m_sphereConstraints_radii = radii;
		m_sphereConstraints_centers = center;	
	}
	
	
	/**
	 * Clears array for sphere constraints
	 */
	public void freeSphereConstraints()
	{
		m_sphereConstraints_radii = null;
		m_sphereConstraints_centers = null;
	}
	
	
	
	/**
	 * Set up box constraints by adding an array of lower and upper bounds
	 * (bounds are vectors, not points! -> multidimensional)
	 */
	public void setBoxConstraints(PdVector lower, PdVector upper)
	{
		m_boxConstraint_lower = lower;
		m_boxConstraint_upper = upper;
	}
	
	
	/**
	 * Clears array for box constraints
	 */
	public void freeBoxConstraints()
	{
		m_boxConstraint_lower = null;
		m_boxConstraint_upper = null;		
	}
	
	
	/**
	 * Sets the type of constraint
	 */
	public void setConstraintType(int type)
	{
		m_constraintType = type;
	}
	
	
	/**
	 * Gets the type of the current constraint
	 */
	public int getConstraintType()
	{
		return m_constraintType;
	}
	
	
	
}
