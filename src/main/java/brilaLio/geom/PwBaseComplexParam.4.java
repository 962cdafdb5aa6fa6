package brilaLio.geom;
import brilaLio.number.PuTransitionFunction;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.number.PuBoolean;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PgPolygonSetOnElementSet;
import jvx.geom.PgVertexStar;
import jvx.geom.PwBary;
import jvx.geom.PwGeodesic;
import jvx.project.PjWorkshop;

public class PwBaseComplexParam extends PjWorkshop implements Runnable {


	/**
	 * Given a barycentric description compute a description
	 * for the new element. Barycentric description is specially for a quadriliteral in
	 * the form (0,t,1-t,0) across the two vertices with same index in both elements.
	 */
	public static boolean makeBaryDescriptionQuad(PgElementSet geom,  PdBary bary, int newElement, double eps) {
		if (bary.getElementInd() == newElement) return true;
		// locV is a local corner index, or negative when the point is on no corner within eps.
		int locV= bary.isOnVertex(eps);
		if (locV >=0) {
			//point is on vertex
			PiVector element= geom.getElement(bary.getElementInd());
			int v= element.m_data[locV];
			PiVector nElement= geom.getElement(newElement);
			int newLocV= nElement.getIndexOf(v);
			// The vertex must also be a corner of newElement. Otherwise bary is left unchanged and
			// false is returned.
			if (newLocV<0) return false;
			for (int i=0; i<bary.getSize(); i++) bary.m_data[i]=0;
			bary.m_data[newLocV]=1;
			bary.m_elementInd= newElement;
			return true;
		} else {
			// Only points inside an edge can move across; points strictly inside the element
			// return false.
			int locEdge= isInsideEdgeQuad(bary, eps);
			if (locEdge >=0) {
				PiVector neigh= geom.getNeighbour(bary.getElementInd());
				int ne= neigh.m_data[locEdge];
				// Conversion is possible only into the neighbour across that edge.
				if (ne!=newElement) return false;
				int indexOpp= geom.getOppVertexLocInd(bary.getElementInd(), locEdge);
				// Both edge weights are saved first, because writing the target slots may
				// overwrite them.
				double tmp1= bary.m_data[(locEdge+1)% 4];
				double tmp2= bary.m_data[(locEdge+2)% 4];
				bary.m_data[indexOpp]= 0;
				// tmp1 and tmp2 are placed in swapped order, because the neighbour lists the
				// shared edge's endpoints in reverse order.
				bary.m_data[(indexOpp+1)% 4]= tmp2;
				bary.m_data[(indexOpp+2)% 4]= tmp1;
				bary.m_data[(indexOpp+3)% 4]= 0;
				bary.m_elementInd= newElement;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * This returns flat pairs (element index, local corner index) for every element containing
	 * vertexInd. The result is empty if there are none.
	 */
	public static PiVector getElementWithVertex(PgElementSet geom, int vertexInd){
		PiVector elems = new PiVector(0);

		int numElements = geom.getNumElements();
		for(int i =0; i < numElements;i++){
			for(int j = 0; j < geom.getElement(i).getSize();j++ ){
				if(geom.getElement(i).getEntry(j) == vertexInd){
					elems.addEntry(i); //triangle id
					elems.addEntry(j); //id in triangle
				}
			}
		}

		return elems;
	}

	/**
	 * Polygon indPol of sc is replaced by the shortest path inside strip. Its endpoints keep their
	 * indices, and the interior points become new vertices of sc.
	 */
	public void localGeodesicStraighting(PgPolygonSetOnElementSet sc, PiVector strip, int indPol){
		PiVector polygon = sc.getPolygon(indPol);
		PgElementSet geom = sc.getGeometry();
		PgPolygonOnElementSet newPoly = new PgPolygonOnElementSet(geom);

		PdBary start = PdBary.copyNew(sc.getVertexBary(polygon.m_data[0]));
		PdBary end = PdBary.copyNew(sc.getVertexBary(polygon.getLastEntry()));
		int eltStart = start.m_elementInd;
		int eltEnd = end.m_elementInd;
		// getShortest needs start described in the first element of strip, and end in its last
		// element.
		if (eltStart != strip.m_data[0]) {
			eltStart = strip.m_data[0];
			PwBary.makeBaryDescription(geom, start, eltStart, 0);
		}
		if (eltEnd != strip.m_data[strip.getSize()-1]) {
			eltEnd = strip.m_data[strip.getSize()-1];
			PwBary.makeBaryDescription(geom, end, eltEnd, 0);
		}
		PwGeodesic.getShortest(geom, start, eltStart, end, eltEnd, strip, newPoly);

		int nov = sc.getNumVertices();
		int numPolyVert = newPoly.getNumVertices();
		// Only numPolyVert-2 vertices are added. For example, nov=10 and a 5-vertex path give 13.
		// The old interior vertices are not deleted.
		int newnov = nov + numPolyVert - 2;
		sc.setNumVertices(newnov);
		PiVector polIndex = new PiVector(numPolyVert);
		for (int i=1; i<numPolyVert-1; i++) {
			sc.setVertexBary(nov+i-1, newPoly.getVertexBary(i));
			polIndex.m_data[i] = nov+i-1;
		}
		polIndex.m_data[0] = polygon.m_data[0];
		polIndex.m_data[numPolyVert-1] = polygon.getLastEntry();
		sc.setPolygon(indPol, polIndex);

		strip = new PiVector(numPolyVert);
		for(int i = 0; i < numPolyVert;i++){
			strip.m_data[i] = newPoly.getVertexElemInd(i);
		}
	}

	/**
	 * Taking a given curve on a parametrized surface replaces the polygon with index indPol
	 * by a new (shortest) curve within the given strip of elements.
	 *
	 * @param geom - parametrized surface
	 * @param transition - transition functions between the elements
	 * @param line - given curve
	 * @param strip - strip of elements along the polygon
	 * @param indPol - index of the polygon in line
	 * @param singularityIndex - passed on to getShortest
	 */

	public void localFrameAlignGeodesicStraighting(PgParamGeom geom, PuTransitionFunction[][] transition, PgPolygonSetOnElementSet line, PiVector strip, int indPol, PiVector singularityIndex){

		if(geom == null ){
			PsDebug.error("Missing parametrized geometry");
			return;
		}
		if(line == null){
			PsDebug.error("Missing polygonal line");
			return;
		}
		if(strip == null){
			PsDebug.error("Missing strip");
			return;
		}
		if(indPol <0){
			PsDebug.error("Negative index");
			return;
		}

		PiVector polygon = line.getPolygon(indPol);
		PgPolygonOnElementSet newPoly = new PgPolygonOnElementSet(geom);
		PdBary start = PdBary.copyNew(line.getVertexBary(polygon.m_data[0]));
		PdBary end = PdBary.copyNew(line.getVertexBary(polygon.getLastEntry()));
		int eltStart = start.m_elementInd;
		int eltEnd = end.m_elementInd;

		//building connecting strip from line if necessary

		if (strip.getSize() != 0) {
			// Inverting twice lets addEntry prepend the connecting path. Entry 0 of extraStrip
			// already equals the strip's first element, so it is skipped.
			if (eltStart != strip.m_data[0]) {
				int[] extraStrip = PwGeodesic.getConnectingStrip(geom, strip.m_data[0], eltStart);
				strip.invert();
				for(int i=1;i<extraStrip.length;i++){
					strip.addEntry(extraStrip[i]);
				}
				strip.invert();
			}
			// Entry 0 of extraStrip equals the current last entry, so appending starts at 1.
			if (eltEnd != strip.getLastEntry()) {
				int[] extraStrip = PwGeodesic.getConnectingStrip(geom, strip.getLastEntry(), eltEnd);
				for(int i=1;i<extraStrip.length;i++){
					strip.addEntry(extraStrip[i]);
				}
			}
		}

		PgElementSet stripInDisco = new PgElementSet(3);
		// The null scratch buffers are allocated inside getShortest.
		getShortest(geom, transition,  start, eltStart, end, eltEnd, strip, newPoly, stripInDisco, null, null, null, null, null, null, null, null, indPol, false, null, singularityIndex);
		// An empty result leaves line unchanged.
		if(newPoly.getNumVertices() == 0){
			return;
		}

		int nov = line.getNumVertices();
		int numPolyVert = newPoly.getNumVertices();


		// The endpoints keep their old indices, so numPolyVert-2 vertices are added.
		int newnov = nov + numPolyVert - 2;
		line.setNumVertices(newnov);
		PiVector polIndex = new PiVector(numPolyVert);
		for (int i=1; i<numPolyVert-1; i++) {

			line.setVertexBary(nov+i-1, newPoly.getVertexBary(i));
			polIndex.m_data[i] = nov+i-1;
		}
		polIndex.m_data[0] = polygon.m_data[0];
		polIndex.m_data[numPolyVert-1] = polygon.getLastEntry();
		line.setPolygon(indPol, polIndex);

		makeConnectedStripFromPath(line, strip, indPol);
	}

	/**
	 * Return the corresponding shortest geodesic from start to end.
	 */
	public static PgPolygonOnElementSet getShortest(PgParamGeom geom,
			PuTransitionFunction[][] transition,
			PdBary start,	int startelem, PdBary end, int endelem, PiVector trianglerun,
			PgPolygonOnElementSet outpoly,
			PgElementSet unfolded, PgPolygon twoDpolygon,
			PiVector vertexlist, PiVector left, PiVector right,
			PdVector previous,PdVector next, PdVector t2d, PdBary tempbary, int indPol, boolean keepSingularity, PuBoolean isThroughSingularity) {
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return null;
		}
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("No valid geometry.");
			return null;
		}
		if (start == null || end == null) {
			PsDebug.warning("missing PdBary argument.");
			return null;
		}
		int noe = geom.getNumElements();
		int nov = geom.getNumVertices();
		if (endelem >= noe
				|| startelem >= noe
				|| startelem < 0
				|| endelem < 0) {
			PsDebug.warning("No valid start and/or end element,"+
			"start="+   startelem +",end="+ endelem + ".");
			return null;
		}
		// build strip of elements.
		if (trianglerun == null ||
				trianglerun.getSize() == 0 ||
				trianglerun.m_data[0] != startelem ||
				trianglerun.m_data[trianglerun.getSize() - 1] != endelem) {

			// A missing run, or one not going from startelem to endelem, is replaced by a fresh
			// connecting strip. The caller's vector is not modified.
			int[] strip = PwGeodesic.getConnectingStrip(geom, startelem, endelem);
			if (strip == null || strip.length == 0) {
				PsDebug.error("Could not find a way at all.");
				return null;
			}
			trianglerun = new PiVector(strip);
		}
		if (unfolded == null) {
			unfolded = new PgElementSet(3);
		}
		if (outpoly == null) outpoly = new PgPolygonOnElementSet(geom);
		PiVector[] elem = geom.getElements();
		int cntV;
		// handle simpler cases first.
		cntV= 0;
		int runlength= trianglerun.getSize();
		// Start and end share one element, so the straight segment is the whole path.
		if (runlength == 1) {
			outpoly.setNumVertices(2);
			outpoly.setVertexBary(cntV++, startelem, start);
			outpoly.setVertexBary(cntV++, endelem, end);
			return outpoly;
		}
		PiVector _index= new PiVector();
		boolean bEndit=false;
		int count=0;
		// Each pass may reroute around one cone. Once count exceeds 5*nov an error is logged, and
		// the pass after that returns null.
		final int MAXCOUNT = 5*nov;
		if (left == null) left = new PiVector();
		if (right == null) right = new PiVector();
		if (previous == null) previous=new PdVector(2);
		// Reused buffers are forced to the sizes used below: 2D vectors and triangle barycentrics.
		previous.setSize(2);
		if (next == null) next=new PdVector(2);
		next.setSize(2);
		if (t2d == null) t2d= new PdVector(2);
		t2d.setSize(2);
		if (tempbary == null) tempbary= new PdBary(3);
		tempbary.setSize(3);
		int unoe = -1;
		PdVector[] uvert = null;
		PiVector[] uelem = null;
		PgVertexStar star= new PgVertexStar();
		PiVector itemp= new PiVector();
		PgElementSet unModified = new PgElementSet(3);

		// global vertex indices of start and end, if they lie on a vertex.
		int startVert = start.isOnVertex(1.e-8);
		int endVert = end.isOnVertex(1.e-8);
		if (startVert != -1){
			startVert = geom.getElement(startelem).m_data[startVert];
		}
		if (endVert != -1) {
			endVert = geom.getElement(startelem).m_data[endVert];
		}
		// normal stuff follows
		while (!bEndit) {
			// we have the strip of finished elements.
			// first check whether start point or end point is in same element.
			// we must then shorten the run ...
			endelem = findLastElementInStrip(end, endelem, trianglerun, elem);
			startelem= findFirstElementInStrip(start, startelem, trianglerun, elem);
			// Shortening the run at both ends can leave a single element.
			if (trianglerun.getSize() == 1) {
				outpoly.setNumVertices(2);
				outpoly.setVertexBary(cntV++, startelem, start);
				outpoly.setVertexBary(cntV++, endelem, end);
				return outpoly;
			}
			// complain, we have many errors here.
			if (++count > MAXCOUNT) PsDebug.error("Caught in loop.");
			if (count > MAXCOUNT+1) return null;
			// we now collect all vertices of the maximal cone.
			trianglerun =
				makeUnfoldedStripInDisco(geom, transition, trianglerun, unfolded, left, right);
			// This keeps a snapshot of this pass's unfolding, and the output positions below are
			// taken from it.
			unModified = new PgElementSet(3);
			unModified.copy(unfolded);
			if (trianglerun == null) return null;
			uvert = unfolded.getVertices();
			unoe = unfolded.getNumElements();
			uelem= unfolded.getElements();
			// update the start and end barycentric description.
			start.getVertex(uvert[left.m_data[0]], uvert[uelem[0].m_data[0]],
					uvert[uelem[0].m_data[1]], uvert[uelem[0].m_data[2]]);
			end.getVertex(uvert[left.m_data[left.getSize()-1]],
					uvert[uelem[unoe-1].m_data[0]],
					uvert[uelem[unoe-1].m_data[1]],
					uvert[uelem[unoe-1].m_data[2]]);
			// build shortest path in new unfolded case.
			vertexlist= PwGeodesic.getShortestInUnfoldedTriangleRun(
					unfolded,	left, right, vertexlist);
			// make new triangle strip according to vertexlist.
			// vertexlist consists of triples, index,1,2.
			int numvert= vertexlist.getSize()-2;
			// check for cones among our vertices.
			bEndit= true; // assume that we need no new run.
			// start with index 1, index 0 is the actual start.
			int act=1; // actual triple
			for (int i=0; (i<numvert) && bEndit; i++) {
				// first, second and last vertex.
				int firstVert, lastVert, midVert;
				if (vertexlist.m_data[i] >= 0) {
					firstVert= left.m_data[vertexlist.m_data[i]];
				} else {
					firstVert= right.m_data[-vertexlist.m_data[i]];
				}
				int index= vertexlist.m_data[act];
				boolean leftside;
				if (index >= 0) {
					leftside= true;
				} else {
					leftside= false;
					index= -index;
				}
				if (leftside) {
					midVert = left.m_data[index];
				} else {
					midVert= right.m_data[index];
				}
				if (vertexlist.m_data[i+2] >= 0) {
					lastVert= left.m_data[vertexlist.m_data[i+2]];
				} else {
					lastVert= right.m_data[-vertexlist.m_data[i+2]];
				}
				// Triangle index i lies between side entries i and i+1, hence the decrement.
				int firstelemind= index;
				firstelemind--;
				// the new elem index is trianglerun.m_data[firstelemind].
				int firstelem= trianglerun.m_data[firstelemind];
				// build small vertex star around midVert.
				int locvertind=-1;
				// compute local vertex index of midVert.
				for (int k=0; k<3; k++) {
					if (uelem[firstelemind].m_data[k] == midVert) {
						locvertind = k;
						break;
					}
				}
				star.makeVertexStar(geom, elem[firstelem].m_data[locvertind], firstelem);
				// determine whether we have a closed cone around our vertex.
				boolean isClosed = star.isClosed();
				// With keepSingularity set, a branch vertex is treated as open, so the path may
				// run through it. The caller is told this through isThroughSingularity.
				if ((geom.getCovering().getBranchType(elem[firstelem].m_data[locvertind])
						!= 0) && keepSingularity){
					isClosed = false;
					if(isThroughSingularity != null) isThroughSingularity.setState(true);
				}
				// A closed star means the path bends around an interior cone vertex, so a shorter
				// way may run around the other side.
				if (isClosed) {
					// not so good, we have brought ourselves into a trouble !
					// collect angle sum of 2d stuff and 3d stuff.
					// compute the two-dimensional angle between the three vertices above
					// in the unfolded strip.
					PdVector[][] eltTex = geom.getElementTextures();
					PiVector corner_p = star.getElement();
					PiVector locIndexInStar = star.getVertexLocInd();
					previous.sub(uvert[firstVert], uvert[midVert]);
					next.sub(uvert[lastVert], uvert[midVert]);
					// determine the angle between previous and next.
					double angle= PdVector.angle(previous, next)/180.*Math.PI;
					// check orientation.
					double eps= 1.e-8;
					// The sign of the 2D cross product shows the turn direction. When the turn
					// goes the other way, the angle at midVert is the reflex one, 2π minus angle.
					if (leftside) {
						if (previous.m_data[0]*next.m_data[1] - previous.m_data[1]*next.m_data[0] < -eps) {
							angle= 2*Math.PI - angle;
						}
					} else {
						if (next.m_data[0]*previous.m_data[1] - next.m_data[1]*previous.m_data[0] < -eps) {
							angle= 2*Math.PI - angle;
						}
					}
					// sum of angles from star.
					double vertexangle= 0;
					for (int j=0; j<locIndexInStar.getSize(); j++) {
						PdVector dir1= PdVector.subNew(
								eltTex[corner_p.m_data[j]][(locIndexInStar.m_data[j]+1)%3],
								eltTex[corner_p.m_data[j]][locIndexInStar.m_data[j]]
						);
						PdVector dir2= PdVector.subNew(
								eltTex[corner_p.m_data[j]][(locIndexInStar.m_data[j]+2)%3],
								eltTex[corner_p.m_data[j]][locIndexInStar.m_data[j]]
						);
						// where the wedge product of dir1 and dir2 is negative
						// the angle is subtracted instead of added.
						if(dir1.m_data[0] * dir2.m_data[1] - dir1.m_data[1] * dir2.m_data[0] < -eps){
							vertexangle -= PdVector.angle(dir1, dir2);
						}
						else
							vertexangle += PdVector.angle(dir1, dir2);
					}
					vertexangle*= Math.PI/180.;
					int lastelemind= firstelemind;
					if (leftside) {
						// This extends over the consecutive triangles sharing midVert on the same
						// side, which is the fan the path currently crosses.
						while (lastelemind < unoe && left.m_data[lastelemind+1] == left.m_data[firstelemind+1]) {
							lastelemind++;
						}
					} else {
						while (lastelemind < unoe && right.m_data[lastelemind+1] == right.m_data[firstelemind+1]) {
							lastelemind++;
						}
					}
					int lastelem= trianglerun.m_data[lastelemind];
					int size= star.getSize();
					// determine whether we only cross a wedge or a closed
					// hole around the vertex (whole cone).
					double defekt= vertexangle - angle;
					if (defekt<Math.PI-eps || (lastelemind-firstelemind+1 > size+eps)) {
						// we had a vertex throught which we went, most likely a big triangle.
						bEndit= false; // we need a new run from start to end.
						// shorten the trianglerun by two parts.
						// first the part of the cone, then the part in the (infamous)
						// lake of fire.
						if (lastelemind-firstelemind+1 <= size) {
							// search from lastelem backwards to firstelem.
							PiVector starelem= star.getElement();
							int[] tmp= new int[size];
							int otherlen=0;
							// extract lastelem from star.
							int ind = 0;
							// The walk through the star goes backwards on the left side and
							// forwards on the right, wrapping modulo size.
							do {
								if (leftside) {
									ind--;
								} else {
									ind++;
								}
								if (ind < 0) ind += size;
								else if (ind >= size) ind -= size;
								tmp[otherlen++]= starelem.m_data[ind];
							} while (starelem.m_data[ind] != lastelem);
							// This drops lastelem from tmp, since the copied tail already starts
							// at lastelemind.
							otherlen--;
							// now we must shorten the trianglerun
							// new length (removing cone elementstar).
							int newsize= unoe - (size-otherlen) + otherlen+2;
							itemp.setSize(newsize);
							// copy begin.
							System.arraycopy(trianglerun.m_data, 0, itemp.m_data, 0, firstelemind+1);
							// copy from star.
							System.arraycopy(tmp, 0, itemp.m_data, firstelemind+1, otherlen);
							// copy end.
							System.arraycopy(trianglerun.m_data, lastelemind, itemp.m_data, firstelemind+otherlen+1, unoe-lastelemind);
						} else {
							// use version with double vertex and no lake of fire.
							int newsize= unoe - size;
							itemp.setSize(newsize);
							// copy begin.
							System.arraycopy(trianglerun.m_data, 0, itemp.m_data, 0, firstelemind+1);
							// copy end.
							System.arraycopy(trianglerun.m_data, firstelemind+size+1, itemp.m_data, firstelemind+1, unoe-firstelemind-1-size);
						}
						// bEndit is false here, so the changed run is unfolded again in the next
						// pass.
						trianglerun.setSize(itemp.getSize());
						trianglerun.copy(itemp);
					}
				}
				act++;
			}
		}
		// finished, now build the outpoly.
		outpoly.setGeometry(geom);
		PgPolygon check= new PgPolygon(2);
		// Each crossed diagonal adds at most one vertex, plus the two endpoints, so unoe+1 is an
		// upper bound. Both sizes are trimmed to numv at the end.
		check.setNumVertices(unoe+1);
		PdVector[] vertex= new PdVector[unoe+1];
		PdVector.realloc(vertex, unoe+1, 2);
		PdVector[] pos;
		pos = unModified.getElementVertices(0);
		start.getVertex(vertex[0], pos[0], pos[1], pos[2]);
		check.setVertex(0, vertex[0]);
		_index.setSize(unoe+1);

		_index.m_data[0]= startelem;
		outpoly.setNumVertices(unoe+1);
		outpoly.setVertexBary(cntV++, startelem, start);
		// index 0 is trianglerun.m_data[0] -> startelem,
		// is trianglerun.m_data[unoe-1] -> endelem.
		int numv=1;
		int diag=1;
		int size= vertexlist.getSize();
		int prevVertIndex=  left.m_data[0];
		int thisVertIndex= -1;
		for (int i=1; i<size; i++) {
			int index= vertexlist.m_data[i];
			boolean leftside;
			if (index < 0) {
				index = -index;
				leftside = false;
			}
			else leftside = true;
			if (leftside) {
				thisVertIndex= left.m_data[index];
			} else {
				thisVertIndex= right.m_data[index];
			}
			// diagonals == triangle edges
			// walk from last vertex torwards actual vertex.
			// while doing so always insert diagonals into the vertexlist.
			next.sub(uvert[thisVertIndex], uvert[prevVertIndex]);
			next.normalize();
			// Every diagonal crossed before reaching the next bend gets a vertex at its
			// intersection with the straight segment.
			while (diag < index) {
				previous.sub(uvert[left.m_data[diag]], uvert[right.m_data[diag]]);
				double diagLen = previous.length();
				// A diagonal of near-zero length would make the division below blow up.
				if(diagLen < 1.e-10){
					PsDebug.error("Geometry degenerated");
					return null;
				}
				previous.multScalar(1./diagLen);
				double s;
				s= PuVectorGeom.intersectionOfLineAndLine(
						t2d,
						uvert[right.m_data[diag]], previous,
						uvert[prevVertIndex], next);
				// After scaling, s runs along the diagonal from 0 at the right end to 1 at the
				// left end.
				s/=diagLen;
				int locindex=-1;
				// s == 0 -> right, s == 1 -> left.
				// vertex index entry right or left ?
				int diagvert;
				// diagvert is the corner of triangle diag that is off this diagonal. It gets
				// weight 0, and s and 1-s go to the diagonal's ends.
				if (left.m_data[diag] != left.m_data[diag+1]) {
					diagvert= left.m_data[diag+1];
				} else {
					diagvert= right.m_data[diag+1];
				}
				for (int k=0; k<3; k++) {
					if (uelem[diag].m_data[k] == diagvert) {
						locindex= k;
						break;
					}
				}
				tempbary.m_data[locindex]= 0;
				tempbary.m_data[(locindex+1)%3]= s;
				tempbary.m_data[(locindex+2)%3]= (1.-s);

				pos = unModified.getElementVertices(diag);
				tempbary.getVertex(vertex[numv], pos[0], pos[1], pos[2]);
				check.setVertex(numv, vertex[numv]);

				outpoly.setVertexBary(cntV++, trianglerun.m_data[diag], tempbary);
				_index.m_data[numv]= trianglerun.m_data[diag];
				numv++;
				diag++;
			}
			// This skips the fan of triangles sharing the bend vertex, so the next crossing starts
			// after it.
			if (leftside) {
				while (index < unoe && left.m_data[index] == left.m_data[index+1]) {
					index++;
				}
			} else {
				while (index < unoe && right.m_data[index] == right.m_data[index+1]) {
					index++;
				}
			}
			// index is clamped to the last triangle of the run.
			if (index >= unoe) index= unoe-1;
			diag= index+1;
			int locindex=-1;
			// diag==index
			for (int k=0; k<3; k++) {
				if (uelem[index].m_data[k] == thisVertIndex) {
					locindex=k;
					break;
				}
			}
			tempbary.copy(PdBary.TRIANGLE_VERTEX[locindex]);
			pos = unModified.getElementVertices(index);
			tempbary.getVertex(vertex[numv], pos[0], pos[1], pos[2]);

			check.setVertex(numv, vertex[numv]);
			outpoly.setVertexBary(cntV++, trianglerun.m_data[index], tempbary);
			_index.m_data[numv]= trianglerun.m_data[index];
			numv++;
			prevVertIndex= thisVertIndex;
		}
		pos = (unfolded.getElementVertices(unfolded.getNumElements()-1));
		tempbary.getVertex(vertex[numv-1], pos[0], pos[1], pos[2]);
		check.setVertex(numv-1, vertex[numv-1]);
		// The last entry always holds end in endelem.
		outpoly.setVertexBary(numv-1, endelem, end);
		_index.m_data[numv-1]= endelem;
		_index.setSize(numv);
		outpoly.setNumVertices(numv);
		check.setNumVertices(numv);
		if (twoDpolygon != null) {
			twoDpolygon.copy(check);
		}
		return outpoly;
	}

}
