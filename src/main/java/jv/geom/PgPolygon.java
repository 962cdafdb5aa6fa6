package jv.geom;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.P_Vector;

/**
 * Polygon, i.e. a polyline through its vertices in the order of their indices. Edge i joins
 * vertex i and vertex i+1; a closed polygon has the extra edge from the last to the first
 * vertex. Edge colors are stored per start vertex, so their array is as long as the vertices.
 */
public class PgPolygon extends PgPointSet {
	/** Flag whether last vertex is joined with first vertex. */
	protected boolean m_bClosed;
	/** Optional colors of edges, indexed by start vertex, null if none. */
	protected Color[] m_edgeColor;
	/** Optional normals of edges, indexed by start vertex, null if none. */
	protected PdVector[] m_edgeNormal;
	/** Global color of edges. */
	public PdColor m_globalEdgeColor;
	/** Global thickness of edges. */
	public PuDouble m_globalEdgeSize;

	protected boolean m_bShowEdges;
	protected boolean m_bShowEdgeColors;
	protected boolean m_bShowEdgeColorFromVertices;
	protected boolean m_bShowSmoothEdgeColors;
	protected boolean m_bShowSmoothLighting;
	protected boolean m_bShowEdgeLabels;
	protected boolean m_bShowEdgeNormals;
	protected boolean m_bShowEdgeNormalArrow;
	protected boolean m_bShowPolygonStartArrow;
	protected boolean m_bShowPolygonEndArrow;

	/** Constructor of an empty open polygon in three dimensions. */
	public PgPolygon() {
		this(3);
	}

	/** Constructor of an empty open polygon with vertices of dimension aVertexDim. */
	public PgPolygon(int aVertexDim) {
		super(aVertexDim);
		setType(31);
		setDimOfSimplex(1);
		addGeometryItem("Edge");
		m_globalEdgeColor = new PdColor(PsConfig.getMessage(24023), this);
		m_globalEdgeSize = new PuDouble(PsConfig.getMessage(24025), this);
		if (getClass() == PgPolygon.class)
			init();
	}

	/** Reset to an empty open polygon with default display settings. */
	public void init() {
		super.init();
		m_bClosed = false;
		m_edgeColor = null;
		m_edgeNormal = null;
		m_bShowVertices = false;
		m_bShowEdges = true;
		m_bShowEdgeColors = false;
		m_bShowEdgeColorFromVertices = false;
		m_bShowSmoothEdgeColors = false;
		m_bShowSmoothLighting = false;
		m_bShowEdgeLabels = false;
		m_bShowEdgeNormals = false;
		m_bShowEdgeNormalArrow = false;
		m_bShowPolygonStartArrow = false;
		m_bShowPolygonEndArrow = false;
		m_globalEdgeColor.setColor(Color.black);
		m_globalEdgeSize.setDefBounds(0., 10., 1., 2.);
		m_globalEdgeSize.setDefValue(1.);
		m_globalEdgeSize.init();
	}

	/** Handle update events of the edge settings. */
	public boolean update(Object event) {
		if (event == m_globalEdgeColor || event == m_globalEdgeSize)
			return super.update(null);
		return super.update(event);
	}

	/** Set number of vertices, keeping edge colors and normals as long as the vertices. */
	public void setMaxNumVertices(int numVertices) {
		super.setMaxNumVertices(numVertices);
		if (m_edgeColor != null && m_edgeColor.length != m_maxNumVertices)
			m_edgeColor = PdColor.realloc(m_edgeColor, m_maxNumVertices);
		if (m_edgeNormal != null && m_edgeNormal.length != m_maxNumVertices)
			m_edgeNormal = PdVector.realloc(m_edgeNormal, m_maxNumVertices, m_dim);
	}

