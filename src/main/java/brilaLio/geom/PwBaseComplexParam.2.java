package brilaLio.geom;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PgPolygonSetOnElementSet;
import jvx.geom.PgVertexStar;
import jvx.geom.PwBary;
import jvx.project.PjWorkshop;

public class PwBaseComplexParam extends PjWorkshop implements Runnable {

	protected PgParamGeom					m_geom;
	protected PgPolygonSetOnElementSet		m_baseComplex;
	protected PiVector[][]					m_neighbor;
	protected PiVector[]					m_strip;
	protected PiVector[]					m_patch;
	protected PiVector[]					m_patchNeighbor;
	protected PiVector[]					m_vertPatch;
	protected PiVector[][]					m_loop;
	protected boolean						m_hasPatchNeighbor;
	protected boolean						m_hasPatchStrip;
	protected PdVector[]					m_polygonsPerElement;


	public PiVector[] getGlobalIndexOfVerticesOfPatch() {
		return m_vertPatch;
	}

	public void createSparseComplexPolygons() {
		// Sparse complex creation only runs on 4-symmetric coverings; any other order returns
		// before m_polygonsPerElement or the base complex is touched.
		if (m_geom.getCovering().getSymmetryOrder() != 4) {
			PsDebug.warning("Sparse complex creation works only on 4-symmetric coverings!");
			return;
		}
		m_baseComplex.showPolygonColors(false);
		m_polygonsPerElement = new PdVector[m_geom.getNumElements()];
		for (int i = 0; i < m_geom.getNumElements(); i++)
			m_polygonsPerElement[i] = new PdVector();
		// Sanitizing must come before the textures are read below, so that tracing starts from the
		// adjusted texture coordinates.
		PwParamSanitization.sanitizeParametrization(m_geom, m_geom.getElementTextures(), 1E-7);
		PiVector bp = m_geom.getCovering().getBranchPoints();
		PdVector[][] tex = m_geom.getElementTextures();
		int noe = m_geom.getNumElements();
		// Flags per element and per parameter direction (0 or 1) whether a line has already been
		// started there, so each element starts at most one line per direction from this loop.
		boolean[][] elementDir = new boolean[noe][2];
		int[] singVertexIndices = new int[bp.getSize()];
		for (int i = 0; i < bp.getSize(); i++) {
			PiVector elems = getElementWithVertex(m_geom, bp.getEntry(i));
			singVertexIndices[i] = m_baseComplex.addVertex(m_geom.getVertex(bp.getEntry(i)));
			// elems holds pairs of (element index, local vertex index of the branch point in that
			// element), hence the step of 2.
			for (int j = 0; j < elems.getSize(); j += 2) {
				int curEl = elems.getEntry(j);
				int singLocIndex = elems.getEntry(j + 1);
				for (int dir = 0; dir <= 1; dir++) {
					if (!elementDir[curEl][dir]) {
						elementDir[curEl][dir] = true;
						PgPolygonOnElementSet curPol = new PgPolygonOnElementSet(m_geom);
						PdVector bary = new PdVector(3);
						// A barycentric weight of 1 at the local index places the first polygon
						// vertex exactly on the branch point.
						bary.setEntry(singLocIndex, 1);
						curPol.setNumVertices(1);
						curPol.setVertexBary(0, new PdBary(curEl, bary.getEntry(0), bary.getEntry(1), bary.getEntry(2)));
						// Tracing starts towards the next local vertex, e.g. local index 2 gives
						// 0. The current polygon count is the index the polygon will get if it is
						// added.
						if(traceParameterLine(m_geom, curPol, curEl, (singLocIndex + 1) % 3, dir, tex[curEl][singLocIndex].getEntry(dir), elementDir, -1, m_baseComplex.getNumPolygons(), m_polygonsPerElement)) {
							int pInd = m_baseComplex.addPolygonBary(curPol);
							// pInd is the index of the polygon just added; lines that are not
							// accepted by the trace are dropped and never cut.
							cutPolygonsAlongPolygon(m_geom,m_baseComplex, m_neighbor, m_polygonsPerElement, pInd,0);
						}
					}
				}
			}
		}
//		 check whether end points of lines coincide and have to be connected
		for (int i = 0; i < m_baseComplex.getNumPolygons()  ; i++) {
			// Endpoints at exactly the same position (distance 0) are merged by reusing the vertex
			// index of the earlier polygon j < i, so later polygons always adopt earlier indices.
			PiVector p1 = m_baseComplex.getPolygon(i);
			PdVector b11 = m_baseComplex.getVertex(p1.getFirstEntry());
			PdVector b12 = m_baseComplex.getVertex(p1.getLastEntry());
			for (int j = 0; j < i  ; j++) {
				PiVector p2 = m_baseComplex.getPolygon(j);
				PdVector b21 = m_baseComplex.getVertex(p2.getFirstEntry());
				PdVector b22 = m_baseComplex.getVertex(p2.getLastEntry());
				if (PdVector.dist(b11, b21) == 0) p1.setEntry(0, p2.getEntry(0));
				if (PdVector.dist(b12, b22) == 0) p1.setEntry(p1.getSize()-1, p2.getEntry(p2.getSize()-1));
				if (PdVector.dist(b12, b21) == 0) p1.setEntry(p1.getSize()-1, p2.getEntry(0));
				if (PdVector.dist(b11, b22) == 0) p1.setEntry(0, p2.getEntry(p2.getSize()-1));
			}
		}
		m_geom.showElementTexture(false);
		// Runs after the endpoint merging, so it sees the unified endpoint indices.
		makeNeighbor();
	}


