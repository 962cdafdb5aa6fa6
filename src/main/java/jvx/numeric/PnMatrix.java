package jvx.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdMatrix;

/** 
 * Class with some methods for matrix manipulations. 
 * Use LU-decomposition of matrices for inversion, determinant computation and solution
 * of sparse band systems.
 */

public class PnMatrix {

	/**
	 * Main method to test methods. Use the jv.vecmath.PdMatrix class for the matrix manipulation.
	 */
	public static void main(String arg[]) {
		// The inverse of [[2, 1], [0, 1]] is [[0.5, -0.5], [0, 1]], so the printed product should
		// be the identity up to rounding.
		int dim = 2;
		PdMatrix a = new PdMatrix(dim);
		a.m_data[0][0] = 2.;
		a.m_data[0][1] = 1.;
		a.m_data[1][0] = 0.;
		a.m_data[1][1] = 1.;		
		PsDebug.message(a.toString());
		PdMatrix aSave = new PdMatrix(dim);
		aSave.copy(a);
		PdMatrix y = new PdMatrix(dim);
		invert(y.m_data, a.m_data, dim);
		PsDebug.message(y.toString());
		PdMatrix prod = new PdMatrix(dim);
		prod.mult(aSave, y);
		PsDebug.message(prod.toString());
		// The 12 by 12 tridiagonal matrix with 2 on the diagonal and 1 beside it has determinant n
		// + 1 = 13.
		dim = 12;
		a = new PdMatrix(dim);
		for (int i = 0; i < dim; i++)
			a.m_data[i][i] = 2.;
		for (int i = 1; i < dim; i++)
			a.m_data[i-1][i] = 1.;
		for (int i = 1; i < dim; i++)
			a.m_data[i][i-1] = 1.;		
		PsDebug.message(a.toString());
		double det = determinant(a.m_data, dim);
		PsDebug.message("determinant = "+ det);
		aSave = new PdMatrix(dim);
		aSave.copy(a);
		y = new PdMatrix(dim);
		invert(y.m_data, a.m_data, dim);
		PsDebug.message(y.toString());
		prod = new PdMatrix(dim);
		prod.mult(aSave, y);
		PsDebug.message(prod.toString());
	}

