package brilaLio.geom;
import brilaLio.number.PuTransitionFunction;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PgPolygonSetOnElementSet;
import jvx.geom.PgVertexStar;
import jvx.geom.PwBary;
import jvx.project.PjWorkshop;

/**
 * This workshop stands for building the base complex that supports the
 * quad-mesh parameterization
 */
public class PwBaseComplexParam extends PjWorkshop implements Runnable{
	
	/*----------------------------------------------------------------------------------------------
	ATTRIBUTES
	----------------------------------------------------------------------------------------------*/
	/** Geometry to construct base complex */
	protected PgParamGeom m_geom;
	
	/** Base complex structure */
	protected PgPolygonSetOnElementSet m_baseComplex;
	
	/** Strips of polygonal base complex (Strip @ elt, loc edge Ind) */
	protected PiVector[] m_strip;
	
	/** Check if m_patch has been built */
	protected boolean m_hasPatchConnectivity;
		
	/** Check if patch has been built */
	protected boolean m_hasPatchNeighbor;
		
	/** Check if loop strips have been built */
	protected boolean m_hasPatchStrip;
		
	/** Orientation of loop strip */
	protected boolean[][] m_edgeOrientation;	
	
	/*----------------------------------------------------------------------------------------------
	TOPOLOGY - POLYGON
	----------------------------------------------------------------------------------------------*/
	/*----------------------------------------------------------------------------------------------
	QUADRILATERALIZATION - CLEAN UNUSED VALUES
	----------------------------------------------------------------------------------------------*/
	/**
	 * Split the polygon pInd at line i and the polygon otherPInd at
	 * line e at their common intersection point. An existing end vertex
	 * is reused if it lies at the intersection, otherwise a new vertex is added
	 */
	private static int[] splitPolygons(PgPolygonSetOnElementSet baseComplex, PdVector[] polygonsPerElement,
								PiVector[][] neighbor, PdBary intersect, int pInd, int i, int otherPInd, int e){
		PdVector pInter = new PdVector(3);
		int elInd = intersect.getElementInd();
		PdVector[] elVs = baseComplex.getGeometry().getElementVertices(elInd);
		intersect.getVertex(pInter, elVs[0], elVs[1], elVs[2]);
		
		// An existing endpoint of either segment within 1e-7 of the crossing is reused, checked in
		// this order. Only when none matches is a new orange vertex added, carrying the
		// intersection's barycentric position.
		int ind = -1;
		if(PdVector.dist(baseComplex.getVertex(baseComplex.getPolygon(pInd).getEntry(i)), pInter)<1e-7){
			ind = baseComplex.getPolygon(pInd).getEntry(i);
		} else if(PdVector.dist(baseComplex.getVertex(baseComplex.getPolygon(pInd).getEntry(i+1)), pInter)<1e-7){
			ind = baseComplex.getPolygon(pInd).getEntry(i+1);
		} else if(PdVector.dist(baseComplex.getVertex(baseComplex.getPolygon(otherPInd).getEntry(e)), pInter)<1e-7){
			ind = baseComplex.getPolygon(otherPInd).getEntry(e);
		} else if(PdVector.dist(baseComplex.getVertex(baseComplex.getPolygon(otherPInd).getEntry(e+1)), pInter)<1e-7){
			ind = baseComplex.getPolygon(otherPInd).getEntry(e+1);
		} else {
		ind = baseComplex.addVertex(pInter);
		baseComplex.setVertexBary(ind, intersect);
		baseComplex.setVertexSize(ind, 2.0);
		baseComplex.setVertexColor(ind, Color.orange);
		}
		
		// Both polygons are split at the same vertex index. The first entry belongs to pInd, the
		// second to otherPInd.
		return new int[]{splitPolygon(baseComplex, polygonsPerElement, neighbor, intersect, pInd, i, ind),
						splitPolygon(baseComplex, polygonsPerElement, neighbor, intersect, otherPInd, e, ind)};
	}
	
