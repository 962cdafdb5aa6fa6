/*
 * Loads a point set through an import panel and denoises it, moving vertices in place. setUp must
 * run before pointSetDenoising because it builds the kd-tree, reads the vertices and derives the
 * average neighbour distance from which the search radius and epsilon come. Each iteration first
 * filters every normal from the agreeing normals around it, then commits all the new normals at
 * once. It then moves each vertex by one of three least-squares or weighted updates, picked from
 * the eigenvalues of its neighbours' position covariance. A move is kept only if it stays within
 * epsilon of the position the run started from. The neighbour lists in m_omega and the scratch
 * matrix m_covMatVec are shared by all the step methods.
 */
package zalveRel.pointSetDenoising;

import dev.util.kdtree.PuKdTree;

import syvaNo.utils.consistentNormals.ConsistentNormals;
import syvaNo.utils.createPSNormals.CreatePSNormals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnJacobi;
import jvx.util.PuQueue;

public class PjPointSetDenoising extends PjProject implements ActionListener {

    private static final long serialVersionUID = 1L;
    /**
     * Loads the model and reports to actionPerformed, which ends by calling setUp.
     */
    protected PjImportModel m_import;
    /**
     * Static, so load changes the default model of instances created later.
     */
    static String m_defFileName = "cube_noisy_0-3l.obj";
    protected String m_fileName;
    /**
     * Same object as m_geom; vertices and normals are changed in place during denoising.
     */
    protected PgPointSet m_pts;
    protected PuKdTree m_kdtree;
    /**
     * setUp resets this to true; when false, the tree and neighbour lists are rebuilt between
     * iterations.
     */
    protected boolean m_kdtreeOnce;
    /**
     * Per-vertex neighbour indices within 2.5 times the run radius, that is five times m_radius.
     */
    protected PiVector[] m_omega;
    protected int m_nov; // number of vertices
    protected PdVector[] m_vertices; // old vertices position;
    protected PdVector[] m_updatedVertNormal;
    protected PuInteger m_numIteration;
    protected PuDouble m_rho;
    protected PuDouble m_tau;
    protected PuInteger m_d;
    protected PuDouble m_epsilon;
    protected PuDouble m_alpha;
    protected PuInteger m_numKnn;
    /**
     * Mean distance to the k nearest neighbours, set by setUp and again when k changes.
     */
    protected double m_radius;
    /**
     * Scratch outer-product matrix that helper_calculateCovarMatrix overwrites, so a caller must
     * use it before the next helper call.
     */
    protected PdMatrix m_covMatVec;
    /**
     * Positions at the start of pointSetDenoising; every move is checked against these with
     * epsilon.
     */
    protected PdVector[] m_origVertPosition;

    public PjPointSetDenoising() {

        this(PsConfig.getCodeBase() + m_defFileName);
    }

