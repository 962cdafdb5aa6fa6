package jv.number;

import java.io.Serializable;

import jv.vecmath.PdVector;

/**
 * Complex number with public real part re and imaginary part im. The instance
 * methods change this number in place and return it, the static methods
 * return a new number.
 */
public class PuComplex implements Serializable {

	/** Complex zero. Do not modify. */
	public static final PuComplex ZERO		= new PuComplex(0., 0.);
	/** Complex one. Do not modify. */
	public static final PuComplex ONE		= new PuComplex(1., 0.);
	/** Complex minus one. Do not modify. */
	public static final PuComplex NEG_ONE	= new PuComplex(-1., 0.);
	/** Imaginary unit. Do not modify. */
	public static final PuComplex I			= new PuComplex(0., 1.);
	/** Negative imaginary unit. Do not modify. */
	public static final PuComplex NEG_I		= new PuComplex(0., -1.);

	/** Real part. */
	public double re;
	/** Imaginary part. */
	public double im;

	/** Constructor of complex zero. */
	public PuComplex() {
	}
	/** Constructor of a real number. */
	public PuComplex(double re) {
		this.re = re;
	}
	/** Constructor of a complex number re+i*im. */
	public PuComplex(double re, double im) {
		this.re = re;
		this.im = im;
	}
	/** Constructor of a copy of a complex number. */
	public PuComplex(PuComplex z) {
		re = z.re;
		im = z.im;
	}

	/** Get real part. */
	public double re() { return re; }
	/** Get imaginary part. */
	public double im() { return im; }
	/** Set real and imaginary part, return this. */
	public PuComplex set(double re, double im) {
		this.re = re;
		this.im = im;
		return this;
	}
	/** Set real and imaginary part to the first two entries of a vector, return this. */
	public PuComplex set(PdVector v) {
		re = v.m_data[0];
		im = v.m_data[1];
		return this;
	}
	/** Make this a copy of z, return this. */
	public PuComplex copy(PuComplex z) {
		re = z.re;
		im = z.im;
		return this;
	}
	/** Absolute value. */
	public double abs() {
		return Math.sqrt(re*re+im*im);
	}
	/** Argument in (-pi, pi]. */
	public double arg() {
		return Math.atan2(im, re);
	}
	/** Argument of the principal branch in (-pi, pi]. */
	public double argPB() {
		return Math.atan2(im, re);
	}
	/** Add z, return this. */
	public PuComplex add(PuComplex z) {
		re += z.re;
		im += z.im;
		return this;
	}
	/** Add a real number, return this. */
	public PuComplex add(double x) {
		re += x;
		return this;
	}
	/** Subtract z, return this. */
	public PuComplex sub(PuComplex z) {
		re -= z.re;
		im -= z.im;
		return this;
	}
	/** Subtract a real number, return this. */
	public PuComplex sub(double x) {
		re -= x;
		return this;
	}
	/** Multiply with z, return this. */
	public PuComplex mult(PuComplex z) {
		return set(re*z.re-im*z.im, re*z.im+im*z.re);
	}
	/** Multiply with a real number, return this. */
	public PuComplex mult(double x) {
		re *= x;
		im *= x;
		return this;
	}
	/** Divide by z, return this. */
	public PuComplex div(PuComplex z) {
		double d = z.re*z.re+z.im*z.im;
		return set((re*z.re+im*z.im)/d, (im*z.re-re*z.im)/d);
	}
	/** Divide by a real number, return this. */
	public PuComplex div(double x) {
		re /= x;
		im /= x;
		return this;
	}
	/** Negate, return this. */
	public PuComplex neg() {
		re = -re;
		im = -im;
		return this;
	}
	/** Complex conjugate, return this. */
	public PuComplex conj() {
		im = -im;
		return this;
	}
	/** Invert, 1/this, return this. */
	public PuComplex inv() {
		double d = re*re+im*im;
		return set(re/d, -im/d);
	}
	/** Square, return this. */
	public PuComplex sqr() {
		return set(re*re-im*im, 2.*re*im);
	}
	/** Square root of the principal branch, return this. */
	public PuComplex sqrt() {
		double r = Math.sqrt(abs());
		double phi = argPB()/2.;
		return set(r*Math.cos(phi), r*Math.sin(phi));
	}
	/** Power with a real exponent, using the principal branch, 0^0 is 1, return this. */
	public PuComplex pow(double x) {
		if (re == 0. && im == 0.)
			return x == 0. ? set(1., 0.) : this;
		double r = Math.pow(abs(), x);
		double phi = argPB()*x;
		return set(r*Math.cos(phi), r*Math.sin(phi));
	}
	/** Exponential, return this. */
	public PuComplex exp() {
		double r = Math.exp(re);
		return set(r*Math.cos(im), r*Math.sin(im));
	}
	/** Logarithm with imaginary part in (-pi, pi], return this. */
	public PuComplex log() {
		return set(Math.log(abs()), arg());
	}
	/** Logarithm of the principal branch with imaginary part in (-pi, pi], return this. */
	public PuComplex logPB() {
		return set(Math.log(abs()), argPB());
	}
	/** Sine, return this. */
	public PuComplex sin() {
		return set(Math.sin(re)*Math.cosh(im), Math.cos(re)*Math.sinh(im));
	}
	/** Cosine, return this. */
	public PuComplex cos() {
		return set(Math.cos(re)*Math.cosh(im), -Math.sin(re)*Math.sinh(im));
	}
	/** Tangent, return this. */
	public PuComplex tan() {
		PuComplex c = new PuComplex(this).cos();
		return sin().div(c);
	}
	/** Cotangent, return this. */
	public PuComplex cot() {
		PuComplex s = new PuComplex(this).sin();
		return cos().div(s);
	}
	/** Hyperbolic sine, return this. */
	public PuComplex sinh() {
		return set(Math.sinh(re)*Math.cos(im), Math.cosh(re)*Math.sin(im));
	}
	/** Hyperbolic cosine, return this. */
	public PuComplex cosh() {
		return set(Math.cosh(re)*Math.cos(im), Math.sinh(re)*Math.sin(im));
	}
	/** Hyperbolic tangent, return this. */
	public PuComplex tanh() {
		PuComplex c = new PuComplex(this).cosh();
		return sinh().div(c);
	}
	/** Hyperbolic cotangent, return this. */
	public PuComplex coth() {
		PuComplex s = new PuComplex(this).sinh();
		return cosh().div(s);
	}
	/** Return string "re+im*i". */
	public String toString() {
		return re+(im<0. ? "" : "+")+im+"*i";
	}

