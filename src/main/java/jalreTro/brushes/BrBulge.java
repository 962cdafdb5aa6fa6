/*
 * Builds, for each mesh element within a radius of a picked element, a 3x3 matrix that tilts and
 * stretches that element so the region rises into a bump. computeTransforms first picks a bulge
 * axis from the direction setting. It then rotates each element about an axis perpendicular to
 * that axis and to the element's offset from the centre, and stretches the element along that
 * offset. The setters bound the parameters this math relies on. A NormalPicker supplies the custom
 * axis: it is given new geometries on dock updates and is enabled only while the custom direction
 * is selected, and any pick switches the brush to that direction.
 */
package jalreTro.brushes;

import jalreTro.util.PuUtil;

import java.util.LinkedList;
import java.util.List;

import jv.object.PsDebug;
import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

/**
 * Brush which bulges the chosen element. The direction of the bulge can be chosen to be the normal of the element (default),
 * the x, y or z-axis or a picked custom direction.
 * 
 */
public class BrBulge extends Brush {

	private static final long serialVersionUID = 1L;
	
	public static final int DIRECTION_NORMAL = 1;
	public static final int DIRECTION_X = 3;
	public static final int DIRECTION_Y = 4;
	public static final int DIRECTION_Z = 5;
	public static final int DIRECTION_CUSTOM = 6;
	
	/**
	 * Holds one of the DIRECTION_* constants; any other value makes computeTransforms throw
	 * IllegalStateException.
	 */
	protected int direction;
	protected boolean outward;
	protected boolean toTarget;
	protected boolean actualNormals;

	protected double plateauSize;
	protected double smoothness;
	protected double hillness;
	protected double slope;
	protected double fadeOut;
	
	protected NormalPicker customNormalPicker;
	
	public void init() {
		super.init();
		setName("Brush Bulge");
		
		direction = DIRECTION_NORMAL;
		outward = true;
		toTarget = false;
		actualNormals = false;
		plateauSize = 0.0;
		smoothness = 0.0;
		slope = 45.0;
		fadeOut = 0.0;
		
		// The picker receives the geometries held at this point; update hands it the brush's
		// geometry fields again when the dock signals.
		customNormalPicker = new NormalPicker(currentGeometry, inputGeometry);
		customNormalPicker.setName("BrBulge: Normal Picker");
	}
	
	public boolean update(Object eventSource) {
		// Events raised by the brush itself are swallowed; dock events go to the superclass first,
		// and then the picker is rebound so both work on the same meshes.
		if (eventSource == this) return true;
		if (eventSource == dock) {
			super.update(eventSource);
			customNormalPicker.setGeometries(currentGeometry, inputGeometry);
			return true;
		}
		return super.update(eventSource);
	}
	
	// Brush methods
	
	protected void enable() { 
		// Only the custom direction reads the picker, so it is switched on only then; disable
		// switches it off in every mode.
		if (direction == DIRECTION_CUSTOM)
			customNormalPicker.setEnabled(true);
	}
	
	protected void disable() {
		customNormalPicker.setEnabled(false);
	}
	
	public int getType() {
		return 2;
	}
	public boolean isTextureBrush() {
		return false;
	}
	
