package jv.project;

import java.awt.Color;
import java.awt.Image;
import java.util.Hashtable;

import jv.object.PsDebug;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Geometry in JavaView exchange format: a plain container of vertices, elements, polygons,
 * vector fields, their colors, normals, textures and sizes, and of all display flags.
 * Loaders fill instances of this class, and geometries are built from it by setJvx,
 * respectively return their data in it by getJvx.
 * <p>
 * The type of geometry is stored with setType, e.g. 30 for a point set, 32 for a polygon set,
 * 33 for an element set and 34 for a tetrahedral set.
 * <p>
 * Setters of arrays copy the given data, getters return the internal arrays.
 */
public class PgJvxSrc extends PgGeometry {
	/** Number of vertices. */
	protected int m_numVertices;
	/** Vertex coordinates. */
	protected PdVector[] m_vertex;
	/** Vertex colors, null if none. */
	protected Color[] m_vertexColor;
	/** Vertex normals, null if none. */
	protected PdVector[] m_vertexNormal;
	/** Vertex texture coordinates, null if none. */
	protected PdVector[] m_vertexTexture;
	/** Individual vertex sizes, null if none. */
	protected PdVector m_vertexSize;
	/** Vertex coordinates given as expressions, one string per component, null if none. */
	protected String[][] m_vertexFunction;

	/** Number of elements. */
	protected int m_numElements;
	/** Number of vertices of each element, -1 if elements have different sizes. */
	protected int m_dimOfElements = -1;
	/** Vertex indices of elements. */
	protected PiVector[] m_element;
	/** Neighbour of element i opposite to its local vertex j, -1 at boundary. */
	protected PiVector[] m_neighbour;
	/** Explicit edges given by their vertex indices, null if none. */
	protected PiVector[] m_edge;
	/** Element colors, null if none. */
	protected Color[] m_elementColor;
	/** Element back colors, null if none. */
	protected Color[] m_elementBackColor;
	/** Element normals, null if none. */
	protected PdVector[] m_elementNormal;
	/** Texture coordinates at each vertex of each element, null if none. */
	protected PdVector[][] m_elementTexture;
	/** Dimension of texture coordinates. */
	protected int m_dimOfTextures = 2;
	/** Crease angle in degrees for smooth shading. */
	protected double m_creaseAngle = 90.;

	/** Number of polygons. */
	protected int m_numPolygons;
	/** Number of vertices of each polygon, -1 if polygons have different sizes. */
	protected int m_dimOfPolygons = -1;
	/** Vertex indices of polygons. */
	protected PiVector[] m_polygon;
	/** Polygon colors, null if none. */
	protected Color[] m_polygonColor;
	/** Polygon normals, null if none. */
	protected PdVector[] m_polygonNormal;
	/** Individual polygon sizes, null if none. */
	protected PdVector m_polygonSize;

	/** Number of vector fields. */
	protected int m_numVectorFields;
	/** Names of vector fields. */
	protected String[] m_vectorFieldName;
	/** Vectors of each vector field. */
	protected PdVector[][] m_vector;
	/** Colors of vectors of each vector field, null if none. */
	protected Color[][] m_vectorColor;
	/** Flags whether a vector field is based on elements instead of vertices. */
	protected boolean[] m_bVectorElementBased;
	/** Flags whether a vector field is shown. */
	protected boolean[] m_bShowVectorField;
	/** Flags whether the material panel of a vector field is shown. */
	protected boolean[] m_bShowVectorFieldMaterials;
	/** Flags whether vectors are drawn with arrows. */
	protected boolean[] m_bShowVectorArrows;
	/** Flags whether vectors are drawn with their colors. */
	protected boolean[] m_bShowVectorColors;
	/** Global color of each vector field, null entry if unset. */
	protected Color[] m_globalVectorColor;
	/** Global thickness of each vector field. */
	protected double[] m_globalVectorSize;
	/** Global length of each vector field. */
	protected double[] m_globalVectorLength;

	/** Name of texture image. */
	protected String m_textureImageName;
	/** Texture image. */
	protected transient Image m_textureImage;
	/** Corners of the used part of the texture image. */
	protected PdVector[] m_textureImageBnd;
	/** Periodicity of texture. */
	protected int m_texturePeriodic = 1;
	/** Side of faces with texture, 1 = front, 2 = back, 3 = both. */
	protected int m_textureSide = 3;
	/** Filter of texture image, 0 = direct, 1 = linear, 2 = quadratic. */
	protected int m_filterType;
	/** Blending of texture with material, 0 = replace, 1 = material. */
	protected int m_blendingMode;

	/** Specular color of material, null if unset. */
	protected Color m_specularColor;
	/** Shininess of material. */
	protected double m_shininess = 10.;
	/** Transparency of material in [0,1]. */
	protected double m_transparency = 0.5;

	// ---------------------------------------------------------------------
	// display flags
	// ---------------------------------------------------------------------
	/** Flag whether to show vertices. */
	protected boolean m_bShowVertices = true;
	/** Flag whether to show vertex colors. */
	protected boolean m_bShowVertexColors = false;
	/** Flag whether to show vertex normals. */
	protected boolean m_bShowVertexNormals = false;
	/** Flag whether to show arrows at vertex normals. */
	protected boolean m_bShowVertexNormalArrow = false;
	/** Flag whether to show individual vertex sizes. */
	protected boolean m_bShowVertexSizes = false;
	/** Flag whether to show tagged vertices. */
	protected boolean m_bShowTaggedVertices = true;
	/** Flag whether to show outline of vertices. */
	protected boolean m_bShowVertexOutline = false;
	/** Flag whether to show vertex based texture. */
	protected boolean m_bShowVertexTexture = false;
	/** Flag whether to show vertex labels. */
	protected boolean m_bShowVertexLabels = false;
	/** Flag whether to show indices as labels. */
	protected boolean m_bShowIndices = false;
	/** Flag whether to show polygons. */
	protected boolean m_bShowPolygons = true;
	/** Flag whether to show polygon colors. */
	protected boolean m_bShowPolygonColors = false;
	/** Flag whether to show polygon normals. */
	protected boolean m_bShowPolygonNormals = false;
	/** Flag whether to show arrows at polygon normals. */
	protected boolean m_bShowPolygonNormalArrow = false;
	/** Flag whether to show individual polygon sizes. */
	protected boolean m_bShowPolygonSizes = false;
	/** Flag whether to show arrow at start of polygons. */
	protected boolean m_bShowPolygonStartArrow = false;
	/** Flag whether to show arrow at end of polygons. */
	protected boolean m_bShowPolygonEndArrow = false;
	/** Flag whether to show tagged polygons. */
	protected boolean m_bShowTaggedPolygons = true;
	/** Flag whether to show polygon labels. */
	protected boolean m_bShowPolygonLabels = false;
	/** Flag whether to show elements. */
	protected boolean m_bShowElements = true;
	/** Flag whether to show edges. */
	protected boolean m_bShowEdges = true;
	/** Flag whether to show edge labels. */
	protected boolean m_bShowEdgeLabels = false;
	/** Flag whether to show element normals. */
	protected boolean m_bShowElementNormals = false;
	/** Flag whether to show arrows at element normals. */
	protected boolean m_bShowElementNormalArrow = false;
	/** Flag whether to show element colors. */
	protected boolean m_bShowElementColors = false;
	/** Flag whether to show element colors induced from vertex colors. */
	protected boolean m_bShowElementColorFromVertices = false;
	/** Flag whether to show global back color of elements. */
	protected boolean m_bShowElementBackColor = false;
	/** Flag whether to show individual back colors of elements. */
	protected boolean m_bShowElementBackColors = false;
	/** Flag whether to show smooth interpolation of element colors. */
	protected boolean m_bShowSmoothElementColors = false;
	/** Flag whether to show edge colors. */
	protected boolean m_bShowEdgeColors = false;
	/** Flag whether to show edge colors induced from element colors. */
	protected boolean m_bShowEdgeColorFromElements = false;
	/** Flag whether to show edge colors induced from vertex colors. */
	protected boolean m_bShowEdgeColorFromVertices = false;
	/** Flag whether to show smooth interpolation of edge colors. */
	protected boolean m_bShowSmoothEdgeColors = false;
	/** Flag whether to show back faces. */
	protected boolean m_bShowBackface = true;
	/** Flag whether to show boundaries. */
	protected boolean m_bShowBoundaries = true;
	/** Flag whether to show silhouette. */
	protected boolean m_bShowSilhouette = false;
	/** Flag whether to show tagged elements. */
	protected boolean m_bShowTaggedElements = true;
	/** Flag whether to show element labels. */
	protected boolean m_bShowElementLabels = false;
	/** Flag whether to show element based texture. */
	protected boolean m_bShowElementTexture = false;
	/** Flag whether to show smooth lighting. */
	protected boolean m_bShowSmoothLighting = false;
	/** Flag whether to show transparency. */
	protected boolean m_bShowTransparency = false;
	/** Flag whether to show vector fields. */
	protected boolean m_bShowVectorFields = true;
	/** Global colors of vertices, edges, elements, polygons, normals and boundaries, null if unset. */
	protected Color m_globalVertexColor;
	protected Color m_globalVertexTagColor;
	protected Color m_globalVertexNormalColor;
	protected Color m_globalEdgeColor;
	protected Color m_globalEdgeTagColor;
	protected Color m_globalElementColor;
	protected Color m_globalElementBackColor;
	protected Color m_globalElementTagColor;
	protected Color m_globalElementNormalColor;
	protected Color m_globalPolygonColor;
	protected Color m_globalPolygonTagColor;
	protected Color m_globalPolygonNormalColor;
	protected Color m_globalBndColor;
	protected Color m_globalBndTagColor;
	/** Global sizes and lengths. */
	protected double m_globalVertexSize = 3.0;
	protected double m_globalVertexNormalSize = 1.0;
	protected double m_globalVertexNormalLength = 1.0;
	protected double m_globalEdgeSize = 1.0;
	protected double m_globalPolygonSize = 1.0;
	protected double m_globalPolygonNormalSize = 1.0;
	protected double m_globalPolygonNormalLength = 1.0;
	protected double m_globalElementNormalSize = 1.0;
	protected double m_globalElementNormalLength = 1.0;
	protected double m_globalBndSize = 2.0;

