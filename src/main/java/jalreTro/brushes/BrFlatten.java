package jalreTro.brushes;

import jalreTro.util.PuUtil;

import java.util.LinkedList;
import java.util.List;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Flattens the elements under the brush by rotating their normals towards
 * a common plateau normal.
 */
public class BrFlatten extends Brush {

	// CONSTANTS
	private static final long serialVersionUID = 1L;
	/**
	 * These values are stored in direction and mapped to dropdown positions through
	 * BrFlatten_IP.directionsMapping, so they need not be contiguous but must be listed there in
	 * dropdown order.
	 */
	public static final int	DIRECTION_NORMAL		= 0;
	public static final int	DIRECTION_MEAN_NORMAL	= 1;	
	public static final int	DIRECTION_X				= 3;
	public static final int	DIRECTION_Y				= 4;
	public static final int	DIRECTION_Z				= 5;
	public static final int DIRECTION_CUSTOM		= 6;

	// FIELDS
	protected int direction;
	protected double power;
	protected boolean fuzzyBrush;
	protected boolean adjustArea;
	protected NormalPicker customNormalPicker;

	/**
	 * Initializes the brush with default values.
	 */
	public void init() {
		super.init();
		setName("Brush Flatten");
		direction = DIRECTION_NORMAL;
		power = 0.5;
		fuzzyBrush = true;
		adjustArea = true;

		// The picker starts with the geometries known at init time; update() passes it new ones
		// whenever the dock triggers an update.
		customNormalPicker = new NormalPicker(currentGeometry, inputGeometry);
		customNormalPicker.setName("BrFlatten: Normal Picker");
	}
	
	/**
	 * Updates the current object.
	 * @param source Object which caused the update.
	 */
	public boolean update(Object source) {
		// Check if the update was caused by Flatten itself. In this case the
		// update is complete and we can return as nothing more is to be
		// done.
		if (source == this) {

			// Returning without calling the superclass ends the update cycle for updates this
			// brush triggered itself.
			return true;

		// The update was triggered by the dock: pass the new geometries on
		// to the normal picker.
		} else if (source == dock ) { 
	
			// The superclass handles the dock update first; only then does the picker receive the
			// current geometries.
			super.update(source);
			customNormalPicker.setGeometries(currentGeometry, inputGeometry);
			return true;
		
		// Any other source is handled by the superclass.
		} else {
			return super.update(source);
		}
	}

	/**
	 * Only the custom mode needs the picker, while disable() switches it off in every mode.
	 */
	protected void enable() {
		if (direction == DIRECTION_CUSTOM) {
			customNormalPicker.setEnabled(true);
		}
	}

	protected void disable() {
		customNormalPicker.setEnabled(false);
	}

	public int getType() {
		return 5;
	}

	public boolean isTextureBrush() {
		return false;
	}

	public List computeTransforms(int centerElement, double radius) {
		return computeTransforms(centerElement, radius, null);
	}
	
	public List computeTransforms(PiVector elements) {
		// Passing -1 means there is no center element, so the radius is never read. The fuzzy
		// falloff is skipped and DIRECTION_NORMAL falls back to the mean normal.
		return computeTransforms(-1, -1, elements);
	}

