/*
 * Moves the vertices of a physical geometry by damped gradient dynamics. Each step evaluates an
 * energy gradient, lets engines adjust it, scales it by the step size, subtracts it from
 * friction-damped velocities and advances the vertices over one step. Vertices that hit a face of
 * an optional collision surface stop just short of it with their normal velocity reflected, and
 * rigid units move together through a shared velocity and momentum matrix. update derives step
 * size, friction multiplier and frame time from the properties. setSurface and setCollisionSurface
 * fix the dimension and work arrays before step; startIteration runs run on a thread that repeats
 * step each frame until stopIteration.
 */
package brariZo.numerics;

import brariZo.energy.PnHomogenPotentialEnergy;
import brariZo.energy.PnSpringEnergy;
import brariZo.energy.PnTotalEnergy;
import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometry;
import brariZo.physical.PgPhysicalGeometryDescriptor;
import brariZo.physical.PgRigidUnit;

import java.util.Date;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnEnergy;

public class PnEnergyIterator extends PsObject implements Runnable {

	/**
	 * Worker thread created by startIteration, which makes a new one only while m_bIsRunning is
	 * false.
	 */
	protected Thread m_thread;
	
	protected final static boolean DEFAULT_DEBUG = false;
	/**
	 * Air friction lies in the range 0..1; update turns it into the velocity multiplier (1 -
	 * friction)^stepSize, so with the default step 0.001 it gives 0.1^0.001, about 0.9977 per
	 * step.
	 */
	protected final static double DEFAULT_FRICTION = 0.9;
	/**
	 * An element friction of zero makes step skip applyElementFriction entirely.
	 */
	protected final static double DEFAULT_ELEMENT_FRICTION = 0.0;
	protected final static double DEFAULT_EPSILON = 0.001;
	/**
	 * With the default step size 0.001, update derives a frame time of 1000 * 5 * 0.001 = 5
	 * milliseconds from this.
	 */
	protected final static int DEFAULT_NUM_ITERATIONS_PER_FRAME = 5;
	
	protected PuDouble m_sFriction;
	protected PuDouble m_sElementFriction;
	protected PuDouble m_sStepSize;
	protected PuInteger m_sIterationsPerFrame;
	
	/** variable to report the actual frame rate used **/
	protected long m_frameRateField;

    /**
     * When true, step sets dim_0 to 1, so the first coordinate is left out of the distance and
     * normal-velocity sums used for collision times.
     */
    protected boolean m_restrictVelocity;
    protected PgPhysicalGeometry m_physGeom;
    /**
     * Shared vector dimension of the iterated surface and the collision surface; 0 means neither
     * is set, and while it is positive both setters reject a geometry of another dimension.
     */
    protected int m_geomDim;
    /**
     * First coordinate index used in the collision sums, recomputed at the start of every step
     * from m_restrictVelocity.
     */
    private int dim_0;
    /**
     * Vertex array and flat velocity vector of the iterated geometry, fetched again in every step
     * and in the rigid-unit helpers; the velocity entries of each vertex are stored consecutively.
     */
    private PdVector[] m_geomVertex;
    private PdVector m_geomVelocity;
    protected PgElementSet m_collSurface;
    private int m_numCollElements;
    /**
     * Elements, vertices, normals and element count of the collision surface, cached at the start
     * of each step; with no collision surface the count is 0, so every face loop is skipped.
     */
    private PiVector[] m_collElement;
    private PdVector[] m_collVertex;
    private PdVector[] m_collNormal;
    protected PnEnergy m_energy;
    /**
     * Flat coordinates, with vertex i coordinate j at index i * m_geomDim + j; filled from the
     * vertices only when an energy is set, and the rigid-unit code takes centers and lever arms
     * from it.
     */
    private PdVector m_coord;
    /**
     * Energy gradient in the same layout as m_coord; once step has scaled it and added element
     * friction, it is exactly the amount subtracted from the velocities.
     */
    private PdVector m_gradient;
    protected PdVector m_force;
    protected PdVector m_center;
    /**
     * One flag per collision element telling whether the vertex lies on the side the normal points
     * to, recorded on the first collision pass of each vertex; step reallocates it whenever the
     * element count changes.
     */
    protected boolean[] m_collOrientation;
    protected PdMatrix m_moment;
    protected int m_numVertices;
    /**
     * m_bIsRunning is true while a run loop is active; m_bIsStopped, set by stopIteration, ends
     * that loop after its current frame.
     */
    protected boolean m_bIsRunning;
    protected boolean m_bIsStopped;
    protected Date m_date;
    /**
     * Scratch vectors of length m_geomDim reused by the rigid-unit code so no vectors are
     * allocated per collision.
     */
    private PdVector FOrth;
    private PdVector xS;
    private PdVector r;
    private PdVector rxN;
    private PdVector v_omega;
    private PdVector tmp;
    /**
     * When true, setSurface copies the defaults of the geometry's descriptor into the properties
     * and the energy weights.
     */
    protected boolean m_propsFromGeom;

	/**
	 * multiplyer for external force derived from stepsize to obtain stable
	 * iteration.
	 */
	private double m_stepSize;

	/**
	 * Time to sleep between two iterations (one iteration per cycle of the
	 * loop) caused by user settings and computing power.
	 */
	protected long m_frameRate;

	/**
	 * Friction as multiplyer for automatically adapted friction. Should be in
	 * range 0..1
	 */
	private double m_friction;
	
	private double m_elementFriction;

	/**
	 * Last violated plane (for surface to consider crossing planes only in one direction).
	 */
	protected int m_lastCollidedMarkedFace;

	/**
	 * Whether the center of the surface is to be constrained.
	 */
	protected boolean m_constrainCenter;
	
	/**
	 * If this is switched on then each frame lasts at least one second and
	 * vertices leaving the box are reported.
	 */
	protected boolean m_bDebugRun;
	
	/**
	 * Constructor of a new gradient iterator.
	 */
	public PnEnergyIterator() {

		setName("Iterator");
		m_thread = null;
		// create properties
		m_sFriction = new PuDouble("Air friction", this);
		m_sElementFriction = new PuDouble("Element friction", this);
		m_sStepSize = new PuDouble("Step size", this);
		m_sIterationsPerFrame = new PuInteger("Steps per frame", this);
		
		m_frameRateField = 0;
		
		// variables
		m_restrictVelocity = false;
		m_constrainCenter = false;
		m_bDebugRun = DEFAULT_DEBUG;
		
		m_physGeom = null;
		m_collSurface = null;
		m_geomDim = 0;
		m_energy = null;
		m_coord = null;
		m_gradient = null;
		m_force = null;
		m_center = null;
		m_moment = null;
		m_collOrientation = null;
		
		m_numVertices = 0;
		m_bIsRunning = false;
		m_bIsStopped = false;
		// store creation time
		m_date = new Date();

		m_stepSize = 0.0;
		m_frameRate = 0;
		m_friction = 0.0;
		m_elementFriction = 0.0;
		
		m_lastCollidedMarkedFace = -1;
		m_propsFromGeom = true;

	    m_bStepRunning = false;

		// Runs init only for an instance of exactly this class; for a subclass this constructor
		// leaves init uncalled, so an overriding init does not run before the subclass constructor
		// has set its fields.
		if (getClass() == PnEnergyIterator.class)
			init();
	}

