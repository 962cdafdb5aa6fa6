/*
 * Intersects two polygon meshes by testing their triangles pairwise, and records the intersection
 * as polylines in a polygon set, optionally also inserting it into the meshes as common edges.
 * reset copies each mesh into working lists: every polygon becomes a fan of sub-triangles that
 * name their parent polygon, and vertices, colors, textures and vector fields go into parallel
 * lists indexed by vertex or polygon. intersect walks every pair of sub-triangles and computes
 * where each crosses the other's plane. checkOrder then either records the overlap as a free edge
 * or splits sub-triangles through addVertex and the divideInto methods. For each set marked for
 * cutting, conformize afterwards splits triangles whose edges gained points, rebuilds the polygons
 * and writes everything back into the mesh; setGeometries must run before intersect, and cancel
 * restores registered snapshots.
 */
package jvx.geom;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.geom.PuCleanMesh;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

import jvx.project.PjWorkshop;

/**
 *	A <code>PwIntersectElementSet</code> relocates triangle meshes
 *	in a way such that they represent the intersection of two given meshes.
 *	Thereby vertices of new created edges are inserted as new vertices in the
 *	elements on both meshes such that the intersection consists of single common
 *	edges of both meshes. Additionally these new inserted vertices will be
 *	inserted as vertices in a polygon set, too. These
 *	polygons represent the intersection of two given meshes. 
 */  

public class PwIntersectElementSet extends PjWorkshop {
////////////////////////////////////////////////////////////////////////////////
//	Members
////////////////////////////////////////////////////////////////////////////////

	/**	The element sets to intersect*/
	protected PgElementSet[] 			m_elSet;

	/**	Storage of all vertices of the element sets*/
	protected Vector[]					m_vertices;
	
    /**
     * Vertex count per set in m_vertices. It starts at the mesh's vertex count in reset and grows
     * by one for each vertex that addVertex creates, so its value just before an append is the
     * index the new vertex receives.
     */
    protected int[]						m_numVertices;
	
	/**	Storage of all sub elements within the element sets*/
	protected Vector[]					m_subElements;

	/**	The current indices of element sets within processing*/
	protected int[]						m_currentIndex;
    
    /** extra polygon set for bookkeeping the intersection lines */
	protected PgPolygonSet				m_polygonSet;
	
    /** flag showing that element should be broken */
	protected boolean[]					m_bCutElements;

	/**	flag showing that element sets will be broken in fractions */
	protected boolean[]					m_bFractionize;
		
	/** flag showing that element sets are the same */
	private boolean						m_bSelfIntersection;

	/** Indices of parent elements of the sub Elements*/
	private Vector[]					m_subIndices;	
	
	/** indices of the vertices on the edge of sub elements */
	private Vector[]					m_vertexLaysOnEdge;
	
	/** vertex indices of subdivided edges */
	private Vector[]					m_edgeSubdivision;
	
	/**	The normals of the sub triangles */
	private Vector[]					m_normals;

	/**	Edges of the intersection line if no element set is cut */
	protected Vector					m_polygonSetEdges;
	
	/** Storage of all vertices of the polygon set */
	protected Vector					m_polygonSetVertices;
	
	/** Edges of the intersection line on each cut element set */
	protected Vector[]					m_polygonSetXEdges;
	
	/** flag to show whether there are element colors */
	private boolean[] 					m_bHasElementColors;

	/**	storage of the colors of the elements */
	private Vector[]					m_elementColors;
	
	/** flag to show whether there are element backface colors */
	private boolean[] 					m_bHasElementBackColors;

	/**	storage of the backface colors of the elements */
	private Vector[]					m_elementBackColors;

	/** flag to show whether there are vertex colors */
	private boolean[] 					m_bHasVertexColors;

	/**	storage of the colors of the vertices */
	private Vector[]					m_vertexColors;
	
	/** flag to show whether there are vertex textures */
	private boolean[] 					m_bHasVertexTextures;

	/**	storage of the textures of the vertices */
	private Vector[]					m_vertexTextures;
	
	/** flag to show whether there are element textures */
	private boolean[] 					m_bHasElementTextures;

	/**	storage of the textures of the sub elements */
	private Vector[]					m_subElementTextures;
	
	/**	storage of the vector fields of the sub elements */
	private Vector[][]					m_vectorFields;
	
	/**
	 * Number of vector fields per set, fixed in reset; the arrays in m_vectorFields and
	 * m_vectorFieldType are sized by it.
	 */
	private int[]						m_numVectorFields;
	
	/** storage of basedOn indices of vector fields */
	private int[][]						m_vectorFieldType;
	
	/** Ring buffer of the texture coordinates of the last dividing steps,
	 * used for calculating the texture coordinate of a newly constructed vertex.
	 */
	private PdVector[]					m_tmpTexCoord;
	
	/**	The global indices of the vertices the m_tmpTexCoord fields are assigned to*/
	private PiVector					m_tmpTexIndices;
	
	/** Next index in m_tmpTexCoord and m_tmpTexIndices to write to*/
	private int							m_nextTmpTexIndex;
	 	  
	/**	A tree of the elements of the two element sets for increasing speed*/
    private PnTree 						m_octTree;
	  
	/**	 nextEl was not yet called flag (for fractionize option) */
	private boolean						m_nextElNotCalled = false;
	
	/** list to save geometries in for cancelling the operation */
	protected Vector					m_cancelUpdateList;
	/**
	 * Geometries registered through addGeomToRemoveList; cancel removes each of them from every
	 * display it is shown in.
	 */
	protected Vector					m_cancelRemoveList;
	
	/**
	 * Number of element sets the per-set storage is sized for. init compares it with
	 * m_elSet.length and skips reallocation when they match, and the per-set loops in reset and
	 * intersect run over this count.
	 */
	private int							m_numElSets = 0;
	/**
	 * Scratch fields shared by checkOrder, divideElement, the divideInto methods and addVertex in
	 * place of locals. Their values are only valid within one call: nested calls, such as
	 * divideIntoFour calling divideIntoThree and divideIntoTwo, or divideIntoThree falling back to
	 * divideIntoTwo, overwrite them, so a caller must reread anything it needs after such a call.
	 */
	private double m_cocL;
	private double m_coDistL;
	private double m_coDistL0;
	private double m_coDistL1;
	private PiVector[] m_coSubElementL;
	/**
	 * Per set, the number of ends of the overlapping part of both intersection segments that come
	 * from the other set's segment. It is 0 when the overlap is the set's own segment, 1 when one
	 * end is its own point m_indS and the other is the other set's point m_indF, and 2 when both
	 * ends come from the other set.
	 */
	private int[] m_nof;
	/**
	 * Index, 0 or 1, of the set's own segment end that bounds the overlap when m_nof is 1.
	 */
	private int[] m_indS;
	/**
	 * Index, 0 or 1, of the other set's segment end that bounds the overlap when m_nof is 1.
	 */
	private int[] m_indF;
	private int m_elIndexL;
	private int m_localIndexL;
	private int m_elSizeL;
	private PiVector m_elementL;
	private PiVector m_subElementL;
	private PiVector m_oldElementL;
	private PdVector[] m_texL;
	private int m_vL0;
	private int m_vL1;
	private int m_vL2;
	private int m_oldElIndexL;
	private int m_localSubIndexL;
	private int m_oldElSizeL;
	private int m_newSubElIndexL;
	private int m_newElIndexL;
	private int m_numNewElementsL;
	private int m_subElIndexL;
	private int m_newSubElementL1;
	private int m_newSubElementL2;
	private int m_numSubDivisionsL;
	private int m_sdSizeL;
	private int m_indexL;
	private double m_blendL0;
	private double m_blendL1;
	private double m_distL0;
	private double m_distL1;
	private double m_blendL2;
	private double m_distL2;
	private PiVector m_divisionPointsL;
	private PiVector m_edgeL0;
	private PiVector m_edgeL1;
	private Vector m_edgeSubDivisionL; 
	private PdVector m_texL0;
	private PdVector m_texL1;
	private double m_nLenL0;
	private double m_nLenL1;
	private PdVector m_vertexL0;
	private PdVector m_vertexL1;
	private PdVector m_vertexL2;
	private PdVector m_nL0;
	private PdVector m_nL1;
	private PdVector m_vectorL;


    
  /**
   * Creates the cancel lists and the cut and fractionize flags for exactly two sets. init runs
   * here only when the object is exactly this class, and with no geometries set yet it stops right
   * after super.init.
   */
  public PwIntersectElementSet() {
    super(PsConfig.getMessage(48008));
	m_cancelUpdateList = new Vector();
	m_cancelRemoveList = new Vector();
    m_bFractionize    = new boolean[2];
    m_bCutElements = new boolean[2];
    if (getClass() == PwIntersectElementSet.class) init();
  }

	/**
	 * Only passes the title on; the cancel lists and flag arrays created by the no-argument
	 * constructor are not set up here.
	 */
	public PwIntersectElementSet(String titel){
		super(titel);
	}
	/**
	 * Registers an element set so that cancel can restore it. The first registration stores the
	 * pair {snapshot clone, live geometry}; later calls for the same object, compared by identity,
	 * keep the first snapshot.
	 */
	protected void addGeomToUpdateList(PgElementSet geom){
		int ll = m_cancelUpdateList.size();
		int index = -1;
		for (int i = 0; i < ll; i++){
			if (((PgElementSet[])m_cancelUpdateList.elementAt(i))[1] == geom){
				index = i;
				break;
			}
		}
		if (index == -1){
			PgElementSet[] g = new PgElementSet[2];
			g[1] = geom;
			// The clone is taken at registration time, so the snapshot holds the state from before
			// any change that follows.
			g[0] = (PgElementSet)(geom.clone());
			m_cancelUpdateList.addElement(g);		
		}
	}	
	protected void addGeomToRemoveList(PgGeometry geom){
		m_cancelRemoveList.addElement(geom);
	}
	/**
	 * Undoes the workshop. Each registered element set gets its snapshot copied back, name
	 * included, and is updated, and each geometry added through addGeomToRemoveList is removed
	 * from all of its displays; then the workshop closes. With both lists empty, only the
	 * inherited cancel runs.
	 */
	public void cancel(){
		int nug = m_cancelUpdateList.size();	
		int nrg = m_cancelRemoveList.size();	
		if (nug == 0 && nrg == 0){
			super.cancel();
			return;
		}
		PgElementSet[] g;
		PgGeometry g1;
		for (int i = 0; i < nug; i++){
			g = (PgElementSet[])m_cancelUpdateList.elementAt(i);
			g[1].copy(g[0]);
			g[1].setName(g[0].getName());
			g[1].update(g[1]);
		}
		for (int i = 0; i < nrg; i++){
			g1 = (PgGeometry)m_cancelRemoveList.elementAt(i);
			Vector displays = g1.getDisplayList();
			int numDisp = displays.size();
			for (int k = 0; k < numDisp; k++){
				PvDisplay disp = (PvDisplay)displays.elementAt(k);
				disp.removeGeometry(g1);
				disp.update(disp);
			}
		}		
				
		close();
	}	
  /**
   * Initializes the storage for all element sets.
   */
  public void init() {
	super.init();
	// Stops early when no geometries are set yet, or when storage already exists for the same
	// number of sets; in the latter case the old lists are kept and reset clears them.
	if (m_elSet == null) return;
    if (m_elSet.length == m_numElSets) return;
    m_numElSets = m_elSet.length;
    m_subElements = new Vector[m_numElSets];
    m_currentIndex = new int[m_numElSets];
    m_subIndices = new Vector[m_numElSets];
    m_vertexLaysOnEdge = new Vector[m_numElSets];
    m_edgeSubdivision = new Vector[m_numElSets];
    m_normals = new Vector[m_numElSets];
	m_polygonSetXEdges = new Vector[m_numElSets];
    m_elementColors = new Vector[m_numElSets];
    m_bHasElementColors = new boolean[m_numElSets];
    m_elementBackColors = new Vector[m_numElSets];
    m_bHasElementBackColors = new boolean[m_numElSets];
    m_vertexColors = new Vector[m_numElSets];
    m_bHasVertexColors = new boolean[m_numElSets];
    m_subElementTextures = new Vector[m_numElSets];
    m_bHasElementTextures = new boolean[m_numElSets];
    m_vertexTextures = new Vector[m_numElSets];
    m_bHasVertexTextures = new boolean[m_numElSets];
	m_vectorFields = new Vector[m_numElSets][];
    m_numVectorFields = new int[m_numElSets];
	m_vectorFieldType = new int[m_numElSets][];
	m_vertices = new Vector[m_numElSets];
	m_numVertices = new int[m_numElSets];
    for (int elSetNr = 0; elSetNr < m_numElSets; elSetNr++){
	    // Each set is passed to PwCleanMesh.collapseEdges with tolerance 1e-10 while its storage
	    // is created.
	    PwCleanMesh.collapseEdges(m_elSet[elSetNr], 
    			                  1e-10);
		m_subElements[elSetNr] = new Vector();
		m_subIndices[elSetNr] = new Vector();
		m_vertexLaysOnEdge[elSetNr] = new Vector();
		m_edgeSubdivision[elSetNr] = new Vector();
		m_normals[elSetNr] = new Vector();
		m_polygonSetXEdges[elSetNr] = new Vector(); 
		m_elementColors[elSetNr] = new Vector();
		m_elementBackColors[elSetNr] = new Vector();
		m_vertexColors[elSetNr] = new Vector();
		m_subElementTextures[elSetNr] = new Vector();
		m_vertexTextures[elSetNr] = new Vector();
	}
	m_polygonSetEdges = new Vector();
	m_polygonSetVertices = new Vector();
	// Ring buffer of eight texture coordinates keyed by vertex index, with m_nextTmpTexIndex as
	// the write position. storeElementTexture and addVertex write into it and getSubElTex reads
	// the newest match, so only the last eight entries can be found.
	m_nextTmpTexIndex = 0;
	m_tmpTexCoord = new PdVector[8];
	m_tmpTexIndices = new PiVector(8);
	// Working vectors reused by checkOrder and by the interior form of addVertex; addVertex may
	// replace m_vectorL by a fresh copy.
	m_nL0 = new PdVector(3);
	m_nL1 = new PdVector(3);
	m_vectorL = new PdVector(3);
  }

