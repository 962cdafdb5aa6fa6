/*
 * Smooths the vertex normals of a point set in place by repeated normal voting. smoothNormals
 * fixes each vertex's neighbourhood once, using a radius derived from the average
 * k-nearest-neighbour distance. On every pass it then sends each vertex through
 * m2_1_1_calculateVNVT, m2_1_2_binaryOptimization and m2_1_3_normalUpdate. The voting step reads
 * the normals currently stored on the point set, so each pass builds on the normals written back
 * by the pass before. Both static fields are shared scratch state, and m_neighbors must be filled
 * by smoothNormals before any voting call.
 */
package devEZ.projects.normals;

import dev.util.kdtree.PuKdTree;

import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnJacobi;

public class NormalDenoising {

    /**
     * Scratch 3x3 outer product, written by helper_calculateCovarMatrix and read straight
     * afterwards by the voting loop; it is allocated lazily on first use.
     */
    protected static PdMatrix m_covMatVec;
    /**
     * Neighbour index lists, one per vertex, indexed like the vertices of the point set passed to
     * smoothNormals.
     */
    protected static PiVector[] m_neighbors;

    public static void smoothNormals(PgPointSet pts, int numIt, int k,
            double epsilon, double tau, double rho, double d) {

        PuKdTree kdtree = new PuKdTree(pts);
        int nov = pts.getNumVertices();

        // The search radius is twice the mean distance to the k nearest neighbours; e.g. a mean of
        // 0.05 gives 0.1, and neighbours are then gathered within 0.25.
        double radius = 2.0d * helper_averageKNNDistance(pts, kdtree, k);
        System.out.println("avg distance using KNN: " + radius);

        PdVector[] m_updatedVertNormal = PdVector.copyNew(pts
                .getVertexNormals());
        PdVector[] locVertNorm = PdVector.realloc(null, nov, 3);

        m_neighbors = new PiVector[nov];

        for (int i = 0; i < nov; i++) {
            m_neighbors[i] = kdtree.getNearestNeighbors(i, -1,
                    2.5d * radius, false);
        }

        for (int it = 0; it < (1.0d * numIt); it++) {
            for (int i = 0; i < nov; i++) {
                PdVector locNormPos = new PdVector(3);
                PdMatrix coVar = m2_1_1_calculateVNVT(pts, i, rho);
                // The trace is zero when no neighbour passed the angle test, because each accepted
                // unit normal adds 1 to the trace before averaging; in that case the previous
                // normal is kept.
                if (coVar.m_data[0][0] + coVar.m_data[1][1]
                        + coVar.m_data[2][2] != 0.0d) {
                    PdMatrix optMat = m2_1_2_binaryOptimization(coVar, tau);
                    locNormPos = m2_1_3_normalUpdate(optMat,
                            m_updatedVertNormal[i], d);
                    locVertNorm[i].blendBase(locNormPos, d, locVertNorm[i]);
                    locVertNorm[i].normalize();
                } else {
                    locVertNorm[i].copy(m_updatedVertNormal[i]);
                }
            }
            m_updatedVertNormal = locVertNorm;
            // Writing the normals back to the point set lets the next pass's voting see them.
            pts.setVertexNormals(locVertNorm);
            PsDebug.showStatus(" Vertex Normals Denoising "
                    + ((it + 1.0d) / numIt * 100.0d) + "% ...");

        }

    }

    /**
     * 
     * Normal Voting
     * 
     */

    static PdMatrix m2_1_1_calculateVNVT(PgPointSet pts, int vertInd, double rho) {

        PdMatrix covMat = new PdMatrix(3, 3);
        double weightSum = 0.0d;

        PdVector centerVertPos = pts.getVertex(vertInd);
        PdVector centerVertNormal = pts.getVertexNormal(vertInd);

        int non = m_neighbors[vertInd].getSize();

        for (int j = 0; j < non; j++) {
            int nInd = m_neighbors[vertInd].getEntry(j);
            PdVector neighVertPos = pts.getVertex(nInd);
            PdVector neighVertNormal = pts.getVertexNormal(nInd);

            // The dot product is compared against rho as a cosine; e.g. rho 0.9 keeps neighbours
            // within about 26 degrees of the centre normal when both normals are unit length.
            double angle = PdVector.dot(centerVertNormal, neighVertNormal);
            helper_calculateCovarMatrix(neighVertNormal);

            if (angle > rho) {
                weightSum += 1.0d;
            } else {
                // The scratch matrix is zeroed rather than skipped, so the following add
                // contributes nothing; it is refilled for the next neighbour anyway.
                m_covMatVec.multScalar(0.0d);
            }
            covMat.add(m_covMatVec);
        }

        // Averages the accepted outer products; with no accepted neighbour the zero matrix is
        // returned, and smoothNormals detects this through its trace.
        if (weightSum != 0.0d) {
            covMat.multScalar(1.0d/weightSum);
        }
        
        return covMat;
    }

