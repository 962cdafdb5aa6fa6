/*
 * Builds a reduced set of basis functions for a volumetric parametrisation of a tetrahedral mesh
 * and assembles a stiffness system over them. makeBasisFunctions splits the mesh along patch faces
 * into cut vertices, derives a rotation for each tetrahedron corner and a free-coordinate bit mask
 * for each vertex, numbers the free coordinates as a vertex basis, and collects linear constraints
 * on cut-vertex coordinates in a PnBasis. The integer solution vectors of those constraints become
 * patch basis functions attached to tetrahedron corners and are handed to the
 * PgTextureMapOnCovering3D. makeStiffMatrix later queries that texture map for corner values, so
 * makeBasisFunctions must run before makeMatrix.
 */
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

public class PnSolverGauss implements PnSolverIf {
	protected int 									m_solver;
	private 	PgTextureMapOnCovering3D			m_tex;
	private		PgParamGeom3D						m_geom;
	protected	PgCovering3D						m_covering;
	protected	PgPatches							m_patches;
	
	/**
	 * Start tetrahedron per vertex, used whenever a vertex star is built.
	 */
	protected	PiVector							m_tetPerVertex;
	/**
	 * Per original vertex a 3-bit mask in which bit i set means coordinate i is free in the vertex
	 * basis; makeVertexRotation sets it to 7 minus the constrained bits and boundary constraints
	 * clear further bits.
	 */
	protected	PiVector							m_vertexInVertexBasis;
	/**
	 * Flag at index 3*v+i set when a boundary face constrains that coordinate; null when the
	 * geometry has no boundary.
	 */
	private		PbVector							m_vertexOnBoundary;	
	public		int									m_dimVertexBasis;
	/**
	 * Maps 3*v+i to its vertex basis index, or -1 if that coordinate is not free; m_basisVertexInd
	 * is the inverse map.
	 */
	protected	PiVector							m_vertexBasisInd;
	protected	PiVector							m_basisVertexInd;
	public 		int									m_dimPatchBasis;
	private		PbVector							m_cutVertexCoordInDomain;
	/**
	 * Index of each cut-vertex coordinate 3*cutV+i in the constraint system, -1 if it is not in
	 * the domain; m_domainInd2CutVertexCoord is the inverse and holds 3*cutV+i.
	 */
	private		PiVector							m_cutVertexCoord2DomainInd;
	protected	PiVector							m_domainInd2CutVertexCoord;
	protected 	PiVector[]							m_patchBasis;	// in basis before containing hat functions
	/**
	 * For each tetrahedron corner, the patch basis indices that are nonzero there and, in the same
	 * order in m_tetToPatchBasisVals, their integer 3-vectors; both stay null at corners no patch
	 * basis reaches.
	 */
	protected	PiVector[][]						m_tetToPatchBasisInds;
	protected	Vector<PiVector>[][] 				m_tetToPatchBasisVals;
	
	protected	int									m_numRepresentatives;
	private		PbVector							m_cutVertexIsRepresentative;
	
	private		PbVector							m_vertexInPatch;
	
	private		int									m_numCutVertices;
	/**
	 * Original vertex of each cut vertex; the first numV entries map to themselves, later entries
	 * are split-off copies.
	 */
	private		PiVector							m_cutVertex2Vertex;
	/**
	 * cut[t][i] is true when face i of tetrahedron t lies on a patch triangle.
	 */
	private		boolean[][]							m_cutNeighbours;
	/**
	 * Cut-vertex index at each of the four corners of every tetrahedron.
	 */
	private		PiVector[]							m_cutTets;

	public		PdVector							m_coord;
	
	/**
	 * A corner keeps a null rotation when no earlier entry of its vertex star is adjacent to it,
	 * which includes the first entry of every star.
	 */
	private		PiVector[][]						m_vertexRotation;// axisInd <<2 | vInd
	
	/**
	 * Covering and patches are read from the geometry data here, so they must already exist when
	 * the solver is constructed.
	 */
	public PnSolverGauss(PgParamGeom3D geom) {
		m_geom			= geom;
		m_covering		= m_geom.m_data.m_covering;
		m_patches		= m_geom.m_data.m_patches;

		m_tex			= new PgTextureMapOnCovering3D(m_geom);
	}
	@Override
	public void setSolver(int solver) {
		m_solver = solver;
	}

	
	@Override
	public void makeBasisFunctions() {
		// makeVertexRotation inside makeBasisFunctions_ replaces this table, and the rebuilt table
		// is what setBasis receives.
		m_vertexRotation = m_tex.getVertexRotation();

		makeBasisFunctions_();
	}
	
	@Override
	public PgTextureMapOnCovering3D getTex() {
		return m_tex;
	}
	