	public List computeTransforms(int element, double radius) {
		LinkedList transforms = new LinkedList();
		
		// get the elements under consideration
		PdVector distances = new PdVector();
		// The loop below reads distances entry i together with elements entry i.
		PiVector elements = inputGeometry.getElementsAround(element, radius, distances);
		if (elements.getSize() < 30) {
			PsDebug.warning("Brush Bulge. \n\t Less then 30 elements are inside the radius of the bulge brush. \n\t" +
					" This may yield a bad result as the mesh is to coarse to add additional curvature.");
		}
		
		PdVector centers[] = inputGeometry.baryCenters();
		PdVector normals[];
		// Stored normals are copies of the third frame vector of each input element; actual
		// normals are taken from the current geometry instead.
		if (actualNormals)
			normals = currentGeometry.getElementNormals();
		else
			normals = PdVector.copyNew(inputGeometry.frames()[2].getVectors());
		
		
		// what property determines the direction of the bulge?
		PdVector plateauNormal;
		switch(direction) {
		case DIRECTION_NORMAL:
			plateauNormal = (PdVector)normals[element].clone();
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
		default: // unknown direction constant
			throw new IllegalStateException();
		}
		
		// Flips the axis into the hemisphere of the centre element's normal, so an X, Y, Z or
		// custom axis pointing into the surface still bulges on the side the normal faces.
		if (plateauNormal.dot(normals[element]) < 0)
			plateauNormal.multScalar(-1);
		
		// run through the elements and for each find the rotation
		for (int i=0; i<elements.getSize(); i++) {
			PdMatrix matrix = new PdMatrix(3);
			
			int currentElement = elements.getEntry(i);
			// d is the share of the radius, 0 at the centre. The factor sin(pi*d)^(1+smoothness)
			// is 0 at d=0 and d=1 and peaks at d=0.5. Example: d=0.25, smoothness 0 and slope 45
			// give a factor of 0.707 and an angle of 31.8 degrees (0.555 rad). The factor uses d
			// before the plateau rescale below.
			double distance = distances.getEntry(i) / radius;

			// calc how strong this element should be rotated on 
			// this value is used for the rotation angle and for deciding how to reproduce the actual normal
			// if smoothness = 0 this equals sin(pi * elementDistance / radius). 
			double translationFactor = Math.pow(Math.sin(distance*Math.PI), 1 + smoothness);
			
			// find the actual angle of this rotation
			double angle = slope / 180.0 * Math.PI * translationFactor;
			
			
			// calculate the direction in which to lift the point up
			PdVector junctionPoint = PdVector.subNew(centers[currentElement], centers[element]);
			
			// distances inside the plateau are cut to zero, the rest is rescaled to [0, 1]
			if (distance < plateauSize)
				distance = 0;
			else
				distance = (distance - plateauSize) / (1 - plateauSize);
			
			// At this point distance holds the plateau-rescaled value; for example, plateauSize
			// 0.5 and d 0.75 give 0.5. Elements whose rescaled distance is below 1E-4 keep the
			// bulge axis as the needed normal and an identity rotation.
			PdVector neededNormal;
			PdVector trueNormal = normals[currentElement];
			PdMatrix rotationInPlateau = new PdMatrix(3);
			
			if (distance < 1E-4) {
				neededNormal = plateauNormal;
				rotationInPlateau.setDiagonal(1);
			}
			else {
				// This axis is perpendicular to the bulge axis and to the offset from the centre,
				// so the element tilts towards or away from the centre. The angle is positive when
				// outward or toTarget is set.
				PdVector junctionNormal = PdVector.crossNew(plateauNormal, junctionPoint);
				
				if (toTarget || outward)
					PuReflect.makeRotation(rotationInPlateau, junctionNormal, angle);
				else
					PuReflect.makeRotation(rotationInPlateau, junctionNormal, -angle);
					
				neededNormal = rotationInPlateau.leftMultMatrix(null, (PdVector)plateauNormal.clone());
				
				// In the outer half of the rescaled range, the rotated axis is interpolated toward
				// the element's own normal with parameter translationFactor^fadeOut; fadeOut 0
				// makes that parameter 1.
				if (distance > 0.5) {
					// fade out to normal
					neededNormal = PuUtil.interpolate(neededNormal, normals[currentElement], Math.pow(translationFactor, fadeOut));
				}
			}
			
			// With toTarget set, the matrix rotates the element's normal onto the needed normal,
			// or the reverse when not outward. Otherwise the plateau rotation itself is used, and
			// rightMult below modifies it in place.
			if (toTarget) {
				if (outward)
					matrix = PuUtil.rotateVectorIntoVectorMatrix(trueNormal, neededNormal);
				else 
					matrix = PuUtil.rotateVectorIntoVectorMatrix(neededNormal, trueNormal);
			}
			else
				matrix = rotationInPlateau;

			// Outside the plateau, the element is stretched along its offset by 1/cos of the
			// possibly faded angle; for example, 60 degrees gives 2. A cosine below 0.2 (above
			// about 78.5 degrees) uses 5, the value 1/cos reaches at 0.2, so the stretch never
			// exceeds 5.
			if (!(distance < 1E-4)) {
				if (distance > 0.5)
					angle *= Math.pow(translationFactor, fadeOut);
				
				double scl = Math.cos(angle);
				if (scl < 0.2)
					scl = 5;
				else
					scl = 1.0 / scl;
				
				PdMatrix scleMatrix = PuUtil.scaleInDirectionMatrix(junctionPoint, scl);
				
				matrix.rightMult(scleMatrix);
			}
			
			transforms.add(new ElementTransform(currentElement, matrix, false));
		}
		
			
		return transforms;
	}
	
	
	public List computeTransforms(PiVector elements) {
		return null;
	}
	