	/**
	 * Return the actual intersection of 2 lines defined by p and q
	 */
	public static PdBary getIntersection(PdBary p1, PdBary p2, PdBary q1, PdBary q2){
		double p1x, p1y, p2x, p2y, q1x, q1y, q2x, q2y, s, t;
		
		p1x = p1.getEntry(0);
		p1y = p1.getEntry(1);
		
		p2x = p2.getEntry(0);
		p2y = p2.getEntry(1);
		
		q1x = q1.getEntry(0);
		q1y = q1.getEntry(1);
		
		q2x = q2.getEntry(0);
		q2y = q2.getEntry(1);
		
		// Solves p1 + t(p2-p1) = q1 + s(q2-q1) on the first two barycentric entries, with s on q
		// and t on p. Example: p from (0,0) to (1,0) and q from (0.5,-0.5) to (0.5,0.5) give s =
		// 0.5 and t = 0.5.
		s = (p1y-q1y+(q1x-p1x)*(p2y-p1y)/(p2x-p1x))/(q2y-q1y-(q2x-q1x)*(p2y-p1y)/(p2x-p1x));
		t = (q1x-p1x+s*(q2x-q1x))/(p2x-p1x);
		
		// The result is null when the crossing lies outside either segment or the division
		// produced NaN. Only a hit within both segments yields a point.
		if(s<0||s>1||t<0||t>1||Double.isNaN(s)||Double.isNaN(t))
			return null;
		
		PdBary x = new PdBary(3);
		
		// The direction spans all three entries, so x = p1 + t(p2-p1) stays in p's element with
		// entries summing like p1's.
		PdBaryDir d = new PdBaryDir(p2x-p1x,p2y-p1y,p2.getEntry(2)-p1.getEntry(2));

		PdBary.add(p1, t, d, x);		

		return x;
	}
	
	/**
	 * Integrate the sum of the angle arising from successive edges of
	 * polygon pInd
	 */
	public static double integratePolygonCurvature(PgParamGeom geom, PgPolygonSetOnElementSet baseComplex,
												   int pInd, int toVInd){
		PiVector p = baseComplex.getPolygon(pInd);
		double curvSum = 0;
		
		if(p==null)
			return -1;
		
		if(toVInd == -1)
			toVInd = p.getSize()-1;
		
		if(toVInd > p.getSize()-1)
			return -1;
		int elem = -1;
		double edgeSum = 0;
		int numEdges = 0;
		double maxDist = 0;
		for(int i=0;i<=toVInd;i++){
			// Only a change from the previous vertex's element adds that element's three edges, so
			// a revisited element counts again.
			if(elem!=baseComplex.getVertexBary(p.getEntry(i)).getElementInd()){
				elem = baseComplex.getVertexBary(p.getEntry(i)).getElementInd();
				PiVector elInds = geom.getElement(elem);
				for(int j=0;j<3;j++){
					edgeSum += PdVector.dist(geom.getVertex(elInds.getEntry(j)), geom.getVertex(elInds.getEntry((j+1)%3)));
					numEdges++;
				}
			}
			double curDist = PdVector.dist(baseComplex.getVertex(p.getEntry(0)), baseComplex.getVertex(p.getEntry(i)));
			if(curDist>maxDist){
				maxDist = curDist;
			}
		}
		
		// Vertices closer than this are skipped so tiny segments do not add spurious angles. It is
		// the smaller of the mean edge length of the visited triangles and a third of the farthest
		// distance from vertex 0.
		double minEdgeLength = Math.min(edgeSum/numEdges, maxDist/3.);

		int v1Ind = 0;
		int v2Ind = 0;
		int v3Ind = 0;
	
		// Moves the first corner away from vertex 0 until it is at least minEdgeLength away, but
		// no further than toVInd-1.
		while(PdVector.dist(baseComplex.getVertex(p.getEntry(v1Ind)), 
							baseComplex.getVertex(p.getEntry(v2Ind)))<minEdgeLength && v2Ind<toVInd-1){
			v2Ind++;
		}
		
		while(true){
			v3Ind = v2Ind + 1;
			while(PdVector.dist(baseComplex.getVertex(p.getEntry(v2Ind)), 
					baseComplex.getVertex(p.getEntry(v3Ind)))<minEdgeLength && v3Ind<toVInd){
				v3Ind++;
			}
			
			PdVector e1 = PdVector.subNew(baseComplex.getVertex(p.getEntry(v2Ind)),baseComplex.getVertex(p.getEntry(v1Ind)));
			PdVector e2 = PdVector.subNew(baseComplex.getVertex(p.getEntry(v3Ind)), baseComplex.getVertex(p.getEntry(v2Ind)));
			curvSum += PdVector.angle(e1, e2);
			
			v1Ind = v2Ind;
			v2Ind = v3Ind;
			// Stops once the third corner reaches toVInd, so the last angle always ends at that
			// vertex.
			if(v3Ind>=toVInd){
				break;
			}
		}
		
		return curvSum;
	}
	
