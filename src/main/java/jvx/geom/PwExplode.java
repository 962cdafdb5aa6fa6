package jvx.geom;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

import jvx.project.PjWorkshop;

/**
 * An animation for explosion of an object.<br>
 * The surface will expand with random expansion speeds in every element.
 * 
 * The speed is compared with the size of the object.<br>
 * In addition the object rotates with certain speed which also is compared to the
 * size of the object.<br>
 * 
 * The gravity pulls downwards in screen coordinates.<br>
 *
 */
public class PwExplode extends	PjWorkshop
								implements PsTimeListenerIf {

	// ****************************************************************
	// Attributes
	// ****************************************************************

	/**
	 * The animation.
	 */
	public PsAnimation			m_anim;

	/** for each element one direction */
	private PdVector[]			m_expDirection;

	/** for each element the center */
	private PdVector[]			m_elCenter;

	/** The initial speed of one element */
	private PdVector			m_initialSpeed;
	
	/** The rotation of one element */
	private PdVector			m_rotation;

	/** First direction of each element frame, orthogonal to the rotation axis */
	private PdVector[]			m_direction1;
	
	/** Second direction of each element frame, orthogonal to the rotation axis */
	private PdVector[]			m_direction2;
	
	/** The rotation axis of each element */
	private PdVector[]			m_rotationAxis;
	
	/** The initial coordinates of the vertices relative to element center */
	private PdVector[]			m_relCoord;

	/** The base speed of explosion */
	private double				m_speed;

	/** The base g of explosion */
	private double				m_gravity = .00981; // = accelleration of gravity, pointing down
	
	/** The base speed of rotation */
	private double				m_rotationSpeed;

	/** The aberration of expansion direction from element normal */
	private double				m_normalAberration= .05;
	
	/** The size of the geometry */
	private double				m_geomSize;

	/** The duration of one complete explosion */
	private double				m_insideTime = 50.0;




	// ****************************************************************
	// Constructors and Initializers
	// ****************************************************************

	/**
	 * Constructor for PwExplode.
	 */
	public PwExplode() {
		super(PsConfig.getMessage(48016));
		m_anim = new PsAnimation();
		m_anim.setName(PsConfig.getMessage(48003));
		m_anim.setRepeat(0);
		m_anim.setSpeedType(0);
		m_anim.addTimeListener(this);
		// The upper bound 50 must match the divisor 50.0 in setTime(double); change both together.
		m_anim.setTimeInterval(0, 50, 1, 5);
	}


	/**
	 * Reset the data.
	 */
	public void reset() {
		super.reset();

		// Initialize geometry.
		m_geom.copy(m_geomSave);
		// The size is read after restoring the saved geometry, so repeated resets start from the
		// same shape.
		m_geomSize = m_geom.getDiameter();

		// set initial speed, use same value for all elements.
		m_speed= .2*m_geomSize;
		
		// set gravity strength
		m_gravity = .00981; // = accelleration of gravity, pointing down
		
		// compute direction of geometry and give the initial speed
		//	a direction towards outside of geometry
		//	a small deviation in direction
		// compute simple kinematics, no fluid dynamics involved

		// first compute direction of gravity: is down in screen.
		PvDisplay	disp = (PvDisplay) getDisplay();
		// Without a display, m_insideTime keeps its previous value (50 initially, which gives a
		// time scale of 1).
		if (disp != null) {
			PdMatrix	a = new PdMatrix (4);
			a = disp.getTransMatrix(128);
			PdVector downDirection= new PdVector (0, -1, 0, 0);
			downDirection.leftMultMatrix(a);
			// w = 0 makes this a direction, so the translation part of the matrix adds nothing;
			// only x, y and z are kept.
			downDirection= new PdVector (downDirection.m_data[0],downDirection.m_data[1],downDirection.m_data[2]);
			
			/* Compute the time needed to get the size of the object downside. */
			double ds = 10 * downDirection.length();
			
			/* The time needed for the initial speed to reverse. */
			double p = m_speed/(m_gravity*m_geomSize);
			
			// Positive root of the fall equation (g'/2)t² - m_speed*t - ds = 0, where g' =
			// m_gravity*m_geomSize. For example, m_geomSize 1 and a down vector of length 1 give p
			// ≈ 20.4 and a duration of about 69.9.
			m_insideTime = p + Math.sqrt(p*p + 2*ds/(m_gravity*m_geomSize));
		}
		
		// add rotation
		m_rotationSpeed = .5;

		// compute averaged unit normal for every element
		PgElementSet elSet = (PgElementSet)m_geom;
		// make some working copy, shrink or invert or so.
		elSet.showBoundaries(false);
		// The normals, centers and relative coordinates below all come from the geometry as this
		// call leaves it.
		PwModel.shrink(elSet, 1);
		
		elSet.makeElementNormals();
		
		int noe = elSet.getNumElements();
		m_expDirection = new PdVector[noe];
		PdVector randomDirection= new PdVector (3);
		for	(int i = 0; i < noe; i++) {
			// get a small random different "direction" for normal
			do {
				randomDirection.m_data[0] = Math.random();
				randomDirection.m_data[1] = Math.random();
				randomDirection.m_data[2] = Math.random();
			} while	(randomDirection.sqrLength() < 0.01);
			randomDirection.normalize();
			// A 95/5 blend of normal and random direction. The result is not normalized.
			m_expDirection[i] = PdVector.blendNew(1-m_normalAberration,elSet.getElementNormal(i), 
											  m_normalAberration,randomDirection);
		}
		
		// compute initial coordinates of all elements
		m_elCenter = new PdVector[noe];

		// compute initial speed, rotation and coordinate system
		m_initialSpeed = new PdVector (noe);
		m_rotation = new PdVector (noe);
		
		m_rotationAxis = new PdVector[noe];
		m_direction1 = new PdVector[noe];
		m_direction2 = new PdVector[noe];
		// initial coordinates of vertices
		m_relCoord=new PdVector[elSet.getNumVertices()]; // array has length number of vertices

		PdVector diff= new PdVector (3);
		
		for	(int i = 0; i < noe; i++) {
			// get a small random different "direction" for initial speed and rotation
			m_initialSpeed.m_data[i]= Math.random()*m_speed;
			// Each element gets a speed in [0, m_speed) and an angular speed in [0,
			// m_rotationSpeed).
			m_rotation.m_data[i]= Math.random()*m_rotationSpeed;
			
			// get the element-center
			m_elCenter[i] = new PdVector(3);
			m_elCenter[i].setConstant(0);

			// compute the center of each element as initial origin of each element
			PiVector el= elSet.getElement(i);

			for	(int j=0; j<el.getSize(); j++) {
				m_elCenter[i].add(elSet.getVertex(el.m_data[j]));
			}

			// An element with no vertices would divide by zero here.
			m_elCenter[i].multScalar(1/(double)el.getSize());

			//================================= making the coordinate frames ==========================
			
			// choose a random rotation axis
			m_rotationAxis[i] = new PdVector(3);
			do {
				m_rotationAxis[i].m_data[0] = Math.random();
				m_rotationAxis[i].m_data[1] = Math.random();
				m_rotationAxis[i].m_data[2] = Math.random();
			} while	(m_rotationAxis[i].sqrLength() < 0.01);
			m_rotationAxis[i].normalize();
			// compute a normal to the rotation vector
			m_direction1[i]= PdVector.normalToVectorNew(m_rotationAxis[i]);
			
			// compute the third direction
			m_direction2[i]= PdVector.crossNew(m_rotationAxis[i],m_direction1[i]);
			
			//	set the initial positions
			for	(int j=0; j<el.getSize(); j++) {
				// get the coordinates of vertex el.m_data[j] relative to center of element
				int vertNr= el.m_data[j];
				diff= PdVector.subNew(elSet.getVertex(vertNr),m_elCenter[i]);
				
				// the  "center" of the vertex coordinate system is the element-center
				
				//=========== get the relative coordinates
				m_relCoord[vertNr]= new PdVector(3);
				// Coordinates in the element frame (axis, direction1, direction2). setTime
				// rebuilds the vertex from them, which is only exact if the frame is orthonormal.
				m_relCoord[vertNr].m_data[0]= PdVector.dot(diff,m_rotationAxis[i]);
				m_relCoord[vertNr].m_data[1]= PdVector.dot(diff,m_direction1[i]);
				m_relCoord[vertNr].m_data[2]= PdVector.dot(diff,m_direction2[i]);

			}
			
		}
		
	}
	
	/**
	 * Do we have an animation.
	 */
	public boolean hasAnimation() {
		return true;
	}

	/**
	 * Set the animation.
	 */
	public void setAnimation(PsAnimation anAnimation) {
		m_anim= anAnimation;
	}
	/**
	 * Get the associated animation.
	 */
	public PsAnimation getAnimation() {
		return m_anim;
	}


	// ****************************************************************
	// Public
	// ****************************************************************
	/**
	 * Set speed of explosion.
	 */
	public void setSpeed(double speed) {
		m_speed= speed;
	}

	/**
	 * Get speed of explosion.
	 */
	public double getSpeed() {
		return m_speed;
	}

	/**
	 * Set gravity of explosion.
	 */
	public void setGravity(double gravity) {
		m_gravity= gravity;
	}

	/**
	 * Get gravity of explosion.
	 */
	public double getGravity() {
		return m_gravity;
	}

	/**
	 * Set rotationSpeed of explosion.
	 */
	public void setRotationSpeed(double rotationSpeed) {
		m_rotationSpeed= rotationSpeed;
	}

	/**
	 * Get rotationSpeed of explosion.
	 */
	public double getRotationSpeed() {
		return m_rotationSpeed;
	}


	/**
	 * Get the name in multiple languages.
	 * @return String name
	 */
	public String getName() {
		return PsConfig.getMessage(48004);
	}

	// ****************************************************************
	// Implementation of jv.anim.PsTimeListenerIf
	// ****************************************************************

	/**
	 * Receive a time event from the animation.
	 * @param timeEvent PsTimeEvent
	 * @return boolean
	 */
	public boolean setTime(PsTimeEvent timeEvent) {
		return setTime(timeEvent.getTime());
	}
	
	/**
	 * Set the time of the animation.
	 * @return boolean
	 */
	public boolean setTime(double time) {
		// the complete duration of one explosion
		time*= m_insideTime/50.0;
		
		// first compute direction of gravity: is down in screen.
		PvDisplay	disp = (PvDisplay) getDisplay();

		PdVector down4= new PdVector (0, -1, 0, 0);
		if (disp != null) {
			PdMatrix	a = new PdMatrix (4);
			a = disp.getTransMatrix(128);
			down4.leftMultMatrix(a);
		}
		PdVector downDirection= new PdVector (down4.m_data[0],down4.m_data[1],down4.m_data[2]);
			
		downDirection.normalize();
		// Scaling down by the geometry size keeps gravity relative to the object, as g*m_geomSize
		// does in reset().
		downDirection.multScalar(m_geomSize);
		
		// set the vertices
		int dim=3;
		PdVector vertex = new PdVector(dim);
		
		PdVector p = new PdVector(dim);
		// this vector stores the current center of each element, to be derived from series and initial
		
		double dcos;
		double dsin;
		
		int noe = ((PgElementSet)m_geom).getNumElements();

		for	(int i = 0; i < noe; i++) {
			
			// compute the center of each element, must be computed one multiple of speed in one direction
			p.blendBase(m_elCenter[i], time*m_initialSpeed.m_data[i],m_expDirection[i]);
			// add the modifier for falling down due to gravity
			p.blendBase(p,time*time*m_gravity/2.0,downDirection);
	
			PiVector el=m_geom.getElement(i); 
			
			int elSize=el.getSize();
			// compute rotation
			double arg= m_rotation.m_data[i]*time;

			dcos=Math.cos(arg);
			dsin=Math.sin(arg);
			
			for	(int j=0; j<elSize; j++) {
				// get all vertices of the element
				int vertNr= el.m_data[j];
				// change base to global coordinates
				vertex.blendBase(p, m_relCoord[vertNr].m_data[0], m_rotationAxis[i]);
				// This rotates the (y, z) coordinates about the element's axis by arg: y' = cos*y
				// - sin*z and z' = sin*y + cos*z. The component along the axis stays fixed.
				vertex.blendBase(vertex,
					      dcos*m_relCoord[vertNr].m_data[1]-dsin*m_relCoord[vertNr].m_data[2],
					      m_direction1[i]);
				vertex.blendBase(vertex,
					      dsin*m_relCoord[vertNr].m_data[1]+dcos*m_relCoord[vertNr].m_data[2],
					      m_direction2[i]);
					
				// note that if vertices are in the same element they are updated twice, no harm done
					m_geom.setVertex(vertNr,vertex);
				}
		}
		return m_geom.update(m_geom);
	}

	/**
	 * Stop the running animation.
	 */
	public void cancel() {
		m_anim.stop();
		super.cancel();
	}

	/**
	 * Remove Animation Panel and Time Listener.
	 */
	public void close() {
		m_anim.stop();
		// Removing the listener keeps time events from reaching the workshop after it closes.
		m_anim.removeTimeListener(this);
		super.close();
	}
}
