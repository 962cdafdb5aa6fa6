package jv.geom;

import java.awt.Color;
import java.util.Enumeration;
import java.util.HashMap;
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
import jv.rsrc.PsJavaView;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * PgElementSet is the class for surface meshes: a set of vertices together with
 * elements (faces), each element a PiVector of vertex indices.
 * <p>
 * Element j of the neighbour array of an element is the index of the element adjacent
 * across local edge j, which runs from local vertex (j+1)%n to local vertex (j+2)%n of an
 * element with n vertices, i.e. in a triangle the edge opposite to vertex j. A missing
 * neighbour is -1.
 * <p>
 * Tag PsObject.IS_SELECTED of an element marks it as selected, tag PsObject.IS_DELETED marks it
 * for removal.
 * @see jv.geom.PgPointSet
 */
public class PgElementSet extends PgPointSet {
	/** Elements as vertex index vectors. */
	protected	PiVector[]	m_element;
	/** Number of elements in use. */
	protected	int			m_numElements;
	/** Allocated number of elements. */
	protected	int			m_maxNumElements;
	/** Number of vertices of all elements, or -1 if elements have different sizes. */
	protected	int			m_dimOfElements;
	/** Neighbour element across each local edge, -1 on the boundary. */
	protected	PiVector[]	m_neighbour;
	/** Element colors if present. */
	protected	Color[]		m_elementColor;
	/** Element back colors if present. */
	protected	Color[]		m_elementBackColor;
	/** Element normals if present. */
	protected	PdVector[]	m_elementNormal;
	/** Texture coordinates at the vertices of each element if present. */
	protected	PdVector[][] m_elementTexture;
	/** Edge colors if present, one per edge star. */
	protected	Color[]		m_edgeColor;
	/** Edge stars, i.e. list of edges with their adjacent elements. */
	protected	PgEdgeStar[] m_edge;
	/** Index of edge star at each local edge of each element. */
	protected	PiVector[]	m_elementEdge;
	/** If true, edge stars are kept up to date. */
	protected	boolean		m_bEnabledEdges;
	/** Boundary polygons. */
	protected	PgBndPolygon[] m_bndList;
	/** Currently selected boundary polygon. */
	protected	PgBndPolygon m_selectedBnd;
	/** Elements saved while the set is in nonconforming state. */
	protected	PiVector[]	m_savedElement;
	/** Number of vertices saved while the set is in nonconforming state. */
	protected	int			m_savedNumVertices;
	/** Flag whether adjacent elements share their vertices. */
	protected	boolean		m_bConforming;

	/** Global color of untagged elements. */
	protected	PdColor		m_globalElementColor;
	/** Global color of element back sides. */
	protected	PdColor		m_globalElementBackColor;
	/** Global color of tagged elements. */
	protected	PdColor		m_globalElementTagColor;
	/** Global color of element normals. */
	protected	PdColor		m_globalElementNormalColor;
	/** Global length of element normals. */
	protected	PuDouble	m_globalElementNormalLength;
	/** Global thickness of element normals. */
	protected	PuDouble	m_globalElementNormalSize;
	/** Global color of edges. */
	protected	PdColor		m_globalEdgeColor;
	/** Global thickness of edges. */
	protected	PuDouble	m_globalEdgeSize;
	/** Global color of boundaries. */
	protected	PdColor		m_globalBndColor;
	/** Global color of tagged boundaries. */
	protected	PdColor		m_globalBndTagColor;
	/** Global thickness of boundaries. */
	protected	PuDouble	m_globalBndSize;
	/** Angle in degrees above which edges are sharp when computing vertex normals. */
	protected	PuDouble	m_creaseAngle;

	/** Show elements. */
	protected	boolean		m_bShowElements;
	/** Show tagged elements in tag color. */
	protected	boolean		m_bShowTaggedElements;
	/** Show element labels. */
	protected	boolean		m_bShowElementLabels;
	/** Show element colors. */
	protected	boolean		m_bShowElementColors;
	/** Take element colors from vertex colors. */
	protected	boolean		m_bShowElementColorFromVertices;
	/** Interpolate colors over elements. */
	protected	boolean		m_bShowSmoothElementColors;
	/** Show global back color on back side. */
	protected	boolean		m_bShowElementBackColor;
	/** Show element back colors on back side. */
	protected	boolean		m_bShowElementBackColors;
	/** Show element normals. */
	protected	boolean		m_bShowElementNormals;
	/** Show arrow heads at element normals. */
	protected	boolean		m_bShowElementNormalArrow;
	/** Show element texture. */
	protected	boolean		m_bShowElementTexture;
	/** Smooth lighting with vertex normals. */
	protected	boolean		m_bShowSmoothLighting;
	/** Show edges. */
	protected	boolean		m_bShowEdges;
	/** Show edge colors. */
	protected	boolean		m_bShowEdgeColors;
	/** Take edge colors from elements. */
	protected	boolean		m_bShowEdgeColorFromElements;
	/** Take edge colors from vertices. */
	protected	boolean		m_bShowEdgeColorFromVertices;
	/** Interpolate edge colors. */
	protected	boolean		m_bShowSmoothEdgeColors;
	/** Show edge labels. */
	protected	boolean		m_bShowEdgeLabels;
	/** Show tagged edges. */
	protected	boolean		m_bShowTaggedEdges;
	/** Show boundaries. */
	protected	boolean		m_bShowBoundaries;
	/** Show tagged boundaries. */
	protected	boolean		m_bShowTaggedBoundaries;
	/** Show back faces. */
	protected	boolean		m_bShowBackface;
	/** Show silhouette edges. */
	protected	boolean		m_bShowSilhouette;

	/** Constructor of an element set in three dimensional space. */
	public PgElementSet() {
		this(3);
	}

	/**
	 * Constructor of an element set.
	 * @param aVertexDim dimension of the vertices.
	 */
	public PgElementSet(int aVertexDim) {
		super(aVertexDim);
		setType(33);
		setDimOfSimplex(2);
		// Offers the boundary panel PgElementSet_BP.
		setTag(HAS_BOUNDARY_PANEL);
		addGeometryItem("Edge");
		addGeometryItem("Element");
		m_element					= new PiVector[0];
		m_globalElementColor		= new PdColor(PsConfig.getMessage(true, 24000, "Element Color"), this);
		m_globalElementBackColor	= new PdColor(PsConfig.getMessage(true, 24000, "Element Back Color"), this);
		m_globalElementTagColor		= new PdColor(PsConfig.getMessage(true, 24000, "Element Tag Color"), this);
		m_globalElementNormalColor	= new PdColor(PsConfig.getMessage(true, 24000, "Element Normal Color"), this);
		m_globalElementNormalLength	= new PuDouble(PsConfig.getMessage(true, 24000, "Element Normal Length"), this);
		m_globalElementNormalSize	= new PuDouble(PsConfig.getMessage(true, 24000, "Element Normal Size"), this);
		m_globalEdgeColor			= new PdColor(PsConfig.getMessage(true, 24000, "Edge Color"), this);
		m_globalEdgeSize			= new PuDouble(PsConfig.getMessage(true, 24000, "Edge Size"), this);
		m_globalBndColor			= new PdColor(PsConfig.getMessage(true, 24000, "Boundary Color"), this);
		m_globalBndTagColor			= new PdColor(PsConfig.getMessage(true, 24000, "Boundary Tag Color"), this);
		m_globalBndSize				= new PuDouble(PsConfig.getMessage(true, 24000, "Boundary Size"), this);
		m_creaseAngle				= new PuDouble(PsConfig.getMessage(true, 24000, "Crease Angle"), this);
		if (getClass() == PgElementSet.class)
			init();
	}

	/** Initialize element set with default values. */
	public void init() {
		super.init();
		m_bShowVertices				= false;
		m_numElements				= 0;
		m_maxNumElements			= -1;
		setMaxNumElements(0);
		m_dimOfElements				= -1;
		m_neighbour					= null;
		m_elementColor				= null;
		m_elementBackColor			= null;
		m_elementNormal				= null;
		m_elementTexture			= null;
		m_edgeColor					= null;
		m_edge						= null;
		m_elementEdge				= null;
		m_bEnabledEdges				= false;
		m_bndList					= null;
		m_selectedBnd				= null;
		m_savedElement				= null;
		m_bConforming				= true;

		m_bShowElements				= true;
		m_bShowTaggedElements		= true;
		m_bShowElementLabels		= false;
		m_bShowElementColors		= false;
		m_bShowElementColorFromVertices = false;
		m_bShowSmoothElementColors	= false;
		m_bShowElementBackColor		= false;
		m_bShowElementBackColors	= false;
		m_bShowElementNormals		= false;
		m_bShowElementNormalArrow	= false;
		m_bShowElementTexture		= false;
		m_bShowSmoothLighting		= false;
		m_bShowEdges				= true;
		m_bShowEdgeColors			= false;
		m_bShowEdgeColorFromElements= false;
		m_bShowEdgeColorFromVertices= false;
		m_bShowSmoothEdgeColors		= false;
		m_bShowEdgeLabels			= false;
		m_bShowTaggedEdges			= false;
		m_bShowBoundaries			= true;
		m_bShowTaggedBoundaries		= false;
		m_bShowBackface				= true;
		m_bShowSilhouette			= false;

		m_globalElementColor		.setColor(new Color(255, 225, 0));
		m_globalElementBackColor	.setColor(new Color(160, 160, 160));
		m_globalElementTagColor		.setColor(Color.magenta);
		m_globalElementNormalColor	.setColor(Color.red);
		m_globalElementNormalLength	.setDefBounds(0., 10., .01, .1);
		m_globalElementNormalLength	.setDefValue(1.);
		m_globalElementNormalLength	.init();
		m_globalElementNormalSize	.setDefBounds(0., 10., .1, 1.);
		m_globalElementNormalSize	.setDefValue(1.);
		m_globalElementNormalSize	.init();
		m_globalEdgeColor			.setColor(Color.black);
		m_globalEdgeSize			.setDefBounds(0., 10., .1, 1.);
		m_globalEdgeSize			.setDefValue(1.);
		m_globalEdgeSize			.init();
		m_globalBndColor			.setColor(Color.blue);
		m_globalBndTagColor			.setColor(Color.magenta);
		m_globalBndSize				.setDefBounds(0., 10., .1, 1.);
		m_globalBndSize				.setDefValue(2.);
		m_globalBndSize				.init();
		m_creaseAngle				.setDefBounds(0., 180., 1., 10.);
		m_creaseAngle				.setDefValue(180.);
		m_creaseAngle				.init();
	}

	/** Clone element set with all arrays. */
	public Object clone() {
		PgElementSet clone = (PgElementSet)super.clone();
		if (clone == null)
			return null;
		clone.m_globalElementColor		= (PdColor)m_globalElementColor.clone();
		clone.m_globalElementBackColor	= (PdColor)m_globalElementBackColor.clone();
		clone.m_globalElementTagColor	= (PdColor)m_globalElementTagColor.clone();
		clone.m_globalElementNormalColor= (PdColor)m_globalElementNormalColor.clone();
		clone.m_globalElementNormalLength= (PuDouble)m_globalElementNormalLength.clone();
		clone.m_globalElementNormalSize	= (PuDouble)m_globalElementNormalSize.clone();
		clone.m_globalEdgeColor			= (PdColor)m_globalEdgeColor.clone();
		clone.m_globalEdgeSize			= (PuDouble)m_globalEdgeSize.clone();
		clone.m_globalBndColor			= (PdColor)m_globalBndColor.clone();
		clone.m_globalBndTagColor		= (PdColor)m_globalBndTagColor.clone();
		clone.m_globalBndSize			= (PuDouble)m_globalBndSize.clone();
		clone.m_creaseAngle				= (PuDouble)m_creaseAngle.clone();
		clone.m_globalElementColor		.setParent(clone);
		clone.m_globalElementBackColor	.setParent(clone);
		clone.m_globalElementTagColor	.setParent(clone);
		clone.m_globalElementNormalColor.setParent(clone);
		clone.m_globalElementNormalLength.setParent(clone);
		clone.m_globalElementNormalSize	.setParent(clone);
		clone.m_globalEdgeColor			.setParent(clone);
		clone.m_globalEdgeSize			.setParent(clone);
		clone.m_globalBndColor			.setParent(clone);
		clone.m_globalBndTagColor		.setParent(clone);
		clone.m_globalBndSize			.setParent(clone);
		clone.m_creaseAngle				.setParent(clone);
		if (m_element != null)			clone.m_element			= (PiVector[])P_Vector.clone(m_element);
		if (m_neighbour != null)		clone.m_neighbour		= (PiVector[])P_Vector.clone(m_neighbour);
		if (m_elementColor != null)		clone.m_elementColor	= m_elementColor.clone();
		if (m_elementBackColor != null)	clone.m_elementBackColor= m_elementBackColor.clone();
		if (m_elementNormal != null)	clone.m_elementNormal	= (PdVector[])P_Vector.clone(m_elementNormal);
		if (m_elementTexture != null) {
			clone.m_elementTexture = new PdVector[m_elementTexture.length][];
			for (int i=0; i<m_elementTexture.length; i++)
				if (m_elementTexture[i] != null)
					clone.m_elementTexture[i] = (PdVector[])P_Vector.clone(m_elementTexture[i]);
		}
		if (m_edgeColor != null)		clone.m_edgeColor		= m_edgeColor.clone();
		if (m_edge != null)				clone.m_edge			= (PgEdgeStar[])P_Vector.clone(m_edge);
		if (m_elementEdge != null)		clone.m_elementEdge		= (PiVector[])P_Vector.clone(m_elementEdge);
		if (m_savedElement != null)		clone.m_savedElement	= (PiVector[])P_Vector.clone(m_savedElement);
		clone.m_selectedBnd = null;
		clone.m_bndList = null;
		if (m_bndList != null) {
			PgBndPolygon[] bnd = new PgBndPolygon[m_bndList.length];
			for (int i=0; i<bnd.length; i++)
				bnd[i] = (PgBndPolygon)m_bndList[i].clone();
			clone.setBoundary(bnd);
		}
		return clone;
	}

