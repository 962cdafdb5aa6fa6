package jv.geom;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.P_Vector;

/**
 * Set of polygons on common vertices. Each polygon is a list of vertex indices drawn as a
 * polyline; a polygon is closed when its last index equals its first. Polygons may have
 * individual colors, normals and sizes.
 */
public class PgPolygonSet extends PgPointSet {
	/** Number of polygons in use. */
	protected int m_numPolygons;
	/** Number of polygons for which storage is allocated, equal to the length of m_polygon. */
	protected int m_maxNumPolygons;
	/** Polygons as lists of vertex indices. */
	protected PiVector[] m_polygon;
	/** Common number of indices of all polygons, or -1 if they differ. */
	protected int m_dimOfPolygons;
	/** Optional colors of polygons, null if none. */
	protected Color[] m_polygonColor;
	/** Optional normals of polygons, null if none. */
	protected PdVector[] m_polygonNormal;
	/** Optional relative sizes of polygons, null if none. */
	protected PdVector m_polygonSize;
	/** Global color of polygons. */
	public PdColor m_globalPolygonColor;
	/** Global color of tagged polygons. */
	public PdColor m_globalPolygonTagColor;
	/** Global thickness of polygons. */
	public PuDouble m_globalPolygonSize;

	protected boolean m_bShowPolygons;
	protected boolean m_bShowTaggedPolygons;
	protected boolean m_bShowPolygonColors;
	protected boolean m_bShowPolygonSizes;
	protected boolean m_bShowPolygonNormals;
	protected boolean m_bShowPolygonLabels;
	protected boolean m_bShowEdgeLabels;
	protected boolean m_bShowPolygonStartArrow;
	protected boolean m_bShowPolygonEndArrow;

	/** Constructor of an empty polygon set in three dimensions. */
	public PgPolygonSet() {
		this(3);
	}

	/** Constructor of an empty polygon set with vertices of dimension aVertexDim. */
	public PgPolygonSet(int aVertexDim) {
		super(aVertexDim);
		setType(32);
		setDimOfSimplex(1);
		addGeometryItem("Polygon");
		addGeometryItem("Edge");
		m_polygon = new PiVector[0];
		m_globalPolygonColor = new PdColor(PsConfig.getMessage(true, 24000, "Polygon Color"), this);
		m_globalPolygonTagColor = new PdColor(PsConfig.getMessage(true, 24000, "Polygon Tag Color"), this);
		m_globalPolygonSize = new PuDouble(PsConfig.getMessage(true, 24000, "Polygon Size"), this);
		if (getClass() == PgPolygonSet.class)
			init();
	}

	/** Reset to an empty polygon set with default display settings. */
	public void init() {
		super.init();
		m_numPolygons = 0;
		m_maxNumPolygons = -1;
		setMaxNumPolygons(0);
		m_dimOfPolygons = 2;
		m_polygonColor = null;
		m_polygonNormal = null;
		m_polygonSize = null;
		m_bShowVertices = false;
		m_bShowPolygons = true;
		m_bShowTaggedPolygons = true;
		m_bShowPolygonColors = false;
		m_bShowPolygonSizes = false;
		m_bShowPolygonNormals = false;
		m_bShowPolygonLabels = false;
		m_bShowEdgeLabels = false;
		m_bShowPolygonStartArrow = false;
		m_bShowPolygonEndArrow = false;
		m_globalPolygonColor.setColor(Color.black);
		m_globalPolygonTagColor.setColor(Color.magenta);
		m_globalPolygonSize.setDefBounds(0., 10., 1., 2.);
		m_globalPolygonSize.setDefValue(1.);
		m_globalPolygonSize.init();
	}

	/** Handle update events of the polygon settings. */
	public boolean update(Object event) {
		if (event == m_globalPolygonColor || event == m_globalPolygonTagColor || event == m_globalPolygonSize)
			return super.update(null);
		return super.update(event);
	}

	// ---------------------------------------------------------------------
	// polygons
	// ---------------------------------------------------------------------

	/** Get number of polygons. */
	public int getNumPolygons() {
		return m_numPolygons;
	}

