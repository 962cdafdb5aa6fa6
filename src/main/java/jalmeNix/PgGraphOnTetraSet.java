package jalmeNix;

import java.awt.Color;

import jv.geom.PgPointSet;
import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 *	This class manages a graph on a set of tetras
 *
 */
public class PgGraphOnTetraSet extends PgAbstractGraph{

	// base type definitions TETRA_BASED

	public static final int TETRA_BASED = 1;

	//  Instance Variables
	/** Tetra set on which the edges are based.		 */
	protected		PgTetraSet	 	m_geom;
	/** Indicates what type of surface is base. TETRA_BASED.	*/
	protected		int	         	m_basedOn; 
	/**	Array of all neighbour tetrahedrons.	 */
	protected		PiVector		m_tetraSetNeighbours[];

	/** 
	  * Constructor of a graph.
	  */
	public PgGraphOnTetraSet() {
		// For an instance of a subclass init is not called here.
		if (getClass() == PgGraphOnTetraSet.class)
			init();
		// No tetra set is attached here, so setSurface must be called before any method that reads
		// m_geom.
		m_basedOn   = TETRA_BASED;
	}

	/** 
	  * Constructor of a graph of surface geometry.
	  */
	public PgGraphOnTetraSet(PgTetraSet geom, int basedOn) {
		if (getClass() == PgGraphOnTetraSet.class)
			init();
		setSurface(geom, basedOn);
	}

	/** 
	  * Set tetra set on which the graph is based.
	  * @param geom tetra set on which the graph is based.
	  * @param basedOn type of base, only TETRA_BASED is supported.
	  */
	public void setSurface(PgTetraSet geom, int basedOn) {
		// Any other base type is rejected with a warning and leaves the current geometry, base
		// type and node count unchanged.
		if (basedOn != TETRA_BASED) {
			PsDebug.warning("Only tetra based graphs supported");
			return;
		}			
		m_geom 		= geom;
		m_basedOn   = basedOn;
		int numTetras = m_geom.getNumTetras();
		// One node per tetra, so node index i is tetra index i of m_geom.
		setNumNodes(numTetras);
		if (basedOn == TETRA_BASED)
			m_tetraSetNeighbours = geom.getNeighbours();
		else
			m_tetraSetNeighbours = null;
	}
	
	// ***************************************************
	// Instance methods
	// ***************************************************
	

	/**
	 * Initialize the graph.
	 */
	protected void init() {
		super.init();

	}

	/**
	 * Return tetra set object on which this graph is based.
	 */
    public PgTetraSet getGeometry() {
    	return m_geom;
    }

	/**
	 * Return number of nodes of graph.
	 */
	public int getNumNodes() {
		return m_numNodes;
	}

	/**
	 * Copy the data from the passed graph.
	 * @param graph graph from which data is copied.
	 */
	public void copy(PgGraphOnTetraSet graph) { 
		// A null graph leaves this graph unchanged.
		if (graph == null)
			return;
		super.copy(graph);
		m_basedOn				= graph.m_basedOn;
		// The tetra set is shared by reference. m_tetraSetNeighbours is not taken from graph and
		// keeps the value set by this graph's own setSurface.
		m_geom					= graph.m_geom;
	}

	/**
	 * Make a new graph which is an exact copy of the passed graph.
	 * @param graph graph which is copied.
	 */
	public static PgGraphOnTetraSet copyNew(PgGraphOnTetraSet graph) {	
		if (graph == null)
			return null;
		// Constructing with the same tetra set fills the neighbour table before copy runs.
		PgGraphOnTetraSet newGraph =  new PgGraphOnTetraSet(graph.getGeometry(), graph.getBasedOn());
		newGraph.copy(graph);
		return newGraph;
	}
	
	/**
	 * Add an edge between two nodes.
	 * @param index1 first index of edge.
	 * @param index2 second index of edge.
	 * @return true if opeartion was successful.
	 */
	public boolean addEdge(int index1, int index2) {
		// Only negative indices are rejected here. The upper bound is not checked before indexing
		// the neighbour table.
		if (index1 < 0 || index2 < 0)
			return false;
		// An edge is accepted only between tetras that the tetra set lists as neighbours. Without
		// a neighbour table every pair is passed on.
		if (m_tetraSetNeighbours != null)
			if (m_tetraSetNeighbours[index1].getIndexOf(index2) < 0)
				return false;
		return super.addEdge(index1, index2);
	}
	
	/**
	 * Return type of base, e.g. TETRA_BASED.
	 */
	public int getBasedOn() {
		return m_basedOn;
	}
	
	/**
	 * Return array of neighbours of tetra set. This is only valid if this
	 * graph is based on elements.
	 */
	public PiVector[] getTetraSetNeighbours() {
		return m_tetraSetNeighbours;
	}

	/**
	 * Return the edges of the graph as a point set with a vector field,
	 * each edge joining the centers of two neighbouring tetras.
	 */
	public PgPointSet getGraphAsPointSet() {
		int dim = m_geom.getDimOfVertices();
		PgPointSet points = new PgPointSet(dim); 
		if (!getName().equals(""))
			points.setName(getName());
		// Vertices are reserved for the total size of all neighbour lists, an upper bound of the
		// edge count, and trimmed to the real edge count at the end.
		int numSlots = 0;
		for (int i = 0; i < m_numNodes; i++)
			numSlots += getNeighbours(i).getSize();
		points.setNumVertices(numSlots);
		points.showVertices(false);
		PgVectorField vf = new PgVectorField(dim, 0);
		vf.setGeometry(points);
		vf.setGlobalVectorSize(3.);
		vf.setGlobalVectorColor(Color.pink);
		vf.setName("Graph on "+m_geom.getName());
		vf.showIndividualMaterial(true);
		points.addVectorField(vf);
		int count = 0;
		
		if (m_basedOn == TETRA_BASED) {
			PdVector iCenter = new PdVector(dim);
			PdVector jCenter = new PdVector(dim);
			// Replaces the pink set above for tetra based graphs.
			vf.setGlobalVectorColor(Color.cyan);
			PdVector[] vertices = m_geom.getVertices();
			PiVector[] tetras	= m_geom.getTetras();
			for (int i = 0; i < m_numNodes; i++) {
				PgGeometry.getCenterOfElement(iCenter, vertices, tetras[i].m_data);
				
				PiVector neigh  = getNeighbours(i);
				int size = neigh.getSize();				
				for (int locInd = 0; locInd < size; locInd++) {
					int j = neigh.getEntry(locInd);
					// Taking only j > i draws each undirected edge once, provided the neighbour
					// lists are symmetric.
					if (j > i) {
						// iCenter is overwritten for every node, so a separate vector is passed
						// for each edge.
						points.setVertex(count, PdVector.copyNew(iCenter));
						PgGeometry.getCenterOfElement(jCenter, vertices, tetras[j].m_data);
						// The vector runs from the center of tetra i to the center of tetra j.
						PdVector vec = PdVector.subNew(jCenter, iCenter);
						vf.setVector(count, vec);
						count++;
					}
				}
			}
		} 
		
		// Shrinks to the number of edges actually written.
		points.setNumVertices(count);
		
		return points;
	}
	
}