    /**
     * 
     * Binary Optimization
     * 
     */

    static PdMatrix m2_1_2_binaryOptimization(PdMatrix mat, double tau) {

        PdVector eValue = new PdVector(3);
        PdVector[] eVector = PdVector.realloc(null, 3, 3);
        PdMatrix optMat = new PdMatrix(3, 3);
        // Eigen-decomposition of the symmetric voting matrix into eValue and the matching eVector
        // entries.
        PnJacobi.computeEigenvectors(mat, 3, eValue, eVector);

        int indexofmin = eValue.indexOfMin();
        int indexofmax = eValue.indexOfMax();

        // Eigenvalues are thresholded to 0 or 1 against tau, with the largest forced to 1, so the
        // rebuilt matrix projects onto the dominant directions; e.g. (0.95, 0.04, 0.01) with tau
        // 0.1 becomes (1, 0, 0).
        if (eValue.m_data[indexofmin] < tau) {
            eValue.m_data[indexofmin] = 0.0d;
        } else {
            eValue.m_data[indexofmin] = 1.0d;
        }

        eValue.m_data[indexofmax] = 1.0d;

        // With min and max at two different indices out of 0, 1 and 2, the third index is 3 minus
        // both; e.g. min 2 and max 0 give 1.
        int midIndex = 3 - indexofmax - indexofmin;

        if (eValue.m_data[midIndex] < tau) {
            eValue.m_data[midIndex] = 0.0d;
        } else {
            eValue.m_data[midIndex] = 1.0d;
        }

        // Rebuilds the matrix as the sum of each eigenvector's outer product, scaled by its 0-or-1
        // eigenvalue.
        for (int j = 0; j < 3; j++) {
            PdMatrix local = new PdMatrix(3, 3);
            for (int k = 0; k < 3; k++) {
                for (int m = 0; m < 3; m++) {
                    local.m_data[k][m] += eVector[j].m_data[k]
                            * eVector[j].m_data[m];
                }
            }
            local.multScalar(eValue.m_data[j]);
            optMat.add(local);
        }
        return optMat;
    }

    /**
     * 
     * Normal Update
     * 
     */

    static PdVector m2_1_3_normalUpdate(PdMatrix covMat,
            PdVector vertexNormal, double d) {

        // Works on a copy so the caller's normal stays unchanged. The matrix product is
        // normalized, d times the old normal is added, and the sum is normalized again; d 1
        // therefore gives the bisector of the projected and old directions.
        PdVector upVec = PdVector.copyNew(vertexNormal);
        upVec.leftMultMatrix(covMat);
        upVec.normalize();
        upVec.add(d, vertexNormal);
        upVec.normalize();

        return upVec;
    }

    /**
     * 
     * helper functions
     * 
     */

    static void helper_calculateCovarMatrix(PdVector vec) {
        int size = vec.getSize();

        if (m_covMatVec == null) {
            m_covMatVec = new PdMatrix(size, size);
        }
        // Resized when the vector length changes, so the outer product always has matching
        // dimensions.
        if (m_covMatVec.getNumCols() != size
                || m_covMatVec.getNumRows() != size) {
            m_covMatVec.setSize(size);
        }
        // Every entry is overwritten, so earlier contents never leak into the result.
        for (int k = 0; k < size; k++) {
            for (int m = 0; m < size; m++) {
                m_covMatVec.m_data[k][m] = vec.m_data[k] * vec.m_data[m];
            }
        }
    }

    static double helper_averageKNNDistance(PgPointSet m_pts,
            PuKdTree m_kdtree, int k) {
        double dist = 0.0d;

        int nov = m_pts.getNumVertices();
        for (int i = 0; i < nov; i++) {
            for (int j : m_kdtree.getNearestNeighbors(i, k, -1, false)
                    .m_data) {
                dist += PdVector.dist(m_pts.getVertex(i), m_pts.getVertex(j));
            }
        }
        // Divides the summed distances by k times the vertex count; e.g. 100 vertices, k 10 and a
        // total of 50 give 0.05.
        dist /= k * m_pts.getNumVertices();
        System.out.println("Radius " + dist);
        return dist;
    }
}
