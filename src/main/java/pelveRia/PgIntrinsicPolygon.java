package pelveRia;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PgVertexStar;
import jvx.geom.PwBary;

/**
 *         <h3>Description</h3>
 *         PgIntrinsicPolygon is a class representing a discrete polygon drawn
 *         on a triangulated surface. The polygon vertices are also carrying
 *         intrinsic information about their location on the surface.
 */

public class PgIntrinsicPolygon extends PgPolygonOnElementSet {

  // Fields:

  /**
   * Contains the elements containing the polygon vertices.
   */
  protected PiVector m_elements = new PiVector();

  /**
   * Contains for each vertex v of the polygon the information about how the
   * element of v relates to its successor ele(v+1) on the surface. If >= 0 it
   * is the local index of the vertex of element(v) in terms of which
   * element(v+1) shares an edge with element(v). The value -1 indicates that
   * elemen(v+1)=element(v). -2 indicates that neither of this is fulfilled.
   */
  protected PiVector    m_locNeighbInd = new PiVector();

  /**
   * Contains for each vertex v of the polygon the information about how the
   * element of v+1 is its predecessor ele(v) in terms of the neigbours of
   * element(v+1) on the surface. If >= 0 it is the local index of the vertex
   * element(v) in the local enumeration of neighbours of element(v+1) in terms
   * of which element(v) shares an edge with element(v+1). The value -1 is
   * possible only with vertex 0 containing the information of its successor.
   * This indicates that elemen(0)=element(1). -2 indicates that neither of this
   * is fulfilled.
   */
  private PiVector m_backLocNeighbInd = new PiVector();

  // Constructors:

  /**
   * Construct a polygon with given geomtry object containing the patches on
   * which the polygon lies.
   * 
   * @param geom
   *          polygon geometry
   */
  public PgIntrinsicPolygon(PgElementSet geom) {
    super(geom);
    // init runs here only for this exact class, so a subclass can run it once its own construction
    // is done.
    if (this.getClass() == PgIntrinsicPolygon.class)
      this.init();
  }

  
  //---------------------------------------------------------------------------------
  // Get Methods  
  
  public PiVector getElements() {
	  return m_elements;
  }
  
  public PiVector getLocNeighbInd() {
	  return m_locNeighbInd;
  }
  
  public PiVector getBackLocNeighbInd() {
	 return m_backLocNeighbInd;
  }
  
  //---------------------------------------------------------------------------------
  // Set Methods
  
  /**
   * Set a maximum number for the allowed number of vertices. If the number of
   * currently held vertices exceeds the given number they are cropped.
   * 
   * @param maxNumVertices
   */
  public void setMaxNumVertices(int maxNumVertices) {
	  // The index arrays are resized before the superclass call, so m_numVertices below still
	  // holds the old vertex count.
	  m_elements.setSize(maxNumVertices);
	  m_locNeighbInd.setSize(maxNumVertices);
	  m_backLocNeighbInd.setSize(maxNumVertices);
	  // Only slots past the current vertex count are filled with -1, which marks them unset;
	  // existing entries are kept. When shrinking, this loop does nothing.
	  for (int v= m_numVertices; v<maxNumVertices; v++ ) {
		  m_locNeighbInd.m_data[v] = -1 ;
		  m_backLocNeighbInd.m_data[v] = -1 ;
		  m_elements.m_data[v] = -1 ;
	  }
    super.setMaxNumVertices(maxNumVertices);
  }

