/*
 * Moves the branch points of the covering step by step to lower the energy held in m_energy, then
 * rolls back to the best state seen. start() checks preconditions, sets up a per-element temporary
 * texture and the smoother, and runs relax(). Each later round of relax() fills m_gradients for
 * the branch points in computeGradients(). moveAlongGradients() then shifts branch points to a
 * neighbor vertex by changing the matching and indices through the smoother, and records each
 * shift. After the loop, the recorded shifts of every round after the lowest-energy round are
 * undone in reverse order.
 */
package brilaLio.modules.fieldGenerator;

import mineVik.PgCovering;
import mineVik.PnStiffMatrix;

import jalmeNix.PgGraphOnElementSet;
import jalmeNix.PnGraphOnElementSet;

import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import java.util.Vector;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.numeric.PnSparseMatrix;

/**
 *	This class relaxes the branch points to minimize the curl (= to have a smooth shape of the iso-lines).
 *	The module uses a gradient descent algorithm.
 */
public class PmRelaxAlongGradient extends PnModule {
	private PmVectorAngleSmoother		m_smoother;
	/**
	 * Kept between the rounds of one run. start() resets it to null, so each run reallocates it
	 * for the current vertex count.
	 */
	private PdVector[]			m_gradients;
	/**
	 * Evaluated once per round; relax() keeps the round with the lowest value.
	 */
	protected PmRelaxEnergyCurl 		m_energy;
	/**
	 * Reset to false in start(); when true, the elements touched by moves or undos go to
	 * PmAlignmentOptimizer.flipElements.
	 */
	private boolean 					m_optAlignment;
	
	/**
	 * Record of one branch point shift from vertex m_v to neighbor m_w, across the edge between
	 * elements m_e and m_ne, with index change m_change applied to m_v; relax() reverts it with
	 * the negated change.
	 */
	public static class BranchPointMovement {
		public int m_v;
		public int m_w;
		public int m_e;
		public int m_ne;
		public int m_change;
		
		public BranchPointMovement(int v, int w, int e, int ne, int change) {
			m_v = v;
			m_w = w;
			m_e = e;
			m_ne = ne;
			m_change = change;
		}

	}
	
	public PmRelaxAlongGradient() {
		super();
		setName("Quick Relaxer");
		setStatusMessage("Relaxing branch points");
		m_energy = new PmRelaxEnergyCurl();
		
		if (getClass() == PmRelaxAlongGradient.class)
			init();
	}
	
	public boolean setGeometry(PgParamGeom geom) {
		if (!super.setGeometry(geom))
			return false;
		return true;
	}
	
	public boolean start() {
		if (!super.start())
			return false;
		
		// With a fixed matching or no branch points there is nothing to relax, and start() returns
		// false without touching the geometry.
		if(m_geom.getFixMatching() || m_geom.getCovering().getBranchPoints().getSize() == 0){
			return false;
		}
		m_optAlignment = false;
		m_energy.setParameterizer(getParameterizer());
		
		// One 2D coordinate per element corner; computeGradients reads it and m_energy.show()
		// refills it, and it is cleared once the run ends.
		PdVector tex[][] = new PdVector[m_geom.getNumElements()][];
		
		int noe = m_geom.getNumElements();
		for(int e = 0; e < noe; ++e){
			tex[e] = PdVector.realloc(null, m_geom.getDimOfElement(e), 2);
		}
		m_geom.setTmpTexture(tex);
		
		m_smoother = getParameterizer().getSmoother();
		m_smoother.start();
				
		m_gradients = null;
		this.relax();
		
		// Restarted after relax() so the smoother reflects the matching left after the undo.
		m_smoother.start();
		update(this);
		
		m_geom.setTmpTexture(null);
		m_gradients = null;
		return true;
	
	}
	
