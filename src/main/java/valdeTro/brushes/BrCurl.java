package valdeTro.brushes;

import jalreTro.brushes.ElementTransform;

import valdeTro.PjBrushes;

import java.util.Vector;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

public class BrCurl extends Brush {

	/**
	 * A brush that bends the given elements: each element is rotated about
	 * the picked normal by an angle that grows with its position along the
	 * picked direction.
	 */

	protected double angle;
	protected double increaseFactor;
	protected boolean invertDirection;
	protected boolean chooseNormal;

	//Picker for direction/normal
	protected DirectionPicker directionPicker;
	protected NormalPicker normalPicker;

	public BrCurl() {

		setName("Brush Curl");
		setType(8);

		// direction picker
		directionPicker = new DirectionPicker();
		directionPicker.setName("BrCurl: Direction Picker");

		// normal picker
		normalPicker = new NormalPicker();
		normalPicker.setName("BrCurl: Normal Picker");

		// As in BrBulge, only the exact class runs init from the constructor.
		if (getClass() == BrCurl.class) {
			init();
		}

	}

	// ==================================================================
	// implements Brush
	// ==================================================================

	/**
	 * Initialization;
	 */
	public void init(){
		super.init();
		
		angle = 0.0;
		increaseFactor = 1.0;
		invertDirection = false;
		chooseNormal = false;
	}


	public boolean setDock(PjBrushes dock) {

		super.setDock(dock);

		// setup line and triangle/normal picker
		directionPicker.setGeometries(m_outputGeometry, m_inputGeometry);
		normalPicker.setGeometries(m_outputGeometry, m_inputGeometry);
		
		return true;
	}

	public void setEnabled(boolean enabled) {

		// Both pickers follow the enabled state, and chooseNormal decides which of them receives a
		// pick.
		directionPicker.setEnabled(enabled);
		normalPicker.setEnabled(enabled);
		super.setEnabled(enabled);
	}


	@Override
	public Vector computeTransforms(int centerElement, double radius) {
		// The center and radius form returns null; only the element-list form is supported.
		return null;
	}

	public Vector computeTransforms(PiVector elements) {
		// The -1 arguments are placeholders, since the three-argument form never reads center or
		// radius.
		return computeTransforms(-1, -1, elements);
	}
	
	/**
	 * Compute transforms for all elements
	 */
	protected Vector computeTransforms(int centerElement, double radius, PiVector elements){

		Vector transforms = new Vector();

		// angle computations
		double radians = angle / 180 * Math.PI;

		// unity direction
		PdVector principalDirection = directionPicker.getDirection();
		// rotation axis
		PdVector axis = normalPicker.getDirection();

		// Each element's coordinate is its center projected onto the picked direction. It is taken
		// from the output geometry, so earlier strokes count.
		PdVector lineCoordinates = new PdVector(elements.getSize());

		// get line coordinates for all elements
		for(int e = 0; e < elements.getSize(); e++) {
			lineCoordinates.setEntry(e,
					principalDirection.dot(m_outputGeometry.getCenterOfElement(null, elements.getEntry(e)))
			);
		}

		// find extremas
		double minCoord = lineCoordinates.min();
		double maxCoord = lineCoordinates.max();
		double coordRange = maxCoord - minCoord;

		//for all elements
		for(int e = 0; e < elements.getSize(); e++) {
			//change the rotation angle from [0=minCoord, 1=maxCoord] depending on increase factor
			double normedCoord = coordRange == 0 ? 0 : Math.pow((lineCoordinates.getEntry(e) - minCoord)/coordRange, increaseFactor);

			// invert direction
			if(invertDirection)
				normedCoord = 1 - normedCoord;

			// get the current angle from the normed coord and the rotation angle
			double currentRadians = radians * normedCoord;

			//Build the rotation matrix
			PdMatrix currentTransform = new PdMatrix(3);

			//build rotation -> right hand rule
			PuReflect.makeRotation(currentTransform, axis, currentRadians);

			// One rotation about the picked normal is added per element, in the order of elements.
			transforms.addElement( new ElementTransform(elements.getEntry(e), currentTransform));
		}

		return transforms;
	}

	/**
	 * process picking events
	 */
	public void processPickEvent(PvPickEvent event) {

		if(chooseNormal)
			// choose normal
			normalPicker.processPickEvent(event);
		else		
			// choose line
			directionPicker.processPickEvent(event);
	}

	// ==================================================================
	// getters and setters
	// ==================================================================

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		// The angle is in degrees and is converted to radians in computeTransforms.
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

	public boolean isChooseNormal() {
		return chooseNormal;
	}

	public void setChooseNormal(boolean chooseNormal) {
		this.chooseNormal = chooseNormal;
	}

	public void toggleChooseNormal() {
		chooseNormal = !chooseNormal;
	}
}
