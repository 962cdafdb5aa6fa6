package brilaLio.geom;
import brilaLio.number.PuTransitionFunction;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PgPolygonSetOnElementSet;
import jvx.geom.PwBary;
import jvx.geom.PwGeodesic;
import jvx.project.PjWorkshop;

/**
 * Workshop holding a base complex of polygons on an element set, the neighbor lists at each
 * polygon end point and a strip built from the complex.
 */
public class PwBaseComplexParam extends PjWorkshop implements Runnable {
	
	protected PgPolygonSetOnElementSet m_baseComplex;
	
	protected PiVector[][] m_neighbor;
	
	protected PiVector[] m_strip;
	
	/**
	 * Shortest path from start to end inside a triangle run, found in the unfolding made by
	 * makeUnfoldedStripInDisco. Returns outpoly, or null on bad input or a degenerate run. If
	 * _2dPolygon is given, it receives the path in texture coordinates.
	 */
	public static PgPolygonOnElementSet getShortestInStrip(PgParamGeom geom, PuTransitionFunction[][] tranistion,PdBary start, int startelem, PdBary end ,int endelem, PiVector triangleRun, PgPolygonOnElementSet outpoly, PgPolygon _2dPolygon){
				
		if (geom == null){
			PsDebug.warning("Missing geometry.");
			return null;
		}

		if(geom.getDimOfElements()!=3){
			PsDebug.warning("No valid geometry.");
			return null;
		}
		
		if(start == null || end == null){
			PsDebug.warning("missing PdBary argument.");
			return null;
		}
		
		int noe = geom.getNumElements();
		
		if( endelem >= noe || startelem >= noe ||
			startelem <0 || endelem<0){
			PsDebug.warning("No valid start and/or end element," +
							"start="+startelem+",end="+endelem+".");
			return null;
		}
				
		// A given run is reused only if it begins at startelem and ends at endelem; otherwise a
		// connecting strip is computed.
		if(triangleRun == null || triangleRun.getSize() == 0 || 
		   triangleRun.m_data[0] != startelem || triangleRun.m_data[triangleRun.getSize()-1] != endelem){
		
			// construct strip:
			int[] strip = PwGeodesic.getConnectingStrip(geom, startelem, endelem);
			
			if(strip == null || strip.length == 0 ){
				PsDebug.error("Could not find a way at all.");
				return null;
			}
			triangleRun = new PiVector(strip);
		}

		PgElementSet unfolded = new PgElementSet(3);

		if(outpoly == null){
			outpoly = new PgPolygonOnElementSet(geom);
		}
		
		PiVector[] elem = geom.getElements();
		int runlength = triangleRun.getSize();
		PdVector[][] tex  = geom.getElementTextures();
	
		// Both points lie in one element, so the path is a straight segment whose 2D endpoints
		// come from that element's textures.
		if(runlength == 1){
			outpoly.setNumVertices(2);
			outpoly.setVertexBary(0,startelem,start);
			outpoly.setVertexBary(1,endelem,end);
			if(_2dPolygon != null){
				_2dPolygon.setNumVertices(2);
				PdVector[] vert = _2dPolygon.getVertices();
				start.getVertex(vert[0],tex[triangleRun.m_data[0]][0],tex[triangleRun.m_data[0]][1],tex[triangleRun.m_data[0]][2]);
				end.getVertex(vert[1],tex[triangleRun.m_data[0]][0],tex[triangleRun.m_data[0]][1],tex[triangleRun.m_data[0]][2]);
			}			
			return outpoly;
		}
	
		PiVector _index = new PiVector();
		PiVector left  = new PiVector();
		PiVector right = new PiVector();
		PdVector previous = new PdVector(2); previous.setSize(2);
		PdVector next = new PdVector(2); next.setSize(2);
		PdVector t2d = new PdVector(2); t2d.setSize(2);
		PdBary tempbary = new PdBary(3);tempbary.setSize(3);
		
		// cache of current unfolding step
		int  unoe = -1;
		
		PdVector[] uvert = null;
		PiVector[] uelem = null;
		
		PiVector vertexlist = null;
		
		PgElementSet unModified = new PgElementSet(3);
		
		// Vertex indices are local (0..2) and are mapped to global vertex indices below.
		int startVert = start.isOnVertex(1e-8);
		int endVert = end.isOnVertex(1e-8);
	
		if(startVert != -1){
			startVert = geom.getElement(startelem).m_data[startVert];
		}
		if(endVert != -1){
			endVert = geom.getElement(startelem).m_data[endVert];
		}
	
	
		// Trimming can shorten the run at both ends and can rewrite start and end as corner
		// barycentrics.
		endelem = findLastElementInStrip(end,endelem,triangleRun,elem);
		startelem = findFirstElementInStrip(start,startelem,triangleRun,elem);
			
		// Trimming may leave a single element, which again gives a straight segment.
		if(triangleRun.getSize() == 1){
			outpoly.setNumVertices(2);
			outpoly.setVertexBary(0,startelem,start);
			outpoly.setVertexBary(1,endelem,end);
			return outpoly;
		}
		
		// unfold the triangle run
		triangleRun = makeUnfoldedStripInDisco(geom,tranistion,triangleRun,unfolded,left,right);
		unModified = new PgElementSet(3);
		unModified.copy(unfolded);
		if(triangleRun == null)
			return null;
		
		// get the unfolding 
		uvert = unfolded.getVertices();
		unoe = unfolded.getNumElements();
		uelem = unfolded.getElements();
	
		// get the startpoint:
		start.getVertex(uvert[left.m_data[0]],uvert[uelem[0].m_data[0]],uvert[uelem[0].m_data[1]],uvert[uelem[0].m_data[2]]);

		// get the endpoint:
		end.getVertex(uvert[left.m_data[left.getSize()-1]],
					  uvert[uelem[unoe-1].m_data[0]],
					  uvert[uelem[unoe-1].m_data[1]],
					  uvert[uelem[unoe-1].m_data[2]]);
	
		// compute the shortest geodesic in the triangle run
		vertexlist = PwGeodesic.getShortestInUnfoldedTriangleRun(unfolded,left,right,vertexlist);
		
		// gather all vertices:
		outpoly.setGeometry(geom);
		
		PgPolygon check = new PgPolygon(3);
		check.setNumVertices(unoe+1);
		
		// Upper bound on the point count: start, one point per inner diagonal (unoe-1 of them) and
		// the end. With 4 unfolded triangles this gives 5 slots.
		PdVector[] vertex = new PdVector[unoe+1];
		PdVector.realloc(vertex,unoe+1,2);
		PdVector[] pos = unModified.getElementVertices(0);
		start.getVertex(vertex[0],pos[0],pos[1],pos[2]);
		check.setVertex(0,vertex[0]);
		
		_index.setSize(unoe+1);
		_index.m_data[0] = startelem;
		
		outpoly.setNumVertices(unoe+1);
		outpoly.setVertexBary(0,startelem,start);
		int numv = 1;
		
		// Diagonal 0 is the start apex, so crossings begin at diagonal 1.
		int diag = 1;
		int size = vertexlist.getSize();
		
		double diagLen,s;
		int index;
		boolean leftside;
		int locindex;
		int prevVertIndex = left.m_data[0];
		int thisVertIndex = -1;
		int diagvert = -1;
		for (int i = 1; i < size ; ++i) {
		
			index = vertexlist.m_data[i];
			
			// negative entries denote vertices on the right side
			if(index <0){
				index = -index;
				leftside = false;
			}else{
				leftside = true;
			}
			
			if(leftside){
				thisVertIndex = left.m_data[index];
			}else{
				thisVertIndex = right.m_data[index];
			}
			
			next.sub(uvert[thisVertIndex],uvert[prevVertIndex]);
			next.normalize();
			// create all points on diagonals between:
			while(diag<index){
				
				// intersect 
				previous.sub(uvert[left.m_data[diag]],uvert[right.m_data[diag]]);
			
				diagLen = previous.length();
				if(diagLen < 1.e-10){
					PsDebug.error("Geometry degenerated");
					return null;
				}
				previous.multScalar(1./diagLen);
				s = PuVectorGeom.intersectionOfLineAndLine(t2d,
													   uvert[right.m_data[diag]],previous,
													   uvert[prevVertIndex],next); // interval parameters (p+sa)
				// The direction was normalized, so dividing by the length turns s into a fraction
				// of the diagonal. A hit 0.5 along a diagonal of length 2 gives s = 0.25.
				s/=diagLen;
				
				locindex = -1;
				// The boundary vertex that changes between diagonals diag and diag+1 is the vertex
				// of uelem[diag] that is off diagonal diag. Its barycentric coordinate is 0.
				if(left.m_data[diag] != left.m_data[diag+1]){
					diagvert = left.m_data[diag+1];
				}else{
					diagvert = right.m_data[diag+1];
				}
				for(int i2 = 0; i2 < 3; ++i2){
					if(uelem[diag].m_data[i2] == diagvert){
						locindex = i2;
						break;
					}
				}
				
				// the bary
				tempbary.m_data[locindex]  = 0.;
				tempbary.m_data[(locindex+1)%3] = s;
				tempbary.m_data[(locindex+2)%3] = 1.-s;
				pos = unModified.getElementVertices(diag);
				
				// compute position 
				tempbary.getVertex(vertex[numv],pos[0],pos[1],pos[2]);
				
				// set to real geometrical space
				check.setVertex(numv,vertex[numv]);
				outpoly.setVertexBary(numv,triangleRun.m_data[diag],tempbary);
				
				_index.m_data[numv]= triangleRun.m_data[diag];

				++numv;
				
				++diag;
			}
			
			// we reached an index point
			if(leftside){
				// look for the last element with similar left index:
				while(index<unoe && left.m_data[index] == left.m_data[index+1]){
					++index;
				}
			}else{
				// look for the last element with similar right index:
				while(index<unoe && right.m_data[index] == right.m_data[index+1]){
					++index;
				}
			}
			// Clamped so uelem[index] stays within the unoe elements.
			if(index >= unoe)
				index = unoe-1;
				
			// correct for the last point on the diagonal: 
			diag = index+1;
	
			locindex = -1;
			for(int i2 = 0; i2 < 3; ++i2){
				if(uelem[index].m_data[i2] == thisVertIndex){
					locindex = i2;
					break;
				}
			}
			tempbary.copy(PdBary.TRIANGLE_VERTEX[locindex]);
			
			pos = unModified.getElementVertices(index);
			tempbary.getVertex(vertex[numv],pos[0],pos[1],pos[2]);
			
			// set to real geometrical space
			check.setVertex(numv,vertex[numv]);
			outpoly.setVertexBary(numv,triangleRun.m_data[index],tempbary);
			
			_index.m_data[numv]= triangleRun.m_data[index];

			++numv;
			
			// update prev. vertex index:
			prevVertIndex =thisVertIndex;
				
		}
		
		// The last point is replaced by the exact end, given in the end element.
		pos   = unfolded.getElementVertices(unfolded.getNumElements()-1);

		tempbary.getVertex(vertex[numv-1],pos[0],pos[1],pos[2]);
			// set to real geometrical space
		check.setVertex(numv-1,vertex[numv-1]);
		outpoly.setVertexBary(numv-1,endelem,end);
		
		_index.m_data[numv-1]= endelem;

		_index.setSize(numv);
		
		outpoly.setNumVertices(numv);
		check.setNumVertices(numv);
		
		if(_2dPolygon != null){
			_2dPolygon.copy(check);
		}
		
		return outpoly;
		
	}
	
