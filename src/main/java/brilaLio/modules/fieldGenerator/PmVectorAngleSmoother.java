package brilaLio.modules.fieldGenerator;

import dev.numeric.PnTaucsSolver;
import dev.numeric.PnTaucsSparseCholeskyFactorization;

import dev6.numeric.PnCSparseCholesky;

import mineVik.PgCovering;
import mineVik.PnFrameField;

import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgVertexStar;
import jvx.numeric.PnSparseMatrix;
import jvx.util.PuQueue;
import jvx.vector.PwVectorField;

/**
 * Optimizes the edge angles between all neighboring vectors of a vector field, 
 * taking edge- and element-weights into account. The vectors of the resulting 
 * field are as parallel as possible, except where seen by the matching function(s).
 * <p> Use getCovering() to query the resulting positions of the singularities.
 * <p> To compute adjustments to the matching function, use solveAndEval() to get the current 
 * (minimized) energy, and call changeMatching() to alter the matching function by 
 * an integer value. Use solveUseFactorization() to solve again.
 * <p> If the TAUCS direct solver is available, it will be used for speedup.
 */
public class PmVectorAngleSmoother extends PnModule
{

    public static final double DEFAULT_SMOOTHING_FACTOR = 0.3;

    // members
    private boolean m_useTAUCS;
    private PdVector[]	m_startAngles;		// angles between the frames of neighbouring elements (one entry per edge of each element)
    private PnSparseMatrix m_A;				// sparse matrix for optimization linear system
    private PdVector m_b;
    private PnTaucsSparseCholeskyFactorization	m_factorization1;	// cholesky factorization, requires TAUCS
    private PnCSparseCholesky.PnCSparseCholeskyFactor m_factorization2;
    private int		m_numSystemsSolved;
    private double[] m_elemArea;
    protected PuDouble m_smooth;

    // result
    private PdVector	m_angles;			// rotation angles of the elements' frames, after optimization
    private PdVector	m_rotationAngles;	// accumulated rotation already applied to the frames
    // weights
    private double[][]	m_edgeWeight;		// weights for the vector angles (one weight per edge)
    private double[]	m_elemWeight;		// weights for the element (vector) angles
    private PiVector 	m_indices;					// the index of the singularities
    // The VertexStar associated with each vertex:
    private PgVertexStar [] m_stars;

    /**
     * A vector angle smoother.
     */
    public PmVectorAngleSmoother()
    {
        // TAUCS is used only when running as an application and the native solver is present.
        // m_factorization1 exists only in that case, and freeFactorization relies on this.
        m_useTAUCS=PsConfig.isApplication() && PnTaucsSolver.isAvailable();
        if(m_useTAUCS)
        	m_factorization1 = new PnTaucsSparseCholeskyFactorization();
        m_smooth = new PuDouble("Smoothing", this);
        if (getClass() == PmVectorAngleSmoother.class)
            init();
    }
        
    /**
     * Initializes the module.
     */
    public void init()
    {
        // The slider allows 0 to 1, but getSmoothingFactor clamps to [0.001, 0.999] before any
        // weight uses it.
        m_smooth.setDefBounds(0, 1, 0.1, 0.1);
        m_smooth.setDefValue(DEFAULT_SMOOTHING_FACTOR); 
        m_smooth.init();
    }
    
    public PsPanel getInfoPanel() {
		return m_smooth.getInfoPanel();
    }

    /**
     * Sets the geometry.
     */
    public boolean setGeometry(PgParamGeom geom)
    {
        if(!super.setGeometry(geom))
            return false;
        reset();
        return true;
    }
    
    /**
     * Resets results and auxiliary data; to be called when input changes
     */
    public void reset()
    {
    	m_angles = null;
    	m_A = null;
    	m_b = null;
    	freeFactorization();
    }

    /**
     * Solves the frame smoothing problem.
     */
    public boolean start()
    {
        if(!super.start())
            return false;

        // m_angles is the absolute solution relative to the frames captured at initialization.
        // Subtracting the rotation already applied leaves only the increment. Example: a previous
        // rotation of 0.2 and a new solution of 0.5 give a rotation of 0.3, and the stored total
        // becomes 0.5.
        solveUseFactorization();	// result is in m_angles

        // rotate the frames by the change of the angles
        // (store the current rotation so that updating smoothness later on
        // can take it into account)
        m_angles.sub(m_rotationAngles);
        PnFrameField.rotateFrames(m_geom.getFrameField(), m_angles.m_data);
        m_rotationAngles.add(m_angles);
        m_angles.setConstant(0.);

        return true;
    }

	
    /*******************************************************************************
     * private Methods.
     *******************************************************************************/