	/**
	 * Initialize all properties
	 */
	public void init() {
		super.init();
		
		// Each property gets its default, then bounds given as min, max and two increments, and
		// init applies them.
		m_sFriction.setDefValue(DEFAULT_FRICTION);
		m_sFriction.setDefBounds(0.0, 1.0, 0.05, 0.05);
		m_sFriction.init();

		m_sElementFriction.setDefValue(DEFAULT_ELEMENT_FRICTION);
		m_sElementFriction.setDefBounds(0., 1000000., 10000., 100.0);
		m_sElementFriction.init();

		m_sStepSize.setDefValue(DEFAULT_EPSILON);
		m_sStepSize.setDefBounds(0.0, 0.1, 0.001, 0.01);
		m_sStepSize.init();
		
	    m_sIterationsPerFrame.setDefValue(DEFAULT_NUM_ITERATIONS_PER_FRAME);
	    m_sIterationsPerFrame.setDefBounds(0, 300, 1, 5);
	    m_sIterationsPerFrame.init();
		
		// Derives m_stepSize, m_friction and m_frameRate from the defaults so a step works before
		// any property changes: step size 0.001, multiplier about 0.9977, frame time 5 ms.
		update(m_sStepSize);
	}
	
	/**
	 * Set surface to be iterated. If a surface is set it represents a physical
	 * geometry and the iteration points are just the vertices of the given
	 * geometry. If the geometry has changed than it is important to call this
	 * method again after this change.
	 */
	public void setSurface(PgPhysicalGeometry geom) {
		// A geometry of another dimension is rejected with no state changed; the check applies
		// only once a dimension is known.
		if (geom != null && geom.m_geometry != null
				&& m_geomDim > 0 && geom.m_geometry.getDimOfVectors() != m_geomDim){
			PsDebug.warning("Dimension of surface and collision surface does not match.");
			return;
		}
		
		m_physGeom = geom;
		if (geom != null){
			geom.setParent(this);
			// Only descriptor values above -1 are applied; any value at -1 or below leaves the
			// current setting in place.
			if (m_propsFromGeom && geom.hasGeometryDescriptor()){
				PgPhysicalGeometryDescriptor descr = geom.getGeometryDescriptor();
				int  defaultIterationsPerFrame = descr.getIterationsPerFrame();
				if (defaultIterationsPerFrame > -1){
					// Raises the upper bound first when the descriptor asks for more, so the new
					// value lies inside the property range; each setValue is followed by update so
					// the derived fields follow.
					if (defaultIterationsPerFrame > m_sIterationsPerFrame.getMax()){
						m_sIterationsPerFrame.setBounds(m_sIterationsPerFrame.getMin(), defaultIterationsPerFrame
							, m_sIterationsPerFrame.getDefLineIncr(), m_sIterationsPerFrame.getPageIncr());
					}
					m_sIterationsPerFrame.setValue(defaultIterationsPerFrame);
					update(m_sIterationsPerFrame);
				}
				double defaultStepSize = descr.getStepSize();
				if (defaultStepSize > -1.){
					// A step size below the current line increment lowers that increment to the
					// step size, so one increment never exceeds the value.
					if (defaultStepSize < m_sStepSize.getLineIncr()){
						m_sStepSize.setBounds(m_sStepSize.getMin(), m_sStepSize.getMax()
								, defaultStepSize, m_sStepSize.getPageIncr());
					}
					m_sStepSize.setValue(defaultStepSize);
					update(m_sStepSize);
				}
				double defaultAirFriction = descr.getAirFriction();
				if (defaultAirFriction > -1.){
					if (defaultAirFriction > m_sFriction.getMax()){
						m_sFriction.setBounds(m_sFriction.getMin(), defaultAirFriction
							, m_sFriction.getDefLineIncr(), m_sFriction.getPageIncr());
					}
					m_sFriction.setValue(defaultAirFriction);
					update(m_sFriction);
				}
				double defaultElementFriction = descr.getElementFriction();
				if (defaultElementFriction > -1.){
					if (defaultElementFriction > m_sElementFriction.getMax()){
						m_sElementFriction.setBounds(m_sElementFriction.getMin(), defaultElementFriction
							, m_sElementFriction.getDefLineIncr(), m_sElementFriction.getPageIncr());
					}
					m_sElementFriction.setValue(defaultElementFriction);
					update(m_sElementFriction);
				}
				// Weights reach the energy only when it is a PnTotalEnergy that is already set, so
				// setEnergy must be called before setSurface for these defaults to take effect.
				if (m_energy instanceof PnTotalEnergy){
					double defaultPotential = descr.getPotential();
					if (defaultPotential > -1.){
						((PnTotalEnergy)m_energy).setWeight(PnHomogenPotentialEnergy.class, defaultPotential);
					}
					double defaultSpring = descr.getSpring();
					if (defaultSpring > -1.){
						((PnTotalEnergy)m_energy).setWeight(PnSpringEnergy.class, defaultSpring);
					}	
					int defaultFitPotential = descr.getFitPotential();
					if (defaultFitPotential > -1){
						((PnTotalEnergy)m_energy).setFitPotentialToCamera(defaultFitPotential != 0);
					}
				}
				// Any nonzero value turns velocity restriction on; update(this) matches no branch
				// of update and goes to the superclass.
				double defaultRestrictGradient = descr.getRestrictGradient();
					if (defaultRestrictGradient > -1.){
						m_restrictVelocity = (defaultRestrictGradient != 0);
						update(this);
					}
				int defaultConstrainCenter = descr.getConstrainCenter();
				if (defaultConstrainCenter > -1){
					m_constrainCenter = (defaultConstrainCenter != 0);
					update(this);
				}
			}
		}
		// get number of vertices
		if (geom != null && geom.m_geometry != null){
			// Without a geometry, the counts are cleared only when no collision surface is set, so
			// an existing collision surface keeps its dimension in force for the next surface.
			m_numVertices = geom.m_geometry.getNumVertices();
			m_geomDim = geom.m_geometry.getDimOfVectors();
		} else {
			if (m_collSurface == null){
				m_numVertices = 0;
				m_geomDim = 0;
			}
		}
		// create arrays
		if (m_numVertices > 0) {
			// Gradient and coordinates hold m_geomDim entries per vertex, e.g. 3 * 100 = 300
			// entries for 100 vertices in three dimensions; the remaining vectors have one entry
			// per coordinate.
			m_gradient = new PdVector(m_geomDim * m_numVertices);
			m_coord = new PdVector(m_geomDim * m_numVertices);
			m_force = new PdVector(m_geomDim);
			m_center = new PdVector(m_geomDim);
			m_moment = new PdMatrix(m_geomDim, m_geomDim);
	        FOrth = new PdVector(m_geomDim);
	        xS = new PdVector(m_geomDim);
	    	r = new PdVector(m_geomDim);
	    	rxN = new PdVector(m_geomDim); 
	    	v_omega = new PdVector(m_geomDim);
	        tmp = new PdVector(m_geomDim);

		} else {
			// With no vertices the per-vertex arrays are dropped, and step refuses to run because
			// m_numVertices is 0.
			m_gradient = null;
			m_coord = null;
			m_force = null;
			m_center = null;
			m_moment = null;
		}
	}
	