	/** Set number of polygons; storage grows if needed, new polygons are empty. */
	public void setNumPolygons(int numPolygons) {
		if (numPolygons < 0) {
			PsDebug.warning("negative number of polygons = " + numPolygons);
			return;
		}
		if (numPolygons > m_maxNumPolygons)
			setMaxNumPolygons(numPolygons);
		m_numPolygons = numPolygons;
	}

	/** Get number of polygons for which storage is allocated. */
	public int getMaxNumPolygons() {
		return m_maxNumPolygons;
	}

	/** Allocate storage for polygons and their attributes; the number of polygons is reduced if needed. */
	public void setMaxNumPolygons(int numPolygons) {
		if (numPolygons == m_maxNumPolygons)
			return;
		PiVector[] polygon = new PiVector[numPolygons];
		int common = Math.min(numPolygons, (m_polygon == null) ? 0 : m_polygon.length);
		if (common > 0)
			System.arraycopy(m_polygon, 0, polygon, 0, common);
		for (int i = common; i < numPolygons; i++)
			polygon[i] = new PiVector(0);
		m_polygon = polygon;
		if (m_polygonColor != null)
			m_polygonColor = PdColor.realloc(m_polygonColor, numPolygons);
		if (m_polygonNormal != null)
			m_polygonNormal = PdVector.realloc(m_polygonNormal, numPolygons, m_dim);
		if (m_polygonSize != null)
			m_polygonSize.setSize(numPolygons);
		m_maxNumPolygons = numPolygons;
		if (m_numPolygons > numPolygons)
			m_numPolygons = numPolygons;
	}

	/** Get array of polygons, referenced not copied. */
	public PiVector[] getPolygons() {
		return m_polygon;
	}

	/** Copy the first getNumPolygons() polygons of the argument. Returns false if it is too short. */
	public boolean setPolygons(PiVector[] polygon) {
		if (polygon == null || polygon.length < m_numPolygons) {
			PsDebug.warning("missing polygons or array shorter than number of polygons");
			return false;
		}
		for (int i = 0; i < m_numPolygons; i++) {
			m_polygon[i].setSize(polygon[i].getSize());
			m_polygon[i].copyArray(polygon[i]);
		}
		computeDimOfPolygons();
		return true;
	}

	/** Recompute the common number of indices of the polygons, -1 if they differ. */
	private void computeDimOfPolygons() {
		if (m_numPolygons == 0)
			return;
		m_dimOfPolygons = m_polygon[0].getSize();
		for (int i = 1; i < m_numPolygons; i++)
			if (m_polygon[i].getSize() != m_dimOfPolygons) {
				m_dimOfPolygons = -1;
				return;
			}
	}

	/** Get the maximal number of indices of a polygon. */
	public int getMaxDimOfPolygons() {
		int max = 0;
		for (int i = 0; i < m_numPolygons; i++)
			max = Math.max(max, m_polygon[i].getSize());
		return max;
	}

	/** Get polygon with given index, referenced not copied. */
	public PiVector getPolygon(int anIndex) {
		if (anIndex < 0 || anIndex >= m_numPolygons) {
			PsDebug.warning("index out of bounds, index = " + anIndex);
			return null;
		}
		return m_polygon[anIndex];
	}

	/** Copy indices of the argument into polygon anIndex. */
	public boolean setPolygon(int anIndex, PiVector aPolygon) {
		if (anIndex < 0 || anIndex >= m_numPolygons || aPolygon == null) {
			PsDebug.warning("index out of bounds or missing polygon, index = " + anIndex);
			return false;
		}
		m_polygon[anIndex].setSize(aPolygon.getSize());
		m_polygon[anIndex].copyArray(aPolygon);
		if (m_dimOfPolygons != aPolygon.getSize())
			computeDimOfPolygons();
		return true;
	}

	/** Set polygon anIndex to the edge from vertex a to vertex b. */
	public boolean setPolygon(int anIndex, int a, int b) {
		return setPolygon(anIndex, new PiVector(a, b));
	}

