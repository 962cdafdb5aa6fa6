package jvx.geom;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/** 
 *	Provide methods for creating conjugate minimal surfaces
 *  from a given surface.
 */

public class PnConjugate  {

	/**
	 * Compute a conjugate minimal surface according to a given domain.
	 * The conjugate surface is constructed as nonconforming element set,
	 * the method makeConformingToFull can be used to convert it to a conforming
	 * element set.
	 * @param conj element set, where result geometry is stored if not null.
	 * @param surf element set, geometry to compute conjugate from. If domain
	 * is given then surface must be built as nonconforming element set.
	 * If surface is geometry, then conforming or nonconforming version won't
	 * matter.
	 * @param domain element set, determining initial triangulation, typically of
	 * surface 'surf'. If null, then surface is assumed to be planar.
	 * @return new element set containing the conjugate surface if conj is null.
	 */
	public static PgElementSet 
	conjugate(PgElementSet conj, PgElementSet surf, PgElementSet domain) {
		if (surf == null) {
			PsDebug.warning("missing surface");
			return null;
		}
		if (surf.getDimOfElements() != 3) {
			PsDebug.warning("dim of elements must be 3", surf);
			return null;
		}
		int dim				= surf.getDimOfVertices();
		int dimOfElem 		= surf.getDimOfElements();
		int numElements 	= surf.getNumElements();
		PdVector vertex[] 	= surf.getVertices();
		PiVector element[]	= surf.getElements();
		PiVector neighbour[]= surf.getNeighbours();
		
		if (conj == null) {
			conj = new PgElementSet(dim);
			conj.setName(PsConfig.getMessage(45002)+" "+surf.getName());
		}
		// fac multiplies each cotangent-weighted edge below; a conforming domain flips its sign,
		// which reverses the orientation of every conjugate triangle.
		double fac = 2;
		if (domain != null && domain.isConforming())
			fac = -1;
		// Copy geometry structure from surface.
		conj.copy(surf);
		
		// Only conj is turned into its edge-midpoint form, one vertex per edge, while surf keeps
		// its own indices for the computation below.
		if (surf.isConforming())
			makeNonConforming(conj); 
		// Retrieve domain for conjugate surface.
		// if a domain is specified and it is a conforming mesh, then the orientation of the conjugate
		// surface is chosen against its normal.
		PdVector domVertex[] = domain != null ? domain.getVertices() : surf.getVertices();
		PdVector edge[]			= PdVector.realloc(null, dimOfElem, dim);
		PdVector edge_diff	= new PdVector(dim);

		// Create vertices of conjugate surface for each element,
		// but only based in its own element,
		// we obtain a list of conjVertices, which ordering is related
		// to numElements and dimOfElements.
		PdVector conjVertex[] = PdVector.realloc(null, dimOfElem*numElements, dim);
		double ctg[] = new double[dimOfElem];
		int i, j;
		for (i = 0; i < numElements; i++) {
			// Domain vertices are looked up with surf's element indices, so domain must number its
			// vertices the same way as surf.
			int elem[] = element[i].m_data; // Shortcut to face element
			
			// Compute angles in domain as cotangents.
			PuVectorGeom.ctg(ctg, domVertex[elem[0]], domVertex[elem[1]], domVertex[elem[2]]);

			conjVertex[dimOfElem*i + 0].setConstant(0.);
			// If surf is in the form makeNonConforming builds, local vertex j is the midpoint of
			// the edge opposite j, and the difference below is half the conforming edge with
			// reversed sign.
			for (j = 0; j < dimOfElem; j++) {
				// edge j is vector along the face edge which is opposite to vertex j in the face,
				// scaled by fac * ctg_j.
				edge[j].sub(vertex[elem[(j+2)%dimOfElem]], vertex[elem[(j+1)%dimOfElem]]);
				edge[j].multScalar(fac*ctg[j]);
			}
			// Create conjugate vertices along loop from vertex 0 to vertex 1 to vertex2.
			for (j = 1; j < dimOfElem; j++) {
				// With e0, e1, e2 the scaled edges this gives c0=0, c1=e0-e1, c2=e0-e2; one more
				// step, e2-e0, returns to c0, so each triangle closes for any cotangent values.
				edge_diff.sub(edge[(j+2)%dimOfElem], edge[j]);
				conjVertex[dimOfElem*i + j].add(conjVertex[dimOfElem*i + j - 1], edge_diff);
			}
		}
		// mid[i][j] is the conjugate midpoint of the edge opposite local vertex j, the same edge
		// that neighbour[i].m_data[j] lies across.
		PdVector mid[][] = PdVector.alloc(numElements, dimOfElem, dim);
		for (i = 0; i < numElements; i++) {
			for (j = 0; j < dimOfElem; j++) {
				mid[i][j].blend (0.5, conjVertex[dimOfElem*i + (j+1)%dimOfElem], 0.5, conjVertex[dimOfElem*i + (j+2)%dimOfElem]);
			}
		}

		// Shift the whole vertex set of each element so that the hinges of an element pair match 
		//(always start at vertex 0 and fan around to vertex 1, and then to vertex 2, back to 0).
		final int NOT_CONNECTED=0, CONNECTED=1, DONE=2;
		// Connect all elements by cycling through the elementlist.
		PiVector elemFlag = new PiVector(numElements);
		// Translation of each element.
		PdVector transMat[] = PdVector.realloc(null, numElements, dim);
		PdVector cv[] = conj.getVertices();
		elemFlag.setConstant(NOT_CONNECTED);
		// The traversal starts at element 0 with a zero translation, so at least one element is
		// required; elements not reachable from element 0 through neighbours are never visited.
		elemFlag.m_data[0] = CONNECTED;
		//Adapting of the axial center for the first triangle
		int ind = 0, toElem = 0;
		transMat[0].setConstant(0.);
		while ((toElem = elemFlag.getIndexOf(CONNECTED)) != -1) {
			//toElem has to be set to DONE to avoid an infinite loop
			elemFlag.m_data[toElem] = DONE;
			int elemIndex[] = element[toElem].m_data;
			for (j = 0; j < dimOfElem; j++) {
				int neighElem = neighbour[toElem].m_data[j];
				// Boundary edges and edges to neighbours not yet DONE are written here; an edge to
				// a DONE neighbour was already written from that side, so every edge gets exactly
				// one vertex.
				if (neighElem == -1 || (neighElem != -1 && elemFlag.m_data[neighElem] != DONE)) {
					// ind runs in the same element and edge order as the traversal in
					// makeNonConforming, which is how cv[ind] lands on the vertex that numbered
					// this edge.
					cv[ind].add(mid[toElem][j], transMat[toElem]);
					ind++;
					// Only the first element to reach a neighbour fixes its translation; a
					// neighbour already CONNECTED keeps the one it got.
					if (neighElem != -1 && elemFlag.m_data[neighElem] != CONNECTED) {
						// local index of the shared hinge within neighElem
						int opp = surf.getOppVertexLocInd(toElem, j);
						// Chosen so the neighbour's midpoint of the shared edge lands on the point
						// just stored in cv[ind-1].
						transMat[neighElem].sub(cv[ind-1], mid[neighElem][opp]);
						elemFlag.m_data[neighElem] = CONNECTED;
					}
				}
			}
		}
		return conj;
	}
	/**
	 * Compute a conjugate minimal surface according to a given domain
	 * the conjugate surface is constructed as fully conforming element set.
	 * @param conj element set, where conjugate geometry is stored, if null then
	 * result geometry is generated.
	 * @param surf element set, geometry to compute conjugate from. If domain
	 * is given then surface must be built as nonconforming element set.
	 * If surface is geometry, then conforming or nonconforming version won't
	 * matter.
	 * @param domain element set, determining initial triangulation, typically of
	 * surface 'surf'. If null, then surface is assumed to be planar.
	 * @return new element set containing the resulting fully conforming conjugate 
	 * surface if conj is null.
	 */
	public static PgElementSet 
	conjugateToFull(PgElementSet conj, PgElementSet surf, PgElementSet domain) {
		if (surf == null) {
			PsDebug.warning("missing surface");
			return null;
		}
		int dimOfElem = surf.getDimOfElements();
		if (dimOfElem != 3) {
			PsDebug.warning("dim of elements must be 3", surf);
			return null;
		}
		int dim				= surf.getDimOfVertices();
		int numElements 	= surf.getNumElements();
		PdVector vertex[] 	= surf.getVertices();
		PiVector element[]	= surf.getElements();
		PiVector neighbour[]= surf.getNeighbours();

		if (conj == null) {
			conj = new PgElementSet(dim);
		}
		double fac = 2;
		if (domain != null && domain.isConforming())
			fac = -1;
		// Copy geometry structure from surface.
		conj.copy(surf);
		conj.setName(PsConfig.getMessage(45002)+" "+surf.getName());
		// Every element gets its own vertices dimOfElem*i+j, so element 4 uses vertices 12, 13 and
		// 14 and no vertex is shared.
		conj.setNumElements(numElements);
		conj.setNumVertices(dimOfElem*numElements);

		PiVector conjElem[] = conj.getElements();
		int i, j;
		for (i = 0; i < numElements; i++) {
			for (j = 0; j < dimOfElem; j++) {
				conjElem[i].m_data[j] = dimOfElem*i + j;
			}
		}
		// Retrieve domain for conjugate surface.
		// if a domain is specified and it is a conforming mesh, then the orientation of the conjugate
		// surface is chosen against its normal.
		PdVector domVertex[] = domain != null ? domain.getVertices() : surf.getVertices();

		PdVector edge[]		= PdVector.realloc(null, dimOfElem, dim);
		PdVector edge_diff	= new PdVector(dim);

		// Create vertices of conjugate surface for each element,
		// but only based in its own element,
		// we obtain a list of conjVertices, which ordering is related
		// to numElements and dimOfElements.
		PdVector conjVertex[] = PdVector.realloc(null, dimOfElem*numElements, dim);

		double ctg[] = new double[dimOfElem];
		for (i = 0; i < numElements; i++) {
			int elem[] = element[i].m_data; // Shortcut to face element
			
			// Compute angles in domain as cotangents.
			PuVectorGeom.ctg(ctg, domVertex[elem[0]], domVertex[elem[1]], domVertex[elem[2]]);

			conjVertex[dimOfElem*i + 0].setConstant(0.);
			for (j = 0; j < dimOfElem; j++) {
				// edge j is vector along the face edge which is opposite to vertex j in the face,
				// scaled by fac * ctg_j.
				edge[j].sub(vertex[elem[(j+2)%dimOfElem]], vertex[elem[(j+1)%dimOfElem]]);
				edge[j].multScalar(fac*ctg[j]);
			}
			// Create conjugate vertices along loop from vertex 0 to vertex 1 to vertex2.
			for (j = 1; j < dimOfElem; j++) {
				edge_diff.sub(edge[(j+2)%dimOfElem], edge[j]);
				conjVertex[dimOfElem*i + j].add(conjVertex[dimOfElem*i + j - 1], edge_diff);
			}
		}
		PdVector mid[][] = PdVector.alloc(numElements, dimOfElem, dim);
		for (i = 0; i < numElements; i++) {
			for (j = 0; j < dimOfElem; j++) {
				mid[i][j].blend (0.5, conjVertex[dimOfElem*i + (j+1)%dimOfElem], 0.5, conjVertex[dimOfElem*i + (j+2)%dimOfElem]);
			}
		}

		// Shift the whole vertex set of each element so that the hinges of an element pair match 
		//(always start at vertex 0 and fan around to vertex 1, and then to vertex 2, back to 0).
		final int NOT_CONNECTED=0, CONNECTED=1, DONE=2;
		// Connect all elements by cycling through the element list.
		PiVector elemFlag = new PiVector(numElements);
		PdVector transMat[] = PdVector.realloc(null, numElements, dim);
		//Adapting of the axial center for the first triangle
		int ind, toElem = 0;
		elemFlag.setConstant(NOT_CONNECTED);
		elemFlag.m_data[0] = CONNECTED;
		transMat[0].setConstant(0.);
		while ((toElem = elemFlag.getIndexOf(CONNECTED)) != -1) {
			//toElem has to be set to DONE to avoid an infinite loop
			elemFlag.m_data[toElem] = DONE;
			for (j = 0; j < conjElem[toElem].m_data.length; j++) {
				int neighElem = neighbour[toElem].m_data[j];
				// Each element gets its translation once, from the first neighbour that reaches
				// it; translations follow a tree from element 0, and shared edges off that tree
				// are not matched.
				if (neighElem != -1 && elemFlag.m_data[neighElem] == NOT_CONNECTED) {
					// local index of the shared hinge within neighElem
					int opp = neighbour[neighElem].getIndexOf(toElem);
					// transMat[neighElem] = mid[toElem][j] + transMat[toElem] -
					// mid[neighElem][opp]; e.g. (1,0,0)+(0,2,0)-(3,0,0) = (-2,2,0), and
					// (3,0,0)+(-2,2,0) gives (1,2,0), the translated midpoint of toElem.
					transMat[neighElem].sub(mid[toElem][j], mid[neighElem][opp]);
					transMat[neighElem].add(transMat[toElem]);
					elemFlag.m_data[neighElem] = CONNECTED;
				}
			}
		}
		// Set coordinates into element set.
		PdVector cv[] = conj.getVertices();
		ind = 0;
		// ind equals dimOfElem*i+j here, matching the element indices set above.
		for (i = 0; i < numElements; i++) {
			for (j = 0; j < dimOfElem; j++) {
				cv[ind].add(conjVertex[ind], transMat[i]);
				ind++;
			}
		}
		// Marked conforming although each element keeps three vertices of its own.
		conj.setConforming(true);
		return conj;
	}

