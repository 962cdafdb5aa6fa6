package jv.viewer;

import java.awt.Color;
import java.awt.Graphics;
import java.util.BitSet;

import jv.project.PgGeometryIf;
import jv.project.PvGeometryIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Plain stand-in for the geometry container of the display renderer PvDisplay (the renderer is
 * not rebuilt). A geometry transfers its vertices, polygons, elements, colors and display flags
 * in PgGeometryIf.paint(PvGeometryIf); this container projects them through the camera and draws
 * faces (back to front, flat shaded), edges, polygons and vertices. Label, vector, texture and
 * ambient space settings are accepted and not drawn.
 */
public class PvGeometry implements PvGeometryIf {
	/** State keys of the display flags which are drawn. */
	static final int SHOW_VERTICES = 50, SHOW_EDGES = 52, SHOW_POLYGONS = 53, CLOSED = 55,
		SHOW_ELEMENTS = 56, SHOW_BNDBOX = 69, SHOW_VERTEX_COLORS = 90, SHOW_POLYGON_COLORS = 92,
		SHOW_ELEMENT_COLORS = 98;

	/** Geometry shown by this container. */
	protected PgGeometryIf m_geometry;
	protected boolean m_bVisible = true;
	protected BitSet m_state = new BitSet();
	protected PdMatrix m_modelMatrix;
	protected int m_numVertices, m_numPolygons, m_numElements;
	protected PdVector[] m_vertex;
	protected Color[] m_vertexColor, m_polygonColor, m_elementColor;
	protected PiVector[] m_polygon, m_element;
	protected Color m_vertexCol = Color.red, m_polygonCol = Color.black, m_elementCol = Color.lightGray,
		m_edgeCol = Color.black;
	protected double m_vertexSize = 2., m_polygonSize = 1.;
	/** Projected vertices in pixels, x and y, and their depth along the view, filled in draw. */
	protected int[] m_px, m_py;
	protected double[] m_pz;

	/** Flag whether the camera projects in perspective, used by external renderers. */
	public boolean m_bPerspectivity;

	/** Create container of the given geometry. */
	public PvGeometry(PgGeometryIf geom) {
		m_geometry = geom;
	}
	/** Get the geometry of this container. */
	public PgGeometryIf getGeometry() { return m_geometry; }
	/** Get the model matrix of the geometry, or null. */
	public PdMatrix getModelMatrix() { return m_modelMatrix; }
	/**
	 * Project the items with the given projection, view and model matrices, as external renderers
	 * request it; this stand-in projects through its camera in project() instead.
	 */
	public void projectItems(PdMatrix projView, PdMatrix proj, PdMatrix view, PdMatrix model) {
		m_bPerspectivity = proj != null && proj.m_data[3][2] != 0.;
	}
	/** Get number of vertices. */
	public int getNumVertices() { return m_numVertices; }
	/** Inquire whether this container is drawn. */
	public boolean isVisible() { return m_bVisible; }

	/** Fetch the current state of the geometry. */
	public void update() {
		m_numVertices = m_numPolygons = m_numElements = 0;
		m_vertex = null;
		m_polygon = m_element = null;
		m_vertexColor = m_polygonColor = m_elementColor = null;
		m_state.clear();
		m_stateSet.clear();
		m_modelMatrix = null;
		m_geometry.paint(this);
	}

	/** Get vertex i in world coordinates, transformed by the model matrix. */
	public PdVector getWorldVertex(int i) {
		PdVector v = m_vertex[i];
		PdVector w = new PdVector(3);
		for (int k = 0; k < 3 && k < v.getSize(); k++)
			w.m_data[k] = v.m_data[k];
		if (m_modelMatrix != null) {
			double[][] m = m_modelMatrix.m_data;
			PdVector t = new PdVector(3);
			for (int r = 0; r < 3; r++)
				t.m_data[r] = m[r][0]*w.m_data[0]+m[r][1]*w.m_data[1]+m[r][2]*w.m_data[2]+m[r][3];
			w = t;
		}
		return w;
	}

	/** Add the world bounds of the vertices to min and max. */
	public void addBounds(double[] min, double[] max) {
		for (int i = 0; i < m_numVertices; i++) {
			PdVector w = getWorldVertex(i);
			for (int k = 0; k < 3; k++) {
				min[k] = Math.min(min[k], w.m_data[k]);
				max[k] = Math.max(max[k], w.m_data[k]);
			}
		}
	}

