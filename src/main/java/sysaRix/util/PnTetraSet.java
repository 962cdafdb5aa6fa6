package sysaRix.util;

import dev.vecmath.PiDynVector;

import sysaRix.PgParamGeom3D;
import sysaRix.covering.PgCovering3D;
import sysaRix.covering.PgFrameField3D;
import sysaRix.covering.PgParamBoundary3D;
import sysaRix.covering.PnCovering3D;

import jv.geom.PgTetraSet;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.util.PuPriorityQueue;

/**
 * This class provides some general helping methods
 * for the PgTetraSet class.
 */
public class PnTetraSet {
	
	/**
	 * Map each tetra of a finer tetra set to a tetra of a coarser tetra set.
	 * A frame field must be defined on the coarser set, from which
	 * the resulting parameterization will be constructed.
	 * 
	 * @param geom
	 * @param destGeom
	 * @return the new parameterization, or null if geom has no boundary
	 */
	public static PgParamGeom3D induceFieldToTetraSet(PgParamGeom3D geom, PgTetraSet destGeom)	{
		// get number of coarser tetra
		int numT = geom.getNumTetras();
		// get number of finer tetras
		int dNumT = destGeom.getNumTetras();
		// initialize map for possible used coarser tets
		PiVector parent = new PiVector(dNumT);
		// -1 marks a fine tetra that has no coarse parent yet. The fallback search below is
		// triggered by exactly that value.
		parent.setConstant(-1);
		// initailize tetra counter and double tetra counter
		int t, dt, i;
		PdBary b;
		boolean done = false;
		// go through all finer tetras
		for (dt=0;dt<dNumT;dt++)	{
			done = false;
			// look if there is a coarse tetra covering a fine tetra
			PdVector dCenter = destGeom.getCenterOfTetra(dt);
			// The search stops at the first coarse tetra that contains the fine center. If the
			// center lies on a shared face, the lower coarse index wins.
			for (t=0;t<numT && !done;t++)	{
				// get the barycentrics of the finer tetra center w.r.t. a coarse tetra
				b = PnTetraSet.makeBarycentricCoordinates(geom,t,dCenter,null);
				// if it is inside then the center of the finer tetra is covered by the coarse one
				done = b.isInside();
				if (done)	{
					// for the first found tetra by now 
					// take the tet that contains the center of tet
					parent.m_data[dt] = t;
				}
			}
			// A center outside every coarse tetra falls back to the coarse tetra with the nearest
			// center. Squared distance gives the same order as distance.
			if (parent.m_data[dt] < 0)	{
				// no tetra was found, then take the closest center of a tetra
				double dist = Double.MAX_VALUE;
				for (t=0;t<numT;t++)	{
					PdVector center = geom.getCenterOfTetra(t);
					double d = center.sqrDist(dCenter);
					if (d < dist)	{
						dist = d;
						parent.m_data[dt] = t;
					}
				}
			}
		}
		// build a new parameterization on the destination geometry and copy vertices, tetras and neighborhood information
		PgParamGeom3D newGeom = new PgParamGeom3D();
		newGeom.setName("FF on "+destGeom.getName());
		newGeom.setEnabledInstanceSharing(true);
		newGeom.setNumVertices(destGeom.getNumVertices());
		newGeom.setMaxNumVertices(destGeom.getMaxNumVertices());
		newGeom.setVertices(destGeom.getVertices());
		newGeom.setNumTetras(destGeom.getNumTetras());
		newGeom.setMaxNumTetras(destGeom.getMaxNumTetras());
		newGeom.setTetras(destGeom.getTetras());
		// set also the neighborhood information there, so the neighbors can be found also on the finer sets
		newGeom.setNeighbours(destGeom.getNeighbours());
		newGeom.setEnabledInstanceSharing(false);
		// create the edges
		newGeom.m_data.makeEdgeStars();
		PgFrameField3D field = geom.m_data.m_field;
		// set corresponding field into destination
		// create an empty covering and initialize field
		PgCovering3D newCov = new PgCovering3D(newGeom);
		PgFrameField3D destField = new PgFrameField3D(newCov);
		destField.assureFields();
		// copy parameterization information
		for (dt=0;dt<dNumT;dt++)	{
			t = parent.m_data[dt];
			// Each fine tetra takes all three frame vectors of its coarse parent, so the field is
			// constant over fine tetras that share a parent.
			for (i=0;i<3;i++)	{
				destField.getField(i).getVector(dt).copy(field.getField(i).getVector(t));
			}
		}
		/**
		 * Map boundary
		 */
		PgParamBoundary3D boundary = geom.m_data.m_boundary;
		PgParamBoundary3D destBoundary = null;
		PiVector dBoundaryConstraints = null;
		// Matchings are only built when a boundary exists. Otherwise the new geometry, field and
		// covering are dropped and null is returned.
		if (boundary != null)	{
			// initialize boundary
			destBoundary = new PgParamBoundary3D(newGeom);
			destBoundary.makeBoundary();
			int dNumBoundaryE = destBoundary.getBoundaryGeometry().getNumElements();
			// initialize vector of boundary constraints (rough map of old boundary constraints)
			dBoundaryConstraints = new PiVector(dNumBoundaryE);
			/**
			 * Map the matchings from the coarser
			 * tetrahedral set to the finer one.
			 */
			PiVector matching;
			int nt,pathT,dnt;
			PiVector[] destNeighbour = destGeom.getNeighbours();
			PgCovering3D cov = geom.m_data.m_covering;
			for (dt=0;dt<dNumT;dt++)	{
				t = parent.m_data[dt]; // t is tet of the coarser set
				for (i=0;i<4;i++)		{
					// neighbours from the finer set
					dnt = destNeighbour[dt].m_data[i];
					// process each edge only one time, but consider all edges
					if (dnt < dt)	{
						if  (dnt < 0)	{
							/**
							 * Set boundary matchings
							 */
							// get path in tetra graph from t to a boundary
							PiVector path = makeShortestTetPath(geom,-1,t);
							int len = path.getSize();
							// concatenate matchings along that path ...
							matching = null;
							// This walks from t towards the boundary. For [-1, 5, 2, 7] it
							// concatenates the matchings across 7-2, then 2-5, then the boundary
							// face of 5.
							for (int j=len-1;j>0;j--)	{
								pathT = path.m_data[j];
								int pathI = geom.getNeighbour(pathT).getIndexOf(path.m_data[j-1]);
								matching = PnCovering3D.concatMatching(matching, cov.getMatching(pathT, pathI), null);
							}
							if (boundary != null)	{
								// get boundary element index of given tetra
								int dBoundE = destBoundary.getTet2BoundaryElement()[dt].m_data[i];
								// Entry 0 is the -1 boundary marker, so entry 1 is the coarse
								// tetra touching the boundary.
								int lastT = path.m_data[1]; // take constraint of last tetra at boundary
								int lastI = geom.getNeighbour(lastT).getIndexOf(-1); // index of the boundary element
								int boundE = boundary.getTet2BoundaryElement()[lastT].m_data[lastI];
								int c = boundary.getBoundaryConstraints().m_data[boundE];
								// apply the matching
								c = PnCovering3D.applyMatching(matching, c);
								// and write resulting thing into the vector
								dBoundaryConstraints.m_data[dBoundE] = c;
							}
						} else	{ 
							nt = parent.m_data[dnt]; // nt is the coarse neighbour of dt
							// find shortest path between t and nt in the facegraph of the coarse set
							matching = null;
							// When both fine tetras share one coarse parent, a null matching is
							// stored. The guard is needed because makeShortestTetPath returns null
							// when start equals end.
							if (t != nt)	{
								// The path runs from t to nt, e.g. [3, 8, 4] for t=3 and nt=4, so
								// the matchings across 3-8 and 8-4 are concatenated in that order.
								PiVector path = makeShortestTetPath(geom,t,nt); 
								// concatenate matchings along that path ...
								int len = path.getSize();
								for (int j=0;j<len-1;j++)	{
									pathT = path.m_data[j];
									int pathI = geom.getNeighbour(pathT).getIndexOf(path.m_data[j+1]);
									matching = PnCovering3D.concatMatching(matching, cov.getMatching(pathT, pathI), null);
								}
							}
							newCov.setMatching(dt, i, matching);
						}	
					}
				}
			}
			// This runs only after every fine face has had its matching set.
			newCov.updateBranchpaths();
			// set new field
			newGeom.m_data.setField(destField);
			newGeom.m_data.setCovering(newCov);
			// Every fine boundary face got an entry, since negative neighbours always pass the
			// index test above.
			destBoundary.setBoundaryConstraints(dBoundaryConstraints);
			// set boundary
			newGeom.m_data.setBoundary(destBoundary);
			return newGeom;
		} else	{
			PsDebug.warning("Boundary is null - 'return null' in PnTetraSet.induceFieldToTetraSet - check method.");
			return null;
		}
	}

