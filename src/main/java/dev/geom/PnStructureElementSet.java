package dev.geom;

import dev.vecmath.PiDynVector;

import jalmeNix.PgAbstractGraph;
import jalmeNix.PnAbstractGraph;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PbVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.util.PuQueue;

/**
 * <h3>Description</h3>
 * Operations on the net structure of element sets. These operations include
 * inquiring the dual edges of elements, building an approximative patch
 * geometry from a partition of the elements, computing patch boundaries and
 * enumerating connected regions of tagged nodes.
 */
public class PnStructureElementSet {

	/**
	 * Compute dual edge between endpoints v0 and v1 contained in element
	 * incident to vertex v0. If v0 has no connection with v1, null is
	 * returned. <br>
	 * 
	 * @param geom
	 *            element set geometry
	 * @param vert0
	 *            first vertex
	 * @param vert1
	 *            second vertex
	 * @param elem
	 *            element incident to vert0, used to build the vertex star
	 * @return dual edge k such that its dual endpoints are nodes v0 and v1
	 *         respectively.
	 */
	public static PiVector dualEdgeFromVertices(PgElementSet geom, int vert0, int vert1, int elem, PiVector buffer) {

		// allocate buffer.
		if (buffer == null) {
			// A passed buffer is reused and resized to 2, so the caller's vector is overwritten
			// and returned; otherwise a new one is allocated.
			buffer = new PiVector(2);
		} else {
			buffer.setSize(2);
		}

		// Compute vertex star.
		PgVertexStar star = new PgVertexStar();
		star.makeVertexStar(geom, vert0, elem);

		// Find location of the two vertices stored.
		PiVector link = star.getLink();
		PiVector element = star.getElement();

		// Position of vert1 in the ring of vertices around vert0. A negative index means vert1 is
		// not in that ring, so no dual edge exists.
		int vertLoc1 = link.getIndexOf(vert1);

		if (vertLoc1 < 0) {
			PsDebug.warning("Vertices " + vert0 + " and " + vert1 + " are not adjacent");
			return null;
		}

		// The element before link vertex k is taken as element k-1. For a closed star, position 0
		// wraps to the last element. For an open star, the first link vertex has no element before
		// it, so -1 marks the missing side.
		if (!star.isClosed() && vertLoc1 == 0) {
			buffer.m_data[0] = -1;
		} else {
			buffer.m_data[0] = vertLoc1 == 0 ? element.getLastEntry() : element.m_data[vertLoc1 - 1];
		}

		// The element after link vertex k is element k. For an open star, the last link vertex has
		// no element after it, so -1 marks the missing side.
		if (!star.isClosed() && vertLoc1 == link.getSize() - 1) {
			buffer.m_data[1] = -1;
		} else {
			buffer.m_data[1] = element.m_data[vertLoc1];
		}
		return buffer;
	}

	/**
	 * Compute the dual edge containing both elements elem0 and elem1.<br>
	 * This code tests whether elem0 contains elem1 as a neighbor and generates
	 * a dual edge according to that order.<br>
	 * The returned array stores two dual endpoints as a[0]=nodeAtPos(edge,loc)
	 * a[1]=nodeAtPos(edge,loc+1)<br>
	 * 
	 * @param geom
	 *            element set geometry
	 * @param elem0
	 *            index of first element
	 * @param elem1
	 *            index of second element
	 * @return two nodes of the dual edge separating elem0 and elem1.
	 */
	public static PiVector dualEdgeFromElements(PgElementSet geom, int elem0, int elem1, PiVector buffer) {

		if (buffer == null) {
			buffer = new PiVector(2);
		} else {
			buffer.setSize(2);
		}

		// The code assumes neighbour j lies across the edge from vertex j+1 to vertex j+2 of
		// elem0. The same convention is used in makePatchBoundary and makePatchGeometry.
		PiVector neighbors = geom.getNeighbour(elem0);
		// An entry in neighbors must be equal to elem1.
		int neighLoc = neighbors.getIndexOf(elem1);

		if (neighLoc < 0) {
			PsDebug.warning("Elements are not adjacent.");
			return null;
		}
		// Get vertices of "left" element.
		PiVector elemVert = geom.getElement(elem0);
		int nbVertices = elemVert.getSize();
		// determine the two intermediate nodes.
		buffer.m_data[0] = elemVert.m_data[(neighLoc + 1) % nbVertices];
		buffer.m_data[1] = elemVert.m_data[(neighLoc + 2) % nbVertices];

		return buffer;
	}