	/**
	 * Set surface which is to be used as collision surface. If the geometry has changed then 
	 * it is important to call this method again after this change.
	 */
	public void setCollisionSurface(PgElementSet coll) {
		if (coll != null && m_geomDim > 0 && coll.getDimOfVectors() != m_geomDim){
			PsDebug.warning("Dimension of surface and collision surface does not match.");
			return;
		}
		
		m_collSurface = coll;
		// The dimension returns to 0 only when neither surface remains.
		if (coll == null && m_physGeom == null){
			m_geomDim = 0;
		}
		if (coll != null) {
			m_geomDim = coll.getDimOfVectors();
  		    // Normals are made here because the collision tests read them through
  		    // getElementNormals; after the surface changes, this method or update with the surface
  		    // must be called again.
  		    coll.makeElementNormals();
  			coll.setParent(this);
  			m_collOrientation = new boolean[coll.getNumElements()];
		}
	}
	
	/**
	 * Remove surface to be iterated.
	 */
	public void removeSurface(){
		setSurface(null);
	}
	
	/**
	 * Remove collision surface.
	 */
	public void removeCollisionSurface(){
		setCollisionSurface(null);
	}

	/**
	 * Set energy object.
	 */
	public void setEnergy(PnEnergy energy) {
		m_energy = energy;
	}

	/**
	 * Guard flag checked at the start of a step.
	 */
	protected boolean m_bStepRunning;
	
