package syvaNo.utils.normalSmoothingSMI;

import dev.util.kdtree.PuKdTree;

import jv.geom.PgPointSet;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnJacobi;

public class NormalSmoothingSMI {
    public static PgPointSet m_geom;

    // Weight of the voted normal when it is blended with the old normal.
    public static double m_d       = 3.0;

    // Threshold for the binary weights: a neighbor votes only if the dot product of its normal
    // with the normal of the vertex is at least rho.
    public static double m_rho;

    // This value is used as tau from Eq.10
    public static double m_tau;

    /**
     * Smoothes normals for a point set using the k nearest neighbours within distance r
     * @param geom the point set whose normals are smoothed
     * @param r the distance for the nearest neighbour determination
     * @param k the amount of nearest neighbours to use
     * @param rho threshold for the binary weights
     * @param tau threshold for the eigenvalues
     */
    public static void smoothNormals(PgPointSet geom, double r, int k, double rho, double tau) {
        // Parameters are kept in static fields that the helpers read, so concurrent calls would
        // overwrite each other's settings.
        m_geom = geom;
        m_rho = rho;
        m_tau = tau;

        int nov = m_geom.getNumVertices();
        PdVector[] updated_normals = PdVector.realloc(null, nov, 3);
        PdMatrix        tensor = new PdMatrix(3,3);
        new PdMatrix(3,1);
        PuKdTree kdtree = new PuKdTree(m_geom);

        for(int i = 0; i < nov; i++) {
            PiVector neighbors = kdtree.getNearestNeighbors(i, k, r, false);
            PdMatrix vnvt = helper_normalVotingTensor(i, neighbors);
            // Each v vᵀ has trace |v|², so the trace is zero only when no neighbour passed the rho
            // test; such vertices keep their original normal.
            if(vnvt.m_data[0][0] + vnvt.m_data[1][1] + vnvt.m_data[2][2] == 0) {
                updated_normals[i].copy(m_geom.getVertexNormal(i));
                continue;
            }
            tensor = helper_BEO(vnvt);
            // Votes read the unchanged normals in m_geom and results go to a separate array, so
            // the outcome does not depend on vertex order.
            updated_normals[i].blendBase(helper_matMul(tensor, m_geom.getVertexNormal(i)), m_d, m_geom.getVertexNormal(i));
            updated_normals[i].normalize();

        }
        m_geom.setVertexNormals(updated_normals);

    }

    /**
     * Creates a normal voting tensor for a point i in the geometry m_geom
     * @param i the vertex to create the tensor for
     * @param neighbors the neighbors of vertex i
     * @return the normal voting tensor
     */
    protected static PdMatrix helper_normalVotingTensor(int i, PiVector neighbors) {
        PdMatrix tensor = new PdMatrix(3, 3);
        PdMatrix covMat = new PdMatrix(3, 3);
        double[] weights = new double[neighbors.getSize()];
        double weightSum = 0;
        for (int j = 0; j < neighbors.getSize(); j++) {
            weights[j] = helper_binaryWeights(i, neighbors.getEntry(j));
            weightSum += weights[j];
        }

        for(int j = 0; j < neighbors.getSize(); j++) {
            covMat = helper_calcCovarMatrix(m_geom.getVertexNormal(neighbors.getEntry(j)));
            covMat.multScalar(weights[j]);
            tensor.add(covMat);
        }

        // With unit normals the division gives a tensor of trace 1; for example, 4 voters give
        // trace 4, which becomes 1.
        if(weightSum != 0) {
            tensor.multScalar(1 / weightSum);
        }
        return tensor;
    }

    /**
     * Filters eigenvalues and creates BEO (Eq. 11)
     * @param mat the vote tensor Eq. 4 and Eq. 5
     * @return BEO
     */
    protected static PdMatrix helper_BEO(PdMatrix mat) {
        PdVector    eValue		= new PdVector(3);
        PdVector[]  eVector		= PdVector.realloc(null, 3, 3);
        PdMatrix    optMat		= new PdMatrix(3, 3);

        PnJacobi.computeEigenvectors(mat, 3, eValue, eVector);
        int indexofmin = eValue.indexOfMin();
        int indexofmax = eValue.indexOfMax();
        int midIndex;

        // Eigenvalues below tau are treated as noise and dropped; the others are set to 1.
        if( eValue.m_data[indexofmin] < m_tau ) {
            eValue.m_data[indexofmin] = 0;
        }
        else {
            eValue.m_data[indexofmin] = 1;
        }

        // The dominant eigenvector is always kept, so the result is never the zero matrix.
        eValue.m_data[indexofmax] = 1;

        // The indices 0, 1 and 2 sum to 3, so this yields the remaining index; it holds only when
        // the min and max indices differ.
        midIndex = 3 - indexofmax - indexofmin;

        if(eValue.m_data[midIndex] < m_tau ) {
            eValue.m_data[midIndex] = 0;
        }
        else {
            eValue.m_data[midIndex] = 1;
        }

        // This forms the sum of λ_j e_j e_jᵀ with each λ_j in {0,1}, a projection onto the kept
        // eigenvectors.
        for(int j = 0; j < 3; j++) {
            PdMatrix local = new PdMatrix(3, 3);
            for(int k = 0; k < 3; k++) {
                for(int m = 0 ; m < 3; m++) {
                    local.m_data[k][m] += eVector[j].m_data[k] * eVector[j].m_data[m];
                }
            }
            local.multScalar(eValue.m_data[j]);
            optMat.add(local);
        }
        return optMat;
    }

    /**
     * Returns the binary weight function psi(Eq. 7)
     * <p>Calculates the voting weight between two verticies.</p>
     * @param i vertex i
     * @param j vertex j
     * @return the voting weight
     */
    protected static double helper_binaryWeights(int i, int j) {
        // For unit normals rho lies in [-1,1]; rho = 0.9 admits neighbours within about 25.8°, and
        // rho = -1 admits all of them.
        if(PdVector.dot(m_geom.getVertexNormal(i), m_geom.getVertexNormal(j)) >= m_rho) {
            return 1;
        }
        return 0;
    }

    /**
     * Calculates a covariance matrix for a vector v (Eq. 1)
     * @param v the vector
     * @return the corresponding covariance matrix
     */
    protected static PdMatrix helper_calcCovarMatrix(PdVector v) {
        int size = v.getSize();
        PdMatrix covMatVec = new PdMatrix(size, size);

        if (covMatVec.getNumCols() != size || covMatVec.getNumRows() != size) {
            covMatVec.setSize(size);
        }

        // This is the outer product v vᵀ: symmetric, rank one, with trace |v|².
        for (int k = 0; k < size; k++) {
            for (int m = 0; m < size; m++) {
                covMatVec.m_data[k][m] = v.m_data[k] * v.m_data[m];
            }
        }

        return covMatVec;
    }

    /**
     * Calculates the vote vector e(Eq. 11)
     * @param mat the optimised voting matrix for a vertex
     * @param vec the normal of the vertex
     * @return the vote vector e
     */
    protected static PdVector helper_matMul(PdMatrix mat, PdVector vec) {
        PdVector upVec = PdVector.copyNew(vec);
        upVec.leftMultMatrix(mat);
        upVec.normalize();
        // The original normal is added with weight 3 after the projected one is normalised; if
        // mat·vec is parallel to vec, the result equals vec.
        upVec.add(3.0, vec);
        upVec.normalize();

        return upVec;
    }

}
