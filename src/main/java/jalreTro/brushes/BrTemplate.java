package jalreTro.brushes;

import java.util.List;

import jv.project.PvPickEvent;
import jv.vecmath.PiVector;

/**
 * Skeleton brush with no parameters. It never produces transforms.
 */
public class BrTemplate extends Brush{

	private static final long serialVersionUID = 1L;

	/* ---------------------------------------------------------------
	 * First stage construct:
	 * ---------------------------------------------------------------*/
	
	/**
	 * Standard initialization of the object.
	 */
	public void init() {
		super.init();
		
		// The name is set as it stands, the same one a scale brush would show.
		this.setName("Brush Scale");
	}
	
	/**
	 * Event update method, called by other objects.
	 */
	public boolean update(Object event){
		if (event == this) {
			return true;
		}
		return super.update(event);
	}
	
	/* ---------------------------------------------------------------
	 * Second stage constructs:
	 * ---------------------------------------------------------------*/

	protected void enable() {
		// custom activation code
	}

	protected void disable() {
		// custom deactivation code
	}

	/* ---------------------------------------------------------------
	 * Third stage construct:
	 * ---------------------------------------------------------------*/
	
	public int getType() {
		return 0;
	}
	
	public boolean isTextureBrush() {
		return false;
	}

	public List computeTransforms(int element, double relSize){
		return this.computeTransforms(element, relSize, null);
	}
	
	public List computeTransforms(PiVector elements){
		// Uses -1 for both element and relSize to signal that the given elements are used.
		return this.computeTransforms(-1, -1, elements);
	}
	
	/**
	 * @param element the center element, or -1 if a custom vector of elements should be used.
	 * @param relSize the size of the brush.
	 * @param elements the elements that should be transformed if element is -1.
	 * @return a <code>List</code> of element transforms, here always <code>null</code>.
	 */
	protected List computeTransforms(int element, double relSize, PiVector elements){
		// Callers receive null here, not an empty list.
		return null;
	}
	
	/* ---------------------------------------------------------------
	 * Fourth stage constructs:
	 * ---------------------------------------------------------------*/

	public void processPickEvent(PvPickEvent pick) {
		return;
	}

}
