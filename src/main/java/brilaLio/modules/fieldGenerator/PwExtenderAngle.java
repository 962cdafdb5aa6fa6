package brilaLio.modules.fieldGenerator;

import dev.geom.PnStructureElementSet;
import dev.numeric.PnTaucsSolver;
import dev.numeric.PuSparseMatrix;

import mineVik.PgCovering;
import mineVik.PgFrameField;
import mineVik.PnFrameField;

import jalmeNix.PgGraphOnElementSet;
import jalmeNix.PnAbstractGraph;
import jalmeNix.PnGraphOnElementSet;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuBoolean;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PbVector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.numeric.PnConjugateGradientMatrix;
import jvx.numeric.PnSparseMatrix;
import jvx.util.PuQueue;
import jvx.vector.PwVectorField;

/**
 * Extends a sparse field (i.e. a vector field on a discrete surface) to a
 * frame field. More specific, it tries to minimize the angles between corresponding
 * vectors in neighboring elements.
 */


public class PwExtenderAngle extends PsObject 
{
	/**
	 * If the Taucs library is availabe and the application flag is set, we
	 * enable it from being used here.
	 */
	private boolean           m_useTAUCS;
	
	/**
	 * The surface on which the field lives.
	 */
	protected PgElementSet         m_geom;
	
	/**
	 * The field to extend. One representative for every 
	 * equivalence class of vectors under rotation by 2PI/N is present.
	 */
	protected PgVectorField        m_sparseField;
	
	/**
	 * Specifies whether triangle i informations is trusted or not.
	 */
	protected PbVector             m_trusted;
	
	/**
	 * The frame field, containing matching information.
	 */
	protected PgFrameField         m_extendedField;
	
	/**
	 * Uses greedy rounding, for testing purposes.
	 */
	protected PuBoolean            m_useGreedyRounding;
	
	/**
	 * The length of the symmetry group. To recover a frame field we need
	 * to complete the sparse field. Therefore we rotate until all the
	 * vectors are modulo 2PI / symmetry equal.
	 * The default value is 4.
	 */
	protected int                  m_symmetryOrder = 4;
	
	/**
	 * A custom covering. The matchings are used in the extension.
	 */
	private PgCovering           m_customCovering;

	
	/**
	 * The pre-calculated covering.
	 */
	private PgCovering           m_covering;
	
	/**
	 * This is a spanning tree (given as an 1dim-manifold) spaning the
	 * dual graph of the mesh.
	 */
	private PgGraphOnElementSet    m_elementTree;
	
	/**
	 * Calculated from the element tree, we can get the cut graph in form of
	 * a 1dim-manifold.
	 */
	private PgGraphOnElementSet    m_cutGraph;
	
	
	public PwExtenderAngle() 
	{
		// The Taucs solver is used only when running as an application and the library is
		// available; otherwise conjugate gradients are used.
		m_useTAUCS = PsConfig.isApplication() && PnTaucsSolver.isAvailable();
		setName("Minimize angles");

		m_useGreedyRounding = new PuBoolean("Use greedy rounding");

		// Only the exact class runs init() here, so a subclass can finish its own construction and
		// call init() itself.
		if(this.getClass() == PwExtenderAngle.class) {
			init();
		}
	}
	
	public void init() 
	{
		m_useGreedyRounding.setDefState(true);
		m_useGreedyRounding.init();
	}
	
	/**
	 * On a null field or one not on an element set, this only warns and keeps the previous state.
	 */
	public void setField(PgVectorField sparseField, int symmetryOrder, PbVector trusted) 
	{
		if(sparseField == null) {
			PsDebug.warning("missing sparse field");

			return;
		}
		
		if(sparseField.getGeometry() instanceof PgElementSet == false) {
			PsDebug.warning("sparse field must live on an element set");

			return;
		}
	
		m_sparseField = sparseField;

		m_symmetryOrder = symmetryOrder;

		m_trusted = trusted;

		m_geom = (PgElementSet)sparseField.getGeometry();
	}
	
	public void setCustomCovering(PgCovering customCovering) 
	{
		m_customCovering = customCovering;
	}
	
