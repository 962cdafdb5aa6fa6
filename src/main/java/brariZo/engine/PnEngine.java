package brariZo.engine;

import brariZo.physical.PgPhysicalGeometry;

import jv.object.PsObject;
import jv.object.PsPanel;
import jv.vecmath.PdVector;

/** Parent of all energy engines. Variation of angles in the edge stars of a geometry 
 * to alter its local coordinates in a given time span.
 */
public class PnEngine extends PsObject {
	// (a) reference to a particular geometry
	protected  PgPhysicalGeometry m_geom;

	// (b) direction of work
	protected  int		m_dir;

	// (c) duration of cycle
	protected  double	m_period;

	// (d) index of phase difference to another engine
	protected  double	m_phase;

	// (e) time running modulo period
	protected  double	m_time;

	/** Construct engine with default period and phase.
	 */
	public PnEngine() {
		this(10,0);
	}

	public PnEngine(PnEngine e) {
		m_period = e.m_period;
		m_time = e.m_time;
		m_phase = e.m_phase;
		m_geom = e.m_geom;		// (a) beware: only reference copied
		m_dir = e.m_dir;
	}

	public PnEngine(double period, double phase) {
		// m_time must be zero first because setPhase shifts the time by the change in phase,
		// giving m_time = phase % period.
		m_time = 0;
		m_period = period;
		setPhase(phase);
		m_geom = null;	// (a)
		m_dir = 1;			// (b)
	}

	public Object clone() {
		return new PnEngine(this);
	}

	/**
	 * length of one cycle
	 * @param period
	 */
	public void setPeriodLength(double period) {
		m_period = period;
	}

	/**
	 * length of one cycle
	 * @return period
	 */
	public double getPeriodLength() {
		return m_period;
	}

	/**
	 * value between 0-period
	 * @param phase
	 */
	public void setPhase(double phase) {
		// Java % keeps the sign of the dividend, so the time can become negative. For example,
		// time 3 with the phase changed from 0 to 2 and period 10 gives time 5.
		m_time = (m_time + (phase-m_phase))%m_period;
		m_phase = phase;
	}

	/**
	 * value between 0-period
	 * @return phase
	 */
	public double getPhase() {
		return m_phase;
	}

	public boolean setGeometry(PgPhysicalGeometry geom) {
		m_geom = geom;
		return true;
	}


	public void step(double timeStep) {
		// With m_dir at -1 after invert, the time runs backwards and stays in (-period, 0].
		m_time = (m_time + m_dir*timeStep)%m_period;
	}


	public PdVector subEngineForces(PdVector coord, PdVector gradient) {
		return gradient;
	}

	public void reset() {
		// The time is set to the phase without reducing it modulo the period.
		m_time = m_phase;
	}

	public void invert() {
		m_dir = -m_dir;
	}

	public void copy(PnEngine e) {
		m_period = e.m_period;
		m_phase = e.m_phase;
		m_time = e.m_time;
		// m_dir is copied too, so an engine from copyNew runs in the same direction.
		m_dir = e.m_dir;
		m_geom = e.m_geom;
	}

	public PnEngine copyNew() {
		PnEngine e = new PnEngine();
		e.copy(this);
		return e;
	}
	
	public PsPanel getAdjustmentPanel(){
		return new PsPanel();
	}
	
}
