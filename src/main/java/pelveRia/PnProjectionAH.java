/*
 * Maps the vertices of one triangulated surface onto another, storing each result as barycentric
 * coordinates in a triangle of the target. There are three entry points. The first two project
 * each vertex to the nearest point on the target. The third first fixes boundary vertices onto
 * matched boundary polygons of the target. It then spreads outward from a start vertex over mesh
 * neighbours, so that each new vertex is found by walking across target triangles from its
 * neighbour's triangle. The polygon helpers at the end work with 2-entry barycentrics whose
 * element index is an edge index of the polygon.
 */
package pelveRia;

import dev.geom.PuElementSetIterator;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPointSetOnElementSet;
import jvx.geom.PgPointSetOnPolygon;
import jvx.geom.PgVertexStar;
import jvx.geom.PwBary;
import jvx.geom.PwBoundary;

public class PnProjectionAH {
	/**
	 * Lifts each 2-entry edge barycentric into a 3-entry barycentric of the target triangle that
	 * owns that boundary edge, writing into bary3d at the polygon's global vertex index. The two
	 * edge vertices sit at the local indices after the opposite vertex, for example opp 0 gives
	 * v1Ind 1 and v0Ind 2. They are swapped when the edge's start vertex is not at v0Ind, so that
	 * bary2d weight 0 always goes to the start vertex. The opposite corner gets weight 0.
	 */
	public static void convertFromBoundaryToElementSet(PgBndPolygon domain, PdBary[] bary2d, PgBndPolygon polyIn, PdBary[] bary3d){
		int i,iv,edgeInd, startVertex, elemInd, v1Ind,v0Ind;
		// The last polygon vertex is not visited, following the closing-vertex convention used by
		// projectPolygonOntoPolygon.
		int polyLen=polyIn.getNumVertices()-1;
		int[] vertInd=polyIn.getVertexInd().m_data;
		int[] targetVertInd=domain.getVertexInd().m_data;
		int[] targetElemInd=domain.getElementInd().m_data;
		int[] targetEdgeInd=domain.getNeighbourLocInd().m_data;
		PgElementSet target = (PgElementSet)domain.getGeometry();
		PiVector[] elements=target.getElements();
		int[] element;
		int oppVertLocInd,tmp;

		for (i=0;i<polyLen;i++){
			iv = vertInd[i];
			if (bary3d[iv]==null){
				bary3d[iv]=new PdBary(3); 
			}else if (bary3d[iv].getSize()!=3){
				bary3d[iv].setSize(3); 
			}
			edgeInd = bary2d[i].m_elementInd;
			startVertex=targetVertInd[edgeInd];
			elemInd = targetElemInd[edgeInd];
			oppVertLocInd=targetEdgeInd[edgeInd];
			v1Ind=(oppVertLocInd+1)%3;
			v0Ind=(v1Ind+1)%3;
			element=elements[elemInd].m_data;
			if (startVertex!=element[v0Ind]){
				tmp=v0Ind;
				v0Ind=v1Ind;
				v1Ind=tmp;
			}
			bary3d[iv].setElementInd(elemInd);
			bary3d[iv].m_data[v0Ind]=bary2d[i].m_data[0];
			bary3d[iv].m_data[v1Ind]=bary2d[i].m_data[1];
			bary3d[iv].m_data[oppVertLocInd]=0;
		}
	}
	