    private void initializeDatastructures() 
    {
        int numElements = m_geom.getNumElements();
        m_numSystemsSolved = 0;
        m_rotationAngles = new PdVector(numElements);
        m_angles = new PdVector(numElements);
        freeFactorization();
        m_A = null;
        m_b = null;

        // get the start angles (i.e., the angles between each frame and the frames of its neighbours)
        m_startAngles = PdVector.realloc(m_startAngles, numElements, 3);
        for(int e=0; e<numElements; e++) {
            int size = m_geom.getDimOfElement(e);
            for(int j = 0; j < size; j++) {
                int ne = m_geom.getNeighbour(e).m_data[j];
                if (ne >= 0) {
                    double angle =  PwVectorField.calcAngle(m_geom.getFrameField().getField(0), e, ne);
                    // Wraps the angle into [-pi, pi], so 3.5*pi becomes -0.5*pi.
                    while(angle > Math.PI)
                    	angle -= 2*Math.PI;
                    while(angle < -Math.PI)
                    	angle += 2*Math.PI;
                    // the start angle is the angle between the frame and the neighbouring frame
                    m_startAngles[e].m_data[j]= angle;
                }
            }
        }
        // m_indices is assigned only here, so getIndex, changeIndex and applyChange need a solve
        // to have run first.
        m_indices = PnFrameField.calcIndices(m_geom.getFrameField(), m_geom.getCovering().getSymmetryOrder(), null);
        // create a vertex star for each vertex
		m_stars = makeVertexStars(m_geom, PgVertexStar.getElementPerVertex(m_geom));
        updateWeights();
    }

	/**
	 * Compute element weights and edge weights, that depend only on the geometry; not on the frame
	 */
    private void updateWeights()
    {
        // Areas are rescaled so that their mean is 1. Example: 4 elements with a total area of 2
        // are each multiplied by 2.
        double totalArea; // for normalizing
        int numElements = m_geom.getNumElements();
    	// element weight
        m_elemArea = new double[numElements];
		totalArea = 0;
		for(int e=0; e<numElements; e++) {
		    m_elemArea[e] = m_geom.getAreaOfElement(e);
		    totalArea += m_elemArea[e];
		}
        // get the edge weights (one scalar per each edge, same for all its vectors)
        m_edgeWeight = new double[numElements][3];
		// Edge weights are computed from the raw areas. edgeWeight is scale-invariant, so the
		// later normalization does not affect them.
		for(int e=0; e<numElements; e++) {
		    int size = m_geom.getDimOfElement(e);
		    for(int j = 0; j < size; j++) {
		        int ne = m_geom.getNeighbour(e).m_data[j];
                if (ne >= 0) {
                	// edge weight
                	m_edgeWeight[e][j]= edgeWeight(e,ne);
		        }
		    }
		}
		// normalize the element areas
		for(int e=0; e<numElements; e++)
		    m_elemArea[e] *= numElements/totalArea;
        // Element weights are computed after normalization, so they use the mean-1 areas.
        m_elemWeight = new double[numElements];
		for(int e=0; e<numElements; e++)
            m_elemWeight[e] = elementWeight(e);
    }

    /**
     * Compute the right hand side vector. Returns reference to result.
     */
    private PdVector computeRightHandSide()
    {
        int numElements = m_geom.getNumElements();
        int symmOrder = m_geom.getCovering().getSymmetryOrder();
        // m_b is built only while it is null in the shown callers, so the += below starts from a
        // zero vector.
        if(m_b == null)
            m_b = new PdVector(numElements);
        for(int e=0; e<numElements; e++) {
            for(int j = 0; j < 3; j++) {
                int ne = m_geom.getNeighbour(e).m_data[j];
                if (ne >= 0) {
                    double w_ij = m_edgeWeight[e][j];
                    double angle = m_startAngles[e].m_data[j];	// begin with edge's start angle
                    // RHS for vector e: add the edge weight times start angle (and times matching alpha)
                    int m = m_geom.getCovering().getMatching(e,j);
                    // The matching adds (m mod n) * 2*pi/n. Example: n = 4 and m = 5 adds pi/2.
                    angle += 2*Math.PI / symmOrder * PuMath.modulo(m, symmOrder);
                    // adjust to neighbouring element e's frame (remove multiples of 2PI)
                    while(angle > Math.PI)
                    	angle -= 2*Math.PI;
                    while(angle < -Math.PI)
                    	angle += 2*Math.PI;
                    m_b.m_data[e] += w_ij * angle;
                }
            }
        }
        return m_b;
    }

