package brilaLio.geom;

import brilaLio.modules.parameterizer.PmAntiSpiraler;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PgPolygonSetOnElementSet;
import jvx.geom.PgVertexStar;
import jvx.geom.PwBary;
import jvx.project.PjWorkshop;

public class PwBaseComplexParam extends PjWorkshop implements Runnable {

	//------------------------------------------------------------------------------
	// d a t a     m e m b e r s //
	//------------------------------------------------------------------------------
	
	// geometric data 
	protected PgParamGeom m_geom;					// parameterized geometry
	protected PgPolygonSetOnElementSet m_baseComplex;
	
	// connectivity data: for each polygon and each of its two endpoints the
	// polygons adjacent to that endpoint, ordered by angle around it.
	protected PiVector[][] m_neighbor;				// array for the line neighbors
	protected PiVector[] m_strip;					// array holding the "striping pattern"
	protected PiVector[] m_patch;     				// array of the patches of the base complex.
	protected PiVector[] m_vertPatch; 				// vertices per patch.
	protected boolean m_hasPatchConnectivity;		// true after calling makePatchConnectivity
	protected boolean[][] m_edgeOrientation;		// orientation of the edge in the patch.
	
	
	
	/**
	 * Make line neighbor.
	 * This method defines for each elements at each vertex of the elements an order
	 * of their neighbors around that vertex.
	 */
	public void makeLineNeighbor(){

		int nop = m_baseComplex.getNumPolygons();
		int nov = m_baseComplex.getNumVertices();
		PiVector[] polygon = m_baseComplex.getPolygons();
		PdVector[] vertex = m_baseComplex.getVertices();

		if (m_neighbor == null){
			m_neighbor = new PiVector[nop][2]; // one per endpoint of each polygon
		}
		// the striping pattern decides the order of two polygons which take the same angle
		if (m_strip == null)
			m_strip = makeStrip();
		
		if (!m_geom.hasVertexNormals())
			m_geom.makeVertexNormals();

		// adjacent polygons of each vertex and their type
		// (index of the vertex inside the adjacent polygon)
		PiVector[] adjToVert = new PiVector[nov];
		PiVector[] adjType = new PiVector[nov];
		// Each vertex gets an empty list so addEntry can be used right away.
		PiVector.realloc(adjToVert, nov,0);
		PiVector.realloc(adjType, nov, 0);
		
		for (int i=0; i<nop; i++) {
			adjToVert[polygon[i].m_data[0]].addEntry(i);
			adjType[polygon[i].m_data[0]].addEntry(0);
			// A polygon whose first and last vertex coincide is added twice to that vertex, once
			// per end.
			adjToVert[ polygon[i].getLastEntry() ].addEntry(i);
			adjType[ polygon[i].getLastEntry() ].addEntry(polygon[i].getSize()-1);
			
		}// fill out adjToVert and adjType with information of each adjacent poly	

		for(int i=0; i<nop; i++){

			int[] ends = new int[2]; ends[1] = polygon[i].getSize()-1;
			for (int j : ends) { // only the endpoints !
				
				int indx = polygon[i].m_data[j];
					
					PiVector adj = adjToVert[indx];			 // adjacent to endpoint
					PiVector adjT = adjType[indx];
					
					PdBary node = m_baseComplex.getVertexBary(indx);
					int onVertex = node.isOnVertex(1.e-7);
					
					int numAdj = adj.getSize();
					double[] alpha_s = new double[numAdj];
					
					// surface normal is taken to be the normal of the element
					// containing the endpoint, or the vertex normal if it lies on a vertex
					PdVector normal = m_geom.getElementNormal( m_baseComplex.getVertexElemInd(indx) );

					if(onVertex != -1){ // on vertex
						int geomIndx = m_geom.getElement( m_baseComplex.getVertexElemInd(indx) ).m_data[onVertex];
						normal = m_geom.getVertexNormal( geomIndx );
					}
					// Returning here leaves m_neighbor non-null but only partly filled.
					if( normal == null ){ 
						PsDebug.error("Missing vertex normal");
						return;
					}
					normal.normalize();

					// create vector for endpoint to adjacent vertices
					PdVector[] pvs = new PdVector[numAdj];
					PdVector[] dir_s = new PdVector[numAdj];
					for (int k=0; k<numAdj; k++){
						// The vertex next to the endpoint inside the adjacent polygon: index 1 if
						// that polygon starts here, otherwise the one before its last entry.
						int indxAdj = adjT.m_data[k] == 0 ? 1 : adjT.m_data[k] - 1;
						dir_s[k] = PdVector.subNew( vertex[polygon[adj.m_data[k]].m_data[indxAdj]], vertex[indx]);
						pvs[k] = new PdVector(3);
						PuVectorGeom.projectOntoPlane(pvs[k], dir_s[k], normal);
					}

					// dirEdge is the vector from the endpoint to its neighboring vertex on this polygon
					PdVector dirEdge = PdVector.subNew(vertex[polygon[i].m_data[j == 0 ? 1 : j - 1]], vertex[indx]);
					PuVectorGeom.projectOntoPlane(dirEdge, normal);
						
					for (int k=0; k<numAdj; k++){
							
						alpha_s[k] = PdVector.angleWithOrientation(dirEdge, pvs[k], normal);
							
						// Angles are mapped into [0, 2π), so sorting gives the order around the
						// normal starting at this polygon's own edge.
						if(alpha_s[k] < 0)	alpha_s[k] += 2*Math.PI;
					}

					// sort alphas and adjacent polygons according to alpha
					int[] index = new int[numAdj];

					PuMath.heapsort(numAdj, alpha_s, index);
					PiVector sorted = new PiVector(numAdj);
					PiVector tmp = new PiVector(numAdj);
					for (int k=0; k<numAdj; k++) {
						sorted.m_data[k] = adj.m_data[index[k]];
						tmp.m_data[k] = adjT.m_data[index[k]];
					}
					adjToVert[indx].copy(sorted);
					adjT.copy(tmp);

					// in case two alphas turn out to be identical, the order of the two
					// polygons is decided by the striping pattern.
						for( int k=0; k<numAdj; ++k){
							// the "current index" is k, and the next index is k+1%ending
							int currIndex = k; 
							// The index wraps, so the last and the first neighbor are compared as
							// well.
							int nextIndex = (k+1)%numAdj;
							
							// check if the alphas of next is the same as of current
							if(  Math.abs( alpha_s[ currIndex ] - alpha_s[ nextIndex ]) < 1.e-10 ){
								int curr = adj.m_data[ currIndex ];
								int next = adj.m_data[ nextIndex ];
								//tie goes to the striping pattern.
								if(!isRight( this.m_baseComplex, this.m_strip, curr, next, adjT.m_data[currIndex], adjT.m_data[nextIndex] ) ){
									// switch the polygon order
									int d = adj.m_data[ nextIndex ];
									adj.m_data[ nextIndex ] = adj.m_data[currIndex];
									adj.m_data[currIndex] = d;	
									
									// switch the vertex type
									d = adjT.m_data[nextIndex];
									adjT.m_data[nextIndex]  = adjT.m_data[currIndex];
									adjT.m_data[currIndex] = d;

								}
							}
						}// finish checking if the alphas of a pair of adjacent polygons are the same
				
				// adj is the shared list of this vertex and is sorted again whenever another
				// polygon ending here is visited. The copy keeps the order taken relative to this
				// polygon's own edge.
				m_neighbor[i][j == 0 ? 0 : 1] = PiVector.copyNew(adj);
				
			} // endpoints
		} // polygons
		
	}


	
	/**
	 * Considers the provided set of polygons and make all possible patches, 
	 * that is all connected sets of polygons that form a rectangular patch 
	 */
	public void makePatchConnectivity() {
		if( m_neighbor == null){
			this.makeLineNeighbor();
		}

		Vector<PiVector> p = new Vector<PiVector>();
		Vector<PiVector> pIndx = new Vector<PiVector>(); // vertices at the corners along each patch
		int nop = this.m_baseComplex.getNumPolygons();
		PiVector[] polygon = m_baseComplex.getPolygons();
		
		// Each end of each polygon starts at most one walk, so each patch is traced once.
		boolean[][] check = new boolean[nop][2];
		
		final int MAX_SIDE = 6;
		
		for(int i=0; i<nop; i++)
		{
			int[] endPoint = new int[2]; endPoint[1] = polygon[i].getSize()-1;
			for (int j=0; j< 2; j++){ // the two endpoints of the polygon

				// tmp collects the polygons around the patch starting at endpoint endPoint[j]
				PiVector tmp = new PiVector();
				// tmp1 collects the corner vertices of the patch
				PiVector tmp1 = new PiVector();
				
				// if have already traveled along this side don't do it again
				if( !check[i][j] )
				{
					// mark that this side has been used
					check[i][j] = true;
					
					int endVert = polygon[i].m_data[ endPoint[j] ];
					// From here endPoint[j] is the slot 0 or 1 in m_neighbor, no longer a local
					// vertex index.
					endPoint[j] = ( endPoint[j] == 0 ? 0 : 1) ;
					
					int s = i;
					// The polygon itself normally lies at angle zero and sorts to slot 0, so slot
					// 1 is the next polygon around endVert in increasing angle.
					int sn = m_neighbor[i][ endPoint[j] ].m_data[1]; // next neighbor around endVert
					
					// store side number
					tmp.addEntry(s);
					tmp1.addEntry(endVert);
					
					int count = 0;
					// The walk turns at each corner to the next polygon and stops on returning to
					// s or after MAX_SIDE steps. A boundary not closed by then is still stored,
					// with MAX_SIDE+1 polygons.
					while( (sn!=s)&&(count<MAX_SIDE)) // go along the array to the next corner
					{
						tmp.addEntry(sn);
						
						// find out whether endVert is the first or last vertex of sn
						int indx = polygon[sn].getIndexOf(endVert);
						if(indx == -1){
							PsDebug.error("Neighbor is not right"); return;
						}
												
						endVert = (indx==0? polygon[sn].getLastEntry() : polygon[sn].getFirstEntry() );
						// check[p][e] records that a walk has turned at end e of polygon p. The
						// walk leaves sn through its other end, so that end is marked and no later
						// walk starts there.
						check[sn][indx == 0 ? 1: 0] = true;
						sn = m_neighbor[sn][indx == 0 ? 1 : 0 ].m_data[1];
						
						count++;
						tmp1.addEntry(endVert);
						if(count>MAX_SIDE){
							PsDebug.warning("Non rectangular patch.");
						}
						if(count > (MAX_SIDE+1) ){
							PsDebug.error("Neighbor is not correct."); return;
						}
					}
					p.add(tmp);
					pIndx.add(tmp1);
				}
				
			}			
		}// polygons
		
		int numPatch = p.size();
		m_patch = new PiVector[numPatch];
		m_vertPatch = new PiVector[numPatch];
		// collect to arrays.
		for(int i=0; i<numPatch; i++){
			m_patch[i] = p.get(i);
			m_vertPatch[i] = pIndx.get(i);
			// Both lists are reversed together, so polygon j and corner vertex j stay paired.
			m_patch[i].invert(); m_vertPatch[i].invert(); 
		}
		
		
		// for each patch store the edge orientation, i.e. whether the edges
		// go in positive direction or the negative.
		// boolean = true, indicates that edge goes in positive direction
		// boolean = false, indicates that edge goes in negative direction
		m_edgeOrientation = new boolean[numPatch][];
		for (int i=0; i<numPatch; i++){
			
			int size = m_patch[i].getSize();
			m_edgeOrientation[i] = new boolean[size];
			
			for (int j=0; j<size; j++) {
				int c = m_patch[i].m_data[j];
				int cn = m_patch[i].m_data[(j+1)%size];
				
				// The orientation is stored at the index of cn: true when entry 1 of the result is
				// 0, read as cn starting at the corner shared with c. It stays false when no
				// common vertex is found.
				PiVector comonVert = this.getLocIndexOfCommonVertex(	c, cn);
				if( comonVert != null){
					if( comonVert.m_data[1] == 0){
						m_edgeOrientation[i][(j+1)%size] = true;
					}else{ 
						m_edgeOrientation[i][(j+1)%size] = false;
					}
				}
			}
		}
		
		this.m_hasPatchConnectivity = true;
		
	}



