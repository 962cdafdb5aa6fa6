package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PuCleanMesh;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.project.PjWorkshop;

/**
 * Class: PwIdentify.
 *  jvx.geom.PwIdentify identifies designated vertices or edges in a
 *  geometry's mesh.
 */
public class PwIdentify extends PjWorkshop {

//  --------------------------------------------------------------
//  --------------------------- Fields ---------------------------
//  --------------------------------------------------------------

	static Class ownClass;

//  --------------------------------------------------------------
//  ------------------------- Constructors -----------------------
//  --------------------------------------------------------------

    /**
     * Standard Constructor, called.
     */
    public PwIdentify() {
        // Runs init() only when the runtime class is exactly PwIdentify; a subclass instance skips
        // it here. The looked-up class is cached in ownClass after the first construction.
        super(PsConfig.getMessage(51066));
        Class thisClass = getClass();
		Class loaded= ownClass;
		if(loaded==null) {
		  try { loaded = Class.forName("jvx.geom.PwIdentify");} 
		  catch (ClassNotFoundException e) {
			 throw new NoClassDefFoundError(e.getMessage());
		  }
		  ownClass = loaded;
		}
        if (thisClass == loaded) {
           init();
        }
    }


    public void reset() {
        super.reset();
        // Restores the geometry from m_geomSave, undoing any identification applied since.
        m_geom.copy(m_geomSave);
        update(this);
    }


    public void close() {
        // Clears the preview tags before closing so they do not stay on the geometry.
        removeMarks(m_geom);
        update(this);
        super.close();
    }


    public void ok() {
        close();
    }
    

//  --------------------------------------------------------------
//  ----------------------- Interface Methods --------------------
//  --------------------------------------------------------------

 
	/**
	 * Mark all flat edges (e.g., edges whose adjacent polygons all
	 * form exterior angles less than the angular tolerance eps). The
	 * flat edge tag is element tag 2.
	 * @param eps tolerance for angles.
	 * @return number of marked edges, -1 on error (mesh not an element set).
	 */	
	protected int markFlatEdges(double eps) {
		if(!(m_geom instanceof PgElementSet)) {
			PsDebug.warning("geometry must be an element set");
			return -1;
		}
		return markFlatEdges((PgElementSet)m_geom, eps);
 	}
    
	/**
	 * Mark all flat edges (e.g., edges whose adjacent polygons all
	 * form exterior angles less than the angular tolerance eps). The
	 * flat edge tag is element tag 2.
	 * @param geom geometry to be cleaned (must be an element set) 
	 * @param eps tolerance for angles.
	 * @return number of marked edges.
	 */
	public static int markFlatEdges(PgElementSet geom, double eps) {
		if (geom == null) return 0;
        
        // Clears tags 1 and 2 first, so the tag-2 count at the end covers only this pass.
        removeMarks(geom);

		// Get and initialize.
		int noe= geom.getNumElements();
		PiVector element[]= geom.getElements();
		PiVector neighbour[]= geom.getNeighbours();
		// Normals are needed for the angle test below.
		if (!geom.hasElementNormals()) geom.makeElementNormals();
		PdVector normal[]= geom.getElementNormals();
		PiVector newPos = new PiVector(noe);
		for (int i= 0; i < noe; i++)
			newPos.setEntry(i, i);
			
		// Compute new polygonal structure.
		int len, neighElem;
		double angle;
		int i, j;
		for (i = 0; i < noe; i++) {
			if (!geom.hasTagElement(i, 2)) {
				len = element[i].getSize();
				for (j = 0; j < len; j++) {
					neighElem = neighbour[i].getEntry(j);
					// Each pair is visited once, from its lower index. A boundary entry of -1 is
					// never at least i, so boundary edges are skipped. A neighbour already tagged
					// 2 is taken.
					if (neighElem >= i && !geom.hasTagElement(neighElem, 2)) {
						angle = PdVector.angle(normal[i], normal[neighElem]);
						if (Math.abs(angle) > eps) continue; // angle is not sufficiently flat
						// Both elements get tag 1 as the visible mark. The neighbour also gets tag
						// 2 so it is counted and never paired again. The break limits element i to
						// one pair, so each element is in at most one marked pair.
						geom.setTagElement(i, 1);
						geom.setTagElement(neighElem, 1);
						geom.setTagElement(neighElem, 2);
						break;
					}
				}
			} // if not yet flat
		} // for i

		// Count and clear all flat edge tags.
        int numRemovedElements= 0;
		// Tag 2 is counted and then cleared, leaving only tag 1. The count equals the number of
		// marked pairs.
		for (i = 0; i < noe; i++) {
			if (geom.hasTagElement(i, 2)) {
                geom.clearTagElement(i,2);	
				++numRemovedElements;
			}
		}
		return numRemovedElements;
	}

