package jalreTro.brushes;

import jalreTro.util.PuArrays;

import java.util.LinkedList;
import java.util.List;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

/**
 * Twists a group of elements. Each element turns about the picked direction by a share of the
 * angle that depends on how far along that direction its center lies.
 */
public class BrTwist extends Brush {
	
	private static final long serialVersionUID = 1L;
	
	protected double angle;
	protected double increaseFactor;
	protected boolean invertDirection;
	protected DirectionPicker directionPicker;
	
	
	public void init() {
		
		super.init();
		setName("Brush Twist");
		
		angle = 0.0;
		increaseFactor = 1.0;
		invertDirection = false;
		
		
		directionPicker = new DirectionPicker(currentGeometry, inputGeometry);
		directionPicker.setName("BrTwist: Direction Picker");
		
	}
	
	public boolean update(Object source) {
		if(source == this) {
			return true;
		}
		if(source == dock) {
			// super.update runs first so the picker receives the refreshed geometries.
			super.update(source);
			directionPicker.setGeometries(currentGeometry, inputGeometry);
			return true;
		}
		return super.update(source);
	}
	
	protected void enable() {
		directionPicker.setEnabled(true);
	}
	
	protected void disable() {
		directionPicker.setEnabled(false);
	}
	
	/* computeTransforms(PiVector) is rerouted to computeTransforms(int, double, PiVector); computeTransforms(int, double) is unused */
	
	public int getType() {
		// A dock accepts only one registered brush per type.
		return 9;
	}
	
	public boolean isTextureBrush() {
		return false;
	}
	
	public List computeTransforms(int centerElement, double radius) {
		return null;
	}
	
	public List computeTransforms(PiVector elements) {
			// -1 stands for "no center element" and "no radius".
			return computeTransforms(-1, -1, elements);
	}
	
	protected List computeTransforms(int centerElement, double radius, PiVector elements) {
		LinkedList transforms = new LinkedList();
		
		/* Convert the angle from degrees to radians */
		double radians = angle/180.0*Math.PI;
		
		/* Get the principal direction */
		PdVector principalDirection = directionPicker.getDirection();
		
		/* Get the min and max values on the principal direction, by dotting each element, find min, max and width */
		PdVector lineCoordinates = new PdVector(elements.getSize());
		for(int e = 0; e < elements.getSize(); e++) {
			lineCoordinates.setEntry(e, principalDirection.dot(currentGeometry.getCenterOfElement(null, elements.getEntry(e))));
		}
		
		double minCoord = PuArrays.min(lineCoordinates.m_data);
		double maxCoord = PuArrays.max(lineCoordinates.m_data, false);
		// coordRange is 0 for a single element or for centers that all project to one value. Then
		// the division below is skipped.
		double coordRange = maxCoord - minCoord;
		
		/* For each element, take the dotted value of the element center to find the factor, and rotate by that much */
		
		for(int e = 0; e < elements.getSize(); e++) {
			
			double normedCoord = lineCoordinates.getEntry(e);
			
			/* Translate to origin */
			normedCoord = normedCoord - minCoord;
			
			/* Normalize to a interval of width 1 */
			if(coordRange > 0) normedCoord /= coordRange;
			
			// The exponent shapes the ramp. With normedCoord 0.5, increaseFactor 2 and angle 90,
			// the share is 0.25, giving 22.5 degrees. A factor of 1 keeps it linear.
			normedCoord = Math.pow(normedCoord, increaseFactor);
			
			if(invertDirection) {
				// After inversion the max end gets the full angle and the min end none.
				normedCoord = 1.0 - normedCoord;
			}
			
			double currentRadians = radians * normedCoord;
			
			// Each element gets its own rotation matrix.
			PdMatrix currentTransform = new PdMatrix(3);
			PuReflect.makeRotation(currentTransform, principalDirection, currentRadians);
			
			transforms.add(new ElementTransform(elements.getEntry(e), currentTransform, false));
		
		}
		
		return transforms;
	}
	
	public void processPickEvent(PvPickEvent event) {
		directionPicker.processPickEvent(event);
	}
	
	
	/** Access methods **/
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
	
	public void setIncreaseFactor(double increaseFactor ) {
		this.increaseFactor = increaseFactor;
	}

}
