package mineVik;

import dev.vecmath.PiDynVector;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgVertexStar;

/**
 * Covering of an element set, given by a matching across the edges
 * of each element, together with the resulting branch points and
 * their types.
 */
public class PgCovering{

/**
* Constant for representing errors in algorithm.
*/
public static final int ERROR = Integer.MAX_VALUE;

private PgElementSet m_geom; 

    
  private int m_symmetryOrder;  

    
  private PiVector[] m_matching;
   
   
  private PiVector m_branchPoints;
  private PiVector m_branchTypes;

//////////////////////Construktor/////////////////////////////////////////   

/**
* Construct a covering object for the given geometry and symmetry order.
*/
public PgCovering (PgElementSet geom, int symmetryOrder) {
  m_geom = geom;
  m_symmetryOrder = symmetryOrder;   			
  m_branchPoints = new PiVector();
  m_branchTypes = new PiVector();
  
  if(geom != null)	{
    // One vector of 3 entries per element, one entry per local neighbour edge.
    m_matching = PiVector.realloc(m_matching, geom.getNumElements(), 3);
  }
  
}       


//////////////////////Kopiermethoden//////////////////////////////////////
/**
* Reset branch points and reallocate the matching
* for the current geometry.
*/
public void reset() {
  m_branchPoints.setSize(0);
  m_branchTypes.setSize(0);
  if (m_geom!=null){
      m_matching = PiVector.realloc(m_matching, m_geom.getNumElements(), 3);
  }
  else{
      m_matching = null;
  }
}

/**
* Copy covering data in this object.
*/
public void copy(PgCovering cov) {
  if(cov == null)	{
    PsDebug.warning("Input covering is null.");
    return;
  }

  // Must precede setMatching, which sizes by m_geom and copies into the existing m_matching. A
  // different geometry reallocates it via reset. The same geometry keeps it as it is.
  setGeometry(cov.getGeometry());
  m_symmetryOrder = cov.m_symmetryOrder;
  setMatching(cov.getMatching(),cov.getBranchPoints(),cov.getBranchTypes());
}

/**
 * Construct a new PgCovering and copy the given covering to it.
 */
static public PgCovering copyNew(PgCovering cov) {
    if (cov == null) {
	PsDebug.warning("missing covering.");
	return null;
    }
    // Built on the same geometry, so setGeometry inside copy keeps the freshly allocated matching.
    PgCovering cov2 = new PgCovering(cov.getGeometry(),cov.getSymmetryOrder());
    cov2.copy(cov);
    return cov2;
}
    

//////////////////////Getter/Setter//////////////////////////////////////
/**
* Get symmetryOrder of subdivision.
* @return Returns symmetryOrder.
*/
public int getSymmetryOrder() {
  return m_symmetryOrder;
}

/**
* Set symmetryOrder of covering.
* @param symmetryOrder incoming value for symmetrie order.
*/
public void setSymmetryOrder(int symmetryOrder)	{
  m_symmetryOrder = symmetryOrder;
}


/**
* Get number of branchpoints.
*/
public int getNumBranchPoints() {
    return m_branchPoints.getSize();
}
  
/**
 * Get Vector containing the indices of branchpoints.
 */
public PiVector getBranchPoints() {
    return m_branchPoints;
}
      
/**
 * Set branch points.
 */
public void setBranchPoints(PiVector branchPoints, PiVector branchTypes) {
    setBranchPoints(branchPoints);
    setBranchTypes(branchTypes);
}

/**
 * Set branch points.
 */
public void setBranchPoints(PiVector branchPoints) {
    if(branchPoints==null){
	m_branchPoints.setSize(0);
	return;
    }
    m_branchPoints.setSize(branchPoints.getSize());
    m_branchPoints.copy(branchPoints);
}



/**
  * Get Vector containing types of branchpoints.
  */
public PiVector getBranchTypes() {
    return m_branchTypes;
}
      
/** 
* Returns type of branchpoint at vertex v. 
* If v is no branchpoint 0 is returnded. 
*/
public int getBranchType(int vertex) {
    int pos = m_branchPoints.getIndexOf(vertex);
    if(pos==-1){
	return 0;
    }
    else{
	// m_branchTypes is parallel to m_branchPoints, with the same position and the same size.
	return m_branchTypes.m_data[pos];
    }
}

/**
 * Set branch point types.
 */
public void setBranchTypes(PiVector branchTypes) {
    if(branchTypes==null){
	m_branchTypes.setSize(0);
	return;
    }
    m_branchTypes.setSize(branchTypes.getSize());
    m_branchTypes.copy(branchTypes);
}

/**
* Get geometry of covering.
*/
public PgElementSet getGeometry() {
  return m_geom;
}
  
/** 
 * Set geometry of covering.
 * @param geom incoming geometry: element set to which the covering
 * is adapted.
 */
public void setGeometry(PgElementSet geom) {
    // Rebinding to the same geometry keeps the matching and branch points. Any other geometry
    // clears them.
    if(m_geom == geom) return;

    m_geom = geom;
    if(geom == null) {
	m_matching = null;
	m_branchPoints.setSize(0);
	m_branchTypes.setSize(0);
    }
    else{ 
	reset();
    }
}
  
