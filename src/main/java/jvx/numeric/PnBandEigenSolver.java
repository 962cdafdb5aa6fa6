package jvx.numeric;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

/**
 * Compute a set of eigenvalues and eigenvectors from  within a band around
 * a given shift using Lanczos algorithm applied to the spectrally shifted inverse
 * of a symmetric matrix.
 *
 * @see PnLanczos
 * @see PiLanczosLinearSolver 
 * @see PnLanczosLinearSolver
 * @see PnLanczosLinearSolver_IP
 *
 */
public abstract class PnBandEigenSolver extends PsObject {

	/**
	 * Number of eigenvalues and eigenvectors to be computed within one iteration of the
	 * Lanczos algorithm.
	 */
	private int	m_stepsize		= 25;
	/** Spectral shift. */
	private double	m_shift				= 0;
	/** If true only eigenvalues greater than the shift are accepted. */
	private boolean	m_ascending		= true;
	/** Total amount of eigenvalues to compute. */
	private int	m_count				= 25;
	/** Flag for computing and reporting the quality of the results. */
	private boolean	m_checkquali	= false;

	/** Input type: The eigensolver was set up with a dense matrix. */
	public static final int DENSE  = 0;
	/** Input type: The eigensolver was set up with a sparse matrix. */
	public static final int SPARSE = 1;

///////////////////////////////////////////////
// abstract methods

	/**
	 * Apply Spectral Shift to the inverse of a symmetric matrix.
	 * With a matrix A and a spectral shift s it returns the  operator: B = (A-s*Identity).
	 * @param shift spectral shift origin s.
	 */
	protected abstract void shiftSpectrum(double shift);
	
	/**
	 * Returns an instance of the Lanczos Algorithm compatible with
	 * the matrix type used.
	 * @return PnLanczos instance of the Lanczos Algorithm.
	 */
	protected abstract PnLanczos getLanczos();
	
	/**
	 * Destroy solver and free the used memory.
	 */
	protected abstract void destroy();

	/**
	 * Indicate whether computation of band eigensystem can be handled by this class.
	 * @return true if the solver is available. 
	 */
	public abstract boolean isAvailable();

	/**
	 * Get the type of matrix which can be accepted as input.
	 * @return int code for the accepted matrix type.
	 * @see DENSE
	 * @see SPARSE
	 */
	public abstract int getInputType();
	
	/**
	 * Set the linear system to be solved.
	 * @param matrix The system matrix. 
	 * @see PdMatrix
	 * @see PnSparseMatrix
	 */
	public abstract void setMatrix(Object matrix);

	/**
	 * Retrieve the linear system to be solved.
	 * @return The system matrix. 
	 * @see PdMatrix
	 * @see PnSparseMatrix
	 */
	public abstract Object getMatrix();

/////////////////////////////////////////////////
// Methods to compute the eigensystem

