/*
 * Turns a surface mesh held by a JavaView workshop into a two-layer woven shell. The workshop
 * keeps the source surface in m_geomSave. On every relevant event, update() and compute() restore
 * m_elementSet from that saved copy. compute() then passes the parameter values to one of four
 * static builders, chosen by m_mode. Each builder rebuilds the vertex and element arrays of the
 * given PgElementSet in place, then recomputes neighbours and normals. The builders share a
 * scheme: each new vertex is created once, its index goes into every element slot that needs it,
 * and slots still at -1 mark points not yet made.
 */
package dev.geom;

import jv.geom.PgElementSet;
import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.geom.PwRefineElementSet;
import jvx.project.PjWorkshop;

/**
 *  Workshop which turns a surface into a woven structure.
 */
public class PwWeave extends PjWorkshop {
        // Member:
        protected PgElementSet      m_elementSet;
        /**
         * Relative size of each face's inner part. The builders use it as a blend fraction along
         * diagonals and edges, and the planar builder uses it to scale the indentation.
         */
        protected PuDouble          m_faceParameter;
        /**
         * Inner distance parameter. The offset-connect and elevation builders multiply it by the
         * face parameter. The extend builder uses it directly as an offset along edges, and the
         * planar builder uses it as a blend fraction on the edge strips.
         */
        protected PuDouble          m_distParameter;
        /**
         * Second distance parameter. The elevation builder turns it into bndDistance = face * (1 -
         * value). The planar builder uses it as the strip fraction on interior edges only, because
         * boundary edges force it to zero.
         */
        protected PuDouble          m_bndDistParameter;
        /**
         * Offset of the upper and lower layers along the normals. With the defaults, points move
         * 0.1 up and 0.1 down.
         */
        protected PuDouble          m_heightParameter;
        /**
         * Number of optimize() passes the planar builder runs on the centre vertices. The default
         * of 0 leaves them where they were first placed.
         */
        protected PuInteger         m_iterations;
        /**
         * Fraction of the summed correction that each optimize() pass applies to a centre vertex.
         */
        protected PuDouble          m_damping;

        /**
         * When set, the lower layer is not pushed below the surface. The height offsets become 0,
         * and optimize() leaves the lower centre vertices fixed.
         */
        protected PuBoolean         m_bLowerToZero;
        /**
         * Makes optimize() keep only the part of each correction that lies along the element
         * normal.
         */
        protected PuBoolean         m_bNormalOnly;
        /**
         * Selects corner 2 instead of corner 0 as the local start corner of each quad. This
         * changes which diagonal the offset-connect and elevation builders use.
         */
        protected PuBoolean         m_dual;
        /**
         * Its inverse is passed as bPlanarizeAtEdge. The offset-connect builder then re-centres
         * edge points that a neighbour has already created.
         */
        protected PuBoolean         m_bInterpolateEdges;
        /**
         * Switches the offset-connect builder from a diagonal blend to a bilinear blend of all
         * four corners.
         */
        protected PuBoolean         m_bBilinear;
        /**
         * Passed as bParallelFace. It makes the builders offset along the corner's vertex normal
         * instead of the element normal or the averaged edge normal.
         */
        protected PuBoolean         m_bPlanarFace;
        /**
         * Its inverse selects plane intersection instead of the midpoint when the planar builder
         * joins vertices across an interior edge.
         */
        protected PuBoolean         m_bIndentCenter;
        /**
         * Makes the planar builder place each cut vertex at the midpoint of its two cone vertices,
         * instead of at the ratio given by their distances from the centre line.
         */
        protected PuBoolean         m_bEdgeCenter;
        /**
         * Keeps the texture and builds per-element texture coordinates in the planar builder. When
         * off, the builder removes the texture.
         */
        protected PuBoolean         m_bTexMode;
        /**
         * Makes the planar builder add extra edge vertices and extra quads for each edge strip.
         */
        protected PuBoolean         m_bNoCutaway;
        /**
         * When false, compute() only restores the saved geometry and builds no weave.
         */
        private boolean             m_bApplyModeling = true;

        // Constants:
        public static final int     OFFSET_CONNECT = 0;
        /**
         * Mode values read by compute(). A value outside these four leaves the restored source
         * geometry unchanged.
         */
        public static final int     PLANAR_QUADS = 1;
        public static final int     ELEVATION = 2;
        public static final int     EXTEND = 3;

        /**
         * Current mode. It is read by every compute() call and is public, so callers can switch it
         * before triggering a recompute.
         */
        public int m_mode = OFFSET_CONNECT;
        /**
         * Because this is true, all three quad-based builders run quadrisection before building,
         * even when every element already has four vertices.
         */
        private static boolean m_bRefineAlways = true;



    /**
     * Creates every parameter with this workshop as its parent. This is why update() later
     * receives these same objects as events.
     */
    public PwWeave() {
        super(PsConfig.getMessage(51068));
        m_faceParameter = new PuDouble("Face", this);
        m_distParameter = new PuDouble("Dist", this);
        m_bndDistParameter = new PuDouble("Dist 2 (P+E)", this);
        m_heightParameter = new PuDouble("Height", this);
        m_iterations = new PuInteger("Iterations (P)", this);
        m_damping = new PuDouble("Damping (P)", this);
        m_dual = new PuBoolean("dual (O+E)", this);
        m_bLowerToZero = new PuBoolean("low = 0 (O+E+P+X)", this);
        m_bNormalOnly = new PuBoolean("Optimize normal only (P)", this);
        m_bInterpolateEdges = new PuBoolean("interpolate edges (O)", this);
        m_bBilinear = new PuBoolean("bilinear (O)", this);
        m_bPlanarFace = new PuBoolean("vertex normal (O+E)", this);
        m_bIndentCenter = new PuBoolean("Indent center (P)", this);
        m_bEdgeCenter = new PuBoolean("Edge Center (P)", this);
        m_bTexMode = new PuBoolean("Add Element Texture (P)", this);
        m_bNoCutaway = new PuBoolean("No Cut-Away (P)", this);
        // init() runs here only for an exact PwWeave instance. A subclass must call init() itself
        // once its own constructor has run.
        if(getClass() == PwWeave.class)
                    init();
        }

        // Overloaded PjWorkshop methods:

        @Override
        public void init() {
            // Each double parameter gets bounds 0 to 1, step sizes 0.01 and 0.05, and a default
            // value. The following init() call applies the defaults.
            m_faceParameter.setDefBounds(0.0, 1.0, 0.01, 0.05);
            m_faceParameter.setDefValue(0.75);
            m_faceParameter.init();

            m_distParameter.setDefBounds(0.0, 1.0, 0.01, 0.05);
            m_distParameter.setDefValue(0.25);
            m_distParameter.init();

            m_bndDistParameter.setDefBounds(0.0, 1.0, 0.01, 0.05);
            m_bndDistParameter.setDefValue(0.0);
            m_bndDistParameter.init();

            m_heightParameter.setDefBounds(0.0, 1.0, 0.01,  0.05);
            m_heightParameter.setDefValue(0.1);
            m_heightParameter.init();

            // Iterations range from 0 to 128. The default of 0 skips the optimisation loop
            // entirely.
            m_iterations.setDefBounds(0, 128, 1, 16);
            m_iterations.setDefValue(0);
            m_iterations.init();

            m_damping.setDefBounds(0.0, 1.0, 0.01,  0.1);
            m_damping.setDefValue(0.1);
            m_damping.init();
        }

        @Override
        public void reset() {
        // Order matters: the base reset runs first, then compute() rebuilds the weave from the
        // saved geometry, then update(null) passes the changes on.
        super.reset();
            // Compute current weave geometry.
            compute();
            // Adopt the geometry changes.
            this.update(null);
        }

        /** Public update method, if embedded additional events handling*/
        @Override
        public boolean update(Object event) {
            // An event from the geometry itself means the source changed. The geometry is
            // re-adopted and the weave rebuilt.
            if (event == m_elementSet) {
                // Returns at once when this workshop is the current update sender. This keeps its
                // own update(null) from starting another rebuild.
                if (isUpdateSender()) return true;
                setGeometry(m_elementSet);
                this.compute();
                this.update(null);
                return true;

            } else if(event == m_faceParameter
                   || event == m_distParameter
                   || event == m_bndDistParameter
               || event == m_heightParameter
                   || event == m_damping
               || event == m_dual
                   || event == m_iterations
                   || event == m_bLowerToZero
               || event == m_bNormalOnly
               || event == m_bInterpolateEdges
               || event == m_bBilinear
                || event == m_bPlanarFace
                || event == m_bIndentCenter
                   || event == m_bEdgeCenter
               || event == m_bTexMode
               || event == m_bNoCutaway) {
                // Adopt the geometry changes.
                m_elementSet.copy(m_geomSave);
                // Any parameter change restores the source and rebuilds from scratch. Results
                // therefore never pile up over repeated edits.
                compute();
                this.update(null);
                return true;
            } else {
                // Events from other objects go to the base workshop.
                return super.update(event);
            }
        }

        // Other Methods:

        /**
         * Compute the weave geometry from the saved source geometry.
         */
        public boolean compute() {
                // Without a geometry there is nothing to restore or build. The method warns and
                // returns false.
                if (m_elementSet == null) {
                    PsDebug.warning("missing geometry.");
                    return false;
                }

        /* 
           Copy Effected Geometry to working array.
           This happens as initialization and allows re-execution of
           computation after any changed input parameter.
           */
            m_elementSet.copy(m_geomSave);

        // When modeling is disabled, the copy above is the whole result, and compute() still
        // reports success.
        if(!m_bApplyModeling) // only filter
            return true;

            // Compute weave.
            int localIndex=0;
            // The dual option moves the start corner to the opposite vertex of each quad, so the
            // diagonal and edge roles rotate by two places.
            if(m_dual.getState())
                    localIndex=2;

        // Exactly one builder runs, chosen by m_mode. The planar builder takes the most
        // parameters; the extend builder takes only distance, height and the zero flag.
        if(m_mode == PLANAR_QUADS) {
        boolean bTexMode = m_bTexMode.getState();
        boolean bNoCutaway = m_bNoCutaway.getState();
        computePlanarSurface(m_elementSet,
                         m_faceParameter.getValue(),
                         m_distParameter.getValue(),
                         m_bndDistParameter.getValue(),
                         m_heightParameter.getValue(),
                         m_iterations.getValue(),
                             m_damping.getValue(),
                         m_bLowerToZero.getState(),
                         m_bNormalOnly.getState(),
                    m_bIndentCenter.getState(),            
            m_bEdgeCenter.getState(),
            bTexMode,
            bNoCutaway);
        } else if(m_mode == OFFSET_CONNECT) {
            // The interpolate-edges flag is inverted here, so re-centring of shared edge points
            // happens when interpolation is off.
            computeOffsetConnectSurface(m_elementSet,
           m_faceParameter.getValue(),
           m_distParameter.getValue(),
           m_heightParameter.getValue(),
           localIndex,
                        !m_bInterpolateEdges.getState(),
           m_bLowerToZero.getState(),
           m_bBilinear.getState(),
           m_bPlanarFace.getState());
        } else if(m_mode == ELEVATION) {
            computeElevationSurface(m_elementSet,
        m_faceParameter.getValue(),
        m_distParameter.getValue(),
        m_bndDistParameter.getValue(),
        m_heightParameter.getValue(),
        localIndex,
                    m_bLowerToZero.getState(),
                    m_bPlanarFace.getState());
        } else if(m_mode == EXTEND) {
            // The extend builder ignores the start-corner choice and always works from corner 0.
            computeExtendSurface(m_elementSet,
             m_distParameter.getValue(),
             m_heightParameter.getValue(),
             m_bLowerToZero.getState());
                        
        }
        // Any valid mode, or an unknown one, counts as success once a geometry exists.
        return true;
    }

    /**
     * Set a new geometry to work on.
     * Overloaded method from PjProcess.
     * @param geom geometry to work on.
     */
    @Override
    public void setGeometry(PgGeometry geom) {
        // Set geometry to work on.
        super.setGeometry(geom);
                // The cast throws ClassCastException for a geometry that is not a PgElementSet,
                // after the base class has already stored it.
                m_elementSet=(PgElementSet)geom;
    }
    /**
     * Only sets the flag; the next compute() applies it.
     */
    public void setEnabledModeling(boolean flag)  {
        m_bApplyModeling = flag;
    }
    public boolean isEnabledModeling() {
        return m_bApplyModeling;
    }

