package jvx.geom;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.geom.PuCleanMesh;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop with modeling operations on element sets for JavaView.
 *
 * @see		jv.geom.PgElementSet
 */
public class PwModel extends PjWorkshop {

	/**
	* Applies a one-level punch operation to the given element set.
	* For each element new vertices are blended between the old vertices
	* and the element center using the given factor, and each element is
	* replaced by a ring of quads, one quad per element edge.
	* Vertex colors, textures, element colors and vector fields are carried over.
	* @param geom jv.geom.PgElementSet
	* @param factor weight of the old vertices in the new vertices
	*/
	public static void punch(PgElementSet geom, double factor) {
		double factor2 = 1.0 - factor;
		int noe = geom.getNumElements();
		int nov = geom.getNumVertices();
		
		// compute new arrays
		// generate index set for new vertices and elements
		int newNumElements = 0;
		int newNumVertices = nov;
		PiVector[] elements = new PiVector[noe];
		for (int i=0; i<noe; i++) {
			// Copies of the old elements are kept because the color loops still need their sizes
			// after the element array has been replaced.
			elements[i] = PiVector.copyNew(geom.getElement(i));
		}
		PdVector[] vertices = geom.getVertices();
		for (int i=0; i<noe; i++) {
			// Every old corner yields one new quad and one new vertex. For example, 2 triangles on
			// 4 vertices give 6 quads and 10 vertices.
			newNumElements += elements[i].getSize();  
		}
		newNumVertices += newNumElements;
				
		// -----------------------------
		// elements as array of indices
		PiVector newElements[] = new PiVector[newNumElements];
		// new indices ordered according to old element index
		int nextVertexInd = nov;
		int nextElementInd = 0;

		// compute new vectors of the vector fields
		int numVF = geom.getNumVectorFields();
		PdVector[][] vectors = new PdVector[numVF][];
		for (int i=0; i<numVF; i++) {
			PgVectorField oldVF = geom.getVectorField(i);
			PdVector[] oldVectors = oldVF.getVectors();
			// based on elements
			if (oldVF.getBasedOn() == 1) {
				nextElementInd = 0;
				vectors[i] = new PdVector[newNumElements];
				for (int j=0; j<noe; j++) {
					int elSize = elements[j].getSize();
					for (int k=0; k<elSize; k++) {
						vectors[i][nextElementInd] = PdVector.copyNew(oldVectors[j]);
						nextElementInd++;
					}
				}
			} else {
				PdVector centerVector = new PdVector(oldVF.getDimOfVectors());
		
				nextVertexInd = nov;
				vectors[i] = new PdVector[newNumVertices];
				// Old vertex vectors keep their indices. New ones are blended in the same order as
				// the new vertex positions.
				for (int j=0; j<nov; j++) { // copy old vertices
					vectors[i][j] = PdVector.copyNew(oldVF.getVector(j));
				}
				for (int j=0; j<noe; j++) {
					// new vector = old vector * factor + center * (1-factor)
					PgGeometry.getCenterOfElement(centerVector, oldVectors, elements[j].m_data);
					int elSize = elements[j].getSize();
					for (int k=0; k<elSize; k++) {
						vectors[i][nextVertexInd+k] = PdVector.blendNew(factor, oldVectors[elements[j].m_data[k]], factor2, centerVector);
					}
					nextVertexInd += elSize;
				}
			}
		}
		// The count must grow before setVertex writes indices at or above nov.
		geom.setNumVertices(newNumVertices);
		PdVector elementCenter = new PdVector(geom.getDimOfVertices());
		nextVertexInd = nov;
		nextElementInd = 0;
		for (int i=0; i<noe; i++) {
			// vertex f(i) = vi * fact + wi * (1-fact) 
			PgGeometry.getCenterOfElement(elementCenter, vertices, elements[i].m_data);
			int elSize = elements[i].getSize();
			for (int j=0; j<elSize; j++) {
				// New vertex j of element i sits at nextVertexInd+j. For factor 0.8 it is 0.8 *
				// old vertex + 0.2 * center.
				geom.setVertex(nextVertexInd + j, 
							  PdVector.blendNew(factor, vertices[elements[i].m_data[j]], 
												factor2, elementCenter));
				// new element: index0: vi, index1: vj0, index2: nvj0, index3: nvi
				newElements[nextElementInd] = new PiVector(elements[i].m_data[j],
											elements[i].m_data[(j+1)%elSize],
											nextVertexInd+(j+1)%elSize,
											nextVertexInd+j);
				nextElementInd++;
			}
			nextVertexInd += elSize;
		}
		if (geom.hasVertexColors()) {
			// compute the vertex colors
			nextVertexInd = nov;
			for (int i=0; i<noe; i++) {
				int elSize = elements[i].getSize();
				for (int j=0; j<elSize; j++) {
					geom.setVertexColor(nextVertexInd, geom.getVertexColor(elements[i].m_data[j]));
					nextVertexInd++;
				}
			}
		}
		if (geom.hasVertexTextures()) {
			// compute the vertex texture
			double fact, fact2;
			// For factor above 1 the texture weight is inverted so it stays within 0..1. For
			// example, factor 2 gives weights 0.5 and 0.5, while the geometry uses 2 and -1.
			if (factor > 1.0) {
				fact  = 1.0/factor;
				fact2 = 1.0 - fact;
			} else {
				fact  = factor;
				fact2 = factor2;
			}
			PdVector[] textures = geom.getVertexTextures();	
			PdVector textureCenter = new PdVector(geom.getDimOfTextures());
			nextVertexInd = nov;
			for (int i=0; i<noe; i++) {
				// vertex f(i) = vi * fact + wi * (1-fact) 
				PgGeometry.getCenterOfElement(textureCenter, textures, elements[i].m_data);
				int elSize = elements[i].getSize();
				for (int j=0; j<elSize; j++) {
					textures[nextVertexInd+j] = PdVector.blendNew(fact, textures[elements[i].m_data[j]], 
																  fact2, textureCenter);
				}
				nextVertexInd += elSize;
			}
		}
		nextElementInd = 0;
		if (geom.hasElementTextures()) {
			// compute the element texture
			double fact, fact2;
			if (factor > 1.0) {
				fact  = 1.0/factor;
				fact2 = 1.0 - fact;
			} else {
				fact  = factor;
				fact2 = factor2;
			}
			PdVector[][] textures = geom.getElementTextures();
			PdVector[][] newTextures = new PdVector[newNumElements][];
			PdVector textureCenter = new PdVector(geom.getDimOfTextures());
			for (int i=0; i<noe; i++) {
				// The element texture center is the mean of the element's corner textures.
				textureCenter.copy(textures[i][0]);
				int len = elements[i].getSize();
				for (int j=1; j<len; j++) {
					textureCenter.add(textures[i][j]);
				}
				textureCenter.multScalar(1./len);
				for (int j=0; j<len; j++) {
					newTextures[nextElementInd] = new PdVector[4];
					// For factor above 1 the old and blended corners swap sides of the quad
					// compared with factor 1 or less.
					if (factor > 1.0) {
						newTextures[nextElementInd][0] = PdVector.blendNew(fact, textures[i][j], fact2, textureCenter);
						newTextures[nextElementInd][1] = PdVector.blendNew(fact, textures[i][(j+1)%len], fact2, textureCenter);
						newTextures[nextElementInd][2] = PdVector.copyNew(textures[i][(j+1)%len]);
						newTextures[nextElementInd][3] = PdVector.copyNew(textures[i][j]);
					} else {
						newTextures[nextElementInd][0] = PdVector.copyNew(textures[i][j]);
						newTextures[nextElementInd][1] = PdVector.copyNew(textures[i][(j+1)%len]);
						newTextures[nextElementInd][2] = PdVector.blendNew(fact, textures[i][(j+1)%len], fact2, textureCenter);
						newTextures[nextElementInd][3] = PdVector.blendNew(fact, textures[i][j], fact2, textureCenter);
					}
					nextElementInd++;
				}
			}
			// All new elements are quads.
			geom.setDimOfElements(4);
			geom.setNumElements(newNumElements);
			geom.setElements(newElements);
			geom.setElementTextures(newTextures);
		} else {
			geom.setDimOfElements(4);
			geom.setNumElements(newNumElements);
			geom.setElements(newElements);
		}
		for (int i=0; i<numVF; i++) {
			PgVectorField vf = geom.getVectorField(i);
			if (vf.getBasedOn() == 1) {
				vf.setNumVectors(newNumElements);
			} else {
				vf.setNumVectors(newNumVertices);
			}
			vf.setVectors(vectors[i]);
		}
		// Colors are expanded in place, walking backwards from the last new element: the slots for
		// old element i start at an index no smaller than i, so each old color is read before its
		// slot is overwritten. Walking forwards would overwrite colors before they are read.
		if (geom.hasElementColors()) {
			// compute the element colors
			int previousElement = newNumElements-1;
			for (int i=noe-1; i>=0; i--) {
				int elSize = elements[i].getSize();
				for (int j=0; j<elSize; j++) {
					geom.setElementColor(previousElement, geom.getElementColor(i));
					previousElement--;
				}
			}
		}
		if (geom.hasElementBackColors()) {
			// compute the element back colors
			int previousElement = newNumElements-1;
			for (int i=noe-1; i>=0; i--) {
				int elSize = elements[i].getSize();
				for (int j=0; j<elSize; j++) {
					geom.setElementBackColor(previousElement, geom.getElementBackColor(i));
					previousElement--;
				}
			}
		}

		// make neighbour set
		geom.makeNeighbour();
		
		// recompute normals
		geom.makeElementNormals();
		geom.makeVertexNormals();
		
		// make new element indices for boundary
		if (!geom.hasBoundary())
			return;
		PgBndPolygon[] bndList = geom.getBoundaries();
		for (int i=0; i<bndList.length; i++) {
			// If any boundary fails to rebuild its element indices, all boundaries are dropped.
			if (!bndList[i].makeElementInd()) {
				geom.removeBoundaries();
				return;
			}
		}
	}

