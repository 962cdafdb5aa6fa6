package brilaLio.modules.parameterizer;

import mineVik.PgFrameField;

import brilaLio.geom.PgParamGeom;
import brilaLio.geom.PgSharpConstraints;
import brilaLio.modules.PnModule;
import brilaLio.modules.editor.PmCoveringEditor;

import java.awt.Color;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.TreeSet;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

/**
 * Grows a region from each singularity over the parameterized mesh and proposes a soft constraint
 * wherever two singularities' regions meet. It adds the best proposal, reruns the frame field
 * extension, and repeats up to the configured number of joins.
 */
public class PmAntiSpiraler extends PnModule
{
    //  Instance Variables
    //  ==================
    /**
     * Maximum distance a proposed soft constraint path may have to be considered. If PmAntiSpiraler finds only
     * paths longer than this, then no soft constraints will be added.
     */
    protected PuDouble m_maxJoinDist;

    /**
     * Minimum distance ratio a proposed soft constraint path must have to be considered. Again: If PmAntiSpiraler
     * finds no constraint with at least this distance ratio, then no constraints will get added.
     */
    protected PuDouble m_minJoinRatio;
    
    /**
     * Maximum number of joins this tool will perform per run.
     */
    protected PuInteger m_maxNoJoints;
    
    /**
     * By how many percent the frame field error might grow at most. If adding a soft constraint makes the error
     * grow by more, the constraint is disabled again.
     */
    protected PuDouble m_maxErrorGrowth;
    
    /**
     * If checked, constraint proposals are sorted by largest distance ratio instead of by smallest distance.
     */
    protected PuBoolean m_sortByRatio;
    
    /*---------------------------------------------------------------------------------------------------------------
     *                                      Constants
     *---------------------------------------------------------------------------------------------------------------*/
    /**
     * This constant is used as an epsilon for computations involving non-integers. Eg. two soft constraints might
     * only get considered "the same" if their distance vectors differ only by a value smaller than this threshold.
     */
    protected static double SAME_SING_EPS = 0.00005;

    /*---------------------------------------------------------------------------------------------------------------
     *                                      Temporary Variables
     *---------------------------------------------------------------------------------------------------------------*/
    /**
     * Keeps count how often the algorithm already merged singularity cones this round.
     */
    private int m_countedJoints;
    
    /*---------------------------------------------------------------------------------------------------------------
     *                                      Control Flags
     *---------------------------------------------------------------------------------------------------------------*/
    /**
     * If true, the module will also consider soft constraints that (most likely) already exist in the geometry.
     * Can be switched off to ensure the algorithm doesn't try to "change" the resulting frame field by constantly
     * re-adding existing lines to its do-not-cross lines.
     */
    protected boolean m_bFindExistingLines = true;
    
    /**
     * Uses auxiliary polygon set geometry to keep account of all soft constraints already in the geometry. This
     * gives the opportunity to throw out constraint paths that already exist in the geometry.
     */
    private PgPolygonSet m_constraintPaths;
    /**
     * Membership goes by the comparator chosen in antiSpiraling, not by ConstraintProposal.equals.
     */
    private TreeSet<ConstraintProposal> m_constraintProposals;
    private PiVector m_singularityIndices;
    private ElementInfo[] m_processedElemInfo;
    private PriorityQueue<ElementInfo> m_queue;
    private PdVector[][] m_paramTex;
    private Color[] m_palette;

    /**
     * This class is used to store basic information about a face visited by the region growing part of this algorithm.
     * Each will finally hold an offset {@link #totalGap} vector (gap to undo when walking from this face back to its
     * originating singularity), and how often it has to be rotated left to return to the non-conformal frame field.
     * All coordinates are to be treated as offset'ed and rotated texture coordinates of this element.
     * Also, with {@link #parent}, a tree-like structure is created resulting in a direct path back to the visited
     * singularity.
     */
    private class ElementInfo
    {
        /** This saves the original texture coordinates of vertices in this element */
        public PdVector[] textureCoords;
        /** For fast searching; Index (in geometry) of element this ElementInfo instance stores information about */
        public int myElemIndex;
        /** Index (in geometry) of the singularity this region-growing branch started at */
        public int singularityIndex;
        /** How often this element was rotated left until jumping back to integer offsets (modulo n) */
        public int totalTurns;
        // The element this one resulted from during region-growing
        public ElementInfo parent;
        /** This is the length of the path from {@link #singularityCoords} to the element in the origin found */
        public PdVector totalGap;
        /** Texture coordinates of the singularity this region-growing branch started at */
        public PdVector singularityCoords;

        /**
         * @return smallest distance of this element's vertices (mapped back into origin) to the singularity
         */
        public double getDistToSingularity()
        {
            // Triangles are assumed. The closest of the three mapped vertices sets the queue
            // priority.
            double min = Double.MAX_VALUE;
            for (int i = 0; i < 3; i++)
            {
                PdVector distVec = getOrigCoordinates(i);
                distVec.sub(singularityCoords);
                double dist = distVec.length();
                if (min > dist) min = dist;
            }
            return min;
        }

        /**
         * Returns the origin of this vertex, modulo offset and rotation {@link #totalTurns} times left.
         *
         * @param locInd Local vertex index to return coordinates of
         * @return Coordinates of this vertex, mapped back into origin
         */
        public PdVector getOrigCoordinates(int locInd)
        {
            // quarterRotationLeft returns a copy, so subtracting the gap leaves textureCoords
            // unchanged.
            PdVector v = quarterRotationLeft(textureCoords[locInd], totalTurns);
            v.sub(totalGap);
            return v;
        }
    }

    /**
     * This is the smallest unit in the algorithm, holding two elements, their singularity indices, distance vectors
     * between singularity and each element, etc.
     */
    private class ConstraintProposal
    {
        /** Index of first element, this cannot necessarily be treated locally, just a temporary prop */
        public int singularityElementIndex1;
        /** Second index, see as above */
        public int singularityElementIndex2;
        /** ElementInfo of element number 1 */
        public ElementInfo m_eInfo1;
        /** ElementInfo of element number 2 */
        public ElementInfo m_eInfo2;
        /** The parameterized mesh these information about is held in */
        private PgParamGeom m_cpGeom;
        /** The two distances of a soft constraint; distance stored in x is smaller */
        public PdVector distance;

