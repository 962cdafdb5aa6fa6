package valdeTro.retargeting;

import valdeTro.PjRetargeting;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsObject;

/**
 * Base class of the retargeting modules of PjRetargeting. A module computes new gradients of the
 * input geometry, integrates them with the solver and writes the vertices into the output geometry.
 */
public abstract class RetargetingModule extends PsObject {

	private static final long serialVersionUID = 1L;

	/** Project the module works in. */
	protected PjRetargeting m_dock;
	/** Geometry whose gradients are retargeted. */
	protected PgRetargetingGeometry m_inputGeometry;
	/** Geometry the measures are taken from. */
	protected PgRetargetingGeometry m_measureGeometry;
	/** Geometry receiving the result. */
	protected PgElementSet m_outputGeometry;
	/** Number of elements of the input geometry. */
	protected int m_numElements;
	/** Solver integrating gradients into vertex coordinates. */
	protected PnRetargeting m_solver;
	/** Flag set while the module is the selected one. */
	protected boolean m_bEnabled;
	/** Flag set if the module retargets on each change of its parameters. */
	protected boolean m_bAutoRetarget;

	/** Type of the module, one of the PjRetargeting.TYPE_* constants. */
	private int m_type;

	/** React on becoming the selected module. */
	protected abstract void enable();

	/** React on no longer being the selected module. */
	protected abstract void disable();

	/** Compute the retargeted geometry and write it into the output geometry. */
	public abstract void retarget();

	/**
	 * Returns the equation system after processing with this module, without retargeting to it.
	 * @return	the gradient fields that retarget() integrates.
	 */
	public abstract PgVectorField[] getEffectiveGradients();

	/**
	 * On an update of the project, the geometries are fetched again and the module updates itself.
	 */
	public boolean update(Object event) {
		if (event == m_dock && m_dock != null) {
			fetchGeometries();
			return update(this);
		}
		return super.update(event);
	}

	/** Take the geometries from the project. */
	private void fetchGeometries() {
		m_inputGeometry = m_dock.getInputGeometry();
		m_measureGeometry = m_dock.getMeasureGeometry();
		m_outputGeometry = m_dock.getOutputGeometry();
		m_numElements = m_inputGeometry.getNumElements();
	}

	/** Set the project the module works in and take its geometries. */
	public void setDock(PjRetargeting dock) {
		m_dock = dock;
		fetchGeometries();
	}

	/** Set the solver used for retargeting. */
	public void setSolver(PnRetargeting solver) {
		m_solver = solver;
	}

	/** @return the type of the module. */
	public int getType() {
		return m_type;
	}

	/** Set the type of the module. */
	public void setType(int type) {
		m_type = type;
	}

	/** @return true if the module is enabled. */
	public boolean isEnabled() {
		return m_bEnabled;
	}

	/** Enable or disable the module; enable()/disable() are only called once the project is set. */
	public void setEnabled(boolean flag) {
		m_bEnabled = flag;
		if (m_dock == null)
			return;
		if (flag)
			enable();
		else
			disable();
	}

	/** @return true if the module retargets on each change of its parameters. */
	public boolean isAutoRetarget() {
		return m_bAutoRetarget;
	}

	/** Set whether the module retargets on each change of its parameters. */
	public void setAutoRetarget(boolean flag) {
		m_bAutoRetarget = flag;
	}
}
