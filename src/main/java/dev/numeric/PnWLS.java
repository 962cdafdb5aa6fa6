package dev.numeric;

import java.security.InvalidParameterException;

import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import jvx.numeric.PnMatrix;

/////////////////////////////////////////////////////////////////////////////////////////
/**
 * Class implementing (general) 'n'-Dimensional Weighted Least Squares.
 */
public class PnWLS {
	
	/**
	 * The basis of the Weighted Least Squares. The first dimension 
	 * represents the number of individual basis items. The corresponding
	 * second dimension consists of the exponents of a monomial in each 
	 * dimension.
	 */
	protected int[][] basis;
	
	/**
	 * Builds a new Weighted Least Squares method for the given parameters
	 * Simple Example:
	 * For Input values : <code>dimension  = 2;degree  = 1;</code>
	 * Yields a basis representing a multivariate polynomial of degree
	 * 1 and the dimension 2:
	 * 
	 * <code>f(x,y) = w0 + w1*x + w2*y
	 * w's are the weights returned by this method</code>
	 * 
	 * 
	 * @param dimension general dimension for the approximation. Must be bigger than 0!
	 * @param degree max degree for the approximation. Must not be smaller than 0!
	 */
	public PnWLS(int dimension, int degree){
		// Invalid arguments are clamped and reported rather than rejected, so construction always
		// yields at least the constant monomial.
		if (dimension < 1) {
			dimension = 1;
			PsDebug.message("PnWLS: Given dimension was < 1, has been set to 1.");
		}
		if (degree < 0) {
			degree = 0;
			PsDebug.message("PnWLS: Given degree was < 0, has been set to 0.");
		}
		this.basis = enumeratePolynomialBasis(dimension, degree);
	}

	/**
	 * Returns the current Basis
	 * @return the basis created by enumeratePolynomialBasis
	 */
	public int[][] getBasis() {
		return this.basis;
	}
	
	/**
	 * Bump function which is zero outside of the given radius.
	 *
	 * @param argument the position to evaluate at
	 * @param radius   the support radius
	 * @return the function value, 0 if |argument| >= |radius|
	 */
	public static double bumpFunction(double argument, double radius){
		// Also guards the denominator: at |argument| == radius, (argument - radius)^2 would be 0.
		// Example: argument 0.5, radius 1 gives exp(-0.25/0.25) = exp(-1) ≈ 0.368; argument 0
		// gives 1.
		if(Math.abs(argument) >= Math.abs(radius)) {
			return 0;
		}
		return Math.exp(-1.0 * Math.pow(argument, 2) / Math.pow(argument - radius, 2));
	}
	
	
	
	/**
	 * Build a basis for a multivariate polynomial of dimension 'dimension' and maximal degree 'degree'.
	 * 
	 * For example: given input values 
	 * <code>
	 * 		dimension = 3
	 * 		degree = 1
	 * </code>
	 * 
	 * This method will return an int matrix of the style:
	 * <code>
	 * 				[0, 0, 0]	-> Represents the monomial x^0 * y^0 * z^0 (i.e. 1)
	 * 	matrix = 	[1, 0, 0]	-> Represents the monomial x^1 * y^0 * z^0 (i.e. x)
	 * 				[0, 1, 0]	-> Represents the monomial x^0 * y^1 * z^0 (i.e. y)
	 * 				[0, 0, 1]	-> Represents the monomial x^0 * y^0 * z^1 (i.e. z)
	 * </code>
	 * 
	 * The basis as returned by this method can then easily be used in conjunction with other WLS methods which will then create a
	 * set of weights based on this basis. The use of the term 'basis' is therefore
	 * used as the 'basic set of possible polynomials'. 
	 * The corresponding weight to each monomial can be used to fit a polynomial to a specific point.
	 * Therefore minimum values would be:
	 * dimension >= 1
	 * degree >= 0
	 * 
	 * 
	 * @param dimension number of variables of the polynomial
	 * @param degree maximal total degree of the polynomial
	 * @return the exponent matrix, one row per monomial
	 */
	public static int[][] enumeratePolynomialBasis(int dimension, int degree){		
		// Row count is C(dimension+degree, degree), the number of monomials of total degree <=
		// degree. Example: dimension 3, degree 1 gives 4!/(3!*1!) = 4. It is built up step by step
		// in a long, each step dividing exactly, so no factorial has to be formed.
		long rows = 1;
		for (int k = 1; k <= degree; k++) rows = rows * (dimension + k) / k;
		int[][] basis = new int[(int) rows][dimension];		
		// Fills columns from the last dimension index down to 0. Entries not written stay 0 from
		// array initialisation.
		enumeratePolynomialBasisRecursive(basis, dimension - 1, degree, 0);
		return basis;
	}