	/**
	 * Set for each line segment the neighboring line segments. The line segments
	 * needs to be in a canonical order starting in the first vertex and ending in the second.
	 * @param neighbor array which contains for each polygon first the vector of neighbors at
	 * the first vertex and second the vector of neighbors at the second endpoint
     */
	public void setNeighbor(PiVector[][] neighbor) {
		m_neighbor=neighbor;
	}

    /**
     *
     * @return return the neighbors of the base complex
     */

	 public PiVector[][] getNeighbors() {
		return m_neighbor;
	 }
	/**
	 * Return an PiVector containing the neighbors of polygon of indPol
	 * return null if m_neighbor has not been generated
     */

	 public PiVector[] getNeighbor(int indPol){
	  // Returns null when no neighbor entry exists for this polygon.
	  if(m_neighbor[indPol] == null){
		PsDebug.error("Neighbor array is not generated ");
		return null;
	  }
	  return m_neighbor[indPol];
	 }


	// Set strip ordering for the triangles
	/** Set sequentiell strip input,should have the same length as the number of polygon */
    public void setStrip(PiVector[] strip){
		// The strip array must have one entry per base complex polygon; otherwise the previous
		// strip is kept.
		if (strip.length != m_baseComplex.getNumPolygons()){
			PsDebug.error("Number of triangle run is not the same as the number of polygon");
			return;
		}
		m_strip=strip;
	}
	/** Make patch neighbor for each patch */
	public void makePatchNeighbor(){
		// Patch connectivity is built on demand.
		if(m_patch == null) makePatchConnectivity();
		int numPatch = m_patch.length;
		int numPol = m_baseComplex.getNumPolygons();
		//construct polygon to patch index array
		PiVector[] patchAdjToPol = new PiVector[numPol];
		// Every polygon gets an empty vector so the loop below can append to it.
		PiVector.realloc(patchAdjToPol,numPol,0);

		// Maps each polygon to the patches that contain it; entries 0 and 1 are read below as the
		// two patches on either side of the polygon.
		for (int i = 0; i < numPatch; i++)
			for (int k = 0; k < m_patch[i].getSize(); k++)
				patchAdjToPol[m_patch[i].m_data[k]].addEntry(i);

		m_patchNeighbor = new PiVector[numPatch];
		for (int i = 0; i < numPatch; i++) {
			m_patchNeighbor[i] = new PiVector();
			for (int j = 0; j < m_patch[i].getSize(); j++) {
				// The neighbor across side j is found through the polygon at position (j+1) mod
				// size, e.g. j = 3 in a four-sided patch uses position 0. Of the two patches on
				// that polygon, the one that is not i is taken.
				int indPatch = patchAdjToPol[m_patch[i].m_data[(j+1)%m_patch[i].getSize()]].m_data[0];
				if (indPatch == i)
					indPatch = patchAdjToPol[m_patch[i].m_data[(j+1)%m_patch[i].getSize()]].m_data[1];
				m_patchNeighbor[i].addEntry(indPatch);
			}
		}
		m_hasPatchNeighbor = true;
	}