	private void makeBasisFunctions_()	{
		m_tetPerVertex = PgTetraVertexStar.getTetraPerVertex(m_geom);
		
		// Order matters: the cut fixes m_numCutVertices and m_cutTets, the rotations feed the
		// boundary flags, and the free masks they produce decide which cut-vertex coordinates
		// enter the domain.
		cutGeometryAtPatches();
		makeVertexRotation();
		makeVertexOnBoundary();
		makeVertexInVertexBasis();
		makeVertexInDomain();
		makeRepresentative();
		makeVertexBasis();
		
		// Domain indices must exist before the PnBasis is sized, since every constraint refers to
		// them.
		enumerateDomainVertices();
		PnBasis basis = new PnBasis(m_domainInd2CutVertexCoord.getSize());
				
		makeConstraints(basis);
		makeBndConstraints(basis);
		
		// Adds constraints setting all three coordinates of the first vertex with free mask 0 to
		// zero.
		makeRootPoint(basis);
		
		// Reads every constraint added above, so it has to run last.
		extractBasis(basis);
		m_tex.setBasis(m_vertexRotation,m_dimVertexBasis,m_vertexBasisInd,m_basisVertexInd,
				m_dimPatchBasis,m_tetToPatchBasisInds,m_tetToPatchBasisVals);
	}
	
	private void cutGeometryAtPatches() {
		int 		v,e,j;
		PiVector	element;
		
		int numT = m_geom.getNumTetras();
		m_cutNeighbours = cutNeighbours(m_geom,m_patches);
		
		m_cutTets		= PiVector.realloc(null,numT,4);
		m_cutVertex2Vertex = new PiVector();
		m_numCutVertices= cutTetraSet(m_geom,m_cutNeighbours,m_cutTets,m_cutVertex2Vertex);
		
		
		// Make a list which vertices are part of a patch boundary polygon
		m_vertexInPatch = new PbVector();
		// Indexed with patch geometry vertex indices, and makeConstraints looks it up with
		// original mesh vertex indices.
		m_vertexInPatch.setSize(m_numCutVertices);
		PgElementSet patches = m_patches.getPatchGeometry();
		int numE = patches.getNumElements();
		for (e = 0; e < numE; ++e) {
			element = patches.getElement(e);
			for (j = 0; j < 3; ++j) {
				v = element.m_data[j];
				m_vertexInPatch.m_data[v]		= true;
			}
		}
	}
	
	private static boolean[][] cutNeighbours(PgTetraSet geom, PgPatches patches) {
		int 		numT			= geom.getNumTetras();
		boolean[][]	cut				= new boolean[numT][4];
		PiVector[] 	tetElements		= patches.getTetElements();
		int 		t,i,element,nt,ni;
		
		for (t = 0; t < numT; ++t)	{
			for (i = 0; i < 4; ++i)			{
				element = tetElements[t].m_data[i];
				// A non-negative patch element index marks the face as cut; the flag is also set
				// on the neighbour's face found through the opposite local vertex, so both sides
				// agree.
				cut[t][i]	|= (element >= 0);
				nt = geom.getNeighbour(t).m_data[i];
				if (nt >= 0)	{
					ni = geom.getOppVertexLocInd(t,i);
					cut[nt][ni]	|= (element >= 0);
				}
			}
		}
		return cut;
	}
	
	/**
	 * Splits each vertex into one cut vertex for each group of its surrounding tetrahedra that
	 * stay connected through uncut faces, writing the new index into newTets and the source vertex
	 * into oldVertexInds; returns the new vertex count.
	 */
	private static int cutTetraSet(PgTetraSet geom, boolean[][] cutNeighbours,
									PiVector[] newTets, PiVector oldVertexInds) {
		// first list of cut vertices, is like pressing apart 
		// what ever is held by neighbours  
		int		v,i,t,locInd,newVInd,notVisitedT,newNumV;
		int		numV			= geom.getNumVertices();
		PiDynVector oldVertexInds_ 		= null;
		oldVertexInds_					= new PiDynVector(numV);
		// The first numV cut vertices are the original vertices themselves, so the map starts as
		// the identity.
		if (oldVertexInds != null) {
			for (v = 0; v < numV; ++v) {
				oldVertexInds_.setEntry(v,v);
			}
		}
		PiVector	tetPerVertex	= PgTetraVertexStar.getTetraPerVertex(geom);
		PgTetraVertexStar star	= new PgTetraVertexStar();
		PuQueue 	queue			= new PuQueue(numV);
		PiVector 	neighb;
		boolean[]	visited;
		int			numNeighb,size;
		
		newNumV		= numV;
	
		for (v = 0; v < numV; ++v) {
			star.makeVertexStar(geom,v,tetPerVertex.m_data[v]);
			size	= star.getSize();			
			visited	= new boolean[size];
			// The first connected group keeps index v; newVInd is then set to -1, so every later
			// group takes a fresh index.
			newVInd	= v;
			
			while (true) {
				notVisitedT	= -1;
				for (i = 0; i < size; ++i) {
					if (!visited[i]) {
						notVisitedT	= i;
						break;
					}
				}
				if (notVisitedT < 0)
					break;
			
				// Example: with numV 10, if vertex 5 has two groups, the first keeps 5 and the
				// second becomes 10, with 5 appended at position 10 of oldVertexInds.
				if (newVInd != v) {
					newVInd	= newNumV++;
					if (oldVertexInds != null)
						oldVertexInds_.appendEntry(v); 
				}
				queue.enqueue(notVisitedT);

				while (!queue.isEmpty()) {
					i			= queue.extractFirst();
					t			= star.getTetIndex().m_data[i];
					locInd		= star.getVertexLocInd().m_data[i];
					visited[i]	= true;
				
					if (newTets != null) {
						newTets[t].m_data[locInd] = newVInd;
					}
					// Breadth-first search across star neighbours, stopping at faces flagged as
					// cut, marks one connected group.
					neighb		= star.getNeighbourVertexStarInd()[i]; 
					numNeighb	= neighb.getSize();
					for (i = 0; i < numNeighb; ++i) {
						if (	neighb.m_data[i] >= 0					&&
								!cutNeighbours[t][i]					&&
								!visited[neighb.m_data[i]]	)
							queue.enqueue(neighb.m_data[i]);
					}
				}
				newVInd	= -1;
			}
		}
		if (oldVertexInds != null) {
			oldVertexInds_.toPiVector(oldVertexInds);
		}
		return newNumV;
	}
	
