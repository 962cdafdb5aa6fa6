/*
 * Replaces the current gap vector with values on a lattice and, when the optimise option is set,
 * improves that choice greedily. start copies the unrounded gaps, rounds them (to integers for
 * 4-fold symmetry, or to a point set spaced by the square root of three for 6-fold symmetry) and
 * stores the result on the geometry. optimizeGaps then moves one gap at a time by lattice steps
 * and keeps moves that lower an energy. computeLaplaceOfGaps solves a cotangent-weighted system,
 * factored once, for a per-vertex correction of the texture built from the rounding offsets, and
 * computeDirichletEnergy measures the corrected texture.
 */
package brilaLio.modules.parameterizer;

import dev6.numeric.PnCSparseCholesky;

import mineVik.PgCoveringSurface;
import mineVik.PnFrameField;
import mineVik.PnStiffMatrixOnCovering;

import brilaLio.covering.PgTextureMapOnCovering;
import brilaLio.modules.PnModule;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jv.geom.PgElementSet;
import jv.number.PuBoolean;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.numeric.PnSparseMatrix;

/**
 * Round gaps to next grid point and optimize by iterative exaustive search.
 */

public class PmGapRounder extends PnModule {

    // Cut off value for improvement in each iteration
    private static final double MIN_IMPROVEMENT = 0.97; // 3% improvement per iteration
    private static final boolean DEFAULT_OPTIMIZE_GAPS = true;
    
    // Parameter
    protected PuBoolean m_optimizeGaps;
    protected PuBoolean m_multiThreading;
	/**
	 * Constructor.
	 */
	public PmGapRounder() {
		setName("Gap Rounder");
		setStatusMessage("Round gaps");

        m_optimizeGaps  = new PuBoolean("Optimize Gaps", this, DEFAULT_OPTIMIZE_GAPS);
        m_multiThreading = new PuBoolean("Multithreading", this, true);  
		
        if (getClass() == PmGapRounder.class) {
			init();
		}
	}

	/**
	 * Initialization.
	 */
	public void init() {
		super.init();
        m_optimizeGaps.init();
        m_multiThreading.init();
	}

	/**
	 * Start method. Round gaps and, if optimizeGaps option is enabled, perform a search
	 * for best gaps using greedy exhaustive local enumeration.
	 */
	public boolean start() {
		if (!super.start()) {
			return false;
		}

		if (m_geom.getGaps()==null) {
			PsDebug.warning("missing gaps.");
			return false;
		}
		
		// The unrounded gaps are kept because optimizeGaps measures the rounding offset against
		// them; newGaps starts as a copy because the 4-symmetry rounding reads its input from it.
		PdVector unroundedGaps = PdVector.copyNew(m_geom.getGaps());
		PdVector newGaps = PdVector.copyNew(m_geom.getGaps());
		
		// Round gaps
		roundGaps(m_geom.getGaps(), newGaps);
		// The rounded gaps are stored before optimisation, which edits this same vector in place,
		// so an early return leaves the rounded gaps plus any moves accepted so far.
		m_geom.setGaps(newGaps);

		
		// If optimize gaps is true, perform an iterative search for a good 
		// alternative that has minimal discrete Dirichlet energy.
		if (m_optimizeGaps.getState()) {
		    // check preconditions
			if ((m_geom.getBridges()==null) || (m_geom.getCutPaths()==null)) {
				PsDebug.warning("missing bridges or cut paths.");
				return false;
			}
			optimizeGaps(unroundedGaps);
		}
		
		return true;
	}
	
	/** 
	 * Update method: do not react to events from my options.
	 */
	public boolean update(Object event) {
		
        // The option states are only read in start, so these events are consumed here without
        // reaching the superclass.
        if (event == m_optimizeGaps) {
            return true;
        } else if (event == m_multiThreading) {
            return true;
        } else {
        	return super.update(event);
        }
    }

	/**
	 * Get optimize gaps flag
	 * @return optimize gaps flag
	 */
    public boolean getOptimizeGaps() {
        return m_optimizeGaps.getState();
    }

    /**
     * Set optimize gaps flag
     * @param optimizeGaps
     */
    public void setOptimizeGaps(boolean optimizeGaps) {
        m_optimizeGaps.setState(optimizeGaps);
    }