    public PjPointSetDenoising(String fileName) {
        super(fileName);

        // Replaced by a copy of the point set's normals at the start of pointSetDenoising.
        m_updatedVertNormal = PdVector.realloc(null, m_nov, 3);

        // A null name becomes a placeholder so m_fileName and the import panel still get a string.
        if (fileName == null)
            fileName = "Unknown file name";

        m_fileName = fileName;
        m_import = new PjImportModel();
        m_import.setTypeOfInfoPanel(1);
        // Set filename before addition of listener.
        m_import.setFileName(fileName);
        m_import.addActionListener(this);
        // Initialize only when not constructed as a subclass.
        if (getClass() == PjPointSetDenoising.class)
            init();
    }
    /**
     * Each widget registers this project as update listener, so update(Object) sees every change.
     * Values are read only when pointSetDenoising starts. Epsilon gets no default here because
     * setUp sets it from the measured radius.
     */
    public void init() {
        super.init();

        // initialize input widgets
        m_numIteration = new PuInteger("p");
        m_numIteration.addUpdateListener(this);
        m_numIteration.setDefBounds(1, 500, 1, 1);
        m_numIteration.setDefValue(10);
        m_numIteration.init();

        m_rho = new PuDouble("rho");
        m_rho.addUpdateListener(this);
        m_rho.setDefBounds(0, 1, 0.05, 0.05);
        m_rho.setDefValue(0.9);
        m_rho.init();

        m_tau = new PuDouble("tau");
        m_tau.addUpdateListener(this);
        m_tau.setDefBounds(0, 4000, 0.01, 0.1);
        m_tau.setDefValue(0.25);
        m_tau.init();

        m_epsilon = new PuDouble("epsilon");
        m_epsilon.addUpdateListener(this);
        m_epsilon.setDefBounds(0, 4000, 0.01, 0.1);
        m_epsilon.init();

        m_numKnn = new PuInteger("k");
        m_numKnn.addUpdateListener(this);
        m_numKnn.setDefBounds(0, 100, 1, 1);
        m_numKnn.setDefValue(12);
        m_numKnn.init();

        m_d = new PuInteger("d");
        m_d.addUpdateListener(this);
        m_d.setDefBounds(0, 100, 1, 1);
        m_d.setDefValue(3);
        m_d.init();

        m_alpha = new PuDouble("alpha");
        m_alpha.addUpdateListener(this);
        m_alpha.setDefBounds(0, 1, 0.05, 0.05);
        m_alpha.setDefValue(0.1);
        m_alpha.init();
    }
    public void start() {
        super.start(); // for PjProject
        PvViewerIf viewer = getViewer();
        if (viewer != null) {
            // A viewer parameter named model, taken relative to the code base, replaces the file
            // to load.
            String model = (String) viewer.getParameter("model");
            if (model != null)
                m_fileName = PsConfig.getCodeBase() + model;
        }
        // Load the default file.
        m_import.load(m_fileName);
        if ((m_import.getGeometry() instanceof PgElementSet) || (m_import.getGeometry() instanceof PgPointSet)
                || (m_import.getGeometry() instanceof PgPolygonSet)) {
            addGeometry(m_import.getGeometry());
            fitDisplays();
        }

        // Runs even if the geometry was not added, and casts the import panel's geometry to a
        // point set.
        setUp();

    }

    public boolean setGeometry(PgGeometryIf geom) {
        // Both fields point to the same geometry; the cast needs a point set.
        m_geom = (PgPointSet) geom;

        m_pts = (PgPointSet) m_geom;

        return true;
    }

    /**
     * After any event not from m_import, and after the handled confirm states, setUp rebuilds the
     * kd-tree and radius. The only early return is when addGeometry fails for confirm state 0, and
     * it skips setUp.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == m_import) {
            PsDebug.notify("(m_import): called");
            if (m_import.getConfirm() == 2) {
                if ((m_import.getGeometry() instanceof PgElementSet) || (m_import.getGeometry() instanceof PgPointSet)
                        || (m_import.getGeometry() instanceof PgPolygonSet)) {
                    addGeometry(m_import.getGeometry());
                    fitDisplays();
                }
            } else if (m_import.getConfirm() == 1) {
                fitDisplays(); // for changes of the view
            } else if (m_import.getConfirm() == 0) {
                m_geom = (PgPointSet) m_import.getGeometry();
                if (!addGeometry(m_geom))
                    return;
            }
            fitDisplays();
        }
        setUp();
    }

    /**
     * Order matters here: helper_averageKNNDistance needs m_pts and m_kdtree assigned first.
     */
    public void setUp() {
        m_geom = (PgPointSet) m_import.getGeometry();
        m_pts = (PgPointSet) m_geom;

        // Always init kdtree when new model is created.
        m_kdtree = new PuKdTree(m_pts);
        // Cancels any earlier setKdTreeOnce(false), so that call must follow loading.
        m_kdtreeOnce = true;

        m_nov = m_pts.getNumVertices();
        System.out.println("Number of vertices in the geometry : " + m_nov);
        m_vertices = m_pts.getVertices();

        m_radius = helper_averageKNNDistance();
        // For an average neighbour distance of 0.02 this sets epsilon to 0.04.
        m_epsilon.setValue(2.0 * m_radius);
    }