	/**
	 * Nearest-point projection for every vertex, with no normal walk and no boundary handling.
	 * After projecting, it hands the same vertex object and the new bary to PwBary.getVertex.
	 */
	public static PdBary[] projectSurface(PgPointSet geom, PgElementSet domain){
		PdBary[] bary = new PdBary[geom.getNumVertices()];
		PdVector vertex;
		for (int v=0;v<bary.length; v++){
			vertex = geom.getVertex(v);
			bary[v] = new PdBary(3);
			PwBary.projectOntoElementSet(domain, vertex, bary[v]);
			PwBary.getVertex(vertex, domain, bary[v]);
		}
		return bary;
	}
	
/**
This routine maps vertices of a surface onto a triangulated domain surface piecewise linearly.
**/
	public static PdBary[] projectSurface(PgElementSet geom, PgElementSet target, boolean forceBoundaries) {
		int numV = geom.getNumVertices();
		
		PdBary[] bary = new PdBary[numV];
		
		PdBary bary2D=new PdBary(2);
		
		// When boundaries are forced, the boundary vertices of geom are overwritten in place with
		// their projected positions on a domain boundary polygon before the general projection
		// below. Returns null if the domain has no boundary.
		if (forceBoundaries){
			PwBoundary.makeBoundary(geom);
			PwBoundary.makeBoundary(target);
			
			PgBndPolygon[] bnd = geom.getBoundaries();
			PgBndPolygon[] domainBnd = target.getBoundaries();
			
			for (int bndInd = 0; bndInd<bnd.length; bndInd++) {
				bnd[bndInd].setClosed(true);
			}
			if (domainBnd.length==0)  {
				PsDebug.warning("Domain has no boundaries.");
				return null;
			}
			
			
			for (int bndInd = 0; bndInd<bnd.length; bndInd++) { // do this for all boundary elements
				double minDist=Double.MAX_VALUE, d;
				int targetPolygon=-1;
				// Step 1: map boundaries onto each other
				for (int i = 0; i<domainBnd.length; i++){ // search which polygon we hit
					// FIXME I'm just projecting the first point, improve!
					d = projectOntoPolygon(bnd[bndInd].getVertex(0), domainBnd[i], bary2D);
					if (d<minDist){
						minDist=d;
						targetPolygon=i;
						
					}
				}
				int polyLen=bnd[bndInd].getNumVertices()-1;
				PdBary[] bary2DArr=PdBary.realloc(null, polyLen, 2); 
				projectPolygonOntoPolygon(bnd[bndInd], domainBnd[targetPolygon], bary2DArr);
				// now we convert the found vertex positions to 3D using the domain surface.
				PiVector vertInd = bnd[bndInd].getVertexInd();
				int v, vInd;
				for (v = 0 ; v<polyLen; v++){
					vInd=vertInd.m_data[v];
					// Writes the edge-interpolated point straight into the geom vertex, moving it
					// onto the domain boundary.
					getVertex(geom.getVertex(vInd), bary2DArr[v], domainBnd[targetPolygon]);
				}
				
			} 
		}
		
		
		for (int v=0;v<numV; v++){
			PdVector vertex = geom.getVertex(v);
			bary[v] = new PdBary(3);
			PwBary.projectOntoElementSet(target, vertex, bary[v]);
		}
		return bary;
	}

	

