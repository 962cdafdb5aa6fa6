package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.vecmath.PuVectorGeom;

import jvx.numeric.PnJacobi;
import jvx.numeric.PnMassMatrix;
import jvx.project.PjWorkshop;
import jvx.util.PuQueue;
import jvx.vector.PwVectorField;

/**
 * Workshop computing shape operators and principal curvatures of element sets.
 */
public class PwShapeOperator extends PjWorkshop {
    private static final long serialVersionUID = 2911299465845415039L;

    public static boolean m_useConvolutionMask = false;

    /**
     * Per-element, per-side angle cache, allocated only while the bulk getShapeOperator call runs.
     */
    private static double[][] m_edgeAngle = null;

    private static boolean m_bUseAbsoluteValue;

    /**
     * Constructor.
     */
    public PwShapeOperator() {
        super("Shape Operator");
        // only initialize if not called from a subclass constructor
        if (getClass() == PwShapeOperator.class) {
            init();
        }
    }

    public static boolean isEnabledConvolution() {
        return m_useConvolutionMask;
    }

    public static void enableConvolution(boolean useConvolution) {
        m_useConvolutionMask = useConvolution;
    }

    public static boolean isEnabledAbsoluteValue() {
        return m_bUseAbsoluteValue;
    }

    public static void enableAbsoluteValue(boolean useAbsoluteValue) {
        m_bUseAbsoluteValue = useAbsoluteValue;
    }

    /** Shape operator on geometry computed on the elements or vertices. */
    public static PdMatrix[] getShapeOperator(PgElementSet geom, double radius, boolean vertexBased, PdMatrix[] shape) {
        if (!geom.hasElementNormals()) geom.makeElementNormals();

        // computing the time between 2 showStatus methods
        long dt = System.currentTimeMillis();

        // allocate edge stars
        geom.allocateEdgeStars();

        // allocate space to store the angles of already computed edges
        m_edgeAngle = new double[geom.getNumEdgeStars()][3];

        // initialize angles
        for (int i = 0; i < m_edgeAngle.length; i++) {
            for (int j = 0; j < m_edgeAngle[i].length; j++) {
                m_edgeAngle[i][j] = Double.NaN;
            }
        }

        // an element adjacent to each vertex
        PiVector vertElmMap = PgVertexStar.getElementPerVertex(geom);

        if (shape == null) {
            int length = vertexBased ? geom.getNumVertices() : geom.getNumElements();
            shape = new PdMatrix[length];
        }

        // compute shape operators
        if (vertexBased) {
            for (int i = 0; i < geom.getNumVertices(); i++) {
                shape[i] = getShapeOperator(geom, i, vertElmMap.m_data[i], radius, null);

                // Progress is only checked every 100 items, and only reported once more than 3
                // seconds have passed.
                if (i % 100 == 0 && System.currentTimeMillis() - dt > 3000) {
                    PsDebug.showStatus("Calculating shape operators ... " + (100 * i / geom.getNumVertices()) + "%");
                }
            }
        } else {
            for (int i = 0; i < geom.getNumElements(); i++) {
                shape[i] = getShapeOperator(geom, i, radius, null);

                if (i % 100 == 0 && System.currentTimeMillis() - dt > 3000) {
                    PsDebug.showStatus("Calculating shape operators ... "
                            + (100 * i / geom.getNumElements()) + "%");
                }
            }
        }

        if (System.currentTimeMillis() - dt > 1000) {
            PsDebug.showStatus("Calculating shape operators ... done.");
        }

        // Cleared so that later single calls do not read angles cached for this geometry.
        m_edgeAngle = null;

        return shape;
    }

    /**
     * Shape operator on geometry computed on a vertex wrt. geodesic balls.
     * The shape operator is computed out of information around the vertex 
     * inside the geodesic ball. The edge information is converted into 
     * triangle information by dividing the extension of the edge by the edge
     * length and multiplying the curvature inside the resulting triangle. The
     * outer sides of the one-ring at the border of the ball are completed by
     * triangles on the border of the ball. the resulting triangulation is 
     * considered to be a projection onto the tangent plane at vertexInd.
     * <p> the usage of the convolution mask is untested by now
     * @param geom element set vertices and faces.
     * @param vertexInd index of the vertex in the element for which the shape 
     * operator should be computed.
     * @param elemInd index of the element correspondent to the vertex which 
     * must be involved in distance computation. If elemInd < 0 the shape 
     * operator will be computed considering the first element (in the array of 
     * the elements) containing the vertex with the vertexInd index.
     * @param radius radius of the geodesic ball
     * @param shape shape operator, may be null
     * @return the shape operator at the given vertex.
     */
    public static PdMatrix getShapeOperator(PgElementSet geom, int vertexInd, int elemInd, double radius, PdMatrix shape) {
        if (geom == null) {
            return null;
        }
        // A negative elemInd picks an element that contains the vertex.
        if (elemInd < 0)
            elemInd = geom.getElementWithVertex(vertexInd);
        return makeShapeOperator(geom, elemInd, geom.getVertex(vertexInd), radius, shape);
    }

