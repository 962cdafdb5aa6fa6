package alriTia;

import java.awt.Color;
import java.util.Iterator;

import jv.geom.PgPolygonSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class is an implementation of PgPolygonSet which keeps a graph
 * and its drawing consistent.
 * 
 * Furthermore this class uses a Map to enable the mapping from Index to Node.
 */
public class PgGraphDrawing extends PgPolygonSet {

  private PuGraph m_graph;
  
  private BiMap<PuNode,Integer> vertexTable;  // Mapping from PuNode to Index

  public PgGraphDrawing(PuGraph g) {
      // Defaults to three-dimensional vertices.
      this(g, 3, 3, 0);
  }
  
  /** @param g PuGraph; graph to be drawn.
   * @param dim int; dimension of the vertices.
   * @param ambientSpace int; ambient space of the geometry.
   * @param ambientProjection int; ambient projection of the geometry.
   */
  public PgGraphDrawing(PuGraph g, int dim, int ambientSpace, int ambientProjection) {
      super(dim);
      m_graph = g;
      setName("FSTP Hyperbolic Graph");
      setAmbientSpace(ambientSpace);
      setAmbientProjection(ambientProjection);
	  vertexTable = new BiMap<PuNode, Integer>();
      // vertexTable must exist before this first update, which builds the node-to-index mapping.
      update(m_graph);
  }
  
  /**
   * Returns the index for the passed node.
   * @param n node
   * @return index for node n
   */
  public int getVertexIndexForNode(PuNode n){
	  Integer ind = vertexTable.get(n);
	  if(ind == null){
		  //No node for this index was found, so the passed node is not in the graph!
		  PsDebug.warning("Node "+n.getLabel()+" not in graph-drawing.");
		  // Callers must check for -1 before using the result as an array index.
		  return -1;
	  }
	  return ind.intValue();
  }
  
  /**
   * Returns the node with the passed index.
   * @param j index for node.
   * @return node with index j
   */
  public PuNode getNodeForVertexIndex(int j){
	  // Returns null, after a warning, when no node has index j.
	  PuNode n = vertexTable.getKey(j);
	  if(n == null){
		  //No node for this index was found!
		  PsDebug.warning("Vertex "+j+" has no corresponding node in the graph.");
	  }
	  return n;
  }
  
  /**
   * Method for updating the GraphDrawing, whenever the Graph changes.
   */
  public boolean update(Object event){
	  
	  //First of all we have to check whether there are new nodes
	  //Insert new ones, if there are no corrosponding nodes in vertex-node-list 
	  for(int i = 0; i < super.getNumVertices(); i++){
		  // After this loop every vertex index 0..n-1 has a node, labelled by its index.
		  if(vertexTable.getKey(i) == null){
			  //No node found for this vertex, so we add a new one
			  PuNode node = new PuNode(""+i);
			  m_graph.addNode(node);
			  vertexTable.put(node, i);
		  }
	  }
	  //Now we check for nodes which do not have a corresponding vertex anymore
	  Iterator<PuNode> nodes = m_graph.getNodeIterator();
	  PuNode n;
	  // This loop relies on the node iterator returning null when it is exhausted.
	  while((n=nodes.next()) != null){
		  // A node with no vertex index is dropped from both the graph and the table.
		  if(vertexTable.get(n)==null){
			  //No vertex corresponding to this node anymore, so remove it
			  m_graph.removeNode(n);
			  vertexTable.removeByKey(n);
		  }
	  }
	  
	  //Then, we split polygons with more than two vertices into single edges.
	  for(int j = 0; j<getNumPolygons(); j++){
		  PiVector p = getPolygon(j);
		  if(p.getSize() > 2){
			  // Example: polygon [4,7,9,2] adds edges (7,9) and (9,2) and is cut to (4,7). The
			  // appended pairs have size 2, so later passes leave them as they are.
			  for(int k = 1; k < p.getSize()-1; k++){
				  PiVector ps = new PiVector(p.getEntry(k), p.getEntry(k+1));
				  addPolygon(ps);
			  }
			  getPolygon(j).setSize(2);
		  }
	  }
	  
	  //Then, we check if the graph has the same topology as the drawing, what in this
	  //library is done by adding each polygon as edge in the graph.
	  for(int j = 0; j<getNumPolygons(); j++){
		  PiVector p = getPolygon(j);
		  // After the split every polygon has exactly two entries.
		  PuNode n1 = vertexTable.getKey(p.getEntry(0));
		  PuNode n2 = vertexTable.getKey(p.getEntry(1));
		  if(!m_graph.hasEdge(n1, n2)){
			  m_graph.addEdge(n1, n2);
		  }   
	  }
	  	  
	  //After this, we run through all edges and make sure each of them has a edge in this drawing.
	  Iterator<PiVector> edges = m_graph.getEdgeIterator();
	  while(edges.hasNext()){
		  PiVector e = edges.next();
		  // Graph node indices and vertex indices can differ, so each endpoint is mapped through
		  // vertexTable.
		  int i1 = vertexTable.get(m_graph.getNode(e.getEntry(0))).intValue();
		  int i2 = vertexTable.get(m_graph.getNode(e.getEntry(1))).intValue();
		  // The match uses equals on the whole vector.
		  if(!hasPolygon(new PiVector(i1, i2)))
			  m_graph.removeEdge(e.getEntry(0), e.getEntry(1));  
	  }
	  
	  //Finally, setting all the style options.
      showPolygons(true);
      setGlobalPolygonColor(Color.black);
      setGlobalPolygonSize(2);
      showVertices(true);
      setGlobalVertexColor(Color.red);
	  showVertexColors(true);
      setGlobalVertexSize(5);
      // Sized from the current vertex count so there is one entry per vertex, each with relative
      // size 1.
      PdVector vSizes = new PdVector(getNumVertices());
      vSizes.setConstant(1);
      showVertexSizes(true);
      this.setVertexSizes(vSizes);
      
	  // Events coming from the graph stop here and are not passed to super.update.
	  if(event== m_graph){
		  return true;
	  }
	  
	  return super.update(event);
  }
  
