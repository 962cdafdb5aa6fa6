package sysaRix.covering;

import dev.vecmath.PbDynVector;
import dev.vecmath.PiDynVector;

import jalmeNix.PgGraphOnTetraSet;

import sysaRix.PgParamGeom3D;
import sysaRix.util.PuColorUtil;

import java.awt.Color;

import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.object.PsDebug;
import jv.vecmath.PbVector;
import jv.vecmath.PiVector;

import jvx.util.PuQueue;
import jvx.volume.PwTetraSet;

/**
 * This class computes patches induced by a tetrahedral graph.
 * <p>
 * It keeps a PgElementSet of all features, i.e., all non-neighbouring triangles.
 * It allows refinement of patches, e.g., cutting at shrink-ons, 
 * in order to disconnect the 1rings if necessary.
 */
public class PgPatches {
	
	/**
	 * The geometry.
	 */
	protected PgParamGeom3D m_geom;
	
	/**
	 * All features.
	 */
	protected PgElementSet m_patchGeometry;
	
	/**
	 * The ith entry is the index of a tet incident to the ith element in m_patchGeometry.
	 */
	protected PiVector m_elementTets;
	
	/**
	 * The ith entry is the index of the opposite vertex of the tetrahedron incident to the ith element in m_patchGeometry.
	 */
	protected PiVector m_elementLocNeighbInd;
	
	/**
	 * For each tetrahedron and local index of a triangle in the tetrahedron the array has at most 1 entry: the common element in m_patchGeometry.
	 */
	protected PiVector[][] m_tetPatches;
	
	/**
	 * How many patches are there?
	 */
	private int m_numPatches;
	
	/**
	 * m_tetElements[t].m_data[i] is the index of the element in m_patchGeometry at the ith face of tetrahedron t, or -1.
	 */
	private PiVector[] m_tetElements;
	
	/**
	 * Construct from geometry.
	 * @param geom
	 */
	public PgPatches(PgParamGeom3D geom) {
		m_geom = geom;
	}
	
	/**
	 * Get the geometry.
	 * @return the geometry used to construct the instance.
	 */
	public PgParamGeom3D getGeometry() { return m_geom; }
	
	/**
	 * Get m_patchGeometry.
	 * @return m_patchGeometry
	 */
	public PgElementSet getPatchGeometry() { return m_patchGeometry; }
	
	/**
	 * Get m_elementTets.
	 * @return m_elementTets
	 */
	public PiVector getElementTets() { return m_elementTets; }
	
	/**
	 * Get m_elementLocNeighbInd.
	 * @return m_elementLocNeighbInd
	 */
	public PiVector getElementLocNeighbInd() { return m_elementLocNeighbInd; }
	
	/**
	 * Run mostly everything.
	 */
	public void makePatches(PgGraphOnTetraSet spanningTree) {
		// Order matters: clustering reads m_elementTets, m_elementLocNeighbInd and m_tetElements,
		// which are all built here.
		makeDualElementSet(spanningTree);
		if(m_patchGeometry == null)
			return;
		removeStubsAndClusterPatches();
	}
	
	/**
	 * Build the set of all non-neighbouring face neighbours. 
	 * @param graph
	 */
	private void makeDualElementSet(PgGraphOnTetraSet graph) {
		// 1: the graph is based on tetrahedra
		if(graph.getBasedOn() != 1) {
			PsDebug.warning("Graph is not tetra based");
			return;
		}
		
		PgElementSet dual = new PgElementSet(3);
		PgTetraSet geom = graph.getGeometry();
		// Sharing is switched on only around setVertices and switched off right after, so only the
		// vertex assignment is affected.
		dual.setEnabledInstanceSharing(true);
		dual.setNumVertices(geom.getNumVertices());
		dual.setVertices(geom.getVertices());
		dual.setEnabledInstanceSharing(false);
		
		dual.setName("Dual of " + graph.getName());
		
		int numT = geom.getNumTetras();
		PiDynVector tetInds_ = new PiDynVector();
		PiDynVector locNeighbInds_ = new PiDynVector();
		for (int t = 0; t < numT; ++t) {
			PiVector neighb = geom.getNeighbour(t);
			for (int i = 0; i < 4; ++i) {
				int nt = neighb.m_data[i];
				// Negative nt is a boundary face and is skipped. The nt >= t test takes each
				// interior face once: for tets 3 and 7 it is added while t = 3. Faces across graph
				// edges are not features.
				if(nt >= 0
					&& nt >= t
					&& ! graph.isAdjacent(t, nt)) {
					dual.addElement(geom.getFace(t, i));
					tetInds_.appendEntry(t);
					locNeighbInds_.appendEntry(i);
				}
			}
		}
		m_elementTets = new PiVector();
		m_elementLocNeighbInd = new PiVector();
		tetInds_.toPiVector(m_elementTets);
		locNeighbInds_.toPiVector(m_elementLocNeighbInd);
		
		dual.makeElementNormals();
		
		// Only the slot of the tet that added the face is filled. The same face seen from the
		// neighbouring tet stays -1.
		m_tetElements = PiVector.realloc(null, numT, 4);
		for (int t = 0; t < numT; ++t)
			m_tetElements[t].setConstant(-1);
		
		int numE = m_elementTets.getSize();
		for (int e = 0; e < numE; ++e) {
			int t = m_elementTets.m_data[e];
			int locInd = m_elementLocNeighbInd.m_data[e];
			if(t < 0
				|| locInd < 0)
				continue;
					
			m_tetElements[t].m_data[locInd] = e;
		}
		
		m_patchGeometry = dual;
	}
	