        /**
         * locInd is the neighbour slot of eInfo1's element that holds eInfo2's element. It selects
         * the matching used to turn side 1 into side 2's frame.
         */
        ConstraintProposal(PgParamGeom geom, ElementInfo eInfo1, ElementInfo eInfo2, int locInd)
        {
            int eInd1 = eInfo1.myElemIndex;
            int eInd2 = eInfo2.myElemIndex;
            m_eInfo1 = eInfo1;
            m_eInfo2 = eInfo2;
            m_cpGeom = geom;

            singularityElementIndex1 = eInd1;
            singularityElementIndex2 = eInd2;
            distance = new PdVector(2);

            // Both sides use the first shared vertex in element 1's order. getPath calls
            // getMutualVertex with the same argument order, so the path starts at the vertex where
            // the distance was measured. Adjacent elements always share a vertex, so the result is
            // not null here.
            int[] mutV = getMutualVertex(geom, eInd1, eInd2);
            //noinspection ConstantConditions
            PdVector sing1dist = PdVector.copyNew(eInfo1.getOrigCoordinates(mutV[0]));
            sing1dist.sub(eInfo1.singularityCoords);
            // Undoes the accumulated turns so the offset is expressed in the element's own texture
            // frame.
            sing1dist = quarterRotationRight(sing1dist, eInfo1.totalTurns);

            //noinspection ConstantConditions
            PdVector sing2dist = PdVector.copyNew(eInfo2.getOrigCoordinates(mutV[1]));
            sing2dist.sub(eInfo2.singularityCoords);
            sing2dist = quarterRotationRight(sing2dist, eInfo2.totalTurns);
            int turns = PuMath.modulo(geom.getCovering().getMatching(eInd1, locInd), geom.getCovering()
                    .getSymmetryOrder());
            // Brings side 1 into side 2's frame across the shared edge before subtracting.
            PdVector totalDist = quarterRotationLeft(sing1dist, turns);
            totalDist.sub(sing2dist);
            // Only magnitudes matter, and the smaller one goes to x. For example, a difference of
            // (-2, 0.5) becomes (2, 0.5) and then (0.5, 2), giving a ratio of 4.
            totalDist.setEntry(0, Math.abs(totalDist.getEntry(0)));
            totalDist.setEntry(1, Math.abs(totalDist.getEntry(1)));
            totalDist.sort();

            distance = totalDist;
        }

        /**
         * @return Ratio of distances of this proposal. If distance[0] = 0, Double.MAX_VALUE is returned.
         */
        public double getRatio()
        {
            // A zero smaller distance means the offset lies along one texture axis. MAX_VALUE lets
            // such a proposal pass any minimum ratio.
            if (distance.getEntry(0) == 0) return Double.MAX_VALUE;
            return distance.getEntry(1) / distance.getEntry(0);
        }

        /**
         * @return Smaller of the two distances of this soft constraint.
         */
        public double getSmallerDist()
        {
            return distance.getEntry(0);
        }

        /**
         * Matches either element order, with both distances within SAME_SING_EPS.
         */
        @Override
        public boolean equals(Object c)
        {
            if (!(c instanceof ConstraintProposal)) return false;

            ConstraintProposal cp = (ConstraintProposal) c;

            if ((cp.singularityElementIndex1 == singularityElementIndex1 && cp.singularityElementIndex2 ==
                    singularityElementIndex2)
                    || cp.singularityElementIndex1 == singularityElementIndex2 && cp.singularityElementIndex2 ==
                    singularityElementIndex1)
            {
                    if (Math.abs(distance.getEntry(0) - cp.distance.getEntry(0)) < SAME_SING_EPS
                            && Math.abs(distance.getEntry(1) - cp.distance.getEntry(1)) < SAME_SING_EPS)
                    {
                        return true;
                    }
            }

            return false;
        }

        /**
         * Generates the path that this singularity merging would create.
         * The path follows the grown regions from one singularity to the other.
         *
         * @return Vertex list of the path from the first singularity to the second one
         */
        public PiVector getPath()
        {
            // The path runs from singularity 1 to the shared vertex (the reversed trace) and then
            // on to singularity 2. Only the first trace adds the shared vertex, so it appears
            // once.
            int[] mutV = getMutualVertex(m_cpGeom, m_eInfo1.myElemIndex, m_eInfo2.myElemIndex);
            PiVector p1 = tracePathToSingularity(m_eInfo1, mutV[0], true);
            PiVector p2 = tracePathToSingularity(m_eInfo2, mutV[1], false);
            p1.invert();
            p1.concat(p2);
            p1.removeSuccessiveDuplicates();

            // Cleanup, removed double bounces via its neighbours
            boolean bShortened = true;
            while (bShortened)
            {
                bShortened = false;
                int size = p1.getSize();
                // Walks backwards, so a removal only shifts entries already checked. A pattern
                // a-b-a loses b and the two a's are then merged, so 3,7,3,9 becomes 3,9. This
                // repeats until nothing changes.
                for (int i = size - 2; i > 0; i--)
                {
                    if (p1.m_data[i + 1] == p1.m_data[i - 1])
                    {
                        p1.removeEntry(i);
                        bShortened = true;
                    }
                }
                p1.removeSuccessiveDuplicates();
            }
            return p1;
        }

