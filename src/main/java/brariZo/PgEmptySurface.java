package brariZo;

import jv.geom.PgElementSet;

/**
 * A placeholder for an element set geometry that is rendered as
 * the empty set.
 */
public  class PgEmptySurface extends PgElementSet {

    /**
     * Constructor.
     */
public PgEmptySurface(){
	  // Only the exact class calls init here, so a subclass runs its own init once from its own
	  // constructor.
	  if (getClass()==PgEmptySurface.class)
          init();
}
	/**
	 * Initialization method called by constructor. Initializes
     * the surface with properties like name, dimensions and display parameters.
     */
public void init(){
	super.init();
	setName("Empty surface");
	// With zero vertices the set stays empty.
	setNumVertices(0);
	showEdges(true);
	showVertices(true);
	showElements(false);
}
}
