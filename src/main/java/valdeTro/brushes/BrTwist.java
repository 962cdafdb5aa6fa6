package valdeTro.brushes;

import jalreTro.brushes.ElementTransform;

import valdeTro.PjBrushes;

import java.util.Vector;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

/**
 * 
 * Brush tool that twists the polygons around a line.
 * 
 *
 */
public class BrTwist extends Brush {

	protected double angle;

	protected double increaseFactor;

	protected boolean invertDirection;

	protected DirectionPicker m_directionPicker;

	public BrTwist() {
		setName("Brush Twist");
		setType(9);
		m_directionPicker = new DirectionPicker();
		m_directionPicker.setName("BrTwist: Direction Picker");
		// Only the exact class runs init() here; a subclass must call init() itself once its own
		// fields are set.
		if (getClass() == BrTwist.class)
			init();
	}

	public void init() {
		super.init();
		angle = 0;
		increaseFactor = 1;
		invertDirection = false;
	}

	public boolean setDock(PjBrushes dock) {
		super.setDock(dock);
		m_directionPicker.setGeometries(m_outputGeometry, m_inputGeometry);
		return true;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		m_directionPicker.setEnabled(enabled);
	}

	public Vector computeTransforms(int centerElement, double radius) {
		return null;
	}

	public Vector computeTransforms(PiVector elements) {
		// The center and radius are passed as -1; the three-argument version never reads them.
		return computeTransforms(-1, -1, elements);
	}

	protected Vector computeTransforms(int centerElement, double radius,
			PiVector elements) {
		Vector transforms = new Vector();
		// Convert to radians
		double radians = angle / 180. * Math.PI;
		// The direction is not normalized, but its length cancels out once the coordinates are
		// rescaled to 0..1 below.
		PdVector principalDirection = m_directionPicker.getDirection();

		// Map the polygon to the principal axes
		PdVector lineCoordinates = new PdVector(elements.getSize());
		for (int e = 0; e < elements.getSize(); e++) {
			lineCoordinates.setEntry(
					e,
					principalDirection.dot(m_outputGeometry.getCenterOfElement(
							null, elements.getEntry(e))));
		}

		// Map line coordinates to 0, ..., 1
		double minCoord = lineCoordinates.min();
		double maxCoord = lineCoordinates.max();
		// If every center projects to the same coordinate, as with a single element, the range is
		// 0 and the division is skipped.
		double coordRange = maxCoord - minCoord;
		for (int e = 0; e < elements.getSize(); e++) {
			// Map to 0, ..., 1
			double normedCoord = lineCoordinates.getEntry(e) - minCoord;
			if (coordRange > 0) normedCoord /= coordRange;
			// Increase/decrease the value based on an (exponential)
			// function
			normedCoord = Math.pow(normedCoord, increaseFactor);
			// Inverting after the power moves the strongest twist to the minimum end. For example,
			// with angle 90, factor 2 and a coordinate of 0.5, the rotation is 90 * 0.25 = 22.5
			// degrees, or 67.5 degrees when inverted.
			if (invertDirection)
				normedCoord = 1 - normedCoord;
			// Rotation factor around
			double currentRadians = radians * normedCoord;

			// Create rotation matrix
			PdMatrix currentTransform = new PdMatrix(3);
			PuReflect.makeRotation(currentTransform, principalDirection,
					currentRadians);
			// Register transform onto list
			transforms.addElement(new ElementTransform(elements.getEntry(e),
					currentTransform));
		}

		return transforms;
	}

	public void processPickEvent(PvPickEvent event) {
		m_directionPicker.processPickEvent(event);
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public boolean isInvertDirection() {
		return invertDirection;
	}

	public void setInvertDirection(boolean invertDirection) {
		this.invertDirection = invertDirection;
	}

	public double getIncreaseFactor() {
		return increaseFactor;
	}

	public void setIncreaseFactor(double increaseFactor) {
		this.increaseFactor = increaseFactor;
	}

}