        /**
         * Traces the path from {@link #m_eInfo1} or {@link #m_eInfo2} to their respective singularities.
         * Two paths are followed along the parent chain, one turning left and one turning right at each element,
         * and the shorter one is returned.
         *
         * @param startElem Element to start tracing path from
         * @param startVertexLocInd Vertex of that element to trace path from
         * @param addStartVertex Whether or not to first add startVertexLocInd to the path, or to just get the path
         *                       from {@link ElementInfo#parent startElem.parent} to the singularity.
         * @return A path tracing back to the singularity along one line
         */
    private PiVector tracePathToSingularity(ElementInfo startElem, int startVertexLocInd, boolean addStartVertex)
    {
        // Both traces start at the given vertex. Whenever the parent element lacks the current
        // vertex, the left trace steps to the next vertex of the current element, (k+1) mod 3, and
        // the right trace to the previous one, (k+2) mod 3. Triangles are assumed.
        ElementInfo curE = startElem;
        PiVector pathLeft = new PiVector(0);
        PiVector pathRight = new PiVector(0);

        // Holds the last added vertex for comparison with next element vertices
        int prevLeft = m_cpGeom.getElement(curE.myElemIndex).getEntry(startVertexLocInd);
        int prevRight = prevLeft;
        if (addStartVertex)
        {
            pathLeft.addEntry(prevLeft);
            pathRight.addEntry(prevRight);
        }
        while (curE.parent != null)
        {
            if (m_cpGeom.getElement(curE.parent.myElemIndex).getIndexOf(prevLeft) == -1)
            {
                // inLocInd is the local vertex index in elem2 (current) where elems 1 and 2 have the vertex in common

                int inLocInd = m_cpGeom.getElement(curE.myElemIndex).getIndexOf(prevLeft);
                prevLeft = m_cpGeom.getElement(curE.myElemIndex).m_data[(inLocInd + 1) % 3];
                pathLeft.addEntry(prevLeft);
            }
            if (m_cpGeom.getElement(curE.parent.myElemIndex).getIndexOf(prevRight) == -1)
            {
                int inLocInd = m_cpGeom.getElement(curE.myElemIndex).getIndexOf(prevRight);
                prevRight = m_cpGeom.getElement(curE.myElemIndex).m_data[(inLocInd + 2) % 3];
                pathRight.addEntry(prevRight);
            }
            curE = curE.parent;
	    }

        // The root's singularity is appended unless the trace already ends on it. When both paths
        // have equal length, the right path is returned.
        if (!(pathLeft.getSize() != 0 && pathLeft.getLastEntry() == startElem.singularityIndex))
        {
            pathLeft.addEntry(curE.singularityIndex);
        }
        if (!(pathRight.getSize() != 0 && pathRight.getLastEntry() == startElem.singularityIndex))
        {
            pathRight.addEntry(curE.singularityIndex);
        }
        if (pathLeft.getSize() < pathRight.getSize())
            {return pathLeft;}
        else
            {return pathRight;}
    }

        @Override
        public String toString()
        {
            // Rounds each distance to the nearest 0.5 for display. For example, 1.3 gives (int)
            // 3.1 = 3, shown as 1.5. Distances are non-negative here, so truncation by the cast
            // acts as rounding.
            double[] dist = {0.5 * (int)(2 * distance.m_data[0] + 0.5), 0.5 * (int)(2 * distance.m_data[1] + 0.5)};
            return "ConstraintProposal - Dist: (" + dist[0] + "|" + dist[1] + ") connects " +
                    m_eInfo1.singularityIndex + " to " + m_eInfo2.singularityIndex;
        }
    }

    /**
     * Orders by smaller distance, ascending. On a tie, the proposal with the longer distance
     * vector comes first. A return of 0 makes the TreeSet keep only the first of two proposals, so
     * an edge's reverse proposal, and repeated proposals between the same singularity pair with
     * equal distances, collapse to one entry. Different pairs with equal distances return -1, so
     * both are kept.
     */
    private class ConstraintProposalAbsoluteComparator implements Comparator<ConstraintProposal>
    {
        public ConstraintProposalAbsoluteComparator(){super();}
        @Override
        public int compare(ConstraintProposal e1, ConstraintProposal e2)
        {
            double deltaDist = e1.getSmallerDist() - e2.getSmallerDist();
            if (Math.abs(deltaDist) < SAME_SING_EPS)
            {
                // Same smaller distance: order by the total length of the distance vector
                if (Math.abs(e2.distance.length() - e1.distance.length()) > SAME_SING_EPS)
                    {return (int) Math.signum(e2.distance.length() - e1.distance.length()); }
                if ((e1.m_eInfo1.singularityIndex == e2.m_eInfo1.singularityIndex
                        && e1.m_eInfo2.singularityIndex == e2.m_eInfo2.singularityIndex)
                    ||
                    (e1.m_eInfo1.singularityIndex == e2.m_eInfo2.singularityIndex
                            && e1.m_eInfo2.singularityIndex == e2.m_eInfo1.singularityIndex))
                    {return 0;}
                return -1;
            }
            return (int) Math.signum(deltaDist);
        }
    }

