package brilaLio.geom;

import java.awt.Color;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.project.PvDisplayIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PgPolygonSetOnElementSet;
import jvx.geom.PgVertexStar;
import jvx.project.PjWorkshop;

/** Workshop building, straightening and subdividing the base complex of a parameterized geometry. */

public class PwBaseComplexParam extends PjWorkshop implements Runnable {

    // Members.
    protected PgParamGeom				m_geom;
    protected PgPolygonSetOnElementSet	m_baseComplex;

    /**  All polygons in m_basecomplex sorted by contained elements. For each element i there
     * a vector PdVector[i] can be obtained, which contains (a multiple number of times) a
     * triple (polygon index, index of the constant coordinate, index of the vector, which is
     * parallel to the (global) parameter line in the same polygon and same element.
     **/
    protected PdVector []m_polygonsPerElement;

    /** This is a helper array containing for each polygon in the base complex the polygon
     * right of the straight line connecting the first vertex of the polygon with the last vertex.
     * If there is no such polygon at upper and lower side then the entries of the array are null.
     */
    protected PiVector[][] m_neighbor;
    protected PiVector [] m_strip; // For all poly inds, a convenient ring strip
    protected PuDouble m_cutAngle;

    protected PvDisplayIf m_display;

    // Methods.

    /** Decides whether polygon indPol_2 is to the right of polygon indPol_1, both meeting at
     * their vertices s1 resp. s2.
     * @return true if the answer is affirmative. Otherwise false, also if the polygons do not
     * share the vertex.
     **/
    public boolean isRight(PgPolygonSetOnElementSet sc, PiVector[] strip, int indPol_1, int indPol_2, int s1, int s2){
        final PiVector[] polygon = sc.getPolygons();
        // Check the common vertex:
        if(polygon[indPol_1].m_data[s1] != polygon[indPol_2].m_data[s2]){
            PsDebug.error("Polygons do not share the same vertex");
            return false;
        }
        PiVector strip_1 = strip[indPol_1];
        PiVector strip_2 = strip[indPol_2];
        // Strip index of the shared vertex: the last strip entry when s1 is past the first polygon
        // vertex, otherwise s1 itself, so s1 is expected to be 0 or the polygon's last vertex.
        int s1_size = (s1>0)? (strip_1.getSize() - 1): s1;
        int s2_size = (s2>0)? (strip_2.getSize() - 1): s2;
        if(strip_1.m_data[s1_size] != strip_2.m_data[s2_size]){
            // To check, which strip is more right, we check the current orientations.
            PdBary vert = sc.getVertexBary(polygon[indPol_1].m_data[s1]);
            int locInd = vert.isOnVertex(1e-08);
            int indVert = m_geom.getElement(vert.m_elementInd).m_data[locInd];
            PgVertexStar v = new PgVertexStar();
            v.makeVertexStar(m_geom, indVert, -1);
            PiVector element = v.getElement();
            int indElt_1 = element.getIndexOf(strip_1.m_data[s1_size]);
            int indElt_2 = element.getIndexOf(strip_2.m_data[s2_size]);
            if(indElt_1 == -1 || indElt_2 == -1){
                PsDebug.error("Index of the strip element is not in the element star of the node at isRight()");
                return false;
            }
            // Both star positions move forward by one cyclically before comparing, so the result
            // changes when one of them wraps: with a star of 6 elements, positions 5 and 0 become
            // 0 and 1 and give true.
            indElt_1 = (indElt_1+1) % element.getSize();
            indElt_2 = (indElt_2+1) % element.getSize();
            if(indElt_2 > indElt_1)
                return true;
            else
                return false;
        }
        // Same vertex and same element on first entry:
        final int numWalk = Math.min(strip_1.getSize(), strip_2.getSize());
        int walk_1 = 0;
        int walk_2 = 0;
        boolean success = false;
        // Walks both strips away from the shared vertex, backwards from the last entry or forwards
        // from the first, until they first lie in different elements; the shorter strip limits the
        // walk.
        for(int i=1; i < numWalk; i++){
            walk_1 = (s1_size>0)? -i:i;
            walk_2 = (s2_size>0)? -i:i;
            final int elt_1 = strip_1.m_data[s1_size + walk_1];
            final int elt_2 = strip_2.m_data[s2_size + walk_2];
            if(elt_1 != elt_2){
                success = true;
                break;
            }
        }
        // The strips match over the whole shorter length, so the decision falls back to the signed
        // angle between the first edges at the shared vertex.
        if(!success){
            // Both polygon run into the same element, now we decide with the connecting vectors (orientation).
            PdVector normal;
            PdVector dir_1, dir_2; // Direction of the polygons emanating from the vertex indicated by the strip index.
            // The polygon vertex next to the shared one: s1-1 when the shared vertex is the end,
            // vertex 1 when it is the start.
            int ind_1 = (s1>0)? (s1-1):1;
            int ind_2 = (s2>0)? (s2-1):1;
            normal = m_geom.getElementNormal(sc.getVertexElemInd(polygon[indPol_1].m_data[ind_1]));
            PdVector node = sc.getVertex(polygon[indPol_1].m_data[s1]);
            dir_1 = PdVector.copyNew(sc.getVertex(polygon[indPol_1].m_data[ind_1]));
            dir_2 = PdVector.copyNew(sc.getVertex(polygon[indPol_2].m_data[ind_2]));
            dir_1.sub(node);
            dir_2.sub(node);
            // A positive angle from dir_1 to dir_2, oriented by the normal of the element holding
            // the first edge vertex, counts as right.
            double angle = PdVector.angleWithOrientation(dir_1, dir_2, normal);
            if(angle > 0){
                return true;
            }
            else
                return false;
        }
        else{
            int elt_1 = strip_1.m_data[s1_size + walk_1];
            int elt_2 = strip_2.m_data[s2_size + walk_2];
            // One step back towards the shared vertex, which is the last element both strips still
            // had in common; the sign of walk_1 gives the direction.
            int prevElt = strip_1.m_data[s1_size + walk_1 - (int)Math.signum(walk_1)];
            PiVector neighbor = m_geom.getNeighbour(prevElt);
            // The two strip indices walk_1,walk_2 lie in different elements. Check the neighbor information.
            if(neighbor.contains(elt_1) && neighbor.contains(elt_2)){
                int indElt_1 = neighbor.getIndexOf(elt_1);
                int indElt_2 = neighbor.getIndexOf(elt_2);
                // The index of polygon 2 must be the next index after polygon 1:
                if( (indElt_1+1)%3 == indElt_2){
                    return true;
                }
                else
                    return false;
            }
            else{
                PsDebug.error("Check strip connection in isRight(), polygon indices "+indPol_1+" and "+indPol_2);
                return false;
            }
        }
    }