	/**
	 * Relax the branch points to minimize the curl (= to have a smooth shape of the iso-lines)
	 */
	public void relax(){
		m_geom.setUpdateBranchpoints(true);
		m_geom.update(m_geom);
		m_geom.assureElementTextures();
		
		PgGraphOnElementSet elementTree = new PgGraphOnElementSet(m_geom, 1);
		PnGraphOnElementSet.makeShortestPathTree(elementTree);
		int[] elemAtVertex = PgVertexStar.getElementPerVertex(m_geom).m_data;

		PnSparseMatrix stiff = PnStiffMatrix.computeMatrixEntries(m_geom, true, false);
		
		int maxNumRounds = 500; 
		
		int numRounds = 0;
		int failCounter = 0;
		int maxNumFails = 10;
		double minValue = Double.MAX_VALUE;
		 
		Vector movements[] = new Vector[maxNumRounds]; 
		PdVector values = new PdVector(maxNumRounds);
		// Rounds that never ran keep MAX_VALUE and so cannot be picked as best.
		values.setConstant(Double.MAX_VALUE);
		for(int round = 0; round < maxNumRounds; ++round){
			// Round 0 only measures the starting energy, so movements[0] stays null; the undo loop
			// stops above bestRound and never reads it.
			if(round > 0){
				computeGradients(m_geom.getTmpTexture(), elemAtVertex, stiff);
				movements[round] = moveAlongGradients(m_smoother, elemAtVertex);
				m_geom.setCovering(m_geom.getCovering());
			}
			values.m_data[round] = m_energy.eval();
			
			m_energy.show(values.m_data[round]);
			
			// failCounter counts consecutive rounds without a strictly lower value; equal values
			// also count as failures.
			if(values.m_data[round] < minValue){
				minValue = values.m_data[round];
				failCounter = 0;
			} else {
				++failCounter;
			}
			
			++numRounds;
			
			if(isAborted()){
				// Dropping the limit to 0 makes the check below break in this same round.
				maxNumFails = 0;
			}
			
			if(failCounter >= maxNumFails){
				break;
			}
		}
		
		int bestRound = values.indexOfMin();
		
		PiVector elements = new PiVector();
		// Undo runs from the last round down to bestRound + 1, and within each round from the last
		// move to the first. Example: 8 rounds with best round 3 undo rounds 7, 6, 5 and 4, and
		// the status reports 4 of 8.
		for(int i = numRounds - 1; i > bestRound; --i){
			Vector moves = movements[i];
			for(int j = moves.size() - 1; j >= 0; --j){
				BranchPointMovement move = (BranchPointMovement) moves.elementAt(j);
				// Inverse of the forward move: the negated change goes to the matching and to v,
				// and the change goes to w.
				m_smoother.changeMatching(move.m_e, move.m_ne, -move.m_change, true);
				m_smoother.changeIndex(move.m_v, -move.m_change);
				m_smoother.changeIndex(move.m_w, move.m_change);
				
				m_geom.getCovering().updateBranchpoint(move.m_v, move.m_e);
				m_geom.getCovering().updateBranchpoint(move.m_w, move.m_e);
				elements.addEntry(move.m_ne);
				elements.addEntry(move.m_e);
			}
		}
		if(m_optAlignment){
			PmAlignmentOptimizer.flipElements(m_smoother, m_geom, elements);
		}
		PsDebug.showStatus("[Quick Relaxer] Undo last " + (numRounds - 1 - bestRound) + " of " + numRounds + " rounds.");
		double value = m_energy.eval();
		m_energy.show(value);
	}
	
	/**
	 * compute the gradients for the curl (= the direction in which the vertices should be moved 
	 * to reduce the curl).
	 */
	private void computeGradients(PdVector[][] tex, int[] elemAtVertex, 
			PnSparseMatrix stiff) {
		// Reused across rounds and zeroed; non-branch vertices and those with an open star keep a
		// zero gradient.
		if(m_gradients != null){
			for(int i = 0; i < m_geom.getNumVertices(); ++i){
				m_gradients[i].setConstant(0);
			}
		} else {
			m_gradients = PdVector.realloc(null, m_geom.getNumVertices(), 3);
		}
		
		PiVector bp = m_geom.getCovering().getBranchPoints();
		PgVertexStar star = new PgVertexStar();
		PdVector edge = new PdVector(3);
		int numBP = bp.getSize();
		for(int b = 0; b < numBP; ++b){
			int vInd = bp.getEntry(b);
			// Get star, compute the gradient for vInd
			star.makeVertexStar(m_geom, vInd, elemAtVertex[vInd]);
			if(star.isClosed()){
				double diagEntry = stiff.getEntry(vInd, vInd);
				PdVector v = m_geom.getVertex(vInd);
				int starSize = star.getSize();
				for(int j = 0; j < starSize; ++j){
					int wInd = star.getLink().getEntry(j);
					PdVector w = m_geom.getVertex(wInd);
					int elem = star.getElement().getEntry(j);
					int locInd = star.getVertexLocInd().getEntry(j);
					PdVector vTex = tex[elem][locInd];
					// The corner after v in the element supplies w's texture coordinate.
					PdVector wTex = tex[elem][(locInd + 1) % 3];
					edge.sub(w, v);
					double edgeLen = edge.length();
					double targetDist = edgeLen * m_geom.getFrameField().getField(0).getVector(elem).length();
					double texDist = PdVector.dist(vTex, wTex);
					
					double cotan = stiff.getEntry(vInd, wInd) / (diagEntry);
					// Each link vertex pulls v along the edge by the texture length error per unit
					// edge length, weighted by the off-diagonal to diagonal stiffness ratio.
					// Example: edge length 2, field length 1.5, texture distance 4 and ratio 0.25
					// give (4 - 3) / 2 * 0.25 = 0.125 times the edge.
					m_gradients[vInd].add((texDist - targetDist) / edgeLen * cotan, edge);
				}
			}
		}
	}
	
