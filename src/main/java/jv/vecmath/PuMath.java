package jv.vecmath;

import jv.object.PsDebug;

/**	
 * The class PuMath is an utility class for mathematical operations.
 * It just offers static functions on elementary data types such as "double".
 *
 */

public class PuMath {

	/**
	 * Epsilon is a global constant that specifies the precision of
	 * floating point operations like those ones of the library.
	 */
	static public final double EPS	= 1.e-10;

	/**
	 * The golden ratio.
	 */
	public static final double GOLD = 1.618033988749895;
	

	/**
	 * sign returns the sign of a double.
	 *
	 * @return sign( 1, for x>0 )(  0, for x==0 )( -1, for x<0 ))
	 */
	public static int sign(double x) {
		// Zero, including -0.0, yields 0.
		if(x<0.0)			return -1;
		else if(x>0.0)	return  1;
		else						return  0;
	}

	/**
	 * sign transfers the sign of b to a.
	 *
	 * @return abs(a) for b >0, otherwise -abs(a).
	 */
	static public double sign(double a, double b) {
		// b equal to 0 yields -abs(a), unlike sign(x), which returns 0 for 0. Example: sign(3,0) =
		// -3.
		if(b > 0.0)
			return Math.abs(a);
		else
			return -Math.abs(a);
	}

	/**
	 * log returns the logarithm for an arbitrary basis.
	 */
	public static double log(double basis, double arg) {
		// Bases below 1.0000000001 return 0, including bases in (0,1); base 1 would divide by
		// log(1)=0. Example: log(2,8) = 3.
		if(basis< 1.0000000001)	return 0.0;
		return Math.log(arg)/Math.log(basis);
	}
	
	/**
	 * exp returns the exponential function for an arbitrary basis.
	 */
	public static double exp(double basis, double exp) {
		// Bases below EPS, including negative ones, return 0, which keeps Math.log away from zero
		// and negative arguments. Example: exp(2,3) = 8.
		if(basis< PuMath.EPS)	return 0.0;
		return Math.exp(exp*Math.log(basis));
	}

	/**
	 * The method sqr computes the square of a number:
	 * @param x number.
	 * @return value x*x.
	 */
	public static double sqr(double x)  {return x*x;}

	/**
	 * The method sinh returns the hyperbolic sine
	 *
	 * @return values sinh(x) = ( e^x - e^(-x) )/2;
	 */
	public static double sinh(double x) {
		double result;
		double p=Math.exp(x);
		double m=Math.exp(-x);
		result = (p-m)/2.0;
		return result;
	}
	
	/**
	 * The method cosh returns the hyperbolic cosine
	 *
	 * @return values cosh(x) = ( e^x + e^(-x) )/2;
	 */
	public static double cosh(double x) {
		double result;
		double p=Math.exp(x);
		double m=Math.exp(-x);
		result = (p+m)/2.0;
		return result;
	}

	/**
	 * The method tanh returns the hyperbolic tangent
	 *
	 * @return values tanh(x) = ( e^x - e^(-x) )/( e^x + e^(-x) );
	 */
	public static double tanh(double x) {
		double result;
		double p=Math.exp(x);
		double m=Math.exp(-x);
		// For |x| above about 709 one exponential overflows to infinity, and the result is then
		// the limit value sign(x).
		if(Double.isInfinite(p) || Double.isInfinite(m)) result = sign(x);
		else result = (p-m)/(p+m);
		return result;
	}

	/**
	 * The method coth returns the hyperbolic cotangent
	 *
	 * @return values coth(x) = ( e^x + e^(-x) )/( e^x - e^(-x) );
	 */
	public static double coth(double x) {
		double result;
		double p=Math.exp(x);
		double m=Math.exp(-x);
		// At x=0 the denominator is 0, which gives infinity.
		result = (p+m)/(p-m);
		return result;
	}

	/**
	 * The method asinh returns the area hyperbolic sine
 	 *
	 * @return values asinh(x) = log[ x + sqrt(x^2 + 1) ]
	 */
	public static double asinh(double x) {
		double result;
		result = Math.log(x + Math.sqrt(x*x + 1.0));
		return result;
	}
	
	/**
	 * The method acosh returns the area hyperbolic cosine
 	 *
	 * @return values acosh(x) = log[ x + sqrt(x^2 - 1) ] for x>1, otherwise 0.
	 */
	public static double acosh(double x) {
		double result = 0.0;
		// Inputs at or below 1 return 0. That covers acosh(1)=0 and also maps out-of-domain values
		// to 0.
		if(x>1.0)
		result = Math.log(x + Math.sqrt(x*x - 1.0));
		return result;
	}

