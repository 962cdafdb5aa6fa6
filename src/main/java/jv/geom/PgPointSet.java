package jv.geom;

import java.awt.Color;
import java.awt.Image;
import java.util.Vector;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.P_Vector;

/**
 * Set of vertices in a Euclidean space of arbitrary dimension. Each vertex may carry a color,
 * a normal, a texture coordinate and a size, and the set may carry vector fields and a texture.
 * Base class of polygons, polygon sets and element sets.
 * <p>
 * All per vertex arrays are kept as long as the vertex array, which is as long as the number of
 * vertices. A vertex tagged with PsObject.IS_DELETED is removed by removeMarkedVertices, a vertex
 * tagged with PsObject.IS_SELECTED counts as marked.
 */
public class PgPointSet extends PgGeometry {
	/** Number of vertices in use. */
	protected int m_numVertices;
	/** Number of vertices for which storage is allocated, equal to the length of m_vertex. */
	protected int m_maxNumVertices;
	/** Coordinates of the vertices, each of dimension m_dim. */
	protected PdVector[] m_vertex;
	/** Optional colors of vertices, null if none. */
	protected Color[] m_vertexColor;
	/** Optional normals of vertices, null if none. */
	protected PdVector[] m_vertexNormal;
	/** Optional texture coordinates of vertices, null if none. */
	protected PdVector[] m_vertexTexture;
	/** Optional relative sizes of vertices, one entry per vertex, null if none. */
	protected PdVector m_vertexSize;
	/** Number of color components, 3 for RGB or 4 with alpha. */
	protected int m_dimOfColors;
	/** Dimension of texture coordinates. */
	protected int m_dimOfTextures;
	/** Default dimension of vectors of new vector fields. */
	protected int m_dimOfVectors;
	/** Texture image and mapping, null if none. */
	protected PgTexture m_texture;
	/** Vector fields of this geometry, elements are of type PgVectorField. */
	protected Vector m_vectorField;
	/** Currently selected vector field, may be null. */
	protected PgVectorField m_selectedVectorField;
	/** Names of label types of this geometry, used by the label panel. */
	public Vector m_geomItem;

	/** Global color of vertices. */
	public PdColor m_globalVertexColor;
	/** Global color of tagged vertices. */
	public PdColor m_globalVertexTagColor;
	/** Global size of vertices. */
	public PuDouble m_globalVertexSize;
	/** Global color of vertex normals. */
	public PdColor m_globalVertexNormalColor;
	/** Global length of vertex normals. */
	public PuDouble m_globalVertexNormalLength;
	/** Global thickness of vertex normals. */
	public PuDouble m_globalVertexNormalSize;
	/** Global color of vectors. */
	public PdColor m_globalVectorColor;
	/** Global length of vectors. */
	public PuDouble m_globalVectorLength;
	/** Global thickness of vectors. */
	public PuDouble m_globalVectorSize;
	/** Transparency of the geometry, 0 is opaque. */
	public PuDouble m_transparency;
	/** Specular color used for lighting. */
	protected Color m_specularColor;

	/** Flag whether transparency is shown. */
	public boolean m_bShowTransparency;
	protected boolean m_bShowVertices;
	protected boolean m_bShowTaggedVertices;
	protected boolean m_bShowVertexColors;
	protected boolean m_bShowVertexSizes;
	protected boolean m_bShowVertexNormals;
	protected boolean m_bShowVertexNormalArrow;
	protected boolean m_bShowVertexLabels;
	protected boolean m_bShowVertexOutline;
	protected boolean m_bShowVertexTexture;
	protected boolean m_bShowIndices;
	protected boolean m_bEnabledIndexLabels;
	protected boolean m_bShowVectorFields;
	protected boolean m_bShowVectorArrows;
	protected boolean m_bShowVectorColors;
	protected boolean m_bShowSingleVectorField;

	/** Constructor of an empty point set in three dimensions. */
	public PgPointSet() {
		this(3);
	}

	/** Constructor of an empty point set with vertices of dimension aVertexDim. */
	public PgPointSet(int aVertexDim) {
		super(aVertexDim);
		setType(30);
		// info, material, vector and label panels and the method menu
		setTag(HAS_INFO_PANEL);
		setTag(HAS_MATERIAL_PANEL);
		setTag(HAS_VECTOR_PANEL);
		setTag(HAS_LABEL_PANEL);
		setTag(20);
		m_geomItem = new Vector();
		addGeometryItem("Vertex");
		m_vertex = new PdVector[0];
		m_vectorField = new Vector();
		m_globalVertexColor = new PdColor(PsConfig.getMessage(true, 24000, "Vertex Color"), this);
		m_globalVertexTagColor = new PdColor(PsConfig.getMessage(true, 24000, "Vertex Tag Color"), this);
		m_globalVertexSize = new PuDouble(PsConfig.getMessage(true, 24000, "Vertex Size"), this);
		m_globalVertexNormalColor = new PdColor(PsConfig.getMessage(true, 24000, "Normal Color"), this);
		m_globalVertexNormalLength = new PuDouble(PsConfig.getMessage(true, 24000, "Normal Length"), this);
		m_globalVertexNormalSize = new PuDouble(PsConfig.getMessage(true, 24000, "Normal Size"), this);
		m_globalVectorColor = new PdColor(PsConfig.getMessage(true, 24000, "Vector Color"), this);
		m_globalVectorLength = new PuDouble(PsConfig.getMessage(true, 24000, "Vector Length"), this);
		m_globalVectorSize = new PuDouble(PsConfig.getMessage(true, 24000, "Vector Size"), this);
		m_transparency = new PuDouble(PsConfig.getMessage(true, 24000, "Transparency"), this);
		// Subclasses call init() themselves once their own fields exist.
		if (getClass() == PgPointSet.class)
			init();
	}

	/** Reset to an empty point set with default display settings. */
	public void init() {
		super.init();
		m_numVertices = 0;
		m_maxNumVertices = -1;
		setMaxNumVertices(0);
		m_vertexColor = null;
		m_vertexNormal = null;
		m_vertexTexture = null;
		m_vertexSize = null;
		m_dimOfColors = 3;
		m_dimOfTextures = 2;
		m_dimOfVectors = m_dim;
		m_texture = null;
		m_vectorField.removeAllElements();
		m_selectedVectorField = null;
		m_specularColor = Color.white;

		m_bShowVertices = true;
		m_bShowTaggedVertices = true;
		m_bShowVertexColors = false;
		m_bShowVertexSizes = false;
		m_bShowVertexNormals = false;
		m_bShowVertexNormalArrow = false;
		m_bShowVertexLabels = false;
		m_bShowVertexOutline = false;
		m_bShowVertexTexture = false;
		m_bShowIndices = false;
		m_bEnabledIndexLabels = true;
		m_bShowVectorFields = true;
		m_bShowVectorArrows = false;
		m_bShowVectorColors = false;
		m_bShowSingleVectorField = false;
		m_bShowTransparency = false;

		m_globalVertexColor.setColor(Color.red);
		m_globalVertexTagColor.setColor(Color.magenta);
		m_globalVertexSize.setDefBounds(0., 20., 1., 2.);
		m_globalVertexSize.setDefValue(3.);
		m_globalVertexSize.init();
		m_globalVertexNormalColor.setColor(Color.blue);
		m_globalVertexNormalLength.setDefBounds(0., 10., .1, 1.);
		m_globalVertexNormalLength.setDefValue(1.);
		m_globalVertexNormalLength.init();
		m_globalVertexNormalSize.setDefBounds(1., 10., 1., 2.);
		m_globalVertexNormalSize.setDefValue(1.);
		m_globalVertexNormalSize.init();
		m_globalVectorColor.setColor(Color.yellow);
		m_globalVectorLength.setDefBounds(0., 10., .1, 1.);
		m_globalVectorLength.setDefValue(1.);
		m_globalVectorLength.init();
		m_globalVectorSize.setDefBounds(1., 10., 1., 2.);
		m_globalVectorSize.setDefValue(1.);
		m_globalVectorSize.init();
		m_transparency.setDefBounds(0., 1., .01, .1);
		m_transparency.setDefValue(.5);
		m_transparency.init();
	}

	/** Add the name of a label type, shown in the label panel. */
	public void addGeometryItem(String item) {
		if (!m_geomItem.contains(item))
			m_geomItem.addElement(item);
	}

	/** Handle update events of the global settings, vector fields and texture. */
	public boolean update(Object event) {
		if (event == m_globalVertexColor || event == m_globalVertexTagColor || event == m_globalVertexSize
				|| event == m_globalVertexNormalColor || event == m_globalVertexNormalLength
				|| event == m_globalVertexNormalSize || event == m_globalVectorColor
				|| event == m_globalVectorLength || event == m_globalVectorSize
				|| event == m_transparency || event == m_texture)
			return super.update(null);
		if (event instanceof PgVectorField && m_vectorField.contains(event))
			return super.update(null);
		return super.update(event);
	}

	// ---------------------------------------------------------------------
	// vertices
	// ---------------------------------------------------------------------

	/** Get number of vertices. */
	public int getNumVertices() {
		return m_numVertices;
	}