	 /** building the dual strip loop in the base complex, now is working on 4-sym surface */
	public void makeLoopStripDual() {
        // This also builds m_patch if it is missing.
        if(m_patchNeighbor == null) makePatchNeighbor();
        Vector<Vector<PiVector>> loop = new Vector<>();
        int numPatch = m_patch.length;
        int nop = m_baseComplex.getNumPolygons();
        boolean[] visited = new boolean[nop];

        PiVector _loop = new PiVector(2);
        int polIndex = -1;
        for (int i =  0; i < numPatch; i++){
           // Each patch is taken to have four sides.
           for (int j = 0; j < 4; j++) {
                Vector<PiVector> _tmp = new Vector<>();
                int currPatch = i;
                int locCurrIndex = j;
                polIndex = m_patch[currPatch].m_data[(locCurrIndex+1)%4];
                // A polygon crossed by an earlier loop is skipped, so each dual loop is recorded
                // once.
                if(!visited[polIndex]) {
	                    _loop.m_data[0] = currPatch; _loop.m_data[1] = locCurrIndex;
	                    // _loop is reused as a buffer, so each stored entry must be a clone; every
	                    // entry is (patch, local side).
	                    _tmp.addElement((PiVector) _loop.clone());
	                    visited[polIndex] = true;

	                    int nextPatch = m_patchNeighbor[currPatch].m_data[locCurrIndex];
	                    // Adding 2 mod 4 selects the side across the quad from the one returned,
	                    // e.g. 3 gives 1, so the loop continues straight through the next patch.
	                    int locOppIndex = (getOppositeLocIndex(currPatch, locCurrIndex) + 2) % 4;
	                    int nextPolygon = m_patch[nextPatch].m_data[(locOppIndex+1)%4];
	                    int MAX_TRACE = 100;
	                    // The loop closes when it reaches the starting polygon again. MAX_TRACE
	                    // limits the walk to 100 steps.
	                    for (int iteration = 0; (nextPolygon != polIndex) && iteration < MAX_TRACE; iteration++){
	                        _loop.m_data[0] = nextPatch; _loop.m_data[1] = locOppIndex;
	                        _tmp.addElement((PiVector) _loop.clone());
	                        int _polIndex = m_patch[nextPatch].m_data[(locOppIndex+1)%4];
	                        visited[_polIndex] = true;
	                        currPatch = nextPatch;
	                        locCurrIndex = locOppIndex;
	                        nextPatch = m_patchNeighbor[currPatch].m_data[locCurrIndex];
	                        locOppIndex = (getOppositeLocIndex(currPatch, locCurrIndex) + 2) % 4;
	                        nextPolygon = m_patch[nextPatch].m_data[(locOppIndex+1)%4];
	                        if (iteration+1 > MAX_TRACE) { PsDebug.error("Strip loop exceed allowed maximal length"); break;}
	                    }
	                    loop.addElement(_tmp);
	                }

            }
        }
        int len = loop.size();
        m_loop = new PiVector[len][];
        for (int i = 0; i < len; i++){
            int len1 = loop.get(i).size();
            m_loop[i] = new PiVector[len1];
            for(int j = 0; j < len1; j++){
                m_loop[i][j] = loop.get(i).get(j);
            }
        }
		m_hasPatchStrip =true;
	}

	public PiVector[][] getLoopStrip() {
		return m_loop;
	}


	public PiVector[] getPatch(){
		return m_patch;
	}

	public PiVector[] getPatchNeighbor(){
		return m_patchNeighbor;
	}
	// Functions to create pseudo-strip in the base complex with barycentric description