	/**
	 * Identify all flat edges (e.g., edges whose adjacent polygons all
	 * form exterior angles less than the angular tolerance eps). 
	 * @param eps tolerance for angles.
	 * @return number of removed edges, -1 on error (mesh not an element set).
	 */	
	protected int identifyFlatEdges(double eps) {
		if(!(m_geom instanceof PgElementSet)) {
			PsDebug.warning("geometry must be an element set");
			return -1;
		}
		return identifyFlatEdges((PgElementSet)m_geom, eps);
 	}
    
	/**
	 * Identify all flat edges (e.g., edges whose adjacent polygons all
	 * form exterior angles less than the angular tolerance eps).
	 * @param geom geometry to be cleaned (must be an element set) 
	 * @param eps tolerance for angles.
	 * @return number of removed edges.
	 */
	public static int identifyFlatEdges(PgElementSet geom, double eps) {
		if (geom == null) return 0;
        
        // Clears tags 1 and 2, so the tag 2 set below marks only the elements merged in this pass.
        removeMarks(geom);

		// Get and initialize.
		int noe= geom.getNumElements();
		PiVector element[]= geom.getElements();
		PiVector neighbour[]= geom.getNeighbours();
		if (!geom.hasElementNormals()) geom.makeElementNormals();
		PdVector normal[]= geom.getElementNormals();
		PiVector newPos = new PiVector(noe);
		for (int i= 0; i < noe; i++)
			newPos.setEntry(i, i);
			
		// Compute new polygonal structure.
		int len, neighElem, oppLocInd, neighLen, newLen, indSrc;
		double angle;
		int i, j, k;
		for (i = 0; i < noe; i++) {
			if (!geom.hasTagElement(i, 2)) {
				len = element[i].getSize();
				for (j = 0; j < len; j++) {
					neighElem = neighbour[i].getEntry(j);
					if (neighElem >= i && !geom.hasTagElement(neighElem, 2)) {
						angle = PdVector.angle(normal[i], normal[neighElem]);
						if (Math.abs(angle) > eps) continue; // angle is not sufficiently flat
						// Local index of the opposite vertex in the neighbour polygon.
						oppLocInd = geom.getOppVertexLocInd(i, j);
						neighLen = element[neighElem].getSize();
						// The two shared vertices are counted once. Two triangles give a
						// quadrilateral: 3 + 3 - 2 = 4.
						newLen = len + neighLen - 2;
						PiVector link= new PiVector(newLen);
						PiVector linkNeigh= new PiVector(newLen);
						// Both polygons are assumed to have the same orientation.
						boolean bSameOrient= true;
						if (bSameOrient) {
							for (k = 0; k < len; k++) {
								// Starts at vertex j+2 and ends at j+1, so the shared edge lies
								// between the last and first entries. For triangle (a,b,c) with
								// j=0 this gives c, a, b.
								indSrc= (j + 2 + k) % len;
								// Vertices of the initial polygon come first.
								link.setEntry(k, element[i].getEntry(indSrc));
								linkNeigh.setEntry(k, neighbour[i].getEntry(indSrc));
							} // for
							for (k = 0; k < neighLen - 2; k++) {
								// Remaining vertices of neighbor polygon are appended.
								link.setEntry(len + k, element[neighElem].getEntry((oppLocInd + 3 + k) % neighLen));
								// Neighbours taken from the neighbor polygon.
								linkNeigh.setEntry(len + k - 2, neighbour[neighElem].getEntry((oppLocInd + 1 + k) % neighLen));
							}
							// The two closing edges: neighbour's edge from its opposite vertex to
							// the shared vertex, and element i's edge after the shared edge.
							linkNeigh.setEntry(newLen - 2, neighbour[neighElem].getEntry((oppLocInd - 1 + neighLen) % neighLen));
							linkNeigh.setEntry(newLen - 1, neighbour[i].getEntry((j + 1) % len)); // general neighbor
						} // if
						// Element i survives as the merged polygon. The break below lets it absorb
						// only one neighbour per pass.
						geom.setElement(i, link);
						// References to the absorbed neighbour are redirected to i in the pass
						// below.
						newPos.setEntry(neighElem, i);
						geom.setNeighbour(i, linkNeigh);
						geom.setTagElement(neighElem, 2);
						break;
					}
				}
			} // if not yet merged
		} // for i

		// Redirect neighbour entries and count marked elements.
        int numRemovedElements= 0;
		for (i = 0; i < noe; i++) {
			if (!geom.hasTagElement(i, 2)) {
				// Correct neighbour entries of neighbours of triangle to be deleted:
				len = element[i].getSize();
				for (j = 0; j < len; j++) {
					neighElem = neighbour[i].getEntry(j);
					// A boundary entry of -1 has no newPos entry and is kept.
					if (neighElem != -1)
						neighbour[i].setEntry(j, newPos.getEntry(neighElem));
				}
			} else {
				// Removed elements lose all adjacency before deletion.
				neighbour[i].setConstant(-1);
				++numRemovedElements;
			}
		}

		// Delete Marked Elements.
		geom.removeMarkedElements();
		geom.assureDimOfElements();
		return numRemovedElements;
	}    


