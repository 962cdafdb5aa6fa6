package sysaRix.util;

import jv.vecmath.PiVector;

/**
 * This class computes some operations with integer vectors.
 */
public class PuIntVecMath {
	
	/**
	 * Reduce the vector by dividing every element of the vector
	 * by the common factors of all elements
	 * 
	 * @param v
	 */
	public static void reduceVector(PiVector v)	{
		int dim = v.getSize();
		int min = Integer.MAX_VALUE;
		// max becomes the largest absolute value and min the smallest nonzero absolute value.
		int max = 0;
		for (int i=0;i<dim;i++)	{
			if (v.m_data[i] > max)
				max = v.m_data[i];
			else if (-v.m_data[i] > max)
				max = -v.m_data[i];
			if (v.m_data[i] > 0 && v.m_data[i] < min)
				min = v.m_data[i];
			else if (-v.m_data[i] > 0 && -v.m_data[i] < min)
				min = -v.m_data[i];
		}
		// if we have a zero vector return that vector
		if (max == 0)
			return;
		// When all entries are in {-1, 0, 1}, there is no common factor above 1.
		if (max == 1)
			return;
		int i = 2, j;
		boolean bDiv = true;
		// The common factor cannot exceed the smallest nonzero magnitude, so divisors stop at min.
		while (i <= min)	{
			bDiv = true;
			// test if every element is a multiple of the current divisor
			for (j=0;j<dim;j++)	{
				// Java integer division truncates toward zero, so this exact-multiple test also
				// holds for negative entries. Zeros pass for every i.
				if (v.m_data[j]/i*i != v.m_data[j])	{
					bDiv = false;
					break;
				}
			}
			// if the vector has only elements being multiples, then divide by the divisor
			if (bDiv)	{
				// i is kept after a division so repeated factors are removed. For example,
				// (6,-9,0) has min 3, fails at 2 and divides by 3 into (2,-3,0).
				min /= i;
				for (j=0;j<dim;j++)
					v.m_data[j] /= i; 
			} else	{
				// if that was not the case, then we'll have to go on with the next divisor
				i++;
			}
		}
		return;		
	}
	
	/**	
	 * Reduce the vector by dividing every element of the vector
	 * by the common factors of all elements
	 * 
	 * @param v
	 */
	public static long[] reduceVector(long[] v)	{
		int dim = v.length;
		long min = Long.MAX_VALUE;
		long max = 0;
		for (int i=0;i<dim;i++)	{
			if (v[i] > max)
				max = v[i];
			else if (-v[i] > max)
				max = -v[i];
			if (v[i] > 0 && v[i] < min)
				min = v[i];
			else if (-v[i] > 0 && -v[i] < min)
				min = -v[i];
		}
		// if we have a zero vector return that vector
		if (max == 0)
			return v;
		if (max == 1)
			return v;
		// run through all candidate divisors
		long i = 2;
		int j;
		boolean bDiv = true;
		// This is the same reduction as the int version. The array is changed in place and also
		// returned.
		while (i <= min)	{
			bDiv = true;
			// test if every element is divisible by the current divisor
			for (j=0;j<dim;j++)	{
				if (v[j]/i*i != v[j])	{
					bDiv = false;
					break;
				}
			}
			// if the vector has only elements being divisible, then divide by the divisor
			if (bDiv)	{
				min /= i;
				for (j=0;j<dim;j++)
					v[j] /= i; 
			} else	{
				// if that was not the case, then we'll have to go on with the next divisor
				i++;
			}
		}
		return v;		
	}

	/**
	 * Orthogonalize the vector v with respect to the vector n, which is preserved.
	 * 
	 * @param v
	 * @param n
	 */
	public static void orthogonalize(PiVector v, PiVector n)	{
		v.blend(n.sqrLength(), v, -PiVector.dot(v,n), n);
		// This divides out common factors introduced by the scaling.
		reduceVector(v);
	}
	
	/**
	 * Orthogonalize the vector v with respect to the vector n, which is preserved.
	 * 
	 * @param v
	 * @param n
	 */
	public static long[] orthogonalize(long[] v, long[] n)	{
		int dim = v.length, i;
		long nn = 0;
		long vn = 0;
		for (i=0;i<dim;i++)	{
			nn += n[i]*n[i];
			vn += n[i]*v[i];
		}
		for (i=0;i<dim;i++)
			v[i] = v[i]*nn-n[i]*vn;
		return reduceVector(v);
	}


}