	/** Project vertices into pixel coordinates of a display of size w x h. */
	public void project(PvCamera cam, int w, int h) {
		int n = m_numVertices;
		m_px = new int[n];
		m_py = new int[n];
		m_pz = new double[n];
		double s = Math.min(w, h)/2.;
		for (int i = 0; i < n; i++) {
			double[] p = cam.project(getWorldVertex(i));
			m_px[i] = (int)Math.round(w/2.+s*p[0]);
			m_py[i] = (int)Math.round(h/2.-s*p[1]);
			m_pz[i] = p[2];
		}
	}

	/** Get the nearest element whose projection contains the pixel (x, y), or -1; after project(). */
	public int getElementAt(int x, int y) {
		int ind = -1;
		double zMax = -Double.MAX_VALUE;
		for (int i = 0; m_px != null && m_element != null && i < Math.min(m_numElements, m_element.length); i++) {
			java.awt.Polygon poly = new java.awt.Polygon();
			double z = 0.;
			int[] e = m_element[i].m_data;
			for (int k = 0; k < m_element[i].getSize() && valid(e[k]); k++) {
				poly.addPoint(m_px[e[k]], m_py[e[k]]);
				z += m_pz[e[k]];
			}
			if (poly.npoints > 2 && poly.npoints == m_element[i].getSize() && poly.contains(x, y) && z/poly.npoints > zMax) {
				zMax = z/poly.npoints;
				ind = i;
			}
		}
		return ind;
	}

	/**
	 * Get the barycentric coordinates, one per vertex of element elem, of the point where the line
	 * through p0 and p1 meets the element; a polygonal element is cut into the triangles
	 * (0, k, k+1) and the one holding the point gets its coordinates. The point is stored in pos.
	 */
	public PdBary getBary(int elem, PdVector p0, PdVector p1, PdVector pos) {
		int[] e = m_element[elem].m_data;
		int n = m_element[elem].getSize();
		PdBary bary = new PdBary(n);
		double best = -Double.MAX_VALUE;
		for (int k = 1; k+1 < n; k++) {
			double[] a = getWorldVertex(e[0]).m_data, u = sub(getWorldVertex(e[k]).m_data, a),
				v = sub(getWorldVertex(e[k+1]).m_data, a), d = sub(p1.m_data, p0.m_data);
			double[] nrm = {u[1]*v[2]-u[2]*v[1], u[2]*v[0]-u[0]*v[2], u[0]*v[1]-u[1]*v[0]};
			double t = dot(nrm, sub(a, p0.m_data))/dot(nrm, d);
			double[] x = new double[3];
			for (int i = 0; i < 3; i++)
				x[i] = p0.m_data[i]+t*d[i];
			double[] w = sub(x, a);
			double uu = dot(u, u), uv = dot(u, v), vv = dot(v, v), wu = dot(w, u), wv = dot(w, v);
			double den = uu*vv-uv*uv;
			double b = (vv*wu-uv*wv)/den, c = (uu*wv-uv*wu)/den;
			double min = Math.min(1.-b-c, Math.min(b, c));
			if (Double.isNaN(min) || min <= best)
				continue;
			best = min;
			java.util.Arrays.fill(bary.m_data, 0.);
			bary.m_data[0] = 1.-b-c;
			bary.m_data[k] = b;
			bary.m_data[k+1] = c;
			pos.set(x);
		}
		bary.setElementInd(elem);
		return bary;
	}
	private static double[] sub(double[] a, double[] b) {
		return new double[] {a[0]-b[0], a[1]-b[1], a[2]-b[2]};
	}
	private static double dot(double[] a, double[] b) {
		return a[0]*b[0]+a[1]*b[1]+a[2]*b[2];
	}

	private boolean isShown(int key, boolean bDefault) {
		return m_state.get(key) || (bDefault && !m_stateSet.get(key));
	}
	/** Keys which were set by the geometry, as opposed to keys never mentioned. */
	protected BitSet m_stateSet = new BitSet();

	private boolean valid(int i) {
		return i >= 0 && i < m_numVertices && !Double.isNaN(m_pz[i]);
	}