	/**
	 * The passed vector field gets extended to a frame field.
	 * @param sparseField
	 * @param symmetryOrder
	 * @param customCovering If this is given as a non-null value,
	 * the matchings given here will be taken into account.
	 * @return the extended frame field
	 */
	public static PgFrameField extend(
			PgVectorField sparseField, 
			int symmetryOrder,
			PbVector trusted,
			PgCovering customCovering,
			PdVector[] refVectors, 
			PdVector[] edgeAngles,
			PgFrameField extField) 
	{
		if(sparseField == null) {
			PsDebug.warning("missing sparse field");

			return null;
		}
		
		if(sparseField.getGeometry() instanceof PgElementSet == false) {
			PsDebug.warning("sparse field must live on an element set");

			return null;
		}
		
		PwExtenderAngle ext = new PwExtenderAngle();
		ext.setField(sparseField, symmetryOrder, trusted);
		ext.setCustomCovering(customCovering);
		
		// start() fills extField in place when it is non-null; otherwise it builds a new field
		// with its own covering.
		ext.start(extField, refVectors, edgeAngles);
		
		// start() creates a new field if none was passed
		return extField != null ? extField : ext.m_extendedField;
	}
	
	public void start(
			PgFrameField /*inout*/ outField,
			PdVector[] /*in*/ refVectors, 
			PdVector[] /*in*/ edgeAngles
			)	
	{
		if(m_sparseField == null || m_trusted == null) {
			PsDebug.warning("No sparse field or trusted array set");

			return;
		}
		
		if(outField == null) {
			if(m_covering == null) {
				m_covering = new PgCovering(m_geom, m_symmetryOrder);
			}
			
			outField = new PgFrameField(m_covering);
			outField.assureFields();
		}
		else {
			m_covering = outField.getCovering();
			
			// A passed field without a covering gets a new one on its own geometry, and the field
			// keeps it.
			if(m_covering == null) {
				m_covering = new PgCovering(outField.getGeometry(), m_symmetryOrder);
				outField.setCovering(m_covering);
			}
		}
		
		m_extendedField = outField;
		
		// Field 0 must hold the sparse vectors before the trusted angles below are measured. The
		// final loop overwrites both fields.
		m_extendedField.getField(0).setVectors(m_sparseField.getVectors());
		m_extendedField.getField(1).setVectors(m_sparseField.getVectors());
		PwVectorField.rotateVectorField(m_extendedField.getField(1));
		
		int e		= 0;// element
		int ne		= 0;// neighbour element
		int locInd	= 0;// local index
		int m		= 0;// matching;
		int numE	= m_geom.getNumElements();
		
		int numEdges = 0;
		
		for(e = 0; e < numE; ++e) {
			for(int i = 0; i < 3; ++i) {
				ne = m_geom.getNeighbour(e).m_data[i];
	
				// Each interior edge is counted once, from its lower-indexed element. Boundary
				// neighbours (-1) are skipped.
				if(ne >= e) {
					numEdges++;
				}
			}
		}
		
		/**
		 * Calculate the mapping between edge indices and
		 * triangle/local vertex indices.
		 */
		PiVector edgeElement	= new PiVector(numEdges);
		PiVector edgeLocInd		= new PiVector(numEdges);
		
		// This pass must use the same test as the counting pass, so edge i maps to exactly one
		// (element, local index) pair.
		numEdges = 0;

		for(e = 0; e < numE; ++e) {
			for(int i = 0; i < 3; ++i) {
				ne = m_geom.getNeighbour(e).m_data[i];
				
				if(ne >= e) {
					edgeElement.m_data[numEdges] = e;
					edgeLocInd.m_data[numEdges] = i;

					numEdges++;
				}
			}
		}
		
		// Unknowns: indices 0..numE-1 are element angles, and numE+i is the jump variable of edge
		// i.
		PnSparseMatrix matrix = new PnSparseMatrix(numE + numEdges, numE + numEdges);
		PdVector rightVector = new PdVector(numE + numEdges);
		
		/**
		 * Set up matrix to minimize the angle difference.
		 */
		for(e = 0; e < numE; ++e) {
			for(int i = 0; i < 3; ++i) {
				ne = m_geom.getNeighbour(e).m_data[i];

				// With the edge loop below, this builds the normal equations of the sum over edges
				// of (x_e - x_ne - a - p)^2. Here a is edgeAngles[e][i] and p is the edge's jump.
				if(ne > e) {
					matrix.appendEntry(e, e, 1.0);
					matrix.appendEntry(ne, e, -1.0);
					matrix.appendEntry(e, ne, -1.0);
					matrix.appendEntry(ne, ne, 1.0);
					// edgeAngles needs three entries per element, indexed by local neighbour
					// index.
					rightVector.m_data[e] += edgeAngles[e].m_data[i];
					rightVector.m_data[ne] -= edgeAngles[e].m_data[i];
				}
			}
		}
		
		for(int i = 0; i < numEdges; ++i) {
			e = edgeElement.m_data[i];
			locInd = edgeLocInd.m_data[i];
			ne = m_geom.getNeighbour(e).m_data[edgeLocInd.m_data[i]];
			matrix.appendEntry(numE + i, e, -1.0);
			matrix.appendEntry(numE + i, ne, 1.0);

			matrix.appendEntry(e, numE + i, -1.0);
			matrix.appendEntry(ne, numE + i, +1.0);

			matrix.appendEntry(numE + i, numE + i, 1.0);

			rightVector.m_data[numE + i] -= edgeAngles[e].m_data[locInd];
		}
		
		matrix.validate();
		
		/**
		 * Supply coordinates of trusted elements to fix them.
		 */
		boolean[] fixed = new boolean[numE + numEdges];
		
		// m_trusted needs at least numE entries. Edge variables start unfixed.
		System.arraycopy(m_trusted.m_data, 0, fixed, 0, numE);
		
		/**
		 * Calculate angles between sparse field and frame vectors
		 * to supply them to fixed ones.
		 */
		PdVector coord = new PdVector(numE + numEdges);
		
		for(e = 0; e < numE; ++e) {
			if(m_trusted.m_data[e]) {
				// A trusted element is fixed at the angle from its reference vector to the sparse
				// vector.
				coord.m_data[e] = 
					PdVector.angleWithOrientation(
							refVectors[e], 
							m_extendedField.getField(0).getVector(e), 
							m_geom.getElementNormal(e));
				
				// Angles above PI are shifted down by 2PI, e.g. 3PI/2 becomes -PI/2.
				if(coord.m_data[e] > Math.PI) {
					coord.m_data[e] -= 2 * Math.PI;
				}
			}
		}
		
		/**
		 * Calculate the initial covering: the trivial one
		 * on a cut graph through the highly trusted elements.
		 */
		if(m_customCovering == null) {
			initializeCovering();
		} else {
			m_covering.copy(m_customCovering);
			m_extendedField.setCovering(m_covering);
		}
		
		/**
		 * Check for potentially fixed coordinates with given angles.
		 */
		int fixedEdges = 0;
		
		for(int i = 0; i < numEdges; ++i) {
			e = edgeElement.m_data[i];
			locInd = edgeLocInd.m_data[i];
			ne = m_geom.getNeighbour(e).m_data[edgeLocInd.m_data[i]];
			m = m_covering.getMatching(e, edgeLocInd.m_data[i]);

			// Integer.MAX_VALUE marks a free matching. Free edges between two trusted elements
			// take the matching read off their frames.
			if(m == Integer.MAX_VALUE && m_trusted.m_data[e] && m_trusted.m_data[ne]) {
				m = PnFrameField.calcMatchingFrameAngle(m_extendedField.getField(0), m_symmetryOrder, e, ne);
				m_covering.setMatching(e, locInd, m);
			}
			
			if(m != Integer.MAX_VALUE) {
				fixedEdges++;
				
				fixed[numE + i] = true;
				
				// Matching m fixes the jump at m*2PI/N, e.g. N = 4, m = 1 gives PI/2.
				coord.m_data[numE + i] = m * 2 * Math.PI / m_symmetryOrder;
			}
		}
		
		/**
		 * Calculate the reduced system for the angle: the reduced
		 * matrix is assembled from the full matrix by cleaning 
		 * out the fixed values.
		 */
		PnSparseMatrix reducedMatrix = new PnSparseMatrix();
		PdVector reducedRightVector = new PdVector();
		
		PdVector bRv = PdVector.copyNew(rightVector);
		
		PuSparseMatrix.getReducedSystem(
				matrix, 
				reducedMatrix, 
				coord, 
				bRv, 
				reducedRightVector, 
				fixed,
				null);
		
		PdVector reducedCoord = new PdVector(reducedRightVector.getSize());
		
		/**
		 * Only solve if there are non-fixed variables left.
		 */
		if(reducedRightVector.getSize() > 0) {
			if(m_useTAUCS) {
				PnTaucsSolver.logfile2StandardOut(false);

				long taucsFactorReduced = 0;
				// The factorization handle is native and must be released by freeFactorization
				// below.
				taucsFactorReduced = PnTaucsSolver.getCholeksyFactorization(reducedMatrix);

				PnTaucsSolver.solveUseFactorization(
						taucsFactorReduced, 
						reducedCoord.m_data, 
						reducedRightVector.m_data);
				
				PnTaucsSolver.freeFactorization(taucsFactorReduced);
			}
			else {
				PnConjugateGradientMatrix solver = new PnConjugateGradientMatrix();

				solver.solve(reducedMatrix, reducedCoord, reducedRightVector);
			}
			
			// The reduced vector holds the free element angles first, then the free edge jumps.
			int numFreeEdges = numEdges - fixedEdges;
			int numConti = reducedRightVector.getSize() - numFreeEdges;
			
			// Greedy rounding (the default) skips the loop. The jumps are then just rounded when
			// stored below.
			if(m_useGreedyRounding.getState() == false) {
				intelligentRounding(numConti, numFreeEdges, reducedMatrix, reducedRightVector, reducedCoord);
			}
		}
		
		PdVector finalCoord = new PdVector();
		
		PuSparseMatrix.enlargeReducedSolutionVector(
				coord,
				fixed,
				reducedCoord,
				finalCoord);

		
		for(int i = 0; i < numEdges; ++i) {
			e = edgeElement.m_data[i];
			locInd = edgeLocInd.m_data[i];
			
			// Jumps go back to integer matchings, e.g. 3.3 rad with N = 4: 3.3*4/2PI = 2.10,
			// giving 2.
			m_covering.setMatching(
					e, 
					locInd, 
					(int)Math.round(
							finalCoord.m_data[numE + i] * m_symmetryOrder / (2 * Math.PI)));
		}
		
		// Branch points depend on all matchings, so they are updated only after every edge is set.
		m_covering.updateBranchpoints();
		
		PgVectorField field0 = m_extendedField.getField(0);
		PgVectorField field1 = m_extendedField.getField(1);
		
		for(e = 0; e < numE; ++e) {
			double angle = finalCoord.m_data[e];
			
			// Field 1 is field 0 turned by a further PI/2 about the same normal.
			PuVectorGeom.rotatePointAroundVector(
					field0.getVector(e), 
					refVectors[e], 
					m_geom.getElementNormal(e), 
					angle);
			
			if(field1 != null) {
				PuVectorGeom.rotatePointAroundVector(
						field1.getVector(e), 
						refVectors[e], 
						m_geom.getElementNormal(e), 
						angle + Math.PI / 2
					);
			}
		}
	}
	