	/**
	 * Identify all flat regions of the mesh (e.g., vertices with a closed
	 * vertex star whose Gaussian curvature is at most eps in absolute value). 
	 * @param eps tolerance for the Gaussian curvature.
	 * @return number of removed elements, -1 on error (mesh not an element set).
	 */	
	protected int identifyFlatRegions(double eps) {
		if(!(m_geom instanceof PgElementSet)) {
			PsDebug.warning("geometry must be an element set");
			return -1;
		}
		return identifyFlatRegions((PgElementSet)m_geom, eps);
 	}
    

	/**
	 * Identify all flat regions of the mesh (e.g., vertices with a closed
	 * vertex star whose Gaussian curvature is at most eps in absolute value). 
	 * @param geom geometry to be cleaned (must be an element set)
	 * @param eps tolerance for the Gaussian curvature.
	 * @return number of removed elements.
	 */
	public static int identifyFlatRegions(PgElementSet geom, double eps) {
		if (geom == null) return 0;
		// The vertex-star test below assumes triangles.
		if (geom.getDimOfElements()!=3) {
			PsDebug.error("Geometry must be triangulated");
			return 0;
		}
        
		// Get and initialize.
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		PiVector element[] = geom.getElements();
		PiVector neighbour[] = geom.getNeighbours();
		PiVector link[] = new PiVector[noe];

		final int FLATTENED = 1;
		final int FLAT_INIT = 0;
		PiVector vertexStatus = new PiVector(nov);
		vertexStatus.setConstant(FLAT_INIT);
		PiVector elemNewRef = new PiVector(noe);
		for (int i= 0; i < noe; i++) elemNewRef.setEntry(i, i);
		PdVector gauss= new PdVector(nov);
		PwCurvature.getGaussCurvature(geom, gauss);
		PgVertexStar star = new PgVertexStar();  // used to get link and element of vertex star.

		// Compute new polygonal structure.
		int len, neighElem;
		int i, j, k;
		for ( i = 0; i < noe; i++) {
			if (!geom.hasTagElement(i, 2)) {
				len = element[i].getSize();
				for (j = 0; j < len; j++) {					
					// These are the two edges meeting at vertex j. If either is a boundary edge,
					// the vertex star cannot be closed. For j=0, len=3 this checks entries 1 and
					// 2.
					if (neighbour[i].getEntry((j - 2+len)%len) == -1 ||
					    neighbour[i].getEntry((j - 1+len)%len) == -1 ) continue;
					int vertInd= element[i].getEntry(j);
					// A vertex used as a centre, or lying on a chosen link, cannot become a centre
					// again.
					if (vertexStatus.getEntry(vertInd) == FLATTENED) continue;

					// construct vertex star
					star.makeVertexStar(geom, vertInd, i);
					// Written as a negation, so a NaN curvature also passes.
					if (star.isClosed() && !(Math.abs(gauss.getEntry(vertInd)) > eps)) {
						// Cloned because star is rebuilt for each later vertex.
						link[i] = (PiVector)star.getLink().clone();
						int sizeLink= link[i].getSize();
						for (k=0; k<sizeLink; k++) 
							vertexStatus.setEntry(link[i].getEntry(k), FLATTENED);
						vertexStatus.setEntry(vertInd, FLATTENED);
						PiVector elem= star.getElement();
						int sizeElem= elem.getSize();
						for (k=0; k<sizeElem; k++) {
							int currElem= elem.getEntry(k);
							geom.setTagElement(currElem, 2);
							elemNewRef.setEntry(currElem, i);
						}
						// Element i starts the star and is kept. At line 345 it is replaced by the
						// link polygon, so n star triangles become one n-gon. An interior vertex
						// with 6 triangles gives a hexagon and removes 5.
						geom.clearTagElement(i,2);
						break;
					}
				} // for j
			} // if vertex star to be removed
		} // for i
        geom.setDimOfElements(-1);

        // Delete Marked Elements.
        int numRemovedElements= 0;
		for (i = 0; i < noe; i++) {
			if (!geom.hasTagElement(i, 2)) {
				// Correct neighbour entries of neighbours of triangle to be deleted:
				len = element[i].getSize();
				for (j = 0; j < len; j++) {
					neighElem = neighbour[i].getEntry(j);
					if (neighElem != -1)
						neighbour[i].setEntry(j, elemNewRef.getEntry(neighElem));
				}
				// Neighbour entries set above are rebuilt by makeNeighbour once removal is done.
				if (link[i] != null) geom.setElement(i, link[i]);
			} else {
				++numRemovedElements;
			}
		}
		geom.removeMarkedElements();
		geom.assureDimOfElements();
		geom.makeNeighbour();
		return numRemovedElements;
	}        
      

