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
 * Brush that scales the Elements in an area. The scaling can be either fuzzy 
 * (scaling decreases in outer parts of the influence area) or fixed (all affected
 * Elements scaled the same). Additionally the scaling can be done in a fixed 
 * direction (x, y, z), in the local frame directions or in a custom direction.
 * Additionally the scaling direction can be projected into the Element plane.
 */
public class BrScale extends Brush {
	/** Scale in all directions*/
	public static final int DIRECTION_ALL=7;
	/** Scale in both frame directions */
	public static final int DIRECTION_FRAME12 = 0;
	/** Scale in first frame direction */
	public static final int DIRECTION_FRAME1 = 1;
	/** Scale in second frame direction*/
	public static final int DIRECTION_FRAME2 = 2;
	/** Scale in fixed x direction*/
	public static final int DIRECTION_X = 3;
	/** Scale in fixed y direction*/
	public static final int DIRECTION_Y = 4;
	/** Scale in fixed z direction*/
	public static final int DIRECTION_Z = 5;
	/** Scale in custom direction chosen using DirectionPicker */
	public static final int DIRECTION_CUSTOM = 6;
	

	protected int direction;
	protected double scaleFactor;
	protected boolean fuzzyBrush;
	protected boolean projectDirection;
	protected boolean respectProjectionLength;
	
	protected DirectionPicker customDirPicker;

	/**
	 * Constructs a new BrScale instance, named "Brush Scale".
	 */
	public BrScale() {
		setName("Brush Scale");
		setType(0);

		customDirPicker = new DirectionPicker();
		customDirPicker.setName("BrScale: Direction Picker");
		
		// only init if this is the most specialized class of the instance
		if (getClass() == BrScale.class) {
			init();
		}
	}

	/**
	 * Initialize internal parameters.
	 */
	public void init() {
		super.init();

		direction = DIRECTION_ALL;
		scaleFactor = 1.05;
		fuzzyBrush = false;
		projectDirection = false;
	}
	
	public boolean setDock(PjBrushes dock) {
		super.setDock(dock);

		customDirPicker.setGeometries(m_outputGeometry, m_inputGeometry);
		return true;
	}

	/**
	 * Enable and disable this brush. Forwards call to customDirPicker.
	 * @param enabled whether this brush is enabled
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// The picker is active only while the brush is enabled and DIRECTION_CUSTOM is chosen.
		// setDirection keeps the same rule.
		customDirPicker.setEnabled(enabled && direction==DIRECTION_CUSTOM);
	}

	/**
	 * Compute affected Elements and their ElementTransforms based on given parameters.
	 * 
	 * @param centerElement center of the influence area
	 * @param radius radius of the influence area
	 * @return collection of ElementTransforms corresponding to Elements in influence area
	 */
	public Vector computeTransforms(int centerElement, double radius) {
		return computeTransforms(centerElement, radius, null);
	}

	/**
	 * Compute affected Elements and their ElementTransforms based on given parameters.
	 * 
	 * @param elements collection of affected Elements (overrides brush defined area)
	 * @return collection if ElementTransforms corresponding to given collection elements
	 */
	public Vector computeTransforms(PiVector elements) {
		return computeTransforms(-1, -1, elements);
	}
	