	/**
	 * Recursive counterpart to enumeratePolynomialBasis.
	 *  
	 * @param basis the exponent matrix to fill
	 * @param dimension index of the dimension to fill in this step
	 * @param degree remaining degree
	 * @param currentRow first row to fill
	 * @return the last row filled
	 */
	private static int enumeratePolynomialBasisRecursive(int[][] basis, int dimension, int degree, int currentRow){
		// With no dimension left, the current row is complete. Returning currentRow reports it as
		// the single row occupied.
		if (dimension < 0 || degree < 0) return currentRow;
		for(int i = 0; i <= degree; i++) {
			// Lower dimensions share the remaining degree - i, so no row exceeds the total degree.
			int lastRow = enumeratePolynomialBasisRecursive(basis, dimension - 1, (degree - i), currentRow);
			// Every row produced by that sub-call gets exponent i in this column.
			for(int j = currentRow; j <= lastRow; j++){
				basis[j][dimension] = i;
			}
			// No advance after the last i, so the return value is the last row filled, not the
			// next free row. For dimension 2, degree 1 this produces [0,0], [1,0], [0,1].
			if(i != degree) {
				currentRow = lastRow + 1;
			}
		}
		return currentRow;
	}
	
	/**
	 * Evaluate the basis monomials at the given point.
	 *
	 * TODO: Optimize for speed!
	 * TODO: Should this method return a PdVector?
	 * 
	 * @param point the point to evaluate at
	 * @return    column matrix holding the value of each monomial
	 * @throws InvalidParameterException if point does not have the same dimension as the basis
	 */
	public PdMatrix evaluatePolynomialBasis(PdVector point) throws InvalidParameterException {
		// basis always has at least one row, so basis[0] exists.
		if(point.getSize() != basis[0].length)
			throw new InvalidParameterException(
					"PnWLS: Expected dimension " + basis[0].length + " but got " + point.getSize());
		PdMatrix result = new PdMatrix(basis.length, 1);
		for(int i = 0; i< basis.length; i++) {
			double evaluation = 1;
			for(int j = 0; j< basis[i].length; j++) {
				// Math.pow(x, 0) is 1 even for x = 0, so the constant monomial always evaluates to
				// 1.
				evaluation = evaluation * Math.pow(point.getEntry(j), basis[i][j]);
			}
			result.setEntry(i, 0, evaluation);
		}
		return result;
	}
	
	/**
	 * Evaluate current polynomial (determined by the given basis and 
	 * the weight-vector) at the given point.
	 * 
	 * TODO: Optimize for speed!
	 * TODO: Should we use PdVector as result type?
	 *
	 * @param point the point to evaluate at
	 * @param weights the coefficient of each basis monomial
	 * @return the value of the polynomial at the point
	 * @throws InvalidParameterException if the dimension or the number of weights does not match the basis
	 */
	public double evaluatePolynomial(PdVector point, double[] weights) throws InvalidParameterException{		
		if(point.getSize() != basis[0].length)
			throw new InvalidParameterException(
					"PnWLS: Expected dimension " + basis[0].length + " but got " + point.getSize());					
		if(basis.length != weights.length)
			throw new InvalidParameterException(
					"PnWLS: Expected " + basis.length + " weights, but got " + weights.length);
		
		double result = 0.0;
		for(int i = 0; i< basis.length; i++) {
			double evaluation = 1;
			for(int j = 0; j< basis[i].length; j++) {
				evaluation = evaluation * Math.pow(point.getEntry(j), basis[i][j]);
			}
			result = result + weights[i] * evaluation;
		}		
		return result;
	}
	