	protected void initializeCovering() 
	{
		findConnectedComponents();
		
		makeCutGraph();
		
		makeCovering();
		
		m_extendedField.setCovering(m_covering);
	}
	
	/**
	 * Performs a BFS on the mesh and finds connected components of 
	 * trusted and non-trusted elements, respectively.
	 */
	private void findConnectedComponents() 
	{
		int numElements = m_geom.getNumElements();
		
		/**
		 * Holds for a specific element (array index) which component 
		 * (array value) it belongs to.
		 */
		PiVector triangleToComponent = new PiVector(numElements);
		triangleToComponent.setConstant(-1);
		
		/**
		 * Stores the number of trusted components and the number of
		 * non trusted components.
		 */
		int trustedComp = 0;
		int nonTrustedComp = 0;

		boolean trusted;
		
		int e, ne, id;
		
		int i;
		// straight forward, BFS :-)
		PuQueue queue = new PuQueue(numElements);
		
// Each pass labels one component. Trusted and untrusted components are numbered by separate
// counters, so an id alone does not tell which kind it is.
L1:		while(true) {
			// The scan restarts at 0 for every component.
			for(e = 0; e < numElements; e++) {
				if(triangleToComponent.m_data[e] < 0) {
					break;
				}
			}
			
			if(e >= numElements) {
				break;
			}
			
			trusted = m_trusted.m_data[e];
			
			queue.enqueue(e);
			
			if(trusted) {
				id = trustedComp;
				trustedComp++;
			}
			else {
				id = nonTrustedComp;
				nonTrustedComp++;
			}
			
			triangleToComponent.m_data[e] = id;
			
L3:			while(queue.isEmpty() == false) {
				e = queue.extractFirst();
				id = triangleToComponent.m_data[e];
				
				PiVector neighbours = m_geom.getNeighbour(e);
				
				for(i = 0; i < 3; i++) {
					ne = neighbours.m_data[i];

					if(ne >= 0 && triangleToComponent.m_data[ne] < 0) {
						// The search never crosses between trusted and untrusted elements.
						if(m_trusted.m_data[ne] == trusted) {
							queue.enqueue(ne);
							
							triangleToComponent.m_data[ne] = id;
						}
					}
				}
			}// L3
		}// L1
	}
	
