package jvx.geom;

import java.awt.Color;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop holding the static rhombi truncate operation on element sets; the geometry passed in is
 * rebuilt in place.
 */
public class PwModel extends PjWorkshop {
	/**
	 * Apply 'rhombi truncate' operation to the geometry.
	 * @param geom geometry to work on
	 * @param faceFactor shift of new vertices towards face center
	 * @param edgeFactor shift of new vertices along the edges
	 */
	public static void rhombiTruncate(final PgElementSet geom, double faceFactor, double edgeFactor) {
		// Every vertex must belong to some element: one vertex face is reserved per vertex at noe
		// + vertexInd, and a vertex in no element would leave that slot null.
		geom.removeUnusedVertices();
		
		// shorten notations
		double faceFactor2 = 1.0 - faceFactor;
		double edgeFactor2 = 1.0 - edgeFactor;
		
		// get object properties
		int noe = geom.getNumElements();
		int nov = geom.getNumVertices();
		PdVector[] geomVertex = geom.getVertices();
		PiVector[] geomElement = geom.getElements();
		PiVector[] geomNeighbour = geom.getNeighbours();
		boolean bHasVertexColors = geom.hasVertexColors();
		boolean bHasElementColors = geom.hasElementColors();
		boolean bHasElementBackColors = geom.hasElementBackColors();
		boolean bHasVertexTexture = geom.hasVertexTextures();
		boolean bHasElementTexture = geom.hasElementTextures();
		int numvf = geom.getNumVectorFields();
		
		// initialize indices
		int elInd = 0;
		int localInd = 0;
		int elSize = 0;
		int vertexInd = 0;
		int starSize = 0;
		int starIndex = 0;
		PgVertexStar vertexStar = new PgVertexStar();
		
		// count new number of vertices/elements
		int newNumVertices = 0; // start values
		// New elements are laid out as the shrunken original faces [0, noe), then one face per
		// original vertex [noe, noe + nov), then one quad per edge. Example for a cube: 6 + 8 + 12
		// = 26 elements and 6 * 2 * 4 = 48 corner points.
		int newNumElements = noe + nov;

		for (elInd = 0; elInd < noe; elInd++) {
			elSize = geomElement[elInd].getSize();
			// Each face of size n yields 2n corner points, two per face edge, stored consecutively
			// in face order.
			newNumVertices += 2 * elSize;
		}
		
		// by default no original vertex is kept
		boolean[] keepVertex = new boolean[nov];
		boolean[] vertexIsProcessed = new boolean[nov];
		for (int i = 0; i < nov; i++) {
			keepVertex[i] = false;
			vertexIsProcessed[i] = false;
		}
		
		if (geom.hasBoundary()) {
			// there could be non closed boundaries,
			// keep both ends of all boundaries
			PgBndPolygon[] bndList = geom.getBoundaries();
			for (int i = 0; i < bndList.length; i++) {
				// Both ends of every boundary polygon are kept as vertices of the result.
				keepVertex[bndList[i].getVertexInd().m_data[0]] = true;
				keepVertex[bndList[i].getVertexInd().m_data[bndList[i].getVertexInd().getSize() - 1]] = true;
			}
		}

		// count vertices due to boundary splitting
		// count vertices due to non boundary splitting
		for (elInd = 0; elInd < noe; elInd++) {
			elSize = geomElement[elInd].getSize();

			for (localInd = 0; localInd < elSize; localInd++) {

				// boundary splitting
				if (geomNeighbour[elInd].m_data[localInd] == -1) {
					// split vertices into two
					newNumVertices += 2;
				}

				// count only at smaller element ind
				if (geomNeighbour[elInd].m_data[localInd] < elInd) {
					// The index -1 is below every element index, so boundary edges are counted
					// here too, and each edge is counted exactly once.
					newNumElements++;
				}

				// take next vertex not processed yet
				if (!(vertexIsProcessed[geomElement[elInd].m_data[localInd]])) {

					// make vertex star
					vertexStar.makeVertexStar(geom, geomElement[elInd].m_data[localInd], elInd);

					// if only 1 element is linked to the vertex, keep the vertex
					if (vertexStar.getElement().getSize() == 1) {
						// A vertex used by a single element, such as the corner of a lone face,
						// stays in the result.
						keepVertex[geomElement[elInd].m_data[localInd]] = true;
					}
					vertexIsProcessed[geomElement[elInd].m_data[localInd]] = true;
				}
			}
		}

		// reset vertexIsProcessed
		for (int i = 0; i < nov; i++) {
			// The flag is reused by the second pass over vertices, which must visit each vertex
			// once again.
			vertexIsProcessed[i] = false;
		}

		// count vertices to be kept
		for (int i = 0; i < nov; i++) {
			if (keepVertex[i]) {
				// Kept vertices come after all corner points and boundary points in the counted
				// total.
				newNumVertices++;
			}
		}

		// create new vertices, textures, elements
		PdVector[] newVertex = new PdVector[newNumVertices];
		PiVector[] newElement = new PiVector[newNumElements];
		Color[] newVertexColor = null;
		if (bHasVertexColors) {
			newVertexColor = new Color[newNumVertices];
		}
		PdVector[] newVertexTexture = null;
		if (bHasVertexTexture) {
			newVertexTexture = new PdVector[newNumVertices];
		}
		Color[] newElementColor = null;
		if (bHasElementColors) {
			newElementColor = new Color[newNumElements];
			for (elInd = 0; elInd < noe; elInd++) {
				// Only original faces get their color here; vertex faces and quads are filled in
				// later.
				newElementColor[elInd] = geom.getElementColor(elInd);
			}
		}
		Color[] newElementBackColor = null;
		if (bHasElementBackColors) {
			newElementBackColor = new Color[newNumElements];
			for (elInd = 0; elInd < noe; elInd++) {
				newElementBackColor[elInd] = geom.getElementBackColor(elInd);
			}
		}
		PdVector[][] newElementTexture = null;
		if (bHasElementTexture) {
			newElementTexture = new PdVector[newNumElements][];
		}

		// basedOn 0: vertex vector field, 1: element vector field
		PgVectorField[] newVectorField = new PgVectorField[numvf];
		for (int i = 0; i < numvf; i++) {
			if (geom.getVectorField(i).getBasedOn() == 0) {
				// Vertex based fields are resized to the new vertex count and element based fields
				// to the new element count.
				newVectorField[i] = new PgVectorField(0);
				newVectorField[i].setNumVectors(newNumVertices);
			} else {
				newVectorField[i] = new PgVectorField(1);
				newVectorField[i].setNumVectors(newNumElements);
			}
		}

		// create blending vectors for vectorfields
		PdVector[] vfCenter = new PdVector[numvf];
		for (int i = 0; i < numvf; i++) {
			vfCenter[i] = new PdVector(geom.getVectorField(i).getDimOfVectors());
		}

		// initialize indices for new vertices and elements
		int nextVertexIndex = 0;
		// Quads are written after the original faces and the vertex faces.
		int nextElementIndex = noe + nov;

		// initialize some vectors for blending and interpolation
		PdVector vCenter = new PdVector(geom.getDimOfVertices());
		PdVector vTexCenter = new PdVector(geom.getDimOfTextures());
		PdVector eTexCenter = new PdVector(geom.getDimOfTextures());

		// make new vertices at correct position
		for (elInd = 0; elInd < noe; elInd++) {
			elSize = geomElement[elInd].getSize();
			// space for new element
			newElement[elInd] = new PiVector(2 * elSize);

			// compute Element Center
			vCenter.copy(geomVertex[geomElement[elInd].m_data[0]]);
			for (localInd = 1; localInd < elSize; localInd++) {
				vCenter.add(geomVertex[geomElement[elInd].m_data[localInd]]);
			}

			// The face centre is the plain average of its vertices and is the target of the
			// faceFactor shift.
			vCenter.multScalar(1.0 / elSize);


			// compute Vertex Texture Center and Element Texture Center
			if (bHasVertexTexture) {
				vTexCenter.copy(geom.getVertexTexture(geomElement[elInd].m_data[0]));
				for (localInd = 1; localInd < elSize; localInd++) {
					vTexCenter.add(geom.getVertexTexture(geomElement[elInd].m_data[localInd]));
				}
				vTexCenter.multScalar(1.0 / elSize);
			}
			if (bHasElementTexture) {
				eTexCenter.copy(geom.getElementTexture(elInd)[0]);
				for (localInd = 1; localInd < elSize; localInd++) {
					eTexCenter.add(geom.getElementTexture(elInd)[localInd]);
				}
				eTexCenter.multScalar(1.0 / elSize);

				newElementTexture[elInd] = new PdVector[2 * elSize];
			}
			for (int i = 0; i < numvf; i++) {
				if (newVectorField[i].getBasedOn() == 0) {
					// vertex vector field
					vfCenter[i].copy(geom.getVectorField(i).getVector(geomElement[elInd].m_data[0]));
					for (localInd = 1; localInd < elSize; localInd++) {
						vfCenter[i].add(geom.getVectorField(i).getVector(geomElement[elInd].m_data[localInd]));
					}
					vfCenter[i].multScalar(1.0 / elSize);
				} else {
					// element vector field
					newVectorField[i].setVector(elInd,
							PdVector.copyNew(geom.getVectorField(i).getVector(elInd)));
				}
			}

			for (localInd = 0; localInd < elSize; localInd++) {

				// Corner 2*localInd lies on the edge from localInd to localInd+1 near localInd,
				// and corner 2*localInd+1 lies near localInd+1. The vertex faces and quads below
				// depend on this pairing.
				newElement[elInd].m_data[2 * localInd] = nextVertexIndex;
				newElement[elInd].m_data[2 * localInd + 1] = nextVertexIndex + 1;

				// compute coordinates of the 2 new vertices
				newVertex[nextVertexIndex] = PdVector.blendNew(edgeFactor,
						geomVertex[geomElement[elInd].m_data[((localInd + 1) % elSize)]], edgeFactor2,
						geomVertex[geomElement[elInd].m_data[localInd]]);
				// Example: edgeFactor 0.25 puts the two points at 1/4 and 3/4 along the edge.
				// faceFactor 0.2 then moves each 20% toward the face centre, and faceFactor 0
				// leaves them on the edge.
				newVertex[nextVertexIndex + 1] = PdVector.blendNew(edgeFactor2,
						geomVertex[geomElement[elInd].m_data[((localInd + 1) % elSize)]], edgeFactor,
						geomVertex[geomElement[elInd].m_data[localInd]]);
				newVertex[nextVertexIndex].blend(faceFactor2, newVertex[nextVertexIndex], faceFactor, vCenter);
				newVertex[nextVertexIndex + 1].blend(faceFactor2, newVertex[nextVertexIndex + 1], faceFactor, vCenter);

				// coordinates of textures
				if (bHasVertexTexture) {
					newVertexTexture[nextVertexIndex] = PdVector.blendNew(edgeFactor,
							geom.getVertexTexture(geomElement[elInd].m_data[((localInd + 1) % elSize)]), edgeFactor2,
							geom.getVertexTexture(geomElement[elInd].m_data[localInd]));
					newVertexTexture[nextVertexIndex + 1] = PdVector.blendNew(edgeFactor2,
							geom.getVertexTexture(geomElement[elInd].m_data[((localInd + 1) % elSize)]), edgeFactor,
							geom.getVertexTexture(geomElement[elInd].m_data[localInd]));
					newVertexTexture[nextVertexIndex].blend(faceFactor2, newVertexTexture[nextVertexIndex], faceFactor, vTexCenter);
					newVertexTexture[nextVertexIndex + 1].blend(faceFactor2, newVertexTexture[nextVertexIndex + 1], faceFactor, vTexCenter);
				}

				if (bHasElementTexture) {
					newElementTexture[elInd][2 * localInd] = PdVector.blendNew(edgeFactor, geom
							.getElementTexture(elInd)[((localInd + 1) % elSize)], edgeFactor2, geom.getElementTexture(
							elInd)[localInd]);
					newElementTexture[elInd][2 * localInd + 1] = PdVector.blendNew(edgeFactor2, geom
							.getElementTexture(elInd)[((localInd + 1) % elSize)], edgeFactor, geom.getElementTexture(
							elInd)[localInd]);
					newElementTexture[elInd][2 * localInd].blend(faceFactor2, newElementTexture[elInd][2 * localInd],
							faceFactor, eTexCenter);
					newElementTexture[elInd][2 * localInd + 1].blend(faceFactor2,
							newElementTexture[elInd][2 * localInd + 1], faceFactor, eTexCenter);
				}
				
				// coordinates of vector field vectors
				for (int i = 0; i < numvf; i++) {
					if (newVectorField[i].getBasedOn() == 0) {
						newVectorField[i].setVector(nextVertexIndex, PdVector.blendNew(edgeFactor, geom
								.getVectorField(i).getVector(geomElement[elInd].m_data[((localInd + 1) % elSize)]),
								edgeFactor2, geom.getVectorField(i).getVector(geomElement[elInd].m_data[localInd])));
						newVectorField[i].setVector(nextVertexIndex + 1,
								PdVector.blendNew(edgeFactor2, geom.getVectorField(i).getVector(
										geomElement[elInd].m_data[((localInd + 1) % elSize)]), edgeFactor, geom
										.getVectorField(i).getVector(geomElement[elInd].m_data[localInd])));
						// These replace the edge blended vectors just set with their shift toward
						// the averaged centre vector.
						newVectorField[i].setVector(nextVertexIndex, PdVector.blendNew(faceFactor2, newVectorField[i]
								.getVector(nextVertexIndex), faceFactor, vfCenter[i]));
						newVectorField[i].setVector(nextVertexIndex + 1, PdVector.blendNew(faceFactor2, newVectorField[i]
								.getVector(nextVertexIndex + 1), faceFactor, vfCenter[i]));
					}
				}
				
				// colors
				if (bHasVertexColors) {
					// Each corner point takes the color of the original vertex on the same side of
					// the edge.
					newVertexColor[nextVertexIndex] = geom.getVertexColor(geomElement[elInd].m_data[localInd]);
					newVertexColor[nextVertexIndex + 1] = geom.getVertexColor(geomElement[elInd].m_data[((localInd + 1) % elSize)]);
				}
				
				nextVertexIndex += 2;
			}
		}

		int starElSize;

		// compute vertex or edge points and vertex stars
		for (elInd = 0; elInd < noe; elInd++) {
			elSize = geomElement[elInd].getSize();

			for (localInd = 0; localInd < elSize; localInd++) {
				// index of "central" vertex of this position
				vertexInd = geomElement[elInd].m_data[localInd];

				if (!(vertexIsProcessed[vertexInd])) {

					vertexStar.makeVertexStar(geom, vertexInd, elInd);
					PiVector link = vertexStar.getLink();
					// For an open star the link has one more entry than the star has elements, so
					// 2 * link size already covers the two boundary points. One more slot is added
					// for a kept vertex.
					starSize = link.getSize();

					if (keepVertex[vertexInd]) {
						// link size + 1 if vertex is kept
						newElement[noe + vertexInd] = new PiVector(2 * starSize + 1);
					} else {
						newElement[noe + vertexInd] = new PiVector(2 * starSize);
					}

					if (bHasElementTexture) {
						if (keepVertex[vertexInd]) {
							// link size + 1 if vertex is kept
							newElementTexture[noe + vertexInd] = new PdVector[2 * starSize + 1];
							for (starIndex = 0; starIndex < 2 * starSize + 1; starIndex++) {
								// New vertex faces get fresh texture vectors; only the original
								// faces carry interpolated texture coordinates.
								newElementTexture[noe + vertexInd][starIndex] = new PdVector(geom.getDimOfTextures());
							}
						} else {
							newElementTexture[noe + vertexInd] = new PdVector[2 * starSize];
							for (starIndex = 0; starIndex < 2 * starSize; starIndex++) {
								newElementTexture[noe + vertexInd][starIndex] = new PdVector(geom.getDimOfTextures());
							}
						}
					}

					/*
					 * compute global indices of vertices:
					 * starElement refers to elements, starLocalInd refers to
					 * index of central vertex in the element
					 */
					PiVector starElement = vertexStar.getElement();
					PiVector starLocalInd = vertexStar.getVertexLocInd();

					// From here starSize counts star elements, not link entries.
					starSize = starElement.getSize();

					for (starIndex = 0; starIndex < starSize; starIndex++) {
						starElSize = geomElement[starElement.m_data[starIndex]].getSize();
						// If the link vertex follows the centre in that face, corner 2*loc (toward
						// the next vertex) comes first, otherwise corner 2*loc-1 comes first, so
						// the vertex face winds consistently along the link. The index 2*loc-1
						// wraps: loc 0 in a quad gives 7.
						if (link.m_data[starIndex] == geomElement[starElement.m_data[starIndex]]
								.m_data[(starLocalInd.m_data[starIndex] + 1) % starElSize]) {
							// index emerges from ( localVertex[first]+1 ) % es
							newElement[noe + vertexInd].m_data[starIndex * 2] = newElement[starElement.m_data[starIndex]].m_data[((starLocalInd.m_data[starIndex] * 2))];
							newElement[noe + vertexInd].m_data[starIndex * 2 + 1] = newElement[starElement.m_data[starIndex]].m_data[((starLocalInd.m_data[starIndex] * 2
									+ 2 * starElSize - 1) % (2 * starElSize))];
						} else {
							// emerges from ( localVertexIndex ) % es
							newElement[noe + vertexInd].m_data[starIndex * 2 + 1] = newElement[starElement.m_data[starIndex]].m_data[((starLocalInd.m_data[starIndex] * 2))];
							newElement[noe + vertexInd].m_data[starIndex * 2] = newElement[starElement.m_data[starIndex]].m_data[((starLocalInd.m_data[starIndex] * 2
									+ 2 * starElSize - 1) % (2 * starElSize))];
						}
					}

					// consider case of vertex on the boundary

					if (!vertexStar.isClosed()) {

						// look at this vertex only if it is on the
						// boundary,
						// i.e. if the vertexStar is not closed
						// close this vertexstar in a natural way
						// but only on the outer end of the vertexStar

						//compute new vertex which is stored at position <nextVertexIndex>
						newVertex[nextVertexIndex] = PdVector.blendNew(edgeFactor * faceFactor2 + faceFactor * 0.5,
								geomVertex[link.m_data[starSize]], edgeFactor2 * faceFactor2 + faceFactor * 0.5,
								geomVertex[vertexInd]);
						// set first last element index
						newElement[noe + vertexInd].m_data[2 * starSize] = nextVertexIndex;

						// compute corresponding texture
						if (bHasVertexTexture) {
							// Boundary points use weights edgeFactor*(1-faceFactor) + faceFactor/2
							// and its complement. These sum to 1, so the point stays on the
							// boundary edge. Example: edgeFactor 0.25 and faceFactor 0.2 give 0.3
							// toward the link end and 0.7 toward the centre vertex.
							newVertexTexture[nextVertexIndex] = PdVector.blendNew(edgeFactor * faceFactor2 + faceFactor
									* 0.5, geom.getVertexTexture(link.m_data[starSize]), edgeFactor2 * faceFactor2
									+ faceFactor * 0.5, geom.getVertexTexture(vertexInd));
						}
						// compute corresponding vectors
						for (int i = 0; i < numvf; i++) {
							if (newVectorField[i].getBasedOn() == 0) {
								newVectorField[i].setVector(nextVertexIndex, PdVector.blendNew(edgeFactor * faceFactor2
										+ faceFactor * 0.5, geom.getVectorField(i).getVector(link.m_data[starSize]),
										edgeFactor2 * faceFactor2 + faceFactor * 0.5, geom.getVectorField(i).getVector(vertexInd)));
							}
						}

						nextVertexIndex++;

						// The order point toward the last link vertex, kept vertex, point toward
						// the first link vertex closes the vertex face along the boundary.
						// Swapping them would make the polygon cross itself.
						if (keepVertex[vertexInd]) {
							// keep central vertex
							newVertex[nextVertexIndex] = PdVector.copyNew(geomVertex[vertexInd]);
							// set position of new (kept) vertex in element
							newElement[noe + vertexInd].m_data[2 * starSize + 1] = nextVertexIndex;
							// kept vertex colour is set here
							if (bHasVertexColors) {
								newVertexColor[nextVertexIndex] = geom.getVertexColor(vertexInd);
							}
							// compute corresponding texture
							if (bHasVertexTexture) {
								newVertexTexture[nextVertexIndex] = PdVector.copyNew(geom.getVertexTexture(vertexInd));
							}
							// copy vertex in vectorfields
							for (int i = 0; i < numvf; i++) {
								if (newVectorField[i].getBasedOn() == 0) {
									newVectorField[i].setVector(nextVertexIndex, geom.getVectorField(i).getVector(
											vertexInd));
								}
							}

							nextVertexIndex++;

							// compute new vertex
							newVertex[nextVertexIndex] = PdVector.blendNew(edgeFactor * faceFactor2 + faceFactor * 0.5,
									geomVertex[link.m_data[0]], edgeFactor2 * faceFactor2 + faceFactor * 0.5,
									geomVertex[vertexInd]);
							//set position of new vertex in element
							newElement[noe + vertexInd].m_data[2 * starSize + 2] = nextVertexIndex;
							// compute corresponding texture
							if (bHasVertexTexture) {
								newVertexTexture[nextVertexIndex] = PdVector.blendNew(edgeFactor * faceFactor2
										+ faceFactor * 0.5, geom.getVertexTexture(link.m_data[0]), edgeFactor2
										* faceFactor2 + faceFactor * 0.5, geom.getVertexTexture(vertexInd));
							}
							// compute corresponding vertex in vectorfields
							for (int i = 0; i < numvf; i++) {
								if (newVectorField[i].getBasedOn() == 0) {
									newVectorField[i].setVector(nextVertexIndex, PdVector.blendNew(edgeFactor
											* faceFactor2 + faceFactor * 0.5,
											geom.getVectorField(i).getVector(link.m_data[0]), edgeFactor2
													* faceFactor2 + faceFactor * 0.5, geom.getVectorField(i).getVector(
													vertexInd)));
								}
							}

							nextVertexIndex++;

						} else {
							// compute new vertex
							newVertex[nextVertexIndex] = PdVector.blendNew(edgeFactor * faceFactor2 + faceFactor * 0.5,
									geomVertex[link.m_data[0]], edgeFactor2 * faceFactor2 + faceFactor * 0.5,
									geomVertex[vertexInd]);
							//set position of new vertex in element
							newElement[noe + vertexInd].m_data[2 * starSize + 1] = nextVertexIndex;
							// compute corresponding texture
							if (bHasVertexTexture) {
								newVertexTexture[nextVertexIndex] = PdVector.blendNew(edgeFactor * faceFactor2
										+ faceFactor * 0.5, geom.getVertexTexture(link.m_data[0]), edgeFactor2
										* faceFactor2 + faceFactor * 0.5, geom.getVertexTexture(vertexInd));
							}
							// compute corresponding vectors
							for (int i = 0; i < numvf; i++) {
								if (newVectorField[i].getBasedOn() == 0) {
									newVectorField[i].setVector(nextVertexIndex, PdVector.blendNew(edgeFactor
											* faceFactor2 + faceFactor * 0.5,
											geom.getVectorField(i).getVector(link.m_data[0]), edgeFactor2
													* faceFactor2 + faceFactor * 0.5, geom.getVectorField(i).getVector(
													vertexInd)));
								}
							}

							nextVertexIndex++;

						}
					}

					// compute the color of the new face as mean value
					// of original face colors
					if (bHasElementColors) {
						// mean value
						int red = 0;
						int green = 0;
						int blue = 0;
						for (starIndex = 0; starIndex < starSize; starIndex++) {
							Color elColor = geom.getElementColor(starElement.m_data[starIndex]);
							red += elColor.getRed();
							green += elColor.getGreen();
							blue += elColor.getBlue();
						}
						// Integer division truncates each channel. starSize is at least 1 because
						// the vertex lies in elInd.
						newElementColor[noe + vertexInd] = new Color(red / starSize, green / starSize, blue / starSize);
					}
					if (bHasElementBackColors) {
						// mean value
						int red = 0;
						int green = 0;
						int blue = 0;
						for (starIndex = 0; starIndex < starSize; starIndex++) {
							Color elColor = geom.getElementBackColor(starElement.m_data[starIndex]);
							red += elColor.getRed();
							green += elColor.getGreen();
							blue += elColor.getBlue();
						}
						newElementBackColor[noe + vertexInd] = new Color(red / starSize, green / starSize, blue / starSize);
					}
					// compute the corresponding vectors as mean values
					// of original vectors in element vector fields
					for (int i = 0; i < numvf; i++) {
						if (newVectorField[i].getBasedOn() == 1) {
							// An element based vector on a vertex face is the mean of the vectors
							// of the faces around that vertex.
							newVectorField[i].setVector(noe + vertexInd, PdVector.copyNew(geom.getVectorField(i)
									.getVector(starElement.m_data[0])));
							for (starIndex = 1; starIndex < starSize; starIndex++) {
								newVectorField[i].getVector(noe + vertexInd).add(
										geom.getVectorField(i).getVector(starElement.m_data[starIndex]));
							}
							newVectorField[i].getVector(noe + vertexInd).multScalar(1.0 / (starSize));
						}
					}
					// Set only after the face is built, so each vertex face is created by the
					// first element that reaches its vertex.
					vertexIsProcessed[vertexInd] = true;
				}
			}
		} // vertex Loop & create vertex Stars done.

		// now create a quad for each edge, counted at the smaller element index
		int li2 = 0;
		int es2 = 0; // test for consistent orientation, temporary variables
		for (elInd = 0; elInd < noe; elInd++) {
			elSize = geomElement[elInd].getSize();
			for (localInd = 0; localInd < elSize; localInd++) {
				// The neighbour stored at localInd-1 is the face across the edge from localInd to
				// localInd+1, whose corners are 2*localInd and 2*localInd+1. Boundary edges (-1)
				// always pass, so they get a quad too.
				if (geomNeighbour[elInd].m_data[(localInd + elSize - 1) % elSize] <= elInd) {
					// create a new quad
					newElement[nextElementIndex] = new PiVector(4);
					// find the new vertex in the face of the next vertex
					vertexInd = geomElement[elInd].m_data[((localInd + 1) % elSize)];
					// Locate corner 2*localInd+1 in the face of the next vertex. Of its two
					// neighbours there, take the one that is not this face's corner 2*localInd+2:
					// that is the corner of the adjacent face or the boundary point.
					li2 = newElement[noe + vertexInd].getIndexOf(newElement[elInd].m_data[2 * localInd + 1]);
					es2 = newElement[noe + vertexInd].getSize();
					if (newElement[noe + vertexInd].m_data[(li2 + 1) % es2] == newElement[elInd].m_data[(2 * localInd + 2) % (2 * elSize)]) {
						newElement[nextElementIndex].m_data[0] = newElement[noe + vertexInd].m_data[(li2 + es2 - 1) % es2];
					} else {
						newElement[nextElementIndex].m_data[0] = newElement[noe + vertexInd].m_data[(li2 + 1) % es2];
					}
					// Quad order is far corner at the next vertex, 2*localInd+1, 2*localInd, far
					// corner at the current vertex, so the quad runs opposite to this face along
					// the shared edge.
					newElement[nextElementIndex].m_data[1] = newElement[elInd].m_data[2 * localInd + 1];
					newElement[nextElementIndex].m_data[2] = newElement[elInd].m_data[2 * localInd];
					// find the new vertex in the face of the current vertex
					vertexInd = geomElement[elInd].m_data[localInd];
					li2 = newElement[noe + vertexInd].getIndexOf(newElement[elInd].m_data[2 * localInd]);
					es2 = newElement[noe + vertexInd].getSize();
					if (newElement[noe + vertexInd].m_data[(li2 + 1) % es2] == newElement[elInd]
							.m_data[(2 * localInd + 2 * elSize - 1) % (2 * elSize)]) {
						newElement[nextElementIndex].m_data[3] = newElement[noe + vertexInd].m_data[(li2 + es2 - 1)
								% es2];
					} else {
						newElement[nextElementIndex].m_data[3] = newElement[noe + vertexInd].m_data[(li2 + 1) % es2];
					}

					if (bHasElementColors) {
						if (geomNeighbour[elInd].m_data[(localInd + elSize - 1) % elSize] == -1) {
							// boundary
							newElementColor[nextElementIndex] = geom.getElementColor(elInd);
						} else {
							// An interior quad takes the even mix of the colors of the two faces
							// sharing the edge, and a boundary quad copies the single face color.
							newElementColor[nextElementIndex] = PdColor.blend(0.5, geom.getElementColor(elInd), 0.5,
									geom.getElementColor(geomNeighbour[elInd].m_data[(localInd + elSize - 1) % elSize]));
						}
					}
					if (bHasElementBackColors) {
						if (geomNeighbour[elInd].m_data[(localInd + elSize - 1) % elSize] == -1) {
							newElementBackColor[nextElementIndex] = geom.getElementBackColor(elInd);
						} else {
							newElementBackColor[nextElementIndex] = PdColor.blend(0.5, geom
									.getElementBackColor(elInd), 0.5, geom.getElementBackColor(geomNeighbour[elInd].m_data[(localInd + elSize - 1)
									% elSize]));
						}
					}
					for (int i = 0; i < numvf; i++) {
						if (newVectorField[i].getBasedOn() == 1) {
							if (geomNeighbour[elInd].m_data[(localInd + elSize - 1) % elSize] == -1) {
								// boundary
								newVectorField[i].setVector(nextElementIndex, PdVector.copyNew(geom.getVectorField(i)
										.getVector(elInd)));
							} else {
								// interior
								newVectorField[i].setVector(nextElementIndex, PdVector.blendNew(0.5, geom
										.getVectorField(i).getVector(elInd), 0.5, geom.getVectorField(i).getVector(
										geomNeighbour[elInd].m_data[(localInd + elSize - 1) % elSize])));
							}
						}
					}
					if (bHasElementTexture) {
						newElementTexture[nextElementIndex] = new PdVector[4];
						for (int i = 0; i < 4; i++) {
							newElementTexture[nextElementIndex][i] = new PdVector(geom.getDimOfTextures());
						}
					}

					nextElementIndex++;
				}
			}
		} // search for new elements

		// write back created data into geometry:

		// set vertices
		geom.setNumVertices(newNumVertices);
		geom.setVertices(newVertex);
		// set elements
		geom.setNumElements(newNumElements);
		geom.setElements(newElement);
		// make neighbours
		geom.makeNeighbour();

		// write back vertex color
		if (bHasVertexColors) {
			geom.setVertexColors(newVertexColor);
		}
		// write back vertex textures
		if (bHasVertexTexture) {
			geom.setVertexTextures(newVertexTexture);
		}
		// write back element colors
		if (bHasElementColors) {
			geom.setElementColors(newElementColor);
		}
		if (bHasElementBackColors) {
			geom.setElementBackColors(newElementBackColor);
		}
		if (bHasElementTexture) {
			geom.setElementTextures(newElementTexture);
		}
		// remove boundary information
		if (geom.getBoundaries() != null) {
			// Old boundary polygons refer to old vertex indices.
			geom.removeBoundaries();
		}
		// clear vectorfield
		geom.removeAllVectorFields();
		// set vector fields
		for (int i = 0; i < numvf; i++) {
			// The geometry is attached first so each field refers to the rebuilt element set.
			newVectorField[i].setGeometry(geom);
			geom.addVectorField(newVectorField[i]);
		}
		
		// recompute element/vertex normals
		geom.makeVertexNormals();
		geom.makeElementNormals();
	} // end rhombitruncate
}