	/**
	 * Converts the conforming triangle mesh surf
	 * to a non-conform representation where the vertices
	 * stand in the middle of the triangle edges and the pointers
	 * of the triangles are changed consequently. The original
	 * vertex count and triangle pointers are stored.
	 */

	public static boolean makeNonConforming(PgElementSet geom) {
		// An already nonconforming set is left as is and reported as success.
		if(!geom.isConforming())
			return true;
		int numElements 			= geom.getNumElements();
		if (numElements == 0) {
			geom.setConforming(false);
			return true;
		}
		int numEdges 				= geom.getNumEdges();
		// makeConforming restores this vertex count.
		geom.setSavedNumVertices(geom.getNumVertices());
		geom.setNumVertices(numEdges);
		PdVector vertex[] 			= geom.getVertices();
		PiVector neighbour[] 		= geom.getNeighbours();
		PiVector element[] 			= geom.getElements();
		// The old element array stays unchanged and is saved below, so new indices go into a copy.
		PiVector newElement[] 		= PiVector.copyNew(element, geom.getMaxNumElements());
		// Midpoints are collected apart because vertex[] is still read by old indices during the
		// traversal; writing them in place would overwrite positions not yet used.
		PdVector edgeMidPoint[]		= PdVector.realloc(null, numEdges, geom.getDimOfVertices());
		
		final int NOT_CONNECTED = 0, CONNECTED = 1, DONE = 2;
		PiVector elemFlag 			= new PiVector(numElements);
		elemFlag.setConstant(NOT_CONNECTED);
		int toElem					= 0;
		elemFlag.m_data[toElem]		= CONNECTED;
		//ind runs over all edges
		int ind 					= 0;
		// Elements are taken in order of the first CONNECTED index starting at element 0, and ind
		// numbers each edge once; elements not reachable from element 0 keep their old indices in
		// newElement.
		while ((toElem = elemFlag.getIndexOf(CONNECTED)) != -1) {
			elemFlag.m_data[toElem] = DONE;
			int len = element[toElem].getSize();
			for (int j = 0; j < len; j++) {
				int neighElem = neighbour[toElem].m_data[j];
				// Edges to a DONE neighbour were already numbered from that side.
				if (neighElem == -1 || (neighElem != -1 && elemFlag.m_data[neighElem] != DONE)) {
					PdVector p = vertex[element[toElem].m_data[(j+1)%len]];
					PdVector q = vertex[element[toElem].m_data[(j+2)%len]];
					edgeMidPoint[ind].blend(0.5, p, 0.5, q);
					newElement[toElem].m_data[j] = ind;
					if (neighElem != -1) {
						// The neighbour's slot for the same edge gets the same index, so both
						// triangles share the midpoint vertex.
						newElement[neighElem].m_data[geom.getOppVertexLocInd(toElem, j)] = ind;
						elemFlag.m_data[neighElem] = CONNECTED;
					}
					ind++;
				}
			}
		}
		for (ind = 0; ind < numEdges; ind++)
			vertex[ind].copy(edgeMidPoint[ind]);
		//set saved elements
		geom.setSavedElements(element);
		geom.setElements(newElement);
		// Make boundary curves nonconforming
		if (geom.hasBoundary()) {
			PgBndPolygon bndList[] = geom.getBoundaries();
			for (int i = 0; i < bndList.length; i++) {
				bndList[i].makeNonConforming();
			}
		}
		// No longer conforming.
		geom.setConforming(false);
		return true;
	}
	