  /**
   * Stores sub elements, vertices, colors, textures and vector fields of the element sets.
   */
  public void reset() {
	super.reset();
	// m_polygonSet is created once, with the vertex dimension of the first set, and then reused by
	// later resets. The tree is built only for two or more sets, and the sub-triangle normals
	// below are only stored then.
	if (m_polygonSet == null) m_polygonSet = new PgPolygonSet(m_elSet[0].getDimOfVertices());
	if (m_numElSets > 1) 
		m_octTree = new PnTree(m_elSet[0],
				               m_elSet[1]);
	PiVector[] elements;
	PiVector element;
	PiVector subEl;
	PiVector subElements;
	PiVector treeEl;
	PdVector[][] tex;
	PdVector[] t;
	PdVector[] vertexTex;
	PgVectorField vf;
    PdVector cr = new PdVector(3);
    PdVector sub1 = new PdVector(3);
	PdVector sub2 = new PdVector(3);
	PdVector normal;
    
	m_polygonSetEdges.removeAllElements();
	for (int elSetNr = 0; elSetNr < m_numElSets; elSetNr++){
		int nextSubElIndex = 0;
	    m_subElements[elSetNr].removeAllElements();
	    m_subIndices[elSetNr].removeAllElements();
	    m_vertexLaysOnEdge[elSetNr].removeAllElements();
	    m_edgeSubdivision[elSetNr].removeAllElements();
	    m_normals[elSetNr].removeAllElements();
	    m_polygonSetXEdges[elSetNr].removeAllElements(); 
	    m_elementColors[elSetNr].removeAllElements();
	    m_elementBackColors[elSetNr].removeAllElements();
	    m_vertexColors[elSetNr].removeAllElements();
    	m_subElementTextures[elSetNr].removeAllElements();
    	m_vertexTextures[elSetNr].removeAllElements();
    
		int noe = m_elSet[elSetNr].getNumElements();
	    elements = m_elSet[elSetNr].getElements();
		
	    // store all subElements (and their parent elements) of the given
	    // element set as smallest triangles
	    // (with common neighbourhood recognition) after end of loop
		int elSize;
		// A polygon with n corners becomes n-2 fan triangles (v0, v[j+1], v[j+2]), each with the
		// parent polygon index in slot 3, and the parent's list in m_subIndices holds their
		// indices in fan order. Example: polygon 5 = (10,11,12,13), with eight earlier
		// sub-triangles, yields (10,11,12,5) and (10,12,13,5) and the list (8,9). The splitting
		// and rebuilding steps rely on this fan order.
		for (int i = 0; i < noe; i++){
			element = elements[i];
			elSize = element.getSize();
			subElements = new PiVector(elSize-2);
			for (int j = 0; j < elSize - 2; j++){
			    subEl = new PiVector(element.m_data[0],
			    				     element.m_data[j+1],
			    					 element.m_data[j+2],
			    					 i);
				// Only with two sets: the triangle without its parent slot goes into the tree and
				// gets a normal, so tree entries and m_normals share the sub-triangle index.
				if (m_numElSets > 1){
				    treeEl = new PiVector(element.m_data[0],
	   				                      element.m_data[j+1],
	   				                      element.m_data[j+2]);
	   				m_octTree.addElement(elSetNr,
	   			 			             treeEl);
				    normal = new PdVector(3);
					// The normal is the sum of the three corner cross products; for a flat
					// triangle each of them equals twice the area vector, so normalizing gives the
					// unit normal. A zero sum falls back to the parent polygon's element normal,
					// or to a zero vector when the set has none.
					for (int k = 0; k < 3; k++){
					    sub1.sub(m_elSet[elSetNr].getVertex(subEl.m_data[(k+1)%3]),
					             m_elSet[elSetNr].getVertex(subEl.m_data[k]));
                        sub2.sub(m_elSet[elSetNr].getVertex(subEl.m_data[(k+2)%3]),
                                 m_elSet[elSetNr].getVertex(subEl.m_data[(k+1)%3]));
                        cr.cross(sub1, sub2);
						normal.add(cr);
					}
					if (!normal.normalize()) {
						if (m_elSet[elSetNr].hasElementNormals()) 
							normal.copy(m_elSet[elSetNr].getElementNormal(i));
						else
							normal = new PdVector(0.0, 0.0, 0.0);
					}
					m_normals[elSetNr].addElement(normal);
				}
			    m_subElements[elSetNr].addElement(subEl);
				// nextSubElIndex runs across all polygons of the set, so sub-triangle indices
				// equal positions in m_subElements.
				subElements.m_data[j] = nextSubElIndex;
				nextSubElIndex += 1;
		    }
			m_subIndices[elSetNr].addElement(subElements);
		}

		// store all subElement colors in subElementColors Vector
		m_bHasElementColors[elSetNr] = m_elSet[elSetNr].hasElementColors();
		// Element colors stay per parent polygon, indexed like m_subIndices; the split methods
		// append a copy of the parent color for each new polygon.
		if (m_bHasElementColors[elSetNr]) {
			for (int i = 0; i < noe; i++)
				m_elementColors[elSetNr].addElement(m_elSet[elSetNr].getElementColor(i));
		}
    
		// store all subElement backface colors in subElementBackColors Vector
		m_bHasElementBackColors[elSetNr] = m_elSet[elSetNr].hasElementBackColors();
		if (m_bHasElementBackColors[elSetNr]) {
			for (int i = 0; i < noe; i++)
				m_elementBackColors[elSetNr].addElement(m_elSet[elSetNr].getElementBackColor(i));
		}
		// store all subElement textures in subElementTextures Vector
		m_bHasElementTextures[elSetNr] = m_elSet[elSetNr].hasElementTextures();
		// Element textures are expanded per sub-triangle in the same fan order, so entry k holds
		// the three texture coordinates of sub-triangle k, using the same PdVector objects
		// returned by getElementTextures.
		if (m_bHasElementTextures[elSetNr]){
			tex = m_elSet[elSetNr].getElementTextures();
			for (int i = 0; i < noe; i++){
				elSize = elements[i].getSize();
				for (int j = 0; j < elSize - 2; j++){
				    t = new PdVector[3];
				    t[0] = tex[i][0];
				    t[1] = tex[i][j+1];
				    t[2] = tex[i][j+2];
	 			    m_subElementTextures[elSetNr].addElement(t);
				}
			}
		}
    
		int nov = m_elSet[elSetNr].getNumVertices();
		m_numVertices[elSetNr] = nov;
	    m_vertices[elSetNr] = new Vector();
	    // The tree receives the same Vector object that this loop fills and that addVertex later
	    // extends.
	    if (m_numElSets > 1)
	    	m_octTree.setVertices(elSetNr,
	    					      m_vertices[elSetNr]);
		for (int i = 0; i < nov; i++){
			m_vertices[elSetNr].addElement(m_elSet[elSetNr].getVertex(i));
			// Every mesh vertex starts on no edge, marked (-1,-1), and with an empty list of
			// division points; these lists are indexed by vertex number and grow in step with
			// m_vertices.
			PiVector edge= new PiVector(-1, -1);
		    m_vertexLaysOnEdge[elSetNr].addElement(edge);
		    Vector subDivisions = new Vector();
		    m_edgeSubdivision[elSetNr].addElement(subDivisions);
		}
    
		// store all vertex colors from the parent element set
		m_bHasVertexColors[elSetNr] = m_elSet[elSetNr].hasVertexColors();
		if (m_bHasVertexColors[elSetNr]) {
			for (int i = 0; i < nov; i++)
				m_vertexColors[elSetNr].addElement(m_elSet[elSetNr].getVertexColor(i));
		}
	
		// store all vertex textures from the parent element set
		m_bHasVertexTextures[elSetNr] = m_elSet[elSetNr].hasVertexTextures();
		if (m_bHasVertexTextures[elSetNr]) {
			vertexTex = m_elSet[elSetNr].getVertexTextures();
			for (int i = 0; i < nov; i++)
				m_vertexTextures[elSetNr].addElement(
					PdVector.copyNew(vertexTex[i]));
		}
	
		// Vector fields are kept per field. Element-based ones (basedOn 1) hold one vector per
		// polygon and vertex-based ones (basedOn 0) one per vertex; a field with any other basedOn
		// value keeps an empty list.
		m_numVectorFields[elSetNr] = m_elSet[elSetNr].getNumVectorFields();
	    m_vectorFields[elSetNr] = new Vector[m_numVectorFields[elSetNr]];
		m_vectorFieldType[elSetNr] = new int[m_numVectorFields[elSetNr]];
		for (int i = 0; i < m_numVectorFields[elSetNr]; i++){
			vf = m_elSet[elSetNr].getVectorField(i);
			m_vectorFieldType[elSetNr][i] = vf.getBasedOn();
			m_vectorFields[elSetNr][i] = new Vector();
			// 1: based on elements, 0: based on vertices
			if (m_vectorFieldType[elSetNr][i] == 1)
				for (int j = 0; j < noe; j++)
					m_vectorFields[elSetNr][i].addElement(vf.getVector(j));
			else
			if (m_vectorFieldType[elSetNr][i] == 0)
				for (int j = 0; j < nov; j++)
					m_vectorFields[elSetNr][i].addElement(vf.getVector(j));
		}
	}
  }

  /**
   * Sets the two element sets to intersect.
   */
  public void setGeometries(PgElementSet elSet0, PgElementSet elSet1) {
	// Always creates a two-slot array. Passing the same object twice intersects it with its own
	// clone and sets the self-intersection flag, which makes intersect skip pairs where both
	// triangles have two vertices in the other's plane; reset then fills the working storage.
	m_elSet = new PgElementSet[2];
	m_elSet[0] = elSet0;
  	if (elSet0 != elSet1)
	  m_elSet[1] = elSet1;
  	else{
  	  m_elSet[1] = (PgElementSet)elSet1.clone();
	  m_bSelfIntersection = true;
  	}
	reset();
  }

  /**
   * Returns the polygon set created by the first reset and filled by intersect; its contents are
   * only meaningful after intersect.
   */
  public PgPolygonSet getIntersection() {
      return m_polygonSet;
  }
    

  /**
   * Marks one set for having the intersection inserted into its mesh, and turns fractionizing off
   * for that set.
   */
  public void breakElements(int elSetNr, boolean br) {
      m_bCutElements[elSetNr] = br;
      m_bFractionize[elSetNr] = false;
  }
  /**
   * Shorthand acting on set 0 only.
   */
  public void breakElements(boolean br) {
	  m_bCutElements[0] = br;
      m_bFractionize[0] = false;
  }
  /**
   * Cutting along the intersection needs the intersection edges inside the mesh, so enabling it
   * also enables breaking; disabling it leaves the break flag as it is.
   */
  public void cutAlongIntersection(int elSetNr, boolean cut){
      m_bFractionize[elSetNr] = cut;
      if (cut) 
      	m_bCutElements[elSetNr] = true;
  }

  public void cutAlongIntersection(boolean cut){
      m_bFractionize[0] = cut;
      if (cut) 
      	m_bCutElements[0] = true;
  }

  /**
   * Advances the pair cursor. Set 0's index runs fastest; after its last sub-triangle it resets to
   * 0 and set 1's index advances. Sizes are read on each call, so sub-triangles appended by
   * splitting are visited too. Returns false after the last pair, leaving set 0's index at 0.
   * Example with 2 and 3 sub-triangles: (0,0), (1,0), (0,1), (1,1), (0,2), (1,2), then false.
   */
  private boolean nextEl(){
	  // Any advance ends a retry of the current pair that checkOrder started by returning true
	  // without moving on.
	  m_nextElNotCalled = false;
  	  if (m_currentIndex[0] < m_subElements[0].size()-1) {
  		  m_currentIndex[0]++;
	      return true;
  	  }else{
  	  	  m_currentIndex[0] = 0;
  		  if (m_currentIndex[1] < m_subElements[1].size()-1){
  		  	  m_currentIndex[1]++;
  	          return true;
  		  }
  	  }
  	  return false;
  }
	   

  /**
   * Runs the pair loop, then conformizes each set marked for cutting, then fills m_polygonSet. It
   * needs two sets and the tree built by reset, since compare is called without a check. Each pass
   * either skips a pair through nextEl or lets checkOrder decide, and checkOrder may return true
   * without advancing so that the same pair is tested again after a split.
   */
  public void intersect() {
    //for each sub element of set one perform check with all sub elements of
    // set two for intersection via the normal of the first set and checking
    // if for all three vertices of both sets the distance to the plane
    // in normal direction of the other set through the other triangle are both
    // smaller/unequal or larger/unequal zero .
	// construct new sub element if cut interval found.
	m_currentIndex[0] = 0;
    m_currentIndex[1] = 0;
	PdVector[] dist = new PdVector[2];
	PdVector[][] vertices = new PdVector[2][];
    PdVector[] normal = new PdVector[2];
    PdVector[] normalA = new PdVector[2];
	PdVector[][] point = new PdVector[2][2];
	for (int i = 0; i < 2; i++){
	    dist[i] = new PdVector(3);
		vertices[i] = new PdVector[3];
		normalA[i] = new PdVector(3);
		point[0][i] = new PdVector(3);
		point[1][i] = new PdVector(3);
	}
	int[] numPosDist = new int[2];
	int[] numNegDist = new int[2];
	int[] numZeroDist = new int[2];
	int[] index = new int[2];
	double[] eps = new double[2];
	double[] c = new double[2];
    PdVector cr = new PdVector(3);
    PdVector sub1 = new PdVector(3);
    PdVector sub2 = new PdVector(3);
	PiVector[] subEl = new  PiVector[2];
	boolean[][] isVertex = new boolean[2][2];
	boolean notReady = true;
    
    while (notReady){
	    // Pairs that the tree's compare does not report go straight to nextEl without any
	    // geometric test.
	    if (m_octTree.compare(0,
	 		                  m_currentIndex[0],
	 			              1,
	 			              m_currentIndex[1])){
			for (int i = 0; i < 2; i++){
			    numPosDist[i] = 0;
			    numNegDist[i] = 0;
			    numZeroDist[i] = 0;
			    subEl[i] = ((PiVector)m_subElements[i].elementAt(m_currentIndex[i]));
		    	for (int j=0; j < 3; j++) vertices[i][j] = ((PdVector)m_vertices[i].elementAt(subEl[i].m_data[j]));
			    // Tolerance per triangle: one ten-thousandth of its perimeter, so sides 3, 4 and 5
			    // give 0.0012. It is used below to snap computed points onto corners of the other
			    // set's triangle.
			    eps[i] = (PdVector.dist(vertices[i][0], vertices[i][1])
			    		+  PdVector.dist(vertices[i][0], vertices[i][2])
			    		+  PdVector.dist(vertices[i][1] ,vertices[i][2]))/10000.0;
		        // The normal is recomputed from the current, possibly already split, triangle as
		        // the sum of its three corner cross products; if that sum cannot be normalized,
		        // the normal stored for this sub-triangle in reset is used instead.
		        sub1.sub(vertices[i][1], vertices[i][0]);
		        sub2.sub(vertices[i][2], vertices[i][0]);
		        normalA[i].cross(sub1, sub2);
			    sub1.sub(vertices[i][2], vertices[i][1]);
			    sub2.sub(vertices[i][0], vertices[i][1]);
			    cr.cross(sub1, sub2);
		        normalA[i].add(cr);
			    sub1.sub(vertices[i][0], vertices[i][2]);
			    sub2.sub(vertices[i][1], vertices[i][2]);
			    cr.cross(sub1, sub2);
		        normalA[i].add(cr);
		        normal[i] = ((PdVector)m_normals[i].elementAt(m_currentIndex[i]));
				if (normalA[i].normalize()) normal[i] = normalA[i];
				// c is the plane offset, so dot(normal, x) - c is the signed distance of x to the
				// triangle's plane.
				c[i] = PdVector.dot(normal[i], vertices[i][0]);
			}
			for (int i = 0; i < 3; i++){
				for (int j = 0; j < 2; j++){
				    // dist[j] holds the signed distances of set j's three vertices to the plane of
				    // the other set's triangle. Values within 1e-10 count as zero and are set to
				    // exactly 0.0, which the == 0.0 and != 0.0 tests below rely on.
				    dist[j].m_data[i] = PdVector.dot(normal[1-j], vertices[j][i])-c[1-j];
	 	            if (dist[j].m_data[i] > 1e-10) numPosDist[j]++;
	   	            else if (dist[j].m_data[i] < -1e-10) numNegDist[j]++;
	   	            else{
	   	  		        numZeroDist[j]++;
	   	  		        dist[j].m_data[i] = 0.0;
	   	  	        }
			    }
			}
	    
			// no intersection if all vertices of one sub element lie on the same
			// side of the plane of the other or all lie within that plane
			if (numPosDist[0] == 3
				|| numPosDist[1] == 3
				|| numNegDist[0] == 3
				|| numNegDist[1] == 3
				|| numZeroDist[0] == 3
				|| numZeroDist[1] == 3){
				notReady = nextEl();	
				continue;
			}
			 
	        // A single vertex in the plane with the other two on one side means the triangles can
	        // only touch at that vertex, so the pair is skipped.
	        if ( (numZeroDist[0] == 1 && (numPosDist[0] == 2 || numNegDist[0] == 2))
				|| (numZeroDist[1] == 1 && (numPosDist[1] == 2 || numNegDist[1] == 2))){
				notReady = nextEl();
				continue;
		    }

			// For a mesh intersected with its own clone, a pair where each triangle has two
			// vertices in the other's plane is skipped; both triangles then have an edge on the
			// line where the planes meet.
			if (m_bSelfIntersection 
			 && numZeroDist[0]  == 2
			 && numZeroDist[1]  == 2){
			 	notReady = nextEl();
			   	continue;
			}
		
			// find intersection (per set) of intersection line with edge of triangle set
			for (int i = 0; i < 2; i++){
	           	isVertex[i][0] = false;
		    	isVertex[i][1] = false;
	        	if (numPosDist[i] == 2){
			    	if (dist[i].m_data[0] < 0.0) index[i] = 0;
					else if (dist[i].m_data[1] < 0.0) index[i] = 1;
			    	else index[i] = 2;
	        	    // An end on edge (a, b), whose distances da and db have opposite signs, is
	        	    // da/(da-db)*b + db/(db-da)*a. Example: da = -1 and db = 3 give weights 0.25
	        	    // on b and 0.75 on a, a quarter of the way from a to b, where the distance
	        	    // 0.75*(-1) + 0.25*3 is zero.
	        	    point[i][0] = PdVector.blendNew(dist[i].m_data[(index[i])]/(dist[i].m_data[(index[i])]
			                                  -dist[i].m_data[(index[i]+1)%3]), vertices[i][(index[i]+1)%3],
			                                    dist[i].m_data[(index[i]+1)%3]/(dist[i].m_data[(index[i]+1)%3]
			    								  -dist[i].m_data[(index[i])]),vertices[i][(index[i])]);
			        point[i][1] = PdVector.blendNew(dist[i].m_data[(index[i])]/(dist[i].m_data[(index[i])]
			            					      -dist[i].m_data[(index[i]+2)%3]), vertices[i][(index[i]+2)%3],
			    				                dist[i].m_data[(index[i]+2)%3]/(dist[i].m_data[(index[i]+2)%3]
			    				    			  -dist[i].m_data[(index[i])]),vertices[i][(index[i])]);
				}else if (numNegDist[i] == 2){
					if (dist[i].m_data[0] > 0.0) index[i] = 0;
					else if (dist[i].m_data[1] > 0.0) index[i] = 1;
					else index[i] = 2;
					point[i][0] = PdVector.blendNew(dist[i].m_data[(index[i])]/(dist[i].m_data[(index[i])]
												    - dist[i].m_data[(index[i]+1)%3]), vertices[i][(index[i]+1)%3],
												      dist[i].m_data[(index[i]+1)%3]/(dist[i].m_data[(index[i]+1)%3]
												      - dist[i].m_data[(index[i])]),vertices[i][(index[i])]);
					point[i][1] = PdVector.blendNew(dist[i].m_data[(index[i])]/(dist[i].m_data[(index[i])]
					                                - dist[i].m_data[(index[i]+2)%3]), vertices[i][(index[i]+2)%3],
												      dist[i].m_data[(index[i]+2)%3]/(dist[i].m_data[(index[i]+2)%3]
													   - dist[i].m_data[(index[i])]),vertices[i][(index[i])]);
				}else if (numZeroDist[i] == 1){
					if (dist[i].m_data[0] == 0.0) index[i] = 0;
					else if (dist[i].m_data[1] == 0.0) index[i] = 1;
					else index[i] = 2;
					// This end is the stored vertex object itself, not a copy, which is why the
					// snapping step below never writes into corner ends.
					point[i][0] = vertices[i][index[i]];
					isVertex[i][0] = true;
					point[i][1] = PdVector.blendNew(dist[i].m_data[(index[i]+1)%3]/(dist[i].m_data[(index[i]+1)%3]
											          - dist[i].m_data[(index[i]+2)%3]), vertices[i][(index[i]+2)%3],
											          dist[i].m_data[(index[i]+2)%3]/(dist[i].m_data[(index[i]+2)%3]
												      - dist[i].m_data[(index[i]+1)%3]), vertices[i][(index[i]+1)%3]);
			  
				}else{
					if (dist[i].m_data[0] != 0.0) index[i] = 0;
					else if (dist[i].m_data[1] != 0.0) index[i] = 1;
					else index[i] = 2;
					point[i][0] = vertices[i][(index[i]+1)%3];
					isVertex[i][0] = true;
					point[i][1] = vertices[i][(index[i]+2)%3];
					isVertex[i][1] = true;
				}
			}
			// check within or out of epsilon bounds and eliminate difference
			for (int i = 0; i < 2; i++){
				for (int j= 0; j < 2; j++){
					if (isVertex[i][j]) continue;
					for (int k = 0; k < 2; k++){
						if (isVertex[1-i][k]){
							 if (PdVector.dist(point[i][j], point[1-i][k]) < eps[i]){
								sub1.sub(point[i][j], point[1-i][k]); 
								sub2.sub(point[i][j], point[i][1-j]);
								if (PdVector.dot(sub1, sub2) >= 0.0){
									point[i][j].copy(point[1-i][k]);
								}
							}
						}    
					}
				}
			}
			// everything prepared in order to divide the sub elements.
			notReady = checkOrder(point, isVertex, index);
		}else{
			// The loop ends only when nextEl runs out of pairs, since checkOrder returns either
			// nextEl's result or true for a retry.
			notReady = nextEl();
		}
	}

	// Sets marked for cutting are rebuilt from their sub-triangles only after every pair has been
	// handled, because the pair loop indexes sub-triangles and vertices in the working lists.
	for (int elSetNr = 0; elSetNr < m_numElSets; elSetNr++){
		if (m_bCutElements[elSetNr]) conformize(elSetNr);
	}		
    // create polygons of the mesh
	int nop;
	int nopv;
	// When a set was cut, the polygon set takes that set's final vertices and the joined
	// intersection polylines from conformize, preferring set 0. Otherwise it is built from the
	// free edges collected by checkOrder, whose ends were appended one by one, and
	// PuCleanMesh.identifyVertices is called with 1e-10 on the result.
	if (m_bCutElements[0]){
	        nop = m_polygonSetXEdges[0].size();
		m_polygonSet.setNumPolygons(nop);
	        m_polygonSet.setNumVertices(m_elSet[0].getNumVertices());
		m_polygonSet.setVertices(PdVector.copyNew(m_elSet[0].getVertices()));
		for (int i = 0; i < nop; i++) m_polygonSet.setPolygon(i, (PiVector)m_polygonSetXEdges[0].elementAt(i));
	}else if (m_bCutElements[1]){
	        nop = m_polygonSetXEdges[1].size();
		m_polygonSet.setNumPolygons(nop);
	        m_polygonSet.setNumVertices(m_elSet[1].getNumVertices());
		m_polygonSet.setVertices(PdVector.copyNew(m_elSet[1].getVertices()));
		for (int i = 0; i < nop; i++) m_polygonSet.setPolygon(i, (PiVector)m_polygonSetXEdges[1].elementAt(i));
	}else{
	        nop = m_polygonSetEdges.size();
		m_polygonSet.setNumPolygons(nop);
	        nopv = m_polygonSetVertices.size();
	        m_polygonSet.setNumVertices(nopv);
		for (int i = 0; i < nopv; i++) m_polygonSet.setVertex(i, (PdVector)m_polygonSetVertices.elementAt(i));
		for (int i = 0; i < nop; i++) m_polygonSet.setPolygon(i, (PiVector)m_polygonSetEdges.elementAt(i));
		//  eliminate double vertices
		PuCleanMesh.identifyVertices(m_polygonSet, 1.0E-10);
	}
	m_polygonSet.setGlobalPolygonColor(new Color(255, 0, 0));
	m_polygonSet.showVertices(false);
  }