    public void viewBaseComplex(){

        createSparseComplexPolygons();
        baseComplexProperties();
        updateDisplay();

    }

    // --- Thread implementation ---

    protected boolean		m_bRunning = false;
    protected boolean		m_bStopped = true;
    protected Thread		m_thread;

    /** Start the thread.
	 */
    public void startLocalGeodesicStraighting() {
        // Does nothing while a straightening thread is running or not marked as stopped.
        if(!m_bStopped || m_bRunning) return;
        m_bRunning = true;
        m_thread = new Thread(this, "JavaView: Smooth local straightning");
        m_thread.setPriority(Thread.NORM_PRIORITY);
        m_thread.start();
        PsDebug.notify("Thread started");
    }

    /** Execute the thread.
     */
    public void run() {
        PgPolygonSetOnElementSet smooth = new PgPolygonSetOnElementSet(m_geom);
        smooth.setName("smooth");
        m_display.addGeometry(smooth);
        // The strips are computed once from the base complex before the loop.
        PiVector [] strip = makeStrip(m_baseComplex);
        for(int i=0; i < m_baseComplex.getNumPolygons(); i++){
            localGeodesicStraighting(m_baseComplex, strip[i], i);
            smooth.showVertices(false);
            smooth.update(smooth);
            updateDisplay();
        }
    }