	/**
	 * Any pick switches the brush to the custom direction and refreshes the info panel's choice.
	 * It then passes the pick to the picker, whose getDirection supplies the custom axis.
	 */
	public void processPickEvent(PvPickEvent e) {
		if (direction != DIRECTION_CUSTOM) {
			setDirection(DIRECTION_CUSTOM);
			getInfoPanel().update(this);
		}
		customNormalPicker.processPickEvent(e);
	}
	
	// getters and setters
	
	public boolean isOutward() {
		return outward;
	}
	
	public void setOutward(boolean outward) {
		this.outward = outward;
	}
	
	public double getSlope() {
		return slope;
	}
	
	public void setSlope(double slope) {
		// Slope is an angle in degrees limited to [0, 90]; values outside throw
		// IllegalArgumentException.
		if (slope < 0 || slope > 90)
			throw new IllegalArgumentException();
		
		this.slope = slope;
	}
	
	public double getPlateauSize() {
		return plateauSize;
	}
	
	public void setPlateauSize(double plateauSize) {
		// plateauSize is a fraction of the radius in [0, 0.85]. The upper bound keeps 1 -
		// plateauSize at least 0.15, so the rescale in computeTransforms never divides by zero.
		if (plateauSize < 0 || plateauSize > 0.85)
			throw new IllegalArgumentException();
		
		this.plateauSize = plateauSize;
	}
	
	public double getSmoothness() {
		return smoothness;
	}
	
	public void setSmoothness(double smoothness) {
		// Values in [0, 1] give exponents from 1 to 2 on the sine profile, narrowing its peak as
		// they grow.
		if (smoothness < 0 || smoothness > 1.0)
			throw new IllegalArgumentException();
		
		this.smoothness = smoothness;
	}
	
	public int getDirection() {
		return direction;
	}
	
	public void setDirection(int direction) {
		// Keeps the picker enabled exactly while the custom direction is set, in step with enable
		// and disable; the constant itself is not checked here.
		if (direction == DIRECTION_CUSTOM)
			customNormalPicker.setEnabled(true);
		else
			customNormalPicker.setEnabled(false);
		this.direction = direction;
	}
	
	public double getFadeOut() {
		return fadeOut;
	}
	
	public void setFadeOut(double fadeOut) {
		// fadeOut is not range-checked; computeTransforms uses it only as an exponent on
		// translationFactor.
		this.fadeOut = fadeOut;
	}
	
	public boolean isToTarget() {
		return toTarget;
	}
	
	public void setToTarget(boolean toTarget) {
		this.toTarget = toTarget;
	}
	
	public boolean isActualNormals() {
		return actualNormals;
	}
	
	public void setActualNormals(boolean actualNormals) {
		this.actualNormals = actualNormals;
	}
}