	/** Append a copy of a polygon. Returns its index, or -1 on error. */
	public int addPolygon(PiVector aPolygon) {
		if (aPolygon == null) {
			PsDebug.warning("missing polygon");
			return -1;
		}
		int ind = m_numPolygons;
		setNumPolygons(ind + 1);
		setPolygon(ind, aPolygon);
		return ind;
	}

	/** Remove a polygon. Returns the map from old to new polygon indices, or null on error. */
	public int[] removePolygon(int anIndex) {
		if (anIndex < 0 || anIndex >= m_numPolygons) {
			PsDebug.warning("index out of bounds, index = " + anIndex);
			return null;
		}
		m_polygon[anIndex].setTag(IS_DELETED);
		return removeMarkedPolygons();
	}

	/**
	 * Remove all polygons tagged with PsObject.IS_DELETED together with their colors, normals
	 * and sizes. Returns the map from old to new polygon indices, -1 for removed polygons.
	 */
	public int[] removeMarkedPolygons() {
		int nop = m_numPolygons;
		int[] index = new int[nop];
		int numKept = 0;
		for (int i = 0; i < nop; i++)
			index[i] = m_polygon[i].hasTag(IS_DELETED) ? -1 : numKept++;
		if (numKept == nop)
			return index;
		for (int i = 0; i < nop; i++) {
			int j = index[i];
			if (j < 0 || j == i)
				continue;
			// Swapping keeps every polygon object in the array once.
			PiVector tmp = m_polygon[j];
			m_polygon[j] = m_polygon[i];
			m_polygon[i] = tmp;
			if (m_polygonColor != null)
				m_polygonColor[j] = m_polygonColor[i];
			if (m_polygonNormal != null) {
				PdVector tmpNormal = m_polygonNormal[j];
				m_polygonNormal[j] = m_polygonNormal[i];
				m_polygonNormal[i] = tmpNormal;
			}
			if (m_polygonSize != null)
				m_polygonSize.m_data[j] = m_polygonSize.m_data[i];
		}
		m_numPolygons = numKept;
		setMaxNumPolygons(numKept);
		computeDimOfPolygons();
		return index;
	}

	/** Inquire whether polygon anIndex is closed, i.e. ends with its first index. */
	public boolean isClosed(int anIndex) {
		PiVector p = m_polygon[anIndex];
		int len = p.getSize();
		return len > 1 && p.m_data[0] == p.m_data[len - 1];
	}

	/** Close polygon anIndex by appending its first index, or open it by removing the last. */
	public void setClosed(int anIndex, boolean flag) {
		if (isClosed(anIndex) == flag)
			return;
		PiVector p = m_polygon[anIndex];
		if (flag && p.getSize() > 0)
			p.addEntry(p.m_data[0]);
		else if (!flag)
			p.setSize(p.getSize() - 1);
		computeDimOfPolygons();
	}

	/** Get length of polygon anIndex as sum of its edge lengths. */
	public double getLengthOfPolygon(int anIndex) {
		PiVector p = m_polygon[anIndex];
		double len = 0.;
		for (int i = 1; i < p.getSize(); i++)
			len += PdVector.dist(m_vertex[p.m_data[i - 1]], m_vertex[p.m_data[i]]);
		return len;
	}

	/** Clear tag of a polygon. */
	public void clearTagPolygon(int index, int aTag) {
		m_polygon[index].clearTag(aTag);
	}

	/** Inquire tag of a polygon. */
	public boolean hasTagPolygon(int index, int aTag) {
		return m_polygon[index].hasTag(aTag);
	}

	/** Set tag of a polygon. */
	public void setTagPolygon(int index, int aTag) {
		m_polygon[index].setTag(aTag);
	}

	/**
	 * Remove vertices tagged as deleted and their indices from all polygons. Polygons with less
	 * than two indices left are removed. Returns the map from old to new vertex indices.
	 */
	public int[] removeMarkedVertices() {
		int[] index = super.removeMarkedVertices();
		boolean bRemove = false;
		for (int i = 0; i < m_numPolygons; i++) {
			PiVector p = m_polygon[i];
			int len = 0;
			for (int j = 0; j < p.getSize(); j++) {
				int ind = index[p.m_data[j]];
				if (ind >= 0)
					p.m_data[len++] = ind;
			}
			p.setSize(len);
			if (len < 2) {
				p.setTag(IS_DELETED);
				bRemove = true;
			}
		}
		if (bRemove)
			removeMarkedPolygons();
		computeDimOfPolygons();
		return index;
	}

