package jv.thirdParty.ruler;

import java.awt.Color;

import jv.geom.PgPolygonSet;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Coordinate axes of a display built as one polygon set from a ruler along each axis,
 * optionally with grids in the coordinate planes. The layout is given by the mode:
 * 0 axes through the origin, 1 axes along the edges of the bounding box at its minimum,
 * 2 axes along the edges behind the geometry as seen by the viewer, 3 to 5 the axes of the XY, YZ or ZX plane
 * through the origin, and 6 to 8 those planes at the minimum of the bounding box.
 */
public class PgAxes extends PgPolygonSet {
	/** Display of the axes. */
	public PvDisplayIf m_display;
	/** Bounding box of the scene, two corners. */
	public PdVector[] m_bndbox;
	/** Viewing direction of the camera. */
	public PdVector m_viewVect;
	/** Minimal and maximal values along each axis. */
	public PuDouble[] m_bndMin, m_bndMax;
	/** Color of axes. */
	public PdColor m_axesColor;
	/** Thickness of axes. */
	public PuDouble m_axesSize;
	/** Distance of major and minor hashings. */
	public PuDouble m_majorHashUnits, m_minorHashUnits;
	/** Number of major hashings and of minor hashings between major ones. */
	public PuInteger m_numMajorHashings, m_numMinorHashings;

	/** Rulers along the axes. */
	protected PgRuler[] m_ruler;
	/** Mode of layout. */
	protected int m_mode;
	/** Coordinate system: 0 cartesian, 1 polar, 2 spherical. */
	protected int m_coordSystem;
	/** Flags of display. */
	protected boolean m_bShowing, m_bShowLabels, m_bShowNames, m_bShowMajorHashings, m_bShowMinorHashings;
	/** Flags of grids in coordinate planes. */
	protected boolean m_bShowXYGrid, m_bShowYZGrid, m_bShowZXGrid;
	/** Flags of automatic bounds, hashings and layout. */
	protected boolean m_bAutoBounds, m_bAutoHashing, m_bAutoLayout;
	/** Hash mode of the rulers. */
	protected int m_hashMode;

	/** Constructor of axes of a display in space of given dimension 2 or 3. */
	public PgAxes(PvDisplayIf display, int dim) {
		super(dim == 2 ? 2 : 3);
		m_display = display;
		setName(PsConfig.getMessage(true, 24000, "Axes"));
		int d = getDimOfVertices();
		m_bndMin = new PuDouble[d];
		m_bndMax = new PuDouble[d];
		String[] axisName = {"x", "y", "z"};
		for (int i = 0; i < d; i++) {
			m_bndMin[i] = new PuDouble(axisName[i] + " min", this);
			m_bndMax[i] = new PuDouble(axisName[i] + " max", this);
		}
		m_axesColor = new PdColor("Color", this);
		m_axesSize = new PuDouble("Thickness", this);
		m_majorHashUnits = new PuDouble("Major Unit", this);
		m_minorHashUnits = new PuDouble("Minor Unit", this);
		m_numMajorHashings = new PuInteger("Major Hashings", this);
		m_numMinorHashings = new PuInteger("Minor Hashings", this);
		m_ruler = new PgRuler[d];
		for (int i = 0; i < d; i++) {
			m_ruler[i] = new PgRuler(d);
			m_ruler[i].setRulerName(axisName[i]);
		}
		init();
	}

	/** Reset axes to unit cube with automatic bounds, hashings and layout. */
	public void init() {
		super.init();
		if (m_ruler == null)
			return;
		int d = getDimOfVertices();
		for (int i = 0; i < d; i++) {
			m_bndMin[i].setDefBounds(-10., 10., .1, 1.);
			m_bndMin[i].setDefValue(-1.);
			m_bndMin[i].init();
			m_bndMax[i].setDefBounds(-10., 10., .1, 1.);
			m_bndMax[i].setDefValue(1.);
			m_bndMax[i].init();
			m_ruler[i].init();
		}
		m_axesColor.setColor(Color.black);
		m_axesSize.setDefBounds(0., 10., .5, 1.);
		m_axesSize.setDefValue(1.);
		m_axesSize.init();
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
		m_mode = d == 2 ? 3 : 1;
		m_coordSystem = 0;
		m_bShowing = true;
		m_bShowLabels = true;
		m_bShowNames = true;
		m_bShowMajorHashings = true;
		m_bShowMinorHashings = true;
		m_bShowXYGrid = m_bShowYZGrid = m_bShowZXGrid = false;
		m_bAutoBounds = m_bAutoHashing = m_bAutoLayout = true;
		m_hashMode = PgRuler.HASH_UNITS;
		showVertices(false);
		showVertexLabels(true);
		constructAxes();
	}