    /**
     * Shape operator on geometry computed wrt. a geodesic ball around the
     * point given by barycentric coordinates in an element.
     * @param geom element set vertices and faces.
     * @param bary barycentric coordinates of the ball center, including the
     * index of its element.
     * @param radius radius of the geodesic ball
     * @param shape shape operator, may be null
     * @return the shape operator at the given point.
     */
    public static PdMatrix getShapeOperator(
            PgElementSet geom,
            PdBary bary,
            double radius,
            PdMatrix shape) {
        if (geom == null) {
            return null;
        }
        if (shape == null) {
            shape = new PdMatrix(3);
        }

        PdVector[] vert = geom.getVertices();
        // The ball centre is the barycentric point inside the element, and that element seeds the
        // walk.
        int elementInd = bary.getElementInd();
        PiVector elem = geom.getElement(elementInd);
        PdVector centerVertex =
            bary.getVertex(
                null,
                vert[elem.m_data[0]],
                vert[elem.m_data[1]],
                vert[elem.m_data[2]]);

        return makeShapeOperator(geom, elementInd, centerVertex, radius, shape);
    }

    /**
     * Breadth-first walk over the elements reachable from elemInd whose sides touch the ball. Each
     * side adds its angle times its length inside the ball times the outer product of its unit
     * direction, and the sum is divided by the clipped area of the visited elements. Elements must
     * be triangles, since vertexInBall and the area cases only handle three corners.
     */
    private static PdMatrix makeShapeOperator(
            PgElementSet geom,
            int elemInd,
            PdVector centerVertex,
            double radius,
            PdMatrix shape) {
        // data structures and initialization
        if (shape == null) {
            shape = new PdMatrix(3, 3);
        } else {
            shape.setConstant(0);
        }

        // Element status is 0 not seen, 1 queued, 2 processed. An element is enqueued only from
        // status 0, so each one is processed once.
        byte[] elemStatus = new byte[geom.getNumElements()];

        PuQueue queue = new PuQueue(100);
        queue.enqueue(elemInd);
        PdVector[] vert = geom.getVertices();

        double area = 0;

        // propagate until border is reached
        boolean[] vertexInBall = new boolean[3];
        PdVector edge = new PdVector(3);
        PdVector mid = new PdVector(3);
        int elemSize = -1, v_i_plus1 = -1, v_i_plus2 = -1;
        while (!queue.isEmpty()) {
            elemInd = queue.extractFirst();
            elemStatus[elemInd] = 2;
            PiVector currElem = geom.getElement(elemInd);
            elemSize = currElem.getSize();
            // mark vertices in ball
            for (int i = 0; i < elemSize; i++) {
                vertexInBall[i] =
                    centerVertex.sqrDist(vert[currElem.m_data[i]]) < radius * radius;
            }

            // look at the sides of the triangle
            for (int i = 0; i < elemSize; i++) {
                // Neighbour i lies across the side opposite local vertex i, that is, between
                // vertices i+1 and i+2. Border sides, with an index below zero, add nothing.
                int neighInd = geom.getNeighbour(elemInd).m_data[i];
                if (neighInd < 0)
                    continue;
                int i_plus1 = (i + 1) % elemSize;
                int i_plus2 = (i + 2) % elemSize;
                v_i_plus1 = currElem.m_data[i_plus1];
                v_i_plus2 = currElem.m_data[i_plus2];

                // check if this neighbour should be added
                if ((vertexInBall[i_plus1] || vertexInBall[i_plus2])
                        && (elemStatus[neighInd] == 0)) {
                    queue.enqueue(neighInd);
                    elemStatus[neighInd] = 1;
                }

                // skip side if already achieved
                if (elemStatus[neighInd] >= 2) {
                    continue;
                }

                // computed weighted curv on edge and update shape operator
                PdVector p = vert[v_i_plus1];
                PdVector q = vert[v_i_plus2];
                edge.sub(q, p);
                double scalar = 0.0;
                // Since edge is not normalized, scalar*edge*edge^T equals angle*length times the
                // unit outer product. For a clipped side, the length inside the ball replaces the
                // full length: angle 0.3 with 0.5 of a length-2 side inside gives weight 0.3*0.5 =
                // 0.15. Sides with both endpoints outside keep scalar 0.
                if (vertexInBall[i_plus1] && vertexInBall[i_plus2]) {
                    //update direction entry for contribution of edge pq
                    scalar = getEdgeCurvature(geom, elemInd, neighInd, v_i_plus1, v_i_plus2);
                    scalar /= edge.length();
                } else if (
                    ((!vertexInBall[i_plus1]) && vertexInBall[i_plus2])) {
                    // edgeLengthInBall expects its first point inside the ball, so the inside
                    // endpoint is passed first.
                    scalar = getEdgeCurvature(geom, elemInd, neighInd, v_i_plus2, v_i_plus1);
                    scalar *= edgeLengthInBall(centerVertex, radius, q, p) / edge.sqrLength();
                } else if (vertexInBall[i_plus1] && (!vertexInBall[i_plus2])) {
                    scalar = getEdgeCurvature(geom, elemInd, neighInd, v_i_plus1, v_i_plus2);
                    scalar *= edgeLengthInBall(centerVertex, radius, p, q) / edge.sqrLength();
                }
                if (m_useConvolutionMask) {
                    // multiply with convolution mask
                    mid.blend(0.5, p, 0.5, q);
                    scalar *= convolutionMask(centerVertex.dist(mid)/radius);
                }
                //update direction entry for contribution of edge pq
                for (int k = 0; k < 3; k++) {
                    for (int l = 0; l < 3; l++) {
                        shape.m_data[k][l] += scalar * edge.m_data[k] * edge.m_data[l];
                    }
                }
            }

            // consider weighted area of element
            int v0 = currElem.m_data[0];
            int v1 = currElem.m_data[1];
            int v2 = currElem.m_data[2];
            // This adds the area of the element part inside the ball, estimated from how much of
            // each side is clipped. Elements with no corner inside add nothing.
            if (vertexInBall[0] && vertexInBall[1] && vertexInBall[2]) {
                area += PdVector.area(vert[v0], vert[v1], vert[v2]);
            } else if (
                (!vertexInBall[0]) && vertexInBall[1] && vertexInBall[2]) {
                area += getQuadElementArea(
                    centerVertex,
                    radius,
                    vert[v1],
                    vert[v2],
                    vert[v0]);
            } else if (
                vertexInBall[0] && (!vertexInBall[1]) && vertexInBall[2]) {
                area += getQuadElementArea(
                    centerVertex,
                    radius,
                    vert[v0],
                    vert[v2],
                    vert[v1]);
            } else if (
                vertexInBall[0] && vertexInBall[1] && (!vertexInBall[2])) {
                area += getQuadElementArea(
                    centerVertex,
                    radius,
                    vert[v0],
                    vert[v1],
                    vert[v2]);
            } else if (
                (!vertexInBall[0]) && (!vertexInBall[1]) && vertexInBall[2]) {
                area += getTriangElementArea(
                    centerVertex,
                    radius,
                    vert[v2],
                    vert[v0],
                    vert[v1]);
            } else if (
                (!vertexInBall[0]) && vertexInBall[1] && (!vertexInBall[2])) {
                area += getTriangElementArea(
                    centerVertex,
                    radius,
                    vert[v1],
                    vert[v0],
                    vert[v2]);
            } else if (
                vertexInBall[0] && (!vertexInBall[1]) && (!vertexInBall[2])) {
                area += getTriangElementArea(
                    centerVertex,
                    radius,
                    vert[v0],
                    vert[v1],
                    vert[v2]);
            }

        }

        // normalize curvature on element and scale by area
        if (area != 0.) {
            shape.multScalar(1. / area);
        }
        return shape;
    }