	/**
	 * This methods converts a node partition on elements into an approximative
	 * ElementSet by using the crossings of the partition boundary as vertices
	 * and using triangles as elements.
	 */
	public static PiVector makePatchGeometry(PgElementSet geom, PiVector elem2Proxy, PgElementSet newGeom,
			PiVector newElem2Proxy) {

		// Find triple point indices.
		PbVector vertexOnPatchBnd = new PbVector();
		// This also fills vertexOnPatchBnd, which the disc growing below needs to follow boundary
		// edges.
		PiVector[] polygons = makePatchBoundary(geom, elem2Proxy, vertexOnPatchBnd);
		PiVector triplePoint = getEndPointList(polygons);

		makePatchGeometry(geom, newGeom, triplePoint, elem2Proxy, vertexOnPatchBnd, newElem2Proxy);
		return triplePoint;
	}

	/**
	 * This methods converts a node partition on elements into an approximative
	 * ElementSet by using the crossings of the partition boundary as vertices
	 * and using triangles as elements.
	 */
	public static PiVector makePatchGeometry(PgElementSet geom, PiVector elem2Proxy, PgElementSet newGeom,
			PiVector[] polygons, PiVector newElem2Proxy) {

		// Compute the patch boundary if none is given.
		if (polygons == null) {
			// With no polygons, the boundary is recomputed from elem2Proxy and the polygon-based
			// flagging below is skipped.
			return makePatchGeometry(geom, elem2Proxy, newGeom, newElem2Proxy);
		}
		// Find triple point indices.
		PbVector vertexOnPatchBnd = new PbVector();
		// Every vertex index stored in the given polygons must be smaller than the vertex count of
		// geom.
		vertexOnPatchBnd.setSize(geom.getNumVertices());
		vertexOnPatchBnd.setConstant(false);
		int numPolygons = polygons.length;
		for (int i = 0; i < numPolygons; i++) {
			int length = polygons[i].getSize();
			for (int j = 0; j < length; j++) {
				vertexOnPatchBnd.m_data[polygons[i].m_data[j]] = true;
			}
		}
		PiVector triplePoint = getEndPointList(polygons);

		makePatchGeometry(geom, newGeom, triplePoint, elem2Proxy, vertexOnPatchBnd, newElem2Proxy);
		return triplePoint;
	}

	/**
	 * Determine polygons for the patches. Polygons are made of endpoints of an
	 * edge. Information whether a vertex is on the patch boundary is
	 * stored in the output parameter vertexOnPatchBoundary.
	 * 
	 * @return array of polygons. Every polygon stores the index of vertices.
	 */
	private static PiVector[] makePatchBoundary(PgElementSet geom, PiVector elem2Proxy, PbVector vertexOnPatchBoundary) {

		int noe = geom.getNumElements();

		// Total edge graph.
		PgAbstractGraph graph = new PgAbstractGraph();
		graph.setNumNodes(geom.getNumVertices());

		// The flags are optional. With null, only the polygons are produced.
		if (vertexOnPatchBoundary != null) {
			vertexOnPatchBoundary.setSize(geom.getNumVertices());
			vertexOnPatchBoundary.setConstant(false);
		}

		// For every element.
		for (int i = 0; i < noe; i++) {
			// Get vertices.
			PiVector element = geom.getElement(i);
			int elSize = element.getSize();
			// Get neighbor elements.
			PiVector neighbor = geom.getNeighbour(i);

			// Store element edges in an undirected way..
			for (int j = 0; j < elSize; j++) {
				// Filer boundary edges.
				if (neighbor.m_data[j] == -1
						|| (elem2Proxy.m_data[i] != elem2Proxy.m_data[neighbor.m_data[j]] && neighbor.m_data[j] < i)) {
					// Store edge.
					graph.addEdge(element.m_data[(j + 1) % elSize], element.m_data[(j + 2) % elSize]);
					// Set vertices to be on the boundary.
					if (vertexOnPatchBoundary != null) {
						vertexOnPatchBoundary.m_data[element.m_data[(j + 1) % elSize]] = true;
						vertexOnPatchBoundary.m_data[element.m_data[(j + 2) % elSize]] = true;
					}
				}
			}
		}
		// Extract boundary polygons.
		return PnAbstractGraph.splitToPolygons(graph, null);
	}

	/**
	 * Determine polygons for the patches. Polygons are made of endpoints of an
	 * edge.
	 * 
	 * @return array of polygons. Every polygon stores the index of vertices.
	 */
	public static PiVector[] getPatchBoundary(PgElementSet geom, PiVector elem2Proxy) {

		return makePatchBoundary(geom, elem2Proxy, null);

	}