	/**
	 * Mark all flat regions (e.g., vertices with a closed vertex star whose
	 * Gaussian curvature is at most eps in absolute value). The vertex
	 * tag is tag 1.
	 * @param eps tolerance for the Gaussian curvature.
	 * @return number of elements marked for removal, -1 on error (mesh not an element set).
	 */	
	protected int markFlatRegions(double eps) {
		if(!(m_geom instanceof PgElementSet)) {
			PsDebug.warning("geometry must be an element set");
			return -1;
		}
		return markFlatRegions((PgElementSet)m_geom, eps);
 	}
    
	/**
	 * Mark all flat regions (e.g., vertices with a closed vertex star whose
	 * Gaussian curvature is at most eps in absolute value). The vertex
	 * tag is tag 1.
	 * @param geom geometry to be cleaned (must be an element set)
	 * @param eps tolerance for the Gaussian curvature.
	 * @return number of elements marked for removal.
	 */
	public static int markFlatRegions(PgElementSet geom, double eps) {
		if (geom == null) return 0;
        
        removeMarks(geom);

		// Get and initialize.
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		PiVector element[] = geom.getElements();
		PiVector neighbour[] = geom.getNeighbours();
		PiVector link[] = new PiVector[noe];

		final int FLATTENED = 1;
		final int FLAT_INIT = 0;
		PiVector vertexStatus = new PiVector(nov);
		vertexStatus.setConstant(FLAT_INIT);
		PdVector gauss= new PdVector(nov);
		PwCurvature.getGaussCurvature(geom, gauss);
		PgVertexStar star = new PgVertexStar();  // used to get link and element of vertex star.

		// Mark vertex stars.
		int len;
		int i, j, k;
		for ( i = 0; i < noe; i++) {
			if (!geom.hasTagElement(i, 2)) {
				len = element[i].getSize();
				for (j = 0; j < len; j++) {					
					if (neighbour[i].getEntry((j - 2+len)%len) == -1 ||
					    neighbour[i].getEntry((j - 1+len)%len) == -1 ) continue;
					int vertInd= element[i].getEntry(j);
					if (vertexStatus.getEntry(vertInd) == FLATTENED) continue;

					// construct vertex star
					star.makeVertexStar(geom, vertInd, i);
					// Same selection as identifyFlatRegions, so the count below matches what it
					// would remove for the same eps. Here no triangle check is made.
					if (star.isClosed() && !(Math.abs(gauss.getEntry(vertInd)) > eps)) {
						geom.setTagVertex(vertInd,1);
						link[i] = star.getLink();
						int sizeLink= link[i].getSize();
						for (k=0; k<sizeLink; k++) 
							vertexStatus.setEntry(link[i].getEntry(k), FLATTENED);
						vertexStatus.setEntry(vertInd, FLATTENED);
						PiVector elem= star.getElement();
						int sizeElem= elem.getSize();
						for (k=0; k<sizeElem; k++) {
							int currElem= elem.getEntry(k);
							geom.setTagElement(currElem, 2);
							geom.setTagElement(currElem, 1);
						}
						// The kept element is left unmarked. Only the elements that would be
						// removed show tag 1.
						geom.clearTagElement(i,2);
						geom.clearTagElement(i,1);
						break;
					}
				} // for j
			} // if vertex star to be removed
		} // for i

		// Check for number of marked elements.
        int numRemovedElements= 0;
		for (i = 0; i < noe; i++) {
			if (geom.hasTagElement(i, 2)) {
                geom.clearTagElement(i,2);	
				++numRemovedElements;
			}
		}
		return numRemovedElements;
	}        


   
	/**
	  * Identify vertices within a distance eps in absolute value.
	  * @param eps tolerance for which vertices are identified.
	  */
	protected int identifyVertices(double eps) {
		return (PuCleanMesh.identifyVertices((PgPointSet)m_geom, eps, true));
	}
	
	
	/**
	  * Mark vertices within a distance eps in absolute value.
	  * @param eps tolerance for which vertices are identified.
	  */
	public void markVertices(double eps) {
		markVertices((PgPointSet)m_geom,eps);
	}