    /**
     * Rebuilds each quad as four sub-quads: an upper cap (sub-element 0), a lower cap (1), and two
     * connecting walls (2 and 3). Points sit at height plus and height minus above positions
     * blended from the corners.
     */
    public static void computeOffsetConnectSurface(PgElementSet geom,
                            double faceParam,
                            double distParam,
                            double heightParam,
                            int localIndex,
                            boolean bPlanarizeAtEdge,
                            boolean bLowerToZero,
                            boolean bBilinear,
                            boolean bParallelFace) {
            // Every later step indexes corners modulo 4, so all elements must be quads from here
            // on.
            if (m_bRefineAlways || geom.getDimOfElements() != 4)
                PwRefineElementSet.quadrisection(geom, 4);
        // Normals are built only when missing. Both element and vertex normals are read below.
        if (!geom.hasElementNormals())
            geom.makeElementNormals();
        if (!geom.hasVertexNormals())
            geom.makeVertexNormals();
        // These counts are taken after refinement, so they describe the quads actually processed.
        int nov=geom.getNumVertices();
        int noe=geom.getNumElements();
        // Example: face 0.75 and dist 0.25 give a wall fraction bndDistance of 0.1875.
        double faceSize = faceParam;
        double bndDistance = distParam * faceParam;
        double heightPlus = heightParam;
        // Lower-to-zero keeps the lower layer on the surface itself.
        double heightMinus = -heightParam;
        if (bLowerToZero)
            heightMinus = 0;

        // allocate new elements and vertices
        int newNoe=4*noe;
        // Every edge gets one pair of points, created by the first element to reach it. Every
        // element gets one centre pair. Every distinct start-corner vertex gets one pair, which
        // the loop below adds.
        int numEdges=geom.getNumEdges();
        int newNov=2*noe+2*numEdges;
        // Holds 0 for an untouched vertex, 1 once counted, and 2 once its pair has been created.
        int[] vertexProcessed = new int[nov];
        // Counts each distinct vertex at the start corner once. Each such vertex adds one upper
        // and one lower point.
        for (int i=0; i<noe; i++) {
                PiVector el=geom.getElement(i);
                if (vertexProcessed[el.m_data[localIndex]] != 1) {
                vertexProcessed[el.m_data[localIndex]] = 1;
                newNov += 2;
                } 
        }
        // Reused for each corner to list the elements around it.
        PgVertexStar vs = new PgVertexStar();
        PdVector[] newVertex = new PdVector[newNov];
        PiVector[] newEl = new PiVector[newNoe];
        // Every slot starts at -1. The edge blocks below test for -1 to see whether a neighbour
        // already filled the slot.
        for (int i=0; i<newNoe; i++) {
                newEl[i] = new PiVector(4);
                newEl[i].setConstant(-1);
        }
        // New points are always stored in pairs: the upper point at nextVertexIndex and the lower
        // point one above it.
        int nextVertexIndex = 0;
        for (int i=0; i<noe; i++) {
                PiVector el = geom.getElement(i);
                // Inner point on the diagonal from the start corner. Example: face 0.75 puts it
                // three quarters of the way to the opposite corner.
                PdVector nv1 = PdVector.blendNew(1.0 - faceSize, geom.getVertex(el.m_data[localIndex]), 
                                                 faceSize, geom.getVertex(el.m_data[(localIndex+2)%4]));
            // The bilinear weights are (1-f)^2 for the start corner, f^2 for the opposite corner,
            // and f(1-f) for each side corner, so they sum to 1. Example: f = 0.75 gives 0.0625,
            // 0.5625, 0.1875 and 0.1875.
            if (bBilinear) {
                nv1 = PdVector.blendNew(1.0 - 2.0*faceSize + faceSize*faceSize, geom.getVertex(el.m_data[localIndex]),
                                    faceSize*faceSize, geom.getVertex(el.m_data[(localIndex+2)%4]));
                // blendBase adds the scaled side corner to nv1 itself, so the two calls build up
                // the sum started on the line above.
                nv1.blendBase(nv1, faceSize-faceSize*faceSize, geom.getVertex(el.m_data[(localIndex+1)%4]));
                    nv1.blendBase(nv1, faceSize-faceSize*faceSize, geom.getVertex(el.m_data[(localIndex+3)%4]));
            }
                // The start corner's vertex normal is also used below for that corner's own pair.
                PdVector nor = geom.getVertexNormal(el.m_data[localIndex]);
            PdVector nv2;
                // With the vertex-normal option, the inner point moves along the corner normal;
                // otherwise it moves along the element normal. nv2 is computed before nv1 is
                // shifted, so both start from the same base point.
                if (bParallelFace) {
                nv2 = PdVector.blendNew(1, nv1, heightMinus, nor);
                nv1.blendBase(nv1, heightPlus, nor);
            } else {
                nv2 = PdVector.blendNew(1, nv1, heightMinus, geom.getElementNormal(i));
               nv1.blendBase(nv1, heightPlus, geom.getElementNormal(i));
            }
            // The inner pair is the third corner of both caps. The walls take the upper point at
            // slot 1 of wall 2 and the lower point at slot 3 of wall 3.
            newEl[4*i+0].m_data[2] = nextVertexIndex;
            newEl[4*i+1].m_data[2] = nextVertexIndex+1;
            newEl[4*i+2].m_data[1] = nextVertexIndex;
            newEl[4*i+3].m_data[3] = nextVertexIndex+1;
            newVertex[nextVertexIndex] = nv1;
            newVertex[nextVertexIndex+1] = nv2;
            nextVertexIndex += 2;
                // The corner pair is created only at the first visit. Every element around that
                // vertex then gets the same indices.
                if (vertexProcessed[el.m_data[localIndex]] != 2) {
                PdVector nv3 = PdVector.copyNew(geom.getVertex(el.m_data[localIndex]));
                PdVector nv4 = PdVector.blendNew(1, nv3, heightMinus, nor);
                    nv3.blendBase(nv3, heightPlus, nor);
                    // The star is built from this element, and slot 0 of both caps is set for
                    // every element it lists. Later elements sharing the vertex find the pair
                    // already made.
                    vs.makeVertexStar(geom, el.m_data[localIndex], i);
                    int vsSize = vs.getSize();
                    for (int j=0; j<vsSize; j++) {
                        int elInd = vs.getElement().m_data[j];
                        newEl[4*elInd+0].m_data[0] = nextVertexIndex;
                        newEl[4*elInd+1].m_data[0] = nextVertexIndex+1;
                    }
                newVertex[nextVertexIndex] = nv3;
                newVertex[nextVertexIndex+1] = nv4;
                nextVertexIndex += 2;
                vertexProcessed[el.m_data[localIndex]] = 2;                     
                }
                // Edge from the start corner to the next corner. The points are made here unless
                // the neighbour across that edge has already written them into this slot.
                if (newEl[4*i+0].m_data[1] == -1) {
            // interpoaltion edges
            PdVector normal = PdVector.copyNew(geom.getElementNormal(i));
            // The neighbour entry at (localIndex+3)%4 is the element across the edge from the
            // start corner to its successor.
            int neighInd = geom.getNeighbour(i).m_data[(localIndex+3)%4];
            // For an inner edge, the offset direction is the normalised sum of both element
            // normals. The new indices also go into the neighbour's cap slots 3 and wall-2 slot 0,
            // so the neighbour skips making them.
            if (neighInd != -1) {
                normal.add(geom.getElementNormal(neighInd));
                normal.normalize();
                        newEl[4*neighInd+0].m_data[3] = nextVertexIndex;
                        newEl[4*neighInd+1].m_data[3] = nextVertexIndex+1;
                        newEl[4*neighInd+2].m_data[0] = nextVertexIndex;
            }
                    // The vertex-normal option overrides the averaged normal with the corner
                    // normal.
                    if (bParallelFace)
                        normal.copy(nor);
                // The edge point sits the face fraction along the edge from the start corner,
                // matching the inner point's position on the diagonal.
                PdVector nv5 = PdVector.blendNew(faceSize, geom.getVertex(el.m_data[(localIndex+1)%4]), 
                               1.0 - faceSize, geom.getVertex(el.m_data[localIndex]));
                PdVector nv6 = PdVector.blendNew(1, nv5, heightMinus, normal);
                    nv5.blendBase(nv5, heightPlus, normal);
                // Both caps get the edge pair at slot 1. Wall 3 takes only the lower point, at
                // slot 0.
                newEl[4*i+0].m_data[1] = nextVertexIndex;
                newEl[4*i+1].m_data[1] = nextVertexIndex+1;
                newEl[4*i+3].m_data[0] = nextVertexIndex+1;
                newVertex[nextVertexIndex] = nv5;
                newVertex[nextVertexIndex+1] = nv6;
                nextVertexIndex += 2;                        
                }
                // Same scheme as above for the edge from the previous corner back to the start
                // corner. Here the neighbour is at (localIndex+2)%4, and the indices go to the
                // neighbour's slot 1 of both caps and slot 0 of wall 3.
                if (newEl[4*i+0].m_data[3] == -1) {
                // interpolation edges
            PdVector normal = PdVector.copyNew(geom.getElementNormal(i));
            int neighInd = geom.getNeighbour(i).m_data[(localIndex+2)%4];
            if (neighInd != -1) {
                normal.add(geom.getElementNormal(neighInd));
                normal.normalize();
                        newEl[4*neighInd+0].m_data[1] = nextVertexIndex;
                        newEl[4*neighInd+1].m_data[1] = nextVertexIndex+1;
                        newEl[4*neighInd+3].m_data[0] = nextVertexIndex+1;
            }
                    if (bParallelFace)
                        normal.copy(nor);
                PdVector nv7 = PdVector.blendNew(faceSize, geom.getVertex(el.m_data[(localIndex+3)%4]), 
                               1.0 - faceSize, geom.getVertex(el.m_data[localIndex]));
                PdVector nv8 = PdVector.blendNew(1, nv7, heightMinus, normal);
                    nv7.blendBase(nv7, heightPlus, normal);
                newEl[4*i+0].m_data[3] = nextVertexIndex;
                newEl[4*i+1].m_data[3] = nextVertexIndex+1;
                newEl[4*i+2].m_data[0] = nextVertexIndex;
                newVertex[nextVertexIndex] = nv7;
                newVertex[nextVertexIndex+1] = nv8;
                nextVertexIndex += 2;                        
                }
                if (newEl[4*i+3].m_data[1] == -1) {
                // Wall 3 lies on the edge from corner +1 to corner +2. Its neighbour gets the two
                // new indices in swapped order in wall-2 slots 2 and 3.
                int neighInd = geom.getNeighbour(i).m_data[(localIndex+0)%4];
                if (neighInd != -1) {
                        newEl[4*neighInd+2].m_data[2] = nextVertexIndex+1;
                        newEl[4*neighInd+2].m_data[3] = nextVertexIndex;                    
                }
                // Both points lie on the original edge with no height offset. Example: bndDistance
                // 0.1875 and face 0.75 put them at 18.75 percent and 75 percent of the way from
                // corner +1.
                PdVector nv9 = PdVector.blendNew(bndDistance, geom.getVertex(el.m_data[(localIndex+2)%4]),
                    1.0 - bndDistance, geom.getVertex(el.m_data[(localIndex+1)%4]));
                PdVector nv10 = PdVector.blendNew(1.0 - faceSize, geom.getVertex(el.m_data[(localIndex+1)%4]), 
                    faceSize, geom.getVertex(el.m_data[(localIndex+2)%4]));
                newEl[4*i+3].m_data[1] = nextVertexIndex;
                newEl[4*i+3].m_data[2] = nextVertexIndex+1;
                newVertex[nextVertexIndex] = nv9;
                newVertex[nextVertexIndex+1] = nv10;
                nextVertexIndex += 2;
            } else if (bPlanarizeAtEdge) {
                // When interpolation is off and the neighbour has already made these points, they
                // are re-centred in place. Both elements keep the same indices, so both see the
                // moved points.
                int ind9 = newEl[4*i+3].m_data[1];
                int ind10 = newEl[4*i+3].m_data[2];
                int neighInd = geom.getNeighbour(i).m_data[(localIndex+0)%4];
                // Point 10 becomes the midpoint of this element's lower inner point and the
                // neighbour's upper inner point.
                newVertex[ind10].blend(0.5, newVertex[newEl[4*i+1].m_data[2]], 0.5, newVertex[newEl[4*neighInd+0].m_data[2]]);
                newVertex[ind9].blend(0.5,newVertex[newEl[4*i+1].m_data[1]], 0.5, newVertex[newEl[4*neighInd+0].m_data[3]]);
                // Point 9 starts as the midpoint of the matching edge points, then moves the
                // bndDistance fraction toward point 10.
                newVertex[ind9].blend(bndDistance, newVertex[ind10], 1.0 - bndDistance, newVertex[ind9]);
            }
                // Mirror of the wall-3 block for wall 2, on the edge from corner +2 to corner +3.
                // The neighbour at (localIndex+1)%4 gets the indices in swapped order in wall-3
                // slots 1 and 2.
                if (newEl[4*i+2].m_data[2] == -1) {
                // interpolation edges
            int neighInd = geom.getNeighbour(i).m_data[(localIndex+1)%4];
            if (neighInd != -1) {
                        // Written before the points exist, so when the neighbour's turn comes it
                        // finds its slot filled and takes the re-centring branch instead.
                        newEl[4*neighInd+3].m_data[1] = nextVertexIndex+1;
                        newEl[4*neighInd+3].m_data[2] = nextVertexIndex;                        
            }
                PdVector nv11 = PdVector.blendNew(faceSize, geom.getVertex(el.m_data[(localIndex+2)%4]), 
                                1.0 - faceSize, geom.getVertex(el.m_data[(localIndex+3)%4]));
                // Example: face 0.75 puts point 11 three quarters of the way from corner +3 to
                // corner +2. bndDistance 0.1875 puts point 12 at 18.75 percent of the same run.
                PdVector nv12 = PdVector.blendNew(1.0 - bndDistance, geom.getVertex(el.m_data[(localIndex+3)%4]), 
                    bndDistance, geom.getVertex(el.m_data[(localIndex+2)%4]));
                newEl[4*i+2].m_data[2] = nextVertexIndex;
                newEl[4*i+2].m_data[3] = nextVertexIndex+1;
                newVertex[nextVertexIndex] = nv11;
                newVertex[nextVertexIndex+1] = nv12;
                nextVertexIndex += 2;
            } else if (bPlanarizeAtEdge) {
                // Re-centring for wall 2. Point 11 becomes the midpoint of this element's upper
                // inner point and the neighbour's lower one. Point 12 is averaged the same way and
                // then pulled toward point 11 by bndDistance.
                int ind11 = newEl[4*i+2].m_data[2];
                int ind12 = newEl[4*i+2].m_data[3];
                int neighInd = geom.getNeighbour(i).m_data[(localIndex+1)%4];
                newVertex[ind11].blend(0.5, newVertex[newEl[4*i+0].m_data[2]], 0.5, newVertex[newEl[4*neighInd+1].m_data[2]]);
                newVertex[ind12].blend(0.5,newVertex[newEl[4*i+0].m_data[3]], 0.5, newVertex[newEl[4*neighInd+1].m_data[1]]);
                newVertex[ind12].blend(bndDistance, newVertex[ind11], 1.0 - bndDistance, newVertex[ind12]);
            }
        }
        // The colour flags are read before the element count changes, so they reflect the source
        // mesh.
        boolean bHasElementColors = geom.hasElementColors();
        boolean bHasElementBackColors = geom.hasElementBackColors();
        geom.setNumElements(newNoe);
        // Each old colour i is copied to its four children 4i to 4i+3. The loop runs from the
        // highest index down, because writes for i only reach indices of at least 4i; a colour is
        // therefore read before its slot can be overwritten.
        if (bHasElementColors) {
            geom.assureElementColors();
                    for (int i=noe-1; i>=0; i--)
                        for (int j=0; j<4; j++)
                    geom.setElementColor(4*i+j, geom.getElementColor(i));
        }
        if (bHasElementBackColors) {
            geom.assureElementBackColors();
                    for (int i=noe-1; i>=0; i--)
                        for (int j=0; j<4; j++)
                    geom.setElementBackColor(4*i+j, geom.getElementBackColor(i));
        }
        // The vertex count set here must equal the number of points created, which the earlier
        // count guarantees. Neighbours and normals are then rebuilt for the new topology.
        geom.setNumVertices(newNov);
        geom.setElements(newEl);
        geom.setVertices(newVertex);
        geom.makeNeighbour();
        geom.makeVertexNormals();
        geom.makeElementNormals();
    }