	/**
	 * Inverts the n by n matrix aIn into y one column at a time, by solving A*y_i = e_i. aIn is
	 * fully copied before y is written, so aIn is left unchanged and y may be the same array.
	 * Returns false only when ludcmp finds a row of zeros. A zero pivot elsewhere is replaced by
	 * TINY, and the method still returns true.
	 */
	public static boolean invert(double[][] y, double[][] aIn, int n) {
		double[][] a = new double[n][n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++)
				a[i][j] = aIn[i][j];
		}
		int[] indx = new int[n];
		try {
			ludcmp(a, n, indx);
		} catch (ArithmeticException ae) {
			return false;
		}
		double[] v = new double[n];
		for (int i = 0; i < n; i++) {
			// lubksb overwrites v with the solution, so the unit vector is rebuilt for each
			// column.
			for (int j = 0; j < n; j++)
				v[j] = 0.;
			v[i] = 1.;
			lubksb(a, n, indx, v);
			for (int j = 0; j < n; j++)
				y[j][i] = v[j];
        }
		return true;
    }
		
	/**
	 * The determinant is the parity returned by ludcmp times the diagonal of U, since L has an
	 * implicit unit diagonal. For [[2, 1], [0, 1]] there is no swap and U has diagonal 2 and 1,
	 * giving 2. The result is 0 only for a matrix with a zero row; a zero pivot elsewhere enters
	 * the product as TINY.
	 */
	public static double determinant(double[][] aIn, int n) {
		double det = 0.;
		double[][] a = new double[n][n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++)
				a[i][j] = aIn[i][j];
		}
		int[] indx = new int[n];
		try {
			det = ludcmp(a, n, indx);
		} catch (ArithmeticException ae) {
			PsDebug.warning("matrix singular.");
			return 0;
		}
		for (int i = 0; i < n; i++) {
			det *= a[i][i];
		}
		return det;
    }
		
	/**
	 * Dense LU-decomposition of a matrix. If successful routine
	 * replaces input matrix with decomposition. 
	 * @param a input matrix of size n x n
	 * @param n input matrix dimension
	 * @param indx integer vector (size n) storing row permutation
	 * @return d number specifying parity permutation
	 */
	public static double ludcmp(double[][] a, int n, int[] indx) throws ArithmeticException {
		// Substituted for an exactly zero pivot so the divisions here and in lubksb stay finite.
		double TINY = 1.0e-20; // A small number.
		int i, imax, j, k;
		imax = 0;
		double big, dum, sum, temp;
		// Pivots are compared by their magnitude divided by the largest magnitude in their row. A
		// row multiplied by a large factor therefore does not win the pivot search by its scale
		// alone.
		double[] vv = new double[n]; // vv stores the implicit scaling of each row.
		double d = 1.0; // No row interchanges yet.
		for (i = 0; i < n; i++) { // Loop over rows to get the implicit scaling information.
			big = 0.0;
			for (j = 0; j < n; j++)
				if ((temp = Math.abs(a[i][j])) > big)
					big = temp;
			if (big == 0.0) {
				throw new ArithmeticException("Singular matrix in routine LUDCMP");
			}
			vv[i] = 1.0 / big; // Save the scaling.
		}
		// On return a holds L strictly below the diagonal, with its unit diagonal not stored, and
		// U on and above it. Both belong to the row-permuted matrix.
		for (j = 0; j < n; j++) { // This is the loop over columns of Crout's method.
			for (i = 0; i < j; i++) { // Entries of the upper triangle above the diagonal.
				sum = a[i][j];
				for (k = 0; k < i; k++) 
					sum -= a[i][k] * a[k][j];
				a[i][j] = sum;
			}
			big = 0.0; // Initialize for the search for largest pivot element.
			for (i = j; i < n; i++) { // Diagonal entry and entries below the diagonal.
				sum = a[i][j];
				for (k = 0; k < j; k++)
					sum -= a[i][k] * a[k][j];
				a[i][j] = sum;
				// The >= sends ties to the lower row; if the column is zero from j downward, the
				// last row is chosen.
				if ((dum = vv[i] * Math.abs(sum)) >= big) {
					big = dum; // Is the figure of merit for the pivot better than the best so far?
					imax = i; 
				}
			}
			if (j != imax) { // Do we need to interchange rows?
				for (k = 0; k < n; k++) { // Yes, do so...
					dum = a[imax][k]; 
					a[imax][k] = a[j][k]; 
					a[j][k] = dum;
				}
				d = -d; // ...and change the parity of d.
				// The scale factor moves with the row; vv[j] is not read again because later
				// searches start below j.
				vv[imax] = vv[j];
			}
			// indx[j] is the row swapped with j at step j. lubksb must replay the swaps in this
			// same order.
			indx[j] = imax;
			if (a[j][j] == 0.0)
				a[j][j] = TINY;
				// If the pivot element is zero the matrix is singular (at least to the precision
				// of the algorithm). For some applications on singular matrices, it is desirable to
				// substitute TINY for zero.
			if (j != n) { // Now, finally, divide by the pivot element.
				dum = 1.0 / (a[j][j]);
				for (i = j + 1; i < n; i++)
					a[i][j] *= dum;
			}
		} // Go back for the next column in the reduction.
		return d;
	}

	/**
	 * LU-back-substitution for systems given in its LU-decomposition from a 
	 * matrix which was transformed by call to ludcmp.
	 * @param a input matrix of size n x n transformed by call to ludcmp
	 * @param n matrix dimension
	 * @param indx integer vector (size n) storing row permutation from ludcmp
	 * @param b input right hand side vector, replaced by the solution vector x.
	 */
	public static void lubksb(double[][] a, int n, int[] indx, 
				double[] b) {
		// Solves L*U*x = P*b in place. a and indx must be exactly as ludcmp left them.
		double sum;
		int i, j, ii = -1, ip;
		// Forward substitution, unscrambling the permutation as we go.
		// Once ii is set, it is the index of the first nonvanishing element of b.
		for (i = 0; i < n; i++) {
            ip = indx[i];
            sum = b[ip];
            b[ip] = b[i];
            // Rows before ii have zeros in the permuted b, so their products are skipped. The unit
            // vectors passed by invert skip most of this work.
            if (ii != -1)
            	for (j = ii; j <= i - 1; j++)
            		sum -= a[i][j] * b[j];
            else if (sum != 0.0)
            	ii = i; // A non-zero element was encountered, so from now on we
            			// will have to do the sums in the loop above.
            b[i] = sum;
        }
        // Only U's diagonal divides here; the forward pass needed no division because L's diagonal
        // is 1.
        for (i = n - 1; i >= 0; i--) { // Now we do the backsubstitution.
        	sum = b[i];
            for (j = i + 1; j < n; j++)
            	sum -= a[i][j] * b[j];
        	b[i] = sum / a[i][i]; // Store a component of the solution vector x.
        }
	}

	/**
	 * Solve equation A*x = f where A describes a symmetric banded penta-diagonal matrix.
	 * @param n matrix size.
	 * @param a vector of size n describing the central diagonal.
	 * @param b vector of size n describing the first off-diagonal.
	 * @param c vector of size n describing the second off-diagonal.
	 * @param f vector of size n describing right hand side of equation.
	 * And containing the solution x after calling the routine.
	 * @param eps tolerance for deriving whether a pivot element is zero.
	 * @return false if a pivot element vanishes, true otherwise.
	 */						
	public final static boolean pentas (int n, double[] a, double[] b, double[] c, 
				double[] f, double eps) {
		// b[j] couples rows j and j+1, and c[j] couples rows j and j+2. a, b and c are overwritten
		// with the factors, and f receives x. n must be at least 1. b[n-1], c[n-2] and c[n-1] do
		// not affect the result.
		int j;
		double hb, hc, z;
		double h1 = 0., h2 = 0., h3 = 0., h4 = 0., h5 = 0.;
		double hh1 = 0., hh2 = 0., hh3 = 0.,  hh5 = 0.;
		// h1, h2 and h3 hold the previous row's normalized coefficients and right-hand side; the
		// hh values hold those of two rows back.
		for (j=0;j<n;j++) {
			z  = a[j]-h4*h1-hh5*hh2;
			// On false, a, b and c are already partly overwritten while f is untouched.
			if (z < eps && z > -eps)
				return false;
			hb = b[j];
			hh1=h1;h1=(hb-h4*h2)/z;  b[j]=h1;
			hc = c[j];
			hh2=h2;h2=hc/z;          c[j]=h2;
			a[j]=(f[j]-hh3*hh5-h3*h4)/z;
			hh3=h3;      
			h3=a[j];      
			h4=hb-h5*hh1;
			hh5=h5;
			h5=hc;
			}
		// backward substitution. store result in vector f[]
		h2=0.0;h1=a[n-1];f[n-1]=h1;
		for (j=n-2;j>=0;j--) {
			f[j] = a[j]-b[j]*h1-c[j]*h2;
			h2=h1;
			h1=f[j];
		}
		return true;
	}


	/**
	 * Solve equation A*x = f where A describes a periodic symmetric penta-diagonal matrix.
	 * @param n matrix size.
	 * @param a vector of size n describing the central diagonal.
	 * @param b vector of size n describing the first off-diagonal including the corner entry b[n-1].
	 * @param c vector of size n describing the second off-diagonal including the corner entries c[n-2], c[n-1].
	 * @param f vector of size n describing right hand side of equation.
	 * And containing the solution x after calling the routine.
	 * @param d scratch storage array of size n.
	 * @param e scratch storage array of size n.
	 * @param h scratch storage array of size n.
	 * @param eps tolerance for deriving whether a pivot element is zero.
	 * @return false if a pivot element vanishes, true otherwise.
	 */						
	public final static boolean penpes(int n, double[] a, double[] b, 
				double[] c, double[] f, double[] d, double[] e, double[] h, double eps) {
		// n must be at least 5, since index n-5 is read. The corner entries couple the first rows
		// to the last two unknowns. This fills in columns n-2 and n-1, kept in d and e, and rows
		// n-2 and n-1, kept in f and h.
		double hh1 = 0., h1, h2, h3;
		double hb, z, sum, gam;
		double h4 = 0., hh3;
		double hhh1;
		int k, j;
		int nm1ind = n-2;
		int nm2ind = n-3;
		int nm3ind = n-4;
		int nm4ind = n-5;
		
		z    = a[0];
		if (z < eps && z > -eps)
			return false;
		a[0] = f[0]/z;
		d[0] = c[nm1ind]/z;
    	e[0] = b[n-1]/z;
    	// Each f[k] is read as right-hand side before it is overwritten with the fill-in of row
    	// n-2.
    	f[0] = c[nm1ind];
    	h[0] = b[n-1];	
    	h3   = b[0];
		h1   = c[0];
		h4   = b[0]/z;
		b[0] = h4;
		c[0] = c[0]/z;
		z=a[1]-h3*h4;
		// A false return from here on leaves a, b, c, f and the scratch arrays partly overwritten.
		if (z < eps && z > -eps)
			return false;
		a[1]=(f[1]-h3*a[0])/z;
		d[1]=-(h3*d[0])/z;
		e[1]=(c[n-1]-h3*e[0])/z;
		f[1]=-f[0]*h4;
		h[1]=c[n-1]-h[0]*h4;
		hh3=h3;
		h3=b[1]-h1*h4;
		h4=(b[1]-hh3*c[0])/z;
		b[1]=h4;

    	// For n == 5 there are no middle rows, so only the terms from row 0 are folded in.
    	if (n>5) {
      		int nm5ind=n-6;
      		for (k=2;k<=nm3ind;k++) {
        		int km1 = k-1;
        		int km2 = k-2;
 				hh1=h1;
        		h1   = c[km1];
		        c[km1] = c[km1]/z;
				h2=c[km2];
        		z=a[k]-hh1*h2-h3*h4;
        		if (z < eps && z > -eps)
					return false;
		        a[k]=(f[k]-hh1*a[km2]-h3*a[km1])/z;
      			d[k]=-(hh1*d[km2]+h3*d[km1])/z;
        		e[k]=-(hh1*e[km2]+h3*e[km1])/z;
        		f[k] = -f[km2]*h2 - f[km1]*h4 ;
        		h[k]=-h[km2]*h2-h[km1]*h4;
				hh3=h3;
        		h3=b[k]-h1*h4;
		        h4=(b[k]-hh3*c[km1])/z;
      			b[k]=h4;
    		}
    		hhh1=hh1;
			hh1=h1;
    		h1=c[nm3ind]-f[nm5ind]*c[nm5ind]-f[nm4ind]*b[nm4ind];
    		c[nm3ind]=(c[nm3ind]-hhh1*d[nm5ind]-hh3*d[nm4ind])/z;
    	} else {
			hh1=h1;
    		h1=c[nm3ind]-f[nm4ind]*b[nm4ind];
    		c[nm3ind]=(c[nm3ind]-hh3*d[nm4ind])/z;
		}
		h2=c[nm4ind];
		z=a[nm2ind]-hh1*h2-h3*h4;
		if (z < eps && z > -eps)
			return false;
		a[nm2ind]=(f[nm2ind]-hh1*a[nm4ind]-h3*a[nm3ind])/z;
    	hh3=h3;
    	h3=b[nm2ind]-f[nm4ind]*h2-h1*h4;
		h4=(b[nm2ind]-d[nm4ind]*hh1-hh3*c[nm3ind])/z;
    	b[nm2ind]=h4;
		hhh1=hh1;    
    	hh1=h1;
    	h1=c[nm2ind]-h[nm4ind]*h2-h[nm3ind]*b[nm3ind];
    	c[nm2ind]=(c[nm2ind]-hhh1*e[nm4ind]-hh3*e[nm3ind])/z;
    	sum=0.0;
    	// These sums are dot products of a fill-in row with a fill-in column. They remove the
    	// coupling through earlier rows from the last two pivots and right-hand sides.
    	for (j=0;j<=nm4ind;j++) {
    		gam=f[j]*d[j];
        	sum += gam;
        }
		z=a[nm1ind]-hh1*c[nm3ind]-h3*h4-sum;
		if (z < eps && z > -eps)
			return false;
    	sum=0.0;
    	for (j=0;j<=nm4ind;j++)
        	sum += f[j]*a[j];
		a[nm1ind]=(f[nm1ind]-sum-hh1*a[nm3ind]-h3*a[nm2ind])/z;
    	sum=0.0;
		for (j=0;j<=nm4ind;j++)
			sum+=f[j]*e[j];
		hb=b[nm1ind];
		h4=(hb-h3*c[nm2ind]-sum-hh1*e[nm3ind])/z;
		b[nm1ind]=h4;
    	sum=0.0;
		for (j=0;j<=nm4ind;j++)
			sum+=h[j]*d[j];
    	hh3=h3;
		h3=hb-h1*b[nm2ind]-sum-h[nm3ind]*c[nm3ind];
		sum=0.0;
		for (j=0;j<=nm3ind;j++)
			sum+=h[j]*e[j];
		z = a[n-1]-h1*c[nm2ind]-h3*h4-sum;
		if (z < eps && z > -eps)
			return false;
		sum=0.0;
		for (j=0;j<=nm3ind;j++)
			sum+=h[j]*a[j];
		a[n-1]=(f[n-1]-sum-h1*a[nm2ind]-h3*a[nm1ind])/z;
		// The last two unknowns are solved first. Each earlier row then uses its two right
		// neighbours plus d and e for the corner unknowns.
		f[n-1]=a[n-1];
		f[nm1ind]=a[nm1ind]-b[nm1ind]*f[n-1];
		f[nm2ind]=a[nm2ind]-b[nm2ind]*f[nm1ind]-
			  c[nm2ind]*f[n-1];
		f[nm3ind]=a[nm3ind]-b[nm3ind]*f[nm2ind]-
			  c[nm3ind]*f[nm1ind]-
			  e[nm3ind]*f[n-1];
		for (j=nm4ind;j>=0;j--)
			f[j]=a[j]-b[j]*f[j+1]-c[j]*f[j+2]-
		 	    d[j]*f[nm1ind]-e[j]*f[n-1];
		return true;
  	}


	/**
	 * Solve equation A*x = r where A is a tridiagonal matrix which is described 
	 * by its components a[],b[],c[] .
	 * @param a[1..n] subdiagonal (lower diagonal)
	 * @param b[1..n] diagonal
	 * @param c[1..n] superdiagonal (upper diagonal)
	 * @param r[1..n] the right-hand side vector. May or may not be equal to u
	 * @param u[1..n] the solution vector to be computed.
	 * @param tmp[1..n] scratch storage array for tri-diagonalization.
	 * @return true if successful, false on failure.
	 */
	public static boolean tridag(double[] a, double[] b, double[] c, double[] r, 
				double[] u, double[] tmp, int n, double eps) {
    	// Rows read a[j]*x_{j-1} + b[j]*x_j + c[j]*x_{j+1} = r[j]; a[0] and c[n-1] are never read.
    	// u may be r, because u[j] is written only after r[j] is read. tmp[0] is never used.
    	int j;
    	double bet;
    	if (tmp == null)
    		tmp = new double[n];
    	if (b[0] < eps && b[0] > -eps)
			return false;  
 		bet = b[0];
    	u[0]=r[0]/bet;

    	for (j = 1; j<n; j++) {
    		tmp[j] = c[j-1]/bet;
        	bet    = b[j] - a[j]*tmp[j];
	        if ( bet<eps && bet > -eps)
				return false;
				// if this happens then the matrix is singular with this set of indices
       	 	u[j] = ( r[j] - a[j]*u[j-1])/bet;
	    }
		// tmp[j+1] is c[j] divided by the pivot of row j from the forward pass.
		for (j=n-2;j>=0;j--) {
			// u[n-1] contains already x_n
       		u[j] = u[j] - tmp[j+1] * u[j+1];
		}
		return true;
    }

	/**
	 * Solve equation A*x = r where A is a cyclic tridiagonal matrix 
	 * which is described by its tridiagonal part a[],b[],c[] , 
	 * and two additional rims c[n-1] and a[0] .
	 * @param a[1..n] subdiagonal plus a[0]
	 * @param b[1..n] diagonal
	 * @param c[1..n] superdiagonal plus c[n-1]
	 * @param r[1..n] the right-hand side vector. May or may not be equal to x.
	 * @param x[1..n] the solution vector to be computed.
	 * @param bb[1..n] scratch storage array.
	 * @param u[1..n] scratch storage array.
	 * @param z[1..n] scratch storage array.
	 * @param tmp[1..n] scratch storage array.
	 * @return true if successful, false on failure.
 	 */
	public static boolean cyclic(double[] a, double[] b, double[] c, double[] r, 
				double[] x , double [] bb, double[] u, double[] z, 
				double[] tmp, int n, double eps) {
   		// Applies the Sherman-Morrison formula. beta = a[0] couples row 0 to x_{n-1}, and alpha =
   		// c[n-1] couples row n-1 to x_0; tridag ignores both entries. b[0] must be nonzero because
   		// gamma divides below.
   		if (n <=2)
   			return false;  // not allowed
   		double alpha = c[n-1];     
		double beta = a[0];     
        double gamma;
    	double fact;

    	if (bb == null)
    		bb = new double[n];
    	if (u == null)
    		u = new double[n];
    	if (z == null)
    		z = new double[n];
    	if (tmp == null)
    		tmp = new double[n];

    	gamma      = -b[0] ;        
    	// This makes bb[0] = 2*b[0], for example 3 gives gamma = -3 and bb[0] = 6. Together with
    	// bb[n-1] it removes the diagonal part of u*v^T.
    	bb[0]      = b[0] - gamma ;  
  	  	bb[n-1]    = b[n-1] - alpha*beta/gamma ; 
    	System.arraycopy(b,1,bb,1,n-2);	
    	if (!tridag(a,bb,c,r,x,tmp,n,eps))
    		return false;
		// u = (gamma, 0, ..., 0, alpha) and v = (1, 0, ..., 0, beta/gamma) form the rank-one
		// corner correction.
		u[0]=gamma;
		u[n-1]=alpha;
    	for (int i = 1; i<n-1; i++) u[i]=0.0;
    	if (!tridag(a,bb,c,u,z,tmp,n,eps))
    		return false;
    	fact = 1.+z[0]+beta*z[n-1]/gamma;
    	if (fact < eps && fact > -eps)
   			return false;  // correction factor too small
    	// x becomes y - (v.y)/(1 + v.z) * z, where y is the first solution already held in x.
    	fact = (x[0]+beta*x[n-1]/gamma)/fact;
    	for (int i = 0; i<n; i++)
      		x[i] -= fact*z[i];
		return true;
  	}

}
