package garleTra;

import java.util.Random;

import jv.geom.PgPolygon;
import jv.vecmath.PdVector;

/**
 * Utilities for the closed polygons of PjFundamentalsatz: domain shapes, winding numbers and
 * random polynomials.
 */
public class PuPolygonUtil {

	/**
	 * Winding number of the closed polygon around the point p in the xy-plane, following
	 * Alciatore and Miranda: crossings of the ray from p in direction of the positive x-axis
	 * count 1 with their direction, edges starting or ending on the ray count one half.
	 */
	public static int computeWindingNumberAlciatore(PgPolygon poly, PdVector p) {
		int nov = poly.getNumVertices();
		double w = 0.;
		for (int i = 0; i < nov; i++) {
			PdVector a = poly.getVertex(i);
			PdVector b = poly.getVertex((i + 1) % nov);
			double xa = a.m_data[0] - p.m_data[0], ya = a.m_data[1] - p.m_data[1];
			double xb = b.m_data[0] - p.m_data[0], yb = b.m_data[1] - p.m_data[1];
			if (ya * yb < 0.) {
				// x coordinate where the edge crosses the x-axis
				if (xa + ya * (xb - xa) / (ya - yb) > 0.)
					w += (ya < 0.) ? 1. : -1.;
			} else if (ya == 0. && xa > 0.) {
				if (yb != 0.)
					w += (yb > 0.) ? .5 : -.5;
			} else if (yb == 0. && xb > 0.) {
				if (ya != 0.)
					w += (ya < 0.) ? .5 : -.5;
			}
		}
		return (int) Math.round(w);
	}

	/**
	 * Closed square with half side length radius around the origin, counterclockwise, with resX
	 * vertices on each horizontal and resY vertices on each vertical side.
	 */
	public static void computeSquare(PgPolygon p, int resX, int resY, double radius) {
		p.setNumVertices(2 * (resX + resY));
		int ind = 0;
		for (int i = 0; i < resX; i++)
			p.setVertex(ind++, -radius + 2. * radius * i / resX, -radius, 0.);
		for (int i = 0; i < resY; i++)
			p.setVertex(ind++, radius, -radius + 2. * radius * i / resY, 0.);
		for (int i = 0; i < resX; i++)
			p.setVertex(ind++, radius - 2. * radius * i / resX, radius, 0.);
		for (int i = 0; i < resY; i++)
			p.setVertex(ind++, -radius, radius - 2. * radius * i / resY, 0.);
		p.setClosed(true);
	}

	/**
	 * Closed regular polygon with numCorners corners on the circle of given radius around the
	 * origin, counterclockwise, with res vertices on each side.
	 */
	public static void computeRegularNgon(PgPolygon p, int numCorners, int res, double radius) {
		p.setNumVertices(numCorners * res);
		for (int k = 0; k < numCorners; k++) {
			double a = 2. * Math.PI * k / numCorners, b = 2. * Math.PI * (k + 1) / numCorners;
			for (int i = 0; i < res; i++) {
				double s = (double) i / res;
				p.setVertex(k * res + i, radius * ((1. - s) * Math.cos(a) + s * Math.cos(b)),
						radius * ((1. - s) * Math.sin(a) + s * Math.sin(b)), 0.);
			}
		}
		p.setClosed(true);
	}

	/**
	 * Random polynomial expression of degree maxValue+1 with leading term and 1 to maxTerms
	 * further terms z^1..z^maxValue, all with integer coefficients 1..maxValue,
	 * e.g. "5*z^10+4*z^7+3*z^4+8*z^1".
	 */
	public static String generateRandomPolynomialString(int maxTerms, int maxValue) {
		Random rnd = new Random();
		boolean[] used = new boolean[maxValue + 1];
		int numTerms = 1 + rnd.nextInt(maxTerms);
		for (int i = 0; i < numTerms; i++)
			used[1 + rnd.nextInt(maxValue)] = true;
		StringBuilder s = new StringBuilder();
		s.append(1 + rnd.nextInt(maxValue)).append("*z^").append(maxValue + 1);
		for (int e = maxValue; e > 0; e--)
			if (used[e])
				s.append("+").append(1 + rnd.nextInt(maxValue)).append("*z^").append(e);
		return s.toString();
	}
}
