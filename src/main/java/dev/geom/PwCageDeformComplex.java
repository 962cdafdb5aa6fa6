package dev.geom;

import java.awt.Color;

import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.number.PuComplex;
import jv.project.PgGeometry;
import jv.vecmath.PcMatrix;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

import jvx.project.PjWorkshop;

/**
 * Transform a geometry using cage deformation and Complex Barycentric Coordinates.
 * To implement your own deformation, please alter the function {@link #update(Object)}.
 */
public class PwCageDeformComplex extends PjWorkshop {

    protected PgPolygon m_cage;

    protected PgPolygon[] m_vcages;

    /**
     * NUM_CAGES bounds every loop over m_pointSets, m_vcages and m_sampledCages, and also indexes
     * m_deformModes and m_deformedCageColors. Those two arrays have three entries each, so
     * NUM_CAGES must not exceed 3.
     */
    public static final int NUM_CAGES = 1;

    public static final int DEFORM_NORMAL = 0;
    public static final int DEFORM_SZEGOE = 1;
    public static final int DEFORM_SZEGOE_QUADMOD = 2;

    //Put any kind of definition here to select how the cages should be deformed
    protected int[] m_deformModes = { DEFORM_NORMAL, DEFORM_SZEGOE, DEFORM_SZEGOE_QUADMOD };

    protected Color[] m_deformedCageColors = { Color.blue, Color.green, Color.red };

    protected PgPointSet[] m_pointSets;

    protected PgPolygon[] m_sampledCages;

    protected PgPolygon m_sampledMasterCage;

    protected PcMatrix m_cageVertices;

    protected PcMatrix m_geomVertices;

    protected PcMatrix m_vertexWeights;

    protected PcMatrix m_sampledPoints;

    protected PcMatrix m_sampledPointWeights;

    /**
     * Stays false until computeComplexCoordinates has run. While false, update only mirrors the
     * cage into the virtual cages and leaves the geometry untouched.
     */
    protected boolean m_hasCoordinates;

    public static final boolean DEBUG_WEIGHTS = false;

    public PwCageDeformComplex() {
        super("Deformation using a cage");
        m_hasCoordinates = false;
        m_vertexWeights = new PcMatrix(0);
        m_cageVertices = new PcMatrix(0);
        m_geomVertices = new PcMatrix(0);

        m_pointSets = new PgPointSet[NUM_CAGES];
        m_vcages = new PgPolygon[NUM_CAGES];

        // init runs here only for this exact class; a subclass constructor is expected to call
        // init itself.
        if (getClass() == PwCageDeformComplex.class)
            init();
    }

    /**
     * Initialize default parameters for cage.
     */
    @Override
    public void init() {
        super.init();
    }

    /**
     * Set the given geometry which shall be moved.
     */
    @Override
    public void setGeometry(PgGeometry geom) {
        super.setGeometry(geom);
        m_geom = geom;
        // Slot 0 is the given geometry itself, not a copy, so deforming it edits the user's
        // geometry. The geometry must be a PgPointSet or this cast throws.
        m_pointSets[0] = (PgPointSet) geom;

        for (int i = 1; i < NUM_CAGES; i++) {
            //Copy all geoms except the first to have the same geometry in every window
            m_pointSets[i] = (PgPointSet) geom.clone();
            m_pointSets[i].setTransparency(0.8);
            m_pointSets[i].showTransparency(true);
            m_display.addGeometry(m_pointSets[i]);
        }

        m_sampledCages = new PgPolygon[NUM_CAGES];

        // Create a new deformation cage.
        m_cage = new PgPolygon(m_pointSets[0].getDimOfVertices());
        m_cage.setName("Deformation Cage");

        computeCage(m_cage, m_pointSets[0]);
        // Cage edits reach update with the cage as the event; that is the only event that triggers
        // the deformation.
        m_cage.addUpdateListener(this);
        m_display.addGeometry(m_cage);
        m_display.selectGeometry(m_cage);

        for (int i = 0; i < NUM_CAGES; i++) {
            m_vcages[i] = (PgPolygon) m_cage.clone();
            m_vcages[i].setName("Virtual Cage #" + i);
            m_vcages[i].setGlobalEdgeColor(m_deformedCageColors[i]);
            if (i >= 1) {
                m_vcages[i].setTransparency(0.7);
                m_vcages[i].showTransparency(true);
            }
            m_display.addGeometry(m_vcages[i]);
        }
    }