	/** Draw faces, edges, polygons and vertices after project() was called. */
	public void draw(Graphics g, PvCamera cam) {
		if (!m_bVisible || m_numVertices == 0 || m_vertex == null)
			return;
		boolean bElements = isShown(SHOW_ELEMENTS, true), bEdges = isShown(SHOW_EDGES, true);
		if (m_element != null && (bElements || bEdges)) {
			// Painter's algorithm: faces sorted by mean depth, farthest first.
			int ne = Math.min(m_numElements, m_element.length);
			Integer[] order = new Integer[ne];
			final double[] depth = new double[ne];
			for (int i = 0; i < ne; i++) {
				order[i] = Integer.valueOf(i);
				int[] e = m_element[i].m_data;
				double z = 0.;
				for (int k = 0; k < m_element[i].getSize(); k++)
					z += valid(e[k]) ? m_pz[e[k]] : 0.;
				depth[i] = z/Math.max(1, m_element[i].getSize());
			}
			java.util.Arrays.sort(order, (a, b) -> Double.compare(depth[a.intValue()], depth[b.intValue()]));
			PdVector viewDir = cam.getViewDir();
			for (int n = 0; n < ne; n++) {
				int i = order[n].intValue();
				int size = m_element[i].getSize();
				int[] e = m_element[i].m_data;
				int[] xs = new int[size], ys = new int[size];
				boolean bOk = size > 0;
				for (int k = 0; k < size && bOk; k++) {
					bOk = valid(e[k]);
					if (bOk) {
						xs[k] = m_px[e[k]];
						ys[k] = m_py[e[k]];
					}
				}
				if (!bOk)
					continue;
				if (bElements && size > 2) {
					Color col = (isShown(SHOW_ELEMENT_COLORS, false) && m_elementColor != null && i < m_elementColor.length
								 && m_elementColor[i] != null) ? m_elementColor[i] : m_elementCol;
					g.setColor(shade(col, getWorldVertex(e[0]), getWorldVertex(e[1]), getWorldVertex(e[2]), viewDir));
					g.fillPolygon(xs, ys, size);
				}
				if (bEdges) {
					g.setColor(m_edgeCol);
					g.drawPolygon(xs, ys, size);
				}
			}
		}
		if (m_polygon != null && isShown(SHOW_POLYGONS, true)) {
			boolean bClosed = m_state.get(CLOSED);
			for (int i = 0; i < m_numPolygons && i < m_polygon.length; i++) {
				int[] p = m_polygon[i].m_data;
				int size = m_polygon[i].getSize();
				g.setColor((isShown(SHOW_POLYGON_COLORS, false) && m_polygonColor != null && i < m_polygonColor.length
							&& m_polygonColor[i] != null) ? m_polygonColor[i] : m_polygonCol);
				for (int k = 0; k < size-1 || (bClosed && k < size && size > 2); k++) {
					int a = p[k], b = p[(k+1)%size];
					if (valid(a) && valid(b))
						g.drawLine(m_px[a], m_py[a], m_px[b], m_py[b]);
				}
			}
		}
		if (isShown(SHOW_VERTICES, m_element == null && m_polygon == null)) {
			int r = (int)Math.max(1, Math.round(m_vertexSize));
			for (int i = 0; i < m_numVertices; i++) {
				if (!valid(i))
					continue;
				g.setColor((isShown(SHOW_VERTEX_COLORS, false) && m_vertexColor != null && i < m_vertexColor.length
							&& m_vertexColor[i] != null) ? m_vertexColor[i] : m_vertexCol);
				g.fillRect(m_px[i]-r, m_py[i]-r, 2*r+1, 2*r+1);
			}
		}
	}

	/** Flat shading of a face color by the angle between face normal and viewing direction. */
	private static Color shade(Color col, PdVector a, PdVector b, PdVector c, PdVector viewDir) {
		double[] u = new double[3], v = new double[3];
		for (int k = 0; k < 3; k++) {
			u[k] = b.m_data[k]-a.m_data[k];
			v[k] = c.m_data[k]-a.m_data[k];
		}
		double nx = u[1]*v[2]-u[2]*v[1], ny = u[2]*v[0]-u[0]*v[2], nz = u[0]*v[1]-u[1]*v[0];
		double len = Math.sqrt(nx*nx+ny*ny+nz*nz);
		double f = 1.;
		if (len > 0.)
			f = 0.35+0.65*Math.abs(nx*viewDir.m_data[0]+ny*viewDir.m_data[1]+nz*viewDir.m_data[2])/len;
		return new Color((int)(col.getRed()*f), (int)(col.getGreen()*f), (int)(col.getBlue()*f));
	}