	/**
	 * Copy the given object into this element set, if the object is an element set,
	 * then its element data is copied too.
	 */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgElementSet))
			return;
		PgElementSet geom = (PgElementSet)object;
		m_bShowElements				= geom.m_bShowElements;
		m_bShowTaggedElements		= geom.m_bShowTaggedElements;
		m_bShowElementLabels		= geom.m_bShowElementLabels;
		m_bShowElementColors		= geom.m_bShowElementColors;
		m_bShowElementColorFromVertices = geom.m_bShowElementColorFromVertices;
		m_bShowSmoothElementColors	= geom.m_bShowSmoothElementColors;
		m_bShowElementBackColor		= geom.m_bShowElementBackColor;
		m_bShowElementBackColors	= geom.m_bShowElementBackColors;
		m_bShowElementNormals		= geom.m_bShowElementNormals;
		m_bShowElementNormalArrow	= geom.m_bShowElementNormalArrow;
		m_bShowElementTexture		= geom.m_bShowElementTexture;
		m_bShowSmoothLighting		= geom.m_bShowSmoothLighting;
		m_bShowEdges				= geom.m_bShowEdges;
		m_bShowEdgeColors			= geom.m_bShowEdgeColors;
		m_bShowEdgeColorFromElements= geom.m_bShowEdgeColorFromElements;
		m_bShowEdgeColorFromVertices= geom.m_bShowEdgeColorFromVertices;
		m_bShowSmoothEdgeColors		= geom.m_bShowSmoothEdgeColors;
		m_bShowEdgeLabels			= geom.m_bShowEdgeLabels;
		m_bShowTaggedEdges			= geom.m_bShowTaggedEdges;
		m_bShowBoundaries			= geom.m_bShowBoundaries;
		m_bShowTaggedBoundaries		= geom.m_bShowTaggedBoundaries;
		m_bShowBackface				= geom.m_bShowBackface;
		m_bShowSilhouette			= geom.m_bShowSilhouette;
		m_globalElementColor		.copy(geom.m_globalElementColor);
		m_globalElementBackColor	.copy(geom.m_globalElementBackColor);
		m_globalElementTagColor		.copy(geom.m_globalElementTagColor);
		m_globalElementNormalColor	.copy(geom.m_globalElementNormalColor);
		m_globalElementNormalLength	.copy(geom.m_globalElementNormalLength);
		m_globalElementNormalSize	.copy(geom.m_globalElementNormalSize);
		m_globalEdgeColor			.copy(geom.m_globalEdgeColor);
		m_globalEdgeSize			.copy(geom.m_globalEdgeSize);
		m_globalBndColor			.copy(geom.m_globalBndColor);
		m_globalBndTagColor			.copy(geom.m_globalBndTagColor);
		m_globalBndSize				.copy(geom.m_globalBndSize);
		m_creaseAngle				.copy(geom.m_creaseAngle);
		copyElementSet(geom);
	}

	/**
	 * Copy the elements and element data of another element set, but not its vertices
	 * or display flags.
	 */
	public void copyElementSet(PgElementSet geom) {
		if (geom == null || geom == this)
			return;
		copyElements(geom, geom.m_numElements);
		m_bConforming = geom.m_bConforming;
		m_savedNumVertices = geom.m_savedNumVertices;
		m_savedElement = geom.m_savedElement==null ? null : (PiVector[])P_Vector.clone(geom.m_savedElement);
		if (geom.m_elementColor != null) {
			assureElementColors();
			System.arraycopy(geom.m_elementColor, 0, m_elementColor, 0, m_numElements);
		} else
			m_elementColor = null;
		if (geom.m_elementBackColor != null) {
			assureElementBackColors();
			System.arraycopy(geom.m_elementBackColor, 0, m_elementBackColor, 0, m_numElements);
		} else
			m_elementBackColor = null;
		if (geom.m_elementNormal != null) {
			assureElementNormals();
			for (int i=0; i<m_numElements; i++)
				m_elementNormal[i].copy(geom.m_elementNormal[i]);
		} else
			m_elementNormal = null;
		if (geom.m_elementTexture != null) {
			m_elementTexture = new PdVector[m_maxNumElements][];
			for (int i=0; i<m_numElements; i++)
				if (geom.m_elementTexture[i] != null)
					m_elementTexture[i] = (PdVector[])P_Vector.clone(geom.m_elementTexture[i]);
			assureElementTextures();
		} else
			m_elementTexture = null;
		m_edge = null;
		m_elementEdge = null;
		m_edgeColor = null;
		m_bEnabledEdges = geom.m_bEnabledEdges;
		if (m_bEnabledEdges)
			makeEdgeStars();
		if (geom.m_edgeColor != null && m_edge != null && geom.m_edgeColor.length >= m_edge.length) {
			assureEdgeColors();
			System.arraycopy(geom.m_edgeColor, 0, m_edgeColor, 0, m_edge.length);
		}
		m_bndList = null;
		m_selectedBnd = null;
		if (geom.hasBoundary()) {
			PgBndPolygon[] bnd = geom.getBoundaries();
			PgBndPolygon[] nb = new PgBndPolygon[bnd.length];
			for (int i=0; i<bnd.length; i++)
				nb[i] = (PgBndPolygon)bnd[i].clone();
			setBoundary(nb);
		}
	}

	/**
	 * Copy elements and neighbours of another element set, but no element data.
	 */
	public void copyConnectivity(PgElementSet geom) {
		copyElements(geom, geom.getNumElements());
	}

	/** Copy the first num elements, their dimension and the neighbours of another element set. */
	private void copyElements(PgElementSet geom, int num) {
		setNumElements(num);
		for (int i=0; i<m_numElements; i++) {
			m_element[i].setSize(geom.m_element[i].getSize());
			m_element[i].copy(geom.m_element[i]);
		}
		m_dimOfElements = geom.m_dimOfElements;
		if (geom.m_neighbour != null) {
			assureNeighbours();
			for (int i=0; i<m_numElements; i++) {
				m_neighbour[i].setSize(geom.m_neighbour[i].getSize());
				m_neighbour[i].copy(geom.m_neighbour[i]);
			}
		} else
			m_neighbour = null;
	}

	/**
	 * Copy the selected elements of an element set into this set, with the vertices they use.
	 * @param geom			source element set.
	 * @param elemIndex		indices of the elements in geom to copy.
	 */
	public void copySelect(PgElementSet geom, PiVector elemIndex) {
		int nov = geom.getNumVertices();
		int[] vInd = new int[nov];
		for (int i=0; i<nov; i++)
			vInd[i] = -1;
		int newNov = 0;
		int noe = elemIndex.getSize();
		for (int i=0; i<noe; i++) {
			PiVector e = geom.m_element[elemIndex.m_data[i]];
			for (int j=0; j<e.getSize(); j++)
				if (vInd[e.m_data[j]] == -1)
					vInd[e.m_data[j]] = newNov++;
		}
		setNumVertices(newNov);
		boolean bColors = geom.hasVertexColors(), bNormals = geom.hasVertexNormals(), bTex = geom.hasVertexTextures();
		if (bColors)	assureVertexColors();
		if (bNormals)	assureVertexNormals();
		if (bTex) {
			setDimOfTextures(geom.getDimOfTextures());
			assureVertexTextures();
		}
		for (int i=0; i<nov; i++) {
			if (vInd[i] == -1)
				continue;
			m_vertex[vInd[i]].copy(geom.m_vertex[i]);
			if (bColors)	m_vertexColor[vInd[i]] = geom.m_vertexColor[i];
			if (bNormals)	m_vertexNormal[vInd[i]].copy(geom.m_vertexNormal[i]);
			if (bTex)		m_vertexTexture[vInd[i]].copy(geom.m_vertexTexture[i]);
		}
		setNumElements(noe);
		if (geom.hasElementColors())	assureElementColors(); else m_elementColor = null;
		if (geom.hasElementNormals())	assureElementNormals(); else m_elementNormal = null;
		if (geom.hasElementTextures())	assureElementTextures(); else m_elementTexture = null;
		for (int i=0; i<noe; i++) {
			int ind = elemIndex.m_data[i];
			PiVector e = geom.m_element[ind];
			m_element[i].setSize(e.getSize());
			m_element[i].copy(e);
			for (int j=0; j<e.getSize(); j++)
				m_element[i].m_data[j] = vInd[e.m_data[j]];
			if (m_elementColor != null)		m_elementColor[i] = geom.m_elementColor[ind];
			if (m_elementNormal != null)	m_elementNormal[i].copy(geom.m_elementNormal[ind]);
			if (m_elementTexture != null && geom.m_elementTexture[ind] != null)
				m_elementTexture[i] = (PdVector[])P_Vector.clone(geom.m_elementTexture[ind]);
		}
		m_dimOfElements = geom.m_dimOfElements;
		m_bndList = null;
		makeNeighbour();
	}

	/**
	 * Merge another element set into this one, vertices and elements of the given
	 * geometry are appended.
	 */
	public boolean merge(PgGeometryIf geomIf) {
		if (!(geomIf instanceof PgElementSet))
			return super.merge(geomIf);
		PgElementSet geom = (PgElementSet)geomIf;
		int oldNov = m_numVertices;
		int oldNoe = m_numElements;
		int addNoe = geom.getNumElements();
		boolean bColors = hasElementColors() || geom.hasElementColors();
		boolean bNormals = hasElementNormals() && geom.hasElementNormals();
		if (!super.merge(geomIf))
			return false;
		setNumElements(oldNoe+addNoe);
		if (m_dimOfElements != geom.m_dimOfElements)
			m_dimOfElements = -1;
		for (int i=0; i<addNoe; i++) {
			PiVector e = geom.m_element[i];
			m_element[oldNoe+i].setSize(e.getSize());
			m_element[oldNoe+i].copy(e);
			for (int j=0; j<e.getSize(); j++)
				m_element[oldNoe+i].m_data[j] = e.m_data[j]+oldNov;
		}
		if (bColors) {
			Color[] col = m_elementColor;
			assureElementColors();
			for (int i=0; i<oldNoe; i++)
				if (col == null) m_elementColor[i] = getGlobalElementColor();
			for (int i=0; i<addNoe; i++)
				m_elementColor[oldNoe+i] = geom.hasElementColors() ? geom.m_elementColor[i] : geom.getGlobalElementColor();
		}
		if (bNormals) {
			for (int i=0; i<addNoe; i++)
				m_elementNormal[oldNoe+i].copy(geom.m_elementNormal[i]);
		} else
			m_elementNormal = null;
		m_elementTexture = null;
		if (m_neighbour != null || geom.m_neighbour != null)
			makeNeighbour();
		if (m_bndList != null || geom.m_bndList != null) {
			PgBndPolygon[] old = m_bndList;
			PgBndPolygon[] add = geom.getBoundaries();
			int n = (old==null ? 0 : old.length);
			PgBndPolygon[] nb = new PgBndPolygon[n+add.length];
			for (int i=0; i<n; i++)
				nb[i] = old[i];
			for (int i=0; i<add.length; i++) {
				nb[n+i] = (PgBndPolygon)add[i].clone();
				PiVector vi = nb[n+i].getVertexInd();
				for (int j=0; j<nb[n+i].getNumVertices(); j++)
					vi.m_data[j] += oldNov;
			}
			setBoundary(nb);
		}
		if (m_bEnabledEdges)
			makeEdgeStars();
		return true;
	}

	/**
	 * Update from the global attributes and boundaries of this element set, other events
	 * are passed to the super class.
	 */
	public boolean update(Object event) {
		if (event == m_globalElementColor || event == m_globalElementBackColor || event == m_globalElementTagColor
			|| event == m_globalElementNormalColor || event == m_globalElementNormalLength
			|| event == m_globalElementNormalSize || event == m_globalEdgeColor || event == m_globalEdgeSize
			|| event == m_globalBndColor || event == m_globalBndTagColor || event == m_globalBndSize
			|| event == m_creaseAngle)
			return super.update(null);
		if (event instanceof PgBndPolygon)
			return super.update(this);
		return super.update(event);
	}

	/**
	 * Apply the modeling matrix to vertices, then recompute element normals and boundary
	 * vertices.
	 */
	public boolean applyModelingMatrix() {
		if (!super.applyModelingMatrix())
			return false;
		if (hasElementNormals())
			makeElementNormals();
		for (int i=0; i<getNumBoundaries(); i++)
			m_bndList[i].assignVertices();
		return true;
	}

	/** Print the essential parameters of this class. */
	public String toString() {
		StringBuffer strBuf = new StringBuffer(super.toString());
		strBuf.append("\t ******* PgElementSet *********\n");
		strBuf.append("\t m_numElements = "+m_numElements+"\n");
		strBuf.append("\t m_maxNumElements = "+m_maxNumElements+"\n");
		strBuf.append("\t m_dimOfElements = "+m_dimOfElements+"\n");
		strBuf.append("\t hasNeighbours = "+(m_neighbour!=null)+"\n");
		strBuf.append("\t hasElementColors = "+hasElementColors()+"\n");
		strBuf.append("\t hasElementNormals = "+hasElementNormals()+"\n");
		strBuf.append("\t hasElementTextures = "+hasElementTextures()+"\n");
		strBuf.append("\t numBoundaries = "+getNumBoundaries()+"\n");
		return strBuf.toString();
	}

//--------------------------------------------------------------------------------
// JVX transfer and display
//--------------------------------------------------------------------------------
	/** Get geometry in JavaView exchange format. */
	public PgJvxSrc getJvx() {
		PgJvxSrc jvx = super.getJvx();
		jvx.setType(33);
		jvx.showElements(m_bShowElements);
		jvx.showTaggedElements(m_bShowTaggedElements);
		jvx.showElementLabels(m_bShowElementLabels);
		jvx.setNumElements(m_numElements);
		jvx.setDimOfElements(m_dimOfElements);
		if (m_numElements > 0) {
			jvx.setElements(m_element);
			jvx.setNeighbours(m_neighbour);
		}
		jvx.showElementColors(m_bShowElementColors);
		jvx.showElementColorFromVertices(m_bShowElementColorFromVertices);
		jvx.showSmoothElementColors(m_bShowSmoothElementColors);
		jvx.setElementColors(m_elementColor);
		jvx.showElementBackColor(m_bShowElementBackColor);
		jvx.showElementBackColors(m_bShowElementBackColors);
		jvx.setElementBackColors(m_elementBackColor);
		jvx.showElementNormals(m_bShowElementNormals);
		jvx.showElementNormalArrow(m_bShowElementNormalArrow);
		jvx.setElementNormals(m_elementNormal);
		jvx.showElementTexture(m_bShowElementTexture);
		jvx.setElementTextures(m_elementTexture);
		jvx.showSmoothLighting(m_bShowSmoothLighting);
		jvx.showEdges(m_bShowEdges);
		jvx.showEdgeColors(m_bShowEdgeColors);
		jvx.showEdgeColorFromElements(m_bShowEdgeColorFromElements);
		jvx.showEdgeColorFromVertices(m_bShowEdgeColorFromVertices);
		jvx.showSmoothEdgeColors(m_bShowSmoothEdgeColors);
		jvx.showBoundaries(m_bShowBoundaries);
		jvx.showBackface(m_bShowBackface);
		jvx.showSilhouette(m_bShowSilhouette);
		jvx.setGlobalElementColor(getGlobalElementColor());
		jvx.setGlobalElementBackColor(getGlobalElementBackColor());
		jvx.setGlobalElementTagColor(m_globalElementTagColor.getColor());
		jvx.setGlobalElementNormalColor(getGlobalElementNormalColor());
		jvx.setGlobalElementNormalLength(getGlobalElementNormalLength());
		jvx.setGlobalElementNormalSize(getGlobalElementNormalSize());
		jvx.setGlobalEdgeColor(getGlobalEdgeColor());
		jvx.setGlobalEdgeSize(getGlobalEdgeSize());
		jvx.setGlobalBndColor(getGlobalBndColor());
		jvx.setGlobalBndTagColor(m_globalBndTagColor.getColor());
		jvx.setGlobalBndSize(getGlobalBndSize());
		jvx.setCreaseAngle(m_creaseAngle.getValue());
		return jvx;
	}

	/** Set geometry from JavaView exchange format. */
	public void setJvx(PgJvxSrc src) {
		super.setJvx(src);
		// Loaders leave the simplex dimension of their source unset, an element set is a surface.
		setDimOfSimplex(2);
		showElements(src.isShowingElements());
		showTaggedElements(src.isShowingTaggedElements());
		showElementLabels(src.isShowingElementLabels());
		PiVector[] elem = src.getElements();
		int noe = src.getNumElements();
		if (elem != null && noe > elem.length)
			noe = elem.length;
		setNumElements(elem==null ? 0 : noe);
		if (elem != null)
			setElements(elem);
		if (src.getNeighbours() != null)
			setNeighbours(src.getNeighbours());
		else if (PsJavaView.m_bAutoNeighbour)
			makeNeighbour();
		else
			m_neighbour = null;
		// normals are computed where the model supplies none
		if (PsJavaView.m_bAutoNormals && m_dim == 3)
			assureVertexNormals();
		setElementColors(src.getElementColors());
		showElementColors(src.isShowingElementColors());
		showElementColorFromVertices(src.isShowingElementColorFromVertices());
		showSmoothElementColors(src.isShowingSmoothElementColors());
		setElementNormals(src.getElementNormals());
		showElementNormals(src.isShowingElementNormals());
		setElementTextures(src.getElementTextures());
		showElementTexture(src.isShowingElementTexture());
		showSmoothLighting(src.isShowingSmoothLighting());
		showEdges(src.isShowingEdges());
		showEdgeColors(src.isShowingEdgeColors());
		showEdgeColorFromElements(src.isShowingEdgeColorFromElements());
		showEdgeColorFromVertices(src.isShowingEdgeColorFromVertices());
		showSmoothEdgeColors(src.isShowingSmoothEdgeColors());
		showBoundaries(src.isShowingBoundaries());
		if (src.getGlobalElementColor() != null)	setGlobalElementColor(src.getGlobalElementColor());
		if (src.getGlobalElementTagColor() != null)	m_globalElementTagColor.setColor(src.getGlobalElementTagColor());
		if (src.getGlobalEdgeColor() != null)		setGlobalEdgeColor(src.getGlobalEdgeColor());
		if (src.getGlobalEdgeSize() > 0.)			setGlobalEdgeSize(src.getGlobalEdgeSize());
		if (src.getGlobalBndColor() != null)		setGlobalBndColor(src.getGlobalBndColor());
		if (src.getGlobalBndTagColor() != null)		m_globalBndTagColor.setColor(src.getGlobalBndTagColor());
		if (src.getCreaseAngle() > 0.)				m_creaseAngle.setValue(src.getCreaseAngle());
		if (m_neighbour != null && PsJavaView.m_bAutoNeighbour)
			makeBoundary();
		int numFields = src.getNumVectorFields();
		for (int k=0; k<numFields; k++) {
			if (!src.isVectorElementBased(k))
				continue;
			PgVectorField vf = getVectorField(k);
			PdVector[] vector = src.getVectors(k);
			if (vf == null || vector == null)
				continue;
			vf.setBasedOn(PgVectorField.ELEMENT_BASED);
			vf.setGeometry(this);
			vf.setNumVectors(vector.length);
			vf.setVectors(vector);
		}
	}

	/**
	 * Hand over the element data and display flags to the display.
	 * @param dc rendering context to paint.
	 */
	public void paint(PvGeometryIf dc) {
		super.paint(dc);
		dc.setState(84, m_bShowElementLabels);
		dc.setState(52, m_bShowEdges);
		dc.setState(104, m_bShowSmoothEdgeColors);
		dc.setState(94, m_bShowEdgeColors);
		dc.setState(95, m_bShowEdgeColorFromElements);
		dc.setState(96, m_bShowEdgeColorFromVertices);
		dc.setGlobalEdgeColor(m_globalEdgeColor.getColor());
		dc.setGlobalEdgeSize(m_globalEdgeSize.getValue());
		dc.setState(58, m_bShowBoundaries);
		dc.setState(59, m_bShowTaggedBoundaries);
		dc.setGlobalBndColor(m_globalBndColor.getColor());
		dc.setGlobalBndTagColor(m_globalBndTagColor.getColor());
		dc.setGlobalBndSize(m_globalBndSize.getValue());
		dc.setState(56, m_bShowElements);
		dc.setState(57, m_bShowTaggedElements);
		dc.setState(103, m_bShowSmoothLighting);
		dc.setState(105, m_bShowSmoothElementColors);
		dc.setState(106, m_bShowElementColorFromVertices);
		dc.setState(98, m_bShowElementColors);
		dc.setGlobalElementColor(m_globalElementColor.getColor());
		dc.setGlobalElementTagColor(m_globalElementTagColor.getColor());
		dc.setNumElements(m_numElements);
		dc.setElements(m_element);
		dc.setElementColors(m_elementColor);
		dc.setElementNormals(m_elementNormal);
		dc.setGlobalElementBackColor(m_globalElementBackColor.getColor());
		// Boundaries are handed over as polygons in the boundary color, closed ones end with
		// their first vertex.
		int nob = (m_bShowBoundaries ? getNumBoundaries() : 0);
		PiVector[] bnd = new PiVector[nob];
		for (int i=0; i<nob; i++) {
			int nov = m_bndList[i].getNumVertices();
			int[] vi = m_bndList[i].getVertexInd().m_data;
			boolean bClosed = m_bndList[i].isClosed() && nov > 2 && vi[0] != vi[nov-1];
			bnd[i] = new PiVector(bClosed ? nov+1 : nov);
			System.arraycopy(m_bndList[i].getVertexInd().m_data, 0, bnd[i].m_data, 0, nov);
			if (bClosed)
				bnd[i].m_data[nov] = bnd[i].m_data[0];
		}
		dc.setNumPolygons(nob);
		dc.setPolygons(bnd);
		dc.setGlobalPolygonColor(m_globalBndColor.getColor());
		dc.setGlobalPolygonSize(m_globalBndSize.getValue());
		dc.setState(53, nob > 0);
	}