  	public static void markVertices(PgPointSet geom, double eps) {
  		if(geom==null || geom.getNumVertices()==0)
  			return;
  			
  		//  sort vertices by their height along the bounding box diagonal
        PdVector [] bndbox= geom.getAmbientBounds();
        if (bndbox == null) return;

        int dim= geom.getDimOfVertices();
        int nov= geom.getNumVertices();
        PdVector vertex []= geom.getVertices();
        int newPos []= new int[nov];
        int index []= new int[nov];
        PdVector diag= PdVector.subNew(bndbox[1], bndbox[0]);
        diag.setLength(1.);
        double [] height= new double[nov];
        int i, j;
        for (i=0; i < nov; i++) {
        	newPos[i]= i;
        	height[i]= PdVector.dot(diag, vertex[i]);
        }
        // The scan below relies on index ordering vertices by increasing height.
        PuMath.heapsort(nov, height, index);
        int cnt;
        for (i=0; i<nov; i++) {
        	// Only vertices not yet mapped act as representatives, so a duplicate is mapped to a
        	// representative rather than to another duplicate.
        	if (newPos[index[i]] == index[i]) { // vertex i is not identified
				for (j=i+1; j<nov; j++) {
					if (height[index[j]] > height[index[i]]+eps) break; // no overlap possible anymore
					// Coincidence is a per-coordinate test: every coordinate differs by at most
					// eps. It is not a Euclidean distance.
					for (cnt=0; cnt<dim; cnt++) {
						if (Math.abs(vertex[index[i]].m_data[cnt] - vertex[index[j]].m_data[cnt]) > eps) break;
					}
					if (cnt == dim) { // vertex j coincides with vertex i
						newPos[index[j]]= index[i];
					}
				} //for j
        	} // if i==newPos
        } // for i

        // Mark identified vertices.
		removeMarks(geom);
		// Both the duplicate and its representative get vertex tag 1.
		for (i=0; i < nov; i++) {
			if(newPos[i]!=i) {		
			    geom.setTagVertex(i,1);
			    geom.setTagVertex(newPos[i],1);
  		    }
		}
    }  
    
    /** 
     * Remove marks from current geometry.
     */
    public void removeMarks(){
    	removeMarks(m_geom);
    }
        

    /** 
     * Remove marks from geometry.
     * @param geom geometry for which marks are removed.
     */
    public static void removeMarks(PgGeometry geom){
    	if(geom==null)
    		return;
    	// Two separate checks, not else-if, so a geometry matching both has vertex and element
    	// tags cleared.
    	if(geom instanceof PgPointSet) {
    		PgPointSet ps= (PgPointSet) geom;
    		int nov= ps.getNumVertices();
    		for (int i= 0; i < nov; i++) {
    			ps.clearTagVertex(i, 1);
    		}
    	}
    	if(geom instanceof PgElementSet) {
    		PgElementSet es= (PgElementSet) geom;
    		int noe= es.getNumElements();
    		for (int i= 0; i < noe; i++) {
    			es.clearTagElement(i, 2);
    			es.clearTagElement(i, 1);
    		}
    	}
    }

}
