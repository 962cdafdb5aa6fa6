package dev.geom;

import pelveRia.PnProjection;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.geom.PwBoundary;
import jvx.geom.PwCleanMesh;
import jvx.geom.PwPlatonic;
import jvx.geom.PwRefineElementSet;
import jvx.project.PjWorkshop;
import jvx.util.PuAVLTree;
import jvx.util.PuBinaryTreeNode;
import jvx.util.PuCompare_If;

/**
* PwUnitDistanceGraph depicted a point set that realizes the vertex set of
* a grid that avoids degeneracies. The generated graph is a mesh with all
* edges having the same prescribed length representing the unit distance metric.
*/	

public class PwUnitDistanceGraph extends PjWorkshop	{
	// Control Parameters
	private static final boolean m_bAverageNormal = false;
	private static final boolean m_bImproveDirection = false;

	/**
	 * The heuristic grower and the boundary maintenance read both flags. With m_bAvoidJoin, a join
	 * of two polygons is refused when either has fewer than m_joinMinLength vertices (every join
	 * when the limit is below 1), and growth from vertices marked VERTEX_DUBIOUS_JOIN is
	 * withdrawn. m_bMarkSuspect tags such new vertices with vertex tag 1.
	 */
	protected boolean	m_bAvoidJoin = false,
						m_bMarkSuspect = false;

	/**
	 * Slider for the minimum join length; update copies its value into m_joinMinLength, which is
	 * the field the algorithm reads.
	 */
	protected PuInteger m_iJoinMinLength;
	protected int		m_joinMinLength = 8;	// minimum cell size resulting from a JOIN (relevant only if m_bAvoidJoin==true)
												// if (m_bAvoidJoin)
												//   new candidate points leading to a join of polygons
												//   with at least one polygon smaller than this will be ignored.
												// if (m_bAvoidJoin || m_bMarkSuspect)
												//   if there is no such polygon and a join is forced, the resulting grid cell will be marked as suspect.

	protected boolean	m_bInitTriangleGMP = false;
	/**
	 * When set, the heuristic grower uses the normal of the grid box holding a candidate instead
	 * of the normal of the candidate's triangle, provided that box has a normal.
	 */
	protected static final boolean m_bUseBoxNormals = true;
	/**
	 * Enables the branch in initPoints that, for exactly two start points, adds the candidates
	 * between them right away and sets the first boundary polygons directly.
	 */
	private static boolean m_bTwoPointOldInit = false;
	/**
	 * Half-height, in multiples of the grid size, of the slab along the box normal in which
	 * checkCandidate looks for nearby graph points; it also widens the range of boxes searched.
	 */
	public double m_heightFactor = 1.5;
	
	// Model data
	public PuAVLTree		 m_boxTree;
	/**
	 * Row 0 and row 1 hold the box indices of the two corners returned by getBounds, computed
	 * whenever registerTriangles rebuilds the grid.
	 */
	public int[][]			 m_gridBounds;
	/**
	 * Grid size the box tree was built with. The value -1 means no tree yet, so the first
	 * comparison with the distance slider, whose range starts at 0, always triggers a rebuild. Box
	 * lookups use this value rather than the slider, so they match the tree even after the slider
	 * moved.
	 */
	private double			 m_boxTreeComputedSize;
	
	/**
	 * Prescribed edge length between a new point and each of its two parents; it is also the
	 * sphere radius for candidates and the edge length of the cubic grid boxes.
	 */
	public PuDouble m_dDistance;
	/**
	 * Threshold in degrees: computeFeatures marks a mesh edge as a feature when the normals of its
	 * two triangles differ by more than this angle.
	 */
	public PuDouble m_dFeatureAngle;
	/**
	 * Input mesh; setGeometry triangulates it in place and adds element normals when they are
	 * missing.
	 */
	public PgElementSet m_elementSet;
	/**
	 * Resulting graph: its vertices carry normals and the TriangleIndex vector field, and its
	 * polygons are the seeding polylines plus one three-vertex path parent-new-parent per grown
	 * point.
	 */
	public PgPolygonSet m_graph;

	// Feature graph
	public PgPolygonSet m_featureGraph;
	/**
	 * Feature angle the feature graph was last built for; -1 forces the first build because the
	 * slider only allows 0 to 180.
	 */
	public double m_featureComputedAngle = -1.;

	
	// Front Mode

	private static final int FRONT_POLYGON = 0;
    /**
     * Every front-dependent branch in this class tests for FRONT_POLYGON. In FRONT_LINKED_LIST
     * mode those branches are skipped, findPolygonLocalIndex returns -1 and checkCandidate finds
     * no front edges to test.
     */
    private static final int FRONT_LINKED_LIST = 1;
    protected int m_frontMode = FRONT_POLYGON;

	//////////////////////// DEFINITION OF MODEL DATA CLASSES ////////////////////////

	protected class PuGridBox {
		/**
		 * Integer grid coordinates of the box: a point v falls into box idx when g*idx <= v <
		 * g*(idx+1) in each coordinate, with g the grid size.
		 */
		public int[] m_index;
		/**
		 * Triangles that meet this box or any of its 26 neighbours, each listed once;
		 * registerNewPoint relies on this to see every triangle that a sphere around a point in
		 * the box can reach.
		 */
		public PiVector m_triangleIndex = new PiVector(0);
		/**
		 * Normalized mean of the normals of the box's triangles, set by testBoxNormals; null until
		 * then.
		 */
		PdVector m_normal;
		double m_normalConfidence; // goal: >0, otherwise the goal to have a graph cannot be achieved
		/**
		 * Graph vertices lying in this box, appended by registerNewPoint and emptied by
		 * initDataStructures; checkCandidate scans these lists for nearby points.
		 */
		public PiVector m_pointIndex = new PiVector(0);
		
		public PuGridBox (int x, int y, int z)
		{
			m_index = new int[] {x, y, z};
		}
	}

	/**
	 * Orders boxes lexicographically by x, then y, then z, so (1,5,0) comes before (2,-3,0). The
	 * tree finds a stored box from a freshly built key box because equal coordinates compare as 0.
	 */
	public class PuCompareGridBox implements PuCompare_If {
		public PuCompareGridBox () { }
		/**
		  * Compare two GridBox entries and return -1, 0, or 1 depending
		  * if the first is smaller, equal, or greater than the second.
		  */
		public int compare (Object object1, Object object2) {
	        PuGridBox v1 = (PuGridBox)object1;
	        PuGridBox	v2 = (PuGridBox)object2;
			// Compare elements one by one for sorting.
			for (int i = 0; i < 3; i++) {
				if ( v1.m_index[i] < v2.m_index[i])
					return -1;
				if ( v1.m_index[i] > v2.m_index[i])
					return 1;
			}
			return 0;
		}
	}

	// Data structure for jointly remembering polygon boundary and vertex corners.
    public class listEntry {
            public int m_vertexIndex;
            public listEntry m_previous, m_next;

            public listEntry (int vertexIndex) {m_vertexIndex=vertexIndex;}

    }

    /**
     * Per-vertex arrays of listEntry corners plus a status per vertex, with a capacity that
     * doubles on demand in the same way as polygonList.
     */
    public class cornerList {
            public listEntry[][]	m_corner; // per vertex, a list of listEntries corresponding to corners in polygons
            public int[]			m_status;

            public int m_num = 0;
            /**
             * Allocated slots; m_num counts the vertices in use.
             */
            private int m_maxNum = 12;

            public cornerList() {
                    m_corner = new listEntry[m_maxNum][0];
                    m_status = new int[m_maxNum];
                    m_num = 0;
            }

            /**
             * Grows the capacity by doubling until num fits, for example from 12 to 48 for num =
             * 30, copying the old slots. Slots from the old count up to num start with an empty
             * list and status -1. A smaller num only lowers m_num and keeps the arrays.
             */
            public void setNum (int num) {
                    if (m_num == num) return;

                    while (num > m_maxNum) {
                            listEntry[][] newCorner = new listEntry[2*m_maxNum][];
                            int[] newStatus = new int[2*m_maxNum];
                            for (int i=0; i<m_maxNum; i++) {
                                    newCorner[i] = m_corner[i];
                                    newStatus[i] = m_status[i];
                            }
                            m_corner = newCorner;
                            m_status = newStatus;

                            m_maxNum *= 2;
                    }

                    for (int i = m_num; i<num; i++) {
                            m_corner[i] = new listEntry[0];
                            m_status[i] = -1;
                    }
                    m_num=num;
            }

            /**
             * Appends one corner for the vertex, first growing the count to vertexIndex+1 if
             * needed; every call copies the vertex's array into one that is one entry longer.
             */
            public void addCorner (int vertexIndex, listEntry corner) {
                    if (vertexIndex >= m_num) setNum(vertexIndex+1);

                    int n = m_corner[vertexIndex].length;
                    listEntry[] newCorner = new listEntry[n+1];
                    for (int i=0; i<n; i++)
                            newCorner[i] = m_corner[vertexIndex][i];
                    newCorner[n] = corner;
                    m_corner[vertexIndex] = newCorner;
            }

            /**
             * Writes into an existing slot without growing, so index must be below the capacity
             * reached through setNum or addCorner.
             */
            public void setStatus (int index, int status) {
                    m_status[index]=status;
            }

            public int getStatus (int index) {return m_status[index];}
    }

    // For each graph vertex, the boundary polygons it lies on
    // together with its local index in each of them.
    public class polygonList {
            public int[][]			m_polygon; // per vertex, there is a list of pairs of polygonIndex and localIndex in that polygon
            /**
             * Parallel to m_polygon: m_localIndex[v][i] is the position of v inside boundary
             * polygon m_polygon[v][i]. A vertex may hold several entries for the same polygon, as
             * the new vertex in a boundary [a, new, b, new] does.
             */
            public int[][]			m_localIndex;
            public int[]			m_status; // -1: unknown, 0: singular, 1: endpoint, 2: regular, 3: dubious join
            public int m_num = 0;
    /**
     * Allocated slots, doubled by setNum; m_num is the count of vertices in use.
     */
    private int m_maxNum = 12;

    public polygonList() {
            m_polygon = new int[m_maxNum][0];
            m_localIndex = new int[m_maxNum][0];
            m_status = new int[m_maxNum];
            m_num = 0;
    }

    /**
     * Same growth as in cornerList: the capacity doubles until num fits, copied slots keep their
     * data, and new slots from m_num to num get empty lists and status -1 (VERTEX_UNKNOWN).
     */
    public void setNum (int num) {
            if (m_num == num) return;

            while (num > m_maxNum) {
                    int[][] newPolygon = new int[2*m_maxNum][];
                    int[][] newLocalIndex = new int[2*m_maxNum][];
                    int[] newStatus = new int[2*m_maxNum];
                    for (int i=0; i<m_maxNum; i++) {
                            newPolygon[i] = m_polygon[i];
                            newLocalIndex[i] = m_localIndex[i];
                            newStatus[i] = m_status[i];
                    }
                    m_polygon = newPolygon;
                    m_localIndex = newLocalIndex;
                    m_status = newStatus;

                    m_maxNum *= 2;
            }

            for (int i = m_num; i<num; i++) {
                    m_polygon[i] = new int[0];
                    m_localIndex[i] = new int[0];
                    m_status[i] = -1;
            }
            m_num=num;
    }

    /**
     * Records one more corner of vertexIndex: polygon polygonIndex at position localIndex. The
     * count grows to vertexIndex+1 when needed, and both per-vertex arrays are copied one entry
     * longer.
     */
    public void addPolygon (int vertexIndex, int polygonIndex, int localIndex) {
            if (vertexIndex >= m_num) setNum(vertexIndex+1);

            int n = m_polygon[vertexIndex].length;
            int[] newPolygon = new int[n+1];
            int[] newLocalIndex = new int[n+1];
            for (int i=0; i<n; i++) {
                    newPolygon[i] = m_polygon[vertexIndex][i];
                    newLocalIndex[i] = m_localIndex[vertexIndex][i];
            }
            newPolygon[n] = polygonIndex;
            newLocalIndex[n] = localIndex;
            m_polygon[vertexIndex] = newPolygon;
            m_localIndex[vertexIndex] = newLocalIndex;
    }

    /**
     * Renames a single corner entry, the first whose polygon and position both match; both must
     * match because a vertex can occur at several positions of one polygon. The boundary methods
     * call this for every entry they move, and a missing entry only produces a warning.
     */
    public void changeIndex (int vertexIndex, int oldPolygon, int oldLocal, int newPolygon, int newLocal) {
            if (m_polygon[vertexIndex] == null) {
                    PsDebug.warning("Missing data, cannot change.");
                    return;
            }

            int n = m_polygon[vertexIndex].length;
            for (int i=0; i<n; i++) {
                    if (m_polygon[vertexIndex][i] == oldPolygon
                            && m_localIndex[vertexIndex][i] == oldLocal) {
                            m_polygon[vertexIndex][i] = newPolygon;
                            m_localIndex[vertexIndex][i] = newLocal;
                            return;
                    }
            }

            PsDebug.warning("Did not find polygon data to change for vertex "+vertexIndex+".");
    }

    /**
     * Writes into an existing slot without growing, so the index must already be below the
     * capacity.
     */
    public void setStatus (int index, int status) {
            m_status[index]=status;
    }

    public int getStatus (int index) {return m_status[index];}
}

    // Boundary polygons of the cells of the front
    private PiVector[] m_boundary;

    //  TriangleIndex inside candidate point indicates the triangle on the
    //  primary graph where the newly created point will live.
    private polygonList m_vertexPolygon;

    /**
     * Three zero entries that printHistogram takes as the start of its cell-size histogram;
     * initPoints and initByFeatures reset them to zero.
     */
    private PiVector m_histogram;

    // Help Data
    private PiVector[] m_elementSphere;
    /**
     * Per-triangle state TRIANGLE_FREE, TRIANGLE_ACTIVE or TRIANGLE_CONTAINED, driven by
     * registerNewPoint; m_elementSphere just above lists, per triangle, the graph vertices whose
     * spheres reach it.
     */
    private PiVector m_elementStatus;

    /**
     * FREE: no sphere has crossed the triangle yet. ACTIVE: at least one sphere has, so the next
     * crossing sphere can pair with it. CONTAINED: the triangle lies inside one sphere or is
     * covered by the half-radius spheres, so its candidates are deactivated and it is skipped.
     */
    private static final int TRIANGLE_FREE = 0;
    private static final int TRIANGLE_ACTIVE = 1;
    private static final int TRIANGLE_CONTAINED = 2;



	/**
	 * The candidates with status CANDIDATE_ACTIVE are exactly those in the list from m_first to
	 * m_last; setting INACTIVE or USED unlinks them.
	 */
	private static final int CANDIDATE_ACTIVE = 0;
	private static final int CANDIDATE_INACTIVE = 1;
	private static final int CANDIDATE_USED = 2;
	/**
	 * Vertex states kept in m_vertexPolygon. SINGULAR: on no boundary polygon. ENDPOINT: a path
	 * end whose single corner has the same boundary vertex before and after it. REGULAR: any other
	 * vertex on the front. DUBIOUS_JOIN: created by a join below m_joinMinLength, or from a
	 * dubious parent while m_bAvoidJoin is set.
	 */
	private static final int VERTEX_UNKNOWN = -1;
	private static final int VERTEX_SINGULAR = 0;
	private static final int VERTEX_ENDPOINT = 1;
	private static final int VERTEX_REGULAR = 2;
	private static final int VERTEX_DUBIOUS_JOIN = 3;
	
	// Heuristic
	public static final int HEURISTIC_BREAK_TIE_BIG_ANGLE = 0;
	public static final int HEURISTIC_BREAK_TIE_SMALL_ANGLE = 1;
	public static final int HEURISTIC_BREAK_TIE_LOW_INDEX = 2;

	public int m_heuristic_breakTie = HEURISTIC_BREAK_TIE_LOW_INDEX;
	
	/**
	 * Per triangle, the candidates created on it. addCandidate replaces the array with one that is
	 * one entry longer, and registerNewPoint replaces it with a shorter one when candidates fall
	 * inside a new sphere.
	 */
	private candidatePoint[][]	m_triangleCandidatePoint;
	/**
	 * Head and tail of the doubly linked list of active candidates. Only candidatePoint.setStatus
	 * links and unlinks entries, and initDataStructures drops the whole list by clearing both
	 * fields.
	 */
	public candidatePoint m_first, m_last;
	/**
	 * Counters updated by candidatePoint.setStatus and printed by printHistogram: the current
	 * number of active entries, and totals moved to used or deactivated.
	 */
	public int m_numActive, m_numUsed, m_numDeactivated;

	/**
	 * Face set built by the last computeFaces call; triangulateFaces works on it in place.
	 */
	PgElementSet m_faceSet;
	// end help data
	
	private final String m_tiFieldName = "TriangleIndex";

	////////////////////////////// CONSTRUCTOR ////////////////////////////////

	public PwUnitDistanceGraph () { 
		super("Unit Distance Graph");

		// Distance slider from 0 to 12, default 1. A change only takes effect when a seeding
		// method compares the value with m_boxTreeComputedSize.
		m_dDistance	= new PuDouble("Distance");
		m_dDistance.setDefBounds(0.0, 12.0, 0.01, 0.1);
		m_dDistance.setDefValue(1.);
		m_dDistance.addUpdateListener(this);
		m_dDistance.init();

		// Feature angle slider in degrees, 0 to 180, default 90.
		m_dFeatureAngle	= new PuDouble("Feature Angle");
		m_dFeatureAngle.setDefBounds(0.0, 180.0, 1., 10.);
		m_dFeatureAngle.setDefValue(90.);
		m_dFeatureAngle.addUpdateListener(this);
		m_dFeatureAngle.init();

		// Join length slider from 0 to 32, default 8, matching the initial m_joinMinLength.
		m_iJoinMinLength = new PuInteger("Min Join Length");
		m_iJoinMinLength.setDefBounds(0, 32, 1, 8);
		m_iJoinMinLength.setDefValue(8);
		m_iJoinMinLength.addUpdateListener(this);
		m_iJoinMinLength.init();

		m_histogram = new PiVector(3);
		m_boxTreeComputedSize = -1.;
	
		// init runs here only when the object is exactly this class, not a subclass.
		if (getClass() == PwUnitDistanceGraph.class) init();
	}

	////////////////////////////// UPDATE METHODS ////////////////////////////////
	
	public void setDisplay(PvDisplayIf display) {
		super.setDisplay(display);
		// Keeps the graph visible after the display changes, adding it only if the display does
		// not hold it yet.
		if (m_display != null && m_graph != null)
		{
			if (!m_display.containsGeometry(m_graph))
				m_display.addGeometry(m_graph);
		}
	}
	
	/**
	 * The geometry must be a PgElementSet. Non-triangle meshes are triangulated in place, and
	 * missing element normals are created.
	 */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		// Any other geometry type fails this cast with a ClassCastException.
		m_elementSet = (PgElementSet)geom;
		// Elements of any size other than three are triangulated, because the candidate
		// construction and the grid tests work with exactly three corners per element.
		if(m_elementSet.getDimOfElements() != 3) {
			PgElementSet.triangulate(m_elementSet);
			PsDebug.message("Geometry was not triangulated - now it is.");
		}
		if (!m_elementSet.hasElementNormals())
		{
			m_elementSet.makeElementNormals();
			PsDebug.message("Geometry did not have element normals - now it has.");
		}