    public void pointSetDenoising() {
        long stTime = System.currentTimeMillis();
        int k = m_numKnn.getValue();
        // Twice the average neighbour distance; it scales the neighbour search and the planar
        // weights.
        double radius = 2.0 * m_radius;
        System.out.println(" Radius (2*avg distance using KNN): " + radius);
        double tau = m_tau.getValue();
        double epsilon = m_epsilon.getValue();
        double alpha = m_alpha.getValue();
        int numIt = m_numIteration.getValue();
        double rho = m_rho.getValue();
        double d = m_d.getValue();

        // Only vertex 0 is tested; if it has a normal, the existing field is used as it is.
        if (m_pts.getVertexNormal(0) == null) {
            // ********************************************************
            // ************* normal vector creation *******************
            // ********************************************************
            CreatePSNormals.createPointSetNormals(m_pts, k, -1);
            System.out.println("Normal field created");

            // ********************************************************
            // ************* normal vector orienting ******************
            // ********************************************************
            ConsistentNormals.createConsistentNormals(m_pts, m_kdtree, k, -1, true);
            System.out.println("Normal field oriented");
        }

        // ****************************************************
        // ********** Main Iterative Point Set Denoising ******
        // ****************************************************
        // short informations
        // rho - threshold on the normal agreement used to select neighbours

        // tau - eigenvalues binarization threshold

        // epsilon -
        // Edge point position constraint (Deviation of the vertex using the
        // processed normal and the initial vertex)
        // Planar point repositioning constraint (Deviation of the vertex
        // using the processed normal and the initial vertex)

        // d - normal denoising damping factor

        // alpha - step size for planar point repositioning
        // (larger values of alpha will result in larger movements of the
        // points)

        // *******************************
        // *** 2 - variable definitions and initialization for step 2.

        m_origVertPosition = PdVector.copyNew(m_vertices);

        // Normals from the previous iteration; the filter of each vertex starts from its own entry
        // here.
        m_updatedVertNormal = PdVector.copyNew(m_pts.getVertexNormals());

        // initialization for step 1.
        PdVector[] locVertNorm = PdVector.copyNew(m_updatedVertNormal);
        // locVertNorm collects the results, so every vertex in a sweep is filtered from the same
        // old normals. A vertex whose matrix is zero keeps its previous normal.
        m_omega = new PiVector[m_nov];

        for (int i = 0; i < m_nov; i++)
            m_omega[i] = m_kdtree.getNearestNeighbors(i, -1, (2.5) * radius, false);

        // Progress divisor; with 10 iterations, iteration 4 reports 4/9 of 100, about 44 percent,
        // and one iteration reports 100.
        double numItDenom = (numIt - 1.0);
        // Squared so it can be compared with sqrLength without a square root.
        double epsilonSquared = epsilon * epsilon;
        double epsilonScaled = (0.1) * epsilon;

        for (int it = 0; it < numIt; it++) {

            PdMatrix covarMat;

            for (int i = 0; i < m_nov; i++) {

                PdVector locNormPos = new PdVector(3);
                // *******************************
                // *** 1 - Normal Filtering ****
                // *******************************
                covarMat = m2_1_1_calculateVNVT(m_pts, i, rho);

                // skip all zero matrices
                if (covarMat.m_data[0][0] + covarMat.m_data[1][1] + covarMat.m_data[2][2] != 0) {
                    PdMatrix optMat = m2_1_2_binaryOptimization(covarMat, tau);
                    locNormPos = m2_1_3_normalUpdate(optMat, m_updatedVertNormal[i], d);
                    locVertNorm[i] = PdVector.copyNew(locNormPos);
                } // endif for removing all zero matrix

            } // endfor i
            // Writing the normals now lets the repositioning step use this iteration's filtered
            // normals.
            m_updatedVertNormal = PdVector.copyNew(locVertNorm);
            m_pts.setVertexNormals(locVertNorm);
            // *******************************
            // *** 2 - Position Repositioning *
            // *******************************
            for (int i = 0; i < m_nov; i++) {
                /*
                 * Section 2.1 - Calculation of $C_{i}$ and Eigenvectors and Eigenvalues
                 * calculation
                 */
                covarMat = m2_2_calculateCovarMatrixFeatureDetection(m_pts, m_omega[i], i, rho);

                // A zero trace means all the gathered points coincide with their centroid, for
                // example when only the vertex itself passed rho.
                if (covarMat.m_data[0][0] + covarMat.m_data[1][1] + covarMat.m_data[2][2] != 0) {
                    PdVector eValue = new PdVector(3);
                    PdVector[] eVector = PdVector.realloc(null, 3, 3);

                    PnJacobi.computeEigenvectors(covarMat, 3, eValue, eVector);
                    // Scales the eigenvalues to unit Euclidean length, so tau is compared relative
                    // to their size; eigenvalues 4, 0 and 3 become 0.8, 0 and 0.6.
                    eValue.normalize();

                    // *******************************
                    // Main if starts here 3.1 - 3.2
                    // *******************************
                    int indexofmax = eValue.indexOfMax();
                    int indexofmin = eValue.indexOfMin();
                    // The indices 0, 1 and 2 sum to 3, so this gives the remaining index. If max
                    // and min share an index the result can fall outside 0..2, which the next test
                    // guards.
                    int midIndex = 3 - indexofmax - indexofmin;

                    if (midIndex >= 0 && midIndex <= 2) {
                        // *******************************
                        // 3 - Feature vs Smooth region
                        // *******************************
                        if (eValue.m_data[indexofmin] < tau && eValue.m_data[midIndex] < tau
                                && eValue.m_data[indexofmax] > tau) {
                            PdVector pNormal = eVector[indexofmax];
                            PdVector shiftVert = m2_3_2_edgePtPosUpdate(m_pts, m_omega[i], i, pNormal);
                            PdVector diffVert = PdVector.subNew(shiftVert, m_origVertPosition[i]);
                            // A rejected move leaves the vertex where it is for this iteration.
                            if (diffVert.sqrLength() < epsilonSquared) {
                                m_pts.setVertex(i, shiftVert);
                            }
                        } else if (eValue.m_data[indexofmin] < tau && eValue.m_data[midIndex] > tau
                                && eValue.m_data[indexofmax] > tau) {
                            PdVector vertPlanar = m2_3_3_planarPtPosUpdate(m_pts, radius, m_omega[i], i);
                            // The step is tried on a copy so that a rejected step leaves the
                            // stored vertex untouched.
                            PdVector LocationVert = PdVector.copyNew(m_pts.getVertex(i));
                            // With alpha 0.1, an offset of 0.2 along the normal becomes a move of
                            // 0.02.
                            vertPlanar.multScalar(alpha);
                            LocationVert.add(vertPlanar);
                            PdVector diffVert = PdVector.subNew(LocationVert, m_origVertPosition[i]);
                            if (diffVert.sqrLength() < epsilonSquared) {
                                m_pts.getVertex(i).add(vertPlanar);
                            }
                        } else {

                            PdVector vertCorner = m2_3_1_cornerPtPosUpdate(m_pts, m_omega[i], i);
                            PdVector diffVert = PdVector.subNew(vertCorner, m_origVertPosition[i]);
                            if (diffVert.sqrLength() < epsilonSquared) {
                                m_pts.setVertex(i, vertCorner);
                            }
                        }

                    }
                } // endif for all 0 condition

            } // for vertext update

            // Not done after the last iteration, since no further query follows.
            if (it < numIt - 1) {
                // update kdtree.
                if (m_kdtreeOnce == false) {
                    m_kdtree = new PuKdTree(m_pts);
                    for (int i = 0; i < m_nov; i++) {
                        m_omega[i] = m_kdtree.getNearestNeighbors(i, -1, (2.5) * radius, false);
                    }
                }
            }

            PsDebug.showStatus(" Vertex Update " + (numItDenom > 0 ? ((double) it / numItDenom) * 100.0 : 100) + "% ...");

        } // iteration
        // Notifies the viewer once, after all iterations have finished.
        m_pts.update(m_pts);
        long entTime = System.currentTimeMillis();
        System.out.println("Total time taken: " + ((entTime - stTime) / 1000.0));
    }

