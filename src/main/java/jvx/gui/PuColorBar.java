package jvx.gui;

import java.awt.Color;

import jv.object.PsDebug;
import jv.object.PsObject;

import jvx.number.PuColorMapBoolean;
import jvx.number.PuColorMapIf;
import jvx.number.PuColorMapJv;
import jvx.number.PuColorMapTriple;

/**
 * The class PuColorBar is a class that renders a legend for a color bar
 * according to a color map and some parameters. <br>
 * The color bar may have a marked area indicating a selected interval and a
 * popup menu to select different maps and to choose this marked area.
 * 
 * 
 */
public class PuColorBar extends PsObject {
	// >>>>>>>>>>>>>>>>>>>>>>>>> module data <<<<<<<<<<<<<<<<<<<<<<<<<<<
	/** Color map according to color of JavaView. */
	public final int COLOR_MAP_JAVAVIEW = 0;

	/** Color map which uses three colors for min, mid and max value. */
	public final int COLOR_MAP_3COLS = 1;

	/** Color map for boolean values. */
	public final int COLOR_MAP_BOOLEAN = 2;

	/** Interpolation type for transform: constant left. */
	public final int INTERP_CONSTANT_LEFT = 0;

	/** Interpolation type for transform: constant right. */
	public final int INTERP_CONSTANT_RIGHT = 1;

	/** Interpolation type for the mapping: linear */
	public final int INTERP_LINEAR = 2;

	/** Color map object for color values. */
	protected PuColorMapIf m_colorTable;

	/** Minimum fraction of scalar value to map to colors. */
	protected double m_transformMin;

	/** Maximum fraction of scalar to map to colors. */
	protected double m_transformMax = 1.0;

	/** Minimum scalar value corresponds to transformMin. */
	protected double m_minValue;

	/** Maximum scalar value corresponds to transformMax. */
	protected double m_maxValue = 1.0;

	/** Minimum fraction of scalar value to be marked. */
	protected double m_minMark;

	/** Maximum fraction of scalar value to be marked. */
	protected double m_maxMark;

	/** Default color map. */
	protected final int DEFAULT_COLOR_MAP = COLOR_MAP_JAVAVIEW;

	/** Background color. */
	protected Color m_backColor = Color.lightGray;

	/** Marked (selected) color segment. */
	protected Color m_markColor = Color.magenta;

	/** Switch to allow/forbid the selection of an intervall. */
	protected boolean m_allowMark;

	/** Switch to allow/forbid the popup menu of the legends. */
	protected boolean m_allowContextMenu;

	/** Shall this be a Legend or a color control panel? */
	protected boolean m_hasControls;

	/** Am I enabled? */
	protected boolean m_isEnabled = true;

	// >>>>>>>>>>>>>>>>>>>>>>>>>> public methods <<<<<<<<<<<<<<<<<<<<<<<<<<<

	public PuColorBar() {
		this(false, true, true);
	}

	public PuColorBar(boolean controls) {
		this(controls, true, true);
	}

	/**
	 * Construct a panel for setting up color maps.
	 * 
	 * @param controls
	 *            if true then construct a panel with controls, else legend.
	 * @param allowMark
	 *            allow color intervall selection.
	 * @param allowContextMenu
	 *            allow popup menu for manipulation of color legend.
	 */
	public PuColorBar(boolean controls, boolean allowMark, boolean allowContextMenu) {
		m_allowMark = allowMark;
		m_allowContextMenu = allowContextMenu;
		m_hasControls = controls;
		// The default map is set before init, so m_colorTable is never null after construction.
		setColorTable(DEFAULT_COLOR_MAP);

		// init runs only for an exact PuColorBar; a subclass must call init itself after its own
		// setup.
		Class cls = getClass(); // class of the current object
		// subclasses call init themselves
		if (cls == PuColorBar.class)
			init();
	}

	public void init() {
		super.init();
	}

	/**
	 * Updates the current object.
	 * 
	 * @param event
	 *            object causing the update.
	 * @return boolean that indicates if the event is finished.
	 */
	public boolean update(Object event) {
		return super.update(event);
	}

	/**
	 * Create a canvas that is capable of painting.
	 * 
	 * @return canvas
	 */
	public PuColorBarCanvas getCanvas() {
		// A new canvas is created on every call, and each is linked to this bar as parent.
		PuColorBarCanvas canvas = new PuColorBarCanvas();
		canvas.setParent(this);
		return canvas;
	}

	/** Set the lower bound of the colormap (default 0.0) */
	public void setTransformMin(double transformMin) {
		m_transformMin = transformMin;
	}

	/** Set the upper bound of the colormap (default 1.0) */
	public void setTransformMax(double transformMax) {
		m_transformMax = transformMax;
	}

	/**
	 * Set the lower bound of the valuerange to be mapped on the colormap
	 * (default 0.0).
	 */
	public void setMinValue(double minValue) {
		m_minValue = minValue;
	}