	/** Get number of vertices used by no polygon. */
	public int getNumUnusedVertices() {
		boolean[] used = getUsedVertices();
		int num = 0;
		for (int i = 0; i < m_numVertices; i++)
			if (!used[i])
				num++;
		return num;
	}

	/** Flags of vertices used by some polygon. */
	private boolean[] getUsedVertices() {
		boolean[] used = new boolean[m_numVertices];
		for (int i = 0; i < m_numPolygons; i++)
			for (int j = 0; j < m_polygon[i].getSize(); j++)
				used[m_polygon[i].m_data[j]] = true;
		return used;
	}

	/** Remove vertices used by no polygon and renumber the polygons. */
	public boolean removeUnusedVertices() {
		boolean[] used = getUsedVertices();
		for (int i = 0; i < m_numVertices; i++)
			if (!used[i])
				m_vertex[i].setTag(IS_DELETED);
		removeMarkedVertices();
		return true;
	}

	/**
	 * Triangulate the area bounded by each closed polygon as a fan around its first vertex.
	 * Returns all triangles as vertex index triples, or null if there are none.
	 */
	public PiVector[] triangulate() {
		int num = 0;
		for (int i = 0; i < m_numPolygons; i++)
			if (isClosed(i))
				num += Math.max(0, m_polygon[i].getSize() - 3);
		if (num == 0) {
			PsDebug.warning("no closed polygon with at least three vertices");
			return null;
		}
		PiVector[] tri = new PiVector[num];
		num = 0;
		for (int i = 0; i < m_numPolygons; i++) {
			if (!isClosed(i))
				continue;
			int[] p = m_polygon[i].m_data;
			// The last index repeats the first one.
			for (int j = 1; j < m_polygon[i].getSize() - 2; j++)
				tri[num++] = new PiVector(p[0], p[j], p[j + 1]);
		}
		return tri;
	}

	/**
	 * Make a polygon set with the vertices of a polygon and one polygon through all of them,
	 * ending with the first index if the polygon is closed.
	 */
	public static PgPolygonSet convert(PgPolygon poly) {
		if (poly == null) {
			PsDebug.warning("missing polygon");
			return null;
		}
		PgPolygonSet polySet = new PgPolygonSet(poly.getDimOfVertices());
		int nov = poly.getNumVertices();
		polySet.setNumVertices(nov);
		polySet.setVertices(poly.getVertices());
		PiVector p = new PiVector((poly.isClosed() && nov > 0) ? nov + 1 : nov);
		for (int i = 0; i < p.getSize(); i++)
			p.m_data[i] = i % nov;
		polySet.setNumPolygons(1);
		polySet.setPolygon(0, p);
		polySet.setGlobalPolygonColor(poly.getGlobalEdgeColor());
		polySet.setGlobalPolygonSize(poly.getGlobalEdgeSize());
		return polySet;
	}

	// ---------------------------------------------------------------------
	// polygon attributes
	// ---------------------------------------------------------------------

	/** Inquire whether each polygon has a color. */
	public boolean hasPolygonColors() {
		return m_polygonColor != null && m_polygonColor.length == m_maxNumPolygons;
	}

	/** Allocate polygon colors if missing. */
	public void assurePolygonColors() {
		if (!hasPolygonColors())
			m_polygonColor = PdColor.realloc(m_polygonColor, m_maxNumPolygons);
	}

	/** Get polygon colors, referenced not copied, or null. */
	public Color[] getPolygonColors() {
		return m_polygonColor;
	}

