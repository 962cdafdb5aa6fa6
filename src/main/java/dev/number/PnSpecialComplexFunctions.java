package dev.number;

import jv.number.PuComplex;

/**
* Class for the computation of selected special functions of complex arguments.
* This class makes extensive use of the complex type PuComplex defined in
* the package jv.number.
* Its member method assume that complex numbers encountered as parameters
* are allocated. Complex numbers returned by member methods are allocated too.
*/
public class PnSpecialComplexFunctions {

	/**
	 * The default order n of the approximation of the Jacobi theta function
	 * by a series of 2n+1 terms summed from k=-n to n.
	 */
	public final static int DEFAULT_THETA_APPROX_ORDER = 3;

	/**
	 * The default number of terms summed in the approximation of the
	 * Riemann-Zeta function.
	 */
	public final static int DEFAULT_RIEMANN_ZETA_APPROX_ORDER = 50;
	
	/**
	 * Cached pi^2 for weierstrassP, where it scales both terms.
	 */
	private static final double PI_SQUARED = Math.PI * Math.PI;

	/**
	 * Compute the Fabry series of z up to the given order.
	 */
	public static PuComplex fabry(PuComplex z, int order) {
		// The sum starts at z itself, so order 0 or below returns z unchanged.
		PuComplex sum = new PuComplex(z);
		PuComplex summand = new PuComplex(z);
		for (int n = 1; n <= order; n++) {
			// summand is never reset between iterations, so each step works on the previous step's
			// value rather than on z.
			summand.pow(n);
			sum.add(summand);
		}
		return sum;
	}

	/**
	 * Compute an approximation of the Riemann Zeta function for the given 
	 * complex argument.
	 * This is a naive algorithm involving a rather high computational
	 * cost since a rather large number of terms of the infinite series 
	 * has to be summed up...
	 */
	public static PuComplex riemannZeta(PuComplex s, int order) {
		// With order 0 or below the loop does not run and the result is zero.
		PuComplex sum 		= new PuComplex(0);
		PuComplex summand 	= new PuComplex(0);
		for (int n = 1; n <= order; n++) {
			// summand is overwritten every pass because mult and exp reuse it. The exponent -ln(n)
			// * s gives n^(-s), e.g. s = 2, n = 2 adds 1/4.
			summand.re = -Math.log(n);
			summand.im = 0;
			summand.mult(s);
			summand.exp();
			sum.add(summand);
		}
		return sum;
	}

	public static PuComplex riemannZeta(PuComplex z) {
		// Fixed 50 terms. The series only converges for Re(s) > 1, so results elsewhere are
		// partial sums without meaning.
		return riemannZeta(z, PnSpecialComplexFunctions.DEFAULT_RIEMANN_ZETA_APPROX_ORDER);
	}

	/**
	 * Compute an approximation of the Weierstrass P elliptic function.
	 */
	public static PuComplex weierstrassP(PuComplex z, PuComplex tau) {
		// compute theta_0,tau and its 4-th power
		PuComplex theta_0_tau_sqr = jacobiTheta(PuComplex.ZERO, tau).sqr();
		// The 4th power is the square times itself. theta_0_tau_sqr is still needed at line 82.
		PuComplex theta_0_tau_pow4 = PuComplex.mult(theta_0_tau_sqr, theta_0_tau_sqr);
		// compute theta-bar_0,tau and its 4-th power
		PuComplex theta10_0_tau_sqr = theta10(PuComplex.ZERO, tau).sqr();
		PuComplex theta10_0_tau_pow4 = PuComplex.mult(theta10_0_tau_sqr, theta10_0_tau_sqr);
		// compute theta-bar_z,tau and theta_z,tau
		PuComplex theta01_z_tau_sqr = theta01(z, tau).sqr();
		PuComplex theta11_z_tau_sqr = theta11(z, tau).sqr();
		// divide theta-bar_z,tau by theta_z,tau and compute the first term of
		// the approximating expression
		PuComplex quotient = theta01_z_tau_sqr.div(theta11_z_tau_sqr).mult(PI_SQUARED);
		// Together with line 85 this forms pi^2 * t0^2 * t10^2 * t01(z)^2 / t11(z)^2 - pi^2/3 *
		// (t0^4 + t10^4), where every theta uses the default order.
		PuComplex firstSummand = quotient.mult(theta_0_tau_sqr).mult(theta10_0_tau_sqr);
		// add the 4-th powers of theta_0,tau and theta-bar_0,tau and multiply
		// by pi^2/3
		PuComplex secondSummand = theta_0_tau_pow4.add(theta10_0_tau_pow4).mult(PI_SQUARED / 3);
		// subtract these two terms to obtain the approximate result
		return firstSummand.sub(secondSummand);
	}