  /**
   * Returns true, if the polygonset has a polygon equal to p.
   * @param p polygon to search for
   * @return whether p is a polygon of this drawing
   */
  public boolean hasPolygon(PiVector p){
	  // Linear scan, so the edge check in update costs edges times polygons.
	  for(int i = 0; i < super.getNumPolygons(); i++)
		  if(super.getPolygon(i).equals(p))
			  return true;
	  return false;
  }
  
  /**
   * Returns a copy to the position of all vertices.
   * @return array of positions
   */
  public PdVector[] clonePositions(){
	  PdVector[] positions = new PdVector[getNumVertices()];
	  for(int i = 0; i < getNumVertices(); i++){
		  // Builds one new PdVector per vertex from its coordinate array.
		  positions[i] = new PdVector(getVertices()[i].m_data);
	  }
	  return positions;
  }

  /**
   * Removes the vertex with index ind from the point set, being indices or polygons updated.
   * Also removes the node corresponding to this vertex from the graph and removes
   * the entry from the vertex-table.
   * @param ind index of vertex that should be removed.
   * @return an array [0,..,n-1] of type int where element j gives new index j => index[j].
   */
  public int[] removeVertex(int ind){
      // The superclass removes the vertex first and returns the old-to-new index map.
      int[] indexList = super.removeVertex(ind);
      // The node is looked up while its table entry still exists; the next line removes that
      // entry.
      m_graph.removeNode(this.getNodeForVertexIndex(ind));
      // Example: removing vertex 2 of 5 gives indexList[3]=2 and indexList[4]=3. Ascending order
      // matters: index 2 is free before 3 moves into it, and 3 is free before 4 does.
      vertexTable.removeByValue(ind);
      //Now we have to update the vertexTable!
      for(int i =0; i<indexList.length; i++){	
    	//Here we go through the array gotten from removeVertex
    	//and check if there is actually an change necessary.
    	if(indexList[i] != i && i != ind){
    		//Remove the node corresponding to the "old index" i
    		PuNode n = vertexTable.removeByValue(i);
    		//Put in again with the new index
    		vertexTable.put(n, indexList[i]);
    	}
      }
      return indexList;
  }
  
  /**
   * Sets the number of vertices to a specified size. If numVertices is smaller than
   * the current number of vertices, the nodes corresponding
   * to the removed vertices are removed.
   * @param numVertices number of vertices.
   */
  public void setNumVertices(int numVertices) {
      // Nodes for the indices being cut off are removed while their table entries still exist,
      // before super shrinks the vertex array.
      if(numVertices < super.getNumVertices()){
          for(int i = numVertices; i < super.getNumVertices();i++){
              PuNode n = vertexTable.removeByValue(i);
              m_graph.removeNode(n);
          }
      }
      super.setNumVertices(numVertices);
  }

}