    public void straightenSelected(){

        // Check each polygon if it is selected:
        final int nop = m_baseComplex.getNumPolygons();
        final PiVector[] polygon = m_baseComplex.getPolygons();
        // The strips are built on first use and reused on later calls.
        if(m_strip == null){
            m_strip = makeStrip(m_baseComplex);
        }
        for(int i=0; i < nop; i++){
            // Tag 1 marks a selected polygon; the elements of its strip are then tagged 1 as well.
            if(polygon[i].hasTag(1)){
                m_baseComplex.setPolygonColor(i, Color.white);

                localGeodesicStraighting(m_baseComplex, m_strip[i], i);
                for(int j=0; j < m_strip[i].getSize(); j++){
                    m_geom.getElement(m_strip[i].m_data[j]).setTag(1);
                }
            }
        }
        m_baseComplex.update(m_baseComplex);
        m_geom.update(m_geom);
    }

    /** Should be called after the base complex has been viewed and after straightening
     * big base complex polygons. Then subdivide the base complex depending on the current
     * value of the maximum cut angle value.
     */
    public void subdivideBaseComplex(){

        double cutAngle = m_cutAngle.getValue();

        // The neighbour array stays cleared while polygons are split and is rebuilt by
        // makeNeighbor afterwards.
        m_neighbor = null;

        m_baseComplex.showPolygonColors(true);
        int nop = m_baseComplex.getNumPolygons();
        m_baseComplex.showVertices(false);
        m_baseComplex.showVertexColors(true);
        m_baseComplex.showVertexSizes(true);
        for(int i=0; i < m_baseComplex.getNumVertices(); i++){
            m_baseComplex.setVertexSize(i, 2.0);
        }

        boolean didSubdivide = false;
        nop = m_baseComplex.getNumPolygons();
        for(int i=0; i < nop; i++){

            int cutTimes = 0;
            do{
                double curv = integratePolygonCurvature(m_geom, m_baseComplex, i, -1);

                // For example, curvature 100 with cutAngle 30 gives ceil(3.33) = 4 pieces of about
                // 25 each.
                cutTimes = (int)Math.ceil(curv/cutAngle);
                // A polygon whose curvature exceeds cutAngle by less than 5 is not split; for
                // example, cutAngle 30 and curvature 34 give 0.
                if(curv < cutAngle+5)
                    cutTimes = 0;

                if(cutTimes > 1){
                    System.out.println("deg: "+curv);
                    // i becomes the index of the second half, so the do-while keeps cutting the
                    // remainder; a result of -1 ends the loop.
                    i = subdividePolygon(m_geom, m_baseComplex, i, curv/cutTimes);
                    if(i >= 0)
                        didSubdivide = true;
                }
            }while(cutTimes > 1 && i >= 0);

            // Only the first polygon that gets subdivided is handled per call.
            if(didSubdivide)
                break;
        }
        // Have to create a fresh array:
        makeNeighbor();

        m_baseComplex.update(m_baseComplex);
        m_display.update(m_baseComplex);
    }