    // ************* Covariance Matrix 2.1.1 ****************
    public PdMatrix m2_1_1_calculateVNVT(PgPointSet pts, int vertInd, double rho) {
        PdMatrix covMat = new PdMatrix(3, 3);
        double weightSum = 0.0;
        PdVector vertex = pts.getVertex(vertInd);
        PdVector centerVertNormal = pts.getVertexNormal(vertInd);
        int non = m_omega[vertInd].getSize();
        for (int j = 0; j < non; j++) {
            int nInd = m_omega[vertInd].getEntry(j);

            PdVector neighVertex = pts.getVertex(nInd);
            PdVector neighVertNormal = pts.getVertexNormal(nInd);
            double angle = PdVector.dot(centerVertNormal, neighVertNormal);

            helper_calculateCovarMatrix(neighVertNormal);

            if (angle > rho)
                weightSum += 1;
            else
                m_covMatVec.multScalar(0.0);
            covMat.add(m_covMatVec);
        }
        // No agreeing neighbour leaves the zero matrix, which the caller then skips.
        if (weightSum != 0)
            covMat.multScalar((1 / weightSum));
        return covMat;
    }

    // **************************************************************
    // ****************** Binary Eigenvalue Optimisation 2.1.2 **********
    // **************************************************************
    public PdMatrix m2_1_2_binaryOptimization(PdMatrix mat, double tau) {
        PdVector eValue = new PdVector(3);
        PdVector[] eVector = PdVector.realloc(null, 3, 3);
        PdMatrix optMat = new PdMatrix(3, 3);
        PnJacobi.computeEigenvectors(mat, 3, eValue, eVector);

        int indexofmin = eValue.indexOfMin();
        int indexofmax = eValue.indexOfMax();
        // binarisation of minimum eigenvalue
        if (eValue.m_data[indexofmin] < tau) {
            eValue.m_data[indexofmin] = 0.0;
        } else
            eValue.m_data[indexofmin] = 1.0;
        // binarisation of maximum eigenvalue
        eValue.m_data[indexofmax] = 1.0;
        int midIndex = 3 - indexofmax - indexofmin;
        if (eValue.m_data[midIndex] < tau) {
            eValue.m_data[midIndex] = 0.0;
        } else
            eValue.m_data[midIndex] = 1.0;

        for (int j = 0; j < 3; j++) {
            PdMatrix local = new PdMatrix(3, 3);
            for (int k = 0; k < 3; k++) {
                for (int m = 0; m < 3; m++) {
                    // Outer product of eigenvector j with itself, weighted next by its binarized
                    // eigenvalue.
                    local.m_data[k][m] += eVector[j].m_data[k] * eVector[j].m_data[m];
                }
            }
            local.multScalar(eValue.m_data[j]);
            optMat.add(local);
        }
        return optMat;
    }