    /**
     * Solve and evaluate the energy.
     */
    public double solveAndEval() {
    	solveUseFactorization();
        int numElements = m_geom.getNumElements();
        int symmOrder = m_geom.getCovering().getSymmetryOrder();
        PiVector[] matching = m_geom.getCovering().getMatching();
        // eval optimization function (energy)
        // e term multiplies w_i (for vector) and w_ij (for edge)
        double energy = 0;
        for(int e=0; e<numElements; e++) {
        	// diagonal elements
	        energy += m_elemWeight[e] * m_angles.m_data[e] * m_angles.m_data[e];
	        for(int j = 0; j < 3; j++) {
		        int ne = m_geom.getNeighbour(e).m_data[j];
		        // ne >= e skips boundary edges (ne = -1) and counts each interior edge once. The
		        // factor 2 accounts for the edge's two directions.
		        if(ne >= e) { // visit each edge only once
		        	// move the alpha_ij*2*PI/n part into the angle and bring it to [-pi,pi]
		            double angle = m_startAngles[e].m_data[j] + m_angles.m_data[ne] - m_angles.m_data[e];
			        int m = matching[e].m_data[j];
			        angle += 2*Math.PI / symmOrder * PuMath.modulo(m, symmOrder);
			        // adjust to neighbouring element e's frame (remove multiples of 2PI)
			        while(angle > Math.PI)
			        	angle -= 2*Math.PI;
			        while(angle < -Math.PI)
			        	angle += 2*Math.PI;
			        energy += 2 * m_edgeWeight[e][j] * angle * angle;
		        }
	        }
        }
    	return energy;
    }
    
    /**
     * Change the matching function for the edge (e,ne) by the integer change.
     */
    public void changeMatching(int e, int ne, int change, boolean editCovering) {
    	// The right-hand side must exist before it is shifted; otherwise the next solve would
    	// rebuild it and lose this change.
    	if(m_b == null)
    		computeRightHandSide();
    	
    	// retrieve local indices
    	int locE = m_geom.getNeighbour(e).getIndexOf(ne);
    	int locNE = m_geom.getNeighbour(ne).getIndexOf(e);
    	double edgeWeight = m_edgeWeight[e][locE];
    	int symmOrder = m_geom.getCovering().getSymmetryOrder();
    	PiVector[] matching = m_geom.getCovering().getMatching();
    	
    	// update RHS (in fact: update the difference in the angle)
    	m_b.m_data[e] += change * edgeWeight * (2*Math.PI/symmOrder);
    	m_b.m_data[ne] -= change * edgeWeight * (2*Math.PI/symmOrder);

    	// With editCovering false, only the solve sees the change. The covering's matching values
    	// are left unchanged.
    	if(!editCovering)
    		return;

    	// Apply change in matching function to matching values of the corresponding entries
    	
    	// update entry in the vector that stores relative matchings
        if (locE >= 0)
            matching[e].m_data[locE] = matching[e].m_data[locE] + change;
        
        // update entry in ne's vector if eligible
        if (locNE >= 0)
            matching[ne].m_data[locNE] = matching[ne].m_data[locNE] - change;
    }
    
    // --- private ----

    /**
     * Fill the sparse matrix.
     */
    private PnSparseMatrix computeMatrix()
    {
        int numElements = m_geom.getNumElements();
        if(m_A == null)
            m_A = new PnSparseMatrix(numElements, numElements, 4);
        else {
            m_A.clear();
        }

		for(int e=0; e<numElements; e++) {
            double sm_ii = m_elemWeight[e];
	        for(int j = 0; j < 3; j++) {
		        int ne = m_geom.getNeighbour(e).m_data[j];
                if (ne >= 0) {
                	double w_ij = m_edgeWeight[e][j];
		            m_A.setEntry(e, ne, -w_ij);
		            sm_ii += w_ij;
		        }

	        }
            // The diagonal is the element weight plus the row's edge weights. Edge weights are
            // symmetric, so the matrix is symmetric and strictly diagonally dominant whenever
            // element weights are positive, which Cholesky needs.
            m_A.setEntry(e, e, sm_ii);
        }
        m_A.validate();
        return m_A;
    }

