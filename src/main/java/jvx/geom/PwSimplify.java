/*
 * Reduces the number of faces of an element set by repeatedly collapsing edges: each collapse
 * merges one endpoint into the other and moves the survivor to a computed position. prepare copies
 * the mesh arrays and builds per-vertex edge and element lists, per-vertex quadric error data and
 * a binary min-heap of all edges keyed by their collapse cost. simplify(int) takes the cheapest
 * edge from the heap top and runs checkEdge, checkNewElements and checkNormalAngles on it. The
 * edge is then either penalised and re-sifted, or removeEdge rewires elements, neighbours,
 * boundaries and attributes and recomputes the costs of nearby edges. Finally the working arrays
 * are written back, elements tagged 2 are removed, and neighbours, boundaries and unused vertices
 * are rebuilt. Much loop state lives in shared fields, so none of these methods can be reentered
 * or run concurrently.
 */
package jvx.geom;

import java.awt.Color;

import jv.geom.PgBndPolygon;
import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

public class PwSimplify extends PjWorkshop {

	/**
	 * The element set being simplified; prepare reads every working structure from it and
	 * simplify(int) writes the result back into it.
	 */
	protected PgElementSet m_elementSet;
	protected PwSimplify_IP m_infoPanel;
	/**
	 * Two parallel vectors: entries [0] and [1] at index e hold the endpoints of edge e.
	 * simplify(int) loads m_vertexIndex[0] from entry [0], so the vertex stored there is the one
	 * that survives a collapse; removeEdge renames endpoints here when vertices merge.
	 */
	private PiVector m_edgeList[];
	/**
	 * Binary min-heap over edge numbers: m_index[p] is the edge at heap position p, with children
	 * at 2p+1 and 2p+2, and -1 in the slot just past the last entry. m_location[e] is the heap
	 * position of edge e, or -1 once the edge has left the heap. Every swap must update both so
	 * they stay inverse to each other.
	 */
	private PiVector m_index, m_location;
	/**
	 * Marks edges that failed a check at the heap top. With the big neighbourhood such an edge is
	 * rejected again without rechecking, and the all-denied scan in simplify(int) decides when to
	 * relax criteria or stop.
	 */
	private boolean m_isDenied[];
	/**
	 * m_maxIndex is the heap position of the last edge (-1 when empty), and m_lastNode =
	 * (m_maxIndex-1)/2 is the last position that can have a child. m_numEdges is the edge count
	 * from prepare and never shrinks.
	 */
	private int m_maxIndex, m_lastNode,m_numEdges;
	/**
	 * Count of live elements; removeEdge decrements it for each triangle it tags 2, and the main
	 * loop compares it with the target.
	 */
	protected int m_numEl;
	/**
	 * Per vertex, the area-weighted sum of n n^T over its elements, n being the element normal.
	 * Together with m_quadVector (sum of area*d*n) and m_quadScalar (sum of area*d*d), where d =
	 * n·vertex, it gives the error s - 2 b·x + x·Ax, which equals the sum of area*(n·x - d)^2 for
	 * placing the vertex at x.
	 */
	private PdMatrix m_quadMatrix[];
	/**
	 * m_edgesAtVertex lists the edges incident to each vertex, and m_elementsAtVertex the elements
	 * containing it. m_edgesAtVertex2 is built only for the big neighbourhood and lists, per
	 * vertex, every edge with an endpoint that shares an element with that vertex.
	 */
	private PiVector m_edgesAtVertex[], m_edgesAtVertex2[],m_elementsAtVertex[];
	private boolean m_bKeepBoundary, m_bKeepMarkedVertices,
		m_bCheckAngles,m_bCheckNormals, m_bForceSimplify,m_bFlipEdges,
		m_bBigNeighbourhood;
	/**
	 * m_minInOut is the lowest allowed value of (b+c-a)/a for a triangle with longest side a: 1
	 * for equilateral, 0 for degenerate. m_maxAngle is the largest allowed turn of an element
	 * normal, set to 15 in prepare. Forced simplification loosens both.
	 */
	private double m_minInOut, m_maxAngle;
	private boolean m_bShowNumTriangles = false;

	/**
	 * Working references to the element set's arrays, taken in prepare. removeEdge edits them in
	 * place, and simplify(int) hands them back through setVertices, setElements and the other
	 * setters.
	 */
	private PdVector m_vertex[];
	private PiVector m_element[];
	private PiVector m_neighbour[];
	private PdVector m_elementNormal[];
	private int m_numVF;
	private PgVectorField m_vectorField[];
	private boolean m_hasVertexNormals;
	private boolean m_hasElementNormals;
	private boolean m_hasVertexTextures;
	private PdVector[] m_vertexTexture;
	private boolean m_hasElementTextures;
	private PdVector[][] m_elementTexture;
	private boolean m_hasVertexColors;
	private Color[] m_vertexColor;
	private int m_dimOfVertices, m_dimOfVectors, m_dimOfElements;
	private boolean m_hasBoundary;
	private int m_numBnd;
	/**
	 * Copies of each boundary polygon's vertex indices. Tag 2 marks a polygon as inactive, and
	 * replaceBndVertex keeps each active list free of consecutive duplicates.
	 */
	private PiVector m_bndList[];

// temporary attributes used within long methods

	private PdVector m_minVector[],m_quadVector[],m_minValue,m_quadScalar,
		cnNor,cnEdgeB,cnEdgeC;
	private PdVector cnVertexA, cnVertexB, cnVertexC;
	private double dLoc[] = new double[4];
	/**
	 * m_vertexIndex[0] and [1] are the endpoints of the current edge m_edgeNr, with [1] merging
	 * into [0]; [2] is the third vertex of a collapsing triangle. m_index2 slots hold scratch
	 * element, edge and slot indices whose meaning differs per method.
	 */
	private int m_vertexIndex[] = new int[3], m_index2[] = new int[9], m_edgeNr;
	/**
	 * These counters and the size, count and dLoc arrays are shared between methods. A caller may
	 * only invoke a callee that leaves alone the counters and slots it still needs. For example,
	 * removeEdge loops on ii while computeQuadric uses jj, kk, ll and size[1].
	 */
	private int ii,jj,kk,ll,mm;
	private int size[] = new int[7],count[] = new int[3];
	private PdMatrix cmA = new PdMatrix(3),cmQ = new PdMatrix(3);
	private PdVector cmV = new PdVector(3),cmQx = new PdVector(3);
	/**
	 * Point at the element and neighbour vectors currently being edited inside removeEdge.
	 */
	private PiVector reElement, reNeighbour;
	private boolean reDoubleEdge, reEdgeIsSaved;

//	temporary attributes used within short methods
	private PdVector cnNormal = new PdVector(0., 0., 1.);
	private PiVector cnOldElement,cnElNr = new PiVector();
	private PiVector cneElement;
	/**
	 * ceRemoveBnd records that checkEdge closed a boundary loop, so the boundary lists must be
	 * compacted before it returns.
	 */
	private boolean ceRemoveBnd, ceDd;
	private PiVector ceBndInd;
	private PiVector ceElement;
	
	/**
	 * Target face count or percentage, depending on m_sliderType.
	 */
	protected PuInteger m_targetNumber;

	public static final int PERCENT_SLIDER = 0;
	public static final int ABSOLUTE_SLIDER = 1;

	/**
	 * Selects whether m_targetNumber holds a percentage or an absolute count. update keeps the two
	 * saved values below in step, so switching type restores the matching value.
	 */
	public int m_sliderType = ABSOLUTE_SLIDER;
	private int m_percentSliderValue = 80;
	private int m_absoluteSliderValue = 0;

	// point set whose name shows the number of faces in the display
	private PgPointSet m_labelGeom = null;
	/**
	 * When set, simplify(int) fills m_vertexMap so that entry i gives the index, after marked
	 * vertices are removed, of original vertex i or of the vertex it was merged into.
	 */
	public boolean             m_bGenerateVertexMap = false;
	public PiVector            m_vertexMap = new PiVector();
	/**
	 * When set, the cost of an edge is its length even for 3-dim vertices, instead of the quadric
	 * error.
	 */
	public boolean m_bPrioritiseByEdgeLength;

	// work indices of the heap of edges
	private int heapJ, heapK, heapN;

	public PwSimplify(PgElementSet anElementSet) {
		this();
		m_elementSet = anElementSet;
	}

	/**
	 * init runs here only when the object is exactly a PwSimplify, so for a subclass this
	 * constructor leaves init uncalled.
	 */
	public PwSimplify() {
		super(PsConfig.getMessage(48013));

		m_targetNumber = new PuInteger(PsConfig.getMessage(true, 54000, "Target #Faces"), this);
		if (this.getClass() == PwSimplify.class) {
			init();
		}
	}

	/**
	 * Defaults: marked vertices kept, normals checked, forced simplification on; boundary keeping
	 * and angle checks off. updateSlider then sets the slider range if a geometry is already
	 * present.
	 */
	public void init() {
		super.init();
		m_bKeepBoundary = false;
		m_bKeepMarkedVertices = true;
		m_bCheckNormals = true;
		m_bForceSimplify = true;
		m_bCheckAngles = false;
		m_bFlipEdges =false;

		updateSlider();
	}