	/**
	 * Adjust axes to the bounding box of the scene and the viewing direction; null arguments
	 * keep the previous ones.
	 */
	public void configure(PdVector[] bndBox, PdVector viewDir) {
		configure(bndBox, viewDir, m_bAutoBounds);
	}

	/** Adjust axes as configure does, taking the bounding box as bounds if bBounds is set. */
	private void configure(PdVector[] bndBox, PdVector viewDir, boolean bBounds) {
		if (bndBox != null && bndBox.length == 2 && bndBox[0] != null && bndBox[1] != null)
			m_bndbox = new PdVector[] {(PdVector)bndBox[0].clone(), (PdVector)bndBox[1].clone()};
		if (viewDir != null)
			m_viewVect = (PdVector)viewDir.clone();
		int d = getDimOfVertices();
		if (bBounds && m_bndbox != null) {
			for (int i = 0; i < d && i < m_bndbox[0].getSize(); i++) {
				double min = m_bndbox[0].m_data[i], max = m_bndbox[1].m_data[i];
				if (max - min < 1.e-10) {
					min -= .5;
					max += .5;
				}
				m_bndMin[i].setValue(min);
				m_bndMax[i].setValue(max);
			}
		}
		if (m_bAutoHashing) {
			double len = 0.;
			for (int i = 0; i < d; i++)
				len = Math.max(len, m_bndMax[i].getValue() - m_bndMin[i].getValue());
			double unit = PgRuler.niceUnit(len / 5.);
			m_majorHashUnits.setValue(unit);
			m_minorHashUnits.setValue(unit / 5.);
		}
		if (m_bAutoLayout && d == 3 && m_viewVect != null && m_mode <= 2)
			m_mode = 2;
		constructAxes();
	}

	/** Set bounding box of the scene as bounds of the axes, also when automatic bounds are off, and adjust axes. */
	public void setBounds(PdVector[] bndBox) {
		configure(bndBox, null, true);
	}