    public void freeFactorization() {
        if(m_useTAUCS)
        	m_factorization1.freeFactorization();
        else
        	m_factorization2=null;
    }

    /**
     * Multi-solve matrix equation with same matrix and multiple r.h.s.'s.
     */
    public PdVector solveUseFactorization()
    {
        // The order matters: initializeDatastructures frees the factorization and nulls m_A and
        // m_b, so it must run before they are rebuilt.
        if(m_angles == null)
            initializeDatastructures();
        if(m_A == null)
        	m_A = computeMatrix();
        if(m_b == null)
        	computeRightHandSide();
        if(m_useTAUCS) {
			// The factorization is computed once and reused for each new right-hand side until
			// freeFactorization or reset.
			if(!m_factorization1.hasFactorization())
			    m_factorization1.computeFactorization(m_A, true, true);
			m_factorization1.solveUseFactorization(m_angles.m_data, m_b.m_data);
        }
        else {
        	if(m_factorization2==null)
        		m_factorization2 = PnCSparseCholesky.solve(m_A, null, null);
        	PnCSparseCholesky.solveUseFactorization(m_factorization2, m_angles, m_b);
        }
        m_numSystemsSolved++;
        return m_angles;
    }
	
    /**
     * Weight of an element, from its normalized area and trust weight; this does not update the field
     */
    private double elementWeight(int e)	{
        // At a smoothing factor of 1 this weight would vanish; the clamp to 0.999 keeps it
        // positive.
        return ((1.0 - getSmoothingFactor()) * m_elemArea[e] * m_geom.getTrustWeights().m_data[e]);
    }

    /**
     * Weight of the edge between two neighbouring elements; this does not update the field
     */
    private double edgeWeight(int e, int ne) {
            // we already have the area. The edge length comes from the vertices
    		
    		// *** compute the edge weight directly from the area
            double hingeArea = 1.0/3.0 * (m_elemArea[e]+m_elemArea[ne]);
            // compute the neighbour relation
            int locE = m_geom.getNeighbour(e).getIndexOf(ne);
            // pick the two opposing vertices (these are the hinge(s)) to compute the length
            PdVector v1 = m_geom.getVertex(m_geom.getElement(e).getEntry((locE+1)%3));
            // This takes neighbour locE to lie across the edge between vertices locE+1 and locE+2.
            // Both triangles share that edge and hingeArea is symmetric, so edgeWeight(e,ne)
            // equals edgeWeight(ne,e).
            PdVector v2 = m_geom.getVertex(m_geom.getElement(e).getEntry((locE+2)%3));
            // the distance between the hinges(s)
            double length = PdVector.dist(v1,v2);
            // abbreviated format for a) triangle formula: area=1/2 baseline*height and
            // implicitly b) assume the opposing hinges to be at distance*sqrt(3)/2 from the point
            double height = Math.sqrt(3)*2*hingeArea/length; // note: 3/sqrt(3)=sqrt(3)
            // For two equilateral triangles with side 1, hingeArea is sqrt(3)/6, height is 1 and
            // the ratio is 1, so the weight equals the smoothing factor.
            double heightRatio = length/height;
            // the weight is the ratio of edge length and height, scaled by the smoothing factor
            return (heightRatio * getSmoothingFactor());
    }
	
    public void setSmoothingFactor(double smooth) {
    	double EPS = 0.001;
    	// The value is clamped into (0, 1) before storing. reset and updateWeights follow, so the
    	// next solve uses the new weights; this requires a geometry to be set.
    	if(smooth<=0) {
    		if(m_parameterizer != null && m_parameterizer.isEnabledConsoleLog())
	    		PsDebug.message("Smoothing factor of "+smooth+" leads to singular optimization problem. Setting smoothing factor to "+EPS+".");
    		smooth=EPS;
    	}
    	if(smooth>=1.0) {
    		if(m_parameterizer != null && m_parameterizer.isEnabledConsoleLog())
	    		PsDebug.message("Smoothing factor of "+smooth+" leads to singular optimization problem. Setting smoothing factor to "+(1.0-EPS)+".");
    		smooth=1.0-EPS;
    	}
    	m_smooth.setValue(smooth);
        reset();
        updateWeights();
    }
    public double getSmoothingFactor() {
    	double value = m_smooth.getValue();
    	double EPS = 0.001;
    	if(value<EPS)
    		return EPS;
    	if(value>1-EPS)
    		return 1-EPS;
    	return value;
    }
    