	/**
	 * The method atanh returns the area hyperbolic tangent
 	 *
	 * @return values atanh(x) = log[ ( 1+x ) / ( 1-x ) ] / 2
	 */
	public static double atanh(double x) {
		double result;
		// x=1 gives infinity, and |x|>1 gives NaN from the logarithm of a negative number.
		result = Math.log((1.0+x)/(1.0-x))/2.0;
		return result;
	}

	/**
	 * The method acoth returns the area hyperbolic cotangent
 	 *
	 * @return values acoth(x) = log[ ( x+1 ) / ( x-1 ) ] / 2
	 */
	public static double acoth(double x) {
		double result;
		result = Math.log((1.0+x)/(x-1.0))/2.0;
		return result;
	}

	/**
	 * The method area computes the area of a triangle given its three sides lengths.
	 * The area is computed with Heron's formula. If the side lengths do not
	 * form a triangle, 0 is returned.
	 *
	 * @param  a - lenght of side a.
	 * @param  b - lenght of side b.
	 * @param  c - lenght of side c.
	 * @return value area of the triangle given.
	 */
	public static double area(double a, double b, double c) {
		double area;
		// s is half the perimeter. Example: sides 3,4,5 give s=6 and 6·3·2·1 = 36, so the area is
		// 6.
		double s = (a + b + c)/2.0;
		area = s*(s-a)*(s-b)*(s-c);
		if (area < 0.0) area = 0.0;
		else			        area = Math.sqrt(area);
		return area;
	}
	
	/**
	 * The method angle computes the angle opposite to a side 'a' from the side lengths,
	 * i.e. the angle between the sides b and c, using the law of cosines.
	 * If b*c is not positive, 0 is returned.
	 *
	 * @param  a - lenght of side a.
	 * @param  b - lenght of side b.
	 * @param  c - lenght of side c.
	 * @return angle opposite side a in radians from [0, PI].
	 */
	public static double angle(double a, double b, double c) {
		double div = 2.0*b*c;
		if(div <= 0.0) return 0.0; // note warning is not given on that case.
		// Example: a=5, b=3, c=4 gives (9+16-25)/24 = 0, so PI/2. Side lengths that violate the
		// triangle inequality can push the argument outside [-1,1], and acos then returns NaN.
		return Math.acos( (b*b + c*c -a*a)/(div) );
	}
	
	/**
	 * The method angle computes the angles of a triangle from the side lengths.
   * Returns true if the output array has room for three angles.
	 *
	 * @param  agl - receives the angles opposite the sides a, b and c.
	 * @param  a - lenght of side a.
	 * @param  b - lenght of side b.
	 * @param  c - lenght of side c.
	 * @return false if agl is null or shorter than 3.
	 * @see PuMath#angle(double,double,double)
	 */
	public static boolean angle(double agl[], double a, double b, double c) {
    if((agl==null) || (agl.length<3)){
      return false;
    }

    agl[0] = angle(a, b, c);
		agl[1] = angle(b, c, a);
		// angle(c,b,a) is the angle opposite c. The formula is symmetric in its last two
		// arguments.
		agl[2] = angle(c, b, a);
	  return true;
	}
	
	/**
	 * The method ctg computes the cotangent of the angle opposite to side a
	 * (i.e. between the sides b and c) in a triangle given its side lengths.
	 * The area of the triangle is computed with Heron's formula.
	 * For a degenerated triangle 0 is returned.
	 *
	 * @param  a - lenght of side a.
	 * @param  b - lenght of side b.
	 * @param  c - lenght of side c.
	 * @return value cotangent on the triangle.
	 */
	public static  double ctg( double a, double b, double c) {
		double s = (a + b + c )/2.0;
		// Example: a=3, b=4, c=5 gives s=6, t1=18 and t2=2, so the cotangent is (18-2)/(2·6) =
		// 4/3.
		double t1 = s*(s-a), t2 = (s-b)*(s-c);
		double ctg = 2.0*Math.sqrt( t1*t2 );
		if     ( ctg < EPS ) ctg = 0.0;		// [a,b,c] no triangle or degenerated
		else				         ctg = ( t1 - t2 ) / ctg;
		return ctg;
	}