		// get Graph
		m_graph	= new PgPolygonSet(3);
		m_graph.setName("unitDistanceGraph");
		m_graph.showVertices(true);

		// The TriangleIndex field stores, per graph vertex, the index of the mesh triangle the
		// vertex lies on as a one-component vector; findPolygonLocalIndex and maintainInitPolygon
		// cast it back to int.
		PgVectorField ti = new PgVectorField(1);
		ti.setName(m_tiFieldName);
		ti.setGeometry(m_graph);
		m_graph.addVectorField(ti);
		ti.setVisible(false);
		
		// Init data structure
		initDataStructures();
		if (m_display != null && m_graph != null)
		{
			if (!m_display.containsGeometry(m_graph))
				m_display.addGeometry(m_graph);
		}
	}
	
	/**
	 * Resets the per-triangle state, the candidate list and counters, and the point lists of
	 * existing grid boxes. The graph, the box tree with its triangles and normals, and m_boundary
	 * are left as they are. In FRONT_POLYGON mode a fresh, empty vertex-to-polygon index is
	 * created, so callers that keep graph vertices must size and fill it again.
	 */
	public void initDataStructures() {
		// init data structure
		int noe = m_elementSet.getNumElements();
		m_histogram = new PiVector(3);
		m_elementSphere = new PiVector[noe];
		m_elementStatus = new PiVector(noe);
		for (int i = 0; i < noe; i++)
			m_elementStatus.m_data[i] = TRIANGLE_FREE;
		// Box point lists are emptied, so the grid only finds points registered after this call.
		if (m_boxTree != null)
		{
			PuBinaryTreeNode[] box = m_boxTree.getSortedList();
			if (box!=null) {
				for (int i=0; i<box.length; i++) {
					PuGridBox b = (PuGridBox)box[i].getValue();
					b.m_pointIndex.setSize(0);
				}
			}
		}
		// Old candidates are discarded by dropping the arrays and the list head and tail, without
		// unlinking them one by one.
		m_triangleCandidatePoint = new candidatePoint[noe][];
		m_first = m_last = null;
		m_numActive = m_numUsed = m_numDeactivated = 0;

		if (m_frontMode==FRONT_POLYGON)
			m_vertexPolygon = new polygonList();
	}

	/**
	 * Distance and feature-angle changes only report success here. The seeding methods pick up the
	 * new values later by comparing with m_boxTreeComputedSize and m_featureComputedAngle. The
	 * join length is copied at once.
	 */
	public boolean update(Object event) {
		if (event == m_dDistance) {
			return true;
		}
		else if (event == m_dFeatureAngle) {
			return true;
		}
		else if (event == m_iJoinMinLength) {
			m_joinMinLength = m_iJoinMinLength.getValue();
			return true;
		}
		else {
			return super.update(event);
		}
	}
	
	// Method Growing until selected points are all surrounded (Hex-stripped-mesh)
	public void growAtSelectedPoints()
	{
		// Takes only candidates whose two parents both carry vertex tag 1. After each one the walk
		// restarts at m_first, because checkCandidate or addPoint unlinks the candidate and clears
		// its m_next. Each candidate taken leaves the list, so the loop ends.
		boolean bFound = false;
		for (candidatePoint c = m_first; c != null;)
		{
			if (m_graph.hasTagVertex(c.m_vertexIndex[0], 1) && m_graph.hasTagVertex(c.m_vertexIndex[1], 1))
			{
				if (checkCandidate(c))
					addPoint(c);
				c = m_first;
				bFound = true;
			}
			else
				c = c.m_next;
		}
		if (!bFound)
			PsDebug.message("There are no possible points to add to the graph.");
	}
	
	/**
	 * Repeats until no active candidate is left. Each pass scans the whole list for the candidate
	 * whose parent pair, written as (lower, higher), is smallest lexicographically, so growth
	 * proceeds from the lowest-numbered vertices. For pairs {5,2}, {2,7} and {3,1}, the normalized
	 * pairs are (2,5), (2,7) and (1,3), and (1,3) is taken.
	 */
	public void growDiskBreadthFirst() {
		PsDebug.message("================================================");
		PsDebug.message("Breadth First (distance = " + m_dDistance.getValue() + ")");
		while (m_first != null) {
			// find point with smallest vertexIndex, larger index is treated as second
			candidatePoint c = m_first;
			int index0 = c.m_vertexIndex[0];
			int index1 = c.m_vertexIndex[1];
			if (c.m_vertexIndex[0] > c.m_vertexIndex[1]) {
				index0 = c.m_vertexIndex[1];
				index1 = c.m_vertexIndex[0];
			}
			
			for (candidatePoint c2 = c.m_next; c2 != null; c2 = c2.m_next) {
				if (c2.m_vertexIndex[0] < c2.m_vertexIndex[1]) {
					if (c2.m_vertexIndex[0] < index0
						|| (c2.m_vertexIndex[0] == index0
							&& c2.m_vertexIndex[1] < index1)) {
						c = c2;
						index0 = c2.m_vertexIndex[0];
						index1 = c2.m_vertexIndex[1];
					}
				}
				else {
					if (c2.m_vertexIndex[1] < index0
						|| (c2.m_vertexIndex[1] == index0
							&& c2.m_vertexIndex[0] < index1)) {
						c = c2;
						index0 = c2.m_vertexIndex[1];
						index1 = c2.m_vertexIndex[0];
					}
				}
			}
			
			// The chosen candidate always leaves the list, either as USED through addPoint or as
			// INACTIVE through a failed checkCandidate, so each pass shrinks the list.
			if (checkCandidate(c))
				addPoint(c);
		}
	}

	/**
	 * Works like growDiskBreadthFirst but picks the pair that is largest by (higher, lower) index,
	 * so the newest vertices grow first. For {5,2}, {2,7} and {3,1}, the pair (2,7) with higher
	 * index 7 is taken.
	 */
	public void growDiskDepthFirst() {
		PsDebug.message("================================================");
		PsDebug.message("Depth First (distance = " + m_dDistance.getValue() + ")");
		while (m_first != null) {
			// find point with largest vertexIndex, smaller index is treated as second
			candidatePoint c = m_first;
			int index0 = c.m_vertexIndex[0];
			int index1 = c.m_vertexIndex[1];
			if (c.m_vertexIndex[0] > c.m_vertexIndex[1]) {
				index0 = c.m_vertexIndex[1];
				index1 = c.m_vertexIndex[0];
			}
			
			for (candidatePoint c2 = c.m_next; c2 != null; c2 = c2.m_next) {
				if (c2.m_vertexIndex[0] < c2.m_vertexIndex[1]) {
					if (c2.m_vertexIndex[1] > index1
						|| (c2.m_vertexIndex[1] == index1
							&& c2.m_vertexIndex[0] > index0)) {
						c = c2;
						index0 = c2.m_vertexIndex[0];
						index1 = c2.m_vertexIndex[1];
					}
				}
				else {
					if (c2.m_vertexIndex[0] > index1
						|| (c2.m_vertexIndex[0] == index1
							&& c2.m_vertexIndex[1] > index0)) {
						c = c2;
						index0 = c2.m_vertexIndex[1];
						index1 = c2.m_vertexIndex[0];
					}
				}
			}
			
			if (checkCandidate(c))
				addPoint(c);
		}
	}

	// Method Heuristic
	
	public void growByBoundaryHeuristic() {
		PsDebug.message("================================================");
		PsDebug.message("Heuristic (distance = " + m_dDistance.getValue() + ")");

		if (m_frontMode==FRONT_POLYGON) {
			final int SPLIT = 0,
					JOIN = 1,
					INSERT = 2,
					CREATE = 3;
			while (m_first != null) {
				candidatePoint c = m_first;
				candidatePoint bestCandidate = null;
				int mode = SPLIT;

				// Largest split distance seen in this pass; a split candidate needs a larger
				// distance, or a tie settled by m_heuristic_breakTie, to become the best.
				int dist =0;
				while (c!=null) {
					int
						index0 = c.m_vertexIndex[0],
						index1 = c.m_vertexIndex[1];

					if (m_bAvoidJoin) {
						// Withdraws candidates with a dubious parent while advancing, but stops at
						// m_last so that c never becomes null.
						while ((m_vertexPolygon.getStatus(index0)==VERTEX_DUBIOUS_JOIN
								|| m_vertexPolygon.getStatus(index1)==VERTEX_DUBIOUS_JOIN)
								&& c!=m_last) {
							// mark this candidate as withdrawn from the front
							candidatePoint n = c.m_next;
							c.setStatus(CANDIDATE_INACTIVE);
							c = n;
							index0 = c.m_vertexIndex[0];
							index1 = c.m_vertexIndex[1];
						}
						// If even the tail has a dubious parent, the scan ends here. Without a
						// best candidate the method returns and the tail stays in the list;
						// otherwise c is set to null to leave the inner loop, and the best
						// candidate is tried.
						if (c==m_last && (m_vertexPolygon.getStatus(index0)==VERTEX_DUBIOUS_JOIN
										|| m_vertexPolygon.getStatus(index1)==VERTEX_DUBIOUS_JOIN)) {
							if (bestCandidate==null) {
								// no good point found
								return;
							}
							else {
								c=null;
								continue;
							}
						}
					}

					// A polygon index stays -1 exactly when the parent is singular, that is, on no
					// boundary yet.
					int	li0 = -1,
						li1 = -1;
					int	poly0 = -1, poly1 = -1;
					// Finds the corner at parent 0 that contains the candidate; a candidate that
					// fits no corner is deactivated, and the scan moves on.
					if (m_vertexPolygon.getStatus(index0)!=VERTEX_SINGULAR) {
						PdVector normal = m_elementSet.getElementNormal(c.m_triangleIndex);
						if (m_bUseBoxNormals) {
							PuGridBox cBox = getBox(c.m_point, false);
							if (cBox!=null && cBox.m_normal!=null) {
								normal = cBox.m_normal;
							}
						}

						li0 = findPolygonLocalIndex(index0, c.m_point, c.m_triangleIndex, normal);
						if (li0 == -1) {
							candidatePoint n = c.m_next;
							c.setStatus(CANDIDATE_INACTIVE);
							c = n;
							continue;
						}
						poly0 = m_vertexPolygon.m_polygon[index0][li0];
					}
					// Same corner lookup for parent 1.
					if (m_vertexPolygon.getStatus(index1)!=VERTEX_SINGULAR) {
						PdVector normal = m_elementSet.getElementNormal(c.m_triangleIndex);
						if (m_bUseBoxNormals) {
							PuGridBox cBox = getBox(c.m_point, false);
							if (cBox!=null && cBox.m_normal!=null) {
								normal = cBox.m_normal;
							}
						}

						li1 = findPolygonLocalIndex(index1, c.m_point, c.m_triangleIndex, normal);
						if (li1 == -1) {
							candidatePoint n = c.m_next;
							c.setStatus(CANDIDATE_INACTIVE);
							c = n;
							continue;
						}
						poly1 = m_vertexPolygon.m_polygon[index1][li1];
					}

					// CREATE class: the first CREATE candidate overrides any lower class, and
					// later ones replace it only with a larger m_distWeight.
					if (poly0 == -1 && poly1 == -1 && mode == CREATE)
						if (bestCandidate.m_distWeight < c.m_distWeight)
							bestCandidate = c;
					if (poly0 == -1 && poly1 == -1 && mode < CREATE) {
						mode = CREATE;
						bestCandidate = c;
					}

					// INSERT class: one parent is singular; it overrides SPLIT and JOIN but not
					// CREATE.
					if ((poly0 == -1 || poly1 == -1) && mode == INSERT)
						if (bestCandidate.m_distWeight < c.m_distWeight)
							bestCandidate = c;
					if ((poly0 == -1 || poly1 == -1) && mode < INSERT) {
						mode = INSERT;
						bestCandidate = c;
					}

					// With m_bAvoidJoin, a join of two different polygons is withdrawn when either
					// polygon has fewer than m_joinMinLength vertices, for example sizes 6 and 12
					// against the default 8. Every join is withdrawn when the limit is below 1.
					if (poly0 != -1
						&& poly1 != -1
						&& poly0!=poly1
						&& m_bAvoidJoin
						&&
						(	m_boundary[poly0].getSize()<m_joinMinLength
							|| m_boundary[poly1].getSize()<m_joinMinLength
							|| m_joinMinLength<1)) {
						// mark this candidate as withdrawn from the front
						candidatePoint n = c.m_next;
						c.setStatus(CANDIDATE_INACTIVE);
						c = n;
						continue;
					}

					// Still in the SPLIT class: a candidate on two different polygons lifts the
					// pass to JOIN; otherwise both parents share poly0.
					if (mode == SPLIT) {
						if (poly0 != poly1) {
							mode = JOIN;
							bestCandidate = c;
						} else {

							// find polygons at vertex indices
							int polySize = m_boundary[poly0].getSize();
							
							int
								loc0 = m_vertexPolygon.m_localIndex[index0][li0],
								loc1 = m_vertexPolygon.m_localIndex[index1][li1];

							// determine distance between vertex indices in polygon
							int d = (loc0 + polySize - loc1) % polySize;
							
							if (d > polySize / 2)
								d = polySize - d;

							// choose candidate that maximizes that diagonal
							if (d>dist) {
								dist = d;
								bestCandidate = c;
							}
							else if (dist == d) {
								// The big-angle rule prefers the larger m_distWeight, that is,
								// parents farther apart.
								if (m_heuristic_breakTie == HEURISTIC_BREAK_TIE_BIG_ANGLE)	{
									if (bestCandidate.m_distWeight < c.m_distWeight)
										bestCandidate = c;
								}
								// The small-angle rule prefers the smaller m_distWeight.
								if (m_heuristic_breakTie == HEURISTIC_BREAK_TIE_SMALL_ANGLE)	{
									if (bestCandidate.m_distWeight > c.m_distWeight)
										bestCandidate = c;
								}
								// The low-index rule takes c when one of its indices is below both
								// indices of the best candidate, or when the two share a vertex
								// and c has the smaller index sum.
								if (m_heuristic_breakTie == HEURISTIC_BREAK_TIE_LOW_INDEX)
								{
									if (		c.m_vertexIndex[0] < bestCandidate.m_vertexIndex[0] && c.m_vertexIndex[0] < bestCandidate.m_vertexIndex[1]
												|| c.m_vertexIndex[1] < bestCandidate.m_vertexIndex[0] && c.m_vertexIndex[1] < bestCandidate.m_vertexIndex[1]
												|| (	c.m_vertexIndex[0] == bestCandidate.m_vertexIndex[0]
														|| c.m_vertexIndex[0] == bestCandidate.m_vertexIndex[1]
														|| c.m_vertexIndex[1] == bestCandidate.m_vertexIndex[0]
														|| c.m_vertexIndex[1] == bestCandidate.m_vertexIndex[1]
													)
												&& c.m_vertexIndex[0] + c.m_vertexIndex[1] < bestCandidate.m_vertexIndex[0] + bestCandidate.m_vertexIndex[1]
										)
											bestCandidate = c;
								}
							}
						}
					} else if (mode == JOIN && poly0 != poly1) {
						// JOIN class: among candidates on different polygons the larger
						// m_distWeight wins; same-polygon candidates are ignored once a join was
						// found.
						if (bestCandidate.m_distWeight < c.m_distWeight)
							bestCandidate = c;
					}
					c = c.m_next;
				}

				// A failed checkCandidate deactivates the best candidate, so it is not offered
				// again in the next pass.
				if (bestCandidate != null && checkCandidate(bestCandidate))
					addPoint(bestCandidate);
			}
		}
	}

	/**
	 * Inserts a candidate as a new graph vertex, whose index equals the old vertex count, links it
	 * to both parents and updates the front. The vertex takes its normal from the grid box and its
	 * triangle from the candidate.
	 */
	private void addPoint(candidatePoint cp)
	{
		// Only active candidates may be added; anything else is reported and ignored.
		if (cp.getStatus() != CANDIDATE_ACTIVE)
		{
			PsDebug.warning("Should not happen: trying to add a not ACTIVE candidate point.");
			return;
		}

		int nov = m_graph.getNumVertices();

		m_graph.addVertex(cp.m_point);
		// Makes the normal array cover the new vertex before its normal is set.
		m_graph.assureVertexNormals();

		// The box is looked up with the grid size the tree was built with; its normal is copied,
		// so the vertex normal does not share storage with the box.
		int[] idx = getBoxIndex(cp.m_point, m_boxTreeComputedSize);
		PuGridBox testBox = new PuGridBox(idx[0], idx[1], idx[2]);
		PuGridBox box = (PuGridBox)m_boxTree.findNode(testBox);
		
		PdVector normal = box.m_normal;
		m_graph.setVertexNormal(m_graph.getNumVertices()-1, PdVector.copyNew(normal));

		m_graph.getVectorField(m_tiFieldName).setVector(m_graph.getNumVertices()-1, cp.m_triangleIndex);
		// Marked USED before registerNewPoint, because registering deactivates active candidates
		// inside the new sphere, and this candidate lies at that sphere's center.
		cp.setStatus(CANDIDATE_USED);
		registerNewPoint(cp.m_point, m_graph.getNumVertices()-1);
		// The path parent0-new-parent1 adds two edges of the prescribed length.
		m_graph.addPolygon(new PiVector(cp.m_vertexIndex[0], nov, cp.m_vertexIndex[1]));
		// Runs last, once the graph holds the new vertex whose position it reads.
		maintainBoundary(cp.m_vertexIndex[0], cp.m_vertexIndex[1], m_graph.getNumVertices()-1, cp.m_triangleIndex);
	}

	public boolean checkCandidate(candidatePoint cp)	{
		// Test if there is a close neighbour of cp.m_point
		// at a vertex index problematic for the front
		// when adding cp, i.e. that is in the vertex star
		// of cp.m_vertexIndex[0] or cp.m_vertexIndex[1]
		// but not in their immediate neighbourhood

		PdVector pt = cp.m_point;
		// End points of the two edges the candidate would add.
		PdVector[] parent = new PdVector[2];
		parent[0] = m_graph.getVertex(cp.m_vertexIndex[0]);
		parent[1] = m_graph.getVertex(cp.m_vertexIndex[1]);

		// Get box orientation
		PuGridBox cBox = getBox(pt, false);

		// Graph points are tested if they lie within distance r of pt
		// orthogonal to the box normal and within distance h along it.

		double	rf = 1.2,
				r = m_boxTreeComputedSize*rf,	// test the neighboring spheres
				h = m_boxTreeComputedSize*m_heightFactor;	// plateau height
		// The crossing tests below work in the plane orthogonal to the normal of the box holding
		// the candidate.
		PdVector normal = cBox.m_normal;

		// In-plane perpendiculars of the two new edges; the sign of a dot product with one of them
		// tells on which side of that edge's line a point lies.
		PdVector[] normalCandidateEdge = new PdVector[2];
		normalCandidateEdge[0] = PdVector.crossNew(normal, PdVector.subNew(parent[0], pt));
		normalCandidateEdge[1] = PdVector.crossNew(normal, PdVector.subNew(parent[1], pt));

		// number of neighbouring boxes to search in each direction
		int range = (int)Math.sqrt(rf*rf+m_heightFactor*m_heightFactor)+1;

		// With rf 1.2 and the default height factor 1.5, range is (int)1.92 + 1 = 2, so 5 x 5 x 5
		// = 125 boxes around the candidate's box are visited.
		int[] bi = getBoxIndex(cp.m_point, m_boxTreeComputedSize);

		// One key box is reused for all lookups by overwriting its index.
		PuGridBox testBox = new PuGridBox(0, 0, 0);
		for (int i0=bi[0]-range; i0<=bi[0]+range; i0++) {
			testBox.m_index[0] = i0;
			for (int i1=bi[1]-range; i1<=bi[1]+range; i1++) {
				testBox.m_index[1] = i1;
				for (int i2=bi[2]-range; i2<=bi[2]+range; i2++) {
					testBox.m_index[2] = i2;
					PuGridBox box = (PuGridBox)m_boxTree.findNode(testBox);
					if (box!=null) {
						int numPoints = box.m_pointIndex.getSize();
						if (numPoints==0) continue;
	
						// check all those points for problems
						for (int i=0; i<numPoints; i++) {
							int idx = box.m_pointIndex.m_data[i];

							PdVector bPoint = m_graph.getVertex(idx);
                  
							// nd is the offset along the normal and sd - nd*nd the squared offset
							// within the plane. With grid size 1, only points within 1.5 along the
							// normal and 1.2 across it are examined.
							PdVector diff = PdVector.subNew(bPoint, pt);
							double sd = diff.sqrLength();
							double nd = PdVector.dot(diff, normal);

							if (Math.abs(nd)>h) continue;	// no problem, as neighbourhood is not too close
               
							if (sd - nd*nd > r*r) continue;	// no problem, as neighbourhood is not too close

							// get the relevant neighbours
							PiVector ni = new PiVector(0);

							// The neighbours of a nearby point are its previous and next vertex in
							// each boundary polygon holding it, so only front edges are tested; a
							// singular point contributes none.
							if (m_frontMode==FRONT_POLYGON) {
								int nn = m_vertexPolygon.m_polygon[idx].length;
								for (int j=0; j<nn; j++) {
									int bndSize = m_boundary[m_vertexPolygon.m_polygon[idx][j]].getSize();
									int nb = m_boundary[m_vertexPolygon.m_polygon[idx][j]].m_data[(m_vertexPolygon.m_localIndex[idx][j]+bndSize-1)%bndSize];
									if (!ni.contains(nb))
										ni.addEntry(nb);
									nb = m_boundary[m_vertexPolygon.m_polygon[idx][j]].m_data[(m_vertexPolygon.m_localIndex[idx][j]+1)%bndSize];
									if (!ni.contains(nb))
										ni.addEntry(nb);
								}
							}
                                              
							// now all neighbours of idx are collected in ni

							// the candidate is bad if a new edge pt-parent[j] crosses an existing edge idx-ni[k]
							int niSize = ni.getSize();
							for (int j=0; j<2; j++) {
								// An edge starting at the parent itself cannot cross the new edge
								// to that parent.
								if (idx==cp.m_vertexIndex[j]) continue;
	
								for (int k=0; k<niSize; k++) {
									// Nor can an existing edge that ends at that parent.
									if (ni.m_data[k]==cp.m_vertexIndex[j]) continue;

									// If both ends of the existing edge lie strictly on one side
									// of the new edge's line, the segments cannot cross.
									if (PdVector.dot(normalCandidateEdge[j], PdVector.subNew(m_graph.getVertex(idx), pt))
										*PdVector.dot(normalCandidateEdge[j], PdVector.subNew(m_graph.getVertex(ni.m_data[k]), pt))
										> 0.)
										continue;	// no conflict anyway
									else {
										PdVector normalExistingEdge = PdVector.crossNew(normal, PdVector.subNew(m_graph.getVertex(ni.m_data[k]), m_graph.getVertex(idx)));
										// Otherwise the segments cross unless the candidate and
										// the parent lie strictly on one side of the existing
										// edge's line; a product of exactly 0 counts as a
										// crossing.
										if (PdVector.dot(normalExistingEdge, PdVector.subNew(pt, m_graph.getVertex(idx)))
											*PdVector.dot(normalExistingEdge, PdVector.subNew(parent[j], m_graph.getVertex(idx)))
											> 0.) {
											// both ends of the new edge lie on the same side, no problem
										}
										else {
											System.out.println("BAD CANDIDATE! connecting "+cp.m_vertexIndex[0]+" and "+cp.m_vertexIndex[1]);
											// A crossing candidate is deactivated here, so the
											// caller only has to handle the false result.
											cp.setStatus(CANDIDATE_INACTIVE);
											return false;
										}
    								}
								}
							}
						}
					}
				}
			}
		}

		return true;
	}

	// Direction from start to target vertex; triangle indices and normals are currently unused.
	private PdVector getDirection(	PdVector startVertex,
	                               	PdVector targetVertex,
									int tiStart,
									int tiTarget,
									PdVector startNormal,
									PdVector targetNormal)	{


  		PdVector rv = PdVector.subNew(targetVertex, startVertex);
		return rv;
	}

	/**
	 * Returns the position, within the corner lists of vertexIndex in m_vertexPolygon, of the
	 * corner that contains point. That is the corner whose angle, turning about the vertex normal
	 * from the edge to the previous boundary vertex toward the edge to the next, holds the
	 * direction to point. -1 means no corner was found, the vertex is singular, or the front mode
	 * is not FRONT_POLYGON.
	 */
	public int findPolygonLocalIndex(int vertexIndex, PdVector point, int triangleIndex,
		PdVector normal) {
		int ri = -1; // will be boundary index corresponding to cell to place point in

		if (m_frontMode==FRONT_POLYGON) {
			// Collect all polygons containing the vertex
			if (m_vertexPolygon.getStatus(vertexIndex)==VERTEX_SINGULAR) return -1;

			int[]		polyIndex = m_vertexPolygon.m_polygon[vertexIndex],
						localIndex = m_vertexPolygon.m_localIndex[vertexIndex];
			int num = polyIndex.length;
			// An endpoint's only corner has the same vertex before and after it, so the angle test
			// could not decide; that single corner is returned directly.
			if (num==1 && m_vertexPolygon.getStatus(vertexIndex)==VERTEX_ENDPOINT)
				return 0;	// boundary just starts from this vertex

			// determine the polygon whose corner at the vertex contains the new point by comparing angles
			for (int i = 0; i<num; i++) {
				int polySize = m_boundary[polyIndex[i]].getSize();

				//get edge directions
				PdVector e0 = getDirection(m_graph.getVertex(vertexIndex),
										   m_graph.getVertex(m_boundary[polyIndex[i]].m_data[
												(localIndex[i]+polySize-1)%polySize]),
										   (int)(m_graph.getVectorField(m_tiFieldName).getVector(vertexIndex).m_data[0]),
										   (int)(m_graph.getVectorField(m_tiFieldName).getVector(
											m_boundary[polyIndex[i]].m_data[
												(localIndex[i]+polySize-1)%polySize]).m_data[0]),
										   m_graph.getVertexNormal(vertexIndex),
										   m_graph.getVertexNormal(
												m_boundary[polyIndex[i]].m_data[
													(localIndex[i]+polySize-1)%polySize]));

				PdVector e1 = getDirection(	m_graph.getVertex(vertexIndex),
											m_graph.getVertex(m_boundary[polyIndex[i]].m_data[
													(localIndex[i]+1)%polySize]),
											(int)(m_graph.getVectorField(m_tiFieldName).getVector(vertexIndex).m_data[0]),
											(int)(m_graph.getVectorField(m_tiFieldName).getVector(
												m_boundary[polyIndex[i]].m_data[
													(localIndex[i]+1)%polySize]).m_data[0]),
											m_graph.getVertexNormal(vertexIndex),
											m_graph.getVertexNormal(
												m_boundary[polyIndex[i]].m_data[
													(localIndex[i]+1)%polySize]));

				PdVector eN = getDirection(	m_graph.getVertex(vertexIndex),
											point,
											(int)(m_graph.getVectorField(m_tiFieldName).getVector(vertexIndex).m_data[0]),
											triangleIndex,
											m_graph.getVertexNormal(vertexIndex),
											normal);

				// project on tangent plane at vertexIndex
				PdVector n = m_graph.getVertexNormal(vertexIndex);
				// Removing the normal component puts all three directions into the tangent plane
				// at the vertex before the angles are compared.
				e0.add(-PdVector.dot(e0, n), n);
				e1.add(-PdVector.dot(e1, n), n);
				eN.add(-PdVector.dot(eN, n), n);

				// Both angles are oriented about the normal and shifted to [0, 2 pi); the point is
				// inside when its angle from e0 is below the corner angle. With a corner of 270
				// degrees, a point at 100 degrees is inside and one at 300 degrees is not.
				double aTotal = PdVector.angleWithOrientation(e0, e1, n);
				if (aTotal<0) aTotal += 2*Math.PI;	// shift to [0,2Pi) range

				double aPart = PdVector.angleWithOrientation(e0, eN, n);
				if (aPart<0) aPart += 2*Math.PI;	// shift to [0,2Pi) range

				// If several corners match, a message is printed and the last match is returned.
				if (aPart<aTotal){
					if (ri!=-1) {
						PsDebug.message("Found more than one possible boundary location in boundaries (vertex "+point.toShortString()+")!");
          	  		}
					ri = i;	// found it
				}
			}
			// No match: the corner data is printed for diagnosis, and -1 is returned.
			if (ri==-1) {
				System.out.println("Failled to find direction:");

				System.out.println("number of polygons is "+num);
				System.out.println("vertex index: "+vertexIndex);
				System.out.println("new point: "+point.toShortString());

				for (int i=0; i<num; i++)
				{
					int polySize = m_boundary[polyIndex[i]].getSize();
					System.out.println("polygon "+polyIndex[i]);
					System.out.println("previous: "+m_boundary[polyIndex[i]].m_data[
								(localIndex[i]+polySize-1)%polySize]);
					System.out.println("next: "+m_boundary[polyIndex[i]].m_data[
								(localIndex[i]+1)%polySize]);
				}
				return ri;
			}
			return ri;
		}
		return -1;
	}

	/**
	 * Updates the front after addPoint connected indexNew to index0 and index1, choosing by parent
	 * status. Both parents singular creates a polygon, one singular inserts into the other
	 * parent's polygon, and both on the front splits their common polygon or joins two polygons.
	 */
	private void maintainBoundary(int index0, int index1, int indexNew, int triangleIndexNew) {

		int	polyIndex[] = {-1,-1},
			locIndex[] = {-1, -1};

		if (m_frontMode==FRONT_POLYGON)	{
			// Nothing is done until a seeding method has created the boundary array.
			if (m_boundary==null) return;

			// A dubious parent with m_bAvoidJoin set passes its status on to the new vertex, and
			// the front is left unchanged.
			if (m_bAvoidJoin
				&& (m_vertexPolygon.getStatus(index0)==VERTEX_DUBIOUS_JOIN
					|| m_vertexPolygon.getStatus(index1)==VERTEX_DUBIOUS_JOIN)) {
				System.out.println("Found 'dubious join' parent in maintainBoundary method - I guess, this candidate should have been skipped.");
				if (m_bMarkSuspect)
					m_graph.setTagVertex(indexNew, 1);
				m_vertexPolygon.setStatus(indexNew, VERTEX_DUBIOUS_JOIN);
				return;
			}

			if (m_vertexPolygon.getStatus(index0)==VERTEX_SINGULAR
				&& m_vertexPolygon.getStatus(index1)==VERTEX_SINGULAR) {
				// Neither parent lies on a boundary yet:
				// create a new boundary index0-indexNew-index1-indexNew
				maintainBoundariesCreateSS(index0, index1, indexNew);

				return;
			}

			// The corner at index1 that contains the new vertex names the polygon and position
			// where index0 and indexNew are inserted.
			if (m_vertexPolygon.getStatus(index0)==VERTEX_SINGULAR) {
				// Only index1 lies on a boundary:
				// insert indexNew and index0 into that boundary.

				int jj = findPolygonLocalIndex(index1, m_graph.getVertex(indexNew), triangleIndexNew, m_graph.getVertexNormal(indexNew));
				if (jj!=-1) {
					int
						polyIndex1 = m_vertexPolygon.m_polygon[index1][jj],
						locIndex1 = m_vertexPolygon.m_localIndex[index1][jj];

					maintainBoundariesInsertSR(polyIndex1, locIndex1, index0, indexNew);
				}
				return;
			}

			if (m_vertexPolygon.getStatus(index1)==VERTEX_SINGULAR) {
				// Only index0 lies on a boundary:
				// insert indexNew and index1 into that boundary.

				int jj = findPolygonLocalIndex(index0, m_graph.getVertex(indexNew), triangleIndexNew, m_graph.getVertexNormal(indexNew));
				if (jj!=-1) {
					int
						polyIndex0 = m_vertexPolygon.m_polygon[index0][jj],
						locIndex0 = m_vertexPolygon.m_localIndex[index0][jj];

					maintainBoundariesInsertSR(polyIndex0, locIndex0, index1, indexNew);
				}
				return;
			}

			// Both parents lie on boundaries,
			//   either on the same boundary polygon
			//   or on two different boundary polygons
			int ii = findPolygonLocalIndex(index0, m_graph.getVertex(indexNew), triangleIndexNew, m_graph.getVertexNormal(indexNew));
			if (ii!=-1) {
				polyIndex[0] = m_vertexPolygon.m_polygon[index0][ii];
				locIndex[0] = m_vertexPolygon.m_localIndex[index0][ii];
			}

			ii = findPolygonLocalIndex(index1, m_graph.getVertex(indexNew), triangleIndexNew, m_graph.getVertexNormal(indexNew));
			if (ii!=-1) {
				polyIndex[1] = m_vertexPolygon.m_polygon[index1][ii];
				locIndex[1] = m_vertexPolygon.m_localIndex[index1][ii];
			}

			// Without both corners the front is left unchanged, although the vertex and its path
			// are already in the graph.
			if (polyIndex[0]==-1 || polyIndex[1]==-1) {
				PsDebug.message("Found no possible boundary location (vertex "+indexNew+")!");
				return;
			}

			// Slots for the new vertex must exist before the split or join records its corners.
			m_vertexPolygon.setNum(m_graph.getNumVertices());

			if (polyIndex[0]==polyIndex[1]) {
				// Same polygon: split it into two
				maintainBoundariesSplitRR(polyIndex, locIndex, indexNew);
			}
			else {
				// Different polygons: join them into one
				maintainBoundariesJoinRR(polyIndex, locIndex, index0, index1, indexNew);
			}
			// A parent that was an endpoint now has another edge, so it becomes regular.
			if (m_vertexPolygon.getStatus(index0)==VERTEX_ENDPOINT)
				m_vertexPolygon.setStatus(index0, VERTEX_REGULAR);
			if (m_vertexPolygon.getStatus(index1)==VERTEX_ENDPOINT)
				m_vertexPolygon.setStatus(index1, VERTEX_REGULAR);

			return;
		}
	}

	/**
	 * Inserts new, S, new, R right after position locIndex, where R is the vertex already there.
	 * Polygon [a, R, b] with locIndex 1 becomes [a, R, new, S, new, R, b], a detour from R to S
	 * and back. R keeps its old corner and gets a second one at locIndex+4.
	 */
	private void maintainBoundariesInsertSR(int polyIndex, int locIndex, int indexS, int indexNew)
	{
		PiVector poly = m_boundary[polyIndex];
		int polySize = poly.getSize();
		int indexR = poly.m_data[locIndex];

		// insert new-S-new-R after position locIndex
		poly.setSize(polySize+4);

		// Entries behind locIndex move four slots up, highest first, so no slot is overwritten
		// before it is copied, and an entry's new position never equals the old position of an
		// entry still waiting to move.
		for (int i=polySize-1; i>locIndex; i--) {
			poly.m_data[i+4] = poly.m_data[i];
			m_vertexPolygon.changeIndex(poly.m_data[i], polyIndex, i, polyIndex, i+4);
		}

		// R now lies between two edges, so an endpoint R becomes regular.
		if (m_vertexPolygon.getStatus(indexR)==VERTEX_ENDPOINT)
			m_vertexPolygon.setStatus(indexR, VERTEX_REGULAR);

		m_vertexPolygon.setNum(m_graph.getNumVertices());
		m_vertexPolygon.setStatus(indexNew, VERTEX_REGULAR);
		// S was singular and now ends the detour.
		m_vertexPolygon.setStatus(indexS, VERTEX_ENDPOINT);

		poly.m_data[locIndex+1] = indexNew;
		poly.m_data[locIndex+2] = indexS;
		poly.m_data[locIndex+3] = indexNew;
		poly.m_data[locIndex+4] = indexR;
		m_vertexPolygon.addPolygon(indexNew, polyIndex, locIndex+1);
		m_vertexPolygon.addPolygon(indexS, polyIndex, locIndex+2);
		m_vertexPolygon.addPolygon(indexNew, polyIndex, locIndex+3);
		m_vertexPolygon.addPolygon(indexR, polyIndex, locIndex+4);
	}

	/**
	 * Creates the boundary [index0, new, index1, new] for a path whose parents were both singular.
	 * The boundary walks the path out and back, so the new vertex appears twice (positions 1 and
	 * 3), and both parents become endpoints.
	 */
	private void maintainBoundariesCreateSS(int index0, int index1, int indexNew)
	{
		int numBnd = m_boundary.length;
		PiVector[] newBnd = new PiVector[numBnd+1];
		for (int i=0; i<numBnd; i++)
			newBnd[i] = m_boundary[i];

		newBnd[numBnd] = new PiVector(index0, indexNew, index1, indexNew);

		m_vertexPolygon.setNum(m_graph.getNumVertices());
		m_vertexPolygon.setStatus(index0, VERTEX_ENDPOINT);
		m_vertexPolygon.setStatus(index1, VERTEX_ENDPOINT);
		m_vertexPolygon.setStatus(indexNew, VERTEX_REGULAR);

		m_vertexPolygon.addPolygon(index0, numBnd, 0);
		m_vertexPolygon.addPolygon(index1, numBnd, 2);
		m_vertexPolygon.addPolygon(indexNew, numBnd, 1);
		m_vertexPolygon.addPolygon(indexNew, numBnd, 3);

		m_boundary = newBnd;
	}

	/**
	 * Cuts the common polygon along the new path. With polygon [0,1,2,3,4,5] and parent positions
	 * 1 and 4, the old slot gets [1,2,3,4,new] and a new last polygon gets [4,5,0,1,new]. Each
	 * parent keeps one moved entry and gains one for the other half, and the new vertex gets one
	 * entry in each.
	 */
	private void maintainBoundariesSplitRR(int[] polyIndex, int[] locIndex, int indexNew) {
		int numBnd = m_boundary.length;
		PiVector[] newBnd = new PiVector[numBnd+1];
		for (int i=0; i<numBnd; i++)
			newBnd[i] = m_boundary[i];

		PiVector poly = m_boundary[polyIndex[0]];
		int polySize = poly.getSize();

		// split0 holds the (l1 - l0) mod n + 1 vertices from parent 0 to parent 1, plus the new
		// vertex.
		PiVector split0 = new PiVector((locIndex[1]-locIndex[0]+polySize)%polySize+2);
		for (int i=0; i<(locIndex[1]-locIndex[0]+polySize)%polySize+1; i++) {
			split0.m_data[i] = poly.m_data[(locIndex[0]+i)%polySize];
		}
		split0.m_data[(locIndex[1]-locIndex[0]+polySize)%polySize+1] = indexNew;

		// Positions from 1 on are renumbered within the same polygon index; position 0, parent 0's
		// corner in this half, is added afterwards.
		for (int i=1; i<(locIndex[1]-locIndex[0]+polySize)%polySize+1; i++) {
			m_vertexPolygon.changeIndex(poly.m_data[(locIndex[0]+i)%polySize], polyIndex[0], (locIndex[0]+i)%polySize, polyIndex[0], i);
		}

		m_vertexPolygon.addPolygon(poly.m_data[locIndex[0]%polySize], polyIndex[0], 0);
		m_vertexPolygon.addPolygon(indexNew, polyIndex[0], (locIndex[1]-locIndex[0]+polySize)%polySize+1);

		// split1 runs the other way round, from parent 1 back to parent 0, is again closed by the
		// new vertex, and goes to the new slot numBnd.
		PiVector split1 = new PiVector((locIndex[0]-locIndex[1]+polySize)%polySize+2);
		for (int i=0; i<(locIndex[0]-locIndex[1]+polySize)%polySize+1; i++) {
			split1.m_data[i] = poly.m_data[(locIndex[1]+i)%polySize];
		}
		split1.m_data[(locIndex[0]-locIndex[1]+polySize)%polySize+1] = indexNew;

		for (int i=1; i<(locIndex[0]-locIndex[1]+polySize)%polySize+1; i++) {
			m_vertexPolygon.changeIndex(poly.m_data[(locIndex[1]+i)%polySize], polyIndex[0], (locIndex[1]+i)%polySize, numBnd, i);
		}

		m_vertexPolygon.addPolygon(poly.m_data[locIndex[1]%polySize], numBnd, 0);
		m_vertexPolygon.addPolygon(indexNew, numBnd, (locIndex[0]-locIndex[1]+polySize)%polySize+1);

		newBnd[polyIndex[0]] = split0;
		newBnd[numBnd] = split1;

		m_boundary = newBnd;
	}

	/**
	 * Merges two polygons through the new path. If m_bAvoidJoin or m_bMarkSuspect is set and
	 * either polygon has fewer than m_joinMinLength vertices (or the limit is below 1), the new
	 * vertex becomes dubious and is tagged when m_bMarkSuspect is set; with m_bAvoidJoin the merge
	 * is then skipped.
	 */
	private void maintainBoundariesJoinRR(int[] polyIndex, int[] locIndex, int index0, int index1, int indexNew) {
		if (!m_bAvoidJoin && !m_bMarkSuspect
			|| m_boundary[polyIndex[0]].getSize()>=m_joinMinLength
				&& m_boundary[polyIndex[1]].getSize()>=m_joinMinLength
				&& m_joinMinLength>=1)
			m_vertexPolygon.setStatus(indexNew, VERTEX_REGULAR);
		else {
			// the join involves a polygon smaller than m_joinMinLength:
			// mark the new vertex as dubious
			m_vertexPolygon.setStatus(indexNew, VERTEX_DUBIOUS_JOIN);
			if (m_bMarkSuspect)
			{
				// do something to indicate these vertices for user
				m_graph.setTagVertex(indexNew, 1);
			}
			if (m_bAvoidJoin)
				return;
		}
      
		// The array shrinks by one: the higher of the two polygon indices is dropped and later
		// polygons shift down, while the lower slot receives the merged polygon.
		int numBnd = m_boundary.length;
		PiVector[] newBnd = new PiVector[numBnd-1];
		int found = 0, lower=-1, upper=-1;
		for (int i=0; i<numBnd; i++) {
			if (i==polyIndex[0] || i==polyIndex[1]) {
				if (found==0) lower = i;
				else upper = i;
				found++;
			}
			if (found<2)
				newBnd[i] = m_boundary[i];
			else if (i<numBnd-1)
				newBnd[i] = m_boundary[i+1];
		}

		int ps0 = m_boundary[polyIndex[0]].getSize();
		int ps1 = m_boundary[polyIndex[1]].getSize();

		// Merged polygon: polygon 0 from parent 0 all the way round back to parent 0, the new
		// vertex, polygon 1 from parent 1 round back to parent 1, and the new vertex again. For
		// [a,b,c] at a and [x,y] at x, this gives [a,b,c,a,new,x,y,x,new], with 3 + 2 + 4 = 9
		// entries.
		PiVector joined = new PiVector(ps0+ps1+4);

		for (int i=0; i<=ps0; i++) {
			joined.m_data[i] = m_boundary[polyIndex[0]].m_data[(locIndex[0]+i)%ps0];
		}
		// Old entries move into the merged polygon; the repeated parent at the end of each round
		// gets a fresh entry.
		for (int i=0; i<ps0; i++) {
			m_vertexPolygon.changeIndex(m_boundary[polyIndex[0]].m_data[(locIndex[0]+i)%ps0], polyIndex[0], (locIndex[0]+i)%ps0, lower, i);
		}
		m_vertexPolygon.addPolygon(index0, lower, ps0);
		joined.m_data[ps0+1] = indexNew;
		m_vertexPolygon.addPolygon(indexNew, lower, ps0+1);

		for (int i=0; i<=ps1; i++) {
			joined.m_data[ps0+2+i] = m_boundary[polyIndex[1]].m_data[(locIndex[1]+i)%ps1];
		}
		for (int i=0; i<ps1; i++) {
			m_vertexPolygon.changeIndex(m_boundary[polyIndex[1]].m_data[(locIndex[1]+i)%ps1], polyIndex[1], (locIndex[1]+i)%ps1, lower, i+ps0+2);
		}
		m_vertexPolygon.addPolygon(index1, lower, ps0+ps1+2);
		joined.m_data[ps0+ps1+3] = indexNew;
		m_vertexPolygon.addPolygon(indexNew, lower, ps0+ps1+3);

		newBnd[lower] = joined;

		m_boundary = newBnd;
		
		// Entries of polygons after the dropped one are renumbered to their shifted slots.
		for (int i=upper; i<numBnd-1; i++) {
			int nv = newBnd[i].getSize();
			for (int j=0; j<nv; j++) m_vertexPolygon.changeIndex(newBnd[i].m_data[j], i+1, j, i, j);
		}
	}

	/**
	 * Seeds growth from the vertices already in the graph. It rebuilds the grid when the distance
	 * changed and resets the help data. Each vertex then gets the normal and triangle of its
	 * location on the mesh and is registered, which creates candidates between points sharing
	 * triangles; it is marked singular, and the front starts empty.
	 */
	protected void initPoints()	{

		// Grid and box normals depend on the distance, so they are rebuilt only when it differs
		// from the size the tree was built with.
		if (m_dDistance.getValue() != m_boxTreeComputedSize)
		{
			registerTriangles();
			testBoxNormals();
		}
		
		int nov = m_graph.getNumVertices();
		// There is nothing to seed from an empty graph.
		if (nov<1) return;

		// Init Boundary
		if (m_frontMode==FRONT_POLYGON)
			m_boundary = new PiVector[0];

		// Init Stopping Criterion
		m_histogram.setConstant(0);

		// Re-Init data structure
		initDataStructures();

		m_graph.assureVertexNormals();

		// PnProjection supplies one PdBary per graph vertex; its m_elementInd becomes the vertex's
		// triangle and the source of its normal.
		PdBary[] b = PnProjection.projectPointSetOntoElementSet(m_graph, m_elementSet);

		if (m_frontMode==FRONT_POLYGON)
			m_vertexPolygon.setNum(nov);
		// Points are registered in index order, so each one pairs with the earlier points whose
		// spheres reach the same triangles.
		for (int i = 0; i < nov; i++)
		{
			m_graph.setVertexNormal(i, (PdVector)m_elementSet.getElementNormal(b[i].m_elementInd).clone());
			registerNewPoint(m_graph.getVertex(i), i);
			m_graph.getVectorField(m_tiFieldName).setVector(i, b[i].m_elementInd);
			if (m_frontMode==FRONT_POLYGON)
				m_vertexPolygon.setStatus(i, VERTEX_SINGULAR);
		}

		// add first triangle at least for 2, if not disabled
		if (m_bTwoPointOldInit && nov==2) {
			// Adds the candidates between the two start points one at a time; after each addition
			// the scan restarts, because addPoint unlinks the candidate and clears its m_next.
			boolean bAdded = true;
			while (bAdded)
			{
				bAdded = false;
				for (candidatePoint c = m_first; c != null; c = c.m_next)
				{
					if (c.m_vertexIndex[0] < 2 && c.m_vertexIndex[1] < 2) {
						addPoint(c);
						bAdded = true;
					}
					if (bAdded) break;
				}
			}
			// m_boundary is then set directly for the cases of three and four graph vertices.
			int novNew = m_graph.getNumVertices();
			if (m_frontMode==FRONT_POLYGON) {
				if (nov==2 && novNew==3) {
					if (m_bInitTriangleGMP) {
						m_boundary = new PiVector[2];
						m_boundary[0] = new PiVector(0,1,2);
						m_boundary[1] = new PiVector(0,2,1);

						m_vertexPolygon.setNum(3);

						m_vertexPolygon.setStatus(0, VERTEX_REGULAR);
						m_vertexPolygon.setStatus(1, VERTEX_REGULAR);
						m_vertexPolygon.setStatus(2, VERTEX_REGULAR);

						m_vertexPolygon.addPolygon(0,0,0);
						m_vertexPolygon.addPolygon(1,0,1);
						m_vertexPolygon.addPolygon(2, 0, 2);

						m_vertexPolygon.addPolygon(0,1,0);
						m_vertexPolygon.addPolygon(1,1,2);
						m_vertexPolygon.addPolygon(2, 1, 1);
					} else {
						m_boundary = new PiVector[1];
						m_boundary[0] = new PiVector(0,2,1, 2);

						m_vertexPolygon.setNum(3);

						m_vertexPolygon.setStatus(0, VERTEX_ENDPOINT);
						m_vertexPolygon.setStatus(1, VERTEX_ENDPOINT);
						m_vertexPolygon.setStatus(2, VERTEX_REGULAR);

						m_vertexPolygon.addPolygon(0, 0, 0);
						m_vertexPolygon.addPolygon(1, 0, 2);
						m_vertexPolygon.addPolygon(2, 0, 1);
						m_vertexPolygon.addPolygon(2, 0, 3);
					}
				} else if (nov==2 && novNew == 4) {
					m_boundary = new PiVector[2];
					m_boundary[0] = new PiVector(0, 2,1, 3);
					m_boundary[1] = new PiVector(0, 3,1, 2);

					m_vertexPolygon.setNum(4);

					m_vertexPolygon.setStatus(0, VERTEX_REGULAR);
					m_vertexPolygon.setStatus(1, VERTEX_REGULAR);
					m_vertexPolygon.setStatus(2, VERTEX_REGULAR);
					m_vertexPolygon.setStatus(3, VERTEX_REGULAR);

					m_vertexPolygon.addPolygon(0,0,0);
					m_vertexPolygon.addPolygon(1,0,2);
					m_vertexPolygon.addPolygon(2, 0, 1);
					m_vertexPolygon.addPolygon(3, 0, 3);

					m_vertexPolygon.addPolygon(0,1,0);
					m_vertexPolygon.addPolygon(1,1,2);
					m_vertexPolygon.addPolygon(2, 1, 3);
					m_vertexPolygon.addPolygon(3, 1, 1);
				}
			}
		}

		PsDebug.message("Init by points finished - distance = " + m_dDistance.getValue());
	}

	/**
	 * Builds, for the current feature angle, a polyline graph of the mesh edges whose two
	 * triangles' normals differ by more than that angle, rebuilding the grid first when the
	 * distance changed. With bAddToDisplay, the feature graph is also shown.
	 */
	protected void computeFeatures(boolean bAddToDisplay) {
		if (m_dDistance.getValue() != m_boxTreeComputedSize)
		{
			registerTriangles();
			testBoxNormals();
		}
		
		double featureAngle = m_dFeatureAngle.getValue();
		
		// The feature graph is rebuilt only when the angle changed.
		if (m_featureComputedAngle != featureAngle) {
			m_featureComputedAngle = featureAngle;

			// Cosine threshold: 90 degrees gives about 0, so edges between triangles whose normals
			// are more than a right angle apart become features.
			double featureScalarProduct = Math.cos(featureAngle * Math.PI / 180.);
			
			if (m_featureGraph == null) {
				m_featureGraph = new PgPolygonSet(m_elementSet.getDimOfVertices());
				m_featureGraph.showVertices(false);
			}

			int nov = m_elementSet.getNumVertices();
			m_featureGraph.setNumVertices(nov);
			m_featureGraph.setNumPolygons(0);

			m_featureGraph.setVertices(m_elementSet.getVertices());

			if(!m_elementSet.hasElementNormals())
				m_elementSet.makeElementNormals();

			int noe = m_elementSet.getNumElements();
			for (int i = 0; i < noe; i++)
			{
				PiVector element = m_elementSet.getElement(i);
				int elSize = element.getSize();
				PiVector neighbour = m_elementSet.getNeighbour(i);

				for (int j = 0; j < elSize; j++)
				{
					// Only neighbours with an index of at least i are compared, so each shared
					// edge is tested from one side only.
					if (neighbour.m_data[j] >= i)
					{
						if (PdVector.dot(m_elementSet.getElementNormal(i),
											m_elementSet.getElementNormal(neighbour.m_data[j]))
									< featureScalarProduct)
						{
							// Edge j of an element is taken as the one between its corners j+1 and
							// j+2, opposite corner j, matching neighbour index j.
							m_featureGraph.addPolygon(new PiVector(element.m_data[(j+1)%elSize], element.m_data[(j+2)%elSize]));
						}
					}
				}
			}
			// Joins connecting two-vertex edges into longer polylines.
			PwCleanMesh.joinPolygons(m_featureGraph);
			
			m_featureGraph.setName("Features-angle-" + featureAngle);
		}
		if (bAddToDisplay && m_display != null) {
			if (!m_display.containsGeometry(m_featureGraph))
				m_display.addGeometry(m_featureGraph);
		}
		m_featureGraph.update(null);
	}
	
    // Initializes the graph with points placed along the feature lines

	protected void initByFeatures()	{
		// Seeds the graph along feature lines. Junction points (valence above 2) and polyline ends
		// become graph vertices first. Each polyline is then walked with spheres of the prescribed
		// distance, and its interior points are relaxed onto the line, registered, and recorded on
		// the front by maintainInitPolygon.
		double featureAngle = m_dFeatureAngle.getValue();

		if (m_featureComputedAngle != featureAngle || m_dDistance.getValue() != m_boxTreeComputedSize)
			computeFeatures(false);

		if (m_frontMode==FRONT_POLYGON)
			m_boundary = new PiVector[0];
		m_histogram.setConstant(0);

		initDataStructures();

		m_graph.assureVertexNormals();

		int nov = m_featureGraph.getNumVertices();
		// Valence counts, per feature vertex, the polyline edges ending there.
		int[] valence = new int[nov];
		int nop = m_featureGraph.getNumPolygons();
		for (int i = 0; i < nop; i++)
		{
			PiVector poly = m_featureGraph.getPolygon(i);
			int polySize = poly.getSize();

			for (int j = 1; j < polySize; j++)
			{
				valence[poly.m_data[j-1]]++;
				valence[poly.m_data[j]]++;
			}
		}

		// Maps feature vertices to graph vertices; -1 means not placed yet, which keeps shared
		// junctions and ends from being added twice.
		PiVector newIndex = new PiVector(nov);
		newIndex.setConstant(-1);

		// One triangle per mesh vertex, used as the triangle index of points placed near that
		// vertex.
		PiVector eav = PgVertexStar.getElementPerVertex(m_elementSet);
		
		// Create separating intersection points of feature graph and init graph data
		for (int i = 0; i < nov; i++) {
			if (valence[i] > 2) {
				int numPoints = m_graph.getNumVertices();

				m_graph.addVertex((PdVector)m_featureGraph.getVertex(i).clone());
				newIndex.m_data[i] = numPoints;
				// The normal comes from the grid box of the point, which must exist.
				m_graph.setVertexNormal(numPoints, (PdVector)getBox(m_graph.getVertex(numPoints), false).m_normal.clone());
				if (m_frontMode==FRONT_POLYGON)
					m_vertexPolygon.setNum(numPoints+1);
				registerNewPoint(m_graph.getVertex(numPoints), numPoints);
				m_graph.getVectorField(m_tiFieldName).setVector(numPoints, -1.);	// next statement would be enough
				m_graph.getVectorField(m_tiFieldName).setVector(numPoints, eav.m_data[i]);
				if (m_frontMode==FRONT_POLYGON)
					m_vertexPolygon.setStatus(numPoints, VERTEX_SINGULAR);
			}
		}

		// Continue graph data init with start and end points
		for (int i = 0; i < nop; i++) {
			PiVector poly = m_featureGraph.getPolygon(i);
			int polySize = poly.getSize();

			if (newIndex.m_data[poly.m_data[0]] == -1) {
				int numPoints = m_graph.getNumVertices();
				m_graph.addVertex((PdVector)m_featureGraph.getVertex(poly.m_data[0]).clone());
				newIndex.m_data[poly.m_data[0]] = numPoints;
				m_graph.setVertexNormal(numPoints, (PdVector)getBox(m_graph.getVertex(numPoints), false).m_normal.clone());
				if (m_frontMode==FRONT_POLYGON)
					m_vertexPolygon.setNum(numPoints+1);
				registerNewPoint(m_graph.getVertex(numPoints), numPoints);
				m_graph.getVectorField(m_tiFieldName).setVector(numPoints, eav.m_data[poly.m_data[0]]);
				if (m_frontMode==FRONT_POLYGON)
					m_vertexPolygon.setStatus(numPoints, VERTEX_SINGULAR);
			}
			if (newIndex.m_data[poly.m_data[polySize-1]] == -1) {
				int numPoints = m_graph.getNumVertices();
				m_graph.addVertex((PdVector)m_featureGraph.getVertex(poly.m_data[polySize-1]).clone());
				newIndex.m_data[poly.m_data[polySize-1]] = numPoints;
				m_graph.setVertexNormal(numPoints, (PdVector)getBox(m_graph.getVertex(numPoints), false).m_normal.clone());
				if (m_frontMode==FRONT_POLYGON)
					m_vertexPolygon.setNum(numPoints+1);
				registerNewPoint(m_graph.getVertex(numPoints), numPoints);
				m_graph.getVectorField(m_tiFieldName).setVector(numPoints, eav.m_data[poly.m_data[polySize-1]]);
				if (m_frontMode==FRONT_POLYGON)
					m_vertexPolygon.setStatus(numPoints, VERTEX_SINGULAR);
			}
		}

		// Now construct new polygons
		double dist = m_dDistance.getValue();
		
		for (int p = 0; p < nop; p++) {
			PiVector poly = m_featureGraph.getPolygon(p);
			int pl = poly.getSize();

			PiVector
				newPoly = new PiVector(1),
				edgeIndex = new PiVector(1);

			newPoly.m_data[0] = newIndex.m_data[poly.m_data[0]];
			edgeIndex.m_data[0] = 0;

			PdVector currentVertex = m_featureGraph.getVertex(poly.m_data[0]);
			PdVector startVertex = m_featureGraph.getVertex(poly.m_data[0]);
			PdVector endVertex = m_featureGraph.getVertex(poly.m_data[poly.getSize()-1]);

			// Walks edge by edge: each step intersects the current edge's line with the sphere of
			// radius dist around the last placed point, and i-- retries the same edge from the new
			// point. With dist 1, an edge of length 2.5 starting at the start point yields points
			// at 1 and 2; the next intersection, at 3, lies past the edge, so the walk moves on.
			for (int i = 1; i < pl; i++) {
				PdVector
					v0 = m_featureGraph.getVertex(poly.m_data[i-1]),
					v1 = m_featureGraph.getVertex(poly.m_data[i]);

				//Get current edge and normalize
				PdVector dir = PdVector.subNew(v1, v0);
				double edgeLength = dir.length();

				if(!dir.normalize()) {
					PsDebug.message("Error in tracing boundary, edge direction cannot be normalized.");
					continue;
				}

				//Get line that is parallel to edge and has equal distance to current cell center
				//Formula: x = v0 + u * dir, PdVector.dot(x - v, dir) = 0
				PdVector diff = PdVector.subNew(v0, currentVertex);
				// Foot of the perpendicular from the last point onto the edge's line. The point at
				// parameter u from v0 is v0 + u*dir, and the foot sits at u = -projected.
				double projected = PdVector.dot(diff, dir);
				PdVector projectedCenter = PdVector.blendNew(1., v0, -projected, dir);

				//Test distance
				double lineDist = PdVector.dist(currentVertex, projectedCenter);

				// If the line passes farther than dist from the last point, the sphere misses it,
				// and the edge is skipped.
				if(lineDist>dist)	{
					PsDebug.message("Error in tracing boundary, distance became too big - polygon "+p+".");
					continue;
				}

				//Intersect line with sphere
				//Formula: |v0 + udir - v| = dist, u^2 + 2u PdVector.dot(diff, dir) + |diff|^2 - dist^2 = 0,
				//         u = -PdVector.dot(diff, dir) + sqrt(PdVector.sqrLength(diff, dir) - |diff|^2 + dist^2)
				double radius = Math.sqrt(dist*dist-lineDist*lineDist);

				//stay on edge
				if(radius<projected || radius>projected+edgeLength)
					continue;

				//get intersection point
				PdVector newPoint = PdVector.blendNew(1., projectedCenter, radius, dir);

				//Test if triangle will be used in middle => Triangle gets too small if not skipped
				if(	PdVector.dist(currentVertex, startVertex)>dist/2
					&& PdVector.dist(newPoint, endVertex)<dist)
					continue;

				// A point is kept only if it lies on the segment and, once the walk is more than
				// dist/2 from the start, it is at least dist from the polyline's end vertex; so no
				// point is placed closer than dist to the end.
				int numPoints = m_graph.getNumVertices();

				m_graph.addVertex(newPoint);
				m_graph.assureVertexNormals();
				m_graph.setVertexNormal(numPoints, (PdVector)getBox(m_graph.getVertex(numPoints), false).m_normal.clone());
				m_graph.getVectorField(m_tiFieldName).setVector(numPoints, -1.);	// next statement would be enough
				m_graph.getVectorField(m_tiFieldName).setVector(numPoints, eav.m_data[poly.m_data[i-1]]);

				// edgeIndex remembers the feature edge each point was placed on; the relaxation
				// below starts its search there.
				newPoly.addEntry(numPoints);
				edgeIndex.addEntry(i-1);
				currentVertex = newPoint;

                // New interior points start singular; maintainInitPolygon sets their final status.
                if (m_frontMode==FRONT_POLYGON) {
    		    	m_vertexPolygon.setNum(numPoints+1);
    		    	m_vertexPolygon.setStatus(numPoints, VERTEX_SINGULAR);
                }

				//repeat previous edge for next sphere
				i--;
			}
			// The polyline's end vertex closes the new chain; its edge index is pl-1.
			newPoly.addEntry(newIndex.m_data[poly.m_data[pl-1]]);
			edgeIndex.addEntry(pl-1);

			// Now, newPoly is a polygon in m_graph, but its vertex distances are not yet adjusted

			int npl = newPoly.getSize();

			// Relaxation: pass i moves the last i interior points, newPoly[npl-i-1] to
			// newPoly[npl-2], each to where the bisecting plane of its two chain neighbours
			// crosses the feature polyline. With npl = 5, the passes move point 3, then points 2
			// and 3, then points 1 to 3. Interior points are registered only after this loop, so
			// grid boxes and candidates see their final positions.
			for (int i = 1; i < npl-1; i++)
			{
				for (int j = npl-i-1; j < npl-1; j++)
				{
					// get g0/g1 chord
					PdVector
						gv0 = m_graph.getVertex(newPoly.m_data[j-1]),
						gv1 = m_graph.getVertex(newPoly.m_data[j+1]);

					PdVector diff = PdVector.subNew(gv1, gv0);
					double d2 = diff.length()/2;
					diff.normalize();

                    // get feature edge [fv0, fv1] crossing the bisecting plane (and correct edgeIndex[j] if necessary)
					PdVector
                        fv0 = m_featureGraph.getVertex(poly.m_data[edgeIndex.m_data[j]]),
                        fv1 = m_featureGraph.getVertex(poly.m_data[edgeIndex.m_data[j]+1]);

					// Advances along the polyline while both ends of the current feature edge lie
					// on the same side of the bisecting plane, stopping at the last edge; the
					// search never moves backwards.
					while ((   (PdVector.dot(diff, PdVector.subNew(fv1, gv0))-d2)
                             * (PdVector.dot(diff, PdVector.subNew(fv0, gv0))-d2)
                             > 0.)
                           && (edgeIndex.m_data[j]+1 <= pl-2))
                    {
                        edgeIndex.m_data[j]++;
                        fv0 = m_featureGraph.getVertex(poly.m_data[edgeIndex.m_data[j]]);
                        fv1 = m_featureGraph.getVertex(poly.m_data[edgeIndex.m_data[j]+1]);
                    }


					// intersect with g0/g1 chord
					double
						d0 = PdVector.dot(diff, PdVector.subNew(fv0, gv0)) - d2,
						d1 = PdVector.dot(diff, PdVector.subNew(fv1, gv0)) - d2;

					// If even the last edge reached does not cross the plane, the point is left in
					// place with a warning.
					if(d0*d1 > 0.)  // no intersection
					{
						PsDebug.warning("Unexpected edge at polygon " + p);
						continue;
					}

					// Moves the point to the plane crossing by linear interpolation of the signed
					// distances. With d0 = -1 and d1 = 3 the weights are 3/4 on fv0 and 1/4 on
					// fv1, where -1 + 4 * 1/4 = 0.
					m_graph.getVertex(newPoly.m_data[j]).blend(
						d1 / (d1 - d0), fv0,
						d0 / (d0 - d1), fv1);
					m_graph.getVectorField(m_tiFieldName).
						setVector(newPoly.m_data[j],
							eav.m_data[poly.m_data[edgeIndex.m_data[j]]]);

					// only the normal is corrected for the moved vertex
					m_graph.setVertexNormal(newPoly.m_data[j], (PdVector)getBox(m_graph.getVertex(newPoly.m_data[j]), false).m_normal.clone());
				}
			}

			// Register new points
			for (int i=1; i<npl-1; i++) registerNewPoint(m_graph.getVertex(newPoly.m_data[i]), newPoly.m_data[i]);
			
			// Add polygon
			maintainInitPolygon(newPoly);
		}
		m_graph.update(null);
	}

	/**
	 * Adds a seeding polyline to the graph and to the front. The polyline becomes a new boundary,
	 * is inserted into the boundary at an end already on the front, splits a boundary that holds
	 * both ends, or merges the two boundaries that hold them. Each boundary walks the polyline
	 * forward and backward, so each interior vertex gets a corner on each side.
	 */
	protected void maintainInitPolygon(PiVector poly)
	{
		if (m_frontMode==FRONT_POLYGON)
 		{
			 // Create a new polygon in the boundaries or join them

			 int polySize = poly.getSize();

			 // Corner at the start vertex that contains the direction to the second vertex, as
			 // boundary index sppi and position sppli; both stay -1 while the start is singular or
			 // no corner matches.
			 int sppi=-1, sppli=-1;
			 if (m_vertexPolygon.getStatus(poly.m_data[0])!=VERTEX_SINGULAR) {
				 int jj = findPolygonLocalIndex(poly.m_data[0], m_graph.getVertex(poly.m_data[1]),
					(int)m_graph.getVectorField(m_tiFieldName).getVector(poly.m_data[1]).m_data[0],
					m_graph.getVertexNormal(poly.m_data[0]));
				 if (jj!=-1) {
					 sppi = m_vertexPolygon.m_polygon[poly.m_data[0]][jj];
					 sppli = m_vertexPolygon.m_localIndex[poly.m_data[0]][jj];
				 }
			 }
			 // Same lookup for the end vertex, looking toward the second-to-last vertex.
			 int eppi=-1, eppli=-1;
			 if (m_vertexPolygon.getStatus(poly.m_data[polySize-1])!=VERTEX_SINGULAR) {
				 int jj = findPolygonLocalIndex(poly.m_data[polySize-1], m_graph.getVertex(poly.m_data[polySize-2]),
				 	(int)m_graph.getVectorField(m_tiFieldName).getVector(poly.m_data[polySize-2]).m_data[0],
					m_graph.getVertexNormal(poly.m_data[polySize-1]));
				 if (jj!=-1) {
					 eppi = m_vertexPolygon.m_polygon[poly.m_data[polySize-1]][jj];
					 eppli = m_vertexPolygon.m_localIndex[poly.m_data[polySize-1]][jj];
				 }
			 }

			 // With both ends singular, the polyline starts a boundary of its own.
			 if (m_vertexPolygon.getStatus(poly.m_data[0])==VERTEX_SINGULAR
				 && m_vertexPolygon.getStatus(poly.m_data[polySize-1])==VERTEX_SINGULAR)
			 {
				 // Closed polygon
				 if (poly.m_data[0]==poly.m_data[polySize-1])
				 {
					 // Create an additional boundary with given polygon and inverted polygon

					 int numBnd = m_boundary.length;
					 // Closed polyline (first index equals last): one boundary per side, forward
					 // and reversed, each without the repeated vertex. [a,b,c,a] gives [a,b,c] and
					 // [a,c,b], and every vertex becomes regular.
					 PiVector[] newBnd = new PiVector[numBnd+2];
					 for (int i=0; i<numBnd; i++)
						 newBnd[i] = m_boundary[i];

					 newBnd[numBnd] = new PiVector(polySize-1);
					 newBnd[numBnd+1] = new PiVector(polySize-1);
					 for (int i=0; i<polySize-1; i++) {
						 newBnd[numBnd].m_data[i] = poly.m_data[i];
						 m_vertexPolygon.addPolygon(poly.m_data[i], numBnd, i);
						 newBnd[numBnd+1].m_data[i] = poly.m_data[polySize-1-i];
						 m_vertexPolygon.addPolygon(poly.m_data[polySize-1-i], numBnd+1, i);
						 m_vertexPolygon.setStatus(poly.m_data[i], VERTEX_REGULAR);
					 }

					 m_boundary = newBnd;
					 m_graph.addPolygon(poly);
					 return;
				 }

				 // Create a boundary that uses given polygon twice
				 // (i.e. traverses given polygon twice, once forwards, once backwards and
				 //	 maintains entries for both traversals.)

				 int numBnd = m_boundary.length;
				 PiVector[] newBnd = new PiVector[numBnd+1];
				 for (int i=0; i<numBnd; i++)
					 newBnd[i] = m_boundary[i];

				 // Open polyline: one boundary out and back, with 2*polySize-2 entries. [a,b,c]
				 // gives [a,b,c,b], with a and c as endpoints and b holding two corners.
				 newBnd[numBnd] = new PiVector(2*polySize-2);
				 for (int i=0; i<polySize-1; i++) {
					 newBnd[numBnd].m_data[i] = poly.m_data[i];
					 m_vertexPolygon.addPolygon(poly.m_data[i], numBnd, i);
					 newBnd[numBnd].m_data[i+polySize-1] = poly.m_data[polySize-1-i];
					 m_vertexPolygon.addPolygon(poly.m_data[polySize-1-i], numBnd, i+polySize-1);
					 if (i==0)
						 m_vertexPolygon.setStatus(poly.m_data[i], VERTEX_ENDPOINT);
					 else
						 m_vertexPolygon.setStatus(poly.m_data[i], VERTEX_REGULAR);
				 }
				 m_vertexPolygon.setStatus(poly.m_data[polySize-1], VERTEX_ENDPOINT);

				 m_boundary = newBnd;
				 m_graph.addPolygon(poly);
				 return;
			 }


			 // Start singular, end on the front: the walk from the end back to the start and out
			 // again is inserted after the end's corner. With poly [s,m,E] and E at eppli, [...,
			 // E, X, ...] becomes [..., E, m, s, m, E, X, ...].
			 if (m_vertexPolygon.getStatus(poly.m_data[0])==VERTEX_SINGULAR)
			 {
				 // First point of new polygon is a new vertex in the graph,
				 //   but the end of the polygon is already maintained on a boundary.

				 PiVector bnd = m_boundary[eppi];
				 int bndSize = bnd.getSize();
				 bnd.setSize(bndSize+2*polySize-2);

				 // Tail entries move up 2*polySize-2 slots, highest first, so no slot is
				 // overwritten before it is copied.
				 for (int i=bndSize-1; i>eppli; i--) {
					 bnd.m_data[i+2*polySize-2] = bnd.m_data[i];
					 m_vertexPolygon.changeIndex(bnd.m_data[i], eppi, i, eppi, i+2*polySize-2);
				 }

				 for (int i=1; i<polySize; i++) {
					 bnd.m_data[eppli+i] = poly.m_data[polySize-1-i];
					 m_vertexPolygon.addPolygon(poly.m_data[polySize-1-i], eppi, eppli+i);
					 bnd.m_data[eppli+polySize-1+i] = poly.m_data[i];
					 m_vertexPolygon.addPolygon(poly.m_data[i], eppi, eppli+polySize-1+i);
					 m_vertexPolygon.setStatus(poly.m_data[i], VERTEX_REGULAR);
				 }
				 m_vertexPolygon.setStatus(poly.m_data[0], VERTEX_ENDPOINT);

				 m_graph.addPolygon(poly);
				 return;
			 }

			 // End singular, start on the front: the mirror case, inserting the walk out to the
			 // end and back after the start's corner.
			 if (m_vertexPolygon.getStatus(poly.m_data[polySize-1])==VERTEX_SINGULAR)
			 {
				 // First point of new polygon is an old vertex in the graph,
				 //   but the end of the polygon is a new vertex.

				 PiVector bnd = m_boundary[sppi];
				 int bndSize = bnd.getSize();
				 bnd.setSize(bndSize+2*polySize-2);

				 for (int i=bndSize-1; i>sppli; i--) {
					 bnd.m_data[i+2*polySize-2] = bnd.m_data[i];
					 m_vertexPolygon.changeIndex(bnd.m_data[i], sppi, i, sppi, i+2*polySize-2);
				 }

				 for (int i=1; i<polySize; i++) {
					 bnd.m_data[sppli+i] = poly.m_data[i];
					 m_vertexPolygon.addPolygon(poly.m_data[i], sppi, sppli+i);
					 bnd.m_data[sppli+polySize-1+i] = poly.m_data[polySize-1-i];
					 m_vertexPolygon.addPolygon(poly.m_data[polySize-1-i], sppi, sppli+polySize-1+i);
					 m_vertexPolygon.setStatus(poly.m_data[polySize-1-i], VERTEX_REGULAR);
				 }
				 m_vertexPolygon.setStatus(poly.m_data[polySize-1], VERTEX_ENDPOINT);

				 m_graph.addPolygon(poly);
				 return;
			 }

			 // Both, start and end of new polygon are already maintained in the boundary.

			 if (sppi==eppi)	{
				 // Both lie on the same boundary polygon:
				 // split the boundary into two parts that close up
				 // via the new polygon

				 PiVector bnd = m_boundary[sppi];
				 int bndSize = bnd.getSize();

				 int numBnd = m_boundary.length;
				 PiVector[] newBnd = new PiVector[numBnd+1];
				 for (int i=0; i<numBnd; i++)
					 newBnd[i] = m_boundary[i];

				 // Both ends on one boundary: it is cut in two, and each part is closed by the
				 // polyline in the matching direction. With [A,B,C,D], A at 0, C at 2 and poly
				 // [A,m,C], the parts are [A,B,C,m] in the old slot and [C,D,A,m] in a new last
				 // slot.
				 PiVector np1 = new PiVector(polySize-1+(eppli+bndSize-sppli)%bndSize);
				 for (int i=0; i<(eppli+bndSize-sppli)%bndSize; i++) {
					 np1.m_data[i] = bnd.m_data[(sppli+i)%bndSize];
					 m_vertexPolygon.changeIndex(np1.m_data[i], sppi, (sppli+i)%bndSize, sppi, i);
				 }
				 PiVector np2 = new PiVector(polySize-1+(sppli+bndSize-eppli)%bndSize);
				 for (int i=0; i<(sppli+bndSize-eppli)%bndSize; i++) {
					 np2.m_data[i] = bnd.m_data[(eppli+i)%bndSize];
					 m_vertexPolygon.changeIndex(np2.m_data[i], sppi, (eppli+i)%bndSize, numBnd, i);
				 }

				 for (int i=0; i<polySize-1; i++) {
					 np1.m_data[(eppli+bndSize-sppli)%bndSize+i] = poly.m_data[polySize-1-i];
					 m_vertexPolygon.addPolygon(poly.m_data[polySize-1-i], sppi, (eppli+bndSize-sppli)%bndSize+i);
				 }
				 for (int i=0; i<polySize-1; i++) {
					 np2.m_data[(sppli+bndSize-eppli)%bndSize+i] = poly.m_data[i];
					 m_vertexPolygon.addPolygon(poly.m_data[i], numBnd, (sppli+bndSize-eppli)%bndSize+i);
					 m_vertexPolygon.setStatus(poly.m_data[i], VERTEX_REGULAR);
				 }
				 m_vertexPolygon.setStatus(poly.m_data[polySize-1], VERTEX_REGULAR);

				 newBnd[sppi] = np1;
				 newBnd[numBnd] = np2;

				 m_boundary = newBnd;
				 m_graph.addPolygon(poly);
				 return;
			 }

			 // Both boundary nodes lie on different polygons
			 // => create a new polygon that combines
			 // start and end of old polygons and the new polygon,
			 // and remove the old both polygons from BndArray.

			 int numBnd = m_boundary.length;

			 // Ends on two different boundaries: one merged boundary takes the start's boundary
			 // from its corner, the polyline forward, the end's boundary from its corner, and the
			 // polyline backward. [A,B] and [C,D] with poly [A,m,C] give [A,B,A,m,C,D,C,m].
			 int ps1 = m_boundary[sppi].getSize();
			 int ps2 = m_boundary[eppi].getSize();

			 int lowerIndex = sppi, higherIndex = eppi;
			 if (eppi<sppi) {
				 lowerIndex = eppi;
				 higherIndex = sppi;
			 }
			 PiVector newPoly = new PiVector(ps1+ps2+2*polySize-2);

			 for (int i=0; i<ps1; i++) {
				 newPoly.m_data[i] = m_boundary[sppi].m_data[(sppli+i)%ps1];
				 m_vertexPolygon.changeIndex(newPoly.m_data[i], sppi, (sppli+i)%ps1, lowerIndex, i);
			 }
			 for (int i=0; i<ps2; i++) {
				 newPoly.m_data[ps1+polySize-1+i] = m_boundary[eppi].m_data[(eppli+i)%ps2];
				 m_vertexPolygon.changeIndex(newPoly.m_data[ps1+polySize-1+i], eppi, (eppli+i)%ps2, lowerIndex, ps1+polySize-1+i);
			 }
			 for (int i=0; i<polySize-1; i++) {
				 newPoly.m_data[ps1+i] = poly.m_data[i];
				 m_vertexPolygon.addPolygon(poly.m_data[i], lowerIndex, ps1+i);
				 newPoly.m_data[ps1+ps2+polySize-1+i] = poly.m_data[polySize-1-i];
				 m_vertexPolygon.addPolygon(poly.m_data[polySize-1-i], lowerIndex, ps1+ps2+polySize-1+i);
				 m_vertexPolygon.setStatus(poly.m_data[i], VERTEX_REGULAR);
			 }
			 m_vertexPolygon.setStatus(poly.m_data[polySize-1], VERTEX_REGULAR);

			 // The merged boundary takes the lower slot; the higher slot is removed, and later
			 // boundaries shift down with their corner entries renumbered.
			 PiVector[] newBnd = new PiVector[numBnd-1];

			 for (int i=0; i<lowerIndex; i++)
				 newBnd[i] = m_boundary[i];
			 newBnd[lowerIndex] = newPoly;

			 for (int i=lowerIndex+1; i<higherIndex; i++)
				 newBnd[i] = m_boundary[i];

			 for (int i=higherIndex; i<numBnd-1; i++) {
				 newBnd[i] = m_boundary[i+1];
				 int bs = newBnd[i].getSize();
				 for (int j=0; j<bs; j++) {
					 m_vertexPolygon.changeIndex(newBnd[i].m_data[j], i+1, j, i, j);
				 }
			 }

			 m_boundary = newBnd;
		 }

		 // Reached in the two-boundary case and in the other front modes.
		 m_graph.addPolygon(poly);
	 }


    /**
     * Seeds the graph along the mesh boundary. Each boundary loop of a copy of the mesh is walked
     * with spheres of the prescribed distance, and the points are registered and linked into a
     * closed chain as they are placed. initByPolygons then turns the chains into front boundaries.
     */
    protected void initByBoundary()	{
	    if (m_dDistance.getValue() != m_boxTreeComputedSize)
	    {
	        registerTriangles();
		    testBoxNormals();	
		}

    	initDataStructures();

        double dist = m_dDistance.getValue();
        // makeBoundary runs on a copy, so the input mesh keeps its own data.
        PgElementSet ce = (PgElementSet)m_elementSet.clone();
		PwBoundary.makeBoundary(ce);

        // Tracing boundary
        PgBndPolygon bnd[] = ce.getBoundaries();
		int numBnd = bnd.length;

        for (int b=0; b<numBnd; b++)
        {
			// get boundary of Polygon as list of vertices
			PiVector vi = bnd[b].getVertexInd();
			int bl = vi.getSize();
            PdVector startVertex = (PdVector)ce.getVertex(vi.m_data[0]).clone();
			int nop = m_graph.getNumVertices();
			m_graph.addVertex(startVertex);
            registerNewPoint(m_graph.getVertex(nop), nop);
            // The start point takes the normal and triangle index of the loop's first boundary
            // element.
            m_graph.setVertexNormal(nop, (PdVector)ce.getElementNormal(bnd[b].getElementInd().m_data[0]).clone());
            m_graph.getVectorField(m_tiFieldName).setVector(nop, bnd[b].getElementInd().m_data[0]);
            PdVector currentVertex = startVertex;

			// entries of VertexInd list are subsequent vertices (indices)
			// of the boundary polygon
			for (int i=1; i<bl; i++)
			{
				//get current edge and normalize
				PdVector v0 = ce.getVertex(vi.m_data[i-1]), v1 = ce.getVertex(vi.m_data[i]);
				PdVector dir = PdVector.subNew(v1, v0);
				double edgeLength = dir.length();

				if(!dir.normalize())
				{
					PsDebug.message("Error in tracing boundary, edge direction cannot be normalized.");
					continue;
				}

                //Get line that is parallel to edge and has equal distance to current cell center
				//Formula: x = v0 + u * dir, PdVector.dot(x - v, dir) = 0
				PdVector diff = PdVector.subNew(v0, currentVertex);
				double projected = PdVector.dot(diff, dir);
				// Same sphere walk as in initByFeatures, with the same worked numbers.
				PdVector projectedCenter = PdVector.blendNew (1., v0, -projected, dir);
	
				//Test distance
				double lineDist = PdVector.dist(currentVertex, projectedCenter);
				if(lineDist>dist)
				{
					PsDebug.message("Error in tracing boundary, distance became too big - polygon "+b+".");
					continue;
				}

				//Intersect line with sphere
				//Formula: |v0 + u*dir - v| = dist, u^2 + 2u PdVector.dot(diff, dir) + |diff|^2 - dist^2 = 0,
				//         u = -PdVector.dot(diff, dir) + sqrt(PdVector.sqrLength(diff, dir) - |diff|^2 + dist^2)
				double radius = Math.sqrt(dist*dist-lineDist*lineDist);

				//stay on edge
				if(radius<projected || radius>projected+edgeLength)
					continue;

				//get intersection point
				PdVector newPoint = PdVector.blendNew(1., projectedCenter, radius, dir);

				//Test if triangle will be used in middle => Triangle gets too small if not skipped
				if(	PdVector.dist(currentVertex, startVertex)>dist/2
					&& PdVector.dist(newPoint, startVertex)<dist)
					continue;

				// The loop starts and ends at startVertex, so the end test compares with it: once
				// the walk is more than half a distance from the start, no point is placed closer
				// than dist to it, which leaves room to close the loop.
				int numPoints = m_graph.getNumVertices();
				m_graph.addVertex(newPoint);
				registerNewPoint(m_graph.getVertex(numPoints), numPoints);
				m_graph.assureVertexNormals();
                m_graph.setVertexNormal(numPoints, (PdVector)ce.getElementNormal(bnd[b].getElementInd().m_data[i-1]).clone());
                m_graph.getVectorField(m_tiFieldName).setVector(numPoints, bnd[b].getElementInd().m_data[i-1]);

				// Points are appended consecutively, so numPoints-1 is the previous point of this
				// loop.
				m_graph.addPolygon(new PiVector(numPoints-1, numPoints));

				currentVertex = newPoint;

				//repeat previous edge for next sphere
				i--;
			}
			// Closes the chain back to the start when at least one point was added.
			if (m_graph.getNumVertices()-1 > nop)
				m_graph.addPolygon(new PiVector(m_graph.getNumVertices()-1, nop));
		}
		// The two-vertex edges are joined into polylines before they become boundaries.
		PwCleanMesh.joinPolygons(m_graph);
		initByPolygons();
	}

	/**
	 * Makes every polyline of the graph a pair of boundaries, the polyline and its reverse, after
	 * dropping the repeated last vertex of a closed one. Every vertex on a polyline becomes
	 * regular with one corner in each boundary, and all other vertices stay singular.
	 */
	protected void initByPolygons()
	{
		// Joining happens on a copy, so the graph's own polygons are kept.
		PgPolygonSet gc = (PgPolygonSet)m_graph.clone();
		PwCleanMesh.joinPolygons(gc);

		int nop = gc.getNumPolygons();

		if (m_frontMode==FRONT_POLYGON)
		{
			m_boundary = new PiVector[2*nop];

			int nov = m_graph.getNumVertices();
			m_vertexPolygon.setNum(nov);

			for (int i=0; i<nov; i++)
				m_vertexPolygon.setStatus(i, VERTEX_SINGULAR);
		}

		for (int i=0; i<nop; i++) {
			if (m_frontMode==FRONT_POLYGON) {
				// s is measured before trimming and is trimmed along with the second copy, so it
				// ends equal to both boundary sizes.
				m_boundary[2*i] = (PiVector)gc.getPolygon(i).clone();
				int s = m_boundary[2*i].getSize();
				if (m_boundary[2*i].m_data[0]==m_boundary[2*i].m_data[s-1])
					m_boundary[2*i].setSize(s-1);
				m_boundary[2*i+1] = (PiVector)gc.getPolygon(i).clone();
				if (m_boundary[2*i+1].m_data[0]==m_boundary[2*i+1].m_data[s-1])
				{
					m_boundary[2*i+1].setSize(s-1);
					s--;
				}
				m_boundary[2*i+1].invert();

				for (int j=0; j<s; j++) {
					m_vertexPolygon.setStatus(m_boundary[2*i].m_data[j], VERTEX_REGULAR);
					m_vertexPolygon.addPolygon(m_boundary[2*i].m_data[j], 2*i, j);
					m_vertexPolygon.addPolygon(m_boundary[2*i+1].m_data[j], 2*i+1, j);
				}
			}
		}
	}

	/**
	 * Prints the histogram of front polygon sizes with mean and variance, the histogram of vertex
	 * valences in the graph, the candidate counters, and a coverage ratio of disks of radius half
	 * the distance against the mesh area.
	 */
	protected void printHistogram()	{
		PiVector histogram = (PiVector)m_histogram.clone();
		int numPoly = m_boundary.length;

		double avgCellSize = 0.;
		for (int i=0; i<numPoly; i++)
		{
			int size = m_boundary[i].getSize();
			if (histogram.getSize() < size+1)
				histogram.setSize(size+1);
			histogram.m_data[size]++;
			// The mean is accumulated as size/numPoly per polygon.
			avgCellSize += 1.*size/(1.*numPoly);
		}

		PsDebug.message("================================================");
		PsDebug.message("Histogram of cell sizes:");
		PsDebug.message("================================================");
		double sqrCellError = 0.;
		for (int i=0; i<histogram.getSize(); i++) {
			if (histogram.m_data[i]!=0) {
				PsDebug.message(""+histogram.m_data[i]+" cells of size "+i);
				// Variance around the mean, weighted by how many cells share a size.
				sqrCellError += (avgCellSize-i)*(avgCellSize-i)*histogram.m_data[i]/numPoly;
			}
		}
		PsDebug.message("Average: "+avgCellSize+" Variance: "+sqrCellError+" RMS: "+Math.sqrt(sqrCellError));
		PsDebug.message("================================================");

		int nov = m_graph.getNumVertices();
		PiVector valence = new PiVector(nov);

		int nop = m_graph.getNumPolygons();
		double avgValence = 0.;
		for (int i=0; i<nop; i++)
		{
			PiVector poly = m_graph.getPolygon(i);
			int polySize = poly.getSize();

			for (int j=0; j<polySize-1; j++)
			{
				valence.m_data[poly.m_data[j]]++;
				valence.m_data[poly.m_data[j+1]]++;
				// Each edge adds 2/nov, so avgValence ends as 2 * edges / vertices; an edge
				// repeated in several polygons counts each time.
				avgValence += (double)2/nov;
			}
		}

		PiVector valenceHistogram = new PiVector(12);
		double sqrValError = 0.;
		for (int i=0; i<nov; i++)
		{
			if (valenceHistogram.getSize() < valence.m_data[i]+1)
				valenceHistogram.setSize(valence.m_data[i]+1);
			valenceHistogram.m_data[valence.m_data[i]]++;
		}
		PsDebug.message("Histogram of vertex valences:");
		PsDebug.message("================================================");
		for (int i=0; i<valenceHistogram.getSize(); i++) {
			if (valenceHistogram.m_data[i]!=0) {
				PsDebug.message(""+valenceHistogram.m_data[i]+" points with valence "+i);
				sqrValError += (avgValence-i)*(avgValence-i)*valenceHistogram.m_data[i]/nov;
			}
		}
		PsDebug.message("Average: "+avgValence+" Variance: "+sqrValError+" RMS: "+Math.sqrt(sqrValError));
		PsDebug.message("================================================");

		int N = m_graph.getNumVertices();
		PsDebug.message("N = "+N);
		PsDebug.message("Candidate points: used = "+m_numUsed+", deactivated = "+m_numDeactivated+", active = "+m_numActive);
		double area = m_elementSet.getArea();
		double	dist = m_dDistance.getValue(),
							radius = dist/2.;

		PdVector[] box = m_elementSet.getBounds();
		double
			dx = box[1].m_data[0]-box[0].m_data[0],
			dy = box[1].m_data[1]-box[0].m_data[1],
			dz = box[1].m_data[2]-box[0].m_data[2],
			diag = Math.sqrt(dx*dx+dy*dy+dz*dz);

		PsDebug.message("Surface Area = "+area+" Box "+dx+" * "+dy+" * "+dz+" diagonal = "+diag);

		PsDebug.message("Dist = "+dist+" Radius = "+radius);
		// The ratio N * pi * radius^2 / area is printed raw and as a percentage with one decimal:
		// 0.9067 gives (int)(906.7 + 0.5) / 10 = 90.7.
		PsDebug.message(" N pi r\ufffd / area = "+(N*Math.PI*radius*radius/area)+" ~"+(float)((int)((N*Math.PI*radius*radius/area)*1000+.5)/10.)+"%");
		PsDebug.message("================================================");
	}

	/**
	 * Shows the cells of the front as a face set; without a display nothing is computed.
	 */
	protected void addFacesGeometry() {
		if (m_display == null) return;
		PgElementSet faceSet = computeFaces();
		m_display.addGeometry(faceSet);
		m_display.update(faceSet);
	}

	/**
	 * Face set with a copy of every graph vertex and normal and one element per boundary polygon;
	 * it is kept in m_faceSet for triangulateFaces.
	 */
	private PgElementSet computeFaces() {
		PgElementSet faceSet = new PgElementSet(3);
		faceSet.showVertices(false);

		int nov = m_graph.getNumVertices();
		faceSet.setNumVertices(nov);
		faceSet.assureVertexNormals();

		for (int i=0; i<nov; i++) {
			faceSet.setVertex(i, (PdVector)m_graph.getVertex(i).clone());
			faceSet.setVertexNormal(i, (PdVector)m_graph.getVertexNormal(i).clone());
		}
		
		int noe = m_boundary.length;
		faceSet.setNumElements(noe);

		int numBnd = m_boundary.length;
		for (int i=0; i<numBnd; i++) {
			faceSet.setElement(i, (PiVector)m_boundary[i].clone());
		}

		m_faceSet = faceSet;
		m_faceSet.setName("Faces-distance_" + m_dDistance.getValue());
		return faceSet;
	}

    /**
     * Cuts each face of m_faceSet into triangles by repeatedly splitting off its sharpest corner,
     * then prints statistics of the resulting edge lengths against the prescribed distance.
     */
    public void triangulateFaces()
    {
    	if (m_faceSet == null) {
    		PsDebug.warning("Please compute faceSet first!");
    		return;
    	}

		int currEl = 0, noe = m_faceSet.getNumElements();
		// currEl advances only once its element has three corners; noe is raised by one per split,
		// so later elements are also reached.
		while (currEl < noe)
		{
			PiVector element = m_faceSet.getElement(currEl);
			int elSize = element.getSize();
			if (elSize == 3)
			{
				currEl++;
				continue;
			}
			// else cut off the corner with the smallest angle
			int minIndex = 0;
			// Corner angles are measured about the vertex normal, from the edge to the previous
			// vertex to the edge to the next, and shifted to [0, 2 pi).
			double minAngle = PdVector.angleWithOrientation(
								PdVector.subNew(m_faceSet.getVertex(element.m_data[elSize-1]), m_faceSet.getVertex(element.m_data[0])),
								PdVector.subNew(m_faceSet.getVertex(element.m_data[1]), m_faceSet.getVertex(element.m_data[0])),
								m_faceSet.getVertexNormal(element.m_data[0]));
			if (minAngle < 0.)
				minAngle += 2* Math.PI;
			for (int i = 1; i < elSize; i++)
			{
				double angle = PdVector.angleWithOrientation(
								PdVector.subNew(m_faceSet.getVertex(element.m_data[i-1]), m_faceSet.getVertex(element.m_data[i])),
								PdVector.subNew(m_faceSet.getVertex(element.m_data[(i+1)%elSize]), m_faceSet.getVertex(element.m_data[i])),
								m_faceSet.getVertexNormal(element.m_data[i]));
				if (angle < 0.)
					angle += 2* Math.PI;
				if (angle < minAngle)
				{
					minAngle = angle;
					minIndex = i;
				}
			}
			// Splits along the diagonal between the two neighbours of the sharpest corner, cutting
			// that corner off.
			PwCleanMesh.splitElement(m_faceSet, currEl, (minIndex-1+elSize)%elSize, (minIndex+1)%elSize);
			noe++;
		}
		m_faceSet.makeNeighbour();

		// Analyze edge distances
		int numEdges = 0;
		double
			dist = m_dDistance.getValue(),
			minLength = dist,
			maxLength = dist,
			avgLength = 0.;

		// compute min/max
		for (int i=0; i<noe; i++) {
			PiVector element = m_faceSet.getElement(i);
			PiVector neighbour = m_faceSet.getNeighbour(i);
			int elSize = element.getSize();
			for (int j=0; j<elSize; j++) {
				// Only edges whose neighbour index is not above i are measured, so an edge shared
				// by two triangles is counted once.
				if (neighbour.m_data[j]<=i) {
					double d = PdVector.dist(m_faceSet.getVertex(element.m_data[(j+1)%elSize]), m_faceSet.getVertex(element.m_data[(j+2)%elSize]));

					if (d<minLength) minLength = d;
					if (d>maxLength) maxLength = d;
					avgLength += d;
					numEdges++;
				}
			}
		}
		avgLength /= numEdges;

		// compute variance relative to average
		double
			binSize = 0.05*dist,
			binMin = dist-binSize/2.;
		while (binMin>minLength) binMin -= binSize;

		// Bins of width 5% of dist are placed so that one bin is centred on dist. With dist 1,
		// minLength 0.9 and maxLength 1.1, binMin steps from 0.975 down to 0.875, and five bins
		// reaching up to 1.125 are used.
		int numBins = 1;
		double binMax = binMin+numBins*binSize;
		while (binMax<maxLength) {
			numBins++;
			binMax = binMin+numBins*binSize;
		}

		int[] binEdges = new int[numBins];

		double
			sqrError = 0.,
			sqrErrorD = 0.;
		for (int i=0; i<noe; i++) {
			PiVector element = m_faceSet.getElement(i);
			PiVector neighbour = m_faceSet.getNeighbour(i);
			int elSize = element.getSize();
			for (int j=0; j<elSize; j++) {
				if (neighbour.m_data[j]<=i) {
					double d = PdVector.dist(m_faceSet.getVertex(element.m_data[(j+1)%elSize]), m_faceSet.getVertex(element.m_data[(j+2)%elSize]));
					sqrError += (d-avgLength)*(d-avgLength);
					sqrErrorD += (d-dist)*(d-dist);

					// Values on the outer edges are clamped into the first or last bin.
					int binIdx = (int)((d-binMin)/binSize);
					if (binIdx>=numBins) binIdx = numBins-1;
					if (binIdx<0) binIdx = 0;
					binEdges[binIdx]++;
				}
			}
		}
		sqrError /= numEdges;
		sqrErrorD /= numEdges;

		PsDebug.message("================ Triangulation =================");
		PsDebug.message("Prescribed edge length: "+dist+" Average sqr error: "+sqrErrorD+" RootMeanSquare: "+Math.sqrt(sqrErrorD)+" ~"+(float)((int)(1000*Math.sqrt(sqrErrorD)/dist+.5)/10.)+"%");
		PsDebug.message("Edge length Min: "+minLength+" Max: "+maxLength+" Number of edges: "+numEdges);
		PsDebug.message("Average edge length: "+avgLength+" Average sqr error: "+sqrError+" RootMeanSquare: "+Math.sqrt(sqrError)+" ~"+(float)((int)(1000*Math.sqrt(sqrError)/dist+.5)/10.)+"%");
		PsDebug.message("============ Edge Length Histogram ============");
		for (int i=0; i<numBins; i++) {
			PsDebug.message("Bin "+i+": "+binEdges[i]+" in ["+(float)(binMin+i*binSize)+"; "+(float)(binMin+(i+1)*binSize)+"]");
		}
		PsDebug.message("===============================================");

		m_faceSet.assureDimOfElements();
        m_faceSet.update(m_faceSet);
	}

	/**
	 * Counts graph vertices for which every neighbour has some other neighbour at a positive
	 * oriented angle in the tangent plane. A vertex with no neighbours counts; a vertex with a
	 * single neighbour does not.
	 */
	protected void computeJammed() {
		int nov = m_graph.getNumVertices();

		PiVector[] neigh = new PiVector[nov];
		for (int i=0; i<nov; i++)
			neigh[i] = new PiVector();
		int nop = m_graph.getNumPolygons();
		for (int i=0; i<nop; i++) {
			PiVector poly = m_graph.getPolygon(i);
			int size = poly.getSize();
			// Neighbour lists come from consecutive vertices of each graph polygon; an edge found
			// in two polygons appears twice.
			for (int j=0; j<size-1; j++) {
				neigh[poly.m_data[j]].addEntry(poly.m_data[j+1]);
				neigh[poly.m_data[j+1]].addEntry(poly.m_data[j]);
			}
		}

		// A vertex counts if, for each of its neighbours, some other neighbour
		// lies at a positive oriented angle in the tangent plane.

		int numGood = 0;
		for (int i=0; i<nov; i++) {
			PdVector normal = m_graph.getVertexNormal(i);
			boolean bGood = true;
			int nn = neigh[i].getSize();
			for (int j=0; j<nn; j++) {
				// v01
				boolean bFoundPositive = false;

				PdVector e1 = PdVector.subNew(m_graph.getVertex(neigh[i].m_data[j]), m_graph.getVertex(i));
				// Projects the edge into the tangent plane given by the vertex normal.
				e1.add(-PdVector.dot(normal, e1), normal);
				for (int k=1; k<nn; k++) {
					PdVector e2 = PdVector.subNew(m_graph.getVertex(neigh[i].m_data[(j+k)%nn]), m_graph.getVertex(i));
					e2.add(-PdVector.dot(normal, e2), normal);
					if (PdVector.angleWithOrientation(e1, e2, normal)>0.)
						bFoundPositive = true;
				}
				if (!bFoundPositive)
					bGood = false;
			}
			if (bGood)
				numGood++;
		}

		PsDebug.message("Jammed points: "+numGood+" of "+nov);
	}

	/**
		return discretized box lower and upper bounds of geometry for gridding.
	*/
	protected int[][] getGridBounds() {
		// Needs a mesh with at least three vertex coordinates; otherwise it warns and returns
		// null.
		if (m_elementSet == null) {
			PsDebug.warning("Missing Geometry.");
			return null;
		}
		if (m_elementSet.getDimOfVertices() < 3) {
			PsDebug.warning("Dimension of Geometry is too small.");
			return null;
		}
		int[][] bound = new int[2][3];

		PdVector[] box = m_elementSet.getBounds();
		double g = m_dDistance.getValue();	// grid distance

		// Lower and upper corners of the mesh bounding box, converted with the current distance
		// slider value.
		bound[0] = getBoxIndex(box[0], g);
		bound[1] = getBoxIndex(box[1], g);

		return bound;
	}

	/**
	 * Floors each coordinate to a box index so that g*idx <= v < g*(idx+1), stepping one box at a
	 * time from 0. For g = 0.5 and v = -1.2 the index goes 0, -1, -2, -3, since -1.5 <= -1.2 <
	 * -1.0. The number of steps grows with |v|/g.
	 */
	public int[] getBoxIndex(PdVector v, double g)	{
		int[] idx = new int[3];
		for (int d=0; d<3; d++) {
			idx[d] = 0;
			while (g*idx[d]>v.m_data[d])
				idx[d]--;
			while (g*(idx[d]+1)<=v.m_data[d])
				idx[d]++;
		}
		return idx;
	}

	/**
	 * Finds the box holding v in the current tree; with bInsert an empty box is created and
	 * inserted when missing, otherwise null is returned.
	 */
	public PuGridBox getBox(PdVector v, boolean bInsert) {
		double g = m_boxTreeComputedSize;
		int[] b = getBoxIndex(v, g);

		PuGridBox testBox = new PuGridBox(b[0], b[1], b[2]);
		PuGridBox box = (PuGridBox)m_boxTree.findNode(testBox);
		if (box==null && bInsert) {
			box = new PuGridBox(b[0], b[1], b[2]);
			m_boxTree.insert(box);
		}

		return box;
	}

	/**
	 * True when all three corners are within radius of center, boundary included; since a ball is
	 * convex, the whole triangle then lies inside it.
	 */
	public boolean triangleInsideSphere(int triangleIndex, PdVector center, double radius) {
		double sr = radius*radius;
		PdVector[] v = m_elementSet.getElementVertices(triangleIndex);
		for (int i=0; i<3; i++) {
			if (PdVector.sqrDist(v[i], center)>sr) return false;
		}
		return true;
	}

	public boolean triangleInsideSpheres(int triangleIndex, double radius) {
		// Checks if the triangle is covered by the union of the spheres registered at it:
		// each corner has to lie inside some sphere, and each edge is walked
		// from sphere to sphere until its end point is reached.

		double sr = radius*radius;

		// A triangle with no registered spheres is not covered.
		PiVector center = m_elementSphere[triangleIndex];
		if (center==null || center.getSize()<1) return false;
		int nc = center.getSize();

		PiVector element = m_elementSet.getElement(triangleIndex);

		// Each corner needs some sphere containing it strictly; the last such sphere in the list
		// is kept.
		int[] insideIndex = new int[3]; // indices to one inside sphere for each triangle point
		for (int i=0; i<3; i++) {
			insideIndex[i] = -1;
			PdVector vertex = m_elementSet.getVertex(element.m_data[i]);
			for (int j=0; j<nc; j++) {
				if (PdVector.sqrDist(m_graph.getVertex(center.m_data[j]), vertex)<sr)
					insideIndex[i] = center.m_data[j];
			}
			if (insideIndex[i]==-1) return false;
		}
		for (int i=0; i<3; i++) {
			// An edge whose two corners share a sphere is covered by it, since the ball is convex;
			// otherwise the edge is walked from sphere to sphere.
			if (insideIndex[i]!=insideIndex[(i+1)%3]) { // not constant
				boolean bOutside = true;
				int currentIndex = insideIndex[i];
				PdVector
					currentPosition = PdVector.copyNew(m_elementSet.getVertex(element.m_data[i])),
					targetPosition = m_elementSet.getVertex(element.m_data[(i+1)%3]);

				PdVector direction = PdVector.subNew(targetPosition, currentPosition);
				direction.normalize();

				// bChecked keeps each sphere from being used twice on one edge, which bounds the
				// walk by the number of spheres.
				boolean[] bChecked = new boolean[nc]; // to mark that it does not have to be checked anymore (central sphere)
				for (int j=0; j<nc; j++) bChecked[j] = (center.m_data[j]==insideIndex[i]); 

				while (bOutside) {
					if (PdVector.sqrDist(targetPosition, m_graph.getVertex(currentIndex))<=sr) {
						bOutside = false; // side is inside
						continue;
					}

					// move along the edge to where it leaves the current sphere (Pythagoras)
					PdVector diff = PdVector.subNew(currentPosition, m_graph.getVertex(currentIndex));
					// Steps to where the line leaves the current sphere; sdst is the squared
					// distance of the sphere center from the line. With radius 1, center at the
					// origin, direction along x and position (-0.5, 0.6), dot is -0.5, sdst is
					// 0.36, and the step sqrt(0.64) + 0.5 = 1.3 reaches (0.8, 0.6) on the sphere.
					double
						dsl = diff.sqrLength(),	// l^2
						dot = PdVector.dot(diff, direction),
						sdst = dsl-dot*dot;	// d^2

					currentPosition.add(Math.sqrt(sr-sdst)-dot, direction);

					int newIndex = -1;
					for (int j=0; j<nc; j++)
						if (!bChecked[j] && PdVector.sqrDist(currentPosition, m_graph.getVertex(center.m_data[j]))<sr) {
							newIndex = center.m_data[j];
							bChecked[j] = true;
							break;
						}
					// If no unused sphere contains the exit point, part of the edge is uncovered.
					if (newIndex==-1) return false; // outside
					currentIndex = newIndex;
				}
			}
		}

		// the triangle only counts as covered if it holds no candidate points
		if (m_triangleCandidatePoint[triangleIndex]==null
			|| m_triangleCandidatePoint[triangleIndex].length==0)
			return true;
		else
			return false;
	}

	/**
	 * True when the sphere surface meets the triangle. Mixed inside and outside corners always
	 * meet it, and all corners inside never do; with all corners outside, an edge point or an
	 * interior point must lie close enough.
	 */
	public boolean triangleIntersectsSphere(int triangleIndex, PdVector center, double radius)	{
		// checks numerically if triangle intersects sphere;
		// a triangle fully inside the sphere does not count
		double sr = radius*radius;
		PdVector[] v = m_elementSet.getElementVertices(triangleIndex);
		boolean[] bInside = new boolean[3];
		for (int i=0; i<3; i++) {
			bInside[i] = (PdVector.sqrDist(v[i], center)<sr);
		}
		if (bInside[0] && bInside[1] && bInside[2]) {
			return false;
		} else if (bInside[0]==bInside[1] && bInside[1]==bInside[2] && bInside[2]==bInside[0]) {
			// Only maybe a piece of the triangle in the sphere surface patch
			for (int i=0; i<3; i++) {
				// Closest point of edge i to the center, used only when its foot lies strictly
				// between the edge's ends.
				PdVector edge = PdVector.subNew(v[(i+1)%3], v[i]);
				double edgeLength = edge.length();
				edge.normalize();
				double t = PdVector.dot(edge, PdVector.subNew(center, v[i]));
				if (t>0 && t < edgeLength) {
					if (PdVector.sqrDist(center, PdVector.blendNew(1., v[i], t, edge))<sr)
						return true;
				}
			}
			// Signed distance of the triangle's plane from the center along the element normal; a
			// distance beyond the radius means no contact.
			PdVector cp = PdVector.subNew(v[0], center);
			double signedDist = PdVector.dot(m_elementSet.getElementNormal(triangleIndex), cp);
			if (signedDist*signedDist > sr) {
				return false;
			}
			// Projects the center onto the triangle's plane and tests whether that point lies
			// inside the triangle.
			cp.copy(center);
			cp.add(signedDist, m_elementSet.getElementNormal(triangleIndex));
			return pointInsideTriangle(v, cp);
		} else {
			return true;
		}
	}

	/**
	 * Tests each edge against the in-plane direction from that edge toward the opposite corner; a
	 * point on an edge counts as inside. Only in-plane components enter the test, so a point off
	 * the plane is judged by its projection.
	 */
	public boolean pointInsideTriangle(PdVector[] v, PdVector cp) {
		
		for (int i=0; i<3; i++) {
			PdVector edge = PdVector.subNew(v[(i+1)%3], v[i]);
			edge.normalize();
			// n is the part of the edge-to-opposite-corner vector that is orthogonal to the edge,
			// pointing into the triangle.
			PdVector n = PdVector.subNew(v[(i+2)%3], v[i]);
			n.add(-PdVector.dot(n, edge), edge);
			if (PdVector.dot(n, PdVector.subNew(cp, v[i])) < 0.)
				return false;
		}
		return true;
	}

	/**
	 * Tags with tag 1 every triangle lying fully inside the sphere of some graph vertex, testing
	 * all pairs.
	 */
	public void checkTriangleInsideMethod() {
		int noe = m_elementSet.getNumElements();
		int nop = m_graph.getNumVertices();
		double radius = m_dDistance.getValue();

		for (int i=0; i<noe; i++) {
			m_elementSet.clearTagElement(i, 1);
			for (int j=0; j<nop; j++) {
				if (triangleInsideSphere(i, m_graph.getVertex(j), radius)) {
					m_elementSet.setTagElement(i, 1);
				}
			}
		}

		m_elementSet.update(m_elementSet);
	}

	/**
	 * Tags with tag 1 every triangle whose surface meets the sphere of some graph vertex, testing
	 * all pairs.
	 */
	public void checkCircleIntersectionMethod() {
		int noe = m_elementSet.getNumElements();
		int nop = m_graph.getNumVertices();
		double radius = m_dDistance.getValue();

		for (int i=0; i<noe; i++) {
			m_elementSet.clearTagElement(i, 1);
			for (int j=0; j<nop; j++) {
				if (triangleIntersectsSphere(i, m_graph.getVertex(j), radius)) {
					m_elementSet.setTagElement(i, 1);
				}
			}
		}

		m_elementSet.update(m_elementSet);
	}

	/**
	 * True when segment v0-v1 passes through one of the six faces of box idx: for each face plane
	 * with the ends strictly on opposite sides, the crossing point must lie within the face
	 * square, edges included.
	 */
	public boolean edgeIntersectsBox(	PdVector v0,
										PdVector v1,
										int[] idx, double g) {
		for (int d=0; d<3; d++) {
			// compute for all sides, if they intersect the edge
			for (int i=0; i<2; i++) {
				double
					sd0 = v0.m_data[d]-(idx[d]+i)*g,
					sd1 = v1.m_data[d]-(idx[d]+i)*g;
				if (sd0*sd1>=0) continue;

				// Crossing point by linear interpolation: with sd0 = -1 and sd1 = 3, the weights
				// are 3/4 on v0 and 1/4 on v1.
				PdVector p = PdVector.blendNew(sd1/(sd1-sd0), v0, -sd0/(sd1-sd0), v1);
				if (p.m_data[(d+1)%3]>=g*idx[(d+1)%3] && p.m_data[(d+1)%3]<=g*(idx[(d+1)%3]+1)
					&& p.m_data[(d+2)%3]>=g*idx[(d+2)%3] && p.m_data[(d+2)%3]<=g*(idx[(d+2)%3]+1)) {
					return true;
				}
			}
		}

		return false;
	}

    public boolean boxEdgeIntersectsTriangle(PdVector[] v, PdVector normal, int[] idx, double g) {
        // v    is a triangle of vertices
		// normal is the normal vector at v
        // idx  is the index vector of the grid cell of which the edges are checked
        // g    is the grid cell size

        for (int d=0; d<3; d++) {
			for (int i=0; i<2; i++) {
				for (int j=0; j<2; j++) {

                    // b0 and b1 are the ends of one of the 12 box edges: parallel to axis d, and
                    // offset by i and j box sizes along the other two axes.
                    PdVector b0 = new PdVector(idx[0]*g, idx[1]*g, idx[2]*g);
                    PdVector b1 = new PdVector(idx[0]*g, idx[1]*g, idx[2]*g);
                    b1.m_data[d] += g;
                    b0.m_data[(d+1)%3] += i*g;
                    b1.m_data[(d+1)%3] += i*g;
                    b0.m_data[(d+2)%3] += j*g;
                    b1.m_data[(d+2)%3] += j*g;

                    // Signed distances of the edge ends from the triangle's plane, scaled by the
                    // length of the normal.
                    double sd0 = PdVector.dot(v[0], normal) - PdVector.dot(b0, normal);
                    double sd1 = PdVector.dot(v[0], normal) - PdVector.dot(b1, normal);

                    if (!(sd0*sd1>0)) // if same sign, then no intersection
					{
                        if (sd0 == 0.)
						{
							return pointInsideTriangle(v, b0); // b0 is in plane
						}
                        if (sd1 == 0.)
						{
							return pointInsideTriangle(v, b1); // b1 is in plane
						}

						// The fraction of the edge at which the plane is crossed, times g, gives
						// the crossing's offset along axis d.
						double d0 = sd0/(sd0-sd1)*g;
						b0.m_data[d] += d0;
						if (pointInsideTriangle(v, b0))
						{
							return true;
						}
                    }
                }
            }
        }
        return false;
    }

	/**
	 * Builds the box tree with a box size equal to the distance. For each triangle, every box
	 * within the range of its corners' boxes is tested for a corner inside, an edge through a
	 * face, or a box edge through the triangle; a hit registers the triangle in that box and its
	 * 26 neighbours.
	 */
	public void registerTriangles() {
		m_boxTree = new PuAVLTree( new PuCompareGridBox());
		m_gridBounds = getGridBounds();

		int noe = m_elementSet.getNumElements();
		double g = m_dDistance.getValue();	// grid distance

		// Recorded before registration, so later lookups use the same size.
		m_boxTreeComputedSize = g;

		int[][] boxRange = new int[3][2];

		PuGridBox testBox = new PuGridBox(0, 0, 0);
		for (int elIndex=0; elIndex<noe; elIndex++) {
			// find minimal and maximal box
			PdVector[] v = m_elementSet.getElementVertices(elIndex);
			int[] b0 = getBoxIndex(v[0], g);
			int[] b1 = getBoxIndex(v[1], g);
			int[] b2 = getBoxIndex(v[2], g);
             
			// get the range of the box for each dimension
			for (int d=0; d<3; d++) {
				// Box index range of the triangle per axis, taken from the boxes of its three
				// corners.
				for (int i=0; i<2; i++) {
					boxRange[d][i] = b0[d];
				}

				if (b1[d]<boxRange[d][0]) boxRange[d][0]=b1[d];
				if (b1[d]>boxRange[d][1]) boxRange[d][1]=b1[d];
				if (b2[d]<boxRange[d][0]) boxRange[d][0]=b2[d];
				if (b2[d]>boxRange[d][1]) boxRange[d][1]=b2[d];
			}

			// go through all boxes, check for the complex condition 
			int[] idx = new int[3];
         
			for (idx[0] = boxRange[0][0]; idx[0]<=boxRange[0][1]; idx[0]++) {
				for (idx[1] = boxRange[1][0]; idx[1]<=boxRange[1][1]; idx[1]++) {
					for (idx[2] = boxRange[2][0]; idx[2]<=boxRange[2][1]; idx[2]++) {

						boolean
							bIntersection = false,
							bInside[] = new boolean[3];

						// Corner tests use the closed box, so a corner on a shared face counts for
						// both boxes.
						for (int i=0; i<3; i++) {
							bInside[i] = true;
							if (v[i].m_data[0]<g*idx[0] || v[i].m_data[0]>g*(idx[0]+1))
								bInside[i] = false;
							if (v[i].m_data[1]<g*idx[1] || v[i].m_data[1]>g*(idx[1]+1))
								bInside[i] = false;
							if (v[i].m_data[2]<g*idx[2] || v[i].m_data[2]>g*(idx[2]+1))
								bInside[i] = false;
						}
						if (bInside[0] || bInside[1] || bInside[2])
							bIntersection = true;

						// test for edge intersections with box sides
						if (!bIntersection)
							for (int i=0; i<3; i++) {
								if (edgeIntersectsBox(v[i], v[(i+1)%3], idx, g)) {
									bIntersection = true;
									break;
								}
							}

						// test for plane intersection on box edge
						if (!bIntersection && boxEdgeIntersectsTriangle(v, m_elementSet.getElementNormal(elIndex), idx, g))
						{
							bIntersection = true;
						}

						// A sphere of radius g around a point in a box stays within that box and
						// its neighbours, so registering the triangle in all 27 lets
						// registerNewPoint find every reachable triangle in the point's own box.
						if (bIntersection) {
							for (int i=-1; i<2; i++) {
								testBox.m_index[0] = idx[0]+i;
								for (int j=-1; j<2; j++) {
									testBox.m_index[1] = idx[1]+j;
									for (int k=-1; k<2; k++) {
										testBox.m_index[2] = idx[2]+k;

										PuGridBox box = (PuGridBox)m_boxTree.findNode(testBox);
										if (box==null) {
											box = new PuGridBox(idx[0]+i, idx[1]+j, idx[2]+k);
											m_boxTree.insert(box);
										}

										// A triangle reaching several boxes would otherwise be
										// listed again in shared neighbours.
										if (!box.m_triangleIndex.contains(elIndex))
											box.m_triangleIndex.addEntry(elIndex);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Gives each box the normalized average of the normals of its triangles. The confidence of a
	 * box is the least cosine between its normal and a triangle normal, it is not positive when
	 * the triangles of a box face opposite sides, then the distance is too large for the mesh.
	 */
	protected void testBoxNormals() {
		PuBinaryTreeNode[] box = m_boxTree.getSortedList();
		if (box == null)
			return;
		int numBad = 0;
		for (int i=0; i<box.length; i++) {
			PuGridBox b = (PuGridBox)box[i].getValue();
			PiVector tri = b.m_triangleIndex;
			b.m_normal = new PdVector(3);
			for (int t=0; t<tri.getSize(); t++)
				b.m_normal.add(m_elementSet.getElementNormal(tri.m_data[t]));
			// Normals that cancel out exactly fall back to the first triangle's normal, so the box
			// still gets a direction.
			if (b.m_normal.length() == 0. && tri.getSize() > 0)
				b.m_normal.copy(m_elementSet.getElementNormal(tri.m_data[0]));
			b.m_normal.normalize();
			b.m_normalConfidence = 1.;
			// Confidence starts at 1 and becomes the smallest cosine between the box normal and
			// any of its triangle normals.
			for (int t=0; t<tri.getSize(); t++)
				b.m_normalConfidence = Math.min(b.m_normalConfidence, b.m_normal.dot(m_elementSet.getElementNormal(tri.m_data[t])));
			if (b.m_normalConfidence <= 0.)
				numBad++;
		}
		if (numBad > 0)
			PsDebug.warning(numBad+" boxes hold triangles of opposite orientation, the distance may be too large.");
	}

	/**
	 * Adds a graph point to its box, then visits each triangle listed there. A triangle inside the
	 * sphere becomes CONTAINED and its candidates are deactivated; a triangle crossed by the
	 * sphere records it. On a crossed triangle that was not FREE, candidates inside the sphere are
	 * dropped, new candidates are made with every other sphere recorded there, and the triangle
	 * becomes CONTAINED if covered; a FREE crossed triangle only becomes ACTIVE.
	 */
	public void registerNewPoint(PdVector v, int pointIndex) {
		double
			radius = m_dDistance.getValue(),
			sr = radius*radius;

		// Box based version

		// The box index uses the tree's own grid size, as getBox does, so the box is found even
		// after the slider changed.
		int[] idx = getBoxIndex(v, m_boxTreeComputedSize);
		PuGridBox testBox = new PuGridBox(idx[0], idx[1], idx[2]);
		PuGridBox box = (PuGridBox)m_boxTree.findNode(testBox);

		// A point whose box is not in the tree only produces a warning: it is not recorded and
		// creates no candidates.
		if (box==null) {
			PsDebug.warning("The box containing the sphere center was not found.");
			return;
		}

		box.m_pointIndex.addEntry(pointIndex);

		PiVector element = box.m_triangleIndex;
		int num = element.getSize();
		for (int i = 0; i < num; i++) {
			int elIndex = element.m_data[i];
			// Contained triangles need no further spheres or candidates.
			if (m_elementStatus.m_data[elIndex] == TRIANGLE_CONTAINED)
				continue;

			if (triangleInsideSphere(elIndex, v, radius)) {
				m_elementStatus.m_data[elIndex] = TRIANGLE_CONTAINED;
				// disable all candidate points on triangle
				candidatePoint[] cp = m_triangleCandidatePoint[elIndex];
				if (cp != null) {
					for (int j = 0; j < cp.length; j++) {
						if (cp[j].getStatus() == CANDIDATE_ACTIVE)
							cp[j].setStatus(CANDIDATE_INACTIVE);
					}
				}
				// register sphere
				if (m_elementSphere[elIndex] == null) {
					m_elementSphere[elIndex] = new PiVector(1);
					m_elementSphere[elIndex].m_data[0] = pointIndex;
				} else
					m_elementSphere[elIndex].addEntry(pointIndex);
			}

			if (triangleIntersectsSphere(elIndex, v, radius))
			{
				// register sphere
				if (m_elementSphere[elIndex] == null) {
					m_elementSphere[elIndex] = new PiVector(1);
					m_elementSphere[elIndex].m_data[0] = pointIndex;
				} else
					m_elementSphere[elIndex].addEntry(pointIndex);

				// create new candidates for sets of two points
				if (m_elementStatus.m_data[elIndex] != TRIANGLE_FREE)
				{
					// check for valid candidates
					if (m_triangleCandidatePoint[elIndex] != null
						&& m_triangleCandidatePoint[elIndex].length > 0) {
						// delete all candidate points that are too close
						int noc = m_triangleCandidatePoint[elIndex].length;
						// Candidates closer than the radius to the new point are removed from the
						// triangle's array and deactivated if still active; the others are kept in
						// order.
						int numActive = 0;
						for (int j = 0; j < noc; j++) {
							if (PdVector.sqrDist(v, m_triangleCandidatePoint[elIndex][j].m_point)
									>= sr)
								numActive++;
						}
						candidatePoint[] ncp = new candidatePoint[numActive];
						numActive = 0;
						for (int j = 0; j < noc; j++) {
							if (PdVector.sqrDist(v, m_triangleCandidatePoint[elIndex][j].m_point)
								>= sr)
							{
								ncp[numActive] = m_triangleCandidatePoint[elIndex][j];
								numActive++;
							} else {
								if (m_triangleCandidatePoint[elIndex][j].getStatus() == CANDIDATE_ACTIVE)
									m_triangleCandidatePoint[elIndex][j].setStatus(CANDIDATE_INACTIVE);
							}
						}
						m_triangleCandidatePoint[elIndex] = ncp;
					}

					// check for new pairs
					int nos = m_elementSphere[elIndex].getSize();

					// Pairs the new sphere with every other sphere recorded on this triangle.
					for (int j = 0; j < nos; j++) {
						int si = m_elementSphere[elIndex].m_data[j];
						if (si != pointIndex) {
							PdVector
								vertex0 = m_graph.getVertex(pointIndex),
								vertex1 = m_graph.getVertex(si);

							// distVs is the squared half distance between the two centers; centers
							// more than two radii apart have no common point.
							double distVs = PdVector.sqrDist(vertex0, vertex1)/4.;
							if (distVs > sr) continue;

							// determine midpoint Ps and normal vector vs
							// on edge (s, pointIndex), and get
							// the line L = Ps + g*vs in the triangle...
							PdVector vDir = PdVector.subNew(vertex1, vertex0);
							// vDir is half the center-to-center vector, so midPoint is the middle
							// of the two centers. Normalizing then leaves the unit direction, and
							// pairs with coinciding centers are skipped.
							vDir.multScalar(.5);
							PdVector midPoint = PdVector.blendNew(1, vertex0,
								1, vDir);	// 1/2*vertex0+1/2*vertex1 = vertex0+1/2*(vertex1-vertex0)

							if (!vDir.normalize()) continue;

							// get section sL of triangle line with line
							PdVector normal = m_elementSet.getElementNormal(elIndex);
							PiVector t = m_elementSet.getElement(elIndex);

							// Signed distances of the triangle's corners from the bisecting plane
							// of the two centers; if all lie on one side, the plane misses the
							// triangle.
							double[] distM = new double[3];
							for (int k = 0; k < 3; k++)
								distM[k] = PdVector.dot(
									PdVector.subNew(m_elementSet.getVertex(t.m_data[k]), midPoint), vDir);

							if ((distM[0] < 0. && distM[1] < 0. && distM[2] < 0.)
								|| (distM[0] > 0. && distM[1] > 0. && distM[2] > 0.)) continue;


							PdVector[] ePoint = new PdVector[2];
							int found = 0;
							for (int k = 0; k < 3; k++) {
								// Collects the points where the bisecting plane meets the triangle
								// boundary: crossings on edges with ends on opposite sides, plus
								// corners lying exactly on the plane.
								if (distM[k]*distM[(k+1)%3]<0.) {
									ePoint[found] = PdVector.blendNew(
										-distM[(k+1)%3]/(distM[k]-distM[(k+1)%3]),
											m_elementSet.getVertex(t.m_data[k]),
										distM[k]/(distM[k]-distM[(k+1)%3]),
											m_elementSet.getVertex(t.m_data[(k+1)%3]));

									found++;

									if (distM[(k+2)%3]==0.) {
										ePoint[found] = m_elementSet.getVertex(t.m_data[(k+2)%3]);
										found++;
									}
								}
								
								if (distM[k]!=0. && distM[(k+1)%3]==0. && distM[(k+2)%3]==0.) {
									ePoint[found] = m_elementSet.getVertex(t.m_data[(k+1)%3]);
									found++;
									ePoint[found] = m_elementSet.getVertex(t.m_data[(k+2)%3]);
									found++;
								}
							}

							// Fewer than two points means the plane only touches the triangle.
							if (found < 2) continue;
							// get the segment of ((ePoint[i] - midPoint) * cDir) on each side by
							// intersecting line with triangle edges
							PdVector cDir = PdVector.crossNew(normal, vDir);
							// cDir lies in the triangle's plane and is orthogonal to vDir, so it
							// runs along the cut of the bisecting plane with the triangle.
							cDir.normalize();

							// Coordinates of the two cut points along cDir, measured from
							// midPoint.
							double[] distE = new double[2];
							for (int k = 0; k < 2; k++)
								distE[k] = PdVector.dot(
									PdVector.subNew(ePoint[k], midPoint), cDir);

							// Two cut points at the same coordinate leave no usable segment.
							if (distE[1] - distE[0] == 0) continue;

							// point on the segment in the plane orthogonal to cDir through midPoint
							PdVector cPoint = PdVector.blendNew(-distE[1]/(distE[0]-distE[1]), ePoint[0],
									distE[0]/(distE[0]-distE[1]), ePoint[1]);

							// check if solution exists
							double distLs = PdVector.sqrDist(midPoint, cPoint);
							// cPoint is the point of the cut at coordinate 0 along cDir, and the
							// point at coordinate t lies at squared distance distVs + distLs + t*t
							// from each center, so a solution exists only when distVs + distLs
							// does not exceed the squared radius.
							if (distVs + distLs > sr) continue;

							// check intersection
							double a = Math.sqrt(sr - distLs - distVs);

							// The two solutions t = a and t = -a are kept when they lie between
							// the cut points. With unit distance, centers 1 apart and cPoint at
							// midPoint, a = sqrt(1 - 0.25) = 0.866, the apex height of an
							// equilateral triangle.
							if ((distE[0] <= a && a <= distE[1])
								|| (distE[0] >= a && a >= distE[1])) {
 								addCandidate(elIndex, new int[] {pointIndex, si},
									PdVector.blendNew(1, cPoint, a, cDir), radius, distVs);
							}
							if ((distE[0] <= -a && -a <= distE[1])
								|| (distE[0] >= -a && -a >= distE[1]))
								addCandidate(elIndex, new int[] {pointIndex, si},
									PdVector.blendNew(1, cPoint, -a, cDir), radius, distVs);
						}
					}

					// check if a triangle got covered
					if (triangleInsideSpheres(elIndex, radius/2.)) {
						// A triangle covered by the half-radius spheres and holding no candidates
						// is treated as finished.
						m_elementStatus.m_data[elIndex] = TRIANGLE_CONTAINED;
						// disable all candidate points on triangle
						candidatePoint[] cp = m_triangleCandidatePoint[elIndex];
						if (cp != null) {
							for (int j = 0; j < cp.length; j++) {
								if (cp[j].getStatus() == CANDIDATE_ACTIVE)
									cp[j].setStatus(CANDIDATE_INACTIVE);
							}
						}
					}
				} else
					m_elementStatus.m_data[elIndex] = TRIANGLE_ACTIVE;
			}
		}
	}

	/**
	 * Adds a candidate on a triangle unless it lies strictly inside the sphere of some other point
	 * recorded there; the two parents are exempt because the point lies on their spheres. New
	 * candidates join the active list at its tail.
	 */
	public void addCandidate(int triangleIndex, int[] sphereIndex, PdVector v, double radius, double distWeight) {
		// reject the point if it lies inside another sphere registered at the triangle

		PiVector si = m_elementSphere[triangleIndex];
		int nos = si.getSize();
		double sr = radius*radius;
		for (int i = 0; i < nos; i++) {
			if (si.m_data[i]!=sphereIndex[0]
				&&si.m_data[i]!=sphereIndex[1]
					&& PdVector.sqrDist(v, m_graph.getVertex(si.m_data[i])) < sr)
				return;
		}

		// add candidate point
		int num = 0;
		candidatePoint[] newcp;
		// The triangle's array is copied one entry longer for each candidate.
		if (m_triangleCandidatePoint[triangleIndex] != null) {
			candidatePoint[] cp = m_triangleCandidatePoint[triangleIndex];
			num = cp.length;
			newcp = new candidatePoint[num + 1];
			for (int i = 0; i < num; i++)
				newcp[i] = cp[i];
		} else
			newcp = new candidatePoint[1];

		newcp[num] = new candidatePoint();
		newcp[num].m_triangleIndex = triangleIndex;
		newcp[num].m_vertexIndex = sphereIndex;
		newcp[num].m_point = v;
		// Setting ACTIVE links the candidate at the tail of the global list and counts it.
		newcp[num].setStatus(CANDIDATE_ACTIVE);
		newcp[num].m_distWeight = distWeight;
		m_triangleCandidatePoint[triangleIndex] = newcp;
	}
//	 end box based version


///////// DATA STRUCTURE CLASS ////////


	public class candidatePoint	{
		/**
		 * Position of the candidate, at the prescribed distance from both parents.
		 */
		public PdVector m_point;
		/**
		 * Indices of the two parent vertices; the first is the point whose registration created
		 * the candidate.
		 */
		public int[]	m_vertexIndex = new int[2];
		/**
		 * Mesh triangle the candidate lies on.
		 */
		public int		m_triangleIndex;
		private int		m_status = -1; // 0: in front, 1: deactivated, 2: used
		public candidatePoint	m_previous = null;
		public candidatePoint	m_next = null;
		// squared half distance of the two parent vertices
		public double m_distWeight;

		public int getStatus() {
			return m_status;
		}

		/**
		 * Moves the candidate between the active list and the used or deactivated state, keeping
		 * m_first, m_last and the counters in step; setting the current status again only prints a
		 * message.
		 */
		public void setStatus(int status) {
			if (status == m_status) {
				PsDebug.message("Status did not change.");
				return;
			}
			m_status = status;
			// Becoming active appends the candidate at the tail.
			if (m_status == CANDIDATE_ACTIVE) {
				if (m_first == null) {
					m_first = this;
					m_last = this;
					m_previous = null;
					m_next = null;
				} else {
					candidatePoint last = m_last;
					last.m_next = this;
					m_previous = last;
                    m_last = this;
				}
                m_numActive++;
			} else {
                // Any other status unlinks the node, moving the head or tail if it was at an end.
                // Its links are cleared, so code walking the list cannot continue from it through
                // m_next afterwards.
                if (m_last == this) m_last = m_previous;
                if (m_first == this) m_first = m_next;
				if ( m_previous != null)
					m_previous.m_next = m_next;
				if (m_next != null)
					m_next.m_previous = m_previous;
                m_previous = null;
                m_next = null;
                // Only USED and INACTIVE change the counters, and m_numActive drops by one for
                // either.
                if (status == CANDIDATE_USED) {
                    m_numUsed++;
                    m_numActive--;
				} else if (status == CANDIDATE_INACTIVE) {
                    m_numDeactivated++;
                    m_numActive--;
				}
			}
		}
	}
}