	public void setDimOfVertices(int dim) {}
	public void setVisible(boolean flag) { m_bVisible = flag; }
	public void setState(int key, boolean flag) {
		m_stateSet.set(key);
		if (flag) m_state.set(key); else m_state.clear(key);
	}
	public void setCenter(PdVector center) {}
	public void setLabelAttributes(PiVector[] labelAttribute) {}
	public void setLabelColors(Color[] labelColor) {}
	public void setLabelSizes(PdVector labelSize) {}
	public void setLabelStyles(PiVector labelStyle) {}
	public void setLabelFonts(String[] labelFont) {}
	public void setAmbientSpace(int mode) {}
	public void setAmbientProjection(int mode) {}
	public void setModelMatrix(PdMatrix modelMat) { m_modelMatrix = modelMat; }
	public void setAmbientMatrix(PdMatrix ambientMat, PdMatrix ambientInvMat) {}
	public void setNumVertices(int num) { m_numVertices = num; }
	public void setVertices(PdVector[] vertex) { m_vertex = vertex; }
	public void setVertexColors(Color[] color) { m_vertexColor = color; }
	public void setVertexNormals(PdVector[] normal) {}
	public void setGlobalVertexColor(Color color) { if (color != null) m_vertexCol = color; }
	public void setGlobalVertexTagColor(Color color) {}
	public void setGlobalVertexSize(double size) { m_vertexSize = size; }
	public void setNumPolygons(int num) { m_numPolygons = num; }
	public void setPolygons(PiVector[] polygon) { m_polygon = polygon; }
	public void setPolygonColors(Color[] color) { m_polygonColor = color; }
	public void setGlobalPolygonColor(Color color) { if (color != null) m_polygonCol = color; }
	public void setGlobalPolygonTagColor(Color color) {}
	public void setGlobalPolygonSize(double size) { m_polygonSize = size; }
	public void setNumElements(int num) { m_numElements = num; }
	public void setElements(PiVector[] element) { m_element = element; }
	public void setElementColors(Color[] color) { m_elementColor = color; }
	public void setElementNormals(PdVector[] normal) {}
	public void setGlobalElementColor(Color color) { if (color != null) m_elementCol = color; }
	public void setGlobalElementTagColor(Color color) {}
	public void setGlobalElementBackColor(Color color) {}
	public void setGlobalEdgeColor(Color color) { if (color != null) m_edgeCol = color; }
	public void setGlobalEdgeSize(double size) {}
	public void setGlobalBndColor(Color color) {}
	public void setGlobalBndTagColor(Color color) {}
	public void setGlobalBndSize(double size) {}
	public void setNumVectors(int ind, int num, int dim) {}
	public void setVectors(int ind, PdVector[] vector) {}
	public void setVectorColors(int ind, Color[] color) {}
	public void setVectorElementBased(int ind, boolean flag) {}
	public void showVectorField(int ind, boolean flag) {}
	public void showVectorArrows(int ind, boolean flag) {}
	public void showVectorColors(int ind, boolean flag) {}
	public void setGlobalVectorColor(int ind, Color color) {}
	public void setGlobalVectorLength(int ind, double length) {}
	public void setGlobalVectorSize(int ind, double size) {}

	// ----------------- members used by the z-buffer scene PvScene -----------------
	// PvScene belongs to the renderer which is not rebuilt; PvDisplay draws through draw() and
	// does not run PvScene, so the following members only hold what PvScene sets.
	/** Zoom factor of PostScript export. */
	public static final int PS_ZOOM = 1;
	public PdVector[] m_vertexTrans;
	public boolean m_bShowTexture, m_bShowLocTransparency, m_bShowLocTransparencyOrig, m_bShowEdgeOnce,
		m_bShowDepthcue, m_bEnable3DLook, m_bAutoClip, m_bFastScanline, m_bAdaptiveSize, m_bShowEdgeAura,
		m_bLightsSymmetric, m_bFastClipping, m_bEnableZBuffer,
		m_useVertices, m_useUnusedVertices, m_usePolygons, m_useElements;
	public int m_iTransparency, m_locTransparencyOrig, m_autoClip, m_textureWidth, m_textureHeight;
	public int[][] m_lightDestBnd, m_colDestBnd, m_tpBuffer, m_colBuffer;
	public PiVector[] m_faceDestBnd;
	public PiVector m_bndIdentifier;
	public int[] m_zBuffer;
	public java.awt.Dimension m_dispSize, m_dispSizePS_ZOOM;
	public PdVector[] m_clipBounds = {new PdVector(3), new PdVector(3)};
	public PdVector m_camView3D = new PdVector(3), m_camUp3D = new PdVector(3), m_camHor3D = new PdVector(3),
		m_camPos3D = new PdVector(3), m_cameraPos = new PdVector(3), m_cameraDir = new PdVector(3);
	public Color m_backColor;
	public PvScene m_scene;
	public jv.project.PvCameraIf m_camera;
	public double m_clipNear, m_clipFar, m_sceneZFac, m_z3DLookFac;