	/** Constructor. */
	public PgJvxSrc() {
		this(3);
	}

	/** Constructor of geometry whose vertices live in given dimension. */
	public PgJvxSrc(int dim) {
		super(dim);
		if (dim == 0)
			m_dim = 3;
	}

	// ---------------------------------------------------------------------
	// vertices
	// ---------------------------------------------------------------------

	/** Get number of vertices. */
	public int getNumVertices() {
		return m_numVertices;
	}

	/**
	 * Set number of vertices and allocate vertex array of current dimension.
	 * Existing vertex data are kept as far as they fit.
	 */
	public void setNumVertices(int num) {
		if (num < 0) {
			PsDebug.warning("negative number of vertices = " + num);
			return;
		}
		m_numVertices = num;
		m_vertex = PdVector.realloc(m_vertex, num, m_dim);
	}

	/** Set dimension of vertices and resize existing vertices. */
	public void setDimOfVertices(int dim) {
		super.setDimOfVertices(dim);
		if (m_vertex != null)
			m_vertex = PdVector.realloc(m_vertex, m_numVertices, dim);
	}

	/** Get internal array of vertices. */
	public PdVector[] getVertices() {
		return m_vertex;
	}

	/**
	 * Set vertices by copying the first getNumVertices() entries. If the number of vertices
	 * has not been set or is too large, it is taken from the length of the array.
	 */
	public void setVertices(PdVector[] vertex) {
		if (vertex == null) {
			m_vertex = null;
			m_numVertices = 0;
			return;
		}
		if (m_vertex == null || m_numVertices > vertex.length)
			m_numVertices = vertex.length;
		m_vertex = copy(vertex, m_numVertices);
		if (m_numVertices > 0 && m_vertex[0] != null && m_vertex[0].getSize() != m_dim)
			super.setDimOfVertices(m_vertex[0].getSize());
	}

	/** Get vertex with given index. */
	public PdVector getVertex(int ind) {
		if (m_vertex == null || ind < 0 || ind >= m_numVertices)
			return null;
		return m_vertex[ind];
	}

	/** Set vertex with given index by copying. */
	public boolean setVertex(int ind, PdVector vertex) {
		if (m_vertex == null || ind < 0 || ind >= m_numVertices || vertex == null)
			return false;
		m_vertex[ind].copy(vertex);
		return true;
	}

	/** Bounding box of vertices, null if there are no vertices. */
	public PdVector[] getBounds() {
		if (m_vertex == null || m_numVertices == 0)
			return null;
		PdVector[] bndBox = new PdVector[] {new PdVector(m_dim), new PdVector(m_dim)};
		PdVector.min(bndBox[0], m_vertex, m_numVertices);
		PdVector.max(bndBox[1], m_vertex, m_numVertices);
		return bndBox;
	}

	/** Get vertex colors. */
	public Color[] getVertexColors() {
		return m_vertexColor;
	}

	/** Set vertex colors by copying. */
	public void setVertexColors(Color[] color) {
		m_vertexColor = copy(color);
	}

	/** Allocate vertex colors if missing. */
	public void assureVertexColors() {
		m_vertexColor = assure(m_vertexColor, m_numVertices, m_globalVertexColor);
	}

	/** Get vertex normals. */
	public PdVector[] getVertexNormals() {
		return m_vertexNormal;
	}

	/** Set vertex normals by copying. */
	public void setVertexNormals(PdVector[] normal) {
		m_vertexNormal = copy(normal, -1);
	}

	/** Allocate vertex normals if missing. */
	public void assureVertexNormals() {
		m_vertexNormal = assure(m_vertexNormal, m_numVertices, m_dim);
	}

	/** Get vertex textures. */
	public PdVector[] getVertexTextures() {
		return m_vertexTexture;
	}

	/** Set vertex texture coordinates by copying. */
	public void setVertexTextures(PdVector[] texture) {
		m_vertexTexture = copy(texture, -1);
		if (texture != null && texture.length > 0 && texture[0] != null)
			m_dimOfTextures = texture[0].getSize();
	}

	/** Allocate vertex textures if missing. */
	public void assureVertexTextures() {
		m_vertexTexture = assure(m_vertexTexture, m_numVertices, m_dimOfTextures);
	}

	/** Get individual vertex sizes. */
	public PdVector getVertexSizes() {
		return m_vertexSize;
	}

	/** Set individual vertex sizes by copying. */
	public void setVertexSizes(PdVector size) {
		m_vertexSize = size == null ? null : (PdVector)size.clone();
	}

	/** Get vertex coordinates given as expressions. */
	public String[][] getVertexFunctions() {
		return m_vertexFunction;
	}

	/** Set vertex coordinates given as expressions, one string per component. */
	public void setVertexFunctions(String[][] function) {
		m_vertexFunction = function;
	}

	// ---------------------------------------------------------------------
	// elements
	// ---------------------------------------------------------------------