    public static PdMatrix getShapeOperator(
            PgElementSet geom,
            int elementInd,
            double radius,
            PdMatrix shape) {
        // Centroid: each of the n barycentric weights is 1/n, e.g. 1/3 for a triangle.
        PdBary bary = new PdBary(geom.getElement(elementInd).getSize());
        bary.setElementInd(elementInd);
        for (int i = 0; i < bary.getSize(); i++) {
            bary.m_data[i] = 1. / bary.getSize();
        }
        return getShapeOperator(geom, bary, radius, shape);
    }

    /**
     * Scratch edge vector shared by all getEdgeCurvature calls.
     */
    private static PdVector m_edge = new PdVector(3);

    /**
     * Get the signed angle of the incident elements of the edge formed by the 
     * vertices with the given indices. If the normals are reverse oriented the 
     * previous angle is subtracted from 180 degree.
     * @param geom geometry of the triangles.
     * @param elem0Ind index of one of the element dealing with the edge.
     * @param elem1Ind index of the second element dealing with the edge.
     * @param pInd index of one of the edge vertices.
     * @param qInd index of one of the edge vertices.
     * @return signed angle in radians, 0 for (nearly) flat or folded edges.
     */
    private static double getEdgeCurvature(
            PgElementSet geom,
            int elem0Ind,
            int elem1Ind,
            int pInd,
            int qInd) {
        PiVector elem0 = geom.getElement(elem0Ind);
        PiVector elem1 = geom.getElement(elem1Ind);
        // local index of vertex pInd in elem0 and elem1
        int locPInd0 = elem0.getIndexOf(pInd);
        int locPInd1 = elem1.getIndexOf(pInd);

        int edgeLocInd0 = geom.getNeighbour(elem0Ind).getIndexOf(elem1Ind);

        // elem0Pos is true when elem0 runs from p to q. Consistently oriented neighbours traverse
        // the shared edge in opposite directions, hence the negation for elem1.
        boolean elem0Pos = elem0.m_data[(locPInd0 + 1) % elem0.getSize()] == qInd;

        // normal orientations must be equal only if the vertices are disposed
        // in the same way on both the elements.
        boolean elem1Pos = !(elem1.m_data[(locPInd1 + 1) % elem1.getSize()] == qInd);

        boolean sameOrient = elem0Pos == elem1Pos;

        PdVector normal0 = geom.getElementNormal(elem0Ind);
        PdVector normal1 = geom.getElementNormal(elem1Ind);

        // convex or concave
        m_edge.sub(geom.getVertex(qInd), geom.getVertex(pInd));

        boolean concave = PdVector.det(normal0, m_edge, normal1) > 0;

        // angle between the two normals
        double curvature = 0;
        // m_edgeAngle caches the unsigned normal angle per element and local side, with NaN
        // meaning not yet computed. It is only non-null during the bulk getShapeOperator call;
        // otherwise the angle is recomputed every time.
        if (m_edgeAngle != null && !Double.isNaN(m_edgeAngle[elem0Ind][edgeLocInd0])) {
            curvature = m_edgeAngle[elem0Ind][edgeLocInd0];
        } else {
            curvature = PdVector.angle(normal0, normal1);
        }

        if (m_edgeAngle != null)
            m_edgeAngle[elem0Ind][edgeLocInd0] = curvature;

        // PdVector.angle is treated as degrees here. Angles within 1e-10 degrees of 0 or 180 count
        // as flat or folded and give 0.
        if (curvature < 1e-10 || curvature > 180 - 1e-10) {
            return 0;
        } else {
            // note: reverse oriented neighbours: 180 - angle_previous
            if (!sameOrient)
                curvature = 180 - curvature;

            // concave example 270 deg
            if (concave)
                curvature = -curvature;

            if ((!elem0Pos) && sameOrient) {
                curvature = -curvature;
            }
            // For example, normals 30 degrees apart on a convex edge, with matching orientation
            // and elem0 running from p to q, give 30/180*pi, about 0.524.
            curvature = (curvature / 180) * Math.PI;

            // With m_bUseAbsoluteValue set, every edge contributes a non-negative value regardless
            // of convexity.
            if (m_bUseAbsoluteValue)
                curvature = Math.abs(curvature);

            return curvature;
        }

    }