  /**
   * Set the coordinates for an existing vertex as a barycentric description.
   * 
   * @param vertInd
   *          index of the vertex to be set.
   * @param bary
   *          bary intrinsic description of vertex.
   * @param neighbInd
   * 	      local index of the vertex of element(v-1) in terms of which
   * 	      element(v) shares an edge with element(v-1)
   */
  public void setVertexIntrinsic(int vertInd, PdBary bary, int neighbInd) {
	  
	  // neighbInd = -1 means the vertex lies in the same element as its predecessor.
	  int e = bary.getElementInd();
	  if (e < 0) {
		  PsDebug.warning("No element index set in bary");
		  return;
	  }	
	  int backNeighbInd = -1;
	  // Auxilliary variable for element index.
	  int pe;
	  // Check validity of given values.
	  if (vertInd==0) { 
		  // The first vertex has no predecessor. Its own element is the reference, and neighbInd
		  // is forced to -1.
		  pe = e;
		  neighbInd = -1;
		  m_elements.m_data[0] = e;
	  }
	  else {
	  	pe = m_elements.m_data[vertInd-1];
	  }
	  // An element index of -1 is the unset marker written by setMaxNumVertices.
	  if (pe < 0) {
		  PsDebug.warning("Previous vertex not set.");
		  return;
	  } 
	  // A negative neighbInd is accepted only if the new vertex stays in the predecessor's
	  // element.
	  if (neighbInd < 0) { 
		  if (e != pe) {
			  PsDebug.warning("New vertex should lie in element "+pe);
			  return;
		  }
	  }
	  else {
		  PiVector neighbour = m_geom.getNeighbour(pe);
		  // ind is the position of e in the neighbour list of pe and must equal the given
		  // neighbInd.
		  int ind = neighbour.getIndexOf(e);
		  if (ind < 0) {
			  PsDebug.warning("Element"+pe+"is no neighbour of "+e);
			  return;
		  }
		  else if (ind != neighbInd) {
			  PsDebug.warning("Invalid local neighbour index "+neighbInd+", should be "+ind);
			  return;
		  }
		  // backNeighbInd is the reverse link, the position of pe in the neighbour list of e. It
		  // stays -1 when both vertices share an element.
		  backNeighbInd = m_geom.getNeighbour(e).getIndexOf(pe);
		  if (backNeighbInd < 0) {
			  PsDebug.warning("neighbours corrupt");
			  return;
		  }
	  }
	  // Set index for previous vertex.
	  if (vertInd>0) { 
		  // The forward link belongs to the predecessor, so vertex 0 never receives one.
		  m_locNeighbInd.m_data[vertInd-1] = neighbInd;
	  }
	  m_backLocNeighbInd.m_data[vertInd] = backNeighbInd;
	  m_elements.m_data[vertInd] = e;
	  // set coordinates
	  super.setVertexBary(vertInd, bary);
  }
  