    /**
     * Zero-distance (sharp) proposals come first, and among them the larger second distance comes
     * first. The rest are ordered by largest ratio, then by smallest distance. As in the absolute
     * ordering, 0 is returned only for the same singularity pair within SAME_SING_EPS, and the
     * TreeSet treats that as a duplicate.
     */
    private class ConstraintProposalRatioComparator implements Comparator<ConstraintProposal>
    {
        public ConstraintProposalRatioComparator(){super();}
        @Override
        public int compare(ConstraintProposal e1, ConstraintProposal e2)
        {
            // Put sharp constraints first on list, give them smallest distances
            if (Math.abs(e1.distance.m_data[0]) <= SAME_SING_EPS && Math.abs(e2.distance.m_data[0]) > SAME_SING_EPS)
            {
                return -1;
            }
            if (Math.abs(e1.distance.m_data[0]) > SAME_SING_EPS && Math.abs(e2.distance.m_data[0]) <= SAME_SING_EPS)
            {
                return 1;
            }
            // Both are sharp constraints, sort by larger distance
            if (Math.abs(e1.distance.m_data[0]) < SAME_SING_EPS && Math.abs(e2.distance.m_data[0]) < SAME_SING_EPS)
            {
                if (Math.abs(e2.distance.getEntry(1) - e1.distance.getEntry(1)) < SAME_SING_EPS)
                {
                    if ((e1.m_eInfo1.singularityIndex == e2.m_eInfo1.singularityIndex
                            && e1.m_eInfo2.singularityIndex == e2.m_eInfo2.singularityIndex)
                            ||
                            (e1.m_eInfo1.singularityIndex == e2.m_eInfo2.singularityIndex
                                    && e1.m_eInfo2.singularityIndex == e2.m_eInfo1.singularityIndex))
                    {
                        return 0;
                    }
                    return -1;
                }
                return (int) Math.signum(e2.distance.getEntry(1) - e1.distance.getEntry(1));
            }

            // Prefer the largest ratio, then the smallest distance
            double deltaDistRatio = e2.getRatio() - e1.getRatio();
            if (Math.abs(deltaDistRatio) < SAME_SING_EPS)
            {
                // Same ratio: order by the smaller distance
                if (Math.abs(e1.distance.getEntry(0) - e2.distance.getEntry(0)) > SAME_SING_EPS)
                {
                    return (int) Math.signum(e1.distance.getEntry(0) - e2.distance.getEntry(0));
                }
                if ((e1.m_eInfo1.singularityIndex == e2.m_eInfo1.singularityIndex
                        && e1.m_eInfo2.singularityIndex == e2.m_eInfo2.singularityIndex)
                        ||
                        (e1.m_eInfo1.singularityIndex == e2.m_eInfo2.singularityIndex
                                && e1.m_eInfo2.singularityIndex == e2.m_eInfo1.singularityIndex))
                {
                    return 0;
                }
                return -1;
            }
            return (int) Math.signum(deltaDistRatio);
        }
    }

    /**
     * Makes the growth queue pop the element nearest to its own singularity, so all regions grow
     * outward from their singularities interleaved.
     */
    private class SingularityDistanceComparator implements Comparator<ElementInfo>
    {
        public SingularityDistanceComparator(){super();}
        @Override
        public int compare(ElementInfo e1, ElementInfo e2)
        {
            return (int) Math.signum(e1.getDistToSingularity() - e2.getDistToSingularity());
        }
    }

    /*****************************************************************************************************************
     *                              Methods
     *****************************************************************************************************************/
    /**
     * =======================================================
     *                Construction & Initialization
     * =======================================================
     */
    /**
     * Constructor for PmAntiSpiraler, sets the module name and status message.
     */
    public PmAntiSpiraler()
    {
        setName("Anti Spiraling Module");
        setStatusMessage("Generating soft constraints for connectable singularities...");

        // Subclasses are expected to call init themselves, so it runs only once.
        if (getClass() == PmAntiSpiraler.class)
            init();
    }

    @Override
    public void init()
    {
        super.init();

        m_maxJoinDist = new PuDouble("Max. dist to join");
        m_maxJoinDist.setDefBounds(0.1, 10.0, 0.1, 1.0);
        m_maxJoinDist.setDefValue(1.0);
        m_maxJoinDist.init();

        m_minJoinRatio = new PuDouble("Min. ratio to join");
        m_minJoinRatio.setDefBounds(1, 100.0, 0.5, 10.0);
        m_minJoinRatio.setDefValue(3.0);
        m_minJoinRatio.init();

        m_maxNoJoints = new PuInteger("Max. number of joinings");
        m_maxNoJoints.setDefBounds(1, 20, 1, 5);
        m_maxNoJoints.setDefValue(1);
        m_maxNoJoints.init();

        m_sortByRatio = new PuBoolean("Sort by largest ratio?");
        m_sortByRatio.setDefState(false);
        m_sortByRatio.init();

        // A value of 0 turns the error check in antiSpiraling off.
        m_maxErrorGrowth = new PuDouble("Max error growth in % (0 means don't check)");
        m_maxErrorGrowth.setDefBounds(0.0, 100.0, 0.5, 5.0);
        m_maxErrorGrowth.setDefValue(0.0);
        m_maxErrorGrowth.init();

        m_countedJoints = 0;
        setEnabled(false);
    }

    @Override
    public boolean setGeometry(PgParamGeom geom)
    {
        if (!super.setGeometry(geom))
            return false;
        return true;
    }

    @Override
    public boolean start()
    {
        if (!super.start())
            return false;
        if (m_geom.getParamTexture() == null)
        {
            PsDebug.warning("missing texture data.");
            return false;
        }
        if (m_geom.getCovering() == null)
        {
            PsDebug.warning("missing covering");
            return false;
        }
        if (m_geom.getCovering().getBranchPoints() == null)
        {
            PsDebug.warning("missing singularities");
            return false;
        }
        // No singularities means nothing to join, and this counts as success.
        if (m_geom.getCovering().getBranchPoints().getSize() == 0)
        {
            return true;
        }

        // The count is reset here rather than in antiSpiraling, which calls itself once per join
        // and relies on the count carried over.
        m_countedJoints = 0;
        antiSpiraling();
        return true;
    }