	/**
	 * The method ctg computes the cotangent of all angles in a triangle
	 * given its side lengths.
	 *
	 * @param  a - side length
	 * @param  b - side length
	 * @param  c - side length
	 * @param  ctg - resulting cotangents
	 */
	public static void ctg(double ctg[], double a, double b, double c) {
		double s = (a + b + c )/2.0;
		double area= 2.0*Math.sqrt( s*(s-a)*(s-b)*(s-c) );

		// ctg must have room for three entries. Triangles whose doubled area is below EPS give
		// three zeros.
		if(area < EPS) { ctg[2] = 0.0; ctg[1] = 0.0; ctg[0] = 0.0; }
		else {
			ctg[0] = ( s*(s-a) - (s-b)*(s-c) ) / area;
			ctg[1] = ( s*(s-b) - (s-a)*(s-c) ) / area;
			ctg[2] = ( s*(s-c) - (s-b)*(s-a) ) / area;
		}
	}

 /**
	* Projects vector onto given unit direction.
	*/
	public static void projectOnto(double v[], double dir[]) {
		// dir is assumed to have unit length; otherwise the result is scaled by |dir|². v is
		// overwritten. Example: v=(3,4) and dir=(1,0) give (3,0).
		double skp = dot(v, dir);
		for(int i=0; i<v.length; i++) v[i] = skp*dir[i];
	}


 /**
	* Calculates skalar product of two vectors.
	*/
	public static double dot(double v[], double w[]) {
		double sum = 0.0;
		// The loop length comes from v; w must be at least as long.
		for(int i=0; i<v.length; i++) sum += v[i]*w[i];
		return sum;
	}

 /**
	* Returns squared distance of two vectors.
	*/
	public static double sqrDist(double v[], double w[]) {
		double sum=0.0, tmp;
		for (int i=0; i<v.length; i++) {
			tmp=v[i]-w[i];
			sum+=tmp*tmp;
		}
		return sum;
	}

 /**
	* Returns distance of two vectors.
	*/
	public static double dist(double v[], double w[]) {
		return Math.sqrt(sqrDist(v, w));
	}

 /**
	* Returns faculty of integer number.
	*/
	public static int factorial(int n) {
		final int MAX_FACTORIAL = 13;

		// Arguments at or below 1, including negative ones, return 1.
		if(n<=1)                        return 1;
		else if(n>=MAX_FACTORIAL)       {
			PsDebug.warning("factorial: argument too big"); 
			return Integer.MAX_VALUE;
		}
		else {
			int fac=1;
			for(int i=2; i<=n; i++) fac*=i;
			return fac;
		}
	}

 /**
	* Returns binomial coefficiant of two integer numbers.
	*/
	public static double binom(int n, int k) {
		double val=1;
		// Multiplying by n down to n-k+1 while dividing by k down to 2 keeps the intermediate
		// values small. Example: binom(5,2) gives 5/2 = 2.5, then 2.5·4 = 10. k=0 returns 1.
		for(int i=n, j=k; i>n-k; i--){
			val*=i;
			if(j>1){
				val/=j;
				j--;
			}
		}
		return val;
	}
		
 /**
	* Converts angle from degrees to radians.
	*/
	public static double toRadians(double	angdeg) {
		return (angdeg/180.0)*Math.PI;
	}

 /**
	* Converts angle from radians to degrees.
	*/
	public static double toDegrees(double	angrad) {
		return (angrad*180.0)/Math.PI;
	}

 
	/**
	 * Returns greatest common divisor of two integer numbers.
	 */
	public static int gcd(int m, int n) {
		int r;

		// The smaller value goes into m. Example: gcd(12,18) gives 18%12=6, then 12%6=0, so 6.
		if(m>n) {
			r=m; m=n; n=r;
		}
			while (m>0) {
			r=n%m; n=m; m=r;
		}
		return n;
	}

 /**
	* Returns greatest common divisor of all entries of integer vector 'piv'.
	*/
	public static int gcd(PiVector piv) {
		// Null and empty vectors both yield 1.
		if(piv==null)										return 1;
		else if(piv.getSize()==0) 			return 1;
		else {
			int size=piv.getSize();
			
			// run Euclid's algorithm
			int gcd=Math.abs(piv.m_data[0]);
			for(int i=1; i<size; i++) 
				if(gcd==0 || piv.m_data[i]%gcd!=0) gcd=gcd( gcd,Math.abs(piv.m_data[i]) );
			return gcd;
		}
	}