  /**
   * Decides how the two crossing segments overlap on the line where both planes meet, and applies
   * the result. Both segments are projected onto a unit direction: set 0's segment spans [0,
   * m_coDistL] and set 1's ends sit at m_coDistL0 and m_coDistL1. Returns nextEl's result when the
   * segments do not overlap or after the splits are done, and true without advancing when the same
   * pair must be retested after a split. m_currentIndex must name the two sub-triangles tested in
   * intersect.
   */
  private boolean checkOrder(PdVector[][] point,
		                     boolean[][] isVertex,
		                     int[] ind){
	// The direction is taken from set 0's segment; if that cannot be normalized, set 1's segment
	// is used, and if that fails too the pair is skipped.
	m_vectorL.sub(point[0][1], point[0][0]);
	if (!m_vectorL.normalize()){
		m_vectorL.sub(point[1][1], point[1][0]);
		if (!m_vectorL.normalize()) return nextEl();
		// Turns the fallback direction so that it does not point against set 0's end-to-end
		// vector.
		if (PdVector.dot(PdVector.subNew(point[0][1], point[0][0]), m_vectorL) < 0.0) m_vectorL.multScalar(-1.0);
	}
    m_cocL = PdVector.dot(m_vectorL, point[0][0]);
	m_coDistL = PdVector.dot(m_vectorL, point[0][1])-m_cocL;
	m_coDistL0 = PdVector.dot(m_vectorL, point[1][0])-m_cocL;
	m_coDistL1 = PdVector.dot(m_vectorL,
			                  point[1][1])-m_cocL;
    m_coSubElementL = new PiVector[2];
	for (int i = 0; i < 2; i++){
		m_coSubElementL[i] = (PiVector)m_subElements[i].elementAt(m_currentIndex[i]);
	}
	// Projected positions within 1e-10 of either end of set 0's segment are snapped onto that end
	// exactly, so the comparisons below can detect shared ends.
	if (Math.abs(m_coDistL0) < 1e-10) m_coDistL0 = 0.0;
	if (Math.abs(m_coDistL1) < 1e-10) m_coDistL1 = 0.0;
	if (Math.abs(m_coDistL0 - m_coDistL) < 1e-10) m_coDistL0 = m_coDistL;
	if (Math.abs(m_coDistL1 - m_coDistL) < 1e-10) m_coDistL1 = m_coDistL;
	    
	// Both of set 1's ends at or beyond the same end of set 0's segment means the segments share
	// at most one point, so nothing is inserted. Example: m_coDistL = 4 with set 1 at 5 and 7, or
	// at -2 and 0.
	if ( (m_coDistL0 >= m_coDistL && m_coDistL1 >= m_coDistL)
	  || (m_coDistL0 <= 0.0   && m_coDistL1 <= 0.0)){
		return nextEl();	
	}
	
    // classify the overlap of both intersection intervals along the common line
	    m_nof = new int[2];
	    m_indS = new int[2];
	    m_indF = new int[2];
	  // Classification by where set 1's ends fall relative to 0 and m_coDistL, filling m_nof,
	  // m_indS and m_indF for each set. Example: m_coDistL = 4, m_coDistL0 = -1 and m_coDistL1 = 2
	  // give the overlap [0, 2]; set 0 keeps its end 0 and takes set 1's end 1 (m_nof[0] = 1,
	  // m_indS[0] = 0, m_indF[0] = 1), while set 1 keeps its end 1 and takes set 0's end 0. With
	  // m_coDistL1 = 6, set 0 lies inside set 1: m_nof[0] = 0 and m_nof[1] = 2.
	  if (m_coDistL0 < 0.0){
		  if (m_coDistL1 < m_coDistL){
			    m_nof[0] = 1;
			    m_indS[0] = 0;
			    m_indF[0] = 1;
			    m_nof[1] = 1;
			    m_indS[1] = 1;
			    m_indF[1] = 0;
		  }else if (m_coDistL1 <= m_coDistL){
			    m_nof[0] = 0;
			    m_nof[1] = 1;
			    m_indS[1] = 1;
			    m_indF[1] = 0;
		  }else{
			    m_nof[0] = 0;
			    m_nof[1] = 2;
		  }
	  }else if (m_coDistL0 <= 0.0){
		  if (m_coDistL1 < m_coDistL){
			    m_nof[0] = 1;
			    m_indS[0] = 0;
			    m_indF[0] = 1;
			    m_nof[1] = 0;
		  }else if (m_coDistL1 <= m_coDistL){
			    m_nof[0] = 0;
			    m_nof[1] = 0;
		  }else{
			    m_nof[0] = 0;
			    m_nof[1] = 1;
			    m_indS[1] = 0;
			    m_indF[1] = 1;
		  }
	  }else if (m_coDistL0 < m_coDistL){
		  if (m_coDistL1 < 0.0){
			    m_nof[0] = 1;
			    m_indS[0] = 0;
			    m_indF[0] = 0;
			    m_nof[1] = 1;
			    m_indS[1] = 0;
			    m_indF[1] = 0;
		  }else if (m_coDistL1 <= 0.0){
			    m_nof[0] = 1;
			    m_indS[0] = 0;
			    m_indF[0] = 0;
			    m_nof[1] = 0;
		  }else if (m_coDistL1 < m_coDistL){
		    // Both of set 1's ends lie strictly inside (0, m_coDistL), so the overlap is set 1's
		    // whole segment.
		    m_nof[1] = 0;
			m_nof[0] = 2;
		  }else if (m_coDistL1 <= m_coDistL){
			    m_nof[0] = 1;
			    m_indS[0] = 1;
			    m_indF[0] = 0;
			    m_nof[1] = 0;
		  }else{
			    m_nof[0] = 1;
			    m_indS[0] = 1;
			    m_indF[0] = 0;
			    m_nof[1] = 1;
			    m_indS[1] = 0;
			    m_indF[1] = 1;
		  }
	  }else if (m_coDistL0 <= m_coDistL){
		  if (m_coDistL1 < 0.0){
			    m_nof[0] = 0;
			    m_nof[1] = 1;
			    m_indS[1] = 0;
			    m_indF[1] = 0;
		  }else if (m_coDistL1 <= 0.0){
			    m_nof[0] = 0;
			    m_nof[1] = 0;
		  }else{
			    m_nof[0] = 1;
			    m_indS[0] = 1;
			    m_indF[0] = 1;
			    m_nof[1] = 0;
		  }
	  }else{
		  // Set 1's end 0 lies beyond m_coDistL, so its segment runs against the direction; the
		  // cases mirror the ones above.
		  if (m_coDistL1 < 0.0){
			    m_nof[0] = 0;
			    m_nof[1] = 2; 
		  }else if (m_coDistL1 <= 0.0){
			    m_nof[0] = 0;
			    m_nof[1] = 1;
			    m_indS[1] = 1;
			    m_indF[1] = 1;
		  }else{
			    m_nof[0] = 1;
			    m_indS[0] = 1;
			    m_indF[0] = 1;
			    m_nof[1] = 1;
			    m_indS[1] = 1;
			    m_indF[1] = 1;
		  }
	  }
	// Without any cut set, the overlap is only recorded as a free edge between two new polygon-set
	// vertices, taken from set 0's segment, from mixed ends or from set 1's segment according to
	// m_nof[0]; the meshes stay untouched.
	if (!m_bCutElements[0] && !m_bCutElements[1]){
		if (m_nof[0] == 0)
			m_polygonSetEdges.addElement(new PiVector(addPolygonSetVertex(point[0][0]), addPolygonSetVertex(point[0][1])));
		else if (m_nof[0] == 1)
			m_polygonSetEdges.addElement(new PiVector(addPolygonSetVertex(point[0][m_indS[0]]),
												addPolygonSetVertex(point[1][m_indF[0]])));
		else
			m_polygonSetEdges.addElement(new PiVector(addPolygonSetVertex(point[1][0]),
												addPolygonSetVertex(point[1][1])));
	}
	int newVertex0;
	int newVertex1;
	// First pass, per cut set, for overlaps with at most one foreign end. New points on an
	// existing edge use the edge form of addVertex and points strictly inside the triangle use the
	// interior form. Each resulting intersection edge is appended to m_polygonSetXEdges in the
	// set's own vertex numbering.
	for (int i = 0; i < 2; i++){
		if (m_bCutElements[i]){
			if (m_nof[i] == 0){
				// The overlap is the existing edge (ind+1, ind+2), so no vertex is needed;
				// divideElement makes that edge a border between polygons when it was a fan
				// diagonal.
				if (isVertex[i][0] == true && isVertex[i][1] ==true){
					divideElement(i,
							      ind[i]);
					m_polygonSetXEdges[i].addElement(new PiVector(m_coSubElementL[i].m_data[(ind[i]+1)%3],
								m_coSubElementL[i].m_data[(ind[i]+2)%3]));
				}else if (isVertex[i][0] == true && isVertex[i][1] == false){
					// From corner ind to a point on the opposite edge: the point is registered on
					// that edge and the triangle is halved along the segment.
					newVertex0 = addVertex(i,
							               m_coSubElementL[i].m_data[(ind[i]+1)%3],
						                   m_coSubElementL[i].m_data[(ind[i]+2)%3],
						                   point[i][1]);
					m_polygonSetXEdges[i].addElement(new PiVector(m_coSubElementL[i].m_data[(ind[i])], newVertex0));
					divideIntoTwo(i,
							      newVertex0,
						          ind[i]);
				}else if (isVertex[i][0] == false && isVertex[i][1] == true){
					newVertex0 = addVertex(i,
							               m_coSubElementL[i].m_data[(ind[i]+1)%3],
						                   m_coSubElementL[i].m_data[(ind[i]+2)%3],
						                   point[i][0]);
					m_polygonSetXEdges[i].addElement(new PiVector(m_coSubElementL[i].m_data[(ind[i])], newVertex0));
					divideIntoTwo(i,
							      newVertex0,
						          ind[i]);
				}else{
					// Both ends lie on the two edges at corner ind, so divideIntoThree cuts off
					// the corner triangle and splits the rest.
					newVertex0 = addVertex(i,
							               m_coSubElementL[i].m_data[(ind[i])],
						                   m_coSubElementL[i].m_data[(ind[i]+1)%3],
						                   point[i][0]);
					newVertex1 = addVertex(i,
							               m_coSubElementL[i].m_data[(ind[i])],
						                   m_coSubElementL[i].m_data[(ind[i]+2)%3],
						                   point[i][1]);
					m_polygonSetXEdges[i].addElement(new PiVector(newVertex0, newVertex1)); 
					divideIntoThree(i,
							        newVertex0,
									newVertex1,
							        ind[i]);
				}
				
			}
			if (m_nof[i] == 1){
				// The own segment is an edge, but the overlap ends at the other set's point on it.
				// That point is only registered as a division of the edge and no triangle is split
				// here; conformize later splits every triangle whose edge carries division points.
				if (isVertex[i][0] == true && isVertex[i][1] == true){
					divideElement(i,
							      ind[i]);
					newVertex1 = addVertex(i,
						                   m_coSubElementL[i].m_data[(ind[i]+1)%3],
									       m_coSubElementL[i].m_data[(ind[i]+2)%3],
									       point[1-i][m_indF[i]]);
					m_polygonSetXEdges[i].addElement(new PiVector(m_coSubElementL[i].m_data[(ind[i]+1+m_indS[i])%3], newVertex1));
				}else if (isVertex[i][m_indS[i]] == true && isVertex[i][1-m_indS[i]] == false){
					// The overlap runs from corner ind to the other set's end, which lies inside
					// the triangle, so the interior point is added and the triangle is split into
					// three around it.
					newVertex1 = addVertex(i,
							               point[1-i][m_indF[i]]);
					m_polygonSetXEdges[i].addElement(new PiVector(m_coSubElementL[i].m_data[ind[i]], newVertex1));		      
					divideIntoThree(i,
				    		        newVertex1);
				}else if (isVertex[i][m_indS[i]] == false && isVertex[i][1-m_indS[i]] == true){
					// One end is the other set's point inside the triangle and the other is this
					// set's point on edge (ind+1, ind+2); divideIntoFour splits around the
					// interior point and then splits the piece holding that edge.
					newVertex0 = addVertex(i,
						                   point[1-i][m_indF[i]]);
					newVertex1 = addVertex(i,
							               m_coSubElementL[i].m_data[(ind[i]+1)%3],
						                   m_coSubElementL[i].m_data[(ind[i]+2)%3],
						                   point[i][m_indS[i]]);
					m_polygonSetXEdges[i].addElement(new PiVector(newVertex0, newVertex1)); 
					divideIntoFour(i,
							       newVertex0,
							       newVertex1,
							       ind[i]);
				}else{
					// Both own ends lie on edges, and the overlap runs from own end m_indS, on
					// edge (ind, ind+1+m_indS), to the other set's interior point. The corner
					// passed to divideIntoFour, (ind+2-m_indS)%3, is the one opposite that edge:
					// ind+2 for m_indS = 0 and ind+1 for m_indS = 1.
					newVertex0 = addVertex(i,
						                   point[1-i][m_indF[i]]);
					newVertex1 = addVertex(i,
							               m_coSubElementL[i].m_data[(ind[i])],
						                   m_coSubElementL[i].m_data[(ind[i]+1+m_indS[i])%3],
						                   point[i][m_indS[i]]);
					m_polygonSetXEdges[i].addElement(new PiVector(newVertex0, newVertex1)); 
					divideIntoFour(i,
							       newVertex0,
							       newVertex1,
							       (ind[i]+2-m_indS[i])%3);
				}
			}
		}
	} // end of 0 < 1 division

	// Second step for set 1 when set 0's whole segment lies inside set 1's, so both new points
	// come from set 0. The second point is registered against the first new point, and addVertex
	// maps that pair to the mesh edge whenever the first point lies on one.
	if (m_bCutElements[1]){
		if (m_nof[1] == 2){
			// m_coDistL0 < 0 means set 1 runs in the same direction as set 0, so set 0's end 0 is
			// the one nearer set 1's end 0.
			if (m_coDistL0 < 0.0){
				// Set 1's segment is the edge (ind+1, ind+2): point[0][0] lies on it nearer corner
				// ind+1, and point[0][1] between that new point and corner ind+2.
				if (isVertex[1][0] == true && isVertex[1][1] ==true){
					divideElement(1,
							      ind[1]);
					newVertex0 = addVertex(1,
							               m_coSubElementL[1].m_data[(ind[1]+1)%3],
						                   m_coSubElementL[1].m_data[(ind[1]+2)%3],
						                   point[0][0]);
					newVertex1 = addVertex(1,
							               m_coSubElementL[1].m_data[(ind[1]+2)%3],
						                   newVertex0,
						                   point[0][1]);
					m_polygonSetXEdges[1].addElement(new PiVector(newVertex0, newVertex1));
				}else if (isVertex[1][0] == true && isVertex[1][1] == false){
					// From corner ind, set 0's far end becomes an interior vertex and its near end
					// a division of the segment from the corner to it. Only the far point splits
					// the triangle now; the division is split in by conformize.
					newVertex0 = addVertex(1,
							               point[0][1]);
					newVertex1 = addVertex(1,
							               m_coSubElementL[1].m_data[(ind[1])],
						                   newVertex0,
						                   point[0][0]);
					m_polygonSetXEdges[1].addElement(new PiVector(newVertex0, newVertex1));
					divideIntoThree(1,
							        newVertex0);
				}else if (isVertex[1][0] == false && isVertex[1][1] == true){
					newVertex0 = addVertex(1,
							               point[0][0]);
					newVertex1 = addVertex(1,
							               m_coSubElementL[1].m_data[(ind[1])],
						                   newVertex0,
						                   point[0][1]);
					m_polygonSetXEdges[1].addElement(new PiVector(newVertex0, newVertex1));
					divideIntoThree(1,
							        newVertex0);
				}else if (!m_nextElNotCalled){
					// Both own ends lie on edges, so both of set 0's ends are inside the triangle
					// and only one is inserted now: the far end when the gap before set 0's
					// segment, -m_coDistL0, is smaller than the gap after it, m_coDistL1 -
					// m_coDistL, else the near end. Example: -1, 4 and 7 give 1 < 3, so
					// point[0][1] is inserted. Returning true with m_nextElNotCalled set retests
					// the pair against the smaller current triangle; a second arrival here before
					// nextEl skips this branch.
					if (-m_coDistL0 < m_coDistL1 - m_coDistL){
						newVertex0 = addVertex(1,
								               point[0][1]);
						divideIntoThree(1,
								        newVertex0);
					}else{
						newVertex0 = addVertex(1,
								               point[0][0]);
						divideIntoThree(1,
								        newVertex0);
					}
					m_nextElNotCalled = true;
					return true;
				}
			}else{
				// Here set 1 runs against set 0's direction, so set 0's end 0 lies nearer set 1's
				// end 1; the same cases follow with the roles of the ends swapped.
				if (isVertex[1][0] == true && isVertex[1][1] ==true){
					divideElement(1,
							      ind[1]);
					newVertex0 = addVertex(1,
							               m_coSubElementL[1].m_data[(ind[1]+1)%3],
							               m_coSubElementL[1].m_data[(ind[1]+2)%3],
							               point[0][0]);
					newVertex1 = addVertex(1,
							               m_coSubElementL[1].m_data[(ind[1]+1)%3],
										   newVertex0,
										   point[0][1]);
					m_polygonSetXEdges[1].addElement(new PiVector(newVertex0, newVertex1));
				}else if (isVertex[1][0] == true && isVertex[1][1] == false){
					newVertex0 = addVertex(1,
							               point[0][0]);
					newVertex1 = addVertex(1,
							               m_coSubElementL[1].m_data[(ind[1])],
										   newVertex0,
										   point[0][1]);
					m_polygonSetXEdges[1].addElement(new PiVector(newVertex0, newVertex1));
					divideIntoThree(1, 
							        newVertex0);
				}else if (isVertex[1][0] == false && isVertex[1][1] == true){
					newVertex0 = addVertex(1, 
							               point[0][1]);
					newVertex1 = addVertex(1,
							               m_coSubElementL[1].m_data[(ind[1])],
							               newVertex0,
							               point[0][0]);
					m_polygonSetXEdges[1].addElement(new PiVector(newVertex0, newVertex1));
					divideIntoThree(1,
							        newVertex0);
		    	}else if (!m_nextElNotCalled){
					// Same retry step with the gaps taken along the reversed segment: point[0][0]
					// is inserted when -m_coDistL1 < m_coDistL0 - m_coDistL, otherwise
					// point[0][1].
					if (-m_coDistL1 < m_coDistL0 - m_coDistL){
						newVertex0 = addVertex(1,
							                   point[0][0]);
						divideIntoThree(1,
								        newVertex0);
					}else{
						newVertex0 = addVertex(1,
							                   point[0][1]);
						divideIntoThree(1,
								        newVertex0);
					}
					m_nextElNotCalled = true;
					return true;
				}
			}
		} 
	} // end of 0 > 1 division
		
	// Step for set 0 when set 1's whole segment lies inside set 0's; m_coDistL0 < m_coDistL1 tells
	// which of set 1's ends lies nearer set 0's end 0.
	if (m_bCutElements[0]){
		if (m_nof[0] == 2){
			if (isVertex[0][0] == true && isVertex[0][1] ==true){
				divideElement(0,
						      ind[0]);
		      	// When set 1's end 0 is nearer corner ind+1, it becomes the first division of edge
		      	// (ind+1, ind+2) and end 1 is registered between it and corner ind+2; otherwise
		      	// the order is mirrored.
		      	if (m_coDistL0 < m_coDistL1){
		        	newVertex0 = addVertex(0,
		        			               m_coSubElementL[0].m_data[(ind[0]+1)%3],
		        				           m_coSubElementL[0].m_data[(ind[0]+2)%3],
		        			               point[1][0]);
		        	newVertex1 = addVertex(0,
		        			               m_coSubElementL[0].m_data[(ind[0]+2)%3],
		        				           newVertex0,
		        	      			       point[1][1]);
					m_polygonSetXEdges[0].addElement(new PiVector(newVertex0, newVertex1));
		      	}else{
		        	newVertex0 = addVertex(0,
		        			               m_coSubElementL[0].m_data[(ind[0]+1)%3],
		        				           m_coSubElementL[0].m_data[(ind[0]+2)%3],
		        			               point[1][0]);
		        	newVertex1 = addVertex(0,
		        			               m_coSubElementL[0].m_data[(ind[0]+1)%3],
		        				           newVertex0,
		        				           point[1][1]);
					m_polygonSetXEdges[0].addElement(new PiVector(newVertex0, newVertex1));
		      	}
	        }else if (isVertex[0][0] == true && isVertex[0][1] == false){
				if (m_coDistL0 < m_coDistL1){
					newVertex0 = addVertex(0,
							               point[1][1]);
					newVertex1 = addVertex(0,
							               m_coSubElementL[0].m_data[(ind[0])],
						                   newVertex0,
						                   point[1][0]);
					m_polygonSetXEdges[0].addElement(new PiVector(newVertex0, newVertex1));
					divideIntoThree(0,
							        newVertex0);
				}else{
					newVertex0 = addVertex(0,
							               point[1][0]);
					newVertex1 = addVertex(0,
							               m_coSubElementL[0].m_data[(ind[0])],
						                   newVertex0,
						                   point[1][1]);
					m_polygonSetXEdges[0].addElement(new PiVector(newVertex0, newVertex1));
					divideIntoThree(0,
							        newVertex0);
				}
			}else if (isVertex[0][0] ==false && isVertex[0][1] == true){
				if (m_coDistL0 < m_coDistL1){
					newVertex0 = addVertex(0,
							               point[1][0]);
					newVertex1 = addVertex(0,
							               m_coSubElementL[0].m_data[(ind[0])],
										   newVertex0,
										   point[1][1]);
					m_polygonSetXEdges[0].addElement(new PiVector(newVertex0, newVertex1));
					divideIntoThree(0,
							        newVertex0);
				}else{
					newVertex0 = addVertex(0,
							               point[1][1]);
					newVertex1 = addVertex(0, 
							          	   m_coSubElementL[0].m_data[(ind[0])],
							       		   newVertex0,
							       		   point[1][0]);
					m_polygonSetXEdges[0].addElement(new PiVector(newVertex0, newVertex1));
					divideIntoThree(0,
							        newVertex0);
				}
			}else if (!m_nextElNotCalled){
				// Both of set 1's ends are interior. The one farther from the middle of set 0's
				// segment, 0.5*m_coDistL, is inserted first, then the pair is retested as above.
				// Example: m_coDistL = 4 with ends at 0.5 and 2.5 gives distances 1.5 and 0.5, so
				// point[1][0] is inserted.
				if (Math.abs(m_coDistL0 - 0.5*m_coDistL) > Math.abs(m_coDistL1 - 0.5*m_coDistL)){
					newVertex0 = addVertex(0,
							               point[1][0]);
					divideIntoThree(0,
							        newVertex0);
				}else{
					newVertex0 = addVertex(0,
							               point[1][1]);
					divideIntoThree(0,
							        newVertex0);
				}
				m_nextElNotCalled = true;
				return true;				
			}
		}
	}
	// All splits for this pair are done, so the cursor moves on, which also clears
	// m_nextElNotCalled.
	return nextEl();
  }
  
