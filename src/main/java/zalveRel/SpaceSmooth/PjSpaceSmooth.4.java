package zalveRel.SpaceSmooth;

import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.project.PjProject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgVertexStar;
import jvx.util.PuQueue;

/**
 * Project on the triangle mesh m_geomExp: neighbourhood averages of element normals and centroids,
 * and per-element gradient fields built from cotangent-weighted edges.
 */
public class PjSpaceSmooth extends PjProject implements ActionListener {
    protected PuInteger m_centerVert;
    protected PuDouble m_featureRadius;
    protected PuDouble m_multiPurpose;
    protected PiVector[] m_elements;
    protected PdVector[] m_vertices;
    protected PiVector m_elemperVert;
    protected int m_nov;
    protected PgElementSet m_geomExp;
    protected int m_noe;
    protected int m_noedge;
    int[] m_elemStatus;
    PdVector m_bilElem;
    PdMatrix m_leastSurfElem;
    PdVector m_avgElem;
    PdVector m_centroid;
    PdVector m_avgDistFacet;
    PdVector m_curvature;
    double m_normalVar;
    PdVector m_noiseAbs;
    PdVector[] m_gradFace;
    PdVector m_gradFaceMag;
    PdVector m_gradVertMag;
    /**
     * m_noe is still 0 when this initializer runs, because field initializers run before any
     * constructor body. Both arrays must be reallocated to m_noe entries before bilElem or avgElem
     * index them.
     */
    PdVector[] m_avgElemNormUp = PdVector.realloc(null, m_noe, 3);
    PdVector[] m_bilElemNormUp = PdVector.realloc(null, m_noe, 3);

    /**
     * Bilateral, area weighted average of the element normals within the given radius
     * of the start element's centroid.
     */
    public void bilElem(PgElementSet geom, int startElem, double radius) {

        // Elements are stamped with the start element instead of a flag, so the array never has to
        // be cleared between calls. The stamps persist and are shared with leastSquareSurf and
        // avgElem, so a second search from the same start skips everything the earlier one
        // stamped.
        if (m_elemStatus == null || m_elemStatus.length != m_noe) {
            m_elemStatus = new int[m_noe];
            for (int i = 0; i < m_noe; i++) {
                m_elemStatus[i] = -1;
            }
        }
        PuQueue queue = new PuQueue(100);
        queue.enqueue(startElem);
        m_elemStatus[startElem] = startElem;
        m_bilElem = new PdVector(3);
        // One slot per neighbour, so each element must have at most three neighbours (triangles
        // only).
        boolean[] elemInBall = new boolean[3];
        centroidElem(startElem);
        // centroidElem overwrites m_centroid on every call, so the start centroid is copied before
        // the loop moves on.
        PdVector centroidCentre = PdVector.copyNew(m_centroid);
        double totWeight = 0.0;
        // This is a reference to the start element's own normal, which only drives the normal
        // weight. The start element is never added to the sum.
        PdVector centNorm = m_bilElemNormUp[startElem];

        while (!queue.isEmpty()) {
            int elemInd = queue.extractFirst();
            PiVector neighElem = geom.getNeighbour(elemInd);

            int nSize = neighElem
                    .getSize();
            for (int i = 0; i < nSize; i++) {
                int nInd = neighElem.m_data[i];
                // Negative neighbour indices are skipped; they mark edges with no adjacent
                // element.
                if (nInd >= 0) {
                    centroidElem(nInd);
                    double dist = centroidCentre
                            .sqrDist(m_centroid);

                    // Squared distances are compared to avoid a square root. The distance is
                    // always measured from the start centroid, not from the element that was
                    // dequeued.
                    elemInBall[i] = (dist < radius * radius);
                    // This is a breadth-first search, so an element inside the radius counts only
                    // if it is reached through elements that are also inside it.
                    if (elemInBall[i] && m_elemStatus[nInd] != startElem) {
                        PdVector neighNorm = PdVector.copyNew(m_bilElemNormUp[nInd]);
                        double distVar = m_avgDistFacet.m_data[nInd];
                        PdVector normDiff = new PdVector(3);
                        normDiff.sub(centNorm, m_bilElemNormUp[nInd]);
                        // dist is already squared. With dist 0.04 and distVar 0.02 the weight is
                        // exp(-1), about 0.37. The normal weight falls off the same way with
                        // m_normalVar.
                        double distWeight = Math.exp(-dist / (2 * distVar));
                        double normWeight = Math.exp(-normDiff.sqrLength() / (2 * m_normalVar));
                        double area = geom.getAreaOfElement(nInd);
                        double locWeight = distWeight * normWeight * area;
                        neighNorm.multScalar(locWeight);
                        m_bilElem.add(neighNorm);
                        totWeight += (locWeight);
                        queue.enqueue(nInd);
                        m_elemStatus[nInd] = startElem;

                    }
                }
            }
        }
        // If no neighbour lies inside the ball, m_bilElem stays the zero vector.
        if (!(totWeight == 0)) {
            m_bilElem.multScalar(1 / totWeight);
        }
    }