//--------------------------------------------------------------------------------
// Elements
//--------------------------------------------------------------------------------
	/** Get number of elements. */
	public int getNumElements() {
		return m_numElements;
	}

	/** Get allocated number of elements. */
	public int getMaxNumElements() {
		return m_maxNumElements;
	}

	/** Get total number of vertex indices of all elements. */
	public int getNumElementIndices() {
		int num = 0;
		for (int i=0; i<m_numElements; i++)
			num += m_element[i].getSize();
		return num;
	}

	/**
	 * Allocate space for the given number of elements, existing elements are kept.
	 * Element arrays like colors and normals are reallocated if present.
	 */
	public void setMaxNumElements(int numElements) {
		if (numElements < 0)
			numElements = 0;
		if (m_maxNumElements == numElements && m_element != null && m_element.length == numElements)
			return;
		int dim = (m_dimOfElements > 0 ? m_dimOfElements : 3);
		// Existing elements keep their size, new ones get the element dimension.
		PiVector[] old = m_element;
		m_element = new PiVector[numElements];
		for (int i=0; i<numElements; i++)
			m_element[i] = (old!=null && i<old.length) ? old[i] : new PiVector(dim);
		m_maxNumElements = numElements;
		if (m_numElements > numElements)
			m_numElements = numElements;
		if (m_elementColor != null)		assureElementColors();
		if (m_elementBackColor != null)	assureElementBackColors();
		if (m_elementNormal != null)	assureElementNormals();
		if (m_elementTexture != null)	assureElementTextures();
		if (m_neighbour != null)		assureNeighbours();
		if (getNumVectorFields() > 0) {
			for (Enumeration enm = m_vectorField.elements(); enm.hasMoreElements();) {
				PgVectorField vf = (PgVectorField)enm.nextElement();
				if (vf.getBasedOn() == PgVectorField.ELEMENT_BASED)
					vf.setMaxNumVectors(numElements);
			}
		}
	}

	/**
	 * Set number of elements. New elements get the current element dimension and no neighbours,
	 * neighbour references to removed elements are reset.
	 */
	public void setNumElements(int numElements) {
		if (numElements < 0)
			numElements = 0;
		if (m_numElements == numElements && m_element != null && m_element.length >= numElements)
			return;
		if (numElements > m_maxNumElements || m_element == null || m_element.length < numElements)
			setMaxNumElements(numElements);
		if (m_neighbour != null) {
			if (numElements < m_numElements) {
				for (int i=0; i<numElements; i++)
					for (int j=m_neighbour[i].getSize()-1; j>=0; j--)
						if (m_neighbour[i].m_data[j] >= numElements)
							m_neighbour[i].m_data[j] = -1;
			} else {
				for (int i=m_numElements; i<numElements; i++)
					m_neighbour[i].setConstant(-1);
			}
		}
		m_numElements = numElements;
		if (getNumVectorFields() > 0) {
			for (Enumeration enm = m_vectorField.elements(); enm.hasMoreElements();) {
				PgVectorField vf = (PgVectorField)enm.nextElement();
				if (vf.getBasedOn() == PgVectorField.ELEMENT_BASED)
					vf.setNumVectors(numElements);
			}
		}
		m_edge = null;
		m_elementEdge = null;
	}

	/** Get number of vertices of each element, or -1 if elements have different sizes. */
	public int getDimOfElements() {
		return m_dimOfElements;
	}

	/**
	 * Set number of vertices of all elements. All elements are resized, value -1 allows
	 * elements of different sizes.
	 */
	public void setDimOfElements(int dim) {
		m_dimOfElements = dim;
		if (dim < 0 || m_element == null)
			return;
		for (int i=0; i<m_element.length; i++) {
			if (m_element[i].getSize() != dim)
				m_element[i].setSize(dim);
			if (m_neighbour != null && i<m_neighbour.length && m_neighbour[i].getSize() != dim) {
				m_neighbour[i].setSize(dim);
			}
		}
	}

	/** Get number of vertices of an element. */
	public int getDimOfElement(int ind) {
		return m_element[ind].getSize();
	}

	/** Set number of vertices of an element. */
	public void setDimOfElement(int ind, int dim) {
		if (m_element[ind].getSize() == dim)
			return;
		m_element[ind].setSize(dim);
		if (m_neighbour != null)
			m_neighbour[ind].setSize(dim);
		if (m_elementTexture != null && m_elementTexture[ind] != null)
			m_elementTexture[ind] = PdVector.realloc(m_elementTexture[ind], dim, m_dimOfTextures);
		if (m_dimOfElements != dim)
			m_dimOfElements = -1;
	}

	/**
	 * Determine the element dimension from the elements: it is the common size of all
	 * elements, or -1 if sizes differ.
	 */
	public void assureDimOfElements() {
		if (m_numElements == 0)
			return;
		int dim = m_element[0].getSize();
		for (int i=1; i<m_numElements; i++) {
			if (m_element[i].getSize() != dim) {
				dim = -1;
				break;
			}
		}
		m_dimOfElements = dim;
	}

	/** Get the maximal number of vertices of an element. */
	public int getMaxDimOfElements() {
		int max = 0;
		for (int i=0; i<m_numElements; i++)
			max = Math.max(max, m_element[i].getSize());
		return max;
	}

	/** Get element array, the array may be larger than the number of elements. */
	public PiVector[] getElements() {
		return m_element;
	}

	/**
	 * Copy the given elements into this set, the number of elements must have been set before.
	 */
	public void setElements(PiVector[] element) {
		if (element == null)
			return;
		if (element.length < m_numElements) {
			PsDebug.warning("too few elements = "+element.length+", numElements = "+m_numElements);
			return;
		}
		if (element == m_element)
			return;
		int dim = -2;
		for (int i=0; i<m_numElements; i++) {
			m_element[i].setSize(element[i].getSize());
			m_element[i].copy(element[i]);
			if (dim == -2)
				dim = element[i].getSize();
			else if (dim != element[i].getSize())
				dim = -1;
		}
		if (dim != -2)
			m_dimOfElements = dim;
		if (m_neighbour != null) {
			for (int i=0; i<m_numElements; i++)
				if (m_neighbour[i].getSize() != m_element[i].getSize()) {
					m_neighbour[i].setSize(m_element[i].getSize());
					m_neighbour[i].setConstant(-1);
				}
		}
		m_edge = null;
		m_elementEdge = null;
	}

	/** Get element with given index. */
	public PiVector getElement(int ind) {
		if (ind < 0 || ind >= m_numElements)
			return null;
		return m_element[ind];
	}

	/** Set element with given index. */
	public boolean setElement(int ind, PiVector elem) {
		if (ind < 0 || ind >= m_numElements || elem == null)
			return false;
		m_element[ind].setSize(elem.getSize());
		m_element[ind].copy(elem);
		if (m_dimOfElements != elem.getSize())
			m_dimOfElements = -1;
		if (m_neighbour != null && m_neighbour[ind].getSize() != elem.getSize()) {
			m_neighbour[ind].setSize(elem.getSize());
			m_neighbour[ind].setConstant(-1);
		}
		return true;
	}

	/** Set element with given index from an array of vertex indices. */
	public boolean setElement(int ind, int[] elem) {
		if (elem == null)
			return false;
		PiVector e = new PiVector(elem.length);
		System.arraycopy(elem, 0, e.m_data, 0, elem.length);
		return setElement(ind, e);
	}

	/** Set triangle with given index. */
	public boolean setElement(int ind, int a, int b, int c) {
		return setElement(ind, new PiVector(a, b, c));
	}

	/** Set quadrilateral with given index. */
	public boolean setElement(int ind, int a, int b, int c, int d) {
		return setElement(ind, new PiVector(a, b, c, d));
	}

	/**
	 * Append an element.
	 * @return index of the new element.
	 */
	public int addElement(PiVector elem) {
		int noe = m_numElements;
		if (noe >= m_maxNumElements)
			setMaxNumElements(Math.max(noe+1, 2*m_maxNumElements));
		setNumElements(noe+1);
		m_element[noe].setSize(elem.getSize());
		m_element[noe].copy(elem);
		if (noe > 0 && m_dimOfElements != elem.getSize())
			m_dimOfElements = -1;
		else if (noe == 0)
			m_dimOfElements = elem.getSize();
		if (m_neighbour != null) {
			m_neighbour[noe].setSize(elem.getSize());
			m_neighbour[noe].setConstant(-1);
		}
		return noe;
	}

	/**
	 * Remove an element.
	 * @return map from old to new element indices, -1 for the removed element.
	 */
	public int[] removeElement(int ind) {
		m_element[ind].setTag(IS_DELETED);
		return removeMarkedElements();
	}

	/** Get vertices of an element. */
	public PdVector[] getElementVertices(int ind) {
		PiVector e = m_element[ind];
		PdVector[] v = new PdVector[e.getSize()];
		for (int i=0; i<v.length; i++)
			v[i] = m_vertex[e.m_data[i]];
		return v;
	}

	/**
	 * Get center of an element, the mean of its vertices.
	 * @param center vector to fill, allocated if null.
	 */
	public PdVector getCenterOfElement(PdVector center, int elemInd) {
		return PgGeometry.getCenterOfElement(center, m_vertex, m_element[elemInd].m_data);
	}

	/** Clear tag of an element. */
	public void clearTagElement(int ind, int aTag) {
		m_element[ind].clearTag(aTag);
	}

	/** Check tag of an element. */
	public boolean hasTagElement(int ind, int aTag) {
		return m_element[ind].hasTag(aTag);
	}

	/** Set tag of an element. */
	public void setTagElement(int ind, int aTag) {
		m_element[ind].setTag(aTag);
	}

	/**
	 * Get index of the first element containing the given vertex.
	 * @return element index, or -1 if no element contains the vertex.
	 */
	public int getElementWithVertex(int vertexInd) {
		for (int i=0; i<m_numElements; i++) {
			PiVector e = m_element[i];
			for (int j=0; j<e.getSize(); j++)
				if (e.m_data[j] == vertexInd)
					return i;
		}
		return -1;
	}

	/** Whether adjacent elements share their vertices. */
	public boolean isConforming() {
		return m_bConforming;
	}

	/** Set whether adjacent elements share their vertices. */
	public void setConforming(boolean flag) {
		m_bConforming = flag;
	}

	/** Get elements saved while in nonconforming state. */
	public PiVector[] getSavedElements() {
		return m_savedElement;
	}

	/**
	 * Save a copy of the given elements while in nonconforming state, null removes them.
	 * A copy is kept since the elements of this set are changed afterwards.
	 */
	public void setSavedElements(PiVector[] element) {
		m_savedElement = (element == null ? null : (PiVector[])P_Vector.clone(element));
	}

	/** Get number of vertices saved while in nonconforming state. */
	public int getSavedNumVertices() {
		return m_savedNumVertices;
	}

	/** Save number of vertices while in nonconforming state. */
	public void setSavedNumVertices(int num) {
		m_savedNumVertices = num;
	}