	/**
	 * For every vertex, walks its star and gives each corner the rotation reached from an earlier
	 * adjacent corner through the covering matching. Then it checks the other earlier neighbours
	 * for loop consistency to find which coordinates stay free.
	 */
	private void makeVertexRotation() {
		int				v,t,i,j,locInd,ind,nt,nLocInd,axis;
		int				numT,numV,size;
		PiVector[]		pInd;
		PiVector 		m,rotation,nRotation,loopM;
		PiVector		tets,vLocInd;
		int				constr;
		boolean			done;
		PgTetraVertexStar vstar;
		
		numT 				= m_geom.getNumTetras();
		numV 				= m_geom.getNumVertices();
		m_vertexInVertexBasis	= new PiVector(numV);
		m_vertexRotation	= new PiVector[numT][4];
		for (v = 0; v < numV; ++v) {
			vstar = new PgTetraVertexStar();
			vstar.makeVertexStar(m_geom,v,m_tetPerVertex.m_data[v]);

			size	= vstar.getSize();
			tets	= vstar.getTetIndex();
			vLocInd	= vstar.getVertexLocInd();
			pInd	= vstar.getNeighbourVertexStarInd();
			constr	= 0;
			
			for (i = 0; i < size; ++i) {
				t 			= tets.m_data[i];
				locInd		= vLocInd.m_data[i];	
				done		= false;
				for (j = 0; j < 4; ++j)	{
					ind = pInd[i].m_data[j];
					// Only entries before i already have a rotation; the first such neighbour
					// fixes this corner's rotation and any later one only checks the loop.
					if (ind >= 0 && ind < i)	{
						nt = tets.m_data[ind];
						nLocInd = vLocInd.m_data[ind];
						m = m_covering.getMatching(t,j);
						nRotation			= m_vertexRotation[nt][nLocInd];
						rotation 			= PnCovering3D.concatMatching(m,nRotation,null);
						
						if (done) {
							// When both rotations are null, both paths are the identity and
							// nothing is checked.
							if (rotation != null || m_vertexRotation[t][locInd] != null	) {
								PnCovering3D.invertMatching(rotation);
							
								loopM = PnCovering3D.concatMatching(
											rotation,m_vertexRotation[t][locInd],null);
								// loopM is the rotation accumulated around a loop through this
								// vertex; a rotation about axis a leaves only coordinate a free,
								// -1 constrains all three, and other results add nothing.
								axis = PnCovering3D.matchingIsAxisRotation(loopM);
								if (axis == -1)
									constr |= (constr != 7) ? 7 : 0;
								else if (axis >= 0 && constr != 7) {
									if (axis != 0)	constr |= 1;
									if (axis != 1)	constr |= 2;
									if (axis != 2)	constr |= 4;
								}
							}
						} else {
							m_vertexRotation[t][locInd] = rotation; 
							done = true;
						}
					}
				}
			}
			// Example: a loop rotating about axis 2 gives constr 3, so the mask becomes 4 and only
			// coordinate 2 stays free.
			m_vertexInVertexBasis.m_data[v] = 7 - constr;
		}		
	}
	