	/** Get number of elements. */
	public int getNumElements() {
		return m_numElements;
	}

	/** Set number of elements and allocate elements of current dimension. */
	public void setNumElements(int num) {
		if (num < 0) {
			PsDebug.warning("negative number of elements = " + num);
			return;
		}
		m_numElements = num;
		m_element = realloc(m_element, num, m_dimOfElements < 0 ? 3 : m_dimOfElements);
	}

	/** Get number of vertices of each element, -1 if different. */
	public int getDimOfElements() {
		return m_dimOfElements;
	}

	/** Set number of vertices of each element, -1 if different. */
	public void setDimOfElements(int dim) {
		m_dimOfElements = dim;
	}

	/** Get internal array of elements. */
	public PiVector[] getElements() {
		return m_element;
	}

	/** Set elements by copying. */
	public void setElements(PiVector[] element) {
		if (element == null) {
			m_element = null;
			m_numElements = 0;
			return;
		}
		if (m_element == null || m_numElements > element.length)
			m_numElements = element.length;
		m_element = copy(element, m_numElements);
	}

	/** Get element with given index. */
	public PiVector getElement(int ind) {
		if (m_element == null || ind < 0 || ind >= m_numElements)
			return null;
		return m_element[ind];
	}

	/** Get neighbours of elements. */
	public PiVector[] getNeighbours() {
		return m_neighbour;
	}

	/** Set neighbours of elements by copying. */
	public void setNeighbours(PiVector[] neighbour) {
		m_neighbour = copy(neighbour, -1);
	}

	/**
	 * Compute neighbours of elements if missing. Neighbour j of an element lies across
	 * the edge opposite to its local vertex j, i.e. from vertex j+1 to j+2; -1 marks a boundary.
	 */
	public void assureNeighbours() {
		if (m_element == null || (m_neighbour != null && m_neighbour.length >= m_numElements))
			return;
		m_neighbour = new PiVector[m_numElements];
		Hashtable edges = new Hashtable();
		for (int i = 0; i < m_numElements; i++) {
			int len = m_element[i].getSize();
			m_neighbour[i] = new PiVector(len);
			for (int j = 0; j < len; j++) {
				m_neighbour[i].m_data[j] = -1;
				int a = m_element[i].m_data[(j + 1) % len];
				int b = m_element[i].m_data[(j + 2) % len];
				Long key = Long.valueOf(Math.min(a, b) * (long)Integer.MAX_VALUE + Math.max(a, b));
				int[] other = (int[])edges.get(key);
				if (other == null) {
					edges.put(key, new int[] {i, j});
				} else {
					m_neighbour[i].m_data[j] = other[0];
					m_neighbour[other[0]].m_data[other[1]] = i;
				}
			}
		}
	}

	/** Get explicit edges. */
	public PiVector[] getEdges() {
		return m_edge;
	}

	/** Set explicit edges by copying. */
	public void setEdges(PiVector[] edge) {
		m_edge = copy(edge, -1);
	}

	/** Get number of edges, either of the explicit edges or of the distinct element edges. */
	public int getNumEdges() {
		if (m_edge != null)
			return m_edge.length;
		if (m_element == null)
			return 0;
		Hashtable edges = new Hashtable();
		for (int i = 0; i < m_numElements; i++) {
			int len = m_element[i].getSize();
			for (int j = 0; j < len; j++) {
				int a = m_element[i].m_data[j];
				int b = m_element[i].m_data[(j + 1) % len];
				edges.put(Long.valueOf(Math.min(a, b) * (long)Integer.MAX_VALUE + Math.max(a, b)), this);
			}
		}
		return edges.size();
	}

	/** Get element colors. */
	public Color[] getElementColors() {
		return m_elementColor;
	}

	/** Set element colors by copying. */
	public void setElementColors(Color[] color) {
		m_elementColor = copy(color);
	}

	/** Allocate element colors if missing. */
	public void assureElementColors() {
		m_elementColor = assure(m_elementColor, m_numElements, m_globalElementColor);
	}

	/** Get element back colors. */
	public Color[] getElementBackColors() {
		return m_elementBackColor;
	}

	/** Set element back colors by copying. */
	public void setElementBackColors(Color[] color) {
		m_elementBackColor = copy(color);
	}

	/** Get element normals. */
	public PdVector[] getElementNormals() {
		return m_elementNormal;
	}

	/** Set element normals by copying. */
	public void setElementNormals(PdVector[] normal) {
		m_elementNormal = copy(normal, -1);
	}

	/** Allocate element normals if missing. */
	public void assureElementNormals() {
		m_elementNormal = assure(m_elementNormal, m_numElements, m_dim);
	}

	/** Get texture coordinates at vertices of each element. */
	public PdVector[][] getElementTextures() {
		return m_elementTexture;
	}

	/** Set texture coordinates at vertices of each element by copying. */
	public void setElementTextures(PdVector[][] texture) {
		m_elementTexture = texture == null ? null : (PdVector[][])P_Vector.clone(texture);
	}

	/** Allocate texture coordinates at vertices of each element if missing. */
	public void assureElementTextures() {
		if (m_element == null)
			return;
		if (m_elementTexture == null || m_elementTexture.length < m_numElements) {
			PdVector[][] tex = new PdVector[m_numElements][];
			for (int i = 0; i < m_numElements; i++) {
				if (m_elementTexture != null && i < m_elementTexture.length && m_elementTexture[i] != null)
					tex[i] = m_elementTexture[i];
				else
					tex[i] = PdVector.realloc(null, m_element[i].getSize(), m_dimOfTextures);
			}
			m_elementTexture = tex;
		}
	}

	/** Get dimension of texture coordinates. */
	public int getDimOfTextures() {
		return m_dimOfTextures;
	}

	/** Set dimension of texture coordinates. */
	public void setDimOfTextures(int dim) {
		m_dimOfTextures = dim;
	}

	/** Get crease angle in degrees. */
	public double getCreaseAngle() {
		return m_creaseAngle;
	}

	/** Set crease angle in degrees. */
	public void setCreaseAngle(double angle) {
		m_creaseAngle = angle;
	}

	/** Compute normals of all elements from their first three vertices, only in 3D. */
	public void makeElementNormals() {
		if (m_element == null || m_vertex == null || m_dim != 3)
			return;
		m_elementNormal = PdVector.realloc(m_elementNormal, m_numElements, 3);
		PdVector a = new PdVector(3), b = new PdVector(3);
		for (int i = 0; i < m_numElements; i++) {
			int[] e = m_element[i].m_data;
			int len = m_element[i].getSize();
			m_elementNormal[i].setConstant(0.);
			// Sum of cross products over the polygon gives a normal also of non-planar faces.
			for (int j = 0; j < len; j++) {
				a.sub(m_vertex[e[j]], m_vertex[e[0]]);
				b.sub(m_vertex[e[(j + 1) % len]], m_vertex[e[0]]);
				m_elementNormal[i].add(PdVector.crossNew(a, b));
			}
			m_elementNormal[i].normalize();
		}
	}

	/** Compute vertex normals as normalized average of the normals of adjacent elements. */
	public void makeVertexNormals() {
		if (m_element == null || m_vertex == null || m_dim != 3)
			return;
		makeElementNormals();
		m_vertexNormal = PdVector.realloc(m_vertexNormal, m_numVertices, 3);
		for (int i = 0; i < m_numVertices; i++)
			m_vertexNormal[i].setConstant(0.);
		for (int i = 0; i < m_numElements; i++) {
			for (int j = 0; j < m_element[i].getSize(); j++)
				m_vertexNormal[m_element[i].m_data[j]].add(m_elementNormal[i]);
		}
		for (int i = 0; i < m_numVertices; i++)
			m_vertexNormal[i].normalize();
	}