//--------------------------------------------------------------------------------
// Neighbourhood
//--------------------------------------------------------------------------------
	/** Get neighbour array, or null if not computed. */
	public PiVector[] getNeighbours() {
		return m_neighbour;
	}

	/** Get neighbours of an element. */
	public PiVector getNeighbour(int ind) {
		if (m_neighbour == null)
			return null;
		return m_neighbour[ind];
	}

	/** Set neighbours of an element. */
	public boolean setNeighbour(int ind, PiVector neigh) {
		if (ind < 0 || ind >= m_numElements || neigh == null)
			return false;
		assureNeighbours();
		m_neighbour[ind].setSize(neigh.getSize());
		m_neighbour[ind].copy(neigh);
		return true;
	}

	/** Copy the given neighbour array, null removes the neighbours. */
	public void setNeighbours(PiVector[] neighbour) {
		if (neighbour == null) {
			m_neighbour = null;
			return;
		}
		if (neighbour == m_neighbour)
			return;
		assureNeighbours();
		int n = Math.min(neighbour.length, m_numElements);
		for (int i=0; i<n; i++) {
			m_neighbour[i].setSize(neighbour[i].getSize());
			m_neighbour[i].copy(neighbour[i]);
		}
	}

	/** Allocate the neighbour array matching the element sizes. */
	protected void assureNeighbours() {
		if (m_neighbour == null || m_neighbour.length != m_maxNumElements) {
			PiVector[] old = m_neighbour;
			m_neighbour = new PiVector[m_maxNumElements];
			for (int i=0; i<m_maxNumElements; i++) {
				if (old != null && i<old.length && old[i] != null)
					m_neighbour[i] = old[i];
				else {
					m_neighbour[i] = new PiVector(m_element[i].getSize());
					m_neighbour[i].setConstant(-1);
				}
			}
		}
		for (int i=0; i<m_maxNumElements; i++) {
			if (m_neighbour[i].getSize() != m_element[i].getSize()) {
				m_neighbour[i].setSize(m_element[i].getSize());
				m_neighbour[i].setConstant(-1);
			}
		}
	}

	/** Key of an undirected edge. */
	private static long edgeKey(int a, int b) {
		return a<b ? ((long)a<<32)|(b&0xffffffffL) : ((long)b<<32)|(a&0xffffffffL);
	}

	/**
	 * Compute the neighbour of each element across each local edge. An edge shared by more
	 * than two elements is treated as boundary of all of them.
	 * @return true on success.
	 */
	public boolean makeNeighbour() {
		assureNeighbours();
		HashMap edges = new HashMap();
		int maxVal = 0;
		for (int i=0; i<m_numElements; i++) {
			PiVector e = m_element[i];
			int n = e.getSize();
			m_neighbour[i].setConstant(-1);
			for (int j=0; j<n; j++) {
				// An edge of a degenerate element joining a vertex to itself has no neighbour.
				if (e.m_data[(j+1)%n] == e.m_data[(j+2)%n])
					continue;
				Long key = Long.valueOf(edgeKey(e.m_data[(j+1)%n], e.m_data[(j+2)%n]));
				int[] list = (int[])edges.get(key);
				if (list == null) {
					edges.put(key, new int[] {i, j});
				} else {
					int[] nl = new int[list.length+2];
					System.arraycopy(list, 0, nl, 0, list.length);
					nl[list.length] = i;
					nl[list.length+1] = j;
					edges.put(key, nl);
				}
			}
		}
		for (java.util.Iterator it = edges.values().iterator(); it.hasNext();) {
			int[] list = (int[])it.next();
			int val = list.length/2;
			if (val > maxVal)
				maxVal = val;
			if (val == 2 && list[0] != list[2]) {
				m_neighbour[list[0]].m_data[list[1]] = list[2];
				m_neighbour[list[2]].m_data[list[3]] = list[0];
			}
		}
		if (maxVal > 2)
			PsDebug.warning("edge shared by more than two elements, valence = "+maxVal);
		if (m_bEnabledEdges)
			makeEdgeStars();
		return true;
	}

	/**
	 * Check the neighbour array: each neighbour must share the edge and point back.
	 * @param bMessage if true, each fault is reported.
	 * @return true if the neighbourhood is consistent.
	 */
	public boolean checkNeighbour(boolean bMessage) {
		if (m_numElements == 0)
			return true;
		if (m_neighbour == null || m_neighbour.length < m_numElements) {
			if (bMessage)
				PsDebug.message("missing neighbours");
			return false;
		}
		boolean bOk = true;
		for (int i=0; i<m_numElements; i++) {
			int n = m_element[i].getSize();
			if (m_neighbour[i] == null || m_neighbour[i].getSize() != n) {
				if (bMessage)
					PsDebug.message("element["+i+"] has wrong neighbour size");
				bOk = false;
				continue;
			}
			for (int j=0; j<n; j++) {
				int nb = m_neighbour[i].m_data[j];
				if (nb < 0)
					continue;
				if (nb >= m_numElements || getOppVertexLocInd(i, j) < 0) {
					if (bMessage)
						PsDebug.message("element["+i+"], neighbour["+j+"] = "+nb+" does not match");
					bOk = false;
				}
			}
		}
		if (bMessage && bOk)
			PsDebug.message("neighbourhood of "+getName()+" is correct");
		return bOk;
	}

	/**
	 * Get local index, within the neighbour across local edge locInd of element elemInd,
	 * of the same edge. In a triangle this is the local index of the opposite vertex.
	 * @return local index in the neighbour, or -1 if there is no matching neighbour.
	 */
	public int getOppVertexLocInd(int elemInd, int locInd) {
		if (m_neighbour == null)
			return -1;
		int nb = m_neighbour[elemInd].m_data[locInd];
		if (nb < 0 || nb >= m_numElements)
			return -1;
		PiVector e = m_element[elemInd];
		int n = e.getSize();
		int a = e.m_data[(locInd+1)%n];
		int b = e.m_data[(locInd+2)%n];
		PiVector f = m_element[nb];
		int m = f.getSize();
		for (int k=0; k<m; k++) {
			int c = f.m_data[(k+1)%m];
			int d = f.m_data[(k+2)%m];
			if ((c==a && d==b) || (c==b && d==a)) {
				if (m_neighbour[nb].m_data[k] == elemInd)
					return k;
			}
		}
		return -1;
	}

	/**
	 * Get vertex index at local index getOppVertexLocInd in the neighbour across the
	 * given edge.
	 * @return vertex index, or -1 if there is no neighbour.
	 */
	public int getOppVertexInd(int elemInd, int locInd) {
		int k = getOppVertexLocInd(elemInd, locInd);
		if (k < 0)
			return -1;
		return m_element[m_neighbour[elemInd].m_data[locInd]].m_data[k];
	}

	/**
	 * Get number of edges at each vertex.
	 * @return vector with the number of edges at each vertex.
	 */
	public static PiVector getVertexValence(PgElementSet geom) {
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		PiVector[] element = geom.getElements();
		if (geom.getNeighbours() == null)
			geom.makeNeighbour();
		PiVector[] neighbour = geom.getNeighbours();
		PiVector valence = new PiVector(nov);
		for (int i=0; i<noe; i++) {
			int n = element[i].getSize();
			for (int j=0; j<n; j++) {
				if (neighbour[i].m_data[j] <= i) {
					valence.m_data[element[i].m_data[(j+1)%n]]++;
					valence.m_data[element[i].m_data[(j+2)%n]]++;
				}
			}
		}
		return valence;
	}

//--------------------------------------------------------------------------------
// Edges
//--------------------------------------------------------------------------------
	/** Whether edge stars are kept. */
	public boolean isEnabledEdges() {
		return m_bEnabledEdges;
	}

	/** Enable or disable edge stars, disabling removes them. */
	public void setEnabledEdges(boolean flag) {
		m_bEnabledEdges = flag;
		if (flag) {
			if (m_edge == null)
				makeEdgeStars();
		} else {
			m_edge = null;
			m_elementEdge = null;
		}
	}

	/** Make the edge stars and enable them. */
	public void allocateEdgeStars() {
		m_bEnabledEdges = true;
		makeEdgeStars();
	}

	/**
	 * Make the list of edges. Each edge star holds the two vertex indices of the edge, lower
	 * index first, the adjacent elements and the local index of the edge in each of them.
	 * @return array of edge stars.
	 */
	public PgEdgeStar[] makeEdgeStars() {
		HashMap map = new HashMap();
		Vector list = new Vector();
		m_elementEdge = new PiVector[m_maxNumElements];
		for (int i=0; i<m_maxNumElements; i++)
			m_elementEdge[i] = new PiVector(i<m_numElements ? m_element[i].getSize() : 0);
		for (int i=0; i<m_numElements; i++) {
			PiVector e = m_element[i];
			int n = e.getSize();
			for (int j=0; j<n; j++) {
				int a = e.m_data[(j+1)%n];
				int b = e.m_data[(j+2)%n];
				Long key = Long.valueOf(edgeKey(a, b));
				Integer ind = (Integer)map.get(key);
				PgEdgeStar es;
				if (ind == null) {
					ind = Integer.valueOf(list.size());
					// The lower vertex index comes first.
					es = new PgEdgeStar(Math.min(a, b), Math.max(a, b));
					list.addElement(es);
					map.put(key, ind);
				} else
					es = (PgEdgeStar)list.elementAt(ind.intValue());
				es.addElement(i, j);
				m_elementEdge[i].m_data[j] = ind.intValue();
			}
		}
		m_edge = new PgEdgeStar[list.size()];
		list.copyInto(m_edge);
		if (m_edgeColor != null)
			assureEdgeColors();
		return m_edge;
	}

	/** Get edge stars, or null if not made. */
	public PgEdgeStar[] getEdgeStars() {
		return m_edge;
	}

	/** Get edge star with given index. */
	public PgEdgeStar getEdgeStar(int ind) {
		if (m_edge == null)
			makeEdgeStars();
		return m_edge[ind];
	}

	/** Get number of edge stars. */
	public int getNumEdgeStars() {
		if (m_edge == null)
			return 0;
		return m_edge.length;
	}

	/** Get for each element the edge star index of each local edge. */
	public PiVector[] getElementEdges() {
		if (m_elementEdge == null || m_edge == null)
			makeEdgeStars();
		return m_elementEdge;
	}

	/** Get edge star index of a local edge of an element. */
	public int getElementEdge(int elemInd, int locInd) {
		return getElementEdges()[elemInd].m_data[locInd];
	}

	/**
	 * Get number of edges, an edge shared by two elements counts once. With neighbours the
	 * edges are counted from them, which also holds in nonconforming state; an edge without
	 * neighbour, as one shared by more than two elements, counts once for each element on it.
	 */
	public int getNumEdges() {
		boolean bNeigh = (m_neighbour != null && m_neighbour.length >= m_numElements);
		for (int i=0; bNeigh && i<m_numElements; i++)
			if (m_neighbour[i].getSize() != m_element[i].getSize())
				bNeigh = false;
		if (bNeigh) {
			int num = 0;
			for (int i=0; i<m_numElements; i++)
				for (int j=0; j<m_element[i].getSize(); j++)
					if (m_neighbour[i].m_data[j] < i)
						num++;
			return num;
		}
		if (m_edge != null)
			return m_edge.length;
		HashMap map = new HashMap();
		for (int i=0; i<m_numElements; i++) {
			int n = m_element[i].getSize();
			for (int j=0; j<n; j++)
				map.put(Long.valueOf(edgeKey(m_element[i].m_data[j], m_element[i].m_data[(j+1)%n])), Boolean.TRUE);
		}
		return map.size();
	}

	/** Get f-vector: numbers of vertices, edges and elements. */
	public int[] getFVector() {
		return new int[] {m_numVertices, getNumEdges(), m_numElements};
	}

	/** Get length of local edge (locInd+1, locInd+2) of an element. */
	public double getEdgeLength(int elemInd, int locInd) {
		PiVector e = m_element[elemInd];
		int n = e.getSize();
		return PdVector.dist(m_vertex[e.m_data[(locInd+1)%n]], m_vertex[e.m_data[(locInd+2)%n]]);
	}

	/** Print the list of edges with their vertices and adjacent elements. */
	public String printEdgeList() {
		PgEdgeStar[] edge = makeEdgeStars();
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("\t number of edges = "+edge.length+"\n");
		for (int i=0; i<edge.length; i++) {
			strBuf.append("\t edge["+i+"] = ("+edge[i].getVertexInd(0)+", "+edge[i].getVertexInd(1)+"), elements = ");
			for (int j=0; j<edge[i].getValence(); j++)
				strBuf.append(edge[i].getElementInd(j)+" ");
			strBuf.append("\n");
		}
		return strBuf.toString();
	}

	/** Whether edge colors exist. */
	public boolean hasEdgeColors() {
		return m_edgeColor != null;
	}

	/** Get edge colors. */
	public Color[] getEdgeColors() {
		return m_edgeColor;
	}

	/** Set edge colors, null removes them. */
	public void setEdgeColors(Color[] color) {
		if (color == null) {
			m_edgeColor = null;
			return;
		}
		assureEdgeColors();
		System.arraycopy(color, 0, m_edgeColor, 0, Math.min(color.length, m_edgeColor.length));
	}

	/** Allocate edge colors, one for each edge star. */
	public void assureEdgeColors() {
		if (m_edge == null)
			makeEdgeStars();
		m_edgeColor = assureColors(m_edgeColor, m_edge.length, m_globalEdgeColor.getColor());
	}

	/**
	 * Flip the diagonal of pairs of adjacent triangles where the flip makes the sum of the
	 * angles opposite to the common edge smaller than pi (Delaunay criterion).
	 * @return number of flipped edges.
	 */
	public int flipEdges() {
		if (m_dimOfElements != 3) {
			PsDebug.warning("only for triangles");
			return 0;
		}
		if (!checkNeighbour(false))
			makeNeighbour();
		int numFlips = 0;
		for (int i=0; i<m_numElements; i++) {
			for (int j=0; j<3; j++) {
				int nb = m_neighbour[i].m_data[j];
				if (nb <= i)
					continue;
				int k = getOppVertexLocInd(i, j);
				if (k < 0)
					continue;
				int a = m_element[i].m_data[j];
				int b = m_element[i].m_data[(j+1)%3];
				int c = m_element[i].m_data[(j+2)%3];
				int d = m_element[nb].m_data[k];
				if (a == d)
					continue;
				double angA = angle(m_vertex[a], m_vertex[b], m_vertex[c]);
				double angD = angle(m_vertex[d], m_vertex[b], m_vertex[c]);
				if (angA+angD <= Math.PI+1.e-10)
					continue;
				// (a,b,c) and (d,c,b) become (a,b,d) and (d,c,a).
				m_element[i].set(a, b, d);
				m_element[nb].set(d, c, a);
				numFlips++;
				makeNeighbour();
			}
		}
		if (numFlips > 0) {
			if (hasElementNormals())
				makeElementNormals();
		}
		PsDebug.message("number of flipped edges = "+numFlips);
		return numFlips;
	}