    /**
     * Fills m_vertexWeights with w_j(z_i) for every geometry vertex i and cage vertex j, then
     * applies the current cage once.
     */
    protected void computeComplexCoordinates() {
        m_geomVertices.setSize(m_pointSets[0].getNumVertices(), 1);
        m_vertexWeights.setSize(m_pointSets[0].getNumVertices(), m_cage.getNumVertices());
        m_cageVertices.setSize(m_cage.getNumVertices(), 1);

        geom2vector(m_pointSets[0], m_geomVertices);
        // Reads from m_cage because update leaves m_cageVertices holding the last virtual cage's
        // coordinates.
        geom2vector(m_cage, m_cageVertices);

        for (int i = 0; i < m_pointSets[0].getNumVertices(); i++) {
            for (int j = 0; j < m_cage.getNumVertices(); j++) {
                m_vertexWeights.m_data[i][j] = new PuComplex(0.0); //init with zero
            }
        }

        PuComplex B_j = new PuComplex(); //= b_j
        PuComplex B_jm1 = new PuComplex(); //b_{j-1}
        PuComplex B_jp1 = new PuComplex(); //b_{j+1}

        PuComplex A_j = new PuComplex(); //l_j
        PuComplex A_jp1 = new PuComplex(); //l_{j+1}
        PuComplex x = new PuComplex();
        PuComplex y = new PuComplex();

        final PuComplex TWO_PI_I = new PuComplex(0.0, 2 * Math.PI);

        //Set up Matrix of weights beta_{jk}, i.e. w_j(z_i)
        for (int i = 0; i < m_pointSets[0].getNumVertices(); i++) {

            PuComplex z = m_geomVertices.m_data[i][0];
            for (int j = 0; j < m_cage.getNumVertices(); j++) {

                //computing b_j
                final int jm1 = (m_cage.getNumVertices() + j - 1) % m_cage.getNumVertices();
                final int jp1 = (j + 1) % m_cage.getNumVertices();
                B_j.copy(m_cageVertices.m_data[j][0]);
                B_j.sub(z);

                B_jm1.copy(m_cageVertices.m_data[jm1][0]);
                B_jm1.sub(z);

                B_jp1.copy(m_cageVertices.m_data[jp1][0]);
                B_jp1.sub(z);

                //computing l_j
                A_j.copy(m_cageVertices.m_data[j][0]);
                A_j.sub(m_cageVertices.m_data[jm1][0]);

                A_jp1.copy(m_cageVertices.m_data[jp1][0]);
                A_jp1.sub(m_cageVertices.m_data[j][0]);

                // The interior formula divides by B_j and B_jm1, so z must not coincide with a
                // cage vertex.
                weight_zInInterior(B_j, B_jm1, B_jp1, A_j, A_jp1, x, y);

                //divide complex value x by 2*pi*i
                x.div(TWO_PI_I);

                //x now contains the complex barycentric coordinate w_j(z_i)
                m_vertexWeights.m_data[i][j].copy(x);
            }

        }

        // The flag and the boundary samples must exist before update, which deforms only when the
        // flag is set and reads m_sampledPoints and m_sampledCages.
        m_hasCoordinates = true;
        computeBoundaryValues();

        update(m_cage);
    }