    /**
     * Goal: Start from all root vertices (= singularities) of the texture to see how far certain directions from
     * this singularity are correct, using 2D directions. Find all textures that are unprocessed neighbours where the
     * corner they share is closest to the center - this way, the elements are processed more or less from inside out.
     * After all, we neither want to process the outskirts of the geometry before inner parts, neither do we want to
     * process completely based on indices. PriorityQueue is needed for this kind of region growing.
     */
    public void antiSpiraling()
    {
        setStatusMessage("Starting region growing...");

        // One entry per element. The growth loop only fills entries that are still null.
        m_processedElemInfo = new ElementInfo[m_geom.getNumElements()];
        m_queue = new PriorityQueue<ElementInfo>(10, new SingularityDistanceComparator());
        m_singularityIndices = m_geom.getCovering().getBranchPoints();
        m_paramTex = m_geom.getParamTexture();
        m_palette = new Color[m_singularityIndices.getSize()];
        for (int i = 0; i < m_palette.length; i++)
        {
            // Spread the hues by a fixed step per singularity
            m_palette[i] = Color.getHSBColor((float)(2.5751560882000963 * i), 0.5F, 0.9F);
        }
        // Saved so onLeave can restore it; every exit after this point goes through onLeave.
        int oldShowingColor = m_geom.getShowingColor();
        m_geom.showColors(4);
        m_geom.assureElementColors();
        m_geom.showElementColors(true);
        m_geom.update(m_geom);
        for (int i = 0; i < m_singularityIndices.getSize(); i++)
        {
            // For each singularity, perform region growing
            int elemId = m_geom.getElementWithVertex(m_singularityIndices.getEntry(i));

            // Seeds carry parent -1, zero turns and a zero gap. They become the roots where path
            // traces end.
            ElementInfo info = processElement(elemId, -1, m_singularityIndices.getEntry(i), -1);
            m_queue.add(info);
        }

        while (!m_queue.isEmpty())
        {
            ElementInfo curInfo = m_queue.poll();

            PiVector neighbours = m_geom.getNeighbour(curInfo.myElemIndex);
            for (int i = 0; i < neighbours.getSize(); i++)
            {
                // Node has to exist and not yet be processed
                if (neighbours.getEntry(i) > -1 && m_processedElemInfo[neighbours.getEntry(i)] == null)
                {
                    setStatusMessage("Processing element " + neighbours.getEntry(i));
                    // i is the neighbour slot of the current element and selects the matching
                    // across that edge.
                    m_queue.add(processElement(neighbours.getEntry(i), curInfo.myElemIndex, curInfo.singularityIndex, i));
                }
            }
        }

        m_geom.update(m_geom);
        getDisplay().update(m_geom);

        /// Look for paths that are not connected but collide ///

        setStatusMessage("Region growing done, looking for soft constraints");

        // ------------------- Gathering soft constraint proposals ------------------>>
        // Put constraint proposals in a data structure; They self-generate their metrics in the constructor, then ->
        if (m_sortByRatio.getState())
            m_constraintProposals = new TreeSet<ConstraintProposal>(new ConstraintProposalRatioComparator());
        else m_constraintProposals = new TreeSet<ConstraintProposal>(new ConstraintProposalAbsoluteComparator());

        // Relies on every element having been reached by the growth above. Each interior edge is
        // visited from both sides, and the comparator folds the two proposals into one when their
        // distances agree within SAME_SING_EPS.
        for (int i = 0; i < m_geom.getNumElements(); i++)
        {
            PiVector neighbours = m_geom.getNeighbour(i);

            for (int j = 0; j < neighbours.getSize(); j++)
            {
                // Neighbouring elements with different singularity?
                if (neighbours.getEntry(j) > -1 &&
                        m_processedElemInfo[i].singularityIndex != m_processedElemInfo[neighbours.getEntry(j)].singularityIndex)
                {
                    // ... resulting from different singularities?
                    m_constraintProposals.add(new ConstraintProposal(m_geom, m_processedElemInfo[i], m_processedElemInfo[neighbours.getEntry(j)], j));
                }
            }
        }

        if (m_geom.getSharpConstraints() != null)
            m_constraintPaths = m_geom.getSharpConstraints().getConstraintsAsPolygonSet();
        else m_constraintPaths = null;

        // Drop leading proposals that are unwanted, already existing or outside the given bounds
        while (m_constraintProposals.size() > 0 && ((!m_bFindExistingLines
                && Math.abs(m_constraintProposals.first().distance.getEntry(0)) < SAME_SING_EPS)
                || this.isProposalDisabled(m_constraintProposals.first())
                || m_constraintProposals.first().getSmallerDist() > m_maxJoinDist.getValue() + SAME_SING_EPS
                || m_constraintProposals.first().getRatio() < m_minJoinRatio.getValue() - SAME_SING_EPS))
        {
            m_constraintProposals.pollFirst();
        }

        if (m_constraintProposals.size() == 0)
        {
            onLeave(oldShowingColor);
            return;
        }

        // ---> Annotate in geometry information > Adjust singularities

        ConstraintProposal bestProp = m_constraintProposals.first();
        PiVector path = bestProp.getPath();

        if (m_geom.getSharpConstraints() == null)
        {
            PgSharpConstraints sharpConstraints = new PgSharpConstraints();
            sharpConstraints.setGeometry(m_geom);
            m_geom.setSharpConstraints(sharpConstraints);
            getParameterizer().setUpdateSharpConstraints(true);
        }
        // addConstraint appends, so numConstraints - 1 is the index of the new path, both here and
        // in the revert below.
        m_geom.getSharpConstraints().addConstraint(path);
        // Make the newly added constraint a soft one
        m_geom.getSharpConstraints().setHard(m_geom.getSharpConstraints().getNumConstraints() - 1, false);
        m_geom.setGaps(null);
        m_geom.setUpdateBranchpoints(true);
        m_geom.update(m_geom);

        // ---> Compute error, if using
        double oldError = 0;
        // The baseline is taken after the constraint is added but before the extension runs again.
        // If it is 0, any later positive error gives an infinite ratio and the join is reverted,
        // while 0/0 gives NaN and the join is kept.
        if (m_maxErrorGrowth.getValue() > 0)
        {
            oldError = computeFFError(m_geom);
        }
        setStatusMessage("Added constraint, restarting parameterization...");

        // ---> Restart optimizer/extender to apply soft constraint (possibly)
        getParameterizer().abort();
        joinSingularity();
        m_countedJoints++;

        // ---> Compute error, if using (and react on it)
        double newError;
        if (m_maxErrorGrowth.getValue() > 0)
        {
            newError = computeFFError(m_geom);
            // With 5%, for example, a rise from 10.0 to 10.6 exceeds 1.05, so the constraint is
            // disabled. The extension is then rerun without it and the join is not counted.
            if (newError / oldError > 1.0 + m_maxErrorGrowth.getValue() / 100.0)
            {
                // Revert changes to mesh if error grew!
                m_geom.getSharpConstraints().setEnabled(m_geom.getSharpConstraints().getNumConstraints() - 1, false);
                this.joinSingularity();
                m_countedJoints--;
            }
        }

        // Each kept join recurses for another round, and every level calls onLeave. The outermost
        // level runs onLeave last, so the colour mode saved by the first call is the one left in
        // place.
        if (m_countedJoints < m_maxNoJoints.getValue())
        {
            antiSpiraling();
        }

        onLeave(oldShowingColor);
    }

