/*
 * Exercises the 2d hyperbolic helpers and prints the results for a person to check. main lifts
 * Klein points onto the hyperboloid, tests two of them, then builds the translation taking v3 to
 * v4, applies it to three points and prints them in Klein coordinates. main2 runs 100 random
 * trials that chain rotations and translations on hyperboloid points.
 */
package alriTia;

import jv.number.PuComplex;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuLorentz;

public class Test {
	public static void main(String [] args){
		
		// Klein points need a norm below 1; for 0.9 the lifted last entry is sqrt(1/0.19), about
		// 2.294.
		PdVector v1 = PuLorentz2d.klein2Lorentz2d(new PdVector(0,0.9));
		PdVector v2 = PuLorentz2d.klein2Lorentz2d(new PdVector(0,-0.9));		
		PdVector v3 = PuLorentz2d.klein2Lorentz2d(new PdVector(0,0.5));
		PdVector v4 = PuLorentz2d.klein2Lorentz2d(new PdVector(0.5,0));
			
		System.out.println(PuLorentz2d.isLorentz2d(v1));
		System.out.println(PuLorentz2d.isLorentz2d(v2));
		
		PdMatrix mat = new PdMatrix(3);
		
		// mat is filled with the matrix carrying v3 onto v4, and each leftMultMatrix below
		// overwrites its vector in place.
		PuLorentz2d.translate2d(mat, v3, v4);
		v1.leftMultMatrix(mat);
		v2.leftMultMatrix(mat);
		v3.leftMultMatrix(mat);
		
		System.out.println(PuLorentz2d.lorentz2Klein2d(v1));
		System.out.println(PuLorentz2d.lorentz2Klein2d(v2));
		System.out.println(PuLorentz2d.lorentz2Klein2d(v3));
		
		
	}
	
	
public static void main2(String [] args){

	PdMatrix test;
	PdMatrix rotBack;
	double origT;
	PuComplex temp;
	double alpha2;
	double alpha;
	double t;
	double x;
	double y;
	PdVector v;
	PdVector v2;
	PdVector v3;
	for(int i=0;i<100;i++){

		test=new PdMatrix(3);
		rotBack=new PdMatrix(3);
		
		x=Math.random()*20;
		y=Math.random()*20;
		// A last entry of sqrt(x²+y²+1) puts the point on the hyperboloid z² − x² − y² = 1; x = y
		// = 0 gives the origin (0, 0, 1).
		v = new PdVector(x,y,Math.sqrt((x*x)+(y*y) +1));
		v2 = new PdVector(x,y,Math.sqrt((x*x)+(y*y) +1));
		x=Math.random()*20;
		y=Math.random()*20;
		v3 = new PdVector(x,y,Math.sqrt((x*x)+(y*y) +1));
	
		origT=Math.random()*5;
		
		temp = new PuComplex(v.getEntry(0), v.getEntry(1));
		alpha2 = temp.arg(); 
		t = PuLorentz.distToOrigin(v, new PdVector(1, 1,-1));
		// Rotating by -alpha2 moves v onto the positive x-axis, so the translation by -t along x
		// that follows acts along v's own line.
		PuLorentz2d.rotationMatrix2d(rotBack, -alpha2);
		v.leftMultMatrix(rotBack);
		
		temp = new PuComplex(v.getEntry(0), v.getEntry(1));
		alpha = temp.arg(); 
		
		t = PuLorentz.distToOrigin(v, new PdVector(1, 1,-1));
		PuLorentz2d.translationMatrix2d(test, -t); 
		v.leftMultMatrix(test);
		
		System.out.println(origT + "," + t + "," + alpha2 + "," + alpha);
		System.out.println("(" + v.getEntry(0) + "," + v.getEntry(1) + ","+ v.getEntry(2) + ")");
		
		PuLorentz2d.translate2Point2d(test, v2);
		v.leftMultMatrix(test);
		
		System.out.println("(" + v.getEntry(0) + "," + v.getEntry(1) + ","+ v.getEntry(2) + ")");
		
		System.out.println("(" + v2.getEntry(0) + "," + v2.getEntry(1) + ","+ v2.getEntry(2) + ")");
		
		System.out.println("(" + v3.getEntry(0) + "," + v3.getEntry(1) + ","+ v3.getEntry(2) + ")");
		
		PuLorentz2d.translate2Origin2d(rotBack, v2);
		v.leftMultMatrix(rotBack);
		v.leftMultMatrix(test);

			System.out.println("(" + v3.getEntry(0) + "," + v3.getEntry(1) + ","+ v3.getEntry(2) + ")");
		
		PuLorentz2d.translate2d(test, v, v3);
		v.leftMultMatrix(test);

		System.out.println("(" + v.getEntry(0) + "," + v.getEntry(1) + ","
				+ v.getEntry(2) + ")");
		
		
		
	}
}}