//--------------------------------------------------------------------------------
// Boundaries
//--------------------------------------------------------------------------------
	/** Get boundary polygons, an empty array if there are none. */
	public PgBndPolygon[] getBoundaries() {
		if (m_bndList == null)
			return new PgBndPolygon[0];
		return m_bndList;
	}

	/** Get number of boundary polygons. */
	public int getNumBoundaries() {
		if (m_bndList == null)
			return 0;
		return m_bndList.length;
	}

	/** Whether boundary polygons exist. */
	public boolean hasBoundary() {
		return getNumBoundaries() > 0;
	}

	/** Set boundary polygons, null removes them. */
	public void setBoundary(PgBndPolygon[] bnd) {
		if (bnd == null) {
			removeBoundaries();
			return;
		}
		m_bndList = new PgBndPolygon[bnd.length];
		for (int i=0; i<bnd.length; i++) {
			m_bndList[i] = bnd[i];
			m_bndList[i].setGeometry(this);
		}
		if (m_selectedBnd != null) {
			boolean bFound = false;
			for (int i=0; i<m_bndList.length; i++)
				if (m_bndList[i] == m_selectedBnd)
					bFound = true;
			if (!bFound)
				m_selectedBnd = null;
		}
	}

	/** Assure the given number of boundary polygons, new ones are empty. */
	public void assureBoundary(int num) {
		if (m_bndList != null && m_bndList.length == num)
			return;
		PgBndPolygon[] old = m_bndList;
		m_bndList = new PgBndPolygon[num];
		int oldNum = (old==null ? 0 : old.length);
		for (int i=0; i<num; i++) {
			if (i<oldNum) {
				m_bndList[i] = old[i];
			} else {
				m_bndList[i] = new PgBndPolygon(m_dim);
				m_bndList[i].setName(PsConfig.getMessage(true, 45000, "Boundary")+" "+i);
				m_bndList[i].setGeometry(this);
			}
		}
	}

	/** Remove all boundary polygons. */
	public void removeBoundaries() {
		m_bndList = null;
		m_selectedBnd = null;
	}

	/** Select a boundary polygon. */
	public void selectBndPolygon(PgBndPolygon bnd) {
		m_selectedBnd = bnd;
	}

	/** Get selected boundary polygon. */
	public PgBndPolygon getSelectedBndPolygon() {
		return m_selectedBnd;
	}

	/**
	 * Compute the boundary polygons from the neighbours: edges without neighbour are joined
	 * into polygons along the orientation of their elements. A closed loop is a closed
	 * polygon whose vertex index list ends with its first vertex again, so that consecutive
	 * entries always give the boundary edges.
	 * @return true on success.
	 */
	public boolean makeBoundary() {
		if (m_neighbour == null)
			makeNeighbour();
		// Collect boundary edges, directed as in their element.
		HashMap out = new HashMap();
		HashMap in = new HashMap();
		Vector from = new Vector();
		for (int i=0; i<m_numElements; i++) {
			int n = m_element[i].getSize();
			for (int j=0; j<n; j++) {
				if (m_neighbour[i].m_data[j] >= 0)
					continue;
				Integer a = Integer.valueOf(m_element[i].m_data[(j+1)%n]);
				Integer b = Integer.valueOf(m_element[i].m_data[(j+2)%n]);
				Vector v = (Vector)out.get(a);
				if (v == null)
					out.put(a, v = new Vector());
				v.addElement(b);
				in.put(b, Boolean.TRUE);
				from.addElement(a);
			}
		}
		Vector bnds = new Vector();
		Vector closed = new Vector();
		// First start at vertices without incoming boundary edge, which begin open polygons.
		for (int pass=0; pass<2; pass++) {
			for (int s=0; s<from.size(); s++) {
				Integer start = (Integer)from.elementAt(s);
				Vector v = (Vector)out.get(start);
				if (v == null || v.size() == 0)
					continue;
				if (pass == 0 && in.containsKey(start))
					continue;
				Vector poly = new Vector();
				poly.addElement(start);
				Integer curr = start;
				boolean bClosed = false;
				while (true) {
					Vector w = (Vector)out.get(curr);
					if (w == null || w.size() == 0)
						break;
					Integer next = (Integer)w.elementAt(0);
					w.removeElementAt(0);
					if (next.equals(start)) {
						// A closed boundary ends with its first vertex.
						poly.addElement(next);
						bClosed = true;
						break;
					}
					poly.addElement(next);
					curr = next;
				}
				bnds.addElement(poly);
				closed.addElement(Boolean.valueOf(bClosed));
			}
		}
		PgBndPolygon[] bnd = new PgBndPolygon[bnds.size()];
		for (int i=0; i<bnd.length; i++) {
			Vector poly = (Vector)bnds.elementAt(i);
			bnd[i] = new PgBndPolygon(m_dim);
			bnd[i].setName(PsConfig.getMessage(true, 45000, "Boundary")+" "+i);
			bnd[i].setNumVertices(poly.size());
			bnd[i].setGeometry(this);
			PiVector vi = bnd[i].getVertexInd();
			for (int j=0; j<poly.size(); j++)
				vi.m_data[j] = ((Integer)poly.elementAt(j)).intValue();
			// The element of each edge is found before the boundary is closed, the closing edge
			// from the last to the repeated first vertex has none.
			bnd[i].makeElementInd();
			if (((Boolean)closed.elementAt(i)).booleanValue()) {
				bnd[i].setClosed(true);
				bnd[i].getElementInd().m_data[poly.size()-1] = -1;
				bnd[i].getNeighbourLocInd().m_data[poly.size()-1] = -1;
			}
			bnd[i].assignVertices();
		}
		setBoundary(bnd.length>0 ? bnd : null);
		return true;
	}

	/** Make boundary of a quadrilateral grid made by makeQuadrConn. */
	public void makeQuadrBnd(int numULines, int numVLines) {
		makeBoundary();
	}

	/** Mark boundary vertices with tag 14, as PgTetraSet does. */
	public void markBoundary() {
		for (int i=0; i<m_numVertices; i++)
			m_vertex[i].clearTag(14);
		if (m_neighbour == null)
			makeNeighbour();
		for (int i=0; i<m_numElements; i++) {
			int n = m_element[i].getSize();
			for (int j=0; j<n; j++) {
				if (m_neighbour[i].m_data[j] < 0) {
					m_vertex[m_element[i].m_data[(j+1)%n]].setTag(14);
					m_vertex[m_element[i].m_data[(j+2)%n]].setTag(14);
				}
			}
		}
	}

	/** Get number of element edges without neighbour. */
	public int getNumBoundaryEdges() {
		if (m_neighbour == null)
			makeNeighbour();
		int num = 0;
		for (int i=0; i<m_numElements; i++)
			for (int j=0; j<m_element[i].getSize(); j++)
				if (m_neighbour[i].m_data[j] < 0)
					num++;
		return num;
	}

	/** Get number of vertices on edges without neighbour. */
	public int getNumBoundaryVertices() {
		markBoundary();
		int num = 0;
		for (int i=0; i<m_numVertices; i++)
			if (m_vertex[i].hasTag(14))
				num++;
		return num;
	}

	/**
	 * Close the seams of the set: vertices at the same place, as on the common boundary of
	 * pieces merged into this set, become one vertex. Neighbours, and the boundaries if the set
	 * has them, are made anew.
	 */
	public void close() {
		boolean bBnd = hasBoundary();
		PuCleanMesh.identifyVertices(this, PuCleanMesh.EPS, false);
		makeNeighbour();
		if (bBnd)
			makeBoundary();
		if (hasElementNormals())
			makeElementNormals();
		if (hasVertexNormals())
			makeVertexNormals();
	}

	/**
	 * Move the vertices of each boundary polygon onto the boundary of the element set
	 * by recomputing the boundary from the neighbours.
	 */
	public void fixBoundaries() {
		if (!checkNeighbour(false))
			makeNeighbour();
		makeBoundary();
	}

	/** Reset vertex normals at boundary vertices to zero. */
	public boolean resetBoundaryNormals() {
		if (!hasVertexNormals()) {
			PsDebug.warning("missing vertex normals");
			return false;
		}
		if (m_neighbour == null)
			makeNeighbour();
		for (int i=0; i<m_numElements; i++) {
			int n = m_element[i].getSize();
			for (int j=0; j<n; j++) {
				if (m_neighbour[i].m_data[j] == -1) {
					m_vertexNormal[m_element[i].m_data[(j+1)%n]].setConstant(0.);
					m_vertexNormal[m_element[i].m_data[(j+2)%n]].setConstant(0.);
				}
			}
		}
		return true;
	}

//--------------------------------------------------------------------------------
// Element colors, normals and textures
//--------------------------------------------------------------------------------
	/** Whether element colors exist. */
	public boolean hasElementColors() {
		return m_elementColor != null;
	}

	/** Get element colors. */
	public Color[] getElementColors() {
		return m_elementColor;
	}

	/** Get color of an element. */
	public Color getElementColor(int ind) {
		if (m_elementColor == null)
			return null;
		return m_elementColor[ind];
	}

	/** Set color of an element. */
	public boolean setElementColor(int ind, Color color) {
		if (ind < 0 || ind >= m_maxNumElements)
			return false;
		assureElementColors();
		m_elementColor[ind] = color;
		return true;
	}

	/** Copy element colors, null removes them. */
	public void setElementColors(Color[] color) {
		m_elementColor = copyColors(color, m_elementColor, m_globalElementColor);
	}

	/** Remove all element colors. */
	public void removeElementColors() {
		m_elementColor = null;
	}

	/** Allocate element colors. */
	public void assureElementColors() {
		m_elementColor = assureColors(m_elementColor, m_maxNumElements, m_globalElementColor.getColor());
	}

	/** Reallocate a color array to num entries, new entries get the default color. */
	private static Color[] assureColors(Color[] color, int num, Color def) {
		if (color != null && color.length == num)
			return color;
		Color[] nc = new Color[num];
		for (int i=0; i<num; i++)
			nc[i] = (color!=null && i<color.length && color[i]!=null) ? color[i] : def;
		return nc;
	}

	/**
	 * Copy colors of the elements into the array old, reallocated with the global color def if needed.
	 * @return the element colors: null if color is null, old if color is old.
	 */
	private Color[] copyColors(Color[] color, Color[] old, PdColor def) {
		if (color == null || color == old)
			return color;
		old = assureColors(old, m_maxNumElements, def.getColor());
		System.arraycopy(color, 0, old, 0, Math.min(color.length, m_numElements));
		return old;
	}

	/** Whether element back colors exist. */
	public boolean hasElementBackColors() {
		return m_elementBackColor != null;
	}

	/** Get element back colors. */
	public Color[] getElementBackColors() {
		return m_elementBackColor;
	}

	/** Get back color of an element. */
	public Color getElementBackColor(int ind) {
		if (m_elementBackColor == null)
			return null;
		return m_elementBackColor[ind];
	}

	/** Set back color of an element. */
	public boolean setElementBackColor(int ind, Color color) {
		if (ind < 0 || ind >= m_maxNumElements)
			return false;
		assureElementBackColors();
		m_elementBackColor[ind] = color;
		return true;
	}

	/** Copy element back colors, null removes them. */
	public void setElementBackColors(Color[] color) {
		m_elementBackColor = copyColors(color, m_elementBackColor, m_globalElementBackColor);
	}

	/** Allocate element back colors. */
	public void assureElementBackColors() {
		m_elementBackColor = assureColors(m_elementBackColor, m_maxNumElements, m_globalElementBackColor.getColor());
	}

	/** Whether element normals exist. */
	public boolean hasElementNormals() {
		return m_elementNormal != null;
	}

	/** Get element normals. */
	public PdVector[] getElementNormals() {
		return m_elementNormal;
	}

	/** Get normal of an element. */
	public PdVector getElementNormal(int ind) {
		if (m_elementNormal == null)
			return null;
		return m_elementNormal[ind];
	}

	/** Set normal of an element. */
	public boolean setElementNormal(int ind, PdVector normal) {
		if (ind < 0 || ind >= m_maxNumElements || normal == null)
			return false;
		assureElementNormals();
		m_elementNormal[ind].copy(normal);
		return true;
	}

	/** Copy element normals, null removes them. */
	public void setElementNormals(PdVector[] normal) {
		if (normal == null) {
			m_elementNormal = null;
			return;
		}
		if (normal == m_elementNormal)
			return;
		assureElementNormals();
		int n = Math.min(normal.length, m_numElements);
		for (int i=0; i<n; i++)
			m_elementNormal[i].copy(normal[i]);
	}

	/** Allocate element normals. */
	public void assureElementNormals() {
		if (m_elementNormal != null && m_elementNormal.length == m_maxNumElements)
			return;
		m_elementNormal = PdVector.realloc(m_elementNormal, m_maxNumElements, m_dim);
	}

	/** Remove element normals. */
	public void removeElementNormals() {
		m_elementNormal = null;
		m_bShowElementNormals = false;
	}

	/**
	 * Compute element normals as normalized sum of the cross products of consecutive
	 * corner vectors around the element center. Only in three dimensions.
	 * @return true on success.
	 */
	public boolean makeElementNormals() {
		if (m_dim != 3) {
			PsDebug.warning("only for vertex dimension 3, dim = "+m_dim);
			return false;
		}
		assureElementNormals();
		for (int i=0; i<m_numElements; i++)
			computeElementNormal(i, m_elementNormal[i]);
		return true;
	}

	/**
	 * Compute the area weighted normal of an element (Newell's method), not normalized.
	 */
	private PdVector computeAreaNormal(int ind, PdVector nor) {
		nor.setConstant(0.);
		PiVector e = m_element[ind];
		int n = e.getSize();
		for (int j=0; j<n; j++) {
			double[] p = m_vertex[e.m_data[j]].m_data;
			double[] q = m_vertex[e.m_data[(j+1)%n]].m_data;
			nor.m_data[0] += (p[1]-q[1])*(p[2]+q[2]);
			nor.m_data[1] += (p[2]-q[2])*(p[0]+q[0]);
			nor.m_data[2] += (p[0]-q[0])*(p[1]+q[1]);
		}
		nor.multScalar(.5);
		return nor;
	}

	/** Compute the unit normal of an element. */
	private void computeElementNormal(int ind, PdVector nor) {
		computeAreaNormal(ind, nor);
		double len = nor.length();
		if (len > 1.e-20)
			nor.multScalar(1./len);
	}

	/**
	 * Allocate vertex normals if missing and compute them from the elements, since callers
	 * read them as the normals of the surface.
	 */
	public void assureVertexNormals() {
		if (hasVertexNormals())
			return;
		super.assureVertexNormals();
		makeVertexNormals();
	}

	/**
	 * Compute vertex normals as area weighted mean of the normals of the adjacent elements.
	 * @return true on success.
	 */
	public boolean makeVertexNormals() {
		if (m_dim != 3) {
			PsDebug.warning("only for vertex dimension 3, dim = "+m_dim);
			return false;
		}
		assureVertexNormals();
		for (int i=0; i<m_numVertices; i++)
			m_vertexNormal[i].setConstant(0.);
		PdVector nor = new PdVector(3);
		for (int i=0; i<m_numElements; i++) {
			computeAreaNormal(i, nor);
			PiVector e = m_element[i];
			for (int j=0; j<e.getSize(); j++)
				m_vertexNormal[e.m_data[j]].add(nor);
		}
		for (int i=0; i<m_numVertices; i++) {
			double len = m_vertexNormal[i].length();
			if (len > 1.e-20)
				m_vertexNormal[i].multScalar(1./len);
		}
		return true;
	}

	/** Whether element textures exist. */
	public boolean hasElementTextures() {
		return m_elementTexture != null;
	}

	/** Get texture coordinates at the vertices of each element. */
	public PdVector[][] getElementTextures() {
		return m_elementTexture;
	}

	/** Get texture coordinates at the vertices of an element. */
	public PdVector[] getElementTexture(int ind) {
		if (m_elementTexture == null)
			return null;
		return m_elementTexture[ind];
	}

	/** Set texture coordinates at the vertices of an element. */
	public boolean setElementTexture(int ind, PdVector[] tex) {
		if (ind < 0 || ind >= m_maxNumElements || tex == null)
			return false;
		assureElementTextures();
		int n = Math.min(tex.length, m_elementTexture[ind].length);
		for (int j=0; j<n; j++)
			m_elementTexture[ind][j].copy(tex[j]);
		return true;
	}

	/** Copy element textures, null removes them. */
	public void setElementTextures(PdVector[][] tex) {
		if (tex == null) {
			m_elementTexture = null;
			m_bShowElementTexture = false;
			return;
		}
		if (tex == m_elementTexture)
			return;
		if (tex.length > 0 && tex[0] != null && tex[0].length > 0 && tex[0][0] != null)
			m_dimOfTextures = tex[0][0].getSize();
		m_elementTexture = null;
		assureElementTextures();
		int n = Math.min(tex.length, m_numElements);
		for (int i=0; i<n; i++) {
			if (tex[i] == null)
				continue;
			int m = Math.min(tex[i].length, m_elementTexture[i].length);
			for (int j=0; j<m; j++)
				m_elementTexture[i][j].copy(tex[i][j]);
		}
	}

	/** Allocate element textures, one texture coordinate per element vertex. */
	public void assureElementTextures() {
		if (m_elementTexture == null || m_elementTexture.length != m_maxNumElements) {
			PdVector[][] old = m_elementTexture;
			m_elementTexture = new PdVector[m_maxNumElements][];
			if (old != null)
				System.arraycopy(old, 0, m_elementTexture, 0, Math.min(old.length, m_maxNumElements));
		}
		for (int i=0; i<m_maxNumElements; i++) {
			int n = m_element[i].getSize();
			if (m_elementTexture[i] == null || m_elementTexture[i].length != n
				|| (n>0 && m_elementTexture[i][0].getSize() != m_dimOfTextures))
				m_elementTexture[i] = PdVector.realloc(m_elementTexture[i], n, m_dimOfTextures);
		}
	}

	/** Remove vertex and element textures. */
	public void removeTexture() {
		super.removeTexture();
		m_elementTexture = null;
		m_bShowElementTexture = false;
	}

	/**
	 * Compute element textures from vertex textures, vertex textures are kept.
	 * @return true on success.
	 */
	public boolean makeElementFromVertexTexture() {
		if (!hasVertexTextures()) {
			PsDebug.warning("missing vertex textures");
			return false;
		}
		PdVector[] vTex = getVertexTextures();
		setDimOfTextures(vTex[0].getSize());
		assureElementTextures();
		for (int i=0; i<m_numElements; i++)
			for (int j=0; j<m_element[i].getSize(); j++)
				m_elementTexture[i][j].copy(vTex[m_element[i].m_data[j]]);
		showElementTexture(true);
		return true;
	}

	/**
	 * Compute vertex textures on a u-v grid as made by makeQuadrConn: vertex
	 * offset+i*numVLines+j gets texture (i/(numULines-1), j/(numVLines-1)).
	 * @param numULines number of lines in u direction.
	 * @param numVLines number of lines in v direction.
	 * @param offset index of the first grid vertex.
	 * @return true on success.
	 */
	public boolean makeVertexTextureFromUV(int numULines, int numVLines, int offset) {
		if (numULines < 2 || numVLines < 2 || offset+numULines*numVLines > m_numVertices) {
			PsDebug.warning("grid does not fit vertices");
			return false;
		}
		setDimOfTextures(2);
		assureVertexTextures();
		for (int i=0; i<numULines; i++)
			for (int j=0; j<numVLines; j++)
				m_vertexTexture[offset+i*numVLines+j].set((double)i/(numULines-1), (double)j/(numVLines-1));
		return true;
	}