    /**
     * Moves corner so that its offsets along the three normals become dist1, dist2 and dist3. Each
     * step moves along the cross product of the other two normals, which changes only one offset.
     * Example: normals z, x, y with distances 1, 2, 3 give corner + (2, 3, 1). Nearly dependent
     * normals make dp close to zero and the step very large.
     */
    public static PdVector computeOffsetPosition(PdVector corner, PdVector normal1, double dist1, PdVector normal2, double dist2, PdVector normal3, double dist3) {
        PdVector pos = PdVector.copyNew(corner);
        // dir is perpendicular to normal2 and normal3, so this step leaves those two offsets
        // unchanged.
        PdVector dir = PdVector.crossNew(normal2, normal3);
        dir.normalize();
        double dp = PdVector.dot(dir, normal1);
        // Dividing by dp makes the gain along normal1 exactly dist1. If a normal is not unit
        // length, the distance measured along its unit direction becomes the given distance
        // divided by its length.
        pos.add(dist1/dp, dir);
        dir = PdVector.crossNew(normal3, normal1);
        dir.normalize();    
        dp = PdVector.dot(dir, normal2);
        pos.add(dist2/dp, dir);
        dir = PdVector.crossNew(normal1, normal2);  
        dir.normalize();    
        dp = PdVector.dot(dir, normal3);
        pos.add(dist3/dp, dir);
        return pos;
    }

