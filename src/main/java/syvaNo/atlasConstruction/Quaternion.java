/*
 * Stores a quaternion as a 4-vector with the scalar part in entry 0 and the imaginary part in
 * entries 1 to 3, and rotates 3-vectors with it. quaternionRotation builds a unit quaternion q
 * with createQ, wraps the input vector as a pure quaternion, and takes the imaginary part of
 * q·v·conj(q).
 */
package syvaNo.atlasConstruction;

import jv.vecmath.PdVector;

public class Quaternion {
	
	PdVector quaternion;
	
	public Quaternion ( double x0, double x1, double x2, double x3 ) {
		this.quaternion = 
				new PdVector ( x0, x1, x2, x3 );
	}

	public Quaternion ( PdVector v ) {
		if ( v.getSize() == 4 ) {
			this.quaternion = PdVector.copyNew( v );
		}
		else {
			System.out.println ( "Input vector is not of size 4." );
		}
	}
	
	/**
	 * Reversing, appending and reversing again puts val in entry 0, ahead of the entries of vec.
	 */
	public Quaternion ( double val, PdVector vec ) {
		this.quaternion = PdVector.copyNew ( vec );
		quaternion.invert ( );
		quaternion.addEntry( val );
		quaternion.invert ( );
	}
	
	public Quaternion conj ( ) {
		PdVector v = PdVector.copyNew ( this.quaternion );
		v.multScalar( -1.0 );
		v.setEntry ( 0, this.quaternion.getEntry( 0 ) );
		return new Quaternion ( v );
	}
	
	/**
	 * Hamilton product: the scalar part is q0·v0 − qV·vV and the vector part is q0·vV + v0·qV +
	 * qV×vV; for example, i·j gives (0,0,0,1), which is k.
	 */
	public Quaternion mult ( Quaternion vec ) {
		double q0 = this.quaternion.getEntry( 0 );
		PdVector qV = PdVector.copyNew( this.quaternion );
		qV.removeEntry( 0 );
		double v0 = vec.quaternion.getEntry( 0 );
		PdVector vV = PdVector.copyNew( vec.quaternion );
		vV.removeEntry( 0 );
		PdVector xy = PdVector.blendNew
				( q0, vV, v0, qV, 1.0, PdVector.crossNew ( qV, vV ) );
		xy.invert ( );
		xy.addEntry( q0 * v0 - PdVector.dot ( qV, vV ) );
		xy.invert ( );
		return new Quaternion ( xy );
	}
	
	public PdVector imag ( ) {
		PdVector v = new PdVector( 3 );
		v.copy( 0, this.quaternion, 1, 3 );
		return v;
	}
	
	public static PdVector quaternionRotation ( double angle, PdVector axis,
			PdVector vector ) {
		PdVector result = new PdVector ( 3 );
		Quaternion q = createQ ( angle, axis );
		Quaternion v = new Quaternion ( 0., vector );
		result = q.mult ( v ).mult ( q.conj ( ) ).imag ( );
		return result;
	}
	
	/**
	 * Builds (cos(a/2), sin(a/2)·axis/|axis|) with the angle in radians; an angle of π gives
	 * scalar 0.
	 */
	private static Quaternion createQ ( double angle, PdVector axis ) {
		PdVector q = new PdVector ( 4 );
		q = PdVector.copyNew( axis );
		q.normalize ( );
		q.multScalar( Math.sin ( angle / 2. ) );
		q.invert ( );
		q.addEntry( Math.cos ( angle / 2. ) );
		q.invert ( );
		return new Quaternion ( q );
	}

}
