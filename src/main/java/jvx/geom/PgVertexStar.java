package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PiVector;

/**
 * Ordered ring of elements around one vertex. For each element it stores the vertex's local index
 * and a link vertex on the ring around the centre. makeVertexStar fills the lists; init() only
 * empties them.
 */
public class PgVertexStar extends PsObject {

	// element and local index vectors have the same size, link has one more entry if not closed
	protected PiVector		m_element;			// element of star
	protected PiVector		m_link;				// link vertex in m_element
	protected PiVector		m_vertexLocInd;		// local index of vertex in m_element

	protected boolean m_bClosed;
	protected int m_firstElemInd;				// first e in star if not closed ( m_element(firstElemInd) )

	static Class vertexStarClass;

/**
 * PgVertexStar default constructor.
 */
public PgVertexStar() {
	m_element = new PiVector();
	m_link = new PiVector();
	m_vertexLocInd = new PiVector();

	// init() runs only when the runtime class is exactly PgVertexStar, so a subclass constructor
	// has to call init() itself. The class object is looked up once by name and cached in
	// vertexStarClass.
	Class c = getClass();
	Class c1 = vertexStarClass;
	if (c1 == null)
		try {
			c1 = vertexStarClass = Class.forName("jvx.geom.PgVertexStar");
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	if (c == c1)
		init();
}
/**
 * Initialization of PgVertexStar.
 */
public void init() {
	// Only the three lists are emptied; m_bClosed and m_firstElemInd keep their values.
	super.init();
	m_element.setSize(0);
	m_link.setSize(0);
	m_vertexLocInd.setSize(0);
}

public String toString() {
	StringBuffer strBuf = new StringBuffer("");
	strBuf.append(super.toString());
	strBuf.append("\t ******* PgVertexStar ***********\n");
	strBuf.append("\t "+ PsConfig.getMessage(63003)+ " = "+m_element.toShortString());
	strBuf.append("\t "+ PsConfig.getMessage(63004)+ "\t= "+m_link.toShortString());
	strBuf.append("\t "+ PsConfig.getMessage(63005)+ " = "+m_vertexLocInd.toShortString());
	strBuf.append("\t "+ PsConfig.getMessage(63001)+ " = "+m_bClosed + "\n");
	strBuf.append("\t "+ PsConfig.getMessage(63002)+ " = "+m_firstElemInd + "\n");
	return strBuf.toString();
}
/**
 * Copy method, copies values of given object to me.
 */
public void copy(PsObject object) {
	super.copy(object);
	// The superclass part is copied even when object is not a vertex star.
	if (!(object instanceof PgVertexStar))
			return;
	PgVertexStar star = (PgVertexStar) object;
	m_element.copy(star.getElement());
	m_link.copy(star.getLink());
	m_vertexLocInd.copy(star.getVertexLocInd());
	m_bClosed = star.isClosed();
	m_firstElemInd = star.getFirstElemInd();
}
/**
 * These getters return the star's own vectors, so changing them changes the star.
 */
public PiVector getElement() {return m_element;}
public PiVector getLink() {return m_link;}
public PiVector getVertexLocInd() {return m_vertexLocInd;}
public boolean	isClosed() {return m_bClosed;}
public int	getFirstElemInd() { return m_firstElemInd;}

public int getSize() {return m_element.getSize();}
/**
 * An open star has one more link vertex than elements; for example, three elements along a
 * boundary give four link vertices.
 */
public void setSize(int size, boolean closed) {
	m_element.setSize(size);
	m_vertexLocInd.setSize(size);
	m_bClosed = closed;
	if (!m_bClosed)
		size++;
	m_link.setSize(size);
}
/**
 * For each vertex a starting element is determined, i.e. essentialy a pointer
 * to an element which has this vertex as one of its points.
 * Array value is -1 if vertex is not referenced in element set.
 * @return PiVector list of size numV of element index for each vertex.
 */
public static PiVector getElementPerVertex(PgElementSet elemSet) {
	if (elemSet == null)
		return null;
	PiVector[] neighbour = elemSet.getNeighbours();
	int numElements = elemSet.getNumElements();
	boolean[] boundary = new boolean[elemSet.getNumVertices()];
	int e, size, v, j;
	PiVector el;
	// Vertices referenced by no element keep -1.
	PiVector incidentElement = new PiVector(elemSet.getNumVertices());
	incidentElement.setConstant(-1);
	for (e = 0; e < numElements; e++) {
		el = elemSet.getElement(e);
		size = el.getSize();	
		for (j = 0; j < size; j++) {
			v = el.m_data[j];
			// Negative entries in an element are skipped. Once a vertex is found to be on the
			// boundary, later elements no longer overwrite its entry, so it keeps an element at
			// the boundary. Without neighbours, every vertex gets the last element containing it.
			// Side k lies opposite corner k, so in a triangle sides j-1 and j-2 are the two sides
			// meeting at corner j; -1 marks a side with no neighbour.
			if (v >= 0 && !boundary[v]) {
				incidentElement.m_data[v] = e;
				// check if boundary vertex
				boundary[v] = neighbour != null &&
					(neighbour[e].m_data[(size+j-1)%size] == -1 || neighbour[e].m_data[(size+j-2)%size] == -1);
			}
		}
	}
	return incidentElement;
}
/**
 * Returns a list of neighbour vertices in the underlying mesh of all mesh vertices.
 * The list found for each vertex is not sorted in any way.
 * @param geom PgElementSet underlying mesh.
 * @return PiVector[] list of vertex neighbours for all mesh vertices (including border vertices).
 */
public static PiVector[] makeVertexNeighbours(PgElementSet geom) {
	// Requires neighbour information. Each list is presized to the vertex valence and filled
	// through count.
	int numV = geom.getNumVertices();
	int count[] = new int[numV];
	PiVector valence = PgElementSet.getVertexValence(geom);
	PiVector vertexNeighbours[] = PiVector.realloc(null, numV);
	for(int i = 0; i < numV; i++) 
		vertexNeighbours[i].setSize(valence.m_data[i]);		 
	PiVector element, neighbour;
	int numE = geom.getNumElements();	
	int n, v0, v1, i, size;
	for(int e = 0; e < numE; e++) {
		neighbour = geom.getNeighbour(e);
		element = geom.getElement(e); 
		size = element.getSize();
		for(i = 0; i < size; i++) {
			n = neighbour.m_data[i];
			// Side i joins corners i+1 and i+2. A shared side is taken only from the element with
			// the larger index, and a boundary side (n == -1) always, so each edge adds each
			// endpoint to the other's list once.
			if (n <= e) {
				v0 = element.m_data[(i + 1) % size];
				v1 = element.m_data[(i + 2) % size];
				vertexNeighbours[v0].setEntry(count[v0]++, v1);
				vertexNeighbours[v1].setEntry(count[v1]++, v0);
			}
		}
	}	
	return vertexNeighbours;
}
/**
 * Find edges congruent to vertex star.
 * @param elemSet PgElementSet underlying mesh.
 * @param edge PiVector list to store result or null for new array
 * @return PiVector list of edge indices forming the vertex star.
 */
public PiVector findEdges(PgElementSet elemSet, PiVector edge) {
	// An empty star only warns here and yields an empty result.
	if (getSize() <= 0) {
		PsDebug.warning("Vertex star is not initialized!");
	}
	if (elemSet.getElementEdges() == null) {
		PsDebug.warning("Edges of elemSet not initialized.");
		return null;
	}
	// This covers getSize() edges. For an open star, the edge to the final link vertex (locInd ==
	// getSize()) is reached only through findEdge.
	int size = getSize();
	if (edge == null)
		edge = new PiVector(size);
	else
		edge.setSize(size);
	for (int i = 0; i < size; i++)
		edge.m_data[i] = findEdge(elemSet, i);
	return edge;
}
/**
 * Find edge with given local index in vertex star.
 * @param geom PgElementSet underlying mesh.
 * @param locInd int index of edge in local vertex star.
 * @return int index of edge.
 */
public int findEdge(PgElementSet geom, int locInd) {
	if (getSize() <= 0) {
		PsDebug.warning("Vertex star is not initialized!");
		return -1;
	}
	if (geom.getElementEdges() == null) {
		PsDebug.warning("Edges of elemSet not initialized.");
		return -1;
	}
	// The valid range follows m_link, so an open star accepts one index more than it has elements.
	if (locInd < 0 || locInd >= m_link.getSize()) {
		PsDebug.warning("Local index out of range.");
		return -1;
	}
	int size = m_element.getSize();
	// The extra link vertex of an open star is the other corner next to the centre in the last
	// element, so the edge is taken from the other side of the centre vertex.
	if (!isClosed() && locInd >= size) {
		int e = m_element.m_data[size-1];
		int vLocInd = m_vertexLocInd.m_data[size-1];
		int dim = geom.getDimOfElement(e);
		boolean orientation = getElementOrientation(geom, size-1);
		int locEdgeInd;
		if (orientation)
			locEdgeInd = (vLocInd+1)%dim;
		else
			locEdgeInd = (vLocInd+2)%dim;
		return geom.getElementEdge(e, locEdgeInd);
	} else {
		int e = m_element.m_data[locInd];
		int vLocInd = m_vertexLocInd.m_data[locInd];
		int dim = geom.getDimOfElement(e);
		boolean orientation = getElementOrientation(geom, locInd);
		int locEdgeInd;
		// With local edge k opposite corner k, as in a triangle, edge vLocInd-1 joins the centre
		// to the next corner and edge vLocInd-2 joins it to the previous corner, matching where
		// the link vertex lies.
		if (orientation)
			locEdgeInd = (dim+vLocInd-1)%dim;
		else
			locEdgeInd = (dim+vLocInd-2)%dim;
		return geom.getElementEdge(e, locEdgeInd);
	}
}
/**
 * Returns true if the link vertex in next element is in positive orientation.
 * @param geom PgElementSet underlying mesh.
 * @param locInd int local index.
 * @return boolean orientation.
 */
public boolean getElementOrientation(PgElementSet geom, int locInd) {
	PiVector element = geom.getElement(m_element.m_data[locInd]);
	int vLocInd = m_vertexLocInd.m_data[locInd];
	int dimOfE = element.getSize();
	// True when the link vertex is the corner directly following the centre vertex in that
	// element's order.
	if (m_link.m_data[locInd] == element.m_data[(vLocInd+1) % dimOfE])
		return true;
	else
		return false;
		
}

/**
 * Build the star of a vertex by walking through neighbouring elements.
 * @param elemSet PgElementSet underlying mesh with neighbour information.
 * @param vertexInd int index of the center vertex.
 * @param elemInd int index of an element containing the vertex, or -1 to search for one.
 */
public void makeVertexStar(PgElementSet elemSet, int vertexInd, int elemInd) {
	// Needs neighbour information; without it the star is left unchanged.
	PiVector[] neighbour = elemSet.getNeighbours();
	if (neighbour == null || neighbour.length == 0) {
		PsDebug.warning("missing neighbour array in elementSet="+elemSet.getName());
		return;
	}
	int currElem = 0;
	int leftElem = 0;
	int leftLocInd = 0;
	int currNeigh=0;
	int i, currLocInd, currPrevInd, count;
	int currLen, currNeighLen, oppLocInd, vertexLocInd;
	boolean bElementSpecified;
	int numElements = elemSet.getNumElements();
	PiVector[] element = elemSet.getElements();
	bElementSpecified = true;
	// -1 picks the first element, in index order, that contains the vertex.
	if (elemInd == -1) {
		// the element is unspecified, need to find one.
		bElementSpecified = false;
		int currLocInd2;	
		for (i = 0; i < numElements; i++) {
			currLocInd2 = element[i].getIndexOf(vertexInd);
			if (currLocInd2 != -1) {
				elemInd = i;
				break;
			}
		}
		if (elemInd == -1) {
			PsDebug.warning("vertexInd="+vertexInd+" not referenced in elementSet");
			return;
		}
	}
	vertexLocInd = element[elemInd].getIndexOf(vertexInd);
	// count is the number of elements met so far, including the start element.
	count = 1;
	currElem = elemInd;
	currLen = element[currElem].getSize();
	currLocInd = vertexLocInd;
	currPrevInd = (currLocInd-1+currLen) % currLen;
	// The first walk leaves each element across side currLocInd-1. It stops at a boundary side
	// (-1), or on arriving back at the start element, which makes the star closed.
	currNeigh = neighbour[currElem].m_data[currPrevInd];
	boolean bFlip = false;
	while (currNeigh != -1 && currNeigh != elemInd) {
		// counting while traversing neighbour list.
		count++;
		currNeighLen = element[currNeigh].getSize();
		oppLocInd = elemSet.getOppVertexLocInd(currElem, currPrevInd);
		// -2 means the neighbour does not list this element back. Returning before setSize keeps
		// the star's previous lists.
		if (oppLocInd == -2) {
			// Should never get here.
			// Warning: opposite element does not reference this element.
			PsDebug.warning("opposite element does not reference this element, elem = "+currElem);
			return;
		}
		// Equal vertices mean the two elements run the shared edge in the same direction, i.e.
		// their orientations disagree. bFlip then swaps which side is the exit, so the walk keeps
		// turning the same way round the vertex.
		if (element[currElem].m_data[(currPrevInd+1) % currLen] ==
			element[currNeigh].m_data[(oppLocInd+1) % currNeighLen])
				// not oriented (shared edge has same orientation with neighbours!)
				bFlip = !bFlip;
		if (bFlip) {
			currLocInd = (oppLocInd+1) % currNeighLen;
			currPrevInd = (currLocInd-2+currNeighLen) % currNeighLen;
		} else {
			currLocInd = (oppLocInd+2) % currNeighLen;
			currPrevInd = (currLocInd-1+currNeighLen) % currNeighLen;
		}
		currElem = currNeigh;
		currLen = currNeighLen;
		currNeigh = neighbour[currElem].m_data[currPrevInd];		
	}
	if (currNeigh == elemInd)
		m_bClosed = true;
	else
		m_bClosed = false;
	// For an open star with a given element, count-1 is that element's position in the final list,
	// which starts at the far end of this first walk.
	if (!m_bClosed && bElementSpecified)
		m_firstElemInd = count-1;
	else
		m_firstElemInd = 0;
	
	if (!m_bClosed) {
		// record currLocInd and currElem.
		leftElem = currElem;
		leftLocInd = currLocInd;
		currElem = elemInd;
		currLen = element[currElem].getSize();
		currLocInd = vertexLocInd;
		// The second walk starts again at the start element but leaves across the other side,
		// currLocInd-2, adding the elements on that side to count.
		currPrevInd = (currLocInd-2+currLen) % currLen;
		currNeigh = neighbour[currElem].m_data[currPrevInd];
		bFlip = false;
		while (currNeigh != -1 && currNeigh != elemInd) {
			// counting while traversing neighbour list.
			count++;
			currNeighLen = element[currNeigh].getSize();
			oppLocInd = elemSet.getOppVertexLocInd(currElem, currPrevInd);
			if (oppLocInd == -2) {
				// Should never get here.
				// Warning: opposite element does not reference this element.
				PsDebug.warning("opposite element does not reference this element, elem = "+currElem);
				return;
			}
			if (element[currElem].m_data[(currPrevInd+1) % currLen] ==
				element[currNeigh].m_data[(oppLocInd+1) % currNeighLen])
					// not oriented (shared edge has same orientation with neighbours!)
					bFlip = !bFlip;
			if (bFlip) {
				currLocInd = (oppLocInd+2) % currNeighLen;
				currPrevInd = (currLocInd-1+currNeighLen) % currNeighLen;
			} else {
				currLocInd = (oppLocInd+1) % currNeighLen;
				currPrevInd = (currLocInd-2+currNeighLen) % currNeighLen;
			}
			currElem = currNeigh;
			currLen = currNeighLen;
			currNeigh = neighbour[currElem].m_data[currPrevInd];		
		}
	}
	// now currNeigh == elemInd or currNeigh == -1
	setSize(count, m_bClosed);
	// Filling starts at the start element when the star is closed or the first walk did not move;
	// otherwise it starts at the far end of the first walk.
	if (m_bClosed || leftElem == elemInd) {
		currElem = elemInd;
		currLocInd = vertexLocInd;		
	} else {
		currElem = leftElem;
		currLocInd = leftLocInd;
	}
	currLen = element[currElem].getSize();
	currPrevInd = (currLocInd-2+currLen) % currLen;
	currNeigh = neighbour[currElem].m_data[currPrevInd];
	bFlip = false;
	// If the side the fill would cross is a boundary while the other side is not, this element's
	// orientation points the other way. The walk then crosses the other side and takes link
	// vertices from the previous corner.
	if (currNeigh == -1 && neighbour[currElem].m_data[(currLocInd-1+currLen) % currLen] != -1) {
		bFlip = true;
		currPrevInd = (currLocInd-1+currLen) % currLen;
		currNeigh = neighbour[currElem].m_data[currPrevInd];
	}
	for (i = 0; i < count; i++) {
		m_element.setEntry(i, currElem);
		m_vertexLocInd.setEntry(i, currLocInd);
		// The link vertex is the corner next to the centre on the side not crossed: the next
		// corner normally, the previous one when flipped.
		if (bFlip)
			m_link.setEntry(i, element[currElem].m_data[(currLocInd-1+currLen) % currLen]);
		else
			m_link.setEntry(i, element[currElem].m_data[(currLocInd+1+currLen) % currLen]);
		// Only the last element of an open star has no next element to step into. Its final link
		// is the other corner next to the centre, on the boundary side.
		if (!(i == count-1 && !m_bClosed)) {
			// determine new currLocInd
			currLen = element[currNeigh].getSize();
			if ((element[currElem].m_data[(currPrevInd+1) % element[currElem].getSize()]) ==
				(element[currNeigh].m_data[(elemSet.getOppVertexLocInd(currElem, currPrevInd)+1) % currLen]))
					bFlip = !bFlip;
			if (bFlip) {
				currLocInd = (elemSet.getOppVertexLocInd(currElem, currPrevInd)+2) % currLen;
				currPrevInd = (currLocInd-1+currLen) % currLen;
			} else {
				currLocInd = (elemSet.getOppVertexLocInd(currElem, currPrevInd) + 1) % currLen;
				currPrevInd = (currLocInd-2+currLen) % currLen;
			}
			currElem = currNeigh;
	     	currNeigh = neighbour[currElem].m_data[currPrevInd];
		} else {
			// store the last link vertex
			if (bFlip)
				m_link.setEntry(count, element[currElem].m_data[(currLocInd+1+currLen) % currLen]);
			else
				m_link.setEntry(count, element[currElem].m_data[(currLocInd-1+currLen) % currLen]);
		}
	}
}
/**
 * Reverse order of the vertex star.
 */
public void reverse() {
	m_element.invert();
	if (isClosed())
		m_element.shift(-1);
	m_link.invert();
	m_vertexLocInd.invert();
	if (isClosed())
		m_vertexLocInd.shift(-1);
	else if (m_element.getSize() > 0)
		m_firstElemInd = m_element.getSize()-1-m_firstElemInd;
}

}
