package evbeVio;

/**
*  Class for the vertex on the front.
*  For non-cut edges it is sufficient to have a single frontVertex
*  at the end of each cut. For cut edges there are two vertices at the cut
*  on the front. These vertices or related as split vertices.
*  The vertices representing the neighbour cut edges are in a circular list
*  for each vertex. There can be one vertex or up to four vertices in the cycle.
*  
*/
public final class PuFrontVertex  {

  /** Pointer to previous vertex on the front. */
  protected PuFrontVertex m_previous;
  
  /** Pointer to next vertex on front. */
  protected PuFrontVertex m_next;

 /**
  * Pointer to next split vertex of this vertex/
  * The links of all attached split vertices are held in a circular list.	
  */
  protected PuFrontVertex m_split;	 

  /** Index of associated vertex at the geometry (edge).	*/	
  protected int m_index;
	
  /** Angle to previous front vertex (in upper half plane).	*/
  protected int m_angle;		
  
  /** Angle to next front vertex.	*/
  protected int m_frontAngle;		
	
  /** Key for this vertex to be sorted on front. */
  protected int m_key;						
  
  /**
  * Contains the edge numbers of the edges of additional faces which
  * have not yet been opened. This happens when a vertex of another 
  * edge of neighbour face appears on the front (e.g. corners of 
  * adjacent quads).
  * Edge i is associated to bit i.
  * Counting the bits yields the number of additional faces attached
  * with the currently treated face at this vertex of the front. 
  */
  protected int m_freeEdges;			

  /** Index of inncident face.	*/
  protected int m_incidentFaceIndex;

  /** Flag whether at boundary, i.e. along a cut.	*/
  protected boolean m_bIsBoundary;

  /** Index of this vertex on queue. */
  protected int m_queueIndex;


 /**		
  *  Basic method to create an instance of this vertex on the front. 
  *  @param  index: incoming index of referenced graph vertex.
  */
  public PuFrontVertex(int index) {
	  // A new vertex is unlinked: m_previous and m_next stay null until setLinked, and m_angle
	  // stays 0 until setAngle.
	  m_index        = index;
	  m_freeEdges    = 0;
	  m_frontAngle   = 0;
	  m_split        = null;
	  m_bIsBoundary  = false;
	  m_key          = 0;
  }
  
  /**	
   * Set angle of this vertex, considering also its split vertices
   * (linked with .m_split).
   * @param angle angle value in PI-units (0..32768).
   */
   protected void setAngle(int angle) {
	   m_angle = angle;
	   PuFrontVertex s = m_split;
	   // The walk stops at null when there is no split cycle, or on returning to this vertex once
	   // the cycle is closed.
	   while(s != null && s != this) {
		   s.m_angle = angle;
			s = s.m_split;
		} 
  }

  /**	
   * Get angle of this vertex.
   * @return Returns angle value in PI-units (0..32768).
   */
   public int getAngle() {
	   return -m_key;
  }
   
  /**	
   * Link two vertices at the front. 
   * This method changes the connectivity of the two vertices. Hereby
   * the involved vertices loose their forward/backward references to their
   * old neighbour vertices.
   */
  protected void setLinked(PuFrontVertex v)	{
   // Only these two references change. The old successor of this vertex and the old predecessor of
   // v still point here and must be relinked by the caller.
   m_next = v;
   v.m_previous = this;
  }
  
 /**	
  * Compute the key for this vertex which is placed in the priority queue.
  * The key is subject to the angle at the vertex and its two accociated
  * front vertices.
  * Computing the key for this vertex means also to compute the key
  * for each of its split-vertices.
  * A key of -1 marks a temporarily removed front vertex and is kept.
  */
  protected void computeKey() {
	// All split vertices share m_angle (see setAngle), so it is added once, plus every member's
	// front angle.
	int sum  = m_angle;
   sum += m_frontAngle;
   PuFrontVertex s;
   for(s = m_split; s != null && s != this; s = s.m_split)
     sum += s.m_frontAngle;
     // Set sum of all involved angles.
   s = m_split;
   // Each member's key is the sum minus its own front angle. Example: angle 100 and front angles
   // 10 and 20 give sum 130, with keys 120 and 110.
   if(m_key != -1) 
     m_key = sum - m_frontAngle;
     // Test key for temporarily removed front vertices.
   while(s != null && s != this) {
     if(s.m_key != -1)
       s.m_key = sum - s.m_frontAngle;
       // Test key for temporarily removed front vertices.
     s = s.m_split;
   }
  }

///////////////////////////////////////////////////////////////////////// //
// Special vertex front management.
///////////////////////////////////////////////////////////////////////// //

	/** 
	 * Create a new front vertex with index newVertex and insert it as
	 * the new successive front vertex at the back of this vertex.
	 * @return Returns pointer to new inserted vertex on front.
	 */
  protected PuFrontVertex insertNewVertex(int newVertex) {
   PuFrontVertex newFrontVertex = new PuFrontVertex(newVertex);

   // Must run before the next line, which overwrites m_next. m_next must be non-null here, because
   // setLinked dereferences its argument.
   newFrontVertex.setLinked(m_next);	// Fit to old successor.
   setLinked(newFrontVertex);		// Fit to this predecessor.

   return newFrontVertex;
  }