	/** Build rulers along the axes and merge them, with grids, into this polygon set. */
	public void constructAxes() {
		if (m_ruler == null)
			return;
		int d = getDimOfVertices();
		PdVector min = new PdVector(d), max = new PdVector(d), origin = new PdVector(d);
		for (int i = 0; i < d; i++) {
			min.m_data[i] = m_bndMin[i].getValue();
			max.m_data[i] = m_bndMax[i].getValue();
			// Axes through the origin if it lies in the box, else at the minimum.
			origin.m_data[i] = (m_mode == 0 || (m_mode >= 3 && m_mode <= 5)) && min.m_data[i] <= 0. && 0. <= max.m_data[i]
				? 0. : min.m_data[i];
		}
		if (m_mode == 2 && m_viewVect != null) {
			for (int i = 0; i < d && i < m_viewVect.getSize(); i++)
				origin.m_data[i] = m_viewVect.m_data[i] > 0. ? max.m_data[i] : min.m_data[i];
		}
		boolean[] bAxis = new boolean[d];
		for (int i = 0; i < d; i++)
			bAxis[i] = d == 2 || m_mode <= 2 || planeContains(m_mode, i);
		double len = 0.;
		for (int i = 0; i < d; i++)
			len = Math.max(len, max.m_data[i] - min.m_data[i]);
		java.util.Vector vert = new java.util.Vector(), poly = new java.util.Vector();
		for (int i = 0; i < d; i++) {
			if (!bAxis[i])
				continue;
			PgRuler r = m_ruler[i];
			r.setHashMode(m_hashMode);
			r.showLabels(m_bShowLabels);
			r.showRulerName(m_bShowNames);
			r.showMajorHashings(m_bShowMajorHashings);
			r.showMinorHashings(m_bShowMinorHashings);
			r.m_majorHashUnits.setValue(m_majorHashUnits.getValue());
			r.m_minorHashUnits.setValue(m_minorHashUnits.getValue());
			r.m_numMajorHashings.setValue(m_numMajorHashings.getValue());
			r.m_numMinorHashings.setValue(m_numMinorHashings.getValue());
			r.m_edgeColor.setColor(m_axesColor.getColor());
			r.m_edgeSize.setValue(m_axesSize.getValue());
			r.setEnabledAutoBounds(true);
			r.setEnabledAutoHashing(false);
			PdVector base = (PdVector)origin.clone(), dir = new PdVector(d), hashDir = new PdVector(d);
			base.m_data[i] = 0.;
			dir.m_data[i] = 1.;
			hashDir.m_data[i == 0 ? 1 : 0] = -.03 * len;
			r.setRuler(base, dir, hashDir, min.m_data[i], max.m_data[i]);
			int off = vert.size();
			for (int k = 0; k < r.getNumVertices(); k++)
				vert.addElement(r.getVertex(k));
			for (int k = 0; k < r.getNumPolygons(); k++) {
				PiVector p = r.getPolygon(k);
				poly.addElement(new PiVector(p.m_data[0] + off, p.m_data[1] + off));
			}
		}
		if (m_bShowXYGrid)
			addGrid(vert, poly, origin, min, max, 0, 1);
		if (d == 3 && m_bShowYZGrid)
			addGrid(vert, poly, origin, min, max, 1, 2);
		if (d == 3 && m_bShowZXGrid)
			addGrid(vert, poly, origin, min, max, 2, 0);
		setNumVertices(vert.size());
		for (int k = 0; k < vert.size(); k++) {
			setVertex(k, (PdVector)vert.elementAt(k));
			getVertex(k).setName(((PdVector)vert.elementAt(k)).getName());
		}
		setNumPolygons(poly.size());
		for (int k = 0; k < poly.size(); k++)
			setPolygon(k, (PiVector)poly.elementAt(k));
		setGlobalPolygonColor(m_axesColor.getColor());
		setGlobalPolygonSize(m_axesSize.getValue());
		setVisible(m_bShowing);
	}

	/** Check whether the plane of a mode from 3 to 8 contains the given axis. */
	private static boolean planeContains(int mode, int axis) {
		int plane = (mode - 3) % 3;
		return plane == 0 ? axis != 2 : (plane == 1 ? axis != 0 : axis != 1);
	}

	/** Add lines of a grid in the plane of axes a and b at the major hashings. */
	private void addGrid(java.util.Vector vert, java.util.Vector poly, PdVector origin, PdVector min, PdVector max,
		int a, int b) {
		double unit = m_majorHashUnits.getValue();
		if (unit <= 0.)
			return;
		for (int k = 0; k < 2; k++) {
			int u = k == 0 ? a : b, v = k == 0 ? b : a;
			for (double t = Math.ceil(min.m_data[u] / unit - 1.e-9) * unit; t <= max.m_data[u] + 1.e-9 * unit; t += unit) {
				PdVector p = (PdVector)origin.clone(), q = (PdVector)origin.clone();
				p.m_data[u] = q.m_data[u] = t;
				p.m_data[v] = min.m_data[v];
				q.m_data[v] = max.m_data[v];
				poly.addElement(new PiVector(vert.size(), vert.size() + 1));
				vert.addElement(p);
				vert.addElement(q);
			}
		}
	}

	/** Rebuild axes if one of its parameters changed. */
	public boolean update(Object event) {
		if (m_ruler != null && event != this && event != null && event != m_display) {
			for (int i = 0; i < m_bndMin.length; i++) {
				if (event == m_bndMin[i] || event == m_bndMax[i])
					m_bAutoBounds = false;
			}
			if (event == m_majorHashUnits || event == m_minorHashUnits)
				m_bAutoHashing = false;
			constructAxes();
			return super.update(this);
		}
		return super.update(event);
	}

