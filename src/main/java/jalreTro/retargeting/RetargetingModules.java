package jalreTro.retargeting;

/**
 * Provides the standard retargeting modules, see {@link #makeNewModule(int, RetargetingModuleDock)}.
 */
public class RetargetingModules {

	/** The private constructor intentionally left blank. */
	private RetargetingModules() {
	}

	/**
	 * Constructs a new module of the given type, attaches it to the dock and returns it.
	 * @param	type	the value returned by getType() of the module: 0 RmLocalScalar, 1 RmLocalDirectionsScaling,
	 *					2 RmLocalDirectionsIntrinsic, 3 RmGlobalDirectionsScaling, 4 RmGlobalDirectionsIntrinsic, 5 RmConstraints.
	 * @param	dock	the dock the module will be attached to.
	 * @return the new module
	 * @throws RegistrationException if the dock refuses the module.
	 */
	public static RetargetingModule makeNewModule(int type, RetargetingModuleDock dock) throws RegistrationException {
		RetargetingModule module;
		switch (type) {
		case 0:	module = new RmLocalScalar();				break;
		case 1:	module = new RmLocalDirectionsScaling();	break;
		case 2:	module = new RmLocalDirectionsIntrinsic();	break;
		case 3:	module = new RmGlobalDirectionsScaling();	break;
		case 4:	module = new RmGlobalDirectionsIntrinsic();	break;
		case 5:	module = new RmConstraints();				break;
		default:
			throw new IllegalArgumentException("Unknown Module Type");
		}
		// setDock sets the geometries the module's init() may need.
		module.setDock(dock);
		module.init();
		return module;
	}
}
