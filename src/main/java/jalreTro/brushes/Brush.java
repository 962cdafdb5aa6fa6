package jalreTro.brushes;

import jalreTro.retargeting.RegistrationException;

import java.util.List;

import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.project.PvPickEvent;
import jv.vecmath.PiVector;

public abstract class Brush extends PsObject {
	
	private static final long serialVersionUID = 1L;
	
	// the dock handles communication between the brushes
	protected BrushDock dock;
	
	// current input geometry and points of interest to display
	protected BrushGeometry inputGeometry;
	protected PgElementSet currentGeometry;
	
	// number of elements in the input geometry
	protected int numElements;
	
	// all brush objects have an enable/disable feature
	protected boolean enabled = false;
	
	
	//
	//	Class methods
	/////////////////////////////////////////////
	//
	
	
	public boolean update(Object source) {
		// When the dock signals, the cached geometry and element count are refreshed. update(this)
		// then lets subclasses react to the new geometry.
		if(source == dock) {
			inputGeometry = dock.getInputGeometry();
			numElements = inputGeometry.getNumElements();
			currentGeometry = dock.getCurrentGeometry();
			update(this);
			return true;
		}
		return super.update(source);
	}
	
	/* GUI Slave methods */
	
	/** Enable the brush, called by setEnabled(true), should enable any widgets the brushes need */
	protected abstract void enable();
	
	/** Disable the brush, called by setEnabled(false), should disable all widgets */
	protected abstract void disable();
	
	
	/** Get the integer type of the Brush. **/
	
	public abstract int getType();
	
	/** Compute the transformations, given the fixed element, radius of interest, and current input geometry, displays the brush's "effect", but 
	 * doesn't directly alter the mesh */
	
	public abstract List computeTransforms(int centerElement, double radius);
	
	/** Compute the transformations, given the elements to use, and current input geometry, without a fixed element **/
	
	public abstract List computeTransforms(PiVector elements);
	
	/** handle pick events */
	
	public abstract void processPickEvent(PvPickEvent event);
	
	
	//
	// Access methods
	////////////////////////////////////////////////
	//
	
	/** Get the dock of this Brush, may be null */
	public BrushDock getDock() {
		return dock;
	}
	
	/** Set the dock of this Brush, unregistering it from the old dock and registering it with the new one.
	 * @throws RegistrationException
	 */
	protected void setDock(BrushDock dock) throws RegistrationException {
		/** unregister this brush with the old dock */
		if(this.dock != null) {
			// If unregistering fails, the exception leaves this.dock set and the new dock
			// untouched.
			try {
				this.dock.unregisterBrush(this);
			} catch (RegistrationException e) {
				throw e;
			}
			this.dock = null;
		}
		
		if(dock != null) {
			try{
				// If registering fails, the old dock is already dropped, so the brush ends with no
				// dock.
				dock.registerBrush(this);
			} catch (RegistrationException e) {
				throw e;
			}
			this.dock = dock;
			inputGeometry = dock.getInputGeometry();
			// The dock must supply a non-null input geometry here.
			numElements = inputGeometry.getNumElements();
			currentGeometry = dock.getCurrentGeometry();
		}
		
	}
	
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/** Enable or disable the Brush, enable()/disable() are only called if its dock has been set */
	public void setEnabled(boolean enabled) {
		// The flag is kept even without a dock. setDock never calls enable() or disable(), so
		// widgets follow it only on a later setEnabled call.
		this.enabled = enabled;
		if(dock == null) {
			return;
		}
		if(enabled) {
			enable();
		} else {
			disable();
		}
	}
	
	public abstract boolean isTextureBrush();
}