	// Traces the line on which texture coordinate constCoord equals niveau, starting in
	// the given element at the side opposite to vOpp, and continues it recursively
	// through the neighboring elements. Optionally records for each element the lines
	// that pass through it in polygonsPerElement.
	public static boolean traceParameterLine(
			PgParamGeom geom,
			PgPolygonOnElementSet poly, 
			int element,
			int		vOpp,
			int		constCoord, 
			double 	niveau, 
			boolean[][] elementDir,
			int endAtElement,
			int addAtIndex,
			PdVector[] polygonsPerElement
	){
		
		
		int v1 = (vOpp + 1) % 3;
		int v2 = (vOpp + 2) % 3;
		
		PdVector[][] tex = geom.getElementTextures();
		int v = -1; // the index of other vertex at the side where to search
		int newElement= -1;
		int vOppNew = -1;
		int thirdV = -1;
		
		// first, check whether the line runs through a vertex
		int locInd = -1;
		// Only vOpp and v1 are tested for lying exactly on the line.
		if( Math.abs( tex[element][vOpp].getEntry(constCoord) - niveau) < 1.e-8 ){
			locInd = vOpp;
		}else if( Math.abs( tex[element][v1].getEntry(constCoord) - niveau) < 1.e-8 ){
			locInd = v1;
		}
		if( locInd != -1 ){
			// the line ends at a branch point

			if( PuMath.modulo(geom.getCovering().getBranchType( geom.getElement(element).getEntry( locInd ) ) , geom.getCovering().getSymmetryOrder()) != 0 ){
				PdVector bary = new PdVector(3);
				bary.setEntry(locInd, 1);
				bary.setEntry((locInd +1)%3, 0);
				bary.setEntry((locInd +2)%3, 0);
				
				poly.setNumVertices( poly.getNumVertices()+1 );
				poly.setVertexBary( poly.getNumVertices() -1, new PdBary(element, bary.getEntry(0), bary.getEntry(1), bary.getEntry(2) ) );
				if( elementDir != null) elementDir[element][constCoord] = true;
				return true;
			}
		}

		
		// now check which edge the line crosses: the values at the two vertices
		// of the edge, relative to niveau, must have different signs.
		if( Math.signum((tex[element][vOpp].getEntry(constCoord) - niveau)*(tex[element][v1].getEntry(constCoord) - niveau)) <= 0){
			// crosses the edge between vOpp and v1
			v = v1; vOppNew = geom.getOppVertexLocInd(element, v2);
		  newElement = geom.getNeighbour(element).getEntry(v2);
		  thirdV = v2;
		}else if( Math.signum((tex[element][vOpp].getEntry(constCoord) - niveau)*(tex[element][v2].getEntry(constCoord) - niveau)) < 0){
			// crosses the edge between vOpp and v2
			v = v2; vOppNew = geom.getOppVertexLocInd(element, v1);
		  newElement = geom.getNeighbour(element).getEntry(v1);
		  thirdV = v1;
		}else return false;	// the line does not cross this element
		
		// find barycentric coordinates
		double val1 = tex[element][v].getEntry(constCoord) - niveau;
		double val2 = tex[element][vOpp].getEntry(constCoord) - niveau;
		// avoid negative fractions ...
		if(val1>0){
			double temp = val1;
			val1 = val2; val2 = temp;
			int tempInd = vOpp;
			vOpp = v; v = tempInd;
		}

		
		// Example: val1 = -0.2 at v and val2 = 0.6 at vOpp give t = 0.25, so the point is 0.75 v +
		// 0.25 vOpp, where the interpolated value 0.75*(-0.2) + 0.25*0.6 is 0, i.e. niveau.
		double t = -val1/( val2 - val1);
		PdBary bary = new PdBary(3);
		bary.setEntry(v, 1-t);
		bary.setEntry(vOpp, t);
		bary.setEntry(thirdV, 0);
		
		// set index to parent element
		bary.setElementInd(element);
		
		poly.setNumVertices( poly.getNumVertices() +1 );
		poly.setVertexBary( poly.getNumVertices() -1, bary);
		
		// stop when the end element is reached
		if( newElement == endAtElement ){
			
			// closing criterium
			 if( poly.getVertexBary( 0 ).getElementInd() == endAtElement ){
			
				// add last vertex close
				PdVector curPos = new PdVector(3);
				PdVector[] curEl = geom.getElementVertices(bary.getElementInd());
				bary.getVertex(curPos, curEl[0], curEl[1], curEl[2] );
				PdVector[] nextEl = geom.getElementVertices(newElement);
				PdBary lastV = new PdBary(3);
				PdBary.getBary(lastV, curPos, nextEl);
				lastV.setElementInd(newElement);
			
				poly.setNumVertices( poly.getNumVertices() +1 );
				poly.setVertexBary( poly.getNumVertices() -1, lastV);
			
				poly.setClosed(true);
			 }
			
			 
			return true;
		}
		
		// transform the niveau into the texture coordinates of the neighboring element
		int[] mutLocV = PmAntiSpiraler.getMutualVertex(geom, element, newElement);
		// The matching of the shared edge gives the number of quarter turns between the texture
		// charts of the two elements.
		int matching = geom.getCovering().getMatching(element , thirdV);
		PdVector coords = PdVector.copyNew( tex[element][ mutLocV[0] ] );
		PdVector newCoords = PdVector.copyNew( tex[ newElement ][ mutLocV[1] ] );
		// the texture coordinates of both elements are related by the matching rotation
		newCoords = PmAntiSpiraler.quarterRotationRight(newCoords, matching);
		// then we can find out what the gap is between the two covers.
		PdVector gap = PdVector.subNew(newCoords , coords);
		
		// Only entry constCoord of niveauNew is used afterwards; the other entry just carries gap.
		PdVector niveauNew = new PdVector(2);
		niveauNew.setEntry(constCoord, niveau);
		niveauNew.add(gap);
		niveauNew = PmAntiSpiraler.quarterRotationLeft(niveauNew, matching);
		// an odd matching swaps the coordinates
		if( PuMath.modulo(matching, 2) == 1 ){
			constCoord = ( constCoord == 1 ? 0 : 1);
		}


		// continue tracing the line
		boolean success = 
			traceParameterLine(geom, 
				poly, 
				newElement,
				vOppNew,
				constCoord, niveauNew.getEntry( constCoord ),
				elementDir,
				endAtElement,
				addAtIndex,
				polygonsPerElement
			);
		// Bookkeeping runs after the recursive call returns. Only elements of a trace that reached
		// a branch point or endAtElement get an entry, added from the far end back to the start.
		if( success ){
			// no per-element bookkeeping requested
			if( polygonsPerElement == null ) return true;
			
			// each entry is a triple (addAtIndex, constCoord, niveau);
			// do not add the same line twice to this element
			for( int j = 0; j < polygonsPerElement[ element ].getSize(); j+=3 ){
				// Entries are triples (addAtIndex, constCoord, niveau) stored as doubles and
				// compared exactly. polygonsPerElement[element] must be non-null for every element
				// crossed.
				double addedTimes = polygonsPerElement[ element ].getEntry( j );
				double coord = polygonsPerElement[ element ].getEntry( j+1);
				if( addedTimes == addAtIndex 
					&&  coord == constCoord )
					return true;
			}

			polygonsPerElement[element].addEntry( addAtIndex );
			polygonsPerElement[element].addEntry( constCoord );
			polygonsPerElement[element].addEntry( niveau );
		
			return true;
		}
		
		else return false;	
	}

