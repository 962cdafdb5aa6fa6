package jalreTro.brushes;

import jv.vecmath.PdMatrix;

public class ElementTransform {

	protected int elementIndex;
	protected PdMatrix transform;

	/**
	 * Constructs and initializes a new ElementTransform object.
	 * 
	 * @param elementIndex
	 * @param transform
	 * @param immutable
	 *            clone the transform? (not necessary if not needed later)
	 */
	public ElementTransform(int elementIndex, PdMatrix transform,
			boolean immutable) {

		this.elementIndex = elementIndex;
		// Cloning keeps later changes to the caller's matrix out of this object; without it the
		// matrix is shared.
		if (immutable)
			this.transform = (PdMatrix) transform.clone();
		else
			this.transform = transform;
	}

	/**
	 * Constructs a new ElementTransform object holding a copy of the transform.
	 */
	public ElementTransform(int elementIndex, PdMatrix transform) {

		this(elementIndex, transform, true);
	}

	public int getElementIndex() {

		return elementIndex;
	}

	/**
	 * Returns the transform as stored in this class, use with care.
	 * 
	 * @return the transform
	 */
	public PdMatrix transform() {

		// The stored matrix itself; changes to it change this object.
		return transform;
	}

	/**
	 * Returns a copy of the transform.
	 * 
	 * @return a copy of the transform
	 */
	public PdMatrix getTransform() {

		return (PdMatrix) transform.clone();
	}
}