  /**
   * Get the matching of every element.
   * @return matching, the dimension is numElements x localNeighbourIndex
   */
  public PiVector[] getMatching() {
      return m_matching;
  }
  
  /**
   * Set a matching for the boundary by inserting it for every element.
   * @param matching the dimension is pointElement x localVertexIndex
   */
  public void setMatching(PiVector[] matching) {
      // Stores the given array itself and does not update the branch points.
      m_matching = matching;
  }
  
  /**
   * Set a matching for the boundary by inserting it for every element.
   * @param matching the dimension is pointElement x localVertexIndex
   */
  protected void setMatching(PiVector[] matching, PiVector branchPoints, PiVector branchTypes){
      if(matching == null) {
	  m_matching = null;
	  m_branchPoints.setSize(0);
	  m_branchTypes.setSize(0);
	  return;
      }
      int numE = m_geom.getNumElements(); 
      // A size mismatch leaves matching and branch points unchanged.
      if(matching.length != numE) { 
	  PsDebug.warning("Wrong size of matching.");
	  return;
      }
      if(m_matching == null) {
	  m_matching = PiVector.realloc(m_matching, numE, 3);
      }
      PiVector.copy(m_matching, 0, matching, 0, numE);

      if(branchPoints!=null && branchTypes!=null){	// use given branch points

	  	  m_branchPoints.setSize(branchPoints.getSize());
		  m_branchPoints.copy(branchPoints);
	  
		  m_branchTypes.setSize(branchTypes.getSize());
		  m_branchTypes.copy(branchTypes);
      }
      else{
	  updateBranchpoints();		//otherwise, i have to calculate them.
      }
  }

/**
 * Retrieves the matching for a certain edge.
 * @param elem the index of the element
 * @param locNeighbIdx the local index of the neighbour
 * @return the matching for that edge or ERROR
 */
public int getMatching(int elem, int locNeighbIdx){
  PiVector neigh = m_geom.getNeighbour(elem);
    if (neigh == null) {
	PsDebug.warning("Missing neighbour array!");
	return ERROR;
    }
    if (locNeighbIdx < 0 || locNeighbIdx>=neigh.getSize()){
	PsDebug.warning("Local neighbour index out of range!");
	return ERROR;
    }
    int ne=neigh.m_data[locNeighbIdx];
    // A boundary edge has no neighbour and therefore no matching.
    if (ne < 0)
	return ERROR;
    return m_matching[elem].m_data[locNeighbIdx];
}

/**
 * Set the matching for a certain edge in both neighbour elementes.
 */
public void setMatching(int elem, int locNeighbInd, int matching){
    PiVector neigh = m_geom.getNeighbour(elem);
    if (neigh == null){
	PsDebug.warning("Error in neighbour array!");
	return;
    }
    if (locNeighbInd < 0 || locNeighbInd>=neigh.getSize()){
	PsDebug.warning("Local neighbour index out of range!");
	return;
    }
    int ne=neigh.m_data[locNeighbInd];
    if (ne < 0){
	PsDebug.warning("Can't set a matching at the boundary!");
	return;
    }
    // The neighbour must list elem among its own neighbours; otherwise the index is -1.
    int nLocNeighbInd = m_geom.getNeighbour(ne).getIndexOf(elem);
    m_matching[elem].m_data[locNeighbInd] = matching;  
    // ERROR is stored on both sides. Any other value is negated for the opposite element, so 2
    // seen from elem is -2 seen from ne.
    if (matching==Integer.MAX_VALUE) {
	m_matching[ne].m_data[nLocNeighbInd] = matching;  
    }
    else{
	m_matching[ne].m_data[nLocNeighbInd] = -matching;  
    }
}

/**
 * Does modulo calculation on all entries in m_branchTypes
 * and removes branch entries with value 0.
 */
public void filterBranchPoints(int symmetryOrder){
    int num = m_branchPoints.getSize();

    int pos=0;
    // Compacts in place and keeps the order. Example with symmetryOrder 4: types 5 and 4 become 1
    // and 0, and the second entry is dropped.
    for(int i=0; i<num; i++){
	m_branchTypes.m_data[i] = PuMath.modulo(m_branchTypes.m_data[i],
						symmetryOrder);
	if(m_branchTypes.m_data[i]!=0){
	    m_branchTypes.m_data[pos]= m_branchTypes.m_data[i];
	    m_branchPoints.m_data[pos]= m_branchPoints.m_data[i];
	    pos++;
	}
    }
    m_branchPoints.setSize(pos);
    m_branchTypes.setSize(pos);
}


 
//////////////////////Hilfsroutinen//////////////////////////////////////
 /**
  * Fills the arrays branchpoints und branchtypes with the necessary data
  */
public int updateBranchpoints() {
	
    // Returns -1 without a matching; otherwise it returns the number of branch points found.
    if(m_matching == null){
	m_branchPoints.setSize(0);
	m_branchTypes.setSize(0);
	return -1;
    }

    PiDynVector branchPoints = new PiDynVector(0);
    PiDynVector branchTypes = new PiDynVector(0);

    int index, v;
    int numVertices = m_geom.getNumVertices();
	
    // for each vertex
    PiVector elementPerVertex = PgVertexStar.getElementPerVertex(m_geom);
    for (v=0; v<numVertices; v++){
	index = calcIndex(v,elementPerVertex.m_data[v]);
	// Vertices with an open star (ERROR) or index 0 are not branch points.
	if(index!=0 && index != ERROR){
	    branchPoints.appendEntry(v);
	    branchTypes.appendEntry(index);
	}
    }
    // create local main vertices data field
    int size=branchPoints.getSize();
    m_branchPoints.setSize(size);
    m_branchTypes.setSize(size);
    for (int i=0;i<size;i++) {
	m_branchPoints.setEntry(i,branchPoints.getEntry(i));
	m_branchTypes.setEntry(i,branchTypes.getEntry(i));
    }
    return size;
}
//////////////////////Hilfsroutinen Map//////////////////////////////////////


/**
 * Delta updateBranchpoints() make it faster.
 * Updates m_branchPoints and m_branchTypes.
 */
public void updateBranchpoint(int v, int element){
    int index = calcIndex(v, element);  
    
    int pos = m_branchPoints.getIndexOf(v);
    if(pos==-1){
	if(index != 0 && index != ERROR){
	    m_branchPoints.addEntry(v);
	    m_branchTypes.addEntry(index);
	}
    }
    else{
	if(index != 0 && index != ERROR){

		  getBranchTypes().m_data[pos] = index;

	}
	else{
	    // Removal moves the last entry into the freed slot, so order is not kept, but both vectors
	    // stay parallel.
	    m_branchPoints.m_data[pos] =
		m_branchPoints.getLastEntry();
	    m_branchTypes.m_data[pos] =
		m_branchTypes.getLastEntry();
	    int old_size = getNumBranchPoints();
	    m_branchPoints.setSize(old_size-1);
	    m_branchTypes.setSize(old_size-1);
	}
    }
}

/**
 * calculates the covering index of the vertex contained in element
 */
public int calcIndex(int v, int e) {
    	
    	 PgVertexStar star = new  PgVertexStar();
         star.makeVertexStar(m_geom, v, e);

    	
    int r=0, j, idOfV;
    // Only a closed star around v has an index, so boundary vertices yield ERROR.
    if(!star.isClosed())
	return ERROR;	// error, no closed environment

    PiVector elements = star.getElement();
    PiVector locInd = star.getVertexLocInd();
    int starSize = elements.getSize();
    for(j=0; j<starSize; j++){
	PiVector elem = m_geom.getElement(elements.m_data[j]);
	idOfV = locInd.m_data[j];
	int elSize = elem.getSize();
	// Uses the edge two positions before v's local index. For a triangle: local 0 gives edge 1,
	// local 1 gives edge 2, and local 2 gives edge 0.
	r += getMatching(elements.m_data[j],(elSize+idOfV-2)%elSize);
    }
    // Symmetry order 0 returns the raw sum without reduction.
    return m_symmetryOrder==0 ? r : PuMath.modulo(r, m_symmetryOrder);
}

}