	/**
	 * Creates first the element tree. Given the element tree,
	 * we can extract the cut graph easily.
	 */
	private void makeCutGraph() 
	{
		/**
		 * Calculate the element tree.
		 */
		m_elementTree = new PgGraphOnElementSet(m_geom, 1);
		
		PgGraphOnElementSet domain = new PgGraphOnElementSet(m_geom, 1);
		
		PnGraphOnElementSet.makeConnectivityGraph(domain);
		
		int numElements = m_geom.getNumElements();
		int e, ne, i;
		
		// remove edges between two trusted elements
		for(e = 0; e < numElements; ++e) {
			for(i = 0; i < 3; i++) {
				ne = m_geom.getNeighbour(e).m_data[i];
				
				// Without these edges, paths from different trusted elements cannot run through
				// trusted regions.
				if(ne >= 0 && m_trusted.m_data[e] && m_trusted.m_data[ne]) {
					domain.removeEdge(e, ne);
				}
			}
		}
		
		int numRoots = 0;
		
		for(e = 0; e < numElements; e++) {
			if(m_trusted.m_data[e]) {
				numRoots++;
			}
		}
		
		PiVector roots = new PiVector(numRoots);
		
		int ind = 0;
		
		for(e = 0; e < numElements; e++) {
			if(m_trusted.m_data[e]) {
				roots.m_data[ind++] = e;
			}
		}
		
		// Every trusted element is a root, so the tree is a forest grown outward from the trusted
		// regions.
		PnAbstractGraph.makeShortestPathTree(m_elementTree, domain, roots, true, null, null);
		
		/**
		 * Using the element tree, we can calculate the cut graph.
		 */
		m_cutGraph = PnGraphOnElementSet.makeDualGraph(m_elementTree);
		
		m_cutGraph.setName("Cut graph");
		
		// remove edges between two trusted elements
		for(e = 0; e < numElements; ++e) {
			if(m_trusted.m_data[e]) {
				for(int k = 0; k < 3; k++) {
					ne = m_geom.getNeighbour(e).m_data[k];
					
					if(ne >= 0 && m_trusted.m_data[ne]) {
						PiVector element = m_geom.getElement(e);
						
						// Neighbour k shares the edge opposite vertex k, whose endpoints are
						// vertices (k+1)%3 and (k+2)%3.
						m_cutGraph.removeEdge(element.m_data[(k + 1) % 3], element.m_data[(k + 2) % 3]);
					}
				}
			}
		}		
	}
	