	/** One morph step, also filling velocities */
	public void step() {
		
		// A step needs a surface with vertices; otherwise it warns and leaves positions and
		// velocities unchanged.
		if (m_physGeom == null || m_numVertices == 0){
			PsDebug.warning("No surface set.");
			return;
		}
		
		// The guard is tested and set under the lock, so a second caller, such as a direct call
		// while the iteration thread is inside step, returns at once instead of running
		// concurrently.
		synchronized (this) {
			if (m_bStepRunning)
				return;
			m_bStepRunning = true;
		}

		// After a combinatoric change, the geometry and the energy are updated before the gradient
		// is taken, so the energy works on the current connectivity.
		if (m_physGeom.combinatoricHasChanged()){
			m_physGeom.updateCombinatoric();
			if (m_energy != null)
				m_energy.update(m_physGeom);
		}
		
		this.dim_0 = 0;
		if(this.m_restrictVelocity){
			this.dim_0++;
		}
		   
		// Engines advance by the same step size as the vertices.
		if (m_physGeom.getNumEngines()>0)
			m_physGeom.stepEngines(m_stepSize);
		
		int numVertices = m_physGeom.m_geometry.getNumVertices();
		// Reallocates the work arrays when the vertex count has changed since setSurface, so the
		// indices i * m_geomDim + j stay in range.
		if (m_numVertices != numVertices){
			// create arrays
			m_coord = new PdVector(m_geomDim * numVertices);
			m_gradient = new PdVector(m_geomDim * numVertices);
			m_force = new PdVector(m_geomDim);
			m_center = new PdVector(m_geomDim);
			m_moment = new PdMatrix(m_geomDim, m_geomDim);
			
		    FOrth = new PdVector(m_geomDim);
			xS = new PdVector(m_geomDim);
			r = new PdVector(m_geomDim);
			rxN = new PdVector(m_geomDim); 
			v_omega = new PdVector(m_geomDim);
			tmp = new PdVector(m_geomDim);
			
			m_numVertices = numVertices;
		}
		
		
		m_geomVertex = m_physGeom.m_geometry.getVertices();
		m_geomVelocity = m_physGeom.m_vertexVelocity;
		
	    // energy gradient
		if (m_energy != null){
			// Flattens the vertices into m_coord; with m_geomDim 3, vertex 2 coordinate 1 lands at
			// index 7.
			int k = 0;
			for (int i = 0; i < numVertices; i++) {
				for (int j = 0; j < m_geomDim; j++) {
					m_coord.m_data[k] = m_geomVertex[i].m_data[j];
					k++;
				}
			}
			m_energy.evalGradient(m_coord, m_gradient);
		} else {
			// Without an energy the gradient is zero and m_coord keeps its earlier values, which
			// the engines and the rigid-unit code still read.
			m_gradient.setConstant(0.);
		}

		// apply engine forces 
		m_physGeom.subEngineForces(m_coord, m_gradient);
		
		// scale gradient by step size
		m_gradient.multScalar(m_stepSize);
		
		// 	slow down movement
		m_geomVelocity.multScalar(m_friction);
		
		// Velocity is damped before the gradient is subtracted, giving friction * v - stepSize *
		// gradient; e.g. multiplier 0.9977, v = 1 and a scaled gradient of 0.01 give 0.9877.
		// Element friction is added to the already scaled gradient, so its own stepSize squared
		// factor is not scaled again.
		if (this.m_elementFriction>0.)
			applyElementFriction();
		
	    // subtract gradient from velocity
		m_geomVelocity.sub(m_gradient);

		// store pointers and numbers to avoid getting them in every loop
		m_numCollElements = 0;
		m_collElement = null;
		m_collVertex = null;
		m_collNormal = null;
		
		if (m_collSurface != null){
			
			m_collElement = m_collSurface.getElements();
			m_collVertex = m_collSurface.getVertices();
			m_collNormal = m_collSurface.getElementNormals();
			m_numCollElements = m_collSurface.getNumElements();
			// The orientation array follows element count changes made to the collision surface
			// after setCollisionSurface.
			if (m_collOrientation.length != m_numCollElements){
				m_collOrientation = new boolean[m_numCollElements];
			}
		} 
		 
		//		 handle surface vertices
		double t, timeToCollision, vN, gN, xpN;
		int a, b, v_i, v;
		double intersection_x, intersection_y, s_x, s_y, vx, vy, wx, wy, det, lambdax, lambday;

		// loop over rigidUnits
		int ruLen = m_physGeom.m_ru.m_data.length;
		int ru;
		// An entry of zero or more is a free vertex index; negative entries such as -1 and -3
		// select rigid units 0 and 2.
		for (int ruIdx = 0; ruIdx < ruLen; ruIdx++) {
			ru = m_physGeom.m_ru.m_data[ruIdx];
			if (ru>=0) {
				 v = ru;
				 // Offset of vertex v in the velocity vector, three entries per vertex.
				 v_i = 3 * v;
				 // Tagged vertices get zero velocity and no change of position.
				 if (m_physGeom.m_geometry.hasTagVertex(v, 1)) {
						// vertices with tag 1 cannot move
					 	for (int j = 0; j < m_geomDim; j++) 
					 		m_geomVelocity.m_data[v_i + j] = 0.0;
						continue;
				 }
		
			// this is for a point
				 t = 0.0;
				 // t counts the part of the step already used. Each pass finds the earliest face
				 // hit in the remaining time, moves up to it and reflects, until less than 1e-10
				 // of the step is left.
				 int lastCollisionFace = -1;
				 while (t + 1e-10 < this.m_stepSize) { /* loop over collisions */
				 double minTime = this.m_stepSize;
			     int minFace = -1;
		     	double minvN = 0.;
			    for (int face = 0; face < this.m_numCollElements;face++) {	
				 // The face just hit is skipped on the next pass so the vertex, now 1e-10 short of
				 // it, is not detected again at once; elements with no corners are skipped too.
				 if (face == lastCollisionFace
						 || m_collElement[face].getSize()==0)
					 continue;
	
				 
				 // The first corner serves as a point on the face plane; xpN becomes the signed
				 // distance along the face normal and vN the normal velocity.
				 int collV = m_collElement[face].m_data[0];
				 vN = 0.0;
				 xpN = 0.0;
				 for (int j = this.dim_0; j < this.m_geomDim; j++) {
					xpN += (m_geomVertex[v].m_data[j]-m_collVertex[collV].m_data[j]) * m_collNormal[face].m_data[j];
					vN += m_geomVelocity.m_data[v_i + j] * m_collNormal[face].m_data[j];
				 }
				 // Orientation is recorded only on the first pass for this vertex, before any
				 // collision has moved it.
				 if (lastCollisionFace < 0)
					 m_collOrientation[face] = (xpN > 0.0);
				 
				 // Time until the plane is reached at the current velocity. A zero vN yields an
				 // infinite or NaN value that fails every test below, so a face parallel to the
				 // motion is never hit.
				 timeToCollision = -xpN / vN;
		     	 if (timeToCollision > -1e-10 && // t > -eps instead of (t > 0.0) because of numerical problems
		     			 timeToCollision < this.m_stepSize - t
			    		 && timeToCollision < minTime) {
		     		
									/* check if collision point is inside face! */		
			    	if (Math.abs(this.m_collNormal[face].m_data[0]) < Math.abs(this.m_collNormal[face].m_data[1])) a = 0;
			    	else a = 1;
			    	// Together, these lines choose axes a and b so that the dropped axis is the
			    	// one where the normal has its largest magnitude, projecting the face onto the
			    	// coordinate plane where it appears largest; for normal (0, 0, 1), a becomes 1
			    	// and b becomes 0.
			    	if (Math.abs(this.m_collNormal[face].m_data[1-a]) < Math.abs(this.m_collNormal[face].m_data[2])) b = 1-a;
			    	else b = 2;
			    	intersection_x = this.m_geomVertex[v].m_data[a] + timeToCollision * this.m_geomVelocity.m_data[v_i + a];
			    	intersection_y = this.m_geomVertex[v].m_data[b] + timeToCollision * this.m_geomVelocity.m_data[v_i + b];
							 
					int numCorners = this.m_collElement[face].m_data.length;
		
					// The polygon is split into triangles (m, m+1, last corner); a quad 0,1,2,3 is
					// tested as (0,1,3) and then (1,2,3).
					for (int m = 0; m < numCorners - 2; m++) {
						vx = m_collVertex[this.m_collElement[face].m_data[m + 1]].m_data[a] 
								- this.m_collVertex[this.m_collElement[face].m_data[m]].m_data[a];
						vy = this.m_collVertex[this.m_collElement[face].m_data[m + 1]].m_data[b] 
								- this.m_collVertex[this.m_collElement[face].m_data[m]].m_data[b];
						wx = this.m_collVertex[this.m_collElement[face].m_data[numCorners - 1]].m_data[a] 
								- this.m_collVertex[this.m_collElement[face].m_data[m]].m_data[a];
						wy = this.m_collVertex[this.m_collElement[face].m_data[numCorners - 1]].m_data[b] 
								- this.m_collVertex[this.m_collElement[face].m_data[m]].m_data[b];
						s_x = intersection_x - this.m_collVertex[this.m_collElement[face].m_data[m]].m_data[a];
						s_y = intersection_y - this.m_collVertex[this.m_collElement[face].m_data[m]].m_data[b];
						// The hit point relative to corner m is solved as lambdax * (vx, vy) +
						// lambday * (wx, wy) by Cramer's rule; it lies inside when both weights
						// are non-negative and sum to at most one, with 1e-10 slack.
						det = vx * wy - wx * vy;
						lambdax = (s_x * wy - s_y * wx) / det;
						lambday = (vx * s_y - vy * s_x) / det;
						if (lambdax > -1e-10 
							&& lambday > -1e-10
							&& lambdax + lambday < 1.0000000001
							){
							if (timeToCollision < minTime) {
								minTime = timeToCollision;
								minvN = vN;
								minFace = face;
								// Moving m past the end leaves the triangle loop after the first
								// triangle that contains the point.
								m = numCorners; // END for loop
							}
						}
					}
		    	}
			}
		    
			// When no face was hit, minTime still equals the full step size, which is never below
			// the remaining time, so the vertex takes the unobstructed branch.
			if (minTime < this.m_stepSize - t) {
				
				// faces with tag 0 invert the engines
				if (m_collSurface.hasTagElement(minFace, 0) && minFace != m_lastCollidedMarkedFace){
					m_physGeom.invertEngines();
		    		m_lastCollidedMarkedFace = minFace;
		    	}
				
				// gN is the normal component of the scaled gradient, that is, the velocity change
				// the forces made along the face normal in this step.
				gN = 0.0;
				for (int j = 0; j < this.m_geomDim; j++) 
		    		gN += m_gradient.m_data[v_i + j] * this.m_collNormal[minFace].m_data[j];
		    		
				// The branch depends on |vN| < 2|gN|. For example, vN = -0.01 and gN = 0.01 take
				// this branch: the velocity is mirrored at the face and halved, giving normal
				// component 0.005, while the vertex stays where it is.
				if (minvN * minvN < 4. * gN * gN){
					// if the linear solution is a bouncing that goes through the plane
					// only use drag force
					for (int j = 0; j < this.m_geomDim; j++) {
						m_geomVelocity.m_data[v_i + j] -= 2. * minvN * this.m_collNormal[minFace].m_data[j];
						m_geomVelocity.m_data[v_i + j] *= 0.5;
			 		}
				} else {
					// Otherwise the vertex moves to 1e-10 before the impact and its normal
					// velocity is mirrored, keeping its speed.
					for (int j = 0; j < this.m_geomDim; j++) {
						this.m_geomVertex[v].m_data[j] += (minTime-1e-10)*this.m_geomVelocity.m_data[v_i + j];
						m_geomVelocity.m_data[v_i + j] -= 2. * minvN * this.m_collNormal[minFace].m_data[j];
			 		}
				
					// In debug runs only, this warns when the vertex ends outside |x| <= 1, |y| <=
					// 1, |z| <= 2.
					if ((Math.abs(this.m_geomVertex[v].m_data[0]) < -1.0 || Math.abs(this.m_geomVertex[v].m_data[0]) > 1.0
					|| Math.abs(this.m_geomVertex[v].m_data[1]) < -1.0 || Math.abs(this.m_geomVertex[v].m_data[1]) > 1.0
					|| Math.abs(this.m_geomVertex[v].m_data[2]) < 0.0 || Math.abs(this.m_geomVertex[v].m_data[2]) > 2.0)
							&& m_bDebugRun
							){
						PsDebug.warning("out of box, after reduced step");
					}
				}
				} else {
					// With no collision in the remaining time, the vertex moves by its velocity
					// over all of it.
					for (int j = 0; j < this.m_geomDim; j++) {
						this.m_geomVertex[v].m_data[j] += (this.m_stepSize - t)*this.m_geomVelocity.m_data[v_i + j];
					}
		    			if ((Math.abs(this.m_geomVertex[v].m_data[0]) < -1.0 || Math.abs(this.m_geomVertex[v].m_data[0]) > 1.0
		    				|| Math.abs(this.m_geomVertex[v].m_data[1]) < -1.0 || Math.abs(this.m_geomVertex[v].m_data[1]) > 1.0
		    				|| Math.abs(this.m_geomVertex[v].m_data[2]) < 0.0 || Math.abs(this.m_geomVertex[v].m_data[2]) > 2.0)
		    				&& m_bDebugRun
		    				){
		    					PsDebug.warning("out of box, after full step");
		    			}
		    		}
					
					 // t advances by the collision time in both collision branches, including the
					 // one that leaves the vertex in place; without a collision minTime is the
					 // full step, which brings t within 1e-10 of the step and ends the loop.
					 t += minTime - 1e-10;
					 // A collision closer than 1e-10 would make t negative; clamping keeps the
					 // loop counting forward from zero.
					 if (t < 0.0) 
					     t = 0.0;
					 lastCollisionFace = minFace;
		    }
			} else {
			// Rigid unit case
			// negative entries encode the rigid unit index as -index-1
				stepRigidUnit(-ru-1);
			}
		}
		
		// fill velocities
		if (m_physGeom.getVelocityVectors() != null){
			// Velocity vectors are refreshed only when the geometry has them, after every vertex
			// and rigid unit has moved.
			m_physGeom.fillVelocityVectors();
		}
		
		 m_bStepRunning = false;
	}
	
