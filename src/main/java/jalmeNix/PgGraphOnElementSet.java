package jalmeNix;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;

/**
 * Graph whose nodes are either the vertices or the elements of a PgElementSet, chosen by
 * m_basedOn. addEdge accepts only pairs that are neighbours in that element set.
 */
public class PgGraphOnElementSet extends PgAbstractGraph {

	//////////////////////////////////////////////////////////////////////
	// geometry-based constants
	/////////////////////////////////////////////////////////////////////

		/** Constant for graph based on vertices */
		public final static int VERTEX_BASED = 0;	
		/** Constant for graph based on faces */
		public final static int ELEMENT_BASED = 1;



	//////////////////////////////////////////////////////////////////////
	// instance variables
	//////////////////////////////////////////////////////////////////////
	
		/** Geomtry on which the graph is based.
		 */
		protected 	PgElementSet  	m_geom;
		/** Type of graph, whether based on vertices or based on elements.
		 */
		protected 	int           	m_basedOn;
		
		/** Underlying geomtrical properties
		 * 	Depending on type of graph, either vertex stars or neighbour elements.
		 * !! Not copied, yet initialized in setSurface.
		 */
		protected	PiVector[]			m_elementSetNeighbours;
		
	//////////////////////////////////////////////////////////////////////
	// constructors and allocation/deletion methods
	//////////////////////////////////////////////////////////////////////
	 
	  /** Default constructor.
	   *	Allocates an empty PgGraphOnElementSet.
	   */
		public PgGraphOnElementSet() {
			// The superclass constructor skips init for subclasses, so it runs here, once, and
			// only when this exact class is built.
			if(getClass() == PgGraphOnElementSet.class) {
				init();
			}
			// No geometry is set yet. setSurface must run before addEdge or the visualization
			// methods, which read m_geom and m_elementSetNeighbours.
			m_basedOn = ELEMENT_BASED;
		}
	  /** Constructor.
	   *	Allocates a PgGraphOnElementSet with the PgElementSet it is defined on.
		 *	@param <B>geom</B> geomtry on which the graph is based
	   *  @param <B>basedOn</B> on vertices, or on elements?
	   */
		public PgGraphOnElementSet(PgElementSet geom, int basedOn) {
			if(getClass() == PgGraphOnElementSet.class) {
				init();
			}
			setSurface(geom, basedOn);
		}
	  /** Define geometry on which the graph is based.
	   * @param geom geometry on which the graph is based
	   * @param basedOn on vertices, or on elements?
	   */
		public void setSurface(PgElementSet geom, int basedOn){
			// geom must be non-null. The node count follows the chosen type, and if it equals the
			// current count the existing neighbour lists are kept.
			m_geom = geom;
			m_basedOn = basedOn;
			int numElements = m_geom.getNumElements();
			int numVertices = m_geom.getNumVertices();
			setNumNodes(m_basedOn == ELEMENT_BASED ? numElements : numVertices);
			if(basedOn == ELEMENT_BASED) {
				// ELEMENT_BASED takes the element adjacency of geom; otherwise the vertex
				// neighbours built by PgVertexStar.makeVertexNeighbours are used.
				m_elementSetNeighbours = geom.getNeighbours();
			} else {
				m_elementSetNeighbours = PgVertexStar.makeVertexNeighbours(geom);
			}
		}
	  /** Instance initialization method called from PgGraphOnElementSet.
		 *	The default implementation does nothing.
		 *	Sub classes must override this method with an empty method
	   *	calling init also from the base classes by
		 *	adding <B>super.init()</B></p>
	   */
		@Override
		protected void init() { 
			super.init();
		}
	//////////////////////////////////////////////////////////////////////
	//   Class specific get methods 
	//////////////////////////////////////////////////////////////////////
		/** Get the underlying geometry of the graph.
		* 	returns the element set upon which the graph is defined.
		*/
		public PgElementSet getGeometry() {
			return m_geom;
		}
		/* Get number of nodes, i.e. number of either vertices or elements */ 
		@Override
		public int getNumNodes(){
				return m_numNodes;
		}		

