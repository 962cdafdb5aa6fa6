package jalreTro.brushes;

import java.util.LinkedList;
import java.util.List;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

/**
 * Rotates the elements under the brush around a chosen axis.
 */
public class BrRotate extends Brush {

	// CONSTANTS
	private static final long serialVersionUID = 1L;
	
	/**
	 * These values are mapped to dropdown positions by BrRotate_IP.axisMapping, so they need not
	 * start at 0.
	 */
	public static final int	AXIS_NORMALS			= 1;
	public static final int	AXIS_NORMAL				= 2;
	public static final int	AXIS_X					= 3;
	public static final int	AXIS_Y					= 4;
	public static final int	AXIS_Z					= 5;
	public static final int	AXIS_CUSTOM				= 6;

	// FIELDS
	protected double angle;
	protected int axis;
	protected boolean fuzzyBrush;
	protected NormalPicker customNormalPicker;

	/**
	 * Initializes the brush with default values.
	 */
	public void init() {
		super.init();
		setName("Brush Rotate");
		// With angle 0, every element gets an identity rotation until an angle is set.
		axis = AXIS_NORMALS;
		angle = 0.0;
		fuzzyBrush = false;

		customNormalPicker = new NormalPicker(currentGeometry, inputGeometry);
		customNormalPicker.setName("BrRotate: Normal Picker");
	}
	
	/**
	 * Updates the current object.
	 * @param source Object which caused the update.
	 */
	public boolean update(Object source) {
		// Check if the update was caused by Rotate itself. In this case the
		// update is complete and we can return as nothing more is to be
		// done.
		if (source == this) {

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
	 * Only the custom axis needs the picker, while disable() switches it off in every mode.
	 */
	protected void enable() {
		if (axis == AXIS_CUSTOM) {
			customNormalPicker.setEnabled(true);
		}
	}

	protected void disable() {
		customNormalPicker.setEnabled(false);
	}

	public int getType() {
		return 1;
	}

	public boolean isTextureBrush() {
		return false;
	}

	public List computeTransforms(int centerElement, double radius) {
		return computeTransforms(centerElement, radius, null);
	}
	
	public List computeTransforms(PiVector elements) {
		// Passing -1 means there is no center element. The fuzzy falloff is skipped, and
		// AXIS_NORMAL uses each element's own normal.
		return computeTransforms(-1, -1, elements);
	}

	protected List computeTransforms(int centerElement, double radius, PiVector elms) {

		// Compute transforms
		LinkedList transforms = new LinkedList();
		// This is filled only by getElementsAround and read only when a center element exists.
		PdVector distances = new PdVector();
		if (elms == null) {
			elms = inputGeometry.getElementsAround(centerElement, radius, distances);
		}
		PdVector[] normals = currentGeometry.getElementNormals();

		// Convert angle into radians. The fuzzy brush is only applied if
		// there is a center element.
		double angleRad = angle/180.0*Math.PI;
		double elemAngle;
		for (int e = 0; e < elms.getSize(); e++) {
			if (fuzzyBrush && centerElement != -1) {
				// Elements further from the center will rotate less
				double elemFact = distances.getEntry(e)/radius;
				// Example: 90 degrees at half the radius gives 45 degrees, or pi/4 radians. An
				// element on the rim is not rotated.
				elemAngle = angleRad*(1 - elemFact);
			} else {
				elemAngle = angleRad;
			}

			// Determine the rotation axis. For AXIS_NORMAL we need to know
			// the normal at the center element of the brush.
			PdVector currentAxis;
			PdMatrix currentTransform = new PdMatrix(3);
			switch (axis) {
				case AXIS_NORMALS:
					currentAxis = normals[elms.getEntry(e)];
					break;
				case AXIS_CUSTOM:
					currentAxis = customNormalPicker.getDirection();
					break;
				case AXIS_NORMAL:
					// Without a center element, this falls back to the same per-element normal
					// that AXIS_NORMALS uses.
					if (centerElement != -1)
						currentAxis = normals[centerElement];
					else
						currentAxis = normals[elms.getEntry(e)];
					break;
				case AXIS_X:
					currentAxis = new PdVector(1, 0, 0);
					break;
				case AXIS_Y:
					currentAxis = new PdVector(0, 1, 0);
					break;
				case AXIS_Z:
					currentAxis = new PdVector(0, 0, 1);
					break;
				default :
					// setAxis accepts any value, so an unknown axis only fails here.
					throw new IllegalStateException();
			}
			PuReflect.makeRotation(currentTransform, currentAxis, elemAngle);
			transforms.add(new ElementTransform(elms.getEntry(e), currentTransform, false));
		}
		return transforms;
	}

	/**
	 * Switches to AXIS_CUSTOM mode and passes the pick event on to the normal picker.
	 * @param event Pick event to react on.
	 */
	public void processPickEvent(PvPickEvent event) {
		// Switching the mode first enables the picker, and refreshing the info panel makes the
		// dropdown show Custom before the pick is handled.
		if ( axis != AXIS_CUSTOM) {
			setAxis(AXIS_CUSTOM);
			getInfoPanel().update(this);
		}
		customNormalPicker.processPickEvent(event);
	}

	/**
	 * The rotation angle in degrees.
	 * @return double
	 */
	public double getAngle() {
		return angle;
	}

	/**
	 * @see #getAngle()
	 */
	public void setAngle(double a) {
		angle = a;
	}

	/**
	 * If this is set to true, the angle decreases with the distance from the
	 * central element.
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
	 * Returns the mode that determines the rotation axis.
	 * @return The axis.
	 */
	public int getAxis() {
		return axis;
	}

	/**
	 * Sets the rotate axis and enables or disables the normal-picker according to
	 * the new axis.
	 * @param axis New axis.
	 */
	public void setAxis(int axis) {
		if (axis == AXIS_CUSTOM) {
			customNormalPicker.setEnabled(true);
		} else {
			customNormalPicker.setEnabled(false);
		}
		this.axis = axis;
	}

}