	/** Project pos with the matrix, divided by w in perspective, into integer coordinates of dest. */
	public static void project_tmp_beta(PiVector dest, PdVector pos, PdMatrix projView, boolean bPerspectivity) {
		double[] v = new double[4];
		for (int r = 0; r < 4; r++) {
			v[r] = projView.m_data[r][3];
			for (int c = 0; c < 3 && c < pos.getSize(); c++)
				v[r] += projView.m_data[r][c]*pos.m_data[c];
		}
		double w = (bPerspectivity && v[3] != 0.) ? v[3] : 1.;
		for (int r = 0; r < 3 && r < dest.getSize(); r++)
			dest.m_data[r] = (int)(v[r]/w);
	}
	/** Get name of the geometry. */
	public String getName() { return m_geometry.getName(); }
	/** Get a display flag. */
	public boolean getState(int key) { return m_state.get(key); }
	/** Get number of drawn items: vertices, polygons and elements. */
	public int getNumItems() { return m_numVertices+m_numPolygons+m_numElements; }
	/** Get drawing order, bit 1 before and bit 2 after the other geometries. */
	public int getDrawingOrder() { return 0; }
	/** Inquire whether this is a special geometry like axes. */
	public boolean isSpecial() { return false; }
	/** Inquire whether a model matrix is set. */
	public boolean hasModelMatrix() { return m_modelMatrix != null; }
	public int getNumElements() { return m_numElements; }
	public int getNumPolygons() { return m_numPolygons; }
	public PiVector[] getElements() { return m_element; }
	public PiVector[] getPolygons() { return m_polygon; }
	public int getNumUnusedVertices() { return 0; }
	public int[] getUnusedVertices() { return new int[0]; }
	public PdVector[][] getElementTextures() { return null; }
	public int getBlendingMode() { return 0; }
	public int getZMin() { return 0; }
	public int getZMax() { return 0; }
	public boolean isShowingVertices() { return m_state.get(SHOW_VERTICES); }
	public boolean isShowingVertexLabels() { return m_state.get(80); }
	public boolean isShowingIndices() { return m_state.get(88); }
	public boolean isShowingTitle() { return m_state.get(87); }
	public boolean isShowingName() { return m_state.get(86); }
	/** Set vertex of this container. */
	public void setVertex(int ind, PdVector v) {
		if (m_vertex != null && ind >= 0 && ind < m_vertex.length)
			m_vertex[ind] = v;
	}
	/** Get bounds of the vertices, in world coordinates if bWorld is set. */
	public PdVector[] getBounds(boolean bWorld) {
		double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
		double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		addBounds(min, max);
		return new PdVector[] {new PdVector(min), new PdVector(max)};
	}
	public void showBndBox(boolean flag) { setState(SHOW_BNDBOX, flag); }
	public void showBackface(boolean flag) {}
	public void setEnabledLighting(boolean flag) {}
	public void setEnabledClipCamera(boolean flag) {}
	public void setEnabledClipBounds(boolean flag) {}
	public void setLights(PvLight[] light) {}
	public void setTexture(int[] pix, int w, int h, int x, int y) {}
	public void assureTexture(boolean flag) {}
	public void setOffFac(int fac) {}
	public void setPixZB(int w, int h, int[] pix) {}
	public void removePixZB() {}
	public void drawItem(Graphics g, int item, double heightFac, double height) {}
	public void drawTitle(Graphics g) {}
	public void burnElement(int ind, int[] pix, int w, int h, jv.velroLin.PsScanline scan, boolean bKeepTransparency) {}
}