    // **************************************************
    // ******************* Normal Update 2.1.3 ***********
    // **************************************************
    public PdVector m2_1_3_normalUpdate(PdMatrix covMat, PdVector vertexNormal, double d) {
        PdVector upVec = PdVector.copyNew(vertexNormal);
        upVec.leftMultMatrix(covMat);
        upVec.add(d, vertexNormal);
        upVec.normalize();

        return upVec;
    }

    // **************************************************
    // ******************* Covariance Matrix 2.2 ***********
    // **************************************************
    public PdMatrix m2_2_calculateCovarMatrixFeatureDetection(PgPointSet pts, PiVector omega, int vertInd, double rho) {
        PdMatrix covMat = new PdMatrix(3, 3);
        PdVector vertex = pts.getVertex(vertInd);
        PdVector centerVertNormal = pts.getVertexNormal(vertInd);

        PuQueue featurePoints = new PuQueue(0);
        featurePoints.enqueue(vertInd);
        int non = omega.getSize();

        for (int j = 0; j < non; j++) {

            int nInd = omega.getEntry(j);
            PdVector locVert = pts.getVertex(nInd);
            PdVector neighVertNormal = pts.getVertexNormal(nInd);
            PdVector locOutp = PdVector.subNew(locVert, vertex);
            double angle = PdVector.dot(centerVertNormal, neighVertNormal);

            if (angle > rho) {

                featurePoints.enqueue(nInd);

            } // if rho end
        } // j end

        int nofp = featurePoints.getNumEntries();
        PdVector featurePointVec[] = PdVector.realloc(null, nofp, 3);
        PdVector featurePointNorm[] = PdVector.realloc(null, nofp, 3);
        PdVector centroidFeature = new PdVector(3);
        PdVector locfeature = new PdVector(3);
        for (int i = 0; i < nofp; i++) {

            // The order of extraction does not matter because only sums are taken.
            int featureIndex = featurePoints.extractLast();
            locfeature = m_pts.getVertex(featureIndex);
            featurePointNorm[i] = m_pts.getVertexNormal(featureIndex);
            centroidFeature.add(locfeature);

            featurePointVec[i] = locfeature;
        }

        centroidFeature.multScalar(1.0 / nofp);

        for (int i = 0; i < nofp; i++) {
            PdVector diff = PdVector.subNew(centroidFeature, featurePointVec[i]);
            helper_calculateCovarMatrix(diff);
            covMat.add(m_covMatVec);
        }
        if (nofp != 0) {
            covMat.multScalar(1 / (double) nofp);
        }
        return covMat;
    }

