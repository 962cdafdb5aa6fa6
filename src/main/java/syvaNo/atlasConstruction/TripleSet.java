package syvaNo.atlasConstruction;

import java.util.ArrayList;

public class TripleSet {

	/**
	 * Collection holding multiple triples
	 */
	public ArrayList<Triple> tripleset;

	public TripleSet() {
		tripleset = new ArrayList<Triple>();
	}

	/**
	 * Adds a triple to the tripleset. Triple is not added, if vector with 
	 * ordered indices is already included in a triple of the set.
	 */
	public void add(Triple triple) {

		boolean allowed = true;

		for(Triple t : tripleset) {

			// Only the sorted index vectors are compared; the first triple for a set of indices is
			// kept, even if a later one has a different intersection.
			if ( t.triple.equals( triple.triple ) ) {
				allowed = false;
				break;
			}	
		}

		if ( allowed ) { tripleset.add( triple ); }

	}

	/**
	 * Returns the list of all triples.
	 */
	public ArrayList<Triple> getList() {
		// This is the live list, so adding to it directly skips the duplicate check.
		return tripleset;
	}
}
