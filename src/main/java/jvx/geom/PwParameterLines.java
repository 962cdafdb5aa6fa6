/*
 * Builds "parameter lines" on a polygonal surface and can refine the surface along them. The
 * surface's edges are chained into lines: at each interior vertex with an even number of edges,
 * each edge continues into the edge opposite it, and boundary polygons become lines of their own.
 * The lines can be returned as a new polygon set, or refined as polygons, with the new vertices
 * then spliced into the surface's elements. The workshop methods work on the stored element set
 * and reset it from the saved copy in the workshop base class.
 */
package jvx.geom;

import java.util.Vector;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
* Workshop to calculate the parameter lines of a smooth polyhedron. 
*/
public class PwParameterLines extends PjWorkshop {

    /**
     * The element set being edited; it is set by setGeometry and is also read by the dialog panel.
     */
    protected PgElementSet m_elementSet;

    /**
    * Grade of refinement.
    */	
    protected PuInteger m_grade;

    /**
     * The grade is how many times the lines are subdivided, with bounds 1 to 5. init runs only
     * when this exact class is built, so a subclass skips it here.
     */
    public PwParameterLines() {
		super(PsConfig.getMessage(54451));
        m_grade = new PuInteger(PsConfig.getMessage(54452));
        m_grade.setDefBounds(1, 5, 1, 1);
        m_grade.setDefValue(1);
	    m_grade.init();
	    m_grade.setValue(1);
		if(getClass() == PwParameterLines.class) {
			init();
		}
    }

    public void init() {
		super.init();
    }