	/**
	 * Remove Stubs of patches.
	 */
	private void removeStubsAndClusterPatches() {
		// Clustering and removal repeat until a pass deletes nothing. Removing boundary patches
		// can turn neighbouring patches into boundary patches in the next pass.
		boolean deleteSomething = true;
		PiVector elementPatches = new PiVector();
		int numPatches = 0;
		
		int numT = m_geom.getNumTetras();
		
		while(deleteSomething) {
			int numE = m_patchGeometry.getNumElements();
			
			// A null return ends the method before coloring, so the elements keep their colors.
			PbVector delete = clusterPatches(elementPatches);
			if(delete == null)
				return;
			// One flag per patch, so the size is the number of patches found in this pass.
			numPatches = delete.getSize();
			
			deleteSomething = false;
			for (int e = 0; e < numE; ++e)
				if(delete.m_data[elementPatches.m_data[e]]) {
					// 2: tag marking an element for deletion
					m_patchGeometry.setTagElement(e, 2);
					deleteSomething = true;
				}
			
			if(deleteSomething) {
				// newInds is indexed by old element index, and a negative entry means removed. The
				// per-element arrays below are compacted in that order, so numE must still hold
				// the old count here.
				int[] newInds = m_patchGeometry.removeMarkedElements();
				
				int newNumE = m_patchGeometry.getNumElements();
				PiVector newElementTets = new PiVector(newNumE);
				PiVector newLocNeighbInd = new PiVector(newNumE);
				for (int e = 0; e < numE; ++e) {
					if(newInds[e] >= 0) {
						newElementTets.m_data[newInds[e]] = m_elementTets.m_data[e];
						newLocNeighbInd.m_data[newInds[e]] = m_elementLocNeighbInd.m_data[e];
					}
				}
				
				m_elementTets = newElementTets;
				m_elementLocNeighbInd = newLocNeighbInd;
				
				// Removal shifted element indices, so the tet-to-element map is rebuilt from
				// scratch.
				for (int t = 0; t < numT; ++t)
					m_tetElements[t].setConstant(-1);
				
				numE = m_elementTets.getSize();
				for (int e = 0; e < numE; ++e) {
					int t = m_elementTets.m_data[e];
					int locInd = m_elementLocNeighbInd.m_data[e];
					if(t < 0
						|| locInd < 0)
						continue;
							
					m_tetElements[t].m_data[locInd] = e;
				}
			}
		}
		
		int numE = m_patchGeometry.getNumElements();
		// The last pass deleted nothing, so elementPatches still matches the current elements.
		// Each patch gets one color.
		Color[] colors = PuColorUtil.makeUniformDistributedColors(numPatches, null);
		m_patchGeometry.showElementColors(true);
		for (int e = 0; e < numE; ++e) {
			m_patchGeometry.setElementColor(e, colors[elementPatches.m_data[e]]);
		}
	}
	
