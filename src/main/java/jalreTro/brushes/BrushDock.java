package jalreTro.brushes;

import jalreTro.retargeting.RegistrationException;

import jv.geom.PgElementSet;

/**
 * Interface for the dock where all the brushes hang out, this interface coordinates all the communication between the various brushes.
 *
 */
public interface BrushDock {

	
	/** Get the input geometry shared by the brushes.
	 * @return The input geometry used
	 */
	BrushGeometry getInputGeometry();
	
	
	/** Get the current geometry.
	 * 
	 * @return The current geometry, displayed to user, may be pending operations.
	 */
	PgElementSet getCurrentGeometry();
	
	/** Determine if a brush of the given type is already in use */
	boolean hasBrushOfType(int brushType);
	
	/** Register the brush, if a brush of the same type is already registered, throw an exception */ 
	void registerBrush(Brush brush) throws RegistrationException;
	
	/** Unregister the brush, can throw an exception if the brush is not tracked */
	void unregisterBrush(Brush brush) throws RegistrationException;
	
	/** Is the brush currently registered? **/
	boolean isRegisteredBrush(Brush brush);
	
}
