package jvx.geom;

import java.awt.Color;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

public class PwModel extends PjWorkshop {
    /*
     * Cuts the corners of a polygonal geometry by blending each vertex with its link vertices
     * and rebuilds elements, colours, textures, vector fields and boundaries accordingly.
     * If newFaces is set, each cut corner is closed by a new face.
     */
    public static void truncate(PgElementSet geom, double factor, boolean newFaces) {
    // Class for determining connected part of vertex star
    PgVertexStar	vertexStar = new PgVertexStar();
	double	factor2 = 1-factor;
	int		newNumVertices = 0;
	newNumVertices = geom.getNumUnusedVertices();
	int		nextElementIndex = geom.getNumElements();
	int		newNumElements;
	int		nextVertexIndex = 0;
	int		c, f, b;
	PiVector	geomElements[] = geom.getElements();
	PiVector	geomNeighbours[] = geom.getNeighbours();
	PiVector[] newElements;
	PdVector[][] newElTextures;
	Color[]	newElementColors;
	Color[] newElementBackColors;
	boolean hasVertexColors = geom.hasVertexColors();
	boolean hasVertexTextures = geom.hasVertexTextures();
	boolean hasElementTextures = geom.hasElementTextures();
		boolean hasElementColors = geom.hasElementColors();
	boolean hasElementBackColors = geom.hasElementBackColors();
	int numvf = geom.getNumVectorFields();
	PgVectorField vf;
	PdVector vec;
	Color newCol;
	int		numvec;
	int		elInd, elSize, locInd1, locInd2;
	PiVector	elements, element, vertexLocInd;
	int		ee, i, j, k;
	int		linkLength, ss, r, g, bb, ll, nn;
	int		prevElIndex, nextElIndex, elIndex, bndSize, nextIndex, elementIndex, localIndex;
	int		nov, noe;
	PgBndPolygon	bndList[], bnd;
	PiVector 	newBnd;
	boolean[]	vertexIsBndEndPoint = new boolean[geom.getNumVertices()]; // false
	boolean[]	vertexIsTruncated;
	boolean		flip;

	if (newFaces) {
		for (i=0; i<geom.getNumVertices(); i++)
				 vertexIsBndEndPoint[i]  = false;
		if (geom.hasBoundary()) {
			bndList = geom.getBoundaries();
			for (i=0; i<bndList.length; i++) {
					// The first and last vertex of each boundary polygon are flagged. Their faces
					// get an extra corner from a copy of the vertex itself.
					vertexIsBndEndPoint[bndList[i].getVertexInd().m_data[0]] = true;
					vertexIsBndEndPoint[bndList[i].getVertexInd().m_data[bndList[i].getVertexInd().getSize()-1]] = true;
				}
		}
	}
	// With new faces, one face slot is reserved for each original vertex, placed after the old
	// elements.
	if (newFaces)
		newNumElements = geom.getNumElements()+geom.getNumVertices();
	else
		newNumElements = geom.getNumElements();
	newElements = new PiVector[newNumElements];
	newElTextures = new PdVector[newNumElements][];
	if ( hasElementTextures) {
			PdVector[][] elTextures = geom.getElementTextures();
			int numEl = geom.getNumElements();
			for (int el = 0; el<numEl; el++) {
				PdVector[] tex = elTextures[el];
				int tl = tex.length;
				newElTextures[el] = new PdVector[tl*2];
				for (int tt = 0; tt<tl; tt++) {
					// Each corner tt of an element becomes two corners: slot 2*tt+1 lies near
					// tex[tt] and slot 2*tt+2 lies near tex[tt+1]. For a triangle (tl=3) there are
					// 6 slots, and tt=2 wraps round to write slot 0.
					newElTextures[el][2*tt+1] = PdVector.blendNew(factor2, tex[tt], factor, tex[(tt+1) % tl]);
					newElTextures[el][(2*tt+2) % (2*tl)] = PdVector.blendNew(factor, tex[tt], factor2, tex[(tt+1) % tl]);
				}
			}
	}
	newElementColors = new Color[newNumElements];
	if (hasElementColors) {
		int numEl = geom.getNumElements();
		for (int el = 0; el<numEl; el++)
			newElementColors[el] = geom.getElementColor(el);
	}
	newElementBackColors = new Color[newNumElements];
	if (hasElementBackColors) {
		int numEl = geom.getNumElements();
		for (int el = 0; el<numEl; el++)
				newElementBackColors[el] = geom.getElementBackColor(el);
	}
	PiVector	vertexElements = new PiVector(geom.getNumVertices());
	for (i = 0; i<geom.getNumElements(); i++) {
		for (j=0; j<geomElements[i].m_data.length; j++)  {
			// Every element corner yields one cut point. A boundary edge adds one more, because an
			// open star has one more link point than elements.
			newNumVertices++;
			if (geomNeighbours[i].m_data[j] == -1) // boundary edge
				newNumVertices++;
			vertexElements.m_data[geomElements[i].m_data[j]]++;
		}
	}
	for (i = 0; i<geom.getNumVertices(); i++) {
		if (newFaces)	{
			// One extra vertex is reserved for the copy of the original vertex that is written
			// further down for such vertices.
			if (vertexElements.m_data[i] == 1	|| vertexIsBndEndPoint[i])
				newNumVertices++; 
		}
	}
	PdVector[]  newVertices = new PdVector[newNumVertices];
	Color[]		newVertexColors = new Color[newNumVertices];
	PdVector[]  newVertexTextures = new PdVector[newNumVertices];
	PdVector[]	vertexTextures;
	vertexTextures = geom.getVertexTextures();
	PdVector[][] newVectors = new PdVector[numvf][];
	for (f=0; f<numvf; f++) {
		vf = geom.getVectorField(f);
		// Based-on value 1 means the field holds one vector per element, and 0 means one per
		// vertex.
		if (vf.getBasedOn() == 1) // based on elements
			{	newVectors[f] = new PdVector[newNumElements];
				numvec = vf.getNumVectors();
				// Old element vectors keep their indices. The slots for new faces are filled with
				// averages while the vertices are processed.
				for (i=0; i<numvec; i++) {
						vec = PdVector.copyNew(vf.getVector(i));
						newVectors[f][i] = vec;
					}
			}
		 else
			newVectors[f] = new PdVector[newNumVertices];
	}
	int	 texDim = geom.getDimOfTextures();
	noe = geom.getNumElements();
	nov = geom.getNumVertices();
	vertexIsTruncated = new boolean[nov];
	for (i=0; i<nov; i++)
		vertexIsTruncated[i] = false;
	for	(elInd = 0; elInd<noe; elInd++)  {
		elSize = geomElements[elInd].getSize();
		for (ee = 0; ee<elSize; ee++)  {
			i = geomElements[elInd].m_data[ee];
			// Each vertex is truncated only once, the first time an element reaches it. Its cut
			// points get consecutive indices in that order.
			if (!vertexIsTruncated[i]) {
				vertexIsTruncated[i] = true;
				vertexStar.makeVertexStar(geom, i, elInd);
				linkLength = vertexStar.getLink().getSize();
				if (newFaces)
					{	
					if (linkLength > 2)
						{
							// The face
							if ( vertexIsBndEndPoint[i])
								{
								// The face indices refer to the cut points of vertex i, which are
								// written further down before nextVertexIndex advances.
								newElements[nextElementIndex] = new PiVector(linkLength+1);
								for (j=0; j<linkLength+1; j++)
									newElements[nextElementIndex].m_data[j] = nextVertexIndex+j;
								if ( hasElementTextures)
									newElTextures[nextElementIndex] = PdVector.realloc(null, linkLength+1, texDim);
								nextElementIndex++;
								}
							else
								{ // linkLength>2
								newElements[nextElementIndex] = new PiVector(linkLength);
								for (j=0; j<linkLength; j++)
									newElements[nextElementIndex].m_data[j] = nextVertexIndex+j;
								if ( hasElementTextures)
									newElTextures[nextElementIndex] = PdVector.realloc(null, linkLength, texDim);
								nextElementIndex++;
								}
						}
					else
						{
						// The degenerated face
						newElements[nextElementIndex] = new PiVector(3);
						newElements[nextElementIndex].m_data[0] = nextVertexIndex;
						newElements[nextElementIndex].m_data[1] = nextVertexIndex+1;
						newElements[nextElementIndex].m_data[2] = nextVertexIndex+2;
						if ( hasElementTextures)
							newElTextures[nextElementIndex] = PdVector.realloc(null, 3, texDim);
						nextElementIndex++;
						}
						
					// make Element color
					if (hasElementColors) {
							elements = vertexStar.getElement();
							r = g = bb = 0;
							ll = elements.getSize();
							for (j=0; j<ll; j++) {
								Color elColor = geom.getElementColor(elements.m_data[j]);
								r += elColor.getRed();
								g += elColor.getGreen();
								bb += elColor.getBlue();
							}
							// Integer division truncates. For example, reds of 100 and 201 average
							// to 150.
							r /= ll; g /= ll; bb /= ll;
							// nextElementIndex was already advanced when the face was created, so
							// the face sits at index -1.
							newElementColors[nextElementIndex-1] = new Color(r, g, bb);
						}
					if (hasElementBackColors) {
								elements = vertexStar.getElement();
								r = g = bb = 0;
								ll = elements.getSize();
								for (j=0; j<ll; j++) {
									Color elColor = geom.getElementBackColor(elements.m_data[j]);
									r += elColor.getRed();
									g += elColor.getGreen();
									bb += elColor.getBlue();
								}
								r /= ll; g /= ll; bb /= ll;
								newElementBackColors[nextElementIndex-1] = new Color(r, g, bb);
							}
					for (j=0; j<numvf; j++) {
							vf = geom.getVectorField(j);
							if (vf.getBasedOn() == 1) {
								// Vector field on elements
								elements = vertexStar.getElement();
								ll = elements.getSize();
								// A new face gets the mean of the vectors of the elements around
								// the truncated vertex.
								vec = PdVector.copyNew(vf.getVector(elements.m_data[0]));
								k = 1;
								while (k<ll) {
									vec.add(vf.getVector(elements.m_data[k]));
									k++;
								}
								vec.multScalar(1./ll);
								newVectors[j][nextElementIndex-1] = vec;
							}
						}
						
						} // of if (newfaces)
				elements = vertexStar.getElement();
				vertexLocInd = vertexStar.getVertexLocInd();
				flip = false;
				if (vertexStar.isClosed()) {
					for	(j=0; j<linkLength; j++)  {
						elementIndex = elements.m_data[j];
						localIndex = vertexLocInd.m_data[j];
						// The new polygon of an original element has twice as many corners. It is
						// allocated by whichever of its vertices is processed first.
						if (newElements[elementIndex] == null)
							newElements[elementIndex] = new PiVector(geomElements[elementIndex].m_data.length*2);
						// check orientation
						if (j>0) {
							prevElIndex = elements.m_data[j-1];
							PiVector neigh = geomNeighbours[elementIndex];
							ss = neigh.getSize();
							// The orientation test checks whether the neighbour across the edge
							// entering corner localIndex is the previous element of the star. This
							// decides which link point goes on which side of the corner, so every
							// new polygon keeps the winding of its original element.
							if (neigh.m_data[(localIndex-1+ss)%ss] == prevElIndex)
								flip = false;
							else
								flip = true;
						}  // of if (j>0)
						// Slot 2*localIndex lies on the edge from the previous corner and slot
						// 2*localIndex+1 on the edge to the next corner. This is the same layout
						// used for the element textures above.
						if (!flip) {
							newElements[elementIndex].m_data[2*localIndex+1] = nextVertexIndex+j;
							// The modulo closes the cycle, so the last element links back to link
							// point 0.
							newElements[elementIndex].m_data[2*localIndex] = nextVertexIndex+(j+1)%linkLength;
						}
						else {
							newElements[elementIndex].m_data[2*localIndex] = nextVertexIndex+j;
							newElements[elementIndex].m_data[2*localIndex+1] = nextVertexIndex+(j+1)%linkLength;
						}
					// Cut point = factor2*v + factor*link. With factor 0.25, v=(0,0) and
					// link=(4,0), the cut point is (1,0).
					newVertices[nextVertexIndex+j] = PdVector.blendNew(factor2, geom.getVertex(i),
										factor, geom.getVertex(vertexStar.getLink().m_data[j]));
					if (hasVertexColors) {
						newCol = jv.number.PdColor.blend(factor2, geom.getVertexColor(i),
												factor, geom.getVertexColor(vertexStar.getLink().m_data[j]));
						newVertexColors[nextVertexIndex+j] = newCol;
					}
					if (hasVertexTextures) {
							newVertexTextures[nextVertexIndex+j] = PdVector.blendNew(factor2, vertexTextures[i],
												factor, vertexTextures[vertexStar.getLink().m_data[j]]);
					}
					for (k=0; k<numvf; k++) {
										vf = geom.getVectorField(k);
										if (vf.getBasedOn() == 0) { // based on vertices
											newVectors[k][nextVertexIndex+j] = PdVector.blendNew(factor2, vf.getVector(i),
													factor, vf.getVector(vertexStar.getLink().m_data[j]));
										}
									} // oof for k
				 }
				nextVertexIndex += linkLength;
			}
			else  {
				// open vertex star, vertex i lies on the boundary
				for	(j=0; j<linkLength-1; j++)  {
						elementIndex = elements.m_data[j];
						localIndex = vertexLocInd.m_data[j];
						if (newElements[elementIndex] == null)
							newElements[elementIndex] = new PiVector(geomElements[elementIndex].m_data.length*2);
						// check orientation
						if ((j==0) && (linkLength > 2))
							{
							nextElIndex = elements.m_data[1];
							PiVector neigh = geomNeighbours[elementIndex];
							ss = neigh.getSize();
							if (neigh.m_data[(localIndex-1+ss)%ss] == nextElIndex)
								flip = true;
							else
								flip = false;
							}
						
						if (j>0) {
							prevElIndex = elements.m_data[j-1];
							PiVector neigh = geomNeighbours[elementIndex];
							ss = neigh.getSize();
							if (neigh.m_data[(localIndex-1+ss)%ss] == prevElIndex)
								flip = false;
							else
								flip = true;
						}  // of if (j>0)
						if (!flip)
							{
							newElements[elementIndex].m_data[2*localIndex+1] = nextVertexIndex+j;
							// There is no wrap-around here, because the link of an open star is a
							// path and not a cycle.
							newElements[elementIndex].m_data[2*localIndex] = nextVertexIndex+j+1;
							}
						else
							{
							newElements[elementIndex].m_data[2*localIndex] = nextVertexIndex+j;
							newElements[elementIndex].m_data[2*localIndex+1] = nextVertexIndex+j+1;
							}
				
					newVertices[nextVertexIndex+j] = PdVector.blendNew(factor2, geom.getVertex(i),
										factor, geom.getVertex(vertexStar.getLink().m_data[j]));
					if (hasVertexColors) {
						newCol = jv.number.PdColor.blend(factor2, geom.getVertexColor(i),
												factor, geom.getVertexColor(vertexStar.getLink().m_data[j]));
						newVertexColors[nextVertexIndex+j] = newCol;
					}
					if (hasVertexTextures) {
							newVertexTextures[nextVertexIndex+j] = PdVector.blendNew(factor2, vertexTextures[i],
												factor, vertexTextures[vertexStar.getLink().m_data[j]]);
					}
					for (k=0; k<numvf; k++) {
										vf = geom.getVectorField(k);
										if (vf.getBasedOn() == 0) {
											newVectors[k][nextVertexIndex+j] = PdVector.blendNew(factor2, vf.getVector(i),
													factor, vf.getVector(vertexStar.getLink().m_data[j]));
										}
									} // oof for k
					 }
				// The last link point of an open star has no element after it, so it is written
				// outside the loop.
				newVertices[nextVertexIndex+linkLength-1] = PdVector.blendNew(factor2, geom.getVertex(i),
									factor, geom.getVertex(vertexStar.getLink().m_data[linkLength-1]));
				if (hasVertexColors) {
					newCol = jv.number.PdColor.blend(factor2, geom.getVertexColor(i),
											factor, geom.getVertexColor(vertexStar.getLink().m_data[linkLength-1]));
					newVertexColors[nextVertexIndex+linkLength-1] = newCol;
				}
				if (hasVertexTextures) {
						newVertexTextures[nextVertexIndex+linkLength-1] = PdVector.blendNew(factor2, vertexTextures[i],
											factor, vertexTextures[vertexStar.getLink().m_data[linkLength-1]]);
				}
				for (k=0; k<numvf; k++) {
									vf = geom.getVectorField(k);
									if (vf.getBasedOn() == 0) {
										newVectors[k][nextVertexIndex+linkLength-1] = PdVector.blendNew(factor2, vf.getVector(i),
												factor, vf.getVector(vertexStar.getLink().m_data[linkLength-1]));
									}
								} // oof for k
				nextVertexIndex += linkLength;
				if (newFaces)	{
					// The copy is stored at start+linkLength. This index matches the last corner
					// of an end-point face and corner 2 of a degenerated face.
					if ((linkLength == 2) || (vertexIsBndEndPoint[i]))
							{ // keep a copy of the original vertex as corner of the new face
							 newVertices[nextVertexIndex] = PdVector.copyNew(geom.getVertex(i));
							if (hasVertexColors)
								newVertexColors[nextVertexIndex] = geom.getVertexColor(i);
							if (hasVertexTextures) {
									newVertexTextures[nextVertexIndex] = PdVector.copyNew(vertexTextures[i]);
							}
							for (k=0; k<numvf; k++) {
									vf = geom.getVectorField(k);
									if (vf.getBasedOn() == 0) {
										newVectors[k][nextVertexIndex] = PdVector.copyNew(vf.getVector(i));
									}
								} // oof for k
							nextVertexIndex++;
							}
					}
				
			}
			}
		}
	}
	if (geom.hasBoundary()) {
	if (newFaces) {
		bndList = geom.getBoundaries();
		nn = geom.getNumElements();
		for (b=0; b<bndList.length; b++)
			{
			// first find for the vertex bnd.getVertex(0) the corresponding index in newElements
			bnd = bndList[b];
			bndSize = bnd.getNumVertices();
			newBnd = new PiVector(bndSize*3);
			nextIndex = 1;
			// The boundary buffer is sized at three entries per old boundary vertex. It is trimmed
			// to nextIndex at the end.
			newBnd.m_data[0] = newElements[nn+bnd.getVertexInd().m_data[0]].m_data[newElements[nn+bnd.getVertexInd().m_data[0]].getSize()-1];
			for (j=0; j<bndSize-1; j++)
				{
				// from bnd.getVertex(j) to bnd.getVertex(j+1)
				elInd  =  bnd.getElementInd().m_data[j];
				locInd1 = -1;
				locInd2 = -1;
				element = geom.getElement(elInd);
				elSize = element.getSize();
				for (k = 0; k<elSize; k++) {
					if (element.m_data[k] == bnd.getVertexInd().m_data[j])
						locInd1 = k;
					if (element.m_data[k] == bnd.getVertexInd().m_data[j+1])
						locInd2 = k;
					}
				// The direction of the boundary edge inside its element decides which of the two
				// corner slots lie on that edge.
				if ((locInd1+1)%elSize == locInd2)
					{
					newBnd.m_data[nextIndex] = newElements[elInd].m_data[2*locInd1+1];
					nextIndex++;
					newBnd.m_data[nextIndex] = newElements[elInd].m_data[2*locInd2];
					nextIndex++;
					}
				else
					{
				 	newBnd.m_data[nextIndex] = newElements[elInd].m_data[2*locInd1];
					nextIndex++;
				 	newBnd.m_data[nextIndex] = newElements[elInd].m_data[2*locInd2+1];
					nextIndex++;
					}
				
				if (vertexElements.m_data[bnd.getVertexInd().m_data[j]] == 1) // new face has to be added
					{
					if ((j != bndSize-2) && (j != 0))
					{
					newBnd.m_data[nextIndex] = newElements[nn+bnd.getVertexInd().m_data[j+1]].m_data[2];
					nextIndex++;
					}
					}
				}
			// last vertex of the face created at the last boundary vertex
			elIndex = nn+bnd.getVertexInd().m_data[bndSize-1];
			element = newElements[elIndex];
			newBnd.m_data[nextIndex] = (element.m_data[element.getSize()-1]);
			nextIndex++;
			newBnd.setSize(nextIndex);
			bnd.setNumVertices(nextIndex);
			bnd.getVertexInd().copy(newBnd);
			}
		}
	else
		geom.removeBoundaries();
	}
	// Without new faces every element exactly doubles its corner count. New faces have varying
	// sizes, so the element dimension is marked as not uniform with -1.
	if ((geom.getDimOfElements() > -1) && (!newFaces))
		geom.setDimOfElements(2*geom.getDimOfElements());
	else
		geom.setDimOfElements(-1);
	geom.setNumVertices(newNumVertices);
	geom.setNumElements(newNumElements);
	geomElements = geom.getElements();
	for (i=0; i<newNumElements; i++) {
		geomElements[i] = new PiVector(newElements[i].m_data.length);
		for (j=0; j<newElements[i].m_data.length; j++)  
			geomElements[i].m_data[j] = newElements[i].m_data[j];
		}
	if (hasElementColors) {
		for (c=0; c<newNumElements; c++)
			geom.setElementColor(c,newElementColors[c]);
		}
	if (hasElementBackColors) {
		for (c=0; c<newNumElements; c++)
			geom.setElementBackColor(c,newElementBackColors[c]);
		}
	if (hasVertexColors) {
		for (c=0; c<newNumVertices; c++)
			geom.setVertexColor(c,newVertexColors[c]);
		}
	if (hasVertexTextures)
		geom.setVertexTextures(newVertexTextures);
	for (f=0; f<numvf; f++) {
		vf = geom.getVectorField(f);
		if (vf.getBasedOn() == 0)
			vf.setNumVectors(newNumVertices);
		 else
			vf.setNumVectors(newNumElements);
		vf.setVectors(newVectors[f]);
	}
	for (i=0; i<geom.getNumVertices(); i++) 
	geom.getVertex(i).copy(newVertices[i]);
	if (hasElementTextures) 
		geom.setElementTextures(newElTextures);
	// Normals and neighbours are recomputed because the topology has changed completely.
	geom.makeElementNormals();
	geom.makeVertexNormals();
	geom.makeNeighbour();
	if (newFaces)
	{
	if (geom.hasBoundary()){
	bndList = geom.getBoundaries();
	for (b=0; b<bndList.length; b++)
	{
	// Boundary element indices are rebuilt on the new mesh. If any rebuild fails, all boundaries
	// are dropped and the method returns.
	if (!bndList[b].makeElementInd())
	{
		geom.removeBoundaries();
		return;
	}
	}
	}
	}
	 }
}
