package valdeTro.brushes;

import jalreTro.brushes.ElementTransform;

import valdeTro.PjBrushes;
import jalreTro.util.PuGeometry;
import jalreTro.util.PuUtil;

import java.util.Vector;

import jv.object.PsDebug;
import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

/**
 * Brush that tilts element normals inside a radius into a bulge around a plateau direction. It
 * returns one ElementTransform per element found.
 */
public class BrBulge extends Brush {

	//Some name values for selecting a direction
	public static final int DIRECTION_NORMAL = 1;
	public static final int DIRECTION_X = 3;
	public static final int DIRECTION_Y = 4;
	public static final int DIRECTION_Z = 5;
	public static final int DIRECTION_CUSTOM = 6;

	//Parameters
	protected int direction;			//Direction of the bulge
	protected boolean outward;			//Creates a local outward bulge if true 
	protected boolean toTarget;			//Rotate to the user selected normal
	protected boolean actualNormals;	//Use the current normals instead of the normals from the beginning

	protected double plateauSize;		//Size of the bulge plateu around the center
	protected double smoothness;		//How wide the influence of the bulge is
	protected double hillness;			//Unused ATM

	//rotates each normal by this angle in degrees [0..90] away from the plateau normal
	protected double slope; 

	protected double fadeOut;			//Fades the center directed rotation of normals. 

	//Custom normal picker for DIR. CUSTOM
	protected NormalPicker customNormalPicker;

	/**
	 * Constructor
	 */
	public BrBulge(){
		setName("Brush Bulge");
		setType(2);

		// normal picker
		customNormalPicker = new NormalPicker();
		customNormalPicker.setName("BrBulge: Normal Picker");

		if (getClass() == BrBulge.class) {
			init();
		}
	}

	/**
	 * Init the parameters
	 */
	public void init(){
		
		super.init();
		
		direction = DIRECTION_NORMAL;
		outward = true;
		toTarget = false;
		actualNormals = false;
		
		plateauSize = 0.0;
		smoothness = 0.0;

		slope = 45.0;
		fadeOut = 0.0;
	}

