package jvx.geom;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuReflect;

/**
 * Coordinate frame for the computation of parallel transports.
 * A Coordinate Frame contains a base point and 3 base vectors.
 */

public class PgFrame extends PsObject {

	/**
	 * Base point of frame.
	 */
	public PdVector				base;

	/**
	 * first base vector in defining the frame
	 */
	public PdVector				e1;
	
	/**
	 * second base vector
	 */
	public PdVector				e2;
	
	/**
	 * third base vector
	 */
	public PdVector				e3;


/*-----------------------------------------------------------
|    Class Methods
\*----------------------------------------------------------*/
	/**
	 * Reserve more or less space in an array of PgFrame.
	 * As much as possible the old data is copied.
	 * @param data array of PgFrame or null if a new array has to be allocated.
	 * @param arraySize number of PgFrames in allocated array.
	 * @param aDim dimension passed to newly created frames.
	 * @return resized array.
	 */
	public static PgFrame[] realloc (PgFrame[] data, int arraySize, int aDim) {
		// An array of the requested length is returned as is, without allocating.
		if (data != null && data.length == arraySize)
			return data;
		PgFrame[] newData = new PgFrame[arraySize];
		int i;
		// Surviving frames are moved over by reference, not copied. Shrinking drops the tail, and
		// growing fills new slots with fresh frames.
		int commonSize = (data==null)? 0 : Math.min (data.length, arraySize);
		for (i=0; i<commonSize; i++)
			newData[i] = (PgFrame) data[i];
		for (i=commonSize; i<arraySize; i++)
			newData[i] = new PgFrame(aDim);
		return newData;		
	}

/*-----------------------------------------------------------
|    Constructor section
\*----------------------------------------------------------*/