    /**
     * Length of segment pq from p up to the sphere of the given radius around centerVertex; p is
     * expected inside and q outside. A zero-length edge gives 0, and p at the centre gives radius.
     * Otherwise the smaller root of the line-sphere quadratic is taken; if the line misses the
     * sphere, Math.sqrt yields NaN.
     */
    private static double edgeLengthInBall(
            PdVector centerVertex,
            double radius,
            PdVector p,
            PdVector q) {
        double edgeLen = p.dist(q);
        if (edgeLen < 1e-10)
            return 0;
        if (p.sqrDist(centerVertex) < 1e-10)
            return radius;

        // computing the endpoints of the clipped edge
        double cqDOTpq =
            PdVector.dot(q, centerVertex, p) / edgeLen;
        double x =
            Math.sqrt(
                cqDOTpq * cqDOTpq - centerVertex.sqrDist(q) + radius * radius);

        return cqDOTpq - x;
    }

    /**
     * A and B are inside and C outside. The cut-off corner at C keeps fractions (1-ta/a) and
     * (1-tb/b) of its sides, so the result is 1 minus their product, times the triangle area. With
     * ta/a = tb/b = 0.5, 0.75 of the area is kept.
     */
    private static double getQuadElementArea(
            PdVector centerVertex,
            double radius,
            PdVector A,
            PdVector B,
            PdVector C) {
        // works if C is the vertex of the triangle outside the ball
        double b = A.dist(C);
        double a = B.dist(C);
        double tb = edgeLengthInBall(centerVertex, radius, A, C);
        double ta = edgeLengthInBall(centerVertex, radius, B, C);

        return (ta / a + tb / b - (ta * tb) / (a * b)) * PdVector.area(A, B, C);
    }

