package jalreTro.brushes;

import jalreTro.util.PuUtil;

import java.util.LinkedList;
import java.util.List;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Scales the elements under the brush, either uniformly or along one or
 * two chosen directions.
 */
public class BrScale extends Brush {

	// CONSTANTS
	private static final long serialVersionUID = 1L;
	
	// Scale values with vector frames
	public static final int DIRECTION_ALL			= 7;
	/**
	 * computeTransforms only compares direction against these constants, so DIRECTION_ALL can be 7
	 * while the other modes use 0 to 6.
	 */
	public static final int DIRECTION_FRAME12		= 0;
	public static final int DIRECTION_FRAME1		= 1;
	public static final int DIRECTION_FRAME2		= 2;
	
	// XYZ and custom definitions
	public static final int DIRECTION_X				= 3;
	public static final int DIRECTION_Y				= 4;
	public static final int DIRECTION_Z				= 5;
	public static final int DIRECTION_CUSTOM		= 6;

	// FIELDS
	protected int direction;
	protected double scaleFactor;
	protected boolean fuzzyBrush;
	protected boolean projectDirection;
	protected boolean respectProjectionLength;
	protected DirectionPicker customDirPicker;

	/**
	 * Initializes the brush with default values.
	 */
	public void init() {
		super.init();
		setName("Brush Scale");
		direction = DIRECTION_ALL;
		// By default every element is scaled uniformly by 5 percent.
		scaleFactor = 1.05;
		fuzzyBrush = false;
		projectDirection = false;

		// The picker starts with the geometries known at init time; update() passes it new ones
		// whenever the dock triggers an update.
		customDirPicker = new DirectionPicker(currentGeometry, inputGeometry);
		customDirPicker.setName("BrScale: Direction Picker");
	}
	
	/**
	 * Updates the current object.
	 * @param source Object which caused the update.
	 */
	public boolean update(Object source) {
		// Check if the update was caused by Scale itself. In this case the
		// update is complete and we can return as nothing more is to be
		// done.
		if (source == this) {

			return true;

		// The update was triggered by the dock: pass the new geometries on
		// to the direction picker.
		} else if (source == dock ) { 
	
			// The superclass handles the dock update first; only then does the picker receive the
			// current geometries.
			super.update(source);
			customDirPicker.setGeometries(currentGeometry, inputGeometry);
			return true;
		
		// Any other source is handled by the superclass.
		} else {
			return super.update(source);
		}
	}
	/**
	 * Only the custom direction needs the picker, while disable() switches it off in every mode.
	 */
	protected void enable() {
		if (direction == DIRECTION_CUSTOM) {
			customDirPicker.setEnabled(true);
		}
	}

	protected void disable() {
		customDirPicker.setEnabled(false);
	}

	public int getType() {
		return 0;
	}

	public boolean isTextureBrush() {
		return false;
	}

	public List computeTransforms(int centerElement, double radius) {
		return computeTransforms(centerElement, radius, null);
	}
	
	public List computeTransforms(PiVector elements) {
		// Passing -1 means there is no center element. The radius is never read, and every element
		// gets the full scale factor.
		return computeTransforms(-1, -1, elements);
	}