	/**
	 * Computes a selected band of eigenvalues/eigenvectors of an eigenvalue
	 * problem (A - s * Identity) * x = e * x.<p>
	 * The matrix A needs to be a symmetric  NxN matrix; input s is the shift value s.<p>
	 * The eigenvalue e to eigenvector x couples are returned in arrays that should
	 * be allocated before calling this method. <p>
	 * Before calling this method values will be pre-filled with a value beyond the range
	 * where eigenvalues are expected to be.
	 * The returned eigenvector is contained in vectors[i].
	 * Here vectors is an array of size n containing PdVectors of size N.
	 * vectors[i] needs to be allocated already
	 * @param values eigenvalues - size wanted.
	 * @param vectors eigenvectors wanted.
	 * @return number of computed eigenvalues.
	 */
	public  int computeBand(PdVector values, PdVector[] vectors) {
		// start at the shift by default
		double shift = m_shift; // last computed shift
		// at what point to stop
		int count=m_count;
		// direction to grow
		int	dir= m_ascending?1:-1;
		// number of eigenvalues found
		int found=0;
		// last eigenvalue found
		double last=shift;
		// the spectrum has not been shifted yet:
		if (shift!=0) this.shiftSpectrum(shift);
		// allocate helper arrays
		PdVector[]	vecs=new PdVector[m_stepsize];
		// One slot per eigenpair of a pass. The size is fixed at entry, so changing m_stepsize
		// later has no effect on a running call.
		PdVector	vals=new PdVector(m_stepsize);
		// do it!
		int added;
		while (true) {
			added=0;
			// prefill with values beyond "last"
			vals.setConstant(dir*Double.NEGATIVE_INFINITY);
			PsDebug.message("Computing band around "+shift+".");
			// this is our mission:
			PnLanczos	lanczos	= getLanczos();
			// 3x should be a good guess for the number of lanczos iterations needed
			lanczos.computeEigenpairs(vals,vecs,m_stepsize,0,3*m_stepsize);
			// the best eigenvalues of the shifted operator have largest absolute
			// value, therefore my guess is that even when decending they will be on the
			// outside of the band (best case) - but who knows?
			// Anyway, undo the spectral shift by 1/x and add the shift:
			for (int i=0; i<m_stepsize; i++) {
				// Lanczos yields eigenvalues mu of the shifted inverse, and lambda = 1/mu + shift;
				// for example mu=4, shift=2 gives 2.25. Unfilled infinite slots map to exactly the
				// shift.
				if (vals.m_data[i]!=0) vals.m_data[i]=1/vals.m_data[i]+shift;
			}
			// some (hopefully 25%) eigenvalues close to the shift are missing we can
			// (hopefully) find them by re-shifting the newly found
			// three problems:
			// 1) there may be eigenvalues hiding between already computed ones.
			//    that should be ruled out by a rough quality - determine them by
			//    orthogonal complement of spanned subspace.
			// 2) they may have skipped the tolerance intervall around ille eigenvalues
			//    so we have to check it this way too
			// 3) when growing on the other side we'll hit them over and over again,
			//	  so filter them
			// first of all, order them and reset indices to sorted order.
			int[] indx=new int[m_stepsize];
			// indx receives the ascending order, so indx[0] addresses the smallest value.
			PuMath.heapsort(m_stepsize,vals.m_data,indx);
			// 1) is not handled.

			// 2) skipped eigenvalues are non-coincident eigenvalues too close to each other -
			// that are in the wrong order.
			if (found!=0) { // these checks only once eigenvalues have been found
				// The new value nearest the start of the growth direction.
				double maxi=m_ascending?
					vals.m_data[indx[0]]:
					vals.m_data[indx[indx.length-1]];
				// if there are values of smaller magnitude missing
				if (
					(m_ascending&&(last+1E-10<maxi))||
					(!m_ascending&&(last-1E-10>maxi))) {
					// A gap between the last accepted value and this pass means eigenvalues were
					// skipped. The shift steps back by the gap and the pass repeats without
					// accepting anything.
					PsDebug.notify("recompute band due to skipped eigenvalues");
					// imagin last iteration was too aggressive
					double diff=maxi-last;
					// step back and recompute
					this.shiftSpectrum(-diff);
					// shiftSpectrum takes relative changes, so shift tracks the running total that
					// must be undone at the end.
					shift-=diff;
					continue;
				}
			}
			// 3) filter and save the ones we want
			for (int j=0; found!=values.m_data.length&&j<m_stepsize; j++) {
				// Candidates are visited in growth direction: ascending from indx[0], descending
				// from the end.
				int i=m_ascending?indx[j]:indx[indx.length-1-j];
				// ok, from here we've got to do some logic again
				// and we gotta be careful not to take any back eigenvalue twice
				// count one out:
				// first check for position, second for equality,
				// but ignore equality if position above was positive
				if ((m_ascending!=vals.m_data[i]<last)&&
					(added!=0||!(Math.abs(vals.m_data[i]-last)<1E-10))) {
					// cool, I'll take this guy!
					// progress the "last" eigenvalue:
					values.m_data[found]=last=vals.m_data[i];
					vectors[found]=vecs[i];
					found++;
					added++;
				}
			} 
			PsDebug.message("Found "+added+" new eigenpairs.");
			// step on
			count		-= added;
			// stop if nothing new was found or enough eigenpairs are found
			if (added==0||count==0) break;
			// our goal is to step into the empty spots we found:
			// step 0.4 times the width of the last band beyond the last eigenvalue
			double s	= last+0.4*(last-values.m_data[found-added]);
			// do it
			this.shiftSpectrum(s-shift);
			shift=s;
		}
		// Removes the accumulated shift so that getMatrix and checkResults see the unshifted
		// operator.
		this.shiftSpectrum(-shift); // <- undo spectral shift (important!)
		// Checks the eigenpairs of the final pass only.
		if (isCheckResults()) checkResults(vecs,vals);
		return found;
	}