	/**
	 * Determine only end points, which later serve as approximative vertices of
	 * region boundaries for every sub region.
	 */
	private static PiVector getEndPointList(PiVector[] polygon) {
		// iterate over all polygons to determine the end points.
		PiDynVector outVec = new PiDynVector();
		int num = polygon.length;
		for (int i = 0; i < num; i++) {
			// Only collect non empty polygons.
			if (polygon[i].getSize() >= 1) {
				// Append start and end point.
				outVec.appendEntry(polygon[i].getFirstEntry());
				outVec.appendEntry(polygon[i].getLastEntry());
			}
		}
		// End points are sorted and deduplicated. Polygons [3,5,7] and [7,9,3] give 3,7,7,3, then
		// 3,3,7,7, then 3,7. Because of this sort, new vertex i is the i-th smallest triple point
		// index.
		PiVector piv = outVec.toPiVector();
		piv.sort();
		piv.removeSuccessiveDuplicates();
		return piv;
	}

	/**
	 * Compute approximative geometry from triple points and triple points on
	 * boundary. Every vertex is assigned to the triple point reached first when
	 * growing from the triple points. If some vertex cannot be reached, a
	 * warning is issued and no geometry is built.
	 */
	private static void makePatchGeometry(PgElementSet geom, PgElementSet newGeom, PiVector triplePoint,
			PiVector elem2Proxy, PbVector vertexOnPatchBnd, PiVector newElem2Proxy) {
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();

		// Closest triple point of a vertex.
		int[] nearestTriplePoint = new int[nov];
		boolean[] bEnqueued = new boolean[nov];
		int numTriplePoints = triplePoint.getSize();
		if (numTriplePoints == 0) {
			PsDebug.warning("Triple points are missing.");
			return;
		}
		// Every vertex is marked before it is enqueued and is enqueued at most once, so a queue of
		// nov entries never overflows. An entry of -1 marks the end of the filled part.
		int[] queue = new int[nov];
		// Initialize queue, markers and nearest triple points.
		for (int i = 0; i < nov; i++) {
			bEnqueued[i] = false;
			nearestTriplePoint[i] = -1;
			queue[i] = -1;
		}
		// Set crossings on queue.
		for (int i = 0; i < numTriplePoints; i++) {
			bEnqueued[triplePoint.m_data[i]] = true;
			nearestTriplePoint[triplePoint.m_data[i]] = triplePoint.m_data[i];
			queue[i] = triplePoint.m_data[i];
		}
		int nextFreeIndex = numTriplePoints;

		// Enqueue all vertices on the patch boundary which can be reached.
		PgVertexStar vertStar = new PgVertexStar();
		PiVector vert2elem = PgVertexStar.getElementPerVertex(geom);

		// First pass: triple point labels spread only along patch boundary edges. As a result,
		// boundary vertices take their label from a triple point on the same boundary curve.
		for (int i = 0; i < nov; i++) {
			if (queue[i] == -1) {
				break;
			}

			vertStar.makeVertexStar(geom, queue[i], vert2elem.m_data[queue[i]]);
			// Get net structure: Elements within the net (elementLocal) and
			// index of the node
			// within elementLocal.
			PiVector element = vertStar.getElement();
			PiVector link = vertStar.getVertexLocInd();
			int eSize = element.getSize();

			// For every element adjacent to v = nodeLocal[e]
			for (int e = 0; e < eSize; e++) {
				PiVector localElement = geom.getElement(element.m_data[e]);
				int localElementSize = localElement.getSize();
				// Get neighbor elements.
				PiVector neighbor = geom.getNeighbour(element.m_data[e]);

				// Only the neighbor across the edge to the next vertex is checked.
				for (int n = 0; n < 1; n++) {

					// Only n = 0 runs. For a center vertex at local position k in an element of
					// size s, this reads neighbour (k-1) mod s, which lies across the edge from k
					// to k+1, and vertex (k+1) mod s. For a quad with k=3, that is neighbour 2 and
					// vertex 0.
					int neighborIndex = neighbor.m_data[(link.m_data[e] + localElementSize - 1 - n) % localElementSize];
					int vertexIndex = localElement.m_data[(link.m_data[e] + localElementSize + 1 - 2 * n)
							% localElementSize];
					// Enqueue not yet processed vertices on patch boundary
					// which are not yet processed.
					if (bEnqueued[vertexIndex] == false) {
						if (vertexOnPatchBnd.m_data[vertexIndex]) {

							// Follow only edges on the patch boundary.
							if (neighborIndex == -1
									|| elem2Proxy.m_data[element.m_data[e]] != elem2Proxy.m_data[neighborIndex]) {
								bEnqueued[vertexIndex] = true;
								nearestTriplePoint[vertexIndex] = nearestTriplePoint[queue[i]];
								queue[nextFreeIndex] = vertexIndex;
								nextFreeIndex++;
							}
						}
					}
				}
			}

		}

		// Second pass: the markers are reset but the labels are kept. Labels from the boundary
		// pass survive, and only unlabeled vertices inherit a label.
		for (int i = 0; i < nov; i++) {
			bEnqueued[i] = false;
			queue[i] = -1;
		}
		// Set crossings on queue.
		for (int i = 0; i < numTriplePoints; i++) {
			queue[i] = triplePoint.m_data[i];
			bEnqueued[triplePoint.m_data[i]] = true;
		}
		nextFreeIndex = numTriplePoints;

		// Grow discs from vertices on patch boundaries.
		for (int i = 0; i < nov; i++) {
			// Here the queue must reach every vertex. A -1 before nov entries means some vertex is
			// not connected to any triple point, and then no geometry is built.
			if (queue[i] == -1) {
				PsDebug.warning("Disc growing from Triple Points failed");
				return;
			}

			vertStar.makeVertexStar(geom, queue[i], vert2elem.m_data[queue[i]]);
			PiVector link = vertStar.getLink();
			int linkSize = link.getSize();
			for (int j = 0; j < linkSize; j++) {
				if (bEnqueued[link.m_data[j]] == false) {
					bEnqueued[link.m_data[j]] = true;
					if (nearestTriplePoint[link.m_data[j]] == -1) {
						nearestTriplePoint[link.m_data[j]] = nearestTriplePoint[queue[i]];
					}
					queue[nextFreeIndex] = link.m_data[j];
					nextFreeIndex++;
				}
			}
		}

		// Count elements with non ambigous neighboring patches.
		int newNoe = 0;
		// An element of size s yields s-2 fan triangles. Only triangles whose three corners carry
		// three distinct labels become new elements.
		for (int i = 0; i < noe; i++) {
			PiVector element = geom.getElement(i);
			int elSize = element.getSize();

			// Triangulate the element as a fan around its first vertex.
			for (int v = 0; v < elSize - 2; v++) {
				// Keep only triangles whose vertices have three distinct triple points.
				if (nearestTriplePoint[element.m_data[0]] != nearestTriplePoint[element.m_data[v + 1]]
						&& nearestTriplePoint[element.m_data[0]] != nearestTriplePoint[element.m_data[v + 2]]
						&& nearestTriplePoint[element.m_data[v + 1]] != nearestTriplePoint[element.m_data[v + 2]]) {
					newNoe++;
				}
			}
		}
		// The counting loop above and the filling loop below must use the same predicate, or
		// newElements ends up the wrong size.
		PiVector newElements[] = PiVector.realloc(null, newNoe, 3);
		if (newElem2Proxy != null) {
			newElem2Proxy.setSize(newNoe);
		}

		// Set triangles in new geometry.
		newNoe = 0;
		int newIndex[] = new int[nov];
		for (int i = 0; i < numTriplePoints; i++) {
			// Labels are always triple point vertex indices, so this maps each label to its new
			// vertex index. Other entries stay 0 and are never read.
			newIndex[triplePoint.m_data[i]] = i;
		}
		// For every element.
		for (int i = 0; i < noe; i++) {
			PiVector element = geom.getElement(i);
			int elSize = element.getSize();
			// Triangulate the element as a fan around its first vertex.
			for (int v = 0; v < elSize - 2; v++) {
				// Keep only triangles whose vertices have three distinct triple points.
				if (nearestTriplePoint[element.m_data[0]] != nearestTriplePoint[element.m_data[v + 1]]
						&& nearestTriplePoint[element.m_data[0]] != nearestTriplePoint[element.m_data[v + 2]]
						&& nearestTriplePoint[element.m_data[v + 1]] != nearestTriplePoint[element.m_data[v + 2]]) {
					newElements[newNoe].m_data[0] = newIndex[nearestTriplePoint[element.m_data[0]]];
					newElements[newNoe].m_data[1] = newIndex[nearestTriplePoint[element.m_data[v + 1]]];
					newElements[newNoe].m_data[2] = newIndex[nearestTriplePoint[element.m_data[v + 2]]];
					if (newElem2Proxy != null) {
						// Each new triangle inherits the proxy of the element it was cut from.
						newElem2Proxy.m_data[newNoe] = elem2Proxy.m_data[i];
					}
					newNoe++;
				}
			}
		}

		newGeom.setNumElements(newNoe);
		newGeom.setElements(newElements);
		newGeom.setDimOfElements(3);
		newGeom.showElementColors(true);
		// Set vertices.
		newGeom.setNumVertices(numTriplePoints);
		for (int i = 0; i < numTriplePoints; i++) {
			newGeom.setVertex(i, geom.getVertex(triplePoint.m_data[i]));
		}

	}