	/** connect a line with only vertex description into a strip, no guarantee to win
	 * the status of being a strip with barycentric description
	 */
	public void makeConnectedStripFromPath(PgPolygonOnElementSet line, PiVector strip){
		PgPolygonSetOnElementSet tmp = new PgPolygonSetOnElementSet(line.getGeometry());
		tmp.addPolygonBary(line);
		makeConnectedStripFromPath(tmp, strip, 0);
	}
	/**
     * Make a connected strip from a line element with only vertex value, based on the 
     * vertex star.
     * The line goes along the direction of: 0->1->...-> end
     * If the strip is not empty, its first and last entry are used as the elements of the
     * barycentric description of the first and last vertex of the line.
     * @input: PgPolygonSetOnElementSet line, PiVector strip, int indPol
     */
	public static void makeConnectedStripFromPath(PgPolygonSetOnElementSet line, PiVector strip, int indPol){
	   // indPol of -1 is rejected like a missing line or strip.
	   if((line == null) || (strip == null) || indPol == -1 ){
		  PsDebug.error("Geometry or strip is missing in makeConnectedStrip");
		  return ;
		}

	   PgElementSet geom = line.getGeometry();
	   if (geom == null) {
		  PsDebug.error("PolygonSet does not live on the geometry");
		  return;
		}
		// patch: add first and last strip by untwisting the vertex value
		// with barycentric description
	    PiVector pol = line.getPolygon(indPol);
	    int numVert = pol.getSize();
	    // A non-empty strip only supplies the elements for rewriting the endpoint descriptions. It
	    // is cleared afterwards and rebuilt from the path.
	    if(strip.getSize() != 0){ // guarantees barycentric untwist
	        int start = strip.getFirstEntry();
	        int end = strip.getLastEntry();
	        //start from a strip entry
	        PwBary.makeBaryDescription(geom, line.getVertexBary(pol.m_data[0]), start, 1E-7);
	        // end from same element as last element of strip
	        PwBary.makeBaryDescription(geom, line.getVertexBary(pol.m_data[numVert-1]), end, 1E-7);
	    }
	    strip.setSize(0);
		PgVertexStar v1 = new PgVertexStar();
		PgVertexStar v2 = new PgVertexStar();
	  for (int i = 0; i < numVert -1 ; i++) {
	   	PdBary currVert = (PdBary)(line.getVertexBary(pol.m_data[i])).clone();
		PdBary nextVert = (PdBary)(line.getVertexBary(pol.m_data[i+1])).clone();
		int currElt = line.getVertexElemInd(pol.m_data[i]);
		int nextElt = line.getVertexElemInd(pol.m_data[i+1]);
		// isOnVertex gives the local vertex index within 1E-8, or -1.
		int currOnVertex = currVert.isOnVertex(1E-8);
		int nextOnVertex = nextVert.isOnVertex(1E-8);
		if (currOnVertex != -1) {
		// currVert is a vertex
		  if((currElt == nextElt) || geom.getNeighbour(currElt).contains(nextElt)) {
		// nextVert is in the same element, or in the neighboring elements of currVert
		  	if(strip.getSize() == 0 || strip.getLastEntry() != currElt)
				strip.addEntry(currElt);
		  } else {
		// currVert is at vertex, nextVert is not in the vertex star of currVert,
		// we add every elements in the vertex star of currVert until we reach one
		// that has the nextVert in it's neighbor
			v1.makeVertexStar(geom,geom.getElement(currElt).m_data[currOnVertex],currElt);
			PiVector eltStar_1 = v1.getElement();
			int indCurr = eltStar_1.getIndexOf(currElt);
			// Rotating the star puts currElt at index 0, so the index of nextElt counts the
			// elements to walk past.
			eltStar_1.shift(-indCurr);
			int indNext = eltStar_1.getIndexOf(nextElt);
            if(indNext == -1) { // NOT in the vertex star of currVert
			  if(nextOnVertex != -1) {
			  // nextVert is on vertex, the target-element should be the neighbor of nextElt
			    v2.makeVertexStar(geom, geom.getElement(nextElt).m_data[nextOnVertex], nextElt);
			    PiVector eltStar_2 = v2.getElement();

			  // Find a connectivity element between vertex star(currVert) and
			  // vertex star(nextVert)
				indNext = -1;
				for (int j = 0; j < eltStar_2.getSize(); j++ ){
				   indNext = eltStar_1.getIndexOf(eltStar_2.m_data[j]);
				   if(indNext != -1) {
				    nextElt = eltStar_1.m_data[indNext];
					PwBary.makeBaryDescription(geom, nextVert, nextElt, 1E-7);
					break;
				   }
				}
			  }
			  else {
			// ONLY nextVert is not at the vertex, the target-element should be the
			// neighbor of nextElt
			    PiVector neighbor = geom.getNeighbour(nextElt);
				for (int j = 0; j < neighbor.getSize(); j++ ) {
			       indNext = eltStar_1.getIndexOf(neighbor.m_data[j]);
				   if(indNext != -1) {
				     nextElt = eltStar_1.m_data[indNext];
					 if(PwBary.makeBaryDescription(geom, nextVert, nextElt, 1E-7))
					    break;
				   }
				}
			  }
			  if(indNext == -1) {
			  	PsDebug.error("No neighbor has been found");
				return;
			  }
			}
            // get the direction that connect currVert and nextVert as quick as possible
            // complement description:
			PiVector invStar_1 = PiVector.copyNew(eltStar_1);
			invStar_1.invert();
			invStar_1.shift(1);
			int indInvNext = invStar_1.getIndexOf(nextElt);
			PiVector star = eltStar_1;
			if(indNext > indInvNext) {
			  star = invStar_1;
			  indNext=indInvNext;
			}
		// add elements to the index array-strip
			for(int j = 0; j < indNext; j++)
			  if(strip.getSize() == 0 || strip.getLastEntry() != star.m_data[j])
			    strip.addEntry(star.m_data[j]);
		  }
		} else {
		// currVert is NOT at vertex
		  if((currElt == nextElt) || geom.getNeighbour(currElt).contains(nextElt)){
		// currVert and nextVert are on the common edge or in the neighboring triangle,
		// add currElt to the strip
			if(strip.getSize() == 0 || strip.getLastEntry() != currElt)
				strip.addEntry(currElt);
		  } else {
		// currVert and nextVert are NOT on the common edge or in the neighboring
		// triangle
			if(nextOnVertex != -1){
			// nextVert is on vertex
			// go along the vertex star of nextVert until reach
		    // the neighbor of currElt and get connected description
			  v2.makeVertexStar(geom, geom.getElement(nextElt).m_data[nextOnVertex], nextElt);
			  PiVector eltStar_2 = v2.getElement();
			  int indCurr = eltStar_2.getIndexOf(currElt);
			  int indNbCurr=-1; int nbCurrElt=-1;
			  // When currElt is not in the star of nextVert, a neighbor of currElt that lies in
			  // the star becomes the starting point of the walk.
			  if (indCurr == -1) {
				PiVector neighbor = geom.getNeighbour(currElt);
				for (int j = 0; j < neighbor.getSize(); j++ ) {
				  indNbCurr = eltStar_2.getIndexOf(neighbor.m_data[j]);
				  if(indNbCurr != -1) {
				    nbCurrElt = eltStar_2.m_data[indNbCurr];
                    break;
				   }
				}
				if (nbCurrElt == -1) {
				  PsDebug.error("No neighbor has been found");
				  return;
				}
			  } else {
			    indNbCurr = indCurr;
				nbCurrElt=currElt;
		      }
			  // re-indexing
			  eltStar_2.shift(-indNbCurr);
			  int indNext = eltStar_2.getIndexOf(nextElt);
			//complement description
			  PiVector invStar_2 = PiVector.copyNew(eltStar_2);
			  invStar_2.invert();
			  invStar_2.shift(1);
			  int indInvNext = invStar_2.getIndexOf(nextElt);
			  PiVector star = eltStar_2;
			  if(indNext>indInvNext) {
			    star = invStar_2;
			    indNext=indInvNext;
			  }
			// add elements to the index array-strip
			  if(strip.getSize() == 0 || strip.getLastEntry() != currElt)
			  	strip.addEntry(currElt);
			  for(int j = 0; j < indNext; j++)
		        if(strip.getSize() == 0 || strip.getLastEntry() != star.m_data[j])
			      strip.addEntry(star.m_data[j]);
			} else {
			// neither currVert nor nextVert lie at vertex
			// Search for the common neighbor of two elements and add one of them
			  PiVector nbh_1 = geom.getNeighbour(currElt);
			  PiVector nbh_2 = geom.getNeighbour(nextElt);
			  int indNext = -1;
		      for(int j= 0; j< nbh_2.getSize(); j++) {
			    indNext = nbh_1.getIndexOf(nbh_2.m_data[j]);
				if(indNext != -1 && PwBary.makeBaryDescription(geom, nextVert, nbh_1.m_data[indNext], 1E-7))
				    break;
			  }
			  if(indNext == -1) {
				PsDebug.error("No neighbor has been found");
				return;
			  }
			  if(strip.getSize() == 0 || strip.getLastEntry() != currElt)
			    strip.addEntry(currElt);
			}
		  }
		}
	  }
	  // add the last one to the strip
	  if(strip.getSize() == 0 || strip.getLastEntry() != line.getVertexElemInd(pol.getLastEntry()))
		strip.addEntry(line.getVertexElemInd(pol.getLastEntry()));
	}