    /** @return index of the polygon containing the second part of subdivided polygon. */
    private int subdividePolygon(PgParamGeom geom, PgPolygonSetOnElementSet baseComplex, int pInd, double cutAngle) {

        final double EPS_COORDS = 9.99999993922529e-09;

        // Get polygon vertices:
        PiVector baseP = baseComplex.getPolygon(pInd);

        // Cuts at the first vertex where the curvature integrated up to that vertex reaches
        // cutAngle.
        for(int i=0; i < baseP.getSize()-1; i++){
            // First compute the curvature at the (current) parameter vertex:
            double curv = integratePolygonCurvature(geom, baseComplex, pInd, i+1);

            if(curv >= cutAngle){
                // Obtain 3D coordinates of the two opposite vertices:
                PdVector v1 = PdVector.copyNew(baseComplex.getVertex(baseP.getEntry(i)));
                PdVector v2 = PdVector.copyNew(baseComplex.getVertex(baseP.getEntry(i+1)));
                // Barycentric coordinates (maybe not consistent with v1 and/or v2):
                PdBary b1 = baseComplex.getVertexBary(baseP.getEntry(i));
                PdBary b2 = baseComplex.getVertexBary(baseP.getEntry(i+1));
                // Barycentric coordinates with respect to element of b1, that fit to v1 and v2:
                PdBary baryV1 = new PdBary(3);
                PdBary baryV2 = new PdBary(3);
                int elemInd = b1.getElementInd();

                // Both vertices are expressed in b1's element, so one element's texture
                // coordinates serve for both.
                PdBary.getBary(baryV1, v1, m_geom.getElementVertices(b1.getElementInd()));
                PdBary.getBary(baryV2, v2, m_geom.getElementVertices(b1.getElementInd()));

                // Element of b1 does not fit for baryV1 and/or baryV2. Compute barycentrics with b2's element:
                if(b1.getElementInd() != b2.getElementInd() &&
                        (baryV1.isOutside(-1e-07) >=0 || baryV2.isOutside(-1e-07) >= 0) ){
                    PdBary.getBary(baryV1, v1, m_geom.getElementVertices(b2.getElementInd()));
                    PdBary.getBary(baryV2, v2, m_geom.getElementVertices(b2.getElementInd()));
                    elemInd = b2.getElementInd();
                }

                // Texture coordinates of both vertices within the element:
                PdVector[] texCoordsEl = m_geom.getElementTexture(elemInd);
                PdVector texCoordsV1 = new PdVector(2);
                PdVector texCoordsV2 = new PdVector(2);
                // Linear interpolation: each texture coordinate is the bary weighted sum of the
                // element's three corner texture coordinates.
                for(int j=0; j < 3; j++){
                    texCoordsV1.add(baryV1.getEntry(j), texCoordsEl[j]);
                    texCoordsV2.add(baryV2.getEntry(j), texCoordsEl[j]);
                }

                // --- Basic parameter line procedure starts ---

                // Index of coordinate which is constant in the parameter line parameterized by a
                // coordinate in [0,1]
                int constCoord = 0;

                // If the first texture coordinate agrees within EPS_COORDS, the line keeps
                // coordinate 0 fixed; the code still sets constCoord to 1 in that case.
                if(Math.abs(texCoordsV1.getEntry(0) - texCoordsV2.getEntry(0)) < EPS_COORDS){
                    constCoord = 1;
                }

                double niveau = texCoordsV1.getEntry(constCoord);

                // First element edge whose endpoints lie on the same side of the niveau:
                int vIndOpp_1 = -1;
                // Looks for an element edge that the level line does not cross. An endpoint
                // exactly on the level gives signum 0 and matches only another 0.
                for(int j=0; j < 3; j++){
                    final int j_next = (j+1)%3;
                    if(Math.signum(texCoordsEl[j].getEntry(constCoord) - niveau) ==
                            Math.signum(texCoordsEl[j_next].getEntry(constCoord) - niveau)){
                        vIndOpp_1 = j;
                        break;
                    }
                }
                if(vIndOpp_1 == -1){
                    PsDebug.warning("Error while trying to trace subdeviding parameter-line!");
                    return -1;
                }

                // Split the polygon prior to tracing the parameter-line in order to provide
                // information on the split polygon (interrupting polygons) while the parameter-line
                // is traced.
                int secondHalfInd = PwBaseComplexParam.splitPolygon(m_baseComplex, m_polygonsPerElement, m_neighbor, baryV1, pInd, i-1, baseP.getEntry(i));
                m_baseComplex.getPolygon(secondHalfInd).removeSuccessiveDuplicates();

                // Creating a new polygon object, in order trace the parameter line on one side.
                PgPolygonOnElementSet poly = new PgPolygonOnElementSet(m_geom);
                poly.setNumVertices(1);
                poly.setVertexBary(0, elemInd, m_baseComplex.getVertexBary(m_baseComplex.getPolygon(secondHalfInd).getEntry(0)));
                // Use data of split polygons in order to find a path through already existent polygons:
                int newExpectedInd = m_baseComplex.getNumPolygons();
                if(!traceParameterLine(m_geom, poly, elemInd, vIndOpp_1, constCoord, niveau, elemInd, newExpectedInd, m_polygonsPerElement)){
                    PsDebug.error("Error while tracing parameter line!");
                    return -1;
                }

                // Now add the new polygon to the base complex.
                int newPInd	= m_baseComplex.addPolygonBary(poly);

                if(newPInd != newExpectedInd)
                    PsDebug.error("Wrong polygon indexing in per element information!");

                // Set correct vertices of the new polygon (the vertex bary has a consistent element index).
                int splitVertexInd = m_baseComplex.getPolygon(secondHalfInd).getEntry(0);
                if(splitVertexInd == 22) {
                    int stop = 1;
                }
                if(m_baseComplex.getVertexBary(splitVertexInd).isOutside(-1e-07) >= 0 )
                    PsDebug.warning("Wrong barycentric coordinates for intersection vertex!");
                PiVector newPoly = m_baseComplex.getPolygon(newPInd);
                // Both ends of the traced polygon are set to the split vertex, so it starts and
                // ends on the existing vertex instead of on a copy.
                newPoly.setEntry(0, splitVertexInd);
                newPoly.setEntry(newPoly.getSize()-1, splitVertexInd);

                // The new parameter line is then cut against every polygon it crosses.
                cutPolygonsAlongPolygon(m_geom, m_baseComplex, m_neighbor, m_polygonsPerElement, newPInd, 0);
                return secondHalfInd;
            }
        }
        return -1;
    }

