package jvx.geom;
import java.util.Vector;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

public class PwModel extends PjWorkshop {

	/*
	 * Basic simplex element set modifications
	 */

	/** Extrudes object completely outside in direction of normal. */
	public static void extrude(PgElementSet geom, double factor) {
		extrude(geom, factor, false);
	}

	/** Extrudes object, symmetric about the original object if bExtrudeSymmetric is set. */
	public static void extrude(PgElementSet geom, double factor, boolean bExtrudeSymmetric) {
		// Side elements have four vertices, so unless the elements already have four, the element
		// size is set to -1.
		if (geom.getDimOfElements() != 4)
			geom.setDimOfElements(-1);
		int i, j, k, localInd, neighInd, elSize;
		PiVector el, neigh, newEl, newNigh;
		Vector newElement = new Vector();
		Vector newNeighbour = new Vector();
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		int newNoe = 2 * noe;
		int newNov = 2 * nov;
		PiVector newElAtVertex = new PiVector(nov);
		PiVector neigh2, el2;
		newElAtVertex.setConstant(-1);
		// Vertex normals give the direction of displacement, so they must exist before any vertex
		// moves.
		if (!geom.hasVertexNormals())
			geom.makeVertexNormals();
		// build double set of vertices and add displaced vertices.
		geom.setNumVertices(newNov);
		for (i = 0; i < nov; i++) {
			if (bExtrudeSymmetric) {
				// The mirrored vertex is computed before the next line moves vertex i in place.
				geom.setVertex(nov + i, PdVector.blendNew(1., geom.getVertex(i), -factor, geom.getVertexNormal(i)));
				geom.getVertex(i).blendBase(geom.getVertex(i), factor, geom.getVertexNormal(i));
			}
			else {
				// The copy is stored first because the next line overwrites vertex i and reads the
				// copy back.
				geom.setVertex(nov + i, geom.getVertex(i));
				geom.setVertex(i, PdVector.blendNew(1., geom.getVertex(nov + i), factor, geom.getVertexNormal(i)));
			}
		}
		// add a side element for every boundary edge
		for (j = 0; j < noe; j++) {
			neigh = geom.getNeighbour(j);
			elSize = neigh.getSize();
			for (k = 0; k < elSize; k++) {
				// A -1 neighbour marks a boundary edge. It is redirected to the side element
				// created here, numbered from 2*noe.
				if (neigh.m_data[k] == -1) {
					neigh.m_data[k] = newNoe;
					el = geom.getElement(j);
					newElement.addElement(
						new PiVector(
							el.m_data[(k + 2) % elSize],
							el.m_data[(k + 1) % elSize],
							el.m_data[(k + 1) % elSize] + nov,
							el.m_data[(k + 2) % elSize] + nov));
					// Slot 3 is the originating element and slot 1 its flipped copy. Slots 0 and 2
					// link to the neighbouring side elements.
					newNeighbour.addElement(
						new PiVector(
							newElAtVertex.m_data[el.m_data[(k + 1) % elSize]] + 2 * noe,
							j + noe,
							newElAtVertex.m_data[el.m_data[(k + 2) % elSize]] + 2 * noe,
							j));
					// newElAtVertex keeps the side element still waiting for a partner at each
					// boundary vertex. The second side element at that vertex links them both and
					// resets the entry. This assumes each boundary vertex lies on two boundary
					// edges.
					for (i = 1; i < 3; i++) {
						if (newElAtVertex.m_data[el.m_data[(k + i) % elSize]] == -1)
							newElAtVertex.m_data[el.m_data[(k + i) % elSize]] = newNoe - 2 * noe;
						else {
							neigh2 =
								(PiVector) newNeighbour.elementAt(newElAtVertex.m_data[el.m_data[(k + i) % elSize]]);
							el2 = (PiVector) newElement.elementAt(newElAtVertex.m_data[el.m_data[(k + i) % elSize]]);
							// The shared vertex sits in slot 0 of the earlier side element, which
							// is linked through slot 2. Otherwise it is linked through slot 0.
							if (el2.m_data[0] == el.m_data[(k + i) % elSize])
								neigh2.m_data[2] = newNoe;
							else
								neigh2.m_data[0] = newNoe;
							newElAtVertex.m_data[el.m_data[(k + i) % elSize]] = -1;
						}
					}
					newNoe++;
				}
			}
		}
		geom.setNumElements(newNoe);
		if (geom.hasVertexColors()) {
			for (j = 0; j < nov; j++)
				geom.setVertexColor(j + nov, geom.getVertexColor(j));
		}
		if (geom.hasVertexTextures()) {
			for (j = 0; j < nov; j++)
				geom.setVertexTexture(j + nov, PdVector.copyNew(geom.getVertexTexture(j)));
		}

		// double elements and neighbours, flip and shift element, modify neighbour
		PiVector[] neighbour = geom.getNeighbours();
		PiVector el1, neigh1;
		for (j = 0; j < noe; j++) {
			el1 = geom.getElement(j);
			neigh1 = geom.getNeighbour(j);
			elSize = el1.getSize();
			newEl = new PiVector(elSize);
			newNigh = new PiVector(elSize);
			for (i = 1; i <= elSize; i++) {
				// Reversing vertex order flips the orientation. For a triangle, neighbour i moves
				// to slot 2, 1, 0 as i goes 0, 1, 2, following its vertex. Side elements already
				// hold indices of at least noe and are kept.
				newEl.m_data[elSize - i] = el1.m_data[i - 1] + nov;
				if (neigh1.m_data[i - 1] < noe)
					newNigh.m_data[(2 * elSize - i - 3) % elSize] = neigh1.m_data[i - 1] + noe;
				else
					newNigh.m_data[(2 * elSize - i - 3) % elSize] = neigh1.m_data[i - 1];
			}
			geom.setElement(j + noe, newEl);
			neighbour[j + noe] = newNigh;
		}
		for (j = 0; j < newNoe - 2 * noe; j++) {
			geom.setElement(j + 2 * noe, (PiVector) newElement.elementAt(j));
			neighbour[j + 2 * noe] = (PiVector) newNeighbour.elementAt(j);
		}
		if (geom.hasElementColors()) {
			for (j = 0; j < noe; j++)
				geom.setElementColor(j + noe, geom.getElementColor(j));
			for (j = 0; j < newNoe - 2 * noe; j++)
				geom.setElementColor(j + 2 * noe, geom.getElementColor(neighbour[j + 2 * noe].m_data[3]));
		}
		if (geom.hasElementBackColors()) {
			for (j = 0; j < noe; j++)
				geom.setElementBackColor(j + noe, geom.getElementBackColor(j));
			for (j = 0; j < newNoe - 2 * noe; j++)
				geom.setElementBackColor(j + 2 * noe, geom.getElementBackColor(neighbour[j + 2 * noe].m_data[3]));
		}
		if (geom.hasElementTextures()) {
			PdVector[][] tex = geom.getElementTextures();
			PdVector[] newTex;
			for (j = 0; j < noe; j++) {
				elSize = geom.getElement(j).getSize();
				newTex = new PdVector[elSize];
				for (i = 1; i <= elSize; i++)
					newTex[elSize - i] = PdVector.copyNew(tex[j][i - 1]);
				geom.setElementTexture(j + noe, newTex);
			}
			for (j = 0; j < newNoe - 2 * noe; j++) {
				newTex = new PdVector[4];
				localInd = geom.getOppVertexLocInd(j + 2 * noe, 3);
				neighInd = geom.getNeighbour(j + 2 * noe).m_data[3];
				elSize = geom.getElement(neighInd).getSize();
				// Texture corners follow the vertex order used when the side element was built.
				newTex[0] = PdVector.copyNew(tex[neighInd][(localInd + 2) % elSize]);
				newTex[1] = PdVector.copyNew(tex[neighInd][(localInd + 1) % elSize]);
				newTex[2] = PdVector.copyNew(tex[neighInd][(localInd + 1) % elSize]);
				newTex[3] = PdVector.copyNew(tex[neighInd][(localInd + 2) % elSize]);
				geom.setElementTexture(j + 2 * noe, newTex);
			}
		}
		int numVF = geom.getNumVectorFields();
		PgVectorField vf;
		for (i = 0; i < numVF; i++) {
			vf = geom.getVectorField(i);
			// 0: vertex based, 1: element based
			if (vf.getBasedOn() == 0) {
				vf.setNumVectors(2 * nov);
				for (j = 0; j < nov; j++)
					vf.setVector(j + nov, PdVector.copyNew(vf.getVector(j)));
			}
			else if (vf.getBasedOn() == 1) {
				vf.setNumVectors(newNoe);
				for (j = 0; j < noe; j++)
					vf.setVector(j + noe, PdVector.copyNew(vf.getVector(j)));
				for (j = 0; j < newNoe - 2 * noe; j++)
					vf.setVector(j + 2 * noe, PdVector.copyNew(vf.getVector(geom.getNeighbour(j + 2 * noe).m_data[3])));
			}
		}
		// Normals are recomputed because vertices moved and elements were added.
		geom.makeVertexNormals();
		geom.makeElementNormals();
	}

}