	/**
	 * Constructor.
	 */
	public PgFrame(int aDim) {

		Class cls = getClass();
		Class initCls = initClass;
		// only initialize if this is not a subclass instance
		if (initCls == null) {
			try {
				initCls = Class.forName("jvx.geom.PgFrame");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			initClass = initCls;
		}
		if (cls == initCls)
			init();
	}

	/**
	 * Initialize instance.
	 */
	public void init () {
		super.init();
		// All four vectors are 3-dimensional, whatever size was given to the constructor. The
		// transport code applies 3x3 matrices and cross products to them.
		base	= new PdVector(3);
		e1		= new PdVector(3);
		e2		= new PdVector(3);
		e3		= new PdVector(3);
	}

/*-----------------------------------------------------------
|    Standard Methods
\*----------------------------------------------------------*/

	public void copy (PgFrame aFrame) {
		if (aFrame == null) {
			PsDebug.warning("missing argument");
			return;
		}
		base.copy (aFrame.base);
		e1.copy (aFrame.e1);
		e2.copy (aFrame.e2);
		e3.copy (aFrame.e3);	
	}

	/**
	 * Same as copy(), but the base point is left unchanged.
	 */
	public void copyVectors (PgFrame aFrame) {
		if (aFrame == null) {
			PsDebug.warning("missing argument");
			return;
		}
		e1.copy (aFrame.e1);
		e2.copy (aFrame.e2);
		e3.copy (aFrame.e3);	
	}

	/**
	 * Only the axes are transformed; the base point is left unchanged.
	 */
	public void leftMultMatrix(PdMatrix aMatrix) {
		if (aMatrix == null) {
			PsDebug.warning("missing arg");
			return;
		}
		e1.leftMultMatrix(aMatrix);
		e2.leftMultMatrix(aMatrix);
		e3.leftMultMatrix(aMatrix);
	}

	/**
	 * Sets this frame's axes to aMatrix times the axes of aFrame.
	 */
	public void leftMultMatrix( PdMatrix aMatrix,
								PgFrame aFrame) {
		if (aMatrix == null || aFrame == null) {
			PsDebug.warning("missing arg");
			return;
		}
		e1.leftMultMatrix(aMatrix, aFrame.e1);
		e2.leftMultMatrix(aMatrix, aFrame.e2);
		e3.leftMultMatrix(aMatrix, aFrame.e3);
	}

	public boolean blend (double s, PgFrame a, double t, PgFrame  b) {
		if (a == null || b == null) {
			PsDebug.warning("missing arg");
			return false;
		}
		// Weights below 1e-10 in magnitude are snapped to exactly 0.
		if (Math.abs(s) < 1.0e-10)
			s = 0.;
		if (Math.abs(t) < 1.0e-10)
			t = 0.;
		base.blend (s,a.base, t, b.base);
		e1.blend (s,a.e1, t, b.e1);
		e2.blend (s,a.e2, t, b.e2);    
		e3.blend (s,a.e3, t, b.e3);
		// A blend of unit vectors is generally not unit length, so the axes are renormalized. For
		// example, 0.5 and 0.5 of two orthogonal unit vectors has length about 0.707. The base
		// point is not normalized.
		e1.normalize();
		e2.normalize();
		e3.normalize();
		return true;
	}

	/**
	 * Parallel translation of all neighbor vectors
	 * onto edge in new face.
	 * New transport frame of neighbor vertex then is computed
	 * from old e1 vector by rotating it to new face and applying
	 * a shear transformation.
	 * @param oldFrame frame at old vertex.
	 * @param vertexFrame new frame at neihbor vertex.
	 * @param newVertex neighbor vertex.
	 * @param newEdge edge vector in new face.
	 */
	public void parallelTranslate(PgFrame oldFrame, 
								  PgFrame vertexFrame,
								  PdVector newVertex,
								  PdVector newEdge) {		
		// Both bases move to newVertex first, so they are moved even when the rotation below fails
		// and the method returns early.
		vertexFrame.base.copy (newVertex);
		base.copy (newVertex);

		// angle is in degrees. Near 0 or 180 the cross product below is almost zero and gives no
		// usable axis, so the axes are copied instead.
		double angle = PdVector.angle(oldFrame.e1, newEdge);
		// if no rotation, copy transport vector.
		if (Math.abs(angle) < 179.999 && Math.abs(angle) > 0.001) {
			// convert to radian
			angle *= Math.PI/180.;
			PdVector nor = new PdVector(3);
			nor.cross(oldFrame.e1, newEdge);
			nor.normalize();
			PdMatrix rotMat = new PdMatrix (3);
			// The rotation is by half the angle. vertexFrame receives one application, and this
			// frame is rotated again from vertexFrame, so it ends up turned by the full angle.
			boolean bRot = PuReflect.makeRotation(rotMat, nor, angle/2.);
			// If no rotation can be built, the axes of both frames keep their previous values.
			if (!bRot)
				return;
			vertexFrame.leftMultMatrix(rotMat, oldFrame);
			leftMultMatrix(rotMat, vertexFrame);
			// apply shear correction in e1 direction.
			PdMatrix a = new PdMatrix(3);
			PdMatrix b = new PdMatrix(3);
			a.setIdentity();
			a.m_data[2][2] = 1./Math.cos(angle/2.);
			b.setRow (0, vertexFrame.e1);
			b.setRow (1, nor);
			PdVector w = new PdVector(3);
			w.cross(nor, vertexFrame.e1);
			b.setRow (2, w);
			a.rightMult(b);
			b.transpose ();
			a.leftMult(b);
			// Only vertexFrame receives the stretch; this frame keeps the pure rotation.
			vertexFrame.leftMultMatrix(a);
		} else {
			// This branch covers both the parallel and the anti-parallel case; neither frame is
			// rotated.
			vertexFrame.copyVectors(oldFrame);
			this.copyVectors(oldFrame);
		}
	}

	/**
	 * Parallel translation of all neighbor vectors
	 * onto edge in new face.
	 * The frames are rotated about the normal of the old e1 vector
	 * and the new edge, without shear correction.
	 * @param oldFrame frame at old vertex.
	 * @param vertexFrame new frame at neighbor vertex.
	 * @param newVertex neighbor vertex.
	 * @param newEdge edge vector in new face.
	 */
	public void parallelTranslateConstantLength(  
			PgFrame oldFrame, 
								  PgFrame vertexFrame,
								  PdVector newVertex,
								  PdVector newEdge) {		
		vertexFrame.base.copy (newVertex);
		base.copy (newVertex);

    // Same rotation scheme as parallelTranslate but without the stretch, so the lengths of the
    // axes are preserved.
    double angle = PdVector.angle(oldFrame.e1,newEdge);
    
		// if no rotation, copy transport vector.
		if (Math.abs(angle) < 179.999 && Math.abs(angle) > 0.001) {
			// convert to radian
			angle *= Math.PI/180.;
			PdVector nor = new PdVector(3);
			nor.cross(oldFrame.e1, newEdge);
			nor.normalize();
			PdMatrix rotMat = new PdMatrix (3);
			boolean bRot = PuReflect.makeRotation(rotMat, nor, angle/2.);
			if (!bRot)
				return;
			vertexFrame.leftMultMatrix(rotMat, oldFrame);
			leftMultMatrix(rotMat, vertexFrame);

		} else {
			vertexFrame.copyVectors(oldFrame);
			this.copyVectors(oldFrame);
		}
	}

	
	/**
	 * Get base vector.
	 * @return base point of frame.
	 */
	public PdVector getBase () {
		// The internal vector is returned. Changing it changes the frame.
		return base;
	}

	/**
	 * Set base vector.
	 * @param base base point of frame.
	 */
	public void setBase (PdVector base) {
		// A null argument is ignored. The values are copied into the existing vector, so
		// references obtained earlier stay valid.
		if (base != null) {
			this.base.copy (base);
		}
	}

	/**
	 * Get first base frame vector.
	 * @return base vector.
	 */
	public PdVector getE1 () {
		return e1;
	}

	/**
	 * Set first base vector.
	 * @param e1 base vector.
	 */
	public void setE1 (PdVector e1) {
		if (e1 != null) {
			this.e1.copy (e1);
		}
	}
	public PdVector getE2 () {
		return e2;
	}
	public void setE2 (PdVector e2) {
		if (e2 != null) {
			this.e2.copy (e2);
		}
	}
	public PdVector getE3 () {
		return e3;
	}
	public void setE3 (PdVector e3) {
		if (e3 != null) {
			this.e3.copy (e3);
		}
	}

	static Class initClass;
}