	/**
	 * Round gaps to next integral (next grid intersection if using 4-symmetry, or specific points in triangulation if using 6-symmetry)
	 */
	protected void roundGaps(PdVector gaps, PdVector newGaps) {
		// For 6-fold symmetry each (u, v) pair is reduced into a cell of width sqrt 3 and height
		// 1, snapped to the nearest of the cell's four corners or its centre, and shifted back.
		if (m_geom.getCovering().getSymmetryOrder() == 6) {
			int len = gaps.getSize()/2;
			newGaps.setSize(2*len);
			double sqrt3 = Math.sqrt(3);
			PdVector[] midPoints = new PdVector[] {
				new PdVector(0,0),
				new PdVector(sqrt3,0), 
				new PdVector(0,1), 
				new PdVector(sqrt3,1), 
				new PdVector(sqrt3*0.5,0.5)};
			
			PdVector point = new PdVector(2);
			for (int i=0;i<len;i++) {
			    // Floor keeps the reduced point inside the cell even for negative gaps. Example
			    // (2.0, 0.6): floor(2 / 1.732) = 1 gives u' = 0.268 and v' = 0.6; the squared
			    // distances are 0.43 to (0,0), 0.23 to (0,1) and 0.37 to the centre, so the pair
			    // becomes (1.732, 1).
			    point.m_data[0] = gaps.m_data[2*i] - Math.floor(gaps.m_data[2*i]/sqrt3)*sqrt3;
                point.m_data[1] = gaps.m_data[2*i+1] - Math.floor(gaps.m_data[2*i+1]);
                
                double minDist = Double.MAX_VALUE;
                int nearestPoint = -1;
                for (int j = 0; j < 5; j++) {
                    double dist = point.sqrDist(midPoints[j]);
                    if (dist < minDist) {
                        minDist = dist;
                        nearestPoint = j;
                    }
                }

                newGaps.m_data[2*i] = midPoints[nearestPoint].m_data[0] + Math.floor(gaps.m_data[2*i]/sqrt3)*sqrt3;
                newGaps.m_data[2*i+1] = midPoints[nearestPoint].m_data[1] + Math.floor(gaps.m_data[2*i+1]);
			}
		} else {
			// For other orders every entry is rounded in place to the nearest integer, reading
			// newGaps rather than gaps: 1.4 becomes 1 and -0.6 becomes -1, and since Math.round
			// sends halves upward, -2.5 becomes -2.
			int size = newGaps.getSize();
			for (int i = 0; i < size; i ++) {
				newGaps.m_data[i] = (int)Math.round(newGaps.m_data[i]);
			}			
		}
	}