    /**
     * Covariance matrix of the element centroids within the given radius of the start element.
     */
    public void leastSquareSurf(PgElementSet geom, int startElem, double radius) {
        if (m_elemStatus == null || m_elemStatus.length != m_noe) {
            m_elemStatus = new int[m_noe];
            for (int i = 0; i < m_noe; i++) {
                m_elemStatus[i] = -1;
            }
        }
        PuQueue queue = new PuQueue(100);
        queue.enqueue(startElem);
        m_elemStatus[startElem] = startElem;
        m_leastSurfElem = new PdMatrix(3, 3);
        boolean[] elemInBall = new boolean[3];
        centroidElem(startElem);
        PdVector centroidCentre = PdVector.copyNew(m_centroid);
        PdVector avgCentroid = new PdVector(3);
        int count = 0;
        // Holds at most m_noe/4 indices, and the start element takes one of them. A larger ball
        // throws ArrayIndexOutOfBoundsException, and fewer than 4 elements makes even slot 0 fail.
        PiVector elemWithinDisk = new PiVector(m_noe / 4);
        // -1 is the end marker that the covariance loop stops at.
        elemWithinDisk.setConstant(-1);
        elemWithinDisk.m_data[count] = startElem;
        avgCentroid.add(centroidCentre);
        while (!queue.isEmpty()) {
            int elemInd = queue.extractFirst();
            PiVector neighElem = geom.getNeighbour(elemInd);

            int nSize = neighElem
                    .getSize();
            for (int i = 0; i < nSize; i++) {
                int nInd = neighElem.m_data[i];
                if (nInd >= 0) {
                    centroidElem(nInd);
                    PdVector loc = PdVector.copyNew(m_centroid);
                    double dist = centroidCentre.sqrDist(loc);

                    elemInBall[i] = (dist < radius * radius);
                    if (elemInBall[i] && m_elemStatus[nInd] != startElem) {
                        avgCentroid.add(loc);
                        count++;
                        elemWithinDisk.m_data[count] = nInd;
                        queue.enqueue(nInd);
                        m_elemStatus[nInd] = startElem;
                    }
                }
            }
        }
        if (!(count == 0)) {
            // The start centroid was added before the loop, so count + 1 centroids are averaged.
            // With count 0 the sum already equals the start centroid.
            avgCentroid.multScalar(1.0 / (count + 1));
        }

        int vCount = 0;
        for (int i = 0; i < m_noe / 4; i++) {
            int index = elemWithinDisk.m_data[i];
            if (index == -1) {
                break;
            } else {
                centroidElem(index);
                // diff * diff^T, a 3x3 outer product of the centroid offset.
                PdMatrix locMat1 = new PdMatrix(3, 1);
                PdVector diff = PdVector.subNew(m_centroid, avgCentroid);
                for (int j = 0; j < 3; j++) {
                    locMat1.m_data[j][0] = diff.m_data[j];
                }
                PdMatrix locMat2 = new PdMatrix(1, 3);
                for (int j = 0; j < 3; j++) {
                    locMat2.m_data[0][j] = locMat1.m_data[j][0];
                }
                PdMatrix locMat = new PdMatrix(3, 3);
                locMat.mult(locMat1, locMat2);
                m_leastSurfElem.add(locMat);
                vCount++;
            }
        }
        // vCount is at least 1 because slot 0 holds the start element. The sum is divided by N,
        // not N - 1, and a single element gives the zero matrix.
        m_leastSurfElem.multScalar(1.0 / vCount);
    }