	/**
	 * Set number of vertices. Existing vertices and their attributes are kept. The storage only
	 * grows, new storage is zero; use setMaxNumVertices to shrink it. Vertex based vector fields get the new length.
	 */
	public void setNumVertices(int numVertices) {
		if (numVertices < 0) {
			PsDebug.warning("negative number of vertices = " + numVertices);
			return;
		}
		if (numVertices > m_maxNumVertices)
			setMaxNumVertices(numVertices);
		m_numVertices = numVertices;
		for (int i = 0; i < m_vectorField.size(); i++) {
			PgVectorField vf = (PgVectorField) m_vectorField.elementAt(i);
			if (vf.getBasedOn() == PgVectorField.VERTEX_BASED)
				vf.setNumVectors(numVertices);
		}
	}

	/** Get number of vertices for which storage is allocated. */
	public int getMaxNumVertices() {
		return m_maxNumVertices;
	}

	/**
	 * Allocate storage for the given number of vertices and their attributes. The number of
	 * vertices is reduced if it exceeds the new storage.
	 */
	public void setMaxNumVertices(int numVertices) {
		if (numVertices == m_maxNumVertices)
			return;
		m_vertex = PdVector.realloc(m_vertex, numVertices, m_dim);
		if (m_vertexColor != null)
			m_vertexColor = PdColor.realloc(m_vertexColor, numVertices);
		if (m_vertexNormal != null)
			m_vertexNormal = PdVector.realloc(m_vertexNormal, numVertices, m_dim);
		if (m_vertexTexture != null)
			m_vertexTexture = PdVector.realloc(m_vertexTexture, numVertices, m_dimOfTextures);
		if (m_vertexSize != null)
			m_vertexSize.setSize(numVertices);
		m_maxNumVertices = numVertices;
		if (m_numVertices > numVertices)
			m_numVertices = numVertices;
	}

	/** Set dimension of vertices, and of normals, resizing all vertices. */
	public void setDimOfVertices(int dim) {
		if (dim == m_dim)
			return;
		super.setDimOfVertices(dim);
		if (m_vertex != null)
			m_vertex = PdVector.realloc(m_vertex, m_maxNumVertices, dim);
		if (m_vertexNormal != null)
			m_vertexNormal = PdVector.realloc(m_vertexNormal, m_maxNumVertices, dim);
	}

	/** Get array of vertices. The array is referenced, not copied. */
	public PdVector[] getVertices() {
		return m_vertex;
	}

	/**
	 * Copy the first getNumVertices() vertices of the argument, with their tags, into this point
	 * set. The number of vertices must be set before. Returns false if the array is missing or too short.
	 */
	public boolean setVertices(PdVector[] vertex) {
		if (vertex == null) {
			PsDebug.warning("missing vertex array");
			return false;
		}
		if (vertex.length < m_numVertices) {
			PsDebug.warning("vertex array shorter than number of vertices = " + m_numVertices);
			return false;
		}
		for (int i = 0; i < m_numVertices; i++)
			m_vertex[i].copy(vertex[i]);
		return true;
	}

	/** Get vertex with given index; the vertex is referenced, not copied. */
	public PdVector getVertex(int anIndex) {
		if (anIndex < 0 || anIndex >= m_numVertices) {
			PsDebug.warning("index out of bounds, index = " + anIndex);
			return null;
		}
		return m_vertex[anIndex];
	}

	/** Copy the coordinates of the given vector into vertex anIndex. */
	public boolean setVertex(int anIndex, PdVector aVertex) {
		if (anIndex < 0 || anIndex >= m_numVertices || aVertex == null) {
			PsDebug.warning("index out of bounds or missing vertex, index = " + anIndex);
			return false;
		}
		m_vertex[anIndex].copyArray(aVertex);
		return true;
	}

	/** Set the coordinate of a one dimensional vertex. */
	public boolean setVertex(int anIndex, double x) {
		return setVertex(anIndex, new PdVector(new double[] {x}));
	}

	/** Set the coordinates of a two dimensional vertex. */
	public boolean setVertex(int anIndex, double x, double y) {
		return setVertex(anIndex, new PdVector(x, y));
	}

	/** Set the coordinates of a three dimensional vertex. */
	public boolean setVertex(int anIndex, double x, double y, double z) {
		return setVertex(anIndex, new PdVector(x, y, z));
	}

	/** Append a copy of the given vertex. Returns its index, or -1 on error. */
	public int addVertex(PdVector aVertex) {
		if (aVertex == null) {
			PsDebug.warning("missing vertex");
			return -1;
		}
		int ind = m_numVertices;
		setNumVertices(ind + 1);
		m_vertex[ind].copyArray(aVertex);
		return ind;
	}

	/**
	 * Remove a vertex and its attributes. Returns the map from old to new indices, with -1 for
	 * the removed vertex, or null on error.
	 */
	public int[] removeVertex(int anIndex) {
		if (anIndex < 0 || anIndex >= m_numVertices) {
			PsDebug.warning("index out of bounds, index = " + anIndex);
			return null;
		}
		m_vertex[anIndex].setTag(IS_DELETED);
		return removeMarkedVertices();
	}

	/**
	 * Remove all vertices tagged with PsObject.IS_DELETED together with their colors, normals,
	 * textures, sizes and vectors of vertex based vector fields. The order of the remaining
	 * vertices is kept. Returns the map from old to new vertex indices, -1 for removed vertices.
	 */
	public int[] removeMarkedVertices() {
		int nov = m_numVertices;
		int[] index = new int[nov];
		int numKept = 0;
		for (int i = 0; i < nov; i++) {
			if (m_vertex[i].hasTag(IS_DELETED))
				index[i] = -1;
			else
				index[i] = numKept++;
		}
		if (numKept == nov)
			return index;
		PdVector[] vertex = new PdVector[numKept];
		Color[] color = (m_vertexColor != null) ? new Color[numKept] : null;
		PdVector[] normal = (m_vertexNormal != null) ? new PdVector[numKept] : null;
		PdVector[] texture = (m_vertexTexture != null) ? new PdVector[numKept] : null;
		PdVector size = (m_vertexSize != null) ? new PdVector(numKept) : null;
		for (int i = 0; i < nov; i++) {
			int j = index[i];
			if (j < 0)
				continue;
			vertex[j] = m_vertex[i];
			if (color != null)
				color[j] = m_vertexColor[i];
			if (normal != null)
				normal[j] = m_vertexNormal[i];
			if (texture != null)
				texture[j] = m_vertexTexture[i];
			if (size != null)
				size.m_data[j] = m_vertexSize.m_data[i];
		}
		m_vertex = vertex;
		m_vertexColor = color;
		m_vertexNormal = normal;
		m_vertexTexture = texture;
		m_vertexSize = size;
		m_numVertices = numKept;
		m_maxNumVertices = numKept;
		// Vectors of vertex based fields move with their vertices. Swapping keeps every vector
		// object in the array once.
		for (int k = 0; k < m_vectorField.size(); k++) {
			PgVectorField vf = (PgVectorField) m_vectorField.elementAt(k);
			if (vf.getBasedOn() != PgVectorField.VERTEX_BASED || vf.getNumVectors() != nov)
				continue;
			PdVector[] vec = vf.getVectors();
			Color[] vecColor = vf.getVectorColors();
			for (int i = 0; i < nov; i++) {
				int j = index[i];
				if (j < 0 || j == i)
					continue;
				PdVector tmp = vec[j];
				vec[j] = vec[i];
				vec[i] = tmp;
				if (vecColor != null && vecColor.length > i) {
					Color tmpColor = vecColor[j];
					vecColor[j] = vecColor[i];
					vecColor[i] = tmpColor;
				}
			}
			vf.setNumVectors(numKept);
			vf.setMaxNumVectors(numKept);
		}
		return index;
	}

	/** Remove vertices not used by any other structure. A point set uses all its vertices. */
	public boolean removeUnusedVertices() {
		return true;
	}

	/** Get number of vertices not used by any other structure. A point set uses all. */
	public int getNumUnusedVertices() {
		return 0;
	}

	/** Get indices of all vertices tagged with PsObject.IS_SELECTED. */
	public int[] getMarkedVertices() {
		return getMarkedVertices(IS_SELECTED).getEntries();
	}

	/** Get indices of all vertices tagged with the given tag. */
	public PiVector getMarkedVertices(int aTag) {
		int num = 0;
		for (int i = 0; i < m_numVertices; i++)
			if (m_vertex[i].hasTag(aTag))
				num++;
		PiVector marked = new PiVector(num);
		num = 0;
		for (int i = 0; i < m_numVertices; i++)
			if (m_vertex[i].hasTag(aTag))
				marked.m_data[num++] = i;
		return marked;
	}

	/** Clear tag of a vertex. */
	public void clearTagVertex(int index, int aTag) {
		m_vertex[index].clearTag(aTag);
	}

	/** Inquire tag of a vertex. */
	public boolean hasTagVertex(int index, int aTag) {
		return m_vertex[index].hasTag(aTag);
	}

	/** Set tag of a vertex. */
	public void setTagVertex(int index, int aTag) {
		m_vertex[index].setTag(aTag);
	}

	// ---------------------------------------------------------------------
	// vertex colors
	// ---------------------------------------------------------------------

	/** Get number of color components. */
	public int getDimOfColors() {
		return m_dimOfColors;
	}

	/** Set number of color components. */
	public void setDimOfColors(int aSize) {
		m_dimOfColors = aSize;
	}

