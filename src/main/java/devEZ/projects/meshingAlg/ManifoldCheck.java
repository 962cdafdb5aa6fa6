package devEZ.projects.meshingAlg;

import devEZ.tools.C;

import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;

public class ManifoldCheck {
	
    /** Check geometry for topological degeneracies.
	 * Following degeneracies may occur<br>
	 * &nbsp;&nbsp; 0. Elements could have less than 3 vertices<br>
	 * &nbsp;&nbsp; 1. An element may show same vertex twice<br>
	 * &nbsp;&nbsp; 2. An edge may have valency above 2<br>
	 * &nbsp;&nbsp; 3. Mapping of vertices of vertex star to vertex star of 
	 *                 neighbouring element may not match.<br>
	 * &nbsp;&nbsp; 4. For any two sub-elements of an element which are not
	 *                 connected through an edge they should not share a complete
	 *                 subside or a vertex with same index. <br>
	 * &nbsp;&nbsp; 5. Vertex could be connected to other vertices by another
	 *                 path on its surface. If vertices are orderded in a ring
	 *                 path by the appropiate edges there may be more than one
	 *                 ring.    
	 * The results are written to the console.
     */
public static void checkManifold(PgElementSet geom) {
	PiVector degElem = getNumDegenerateElements(geom);
	int nde = degElem.getSize();
	C.w("#(Degenerate Elements) = " + nde + " with indices:");
	for (int value: degElem.m_data)
		System.out.print(value + " ");
	C.w("");
	C.w("###############");
	PiVector nonManEdges = getNumNonManifoldEdges(geom);
	int nme = nonManEdges.getSize();
	C.w("#(Non-Manifold edges) = " + nme + " with indices");
	for (int value: nonManEdges.m_data)
		System.out.print(value + " ");
	C.w("");
	C.w("###############");
	// if the neighbour information is incorrect, 
	// the last two tests could crash the whole program
	boolean bNeighbourIsOk = geom.checkNeighbour(false);
	// nbn = number of bad neighbourhood situations
	int nbn = 0, nmv = 0;
	// Vertex stars walk the neighbour links, so both star-based tests run only when checkNeighbour
	// succeeds.
	if (bNeighbourIsOk) {
		PiVector nonMfdVertices = getNumNonManifoldVertices(geom);
		nmv = nonMfdVertices.getSize();
		C.w("#(Non-Manifold Vertices) = "+ nmv
				+ " with indices");
		for (int value: nonMfdVertices.m_data)
			System.out.print(value + " ");
		C.w("");
		C.w("###############");
		PiVector nhdDeg = getNumNeighbourhoodDegenerations(geom);
		nbn = nhdDeg.getSize();
		C.w("#(Bad Neighbourhood Situations) = " + nbn 
				+ " with indices");
		for (int value: nhdDeg.m_data)
			System.out.print(value + " ");
		C.w("");
		C.w("###############");		
	} else
		C.w("Neighbourhood information is not correct.");
	// nmv and nbn stay 0 when the star tests are skipped, so the neighbour flag is required to
	// avoid a false "manifold" report.
	if (bNeighbourIsOk && nde + nme + nmv + nbn == 0) 
		C.w("Geometry is manifold.");
	C.w("#(Elements) = " + geom.getNumElements());
	C.w("#(Vertices) = " + geom.getNumVertices());
	C.w("#(Edges) = " + geom.getNumEdges());
	// Genus from Euler's formula V - E + F = 2 - 2g. For a tetrahedron, V=4, E=6, F=4 gives
	// -(4-6+4-2)/2 = 0.
	C.w("Genus = " + (-(geom.getNumVertices()-geom.getNumEdges()
		+geom.getNumElements()-2)/2.0));
}	

    /** Get Degenerate Elements.
	 * An element is called degenerated if either less than 3 vertices are used 
	 * or an element uses one vertex more than once.
	 * Only the indices of elements using a vertex more than once are returned.
     */
public static PiVector getNumDegenerateElements(PgElementSet geom) {
	if (geom == null)
		return null;
	PiVector degElem = new PiVector();
	int noe = geom.getNumElements();
	int numDegenerated = 0;
	// check other conditions for degenerate elements	
	for (int i = 0; i < noe; i++) {
		PiVector element = geom.getElement(i);
		int elSize = element.getSize();
		// Elements with fewer than 3 vertices are skipped and never added to the result.
		if (elSize >= 3) {
			// The labelled break stops at the first repeated vertex, so each element index is
			// added at most once.
			duplicateSearch:
			for (int j = 0; j < elSize-1; j++)
				for (int k = j + 1; k < elSize; k++)
					if (element.m_data[j] == element.m_data[k]) {
						degElem.addEntry(i);
						break duplicateSearch;
					}
		} else
			// increase degenerate counter due to less than 3 vertices
			numDegenerated++;
	}
	 return degElem;
}

    /** Get non manifold edges.
     * Edges with at least 3 sharing elements are considered as 
     * non-manifold edges. Their edge indices are returned in a PiVector object.
     */
public static PiVector getNumNonManifoldEdges(PgElementSet geom) {
	PgEdgeStar edgeStar[] = geom.makeEdgeStars();
	PiVector nonManEdges = new PiVector();
	if (edgeStar == null)
		return null;
	int numEdges = edgeStar.length;
	int numTripleEdges = 0;
	for (int i = 0; i < numEdges; i++) {
		// A valence of 1 (border edge) or 2 counts as manifold; only 3 or more is reported.
		if (edgeStar[i].getValence() > 2)
			nonManEdges.addEntry(i);
	}
	return nonManEdges;
}