	/**
	 * Find shortest tet path between two tetras.
	 * If startT is negative, the path from endT to the nearest boundary is searched.
	 * 
	 * @param geom
	 * @param startT
	 * @param endT
	 * @return path starting with startT (or -1 for the boundary) and ending with endT, or null if none exists
	 */
	public static PiVector makeShortestTetPath(PgParamGeom3D geom, int startT, int endT)	{
		int numT = geom.getNumTetras();
		// The search grows outward from endT, ordered by the summed distance between centers of
		// adjacent tetras.
		PuPriorityQueue q = new PuPriorityQueue(numT);
		q.enqueue(endT,0);
		PiVector parent = new PiVector(numT);
		parent.setConstant(-1);
		// -1 marks unvisited tetras and -2 marks endT. The path walks below stop at this negative
		// root.
		parent.m_data[endT] = -2;
		while (!q.isEmpty())	{
			// The key is read before extractMin because it is the accumulated distance of the
			// tetra being removed.
			double key = q.getKeyOfMin();
			int t = q.extractMin();
			PdVector center = geom.getCenterOfTetra(t);
			PiVector neighb = geom.getNeighbour(t);
			for (int i=0;i<4;i++)	{
				int nt = neighb.m_data[i];
				// consider boundary
				if (startT < 0 && nt < 0)	{
					// if we arrive at the boundary, stop
					PiDynVector path = new PiDynVector();
					path.appendEntry(nt);
					while (t>=0)	{
						path.appendEntry(t);
						t = parent.m_data[t];
					}
					return path.toPiVector();
				} else if (nt >= 0) {
					// A tetra is marked when first enqueued and is never enqueued again, so its
					// first distance is kept.
					if (parent.m_data[nt] == -1)		{
						// if the end is reached then also stop
						if (nt == startT)	{
							PiDynVector path = new PiDynVector();
							path.appendEntry(nt);
							while (t>=0)	{
								path.appendEntry(t);
								t = parent.m_data[t];
							}
							return path.toPiVector();
						} else	{
							parent.m_data[nt] = t;
							// compute distance between center of tet t and nt
							PdVector nCenter = geom.getCenterOfTetra(nt);
							q.enqueue(nt,key+center.dist(nCenter));
						}
					}
				}
			}
		}
		// This is reached when startT is not connected to endT, or in boundary mode when no
		// boundary face is reachable.
		return null;
	}
	