	/**
	 * Returns one point set per geom boundary when mapBoundaries is set, otherwise null. The
	 * returned bary array is registered with surfacePoints, so it is filled in place. The
	 * propagation below treats an element index of -1 as "not yet projected". Vertices with a
	 * known index are skipped, and the boundary vertices set by convertFromBoundaryToElementSet
	 * therefore stay where they were fixed.
	 */
	public static PgPointSetOnPolygon[] projectSurface(PgElementSet geom, PgPointSetOnElementSet surfacePoints, PgElementSet target, PgElementSet source, boolean mapBoundaries, int startVertexInd, boolean ignoreOutside) {
		boolean clearAllTags=true;
		int i, iv, tag=0;
		int noe = geom.getNumElements();
		int nov = geom.getNumVertices();
		PiVector elements[] = geom.getElements();
		PdBary bary[] = PdBary.realloc(null, nov, 3);

		surfacePoints.setVertexBary(bary);
		
		for (i=0;i<noe;i++){	
			elements[i].clearTag(tag);
		}
		PdVector[] v = geom.getVertices();

		for (i=0;i<nov;i++){
			v[i].clearTag(tag);
		}

		PgPointSetOnPolygon[] boundaryPoint=null;
		
		if (mapBoundaries){
			boundaryPoint=projectBoundaries(geom, target);
			PgBndPolygon[] bnd = geom.getBoundaries();
			int polyLen, numBnd;
			numBnd=bnd.length;
			int[] vertInd;
			for (int bndInd = 0 ; bndInd<numBnd; bndInd++ ){
				PgPointSetOnPolygon boundaryPoints=boundaryPoint[bndInd];
				// Entries stay null when the target has no boundary, because projectBoundaries
				// then skips every loop pass.
				if (boundaryPoints==null) continue;
				PgBndPolygon poly=bnd[bndInd];
				PiVector vertInd1=poly.getVertexInd();
				convertFromBoundaryToElementSet((PgBndPolygon)boundaryPoints.getGeometry(), boundaryPoints.getVertexBary(), poly, bary);
				polyLen=poly.getNumVertices()-1;
				vertInd=vertInd1.m_data;
				for (i=0;i<polyLen;i++){
					iv=vertInd[i];
					PdVector vertex = v[iv];
					vertex.setTag(0);
				}
			}
		}

		if (startVertexInd<0){
			startVertexInd=0;
		}
		// The start vertex's position is saved so it can be put back after the traversal.
		PdVector startVertex=PdVector.copyNew(v[startVertexInd]);
		PuElementSetIterator it = new PuElementSetIterator(geom,0);
		it.init(startVertexInd,2);
		PdVector vertex;
		PdVector vertexNormal;

		// Only the start vertex is seeded by nearest-point projection. Every other vertex gets its
		// triangle by walking from an already projected neighbour.
		PwBary.projectOntoElementSet(target	, geom.getVertex(startVertexInd), bary[startVertexInd]);
		while (it.hasNext()){
			int v0=it.getNext();
			
			int v1, n;
			PiVector succ;
			int startElem=-1;
			startElem=bary[v0].m_elementInd;
			// A vertex whose own projection failed cannot seed its neighbours.
			if (startElem==-1) continue;
			if (v0==116) v0+=0;
			succ=it.getSuccessors();
			v[v0].clearTag(1);
			for (n=0;n<succ.getSize();n++){
				v1=succ.getEntry(n);
				if (v1==374) v0+=0;
				if (bary[v1].m_elementInd==-1){
					vertex=geom.getVertex(v1);
					// Vertex normals are used for ray casting only when a source surface is given.
					// Otherwise the walk uses plain orthogonal projection per triangle.
					if (source != null)
						vertexNormal = geom.getVertexNormal(v1);
					else
						vertexNormal = null;
				 
					boolean result = projectVertexOntoElementSet(target, vertex, vertexNormal, startElem, bary[v1], ignoreOutside);
					if (!result){
						// Blocking the edge stops the iterator from advancing through a neighbour
						// that fell off the target.
						it.blockEdge(n);
					}
				}
			}
		}
		v[startVertexInd].copy(startVertex);

		// Re-projects the start vertex with the normal-guided walk, starting from the triangle
		// found by the first nearest-point projection.
		boolean outside=projectVertexOntoElementSet(target	, v[startVertexInd], geom.getVertexNormal(startVertexInd), bary[startVertexInd].m_elementInd, 
				bary[startVertexInd], ignoreOutside);
		if (outside){
			v[startVertexInd].copy(startVertex);
		}	
		return boundaryPoint;
	}
	
	
	/**
	 * Pairs each geom boundary with the target boundary whose centre of gravity is nearest, then
	 * projects the boundary's vertices onto that polygon. If the target has no boundary, numBnd
	 * becomes 0 and the returned array (still of the original length) holds only nulls.
	 */
	private static PgPointSetOnPolygon[] projectBoundaries(PgElementSet geom, PgElementSet target) {
		boolean  bDebug=true;
		PwBoundary.makeBoundary(geom);
		PgBndPolygon[] bnd = geom.getBoundaries();
		int numBnd = bnd.length, bndInd, i;
		PdVector[] bndCenter=new PdVector[numBnd];
		PgPointSetOnPolygon[] boundaryPoints=new PgPointSetOnPolygon[numBnd];
		double d;
		
		PwBoundary.makeBoundary(target);
		PgBndPolygon[] domainBnd = target.getBoundaries();
		PdVector[] domainBndCenter=new PdVector[domainBnd.length];


		for (i=0; i<domainBnd.length;i++){
			domainBndCenter[i]=domainBnd[i].getCenterOfGravity();
		}


		for (bndInd = 0; bndInd<numBnd; bndInd++) {
			bnd[bndInd].setClosed(true);
		}
		if (domainBnd.length==0)  {
			PsDebug.warning("Domain has no boundaries.");
			numBnd=0;
		}

		for (bndInd = 0; bndInd<numBnd; bndInd++) { // do this for all boundary elements
			PgBndPolygon poly = bnd[bndInd];
			bndCenter[bndInd]=poly.getCenterOfGravity();

			// Step 1: map boundaries onto each other
			d=Double.MAX_VALUE;
			double dmin=Double.MAX_VALUE;
			int targetPolyInd=-1;
			// find polygon with closest center of gravity
			for (i = 0; i<domainBnd.length; i++){ // search which polygon we hit
				d=bndCenter[bndInd].dist(domainBndCenter[i]);
				if (d<dmin){
					dmin=d;
					targetPolyInd=i;
				}
			}
			System.out.println("projecting "+bndInd+" onto "+targetPolyInd);
			// map points
			int polyLen=poly.getNumVertices()-1;
			PdBary[] bary2d=PdBary.realloc(null, polyLen, 2); 
			PgBndPolygon targetPoly=domainBnd[targetPolyInd];
			boundaryPoints[bndInd]=new PgPointSetOnPolygon(targetPoly);
			projectPolygonOntoPolygon(poly, targetPoly, bary2d);
			
			boundaryPoints[bndInd].setNumVertices(bary2d.length);
			boundaryPoints[bndInd].setVertexBary(bary2d);
		} 
		return boundaryPoints;
	}

	
	/**
	 * If a usable vertex normal exists, it first moves vertex along that normal onto the
	 * triangle's plane (ray–plane intersection: pn is the signed offset along the element normal,
	 * divided by the cosine term). It then projects to barycentrics and clamps them onto the
	 * triangle when they fall outside. This modifies vertex, so callers pass a copy. It returns
	 * whether the unclamped point lay inside.
	 */
	private static boolean projectVertexOntoElement(PgElementSet target, PdVector vertex, PdVector vertexNormal, int elemInd, PdBary outBary){
		int j, dim;
		double pn, div;
		PdVector v0, elementNormal = target.getElementNormal(elemInd);

		
		if ((vertexNormal != null)
				&& (Math.abs(vertexNormal.dot(elementNormal)) > 1e-10)) {

			v0 = target.getVertex(target.getElement(elemInd).m_data[0]);
			pn = 0;
			dim = vertex.getSize();
			for (j = 0; j < dim; j++) {
				pn += (vertex.m_data[j] - v0.m_data[j]) * elementNormal.m_data[j];
			}
			div = elementNormal.dot(vertexNormal);
			if (Math.abs(div)>1e-10){
				vertex.blendBase(vertex, -pn / div, vertexNormal);
			}
		}
		
		PwBary.projectOntoElement(target, elemInd, vertex, outBary);
		boolean done = outBary.isInside();
		if (!done)
			projectToInside(target, outBary);
		return done;		// done: the vertex lies inside the triangle
		
	}
	
	
	/**
	 * Clamps a barycentric that has at least one negative entry; callers invoke it only after
	 * isInside failed, since with no negative entry the first loop would index -1. neg1 is the
	 * highest index with a negative weight and neg2 the next lower one, or -1. For example, (-0.2,
	 * -0.1, 1.3) gives neg1 1 and neg2 0.
	 */
	public static void projectToInside(PgElementSet target, PdBary inOutBary){
		int i;
		for (i=2; inOutBary.m_data[i]>=0; i--){};
		int neg1=i;

		for (i=i-1; i!=-1 && inOutBary.m_data[i]>=0; i--){};
		int neg2=i;

		PwBary.projectOntoElementEdge(target, inOutBary, neg1);
		inOutBary.projectToInside();
		// position lies on vertex now, so we can project twice on the edge, so the opposite side
		// is sure to be projected.
		int vert=PwBary.liesOnVertex(inOutBary);
		// The second edge projection is needed only when two weights were negative and the first
		// clamp left the point on the third corner.
		if (neg2!=-1 && vert!=-1 && vert!=neg1 && vert!=neg2){
			PwBary.projectOntoElementEdge(target, inOutBary, neg2);
			inOutBary.projectToInside();
		}

	}
	
