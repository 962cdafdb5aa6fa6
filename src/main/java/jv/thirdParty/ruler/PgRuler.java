package jv.thirdParty.ruler;

import java.awt.Color;

import jv.geom.PgPolygonSet;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Ruler built as polygon set: a line along a direction from a minimal to a maximal value
 * with major and minor hashings, numbers at the major hashings and a name at its end.
 * Hashings are given either by their units or by their numbers, see setHashMode.
 */
public class PgRuler extends PgPolygonSet {
	/** Hash mode: hashings given by units. */
	public static final int HASH_UNITS = 0;
	/** Hash mode: hashings given by numbers. */
	public static final int HASH_NUMBERS = 1;

	/** Minimal and maximal value of ruler. */
	public PuDouble m_bndMin, m_bndMax;
	/** Color of ruler. */
	public PdColor m_edgeColor;
	/** Thickness of ruler. */
	public PuDouble m_edgeSize;
	/** Distance of major and minor hashings. */
	public PuDouble m_majorHashUnits, m_minorHashUnits;
	/** Number of major hashings and of minor hashings between major ones. */
	public PuInteger m_numMajorHashings, m_numMinorHashings;

	/** Name of ruler shown at its end. */
	protected String m_rulerName;
	/** Point of value zero. */
	protected PdVector m_base;
	/** Direction of ruler with unit length. */
	protected PdVector m_dir;
	/** Direction of hashings, length is size of major hashings. */
	protected PdVector m_hashDir;
	/** Flags of display. */
	protected boolean m_bShowMajorHashings, m_bShowMinorHashings, m_bShowLabels, m_bShowRulerName;
	/** Flags of automatic bounds and hashings. */
	protected boolean m_bAutoBounds, m_bAutoHashing;
	/** Mode of hashing, HASH_UNITS or HASH_NUMBERS. */
	protected int m_hashMode;

	/** Constructor of ruler in space of given dimension. */
	public PgRuler(int dim) {
		super(dim);
		m_bndMin = new PuDouble("Minimum", this);
		m_bndMax = new PuDouble("Maximum", this);
		m_edgeColor = new PdColor("Color", this);
		m_edgeSize = new PuDouble("Thickness", this);
		m_majorHashUnits = new PuDouble("Major Unit", this);
		m_minorHashUnits = new PuDouble("Minor Unit", this);
		m_numMajorHashings = new PuInteger("Major Hashings", this);
		m_numMinorHashings = new PuInteger("Minor Hashings", this);
		if (getClass() == PgRuler.class)
			init();
	}

	/** Reset ruler to unit interval along first axis. */
	public void init() {
		super.init();
		if (m_bndMin == null)
			return;
		m_base = new PdVector(getDimOfVertices());
		m_dir = new PdVector(getDimOfVertices());
		m_dir.m_data[0] = 1.;
		m_hashDir = new PdVector(getDimOfVertices());
		m_hashDir.m_data[1] = -.05;
		m_bndMin.setDefBounds(-10., 10., .1, 1.);
		m_bndMin.setDefValue(0.);
		m_bndMin.init();
		m_bndMax.setDefBounds(-10., 10., .1, 1.);
		m_bndMax.setDefValue(1.);
		m_bndMax.init();
		m_edgeColor.setColor(Color.black);
		m_edgeSize.setDefBounds(0., 10., .5, 1.);
		m_edgeSize.setDefValue(1.);
		m_edgeSize.init();
		m_majorHashUnits.setDefBounds(0.01, 10., .01, .1);
		m_majorHashUnits.setDefValue(.5);
		m_majorHashUnits.init();
		m_minorHashUnits.setDefBounds(0.001, 1., .001, .01);
		m_minorHashUnits.setDefValue(.1);
		m_minorHashUnits.init();
		m_numMajorHashings.setDefBounds(1, 50, 1, 5);
		m_numMajorHashings.setDefValue(5);
		m_numMajorHashings.init();
		m_numMinorHashings.setDefBounds(0, 20, 1, 5);
		m_numMinorHashings.setDefValue(4);
		m_numMinorHashings.init();
		m_bShowMajorHashings = true;
		m_bShowMinorHashings = true;
		m_bShowLabels = true;
		m_bShowRulerName = true;
		m_bAutoBounds = true;
		m_bAutoHashing = true;
		m_hashMode = HASH_UNITS;
		showVertices(false);
		showVertexLabels(true);
		construct();
	}

	/**
	 * Place ruler at a base point with direction, hashings point into the hash direction.
	 * If auto bounds and hashing are enabled, the given bounds are taken and nice hash units computed.
	 */
	public void setRuler(PdVector base, PdVector dir, PdVector hashDir, double min, double max) {
		m_base.copy(base);
		m_dir.copy(dir);
		m_hashDir.copy(hashDir);
		if (m_bAutoBounds) {
			m_bndMin.setValue(min);
			m_bndMax.setValue(max);
		}
		if (m_bAutoHashing) {
			double unit = niceUnit((m_bndMax.getValue() - m_bndMin.getValue()) / 5.);
			m_majorHashUnits.setValue(unit);
			m_minorHashUnits.setValue(unit / 5.);
		}
		construct();
	}

	/** Largest number 1, 2 or 5 times a power of ten which is at most the given length. */
	static double niceUnit(double len) {
		if (len <= 0.)
			return 1.;
		double p = Math.pow(10., Math.floor(Math.log(len) / Math.log(10.)));
		double m = len / p;
		return (m >= 5. ? 5. : (m >= 2. ? 2. : 1.)) * p;
	}