 	/** 
 	 * Insert a cloned split vertex of the given vertex newVertex 
 	 * (already present at the front) as the new successive
	 * front vertex at the back of this vertex.
	 * @param newVertex vertex after which new vertex is inserted 
	 * @return pointer to new inserted vertex on front.
	 */
  protected PuFrontVertex insertSplitVertex(PuFrontVertex newVertex) {
   // Saved because setLinked below overwrites m_next.
   PuFrontVertex oldSucc = m_next;
   // The clone joins newVertex's split cycle and shares its index, angle and free edges.
   PuFrontVertex newInstance = newVertex.split();
  
   setLinked(newInstance);
   // This reads newVertex.m_next before line 164 replaces it. Result: this, clone, old successor
   // of newVertex; then newVertex, old successor of this.
   newInstance.setLinked(newVertex.m_next);
   newVertex.setLinked(oldSucc);
    
   return newInstance;
  }

  /** Make a new split vertex (clone) of the current instance and add it to the split cycle.	*/
  private PuFrontVertex split() {
   PuFrontVertex newFrontVertex = new PuFrontVertex(m_index);

   newFrontVertex.m_freeEdges = m_freeEdges;
   newFrontVertex.m_angle     = m_angle;
   // A first split forms a two-member cycle. Otherwise the clone is inserted right after this
   // vertex in the existing cycle. m_key and m_frontAngle start at 0.
   if(m_split == null)
     newFrontVertex.m_split = this;	// Point back to this vertex.
   else
     newFrontVertex.m_split = m_split;
   m_split = newFrontVertex;
   return newFrontVertex;
  }

  /**	
   * Remove this vertex from the front list, by removing its 
   * forward- and backward-references.
   * Note that pointers to split vertices remain!
   * To finally free the vertex, call removeFromFrontLinks() after
   * this method.
   */
  protected void removeFromFront() {
   // Requires both neighbours to be present. The neighbours are joined directly, so the front
   // stays closed.
   m_previous.setLinked(m_next);
   m_previous = null;
   m_next     = null;
  }

 /**	
  * Delete a closed list of vertices and set all links to null. 
  */
  protected void deleteList() {
   PuFrontVertex vertex = this;
   PuFrontVertex next;

   // On a closed list, the loop ends on returning to the start, whose m_next was already cleared,
   // so every link is nulled.
   while(vertex.m_next != null)	{
     next          = vertex.m_next;
     vertex.m_next     = null;
     vertex.m_previous = null;
     vertex        = next;
   }
  }

/**	
  * Remove this front vertex from the front links. 
  * This is the case when used as a split front vertex which is not the last
  * vertex of the cycle of split vertices. The split vertices represent the
  * same vertex on the front, but each of them may be used for a small range 
  * of the front which is not used by the other split vertices.
  * This method must not be called for the last vertex among the list
  * of split vertices!
  */
  protected void removeFromFrontLinks() {
   if(m_split != null)	{				// Test at cut
     PuFrontVertex s = m_split;			// Begin a the start of cycle
     // If s points back here, the cycle has only two members. The survivor is left with a null
     // split, so it counts as an ordinary vertex.
     if(s.m_split != this) {	// Test for last member of cycle?
       // Put pointers to the modified cycle:
       PuFrontVertex s2;
       // Finds the member pointing to this vertex so it can bypass it. This vertex must be in the
       // cycle, or the loop never ends.
       for(s2 = s.m_split; s2.m_split != this; s2 = s2.m_split);
       s2.m_split = s;	// Set backward pointer.
     } 
     else
       s.m_split = null;
   }
   m_split = null;
  }


 /**	
  * Flip front at edge defined by new vertex newSplit.
  * Note: deleted vertices can not be used further, since
  * main neighbour field remains m_next!
  */
  public void flipFront(PuFrontVertex newSplit) {
   PuFrontVertex v     = m_previous;	// Begin at pred.
   PuFrontVertex oldV  = newSplit;
   // Saved before the loop overwrites it; newSplit receives it at the end.
   int incident    = v.m_incidentFaceIndex;		// Get face indices.
   boolean bBoundary = v.m_bIsBoundary;		//boundary face?
   
   // Walks backwards from the predecessor, reversing next and previous. The test against this
   // stops the walk if newSplit is never met.
   while(v!=newSplit && v != this)	// Flip front whole way back. 
   {
    // Each vertex takes the face data of its old predecessor, so after reversal every edge keeps
    // its face. Both reads must happen before m_previous is replaced below.
    v.m_incidentFaceIndex =  v.m_previous.m_incidentFaceIndex;	// Reverse orient ..
    v.m_bIsBoundary = v.m_previous.m_bIsBoundary;
    v.m_next = v.m_previous;
    v.m_previous = oldV;
    oldV = v;
    v = v.m_next;
   }
   // Flip first and last vertex where no nw is connected!
   v = newSplit.m_next;			// Backup next vertex.
   newSplit.m_next = m_previous;
   if(oldV == m_next) {		// 1st case: Just two vertices.
    m_incidentFaceIndex = newSplit.m_incidentFaceIndex;
    m_bIsBoundary = newSplit.m_bIsBoundary;
    m_previous = oldV;
    oldV.m_next = this;
    m_next = v;
    v.m_previous = this;
   } 
   else {				// 2nd case: At least three vertices.
    m_previous = v;
    v.m_next = this;
   }
   newSplit.m_incidentFaceIndex = incident;		// Set new face incidency.
   newSplit.m_bIsBoundary = bBoundary;
  }

}
