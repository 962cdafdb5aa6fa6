/*
 * Rotates a set of elements about one picked axis, by an angle that grows with each element's
 * position along a second picked direction. Two pickers supply these vectors. processPickEvent
 * routes a pick to one of them by the chooseNormal flag, and both are rebound to new geometries on
 * dock updates. Only the PiVector form of computeTransforms produces transforms.
 */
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
 * Brush which curls the chosen area by gradually changing the rotation angle
 * along a picked direction.
 * 
 */
public class BrCurl extends Brush {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Largest rotation in degrees, reached by the element farthest along the direction, or the
	 * nearest one when inverted.
	 */
	protected double angle;
	/**
	 * Exponent on the normalised position; 1 is linear, and larger values push the rotation toward
	 * the far end.
	 */
	protected double increaseFactor;
	protected boolean invertDirection;
	/**
	 * Selects which picker a pick updates: true for the rotation-axis picker, false for the
	 * direction picker.
	 */
	protected boolean chooseNormal;
	
	protected DirectionPicker directionPicker;
	protected NormalPicker normalPicker;
	
	public void init() {
		super.init();
		setName("Brush Curl");
		
		angle = 0.0;
		increaseFactor = 1.0;
		invertDirection = false;
		chooseNormal = false;
		
		directionPicker = new DirectionPicker(currentGeometry, inputGeometry);
		directionPicker.setName("BrCurl: Direction Picker");
		
		normalPicker = new NormalPicker(currentGeometry, inputGeometry);
		normalPicker.setName("BrCurl: Normal Picker");
	}
	
	public boolean update(Object eventSource) {
		if (eventSource == this) return true;
		// Own events are ignored; dock events reach the superclass first, and then both pickers
		// get the brush's geometry fields.
		if (eventSource == dock) {
			super.update(eventSource);
			directionPicker.setGeometries(currentGeometry, inputGeometry);
			normalPicker.setGeometries(currentGeometry, inputGeometry);
			return true;
		}
		return super.update(eventSource);
	}
	
	// Brush methods
	
	protected void enable() {
		directionPicker.setEnabled(true);
		normalPicker.setEnabled(true);
	}
	
	protected void disable() {
		directionPicker.setEnabled(false);
		normalPicker.setEnabled(false);
	}
	
	public int getType() {
		return 8;
	}
	
	public boolean isTextureBrush() {
		return false;
	}
	
	public List computeTransforms(int element, double radius) {
		return null;
	}
	
	public List computeTransforms(PiVector elements) {
		// The helper never reads neededElement or radius, so the -1 values have no effect.
		return computeTransforms(-1, -1.0, elements);	
	}
	
	protected List computeTransforms(int neededElement, double radius, PiVector elements) {
		LinkedList transforms = new LinkedList();
		
		double angleRad = angle / 180.0 * Math.PI;
		
		PdVector axis = directionPicker.getDirection();
		PdVector rotAxis = normalPicker.getDirection();

		// position of each element along the picked direction
		PdVector pMins = new PdVector(elements.getSize());
		
		for (int i=0; i<elements.getSize(); i++) {
			// Projects each element's centre in the current geometry onto the picked direction.
			pMins.setEntry(i, axis.dot(currentGeometry.getCenterOfElement(null, elements.getEntry(i))));
		}
		
		double min = PuArrays.min(pMins.m_data);
		double max = PuArrays.max(pMins.m_data, false);
		// If every centre projects to the same value, diff is 0 and fac is taken as 0.
		double diff = max - min;
		
		for (int i=0; i<elements.getSize(); i++) {
			// Example: projections from 0 to 2, an element at 1 and increaseFactor 2 give fac
			// 0.25, so an angle of 90 yields 22.5 degrees; inverted, fac 0.75 yields 67.5.
			double fac = diff == 0 ? 0 : Math.pow((pMins.getEntry(i) - min) / diff, increaseFactor);
			if (invertDirection)
				fac = 1 - fac;
			
			double curAngle = angleRad * fac;
			
			PdMatrix matrix = new PdMatrix(3);
			// Every element rotates about the same axis; only the angle differs.
			PuReflect.makeRotation(matrix, rotAxis, curAngle);
			
			transforms.add(new ElementTransform(elements.getEntry(i), matrix, false));
		}
		 
		return transforms;
	}
	
	public void processPickEvent(PvPickEvent e) {
		if (chooseNormal) 
			normalPicker.processPickEvent(e);
		else 
			directionPicker.processPickEvent(e);
	}
	
	// getters and setters
	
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
	
	public boolean isChooseNormal() {
		return chooseNormal;
	}
	
	public void setChooseNormal(boolean chooseNormal) {
		this.chooseNormal = chooseNormal;
	}
	
	public void toggleChooseNormal() {
		chooseNormal = ! chooseNormal;
	}
}