    /**
     * Samples the boundary of the cage and computes the complex weights of the
     * sample points using the limit formulas for points on edges and vertices.
     * Also (re)creates the displayed sampled cages.
     */
    protected void computeBoundaryValues() {
        geom2vector(m_cage, m_cageVertices);
        // Sample i = 10*j + k lies on edge j -> j+1 at parameter t = k/10. k = 0 is cage vertex j
        // itself, so 4 vertices give 40 samples.
        final int samplesPerEdge = 10;
        final int numVertices = m_cage.getNumVertices();
        final int numSamples = numVertices * samplesPerEdge;

        //Computing the Barycentric Coordinates for each point on the boundary of the cage (sampling the cage)
        m_sampledPoints = new PcMatrix(numSamples, 1);
        double[][] weights = sampleCage(m_cageVertices, samplesPerEdge, /*and fill the points to: */
        m_sampledPoints);

        m_sampledPointWeights = new PcMatrix(numSamples, numVertices);

        PuComplex B_j = new PuComplex(); //= b_j
        PuComplex B_jm1 = new PuComplex(); //b_{j-1}
        PuComplex B_jp1 = new PuComplex(); //b_{j+1}

        PuComplex A_j = new PuComplex(); //l_j
        PuComplex A_jp1 = new PuComplex(); //l_{j+1}
        PuComplex x = new PuComplex();
        PuComplex y = new PuComplex();

        final PuComplex TWO_PI_I = new PuComplex(0.0, 2 * Math.PI);

        //Set up Matrix of weights beta_{jk}, i.e. w_j(z_i)
        for (int i = 0; i < numSamples; i++) {

            PuComplex z = m_sampledPoints.m_data[i][0];
            // The boundary limit formulas depend only on the edge vectors and t, not on z.
            double t = weights[i % samplesPerEdge][/* just the position linear */1];
            for (int j = 0; j < numVertices; j++) {

                final int jm1 = (numVertices + j - 1) % numVertices;
                final int jp1 = (j + 1) % numVertices;

                //computing l_j
                A_j.copy(m_cageVertices.m_data[j][0]);
                A_j.sub(m_cageVertices.m_data[jm1][0]);

                A_jp1.copy(m_cageVertices.m_data[jp1][0]);
                A_jp1.sub(m_cageVertices.m_data[j][0]);

                final int thisVert = j * samplesPerEdge;
                final int nextVert = (j + 1) * samplesPerEdge;
                final int prevVert = (j - 1) * samplesPerEdge;
                // Picks the limit formula by where sample i sits relative to vertex j. The second
                // clause wraps edge (n-1) -> 0: with 4 vertices and j = 0, samples 31..39 give i -
                // 40 in -9..-1. Inequalities are strict, so vertex samples never fall into the
                // edge cases.
                if ((i > prevVert && i < thisVert) || (i - numSamples > prevVert && i - numSamples < thisVert)) {
                    weightLim_zOnEdgeJm1_J(A_j, A_jp1, x, y, t);
                } else if (i > thisVert && i < nextVert) {
                    weightLim_zOnEdgeJ_Jp1(A_j, A_jp1, x, y, t);
                } else if (i == PuMath.modulo(prevVert, numSamples)) {
                    weightLim_zOnVertexJm1(A_j, A_jp1, x, y);
                } else if (i == thisVert) {
                    weightLim_zOnVertexJ(A_j, A_jp1, x);
                } else if (i == PuMath.modulo(nextVert, numSamples)) {
                    weightLim_zOnVertexJp1(A_j, A_jp1, x, y);
                } else {
                    //computing b_j
                    B_j.copy(m_cageVertices.m_data[j][0]);
                    B_j.sub(z);

                    B_jm1.copy(m_cageVertices.m_data[jm1][0]);
                    B_jm1.sub(z);

                    B_jp1.copy(m_cageVertices.m_data[jp1][0]);
                    B_jp1.sub(z);
                    weight_zInInterior(B_j, B_jm1, B_jp1, A_j, A_jp1, x, y);
                }

                //divide complex value x by 2*pi*i
                x.div(TWO_PI_I);

                //x now contains the complex barycentric coordinate w_j(z_i)
                m_sampledPointWeights.m_data[i][j] = new PuComplex();
                m_sampledPointWeights.m_data[i][j].copy(x);
            }
        }

        // Overwrites the raw samples with their images under the current cage, via the weights
        // just computed.
        m_sampledPoints.mult(m_sampledPointWeights, m_cageVertices);

        //displaying the sampled cage
        for (int j = 0; j < NUM_CAGES; j++) {
            // Each new computation removes the previous display copy first, so repeated runs do
            // not stack polygons.
            if (m_sampledCages[j] == null) {
                m_sampledCages[j] = new PgPolygon(2);
            } else {
                //delete the old one
                m_display.removeGeometry(m_sampledCages[j]);
                m_sampledCages[j] = new PgPolygon(2);
            }

            m_sampledCages[j].setName("Sampled Cage (deformed by vcage #" + j + ")");
            for (int i = 0; i < numSamples; i++) {
                m_sampledCages[j].addVertex(new PdVector(m_sampledPoints.m_data[i][0].re, m_sampledPoints.m_data[i][0].im));
            }

            PgVectorField vf = new PgVectorField(2,/* mode */0);
            vf.setGeometry(m_sampledCages[j]);
            m_sampledCages[j].addVectorField(vf);

            m_sampledCages[j].setClosed(true);
            m_sampledCages[j].setGlobalEdgeColor(m_deformedCageColors[j]);
            // Only cage 0 shows vectors, and update fills vectors only for i == 0.
            if (j == 0) {
                m_sampledCages[j].showVectorFields(true);
            }
            m_sampledCages[j].setGlobalVectorColor(m_deformedCageColors[j]);
            m_sampledCages[j].showVertices(false);
            m_sampledCages[j].setTransparency(0.7);
            m_sampledCages[j].showTransparency(true);
            m_display.addGeometry(m_sampledCages[j]);
        }

        if (m_sampledMasterCage == null) {
            m_sampledMasterCage = new PgPolygon(2);
        } else {
            //delete the old one
            m_display.removeGeometry(m_sampledMasterCage);
            m_sampledMasterCage = new PgPolygon(2);
        }
        m_sampledMasterCage.setName("Deformation Cage, sampled");

        // Refills m_sampledPoints with the plain undeformed boundary samples for the master cage.
        // The sampled cages above were built from the weighted points before this.
        sampleCage(m_cageVertices, samplesPerEdge, /*and fill the points to: */
        m_sampledPoints);

        for (int i = 0; i < numSamples; i++) {
            m_sampledMasterCage.addVertex(new PdVector(m_sampledPoints.m_data[i][0].re, m_sampledPoints.m_data[i][0].im));
        }

        m_sampledMasterCage.setClosed(true);
        m_sampledMasterCage.showVertices(false);

        m_display.addGeometry(m_sampledMasterCage);

    }