    /**
     * Compares a generated frame field by a parameterized texture to the original frame field of the geometry, to
     * see how bad it is actually violating the original constraints.
     * @param geom Parameterized mesh with the very frame field that got to be tested against the original
     * @return Error sum of the FF in regard to the initial constraints set when originally starting the parameterization
     */
    public static double computeFFError(PgParamGeom geom)
    {
        // Sums, over elements and fields, the angle between the texture-derived field and the
        // original field, weighted by element area. An angle of 0.1 on an element of area 2 adds
        // 0.2.
        double errorSum = 0;
        // Basic requirements
        int numElements = geom.getNumElements();
        int numFields = geom.getFrameField().getNumFields();
        PgFrameField gradField = PmCoveringEditor.getFrameFieldFromTexture(geom);

        // A mismatch only warns. The loops use the original field count, so the texture-derived
        // field must hold at least that many fields.
        if (gradField.getNumFields() != numFields)
        {
            PsDebug.warning("Error in number of frame fields!");
        }

        // Add all vector fields to two respective lists for O(1) access to the correct field
        PgVectorField[] gradVectorFields = new PgVectorField[numFields];
        PgVectorField[] origVectorFields = new PgVectorField[numFields];
        for (int j = 0; j < numFields; j++)
        {
            gradVectorFields[j] = gradField.getField(j);
            origVectorFields[j] = geom.getFrameField().getField(j);
        }

        // Now to the actual error computation
        for (int i = 0; i < numElements; i++)
        {
            for (int j = 0; j < numFields; j++)
            {
                errorSum += PdVector.angle(gradVectorFields[j].getVector(i), origVectorFields[j].getVector(i)) * geom.getAreaOfElement(i);
            }
        }
        return errorSum;
    }

    /**
     * Wrapper method for ensuring proper shutdown of the algorithm. Restores the old color display state, updates
     * the sharp constraints and visualizations and finally calls for redraw.
     */
    private void onLeave(int oldShowingColor)
    {
        m_geom.showColors(oldShowingColor);

        m_parameterizer.setUpdateSharpConstraints(true);
        m_geom.updateVisualizations();
        m_geom.update(m_geom);
        getDisplay().update(m_geom);
    }

