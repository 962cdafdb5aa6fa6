package jalreTro.retargeting;

import jv.geom.PgElementSet;

/**
 * Interface for the dock where the retargeting modules hang out; it hands the
 * geometries to the modules and keeps track of the registered modules.
 */
public interface RetargetingModuleDock {

	/** Get the geometry whose gradients are retargeted. */
	RetargetingGeometry getInputGeometry();

	/** Get the geometry the measures are taken from. */
	RetargetingGeometry getMeasureGeometry();

	/** Get the geometry displayed to the user, receiving the result of retargeting. */
	PgElementSet getOutputGeometry();

	/** Determine if a module of the given type is already registered. */
	boolean hasModuleOfType(int type);

	/** Register the module, if a module of the same type is already registered, throw an exception. */
	void registerModule(RetargetingModule module) throws RegistrationException;

	/** Unregister the module. */
	void unregisterModule(RetargetingModule module) throws RegistrationException;

	/** Is the module currently registered? */
	boolean hasModule(RetargetingModule module);
}