	/** Check whether each vertex has a color. */
	public boolean hasVertexColors() {
		return m_vertexColor != null && m_vertexColor.length == m_maxNumVertices;
	}

	/** Allocate vertex colors if missing. */
	public void assureVertexColors() {
		if (!hasVertexColors())
			m_vertexColor = PdColor.realloc(m_vertexColor, m_maxNumVertices);
	}

	/** Get array of vertex colors, referenced not copied, or null. */
	public Color[] getVertexColors() {
		return m_vertexColor;
	}

	/** Copy the vertex colors from the argument, null removes all vertex colors. */
	public boolean setVertexColors(Color[] color) {
		if (color == null) {
			m_vertexColor = null;
			return true;
		}
		if (color.length < m_numVertices) {
			PsDebug.warning("color array shorter than number of vertices");
			return false;
		}
		assureVertexColors();
		System.arraycopy(color, 0, m_vertexColor, 0, m_numVertices);
		return true;
	}

	/** Get color of a vertex, or null. */
	public Color getVertexColor(int anIndex) {
		if (m_vertexColor == null)
			return null;
		return m_vertexColor[anIndex];
	}

	/** Set color of a vertex, allocating vertex colors if missing. */
	public boolean setVertexColor(int anIndex, Color aColor) {
		if (anIndex < 0 || anIndex >= m_numVertices) {
			PsDebug.warning("index out of bounds, index = " + anIndex);
			return false;
		}
		assureVertexColors();
		m_vertexColor[anIndex] = aColor;
		return true;
	}

	/** Remove all vertex colors. */
	public void removeVertexColors() {
		m_vertexColor = null;
	}

	/** Color vertices by their position in the bounding box, x to red, y to green, z to blue. */
	public void makeVertexColorsFromXYZ() {
		PdVector[] bnd = getBounds();
		assureVertexColors();
		float[] rgb = new float[3];
		for (int i = 0; i < m_numVertices; i++) {
			for (int k = 0; k < 3; k++)
				rgb[k] = (k < m_dim) ? (float) relPos(m_vertex[i].m_data[k], bnd, k) : 0.f;
			m_vertexColor[i] = new Color(rgb[0], rgb[1], rgb[2]);
		}
	}

	/** Color vertices by their height from blue at the bottom to red at the top. */
	public void makeVertexColorsFromZ() {
		PdVector[] bnd = getBounds();
		assureVertexColors();
		int k = Math.min(2, m_dim - 1);
		for (int i = 0; i < m_numVertices; i++) {
			float t = (float) relPos(m_vertex[i].m_data[k], bnd, k);
			m_vertexColor[i] = new Color(t, 0.f, 1.f - t);
		}
	}

	/** Color vertices by their height with hues running through the color circle. */
	public void makeVertexColorsFromZHue() {
		PdVector[] bnd = getBounds();
		assureVertexColors();
		int k = Math.min(2, m_dim - 1);
		for (int i = 0; i < m_numVertices; i++)
			m_vertexColor[i] = Color.getHSBColor((float) (.8 * relPos(m_vertex[i].m_data[k], bnd, k)), 1.f, 1.f);
	}

	/** Relative position of a value in coordinate k of a bounding box, 0 if the box is flat. */
	static double relPos(double val, PdVector[] bnd, int k) {
		double len = bnd[1].m_data[k] - bnd[0].m_data[k];
		if (len <= 0.)
			return 0.;
		return Math.max(0., Math.min(1., (val - bnd[0].m_data[k]) / len));
	}

	/** Color vertices by their normal, mapping each component from [-1,1] to [0,1]. */
	public boolean makeVertexColorsFromNormal() {
		if (!hasVertexNormals()) {
			PsDebug.warning("missing vertex normals");
			return false;
		}
		assureVertexColors();
		float[] rgb = new float[3];
		for (int i = 0; i < m_numVertices; i++) {
			PdVector n = m_vertexNormal[i];
			for (int k = 0; k < 3; k++)
				rgb[k] = (k < n.getSize()) ? (float) Math.max(0., Math.min(1., .5 * (n.m_data[k] + 1.))) : 0.f;
			m_vertexColor[i] = new Color(rgb[0], rgb[1], rgb[2]);
		}
		return true;
	}