	/**
	 * Marks, for every vertex of a constrained boundary face, the coordinate that the face's
	 * constraint axis maps to under that corner's rotation.
	 */
	private void makeVertexOnBoundary() {
		m_vertexOnBoundary 		= null;
		PgParamBoundary3D boundary = m_geom.m_data.m_boundary;
		
		if (boundary == null) {
			return;
		}
		int 	i,e;
		int 	c,cAxis,locInd,t,v;
		PiVector tet;
		PiVector vr;
		int		numV		= m_geom.getNumVertices();	 
		m_vertexOnBoundary		= new PbVector(3*numV);
		
		PgBndElementSet bndGeom	= boundary.getBoundaryGeometry();
		int numBndE				= bndGeom.getNumElements();
		
		PiVector boundaryConstr = boundary.getBoundaryConstraints();
		for (e = 0; e < numBndE; ++e) {
			c		= boundaryConstr.m_data[e];
			if (c >= 0) {
				t		= bndGeom.getTetraInd().m_data[e];
				tet		= m_geom.getTetra(t);
				locInd	= bndGeom.getNeighbourLocInd().m_data[e];
				// Visits the three face vertices, skipping the corner opposite the boundary face.
				for (i = 0; i < 4; i++) {
					if (i == locInd) {
						continue;
					}
					v			= tet.m_data[i];
					vr			= m_vertexRotation[t][i];
					cAxis		= PnCovering3D.applyMatching(vr, c);
					// Mapped axes 3 to 5 appear to name the same coordinates as 0 to 2, which is
					// why the sign tests elsewhere use cAxis < 3; for example cAxis 4 flags
					// coordinate 1.
					m_vertexOnBoundary	.m_data[3*v+(cAxis%3)]	= true;
				}
			}
		}
	}
	

	/**
	 * Example: a vertex with mask 7 whose coordinate 2 is boundary-constrained ends with mask 3.
	 */
	private void makeVertexInVertexBasis() {
		// coordinates constrained by the boundary are removed from the vertex basis
		int v,i;
		int numV = m_geom.getNumVertices();
		if (m_vertexOnBoundary != null) {
			for (v = 0; v < numV; ++v)	{ 
				for (i = 0; i < 3; ++i)	{
					if (m_vertexOnBoundary.m_data[3*v+i]) {
						m_vertexInVertexBasis.m_data[v] &= ~(1<<i);	
					}
				}
			}
			return;
		}
	}
	
	/**
	 * A coordinate is an unknown of the constraint system when it belongs to a split-off copy, or
	 * to an original vertex whose mask does not free it.
	 */
	private void makeVertexInDomain()	{
		int 	v,i;
		int		cv,bitMask;
		m_cutVertexCoordInDomain	= new PbVector(3*m_numCutVertices);
		
		for (cv = 0; cv < m_numCutVertices; ++cv) {
			v		= m_cutVertex2Vertex.m_data[cv];
			bitMask	= 1;
			for (i = 0; i < 3; ++i) {
				// cv differs from its source vertex only for copies with index numV or higher.
				if (cv != v) {
					// vertex coordinate is in domain
					m_cutVertexCoordInDomain.m_data[3*cv+i] = true;
				} else if ((m_vertexInVertexBasis.m_data[v] & bitMask) == 0) {
					// vertex coordinate is not in vertex basis, so it is in domain
					m_cutVertexCoordInDomain.m_data[3*cv+i] = true;
				} else {
					// vertex coordinate is in vertex basis, not in domain
					m_cutVertexCoordInDomain.m_data[3*cv+i] = false;
				}
				bitMask <<= 1;
			}
		}
	}
	
	/**
	 * Marks as representative exactly the coordinates that are in the domain.
	 */
	private void makeRepresentative() {
		int 	i,cutV;
		PbVector	repr		= new PbVector(3*m_numCutVertices);
		
		for (cutV = 0; cutV < m_numCutVertices; ++cutV) {
			for (i = 0; i < 3; ++i) { 
				if (!m_cutVertexCoordInDomain.m_data[3*cutV+i]) {
					repr.m_data[3*cutV+i] = false;
					continue;
				}
				repr.m_data[3*cutV+i] = true;
			}
		}
		m_cutVertexIsRepresentative	= repr;
	}
		
	/**
	 * Example: vertex 0 with mask 5 and vertex 1 with mask 2 give basis indices 0 and 1 for
	 * coordinates 0 and 2 of vertex 0, and index 2 for coordinate 1 of vertex 1.
	 */
	private void makeVertexBasis()
	{
		int v,i;
		int bitMask;
		int numV = m_geom.getNumVertices();
		m_vertexBasisInd	= new PiVector(3*numV);
		m_vertexBasisInd	.setConstant(-1);
		m_dimVertexBasis	= 0;
		for (v = 0; v < numV; ++v)	{
			bitMask	= 1;
			for (i = 0; i < 3; ++i)	{
				if ((m_vertexInVertexBasis.m_data[v] & bitMask) > 0)	{
					m_vertexBasisInd.m_data[3*v+i] = m_dimVertexBasis++;
				} else {
					m_vertexBasisInd.m_data[3*v+i] = -1;	
				}
				bitMask <<= 1;
			}
		}
		// reverse map
		m_basisVertexInd = new PiVector(m_dimVertexBasis);			
		for (v = 0; v < 3*numV; ++v)
			if (m_vertexBasisInd.m_data[v] >= 0)
				m_basisVertexInd.m_data[m_vertexBasisInd.m_data[v]] = v; 
	}
	