    // **************************************************
    // ****************** Corner point position update 2.3.1 *
    // **************************************************
    public PdVector m2_3_1_cornerPtPosUpdate(PgPointSet pts, PiVector omega, int vertInd) {

        PdMatrix coVarSum = new PdMatrix(3, 3);
        PdVector coVarVecMult = new PdVector(3);
        PdVector vertex = pts.getVertex(vertInd);

        int non = omega.getSize();
        for (int j = 0; j < non; j++) {
            int nInd = omega.getEntry(j);
            PdVector locVert = pts.getVertex(nInd);
            PdVector locOut = new PdVector(3);
            PdVector.subNew(vertex, locVert);
            PdVector neighVertNormal = pts.getVertexNormal(nInd);
            helper_calculateCovarMatrix(neighVertNormal);

            coVarSum.add(m_covMatVec);
            m_covMatVec.leftMultMatrix(locOut, locVert);
            coVarVecMult.add(locOut);
        } // end j iteration

        // Inverted in place; the sum is used only to solve for the point.
        coVarSum.invert();

        PdVector updatedVert = new PdVector(3);

        coVarSum.leftMultMatrix(updatedVert, coVarVecMult);

        return updatedVert;
    }

    /**
     * The first term holds the point on the plane through the vertex with normal planeNormal. Each
     * neighbour then adds its position and its normal with their planeNormal components removed,
     * and the least-squares solve is as in the corner update.
     */
    public PdVector m2_3_2_edgePtPosUpdate(PgPointSet pts, PiVector omega, int vertInd, PdVector planeNormal) {

        PdMatrix coVarSum = new PdMatrix(3, 3);
        helper_calculateCovarMatrix(planeNormal);
        coVarSum.add(m_covMatVec);
        PdVector coVarVecMult = new PdVector(3);

        PdVector vertex = pts.getVertex(vertInd);

        PdVector locOutp = new PdVector(3);
        m_covMatVec.leftMultMatrix(locOutp, vertex);
        coVarVecMult.add(locOutp);

        int non = omega.getSize();
        for (int j = 0; j < non; j++) {
            int nInd = omega.getEntry(j);
            PdVector locVert = pts.getVertex(nInd);
            PdVector locOut = new PdVector(3);
            PdVector diffVert = PdVector.subNew(locVert, vertex);
            double locProjVert = PdVector.dot(planeNormal, diffVert);
            PdVector newLocProjVec = PdVector.copyNew(planeNormal);
            newLocProjVec.multScalar(locProjVert);
            // p - (n.(p - v)) n moves the neighbour onto the plane through the vertex along
            // planeNormal.
            PdVector projectedVert = PdVector.subNew(locVert, newLocProjVec);

            PdVector neighVertNormal = pts.getVertexNormal(nInd);
            PdVector locVertNormVec = new PdVector(3);
            locVertNormVec.multScalar(planeNormal, PdVector.dot(planeNormal, neighVertNormal));
            // Removes the planeNormal component of the neighbour normal.
            PdVector projectedNormal = PdVector.subNew(neighVertNormal, locVertNormVec);

            helper_calculateCovarMatrix(projectedNormal);

            coVarSum.add(m_covMatVec);
            m_covMatVec.leftMultMatrix(locOut, projectedVert);
            coVarVecMult.add(locOut);
        } // end j iteration

        coVarSum.invert();

        PdVector updatedVert = new PdVector(3);

        coVarSum.leftMultMatrix(updatedVert, coVarVecMult);

        return updatedVert;

    }

