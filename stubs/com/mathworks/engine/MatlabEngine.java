/*
 * Stand-in for the MATLAB engine, a host program that is not served.
 * It starts nothing: feval computes in Java the two functions zalveRel/OnhPreproc calls,
 * polyarea and fit_ellipse, from their input.
 */
package com.mathworks.engine;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Engine that evaluates a function by name on its arguments.
 */
public class MatlabEngine {

	/**
	 * Start an engine.
	 * @return future holding the started engine
	 */
	public static Future<MatlabEngine> startMatlabAsync() {
		return CompletableFuture.completedFuture(new MatlabEngine());
	}

	/**
	 * Evaluate a function on x and y coordinates of a planar point list.
	 * "polyarea" gives the area of the polygon as Double; "fit_ellipse" gives the least squares
	 * ellipse as double[]{a, b, phi, X0, Y0, X0_in, Y0_in}: semi axes a and b along the axes of the
	 * untilted frame, tilt phi, centre in the untilted frame, and centre in the input frame.
	 * A point of the input frame is R*q of a point q of the untilted frame, R = [cos phi, sin phi; -sin phi, cos phi].
	 * @param func name of the function
	 * @param args double[] x and double[] y
	 * @return result of the function
	 * @throws ExecutionException if the function is unknown or the points fit no ellipse
	 */
	@SuppressWarnings("unchecked")
	public <T> T feval(String func, Object... args) throws InterruptedException, ExecutionException {
		double[] x = (double[])args[0];
		double[] y = (double[])args[1];
		if ("polyarea".equals(func))
			return (T)Double.valueOf(polyarea(x, y));
		if ("fit_ellipse".equals(func))
			return (T)fitEllipse(x, y);
		throw new ExecutionException("Undefined function " + func, null);
	}

	/** End the session with the engine. */
	public void disconnect() {
	}

	/** Area of the closed polygon through the points (shoelace formula). */
	private static double polyarea(double[] x, double[] y) {
		double area = 0.;
		int n = x.length;
		for (int i=0; i<n; i++) {
			int j = (i+1)%n;
			area += x[i]*y[j]-x[j]*y[i];
		}
		return Math.abs(area)/2.;
	}

	/**
	 * Least squares conic A u^2 + B uv + C v^2 + D u + E v = 1 in coordinates (u,v) about the mean,
	 * turned by phi to remove the mixed term.
	 */
	private static double[] fitEllipse(double[] x, double[] y) throws ExecutionException {
		int n = x.length;
		double mx = 0., my = 0.;
		for (int i=0; i<n; i++) {
			mx += x[i];
			my += y[i];
		}
		mx /= n;
		my /= n;
		// Normal equations M c = r of the least squares problem.
		double[][] m = new double[5][6];
		for (int i=0; i<n; i++) {
			double u = x[i]-mx, v = y[i]-my;
			double[] row = {u*u, u*v, v*v, u, v};
			for (int j=0; j<5; j++) {
				for (int k=0; k<5; k++)
					m[j][k] += row[j]*row[k];
				m[j][5] += row[j];
			}
		}
		for (int j=0; j<5; j++) {
			int p = j;
			for (int k=j+1; k<5; k++)
				if (Math.abs(m[k][j]) > Math.abs(m[p][j]))
					p = k;
			double[] t = m[j]; m[j] = m[p]; m[p] = t;
			if (m[j][j] == 0.)
				throw new ExecutionException("fit_ellipse: too few points", null);
			for (int k=0; k<5; k++) {
				if (k == j)
					continue;
				double f = m[k][j]/m[j][j];
				for (int l=j; l<6; l++)
					m[k][l] -= f*m[j][l];
			}
		}
		double a = m[0][5]/m[0][0], b = m[1][5]/m[1][1], c = m[2][5]/m[2][2];
		double d = m[3][5]/m[3][3], e = m[4][5]/m[4][4];
		double phi = 0.;
		if (Math.abs(b) > 1.e-3*Math.min(Math.abs(a), Math.abs(c)))
			phi = 0.5*Math.atan(b/(c-a));
		double cs = Math.cos(phi), sn = Math.sin(phi);
		double a1 = a*cs*cs - b*cs*sn + c*sn*sn;
		double c1 = a*sn*sn + b*cs*sn + c*cs*cs;
		double d1 = d*cs - e*sn;
		double e1 = d*sn + e*cs;
		if (a1*c1 <= 0.)
			throw new ExecutionException("fit_ellipse: points fit no ellipse", null);
		double f = 1. + d1*d1/(4.*a1) + e1*e1/(4.*c1);
		double x0 = cs*mx - sn*my - d1/(2.*a1);
		double y0 = sn*mx + cs*my - e1/(2.*c1);
		return new double[] {Math.sqrt(f/a1), Math.sqrt(f/c1), phi, x0, y0,
			cs*x0 + sn*y0, -sn*x0 + cs*y0};
	}
}