	private void enumerateDomainVertices() {
		// In order to avoid linear dependencies cut off coordinates from the 
		// representatives of the triple points
		// and postpone it by using the higher indices in the basis
		
		int 	i,cutV,ind;
		int		numDomainInds			=0;
		int		numLaterVertices;

		m_cutVertexCoord2DomainInd		= new PiVector(3*m_numCutVertices);
		m_cutVertexCoord2DomainInd.setConstant(-1);
		PiDynVector laterVertices		= new PiDynVector();
		
		// With the flags from makeRepresentative every domain coordinate is a representative, so
		// numDomainInds stays 0 and domain indices follow the order 3*cutV+i, which keeps each cut
		// vertex's coordinates contiguous.
		for (cutV = 0; cutV < m_numCutVertices; ++cutV) {
			for (i = 0; i < 3; ++i) 
				if (m_cutVertexCoordInDomain.m_data[3*cutV+i]) {
					if (m_cutVertexIsRepresentative.m_data[3*cutV+i]) {
						laterVertices.appendEntry(3*cutV+i);
					}
					else {
						m_cutVertexCoord2DomainInd.m_data[3*cutV+i] = numDomainInds++;
					}
				}
		}
		numLaterVertices = laterVertices.getSize();
		// add the cut off vertices at the end 
		for (i = 0; i < numLaterVertices; ++i) {
			ind = laterVertices.getEntry(i);
			m_cutVertexCoord2DomainInd.m_data[ind] = numDomainInds+i;
		}
		// reverse mapping
		m_domainInd2CutVertexCoord 	= new PiVector(numDomainInds+numLaterVertices);
		for (cutV = 0; cutV < m_numCutVertices; ++cutV) {
			for (i = 0; i < 3; ++i) 
				if (m_cutVertexCoord2DomainInd.m_data[3*cutV+i] >= 0) {
					m_domainInd2CutVertexCoord.m_data[m_cutVertexCoord2DomainInd.m_data[3*cutV+i]]
					    = 3*cutV+i;	
				}
		}
		m_numRepresentatives = numLaterVertices;
	}


	/**
	 * For every edge whose endpoints both lie on the patch geometry, and for each pair of
	 * consecutive tetrahedra around it that are separated by a cut face, adds three equations
	 * tying the edge vector on one side to the matched edge vector on the other.
	 */
	private void makeConstraints(PnBasis basis) {
		int 	 	ed,i,nI,j,k,t,nt,size;
		int[]		tets,nInds;
		PiVector	tet,nTet;
		PiVector	m;

		int numEdges = m_geom.m_data.m_edges.length;
		PiVector[] neighbours	= m_geom.getNeighbours();
		for (ed = 0; ed < numEdges; ++ ed) {
			PgEdgeStar edge = m_geom.m_data.m_edges[ed];
			if (	!m_vertexInPatch.m_data[edge.getEntry(0)] ||
					!m_vertexInPatch.m_data[edge.getEntry(1)])
				continue;
			
			int 		lEdgeInd,v0,v1,locV0,locV1,cutV0,cutV1,cutNV0,cutNV1,nLocV0,nLocV1,domInd;
			
			tets		= edge.getElementInd();
			nInds		= edge.getNeighbourLocInd();
			size		= edge.getValence();
			boolean isClosed	= PwTetraSet.edgeStarIsClosed(m_geom,edge);
			
			// An open edge star has no pair joining its last and first tetrahedron, so the
			// wrap-around pair is used only when the star is closed.
			for (j = 0; j < (isClosed ? size : size-1); ++j)	{	
				t		= tets[j];
				nt		= tets[(j+1)%size];
				i		= neighbours[t].getIndexOf(nt);
				nI		= neighbours[nt].getIndexOf(t);
				// An inconsistent neighbourhood stops the constraint pass for all remaining edges.
				if (i < 0 || nI < 0) {
					PsDebug.warning("Problem in neighbourhood");
					return;
				}
				if (!m_cutNeighbours[t][i])	
					continue;
				tet			= m_geom.getTetra(t);									
				lEdgeInd	= nInds[j];
				locV0		= PgTetraSet.LOCAL_EDGE_TO_VERTEX[lEdgeInd][0];
				locV1		= PgTetraSet.LOCAL_EDGE_TO_VERTEX[lEdgeInd][1];
				v0			= tet.m_data[locV0];
				v1			= tet.m_data[locV1];
				cutV0		= m_cutTets[t].m_data[locV0];
				cutV1		= m_cutTets[t].m_data[locV1];
				nTet		= m_geom.getTetra(nt);
				nLocV0		= nTet.getIndexOf(v0);
				nLocV1		= nTet.getIndexOf(v1);
				cutNV0	= m_cutTets[nt].m_data[nLocV0];
				cutNV1	= m_cutTets[nt].m_data[nLocV1];
					
				m	= m_covering.getMatching(t,i);
				// Each equation reads x1_k - x0_k = s*(y1 - y0)_a with a = m[k]%3 and s = -1 when
				// m[k] >= 3. For example, m[k] = 4 gives vals +1 and -1 on coordinate 1 of the far
				// side. A term whose coordinate is outside the domain keeps value 0.
				for (k = 0; k < 3; ++k) {
					PiVector sinds	= new PiVector(4);
					PiVector vals	= new PiVector(4);
					domInd		= m_cutVertexCoord2DomainInd.
									m_data[3*cutV1+k];
					if (domInd >= 0) {
						sinds.m_data[0] = domInd;
						vals .m_data[0] = 1;
					}
					domInd		= m_cutVertexCoord2DomainInd.
									m_data[3*cutV0+k];
					if (domInd >= 0) {		
						sinds.m_data[1] = domInd;
						vals .m_data[1] = -1;						
					}
					domInd		= m_cutVertexCoord2DomainInd.
									m_data[3*cutNV1+(m==null ? k : m.m_data[k])%3];
					if (domInd >= 0) {	
						sinds.m_data[2] = domInd;
						vals .m_data[2] = (m==null ? k : m.m_data[k]) < 3 ? -1 : 1;						
					}
					domInd		= m_cutVertexCoord2DomainInd.
							m_data[3*cutNV0+(m==null ? k : m.m_data[k])%3];
					if (domInd >= 0) {
						sinds.m_data[3] = domInd;
						vals .m_data[3] = (m==null ? k : m.m_data[k]) < 3 ? 1 : -1;						
					}
					basis.addConstraint(sinds,vals);
				}
			}
		}// end all edges

	}
	