    /**
     * Returns the centre normal scaled by a weighted mean of the signed offsets n.(p_j - v). Each
     * weight is exp(-8|n - n_j|^2/r^2) times exp(-4|p_j - v|^2/r^2). With r = 0.04, a neighbour
     * 0.02 away gets a distance weight of exp(-1), about 0.37.
     */
    public PdVector m2_3_3_planarPtPosUpdate(PgPointSet pts, double radius, PiVector omega, int vertInd) {

        double weightSum = 0, weightTotal = 0;
        PdVector vertex = pts.getVertex(vertInd);
        // Cloned so the scaling below does not alter the stored normal.
        PdVector centerVertNormal = (PdVector) pts.getVertexNormal(vertInd).clone();

        int non = omega.getSize();

        for (int j = 0; j < non; j++) {

            int nInd = omega.getEntry(j);
            PdVector locVert = pts.getVertex(nInd);
            PdVector diffVert = PdVector.subNew(locVert, vertex);
            PdVector neighVertNormal = pts.getVertexNormal(nInd);
            PdVector angleDiff = PdVector.subNew(centerVertNormal, neighVertNormal);
            double angleNormPlane = PdVector.dot(centerVertNormal, diffVert);

            double weightAngle = Math.exp(-angleDiff.sqrLength() * (8) / ((radius * radius)));
            double weightDist = Math.exp(-1 * diffVert.sqrLength() * 4 / ((radius * radius)));

            weightSum += angleNormPlane * weightDist * weightAngle;
            weightTotal += weightDist * weightAngle;
        } // end j iteration
        // An empty neighbour list gives 0/0, a NaN; the caller's epsilon comparison is then false
        // and the vertex stays put.
        double weighFac = weightSum / weightTotal;

        centerVertNormal.multScalar(weighFac);

        return centerVertNormal;

    }

    // **************************************************
    // ****************** Calculate Covariance Matrix VNVT
    // **************************************************
    public void helper_calculateCovarMatrix(PdVector vec) {

        int size = vec.getSize();
        if (m_covMatVec == null)
            m_covMatVec = new PdMatrix(size, size);

        if (m_covMatVec.getNumCols() != size || m_covMatVec.getNumRows() != size)
            m_covMatVec.setSize(size);

        for (int k = 0; k < size; k++) {

            for (int m = 0; m < size; m++) {

                m_covMatVec.m_data[k][m] = vec.m_data[k] * vec.m_data[m];

            }
        }
    }
    // **************************************************
    // ****************** KNN distance checker **********
    // **************************************************
    public double helper_averageKNNDistance() {
        // Needs m_pts and m_kdtree from setUp.
        double dist = 0.0;
        int k = m_numKnn.getValue();
        int nov = m_pts.getNumVertices();
        int num = 0;
        for (int i = 0; i < nov; i++) {
            int neighbourhOmega[] = m_kdtree.getNearestNeighbors(i, k, -1, false).m_data;
            num += neighbourhOmega.length;
            for (int j : neighbourhOmega)
                dist += PdVector.dist(m_pts.getVertex(i), m_pts.getVertex(j));
        }

        // The mean over every vertex of its distance to k neighbours, or to all points for k = 0.
        // For example, 1000 vertices, k = 12 and a summed distance of 240 give 0.02.
        if (num > 0)
            dist = dist / num;
        return dist;
    }