	/**
	 * Integrate the sum of the angle arising from successive edges of
	 * polygon pInd
	 */
	public static double integratePolygonCurvatureOld(PgPolygonSetOnElementSet baseComplex,
												   int pInd, int toVInd){
		PiVector p = baseComplex.getPolygon(pInd);
		double curvSum = 0;
		
		if(p==null)
			return -1;
		
		if(toVInd == -1)
			toVInd = p.getSize()-1;
		
		if(toVInd > p.getSize()-1)
			return -1;

		// Sums toVInd-1 turning angles, at vertices 1 through toVInd-1, with no spacing filter.
		for(int i=0;i<toVInd-1;i++){
			PdVector e1 = PdVector.subNew(baseComplex.getVertex(p.getEntry(i+1)), baseComplex.getVertex(p.getEntry(i+0)));
			PdVector e2 = PdVector.subNew(baseComplex.getVertex(p.getEntry(i+2)), baseComplex.getVertex(p.getEntry(i+1)));
			curvSum += PdVector.angle(e1, e2);
		}
		return curvSum;
	}
	
	/*----------------------------------------------------------------------------------------------
	MAKING PRIMAL AND DUAL LINES
	----------------------------------------------------------------------------------------------*/
	/** 
	 * Make dual line from a list of elements. These
	 * elements come form one strip of t-mesh
	 * 
	 * @return dual line stored as a polygon. This polygon is not added as poly-set
	 */
	public PgPolygonSetOnElementSet makeDualLineFromStrip(PiVector[] quadStrip,	PiVector singularityIndex){

		PgPolygonSetOnElementSet dual = new PgPolygonSetOnElementSet(m_geom);
		PgPolygonOnElementSet _dual = new PgPolygonOnElementSet(m_geom);
		
		PiVector[] patch = getPatch();
		PiVector[] currStrip = quadStrip;
		
		PdBary midEdgePrev, midEdgeCurr;
		PiVector stripPrev, stripCurr, stripNewEdge;
		PgVertexStar v1;
		int indEdgeCurr, indPatchPrev, indPatchCurr, locIndCurr, locIndPrev;

		int noe = m_geom.getNumElements();
		PuTransitionFunction[][] discoTransition = new PuTransitionFunction[noe][3];		
		m_geom.setElementTextures(m_geom.getElementTextures());
		for(int i=0; i< noe; i++)
			for(int j=0;j<3;j++)
				discoTransition[i][j] = new PuTransitionFunction(m_geom, i, j);

		midEdgePrev = new PdBary(3);
		stripPrev = new PiVector();
		// curr midpoint is the end of current prev
		
	
		getMidEdge(midEdgePrev, stripPrev, discoTransition, currStrip[0], patch);

		midEdgeCurr = new PdBary(3);
		stripCurr = new PiVector();				
		int stripLen = currStrip.length;		
		v1 = new PgVertexStar();
		int curr, prev;
		// i runs up to stripLen, so the last step pairs the final quad with currStrip[0] and
		// closes the dual loop.
		for(int i=1; i< stripLen+1; i++){
			curr = (i)%stripLen; // index of current vertex
			prev = i-1;

			getMidEdge(midEdgeCurr, stripCurr, discoTransition, currStrip[curr], patch);

			// The strip is cloned because entries are appended below, and stripPrev must stay
			// unchanged for this step.
			stripNewEdge = (PiVector)stripPrev.clone();// strip that connects prev,curr			

			indPatchCurr = currStrip[curr].m_data[0];
			locIndCurr = currStrip[curr].m_data[1];
			indEdgeCurr = patch[indPatchCurr].m_data[locIndCurr];

			indPatchPrev = currStrip[prev].m_data[0];
			locIndPrev = currStrip[prev].m_data[1];
			int startNext = m_strip[indEdgeCurr].getFirstEntry();
			if(!m_edgeOrientation[indPatchCurr][locIndCurr])
				startNext = m_strip[indEdgeCurr].getLastEntry();

			// fill from curr midpoint to curr begin vertex of current strip					
			int lastCurr = stripNewEdge.getLastEntry();
			// Where the element walk does not already reach the strip edge's start, the gap is
			// bridged through the vertex star at the shared vertex. The star is inverted and
			// shifted so lastCurr sits at index 0, and the elements strictly before startNext are
			// appended. If startNext is not in the star, indNext is -1 and nothing is added.
			if(lastCurr!=startNext){
				// take any vertex not belonging to current loop strip edge
				int indVert = m_baseComplex.getPolygon(patch[indPatchPrev].m_data[(locIndPrev+1)%4]).getFirstEntry();
				if(!m_edgeOrientation[indPatchPrev][(locIndPrev+1)%4])
					indVert = m_baseComplex.getPolygon(patch[indPatchPrev].m_data[(locIndPrev+1)%4]).getLastEntry();
				PdBary startBary = m_baseComplex.getVertexBary(indVert);
				PwBary.makeBaryDescription(m_geom, startBary, lastCurr, 1e-8);
				int onVertex = startBary.isOnVertex(1e-7);
				if(onVertex!=-1){
					v1.makeVertexStar(m_geom, m_geom.getElement(lastCurr).m_data[onVertex], lastCurr);
					PiVector eltStar = v1.getElement();
					eltStar.invert();
					int indCurr = eltStar.getIndexOf(lastCurr);
					eltStar.shift(-indCurr);
					int indNext = eltStar.getIndexOf(startNext);
					if(indNext == -1){
						PsDebug.warning("Star does not contain element");
					}
					for(int k=1;k<indNext;k++){
						stripNewEdge.addEntry(eltStar.m_data[k]);
					}
				} else
					PsDebug.warning("The strip cannot be connected, please check");
			}

			//This map the orientations differences between different strips
			int ind = -1;
			// fill from curr begin vertex of current strip to curr end vertex of current strip
			for(int j=0; j < m_strip[indEdgeCurr].getSize(); j++){

				ind = j; // assuming orientation true

				if(!m_edgeOrientation[indPatchCurr][locIndCurr])
					ind = m_strip[indEdgeCurr].getSize()-1-j;						

				// Skips an element equal to the last one so the element list has no consecutive
				// duplicates.
				if(stripNewEdge.getLastEntry() != m_strip[indEdgeCurr].m_data[ind])
					stripNewEdge.addEntry(m_strip[indEdgeCurr].m_data[ind]);
			}

			startNext = stripCurr.getLastEntry();
			// fill from curr end vertex of current strip to prev midpoint			
			lastCurr = stripNewEdge.getLastEntry();
			if(lastCurr!=startNext){
				// take the end vertex of current loop strip edge
				int indVert = m_baseComplex.getPolygon(patch[indPatchCurr].m_data[locIndCurr]).getLastEntry();
				if(!m_edgeOrientation[indPatchCurr][locIndCurr])
					indVert = m_baseComplex.getPolygon(patch[indPatchCurr].m_data[locIndCurr]).getFirstEntry();
				PdBary startBary = m_baseComplex.getVertexBary(indVert);
				PwBary.makeBaryDescription(m_geom, startBary, lastCurr, 1e-8);
				int onVertex = startBary.isOnVertex(1e-7);
				if(onVertex != -1){
					v1.makeVertexStar(m_geom, m_geom.getElement(lastCurr).m_data[onVertex], lastCurr);
					PiVector eltStar = v1.getElement();
					eltStar.invert();
					int indCurr = eltStar.getIndexOf(lastCurr);
					eltStar.shift(-indCurr);
					int indNext = eltStar.getIndexOf(startNext);
					if(indNext == -1){
						PsDebug.warning("Star does not contain element");
					}
					for(int k=1;k<indNext;k++){
						if(stripNewEdge.getLastEntry()!=eltStar.m_data[k])
							stripNewEdge.addEntry(eltStar.m_data[k]);
					}
				} else
					PsDebug.warning("The strip cannot be connected, please check");
			}

			// stripCurr starts at the midpoint element, so appending it reversed ends the list at
			// the element holding midEdgeCurr.
			for(int j=0; j < stripCurr.getSize(); j++)
				if(stripNewEdge.getLastEntry() != stripCurr.m_data[stripCurr.getSize()-j-1])
					stripNewEdge.addEntry(stripCurr.m_data[stripCurr.getSize()-j-1]);

			

			PgPolygonOnElementSet _poly = new PgPolygonOnElementSet(m_geom);	
			// poly is overriden by this function
			_poly = getShortest(m_geom, discoTransition, 
								midEdgePrev, midEdgePrev.m_elementInd, 
								midEdgeCurr, midEdgeCurr.m_elementInd,
								stripNewEdge, _poly, 
								null,null,null,null,null,null,null,null,
								null,
								i, false,
								null,singularityIndex);
			
			if(_poly != null){
				_dual.merge(_poly);
			}else{
				PsDebug.warning("Cannot compute geodesic "+i);				
		
				for(int k: stripNewEdge.m_data){
					m_geom.getElement(k).setTag(1);
				}
				System.out.println(stripNewEdge.toShortString());
				// On failure the elements of this strip are tagged 1 and printed. The loop stops,
				// so the dual holds only the segments built so far.
				break;
			}
			// getMidEdge empties stripCurr on the next call, so a copy is kept as the previous
			// strip.
			stripPrev = (PiVector)stripCurr.clone();
			midEdgePrev.copy(midEdgeCurr);		
		}
		dual.addPolygonBary(_dual);
		// All segments form one polygon, and appending vertex 0 closes it.
		dual.getPolygon(0).addEntry(0);
		return dual;
	}