	/**
	 * For every constrained boundary face, adds two equations that give the other two face
	 * vertices the same signed constrained coordinate as its first vertex.
	 */
	private void makeBndConstraints(PnBasis basis) {
		PgParamBoundary3D boundary = m_geom.m_data.m_boundary;
	
		if (boundary != null) {
			int 	e,t;
			int		locInd0,locInd1,locInd2,tLocInd,cAxis0,cAxis1,cAxis2,cutV0,cutV1,cutV2; 
			PiVector sinds;
			PiVector vals;
			
			PgBndElementSet bndGeom	= boundary.getBoundaryGeometry();
			int numBndE				= bndGeom.getNumElements();
			
			PiVector boundaryConstr	= boundary.getBoundaryConstraints();

			for (e = 0; e < numBndE; ++e) {
				int c		= boundaryConstr.m_data[e];
				if (c >= 0) {
					t		= bndGeom.getTetraInd().m_data[e];
					tLocInd	= bndGeom.getNeighbourLocInd().m_data[e];
					// local indices of the three vertices of the boundary face
					locInd0	= (tLocInd == 0 ? 1 : 0);
					locInd1	= (tLocInd <= 1 ? 2 : 1);
					locInd2	= (tLocInd <= 2 ? 3 : 2);
					cAxis0	= PnCovering3D.applyMatching(m_vertexRotation[t][locInd0], c);
					cAxis1	= PnCovering3D.applyMatching(m_vertexRotation[t][locInd1], c);
					cAxis2	= PnCovering3D.applyMatching(m_vertexRotation[t][locInd2], c);
					cutV0	= m_cutTets[t].m_data[locInd0];
					cutV1	= m_cutTets[t].m_data[locInd1];
					cutV2	= m_cutTets[t].m_data[locInd2];
					sinds	= new PiVector(2);
					vals	= new PiVector(2);
					sinds.m_data[0]	= m_cutVertexCoord2DomainInd.m_data[3*cutV1+(cAxis1%3)];
					vals.m_data[0]	= ((cAxis1 < 3) ? 1 : -1);
					sinds.m_data[1]	= m_cutVertexCoord2DomainInd.m_data[3*cutV0+(cAxis0%3)];
					vals.m_data[1]	= ((cAxis0 < 3) ? -1 : 1);
					basis.addConstraint(sinds,vals);
					
					sinds	= new PiVector(2);
					vals	= new PiVector(2);
					sinds.m_data[0]	= m_cutVertexCoord2DomainInd.m_data[3*cutV2+(cAxis2%3)];
					vals.m_data[0]	= ((cAxis2 < 3) ? 1 : -1);
					sinds.m_data[1]	= m_cutVertexCoord2DomainInd.m_data[3*cutV0+(cAxis0%3)];
					vals.m_data[1]	= ((cAxis0 < 3) ? -1 : 1);
					basis.addConstraint(sinds,vals);
				}
			}
		}
	}
	