    /**
     * A is inside, B and C outside. The kept corner at A scales the area by tb/b * tc/c, so half
     * of each side inside keeps 0.25 of the area.
     */
    private static double getTriangElementArea(
            PdVector centerVertex,
            double radius,
            PdVector A,
            PdVector B,
            PdVector C) {
        // works if A is the vertex of the triangle inside the ball
        double b_sqr = A.sqrDist(C);
        double c_sqr = A.sqrDist(B);
        double tb = edgeLengthInBall(centerVertex, radius, A, C);
        double tc = edgeLengthInBall(centerVertex, radius, A, B);

        return ((tb * tc) / Math.sqrt(b_sqr * c_sqr)) * PdVector.area(A, B, C);

    }

    /**
     * Computes the principal curvature values and directions out of given
     * shape operator matrices for each vertex or element of a geometry.
     * The eigenvector with the largest absolute eigenvalue and the one with
     * the second largest are selected and ordered by their eigenvalues.
     * @param geom element set on which the curvatures must be computed; can
     * not be NULL.
     * @param shape shape operators, one per vertex or element.
     * @param pcValues two vectors receiving the principal curvature values per
     * vertex or element; may be null.
     * @param pcDirections two arrays receiving the principal curvature
     * directions per vertex or element; may be null.
     * @param projectToTangentPlane currently unused.
     * @param vertexBased on or element based
     */
    public static void getPrincipalCurvatures(
            PgElementSet geom,
            PdMatrix[] shape,
            PdVector[] pcValues,
            PdVector[][] pcDirections,
            boolean projectToTangentPlane,
            boolean vertexBased) {
        if (geom == null) {
            PsDebug.warning("Cannot compute principal curvatures. Given geometry is null.");
            return;
        }
        int dim = geom.getDimOfVertices();
        int no;
        if (vertexBased)
            no = geom.getNumVertices();
        else
            no = geom.getNumElements();

        PdVector eValue = new PdVector(dim);
        PdVector[] eVector = PdVector.realloc(null, dim, dim);
        PdVector absEValue = new PdVector(dim);
        int[] sort = new int[dim];

        for (int i = 0; i < no; i++) {

            PnJacobi.computeEigenvectors(shape[i], dim, eValue, eVector);

            // now sort eigen values and vectors so that the largest absolute eigenvalue is first
            //	compute magnitude and sort indices
            //	attention: make sure the magnitudes are all positive for the heapsort!!!
            for (int j = 0; j < dim; j++)
                absEValue.m_data[j] = Math.abs(eValue.m_data[j]);

            // The last two entries of sort are taken as the two largest magnitudes. dim must be at
            // least 2, and pcDirections[j][i] must already be allocated.
            PuMath.heapsort(dim, absEValue.m_data, sort);
            //	order the eigen value and vectors according to the previous computation

            if (eValue.m_data[sort[dim - 1]] < eValue.m_data[sort[dim - 2]]) {
                if (pcDirections != null) {
                    pcDirections[0][i].copyArray(eVector[sort[dim - 2]]);
                }
                if (pcValues != null) {
                    pcValues[0].m_data[i] = eValue.m_data[sort[dim - 2]];
                }
                if (pcDirections != null) {
                    pcDirections[1][i].copyArray(eVector[sort[dim - 1]]);
                }
                if (pcValues != null) {
                    pcValues[1].m_data[i] = eValue.m_data[sort[dim - 1]];
                }
            } else {
                for (int j = 0; j < (2); j++) {
                    if (pcDirections != null) {
                        pcDirections[j][i].copyArray(eVector[sort[dim - 1 - j]]);
                    }
                    if (pcValues != null) {
                        pcValues[j].m_data[i] = eValue.m_data[sort[dim - 1 - j]];
                    }
                }

            }
        }
    }

    /**
     * Tent weight falling from 3 at 0 to 0 at 1; inputs outside [0,1] are clamped to those end
     * values.
     */
    private static double convolutionMask(double dist) {
        if (dist > 1)
            return 0;
        if (dist < 0)
            return 3;
        return 3 * (1 - dist);
    }