	/**
	 * Compute and report the quality of the computed eigenpair based upon
	 * the following estimate for the residual: || A * x[j] - lambda[j] * x[j] ||_2.
	 * The norm is computed relative to the value of lambda[j], unless lambda[j] <= 1.e-10;
	 * in the latter case the residual norm is not divided by lambda[j].
	 * The results are printed to the message console.
	 * <dl>
	 *		<dt>vals[j]</dt>	
	 *			<dd>The j-th computed eigenvalue.</dd>
	 *		<dt>vecs[j]</dt>	
	 *			<dd>The j-th computed eigenvector.</dd>
	 * </dl>
	 */
	private void checkResults(PdVector[] vecs, PdVector vals) {
		int type					= this.getInputType();
		PdVector result	= new PdVector();
		for(int i=0;i<vecs.length;i++) {
			if (type == PnBandEigenSolver.DENSE) {
				//result=A*vecs[i]
				result.rightMultMatrix(vecs[i],(PdMatrix)this.getMatrix());
			}
			else {
				//result=A*vecs[i]
				PnSparseMatrix.rightMultVector((PnSparseMatrix)this.getMatrix(),vecs[i],result);
			}
			//result=A*vecs[i]-vals[i]*vecs[i]
			result.add(-1*vals.m_data[i],vecs[i]);
			//result=||A*vecs[i]-vals[i]*vecs[i]||
			double residual=result.length();
			//divide the residual by the eigenvalue unless the eigenvalue is (close to) 0
			if(vals.m_data[i]>1E-10) residual/=vals.m_data[i];
			//report the residual for the current eigenpair
			PsDebug.message("Residual "+i+": "+residual);
		}
	}

///////////////////////////////////////////////////////////////
// Get/Set methods

	/**
	 * Get the number of eigenvalues and eigenvectors to be computed within one
	 * iteration.
	 * @return int the stepsize.
	 */
	public  int getStepsize() {
		return m_stepsize;
	}
	
	/**
	 * Set the number of eigenvalues and eigenvectors to be computed within one
	 * iteration.
	 * @param stepsize int of desired stepsize.
	 */
	public  void setStepsize(int stepsize) {
		// Also sets the per-pass buffer size and the Lanczos iteration limit, which is three times
		// this value.
		m_stepsize=stepsize;
	}

	/**
	 * Get the spectral shift applied to the symmetric matrix prior to
	 * solving the system.
	 * @return double implementing the spectral shift.
	 */
	public  double	getShift() {
		return m_shift;
	}

	/**
	 * Set the spectral shift applied to the symmetric matrix prior to
	 * solving the system.
	 * @param shift double implementing the spectral shift.
	 */
	public  void setShift(double shift) {
		m_shift=shift;
	}

	/**
	 * Get the ordering of the returned eigenvalues.
	 * @return boolean true if eigenvalues are sorted ascending, false otherwise.
	 */
	public  boolean	isAscending() {
		return m_ascending;
	}

	/**
	 * Specify the eigenvalue ordering: true for ascending, false for descending.
	 * @param ascending true if eigenvalues are sorted ascending, false otherwise.
	 */
	public  void setAscending(boolean ascending) {
		m_ascending=ascending;
	}

	/**
	 * Get the number of eigenvalues and eigenvectors to be computed in total.
	 * @return int number of eigenpairs.
	 */
	public  int getCount() {
		return m_count;
	}
	
	/**
	 * Set the number of eigenvalues and eigenvectors to be computed in total.
	 * @param count int the number of eigenpairs to be computed.
	 */
	public  void setCount(int count) {
		m_count=count;
	}

	/**
	 * Specify if the quality of the computed eigenpairs
	 * should be computed and reported.
	 * @param check true if the quality evaluation is enabled, false otherwise.
	 */
	public void setCheckResults(boolean check) {
		m_checkquali=check;
	}
	
	/**
	 * Get the flag for the quality evaluation of the computed eigenpairs.
	 * @return boolean true if the quality evaluation is enabled, false otherwise.
	 */
	public boolean isCheckResults() {
		return m_checkquali;
	}

}