	/** Copy polygon colors, null removes them. */
	public boolean setPolygonColors(Color[] color) {
		if (color == null) {
			m_polygonColor = null;
			return true;
		}
		if (color.length < m_numPolygons) {
			PsDebug.warning("color array shorter than number of polygons");
			return false;
		}
		assurePolygonColors();
		System.arraycopy(color, 0, m_polygonColor, 0, m_numPolygons);
		return true;
	}

	/** Get color of a polygon, or null. */
	public Color getPolygonColor(int anIndex) {
		if (m_polygonColor == null)
			return null;
		return m_polygonColor[anIndex];
	}

	/** Set color of a polygon, allocating polygon colors if missing. */
	public boolean setPolygonColor(int anIndex, Color color) {
		if (anIndex < 0 || anIndex >= m_numPolygons) {
			PsDebug.warning("index out of bounds, index = " + anIndex);
			return false;
		}
		assurePolygonColors();
		m_polygonColor[anIndex] = color;
		return true;
	}

	/** Inquire whether each polygon has a normal. */
	public boolean hasPolygonNormals() {
		return m_polygonNormal != null && m_polygonNormal.length == m_maxNumPolygons;
	}

	/** Allocate polygon normals if missing. */
	public void assurePolygonNormals() {
		if (!hasPolygonNormals())
			m_polygonNormal = PdVector.realloc(m_polygonNormal, m_maxNumPolygons, m_dim);
	}

	/** Get polygon normals, referenced not copied, or null. */
	public PdVector[] getPolygonNormals() {
		return m_polygonNormal;
	}

	/** Copy polygon normals, null removes them. */
	public boolean setPolygonNormals(PdVector[] normal) {
		if (normal == null) {
			m_polygonNormal = null;
			return true;
		}
		if (normal.length < m_numPolygons) {
			PsDebug.warning("normal array shorter than number of polygons");
			return false;
		}
		assurePolygonNormals();
		for (int i = 0; i < m_numPolygons; i++)
			m_polygonNormal[i].copyArray(normal[i]);
		return true;
	}

	/** Get normal of a polygon, or null. */
	public PdVector getPolygonNormal(int anIndex) {
		if (m_polygonNormal == null)
			return null;
		return m_polygonNormal[anIndex];
	}

	/** Set normal of a polygon, allocating polygon normals if missing. */
	public boolean setPolygonNormal(int anIndex, PdVector normal) {
		if (anIndex < 0 || anIndex >= m_numPolygons || normal == null) {
			PsDebug.warning("index out of bounds or missing normal, index = " + anIndex);
			return false;
		}
		assurePolygonNormals();
		m_polygonNormal[anIndex].copyArray(normal);
		return true;
	}

	/** Inquire whether each polygon has a size. */
	public boolean hasPolygonSizes() {
		return m_polygonSize != null && m_polygonSize.getSize() == m_maxNumPolygons;
	}

	/** Allocate polygon sizes if missing, new sizes are 1. */
	public void assurePolygonSizes() {
		if (hasPolygonSizes())
			return;
		int oldSize = (m_polygonSize == null) ? 0 : m_polygonSize.getSize();
		if (m_polygonSize == null)
			m_polygonSize = new PdVector(m_maxNumPolygons);
		else
			m_polygonSize.setSize(m_maxNumPolygons);
		for (int i = oldSize; i < m_maxNumPolygons; i++)
			m_polygonSize.m_data[i] = 1.;
	}

	/** Get relative sizes of polygons, or null. */
	public PdVector getPolygonSizes() {
		return m_polygonSize;
	}

	/** Copy relative sizes of polygons, null removes them. */
	public boolean setPolygonSizes(PdVector size) {
		if (size == null) {
			m_polygonSize = null;
			return true;
		}
		if (size.getSize() < m_numPolygons) {
			PsDebug.warning("size vector shorter than number of polygons");
			return false;
		}
		assurePolygonSizes();
		for (int i = 0; i < m_numPolygons; i++)
			m_polygonSize.m_data[i] = size.m_data[i];
		return true;
	}

	/** Get relative size of a polygon, 1 if no sizes exist. */
	public double getPolygonSize(int anIndex) {
		if (m_polygonSize == null)
			return 1.;
		return m_polygonSize.m_data[anIndex];
	}