    public static PgVectorField[] makeElementBasedPrincipalCurvatures(
            PgElementSet geom,
            PdVector[] curvatureValues,
            boolean bIntegrated) {

        geom.allocateEdgeStars();
        // The shape operators here are indexed by vertex, and each element averages those of its
        // corners.
        PdMatrix[] shape = PwCurvature.getShapeOperator(geom, null, false);

        // multiply by inverse mass matrices
        PnMassMatrix.multInvMassMatrix(geom, shape, true);

        // general params
        int numElements = geom.getNumElements();
        PiVector element = null;
        PdMatrix elementTensor = new PdMatrix(3);
        PdVector[] vectors = null;

        // setup vector fields
        PgVectorField[] fields = new PgVectorField[2];
        for (int i = 0; i < 2; i++) {
            fields[i] = new PgVectorField(3, 1);
            fields[i].setName("Principal curvatures" + i);
            fields[i].setGeometry(geom);
        }

        // do for each element:
        for (int i = 0; i < numElements; i++) {
            // get the triangle indices
            element = geom.getElement(i);
            int dim = element.getSize();

            // initialize tensor
            elementTensor.setConstant(0);

            // sum up the vertex tensors
            for (int j = 0; j < dim; j++) {
                int v = element.m_data[j];
                // add unmodified to element tensor
                elementTensor.add(shape[v]);
            }

            // average over the element vertices
            elementTensor.multScalar(1.0 / dim);

            // calc eigensystem
            if (curvatureValues == null)
                vectors =
                    calcEigensystem(
                        elementTensor,
                        geom.getElementNormal(i),
                        null,
                        null);
            else {
                PdVector curvatures = new PdVector(2);
                vectors =
                    calcEigensystem(
                        elementTensor,
                        geom.getElementNormal(i),
                        null,
                        curvatures);
                // curvatureValues needs one slot per element; each slot is replaced by a new
                // vector.
                curvatureValues[i] = new PdVector(curvatures.m_data[0], curvatures.m_data[1]);
            }
            // put vectors into vector fields
            for (int j = 0; j < 2; j++) {
                fields[j].setVector(i, vectors[j]);
            }

        }

        return fields;
    }

    public static PgVectorField[] makeVertexBasedPrincipalCurvatures(
            PgElementSet geom,
            PdVector[] curvatures,
            boolean bIntegrated) {

        PdMatrix[] shape = PwCurvature.getShapeOperator(geom, null, false);

        // multiply by inverse mass matrices
        PnMassMatrix.multInvMassMatrix(geom, shape, true);

        int numVertices = geom.getNumVertices();

        PdVector[] vectors = null;

        // setup vector fields
        PgVectorField[] fields = new PgVectorField[2];
        for (int i = 0; i < 2; i++) {
            fields[i] = new PgVectorField(3, 0);
            fields[i].setName("Principal curvatures" + i);
            fields[i].setGeometry(geom);
        }

        // do for each vertex:
        for (int i = 0; i < numVertices; i++) {
            // calc eigensystem
            vectors =
                calcEigensystem(
                    shape[i],
                    geom.getVertexNormal(i),
                    null,
                    curvatures != null ? curvatures[i] : null);

            // put vectors into vector fields
            for (int j = 0; j < 2; j++) {
                fields[j].setVector(i, vectors[j]);
            }
        }

        return fields;
    }

    public static PgVectorField[] makeElementBasedPrincipalCurvatures(
            PgElementSet geom,
            PdVector[] curvatureValues) {
            
    	    // The default radius is five times the average edge length, e.g. an average of 0.2
    	    // gives a ball of radius 1.
    	    double r =
	        5.0*PgUtil.getEdgeLengths(geom, null, true).average(); 
    	    return makeElementBasedPrincipalCurvatures(geom, curvatureValues, r);
    }


    public static PgVectorField[] makeElementBasedPrincipalCurvatures(
            PgElementSet geom,
            PdVector[] curvatureValues,
            double radius) {

        int numElements = geom.getNumElements();

        PdMatrix[] shape = getShapeOperator(geom, radius, false, null);

        PdVector[] vectors = null;

        // setup vector fields
        PgVectorField[] fields = new PgVectorField[2];
        for (int i = 0; i < 2; i++) {
            fields[i] = new PgVectorField(3, 1);
            fields[i].setName("Principal curvatures" + i);
            fields[i].setGeometry(geom);
        }

        // do for each element:
        for (int e = 0; e < numElements; e++) {

            // calc eigensystem
            if (curvatureValues == null)
                vectors =
                    calcEigensystem(
                        shape[e],
                        geom.getElementNormal(e),
                        null,
                        null);
            else {
                PdVector curvatures = new PdVector(2);
                vectors =
                    calcEigensystem(
                        shape[e],
                        geom.getElementNormal(e),
                        null,
                        curvatures);
                // Unlike the overload that computes a default radius, entries of curvatureValues
                // must already exist with at least two slots, since they are written in place.
                curvatureValues[e].m_data[0] = curvatures.m_data[0];
                curvatureValues[e].m_data[1] = curvatures.m_data[1];
            }

            // put vectors into vector fields
            for (int i = 0; i < 2; i++) {
                fields[i].setVector(e, vectors[i]);
            }
        }

        return fields;
    }