    /**
     * Builds four sub-quads per quad, like the offset-connect builder. Here each point is placed
     * by computeOffsetPosition, so it is offset from the face plane and from the neighbouring face
     * planes together.
     */
    public static void computeExtendSurface(PgElementSet geom,
                            double innerDistance,
                            double height,
                            boolean bLowerToZero) {

            // Corners are fixed at 0 and 2 throughout, so all elements must be quads after
            // refinement.
            if (m_bRefineAlways || geom.getDimOfElements() != 4)
                PwRefineElementSet.quadrisection(geom, 4);
        if (!geom.hasElementNormals())
            geom.makeElementNormals();
        if (!geom.hasVertexNormals())
            geom.makeVertexNormals();
        int nov=geom.getNumVertices();
        int noe=geom.getNumElements();
        // With lower-to-zero, the layers lie at +h and 0, and the side planes at -h. Otherwise,
        // for h = 0.1, the layers lie at +0.1 and -0.1, and the side planes at -0.3.
        double heightPlus = height;
        double heightCenter = 0;
        double heightMinus = -height;
        if (!bLowerToZero) {
            heightCenter = heightMinus;
            heightMinus = -3*heightPlus;
        }
        // allocate new elements and vertices
        int newNoe=4*noe;
        int numEdges=geom.getNumEdges();
        // Same vertex count as the offset-connect builder, with corner 0 as the shared corner
        // pair.
        int newNov=2*noe+2*numEdges;
        int[] vertexProcessed = new int[nov];
        for (int i=0; i<noe; i++) {
                PiVector el=geom.getElement(i);
                if (vertexProcessed[el.m_data[0]] != 1) {
                vertexProcessed[el.m_data[0]] = 1;
                newNov += 2;
                } 
        }
        PgVertexStar vs = new PgVertexStar();
        PdVector[] newVertex = new PdVector[newNov];
        PiVector[] newEl = new PiVector[newNoe];
        for (int i=0; i<newNoe; i++) {
                newEl[i] = new PiVector(4);
                newEl[i].setConstant(-1);
        }
        int nextVertexIndex = 0;
        // Each element uses its own normal plus the planes across the edges from corner 1 to 2 and
        // from 2 to 3.
        for (int i=0; i<noe; i++) {
                PiVector el = geom.getElement(i);
            PiVector neigh = geom.getNeighbour(i);
            PdVector nor = geom.getElementNormal(i);
            PdVector nnor0;
            // At a boundary edge with no neighbour, the side plane normal is the edge crossed with
            // the face normal, normalised. This gives an in-plane direction perpendicular to the
            // edge.
            if (neigh.m_data[0] < 0) {
                nnor0 = PdVector.crossNew(PdVector.subNew(geom.getVertex(el.m_data[2]), geom.getVertex(el.m_data[1])), nor);
                nnor0.normalize();
            } else 
                nnor0 = geom.getElementNormal(neigh.m_data[0]);
            PdVector nnor1;
            if (neigh.m_data[1] < 0) {
                nnor1 = PdVector.crossNew(PdVector.subNew(geom.getVertex(el.m_data[3]), geom.getVertex(el.m_data[2])), nor);
                nnor1.normalize();
            } else 
                nnor1 =geom.getElementNormal(neigh.m_data[1]);
            // The upper inner point sits at +h from the face plane and at heightMinus from both
            // side planes, measured from corner 2.
            PdVector nv1 = computeOffsetPosition(geom.getVertex(el.m_data[2]), nor, heightPlus,  nnor0, heightMinus, nnor1, heightMinus);
            // The lower inner point differs only in its face offset, heightCenter.
            PdVector nv2 = computeOffsetPosition(geom.getVertex(el.m_data[2]), nor, heightCenter, nnor0, heightMinus, nnor1, heightMinus);
            newEl[4*i+0].m_data[2] = nextVertexIndex;
            newEl[4*i+1].m_data[2] = nextVertexIndex+1;
            newEl[4*i+2].m_data[1] = nextVertexIndex;
            newEl[4*i+3].m_data[3] = nextVertexIndex+1;
            newVertex[nextVertexIndex] = nv1;
            newVertex[nextVertexIndex+1] = nv2;
            nextVertexIndex += 2;
                // The corner-0 pair moves along this element's normal, not a vertex normal. The
                // element that first reaches the vertex decides the direction for all elements
                // sharing it.
                if (vertexProcessed[el.m_data[0]] != 2) {
                PdVector nv3 = PdVector.copyNew(geom.getVertex(el.m_data[0]));
                PdVector nv4 = PdVector.blendNew(1, nv3, heightCenter, nor);
                    nv3.blendBase(nv3, heightPlus, nor);
                    vs.makeVertexStar(geom, el.m_data[0], i);
                    int vsSize = vs.getSize();
                    for (int j=0; j<vsSize; j++) {
                        int elInd = vs.getElement().m_data[j];
                        newEl[4*elInd+0].m_data[0] = nextVertexIndex;
                        newEl[4*elInd+1].m_data[0] = nextVertexIndex+1;
                    }
                newVertex[nextVertexIndex] = nv3;
                newVertex[nextVertexIndex+1] = nv4;
                nextVertexIndex += 2;
                vertexProcessed[el.m_data[0]] = 2;                     
                }
                // Points near corner 1, made once per shared edge. The neighbour across the edge
                // from corner 0 to 1 is at index 3 and gets the same indices in its own slots.
                if (newEl[4*i+0].m_data[1] == -1) {
                int neighInd = geom.getNeighbour(i).m_data[3];
                if (neighInd != -1) {
                        newEl[4*neighInd+0].m_data[3] = nextVertexIndex;
                        newEl[4*neighInd+1].m_data[3] = nextVertexIndex+1;
                        newEl[4*neighInd+2].m_data[0] = nextVertexIndex;
            }
                    // edgeDir is not normalised, so the displacement along the edge is
                    // innerDistance divided by the edge length.
                    PdVector edgeDir = PdVector.subNew(geom.getVertex(el.m_data[2]), geom.getVertex(el.m_data[1]));
                // The upper and lower points take opposite signs of innerDistance along the edge.
                PdVector nv5 = computeOffsetPosition(geom.getVertex(el.m_data[1]), nor, heightPlus, nnor0, heightMinus, edgeDir, -innerDistance);
                PdVector nv6 = computeOffsetPosition(geom.getVertex(el.m_data[1]), nor, heightCenter, nnor0, heightMinus, edgeDir, innerDistance);
                newEl[4*i+0].m_data[1] = nextVertexIndex;
                newEl[4*i+1].m_data[1] = nextVertexIndex+1;
                newEl[4*i+3].m_data[0] = nextVertexIndex+1;
                newVertex[nextVertexIndex] = nv5;
                newVertex[nextVertexIndex+1] = nv6;
                nextVertexIndex += 2;                        
                }
                // Mirror block at corner 3. The neighbour at index 2 shares the edge from corner 3
                // to 0, and the side plane comes from nnor1.
                if (newEl[4*i+0].m_data[3] == -1) {
                int neighInd = geom.getNeighbour(i).m_data[2];
                if (neighInd != -1) {
                        newEl[4*neighInd+0].m_data[1] = nextVertexIndex;
                        newEl[4*neighInd+1].m_data[1] = nextVertexIndex+1;
                        newEl[4*neighInd+3].m_data[0] = nextVertexIndex+1;
            }
                    PdVector edgeDir = PdVector.subNew(geom.getVertex(el.m_data[2]), geom.getVertex(el.m_data[3]));
                PdVector nv7 = computeOffsetPosition(geom.getVertex(el.m_data[3]), nor, heightPlus, nnor1, heightMinus, edgeDir, innerDistance);
                PdVector nv8 = computeOffsetPosition(geom.getVertex(el.m_data[3]), nor, heightCenter, nnor1, heightMinus, edgeDir, -innerDistance);
                newEl[4*i+0].m_data[3] = nextVertexIndex;
                newEl[4*i+1].m_data[3] = nextVertexIndex+1;
                newEl[4*i+2].m_data[0] = nextVertexIndex;
                newVertex[nextVertexIndex] = nv7;
                newVertex[nextVertexIndex+1] = nv8;
                nextVertexIndex += 2;                        
                }

            // Wall-3 points on the side of the edge from corner 1 to 2: point 9 starts at corner 1
            // and point 10 at corner 2. The neighbour at index 0 receives the indices in swapped
            // order.
            if (newEl[4*i+3].m_data[1] == -1) {
                int neighInd = geom.getNeighbour(i).m_data[0];
                if (neighInd != -1) {
                        newEl[4*neighInd+2].m_data[2] = nextVertexIndex+1;
                        newEl[4*neighInd+2].m_data[3] = nextVertexIndex;                    
            }
                    
                PdVector edgeDir = PdVector.subNew(geom.getVertex(el.m_data[2]), geom.getVertex(el.m_data[1]));
                PdVector nv9 = computeOffsetPosition(geom.getVertex(el.m_data[1]), nor, heightCenter, nnor0, heightPlus, edgeDir, innerDistance);
                PdVector nv10 = computeOffsetPosition(geom.getVertex(el.m_data[2]), nor, heightCenter, nnor0, heightPlus, nnor1, heightMinus);
                newEl[4*i+3].m_data[1] = nextVertexIndex;
                newEl[4*i+3].m_data[2] = nextVertexIndex+1;
                newVertex[nextVertexIndex] = nv9;
                newVertex[nextVertexIndex+1] = nv10;
                nextVertexIndex += 2;
            } else {
               // The neighbour already made this point. A candidate is computed from this
               // element's planes, and it replaces the stored point only if it lies closer to the
               // wall's other point.
               PdVector nv10 = computeOffsetPosition(geom.getVertex(el.m_data[2]), nor, heightCenter, nnor0, heightPlus, nnor1, heightMinus);
               // Replacing the array entry keeps the index. The neighbour's wall therefore also
               // uses whichever point was kept.
               if (PdVector.sqrDist(newVertex[newEl[4*i+3].m_data[1]], newVertex[newEl[4*i+3].m_data[2]]) >
                   PdVector.sqrDist(newVertex[newEl[4*i+3].m_data[1]], nv10))
                    newVertex[newEl[4*i+3].m_data[2]] = nv10;
           }
                // Wall-2 points on the edge from corner 2 to 3. The neighbour at index 1 receives
                // them swapped, and the same keep-the-closer rule applies when they already exist.
                if (newEl[4*i+2].m_data[2] == -1) {
                int neighInd = geom.getNeighbour(i).m_data[1];
                if (neighInd != -1) {
                        newEl[4*neighInd+3].m_data[1] = nextVertexIndex+1;
                        newEl[4*neighInd+3].m_data[2] = nextVertexIndex;
            }
                PdVector edgeDir = PdVector.subNew(geom.getVertex(el.m_data[2]), geom.getVertex(el.m_data[3]));
                PdVector nv11 = computeOffsetPosition(geom.getVertex(el.m_data[2]), nor, heightPlus, nnor0, heightMinus, nnor1, heightCenter);
                PdVector nv12 = computeOffsetPosition(geom.getVertex(el.m_data[3]), nor, heightPlus, nnor1, heightCenter, edgeDir, innerDistance);
                newEl[4*i+2].m_data[2] = nextVertexIndex;
                newEl[4*i+2].m_data[3] = nextVertexIndex+1;
                newVertex[nextVertexIndex] = nv11;
                newVertex[nextVertexIndex+1] = nv12;
                nextVertexIndex += 2;
            } else {
               PdVector nv11 = computeOffsetPosition(geom.getVertex(el.m_data[2]), nor, heightPlus, nnor0, heightMinus, nnor1, heightCenter);
               if (PdVector.sqrDist(newVertex[newEl[4*i+2].m_data[3]], newVertex[newEl[4*i+2].m_data[2]]) >
                   PdVector.sqrDist(newVertex[newEl[4*i+2].m_data[3]], nv11)) 
                    newVertex[newEl[4*i+2].m_data[2]] = nv11;
           }
        }
        // Colours are copied from each old element to its four children in descending order, so no
        // source colour is overwritten before it is read.
        boolean bHasElementColors = geom.hasElementColors();
        boolean bHasElementBackColors = geom.hasElementBackColors();
        geom.setNumElements(newNoe);
        if (bHasElementColors) {
            geom.assureElementColors();
                    for (int i=noe-1; i>=0; i--)
                        for (int j=0; j<4; j++)
                    geom.setElementColor(4*i+j, geom.getElementColor(i));
        }
        if (bHasElementBackColors) {
            geom.assureElementBackColors();
                    for (int i=noe-1; i>=0; i--)
                        for (int j=0; j<4; j++)
                    geom.setElementBackColor(4*i+j, geom.getElementBackColor(i));
        }
        geom.setNumVertices(newNov);
        geom.setElements(newEl);
        geom.setVertices(newVertex);
        geom.makeNeighbour();
        geom.makeVertexNormals();
        geom.makeElementNormals();
    }