	protected List computeTransforms(int centerElement, double radius, PiVector elements) {

		// Compute transforms
		LinkedList transforms = new LinkedList();
		// This is filled only by getElementsAround and read only when a center element exists.
		PdVector distances = new PdVector();
		if (elements == null) {
			elements = inputGeometry.getElementsAround(centerElement, radius, distances);
		}
		PdVector[] normals = currentGeometry.getElementNormals();

		for (int e = 0; e < elements.getSize(); e++) {

			// Compute element index and scale factor (which depends on the distance
			// of the current element from the central element).
			int currentElement = elements.getEntry(e);

			double currentFactor;
			if (fuzzyBrush && centerElement != -1) {
				double elemFactor = distances.getEntry(e)/radius;
				// The factor blends linearly from scaleFactor at the center to 1 at the rim.
				// Example: scaleFactor 1.05 at 0.4 of the radius gives 0.6 * 1.05 + 0.4 * 1 =
				// 1.03.
				currentFactor = (1 - elemFactor) * scaleFactor + elemFactor * 1;
			} else {
				currentFactor = scaleFactor;
			}
			
			PdMatrix currentTransform = new PdMatrix(3);
			
			// DIRECTION_ALL can be handled pretty quickly so we have a special
			// case for it.
			if (direction == DIRECTION_ALL) {
				// Scale in all directions (completely uniform)
				currentTransform.setDiagonal(new PdVector(
						currentFactor, currentFactor, currentFactor));
			
			// Scaling is done in 2 directions. Compute scaling matrix per direction
			// and combine them afterwards. The normal direction (frame 3) is left
			// unchanged.
			} else if (direction == DIRECTION_FRAME12) {
				// The first two frame vectors of the element give its two scale directions, and
				// both are scaled by the same factor.
				PdVector dir1 = (PdVector) inputGeometry.frames()[0].getVector(currentElement).clone();
				PdVector dir2 = (PdVector) inputGeometry.frames()[1].getVector(currentElement).clone();
				currentTransform = PuUtil.scaleInDirectionMatrix(dir1, currentFactor);

				PdMatrix temp = PuUtil.scaleInDirectionMatrix(dir2, currentFactor);

				// Both directional scalings are combined into a single matrix for the element.
				currentTransform.leftMult(temp);

			} else {
				PdVector currentDirection;
				switch (direction) {
					case DIRECTION_FRAME1:
						currentDirection = (PdVector) inputGeometry.frames()[0].getVector(currentElement).clone();
						break;
					case DIRECTION_FRAME2:
						currentDirection = (PdVector) inputGeometry.frames()[1].getVector(currentElement).clone();
						break;
					case DIRECTION_X:
						currentDirection = new PdVector(1, 0, 0);
						// Projecting into the plane perpendicular to the element normal keeps the
						// scale direction tangential to that element.
						if (projectDirection) {
							currentDirection = PuUtil.projectionIntoPlain(currentDirection, normals[currentElement]);
						}
						break;
					case DIRECTION_Y:
						currentDirection = new PdVector(0, 1, 0);
						if (projectDirection) {
							currentDirection = PuUtil.projectionIntoPlain(currentDirection, normals[currentElement]);
						}
						break;
					case DIRECTION_Z:
						currentDirection = new PdVector(0, 0, 1);
						if (projectDirection) {
							currentDirection = PuUtil.projectionIntoPlain(currentDirection, normals[currentElement]);
						}
						break;
					case DIRECTION_CUSTOM:
						currentDirection = customDirPicker.getDirection();
						if (projectDirection) {
							currentDirection = PuUtil.projectionIntoPlain(currentDirection, normals[currentElement]);
						}
						break;
					default :
						// setDirection accepts any value, so an unknown direction only fails here.
						throw new IllegalStateException();
				}
				currentTransform = PuUtil.scaleInDirectionMatrix(currentDirection, currentFactor);					
			}
								
			// Create corresponding transformation object
			transforms.add(new ElementTransform(currentElement, currentTransform, false));
		}
		return transforms;

	}

	/**
	 * Switches to DIRECTION_CUSTOM mode and passes the pick event on to the direction picker.
	 * @param event Pick event to react on.
	 */
	public void processPickEvent(PvPickEvent event) {
		// Switching the mode first enables the picker, and refreshing the info panel makes the
		// dropdown show Custom before the pick is handled.
		if ( direction != DIRECTION_CUSTOM) {
			setDirection(DIRECTION_CUSTOM);
			getInfoPanel().update(this);
		}
		customDirPicker.processPickEvent(event);
	}
	public int getDirection() {
		return direction;
	}

	/**
	 * The value is not validated here. Only DIRECTION_CUSTOM enables the picker, and every other
	 * value disables it.
	 */
	public void setDirection(int direction) {
		if (direction == DIRECTION_CUSTOM) {
			customDirPicker.setEnabled(true);
		} else {
			customDirPicker.setEnabled(false);
		}
		this.direction = direction;
	}

	/**
	 * Setting this to true projects the chosen X, Y, Z or custom scale direction
	 * into the plane perpendicular to the normal of each element.
	 * @return boolean
	 */
	public boolean isProjectDirection() {
		return projectDirection;
	}

	/**
	 * @see #isProjectDirection()
	 */
	public void setProjectDirection(boolean projectDirection) {
		this.projectDirection = projectDirection;
	}
	
	/**
	 * Fuzzybrush controls whether the scaling decreases inside of the brush or not.
	 * @return boolean
	 */
	public boolean isFuzzyBrush() {
		return fuzzyBrush;
	}

	/**
	 * @see #isFuzzyBrush()
	 */
	public void setFuzzyBrush(boolean fuzzyBrush) {
		this.fuzzyBrush = fuzzyBrush;
	}

	/**
	 * This factor indicates by how much the elements will be scaled.
	 * @return double Scale factor.
	 */
	public double getScaleFactor() {
		return scaleFactor;
	}

	/**
	 * Sets the scale factor. Values smaller than 1 will shrink the elements
	 * and values bigger than 1 will enlarge them.
	 * @param scaleFactor Scaling factor.
	 * @exception IllegalArgumentException scaleFactor is negative.
	 */
	public void setScaleFactor(double scaleFactor) {
		// Zero passes this check. With DIRECTION_ALL, a factor of 0 gives the zero matrix.
		if (scaleFactor < 0)
			throw new IllegalArgumentException();
		this.scaleFactor = scaleFactor;
	}

}