	//////////////////////////////////////////////////////////////////////
	// copyable implementation
	//////////////////////////////////////////////////////////////////////
	 
		/** Copies all entries of PgGraphOnElementSet <B>graph</B> 
		 *  into this PgGraphOnElementSet.
		 */
		 public void copy(PgGraphOnElementSet graph){
		 		// This overload is chosen only for a PgGraphOnElementSet argument. The geometry is
		 		// shared by reference, and m_elementSetNeighbours stays as this object's own
		 		// setSurface set it.
		 		if(graph == null) {
					return;
				}
				super.copy(graph);
		 		m_basedOn = graph.m_basedOn;
		 		m_geom = graph.m_geom;
		 		// m_elementSetNeighbours is not copied.
		}

	  /** Create a copy of a PgGraphOnElementSet <b>graph</b>.
		 * @param graph graph to be copied.
	   */
		public static PgGraphOnElementSet copyNew(PgGraphOnElementSet graph) {
		 		if(graph == null) {
					return null;
				}
		 		// The new graph is built with the same geometry and type so that setSurface fills
		 		// m_elementSetNeighbours, which copy does not transfer.
		 		final PgGraphOnElementSet newGraph = new PgGraphOnElementSet(graph.getGeometry(),graph.getBasedOn());
				newGraph.copy(graph);
				return newGraph;
		}

	//////////////////////////////////////////////////////////////////////
	// PgAbstractgraph modification methods 
	//////////////////////////////////////////////////////////////////////
		@Override
		/** Add an edge to the graph specified by two indices of nodes to be
		 *  included into some node list. 
		 *	In this class, only possible to add edges that are present in
		 *	as an integral part of the array m_elementSetNeighbours.
		 *  Returns true, if edge is possible.
		 *
		 * @param index1  index of first vertex (adjacent to second)
		 * @param index2  index of second vertex (adjacent to first)
		 */
		public boolean addEdge(int index1, int index2) {
			if(index1 < 0 || index2 < 0) {
				return false;
			}
			// Test wether both nodes are neighbours in the underlying element set
			if(m_elementSetNeighbours[index1].getIndexOf(index2) < 0) {
				return false;
			}
			return super.addEdge(index1, index2);
		}
	//////////////////////////////////////////////////////////////////////
	// Get methods for graph information
	//////////////////////////////////////////////////////////////////////
	
		 /** Get type of graph, i.e. whetter based on vertices or elements.
		 * 
		 *  @return basedOn  (VERTEX_BASED, ELEMENT_BASED)
		 */
		 public int getBasedOn() {
			return m_basedOn;
		 }
		/** Get the neighbour list of all geometric entities.
		 *  No parameter check is performed
		 *
		 *  @return elementNeighbours  array of neighbour indices.
		 */
		public PiVector[] getElementSetNeighbours() {
			return m_elementSetNeighbours;
		}
	//////////////////////////////////////////////////////////////////////
	// Graph Visualization
	//////////////////////////////////////////////////////////////////////

