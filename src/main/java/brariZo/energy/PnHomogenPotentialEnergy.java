package brariZo.energy;

import jv.geom.PgElementSet;
import jv.project.PvCameraEvent;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import jvx.numeric.PnEnergy;

/**
 * Linear energy: the sum over vertices of gravity dot position. The gradient is therefore gravity
 * at every vertex and the Hessian is zero.
 */
public class PnHomogenPotentialEnergy extends PnEnergy implements PvCameraListenerIf {
	
	/** Reference to PgElementSet. */
	protected PgElementSet m_surface;
	
	/** Gravity vector. */
	protected PdVector m_gravity;

	/** Saved Gravity vector. */
	protected PdVector m_gravitySave;
	
	/** Dimension. */
	protected int m_dim;
	
	protected boolean m_bFitToCamera;
	
	protected PvDisplayIf m_display;

	/** Constructor with the given dimension. */
	public PnHomogenPotentialEnergy(int dim){
		setName("Potential Energy");
		m_surface 		= null;

		m_gravity		= new PdVector(dim);
		// Default gravity is the unit vector along the last axis; m_gravitySave keeps it for
		// resetGravityVector.
		m_gravity.setEntry(dim-1, 1.);
		m_gravitySave	= PdVector.copyNew(m_gravity);
		m_dim			= dim;
		m_display		= null;
		m_bFitToCamera	= false;
	}

	/**  Constructor with the given gravity vector. */
	public PnHomogenPotentialEnergy(PdVector gravity){
		setName("Potential");
		// A null vector yields a zero-dimensional energy and returns before init() runs.
		if (gravity == null){
			m_surface 		= null;
			m_gravity		= new PdVector(0);
			m_gravitySave	= PdVector.copyNew(m_gravity);
			m_dim			= 0;
			m_display		= null;
			return;
		}
		m_bFitToCamera	= false;
		m_dim			= gravity.getSize();
		m_gravity		= new PdVector(m_dim);
		m_gravity.copy(gravity);
		m_gravitySave	= PdVector.copyNew(m_gravity);
		if (getClass() == PnHomogenPotentialEnergy.class)
		init();
	}
	
	public void init(){
		super.init();
	}

	/**  Select a domain component as in energy function. */
	public boolean setSurface(PgElementSet domain, PgElementSet surface){
		if (!super.setSurface(domain, surface))
			return false;
		if (surface == null){
			m_surface = null;
			m_display = null;
			return true;
		}
		// Surfaces whose vector dimension differs from the gravity's dimension are rejected.
		if (surface.getDimOfVectors() != m_dim)
			return false;
		m_surface = surface;
		return true;
	}

	/**  Set display for camera manipulation in case gravity is fitted to camera direction. */
	public void setDisplay(PvDisplayIf display){
		m_display = display;
	}

	/**  Get display for camera manipulation. */
	public PvDisplayIf getDisplay(){
		return m_display;
	}
	
	/**  Set flag for fitting gravity value to camera. */
	public void setFitToCamera(boolean fit){
		// Needs a display from setDisplay, since both branches call into m_display.
		if (m_bFitToCamera)
			m_display.addCameraListener(this);
		else
			m_display.removeCameraListener(this);
		m_bFitToCamera = fit;
		if (m_bFitToCamera)
			m_display.addCameraListener(this);
		else
			m_display.removeCameraListener(this);
	}

	/**  Get value of energy scalar function. */
	public double eval(PdVector coord) {
		if (m_surface == null || coord == null)
			return 0.;
		double energy = 0;
		int len = coord.getSize();
		// Coordinates are read in blocks of m_dim. Example: gravity (0,0,1) with vertices at z = 2
		// and z = -1 gives energy 1.
		for (int i = 0; i < len; i += m_dim)
			for(int j = 0; j < m_dim; j++)
			energy += m_gravity.m_data[j] * coord.getEntry(i+j);
		return energy;
	}

	/**
	 *   Get gradient vector of energy function.
	 */
	public PdVector evalGradient(PdVector coord, PdVector gradient) {
		if (m_surface == null || coord == null)
			return null;
		if (gradient == null)
			gradient = new PdVector(m_dim * m_surface.getNumVertices());
		int len = gradient.getSize();
		for (int j = 0; j < len; j += m_dim)
			gradient.copy(j, m_gravity, 0, m_dim);
		return gradient;
	}
	
	/**
	 *   Get Hessian matrix of energy function.
	 */
	public  PdMatrix evalHessian(PdMatrix hessian){
		// The Hessian is zero, so the given matrix is returned untouched.
		return hessian;
	}

	public void pickCamera(PvCameraEvent cameraEvent){
	}

	public void dragCamera(PvCameraEvent cameraEvent){
		PdVector up = cameraEvent.getUpVector();
		up.multScalar(-1);
		// The up vector is negated and then scaled by -1, so gravity ends up equal to the camera
		// up vector.
		m_gravity.multScalar(up, -1.);
	}

	/** Reset to initial gravity vector */
	public void resetGravityVector(){
		m_gravity.copy(m_gravitySave);
	}
}