    /**
     * Deformation!!!
     * Update the coordinates of the geometry dependung on the changes made on the cage
     */
    @Override
    public boolean update(Object event) {
        if (event != m_cage) {
            return super.update(event);
        }

        // Before coordinates exist, the virtual cages just follow the cage.
        if (!m_hasCoordinates) { //Just copy the unchanged cage
            for (int i = 0; i < NUM_CAGES; i++) {
                for (int j = 0; j < m_cage.getNumVertices(); j++) {
                    m_vcages[i].setVertex(j, m_cage.getVertex(j));
                }
                m_vcages[i].update(null);
            }
        } else {
            // m_sampledPoints is non-null only after computeBoundaryValues has run. The sampling
            // count 10 must match samplesPerEdge there.
            if (m_sampledPoints != null) {
                geom2vector(m_cage, m_cageVertices);
                sampleCage(m_cageVertices, /*samples per edge*/
                10, m_sampledPoints);
                vector2geom(m_sampledPoints, m_sampledMasterCage);
                m_sampledMasterCage.update(null);
            }

            //Set up the virtual cages; here they are only translated copies of the cage
            for (int i = 0; i < NUM_CAGES; i++) {

                int deformMode = m_deformModes[i];
                if (deformMode == DEFORM_NORMAL) {
                    for (int j = 0; j < m_cage.getNumVertices(); j++) {
                        m_vcages[i].setVertex(j, m_cage.getVertex(j));
                    }
                } else if (deformMode == DEFORM_SZEGOE) {
                    // Shifts this virtual cage by (20, 4) relative to the cage.
                    final PdVector offset = new PdVector(2 * 2 * 5, 4);
                    for (int j = 0; j < m_cage.getNumVertices(); j++) {
                        m_vcages[i].setVertex(j, m_cage.getVertex(j));
                        m_vcages[i].getVertex(j).add(offset);
                    }
                } else if (deformMode == DEFORM_SZEGOE_QUADMOD) {
                    // Shifts this virtual cage by (-10, -14).
                    final PdVector offset = new PdVector(-2 * 5, -14);
                    for (int j = 0; j < m_cage.getNumVertices(); j++) {
                        m_vcages[i].setVertex(j, m_cage.getVertex(j));
                        m_vcages[i].getVertex(j).add(offset);
                    }
                }
                m_vcages[i].update(null);
            }

            for (int i = 0; i < NUM_CAGES; i++) {
                //The actual deformation of the input pointset as linear combination of the weights
                geom2vector(m_vcages[i], m_cageVertices);
                // New position of vertex i is the sum over j of w_j(z_i) times virtual cage vertex
                // j.
                m_geomVertices.mult(m_vertexWeights, m_cageVertices);
                vector2geom(m_geomVertices, m_pointSets[i]);
                m_pointSets[i].update(null);
                if (m_sampledPoints != null) {
                    m_sampledPoints.mult(m_sampledPointWeights, m_cageVertices);
                    vector2geom(m_sampledPoints, m_sampledCages[i]);
                    m_sampledCages[i].update(null);
                    if (i == 0) {
                        // Each vector is set from the undeformed master sample and the matching
                        // deformed sample. Both polygons have 10 samples per cage vertex, so
                        // indices line up.
                        for (int j = 0; j < m_sampledCages[i].getNumVertices(); j++) {
                            m_sampledCages[i].getVectorField(0).getVector(j).sub(m_sampledMasterCage.getVertex(j),
                                    m_sampledCages[i].getVertex(j));
                        }

                    }
                }
            }
        }
        return m_geom.update(m_geom);
    }