    /**
     * Prüft, ob dieser ConstraintProposal gegen existierende/vorhandene Constraints geht.
     * @param cp Frisches, potenzielles Kandidatensubjekt aus ConstraintProposalsland
     * @return Ob es diesen Vorschlag schon gibt. Nicht nochmal erstellen, bitte!
     */
    private boolean isProposalDisabled(ConstraintProposal cp)
    {
        // Without existing constraints, no proposal can match one.
        if (m_constraintPaths == null || m_geom.getSharpConstraints() == null)
        {
            return false;
        }

        PiVector cpPath = cp.getPath();
        int numC = m_constraintPaths.getNumPolygons();
        for (int i = 0; i < numC; i++)
        {
            PiVector p = m_constraintPaths.getPolygon(i);
            // Polygon i must correspond to constraint i in PgSharpConstraints, because
            // computeConstraintDistance(i) reads the constraint at that index. Endpoints may match
            // in either direction.
            if ((p.getEntry(0) == cpPath.getEntry(0)
                && p.getEntry(p.getSize() - 1) == cpPath.getEntry(cpPath.getSize() - 1))
             || (p.getEntry(0) == cpPath.getEntry(cpPath.getSize() - 1)
                && p.getEntry(p.getSize() - 1) == cpPath.getEntry(0)))
                {
                    PdVector dist = computeConstraintDistance(i);
                    // Return false only if constraint is different than proposal
                    if ((Math.abs(Math.abs(dist.m_data[0]) - cp.distance.m_data[0]) < SAME_SING_EPS
                            && Math.abs(Math.abs(dist.m_data[1]) - cp.distance.m_data[1]) < SAME_SING_EPS)
                            || (Math.abs(Math.abs(dist.m_data[0]) - cp.distance.m_data[1]) < SAME_SING_EPS
                            && Math.abs(Math.abs(dist.m_data[1]) - cp.distance.m_data[0]) < SAME_SING_EPS))
                    {
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * Reads data about an element and the one it originated from to generate all relevant information that might be
     * necessary during the algorithm's later execution. Already data ordered by priority queue index at this point.
     *
     * @param elemIndex Index of element currently getting processed
     * @param parentIndex Index of element that elemIndex resulted from during region-growing
     * @param singIndex Singularity index this region growing branch originates from
     * @param elemLocIndex Local index of the parent's neighbour slot that elemIndex lies in
     * @return ElementInfo instance holding all new information for further processing
     */
    private ElementInfo processElement(int elemIndex, int parentIndex, int singIndex, int elemLocIndex)
    {
        // The parent's entry must already be filled. The growth loop only passes polled, already
        // processed elements as parents.
        ElementInfo info = new ElementInfo();

        // Set parent pointer
        if (parentIndex >= 0) info.parent = m_processedElemInfo[parentIndex];

        // Set basic attributes
        info.singularityIndex = singIndex;
        info.myElemIndex = elemIndex;
        info.textureCoords = m_paramTex[elemIndex];

        // Save this element node in processedElemInfo, PQ expects it there for further processing.
        m_processedElemInfo[elemIndex] = info;
        PiVector vInds = m_geom.getElement(elemIndex);

        // For a seed, singIndex must be a vertex of the element; otherwise singularityCoords and
        // totalGap stay null.
        if (parentIndex == -1)
        {
            // Is it really the singularity we expect it to be?
                for (int i = 0; i < 3; i++)
                {
                    if (vInds.getEntry(i) == singIndex)
                    {
                        info.singularityCoords = m_paramTex[elemIndex][i];
                            info.totalTurns = 0;
                        info.totalGap = new PdVector(0, 0);
                            break;
                    }
                }
            }
        else
        {
            info.singularityCoords = m_processedElemInfo[parentIndex].singularityCoords;
            // When t>0, the offset "jumps" when walking from parent to current one
            // How often to rotate left when walking from parent to current element

            int turnTimes = PuMath.modulo(m_geom.getCovering().getMatching(parentIndex, elemLocIndex),
                m_geom.getCovering().getSymmetryOrder());

            int oldNoTurns = m_processedElemInfo[parentIndex].totalTurns;
            // Adding the symmetry order keeps the argument non-negative. For example, with order
            // 4, parent turns 1 and matching 3 give (1 + 4 - 3) mod 4 = 2.
            info.totalTurns = PuMath.modulo(oldNoTurns + m_geom.getCovering().getSymmetryOrder() - turnTimes,
                m_geom.getCovering().getSymmetryOrder());

            int[] mutVertex = getMutualVertex(m_geom, elemIndex, parentIndex);
            if (mutVertex == null)
                PsDebug.warning("Unhandled error in connectivity information.");

            // Both texture coordinates belong to the same mesh vertex, seen from each element.
            // Their difference in the origin frame is the translation jump across the shared edge,
            // and it is added to the parent's running gap.
            PdVector gap = getGap(m_geom, m_processedElemInfo, elemIndex, parentIndex, elemLocIndex,
                    m_paramTex[elemIndex][mutVertex[0]], m_paramTex[parentIndex][mutVertex[1]]);
            info.totalGap = PdVector.addNew(m_processedElemInfo[parentIndex].totalGap, gap);
        }

        // The colour is chosen by the position of singIndex in the branch point list, which is how
        // the palette was built.
        m_geom.setElementColor(elemIndex, m_palette[m_singularityIndices.getIndexOf(singIndex)]);
        return info;
    }

    /**
     * Computes the distance between the two singularities connected by one of {@link PgSharpConstraints soft constraints}.
     * @param index Index of constraint in PgSharpConstraints
     * @return Distance vector between both ends of the constraint, or null if there are no constraints
     */
    private PdVector computeConstraintDistance(int index)
    {
        if (m_constraintPaths != null && m_geom.getSharpConstraints() != null)
        {
            PgSharpConstraints constraints = m_geom.getSharpConstraints();
            PiVector elementIndex = constraints.getElementsRight()[index];
            PiVector vertexLocIndex = constraints.getLocVertexIndRight()[index];

            // Starts at the first element on the constraint's right side. Its first local vertex
            // gives the start singularity's coordinates.
            int currEl = elementIndex.m_data[0];
            int totalTurns = 0;

            PdVector singularityCoords = m_paramTex[currEl][vertexLocIndex.m_data[0]];
            PdVector totalGap = new PdVector(0, 0);

            int length = elementIndex.getSize();
            int symmOrder = m_geom.getCovering().getSymmetryOrder();
            // Consecutive entries may repeat an element when the path passes several of its
            // vertices, and those entries are skipped. Distinct consecutive elements must be
            // neighbours, or the slot lookup returns -1.
            for (int i = 1; i < length; i++)
            {
                // If already at crossing point, skip to next element
                if (currEl == elementIndex.m_data[i])
                    continue;

                // Getting the local index of current element's neighbour containing a vertex in common with current
                int locInd = m_geom.getNeighbour(currEl).getIndexOf(elementIndex.m_data[i]);
                // You MUST check turn times in order to hand this to gap calculation!
                int turnTimes = PuMath.modulo(m_geom.getCovering().getMatching(currEl, locInd),
                        symmOrder);
                // Turns accumulate the same way as in processElement.
                int newTotalTurns = PuMath.modulo(totalTurns + symmOrder - turnTimes, symmOrder);

                // Texture coordinates are needed in their offset'ed but rotated-correctly state
                int[] mutVertex = getMutualVertex(m_geom, elementIndex.m_data[i], currEl);
                PdVector tex1 = m_paramTex[elementIndex.m_data[i]][mutVertex[0]];
                PdVector tex2 = m_paramTex[currEl][mutVertex[1]];

                // Texture coordinates get mapped back into origin where e1 and e2 have vertex in common and get subtracted
                PdVector originCoordsElem = quarterRotationLeft(tex1, newTotalTurns);
                PdVector originCoordsParent = quarterRotationLeft(tex2, totalTurns);
                PdVector gap = PdVector.subNew(originCoordsElem, originCoordsParent);

                totalGap.add(gap);
                totalTurns = newTotalTurns;
                currEl = elementIndex.m_data[i];
            }

            // Knowing what the total turns around are, just hand in sing coords from any element (vertexLocIndex is diff elem)
            // Rotate left since we handled elemInfo#totalTurns
            PdVector distance = quarterRotationLeft(m_paramTex[elementIndex.m_data[length-1]][vertexLocIndex.m_data[length-1]], totalTurns);
            distance.sub(totalGap);
            distance.sub(singularityCoords);
            return distance;
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the difference between where the path would really go and where it wants to go, eg. discrepancy between
     * direct path and rotated path due to singularities and such
     * @param e1 Index of current element
     * @param e2 Index of parent element
     * @param locInd Local index of the parent's neighbour slot that e1 lies in
     * @param tex1 Texture coordinates of current element
     * @param tex2 Texture coordinates of parent element
     * @return Gap of path between e1 and e2
     */
    public static PdVector getGap(PgParamGeom geom, ElementInfo[] eInfo, int e1, int e2, int locInd, PdVector tex1, PdVector tex2)
    {
        // How often to rotate left when walking from parent to current element
        int turnTimes = PuMath.modulo(geom.getCovering().getMatching(e2, locInd), geom.getCovering().getSymmetryOrder());

        // eInfo[e2] must already be filled. Its turns give the parent's frame and are combined
        // with the matching as in processElement.
        int oldNoTurns = eInfo[e2].totalTurns;
        int totalTurns = PuMath.modulo(oldNoTurns + geom.getCovering().getSymmetryOrder() - turnTimes, geom.getCovering().getSymmetryOrder());

        int[] mutVertex = getMutualVertex(geom, e1, e2);
        if (mutVertex == null)
            PsDebug.warning("Unhandled error in connectivity information.");

        // mutVertex holds where in e1 and e2 their mutual vertex is found

        // Texture coordinates get mapped back into origin where e1 and e2 have vertex in common and get subtracted
        PdVector originCoordsElem = quarterRotationLeft(tex1, totalTurns);
        PdVector originCoordsParent = quarterRotationLeft(tex2, oldNoTurns);

        // The gap is in the origin frame. Mapped coordinates of (3, 1) and (2, 1) give a gap of
        // (1, 0).
        return PdVector.subNew(originCoordsElem, originCoordsParent);
    }

    /**
     * Rotates a given vector n times in mathematical negative (=clockwise) direction by PI/2
     *
     * @param v Vector to rotate
     * @param noTurns Times to rotate vector
     * @return Rotated vector
     */
    public static PdVector quarterRotationRight(PdVector v, int noTurns)
    {
        // A negative count turns the opposite way. There is no reduction modulo 4, so the loop
        // runs noTurns times. A null vector, or one not of size 2, gives null; otherwise the
        // result is always a new vector. For example, (1, 0) becomes (0, -1).
        if (noTurns < 0)
            return quarterRotationLeft(v, -noTurns);

        if (v == null || v.getSize() != 2)
            return null;

        PdVector rot = PdVector.copyNew(v);
        for (int i = 1; i <= noTurns; i++)
        {
            double x = rot.getEntry(0);
            rot.setEntry(0, rot.getEntry(1));
            rot.setEntry(1, -x);
        }
        return rot;
    }

    /**
     * Rotate n times against clockwise direction by PI/2.
     *
     * @param v vector to rotate
     * @param noTurns Times to turn vector
     * @return Rotated vector
     */
    public static PdVector quarterRotationLeft(PdVector v, int noTurns)
    {
        // Mirror of quarterRotationRight: (1, 0) becomes (0, 1), and four turns give the input
        // back.
        if (noTurns < 0)
            return quarterRotationRight(v, -noTurns);

        if (v == null || v.getSize() != 2)
            return null;
        PdVector rot = PdVector.copyNew(v);
        for (int i = 1; i <= noTurns; i++)
        {
            double x = rot.getEntry(0);
            rot.setEntry(0, -rot.getEntry(1));
            rot.setEntry(1, x);
        }
        return rot;
    }

    /**
     * This method returns, assuming two elements lie next to each other, the relationship of vertices in both of them.
     * @param geom geometry to search in
     * @param elem1 Element to extract coherences from
     * @param elem2 Element elem1 might be connected to
     * @return A PiVector containing at index 0 the local index of vertex 0 in the element with its index indicating elem1
     *         and vice versa, as long as the PiVector size is no bigger than 3. Values of -1 indicate a vertex doesn't
     *         have a corresponding vertex in the other element.
     */
    public static PiVector getVertexCorrespondence(PgElementSet geom, int elem1, int elem2)
    {
        // Entry i of the result is the local index in elem2 of elem1's vertex i, or -1. If elem2
        // repeats a vertex, the last match wins.
        int e1size = geom.getElement(elem1).getSize();
        int e2size = geom.getElement(elem2).getSize();
        PiVector p = new PiVector(e1size);
        // Search geometry to create two vertex trees of connected vertices
        for (int i = 0; i < e1size; i++)
        {
            p.setEntry(i, -1);
            for (int j = 0; j < e2size; j++)
            {
                if (geom.getElement(elem1).getEntry(i) == geom.getElement(elem2).getEntry(j))
                    p.setEntry(i, j);
            }
        }

        return p;
    }

    /**
     * Searches for possible vertex correspondences along the local vertices of two elements and returns if and how the
     * first possible one could be handed in a 2d-array manner, both indices referring to local ones of each element.
     *
     * @param geom Geometry to work on
     * @param elem1 First element to get vertex commonness from
     * @param elem2 Second element to ask first element for mutual vertices
     * @return 2d-Array, the first vertices index referring to the first element, the second to second;
     *         if no common vertex is found, returns null
     */
    public static int[] getMutualVertex(PgElementSet geom, int elem1, int elem2)
    {
        // Two triangles sharing an edge have two common vertices. The one with the lower local
        // index in elem1 is returned, so argument order matters.
        if (elem1 >= geom.getNumElements() || elem2 >= geom.getNumElements())
            return null;
        int e1size = geom.getElement(elem1).getSize();
        int e2size = geom.getElement(elem2).getSize();
        // Search geometry to create two vertex trees of connected vertices
        for (int i = 0; i < e1size; i++)
        {
            for (int j = 0; j < e2size; j++)
            {
                if (geom.getElement(elem1).getEntry(i) == geom.getElement(elem2).getEntry(j))
                    return new int[] {i, j};
            }
        }
        return null;
    }

    /**
     * Starts the frame field extension of the parameterizer while this module is temporarily disabled, then restores
     * the previous enabled state.
     */
    public void joinSingularity()
    {
        // The module is switched off while the extension runs, and its previous state is restored
        // afterwards, on the revert path as well.
        boolean oldEnabled = getEnabled();
        this.setEnabled(false);

        m_parameterizer.startFFExtension();

        this.setEnabled(oldEnabled);
    }

    /**
     * Setter for the number of soft constraints to introduce
     * @param i Maximum number of soft constraints to add
     */
    public void setNumJoints(int i)
    {m_maxNoJoints.setValue(i);}

    /**
     * Setter for max error growth.
     * @param f Maximum allowed error growth in percent
     */
    public void setMaxErrorGrowth(float f)
    {m_maxErrorGrowth.setValue(f);}

    /**
     * Setter for max soft constraint path length.
     * @param f Maximum distance of a path at which a soft singularity split is going to be considered
     */
    public void setMaxJoinDist(float f)
    {m_maxJoinDist.setValue(f);}

    /**
     * Setter for minimum soft constraint path distance ratio.
     * @param f Minimum distance ratio of a path at which a soft singularity split is going to be considered
     */
    public void setMinRatio(float f)
    {m_minJoinRatio.setValue(f);}
}