	/**
(vertex, vertexNormal) draws a ray. We intersect this ray with the starting element and proceed 
to neighbouring triangles as long as the intersection lies on an edge or a vertex of the current triangle. 
Returns false if the walk reaches the boundary of the target surface.
*/
	public static boolean projectVertexOntoElementSet(PgElementSet target, PdVector vertex, PdVector vertexNormal,
			int elemInd, PdBary outBary, boolean ignoreOutside) {
		// Each step makes one of three moves. It projects into the current triangle. If the
		// clamped result lies on an edge, it crosses to that edge's neighbour. If the result lies
		// on a corner, it tries every triangle around that corner. The walk stops when it steps
		// back to the previous triangle, when the next triangle bends by 90 degrees or more
		// (normal dot product below 1e-10), or after 200 steps.
		boolean  bDebug=true, done, didProject;
		int maxStep=200;
		int nextElemInd, i, edgeInd, initialElem, numStarElements;
		PiVector elements[] = target.getElements();
		PiVector neighbour[] = target.getNeighbours();
		PdVector elementNormal[] = target.getElementNormals();
		double dihedral;
		done = false;
		initialElem = elemInd;
		PgVertexStar star = new PgVertexStar();
		int[] elem;
		int[] ie;
		int step;
		int prevElemInd=-1;
		int vertInd;
		boolean liesOnEdge;
		boolean hitBoundary = false;
		int onVertex, onEdge;
		PiVector vertexLocInd;
		PdBary bary = new PdBary(3);
		boolean alwaysLiesOnCenterVertex;
		boolean liesOnCenterVertex, liesOnOppositeEdge;

		didProject = false;
		PdVector vertexCopy=new PdVector(3);
		for (step = 0; (step < maxStep) && !done; step++) {
			if (elemInd == -1) {
				hitBoundary = true;
				break;
			}
			// didProject is set when the vertex-star search already left a valid clamped bary for
			// the new element in outBary, so that projection is not repeated.
			if (!didProject){
				vertexCopy.copy(vertex);
				done=projectVertexOntoElement(target, vertexCopy, vertexNormal, elemInd,
						outBary);
				if (done) {
					break;
				}
			}
			didProject=false;
			edgeInd = PwBary.liesOnEdge(outBary);
			if (edgeInd == -1) {
				vertInd = PwBary.liesOnVertex(outBary);
				if (vertInd==-1){
					PsDebug.error("we should never get here!");
				}
				elem = elements[elemInd].m_data;
				star.makeVertexStar(target, elem[vertInd], elemInd);
				vertexLocInd = star.getVertexLocInd();
				ie = star.getElement().m_data;
				nextElemInd = -1;
				liesOnEdge = false;
				alwaysLiesOnCenterVertex = true;
				numStarElements=star.getSize();
				for (i = 0; i < numStarElements; i++) {
					int iei;
					iei = ie[i];
					if (iei == elemInd)
						continue;
					vertexCopy.copy(vertex);
					done = projectVertexOntoElement(target, vertexCopy, vertexNormal,
							iei, bary);
					if (done) {
						outBary.copy(bary);
						break;
					} else { // vertex lies on edge or outside element
						onVertex = PwBary.liesOnVertex(bary);
						// A clamp back onto the star's centre vertex gives no direction, so that
						// triangle is ignored.
						liesOnCenterVertex = (onVertex == vertexLocInd.m_data[i]);
						if (liesOnCenterVertex) {
							continue;
						}
						alwaysLiesOnCenterVertex = false;
						onEdge = PwBary.liesOnEdge(bary);
						liesOnOppositeEdge = onEdge == vertexLocInd.m_data[i];
						// Landing on the edge opposite the centre, or on another corner, is a
						// clear exit from the star. The first triangle that merely lands on an
						// edge is kept only as a fallback.
						if (liesOnOppositeEdge || (onVertex != -1 && (!liesOnCenterVertex))) {
							nextElemInd = iei;
							outBary.copy(bary);
							break;
						}

						if (!liesOnEdge) { // nextElemInd not yet set
							nextElemInd = iei;
							outBary.copy(bary);
							liesOnEdge = true;
						}
					}
				}
				if (alwaysLiesOnCenterVertex) {
					// an open vertex star means the boundary was reached
					hitBoundary = !star.isClosed();
				}
				if (done || alwaysLiesOnCenterVertex
						|| (liesOnEdge && nextElemInd == prevElemInd)) {
					break;
				} else {
					prevElemInd = elemInd;
					elemInd = nextElemInd;
					didProject = true;
					continue;
				}
			} else { // we lie on an edge, now go to the neighbour.
				nextElemInd = neighbour[elemInd].m_data[edgeInd];
				if ((hitBoundary = (nextElemInd == -1))||(prevElemInd == nextElemInd)) {
					break;
				}
				// I'm only taking these cases, when the two elements pass normal comparison.
				dihedral = elementNormal[nextElemInd].dot(elementNormal[elemInd]);
				if (dihedral < 1e-10) {
					break;
				}
				prevElemInd=elemInd;
				elemInd = nextElemInd;
			}
		}
		boolean result=true;
		// Exhausting the steps falls back to nearest-point projection, but the result still counts
		// as success.
		if (step == maxStep) {
			PsDebug.warning("too many iterations, elemInd = " + initialElem);
			PwBary.projectOntoElementSet(target, vertex, outBary);
		} else if (hitBoundary) {
			// projectVertex either lies close to boundary, or it's really outside.
			if (ignoreOutside){
				// With ignoreOutside, an element index of -1 marks the vertex as unprojected,
				// which the caller's propagation relies on.
				outBary.set(-1, 0, 0, 0);
			}else{
				PwBary.projectOntoElementSet(target, vertex, outBary);				
			}
			result=false;
		}
		if (!ignoreOutside && (outBary.m_elementInd == -1)) {
			PsDebug.warning("wrong output");
			result=false;
		}
		return result;
	}
	