	/** Complex number with given absolute value and argument. */
	public static PuComplex polarToRect(double r, double phi) {
		return new PuComplex(r*Math.cos(phi), r*Math.sin(phi));
	}
	/** Sum z+w. */
	public static PuComplex add(PuComplex z, PuComplex w) {
		return new PuComplex(z).add(w);
	}
	/** Sum z+x. */
	public static PuComplex add(PuComplex z, double x) {
		return new PuComplex(z).add(x);
	}
	/** Difference z-w. */
	public static PuComplex sub(PuComplex z, PuComplex w) {
		return new PuComplex(z).sub(w);
	}
	/** Difference z-x. */
	public static PuComplex sub(PuComplex z, double x) {
		return new PuComplex(z).sub(x);
	}
	/** Product z*w. */
	public static PuComplex mult(PuComplex z, PuComplex w) {
		return new PuComplex(z).mult(w);
	}
	/** Product z*x. */
	public static PuComplex mult(PuComplex z, double x) {
		return new PuComplex(z).mult(x);
	}
	/** Quotient z/w. */
	public static PuComplex div(PuComplex z, PuComplex w) {
		return new PuComplex(z).div(w);
	}
	/** Quotient z/x. */
	public static PuComplex div(PuComplex z, double x) {
		return new PuComplex(z).div(x);
	}
	/** Quotient x/z. */
	public static PuComplex div(double x, PuComplex z) {
		return new PuComplex(z).inv().mult(x);
	}
	/** Inverse 1/z. */
	public static PuComplex inv(PuComplex z) {
		return new PuComplex(z).inv();
	}
	/** Square z*z. */
	public static PuComplex sqr(PuComplex z) {
		return new PuComplex(z).sqr();
	}
	/** Power z^x with a real exponent, using the principal branch. */
	public static PuComplex pow(PuComplex z, double x) {
		return new PuComplex(z).pow(x);
	}
	/** Power z^w = exp(w*log(z)), using the principal branch, 0^w is 0 and 0^0 is 1. */
	public static PuComplex pow(PuComplex z, PuComplex w) {
		if (z.re == 0. && z.im == 0.)
			return new PuComplex(w.re == 0. && w.im == 0. ? 1. : 0.);
		return new PuComplex(z).logPB().mult(w).exp();
	}
	/** Combination a*z+b*w. */
	public static PuComplex blend(double a, PuComplex z, double b, PuComplex w) {
		return new PuComplex(a*z.re+b*w.re, a*z.im+b*w.im);
	}
	/** Moebius transformation (a*z+b)/(c*z+d). */
	public static PuComplex moebius(PuComplex a, PuComplex b, PuComplex c, PuComplex d, PuComplex z) {
		PuComplex num = mult(a, z).add(b);
		return num.div(mult(c, z).add(d));
	}
	/** Moebius transformation (a*z+b)/(c*z+d) with real coefficients. */
	public static PuComplex moebius(double a, double b, double c, double d, PuComplex z) {
		PuComplex num = mult(z, a).add(b);
		return num.div(mult(z, c).add(d));
	}
}