    public static PgVectorField[] makeVertexBasedPrincipalCurvatures(
            PgElementSet geom,
            PdVector[] curvatures,
            double radius) {

        int numVertices = geom.getNumVertices();

        PdMatrix[] shape = getShapeOperator(geom, radius, true, null);

        PdVector[] vectors = null;

        // setup vector fields
        PgVectorField[] fields = new PgVectorField[2];
        for (int i = 0; i < 2; i++) {
            fields[i] = new PgVectorField(3, 0);
            fields[i].setName("Principal curvatures" + i);
            fields[i].setGeometry(geom);
        }

        // do for each vertex:
        for (int v = 0; v < numVertices; v++) {
            // calc eigensystem
            vectors =
                calcEigensystem(
                    shape[v],
                    geom.getVertexNormal(v),
                    null,
                    curvatures != null ? curvatures[v] : null);

            // put vectors into vector fields
            for (int i = 0; i < 2; i++) {
                fields[i].setVector(v, vectors[i]);
            }
        }

        return fields;
    }

    // for performance reasons: save objects that need re-allocation
    private static PdVector m_e1 = new PdVector(3);
    private static PdVector m_e2 = new PdVector(3);
    private static PdVector m_img_e1 = new PdVector(3);
    private static PdVector m_img_e2 = new PdVector(3);
    private static PdVector m_tmp2 = new PdVector(3);

    public static PdVector[] calcEigensystem(
            PdMatrix matrix,
            PdVector normal,
            PdVector[] eigenVectors,
            PdVector eigenValues) {
        // The four output vectors are the two principal directions followed by their negations.
        eigenVectors = PdVector.realloc(eigenVectors, 4, 3);
        if (eigenValues != null)
            eigenValues.setSize(2);

        // [0] principal curvature 1st direction 
        // [1] principal curvature 2nd direction
        // [2] -1*(direction1)
        // [3] -1*(direction2)

        PdVector normalizedNormal = PdVector.copyNew(normal);
        normalizedNormal.normalize();

        // Zeroing the component where the normal is largest keeps e1 from being parallel to the
        // normal before projection. For normal (0,0,1), e1 becomes (1,1,0)/sqrt(2) and e2 = n x e1
        // = (-1,1,0)/sqrt(2).
        m_e1.setConstant(1);
        m_e1.m_data[normalizedNormal.indexOfAbsMax()] = 0;

        PuVectorGeom.projectOntoPlane(m_e1, normalizedNormal);
        m_e1.normalize();

        m_e2.cross(normalizedNormal, m_e1); // second base vector in tspace

        // map the base vectors by the matrix
        m_img_e1.leftMultMatrix(matrix, m_e1);
        m_img_e2.leftMultMatrix(matrix, m_e2);

        // project the mapped vectors
        PuVectorGeom.projectOntoPlane(m_img_e1, normalizedNormal);
        PuVectorGeom.projectOntoPlane(m_img_e2, normalizedNormal);

        // active lin transf: m_img_e1 = a11 e1 + a21 e2; m_img_e2 = a12 e1 + a22 e2
        double a11 = m_e1.dot(m_img_e1);
        double a21 = m_e2.dot(m_img_e1);
        double a12 = m_e1.dot(m_img_e2);
        double a22 = m_e2.dot(m_img_e2);

        // This is the discriminant (a11-a22)^2 + 4*a12*a21 of the 2x2 tangent block. A negative
        // value means complex eigenvalues, which are clamped to a double root.
        double root = a11 * a11 + 4 * a21 * a12 - 2 * a11 * a22 + a22 * a22;
        if (root < 0.0)
            root = 0;
        else
            root = Math.sqrt(root);

        // For a symmetric 2x2 block this is an eigenvector of (a11+a22-root)/2, and the next one
        // belongs to (a11+a22+root)/2. Either can be the zero vector: a11=2, a22=-5, a12=a21=0
        // gives root=7 and eigenVectors[0]=(0,0), which normalizeFrame then rebuilds.
        eigenVectors[0].blend(
            a11 - a22 - root,
            m_e1,
            2 * a12,
            m_e2);

        eigenVectors[1].blend(
            a11 - a22 + root,
            m_e1,
            2 * a12,
            m_e2);

        // normalize eigenvectors, replacing degenerate ones
        normalizeFrame(
            eigenVectors[0],
            eigenVectors[1],
            m_e1,
            m_e2,
            normalizedNormal);


        // After this branch, eigenValues[0] and eigenVectors[0] belong to the eigenvalue of larger
        // magnitude. In the example above, -5 stays first with direction -e2, and 2 comes second.
        if (Math.abs(a11 + a22 - root) < Math.abs(a11 + a22 + root)) {
            // swap directions of eigenvectors. precondition is that eVecs initially
            // have unit length!
            PdVector tmp = eigenVectors[0];
            eigenVectors[0] = eigenVectors[1];
            eigenVectors[1] = tmp;
            if (eigenValues != null) {
                eigenValues.m_data[0] = (a11 + a22 + root) / 2;
                eigenValues.m_data[1] = (a11 + a22 - root) / 2;
            }
        } else {
            if (eigenValues != null) {
                eigenValues.m_data[0] = (a11 + a22 - root) / 2;
                eigenValues.m_data[1] = (a11 + a22 + root) / 2;
            }
        }

        // ensure that eVecs[0],eVecs[1],normal form a right handed system
        m_tmp2.cross(eigenVectors[0], eigenVectors[1]);
        // Flipping only the second direction makes eigenVectors[0], eigenVectors[1] and the normal
        // right handed, without changing which eigenvalue each vector belongs to.
        if (m_tmp2.dot(normalizedNormal) < 0) {
            eigenVectors[1].multScalar(-1);
        }

        eigenVectors[2].multScalar(eigenVectors[0], -1);
        eigenVectors[3].multScalar(eigenVectors[1], -1);

        return eigenVectors;
    }