	/** Remove vertices tagged as deleted, together with the edge data starting at them. */
	public int[] removeMarkedVertices() {
		int nov = m_numVertices;
		Color[] edgeColor = m_edgeColor;
		PdVector[] edgeNormal = m_edgeNormal;
		m_edgeColor = null;
		m_edgeNormal = null;
		int[] index = super.removeMarkedVertices();
		if (edgeColor != null) {
			assureEdgeColors();
			for (int i = 0; i < nov; i++)
				if (index[i] >= 0)
					m_edgeColor[index[i]] = edgeColor[i];
		}
		if (edgeNormal != null) {
			m_edgeNormal = PdVector.realloc(null, m_maxNumVertices, m_dim);
			for (int i = 0; i < nov; i++)
				if (index[i] >= 0)
					m_edgeNormal[index[i]].copyArray(edgeNormal[i]);
		}
		return index;
	}

	// ---------------------------------------------------------------------
	// closed, edges and length
	// ---------------------------------------------------------------------

	/** Inquire whether the polygon is closed. */
	public boolean isClosed() {
		return m_bClosed;
	}

	/** Set whether the polygon is closed. */
	public void setClosed(boolean flag) {
		m_bClosed = flag;
	}

	/** Get number of edges: one less than vertices if open, as many as vertices if closed. */
	public int getNumEdges() {
		if (m_numVertices < 2)
			return 0;
		return m_bClosed ? m_numVertices : m_numVertices - 1;
	}

	/** Get index of end vertex of edge ind. */
	private int next(int ind) {
		return (ind + 1 == m_numVertices) ? 0 : ind + 1;
	}

	/** Get all edges, each as pair of vertex indices. */
	public PiVector[] getEdges() {
		int noe = getNumEdges();
		PiVector[] edge = new PiVector[noe];
		for (int i = 0; i < noe; i++)
			edge[i] = new PiVector(i, next(i));
		return edge;
	}

	/** Get length of edge ind, which starts at vertex ind. */
	public double getLengthOfEdge(int ind) {
		if (ind < 0 || ind >= getNumEdges()) {
			PsDebug.warning("index out of bounds, index = " + ind);
			return 0.;
		}
		return PdVector.dist(m_vertex[ind], m_vertex[next(ind)]);
	}

	/** Get length of polygon, including the closing edge if closed. */
	public double getLength() {
		double len = 0.;
		int noe = getNumEdges();
		for (int i = 0; i < noe; i++)
			len += PdVector.dist(m_vertex[i], m_vertex[next(i)]);
		return len;
	}

	/** Compute a closed circle of numVertices vertices in the xy-plane around the origin. */
	public void computeCircle(int numVertices, double radius) {
		if (numVertices < 1 || m_dim < 2) {
			PsDebug.warning("number of vertices or dimension too small");
			return;
		}
		setNumVertices(numVertices);
		for (int i = 0; i < numVertices; i++) {
			double phi = 2. * Math.PI * i / numVertices;
			m_vertex[i].setConstant(0.);
			m_vertex[i].m_data[0] = radius * Math.cos(phi);
			m_vertex[i].m_data[1] = radius * Math.sin(phi);
		}
		setClosed(true);
	}

	/**
	 * Triangulate the area bounded by the polygon as a fan around the first vertex. Returns the
	 * triangles as vertex index triples, or null for fewer than three vertices.
	 */
	public PiVector[] triangulate() {
		if (m_numVertices < 3) {
			PsDebug.warning("polygon has less than three vertices");
			return null;
		}
		PiVector[] tri = new PiVector[m_numVertices - 2];
		for (int i = 0; i < tri.length; i++)
			tri[i] = new PiVector(0, i + 1, i + 2);
		return tri;
	}

	// ---------------------------------------------------------------------
	// normals
	// ---------------------------------------------------------------------

	/** Get unit tangent at vertex i from its neighbours, one-sided at the ends of open polygons. */
	private PdVector getTangent(int i) {
		int prev = (i > 0) ? i - 1 : (m_bClosed ? m_numVertices - 1 : 0);
		int nxt = (i < m_numVertices - 1) ? i + 1 : (m_bClosed ? 0 : i);
		PdVector t = PdVector.subNew(m_vertex[nxt], m_vertex[prev]);
		t.normalize();
		return t;
	}