	/**
	 * moves the vertices of the branch points along their gradients to reduce the curl.
	 * @param smoother
	 * @param elemAtVertex
	 * @return the applied branch point movements
	 */
	public Vector moveAlongGradients(PmVectorAngleSmoother	smoother, int[] elemAtVertex){
		PgElementSet geom = smoother.getGeometry();
		PgVertexStar star = new PgVertexStar();
		PgCovering covering = smoother.getCovering();	
		
		PiVector bp = covering.getBranchPoints();
		PdVector point = new PdVector(3);
		PdVector arrowLen = new PdVector(bp.getSize());
		int numBP = bp.getSize();
		
		for(int i = 0; i < numBP; ++i){
			int b = bp.getEntry(i);
			arrowLen.m_data[i] = m_gradients[b].length();
		}
		
		arrowLen.sort();
		// Only branch points whose gradient length reaches the entry at floor(0.8 * numBP) of the
		// sorted lengths move. With 10 branch points that is the 9th smallest, so the two largest
		// move, plus any ties.
		int threshInd = (int)(numBP*0.8);
		double thresh = 0;
		if(numBP > 0){
			thresh = arrowLen.getEntry(threshInd);
		}
		Vector movements = new Vector();
		PiVector elements = new PiVector();
		for(int b = 0; b < bp.getSize(); ++b){
			int vInd = bp.getEntry(b);
			// Re-checked per vertex because earlier moves in this call update the covering and can
			// remove branch points from it.
			if(covering.getBranchPoints().contains(vInd) && !geom.hasTagVertex(vInd, 1) && 
					!(m_gradients[vInd].length() < thresh)){
				star.makeVertexStar(geom, vInd, elemAtVertex[vInd]);
				if(star.isClosed()){
					PdVector v = geom.getVertex(vInd);
					int starSize = star.getSize();
					double minDist = Double.MAX_VALUE;
					int minInd = -1;
					// Point far out along the gradient; the link vertex nearest to it picks the
					// direction of the move.
					point.blendBase(v, 1 * 1000, m_gradients[vInd]);
					for(int j = 0; j < starSize; ++j){
						int wInd = star.getLink().getEntry(j);
						PdVector w = geom.getVertex(wInd);
						
						double dist = PdVector.dist(point, w);
						if(dist < minDist){
							minInd = j;
							minDist = dist;
						}
						if(covering.getBranchPoints().contains(wInd)){
							int indexV = smoother.getIndex(vInd);
							int indexW = smoother.getIndex(wInd);
							if(indexV != indexW){
								// A neighboring branch point with a different index overrides the
								// nearest choice; minDist -1 blocks later distance tests, though a
								// later such neighbor still replaces it.
								minInd = j;
								minDist = -1;
							}
						}
					}
					
					if(minInd != -1){
						// The change cancels v's index and adds the same amount to w's.
						int change = -smoother.getIndex(vInd);
						// e precedes ne in the star, so the matching changes between the two
						// elements next to link vertex minInd.
						int e = star.getElement().getEntry((minInd - 1 + starSize) % starSize);
						int ne = star.getElement().getEntry(minInd);
						int wInd = star.getLink().getEntry(minInd);
						elements.addEntry(ne);
						elements.addEntry(e);
						
						smoother.changeMatching(e, ne, change, true);
						smoother.changeIndex(vInd, change);
						smoother.changeIndex(wInd, -change);
						
						covering.updateBranchpoint(vInd, e);
						covering.updateBranchpoint(wInd, e);
						BranchPointMovement movement = new BranchPointMovement(vInd, wInd, e, ne, change);
						movements.addElement(movement);
					}
				}
			}
		}
		if(m_optAlignment){
			PmAlignmentOptimizer.flipElements(smoother, m_geom, elements);
		}
		return movements;
	}

	public PmRelaxEnergyCurl getEnergy() {
		return m_energy;
	}
}
