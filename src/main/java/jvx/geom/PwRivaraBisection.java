package jvx.geom;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.number.PdColor;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Refine triangulated geometries by Rivara bisection.
 * Each marked element is bisected at the edge opposite its first vertex,
 * and the bisection is propagated along the chain of neighbours across
 * that edge.
 */
public class PwRivaraBisection extends PsObject {

/**
 * Geometry to refine
 */
protected PgElementSet m_geom;	

/**
 * Local copy of the vertex array of the geometry.
 */
protected PdVector[] m_vertex;

/**
 * Element array as provided by m_geom but modified.
 */
protected PiVector[] m_element;	

/**
 * Neighbourhood array for triangles.
 */
protected PiVector[] m_neighbour;
		
/**
 * Element normals.
 */
protected PdVector[] m_elementNormal;

/**
 * Vertex normals
 */
protected PdVector[] m_vertexNormal;

/**
 * Memory is allocated in blocks.
 * Size of blocks: caNewSize
 */
protected int caNewSize = 50;			

/**
 * Used size of elements (following elements are usually not used).
 */
protected int caElementUsedSize;		

/**
 * Max size of elements.
 */
protected int caElementMaxSize;		

/**
 * Used size of vertices.
 */
protected int caVertexUsedSize;		

/**
 * Max size of vertices.
 */
protected int caVertexMaxSize;		

/**
 * Used size of neighbours.
 */
protected int caNeighbourUsedSize;	

/**
 * Max size of neighbours.
 */
protected int caNeighbourMaxSize;	

/**
 * Has geometry element normals?
 */
protected boolean m_hasElementNormals;

/**
 * Has vertex normals?
 */
protected boolean m_hasVertexNormals;

/**
 * Has vertex colors?
 */
protected boolean m_hasVertexColors;

/**
 * Vertex colors array.
 */
protected Color[] m_vertexColor;

/**
 * Has element colors?
 */
protected boolean m_hasElementColors;

/**
 * Element colors array.
 */
protected Color[] m_elementColor;

/**
 * Has element-back colors?
 */
protected boolean m_hasElementBackColors;

/**
 * Element-back colors array.
 */
protected Color[] m_elementBackColor;

/**
 * Has vertex textures?
 */
protected boolean m_hasVertexTextures;

/**
 * Texture coordinates.
 */
protected PdVector[] m_vertexTextures;

/**
 * Has element textures?
 */
protected boolean m_hasElementTextures;

/**
 * Element texture coordinates, one texture coordinate per vertex of each element.
 */
protected PdVector[][] m_elementTextures;




/**
 * Constructor.
 */
public PwRivaraBisection() {
	super();
	m_geom = null;
}

/**
 * In the simplest case this method takes the center of each edge for refinement.
 */
protected PdVector rivaraRefineEdge(		
	int theElementIndex,
	PdVector pt1,
	PdVector pt2
) {
	PdVector pt;
	
	// Midpoint of the edge. Example: (1,0,0) and (3,2,0) give (2,1,0).
	pt = PdVector.blendNew(0.5, pt1, 0.5, pt2);
	
	return pt;
}	

/**
 * Bisection of an element at the edge opposite its first vertex.
 * The element is split into itself and a newly created element.
 * 
 * @param theElementIndex number of element to refine.
 * @param thePreviousElements Index of the hat-like last refined triangle (former/new)
 * @param theNewVertex Index of newly created vertex in last step, or -1
 *        if a new vertex has to be created.
 * @return new vertex index.
 */
protected final int rivaraRefineElement(	
	int theElementIndex,
	int[] thePreviousElements,
	int theNewVertex
) {
	// remember index of neighbouring element
	int neighbourElementIndex = m_neighbour[theElementIndex].getEntry(1);
	
	// do we exceed maximum element size?
	caElementUsedSize++;
	// Arrays grow in blocks of caNewSize. Example: with 100 elements, the 101st grows the arrays
	// to 150 slots and gets index 100.
	if (caElementUsedSize > caElementMaxSize) {
		// reallocate element array and add new entries
		m_element = PiVector.realloc(m_element, m_element.length+caNewSize, 3);
		if (m_hasElementNormals)
			m_elementNormal = PdVector.realloc(m_elementNormal, m_element.length+caNewSize, 3);
		if (m_hasElementColors) 
			m_elementColor = PdColor.realloc(m_elementColor, m_elementColor.length+caNewSize);
		if (m_hasElementBackColors) 
			m_elementBackColor = PdColor.realloc(m_elementBackColor, m_elementBackColor.length+caNewSize);
		if (m_hasElementTextures) {
			// allocate larger array, copy old entries and then assign 
			// new array to old array.
			int len = m_elementTextures.length;
			// Rows beyond len are placeholders. Each one is replaced with its own array when its
			// element is created.
			PdVector tex[][] = new PdVector[len+caNewSize][3];
			for (int i=0; i<len; i++) {
				tex[i] = m_elementTextures[i];
			}
			m_elementTextures = tex;
		}
		caElementMaxSize += caNewSize;
	}
	// create new element
	int newElementIndex = caElementUsedSize-1;
	
	// A vertex passed in from the previous chain step is reused, so both elements along the shared
	// edge meet at the same midpoint.
	if (theNewVertex == -1) {
		// no vertex passed by predecessor iteration, now create a new vertex.

		// check if we exceed maximum vertex size
		caVertexUsedSize++;
		if (caVertexUsedSize > caVertexMaxSize) {
			m_vertex = PdVector.realloc(m_vertex, m_vertex.length+caNewSize, m_geom.getDimOfVertices());
			if (m_hasVertexColors) 
				m_vertexColor = PdColor.realloc(m_vertexColor, m_vertexColor.length+caNewSize);
			if (m_hasVertexTextures)
				m_vertexTextures = PdVector.realloc(m_vertexTextures, m_vertexTextures.length+caNewSize, m_geom.getDimOfTextures());
			if (m_hasVertexNormals) 
				m_vertexNormal = PdVector.realloc(m_vertexNormal, m_vertexNormal.length+caNewSize, 3);
			caVertexMaxSize += caNewSize;
		}
		
		theNewVertex = caVertexUsedSize-1;

		// create new vertex at middle of the edge between vertices 1 and 2
		PdVector pt = rivaraRefineEdge(theElementIndex, 
			m_vertex[m_element[theElementIndex].getEntry(1)],
			m_vertex[m_element[theElementIndex].getEntry(2)]);

		// Writes into the vector object already in the slot instead of storing pt itself.
		m_vertex[theNewVertex].copy(pt);
		if (m_hasVertexColors) {
			m_vertexColor[theNewVertex] = PdColor.blend(0.5, m_vertexColor[m_element[theElementIndex].getEntry(1)],
				0.5, m_vertexColor[m_element[theElementIndex].getEntry(2)]);
		}
		if (m_hasVertexTextures) {
			m_vertexTextures[theNewVertex] = PdVector.blendNew(0.5, m_vertexTextures[m_element[theElementIndex].getEntry(1)],
				0.5, m_vertexTextures[m_element[theElementIndex].getEntry(2)]);
		}
		if (m_hasVertexNormals) {
			m_vertexNormal[theNewVertex] = PdVector.blendNew(0.5, m_vertexNormal[m_element[theElementIndex].getEntry(1)],
				0.5, m_vertexNormal[m_element[theElementIndex].getEntry(2)]);
			// Averaging two unit normals gives a shorter vector. For perpendicular normals its
			// length is about 0.707, so it is rescaled to unit length.
			m_vertexNormal[theNewVertex].normalize();
		}
	}

	
	// The neighbour array grows in step with the element array, one entry per new element.
	caNeighbourUsedSize++;
	if (caNeighbourUsedSize > caNeighbourMaxSize) {
		m_neighbour = PiVector.realloc(m_neighbour, m_neighbour.length+caNewSize, 3);	
		caNeighbourMaxSize += caNewSize;
	}

	// split element into the old and the new element
	m_element[newElementIndex].set(theNewVertex, m_element[theElementIndex].getEntry(2), m_element[theElementIndex].getEntry(0));
	m_element[theElementIndex].set(theNewVertex, m_element[theElementIndex].getEntry(0), m_element[theElementIndex].getEntry(1));
	
	// new element connects elements indices m_neighbour[.][1](old) and theElementIndex, third neighbour is not yet known
	m_neighbour[newElementIndex].set(m_neighbour[theElementIndex].getEntry(1), theElementIndex, -1);
	// element into which new element is stuck has no neighbour at the split edge, the new element is its neighbour.
	m_neighbour[theElementIndex].set(m_neighbour[theElementIndex].getEntry(2), -1, newElementIndex);

	if (m_hasElementColors)
		m_elementColor[newElementIndex] = new Color(m_elementColor[theElementIndex].getRGB());
	if (m_hasElementBackColors)
		m_elementBackColor[newElementIndex] = new Color(m_elementBackColor[theElementIndex].getRGB());
	// Both halves lie in the plane of the parent, so the normal is copied unchanged.
	if (m_hasElementNormals)
		m_elementNormal[newElementIndex] = PdVector.copyNew(m_elementNormal[theElementIndex]);
	
	if (m_hasElementTextures) {
		// old refers to the old element's own array, so the assignments below update that element
		// in place.
		PdVector old[] = m_elementTextures[theElementIndex];
		PdVector newtex = PdVector.blendNew(0.5, old[1], 0.5, old[2]);
		// new array of textures for freshly added element
		m_elementTextures[newElementIndex] = new PdVector[3];
		// assign texture coordinates as copies
		m_elementTextures[newElementIndex][0] = PdVector.copyNew(newtex);
		m_elementTextures[newElementIndex][1] = PdVector.copyNew(old[2]);
		m_elementTextures[newElementIndex][2] = PdVector.copyNew(old[0]);
		// Now using old[] array as target and write back the texture coordinates
		old[2] = old[1];
		old[1] = old[0];
		old[0] = newtex;
	}

	// correct element numbers of neighbouring elements
	if (neighbourElementIndex >= 0) {
		// The neighbour across v2-v0 used to border the old element and now borders the new one.
		// All three entries are checked because that neighbour's local numbering is not known
		// here.
		for (int i=0; i<3; i++) {
			if (m_neighbour[neighbourElementIndex].getEntry(i) == theElementIndex)
				m_neighbour[neighbourElementIndex].setEntry(i, newElementIndex);
		}
	}

	// store new elements so that the caller can connect them later.
	thePreviousElements[0] = theElementIndex;
	thePreviousElements[1] = newElementIndex;

	return theNewVertex;
}

/**
 * Checks if two elements share an edge.
 * @param theElement1 first element
 * @param theElement2 second element
 * @param edges receives the local edge numbers of the shared edge in both elements
 * @return true if the elements share an edge
 */
protected final boolean shareEdge(
	int theElement1,
	int theElement2,
	int[] edges
){
	// compare the edge opposite vertex i with the edge opposite vertex j
	for (int i=0; i<3; i++){
		for (int j=0; j<3; j++){
			// Both orientations are tested because adjacent triangles may run along the shared
			// edge in opposite directions. Example: (0,1,2) and (2,1,3) share edge 1-2, giving
			// edges = {0,2}.
			if (
				( m_element[theElement1].getEntry((i+1)%3)==m_element[theElement2].getEntry((j+1)%3) &&
				m_element[theElement1].getEntry((i+2)%3)==m_element[theElement2].getEntry((j+2)%3) )||
				( m_element[theElement1].getEntry((i+1)%3)==m_element[theElement2].getEntry((j+2)%3) &&
				m_element[theElement1].getEntry((i+2)%3)==m_element[theElement2].getEntry((j+1)%3) )
			){
				edges[0] = i;
				edges[1] = j;
				return true;
			}
		}
	}
	// edges is left unchanged when no shared edge is found.
	return false;
}

/**
 * Helper function to handle the connection of 2 pairs of the 4 elements
 * @param theElement1 first element of the first pair
 * @param theElement2 second element of the first pair
 * @param theElementN1 first element of the second pair
 * @param theElementN2 second element of the second pair
 */
protected final void rivaraSimpleConnect(
	int theElement1,
	int theElement2,
	int theElementN1,
	int theElementN2
){
	int edges[] = new int[2];
	
	// Pairs each half on one side of the split edge with the half on the other side that touches
	// it. This expects each half to share an edge with exactly one of N1 and N2.
	if (shareEdge(theElement1, theElementN1, edges)){
		m_neighbour[theElement1].setEntry(edges[0], theElementN1);
		m_neighbour[theElementN1].setEntry(edges[1], theElement1);
		
		shareEdge(theElement2, theElementN2, edges);
		m_neighbour[theElement2].setEntry(edges[0], theElementN2);
		m_neighbour[theElementN2].setEntry(edges[1], theElement2);
	}
	else{
		shareEdge(theElement1, theElementN2, edges);
		m_neighbour[theElement1].setEntry(edges[0], theElementN2);
		m_neighbour[theElementN2].setEntry(edges[1], theElement1);
		
		shareEdge(theElement2, theElementN1, edges);
		m_neighbour[theElement2].setEntry(edges[0], theElementN1);
		m_neighbour[theElementN1].setEntry(edges[1], theElement2);
	}
}

/**
 * Refinement of the next element along the chain of neighbours.
 * The element is bisected and connected to the two elements created
 * by the previous refinement step.
 * 
 * @param theElementToRefine the element refined in the previous step
 * @param thePreviouslyRefinedElements the two elements created in the previous step, receives the elements to connect next
 * @param theChildElement the element to refine now
 * @param theNewVertex the vertex created on the shared edge in the previous step
 * @return the vertex created on the next edge of the chain
 */
protected final int rivaraRefineElement(	
	int theElementToRefine,
	int[] thePreviouslyRefinedElements,
	int theChildElement,
	int theNewVertex
) {
	// Saved before the splits below overwrite thePreviouslyRefinedElements.
	int prevElement= thePreviouslyRefinedElements[0];
	int prevNewElement= thePreviouslyRefinedElements[1];
	//previous refinement has created 2 elements
	if (m_neighbour[theChildElement].getEntry(0) == theElementToRefine){
		//the previous element is across edge 0 -> just refine the child with the given vertex
		theNewVertex = rivaraRefineElement(theChildElement, thePreviouslyRefinedElements, theNewVertex);
		int newElement = thePreviouslyRefinedElements[1];

		rivaraSimpleConnect(theChildElement,newElement,prevElement,prevNewElement);
		
		// -1 marks that the chain ended here and nothing is left to connect.
		thePreviouslyRefinedElements[0] = -1;
		thePreviouslyRefinedElements[1] = -1;
	}
	else{
		//the previous element is across edge 1 or 2
		int newPreviouslyRefinedElements[] = new int[2];
		
		int edgeNumber;
		// The child's own edge 0 is not the shared edge, so the child is split twice: first on its
		// edge 0 with a fresh vertex that carries the chain on, then the half holding the shared
		// edge is split along it.
		if (m_neighbour[theChildElement].getEntry(1) == theElementToRefine)
			edgeNumber=1;
		else
			edgeNumber=2;
			
		int sharedVertex = theNewVertex;
		theNewVertex = rivaraRefineElement(theChildElement, thePreviouslyRefinedElements, -1);
		int newElement = thePreviouslyRefinedElements[1];

		int element2Split;
		// After the first split, the child's old edge 2 (v0-v1) is edge 0 of theChildElement, and
		// its old edge 1 (v2-v0) is edge 0 of newElement. So the second bisection of that half
		// hits the edge shared with the previous step.
		if (edgeNumber==2)
			element2Split = theChildElement;
		else
			element2Split = newElement;
			
		rivaraRefineElement(element2Split, newPreviouslyRefinedElements, sharedVertex);
		int newElement2 = newPreviouslyRefinedElements[1];			
		rivaraSimpleConnect(element2Split,newElement2,prevElement,prevNewElement);
		// Hands back the two elements that border the edge split at theNewVertex, so the next
		// chain step can connect to them.
		if (edgeNumber==2){
			thePreviouslyRefinedElements[1] = newElement;
			thePreviouslyRefinedElements[0] = newPreviouslyRefinedElements[1];
		}
		else{
			thePreviouslyRefinedElements[0] = theChildElement;
			thePreviouslyRefinedElements[1] = newPreviouslyRefinedElements[0];
		}				
	}
	
	return theNewVertex;
}

/**
 * Set and initialize geometry.
 */
protected boolean setGeometry(PgElementSet geom) {
	// correctly set geometry?
	if (geom == null) {
		PsDebug.warning("missing geometry.");
		return false;
	}
	// has it already triangle elements?
	if (geom.getDimOfElements() != 3) {
		PsDebug.warning("geometry does not consist of triangles.");
		return false;
	}
	// set geometry
	m_geom	 = geom;
	int numVertices = m_geom.getNumVertices();
	int numElements = m_geom.getNumElements();
	// get arrays from element set, but do not work directly on them.
	m_vertex		= PdVector.copyNew(m_geom.getVertices(), numVertices);
	m_element		= PiVector.copyNew(m_geom.getElements(), numElements);
	// geom must already have neighbours, with one entry per element.
	m_neighbour	= PiVector.copyNew(m_geom.getNeighbours(), numElements);
	// check for additional arrays.
	m_hasVertexColors = m_geom.hasVertexColors();
	if (m_hasVertexColors) {
		m_vertexColor = new Color[numVertices];
		jv.number.PdColor.copy(m_vertexColor, 0, m_geom.getVertexColors(), 0, numVertices);
	}
	m_hasElementNormals = m_geom.hasElementNormals();
	if (m_hasElementNormals) {
		m_elementNormal = PdVector.copyNew(m_geom.getElementNormals());
	}
	m_hasVertexNormals = m_geom.hasVertexNormals();
	if (m_hasVertexNormals) {
		m_vertexNormal = PdVector.copyNew(m_geom.getVertexNormals());
	}
	m_hasElementColors = m_geom.hasElementColors();
	if (m_hasElementColors) {
		m_elementColor = new Color[numElements];
		jv.number.PdColor.copy(m_elementColor, 0, m_geom.getElementColors(), 0, numElements);
	}
	m_hasElementBackColors = m_geom.hasElementBackColors();
	if (m_hasElementBackColors) {
		m_elementBackColor = new Color[numElements];
		jv.number.PdColor.copy(m_elementBackColor, 0, m_geom.getElementBackColors(), 0, numElements);
	}
	m_hasVertexTextures = m_geom.hasVertexTextures();
	if (m_hasVertexTextures) {
		m_vertexTextures = PdVector.copyNew(m_geom.getVertexTextures(), numVertices);
	}
	m_hasElementTextures = m_geom.hasElementTextures();
	if (m_hasElementTextures) {
		m_elementTextures = new PdVector[numElements][];
		PdVector tex[][] = m_geom.getElementTextures();
		for (int i=0; i<numElements; i++) {
			m_elementTextures[i] = PdVector.copyNew(tex[i], 3);
		}	
	}
	// Each element is bisected at its edge 0, which must be its longest edge, else the chains of
	// refinement may run in circles. Equal lengths are ordered by the vertex indices of the edges.
	for (int i=0; i<numElements; i++) {
		int k = 0;
		for (int j=1; j<3; j++)
			if (isLongerEdge(m_element[i].getEntry((j+1)%3), m_element[i].getEntry((j+2)%3),
							 m_element[i].getEntry((k+1)%3), m_element[i].getEntry((k+2)%3)))
				k = j;
		if (k == 0)
			continue;
		m_element[i].set(m_element[i].getEntry(k), m_element[i].getEntry((k+1)%3), m_element[i].getEntry((k+2)%3));
		m_neighbour[i].set(m_neighbour[i].getEntry(k), m_neighbour[i].getEntry((k+1)%3), m_neighbour[i].getEntry((k+2)%3));
		if (m_hasElementTextures) {
			PdVector[] tex = m_elementTextures[i];
			m_elementTextures[i] = new PdVector[] {tex[k], tex[(k+1)%3], tex[(k+2)%3]};
		}
	}
	return true;
}

/**
 * Whether the edge between vertices a and b is longer than the edge between c and d,
 * equal lengths ordered by the vertex indices.
 */
private boolean isLongerEdge(int a, int b, int c, int d) {
	double len1 = PdVector.sqrDist(m_vertex[Math.min(a, b)], m_vertex[Math.max(a, b)]);
	double len2 = PdVector.sqrDist(m_vertex[Math.min(c, d)], m_vertex[Math.max(c, d)]);
	if (len1 != len2)
		return len1 > len2;
	if (Math.min(a, b) != Math.min(c, d))
		return Math.min(a, b) > Math.min(c, d);
	return Math.max(a, b) > Math.max(c, d);
}

/**
 * Now set refined arrays in geometry.
 */
protected void finish() {
	// Remove unused entries in Arrays
	m_element = PiVector.realloc(m_element, caElementUsedSize);
	m_vertex  = PdVector.realloc(m_vertex, caVertexUsedSize);
	m_neighbour = PiVector.realloc(m_neighbour, caNeighbourUsedSize);
	// set arrays in geometry.
	m_geom.setNumVertices(m_vertex.length);
	m_geom.setNumElements(m_element.length);
	m_geom.setVertices(m_vertex);
	m_geom.setElements(m_element);
	m_geom.setNeighbours(m_neighbour);	
	if (m_hasElementNormals)
		m_geom.setElementNormals(m_elementNormal);
	if (m_hasVertexNormals)
		m_geom.setVertexNormals(m_vertexNormal);
	if (m_hasVertexColors)
		m_geom.setVertexColors(m_vertexColor);
	if (m_hasElementColors)
		m_geom.setElementColors(m_elementColor);
	if (m_hasElementBackColors)
		m_geom.setElementBackColors(m_elementBackColor);	
	if (m_hasVertexTextures)
		m_geom.setVertexTextures(m_vertexTextures);
	if (m_hasElementTextures)
		m_geom.setElementTextures(m_elementTextures);
}

/**
 * Start Rivara refinement of the given elements.
 */
public boolean rivaraRefinement(			
	PgElementSet geom,
	int[] refineElements
) {
	int neigElement;
	int newVertex;
	int prevRefinedElements[] = new int[2];

	// if arrays are not correctly set, then return false.
	if (!setGeometry(geom)) return false;

	// Sized to the original element count. An index in refineElements outside that range throws.
	boolean[] toRefine = new boolean[m_geom.getNumElements()];
	for (int i=0; i<refineElements.length; i++)
		toRefine[refineElements[i]] = true;
	
	// initialize used and allocated sizes of the arrays
	caElementUsedSize = caElementMaxSize = m_element.length;
	caVertexUsedSize = caVertexMaxSize = m_vertex.length;
	caNeighbourUsedSize = caNeighbourMaxSize = m_neighbour.length;
	
	// Loop over all elements to refine
	for (int n=0; n<refineElements.length; n++) {
		// Elements already split as part of an earlier chain are skipped. A duplicate index in
		// refineElements is skipped the same way.
		if (!toRefine[refineElements[n]]) continue;
		
		prevRefinedElements[0] = -1;
		prevRefinedElements[1] = -1;
		int prevElement = -1;
			
		int elementToRefine = refineElements[n];
		neigElement = m_neighbour[elementToRefine].getEntry(0);
		int nextElement;
		if (neigElement!=-1)
			nextElement = m_neighbour[neigElement].getEntry(0);
		else
			nextElement = -1;
		// Indices at or past the original count are elements created in this run and have no flag
		// in toRefine.
		if (elementToRefine<toRefine.length)
			toRefine[elementToRefine] = false;
		
		newVertex = rivaraRefineElement(elementToRefine, prevRefinedElements, -1);	
		
		// The chain follows edge 0 from element to element. It stops when the neighbour's edge 0
		// points back, meaning both share their refinement edge, or when it reaches the boundary.
		while ( neigElement!=-1 && nextElement!=-1 && nextElement!=elementToRefine){
			prevElement = elementToRefine;
			elementToRefine = neigElement;
			neigElement = nextElement;			
			nextElement = m_neighbour[neigElement].getEntry(0);
			if (elementToRefine<toRefine.length)
				toRefine[elementToRefine] = false;
			newVertex = rivaraRefineElement(prevElement, prevRefinedElements, elementToRefine, newVertex);
		}
		// Last step: either a mutual pair, which reuses the shared vertex, or a neighbour whose
		// edge 0 lies on the boundary.
		if ( (neigElement!=-1 && nextElement!=-1 && nextElement==elementToRefine) || 
			 neigElement!=-1 && nextElement==-1 ){
			prevElement = elementToRefine;
			elementToRefine = neigElement;			
			if (elementToRefine<toRefine.length)
				toRefine[elementToRefine] = false;
			newVertex = rivaraRefineElement(prevElement, prevRefinedElements, elementToRefine, newVertex);
		}			
	}
	finish();
	return true;
}

}