	/**
	 * Compute the Jacobi Theta function with the naive method (sum of series of
	 * 2k + 1 terms from -k to +k).
	 */
	public static PuComplex jacobiTheta(PuComplex z, PuComplex tau, int order) {
		// Order 3 sums 7 terms, n = -3..3. The n = 0 term is always e^0 = 1.
		PuComplex sum = new PuComplex(0);
		PuComplex summand = new PuComplex(0);
		// naive approximation requires summing up all terms in [-k ... k]:
		for (int n = -order; n <= order; n++) {
			// the summand is e^(pi * i * n * (n * tau + 2 * z))
			summand.re = -Math.PI * n * (n * tau.im + 2 * z.im);
			// Real and imaginary parts of pi*i*n*(n*tau + 2z). Multiplying by i swaps the parts
			// and flips the sign of the real part.
			summand.im = Math.PI * n * (n * tau.re + 2 * z.re);
			summand.exp();
			sum.add(summand);
		}
		return sum;
	}

	public static PuComplex jacobiTheta(PuComplex z, PuComplex tau) {
		return jacobiTheta(z, tau, PnSpecialComplexFunctions.DEFAULT_THETA_APPROX_ORDER);
	}

	/**
	 * Compute the Jacobi Theta-4 function.
	 */
	public static PuComplex theta01(PuComplex z, PuComplex tau) {
		// Theta-4 is the plain series with z shifted by 1/2.
		return jacobiTheta(PuComplex.add(z, 0.5), tau);
	}

	/**
	 * Compute the Jacobi Theta-2 function.
	 */
	public static PuComplex theta10(PuComplex z, PuComplex tau) {
		// The constant factor e^(pi*i*(tau/4 + z)) is folded into every exponent, so no separate
		// multiplication is needed.
		double expFactorIm = Math.PI * (0.25 * tau.re + z.re);
		double expFactorRe = -Math.PI * (0.25 * tau.im + z.im);
		PuComplex sum = new PuComplex(0);
		PuComplex summand = new PuComplex(0);
		// The order is fixed at the default here, so 7 terms are always summed.
		for (int n = -DEFAULT_THETA_APPROX_ORDER; n <= DEFAULT_THETA_APPROX_ORDER; n++) {
			// n*(n+1)*tau + tau/4 = (n+1/2)^2 * tau, so each term is e^(pi*i*((n+1/2)^2*tau +
			// (2n+1)*z)).
			summand.re = -Math.PI * n * ((n + 1) * tau.im + 2 * z.im) + expFactorRe;
			summand.im = Math.PI * n * ((n + 1) * tau.re + 2 * z.re) + expFactorIm;
			summand.exp();
			sum.add(summand);
		}
		return sum;
	}

	/**
	 * Compute the Jacobi Theta-1 function.
	 */
	public static PuComplex theta11(PuComplex z, PuComplex tau) {
		// The extra 0.5 here and the +1 at line 146 match theta10 evaluated at z + 1/2.
		double expFactorIm = Math.PI * (0.25 * tau.re + z.re + 0.5);
		double expFactorRe =  -Math.PI * (0.25 * tau.im + z.im);
		PuComplex sum = new PuComplex(0);
		PuComplex summand = new PuComplex(0);
		for (int n = -DEFAULT_THETA_APPROX_ORDER; n <= DEFAULT_THETA_APPROX_ORDER; n++) {
			summand.re = -Math.PI * n * ((n + 1) * tau.im + 2 * z.im) + expFactorRe;
			summand.im = Math.PI * n * ((n + 1) * tau.re + 2 * z.re + 1) + expFactorIm;
			summand.exp();
			sum.add(summand);
		}
		return sum;
	}

	/**
	 * Compute the elliptic Theta function.
	 */
	public static PuComplex ellipticTheta(PuComplex z, PuComplex tau) {
		PuComplex enumerator = jacobiTheta(PuComplex.add(z, 0.5), tau);
		// The result is theta(z+1/2)^2 / theta(z)^2, with both thetas at the default order.
		enumerator.mult(enumerator);
		PuComplex denominator = jacobiTheta(z, tau);
		denominator.mult(denominator);
		return enumerator.div(denominator);
	}

}