    public int getNumSystemsSolved() {
    	return m_numSystemsSolved;
    }
    
    public PdVector getAngles() {
    	// Returns a new vector holding the sum of m_angles and the accumulated rotation. Both must
    	// exist, so at least one solve is needed.
    	return PdVector.addNew(m_angles, m_rotationAngles);
    }

    // not implemented here
    public String getStatusMessage()
    {
        return null;
    }
    
    /**
     * Returns the covering of the geometry.
     * @return The covering.
     */
    public PgCovering getCovering() {
    	return m_geom.getCovering();
    }
   
    
    /******************************************************************************
     * Methods of Interface 'PsUpdateIf'.
     ******************************************************************************/
    
    /**
     * Update method for this parameterizer.
     */
    public boolean update(Object event) {
        // Weights need initialized geometry data, so they are refreshed only after a solve. reset
        // then drops the matrix and factorization, which depend on the factor.
        if(event == m_smooth) { 
        	// the weights depend on the smoothing factor
        	if(m_angles != null) // if there still is a solution to update
        		updateWeights();
        	reset();
            return true;
        }
        return super.update(event);
    }
    
    /**
     * Returns the start angles used for the optimization problem
     */
    public PdVector[] getStartAngles()
    {
    	return m_startAngles;
    }
    
    /**
     * Change a path by the given increment. This expects a path (such as the ones
     * from findPaths), i.e. a sequence of vertices from one singularity to another, with
     * consecutive vertices being connected by an edge.
     * The indices of both end points are changed, the first one by 'change'
     * and the last one by '-change'.
     */
    public void applyChange(PiVector path, int change)
    {
    	if (path == null) {
            PsDebug.warning("missing argument.");
    		return;
        }
    	PgElementSet geom = getGeometry();
	// The path must start and end at vertices with stars. The two index changes cancel, so the sum
	// of indices is kept.
	int from   = path.getFirstEntry();
	int to     = path.getLastEntry();
	// change the indices of the two singularities
	m_indices.m_data[from] += change;
	m_indices.m_data[to] -= change;
	// traverse the path, changing the matching functions along the way.
	for (int i = 0; i < path.getSize() - 1; i++) {
	    int v = path.getEntry(i);
	    int w = path.getEntry(i + 1);
	    PgVertexStar star = m_stars[v];
	    // the link contains a 'border vertex' at position
	    // link.size() and 0 for a star on the boundary.
	    int j = star.getLink().getIndexOf(w);
	    // skip the step if it goes to a border vertex of an open star
	    if (!star.isClosed() && (j == 0 || j == star.getSize()))
		continue;
	    // j is the index in our link of the next vertex, meaning that the
	    // relevant element of the star is at j-1.
	    int elLocInd =  (j - 1 + star.getSize()) % star.getSize();
	    int elInd = star.getElement().getEntry(elLocInd);
	    // now we want the matching across the relevant edge. To get it, we:
	    // retrieve the element as a PiVector,
	    PiVector elem = geom.getElement(elInd);
	    // find w in the element and take the local index before it,
	    // which is the index of the neighbour across the edge.
	    int locInd = (elem.getIndexOf(w) - 1 + elem.getSize() ) % elem.getSize();
	    // finally get the index of the relevant neighbour
	    int ne = geom.getNeighbour(elInd).getEntry(locInd);
	    // editCovering is true, so the right-hand side and the stored matching change together.
	    changeMatching(elInd, ne, change, true);
	}
	// also update the two branchpoints in the covering, using the first element of their vertex stars.
	m_geom.getCovering().updateBranchpoint(from,m_stars[from].getElement().getFirstEntry());
        m_geom.getCovering().updateBranchpoint(to,m_stars[to].getElement().getFirstEntry());
	return;
    }