//--------------------------------------------------------------------------------
// Colors made from other data
//--------------------------------------------------------------------------------
	/** Compute element colors from the position of the element centers in the bounding box. */
	public boolean makeElementColorsFromXYZ() {
		if (m_numElements == 0)
			return true;
		if (m_dim == 0)
			return false;
		PdVector[] bnd = getAmbientBounds();
		if (bnd == null)
			return true;
		assureElementColors();
		PdVector vec = new PdVector(m_dim);
		PdVector center = new PdVector(m_dim);
		double[] diag = PdVector.subNew(bnd[1], bnd[0]).m_data;
		for (int j=0; j<m_dim; j++)
			if (diag[j] < 1.E-10)
				diag[j] = 1;
		int dimCol = Math.min(3, m_dim);
		float[] col = new float[3];
		for (int i=0; i<m_numElements; i++) {
			vec.sub(PgGeometry.getCenterOfElement(center, m_vertex, m_element[i].m_data), bnd[0]);
			for (int k=0; k<dimCol; k++)
				col[k] = clamp((float)(vec.m_data[k]/diag[k]));
			if (dimCol == 1)
				m_elementColor[i] = new Color(col[0], 0, 1-col[0]);
			else if (dimCol == 2)
				m_elementColor[i] = new Color(col[0], col[1], 0);
			else
				m_elementColor[i] = new Color(col[0], col[1], col[2]);
		}
		return true;
	}

	/** Clamp a color value to [0,1]. */
	private static float clamp(float c) {
		return c<0.f ? 0.f : (c>1.f ? 1.f : c);
	}

	/** Get relative height of each element center in the bounding box, or null. */
	private float[] getRelativeHeights() {
		PdVector[] bnd = getAmbientBounds();
		if (bnd == null)
			return null;
		int dim = Math.min(2, m_dim-1);
		PdVector vec = new PdVector(m_dim);
		PdVector center = new PdVector(m_dim);
		float diag = (float)(bnd[1].m_data[dim]-bnd[0].m_data[dim]);
		if (diag < 1.E-10)
			diag = 1;
		float[] h = new float[m_numElements];
		for (int i=0; i<m_numElements; i++) {
			vec.sub(PgGeometry.getCenterOfElement(center, m_vertex, m_element[i].m_data), bnd[0]);
			h[i] = clamp((float)vec.m_data[dim]/diag);
		}
		return h;
	}

	/** Compute element colors from the z-coordinate of the element centers. */
	public boolean makeElementColorsFromZ() {
		if (m_numElements == 0)
			return true;
		if (m_dim == 0)
			return false;
		float[] h = getRelativeHeights();
		if (h == null)
			return true;
		assureElementColors();
		for (int i=0; i<m_numElements; i++)
			m_elementColor[i] = new Color(h[i], 0, 1-h[i]);
		return true;
	}

	/** Compute element colors from the z-coordinate of the element centers as hue. */
	public boolean makeElementColorsFromZHue() {
		if (m_numElements == 0)
			return true;
		if (m_dim == 0)
			return false;
		float[] h = getRelativeHeights();
		if (h == null)
			return true;
		assureElementColors();
		for (int i=0; i<m_numElements; i++)
			m_elementColor[i] = new Color(Color.HSBtoRGB(0.83333f*(1-h[i]), 1.0f, 1.0f));
		return true;
	}

	/**
	 * Compute element colors from the element normals: the components of the unit normal
	 * mapped from [-1,1] to [0,1] give red, green and blue.
	 * @return true on success.
	 */
	public boolean makeElementColorsFromNormal() {
		if (m_numElements == 0)
			return true;
		if (!hasElementNormals() && !makeElementNormals())
			return false;
		assureElementColors();
		for (int i=0; i<m_numElements; i++) {
			double[] n = m_elementNormal[i].m_data;
			m_elementColor[i] = new Color(clamp((float)(.5+.5*n[0])), clamp((float)(.5+.5*n[1])), clamp((float)(.5+.5*n[2])));
		}
		return true;
	}

	/** Compute element colors as mean of the vertex colors. */
	public boolean makeElementFromVertexColors() {
		if (!hasVertexColors()) {
			PsDebug.warning("missing vertex colors");
			return false;
		}
		if (m_numElements == 0)
			return true;
		assureElementColors();
		for (int i=0; i<m_numElements; i++) {
			int len = m_element[i].getSize();
			if (len == 0)
				continue;
			int red = 0, green = 0, blue = 0;
			for (int j=0; j<len; j++) {
				int col = m_vertexColor[m_element[i].m_data[j]].getRGB();
				red		+= (col>>16)&0xFF;
				green	+= (col>>8)&0xFF;
				blue	+= col&0xFF;
			}
			m_elementColor[i] = new Color(red/len, green/len, blue/len);
		}
		return true;
	}

	/** Compute vertex colors as mean of the colors of the adjacent elements. */
	public boolean makeVertexFromElementColors() {
		if (!hasElementColors()) {
			PsDebug.warning("missing element colors");
			return false;
		}
		if (m_numVertices == 0 || m_numElements == 0)
			return true;
		int[][] color = new int[m_numVertices][3];
		int[] colNum = new int[m_numVertices];
		for (int i=0; i<m_numElements; i++) {
			int col = m_elementColor[i].getRGB();
			for (int j=0; j<m_element[i].getSize(); j++) {
				int v = m_element[i].m_data[j];
				color[v][0] += (col>>16)&0xFF;
				color[v][1] += (col>>8)&0xFF;
				color[v][2] += col&0xFF;
				colNum[v]++;
			}
		}
		assureVertexColors();
		for (int i=0; i<m_numVertices; i++) {
			if (colNum[i] > 0)
				setVertexColor(i, new Color(color[i][0]/colNum[i], color[i][1]/colNum[i], color[i][2]/colNum[i]));
			else
				setVertexColor(i, Color.black);
		}
		return true;
	}

//--------------------------------------------------------------------------------
// Measures
//--------------------------------------------------------------------------------
	/** Products uu, vv and uv of the edges u = b-a and v = c-a of the triangle a, b, c. */
	private static double[] edgeProducts(PdVector a, PdVector b, PdVector c) {
		double uu = 0., vv = 0., uv = 0.;
		for (int k=0; k<a.m_data.length; k++) {
			double u = b.m_data[k]-a.m_data[k], v = c.m_data[k]-a.m_data[k];
			uu += u*u;
			vv += v*v;
			uv += u*v;
		}
		return new double[] {uu, vv, uv};
	}

	/** Area of the triangle a, b, c in any dimension. */
	private static double triangleArea(PdVector a, PdVector b, PdVector c) {
		double[] p = edgeProducts(a, b, c);
		return .5*Math.sqrt(Math.max(0., p[0]*p[1]-p[2]*p[2]));
	}

	/** Angle at vertex a between the edges to b and c. */
	private static double angle(PdVector a, PdVector b, PdVector c) {
		double[] p = edgeProducts(a, b, c);
		if (p[0]*p[1] <= 0.)
			return 0.;
		return Math.acos(Math.max(-1., Math.min(1., p[2]/Math.sqrt(p[0]*p[1]))));
	}

	/** Get area of an element, polygons are measured with their area normal. */
	public double getAreaOfElement(int ind) {
		PiVector e = m_element[ind];
		int n = e.getSize();
		if (n < 3)
			return 0.;
		if (m_dim == 3)
			return computeAreaNormal(ind, new PdVector(3)).length();
		// Fan triangulation from the first vertex.
		double area = 0.;
		for (int j=1; j<n-1; j++)
			area += triangleArea(m_vertex[e.m_data[0]], m_vertex[e.m_data[j]], m_vertex[e.m_data[j+1]]);
		return area;
	}

	/** Get total area of all elements. */
	public double getArea() {
		double area = 0.;
		for (int i=0; i<m_numElements; i++)
			area += getAreaOfElement(i);
		return area;
	}

	/**
	 * Get the signed volume enclosed by the elements, positive if element normals point
	 * outwards. Only meaningful for closed surfaces in three dimensions.
	 */
	public double getVolume() {
		if (m_dim != 3)
			return 0.;
		double vol = 0.;
		for (int i=0; i<m_numElements; i++) {
			PiVector e = m_element[i];
			int n = e.getSize();
			double[] p = m_vertex[e.m_data[0]].m_data;
			for (int j=1; j<n-1; j++) {
				double[] q = m_vertex[e.m_data[j]].m_data;
				double[] r = m_vertex[e.m_data[j+1]].m_data;
				vol += p[0]*(q[1]*r[2]-q[2]*r[1]) + p[1]*(q[2]*r[0]-q[0]*r[2]) + p[2]*(q[0]*r[1]-q[1]*r[0]);
			}
		}
		return vol/6.;
	}

	/**
	 * Get the L2 norm of the vertex positions, i.e. sqrt of the integral of |x|^2 over the
	 * surface with piecewise linear interpolation on triangles.
	 */
	public double getL2Norm() {
		double sum = 0.;
		for (int i=0; i<m_numElements; i++) {
			PiVector e = m_element[i];
			for (int j=1; j<e.getSize()-1; j++) {
				PdVector a = m_vertex[e.m_data[0]], b = m_vertex[e.m_data[j]], c = m_vertex[e.m_data[j+1]];
				double area = triangleArea(a, b, c);
				// Integral of a linear function f over a triangle: area/6*(sum f_k^2 + sum_{k<l} f_k f_l).
				for (int k=0; k<m_dim; k++) {
					double fa = a.m_data[k], fb = b.m_data[k], fc = c.m_data[k];
					sum += area/6.*(fa*fa+fb*fb+fc*fc+fa*fb+fb*fc+fa*fc);
				}
			}
		}
		return Math.sqrt(sum);
	}

	/**
	 * Get the mass matrix of piecewise linear functions on the triangulated elements: entry
	 * (i,j) is the integral of the product of the hat functions of vertices i and j.
	 * @param mat matrix to fill, allocated if null.
	 * @return the mass matrix.
	 */
	public PdMatrix getL2Matrix(PdMatrix mat) {
		if (mat == null)
			mat = new PdMatrix(m_numVertices, m_numVertices);
		else
			mat.setSize(m_numVertices, m_numVertices);
		mat.setConstant(0.);
		for (int i=0; i<m_numElements; i++) {
			PiVector e = m_element[i];
			int n = e.getSize();
			for (int j=1; j<n-1; j++) {
				int a = e.m_data[0], b = e.m_data[j], c = e.m_data[j+1];
				double area = triangleArea(m_vertex[a], m_vertex[b], m_vertex[c]);
				int[] t = {a, b, c};
				for (int k=0; k<3; k++)
					for (int l=0; l<3; l++)
						mat.m_data[t[k]][t[l]] += (k==l ? area/6. : area/12.);
			}
		}
		return mat;
	}