	/** 
	 * Get mid-edge point that connects two a given loop strip in
	 * barycentric description. Plus showing evolution of triangles'
	 * list and return the whole strip of triangles as primal graph
	 */
	public void getMidEdge(PdBary midEdge, PiVector strip, 
							PuTransitionFunction[][] g, 
							PiVector index, PiVector[] patch){
		if(strip.getSize()!=0)
			strip.setSize(0);
		// The polygon used is the side after the strip's local edge, (loc+1) mod 4 of the quad.
		int indEdge = patch[index.m_data[0]].m_data[(index.m_data[1]+1)%4];
		PiVector triangleStrip = new PiVector();
		PiVector pol = m_baseComplex.getPolygon(indEdge);
		int size = pol.getSize();
		for(int j=0;j<size-1;j++){
			PdBary start = (PdBary)m_baseComplex.getVertexBary(pol.m_data[j]).clone();
			PdBary end = (PdBary)m_baseComplex.getVertexBary(pol.m_data[j+1]).clone();
			// Each segment of that side must lie in one common element. If any fails, the method
			// returns with strip empty and midEdge untouched.
			if(makeCommonBarycenctricDescription(m_geom, start, end, 1e-8)){
				triangleStrip.addEntry(start.m_elementInd);
			} else{
				PsDebug.warning("Does not succeed to make common barycentric");
				return;
			}
		}

		PgElementSet unfolded = new PgElementSet(3);
		makeUnfoldedStripInDisco(m_geom, g, triangleStrip, unfolded, null, null);

		PiVector polygon = m_baseComplex.getPolygon(indEdge);
		PdBary startBary = m_baseComplex.getVertexBary(polygon.getFirstEntry());
		PdBary endBary = m_baseComplex.getVertexBary(polygon.getLastEntry());

		// Express end points in the first and last element of the triangle strip
		if(startBary.m_elementInd != triangleStrip.m_data[0]){
			PwBary.makeBaryDescription(m_geom, startBary, triangleStrip.m_data[0], 1e-7);
		}
		if(endBary.m_elementInd != triangleStrip.getLastEntry()){
			PwBary.makeBaryDescription(m_geom, endBary, triangleStrip.getLastEntry(), 1e-7);
		}

		PdVector startPos = new PdVector(2);
		PdVector endPos = new PdVector(2);

		int sElt = 0;
		int eElt = unfolded.getNumElements()-1;

		PiVector[] unfoldedElt = unfolded.getElements();
		PdVector[] vertex = unfolded.getVertices();

		startBary.getVertex(startPos, vertex[unfoldedElt[sElt].m_data[0]], 
				vertex[unfoldedElt[sElt].m_data[1]],
				vertex[unfoldedElt[sElt].m_data[2]]);
		endBary.getVertex(endPos, vertex[unfoldedElt[eElt].m_data[0]], 
				vertex[unfoldedElt[eElt].m_data[1]],
				vertex[unfoldedElt[eElt].m_data[2]]);

		PdVector midPoint = new PdVector(2);
		// The midpoint is taken in the unfolded 2D chart, not on the surface. Ends (0,0) and (2,1)
		// give (1,0.5).
		midPoint.blend(0.5, startPos, 0.5, endPos);

		int noe = unfoldedElt.length;
		boolean found = false;
		int ind = -1;
		for(int i=0; i<noe;i++){	
			
			ind = i;				
		
			// When the side runs against its stored orientation, the unfolded elements are
			// searched from the far end.
			if(!m_edgeOrientation[index.m_data[0]][(index.m_data[1]+1)%4]){
				ind = noe-1-i;
			}
			PdBary.getBary(midEdge, midPoint, vertex[unfoldedElt[ind].m_data[0]],
					vertex[unfoldedElt[ind].m_data[1]],
					vertex[unfoldedElt[ind].m_data[2]]);

			strip.addEntry(triangleStrip.m_data[ind]);
			if(midEdge.isInside(1e-8)){
				midEdge.setElementInd(triangleStrip.m_data[ind]);
				found = true;
				break;
			}			
		}
		// Inverted so the first entry is the element containing the midpoint and the last is where
		// the walk began.
		strip.invert();
		// When nothing is found, midEdge keeps the coordinates from the last element tried.
		if(!found)
			PsDebug.warning("Midpoint barycentric coordinates is not found");
	}	
	