    /**
     * Each known widget only logs its new value, which takes effect on the next denoising run.
     * Other events go to the project superclass.
     */
    public boolean update(Object event) {
        if (event == m_tau) {
            System.out.println(" Current Value of BEO Threshold: " + m_tau.getValue());
            return true;
        } else if (event == m_numIteration) {
            System.out.println(" Number of iterations : " + m_numIteration.getValue());
            return true;
        } else if (event == m_rho) {
            System.out.println(" Neighbourhood LBP Threshold : " + m_rho.getValue());
            return true;
        } else if (event == m_epsilon) {
            System.out.println(" Deviation Constraint : " + m_epsilon.getValue());
            return true;
        } else if (event == m_d) {
            System.out.println(" Normal denoising damping factor: " + m_d.getValue());
            return true;
        } else if (event == m_numKnn) {
            System.out.println(" Number of nearest neighbours: " + m_numKnn.getValue());
            // Only m_radius is recomputed here; epsilon keeps its value until setUp runs again.
            m_radius = helper_averageKNNDistance();
            return true;
        } else if (event == m_alpha) {
            System.out.println(" Vertex repositioning step size: " + m_alpha.getValue());
            return true;
        }

        return super.update(event);
    }

    /**
     * Shows each vertex's normal dot product with vertex 0's normal as a field. The printed value
     * is the mean distance of the vertices from the origin, and it relies on m_nov from setUp.
     */
    public void cosmetics_colorVertexBasedOn() {
        PdVector baseNormal = m_pts.getVertexNormal(0);

        PdVector angleDiff = new PdVector(m_nov);
        double l2Norm = 0;
        for (int i = 0; i < m_nov; i++) {
            angleDiff.m_data[i] = PdVector.dot(baseNormal, m_pts.getVertexNormal(i));
            l2Norm += m_pts.getVertex(i).length();

        }
        cosmetics_vecFieldVisCons(m_pts, angleDiff, "angleDiff");
        System.out.println("L2-Norm: " + (l2Norm / m_nov));
    }

    /**
     * Attaches a field holding one scalar per vertex; vec needs at least as many entries as the
     * point set has vertices.
     */
    public void cosmetics_vecFieldVisCons(PgPointSet pts, PdVector vec, String name) {
        PgVectorField vf = new PgVectorField(1);
        int nov = pts.getNumVertices();
        vf.setBasedOn(0);
        pts.addVectorField(vf);
        vf.setName(name);

        vf.setGeometry(pts);
        vf.setNumVectors(nov);

        for (int k = 0; k < nov; k++)
            vf.setVector(k, vec.m_data[k]);

        pts.update(pts);

    }

    /**
     * Takes effect only until the next setUp, which sets the flag back to true.
     */
    public void setKdTreeOnce(boolean bool) {
        m_kdtreeOnce = bool;
        if (bool)
            System.out.println(" Process kdtree and queries once.");
        else
            System.out.println(" Process kdtree and queries in each iteration.");
    }

    public void load(String filepath) {
        // m_defFileName is static and the default constructor puts the code base in front of it,
        // so a file of the code base becomes the model of later instances, kept relative to it.
        String codeBase = PsConfig.getCodeBase();
        if (codeBase != null && filepath.startsWith(codeBase))
            m_defFileName = filepath.substring(codeBase.length());
        // As in start, the geometry is added only for the three listed types, and setUp rebuilds
        // the kd-tree and radius afterwards.
        m_import.load(filepath);
        if ((m_import.getGeometry() instanceof PgElementSet) || (m_import.getGeometry() instanceof PgPointSet)
                || (m_import.getGeometry() instanceof PgPolygonSet)) {
            addGeometry(m_import.getGeometry());
            fitDisplays();
        }

        setUp();
    }
}