  /**
   * Add a new vertex at the end of the vertex list.
   * 
   * @param bary
   *          barycentric description of the vertex and its element,
   */
  public void addVertexIntrinsic(PdBary bary) {
	  int numVertices = getNumVertices();
	  // The first vertex needs no adjacency check.
	  if (numVertices==0) {
		  addVertexIntrinsic(bary, -1);
		  return;
	  }
	  int e = bary.getElementInd();
	  if (e < 0) {
		  PsDebug.warning("No element index set in bary");
		  return;
	  }
	  // Auxilliary variable for element index.
	  int pe = m_elements.m_data[numVertices-1];
	  if (pe < 0) {
		  PsDebug.warning("Previous vertex not set.");
		  return;
	  } 
	  // if new vertex is in same element as previous, set it and return. 
	  if (e==pe) {
		  addVertexIntrinsic(bary, -1);
		  return;
	  }	 
	  // Check whether they are on an edge between previous and last element.
	  PdBary pBary = (PdBary) m_vertexBary[numVertices-1];
	  int pDim = pBary.getSize();
	  PiVector pNeighb = m_geom.getNeighbour(pe);
	  // A coordinate within BARYEPS of zero puts the previous vertex on the edge opposite corner
	  // i, which is shared with neighbour i.
	  for (int i=0; i<pDim; i++) {
		  if (pBary.m_data[i]<=BARYEPS&&pBary.m_data[i]>=-BARYEPS) {
			  if (pNeighb.m_data[i]==e) {
				  addVertexIntrinsic(bary, i);
				  return;
			  }
		  }
	  }
	  int dim = bary.getSize();
	  PiVector neighb = m_geom.getNeighbour(e);
	  // This is the same test from the new vertex's side: it lies on an edge it shares with pe.
	  for (int i=0; i<dim; i++) {
		  if (bary.m_data[i]<=BARYEPS&&bary.m_data[i]>=-BARYEPS) {
			  if (neighb.m_data[i]==pe) {
				  int j = pNeighb.getIndexOf(e);
				  if (j<0) {
					  PsDebug.warning("Invalid neighbours");
					  return;
				  }
				  addVertexIntrinsic(bary, j);
				  return;
			  }
		  }
	  }
	  // if they are not, get all relevant changes of elements via the vertex star
	  //    and add an according extra vertices via setVertexIntrinsic.
	  PgVertexStar star = new PgVertexStar();
  	  for (int i=0; i<dim; i++) {
  		  // A coordinate within BARYEPS of 1 puts the new vertex at corner i of e.
  		  if (bary.m_data[i]<=1.0+BARYEPS&&bary.m_data[i]>=1.0-BARYEPS) {
  			  // closest vertex to new vertex, first candidate for relevant vertex on path.
  			  int v = m_geom.getElement(e).m_data[i];
  			  int locInd = m_geom.getElement(e).getIndexOf(v);
  			  if (locInd >= 0) {
  				  // Get the new element when coming from the previous vertex.
  				  PdBary b = new PdBary(3);
  				  // A copy is passed because changeElementAtVertexStar overwrites the barycentric
  				  // description in place.
  				  b.copy(pBary);
  				  if (changeElementAtVertexStar(v, pe, e, b, star)) {
  					  addVertexIntrinsic(bary, -1);
  					  return;
  				  }
  			  }	    
  	      }
  	  }
  	  for (int i=0; i<pDim; i++) {
  		  // The previous vertex sits at a corner. The walk goes around that corner's star into e,
  		  // and then the new vertex is appended in e.
  		  if (pBary.m_data[i]<=1.0+BARYEPS&&pBary.m_data[i]>=1.0-BARYEPS) {
  			  int v =  m_geom.getElement(pe).m_data[i];
  			  if (changeElementAtVertexStar(v, pe, e, PdBary.copyNew(pBary), star)) {
  				  addVertexIntrinsic(bary, -1);
  				  return;
  			  }
  	      }
  	  }
  	  // if that fails, message
  	  PsDebug.warning("New vertex is not incident to the previous one");
  }
  
  /**
   * Adds a vertex at the end of the line with given barycentric coordinates on
   * given neighbouring location. 
   * 
   * @param bary
   *          barycentric coordinates of the new vertex.
   * @param locNeighbInd
   *          local index of vertex.
   * @return The index of the new vertex or -1 on error.
   */
  public int addVertexIntrinsic(PdBary bary, int locNeighbInd) {
	if (bary == null) {
      PsDebug.warning("missing argument");
      return -1;
    }
    // The vertex is added with zero coordinates. Its position comes from the barycentric
    // description set by setVertexIntrinsic.
    int ind = this.addVertex(new PdVector(3));
    // A vertex refused by setVertexIntrinsic keeps the unset element -1 and is dropped again.
    m_elements.m_data[ind] = -1;
    this.setVertexIntrinsic(ind, bary, locNeighbInd);
    if (m_elements.m_data[ind] < 0) {
      setNumVertices(ind);
      return -1;
    }
    return ind;
  }