    /**
     * Area weighted average of the element normals within the given radius of the start element.
     */
    public void avgElem(PgElementSet geom, int startElem, double radius) {
        if (m_elemStatus == null || m_elemStatus.length != m_noe) {
            m_elemStatus = new int[m_noe];
            for (int i = 0; i < m_noe; i++) {
                m_elemStatus[i] = -1;
            }
        }
        PuQueue queue = new PuQueue(100);
        queue.enqueue(startElem);
        m_elemStatus[startElem] = startElem;
        // The existing vector is reused, so callers holding m_avgElem see it change.
        if (m_avgElem == null) {
            m_avgElem = PdVector.copyNew(m_avgElemNormUp[startElem]);
        } else {
            m_avgElem.copy(m_avgElemNormUp[startElem]);
        }
        boolean[] elemInBall = new boolean[3];
        centroidElem(startElem);
        PdVector centroidCentre = PdVector.copyNew(m_centroid);
        // Unlike bilElem, the start element's normal is included, weighted by its own area.
        double totArea = geom.getAreaOfElement(startElem);
        m_avgElem.multScalar(totArea);
        while (!queue.isEmpty()) {
            int elemInd = queue.extractFirst();
            PiVector neighElem = geom.getNeighbour(elemInd);

            int nSize = neighElem
                    .getSize();
            for (int i = 0; i < nSize; i++) {
                int nInd = neighElem.m_data[i];
                if (nInd >= 0) {
                    centroidElem(nInd);
                    elemInBall[i] = (centroidCentre
                            .sqrDist(m_centroid) < radius * radius);
                    if (elemInBall[i] && m_elemStatus[nInd] != startElem) {
                        PdVector locMat = PdVector.copyNew(m_avgElemNormUp[nInd]);
                        double area = geom.getAreaOfElement(nInd);
                        locMat.multScalar(area);
                        m_avgElem.add(locMat);
                        totArea += (area);
                        queue.enqueue(nInd);
                        m_elemStatus[nInd] = startElem;
                    }
                }
            }
        }
        // totArea is positive unless the start element has zero area and no neighbour falls inside
        // the radius.
        m_avgElem.multScalar(1 / totArea);
    }

    //Smooth Selections

    /**
     * Select all geometric elements around current element and within a given radius of the center element.
     */
    public void selectElem() {
        double radius = m_featureRadius.getValue();
        // Here the center value is used as an element index, not a vertex index.
        int elemInd = m_centerVert.getValue();
        double th = m_multiPurpose.getValue();
        radiusPointsElem(m_geomExp, elemInd, radius, th);
        System.out.println(new StringBuilder(" Selected Elements around the elem : ").append(elemInd).append(" within the radius ").append(radius).toString());
    }

    public void selectVertCurv() {
        // noiseMAD is called before m_noiseAbs is read below; keep that order.
        noiseMAD();

        PdVector edgeLen = new PdVector(m_noedge);
        getEdgeLengths(m_geomExp, edgeLen, true);

        int vertInd = m_centerVert.getValue();
        double avgEdgeLen = edgeLen.average();
        double sd = Math.sqrt(m_noiseAbs.variance());
        // Vertices per unit area. For example, with sd 0.01 and density 10000 the factor is 0.01 /
        // 100 = 0.0001.
        double density = m_nov / m_geomExp.getArea();
        double anisoFac = sd / Math.sqrt(density);
        // The search radius is three average edge lengths.
        double rad = 3.0 * avgEdgeLen;
        curvPointsCovar(m_geomExp, m_elemperVert.m_data[vertInd], vertInd, anisoFac, rad);
        System.out.println(new StringBuilder(" Selected vertices around the vertex : ").append(vertInd).append(" within the radius ").append(m_curvature.m_data[vertInd]).toString());
        System.out.println(new StringBuilder(" Average edge length : ").append(avgEdgeLen).toString());
        System.out.println(new StringBuilder(" noise at that place ").append(sd).toString());
    }