//--------------------------------------------------------------------------------
// Orientation, triangulation and refinement
//--------------------------------------------------------------------------------
	/**
	 * Reverse the orientation of all elements. Neighbours, element textures and normals
	 * are adjusted.
	 */
	public void flipOrientation() {
		for (int i=0; i<m_numElements; i++) {
			PiVector e = m_element[i];
			int n = e.getSize();
			// Reversal j -> n-1-j maps local edge j, from vertex j+1 to j+2, to local edge
			// (n-4-j) mod n.
			int[] v = e.m_data.clone();
			for (int j=0; j<n; j++)
				e.m_data[j] = v[n-1-j];
			if (m_neighbour != null && m_neighbour[i].getSize() == n) {
				int[] nb = m_neighbour[i].m_data.clone();
				for (int j=0; j<n; j++)
					m_neighbour[i].m_data[((n-4-j)%n+n)%n] = nb[j];
			}
			if (m_elementTexture != null && m_elementTexture[i] != null) {
				PdVector[] t = m_elementTexture[i].clone();
				for (int j=0; j<n; j++)
					m_elementTexture[i][j] = t[n-1-j];
			}
			if (m_elementNormal != null)
				m_elementNormal[i].multScalar(-1.);
		}
		if (m_vertexNormal != null)
			for (int i=0; i<m_numVertices; i++)
				m_vertexNormal[i].multScalar(-1.);
		if (m_bndList != null)
			makeBoundary();
		m_edge = null;
		m_elementEdge = null;
		if (m_bEnabledEdges)
			makeEdgeStars();
	}

	/**
	 * Triangulate all elements of an element set, polygons are split into triangles by
	 * PgUtil.triangulate. Element colors and textures are passed to the new triangles.
	 * @return true on success.
	 */
	public static boolean triangulate(PgElementSet geom) {
		if (geom.getDimOfElements() == 3)
			return true;
		int noe = geom.getNumElements();
		PiVector[] element = geom.getElements();
		Vector tri = new Vector();
		Vector origin = new Vector();
		Vector locInd = new Vector();
		for (int i=0; i<noe; i++) {
			int n = element[i].getSize();
			if (n < 3)
				continue;
			PiVector[] loc;
			if (n == 3)
				loc = new PiVector[] {new PiVector(0, 1, 2)};
			else
				loc = PgUtil.triangulate(geom.getElementVertices(i), n);
			for (int k=0; k<loc.length; k++) {
				// The clone keeps the tags of the polygon.
				PiVector t = (PiVector)element[i].clone();
				t.setSize(3);
				for (int j=0; j<3; j++)
					t.m_data[j] = element[i].m_data[loc[k].m_data[j]];
				tri.addElement(t);
				origin.addElement(Integer.valueOf(i));
				locInd.addElement(loc[k]);
			}
		}
		Color[] col = geom.hasElementColors() ? geom.getElementColors().clone() : null;
		Color[] backCol = geom.hasElementBackColors() ? geom.getElementBackColors().clone() : null;
		PdVector[][] tex = geom.getElementTextures();
		boolean bNormals = geom.hasElementNormals();
		int num = tri.size();
		geom.m_neighbour = null;
		geom.m_elementTexture = null;
		geom.m_elementColor = null;
		geom.m_elementBackColor = null;
		geom.setNumElements(num);
		geom.m_dimOfElements = 3;
		for (int i=0; i<num; i++) {
			geom.m_element[i].setSize(3);
			geom.m_element[i].copy((PiVector)tri.elementAt(i));
		}
		if (col != null) {
			geom.assureElementColors();
			for (int i=0; i<num; i++)
				geom.m_elementColor[i] = col[((Integer)origin.elementAt(i)).intValue()];
		}
		if (backCol != null) {
			geom.assureElementBackColors();
			for (int i=0; i<num; i++)
				geom.m_elementBackColor[i] = backCol[((Integer)origin.elementAt(i)).intValue()];
		}
		if (tex != null) {
			geom.assureElementTextures();
			for (int i=0; i<num; i++) {
				PdVector[] t = tex[((Integer)origin.elementAt(i)).intValue()];
				PiVector l = (PiVector)locInd.elementAt(i);
				for (int j=0; j<3; j++)
					geom.m_elementTexture[i][j].copy(t[l.m_data[j]]);
			}
		}
		geom.makeNeighbour();
		if (geom.m_bndList != null)
			geom.makeBoundary();
		if (bNormals)
			geom.makeElementNormals();
		return true;
	}

	/**
	 * Refine all triangles into four by inserting a vertex at the midpoint of each edge.
	 * New vertices are numbered after the old ones in the order: element i from last to
	 * first, local edge j from 0 to 2, where the neighbour index across the edge is smaller
	 * than i (boundary edges included).
	 * @param bInterpolate if true vertex colors, normals and textures of the new vertices
	 *        are interpolated too, otherwise only positions are set.
	 * @return true on success.
	 */
	public boolean refineGlobalIntoFour(boolean bInterpolate) {
		if (m_dimOfElements != 3) {
			PsDebug.warning("only for triangles");
			return false;
		}
		if (!checkNeighbour(false))
			makeNeighbour();
		int nov = m_numVertices;
		int noe = m_numElements;
		int[][] edgeVertex = new int[noe][3];
		int ind = nov;
		for (int i=noe-1; i>=0; i--) {
			for (int j=0; j<3; j++) {
				int nb = m_neighbour[i].m_data[j];
				if (nb < i) {
					edgeVertex[i][j] = ind;
					if (nb >= 0) {
						int k = getOppVertexLocInd(i, j);
						if (k >= 0)
							edgeVertex[nb][k] = ind;
					}
					ind++;
				}
			}
		}
		setNumVertices(ind);
		boolean bColors = bInterpolate && hasVertexColors();
		boolean bNormals = bInterpolate && hasVertexNormals();
		boolean bTex = bInterpolate && hasVertexTextures();
		for (int i=0; i<noe; i++) {
			for (int j=0; j<3; j++) {
				int v = edgeVertex[i][j];
				int a = m_element[i].m_data[(j+1)%3];
				int b = m_element[i].m_data[(j+2)%3];
				m_vertex[v].blend(.5, m_vertex[a], .5, m_vertex[b]);
				if (bColors)
					m_vertexColor[v] = new Color((m_vertexColor[a].getRed()+m_vertexColor[b].getRed())/2,
						(m_vertexColor[a].getGreen()+m_vertexColor[b].getGreen())/2, (m_vertexColor[a].getBlue()+m_vertexColor[b].getBlue())/2);
				if (bNormals) {
					m_vertexNormal[v].blend(.5, m_vertexNormal[a], .5, m_vertexNormal[b]);
					m_vertexNormal[v].normalize();
				}
				if (bTex)
					m_vertexTexture[v].blend(.5, m_vertexTexture[a], .5, m_vertexTexture[b]);
			}
		}
		Color[] col = m_elementColor;
		PdVector[][] tex = m_elementTexture;
		m_elementColor = null;
		m_elementTexture = null;
		m_neighbour = null;
		setNumElements(4*noe);
		PiVector[] old = new PiVector[noe];
		for (int i=0; i<noe; i++)
			old[i] = (PiVector)m_element[i].clone();
		for (int i=0; i<noe; i++) {
			int[] v = old[i].m_data;
			int[] m = edgeVertex[i];
			// Corner triangles first: element i keeps corner 0, then corners 1, 2 and the middle.
			m_element[i].set(v[0], m[2], m[1]);
			m_element[noe+3*i].set(m[2], v[1], m[0]);
			m_element[noe+3*i+1].set(m[1], m[0], v[2]);
			m_element[noe+3*i+2].set(m[0], m[1], m[2]);
		}
		if (col != null) {
			assureElementColors();
			for (int i=0; i<noe; i++)
				for (int k=0; k<3; k++)
					m_elementColor[noe+3*i+k] = col[i];
			for (int i=0; i<noe; i++)
				m_elementColor[i] = col[i];
		}
		if (tex != null) {
			assureElementTextures();
			for (int i=0; i<noe; i++) {
				PdVector[] t = tex[i];
				PdVector t01 = PdVector.blendNew(.5, t[0], .5, t[1]);
				PdVector t12 = PdVector.blendNew(.5, t[1], .5, t[2]);
				PdVector t20 = PdVector.blendNew(.5, t[2], .5, t[0]);
				setElementTexture(noe+3*i, new PdVector[] {t01, t[1], t12});
				setElementTexture(noe+3*i+1, new PdVector[] {t20, t12, t[2]});
				setElementTexture(noe+3*i+2, new PdVector[] {t12, t20, t01});
				setElementTexture(i, new PdVector[] {t[0], t01, t20});
			}
		}
		makeNeighbour();
		if (m_bndList != null)
			makeBoundary();
		if (hasElementNormals())
			makeElementNormals();
		return true;
	}

//--------------------------------------------------------------------------------
// Removal of vertices and elements
//--------------------------------------------------------------------------------
	/** Get number of vertices used by no element. */
	public int getNumUnusedVertices() {
		boolean[] used = new boolean[m_numVertices];
		for (int i=0; i<m_numElements; i++)
			for (int j=0; j<m_element[i].getSize(); j++)
				used[m_element[i].m_data[j]] = true;
		int num = 0;
		for (int i=0; i<m_numVertices; i++)
			if (!used[i])
				num++;
		return num;
	}

	/**
	 * Remove vertices used by no element, elements and boundaries are renumbered.
	 * @return true on success.
	 */
	public boolean removeUnusedVertices() {
		boolean[] used = new boolean[m_numVertices];
		for (int i=0; i<m_numElements; i++)
			for (int j=0; j<m_element[i].getSize(); j++)
				used[m_element[i].m_data[j]] = true;
		for (int i=0; i<m_numVertices; i++) {
			if (used[i])
				m_vertex[i].clearTag(IS_DELETED);
			else
				m_vertex[i].setTag(IS_DELETED);
		}
		int[] index = super.removeMarkedVertices();
		if (index == null)
			return true;
		renumberVertices(index);
		return true;
	}

	/**
	 * Replace vertex indices of elements and boundaries by index[old], elements containing a
	 * removed vertex (index -1) are removed.
	 */
	private void renumberVertices(int[] index) {
		boolean bRemove = false;
		for (int i=0; i<m_numElements; i++) {
			PiVector e = m_element[i];
			for (int j=0; j<e.getSize(); j++) {
				int ni = index[e.m_data[j]];
				if (ni < 0) {
					e.setTag(IS_DELETED);
					bRemove = true;
				} else
					e.m_data[j] = ni;
			}
		}
		if (m_bndList != null) {
			for (int b=0; b<m_bndList.length; b++) {
				int nov = m_bndList[b].getNumVertices();
				PiVector vi = m_bndList[b].getVertexInd();
				int pos = 0;
				for (int j=0; j<nov; j++)
					if (index[vi.m_data[j]] >= 0)
						vi.m_data[pos++] = index[vi.m_data[j]];
				if (pos < nov)
					m_bndList[b].setNumVertices(pos);
			}
		}
		if (bRemove)
			removeMarkedElements();
		else if (m_bndList != null)
			for (int b=0; b<m_bndList.length; b++)
				m_bndList[b].assignVertices();
	}

	/**
	 * Remove vertices with tag IS_DELETED, elements using them are removed too.
	 * @return map from old to new vertex indices, -1 for removed vertices.
	 */
	public int[] removeMarkedVertices() {
		int[] index = super.removeMarkedVertices();
		if (index != null)
			renumberVertices(index);
		return index;
	}

	/**
	 * Remove elements with tag IS_DELETED, neighbours are renumbered and, if neighbours or
	 * boundaries exist, boundaries are recomputed.
	 * @return map from old to new element indices, -1 for removed elements.
	 */
	public int[] removeMarkedElements() {
		int[] index = new int[m_numElements];
		int newNoe = 0;
		for (int i=0; i<m_numElements; i++)
			index[i] = m_element[i].hasTag(IS_DELETED) ? -1 : newNoe++;
		if (newNoe == m_numElements)
			return index;
		for (int i=0; i<m_numElements; i++) {
			int ni = index[i];
			if (ni < 0)
				continue;
			if (m_neighbour != null)
				for (int j=0; j<m_neighbour[i].getSize(); j++)
					if (m_neighbour[i].m_data[j] >= 0)
						m_neighbour[i].m_data[j] = index[m_neighbour[i].m_data[j]];
			if (ni < i) {
				PiVector tmp = m_element[ni];
				m_element[ni] = m_element[i];
				m_element[i] = tmp;
				if (m_neighbour != null) {
					tmp = m_neighbour[ni];
					m_neighbour[ni] = m_neighbour[i];
					m_neighbour[i] = tmp;
				}
				if (m_elementColor != null)		m_elementColor[ni] = m_elementColor[i];
				if (m_elementBackColor != null)	m_elementBackColor[ni] = m_elementBackColor[i];
				if (m_elementNormal != null) {
					PdVector t = m_elementNormal[ni];
					m_elementNormal[ni] = m_elementNormal[i];
					m_elementNormal[i] = t;
				}
				if (m_elementTexture != null) {
					PdVector[] t = m_elementTexture[ni];
					m_elementTexture[ni] = m_elementTexture[i];
					m_elementTexture[i] = t;
				}
			}
		}
		int numVF = getNumVectorFields();
		for (int k=0; k<numVF; k++) {
			PgVectorField vf = getVectorField(k);
			if (vf.getBasedOn() != PgVectorField.ELEMENT_BASED)
				continue;
			for (int i=0; i<m_numElements; i++)
				if (index[i] >= 0 && index[i] < i)
					vf.setVector(index[i], vf.getVector(i));
		}
		for (int i=newNoe; i<m_numElements; i++)
			m_element[i].clearTag(IS_DELETED);
		PsDebug.notify("number of deleted elements = "+(m_numElements-newNoe));
		setNumElements(newNoe);
		// Removal may open new boundaries.
		if (m_bndList != null || m_neighbour != null)
			makeBoundary();
		return index;
	}

