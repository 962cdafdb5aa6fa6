package devEZ.projects.templates;

import devEZ.tools.Stopwatch;

import jv.geom.PgPointSet;

import jvx.project.PjWorkshop;

/**
 * This workshop is to add some pieces of code to create a template for a
 * workshop.
 *
 */
public class PwTemplate extends PjWorkshop {

	protected int value_int;
	protected double value_double;

	public PwTemplate(String aName) {
		super(aName);
	}

	/**
	 * The stopwatch starts when it is created, so the time it reports covers the display update of
	 * m_geom.
	 */
	public void do_something() {
		Stopwatch t = new Stopwatch();

		PgPointSet pts_ = (PgPointSet) m_geom;

		m_display.update(m_geom);

		t.getTimeSinceStart("end", false);

	}

	/**
	 * Called from the panel's update on each slider change.
	 */
	public void setValue_int(int value_int) {
		this.value_int = value_int;
	}

	public void setValue_double(double value_double) {
		this.value_double = value_double;

	}

}