    /**
     * helper function
     * 
     * @param geom
     * @param matrix
     */
    void geom2vector(PgPointSet geom, PcMatrix matrix) {
        final int numVertices = geom.getNumVertices();

        for (int i = 0; i < numVertices; i++) {

            if (matrix.m_data[i][0] == null) {
                matrix.m_data[i][0] = new PuComplex();
            }
            matrix.m_data[i][0].re = geom.getVertex(i).m_data[0];
            matrix.m_data[i][0].im = geom.getVertex(i).m_data[1];
        }
    }

    /**
     * helper function
     * 
     * @param matrix
     * @param geom
     */
    void vector2geom(PcMatrix matrix, PgPointSet geom) {
        final int numVertices = geom.getNumVertices();

        for (int i = 0; i < numVertices; i++) {
            geom.getVertex(i).m_data[0] = matrix.m_data[i][0].re;
            geom.getVertex(i).m_data[1] = matrix.m_data[i][0].im;
        }
    }

    /**
     * Computes a regular polygon around the objects of the given geometry
     * creating the desired deformation cage.
     * 
     * @param targetCage
     *            the geometry on which the cage will be constructed
     * @param geom
     *            the geometry around which the cage will be computed
     */
    protected void computeCage(PgPolygon targetCage, PgPointSet geom) {
        // Example: a 10 x 4 box gives diameters 10 and 4, so the square gets radius max(11, 4.4) =
        // 11.
        PdVector[] bb = geom.getAmbientBounds();
        bb[0].sub(bb[1]);
        double xdiam = Math.abs(bb[0].getEntry(0));
        double ydiam = Math.abs(bb[0].getEntry(1));
        double xoffset = 0.1 * xdiam;
        double yoffset = 0.1 * ydiam;
        targetCage.computeCircle(4, Math.max(xdiam + xoffset, ydiam + yoffset));
        targetCage.showVertices(true);

        PdVector center = geom.getCenterOfBndBox();
        PdMatrix rot = new PdMatrix(2);
        double angle = 0.25 * Math.PI;
        rot.setEntry(0, 0, Math.cos(angle));
        rot.setEntry(1, 0, Math.sin(angle));
        rot.setEntry(0, 1, -Math.sin(angle));
        rot.setEntry(1, 1, Math.cos(angle));

        // Rotation by 45 degrees comes before the translation, so the square is turned about the
        // origin and only then moved to the box center.
        for (int i = 0; i < targetCage.getNumVertices(); i++) {
            targetCage.getVertex(i).leftMultMatrix(rot);
            targetCage.getVertex(i).add(center);
        }
    }