	// --------------------- Test method -------------------
	public static void main(String arg[]) {

		// test heapsort, must be correct!
		double test1[] = {2.0, -1.0, 7.0, 6.0, 5.0, 4.0, 10.0, 11.0, 12.0, 13.0, -4.0};
		int    length  = test1.length;
		int    index[] = new int[length];
		System.out.print("orig: ");
		for(int i = 0; i < length-1; i++) System.out.print(test1[i] + ", ");
		System.out.println(test1[length-1] + "##");
		heapsort(length, test1, index);
		System.out.print("indx: ");
		for(int i = 0; i < length-1; i++) System.out.print(test1[index[i]] + ", ");
		System.out.println(test1[index[length-1]] + "##");
		System.out.flush();
	}
	

	/**
	 * Heapsort function.
	 * Fills aIndices with the indices of the first aSize entries
	 * of aArray in ascending order of their values.
	 */
	public static final void heapsort(int aSize, final double aArray[], int aIndices[]) {
		int	l, j, ir, i;
		int indxt;
		double	q;

		// return if array size is 0
		if (aSize <= 0) return;

		// aArray is never reordered; only aIndices is. aIndices must hold at least aSize entries.
		for (j=0; j<aSize; ++j) aIndices[j] = j;

		// l and j are 1-based heap positions, hence the -1 on every access. While l>1 the heap is
		// built; after that the largest remaining entry is moved to position ir.
		l=(aSize >> 1) + 1;
		ir=aSize-1;

		for (;;) {
			if (l > 1){
				q = aArray[indxt=aIndices[--l - 1]];
			}
			else {
				q = aArray[indxt=aIndices[ir]];
				aIndices[ir]=aIndices[0];
				// When one element remains, it is placed at the front and the sort ends. Equal
				// values may come out in any order.
				if (--ir <= 0) {
					aIndices[0]=indxt;
					return;
				}
			}
			i=l - 1;
			j=l<<1;
			while (j <= ir + 1){
				// The larger of the two children is the one compared against q.
				if (j < ir + 1 && aArray[aIndices[j - 1]] < aArray[aIndices[j]]) ++j;
				if (q < aArray[aIndices[j - 1]]) {
					aIndices[i] = aIndices[j - 1];
					i = j - 1;
					j += j;
				}
				else j=ir + 2;
			}
			aIndices[i] = indxt;
		}
	}	

	/**
	 * Heapsort function.
	 * Fills aIndices with the indices of the first aSize entries
	 * of aArray in ascending order of their values.
	 */
	public static final void heapsort(int aSize, final int aArray[], int aIndices[]) {
		// Parameters:
		// aSize    - The number of entries that should be sorted.
		// aArray   - The array with the entries to sort.
		// aIndices - Here we return the entry order according to aArray.

		int	l, j, ir, i;
		int indxt;
		int	q;

		// return if array size is 0
		if (aSize <= 0) return;

		// The same algorithm as the double version; only the value type differs.
		for (j=0; j<aSize; ++j) aIndices[j] = j;

		l=(aSize >> 1) + 1;
		ir=aSize-1;

		for (;;) {
			if (l > 1){
				q = aArray[indxt=aIndices[--l - 1]];
			}
			else {
				q = aArray[indxt=aIndices[ir]];
				aIndices[ir]=aIndices[0];
				if (--ir <= 0) {
					aIndices[0]=indxt;
					return;
				}
			}
			i=l - 1;
			j=l<<1;
			while (j <= ir + 1){
				if (j < ir + 1 && aArray[aIndices[j - 1]] < aArray[aIndices[j]]) ++j;
				if (q < aArray[aIndices[j - 1]]) {
					aIndices[i] = aIndices[j - 1];
					i = j - 1;
					j += j;
				}
				else j=ir + 2;
			}
			aIndices[i] = indxt;
		}
	}	

	/**
	 * Rounds x to the nearest multiple of the precision p.
	 */
	public static double precision(double x, double p) {
		// Example: precision(3.14159, 0.01) gives 3.14.
		x= x/p;
		x= Math.round(x);
		x=x*p;
		return x;
	}
	
	/**
	 * Modulo function for 'int' type arguments.
	 */
	public static int modulo(int value, int base) {
		// For a positive base the result lies in [0, base). Example: modulo(-7,3) gives (3-1)%3 =
		// 2. The outer % turns modulo(-6,3) into 0 instead of 3.
		if ( value >= 0 ) return value % base;
		else return ( base -(-value % base) ) % base;
	}
	
	/**
	 * Returns least common multiple of two integer numbers.
	 */
	public static int lcm(int a, int b){
		// Example: lcm(4,6) = 24/2 = 12.
		return Math.abs(a*b)/gcd(Math.abs(a), Math.abs(b));
	}
}
