package syvaNo.atlasConstruction;

import java.util.Comparator;

import jv.vecmath.PdVector;

/**
 * A projected point together with its index, ordered by its angle.
 * */

public class Proj implements Comparable<Proj> {
	public PdVector proj;
	public int index;
	public Double angle;

	public Proj(PdVector vec, int ind) {
		proj = PdVector.copyNew(vec);
		index = ind;
	}

	public void setAngle(double value) {
		this.angle = value;
	}

	public int compareTo(Proj r) {
		return this.angle.compareTo(r.angle);
	}

	/**
	 * Comparator definitions.
	 */
	public static class Comparators {

		// Compare two Proj-objects by their angle-entry.
		public static final Comparator<Proj> ANGLE = new Comparator<Proj>() {
			// Uses the same order as compareTo.
			public int compare(Proj e1, Proj e2) {
				return e1.angle.compareTo(e2.angle);
			}
		};
	}
}