	/**
	 * Assign patch indices to each element and update the number of patches in the instance.
	 * @param elementPatch the vector where each entry is the patch index of the corresponding element in m_patchGeometry
	 * @return a boolean flag for each patch which indicates whether the patch is a boundary patch or not.
	 */
	private PbVector clusterPatches(PiVector elementPatch) {
		// Breadth-first flood fill over feature triangles. It resets m_numPatches and assigns
		// patch indices 0, 1, 2, ... in order of the first unvisited element.
		int numE = m_patchGeometry.getNumElements();
		elementPatch.setSize(numE);
		elementPatch.setConstant(-1);
		
		m_numPatches = 0;
		
		PbDynVector patchIsBoundary = new PbDynVector();
		
		for (int unprocessedE = 0; unprocessedE < numE; ++unprocessedE) {
			if(elementPatch.m_data[unprocessedE] >= 0)
				continue;
			
			PuQueue queue = new PuQueue(numE);
			queue.enqueue(unprocessedE);
			
			patchIsBoundary.appendEntry(false);
			
			while(! queue.isEmpty()) {
				int e = queue.extractFirst();
				int t = m_elementTets.m_data[e];
				elementPatch.m_data[e] = m_numPatches;
				
				for (int j = 0; j < 3; ++j) {
					// Get the edge of the element which is (no-)adjacent.
					int v0 = m_patchGeometry.getElement(e).m_data[(j + 1) % 3];
					int v1 = m_patchGeometry.getElement(e).m_data[(j + 2) % 3];
					
					// Get the local edge index in the tetrahedron.
					int locEdgeInd = -1;
					// Tests the six tet edges in either orientation. Not finding the edge means
					// the triangle does not lie in its recorded tet.
					for (int k = 0; k < 6; ++k) {
						int v0_ = m_geom.getTetra(t).m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[k][0]];
						int v1_ = m_geom.getTetra(t).m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[k][1]];
						
						if(v0 == v0_
							&& v1 == v1_
							|| v0 == v1_
							&& v1 == v0_) {
							locEdgeInd = k;
							break;
						}
					}
					
					if(locEdgeInd < 0) {
						PsDebug.warning("Error in neighbours");
						
						return null;
					}
					
					// Check whether the edge corresponds to states in the geometry
					// which do not permit "descending" from them.
					int edgeInd = m_geom.m_data.m_tetEdges[t].m_data[locEdgeInd];
					// Across an edge with a non-identity matching or an open star, the patch
					// neither grows nor becomes a boundary patch.
					if(! PnCovering3D.matchingIsIdentity(m_geom.m_data.m_covering.getEdgeMatching()[edgeInd]))
						continue;
					
					PgEdgeStar star = m_geom.m_data.m_edges[edgeInd];
					if(! PwTetraSet.edgeStarIsClosed(m_geom, star))
						continue;
					
					PiDynVector neighbours = getElementsAtEdge(edgeInd);
					
					int count = 0;
					
					if(neighbours != null) {
						count = neighbours.getSize();
					} else
						continue;
					
					
					// count includes e itself. A count of 1 means e is alone at the edge, so the
					// patch touches a boundary. A count of 2 continues to the other element. Three
					// or more is a branching edge and stops growth there.
					switch (count) {
					case 1:
						// Only 1 other facet at an edge means we are at the boundary.
						patchIsBoundary.setEntry(m_numPatches, true);
						
						break;
					case 2:
						// e is one of the two entries, so the other one is taken.
						int ne = neighbours.getEntry(0);
						if(e == ne)
							ne = neighbours.getEntry(1);
						
						if(elementPatch.m_data[ne] < 0)
							queue.enqueue(ne);
						
						break;

					default:
						break;
					}
				}
			}
			
			++m_numPatches;
		}
		
		// Entry k flags patch k, so the size equals m_numPatches.
		return patchIsBoundary.toPbVector();
	}
	
	/**
	 * 1rings are now separated by elements within m_patchGeometry.
	 * At each (shrunk-on) edge we want all 1-ring neighbours of elements, not only the face neighbours within the patch.
	 */
	private PiDynVector m_neighbours = new PiDynVector(0, 12);
	/**
	 * Returns a reused buffer that the next call overwrites. For each tet in the star, l runs over
	 * the two vertices off the edge; the faces opposite them contain the edge. Because only one
	 * tet per face has a slot, each face is listed once.
	 */
	private PiDynVector getElementsAtEdge(int edgeInd) {
		m_neighbours.setSize(0);
		
		PgEdgeStar star = m_geom.m_data.m_edges[edgeInd];
		
		int[] elements = star.getElementInd();
		int[] locEdgeInds = star.getNeighbourLocInd();
		
		int num = star.getValence();
		for (int k = 0; k < num; ++k) {
			int[] vertices = PgTetraSet.LOCAL_EDGE_TO_VERTEX[locEdgeInds[k]];
			
			for (int l = 0; l < 4; ++l) {
				if(vertices[0] == l
					|| vertices[1] == l)
					continue;
				
				int ne = m_tetElements[elements[k]].m_data[l];
				
				// Skip elements tagged for deletion (tag 2).
				if(ne >= 0
					&& ! m_patchGeometry.hasTagElement(ne, 2))
					m_neighbours.appendEntry(ne);
			}
		}
		
		return m_neighbours;
	}
	
	/**
	 * Get the number of patches.
	 * @return m_numPatches
	 */
	public int getNumPatches() {
		return m_numPatches;
	}
	
	/**
	 * Get m_tetElements.
	 * @return m_tetElements
	 */
	public PiVector[] getTetElements() {
		return m_tetElements;
	}
}