	/** 
	 * Restricted version of flattening a list of elements. These
	 * elements come form a straight run.
	 */
	public static void makeUnfoldedStripInDiscoPreservesRun(PgElementSet geom, 
			 													 PuTransitionFunction[][] g,
			 													 PiVector run, 
			 													 PgElementSet unfolded){
		PdVector[][] disco = geom.getElementTextures();
		PiVector[] neighb = geom.getNeighbours();
		int noe = run.getSize();
		// The first triangle gives three vertices, and each further distinct element adds one
		// opposite vertex. Four elements give six vertices.
		int nov =noe+2;

		if(unfolded==null)
			unfolded = new PgElementSet(2);
		unfolded.setDimOfVertices(2);
		unfolded.setNumElements(noe);
		unfolded.setNumVertices(nov);
		unfolded.setDimOfElements(3);
		PdVector[] uvert = unfolded.getVertices();
		PiVector[] uelem = unfolded.getElements();		

		int currentElem = run.m_data[0];
		for(int i =0;i<3;i++)
			unfolded.setVertex(i, disco[currentElem][i]);
		unfolded.setElement(0, 0, 1, 2);
		unfolded.getElement(0).setName(""+currentElem);
		int index = 1;
		int vindex = 3;
		int prepreviousElem = -1;
		int previousElem = -1;
		int localIndex = -1;
		int localOppIndex = -1;

		PuTransitionFunction tmp = PuTransitionFunction.identity();
		for(int i = 1; i<noe; i++){	
			prepreviousElem = previousElem;
			previousElem = currentElem;
			currentElem = run.m_data[i];
			// Consecutive repeats of an element are skipped, and the final counts below trim the
			// unused slots.
			if(currentElem!=previousElem){	
				localIndex = -1;		
				int n = neighb[previousElem].getSize();
				for(int j=0; j < n; j++)
					if(neighb[previousElem].m_data[j]==currentElem){
						localIndex = j;
						localOppIndex = geom.getOppVertexLocInd(previousElem, localIndex);
					}
				// A run with non-adjacent consecutive elements tags every run element 1 and
				// returns, leaving unfolded only partly filled.
				if(localIndex < 0){
					PsDebug.error("triangle run not connected");
					// Then fill this with something ugly, actually color elements in run differently
					for(int j=0; j < noe; j++){
						geom.getElement(run.m_data[j]).setTag(1);
						geom.update(geom);
					}		
					return;
				}
				// ath this stage tmp contains the transform from the specific affine
				// coordinates of the  current elem , to the coordinates of the first elem
				// in the run
				tmp.concatLeft(g[currentElem][localOppIndex]);							
				// transform the opposite vertex
				uvert[vindex] = tmp.evalNew(disco[currentElem][localOppIndex]);
				// make triangle
				uelem[index].m_data[localOppIndex] = vindex;
				// The two shared vertices come from the previous triangle in swapped order,
				// keeping the orientation consistent across the edge.
				uelem[index].m_data[(localOppIndex+1)%3] = uelem[index-1].m_data[(localIndex+2)%3];
				uelem[index].m_data[(localOppIndex+2)%3] = uelem[index-1].m_data[(localIndex+1)%3];
				uelem[index].setName(""+currentElem);

				index++;
				vindex++;
			}
		}
		unfolded.setNumElements(index);
		unfolded.setNumVertices(vindex);

	}
	
	/**
	 * Compute the dual complex to a given primal complex
	 */
	public void computeDualComplex(PgPolygonSetOnElementSet dual, PiVector singularityIndex){
		
		if(m_baseComplex==null){
			PsDebug.error("Missing primal complex");
			return;
		}
		
		// Patch connectivity, neighbours and loop strips are built on demand in this order before
		// the strips are read.
		if(!m_hasPatchConnectivity)
			makePatchConnectivity();
		if(!m_hasPatchNeighbor)
			makePatchNeighbor();
		if(!m_hasPatchStrip)
			makeLoopStripDual();

		PiVector[][] quadStrip = getLoopStrip();
		
		int numStrip = quadStrip.length;
		
		for(int i=0;i<numStrip;i++){
			// Each loop strip yields one closed dual polygon, merged into dual.
			dual.merge(makeDualLineFromStrip(quadStrip[i], singularityIndex));
		}
	}
	
}
