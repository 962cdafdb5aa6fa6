package jvx.numeric;

import jv.vecmath.PdVector;

/**
 * PnLevelSet is an abstract class.
 * PnLevelSet is used for the computation of minimal surfaces etc. on a 
 * triangle mesh. 
 * It allows methods for projection of the evaluation point onto the level 
 * set, i.e. in order to preserve the topological type of the result.
  * <UL>
  * <LI> <I><B>Related Classes</B></I>: PnCgSolver.
  * </UL>
 * @see     PnCgSolver
 */

public abstract class PnLevelSet extends PnFunction {
	// Instance variables
	protected int m_dim;

	// Constructor
	public PnLevelSet()  {
	  // init() runs only for the exact class, so subclasses are not initialized twice.
	  if(getClass() == PnLevelSet.class) {
	    init();
	  }
	
	}	
	public void init(){
	  super.init();
	}
	

	//---------------------------------------------------------------
	// Methods
	//---------------------------------------------------------------

	/** 
	 * Try to project a point to the level set.
	 * Normally implemented by doing local moves which decrease the function
	 * until a level set is reached.
	 * Return true if these try did succeed, otherwise return false.
	 */
	public boolean projectToLevel(PdVector x) {
		// The default does no projection and always reports success; subclasses override it.
		return true;
	}

}