    /** Static procedure that decides for a given polygon entry in baseComplex if
     * an edge of this poly runs through an already existent polygon. If this is the case it
     * splits the polygons at the intersection.
     * Applies recursively to the new tangent polygons.
     */
    public static int cutPolygonsAlongPolygon(PgParamGeom geom, PgPolygonSetOnElementSet baseComplex, PiVector[][] neighbor, PdVector [] polygonsPerElement, int pInd, int rec) {

        // Get polygon vertices:
        PiVector p = baseComplex.getPolygon(pInd);

        // Each edge of pInd is handled inside one element that both of its endpoints lie in,
        // within tolerance.
        for(int i=0; i < p.getSize()-1; i++){
            // Obtain 3D coordinates of the two opposite vertices:
            PdVector v1 = baseComplex.getVertex(p.getEntry(i));
            PdBary v1Bary = PdBary.copyNew(baseComplex.getVertexBary(p.getEntry(i)));

            int curEl = v1Bary.getElementInd();
            // Use the same element of v1 for the barycentrics of v2:
            PdVector v2 = baseComplex.getVertex(p.getEntry(i+1));
            PdBary v2Bary = new PdBary(3);
            PdBary.getBary(v2Bary, v2, geom.getElementVertices(v1Bary.getElementInd()));
            v2Bary.setElementInd(curEl);
            // Element of v1 does not work at the other vertex, use the element of v2 instead.
            if(v2Bary.isOutside(-1e-07) >= 0){
                v2Bary = PdBary.copyNew(baseComplex.getVertexBary(p.getEntry(i+1)));
                PdBary.getBary(v1Bary, v1, geom.getElementVertices(v2Bary.getElementInd()));
                curEl = v2Bary.getElementInd();
                v1Bary.setElementInd(curEl);
                if(v1Bary.isOutside(-1e-07) >= 0){
                    PsDebug.warning("Polygon with index "+pInd+" has two successive vertices which are " +
                            "not " +
                            "epsilon close (or inside) of a common triangle. " +
                            "(local v.inds.: "+i+" and "+(i+1)+", size: "+p.getSize() +")");
                    continue;
                }
            }

            // Get information on contained data list:
            PdVector polysInCurEl = polygonsPerElement[curEl];
            // More than one triple means at least one other polygon passes through this element.
            if(polysInCurEl.getSize() > 3){

                int ownConstCoord = -1;
                // The constant coordinate of pInd in this element; the last matching triple wins,
                // and it stays -1 if pInd is absent.
                for(int j=0; j < polysInCurEl.getSize(); j+=3){
                    if(polysInCurEl.getEntry(j) == pInd){
                        ownConstCoord = (int)polysInCurEl.getEntry(j+1);
                    }
                }

                for(int j=0; j < polysInCurEl.getSize(); j+=3){
                    if(polysInCurEl.getEntry(j) == pInd)
                        continue;

                    int otherPInd = (int)polysInCurEl.getEntry(j);
                    int otherConstCoord = (int)polysInCurEl.getEntry(j+1);

                    // Polygons with the same constant coordinate run parallel and are never
                    // intersected.
                    if(otherConstCoord != ownConstCoord){
                        // Only polygons, which do not share parameter edges are considered for
                        // intersection creation.

                        PiVector otherP = baseComplex.getPolygon((int)polysInCurEl.getEntry(j));
                        for(int e=0; e < otherP.getSize()-1; e++){
                            PdBary oV1Bary = baseComplex.getVertexBary(otherP.getEntry(e));
                            PdVector oV1 = baseComplex.getVertex(otherP.getEntry(e));
                            PdBary oV2Bary = baseComplex.getVertexBary(otherP.getEntry(e+1));
                            PdVector oV2 = baseComplex.getVertex(otherP.getEntry(e+1));

                            // If one of the vertices lies in the current element, compute the barycentric
                            // coordinates of both with respect to the current element.
                            if(oV1Bary.getElementInd() == curEl || oV2Bary.getElementInd() == curEl ){
                                oV1Bary = new PdBary(3);
                                PdBary.getBary(oV1Bary, oV1, geom.getElementVertices(curEl));
                                oV2Bary = new PdBary(3);
                                PdBary.getBary(oV2Bary, oV2, geom.getElementVertices(curEl));
                            }
                            else
                                continue;
                            // One of the vertices outside the current element:
                            if(oV1Bary.isOutside(-1e-07) >= 0 || oV2Bary.isOutside(-1e-07) >= 0)
                                continue;

                            // Edges should not be close to polygon vertices! --> Small degenerate faces
                            if(i == 0 && e == 0 && PdBary.dist(v1Bary, oV1Bary) < 1e-7)
                                continue;
                            if(i == p.getSize()-2 && e == 0 &&
                                    PdBary.dist(v2Bary, oV1Bary) < 1.0e-7)
                                continue;
                            if(i == 0 && e == otherP.getSize()-2 && PdBary.dist(v1Bary, oV2Bary)
                                    < 1.0e-7)
                                continue;
                            if(i == p.getSize()-2 && e == otherP.getSize()-2 &&
                                    PdBary.dist(v2Bary, oV2Bary) < 1.0e-7){
                                continue;
                            }

                            // Compute the intersection of these two edges:
                            PdBary intersect = getIntersection(v1Bary, v2Bary, oV1Bary, oV2Bary);
                            if(intersect != null){
                                // Set the element index of the intersection in order to compute
                                // the correct barycentric coordinates
                                intersect.setElementInd(curEl);

                                // Both polygons are split at the intersection; newPInds[0] is the
                                // part of pInd after the cut.
                                int [] newPInds = splitPolygons(baseComplex, polygonsPerElement, neighbor, intersect, pInd, i, otherPInd, e);

                                // Use the tangent polygon for the intersection in order to detect further intersections:
                                if(rec < 500)
                                    cutPolygonsAlongPolygon(geom, baseComplex, neighbor, polygonsPerElement, newPInds[0], rec+1);

                                // Only the first intersection is split here; later crossings are
                                // found by the recursive call on the remaining part.
                                return newPInds[0];
                            }
                        }
                    }
                }
            }
        }
        // -1 when no intersection was split.
        return -1;
    }