    public void gradElemNorm() {
        if ((m_gradFace == null) || (m_gradFace.length < m_noe)) {
            m_gradFace = PdVector.realloc(null, m_noe, 3);
        } else {
            for (int i = 0; i < m_noe; i++) {
                m_gradFace[i].setConstant(0.0D);
            }
        }

        // One 3D arrow per element.
        PgVectorField vecField = new PgVectorField(3);
        vecField.setBasedOn(1);
        m_geomExp.addVectorField(vecField);
        vecField.setName("Grad Element Based");
        vecField.setGeometry(m_geomExp);
        vecField.setNumVectors(m_noe);
        vecField.showVectorArrows(true);

        PiVector elem;
        double[] contangle = new double[3];

        m_gradFaceMag = new PdVector(m_noe);
        m_gradVertMag = new PdVector(m_nov);
        // Each vertex normal coordinate is treated as a scalar field; its per-element gradient is
        // built below.
        PdVector[] vertnormal = m_geomExp.getVertexNormals();

        PgVertexStar vertStar = new PgVertexStar();

        PdVector[] elemGradX = PdVector.realloc(null, m_noe, 3);
        PdVector[] elemGradY = PdVector.realloc(null, m_noe, 3);
        PdVector[] elemGradZ = PdVector.realloc(null, m_noe, 3);
        PdVector areaFace = new PdVector(m_noe);

        for (int n = 0; n < m_noe; n++) {
            PdVector loc = new PdVector(3);
            PdVector rotEdge1 = new PdVector(3);
            PdVector rotEdge2 = new PdVector(3);
            PdVector rotEdge3 = new PdVector(3);
            elem = m_elements[n];

            // contangle receives the three cotangents from PuVectorGeom.ctg for the vertices in
            // element order a, b, c.
            PuVectorGeom.ctg(contangle, m_vertices[elem.m_data[0]], m_vertices[elem.m_data[1]], m_vertices[elem.m_data[2]]);
            int a = elem.m_data[0], b = elem.m_data[1], c = elem.m_data[2];

            // edgeVec1, edgeVec2 and edgeVec3 are the edges opposite a, b and c.
            PdVector edgeVec1 = PdVector.subNew(m_vertices[b], m_vertices[c]);
            PdVector edgeVec2 = PdVector.subNew(m_vertices[c], m_vertices[a]);
            PdVector edgeVec3 = PdVector.subNew(m_vertices[a], m_vertices[b]);

            // rotEdgeK is the cotangent-weighted sum of the two edges touching vertex K. These
            // exact formulas are repeated in the second loop and in gradCoFunction, so a change
            // must be made in all three.
            loc.multScalar(edgeVec2, (-contangle[1]));
            rotEdge1.add(loc);
            loc.multScalar(edgeVec3, (contangle[2]));
            rotEdge1.add(loc);

            loc.multScalar(edgeVec1, (contangle[0]));
            rotEdge2.add(loc);
            loc.multScalar(edgeVec3, (-contangle[2]));
            rotEdge2.add(loc);

            loc.multScalar(edgeVec1, (-contangle[0]));
            rotEdge3.add(loc);
            loc.multScalar(edgeVec2, (contangle[1]));
            rotEdge3.add(loc);

            // The gradient of a linear function on the triangle is the sum of value_i * rotEdge_i,
            // divided by 2 * area below.
            loc.multScalar(rotEdge1, vertnormal[a].m_data[0]);
            elemGradX[n].add(loc);
            loc.multScalar(rotEdge1, vertnormal[a].m_data[1]);
            elemGradY[n].add(loc);
            loc.multScalar(rotEdge1, vertnormal[a].m_data[2]);
            elemGradZ[n].add(loc);

            loc.multScalar(rotEdge2, vertnormal[b].m_data[0]);
            elemGradX[n].add(loc);
            loc.multScalar(rotEdge2, vertnormal[b].m_data[1]);
            elemGradY[n].add(loc);
            loc.multScalar(rotEdge2, vertnormal[b].m_data[2]);
            elemGradZ[n].add(loc);

            loc.multScalar(rotEdge3, vertnormal[c].m_data[0]);
            elemGradX[n].add(loc);
            loc.multScalar(rotEdge3, vertnormal[c].m_data[1]);
            elemGradY[n].add(loc);
            loc.multScalar(rotEdge3, vertnormal[c].m_data[2]);
            elemGradZ[n].add(loc);

            // A zero-area element gives infinite or NaN gradients.
            areaFace.m_data[n] = m_geomExp.getAreaOfElement(n);
            elemGradX[n].multScalar(1.0 / (2.0 * areaFace.m_data[n]));
            elemGradY[n].multScalar(1.0 / (2.0 * areaFace.m_data[n]));
            elemGradZ[n].multScalar(1.0 / (2.0 * areaFace.m_data[n]));
            // This is the sum of squared gradient lengths of the x, y and z components, so it is
            // squared and never square-rooted.
            m_gradFaceMag.m_data[n] = elemGradX[n].sqrLength() + elemGradY[n].sqrLength() + elemGradZ[n].sqrLength();

        }

        for (int k = 0; k < m_nov; k++) {
            // Tagged vertices are skipped and keep magnitude 0, which then feeds into the element
            // gradients below.
            if (!m_geomExp.getVertex(k).hasTag(14)) {
                vertStar.makeVertexStar(m_geomExp, k, m_elemperVert.m_data[k]);
                PiVector starElemInd = vertStar.getElement();

                int val = starElemInd.getSize();
                double sumArea = 0.0D;
                double weightedGrad = 0.0D;

                for (int i = 0; i < val; i++) {
                    double elemArea = areaFace.m_data[starElemInd.m_data[i]];
                    sumArea += elemArea;
                    double weight = elemArea * m_gradFaceMag.m_data[starElemInd.m_data[i]];
                    weightedGrad += weight;
                }
                // Area-weighted mean over the vertex star. For example, areas 1 and 3 with
                // magnitudes 2 and 6 give (2 + 18) / 4 = 5. A star with zero total area gives NaN.
                m_gradVertMag.m_data[k] = (weightedGrad / sumArea);
            }
        }

        PdVector[] elemGradVert = PdVector.realloc(null, m_noe, 3);
        PdVector elemGradNorm = new PdVector(m_noe);

        for (int n = 0; n < m_noe; n++) {
            PdVector loc = new PdVector(3);
            PdVector rotEdge1 = new PdVector(3);
            PdVector rotEdge2 = new PdVector(3);
            PdVector rotEdge3 = new PdVector(3);
            elem = m_elements[n];

            PuVectorGeom.ctg(contangle, m_vertices[elem.m_data[0]], m_vertices[elem.m_data[1]], m_vertices[elem.m_data[2]]);
            int a = elem.m_data[0], b = elem.m_data[1], c = elem.m_data[2];

            PdVector edgeVec1 = PdVector.subNew(m_vertices[b], m_vertices[c]);
            PdVector edgeVec2 = PdVector.subNew(m_vertices[c], m_vertices[a]);
            PdVector edgeVec3 = PdVector.subNew(m_vertices[a], m_vertices[b]);

            loc.multScalar(edgeVec2, (-contangle[1]));
            rotEdge1.add(loc);
            loc.multScalar(edgeVec3, (contangle[2]));
            rotEdge1.add(loc);

            loc.multScalar(edgeVec1, (contangle[0]));
            rotEdge2.add(loc);
            loc.multScalar(edgeVec3, (-contangle[2]));
            rotEdge2.add(loc);

            loc.multScalar(edgeVec1, (-contangle[0]));
            rotEdge3.add(loc);
            loc.multScalar(edgeVec2, (contangle[1]));
            rotEdge3.add(loc);

            // Same gradient construction, now applied to the scalar vertex magnitudes; the result
            // is the arrow shown per element.
            loc.multScalar(rotEdge1, m_gradVertMag.m_data[a]);
            elemGradVert[n].add(loc);
            loc.multScalar(rotEdge2, m_gradVertMag.m_data[b]);
            elemGradVert[n].add(loc);
            loc.multScalar(rotEdge3, m_gradVertMag.m_data[c]);
            elemGradVert[n].add(loc);

            elemGradVert[n].multScalar(1.0 / (2.0 * areaFace.m_data[n]));
            elemGradNorm.m_data[n] = elemGradVert[n].length();
            vecField.setVector(n, elemGradVert[n]);
        }
        m_geomExp.showElementColorFromVertices(true);
        m_geomExp.makeElementNormals();
        m_geomExp.update(m_geomExp);
    }