	  /**
	    * Moves the vertices of a rigid unit over one step, handling collisions
	    * with the collision surface.
	    */
		private void stepRigidUnit(int ru) {
			// First the unit's velocity and momentum are rebuilt from the forces. Each pass then
			// finds the earliest collision of any unit vertex with any face, moves the whole unit
			// up to it, applies an impulse to the unit velocity and momentum, and refreshes the
			// vertex velocities. Passes repeat until the step time is used up.
			int vertex, i, j;
			double minTime, cTime, stepTime, xpN, vN, timeToCollision, r_len2, r_pw, b;
			double v_trans_N;
			int minFace, minVert, cVert, cFace, a2, b2;
			double intersection_x, intersection_y, vx, vy, wx, wy, sx, sy, det, lambdax, lambday;
			double s, p_w, r_len, rxNlen;
			
			// constrainRigidUnit, called next, damps and rebuilds the unit's velocity, momentum
			// and center before any motion.
			PgRigidUnit ruObj = m_physGeom.getRigidUnit(ru);
			
				// project out the gradient perpendicular to the normal direction
			constrainRigidUnit(ruObj, true);
				
			// impact handling
				double time = 0.0;
				int lastCollisionFace = -1;
				int lastCollisionVertex = -1;
				this.m_geomVertex = m_physGeom.m_geometry.getVertices();
		    	this.m_geomVelocity = m_physGeom.m_vertexVelocity;

				int numLoops = 0;
				while (time < m_stepSize) {
					// After 100 passes the method returns, leaving the rest of the step unused for
					// this unit.
					if (++numLoops > 100){
						return;
					}
					minTime = m_stepSize;
					minFace = -1;
					minVert = -1;
					// Scans every vertex of the unit and keeps the earliest hit over all vertex
					// and face pairs; cTime is per vertex, minTime is over the whole unit.
					for (int vertexOfRU = 0; vertexOfRU < ruObj.m_vertices.m_data.length; vertexOfRU++) {
						vertex = ruObj.m_vertices.m_data[vertexOfRU];
						int v_i = 3 * vertex;
						cTime = m_stepSize;
						cVert = vertex;
						cFace = -1;
				    for (int face = 0; face < this.m_numCollElements;face++) {	
 				    	if (face == lastCollisionFace
 				    			&& vertex == lastCollisionVertex)
 				    		continue;
 				    	if (m_collElement[face].getSize()==0)
 				    		continue;
 				
					 	int collV = m_collElement[face].m_data[0];
			    		xpN = 0.0;
			    		vN = 0.0;
			    		for (j = this.dim_0; j < this.m_geomDim; j++) {
			    			xpN += (this.m_geomVertex[vertex].m_data[j]-m_collVertex[collV].m_data[j]) * m_collNormal[face].m_data[j];
			    			vN += this.m_geomVelocity.m_data[v_i + j] *m_collNormal[face].m_data[j];
			    		}
				    	if (lastCollisionFace < 0)
							 m_collOrientation[face] = (xpN > 0.0);
						
						timeToCollision =  -xpN /vN;
				    	// Only strictly positive times count here, unlike the -1e-10 tolerance
				    	// used for free vertices.
				    	if (timeToCollision > 0.
				    		&& timeToCollision < this.m_stepSize - time
				    		&& timeToCollision < cTime) {
				    		
								/* check if collision point is inside face! */		
					    	if (Math.abs(this.m_collNormal[face].m_data[0]) < Math.abs(this.m_collNormal[face].m_data[1])) a2 = 0;
					    	else a2 = 1;
					    	// Same projection axes and fan-triangle inside test as for free
					    	// vertices.
					    	if (Math.abs(this.m_collNormal[face].m_data[1-a2]) < Math.abs(this.m_collNormal[face].m_data[2])) b2 = 1-a2;
					    	else b2 = 2;
					    	intersection_x = this.m_geomVertex[vertex].m_data[a2] + timeToCollision * this.m_geomVelocity.m_data[v_i + a2];
					    	intersection_y = this.m_geomVertex[vertex].m_data[b2] + timeToCollision * this.m_geomVelocity.m_data[v_i + b2];
									 
							int numCorners = this.m_collElement[face].m_data.length;
				
							for (int m = 0; m < numCorners - 2; m++) {
								vx = m_collVertex[this.m_collElement[face].m_data[m + 1]].m_data[a2] - this.m_collVertex[this.m_collElement[face].m_data[m]].m_data[a2];
								vy = m_collVertex[this.m_collElement[face].m_data[m + 1]].m_data[b2] - this.m_collVertex[this.m_collElement[face].m_data[m]].m_data[b2];
								wx = m_collVertex[this.m_collElement[face].m_data[numCorners - 1]].m_data[a2] - this.m_collVertex[this.m_collElement[face].m_data[m]].m_data[a2];
								wy = m_collVertex[this.m_collElement[face].m_data[numCorners - 1]].m_data[b2] - this.m_collVertex[this.m_collElement[face].m_data[m]].m_data[b2];
								sx = intersection_x - this.m_collVertex[this.m_collElement[face].m_data[m]].m_data[a2];
								sy = intersection_y - this.m_collVertex[this.m_collElement[face].m_data[m]].m_data[b2];
								det = vx * wy - wx * vy;
								lambdax = (sx * wy - sy * wx) / det;
								lambday = (vx * sy - vy * sx) / det;
								if (lambdax > -1e-10 
											&& lambday > -1e-10
											&& lambdax + lambday < 1.0000000001
											) {
									cFace = face;
									cVert = vertex;
							    	cTime = timeToCollision;
									m = numCorners; // END for loop
								}
							}
					    	}
				    }
					if (cTime < minTime) {
							minFace = cFace;
							minVert = cVert;
							minTime = cTime;
					    }
					}
					NextStep : {
						stepTime = this.m_stepSize - time;
						// With a hit inside the remaining time, the unit moves to 1e-10 before the
						// impact; otherwise it moves over the rest of the step, and minTime
						// becomes -1 to mark that no impact follows.
						if (minVert >= 0
							&& minTime < stepTime){
							stepTime = minTime - 1e-10;
						} else {
							minTime = -1.0;
						}
				
				
						// Every vertex of the unit moves with its own velocity, which
						// updateVelocities derived from the shared rigid motion.
						for (i = 0; i < ruObj.m_vertices.m_data.length; i++) {
							for (j = 0; j < this.m_geomDim; j++) {
								this.m_geomVertex[ruObj.m_vertices.m_data[i]].m_data[j] += stepTime * this.m_geomVelocity.m_data[this.m_geomDim * ruObj.m_vertices.m_data[i] + j];
							}
						}
						time += stepTime;
						
				// rigidunit impact analysis
						if (minTime != -1) {
				    	if (m_collSurface.hasTagElement(minFace, 0) && minFace != m_lastCollidedMarkedFace){
				    		m_physGeom.invertEngines();
				    		m_lastCollidedMarkedFace = minFace;
				    	}

						vertex = minVert;
		    	    	// r is the lever arm from the unit center to the impact vertex, and rxN is
		    	    	// its cross product with the face normal, written out for three
		    	    	// coordinates.
		    	    	r.copy(this.m_geomVertex[vertex]);
		    	    	r.sub(ruObj.m_center);
		    	    	r_len = r.length();
		    	    	rxNlen = 0;
		    	    	rxN.m_data[0] = r.m_data[1]*this.m_collNormal[minFace].m_data[2] 
		    	    	               - r.m_data[2]*this.m_collNormal[minFace].m_data[1];
		    	    	rxNlen+=rxN.m_data[0]*rxN.m_data[0];
		    	    	rxN.m_data[1] = r.m_data[2]*this.m_collNormal[minFace].m_data[0] 
		    	    	               - r.m_data[0]*this.m_collNormal[minFace].m_data[2];
		    	    	rxNlen+=rxN.m_data[1]*rxN.m_data[1];
		    	    	rxN.m_data[2] = r.m_data[0]*this.m_collNormal[minFace].m_data[1] 
		    	    	               - r.m_data[1]*this.m_collNormal[minFace].m_data[0];
		    	    	rxNlen+=rxN.m_data[2]*rxN.m_data[2];
		    	    	rxNlen = Math.sqrt(rxNlen);
		    	    	// v_omega becomes the velocity of the impact vertex under the rigid
		    	    	// motion: the momentum matrix applied to r plus the translational
		    	    	// velocity.
		    	    	v_omega.copy(r);
		    	    	v_omega.leftMultMatrix(ruObj.m_momentum);
		    	    	v_omega.add(ruObj.m_velocity);

						// solution : p_w
						
						s = v_omega.dot(m_collNormal[minFace]);
						v_trans_N = ruObj.m_velocity.dot(m_collNormal[minFace]);
						
						// If the point velocity is almost tangent while the unit translates along
						// the normal, the unit gains |v_trans_N| along the normal; if both are
						// below 1e-10, a push of 1e-10 along the normal is added instead.
						if (Math.abs(s) < Math.abs(1e-10 * v_trans_N)) {

							for (i = 0; i < m_geomDim; i++) 
								ruObj.m_velocity.m_data[i] += Math.abs(v_trans_N)*m_collNormal[minFace].m_data[i];		    
						} else if (Math.abs(s) < 1e-10 
										&& Math.abs(v_trans_N) < 1e-10) {
							for (i = 0; i < m_geomDim; i++) 
								ruObj.m_velocity.m_data[i] += 1e-10*m_collNormal[minFace].m_data[i];		    
						} else {
							if (s==0.)
			    	    		p_w = 0.;
			    	    	else {
			    	    		// With rxN zero and 4 vertices, p_w is 1/4, then -2s / (1/4) =
			    	    		// -8s, and the division by 4 gives -2s, which reverses the normal
			    	    		// component s of the point velocity.
			    	    		p_w = r_len * rxNlen * rxNlen * rxNlen;
				    	    	if (p_w > 1e-10
				    	    			|| p_w < -1e-10){
			    	    			tmp.copy(rxN);
				    	    		tmp.leftMultMatrix(ruObj.m_inertiaMoment);
				    	    		p_w /= tmp.dot(rxN);
				    	    	}
				    	    		p_w += 1./ruObj.m_vertices.m_data.length;
					    	    	p_w = -2.* s / p_w;
			    	    	}
			    	    	p_w /= ruObj.m_vertices.m_data.length;
								
			    	    	// tmp = p_w * normal - 0.5 * (v_omega - s * normal): the normal
			    	    	// impulse plus a halving of the tangential point velocity, added to
			    	    	// the translational velocity.
			    	    	tmp.copy(m_collNormal[minFace]);
			    	    	tmp.multScalar(s);
			    	    	v_omega.sub(tmp);
			    	    	v_omega.multScalar(-0.5);
			    	    	tmp.copy(m_collNormal[minFace]);
			    	    	tmp.multScalar(p_w);
			    	    	tmp.add(v_omega);
			    	    	ruObj.m_velocity.add(tmp);
			
							// The part of tmp orthogonal to r changes the momentum by the
							// antisymmetric (FOrth r^T - r FOrth^T) / |r|^2; e.g. r = (1,0,0) and
							// tmp = (0,2,0) add 2 at [1][0] and -2 at [0][1], so the matrix times
							// r gains (0,2,0).
							r_len2 = r_len*r_len;
			    	    	r_pw = 0.;
			    	    	for (i = 0; i < m_geomDim; i++)
			    	    		r_pw += r.m_data[i]*tmp.m_data[i];
			
			    	    	b = r_pw / r_len2;

							FOrth.setConstant(0.);
			    	    	for (i = 0; i < m_geomDim; i++) 
			    	    		FOrth.m_data[i] = tmp.m_data[i] - b * r.m_data[i];

			    	    	for (i = 0; i < m_geomDim; i++) {
			    	    		for (j = 0; j < m_geomDim; j++) {
			    	    			ruObj.m_momentum.m_data[i][j] += (FOrth.m_data[i]*r.m_data[j] - r.m_data[i]*FOrth.m_data[j])/r_len2;
			    	    		}
			    	    	}
			    	    	
						}
						// Vertex velocities follow the new rigid motion before the next pass
						// searches for collisions.
						updateVelocities(ruObj);
					}
					}
				}
		}

