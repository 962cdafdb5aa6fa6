/*
 * Physical wrapper around a PgElementSet that keeps a per-edge table of vertex pairs, stored
 * lengths and engine states alongside the element set. The stored-edge getters and setEdgeLength
 * first call combinatoricHasChanged. If that reports a change, updateCombinatoric rebuilds the
 * table, carrying over length and state for edges that still exist and measuring new edges from
 * the current vertex positions. getEdgeLength scales the stored length by the edge's engine state,
 * which reset returns to 1. The element count and boundary array cached here are what
 * combinatoricHasChanged compares against.
 */
package brariZo.physical;

import brariZo.engine.PnEngine;

import jv.geom.PgBndPolygon;
import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PgPhysicalElementSet extends PgPhysicalGeometry {

 /**
  * Same object as the geometry handed to the superclass, kept with its element-set type;
  * setGeometry sets both together.
  */
 public PgElementSet  m_elementSet;
 /**
  * Vertex index pairs, one per stored edge; index i lines up with m_edgeLength[i] and
  * m_edgeEngineState[i].
  */
 protected PiVector m_edges[];
 protected int m_numEdges;
 /**
  * Length of each edge as measured when it first appeared, or as last set by setEdgeLength;
  * getEdgeLength multiplies it by the engine state.
  */
 protected double m_edgeLength[];
 /**
  * Per-edge factor applied to the stored length; it is 1.0 for a newly found edge and after reset.
  */
 protected double m_edgeEngineState[];
 /**
  * Element count at the last rebuild; a mismatch with the element set marks the combinatorics as
  * changed.
  */
 protected int	m_numberOfElements;
 /**
  * Boundary array seen at the last check, compared by reference rather than by contents.
  */
 protected PgBndPolygon m_boundary[];




 	/** 
	 * Create a PgPhysicalElementSet object and associates geom with it.
	 */
	public static PgPhysicalElementSet createPhysical( PgElementSet geom ) {
       	if (geom == null) {
            PsDebug.warning("Missing geometry.");
            return null;
        }
        PgPhysicalElementSet physGeom = null;
        physGeom = new PgPhysicalElementSet();
        physGeom.setGeometry(geom);
        return physGeom;
    }



	/**
     * PgPhysicalElementSet constructor with default geometry 
	 */
    public PgPhysicalElementSet() {
	super();
	// A default element set is installed when none has been set, so the edge methods have a
	// geometry to work on.
	if (m_elementSet == null)
	    setGeometry(new PgElementSet(3));
	// Only the exact class runs init here, so a subclass can call init itself after its own
	// construction.
	if (getClass() == PgPhysicalElementSet.class)
	    init();
    }

	/**
	 * PgPhysicalElementSet initialisation. 
	 */
    public void init() {
	super.init();

	m_edges = null;
	m_numEdges = 0;
	m_edgeLength = null;
	m_edgeEngineState = null;
	m_numberOfElements = 0;
	m_boundary = null;

    }

    /**
     * Sets the PgElementSet object to be associated with this PgPhysicalElementSet.
     * @param geom Geometry to be associated with this 
     * PgPhysicalElementSet object. If the provided gemeometry is not derived from
     * PgElementSet, then an error message is issued, but no exception thrown. 
     */
    public void setGeometry(PgPointSet geom) {
	// Null fails this check too, so a refused geometry never reaches the superclass and the two
	// geometry references cannot diverge.
	if (!(geom instanceof PgElementSet)) {
	    PsDebug.warning("Geometry must derive from PgElementSet");
	    return;
	}
	super.setGeometry(geom);
	m_elementSet = (PgElementSet) geom;
    }

    /**
     * Passes null to setGeometry, which rejects it with a warning.
     */
    public void removeGeometry() {
	setGeometry(null);
    }

    public boolean update(Object event) {

	// An event from the element set recomputes element normals and forwards an update as this
	// object, then also passes the original event to the superclass. Any other non-null event
	// stops with true; only null goes straight to the superclass.
	if (event == m_elementSet) {
	    m_elementSet.makeElementNormals();
	    super.update(this);
	} else if (event!=null)
	    return true;

	return super.update(event);
    }

public Object clone() {

	// The clone shares the element set, and its edge pairs go through PiVector.copyNew. Both
	// per-edge arrays are copied element by element, so changing the clone's lengths or states
	// leaves this object's arrays untouched.
	PgPhysicalElementSet newObject = (PgPhysicalElementSet) super.clone();

	newObject.m_numberOfElements = m_numberOfElements;

	newObject.m_elementSet = m_elementSet;

	newObject.m_numEdges = m_numEdges;

	if (m_edges == null){
		newObject.m_edges = null;
	}
	else{
		newObject.m_edges = PiVector.copyNew(m_edges);
	}

	if (m_edgeLength != null){
		newObject.m_edgeLength = new double[m_edgeLength.length];
		for (int i=0;i<m_edgeLength.length;i++){
			newObject.m_edgeLength[i] = m_edgeLength[i];
		}
	}
	else{
		newObject.m_edgeLength = null;
	}

	if (m_edgeEngineState != null){
		newObject.m_edgeEngineState = new double[m_edgeEngineState.length];
		for (int i=0;i<m_edgeEngineState.length;i++){
			newObject.m_edgeEngineState[i] = m_edgeEngineState[i];
		}
	}
	else{
		newObject.m_edgeEngineState = null;
	}

	return newObject;

}

    public void updateCombinatoric() {

	super.updateCombinatoric(); 

	// With no geometry or no vertices, all edge data is dropped while m_boundary keeps its last
	// value.
	if ((m_geometry == null) || (m_geometry.getNumVertices() == 0)) {
		m_edges = null;
		m_edgeLength = null;
		m_edgeEngineState = null;
		m_numEdges = 0;
		m_numberOfElements = 0;
		return;
	}

	m_numberOfElements = m_elementSet.getNumElements();

	m_boundary = m_elementSet.getBoundaries();

	PgEdgeStar newEdges[] = m_elementSet.makeEdgeStars();

	if (newEdges == null) {
		m_edges = null;
		m_numEdges = 0;
		m_edgeLength = null;
		m_edgeEngineState = null;
		return;
	}

	/*
	 * look if we can use the old data
	 */
	m_numEdges = newEdges.length;
	double newEdgeLength[] = new double[m_numEdges];
	double newEdgeEngineState[] = new double[m_numEdges];
	// minIndex skips old edges already matched at the front; it advances only when the match lands
	// exactly on it. Example: old and new both (0,1),(1,2),(2,0) — each new edge matches at
	// j=minIndex, which then becomes 1, 2, 3, so each search succeeds on its first comparison.
	int minIndex = 0;
	boolean found;
	PiVector piNewEdges[] = new PiVector[m_numEdges];
	for (int i=0;i<m_numEdges;i++){
	  piNewEdges[i] = new PiVector(newEdges[i].getVertexInd(0),newEdges[i].getVertexInd(1));
	  found = false;
	  if (m_edges != null) for (int j=minIndex;j<m_edges.length;j++){
		// Edges are undirected here: a new (a,b) matches a stored (b,a).
		if (((m_edges[j].m_data[0] == newEdges[i].getVertexInd(0)) && (m_edges[j].m_data[1] == newEdges[i].getVertexInd(1))) ||
			((m_edges[j].m_data[0] == newEdges[i].getVertexInd(1)) && (m_edges[j].m_data[1] == newEdges[i].getVertexInd(0)))) {
			found = true;
			newEdgeLength[i] = m_edgeLength[j];
			newEdgeEngineState[i] = m_edgeEngineState[j];
			if (j==minIndex) minIndex++;
			break;
		}
	  }
	  // An edge with no old match gets its current Euclidean length and engine state 1.0; e.g.
	  // vertices (0,0,0) and (3,4,0) give length 5.
	  if ( !found ){
	    PdVector vec1 = m_elementSet.getVertex(newEdges[i].getVertexInd(0));
		PdVector vec2 = m_elementSet.getVertex(newEdges[i].getVertexInd(1));
		PdVector dist = PdVector.subNew(vec2,vec1);
		newEdgeLength[i] = dist.length();
		newEdgeEngineState[i] = 1.0;
	  }
	}
	m_edges = piNewEdges;
	m_edgeLength = newEdgeLength;
	m_edgeEngineState = newEdgeEngineState;

	m_numberOfElements = m_elementSet.getNumElements();

}

public boolean combinatoricHasChanged() {

  // The boundary array is compared by reference and then stored, so this call itself updates
  // m_boundary; a second call after a boundary change no longer reports it.
  PgBndPolygon bp[] = m_elementSet.getBoundaries();

  boolean bound = false;
  if (bp != m_boundary) bound = true;
  m_boundary = bp;

  if ((m_elementSet.getNumElements() == m_numberOfElements) && !super.combinatoricHasChanged() && !bound) {

	return false;

  } else
	
	return true;
}

public void reset(){

  super.reset();

  // Every engine state returns to 1.0, so getEdgeLength gives the stored lengths unscaled; with no
  // edge table there is nothing to reset.
  if (m_edgeEngineState != null){
    for  (int i=0;i<m_edgeEngineState.length;i++){
      m_edgeEngineState[i] = 1.0;
    }
  } else 
    return ;
}

public int getNumStoredEdges(){
  // The table is rebuilt lazily here, so the count always reflects the current element set.
  if (combinatoricHasChanged()) updateCombinatoric();
  return m_numEdges;
}

public PiVector getStoredEdge(int index){
  if (combinatoricHasChanged()) updateCombinatoric();
  return m_edges[index];
}

public PiVector[] getStoredEdges(){
  if (combinatoricHasChanged()) updateCombinatoric();
  return m_edges;
}

public double getEdgeEngineState(int edgeIndex){
  // No rebuild check here, so the index refers to the table as of the last rebuild.
  return m_edgeEngineState[edgeIndex];
}

public void setEdgeEngineState(int edgeIndex, double state){
  m_edgeEngineState[edgeIndex] = state;
}

public double getEdgeLength(int edgeIndex){
  // A state of exactly 1 returns the stored length directly; otherwise it is scaled, e.g. length
  // 2.0 with state 0.5 gives 1.0.
  if (m_edgeEngineState[edgeIndex] == 1) return m_edgeLength[edgeIndex];
  else return (m_edgeLength[edgeIndex]*m_edgeEngineState[edgeIndex]);
}

public void setEdgeLength(int vertex1, int vertex2, double length){

	if (combinatoricHasChanged()) updateCombinatoric();

	int edgeIndex = -1;

	// Linear search in either vertex order; the condition edgeIndex<0 ends the loop at the first
	// match.
	for (int i=0;(edgeIndex<0)&&(i<m_numEdges);i++){
	  if (((m_edges[i].m_data[0] == vertex1) && (m_edges[i].m_data[1] == vertex2)) ||
		  ((m_edges[i].m_data[0] == vertex2) && (m_edges[i].m_data[1] == vertex1))){
	  	edgeIndex = i;
	  }
	}

	if (edgeIndex < 0){
		PsDebug.warning("edge ("+vertex1+","+vertex2+") does not exist in setEdgeLength()");
		return;
	}

	// Only the stored length changes; the engine state is untouched, so getEdgeLength still scales
	// the new value, and later rebuilds carry it over while the edge exists.
	m_edgeLength[edgeIndex] = length;

}

   public void setNumEngines(int numEngines) {

	// The first min(old, new) engines are kept and extra slots stay null; a count of 0 gives an
	// empty array, and a negative count makes the allocation throw NegativeArraySizeException.
	PnEngine newEngines[] = new PnEngine[numEngines];

	if (m_engines != null){
		for (int i=0;(i<m_engines.length) && (i<numEngines);i++){
			newEngines[i] = m_engines[i];
		}
	}

	m_engines = newEngines;

   }

   public int getNumEngines(){

	if (m_engines == null)
		return 0;

	else
	  return m_engines.length;

   }

   public void setNumElements(int numElements){
     // These forward to the element set without rebuilding the edge table; that happens on the
     // next call that checks combinatoricHasChanged.
     if (m_elementSet == null) return;
     m_elementSet.setNumElements(numElements);
   }

   public void setElement(int index, PiVector element){
     if (m_elementSet == null) return;
     m_elementSet.setElement(index,element);
   }

}