	/**
	* Applies one dual operation transforming element ordering 
	* to vertex ordering and vice versa.
	* @param geom jv.geom.PgElementSet
	*/
	public static void dual(PgElementSet geom) {

		// cleanup the geom
		geom.removeUnusedVertices();
		// This cleanup leaves every vertex with a single fan of elements, which the vertex star
		// and boundary handling below rely on.
		PuCleanMesh.removeDegenerateElements(geom);
		PwCleanMesh.splitNonManifoldVertices(geom);
		
		// get old element info
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		PiVector[] element = geom.getElements();
		PiVector[] neighbour = geom.getNeighbours();

		// tell parents of new vertices
		Vector newVertexParent = new Vector();
		for (int i=0; i<noe; i++) {
			newVertexParent.addElement(new PiVector());
		}
		// New vertices 0..noe-1 are the old element centroids. Extra vertices for the boundary are
		// appended after them.
		int newNumVertices = noe;

		// define new element list
		PiVector[] newElement    = new PiVector[nov];
		PiVector[] newNeighbour  = new PiVector[nov];
		// flag to tell, which vertex star is already known
		// due to previous computation.
		boolean[] vertexStarComputed = new boolean[nov];
		for (int i=0; i<nov; i++) {
			vertexStarComputed[i] = false;
			geom.clearTagVertex(i, 1);
		}

		// check if there are open boundaries and mark their
		// corresponding boundary vertices since these involve
		// special treatment to get a nice new mesh
		{
			if (geom.hasBoundary()) {
				PgBndPolygon[] bndList = geom.getBoundaries();
				int numBnd = geom.getNumBoundaries();
				for (int i=0; i<numBnd; i++) {
					int bndSize = bndList[i].getNumVertices();
					// Only open boundary polylines, whose first and last indices differ, tag their
					// end vertices. Those vertices get a closing new vertex below.
					if (bndList[i].getVertexInd().m_data[bndSize-1] !=
						bndList[i].getVertexInd().m_data[0]) {
						geom.setTagVertex
							(bndList[i].getVertexInd().m_data[bndSize-1],1);
						geom.setTagVertex
							(bndList[i].getVertexInd().m_data[0],1);
					}
				}
			}
		}

		// compute vertex star for all old vertices
		PgVertexStar vertexStar = new PgVertexStar();
		for (int i=0; i<noe; i++) {
			// determine new vertices
			PiVector el = element[i];
			int elSize = el.getSize();
			((PiVector)newVertexParent.elementAt(i)).setSize(elSize);
			((PiVector)newVertexParent.elementAt(i)).copy(el);
			
			// compute vertex stars
			for (int j=0; j<elSize; j++) {
				if (!vertexStarComputed[el.m_data[j]]) {
					// Each star is built once, from the first element found that contains the
					// vertex.
					vertexStar.makeVertexStar(geom, el.m_data[j], i);
					if (!vertexStar.isClosed()) {
						PiVector elInd = vertexStar.getElement();
						int newElLength = vertexStar.getSize()+2;
						newElement[el.m_data[j]] = new PiVector(newElLength);
						newNeighbour[el.m_data[j]] = new PiVector(newElLength);
						for (int k=0; k<newElLength-2; k++) {
							newElement[el.m_data[j]].m_data[k+1] = elInd.m_data[k];
						}
						PiVector link = vertexStar.getLink();
						// An open star gets two extra slots at its ends holding -1 minus the link
						// vertex, so even vertex 0 becomes negative (-1) and link vertex 5 becomes
						// -6. The boundary-edge pass below finds these placeholders and replaces
						// them with new vertex indices.
						newElement[el.m_data[j]].m_data[0] =
							-1 - link.m_data[0];
						newElement[el.m_data[j]].m_data[newElLength-1] =
							-1 - link.m_data[newElLength-2];
						newNeighbour[el.m_data[j]].m_data[newElLength-2] =
							-1;
					} else {
						newElement[el.m_data[j]] = PiVector.copyNew(vertexStar.getElement());
						newNeighbour[el.m_data[j]] = new PiVector(newElement[el.m_data[j]].getSize());
					}
					vertexStarComputed[el.m_data[j]] = true;
				}
			}
			
			// check neighbours
			for (int j=0; j<elSize; j++) {
				int neighInd = neighbour[i].m_data[j];
				// Each interior edge is handled once, from its lower-indexed element. Neighbour
				// slot j lies across the edge of corners j+1 and j+2, so the dual edge joining new
				// vertices i and neighInd belongs to the dual elements of both corners.
				if (neighInd > i) {
					// compute edge via direct neighbours
					PiVector newEl = newElement[el.m_data[(j+1)%elSize]];
					int newElSize = newEl.getSize();
					for (int k=0; k<newElSize; k++) {
						// Neighbour slot k of a dual element lies across the edge in slots k+1 and
						// k+2. That edge is found with either orientation.
						if ((newEl.m_data[(k+1) % newElSize] == i   && newEl.m_data[(k+2) % newElSize] == neighInd) ||
							(newEl.m_data[(k+2) % newElSize] == i   && newEl.m_data[(k+1) % newElSize] == neighInd)) {
							newNeighbour[el.m_data[(j+1)%elSize]].m_data[k] = el.m_data[(j+2)%elSize];
							break;
						}
					}
					// now set from other side
					newEl = newElement[el.m_data[(j+2)%elSize]];
					newElSize = newEl.getSize();
					for (int k=0; k<newElSize; k++) {
						if ((newEl.m_data[(k+1) % newElSize] == i   && newEl.m_data[(k+2) % newElSize] == neighInd) ||
							(newEl.m_data[(k+2) % newElSize] == i   && newEl.m_data[(k+1) % newElSize] == neighInd)) {
							newNeighbour[el.m_data[(j+2)%elSize]].m_data[k] = el.m_data[(j+1)%elSize];
							break;
						}
					}
				}
				// A boundary edge gets a new vertex at its midpoint, with parents (both corners,
				// element). Its index replaces the matching placeholder at the start or end of
				// both corners' dual elements.
				if (neighInd == -1) {
					// boundary edge
					newVertexParent.addElement(new PiVector(el.m_data[(j+1)%elSize],
														    el.m_data[(j+2)%elSize],
														    i));
					PiVector newEl = newElement[el.m_data[(j+1)%elSize]];
					int newElSize = newEl.getSize();
					if (newEl.m_data[0] == -1-el.m_data[(j+2)%elSize]) {
						newEl.m_data[0] = newNumVertices;
						newNeighbour[el.m_data[(j+1)%elSize]].m_data[newElSize-1]= 
							el.m_data[(j+2)%elSize];
					} else {
						newEl.m_data[newElSize-1] = newNumVertices;
						newNeighbour[el.m_data[(j+1)%elSize]].m_data[newElSize-3]= 
							el.m_data[(j+2)%elSize];
					}
					// now set from other side
					newEl = newElement[el.m_data[(j+2)%elSize]];
					newElSize = newEl.getSize();
					if (newEl.m_data[0] == -1-el.m_data[(j+1)%elSize]) {
						newEl.m_data[0] = newNumVertices;
						newNeighbour[el.m_data[(j+2)%elSize]].m_data[newElSize-1]= 
							el.m_data[(j+1)%elSize];
						} else {
						newEl.m_data[newElSize-1] = newNumVertices;
						newNeighbour[el.m_data[(j+2)%elSize]].m_data[newElSize-3]= 
							el.m_data[(j+1)%elSize];
					}
					newNumVertices++;
				}
			}
		}

		for (int i=0; i<nov; i++) {
			// This closes the dual element of an open star with one more new vertex, which copies
			// old vertex i (parent size 2). The dual element grows by one, and a -1 neighbour
			// marks the new boundary edge.
			if ((newNeighbour[i].getSize() == 3 && newNeighbour[i].m_data[1] == -1) ||
				(geom.hasTagVertex(i, 1)) ){
				// open vertex star, create adjacent boundary edge
				// in the new mesh. It is assumed, that the vertex
				// is attached exactly to two boundary edges. It is
				// correct in handling all cases due to the previous
				// cleanup step. 
				int newElSize = newElement[i].getSize()+1;
				newElement[i].setSize(newElSize);
				newElement[i].m_data[newElSize-1] = newNumVertices;
				newNeighbour[i].setSize(newElSize);
				newNeighbour[i].m_data[newElSize-1] = newNeighbour[i].m_data[newElSize-2];
				newNeighbour[i].m_data[newElSize-2] = -1;
				
				// new boundary lies on an old face.
				// determine old face
				int nv0 = newElement[i].m_data[0];
				int nv1 = newElement[i].m_data[newElSize-2];
				int v00 = ((PiVector)newVertexParent.elementAt(nv0)).m_data[0];
				int v01 = ((PiVector)newVertexParent.elementAt(nv0)).m_data[1];
				int v10 = ((PiVector)newVertexParent.elementAt(nv1)).m_data[0];
				int v11 = ((PiVector)newVertexParent.elementAt(nv1)).m_data[1];

				int vertexIndex;
				// This picks the old vertex shared by the parents of the first and last new
				// vertices of this dual element.
				if (v00 == v10 || v00 == v11) {
					vertexIndex = v00;
				} else {
					vertexIndex = v01;
				}
				newVertexParent.addElement(new PiVector(vertexIndex,
										  ((PiVector)newVertexParent.elementAt(nv0)).m_data[2]));
				newNumVertices++;
			}
		}
		
		// compute positions of new vertices from their parents
		PdVector[] vertex = geom.getVertices();
		PdVector[] newVertex = new PdVector[newNumVertices];
		for (int i=0; i<noe; i++) {
			PiVector p = (PiVector)newVertexParent.elementAt(i);
			int numPV = p.getSize();
			// Centroid of the parent vertices. An extra vertex is an edge midpoint (3 parents) or
			// a copy of an old vertex (2 parents).
			newVertex[i] = PdVector.copyNew(vertex[p.m_data[0]]);
			for (int j=1; j<numPV; j++) {
				newVertex[i].add(vertex[p.m_data[j]]);
			}
			newVertex[i].multScalar(1.0/numPV);
		}
		for (int i=noe; i<newNumVertices; i++) {
			PiVector p = (PiVector)newVertexParent.elementAt(i);
			if (p.getSize() == 3) {
				newVertex[i] = PdVector.blendNew(0.5, vertex[p.m_data[0]], 0.5, vertex[p.m_data[1]]);
			} else {
				newVertex[i] = PdVector.copyNew(vertex[p.m_data[0]]);
			}
		}
		
		// Compute element colors.
		boolean hasElementColors  = geom.hasVertexColors();
		boolean showElementColors = geom.isShowingVertexColors();
		Color[] newElColor = null;
		if (hasElementColors) {
			newElColor = geom.getVertexColors();
		}
		// Compute vertex colors.
		boolean hasVertexColors  = geom.hasElementColors();
		boolean showVertexColors = geom.isShowingElementColors();
		Color[] newVertexColor = null;
		// New vertex i is old element i. Extra vertices take the color of the element stored in
		// their parent entry.
		if (hasVertexColors) {
			newVertexColor = new Color[newNumVertices];
			for (int i=0; i<noe; i++) {
				newVertexColor[i] = geom.getElementColor(i);
			}
			for (int i=noe; i<newNumVertices; i++) {
				PiVector p = (PiVector)newVertexParent.elementAt(i);
				if (p.getSize() == 3) {
					newVertexColor[i] =  geom.getElementColor(p.m_data[2]);
				} else {
					newVertexColor[i] =  geom.getElementColor(p.m_data[1]);
				}
			}
		}
		// Compute element normals.
		boolean hasElementNormals  = geom.hasVertexNormals();
		boolean showElementNormals = geom.isShowingVertexNormals();
		PdVector[] newElNormal = null;
		if (hasElementNormals) {
			newElNormal = geom.getVertexNormals();
		}
		// Compute vertex normals.
		boolean hasVertexNormals  = geom.hasElementNormals();
		boolean showVertexNormals = geom.isShowingElementNormals();
		PdVector[] newVertexNormal = null;
		if (hasVertexNormals) {
			newVertexNormal = PdVector.realloc(null, newNumVertices, geom.getDimOfVertices());
			for (int i=0; i<noe; i++) {
				newVertexNormal[i].copyArray(geom.getElementNormal(i));
			}
			for (int i=noe; i<newNumVertices; i++) {
				PiVector p = (PiVector)newVertexParent.elementAt(i);
				if (p.getSize() == 3) {
					newVertexNormal[i].copyArray(geom.getElementNormal(p.m_data[2]));
				} else {
					newVertexNormal[i].copyArray(geom.getElementNormal(p.m_data[1]));
				}
			}
		}
		// Compute vertex textures.
		boolean hasVertexTexture  = geom.hasVertexTextures();
		boolean showVertexTexture = geom.isShowingVertexTexture();
		PdVector[] newVertexTexture = null;
		if (hasVertexTexture) {
			newVertexTexture = new PdVector[newNumVertices];
			PdVector[] tex = geom.getVertexTextures();
			for (int i=0; i<noe; i++) {
				PiVector p = (PiVector)newVertexParent.elementAt(i);
				int numPV = p.getSize();
				newVertexTexture[i] = PdVector.copyNew(tex[p.m_data[0]]);
				for (int j=1; j<numPV; j++) {
					newVertexTexture[i].add(tex[p.m_data[j]]);
				}
				newVertexTexture[i].multScalar(1.0/numPV);
			}
			for (int i=noe; i<newNumVertices; i++) {
				PiVector p = (PiVector)newVertexParent.elementAt(i);
				if (p.getSize() == 3) {
					newVertexTexture[i] = PdVector.blendNew(0.5, tex[p.m_data[0]], 0.5, tex[p.m_data[1]]);
				} else {
					newVertexTexture[i] = PdVector.copyNew(tex[p.m_data[0]]);
				}
			}
		}

		// Element textures are removed.
		if (geom.hasElementTextures()) {
			geom.setElementTextures(null);
		}
		geom.showElementTexture(false);

		// Interchange vector fields based on faces and vertices.
		int numVF = geom.getNumVectorFields();
		for (int i=0; i<numVF; i++) {
			PgVectorField vf = geom.getVectorField(i);
			// Element-based fields keep indices 0..noe-1, and the extra vertices copy their parent
			// element's vector. Vertex-based fields need only a relabel, since new element i is
			// old vertex i.
			if (vf.getBasedOn() == 1) {
				vf.setBasedOn(0);
				vf.setNumVectors(newNumVertices);
				for (int j=noe; j<newNumVertices; j++) {
					PiVector p = (PiVector)newVertexParent.elementAt(j);
					if (p.getSize() == 3) {
						vf.setVector(j, PdVector.copyNew(vf.getVector(p.m_data[2])));
					} else {
						vf.setVector(j, PdVector.copyNew(vf.getVector(p.m_data[1])));
					}
				} 
			} else {
				vf.setBasedOn(1);
			}
		}

		// set data back into geometry
		geom.setNumVertices(newNumVertices);
		geom.setVertices(newVertex);
		geom.setNumElements(nov);
		geom.setElements(newElement);
		// Dual elements differ in size, one per old vertex star.
		geom.assureDimOfElements();
		geom.setNeighbours(newNeighbour);
		// Set non-manifold tags to new boundary vertices.
		for (int i=noe; i<newNumVertices; i++) {
			PiVector p = (PiVector)newVertexParent.elementAt(i);
			if (p.getSize() == 2) {
				// The tag is set only while makeBoundary runs and is cleared again right after.
				geom.setTagVertex(i, 1);
			}	
		} 
		
		// rebuild boundaries
		if (geom.hasBoundary()) {
				PwBoundary.makeBoundary(geom);
		}

		// clear non-manifold flags again
		for (int i=0; i<newNumVertices; i++) {
			geom.clearTagVertex(i, 1);
		}

		// set new normals, colors and textures
		if (hasElementNormals) {
			geom.setElementNormals(newElNormal);
		} else {
			geom.setElementNormals(null); 
		}
		geom.showElementNormals(showElementNormals);
		if (hasVertexNormals) {
			geom.setVertexNormals(newVertexNormal);
		} else {
			geom.setVertexNormals(null); 
		}
		geom.showVertexNormals(showVertexNormals);
		if (hasElementColors) {
			geom.setElementColors(newElColor);
		} else {
			geom.setElementColors(null); 
		}
		geom.showElementColors(showElementColors);
		// Element back colors are removed and not regenerated
		geom.showElementBackColors(false);
		geom.setElementBackColors(null); 

		if (hasVertexColors) {
			geom.setVertexColors(newVertexColor);
		} else {
			geom.setVertexColors(null); 
		}
		geom.showVertexColors(showVertexColors);
		// Element texture has been removed before and will not be
		// regenerated
		if (hasVertexTexture) {
			geom.setVertexTextures(newVertexTexture);
			geom.showVertexTexture(showVertexTexture);
		}
	}

} // PwModel
