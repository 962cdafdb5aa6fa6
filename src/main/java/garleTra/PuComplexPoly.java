package garleTra;

import jv.function.PuComplexFunction;
import jv.number.PuComplex;

/**
 * Complex polynomial c[0] + c[1]*z + ... + c[n]*z^n, given by its coefficients in increasing
 * degree, with evaluation, derivative, zeros, and construction from zeros or from an expression.
 */
public class PuComplexPoly {

	/** Number of sample points on the unit circle used to read the coefficients of an expression. */
	protected static final int NUM_SAMPLES = 64;

	/** Coefficients in increasing degree, the last is the leading coefficient. */
	protected PuComplex[] m_coeff;

	/** Polynomial with the given coefficients in increasing degree. */
	public PuComplexPoly(PuComplex[] coeff) {
		setCoefficients(coeff);
	}

	/** Returns the coefficients in increasing degree. */
	public PuComplex[] getCoefficients() {
		return m_coeff;
	}

	/** Sets the coefficients in increasing degree. */
	public void setCoefficients(PuComplex[] coeff) {
		m_coeff = coeff;
	}

	/** Evaluates the polynomial at z by the Horner scheme, returns a new number. */
	public PuComplex evaluate(PuComplex z) {
		PuComplex w = new PuComplex();
		for (int i = m_coeff.length - 1; i >= 0; i--)
			w.mult(z).add(m_coeff[i]);
		return w;
	}

	/** Returns the derivative of poly. */
	public static PuComplexPoly makeDerivative(PuComplexPoly poly) {
		PuComplex[] c = poly.getCoefficients();
		PuComplex[] d = new PuComplex[Math.max(c.length - 1, 1)];
		d[0] = new PuComplex();
		for (int i = 1; i < c.length; i++)
			d[i - 1] = PuComplex.mult(c[i], i);
		return new PuComplexPoly(d);
	}

	/** Returns the polynomial lead*(z-zeros[0])*...*(z-zeros[n-1]). */
	public static PuComplexPoly makePoly(PuComplex[] zeros, PuComplex lead) {
		PuComplex[] c = new PuComplex[zeros.length + 1];
		c[0] = new PuComplex(lead);
		for (int k = 0; k < zeros.length; k++) {
			// multiply c[0..k] by (z - zeros[k])
			c[k + 1] = new PuComplex(c[k]);
			for (int i = k; i > 0; i--)
				c[i] = PuComplex.sub(c[i - 1], PuComplex.mult(c[i], zeros[k]));
			c[0] = PuComplex.mult(c[0], zeros[k]).neg();
		}
		return new PuComplexPoly(c);
	}

	/**
	 * Computes the polynomial of a polynomial expression in z, e.g. "z^3+2*z^2-4". The
	 * expression is evaluated at the NUM_SAMPLES roots of unity and the coefficients are their
	 * discrete Fourier coefficients.
	 * @throws Exception if the expression is no polynomial of degree less than NUM_SAMPLES
	 */
	public static PuComplexPoly computeComplexPoly(String expr) throws Exception {
		PuComplexFunction f = new PuComplexFunction(1, 1);
		if (!f.setExpression(expr))
			throw new Exception("syntax error in " + expr);
		PuComplex[] val = new PuComplex[NUM_SAMPLES];
		double scale = 0.;
		for (int j = 0; j < NUM_SAMPLES; j++) {
			val[j] = f.eval(PuComplex.polarToRect(1., 2. * Math.PI * j / NUM_SAMPLES));
			scale = Math.max(scale, val[j].abs());
		}
		double eps = 1e-9 * Math.max(scale, 1.);
		PuComplex[] c = new PuComplex[NUM_SAMPLES];
		int deg = 0;
		for (int k = 0; k < NUM_SAMPLES; k++) {
			c[k] = new PuComplex();
			for (int j = 0; j < NUM_SAMPLES; j++)
				c[k].add(PuComplex.mult(val[j], PuComplex.polarToRect(1., -2. * Math.PI * j * k / NUM_SAMPLES)));
			c[k].div(NUM_SAMPLES);
			c[k].set(clean(c[k].re, eps), clean(c[k].im, eps));
			if (c[k].abs() > 0.)
				deg = k;
		}
		PuComplex[] coeff = new PuComplex[deg + 1];
		System.arraycopy(c, 0, coeff, 0, deg + 1);
		PuComplexPoly poly = new PuComplexPoly(coeff);
		PuComplex z = new PuComplex(0.3, 0.7);
		if (PuComplex.sub(poly.evaluate(z), f.eval(z)).abs() > 1e-6 * Math.max(scale, 1.))
			throw new Exception("no polynomial of degree less than " + NUM_SAMPLES + ": " + expr);
		return poly;
	}

	/** Rounds away numerical noise: values below eps become 0, values near an integer the integer. */
	private static double clean(double x, double eps) {
		if (Math.abs(x - Math.rint(x)) < eps)
			return Math.rint(x) + 0.;
		return x;
	}

	/**
	 * Computes all zeros with the Durand-Kerner iteration.
	 * @return the zeros, an empty array for a constant polynomial
	 */
	public PuComplex[] zeros() {
		int deg = m_coeff.length - 1;
		while (deg > 0 && m_coeff[deg].abs() == 0.)
			deg--;
		PuComplex[] z = new PuComplex[deg];
		if (deg == 0)
			return z;
		PuComplex lead = m_coeff[deg];
		// start values on a circle which is not symmetric to the axes
		for (int i = 0; i < deg; i++)
			z[i] = PuComplex.pow(new PuComplex(0.4, 0.9), i);
		for (int iter = 0; iter < 2000; iter++) {
			double change = 0.;
			for (int i = 0; i < deg; i++) {
				PuComplex denom = new PuComplex(lead);
				for (int j = 0; j < deg; j++)
					if (j != i)
						denom.mult(PuComplex.sub(z[i], z[j]));
				if (denom.abs() == 0.)
					denom.set(1e-12, 0.);
				PuComplex delta = evaluate(z[i]).div(denom);
				z[i].sub(delta);
				change = Math.max(change, delta.abs());
			}
			if (change < 1e-14)
				break;
		}
		return z;
	}

	/** Returns the expression c[n]*z^n+...+c[0] as the function parser reads it. */
	public String toString() {
		StringBuilder s = new StringBuilder();
		for (int i = m_coeff.length - 1; i >= 0; i--) {
			PuComplex c = m_coeff[i];
			if (c.abs() == 0.)
				continue;
			if (c.im == 0.)
				s.append((c.re < 0. || s.length() == 0) ? "" : "+").append(c.re);
			else
				s.append(s.length() == 0 ? "" : "+").append("(").append(c.re)
					.append(c.im < 0. ? "" : "+").append(c.im).append("*i)");
			if (i > 0)
				s.append("*z").append(i > 1 ? "^" + i : "");
		}
		return s.length() == 0 ? "0" : s.toString();
	}
}