    /*
    * faceSize, height [0,...,1]]
    * this method uses quadrisection 
    */
    public static void computeElevationSurface(PgElementSet geom,
                            double faceParam,
                            double distParam,
                            double distParam2,
                            double heightParam,
                            int localIndex,
                                                       boolean bLowerToZero,
                                                       boolean bParallelFace) {
            // Splits each quad into six elements. Triangles 0 and 1 share the upper inner point
            // and triangles 2 and 3 the lower one, while quads 4 and 5 lie in the surface along
            // the two far edges.
            if (m_bRefineAlways || geom.getDimOfElements() != 4)
                PwRefineElementSet.quadrisection(geom, 4);
        if (!geom.hasElementNormals())
            geom.makeElementNormals();
        if (!geom.hasVertexNormals())
            geom.makeVertexNormals();
        int nov=geom.getNumVertices();
        int noe=geom.getNumElements();
        // Example: face 0.75, dist 0.25 and dist 2 = 0 give innerDistance 0.1875 and bndDistance
        // 0.75.
        double faceSize = faceParam;
        double innerDistance = distParam * faceParam;
        double bndDistance = faceSize * (1.0-distParam2);
        double heightPlus = heightParam;
        double heightMinus = -heightParam;
        if (bLowerToZero)
            heightMinus = 0;
        // allocate new elements and vertices
        int newNoe=6*noe;
        // Inner and edge points rise less than corners: the height is scaled by (1 - face).
        // Example: h 0.1 and face 0.75 give 0.025.
        double heightPlusSmall = heightPlus * (1.0-faceSize);
        double heightMinusSmall = heightMinus * (1.0-faceSize);
        int numEdges=geom.getNumEdges();
        // Same vertex count as the four-quad builders. Only the element layout differs.
        int newNov=2*noe+2*numEdges;
        int[] vertexProcessed = new int[nov];
        for (int i=0; i<noe; i++) {
                PiVector el=geom.getElement(i);
                if (vertexProcessed[el.m_data[localIndex]] != 1) {
                vertexProcessed[el.m_data[localIndex]] = 1;
                newNov += 2;
                } 
        }
        PgVertexStar vs = new PgVertexStar();
        PdVector[] newVertex = new PdVector[newNov];
        PiVector[] newEl = new PiVector[newNoe];
        // Each block of six holds four triangles and two quads. Every slot starts at -1, which
        // marks it as unfilled for the edge checks.
        for (int i=0; i<noe; i++) {
                newEl[i*6+0] = new PiVector(3);
                newEl[i*6+1] = new PiVector(3);
                newEl[i*6+2] = new PiVector(3);
                newEl[i*6+3] = new PiVector(3);
                newEl[i*6+4] = new PiVector(4);
                newEl[i*6+5] = new PiVector(4);
                for (int j=0; j<6; j++)
                newEl[(6*i)+j].setConstant(-1);
        }
        int nextVertexIndex = 0;
        for (int i=0; i<noe; i++) {
                PiVector el = geom.getElement(i);
                // Inner point on the diagonal at the face fraction, then split into upper and
                // lower points by the reduced heights.
                PdVector nv1 = PdVector.blendNew(1.0 - faceSize, geom.getVertex(el.m_data[localIndex]), 
                                                 faceSize, geom.getVertex(el.m_data[(localIndex+2)%4]));
                PdVector nor = geom.getVertexNormal(el.m_data[localIndex]);
                PdVector nv2;
                if (bParallelFace) {
                nv2 = PdVector.blendNew(1, nv1, heightMinusSmall, nor);
                nv1.blendBase(nv1, heightPlusSmall, nor);
            } else {
                nv2 = PdVector.blendNew(1, nv1, heightMinusSmall, geom.getElementNormal(i));
               nv1.blendBase(nv1, heightPlusSmall, geom.getElementNormal(i));
            }
            // The upper inner point is shared by triangles 0 and 1 and quad 4. The lower one is
            // shared by triangles 2 and 3 and quad 5.
            newEl[6*i+0].m_data[2] = nextVertexIndex;
            newEl[6*i+1].m_data[1] = nextVertexIndex;
            newEl[6*i+2].m_data[2] = nextVertexIndex+1;
            newEl[6*i+3].m_data[1] = nextVertexIndex+1;
            newEl[6*i+4].m_data[1] = nextVertexIndex;
            newEl[6*i+5].m_data[3] = nextVertexIndex+1;
            newVertex[nextVertexIndex] = nv1;
            newVertex[nextVertexIndex+1] = nv2;
            nextVertexIndex += 2;
                // The corner pair uses the full height. The upper point goes to triangles 0 and 1
                // and the lower to triangles 2 and 3, in every element around the vertex.
                if (vertexProcessed[el.m_data[localIndex]] != 2) {
                PdVector nv3 = PdVector.copyNew(geom.getVertex(el.m_data[localIndex]));
                PdVector nv4 = PdVector.blendNew(1, nv3, heightMinus, nor);
                    nv3.blendBase(nv3, heightPlus, nor);
                    vs.makeVertexStar(geom, el.m_data[localIndex], i);
                    int vsSize = vs.getSize();
                    for (int j=0; j<vsSize; j++) {
                        int elInd = vs.getElement().m_data[j];
                        newEl[6*elInd+0].m_data[0] = nextVertexIndex;
                        newEl[6*elInd+1].m_data[0] = nextVertexIndex;
                        newEl[6*elInd+2].m_data[0] = nextVertexIndex+1;
                        newEl[6*elInd+3].m_data[0] = nextVertexIndex+1;
                    }
                newVertex[nextVertexIndex] = nv3;
                newVertex[nextVertexIndex+1] = nv4;
                nextVertexIndex += 2;
                vertexProcessed[el.m_data[localIndex]] = 2;                     
                }
                // Edge from the start corner to the next corner. A neighbour's points land in its
                // triangle-1 and triangle-3 slot 2 and its quad-4 slot 0, which are the slots its
                // mirrored block tests.
                if (newEl[6*i+0].m_data[1] == -1) {
            // interpoaltion edges
            PdVector normal = PdVector.copyNew(geom.getElementNormal(i));
            int neighInd = geom.getNeighbour(i).m_data[(localIndex+3)%4];
            if (neighInd != -1) {
                normal.add(geom.getElementNormal(neighInd));
                normal.normalize();                        
                        // These slots make the neighbour's block for its previous edge see a
                        // filled slot, so it does not duplicate the points.
                        newEl[6*neighInd+1].m_data[2] = nextVertexIndex;
                        newEl[6*neighInd+3].m_data[2] = nextVertexIndex+1;
                        newEl[6*neighInd+4].m_data[0] = nextVertexIndex;
            }
                    if (bParallelFace)
                        normal.copy(nor);
                // The edge point sits the face fraction from the start corner, offset by the
                // reduced heights along the averaged or corner normal.
                PdVector nv5 = PdVector.blendNew(faceSize, geom.getVertex(el.m_data[(localIndex+1)%4]), 
                               1.0 - faceSize, geom.getVertex(el.m_data[localIndex]));
                PdVector nv6 = PdVector.blendNew(1, nv5, heightMinusSmall, normal);
                    nv5.blendBase(nv5, heightPlusSmall, normal);
                newEl[6*i+0].m_data[1] = nextVertexIndex;
                newEl[6*i+2].m_data[1] = nextVertexIndex+1;
                newEl[6*i+5].m_data[0] = nextVertexIndex+1;
                newVertex[nextVertexIndex] = nv5;
                newVertex[nextVertexIndex+1] = nv6;
                nextVertexIndex += 2;                        
                }

                // Mirror block for the edge from the previous corner back to the start corner. The
                // points go into triangle-1, triangle-3 and quad-4 slots here, and into the
                // neighbour's triangle-0, triangle-2 and quad-5 slots.
                if (newEl[6*i+1].m_data[2] == -1) {
                // interpolation edges
            PdVector normal = PdVector.copyNew(geom.getElementNormal(i));
            int neighInd = geom.getNeighbour(i).m_data[(localIndex+2)%4];
            if (neighInd != -1) {
                normal.add(geom.getElementNormal(neighInd));
                normal.normalize();                        
                        newEl[6*neighInd+0].m_data[1] = nextVertexIndex;
                        newEl[6*neighInd+2].m_data[1] = nextVertexIndex+1;
                        newEl[6*neighInd+5].m_data[0] = nextVertexIndex+1;
            }
                    if (bParallelFace)
                        normal.copy(nor);
                PdVector nv7 = PdVector.blendNew(faceSize, geom.getVertex(el.m_data[(localIndex+3)%4]), 
                               1.0 - faceSize, geom.getVertex(el.m_data[localIndex]));
                PdVector nv8 = PdVector.blendNew(1, nv7, heightMinusSmall, normal);
                    nv7.blendBase(nv7, heightPlusSmall, normal);
                newEl[6*i+1].m_data[2] = nextVertexIndex;
                newEl[6*i+3].m_data[2] = nextVertexIndex+1;
                newEl[6*i+4].m_data[0] = nextVertexIndex;
                newVertex[nextVertexIndex] = nv7;
                newVertex[nextVertexIndex+1] = nv8;
                nextVertexIndex += 2;                        
                }
                // Quad 5 lies on the edge from corner +1 to +2. Its points stay on the original
                // edge, at innerDistance and bndDistance from corner +1.
                if (newEl[6*i+5].m_data[1] == -1) {
                int neighInd = geom.getNeighbour(i).m_data[(localIndex+0)%4];
                if (neighInd != -1) {
                        newEl[6*neighInd+4].m_data[2] = nextVertexIndex+1;
                        newEl[6*neighInd+4].m_data[3] = nextVertexIndex;                    
                }
                // Example: innerDistance 0.1875 and bndDistance 0.75 put the two points at 18.75
                // and 75 percent along the edge. With no re-centring step, a neighbour simply
                // reuses them.
                PdVector nv9 = PdVector.blendNew(innerDistance, geom.getVertex(el.m_data[(localIndex+2)%4]),
                    1.0 - innerDistance, geom.getVertex(el.m_data[(localIndex+1)%4]));
                PdVector nv10 = PdVector.blendNew(1.0 - bndDistance, geom.getVertex(el.m_data[(localIndex+1)%4]), 
                    bndDistance, geom.getVertex(el.m_data[(localIndex+2)%4]));
                newEl[6*i+5].m_data[1] = nextVertexIndex;
                newEl[6*i+5].m_data[2] = nextVertexIndex+1;
                newVertex[nextVertexIndex] = nv9;
                newVertex[nextVertexIndex+1] = nv10;
                nextVertexIndex += 2;
            }
                // Quad 4 lies on the edge from corner +2 to +3. The neighbour at (localIndex+1)%4
                // receives its indices swapped in quad-5 slots 1 and 2.
                if (newEl[6*i+4].m_data[2] == -1) {
                int neighInd = geom.getNeighbour(i).m_data[(localIndex+1)%4];
                if (neighInd != -1) {
                        newEl[6*neighInd+5].m_data[1] = nextVertexIndex+1;
                        newEl[6*neighInd+5].m_data[2] = nextVertexIndex;
            }
                PdVector nv11 = PdVector.blendNew(bndDistance, geom.getVertex(el.m_data[(localIndex+2)%4]), 
                                1.0 - bndDistance, geom.getVertex(el.m_data[(localIndex+3)%4]));
                PdVector nv12 = PdVector.blendNew(1.0 - innerDistance, geom.getVertex(el.m_data[(localIndex+3)%4]), 
                    innerDistance, geom.getVertex(el.m_data[(localIndex+2)%4]));
                newEl[6*i+4].m_data[2] = nextVertexIndex;
                newEl[6*i+4].m_data[3] = nextVertexIndex+1;
                newVertex[nextVertexIndex] = nv11;
                newVertex[nextVertexIndex+1] = nv12;
                nextVertexIndex += 2;
            }
        }
        // Colours fan out from each old element to its six children, again from the highest index
        // down.
        boolean bHasElementColors = geom.hasElementColors();
        boolean bHasElementBackColors = geom.hasElementBackColors();
        geom.setNumElements(newNoe);
        if (bHasElementColors) {
            geom.assureElementColors();
                    for (int i=noe-1; i>=0; i--)
                        for (int j=0; j<6; j++)
                    geom.setElementColor(6*i+j, geom.getElementColor(i));
        }
        if (bHasElementBackColors) {
            geom.assureElementBackColors();
                    for (int i=noe-1; i>=0; i--)
                        for (int j=0; j<6; j++)
                    geom.setElementBackColor(6*i+j, geom.getElementBackColor(i));
        }
        geom.setNumVertices(newNov);
        geom.setElements(newEl);
        geom.setVertices(newVertex);
        geom.makeNeighbour();
        geom.makeVertexNormals();
        geom.makeElementNormals();
    }