	/**
	 * Create quadrilateral elements of a grid whose vertices are ordered line by line,
	 * numULines lines with numVLines vertices each.
	 */
	public void makeQuadrConn(int numULines, int numVLines) {
		makeQuadrConn(numULines, numVLines, false, false);
	}

	/**
	 * Create quadrilateral elements of a grid whose vertices are ordered line by line,
	 * numULines lines with numVLines vertices each, optionally closed in u or v direction.
	 */
	public void makeQuadrConn(int numULines, int numVLines, boolean bClosedU, boolean bClosedV) {
		int nu = bClosedU ? numULines : numULines - 1;
		int nv = bClosedV ? numVLines : numVLines - 1;
		if (nu <= 0 || nv <= 0) {
			setNumElements(0);
			return;
		}
		m_dimOfElements = 4;
		setNumElements(nu * nv);
		int ind = 0;
		for (int i = 0; i < nu; i++) {
			for (int j = 0; j < nv; j++) {
				int i1 = (i + 1) % numULines, j1 = (j + 1) % numVLines;
				m_element[ind].setSize(4);
				m_element[ind].m_data[0] = i * numVLines + j;
				m_element[ind].m_data[1] = i1 * numVLines + j;
				m_element[ind].m_data[2] = i1 * numVLines + j1;
				m_element[ind].m_data[3] = i * numVLines + j1;
				ind++;
			}
		}
		m_neighbour = null;
	}

	// ---------------------------------------------------------------------
	// polygons
	// ---------------------------------------------------------------------

	/** Get number of polygons. */
	public int getNumPolygons() {
		return m_numPolygons;
	}

	/** Set number of polygons and allocate polygons of current dimension. */
	public void setNumPolygons(int num) {
		if (num < 0) {
			PsDebug.warning("negative number of polygons = " + num);
			return;
		}
		m_numPolygons = num;
		m_polygon = realloc(m_polygon, num, m_dimOfPolygons < 0 ? 2 : m_dimOfPolygons);
	}

	/** Get number of vertices of each polygon, -1 if different. */
	public int getDimOfPolygons() {
		return m_dimOfPolygons;
	}

	/** Set number of vertices of each polygon, -1 if different. */
	public void setDimOfPolygons(int dim) {
		m_dimOfPolygons = dim;
	}

	/** Get internal array of polygons. */
	public PiVector[] getPolygons() {
		return m_polygon;
	}

	/** Set polygons by copying. */
	public void setPolygons(PiVector[] polygon) {
		if (polygon == null) {
			m_polygon = null;
			m_numPolygons = 0;
			return;
		}
		if (m_polygon == null || m_numPolygons > polygon.length)
			m_numPolygons = polygon.length;
		m_polygon = copy(polygon, m_numPolygons);
	}

	/** Get polygon with given index. */
	public PiVector getPolygon(int ind) {
		if (m_polygon == null || ind < 0 || ind >= m_numPolygons)
			return null;
		return m_polygon[ind];
	}

	/** Get polygon colors. */
	public Color[] getPolygonColors() {
		return m_polygonColor;
	}

	/** Set polygon colors by copying. */
	public void setPolygonColors(Color[] color) {
		m_polygonColor = copy(color);
	}

	/** Allocate polygon colors if missing. */
	public void assurePolygonColors() {
		m_polygonColor = assure(m_polygonColor, m_numPolygons, m_globalPolygonColor);
	}

	/** Get polygon normals. */
	public PdVector[] getPolygonNormals() {
		return m_polygonNormal;
	}

	/** Set polygon normals by copying. */
	public void setPolygonNormals(PdVector[] normal) {
		m_polygonNormal = copy(normal, -1);
	}

	/** Get individual polygon sizes. */
	public PdVector getPolygonSizes() {
		return m_polygonSize;
	}

	/** Set individual polygon sizes by copying. */
	public void setPolygonSizes(PdVector size) {
		m_polygonSize = size == null ? null : (PdVector)size.clone();
	}

	// ---------------------------------------------------------------------
	// vector fields
	// ---------------------------------------------------------------------

	/** Get number of vector fields. */
	public int getNumVectorFields() {
		return m_numVectorFields;
	}

	/** Set number of vector fields, existing fields are kept as far as they fit. */
	public void setNumVectorFields(int num) {
		if (num < 0)
			return;
		int old = m_numVectorFields;
		m_numVectorFields = num;
		m_vectorFieldName = (String[])resize(m_vectorFieldName, new String[num]);
		m_vector = (PdVector[][])resize(m_vector, new PdVector[num][]);
		m_vectorColor = (Color[][])resize(m_vectorColor, new Color[num][]);
		m_globalVectorColor = (Color[])resize(m_globalVectorColor, new Color[num]);
		boolean[][] flags = {m_bVectorElementBased, m_bShowVectorField, m_bShowVectorFieldMaterials,
			m_bShowVectorArrows, m_bShowVectorColors};
		for (int k = 0; k < flags.length; k++) {
			boolean[] f = new boolean[num];
			for (int i = 0; i < num; i++)
				f[i] = i < old ? flags[k][i] : (k == 1 || k == 3);
			flags[k] = f;
		}
		m_bVectorElementBased = flags[0];
		m_bShowVectorField = flags[1];
		m_bShowVectorFieldMaterials = flags[2];
		m_bShowVectorArrows = flags[3];
		m_bShowVectorColors = flags[4];
		double[] size = new double[num], length = new double[num];
		for (int i = 0; i < num; i++) {
			size[i] = i < old ? m_globalVectorSize[i] : 1.;
			length[i] = i < old ? m_globalVectorLength[i] : 1.;
		}
		m_globalVectorSize = size;
		m_globalVectorLength = length;
	}

	/** Get name of vector field with given index. */
	public String getVectorFieldName(int ind) {
		return m_vectorFieldName[ind];
	}

	/** Set name of vector field with given index. */
	public void setVectorFieldName(int ind, String name) {
		m_vectorFieldName[ind] = name;
	}

	/** Get number of vectors of vector field with given index. */
	public int getNumVectors(int ind) {
		return m_vector[ind] == null ? 0 : m_vector[ind].length;
	}

	/** Allocate num vectors of given dimension in vector field with given index. */
	public void setNumVectors(int ind, int num, int dim) {
		m_vector[ind] = PdVector.realloc(m_vector[ind], num, dim);
	}

	/** Get vectors of vector field with given index. */
	public PdVector[] getVectors(int ind) {
		return m_vector[ind];
	}

	/** Set vectors of vector field with given index by copying. */
	public void setVectors(int ind, PdVector[] vector) {
		m_vector[ind] = copy(vector, -1);
	}

	/** Get colors of vectors of vector field with given index. */
	public Color[] getVectorFieldColors(int ind) {
		return m_vectorColor[ind];
	}

	/** Set colors of vectors of vector field with given index by copying. */
	public void setVectorColors(int ind, Color[] color) {
		m_vectorColor[ind] = copy(color);
	}

	/** Check whether vector field with given index is based on elements. */
	public boolean isVectorElementBased(int ind) {
		return m_bVectorElementBased[ind];
	}

	/** Set whether vector field with given index is based on elements. */
	public void setVectorElementBased(int ind, boolean flag) {
		m_bVectorElementBased[ind] = flag;
	}

	/** Check whether vector field with given index is shown. */
	public boolean isShowingVectorField(int ind) {
		return m_bShowVectorField[ind];
	}