	private void makeCovering() 
	{
		int numElements = m_geom.getNumElements();
		
		int e, ne, i;
		
		m_covering = m_extendedField.getCovering();
		
		PiVector[] matching = m_covering.getMatching();
		PiVector tmp = new PiVector(2);
		
		for(e = 0; e < numElements; e++) {
			for(i = 0; i < 3; i++) {
				ne = m_geom.getNeighbour(e).m_data[i];
				
				// Boundary edges and edges inside trusted regions stay free (MAX_VALUE). The
				// latter get frame-based matchings in start().
				if(ne < 0) {
					matching[e].m_data[i] = Integer.MAX_VALUE;	
				}
				else if(m_trusted.m_data[e] && m_trusted.m_data[ne]) {
					matching[e].m_data[i] = Integer.MAX_VALUE;
				}
				else {
					PnStructureElementSet.dualEdgeFromElements(m_geom, e, ne, tmp);

					// Edges off the cut graph get the identity matching. Cut edges are left free
					// for the solver.
					if(m_cutGraph.isAdjacent(tmp.m_data[0], tmp.m_data[1]) == false) {
						matching[e].m_data[i] = 0;
					}
					else {
						matching[e].m_data[i] = Integer.MAX_VALUE;												
					}
				}
			}
		}
	}
	