    /**
     * Builds a two-layer woven shell over polygons of any size, without refinement. Each element
     * gets a lower and an upper centre point, a ring of indented cone vertices and cut vertices
     * per layer, and a triangle fan per layer. Strips of quads along each edge connect one
     * element's lower layer to the neighbour's upper layer.
     */
    public static void computePlanarSurface(PgElementSet geom,
                        double faceSize,
                        double innerDistance01,
                        double innerDistance02,
                        double height,
                        int numIterations,
                            double damping,
                        boolean bLowerToZero,
                        boolean bNormalOnly,
                        boolean bIndentCenter,
                        boolean bEdgeMidpoint,
                        boolean bTexMode,
                        boolean bNoCutaway) {
            // The source texture is discarded unless texture mode asks for new element textures.
            if (!bTexMode) {
                geom.removeTexture();
            }
        // Plane intersection is used unless the indent-centre option asks for midpoints.
        boolean bIndentOnIntersection = !bIndentCenter;
        int noe = geom.getNumElements();
        if (!geom.hasElementNormals())
            geom.makeElementNormals();
        // Indices 2i and 2i+1 hold the lower and upper centre points of element i. Each element
        // then reserves a block of 4 * elSize points, and the edge points follow.
        int newNov=2*noe;
        int newNoe=0;
        
        for (int i=0; i<noe; i++) {
            PiVector el = geom.getElement(i);
            int elSize=el.getSize();
            // The counts add up per edge. An inner edge gets 4 points and 4 quads from the two
            // elements' 2 * elSize terms. A boundary edge gets 2 from its one element plus 2 more
            // from the boundary term. No-cut-away adds 2 points and 4 quads for an inner edge, and
            // 2 points and 2 quads for a boundary edge.
            newNov += 2*elSize*2;
            // Per element, the fans take 4 * elSize triangles (two per corner per layer), and the
            // edge strips take 2 * elSize more.
            newNoe += 4*elSize;
            newNoe += 2*elSize;
            newNov += 2*elSize;
            if (bNoCutaway)
                newNoe += 2*elSize;
            if (bNoCutaway)
                newNov += elSize;
            PiVector neigh = geom.getNeighbour(i);
            for (int j=0; j<elSize; j++) {
                if (neigh.m_data[j]<0) {
                newNov += 2;
                if (bNoCutaway)
                    newNov++;
                }
            }
        }
        PdVector[] newVertex = new PdVector[newNov];
        PiVector[] newElement = new PiVector[newNoe];
        // The texture array is allocated only in texture mode, and then has one entry per new
        // element.
        PdVector[][] newTex = new PdVector[0][0];
            if (bTexMode) {
                newTex = new PdVector[newNoe][];
            }

        // lower and upper vertex above the center of each original element
        PdVector center = new PdVector(3);

        // The lower centre sits h below the face centre, or on it with lower-to-zero. The upper
        // centre sits h above, both along the element normal.
        for (int i=0; i<noe; i++) {
            geom.getCenterOfElement(center, i);
            PdVector normal = geom.getElementNormal(i);
            if (bLowerToZero)
                    newVertex[2*i] = PdVector.blendNew(1.0, center, 0.0, normal);
            else
                    newVertex[2*i] = PdVector.blendNew(1.0, center, -height, normal);
            // blendNew creates a new vector, so reusing the shared centre buffer does not change
            // stored points.
            newVertex[2*i+1] = PdVector.blendNew(1.0, center, height, normal);
        }
        // Optimisation runs only on the centre points. Every cone and edge point is derived from
        // them afterwards.
        for (int i=0; i<numIterations; i++)
            optimize(geom, newVertex, bLowerToZero, bNormalOnly, damping);

        // firstIndex records where each element's block of 4 * elSize points starts. The edge pass
        // needs this to find a neighbour's points.
        int nextFreeIndex = 2*noe;
        int nextElIndex = 0;
        PiVector firstIndex = new PiVector(noe);
        // Indexed by [edge, layer]. nor[1] of one corner is copied into nor[0] of the next, so
        // each plane is computed only once per element.
        PdVector[][] nor = new PdVector[2][2];
        // first process real vertices
        for (int i=0; i<noe; i++) {
            // Within a block, slot 2k+idx holds cone vertex k of layer idx, and slot 2k + 2*elSize
            // + idx holds cut vertex k.
            firstIndex.m_data[i] = nextFreeIndex;
                PiVector el = geom.getElement(i);
                int elSize = el.getSize();
            PiVector neigh = geom.getNeighbour(i);
            for (int j=0; j<elSize; j++) {
                for (int idx = 0; idx < 2; idx++) {
                // The first corner of each element computes both planes. Later corners copy the
                // previous second plane into nor[0] instead of rebuilding it.
                if (j>0)
                            nor[0][idx].copy(nor[1][idx]);
                    else {
                    // Plane through edge j+1 to j+2. It contains the line from the neighbour's
                    // opposite-layer centre to this layer's centre, or the line to vertex j+1 at a
                    // boundary.
                    PdVector edge = PdVector.subNew(geom.getVertex(el.m_data[(j+2)%elSize]), 
                        geom.getVertex(el.m_data[(j+1)%elSize]));
                        // Opposite layers are paired across the edge: layer 0 uses the neighbour's
                        // upper centre and layer 1 its lower one.
                        PdVector dir1 = PdVector.copyNew(newVertex[2*i+idx]);
                        if (neigh.m_data[j] == -1)
                        dir1.sub(geom.getVertex(el.m_data[(j+1)%elSize]));
                        else
                        dir1.sub(newVertex[2*neigh.m_data[j]+(idx+1)%2]);
                    nor[0][idx] = PdVector.crossNew(edge, dir1);
                    nor[0][idx].normalize();
                    }
                    // now the second vector
                PdVector edge2 = PdVector.subNew(geom.getVertex(el.m_data[(j+3)%elSize]), 
                    geom.getVertex(el.m_data[(j+2)%elSize]));
                    // Second plane, for edge j+2 to j+3, built the same way from the next
                    // neighbour.
                    PdVector dir2 = PdVector.copyNew(newVertex[2*i+idx]);
                    if (neigh.m_data[(j+1)%elSize] == -1)
                        dir2.sub(geom.getVertex(el.m_data[(j+2)%elSize]));
                        else
                        dir2.sub(newVertex[2*neigh.m_data[(j+1)%elSize]+(idx+1)%2]);
                nor[1][idx] = PdVector.crossNew(edge2, dir2);
                nor[1][idx].normalize();  
            }
                for (int idx = 0; idx < 2; idx++) {
                    // The cone vertex for corner j+2 lies on the line where the two edge planes
                    // meet.
                    PdVector dir = PdVector.crossNew(nor[0][idx], nor[1][idx]);
                double sqrEps = 0.001;
                // When the planes are almost parallel (squared cross length below 0.001), dir
                // instead points from the centre toward vertex j+2 lifted to the centre's height
                // along the averaged plane normal.
                if (dir.sqrLength() < sqrEps) {
                    dir.blend(0.5, nor[0][idx], 0.5, nor[1][idx]);
                    dir.normalize();
                    dir.blendBase(geom.getVertex(el.m_data[(j+2)%elSize]), 
                            PdVector.dot(PdVector.subNew(newVertex[2*i+idx], geom.getVertex(el.m_data[(j+2)%elSize])), dir), dir);
                    dir.sub(newVertex[2*i+idx]);
                    }
                // compute the thickness of the cone
                dir.normalize();
                // diff runs from the other layer's centre to this one. Its offsets along the other
                // layer's planes, divided by the step each unit of dir gives, are averaged into
                // the step length f.
                PdVector diff = PdVector.subNew(newVertex[2*i+idx], newVertex[2*i+(idx+1)%2]);
                double f = PdVector.dot(diff, nor[0][(idx+1)%2]) / PdVector.dot(dir, nor[0][(idx+1)%2]);
                f += PdVector.dot(diff, nor[1][(idx+1)%2]) / PdVector.dot(dir, nor[1][(idx+1)%2]);
                    f /= 2;
                // f is clamped to the distance from the centre to vertex j+2, so the cone vertex
                // never lies farther out along dir than that distance.
                double dist = PdVector.dist(newVertex[2*i+idx], geom.getVertex(el.m_data[(j+2)%elSize]));
                if (f>dist)
                    f = dist;
                if (-f>dist)
                    f = -dist;
                // Scaling by -faceSize sets the indentation. Example: f = 0.4 with face 0.75 gives
                // a step of -0.3 along dir.
                f *= -faceSize;  
                // The result is stored as cone slot j+1, so the vertex near corner j+2 has index
                // 2*((j+1)%elSize)+idx in the block.
                newVertex[nextFreeIndex+2*((j+1)%elSize)+idx] = PdVector.blendNew(1,  newVertex[2*i+idx], f, dir);
            }
            }
            for (int j=0; j<elSize; j++) {
                    for (int idx = 0; idx < 2; idx++) {
                    // compute center of the opposite triangle edge
                    PdVector centerDir;
                    // centerDir is the unit direction from this layer's centre toward the
                    // neighbour's opposite-layer centre, or toward the midpoint of the boundary
                    // edge.
                    if (neigh.m_data[j] == -1)
                        centerDir = PdVector.blendNew(0.5, geom.getVertex(el.m_data[(j+1)%elSize]), 
                                  0.5, geom.getVertex(el.m_data[(j+2)%elSize]));
                    else 
                        centerDir = PdVector.copyNew(newVertex[2*neigh.m_data[j]+(idx+1)%2]);
                    centerDir.sub(newVertex[2*i+idx]);
                    centerDir.normalize();
                    // compute length from indented vertex to cutting vertex
                    double a = PdVector.dot(PdVector.subNew(newVertex[2*i+idx], newVertex[nextFreeIndex+2*((j+1)%elSize)+idx]), centerDir);
                    a = PdVector.sqrDist(newVertex[2*i+idx], newVertex[nextFreeIndex+2*((j+1)%elSize)+idx]) - a*a;
                    a = Math.sqrt(a);
                    double b = PdVector.dot(PdVector.subNew(newVertex[2*i+idx], newVertex[nextFreeIndex+2*j+idx]), centerDir);
                    b = PdVector.sqrDist(newVertex[2*i+idx], newVertex[nextFreeIndex+2*j+idx]) - b*b;
                    b = Math.sqrt(b);
                    // The cut vertex lies between cone vertices j+1 and j. Example: a = 1 and b =
                    // 3 put it a quarter of the way from vertex j+1, where the segment meets the
                    // centre line.
                    if (bEdgeMidpoint)
                        newVertex[nextFreeIndex+2*j+idx+2*elSize] = PdVector.blendNew(0.5, newVertex[nextFreeIndex+2*((j+1)%elSize)+idx], 
                                              0.5, newVertex[nextFreeIndex+2*j+idx]);
                    else
                    newVertex[nextFreeIndex+2*j+idx+2*elSize] = PdVector.blendNew(b/(a+b), newVertex[nextFreeIndex+2*((j+1)%elSize)+idx], 
                                              a/(a+b), newVertex[nextFreeIndex+2*j+idx]);
                    // The fan triangles for corner j are (centre, cone j+1, cut j+1) and (centre,
                    // cut j+1, cone j+2). Cut j+1 may still be computed later in this loop, since
                    // only its index is stored here.
                    newElement[nextElIndex] = new PiVector(2*i+idx, nextFreeIndex+2*((j+1)%elSize)+idx, nextFreeIndex+2*((j+1)%elSize)+2*elSize+idx);
                       // Layer 0 maps to the texture corner (1,1) and layer 1 to (0,0). Cone
                       // points lie face units along a square edge and cut points half a face unit
                       // diagonally. Example: face 0.75 gives (1,1), (0.25,1), (0.625,0.625).
                       if (bTexMode) {
                            newTex[nextElIndex] = new PdVector[3];
                            if (idx==0) {
                            newTex[nextElIndex][0] = new PdVector(1.0, 1.0);
                        newTex[nextElIndex][1] = new PdVector(1.0-faceSize, 1.0);
                            newTex[nextElIndex][2] = new PdVector(1.0-0.5*faceSize, 1.0-0.5*faceSize);
                        } else {
                        newTex[nextElIndex][0] = new PdVector(0.0, 0.0);
                            newTex[nextElIndex][1] = new PdVector(faceSize, 0.0);
                            newTex[nextElIndex][2] = new PdVector(0.5*faceSize, 0.5*faceSize);
                        }
                    }
                    nextElIndex++;
                    newElement[nextElIndex] = new PiVector(2*i+idx, nextFreeIndex+2*((j+1)%elSize)+2*elSize+idx, nextFreeIndex+2*((j+2)%elSize)+idx);
                      if (bTexMode) {
                            newTex[nextElIndex] = new PdVector[3];
                            if (idx==0) {
                            newTex[nextElIndex][0] = new PdVector(1.0, 1.0);
                        newTex[nextElIndex][1] = new PdVector(1.0-0.5*faceSize, 1.0-0.5*faceSize);
                            newTex[nextElIndex][2] = new PdVector(1.0, 1.0-faceSize);
                        } else {
                        newTex[nextElIndex][0] = new PdVector(0.0, 0.0);
                            newTex[nextElIndex][1] = new PdVector(0.5*faceSize, 0.5*faceSize);
                            newTex[nextElIndex][2] = new PdVector(0.0, faceSize);
                        }
                    }
                    nextElIndex++;
                }
            }
            // Advances past this element's cone and cut slots. The edge pass below appends its
            // points after all element blocks.
            nextFreeIndex += 4*elSize;
        }
        // here the neighbours are correct
        // now the edge vertices are computed
        for (int i=0; i<noe; i++) {
                // Each edge is handled once: either it is a boundary edge, or it is handled from
                // the element with the smaller index.
                PiVector element = geom.getElement(i);
                PiVector neigh = geom.getNeighbour(i);
                int elSize = element.getSize();
                for (int j=0; j<elSize; j++) {
                    // The second distance applies only to inner edges. A boundary strip starts
                    // exactly at its projected start point.
                    double distParam2 = innerDistance02;
                    if (neigh.m_data[j]<0) {
                        distParam2 = 0.0;
                        // dir is the unit direction of boundary edge j+1 to j+2. Points are
                        // projected onto that edge line by their dot product with dir.
                        PdVector dir = PdVector.subNew(geom.getVertex(element.m_data[(j+2)%elSize]), 
                               geom.getVertex(element.m_data[(j+1)%elSize]));
                        dir.normalize();
                        // start is the projection of lower cone vertex j+1 and end is the
                        // projection of lower cut vertex j.
                        double dp = PdVector.dot(dir, PdVector.subNew(newVertex[firstIndex.m_data[i]+2*((j+1)%elSize)], 
                                 geom.getVertex(element.m_data[(j+1)%elSize])));
                        PdVector start = PdVector.blendNew(1, geom.getVertex(element.m_data[(j+1)%elSize]), dp, dir);
                        dp = PdVector.dot(dir, PdVector.subNew(newVertex[firstIndex.m_data[i]+2*((j+0)%elSize)+2*elSize], 
                                 geom.getVertex(element.m_data[(j+1)%elSize])));
                        PdVector end = PdVector.blendNew(1, geom.getVertex(element.m_data[(j+1)%elSize]), dp, dir);
                        // Point nf moves distParam2 toward end, which is zero at a boundary. Point
                        // nf+1 lies (1 - inner) of the way from start. Example: inner 0.25 puts it
                        // 75 percent along.
                        newVertex[nextFreeIndex] = PdVector.blendNew(distParam2, end, 1.0-distParam2, start);
                        newVertex[nextFreeIndex+1] = PdVector.blendNew(innerDistance01, start, 1.0-innerDistance01, end);
                        // No-cut-away adds point nf+5 between end and the projection of lower cone
                        // vertex j, weighted by distParam2.
                        if (bNoCutaway) {
                             // create additional edge vertex
                             dp = PdVector.dot(dir, PdVector.subNew(newVertex[firstIndex.m_data[i]+2*((j+0)%elSize)], 
                                 geom.getVertex(element.m_data[(j+1)%elSize])));
                             PdVector end2 = PdVector.blendNew(1, geom.getVertex(element.m_data[(j+1)%elSize]), dp, dir);
                        newVertex[nextFreeIndex+5] = PdVector.blendNew(distParam2, end, 1.0-distParam2, end2);                             
                        }
                        // The lower strip quad joins cone j+1 and cut j to the two points on the
                        // edge.
                        newElement[nextElIndex] = new PiVector(firstIndex.m_data[i]+2*((j+1)%elSize), firstIndex.m_data[i]+2*((j+0)%elSize)+2*elSize, nextFreeIndex+1, nextFreeIndex);
                        if (bTexMode) {
                            newTex[nextElIndex] = new PdVector[4];
                            newTex[nextElIndex][0] = new PdVector(1.0, 1.0-faceSize);
                            newTex[nextElIndex][1] = new PdVector(1.0-0.5*faceSize, 1.0-0.5*faceSize);
                            newTex[nextElIndex][2] = new PdVector(0.5, 0.5);
                            newTex[nextElIndex][3] = new PdVector(0.5*(1.0+faceSize), 0.5*(1.0-faceSize));
                        }
                        nextElIndex++;
                        // The extra quad joins the upper cone j+1 and cut j to points nf+2 and
                        // nf+4.
                        if (bNoCutaway) {
                            newElement[nextElIndex] = new PiVector(firstIndex.m_data[i]+2*((j+1)%elSize)+1, firstIndex.m_data[i]+2*((j+0)%elSize)+2*elSize+1, nextFreeIndex+2, nextFreeIndex+4);
                            if (bTexMode) {
                                newTex[nextElIndex] = new PdVector[4];
                                newTex[nextElIndex][0] = new PdVector(0.0, faceSize);
                                newTex[nextElIndex][1] = new PdVector(0.5*faceSize, 0.5*faceSize);
                                newTex[nextElIndex][2] = new PdVector(0.5, 0.5);
                                newTex[nextElIndex][3] = new PdVector(0.5*(1.0-faceSize), 0.5*(1.0+faceSize));
                            }
                            nextElIndex++;
                        }

                        // Now the upper layer: end is the projection of upper cone vertex j and
                        // start is the projection of upper cut vertex j.
                        dp = PdVector.dot(dir, PdVector.subNew(newVertex[firstIndex.m_data[i]+2*((j+0)%elSize)+1], 
                                 geom.getVertex(element.m_data[(j+1)%elSize])));
                        end = PdVector.blendNew(1, geom.getVertex(element.m_data[(j+1)%elSize]), dp, dir);
                        dp = PdVector.dot(dir, PdVector.subNew(newVertex[firstIndex.m_data[i]+2*((j+0)%elSize)+2*elSize+1], 
                               geom.getVertex(element.m_data[(j+1)%elSize])));
                        start = PdVector.blendNew(1, geom.getVertex(element.m_data[(j+1)%elSize]), dp, dir);
                        newVertex[nextFreeIndex+2] = PdVector.blendNew(innerDistance01, end, 1.0-innerDistance01, start);
                        newVertex[nextFreeIndex+3] = PdVector.blendNew(distParam2, start, 1.0-distParam2, end);
                        // Extra point nf+4 comes from upper cone vertex j+1 projected onto the
                        // edge.
                        if (bNoCutaway) { 
                             // create additional edge vertex
                             dp = PdVector.dot(dir, PdVector.subNew(newVertex[firstIndex.m_data[i]+2*((j+1)%elSize)+1], 
                                 geom.getVertex(element.m_data[(j+1)%elSize])));
                             PdVector end2 = PdVector.blendNew(1, geom.getVertex(element.m_data[(j+1)%elSize]), dp, dir);
                        newVertex[nextFreeIndex+4] = PdVector.blendNew(distParam2, start, 1.0-distParam2, end2);                             
                        }

                        // The upper strip quad joins cut j and cone j to points nf+3 and nf+2.
                        newElement[nextElIndex] = new PiVector(firstIndex.m_data[i]+2*((j+0)%elSize)+2*elSize+1, firstIndex.m_data[i]+2*((j+0)%elSize)+1,
                                               nextFreeIndex+3, nextFreeIndex+2);
                        if (bTexMode) {
                            newTex[nextElIndex] = new PdVector[4];
                            newTex[nextElIndex][0] = new PdVector(0.5*faceSize, 0.5*faceSize);
                            newTex[nextElIndex][1] = new PdVector(faceSize, 0.0);
                            newTex[nextElIndex][2] = new PdVector(0.5*(1.0+faceSize), 0.5*(1.0-faceSize));
                            newTex[nextElIndex][3] = new PdVector(0.5, 0.5);
                        }
                        nextElIndex++;

                        // The extra quad joins the lower cut j and cone j to points nf+5 and nf+1.
                        if (bNoCutaway) {
                            newElement[nextElIndex] = new PiVector(firstIndex.m_data[i]+2*((j+0)%elSize)+2*elSize, firstIndex.m_data[i]+2*((j+0)%elSize),
                                               nextFreeIndex+5, nextFreeIndex+1);
                            if (bTexMode) {
                                newTex[nextElIndex] = new PdVector[4];
                                newTex[nextElIndex][0] = new PdVector(1.0-0.5*faceSize, 1.0-0.5*faceSize);
                                newTex[nextElIndex][1] = new PdVector(1.0-faceSize, 1.0);
                                newTex[nextElIndex][2] = new PdVector(0.5*(1.0-faceSize), 0.5*(1.0+faceSize));
                                newTex[nextElIndex][3] = new PdVector(0.5, 0.5);
                            }
                            nextElIndex++;                                                    
                        }
                        // A boundary edge uses 4 points, or 6 with no-cut-away, matching the
                        // counts reserved for it.
                        nextFreeIndex += 4;
                        if (bNoCutaway)
                        nextFreeIndex += 2;
                    } else if (neigh.m_data[j] > i) {
                        // connect with the neighbouring face, each shared edge is processed once
                        int ni = neigh.m_data[j];
                        // ns is the neighbour's vertex count. oli, from getOppVertexLocInd, gives
                        // the local index that finds the neighbour's slots for this edge.
                        int ns = geom.getElement(ni).getSize();
                        int oli = geom.getOppVertexLocInd(i, j);
                        PiVector el = geom.getElement(i);
                        PdVector edge = PdVector.subNew(geom.getVertex(el.m_data[(j+2)%elSize]), 
                               geom.getVertex(el.m_data[(j+1)%elSize]));
                        // ln1 is the normal of the plane through the shared edge and the line from
                        // the neighbour's lower centre to this upper centre. ln2 pairs this lower
                        // centre with the neighbour's upper centre.
                        PdVector dir1 = PdVector.copyNew(newVertex[2*i+1]);
                        dir1.sub(newVertex[2*neigh.m_data[j]+0]);
                        PdVector ln1 = PdVector.crossNew(edge, dir1);
                        ln1.normalize();
                        PdVector dir2 = PdVector.copyNew(newVertex[2*i+0]);
                        dir2.sub(newVertex[2*neigh.m_data[j]+1]);
                        PdVector ln2 = PdVector.crossNew(edge, dir2);
                        ln2.normalize();
                        // intersect with border vertex i+1, 
                        double a = PdVector.dot(PdVector.subNew(newVertex[firstIndex.m_data[i]+2*((j+1)%elSize)], newVertex[2*i+1]), ln1);
                        // a and b are the signed distances of this element's lower cone j+1 and
                        // the neighbour's upper cone oli from the ln1 plane through this upper
                        // centre.
                        double b = PdVector.dot(PdVector.subNew(newVertex[firstIndex.m_data[ni]+2*((oli+0)%ns)+1], newVertex[2*i+1]), ln1);
                        PdVector start;
                    // Weights b/(b-a) and a/(a-b) sum to 1 and give the point where the segment
                    // crosses the plane. Example: a = -1 and b = 3 give 0.75 and 0.25, and the
                    // signed distance becomes zero.
                    if (bIndentOnIntersection)
                        start = PdVector.blendNew(b/(b-a), newVertex[firstIndex.m_data[i]+2*((j+1)%elSize)], 
                                  a/(a-b), newVertex[firstIndex.m_data[ni]+2*((oli+0)%ns)+1]);
                    else // mid point between vertices
                        start = PdVector.blendNew(0.5, newVertex[firstIndex.m_data[i]+2*((j+1)%elSize)], 
                                  0.5, newVertex[firstIndex.m_data[ni]+2*((oli+0)%ns)+1]);
                        // The same intersection pairs this lower cut j with the neighbour's upper
                        // cut oli, so the strip passes from the lower layer here to the upper
                        // layer there.
                        a = PdVector.dot(PdVector.subNew(newVertex[firstIndex.m_data[i]+2*((j+0)%elSize)+2*elSize], newVertex[2*i+1]), ln1);
                        b = PdVector.dot(PdVector.subNew(newVertex[firstIndex.m_data[ni]+2*((oli+0)%ns)+2*ns+1], newVertex[2*i+1]), ln1);
                        PdVector end;
                    if (bIndentOnIntersection)
                        end = PdVector.blendNew(b/(b-a), newVertex[firstIndex.m_data[i]+2*((j+0)%elSize)+2*elSize], 
                                        a/(a-b), newVertex[firstIndex.m_data[ni]+2*((oli+0)%ns)+2*ns+1]);
                    else // mid point between vertices
                        end = PdVector.blendNew(0.5, newVertex[firstIndex.m_data[i]+2*((j+0)%elSize)+2*elSize], 
                                        0.5, newVertex[firstIndex.m_data[ni]+2*((oli+0)%ns)+2*ns+1]);
                    // The edge points are placed along start to end as in the boundary case, but
                    // with the second distance applied.
                    newVertex[nextFreeIndex] = PdVector.blendNew(distParam2, end, 1.0-distParam2, start);
                        newVertex[nextFreeIndex+1] = PdVector.blendNew(innerDistance01, start, 1.0-innerDistance01, end);
                        // No-cut-away also pairs this lower cone j with the neighbour's upper cone
                        // oli+1 to get point nf+5.
                        if (bNoCutaway) {
                        a = PdVector.dot(PdVector.subNew(newVertex[firstIndex.m_data[i]+2*((j+0)%elSize)], newVertex[2*i+1]), ln1);
                        b = PdVector.dot(PdVector.subNew(newVertex[firstIndex.m_data[ni]+2*((oli+1)%ns)+1], newVertex[2*i+1]), ln1);
                        PdVector end2;
                    if (bIndentOnIntersection)
                        end2 = PdVector.blendNew(b/(b-a), newVertex[firstIndex.m_data[i]+2*((j+0)%elSize)], 
                                        a/(a-b), newVertex[firstIndex.m_data[ni]+2*((oli+1)%ns)+1]);
                    else // mid point between vertices
                        end2 = PdVector.blendNew(0.5, newVertex[firstIndex.m_data[i]+2*((j+0)%elSize)], 
                                        0.5, newVertex[firstIndex.m_data[ni]+2*((oli+1)%ns)+1]);
                        newVertex[nextFreeIndex+5] = PdVector.blendNew(distParam2, end, 1.0-distParam2, end2);                             
                        }
                            // Two quads cover the strip: one from this element's lower cone and
                            // cut to the edge points, and one from the edge points to the
                            // neighbour's upper cut and cone.
                            newElement[nextElIndex] = new PiVector(firstIndex.m_data[i]+2*((j+1)%elSize), firstIndex.m_data[i]+2*((j+0)%elSize)+2*elSize, nextFreeIndex+1, nextFreeIndex);
                            if (bTexMode) {
                                newTex[nextElIndex] = new PdVector[4];
                                newTex[nextElIndex][0] = new PdVector(1.0, 1.0-faceSize);
                                newTex[nextElIndex][1] = new PdVector(1.0-0.5*faceSize, 1.0-0.5*faceSize);
                                newTex[nextElIndex][2] = new PdVector(0.5, 0.5);
                                newTex[nextElIndex][3] = new PdVector(0.5*(1.0+faceSize), 0.5*(1.0-faceSize));
                            }
                            nextElIndex++;
                            if (bNoCutaway) {
                            newElement[nextElIndex] = new PiVector(firstIndex.m_data[i]+2*((j+1)%elSize)+1, firstIndex.m_data[i]+2*((j+0)%elSize)+2*elSize+1,
                                               nextFreeIndex+2,  nextFreeIndex+4);
                            if (bTexMode) {
                                newTex[nextElIndex] = new PdVector[4];
                                newTex[nextElIndex][0] = new PdVector(0.0, faceSize);
                                newTex[nextElIndex][1] = new PdVector(0.5*faceSize, 0.5*faceSize);
                                newTex[nextElIndex][2] = new PdVector(0.5, 0.5);
                                newTex[nextElIndex][3] = new PdVector(0.5*(1.0-faceSize), 0.5*(1.0+faceSize));
                            }
                            nextElIndex++;
                            }
                            // The neighbour's half of the strip. It uses the neighbour's
                            // upper-layer slots, found from firstIndex[ni] and oli.
                            newElement[nextElIndex] = new PiVector(nextFreeIndex, nextFreeIndex+1, firstIndex.m_data[ni]+2*((oli+0)%ns)+2*ns+1, firstIndex.m_data[ni]+2*((oli+0)%ns)+1);
                            if (bTexMode) {
                                newTex[nextElIndex] = new PdVector[4];
                                newTex[nextElIndex][0] = new PdVector(0.5*(1.0+faceSize), 0.5*(1.0-faceSize));
                                newTex[nextElIndex][1] = new PdVector(0.5, 0.5);
                                newTex[nextElIndex][2] = new PdVector(0.5*faceSize, 0.5*faceSize);
                                newTex[nextElIndex][3] = new PdVector(faceSize, 0.0);
                            }
                            nextElIndex++;
                            // Extra quad on the neighbour's lower layer, from points nf+4 and nf+2
                            // to its lower cut and cone oli.
                            if (bNoCutaway) {
                            newElement[nextElIndex] = new PiVector(nextFreeIndex+4, nextFreeIndex+2, firstIndex.m_data[ni]+2*((oli+0)%ns)+2*ns, firstIndex.m_data[ni]+2*((oli+0)%ns));
                            if (bTexMode) {
                                newTex[nextElIndex] = new PdVector[4];
                                newTex[nextElIndex][0] = new PdVector(0.5*(1.0-faceSize), 0.5*(1.0+faceSize));
                                newTex[nextElIndex][1] = new PdVector(0.5, 0.5);
                                newTex[nextElIndex][2] = new PdVector(1.0-0.5*faceSize, 1.0-0.5*faceSize);
                                newTex[nextElIndex][3] = new PdVector(1.0-faceSize, 1.0);
                            }
                            nextElIndex++;
                            }
                            // The second strip uses the ln2 plane through this lower centre. It
                            // pairs this upper cut and cone with the neighbour's lower cut oli and
                            // lower cone oli+1.
                            a = PdVector.dot(PdVector.subNew(newVertex[firstIndex.m_data[i]+2*((j+0)%elSize)+2*elSize+1], newVertex[2*i+0]), ln2);
                            b = PdVector.dot(PdVector.subNew(newVertex[firstIndex.m_data[ni]+2*((oli+0)%ns)+2*ns], newVertex[2*i+0]), ln2);
                            if (bIndentOnIntersection)
                            start = PdVector.blendNew(b/(b-a), newVertex[firstIndex.m_data[i]+2*((j+0)%elSize)+2*elSize+1], 
                                a/(a-b), newVertex[firstIndex.m_data[ni]+2*((oli+0)%ns)+2*ns]);
                        else // mid point between vertices
                            start = PdVector.blendNew(0.5, newVertex[firstIndex.m_data[i]+2*((j+0)%elSize)+2*elSize+1], 
                                0.5, newVertex[firstIndex.m_data[ni]+2*((oli+0)%ns)+2*ns]);
                            a = PdVector.dot(PdVector.subNew(newVertex[firstIndex.m_data[i]+2*((j+0)%elSize)+1], newVertex[2*i+0]), ln2);
                            b = PdVector.dot(PdVector.subNew(newVertex[firstIndex.m_data[ni]+2*((oli+1)%ns)], newVertex[2*i+0]), ln2);
                        if (bIndentOnIntersection)
                            end = PdVector.blendNew(b/(b-a), newVertex[firstIndex.m_data[i]+2*((j+0)%elSize)+1], 
                                a/(a-b), newVertex[firstIndex.m_data[ni]+2*((oli+1)%ns)]);
                        else // mid point between vertices
                            end = PdVector.blendNew(0.5, newVertex[firstIndex.m_data[i]+2*((j+0)%elSize)+1], 
                                0.5, newVertex[firstIndex.m_data[ni]+2*((oli+1)%ns)]);
                            // Points nf+2 and nf+3 lie on the second strip, at the inner and
                            // second-distance fractions.
                            newVertex[nextFreeIndex+2] = PdVector.blendNew(innerDistance01, end, 1.0-innerDistance01, start);
                            newVertex[nextFreeIndex+3] = PdVector.blendNew(distParam2, start, 1.0-distParam2, end);
                            if (bNoCutaway) { 
                             // create additional edge vertex
                             a = PdVector.dot(PdVector.subNew(newVertex[firstIndex.m_data[i]+2*((j+1)%elSize)+1], newVertex[2*i+0]), ln2);
                             b = PdVector.dot(PdVector.subNew(newVertex[firstIndex.m_data[ni]+2*((oli+0)%ns)], newVertex[2*i+0]), ln2);
                             PdVector end2;
                        if (bIndentOnIntersection)
                            end2 = PdVector.blendNew(b/(b-a), newVertex[firstIndex.m_data[i]+2*((j+1)%elSize)+1], 
                                a/(a-b), newVertex[firstIndex.m_data[ni]+2*((oli+0)%ns)]);
                                else // mid point between vertices
                            end2 = PdVector.blendNew(0.5, newVertex[firstIndex.m_data[i]+2*((j+1)%elSize)+1], 
                                0.5, newVertex[firstIndex.m_data[ni]+2*((oli+0)%ns)]);
                             newVertex[nextFreeIndex+4] = PdVector.blendNew(distParam2, start, 1.0-distParam2, end2);                             
                        }
                            // This element's half of the second strip, from its upper cut and cone
                            // to points nf+3 and nf+2.
                            newElement[nextElIndex] = new PiVector(firstIndex.m_data[i]+2*((j+0)%elSize)+2*elSize+1, firstIndex.m_data[i]+2*((j+0)%elSize)+1,
                                               nextFreeIndex+3, nextFreeIndex+2);
                            if (bTexMode) {
                                newTex[nextElIndex] = new PdVector[4];
                                newTex[nextElIndex][0] = new PdVector(0.5*faceSize, 0.5*faceSize);
                                newTex[nextElIndex][1] = new PdVector(faceSize, 0.0);
                                newTex[nextElIndex][2] = new PdVector(0.5*(1.0+faceSize), 0.5*(1.0-faceSize));
                                newTex[nextElIndex][3] = new PdVector(0.5, 0.5);
                            }
                            nextElIndex++;

                            if (bNoCutaway) {
                            newElement[nextElIndex] = new PiVector(firstIndex.m_data[i]+2*((j+0)%elSize)+2*elSize, firstIndex.m_data[i]+2*((j+0)%elSize),
                                               nextFreeIndex+5, nextFreeIndex+1);
                            if (bTexMode) {
                                newTex[nextElIndex] = new PdVector[4];
                                newTex[nextElIndex][0] = new PdVector(1.0-0.5*faceSize, 1.0-0.5*faceSize);
                                newTex[nextElIndex][1] = new PdVector(1.0-faceSize, 1.0);
                                newTex[nextElIndex][2] = new PdVector(0.5*(1.0-faceSize), 0.5*(1.0+faceSize));
                                newTex[nextElIndex][3] = new PdVector(0.5, 0.5);
                            }
                            nextElIndex++;
                            }
                            // The neighbour's half of the second strip, ending at its lower cone
                            // oli+1 and cut oli.
                            newElement[nextElIndex] = new PiVector(nextFreeIndex+2, nextFreeIndex+3, firstIndex.m_data[ni]+2*((oli+1)%ns), firstIndex.m_data[ni]+2*((oli+0)%ns)+2*ns);
                            if (bTexMode) {
                                newTex[nextElIndex] = new PdVector[4];
                                newTex[nextElIndex][0] = new PdVector(0.5, 0.5);
                                newTex[nextElIndex][1] = new PdVector(0.5*(1.0+faceSize), 0.5*(1.0-faceSize));
                                newTex[nextElIndex][2] = new PdVector(1.0, 1.0-faceSize);
                                newTex[nextElIndex][3] = new PdVector(1.0-0.5*faceSize, 1.0-0.5*faceSize);
                            }
                            nextElIndex++;
                            if (bNoCutaway) {
                            // Extra quad joining points nf+1 and nf+5 to the neighbour's upper
                            // cone oli+1 and cut oli.
                            newElement[nextElIndex] = new PiVector(nextFreeIndex+1, nextFreeIndex+5, firstIndex.m_data[ni]+2*((oli+1)%ns)+1, firstIndex.m_data[ni]+2*((oli+0)%ns)+2*ns+1);
                            if (bTexMode) {
                                newTex[nextElIndex] = new PdVector[4];
                                newTex[nextElIndex][0] = new PdVector(0.5, 0.5);
                                newTex[nextElIndex][1] = new PdVector(0.5*(1.0-faceSize), 0.5*(1.0+faceSize));
                                newTex[nextElIndex][2] = new PdVector(0.0, faceSize);
                                newTex[nextElIndex][3] = new PdVector(0.5*faceSize, 0.5*faceSize);
                            }
                            nextElIndex++;
                        }
                        // An inner edge uses 4 points, or 6 with no-cut-away, the same as a
                        // boundary edge.
                        nextFreeIndex += 4;
                        if (bNoCutaway)
                        nextFreeIndex += 2;
                        }
                    }
            }

        // The old vertices are replaced entirely by the new arrays. Unlike the quad builders, no
        // element colours are carried over.
        geom.setNumVertices(newNov);
        geom.setVertices(newVertex);
        geom.setNumElements(newNoe);
        geom.setElements(newElement);
        // Textures are attached only in texture mode, matching the allocation of the texture
        // array.
        if (bTexMode) {
            geom.setElementTextures(newTex);
            geom.showElementTexture(true);
        }
        // Neighbours and both normal sets are rebuilt for the new topology.
        geom.makeNeighbour();
        geom.makeElementNormals();
        geom.makeVertexNormals();
    }