	/** Unfolds a chain of triangles with integrating the transitiation. 
 		You have neighbor relation on a surface and apply the transition matrices along to
 		compute the positions of the unfolded triangles. The Geometry must be imbedded in 
 		some disco textures.*/
	public static PiVector makeUnfoldedStripInDisco(PgElementSet geom,PuTransitionFunction[][] g,
													PiVector run, PgElementSet unfolded,
													PiVector left, PiVector right){
		// the local disco:
		PdVector[][] disco = geom.getElementTextures();
		PiVector[] elem = geom.getElements();
		PiVector[] neighb = geom.getNeighbours();
		int noe = run.getSize();
		int nov = noe+2;
			
		if (left == null)
			left = new PiVector();
		if (right == null)
			right = new PiVector();
			
		left.setSize(noe+1);
		right.setSize(noe+1);
	
		int boundsize = 0;
	
		if(unfolded == null){
			unfolded = new PgElementSet(2);
		}
	    
	    unfolded.setDimOfVertices(2);
		PgElementSet u = new PgElementSet(3);
		u.setNumElements(noe);
		u.setNumVertices(3*noe);

		unfolded.setNumElements(noe);
		unfolded.setNumVertices(nov);
		unfolded.setDimOfElements(3);
		PdVector[] uvert = unfolded.getVertices();
		PiVector[] uelem = unfolded.getElements();
		
		// set the first element:
		int currentElem = run.m_data[0];
		for (int i = 0; i < 3; i++) {
		    unfolded.setVertex(i,disco[currentElem][i]);
		    u.setVertex(i,disco[currentElem][i]);
		}
		unfolded.setElement(0,0,1,2);
		u.setElement(0,0,1,2);
		
		unfolded.getElement(0).setName(currentElem+"");
	

		int index  = 1;
		int vindex = 3;
		int previousElem = -1;
		int localIndex = -1;
		int localOppIndex = -1;
		int previousAddedVertexInGeom = -1;
		PuTransitionFunction tmp = PuTransitionFunction.identity();
		for (int i = 1; i < noe; ++i) {
		    // retrieve element number
		    int prepreviousElem = previousElem;
		    previousElem = currentElem;
		    currentElem = run.m_data[i];
		
			// An element equal to the one two steps back means the run stepped back. Otherwise the
			// element is appended at position index.
			if(currentElem != prepreviousElem){
				
			    // we alter the triangle run here
			    run.m_data[index]=run. m_data[i];
	
					localIndex = -1;
					// we need to find where currentElem is in the neighborhood of previousElem
					int n = neighb[previousElem].getSize();
					for (int j = 0; j < n; ++j) { // check all circulating
					    if (neighb[previousElem].m_data[j] == currentElem) { // match found
							localIndex = j;
							localOppIndex  = geom.getOppVertexLocInd( previousElem, localIndex);
							}
					} // of j
			
					// check for correct neighbor
					if (localIndex < 0) {
					    // error found
					    PsDebug.error("triangle run not connected");
					    PsDebug.error("Element "+currentElem+" is not neighbor to "+previousElem);
					    return null;
					}
	
						// transform to coordinates of the first triangle:
						tmp.concatLeft(g[currentElem][localOppIndex]);
						uvert[vindex] = tmp.evalNew(disco[currentElem][localOppIndex]);
						// create triangle
						uelem[index].m_data[localOppIndex] = vindex;
						// The shared edge is taken from the previous triangle in reverse order,
						// which keeps the orientation of neighboring triangles consistent.
						uelem[index].m_data[ ( localOppIndex+1)%3] = uelem[index-1].m_data[ (localIndex+2)%3];
						uelem[index].m_data[ (localOppIndex+2)%3] = uelem[index-1].m_data[(localIndex+1)%3];
						
						unfolded.getElement(index).setName(currentElem+"");
						
						// prepare diagonal
						if(previousAddedVertexInGeom != -1){
							// check on which side the previously added vertex lies:
							if(previousAddedVertexInGeom == elem[currentElem].m_data[(localOppIndex+1)%3]){
								left. m_data[boundsize] = vindex-1;
								right.m_data[boundsize] = right.m_data[boundsize-1];
								++boundsize;
							}else{
								left. m_data[boundsize] = left.m_data[boundsize-1];
								right.m_data[boundsize] = vindex-1;
								++boundsize;
							}
						}else{
						    // The first step fills diagonal 0 (the apex, same vertex on both
						    // sides) and diagonal 1 (the first shared edge).
						    left. m_data[0] = uelem[index-1].m_data[localIndex];
						    right.m_data[0] = left.m_data[0];
						    left. m_data[1] = uelem[index-1].m_data[(localIndex+2)%3];
						    right.m_data[1] = uelem[index-1].m_data[(localIndex+1)%3];
						    boundsize = 2;
						}
								
						previousAddedVertexInGeom = elem[currentElem].m_data[localOppIndex];
						++index;
						++vindex;
					
			}else{
			    // the run steps back into the previous element: undo the last step
			    --index;
			    --vindex;
			    currentElem = prepreviousElem;
			    
			    // After undoing a step, the previous element and the last added vertex are
			    // recovered from the boundary entry that differs between the last two diagonals.
			    if(index-2 >=0){
			    	previousElem = run.m_data[index-2];
			    }else{
			    	previousElem = -1;
			    }
			    --boundsize;
			    
			    if(index >= 2){
					int tmpind;
					if(left.m_data[boundsize] == left.m_data[boundsize-1])
						tmpind =right.m_data[boundsize];
					else
						tmpind = left.m_data[boundsize];
					
						for(int l = 0; l < 3; ++l){
							if(uelem[index-1].m_data[l] == tmpind){
								tmpind= l;
								break;
							}
						}
					previousAddedVertexInGeom = elem[currentElem].m_data[tmpind];
				}else{
					previousAddedVertexInGeom = -1;
				}
			}
		}
		// add last vertex
		left.m_data[boundsize] = vindex-1;
		right.m_data[boundsize] = vindex-1;
		
		
		left.setSize(boundsize+1);
		right.setSize(boundsize+1);
		
		run.setSize(index);
		unfolded.setNumElements(index);
		unfolded.setNumVertices(vindex);
		
		u.setName("Unfolded unmodified");
	
		return run;
		
	}
	
	
	/** Tries to find the last element in the strip where start is lying relative
	to this triangle run.
	*/
	private static int findFirstElementInStrip(PdBary start,int startelem,PiVector trianglerun,PiVector[] elem){
		if(start == null || trianglerun == null){
			PsDebug.warning("missing argument.");
			return -1;
		}else{
			int len = trianglerun.getSize();
			if(len >1){
				int ind  = PwBary.liesOnVertex(start);
				if(ind != -1){
					int locind = ind;
					ind = elem[startelem].m_data[ind];	
					int prevlocind = -1;
					int index = 0;
					while(locind != -1 && index < len-1){
						++index;
						prevlocind = locind;
						locind = -1;
						for(int i2 = 0; i2 < 3; ++i2){
							if(elem[trianglerun.m_data[index]].m_data[i2] == ind){
								locind = i2;
								break;
							}
						}
					}
					if(locind == -1){
						--index;
						start.copy(PdBary.TRIANGLE_VERTEX[prevlocind]);
					}else{
						start.copy(PdBary.TRIANGLE_VERTEX[locind]);
					}
					
					startelem = trianglerun.m_data[index];
					for(int i = index;i<len;++i){
						trianglerun.m_data[i-index] = trianglerun.m_data[i];
					}
					trianglerun.setSize(len-index);
				}
			}
		}
		return startelem;	
	}
	