	protected List computeTransforms(int centerElement, double radius, PiVector elements) {

		// Compute transforms
		LinkedList transforms = new LinkedList();
		// This stays empty when the elements are passed in. It is read only when a center element
		// exists, which is exactly when getElementsAround filled it.
		PdVector distances = new PdVector();
		if (elements == null) {
			elements = inputGeometry.getElementsAround(centerElement, radius, distances);
		}
		PdVector[] normals = currentGeometry.getElementNormals();

		// Compute mean element normal as it may be used later on ...
		PdVector[] elemNormals = new PdVector[elements.getSize()];
		for (int e = 0; e < elements.getSize(); e++) {
			elemNormals[e] = normals[elements.getEntry(e)];
		}
		PdVector meanNormal = PuUtil.meanOf(elemNormals);
		
		// DIRECTION_NORMAL uses the normal at the center of the brush (or the
		// mean normal if there is no center element). This normal is the
		// "target normal" for the normal interpolation leading to a flat patch.
		//
		// DIRECTION_MEAN_NORMAL on the other hand refers to the mean normal of
		// all normals to which the brush is applied
		PdVector plateauNormal;
		switch (direction) {
			case DIRECTION_NORMAL:
				if (centerElement == -1)
					plateauNormal = meanNormal;
				else
					plateauNormal = (PdVector) normals[centerElement].clone();
				break;
			case DIRECTION_MEAN_NORMAL:
				plateauNormal = meanNormal;
				break;
			case DIRECTION_X:
				plateauNormal = new PdVector(1, 0, 0);
				break;
			case DIRECTION_Y:
				plateauNormal = new PdVector(0, 1, 0);
				break;
			case DIRECTION_Z:
				plateauNormal = new PdVector(0, 0, 1);
				break;
			case DIRECTION_CUSTOM:
				plateauNormal = customNormalPicker.getDirection();
				break;
			default :
				// setDirection accepts any value, so an unknown direction only fails here.
				throw new IllegalStateException();
		}

		// Check whether the plateau normal is opposite to the mean 
		// element normal and invert it if that is the case (so the normals 
		// don't get twisted).
		if (plateauNormal.dot(meanNormal) < 0) {
			// Example: a plateau normal (0,0,1) and a mean normal (0,0,-0.9) give a dot product of
			// -0.9, so the plateau normal becomes (0,0,-1).
			plateauNormal.multScalar(-1);
		}

		// Compute the final element transformation for each element
		for (int e = 0; e < elements.getSize(); e++) {

			// Compute current element index and interpolation factor (which depends on the distance
			// of the current element from the central element).
			int element = elements.getEntry(e);

			double factor;
			// Example: power 0.5 and an element at half the radius give (1 - 0.5) * 0.5 = 0.25.
			// The center element gets 0.5 and an element on the rim gets 0.
			if (fuzzyBrush && centerElement != -1)
				factor = 1 - distances.getEntry(e)/radius;
			else
				factor = 1;
			factor *= power;

			// Determine the current element normal as well as the interpolated normal after the 
			// flattening step.
			PdVector sourceNormal = normals[element];
			PdVector targetNormal = PuUtil.interpolate(plateauNormal, normals[element], factor);
			targetNormal.normalize(); // Just to be sure

			// This rotation matrix rotates the normal into the target direction. 
			PdMatrix currentTransform = PuUtil.rotateVectorIntoVectorMatrix(sourceNormal, targetNormal);
			
			if (adjustArea) {
				// This factor is 1 if both normals are identical and 0 if sourceNormal and targetNormal 
				// are perpendicular to each other. (Whereat targetNormal could just have been too long
				// in the first place so we have to take the absolute value)
				double scaleFactor = Math.abs(sourceNormal.dot(targetNormal));
				
				// Example: unit normals 60 degrees apart give a scale factor of cos 60° = 0.5.
				PdVector scaleDirection = new PdVector(3);

				// The scale direction lies in the plane spanned by the source and target normals,
				// which is the plane in which the element is tilted.
				PuVectorGeom.projectOntoPlane(scaleDirection, targetNormal, sourceNormal);

				PdMatrix scale = PuUtil.scaleInDirectionMatrix(scaleDirection, scaleFactor);
				currentTransform.rightMult(scale);
			}
			
			// Create corresponding transformation object
			transforms.add(new ElementTransform(element, currentTransform, false));
		}
		return transforms;
	}

	/**
	 * Switches to DIRECTION_CUSTOM mode and passes the pick event on to the normal picker.
	 * @param event Pick event to react on.
	 */
	public void processPickEvent(PvPickEvent event) {
		// Switching the mode first enables the picker, and refreshing the info panel makes the
		// dropdown show Custom before the pick is handled.
		if ( direction != DIRECTION_CUSTOM) {
			setDirection(DIRECTION_CUSTOM);
			getInfoPanel().update(this);
		}
		customNormalPicker.processPickEvent(event);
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
			customNormalPicker.setEnabled(true);
		} else {
			customNormalPicker.setEnabled(false);
		}
		this.direction = direction;
	}

	public double getPower() {
		return power;
	}

	/**
	 * Sets the power of the flattening. This value needs to be in the range [0;1],
	 * where 0 won't flatten at all and 1 corresponds to a full flattening.
	 * @param power Power of the flattening.
	 * @exception IllegalArgumentException power not in the range [0;1].
	 */
	public void setPower(double power) {
		if (power < 0 || power > 1)
			throw new IllegalArgumentException();
		this.power = power;
	}

	/**
	 * If the fuzzy brush is on, the flattening decreases with the distance
	 * from the central element.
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
	 * If the brush is big, the movement of the faces of the brush patch may be 
	 * greater or smaller than the movement of those vertices of the base neighbourhood
	 * that are located further outside. 
	 * This yields strange effects. If adjustArea is on, the movement will be rescaled
	 * so that the area of the patch will be the same before and after the flattening.
	 * @return boolean
	 */
	public boolean isAdjustArea() {
		return adjustArea;
	}

	/**
	 * @see #isAdjustArea()
	 */
	public void setAdjustArea(boolean adjustArea) {
		this.adjustArea = adjustArea;
	}

}