		/**
		 * Turns the per-vertex forces of a unit into rigid motion. The velocity becomes friction
		 * times its old value minus the mean gradient; the momentum becomes friction times its old
		 * value plus the mean antisymmetric contribution of each force's part across its lever
		 * arm. Scaling by n first and by 1/n last leaves the old values damped only by friction: n
		 * = 4, friction 0.99, velocity 1 and gradients summing to 0.4 give (3.96 - 0.4) / 4 =
		 * 0.89.
		 */
		private void constrainRigidUnit(PgRigidUnit ru, boolean calculateAll) {
			int v, vertex, i, j;
			
			// energy gradient
			ru.m_momentum.multScalar(m_friction * ru.m_vertices.m_data.length);
			ru.m_velocity.multScalar(m_friction * ru.m_vertices.m_data.length);
			// The center is the mean of the unit's entries in m_coord and is recomputed only when
			// calculateAll is set.
			if (calculateAll){
				ru.m_center.setConstant(0.);
			}
			for (v = 0; v < ru.m_vertices.m_data.length; v++) {
				vertex = ru.m_vertices.m_data[v];
				for (i = 0; i < m_geomDim; i++) {
					if (calculateAll){
						// An index outside m_coord or m_gradient drops that vertex's contribution
						// instead of ending the step.
						try {
							ru.m_center.m_data[i] += m_coord.m_data[m_geomDim * vertex + i];
							ru.m_velocity.m_data[i] -= m_gradient.m_data[m_geomDim * vertex + i];
						} catch (ArrayIndexOutOfBoundsException e) {
						}
					}
				}
			}
			ru.m_center.multScalar(1. / ru.m_vertices.m_data.length);
			ru.m_velocity.multScalar(1.0 / ru.m_vertices.m_data.length);
			double xSLen, xS_a, xS_xS, b;
			// Lever arms use the current vertex positions, measured against the center taken from
			// m_coord.
			for (v = 0; v < ru.m_vertices.m_data.length; v++) {
				vertex = ru.m_vertices.m_data[v];
				xSLen = 0.;
				xS_a = 0.;
				xS_xS = 0.;
				for (i = 0; i < m_geomDim; i++) {
					xS.m_data[i] = this.m_geomVertex[vertex].m_data[i] - ru.m_center.m_data[i];
					xSLen += xS.m_data[i] * xS.m_data[i];

					xS_a -= xS.m_data[i] * m_gradient.m_data[m_geomDim * vertex + i];
					xS_xS += xS.m_data[i] * xS.m_data[i];
				}
        
				// xS_a is the force -gradient projected onto the lever arm and xS_xS the squared
				// arm length; b splits the force into a part along the arm and FOrth across it.
				b = 0.;		
				if (xS_xS != 0.)
					b = xS_a / xS_xS;
              
				FOrth.setConstant(0.);
				for (i = 0; i < m_geomDim; i++) {
					FOrth.m_data[i] = -m_gradient.m_data[m_geomDim * vertex + i] - b * xS.m_data[i];	
				}

				// A vertex sitting exactly at the center has no lever arm and adds no rotation.
				if (xS_xS != 0.) {
					for (i = 0; i < m_geomDim; i++) {
						for (j = 0; j < m_geomDim; j++) 
							ru.m_momentum.m_data[i][j] += (FOrth.m_data[i]*xS.m_data[j] - xS.m_data[i]*FOrth.m_data[j])/xS_xS;
					}
				}
			}
			
			ru.m_momentum.multScalar(1. / ru.m_vertices.m_data.length);
			// Vertex velocities are rebuilt at once so the collision search sees the constrained
			// motion.
			updateVelocities(ru);
		}

