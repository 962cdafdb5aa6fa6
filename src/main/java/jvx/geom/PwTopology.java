package jvx.geom;

import java.util.Vector;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
* PwTopology workshop.
*/
public class PwTopology extends PjWorkshop {

// Constructors:

/**
* Instantiates the PwTopology.
*/
public PwTopology()	{
	// init runs only for this exact class; a subclass is left to call it itself.
	super( PsConfig.getMessage( 51070));
	if( getClass() == PwTopology.class)
		init();
	}


// Reset
/**
* Resets the geometry.
*/
public void reset() {
	super.reset();
	// The working geometry is overwritten with the saved copy before the update is sent.
	m_geom.copy( m_geomSave);
	// Update geometry module.
	update( this);
	}

public void ok() {
	close();
	}

protected static PiVector[] getStarNeighbourhood( PgElementSet geom) {
	return getStarNeighbourhood( geom, 0);
	}

/**
 * Builds a new neighbour table in which elements are linked through the vertex fans in the order
 * they are reached from element startIndex. Every edge not linked that way ends as -1, so the mesh
 * reads as cut open. Entry j of an element is the neighbour across the edge from its local vertex
 * j+1 to j+2. geom's own neighbours are read here, not written.
 */
protected static PiVector[] getStarNeighbourhood( PgElementSet geom,
													int startIndex) {
	// Fetch element array.
	PiVector element[] = geom.getElements();
	PiVector neighbour[] = geom.getNeighbours();

	// Only for the case that the geometry consists of one connectivity
	// component a solution exists.
	if( PwCleanMesh.getNumComponents( geom) != 1) {
		// With more than one component, the current neighbour table is returned instead of a cut
		// one.
		PsDebug.warning( "Geometry is not just one connectivity component.");
		return neighbour;
		}

	int i,j,k;
	int noe = geom.getNumElements();
	int nov = geom.getNumVertices();

	// Initialize new neighbour array, -2 marks entries not assigned yet.
	PiVector newNeighbour[] = new PiVector[noe];
	for( i = 0; i < noe; i++) {
		newNeighbour[i] = new PiVector( neighbour[i].getSize());
		newNeighbour[i].setConstant( -2);
		}

	// index of the next free element looked at.
	int nextFree = 0, UNUSED = -1, USED = 1, ADJACENT = 0;

	// Array keeping the elements used.
	int usedElement[] = new int[noe];
	// usedElement is a work queue. Slots up to nextFree are filled as elements are first linked,
	// and the outer loop reads them in that order.
	usedElement[0] = startIndex;
	nextFree++;

	// Array keeping track of the elements used.
	PiVector elementIsUsed = new PiVector( noe);
	// UNUSED (-1) means not reached yet. ADJACENT (0) means being linked in the current fan. USED
	// (1) means finished.
	elementIsUsed.setConstant( UNUSED);
	elementIsUsed.m_data[startIndex] = USED;

	// Array keeping track of the ends of linked faces.
	boolean vertexIsUsed[] = new boolean[nov];
	for( i = 0; i < nov; i++)
		vertexIsUsed[i] = false;

	// Element Fan.
	PgVertexStar vertexStar = new PgVertexStar();

	// Each pass handles the next queued element. The loop runs noe times, so every element must
	// already be queued by the time its slot is read.
	for( i = 0; i < noe; i++) {
		int elIndex = usedElement[i];
		int elSize = element[elIndex].getSize();

		// Loop over all vertices of current element.
		for( j = 0; j < elSize; j++) {
			// A vertex is finished once all elements of its fan are USED; later elements touching
			// it skip it.
			int vertexIndex = element[elIndex].m_data[j];

			// Only proceed if vertex is not used yet.
			if( !vertexIsUsed[vertexIndex]) {

				// Find vertex neighbourhood with that element as start.
				vertexStar.makeVertexStar( geom, vertexIndex, elIndex);

				// Find local index of current element in neighbourhood.
				int localIndex = -1;

				PiVector elementsAtVertex = vertexStar.getElement();
				PiVector vertexLocalIndex = vertexStar.getVertexLocInd();
				int numEl = vertexStar.getSize();
				for( k = 0; k < numEl; k++)
					if( elementsAtVertex.m_data[k] == elIndex) {
						localIndex = k;
						break;
						}

				// First...
				// Uplink list and connect elements on the which are
				// connected to the local vertex.
				elementIsUsed.m_data[elIndex] = ADJACENT;
				// Local vertex v touches the two edges opposite v-1 and v-2, which are the entries
				// tested here. This first pass walks forward over fan elements already linked to
				// their predecessor and marks that run ADJACENT, so it is not linked a second
				// time.
				int ii = (localIndex+1)%numEl;
				int next = elementsAtVertex.m_data[ii], previous = elIndex;
				if( next == newNeighbour[elIndex].m_data[(vertexLocalIndex.m_data[localIndex]-1+elSize)%elSize] ||
					next == newNeighbour[elIndex].m_data[(vertexLocalIndex.m_data[localIndex]-2+elSize)%elSize]) {

					while( next >= 0) {
						if( elementIsUsed.m_data[next] != ADJACENT) {
							elementIsUsed.m_data[next] = ADJACENT;
							previous = next;
							ii = (ii+1)%numEl;
							next = elementsAtVertex.m_data[ii];
							int ss = element[elementsAtVertex.m_data[ii]].getSize();
							if( previous == newNeighbour[elementsAtVertex.m_data[ii]].m_data[(vertexLocalIndex.m_data[ii]-1+ss)%ss] ||
								previous == newNeighbour[elementsAtVertex.m_data[ii]].m_data[(vertexLocalIndex.m_data[ii]-2+ss)%ss])
								continue;
							}
						// The walk stops at the first fan element that is already ADJACENT or is
						// not linked to the one before it.
						next = -1;
						break;
						}
					}

				// ...and then.
				// Downlink list and connect elements on the which are
				// connected to the local vertex.
				ii = (localIndex-1+numEl)%numEl;
				// This is the same run search as above, walking backward through the fan.
				next = elementsAtVertex.m_data[ii];
				previous = elIndex;
				if( next == newNeighbour[elIndex].m_data[(vertexLocalIndex.m_data[localIndex]-1+elSize)%elSize] ||
					next == newNeighbour[elIndex].m_data[(vertexLocalIndex.m_data[localIndex]-2+elSize)%elSize]) {

					while( next >= 0) {
						if( elementIsUsed.m_data[next] != ADJACENT) {
							elementIsUsed.m_data[next] = ADJACENT;
							previous = next;
							ii = (ii-1+numEl)%numEl;
							next = elementsAtVertex.m_data[ii];
							int ss = element[elementsAtVertex.m_data[ii]].getSize();
							if( previous == newNeighbour[elementsAtVertex.m_data[ii]].m_data[(vertexLocalIndex.m_data[ii]-1+ss)%ss] ||
								previous == newNeighbour[elementsAtVertex.m_data[ii]].m_data[(vertexLocalIndex.m_data[ii]-2+ss)%ss])
								continue;
							}
						next = -1;
						break;
						}
					}

				// Finally:
				// If an Element of the vertex star neighbourhood is
				// not connected to the the one at startIndex with
				// the vertex we are in, then try to get connections
				// by using the neighbour information.
				// Expand the local star until boundary is reached
				// from both sides.
				link_ends: {

				// Find next element in link using the neighbour information.
				if( vertexStar.isClosed() || localIndex != numEl-1) {
					// Uplink list and connect elements on the which are
					// connected to the local vertex.
					ii = (localIndex+1)%numEl;
					// This is reached only when an element follows the current one in the fan,
					// that is, when the fan is closed or the current element is not its last.
					next = elementsAtVertex.m_data[ii];
					previous = elIndex;
					// Prevent endless loop if data happens to be broken.
					int count = 0;
					while( next >= 0) {
						int ss = element[next].getSize();
						int loc0, loc1;
						// Meeting an ADJACENT element means the walk has come round to the run
						// already linked. If the shared edge is cut in the new table but joins
						// previous in the original, it is reconnected on both sides. That closes
						// the fan, and the whole fan is marked finished.
						if( elementIsUsed.m_data[next] == ADJACENT) {
							loc0 = (vertexLocalIndex.m_data[ii]-1+ss)%ss;
							if( newNeighbour[next].m_data[loc0] != neighbour[next].m_data[loc0] &&
								neighbour[next].m_data[loc0] == previous) {
								// Restore the original connection across this edge.
								int ni = neighbour[elementsAtVertex.m_data[ii]].m_data[loc0];
								newNeighbour[elementsAtVertex.m_data[ii]].m_data[loc0] = ni;
								loc1 = geom.getOppVertexLocInd( next,loc0);
								newNeighbour[ni].m_data[loc1] = neighbour[ni].m_data[loc1];
								for( k = 0; k < numEl; k++)
									elementIsUsed.m_data[elementsAtVertex.m_data[k]] = USED;
								vertexIsUsed[vertexIndex] = true;
								break link_ends;
								}
							loc0 = (vertexLocalIndex.m_data[ii]-2+ss)%ss;
							if( newNeighbour[next].m_data[loc0] != neighbour[next].m_data[loc0] &&
								neighbour[next].m_data[loc0] == previous) {
								// Restore the original connection across this edge.
								int ni = neighbour[elementsAtVertex.m_data[ii]].m_data[loc0];
								newNeighbour[elementsAtVertex.m_data[ii]].m_data[loc0] = ni;
								loc1 = geom.getOppVertexLocInd( next,loc0);
								newNeighbour[ni].m_data[loc1] = neighbour[ni].m_data[loc1];
								for( k = 0; k < numEl; k++)
									elementIsUsed.m_data[elementsAtVertex.m_data[k]] = USED;
								vertexIsUsed[vertexIndex] = true;
								break link_ends;
								}
							}
						else		
							if( elementIsUsed.m_data[next] == UNUSED) {
								// Mark element as adjacent.
								elementIsUsed.m_data[next] = ADJACENT;
								// An element reached for the first time is queued and linked to
								// previous. The link goes across whichever of its two edges at
								// this vertex borders previous in the original table.
								usedElement[nextFree] = next;
								nextFree++;
								loc0 = (vertexLocalIndex.m_data[ii]-1+ss)%ss;
								loc1 = neighbour[next].m_data[loc0];
								if( loc1 == previous) {
									newNeighbour[next].m_data[loc0] = previous;
									loc1 = geom.getOppVertexLocInd( next,loc0);
									newNeighbour[previous].m_data[loc1] = next;
									}
								else {
									loc0 = (vertexLocalIndex.m_data[ii]-2+ss)%ss;
									newNeighbour[next].m_data[loc0] = previous;
									loc1 = geom.getOppVertexLocInd( next,loc0);
									newNeighbour[previous].m_data[loc1] = next;
									}
								}
							else { // Element already used.
								// An element already USED from another vertex is not linked again.
								// The edge to previous is cut on both sides and the walk stops, so
								// no element is reached twice.
								loc0 = (vertexLocalIndex.m_data[ii]-1+ss)%ss;
								if( neighbour[next].m_data[loc0] == previous) {
									newNeighbour[next].m_data[loc0] = -1;
									loc1 = geom.getOppVertexLocInd( next,loc0);
									newNeighbour[previous].m_data[loc1] = -1;
									}
								else {
									loc0 = (vertexLocalIndex.m_data[ii]-2+ss)%ss;
									newNeighbour[next].m_data[loc0] = -1;
									loc1 = geom.getOppVertexLocInd( next,loc0);
									newNeighbour[previous].m_data[loc1] = -1;
									}
								break link_ends;
								}
						// At the end of an open fan, the last element keeps its true boundary
						// edges at -1 and the walk stops instead of wrapping round.
						if( vertexStar.isClosed() || ii != numEl-1) {
							previous = next;
							ii = (ii+1)%numEl;
							next = elementsAtVertex.m_data[ii];
							}
						else {
							// If ends have already been linked pick
							// adjacent fan element neighbours.
							loc0 = (vertexLocalIndex.m_data[ii]-1+ss)%ss;
							if( neighbour[next].m_data[loc0] == -1)
								newNeighbour[next].m_data[loc0] = -1;
							loc0 = (vertexLocalIndex.m_data[ii]-2+ss)%ss;
							if( neighbour[next].m_data[loc0] == -1)
								newNeighbour[next].m_data[loc0] = -1;
							break link_ends;
							}

						// Prevent endless loop.
						if( ++count > numEl) {
							// More steps than there are fan elements can only come from
							// inconsistent data. The vertex is marked finished so it is not tried
							// again.
							vertexIsUsed[vertexIndex] = true;
							break;
							}
						}
					}
				else {
					// The fan is open and ends at the current element, so only its original
					// boundary edges at this vertex are set to -1.
					if( neighbour[elIndex].m_data[(vertexLocalIndex.m_data[localIndex]-1+elSize)%elSize] == -1)
						newNeighbour[elIndex].m_data[(vertexLocalIndex.m_data[localIndex]-1+elSize)%elSize] = -1;
					if( neighbour[elIndex].m_data[(vertexLocalIndex.m_data[localIndex]-2+elSize)%elSize] == -1)
						newNeighbour[elIndex].m_data[(vertexLocalIndex.m_data[localIndex]-2+elSize)%elSize] = -1;
					}
				}

				// An open fan that starts at the current element has nothing before it. So the
				// backward pass is replaced by setting its original boundary edges to -1.
				if( !vertexStar.isClosed() && localIndex == 0) {
						// Boundary Vertex.
						if( neighbour[elIndex].m_data[(vertexLocalIndex.m_data[localIndex]-1+elSize)%elSize] == -1)
							newNeighbour[elIndex].m_data[(vertexLocalIndex.m_data[localIndex]-1+elSize)%elSize] = -1;
						if( neighbour[elIndex].m_data[(vertexLocalIndex.m_data[localIndex]-2+elSize)%elSize] == -1)
							newNeighbour[elIndex].m_data[(vertexLocalIndex.m_data[localIndex]-2+elSize)%elSize] = -1;
						}
				else {
					// The backward pass is skipped if the forward pass has already closed the fan.
					if( !vertexIsUsed[vertexIndex]) {
						// Downlink list and connect elements on the which are
						// connected to the local vertex.
						ii = (localIndex-1+numEl)%numEl;
						next = elementsAtVertex.m_data[ii];
						previous = elIndex;
						while( next >= 0) {
							int ss = element[next].getSize();
							if( elementIsUsed.m_data[next] == UNUSED) {
								// Mark element as adjacent.
								elementIsUsed.m_data[next] = ADJACENT;
								usedElement[nextFree] = next;
								nextFree++;
								int loc0 = (vertexLocalIndex.m_data[ii]-1+ss)%ss;
								int loc1 = neighbour[next].m_data[loc0];
								if( loc1 == previous) {
									newNeighbour[next].m_data[loc0] = previous;
									loc1 = geom.getOppVertexLocInd( next,loc0);
									newNeighbour[previous].m_data[loc1] = next;
									}
								else {
									loc0 = (vertexLocalIndex.m_data[ii]-2+ss)%ss;
									newNeighbour[next].m_data[loc0] = previous;
									loc1 = geom.getOppVertexLocInd( next,loc0);
									newNeighbour[previous].m_data[loc1] = next;
									}
								}
							else if( elementIsUsed.m_data[next] != ADJACENT) {
									// A USED element on this side is cut off instead of linked,
									// and the pass ends. ADJACENT elements are passed over.
									int loc0 = (vertexLocalIndex.m_data[ii]-1+ss)%ss;
									if( neighbour[next].m_data[loc0] == previous) {
										newNeighbour[next].m_data[loc0] = -1;
										int loc1 = geom.getOppVertexLocInd( next,loc0);
										newNeighbour[previous].m_data[loc1] = -1;
										}
									else {
										loc0 = (vertexLocalIndex.m_data[ii]-2+ss)%ss;
										newNeighbour[next].m_data[loc0] = -1;
										int loc1 = geom.getOppVertexLocInd( next,loc0);
										newNeighbour[previous].m_data[loc1] = -1;
										}
									break;
									}

								// At the first element of an open fan, set its boundary edges and
								// stop rather than wrap to the other end.
								if( !vertexStar.isClosed() && ii == 0) {
									// If ends have already been linked, preserve
									// adjacent fan neighbours.
									ss = element[next].getSize();
									int loc0 = (vertexLocalIndex.m_data[ii]-1+ss)%ss;
									if( neighbour[next].m_data[loc0] == -1)
										newNeighbour[next].m_data[loc0] = -1;
									loc0 = (vertexLocalIndex.m_data[ii]-2+ss)%ss;
									if( neighbour[next].m_data[loc0] == -1)
										newNeighbour[next].m_data[loc0] = -1;
									break;
									}
								previous = next;
								ii = (ii-1+numEl)%numEl;
								next = elementsAtVertex.m_data[ii];
							}
						}
					}

				// Mark adjacent elements as used, the vertex is done if all are used.
				int numUsed = 0;
				// ADJACENT elements become USED here, so the next vertex sees them as finished. An
				// element still UNUSED keeps this vertex open for a later visit from another
				// element.
				for( k = 0; k < numEl; k++) {
					if( elementIsUsed.m_data[elementsAtVertex.m_data[k]] == ADJACENT)
						elementIsUsed.m_data[elementsAtVertex.m_data[k]] = USED;
					if( elementIsUsed.m_data[elementsAtVertex.m_data[k]] == USED)
						numUsed++;
					}
				if( numUsed == numEl)
					vertexIsUsed[vertexIndex] = true;
				}
			}
		}

	// Change unassigned neighbour entries to no neighbour.
	for( i = 0; i < noe; i++) {
		// An edge never reached is still -2 and becomes a cut here. After this loop only -1 and
		// element indices remain.
		int ss = newNeighbour[i].getSize();
		for( j = 0; j < ss; j++)
			if( newNeighbour[i].m_data[j] == -2)
				newNeighbour[i].m_data[j] = -1;
		}
	
	return newNeighbour;
	}

/**
 * Collects every edge that is open in geom or cut in newNeighbour as a two-vertex polygon, then
 * joins them into chains. A cut interior edge is added only from the element with the smaller
 * index (neighbour > i), so it appears once. The polygon set shares geom's vertices.
 */
protected static PgPolygonSet getLoopPolygonSet( PgElementSet geom,
													PiVector newNeighbour[]) {

	PiVector neighbour[] = geom.getNeighbours();
	PiVector element[] = geom.getElements();
	int i, j;
	
	// Find boundary loops.
	PgPolygonSet polySet = new PgPolygonSet( geom.getDimOfVertices());
	polySet.setNumVertices( geom.getNumVertices());
	polySet.setVertices( geom.getVertices());

	// Collect edges in a vector.
	Vector edges = new Vector();

	int noe = geom.getNumElements();
	for( i = 0; i < noe; i++) {
		int elSize = neighbour[i].getSize();
		for( j = 0; j < elSize; j++)
			if( neighbour[i].m_data[j] == -1 ||
				neighbour[i].m_data[j] != newNeighbour[i].m_data[j] &&
				neighbour[i].m_data[j] > i)
				edges.addElement( new PiVector( 
					element[i].m_data[(j+1)%elSize],element[i].m_data[(j+2)%elSize]));
		}

	// Collect data in boundary structure.
	int nop = edges.size();
	polySet.setNumPolygons( nop);
	for( i = 0; i < nop; i++)
		polySet.setPolygon( i,(PiVector)edges.elementAt( i));
	
	// Join together edges.
	PwCleanMesh.joinPolygons( polySet);
	return polySet;
	}

/**
 * Walks the open edges of geom's current neighbour table once and stores each step as a two-vertex
 * boundary polygon with its element. Cut edges count as open, so a cut is walked on both sides. If
 * no edge is open, nothing is changed.
 */
protected static void getBoundaryLoop( PgElementSet geom) {
	PiVector element[] = geom.getElements();
	PiVector neighbour[] = geom.getNeighbours();
	PgBndPolygon bnd[];

	int i,j;
	
	// Find out start.
	int noe = geom.getNumElements();
	int currEl = -1;
	int currVert = -1;
	int previousVert = -1;
	find_start: for( i = 0; i < noe; i++) {
		int elSize = element[i].getSize();
		for( j = 0; j < elSize; j++)
			if( neighbour[i].m_data[j] == -1) {
				currEl = i;
				// Open edge j runs from vertex j+1 to j+2, and the walk heads towards j+2.
				currVert = element[i].m_data[(j+2)%elSize];
				previousVert = element[i].m_data[(j+1)%elSize];
				break find_start;
				}
		}
	int start0 = previousVert, start1 = currVert, startEl = currEl;
	
	// No Polygon available.
	if( start0 == -1)
		return;
	
	// Collect edges in a vector.
	Vector edges = new Vector();

	// Local Element Fan.
	PgVertexStar vertexStar = new PgVertexStar();

	do {
		PgBndPolygon poly = new PgBndPolygon( geom.getDimOfVertices());
		poly.setGeometry( geom);
		poly.setNumVertices( 2);
		PiVector vertexInd = poly.getVertexInd();
		PiVector elementInd = poly.getElementInd();
		vertexInd.m_data[0] = previousVert;
		vertexInd.m_data[1] = currVert;
		elementInd.m_data[0] = currEl;
		edges.addElement( poly);

		// currEl sits at one end of the fan at currVert. The element at the other end holds the
		// next open edge, and the far end of the link is the next vertex. An open fan's link has
		// size+1 entries, hence index vsSize.
		vertexStar.makeVertexStar( geom,currVert,currEl);
		int vsSize = vertexStar.getSize();
		PiVector link = vertexStar.getLink();
		PiVector elements = vertexStar.getElement();
		if( elements.m_data[0] == currEl)
			currEl = elements.m_data[vsSize-1];
		else
			currEl = elements.m_data[0];
		if( link.m_data[0] == previousVert) {
			previousVert = currVert;
			currVert = link.m_data[vsSize];
			}
		else {
			previousVert = currVert;
			currVert = link.m_data[0];
			}
		} while( !(previousVert == start0 && currVert == start1 && currEl == startEl));

	// Collect data in boundary structure.
	int numBnd = edges.size();
	bnd = new PgBndPolygon[numBnd];
	for( i = 0; i < numBnd; i++) {
		bnd[i] = (PgBndPolygon)edges.elementAt( i);
		bnd[i].assignVertices();
		}

	// Set new boundary.
	geom.setBoundary( bnd);
	}

/**
 * Merges the two-vertex boundary polygons, taken in walking order, into longer polygons split at
 * junction vertices.
 */
protected static void joinBndLoopPolygons( PgElementSet geom) {
	PgBndPolygon polygon[];
	PgBndPolygon nb[];
	PgBndPolygon poly, poly0, poly1;
	if( !geom.hasBoundary())
		return;
	
	polygon = geom.getBoundaries();
	int numBnd = geom.getNumBoundaries();

	int i,j,k;
	int edgeNr, numEdgesAtVertex[], edge[], vi;

	// Get number of vertices.
	int nov = geom.getNumVertices();
	numEdgesAtVertex = new int[nov];
	PiVector vertexIndex = new PiVector( numBnd);
	for( i = 0;i < nov; i++)
		numEdgesAtVertex[i] = 0;

	// Make list of Vertex Edges.
	Vector edgesAtVertex[] = new Vector[nov];
	for( i = 0; i < nov; i++)
		edgesAtVertex[i] = new Vector();
	
	// numEdgesAtVertex counts how often the walk starts an edge at each vertex. An edge seen
	// twice, in either direction, is dropped from edgesAtVertex, so only edges walked once are
	// left, and their vertices get one extra count. A vertex in the middle of a cut is passed on
	// both sides (2), and a vertex on a true boundary is passed once plus one (2). Cut ends and
	// branch points score differently, and polygons are split there.
	for( i = 0; i < numBnd; i++) {
		edge = polygon[i].getVertexInd().m_data;
		vertexIndex.m_data[i] = edge[0];
		numEdgesAtVertex[vertexIndex.m_data[i]]++;
		for( j = 0; j < 2; j++) {
			vi = edge[j];
			int ne = edgesAtVertex[vi].size();
			edgeNr = -1;
			for( k = 0; k < ne; k++) {
				int edge0[] = ((int[])edgesAtVertex[vi].elementAt( k));
				if( edge0[0] == edge[0] && edge0[1] == edge[1] ||
					edge0[0] == edge[1] && edge0[1] == edge[0]) {
					edgeNr = k;
					break;
					}
				}
			if( edgeNr == -1)
				edgesAtVertex[vi].addElement( edge);
			else
				edgesAtVertex[vi].removeElementAt( edgeNr);
			}
		}

	for( i = 0; i < nov; i++) {
		int ne = edgesAtVertex[i].size();
		if( ne > 0)
			numEdgesAtVertex[i]++;
		}


	// Join together edges.
	// Fist detect polygons with shared vertices.
	int startIndex = -1;
	// Start at an edge whose start vertex scores higher than the next one, so the first chain
	// begins at a split point. If no such edge exists, there is no split point.
	for( i = 0; i < numBnd; i++)
		if( numEdgesAtVertex[vertexIndex.m_data[i]] > numEdgesAtVertex[vertexIndex.m_data[(i+1)%numBnd]]) {
			startIndex = i;
			break;
			}

	if( startIndex == -1) {
		// Check for polygons with two boundaries.
		nb = new PgBndPolygon[0];
		// With no split point, a loop that passes its start vertex again exactly halfway is stored
		// as two closed polygons, and any other loop as one. For example, six edges with
		// vertexIndex[0] == vertexIndex[3] give two polygons of four vertices, both ending at
		// vertexIndex[0].
		if( numBnd%2 == 0 && polygon[0].getVertexInd().m_data[0] == polygon[numBnd/2].getVertexInd().m_data[0]) {
				poly0 = new PgBndPolygon( geom.getDimOfVertices());
				poly1 = new PgBndPolygon( geom.getDimOfVertices());
				poly0.setGeometry( geom);
				poly1.setGeometry( geom);
				poly0.setNumVertices( numBnd/2+1);
				poly1.setNumVertices( numBnd/2+1);
				PiVector vertInd0 = poly0.getVertexInd();
				PiVector vertInd1 = poly1.getVertexInd();
				PiVector elementInd0 = poly0.getElementInd();
				PiVector elementInd1 = poly1.getElementInd();
				for( i = 0; i < numBnd/2; i++) {
					vertInd0.m_data[i] = vertexIndex.m_data[i];
					vertInd1.m_data[i] = vertexIndex.m_data[i+numBnd/2];
					elementInd0.m_data[i] = polygon[i].getElementInd().m_data[0];
					elementInd1.m_data[i] = polygon[i+numBnd/2].getElementInd().m_data[0];
					}
				vertInd0.m_data[numBnd/2] = vertexIndex.m_data[0];
				vertInd1.m_data[numBnd/2] = vertexIndex.m_data[0];
				poly0.assignVertices();
				poly1.assignVertices();
				nb = new PgBndPolygon[2];
				nb[0] = poly0;
				nb[1] = poly1;
			}
		else {
			poly = new PgBndPolygon( geom.getDimOfVertices());
			poly.setGeometry( geom);
			poly.setNumVertices( numBnd+1);
			PiVector vertInd = poly.getVertexInd();
			PiVector elementInd = poly.getElementInd();
			for( i = 0; i < numBnd; i++) {
				vertInd.m_data[i] = vertexIndex.m_data[i];
				elementInd.m_data[i] = polygon[i].getElementInd().m_data[0];
				}
			vertInd.m_data[numBnd] = vertexIndex.m_data[0];
			poly.assignVertices();
			nb = new PgBndPolygon[1]; nb[0] = poly;
			}
		}
	else {
		Vector newBnd = new Vector();
		for( i = startIndex; i < startIndex+numBnd; i += k) {
			// k is the number of edges up to the next vertex not scoring 2, and the outer loop
			// steps by that same k, so chains follow each other without overlap. Each polygon has
			// k+1 vertices, and its last vertex starts the next chain.
			for( k = 1; numEdgesAtVertex[vertexIndex.m_data[(i+k)%numBnd]] == 2; k++) {}
			poly = new PgBndPolygon( geom.getDimOfVertices());
			poly.setGeometry( geom);
			poly.setNumVertices( k+1);
			PiVector vertInd = poly.getVertexInd();
			PiVector elementInd = poly.getElementInd();
			for( j = 0; j < k; j++) {
				vertInd.m_data[j] = vertexIndex.m_data[(i+j)%numBnd];
				elementInd.m_data[j] = polygon[(i+j)%numBnd].getElementInd().m_data[0];
				}
			vertInd.m_data[k] = vertexIndex.m_data[(i+k)%numBnd];
			poly.assignVertices();
			newBnd.addElement( poly);
			}
		int newNumBnd = newBnd.size();
		nb = new PgBndPolygon[newNumBnd];
		for( i = 0; i < newNumBnd; i++)
			nb[i] = (PgBndPolygon)newBnd.elementAt( i);
		}
		
	// Set new boundary.
	geom.setBoundary( nb);
	}

/**
 * Removes pairs of consecutive boundary polygons that run along the same chain in opposite
 * directions. It reconnects the elements across them by writing geom's neighbours directly. A
 * single remaining polygon is never removed.
 */
protected static void removeBoundaryLoopEnds( PgElementSet geom) {
	int locInd0, locInd1;
	 
	PgBndPolygon bndList[] = geom.getBoundaries();
	int i,j,k;

	int numBnd = geom.getNumBoundaries();
	int newNumBnd = numBnd;
	Vector boundary = new Vector();
	for( i = 0; i < numBnd; i++)
		boundary.addElement( bndList[i]);

	i = 0;
	while( i < newNumBnd && newNumBnd > 1) {
		PgBndPolygon poly0 = (PgBndPolygon)boundary.elementAt( i);
		PgBndPolygon poly1 = (PgBndPolygon)boundary.elementAt( (i+1)%newNumBnd);
		PiVector vertexIndex0 = poly0.getVertexInd();
		PiVector vertexIndex1 = poly1.getVertexInd();
		int polySize = poly0.getNumVertices();
		// poly1 turns back along poly0 when its second vertex equals poly0's second-to-last. Both
		// are indexed with poly0's size, so the pair must have equal length.
		if( vertexIndex1.m_data[1] == vertexIndex0.m_data[polySize-2]) {
			PiVector elIndex0 = poly0.getElementInd();
			PiVector elIndex1 = poly1.getElementInd();
			for( j = 0; j < polySize-1; j++) {
				locInd0 = -1; locInd1 = -1;
				int ei0 = elIndex0.m_data[j];
				// poly1's elements are taken in reverse order. For example, with polySize 4, edge
				// 0 pairs with element 2 of poly1, edge 1 with 1, and edge 2 with 0.
				int ei1 = elIndex1.m_data[polySize-j-2];
				PiVector el0 = geom.getElement( ei0);
				PiVector el1 = geom.getElement( ei1);
				int vi0 = vertexIndex0.m_data[j];
				int vi1 = vertexIndex0.m_data[j+1];
				int elSize0 = el0.getSize();
				int elSize1 = el1.getSize();
				// Finds the neighbour entry of the shared edge in each element, in either
				// orientation.
				for( k = 0; k < elSize0; k++) {
					if( el0.m_data[(k+1)%elSize0] == vi0 && el0.m_data[(k+2)%elSize0] == vi1 ||
						el0.m_data[(k+1)%elSize0] == vi1 && el0.m_data[(k+2)%elSize0] == vi0) {
						locInd0 = k;
						break;
						}
					}
				for( k = 0; k < elSize1; k++) {
					if( el1.m_data[(k+1)%elSize1] == vi0 && el1.m_data[(k+2)%elSize1] == vi1 ||
						el1.m_data[(k+1)%elSize1] == vi1 && el1.m_data[(k+2)%elSize1] == vi0) {
						locInd1 = k;
						break;
						}
					}
				geom.getNeighbour( ei0).m_data[locInd0] = ei1;
				geom.getNeighbour( ei1).m_data[locInd1] = ei0;
				}
			// If poly1 was the wrapped-around first entry, removing it shifts all indices down by
			// one, so i moves back too. i is then stepped back once more so the newly adjacent
			// pair gets checked.
			boundary.removeElementAt( i);
			if( i+1 == newNumBnd) { boundary.removeElementAt( 0); if( i > 0) i--; }
			else boundary.removeElementAt( i);
			if( i > 0) i--;
			newNumBnd -= 2;
			}
		else i++;
		}
		// The boundary is rewritten only if something was removed. Removing every polygon clears
		// it.
		if( numBnd != newNumBnd)
			if( newNumBnd != 0) {
				PgBndPolygon newBnd[] = new PgBndPolygon[newNumBnd];
				for( i = 0; i < newNumBnd; i++)
					newBnd[i] = (PgBndPolygon)boundary.elementAt( i);
				geom.setBoundary( newBnd);
				} else geom.removeBoundaries();
	}

/**
 * Cuts every edge whose two vertices both carry tag 1, on each side separately, since each element
 * checks its own edges. It then splits vertices that became non-manifold. geom's neighbours are
 * written in place, and the method always returns true.
 */
public static boolean splitAlongMarkedEdges( PgElementSet geom) {
	// Fetch relevant data.
	PiVector neighbour[] = geom.getNeighbours();
	PiVector element[] = geom.getElements();
	PdVector vertex[] = geom.getVertices();

	// Loop over all elements and remove neighbours of those with tagged edges.
	int noe = geom.getNumElements();
	for( int i = 0; i < noe; i++) {
		int elSize = element[i].getSize();
		for( int j = 0; j < elSize; j++) {
			int v1Ind = element[i].m_data[(j+1)%elSize];
			int v2Ind = element[i].m_data[(j+2)%elSize];
			if( vertex[v1Ind].hasTag( 1) &&
				vertex[v2Ind].hasTag( 1))
				neighbour[i].m_data[j] = -1;
			}
		}

	PwCleanMesh.splitNonManifoldVertices( geom);

	return true;
	}

/**
 * Cuts along a vertex polygon by setting both sides of each polygon edge to -1 in newNeighbour;
 * geom's neighbours are only read. Returns false if an edge is not found or is already open in
 * geom, and edges handled before that stay cut.
 */
public static boolean splitAlongPolygon( PgElementSet geom, PiVector polygon,
										PiVector newNeighbour[]) {
	// Fetch relevant data.
	PiVector neighbour[] = geom.getNeighbours();
	PiVector element[] = geom.getElements();

	// Element fan.
	PgVertexStar vertexStar = new PgVertexStar();

	// Loop over all elements find first boundary Element.
	int elIndex = -1;
	int localIndex = -1;
	int noe = geom.getNumElements();
	find_first: for( int i = 0; i < noe; i++) {
		int elSize = element[i].getSize();
		for( int j = 0; j < elSize; j++) {
			// The edge from vertex j to j+1 is opposite vertex j-1, so its entry is j-1. For
			// example, in a triangle the edge from vertex 2 to vertex 0 has entry 1.
			if( element[i].m_data[j] == polygon.m_data[0] &&
				element[i].m_data[(j+1)%elSize] == polygon.m_data[1] ||
				element[i].m_data[j] == polygon.m_data[1] &&
				element[i].m_data[(j+1)%elSize] == polygon.m_data[0]) {

				// Get the local edge index.
				localIndex = (j+elSize-1)%elSize;

				// Found first edge.
				elIndex = i;
				break find_first;
				}
			}
		}

	// No starting vertex found.
	if( elIndex == -1)
		return false;

	// Break the connection between elements.
	// Be careful when element is part of surface boundary.
	int neighIndex = neighbour[elIndex].m_data[localIndex];
	if( neighIndex == -1)
		return false;

	// Find out local index in neighbouring edge.
	int neighLocalIndex = -1;
	int elSize = element[neighIndex].getSize();
	for( int i = 0; i < elSize; i++) {
		if( element[neighIndex].m_data[i] == polygon.m_data[0] &&
			element[neighIndex].m_data[(i+1)%elSize] == polygon.m_data[1] ||
			element[neighIndex].m_data[i] == polygon.m_data[1] &&
			element[neighIndex].m_data[(i+1)%elSize] == polygon.m_data[0]) {
			neighLocalIndex = (i+elSize-1)%elSize;
			break;
			}
		}

	// Set neighbour entries for both connected edges to -1.
	newNeighbour[neighIndex].m_data[neighLocalIndex] = -1;
	newNeighbour[elIndex].m_data[localIndex] = -1;

	// Move from one edge to the other ans break the connection.
	int polySize = polygon.getSize();
	// Each next edge is searched for only in the fan of the shared vertex, starting from the
	// element that held the previous edge. So consecutive polygon vertices must share a mesh edge.
	for( int i = 1; i < polySize-1; i++) {
		// Fetch vertex fan at following vertex of polygonset.
		vertexStar.makeVertexStar( geom, polygon.m_data[i], elIndex);

		elIndex = -1;
		PiVector elementAtVertex = vertexStar.getElement();
		int numElAtVertex = vertexStar.getSize();
		find_next: for( int j = 0; j < numElAtVertex; j++) {
			int elemInd = elementAtVertex.m_data[j];
			elSize = element[elemInd].getSize();
			for( int k = 0; k < elSize; k++) {
				if( element[elemInd].m_data[k] == polygon.m_data[i] &&
					element[elemInd].m_data[(k+1)%elSize] == polygon.m_data[i+1] ||
					element[elemInd].m_data[k] == polygon.m_data[i+1] &&
					element[elemInd].m_data[(k+1)%elSize] == polygon.m_data[i]) {

					// Get the local edge index.
					localIndex = (k+elSize-1)%elSize;

					// Found first edge.
					elIndex = elementAtVertex.m_data[j];
					break find_next;
					}
				}
			}

		// No matching element found.
		if( elIndex == -1)
			return false;

		neighIndex = neighbour[elIndex].m_data[localIndex];
		if( neighIndex == -1)
			return false;

		// Find out local index in neighbouring edge.
		neighLocalIndex = -1;
		elSize = element[neighIndex].getSize();
		for( int j = 0; j < elSize; j++) {
			if( element[neighIndex].m_data[j] == polygon.m_data[i] &&
				element[neighIndex].m_data[(j+1)%elSize] == polygon.m_data[i+1] ||
				element[neighIndex].m_data[j] == polygon.m_data[i+1] &&
				element[neighIndex].m_data[(j+1)%elSize] == polygon.m_data[i]) {
				neighLocalIndex = (j+elSize-1)%elSize;
				break;
				}
			}
	
		// Set neighbour entries for both connected edges to -1.
		newNeighbour[neighIndex].m_data[neighLocalIndex] = -1;
		newNeighbour[elIndex].m_data[localIndex] = -1;
		}

	return true;
	}

/**
 * Does the reverse of splitAlongPolygon: it copies geom's neighbours back into newNeighbour along
 * the polygon. It fails in the same cases, so a polygon along an open edge returns false.
 */
public static boolean joinAlongPolygon( PgElementSet geom, PiVector polygon,
										PiVector newNeighbour[]) {
	// Fetch relevant data.
	PiVector neighbour[] = geom.getNeighbours();
	PiVector element[] = geom.getElements();

	// Element fan.
	PgVertexStar vertexStar = new PgVertexStar();

	// Loop over all elements find first boundary Element.
	int elIndex = -1;
	int localIndex = -1;
	int noe = geom.getNumElements();
	find_first: for( int i = 0; i < noe; i++) {
		int elSize = element[i].getSize();
		for( int j = 0; j < elSize; j++) {
			if( element[i].m_data[j] == polygon.m_data[0] &&
				element[i].m_data[(j+1)%elSize] == polygon.m_data[1] ||
				element[i].m_data[j] == polygon.m_data[1] &&
				element[i].m_data[(j+1)%elSize] == polygon.m_data[0]) {

				// Get the local edge index.
				localIndex = (j+elSize-1)%elSize;

				// Found first edge.
				elIndex = i;
				break find_first;
				}
			}
		}

	// No starting vertex found.
	if( elIndex == -1)
		return false;

	// Restore the connection between elements.
	// Be careful when element is part of surface boundary.
	int neighIndex = neighbour[elIndex].m_data[localIndex];
	if( neighIndex == -1)
		return false;

	// Find out local index in neighbouring edge.
	int neighLocalIndex = -1;
	int elSize = element[neighIndex].getSize();
	for( int i = 0; i < elSize; i++) {
		if( element[neighIndex].m_data[i] == polygon.m_data[0] &&
			element[neighIndex].m_data[(i+1)%elSize] == polygon.m_data[1] ||
			element[neighIndex].m_data[i] == polygon.m_data[1] &&
			element[neighIndex].m_data[(i+1)%elSize] == polygon.m_data[0]) {
			neighLocalIndex = (i+elSize-1)%elSize;
			break;
			}
		}

	// Set neighbour entries for both connected edges to original neighbours.
	newNeighbour[neighIndex].m_data[neighLocalIndex] = neighbour[neighIndex].m_data[neighLocalIndex];
	newNeighbour[elIndex].m_data[localIndex] = neighbour[elIndex].m_data[localIndex];

	// Move from one edge to the other and restore the connection.
	int polySize = polygon.getSize();
	for( int i = 1; i < polySize-1; i++) {
		// Fetch vertex fan at following vertex of polygonset.
		vertexStar.makeVertexStar( geom, polygon.m_data[i], elIndex);

		elIndex = -1;
		PiVector elementAtVertex = vertexStar.getElement();
		int numElAtVertex = vertexStar.getSize();
		find_next: for( int j = 0; j < numElAtVertex; j++) {
			elSize = element[elementAtVertex.m_data[j]].getSize();
			for( int k = 0; k < elSize; k++) {
				if( element[elementAtVertex.m_data[j]].m_data[k] == polygon.m_data[i] &&
					element[elementAtVertex.m_data[j]].m_data[(k+1)%elSize] == polygon.m_data[i+1] ||
					element[elementAtVertex.m_data[j]].m_data[k] == polygon.m_data[i+1] &&
					element[elementAtVertex.m_data[j]].m_data[(k+1)%elSize] == polygon.m_data[i]) {

					// Get the local edge index.
					localIndex = (k+elSize-1)%elSize;

					// Found first edge.
					elIndex = elementAtVertex.m_data[j];
					break find_next;
					}
				}
			}

		// No matching element found.
		if( elIndex == -1)
			return false;

		neighIndex = neighbour[elIndex].m_data[localIndex];
		if( neighIndex == -1)
			return false;

		// Find out local index in neighbouring edge.
		neighLocalIndex = -1;
		elSize = element[neighIndex].getSize();
		for( int j = 0; j < elSize; j++) {
			if( element[neighIndex].m_data[j] == polygon.m_data[i] &&
				element[neighIndex].m_data[(j+1)%elSize] == polygon.m_data[i+1] ||
				element[neighIndex].m_data[j] == polygon.m_data[i+1] &&
				element[neighIndex].m_data[(j+1)%elSize] == polygon.m_data[i]) {
				neighLocalIndex = (j+elSize-1)%elSize;
				break;
				}
			}
	
		// Set neighbour entries for both connected edges to original neighbours.
		newNeighbour[neighIndex].m_data[neighLocalIndex] = neighbour[neighIndex].m_data[neighLocalIndex];
		newNeighbour[elIndex].m_data[localIndex] = neighbour[elIndex].m_data[localIndex];
		}

	return true;
	}

/**
 * Tries to replace each cut polygon by a shorter path with the same ends through the mesh
 * interior. A candidate is kept only if it is shorter, is not a three-vertex back-and-forth, and
 * cutting along it leaves one component; otherwise the old cut is restored. Returns the vertices
 * saved in total; for example, a polygon going from 7 to 5 vertices adds 2. Polygons of two
 * vertices or fewer are skipped.
 */
protected static int improveLoopPolygons( PgElementSet geom, PiVector newNeighbour[], PgPolygonSet polySet) {
	PiVector element[] = geom.getElements();
	PiVector neighbour[] = geom.getNeighbours();
	// This is a snapshot of the neighbours on entry, used by the copy calls below.
	PiVector neighSave[] = PiVector.copyNew( neighbour);

	int i,j,k;
	int numPolygons = polySet.getNumPolygons();
	int numRemovedEdges = 0;

	// Selected polygon and new polygon.
	PiVector polygon, newPolygon;

	int noe = geom.getNumElements();
	for( i = 0; i < numPolygons; i++) {
		polygon = polySet.getPolygon( i);
		int oldSize = polygon.getSize();
		if( oldSize <= 2)
			continue;

		int startElIndex = -1;
		int endElIndex = -1;
		// These are the elements holding the first and last polygon edge. If none is found, the
		// index stays -1, and findInnerPolygon then uses that end vertex itself.
		find_edge_elements: for( j = 0; j < noe; j++) {
			int elSize = element[j].getSize();
			for( k = 0; k < elSize; k++) {
				if( element[j].m_data[k] == polygon.m_data[0] &&
					element[j].m_data[(k+1)%elSize] == polygon.m_data[1] ||
					element[j].m_data[k] == polygon.m_data[1] &&
					element[j].m_data[(k+1)%elSize] == polygon.m_data[0]) {

					startElIndex = j;
					}

				if( element[j].m_data[k] == polygon.m_data[oldSize-2] &&
					element[j].m_data[(k+1)%elSize] == polygon.m_data[oldSize-1] ||
					element[j].m_data[k] == polygon.m_data[oldSize-1] &&
					element[j].m_data[(k+1)%elSize] == polygon.m_data[oldSize-2]) {

					endElIndex = j;
					}

				if( startElIndex != -1 && endElIndex != -1)
					break find_edge_elements;
				}
			}

		// We need to improve the boundary triangulation.
		// Get the part of the triangulation connecting two  vertices.
		// Use standard dijkstra algorithm.
		// Source will be first vertex.
		// Connect them and see if the polygon has been shortened.

		// Join along boundary loop.
		joinAlongPolygon( geom,polygon,newNeighbour);
		// The old polygon's cut was just closed in newNeighbour. Handing that table to geom lets
		// the search below run across it.
		geom.setNeighbours( newNeighbour);

		// Find inner polygon.
		newPolygon = findInnerPolygon( geom, polygon.m_data[0], startElIndex,
											polygon.m_data[oldSize-1], endElIndex);
		PiVector.copy( neighbour,0,neighSave,0,noe);

		// Replace polygon.
		int newSize = oldSize;
		if( newPolygon != null) {
			newSize = newPolygon.getSize();
			boolean replacePolygon = true;
			if( oldSize <= newSize) replacePolygon = false;
			if( newPolygon.getSize() == 3 &&
				newPolygon.m_data[0] == newPolygon.m_data[2])
				replacePolygon = false;
			if( replacePolygon) {
				splitAlongPolygon( geom, newPolygon, newNeighbour);
				geom.setNeighbours( newNeighbour);
				// Keep old polygon if geometry is not one component anymore.
				if( PwCleanMesh.getNumComponents( geom) != 1)
					replacePolygon = false;
				PiVector.copy( neighbour,0,neighSave,0,noe);
				}
			// For a rejected candidate, its cut is undone and the old polygon is cut again, so the
			// size counts as unchanged.
			if( !replacePolygon) {
				joinAlongPolygon( geom, newPolygon, newNeighbour);
				splitAlongPolygon( geom, polySet.getPolygon( i), newNeighbour);
				newSize = oldSize;
				} else polySet.setPolygon( i, newPolygon);
			}
		else splitAlongPolygon( geom, polySet.getPolygon( i), newNeighbour);

		numRemovedEdges += oldSize-newSize;
		}

	return numRemovedEdges;	
	}

/**
 * Finds the shortest vertex path from startVertex to endVertex that avoids boundary vertices (tag
 * 14) except at its two ends. When an element index is given for an end, the path ends at that
 * vertex and passes through an inner vertex of its link. With -1, the vertex itself is the path
 * end. Returns null when either link has no inner vertex or no end vertex is reachable. geom's
 * elements are changed during the search and restored before returning.
 */
private static PiVector findInnerPolygon( PgElementSet geom, int startVertex, int startElIndex, int endVertex, int endElIndex) {
	PiVector element[] = geom.getElements();
	PiVector elSave[] = PiVector.copyNew( element);
	int dimOfElements = geom.getDimOfElements();
	// The element dimension is set aside while element sizes change below, and restored after the
	// search.
	geom.setDimOfElements( -1);
	int noe = geom.getNumElements();
	int nov = geom.getNumVertices();

	// Element Star of mean vertex for computing Boundary.
	PgVertexStar vertexStar = new PgVertexStar();

	// Make Boundary, vertices get tag 14.
	geom.markBoundary();

	// About statring vertex.
	PiVector startLink;
	if( startElIndex != -1) {
	// Compute Element Star of starting vertex.
	vertexStar.makeVertexStar( geom,startVertex, startElIndex);
	PiVector link = vertexStar.getLink();
	int linkLength = vertexStar.getSize();
	// An open fan's link has one vertex more than the fan has elements.
	if( !vertexStar.isClosed()) linkLength++;

	// Discard Boundary Elements from link.
	int numInnerVertices = 0;
	for( int i = 0; i < linkLength; i++) {
		if( !geom.hasTagVertex( link.m_data[i],14))
			numInnerVertices++;
		}
	if( numInnerVertices == 0) {
		for( int v = 0; v < nov; v++)
			geom.clearTagVertex( v,14);
		geom.setDimOfElements( dimOfElements);
		return null;
		}
	startLink = new PiVector( numInnerVertices);
	numInnerVertices = 0;
	for( int i = 0; i < linkLength; i++) {
		if( !geom.hasTagVertex( link.m_data[i],14)) {
			startLink.m_data[numInnerVertices] = link.m_data[i];
			numInnerVertices++;
			}
		}
	} else {
	startLink = new PiVector( 1); startLink.m_data[0] = startVertex;
	}

	// About end vertex.
	PiVector link;
	int linkLength;
	int numInnerVertices;
	PiVector endLink;
	if( endElIndex != -1) {
	// Compute Element Star of ending vertex.
	vertexStar.makeVertexStar( geom,endVertex, endElIndex);
	link = vertexStar.getLink();
	linkLength = vertexStar.getSize();
	if( !vertexStar.isClosed()) linkLength++;

	// Discard Boundary Elements from link.
	numInnerVertices = 0;
	for( int i = 0; i < linkLength; i++) {
		if( !geom.hasTagVertex( link.m_data[i],14))
			numInnerVertices++;
		}
	if( numInnerVertices == 0) {
		for( int v = 0; v < nov; v++)
			geom.clearTagVertex( v,14);
		geom.setDimOfElements( dimOfElements);
		return null;
		}
	endLink = new PiVector( numInnerVertices);
	numInnerVertices = 0;
	for( int i = 0; i < linkLength; i++) {
		if( !geom.hasTagVertex( link.m_data[i],14)) {
			endLink.m_data[numInnerVertices] = link.m_data[i];
			numInnerVertices++;
			}
		}
	} else {
	endLink = new PiVector( 1); endLink.m_data[0] = endVertex;
	numInnerVertices = 1;

	// Get vertex fan for dedection of distance.
	vertexStar.makeVertexStar( geom,endVertex, -1);
	link = vertexStar.getLink();
	linkLength = vertexStar.getSize();
	}

	// Disconnect region.
	int i, j, k;
	// Boundary vertices are removed from every element so the distance search cannot pass through
	// them. The scan starts at a tagged vertex, so no run of untagged vertices wraps past the end
	// of the element.
	for( i = 0; i < noe; i++) {
		int elSize = element[i].getSize();

		// Find first.
		// Assume convexity.
		int index = -1;
		for( j = 0; j < elSize; j++) {
			if( geom.hasTagVertex( element[i].m_data[j],14)) {
				index = j; break;
				}
			}
			if( index != -1) {
				PiVector newElement[] = new PiVector[elSize];
				int newElIndex = 0;
				int newElSize = 0;
				for( j = index; j < elSize+index; j++) {
					if( !geom.hasTagVertex( element[i].m_data[(j+1)%elSize],14) &&
						geom.hasTagVertex( element[i].m_data[j%elSize],14))
						newElement[newElIndex] = new PiVector( elSize);
					if( !geom.hasTagVertex( element[i].m_data[j%elSize],14)) {
						newElement[newElIndex].m_data[newElSize] = element[i].m_data[j%elSize];
						newElSize++;
						}
					if( geom.hasTagVertex( element[i].m_data[(j+1)%elSize],14) &&
						!geom.hasTagVertex( element[i].m_data[j%elSize],14)) {
						newElement[newElIndex].setSize( newElSize);
						newElIndex++;
						newElSize = 0;
						}
					}
				if( newElIndex == 0) element[i].setSize( 0);
				else {
				 // A run of ss untagged vertices becomes a there-and-back element of 2ss-2
				 // vertices that keeps only the run's edges. For example, the run a,b,c gives
				 // a,b,c,b, and a run of one vertex gives size 0.
				 if( newElIndex == 1) {
					int ss = newElement[0].getSize();
					element[i].setSize( ss*2-2);
					if( ss > 1) element[i].m_data[0] = newElement[0].m_data[0];
					for( j = 1; j < ss; j++) {
						element[i].m_data[j] = newElement[0].m_data[j];
						element[i].m_data[2*ss-2-j] = newElement[0].m_data[j];
						}
					}
				 else {
					boolean elIndexUsed = false;
					for( j = 0; j < newElIndex; j++) {
						int ss = newElement[j].getSize();

						if( ss > 1) {
						if( !elIndexUsed) {
							elIndexUsed = true;
							element[i].setSize( ss*2-2);
							element[i].m_data[0] = newElement[j].m_data[0];
							for( k = 1; k < ss; k++) {
								element[i].m_data[k] = newElement[j].m_data[k];
								element[i].m_data[2*ss-2-k] = newElement[j].m_data[k];
								}
							} else { // elIndexUsed
							   // Further runs become new elements appended after index noe. They
							   // are dropped when the element count is reset below.
							   PiVector ne = new PiVector( ss*2-2);
							   ne.m_data[0] = newElement[j].m_data[0];
							   for( k = 1; k < ss; k++) {
								ne.m_data[k] = newElement[j].m_data[k];
								ne.m_data[2*ss-2-k] = newElement[j].m_data[k];
								}
							   // A two-vertex run would give an element of size 2, so it is
							   // doubled to a,b,a,b.
							   if( ne.getSize() == 2) {
								ne.setSize( 4);
								ne.m_data[2] = ne.m_data[0];
								ne.m_data[3] = ne.m_data[1];
								}
								geom.addElement( ne);
								} // elIndexUsed
							} // ss > 1
						} // for j
					if( !elIndexUsed) element[i].setSize( 0);
				} } // newElIndex
			 } // index != -1
		}

	// Clear region tag for vertices.
	for( i = 0; i < nov; i++)
		geom.clearTagVertex( i,14);

	// Compute Dijkstra disatnce.
	PiVector dist = PwGeodesic.getDijkstraDistance( geom,startLink);

	// Reconnect region.
	geom.setNumElements( noe);
	// The count reset just before this drops the appended elements; the saved elements are then
	// copied back.
	for( i = 0; i < noe; i++) {
		element[i].setSize( elSave[i].getSize());
		element[i].copy( elSave[i]);
		}
	geom.setDimOfElements( dimOfElements);

	// Find index on distance between starting and end vertex.
	int index = -1;
	// A dist of -1 means unreachable. The closest reachable vertex of endLink is chosen.
	for( i = 0; i < numInnerVertices; i++) {
		if( dist.m_data[endLink.m_data[i]] != -1) {
			index = i; break;
			}
		}
	if( index == -1) return null;
	for( i = 0; i < numInnerVertices; i++) {
		if( dist.m_data[endLink.m_data[i]] != -1 &&
			dist.m_data[endLink.m_data[i]] < dist.m_data[endLink.m_data[index]])
			index = i;
		}

	int currIndex = endLink.m_data[index];
	// A distance of d gives a path of d+1 vertices, and each given start or end vertex adds one
	// more. For example, with both element indices given and d = 3, there are 4 path vertices and
	// a polygon of 6.
	int polySize = dist.m_data[currIndex]+1;
	PiVector polygon;

	// Insert points of minimal distance with starting and end vertex.
	if( startElIndex != -1 && endElIndex != -1)
		polygon = new PiVector( polySize + 2);
	else if( startElIndex == -1 && endElIndex == -1)
			 polygon = new PiVector( polySize);
		 else polygon = new PiVector( polySize + 1);
	if( startElIndex != -1)
		polygon.m_data[0] = startVertex;
	if( endElIndex != -1) {
		if( startElIndex != -1)
			polygon.m_data[polySize+1] = endVertex;
		else		   polygon.m_data[polySize] = endVertex;
		}

	// The path is filled backwards from the end, each step moving to a link vertex with a smaller
	// distance. The fan of each vertex is built from the element at its position in the previous
	// fan's link. For the first step, the fan already built for endVertex is used.
	for( i = polySize; i > 0; i--) {
		index = -1;
		if( i == polySize && endElIndex == -1) { // Fetch fan only if we are not in endpoint.
			}
		else {
			for( j = 0; j < linkLength; j++) {
				if( link.m_data[j] == currIndex) {
					index = j;
					break;
					}
				}
			int elIndex = vertexStar.getElement().m_data[index];
			vertexStar.makeVertexStar( geom,currIndex, elIndex);
			}
		// With the start vertex in slot 0, the path takes slots 1..polySize; otherwise it takes
		// 0..polySize-1.
		if( startElIndex != -1)
			polygon.m_data[i] = currIndex;
		else polygon.m_data[i-1] = currIndex;
		link = vertexStar.getLink();
		linkLength = vertexStar.getSize();
		if( !vertexStar.isClosed()) linkLength++;
		for( j = 0; j < linkLength; j++) {
			if( dist.m_data[currIndex] > dist.m_data[link.m_data[j]] &&
				dist.m_data[link.m_data[j]] != -1) {
				currIndex = link.m_data[j];
				break;
				}
			}
		}
	return polygon;
	}

/**
 * Repeatedly removes polygons that have an end vertex no other polygon ends at, closing each one
 * in newNeighbour, then joins what is left. The scan restarts after each removal because the
 * indices shift.
 */
protected static void removeTreeEnds( PgElementSet geom, PiVector newNeighbour[], PgPolygonSet polySet) {
	int i,nov;

	// Get number of vertices.
	nov = geom.getNumVertices();

	// Find endpoints of polygons.
	int nop = polySet.getNumPolygons();
	PiVector numPolygonEnds = new PiVector( nov);
	numPolygonEnds.setConstant( 0);

	for( i = 0; i < nop; i++) {
		PiVector polygon = polySet.getPolygon( i);
		int polySize = polygon.getSize();
		numPolygonEnds.m_data[polygon.m_data[0]]++;
		numPolygonEnds.m_data[polygon.m_data[polySize-1]]++;
		}

	// Loop till no polygons are removed.
	boolean removed = true;
	while( removed) {
		removed = false;
		for( i = 0; i < nop; i++) {
	
			PiVector polygon = polySet.getPolygon( i);
			int polySize = polygon.getSize();
			if( numPolygonEnds.m_data[polygon.m_data[0]] == 1 ||
				numPolygonEnds.m_data[polygon.m_data[polySize-1]] == 1) {
					numPolygonEnds.m_data[polygon.m_data[0]]--;
					numPolygonEnds.m_data[polygon.m_data[polySize-1]]--;

					// Join elements along edge and get new neighbour information.
					joinAlongPolygon( geom,polygon,newNeighbour);

					polySet.removePolygon( i);
					removed = true;
					nop--;
					break;
					}
			}
		}

	// Join neighbouring polygons.
	PwCleanMesh.joinPolygons( polySet);
	}

/**
 * Returns element strips as vertex paths of the dual mesh, with startIndex and endIndex used as
 * dual vertex indices. Entry 0 is the direct path, and each inner cut polygon adds two paths
 * crossing it, one in each direction, giving 2*nop+1 entries.
 */
public static PiVector[] getElementStrips( PgElementSet geom,
									int startIndex, int endIndex) {

	// Get boundary loop of inside triangulation.
	PiVector newNeighbour[] = getStarNeighbourhood( geom, startIndex);

	PgPolygonSet polySet = getLoopPolygonSet( geom, newNeighbour);

	removeTreeEnds( geom,newNeighbour,polySet);

	improveLoopPolygons( geom, newNeighbour, polySet);

	// Get number of polygons;
	int nop = polySet.getNumPolygons();

	// Make copy of geometry.
	PgElementSet dual = (PgElementSet)geom.clone();

	int i,j,noe;

	// Find neighbouring starting vertex and element for neighbours.
	PiVector polyEdge[] = new PiVector[nop];
	PiVector elementPair[] = new PiVector[nop];
	for( i = 0; i < nop; i++) {
		PiVector polygon = polySet.getPolygon( i);
		int polySize = polygon.getSize();
		polyEdge[i] = new PiVector(2);
		elementPair[i] = new PiVector(2);
		// The middle edge of each polygon serves as its crossing point. For example, with 5
		// vertices it is the edge between vertices 1 and 2.
		polyEdge[i].m_data[0] = polygon.m_data[polySize/2-1];
		polyEdge[i].m_data[1] = polygon.m_data[polySize/2];
		}

	boolean found[] = new boolean[nop];
	boolean polygonIsBoundary[] = new boolean[nop];
	for( i = 0; i < nop; i++) { polygonIsBoundary[i] = false; found[i] = false; }

	// Loop through all elements and get edge neighbours.
	PiVector element[] = geom.getElements();
	noe = geom.getNumElements();
	int numInnerPolygons = nop;
	find_edge:
	for( i = 0; i < noe; i++) {
		int elSize = element[i].getSize();
		for( j = 0; j < elSize; j++) {
			int vertex0 = element[i].m_data[(j+1)%elSize];
			int vertex1 = element[i].m_data[(j+2)%elSize];
			int numFound = 0;
			for( int k = 0; k < nop; k++) {
				if( found[k]) numFound++;
				else if( (vertex0 == polyEdge[k].m_data[0] &&
						  vertex1 == polyEdge[k].m_data[1]) ||
						 (vertex0 == polyEdge[k].m_data[1] &&
						  vertex1 == polyEdge[k].m_data[0])) {
					found[k] = true;
					elementPair[k].m_data[0] = i;
					elementPair[k].m_data[1] = geom.getNeighbour( i).m_data[j];
					// A crossing edge with no second element lies on the mesh boundary, and such
					// polygons are left out.
					if( elementPair[k].m_data[1] == -1) {
						polygonIsBoundary[k] = true;
						numInnerPolygons--;
						}
					numFound++;
					}
				}
			// The search stops once every polygon has its element pair.
			if( numFound == nop)
				break find_edge;
			}
		}

	if( numInnerPolygons < nop) {
		// Retain only pairs of inner polygons otherwise hierarchy is messed up.
		PiVector ep2[] = new PiVector[numInnerPolygons];
		for( i = 0, j = 0; i < nop; i++) {
			if( !polygonIsBoundary[i]) {
				ep2[j] = elementPair[i]; j++;
				}
			}
		elementPair = ep2;

		// Delete polygons.
		for( i = nop; i > 0; i--) {
			if( polygonIsBoundary[i-1])
				polySet.removePolygon( i-1);
			}
		nop = numInnerPolygons;
		}

	// Cut mesh along polygonset to compute dual later.
	PwCleanMesh.cutAlongPolygonSet( dual, polySet);

	// Get Dual and clean it.
	PwModel.dual( dual); 

	PiVector elementStrip[] = new PiVector[2*nop+1];
	elementStrip[0] = findInnerPolygon( dual, startIndex, -1, endIndex, -1);

	// Get Stripes of dual mesh.
	// Combine both paths after finding them for each polygon.
	for( i = 0; i < nop; i++) {
		// Each strip runs from startIndex (element) to endIndex (element).

		PiVector path0 = findInnerPolygon( dual, startIndex, -1, elementPair[i].m_data[0], -1);
		int size0 = path0.getSize();
		PiVector path1 = findInnerPolygon( dual, elementPair[i].m_data[1], -1, endIndex, -1);
		int size1 = path1.getSize();
		elementStrip[2*i+1] = new PiVector( size0+size1);
		for( j = 0; j < size0; j++)
			elementStrip[2*i+1].m_data[j] = path0.m_data[j];
		for( j = 0; j < size1; j++)
			elementStrip[2*i+1].m_data[j+size0] = path1.m_data[j];

		path0 = findInnerPolygon( dual, startIndex, -1, elementPair[i].m_data[1], -1);
		size0 = path0.getSize();
		path1 = findInnerPolygon( dual, elementPair[i].m_data[0], -1, endIndex, -1);
		size1 = path1.getSize();
		elementStrip[2*i+2] = new PiVector( size0+size1);
		for( j = 0; j < size0; j++)
			elementStrip[2*i+2].m_data[j] = path0.m_data[j];
		for( j = 0; j < size1; j++)
			elementStrip[2*i+2].m_data[j+size0] = path1.m_data[j];
		}
	return elementStrip;
	}

/**
 * Uses the first two elements tagged 1 as start and end. With only one tagged element, start and
 * end are the same; with none, it returns null. The cut polygons are computed again here and geom
 * itself is cut along them. The returned strips use the dual mesh's vertices.
 */
public static PgPolygonSet getElementStrips( PgElementSet geom) {
	// Get starting and end elements.
	int startIndex = -1;
	int endIndex = -1;
	int noe = geom.getNumElements();
	for( int i = 0; i < noe; i++)
		if( geom.hasTagElement( i,1)) {
			if( startIndex != -1) {
				endIndex = i; break;
				}
			else startIndex = i;
			}
	if( endIndex == -1) endIndex = startIndex;
	if( endIndex == -1) return null;

	PiVector elementStrip[] = getElementStrips( geom, startIndex, endIndex);
	PgPolygonSet polygonSet = new PgPolygonSet( geom.getDimOfVertices());

	int i,j;

	// Get boundary loop of inside triangulation.
	PiVector newNeighbour[] = getStarNeighbourhood( geom, startIndex);
	PgPolygonSet polySet = getLoopPolygonSet( geom, newNeighbour);

	removeTreeEnds( geom,newNeighbour,polySet);

	improveLoopPolygons( geom, newNeighbour, polySet);

	// Get number of polygons;
	int nop = polySet.getNumPolygons();

	// Make copy of geometry.
	PgElementSet dual = (PgElementSet)geom.clone();

	// Find neighbouring starting vertex and element for neighbours.
	PiVector polyEdge[] = new PiVector[nop];
	PiVector elementPair[] = new PiVector[nop];
	for( i = 0; i < nop; i++) {
		PiVector polygon = polySet.getPolygon( i);
		int polySize = polygon.getSize();
		polyEdge[i] = new PiVector(2);
		elementPair[i] = new PiVector(2);
		polyEdge[i].m_data[0] = polygon.m_data[polySize/2-1];
		polyEdge[i].m_data[1] = polygon.m_data[polySize/2];
		}

	boolean found[] = new boolean[nop];
	boolean polygonIsBoundary[] = new boolean[nop];
	for( i = 0; i < nop; i++) { polygonIsBoundary[i] = false; found[i] = false; }

	// Loop through all elements and get edge neighbours.
	PiVector element[] = geom.getElements();
	int numInnerPolygons = nop;
	find_edge:
	for( i = 0; i < noe; i++) {
		int elSize = element[i].getSize();
		for( j = 0; j < elSize; j++) {
			int vertex0 = element[i].m_data[(j+1)%elSize];
			int vertex1 = element[i].m_data[(j+2)%elSize];
			int numFound = 0;
			for( int k = 0; k < nop; k++) {
				if( found[k]) numFound++;
				else if( (vertex0 == polyEdge[k].m_data[0] &&
						  vertex1 == polyEdge[k].m_data[1]) ||
						 (vertex0 == polyEdge[k].m_data[1] &&
						  vertex1 == polyEdge[k].m_data[0])) {
					found[k] = true;
					elementPair[k].m_data[0] = i;
					elementPair[k].m_data[1] = geom.getNeighbour( i).m_data[j];
					if( elementPair[k].m_data[1] == -1) {
						polygonIsBoundary[k] = true;
						numInnerPolygons--;
						}
					numFound++;
					}
				}
			if( numFound == nop)
				break find_edge;
			}
		}

	if( numInnerPolygons < nop) {
		// Retain only pairs of inner polygons otherwise hierarchy is messed up.
		PiVector ep2[] = new PiVector[numInnerPolygons];
		for( i = 0, j = 0; i < nop; i++) {
			if( !polygonIsBoundary[i]) {
				ep2[j] = elementPair[i]; j++;
				}
			}
		elementPair = ep2;

		// Delete polygons.
		for( i = nop; i > 0; i--) {
			if( polygonIsBoundary[i-1])
				polySet.removePolygon( i-1);
			}
		nop = numInnerPolygons;
		}

	// Cut mesh along polygonset to compute dual later.
	PwCleanMesh.cutAlongPolygonSet( dual, polySet);

	// Get Dual and clean it.
	PwModel.dual( dual); 

	// Cut original mesh.
	PwCleanMesh.cutAlongPolygonSet( geom, polySet);

	// Use vertices of the dual mesh.
	polygonSet.setNumVertices( dual.getNumVertices());
	polygonSet.setVertices( dual.getVertices());

	// Set element strips.
	polygonSet.setNumPolygons( elementStrip.length);
	polygonSet.setPolygons( elementStrip);

	// Remove also unused vertices.
	polygonSet.removeUnusedVertices();
	return polygonSet;
	}

/**
 * Replaces geom's neighbours with the star neighbourhood from element 0, builds the boundary loop
 * of the cut mesh, and splits it at junctions.
 */
public static void makeBndPolygonLoop( PgElementSet geom) {
	// Computes the boundary loop and these between boundary loop vertices.
	geom.setNeighbours( getStarNeighbourhood( geom));
	getBoundaryLoop( geom);
	joinBndLoopPolygons( geom);
	}

public static void makeBndPolygonLoopWithoutEnds( PgElementSet geom) {
	// Computes the boundary loop and these between boundary loop vertices.
	// then removes polygons at endpoints and defines a simple loop.

	geom.setNeighbours( getStarNeighbourhood( geom));
	getBoundaryLoop( geom);
	// Dead-end cut pairs are reconnected before joining, so only the rest of the loop stays as
	// boundary.
	removeBoundaryLoopEnds( geom);
	joinBndLoopPolygons( geom);
}

}