	/**
	 * Get discrete curvature vector at vertex i: difference of unit edge directions divided by
	 * half the length of both edges. Zero at the ends of open polygons.
	 */
	private PdVector getCurvatureVector(int i) {
		PdVector k = new PdVector(m_dim);
		if (!m_bClosed && (i == 0 || i == m_numVertices - 1))
			return k;
		int prev = (i > 0) ? i - 1 : m_numVertices - 1;
		int nxt = next(i);
		PdVector e0 = PdVector.subNew(m_vertex[i], m_vertex[prev]);
		PdVector e1 = PdVector.subNew(m_vertex[nxt], m_vertex[i]);
		double len = .5 * (e0.length() + e1.length());
		if (!e0.normalize() || !e1.normalize() || len == 0.)
			return k;
		k.sub(e1, e0);
		k.multScalar(1. / len);
		return k;
	}

	/** Compute unit principal normals at vertices, orthogonal to the tangent in the osculating plane. */
	public boolean makeVertexNormals() {
		if (m_numVertices < 3)
			return false;
		assureVertexNormals();
		for (int i = 0; i < m_numVertices; i++) {
			PdVector n = getCurvatureVector(i);
			n.orthogonalize(getTangent(i));
			n.normalize();
			m_vertexNormal[i].copyArray(n);
		}
		return true;
	}

	/** Compute curvature vectors at vertices and store them as vertex normals. */
	public boolean makeCurvatureNormals() {
		if (m_numVertices < 3)
			return false;
		assureVertexNormals();
		for (int i = 0; i < m_numVertices; i++)
			m_vertexNormal[i].copyArray(getCurvatureVector(i));
		return true;
	}

	/** Compute binormals, tangent cross principal normal, of a space curve as vertex normals. */
	public boolean makeBiNormals() {
		if (m_dim != 3 || !makeVertexNormals())
			return false;
		for (int i = 0; i < m_numVertices; i++)
			m_vertexNormal[i].copyArray(PdVector.crossNew(getTangent(i), m_vertexNormal[i]));
		return true;
	}

	/**
	 * Compute normals within the xy-plane, the tangent rotated by a right angle, as used for
	 * offset curves of planar polygons.
	 */
	public boolean makeOffsetNormals() {
		if (m_numVertices < 2 || m_dim < 2)
			return false;
		assureVertexNormals();
		for (int i = 0; i < m_numVertices; i++) {
			PdVector t = getTangent(i);
			m_vertexNormal[i].setConstant(0.);
			m_vertexNormal[i].m_data[0] = -t.m_data[1];
			m_vertexNormal[i].m_data[1] = t.m_data[0];
			m_vertexNormal[i].normalize();
		}
		return true;
	}

	/** Inquire whether edge normals exist. */
	public boolean hasEdgeNormals() {
		return m_edgeNormal != null && m_edgeNormal.length == m_maxNumVertices;
	}

	/** Remove all edge normals. */
	public void removeEdgeNormals() {
		m_edgeNormal = null;
	}

	// ---------------------------------------------------------------------
	// colors
	// ---------------------------------------------------------------------

	/** Inquire whether each edge has a color. */
	public boolean hasEdgeColors() {
		return m_edgeColor != null && m_edgeColor.length == m_maxNumVertices;
	}

	/** Allocate edge colors if missing. */
	public void assureEdgeColors() {
		if (!hasEdgeColors())
			m_edgeColor = PdColor.realloc(m_edgeColor, m_maxNumVertices);
	}

	/** Get edge colors indexed by start vertex, or null. */
	public Color[] getEdgeColors() {
		return m_edgeColor;
	}

	/** Copy edge colors, null removes them. */
	public boolean setEdgeColors(Color[] color) {
		if (color == null) {
			m_edgeColor = null;
			return true;
		}
		int noe = getNumEdges();
		if (color.length < noe) {
			PsDebug.warning("color array shorter than number of edges");
			return false;
		}
		assureEdgeColors();
		System.arraycopy(color, 0, m_edgeColor, 0, noe);
		return true;
	}