    /*
     * splits the parent element of sub element "currentIndex" into two
     * elements. The affected sub elements get a new parent.
     */
   protected void divideElement(int elSetIndex,
                                int vertexIndex){
	  // vertexIndex names the corner opposite the edge that should become a polygon border. In a
	  // fan triangle (apex, a, b), the edge opposite corner 0 is already on the polygon outline,
	  // so nothing is split.
	  if (vertexIndex == 0){
		  return;
	  }
	  // The parent polygon index sits in slot 3 of the sub-triangle, and the loop finds the
	  // sub-triangle's position in the parent's fan list.
	  m_elIndexL = ((PiVector)m_subElements[elSetIndex].elementAt(m_currentIndex[elSetIndex])).m_data[3];
	  m_localIndexL = -1;
	  m_elementL = ((PiVector)m_subIndices[elSetIndex].elementAt(m_elIndexL));
      m_elSizeL = m_elementL.getSize();
      for (int i = 0; i < m_elSizeL; i++){
  	  	  if (m_elementL.m_data[i] == m_currentIndex[elSetIndex]) m_localIndexL = i;
      }
      m_newElIndexL = m_subIndices[elSetIndex].size();
      PiVector el0;
      PiVector el1;
  	  // Corner 1 is opposite the edge (b, apex) shared with the next fan triangle, so the list is
  	  // cut after the current position; when the current triangle is last, that edge closes the
  	  // outline and nothing changes. Example: list (5,6,7) with current 6: the parent keeps (5,6),
  	  // and (7) becomes a new polygon whose sub-triangle gets the new parent index.
  	  if (vertexIndex == 1){
	    if (m_localIndexL ==  m_elSizeL - 1){
	  	  return;
	    }
        el0 = new PiVector(m_localIndexL + 1);
        for (int i = 0; i < m_localIndexL + 1; i++) el0.m_data[i] = m_elementL.m_data[i];
        el1 = new PiVector (m_elSizeL-m_localIndexL-1);
        for (int i = 0; i < m_elSizeL-m_localIndexL-1; i++){
      		  	el1.m_data[i] = m_elementL.m_data[i+m_localIndexL+1];
          		((PiVector)m_subElements[elSetIndex].elementAt(m_elementL.m_data[i+m_localIndexL+1])).m_data[3] = 
                                                                                                  m_newElIndexL;
        }
	  }else{
	    // Corner 2 is opposite the edge (apex, a) shared with the previous fan triangle, so the
	    // list is cut before the current position and the current triangle moves to the new
	    // polygon; at position 0 that edge is on the outline.
	    if (m_localIndexL ==  0){
	  	  return;
	    }
        el0 = new PiVector(m_localIndexL);
        for (int i = 0; i < m_localIndexL; i++)  el0.m_data[i] = m_elementL.m_data[i];
        el1 = new PiVector (m_elSizeL-m_localIndexL);
        for (int i = 0; i < m_elSizeL-m_localIndexL; i++){
          	el1.m_data[i] = m_elementL.m_data[i+m_localIndexL];
          	((PiVector)m_subElements[elSetIndex].elementAt(m_elementL.m_data[i+m_localIndexL])).m_data[3] = 
                                                                                                   m_newElIndexL;
        }
	  }
	  // The parent index keeps the first part and the second part is appended, so the new polygon
	  // index equals the list size read earlier, matching the parent slots set above.
	  m_subIndices[elSetIndex].setElementAt(el0, m_elIndexL);
	  // The color, back color and element-based vector values below are appended for the new
	  // polygon as copies from the parent, keeping these lists indexed like m_subIndices.
	  m_subIndices[elSetIndex].addElement(el1);
      // integrate colors from the parent element
      if (m_bHasElementColors[elSetIndex]) 
    	  m_elementColors[elSetIndex].addElement(m_elementColors[elSetIndex].elementAt(m_elIndexL));
      if (m_bHasElementBackColors[elSetIndex]) 
    	  m_elementBackColors[elSetIndex].addElement(m_elementBackColors[elSetIndex].elementAt(m_elIndexL));
      for (int i = 0; i < m_numVectorFields[elSetIndex]; i++){
    	  if (m_vectorFieldType[elSetIndex][i] == 1){
    		  m_vectorFields[elSetIndex][i].addElement(PdVector.copyNew((PdVector)m_vectorFields[elSetIndex][i].elementAt(m_elIndexL)));
    	  }	  
      }
  }

    /**
     * Pushes the three texture coordinates of the current sub-triangle into the ring, keyed by the
     * corner indices of subEl. It must run before a split overwrites the corners, since
     * getSubElTex later finds the old corners' coordinates here. Each call advances the write
     * position by three modulo 8, overwriting the oldest entries.
     */
    private void storeElementTexture(int elSetIndex, PiVector subEl){
    	m_texL = (PdVector[])m_subElementTextures[elSetIndex].elementAt(m_currentIndex[elSetIndex]);
    	for (int i = 0; i < 3; i++){
    		m_tmpTexCoord[m_nextTmpTexIndex] = m_texL[i];
    		m_tmpTexIndices.m_data[m_nextTmpTexIndex] = subEl.m_data[i];
    		m_nextTmpTexIndex++;
    		if (m_nextTmpTexIndex == 8) m_nextTmpTexIndex = 0;
    	}    	
    }

    /**
     * Builds fresh texture coordinates for a sub-triangle by searching the ring from the newest
     * entry backwards for each corner; j = 0 reads slot (next - 1) mod 8. The newest entry for a
     * vertex wins, and a corner with no entry among the last eight leaves its slot null.
     */
    private PdVector[] getSubElTex(PiVector subEl){
    	PdVector[] tex = new PdVector[3];
    	for (int i = 0; i < 3; i++){
    		for (int j = 0; j < 8; j++ ){
    			if (subEl.m_data[i] == m_tmpTexIndices.m_data[(7-j+m_nextTmpTexIndex)%8]){
    				tex[i] = PdVector.copyNew(m_tmpTexCoord[(7-j+m_nextTmpTexIndex)%8]);
    				break;
    			}
    		}
    	}
		return tex;
    }
	/*
	 * divides the sub element "currentIndex" into two sub elements by inserting
	 * pointIndex on the edge opposite to vertexIndex. The new sub element is
	 * appended; the affected sub elements get a new parent.
	 */
   protected void divideIntoTwo(int elSetIndex,
		                        int pointIndex,
		                        int vertexIndex){
	 // vertexIndex is the one not lying on the edge to be broken
	  m_subElementL = (PiVector)m_subElements[elSetIndex].elementAt(m_currentIndex[elSetIndex]);
	  // m_vL0 is the corner at vertexIndex, and m_vL1 and m_vL2 are the ends of the split edge, in
	  // the triangle's cyclic order.
	  m_vL0 = m_subElementL.m_data[vertexIndex];
	  m_vL1 = m_subElementL.m_data[((vertexIndex+1)%3)];
	  m_vL2 = m_subElementL.m_data[((vertexIndex+2)%3)];
	  // The texture is pushed before the early return and before any corner is overwritten, so the
	  // old corner coordinates are in the ring for getSubElTex and for a following addVertex.
	  if (m_bHasElementTextures[elSetIndex])
		  storeElementTexture(elSetIndex, m_subElementL);
	  // A point that is already a corner leaves the triangle unchanged; addVertex can return such
	  // a point when it reuses an existing division point.
	  if (m_vL0 == pointIndex || m_vL1 == pointIndex || m_vL2 == pointIndex) return;
  	  m_oldElIndexL = m_subElementL.m_data[3];
  	  m_oldElementL = ((PiVector)m_subIndices[elSetIndex].elementAt(m_oldElIndexL));
	  m_localSubIndexL = -1;
	  m_oldElSizeL = m_oldElementL.getSize();
	  for (int i = 0; i < m_oldElSizeL; i++)
		  if (m_oldElementL.m_data[i] == m_currentIndex[elSetIndex]){
		  	  m_localSubIndexL = i;
		  	  break;
		  }
	  // New sub-triangles and polygons get the current list sizes as indices, since both are
	  // appended at the end.
	  m_newSubElIndexL = m_subElements[elSetIndex].size();
	  m_newElIndexL = m_subIndices[elSetIndex].size();
	  PiVector newSubEl;
	  PiVector newEl;
      PiVector newEl0;
      PiVector newEl1;
	  // The split edge is opposite the fan apex: the current triangle becomes (apex, a, p) and the
	  // new (apex, p, b) continues the fan. The parent list is cut after the current position,
	  // with the new triangle heading the second part and all later sub-triangles re-parented to
	  // it. Example: parent (5,6,7) split at 6 with 20 sub-triangles: the parent becomes (5,6) and
	  // the new polygon (20,7).
	  if (vertexIndex == 0){
		m_subElementL.m_data[2] = pointIndex;
		newSubEl = new PiVector(m_vL0,
				                pointIndex,
				                m_vL2,
				                m_newElIndexL);
		m_subElements[elSetIndex].addElement(newSubEl);
		newEl0 = new PiVector(m_localSubIndexL + 1);
		for (int i = 0; i < m_localSubIndexL + 1; i++)
			newEl0.m_data[i] = m_oldElementL.m_data[i];
		newEl1 = new PiVector(m_oldElSizeL - m_localSubIndexL);
		newEl1.m_data[0] = m_newSubElIndexL;
		for (int i = 1; i < m_oldElSizeL - m_localSubIndexL; i++){
			newEl1.m_data[i] = m_oldElementL.m_data[i+m_localSubIndexL];
			( (PiVector)m_subElements[elSetIndex].elementAt(
										   newEl1.m_data[i]
																							 )
									   ).m_data[3] =  m_newElIndexL;
		}   
		m_subIndices[elSetIndex].setElementAt(newEl0, m_oldElIndexL);
		m_subIndices[elSetIndex].addElement(newEl1);
	  }else if (vertexIndex == 1){
	    // The split edge is (b, apex), opposite corner 1. The current triangle keeps its first two
	    // corners with p as third, and the new triangle gets a one-triangle polygon; if the
	    // current triangle is not last, the remaining fan part becomes one more polygon at
	    // m_newElIndexL+1, with its own inherited color.
	    m_subElementL.m_data[2] = pointIndex;
		newSubEl = new PiVector(m_vL1,
				                pointIndex,
				                m_vL0,
				                m_newElIndexL);
		m_subElements[elSetIndex].addElement(newSubEl);
		newEl = new PiVector(1);
		newEl.m_data[0] = m_newSubElIndexL;
		m_subIndices[elSetIndex].addElement(newEl);
		if (m_localSubIndexL < m_oldElSizeL-1){
			newEl0 = new PiVector(m_localSubIndexL + 1);
			for (int i = 0; i < m_localSubIndexL + 1; i++)
				newEl0.m_data[i] = m_oldElementL.m_data[i];
			newEl1 = new PiVector(m_oldElSizeL - m_localSubIndexL -1);
			for (int i = 0; i < m_oldElSizeL - m_localSubIndexL -1; i++){
			    newEl1.m_data[i] = m_oldElementL.m_data[m_localSubIndexL+i+1];
			    ( (PiVector)m_subElements[elSetIndex].elementAt(
											   newEl1.m_data[i]
								  		  									 )
					 						   ).m_data[3] =  m_newElIndexL+1;
			}   
			m_subIndices[elSetIndex].setElementAt(newEl0, m_oldElIndexL);
			m_subIndices[elSetIndex].addElement(newEl1);
		    if (m_bHasElementColors[elSetIndex])
		    	m_elementColors[elSetIndex].addElement(m_elementColors[elSetIndex].elementAt(m_oldElIndexL));
		    if (m_bHasElementBackColors[elSetIndex])
		    	m_elementBackColors[elSetIndex].addElement(m_elementBackColors[elSetIndex].elementAt(m_oldElIndexL));
		}
	  }else{
		// The split edge is (apex, a), opposite corner 2. The current triangle becomes (apex, p,
		// b) and the new triangle (a, b, p) gets its own polygon; if the current triangle is not
		// first, the list is cut before it and the part from it onwards moves to polygon
		// m_newElIndexL+1.
		m_subElementL.m_data[1] = pointIndex;
		newSubEl = new PiVector(m_vL2,
				                m_vL0,
				                pointIndex,
				                m_newElIndexL);
		m_subElements[elSetIndex].addElement(newSubEl);
		newEl = new PiVector(1);
		newEl.m_data[0] = m_newSubElIndexL;
		m_subIndices[elSetIndex].addElement(newEl);
		if (m_localSubIndexL > 0){
			newEl0 = new PiVector(m_localSubIndexL);
			for (int i = 0; i < m_localSubIndexL; i++)
				newEl0.m_data[i] = m_oldElementL.m_data[i];
			newEl1 = new PiVector(m_oldElSizeL-m_localSubIndexL);
			for (int i = 0; i < m_oldElSizeL-m_localSubIndexL; i++){
			    newEl1.m_data[i] = m_oldElementL.m_data[i+m_localSubIndexL];
			    ( (PiVector)m_subElements[elSetIndex].elementAt(
											   newEl1.m_data[i]
								  		  									 )
					 						   ).m_data[3] =  m_newElIndexL+1;
			}   
			m_subIndices[elSetIndex].setElementAt(newEl0, m_oldElIndexL);
			m_subIndices[elSetIndex].addElement(newEl1);
		    if (m_bHasElementColors[elSetIndex])
		    	m_elementColors[elSetIndex].addElement(m_elementColors[elSetIndex].elementAt(m_oldElIndexL));
		    if (m_bHasElementBackColors[elSetIndex])
		    	m_elementBackColors[elSetIndex].addElement(m_elementBackColors[elSetIndex].elementAt(m_oldElIndexL));
		}
	  }
	  // integrate colors from the parent element
      if (m_bHasElementColors[elSetIndex]) 
    	  m_elementColors[elSetIndex].addElement(m_elementColors[elSetIndex].elementAt(m_oldElIndexL));
      // Together with the color added just above, this gives the polygon of the new triangle its
      // parent's colors; an extra polygon from a cut fan list got its entries inside the branch.
      if (m_bHasElementBackColors[elSetIndex]) 
    	  m_elementBackColors[elSetIndex].addElement(m_elementBackColors[elSetIndex].elementAt(m_oldElIndexL));
	  // The tree gets the changed current triangle and the new one, and the new triangle inherits
	  // the current normal, keeping tree entries and m_normals indexed like m_subElements.
	  if (m_numElSets > 1){
		  PiVector treeEl = new PiVector(m_subElementL.m_data[0],
  	 				 			         m_subElementL.m_data[1],
  	 				 			         m_subElementL.m_data[2]);
  	 	  m_octTree.setElement(elSetIndex,
  	 			 			   m_currentIndex[elSetIndex],
  	 			 			   treeEl);
  	 	  treeEl = new PiVector(newSubEl.m_data[0],
  	 				 			newSubEl.m_data[1],
  	 				 			newSubEl.m_data[2]);
  	 	  m_octTree.addElement(elSetIndex,
  	 			 			   treeEl);
	 	  m_normals[elSetIndex].addElement(m_normals[elSetIndex].elementAt(m_currentIndex[elSetIndex]));
	  }
      for (int i = 0; i < m_numVectorFields[elSetIndex]; i++){
    	  if (m_vectorFieldType[elSetIndex][i] == 1){
    		  // Element-based vector values are appended once for each polygon created by this
    		  // call, from m_newElIndexL up to the new list size: one or two copies of the
    		  // parent's value.
    		  for (int j = m_newElIndexL; j < m_subIndices[elSetIndex].size(); j++)
    			  m_vectorFields[elSetIndex][i].addElement(PdVector.copyNew((PdVector)m_vectorFields[elSetIndex][i].elementAt(m_oldElIndexL)));
    	  }	  
      }
      // Texture slots are rebuilt for both triangles from the ring, which holds the old corners
      // from storeElementTexture and any point pushed by addVertex.
      if (m_bHasElementTextures[elSetIndex]){
    	  m_subElementTextures[elSetIndex].setElementAt(getSubElTex(m_subElementL), 
    			  								        m_currentIndex[elSetIndex]);
    	  m_subElementTextures[elSetIndex].addElement(getSubElTex(newSubEl));
      }
   }