	/**
	 * Sets each unit vertex velocity to the unit velocity plus the momentum matrix times the
	 * vertex's offset from the center; the offset comes from m_coord, the positions at the start
	 * of the step, not from the vertices as they move.
	 */
	private void updateVelocities(PgRigidUnit ru) {

		m_geomVertex = m_physGeom.m_geometry.getVertices();
		m_geomVelocity = m_physGeom.m_vertexVelocity;

		int vertex;
		 for (int v = 0; v < ru.m_vertices.m_data.length; v++) {
			vertex = ru.m_vertices.m_data[v];
			 for (int i = 0; i < m_geomDim; i++) {
				m_geomVelocity.m_data[m_geomDim * vertex + i] = ru.m_velocity.m_data[i];
				
				for (int j = 0; j < m_geomDim; j++) 
			   	   	m_geomVelocity.m_data[m_geomDim * vertex + i] += ru.m_momentum.m_data[i][j]*(m_coord.m_data[m_geomDim*vertex+j] - ru.m_center.m_data[j]);
			}
		}
	}

	/**
	 * Adds a drag along each element normal to the already scaled gradient. For an element with n
	 * corners and normal velocities u_i, p is the sum of |u_i| * u_j over all pairs divided by
	 * n^2, which is mean |u| times mean u, so its sign follows the mean normal motion; u = 1, 1, 1
	 * gives p = 1. Each corner gets normal * p * elementFriction * stepSize^2, which step then
	 * subtracts from its velocity. Geometries that are not a PgPhysicalElementSet are left
	 * unchanged with a warning.
	 */
	public void applyElementFriction(){
		if (!(m_physGeom instanceof PgPhysicalElementSet)){
			PsDebug.warning("Surface must derive from PgPhysicalElementSet to "
					+ "apply element friction");
			return;
		}
		PgPhysicalElementSet geom = (PgPhysicalElementSet)m_physGeom;
	
		PiVector elements[] = geom.m_elementSet.getElements();
		int numElements = elements.length;
		
		PdVector[] normals = geom.m_elementSet.getElementNormals();
		// Normals are created on demand if the element set has none.
		if (normals == null){
			geom.m_elementSet.assureElementNormals();
			normals = geom.m_elementSet.getElementNormals();
		}
		
		for (int f = 0; f < numElements; f++) {
			int elemLen = elements[f].getSize();
			if (elemLen > 0) {
				double p = 0.;
				for (int i = 0; i < elemLen; i++) {
					int vi3 = m_geomDim * elements[f].m_data[i];
					double ui = 0.;
    		 		for (int k = 0; k < m_geomDim; k++){
    		 			ui += normals[f].m_data[k] 
    		  					* geom.m_vertexVelocity.m_data[vi3 + k]; 
	    		 	}
    		 		ui = Math.abs(ui);

					for (int j = 0; j < elemLen; j++) {
						int vj3 = m_geomDim * elements[f].m_data[j];
						double uj = 0.;
	    		 		for (int k = 0; k < m_geomDim; k++){
	    		 			uj += normals[f].m_data[k] 
	    		  					* geom.m_vertexVelocity.m_data[vj3 + k]; 
		    		 	}
	    		 		p += ui*uj;
					}
				}
				p /= (double) (elemLen * elemLen);
				
				for (int i = 0; i < elemLen; i++) {
						int v3 = m_geomDim * elements[f].m_data[i];
		 		   		for (int k = 0; k < m_geomDim; k++){
		 		   			// Corners shared by several elements collect the drag of each of them.
		 		   			m_gradient.m_data[v3 + k] += normals[f].m_data[k] 
		 		   			                       * p * m_elementFriction * m_stepSize * m_stepSize; 
			    		 }
			    	}
			}
		}
	}
	
