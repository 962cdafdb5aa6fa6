package jalreTro.retargeting;

import jv.geom.PgElementSet;
import jv.object.PsObject;

/**
 * Base class of the retargeting modules. A module is attached to a dock which hands it the input,
 * measure and output geometry; the module computes new gradients of the input geometry and
 * writes the retargeted vertices into the output geometry.
 */
public abstract class RetargetingModule extends PsObject {

	private static final long serialVersionUID = 1L;

	/** the dock handing out the geometries */
	protected RetargetingModuleDock dock;

	/** geometry whose gradients are retargeted */
	protected RetargetingGeometry inputGeometry;
	/** geometry the measures are taken from */
	protected RetargetingGeometry measureGeometry;
	/** geometry receiving the result */
	protected PgElementSet outputGeometry;

	/** number of elements of the input geometry */
	protected int numElements;

	/** only the enabled module draws into the output geometry */
	protected boolean enabled = false;
	/** if true, the module retargets whenever a parameter changes */
	protected boolean autoRetarget = false;

	/** Enable the module, called by setEnabled(true). */
	protected abstract void enable();

	/** Disable the module, called by setEnabled(false). */
	protected abstract void disable();

	/** Get the integer type of the module. */
	public abstract int getType();

	/** Compute the retargeted geometry and write it into the output geometry. */
	public abstract void retarget();

	/**
	 * On an update of the dock, the geometries are fetched again and the module updates itself.
	 */
	public boolean update(Object source) {
		if (source == dock && dock != null) {
			fetchGeometries();
			update(this);
			return true;
		}
		return super.update(source);
	}

	/** Take the geometries from the dock. */
	private void fetchGeometries() {
		inputGeometry = dock.getInputGeometry();
		measureGeometry = dock.getMeasureGeometry();
		outputGeometry = dock.getOutputGeometry();
		numElements = inputGeometry.getNumElements();
	}

	/** Get the dock of this module, may be null. */
	public RetargetingModuleDock getDock() {
		return dock;
	}

	/**
	 * Set the dock of this module, unregistering it from the old dock and registering it with the new one.
	 * @throws RegistrationException if a dock refuses the module.
	 */
	public void setDock(RetargetingModuleDock dock) throws RegistrationException {
		if (this.dock != null) {
			this.dock.unregisterModule(this);
			this.dock = null;
		}
		if (dock != null) {
			dock.registerModule(this);
			this.dock = dock;
			fetchGeometries();
		}
	}

	/** Is the module enabled? */
	public boolean isEnabled() {
		return enabled;
	}

	/** Enable or disable the module, enable()/disable() are only called if its dock has been set. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (dock == null)
			return;
		if (enabled)
			enable();
		else
			disable();
	}

	/** Does the module retarget on each change of its parameters? */
	public boolean isAutoRetarget() {
		return autoRetarget;
	}

	/** Set whether the module retargets on each change of its parameters. */
	public void setAutoRetarget(boolean autoRetarget) {
		this.autoRetarget = autoRetarget;
	}
}