	/** Get the visualizing point set of the  graph for purposes of visualiazing. 
	 * Each edge of the graph gets represented by a vector which brings a new point.
	 * This method is meant for visualization purpose only. 
	 *  Applicable for trees or graphs.
	 *  */
	 public PgPointSet getVisualizingGeometry(){
		 final int dim = m_geom.getDimOfVertices();
		 final PgPointSet points = new PgPointSet(dim);
		 // An empty graph name leaves the point set's own name in place.
		 if(!getName().equals("")) {
		 	points.setName(getName());
 		 }
		 // Upper bound for number of vertices: total size of all neighbour lists.
		 int numEntries = 0;
		 for(int k = 0; k < m_numNodes; k++) {
		 	numEntries += getNeighbours(k).getSize();
		 }
		 points.setNumVertices(numEntries);
		 points.showVertices(false);
		 final PgVectorField vf = new PgVectorField( dim, VERTEX_BASED);
		 vf.setName("Graph on "+m_geom.getName());
		 vf.setGeometry(points);
		 vf.setGlobalVectorSize(3.);
		 vf.showIndividualMaterial(true);
		 points.addVectorField(vf);
		 int i, j, jInd, locInd;
		 int size;
		 PdVector[] vector = vf.getVectors();
		 PiVector neigh;
		 int count = 0;
		 if(m_basedOn == ELEMENT_BASED) {
		 	vf.setGlobalVectorColor(Color.cyan);
		 	final PdVector iCenter = new PdVector(dim);
		 	final PdVector jCenter = new PdVector(dim);
		 	final PdVector[] vertices =  m_geom.getVertices();
		 	final PiVector[] elements = m_geom.getElements();
	 		for(i = 0; i< m_numNodes; i++) {
	 			PgGeometry.getCenterOfElement(iCenter, vertices, elements[i].m_data);
				neigh = getNeighbours(i);
				size = neigh.getSize();
				for(locInd = 0; locInd < size; locInd++) {
					j = neigh.getEntry(locInd);
					// j > i draws each undirected edge once, although it appears in both neighbour
					// lists.
					if(j > i) {
						points.setVertex(count, PdVector.copyNew(iCenter));
						PgGeometry.getCenterOfElement(jCenter, vertices, elements[j].m_data);
						// Each vector runs from the centre of element i to the centre of element
						// j, so its tip marks the neighbour.
						vector[count].sub(jCenter, iCenter);
						count++;
					}
				}			
		 	}
		 } else { // VERTEX_BASED graph
		 	vf.setGlobalVectorColor(Color.pink);
			for(i = 0; i< m_numNodes; i++) {
				neigh = getNeighbours(i);
				for(j = 0; j < neigh.getSize(); j++) {
					jInd = neigh.getEntry(j);
					if(jInd > i) {
						points.setVertex(count, m_geom.getVertex(i));
						// Each vector runs from vertex i to its neighbour jInd.
						vector[count].sub(m_geom.getVertex(jInd), m_geom.getVertex(i));
						count++;
					}
				}
			}
		 }
		 points.setNumVertices(count);
		 return points;	
	 }

	/** Add a vector field to the underlying PgElementSet that
	 *  visualizes the graph by indicating for each node the vector
	 *  from the node to its parent node or if it is a root, its normal.
	 *  If the graph is not a tree a warning is issued and nothing is added.
	 */
	public void addVisualizingVectorField() {
		// A tree is required because the vectors follow getParent and isRoot.
		if(!m_isTree) {
		  	PsDebug.warning("graph is not a tree.");
			return;
		}
	 	final int dim = m_geom.getDimOfVertices();
		final PgVectorField vf = new PgVectorField( dim, m_basedOn);
		vf.setGeometry(m_geom);
		vf.setGlobalVectorSize(3.);
		vf.showIndividualMaterial(true);
		vf.setName(getName());
		if(m_basedOn == ELEMENT_BASED) {
			vf.setGlobalVectorColor(Color.blue);
		} else {	
			vf.setGlobalVectorColor(Color.red);
		}
		m_geom.addVectorField(vf);
		int i, parent;
	 	PdVector childCenter = new PdVector(dim);
	 	PdVector parentCenter = new PdVector(dim);
		final PdVector vecSub = new PdVector(dim);
 		for(i = 0; i< m_numNodes; i++) {
			parent = getParent(i);
 			// Non-root nodes point to their parent, and roots get their element or vertex normal.
 			// Isolated non-root nodes get no vector here.
 			if(parent >= 0) {
				if(m_basedOn == ELEMENT_BASED) {
		 			PgGeometry.getCenterOfElement(childCenter, m_geom.getVertices(), m_geom.getElement(i).m_data);
		 			PgGeometry.getCenterOfElement(parentCenter, m_geom.getVertices(), m_geom.getElement(parent).m_data);
					vecSub.sub(parentCenter, childCenter);
				} else {		 			
		 			vecSub.sub(m_geom.getVertex(parent), m_geom.getVertex(i));
				}
			vf.setVector(i, vecSub);
			} else if(isRoot(i)){
				if(m_basedOn == ELEMENT_BASED) {
			 		vf.setVector(i, m_geom.getElementNormal(i));
				} else {
					vf.setVector(i, m_geom.getVertexNormal(i));
				}
			}
		}
	}
}
