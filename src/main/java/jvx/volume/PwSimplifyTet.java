package jvx.volume;

import jv.geom.PgEdgeStar;
import jv.geom.PgTetraSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;
import jvx.util.PuPriorityQueue;

/**
 * Workshop allows to select some edges of a tetrahedron set and collapse them.
 */
public class PwSimplifyTet extends PjWorkshop {

	/**
	 * Tretraset to work on.
	 */
	protected PgTetraSet m_tetraSet;
	
	// ================ Members needed for adaptive selection ====================
	/**
	 * Edge stars of all edges.
	 */
	PgEdgeStar [] m_edgeStar;
	
	/**
	 * Number of edges of the tetraset.
	 */
	int m_numEdges;
	/**
	 * Edge stars of all tets.
	 */
	PgEdgeStar[][] m_tetEdge;
	
	/**
	 * PriorityQueue containing all edges, editors of the queue only enqueue and dequeue the
	 * edge index, the original tetrahedron edge is in m_edgeStar.
	 */
	PuPriorityQueue m_queue;
	// ===========================================================================
	
	/**
	 * Constructor.
	 */
	public PwSimplifyTet(){
		super("TetraSet Simplification");
		// Only the exact class calls init here, so a subclass runs init once from its own
		// constructor, after its own fields are set up.
		if (getClass() == PwSimplifyTet.class)
			init();
	}

	/**
	 * Initialize user interface.
	 */
	public void init(){
		super.init();

	}

	/**
	 * Update routine.
	 */
	public boolean update(Object event) {
		return super.update(event);
	}

	/**
	 * Method called by Workshop when geometry is given from application.
	 */
	public void setGeometry(PgGeometry geom){
		super.setGeometry(geom);
		// Store geometry
		m_tetraSet = (PgTetraSet) geom;
		initializeQueue();
	}
	