    /** Get non manifold vertices only.
     * A vertex which is part of more than one neighbourhood ring is identified to be
     * bad. Vertex indices are returned inside a PiVector object.
     * Don't use PgVertexStar with EdgeStar before the elements upon which
     * the PgElementSet rests haven't been checked for dead references to vertices, because
     * a PgVertexStar instance may get out of bound errors otherwise!!! 
     */
public static PiVector getNumNonManifoldVertices(PgElementSet geom) {
	int noe = geom.getNumElements();
	int nov = geom.getNumVertices();
	PgVertexStar vertexStar = new PgVertexStar();
	PiVector numElementsAtVertex = new PiVector(nov);
	PiVector element[] = geom.getElements();
	// first count via vertices for each vertex
	// how many elements are connected to them 
	for (int i = 0; i < noe; i++) {
		int nn = element[i].getSize();
		for (int j = 0; j < nn; j++)
			numElementsAtVertex.m_data[element[i].m_data[j]]++;
	}
	// then compare number of entries from vertex star which is 
	// build on a connection path via neighbour elements
	// with the full number of connected elements from above.
	boolean vertexIsChecked[] = new boolean[nov];
	PiVector numNonManifoldVertices = new PiVector();
	for (int i = 0; i < noe; i++) {
		int elSize = element[i].getSize();
		// look at every vertex of the element
		for (int j = 0; j < elSize; j++) {
			// use one vertex of actual element
			// and move along all the connecting edges
			// to check, if one element is shared, but not
			// by touching a vertex, only by touching the edge
			int index = element[i].m_data[j];
			// Each vertex star is built only once, starting from the first element that contains
			// the vertex.
			if (!vertexIsChecked[index]) {
				vertexStar.makeVertexStar(geom, index, i);
				PiVector elAtVert = vertexStar.getElement();
				// fewer elements in the star than at the vertex means
				// the vertex belongs to more than one ring
				if (elAtVert.getSize() < numElementsAtVertex.m_data[index])
					numNonManifoldVertices.addEntry(index);
				vertexIsChecked[index] = true;
			}
		}
	}
	 return numNonManifoldVertices;
}

	/** Get Neighbourhood Degenerations.
	 * Returns list(PiVector) of element indices whose neighbourhood
	 * around a shared vertex is inconsistent.
	 * Returns null if the geometry has no neighbour information.
     */
public static PiVector getNumNeighbourhoodDegenerations (PgElementSet geom) {
	// Without neighbour information no vertex star can be built.
	if (geom.getNeighbours() == null)
		return null;
	// build the vertex star around every vertex of the geometry set
	PgVertexStar vertexStar = new PgVertexStar();
	int nov = geom.getNumVertices();
	int noe = geom.getNumElements();
	boolean[] isChecked = new boolean[nov];
	boolean[] isBad = new boolean[noe];
	for (int i = 0; i < noe; i++) {
		PiVector dirEl = geom.getElement(i);
		int elSize = dirEl.getSize();
		for (int j = 0; j < elSize; j++) 
			if (!isChecked[dirEl.m_data[j]]) {
				int vertexIndex = dirEl.m_data[j];
				vertexStar.makeVertexStar(geom, vertexIndex, i);
				int vsNoe = vertexStar.getSize();
				// A star with a single element has no pairs to compare.
				if (vsNoe == 1)
					continue;
				PiVector elIndex = vertexStar.getElement();
				// check for the intersection of every element from vertex star 
				// with each other element from vertex star 
				for (int k = 0; k < vsNoe - 1; k++) {
					PiVector element0 = geom.getElement(elIndex.m_data[k]);
					int elSize0 = element0.getSize();
					for (int m = k + 1; m < vsNoe; m++) {
						PiVector element1 = geom.getElement(elIndex.m_data[m]);
						int elSize1 = element1.getSize();
						// direct neighbours in the star have to share 2 vertices,
						// all other pairs only the centre vertex.
						// cnt ends at zero if the count of shared vertices matches.
						int cnt = 1;
						// In an open star the first and last elements are not neighbours, so they
						// must share only the centre.
						if ((m - k) == 1 
								// or first and last element of a closed star
								|| (vertexStar.isClosed() && k == 0 && m == vsNoe - 1) )
							cnt++;
						for (int p = 0; p < elSize0; p++) 
							for (int q = 0; q < elSize1; q++) 
									if (element0.m_data[p] == element1.m_data[q]) 
										cnt--;											
						// A mismatch cannot tell which element is at fault, so both of the pair
						// are flagged.
						if (cnt != 0) {
							isBad[elIndex.m_data[k]] = true;
							isBad[elIndex.m_data[m]] = true;
						}
					}
				}					
				// The vertex is marked only after all its pairs were compared; single-element
				// stars stay unmarked and may be rebuilt from later elements.
				isChecked[vertexIndex] = true;
			}
	}
	PiVector nhdDeg = new PiVector();
	for (int i = 0; i < noe; i++)
		if (isBad[i])
			nhdDeg.addEntry(i);
	return nhdDeg;
}
	
}
