package valdeTro.brushes;

import jalreTro.brushes.ElementTransform;

import valdeTro.PjBrushes;
import jalreTro.util.PuGeometry;

import java.util.Vector;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

/**
 * Brush that rotates the Elements in an area. The rotation can be either fuzzy
 * (less in outer parts of the influence area) or fixed (all affected Elements
 * rotated the same). Additionally the rotation can be around the Elements
 * normal (man of normals when working with Nodes, Elements own normal when
 * working with Elements). When working with Nodes the rotation can also be specified
 * to take place around the center Nodes normal, or around one of the three axes.
 */
public class BrRotate extends Brush {
	public static final int AXIS_NORMALS = 1;
	public static final int AXIS_NORMAL = 2;

	public static final int AXIS_X = 3;
	public static final int AXIS_Y = 4;
	public static final int AXIS_Z = 5;
	public static final int AXIS_CUSTOM = 6;
	
	protected double angle;
	protected int axis;
	protected boolean fuzzyBrush;
	
	protected NormalPicker customNormalPicker;

	/**
	 * Constructs a new BrRotate instance, named "Brush Rotate".
	 */
	public BrRotate() {
		setName("Brush Rotate");
		setType(1);

		customNormalPicker = new NormalPicker();
		customNormalPicker.setName("BrRotate: Normal Picker");
		
		// only init if this is the most specialized class of the instance
		if (getClass() == BrRotate.class) {
			init();
		}
	}

	/**
	 * Initialize internal parameters.
	 */
	public void init() {
		super.init();

		axis = AXIS_NORMALS;
		angle = 0;
		fuzzyBrush = false;
	}
	
	public boolean setDock(PjBrushes dock) {
		super.setDock(dock);

		customNormalPicker.setGeometries(m_outputGeometry, m_inputGeometry);
		return true;
	}
	
	/**
	 * Enable and disable this brush. Forwards call to customNormalPicker.
	 * @param enabled whether this brush is enabled
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		customNormalPicker.setEnabled(enabled && axis==AXIS_CUSTOM);
	}

	/**
	 * Compute affected Elements and their Transformations based on given parameters.
	 * 
	 * @param centerElement center of the influence area
	 * @param radius radius of the influence area
	 * @return collection of ElementTransforms corresponding to Elements in influence area
	 */
	public Vector computeTransforms(int centerElement, double radius) {
		return computeTransforms(centerElement, radius, null);
	}

	/**
	 * Compute affected Elements and their Transformations based on given parameters.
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
		// Only getElementsAround fills distances, so in element-list mode the fuzzy branch must
		// not read them.
		PdVector distances = new PdVector();

		if (elements == null) {
			elements = PuGeometry.getElementsAround(m_inputGeometry, centerElement, radius, 
							  				  m_inputGeometry.baryCenters(), distances);
		}
		
		// Axes come from the current output normals, so repeated strokes follow the already
		// rotated surface.
		PdVector[] normals = m_outputGeometry.getElementNormals();
		
		// Degrees are converted to radians; 90 becomes π/2.
		double radians = angle/180.0 * Math.PI;
		
		for (int e=0; e<elements.getSize(); e++) {			
			double currentRadians;
			// The angle falls linearly from the full value at the center to 0 at radius. For
			// example, 90 degrees at half the radius gives 45 degrees.
			if (fuzzyBrush && centerElement!=-1) {
				// distances are in [0, radius]!
				double elementFactor = distances.getEntry(e) / radius;
				currentRadians = radians*(1-elementFactor);
			}
			else {
				currentRadians = radians;
			}
			
			// makeRotation fills this matrix below.
			PdMatrix currentTransform = new PdMatrix(3);
			
			// do the rotation
			PdVector currentAxis;
			switch(axis) {
				case AXIS_NORMALS:
					currentAxis = normals[elements.getEntry(e)];
				break;
				case AXIS_NORMAL:
					// In element-list mode there is no center, so AXIS_NORMAL falls back to each
					// element's own normal, the same as AXIS_NORMALS.
					if (centerElement != -1) { // Nodes center rotation
						currentAxis = normals[centerElement];
					}
					else { // Elements center rotation
						currentAxis = normals[elements.getEntry(e)];
					}
				break;
				
				case AXIS_X: currentAxis = new PdVector(1, 0, 0); break;
				case AXIS_Y: currentAxis = new PdVector(0, 1, 0); break;
				case AXIS_Z: currentAxis = new PdVector(0, 0, 1); break;
				
				case AXIS_CUSTOM: currentAxis = customNormalPicker.getDirection(); break;
				
				// Unlisted values, including 0, end here. setAxis does not reject them.
				default: throw new IllegalStateException();
			}
			PuReflect.makeRotation(currentTransform, currentAxis, currentRadians);
			
			transforms.addElement(new ElementTransform(elements.getEntry(e), currentTransform));
		}
		
		return transforms;
	}

	//
	// Events
	//
	/** Process a pickevent. */
	public void processPickEvent(PvPickEvent pe) {
		// Picking switches to the custom axis first, because setAxis enables the picker that then
		// receives the event.
		if (axis != AXIS_CUSTOM) {
			setAxis(AXIS_CUSTOM);
			getInfoPanel().update(this);
		}
		
		customNormalPicker.processPickEvent(pe);
	}

	//
	// Bean Properties
	//
	/** @return angle to rotate Elements around degrees (0 - 360)*/
	public double getAngle() {
		return angle;
	}

	/** @param angle angle to rotate Elements around degrees (0 - 360)*/
	public void setAngle(double angle) {
		// Values outside 0 to 360 are not rejected.
		this.angle = angle;
	}

	/** @return whether the rotation is applied fuzzy. Fuzzy means outer Elements rotated less. */
	public boolean isFuzzyBrush() {
		return fuzzyBrush;
	}

	/**
	 * Set whether the rotation is applied fuzzy. Fuzzy means outer Elements rotated less.
	 * @param fuzzyBrush whether the rotation is applied fuzzy
	 */
	public void setFuzzyBrush(boolean fuzzyBrush) {
		this.fuzzyBrush = fuzzyBrush;
	}

	/** @return the current rotation axis. Possible values: AXIS_NORMALS, AXIS_NORMAL, AXIS_X, AXIS_Y, AXIS_Z, AXIS_CUSTOM*/
	public int getAxis() {
		return axis;
	}

	/**
	 * Set the current rotation axis. Possible values: AXIS_NORMALS, AXIS_NORMAL, AXIS_X, AXIS_Y, AXIS_Z, AXIS_CUSTOM
	 * @param axis the current rotation axis
	 */
	public void setAxis(int axis) {
		// No range check is done here; an invalid axis fails only when transforms are computed.
		this.axis = axis;
		
		customNormalPicker.setEnabled(isEnabled() && axis==AXIS_CUSTOM);
	}

}