	/** Remove all edge colors. */
	public void removeEdgeColors() {
		m_edgeColor = null;
	}

	/** Get center of edge i. */
	private PdVector getEdgeCenter(int i) {
		return PdVector.blendNew(.5, m_vertex[i], .5, m_vertex[next(i)]);
	}

	/** Color edges by the position of their center in the bounding box as RGB. */
	public void makeEdgeColorsFromXYZ() {
		PdVector[] bnd = getBounds();
		assureEdgeColors();
		float[] rgb = new float[3];
		for (int i = 0; i < getNumEdges(); i++) {
			PdVector c = getEdgeCenter(i);
			for (int k = 0; k < 3; k++)
				rgb[k] = (k < m_dim) ? (float) relPos(c.m_data[k], bnd, k) : 0.f;
			m_edgeColor[i] = new Color(rgb[0], rgb[1], rgb[2]);
		}
	}

	/** Color edges by the height of their center from blue to red. */
	public void makeEdgeColorsFromZ() {
		PdVector[] bnd = getBounds();
		assureEdgeColors();
		int k = Math.min(2, m_dim - 1);
		for (int i = 0; i < getNumEdges(); i++) {
			float t = (float) relPos(getEdgeCenter(i).m_data[k], bnd, k);
			m_edgeColor[i] = new Color(t, 0.f, 1.f - t);
		}
	}

	/** Color edges by the height of their center with hues through the color circle. */
	public void makeEdgeColorsFromZHue() {
		PdVector[] bnd = getBounds();
		assureEdgeColors();
		int k = Math.min(2, m_dim - 1);
		for (int i = 0; i < getNumEdges(); i++)
			m_edgeColor[i] = Color.getHSBColor((float) (.8 * relPos(getEdgeCenter(i).m_data[k], bnd, k)), 1.f, 1.f);
	}