    /**
     * 
     * @param cage
     * @param samplePoints
     *            the number of sample points
     * @param sampledCage
     * 
     * @return the barycentric coordinates of the computed sample points
     *         cordinates for the vertex at position i go to dim_i;
     *         i.e. {dim_1...dim_n} = {w[i][1]...w[i][n]}
     */
    private double[][] sampleCage(PcMatrix cage, int samplePoints, PcMatrix sampledCage) {
        //First, compute the barycentric coordinates of each sample point
        //w_i for <- j..j+1
        double[][] weights = new double[samplePoints][2];
        // With 10 samples, sample k gets weights (1 - k/10, k/10). t never reaches 1, so the next
        // vertex appears only as sample 0 of the next edge.
        for (int i = 0; i < samplePoints; i++) {
            final double t = i / 10.0;
            //  all weights ( = coefficients) most add up to 1
            weights[i][1] = t;
            weights[i][0] = 1.0 - t;
        }

        //Now compute all the interpolated Points using the barycentric coordinates weight_{i j}
        final int numVertices = cage.getISize();
        for (int i = 0; i < numVertices; i++) { //along each edge
            for (int j = 0; j < samplePoints; j++) { //take the sample points
                //The baryzentric interpolated vertex on the grid coordinates
                final int idx = i * samplePoints + j;
                sampledCage.m_data[idx][0] = PuComplex.blend(weights[j][0], cage.m_data[i][0], weights[j][1],
                        cage.m_data[(i + 1) % numVertices][0]);
            }
        }

        return weights;
    }

    /**
     * Result in x: B_jp1/A_jp1 * logPB(B_jp1/B_j) - B_jm1/A_j * logPB(B_j/B_jm1). The caller
     * divides by 2*pi*i, and y is scratch.
     */
    private void weight_zInInterior(PuComplex B_j, PuComplex B_jm1, PuComplex B_jp1, PuComplex A_j, PuComplex A_jp1,
            PuComplex x, PuComplex y) {

        x.copy(B_jp1);
        x.div(B_j);
        x.logPB();
        x.mult(B_jp1);
        x.div(A_jp1);

        y.copy(B_j);
        y.div(B_jm1);
        y.logPB();
        y.mult(B_jm1);
        y.div(A_j);

        x.sub(y); // = weights[i]
    }