	/**
	 * Adds a vertex at the end of the line. If the specified vertex belongs to
	 * the neighbourhood of the last vertex, it is used, otherwise the polygon is
	 * continued over the adjacent elements of a vertex star. This
	 * operation assumes a manifold.
	 * @param vertInd index of the new vertex.
	 * @param incidentElement optional element containing the new point
	 */
  public void addVertexIntrinsic(int vertInd, int incidentElement) {
	  int numVertices = getNumVertices();
	  // Auxilliary variable for element index.
	  int elementIndex; 
	  // For the first vertex, the given element is used, or else the first element found that
	  // contains vertInd.
	  if (numVertices==0) {
		  if (incidentElement < 0) {
			  elementIndex = getElementPerVertex(vertInd);
		  } else {
			  elementIndex = incidentElement;
		  }
	  }
	  else {
		  elementIndex = m_elements.m_data[numVertices-1];
		  // Once the polygon has vertices, the element of the last vertex is used and
		  // incidentElement is ignored.
		  incidentElement = -1; 
	  }
	  if (elementIndex < 0) {
		  PsDebug.warning("Previous vertex not set and no incident element given.");
		  return;
	  } 
	  // if new vertex is in the element of the previous vertex, add it with barycentric coordinates.
	  PiVector pElement = m_geom.getElement(elementIndex);
	  // ind is the local index of mesh vertex vertInd within the previous element.
	  int ind = pElement.getIndexOf(vertInd);
	  if ( ind>=0) {
		  addVertexIntrinsic(this.newVertexBary(elementIndex, ind), -1);
		  return;
	  }
	  if (numVertices==0) {
		  // If it was the very first vertex, there is nothing to worry about any more.
		  PsDebug.warning(vertInd+" is not an adjacent vertex of "+elementIndex);
		  return;
	  }
	  // Check whether they are on an edge between previous and last element.
	  PdBary pBary = (PdBary) m_vertexBary[numVertices-1];
	  int pDim = pBary.getSize();
	  PiVector pNeighb = m_geom.getNeighbour(elementIndex);
	  for (int i=0; i<pDim; i++) {
		  if (pBary.m_data[i]<=BARYEPS&&pBary.m_data[i]>=-BARYEPS) {
			  int e = pNeighb.m_data[i];
			  // A negative neighbour index means a boundary edge with no element across it.
			  if (e >= 0) {
				  int ind2 = m_geom.getElement(e).getIndexOf(vertInd);
				  if (ind2 >= 0) {
					  addVertexIntrinsic(this.newVertexBary(e, ind2), i); 
					  return;
				  }
			  }
		  }
	  }
	  // if they are not, get all relevant changes of elements via the vertex star 
	  //    and add an according extra vertices via setVertexIntrinsic.
	  PgVertexStar star = new PgVertexStar();
	  for (int i=0; i<pDim; i++) {
		  // The previous vertex sits at corner i. The elements of that corner's star are searched
		  // for one containing vertInd.
		  if (pBary.m_data[i]<=1.0+BARYEPS&&pBary.m_data[i]>=1.0-BARYEPS) {
			  int v = pElement.m_data[i];
			  star.makeVertexStar(m_geom, v, elementIndex);
			  PiVector elements = star.getElement();
			  int num = elements.getSize();
			  // check all elements of the star for one containing the new vertex.
			  for (int j=0; j<num; j++) {
				  int ind2 = m_geom.getElement(elements.m_data[j]).getIndexOf(vertInd);
				  if (ind2 >= 0) {
					  // Compute barycentric coord for new vertex in the found new element.
			  		  if (changeElementAtVertexStar(m_geom.getElement(
			  				  elementIndex).m_data[i], elementIndex, elements.m_data[j],  
					  		PdBary.copyNew(pBary), star)){
			  			  // This uses the single-argument overload, which works out the link to
			  			  // the predecessor again.
			  			  addVertexIntrinsic(this.newVertexBary(elements.m_data[j], ind2));
			  			  return;			  
			  		  }	    
			  	  }
			  }
		  }
	  }
	  // if that fails, message
	  PsDebug.warning("New vertex is not incident to the previous one");
  }
  