	/** Color edges by their length from blue for the shortest to red for the longest. */
	public void makeEdgeColorsFromLength() {
		int noe = getNumEdges();
		if (noe == 0)
			return;
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int i = 0; i < noe; i++) {
			min = Math.min(min, getLengthOfEdge(i));
			max = Math.max(max, getLengthOfEdge(i));
		}
		assureEdgeColors();
		for (int i = 0; i < noe; i++) {
			float t = (max > min) ? (float) ((getLengthOfEdge(i) - min) / (max - min)) : 0.f;
			m_edgeColor[i] = new Color(t, 0.f, 1.f - t);
		}
	}

	/** Color vertices by their arc length from the first vertex, with hues through the color circle. */
	public void makeVertexColorsFromLength() {
		double len = getLength();
		assureVertexColors();
		double arc = 0.;
		for (int i = 0; i < m_numVertices; i++) {
			if (i > 0)
				arc += PdVector.dist(m_vertex[i - 1], m_vertex[i]);
			float t = (len > 0.) ? (float) (arc / len) : 0.f;
			m_vertexColor[i] = Color.getHSBColor(.8f * t, 1.f, 1.f);
		}
	}

	/** Color each edge by the average color of its two vertices. */
	public boolean makeEdgeFromVertexColors() {
		if (!hasVertexColors()) {
			PsDebug.warning("missing vertex colors");
			return false;
		}
		assureEdgeColors();
		for (int i = 0; i < getNumEdges(); i++)
			m_edgeColor[i] = average(m_vertexColor[i], m_vertexColor[next(i)]);
		return true;
	}

	/** Color each vertex by the average color of its adjacent edges. */
	public boolean makeVertexFromEdgeColors() {
		if (!hasEdgeColors() || getNumEdges() == 0) {
			PsDebug.warning("missing edge colors");
			return false;
		}
		assureVertexColors();
		int noe = getNumEdges();
		for (int i = 0; i < m_numVertices; i++) {
			int prev = (i > 0) ? i - 1 : (m_bClosed ? m_numVertices - 1 : -1);
			Color c0 = (prev >= 0) ? m_edgeColor[prev] : null;
			Color c1 = (i < noe) ? m_edgeColor[i] : null;
			m_vertexColor[i] = (c0 == null) ? c1 : ((c1 == null) ? c0 : average(c0, c1));
		}
		return true;
	}

	/** Average of two colors, the other color if one is missing, null if both are. */
	private static Color average(Color a, Color b) {
		if (a == null || b == null)
			return (a == null) ? b : a;
		return new Color((a.getRed() + b.getRed()) / 2, (a.getGreen() + b.getGreen()) / 2,
				(a.getBlue() + b.getBlue()) / 2);
	}

	/** Get global color of edges. */
	public Color getGlobalEdgeColor() {
		return m_globalEdgeColor.getColor();
	}

	/** Set global color of edges. */
	public void setGlobalEdgeColor(Color color) {
		m_globalEdgeColor.setColor(color);
	}

	/** Get global thickness of edges. */
	public double getGlobalEdgeSize() {
		return m_globalEdgeSize.getValue();
	}

	/** Set global thickness of edges. */
	public void setGlobalEdgeSize(double size) {
		m_globalEdgeSize.setValue(size);
	}

	// ---------------------------------------------------------------------
	// display flags
	// ---------------------------------------------------------------------

	/** Inquire whether edges are shown. */
	public boolean isShowingEdges() {
		return m_bShowEdges;
	}

	/** Set whether edges are shown. */
	public void showEdges(boolean flag) {
		m_bShowEdges = flag;
	}

	/** Inquire whether individual edge colors are shown. */
	public boolean isShowingEdgeColors() {
		return m_bShowEdgeColors;
	}

	/** Set whether individual edge colors are shown. */
	public void showEdgeColors(boolean flag) {
		m_bShowEdgeColors = flag;
	}

	/** Inquire whether edges are colored from their vertex colors. */
	public boolean isShowingEdgeColorFromVertices() {
		return m_bShowEdgeColorFromVertices;
	}

	/** Set whether edges are colored from their vertex colors. */
	public void showEdgeColorFromVertices(boolean flag) {
		m_bShowEdgeColorFromVertices = flag;
	}

	/** Inquire whether edge colors are interpolated along edges. */
	public boolean isShowingSmoothEdgeColors() {
		return m_bShowSmoothEdgeColors;
	}

	/** Set whether edge colors are interpolated along edges. */
	public void showSmoothEdgeColors(boolean flag) {
		m_bShowSmoothEdgeColors = flag;
	}

	/** Inquire whether smooth lighting is used. */
	public boolean isShowingSmoothLighting() {
		return m_bShowSmoothLighting;
	}

	/** Set whether smooth lighting is used. */
	public void showSmoothLighting(boolean flag) {
		m_bShowSmoothLighting = flag;
	}

	/** Inquire whether edge labels are shown. */
	public boolean isShowingEdgeLabels() {
		return m_bShowEdgeLabels;
	}

	/** Set whether edge labels are shown. */
	public void showEdgeLabels(boolean flag) {
		m_bShowEdgeLabels = flag;
	}

	/** Inquire whether edge normals are shown. */
	public boolean isShowingEdgeNormals() {
		return m_bShowEdgeNormals;
	}

	/** Set whether edge normals are shown. */
	public void showEdgeNormals(boolean flag) {
		m_bShowEdgeNormals = flag;
	}

	/** Inquire whether edge normals are drawn as arrows. */
	public boolean isShowingEdgeNormalArrow() {
		return m_bShowEdgeNormalArrow;
	}

	/** Set whether edge normals are drawn as arrows. */
	public void showEdgeNormalArrow(boolean flag) {
		m_bShowEdgeNormalArrow = flag;
	}

	/** Inquire whether an arrow is drawn at the first vertex. */
	public boolean isShowingPolygonStartArrow() {
		return m_bShowPolygonStartArrow;
	}

	/** Set whether an arrow is drawn at the first vertex. */
	public void showPolygonStartArrow(boolean flag) {
		m_bShowPolygonStartArrow = flag;
	}

	/** Inquire whether an arrow is drawn at the last vertex. */
	public boolean isShowingPolygonEndArrow() {
		return m_bShowPolygonEndArrow;
	}

	/** Set whether an arrow is drawn at the last vertex. */
	public void showPolygonEndArrow(boolean flag) {
		m_bShowPolygonEndArrow = flag;
	}

	// ---------------------------------------------------------------------
	// exchange, copy and paint
	// ---------------------------------------------------------------------

	/**
	 * Get polygon as source with one polygon through all vertices, repeating the first index at
	 * the end if closed. Edge settings go to the polygon settings of the source.
	 */
	public PgJvxSrc getJvx() {
		PgJvxSrc jvx = super.getJvx();
		jvx.setType(31);
		int nov = m_numVertices;
		PiVector poly = new PiVector((m_bClosed && nov > 0) ? nov + 1 : nov);
		for (int i = 0; i < nov; i++)
			poly.m_data[i] = i;
		if (m_bClosed && nov > 0)
			poly.m_data[nov] = 0;
		jvx.setNumPolygons(1);
		jvx.setPolygons(new PiVector[] {poly});
		if (hasEdgeColors()) {
			jvx.assurePolygonColors();
			jvx.setPolygonColors(m_edgeColor);
		}
		jvx.showPolygons(m_bShowEdges);
		jvx.showPolygonColors(m_bShowEdgeColors);
		jvx.showEdgeColors(m_bShowEdgeColors);
		jvx.showEdgeColorFromVertices(m_bShowEdgeColorFromVertices);
		jvx.showSmoothEdgeColors(m_bShowSmoothEdgeColors);
		jvx.showSmoothLighting(m_bShowSmoothLighting);
		jvx.showPolygonStartArrow(m_bShowPolygonStartArrow);
		jvx.showPolygonEndArrow(m_bShowPolygonEndArrow);
		jvx.setGlobalPolygonColor(getGlobalEdgeColor());
		jvx.setGlobalPolygonSize(getGlobalEdgeSize());
		return jvx;
	}

	/**
	 * Set polygon from a source. If the source has polygons the vertices are taken in the order
	 * of its first polygon, which is closed when it ends at its first index.
	 */
	public void setJvx(PgJvxSrc src) {
		super.setJvx(src);
		PiVector[] poly = src.getPolygons();
		if (src.getNumPolygons() > 0 && poly != null && poly[0] != null && poly[0].getSize() > 0) {
			int[] ind = poly[0].m_data;
			int len = poly[0].getSize();
			boolean bClosed = (len > 1 && ind[0] == ind[len - 1]);
			if (bClosed)
				len--;
			boolean bOrdered = (len == m_numVertices);
			for (int i = 0; bOrdered && i < len; i++)
				bOrdered = (ind[i] == i);
			if (!bOrdered) {
				PdVector[] vertex = new PdVector[len];
				for (int i = 0; i < len; i++)
					vertex[i] = (PdVector) m_vertex[ind[i]].clone();
				setNumVertices(len);
				setVertices(vertex);
			}
			setClosed(bClosed);
			Color[] color = src.getPolygonColors();
			if (color != null && color.length >= getNumEdges())
				setEdgeColors(color);
		}
		showEdges(src.isShowingPolygons());
		showEdgeColors(src.isShowingEdgeColors() || src.isShowingPolygonColors());
		showEdgeColorFromVertices(src.isShowingEdgeColorFromVertices());
		showSmoothEdgeColors(src.isShowingSmoothEdgeColors());
		showSmoothLighting(src.isShowingSmoothLighting());
		if (src.getGlobalPolygonColor() != null)
			setGlobalEdgeColor(src.getGlobalPolygonColor());
		setGlobalEdgeSize(src.getGlobalPolygonSize());
	}

	/** Hand vertices and edges with their colors and the edge settings to a display. */
	public void paint(PvGeometryIf dc) {
		super.paint(dc);
		// Each edge goes to the display as a polygon of two vertices, so edge colors stay per edge.
		dc.setNumPolygons(getNumEdges());
		dc.setPolygons(getEdges());
		dc.setPolygonColors(hasEdgeColors() ? m_edgeColor : null);
		dc.setGlobalPolygonColor(getGlobalEdgeColor());
		dc.setGlobalPolygonSize(getGlobalEdgeSize());
		dc.setGlobalEdgeColor(getGlobalEdgeColor());
		dc.setGlobalEdgeSize(getGlobalEdgeSize());
		dc.setState(53, m_bShowEdges);
		dc.setState(92, m_bShowEdgeColors);
		dc.setState(52, m_bShowEdges);
		dc.setState(55, m_bClosed);
		dc.setState(63, m_bShowEdgeNormals);
		dc.setState(65, m_bShowEdgeNormalArrow);
		dc.setState(66, m_bShowPolygonStartArrow);
		dc.setState(67, m_bShowPolygonEndArrow);
		dc.setState(81, m_bShowEdgeLabels);
		dc.setState(94, m_bShowEdgeColors);
		dc.setState(96, m_bShowEdgeColorFromVertices);
		dc.setState(103, m_bShowSmoothLighting);
		dc.setState(104, m_bShowSmoothEdgeColors);
	}

	/** Append the vertices of another polygon; edge colors are kept where they exist. */
	public boolean merge(PgGeometryIf geom) {
		int oldNov = m_numVertices;
		if (!super.merge(geom))
			return false;
		if (geom instanceof PgPolygon && ((PgPolygon) geom).hasEdgeColors()) {
			PgPolygon pg = (PgPolygon) geom;
			assureEdgeColors();
			System.arraycopy(pg.m_edgeColor, 0, m_edgeColor, oldNov, pg.m_numVertices);
		}
		return true;
	}

	/** Clone polygon with its edge data. */
	public Object clone() {
		PgPolygon clone = (PgPolygon) super.clone();
		if (clone == null)
			return null;
		clone.m_globalEdgeColor = (PdColor) m_globalEdgeColor.clone();
		clone.m_globalEdgeSize = (PuDouble) m_globalEdgeSize.clone();
		clone.m_globalEdgeColor.setParent(clone);
		clone.m_globalEdgeSize.setParent(clone);
		if (m_edgeColor != null)
			clone.m_edgeColor = m_edgeColor.clone();
		if (m_edgeNormal != null)
			clone.m_edgeNormal = (PdVector[]) P_Vector.clone(m_edgeNormal);
		return clone;
	}

	/** Copy another polygon. */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgPolygon))
			return;
		PgPolygon pg = (PgPolygon) object;
		m_bClosed = pg.m_bClosed;
		m_globalEdgeColor.copy(pg.m_globalEdgeColor);
		m_globalEdgeSize.copy(pg.m_globalEdgeSize);
		m_bShowEdges = pg.m_bShowEdges;
		m_bShowEdgeColors = pg.m_bShowEdgeColors;
		m_bShowEdgeColorFromVertices = pg.m_bShowEdgeColorFromVertices;
		m_bShowSmoothEdgeColors = pg.m_bShowSmoothEdgeColors;
		m_bShowSmoothLighting = pg.m_bShowSmoothLighting;
		m_bShowEdgeLabels = pg.m_bShowEdgeLabels;
		m_bShowEdgeNormals = pg.m_bShowEdgeNormals;
		m_bShowEdgeNormalArrow = pg.m_bShowEdgeNormalArrow;
		m_bShowPolygonStartArrow = pg.m_bShowPolygonStartArrow;
		m_bShowPolygonEndArrow = pg.m_bShowPolygonEndArrow;
		m_edgeColor = (pg.m_edgeColor != null) ? pg.m_edgeColor.clone() : null;
		m_edgeNormal = (pg.m_edgeNormal != null) ? (PdVector[]) P_Vector.clone(pg.m_edgeNormal) : null;
	}

	/** Blend two polygons with equal number of vertices. */
	public boolean blend(double s, PgGeometry a, double t, PgGeometry b) {
		if (!super.blend(s, a, t, b))
			return false;
		if (a instanceof PgPolygon)
			m_bClosed = ((PgPolygon) a).m_bClosed;
		return true;
	}
}
