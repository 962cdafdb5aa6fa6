package valdeTro.brushes;

import jalreTro.brushes.ElementTransform;

import valdeTro.PjBrushes;
import jalreTro.util.PuGeometry;
import jalreTro.util.PuUtil;

import java.util.Vector;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Brush that flattens the Mesh in an area to an imaginary plane. The imaginary plane is
 * parameterized by the plane normal. The normal can be chosen as average Element normal,
 * normal at picked Element, custom direction (via picking) or fixed x-, y-, z-axis. The
 * mesh can either be flattened 100% into the plane (spikes) or morphed gradually away from
 * it. Additionally the spikes can be chosen to be of roughly the same length after mesh
 * deformation with adjustArea, which is accomplished via scaling.
 */
public class BrFlatten extends Brush {
	public static final int DIRECTION_NORMAL = 0;
	public static final int DIRECTION_MEAN_NORMAL = 1;

	public static final int DIRECTION_X = 3;
	public static final int DIRECTION_Y = 4;
	public static final int DIRECTION_Z = 5;
	public static final int DIRECTION_CUSTOM = 6;

	protected int direction;
	protected double power;
	protected boolean fuzzyBrush;
	protected boolean adjustArea;

	protected NormalPicker customNormalPicker;

	public BrFlatten() {
		setName("Brush Flatten");
		setType(5);

		customNormalPicker = new NormalPicker();
		customNormalPicker.setName("BrFlatten: Normal Picker");

		// init runs only when this is the exact class. A subclass calls init itself, so it does
		// not run twice or before the subclass constructor has set its own fields.
		if (getClass() == BrFlatten.class) {
			init();
		}
	}

	/**
	 * Initialize internal parameters.
	 */
	public void init() {
		super.init();

		direction = DIRECTION_NORMAL;
		power = 0.5;
		fuzzyBrush = true;
		adjustArea = true;
	}

	public boolean setDock(PjBrushes dock) {
		super.setDock(dock);

		// This follows super.setDock so the picker gets the geometries of the new dock.
		customNormalPicker.setGeometries(m_outputGeometry, m_inputGeometry);
		return true;
	}

	/**
	 * Enable and disable this brush. Forwards call to customNormalPicker.
	 * 
	 * @param enabled
	 *            whether this brush is enabled
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// The picker is active only while the brush is enabled and DIRECTION_CUSTOM is chosen.
		// setDirection keeps the same rule.
		customNormalPicker.setEnabled(enabled && direction == DIRECTION_CUSTOM);
	}

	/**
	 * Compute affected Elements and their Transformations based on given parameters.
	 * 
	 * @param centerElement
	 *            center of the influence area
	 * @param radius
	 *            radius of the influence area
	 * @return collection of ElementTransforms corresponding to Elements in influence area
	 */
	public Vector computeTransforms(int centerElement, double radius) {
		return computeTransforms(centerElement, radius, null);
	}

	/**
	 * Compute affected Elements and their Transformations based on given parameters.
	 * 
	 * @param elements
	 *            collection of affected Elements (overrides brush defined area)
	 * @return collection if ElementTransforms corresponding to given collection elements
	 */
	public Vector computeTransforms(PiVector elements) {
		// A centerElement of -1 marks element-list mode. The code below tests for it to skip the
		// fuzzy falloff and to use the mean normal.
		return computeTransforms(-1, -1, elements);
	}

