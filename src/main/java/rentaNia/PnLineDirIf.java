package rentaNia;

import jv.geom.PgElementSet;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

/**
 * Interface to manage the direction of a line.
 */
public interface PnLineDirIf {

	/**
	 * Sets new geometry for this line direction manager.
	 * @param geom geometry used for line model.
	 */
	public void setGeometry( PgElementSet geom );

	/**
	 * Initializes line with a ray to the given destination point.
	 * @param start ray's start point.
	 * @param destination ray's destination point.
	 */
	public void initializeDirection(PdBary start, PdVector destination);
	
	/** Initializes line in a default way with only a start point
	 * (e.g. some arbitrary direction) */
	public void initializeDirection(PdBary point);

	/**
	 * Returns the line direction which is parallel to the current element and a vector in the tangent plane.
	 * @param newDir new direction object or null, if a new object should be created internally.
	 * @return newDir if not null, otherwise newly created direction.
	 */
	public PdBaryDir getDirection(PdBaryDir newDir);

	/**
	 * Goes to the given neighbour. A multiple valued surface is taken into account.
	 * @param neighbIdx index of neighbour: [0-2]
	 * @return true if still on same surface, false if on border elements.
	 */
	public boolean goToNeighbourElement(int neighbIdx);

	/**
	 * Reverses the direction of the line.
	 */
	public void reverse();

	/**
	 * Copies and converts parametes from a different line direction object.
	 * @param lineDir line direction object to be copied.
	 */
	public void copy( PnLineDirIf lineDir );
}