	/**
	   * Compute barycentric coordinates of point in geometry.
	   * 
	   * @param t index of the tetra.
	   * @param p The point the barycentrics are looked for.
	   * @return barycentric coordinates of point with respect to tetra at index t
	   */
	public static PdBary makeBarycentricCoordinates(PgTetraSet geom, int t, PdVector p, PdBary out) {
	    PiVector vi = geom.getTetra(t);
	    PdVector p0, p1, p2, p3, normal;
	    PdVector d1, d2, pvec;
	    
	    // A passed-in out is reused and resized to four entries.
	    if (out == null)
	    	out = new PdBary(4);
	    else
	    	out.setSize(4);
	    for (int i = 0; i < 4; ++i) {
	    	// p0, p1 and p2 are the three vertices opposite vertex i.
	    	p0 = geom.getVertex(vi.m_data[(i+1)%4]);
	    	p1 = geom.getVertex(vi.m_data[(i+2)%4]);
	    	p2 = geom.getVertex(vi.m_data[(i+3)%4]);
	    	d1 = PdVector.subNew(p1, p0);
	    	d2 = PdVector.subNew(p2, p0);
	    	pvec = PdVector.subNew(p, p0);
	    	// A cyclic shift of four indices is an odd permutation. Alternating the cross product
	    	// order keeps all four entries relative to the same orientation.
	    	if (i%2 == 0)
    			normal = PdVector.crossNew(d1,d2);
	    	else
	    		normal = PdVector.crossNew(d2,d1);
	    	// This is six times the signed volume of the tetra formed by the opposite face and p.
	    	// For p inside, all four entries share one sign; they are not normalized here.
	    	out.m_data[i] = pvec.dot(normal);  
	    }
	    out.validate();
	    out.setElementInd(t);
	    return out;
	}
	
