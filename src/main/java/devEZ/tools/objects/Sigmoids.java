package devEZ.tools.objects;

import java.security.InvalidParameterException;

/**
 * Sigmoids for smooth function selectors.
 */
public class Sigmoids 
{
	/**
	 * Cosine based sigmoid: 0 below a, a half cosine wave rising
	 * from 0 to 1 between a and (1-a+a*b)/b, and 1 above.
	 *
	 * @param a - start of the transition
	 * @param b - steepness of the transition
	 * @param x - value in range [0,1]
	 * @return 
	 */
	public static double sigmoid_cos(double a, double b, double x)
	{	
		if (x<0 || x>1 )
			throw new InvalidParameterException("Argument x has to be within [0,1].");
		else
		{		
			// c*(a_-a) equals π, so the cosine reaches exactly 1 at a_; e.g. a=0.5 and b=2 give
			// c=4π and a_=0.75. a=1 or b=0 divides by zero.
			double c = Math.PI*b/(1-a);
			double a_ = (1-a+a*b)/b;
			if (x<a)
				return 0.0;
			else if (x<a_)
				return 0.5*( -Math.cos(c*(x-a))+1);
			else
				return 1;
		}			
	}

	/**
	 * Exponential sigmoid, built of two mirrored exponential halves.
	 * 
	 * @param a - centre of symmetry.
	 * @param b - steepness.
	 * @param x - argument
	 * @return
	 */
	public static double sigmoid_exp(double a, double b, double x)
	{	
		// Both halves give 0.5 at x=a, so the curve is continuous there; it rises only for b>0.
		if(x<a)
			return 0.5*Math.exp(b*(x-a));
		else
			return (-0.5*Math.exp(-b*(x-a)))+1.0;
	}
	
	
	/**
	 * Arctangent sigmoid with values in (0,1).
	 * 
	 * @param a - location of the jump.
	 * @param b - steepness of the jump.
	 * @param x - argument
	 * @return
	 */
	public static double sigmoid_tan(double a, double b, double x)
	{	
		// Equals 0.5 at x=a and stays strictly between 0 and 1.
		return Math.atan( b*(x-a) )/Math.PI + 0.5;
	}
}