	/** Set relative size of a polygon, allocating polygon sizes if missing. */
	public boolean setPolygonSize(int anIndex, double size) {
		if (anIndex < 0 || anIndex >= m_numPolygons) {
			PsDebug.warning("index out of bounds, index = " + anIndex);
			return false;
		}
		assurePolygonSizes();
		m_polygonSize.m_data[anIndex] = size;
		return true;
	}

	/** Get global color of polygons. */
	public Color getGlobalPolygonColor() {
		return m_globalPolygonColor.getColor();
	}

	/** Set global color of polygons. */
	public void setGlobalPolygonColor(Color color) {
		m_globalPolygonColor.setColor(color);
	}

	/** Get global color of tagged polygons. */
	public Color getGlobalPolygonTagColor() {
		return m_globalPolygonTagColor.getColor();
	}

	/** Set global color of tagged polygons. */
	public void setGlobalPolygonTagColor(Color color) {
		m_globalPolygonTagColor.setColor(color);
	}

	/** Get global thickness of polygons. */
	public double getGlobalPolygonSize() {
		return m_globalPolygonSize.getValue();
	}

	/** Set global thickness of polygons. */
	public void setGlobalPolygonSize(double size) {
		m_globalPolygonSize.setValue(size);
	}

	// ---------------------------------------------------------------------
	// display flags
	// ---------------------------------------------------------------------

	/** Inquire whether polygons are shown. */
	public boolean isShowingPolygons() {
		return m_bShowPolygons;
	}

	/** Set whether polygons are shown. */
	public void showPolygons(boolean flag) {
		m_bShowPolygons = flag;
	}

	/** Inquire whether tagged polygons are shown highlighted. */
	public boolean isShowingTaggedPolygons() {
		return m_bShowTaggedPolygons;
	}

	/** Set whether tagged polygons are shown highlighted. */
	public void showTaggedPolygons(boolean flag) {
		m_bShowTaggedPolygons = flag;
	}

	/** Inquire whether individual polygon colors are shown. */
	public boolean isShowingPolygonColors() {
		return m_bShowPolygonColors;
	}

	/** Set whether individual polygon colors are shown. */
	public void showPolygonColors(boolean flag) {
		m_bShowPolygonColors = flag;
	}

	/** Inquire whether individual polygon sizes are shown. */
	public boolean isShowingPolygonSizes() {
		return m_bShowPolygonSizes;
	}

	/** Set whether individual polygon sizes are shown. */
	public void showPolygonSizes(boolean flag) {
		m_bShowPolygonSizes = flag;
	}

	/** Inquire whether polygon normals are shown. */
	public boolean isShowingPolygonNormals() {
		return m_bShowPolygonNormals;
	}

	/** Set whether polygon normals are shown. */
	public void showPolygonNormals(boolean flag) {
		m_bShowPolygonNormals = flag;
	}

	/** Inquire whether polygon labels are shown. */
	public boolean isShowingPolygonLabels() {
		return m_bShowPolygonLabels;
	}

	/** Set whether polygon labels are shown. */
	public void showPolygonLabels(boolean flag) {
		m_bShowPolygonLabels = flag;
	}

	/** Inquire whether edge labels are shown. */
	public boolean isShowingEdgeLabels() {
		return m_bShowEdgeLabels;
	}

	/** Set whether edge labels are shown. */
	public void showEdgeLabels(boolean flag) {
		m_bShowEdgeLabels = flag;
	}

	/** Inquire whether an arrow is drawn at the start of each polygon. */
	public boolean isShowingPolygonStartArrow() {
		return m_bShowPolygonStartArrow;
	}

	/** Set whether an arrow is drawn at the start of each polygon. */
	public void showPolygonStartArrow(boolean flag) {
		m_bShowPolygonStartArrow = flag;
	}

	/** Inquire whether an arrow is drawn at the end of each polygon. */
	public boolean isShowingPolygonEndArrow() {
		return m_bShowPolygonEndArrow;
	}