	/**
	 * Scans corners in tetrahedron order and constrains only the first vertex found with no free
	 * coordinate, then returns.
	 */
	private void makeRootPoint(PnBasis basis) {
		int		i,j,t,v,cutV;
		PiVector sinds;
		PiVector vals;
		
		int numT = m_geom.getNumTetras();
		for (t = 0; t < numT; ++t) {
			for (i = 0; i < 4; ++i) {
				v		= m_geom.getTetra(t).m_data[i];
				cutV	= m_cutTets[t].m_data[i];
				if (m_vertexInVertexBasis.m_data[v] == 0) {
					System.err.println("Constrain vertex "+v);
					for (j = 0; j < 3; ++j) {
						sinds				= new PiVector(1);
						sinds.m_data[0]		= m_cutVertexCoord2DomainInd.m_data[3*cutV+j];
						vals				= new PiVector(1);
						vals.m_data[0]		= 1;
						basis.addConstraint(sinds,vals);
					}
					return;
				}
			}
		}
		System.err.println("No triple point found -> No vertex constrained");
	}
	
	/**
	 * Turns each integer basis vector from the PnBasis into a patch basis function. Its nonzero
	 * coordinates are grouped into a 3-vector per cut vertex, and that vector is attached to every
	 * tetrahedron corner carrying that cut vertex.
	 */
	private void extractBasis(PnBasis basis) {
		/* take integer bases and extract basis functions 
		so that basis[t][i] belongs now to a vertex*/
		int			ind,cutV,i,j,dim,size,starSize,t,locInd,domainInd,v;
		int			numCutplaneVertices = 0;
		PiVector 	freeInds = basis.makeBasis();
		PgTetraVertexStar star;
		PiVector 	tets,locInds;
	
		int numT	= m_geom.getNumTetras();
		
		dim	= 0;
		// With numCutplaneVertices 0, the bound admits every non-negative free index, walked from
		// the last one downward.
		for (	ind = freeInds.getSize()-1; 
				 ind >= 0 && freeInds.m_data[ind] >= 3*numCutplaneVertices; --ind)	{
				++dim;
		}
			m_patchBasis = new PiVector[dim];

			dim	= 0;
			star = new PgTetraVertexStar();
			PiVector tetPerVertex = PgTetraVertexStar.getTetraPerVertex(m_geom);
		
			m_tetToPatchBasisInds = new PiVector[numT][4];
			m_tetToPatchBasisVals = (Vector<PiVector>[][])new Vector[numT][4];
		
			for (ind = freeInds.getSize()-1; ind >= 0 && freeInds.m_data[ind]>=3*numCutplaneVertices; --ind)
			{
				m_patchBasis[dim] = basis.getBasisVectorInteger(ind);
				
				// sort into corresponding place in the triangulation
				size = m_patchBasis[dim].getSize();
				domainInd	= 0;
				// Relies on a cut vertex's domain coordinates being consecutive; each run of equal
				// cutV becomes one 3-vector, and entries that are not present stay 0.
				while (domainInd < size) 
				{
					cutV	= m_domainInd2CutVertexCoord.m_data[domainInd] / 3;
					PiVector val		= new PiVector(3);
					while (domainInd < size && cutV == m_domainInd2CutVertexCoord.m_data[domainInd]/3) {
						i	= m_domainInd2CutVertexCoord.m_data[domainInd] % 3;
						val.m_data[i] = m_patchBasis[dim].m_data[domainInd];			
						++domainInd;
					}
					// A cut vertex on which the basis vector vanishes gets no corner entries.
					if (val.m_data[0] == 0 && val.m_data[1] == 0 && val.m_data[2] == 0) {
						continue;
					}
					v = m_cutVertex2Vertex.m_data[cutV];
					star.makeVertexStar(m_geom,v,tetPerVertex.m_data[v]);
					tets 	= star.getTetIndex();
					locInds	= star.getVertexLocInd();
					starSize= tets.getSize();
					for (j = 0; j < starSize; ++j) {
						t		= tets.m_data[j];
						locInd	= locInds.m_data[j];
						// The star covers every copy of vertex v, so only corners whose cut vertex
						// is cutV receive the value.
						if (m_cutTets[t].m_data[locInd] != cutV)
							continue;
						
						if (m_tetToPatchBasisInds[t][locInd] == null)
						{
							m_tetToPatchBasisInds[t][locInd] = new PiVector();
							m_tetToPatchBasisVals[t][locInd] = new Vector<PiVector>();
						}
						m_tetToPatchBasisInds[t][locInd].addEntry(dim);
						m_tetToPatchBasisVals[t][locInd].add(val);
					}
				}
				++dim;
			}
			m_dimPatchBasis = dim;
	}