  /**
   * This is a linear scan over all elements. It returns the first element containing v, or -1 if
   * none does.
   */
  private int getElementPerVertex(int v){
	  int numElements= this.m_geom.getNumElements();
	  for (int e=0; e<numElements; e++) {
		  PiVector element = m_geom.getElement(e);
		  int size = element.getSize();
		  for (int i=0; i<size; i++) {
			  if (element.m_data[i] == v) return e;
		  }
	  }
	  return -1;
  }
  
  /**
   * Puts a line of vertices starting at the current one along the vertex star
   * of the vertex v, when coming from element pe and ending with the custom
   * element to which the last new vertex is added with given barycentric
   * coordinates.
   * @param v vertex to consider.
   * @param pe previous element index.
   * @param e target element index.
   * @param bary barycentric coordinates of the last vertex.
   * @param star star of the common vertex.
   */
  private boolean changeElementAtVertexStar(int v, int pe, int e, PdBary bary, PgVertexStar star) {
	  // The walk starts in pe, so bary must be expressed in pe.
	  if (bary.getElementInd() != pe) {
		  PsDebug.warning("Invalid element index in bary");
		  return false;
	  }
	  star.makeVertexStar(m_geom, v, pe);
	  PiVector starElements = star.getElement();
	  PiVector locVInd = star.getVertexLocInd();
	  // Check if given elements are part of the star vector.
	  int peInd = starElements.getIndexOf(pe);
	  // Both pe and e must belong to the star of v, or no vertex is added.
	  if (peInd<0) { 
		  return false;
	  }
	  int eInd = starElements.getIndexOf(e);
	  if (eInd<0) { 
		  return false;
	  }
	  // Check if we have to go backward or forward.
	  if (star.isClosed() || peInd < eInd) {
		  int dim = starElements.getSize();
		  // Each step crosses one edge and appends one vertex on it. bary is changed in place and
		  // reused for every step.
		  for (int i=peInd; i!=eInd; i=(i+1)%dim){
		  	// locVInd holds the local index of v in star element i. The step crosses the edge
		  	// opposite the next corner, for example local 0 gives edge 1. Triangles are assumed.
		  	int locInd = (locVInd.m_data[i]+1)%3;
		    PwBary.changeBarycentricOnEdge(m_geom, bary, locInd);
		    this.addVertexIntrinsic(bary, locInd);
		  }
		  return true;
	  }
	  else {
		  int dim = starElements.getSize();
		  for (int i=peInd; i!=eInd; i=(i-1+dim)%dim){
		  	// Going backward crosses the edge opposite the previous corner, for example local 0
		  	// gives edge 2.
		  	int locInd = (locVInd.m_data[i]+2)%3;
		    PwBary.changeBarycentricOnEdge(m_geom, bary, locInd);
		    this.addVertexIntrinsic(bary, locInd);
		  }
		  return true;
	  }  
  }
  
  /**
   * This builds the barycentric description of corner locVertInd of element, with that coordinate
   * set to 1. For example, locVertInd 2 sets index 2 to 1.
   */
  private PdBary newVertexBary(int element, int locVertInd){
	  PdBary bary = new PdBary(3);
	  bary.setElementInd(element);
	  bary.m_data[0] = 0;
	  bary.m_data[locVertInd] = 1;
	  return bary;
  } 
  
  /**
   * This computes the edge vector from vertex ind to vertex ind+1, so ind+1 must be an existing
   * vertex.
   */
  public void getEdgeBary(int ind, PdBaryDir edge) {
	  
	  PdBary v1 = this.getVertexBary(ind);
	  PdBary v2 = this.getVertexBary(ind+1);
	  // Both vertices are first expressed in one common element, using a tolerance of 1.0e-4. If
	  // that fails, edge is left unchanged.
	  if (!PwBary.makeCommonBaryDescription(m_geom, v1, v2, 1.0e-4)) {
		  PsDebug.warning("Error in intrinsic polygon: Vertices are not adjacent.");
		  return;
	  }
	  edge.sub(v2, v1);
  }
  
  
}
