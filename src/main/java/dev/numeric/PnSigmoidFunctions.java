/*
 * Smooth step on [0,1]: 0 below a, 1 from a_ on, and a half cosine between them. c is chosen so
 * that c times (a_ - a) equals pi, so the ramp ends exactly at 1.
 */
package dev.numeric;

import java.security.InvalidParameterException;

public class PnSigmoidFunctions {

	public static double sigmoid_cos(double a, double b, double x){
		
		if ( x < 0 || x > 1 ){
			throw new InvalidParameterException("Argument x has to be within [0,1].");
		}
		
		double c = b * Math.PI/(1-a);
		double a_ = (1-a + a*b)/b;
		
		if ( x < a ){
			return 0;
		} else if ( x < a_ ){
			return  - 0.5* Math.cos(c*(x-a)) + 0.5;
		} else {
			return 1;
		}
	}
}