    /** Splits polygon pInd behind its local index i at the vertex ind (a new vertex is created
     * from intersect if ind is negative), adds the second part as a new polygon and updates
     * the per element information.
     * @return index of the new polygon.
     */
    private static int splitPolygon(PgPolygonSetOnElementSet baseComplex, PdVector [] polygonsPerElement, PiVector[][] neighbor, PdBary intersect, int pInd, int i, int ind) {
        // A negative ind creates a new vertex at intersect's 3D position in its element, shown
        // orange with size 2.
        if(ind < 0){
            PdVector pInter = new PdVector(3);
            int elInd = intersect.getElementInd();
            PdVector[] elVs = baseComplex.getGeometry().getElementVertices(elInd);
            intersect.getVertex(pInter, elVs[0], elVs[1], elVs[2]);
            ind	= baseComplex.addVertex(pInter);

            baseComplex.setVertexBary(ind, intersect);

            // Display the intersection vertex:
            baseComplex.setVertexSize(ind, 2.0);
            baseComplex.setVertexColor(ind, Color.orange);
        }

        // Build two polygons respectively connect them with the intersection points:
        PiVector p1 = baseComplex.getPolygon(pInd);
        // Set polygon 2:
        PiVector p3 = new PiVector();
        p3.addEntry(ind);
        p3.setSize(p1.getSize() - i);
        p3.copy(1, p1, i+1, p1.getSize()-i-1);

        // Set polygon 1:
        p1.setSize(i+1);
        p1.addEntry(ind);

        // Removes the repeat that appears when ind equals a neighbouring vertex of the split
        // position.
        p1.removeSuccessiveDuplicates();
        p3.removeSuccessiveDuplicates();

        // Actually add only the second part:
        int newPol	= baseComplex.addPolygon(p3);

        // Create a new polygon info block
        PdVector[] tempInfo = new PdVector[baseComplex.getGeometry().getNumElements()];

        // Compute all elements, in which p1 and newPol are contained. For each, take the triple
        // of the original polygon.

        final int [][] polyInds = new int [][]{{pInd, pInd}, {newPol, pInd}};
        for(int cp=0; cp < polyInds.length; cp++){
            PiVector curPol = baseComplex.getPolygon(polyInds[cp][0]);
            final int refPolyInd = polyInds[cp][1];
            for(int cv=0; cv < curPol.getSize(); cv++){
                int cElem = baseComplex.getVertexBary(curPol.getEntry(cv)).getElementInd();
                PdVector curInfo = polygonsPerElement[cElem];
                for(int j=0; j < curInfo.getSize(); j+=3){
                    // The correct triple for this polygon:
                    if(curInfo.getEntry(j) == refPolyInd){
                        if(tempInfo[cElem] == null)
                            tempInfo[cElem] = new PdVector();

                        for(int k=0; k < tempInfo[cElem].getSize() && tempInfo[cElem].getEntry(k) != polyInds[cp][0]; k+=3){
                        }
                        tempInfo[cElem].addEntry(polyInds[cp][0]);
                        tempInfo[cElem].addEntry(curInfo.getEntry(j+1));
                        tempInfo[cElem].addEntry(curInfo.getEntry(j+1));
                        break;
                    }
                }
            }
        }
        // Now set the updated per element information:
        for(int cElem = 0; cElem < tempInfo.length; cElem++){
            if(tempInfo[cElem] == null)
                continue;
            PdVector curInfo = polygonsPerElement[cElem];
            PdVector newInfo = new PdVector();

            // Add old data:
            for(int j=0; j < curInfo.getSize(); j+=3){
                if(curInfo.getEntry(j) == pInd) continue;
                newInfo.addEntry(curInfo.getEntry(j));
                newInfo.addEntry(curInfo.getEntry(j+1));
                newInfo.addEntry(curInfo.getEntry(j+2));
            }
            // Add new data:
            for(int j=0; j < tempInfo[cElem].getSize(); j++){
                newInfo.addEntry(tempInfo[cElem].getEntry(j));
            }
            polygonsPerElement[cElem] = newInfo;
        }
        baseComplex.update(baseComplex);
        return newPol;
    }
}