	/**
	 * Mirror of findFirstElementInStrip for the run end. Trailing elements holding the end vertex
	 * are cut off.
	 */
	private static int findLastElementInStrip(PdBary end,int endelem,PiVector trianglerun,PiVector[] elem){
		int len = 0;
		len = trianglerun.getSize();
		if(len>1){
			int ind  = PwBary.liesOnVertex(end);
			if(ind != -1){
				int locind = ind;
				ind = elem[endelem].m_data[ind];
				
				int prevlocind = -1;
				
				while(locind != -1 && len>1){
					--len;
					prevlocind = locind;
					locind = -1;
					for(int i2 = 0; i2 < 3; ++i2){
						if(elem[trianglerun.m_data[len-1]].m_data[i2] == ind){
							locind = i2;
							break;
						}
					}
				}
				if(locind == -1){
					++len;
					end.copy(PdBary.TRIANGLE_VERTEX[prevlocind]);
				}else{
					
					end.copy(PdBary.TRIANGLE_VERTEX[locind]);
				}
				endelem = trianglerun.m_data[len-1];
				trianglerun.setSize(len);
			}
		}
		return endelem;
	}
	

	
	/**
	 * For each polygon end point, builds the list of polygons meeting at that vertex, sorted with
	 * isRight and rotated so the polygon itself comes first. m_neighbor[p][0] belongs to the first
	 * end point and m_neighbor[p][1] to the last.
	 */
	public void makeNeighbor(){
		
		// adjacency structure: from vertex to polygon and local index:
		PiVector[] adjToVert;
		PiVector[] adjType;
	
		// temporary
		int currPol;
		int first;
		int it;
	
		int i;
		
		// get dynamic size:
		int nop = m_baseComplex.getNumPolygons();
		int nov = m_baseComplex.getNumVertices();
	
		// the polygon
		PiVector[] polygon = m_baseComplex.getPolygons();
		
		// allocate memory:
		if(m_neighbor == null)
			m_neighbor = new PiVector[nop][2];
		
		// make strip:
		m_strip = makeStrip(m_baseComplex);
	
		adjToVert = new PiVector[nov];
		adjType   =new PiVector[nov];
		PiVector.realloc(adjToVert,nov,0);
		PiVector.realloc(adjType,nov,0);
	
		// build adjacency structure:
		for (i = 0; i < nop; ++i){
			// Only the end points of the polygons are registered. adjType records whether it is
			// the first entry (0) or the last entry (size-1).
			adjToVert[polygon[i].m_data[0]].addEntry(i);
			adjType  [polygon[i].m_data[0]].addEntry(0);
			
			adjToVert[polygon[i].getLastEntry()].addEntry(i);
			adjType  [polygon[i].getLastEntry()].addEntry(polygon[i].getSize()-1);
		}
		// Check if I know already the geometry of a vertex
		boolean[] check = new boolean[nov]; 
	
		// Build Neighborhood structure:
		for (i = 0; i < nop; ++i){
			for(int endPoint : new int[]{0,polygon[i].getSize()-1}) {  // both end points of the polygon:
				currPol = polygon[i].m_data[endPoint];
				
				// Each vertex is processed once. Its sorted list is handed out to every polygon
				// that meets there.
				if(!check[currPol]){
					// get info about the neighborhood
					PiVector adjToStart = adjToVert[currPol];
					final int size = adjToStart.getSize();
					
					// use a Bubble sort: low amount of data;	 
					for (int end = size - 1; end > 0; --end) {
						for (first = 0; first < end; ++first) {
							int curr = adjToStart.m_data[first];
							int next = adjToStart.m_data[first + 1];
							if(!isRight(m_baseComplex,m_strip,curr,next,adjType[currPol].m_data[first],adjType[currPol].m_data[first+1])){
								int d = next;
								adjToStart.m_data[first + 1] = curr;
								adjToStart.m_data[first] = next;
								
								d = adjType[currPol].m_data[first+1];
								adjType[currPol].m_data[first+1]=adjType[currPol].m_data[first];
								adjType[currPol].m_data[first]=d;
							} // of if
						} // of first
					}//of end
						

					// sorted, get polygon i to the first position
					int shift = adjToStart.getIndexOf(i);
					adjToStart.shift(-shift);
					adjType[currPol].shift(-shift);
					
					m_neighbor[i][endPoint == 0 ? 0 : 1] = PiVector.copyNew(adjToStart);
					
					check[currPol] = true;
					// from the first polygon shift it out and write it to the other polygons neigh
					for (it = 1; it < size; ++it) {
						// After each shift the list starts with indPol, so every polygon receives
						// the same cyclic order beginning with itself.
						int indPol = adjToStart.m_data[1];
						adjToStart.shift(-1);    // write current to beginning  
						adjType[currPol].shift(-1);
							
						m_neighbor[indPol][adjType[currPol].m_data[0] == 0 ? 0 : 1] = PiVector.copyNew(adjToStart);
						
						check[polygon[indPol].m_data[adjType[currPol].m_data[0]]] = true;
					} // of it
				} // of check
			} // of endPoint
		} // of i 
	
	}
}