    public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		m_elementSet = geom;
    }

    /**
     * Undoes a refinement by copying the saved geometry back, and only when both the geometry and
     * the saved copy exist.
     */
    public void reset() {
		super.reset();
		if(m_elementSet!=null && m_geomSave != null) {
			m_elementSet.copy(m_geomSave);
			m_elementSet.update(m_elementSet);
		}
    }
	
    /**
    * Refines the parameter lines on the element set. Before refining, the
    * element set is restored from the saved original element set, if available.
    */
    public void refineParameterLines() {
		// Restoring first makes each refinement start from the unrefined surface, so pressing
		// twice does not double the refinement. The caller must still call update.
		if (m_elementSet!=null && m_geomSave != null) {
			m_elementSet.copy(m_geomSave);	
		}
		refineParameterLines(m_elementSet,m_grade.getValue());
    }

    /**
    * Shows the parameter lines of the generated element set as polygons.
    */
    public void getParameterLines() {
		// Adds a new polygon set next to the surface; the surface is left unchanged. A display
		// must be attached.
		PgPolygonSet lines = getParameterLines(m_elementSet);
		PvDisplayIf disp = getDisplay();
		disp.addGeometry(lines);
		disp.update(disp);
    }


    /**
     * Turns each edge chain into one polygon whose vertices index the surface's own vertex list.
     * The unused vertices are then removed from the copy.
     */
    public static PgPolygonSet getParameterLines(PgElementSet geom) {
		Vector lines = extractParameterLines(geom);
		PgPolygonSet polySet = new PgPolygonSet(geom.getDimOfVertices());
		polySet.setNumVertices(geom.getNumVertices());
		polySet.setVertices(geom.getVertices());
		if(geom.hasVertexColors()) {
			polySet.setVertexColors(geom.getVertexColors());
		}
		int nop = lines.size();
		polySet.setNumPolygons(nop);
		for(int i=0;i<nop;i++) {
			PiVector[] edge = (PiVector[])lines.elementAt(i);
			int numEdges = edge.length;
			PiVector poly = new PiVector(numEdges+1);
			for(int j=0;j<numEdges;j++) {
				poly.m_data[j] = edge[j].m_data[0];
			}
			// A chain of n oriented edges yields n+1 vertices: each edge's start, plus the end of
			// the last edge. For example, edges (3,7),(7,9) give the polygon 3,7,9.
			poly.m_data[numEdges] = edge[numEdges-1].m_data[1];
			polySet.setPolygon(i,poly);
		}
		polySet.setName(PsConfig.getMessage(45004)+" "+geom.getName());
		polySet.removeUnusedVertices();
		return polySet;
    }

    //! returns all parameterlines, the Vector consists of arrays of PiVector

    private static Vector extractParameterLines(PgElementSet geom) {
		// Each edge is stored as (v0, v1, elementA, elementB), where -1 marks a missing element at
		// the boundary. Chains come in three passes: boundary polygons first, then open lines that
		// start at an edge with at most one continuation, then closed loops through even vertices.
		// The order matters, since refineParameterLines relies on the boundaries having the first
		// indices. Edges are flipped in place so that m_data[0] is the vertex the walk arrives
		// from.
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		PiVector[] element  = geom.getElements();
		PgVertexStar  vertexStar = new PgVertexStar();

		// Marks a vertex whose edge count is even: a closed star with numEl elements has numEl
		// edges, and an open star has numEl+1.
		boolean[] vEven = new boolean[nov];
		for(int i=0;i<nov;i++) {
			vEven[i] = false;
		}

		// first all edges are collected and identified with a index according to
		// the vertex list of the edge

		Vector edgeVector = new Vector();
		// For each vertex, a list of its edge indices. It has one slot per link vertex and starts
		// at -1; the first vertex star built at a vertex sizes it, and later elements at that
		// vertex skip it.
		PiVector[] edgesAtVertex = new PiVector[nov];
		for(int i=0;i<noe;i++) {
			int elSize = element[i].getSize();
			for(int j=0;j<elSize;j++) {
				int vertInd = element[i].m_data[j];
                // v0<v1 serves as condition that every edge is collected only once
				if(edgesAtVertex[vertInd] == null) {
					vertexStar.makeVertexStar(geom,vertInd,i);
					int numEl = vertexStar.getSize();
					PiVector neighVertex = vertexStar.getLink();
					PiVector elIndex = vertexStar.getElement();
					edgesAtVertex[vertInd] = new PiVector(neighVertex.getSize());
					edgesAtVertex[vertInd].setConstant(-1);
					if(vertexStar.isClosed()) {
						if( (numEl%2)==0) {
							vEven[vertInd] = true;
						}
						for(int k=0;k<numEl;k++) {
							if(neighVertex.m_data[k]>vertInd) {
								// Edge k of a closed star lies between element k and element k-1,
								// taken cyclically, so both neighbours are recorded.
								PiVector e = new PiVector(vertInd,
								neighVertex.m_data[k],
								elIndex.m_data[k],
								elIndex.m_data[(k-1+numEl)%numEl]);
								edgeVector.addElement(e);
								}
							}
						}
					else {
						// In an open star, the first and last link vertices sit on the boundary
						// edges, which have only one element each. The inner edges follow the same
						// pattern as in a closed star.
						if( (numEl%2)==1) {
							vEven[vertInd] = true;
						}
						for(int k=1;k<numEl;k++) {
							if(neighVertex.m_data[k]>vertInd) {
								PiVector e = new PiVector(vertInd,
																neighVertex.m_data[k],
																elIndex.m_data[k],
																elIndex.m_data[(k-1+numEl)%numEl]);
								edgeVector.addElement(e);
							}
						}
						if(neighVertex.m_data[0]>vertInd) {
								PiVector e = new PiVector(vertInd,
																neighVertex.m_data[0],
																elIndex.m_data[0],
																-1);
								edgeVector.addElement(e);
						}
						if(neighVertex.m_data[numEl]>vertInd) {
								PiVector e = new PiVector(vertInd,
																neighVertex.m_data[numEl],
																elIndex.m_data[numEl-1],
																-1);
								edgeVector.addElement(e);
						}
					}
				}
			}
		}


		// Vertices used by no element get an empty list, so the later loops can call getSize
		// without a null check.
		for(int i=0;i<nov;i++) {
			if(edgesAtVertex[i] == null) {
				edgesAtVertex[i] = new PiVector(0);
			}
		}
		int numEdges = edgeVector.size();
		PiVector[] edge = new PiVector[numEdges];
		PiVector[] nextEdge = new PiVector[numEdges];
		for(int i=0;i<numEdges;i++) {
			edge[i] = (PiVector)edgeVector.elementAt(i);
			nextEdge[i] = new PiVector(2);
			nextEdge[i].setConstant(-1);
			int v = edge[i].m_data[0];
			int free = 0;
			// Fills the next free -1 slot. This relies on the slot count from the vertex star
			// matching the number of edges found at the vertex.
			while(edgesAtVertex[v].m_data[free] != -1) {
				free++;
			}
			edgesAtVertex[v].m_data[free] = i;

			v = edge[i].m_data[1];
			free = 0;
			while(edgesAtVertex[v].m_data[free] != -1) {
				free++;
			}
			edgesAtVertex[v].m_data[free] = i;

		}
		PiVector edgeList = new PiVector();

		for (int i=0;i<nov;i++) {
			if(vEven[i]) {
				// The star is built around an element next to the vertex's first edge. Only closed
				// stars pair their edges; even boundary vertices only stop walks.
				vertexStar.makeVertexStar(geom,i,edge[edgesAtVertex[i].m_data[0]].m_data[2]);
				if(vertexStar.isClosed()) {
					PiVector neighVertex = vertexStar.getLink();
					int numVertices = vertexStar.getSize();
					// edgeList lists the edge indices in the cyclic order of the link, so that
					// entry j and entry j+n/2 are opposite edges.
					edgeList.setSize(numVertices);
					for(int j=0;j<numVertices;j++) {
						for(int k=0;k<numVertices;k++) {
							if((edge[edgesAtVertex[i].m_data[k]].m_data[0] == i &&
								edge[edgesAtVertex[i].m_data[k]].m_data[1] == neighVertex.m_data[j])
								||
								(edge[edgesAtVertex[i].m_data[k]].m_data[1] == i &&
								edge[edgesAtVertex[i].m_data[k]].m_data[0] == neighVertex.m_data[j])
								) {
								edgeList.m_data[j] = edgesAtVertex[i].m_data[k];
							break;
							}
						}
					}

					// With 6 edges, for example, the pairs are (0,3), (1,4) and (2,5).
					numVertices = numVertices/2;

					int edge0,edge1;
					for(int j=0;j<numVertices;j++) {
						edge0 = edgeList.m_data[j];
						edge1 = edgeList.m_data[j+numVertices];
						// An edge has two continuation slots, one for each even endpoint it passes
						// straight through. The first free slot is filled.
						if(nextEdge[edge0].m_data[0] == -1) {
							nextEdge[edge0].m_data[0] = edge1;
						}
						else {
							nextEdge[edge0].m_data[1] = edge1;
						}
						if(nextEdge[edge1].m_data[0] == -1) {
							nextEdge[edge1].m_data[0] = edge0;
						}
						else {
							nextEdge[edge1].m_data[1] = edge0;
						}
					}
				}
			}
		}

		boolean[] edgeIsUsed = new boolean[numEdges];
		Vector lines = new Vector();
		if(geom.hasBoundary()) {
			PgBndPolygon[] bndList = geom.getBoundaries();
			int numBnd = bndList.length;
			for(int i=0;i<numBnd;i++) {
				PiVector vertInd = bndList[i].getVertexInd();
				int bndSize = bndList[i].getNumVertices();
				// Each consecutive vertex pair of the boundary polygon gives one edge. The
				// matching edge is turned around if needed, so the line follows the boundary's
				// direction.
				PiVector[] boundaryLine = new PiVector[bndSize-1];
				for(int j=0;j<bndSize-1;j++) {
					int v0 = vertInd.m_data[j];
					int v1 = vertInd.m_data[j+1];
					int ne = edgesAtVertex[v0].getSize();
					int index = -1;
					for(int k=0;k<ne;k++) {
						if(edge[edgesAtVertex[v0].m_data[k]].m_data[0] == v0 &&
						edge[edgesAtVertex[v0].m_data[k]].m_data[1] == v1) {
							index = k;
							break;
						}
						else if(edge[edgesAtVertex[v0].m_data[k]].m_data[0] == v1 &&
							edge[edgesAtVertex[v0].m_data[k]].m_data[1] == v0) {
								index = k;
								edge[edgesAtVertex[v0].m_data[k]].m_data[0] = v0;
								edge[edgesAtVertex[v0].m_data[k]].m_data[1] = v1;
								break;
							}
					}
					boundaryLine[j] = edge[edgesAtVertex[v0].m_data[index]];
					edgeIsUsed[edgesAtVertex[v0].m_data[index]] = true;
				}
				lines.addElement(boundaryLine);
			}
		}

		// One buffer is shared by all walks; it is cleared before each walk and copied into an
		// array after it.
		Vector 	line = new Vector();
		for (int i=0;i<nov;i++) {
			int ne = edgesAtVertex[i].getSize();
			for(int j=0;j<ne;j++) {
				if(!edgeIsUsed[edgesAtVertex[i].m_data[j]]) {
					int edgeIndex = edgesAtVertex[i].m_data[j];
					// An edge with at most one continuation can only be the end of an open line,
					// so walks in this pass start there.
					if(nextEdge[edgeIndex].m_data[1] == -1) {
						line.removeAllElements();
						int currentVertex = i;
						// If the single continuation leaves from vertex i, the walk starts at the
						// far end, so it runs through i. Otherwise it starts at i.
						if(nextEdge[edgeIndex].m_data[0] == -1 ||
						( edge[nextEdge[edgeIndex].m_data[0]].m_data[0] != i &&
						edge[nextEdge[edgeIndex].m_data[0]].m_data[1] != i)
						) {
						}
						else {
							if(edge[edgeIndex].m_data[0] != i) {
								currentVertex = edge[edgeIndex].m_data[0];
							}
							else {
								currentVertex = edge[edgeIndex].m_data[1];
							}
						}
						int nn = 0;
						while(edgeIndex != -1) {
							if (edge[edgeIndex].m_data[1] == currentVertex) {
								edge[edgeIndex].m_data[1] = edge[edgeIndex].m_data[0];
								edge[edgeIndex].m_data[0] = currentVertex;
							}
							line.addElement(edge[edgeIndex]);
							nn++;
							edgeIsUsed[edgeIndex] = true;
							currentVertex = edge[edgeIndex].m_data[1];
							// A walk goes straight on only through even vertices. At any other
							// vertex the line ends.
							if(vEven[currentVertex]) {
								if(nextEdge[edgeIndex].m_data[0] == -1) {
									edgeIndex = -1;
								}
								else if(!edgeIsUsed[nextEdge[edgeIndex].m_data[0]]) {
									edgeIndex = nextEdge[edgeIndex].m_data[0];
								}
								else {
									edgeIndex = nextEdge[edgeIndex].m_data[1];
								}
							}
							else {
								edgeIndex = -1;
							}
						}
						PiVector[] parameterLine = new PiVector[nn];
						for(int k=0;k<nn;k++) {
							parameterLine[k] = (PiVector)line.elementAt(k);
						}
						lines.addElement(parameterLine);
					}
				}
			}
		}

		// Whatever is left unused lies on closed loops through even vertices, and each such loop
		// is walked from one of its edges.
		for(int i=0;i<nov;i++) {
			if(vEven[i]) {
				int ne = edgesAtVertex[i].getSize();
				for(int j=0;j<ne;j++) {
					if(!edgeIsUsed[edgesAtVertex[i].m_data[j]]) {
						int edgeIndex = edgesAtVertex[i].m_data[j];
						line.removeAllElements();
						int currentVertex = i;
						if(nextEdge[edgeIndex].m_data[0] == -1 ||
						     ( edge[nextEdge[edgeIndex].m_data[0]].m_data[0] != i &&
						      edge[nextEdge[edgeIndex].m_data[0]].m_data[1] != i)
						  )
						{
						}
						else {
							if(edge[edgeIndex].m_data[0] != i) {
								currentVertex = edge[edgeIndex].m_data[0];
							}
							else {
								currentVertex = edge[edgeIndex].m_data[1];
							}
						}
						int nn = 0;
						int startEdgeIndex = edgeIndex;
						while(edgeIndex != -1) {
							if (edge[edgeIndex].m_data[1] == currentVertex) {
								edge[edgeIndex].m_data[1] = edge[edgeIndex].m_data[0];
								edge[edgeIndex].m_data[0] = currentVertex;
							}
							line.addElement(edge[edgeIndex]);
							nn++;
							edgeIsUsed[edgeIndex] = true;
							currentVertex = edge[edgeIndex].m_data[1];
							if(!edgeIsUsed[nextEdge[edgeIndex].m_data[0]]) {
								edgeIndex = nextEdge[edgeIndex].m_data[0];
							}
							else {
								edgeIndex = nextEdge[edgeIndex].m_data[1];
							}
							// The loop stops when it is back at its starting edge or reaches an
							// edge already taken.
							if(edgeIndex != startEdgeIndex && !edgeIsUsed[edgeIndex]) {
							}
							else{
								edgeIndex = -1;
							}
						}
						PiVector[] parameterLine = new PiVector[nn];
						for(int k=0;k<nn;k++) {
							parameterLine[k] = (PiVector)line.elementAt(k);
						}
						lines.addElement(parameterLine);
					}
				}
			}
		}
		return lines;
    }

    /**
     * Refines the lines as polygons and writes the result back into geom. Vertex data, element
     * vertex lists, neighbour lists, element textures and boundaries are all updated in place.
     */
    public static void refineParameterLines(PgElementSet geom, int grade) {
		Vector lines = extractParameterLines(geom);
		PgPolygonSet polySet = new PgPolygonSet(geom.getDimOfVertices());
		polySet.setNumVertices(geom.getNumVertices());
		polySet.setVertices(geom.getVertices());
		if(geom.hasVertexNormals()) {
			polySet.setVertexNormals(geom.getVertexNormals());
		}
		if(geom.hasVertexColors()) {
			polySet.setVertexColors(geom.getVertexColors());
		}
		if(geom.hasVertexTextures()) {
			polySet.setVertexTextures(geom.getVertexTextures());
		}
		int nop = lines.size();
		polySet.setNumPolygons(nop);
		int numEdges;
		PiVector vertexIndex;
		// Keeps the edges behind each polygon, whose element indices show where to insert the new
		// vertices.
		PiVector[][] polygonEdge = new PiVector[nop][];
		for(int i=0;i<nop;i++) {
			PiVector[] edge = (PiVector[])lines.elementAt(i);					
			polygonEdge[i] = edge;
			numEdges = edge.length;
			PiVector poly = new PiVector(numEdges+1);
			for(int j=0;j<numEdges;j++) {
				poly.m_data[j] = edge[j].m_data[0];
			}
			poly.m_data[numEdges] = edge[numEdges-1].m_data[1];
			polySet.setPolygon(i,poly);
		}
		PiVector[] element = geom.getElements();
		PiVector[] neighbour = geom.getNeighbours();
		// After the loop nnv is 2^grade; for grade 2 it is 4.
		int nnv = 1;
		for (int i=0;i<grade;i++) {
			PwRefinePolygon.refineDLG(polySet);
			nnv = nnv*2;
		}
		// The vertex list of the refined polygons replaces the surface's vertices, so the old
		// vertex indices in the elements must stay valid.
		geom.setNumVertices(polySet.getNumVertices());
		geom.setVertices(polySet.getVertices());
		if(polySet.hasVertexNormals() ) {
			geom.setVertexNormals(polySet.getVertexNormals());
		}
		if(polySet.hasVertexColors() ) {
			geom.setVertexColors(polySet.getVertexColors());
		}
		if(polySet.hasVertexTextures() ) {
			geom.setVertexTextures(polySet.getVertexTextures());
		}

		int v0,v1;
		// Now the count of new vertices inside each original edge, for example 3 for grade 2. The
		// indexing below relies on original vertex j of a polygon sitting at position j*(nnv+1).
		nnv = nnv - 1;
		for(int i=0;i<nop;i++) {
			numEdges = polygonEdge[i].length;				
			vertexIndex = polySet.getPolygon(i);
			for(int j=0;j<numEdges;j++) {
				v0 = polygonEdge[i][j].m_data[0];
				v1 = polygonEdge[i][j].m_data[1];
				// Slots 2 and 3 hold the elements on both sides of the edge; -1 means there is
				// none.
				for(int k=2;k<4;k++) {
					int elNr = polygonEdge[i][j].m_data[k];
					if(elNr != -1) {
						int elSize = element[elNr].getSize();
						element[elNr].setSize(elSize+nnv);
						neighbour[elNr].setSize(elSize+nnv);
						// Scans backwards, shifting each entry up by nnv, until the edge v0→v1 or
						// v1→v0 is found. The new vertices are then written into the gap after
						// position m.
						for(int m=elSize-1;m>=0;m--) {
							if(element[elNr].m_data[(m+1)%elSize] == v1 &&
							element[elNr].m_data[m] == v0) {
								for(int n=elSize-1;n>=m;n--) {
									neighbour[elNr].m_data[n+nnv] = neighbour[elNr].m_data[n];
								}
								for(int n=0;n<nnv;n++) {
									// The element runs along the edge in the polygon's direction,
									// so the new vertices are taken in order: for nnv=3 and j=0,
									// polygon entries 1, 2 and 3.
									element[elNr].m_data[m+n+1] = vertexIndex.m_data[j*(nnv+1)+n+1];
									if(m>0) {
										neighbour[elNr].m_data[m+n] =
										neighbour[elNr].m_data[m-1];
									}
									else {
										neighbour[elNr].m_data[m+n] =
										neighbour[elNr].m_data[elSize + nnv-1];
									}
								}
								break;
							}
							else if(element[elNr].m_data[(m+1)%elSize] == v0 &&
							element[elNr].m_data[m] == v1) {
								for(int n=elSize-1;n>=m;n--) {
									neighbour[elNr].m_data[n+nnv] = neighbour[elNr].m_data[n];
								}
								for(int n=0;n<nnv;n++) {
									// The element runs the opposite way, so the new vertices are
									// taken in reverse, for example entries 3, 2 and 1.
									element[elNr].m_data[m+n+1] = vertexIndex.m_data[j*(nnv+1)+nnv-n];
									if(m>0) {
										neighbour[elNr].m_data[m+n] = neighbour[elNr].m_data[m-1];
									}
									else {
										neighbour[elNr].m_data[m+n] =
										neighbour[elNr].m_data[elSize + nnv-1];

								}
								}
								break;
							}
							element[elNr].m_data[m+nnv] = element[elNr].m_data[m];
						}
					}
				}
			}
		}
		// Each texture edge is split into p=2^grade equal steps by linear blending. For p=2,
		// corner j is followed by the midpoint of corners j and j+1.
		if(geom.hasElementTextures() ) {
			int noe = geom.getNumElements();
			PdVector[][] tex = geom.getElementTextures();
			int p = 1;
			for(int i=0;i<grade;i++) {
				p = 2*p;
			}
			for(int i=0;i<noe;i++) {
				PdVector[] oldTex = tex[i];
				int elSize = oldTex.length;
				PdVector[] newTex = new PdVector[elSize*p];
				for(int j=0;j<elSize;j++) {
					for(int k=0;k<p;k++) {
						newTex[p*j+k]=
						PdVector.blendNew(k/(1.*p),oldTex[(j+1)%elSize],
						(p-k)/(1.*p),oldTex[j]);
					}
				}
				tex[i]=newTex;
			}
		}
		if(geom.hasBoundary()) {
			PgBndPolygon[] bndList = geom.getBoundaries();
			int numBnd = bndList.length;
			for(int i=0;i<numBnd;i++) {
				// Polygon i is boundary i, because extractParameterLines adds the boundary lines
				// first and in the boundaries' order.
				bndList[i].setNumVertices( polySet.getPolygon(i).getSize() );
				bndList[i].getVertexInd().copy(polySet.getPolygon(i));
				bndList[i].makeElementInd();
			}
		}
		geom.assureDimOfElements();
    }
}
