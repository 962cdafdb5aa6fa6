package jvx.geom;

import java.awt.Color;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop holding the rhombification of an element set.
 */
public class PwModel extends PjWorkshop {
	/**
	 * Rebuilds geom in place. Each old element is shrunk toward its own corners by par, each old
	 * vertex becomes an element made from the corners around it, and each edge becomes a quad
	 * joining the shrunk corners on both sides. Colours, textures and vector fields are carried
	 * over. With par = 0 each corner weights itself by 1 and the others by 0.
	 */
	public static void rhombificate(PgElementSet geom, double par) {
		PgVertexStar vertexStar = new PgVertexStar();

  int noe = geom.getNumElements();
  int nov = geom.getNumVertices();
  PiVector[] elements = geom.getElements();
  PdVector[] vertices = geom.getVertices();
  boolean hasVertexColors = geom.hasVertexColors();
  boolean hasVertexTextures = geom.hasVertexTextures();
  boolean hasElementTextures = geom.hasElementTextures();
	boolean hasElementColors = geom.hasElementColors();
	boolean hasElementBackColors = geom.hasElementBackColors();

	// compute which vertices are end vertices of boundaries
  boolean vertexIsBndEndPoint[] = new boolean[nov];
  for(int i=0; i < nov; i++) vertexIsBndEndPoint[i] = false;
  if(geom.hasBoundary()) {
  	PgBndPolygon[] bndList = geom.getBoundaries();
  	for(int i=0; i < bndList.length; i++) {
  		vertexIsBndEndPoint[bndList[i].getVertexInd().m_data[0]] = true;
  		vertexIsBndEndPoint[bndList[i].getVertexInd().m_data[bndList[i].getNumVertices()-1]] = true;
  	}
  }
  PiVector[][] edgeList = new PiVector[nov][]; // for each vertex, contains linking information for each vertex with higher index.
   								// 0		index of higher vertex/new vertex
   								// 1		new vertex index near first subvertex
   								// 2		element index near first subvertex
   								// 3		new vertex index near second subvertex
   								// 4		element index near second subvertex
   								// entries 5 to 8 are filled from the higher vertex, in the other direction;
   								// there the second subvertex is the first
   								//5 		index of middle vertex near first subvertex
   								//6 		element index near first subvertex to be split
   								//7 		index of middle vertex near second subvertex
   								//8 		element index near second subvertex to be split
  int newNumVertices = 0;
  // Old elements are kept (shrunk) and each old vertex becomes one element. One element per edge
  // is added below.
  int newNumElements = noe + nov;

  // compute needed array dimensions
  for(int i=0; i < nov; i++) if(vertexIsBndEndPoint[i]) newNumVertices++;
  for(int i=0; i < noe; i++) {
  	PiVector neighbour = geom.getNeighbour(i);
  	int elSize = neighbour.getSize();
  	for(int j=0; j < elSize; j++) {
  		// -1 is below every element index, so each boundary edge is counted once here, as is each
  		// interior edge, counted only from its higher-indexed element.
  		if(neighbour.m_data[j]<i) newNumElements++; // we need another new element
  		// A boundary edge needs an extra vertex at each of its ends.
  		if(neighbour.m_data[j]==-1) newNumVertices += 2; // we need two other vertices
  	}
  	// One new vertex for every corner of every old element.
  	newNumVertices += elSize;
  }
  PdVector[] newVertices = new PdVector[newNumVertices];
  PiVector[] newElements = new PiVector[newNumElements];
  Color[] newElementColors = new Color[newNumElements];
  if(hasElementColors) for(int i=0; i<noe; i++) newElementColors[i] = geom.getElementColor(i); 
  Color[] newElementBackColors = new Color[newNumElements];
  if(hasElementBackColors) for(int i=0; i<noe; i++) newElementBackColors[i] = geom.getElementBackColor(i); 
  int numVF = geom.getNumVectorFields();
  PdVector[][] vectors = new PdVector[numVF][];
  for(int i=0; i<numVF; i++) {
  	 PgVectorField vf = geom.getVectorField(i);
  	 if ( vf.getBasedOn() == 1 ) { // element based
  	 	vectors[i] = new PdVector[newNumElements];
  	 	for(int j=0; j<noe; j++) vectors[i][j] = PdVector.copyNew(vf.getVector(j));
  	 }
  	 else vectors[i] = new PdVector[newNumVertices];
  } // for i, new vector fields
  Color[] newVertexColors = new Color[newNumVertices];
  PdVector[] newVertexTextures = new PdVector[newNumVertices];
  for(int i=0; i < noe; i++) {
  	newElements[i] = new PiVector(elements[i].getSize());
  	} // fill element infos by splitting elements
  int nextVertexInd = nov;
  int nextElementInd = noe;
  
  PiVector anElementIndex = new PiVector(nov);
	// create vertex index in some element, backwards
	for(int i=noe-1; i >=0; i--) {
		int elSize = elements[i].getSize();
		for(int j=0; j < elSize; j++) anElementIndex.m_data[elements[i].m_data[j]] = i;
	}

  for(int i=0; i<nov; i++) {
  	vertexStar.makeVertexStar(geom,i,anElementIndex.m_data[i]);
  	PiVector newEl;
  	PiVector vertexElements = vertexStar.getElement();
  	PiVector vertexNeighbours = vertexStar.getLink();
  	PiVector vertexLocalInds = vertexStar.getVertexLocInd();
  	int nn = vertexStar.getSize(); // new size of vertex i
  	if(vertexStar.isClosed()) {
  		newEl = new PiVector(nn);
  		newEl.m_data[0] = i;
  		// The vertex's own index is reused as the first corner. Fresh indices start at nov.
  		for(int j=1; j<nn; j++) {newEl.m_data[j] = nextVertexInd; nextVertexInd++;}  		
  		int edgeListEntries = 0;
  		for(int j=0; j<nn; j++) {
  			// connect new element to old
  			newElements[vertexElements.m_data[j]].m_data[vertexLocalInds.m_data[j]] = newEl.m_data[j];
  			if(vertexNeighbours.m_data[j] > i) edgeListEntries++;
  		}
  		edgeList[i] = new PiVector[edgeListEntries];
  		edgeListEntries = 0;
  		// find previously defined links
			for(int j=0; j<nn; j++) {
  			int vn = vertexNeighbours.m_data[j];
  			// Vertices are handled in ascending order, so a lower neighbour has already stored its
  			// record for this edge in its own list. Only slots 5 to 8 remain to be filled from
  			// this side.
  			if(vn <= i) { // find link to set other half of it.
  				// consider backwards link of neighbour, because only the latter can be in edgeList
  				int ss = edgeList[vn].length;
  				for(int k=0; k<ss; k++) {
  					if(edgeList[vn][k].m_data[0]==i) {
  						// The star is cyclic, so j = 0 wraps to the last entry. Example: nn = 5, j
  						// = 0 gives index 4.
  						edgeList[vn][k].m_data[5] = newEl.m_data[(nn+j-1)%nn];
  						edgeList[vn][k].m_data[6] = vertexElements.m_data[(nn+j-1)%nn];
  						edgeList[vn][k].m_data[7] = newEl.m_data[j];
  						edgeList[vn][k].m_data[8] = vertexElements.m_data[j];
  					}
  				}
				} else { // for higher neighbour, we need new space
  				edgeList[i][edgeListEntries] = new PiVector(9);
  				edgeList[i][edgeListEntries].m_data[0] = vn;
					edgeList[i][edgeListEntries].m_data[1] = newEl.m_data[(nn+j-1)%nn];
					edgeList[i][edgeListEntries].m_data[2] = vertexElements.m_data[(nn+j-1)%nn];
					edgeList[i][edgeListEntries].m_data[3] = newEl.m_data[j];
					edgeList[i][edgeListEntries].m_data[4] = vertexElements.m_data[j];
					edgeListEntries++;
  			}
  		}      
  	} // if closed
  	else { // open vertex
  		if(vertexIsBndEndPoint[i]) {
  			// allocate new vertices and element for all linking elements
	  		newEl = new PiVector(nn+3);
	  		newEl.m_data[0] = i;
	  		newVertices[i] = PdVector.copyNew(vertices[i]);
				for(int j=1; j<nn+3; j++) {newEl.m_data[j] = nextVertexInd; nextVertexInd++;}
				for(int j=0; j<nn; j++) {
					// connect new element to old
	  			newElements[vertexElements.m_data[j]].m_data[vertexLocalInds.m_data[j]] = newEl.m_data[j+2];
	  		}
				int edgeListEntries = 0;
				// An open star has nn+1 neighbours around nn elements.
				for(int j=0; j<nn+1; j++) if(vertexNeighbours.m_data[j] > i) edgeListEntries++;
	  		edgeList[i] = new PiVector[edgeListEntries];
	  		
	  		edgeListEntries = 0;
				// find previously defined links
				for(int j=0; j<nn+1; j++) {
	  			int vn = vertexNeighbours.m_data[j];
	  			if(vn <= i) { // find link to set other half of it.
	  				// consider backwards link of neighbour, because only the latter can be in edgeList
	  				int ss = edgeList[vn].length;
	  				for(int k=0; k<ss; k++) {
	  					if(edgeList[vn][k].m_data[0]==i) {
	  						edgeList[vn][k].m_data[5] = newEl.m_data[j+1];
	  						// -1 marks the side of the edge that has no element.
	  						if(j==0) edgeList[vn][k].m_data[6] = -1;
	  						else edgeList[vn][k].m_data[6] = vertexElements.m_data[j-1];
	  						edgeList[vn][k].m_data[7] = newEl.m_data[j+2];
	  						if(j==nn) edgeList[vn][k].m_data[8] = -1;
	  						else edgeList[vn][k].m_data[8] = vertexElements.m_data[j];
	  					}
	  				}
					} else { // for higher neighbour, we need new space
	  				edgeList[i][edgeListEntries] = new PiVector(9);
	  				edgeList[i][edgeListEntries].m_data[0] = vn;
						edgeList[i][edgeListEntries].m_data[1] = newEl.m_data[j+1];
						if(j==0) edgeList[i][edgeListEntries].m_data[2] = -1;
						else edgeList[i][edgeListEntries].m_data[2] = vertexElements.m_data[j-1];
						edgeList[i][edgeListEntries].m_data[3] = newEl.m_data[j+2];
						if(j==nn) edgeList[i][edgeListEntries].m_data[4] = -1;
						else edgeList[i][edgeListEntries].m_data[4] = vertexElements.m_data[j];
						edgeListEntries++;
	  			}
	  		} // end of finding previously defined links
	  		// The end point keeps its old position, so its texture and vertex-based vectors are
	  		// copied unchanged.
	  		if(hasVertexTextures) newVertexTextures[i] = geom.getVertexTexture(i);
	  		for(int k=0; k<numVF; k++) {
	  			PgVectorField vf = geom.getVectorField(k);
	  			if ( vf.getBasedOn() == 0 ) { // vertex based
  					vectors[k][i] = PdVector.copyNew(vf.getVector(i));
	  			}
	  		}
  		}
  		else { // vertex is not a boundary endpoint
  			// Positions 0 and nn+1 are the boundary-edge vertices, and the corners sit at 1..nn.
  			newEl = new PiVector(nn+2);
	  		newEl.m_data[0] = i;
					for(int j=1; j<nn+2; j++) {newEl.m_data[j] = nextVertexInd; nextVertexInd++;}
	  		for(int j=0; j<nn; j++) {
	  			// connect new element to old
	  			newElements[vertexElements.m_data[j]].m_data[vertexLocalInds.m_data[j]] = newEl.m_data[j+1];
	  		}
				int edgeListEntries = 0;
				for(int j=0; j<nn+1; j++) if(vertexNeighbours.m_data[j] > i) edgeListEntries++;
	  		edgeList[i] = new PiVector[edgeListEntries];
			
	  		edgeListEntries = 0;
				// find previously defined links
				for(int j=0; j<nn+1; j++) {
	  			int vn = vertexNeighbours.m_data[j];
	  			if(vn <= i) { // find link to set other half of it.
	  				// consider backwards link of neighbour, because only the latter can be in edgeList
	  				int ss = edgeList[vn].length;
	  				for(int k=0; k<ss; k++) {
	  					if(edgeList[vn][k].m_data[0]==i) {
	  						edgeList[vn][k].m_data[5] = newEl.m_data[j];
	  						if(j==0) edgeList[vn][k].m_data[6] = -1;
	  						else edgeList[vn][k].m_data[6] = vertexElements.m_data[j-1];
	  						edgeList[vn][k].m_data[7] = newEl.m_data[j+1];
	  						if(j==nn) edgeList[vn][k].m_data[8] = -1;
	  						else edgeList[vn][k].m_data[8] = vertexElements.m_data[j];
	  					}
	  				}
					} else { // for higher neighbour, we need new space
	  				edgeList[i][edgeListEntries] = new PiVector(9);
	  				edgeList[i][edgeListEntries].m_data[0] = vn;
						edgeList[i][edgeListEntries].m_data[1] = newEl.m_data[j];
						if(j==0) edgeList[i][edgeListEntries].m_data[2] = -1;
						else edgeList[i][edgeListEntries].m_data[2] = vertexElements.m_data[j-1];
						edgeList[i][edgeListEntries].m_data[3] = newEl.m_data[j+1];
						if(j==nn) edgeList[i][edgeListEntries].m_data[4] = -1;
						else edgeList[i][edgeListEntries].m_data[4] = vertexElements.m_data[j];
						edgeListEntries++;
	  			}
	  		}
  		}
  	}
  	// One vertex element per old vertex, stored at index noe+i.
  	newElements[nextElementInd] = newEl;

  	// new element colors
  	if(hasElementColors) {
  		int red = 0;
  		int green = 0;
  		int blue = 0;
  		for(int j=0; j<nn; j++) {
  			Color elColor = geom.getElementColor(vertexElements.m_data[j]);
  			red+=elColor.getRed();
  			green+=elColor.getGreen();
  			blue+=elColor.getBlue();
  		}
  		// nn is taken as at least 1 here. A vertex with an empty star would divide by zero.
  		Color newElColor = new Color(red/nn, green/nn, blue/nn);
  		newElementColors[nextElementInd] = newElColor;
  	}

  	// new element back-colors
  	if(hasElementBackColors) {
  		int red = 0;
  		int green = 0;
  		int blue = 0;
  		for(int j=0; j<nn; j++) {
  			Color elColor = geom.getElementBackColor(vertexElements.m_data[j]);
  			red+=elColor.getRed();
  			green+=elColor.getGreen();
  			blue+=elColor.getBlue();
  		}
  		Color newElColor = new Color(red/nn, green/nn, blue/nn);
  		newElementBackColors[nextElementInd] = newElColor;
  	}

  	// new element vectors
  	for(int j=0; j<numVF; j++) {
  		PgVectorField vf = geom.getVectorField(j);
  		if ( vf.getBasedOn() == 1 ) { // element based
  			PdVector vec = PdVector.copyNew(vf.getVector(vertexElements.m_data[0]));
  			for(int k=1; k<nn;k++) vec.add(vf.getVector(vertexElements.m_data[k]));
  			vec.multScalar(1.0/nn);
  			vectors[j][nextElementInd] = vec;
  		}
  	} // for j, new vector fields

		nextElementInd++;
  } // end for i (1st loop)    

  // now fill in other new elements
  for(int i=0; i < noe; i++) {
  	PiVector el = elements[i];
  	PiVector newEl = newElements[i];
  	int elSize = el.getSize();
  	PdVector[] vOld = new PdVector[elSize];
  	PdVector[] vNew = new PdVector[elSize];
  	PdVector factor = new PdVector(elSize);
		// Each shrunk corner weights its own old corner by factor[0] and every other corner by
		// par/n. The weights add up to 1. Example: a triangle with par = 0.5 gives 1 - 0.5*2/3 =
		// 2/3 for its own corner and 1/6 for each of the other two. With par in 0..1 every weight
		// lies in 0..1.
		factor.m_data[0] = 1.0 - par*((double)(elSize-1.0)/elSize);
  	for(int j=0; j<elSize; j++) {
  		vOld[j] = vertices[el.m_data[j]];
  		vNew[j] = PdVector.copyNew(vOld[j]);
  		vNew[j].multScalar(factor.m_data[0]);
  		newVertices[newEl.m_data[j]] = vNew[j];
  	}
  	for(int j=1; j< elSize; j++) {
  		factor.m_data[j] =  par * 1.0/elSize;
  		// Each pass adds the old corner offset by j from corner k, with weight par/n.
  		for(int k=0; k<elSize; k++) vNew[k].blendBase(vNew[k],factor.m_data[j], vOld[(k+j)%elSize]);
  	}
		
		// vertex colors
		if(hasVertexColors) {
			PdVector red = new PdVector(elSize);
			PdVector green = new PdVector(elSize);
			PdVector blue = new PdVector(elSize);
			for(int j=0; j<elSize; j++) {
				Color col = geom.getVertexColor(el.m_data[j]);
				double r = (double)col.getRed();
				double g = (double)col.getGreen();
				double b = (double)col.getBlue();
				for(int k=0; k<elSize; k++) {
					// factor[(k-j+n)%n] is the weight that old corner j has in new corner k. It
					// matches the offsets used in the blend loop above, so colours follow the same
					// weights as positions. Because the weights add up to 1, each channel stays
					// within 0..255 when par is in 0..1; otherwise new Color can throw.
					red.m_data[k] += r*factor.m_data[(k-j+elSize)%elSize];
					green.m_data[k] += g*factor.m_data[(k-j+elSize)%elSize];
					blue.m_data[k] += b*factor.m_data[(k-j+elSize)%elSize];
				}
			}
			for(int j=0; j<elSize; j++) newVertexColors[newEl.m_data[j]] = new Color((int)red.m_data[j],(int)green.m_data[j],(int)blue.m_data[j]);
		}

		// vertex textures
		if(hasVertexTextures) {
			PdVector[] tOld = new PdVector[elSize];
			for(int j=0; j<elSize; j++) tOld[j] = geom.getVertexTextures()[el.m_data[j]];
			PdVector[] tNew = new PdVector[elSize];
			for(int j=0; j<elSize; j++) {
				tNew[j] = PdVector.copyNew(tOld[j]);
				tNew[j].multScalar(factor.m_data[0]);
				newVertexTextures[newEl.m_data[j]] = tNew[j];
			}
			for(int j=1; j< elSize; j++) {
				for(int k=0; k<elSize; k++) tNew[k].blendBase(tNew[k],factor.m_data[j], tOld[(k+j)%elSize]);
			}
		}

		// vector fields
		for(int j=0; j<numVF; j++) {
			PgVectorField vf = geom.getVectorField(j);
			if ( vf.getBasedOn() == 0 ) { // vertex based
				PdVector[] oldVec = new PdVector[elSize];
  			PdVector[] vec = new PdVector[elSize];
				for(int k=0; k<elSize; k++) {oldVec[k] = vf.getVector(el.m_data[k]);vec[k] = PdVector.copyNew(oldVec[k]);vec[k].multScalar(factor.m_data[0]);vectors[j][newEl.m_data[k]] = vec[k];}
	  		for(int k=1; k< elSize; k++) {
					for(int l=0; l<elSize; l++) vec[l].blendBase(vec[l],factor.m_data[k], oldVec[(l+k)%elSize]);
				}
  		}
  	} // for j, new vector fields

  	// element textures
  	if(hasElementTextures) {
  		PdVector[] tOld = geom.getElementTexture(i);
  		PdVector[] tNew = new PdVector[elSize];
  		for(int j=0; j<elSize; j++) {
  			tNew[j] = PdVector.copyNew(tOld[j]);
  			tNew[j].multScalar(factor.m_data[0]);
  		}
  		for(int j=1; j< elSize; j++) {
  			for(int k=0; k<elSize; k++) tNew[k].blendBase(tNew[k],factor.m_data[j], tOld[(k+j)%elSize]);
  		}
  		// Textures of the kept elements are rewritten in place. Elements from noe on get zeroed
  		// textures after the element array is replaced.
  		geom.setElementTexture(i, tNew);
  	}
  	
  } // end of fill in other new elements

  // generate new elements from edgeList
  PiVector newEl;
  for(int i=0; i < nov; i++) {
  	int nn = edgeList[i].length;
  	for(int j=0; j < nn; j++) {
  		PiVector edge = edgeList[i][j];
  		if(edge.m_data[2] == -1 || edge.m_data[4]== -1) { // boundarylink
    		PdVector end0 = vertices[i];
  			PdVector end1 = vertices[edge.m_data[0]];
  			PdVector edgeDirection = PdVector.subNew(end1,end0);
  			// The direction is not normalised, so the factors are already fractions of the edge. A
  			// length of 1 leaves the interpolation weights equal to those fractions.
  			double edgeLength = 1;
  			PiVector vi = new PiVector(2);
  			if(edge.m_data[2] == -1) {
	  			// This copy only allocates a vector of the right dimension on the boundary side.
	  			// The loop below overwrites it, so it relies on the shrink loop having already
	  			// filled the interior-side corner.
	  			newVertices[edge.m_data[1]] = PdVector.copyNew(newVertices[edge.m_data[3]]);
	  			vi.m_data[0] = edge.m_data[1];
	  		} else {
	  			newVertices[edge.m_data[3]] = PdVector.copyNew(newVertices[edge.m_data[1]]);
	  			vi.m_data[0] = edge.m_data[3];
	  		}
  			if(edge.m_data[6] == -1) {
  				newVertices[edge.m_data[5]] = PdVector.copyNew(newVertices[edge.m_data[7]]);
  				vi.m_data[1] = edge.m_data[5];
	  		} else {
	  			newVertices[edge.m_data[7]] = PdVector.copyNew(newVertices[edge.m_data[5]]);
	  			vi.m_data[1] = edge.m_data[7];
	  		}
	  		PdVector factor = new PdVector(2);
	  		// The two boundary-edge vertices lie at par/2 from each end of the edge. Example: par
	  		// = 0.5 places them at 0.25 and 0.75 along the edge from vertex i.
	  		factor.m_data[0] =  0.5 * par;
	  		factor.m_data[1] =  1.0 - 0.5 * par;
	  		for(int k=0; k<2; k++) {
					newVertices[vi.m_data[k]].copy(edgeDirection);
		  		newVertices[vi.m_data[k]].multScalar(factor.m_data[k]);
		  		newVertices[vi.m_data[k]].add(end0);
	  		}
	// vertex colors
			if(hasVertexColors) {
				Color col0 = geom.getVertexColor(i);
				Color col1 = geom.getVertexColor(edge.m_data[0]);
				for(int k=0; k<2; k++) {
					double red = (double)col0.getRed()*(1.0-factor.m_data[k]/edgeLength)+(double)col1.getRed()*factor.m_data[k]/edgeLength;
					double green = (double)col0.getGreen()*(1.0-factor.m_data[k]/edgeLength)+(double)col1.getGreen()*factor.m_data[k]/edgeLength;
					double blue = (double)col0.getBlue()*(1.0-factor.m_data[k]/edgeLength)+(double)col1.getBlue()*factor.m_data[k]/edgeLength;
					newVertexColors[vi.m_data[k]] = new Color((int)red, (int)green, (int)blue);
				}
			}
			for(int k=0; k<numVF; k++) {
			 	PgVectorField vf = geom.getVectorField(k);
	  		if ( vf.getBasedOn() == 0 ) { // vertex based
	  			PdVector vec0 = vf.getVector(i);
	  			PdVector vec1 = vf.getVector(edge.m_data[0]);
	  			for(int l=0; l<2; l++) vectors[k][vi.m_data[l]] = PdVector.blendNew(1.0-factor.m_data[l]/edgeLength, vec0, factor.m_data[l]/edgeLength, vec1);
	  		}
  		} // for k, new vector fields

			// vertex textures
			if(hasVertexTextures) {
				PdVector tex0 = geom.getVertexTextures()[i];
				PdVector tex1 = geom.getVertexTextures()[edge.m_data[0]];
				for(int k=0; k<2; k++) {
					newVertexTextures[vi.m_data[k]] = PdVector.blendNew(1.0-factor.m_data[k]/edgeLength, tex0, factor.m_data[k]/edgeLength, tex1);
				}
			}
			} // end of new vertices from boundary links
  		(newEl = new PiVector(4)).m_data[0] = edge.m_data[3];
    	newEl.m_data[1] = edge.m_data[1];
    	// Both halves of the record name the element beside each corner. When slot 2 and slot 6
    	// hold the same element, corner 5 sits next to corner 1, so the quad keeps its corners in
    	// cyclic order instead of crossing. Two -1 sides also compare equal here.
    	if(edge.m_data[2] == edge.m_data[6]) {
	    	newEl.m_data[2] = edge.m_data[5];
	    	newEl.m_data[3] = edge.m_data[7];
    	} else {
	    	newEl.m_data[2] = edge.m_data[7];
	    	newEl.m_data[3] = edge.m_data[5];
    	}
    	newElements[nextElementInd] = newEl;

    	// new element colors
    	if(hasElementColors) { 
    		int red = 0;
    		int green = 0;
    		int blue = 0;
    		// mm counts the sides that have an element. Every edge has at least one, so the
    		// division is not by zero.
    		int mm = 0;
    		for(int k=0; k<2; k++) {
    			if(edge.m_data[2+2*k]!=-1) {
	    			Color elColor = geom.getElementColor(edge.m_data[2+2*k]);
	    			red+=elColor.getRed();
	    			green+=elColor.getGreen();
	    			blue+=elColor.getBlue();
	    			mm++;
    			}
    		}
    		Color newElColor = new Color(red/mm, green/mm, blue/mm);
    		newElementColors[nextElementInd] = newElColor;
    	}
    	if(hasElementBackColors) { 
    		// new element back colors
    		int red = 0;
    		int green = 0;
    		int blue = 0;
    		int mm = 0;
    		for(int k=0; k<2; k++) {
    			if(edge.m_data[2+2*k]!=-1) {
	    			Color elColor = geom.getElementBackColor(edge.m_data[2+2*k]);
	    			red+=elColor.getRed();
	    			green+=elColor.getGreen();
	    			blue+=elColor.getBlue();
	    			mm++;
    			}
    		}
    		Color newElColor = new Color(red/mm, green/mm, blue/mm);
    		newElementBackColors[nextElementInd] = newElColor;
    	}

			// new element vectors
    	for(int k=0; k<numVF; k++) {
		  	PgVectorField vf = geom.getVectorField(k);
    		if ( vf.getBasedOn() == 1 ) { // element based
		    	PdVector vec = new PdVector(vf.getDimOfVectors());
		    	int mm = 0;
		    	for(int l=0; l<2; l++) if(edge.m_data[2+2*l] !=-1){vec.add(vf.getVector(edge.m_data[2+2*l]));mm++;}
		    	vec.multScalar(1.0/mm);
		    	vectors[k][nextElementInd] = vec;
    		}
    	} // for k, new vector fields
    	nextElementInd++;
  	}
  } // end generate new elements

  geom.setNumVertices(newNumVertices);
  geom.setVertices(newVertices);
  geom.setNumElements(newNumElements);
  geom.setElements(newElements);

  if(hasElementTextures) {
    geom.assureElementTextures();
    PdVector[][] tex = geom.getElementTextures();
    // Runs after setElements, so the textures exist for the new elements as well.
    for(int i=noe; i < newNumElements; i++) for(int j=0, tl = tex[i].length; j < tl; j++) tex[i][j].setConstant(0);
  }

  if(hasElementColors) {
    for(int i=0; i < newNumElements; i++) geom.setElementColor(i,newElementColors[i]);
  }
  if(hasElementBackColors) {
    for(int i=0; i < newNumElements; i++) geom.setElementBackColor(i,newElementBackColors[i]);
  }

  if(hasVertexColors) {
    for(int i=0; i < newNumVertices; i++) geom.setVertexColor(i,newVertexColors[i]);
  }

  if(hasVertexTextures) {
  	geom.setVertexTextures(newVertexTextures);
  }

  for(int i=0; i<numVF; i++) {
  	PgVectorField vf = geom.getVectorField(i);
  	if ( vf.getBasedOn() == 1 ) vf.setNumVectors(newNumElements); // element based
  	else vf.setNumVectors(newNumVertices);
  	vf.setVectors(vectors[i]);
  } // for i, new vector fields

  // Neighbours are rebuilt because the element topology changed. The boundary rebuild below relies
  // on the new mesh.
  geom.makeNeighbour();

  // set new indices for boundaries
  if(geom.hasBoundary()) {
  	PgBndPolygon[] bndList = geom.getBoundaries();
  	for(int i=0; i<bndList.length; i++) {
  		PiVector oldVertInd = bndList[i].getVertexInd();
  		int oldSize = bndList[i].getNumVertices();
  		// Every old boundary edge adds two vertices, while the first and last vertices stay.
  		// Example: 3 old vertices become 6, as v0, a1, b1, a2, b2, v2.
  		PiVector vertInd = new PiVector(oldSize*2);
  		vertInd.m_data[0] = oldVertInd.m_data[0]; // first boundary vertex stays
  		vertInd.m_data[oldSize*2-1] = oldVertInd.m_data[oldSize-1]; // last boundary vertex stays
  		for(int j=1; j<oldSize; j++) {
  			// look for link to set vertInd
  			int firstInd = -1;
  			int secondInd = -1;
  			int ind0 = oldVertInd.m_data[j-1];
  			int ind1 = oldVertInd.m_data[j];
  			// Each edge record lives only in the list of its lower vertex. When the boundary runs
  			// from higher to lower, first and second are read from swapped slots.
  			if(ind0<ind1) { // look for it at ind0
  				PiVector[] edges = edgeList[ind0];
					int numEdges = edges.length;
					for(int k=0; k<numEdges; k++) {
  					if(edges[k].m_data[0]==ind1) {
	  					// Takes the subvertex on the side whose element is -1, the same choice
	  					// made for vi when the boundary vertices were placed.
	  					if(edges[k].m_data[2] == -1) firstInd = edges[k].m_data[1];
	  					else firstInd = edges[k].m_data[3];
	  					if(edges[k].m_data[6] == -1) secondInd = edges[k].m_data[5];
	  					else secondInd = edges[k].m_data[7];
  						}
  				}
  			} else { // look in edgeList of vertex1
  				PiVector[] edges = edgeList[ind1];
					int numEdges = edges.length;
					for(int k=0; k<numEdges; k++) {
  					if(edges[k].m_data[0]==ind0) {
	  					if(edges[k].m_data[2] == -1) secondInd = edges[k].m_data[1];
	  					else secondInd = edges[k].m_data[3];
	  					if(edges[k].m_data[6] == -1) firstInd = edges[k].m_data[5];
	  					else firstInd = edges[k].m_data[7];
  						}
  				}
  			} // done looking
  			vertInd.m_data[2*j-1] = firstInd;
  			vertInd.m_data[2*j] = secondInd;
  		} // for j
  		bndList[i].setNumVertices(oldSize*2);
  		bndList[i].getVertexInd().copy(vertInd);
  	}
  	// If any boundary cannot find its elements, all boundaries are dropped.
  	for(int i=0; i<bndList.length; i++) if(!bndList[i].makeElementInd()) {
  		geom.removeBoundaries(); // remove all boundaries if one of them fails
  		break;
  	}
  }

  // Normals are recomputed only when the geometry already had them.
  if(geom.hasElementNormals()) geom.makeElementNormals();
  if(geom.hasVertexNormals()) geom.makeVertexNormals();
	} 


}