    /**
     *  Get the local indexes in bary description of the common part of two polygon
     */
	public PiVector getLocIndexOfCommonVertex(int indPol_1, int indPol_2) {
		// The result holds a local vertex position in indPol_1, then one in indPol_2. Each
		// position is 0 for the first vertex or size-1 for the last.
		PiVector indCommonVert = new PiVector(2);
		// Line neighbors are built on demand.
		if (m_neighbor == null)
			makeLineNeighbor();
		if (m_neighbor[indPol_1][0].contains(indPol_2)) {
			indCommonVert.m_data[0] = 0;
			indCommonVert.m_data[1] = m_neighbor[indPol_2][0].contains(indPol_1) ? 0 : m_baseComplex.getPolygon(indPol_2).getSize()-1;
		 } else {
			if (m_neighbor[indPol_1][1].contains(indPol_2)) {
				indCommonVert.m_data[0] = m_baseComplex.getPolygon(indPol_1).getSize()-1;
				indCommonVert.m_data[1] = m_neighbor[indPol_2][0].contains(indPol_1) ? 0 : m_baseComplex.getPolygon(indPol_2).getSize()-1;
			} else {
				PsDebug.message("Polygon " + indPol_1 + " and " + indPol_2 + " does not have a common vertex at");
				return null;
			}
		}
		return indCommonVert;
	}