   /*
    * divides subElement into three sub elements now with common neighbourhood
    * recognition. ID pointIndex is added in the middle of three sub elements.
    * The two new elements created are added to the end of the subElements Vector.
    * The affected sub elements get a new parent.
    */
  private  void divideIntoThree(int elSetIndex, 
		                        int pointIndex){
    // pointIndex must lie inside the triangle (v0, v1, v2). The current triangle becomes (v0, v1,
    // p); new1 = (v0, p, v2) continues the fan from v0 and takes over the rest of the parent list,
    // and new2 = (p, v1, v2) forms a polygon of its own, so the parent polygon becomes three
    // polygons.
    m_subElementL = (PiVector)m_subElements[elSetIndex].elementAt(m_currentIndex[elSetIndex]);
    m_vL0 = m_subElementL.m_data[0];
    m_vL1 = m_subElementL.m_data[1];
    m_vL2 = m_subElementL.m_data[2];
    if (m_bHasElementTextures[elSetIndex])
    	storeElementTexture(elSetIndex, m_subElementL);
    // The third corner is overwritten only after storeElementTexture has saved the old
    // coordinates.
    m_subElementL.m_data[2] = pointIndex;
    m_newSubElIndexL = m_subElements[elSetIndex].size();
    m_newElIndexL = m_subIndices[elSetIndex].size();
    PiVector newSubEl = new PiVector(m_vL0,
			                         pointIndex,
			                         m_vL2,
			                         m_newElIndexL);
    m_subElements[elSetIndex].addElement(newSubEl);
    m_oldElIndexL = m_subElementL.m_data[3];
    m_oldElementL = ((PiVector)m_subIndices[elSetIndex].elementAt(m_oldElIndexL));
    m_localSubIndexL = -1;
    m_oldElSizeL = m_oldElementL.getSize();
    for (int i = 0; i < m_oldElSizeL; i++)
      if (m_oldElementL.m_data[i] == m_currentIndex[elSetIndex]){
    	  m_localSubIndexL = i;
    	  break;
      }
    // The parent list is cut after the current position; new1 heads the second part and the later
    // sub-triangles are re-parented to it. Example: parent (5,6,7), current 6, 20 sub-triangles
    // before the call: parent (5,6), new polygon (20,7), and new2 at index 21 alone in polygon
    // m_newElIndexL+1.
    PiVector newEl0 = new PiVector(m_localSubIndexL + 1);
    for (int i = 0; i < m_localSubIndexL + 1; i++)
    	newEl0.m_data[ i ] =  ((PiVector)m_oldElementL).m_data[ i ];
    PiVector newEl1 = new PiVector (m_oldElSizeL-m_localSubIndexL);
    newEl1.m_data[0] = m_newSubElIndexL;
    for (int i = 1; i < m_oldElSizeL-m_localSubIndexL; i++){
      newEl1.m_data[i] = m_oldElementL.m_data[i+m_localSubIndexL];
	  ((PiVector)m_subElements[elSetIndex].elementAt(newEl1.m_data[i])).m_data[3] = m_newElIndexL;
    }   
    m_subIndices[elSetIndex].setElementAt(newEl0, m_oldElIndexL);
    m_subIndices[elSetIndex].addElement(newEl1);
    PiVector newSubEl2 = new PiVector(pointIndex,
			                          m_vL1,
			                          m_vL2,
			                          m_newElIndexL + 1);
    m_subElements[elSetIndex].addElement(newSubEl2);
    PiVector newEl2 = new PiVector (1);
    newEl2.m_data[0] = m_newSubElIndexL + 1;
    m_subIndices[elSetIndex].addElement(newEl2);
    // Three tree entries are updated or added, for the changed current triangle and both new ones,
    // and both new ones copy the current normal.
    if (m_numElSets > 1){
    	PiVector treeEl = new PiVector(m_vL0,
    		    		               m_vL1,
    		    		               pointIndex);
    	m_octTree.setElement(elSetIndex,
	 			             m_currentIndex[elSetIndex],
	 			             treeEl);
    	treeEl = new PiVector(m_vL0,
                              pointIndex,
                              m_vL2);
    	m_octTree.addElement(elSetIndex,
    			 			 treeEl);
	    treeEl = new PiVector(pointIndex,
	    		              m_vL1,
	    		              m_vL2);
	    m_octTree.addElement(elSetIndex,
	    		             treeEl);
    	for (int i = 0; i < 2; i++)
    	m_normals[elSetIndex].addElement(m_normals[elSetIndex].elementAt(m_currentIndex[elSetIndex]));
    }
    // Two new polygons, so two copies each of the parent's element-based vector values, color and
    // back color.
    for (int i = 0; i < m_numVectorFields[elSetIndex]; i++){
  	  if (m_vectorFieldType[elSetIndex][i] == 1){
  		for (int j = 0; j < 2; j++)
  		  m_vectorFields[elSetIndex][i].addElement(PdVector.copyNew((PdVector)m_vectorFields[elSetIndex][i].elementAt(m_oldElIndexL)));
  	  }	  
    }
    // integrate colors from the parent element
    if (m_bHasElementColors[elSetIndex]) 
    	for (int i = 0; i < 2; i++)
    		m_elementColors[elSetIndex].addElement(m_elementColors[elSetIndex].elementAt(m_oldElIndexL));
    if (m_bHasElementBackColors[elSetIndex]) 
    	for (int i = 0; i < 2; i++)
    		m_elementBackColors[elSetIndex].addElement(m_elementBackColors[elSetIndex].elementAt(m_oldElIndexL));
    if (m_bHasElementTextures[elSetIndex]){
    	m_subElementTextures[elSetIndex].setElementAt(getSubElTex(m_subElementL), 
				                                      m_currentIndex[elSetIndex]);
    	m_subElementTextures[elSetIndex].addElement(getSubElTex(newSubEl));
    	m_subElementTextures[elSetIndex].addElement(getSubElTex(newSubEl2));
    }
  }

 
  /**
   * Cuts corner vertexIndex, here v0, off the current triangle along the segment from pointIndex0
   * on edge (v0, v1) to pointIndex1 on edge (v0, v2). This leaves the corner triangle (v0, p0, p1)
   * and the quad (p0, v1, v2, p1), which is split along its shorter diagonal; how the parent
   * polygon is cut depends on where the corner sits in the fan.
   */
  protected void divideIntoThree(int elSetIndex,
		                         int pointIndex0,
		                         int pointIndex1,
		                         int vertexIndex){
    m_subElementL = (PiVector)m_subElements[elSetIndex].elementAt(m_currentIndex[elSetIndex]);
	m_vL0 = m_subElementL.m_data[vertexIndex];
	m_vL1 = m_subElementL.m_data[(vertexIndex+1)%3];
	m_vL2 = m_subElementL.m_data[(vertexIndex+2)%3];
	// If p0 coincides with v0 or v1, only p1 splits anything, and it lies on edge (v2, v0),
	// opposite corner vertexIndex+1; the next check treats p1 in the same way.
	if (m_vL0 == pointIndex0 || m_vL1 == pointIndex0){
	  divideIntoTwo(elSetIndex,
			        pointIndex1,
				    (vertexIndex+1)%3);
	  return;
	}
	   
	if (m_vL0 == pointIndex1 || m_vL2 == pointIndex1){
	  divideIntoTwo(elSetIndex,
			        pointIndex0,
				    (vertexIndex+2)%3);
	  return;
	}
	if (m_bHasElementTextures[elSetIndex])
		storeElementTexture(elSetIndex, m_subElementL);
	m_newSubElIndexL = m_subElements[elSetIndex].size();
	m_newElIndexL = m_subIndices[elSetIndex].size();
	// m_numNewElementsL starts at minus the polygon count and gets the final count added at the
	// end, giving the number of polygons created, which sets how many colors and vector values are
	// appended.
	m_numNewElementsL = -m_newElIndexL;
	m_oldElIndexL = m_subElementL.m_data[3];
	m_oldElementL = ((PiVector)m_subIndices[elSetIndex].elementAt(m_oldElIndexL));
	m_oldElSizeL = m_oldElementL.getSize();
	m_localSubIndexL = -1;
    for (int i = 0; i < m_oldElSizeL; i++)
      if (m_oldElementL.m_data[i] == m_currentIndex[elSetIndex]){
      	  m_localSubIndexL = i;
    	  break;
      }  
    PiVector newSubEl1;
    PiVector newSubEl2;
	// Corner 1 or 2 is cut off: the current triangle keeps one quad triangle, new1 takes the other
	// and new2 is the corner triangle. Each new triangle gets its own polygon, and the
	// sub-triangles after the current one form one more; m_newElIndexL advances past each polygon
	// appended.
	if (vertexIndex != 0){
      if (vertexIndex == 1){
    	// With v0, v1, v2 counted from the cut corner, the quad is split along p0 to v2 when |p0 -
    	// v2| < |p1 - v1|, else along p1 to v1. Example: 1.2 against 1.5 chooses p0 to v2, so the
    	// current triangle becomes (v2, p0, v1) and new1 (v2, p1, p0).
    	if (PdVector.dist((PdVector)m_vertices[elSetIndex].elementAt(pointIndex0),
	      		    	  (PdVector)m_vertices[elSetIndex].elementAt(m_vL2))
	      < PdVector.dist((PdVector)m_vertices[elSetIndex].elementAt(pointIndex1),
	      		          (PdVector)m_vertices[elSetIndex].elementAt(m_vL1))){
          newSubEl1 = new PiVector(m_vL2,
	                               pointIndex1,
	                               pointIndex0,
					               m_newElIndexL);
	      newSubEl2 = new PiVector(m_vL0,
	       			               pointIndex0,
	       			               pointIndex1,
	       			               m_newElIndexL+1);
	      m_subElementL.m_data[1] = pointIndex0;
	  	  m_subElements[elSetIndex].addElement(newSubEl1);
	      m_subElements[elSetIndex].addElement(newSubEl2);
          PiVector newEl0 = new PiVector (m_localSubIndexL+1);
          for (int i = 0; i < m_localSubIndexL+1; i++) 
            newEl0.m_data[i] = ((PiVector)m_oldElementL).m_data[i];
          m_subIndices[elSetIndex].setElementAt(newEl0, m_oldElIndexL);
          PiVector newEl1 = new PiVector (1);
          newEl1.m_data[0] = m_newSubElIndexL;
          m_subIndices[elSetIndex].addElement(newEl1);
          // The two one-triangle polygons took indices m_newElIndexL and m_newElIndexL+1, so the
          // fan remainder gets the index after them.
          m_newElIndexL = m_newElIndexL+2;
          PiVector newEl2 = new PiVector (1);
          newEl2.m_data[0] = m_newSubElIndexL+1;
          m_subIndices[elSetIndex].addElement(newEl2);
          if (m_localSubIndexL < m_oldElSizeL-1){
        	PiVector newEl3 = new PiVector (m_oldElSizeL-m_localSubIndexL-1);
            for (int i = 0; i < m_oldElSizeL-m_localSubIndexL-1; i++){
              newEl3.m_data[i] = m_oldElementL.m_data[i+m_localSubIndexL+1];
			  ((PiVector)m_subElements[elSetIndex].elementAt(newEl3.m_data[i])).m_data[3] = m_newElIndexL;
		    }   
            m_subIndices[elSetIndex].addElement(newEl3);
            m_newElIndexL = m_newElIndexL+1;
          }
	    }else{
	      m_subElementL.m_data[1] = pointIndex1;
	      newSubEl1 = new PiVector(m_vL1,
	    	                       pointIndex1,
	    	                       pointIndex0,
				                   m_newElIndexL);
	      newSubEl2 = new PiVector(m_vL0,
    			                   pointIndex0,
    			                   pointIndex1,
    			                   m_newElIndexL+1);
	  	  m_subElements[elSetIndex].addElement(newSubEl1);
	      m_subElements[elSetIndex].addElement(newSubEl2);
	      PiVector newEl0 = new PiVector (m_localSubIndexL+1);
	      for (int i = 0; i < m_localSubIndexL+1; i++)
	    	newEl0.m_data[i] = ((PiVector)m_oldElementL).m_data[i];
	      m_subIndices[elSetIndex].setElementAt(newEl0, m_oldElIndexL);
          PiVector newEl1 = new PiVector (1);
          newEl1.m_data[0] = m_newSubElIndexL;
          m_subIndices[elSetIndex].addElement(newEl1);
          m_newElIndexL = m_newElIndexL+2;
          PiVector newEl2 = new PiVector (1);
          newEl2.m_data[0] = m_newSubElIndexL+1;
          m_subIndices[elSetIndex].addElement(newEl2);
          if (m_localSubIndexL < m_oldElSizeL-1){
        	PiVector newEl3 = new PiVector (m_oldElSizeL-m_localSubIndexL-1);
            for (int i = 0; i < m_oldElSizeL-m_localSubIndexL-1; i++){
              newEl3.m_data[i] = m_oldElementL.m_data[i+m_localSubIndexL+1];
	          ((PiVector)m_subElements[elSetIndex].elementAt(newEl3.m_data[i])).m_data[3] = m_newElIndexL;
	        }   
            m_subIndices[elSetIndex].addElement(newEl3);
            m_newElIndexL = m_newElIndexL+1;
          }
	    }
	  }else{
		// Corner 2 is cut off with the same diagonal rule, compared the other way round: p1 to v1
		// when |p1 - v1| < |p0 - v2|.
		if (PdVector.dist((PdVector)m_vertices[elSetIndex].elementAt(pointIndex1),
			              (PdVector)m_vertices[elSetIndex].elementAt(m_vL1))
	      < PdVector.dist((PdVector)m_vertices[elSetIndex].elementAt(pointIndex0),
	              	      (PdVector)m_vertices[elSetIndex].elementAt(m_vL2))){
 		  newSubEl1 = new PiVector(m_vL1,
	                               pointIndex1,
	                               pointIndex0,
					               m_newElIndexL);
	      newSubEl2 = new PiVector(m_vL0,
	       			               pointIndex0,
	       			               pointIndex1,
	       			               m_newElIndexL+1);
	      m_subElementL.m_data[2] = pointIndex1;
	  	  m_subElements[elSetIndex].addElement(newSubEl1);
	      m_subElements[elSetIndex].addElement(newSubEl2);
          PiVector newEl0 = new PiVector (m_localSubIndexL+1);
          for (int i = 0; i < m_localSubIndexL+1; i++)
            newEl0.m_data[i] = ((PiVector)m_oldElementL).m_data[i];
          m_subIndices[elSetIndex].setElementAt(newEl0, m_oldElIndexL);
          PiVector newEl1 = new PiVector (1);
          newEl1.m_data[0] = m_newSubElIndexL;
          m_subIndices[elSetIndex].addElement(newEl1);
          m_newElIndexL = m_newElIndexL+2;
          PiVector newEl2 = new PiVector (1);
          newEl2.m_data[0] = m_newSubElIndexL+1;
          m_subIndices[elSetIndex].addElement(newEl2);
          if (m_localSubIndexL < m_oldElSizeL-1){
        	PiVector newEl3 = new PiVector (m_oldElSizeL-m_localSubIndexL-1);
            for (int i = 0; i < m_oldElSizeL-m_localSubIndexL-1; i++){
              newEl3.m_data[i] = m_oldElementL.m_data[i+m_localSubIndexL+1];
			  ((PiVector)m_subElements[elSetIndex].elementAt(newEl3.m_data[i])).m_data[3] = m_newElIndexL;
		    }   
            m_subIndices[elSetIndex].addElement(newEl3);
            m_newElIndexL = m_newElIndexL+1;
          }
		}else{
	      m_subElementL.m_data[2] = pointIndex0;
	      newSubEl1 = new PiVector(m_vL2,
	    	                       pointIndex1,
	    	                       pointIndex0,
				                   m_newElIndexL);
	      newSubEl2 = new PiVector(m_vL0,
    			                   pointIndex0,
    			                   pointIndex1,
    			                   m_newElIndexL+1);
	  	  m_subElements[elSetIndex].addElement(newSubEl1);
	      m_subElements[elSetIndex].addElement(newSubEl2);
	      PiVector newEl0 = new PiVector (m_localSubIndexL+1);
    	  for (int i = 0; i < m_localSubIndexL+1; i++)
    		newEl0.m_data[ i ] = ((PiVector)m_oldElementL).m_data[ i ];
          m_subIndices[elSetIndex].setElementAt(newEl0, m_oldElIndexL);
          PiVector newEl1 = new PiVector (1);
          newEl1.m_data[0] = m_newSubElIndexL;
          m_subIndices[elSetIndex].addElement(newEl1);
          m_newElIndexL = m_newElIndexL+2;
          PiVector newEl2 = new PiVector (1);
          newEl2.m_data[0] = m_newSubElIndexL+1;
          m_subIndices[elSetIndex].addElement(newEl2);
          if (m_localSubIndexL < m_oldElSizeL-1){
        	PiVector newEl3 = new PiVector (m_oldElSizeL-m_localSubIndexL-1);
        	for (int i = 0; i < m_oldElSizeL-m_localSubIndexL-1; i++){
              newEl3.m_data[i] = m_oldElementL.m_data[m_localSubIndexL+1+i];
              ((PiVector)m_subElements[elSetIndex].elementAt(newEl3.m_data[i])).m_data[3] = m_newElIndexL;
		    }   
            m_subIndices[elSetIndex].addElement(newEl3);
            m_newElIndexL = m_newElIndexL+1;
          }
		}
	  }
	}else{
		// Corner 0, the fan apex, is cut off: the current triangle becomes the corner triangle
		// (v0, p0, p1) and keeps the parent index as a polygon of its own. The quad becomes one
		// new polygon of two triangles fanned from p0 or p1, or two one-triangle polygons when the
		// element dimension is 3, and the sub-triangles before and after the current one form one
		// polygon each.
		m_subElementL.m_data[1] = pointIndex0;
	    m_subElementL.m_data[2] = pointIndex1;
	    if (m_elSet[elSetIndex].getDimOfElements() != 3){
		  // create one new parent element holding both new sub elements
	      PiVector newEl = new PiVector(m_newSubElIndexL, m_newSubElIndexL+1);
  	      // The combined polygon is appended before its triangles and lists the two indices they
  	      // will take.
  	      m_subIndices[elSetIndex].addElement(newEl);
		  if (PdVector.dist((PdVector)m_vertices[elSetIndex].elementAt(pointIndex0),
  		                    (PdVector)m_vertices[elSetIndex].elementAt(m_vL2))
		    < PdVector.dist((PdVector)m_vertices[elSetIndex].elementAt(pointIndex1),
		                    (PdVector)m_vertices[elSetIndex].elementAt(m_vL1))){
            newSubEl1 = new PiVector(pointIndex0,
		                             m_vL1,
				                     m_vL2,
				                     m_newElIndexL);
		    newSubEl2 = new PiVector(pointIndex0,
				                     m_vL2,
				                     pointIndex1,
				                     m_newElIndexL);
	      }else{
            newSubEl1 = new PiVector(pointIndex1,
                    		         pointIndex0,
                    		         m_vL1,
                    		         m_newElIndexL);
            newSubEl2 = new PiVector(pointIndex1,
                    		         m_vL1,
                    		         m_vL2,
                    		         m_newElIndexL);
		  }
		  m_newElIndexL = m_newElIndexL+1;
        }else{
          // create two new sub elements with new parent elements
          PiVector newEl0 = new PiVector (1);
          newEl0.m_data[0] = m_newSubElIndexL;
          PiVector newEl1 = new PiVector (1);
          newEl1.m_data[0] = m_newSubElIndexL+1;
  		  m_subIndices[elSetIndex].addElement(newEl0);
  		  m_subIndices[elSetIndex].addElement(newEl1);
  		  if (PdVector.dist((PdVector)m_vertices[elSetIndex].elementAt(pointIndex0),
  		                    (PdVector)m_vertices[elSetIndex].elementAt(m_vL2))
		    < PdVector.dist((PdVector)m_vertices[elSetIndex].elementAt(pointIndex1),
		                    (PdVector)m_vertices[elSetIndex].elementAt(m_vL1))){
            newSubEl1 = new PiVector(pointIndex0,
		                             m_vL1,
		                             m_vL2,
				                     m_newElIndexL);
		    newSubEl2 = new PiVector(pointIndex0,
				                     m_vL2,
				                     pointIndex1,
				                     m_newElIndexL+1);
	      }else{
            newSubEl1 = new PiVector(pointIndex1,
	                    		     pointIndex0,
	                    		     m_vL1,
	                    		     m_newElIndexL);
            newSubEl2 = new PiVector(pointIndex1,
	                    		     m_vL1,
	                    		     m_vL2,
	                    		     m_newElIndexL+1);
	      }
         m_newElIndexL = m_newElIndexL+2;
     	}
  	    m_subElements[elSetIndex].addElement(newSubEl1);
        m_subElements[elSetIndex].addElement(newSubEl2);
	    // The parent index now holds only the current triangle.
	    PiVector newEl0 = new PiVector(1);
	    newEl0.m_data[0] = m_currentIndex[elSetIndex];
	    m_subIndices[elSetIndex].setElementAt(newEl0, m_oldElIndexL);
	    // Earlier fan triangles lose their link through the current triangle and form their own
	    // polygon, as do the later ones below.
	    if (m_localSubIndexL > 0){
	  	  PiVector newEl1 = new PiVector(m_localSubIndexL);
	  	  for (int i = 0; i < m_localSubIndexL; i++){
	  		newEl1.m_data[i] = m_oldElementL.m_data[i];
	  		((PiVector)m_subElements[elSetIndex].elementAt(newEl1.m_data[i])).m_data[3] = m_newElIndexL;
	  	  }
	  	  m_newElIndexL = m_newElIndexL+1;
	  	  m_subIndices[elSetIndex].addElement(newEl1);
	    }
	    if (m_localSubIndexL < m_oldElSizeL-1){
	  	  PiVector newEl2 = new PiVector(m_oldElSizeL-m_localSubIndexL-1);
	  	  for (int i = 0; i < m_oldElSizeL-m_localSubIndexL-1; i++){
	  		newEl2.m_data[i] = m_oldElementL.m_data[i+m_localSubIndexL+1];
	  		((PiVector)m_subElements[elSetIndex].elementAt(newEl2.m_data[i])).m_data[3] = m_newElIndexL;
	  	  }
	  	  m_subIndices[elSetIndex].addElement(newEl2);
	  	  m_newElIndexL = m_newElIndexL+1;
	    }
	}
	// Example: corner 1 cut off with the current triangle in the middle of a three-triangle parent
	// adds polygons for new1, new2 and the one later triangle, so m_numNewElementsL is 3.
	m_numNewElementsL = m_numNewElementsL + m_newElIndexL;
    if (m_bHasElementColors[elSetIndex]) 
      for (int i = 0; i < m_numNewElementsL; i++)
    	  m_elementColors[elSetIndex].addElement(m_elementColors[elSetIndex].elementAt(m_oldElIndexL));
    if (m_bHasElementBackColors[elSetIndex]) 
      for (int i = 0; i < m_numNewElementsL; i++)
    	  m_elementBackColors[elSetIndex].addElement(m_elementBackColors[elSetIndex].elementAt(m_oldElIndexL));
    for (int i = 0; i < m_numVectorFields[elSetIndex]; i++){
      if (m_vectorFieldType[elSetIndex][i] == 1){
        for (int j = 0; j < m_numNewElementsL; j++)
    	  m_vectorFields[elSetIndex][i].addElement(PdVector.copyNew((PdVector)m_vectorFields[elSetIndex][i].elementAt(m_oldElIndexL)));
      }	  
    }
    if (m_numElSets > 1){
    	PiVector treeEl = new PiVector(m_subElementL.m_data[0],
                                       m_subElementL.m_data[1],
                                       m_subElementL.m_data[2]);
	    m_octTree.setElement(elSetIndex,
 	            		     m_currentIndex[elSetIndex],
 	            		     treeEl);
 	    treeEl = new PiVector(newSubEl1.m_data[0],
                              newSubEl1.m_data[1],
                              newSubEl1.m_data[2]);
 	    m_octTree.addElement(elSetIndex,
 	            		     treeEl);
        treeEl = new PiVector(newSubEl2.m_data[0],
                              newSubEl2.m_data[1],
                              newSubEl2.m_data[2]);
        m_octTree.addElement(elSetIndex,
        		             treeEl);	    
	    for (int i = 0; i < 2; i++)
		  m_normals[elSetIndex].addElement(m_normals[elSetIndex].elementAt(m_currentIndex[elSetIndex]));
    }
	if (m_bHasElementTextures[elSetIndex]){
		m_subElementTextures[elSetIndex].setElementAt(getSubElTex(m_subElementL), 
				                                      m_currentIndex[elSetIndex]);
		m_subElementTextures[elSetIndex].addElement(getSubElTex(newSubEl1));
		m_subElementTextures[elSetIndex].addElement(getSubElTex(newSubEl2));
	}
  }