	public static void projectPolygonOntoPolygon(PgPolygon polygon, PgPolygon domain, PdBary[] bary){
		// Only the closing vertex of the polygon is skipped, so bary must hold numVertices-1
		// entries.
		int v, numV=polygon.getNumVertices()-1; // no point on closing edge!
		PdVector vertex;
		for (v=0; v<numV; v++){
			vertex=polygon.getVertex(v);
			projectOntoPolygon(vertex, domain, bary[v]);
		}
	}
	
	
	/** Return value is the squared distance.*/
	public static double projectOntoPolygon(PdVector vertex, PgPolygon polygon, PdBary bary2D){
		int e, ne;
		int numE=polygon.getNumEdges();
		int numV=polygon.getNumVertices();
		double d;
		double minDist=Double.MAX_VALUE;
		PdVector v0, v1, point;
		PdBary bary=new PdBary(2);
		point=new PdVector(3);
		for (e=0; e<numE; e++){
			// loop through all edges
			ne=(e+1)%numV;
			v0=polygon.getVertex(e);
			v1=polygon.getVertex(ne);
			PdBary.getBary(bary, vertex, v0, v1);
			bary.projectToInside();
			getVertex(point, bary, v0, v1);
			d=point.sqrDist(vertex);
			if (d <minDist){
				minDist=d;
				bary2D.copy(bary);
				bary2D.setElementInd(e);
			} // no else, leave bary2D unchanged.
		}
		return minDist;
	}
	
	public static void getVertex(PdVector p, PdBary bary, PdVector v0, PdVector v1){
		int i;
		// Only the dimension of v0 is used, so p must have at least that many entries.
		int dim=v0.getSize();
		double[] b = bary.m_data;
		for (i=0; i<dim; i++){
			p.m_data[i]=b[0]*v0.m_data[i]+b[1]*v1.m_data[i];
		}
	}
	
	/**
	 * The edge endpoints are taken by the same mod-numVertices rule as in projectOntoPolygon, so a
	 * bary from there maps back to its point on the segment.
	 */
	public static void getVertex(PdVector p, PdBary bary, PgPolygon polygon){
		int edgeInd = bary.getElementInd();
		int polyLen=polygon.getNumVertices();
		getVertex(p,bary,polygon.getVertex(edgeInd), polygon.getVertex((edgeInd+1)%polyLen));
	}
}