	/** Building strip for the polygon set based on an input polygon set and the base complex
     * 	make a baryecentric strip
	 */
	public PiVector[] makeStrip(PgPolygonSetOnElementSet baseComplex) {
		int nop = baseComplex.getNumPolygons();
		PiVector[] strip = new PiVector[nop];
		PiVector.realloc(strip, nop,0);
		for (int i = 0; i < nop; i++)
			makeConnectedStripFromPath(m_baseComplex, strip[i], i);
		return strip;
	}

    // building strip for the base complex
	public PiVector[] makeStrip() {
		// This gives one element per segment, taken from the common barycentric description of its
		// two ends. A segment that fails only logs a warning and adds nothing, so a strip can be
		// shorter than size-1.
		int nop = m_baseComplex.getNumPolygons();
		PiVector[] strip = new PiVector[nop];
		PiVector.realloc(strip, nop,0);
		for(int i = 0; i < nop; i++){
		  PiVector pol = m_baseComplex.getPolygon(i);
		  int size = pol.getSize();
		  for (int j = 0; j < size-1; j++){
			    // The copies keep the stored vertex descriptions unchanged while a common element
			    // is sought.
			    PdBary start = (PdBary)(m_baseComplex.getVertexBary(pol.m_data[j])).clone();
			    PdBary end = (PdBary)(m_baseComplex.getVertexBary(pol.m_data[j+1])).clone();
			// make sure start is stored in PdBary barycentric form here
			    if(!makeCommonBarycenctricDescription(m_geom, start, end, 1E-8))
					PsDebug.warning("Does not succeed to make common barycentric");
				else strip[i].addEntry(start.m_elementInd);
		  }
		}
		return strip;
	}

}
