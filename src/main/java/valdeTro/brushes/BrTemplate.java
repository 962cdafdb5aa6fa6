package valdeTro.brushes;

import java.util.Vector;

import jv.project.PvPickEvent;
import jv.vecmath.PiVector;

/**
 * Template class for new brushes.
 */
public class BrTemplate extends Brush {

	public BrTemplate() {
		// ADJUST THIS PART TO YOUR NEEDS!
		setName("Brush Scale");
		setType(0);
		// END OF PART YOU NEED TO ADJUST

		// only init if this is the most specialized class of the instance
		if (getClass() == BrTemplate.class) {
			init();
		}
	}

	public void init() {
		super.init();
	}

	/**
	 * @param centerElement brush center (elemNr)
	 * @param radius radius of influence (absolut)
	 */
	public Vector computeTransforms(int centerElement, double radius) {
		return computeTransforms(centerElement, radius, null);
	}

	/**
	 * @param elements all elements affected by the brush
	 */
	public Vector computeTransforms(PiVector elements) {
		// A centerElement of -1 marks element-list mode, the value the other brushes test for.
		return computeTransforms(-1, -1, elements);
	}

	/**
	 * A concrete brush returns one ElementTransform per affected element here; the template
	 * returns null.
	 */
	protected Vector computeTransforms(int centerElement, double radius,
									   PiVector elements) {
		// a concrete brush computes its ElementTransforms here
		return null;
	}
	
	//
	// Events
	//
	/**
	 * Put all code in here that should be executed on picking.
	 */
	public void processPickEvent(PvPickEvent pe) {
	}
}