	/** Set whether vector field with given index is shown. */
	public void showVectorField(int ind, boolean flag) {
		m_bShowVectorField[ind] = flag;
	}

	/** Check whether the materials of vector field with given index are shown. */
	public boolean isShowingVectorFieldMaterials(int ind) {
		return m_bShowVectorFieldMaterials[ind];
	}

	/** Set whether the materials of vector field with given index are shown. */
	public void showVectorFieldMaterials(int ind, boolean flag) {
		m_bShowVectorFieldMaterials[ind] = flag;
	}

	/** Check whether vectors of field with given index have arrows. */
	public boolean isShowingVectorArrows(int ind) {
		return m_bShowVectorArrows[ind];
	}

	/** Set whether vectors of field with given index have arrows. */
	public void showVectorArrows(int ind, boolean flag) {
		m_bShowVectorArrows[ind] = flag;
	}

	/** Check whether vectors of field with given index are shown with their colors. */
	public boolean isShowingVectorColors(int ind) {
		return m_bShowVectorColors[ind];
	}

	/** Set whether vectors of field with given index are shown with their colors. */
	public void showVectorColors(int ind, boolean flag) {
		m_bShowVectorColors[ind] = flag;
	}

	/** Get global color of vector field with given index. */
	public Color getGlobalVectorColor(int ind) {
		return m_globalVectorColor[ind];
	}

	/** Set global color of vector field with given index. */
	public void setGlobalVectorColor(int ind, Color color) {
		m_globalVectorColor[ind] = color;
	}

	/** Get global thickness of vector field with given index. */
	public double getGlobalVectorSize(int ind) {
		return m_globalVectorSize[ind];
	}

	/** Set global thickness of vector field with given index. */
	public void setGlobalVectorSize(int ind, double size) {
		m_globalVectorSize[ind] = size;
	}

	/** Get global length of vector field with given index. */
	public double getGlobalVectorLength(int ind) {
		return m_globalVectorLength[ind];
	}

	/** Set global length of vector field with given index. */
	public void setGlobalVectorLength(int ind, double length) {
		m_globalVectorLength[ind] = length;
	}

	// ---------------------------------------------------------------------
	// texture and material
	// ---------------------------------------------------------------------

	/** Get file name of texture image. */
	public String getTextureImageName() {
		return m_textureImageName;
	}

	/** Set file name of texture image. */
	public void setTextureImageName(String name) {
		m_textureImageName = name;
	}

	/** Get texture image. */
	public Image getTextureImage() {
		return m_textureImage;
	}

	/** Set texture image. */
	public void setTextureImage(Image img) {
		m_textureImage = img;
	}

	/** Get corners of the used part of the texture image. */
	public PdVector[] getTextureImageBnd() {
		return m_textureImageBnd;
	}

	/** Set corners of the used part of the texture image by copying. */
	public void setTextureImageBnd(PdVector[] bnd) {
		m_textureImageBnd = copy(bnd, -1);
	}

	/** Get periodicity of texture. */
	public int getTexturePeriodic() {
		return m_texturePeriodic;
	}

	/** Set periodicity of texture. */
	public void setTexturePeriodic(int periodic) {
		m_texturePeriodic = periodic;
	}

	/** Get side of faces with texture, 1 = front, 2 = back, 3 = both. */
	public int getTextureSide() {
		return m_textureSide;
	}

	/** Set side of faces with texture, 1 = front, 2 = back, 3 = both. */
	public void setTextureSide(int side) {
		m_textureSide = side;
	}

	/** Get filter of texture image, 0 = direct, 1 = linear, 2 = quadratic. */
	public int getFilterType() {
		return m_filterType;
	}

	/** Set filter of texture image, 0 = direct, 1 = linear, 2 = quadratic. */
	public void setFilterType(int type) {
		m_filterType = type;
	}

	/** Get blending of texture with material, 0 = replace, 1 = material. */
	public int getBlendingMode() {
		return m_blendingMode;
	}

	/** Set blending of texture with material, 0 = replace, 1 = material. */
	public void setBlendingMode(int mode) {
		m_blendingMode = mode;
	}

	/** Get specular color of material, null if unset. */
	public Color getSpecularColor() {
		return m_specularColor;
	}

	/** Set specular color of material. */
	public void setSpecularColor(Color color) {
		m_specularColor = color;
	}

	/** Get shininess of material. */
	public double getShininess() {
		return m_shininess;
	}

	/** Set shininess of material. */
	public void setShininess(double shininess) {
		m_shininess = shininess;
	}

	/** Get transparency in [0,1]. */
	public double getTransparency() {
		return m_transparency;
	}

	/** Set transparency in [0,1]. */
	public void setTransparency(double transparency) {
		m_transparency = transparency;
	}

	/** Set element with given index by copying. */
	public boolean setElement(int ind, PiVector element) {
		if (m_element == null || ind < 0 || ind >= m_numElements || element == null)
			return false;
		m_element[ind] = (PiVector)element.clone();
		return true;
	}

	/** Set polygon with given index by copying. */
	public boolean setPolygon(int ind, PiVector polygon) {
		if (m_polygon == null || ind < 0 || ind >= m_numPolygons || polygon == null)
			return false;
		m_polygon[ind] = (PiVector)polygon.clone();
		return true;
	}

	/**
	 * Hand vertices, polygons and elements with their colors and display flags to a display,
	 * which allows to show this container directly.
	 */
	public void paint(PvGeometryIf dc) {
		super.paint(dc);
		dc.setNumVertices(m_numVertices);
		dc.setVertices(m_vertex);
		dc.setVertexColors(m_vertexColor);
		dc.setVertexNormals(m_vertexNormal);
		if (m_globalVertexColor != null)
			dc.setGlobalVertexColor(m_globalVertexColor);
		dc.setGlobalVertexSize(m_globalVertexSize);
		dc.setState(50, m_bShowVertices);
		dc.setState(90, m_bShowVertexColors && m_vertexColor != null);
		dc.setNumPolygons(m_numPolygons);
		dc.setPolygons(m_polygon);
		dc.setPolygonColors(m_polygonColor);
		if (m_globalPolygonColor != null)
			dc.setGlobalPolygonColor(m_globalPolygonColor);
		dc.setGlobalPolygonSize(m_globalPolygonSize);
		dc.setState(53, m_bShowPolygons && m_numPolygons > 0);
		dc.setState(92, m_bShowPolygonColors && m_polygonColor != null);
		dc.setNumElements(m_numElements);
		dc.setElements(m_element);
		dc.setElementColors(m_elementColor);
		dc.setElementNormals(m_elementNormal);
		if (m_globalElementColor != null)
			dc.setGlobalElementColor(m_globalElementColor);
		if (m_globalEdgeColor != null)
			dc.setGlobalEdgeColor(m_globalEdgeColor);
		dc.setGlobalEdgeSize(m_globalEdgeSize);
		dc.setState(52, m_bShowEdges && m_numElements > 0);
		dc.setState(56, m_bShowElements && m_numElements > 0);
		dc.setState(98, m_bShowElementColors && m_elementColor != null);
		dc.setState(103, m_bShowSmoothLighting);
	}

