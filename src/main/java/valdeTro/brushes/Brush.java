package valdeTro.brushes;

import valdeTro.PjBrushes;

import java.util.Vector;

import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.project.PvPickEvent;
import jv.vecmath.PiVector;

/**
 * Base class of the brushes of PjBrushes. A brush computes, for the elements under it, the
 * transformations of their coordinate gradients, or of their texture gradients if it is a texture brush.
 */
public abstract class Brush extends PsObject {

	private static final long serialVersionUID = 1L;

	/** Project the brush works in. */
	protected PjBrushes m_dock;
	/** Geometry used for retargeting, holding frames, gradients and constraints. */
	protected PgBrushGeometry m_inputGeometry;
	/** Geometry displayed and modified by the brushes. */
	protected PgElementSet m_outputGeometry;

	/** Type of the brush, one of the PjBrushes.TYPE_* constants. */
	private int m_type;
	/** Flag set if the brush transforms texture gradients. */
	private boolean m_bEnabledTexture;
	/** Flag set while the brush is the selected one. */
	private boolean m_bEnabled;

	/**
	 * Compute the transformations of the elements within radius around the center element.
	 * @return	vector of ElementTransform.
	 */
	public abstract Vector computeTransforms(int centerElement, double radius);

	/**
	 * Compute the transformations of the given elements.
	 * @return	vector of ElementTransform.
	 */
	public abstract Vector computeTransforms(PiVector elements);

	/** Handle a pick event passed on by the project. */
	public abstract void processPickEvent(PvPickEvent event);

	/**
	 * Set the project the brush works in and take its geometries.
	 * @param	dock	the project.
	 * @return	true.
	 */
	public boolean setDock(PjBrushes dock) {
		m_dock = dock;
		m_inputGeometry = dock.getInputGeometry();
		m_outputGeometry = dock.getOutputGeometry();
		return true;
	}

	/** @return the project the brush works in. */
	public PjBrushes getDock() {
		return m_dock;
	}

	/** @return the type of the brush. */
	public int getType() {
		return m_type;
	}

	/** Set the type of the brush. */
	public void setType(int type) {
		m_type = type;
	}

	/** @return true if the brush transforms texture gradients. */
	public boolean isEnabledTexture() {
		return m_bEnabledTexture;
	}

	/** Set whether the brush transforms texture gradients. */
	public void setEnabledTexture(boolean flag) {
		m_bEnabledTexture = flag;
	}

	/** @return true if the brush is enabled. */
	public boolean isEnabled() {
		return m_bEnabled;
	}

	/** Enable or disable the brush. */
	public void setEnabled(boolean flag) {
		m_bEnabled = flag;
	}
}