	/** 
	 * Optimize gaps: Perform greedy iterative local exhaustive search on gap coordinates to improve
	 * discrete Dirichlet energy, which is a measure if the integrability of the texture map.
	 */
	protected void optimizeGaps(PdVector unroundedGaps) {
        boolean multiThreading = m_multiThreading.getState();
	    PdVector roundedGaps = m_geom.getGaps();
	    // gaps holds the rounding offset; every accepted step is added both to it and to
	    // roundedGaps, so gaps = roundedGaps - unroundedGaps stays true.
	    PdVector gaps = PdVector.subNew(roundedGaps, unroundedGaps);
	    
		double[][] ctg = computeCotangents(m_geom);
		PdVector[] gridSteps = getGridSteps(m_geom.getCovering().getSymmetryOrder());
		int numGaps = unroundedGaps.getSize() / 2;
		int numSteps= gridSteps.length;
		final PdVector[] gapsCopies;
		final PgTextureMapOnCovering[] texMap;
		final int numCopies;
		// Each parallel task gets its own texture map and gap vector, since computeLaplaceOfGaps
		// rebuilds a map's summands from the gaps it is given; the sequential path reuses one map.
		if (multiThreading) {
		    // one local texture map and gap vector for each grid step
		    texMap = new PgTextureMapOnCovering[numSteps];
		    numCopies = numSteps;
		    gapsCopies = new PdVector[numCopies];
		    for (int i = 0; i < numCopies; i++) {
		        texMap[i] = new PgTextureMapOnCovering();
		        texMap[i].setGeometry(m_geom);
                texMap[i].setCutPaths(m_geom.getCutPaths(), m_geom.getBridges(), m_geom.getSharpConstraints());
                gapsCopies[i] = new PdVector(gaps.getSize());
            }
		} else {
		    // only one texture to modify
		    gapsCopies = null;
		    numCopies = 1;
		    texMap = new PgTextureMapOnCovering[] {
		        new PgTextureMapOnCovering ()
                };
		    texMap[0].setGeometry(m_geom);
            texMap[0].setCutPaths(m_geom.getCutPaths(), m_geom.getBridges(), m_geom.getSharpConstraints());
		}
		
        // The matrix depends on geometry and vertex rotations, not on the gaps, so it is factored
        // once and each candidate needs only a new right-hand side; the tiny diagonal shift
        // regularises it before factoring.
        PnSparseMatrix sm = PnStiffMatrixOnCovering.computeStiffnessMatrix(m_geom, m_geom.getCovering(), texMap[0].getVertexRotation(), true, null);
        sm.addDiagonal(1e-12);
        PnCSparseCholesky.PnCSparseCholeskyFactor cholFact = PnCSparseCholesky.solve(sm, null, null);
        
        PdVector potential = computeLaplaceOfGaps(texMap[0], gaps, ctg, cholFact);
		// oldNorm is the starting energy that the status percentages refer to.
		double oldNorm = computeDirichletEnergy(texMap[0], potential.m_data, ctg);
        double current = oldNorm;
        // afterLoop starts at 0, so the first sweep runs whenever the initial energy is positive.
        // Later sweeps repeat only while a sweep ends below 97 percent of its starting energy:
        // going from 10 to 9.8 stops the loop, while going from 10 to 9.6 continues it.
        double beforeLoop = oldNorm, afterLoop = 0;
        int iterations = 0;
        
        // Optimize
        while((afterLoop < MIN_IMPROVEMENT * beforeLoop)) {
            // An abort leaves the moves accepted so far on the geometry's gap vector.
            if (isAborted()) return;
            beforeLoop = current;
            for (int i = 0; i < numGaps; i++) {
                if (!multiThreading) {
                    // Naive approach: 1 texture map, modified in row
                    for (int j = 0; j < numSteps; j++) {
                        // In the sequential search each step is applied and kept if it lowers the
                        // energy, so later steps for the same gap start from the moved position
                        // and one gap can move several times in one sweep.
                        gaps.m_data[2*i] += gridSteps[j].m_data[0];
                        gaps.m_data[2*i+1] += gridSteps[j].m_data[1];
                        
                        PdVector coord = computeLaplaceOfGaps(texMap[0], gaps, ctg, cholFact);
                        double after = computeDirichletEnergy(texMap[0], coord.m_data, ctg);
                        
                        // Energy must strictly decrease, so a tie leaves the gap unchanged.
                        if (after < current) {
                            roundedGaps.m_data[2*i] += gridSteps[j].m_data[0];
                            roundedGaps.m_data[2*i+1] += gridSteps[j].m_data[1];
                            current = after;
                        } else {
                            gaps.m_data[2*i] -= gridSteps[j].m_data[0];
                            gaps.m_data[2*i+1] -= gridSteps[j].m_data[1];
                        }
                        iterations += 1;
                    }
                    showStatus(iterations, oldNorm, current, "");
                } else {
                    // copy i so it can be used in anonymous class
                    final int index = i;
                    // Multithreaded version
                    PdVector result = new PdVector(numSteps);
                    
                    Future[] future = new Future[numSteps];
                    
                    // Fork
                    for (int j = 0; j < numSteps; j++) {
                        final int jj = j;
                        // The copy is made on the calling thread before submission so each task
                        // starts from the current gaps; the task undoes its own step after
                        // evaluating it.
                        gapsCopies[j].copyArray(gaps);
                        future[jj] = getParameterizer().getThreadPool().submit(
                                new Callable<Double>() {
                            public Double call() {
                                
                                double uStep=gridSteps[jj].m_data[0], 
                                       vStep=gridSteps[jj].m_data[1];
                                
                                gapsCopies[jj].m_data[2*index] += uStep;
                                gapsCopies[jj].m_data[2*index+1] += vStep;
                                PdVector coord = computeLaplaceOfGaps(texMap[jj], gapsCopies[jj], ctg, cholFact);
                                double result = computeDirichletEnergy(texMap[jj], coord.m_data, ctg);
                                gapsCopies[jj].m_data[2*index] -= uStep;
                                gapsCopies[jj].m_data[2*index+1] -= vStep;
                                return new Double(result);
                            }
                        });
                    }
                        
                    // Wait for results
                    try {
                        for (int j = 0; j < numSteps; j++) {
                            // get blocks in step order, and the counter advances once per finished
                            // candidate.
                            result.m_data[j] = ((Double)future[j].get()).doubleValue();
                            showStatus(iterations++, oldNorm, current, "");
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt flag, which is cleared when InterruptedException
                        // is thrown, then abandons the search.
                        Thread.currentThread().interrupt();
                        return;
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        return;
                    }

                    // The parallel search evaluates all steps from the same position and applies
                    // only the best one, if it beats the current energy, so each gap moves at most
                    // once per sweep.
                    if (result.min() < current) {
                        int j = result.indexOfMin();
                        gaps.m_data[2*i] += gridSteps[j].m_data[0];
                        gaps.m_data[2*i+1] += gridSteps[j].m_data[1];
                        
                        roundedGaps.m_data[2*i] += gridSteps[j].m_data[0];
                        roundedGaps.m_data[2*i+1] += gridSteps[j].m_data[1];
                        current = result.m_data[j];
                    }
                }
            }
            afterLoop = current;
        }
 	}

    /*
     * Compute cotangents.
     */
    public static double[][] computeCotangents ( PgElementSet geom ) {
        // a, b and c are the edge lengths opposite local vertices 0, 1 and 2, and the later code
        // weights the edge opposite vertex k with ctg[e][k].
        double[][] ctg = new double[geom.getNumElements()][3];
        PdVector[] v = geom.getVertices();
        
        for ( int e=0; e<geom.getNumElements(); e++){
            PiVector elem = geom.getElement ( e );
            double a = PdVector.dist(v[elem.m_data[1]], v[elem.m_data[2]]); 
            double b = PdVector.dist(v[elem.m_data[0]], v[elem.m_data[2]]); 
            double c = PdVector.dist(v[elem.m_data[0]], v[elem.m_data[1]]);
            
            PuMath.ctg(ctg[e], a, b, c);
        } 
        return ctg;
    }

	protected PdVector[] getGridSteps(int symmetryOrder) {
		// Lattice moves for the search are unit axis steps for 4-fold symmetry. For 6-fold
		// symmetry they are vertical steps of 1, horizontal steps of sqrt 3 and four diagonal
		// steps of (±sqrt 3, ±1); other orders return null.
		switch (symmetryOrder) {
		case 4:
			return new PdVector[] {
				new PdVector(0,1),
				new PdVector(1,0),
				new PdVector(-1,0),
				new PdVector(0,-1)
					};
		case 6:
			double sqrt3 = Math.sqrt(3);
			return new PdVector[] {
				new PdVector(0,1),
				new PdVector(sqrt3,0),
				new PdVector(-sqrt3,0),
				new PdVector(0,-1),
				new PdVector(-sqrt3,-1),
				new PdVector(sqrt3,-1),
				new PdVector(-sqrt3,1),
				new PdVector(sqrt3,1)
			};
		default:
			PsDebug.warning("Symmetry order not supported yet.");
			return null;
		}
	}

    /*
     * Compute coordinate potential.
     */
    protected static PdVector computeLaplaceOfGaps(PgTextureMapOnCovering texMap, PdVector gaps, double[][] ctg, PnCSparseCholesky.PnCSparseCholeskyFactor cholFact ) {

        PgCoveringSurface geom = (PgCoveringSurface)texMap.getGeometry();
        int numLayers = geom.getCovering().getSymmetryOrder();
        // Working on a copy keeps makeValidGapsAndConstraintValues from touching the caller's
        // vector; the map's u and v summands are rebuilt from it, which is why concurrent callers
        // need separate maps.
        PdVector tGaps = PdVector.copyNew(gaps);
        texMap.makeValidGapsAndConstraintValues(tGaps);
        texMap.makeSummandFromGaps(tGaps);
        tGaps = null;
        
        PdVector rv = new PdVector(2*geom.getNumVertices());
        int numElements = geom.getNumElements();
        PiVector[] vertexRotation = texMap.getVertexRotation();
        PdVector[] uSum = texMap.getUSummand();
        PdVector[] vSum = texMap.getVSummand();
        PdVector tmpi = new PdVector(2);
        PdVector tmpj = new PdVector(2);
        PdVector tmp = new PdVector(2);

        /*
         * This is the equivalent of
         * 
         * for (int i = 0; i < geom.getNumVertices(); i++) {
         *  rV[i] = 0;
         *  for (int j : adjacentVertices[i]) {
         *      rV[i] += ctg[e][j] (x_i - x_j);
         *  }
         * }
         * 
         * but working on elements so that only one pass over the elements is needed. Also takes into account rotation of the frame field to ensure smoothness.
         */
        for (int e = 0; e < numElements; e++) {
            int[] elem = geom.getElement(e).m_data;
            for (int k = 0; k < 3; k++) {
                // For local vertex k the edge joins the other two vertices, e.g. k = 0 gives i = 1
                // and j = 2. The cotangent-weighted summand difference along it is rotated back by
                // each endpoint's rotation, then subtracted at i and added at j. A rotation of
                // Integer.MAX_VALUE leaves that endpoint out.
                int i = (k+1)%3;
                int j = (k+2)%3;
                tmp.set(ctg[e][k] * (uSum[e].m_data[i] - uSum[e].m_data[j]), ctg[e][k] * (vSum[e].m_data[i] - vSum[e].m_data[j]));
                
                int ri = vertexRotation[e].m_data[i];
                if (ri != Integer.MAX_VALUE) {
                    PnFrameField.rot(tmp, -ri, numLayers, tmpi);
                    rv.m_data[2*elem[i]] -= tmpi.m_data[0];
                    rv.m_data[2*elem[i]+1] -= tmpi.m_data[1];
                }
                
                int rj = vertexRotation[e].m_data[j];
                if (rj != Integer.MAX_VALUE) {
                    PnFrameField.rot(tmp, -rj, numLayers, tmpj);
                    rv.m_data[2*elem[j]] += tmpj.m_data[0];
                    rv.m_data[2*elem[j]+1] += tmpj.m_data[1];
                }
            }
        }
        // The result is the per-vertex (u, v) correction solving the factored system with rv as
        // right-hand side, stored with u at 2*v and v at 2*v+1.
        PdVector coord = new PdVector(2*geom.getNumVertices());
        PnCSparseCholesky.solveUseFactorization(cholFact, coord, rv);
        return coord;
    }
		
    /**
     * Compute L2 norm of coordinate correction field.
     */
    public static double computeDirichletEnergy(PgTextureMapOnCovering texMap, double[] coord, double[][] ctg) {

         PiVector[] vertexRotation = texMap.getVertexRotation();
         PdVector[] uSum = texMap.getUSummand();
         PdVector[] vSum = texMap.getVSummand();
         PdVector tmp = new PdVector(2);
         
         PgCoveringSurface geom = (PgCoveringSurface)texMap.getGeometry();
         int numLayers = geom.getCovering().getSymmetryOrder();
         
         double sum = 0.0;
         double[] u = new double[3];
         double[] v = new double[3];
         for ( int e=0; e<geom.getNumElements(); e++){
             int[] elem = geom.getElement ( e ).m_data;
             
             // offset = uw + coord
             for (int k = 0; k < 3; k++) {
                // Each corner's value is its summand plus the vertex correction rotated by the
                // corner's rotation; corners marked Integer.MAX_VALUE get no correction.
                int rot = vertexRotation[e].m_data[k];
                u[k] = uSum[e].m_data[k];
                v[k] = vSum[e].m_data[k];
                if (rot != Integer.MAX_VALUE) {
                    tmp.set(coord[2*elem[k]], coord[2*elem[k]+1]);
                    PnFrameField.rot (tmp, rot, numLayers );
                    u[k] += tmp.m_data[0];
                    v[k] += tmp.m_data[1];
                }
            }
            // Each edge adds its squared u and v differences, weighted by the coefficient of the
            // vertex opposite it.
            sum += ctg[e][0] * ( PuMath.sqr(u[1] - u[2]) + PuMath.sqr(v[1] - v[2]) );
            sum += ctg[e][1] * ( PuMath.sqr(u[0] - u[2]) + PuMath.sqr(v[0] - v[2]) );
            sum += ctg[e][2] * ( PuMath.sqr(u[0] - u[1]) + PuMath.sqr(v[0] - v[1]) );
         }
         // Example: one element with all weights 1, u = (0, 1, 0) and v = 0 gives sum 1 + 0 + 1 =
         // 2 and a result of sqrt(2 / 2) = 1.
         return Math.sqrt(sum/2.0);
     }

    private void showStatus(int iterations, double initialEnergy, double currEnergy, String extraInfo) {
        // Reports the current energy as a percentage of the starting one, with one decimal; for
        // example, 7.5 against 10 shows 75.0%.
        PsDebug.showStatus("[Gap Optimization] Iteration: " + iterations + ",    " +
                "L2 norm of harmonic correction field decreased to " +
                PuString.toString((100 * (currEnergy / initialEnergy)), 1) + "%" + extraInfo);
        
    }
}