    /**
     * Same per-element gradient as gradElemNorm, but the function values are the vertex
     * coordinates themselves.
     */
    public void gradCoFunction() {
        if ((m_gradFace == null) || (m_gradFace.length < m_noe)) {
            m_gradFace = PdVector.realloc(null, m_noe, 3);
        } else {
            for (int i = 0; i < m_noe; i++) {
                m_gradFace[i].setConstant(0.0D);
            }
        }
        // Dimension 1: each element stores a single scalar, not an arrow.
        PgVectorField vecField = new PgVectorField(1);
        vecField.setBasedOn(1);
        m_geomExp.addVectorField(vecField);
        vecField.setName("Grad Element Based");
        vecField.setGeometry(m_geomExp);
        vecField.setNumVectors(m_noe);
        vecField.showVectorArrows(true);
        PiVector elem;
        double[] contangle = new double[3];

        m_gradFaceMag = new PdVector(m_noe);
        m_gradVertMag = new PdVector(m_nov);

        PdVector[] elemGradX = PdVector.realloc(null, m_noe, 3);
        PdVector[] elemGradY = PdVector.realloc(null, m_noe, 3);
        PdVector[] elemGradZ = PdVector.realloc(null, m_noe, 3);
        PdVector areaFace = new PdVector(m_noe);

        for (int n = 0; n < m_noe; n++) {
            PdVector loc = new PdVector(3);
            PdVector rotEdge1 = new PdVector(3);
            PdVector rotEdge2 = new PdVector(3);
            PdVector rotEdge3 = new PdVector(3);
            elem = m_elements[n];

            PuVectorGeom.ctg(contangle, m_vertices[elem.m_data[0]], m_vertices[elem.m_data[1]], m_vertices[elem.m_data[2]]);
            int a = elem.m_data[0], b = elem.m_data[1], c = elem.m_data[2];

            PdVector edgeVec1 = PdVector.subNew(m_vertices[b], m_vertices[c]);
            PdVector edgeVec2 = PdVector.subNew(m_vertices[c], m_vertices[a]);
            PdVector edgeVec3 = PdVector.subNew(m_vertices[a], m_vertices[b]);

            loc.multScalar(edgeVec2, (-contangle[1]));
            rotEdge1.add(loc);
            loc.multScalar(edgeVec3, (contangle[2]));
            rotEdge1.add(loc);

            loc.multScalar(edgeVec1, (contangle[0]));
            rotEdge2.add(loc);
            loc.multScalar(edgeVec3, (-contangle[2]));
            rotEdge2.add(loc);

            loc.multScalar(edgeVec1, (-contangle[0]));
            rotEdge3.add(loc);
            loc.multScalar(edgeVec2, (contangle[1]));
            rotEdge3.add(loc);

            loc.multScalar(rotEdge1, m_vertices[a].m_data[0]);
            elemGradX[n].add(loc);
            loc.multScalar(rotEdge1, m_vertices[a].m_data[1]);
            elemGradY[n].add(loc);
            loc.multScalar(rotEdge1, m_vertices[a].m_data[2]);
            elemGradZ[n].add(loc);

            loc.multScalar(rotEdge2, m_vertices[b].m_data[0]);
            elemGradX[n].add(loc);
            loc.multScalar(rotEdge2, m_vertices[b].m_data[1]);
            elemGradY[n].add(loc);
            loc.multScalar(rotEdge2, m_vertices[b].m_data[2]);
            elemGradZ[n].add(loc);

            loc.multScalar(rotEdge3, m_vertices[c].m_data[0]);
            elemGradX[n].add(loc);
            loc.multScalar(rotEdge3, m_vertices[c].m_data[1]);
            elemGradY[n].add(loc);
            loc.multScalar(rotEdge3, m_vertices[c].m_data[2]);
            elemGradZ[n].add(loc);

            areaFace.m_data[n] = m_geomExp.getAreaOfElement(n);
            elemGradX[n].multScalar(1.0 / (2.0 * areaFace.m_data[n]));
            elemGradY[n].multScalar(1.0 / (2.0 * areaFace.m_data[n]));
            elemGradZ[n].multScalar(1.0 / (2.0 * areaFace.m_data[n]));
            m_gradFaceMag.m_data[n] = elemGradX[n].sqrLength() + elemGradY[n].sqrLength() + elemGradZ[n].sqrLength();
            // Stores the squared magnitude, not a gradient vector.
            vecField.setVector(n, m_gradFaceMag.m_data[n]);
        }

        m_geomExp.showElementColorFromVertices(true);
        m_geomExp.makeElementNormals();
        m_geomExp.update(m_geomExp);
    }

}