	/**
	 * Set the dock and pass its geometries to the normal picker
	 */
	public boolean setDock(PjBrushes dock){
		
		super.setDock(dock);		
		
		// The picker receives the geometries that super.setDock has just set, so this line must
		// follow that call.
		customNormalPicker.setGeometries(m_outputGeometry, m_inputGeometry);

		return true;
	}

	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		// The custom normal picker reacts only while the brush is enabled and the direction is
		// DIRECTION_CUSTOM. setDirection applies the same rule.
		customNormalPicker.setEnabled( enabled && (direction == DIRECTION_CUSTOM) );
	}

	@Override
	public Vector computeTransforms(int centerElement, double radius) {
		Vector transforms = new Vector();

		//
		// Get elements insides brush
		//

		//Get elements around the center
		PdVector distances = new PdVector();
		PiVector elements = PuGeometry.getElementsAround(m_inputGeometry, centerElement, radius, m_inputGeometry.baryCenters(), distances);

		// The 30-element threshold only triggers a warning; the transforms are still computed.
		if (elements.getSize() < 30) {
			PsDebug.warning("Brush Bulge. \n\t Less then 30 elements are inside the radius of the bulge brush. \n\t This may yield a bad result as the mesh is to coarse to add additional curvature.");
		}

		//
		// Build support normals
		//

		//get centers
		PdVector[] centers = m_inputGeometry.baryCenters();

		//get element normals
		PdVector[] normals;
		if(actualNormals){		
			normals = m_outputGeometry.getElementNormals(); //current normals
		}else{
			// Unless actualNormals is set, normals come from the input geometry's frames, so
			// repeated strokes start from the initial surface.
			normals = PdVector.copyNew(m_inputGeometry.frames()[2].getVectors()); //initial normals
		}

		// get direction
		PdVector plateauNormal;
		// After this switch, the direction is flipped if needed so it lies on the same side as the
		// center element's normal.
		switch(direction){
		case DIRECTION_NORMAL:
			// Cloned so that flipping the sign below does not alter the normals array.
			plateauNormal = (PdVector) normals[centerElement].clone();
			break;
		case DIRECTION_X:
			plateauNormal = new PdVector(1,0,0);
			break;
		case DIRECTION_Y:
			plateauNormal = new PdVector(0,1,0);
			break;
		case DIRECTION_Z:
			plateauNormal = new PdVector(0,0,1);
			break;
		case DIRECTION_CUSTOM:
			plateauNormal = customNormalPicker.getDirection();
			break;
		default:
			throw new IllegalStateException(); //Should never happen
		}


		//Only one oriantation possible, we take the nearer one 
		if(plateauNormal.dot(normals[centerElement]) < 0)
			plateauNormal.multScalar(-1);

		//
		// Formulas for bulge
		//
		
		//for all elements inside the brush
		for(int e=0; e < elements.getSize(); e++) {
			
			//
			// Get all input data to compute the curvature helper functions 
			//
			int element = elements.getEntry(e);

			//Compute a weight based on distance from center [0,1] 
			double normalizedDistance = distances.getEntry(e) / radius; //from [0] to [1]

			// This factor is 0 at the center and at the rim and 1 at half the radius. At distance
			// 0.25 it is about 0.71 with smoothness 0 and 0.5 with smoothness 1.
			double angleFactor = Math.pow(Math.sin(normalizedDistance*Math.PI), 1+smoothness);
			
			// Slope is converted from degrees and scaled. For example, slope 45 with factor 0.5
			// gives about 0.39 rad, or 22.5 degrees.
			double currentAngle = ((slope/180.0)*Math.PI) * angleFactor;

			//
			// Normals
			//

			//Center directed vector
			PdVector radialDirection = PdVector.subNew(centers[element], centers[centerElement]);

			//If distance > plateauSize -> no plateau influence anymore
			if (normalizedDistance<plateauSize) normalizedDistance = 0.0;
			else normalizedDistance = (normalizedDistance-plateauSize)/(1.0-plateauSize);

			//normal of the element
			PdVector sourceNormal = normals[element];
			// By this point normalizedDistance has been remapped so the plateau edge is 0 and the
			// rim is 1; plateauSize 0.5 maps 0.75 to 0.5. angleFactor still uses the raw distance.
			PdMatrix rotationToTarget = new PdMatrix(3);

			//target normal from plateau dir
			PdVector targetNormal; 
			// Elements inside the plateau keep the identity rotation and receive no scaling.
			if(normalizedDistance < 0.0001){
				//Plateu area
				targetNormal = plateauNormal;
				rotationToTarget.setDiagonal(1);
			}else{
				//Compute normal
				PdVector rotationAxis = PdVector.crossNew(plateauNormal, radialDirection);

				// The angle is negated only when both toTarget and outward are false. With
				// toTarget set, the direction is chosen instead by swapping source and target
				// below.
				if(toTarget || outward)
					PuReflect.makeRotation(
							rotationToTarget, 
							rotationAxis, 
							currentAngle);
				else
					PuReflect.makeRotation(
							rotationToTarget, 
							rotationAxis, 
							-currentAngle);

				//Compute target normal from rotation
				targetNormal = rotationToTarget.leftMultMatrix( null, (PdVector) plateauNormal.clone());

				// fade out farther from center
				if(normalizedDistance > 0.5)
					targetNormal = PuUtil.interpolate(
							targetNormal, 
							normals[element], 
							Math.pow(angleFactor, fadeOut));				
			}

			// get transform matrix from source normal to target normal
			PdMatrix transform;
			// With toTarget, the element normal is rotated onto the target normal (outward) or the
			// reverse. Otherwise the rotation about the plateau axis is used.
			if(toTarget){
				if(outward)	
					transform = PuUtil.rotateVectorIntoVectorMatrix(
							sourceNormal, 
							targetNormal
							);
				else
					transform = PuUtil.rotateVectorIntoVectorMatrix(
							targetNormal,
							sourceNormal
							);

			}else
				transform = rotationToTarget;

			//
			// Get scaling factor
			//

			//Plateau doesn't need scaling
			if(!(normalizedDistance < 0.0001))
			{
				//fade out
				if(normalizedDistance > 0.5)
					currentAngle *= Math.pow(angleFactor, fadeOut);

				//Angle factor
				double scaling = Math.cos(currentAngle);
				// A cosine below 0.2, meaning an angle beyond about 78 degrees, clamps the scale
				// to 5. For example, 45 degrees gives about 1.41.
				if(scaling < 0.2)
					scaling = 5;
				else
					scaling = 1/scaling; //1 <= x <= 5

				PdMatrix scale = PuUtil.scaleInDirectionMatrix(radialDirection, scaling);
				transform.rightMult( scale );

			}

			transforms.addElement(new ElementTransform(element, transform));
		}

		return transforms;
	}

	@Override
	public Vector computeTransforms(PiVector elements) {
		//Not supported
		return null;
	}

	/**
	 * Process a picking event
	 */
	public void processPickEvent(PvPickEvent event){

		// Any pick switches the brush to the custom direction and refreshes its info panel before
		// the picker handles the event.
		if (direction != DIRECTION_CUSTOM) {
			setDirection(DIRECTION_CUSTOM);
			getInfoPanel().update(this);
		}
		customNormalPicker.processPickEvent(event);
	}

	/**
	 * @return the outward
	 */
	public boolean isOutward() {
		return outward;
	}

	/**
	 * @param outward the outward to set
	 */
	public void setOutward(boolean outward) {
		this.outward = outward;
	}

	/**
	 * @return the slope
	 */
	public double getSlope() {
		return slope;
	}

	/**
	 * @param slope the slope to set
	 */
	public void setSlope(double slope) {
		// Slope must lie in [0, 90] degrees.
		if (slope<0 || slope>90)
			throw new IllegalArgumentException();
		this.slope = slope;
	}

	/**
	 * @return the plateauSize
	 */
	public double getPlateauSize() {
		return plateauSize;
	}

	/**
	 * @param plateauSize the plateauSize to set
	 */
	public void setPlateauSize(double plateauSize) {
		// The 0.85 cap keeps 1 - plateauSize away from zero in the distance remapping.
		if (plateauSize<0 || plateauSize>0.85)
			throw new IllegalArgumentException();				
		this.plateauSize = plateauSize;
	}

	/**
	 * @return the smoothness
	 */
	public double getSmoothness() {
		return smoothness;
	}

	/**
	 * @param smoothness the smoothness to set
	 */
	public void setSmoothness(double smoothness) {
		// Smoothness in [0, 1] gives sine exponents from 1 to 2.
		if (smoothness<0 || smoothness > 1)
			throw new IllegalArgumentException();				
		this.smoothness = smoothness;
	}

	/**
	 * @return the direction
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * @param direction the direction to set
	 */
	public void setDirection(int direction) {
		this.direction = direction;
		customNormalPicker.setEnabled(
				isEnabled() && (direction == DIRECTION_CUSTOM)
		);
	}


	/**
	 * @return the fadeOut
	 */
	public double getFadeOut() {
		return fadeOut;
	}

	/**
	 * @param fadeOut the fadeOut to set
	 */
	public void setFadeOut(double fadeOut) {
		// Not range-checked. Beyond the halfway distance this is the exponent on angleFactor, and
		// 0 makes the fade factor 1.
		this.fadeOut = fadeOut;
	}

	/**
	 * @return the toTarget
	 */
	public boolean isToTarget() {
		return toTarget;
	}

	/**
	 * @param toTarget the toTarget to set
	 */
	public void setToTarget(boolean toTarget) {
		this.toTarget = toTarget;
	}

	/**
	 * @return the actualNormals
	 */
	public boolean isActualNormals() {
		return actualNormals;
	}

	/**
	 * @param actualNormals the actualNormals to set
	 */
	public void setActualNormals(boolean actualNormals) {
		this.actualNormals = actualNormals;
	}

}