	/** Build vertices and polygons of the ruler. */
	public void construct() {
		double min = m_bndMin.getValue(), max = m_bndMax.getValue();
		if (max < min) {
			double t = min;
			min = max;
			max = t;
		}
		double major, minor;
		if (m_hashMode == HASH_UNITS) {
			major = m_majorHashUnits.getValue();
			minor = m_minorHashUnits.getValue();
		} else {
			major = (max - min) / Math.max(1, m_numMajorHashings.getValue());
			minor = major / Math.max(1, m_numMinorHashings.getValue() + 1);
		}
		if (major <= 0. || (max - min) / major > 1000.)
			major = niceUnit((max - min) / 5.);
		if (minor <= 0. || (max - min) / minor > 5000.)
			minor = major / 5.;
		java.util.Vector vert = new java.util.Vector(), poly = new java.util.Vector();
		addVertex(vert, min, 0.);
		addVertex(vert, max, 0.);
		((PdVector)vert.elementAt(1)).setName(m_bShowRulerName ? m_rulerName : null);
		poly.addElement(new PiVector(0, 1));
		if (m_bShowMajorHashings || m_bShowLabels) {
			for (double v = Math.ceil(min / major - 1.e-9) * major; v <= max + 1.e-9 * major; v += major) {
				int ind = vert.size();
				addVertex(vert, v, 0.);
				addVertex(vert, v, 1.);
				double val = Math.abs(v) < 1.e-9 * major ? 0. : v;
				String label = String.valueOf((float)val);
				if (label.endsWith(".0"))
					label = label.substring(0, label.length() - 2);
				((PdVector)vert.elementAt(ind + 1)).setName(m_bShowLabels ? label : null);
				if (m_bShowMajorHashings)
					poly.addElement(new PiVector(ind, ind + 1));
			}
		}
		if (m_bShowMinorHashings) {
			for (double v = Math.ceil(min / minor - 1.e-9) * minor; v <= max + 1.e-9 * minor; v += minor) {
				int ind = vert.size();
				addVertex(vert, v, 0.);
				addVertex(vert, v, .5);
				poly.addElement(new PiVector(ind, ind + 1));
			}
		}
		setNumVertices(vert.size());
		for (int i = 0; i < vert.size(); i++) {
			setVertex(i, (PdVector)vert.elementAt(i));
			getVertex(i).setName(((PdVector)vert.elementAt(i)).getName());
		}
		setNumPolygons(poly.size());
		for (int i = 0; i < poly.size(); i++)
			setPolygon(i, (PiVector)poly.elementAt(i));
		setGlobalPolygonColor(m_edgeColor.getColor());
		setGlobalPolygonSize(m_edgeSize.getValue());
	}

	/** Add vertex at value along ruler, shifted by a multiple of the hash direction. */
	private void addVertex(java.util.Vector vert, double val, double hash) {
		PdVector v = (PdVector)m_base.clone();
		v.add(val, m_dir);
		v.add(hash, m_hashDir);
		vert.addElement(v);
	}

	/** Update ruler if one of its parameters changed. */
	public boolean update(Object event) {
		if (event == m_bndMin || event == m_bndMax || event == m_majorHashUnits || event == m_minorHashUnits
			|| event == m_numMajorHashings || event == m_numMinorHashings || event == m_edgeColor || event == m_edgeSize) {
			if (event == m_bndMin || event == m_bndMax)
				m_bAutoBounds = false;
			if (event == m_majorHashUnits || event == m_minorHashUnits)
				m_bAutoHashing = false;
			construct();
			return super.update(this);
		}
		if (event == this)
			construct();
		return super.update(event);
	}

	/** Get name of ruler. */
	public String getRulerName() {
		return m_rulerName;
	}

	/** Set name of ruler. */
	public void setRulerName(String name) {
		m_rulerName = name;
	}

	/** Check whether name of ruler is shown. */
	public boolean isShowingRulerName() {
		return m_bShowRulerName;
	}

	/** Show name of ruler. */
	public void showRulerName(boolean flag) {
		m_bShowRulerName = flag;
	}

	/** Check whether major hashings are shown. */
	public boolean isShowingMajorHashings() {
		return m_bShowMajorHashings;
	}

	/** Show major hashings. */
	public void showMajorHashings(boolean flag) {
		m_bShowMajorHashings = flag;
	}

	/** Check whether minor hashings are shown. */
	public boolean isShowingMinorHashings() {
		return m_bShowMinorHashings;
	}

	/** Show minor hashings. */
	public void showMinorHashings(boolean flag) {
		m_bShowMinorHashings = flag;
	}

	/** Check whether numbers at major hashings are shown. */
	public boolean isShowingLabels() {
		return m_bShowLabels;
	}

	/** Show numbers at major hashings. */
	public void showLabels(boolean flag) {
		m_bShowLabels = flag;
	}

	/** Check whether bounds are taken automatically. */
	public boolean isEnabledAutoBounds() {
		return m_bAutoBounds;
	}

	/** Enable taking bounds automatically. */
	public void setEnabledAutoBounds(boolean flag) {
		m_bAutoBounds = flag;
	}

	/** Check whether hash units are computed automatically. */
	public boolean isEnabledAutoHashing() {
		return m_bAutoHashing;
	}

	/** Enable computing hash units automatically. */
	public void setEnabledAutoHashing(boolean flag) {
		m_bAutoHashing = flag;
	}

	/** Get hash mode, HASH_UNITS or HASH_NUMBERS. */
	public int getHashMode() {
		return m_hashMode;
	}

	/** Set hash mode, HASH_UNITS or HASH_NUMBERS. */
	public void setHashMode(int mode) {
		if (mode != HASH_UNITS && mode != HASH_NUMBERS) {
			PsDebug.warning("unknown hash mode = " + mode);
			return;
		}
		m_hashMode = mode;
	}
}