	/** Deep copy of vertex data and of all arrays. */
	public Object clone() {
		PgJvxSrc clone = (PgJvxSrc)super.clone();
		if (clone == null)
			return null;
		clone.m_vertex = copy(m_vertex, -1);
		clone.m_vertexColor = copy(m_vertexColor);
		clone.m_vertexNormal = copy(m_vertexNormal, -1);
		clone.m_vertexTexture = copy(m_vertexTexture, -1);
		clone.setVertexSizes(m_vertexSize);
		if (m_vertexFunction != null) {
			clone.m_vertexFunction = new String[m_vertexFunction.length][];
			for (int i = 0; i < m_vertexFunction.length; i++)
				clone.m_vertexFunction[i] = m_vertexFunction[i] == null ? null : m_vertexFunction[i].clone();
		}
		clone.m_element = copy(m_element, -1);
		clone.m_neighbour = copy(m_neighbour, -1);
		clone.m_edge = copy(m_edge, -1);
		clone.m_elementColor = copy(m_elementColor);
		clone.m_elementBackColor = copy(m_elementBackColor);
		clone.m_elementNormal = copy(m_elementNormal, -1);
		clone.setElementTextures(m_elementTexture);
		clone.m_polygon = copy(m_polygon, -1);
		clone.m_polygonColor = copy(m_polygonColor);
		clone.m_polygonNormal = copy(m_polygonNormal, -1);
		clone.setPolygonSizes(m_polygonSize);
		clone.m_textureImageBnd = copy(m_textureImageBnd, -1);
		clone.m_numVectorFields = 0;
		clone.setNumVectorFields(m_numVectorFields);
		for (int i = 0; i < m_numVectorFields; i++) {
			clone.m_vectorFieldName[i] = m_vectorFieldName[i];
			clone.m_vector[i] = copy(m_vector[i], -1);
			clone.m_vectorColor[i] = copy(m_vectorColor[i]);
			clone.m_globalVectorColor[i] = m_globalVectorColor[i];
			clone.m_globalVectorSize[i] = m_globalVectorSize[i];
			clone.m_globalVectorLength[i] = m_globalVectorLength[i];
			clone.m_bVectorElementBased[i] = m_bVectorElementBased[i];
			clone.m_bShowVectorField[i] = m_bShowVectorField[i];
			clone.m_bShowVectorFieldMaterials[i] = m_bShowVectorFieldMaterials[i];
			clone.m_bShowVectorArrows[i] = m_bShowVectorArrows[i];
			clone.m_bShowVectorColors[i] = m_bShowVectorColors[i];
		}
		return clone;
	}

	// ---------------------------------------------------------------------
	// helpers of array copies
	// ---------------------------------------------------------------------

	/** Copy of the first num vectors, or of all if num is negative; null stays null. */
	private static PdVector[] copy(PdVector[] src, int num) {
		if (src == null)
			return null;
		PdVector[] dst = new PdVector[num < 0 ? src.length : num];
		for (int i = 0; i < dst.length; i++)
			dst[i] = src[i] == null ? null : (PdVector)src[i].clone();
		return dst;
	}

	/** Copy of the first num index vectors, or of all if num is negative; null stays null. */
	private static PiVector[] copy(PiVector[] src, int num) {
		if (src == null)
			return null;
		PiVector[] dst = new PiVector[num < 0 ? src.length : num];
		for (int i = 0; i < dst.length; i++)
			dst[i] = src[i] == null ? null : (PiVector)src[i].clone();
		return dst;
	}

	/** Copy of a color array; null stays null. */
	private static Color[] copy(Color[] src) {
		return src == null ? null : src.clone();
	}

	/** Reallocate index vectors keeping existing ones, new ones get given size. */
	private static PiVector[] realloc(PiVector[] data, int num, int size) {
		PiVector[] res = new PiVector[num];
		for (int i = 0; i < num; i++)
			res[i] = data != null && i < data.length && data[i] != null ? data[i] : new PiVector(size);
		return res;
	}

	/** Array of num vectors of given dimension, keeping existing ones. */
	private static PdVector[] assure(PdVector[] data, int num, int dim) {
		if (data != null && data.length >= num)
			return data;
		return PdVector.realloc(data, num, dim);
	}

	/** Array of num colors, new ones filled with given color or white. */
	private static Color[] assure(Color[] data, int num, Color def) {
		if (data != null && data.length >= num)
			return data;
		Color[] res = new Color[num];
		for (int i = 0; i < num; i++)
			res[i] = data != null && i < data.length ? data[i] : (def != null ? def : Color.white);
		return res;
	}

	/** Copy old entries into a new array, as far as they fit. */
	private static Object[] resize(Object[] old, Object[] res) {
		if (old != null)
			System.arraycopy(old, 0, res, 0, Math.min(old.length, res.length));
		return res;
	}

	// ---------------------------------------------------------------------
	// display flags, global colors and sizes
	// ---------------------------------------------------------------------