//--------------------------------------------------------------------------------
// Primitives
//--------------------------------------------------------------------------------
	/**
	 * Make quadrilateral elements of a u-v grid of vertices, vertex (i,j) has index
	 * i*numVLines+j.
	 */
	public void makeQuadrConn(int numULines, int numVLines) {
		makeQuadrConn(numULines, numVLines, false, false);
	}

	/** Make quadrilateral elements of a cylinder, closed in v direction, see makeQuadrConn. */
	public void makeCylinderConn(int numULines, int numVLines) {
		makeQuadrConn(numULines, numVLines, false, true);
	}

	/**
	 * Make quadrilateral elements of a u-v grid of vertices, vertex (i,j) has index
	 * i*numVLines+j. A closed direction gets an additional row of elements joining the
	 * last and the first line. If the element dimension was set to 3 before, each cell
	 * a=(i,j), b=(i+1,j), c=(i+1,j+1), d=(i,j+1) is split into the triangles (a,b,c), (a,c,d).
	 */
	public void makeQuadrConn(int numULines, int numVLines, boolean bClosedU, boolean bClosedV) {
		int nu = bClosedU ? numULines : numULines-1;
		int nv = bClosedV ? numVLines : numVLines-1;
		if (nu < 1 || nv < 1) {
			setNumElements(0);
			return;
		}
		boolean bTri = (m_dimOfElements == 3);
		m_neighbour = null;
		m_elementColor = null;
		m_elementBackColor = null;
		m_elementNormal = null;
		m_elementTexture = null;
		setNumElements(bTri ? 2*nu*nv : nu*nv);
		setDimOfElements(bTri ? 3 : 4);
		int ind = 0;
		for (int i=0; i<nu; i++) {
			int i1 = (i+1)%numULines;
			for (int j=0; j<nv; j++) {
				int j1 = (j+1)%numVLines;
				int a = i*numVLines+j, b = i1*numVLines+j, c = i1*numVLines+j1, d = i*numVLines+j1;
				if (bTri) {
					m_element[ind++].set(a, b, c);
					m_element[ind++].set(a, c, d);
				} else
					m_element[ind++].set(a, b, c, d);
			}
		}
		makeNeighbour();
	}

	/** Set number of vertices and fill a u-v grid with the given function of (u,v). */
	private void computeGrid(int numULines, int numVLines, double uMin, double uMax,
							 double vMin, double vMax, int type, double a, double b) {
		setNumVertices(numULines*numVLines);
		for (int i=0; i<numULines; i++) {
			double u = uMin+(uMax-uMin)*i/(numULines-1);
			for (int j=0; j<numVLines; j++) {
				double v = vMin+(vMax-vMin)*j/(numVLines-1);
				PdVector p = m_vertex[i*numVLines+j];
				p.setConstant(0.);
				double[] d = new double[3];
				switch (type) {
				case 0:	// plane
					d[0] = u;
					d[1] = v;
					break;
				case 1:	// sphere, u longitude, v latitude
					d[0] = a*Math.cos(u)*Math.sin(v);
					d[1] = a*Math.sin(u)*Math.sin(v);
					d[2] = -a*Math.cos(v);
					break;
				case 2:	// torus
					d[0] = (a+b*Math.cos(v))*Math.cos(u);
					d[1] = (a+b*Math.cos(v))*Math.sin(u);
					d[2] = b*Math.sin(v);
					break;
				case 3:	// disk, u radius, v angle
					d[0] = u*Math.cos(v);
					d[1] = u*Math.sin(v);
					break;
				case 4:	// cylinder, u angle, v height
					d[0] = a*Math.cos(u);
					d[1] = a*Math.sin(u);
					d[2] = v;
					break;
				case 5:	// cone, u angle, v height
					d[0] = a*(.5-v/b)*Math.cos(u);
					d[1] = a*(.5-v/b)*Math.sin(u);
					d[2] = v;
					break;
				case 6:	// snail, u winding angle, v angle of cross section
					double r = Math.exp(.15*u);
					d[0] = r*Math.cos(u)*(1.+.6*Math.cos(v));
					d[1] = r*Math.sin(u)*(1.+.6*Math.cos(v));
					d[2] = r*(.6*Math.sin(v)-1.5)+5.;
					break;
				}
				System.arraycopy(d, 0, p.m_data, 0, Math.min(3, m_dim));
			}
		}
	}

	/** Finish a computed primitive: elements, boundary and normals. */
	private void finishGrid(int numULines, int numVLines) {
		makeQuadrConn(numULines, numVLines);
		m_bndList = null;
		m_selectedBnd = null;
		if (m_dim == 3) {
			makeElementNormals();
			makeVertexNormals();
		}
	}

	/**
	 * Compute a planar grid of quadrilaterals over the rectangle [xMin,xMax]x[yMin,yMax].
	 */
	public void computePlane(int numULines, int numVLines, double xMin, double yMin, double xMax, double yMax) {
		if (numULines < 2 || numVLines < 2)
			return;
		computeGrid(numULines, numVLines, xMin, xMax, yMin, yMax, 0, 0., 0.);
		finishGrid(numULines, numVLines);
		makeBoundary();
	}

	/**
	 * Compute a sphere of given radius around the origin, with numULines longitudes and
	 * numVLines latitudes. Coinciding vertices at the seam and the poles are identified.
	 */
	public void computeSphere(int numULines, int numVLines, double radius) {
		if (numULines < 3 || numVLines < 3 || m_dim < 3)
			return;
		computeGrid(numULines, numVLines, 0., 2.*Math.PI, 0., Math.PI, 1, radius, 0.);
		finishGrid(numULines, numVLines);
		PuCleanMesh.identifyVertices(this, PuCleanMesh.EPS*Math.max(1., Math.abs(radius)));
		PuCleanMesh.removeDegenerateElements(this);
		makeNeighbour();
		makeElementNormals();
		makeVertexNormals();
	}

	/**
	 * Compute a torus with given major radius and minor radius (thickness).
	 */
	public void computeTorus(int numULines, int numVLines, double radius, double thick) {
		if (numULines < 3 || numVLines < 3 || m_dim < 3)
			return;
		computeGrid(numULines, numVLines, 0., 2.*Math.PI, 0., 2.*Math.PI, 2, radius, thick);
		finishGrid(numULines, numVLines);
		PuCleanMesh.identifyVertices(this, PuCleanMesh.EPS*Math.max(1., Math.abs(radius)));
		makeNeighbour();
		makeVertexNormals();
	}

	/**
	 * Compute a disk of given radius around the origin, numULines radial and numVLines
	 * angular lines.
	 */
	public void computeDisk(int numULines, int numVLines, double radius) {
		if (numULines < 2 || numVLines < 3)
			return;
		computeGrid(numULines, numVLines, 0., radius, 0., 2.*Math.PI, 3, radius, 0.);
		finishGrid(numULines, numVLines);
		PuCleanMesh.identifyVertices(this, PuCleanMesh.EPS*Math.max(1., Math.abs(radius)));
		PuCleanMesh.removeDegenerateElements(this);
		makeNeighbour();
		if (m_dim == 3)
			makeVertexNormals();
		makeBoundary();
	}

	/**
	 * Compute an open cylinder of given radius around the z-axis, from height -length/2 to length/2,
	 * with numULines angular and numVLines axial lines.
	 */
	public void computeCylinder(int numULines, int numVLines, double radius, double length) {
		if (numULines < 3 || numVLines < 2 || m_dim < 3)
			return;
		computeGrid(numULines, numVLines, 0., 2.*Math.PI, -length/2., length/2., 4, radius, 0.);
		finishGrid(numULines, numVLines);
		PuCleanMesh.identifyVertices(this, PuCleanMesh.EPS*Math.max(1., Math.abs(radius)));
		makeNeighbour();
		makeVertexNormals();
		makeBoundary();
	}

	/**
	 * Compute an open cone around the z-axis with given bottom radius at height -height/2 and
	 * apex at height/2.
	 */
	public void computeCone(int numULines, int numVLines, double bottomRadius, double height) {
		if (numULines < 3 || numVLines < 2 || m_dim < 3)
			return;
		computeGrid(numULines, numVLines, 0., 2.*Math.PI, -height/2., height/2., 5, bottomRadius, height);
		finishGrid(numULines, numVLines);
		PuCleanMesh.identifyVertices(this, PuCleanMesh.EPS*Math.max(1., Math.abs(bottomRadius)));
		PuCleanMesh.removeDegenerateElements(this);
		makeNeighbour();
		makeVertexNormals();
		makeBoundary();
	}

	/**
	 * Compute a snail shell, a tube of growing radius wound around the z-axis.
	 * @param numULines lines along the tube.
	 * @param numVLines lines around the tube.
	 * @param numWindings number of windings of the shell.
	 */
	public void computeSnail(int numULines, int numVLines, double numWindings) {
		if (numULines < 2 || numVLines < 3 || m_dim < 3)
			return;
		computeGrid(numULines, numVLines, 0., 2.*Math.PI*numWindings, 0., 2.*Math.PI, 6, 0., 0.);
		finishGrid(numULines, numVLines);
		PuCleanMesh.identifyVertices(this, PuCleanMesh.EPS);
		makeNeighbour();
		makeVertexNormals();
		makeBoundary();
	}

	/**
	 * Build a triangular patch bounded by three curves by linear blending (Coons patch).
	 * Curve k runs from corner k to corner k+1, all curves must have the same number of
	 * vertices n. The patch has triangular connectivity with n lines per side.
	 * @param curve three boundary curves.
	 * @param bndConstraint constraints of the three corners, not used for the positions.
	 */
	public void buildTriangleFromCurve(PgPolygon[] curve, PgBndConstraint[] bndConstraint) {
		if (curve == null || curve.length < 3)
			return;
		int n = curve[0].getNumVertices();
		if (curve[1].getNumVertices() != n || curve[2].getNumVertices() != n || n < 2) {
			PsDebug.warning("curves must have the same number of vertices");
			return;
		}
		PdVector[] c0 = curve[0].getVertices(), c1 = curve[1].getVertices(), c2 = curve[2].getVertices();
		int m = n-1;
		setNumVertices(n*(n+1)/2);
		// Vertex (i,j) has barycentric weights (k,i,j)/m, k=m-i-j, at the corners c0[0], c1[0],
		// c2[0]. Three interpolants run parallel to each side between the two other sides, and
		// are blended with weights k, i, j, each vanishing on the side where its interpolant is
		// not exact.
		int ind = 0;
		int[][] vInd = new int[n][];
		PdVector a = new PdVector(m_dim), b = new PdVector(m_dim), c = new PdVector(m_dim);
		for (int i=0; i<=m; i++) {
			vInd[i] = new int[m-i+1];
			for (int j=0; j<=m-i; j++) {
				int k = m-i-j;
				int s = i+j, s1 = k+j, s2 = k+i;
				if (s == 0)		a.copy(c0[0]);
				else			a.blend((double)i/s, c0[s], (double)j/s, c2[m-s]);
				if (s1 == 0)	b.copy(c1[0]);
				else			b.blend((double)k/s1, c0[i], (double)j/s1, c1[m-i]);
				if (s2 == 0)	c.copy(c2[0]);
				else			c.blend((double)i/s2, c1[j], (double)k/s2, c2[m-j]);
				PdVector p = m_vertex[ind];
				p.blend((double)k/m, a, (double)i/m, b);
				p.blendBase(p, (double)j/m, c);
				vInd[i][j] = ind++;
			}
		}
		setNumElements(m*m);
		setDimOfElements(3);
		ind = 0;
		for (int i=0; i<m; i++) {
			for (int j=0; j<m-i; j++) {
				m_element[ind++].set(vInd[i][j], vInd[i+1][j], vInd[i][j+1]);
				if (j < m-i-1)
					m_element[ind++].set(vInd[i+1][j], vInd[i+1][j+1], vInd[i][j+1]);
			}
		}
		makeNeighbour();
		if (m_dim == 3)
			makeElementNormals();
	}

	/**
	 * Build a quadrilateral patch bounded by four curves by bilinear blending (Coons patch).
	 * Curves 0 and 2 are opposite, as are 1 and 3, each curve runs from corner k to corner
	 * k+1 around the patch.
	 * @param curve four boundary curves.
	 * @param bndConstraint constraints of the four corners, not used for the positions.
	 */
	public void buildQuadrFromCurve(PgPolygon[] curve, PgBndConstraint[] bndConstraint) {
		if (curve == null || curve.length < 4)
			return;
		int nu = curve[0].getNumVertices();
		int nv = curve[1].getNumVertices();
		if (curve[2].getNumVertices() != nu || curve[3].getNumVertices() != nv || nu < 2 || nv < 2) {
			PsDebug.warning("opposite curves must have the same number of vertices");
			return;
		}
		PdVector[] c0 = curve[0].getVertices(), c1 = curve[1].getVertices();
		PdVector[] c2 = curve[2].getVertices(), c3 = curve[3].getVertices();
		setNumVertices(nu*nv);
		PdVector p00 = c0[0], p10 = c0[nu-1], p11 = c2[0], p01 = c2[nu-1];
		for (int i=0; i<nu; i++) {
			double s = (double)i/(nu-1);
			for (int j=0; j<nv; j++) {
				double t = (double)j/(nv-1);
				// bottom c0(s), right c1(t), top c2(1-s), left c3(1-t).
				PdVector p = m_vertex[i*nv+j];
				p.blend(1.-t, c0[i], t, c2[nu-1-i]);
				p.blendBase(p, 1.-s, c3[nv-1-j]);
				p.blendBase(p, s, c1[j]);
				p.blendBase(p, -(1.-s)*(1.-t), p00);
				p.blendBase(p, -s*(1.-t), p10);
				p.blendBase(p, -s*t, p11);
				p.blendBase(p, -(1.-s)*t, p01);
			}
		}
		makeQuadrConn(nu, nv);
		if (m_dim == 3)
			makeElementNormals();
	}

//--------------------------------------------------------------------------------
// Display flags
//--------------------------------------------------------------------------------
	/** Whether elements are shown. */
	public boolean isShowingElements() { return m_bShowElements; }
	/** Show elements. */
	public void showElements(boolean flag) { m_bShowElements = flag; }
	/** Whether tagged elements are shown in tag color. */
	public boolean isShowingTaggedElements() { return m_bShowTaggedElements; }
	/** Show tagged elements in tag color. */
	public void showTaggedElements(boolean flag) { m_bShowTaggedElements = flag; }
	/** Whether element labels are shown. */
	public boolean isShowingElementLabels() { return m_bShowElementLabels; }
	/** Show element labels. */
	public void showElementLabels(boolean flag) { m_bShowElementLabels = flag; }
	/** Whether element colors are shown. */
	public boolean isShowingElementColors() { return m_bShowElementColors; }
	/** Show element colors. */
	public void showElementColors(boolean flag) { m_bShowElementColors = flag; }
	/** Whether element colors are taken from vertex colors. */
	public boolean isShowingElementColorFromVertices() { return m_bShowElementColorFromVertices; }
	/** Take element colors from vertex colors. */
	public void showElementColorFromVertices(boolean flag) { m_bShowElementColorFromVertices = flag; }
	/** Whether colors are interpolated over elements. */
	public boolean isShowingSmoothElementColors() { return m_bShowSmoothElementColors; }
	/** Interpolate colors over elements. */
	public void showSmoothElementColors(boolean flag) { m_bShowSmoothElementColors = flag; }
	/** Whether the global back color is shown. */
	public boolean isShowingElementBackColor() { return m_bShowElementBackColor; }
	/** Show global back color. */
	public void showElementBackColor(boolean flag) { m_bShowElementBackColor = flag; }
	/** Whether element back colors are shown. */
	public boolean isShowingElementBackColors() { return m_bShowElementBackColors; }
	/** Show element back colors. */
	public void showElementBackColors(boolean flag) { m_bShowElementBackColors = flag; }
	/** Whether element normals are shown. */
	public boolean isShowingElementNormals() { return m_bShowElementNormals; }
	/** Show element normals. */
	public void showElementNormals(boolean flag) { m_bShowElementNormals = flag; }
	/** Whether arrow heads of element normals are shown. */
	public boolean isShowingElementNormalArrow() { return m_bShowElementNormalArrow; }
	/** Show arrow heads of element normals. */
	public void showElementNormalArrow(boolean flag) { m_bShowElementNormalArrow = flag; }
	/** Whether element textures are shown. */
	public boolean isShowingElementTexture() { return m_bShowElementTexture; }
	/** Show element textures. */
	public void showElementTexture(boolean flag) { m_bShowElementTexture = flag; }
	/** Whether lighting uses vertex normals. */
	public boolean isShowingSmoothLighting() { return m_bShowSmoothLighting; }
	/** Light with vertex normals. */
	public void showSmoothLighting(boolean flag) { m_bShowSmoothLighting = flag; }
	/** Whether edges are shown. */
	public boolean isShowingEdges() { return m_bShowEdges; }
	/** Show edges. */
	public void showEdges(boolean flag) { m_bShowEdges = flag; }
	/** Whether edge colors are shown. */
	public boolean isShowingEdgeColors() { return m_bShowEdgeColors; }
	/** Show edge colors. */
	public void showEdgeColors(boolean flag) { m_bShowEdgeColors = flag; }
	/** Whether edge colors are taken from elements. */
	public boolean isShowingEdgeColorFromElements() { return m_bShowEdgeColorFromElements; }
	/** Take edge colors from elements, this excludes colors from vertices. */
	public void showEdgeColorFromElements(boolean flag) {
		m_bShowEdgeColorFromElements = flag;
		if (flag)
			m_bShowEdgeColorFromVertices = false;
	}
	/** Whether edge colors are taken from vertices. */
	public boolean isShowingEdgeColorFromVertices() { return m_bShowEdgeColorFromVertices; }
	/** Take edge colors from vertices, this excludes colors from elements. */
	public void showEdgeColorFromVertices(boolean flag) {
		m_bShowEdgeColorFromVertices = flag;
		if (flag)
			m_bShowEdgeColorFromElements = false;
	}
	/** Whether edge colors are interpolated. */
	public boolean isShowingSmoothEdgeColors() { return m_bShowSmoothEdgeColors; }
	/** Interpolate edge colors. */
	public void showSmoothEdgeColors(boolean flag) { m_bShowSmoothEdgeColors = flag; }
	/** Whether edge labels are shown. */
	public boolean isShowingEdgeLabels() { return m_bShowEdgeLabels; }
	/** Show edge labels. */
	public void showEdgeLabels(boolean flag) { m_bShowEdgeLabels = flag; }
	/** Whether tagged edges are shown. */
	public boolean isShowingTaggedEdges() { return m_bShowTaggedEdges; }
	/** Show tagged edges. */
	public void showTaggedEdges(boolean flag) { m_bShowTaggedEdges = flag; }
	/** Whether boundaries are shown. */
	public boolean isShowingBoundaries() { return m_bShowBoundaries; }
	/** Show boundaries. */
	public void showBoundaries(boolean flag) { m_bShowBoundaries = flag; }
	/** Whether tagged boundaries are shown. */
	public boolean isShowingTaggedBoundaries() { return m_bShowTaggedBoundaries; }
	/** Show tagged boundaries. */
	public void showTaggedBoundaries(boolean flag) { m_bShowTaggedBoundaries = flag; }
	/** Whether back faces are shown. */
	public boolean isShowingBackface() { return m_bShowBackface; }
	/** Show back faces. */
	public void showBackface(boolean flag) { m_bShowBackface = flag; }

//--------------------------------------------------------------------------------
// Global attributes
//--------------------------------------------------------------------------------
	/** Get global element color. */
	public Color getGlobalElementColor() { return m_globalElementColor.getColor(); }
	/** Set global element color. */
	public void setGlobalElementColor(Color color) { m_globalElementColor.setColor(color); }
	/** Get global element back color. */
	public Color getGlobalElementBackColor() { return m_globalElementBackColor.getColor(); }
	/** Set global element back color. */
	public void setGlobalElementBackColor(Color color) { m_globalElementBackColor.setColor(color); }
	/** Get global color of element normals. */
	public Color getGlobalElementNormalColor() { return m_globalElementNormalColor.getColor(); }
	/** Set global color of element normals. */
	public void setGlobalElementNormalColor(Color color) { m_globalElementNormalColor.setColor(color); }
	/** Get global length of element normals. */
	public double getGlobalElementNormalLength() { return m_globalElementNormalLength.getValue(); }
	/** Set global length of element normals. */
	public void setGlobalElementNormalLength(double length) { m_globalElementNormalLength.setValue(length); }
	/** Get global thickness of element normals. */
	public double getGlobalElementNormalSize() { return m_globalElementNormalSize.getValue(); }
	/** Set global thickness of element normals. */
	public void setGlobalElementNormalSize(double size) { m_globalElementNormalSize.setValue(size); }
	/** Get global edge color. */
	public Color getGlobalEdgeColor() { return m_globalEdgeColor.getColor(); }
	/** Set global edge color. */
	public void setGlobalEdgeColor(Color color) { m_globalEdgeColor.setColor(color); }
	/** Get global edge thickness. */
	public double getGlobalEdgeSize() { return m_globalEdgeSize.getValue(); }
	/** Set global edge thickness. */
	public void setGlobalEdgeSize(double size) { m_globalEdgeSize.setValue(size); }
	/** Get global boundary color. */
	public Color getGlobalBndColor() { return m_globalBndColor.getColor(); }
	/** Set global boundary color. */
	public void setGlobalBndColor(Color color) { m_globalBndColor.setColor(color); }
	/** Get global boundary thickness. */
	public double getGlobalBndSize() { return m_globalBndSize.getValue(); }
	/** Set global boundary thickness. */
	public void setGlobalBndSize(double size) { m_globalBndSize.setValue(size); }
}