	/**
	 * @see #traceParameterLine(PgParamGeom, PgPolygonOnElementSet, int, int, int, double, boolean[][], int, int, PdVector[]) traceParameterLine(geom, poly, elnr, vOpp, constC, niveau, elementDir, -1, -1, null);
	 */
	public static boolean traceParameterLine(
			PgParamGeom geom,
			PgPolygonOnElementSet poly, 
			int element,
			int		vOpp,
			int		constCoord, 
			double 	niveau, 
			boolean[][] elementDir	){
		return traceParameterLine(geom, poly, element, vOpp, constCoord, niveau, elementDir, -1 , -1, null);
		
	}
	/**
	 * @see #traceParameterLine(PgParamGeom, PgPolygonOnElementSet, int, int, int, double, boolean[][], int, int, PdVector[]) traceParameterLine(geom, poly, elnr, vOpp, constC, niveau, null, endAtElement, addAtIndex, polygonsPerElement);
	 */
	public static boolean traceParameterLine(
			PgParamGeom geom, PgPolygonOnElementSet poly, 
			int element, 
			int		vOpp,int		constCoord, 
			double 	niveau, int endAtElement, int addAtIndex, PdVector[] polygonsPerElement
			){
		
		return traceParameterLine(geom, poly, element, vOpp, constCoord, niveau, null, endAtElement, addAtIndex, polygonsPerElement);
	}

	
	// returns the index of the zero coordinate if the triangle barycentric
	// coordinates lie inside one of the edges, otherwise -1
	public static int isInsideEdge( PdBary v, double eps){
		// Exactly one near-zero coordinate means the point lies inside an edge; two mean a vertex
		// and none the interior, both giving -1. Example: (0.3, 0, 0.7) returns 1.
		int numZero =0; 	int numNonZero= 0; 	int indZero = -1;

		for(int i=0; i < 3; i++){
			if( Math.abs( v.m_data[i] ) < eps ){
				indZero = i; numZero++;
			}
			else 
				numNonZero++;
		}
		if(!(numZero == 1 && numNonZero ==2) ){
			indZero = -1;
		}
		return indZero;
			

	}
	