    /**
     * Compute vertex stars.
     *
     * For each vertex that has an initial element, its vertex-star is computed.
     * @param geom the geometry.
     * @param elementToVertex a PiVector containing one initial element for each vertex, or -1.
	 * @return array of vertex stars, null for vertices without an initial element
     */
    private static PgVertexStar[] makeVertexStars(PgElementSet geom, PiVector elementToVertex) {
	    PgVertexStar[] stars = new PgVertexStar[geom.getNumVertices()];

    	for (int v=0; v<geom.getNumVertices(); v++) {
	    // Vertices without an initial element get no star; any later m_stars access for them
	    // yields null.
	    if (elementToVertex.m_data[v] != -1) {
		PgVertexStar star = new PgVertexStar();
		star.makeVertexStar(geom, v,elementToVertex.m_data[v]);
		stars[v]=star;
	    }
	}
	return stars;
    }

    /**
     * Finds paths from the start vertex to branch points of the covering
     * by a breadth-first search.
     *
     * @param covering is the covering to search paths in.
     * @param startVertex is where to start the search.
     * @param numPaths is how many paths you need (at most).
     * @return the paths (null-padded if fewer paths are found than numPaths)
     */

    public PiVector[] findPaths(PgCovering covering, int startVertex, int numPaths) {
    	PiVector branchPoints = covering.getBranchPoints();
    	// temporary queue to manage the 'vertices to explore now'
    	PuQueue queue = new PuQueue();
    	// Breadth-first order yields paths with the fewest edges first. The start vertex is marked
    	// visited up front, so it is never reported as a branch point itself.
    	queue.enqueue(startVertex);
    	// parent stores the parent for each visited vertex, or -1 for unexplored, or -2 for the root
	    PiVector parent = new PiVector(covering.getGeometry().getNumVertices());
	    parent.setConstant(-1);
    	
	    // mark the root so that path reconstruction stops there.
    	parent.setEntry(startVertex, -2);

    	// With numPaths 0 the loop never runs and an empty array is returned. Unfilled slots stay
    	// null.
    	PiVector [] paths = new PiVector[numPaths];
    	int n=0;

        while (!queue.isEmpty() && n < numPaths) {
        	int v = queue.extractFirst();

        	PiVector neigh = m_stars[v].getLink();
        	// Open stars keep border vertices at the first and last link positions, so those
        	// entries are skipped.
        	int start = m_stars[v].isClosed() ? 0 : 1;
        	int end = m_stars[v].isClosed() ? neigh.getSize() : neigh.getSize() - 1;
        	for (int i = start; i< end; i++) {
        	    int nv = neigh.m_data[i];
        	    if (parent.getEntry(nv) == -1) { // not yet been here
            	    // A branch point is still enqueued, so later paths may pass through it.
            	    parent.setEntry(nv, v);
            	    // and now explore this one too (later, that is.)
            	    queue.enqueue(nv);
            	    if (branchPoints.getIndexOf(nv) != -1) {
            	    	// if we end at a branchpoint, we get a path. Grab the path out of the parent array
            	    	PiVector thePath = new PiVector(0);
            	    	int xt = nv;
            	    	while (parent.getEntry(xt) != -2) {
            	    		thePath.addEntry(xt);
            	    		xt = parent.getEntry(xt);
            	    	}
            	    	// add the start vertex
        	    		thePath.addEntry(startVertex); // *after* we leave the loop
        	    		// The path is collected from the branch point back to the start; inverting
        	    		// it puts the start first, the order applyChange expects.
        	    		thePath.invert();
            	    	paths[n] = thePath;
            	    	n = n+1;
        	    		// and return any time that we are done
        	    		if (n == numPaths) return paths;
            	    }

        	    }
        	}
        }
		return paths;
    }



    /**
     * Returns the index of the given vertex.
     */

    public int getIndex(int vertex) {
    	return m_indices.m_data[vertex];
    }

    /**
     * Adds change to the index of the given vertex.
     */
     public void changeIndex(int vertex, int change) {
    	m_indices.m_data[vertex] += change;
    }

    /**
     * Returns the link of the vertex v, the 1-ring.
     */

     public PiVector getLink(int v) {
	return m_stars[v].getLink();
     }

    /**
     * Returns the VertexStar for vertex v.
     */

     public PgVertexStar getStar(int v) {
	return m_stars[v];
     }
}