  /**
   * Handles an interior point p0 and a point p1 on the edge opposite corner vertexIndex.
   * divideIntoThree places p0 first, creating new1 = (v0, p0, v2) and new2 = (p0, v1, v2). The
   * edge holding p1 then lies in new2 for corner 0, in new1 for corner 1 and in the current
   * triangle for corner 2, each time opposite the same position, so divideIntoTwo gets vertexIndex
   * unchanged.
   */
  private void divideIntoFour(int elSetIndex,
		                      int pointIndex0,
		                      int pointIndex1,
		                      int vertexIndex){
    // The cursor is saved and the indices that new1 and new2 will take are read before
    // divideIntoThree appends them; the nested calls do not touch these fields.
    m_subElIndexL = m_currentIndex[elSetIndex];
    m_newSubElementL1 = m_subElements[elSetIndex].size();
    m_newSubElementL2 = m_newSubElementL1 + 1;
    divideIntoThree(elSetIndex,
          	        pointIndex0);
  
    if (vertexIndex == 0){
      m_currentIndex[elSetIndex] = m_newSubElementL2;
      divideIntoTwo(elSetIndex,
		            pointIndex1,
			        0);
    }else if (vertexIndex == 1){
      m_currentIndex[elSetIndex] = m_newSubElementL1;
      divideIntoTwo(elSetIndex,
                    pointIndex1,
		            1);
    }else{
      divideIntoTwo(elSetIndex,
    	            pointIndex1,
		            2);
    }
    // The cursor is restored, since divideIntoTwo works on m_currentIndex and the pair loop
    // continues from the first sub-triangle.
    m_currentIndex[elSetIndex] = m_subElIndexL;
  }


  /**
   * Adds or reuses a vertex at newVertex on the segment vert0 to vert1 and returns its index. The
   * segment is first traced back to the edge it belongs to, the key (m_vL0, m_vL1): if vert1 is a
   * division point of an edge through vert0, or vert0 of one through vert1, or both lie on one
   * edge, that edge is used; otherwise (vert0, vert1), smaller index first. Divisions are stored
   * under the key's first vertex as pairs (other end, point), so all points on one edge share one
   * list.
   */
  protected int addVertex(int elSetIndex,
		                  int vert0,
		                  int vert1,
		                  PdVector newVertex){
    // check if vert0 and vert1 already lay on a common dividing edge.

	  m_edgeL0 = ((PiVector)m_vertexLaysOnEdge[elSetIndex].elementAt(vert0));
	  m_edgeL1 = ((PiVector)m_vertexLaysOnEdge[elSetIndex].elementAt(vert1));
	  if (m_edgeL1.m_data[0] == vert0 || m_edgeL1.m_data[1] == vert0){
	    m_vL0 = m_edgeL1.m_data[0];
	    m_vL1 = m_edgeL1.m_data[1];
	  }else if (m_edgeL0.m_data[0] == vert1 || m_edgeL0.m_data[1] == vert1){
		m_vL0 = m_edgeL0.m_data[0];
	    m_vL1 = m_edgeL0.m_data[1];
	  }else if (m_edgeL0.m_data[0] == m_edgeL1.m_data[0] 
            	          			   && m_edgeL0.m_data[1] == m_edgeL1.m_data[1]
            	          			   && m_edgeL0.m_data[0] != -1){
	    m_vL0 = m_edgeL0.m_data[0];
	    m_vL1 = m_edgeL0.m_data[1];
	  }else{
	    if (vert0 < vert1){
		  m_vL0 = vert0;
		  m_vL1 = vert1;
	    }else{
		  m_vL0 = vert1;
		  m_vL1 = vert0;
	    }
	  }
	  // Collects the points already recorded on the key edge.
	  m_edgeSubDivisionL = ((Vector)m_edgeSubdivision[elSetIndex].elementAt(m_vL0));
	  m_numSubDivisionsL = 0;
	  m_sdSizeL = m_edgeSubDivisionL.size();
	  for (int i = 0; i < m_sdSizeL; i++)
	    if (((PiVector)m_edgeSubDivisionL.elementAt(i)).m_data[0] == m_vL1)
	      m_numSubDivisionsL = m_numSubDivisionsL + 1;
	  m_divisionPointsL = new PiVector(m_numSubDivisionsL);
	  if (m_numSubDivisionsL > 0){
	    int j = 0;
	    for (int i = 0; i < m_sdSizeL; i++)
	      if (((PiVector)m_edgeSubDivisionL.elementAt(i)).m_data[0] == m_vL1){
		    m_divisionPointsL.m_data[j] = ((PiVector)m_edgeSubDivisionL.elementAt(i)).m_data[1];
		    j = j + 1;
		  }
	  }
	  // take care on coordinates that may be already inserted as division points
	  m_indexL = -1;
	  // A recorded point within 1e-10 of newVertex is reused, so the triangles on both sides of an
	  // edge end up with one common vertex; with several matches the last one wins.
	  for (int i = 0; i < m_numSubDivisionsL; i++)
	    if (PdVector.dist(newVertex, (PdVector)m_vertices[elSetIndex].elementAt(m_divisionPointsL.m_data[i]))
	         < 1e-10){
		  m_indexL = m_divisionPointsL.m_data[i];
		}
	  m_blendL0 = 0.5;
	  m_blendL1 = 0.5;
	  // Interpolation weights from the distances to vert0 and vert1, computed only when per-vertex
	  // data or element textures need them: vert0 gets d1/(d0+d1). Example: distances 1 and 3 give
	  // 0.75 for vert0 and 0.25 for vert1. Both stay 0.5 when the distances sum to zero.
	  if (m_bHasVertexColors[elSetIndex] || m_bHasVertexTextures[elSetIndex] || m_bHasElementTextures[elSetIndex]){
	    m_distL0 = PdVector.dist((PdVector)m_vertices[elSetIndex].elementAt(vert0), newVertex);
	    m_distL1 = PdVector.dist((PdVector)m_vertices[elSetIndex].elementAt(vert1), newVertex);
	    if (m_distL0 + m_distL1 > 0.0){
	      m_blendL0 = m_distL1/(m_distL0 + m_distL1);
	      m_blendL1 = m_distL0/(m_distL0 + m_distL1);
		}
	  }
	  // A new vertex appends, in this order, its division entry under the key, an empty division
	  // list, its key edge in m_vertexLaysOnEdge, the interpolated color, texture and vertex-based
	  // vector values, and finally its position, so all these lists stay indexed by vertex number.
	  if (m_indexL == -1){
	    ((Vector)m_edgeSubdivision[elSetIndex].elementAt(m_vL0)).addElement(new PiVector(m_vL1,
			                                                                       m_numVertices[elSetIndex]));
	    m_edgeSubdivision[elSetIndex].addElement(new Vector());
	    m_vertexLaysOnEdge[elSetIndex].addElement(new PiVector(m_vL0, m_vL1));
        if (m_bHasVertexColors[elSetIndex])
          m_vertexColors[elSetIndex].addElement(PdColor.blend(m_blendL0, 
                                                     (Color)m_vertexColors[elSetIndex].elementAt(vert0), 
                                                     m_blendL1, 
                                                     (Color)m_vertexColors[elSetIndex].elementAt(vert1)));
	    if (m_bHasVertexTextures[elSetIndex])
          m_vertexTextures[elSetIndex].addElement(
        		  	PdVector.blendNew(m_blendL0, 
                                      (PdVector)m_vertexTextures[elSetIndex].elementAt(vert0), 
                                      m_blendL1, 
                                      (PdVector)m_vertexTextures[elSetIndex].elementAt(vert1)));
	    // Element texture coordinates of vert0 and vert1 are looked up in the ring from oldest to
	    // newest, later slots overriding earlier ones, and then taken from the current
	    // sub-triangle where vert0 or vert1 is one of its corners. The blended coordinate is
	    // pushed under the new index so that the following split finds it.
	    if (m_bHasElementTextures[elSetIndex]){
	    	m_texL = (PdVector[])m_subElementTextures[elSetIndex].elementAt(m_currentIndex[elSetIndex]);
	    	m_subElementL = ((PiVector)m_subElements[elSetIndex].elementAt(m_currentIndex[elSetIndex]));
	        for (int i = 0; i < 8; i++){
	        	if (vert0 == m_tmpTexIndices.m_data[(i+m_nextTmpTexIndex)%8]){
	        		m_texL0 = m_tmpTexCoord[(i+m_nextTmpTexIndex)%8];
	        	}
	        	if (vert1 == m_tmpTexIndices.m_data[(i+m_nextTmpTexIndex)%8]){
	        		m_texL1 = m_tmpTexCoord[(i+m_nextTmpTexIndex)%8];
	        	}
	        }
	    	for (int i = 0; i < 3; i++){
	    		if (m_subElementL.m_data[i] == vert0) m_texL0 = m_texL[i];
	    		if (m_subElementL.m_data[i] == vert1) m_texL1 = m_texL[i];
	    	}
	    	PdVector newTex = PdVector.blendNew(m_blendL0,
				                                m_texL0, 
				                                m_blendL1,
				                                m_texL1);
	    	m_tmpTexCoord[m_nextTmpTexIndex] = newTex;
    		m_tmpTexIndices.m_data[m_nextTmpTexIndex] = m_numVertices[elSetIndex];
    		m_nextTmpTexIndex++;
    		if (m_nextTmpTexIndex == 8) m_nextTmpTexIndex = 0;
	    }
	    for (int i = 0; i < m_numVectorFields[elSetIndex]; i++){
	      if (m_vectorFieldType[elSetIndex][i] == 0){
	    	m_vectorFields[elSetIndex][i].addElement(PdVector.blendNew(m_blendL0, 
	                                                                   (PdVector)m_vectorFields[elSetIndex][i].elementAt(vert0), 
	                                                                   m_blendL1, 
	                                                                   (PdVector)m_vectorFields[elSetIndex][i].elementAt(vert1)));
	      }	  
	    }
	    // The given vector object is stored by reference.
	    m_vertices[elSetIndex].addElement(newVertex);
        m_numVertices[elSetIndex] = m_numVertices[elSetIndex] + 1;
        // Returns the previous count, which is the index of the appended vertex.
        return m_numVertices[elSetIndex]-1;
	  }else{
	    // A reused point adds no vertex data, but its blended texture coordinate is still pushed
	    // under its index for the split that follows.
	    if (m_bHasElementTextures[elSetIndex]){
	    	m_texL = (PdVector[])m_subElementTextures[elSetIndex].elementAt(m_currentIndex[elSetIndex]);
	    	m_subElementL = ((PiVector)m_subElements[elSetIndex].elementAt(m_currentIndex[elSetIndex]));
	    	for (int i = 0; i < 3; i++){
	    		if (m_subElementL.m_data[i] == vert0) m_texL0 = m_texL[i];
	    		if (m_subElementL.m_data[i] == vert1) m_texL1 = m_texL[i];
	    	}
	    	PdVector newTex = PdVector.blendNew(m_blendL0,
				                                m_texL0, 
				                                m_blendL1,
				                                m_texL1);
	    	m_tmpTexCoord[m_nextTmpTexIndex] = newTex;
    		m_tmpTexIndices.m_data[m_nextTmpTexIndex] = m_indexL;
    		m_nextTmpTexIndex++;
    		if (m_nextTmpTexIndex == 8) m_nextTmpTexIndex = 0;
	    }
	    return m_indexL;
	  }
  }