	/**
	 * Normal checks need 3-space cross products, so they are enabled exactly when the vertices
	 * have three coordinates.
	 */
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		m_elementSet = geom;
		m_bCheckNormals = (m_elementSet.getDimOfVertices() == 3);
		updateSlider();
	}

	/**
	 * Derives the absolute target from the saved percentage and sets the slider's bounds. Example:
	 * 1000 elements at 80 percent give an absolute target of 800, bounds 2..1000 and a page step
	 * of 100. In percent mode the bounds are 1..100 with step 10. Does nothing without geometry.
	 */
	public void updateSlider() {
		if (m_elementSet != null) {
			int noe = m_elementSet.getNumElements();
			m_absoluteSliderValue = noe * m_percentSliderValue / 100;
			if (m_sliderType == ABSOLUTE_SLIDER) {
				m_targetNumber.setDefBounds(2, noe, 1, noe / 10);
				m_targetNumber.setDefValue(m_absoluteSliderValue);
			} else {
				m_targetNumber.setDefBounds(1, 100, 1, 10);
				m_targetNumber.setDefValue(m_percentSliderValue);
			}
			m_targetNumber.init();
		}
	}

	/**
	 * Switching restores the other mode's last value. The absolute branch reads m_elementSet, so
	 * geometry must be set first. A type other than the two constants leaves everything unchanged.
	 */
	public void setSliderType(int type) {
		if (m_sliderType == type)
			return;
		if (type == ABSOLUTE_SLIDER) {
			m_sliderType = type;
			int noe = m_elementSet.getNumElements();
			m_targetNumber.setDefBounds(2, noe, 1, noe / 10);
			m_targetNumber.setDefValue(m_absoluteSliderValue);
			m_targetNumber.init();
		}
		if (type == PERCENT_SLIDER) {
			m_sliderType = type;
			m_targetNumber.setDefBounds(1, 100, 1, 10);
			m_targetNumber.setDefValue(m_percentSliderValue);
			m_targetNumber.init();
		}
	}

	/**
	 * Restores the geometry from the base class copy m_geomSave and recomputes slider bounds for
	 * the restored face count.
	 */
	public void reset() {
		super.reset();
		if (m_geom == null)
			return;
		m_geom.copy(m_geomSave);
		updateSlider();
	}

	/**
	 * Clearing the element set before setDisplay(null) detaches the label geometry from the
	 * current display.
	 */
	public void close() {
		m_elementSet = null;
		setDisplay(null);
		super.close();
	}

	/**
	 * Returns false without geometry or with no elements; otherwise fills all working structures.
	 * It must run before every simplification, because removeEdge consumes them. Neighbours are
	 * created on demand since removeEdge rewires them.
	 */
	protected boolean prepare() {
		if (m_elementSet == null)
			return false;
		m_numEl=m_elementSet.getNumElements();
		if (m_numEl==0) {
			return false;
		}
		if (m_elementSet.getNeighbours() == null) {
			m_elementSet.makeNeighbour();
		}
		m_vertex = m_elementSet.getVertices();
		m_element = m_elementSet.getElements();
		m_neighbour = m_elementSet.getNeighbours();

		m_numVF = m_elementSet.getNumVectorFields();
		if (m_numVF > 0) {
			m_vectorField = new PgVectorField[m_numVF];
			for (int i = 0; i < m_numVF; i++) {
				m_vectorField[i] = m_elementSet.getVectorField(i);
			}
		}
		m_hasVertexTextures = m_elementSet.hasVertexTextures();
		if (m_hasVertexTextures) {
			m_vertexTexture = m_elementSet.getVertexTextures();
		}
		m_hasElementTextures = m_elementSet.hasElementTextures();
		if (m_hasElementTextures) {
			m_elementTexture = m_elementSet.getElementTextures();
		}
		m_hasVertexColors = m_elementSet.hasVertexColors();
		if (m_hasVertexColors) {
			m_vertexColor= m_elementSet.getVertexColors();
		}
		m_hasVertexNormals = m_elementSet.hasVertexNormals();
		m_hasElementNormals = m_elementSet.hasElementNormals();

		// If the set had no element normals they are computed and the array reference kept, then
		// removed from the set again. The set's normal state is thus unchanged while the checks
		// still have normals to compare against.
		if (!m_hasElementNormals)
			m_elementSet.makeElementNormals();
		m_elementNormal = m_elementSet.getElementNormals();

		if (!m_hasElementNormals)
			m_elementSet.removeElementNormals();

		m_dimOfVertices = m_elementSet.getDimOfVertices();
		m_dimOfVectors = m_elementSet.getDimOfVectors();
		m_dimOfElements = m_elementSet.getDimOfElements();

		// Boundaries are copied as plain index vectors, trimmed to each polygon's vertex count,
		// with tag 2 carried over.
		m_hasBoundary = m_elementSet.hasBoundary();
		m_numBnd = m_elementSet.getNumBoundaries();
		if (m_hasBoundary == true) {
			m_bndList = new PiVector[m_numBnd];
			PgBndPolygon bndList[] = m_elementSet.getBoundaries();
			for (int i = 0; i < m_numBnd; i++) {
				m_bndList[i] = PiVector.copyNew(bndList[i].getVertexInd());
				m_bndList[i].setSize(bndList[i].getNumVertices());
				if (bndList[i].hasTag(2))
					m_bndList[i].setTag(2);
			}
		}

		int nov;
		PgEdgeStar el[];
		int i,j,ss;

		nov = m_elementSet.getNumVertices();
		cnNor=new PdVector(m_dimOfVectors);
		cnEdgeB=new PdVector(m_dimOfVertices);
		cnEdgeC=new PdVector(m_dimOfVertices);

		// Initial normal angle limit; forced simplification raises it by 2.5 at each relaxation.
		m_maxAngle=15.;

		// generate edgelist
		el = m_elementSet.makeEdgeStars();
		m_numEdges=el.length;
		m_edgeList=PiVector.realloc(m_edgeList,2,m_numEdges);
		m_minVector=new PdVector[m_numEdges];
		m_minValue=new PdVector(m_numEdges);
		m_isDenied=new boolean[m_numEdges];

		m_quadMatrix=new PdMatrix[nov];
		m_quadVector=new PdVector[nov];
		m_quadScalar=new PdVector(nov);

		// generate edgesAtVertex
		m_edgesAtVertex=new PiVector[nov];
		// Each list starts with capacity 6 and doubles when full, with vSize holding the used
		// count; after the loop each list is trimmed. Example: a vertex with 7 edges grows from 6
		// to 12 at the 7th and is trimmed to 7.
		PiVector.realloc(m_edgesAtVertex,nov,6);
		PiVector vSize=new PiVector(nov);
		vSize.setConstant(0);
		for (i=0;i<m_numEdges;i++) {
			m_isDenied[i]=false;
			PgEdgeStar edge=el[i];
			int vert0=edge.getVertexInd(0);
			int vert1=edge.getVertexInd(1);
			m_edgeList[0].m_data[i]=vert0;
			m_edgeList[1].m_data[i]=vert1;
			ss=m_edgesAtVertex[vert0].getSize();
			if(vSize.m_data[vert0]==ss){
				m_edgesAtVertex[vert0].setSize(2*ss);
			}
			m_edgesAtVertex[vert0].m_data[vSize.m_data[vert0]++]=i;
			ss=m_edgesAtVertex[vert1].getSize();
			if(vSize.m_data[vert1]==ss){
				m_edgesAtVertex[vert1].setSize(2*ss);
			}
			m_edgesAtVertex[vert1].m_data[vSize.m_data[vert1]++]=i;
		}
		for (i=0;i<nov;i++) {
			m_edgesAtVertex[i].setSize(vSize.m_data[i]);
		}

		// generate elementsAtVertex
		m_elementsAtVertex=new PiVector[nov];
		PiVector.realloc(m_elementsAtVertex,nov,6);
		vSize.setConstant(0);
		for (i=0;i<m_numEl;i++) {
			int elSize=m_element[i].getSize();
			for (j=0;j<elSize;j++) {
				int n=m_element[i].m_data[j];
				ss=m_elementsAtVertex[n].getSize();
				if(vSize.m_data[n]==ss){
					m_elementsAtVertex[n].setSize(2*ss);
				}
				m_elementsAtVertex[n].m_data[vSize.m_data[n]++]=i;
			}
		}
		for (i=0;i<nov;i++) {
			m_elementsAtVertex[i].setSize(vSize.m_data[i]);
		}
		// The bigger lists are derived from m_edgeList and m_elementsAtVertex, so both must be
		// complete first.
		if (m_bBigNeighbourhood) generateEdgesAtVertex2();
		// generate quadric matrices at the vertices

		m_elementSet.markBoundary();
		// Quadrics exist only for 3-dim vertices; in other dimensions computeMinimum uses edge
		// lengths.
		if (m_dimOfVertices == 3) {
			m_quadMatrix=PdMatrix.realloc(null,nov,3,3);
			PdVector.realloc(m_quadVector, nov, 3);
			for (i = 0; i < nov; i++) {
				computeQuadric(i);
			}
		}

		// Every edge needs its cost and target position before the heap can be built.
		PdVector.realloc(m_minVector,m_numEdges,m_dimOfVertices);
		// generate values of edges and a balanced heap
		for (i=0;i<m_numEdges;i++){
			computeMinimum(i);
		}

		// The heap starts in identity order, with a -1 sentinel after the last entry that
		// checkRelation reads as "no child". Sifting down from the last internal node to the root
		// yields a min-heap. Example: 10 edges give m_maxIndex 9 and m_lastNode 4, so positions 4
		// down to 0 are sifted.
		m_index = new PiVector(m_numEdges + 1);
		m_location = new PiVector(m_numEdges);
		m_maxIndex = m_numEdges - 1;
		m_lastNode = (m_maxIndex - 1) / 2;
		for (i = 0; i < m_numEdges; i++) {
			m_index.m_data[i] = i;
			m_location.m_data[i] = i;
		}
		m_index.m_data[m_maxIndex + 1] = -1;
		for (i = m_lastNode; i > -1; i--) {
			checkRelation(i);
		}
		// generate m_minInOut

		m_minInOut = 2.;
		if (m_bCheckAngles)
			computeMinInOut();

		return(true);
	}

	// computes the minimum of (b+c-a)/a over all triangles, a being the longest edge
	private void computeMinInOut(){
		if (m_dimOfElements != 3)
			return;
		for (int i = 0; i < m_numEl; i++) {
			dLoc[0] = PdVector.dist(m_vertex[m_element[i].m_data[0]],
			m_vertex[m_element[i].m_data[1]]);
			dLoc[1] = PdVector.dist(m_vertex[m_element[i].m_data[0]],
			m_vertex[m_element[i].m_data[2]]);
			dLoc[2] = PdVector.dist(m_vertex[m_element[i].m_data[1]],
			m_vertex[m_element[i].m_data[2]]);
			if (dLoc[0]>1.e-10&&dLoc[1]>1.e-10&&dLoc[2]>1.e-10){
				if (dLoc[0] > dLoc[1] && dLoc[0] > dLoc[2]) {
					dLoc[3] = (dLoc[1] + dLoc[2] - dLoc[0]) / dLoc[0];
				}
				else if (dLoc[1] > dLoc[2])
					dLoc[3] = (dLoc[0] + dLoc[2] - dLoc[1]) / dLoc[1];
				else
					dLoc[3] = (dLoc[0] + dLoc[1] - dLoc[2]) / dLoc[2];
				if (dLoc[3] < m_minInOut)
					m_minInOut = dLoc[3];
			}
			else
				m_minInOut =0.;
		}
	}

	/**
	 * For each edge, every vertex of every element around either endpoint gets the edge number
	 * once; the linear duplicate scan keeps the lists unique. Lists grow as in prepare. removeEdge
	 * later recomputes all edges listed at the survivor, a wider set than its incident edges.
	 */
	private void generateEdgesAtVertex2() {
		// generate edgesAtVertex in a bigger neighbourhood of vertices
		int nov=m_elementSet.getNumVertices();
		m_edgesAtVertex2=new PiVector[nov];
		PiVector.realloc(m_edgesAtVertex2,nov,6);
		PiVector vSize=new PiVector(nov);
		vSize.setConstant(0);
		int ss,vertex=-1;
		boolean edgeIsSaved;
		int edgeListSize=m_edgeList[0].getSize();
		int vert[]=new int[2];
		int i,j,k,l,m,eavSize;
		for (i=0;i<edgeListSize;i++) {
			for (j=0;j<2;j++){
				vert[j]=m_edgeList[j].m_data[i];
			}
			for (l=0;l<2;l++){
				eavSize=m_elementsAtVertex[vert[l]].getSize();
				for (j=0;j<eavSize;j++) {
					int es=m_element[m_elementsAtVertex[vert[l]].m_data[j]].getSize();
					for (m=0;m<es;m++){
						vertex=m_element[m_elementsAtVertex[vert[l]].m_data[j]].m_data[m];
						ss = m_edgesAtVertex2[vertex].getSize();
						edgeIsSaved=false;
						for (k=0;k<vSize.m_data[vertex];k++) {
							if (m_edgesAtVertex2[vertex].m_data[k]==i) {
								edgeIsSaved=true;
								break;
							}
						}
						if (!edgeIsSaved){
							if(vSize.m_data[vertex]==ss){
								m_edgesAtVertex2[vertex].setSize(2*ss);
							}
							m_edgesAtVertex2[vertex].m_data[vSize.m_data[vertex]++]=i;
						}
					}
				}
			}
		}
		for (i=0;i<nov;i++) {
			m_edgesAtVertex2[i].setSize(vSize.m_data[i]);
		}

	}

	public boolean isEnabledKeepBoundary() {
		return m_bKeepBoundary;
	}
	public void setEnabledKeepBoundary(boolean flag) {
		m_bKeepBoundary = flag;
	}
	public boolean isEnabledKeepMarkedVertices() {
		return m_bKeepMarkedVertices;
	}
	public void setEnabledKeepMarkedVertices(boolean flag) {
		m_bKeepMarkedVertices = flag;
	}
	public boolean isEnabledCheckNormals() {
		return m_bCheckNormals;
	}
	public void setEnabledCheckNormals(boolean flag) {
		// Normal checks are forced off, with a warning, when vertices are not 3-dim.
		if (m_elementSet.getDimOfVertices() != 3) {
			PsDebug.warning("normals are disabled if dimOfVertices!=3.");
			m_bCheckNormals = false;
			return;
		}
		m_bCheckNormals = flag;
	}
	public boolean isEnabledForceSimplify() {
		return m_bForceSimplify;
	}
	public void setEnabledForceSimplify(boolean flag) {
		m_bForceSimplify = flag;
	}
	public boolean isEnabledCheckAngles() {
		return m_bCheckAngles;
	}
	/**
	 * Also switches to the big neighbourhood lists, which take effect at the next prepare.
	 */
	public void setEnabledCheckAngles(boolean flag) {
		m_bCheckAngles = flag;
		m_bBigNeighbourhood = flag;
	}
	public boolean isEnabledFlipEdges() {
		return m_bFlipEdges;
	}
	public void setEnabledFlipEdges(boolean flag) {
		m_bFlipEdges = flag;
	}

	/**
	 * Moves the label geometry from the old display to the new one, so it never sits in both.
	 */
	public void setDisplay(PvDisplayIf disp) {
		if (m_display != null) {
			if (m_labelGeom != null) {
				if (m_display.containsGeometry(m_labelGeom)) {
					m_display.removeGeometry(m_labelGeom);
				}
			}
		}
		super.setDisplay(disp);
		if ((disp != null) && (m_labelGeom != null)) {
			m_display.addGeometry(m_labelGeom);
		}
	}

	/**
	 * Creates the label on first use: a one-vertex point set at the first bounding box corner that
	 * shows only its name, which update sets to the face count.
	 */
	public void showNumTriangles(boolean flag) {
		m_bShowNumTriangles = flag;
		if (flag) {
			if (m_labelGeom == null) {
				// create point set for writing text info into the display.
				m_labelGeom = new PgPointSet(3);
				m_labelGeom.showVertices(false);
				m_labelGeom.setNumVertices(1);
				if (m_elementSet != null) {
					PdVector bndbox[] = m_elementSet.getBounds();
					if (bndbox != null) {
						m_labelGeom.setVertex(0, bndbox[0]);
					}
				}
				if (m_display != null) {
					m_display.addGeometry(m_labelGeom);
				}
			}
			m_labelGeom.showName(true);
			m_labelGeom.setVisible(true);
		} else {
			if (m_labelGeom != null) {
				m_labelGeom.setVisible(false);
				m_labelGeom.showName(false);
			}
		}
	}

	public boolean isShowingNumTriangles() {
		return m_bShowNumTriangles;
	}

	// partial heapsort
	private void checkRelation(int index){
		heapJ=2*index+1;
		heapK=2*index+2;
		if (m_index.m_data[heapJ]!=-1 && !(m_minValue.m_data[m_index.m_data[index]]<
			m_minValue.m_data[m_index.m_data[heapJ]])){
			if (m_index.m_data[heapK]!=-1 && !(m_minValue.m_data[m_index.m_data[heapJ]]<
				m_minValue.m_data[m_index.m_data[heapK]])){
				heapN=m_index.m_data[heapK];
				m_index.m_data[heapK]=m_index.m_data[index];
				m_index.m_data[index]=heapN;
				m_location.m_data[m_index.m_data[index]]=index;
				m_location.m_data[m_index.m_data[heapK]]=heapK;
				if (heapK<=m_lastNode) checkRelation(heapK);
			}
			else {
				heapN=m_index.m_data[heapJ];
				m_index.m_data[heapJ]=m_index.m_data[index];
				m_index.m_data[index]=heapN;
				m_location.m_data[m_index.m_data[index]]=index;
				m_location.m_data[m_index.m_data[heapJ]]=heapJ;
				if (heapJ<=m_lastNode) checkRelation(heapJ);
			}
		}
		else if (m_index.m_data[heapK]!=-1 && m_minValue.m_data[m_index.m_data[index]]>=
			m_minValue.m_data[m_index.m_data[heapK]]){
			heapN=m_index.m_data[heapK];
			m_index.m_data[heapK]=m_index.m_data[index];
			m_index.m_data[index]=heapN;
			m_location.m_data[m_index.m_data[index]]=index;
			m_location.m_data[m_index.m_data[heapK]]=heapK;
			if (heapK<=m_lastNode) checkRelation(heapK);
		}
	}

	// partial heapsort
	private void valueChanged(int index){
		if ((index>0)&&(m_minValue.m_data[m_index.m_data[index]]<
			m_minValue.m_data[m_index.m_data[(index-1)/2]])){
			while ((index>0)&&(m_minValue.m_data[m_index.m_data[index]]<
				m_minValue.m_data[m_index.m_data[(index-1)/2]])){
				heapJ=(index-1)/2;
				heapN=m_index.m_data[index];
				m_index.m_data[index]=m_index.m_data[heapJ];
				m_index.m_data[heapJ]=heapN;
				m_location.m_data[m_index.m_data[index]]=index;
				m_location.m_data[m_index.m_data[heapJ]]=heapJ;
				index=heapJ;
			}
		}
		else if (index>m_lastNode) return;
		else {
			checkRelation(index);
			return;
		}

	}

	// partial heapsort
	private void deleteValue(int index){
		if (index==m_maxIndex) {
			m_location.m_data[m_index.m_data[index]]=-1;
			m_index.m_data[index]=-1;
			m_maxIndex--;
			m_lastNode=(m_maxIndex-1)/2;
		}
		else {
			m_location.m_data[m_index.m_data[index]]=-1;
			m_index.m_data[index]=m_index.m_data[m_maxIndex];
			m_location.m_data[m_index.m_data[index]]=index;
			m_index.m_data[m_maxIndex]=-1;
			m_maxIndex--;
			m_lastNode=(m_maxIndex-1)/2;
			valueChanged(index);
		}
	}

	/**
	 * Rebuilds one vertex's quadric from its live elements, each adding area*n n^T, area*d*n and
	 * area*d*d with d = n·v. Example: one element of area 2 with normal (0,0,1) and the vertex at
	 * z = 3 gives d = 3, scalar 18, vector (0,0,6) and a matrix whose only nonzero entry [2][2] is
	 * 2. It reads m_elementNormal, so normals stored by checkNormalAngles feed in.
	 */
	private void computeQuadric(int vertexNr){

		// if dimension of vertices !=3, return
		if (m_dimOfVertices != 3)
			return;
		m_quadScalar.m_data[vertexNr] = 0.0;
		m_quadVector[vertexNr].setConstant(0.);
		m_quadMatrix[vertexNr].setConstant(0.);

		size[1]=m_elementsAtVertex[vertexNr].getSize();
		for (jj=0;jj<size[1];jj++) {
			m_index2[0]=m_elementsAtVertex[vertexNr].m_data[jj];
			if (m_element[m_index2[0]].hasTag(2)) continue;
			// loc[0]=area of element, loc[1]= ax+by+cz+d for [a,b,c,d] of element
			dLoc[0]=m_elementSet.getAreaOfElement(m_index2[0]);
			dLoc[1]=PdVector.dot(m_elementNormal[m_index2[0]],
				m_vertex[vertexNr]);
			m_quadScalar.m_data[vertexNr] += dLoc[0]*dLoc[1]*dLoc[1];
			for (kk=0;kk<3;kk++){
				m_quadVector[vertexNr].m_data[kk] += dLoc[0]*dLoc[1]*
					m_elementNormal[m_index2[0]].m_data[kk];
				for (ll=0;ll<3;ll++){
					m_quadMatrix[vertexNr].m_data[kk][ll] += dLoc[0]*
						m_elementNormal[m_index2[0]].m_data[kk]*
						m_elementNormal[m_index2[0]].m_data[ll];
				}
			}
		}
	}

	private void computeMinimum(int edgeNr){
		// computes the value of the edge, i.e. the attributed minimum feature for
		// the quadric error metric method
		// in case of a marked vertex at the edge, it chooses the marked vertex or
		// the midvertex of 2 marked vertices
		m_isDenied[edgeNr]=false;
		// Edge-length mode: if exactly one endpoint has tag 14 it keeps its place, otherwise the
		// two meet at the midpoint; the cost is the edge length.
		if ((m_dimOfVertices!=3) || (m_bPrioritiseByEdgeLength)) {

			// if at one or both vertices 'special' tags exist (bnd or marked), take minimum
			if (m_vertex[m_edgeList[0].m_data[edgeNr]].hasTag(14) &&
				!m_vertex[m_edgeList[1].m_data[edgeNr]].hasTag(14)){
				m_minVector[edgeNr].copy(m_vertex[m_edgeList[0].m_data[edgeNr]]);
			}
			else if (!m_vertex[m_edgeList[0].m_data[edgeNr]].hasTag(14)&& 
				m_vertex[m_edgeList[1].m_data[edgeNr]].hasTag(14)){
				m_minVector[edgeNr].copy(m_vertex[m_edgeList[1].m_data[edgeNr]]);
			}
			else {
				m_minVector[edgeNr].blend(0.5,m_vertex[m_edgeList[0].m_data[edgeNr]],
					0.5,m_vertex[m_edgeList[1].m_data[edgeNr]]);
			}
			m_minValue.m_data[edgeNr]=PdVector.dist(m_vertex[m_edgeList[0].m_data[edgeNr]],
				m_vertex[m_edgeList[1].m_data[edgeNr]]);
			return;
		}
		// note that we work with matrices A additionally
		cmQ.setConstant(0.);
		cmA.setConstant(0.);
		cmV.setConstant(0.);

		// we combine quadrics and search for the minimum
		dLoc[0]=m_quadScalar.m_data[m_edgeList[0].m_data[edgeNr]]+
			m_quadScalar.m_data[m_edgeList[1].m_data[edgeNr]];
		cmQ.add(m_quadMatrix[m_edgeList[0].m_data[edgeNr]],
		m_quadMatrix[m_edgeList[1].m_data[edgeNr]]);
		cmV.add(m_quadVector[m_edgeList[0].m_data[edgeNr]],
			m_quadVector[m_edgeList[1].m_data[edgeNr]]);

		// special tag for the vertices
		if (m_vertex[m_edgeList[0].m_data[edgeNr]].hasTag(14))
			if(m_vertex[m_edgeList[1].m_data[edgeNr]].hasTag(14)){
				m_minVector[edgeNr].blend(0.5,m_vertex[m_edgeList[0].m_data[edgeNr]],
					0.5,m_vertex[m_edgeList[1].m_data[edgeNr]]);
			}
			else m_minVector[edgeNr].copy(m_vertex[m_edgeList[0].m_data[edgeNr]]);
		else if (m_vertex[m_edgeList[1].m_data[edgeNr]].hasTag(14))
			m_minVector[edgeNr].copy(m_vertex[m_edgeList[1].m_data[edgeNr]]);

		// if the matrix is (near) singular, take midpoint or best endpoint
		else if (Math.abs(cmQ.det())<1.e-10) {
			cmQx.leftMultMatrix(cmQ,m_vertex[m_edgeList[0].m_data[edgeNr]]);
			double err0=Math.abs(dLoc[0]-2.0*PdVector.dot(cmV,m_vertex[m_edgeList[0].m_data[edgeNr]])+
			PdVector.dot(cmQx,m_vertex[m_edgeList[0].m_data[edgeNr]]));
			cmQx.leftMultMatrix(cmQ,m_vertex[m_edgeList[1].m_data[edgeNr]]);
			double err1=Math.abs(dLoc[0]-2.0*PdVector.dot(cmV,m_vertex[m_edgeList[1].m_data[edgeNr]])+
			PdVector.dot(cmQx,m_vertex[m_edgeList[1].m_data[edgeNr]]));
			if (err0>1.e-10&&err1<1.e-10) m_minVector[edgeNr].copy(
			m_vertex[m_edgeList[1].m_data[edgeNr]]);
			else if (err0<1.e-10&&err1>1.e-10) m_minVector[edgeNr].copy(
				m_vertex[m_edgeList[0].m_data[edgeNr]]);
			else if (err0>1.e-10&&err1>1.e-10) m_minVector[edgeNr].blend(
				err1/(err0+err1),m_vertex[m_edgeList[0].m_data[edgeNr]],
				err0/(err0+err1),m_vertex[m_edgeList[1].m_data[edgeNr]]);
			else
				m_minVector[edgeNr].blend(0.5,m_vertex[m_edgeList[0].m_data[edgeNr]],
					0.5,m_vertex[m_edgeList[1].m_data[edgeNr]]);
		}
		else {
			// The minimiser of the summed error solves Q x = v, so x = Q^-1 v.
			cmA.invert(cmQ);
			m_minVector[edgeNr].leftMultMatrix(cmA,cmV);
		}

		// The cost is the error at the chosen position, made non-negative. Near-zero costs become
		// -1/(length+1e-10), so error-free collapses come first and the shortest of them first:
		// length 0.5 gives about -2, length 2 gives -0.5.
		cmQx.leftMultMatrix(cmQ,m_minVector[edgeNr]);
		m_minValue.m_data[edgeNr]=dLoc[0]-2.0*PdVector.dot(cmV,m_minVector[edgeNr])+
			PdVector.dot(cmQx,m_minVector[edgeNr]);
		if (m_minValue.m_data[edgeNr]<0.) m_minValue.m_data[edgeNr]*=-1.;
		if (m_minValue.m_data[edgeNr]<1.e-10) m_minValue.m_data[edgeNr]=
			-1./(PdVector.dist(m_vertex[m_edgeList[0].m_data[edgeNr]],m_vertex[m_edgeList[1].m_data[edgeNr]])
			+1.e-10);
	}

	/**
	 * Collapses m_edgeNr, the heap top, merging m_vertexIndex[1] into m_vertexIndex[0];
	 * simplify(int) sets both and has already run the checks. Afterwards vertex [0] sits at
	 * m_minVector[m_edgeNr], vertex [1] has empty lists, and each edge whose cost may have changed
	 * has been recomputed and re-sifted.
	 */
	private void removeEdge(){
		// remove edge m_index.m_data[0]

		// if m_vertexMap should be created:
		if (m_bGenerateVertexMap)
			m_vertexMap.m_data[m_vertexIndex[1]]=m_vertexIndex[0];

		// Collapsed polygons lose a corner, so element sizes may become mixed. The element
		// dimension is set to -1 once, unless the elements are triangles.
		if (m_dimOfElements != -1 && m_dimOfElements != 3) {
			m_elementSet.setDimOfElements(-1);
			m_dimOfElements = -1;
		}

		// A tagged removed vertex is replaced in the boundary lists. The new position takes tag 14
		// if either endpoint had it, so the survivor stays special for later costs.
		if (m_vertex[m_vertexIndex[1]].hasTag(14))
			replaceBndVertex(m_vertexIndex[1],m_vertexIndex[0]);
		if (m_vertex[m_vertexIndex[1]].hasTag(14)||
			m_vertex[m_vertexIndex[0]].hasTag(14))
			m_minVector[m_edgeNr].setTag(14);

		// take gravity of attributed values
		if (m_hasElementTextures || m_hasVertexTextures || m_hasVertexColors ||
			m_numVF>0) {
			dLoc[0]=PdVector.dist(m_minVector[m_edgeNr],
			m_vertex[m_vertexIndex[0]]);
			dLoc[1]=PdVector.dist(m_minVector[m_edgeNr],
			m_vertex[m_vertexIndex[1]]);
			if (dLoc[0]+dLoc[1]>1.e-10){
				dLoc[0]=dLoc[0]/(dLoc[0]+dLoc[1]);
				dLoc[1]=1.-dLoc[0];
			}
			else {
				dLoc[0]=0.5;
				dLoc[1]=0.5;
			}
		}
		// Each live element around vertex [1] gets vertex [0] in its place. If vertex [0] is then
		// a cyclic neighbour of that corner, the element contained the collapsed edge and shrinks;
		// otherwise the element is added to vertex [0]'s list.
		size[0]=m_elementsAtVertex[m_vertexIndex[1]].getSize();
		for (ii=0;ii<size[0];ii++) {
			m_index2[1]=m_elementsAtVertex[m_vertexIndex[1]].m_data[ii];
			if (m_element[m_index2[1]].hasTag(2)) continue;
			reElement=m_element[m_index2[1]];
			size[1]=reElement.getSize();
			for (jj=0;jj<size[1];jj++) {
				if (reElement.m_data[jj]==m_vertexIndex[1]) {
					reElement.m_data[jj]=m_vertexIndex[0];
					if (reElement.m_data[(jj+1)%size[1]]==m_vertexIndex[0]||
						reElement.m_data[(jj-1+size[1])%size[1]]==m_vertexIndex[0]){
						// A triangle collapses to a segment. Its neighbours across its other two
						// edges are linked to each other, the triangle is tagged 2 and counted
						// off, and it is removed from the third vertex's list. The code reads
						// neighbour slot k as lying across the edge from corner k+1 to corner k+2.
						if (size[1]<4){
							if (reElement.m_data[(jj+1)%size[1]]==m_vertexIndex[0]) {
								m_index2[2]=m_neighbour[m_index2[1]].m_data[jj];
								m_index2[3]=m_neighbour[m_index2[1]].m_data[(jj+1)%size[1]];
								m_vertexIndex[2]=reElement.m_data[(jj+2)%size[1]];
							}
							else {
								m_index2[2]=m_neighbour[m_index2[1]].m_data[(jj-1+size[1])%size[1]];
								m_index2[3]=m_neighbour[m_index2[1]].m_data[jj];
								m_vertexIndex[2]=reElement.m_data[(jj+1)%size[1]];
							}
							if (m_index2[2]!=-1){
								reNeighbour=m_neighbour[m_index2[2]];
								size[2]=reNeighbour.getSize();
								for (kk=0;kk<size[2];kk++){
									if (reNeighbour.m_data[kk]==m_index2[1]) {
										reNeighbour.m_data[kk]=m_index2[3];
									}
								}
							}
							if (m_index2[3]!=-1){
								reNeighbour=m_neighbour[m_index2[3]];
								size[2]=reNeighbour.getSize();
								for (kk=0;kk<size[2];kk++){
									if (reNeighbour.m_data[kk]==m_index2[1]) {
										reNeighbour.m_data[kk]=m_index2[2];
									}
								}
							}
							// If both of those neighbours are -1, the triangle's other two edges
							// are boundary, so the third vertex is replaced by vertex [0] in the
							// boundary lists.
							if (m_index2[2]==-1 && m_index2[3]==-1)
								replaceBndVertex(m_vertexIndex[2],m_vertexIndex[0]);
							m_element[m_index2[1]].setTag(2);
							m_numEl--;
							size[2]=m_elementsAtVertex[m_vertexIndex[2]].getSize();
							for (kk=0;kk<size[2];kk++)
								if (m_elementsAtVertex[m_vertexIndex[2]].m_data[kk]==m_index2[1])
									m_index2[4]=kk;
							for (kk=m_index2[4];kk<size[2]-1;kk++)
								m_elementsAtVertex[m_vertexIndex[2]].m_data[kk]=
									m_elementsAtVertex[m_vertexIndex[2]].m_data[kk+1];
							m_elementsAtVertex[m_vertexIndex[2]].setSize(
								size[2]-1);
						}
						else {
							if (reElement.m_data[(jj+1)%size[1]]==m_vertexIndex[0]){
								m_index2[4]=(jj-1+size[1])%size[1];
							}
							else m_index2[4]=(jj-2+size[1])%size[1];
							reNeighbour=m_neighbour[m_index2[1]];
							size[2]=reNeighbour.getSize();
							for (kk=m_index2[4];kk<size[2]-1;kk++)
								reNeighbour.m_data[kk]=reNeighbour.m_data[kk+1];
							if ((jj==0)||(jj==1)&&(m_index2[4]==size[1]-1)) {
								mm=reNeighbour.m_data[0];
								for (kk=0;kk<size[2]-1;kk++)
									reNeighbour.m_data[kk]=reNeighbour.m_data[kk+1];
								reNeighbour.m_data[size[2]-2]=mm;
							}
							size[2]=reElement.getSize();
							for (kk=jj;kk<size[2]-1;kk++)
								reElement.m_data[kk]=reElement.m_data[kk+1];

							// Element textures are per corner. The array shrinks by one, and the
							// corner at the merged position gets the weighted blend of the two
							// collapsed corners' textures.
							if (m_hasElementTextures){
								PdVector tex[] =m_elementTexture[m_index2[1]];
								PdVector newTex[]=new PdVector[size[1]-1];
								if (m_index2[4]==(jj-1+size[1])%size[1]){
									for (kk=0;kk<jj;kk++)
										newTex[kk]=tex[kk];
									for (kk=jj+1;kk<size[1]-1;kk++)
										newTex[kk]=tex[kk+1];
									newTex[jj%(size[1]-1)]=PdVector.blendNew(
										dLoc[0],tex[jj],dLoc[1],tex[(jj+1)%
										size[1]]);
								}
								else {
									for (kk=0;kk<jj-1;kk++)
										newTex[kk]=tex[kk];
									for (kk=jj;kk<size[1]-1;kk++)
										newTex[kk]=tex[kk+1];
									newTex[(jj-2+size[1])%(size[1]-1)]
										=PdVector.blendNew(dLoc[0],tex[jj],dLoc[1],
										tex[(jj-1+size[1])%size[1]]);
								}
								m_elementTexture[m_index2[1]]=newTex;
							}
							size[1]--;
							reElement.setSize(size[1]);
							reNeighbour.setSize(size[1]);
						}
					}
					else {
						size[2]=m_elementsAtVertex[m_vertexIndex[0]].getSize();
						m_elementsAtVertex[m_vertexIndex[0]].setSize(size[2]+1);
						m_elementsAtVertex[m_vertexIndex[0]].m_data[size[2]]=m_index2[1];
					}
				}
			}
		}
		// The same weights blend vertex textures, colours, and vector fields whose getBasedOn() is
		// 0.
		if (m_hasVertexTextures){
			m_vertexTexture[m_vertexIndex[0]].blend(dLoc[1],m_vertexTexture[
				m_vertexIndex[0]],dLoc[0],m_vertexTexture[m_vertexIndex[1]]);
		}
		if (m_hasVertexColors){
			m_vertexColor[m_vertexIndex[0]]=PdColor.blend(dLoc[1],m_vertexColor[
			m_vertexIndex[0]],dLoc[0],m_vertexColor[m_vertexIndex[1]]);
		}
		for (ii=0;ii<m_numVF;ii++){
			if (m_vectorField[ii].getBasedOn()==0){
				m_vectorField[ii].getVector(m_vertexIndex[0]).blend(dLoc[1],
					m_vectorField[ii].getVector(m_vertexIndex[0]),dLoc[0],
					m_vectorField[ii].getVector(m_vertexIndex[1]));
			}
		}
		// From here on the survivor holds the same object as m_minVector[m_edgeNr], not a copy.
		m_vertex[m_vertexIndex[0]]=m_minVector[m_edgeNr];
		// Compacts the survivor's element list in place, dropping elements tagged 2 and keeping
		// order.
		count[1]=0;
		size[0]=m_elementsAtVertex[m_vertexIndex[0]].getSize();
		for (ii=0;ii<size[0];ii++) {
			if (!m_element[m_elementsAtVertex[m_vertexIndex[0]].m_data[ii]].hasTag(2))
				m_elementsAtVertex[m_vertexIndex[0]].m_data[count[1]++]=
					m_elementsAtVertex[m_vertexIndex[0]].m_data[ii];
		}
		m_elementsAtVertex[m_vertexIndex[0]].setSize(count[1]);
		m_elementsAtVertex[m_vertexIndex[1]].setSize(0);
		count[1]=0;
		// Edges from vertex [0] to vertex [1] leave the heap. Vertex [1]'s other edges are renamed
		// to vertex [0], with the smaller index placed first when the far entry is rewritten. A
		// renamed edge duplicating one already at vertex [0] (a shared neighbour) is deleted from
		// the heap and from its other endpoint's list. The list is preallocated to the combined
		// size minus the collapsed edge.
		size[0]=m_edgesAtVertex[m_vertexIndex[0]].getSize();
		size[1]=m_edgesAtVertex[m_vertexIndex[1]].getSize();
		m_edgesAtVertex[m_vertexIndex[0]].setSize(size[0]+size[1]-1);
		for (ii=0;ii<size[0];ii++) {
			m_index2[7]=m_edgesAtVertex[m_vertexIndex[0]].m_data[ii];
			if (m_edgeList[1].m_data[m_index2[7]]==m_vertexIndex[1]) {
				if (m_location.m_data[m_index2[7]]!=-1) deleteValue(m_location.m_data[m_index2[7]]);
				continue;
			}
			else m_edgesAtVertex[m_vertexIndex[0]].m_data[count[1]++]=m_index2[7];
		}
		for (ii=0;ii<size[1];ii++) {
			m_index2[7]=m_edgesAtVertex[m_vertexIndex[1]].m_data[ii];
			if (m_edgeList[0].m_data[m_index2[7]]==m_vertexIndex[0])
				continue;
			else {
				if (m_edgeList[0].m_data[m_index2[7]]==
					m_vertexIndex[1]){
					m_edgeList[0].m_data[m_index2[7]]=
						m_vertexIndex[0];
				}
				else {
					if (m_vertexIndex[0]>m_edgeList[0].m_data[m_index2[7]])
						m_edgeList[1].m_data[m_index2[7]]=m_vertexIndex[0];
					else {
						m_edgeList[1].m_data[m_index2[7]]=
							m_edgeList[0].m_data[m_index2[7]];
						m_edgeList[0].m_data[m_index2[7]]=m_vertexIndex[0];
					}
				}
				reDoubleEdge=false;
				for (jj=0;jj<count[1];jj++) {
					if ((m_edgeList[0].m_data[m_index2[7]]==
							m_edgeList[0].m_data[m_edgesAtVertex[
							m_vertexIndex[0]].m_data[jj]])&&
							(m_edgeList[1].m_data[m_index2[7]]==
							m_edgeList[1].m_data[m_edgesAtVertex[
							m_vertexIndex[0]].m_data[jj]])){
						reDoubleEdge=true;
					}
				}
				if (!reDoubleEdge)
					m_edgesAtVertex[m_vertexIndex[0]].m_data[count[1]++]=
						m_index2[7];

				else {
					deleteValue(m_location.m_data[m_index2[7]]);
					if (m_edgeList[0].m_data[m_index2[7]]==m_vertexIndex[0]){
						count[0]=0;
						size[2]=m_edgesAtVertex[
							m_edgeList[1].m_data[m_index2[7]]].getSize();
						for (kk=0;kk<size[2];kk++){
							if (m_edgesAtVertex[m_edgeList[1].m_data[
								m_index2[7]]].m_data[kk]!=
								m_index2[7]){
								m_edgesAtVertex[m_edgeList[1].m_data[
									m_index2[7]]].m_data[count[0]++]=
									m_edgesAtVertex[m_edgeList[1].m_data[
									m_index2[7]]].m_data[kk];
							}
						}
						m_edgesAtVertex[m_edgeList[1].m_data[
							m_index2[7]]].setSize(size[2]-1);
					}
					else {
						count[0]=0;
						size[2]=m_edgesAtVertex[
							m_edgeList[0].m_data[m_index2[7]]].getSize();
						for (kk=0;kk<size[2];kk++){
							if (m_edgesAtVertex[m_edgeList[0].m_data[
								m_index2[7]]].m_data[kk]!=
								m_index2[7]){
								m_edgesAtVertex[m_edgeList[0].m_data[
									m_index2[7]]].m_data[count[0]++]=
									m_edgesAtVertex[m_edgeList[0].m_data[
									m_index2[7]]].m_data[kk];
							}
						}
						m_edgesAtVertex[m_edgeList[0].m_data[
							m_index2[7]]].setSize(size[2]-1);
					}
				}
			}
		}
		m_edgesAtVertex[m_vertexIndex[0]].setSize(count[1]);
		m_edgesAtVertex[m_vertexIndex[1]].setSize(0);
		// With normal or angle checks the element normals may have changed, so the quadrics of the
		// survivor and its neighbours are rebuilt; otherwise the removed vertex's quadric is
		// simply added to the survivor's.
		if (m_bCheckNormals||m_bCheckAngles){
			computeQuadric(m_vertexIndex[0]);
			size[0]=m_edgesAtVertex[m_vertexIndex[0]].getSize();
			for (ii=0;ii<size[0];ii++) {
				if (m_edgeList[0].m_data[m_edgesAtVertex[m_vertexIndex[0]].m_data[ii]]
				 == m_vertexIndex[0]) {
					computeQuadric(m_edgeList[1].m_data[m_edgesAtVertex[
						m_vertexIndex[0]].m_data[ii]]);
				}
				else computeQuadric(m_edgeList[0].m_data[m_edgesAtVertex[
					m_vertexIndex[0]].m_data[ii]]);
			}
		}
		else if (m_dimOfVertices==3){
			m_quadMatrix[m_vertexIndex[0]].add(m_quadMatrix[m_vertexIndex[1]]);
			m_quadVector[m_vertexIndex[0]].add(m_quadVector[m_vertexIndex[1]]);
			m_quadScalar.m_data[m_vertexIndex[0]]+=
				m_quadScalar.m_data[m_vertexIndex[1]];
		}
		// Every edge still in the heap at the survivor gets a new cost and is re-sifted from its
		// current position.
		if (!m_bBigNeighbourhood) {
			size[0]=m_edgesAtVertex[m_vertexIndex[0]].getSize();
			for (ii=0;ii<size[0];ii++) {
				if (m_location.m_data[m_edgesAtVertex[m_vertexIndex[0]].m_data[ii]]!=-1) {
					computeMinimum(m_edgesAtVertex[m_vertexIndex[0]].m_data[ii]);
					valueChanged(m_location.m_data[m_edgesAtVertex[m_vertexIndex[0]].
						m_data[ii]]);
				}
			}
		}
		else {
			// Big neighbourhood: both bigger lists are merged, dropping the collapsed edge and
			// edges no longer in the heap, and those costs are recomputed. Then, for every vertex
			// of every element around each listed edge's endpoints, dead edges are purged from its
			// list and the edge is added if absent.
			size[0]=m_edgesAtVertex2[m_vertexIndex[0]].getSize();
			size[1]=m_edgesAtVertex2[m_vertexIndex[1]].getSize();
			m_edgesAtVertex2[m_vertexIndex[0]].setSize(size[0]+size[1]);
			count[1]=0;
			for (ii=0;ii<size[0];ii++) {
				m_index2[5]=m_edgesAtVertex2[m_vertexIndex[0]].m_data[ii];
				if ((m_edgeList[0].m_data[m_index2[5]]==m_vertexIndex[1]&&
					m_edgeList[1].m_data[m_index2[5]]==m_vertexIndex[0])||
					(m_edgeList[0].m_data[m_index2[5]]==m_vertexIndex[0]&&
					m_edgeList[1].m_data[m_index2[5]]==m_vertexIndex[1])||
					m_location.m_data[m_index2[5]]==-1) {
				}
				else m_edgesAtVertex2[m_vertexIndex[0]].m_data[count[1]++]=
					m_index2[5];
			}
			for (ii=0;ii<size[1];ii++) {
				m_index2[5]=m_edgesAtVertex2[m_vertexIndex[1]].m_data[ii];
				if ((m_edgeList[0].m_data[m_index2[5]]==m_vertexIndex[0]&&
					m_edgeList[1].m_data[m_index2[5]]==m_vertexIndex[1])||
					(m_edgeList[0].m_data[m_index2[5]]==m_vertexIndex[1]&&
					m_edgeList[1].m_data[m_index2[5]]==m_vertexIndex[0]))
					continue;
				else {
					reEdgeIsSaved=false;
					for (kk=0;kk<count[1];kk++) {
						if (m_edgesAtVertex2[m_vertexIndex[0]].m_data[kk]==
							m_index2[5]) {
							reEdgeIsSaved=true;
							break;
						}
					}
					if (!reEdgeIsSaved && m_location.m_data[m_index2[5]]!=-1) m_edgesAtVertex2[m_vertexIndex[0]].m_data[count[1]++]=m_index2[5];
				}
			}
			m_edgesAtVertex2[m_vertexIndex[0]].setSize(count[1]);
			m_edgesAtVertex2[m_vertexIndex[1]].setSize(0);
			size[2]=m_edgesAtVertex2[m_vertexIndex[0]].getSize();
			for (ii=0;ii<size[2];ii++) {
				m_index2[5]=m_edgesAtVertex2[m_vertexIndex[0]].m_data[ii];
				if (m_location.m_data[m_index2[5]]!=-1) {
					computeMinimum(m_index2[5]);
					valueChanged(m_location.m_data[m_index2[5]]);
				}
			}
			size[2]=m_edgesAtVertex2[m_vertexIndex[0]].getSize();
			for (ii=0;ii<size[2];ii++){
				m_index2[5]=m_edgesAtVertex2[m_vertexIndex[0]].m_data[ii];
				if (m_location.m_data[m_index2[5]]!=-1){
					for (mm=0;mm<2;mm++){
						size[3]=m_elementsAtVertex[m_edgeList[mm].m_data[m_index2[5]]].
							getSize();
						for (jj=0;jj<size[3];jj++){
							m_index2[1]=m_elementsAtVertex[m_edgeList[mm].m_data[
								m_index2[5]]].m_data[jj];
							reElement=m_element[m_index2[1]];
							if (m_element[m_index2[1]].hasTag(2)) continue;
							size[4]=reElement.getSize();
							for (kk=0;kk<size[4];kk++){
								count[0]=0;
								reEdgeIsSaved=false;
								size[5]=m_edgesAtVertex2[reElement.m_data[kk]]
									.getSize();
								for (ll=0;ll<size[5];ll++){
									m_index2[6]=m_edgesAtVertex2[
										reElement.m_data[kk]].m_data[ll];
									if (m_location.m_data[m_index2[6]]!=-1){
										m_edgesAtVertex2[reElement.m_data[kk]].m_data[count[0]++]
											=m_index2[6];
										if (m_index2[5]==m_index2[6])
											reEdgeIsSaved=true;
									}
								}
								if (!reEdgeIsSaved) {
									m_edgesAtVertex2[reElement.m_data[kk]].setSize(count[0]+1);
									m_edgesAtVertex2[reElement.m_data[kk]].m_data[count[0]]=m_index2[5];
								}
								else m_edgesAtVertex2[reElement.m_data[kk]].setSize(count[0]);
							}
						}
					}
				}
			}
		}
	}

	// checks if there are sufficiently shaped triangles around the old vertex
	// requires m_minVector[m_edgeNr] as new position
	private boolean checkNewElements(){
		// Triangles only. For each live triangle around either endpoint that does not contain the
		// other endpoint (those collapse), computes the side lengths with the endpoint moved and
		// rejects the collapse if the ratio falls below m_minInOut. Example: sides 1, 1 and 1.9
		// give 0.1/1.9, about 0.053.
		if (!m_bCheckAngles||m_dimOfElements!=3)
			return true;
		for (ii=0;ii<2;ii++){
			size[0]=m_elementsAtVertex[m_vertexIndex[ii]].getSize();
			for (jj=0;jj<size[0];jj++) {
				cneElement=m_element[m_elementsAtVertex[
					m_vertexIndex[ii]].m_data[jj]];
				if (m_element[m_elementsAtVertex[m_vertexIndex[ii]].m_data[jj]].hasTag(2))
					continue;
				if (cneElement.m_data[0]==m_vertexIndex[(ii+1)%2]||
					cneElement.m_data[1]==m_vertexIndex[(ii+1)%2]||
					cneElement.m_data[2]==m_vertexIndex[(ii+1)%2])
					continue;
				// edge lengths of the element with the vertex moved to the new position
				if (cneElement.m_data[0]==m_vertexIndex[ii]){
					dLoc[0]=PdVector.dist(m_minVector[m_edgeNr],
						m_vertex[cneElement.m_data[1]]);
					dLoc[1]=PdVector.dist(m_minVector[m_edgeNr],
						m_vertex[cneElement.m_data[2]]);
					dLoc[2]=PdVector.dist(m_vertex[cneElement.m_data[1]],
						m_vertex[cneElement.m_data[2]]);
				}
				else if (cneElement.m_data[1]==m_vertexIndex[ii]){
					dLoc[0]=PdVector.dist(m_vertex[cneElement.m_data[0]],
						m_minVector[m_edgeNr]);
					dLoc[1]=PdVector.dist(m_vertex[cneElement.m_data[0]],
						m_vertex[cneElement.m_data[2]]);
					dLoc[2]=PdVector.dist(m_minVector[m_edgeNr],
						m_vertex[cneElement.m_data[2]]);
				}
				else {
					dLoc[0]=PdVector.dist(m_vertex[cneElement.m_data[0]],
						m_vertex[cneElement.m_data[1]]);
					dLoc[1]=PdVector.dist(m_vertex[cneElement.m_data[0]],
						m_minVector[m_edgeNr]);
					dLoc[2]=PdVector.dist(m_vertex[cneElement.m_data[1]],
						m_minVector[m_edgeNr]);
				}
				if (dLoc[0]>dLoc[1]&&dLoc[0]>dLoc[2]){
					if ((dLoc[1]+dLoc[2]-dLoc[0])/dLoc[0]<m_minInOut)
						return false;
				}
				else if (dLoc[1]>dLoc[2]){
					if ((dLoc[0]+dLoc[2]-dLoc[1])/dLoc[1]<m_minInOut)
						return false;
				}
				else if ((dLoc[0]+dLoc[1]-dLoc[2])/dLoc[2]<m_minInOut)
					return false;
			}
		}
		return true;
	}

	// checks if the new normals are too different from the old normals
	private boolean checkNormalAngles(boolean adjustNormals){
		// For each live element around either endpoint, builds its corners after the collapse: its
		// own endpoint at the new position, the other endpoint dropped. Collapsing triangles fall
		// to two corners and are skipped. Otherwise normalised corner cross products are summed
		// into a unit normal, and the check fails if it turns more than m_maxAngle from the stored
		// normal. With adjustNormals the new normals are stored only after every element passed,
		// so a failure leaves them untouched.
		if (!m_bCheckNormals) return true;
		for (ii=0;ii<2;ii++)
			size[ii]=m_elementsAtVertex[m_vertexIndex[ii]].getSize();
		cnElNr.setSize(size[0]+size[1]);
		PdVector elNormal[]=new PdVector[size[0]+size[1]];
		PdVector.realloc(elNormal,size[0]+size[1],3);
		count[1]=0;
		for (kk=0;kk<2;kk++){
			for (ii=0;ii<size[kk];ii++){
				cnOldElement=m_element[m_elementsAtVertex[m_vertexIndex[kk]].m_data[ii]];
				if (m_element[m_elementsAtVertex[m_vertexIndex[kk]].m_data[ii]].
				hasTag(2)) continue;
				size[2]=cnOldElement.getSize();
				PdVector newElement[]=new PdVector[size[2]];
				count[0]=0;
				for (jj=0;jj<size[2];jj++){
					if (cnOldElement.m_data[jj]==m_vertexIndex[kk])
						newElement[count[0]++]=m_minVector[m_edgeNr];
					else if (cnOldElement.m_data[jj]==m_vertexIndex[(kk+1)%2])
						continue;
					else newElement[count[0]++]=m_vertex[cnOldElement.m_data[jj]];
				}
				if (count[0]>2){
					if ((m_dimOfVertices==1||m_dimOfVertices==2)&&
							m_dimOfVectors==3){
					}
					else {
						cnNormal.setConstant(0.);
						for (jj=0;jj<count[0];jj++){
							cnVertexA=newElement[jj];
							cnVertexB=newElement[(jj+1)%count[0]];
							cnVertexC=newElement[(jj+2)%count[0]];
							cnEdgeB.sub(cnVertexA,cnVertexB);
							cnEdgeC.sub(cnVertexC,cnVertexB);
							cnNor.cross(cnEdgeC,cnEdgeB);
							if(cnNor.normalize())
								cnNormal.add(cnNor);
						}
						cnNormal.normalize();
					}
					if (PdVector.angle(cnNormal,m_elementNormal[
						m_elementsAtVertex[m_vertexIndex[kk]].m_data[ii]])>m_maxAngle){
						return false;
					}
					else {
						cnElNr.m_data[count[1]]=m_elementsAtVertex[
							m_vertexIndex[kk]].m_data[ii];
						elNormal[count[1]++].copy(cnNormal);
					}
				}
			}
		}
		if (adjustNormals) {
			for (ii=0;ii<count[1];ii++)
				m_elementNormal[cnElNr.m_data[ii]]=elNormal[ii];
		}
		return true;
	}

	// returns true if the selected edge must not be contracted
	private boolean checkEdge() {
		count[0]=0;
		size[0]=m_edgesAtVertex[m_vertexIndex[0]].getSize();
		size[1]=m_edgesAtVertex[m_vertexIndex[1]].getSize();
		for (ii=0;ii<size[0];ii++){
			m_index2[0]=m_edgesAtVertex[m_vertexIndex[0]].m_data[ii];
			for (jj=0;jj<size[1];jj++){
				m_index2[1]=m_edgesAtVertex[m_vertexIndex[1]].m_data[jj];
				if (m_edgeList[0].m_data[m_index2[0]]==m_vertexIndex[0]){
					if (m_edgeList[0].m_data[m_index2[1]]==m_vertexIndex[1]){
						if (m_edgeList[1].m_data[m_index2[0]]==m_edgeList[1].m_data[m_index2[1]])
							count[0]++;
					}
					else {
						if (m_edgeList[1].m_data[m_index2[0]]==m_edgeList[0].m_data[m_index2[1]])
							count[0]++;
					}
				}
				else {
					if(m_edgeList[0].m_data[m_index2[1]]==m_vertexIndex[1]){
						if (m_edgeList[0].m_data[m_index2[0]]==m_edgeList[1].m_data[m_index2[1]])
							count[0]++;
					}
					else {
						if (m_edgeList[0].m_data[m_index2[0]]==m_edgeList[0].m_data[m_index2[1]])
							count[0]++;
					}
				}
			}
		}
		if (count[0]>2) {
			return true;
		}
		if (m_vertex[m_vertexIndex[0]].hasTag(14)&&
			m_vertex[m_vertexIndex[1]].hasTag(14)) {
			count[0]=0;
			size[2]=m_elementsAtVertex[m_vertexIndex[0]].getSize();
			size[3]=m_elementsAtVertex[m_vertexIndex[1]].getSize();
			for (ii=0;ii<size[2];ii++)
				for (jj=0;jj<size[3];jj++)
					if (m_elementsAtVertex[m_vertexIndex[0]].m_data[ii]==m_elementsAtVertex[m_vertexIndex[1]].m_data[jj])
						count[0]++;
			if (count[0]>1) return true;
		}
		if (m_bKeepBoundary&&(m_vertex[m_vertexIndex[0]].
		hasTag(14)||m_vertex[m_vertexIndex[1]].hasTag(14)))
			return true;
		if (m_bKeepMarkedVertices&&
			(m_vertex[m_vertexIndex[0]].hasTag(1)||
			m_vertex[m_vertexIndex[1]].hasTag(1)))
			return true;
		// Two tagged endpoints forming the first or last segment of an active boundary. If that
		// boundary is the closed three-entry loop a b a, the two elements sharing the edge become
		// neighbours, the loop is tagged inactive and the collapse may proceed. Any other case
		// rejects the collapse.
		ceRemoveBnd=false;
		if (m_vertex[m_vertexIndex[0]].hasTag(14) &&
		m_vertex[m_vertexIndex[1]].hasTag(14) && m_hasBoundary){
			for (ii=0;ii<m_numBnd;ii++){
				ceBndInd=m_bndList[ii];
				if (ceBndInd.hasTag(2)) continue;
				size[4]=m_bndList[ii].getSize();
				ceDd=false;
				if (size[4]>1) {
					if (ceBndInd.m_data[0]==m_vertexIndex[0]&&
						ceBndInd.m_data[1]==m_vertexIndex[1]||
						ceBndInd.m_data[0]==m_vertexIndex[1]&&
						ceBndInd.m_data[1]==m_vertexIndex[0]||
						ceBndInd.m_data[size[4]-2]==m_vertexIndex[0]&&
						ceBndInd.m_data[size[4]-1]==m_vertexIndex[1]||
						ceBndInd.m_data[size[4]-2]==m_vertexIndex[1]&&
						ceBndInd.m_data[size[4]-1]==m_vertexIndex[0])
						ceDd=true;
				}
				if (ceDd){
					if (size[4]==3 && ceBndInd.m_data[0]==ceBndInd.m_data[2]){
						m_index2[0]=-1;
						m_index2[1]=-1;
						for (ll=0;ll<size[2];ll++){
							for (kk=0;kk<size[3];kk++){
								if(m_elementsAtVertex[m_vertexIndex[1]].m_data[kk]==
									m_elementsAtVertex[m_vertexIndex[0]].m_data[ll]){
									ceElement=m_element[
										m_elementsAtVertex[m_vertexIndex[0]].m_data[ll]];
									size[5]=ceElement.getSize();
									for (mm=0;mm<size[5];mm++){
										if ((ceElement.m_data[mm]==m_vertexIndex[0]&&
											(ceElement.m_data[(mm+1)%size[5]]==
											m_vertexIndex[1]||ceElement.m_data[(mm-1
											+size[5])%size[5]]==m_vertexIndex[1])))
										{
											if (m_index2[0]==-1)
												m_index2[0]=
												m_elementsAtVertex[
												m_vertexIndex[0]].m_data[ll];
											else
												m_index2[1]=
												m_elementsAtVertex[
												m_vertexIndex[0]].m_data[ll];
										}
									}
								}
							}
						}
						for (kk=0;kk<2;kk++){
							ceElement=m_element[m_index2[kk]];
							size[5]=ceElement.getSize();
							for (ll=0;ll<size[5];ll++){
								if (ceElement.m_data[ll]==m_vertexIndex[kk]){
									if (ceElement.m_data[(ll+1)%size[5]]==
										m_vertexIndex[1])
										m_index2[kk+2]=(ll-1+size[5])%size[5];
									if (ceElement.m_data[(ll+size[5]-1)%size[5]]==
										m_vertexIndex[1])
										m_index2[kk+2]=(ll-2+size[5])%size[5];
								}
							}
						}
						m_neighbour[m_index2[0]].m_data[m_index2[2]]=m_index2[1];
						m_neighbour[m_index2[1]].m_data[m_index2[3]]=m_index2[0];
						ceBndInd.m_data[1]=ceBndInd.m_data[0];
						ceRemoveBnd=true;
						ceBndInd.setTag(2);
					}
					else {
						// replaceBndVertex(0,0) renames nothing, but its compaction pass runs over
						// all active boundaries, tagging those left with fewer than two entries.
						if (ceRemoveBnd) replaceBndVertex(0,0);
						return true;
					}
				}
			}
		}
		if (ceRemoveBnd ) replaceBndVertex(0,0);
		return false;
	}

	/**
	 * Example: [3,5,7] with vert1 = 5 and vert0 = 3 becomes [3,3,7] and then [3,7]. It uses kk,
	 * ll, size[6], count[2] and m_index2[8], which its callers do not hold across the call.
	 */
	private void replaceBndVertex(int vert1, int vert0){
		// replaces vertex vert1 by vert0 in all boundaries
		// also deletes double vertices
		// if boundary size<2, tag as inactive
		if (!m_hasBoundary) return ;
		for (kk=0;kk<m_numBnd;kk++){
			if (m_bndList[kk].hasTag(2)) continue;
			size[6]=m_bndList[kk].getSize();
			m_index2[8]=-1;
			count[2]=0;
			for (ll=0;ll<size[6];ll++){
				if (m_bndList[kk].m_data[ll]==vert1)
					m_bndList[kk].m_data[ll]=vert0;
				if (m_bndList[kk].m_data[ll]==m_index2[8]) continue;
				else {
					m_bndList[kk].m_data[count[2]++]=
						m_bndList[kk].m_data[ll];
					m_index2[8]=m_bndList[kk].m_data[ll];
				}
			}
			if (count[2]<2) m_bndList[kk].setTag(2);
			m_bndList[kk].setSize(count[2]);
		}
	}

	/**
	 * Percent mode converts the value, for instance 80, to the factor 0.8. Afterwards the slider
	 * bounds are re-derived from the reduced face count. Returns -1 for an unknown slider type.
	 */
	public int simplify() {
		int newNoe = -1;
		if (m_sliderType == PERCENT_SLIDER) {
			newNoe = simplifyByFactor((1.*m_targetNumber.getValue())/100);
		} else if (m_sliderType == ABSOLUTE_SLIDER) {
			newNoe = simplify(m_targetNumber.getValue());
		}
		updateSlider();
		return newNoe;
	}

	/**
	 * Example: 1000 elements with fac 0.35 give a target of 350. Returns the resulting count, or
	 * -1 for missing geometry or a fac outside (0,1].
	 */
	public int simplifyByFactor(double fac) {
		if (m_elementSet==null) {
			PsDebug.warning("missing geometry");
			return -1;
		}
		if ((fac <= 0.0) || (fac > 1.0)) {
			PsDebug.warning("fac out of range (0,1], fac = "+fac);
			return -1;
		}
		simplify((int) (m_elementSet.getNumElements() * fac));
		return m_elementSet.getNumElements();
	}

	/**
	 * Returns 0 when the element count already equals the target, -1 without geometry, and
	 * otherwise the final count, which may stay above the target if simplification stops early.
	 */
	public int simplify(int remainElements) {
		if (m_elementSet==null) {
			PsDebug.warning("missing geometry");
			return -1;
		}
		int savedNumElem = m_elementSet.getNumElements();
		if (savedNumElem == remainElements) {
			return 0;
		}
		if (!prepare()) {
			PsDebug.warning("missing or empty geometry");
			return -1;
		}
		if (m_elementSet.getDimOfVertices() != 3) {
			m_bCheckNormals = false;
		}
		// nn counts consecutive rejections and ne is its limit: five times the edge count at
		// first, then five times m_maxIndex after each collapse.
		int nn=0;
		int ne=5*m_edgeList[0].getSize();
		int progressValue=0;
		int currentProgress;

		// initialize vertexMap
		if (m_bGenerateVertexMap){
			int nov = m_elementSet.getNumVertices();
			m_vertexMap.setSize(nov);
			for (int i =0 ;i< nov; i++)
				m_vertexMap.m_data[i] = i;
		}

		// The loop ends when the target is reached, the heap is empty, or the rejection budget is
		// used up.
		while(remainElements<m_numEl&&m_maxIndex>=0&&nn<ne){
			m_edgeNr=m_index.m_data[0];
			for (int i=0;i<2;i++){
				m_vertexIndex[i]=m_edgeList[i].m_data[m_edgeNr];
			}
			// The first term reduces to "big neighbourhood and already denied", so such edges are
			// rejected without rechecking. The order of the terms matters:
			// checkNormalAngles(true), which stores new normals, runs only when the cheaper checks
			// have passed.
			if ((m_bBigNeighbourhood&&(!m_bBigNeighbourhood||m_isDenied[m_edgeNr]))||
				checkEdge()||!checkNewElements()||!checkNormalAngles(true)){
				// A rejected edge's cost is doubled, or set to 1 if it is below 1e-10 (including
				// the negative costs of error-free edges), and sifted down so other edges come up.
				// Example: 0.3 becomes 0.6.
				m_isDenied[m_index.m_data[0]]=true;
				if (m_minValue.m_data[m_index.m_data[0]]<1.e-10)
					m_minValue.m_data[m_index.m_data[0]]=1;
				else m_minValue.m_data[m_index.m_data[0]]*=2;
				valueChanged(0);
				nn++;
				// Only after ne rejections in a row is the heap scanned; if any edge is not
				// denied, the counter restarts.
				if (nn!=ne)continue;
				boolean allTabooed=true;
				for (int i=0;i<=m_maxIndex;i++){
					if (!m_isDenied[m_index.m_data[i]]) {
						allTabooed=false;
						break;
					}
				}
				if (allTabooed) {
					// Without forcing, all costs are recomputed and every edge is rechecked
					// without storing normals. Any passing edge is undenied and the count
					// restarts; if none passes, or with the big neighbourhood, simplification
					// stops with a message.
					if (!m_bForceSimplify) {
						boolean stop=true;
						if (!m_bBigNeighbourhood){
							int els=m_edgeList[0].getSize();
							for (int i=0;i<els;i++){
								if (m_location.m_data[i]!=-1){
									computeMinimum(i);
									valueChanged(m_location.m_data[i]);
								}
							}
							for (int i=0;i<=m_maxIndex;i++){
								m_edgeNr=m_index.m_data[i];
								for (int j=0;j<2;j++){
									m_vertexIndex[j]=m_edgeList[j].m_data[m_edgeNr];
								}
								if (checkEdge()||!checkNewElements()||!checkNormalAngles(false))
									continue;
								else {
									m_isDenied[m_index.m_data[i]]=false;
									stop=false;
									nn=0;
								}
							}
						}
						if (stop){
							PsDebug.message("Simplifying stopped before reaching given number of elements because of normal or thin triangle criterium");
							break;
						}
					}
					else {
						// With forcing, costs are recomputed and edges failing checkEdge (the
						// topological test) are counted, while edges passing all checks are
						// undenied. With the big neighbourhood only the topology count is taken,
						// so criteria loosen as long as any edge passes checkEdge.
						int edgeChecks=0;
						boolean worsenCriteria=true;
						int els=m_edgeList[0].getSize();
						for (int i=0;i<els;i++){
							if (m_location.m_data[i]!=-1){
								computeMinimum(i);
								valueChanged(m_location.m_data[i]);
							}
						}
						if (!m_bBigNeighbourhood){
							for (int i=0;i<=m_maxIndex;i++){
								m_edgeNr=m_index.m_data[i];
								for (int j=0;j<2;j++){
									m_vertexIndex[j]=m_edgeList[j].m_data[m_edgeNr];
								}
								if (checkEdge())
									edgeChecks++;
								else if (checkNewElements()&&checkNormalAngles(false)){
									m_isDenied[m_index.m_data[i]]=false;
									worsenCriteria=false;
									nn=0;
								}
							}
						}
						else {
							for (int i=0;i<=m_maxIndex;i++){
								m_edgeNr=m_index.m_data[i];
								for (int j=0;j<2;j++){
									m_vertexIndex[j]=m_edgeList[j].m_data[m_edgeNr];
								}
								if (checkEdge())
									edgeChecks++;
							}
						}
						// True when fewer than the m_maxIndex+1 heap edges are blocked by
						// topology. If none passed the geometric checks either, the angle limit
						// rises by 2.5 while below 180 and the shape limit shrinks by ten percent;
						// if every edge is blocked, simplification stops.
						if (edgeChecks<=m_maxIndex){
							if (worsenCriteria){
								if (m_maxAngle<180.) m_maxAngle +=2.5;
								m_minInOut *= 0.9;
								PsDebug.notify("PwSimplify: Criteria changed:");
								if (m_bCheckNormals) PsDebug.notify("Maximal normal angle: "+m_maxAngle);
								if (m_bCheckAngles) PsDebug.notify("Thin triangle determination value: "+ m_minInOut);
								nn=0;
							}
						}
						else {
							PsDebug.warning("Simplifying stopped before reaching given number of elements to avoid degenerating of surface");
							break;
						}
					}
				}
				else nn=0;
			}
			else {
				removeEdge();
				ne=5*m_maxIndex;
				nn=0;

				// Progress percentage. Example: slider maximum 1000, target 200 and 600 faces left
				// give 100*400/800 = 50. The face count text is updated only when the percentage
				// changes.
				if (m_infoPanel != null) {
					currentProgress = 100 * (m_targetNumber.getMax() - m_numEl)
						/ (m_targetNumber.getMax() - m_targetNumber.getValue());
					if (currentProgress != progressValue) {
						m_infoPanel.m_tNumEl.setText(String.valueOf(m_numEl));
						progressValue = currentProgress;
					}
				}
			}
		}
		// Elements tagged 2 are removed only now, so element indices stayed stable throughout the
		// loop.
		m_elementSet.setVertices(m_vertex);
		m_elementSet.setElements(m_element);
		m_elementSet.setNeighbours(m_neighbour);

		if (m_hasElementTextures) m_elementSet.setElementTextures(m_elementTexture);

		if (m_hasVertexTextures) m_elementSet.setVertexTextures(m_vertexTexture);
		if (m_hasVertexColors) m_elementSet.setVertexColors(m_vertexColor);

		m_elementSet.removeMarkedElements();
		m_elementSet.makeNeighbour();
		if (m_hasVertexNormals) m_elementSet.makeVertexNormals();

		// Counts boundaries that are active and not the degenerate loop a b a. If element indices
		// cannot be rebuilt for any copied boundary, all boundaries are removed.
		if (m_hasBoundary) {
			int newNumBnd=0;
			for (int i=0;i<m_numBnd;i++){
				int bs = m_bndList[i].getSize();
				if (m_bndList[i].hasTag(2)) continue;
				if (bs==3 && m_bndList[i].m_data[0]==m_bndList[i].m_data[2])
					continue;
				else newNumBnd++;
			}
			if (newNumBnd > 0) {
				m_elementSet.assureBoundary(newNumBnd);
				PgBndPolygon bndList[] = m_elementSet.getBoundaries();
				int ind=0;
				for (int i=0;i<m_numBnd;i++){
					int bs = m_bndList[i].getSize();
					if (m_bndList[i].hasTag(2))continue;
					if (bs==3 && m_bndList[i].m_data[0]==m_bndList[i].m_data[2])
						continue;
					bndList[ind].setNumVertices(bs);
					bndList[ind].getVertexInd().copy(0, m_bndList[i], 0, bs);
					if (!bndList[ind].makeElementInd()) {
						m_elementSet.removeBoundaries();
						break;
					}
					ind++;
				}
			} else {
				m_elementSet.removeBoundaries();
			}
		}

		// Chains like 2→1→0 are followed to their end, so each entry names a surviving vertex;
		// example: [0,0,1] becomes [0,0,0]. Merged vertices are tagged 2, the tag is cleared again
		// for every vertex still used by an element, and the index map from removeMarkedVertices
		// is composed into m_vertexMap.
		if (m_bGenerateVertexMap){
			// take down chains in m_vertexMap
			int nov = m_elementSet.getNumVertices();
			for (int i=0;i<nov;i++){
				if (m_vertexMap.m_data[i]!=i) {
					while (m_vertexMap.m_data[m_vertexMap.m_data[i]]!=m_vertexMap.m_data[i]) {
						m_vertexMap.m_data[i]=m_vertexMap.m_data[m_vertexMap.m_data[i]];
					}
					m_elementSet.setTagVertex(i,2);
				}
			}
			int noe = m_elementSet.getNumElements();
			for (int i=0;i<noe;i++){
				PiVector element=m_elementSet.getElement(i);
				int elSize=element.getSize();
				for (int j=0;j<elSize;j++){
					m_elementSet.clearTagVertex(element.m_data[j],2);
				}
			}
			int map2[] = m_elementSet.removeMarkedVertices();
			for (int i=0;i<nov;i++) m_vertexMap.m_data[i]=map2[m_vertexMap.m_data[i]];

		}
		else {
			m_elementSet.removeUnusedVertices();
		}

		return m_elementSet.getNumElements();
	}

	/**
	 * Null events and events arriving while this workshop is the update sender go to the base
	 * class as null.
	 */
	public boolean update(Object event) {
		if (event == null || isUpdateSender()) {
			return super.update(null);
		}
		if (event == this) {
			// The label shows the current face count. The sender flag is set around the label
			// update, so any call back into this method during it takes the first branch.
			if (m_bShowNumTriangles && (m_labelGeom != null)) {
				m_labelGeom.setName(
					m_elementSet.getNumElements() + " " + PsConfig.getMessage(54464));
			}
			setUpdateSender(true);
			if (m_labelGeom != null) {
				m_labelGeom.update(m_labelGeom);
			}
			setUpdateSender(false);
			return super.update(this);
		}
		// Slider event: keeps the other mode's saved value in step. Example: 500 faces at 80
		// percent give 400; an absolute value of 250 gives 50 percent. Unchanged values return
		// early.
		if (event == m_targetNumber) {
			if (m_sliderType == PERCENT_SLIDER) {
				if (m_targetNumber.getValue() == m_percentSliderValue) {
					return true;
				}
				m_percentSliderValue = m_targetNumber.getValue();
				int noe = m_elementSet.getNumElements();
				m_absoluteSliderValue = noe * m_percentSliderValue / 100;
			} else if (m_sliderType == ABSOLUTE_SLIDER) {
				if (m_targetNumber.getValue() == m_absoluteSliderValue) {
					return true;
				}
				m_absoluteSliderValue = m_targetNumber.getValue();
				int noe = m_elementSet.getNumElements();
				m_percentSliderValue = m_absoluteSliderValue * 100/ noe;
			}
			return true;
		}
		return super.update(event);
	}
}