	/**
	 * Converts a non-conforming triangle mesh back to its saved
	 * conforming representation. The vertex positions are
	 * reconstructed from the edge midpoints, and the saved
	 * triangle pointers are restored.
	 * Only triangle meshes can be converted.
	 */

	public static boolean makeConforming(PgElementSet geom) {
		if(geom.isConforming())
			return true;

		int numElements = geom.getNumElements();
		if (numElements == 0) {
			geom.setConforming(true);
			return true;
		}
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("dimOfElements!=3, for a reconstruction at most 3 vertices per element");
			return false;
		}
		PdVector p[] = new PdVector[3];

		int numEdges = geom.getNumEdges();
		PdVector vertex[] 	= geom.getVertices();
		PiVector element[]  = geom.getElements();
		// Midpoints are copied out before the vertex count is restored, because the restored array
		// is indexed by old vertices, not edges.
		PdVector edgeMidPoint[] = PdVector.realloc(null, numEdges, geom.getDimOfVertices());
		int i;
		for (i = 0; i < numEdges; i++)
			edgeMidPoint[i].copy(vertex[i]);
		//restore right geometry length
		geom.setNumVertices(geom.getSavedNumVertices());
		vertex 				= geom.getVertices();
		PiVector elementSaved[] = geom.getSavedElements();
		if (elementSaved == null) {
			PsDebug.warning("missing saved elements.");
			return false;
		}
		int j, len = 3;
		for (i = 0; i < numElements; i++) {
			for (j = 0; j < len; j++)
				p[j] = edgeMidPoint[element[i].m_data[j]];
			for (j = 0; j < len; j++) {
				// Vertex j is m(j+1) + m(j+2) - m(j). Example: v0=(0,0), v1=(2,0), v2=(0,2) give
				// m0=(1,1), m1=(0,1), m2=(1,0), and m1+m2-m0 = (0,0) = v0.
				vertex[elementSaved[i].m_data[j]].add(p[(j+1)%len], p[(j+2)%len]);
				//sub midpoint
				vertex[elementSaved[i].m_data[j]].sub(p[j]);
			}
		}
		geom.setElements(elementSaved);
		// Saved elements are cleared so they cannot be applied twice.
		geom.setSavedElements(null);
		PgBndPolygon bndList[] = null;
		if (geom.hasBoundary()) {
			bndList = geom.getBoundaries();
			for (i = 0; i < bndList.length; i++) {
				bndList[i].makeConforming();
			}
		}
		// Now conforming.
		geom.setConforming(true);
		return true;
	}
	/**
	 * Replicate conforming surface and ensure that all surface patches are contiguous
	 * and no gaps occur.
	 * @param surf element set to convert, conforming or nonconforming.
	 * @return boolean, true if successful.
	 */
	public static boolean 
	makeConformingToFull(PgElementSet surf) {
		if (surf == null) {
			PsDebug.warning("missing surface");
			return false;
		}
		if (surf.getDimOfElements() != 3) {
			PsDebug.warning("dim of elements must be 3", surf);
			return false;
		}
		int dim				= surf.getDimOfVertices();
		int dimOfElem 		= surf.getDimOfElements();
		int numElements 	= surf.getNumElements();
		PdVector vertex[] 	= surf.getVertices();
		PiVector element[]	= surf.getElements();
		PiVector neighbour[]= surf.getNeighbours();

		// Create vertices for each element,
		// but only based in its own element,
		// we obtain a list of conjVertices, which ordering is related
		// to numElements and dimOfElements.
		PdVector conjVertex[] = PdVector.realloc(null, dimOfElem*numElements, dim);

		int i, j;
		for (i = 0; i < numElements; i++) {
			int elem[] = element[i].m_data; // Shortcut to face element
			// Either branch stores each triangle relative to its own vertex 0, which sits at the
			// origin.
			if (surf.isConforming()) {		
				conjVertex[dimOfElem*i].setConstant(0.);
				for (j = 1; j < dimOfElem; j++) {
					conjVertex[dimOfElem*i + j].sub(vertex[elem[j]], vertex[elem[0]]);
				}				
			} else {				
				// Reconstruct triangle vertices from the edge midpoints of the nonconforming element,
				// then make them relative to the first vertex.
				for (j = 0; j < dimOfElem; j++) {
					// (j-1+dimOfElem)%dimOfElem equals (j+2)%3, so this is the same reconstruction
					// v(j) = m(j+1) + m(j+2) - m(j) as in makeConforming.
					conjVertex[dimOfElem*i + j].add(vertex[elem[(j-1+dimOfElem)%dimOfElem]], vertex[elem[(j+1)%dimOfElem]]);
					conjVertex[dimOfElem*i + j].sub(vertex[elem[j]]);
				}
				for (j = 1; j < dimOfElem; j++) {
					conjVertex[dimOfElem*i + j].sub(conjVertex[dimOfElem*i + 0]);
				}
				// Must run after the loop above, which still needs the unshifted vertex 0; this
				// leaves it at zero.
				conjVertex[dimOfElem*i + 0].sub(conjVertex[dimOfElem*i]);
			}
		}
		PdVector mid[][] = PdVector.alloc(numElements, dimOfElem, dim);
		for (i = 0; i < numElements; i++) {
			for (j = 0; j < dimOfElem; j++) {
				mid[i][j].blend (0.5, conjVertex[dimOfElem*i + (j+1)%dimOfElem], 0.5, conjVertex[dimOfElem*i + (j+2)%dimOfElem]);
			}
		}
		// Give each element its own copy of vertices.
		surf.setSavedNumVertices(surf.getNumVertices());
		surf.setNumVertices(dimOfElem*numElements);
		PiVector se[] = surf.getElements();
		for (i = 0; i < numElements; i++) {
			for (j = 0; j < dimOfElem; j++) {
				se[i].m_data[j] = dimOfElem*i + j;
			}
		}
		
		// Shift the whole vertex set of each element so that the hinges of an element pair match 
		//(always start at vertex 0 and fan around to vertex 1, and then to vertex 2, back to 0).
		final int NOT_CONNECTED=0, CONNECTED=1, DONE=2;
		// Connect all elements by cycling through the element list.
		PiVector elemFlag = new PiVector(numElements);
		// Translation of each element.
		PdVector transMat[] = PdVector.realloc(null, numElements, dim);
		//Adapting of the axial center for the first triangle
		int ind, toElem = 0;
		elemFlag.setConstant(NOT_CONNECTED);
		elemFlag.m_data[0] = CONNECTED;
		transMat[0].setConstant(0.);
		while ((toElem = elemFlag.getIndexOf(CONNECTED)) != -1) {
			//toElem has to be set to DONE to avoid an infinite loop
			elemFlag.m_data[toElem] = DONE;
			for (j = 0; j < se[toElem].m_data.length; j++) {
				int neighElem = neighbour[toElem].m_data[j];
				// As in conjugateToFull, each element is translated once from the first neighbour
				// that reaches it.
				if (neighElem != -1 && elemFlag.m_data[neighElem] == NOT_CONNECTED) {
					// local index of the shared hinge within neighElem
					int opp = neighbour[neighElem].getIndexOf(toElem);
					transMat[neighElem].sub(mid[toElem][j], mid[neighElem][opp]);
					transMat[neighElem].add(transMat[toElem]);
					elemFlag.m_data[neighElem] = CONNECTED;
				}
			}
		}
		// Set coordinates into element set.
		ind = 0;
		PdVector sv[] = surf.getVertices();
		for (i = 0; i < numElements; i++) {
			for (j = 0; j < dimOfElem; j++) {
				sv[ind].add(conjVertex[ind], transMat[i]);
				ind++;
			}
		}
		surf.setConforming(true);
		return true;
	}
}