	/** Check whether vertices are shown. */
	public boolean isShowingVertices() {
		return m_bShowVertices;
	}
	/** Set flag whether to show vertices. */
	public void showVertices(boolean flag) {
		m_bShowVertices = flag;
	}
	/** Check whether vertex colors are shown. */
	public boolean isShowingVertexColors() {
		return m_bShowVertexColors;
	}
	/** Set flag whether to show vertex colors. */
	public void showVertexColors(boolean flag) {
		m_bShowVertexColors = flag;
	}
	/** Check whether vertex normals are shown. */
	public boolean isShowingVertexNormals() {
		return m_bShowVertexNormals;
	}
	/** Set flag whether to show vertex normals. */
	public void showVertexNormals(boolean flag) {
		m_bShowVertexNormals = flag;
	}
	/** Check whether arrows at vertex normals are shown. */
	public boolean isShowingVertexNormalArrow() {
		return m_bShowVertexNormalArrow;
	}
	/** Set flag whether to show arrows at vertex normals. */
	public void showVertexNormalArrow(boolean flag) {
		m_bShowVertexNormalArrow = flag;
	}
	/** Check whether individual vertex sizes are shown. */
	public boolean isShowingVertexSizes() {
		return m_bShowVertexSizes;
	}
	/** Set flag whether to show individual vertex sizes. */
	public void showVertexSizes(boolean flag) {
		m_bShowVertexSizes = flag;
	}
	/** Check whether tagged vertices are shown. */
	public boolean isShowingTaggedVertices() {
		return m_bShowTaggedVertices;
	}
	/** Set flag whether to show tagged vertices. */
	public void showTaggedVertices(boolean flag) {
		m_bShowTaggedVertices = flag;
	}
	/** Check whether outline of vertices are shown. */
	public boolean isShowingVertexOutline() {
		return m_bShowVertexOutline;
	}
	/** Set flag whether to show outline of vertices. */
	public void showVertexOutline(boolean flag) {
		m_bShowVertexOutline = flag;
	}
	/** Check whether vertex based texture are shown. */
	public boolean isShowingVertexTexture() {
		return m_bShowVertexTexture;
	}
	/** Set flag whether to show vertex based texture. */
	public void showVertexTexture(boolean flag) {
		m_bShowVertexTexture = flag;
	}
	/** Check whether vertex labels are shown. */
	public boolean isShowingVertexLabels() {
		return m_bShowVertexLabels;
	}
	/** Set flag whether to show vertex labels. */
	public void showVertexLabels(boolean flag) {
		m_bShowVertexLabels = flag;
	}
	/** Check whether indices as labels are shown. */
	public boolean isShowingIndices() {
		return m_bShowIndices;
	}
	/** Set flag whether to show indices as labels. */
	public void showIndices(boolean flag) {
		m_bShowIndices = flag;
	}
	/** Check whether polygons are shown. */
	public boolean isShowingPolygons() {
		return m_bShowPolygons;
	}
	/** Set flag whether to show polygons. */
	public void showPolygons(boolean flag) {
		m_bShowPolygons = flag;
	}
	/** Check whether polygon colors are shown. */
	public boolean isShowingPolygonColors() {
		return m_bShowPolygonColors;
	}
	/** Set flag whether to show polygon colors. */
	public void showPolygonColors(boolean flag) {
		m_bShowPolygonColors = flag;
	}
	/** Check whether polygon normals are shown. */
	public boolean isShowingPolygonNormals() {
		return m_bShowPolygonNormals;
	}
	/** Set flag whether to show polygon normals. */
	public void showPolygonNormals(boolean flag) {
		m_bShowPolygonNormals = flag;
	}
	/** Check whether arrows at polygon normals are shown. */
	public boolean isShowingPolygonNormalArrow() {
		return m_bShowPolygonNormalArrow;
	}
	/** Set flag whether to show arrows at polygon normals. */
	public void showPolygonNormalArrow(boolean flag) {
		m_bShowPolygonNormalArrow = flag;
	}
	/** Check whether individual polygon sizes are shown. */
	public boolean isShowingPolygonSizes() {
		return m_bShowPolygonSizes;
	}
	/** Set flag whether to show individual polygon sizes. */
	public void showPolygonSizes(boolean flag) {
		m_bShowPolygonSizes = flag;
	}
	/** Check whether arrow at start of polygons are shown. */
	public boolean isShowingPolygonStartArrow() {
		return m_bShowPolygonStartArrow;
	}
	/** Set flag whether to show arrow at start of polygons. */
	public void showPolygonStartArrow(boolean flag) {
		m_bShowPolygonStartArrow = flag;
	}
	/** Check whether arrow at end of polygons are shown. */
	public boolean isShowingPolygonEndArrow() {
		return m_bShowPolygonEndArrow;
	}
	/** Set flag whether to show arrow at end of polygons. */
	public void showPolygonEndArrow(boolean flag) {
		m_bShowPolygonEndArrow = flag;
	}
	/** Check whether tagged polygons are shown. */
	public boolean isShowingTaggedPolygons() {
		return m_bShowTaggedPolygons;
	}
	/** Set flag whether to show tagged polygons. */
	public void showTaggedPolygons(boolean flag) {
		m_bShowTaggedPolygons = flag;
	}
	/** Check whether polygon labels are shown. */
	public boolean isShowingPolygonLabels() {
		return m_bShowPolygonLabels;
	}
	/** Set flag whether to show polygon labels. */
	public void showPolygonLabels(boolean flag) {
		m_bShowPolygonLabels = flag;
	}
	/** Check whether elements are shown. */
	public boolean isShowingElements() {
		return m_bShowElements;
	}
	/** Set flag whether to show elements. */
	public void showElements(boolean flag) {
		m_bShowElements = flag;
	}
	/** Check whether edges are shown. */
	public boolean isShowingEdges() {
		return m_bShowEdges;
	}
	/** Set flag whether to show edges. */
	public void showEdges(boolean flag) {
		m_bShowEdges = flag;
	}
	/** Check whether edge labels are shown. */
	public boolean isShowingEdgeLabels() {
		return m_bShowEdgeLabels;
	}
	/** Set flag whether to show edge labels. */
	public void showEdgeLabels(boolean flag) {
		m_bShowEdgeLabels = flag;
	}
	/** Check whether element normals are shown. */
	public boolean isShowingElementNormals() {
		return m_bShowElementNormals;
	}
	/** Set flag whether to show element normals. */
	public void showElementNormals(boolean flag) {
		m_bShowElementNormals = flag;
	}
	/** Check whether arrows at element normals are shown. */
	public boolean isShowingElementNormalArrow() {
		return m_bShowElementNormalArrow;
	}
	/** Set flag whether to show arrows at element normals. */
	public void showElementNormalArrow(boolean flag) {
		m_bShowElementNormalArrow = flag;
	}
	/** Check whether element colors are shown. */
	public boolean isShowingElementColors() {
		return m_bShowElementColors;
	}
	/** Set flag whether to show element colors. */
	public void showElementColors(boolean flag) {
		m_bShowElementColors = flag;
	}
	/** Check whether element colors induced from vertex colors are shown. */
	public boolean isShowingElementColorFromVertices() {
		return m_bShowElementColorFromVertices;
	}
	/** Set flag whether to show element colors induced from vertex colors. */
	public void showElementColorFromVertices(boolean flag) {
		m_bShowElementColorFromVertices = flag;
	}
	/** Check whether global back color of elements are shown. */
	public boolean isShowingElementBackColor() {
		return m_bShowElementBackColor;
	}
	/** Set flag whether to show global back color of elements. */
	public void showElementBackColor(boolean flag) {
		m_bShowElementBackColor = flag;
	}
	/** Check whether individual back colors of elements are shown. */
	public boolean isShowingElementBackColors() {
		return m_bShowElementBackColors;
	}
	/** Set flag whether to show individual back colors of elements. */
	public void showElementBackColors(boolean flag) {
		m_bShowElementBackColors = flag;
	}
	/** Check whether smooth interpolation of element colors are shown. */
	public boolean isShowingSmoothElementColors() {
		return m_bShowSmoothElementColors;
	}
	/** Set flag whether to show smooth interpolation of element colors. */
	public void showSmoothElementColors(boolean flag) {
		m_bShowSmoothElementColors = flag;
	}
	/** Check whether edge colors are shown. */
	public boolean isShowingEdgeColors() {
		return m_bShowEdgeColors;
	}
	/** Set flag whether to show edge colors. */
	public void showEdgeColors(boolean flag) {
		m_bShowEdgeColors = flag;
	}
	/** Check whether edge colors induced from element colors are shown. */
	public boolean isShowingEdgeColorFromElements() {
		return m_bShowEdgeColorFromElements;
	}
	/** Set flag whether to show edge colors induced from element colors. */
	public void showEdgeColorFromElements(boolean flag) {
		m_bShowEdgeColorFromElements = flag;
	}
	/** Check whether edge colors induced from vertex colors are shown. */
	public boolean isShowingEdgeColorFromVertices() {
		return m_bShowEdgeColorFromVertices;
	}
	/** Set flag whether to show edge colors induced from vertex colors. */
	public void showEdgeColorFromVertices(boolean flag) {
		m_bShowEdgeColorFromVertices = flag;
	}
	/** Check whether smooth interpolation of edge colors are shown. */
	public boolean isShowingSmoothEdgeColors() {
		return m_bShowSmoothEdgeColors;
	}
	/** Set flag whether to show smooth interpolation of edge colors. */
	public void showSmoothEdgeColors(boolean flag) {
		m_bShowSmoothEdgeColors = flag;
	}
	/** Check whether back faces are shown. */
	public boolean isShowingBackface() {
		return m_bShowBackface;
	}
	/** Set flag whether to show back faces. */
	public void showBackface(boolean flag) {
		m_bShowBackface = flag;
	}
	/** Check whether boundaries are shown. */
	public boolean isShowingBoundaries() {
		return m_bShowBoundaries;
	}
	/** Set flag whether to show boundaries. */
	public void showBoundaries(boolean flag) {
		m_bShowBoundaries = flag;
	}
	/** Check whether silhouette are shown. */
	public boolean isShowingSilhouette() {
		return m_bShowSilhouette;
	}
	/** Set flag whether to show silhouette. */
	public void showSilhouette(boolean flag) {
		m_bShowSilhouette = flag;
	}
	/** Check whether tagged elements are shown. */
	public boolean isShowingTaggedElements() {
		return m_bShowTaggedElements;
	}
	/** Set flag whether to show tagged elements. */
	public void showTaggedElements(boolean flag) {
		m_bShowTaggedElements = flag;
	}
	/** Check whether element labels are shown. */
	public boolean isShowingElementLabels() {
		return m_bShowElementLabels;
	}
	/** Set flag whether to show element labels. */
	public void showElementLabels(boolean flag) {
		m_bShowElementLabels = flag;
	}
	/** Check whether element based texture are shown. */
	public boolean isShowingElementTexture() {
		return m_bShowElementTexture;
	}
	/** Set flag whether to show element based texture. */
	public void showElementTexture(boolean flag) {
		m_bShowElementTexture = flag;
	}
	/** Check whether smooth lighting are shown. */
	public boolean isShowingSmoothLighting() {
		return m_bShowSmoothLighting;
	}
	/** Set flag whether to show smooth lighting. */
	public void showSmoothLighting(boolean flag) {
		m_bShowSmoothLighting = flag;
	}
	/** Check whether transparency are shown. */
	public boolean isShowingTransparency() {
		return m_bShowTransparency;
	}
	/** Set flag whether to show transparency. */
	public void showTransparency(boolean flag) {
		m_bShowTransparency = flag;
	}
	/** Check whether vector fields are shown. */
	public boolean isShowingVectorFields() {
		return m_bShowVectorFields;
	}
	/** Set flag whether to show vector fields. */
	public void showVectorFields(boolean flag) {
		m_bShowVectorFields = flag;
	}
	/** Get global vertex color, null if not set. */
	public Color getGlobalVertexColor() {
		return m_globalVertexColor;
	}
	/** Set global vertex color. */
	public void setGlobalVertexColor(Color color) {
		m_globalVertexColor = color;
	}
	/** Get global vertexTag color, null if not set. */
	public Color getGlobalVertexTagColor() {
		return m_globalVertexTagColor;
	}
	/** Set global vertexTag color. */
	public void setGlobalVertexTagColor(Color color) {
		m_globalVertexTagColor = color;
	}
	/** Get global vertexNormal color, null if not set. */
	public Color getGlobalVertexNormalColor() {
		return m_globalVertexNormalColor;
	}
	/** Set global vertexNormal color. */
	public void setGlobalVertexNormalColor(Color color) {
		m_globalVertexNormalColor = color;
	}
	/** Get global edge color, null if not set. */
	public Color getGlobalEdgeColor() {
		return m_globalEdgeColor;
	}
	/** Set global edge color. */
	public void setGlobalEdgeColor(Color color) {
		m_globalEdgeColor = color;
	}
	/** Get global edgeTag color, null if not set. */
	public Color getGlobalEdgeTagColor() {
		return m_globalEdgeTagColor;
	}
	/** Set global edgeTag color. */
	public void setGlobalEdgeTagColor(Color color) {
		m_globalEdgeTagColor = color;
	}
	/** Get global element color, null if not set. */
	public Color getGlobalElementColor() {
		return m_globalElementColor;
	}
	/** Set global element color. */
	public void setGlobalElementColor(Color color) {
		m_globalElementColor = color;
	}
	/** Get global elementBack color, null if not set. */
	public Color getGlobalElementBackColor() {
		return m_globalElementBackColor;
	}
	/** Set global elementBack color. */
	public void setGlobalElementBackColor(Color color) {
		m_globalElementBackColor = color;
	}
	/** Get global elementTag color, null if not set. */
	public Color getGlobalElementTagColor() {
		return m_globalElementTagColor;
	}
	/** Set global elementTag color. */
	public void setGlobalElementTagColor(Color color) {
		m_globalElementTagColor = color;
	}
	/** Get global elementNormal color, null if not set. */
	public Color getGlobalElementNormalColor() {
		return m_globalElementNormalColor;
	}
	/** Set global elementNormal color. */
	public void setGlobalElementNormalColor(Color color) {
		m_globalElementNormalColor = color;
	}
	/** Get global polygon color, null if not set. */
	public Color getGlobalPolygonColor() {
		return m_globalPolygonColor;
	}
	/** Set global polygon color. */
	public void setGlobalPolygonColor(Color color) {
		m_globalPolygonColor = color;
	}
	/** Get global polygonTag color, null if not set. */
	public Color getGlobalPolygonTagColor() {
		return m_globalPolygonTagColor;
	}
	/** Set global polygonTag color. */
	public void setGlobalPolygonTagColor(Color color) {
		m_globalPolygonTagColor = color;
	}
	/** Get global polygonNormal color, null if not set. */
	public Color getGlobalPolygonNormalColor() {
		return m_globalPolygonNormalColor;
	}
	/** Set global polygonNormal color. */
	public void setGlobalPolygonNormalColor(Color color) {
		m_globalPolygonNormalColor = color;
	}
	/** Get global bnd color, null if not set. */
	public Color getGlobalBndColor() {
		return m_globalBndColor;
	}
	/** Set global bnd color. */
	public void setGlobalBndColor(Color color) {
		m_globalBndColor = color;
	}
	/** Get global bndTag color, null if not set. */
	public Color getGlobalBndTagColor() {
		return m_globalBndTagColor;
	}
	/** Set global bndTag color. */
	public void setGlobalBndTagColor(Color color) {
		m_globalBndTagColor = color;
	}
	/** Get global vertexSize. */
	public double getGlobalVertexSize() {
		return m_globalVertexSize;
	}
	/** Set global vertexSize. */
	public void setGlobalVertexSize(double value) {
		m_globalVertexSize = value;
	}
	/** Get global vertexNormalSize. */
	public double getGlobalVertexNormalSize() {
		return m_globalVertexNormalSize;
	}
	/** Set global vertexNormalSize. */
	public void setGlobalVertexNormalSize(double value) {
		m_globalVertexNormalSize = value;
	}
	/** Get global vertexNormalLength. */
	public double getGlobalVertexNormalLength() {
		return m_globalVertexNormalLength;
	}
	/** Set global vertexNormalLength. */
	public void setGlobalVertexNormalLength(double value) {
		m_globalVertexNormalLength = value;
	}
	/** Get global edgeSize. */
	public double getGlobalEdgeSize() {
		return m_globalEdgeSize;
	}
	/** Set global edgeSize. */
	public void setGlobalEdgeSize(double value) {
		m_globalEdgeSize = value;
	}
	/** Get global polygonSize. */
	public double getGlobalPolygonSize() {
		return m_globalPolygonSize;
	}
	/** Set global polygonSize. */
	public void setGlobalPolygonSize(double value) {
		m_globalPolygonSize = value;
	}
	/** Get global polygonNormalSize. */
	public double getGlobalPolygonNormalSize() {
		return m_globalPolygonNormalSize;
	}
	/** Set global polygonNormalSize. */
	public void setGlobalPolygonNormalSize(double value) {
		m_globalPolygonNormalSize = value;
	}
	/** Get global polygonNormalLength. */
	public double getGlobalPolygonNormalLength() {
		return m_globalPolygonNormalLength;
	}
	/** Set global polygonNormalLength. */
	public void setGlobalPolygonNormalLength(double value) {
		m_globalPolygonNormalLength = value;
	}
	/** Get global elementNormalSize. */
	public double getGlobalElementNormalSize() {
		return m_globalElementNormalSize;
	}
	/** Set global elementNormalSize. */
	public void setGlobalElementNormalSize(double value) {
		m_globalElementNormalSize = value;
	}
	/** Get global elementNormalLength. */
	public double getGlobalElementNormalLength() {
		return m_globalElementNormalLength;
	}
	/** Set global elementNormalLength. */
	public void setGlobalElementNormalLength(double value) {
		m_globalElementNormalLength = value;
	}
	/** Get global bndSize. */
	public double getGlobalBndSize() {
		return m_globalBndSize;
	}
	/** Set global bndSize. */
	public void setGlobalBndSize(double value) {
		m_globalBndSize = value;
	}
}