    /*
    * Moves the lower and upper center vertices of each element towards the
    * planes spanned by the shared edges and the opposite vertices of the neighbours.
    */
    private static void optimize(PgElementSet geom, PdVector[] newVertex, boolean bLowerToZero, boolean bNormalOnly, double damping) {
        // Corrections for all centre points are first collected from the current positions and
        // then applied together. The order of elements therefore does not affect a pass.
        int noe=geom.getNumElements();
        int dim = 3;
        // One correction vector per centre point, accumulated across all neighbours of its
        // element.
        PdVector[] diff = PdVector.realloc(null, 2*noe, dim);
        PdVector nor = new PdVector(dim);
        PdVector[] edge = new PdVector[2];

        for (int i=0; i<noe; i++) {
        PiVector element = geom.getElement(i);
            int elSize = element.getSize();
            PiVector neigh = geom.getNeighbour(i);
            for (int j=0; j<elSize; j++) {
                // Boundary edges add no correction. Only planes from real neighbours pull a
                // centre.
                int neighIndex = neigh.m_data[j];
                if (neighIndex != -1) {
                    for (int idx = 0; idx < 2; idx++) {
                        for (int k = 0; k < 2; k++) {
                            // The plane passes through the neighbour's opposite-layer centre and
                            // both ends of the shared edge. Its normal is the cross product of the
                            // two difference vectors.
                            edge[k] = PdVector.subNew(newVertex[2*neighIndex+(idx+1)%2], geom.getVertex(element.m_data[(j+k+1)%elSize]));
                        }
                        nor.cross(edge[0], edge[1]);
                        nor.normalize();
                        // compute the difference
                        double dist = PdVector.dot(nor, PdVector.subNew(newVertex[2*i+idx], newVertex[2*neighIndex+(idx+1)%2]));
                        diff[2*i+idx].add(-dist, nor);
                }
                }
        }
        }
    //compute the update
        for (int i=0; i<2*noe; i++) {
            // Even indices are lower centres. With lower-to-zero they stay at the face centre.
            if (i%2==0 && bLowerToZero)
            continue;
            // Normal-only keeps just the component of the correction along the element normal.
            // Index i/2 is the owning element.
            if (bNormalOnly) {
                    double d = PdVector.dot(geom.getElementNormal(i/2), diff[i]);
                    diff[i].copy(geom.getElementNormal(i/2));
                    diff[i].multScalar(d);
            }
            // Example: damping 0.1 applies a tenth of the summed correction per pass.
            newVertex[i].add(damping, diff[i]);
        }
    }

}