    /**
     * Computes scalars to strengthen or weaken the vector field.
     * 
     * @param vf vector field living on an element set
     * @param curvatures two principal curvature values per element
     * @param useSmoothProperty if true, weights are damped by the angle to
     * neighbouring vectors
     * @return weights per element, or null if the vector field is invalid
     */
    public static PdVector makeTrustFunction(
            PgVectorField vf,
            PdVector[] curvatures,
            boolean useSmoothProperty) {

        if (vf == null) {
            PsDebug.warning("Missing vector field.");
            return null;
        }
        if (!(vf.getGeometry() instanceof PgElementSet)) {
            PsDebug.warning("Vector field must live on an element set.");
            return null;
        }
        PgElementSet geom = (PgElementSet) vf.getGeometry();

        // The base weight is the gap between the principal curvatures, |k1-k2|: (0.8, -0.2) gives
        // 1.0. curvatures needs one entry per vector of vf.
        PdVector weights = calcCurvatureWeights(curvatures);

        int numFrames = vf.getNumVectors();

        if (useSmoothProperty == true) {

            for (int e = 0; e < numFrames; e++) {
                for (int j = 0; j < geom.getDimOfElement(e); j++) {
                    int ne = geom.getNeighbour(e).getEntry(j);
                    if (ne < 0)
                        continue;

                    double angle = PwVectorField.calcAngle(vf, e, ne);
                    // Directions are compared as lines: the angle is folded into [0, pi/2], so
                    // 3pi/4 counts as pi/4 and damps the weight by exp(-pi/8), about 0.68, per
                    // neighbour.
                    if (angle > Math.PI)
                        angle -= Math.PI;
                    if (angle > Math.PI / 2)
                        angle = Math.PI - angle;

                    // smooth-preserving kernel: sqr(e^(-t))
                    weights.m_data[e] *= Math.exp(-angle / 2.0);
                }
            }

            return weights;

        } else {
            return weights;
        }
    }

    private static PdVector calcCurvatureWeights(PdVector[] curvatures) {
        int numElements = curvatures.length;
        PdVector weights = new PdVector(numElements);
        for (int e = 0; e < numElements; e++) {
            double a = curvatures[e].m_data[0];
            double b = curvatures[e].m_data[1];
            weights.m_data[e] = Math.abs(a - b);
        }
        return weights;
    }

    /**
     * Normalizes v1 and v2. A vector with squared length at most 1e-10 is rebuilt from the other
     * one as v2 x normal or normal x v1, which keeps v1, v2 and normal right handed when the
     * remaining vector lies in the tangent plane. If both are degenerate, the base vectors are
     * copied.
     */
    public static void normalizeFrame(
            PdVector v1,
            PdVector v2,
            PdVector baseX,
            PdVector baseY,
            PdVector normal) {

        double len1 = v1.sqrLength();
        double len2 = v2.sqrLength();

        // handle two zero vector
        if (len1 <= 1e-10 && len2 <= 1e-10) {
            v1.copy(baseX);
            v2.copy(baseY);
            return;
        }

        // handle one zero vector
        if (len1 <= 1e-10) {
            v2.normalize();
            v1.cross(v2, normal);
            return;
        }

        // handle other zero vector
        if (len2 <= 1e-10) {
            v1.normalize();
            v2.cross(normal, v1);
            return;
        }

        v1.normalize();
        v2.normalize();
    }

}