	/**
	 * Computes the factorial of n.
	 * 
	 * @param n the natural number to calculate the factorial of.
	 * @return  n! for n in N_0 ({0,1,2,3...}), 0 for negative n
	 */
	private static int factorial(int n) {
		if (n < 0) return 0;
		else if (n <= 1) return 1;
		else return (n * factorial(n-1));
	}
	
	/**
	 * Return the Vector of Weights for the weighted least squares problem. The length
	 * of the returned vector is equal to the size of this objects basis, i.e. equal
	 * to the the coefficients in the LSE's system matrix B. The given PgPointSet is the
	 * domain over which the problem should be solved.
	 * 
	 * For instance, solving nodes should be given as domain. In that case, the columns
	 * in B are associated to evaluations of the basis's polynomial functions at each 
	 * solving node. Anyway, the present method does not really care for that association but
	 * just solves LS problems using the given PgPointSet.
	 * 
	 * @param projections the given Domain of the basis b.
	 * @param distances the vector of distances of the points of parameter projections
	 * to the function origin
	 * @param weights the vector of local Weight factors
	 * @return a vector of Weights for the WLS-system.
	 * @throws InvalidParameterException in the case that the dimension of projections does
	 * not match the basis or projections.numVertices differs in size from weights or distances.
	 */
	public double[] weightedLeastSquares(PgPointSet projections, PdVector distances, PdVector weights) throws InvalidParameterException {
		
		//Accounting for Reasonable Dimension:
		if(projections.getDimOfVertices() != basis[0].length)
			throw new InvalidParameterException(
					"PnWLS: Expected dimension " + basis[0].length + " but got " + projections.getDimOfVertices());
		if(projections.getNumVertices() != distances.getSize())
			throw new InvalidParameterException(
					"PnWLS: Expected " + projections.getNumVertices() + " distances, but got " + distances.getSize());
		if(projections.getNumVertices() != weights.getSize())
			throw new InvalidParameterException(
					"PnWLS: Expected " + projections.getNumVertices() + " weights, but got " + weights.getSize());
		
		// Normal equations: Am = sum w_i b_i b_i^T and bm = sum w_i d_i b_i. Solving Am c = bm
		// minimises sum w_i (b_i . c - d_i)^2. With fewer nonzero-weight vertices than
		// basis.length, Am is singular.
		PdMatrix Am = new PdMatrix(basis.length, basis.length);
		PdMatrix bm = new PdMatrix(basis.length, 1);
		for(int i = 0; i < projections.getNumVertices(); i++){
			// TODO: Pick minor points instead of all given ones!
			PdMatrix bi = evaluatePolynomialBasis(projections.getVertex(i)); // TODO since PdMatrix, bi can be made an object attribute which is re-used at every iteration.
			PdMatrix bit = new PdMatrix(bi.getJSize(), bi.getISize());
			bit.transpose(bi); // bit = b_i Transposed
			bit.multScalar(weights.getEntry(i));
			PdMatrix B = new PdMatrix(basis.length, basis.length); 
			// Outer product of the n x 1 column bi and the weighted 1 x n row gives n x n.
			B.mult(bi, bit);
			
			Am.add(B);	//Am = Sum over all points: B_i
			// bi is scaled in place. This must stay after B is built, because B needs the unscaled
			// bi.
			bi.multScalar(weights.getEntry(i)*distances.getEntry(i));
			
			//Adding this points influence to the right hand side
			bm.add(bi);
		}
		
		//Copying the matrix into an array for the LU decomposition:
		double[][] A = new double[basis.length][basis.length];
		
		// PnMatrix.ludcmp takes a plain double[][], so Am's entries are copied out.
		for(int i = 0; i<basis.length; i++){
			for(int j = 0; j<basis.length; j++){
				A[i][j]=Am.getEntry(i, j);
			}
		}
		// indx receives the row permutation from ludcmp and must reach lubksb unchanged.
		int[] indx = new int[basis.length];
		PnMatrix.ludcmp(A, basis.length, indx); //Calculate the LU Decomposition of A
		
		
		double[] b = new double[basis.length] ;
		
		for(int i = 0; i<basis.length; i++){
			b[i]=bm.getEntry(i,0);
		}
		
		// b is solved in place and returned as the basis coefficients.
		PnMatrix.lubksb(A,basis.length,indx,b);
		
		return b;
	}
}