	/**
	 * Initialize the queue containing all edges of the tetraset.
	 * Compute edge stars of all edges and store them in m_edgeStar.
	 * Compute edge stars of all tets and store them in m_tetEdge.
	 * Create Queue and enqueue all edges with the edge lengths as priorities.
	 */
	public void initializeQueue(){

		// Compute edges.
		int numTets = m_tetraSet.getNumTetras();
		// Every later step indexes edges by their position in this array, so m_numEdges and the
		// queue keys follow this order.
		m_edgeStar = m_tetraSet.makeEdgeStars();
		m_numEdges = m_edgeStar.length;

		// Fill edge stars into array of tets.
		m_tetEdge = new PgEdgeStar[numTets][6];
		int valence, tetInd[], locInd[];
        // Each tet gets references to the shared edge star objects in its six local edge slots, so
        // an edge of valence 3 fills one slot in each of three tets.
        for (int i=0; i<m_numEdges; i++){
        	valence = m_edgeStar[i].getValence();
       		tetInd = m_edgeStar[i].getElementInd();
       		locInd = m_edgeStar[i].getNeighbourLocInd();
       		for (int j=0; j<valence; j++)
       			m_tetEdge[tetInd[j]][locInd[j]] = m_edgeStar[i];
        }

		// Create queue
		m_queue = new PuPriorityQueue(m_numEdges);

		// Enqueue edges with length as priority.
		double edgeLenght;
		// Queue keys are indices into m_edgeStar; priorities are the Euclidean distances between
		// the two edge vertices.
		for (int i=0; i<m_numEdges; i++){
			edgeLenght = PdVector.dist(m_tetraSet.getVertex(m_edgeStar[i].m_data[0]),
					                   m_tetraSet.getVertex(m_edgeStar[i].m_data[1]));
			m_queue.enqueue(i, edgeLenght);
		}
	}
	
	
	//============================ Static Methods =========================================
	/**
     * Select edge with highest valence and collapse it.
 	 */
	public static void collapseHighestValenceEdge(PgTetraSet tetraSet){
		// Boundary marks are refreshed before selecting, because moveVertex later reads vertex tag
		// 14 of the current set.
		tetraSet.markBoundary();
		int numTets = tetraSet.getNumTetras();
		int [] vertexIndex = new int[2];
		int tetIndex = -1;
		int edgeIndex = -1;
		int valence;
		int highestValence = 0;
	
		PgEdgeStar edgeStar = new PgEdgeStar();
		
		// Requires at least one tetra; with none, tetIndex stays -1 when getTetra is reached.
		for (int i=0; i<numTets; i++){
			for (int j=0; j<6; j++){
				PwTetraSet.computeEdgeStar(tetraSet, i, j, edgeStar);
				valence = edgeStar.getValence();
				// An open edge star counts double, so an open edge of valence 3 scores 6 and beats
				// a closed edge of valence 5.
				if (!PwTetraSet.edgeStarIsClosed(tetraSet, edgeStar))
					valence *= 2;
				// Strict comparison keeps the first edge found among equal scores.
				if (valence > highestValence){
					highestValence = valence;
					tetIndex = i;
					edgeIndex = j;
				}
			}
		}
		PiVector tet = tetraSet.getTetra(tetIndex);
		vertexIndex = new int[]{tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[edgeIndex][0]],
				                tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[edgeIndex][1]]};
		// Lower index first: collapseEdge keeps the lower vertex and replaces the higher one, and
		// moveVertex must position the kept vertex.
		if ( vertexIndex[0] > vertexIndex[1]){
			int swp = vertexIndex[0];
			vertexIndex[0] = vertexIndex[1];
			vertexIndex[1] = swp;
		}

		// Position first, then rewrite indices and tag the edge tets; removing tets and vertices
		// must come last because it renumbers them.
		moveVertex(tetraSet, vertexIndex[0], vertexIndex[1]);
		collapseEdge(tetraSet, tetIndex, edgeIndex);

		tetraSet.removeMarkedTetras();
		tetraSet.removeUnusedVertices();
	}
	
	/**
     * Select shortest edge and collapse it.
 	 */
	public static void collapseShortestEdge(PgTetraSet tetraSet){
		tetraSet.markBoundary();
		int numTets = tetraSet.getNumTetras();
		int [] vertexIndex = new int[2];
		int tetIndex = -1;
		int edgeIndex = -1;
		// Starts at the largest double so the first edge examined always replaces it; strict <
		// keeps the first of equal lengths.
		double edgeLength = Double.MAX_VALUE;
		PiVector tet;
		double dist;
		for (int i=0; i<numTets; i++){
			tet = tetraSet.getTetra(i);
			for (int j=0; j<6; j++){
				vertexIndex[0] = tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[j][0]];
				vertexIndex[1] = tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[j][1]];
				dist = PdVector.dist(tetraSet.getVertex(vertexIndex[0]), tetraSet.getVertex(vertexIndex[1]));
				if (dist < edgeLength){
					tetIndex = i;
					edgeIndex = j;
					edgeLength = dist;
				}
			}
		}
		tet = tetraSet.getTetra(tetIndex);
		vertexIndex = new int[]{tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[edgeIndex][0]],
				                tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[edgeIndex][1]]};
		if ( vertexIndex[0] > vertexIndex[1]){
			int swp = vertexIndex[0];
			vertexIndex[0] = vertexIndex[1];
			vertexIndex[1] = swp;
		}

		moveVertex(tetraSet, vertexIndex[0], vertexIndex[1]);
		collapseEdge(tetraSet, tetIndex, edgeIndex);

		tetraSet.removeMarkedTetras();
		tetraSet.removeUnusedVertices();

	}
	
	/**
	 * Collapse the first edge and retile the resulting tetras.
	 * @param tetraSet TetraSet to work on.
	 */
	public static void collapseFirstEdge(PgTetraSet tetraSet){
		tetraSet.markBoundary();
		// Always collapses local edge 0 of tetra 0, so the set must not be empty.
		PiVector tet = tetraSet.getTetra(0);
		int [] vertexIndex = new int[]{tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[0][0]],
				                tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[0][1]]};
		if ( vertexIndex[0] > vertexIndex[1]){
			int swp = vertexIndex[0];
			vertexIndex[0] = vertexIndex[1];
			vertexIndex[1] = swp;
		}

		moveVertex(tetraSet, vertexIndex[0], vertexIndex[1]);
		collapseEdge(tetraSet, 0, 0);

		tetraSet.removeMarkedTetras();
		tetraSet.removeUnusedVertices();
	}
	

	/**
	 * Move vertex A on the position of vertex B.
	 * @param tetraSet TetraSet to work on.
	 * @param vertexIndex0 Index of vertex A.
	 * @param vertexIndex1 Index of vertex B.
	 */
	public static void moveVertex(PgTetraSet tetraSet, int vertexIndex0, int vertexIndex1){
		
		// if both vertices carry the same tag, move vertex A to half distance; otherwise
		// move the untagged vertex onto the tagged one and tag it.
		if (tetraSet.hasTagVertex(vertexIndex0, 14) == tetraSet.hasTagVertex(vertexIndex1, 14)){
			// Equal tags give the midpoint, e.g. (0,0,0) and (2,0,0) give (1,0,0).
			tetraSet.getVertex(vertexIndex0).add(tetraSet.getVertex(vertexIndex1));
			tetraSet.getVertex(vertexIndex0).multScalar(0.5);
		}else{
			// Either way the kept vertex vertexIndex0 ends at the tagged position and carries tag
			// 14.
			if (tetraSet.hasTagVertex(vertexIndex0, 14)){
				tetraSet.getVertex( vertexIndex1).copy(tetraSet.getVertex(vertexIndex0));
				tetraSet.setTagVertex(vertexIndex1, 14);
			}else{
				tetraSet.getVertex(vertexIndex0).copy(tetraSet.getVertex( vertexIndex1));
				tetraSet.setTagVertex(vertexIndex0, 14);
			}
		}
	}
		
	/**
	 * Collapse edge (specified by tet and local edge index) of tetraSet by moving the higher
	 * vertex index on position of the lower one.
	 * @param tetraSet TetraSet to work on.
	 * @param tetIndex Tet index where edge collapse is started.
	 * @param edgeIndex Local index of edge in tet where edge contraction is started.
	 */
	public static void collapseEdge(PgTetraSet tetraSet, int tetIndex, int edgeIndex){
		
		PiVector tet = tetraSet.getTetra(tetIndex);

		// Get global vertex indices of edge in tet.
		int [] vertexIndex = new int[]{tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[edgeIndex][0]],
									   tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[edgeIndex][1]]};
		// Same ordering as the callers, so vertexIndex[0] is the survivor that moveVertex placed.
		if ( vertexIndex[0] > vertexIndex[1]){
			int swp = vertexIndex[0];
			vertexIndex[0] = vertexIndex[1];
			vertexIndex[1] = swp;
		}
		// Compute vertex star of higher index vertex.
		PgTetraVertexStar vs = new PgTetraVertexStar();
		// Built before any indices change, because afterwards the higher vertex no longer appears
		// in the tets that referenced it.
		vs.makeVertexStar(tetraSet, vertexIndex[1], tetIndex);
		
		// Construct edge star of edge
		PgEdgeStar edgeStar = new PgEdgeStar();
		// Taken before neighbours are rewired, since it is read from the current neighbour links.
		PwTetraSet.computeEdgeStar(tetraSet, tetIndex, edgeIndex, edgeStar);
		int numTets = edgeStar.getValence();

		// Loop over tets of the edge star and join their outer faces
		int ti;
		int [] locInd = new int[2];
		int [] oppLocInd = new int[2];
		int [] neighInd = new int[2];
		// Each tet around the edge is removed, and its two outer neighbours (across the faces
		// opposite the edge vertices) are linked directly to each other.
		for (int i=0; i<numTets; i++){
			// Get local indices of vertices of edge in an neighbouring tet.
			ti = edgeStar.getElementInd(i);
			for (int j=0; j<2; j++){
				tet = tetraSet.getTetra(ti);
				locInd[j] = tet.getIndexOf(vertexIndex[j]);
				// Get neighbour indices
				neighInd[j] = tetraSet.getNeighbour(ti).m_data[locInd[j]];
				// Get opposite vertex local indices for setting neighbours in the neighbour tet.
				if (neighInd[j] > -1){
					// oppLocInd is only filled for an existing neighbour and is read only under
					// the same check.
					oppLocInd[j] = tetraSet.getOppVertexLocInd(ti, locInd[j]);
				}
			}
			
			// Mark tet for removal.
			tetraSet.setTagTetra(ti, 2);
			// Set the neighbour
			for (int j=0; j<2; j++){
				// If one side is boundary (-1), the other neighbour gets -1 and its face becomes
				// boundary.
				if (neighInd[j] >= 0)
					tetraSet.getNeighbour(neighInd[j]).m_data[oppLocInd[j]] = neighInd[(j+1)%2];
			}
		}
		
		// Loop through vertex star of higher vertex and replace it by the lower vertex.
		numTets = vs.getSize();
		PiVector vti = vs.getTetIndex();
		// The star also holds the edge tets; they are rewritten too and drop out with the tagged
		// tets.
		for (int i=0; i<numTets; i++){
			tet = tetraSet.getTetra(vti.m_data[i]);
			int locIndex = tet.getIndexOf(vertexIndex[1]);
			if (locIndex < 0) PsDebug.warning("Could not find local index of vertex in tetrahedron");
			else
				tet.m_data[locIndex] = vertexIndex[0];
		}
		
	}
}