	/** Get mode of layout. */
	public int getMode() {
		return m_mode;
	}

	/** Set mode of layout. */
	public void setMode(int mode) {
		if (mode < 0 || mode > 8) {
			PsDebug.warning("unknown mode = " + mode);
			return;
		}
		m_mode = mode;
		constructAxes();
	}

	/** Get coordinate system: 0 cartesian, 1 polar, 2 spherical. */
	public int getCoordSystem() {
		return m_coordSystem;
	}

	/** Set coordinate system: 0 cartesian, 1 polar, 2 spherical. */
	public void setCoordSystem(int system) {
		m_coordSystem = system;
	}

	/** Get hash mode of rulers. */
	public int getHashMode() {
		return m_hashMode;
	}

	/** Set hash mode of rulers, PgRuler.HASH_UNITS or PgRuler.HASH_NUMBERS. */
	public void setHashMode(int mode) {
		m_hashMode = mode;
		constructAxes();
	}

	/** Set color of axes. */
	public void setAxesColor(Color color) {
		m_axesColor.setColor(color);
		constructAxes();
	}

	/** Set thickness of axes. */
	public void setAxesSize(double size) {
		m_axesSize.setValue(size);
		constructAxes();
	}

	/** Check whether axes are shown. */
	public boolean isShowing() {
		return m_bShowing;
	}

	/** Show axes. */
	public void setShowing(boolean flag) {
		m_bShowing = flag;
		setVisible(flag);
	}

	/** Check whether numbers are shown. */
	public boolean isShowingLabels() {
		return m_bShowLabels;
	}

	/** Show numbers at major hashings. */
	public void showLabels(boolean flag) {
		m_bShowLabels = flag;
		constructAxes();
	}

	/** Check whether names of axes are shown. */
	public boolean isShowingNames() {
		return m_bShowNames;
	}

	/** Show names of axes. */
	public void showNames(boolean flag) {
		m_bShowNames = flag;
		constructAxes();
	}

	/** Check whether major hashings are shown. */
	public boolean isShowingMajorHashings() {
		return m_bShowMajorHashings;
	}

	/** Show major hashings. */
	public void showMajorHashings(boolean flag) {
		m_bShowMajorHashings = flag;
		constructAxes();
	}

	/** Check whether minor hashings are shown. */
	public boolean isShowingMinorHashings() {
		return m_bShowMinorHashings;
	}

	/** Show minor hashings. */
	public void showMinorHashings(boolean flag) {
		m_bShowMinorHashings = flag;
		constructAxes();
	}

	/** Check whether grid in XY plane is shown. */
	public boolean isShowingXYGrid() {
		return m_bShowXYGrid;
	}

	/** Show grid in XY plane. */
	public void showXYGrid(boolean flag) {
		m_bShowXYGrid = flag;
		constructAxes();
	}

	/** Check whether grid in YZ plane is shown. */
	public boolean isShowingYZGrid() {
		return m_bShowYZGrid;
	}

	/** Show grid in YZ plane. */
	public void showYZGrid(boolean flag) {
		m_bShowYZGrid = flag;
		constructAxes();
	}

	/** Check whether grid in ZX plane is shown. */
	public boolean isShowingZXGrid() {
		return m_bShowZXGrid;
	}

	/** Show grid in ZX plane. */
	public void showZXGrid(boolean flag) {
		m_bShowZXGrid = flag;
		constructAxes();
	}

	/** Check whether bounds are taken from the scene. */
	public boolean isEnabledAutoBounds() {
		return m_bAutoBounds;
	}

	/** Enable taking bounds from the scene. */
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

	/** Check whether layout follows the viewing direction. */
	public boolean isEnabledAutoLayout() {
		return m_bAutoLayout;
	}

	/** Enable layout following the viewing direction. */
	public void setEnabledAutoLayout(boolean flag) {
		m_bAutoLayout = flag;
	}
}