   /**
    * Adds a vertex strictly inside the current sub-triangle, with no edge key and an empty
    * division list, and interpolates per-vertex data and the element texture with barycentric
    * weights in that triangle.
    */
   private int addVertex(int elSetIndex, PdVector newVertex){
	    // construct new vertex not lying on an edge
	    
		m_edgeSubdivision[elSetIndex].addElement(new Vector());
	    m_vertexLaysOnEdge[elSetIndex].addElement(new PiVector(-1, -1));

		m_subElementL = (PiVector)m_subElements[elSetIndex].elementAt(m_currentIndex[elSetIndex]);
	    
	    if (m_bHasVertexColors[elSetIndex]
	       || m_bHasVertexTextures[elSetIndex]
	       || m_bHasElementTextures[elSetIndex]){
	    	m_vertexL0 = (PdVector)m_vertices[elSetIndex].elementAt(m_subElementL.m_data[0]);
	    	m_vertexL1 = (PdVector)m_vertices[elSetIndex].elementAt(m_subElementL.m_data[1]);
	    	m_vertexL2 = (PdVector)m_vertices[elSetIndex].elementAt(m_subElementL.m_data[2]);
	    	// Weights come from a local frame: n0 is the unit direction from v0 to v1 with length
	    	// m_nLenL0, m_vectorL the foot of v2 on that line, and n1 the unit height direction
	    	// with height m_nLenL1. blend2 is newVertex's height over v2's height, blend1 its
	    	// position along n0 after removing v2's share, over |v1 - v0|, and blend0 the rest.
	    	// Example: v0 = (0,0,0), v1 = (2,0,0), v2 = (0,2,0) and newVertex = (0.5,0.5,0) give
	    	// 0.5, 0.25 and 0.25.
	    	m_nL0.sub(m_vertexL1, m_vertexL0);
	    	m_nLenL0 = m_nL0.length();
	    	if (m_nL0.normalize()){
	    		m_distL2 = PdVector.dot(m_nL0, m_vertexL2)-PdVector.dot(m_nL0, m_vertexL0);
	    		m_vectorL = PdVector.copyNew(m_nL0);
	    		m_vectorL.multScalar(m_distL2);
	    		m_vectorL.add(m_vertexL0);
	    		m_nL1.sub(m_vertexL2, m_vectorL);
	    		m_nLenL1 = m_nL1.length();
	    		if (m_nL1.normalize()){
	    			m_blendL2 = (PdVector.dot(m_nL1, newVertex)-PdVector.dot(m_nL1, m_vertexL0))/m_nLenL1;
	    			m_blendL1 = (PdVector.dot(m_nL0, newVertex)-PdVector.dot(m_nL0, m_vertexL0) * (1.0-m_blendL2)
	    					     -PdVector.dot(m_nL0, m_vertexL2)*m_blendL2)/m_nLenL0;
	    			m_blendL0 = 1.0 - m_blendL1 - m_blendL2; 
	    		}else{
	  	      	  // v2 lies on the line through v0 and v1, so the weights fall back to the
	  	      	  // distances to v0 and v1 alone.
	  	      	  m_distL0 = PdVector.dist(m_vertexL0, newVertex);
	  	      	  m_distL1 = PdVector.dist(m_vertexL1, newVertex);
	  	      	  m_blendL0 = 0.5;
	  	      	  m_blendL1 = 0.5;
	  	      	  m_blendL2 = 0.0;
	  	      	  if (m_distL0 + m_distL1 > 0.0){
	    	        m_blendL0 = m_distL1/(m_distL0 + m_distL1);
	    	        m_blendL1 = m_distL0/(m_distL0 + m_distL1);
	  	      	  }
	    		}
	  	      }else{
	  	    	// v0 and v1 coincide, so the weights come from the distances to v0 and v2, and
	  	    	// blend1 is zero.
	  	    	m_distL0 = PdVector.dist(m_vertexL0, newVertex);
	  	    	m_distL1 = PdVector.dist(m_vertexL2, newVertex);
		      	  m_blendL0 = 0.5;
		      	  m_blendL2 = 0.5;
		      	  m_blendL1 = 0.0;
		      	  if (m_distL0 + m_distL1 > 0.0){
	  	        	m_blendL0 = m_distL1/(m_distL0 + m_distL1);
	  	        	m_blendL2 = m_distL0/(m_distL0 + m_distL1);
	  	      	  }
	    	  }
	    	// Each three-way blend is done in two steps: blend0*c0 + blend1*c1 first, then that
	    	// result plus blend2*c2.
	    	if (m_bHasVertexColors[elSetIndex]){
	    		Color col = PdColor.blend(m_blendL0, 
				                              (Color)m_vertexColors[elSetIndex].elementAt(m_subElementL.m_data[0]), 
				                               m_blendL1, 
				                               (Color)m_vertexColors[elSetIndex].elementAt(m_subElementL.m_data[1]));
	    		m_vertexColors[elSetIndex].addElement(PdColor.blend(1.0,
				                                              col, 
				                                              m_blendL2, 
				                                              (Color)m_vertexColors[elSetIndex].elementAt(m_subElementL.m_data[2])));
	    	}
	    	if (m_bHasVertexTextures[elSetIndex]){
	    		PdVector tex = PdVector.blendNew(m_blendL0, 
	    				 (PdVector)m_vertexTextures[elSetIndex].elementAt(m_subElementL.m_data[0]), 
	    				 m_blendL1, 
	    				 (PdVector)m_vertexTextures[elSetIndex].elementAt(m_subElementL.m_data[1]));
	    		tex.blend(1.0, 
	    				  tex, 
	    				  m_blendL2, 
				          (PdVector)m_vertexTextures[elSetIndex].elementAt(m_subElementL.m_data[2]));
	    		m_vertexTextures[elSetIndex].addElement(tex);
    		}
	    	for (int i = 0; i < m_numVectorFields[elSetIndex]; i++){
	    		if (m_vectorFieldType[elSetIndex][i] == 0){
		    		PdVector vector = PdVector.blendNew(m_blendL0, 
    				                                    (PdVector)m_vectorFields[elSetIndex][i].elementAt(m_subElementL.m_data[0]), 
				                                        m_blendL1, 
 	                                                    (PdVector)m_vectorFields[elSetIndex][i].elementAt(m_subElementL.m_data[1]));
 	   	    		vector.blend(1.0, 
 				  	                  vector, 
 				  	                  m_blendL2, 
 				  	                  (PdVector)m_vectorFields[elSetIndex][i].elementAt(m_subElementL.m_data[2]));
 	    		    m_vectorFields[elSetIndex][i].addElement(vector);
	    		}
	    	}
	    	// The interpolated element texture coordinate is pushed into the ring under the new
	    	// vertex index for the split that follows.
	    	if (m_bHasElementTextures[elSetIndex]){
		    	m_texL = (PdVector[])m_subElementTextures[elSetIndex].elementAt(m_currentIndex[elSetIndex]);
		    	PdVector newTex = PdVector.blendNew(m_blendL0,
					                                m_texL[0], 
					                                m_blendL1,
					                                m_texL[1]);
		    	newTex.blend(1.0, 
		    				 newTex, 
		    				 m_blendL2, 
		    				 (PdVector)m_texL[2]);
		    	m_tmpTexCoord[m_nextTmpTexIndex] = newTex;
	    		m_tmpTexIndices.m_data[m_nextTmpTexIndex] = m_numVertices[elSetIndex];
	    		m_nextTmpTexIndex++;
	    		if (m_nextTmpTexIndex == 8) m_nextTmpTexIndex = 0;
		    }
	    }
	    
	    
		m_vertices[elSetIndex].addElement(newVertex);
		m_numVertices[elSetIndex] = m_numVertices[elSetIndex] + 1;
		return m_numVertices[elSetIndex] - 1; // because of counter starting with 0
  }
   
  /**
   * Appends one end of a free intersection edge and returns its index; no duplicate check is done
   * here.
   */
  protected int addPolygonSetVertex(PdVector newVertex){
    m_polygonSetVertices.addElement(newVertex);
    return m_polygonSetVertices.size()-1; // because of counter starting with 0
  }
   
