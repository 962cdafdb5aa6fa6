package jvx.geom;

import java.awt.Color;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

import jvx.numeric.PnStraightestGeodesic;
import jvx.project.PjWorkshop;

//-------------------------------------------------------------------------
public class PwGeodesicFlow extends PjWorkshop implements PsTimeListenerIf
                                                        , PvPickListenerIf
{

	// ****************************************************************
	// Attributes
	// ****************************************************************

	private PgElementSet				m_elementSet;
    private PsAnimation                 m_animation;

    /**
     *  the point from which we are spawning the particles.
     */
    private final PdBary                m_spawnPoint;
    private double                      m_firstEdgeLength;

    private PnStraightestGeodesic       m_exp;
    /** particle positions */
    private PgPointSetOnElementSet		m_particles;
    /** particle ages */
    private double[]                    m_age;
    /** particle directions */
    private PdBaryDir[]                 m_velocity;

	private boolean						m_bSetHueColors;
    
	// input parameters
	protected PuInteger						m_maxNumParticles = new PuInteger("Num Particles", this);
	protected PuDouble						m_speed = new PuDouble("Speed", this);
	protected PuDouble						m_maxAge = new PuDouble("Life Time", this);
	protected PuDouble						m_emitInterval = new PuDouble("Emit Interval", this);

	// ****************************************************************
	// Constructors and Initializers
	// ****************************************************************

	//-------------------------------------------------------------------------
	public PwGeodesicFlow()
	{
		super("Geodesic Flow");

		m_animation = new PsAnimation();
		m_animation.setName("Animation");
		m_animation.setTimeInterval(0, 40, 1, 2);
		m_animation.setRepeat(1);
		m_animation.addTimeListener(this);

		m_spawnPoint = new PdBary(0, 1., 0., 0.);

		// initialize only for this exact class, not for subclasses
		if (getClass() == PwGeodesicFlow.class) {
			init();
		}
	}

	//-------------------------------------------------------------------------
	public void init()
	{
		super.init();

		m_bSetHueColors = true;

		// let the user set the allowed number of particles
		m_maxNumParticles.setDefBounds(100,20000,100,2000);
		m_maxNumParticles.setDefValue(5000);
		m_maxNumParticles.init();

		m_speed.setDefBounds(0,0.5,0.001,0.01);
		m_speed.setDefValue(0.01);
		m_speed.init();

		m_maxAge.setDefBounds(10,100,1,10);
		m_maxAge.setDefValue(40);
		m_maxAge.init();

		m_emitInterval.setDefBounds(1,10,1,10);
		m_emitInterval.setDefValue(4);
		m_emitInterval.init();
	}
	//-------------------------------------------------------------------------
	/**
	 * The workshop is closed and the changes made to the geometry are
	 * finally accepted.
	 * The running animation is stopped.
	 */
	public void ok()
	{
		// stop animation
		m_animation.stop();
		m_animation.removeTimeListener(this);
		if(m_display!=null) m_display.removePickListener(this);

		super.ok();
	}

	//-------------------------------------------------------------------------
	/**
	 * Cancel the workshop. Stop the running animation and remove the
	 * particles from the display.
	 */
	public void cancel()
	{
		// stop animation.
		m_animation.stop();
		m_animation.removeTimeListener(this);

		// Particles added to the display in setDisplay or setGeometry are removed only on cancel;
		// ok() leaves them shown.
		if(m_display!=null && m_particles!=null) {
			m_display.removeGeometry(m_particles);
		}
		if(m_display!=null) m_display.removePickListener(this);

		super.cancel();
	}

	//-------------------------------------------------------------------------
	public void setDisplay(PvDisplayIf display)
	{
		super.setDisplay(display);
		if(m_display!=null) m_display.addPickListener(this);

		if(m_particles!=null && m_display!=null) {
			m_display.addGeometry(m_particles);
		}
	}

	//-------------------------------------------------------------------------
	/**
	 * Set the spawn point at the picked position and start the animation.
	 */
	public void pickInitial(PvPickEvent pos)
	{
		int elementInd = pos.getElementInd();
		if(elementInd<0) return;

		Object comp=pos.getGeometry();
		if(comp==null || comp!=m_elementSet) return;

		m_spawnPoint.copy(pos.getBary());
        // Velocity is TRIANGLE_EDGE[0] scaled by speed/m_firstEdgeLength, so particles move the
        // same distance per step regardless of element size.
        m_firstEdgeLength = PwBary.norm( m_elementSet, m_spawnPoint.m_elementInd, PdBaryDir.TRIANGLE_EDGE[0], true );
        // Below 1e-10 the edge length would blow up the velocity scaling.
        if( m_firstEdgeLength < 1e-10 ) {
            // Use a fixed edge length value in case there is no edge
            // adjacent to the spawning point inside the element.
            m_firstEdgeLength = 1.;
        }
		m_animation.start();
	}

    //-------------------------------------------------------------------------
    public int initialize()
    {
		int numParticles = getMaxNumParticles();

		// compute number of parallel waves
		double numWaves = Math.ceil(getMaxAge()/getEmitInterval());
		int particlesPerWave = (int)(numParticles/numWaves);

		// initialize particle positions
		m_particles.setNumVertices(numParticles);
		if ( m_bSetHueColors ) {
			m_particles.assureVertexColors();
			m_particles.showVertexColors(true);
		}
		m_age = new double[numParticles];
		m_velocity = PdBaryDir.realloc(m_velocity, numParticles, 3);

		int j=0;
		// Starting one below the life time makes the first wave reach maxAge and respawn on the
		// very first step.
		double currentAge = getMaxAge()-1;

		for(int i=0; i<numParticles; i++) {

			m_particles.setVertexBary(i, m_spawnPoint);

			// init the ages of this wave
			if(++j>particlesPerWave) {
				j=0;

				// next wave
				currentAge -= getEmitInterval();
			}
			m_age[i] = currentAge;
		}
		return numParticles;
    }

    //-------------------------------------------------------------------------
    /**
     * setTime() is a major method of this class.
     * It propagates the particles between time steps.
     */
    public boolean setTime(PsTimeEvent timeEvent)
    {
		if(m_spawnPoint==null) return super.update(this); // not initialized yet

		double maxAge = getMaxAge();
		double speed  = getSpeed();
        if( speed < 1e-10 ) {
            speed  = 1e-10; // Avoid division by zero.
        }

		// check number of particles
		int maxNumParticles = getMaxNumParticles();
		int numParticles = m_particles.getNumVertices();
		// Changes to the particle count take effect here on the next step, which is why update()
		// does nothing for m_maxNumParticles.
		if(numParticles!=maxNumParticles)
			numParticles=initialize();

		PdBary[] pointBary = m_particles.getVertexBary();
		for(int i = 0; i < numParticles; i++){

			PdBary particle = pointBary[i];

			m_age[i] += 1.;

			// On respawn, the same random number sets both the hue and the rotation angle 2π*rnd,
			// so a particle's color matches its direction.
			if (m_age[i] >= maxAge) {

				// kill
				m_age[i] = 0.;

				// respawn
				particle.copy( m_spawnPoint );

				// randomize velocity
				m_velocity[i].copyArray(PdBaryDir.TRIANGLE_EDGE[0]);
                // Re-scale the velocity.
				m_velocity[i].multScalar(speed/m_firstEdgeLength);
				double rnd = Math.random();

				if(m_bSetHueColors)
					m_particles.setVertexColor( i, Color.getHSBColor( (float)rnd, 1f, 1f ) );

                // Set random orientation.
                PwBary.rotateInElement( m_elementSet, m_spawnPoint.m_elementInd,
                                        m_velocity[i], 2.*Math.PI*rnd,
                                        m_velocity[i], false );
			}

            // Propagate particle along geodesic in straightest geodesic direction.
			m_exp.eval( particle, m_velocity[i], particle, m_velocity[i] );

		}

		// The barycentric positions have changed; the 3D vertex coordinates are recomputed from
		// them.
		m_particles.computeVertices();
		m_particles.update(null);
		return true;
    }
    //-------------------------------------------------------------------------
    public void setAnimation(PsAnimation anAnimation)
    {
        m_animation = anAnimation;
    }
    //-------------------------------------------------------------------------
    /**
     * Do we have an animation.
     */
    public boolean hasAnimation()
    {
        if(m_animation!=null) return true;
        else return false;
    }
    
//  -------------------------------------------------------------------------
    /**
     * Get the associated animation.
     */
    public PsAnimation getAnimation()
    {
        return m_animation;
    }

	// ****************************************************************
	// Implementation of PvPickListenerIf
    // unused pick events
	// ****************************************************************

	/**
	 * Pick vertex.
	 */
	public void pickVertex(PgGeometryIf vList, int index, PdVector coord) {
	}

	/**
	 * Drag vertex.
	 */
	public void dragVertex(PgGeometryIf vList, int index, PdVector coord) {
	}

	/**
	 * Drag on 3D graphics display background.
	 */
	public void dragDisplay(PvPickEvent pe) {
	}

	/**
	 * Pick on 3D graphics display background.
	 */
	public void pickDisplay(PvPickEvent pe) {
	}

	/**
	 * UnMark a set of selected vertices
	 */
	public void unmarkVertices(PvPickEvent pe) {
	}

	/**
	 * Mark a set of selected vertices
	 */
	public void markVertices(PvPickEvent pe) {
	}

	/**
	 * Select a sub-geometry
	 */
	public void selectGeometry(PgGeometryIf geom) {
	}

	public void dragInitial(PvPickEvent pe) {
		pickInitial(pe);
	}
    
    // ****************************************************************
    // Public
    // ****************************************************************

    //-------------------------------------------------------------------------
    public void setGeometry(PgGeometry geom)
    {
        // Other geometry types are rejected, and the workshop state stays unchanged.
        if(!(geom instanceof PgElementSet))
        {
            PsDebug.warning("geometry is no PgElementSet");
            return;
        }
        m_elementSet = (PgElementSet)geom;

        // set initial geometry
        super.setGeometry(geom);

        // ----

        PdVector[] boundingBox = geom.getBounds(); // [min, max]
        // Speed bounds follow the bounding box diagonal. For example, a diagonal of 2 gives a step
        // of 0.002, a range of 0.002 to 0.2 and a value of 0.01.
        double speedInc = boundingBox[1].dist(boundingBox[0])/1000.;
        m_speed.setBounds(speedInc, 100.0*speedInc, 2.*speedInc, 10.0*speedInc);
        m_speed.setValue(5.0*speedInc);

        // ----

        m_exp = new PnStraightestGeodesic( m_elementSet );

        // ----

        // init particles
        m_particles = new PgPointSetOnElementSet(m_elementSet);
        m_particles.setName("Particles");
        // Fewer than 30 particles are drawn larger.
        m_particles.setGlobalVertexSize(getMaxNumParticles()<30 ? 2. : 1.);
        m_particles.showVertexOutline(false);
        m_particles.showVertices(true);
        m_particles.setNumVertices(0);
        m_particles.showVertexColors(true);
        m_particles.update(null);

        if (m_display!=null) {
            m_display.addGeometry(m_particles);
        }

        // ----

        if( m_spawnPoint != null ) {
            m_firstEdgeLength = PwBary.norm( m_elementSet, m_spawnPoint.m_elementInd,
                                PdBaryDir.TRIANGLE_EDGE[0], true );
            if( m_firstEdgeLength < 1e-10 ) {
                m_firstEdgeLength = 1.;
            }
        }

		// update our Inspector
		super.update(this);
    }

    //-------------------------------------------------------------------------
    public void setEnabledHueColoring(boolean flag)
    {
        m_bSetHueColors = flag;
        if( flag && (m_particles != null) ) {
			m_particles.assureVertexColors();
            m_particles.showVertexColors(true);
        }
    }

    //-------------------------------------------------------------------------
    public int getMaxNumParticles()
    {
		return m_maxNumParticles.getValue();
    }

    //-------------------------------------------------------------------------
    public void setMaxNumParticles(int maxNumParticles)
    {
		m_maxNumParticles.setValue(maxNumParticles);
    }

    //-------------------------------------------------------------------------
    public double getMaxAge()
    {
		return m_maxAge.getValue();
    }

    //-------------------------------------------------------------------------
    public void setMaxAge(double maxAge)
    {
		m_maxAge.setValue(maxAge);
    }

	//-------------------------------------------------------------------------
    public double getEmitInterval()
    {
		return m_emitInterval.getValue();
    }

    //-------------------------------------------------------------------------
    public void setEmitInterval(double emitInterval)
    {
		m_emitInterval.setValue(emitInterval);
    }

    //-------------------------------------------------------------------------
    public double getSpeed()
    {
        return m_speed.getValue();
    }

    //-------------------------------------------------------------------------
    public void setSpeed(double speed)
    {
		m_speed.setValue(speed);
    }

	//-------------------------------------------------------------------------
    /**
     * As a PsUpdateIf, I must be able to receive a PsUpdateEvent.
     */
    public boolean update(Object event)
    {
		// Count and speed are read in setTime on the next step, so nothing needs to be rebuilt
		// here.
		if(event==m_maxNumParticles || event==m_speed) {
			// we assume particles are already initialized here
		} else if(event==m_maxAge) {
			// no, the number of waves may change
			initialize();
		} else if(event==m_emitInterval) {
			// no, the number of waves may change
			initialize();
		} else return super.update(event);

		return true;
    }
}