	/**
	 * Set the upper bound of the valuerange to be mapped on the colormap
	 * (default 1.0).
	 */
	public void setMaxValue(double maxValue) {
		m_maxValue = maxValue;
	}

	/** Set both the min and max value of the valuerange at a time. */
	public void setBounds(double minValue, double maxValue) {
		this.m_minValue = minValue;
		this.m_maxValue = maxValue;
	}

	/** Set the lower marker. Is transformed to color in the colormap. */
	public void setMinMark(double minMark) {
		m_minMark = minMark;
	}

	/** Set the upper marker. Is transformed to color in the colormap. */
	public void setMaxMark(double maxMark) {
		m_maxMark = maxMark;
	}

	/** Set the color map. */
	public void setColorTable(PuColorMapIf colorTable) {
		m_colorTable = colorTable;
	}

	/** Set the color map by its index. */
	public void setColorTable(int ind) {
		switch (ind) {
		case COLOR_MAP_JAVAVIEW:
			setColorTable(new PuColorMapJv());
			break;
		case COLOR_MAP_3COLS:
			setColorTable(new PuColorMapTriple());
			break;
		case COLOR_MAP_BOOLEAN:
			setColorTable(new PuColorMapBoolean());
			break;
		// An unknown index only warns and keeps the previous color map.
		default:
			PsDebug.warning("Index out of range.");
			break;
		}
	}

	/** Set the background color (when transform leeds to undefined). */
	public void setBackColor(Color bc) {
		m_backColor = bc;
	}

	/** Get the background color. */
	public Color getBackColor() {
		return m_backColor;
	}

	/** Set the marker color. */
	public void setMarkColor(Color mc) {
		m_markColor = mc;
	}

	/** Get the marker color. */
	public Color getMarkColor() {
		return m_markColor;
	}

	/** Allow or forbid to set the Marker. */
	public void allowMark(boolean allow) {
		m_allowMark = allow;
	}

	/** Inquire for setting the Marker. */
	public boolean isMarkAllowed() {
		return m_allowMark;
	}

	/** Allow or forbid the context menu for changing colors. */
	public void allowContextMenu(boolean allow) {
		m_allowContextMenu = allow;
	}

	/** Inquire for allowing context menu for changing colors. */
	public boolean isContextMenuAllowed() {
		return m_allowContextMenu;
	}

	/** Transform an absolute value into a index in the colorTable. */
	public double transformAbsoluteValueToColorIndex(double value) {
		double unitValue = transformAbsoluteToUnitValue(value);
		return transformUnitValueToColorIndex(unitValue);
	}

	// >>>>>>>>>>>>>>>>>>>>>>>>> protected methods <<<<<<<<<<<<<<<<<<<<<<<<

	/** Transform an absolute value into a unit value. */
	protected double transformAbsoluteToUnitValue(double value) {
		// A range of 1e-10 or less, including an inverted range, maps every value to 0. Otherwise
		// values outside the range give results outside [0,1]. For example, with min 10 and max
		// 20, 15 gives 0.5 and 25 gives 1.5.
		if ((m_maxValue - m_minValue) <= 0.0000000001D) {
			return 0.0;
		}
		return (value - m_minValue) / (m_maxValue - m_minValue);
	}

	/** Transform a value in the interval [0,1] into a index in the colorTable. */
	protected double transformUnitValueToColorIndex(double value) {
		// Clamps to [0,1] and stretches [transformMin, transformMax] over it. For example, with
		// 0.2 and 0.6, 0.4 gives 0.5. If transformMin equals transformMax, the first two branches
		// catch every value, so there is no division by zero.
		if (value <= m_transformMin) {
			return 0.0;
		} else if (value >= m_transformMax) {
			return 1.0;
		} else
			return (value - m_transformMin) / (m_transformMax - m_transformMin);
	}

	/** Transform a unit value into a absolute value. */
	protected double transformUnitToAbsoluteValue(double value) {
		// Unlike the forward transform, this uses the absolute difference, and a degenerate range
		// returns m_minValue.
		if (Math.abs(m_maxValue - m_minValue) <= 0.0000000001D)
			return m_minValue;
		else
			return m_minValue + (m_maxValue - m_minValue) * value;
	}

	/** Get the color for a specified absolute value. */
	public Color getColor(double value) {
		// NaN and Double.MIN_VALUE, the smallest positive double, are treated as undefined and get
		// the background color.
		if (Double.isNaN(value) || value == Double.MIN_VALUE)
			return m_backColor;
		return m_colorTable.getColor(transformAbsoluteValueToColorIndex(value));
	}

	public boolean isMarked(double value) {
		// Marks are compared in unit values, not color index, over the half-open interval
		// [minMark, maxMark). With both marks at their default 0, nothing is marked.
		double v = transformAbsoluteToUnitValue(value);
		if ((v >= m_minMark) && (v < m_maxMark))
			return true;
		else
			return false;
	}

	/** Enable or disable the Object. */
	public void setEnabled(boolean state) {
		m_isEnabled = state;
		// Passes itself to update so listeners learn of the changed state.
		update(this);
	}

}