	/** Set whether an arrow is drawn at the end of each polygon. */
	public void showPolygonEndArrow(boolean flag) {
		m_bShowPolygonEndArrow = flag;
	}

	// ---------------------------------------------------------------------
	// exchange, copy and paint
	// ---------------------------------------------------------------------

	/** Get f-vector: numbers of vertices and of polygons. */
	public int[] getFVector() {
		return new int[] {m_numVertices, m_numPolygons};
	}

	/** Get polygon set with its polygons and their attributes. */
	public PgJvxSrc getJvx() {
		PgJvxSrc jvx = super.getJvx();
		jvx.setType(32);
		jvx.setNumPolygons(m_numPolygons);
		jvx.setDimOfPolygons(m_dimOfPolygons);
		jvx.setPolygons(m_polygon);
		if (hasPolygonColors()) {
			jvx.assurePolygonColors();
			jvx.setPolygonColors(m_polygonColor);
		}
		if (hasPolygonNormals())
			jvx.setPolygonNormals(m_polygonNormal);
		if (hasPolygonSizes())
			jvx.setPolygonSizes(m_polygonSize);
		jvx.showPolygons(m_bShowPolygons);
		jvx.showTaggedPolygons(m_bShowTaggedPolygons);
		jvx.showPolygonColors(m_bShowPolygonColors);
		jvx.showPolygonSizes(m_bShowPolygonSizes);
		jvx.showPolygonNormals(m_bShowPolygonNormals);
		jvx.showPolygonLabels(m_bShowPolygonLabels);
		jvx.showEdgeLabels(m_bShowEdgeLabels);
		jvx.showPolygonStartArrow(m_bShowPolygonStartArrow);
		jvx.showPolygonEndArrow(m_bShowPolygonEndArrow);
		jvx.setGlobalPolygonColor(getGlobalPolygonColor());
		jvx.setGlobalPolygonTagColor(getGlobalPolygonTagColor());
		jvx.setGlobalPolygonSize(getGlobalPolygonSize());
		return jvx;
	}

	/** Set polygon set from a source. */
	public void setJvx(PgJvxSrc src) {
		super.setJvx(src);
		setNumPolygons(src.getNumPolygons());
		if (src.getPolygons() != null)
			setPolygons(src.getPolygons());
		setPolygonColors(src.getPolygonColors());
		setPolygonNormals(src.getPolygonNormals());
		setPolygonSizes(src.getPolygonSizes());
		showPolygons(src.isShowingPolygons());
		showTaggedPolygons(src.isShowingTaggedPolygons());
		showPolygonColors(src.isShowingPolygonColors());
		showPolygonSizes(src.isShowingPolygonSizes());
		showPolygonNormals(src.isShowingPolygonNormals());
		showPolygonLabels(src.isShowingPolygonLabels());
		showEdgeLabels(src.isShowingEdgeLabels());
		showPolygonStartArrow(src.isShowingPolygonStartArrow());
		showPolygonEndArrow(src.isShowingPolygonEndArrow());
		if (src.getGlobalPolygonColor() != null)
			setGlobalPolygonColor(src.getGlobalPolygonColor());
		if (src.getGlobalPolygonTagColor() != null)
			setGlobalPolygonTagColor(src.getGlobalPolygonTagColor());
		setGlobalPolygonSize(src.getGlobalPolygonSize());
	}

	/** Hand vertices, polygons with their attributes and the polygon settings to a display. */
	public void paint(PvGeometryIf dc) {
		super.paint(dc);
		dc.setNumPolygons(m_numPolygons);
		dc.setPolygons(m_polygon);
		dc.setPolygonColors(hasPolygonColors() ? m_polygonColor : null);
		dc.setGlobalPolygonColor(getGlobalPolygonColor());
		dc.setGlobalPolygonTagColor(getGlobalPolygonTagColor());
		dc.setGlobalPolygonSize(getGlobalPolygonSize());
		dc.setState(53, m_bShowPolygons);
		dc.setState(54, m_bShowTaggedPolygons);
		dc.setState(64, m_bShowPolygonNormals);
		dc.setState(66, m_bShowPolygonStartArrow);
		dc.setState(67, m_bShowPolygonEndArrow);
		dc.setState(81, m_bShowEdgeLabels);
		dc.setState(82, m_bShowPolygonLabels);
		dc.setState(92, m_bShowPolygonColors);
		dc.setState(93, m_bShowPolygonSizes);
	}