	/**
	 * Split the node set into non crossing regions according to the numbering
	 * array nodeTag[vert]. The returned tuple stores association between a
	 * vertex and a region it belongs to (output parameter nodeInRegion). The
	 * function returns the total number of regions. The output parameter
	 * tagInRegion contains the domain tag for every region.<br>
	 * Nodes with negative tag are not assigned to any region.<br>
	 * Returns -1 if the size of nodeTag differs from the length of nodeNeighbor.
	 * 
	 * @param nodeTag
	 *            Array of numbers tagging every node with a number.
	 * @param nodeNeighbor
	 *            Array of neighbor nodes of its dual elements.
	 * @param nodeInRegion
	 *            vector associated with nodeTag with entries nInR[k] containing
	 *            index of the region of the node.
	 * @param tagInRegion
	 *            return vector of the tags of the regions. tagInRegion[k]
	 *            contains tag of region with number k.
	 * @return Number of all regions, the regions.
	 */
	public static int enumerateRegionsFromTags(PiVector nodeTag, PiVector[] nodeNeighbor, PiVector nodeInRegion,
			PiVector tagInRegion) {

		// Store size of node set.
		int numNodes = nodeTag.getSize();
		// On a size mismatch, -1 is returned and neither output vector is touched.
		if (numNodes != nodeNeighbor.length) {
			PsDebug.warning("Size of tags must be equal to length of neighbours array");
			return -1;
		}

		// Initialize output parameter.
		nodeInRegion.setSize(numNodes);
		nodeInRegion.setConstant(-1);
		// Queue of nodes to visit.
		PuQueue queue = new PuQueue(numNodes);
		PiDynVector dynTagInRegion = null;

		if (tagInRegion != null) {
			dynTagInRegion = new PiDynVector();
		}

		// Number of regions stored in nodeInRegion and tagInRegion.
		int numRegions = 0;

		while (true) {
			// Find Seed Node.
			int eInd = -1;
			for (int e = 0; e < numNodes; e++) {
				// Each seed search scans from node 0. Nodes with a negative tag are never seeds,
				// and they can't be reached either, because growth only follows equal tags.
				if (nodeInRegion.m_data[e] < 0 && nodeTag.m_data[e] >= 0) {
					eInd = e;
					break;
				}
			}
			if (eInd < 0) {
				// Return if no seed element was found.
				if (dynTagInRegion != null) {
					tagInRegion.setSize(numRegions);
					dynTagInRegion.toPiVector(tagInRegion);
				}
				return numRegions;
			}

			// Push the seed element.
			queue.removeAll();
			queue.enqueue(eInd);
			// Record face.
			int faceIndex = numRegions;
			if (dynTagInRegion != null) {
				dynTagInRegion.appendEntry(nodeTag.m_data[eInd]);
			}
			++numRegions;

			// Iterate over all elements in queue until emptiness.
			while (!queue.isEmpty()) {
				// Extract/Remove first element.
				int e = queue.extractFirst();
				// Ignore ProceeD elements.
				if (nodeInRegion.m_data[e] >= 0) {
					// A node can be enqueued several times before it is marked, so entries that
					// were already assigned are skipped here.
					continue;
				}
				// Mark the element as proceeD.
				nodeInRegion.m_data[e] = faceIndex;
				// Iterate over all adjacent element not yet proceeD with same
				// node color/label.
				PiVector neighb = nodeNeighbor[e];
				int numNeighb = neighb.getSize();
				for (int n = 0; n < numNeighb; n++) {
					int ne = neighb.m_data[n];
					// Negative neighbour entries mark missing neighbours and are ignored.
					if (ne >= 0 && nodeInRegion.m_data[ne] < 0 && nodeTag.m_data[ne] == nodeTag.m_data[e]) {
						// Push each adjacent element which has same domain
						// color and is not yet proceeD.
						queue.enqueue(ne);
					}
				}
			}
			// Go on with next search if queue is empty again.
		}
	}

}