    /**
     * Result in x: -(1 + A_jp1/A_j) * logPB(1 + A_j/A_jp1).
     */
    private void weightLim_zOnVertexJp1(PuComplex A_j, PuComplex A_jp1, PuComplex x, PuComplex y) {
        x.copy(A_j);
        x.div(A_jp1);
        x.add(1.0);
        x.logPB();

        y.copy(A_jp1);
        y.div(A_j);
        y.add(1.0);
        y.mult(x);

        x.copy(y);
        x.neg(); // = weights[i]
    }

    /**
     * Result in x: log(-A_jp1/A_j). Unlike the other cases, this uses log rather than logPB.
     */
    private void weightLim_zOnVertexJ(PuComplex A_j, PuComplex A_jp1, PuComplex x) {
        x.copy(A_jp1);
        x.div(A_j);
        x.neg();
        x.log();
    }

    /**
     * Result in x: (1 + A_j/A_jp1) * logPB(1 + A_jp1/A_j).
     */
    private void weightLim_zOnVertexJm1(PuComplex A_j, PuComplex A_jp1, PuComplex x, PuComplex y) {
        x.copy(A_j);
        x.div(A_jp1);
        x.add(1.0);

        y.copy(A_jp1);
        y.div(A_j);
        y.add(1.0);
        y.logPB();

        x.mult(y); // = weights[i]
    }

    /**
     * 
     * @see #weightLim_zOnEdgeJ_Jp1
     */
    private void weightLim_zOnEdgeJm1_J(PuComplex A_j, PuComplex A_jp1, PuComplex x, PuComplex y, double t) {
        x.copy(A_j);
        x.mult(1.0 - t);
        x.div(A_jp1);
        x.add(1.0);

        y.copy(A_jp1);
        y.div(A_j);
        y.div(1.0 - t);
        y.add(1.0);

        y.logPB();

        x.mult(y);

        y.set(Math.log((1 - t) / t), Math.PI);
        y.mult(t);

        x.add(y); // = weights[i]
    }

    /**
     * Result in x: (1-t)*(ln((1-t)/t) + pi*i) - (1 + t*A_jp1/A_j) * logPB(1 + A_j/(t*A_jp1)).
     * Needs 0 < t < 1, or the log or the division blows up.
     */
    private void weightLim_zOnEdgeJ_Jp1(PuComplex A_j, PuComplex A_jp1, PuComplex x, PuComplex y, double t) {
        x.copy(A_jp1);
        x.mult(t);
        x.div(A_j);
        x.add(1.0);

        y.copy(A_j);
        y.div(A_jp1);
        y.div(t);
        y.add(1.0);

        y.logPB();

        x.mult(y);

        y.set(Math.log((1 - t) / t), Math.PI);
        y.mult(1 - t);

        y.sub(x); //here is the min sign in the last fraction!
        x.copy(y); // = weights[i]
    }

    //needed in cancel and ok
    protected void resetVisibility() {

        m_display.removeGeometry(m_cage);
        m_display.removeGeometry(m_sampledMasterCage);

        for (int i = 0; i < NUM_CAGES; i++) {
            m_display.removeGeometry(m_vcages[i]);
        }

        for (int i = 0; i < NUM_CAGES; i++) {
            m_display.removeGeometry(m_sampledCages[i]);
        }

        // Starts at 1 because slot 0 is the user's own geometry, which stays displayed.
        for (int i = 1; i < NUM_CAGES; i++) {
            m_display.removeGeometry(m_pointSets[i]);
        }

    }

    /**
     * Finish workshop but reset the visibility of geomteries.
     * 
     */
    @Override
    public void ok() {
        resetVisibility();
        // Redraws the geometry after the helper polygons are removed.
        m_geom.update(m_geom);
        super.ok();
    }

    /**
     * Finish workshop but reset the visibility of geomteries.
     * 
     */
    @Override
    public void cancel() {
        resetVisibility();
        m_geom.update(m_geom);
        super.cancel();
    }

}