	/**
	 * numFixed is the number of free edge jumps, stored after the numConti continuous variables in
	 * coord.
	 */
	private void intelligentRounding(int numConti, int numFixed, PnSparseMatrix matrix, PdVector rightVector, PdVector coord) 
	{
		PnTaucsSolver.logfile2StandardOut(false);
		
		PbVector fixed = new PbVector(numConti + numFixed);
		
		// Each pass solves, then fixes one jump. The extra last pass only solves with all jumps
		// fixed.
		for(int fixedIndex = 0; fixedIndex < (numFixed + 1); fixedIndex++) {
			// Without Taucs, coord keeps the unrounded solution.
			if(m_useTAUCS == false) {
				PsDebug.warning("Only taucs implemented");
				return;
			}
			
			/**
			 * Solve system again.
			 */
			PnSparseMatrix reducedMatrix = new PnSparseMatrix();
			PdVector reducedRightVector = new PdVector();
			
			PdVector bRv = PdVector.copyNew(rightVector);
			
			PuSparseMatrix.getReducedSystem(
					matrix, 
					reducedMatrix, 
					coord, 
					bRv, 
					reducedRightVector,
					fixed.m_data,
					null);
			
			PdVector reducedCoord = new PdVector(reducedRightVector.getSize());

			PnTaucsSolver.solveCholeksy(reducedMatrix, reducedCoord, reducedRightVector);

			// coord is updated in place, so later passes start from the fixed values.
			PuSparseMatrix.enlargeReducedSolutionVector(coord, fixed.m_data, reducedCoord);
			
			if(fixedIndex == numFixed) {
				break;
			}
					
			// find the edge (i.e. variable) closest to an integer.
			double bestFit = 1;
			int bestIndex = -1;
			
			for(int i = 0; i < numFixed; i++) {
				if(fixed.m_data[numConti + i] == false) {
					double m = coord.m_data[numConti + i] * m_symmetryOrder / (2 * Math.PI);
					// Distance to the nearest multiple of 2PI/N, at most 0.5, so any unfixed jump
					// beats the initial bestFit of 1.
					double left = Math.abs(Math.round(m) - m);
					if(left < bestFit) {
						bestFit = left;
						bestIndex = i;
					}
				}
			}
			
			fixed.m_data[numConti + bestIndex] = true;
			
			// The jump snaps to that multiple, e.g. N = 4, 1.62 rad gives 1.03, so PI/2.
			coord.m_data[numConti + bestIndex] = 
				Math.round(
						coord.m_data[numConti + bestIndex] * m_symmetryOrder / (2 * Math.PI)) * 2L * Math.PI / m_symmetryOrder ;
		}
	}
}
