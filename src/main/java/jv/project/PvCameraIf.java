package jv.project;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Interface of the camera of a display. The camera looks from its position to its interest,
 * at distance getDist(), with the given up vector. Transformation matrices are requested by type:
 * 4 = view matrix from world to view coordinates, 128 = its inverse, 2 = projection matrix,
 * 1 = projection times view matrix; 2002 and 2001 are these two without the aspect scaling.
 */
public interface PvCameraIf {
	/** Names of the cameras of a display; index 0 is the 3D camera, index 1 the camera for 2D data. */
	public static final String[] CAMERA_NAME = {"Perspective", "Ortho XY", "Ortho XZ", "Ortho YZ"};

	/** Get position of camera. */
	public PdVector getPosition();
	/** Get point of interest. */
	public PdVector getInterest();
	/** Set point of interest. */
	public void setInterest(PdVector interest);
	/** Get normalized viewing direction, from position to interest. */
	public PdVector getViewDir();
	/** Set viewing direction. */
	public void setViewDir(PdVector viewDir);
	/** Get normalized up vector. */
	public PdVector getUpVector();
	/** Set up vector. */
	public void setUpVector(PdVector upVector);
	/** Set interest, position and up vector at once. */
	public void setFullPosition(PdVector interest, PdVector position, PdVector upVector);
	/** Get distance between position and interest. */
	public double getDist();
	/** Set distance between position and interest. */
	public void setDist(double dist);
	/** Rotate up vector around the viewing direction by given angle in degrees. */
	public void setRoll(double roll);
	/** Get field of view as perspective factor, 0 for a parallel camera. */
	public double getFieldOfView();
	/** Set field of view as perspective factor, 0 for a parallel camera. */
	public void setFieldOfView(double fov);
	/** Get projection mode, 0 = perspective, 1 = orthographic. */
	public int getProjectionMode();
	/** Set projection mode, 0 = perspective, 1 = orthographic. */
	public void setProjectionMode(int mode);
	/** Get near clipping distance, relative to the interest. */
	public double getNearClip();
	/** Get far clipping distance, relative to the interest. */
	public double getFarClip();
	/** Inquire whether clipping planes are used. */
	public boolean isEnabledClip();
	/** Inquire whether the scene keeps its x-y ratio. */
	public boolean isEnabledSceneRatio();
	/** Get transformation matrix of given type. */
	public PdMatrix getTransMatrix(int type);
	/** Set transformation matrix of given type, 4 for view matrix or 128 for its inverse. */
	public void setTransMatrix(int type, PdMatrix mat);
}