	/** Append vertices and polygons of another polygon set, shifting its vertex indices. */
	public boolean merge(PgGeometryIf geom) {
		int oldNov = m_numVertices;
		if (!super.merge(geom))
			return false;
		if (!(geom instanceof PgPolygonSet))
			return true;
		PgPolygonSet ps = (PgPolygonSet) geom;
		int oldNop = m_numPolygons;
		boolean bColor = hasPolygonColors() || ps.hasPolygonColors();
		setNumPolygons(oldNop + ps.m_numPolygons);
		for (int i = 0; i < ps.m_numPolygons; i++) {
			PiVector p = (PiVector) ps.m_polygon[i].clone();
			for (int j = 0; j < p.getSize(); j++)
				p.m_data[j] += oldNov;
			setPolygon(oldNop + i, p);
			if (bColor)
				setPolygonColor(oldNop + i, ps.hasPolygonColors() ? ps.m_polygonColor[i] : ps.getGlobalPolygonColor());
		}
		if (bColor)
			for (int i = 0; i < oldNop; i++)
				if (m_polygonColor[i] == null)
					m_polygonColor[i] = getGlobalPolygonColor();
		return true;
	}

	/** Clone polygon set with its polygons and their attributes. */
	public Object clone() {
		PgPolygonSet clone = (PgPolygonSet) super.clone();
		if (clone == null)
			return null;
		clone.m_globalPolygonColor = (PdColor) m_globalPolygonColor.clone();
		clone.m_globalPolygonTagColor = (PdColor) m_globalPolygonTagColor.clone();
		clone.m_globalPolygonSize = (PuDouble) m_globalPolygonSize.clone();
		clone.m_globalPolygonColor.setParent(clone);
		clone.m_globalPolygonTagColor.setParent(clone);
		clone.m_globalPolygonSize.setParent(clone);
		if (m_polygon != null)
			clone.m_polygon = (PiVector[]) P_Vector.clone(m_polygon);
		if (m_polygonColor != null)
			clone.m_polygonColor = m_polygonColor.clone();
		if (m_polygonNormal != null)
			clone.m_polygonNormal = (PdVector[]) P_Vector.clone(m_polygonNormal);
		if (m_polygonSize != null)
			clone.m_polygonSize = (PdVector) m_polygonSize.clone();
		return clone;
	}

	/** Copy another polygon set. */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgPolygonSet))
			return;
		PgPolygonSet ps = (PgPolygonSet) object;
		m_globalPolygonColor.copy(ps.m_globalPolygonColor);
		m_globalPolygonTagColor.copy(ps.m_globalPolygonTagColor);
		m_globalPolygonSize.copy(ps.m_globalPolygonSize);
		m_bShowPolygons = ps.m_bShowPolygons;
		m_bShowTaggedPolygons = ps.m_bShowTaggedPolygons;
		m_bShowPolygonColors = ps.m_bShowPolygonColors;
		m_bShowPolygonSizes = ps.m_bShowPolygonSizes;
		m_bShowPolygonNormals = ps.m_bShowPolygonNormals;
		m_bShowPolygonLabels = ps.m_bShowPolygonLabels;
		m_bShowEdgeLabels = ps.m_bShowEdgeLabels;
		m_bShowPolygonStartArrow = ps.m_bShowPolygonStartArrow;
		m_bShowPolygonEndArrow = ps.m_bShowPolygonEndArrow;
		setNumPolygons(ps.m_numPolygons);
		setPolygons(ps.m_polygon);
		setPolygonColors(ps.hasPolygonColors() ? ps.m_polygonColor : null);
		setPolygonNormals(ps.hasPolygonNormals() ? ps.m_polygonNormal : null);
		setPolygonSizes(ps.hasPolygonSizes() ? ps.m_polygonSize : null);
	}
}