	/**
	 * Start iteration process.
	 */
	public synchronized void startIteration() {
		// Cleared before starting, so an earlier stop request neither ends the new loop nor a running one.
		m_bIsStopped = false;
		// If a loop is already running, no second thread is made, and the cleared stop flag lets
		// that loop continue.
		if (!m_bIsRunning) {
			m_bIsRunning = true;
			// start new thread
			m_thread = new Thread(this,
					"JavaView: Energy Iteration");
			m_thread.setPriority(java.lang.Thread.NORM_PRIORITY);
			m_thread.start();
		}
	}

	/**
	 * Stop iteration.
	 */
	public void stopIteration() {
		// This only requests the end: the loop finishes its current frame, including any sleep,
		// and run then clears m_bIsRunning; nothing waits for the thread.
		m_bIsStopped = true;
	}
	
	/**
	 * Run method takes care of the calculation time for each intermediate step.
	 * In debug mode each frame lasts at least one second; otherwise frames are
	 * paced by the frame rate.
	 */
	public void run() {
		// Set here as well, so a direct call of run also reports as running.
		m_bIsRunning = true;
		// In debug runs every frame is padded to at least 1000 ms; otherwise frames are paced by
		// m_frameRate.
		if (m_bDebugRun) {
			try {
				while (!m_bIsStopped) {
					m_date = new Date();
					long prevTime = m_date.getTime();
					if (m_physGeom != null){
						// Steps per frame are read each frame, so a changed property applies from
						// the next frame on.
						int n = m_sIterationsPerFrame.getValue();
						for (int i = 0; i < n; i++)
							step();
					}
					// This object as the event matches no branch of update and goes to the
					// superclass update, once per frame.
					update(this);
					m_date = new Date();
					long currTime = m_date.getTime();
					long duration = currTime - prevTime;
					if (duration < 1000) {
						Thread.sleep(1000 - duration);
					} else
						Thread.yield();
				}
			} catch (InterruptedException e) {
				PsDebug.warning("Process interrupted "
								+ "(e.getMessage())");
			}
		} else {
			m_date = new Date();
			long time = m_date.getTime();
			// estTime is the scheduled end of the current frame.
			long estTime = time + m_frameRate;
			try {
				while (!m_bIsStopped) {
					if (m_physGeom != null){
						int n = m_sIterationsPerFrame.getValue();
						for (int i = 0; i < n; i++)
							step();
					}
					m_date = new Date();
					time = m_date.getTime();
					// Ahead of schedule, the thread sleeps until estTime. Behind schedule, the
					// actual frame length goes to m_frameRateField and the schedule restarts from
					// now, so the delay does not pile up; frame time 5, estTime 1005 and now 1012
					// record 12 and set the next end to 1017.
					if (estTime > time) {
						Thread.sleep(estTime - time);
					} else {
						m_frameRateField = m_frameRate + time
								- estTime;
						estTime = time;
						Thread.yield();
					}
					estTime += m_frameRate;
					update(this);
				}
			} catch (InterruptedException e) {
				PsDebug.warning("Process interrupted "
								+ "(e.getMessage())");
			}
		}
		// Cleared when the stop flag or an interrupt ends the loop, which lets startIteration
		// create a new thread.
		m_bIsRunning = false;
	}

	/**
	 * Returns information, if the iterator is active.
	 */
	public boolean isRunning() {
		return m_bIsRunning;
	}

	/**
	 * Dispatches on which object changed and returns true for the events handled here; every other
	 * event goes to the superclass.
	 */
	public boolean update(Object event) {
		if (event == m_sFriction || event == m_sStepSize){
			m_stepSize = m_sStepSize.getValue();
			// m_stepSize is stored first because the friction multiplier depends on it: friction 0
			// gives 1, so no damping; friction 0.9 with step 0.001 gives about 0.9977; friction 1
			// gives 0 for any positive step.
			m_friction = Math.pow(1.0 - m_sFriction.getValue(), m_stepSize);
			// Frame time in milliseconds is 1000 * steps per frame * step size, the simulated time
			// per frame; 5 steps of 0.001 give 5.
			m_frameRate = (long) (1000 * m_sIterationsPerFrame.getValue() * m_stepSize);			
			m_frameRateField = m_frameRate;
			return true;
	    } else
	    if (event == m_sElementFriction) {
			m_elementFriction = m_sElementFriction.getValue();
			return true;
		} else 
	    if (event == m_sIterationsPerFrame){
			// A new step count changes only the frame time, using the stored step size.
			m_frameRate = (long) (1000.0 * m_stepSize * m_sIterationsPerFrame.getValue());
			m_frameRateField = m_frameRate;
			return true;
	    } else 
      if (event != null && event == m_physGeom){
			// A change of the iterated geometry rebuilds its element normals when it is an element
			// set, since element friction reads them.
			if (m_physGeom.m_geometry != null && m_physGeom instanceof PgPhysicalElementSet){
				((PgPhysicalElementSet)m_physGeom).m_elementSet.makeElementNormals();
	    	}
			return true;
        } else 
      if (event != null && event == m_collSurface){
			// Collision tests read the stored normals, so they are rebuilt on every change of the
			// collision surface.
			m_collSurface.makeElementNormals();
			return true;
      } else 
		return super.update(event);
	}
	
	/**
	 * Method to called when iterated vector and geometry (surface) are reset.
	 */
	public void reset(){
		// Clearing the last marked face lets the next hit of any face tagged 0 invert the engines
		// again.
		m_lastCollidedMarkedFace = -1;
	}
	
}