	public static void removeFlippedTets(PgParamGeom3D geom) {
		boolean INVERT=true;
		// OK - try to switch the sign of texCoords for flipped tets.
		boolean ok = false;
		int numT = geom.getNumTetras();
		PdVector[][] tex = geom.m_data.m_textures.getTextureCoordinates();
	    PiVector vertexBasisInd = geom.m_data.m_textures.getVertexBasisInd();
	    PdVector coord = geom.m_data.m_textures.getCoord();
		if (!ok) {
			ok = true;
			// detect negative tets
			int count = 0;
			System.err.println("numT: "+numT);
			for (int t=0;t<numT;t++) {
				// A positive texture volume is counted as flipped. The final tally below uses the
				// same test.
				double volume = computeTexVolume(tex[t]);	
				if (volume > 0.0) {
					System.err.println("Fix t="+t);
					count++;
					for (int i=0;i<4;i++) {
						int v = geom.getTetra(t).m_data[i];
						// try to find a vertex v of tet t with three bases attached to v at which tex values are not fixed
						if (vertexBasisInd.m_data[3*v]>=0 && vertexBasisInd.m_data[3*v+1]>=0 && vertexBasisInd.m_data[3*v+2]>=0) {
							ok = false;
							// add something to the variables related to the basis
							PdVector diff = PdVector.subNew(tex[t][(i+1)%4], tex[t][i]);
							PdVector basis0 = new PdVector(3);
							geom.m_data.m_textures.getBasisFunction(t,i,vertexBasisInd.m_data[3*v],basis0);
							PdVector basis1 = new PdVector(3);
							geom.m_data.m_textures.getBasisFunction(t,i,vertexBasisInd.m_data[3*v+1],basis1);
							PdVector basis2 = new PdVector(3);
							geom.m_data.m_textures.getBasisFunction(t,i,vertexBasisInd.m_data[3*v+2],basis2);
							coord.m_data[vertexBasisInd.m_data[3*v]] += basis0.dot(diff);
							coord.m_data[vertexBasisInd.m_data[3*v+1]] += basis1.dot(diff);
							coord.m_data[vertexBasisInd.m_data[3*v+2]] += basis2.dot(diff);
							// Only the first vertex of a flipped tetra that has all three bases is
							// adjusted.
							break;
						}
					}
				}
			}
			System.err.println("Count "+count);
		}
		// The coordinates are fetched again after coord was changed, then counted with the same
		// positive-volume test.
		tex = geom.m_data.m_textures.getTextureCoordinates();
		int count = 0;
		for (int t=0;t<numT;t++) {
			double volume = computeTexVolume(tex[t]);
			if (volume > 0.0) {
				count++;
			}
		}
		System.err.println(count+" negative tets found.");
	}
	
	private static double computeTexVolume(PdVector[] vertices) {
		PdVector normal = new PdVector(3);
		normal.normalOfPlane(vertices[0], vertices[1], vertices[2]);
		double height = PuVectorGeom.distOfPointToPlane(vertices[3], vertices[0], normal);
		double area = PdVector.area(vertices[0], vertices[1], vertices[2]);
		// This is base triangle area times height over three. For corners (0,0,0), (1,0,0),
		// (0,1,0), (0,0,1) it gives 0.5*1/3 = 1/6.
		return area * height / 3;
	}
}