  /**
   * Writes a cut set's working data back into its element set. It sets the vertices, builds an
   * ordered chain for every edge with division points, splits sub-triangles whose edges skip chain
   * points, does the same for the intersection edges, and rebuilds polygons from the fan lists. It
   * then restores colors, vector fields, textures and boundaries, joins the intersection edges
   * into polylines and optionally cuts the mesh along them.
   */
  protected void conformize(int elSetIndex) {
    //  set vertices, then
    // divide edges that are subdivided that is to say which vertexLayings are 
	// over consisting of some pairs of n numbers where neighbour triangles 
	// are affected, if necessary
    // walk through each element whether a vertex lays on an edge and set the vertex
    // identical to that edge and cut triangle accordingly
    // construct some elements, divide the big triangle and set then the old
	// index as an new element (containing two sub_elements)
    // check all triangles whether vertices lay on edges, if so break triangle
	// carefull neighbourhood relations has to be constructed, too
	  
	  int nov = m_numVertices[elSetIndex];
      // All vertices, including those added during intersect, are written first, so the distances
      // used to order the chains come from the final positions.
      m_elSet[elSetIndex].setNumVertices(nov);
	  for (int i = 0; i < nov; i++){
		m_elSet[elSetIndex].setVertex(i, (PdVector)m_vertices[elSetIndex].elementAt(i));
	  }
	  PdVector[] vertices = m_elSet[elSetIndex].getVertices();
	  // sd[v] lists, for each edge keyed at v, the chain (other end, points from the other end
	  // towards v, v). Example: edge 3 to 9 of length 3 with point 12 at distance 1 and point 15
	  // at distance 2 from vertex 3 gives (9, 15, 12, 3).
	  PiVector[][] sd = new PiVector[nov][0];
      int j;
      int k;
      int nn;
      int numEndPoints;
      int ind0 = -1;
      int ind1 = -1;
    		  
	  for (int i = 0; i < nov; i++){
		Vector dividedEdges = ((Vector)m_edgeSubdivision[elSetIndex].elementAt(i));
		int numDivisions = dividedEdges.size();
		if (numDivisions != 0){
	      PiVector edges[] = new PiVector[numDivisions];
		  for (j = 0; j < numDivisions; j++)
			edges[j] = ((PiVector)dividedEdges.elementAt(j));
		  // find double points and number of remaining points
		  numEndPoints = 0;
		  // Distinct other ends are counted first, so the points recorded for one edge are grouped
		  // into one chain.
		  for (j = 0; j < numDivisions; j++){
			boolean newPoint = true;
			for (k = 0; k < j; k++){
			  if (edges[j].m_data[0] == edges[k].m_data[0]) newPoint = false;
			}
			if (newPoint == true) numEndPoints = numEndPoints + 1;
		  }
		  PiVector divisionPoints[] = new PiVector[numEndPoints];
		  int j1 = 0;
		  numEndPoints = 0;
		  // Each group starts as (other end, points in recording order).
		  while (j1 < numDivisions){
			m_indexL = -1;
			for (k = 0; k < numEndPoints; k++){
			  if (divisionPoints[k].m_data[0] == edges[j1].m_data[0]) m_indexL = k;
			}
			if (m_indexL == -1){
			  PiVector dp = new PiVector(edges[j1].m_data[0], edges[j1].m_data[1]);
			  divisionPoints[numEndPoints] = dp;
			  numEndPoints++;
			}else{
			  int ss = divisionPoints[m_indexL].getSize();
			  divisionPoints[m_indexL].setSize(ss + 1);
			  divisionPoints[m_indexL].m_data[ss] = edges[j1].m_data[1];
			}
			j1 = j1 + 1;
	      }
		  // order points
		  for (j1 = 0; j1 < numEndPoints; j1++){
			int ss = divisionPoints[j1].getSize();
			PiVector indices = new PiVector(ss + 1);
			PdVector distances = new PdVector(ss);
			for (k = 0; k < ss; k++){
				distances.m_data[k] = PdVector.dist(vertices[i],
						                            vertices[divisionPoints[j1].m_data[k]]);
			}
			// Selection by repeatedly taking the largest remaining distance, so the other end,
			// which is farthest from v, comes first. Each taken distance is set to 0.0 so that it
			// is not taken again while larger ones remain.
			for (k = 0; k < ss; k++){
			  m_indexL = 0;
		      for (nn = 1; nn < ss; nn++){
			    if (distances.m_data[m_indexL] < distances.m_data[nn]){
			      m_indexL = nn;
			    }
			  }
			  distances.m_data[m_indexL] = 0.0;
			  indices.m_data[k] = divisionPoints[j1].m_data[m_indexL];
			}
			// The key vertex v closes the chain.
			indices.m_data[ss] = i;
			divisionPoints[j1] = indices;
		  }
		  sd[i] = divisionPoints;
		}else{
		  sd[i] = new PiVector[0];
		}
	  } // end of edges loop
	  nn = 0;
	  PiVector vertexOnEdge[] = new PiVector[3];
	  PiVector subEl;
	  // Sub-triangles appended by splits land at the end of the list and are checked too; after a
	  // split the same index is checked again, so the loop moves on only when no edge of that
	  // triangle skips a chain point.
	  while (m_subElements[elSetIndex].size() > nn){
		boolean divided = false;
		subEl = (PiVector)m_subElements[elSetIndex].elementAt(nn);
	    vertexOnEdge[0] = (PiVector)m_vertexLaysOnEdge[elSetIndex].elementAt(subEl.m_data[0]);
		vertexOnEdge[1] = (PiVector)m_vertexLaysOnEdge[elSetIndex].elementAt(subEl.m_data[1]);
		vertexOnEdge[2] = (PiVector)m_vertexLaysOnEdge[elSetIndex].elementAt(subEl.m_data[2]);
		int len;
		int size;
		int index;
		for (j = 0; j < 3; j++){
		  if (!divided){
			// The key of the triangle edge (corner j, corner j+1) is found with the same rules as
			// in addVertex, so it matches the key the points were stored under.
			if (vertexOnEdge[j].m_data[0] == vertexOnEdge[(j+1)%3].m_data[0]
                  && vertexOnEdge[j].m_data[1] == vertexOnEdge[(j+1)%3].m_data[1]
                  && vertexOnEdge[j].m_data[0] != -1){
        	  m_vL0 = vertexOnEdge[j].m_data[0];
        	  m_vL1 = vertexOnEdge[j].m_data[1];
			}	else if (vertexOnEdge[j].m_data[0] == subEl.m_data[(j+1)%3]
					  || vertexOnEdge[j].m_data[1] == subEl.m_data[(j+1)%3]){
			  m_vL0 = vertexOnEdge[j].m_data[0];
		 	  m_vL1 = vertexOnEdge[j].m_data[1];
			}else if (subEl.m_data[j] == vertexOnEdge[(j+1)%3].m_data[0]
					  || subEl.m_data[j] == vertexOnEdge[(j+1)%3].m_data[1]){
			  m_vL0 = vertexOnEdge[(j+1)%3].m_data[0];
			  m_vL1 = vertexOnEdge[(j+1)%3].m_data[1];
			}else{
			  if (subEl.m_data[j] < subEl.m_data[(j+1)%3]){
				m_vL0 = subEl.m_data[j];
				m_vL1 = subEl.m_data[(j+1)%3];
			  }else{
				m_vL0 = subEl.m_data[(j+1)%3];
				m_vL1 = subEl.m_data[j];
			  }
			}
			if (sd[m_vL0].length > 0){
			  len = sd[m_vL0].length;
              m_indexL = -1;
              for (k = 0; k < len; k++){
				if (sd[m_vL0][k].m_data[0] == m_vL1){
		          m_indexL = k;
		          break;
		        }
		      }
			  if (m_indexL > -1){
				size = sd[m_vL0][m_indexL].getSize();
				ind0 = -1;
				ind1 = -1;
				for (k = 0; k < size; k++){
				  if (sd[m_vL0][m_indexL].m_data[k] == subEl.m_data[j]) ind0 = k;
				  if (sd[m_vL0][m_indexL].m_data[k] == subEl.m_data[(j+1)%3]) ind1 = k;
				}
				if (ind0 == -1 || ind1 == -1){
				  PsDebug.message("Subdividing Vertex was not found! -looking for " +
				  				   subEl.m_data[j] + " and " + subEl.m_data[(j+1)%3] + "."); 
				}else{
				  // The two corners are not neighbours in the chain, so a point lies between them.
				  // The triangle is split at the chain point following the smaller position, on
				  // the edge opposite corner j+2; m_currentIndex is pointed at the triangle first
				  // because the split methods work on it.
				  if (ind0+1 != ind1 && ind0 != ind1+1){
					m_currentIndex[elSetIndex] = nn;
					if (ind0 < ind1){
					  index = sd[m_vL0][m_indexL].m_data[ind0+1];
					  // With element textures, addVertex is called for the existing point first;
					  // it finds the point among the recorded ones and pushes its interpolated
					  // texture coordinate into the ring for divideIntoTwo.
					  if (m_bHasElementTextures[elSetIndex])
					      addVertex(elSetIndex, m_vL0, m_vL1, (PdVector)m_vertices[elSetIndex].elementAt(index));
			          divideIntoTwo(elSetIndex, index, (j+2)%3);
					}else{
			          index = sd[m_vL0][m_indexL].m_data[ind1+1];
			          if (m_bHasElementTextures[elSetIndex])
					      addVertex(elSetIndex, m_vL0, m_vL1, (PdVector)m_vertices[elSetIndex].elementAt(index));
			          divideIntoTwo(elSetIndex, index, (j+2)%3);
			        }
			        divided = true;
			      }
			    }
		      }
			}
		  }
		}
		if (!divided) nn = nn + 1;
	  }
      // walk through the x edges
	  if (m_bCutElements[elSetIndex]){
	    // Intersection edges whose ends are not neighbours in their key chain are shortened to the
	    // next chain point, the rest is appended as a new edge, and the same edge is checked
	    // again.
	    nn = 0;
	    PiVector edge;
	    while (m_polygonSetXEdges[elSetIndex].size() > nn) {
		  boolean divided = false;
		  edge = (PiVector)m_polygonSetXEdges[elSetIndex].elementAt(nn);
	      vertexOnEdge[0] = (PiVector)m_vertexLaysOnEdge[elSetIndex].elementAt(edge.m_data[0]);
		  vertexOnEdge[1] = (PiVector)m_vertexLaysOnEdge[elSetIndex].elementAt(edge.m_data[1]);
	      if (vertexOnEdge[0].m_data[0] == vertexOnEdge[1].m_data[0]
            	         && vertexOnEdge[0].m_data[1] == vertexOnEdge[1].m_data[1]
            	         && vertexOnEdge[0].m_data[0] != -1){
        	  m_vL0 = vertexOnEdge[0].m_data[0];
        	  m_vL1 = vertexOnEdge[0].m_data[1];
			}else if (vertexOnEdge[0].m_data[0] == edge.m_data[1]
					  || vertexOnEdge[0].m_data[1] == edge.m_data[1]){
			  m_vL0 = vertexOnEdge[0].m_data[0];
        	  m_vL1 = vertexOnEdge[0].m_data[1];
			}else if (edge.m_data[0] == vertexOnEdge[1].m_data[0]
					  || edge.m_data[0] == vertexOnEdge[1].m_data[1]) {
			  m_vL0 = vertexOnEdge[1].m_data[0];
			  m_vL1 = vertexOnEdge[1].m_data[1];
			}else{
			  if (edge.m_data[0] < edge.m_data[1]){
				m_vL0 = edge.m_data[0];
				m_vL1 = edge.m_data[1];
			  }else{
				m_vL0 = edge.m_data[1];
				m_vL1 = edge.m_data[0];
			  }
			}
			if (sd[m_vL0].length > 0){
			  PiVector[] divisionPoints = sd[m_vL0];
			  int len = divisionPoints.length;
              int index = -1;
              for (k = 0; k < len; k++){
				if (divisionPoints[k].m_data[0] == m_vL1){
		          index = k;
		        }
		      }
			  if (index > -1){
				PiVector indices= divisionPoints[index];
				int size = indices.getSize();
				for (k = 0; k < size; k++){
					if (indices.m_data[k] == edge.m_data[0]) ind0 = k;
					if (indices.m_data[k] == edge.m_data[1]) ind1 = k; 
				}
				if (ind0+1 != ind1 && ind0 != ind1+1) {
				  if (ind0 < ind1){
					if (edge.m_data[0] == m_vL0)
						edge.m_data[1] = indices.m_data[ind0+1];
					else
					    edge.m_data[0] = indices.m_data[ind0+1];
					m_polygonSetXEdges[elSetIndex].addElement(new PiVector(indices.m_data[ind0+1], m_vL1));
				  }else{
					if (edge.m_data[0] == m_vL0)
						edge.m_data[1] = indices.m_data[ind0-1];
					else
					    edge.m_data[0] = indices.m_data[ind0-1];
					m_polygonSetXEdges[elSetIndex].addElement(new PiVector(indices.m_data[ind0-1], m_vL1));
				  }
				  divided = true;
			    }
			  }
		    }
		    if (!divided) nn = nn + 1;
	    }
	  }
	  PiVector newEl;
	  int numSubEls;
	  PiVector subEls;
	  PiVector element;
	  // Rebuilds each polygon from its fan list: the first sub-triangle gives three corners and
	  // each further one adds its third corner. Example: (4,7,8) followed by (4,8,2) gives polygon
	  // (4,7,8,2). A sub-triangle that does not continue the fan only raises a warning.
	  int noe = m_subIndices[elSetIndex].size();
	  PiVector[] elements = new PiVector[noe];
	  for (int i = 0; i < noe; i++){
	    subEls = (PiVector)m_subIndices[elSetIndex].elementAt(i);    
	    numSubEls = subEls.getSize();
	    element = new PiVector(numSubEls + 2);
	    newEl = (PiVector)m_subElements[elSetIndex].elementAt(subEls.m_data[0]);
	    element.m_data[0] = newEl.m_data[0];
	    element.m_data[1] = newEl.m_data[1];
	    element.m_data[2] = newEl.m_data[2];
	    for (int j1 = 1; j1 < numSubEls; j1++){
	      newEl = (PiVector)m_subElements[elSetIndex].elementAt(subEls.m_data[j1]);
	      if (newEl.m_data[0] != element.m_data[0] || newEl.m_data[1] != element.m_data[j1+1]){
	    	PsDebug.warning("Failure in composing elements from subElements at element Nr: " + i);      
	      }
	      element.m_data[j1+2] = newEl.m_data[2];
	    }
	    elements[i] = element;
	  }
	  // prepare element and vertices
	  if  (m_elSet[elSetIndex].getNumElements() != noe){
	    // Element data is replaced only when the polygon count changed; a set whose element
	    // dimension is not 3 gets dimension -1 before assureDimOfElements is called.
	    if (m_elSet[elSetIndex].getDimOfElements() != 3)
	      m_elSet[elSetIndex].setDimOfElements(-1);
	    m_elSet[elSetIndex].setNumElements(noe);
	    m_elSet[elSetIndex].setElements(elements);
	    m_elSet[elSetIndex].assureDimOfElements();
	    // Neighbours and normals are recomputed for the new polygons.
	    m_elSet[elSetIndex].makeNeighbour();
	    m_elSet[elSetIndex].makeElementNormals();
	    m_elSet[elSetIndex].makeVertexNormals();
	    // set new element colors 
        if (m_bHasElementColors[elSetIndex]){
	      Color[] colors = new Color[noe];
	      for (int i = 0; i < noe; i++){
		    colors[i] = (Color)m_elementColors[elSetIndex].elementAt(i);
	      }
	      m_elSet[elSetIndex].setElementColors(colors);
	    }
        if (m_bHasElementBackColors[elSetIndex]){
          Color[] colors = new Color[noe];
          for (int i = 0; i < noe; i++){
        	colors[i] = (Color)m_elementBackColors[elSetIndex].elementAt(i);
          }
          m_elSet[elSetIndex].setElementBackColors(colors);
        }
        for (int i = 0; i < m_numVectorFields[elSetIndex]; i++){
          if (m_vectorFieldType[elSetIndex][i] == 1){
            PdVector[] vf = new PdVector[noe];
            for (int j1 = 0; j1 < noe; j1++){
        	  vf[j1] = (PdVector)m_vectorFields[elSetIndex][i].elementAt(j1);
        	}
    	    m_elSet[elSetIndex].getVectorField(i).setNumVectors(noe);
    	    m_elSet[elSetIndex].getVectorField(i).setVectors(vf);
	      }	  
	    }
	    // set new element textures
	    if (m_bHasElementTextures[elSetIndex]){
	      // Element textures are reassembled like the corners: three coordinates from the first
	      // sub-triangle, then the third of each further one.
	      PdVector[][] textures = new PdVector[noe][];
	      for (int i = 0; i < noe; i++){
		    subEls = (PiVector)m_subIndices[elSetIndex].elementAt(i);    
	    	numSubEls = subEls.getSize();
	        PdVector[] tex = new PdVector[numSubEls + 2];
	        PdVector[] newTex = (PdVector[])m_subElementTextures[elSetIndex].elementAt(subEls.m_data[0]);
	        tex[0] = newTex[0];
	        tex[1] = newTex[1];
	        tex[2] = newTex[2];
	        for (int j1 = 1; j1 < numSubEls; j1++){
	          newTex = (PdVector[])m_subElementTextures[elSetIndex].elementAt(subEls.m_data[j1]);
	          tex[j1+2] = newTex[2];
	        }
	        textures[i] = tex;
	      }
	      m_elSet[elSetIndex].setElementTextures(textures);
	    }
	    // reconstruct boundaries
	    if (m_elSet[elSetIndex].hasBoundary()){
	      // Boundary polygons are lengthened by the chain points on each of their edges. The first
	      // pass counts: each boundary edge whose chain is found adds its size minus 2 points.
	      PgBndPolygon[] bndList = m_elSet[elSetIndex].getBoundaries();
	      int numBnd = bndList.length;
	      for (int i = 0; i < numBnd; i++){
	    	PiVector indices = bndList[i].getVertexInd();
	    	nn = bndList[i].getNumVertices();
		    int ll;
		    boolean bStored;
		    int ss;
	        int newNumIndices = nn;
		    for (j = 0; j < nn-1; j++){
			  // The chain of an edge is stored under the smaller index of its two ends.
			  if (indices.m_data[j] < indices.m_data[j+1]){
			    ll = sd[indices.m_data[j]].length;
				if (ll != 0){
				  for (k = 0; k < ll; k++){
					if (sd[indices.m_data[j]][k].m_data[0] == indices.m_data[j+1]){
				      newNumIndices = newNumIndices + sd[indices.m_data[j]][k].getSize() - 2;
				    }
				  }
				}
			  }else{
			    ll = sd[indices.m_data[j+1]].length;
				if (ll != 0){
				  for (k = 0; k < ll; k++){
				    if (sd[indices.m_data[j+1]][k].m_data[0] == indices.m_data[j]){
					  newNumIndices = newNumIndices + sd[indices.m_data[j+1]][k].getSize()-2;
					}
				  }
				}
			  }
			}
		    PiVector newIndices = new PiVector(newNumIndices);
		    newIndices.m_data[0] = indices.m_data[0];
	        int currentIndex = 1;
		    // Second pass: for an edge a to b with a < b, the chain under a runs (b, ..., a) and
		    // is read backwards from the point next to a up to b; with a > b, the chain under b
		    // runs (a, ..., b) and is read forwards from the point after a up to b. Either way the
		    // points come in order from a to b. Example: boundary 3, 9 with chain (9, 15, 12, 3)
		    // becomes 3, 12, 15, 9.
		    for (j = 0; j < nn-1; j++){
			  if (indices.m_data[j] < indices.m_data[j+1]){
			    ll = sd[indices.m_data[j]].length;
				bStored = false;
				if (ll  != 0){
				  for (k = 0; k < ll; k++){
				    if (sd[indices.m_data[j]][k].m_data[0] == indices.m_data[j+1]){
					  bStored = true;
					  ss = sd[indices.m_data[j]][k].getSize();
					  for (int m = 1; m < ss; m++){
					    newIndices.m_data[currentIndex] = sd[indices.m_data[j]][k].m_data[ss-m-1];
					    currentIndex = currentIndex + 1;
					  }
				    } 
				  }
				}
				if (!bStored){
				  newIndices.m_data[currentIndex] = indices.m_data[j+1];
				  currentIndex = currentIndex + 1;
				}
		      }else{
			    ll = sd[indices.m_data[j+1]].length;
				bStored = false;
				if (ll != 0){
				  for (k = 0; k < ll; k++){
				    if (sd[indices.m_data[j+1]][k].m_data[0] == indices.m_data[j]){
				      bStored = true;
				      ss = sd[indices.m_data[j+1]][k].getSize();
				      for (int m = 0; m < ss-1; m++){
				        newIndices.m_data[currentIndex] = sd[indices.m_data[j+1]][k].m_data[m+1];
				        currentIndex = currentIndex + 1;
			          }
				    }
				  }
				}
				if (!bStored){
	    		  newIndices.m_data[currentIndex] = indices.m_data[j+1];
				  currentIndex = currentIndex + 1;
				}
		      }   
	        }
		    // The boundary's index vector is resized and overwritten in place, then its element
		    // indices are rebuilt.
		    bndList[i].setNumVertices(newIndices.getSize());
	        indices.copy(newIndices);  
		    bndList[i].makeElementInd(); 
	      }
	    }
	  }
	  // Vertex data is written for every conformized set, whether or not the polygon count
	  // changed.
	  nov = m_elSet[elSetIndex].getNumVertices();
	  if (m_bHasVertexColors[elSetIndex]){
		Color[] colors = new Color[nov];
		for (int i = 0; i < nov; i++){
		  colors[i] = (Color)m_vertexColors[elSetIndex].elementAt(i);
		}
		m_elSet[elSetIndex].setVertexColors(colors);
      }
	  for (int i = 0; i < m_numVectorFields[elSetIndex]; i++){
	    if (m_vectorFieldType[elSetIndex][i] == 0){
	      PdVector[] vf = new PdVector[nov];
	      for (j = 0; j < nov; j++){
	   	    vf[j] = (PdVector)m_vectorFields[elSetIndex][i].elementAt(j);
	      }
	      m_elSet[elSetIndex].getVectorField(i).setNumVectors(nov);
	      m_elSet[elSetIndex].getVectorField(i).setVectors(vf);
	    }	  
	  }
	  if (m_bHasVertexTextures[elSetIndex]){
	    PdVector[] tex = new PdVector[nov];
	    for (int i = 0; i < nov; i++){
	      tex[i] = (PdVector)m_vertexTextures[elSetIndex].elementAt(i);
	    }
	    m_elSet[elSetIndex].setVertexTextures(tex);
	  }
	  if (m_bCutElements[elSetIndex]){
		  // The intersection edges, in the set's final vertex numbering, are collected into a
		  // polygon set over the mesh's vertices and joined by PwCleanMesh.joinPolygons; vertex
		  // tag 14 of the mesh is copied as tag 1 before joining and cleared afterwards.
		  m_elSet[elSetIndex].markBoundary();
		  PgPolygonSet polygonSet = new PgPolygonSet(m_elSet[elSetIndex].getDimOfVertices());
		  polygonSet.setNumVertices(nov);
		  polygonSet.setVertices(m_elSet[elSetIndex].getVertices());
		  int nop = m_polygonSetXEdges[elSetIndex].size();
		  polygonSet.setNumPolygons(nop);
		  for (int i = 0; i < nop; i++) {
		     polygonSet.setPolygon(i, (PiVector)m_polygonSetXEdges[elSetIndex].elementAt(i));
		  }
		  nov = m_elSet[elSetIndex].getNumVertices();
		  // transfer vertex tag 14 of the element set as tag 1 to the polygon set
		  for (int i = 0; i < nov; i++){
			if (m_elSet[elSetIndex].hasTagVertex(i, 14)){
			    polygonSet.setTagVertex(i, 1);
			}else{
			    polygonSet.clearTagVertex(i, 1);
			}
		  }
		  PwCleanMesh.joinPolygons(polygonSet);
		  for (int i = 0; i < nov; ++i) polygonSet.clearTagVertex(i, 1);
		  Vector ps = new Vector();
		  nop = polygonSet.getNumPolygons();
		  for (int i = 0; i < nop; i++) {
			 ps.addElement(polygonSet.getPolygon(i));
		  }
		  // The joined polylines replace the raw edges, and intersect builds the result polygon
		  // set from them.
		  m_polygonSetXEdges[elSetIndex] = ps;
		  // With fractionizing on, the mesh is cut along the joined polylines by
		  // PwCleanMesh.cutAlongPolygonSet.
		  if (m_bFractionize[elSetIndex]) PwCleanMesh.cutAlongPolygonSet(m_elSet[elSetIndex], polygonSet);
	} // end of element bCutSurface;
}
}