	/**
	 * Compute affected Elements and their Transformations based on given parameters. 
	 * One of the parameter subsets is ignored, depending on usage of 
	 * computeTransforms(int, double) or computeTransforms(PiVector).
	 * 
	 * @param centerElement center of the influence area
	 * @param radius radius of the influence area
	 * @param elements collection of affected Elements (overrides other parameters)
	 * @return collection of ElementTransforms corresponding to Elements around 
	 * 		   centerElement - or elements
	 */
	protected Vector computeTransforms(int centerElement, double radius, PiVector elements) {
		Vector transforms = new Vector();
		// Only getElementsAround fills distances, so the fuzzy branch is limited to area mode.
		PdVector distances = new PdVector();

		if (elements == null) {
			elements = PuGeometry.getElementsAround(m_inputGeometry, centerElement, radius, 
							  				  m_inputGeometry.baryCenters(), distances);
		}
		
		
		PdVector[] normals = m_outputGeometry.getElementNormals();
		for (int e=0; e<elements.getSize(); e++) {
			int currentElement = elements.getEntry(e);

			double currentFactor; 
			if (fuzzyBrush && centerElement!=-1) {
				double elementFactor = distances.getEntry(e) / radius;
				// The factor runs linearly from scaleFactor at the center to 1 (no change) at
				// radius. With 1.05 at half the radius, it is 0.5 + 0.525 = 1.025.
				currentFactor = elementFactor * 1 + (1-elementFactor) * scaleFactor;				
			}
			else {
				currentFactor = scaleFactor;
			}
			
			// the matrix is replaced for every direction except DIRECTION_ALL
			PdMatrix currentTransform = new PdMatrix(3);
			switch (direction) {
				case DIRECTION_ALL:
					// Every element gets the same factor along all three axes.
					currentTransform.setDiagonal(currentFactor);
				break;
				case DIRECTION_FRAME12:
					// The frame vectors are copied, so nothing done to dir1 or dir2 reaches the
					// stored frames.
					PdVector dir1 = (PdVector) m_inputGeometry.frames()[0].getVector(currentElement).clone();
					PdVector dir2 = (PdVector) m_inputGeometry.frames()[1].getVector(currentElement).clone();
					
					currentTransform = PuUtil.scaleInDirectionMatrix(dir1, currentFactor);
					PdMatrix t2 = PuUtil.scaleInDirectionMatrix(dir2, currentFactor);
					// This combines two single-direction scalings, each applying currentFactor
					// along its own frame vector.
					currentTransform.leftMult(t2);
				break;
				default: // scale in single direction
					PdVector currentDirection;
					switch (direction) {
						// projectDirection is not applied to the frame directions.
						case DIRECTION_FRAME1: currentDirection = (PdVector) m_inputGeometry.frames()[0].getVector(currentElement).clone();
						break;
						case DIRECTION_FRAME2: currentDirection = (PdVector) m_inputGeometry.frames()[1].getVector(currentElement).clone();
						break;
						case DIRECTION_X: currentDirection = new PdVector(1, 0, 0);
										  // The normal component is removed, so scaling stays in
										  // the element plane. If the element normal is parallel
										  // to the axis, the projection is the zero vector.
										  if (projectDirection) PuVectorGeom.projectOntoPlane(currentDirection, 
																							  currentDirection, 
																							  normals[currentElement]);
						break;
						case DIRECTION_Y: currentDirection = new PdVector(0, 1, 0);
										  if (projectDirection) PuVectorGeom.projectOntoPlane(currentDirection, 
										  													  currentDirection, 
										  													  normals[currentElement]);
						break;
						case DIRECTION_Z: currentDirection = new PdVector(0, 0, 1);
										  if (projectDirection) PuVectorGeom.projectOntoPlane(currentDirection, 
										  													  currentDirection, 
										  													  normals[currentElement]);
						break;
						case DIRECTION_CUSTOM: currentDirection = customDirPicker.getDirection();
											   if (projectDirection) PuVectorGeom.projectOntoPlane(currentDirection, 
											   													   currentDirection, 
											   													   normals[currentElement]);
						break;
						// Unlisted values end here. setDirection does not reject them.
						default: throw new IllegalStateException();
					}
					
					currentTransform = PuUtil.scaleInDirectionMatrix(currentDirection, currentFactor);
			}

			transforms.addElement(new ElementTransform(currentElement, currentTransform));
		}
		
		return transforms;
	}

	//
	// Events
	//
	/** Process a pickevent. */
	public void processPickEvent(PvPickEvent pe) {
		// Picking switches to custom mode first, because setDirection enables the picker that then
		// receives the event.
		if (direction != DIRECTION_CUSTOM) {
			setDirection(DIRECTION_CUSTOM);
			getInfoPanel().update(this);
		}
		
		customDirPicker.processPickEvent(pe);
	}
	
	//
	// Bean Properties
	//
	/**
	 * Get the scaling direction. 
	 * Possible values: DIRECTION_ALL, DIRECTION_FRAME12, DIRECTION_FRAME1, 
	 * DIRECTION_FRAME2, DIRECTION_X, DIRECTION_Y, DIRECTION_Z, DIRECTION_CUSTOM.
	 */
	public int getDirection() {
		return direction;
	}

	/** 
	 * Set the scaling direction. 
	 * Possible values: DIRECTION_ALL, DIRECTION_FRAME12, DIRECTION_FRAME1, 
	 * DIRECTION_FRAME2, DIRECTION_X, DIRECTION_Y, DIRECTION_Z, DIRECTION_CUSTOM.
	 * @param direction the scaling direction
	 */
	public void setDirection(int direction) {
		this.direction = direction;
		
		customDirPicker.setEnabled(isEnabled() && direction==DIRECTION_CUSTOM);
	}

	/** 
	 * @return whether the scaling direction is projected into the Element, i.e. 
	 * 		   scaling in outward direction avoided. 
	 */
	public boolean isProjectDirection() {
		return projectDirection;
	}

	/**
	 * Set whether the scaling direction is projected into the Element, i.e.
	 * scaling in outward direction avoided.
	 * @param projectDirection whether to project scaling direction into the Element
	 */
	public void setProjectDirection(boolean projectDirection) {
		this.projectDirection = projectDirection;
	}

	/** @return whether the scaling is applied fuzzy. Fuzzy means scaling decreases radially form center. */
	public boolean isFuzzyBrush() {
		return fuzzyBrush;
	}

	/**
	 * Set whether the scaling is applied fuzzy. Fuzzy means scaling decreases radially form center.
	 * @param fuzzyBrush whether the scaling is applied fuzzy.
	 */
	public void setFuzzyBrush(boolean fuzzyBrush) {
		this.fuzzyBrush = fuzzyBrush;
	}

	/** @return the used scaling factor (1.05 means 5% scaling in direction). */
	public double getScaleFactor() {
		return scaleFactor;
	}

	/**
	 * Set the used scaling factor (1.05 means 5% scaling in direction).
	 * @param scaleFactor scaling factor to use
	 */
	public void setScaleFactor(double scaleFactor) {
		// Only negative factors are rejected; 0 is accepted.
		if (scaleFactor < 0) throw new IllegalArgumentException();
		
		this.scaleFactor = scaleFactor;
	}

}
