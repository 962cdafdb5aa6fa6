package sysaRix.util;

import dev.vecmath.PiDynVector;

import sysaRix.PgParamGeom3D;
import sysaRix.covering.PgCovering3D;
import sysaRix.covering.PgFrameField3D;
import sysaRix.covering.PgParamBoundary3D;
import sysaRix.covering.PgPatches;
import sysaRix.covering.PgTextureMapOnCovering3D;
import sysaRix.covering.PnCovering3D;
import sysaRix.modules.PnBasis;

import java.util.Vector;

import jv.geom.PgBndElementSet;
import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.object.PsDebug;
import jv.vecmath.PbVector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgUtil;
import jvx.numeric.PnSparseMatrix;
import jvx.util.PuQueue;
import jvx.volume.PgTetraVertexStar;
import jvx.volume.PwTetraSet;

/**
* This class provides the interface to construct the sparse matrices needed
* for the computation of covering.
*/
public class     PnSolverLagrange 
             implements PnSolverIf {

	protected int m_solver;
	private PgTextureMapOnCovering3D m_tex;
    
    private PgParamGeom3D			m_geom;
    protected PgCovering3D				m_covering;
    protected PgPatches				m_patches;
    protected PiVector				m_tetPerVertex;

    private PbVector 				m_vertexOnBoundary;
    private PbVector				m_vertexInPatch;
    private int						m_numCutVertices;
    private PiVector				m_cutVertex2Vertex;
    private boolean[][]				m_cutNeighbours;
    private PiVector[]				m_cutTets;
    public PdVector					m_coord;
    private PnSparseMatrix			m_constraint;

	private PiVector[][]			m_vertexRotation;
	private PiVector				m_snapToInteger;
    
    
    /**
    * Constructor
    * @param geom the parameterization geometry
    */
    public PnSolverLagrange(PgParamGeom3D geom) {
        m_geom = geom;
        m_covering = m_geom.m_data.m_covering;
        m_patches = m_geom.m_data.m_patches;

        m_tex = new PgTextureMapOnCovering3D(m_geom);
    }

	public void setSolver(int solver){
		m_solver = solver;
	}

    public void makeBasisFunctions (){

	    // The rotation read here is replaced by the one makeVertexRotation computes, and that one
	    // is passed to setBasis.
	    m_vertexRotation = m_tex.getVertexRotation();
        makeBasisFunctions_();
    }

	public PgTextureMapOnCovering3D getTex() { return m_tex; }

	private void makeBasisFunctions_(){
		m_tetPerVertex = PgTetraVertexStar.getTetraPerVertex(m_geom);
        cutGeometryAtPatches();

		// Order matters. makeVertexRotation allocates m_snapToInteger and sets the rotations that
		// makeVertexOnBoundary reads. makeSnapToInteger then ORs the boundary bits in, and
		// makeRootPoint needs the final bits. All of them rely on m_cutTets from
		// cutGeometryAtPatches.
		makeVertexRotation();
		makeVertexOnBoundary();
		makeSnapToInteger();

		// There are three unknowns per cut vertex, at 3*cutV+k; e.g. cut vertex 5 owns 15, 16 and
		// 17.
		PnBasis basis = new PnBasis(3*m_numCutVertices);
		makeConstraints(basis);
		makeBndConstraints(basis);
		makeRootPoint(basis);
		m_constraint = basis.getConstraintsMatrix();

		Vector<PiVector> e = new Vector<PiVector>();
		e.add(new PiVector(1,0,0));
		e.add(new PiVector(0,1,0));
		e.add(new PiVector(0,0,1));

		int numT = m_geom.getNumTetras();
		Vector[][] tetToPatchBasisVals = new Vector[numT][4];
		PiVector[][] tetToPatchBasisInds = new PiVector[numT][4];
		for (int t=0;t<numT;t++){                                           
			for (int i=0;i<4;i++){
				tetToPatchBasisInds[t][i] = new PiVector(3);
				tetToPatchBasisVals[t][i] = e;

				// Corners sharing a cut vertex share the same unknowns, so the map is continuous
				// across uncut faces. Across cut faces each side gets its own copy, joined only by
				// the constraints. Every corner reuses the same unit vectors in e.
				int cutV = m_cutTets[t].m_data[i];
				for (int j=0;j<3;j++) {
					tetToPatchBasisInds[t][i].m_data[j] = 3*cutV + j;
				}
			}
		}
		m_tex.setBasis(m_vertexRotation,0,null,null,3*m_numCutVertices,tetToPatchBasisInds,tetToPatchBasisVals);
	}
	
	private void cutGeometryAtPatches(){
		int numT = m_geom.getNumTetras();
		// make boolean array telling for each tet face if there is a patch on it.
		// All tets around a vertex touching patches have to be cut.
		m_cutNeighbours = cutNeighbours(m_geom, m_patches);
		
		// 3.2.1 Create Topology
		m_cutTets = PiVector.realloc(null, numT, 4);
		m_cutVertex2Vertex = new PiVector();
		m_numCutVertices = cutTetraSet(m_geom, m_cutNeighbours, m_cutTets, m_cutVertex2Vertex);
		m_vertexInPatch = new PbVector();
		m_vertexInPatch.setSize(m_numCutVertices);
		PgElementSet patches = m_patches.getPatchGeometry();
		int numE = patches.getNumElements();
		for (int e=0;e<numE;e++){
			PiVector element = patches.getElement(e);
			for (int j=0;j<3;j++){
				int v = element.m_data[j];
				// Patch triangles carry original vertex indices. These stay below
				// m_numCutVertices, since cutting only appends indices.
				m_vertexInPatch.m_data[v] = true;
			}
		}
	}
	
    private static boolean[][] cutNeighbours(PgTetraSet geom, PgPatches patches){
        int numT = geom.getNumTetras();
        boolean[][]cut = new boolean[numT][4];
        PiVector[]tetElements = patches.getTetElements();
        for (int t=0; t<numT;t++){
        	for (int i=0;i<4;i++){
        		int element = tetElements[t].m_data[i]; 
        		// A face is marked when a patch triangle lies on it, and the matching face of the
        		// neighbour tet is marked too, so the cut is seen from both sides. The |= keeps a
        		// mark set from either tet.
        		cut[t][i] |= element >= 0; // patch below
        		int nt = geom.getNeighbour(t).m_data[i];
        		if (nt>=0) {
        			int ni = geom.getOppVertexLocInd(t, i);
        			cut[nt][ni] |= element >= 0; // patch above
        		} 
        	}
        }
        return cut;    	
    }
    /**
     * Split the tet set along the faces marked in cutNeighbours.
     * The tets around each vertex are grouped into islands connected by faces which are not cut;
     * every island beyond the first one gets a new separate vertex.
     * @param geom
     * @param cutNeighbours
     * @param newTets if not null, the tet-vertex-indices are replaced by the new vertex indices. 
     * @param oldVertexInds if not null, here a map from new vertex indices to the old vertex indices are returned.
     * @return the number of vertices after cutting
     */
    private static int cutTetraSet(PgTetraSet geom, boolean[][] cutNeighbours,  
    		PiVector[]newTets, PiVector oldVertexInds){
    	
    	int numV = geom.getNumVertices();
        PiDynVector oldVertexIndsDyn = null;
        oldVertexIndsDyn = new PiDynVector(numV);
        if (oldVertexInds!=null) {
        	for (int v=0;v<numV;v++) oldVertexIndsDyn.setEntry(v, v);
        }
        int newNumV = numV;

        PiVector tetPerVertex = PgTetraVertexStar.getTetraPerVertex(geom);

        PgTetraVertexStar star = new PgTetraVertexStar();
        PuQueue queue = new PuQueue(numV);

        for (int v=0;v<numV;v++){
            star.makeVertexStar(geom, v, tetPerVertex.m_data[v]);
            int size = star.getSize();

            boolean[]visited = new boolean[size];
            // In the following we generate a map from the tet-vertex-star to islands connected
            // only by the not cut faces.
            int newVInd = v;
            // newVInd starts at v, so the first island keeps the original index. After each island
            // it is set to -1, which never equals v, so every later island gets a fresh index from
            // newNumV++. A vertex whose star is a single island is never duplicated.
            while (true) {
            	// find next unvisited vertex in vStar:
            	int notVisitedT = -1;
            	for (int i = 0; i < size; i++){
            		if (!visited[i]){
            			notVisitedT = i; 
            			break;
            		}
            	}
            	if (notVisitedT<0) break;
            	
            	// generate new vertex for this island if not the first new island:
            	if (newVInd != v){
            		// New indices are handed out consecutively from numV, so entry newNumV-1 maps
            		// back to v. The first numV entries are the identity.
            		newVInd = newNumV++;
            		if (oldVertexInds!=null) oldVertexIndsDyn.appendEntry(v);
            	}
            	queue.enqueue(notVisitedT);
            	// visit the new island, we are queueing on a star until the queue is empty.
            	while (!queue.isEmpty()) {
            		int i = queue.extractFirst();
            		int t = star.getTetIndex().m_data[i];
            		int locInd = star.getVertexLocInd().m_data[i];
            		// visited is set on dequeue, not on enqueue, so a star entry may be queued
            		// twice. Processing it again writes the same newVInd.
            		visited[i] = true;
            		if (newTets!=null) {
            			newTets[t].m_data[locInd] = newVInd;
            		}
            		// enqueue all neighbour tets which are not separated by a cut face
            		PiVector neighb = star.getNeighbourVertexStarInd()[i];
            		int numNeighb = neighb.getSize();
            		for (int ni=0; ni<numNeighb; ni++){
            			// The neighbour list of a star entry is indexed by the local face of t, so
            			// cutNeighbours[t][ni] tells whether this step crosses a cut face.
            			// Negative entries mean no tet across that face.
            			if (neighb.m_data[ni]>=0 &&
            			    !cutNeighbours[t][ni]) {
            				if (!visited[neighb.m_data[ni]]) queue.enqueue(neighb.m_data[ni]);
            			}
            		}
            	}
            	newVInd = -1;
            }
        }
        if (oldVertexInds!=null){
        	oldVertexIndsDyn.toPiVector(oldVertexInds);
        }
        return newNumV;
        
    }

	private void makeVertexRotation()
	{
		int numT = m_geom.getNumTetras();
        int numV = m_geom.getNumVertices();
		// 1.3.3. compute the vertex rotation and the constrained components
		m_vertexRotation = new PiVector[numT][4];
		m_snapToInteger = new PiVector(numV);
		for (int v=0;v<numV;v++){
			PgTetraVertexStar vstar = new PgTetraVertexStar();
			vstar.makeVertexStar(m_geom,v,m_tetPerVertex.m_data[v]);
			int size = vstar.getSize();
			PiVector tets = vstar.getTetIndex();
			PiVector vLocInd = vstar.getVertexLocInd();
			PiVector[] pInd = vstar.getNeighbourVertexStarInd();
			int constr = 0;
			for (int i=0;i<size;i++) {
				int t = tets.m_data[i];
				int locInd = vLocInd.m_data[i];
				// the rotation is set from the first already visited neighbour, later ones are checked against it
				boolean done = false;
				for (int j=0;j<4;j++) {
					int ind = pInd[i].m_data[j];
					// Only star entries with a smaller index have a rotation yet. The first one
					// found sets this corner's rotation to the face matching composed with the
					// neighbour's rotation. Each later one closes a loop around the vertex. An
					// entry with no earlier neighbour keeps a null rotation.
					if(ind >= 0 && ind < i) {
						int nt = tets.m_data[ind];
						int nLocInd = vLocInd.m_data[ind];
						PiVector m = m_covering.getMatching(t,j);
						PiVector nRotation = m_vertexRotation[nt][nLocInd];
						PiVector rotation = PnCovering3D.concatMatching(m,nRotation,null);
						if(done) {
							// When both rotations are null the two paths agree and the loop adds
							// no constraint.
							if (rotation!=null || m_vertexRotation[t][locInd]!=null){
								PnCovering3D.invertMatching(rotation);
								PiVector loopM = PnCovering3D.concatMatching(rotation,m_vertexRotation[t][locInd],null);
								// loopM is the rotation picked up around the loop. A result of -1
								// constrains all three axes (constr 7). A rotation about axis a
								// fixes the two other axes; e.g. axis 1 sets bits 1|4 = 5. Other
								// negative results add nothing, and once 7 is reached nothing
								// changes.
								int axis = PnCovering3D.matchingIsAxisRotation(loopM);
								if (axis==-1) {
									if (constr!=7) {
										constr = 7; // constrain entire vertex 
									}
								} else if (axis>=0 && constr!=7){
									if (axis!=0) constr = constr |1; 
									if (axis!=1) constr = constr |2; 
									if (axis!=2) constr = constr |4; 
								}
							}
						} else {
							m_vertexRotation[t][locInd] = rotation;
							done = true;
						}
					}
				}
			}
			// Indexed by original vertex. Bit k set means component k is to be snapped to an
			// integer.
			m_snapToInteger.m_data[v] = constr;
		}
	}

	private void makeVertexOnBoundary()
	{
		m_vertexOnBoundary = null;
		PgParamBoundary3D boundary = m_geom.m_data.m_boundary; 
		if (boundary == null) return;
		int numV = m_geom.getNumVertices();
		m_vertexOnBoundary = new PbVector(3*numV);
		PgBndElementSet bndGeom = boundary.getBoundaryGeometry();
		int numBndE = bndGeom.getNumElements();
		PiVector boundaryConstr = boundary.getBoundaryConstraints();
		for(int e=0;e<numBndE;e++) {
			int c = boundaryConstr.m_data[e];
			if(c >= 0) {
				int t = bndGeom.getTetraInd().m_data[e];
				PiVector tet = m_geom.getTetra(t);
				int tLocInd = bndGeom.getNeighbourLocInd().m_data[e];
				for(int i=0;i<4;i++) {
					if(i != tLocInd) {
						int v = tet.m_data[i];
						PiVector vr = m_vertexRotation[t][i];
						int cAxis = PnCovering3D.applyMatching(vr,c);
						// The boundary axis c is mapped through the corner's rotation. Values 3 to
						// 5 denote the negative direction, so %3 gives the axis index.
						m_vertexOnBoundary.m_data[3*v + cAxis%3] = true;
					}
				}
			}
		}
	}


	private void makeSnapToInteger()
	{
		int numV = m_geom.getNumVertices();
		// Without a boundary, the snap bits stay as the rotation loops set them.
		if (m_vertexOnBoundary==null) return;
		for (int v=0; v<numV; v++)
		{
			for (int i=0; i<3; i++)
			{
				if(m_vertexOnBoundary.m_data[3*v + i]) {
					m_snapToInteger.m_data[v] |= (1<<i);
				}
			}
		}
	}


	private void makeConstraints(PnBasis basis)
	{
		int numEdges = m_geom.m_data.m_edges.length;
		PiVector[] neighbours = m_geom.getNeighbours();
		for(int ed = 0;ed<numEdges;ed++) {

			PgEdgeStar edge = m_geom.m_data.m_edges[ed];
			// Constrain only if both vertices are in the patches
			if (!m_vertexInPatch.m_data[edge.getEntry(0)]) continue;
			if (!m_vertexInPatch.m_data[edge.getEntry(1)]) continue;
			int[] tets = edge.getElementInd();
			int[] nInds = edge.getNeighbourLocInd();
			int size = edge.getValence();
			boolean isClosed = PwTetraSet.edgeStarIsClosed(m_geom,edge);

			// An open edge star has size-1 adjacent tet pairs; a closed one also pairs the last
			// tet with the first.
			for(int j=0;j<(isClosed?size:(size-1));j++) {

				// add translation constraints for two neighbouring tets linked at this edge.
				int t = tets[j];
				int nt = tets[(j+1)%size];

				int i, nI;
				i = neighbours[t].getIndexOf(nt);
				nI = neighbours[nt].getIndexOf(t);

				if (i<0 || nI<0)  {
					PsDebug.warning("Problem in neighbourhood");
					// This return stops constraint generation for all remaining edges, not just
					// this one.
					return;
				}

				// we constrain only patch-boundary edges (separating two patches - neighbouring patches)
				if (!m_cutNeighbours[t][i]) continue;

				// what is the tet vertex indices at edge endpoints
				PiVector tet = m_geom.getTetra(t);
				int lEdgeInd = nInds[j];
				int locV0 = PgTetraSet.LOCAL_EDGE_TO_VERTEX[lEdgeInd][0];
				int locV1 = PgTetraSet.LOCAL_EDGE_TO_VERTEX[lEdgeInd][1];
				int v0 = tet.m_data[locV0];
				int v1 = tet.m_data[locV1];

				// we replace the vertex by its double vertex:
				int cutV0 = m_cutTets[t].m_data[locV0];
				int cutV1 = m_cutTets[t].m_data[locV1];
				PiVector nTet = m_geom.getTetra(nt);
				int nLocV0 = nTet.getIndexOf(v0);
				int nLocV1 = nTet.getIndexOf(v1);
				int cutNV0 = m_cutTets[nt].m_data[nLocV0];
				int cutNV1 = m_cutTets[nt].m_data[nLocV1];

				PiVector m = m_covering.getMatching(t,i); // may be null
				// For each component k, the edge vector on this side must equal the matched edge
				// vector in the neighbour tet: u1[k] - u0[k] = s*(n1[a] - n0[a]), with a = m[k]%3,
				// s = 1 for m[k] < 3 and s = -1 otherwise. With m null this is u1[k] - u0[k] -
				// n1[k] + n0[k] = 0.
				for (int k=0; k<3; k++){
					PiVector sinds = new PiVector(4);
					PiVector vals = new PiVector(4);

					// the difference on our side of the cut, if zero at both endpoints, then continuty
					int varInd = 3*cutV1 + k;
					if(varInd >= 0) {
						sinds.m_data[0] = varInd;
						vals.m_data[0] = 1;
					}
					varInd = 3*cutV0 + k;
					if(varInd >= 0) {
						sinds.m_data[1] = varInd;
						vals.m_data[1] = -1;
					}
					// together with the difference in neighbour tet:
					varInd = 3*cutNV1 + ((m==null)?k:m.m_data[k])%3;
					if(varInd >= 0) {
						sinds.m_data[2] = varInd;
						vals.m_data[2] = ((m==null)?k:m.m_data[k])<3?-1:1; // sign depends on the orientation of the matched axis
					}
					varInd = 3*cutNV0 + ((m==null)?k:m.m_data[k])%3;
					if(varInd >= 0) {
						sinds.m_data[3] = varInd;
						vals.m_data[3] = ((m==null)?k:m.m_data[k])<3?1:-1; // sign depends on the orientation of the matched axis
					}
					basis.addConstraint(sinds,vals);
				}
			}
		}


	}

	/**
	* Constrain the vertices of all boundary tets which are on the boundary.
	* @param basis Basis
	*/
	private void makeBndConstraints(PnBasis basis) {
		PgParamBoundary3D boundary = m_geom.m_data.m_boundary; 
		if (boundary == null) return;
		PgBndElementSet bndGeom = boundary.getBoundaryGeometry();
		int numBndE = bndGeom.getNumElements();
		PiVector boundaryConstr = boundary.getBoundaryConstraints();
		for(int e=0;e<numBndE;e++) {
			int c = boundaryConstr.m_data[e];
			if(c >= 0){
				int t = bndGeom.getTetraInd().m_data[e];
				int tLocInd = bndGeom.getNeighbourLocInd().m_data[e];
				// for all vertices on the boundary take the constrained axis
				// and constrain the translation along this direction
				
				// these are the three tet vertex indices (v=vertex in tet=local) which are on the bnd:
				int locInd0 = (tLocInd==0)?1:0; 
				int locInd1 = (tLocInd>1)?1:2;
				int locInd2 = (tLocInd>2)?2:3;
				// the constraint axis for each of the three vertices:
				int cAxis0 = PnCovering3D.applyMatching(m_vertexRotation[t][locInd0],c); 
				int cAxis1 = PnCovering3D.applyMatching(m_vertexRotation[t][locInd1],c);
				int cAxis2 = PnCovering3D.applyMatching(m_vertexRotation[t][locInd2],c);
				// these are the three indices of the cut vertices
				// (three texture values per cut vertex)
				int cutV0 = m_cutTets[t].m_data[locInd0];
				int cutV1 = m_cutTets[t].m_data[locInd1];
				int cutV2 = m_cutTets[t].m_data[locInd2];
				PiVector sinds = new PiVector(2);
				PiVector vals = new PiVector(2);				
				// first vertex to second:
				sinds.m_data[0] = 3*cutV1 + cAxis1%3; 
				vals.m_data[0] = (cAxis1<3)? 1: -1;
				
				sinds.m_data[1] = 3*cutV0 + cAxis0%3;
				vals.m_data[1] = (cAxis0<3)?-1:1;
				// force linear combination of texture-indices to give 0:
				basis.addConstraint(sinds,vals);
				// repeat for first vertex to third
				sinds = new PiVector(2);
				vals = new PiVector(2);				
				sinds.m_data[0] = 3*cutV2 + cAxis2%3; 
				vals.m_data[0] = (cAxis2<3)? 1: -1;
				
				sinds.m_data[1] = 3*cutV0 + cAxis0%3;
				vals.m_data[1] = (cAxis0<3)?-1:1;
				basis.addConstraint(sinds,vals);
			}
		}
	}

	private void makeRootPoint(PnBasis basis)
	{
		// find a vertex with all 3 directions fixed and fix it to some values
		int numT = m_geom.getNumTetras();
		for(int t=0; t<numT;t++){
			for (int i=0;i<4;i++){
				int v = m_geom.getTetra(t).m_data[i];
				// The first vertex found with all three bits set has its three components pinned.
				// Constraint rows get rhs 0, so they are pinned to 0. All other constraints and
				// the stiffness terms involve only differences, so without this the solution is
				// fixed only up to a constant shift.
				if (m_snapToInteger.m_data[v] == 7) {
					int cutV = m_cutTets[t].m_data[i];
					System.err.println("Constrain vertex " + v);
					for (int j=0;j<3;j++) {
						PiVector sinds = new PiVector(1);
						sinds.m_data[0] = 3 * cutV + j;
						PiVector vals = new PiVector(1);
						vals.m_data[0] = 1;
						basis.addConstraint(sinds,vals);
					}
					return;
				}
			}
		}
		System.err.println("No triple point found -> No vertex constrained");
	}

    /**
     * Make matrix (and rhsVector).
     * @param field a reference to the frame field.
     * @param rightVector
     * @return PnSparseMatrix
     */
    public PnSparseMatrix makeMatrix(PgFrameField3D field, PdVector rightVector) {
		PnSparseMatrix matrixA = makeStiffMatrix(field,rightVector);
		// Must run after makeBasisFunctions, which builds m_constraint and m_cutTets.
		return concatMatrices(matrixA, m_constraint, rightVector);
    }

    private static PnSparseMatrix concatMatrices(PnSparseMatrix a, PnSparseMatrix c, PdVector aRv){

        int aNumR = a.getNumRows();
        int cNumR = c.getNumRows();
        // This builds the saddle-point system [A C^T; C 0] with rhs [b; 0], one Lagrange
        // multiplier row per constraint. A must be square and the column indices of C must lie
        // below its size.
        PnSparseMatrix newMat = new PnSparseMatrix(aNumR + cNumR,aNumR + cNumR);
        PdVector newRv = new PdVector(aNumR+cNumR);

        // getColIndices may return a private pointer which must be handled carefully
        for (int r = 0; r<aNumR; r++){
        	PiVector ai = a.getColIndices(r);
        	int num = 0;
        	if (ai!=null) {
        		num = ai.getSize();
        		for (int col = 0; col<num; col++){
        			// getEntrySparse takes the position within the row, not the column index.
        			newMat.setEntry(r,ai.m_data[col], a.getEntrySparse(r, col));
        		}
        	}
            newRv.m_data[r]= aRv.m_data[r];
        }
        for (int r=0; r<cNumR; r++){
        	PiVector ci = c.getColIndices(r);
        	int num = 0;
        	if (ci!=null) {
        		num = ci.getSize();
        		for (int col = 0; col<num; col++){
        			newMat.setEntry(aNumR+r,ci.m_data[col], c.getEntrySparse(r, col));
        			newMat.setEntry(ci.m_data[col], aNumR+r, c.getEntrySparse(r, col));
        		}
        	}
        	newRv.m_data[aNumR + r]=0.;
        }
        newMat.validate();
        // The caller's rightVector is resized and overwritten with the extended rhs.
        aRv.setSize(newRv.getSize());
        aRv.copy(newRv);
        return newMat;
    }

    
	private PnSparseMatrix makeStiffMatrix(PgFrameField3D field, PdVector rightVector)
	{
		int num = m_tex.getDimension();
        PnSparseMatrix stiffMatrix = new PnSparseMatrix(num, num);
        rightVector.setSize(num);
        int numT = m_geom.getNumTetras();
        PdVector[]coord = PdVector.realloc(null, 4, 3);
        PdVector[]coordOther= PdVector.realloc(null, 4, 3);
        PdVector grad = new PdVector(3);
        PdVector gradOther = new PdVector(3);
        PdVector values = new PdVector(4);
        PiVector bases =new  PiVector(12);
        for (int t=0; t<numT; t++) {
                double volume = m_geom.getVolumeOfTetra(t);
                	// basis indices of the cut vertices of this tet
                	for (int i=0;i<4;i++){
                		int cutV = m_cutTets[t].m_data[i];
                		for (int j=0;j<3;j++){
                			bases.setEntry(3*i+j, 3*cutV+ j);
                		}
                	}
                	int numBases = 12;
                	for (int i=0;i<numBases;i++){
                		int basisInd = bases.m_data[i];

                		for (int k=0;k<4;k++){
                			m_tex.getBasisFunction(t,k, basisInd, coord[k]);
                		}
                        // Only pairs with jj >= i are computed. The mirror entry is added
                        // separately and the diagonal once, which keeps the matrix symmetric. Each
                        // entry is the volume times the sum over the three components of grad
                        // phi_i · grad phi_jj.
                        for (int jj=i; jj<numBases; jj++){
                    		int basisIndOther = bases.m_data[jj];
                    		for (int kOther=0;kOther<4;kOther++){
                    			m_tex.getBasisFunction(t,kOther, basisIndOther, coordOther[kOther]);
                            }
                    		double dot=0.0;
                    		for (int k=0;k<3;k++){
                    			for (int l=0;l<4;l++) {
                    				values.m_data[l]=coord[l].m_data[k];
                    			}
                    			PgUtil.calcLinearGradient(m_geom, t, values, grad);
                    			for (int l=0;l<4;l++){
                    				values.m_data[l]=coordOther[l].m_data[k];
                        		}
                    			PgUtil.calcLinearGradient(m_geom, t, values, gradOther);
                    			dot += grad.dot(gradOther);
                    		}
                    		if (dot!=0.0) {
                        		dot *= volume;
                    			stiffMatrix.appendEntry(basisInd, basisIndOther, dot);
                    			// append transposed entry:
                    			if (basisInd != basisIndOther)
                    				stiffMatrix.appendEntry(basisIndOther, basisInd, dot);
                    		}
                    	}
                    	// We have still to add the contributions due to the rhs field:
                		double dot=0.0;
                		for (int k=0;k<3;k++){
                			for (int l=0;l<4;l++) {
                				values.m_data[l]=coord[l].m_data[k];
                			}
                			PgUtil.calcLinearGradient(m_geom, t, values, grad);
                			// The rhs gets the volume times the sum over components of the basis
                			// gradient dotted with this tet's frame field vector.
                			dot += grad.dot(field.getField(k).getVector(t));
                		}
                		if (dot!=0.0) {
                    		dot *= volume;
                    		rightVector.m_data[basisInd] += dot;
                		}
                }
	        }
		stiffMatrix.validate();
		return stiffMatrix;
	}
}