	/**
	 * Color vertices by the length of the vectors of the selected vertex based vector field, from
	 * blue for the shortest to red for the longest. Returns false without such a field.
	 */
	public boolean makeColorFromVectorLength() {
		PgVectorField vf = getSelectedVectorField();
		if (vf == null && getNumVectorFields() > 0)
			vf = getVectorField(0);
		if (vf == null || vf.getBasedOn() != PgVectorField.VERTEX_BASED || vf.getNumVectors() < m_numVertices) {
			PsDebug.warning("missing vertex based vector field");
			return false;
		}
		PdVector[] vec = vf.getVectors();
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int i = 0; i < m_numVertices; i++) {
			double len = vec[i].length();
			min = Math.min(min, len);
			max = Math.max(max, len);
		}
		assureVertexColors();
		for (int i = 0; i < m_numVertices; i++) {
			float t = (max > min) ? (float) ((vec[i].length() - min) / (max - min)) : 0.f;
			m_vertexColor[i] = new Color(t, 0.f, 1.f - t);
		}
		return true;
	}

	// ---------------------------------------------------------------------
	// vertex normals
	// ---------------------------------------------------------------------

	/** Check whether each vertex has a normal. */
	public boolean hasVertexNormals() {
		return m_vertexNormal != null && m_vertexNormal.length == m_maxNumVertices;
	}

	/** Allocate vertex normals if missing. */
	public void assureVertexNormals() {
		if (!hasVertexNormals())
			m_vertexNormal = PdVector.realloc(m_vertexNormal, m_maxNumVertices, m_dim);
	}

	/** Get array of vertex normals, referenced not copied, or null. */
	public PdVector[] getVertexNormals() {
		return m_vertexNormal;
	}

	/** Copy the vertex normals from the argument, null removes all vertex normals. */
	public boolean setVertexNormals(PdVector[] normal) {
		if (normal == null) {
			m_vertexNormal = null;
			return true;
		}
		if (normal.length < m_numVertices) {
			PsDebug.warning("normal array shorter than number of vertices");
			return false;
		}
		assureVertexNormals();
		for (int i = 0; i < m_numVertices; i++)
			m_vertexNormal[i].copyArray(normal[i]);
		return true;
	}

	/** Get normal of a vertex, or null. */
	public PdVector getVertexNormal(int anIndex) {
		if (m_vertexNormal == null)
			return null;
		return m_vertexNormal[anIndex];
	}

	/** Set normal of a vertex, allocating vertex normals if missing. */
	public boolean setVertexNormal(int anIndex, PdVector normal) {
		if (anIndex < 0 || anIndex >= m_numVertices || normal == null) {
			PsDebug.warning("index out of bounds or missing normal, index = " + anIndex);
			return false;
		}
		assureVertexNormals();
		m_vertexNormal[anIndex].copyArray(normal);
		return true;
	}

	/** Remove all vertex normals. */
	public void removeVertexNormals() {
		m_vertexNormal = null;
	}

	/**
	 * Compute vertex normals. A point set has no connectivity to derive normals from, so this
	 * returns false; subclasses compute them from edges or elements.
	 */
	public boolean makeVertexNormals() {
		PsDebug.warning("point set has no connectivity for normals");
		return false;
	}

	/** Flip orientation, i.e. invert all vertex normals. */
	public void flipOrientation() {
		if (m_vertexNormal == null)
			return;
		for (int i = 0; i < m_numVertices; i++)
			m_vertexNormal[i].multScalar(-1.);
	}

	// ---------------------------------------------------------------------
	// vertex sizes
	// ---------------------------------------------------------------------

	/** Check whether each vertex has a size. */
	public boolean hasVertexSizes() {
		return m_vertexSize != null && m_vertexSize.getSize() == m_maxNumVertices;
	}

	/** Allocate vertex sizes if missing, new sizes are 1. */
	public void assureVertexSizes() {
		if (hasVertexSizes())
			return;
		int oldSize = (m_vertexSize == null) ? 0 : m_vertexSize.getSize();
		if (m_vertexSize == null)
			m_vertexSize = new PdVector(m_maxNumVertices);
		else
			m_vertexSize.setSize(m_maxNumVertices);
		for (int i = oldSize; i < m_maxNumVertices; i++)
			m_vertexSize.m_data[i] = 1.;
	}

	/** Get relative sizes of vertices, referenced not copied, or null. */
	public PdVector getVertexSizes() {
		return m_vertexSize;
	}

	/** Copy relative sizes of vertices, null removes all vertex sizes. */
	public boolean setVertexSizes(PdVector size) {
		if (size == null) {
			m_vertexSize = null;
			return true;
		}
		if (size.getSize() < m_numVertices) {
			PsDebug.warning("size vector shorter than number of vertices");
			return false;
		}
		assureVertexSizes();
		for (int i = 0; i < m_numVertices; i++)
			m_vertexSize.m_data[i] = size.m_data[i];
		return true;
	}

	/** Remove all vertex sizes. */
	public void removeVertexSizes() {
		m_vertexSize = null;
	}

	/** Get relative size of a vertex, 1 if no sizes exist. */
	public double getVertexSize(int anIndex) {
		if (m_vertexSize == null)
			return 1.;
		return m_vertexSize.m_data[anIndex];
	}

	/** Set relative size of a vertex, allocating vertex sizes if missing. */
	public boolean setVertexSize(int anIndex, double size) {
		if (anIndex < 0 || anIndex >= m_numVertices) {
			PsDebug.warning("index out of bounds, index = " + anIndex);
			return false;
		}
		assureVertexSizes();
		m_vertexSize.m_data[anIndex] = size;
		return true;
	}

	// ---------------------------------------------------------------------
	// texture
	// ---------------------------------------------------------------------

	/** Get dimension of texture coordinates. */
	public int getDimOfTextures() {
		return m_dimOfTextures;
	}

	/** Set dimension of texture coordinates, resizing existing ones. */
	public void setDimOfTextures(int dim) {
		if (dim == m_dimOfTextures)
			return;
		m_dimOfTextures = dim;
		if (m_vertexTexture != null)
			m_vertexTexture = PdVector.realloc(m_vertexTexture, m_maxNumVertices, dim);
	}

	/** Check whether each vertex has texture coordinates. */
	public boolean hasVertexTextures() {
		return m_vertexTexture != null && m_vertexTexture.length == m_maxNumVertices;
	}

	/** Allocate vertex textures if missing. */
	public void assureVertexTextures() {
		if (!hasVertexTextures())
			m_vertexTexture = PdVector.realloc(m_vertexTexture, m_maxNumVertices, m_dimOfTextures);
	}

	/** Get array of texture coordinates of vertices, referenced not copied, or null. */
	public PdVector[] getVertexTextures() {
		return m_vertexTexture;
	}

	/** Copy texture coordinates of vertices, null removes them. */
	public boolean setVertexTextures(PdVector[] texture) {
		if (texture == null) {
			m_vertexTexture = null;
			return true;
		}
		if (texture.length < m_numVertices) {
			PsDebug.warning("texture array shorter than number of vertices");
			return false;
		}
		assureVertexTextures();
		for (int i = 0; i < m_numVertices; i++)
			m_vertexTexture[i].copyArray(texture[i]);
		return true;
	}

	/** Get texture coordinates of a vertex, or null. */
	public PdVector getVertexTexture(int anIndex) {
		if (m_vertexTexture == null)
			return null;
		return m_vertexTexture[anIndex];
	}

	/** Set texture coordinates of a vertex, allocating vertex textures if missing. */
	public boolean setVertexTexture(int anIndex, PdVector texture) {
		if (anIndex < 0 || anIndex >= m_numVertices || texture == null) {
			PsDebug.warning("index out of bounds or missing texture, index = " + anIndex);
			return false;
		}
		assureVertexTextures();
		m_vertexTexture[anIndex].copyArray(texture);
		return true;
	}

	/**
	 * Make texture coordinates from the bounding box: coordinate ind0 of each vertex maps to the
	 * first and coordinate ind1 to the second texture coordinate, both into [0,1].
	 */
	public boolean makeVertexTextureFromBndBox(int ind0, int ind1) {
		if (ind0 < 0 || ind0 >= m_dim || ind1 < 0 || ind1 >= m_dim) {
			PsDebug.warning("coordinate index out of bounds");
			return false;
		}
		PdVector[] bnd = getBounds();
		assureVertexTextures();
		for (int i = 0; i < m_numVertices; i++) {
			m_vertexTexture[i].m_data[0] = relPos(m_vertex[i].m_data[ind0], bnd, ind0);
			m_vertexTexture[i].m_data[1] = relPos(m_vertex[i].m_data[ind1], bnd, ind1);
		}
		return true;
	}

	/**
	 * Make texture coordinates from cylinder coordinates around an axis through center: the
	 * angle maps to the first and the height along the axis to the second texture coordinate.
	 */
	public boolean makeVertexTextureFromCylinder(PdVector center, PdVector axis) {
		if (center == null || axis == null || m_dim < 3 || m_numVertices == 0)
			return false;
		PdVector dir = (PdVector) axis.clone();
		if (!dir.normalize())
			return false;
		PdVector e1 = PdVector.normalToVectorNew(dir);
		e1.normalize();
		PdVector e2 = PdVector.crossNew(dir, e1);
		PdVector v = new PdVector(m_dim);
		double[] h = new double[m_numVertices];
		double hMin = Double.MAX_VALUE, hMax = -Double.MAX_VALUE;
		assureVertexTextures();
		for (int i = 0; i < m_numVertices; i++) {
			v.sub(m_vertex[i], center);
			h[i] = v.dot(dir);
			hMin = Math.min(hMin, h[i]);
			hMax = Math.max(hMax, h[i]);
			double phi = Math.atan2(v.dot(e2), v.dot(e1));
			m_vertexTexture[i].m_data[0] = .5 + phi / (2. * Math.PI);
		}
		for (int i = 0; i < m_numVertices; i++)
			m_vertexTexture[i].m_data[1] = (hMax > hMin) ? (h[i] - hMin) / (hMax - hMin) : 0.;
		return true;
	}

	/**
	 * Make texture coordinates from spherical coordinates around center: longitude maps to the
	 * first and latitude to the second texture coordinate.
	 */
	public boolean makeVertexTextureFromSphere(PdVector center) {
		if (center == null || m_dim < 3)
			return false;
		PdVector v = new PdVector(m_dim);
		assureVertexTextures();
		for (int i = 0; i < m_numVertices; i++) {
			v.sub(m_vertex[i], center);
			double len = v.length();
			double phi = Math.atan2(v.m_data[1], v.m_data[0]);
			double theta = (len > 0.) ? Math.acos(Math.max(-1., Math.min(1., v.m_data[2] / len))) : 0.;
			m_vertexTexture[i].m_data[0] = .5 + phi / (2. * Math.PI);
			m_vertexTexture[i].m_data[1] = 1. - theta / Math.PI;
		}
		return true;
	}

	/** Get texture of this geometry, or null. */
	public PgTexture getTexture() {
		return m_texture;
	}

	/** Set texture of this geometry, the texture is referenced, not copied. */
	public void setTexture(PgTexture texture) {
		m_texture = texture;
		if (m_texture != null)
			m_texture.setParent(this);
	}

	/** Remove texture image and texture coordinates. */
	public void removeTexture() {
		m_texture = null;
		m_vertexTexture = null;
		m_bShowVertexTexture = false;
	}

	/** Get file name of texture image, or null. */
	public String getTextureImageName() {
		if (m_texture == null)
			return null;
		return m_texture.getImageName();
	}

	/** Set file name of texture image, creating a texture if missing. */
	public void setTextureImageName(String name) {
		if (m_texture == null)
			setTexture(new PgTexture());
		m_texture.setImageName(name);
	}

	/** Get texture image, or null. */
	public Image getTextureImage() {
		if (m_texture == null)
			return null;
		return m_texture.getImage();
	}

	/** Set texture image, creating a texture if missing. */
	public void setTextureImage(Image img) {
		if (m_texture == null)
			setTexture(new PgTexture());
		m_texture.setImage(img);
	}

	// ---------------------------------------------------------------------
	// vector fields
	// ---------------------------------------------------------------------

	/** Get default dimension of vectors. */
	public int getDimOfVectors() {
		return m_dimOfVectors;
	}

	/** Set default dimension of vectors. */
	public void setDimOfVectors(int aSize) {
		m_dimOfVectors = aSize;
	}

	/** Get number of vector fields. */
	public int getNumVectorFields() {
		return m_vectorField.size();
	}

	/** Get array of all vector fields, null if there are none. */
	public PgVectorField[] getVectorFields() {
		int num = m_vectorField.size();
		if (num == 0)
			return null;
		PgVectorField[] vf = new PgVectorField[num];
		m_vectorField.copyInto(vf);
		return vf;
	}

	/** Get vector field with given index, or null. */
	public PgVectorField getVectorField(int ind) {
		if (ind < 0 || ind >= m_vectorField.size())
			return null;
		return (PgVectorField) m_vectorField.elementAt(ind);
	}

	/** Get first vector field with given name, or null. */
	public PgVectorField getVectorField(String name) {
		for (int i = 0; i < m_vectorField.size(); i++) {
			PgVectorField vf = (PgVectorField) m_vectorField.elementAt(i);
			if (name != null && name.equals(vf.getName()))
				return vf;
		}
		return null;
	}

	/** Get index of a vector field, or -1 if it does not belong to this geometry. */
	public int getIndexOfVectorField(PgVectorField vf) {
		return m_vectorField.indexOf(vf);
	}

	/**
	 * Add a vector field and make this geometry its base. Returns its index, or -1 on error. The
	 * first field added becomes the selected one.
	 */
	public int addVectorField(PgVectorField vf) {
		if (vf == null) {
			PsDebug.warning("missing vector field");
			return -1;
		}
		int ind = m_vectorField.indexOf(vf);
		if (ind != -1)
			return ind;
		vf.setGeometry(this);
		vf.setParent(this);
		m_vectorField.addElement(vf);
		if (m_selectedVectorField == null)
			m_selectedVectorField = vf;
		return m_vectorField.size() - 1;
	}

	/** Remove a vector field. Returns false if it does not belong to this geometry. */
	public boolean removeVectorField(PgVectorField vf) {
		if (!m_vectorField.removeElement(vf))
			return false;
		if (vf == m_selectedVectorField)
			m_selectedVectorField = (m_vectorField.size() > 0) ? (PgVectorField) m_vectorField.elementAt(0) : null;
		return true;
	}

	/** Remove all vector fields. */
	public void removeAllVectorFields() {
		m_vectorField.removeAllElements();
		m_selectedVectorField = null;
	}

	/** Remove all vector fields which are not visible. */
	public void removeHiddenVectorFields() {
		for (int i = m_vectorField.size() - 1; i >= 0; i--) {
			PgVectorField vf = (PgVectorField) m_vectorField.elementAt(i);
			if (!vf.isVisible())
				removeVectorField(vf);
		}
	}

	/** Get selected vector field, or null. */
	public PgVectorField getSelectedVectorField() {
		return m_selectedVectorField;
	}

	/** Select a vector field of this geometry. */
	public void selectVectorField(PgVectorField vf) {
		if (vf != null && !m_vectorField.contains(vf)) {
			PsDebug.warning("vector field does not belong to this geometry");
			return;
		}
		m_selectedVectorField = vf;
	}

	/** Inquire whether only the selected vector field is shown. */
	public boolean isShowingSingleVectorField() {
		return m_bShowSingleVectorField;
	}

	/** Set whether only the selected vector field is shown. */
	public void showSingleVectorField(boolean flag) {
		m_bShowSingleVectorField = flag;
	}

	/** Inquire whether vector fields are shown. */
	public boolean isShowingVectorFields() {
		return m_bShowVectorFields;
	}

	/** Set whether vector fields are shown. */
	public void showVectorFields(boolean flag) {
		m_bShowVectorFields = flag;
	}

	/** Inquire whether vectors are drawn as arrows. */
	public boolean isShowingVectorArrows() {
		return m_bShowVectorArrows;
	}

	/** Set whether vectors of all vector fields are drawn as arrows. */
	public void showVectorArrows(boolean flag) {
		m_bShowVectorArrows = flag;
		for (int i = 0; i < m_vectorField.size(); i++)
			((PgVectorField) m_vectorField.elementAt(i)).showVectorArrows(flag);
	}

	/** Inquire whether individual vector colors are shown. */
	public boolean isShowingVectorColors() {
		return m_bShowVectorColors;
	}

	/** Set whether individual vector colors of all vector fields are shown. */
	public void showVectorColors(boolean flag) {
		m_bShowVectorColors = flag;
		for (int i = 0; i < m_vectorField.size(); i++)
			((PgVectorField) m_vectorField.elementAt(i)).showVectorColors(flag);
	}

	/** Get global color of vectors. */
	public Color getGlobalVectorColor() {
		return m_globalVectorColor.getColor();
	}

	/** Set global color of vectors. */
	public void setGlobalVectorColor(Color color) {
		m_globalVectorColor.setColor(color);
	}

	/** Get global length of vectors. */
	public double getGlobalVectorLength() {
		return m_globalVectorLength.getValue();
	}

	/** Set global length of vectors. */
	public void setGlobalVectorLength(double length) {
		m_globalVectorLength.setValue(length);
	}

	/** Get global thickness of vectors. */
	public double getGlobalVectorSize() {
		return m_globalVectorSize.getValue();
	}

	/** Set global thickness of vectors. */
	public void setGlobalVectorSize(double size) {
		m_globalVectorSize.setValue(size);
	}

	// ---------------------------------------------------------------------
	// global display settings
	// ---------------------------------------------------------------------

	/** Get global color of vertices. */
	public Color getGlobalVertexColor() {
		return m_globalVertexColor.getColor();
	}

	/** Set global color of vertices. */
	public void setGlobalVertexColor(Color color) {
		m_globalVertexColor.setColor(color);
	}

	/** Get global color of tagged vertices. */
	public Color getGlobalVertexTagColor() {
		return m_globalVertexTagColor.getColor();
	}

	/** Set global color of tagged vertices. */
	public void setGlobalVertexTagColor(Color color) {
		m_globalVertexTagColor.setColor(color);
	}

	/** Get global size of vertices. */
	public double getGlobalVertexSize() {
		return m_globalVertexSize.getValue();
	}

	/** Set global size of vertices. */
	public void setGlobalVertexSize(double size) {
		m_globalVertexSize.setValue(size);
	}

	/** Get global color of vertex normals. */
	public Color getGlobalVertexNormalColor() {
		return m_globalVertexNormalColor.getColor();
	}

	/** Set global color of vertex normals. */
	public void setGlobalVertexNormalColor(Color color) {
		m_globalVertexNormalColor.setColor(color);
	}

	/** Get global length of vertex normals. */
	public double getGlobalVertexNormalLength() {
		return m_globalVertexNormalLength.getValue();
	}

	/** Set global length of vertex normals. */
	public void setGlobalVertexNormalLength(double length) {
		m_globalVertexNormalLength.setValue(length);
	}

	/** Get global thickness of vertex normals. */
	public double getGlobalVertexNormalSize() {
		return m_globalVertexNormalSize.getValue();
	}

	/** Set global thickness of vertex normals. */
	public void setGlobalVertexNormalSize(double size) {
		m_globalVertexNormalSize.setValue(size);
	}

	/** Get transparency, 0 is opaque and 1 invisible. */
	public double getTransparency() {
		return m_transparency.getValue();
	}

	/** Set transparency, 0 is opaque and 1 invisible. */
	public void setTransparency(double transparency) {
		m_transparency.setValue(transparency);
	}

	/** Inquire whether transparency is shown. */
	public boolean isShowingTransparency() {
		return m_bShowTransparency;
	}

	/** Set whether transparency is shown. */
	public void showTransparency(boolean flag) {
		m_bShowTransparency = flag;
	}

	/** Get specular color used for lighting. */
	public Color getSpecularColor() {
		return m_specularColor;
	}

	/** Set specular color used for lighting. */
	public void setSpecularColor(Color color) {
		m_specularColor = color;
	}

	/** Inquire whether vertices are shown. */
	public boolean isShowingVertices() {
		return m_bShowVertices;
	}

	/** Set whether vertices are shown. */
	public void showVertices(boolean flag) {
		m_bShowVertices = flag;
	}

	/** Inquire whether tagged vertices are shown highlighted. */
	public boolean isShowingTaggedVertices() {
		return m_bShowTaggedVertices;
	}

	/** Set whether tagged vertices are shown highlighted. */
	public void showTaggedVertices(boolean flag) {
		m_bShowTaggedVertices = flag;
	}

	/** Inquire whether individual vertex colors are shown. */
	public boolean isShowingVertexColors() {
		return m_bShowVertexColors;
	}

	/** Set whether individual vertex colors are shown. */
	public void showVertexColors(boolean flag) {
		m_bShowVertexColors = flag;
	}

	/** Inquire whether individual vertex sizes are shown. */
	public boolean isShowingVertexSizes() {
		return m_bShowVertexSizes;
	}

	/** Set whether individual vertex sizes are shown. */
	public void showVertexSizes(boolean flag) {
		m_bShowVertexSizes = flag;
	}

	/** Inquire whether vertex normals are shown. */
	public boolean isShowingVertexNormals() {
		return m_bShowVertexNormals;
	}

	/** Set whether vertex normals are shown. */
	public void showVertexNormals(boolean flag) {
		m_bShowVertexNormals = flag;
	}

	/** Inquire whether vertex normals are drawn as arrows. */
	public boolean isShowingVertexNormalArrow() {
		return m_bShowVertexNormalArrow;
	}

	/** Set whether vertex normals are drawn as arrows. */
	public void showVertexNormalArrow(boolean flag) {
		m_bShowVertexNormalArrow = flag;
	}

	/** Inquire whether vertex labels are shown. */
	public boolean isShowingVertexLabels() {
		return m_bShowVertexLabels;
	}

	/** Set whether vertex labels are shown. */
	public void showVertexLabels(boolean flag) {
		m_bShowVertexLabels = flag;
	}

	/** Inquire whether vertices are drawn with an outline. */
	public boolean isShowingVertexOutline() {
		return m_bShowVertexOutline;
	}

	/** Set whether vertices are drawn with an outline. */
	public void showVertexOutline(boolean flag) {
		m_bShowVertexOutline = flag;
	}

	/** Inquire whether the texture is shown using vertex texture coordinates. */
	public boolean isShowingVertexTexture() {
		return m_bShowVertexTexture;
	}

	/** Set whether the texture is shown using vertex texture coordinates. */
	public void showVertexTexture(boolean flag) {
		m_bShowVertexTexture = flag;
	}

	/** Inquire whether labels of all geometry items are shown. */
	public boolean isShowingIndices() {
		return m_bShowIndices;
	}

	/** Set whether labels of all geometry items are shown. */
	public void showIndices(boolean flag) {
		m_bShowIndices = flag;
	}

	/** Inquire whether labels show the indices of items. */
	public boolean isEnabledIndexLabels() {
		return m_bEnabledIndexLabels;
	}

	/** Set whether labels show the indices of items. */
	public void setEnabledIndexLabels(boolean flag) {
		m_bEnabledIndexLabels = flag;
	}

	// ---------------------------------------------------------------------
	// size, position and modeling
	// ---------------------------------------------------------------------

	/**
	 * Get bounding box of the vertices as two vectors, the minimal and the maximal coordinates.
	 * Both are zero if there are no vertices.
	 */
	public PdVector[] getBounds() {
		PdVector[] bnd = new PdVector[2];
		bnd[0] = new PdVector(m_dim);
		bnd[1] = new PdVector(m_dim);
		if (m_numVertices == 0)
			return bnd;
		PdVector.min(bnd[0], m_vertex, m_numVertices);
		PdVector.max(bnd[1], m_vertex, m_numVertices);
		return bnd;
	}

	/** Get bounding box of the vertices in ambient space, the same as getBounds(). */
	public PdVector[] getAmbientBounds() {
		return getBounds();
	}

	/** Get center of the bounding box. */
	public PdVector getCenterOfBndBox() {
		PdVector[] bnd = getBounds();
		return PdVector.blendNew(.5, bnd[0], .5, bnd[1]);
	}

	/** Translate all vertices so that the center of the bounding box lies at the given point. */
	public void setCenterOfBndBox(PdVector center) {
		if (center == null || m_numVertices == 0)
			return;
		translate(PdVector.subNew(center, getCenterOfBndBox()));
	}

	/** Get the average of all vertices, or null without vertices. */
	public PdVector getCenterOfGravity() {
		if (m_numVertices == 0)
			return null;
		PdVector center = new PdVector(m_dim);
		for (int i = 0; i < m_numVertices; i++)
			center.add(m_vertex[i]);
		center.multScalar(1. / m_numVertices);
		return center;
	}

	/** Translate all vertices by a vector. */
	public void translate(PdVector shift) {
		if (shift == null)
			return;
		for (int i = 0; i < m_numVertices; i++)
			m_vertex[i].add(shift);
	}

	/** Scale all vertices by a factor with respect to the origin. */
	public void scale(double factor) {
		for (int i = 0; i < m_numVertices; i++)
			m_vertex[i].multScalar(factor);
	}

	/** Scale each coordinate of all vertices by the corresponding entry of a vector. */
	public void scale(PdVector factor) {
		if (factor == null)
			return;
		int dim = Math.min(m_dim, factor.getSize());
		for (int i = 0; i < m_numVertices; i++)
			for (int k = 0; k < dim; k++)
				m_vertex[i].m_data[k] *= factor.m_data[k];
	}

	/** Project all vertices radially onto the sphere with given center and radius. */
	public void projectToSphere(PdVector center, double radius) {
		if (center == null)
			return;
		PdVector v = new PdVector(m_dim);
		for (int i = 0; i < m_numVertices; i++) {
			v.sub(m_vertex[i], center);
			if (!v.normalize())
				continue;
			m_vertex[i].blend(1., center, radius, v);
		}
	}

	/** Apply the modeling matrix to vertices and normals and remove the matrix. */
	public boolean applyModelingMatrix() {
		if (!hasModelMatrix())
			return false;
		PdMatrix mat = getModelMatrix();
		if (m_dim == 3) {
			PdVector v = new PdVector(3);
			for (int i = 0; i < m_numVertices; i++) {
				v.copyArray(m_vertex[i]);
				m_vertex[i].leftMultAffin(mat, v, true);
				if (m_vertexNormal != null) {
					v.copyArray(m_vertexNormal[i]);
					m_vertexNormal[i].leftMultAffin(mat, v, false);
				}
			}
			for (int i = 0; i < m_vectorField.size(); i++)
				((PgVectorField) m_vectorField.elementAt(i)).applyModelingMatrix();
		}
		setModelMatrix(null);
		return true;
	}

	/** Apply the ambient matrix to all vertices; the matrix is kept. */
	public boolean applyAmbientMatrix() {
		if (!hasAmbientMatrix())
			return false;
		PdMatrix mat = getAmbientMatrix();
		PdVector v = new PdVector(m_dim);
		for (int i = 0; i < m_numVertices; i++) {
			v.copyArray(m_vertex[i]);
			m_vertex[i].leftMultAffin(mat, v, true);
		}
		return true;
	}

	/** Get f-vector: the number of vertices. Subclasses append their cell counts. */
	public int[] getFVector() {
		return new int[] {m_numVertices};
	}

	/** Get Euler characteristic as alternating sum of the f-vector. */
	public int getEulerCharacteristic() {
		int[] f = getFVector();
		int chi = 0;
		for (int i = 0; i < f.length; i++)
			chi += (i % 2 == 0) ? f[i] : -f[i];
		return chi;
	}

	// ---------------------------------------------------------------------
	// vertex grids of standard surfaces
	// ---------------------------------------------------------------------

	/** Compute vertices of a regular grid in the xy-plane, with numULines in x direction. */
	public void computePlane(int numULines, int numVLines, double uMin, double vMin, double uMax, double vMax) {
		if (numULines < 2 || numVLines < 2) {
			PsDebug.warning("number of lines smaller than 2.");
			return;
		}
		setNumVertices(numULines * numVLines);
		int ind = 0;
		for (int i = 0; i < numULines; i++) {
			double u = uMin + i * (uMax - uMin) / (numULines - 1);
			for (int j = 0; j < numVLines; j++) {
				double v = vMin + j * (vMax - vMin) / (numVLines - 1);
				m_vertex[ind].setConstant(0.);
				m_vertex[ind].m_data[0] = u;
				m_vertex[ind++].m_data[1] = v;
			}
		}
	}

	/**
	 * Compute vertices of a cone with apex on the z-axis at height and bottom circle of radius
	 * bottomRadius in the xy-plane; vertex (i,j) at index i*numVLines+j.
	 */
	public void computeCone(int numULines, int numVLines, double bottomRadius, double height) {
		if (!assureGrid(numULines, numVLines))
			return;
		int ind = 0;
		for (int i = 0; i < numULines; i++) {
			double phi = 2. * Math.PI * i / (numULines - 1.);
			for (int j = 0; j < numVLines; j++) {
				double t = j / (numVLines - 1.);
				double r = (1. - t) * bottomRadius;
				m_vertex[ind++].set(r * Math.cos(phi), r * Math.sin(phi), t * height);
			}
		}
	}

	/** Compute vertices of a cylinder around the z-axis from height 0 to length. */
	public void computeCylinder(int numULines, int numVLines, double radius, double length) {
		if (!assureGrid(numULines, numVLines))
			return;
		int ind = 0;
		for (int i = 0; i < numULines; i++) {
			double phi = 2. * Math.PI * i / (numULines - 1.);
			for (int j = 0; j < numVLines; j++) {
				double z = length * j / (numVLines - 1.);
				m_vertex[ind++].set(radius * Math.cos(phi), radius * Math.sin(phi), z);
			}
		}
	}

	/** Compute vertices of a sphere around the origin, layers running from south to north pole. */
	public void computeSphere(int numULines, int numVLines, double radius) {
		if (!assureGrid(numULines, numVLines))
			return;
		int ind = 0;
		for (int i = 0; i < numULines; i++) {
			double phi = 2. * Math.PI * i / (numULines - 1.);
			for (int j = 0; j < numVLines; j++) {
				double theta = Math.PI * j / (numVLines - 1.) - .5 * Math.PI;
				m_vertex[ind++].set(radius * Math.cos(theta) * Math.cos(phi),
						radius * Math.cos(theta) * Math.sin(phi), radius * Math.sin(theta));
			}
		}
	}

	/** Compute vertices of a torus around the z-axis with major radius and minor radius thick. */
	public void computeTorus(int numULines, int numVLines, double radius, double thick) {
		if (!assureGrid(numULines, numVLines))
			return;
		int ind = 0;
		for (int i = 0; i < numULines; i++) {
			double phi = 2. * Math.PI * i / (numULines - 1.);
			for (int j = 0; j < numVLines; j++) {
				double psi = 2. * Math.PI * j / (numVLines - 1.);
				double r = radius + thick * Math.cos(phi);
				m_vertex[ind++].set(r * Math.cos(psi), r * Math.sin(psi), thick * Math.sin(phi));
			}
		}
	}

	/** Allocate numULines*numVLines vertices of dimension 3 for a surface grid. */
	private boolean assureGrid(int numULines, int numVLines) {
		if (numULines < 2 || numVLines < 2 || m_dim < 3) {
			PsDebug.warning("number of lines smaller than 2 or dimension smaller than 3.");
			return false;
		}
		setNumVertices(numULines * numVLines);
		return true;
	}

	// ---------------------------------------------------------------------
	// exchange, copy and paint
	// ---------------------------------------------------------------------

	/** Get this point set with its settings, vertices, attributes and vector fields. */
	public PgJvxSrc getJvx() {
		PgJvxSrc jvx = super.getJvx();
		jvx.setType(getType());
		jvx.setNumVertices(m_numVertices);
		jvx.setVertices(m_vertex);
		if (hasVertexColors()) {
			jvx.assureVertexColors();
			jvx.setVertexColors(m_vertexColor);
		}
		if (hasVertexNormals()) {
			jvx.assureVertexNormals();
			jvx.setVertexNormals(m_vertexNormal);
		}
		if (hasVertexSizes())
			jvx.setVertexSizes(m_vertexSize);
		jvx.setDimOfTextures(m_dimOfTextures);
		if (hasVertexTextures()) {
			jvx.assureVertexTextures();
			jvx.setVertexTextures(m_vertexTexture);
		}
		if (m_texture != null)
			jvx.setTextureImageName(m_texture.getImageName());
		jvx.showVertices(m_bShowVertices);
		jvx.showTaggedVertices(m_bShowTaggedVertices);
		jvx.showVertexColors(m_bShowVertexColors);
		jvx.showVertexSizes(m_bShowVertexSizes);
		jvx.showVertexNormals(m_bShowVertexNormals);
		jvx.showVertexNormalArrow(m_bShowVertexNormalArrow);
		jvx.showVertexOutline(m_bShowVertexOutline);
		jvx.showVertexTexture(m_bShowVertexTexture);
		jvx.showIndices(m_bShowIndices);
		jvx.showVectorFields(m_bShowVectorFields);
		jvx.showTransparency(m_bShowTransparency);
		jvx.setTransparency(getTransparency());
		jvx.setGlobalVertexColor(getGlobalVertexColor());
		jvx.setGlobalVertexTagColor(getGlobalVertexTagColor());
		jvx.setGlobalVertexSize(getGlobalVertexSize());
		jvx.setGlobalVertexNormalColor(getGlobalVertexNormalColor());
		jvx.setGlobalVertexNormalLength(getGlobalVertexNormalLength());
		jvx.setGlobalVertexNormalSize(getGlobalVertexNormalSize());
		int numFields = getNumVectorFields();
		jvx.setNumVectorFields(numFields);
		for (int k = 0; k < numFields; k++) {
			PgVectorField vf = getVectorField(k);
			jvx.setVectorFieldName(k, vf.getName());
			jvx.setVectorElementBased(k, vf.getBasedOn() == PgVectorField.ELEMENT_BASED);
			jvx.setNumVectors(k, vf.getNumVectors(), vf.getDimOfVectors());
			jvx.setVectors(k, vf.getVectors());
			if (vf.getVectorColors() != null)
				jvx.setVectorColors(k, vf.getVectorColors());
			jvx.showVectorField(k, vf.isVisible());
			jvx.showVectorArrows(k, vf.isShowingVectorArrows());
			jvx.showVectorColors(k, vf.isShowingVectorColors());
			jvx.showVectorFieldMaterials(k, vf.isShowingIndividualMaterial());
			jvx.setGlobalVectorColor(k, vf.getGlobalVectorColor());
			jvx.setGlobalVectorLength(k, vf.getGlobalVectorLength());
			jvx.setGlobalVectorSize(k, vf.getGlobalVectorSize());
		}
		return jvx;
	}

	/**
	 * Set this point set from a source: settings, vertices, attributes and vertex based vector
	 * fields. Element based vector fields are created empty and filled by subclasses.
	 */
	public void setJvx(PgJvxSrc src) {
		if (src == null) {
			PsDebug.warning("missing source");
			return;
		}
		super.setJvx(src);
		// super.setJvx resets the point set through init, so vertices are set afterwards.
		setNumVertices(src.getNumVertices());
		if (src.getVertices() != null)
			setVertices(src.getVertices());
		setVertexColors(src.getVertexColors());
		setVertexNormals(src.getVertexNormals());
		setVertexSizes(src.getVertexSizes());
		setDimOfTextures(src.getDimOfTextures());
		setVertexTextures(src.getVertexTextures());
		if (src.getTextureImageName() != null)
			setTextureImageName(src.getTextureImageName());
		showVertices(src.isShowingVertices());
		showTaggedVertices(src.isShowingTaggedVertices());
		showVertexColors(src.isShowingVertexColors());
		showVertexSizes(src.isShowingVertexSizes());
		showVertexNormals(src.isShowingVertexNormals());
		showVertexNormalArrow(src.isShowingVertexNormalArrow());
		showVertexOutline(src.isShowingVertexOutline());
		showVertexTexture(src.isShowingVertexTexture());
		showIndices(src.isShowingIndices());
		showVectorFields(src.isShowingVectorFields());
		showTransparency(src.isShowingTransparency());
		setTransparency(src.getTransparency());
		if (src.getGlobalVertexColor() != null)
			setGlobalVertexColor(src.getGlobalVertexColor());
		if (src.getGlobalVertexTagColor() != null)
			setGlobalVertexTagColor(src.getGlobalVertexTagColor());
		setGlobalVertexSize(src.getGlobalVertexSize());
		if (src.getGlobalVertexNormalColor() != null)
			setGlobalVertexNormalColor(src.getGlobalVertexNormalColor());
		setGlobalVertexNormalLength(src.getGlobalVertexNormalLength());
		setGlobalVertexNormalSize(src.getGlobalVertexNormalSize());
		int numFields = src.getNumVectorFields();
		for (int k = 0; k < numFields; k++) {
			boolean bElem = src.isVectorElementBased(k);
			PdVector[] vec = src.getVectors(k);
			int dim = (vec != null && vec.length > 0) ? vec[0].getSize() : m_dim;
			PgVectorField vf = new PgVectorField(dim, bElem ? PgVectorField.ELEMENT_BASED : PgVectorField.VERTEX_BASED);
			if (src.getVectorFieldName(k) != null)
				vf.setName(src.getVectorFieldName(k));
			addVectorField(vf);
			vf.setVisible(src.isShowingVectorField(k));
			vf.showVectorArrows(src.isShowingVectorArrows(k));
			vf.showVectorColors(src.isShowingVectorColors(k));
			vf.showIndividualMaterial(src.isShowingVectorFieldMaterials(k));
			if (src.getGlobalVectorColor(k) != null)
				vf.setGlobalVectorColor(src.getGlobalVectorColor(k));
			vf.setGlobalVectorLength(src.getGlobalVectorLength(k));
			vf.setGlobalVectorSize(src.getGlobalVectorSize(k));
			if (bElem || vec == null)
				continue;
			vf.setNumVectors(vec.length);
			vf.setVectors(vec);
			vf.setVectorColors(src.getVectorFieldColors(k));
		}
	}

	/** Hand vertices, their attributes, the global settings and the vector fields to a display. */
	public void paint(PvGeometryIf dc) {
		super.paint(dc);
		dc.setNumVertices(m_numVertices);
		dc.setVertices(m_vertex);
		dc.setVertexColors(hasVertexColors() ? m_vertexColor : null);
		dc.setVertexNormals(hasVertexNormals() ? m_vertexNormal : null);
		dc.setGlobalVertexColor(getGlobalVertexColor());
		dc.setGlobalVertexTagColor(getGlobalVertexTagColor());
		dc.setGlobalVertexSize(getGlobalVertexSize());
		dc.setState(50, m_bShowVertices);
		dc.setState(51, m_bShowTaggedVertices);
		dc.setState(60, m_bShowVertexNormals);
		dc.setState(61, m_bShowVertexNormalArrow);
		dc.setState(62, m_bShowVectorFields);
		dc.setState(80, m_bShowVertexLabels);
		dc.setState(83, m_bEnabledIndexLabels);
		dc.setState(88, m_bShowIndices);
		dc.setState(90, m_bShowVertexColors);
		dc.setState(91, m_bShowVertexSizes);
		dc.setState(97, m_bShowVertexOutline);
		dc.setState(99, m_bShowVertexTexture);
		dc.setState(101, m_bShowTransparency);
		int numFields = m_vectorField.size();
		for (int i = 0; i < numFields; i++) {
			PgVectorField vf = (PgVectorField) m_vectorField.elementAt(i);
			vf.setIndex(i);
			vf.paint(dc);
			if (m_bShowSingleVectorField)
				dc.showVectorField(i, vf.isVisible() && vf == m_selectedVectorField);
		}
	}

	/**
	 * Append vertices, attributes and vertex based vectors of another point set. Attributes
	 * only one of both sets has are filled with defaults on the other part.
	 */
	public boolean merge(PgGeometryIf geom) {
		if (!super.merge(geom))
			return false;
		if (!(geom instanceof PgPointSet))
			return false;
		PgPointSet ps = (PgPointSet) geom;
		int oldNov = m_numVertices;
		int addNov = ps.m_numVertices;
		boolean bColor = hasVertexColors() || ps.hasVertexColors();
		boolean bNormal = hasVertexNormals() || ps.hasVertexNormals();
		boolean bTexture = hasVertexTextures() || ps.hasVertexTextures();
		boolean bSize = hasVertexSizes() || ps.hasVertexSizes();
		setNumVertices(oldNov + addNov);
		for (int i = 0; i < addNov; i++) {
			m_vertex[oldNov + i].copyArray(ps.m_vertex[i]);
			if (bColor) {
				assureVertexColors();
				m_vertexColor[oldNov + i] = ps.hasVertexColors() ? ps.m_vertexColor[i] : getGlobalVertexColor();
			}
			if (bNormal) {
				assureVertexNormals();
				if (ps.hasVertexNormals())
					m_vertexNormal[oldNov + i].copyArray(ps.m_vertexNormal[i]);
			}
			if (bTexture) {
				assureVertexTextures();
				if (ps.hasVertexTextures())
					m_vertexTexture[oldNov + i].copyArray(ps.m_vertexTexture[i]);
			}
			if (bSize) {
				assureVertexSizes();
				m_vertexSize.m_data[oldNov + i] = ps.getVertexSize(i);
			}
		}
		// Vector fields are merged by index when both have a vertex based field there.
		int numFields = Math.min(getNumVectorFields(), ps.getNumVectorFields());
		for (int k = 0; k < numFields; k++) {
			PgVectorField vf = getVectorField(k);
			PgVectorField psVf = ps.getVectorField(k);
			if (vf.getBasedOn() != PgVectorField.VERTEX_BASED || psVf.getBasedOn() != PgVectorField.VERTEX_BASED)
				continue;
			PdVector[] vec = vf.getVectors();
			PdVector[] psVec = psVf.getVectors();
			for (int i = 0; i < addNov && i < psVf.getNumVectors(); i++)
				vec[oldNov + i].copyArray(psVec[i]);
		}
		return true;
	}

	/** Blend vertices of two point sets with equal number of vertices: this = s*a + t*b. */
	public boolean blend(double s, PgGeometry a, double t, PgGeometry b) {
		if (!super.blend(s, a, t, b))
			return false;
		if (!(a instanceof PgPointSet) || !(b instanceof PgPointSet))
			return false;
		PgPointSet pa = (PgPointSet) a;
		PgPointSet pb = (PgPointSet) b;
		if (pa.m_numVertices != pb.m_numVertices) {
			PsDebug.warning("different number of vertices");
			return false;
		}
		setNumVertices(pa.m_numVertices);
		for (int i = 0; i < m_numVertices; i++)
			m_vertex[i].blend(s, pa.m_vertex[i], t, pb.m_vertex[i]);
		return true;
	}

	/**
	 * Get a mirrored copy: vertices are multiplied with the matrix of size dim+1 as points, with
	 * its translation, normals as directions. With bOrient the orientation is flipped, with bVector
	 * the vectors of vector fields are mirrored as directions.
	 */
	public PgGeometry reflect(PdMatrix mat, boolean bOrient, boolean bVector) {
		PgPointSet refl = (PgPointSet) super.reflect(mat, bOrient, bVector);
		if (mat == null)
			return refl;
		PdVector v = new PdVector(m_dim);
		for (int i = 0; i < refl.m_numVertices; i++) {
			v.copyArray(refl.m_vertex[i]);
			refl.m_vertex[i].leftMultAffin(mat, v, true);
			if (refl.hasVertexNormals()) {
				v.copyArray(refl.m_vertexNormal[i]);
				refl.m_vertexNormal[i].leftMultAffin(mat, v, false);
			}
		}
		if (bVector) {
			for (int k = 0; k < refl.getNumVectorFields(); k++) {
				PgVectorField vf = refl.getVectorField(k);
				PdVector[] vec = vf.getVectors();
				for (int i = 0; i < vf.getNumVectors(); i++) {
					if (vec[i].getSize() != m_dim)
						continue;
					v.copyArray(vec[i]);
					vec[i].leftMultAffin(mat, v, false);
				}
			}
		}
		if (bOrient)
			refl.flipOrientation();
		return refl;
	}

	/** Clone point set with all vertices, attributes, vector fields and texture. */
	public Object clone() {
		PgPointSet clone = (PgPointSet) super.clone();
		if (clone == null)
			return null;
		clone.m_globalVertexColor = (PdColor) m_globalVertexColor.clone();
		clone.m_globalVertexTagColor = (PdColor) m_globalVertexTagColor.clone();
		clone.m_globalVertexSize = (PuDouble) m_globalVertexSize.clone();
		clone.m_globalVertexNormalColor = (PdColor) m_globalVertexNormalColor.clone();
		clone.m_globalVertexNormalLength = (PuDouble) m_globalVertexNormalLength.clone();
		clone.m_globalVertexNormalSize = (PuDouble) m_globalVertexNormalSize.clone();
		clone.m_globalVectorColor = (PdColor) m_globalVectorColor.clone();
		clone.m_globalVectorLength = (PuDouble) m_globalVectorLength.clone();
		clone.m_globalVectorSize = (PuDouble) m_globalVectorSize.clone();
		clone.m_transparency = (PuDouble) m_transparency.clone();
		// Reparented so that their update events reach the clone.
		clone.m_globalVertexColor.setParent(clone);
		clone.m_globalVertexTagColor.setParent(clone);
		clone.m_globalVertexSize.setParent(clone);
		clone.m_globalVertexNormalColor.setParent(clone);
		clone.m_globalVertexNormalLength.setParent(clone);
		clone.m_globalVertexNormalSize.setParent(clone);
		clone.m_globalVectorColor.setParent(clone);
		clone.m_globalVectorLength.setParent(clone);
		clone.m_globalVectorSize.setParent(clone);
		clone.m_transparency.setParent(clone);
		clone.m_geomItem = (Vector) m_geomItem.clone();
		if (m_vertex != null)
			clone.m_vertex = (PdVector[]) P_Vector.clone(m_vertex);
		if (m_vertexColor != null)
			clone.m_vertexColor = m_vertexColor.clone();
		if (m_vertexNormal != null)
			clone.m_vertexNormal = (PdVector[]) P_Vector.clone(m_vertexNormal);
		if (m_vertexTexture != null)
			clone.m_vertexTexture = (PdVector[]) P_Vector.clone(m_vertexTexture);
		if (m_vertexSize != null)
			clone.m_vertexSize = (PdVector) m_vertexSize.clone();
		if (m_texture != null)
			clone.setTexture((PgTexture) m_texture.clone());
		clone.m_vectorField = new Vector();
		clone.m_selectedVectorField = null;
		for (int i = 0; i < m_vectorField.size(); i++) {
			PgVectorField vf = (PgVectorField) m_vectorField.elementAt(i);
			PgVectorField vfClone = (PgVectorField) vf.clone();
			clone.addVectorField(vfClone);
			if (vf == m_selectedVectorField)
				clone.m_selectedVectorField = vfClone;
		}
		return clone;
	}

	/** Copy vertices, attributes, display settings and vector fields of another point set. */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgPointSet))
			return;
		PgPointSet ps = (PgPointSet) object;
		m_globalVertexColor.copy(ps.m_globalVertexColor);
		m_globalVertexTagColor.copy(ps.m_globalVertexTagColor);
		m_globalVertexSize.copy(ps.m_globalVertexSize);
		m_globalVertexNormalColor.copy(ps.m_globalVertexNormalColor);
		m_globalVertexNormalLength.copy(ps.m_globalVertexNormalLength);
		m_globalVertexNormalSize.copy(ps.m_globalVertexNormalSize);
		m_globalVectorColor.copy(ps.m_globalVectorColor);
		m_globalVectorLength.copy(ps.m_globalVectorLength);
		m_globalVectorSize.copy(ps.m_globalVectorSize);
		m_transparency.copy(ps.m_transparency);
		m_specularColor = ps.m_specularColor;
		m_bShowTransparency = ps.m_bShowTransparency;
		m_bShowVertices = ps.m_bShowVertices;
		m_bShowTaggedVertices = ps.m_bShowTaggedVertices;
		m_bShowVertexColors = ps.m_bShowVertexColors;
		m_bShowVertexSizes = ps.m_bShowVertexSizes;
		m_bShowVertexNormals = ps.m_bShowVertexNormals;
		m_bShowVertexNormalArrow = ps.m_bShowVertexNormalArrow;
		m_bShowVertexLabels = ps.m_bShowVertexLabels;
		m_bShowVertexOutline = ps.m_bShowVertexOutline;
		m_bShowVertexTexture = ps.m_bShowVertexTexture;
		m_bShowIndices = ps.m_bShowIndices;
		m_bEnabledIndexLabels = ps.m_bEnabledIndexLabels;
		m_bShowVectorFields = ps.m_bShowVectorFields;
		m_bShowVectorArrows = ps.m_bShowVectorArrows;
		m_bShowVectorColors = ps.m_bShowVectorColors;
		m_bShowSingleVectorField = ps.m_bShowSingleVectorField;
		m_dimOfColors = ps.m_dimOfColors;
		m_dimOfVectors = ps.m_dimOfVectors;
		setDimOfTextures(ps.m_dimOfTextures);

		setNumVertices(ps.m_numVertices);
		setVertexColors(ps.hasVertexColors() ? ps.m_vertexColor : null);
		setVertexNormals(ps.hasVertexNormals() ? ps.m_vertexNormal : null);
		setVertexTextures(ps.hasVertexTextures() ? ps.m_vertexTexture : null);
		setVertexSizes(ps.hasVertexSizes() ? ps.m_vertexSize : null);
		for (int i = 0; i < m_numVertices; i++)
			m_vertex[i].copy(ps.m_vertex[i]);
		if (ps.m_texture != null)
			setTexture((PgTexture) ps.m_texture.clone());
		else
			m_texture = null;
		removeAllVectorFields();
		for (int i = 0; i < ps.m_vectorField.size(); i++) {
			PgVectorField vf = (PgVectorField) ((PgVectorField) ps.m_vectorField.elementAt(i)).clone();
			addVectorField(vf);
			if (ps.m_vectorField.elementAt(i) == ps.m_selectedVectorField)
				m_selectedVectorField = vf;
		}
	}

	/** Give info on this point set. */
	public String toString() {
		StringBuffer strBuf = new StringBuffer(super.toString());
		strBuf.append("\t ******* PgPointSet ***********\n");
		strBuf.append("\t m_numVertices = " + m_numVertices + "\n");
		for (int i = 0; i < m_numVertices; i++)
			strBuf.append("\t [" + i + "] = " + m_vertex[i].toShortString() + "\n");
		strBuf.append("\t numVectorFields = " + m_vectorField.size() + "\n");
		return strBuf.toString();
	}
}