	/**
	 * Expresses node and nextNode with respect to a common element, if one can be found.
	 */
	public static boolean makeCommonBarycenctricDescription(PgElementSet geom, PdBary node, PdBary nextNode, double eps){
		
		if( geom == null ){
			PsDebug.error("Missing geometry");
			return false;
		}
		if( node == null || nextNode == null ){
			PsDebug.error("Missing barycentric information");
			return false;
		}
		if( node.m_elementInd == -1 || nextNode.m_elementInd == -1 ){
			PsDebug.error("Missing element index");
			return false;
		}
		
		if( node.m_elementInd == nextNode.m_elementInd ) return true;

		int nElt = node.m_elementInd;
		int nnElt = nextNode.m_elementInd;
		
		// same element, nothing to do
		if( nElt == nnElt) return true;
		
		// are we using triangles or quads?
		boolean isTriangle = true;
		// Elements of dimension 4 are treated as quads, any other as triangles.
		if( geom.getDimOfElements() == 4 ) isTriangle = false;
				
		// Check whether the node lies on a vertex or not?
		int nIndVert = node.isOnVertex(eps);
		int nnIndVert = nextNode.isOnVertex(eps);
		
		int indCommonElt = -1;
		boolean  bNode = false, bNextNode = false;
		
		// Node on a vertex: if nnElt lies in that vertex star, only node is re-expressed in nnElt.
		// Otherwise both nodes are moved into the first star element that also lies around the
		// next node.
		if( nIndVert != -1){ 
						
			int indVert = geom.getElement(nElt).m_data[ nIndVert ];
			
			PgVertexStar starNode = new PgVertexStar();
			starNode.makeVertexStar(geom, indVert, nElt);
			PiVector nodeEltStar = starNode.getElement();

			int indNextInStar = nodeEltStar.getIndexOf(nnElt);
			if(indNextInStar != -1){ // element of the next node lies in the star of the node's vertex
				if(isTriangle) 
					return PwBary.makeBaryDescription(geom, node, nnElt, eps);
				else
					return  makeBaryDescriptionQuad(geom,node,nnElt, eps);	
			}
			
			// Find neighbors of the next point:
			// either neighbors of its element or the star of its vertex
			PiVector neighborArray;
			
			if( nnIndVert == -1){ // not on a vertex
				neighborArray = geom.getNeighbour(nnElt);
			}
			else{ // on a vertex of nextElement
				int indNextVert = geom.getElement(nnElt).m_data[ nnIndVert ];
				PgVertexStar starNextNode = new PgVertexStar();
				starNextNode.makeVertexStar(geom, indNextVert, nnElt);
				neighborArray = starNextNode.getElement();
			}

			// find common element
			for (int i = 0; i < neighborArray.getSize(); i++) {
				
				indCommonElt = nodeEltStar.getIndexOf( neighborArray.m_data[i] );
				if( indCommonElt != -1) 
					break;
			}
			if(indCommonElt == -1) { 
				PsDebug.error("Cannot find a common element");
				return false;
			}
			
			// now make barycentric coordinates with respect to this common element
			if(isTriangle){
				bNode = PwBary.makeBaryDescription(geom, node, nodeEltStar.m_data[ indCommonElt ], eps);
				bNextNode = PwBary.makeBaryDescription(geom, nextNode, nodeEltStar.m_data[ indCommonElt ], eps);
			}
			else {
				bNode = makeBaryDescriptionQuad( geom,node,nodeEltStar.m_data[ indCommonElt ], eps );
				bNextNode = makeBaryDescriptionQuad( geom,nextNode,nodeEltStar.m_data[ indCommonElt ], eps );
			}
			
			if( bNode 
					&& bNextNode ) return true;
								
			return false;
		}
		else{ 
			// node is not on a vertex

			int nOnEdge = -1;			// if lies on an edge
			if(isTriangle)
				nOnEdge = isInsideEdge( node, eps );
			else
				nOnEdge = isInsideEdgeQuad( node, eps );
			
			// Node inside an edge: for an adjacent nnElt, node is tried in nnElt first and,
			// failing that, nextNode in nElt.
			if(nOnEdge != -1) { 
				PiVector neighborNode = geom.getNeighbour(nElt);
				
				indCommonElt = neighborNode.getIndexOf(nnElt);
				// first check:
				// if an adjacent element
				if( indCommonElt != -1){
					if(isTriangle){
						bNode = PwBary.makeBaryDescription(geom, node,nnElt, eps);
					if( !bNode ){
						bNode= true;
						bNextNode = PwBary.makeBaryDescription(geom, nextNode,nElt, eps);
						return bNextNode;
					}
				}
				else{
					bNode = makeBaryDescriptionQuad(geom, node,nnElt, eps);
					if( !bNode ){
						bNode= true;
						bNextNode = makeBaryDescriptionQuad(geom, nextNode,nElt, eps);
						return bNextNode;
					}
			}
			return bNode;
		}
				// ===================
				// second check:
				// find all the neighbors of next element if they coincide with the 
				// neighbors of the current element

				PiVector neighborArray;
				if( nnIndVert != -1){
					int indNextVert = geom.getElement(nnElt).m_data[ nnIndVert ];
					PgVertexStar starNextNode = new PgVertexStar();
					starNextNode.makeVertexStar(geom, indNextVert, nnElt);
					neighborArray = starNextNode.getElement();
				}
				else
					neighborArray = geom.getNeighbour(nnElt);
				
				// a neighbor element
				if( neighborArray.contains(nElt)){
					if(isTriangle)
					bNextNode = PwBary.makeBaryDescription(geom, nextNode, nElt, eps);
				else
					bNextNode = makeBaryDescriptionQuad(geom, nextNode,nElt, eps);
				return bNextNode;
				}
				
				// look for a common neighbor
				for (int i = 0; i < neighborArray.getSize(); i++) {
					indCommonElt = neighborNode.getIndexOf(neighborArray.m_data[i]);
					if( indCommonElt != -1){ // common neighbor
							if(isTriangle){
								bNode = PwBary.makeBaryDescription(geom, node, neighborNode.m_data[indCommonElt], eps );
								bNextNode = PwBary.makeBaryDescription(geom, nextNode, neighborNode.m_data[indCommonElt], eps );
							}
							else{
								bNode = makeBaryDescriptionQuad(geom, node, neighborNode.m_data[indCommonElt], eps );
								bNextNode = makeBaryDescriptionQuad(geom, nextNode, neighborNode.m_data[indCommonElt], eps );
							}
							if( bNode 
									&& bNextNode ){
								if( bNode 
										&& bNextNode ) return true;
											
								return false;
							}
					}
				}
				
				if( bNode 
					&& bNextNode ) return true;
								
				return false;
			}
  
		// node lies inside its element: express the next node in that element
		if(isTriangle)
			return PwBary.makeBaryDescription(geom, nextNode, nElt, eps);
		else
			return makeBaryDescriptionQuad(geom, nextNode,nElt, eps);
		}
	}
	

	// Check whether the barycentric type of the specified vertex lies on one of the edges of the current element (quad)
	public static int isInsideEdgeQuad( PdBary node, double eps){
		
		// First requires isOnEdge with a fixed 1.e-10, then returns the first i whose coordinate
		// is within eps of zero while coordinate i+1 exceeds eps.
		if(node.isOnEdge(1.e-10) == -1) return -1;
		
		
		for(int i=0; i < 4; i++){
			if(node.m_data[i] <= eps
					&&
				node.m_data[i] >= -eps	
					){
				if(node.m_data[(i+1)%4] > eps)
						return i;
				}
		}
	return -1;
}//isInsideEdgeQuad
	
	
   
}