	/**
	 * Compute affected Elements and their Transformations based on given parameters. One
	 * of the parameter subsets is ignored, depending on usage of computeTransforms(int,
	 * double) or computeTransforms(PiVector).
	 * 
	 * @param centerElement
	 *            center of the influence area
	 * @param radius
	 *            radius of the influence area
	 * @param elements
	 *            collection of affected Elements (overrides other parameters)
	 * @return collection of ElementTransforms corresponding to Elements around centerElement
	 *         - or elements
	 */
	protected Vector computeTransforms(int centerElement, double radius, PiVector elements) {
		Vector transforms = new Vector();
		// Only getElementsAround fills distances. In element-list mode it stays empty, which is
		// why fuzzy weighting needs centerElement != -1.
		PdVector distances = new PdVector();

		if (elements == null) {
			elements = PuGeometry.getElementsAround(m_inputGeometry, centerElement, radius,
							m_inputGeometry.baryCenters(), distances);
		}

		// Normals come from the output geometry, while the area is selected on the input
		// geometry's bary centers.
		PdVector[] normals = m_outputGeometry.getElementNormals();
		PdVector[] elementNormals = new PdVector[elements.getSize()];
		for (int e = 0; e < elements.getSize(); e++)
			elementNormals[e] = normals[elements.getEntry(e)];
		PdVector meanNormal = PuUtil.meanOf(elementNormals);
		PdVector plateauNormal;

		switch (direction) {
			case DIRECTION_NORMAL:
				if (centerElement == -1) { // we are working on elements
					plateauNormal = meanNormal;
				} else {
					// This is a copy, so the sign flip below cannot change the geometry's normal
					// array.
					plateauNormal = (PdVector) normals[centerElement].clone();
				}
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

			default:
				// Unlisted values, including 2, end here. setDirection does not reject them.
				throw new IllegalStateException();
		}

		// The plane normal is turned to the same side as the mean normal, so elements are not
		// pulled toward the opposite orientation. For example, axis (0,0,1) with mean (0,0,-0.9)
		// becomes (0,0,-1).
		if (plateauNormal.dot(meanNormal) < 0)
			plateauNormal.multScalar(-1);

		for (int e = 0; e < elements.getSize(); e++) {
			int element = elements.getEntry(e);

			double factor;
			if (fuzzyBrush && centerElement != -1) {
				// The factor falls linearly from 1 at the center to 0 at radius, then is scaled by
				// power. With power 0.5, distance 0.25 and radius 1, this gives 0.75 * 0.5 =
				// 0.375.
				factor = 1 - distances.getEntry(e) / radius;
			} else {
				factor = 1.0;
			}
			factor *= power;

			PdVector sourceNormal = normals[element];
			PdVector targetNormal = PuUtil.interpolate(plateauNormal, normals[element], factor);
			// Interpolating two unit vectors gives a shorter vector. Rescaling makes the dot
			// product below the cosine of the turn angle.
			targetNormal.normalize();

			PdMatrix currentTransform;
			currentTransform = PuUtil.rotateVectorIntoVectorMatrix(sourceNormal, targetNormal);

			if (adjustArea) {
				// The element is shrunk by |cos| of its turn along the in-plane tilt direction. A
				// 60 degree turn halves it in that direction, and no turn leaves it unchanged.
				double scaleFactor = Math.abs(sourceNormal.dot(targetNormal));
				PdVector scaleDirection = new PdVector(3);
				PuVectorGeom.projectOntoPlane(scaleDirection, targetNormal, sourceNormal);
				PdMatrix scale = PuUtil.scaleInDirectionMatrix(scaleDirection, scaleFactor);

				// The scale is the right-hand factor, so the product is rotation × scale.
				currentTransform.rightMult(scale);
			}

			transforms.addElement(new ElementTransform(element, currentTransform));
		}

		return transforms;
	}

	/**
	 * Process a pickevent.
	 * 
	 * @param pe
	 *            instance of PvPickEvent specifying pick
	 */
	public void processPickEvent(PvPickEvent pe) {
		// Picking switches to custom mode first, because setDirection is what enables the picker
		// that then receives the event.
		if (direction != DIRECTION_CUSTOM) {
			setDirection(DIRECTION_CUSTOM);
			getInfoPanel().update(this);
		}

		customNormalPicker.processPickEvent(pe);
	}

	//
	// Bean Properties
	//
	/** Get direction of flatteninig. Valid values are: DIRECTION_NORMAL, DIRECTION_MEAN_NORMAL, DIRECTION_CUSTOM, DIRECTION_X, DIRECTION_Y, DIRECTION_Z */
	public int getDirection() {
		return direction;
	}
	/** Set direction of flatteninig. Valid values are: DIRECTION_NORMAL, DIRECTION_MEAN_NORMAL, DIRECTION_CUSTOM, DIRECTION_X, DIRECTION_Y, DIRECTION_Z */
	public void setDirection(int direction) {
		this.direction = direction;

		customNormalPicker.setEnabled(isEnabled() && direction == DIRECTION_CUSTOM);
	}
	
	/** Get power of flatteninig. [0, 1] */
	public double getPower() {
		return power;
	}
	/** Set power of flatteninig. [0, 1] */
	public void setPower(double power) {
		// A power of 0 makes every factor 0.
		if (power < 0 || power > 1)
			throw new IllegalArgumentException();

		this.power = power;
	}

	/** Get whether flattening is applied fuzzy. I.e. stronger in the middle. */
	public boolean isFuzzyBrush() {
		return fuzzyBrush;
	}
	/** Set whether flattening is applied fuzzy. I.e. stronger in the middle. */
	public void setFuzzyBrush(boolean fuzzyBrush) {
		this.fuzzyBrush = fuzzyBrush;
	}
	
	/** Get whether spikes are adjsuted in sice while flattening. */
	public boolean isAdjustArea() {
		return adjustArea;
	}
	/** Set whether spikes are adjsuted in sice while flattening. */
	public void setAdjustArea(boolean adjustArea) {
		this.adjustArea = adjustArea;
	}

}