	/**
	 * Build the linear system of the texture mapping algorithm 
	 */
	@Override
	public PnSparseMatrix makeMatrix(PgFrameField3D field, PdVector rightVector) {
		PnSparseMatrix 	matrixA;
		matrixA 			= makeStiffMatrix(field,rightVector);
		return matrixA;
	}
	/**
	 * Galerkin assembly over each tetrahedron. Every pair of basis functions nonzero there
	 * contributes the sum over the three components of the dot products of their linear gradients,
	 * times the tetrahedron volume. The right-hand side gets each basis function's gradients
	 * dotted with the frame field vectors.
	 */
	private PnSparseMatrix makeStiffMatrix(PgFrameField3D field, PdVector rightVector)  {
		int t,i,j,k,l,basisInd,numBases,i_,basisInd_,k_;
		PiVector bases;
		PiVector patchBases;
		int		numPBasis;
		PnSparseMatrix stiffMatrix;
		
		
		int num = m_tex.getDimension();
		
		stiffMatrix = new PnSparseMatrix(num,num);
		rightVector	.setSize(num);
	
		int numT = m_geom.getNumTetras();
		
		PdVector[] coord = PdVector.realloc(null,4,3);
		PdVector[] coord_ = PdVector.realloc(null,4,3);
		PdVector grad	= new PdVector(3);
		PdVector grad_	= new PdVector(3);
		PdVector values	= new PdVector(4);

		// Do cell integration, all basis functions together 
		double volume;
		for (t = 0; t < numT; ++t) {
			volume = m_geom.getVolumeOfTetra(t);
			// first collect all non-zero basis functions on this cell, possible duplicates
			PgSet basisSet = new PgSet();
			
			for (i = 0; i < 4; ++i) {
				int v	= m_geom.getTetra(t).m_data[i];
				for (j=0; j<3; j++) {
					basisInd = m_vertexBasisInd.m_data[3*v+j]; 
					if (basisInd >= 0) {
						basisSet.add(basisInd);
					}
				}
			}

			for (i = 0; i < 4; ++i) {
				patchBases			= m_tetToPatchBasisInds[t][i];
				numPBasis = 0;
				if (patchBases != null) {
					numPBasis	= patchBases.getSize();
					for (k = 0; k < numPBasis; ++k)
					{
						// Patch basis indices follow the vertex basis, so they are offset by
						// m_dimVertexBasis.
						basisSet.add(m_dimVertexBasis+patchBases.m_data[k]);
					}
				}
			}

			// Every pair of bases has to be considered		
			bases 	= basisSet.toPiVector(); 
			numBases = bases.getSize();

			for (i = 0; i < numBases; ++i) {	
				basisInd = bases.m_data[i];
				for (k=0; k<4; k++) {
					// coord[k] receives the 3-vector value of the basis function at corner k, from
					// which each component's linear gradient is taken.
					m_tex.getBasisFunction(t,k,basisInd, coord[k] );
				}
				// Starting at i_ = i covers each unordered pair once, and the mirrored entry is
				// added separately.
				for (i_ = i; i_ < numBases; ++i_) {	
					basisInd_ = bases.m_data[i_];	
					for (k_=0; k_<4; k_++) {
						m_tex.getBasisFunction(t,k_,basisInd_, coord_[k_] );
					}	
					double dot = 0.0;
					for (k=0; k<3; ++k) {
						for (l=0; l<4; l++) {
							values.m_data[l] = coord[l].m_data[k];
						}
						PgUtil.calcLinearGradient(m_geom,t,values,grad);
						for (l=0; l<4; l++) {
							values.m_data[l] = coord_[l].m_data[k];
						}
						PgUtil.calcLinearGradient(m_geom,t,values,grad_);
						dot+=grad.dot(grad_);
					}
					if (dot != 0) {
						dot *= volume;
						stiffMatrix.appendEntry(basisInd,basisInd_,dot);
						if (basisInd != basisInd_) {	// matrix is symmetric
							stiffMatrix.appendEntry(basisInd_,basisInd,dot);
						
						}
					}		
				}
				// right hand side
				double dot = 0.0;
				for (k=0; k<3; k++) {
					for (l=0; l<4; ++l) {
						values.m_data[l] = coord[l].m_data[k];
					}
					PgUtil.calcLinearGradient(m_geom,t,values,grad);

					// Component k of the basis gradient is paired with frame field k evaluated on
					// tetrahedron t.
					dot += grad.dot(field.getField(k).getVector(t));
				}
				if (dot != 0){
					dot *= volume;
					rightVector.m_data[basisInd]+= dot;
				}	
			}
		}
		stiffMatrix.validate();
		return stiffMatrix;
	}
	
	/**
	 * Returns the internal per-vertex free-coordinate masks, not a copy.
	 */
	public PiVector getVertexInVertexBasis() {
		return  m_vertexInVertexBasis;
	}
}
