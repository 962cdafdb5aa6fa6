/*
 * Rotates 3D vectors by building a unit quaternion from an axis and angle and forming q·v·conj(q)
 * with the Hamilton product. Each quaternion keeps its four components in one PdVector, with the
 * scalar part at index 0 followed by the three imaginary parts; conj and mult return new
 * Quaternions.
 */
package devEZ.tools;

import jv.vecmath.PdVector;

public class Quaternion {
	PdVector quaternion;
	
	public Quaternion(double x_0, double x_1, double x_2, double x_3) {
		quaternion = new PdVector(x_0, x_1, x_2, x_3);
	}
	public Quaternion(PdVector vec) {
		if(vec.getSize() == 4) {
			quaternion = PdVector.copyNew(vec);
		}
		else {
			// For any other size the field is left null.
			System.out.println("Input vector is not of size 4.");
		}
	}
	public Quaternion(double scalar, PdVector vec) {
		quaternion = PdVector.copyNew(vec);
		// Reversing, appending the scalar, then reversing again puts the scalar at index 0 ahead
		// of vec's entries.
		quaternion.invert();
		quaternion.addEntry(scalar);
		quaternion.invert();
	}
	
	public Quaternion conj() {
		PdVector v = PdVector.copyNew(quaternion);
		v.multScalar(-1);
		v.setEntry(0, quaternion.getEntry(0));
		return new Quaternion(v);
	}
	
	public Quaternion mult(Quaternion vec) {
		double q0 = quaternion.getEntry(0);
		PdVector qV = PdVector.copyNew(quaternion);
		qV.removeEntry(0);
		
		double v0 = vec.quaternion.getEntry(0);
		PdVector vV = PdVector.copyNew(vec.quaternion);
		vV.removeEntry(0);
		
		// Hamilton product: vector part q0*vV + v0*qV + qV×vV, scalar part q0*v0 − qV·vV, placed
		// first by the same reverse trick.
		PdVector xy = PdVector.blendNew(q0, vV, v0, qV, 1, PdVector.crossNew(qV,vV));
		xy.invert();
		xy.addEntry(q0*v0-PdVector.dot(qV,vV));
		xy.invert();
		
		Quaternion v = new Quaternion(xy); 
		return v;
	}
	
	public PdVector imag() {
		PdVector v = new PdVector(3);
		v.copy(0, quaternion, 1, 3);
		return v;
	}
	
	public static PdVector quaternionRotation(double angle, PdVector axis, PdVector vector) {
		PdVector result = new PdVector(3);
		
		Quaternion q = createQ(angle, axis);
		Quaternion v = new Quaternion(0,vector);
		
		// For unit q, q·(0,v)·conj(q) has a zero scalar part and v rotated as its imaginary part;
		// e.g. angle π about (0,0,1) maps (1,0,0) to (-1,0,0).
		result = q.mult(v).mult(q.conj()).imag();
		
		return result;
	}
	
	private static Quaternion createQ(double angle, PdVector axis) {
		PdVector q = new PdVector(4);
		q = PdVector.copyNew(axis);
		// Normalizing makes q the unit quaternion (cos(a/2), sin(a/2)·axis), so conj acts as its
		// inverse.
		q.normalize();
		q.multScalar(Math.sin(angle/2));
		q.invert();
		q.addEntry(Math.cos(angle/2));
		q.invert();
		
		return new Quaternion(q);
	}
}
