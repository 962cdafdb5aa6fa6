package dev.geom;

import dev.vecmath.PiDynVector;

import java.awt.Button;
import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;
import jvx.thirdParty.acmeGui.YesNoBox;
import jvx.util.PuPriorityQueue;

/**
 * This workshop tries to compute the Hausdorff distance between two surfaces,
 * i.e. the maximum of the distance of all points on one triangle set relative
 * to the other.
 *
 */
public class PwHausdorffDistance extends PjWorkshop
{

    // Pw fields:
    /**
     * This field contains the pivot surface, which needs not be triangulated.
     */
    protected PgElementSet m_S1;

    /**
     * This field contains the reference surface, which is among other things used
     * to compute the bounding box and to determine the cube size.
     *
     * It needs to be triangulated.
     */
    protected PgElementSet m_S2;


    // Grid of cubes fields:
    /**
     * This is the main data structure of this algorithm: for every cube, this
     * array contains a {@link PiDynVector} containing the indices of all elements
     * which intersect the cube.
     */
    protected PiDynVector[] m_cubesElements;

    /**
     * This field is set to the resulting cube size, once the algorithm is called
     */
    protected double m_cubeSize = -1;

    /**
     * Set to true to automatically determine the cube size
     */
    protected boolean m_autoCubeSize = true;

    /**
     * This vector contains the number of cubes per direction x,y,z
     */
    protected PiVector m_numCubes;

    /**
     * This vector contains the lowest cube coordinates (x,y,z)
     */
    protected PdVector m_gridStart;

    /**
     * This is the total number of cubes that the grid contains, i.e. the
     * product m_numCubes.x * m_numCubes.y * m_numCubes.z.
     */
    protected int m_numTotalCubes;

    /** Some polygons used for internal computation */
    protected PgPolygon m_poly3 = new PgPolygon(3);
    protected PgPolygon m_poly4;
    protected PgPolygon m_poly5;
    
    /**
     * We have a vector field to display the vector of minimum distance at
     * vertex i to triangle j (if the smallest distance is found in triangle j).
     * These vectors start at S1 vertices and end in the nearest point on S2.
     */
    protected PgVectorField m_diff;

    /**
     * Next to the direction of minimal distance, it may be of interest to
     * have the minimal distance at the vertices of S1.
     */
    protected PgVectorField m_dist;

    /**
     * This is a parameter containing the number of global refinement steps
     * applied to S1 before the distance is computed.
     */
    protected PuInteger m_sampleSteps;       // param of the box

    /**
     * This parameter allows the user to set the used cube size explicitly
     */
    protected PuDouble m_userCubeSize;

    // ------------------------------------------------------------------
    // Constants

    /** Constant to indicate X direction */
    protected final static int X = 0;

    /** Constant to indicate Y direction */
    protected final static int Y = 1;
    
    /** Constant to indicate Z direction */
    protected final static int Z = 2;
    
    /** Constant to indicate top direction, i.e. +y */
    protected final static int TOP = 1;
    
    /** Constant to indicate bottom direction, i.e. -y */
    protected final static int BOTTOM = -1;
    
    /**
     * Constructor setting the title of the Workshop
     */
    public PwHausdorffDistance()
    {
        super(PsConfig.getMessage(48008));
        // The vertex counts 3, 4 and 5 match the slice shapes built in computeCubeIntersections.
        m_poly3.setClosed(true);
        m_poly3.setNumVertices(3);
        m_poly4 = new PgPolygon(3);
        m_poly4.setClosed(true);
        m_poly4.setNumVertices(4);
        m_poly5 = new PgPolygon(3);
        m_poly5.setClosed(true);
        m_poly5.setNumVertices(5);
        // Subclasses call init() themselves. Calling it here for a subclass would run an
        // overriding init() before the subclass constructor body.
        if(getClass() == PwHausdorffDistance.class){
            init();
        }
    }
    
    /**
     * Initialize the parameter box.
     */
    public void init(){
        super.init();
        
        m_sampleSteps = new PuInteger("Sample Steps");
        // Each step doubles the subdivision of S1's elements, so the upper bound of 5 limits the
        // growth.
        m_sampleSteps.setBounds(0,5);
        m_sampleSteps.setValue(0);

        m_userCubeSize = new PuDouble("Cube Size");
        m_userCubeSize.setBounds(0.1, 5);
        m_userCubeSize.setValue(0.2);
    }

    /**
     * Set a user-defined cube size;
     *
     * @param size  Size of the cubes, a value <= 0 will cause the algorithm to
     *              determine a reasonable cube size.
     */
    public void setCubeSize(double size)
    {
        // A size of zero or less switches back to automatic sizing. The old user value is then
        // overwritten by the next createGrid.
        if (size <= 0) {
            m_autoCubeSize = true;
        } else {
            m_userCubeSize.setValue(size);
            m_autoCubeSize = false;
        }
    }

    /**
     * This method computes a common bounding box for two geometries, or more
     * specifically, the two geometries' bounding boxes. The result is an array
     * of size 2, with index 0 containing the lower left front coordinate and
     * index 1 the upper right back coordinate of the bounding box.
     *
     * @param g1  The first geometry
     * @param g2  The second geometry
     * @return    The bounding box for both geometries
     */
    protected PdVector[] getCommonBoundingBox(PgGeometry g1, PgGeometry g2)
    {
        PdVector[] box1 = g1.getAmbientBounds();
        PdVector[] box2 = g2.getAmbientBounds();
        
        PdVector bbMin = PdVector.copyNew(box1[0]);
        PdVector bbMax = PdVector.copyNew(box1[1]);
        // Componentwise union of both boxes: the lower corner takes the smaller coordinates and
        // the upper corner the larger ones.
        bbMin.min(box2[0]);
        bbMax.max(box2[1]);

        PdVector[] box = { bbMin, bbMax };
        return box;
    }
    
    /**
     * Create a new grid of cubes and store it.
     *
     * @param start   Lower left front coordinate of the grid
     * @param end     Upper right back coordinate of the grid
     */
    protected void createGrid(PdVector start, PdVector end)
    {
        double avgArea;
        
        if (m_autoCubeSize) {
            // The auto size is the side of an equilateral triangle whose area, sqrt(3)/4 * s^2,
            // equals the mean element area of S2. Example: a mean area of 0.433 gives s ≈ 1.0.
            avgArea = m_S2.getArea() / m_S2.getNumElements();

            // Cube size is the edge length of an equilateral triangle with the average element's area
            m_cubeSize = Math.sqrt(4*avgArea / Math.sqrt(3.0));
            // The auto size is written back to the parameter so the user sees it. m_autoCubeSize
            // stays true, so the next call computes it again.
            m_userCubeSize.setValue(m_cubeSize);
        } else {
            m_cubeSize = m_userCubeSize.getValue();
        }

        m_gridStart = PdVector.copyNew(start);
        
        PdVector diag = PdVector.subNew(end, start);
        diag.multScalar(1./m_cubeSize);
        // One cube more than the floor covers the whole extent, its upper face included. Example:
        // extent 1.0 with size 0.3 gives 3.33, so 4 cubes; with size 0.5 it gives 2, so 3 cubes.
        m_numCubes = new PiVector((int)Math.floor(diag.getEntry(0))+1,
                                  (int)Math.floor(diag.getEntry(1))+1,
                                  (int)Math.floor(diag.getEntry(2))+1);
        // Cube (i,j,k) has flat index i + j*nx + k*nx*ny, with x varying fastest.
        m_numTotalCubes = m_numCubes.m_data[0] * m_numCubes.m_data[1] * m_numCubes.m_data[2];
        // All entries start as null until an element is assigned.
        m_cubesElements = new PiDynVector[m_numTotalCubes];
    }

    /**
     * This method computes the intersections of element number
     * <code>elemIndex</code> with the grid of cubes and adds the element to the
     * list of elements for the intersected cubes.
     * This works by dividing the triangle into several polygons each lying
     * inside a one-cube high slice perpendicular to the coordinate axis closest
     * to the triangle's normal vector, and finally rasterizing these.
     *
     * @param elemIndex  Index of the element to be used
     */
    protected void computeCubeIntersections(int elemIndex)
    {
        PdVector[] triVert;
        PdVector normal;

        // the processed polygon
        PgPolygon poly;

        /*
         * STEP 1: Get the element normal and vertices.
         */
        normal = m_S2.getElementNormal(elemIndex);
        // An element without a normal is put into no cube, so the distance walk never measures it.
        if( normal == null )return;
        
        // ZDIR below is the axis with the largest absolute normal component. Slicing across it
        // makes the projection onto the other two axes as wide as possible for rasterizing.
        triVert = m_S2.getElementVertices(elemIndex);

        // ZDIR is the coordinate axis which lies closest to the line normal to
        // the triangle.
        int ZDIR = normal.indexOfAbsMax();

        // sort the vertices according to coordinate ZDIR
        for (int i = 0; i <= 1; i++) {
            // Three-element exchange sort. Afterwards triVert[0..2] ascend in coordinate ZDIR, so
            // C = triVert[0] is lowest and A = triVert[2] is highest.
            for (int j = i+1; j <= 2; j++) {
                if (triVert[i].getEntry(ZDIR) > triVert[j].getEntry(ZDIR)) {
                    PdVector temp = triVert[i];
                    triVert[i] = triVert[j];
                    triVert[j] = temp;
                }
            }
        }

        // Now A ist the vertex with biggest ZDIR value, C the smallest
        final PdVector A = triVert[2];
        final PdVector B = triVert[1];
        final PdVector C = triVert[0];

        // Get cube indices of these vertices
        final int zA = getCubeFromPoint(A).getEntry(ZDIR);
        // Floor is monotone, so zA >= zB >= zC. The cut arrays get zA-zC entries, which is zero
        // for a triangle inside a single layer.
        final int zB = getCubeFromPoint(B).getEntry(ZDIR);
        final int zC = getCubeFromPoint(C).getEntry(ZDIR);

        /*
         * STEP 2: Cut the triangle into polygon slices.
         */

        // Now, for every vertex from ACs cut, compute the coordinates of the
        // cuts the lines AB and BC make with the plane containing that vertex.
        // This works by a simple linear interpolation.
        // 'acCutVertices' and 'otherCutVertices' will have exactly zA-zC elements,
        // as there are no cuts with the planes z=zC/zA since these are boundary
        // planes of the slices made.
        
        PdVector[] acCutVertices = new PdVector[zA-zC];
        PdVector[] otherCutVertices = new PdVector[zA-zC];
        
        PdVector AC = PdVector.subNew(C, A);
        PdVector AB = PdVector.subNew(B, A);
        PdVector BC = PdVector.subNew(C, B);

        double mu, z;

        int i=0;
        // Plane k is the lower face of cube layer k, so cut i lies on the boundary between layers
        // zA-i and zA-i-1. Planes zA+1 and zC are never cut, because A and C lie inside their own
        // layers.
        for (int k = zA; k > zC; --k)
        {
            // Compute acCut, which is the intersection of AC and the plane
            // containing the cubes with coordinate k
            z = m_gridStart.getEntry(ZDIR) + k*m_cubeSize;
            // mu is the fraction of the way from A to C at which AC meets the plane z. Example:
            // A.z = 2.5, C.z = 0.5, z = 1.0 gives mu = (1.0 - 2.5) / (-2.0) = 0.75. The divisor is
            // never zero here: this loop only runs when zA > zC, so A and C have different floored
            // layers and A.z > C.z.
            mu = (z - A.getEntry(ZDIR)) / AC.getEntry(ZDIR);
            
            PdVector ACScaled = PdVector.copyNew(AC);
            ACScaled.multScalar(mu);
            acCutVertices[i] = PdVector.addNew(A, ACScaled);

            // For zC < k <= zA the plane satisfies C.z < z <= A.z. If B is below it, the plane
            // crosses AB, and A.z > B.z keeps AB's ZDIR component nonzero. Otherwise it crosses
            // BC, where B.z >= z > C.z.
            if (B.getEntry(ZDIR) < z) {
                // cut AB, B' is under the k-th plane
                mu = (z - A.getEntry(ZDIR)) / AB.getEntry(ZDIR);
                PdVector ABScaled = PdVector.copyNew(AB);
                ABScaled.multScalar(mu);
                otherCutVertices[i] = PdVector.addNew(A, ABScaled);
            } else {
                mu = (z - B.getEntry(ZDIR)) / BC.getEntry(ZDIR);
                PdVector BCScaled = PdVector.copyNew(BC);
                BCScaled.multScalar(mu);
                otherCutVertices[i] = PdVector.addNew(B, BCScaled);
            }

            i++;
        }

        // Rasterize the cubes for every polygon
        i=0;
        // Layer k is bounded above by cut i-1 (or by A when k == zA) and below by cut i (or by C
        // when k == zC). Each case below builds the convex polygon where the triangle meets that
        // slab, with the vertices in cyclic order.
        for (int k = zA; k >= zC; --k, i++)
        {
            // k is the coordinate of the current cube level.
            // acCutVertices[i] and otherCutVertices[i] are the cuts A'(k), B'(k) of k-th
            // level.

            // First re-arrange the cut vertices to form a polygon

            if( k==zA ){
                // A lies on that plane too so there is an additional cut vertex
                if( k==zB ){
                    // B lies on that plane too so there is an additional cut vertex as well
                    if( k==zC ){
                        // All vertices lie in the same cube layer.
                        poly = m_poly3;
                        poly.setVertex(0, A);
                        poly.setVertex(1, B);
                        poly.setVertex(2, C);
                    } else {
                        poly = m_poly4;
                        poly.setVertex(0, A);
                        poly.setVertex(1, B);
                        poly.setVertex(2, otherCutVertices[0]);
                        poly.setVertex(3, acCutVertices[0]);
                    }
                } else {
                    poly = m_poly3;
                    poly.setVertex(0, A);
                    poly.setVertex(1, acCutVertices[0]);
                    poly.setVertex(2, otherCutVertices[0]);
                }
            } else if( k==zB ){
                if( k==zC ){
                    poly = m_poly4;
                    poly.setVertex(0, C);
                    poly.setVertex(1, B);
                    poly.setVertex(2, otherCutVertices[i-1]);
                    poly.setVertex(3, acCutVertices[i-1]);
                } else {
                    // B lies strictly inside this layer, so the slab cuts both AB (the cut above,
                    // from plane k+1) and BC (the cut below, from plane k). The result is the only
                    // five-cornered slice.
                    poly = m_poly5;
                    poly.setVertex(0, otherCutVertices[i]);
                    poly.setVertex(1, B);
                    poly.setVertex(2, otherCutVertices[i-1]);
                    poly.setVertex(3, acCutVertices[i-1]);
                    poly.setVertex(4, acCutVertices[i]);
                }
            } else if ( k==zC ){
                // cycle is C,A',B'
                poly = m_poly3;
                poly.setVertex(0, C);
                poly.setVertex(1, acCutVertices[i-1]);
                poly.setVertex(2, otherCutVertices[i-1]);
            } else {
                // cycle is B'(k),B'(k-1),A'(k-1),A'(k)
                poly = m_poly4;
                poly.setVertex(0, otherCutVertices[i]);
                poly.setVertex(1, otherCutVertices[i-1]);
                poly.setVertex(2, acCutVertices[i-1]);
                poly.setVertex(3, acCutVertices[i]);
            }
            // The three scratch polygons are refilled for every layer, so each one has to be fully
            // consumed by the call below before the next layer overwrites it.
            scanConvertPolygon2d(elemIndex, poly, k, ZDIR);
        }
    }

    /**
     * Rasterize a 2D polygon.
     *
     * @param elemIndex  Index of the element this polygon has been created from
     * @param poly       The polygon to rasterize
     * @param z          z-coordinate of the cube plane
     * @param ZDIR       Index of the coordinate that does not change (0,1,2)
     * @see                 #setTopBorder
     * @see                 #setBottomBorder
     */
    protected void scanConvertPolygon2d(int elemIndex, PgPolygon poly, int z, int ZDIR)
    {
        // Rasterize the polygon by its projection to the plane with coordinates
        // or components .XDIR and .YDIR
        int XDIR, YDIR;
        // XDIR and YDIR are the two axes other than ZDIR, since 0+1+2 = 3. ZDIR 0 gives 1,2; ZDIR
        // 1 gives 0,2; ZDIR 2 gives 0,1.
        XDIR = (ZDIR == 0) ? 1 : 0; YDIR = 3-ZDIR-XDIR;

        // Now determine the rectangular bounding box
        
        PdVector highestCoords = new PdVector(3);
        PdVector smallestCoords = new PdVector(3);
        PdVector.max(highestCoords, poly.getVertices(), poly.getNumVertices() );
        PdVector.min(smallestCoords, poly.getVertices(), poly.getNumVertices() );
        PdVector diff = PdVector.subNew(highestCoords, smallestCoords);
        
        // The two axes are swapped so that columns run along the longer extent.
        if (diff.getEntry(XDIR) > diff.getEntry(YDIR)) {
            // If the polygon's width is longer than its height, exchange X and Y
            // so that YDIR corresponds to the shorter extent.
            YDIR = (ZDIR == 0) ? 1 : 0; XDIR = 3-ZDIR-YDIR;
        }

        // To rasterize the polygon, we need pairs of top and bottom border
        // cubes for every column (cube-x coordinate). Walk along the polygon
        // edges from the leftmost to the rightmost vertex, once along the top
        // chain and once along the bottom chain, and record the border cubes.
        // Then every cube between bottom and top border of a column is filled.

        // Find the left-most and right-most vertex
        
        int leftIdx  = 0;
        int rightIdx = 0;
        for (int i = 1; i < poly.getNumVertices(); i++) {
            if (poly.getVertex(i).getEntry(XDIR) < poly.getVertex(leftIdx).getEntry(XDIR)) {
                leftIdx = i;
            }
            if (poly.getVertex(i).getEntry(XDIR) > poly.getVertex(rightIdx).getEntry(XDIR)) {
                rightIdx = i;
            }
        }

        // Compare the angles of both neighbours of the leftmost vertex with
        // the downward direction, projected to the XDIR, YDIR plane.

        int len = poly.getNumVertices();
        // Two-component projections onto the XDIR, YDIR plane.
        PdVector v     = new PdVector(poly.getVertex(leftIdx).getEntry(XDIR),poly.getVertex(leftIdx).getEntry(YDIR));
        PdVector next  = new PdVector(poly.getVertex((leftIdx+1)%len).getEntry(XDIR),poly.getVertex((leftIdx+1)%len).getEntry(YDIR));
        PdVector prev  = new PdVector(poly.getVertex((leftIdx+len-1)%len).getEntry(XDIR),poly.getVertex((leftIdx+len-1)%len).getEntry(YDIR));
        // down is v moved one unit toward negative YDIR. The angles below are measured against
        // that direction.
        PdVector down  = PdVector.addNew(v,new PdVector(0,-1));
        double alpha = PdVector.angle(v,down,next);
        double beta  = PdVector.angle(v, down,prev);

        // This is the difference by which to increase the vertex index to
        // proceed either clockwise or anti-clockwise along the polygon.
        int topDir = 0;

        // If alpha > beta, the top chain follows increasing indices, else decreasing
        if (alpha > beta) {
            // TOP and BOTTOM also serve as vertex index steps of +1 and -1. The neighbour whose
            // edge makes the larger angle with straight down lies higher, so its direction starts
            // the top chain.
            topDir = TOP;
        } else {
            topDir = BOTTOM;
        }

        //------------------
        // Find the cube's x-coordinate of the leftmost vertex index
        int leftCubeIdx = (int)Math.floor((poly.getVertex(leftIdx).getEntry(XDIR)-m_gridStart.getEntry(XDIR))/m_cubeSize);
        // Border arrays hold one entry per column from leftCubeIdx to rightCubeIdx. Example:
        // columns 3 to 5 give arrays of length 3, indexed 0 to 2.
        int rightCubeIdx = (int)Math.floor((poly.getVertex(rightIdx).getEntry(XDIR)-m_gridStart.getEntry(XDIR))/m_cubeSize);
        
        // Initialize the top and bottom borders, one entry per column.
        // Indices into these arrays are offset by leftCubeIdx.
        int[] topBorder = new int[rightCubeIdx-leftCubeIdx+1];
        int[] bottomBorder = new int[rightCubeIdx-leftCubeIdx+1];
        boolean[] topBorderSet = new boolean[rightCubeIdx-leftCubeIdx+1]; // this is false by default
        boolean[] bottomBorderSet = new boolean[rightCubeIdx-leftCubeIdx+1];
        for (int i = leftCubeIdx; i <= rightCubeIdx; i++) {
            topBorderSet[i-leftCubeIdx] = false;
            bottomBorderSet[i-leftCubeIdx] = false;
        }
        int currIdx  = leftIdx; // the vertex we currently work with
        int nextIdx  = 0; // the one following/preceding currIdx
        // pass is TOP (+1) and then BOTTOM (-1). The bottom chain walks the vertices with step
        // -topDir.
        for (int pass = TOP; pass >= BOTTOM; pass -= 2)
        {
            // At first, pass is TOP, which means the current iteration will compute the
            // top border. Then BOTTOM, which calculates the bottom border.
            // Iterate over the polygon vertices clockwise or anti-clockwise, and update
            // the top and bottom border.
            // The loop stops when it reaches the vertex index rightIdx.
            currIdx  = leftIdx; // the vertex we currently work with
            // The polygon is a cycle, so walking in either direction from leftIdx reaches rightIdx
            // after at most len-1 edges.
            while (currIdx != rightIdx)
            {
                // Each pass consists of iterating from leftIdx to rightIdx.
                nextIdx = (currIdx + len + topDir*pass)%len;
                // Adding len keeps the modulo non-negative when stepping backwards. Example: len
                // 4, currIdx 0, step -1 gives (0+4-1)%4 = 3.
                PdVector a = poly.getVertex(currIdx);
                PdVector b = poly.getVertex(nextIdx);

                double dy = b.getEntry(YDIR) - a.getEntry(YDIR);
                double dx = b.getEntry(XDIR) - a.getEntry(XDIR);
                // n is the intercept of the line y = (dy/dx)*x + n through a and b, in world
                // coordinates of XDIR and YDIR.
                double n = b.getEntry(YDIR) - dy / dx * b.getEntry(XDIR);

                int direction = signum(dy);
                // Whole rows the edge crosses per column, with the sign of the slope. Example:
                // dy/dx = -2.4 gives cubeDiff = -2, so j moves by -2 or -3 per column.
                int cubeDiff = (int)Math.floor(Math.abs(dy/dx))*direction;

                int iStart = (int)Math.floor((a.getEntry(XDIR) - m_gridStart.getEntry(XDIR))/m_cubeSize);
                int jStart = (int)Math.floor((a.getEntry(YDIR) - m_gridStart.getEntry(YDIR))/m_cubeSize);
                int iEnd = (int)Math.floor((b.getEntry(XDIR) - m_gridStart.getEntry(XDIR))/m_cubeSize);
                int jEnd = (int)Math.floor((b.getEntry(YDIR) - m_gridStart.getEntry(YDIR))/m_cubeSize);

                // Now i determines the column the current cube lies in, j the row.
                // I.e. j is equivalent to the y-cube index.

                int loopDiff = 0; // if the end vertex is an intersection, don't run the loop "one beyond", i.e. in the last iteration
                int j = 0;
                // This branch covers a rising edge on the top pass or a falling edge on the bottom
                // pass. There the edge's extreme row inside column iStart is at the column's right
                // face x = (iStart+1)*size. It is clamped to jEnd so the edge's line does not
                // reach past b.
                if (dy >= 0 && pass==TOP || dy<0.0 && pass==BOTTOM)
                {
                    // iStart is already a border vertex
                    double y = ((iStart+1)*m_cubeSize+m_gridStart.getEntry(XDIR))*(dy/dx) + n;
                    j = (int)Math.floor((y - m_gridStart.getEntry(YDIR))/m_cubeSize);
                    if   (pass==TOP) j = Math.min(j,jEnd); // j<jEnd if jEnd
                    else             j = Math.max(j,jEnd); // is beyond  yTheo
                    // Column iEnd is already set from jEnd, so the walk below stops one column
                    // earlier.
                    loopDiff = 1;
                    
                    if (pass==TOP) {
                        setTopBorder(topBorder, topBorderSet, iStart, j, leftCubeIdx);
                        setTopBorder(topBorder, topBorderSet, iEnd, jEnd, leftCubeIdx);
                    } else { // pass==BOTTOM
                        setBottomBorder(bottomBorder,bottomBorderSet, iStart, j, leftCubeIdx);
                        setBottomBorder(bottomBorder,bottomBorderSet, iEnd, jEnd, leftCubeIdx);
                    }
                } else {
                    // If iStart is a theoretical border vertex, set it as a real border vertex.
                    if (pass==TOP)   setTopBorder(topBorder, topBorderSet, iStart, jStart, leftCubeIdx);
                    else            setBottomBorder(bottomBorder,bottomBorderSet, iStart, jStart, leftCubeIdx);
                    // In the other cases a's own row is the border of column iStart. The walk then
                    // starts from the line's row at the left face of that column.
                    double y = (iStart*m_cubeSize+m_gridStart.getEntry(XDIR))*(dy/dx) + n;
                    j = (int)Math.floor((y - m_gridStart.getEntry(YDIR))/m_cubeSize);
                }

                // This is the error term for a Bresenham-like walk along the
                // edge through the cube columns.
                double errTerm;
                // The sign of errTerm times direction decides, for each column, whether j advances
                // by cubeDiff+direction or by cubeDiff. The four variants match the starting
                // column face and row boundary chosen in the branch above.
                if (dy>=0 && pass==TOP)   errTerm = (dy*(m_gridStart.getEntry(XDIR)+m_cubeSize*(iStart+2)) + dx*n - dx*(m_gridStart.getEntry(YDIR)+m_cubeSize*(j+Math.floor(dy/dx)+1) ))/m_cubeSize;
                else if (dy<0.0 && pass==BOTTOM) errTerm = (dy*(m_gridStart.getEntry(XDIR)+m_cubeSize*(iStart+2)) + dx*n - dx*(m_gridStart.getEntry(YDIR)+m_cubeSize*(j+Math.ceil(dy/dx)) ))/m_cubeSize;
                else if (dy<0.0 && pass==TOP) errTerm = (dy*(m_gridStart.getEntry(XDIR)+m_cubeSize*(iStart+1)) + dx*n - dx*(m_gridStart.getEntry(YDIR)+m_cubeSize*(j+Math.ceil(dy/dx)) ))/m_cubeSize;
                else                            errTerm = (dy*(m_gridStart.getEntry(XDIR)+m_cubeSize*(iStart+1)) + dx*n - dx*(m_gridStart.getEntry(YDIR)+m_cubeSize*(j+Math.floor(dy/dx)+1) ))/m_cubeSize;

                // The error term changes by a constant per column, depending on
                // whether j advances by cubeDiff or by cubeDiff+direction.
                double bigStep = dy-dx*(cubeDiff+direction);
                // One column to the right changes errTerm by dy, minus dx for every row j
                // advanced.
                double smallStep = dy-dx*(cubeDiff);
                // The slice of a triangle between two planes is convex. Each chain from leftIdx to
                // rightIdx is therefore monotone in XDIR, and iEnd >= iStart for every edge.
                for (int i = iStart+1; i <= iEnd-loopDiff; i++) {
                    // j is the y-coord of the current cube, so give border vertex
                    // coordinate in next column
                    if (errTerm*direction>0.0) { j += cubeDiff+direction; errTerm += bigStep;  }
                    else                      { j += cubeDiff;           errTerm += smallStep; }
                    if (pass==TOP) setTopBorder(topBorder, topBorderSet, i, j, leftCubeIdx);
                    else          setBottomBorder(bottomBorder, bottomBorderSet, i, j,leftCubeIdx);
                }
                currIdx = nextIdx;
            }
        }

        // Finally, write all elements j lying between topBorders and bottomBorders
        // to cubes (leftCubeIdx+i, j, z).

        PiVector cube = new PiVector(3);
        // Each slice has its own z, and each (i,j) is visited once per slice. An element is
        // therefore appended at most once to any cube.
        cube.setEntry(ZDIR, z); // never changes
        for (int i = leftCubeIdx; i <= rightCubeIdx; i++) {
            cube.setEntry(XDIR, i);
            // Rows from bottomBorder to topBorder are filled inclusively. A column with bottom >
            // top adds nothing.
            for (int j = bottomBorder[i-leftCubeIdx]; j <= topBorder[i-leftCubeIdx]; j++) {
                cube.setEntry(YDIR, j);

                int cIdx = cubeIdx(cube);
                if (m_cubesElements[cIdx] == null) {
                    // Cube lists are created only on first use. Every reader tests for null.
                    m_cubesElements[cIdx] = new PiDynVector(0, 2);
                }
                m_cubesElements[cIdx].appendEntry(elemIndex);
            }
        }
    }

    /**
     * Compute the distance from a vertex point to all triangles of the second
     * surface, S2. This is done by a cube walk.
     *
     * @param v           Vertex coordinates
     * @param vIdx        Vertex index, used for the m_diff field
     * @param iter        A CubeIterator instance used for iterating the grid of
     *                    cubes.
     * @param examinedFaces    A list for storing the element indices processed.
     *                    This is necessary to that the algorithm does not
     *                    examine an element twice, which could happen when this
     *                    element lies in two or more cubes.
     *                    Also, since the list is passed as an argument, not
     *                    every element index has to be mapped, which would have
     *                    been the case if we had a seperate list for every
     *                    vertex and thus its time-consuming reset (filling with
     *                    zeros).
     * @return The distance.
     */
    protected double computeDistanceForVertex(PdVector v, int vIdx, CubeIterator iter, PiDynVector examinedFaces)
    {
        PdVector tmp = new PdVector(3);
        PdVector proj = new PdVector(3);
        PdVector dir0 = new PdVector(3);
        PdVector dir1 = new PdVector(3);
        PdVector dir2 = new PdVector(3);
        double minDist = Double.MAX_VALUE;
        PdVector closestVertex  = new PdVector(3);
        PdVector reallyClosestVertex = new PdVector(3);
        PdVector[] vertexS2 = m_S2.getVertices();

        iter.init(v);
        while (iter.hasNext())
        {
            int cubeIdx = iter.next();
            if (m_cubesElements[cubeIdx] == null) continue;
            int size = m_cubesElements[cubeIdx].getSize();
            for (int i = 0; i < size; i++)
            {
                int elemIdx = m_cubesElements[cubeIdx].getEntry(i);
                // examinedFaces is shared across vertices and cleared by the caller, so this check
                // only skips repeats within one vertex's walk. The lookup is linear in the list
                // length.
                if (examinedFaces.indexOf(elemIdx) >= 0) continue;

                // ELEMENT IS NOT YET EXAMINED, COMPUTE THE DISTANCE
                examinedFaces.appendEntry(elemIdx);

                PiVector element = m_S2.getElement(elemIdx);
                double[] angles = new double[3];
                PdVector.angle(angles, vertexS2[element.getEntry(0)],vertexS2[element.getEntry(1)],vertexS2[element.getEntry(2)]);
                
                // triangle vertices of S2
                PdVector A;  // the vertex at the obtuse angle, if there is one
                PdVector B;  // the next vertex
                PdVector C;  // the remaining vertex

                // Check if one of the angles is obtuse
                int obtuseAngle = -1;
                // A triangle has at most one angle above pi/2, so the first one found is the only
                // one.
                for (int k = 0; k < 3; k++) {
                    if (angles[k] > Math.PI/2) {
                        obtuseAngle = k;
                        break;
                    }
                }
                // Rotating the indices places the obtuse vertex at A while keeping the element's
                // cyclic order for B and C.
                if (obtuseAngle >= 0) {
                    A = vertexS2[element.getEntry(obtuseAngle)];
                    B = vertexS2[element.getEntry( (obtuseAngle+1)%3 )];
                    C = vertexS2[element.getEntry( (obtuseAngle+2)%3 )];
                } else {
                    A = vertexS2[element.getEntry(0)];
                    B = vertexS2[element.getEntry(1)];
                    C = vertexS2[element.getEntry(2)];
                }

                // Closest point on the triangle, found by the region of the
                // projection in the triangle's parameter plane
                dir0.sub(B, A);
                // With P(s,t) = A + s*dir0 + t*dir1, the squared distance |P - v|^2 has a zero
                // gradient where a*s + b*t + d = 0 and b*s + c*t + e = 0. Solving gives s = (b*e -
                // c*d)/det and t = (b*d - a*e)/det. Below, s and t are kept multiplied by det.
                dir1.sub(C, A);
                double a = PdVector.dot(dir0, dir0);
                double b = PdVector.dot(dir0, dir1);
                double c = PdVector.dot(dir1, dir1);
                tmp.sub(A, v);
                double d = PdVector.dot(dir0, tmp);
                double e = PdVector.dot(dir1, tmp);
                double det = a*c - b*b;
                // By Cauchy-Schwarz det >= 0, and it is zero only when dir0 and dir1 are parallel.
                // Such a degenerate triangle is skipped. Because every remaining det is positive,
                // the unscaled tests s < 0 and s+t <= det have the same meaning as their scaled
                // forms.
                if (det == 0) continue;
                
                double s = b*e - c*d;
                double t = b*d - a*e;
                
                int region;

                // Region 0 is the triangle itself (s, t >= 0, s+t <= det). Regions 3, 4 and 5 lie
                // on the near side of BC with a negative coordinate. Regions 1, 2 and 6 lie beyond
                // BC.
                if (s+t <= det) {
                    if (s < 0) {
                        if (t < 0) {
                            region = 4; // lies in inside area of left Voronoi region
                        } else {
                            region = 3; // lies in inside area of bottom Voronoi region
                        }
                    } else {
                        if (t < 0) {
                            region = 5; // lies in inside area of right Voronoi region
                        } else {
                            region = 0; // lies on the triangle
                        }
                    }
                } else {
                    if (s < 0) {
                        region = 2; // lies in outside area of left Voronoi region
                    } else if (t < 0) {
                        region = 6; // lies in outside area of right Voronoi region
                    } else {
                        region = 1; // lies in outside area of hypothenuse Voronoi region
                    }
                }
                
                double sqrDist = -1;

                switch (region) {
                    case 0:
                        // minimum is the projection that already computed s,t
                        // A(1-s-t) + sB + tC = A + s*(B-A) + t*(C-A)
                        proj.blendBase(A, s/det, dir0, t/det, dir1);
                        sqrDist = PdVector.sqrDist(v,proj);
                        closestVertex = proj;
                        break;
                    case 1:
                        // minimum is on the hypothenuse line not in the interior
                        dir2.sub(dir1,dir0);
                        // t_ = (v-B)·dir2, the projection of v onto BC multiplied by |BC|^2. Below
                        // 0 it clamps to B, above |BC|^2 it clamps to C.
                        double t_ = -(PdVector.dot(B,dir2)-PdVector.dot(v,dir2));
                        if (t_ < 0) {
                            sqrDist = PdVector.sqrDist(B,v);
                            closestVertex = B;
                        } else if (t_ > dir2.sqrLength()) {
                            sqrDist = PdVector.sqrDist(C,v);
                            closestVertex = C;
                        } else {
                            proj.blendBase(B, t_/dir2.sqrLength(), dir2);
                            sqrDist = PdVector.sqrDist(v,proj);
                            closestVertex = proj;
                        }
                        break;
                    case 2: case 6:
                        // Minimum belongs to one of the polygon vertices:
                        // C in region 2, B in region 6
                        PdVector P = (region==2) ? C : B;
                        sqrDist = PdVector.sqrDist(P,v);
                        closestVertex = P;
                        break;
                    case 3:
                        // minimize on side AC
                        t_ = -PdVector.dot(tmp,dir1);
                        // t_ = (v-A)·dir1 is the projection onto AC multiplied by c = |AC|^2. It
                        // is clamped to the segment in the same way as on BC.
                        if (t_ < 0) {
                            sqrDist = PdVector.sqrDist(A,v);
                            closestVertex = A;
                        } else if (t_ > c) {
                            sqrDist = PdVector.sqrDist(C,v);
                            closestVertex = C;
                        } else {
                            proj.blendBase(A,t_/c,dir1);
                            sqrDist = PdVector.sqrDist(v,proj);
                            closestVertex = proj;
                        }
                        break;
                    case 4:
                        // without an obtuse angle, A is the closest point
                        if (obtuseAngle == -1) {
                            // A is the obtuse vertex only when obtuseAngle >= 0. Without one,
                            // region 4 resolves to A directly. With one, v is projected onto both
                            // AC and AB.
                            sqrDist = PdVector.sqrDist(A,v);
                            closestVertex = A;
                            break;
                        }
                        // minimize on side AB
                        // F(t)=F(A+t*(B-A))=q(t)=at2+2bt+c, t E [0,1]
                        double s_ = -PdVector.dot(tmp,dir0);
                        t_ = -PdVector.dot(tmp,dir1);

                        if (s_ < 0) { // top level region
                            if (t_ < 0) { // left part of level 0 region
                                sqrDist = PdVector.sqrDist(A,v);
                                closestVertex = A;
                            } else if (t_ > c) { // right part of level 0 region
                                sqrDist = PdVector.sqrDist(C,v);
                                closestVertex = C;
                            } else { // left part of level 1 region
                                // minimize on side AC
                                proj.blendBase(A,t_/c,dir1);
                                sqrDist = PdVector.sqrDist(v,proj);
                                closestVertex = proj;
                            }
                        } else { // bottom level
                            if (s_ > a) { // left part of bottom level - same as region 5
                                sqrDist = PdVector.sqrDist(B,v);
                                closestVertex = B;
                            } else {
                                // minimize on side AB
                                // F(t)=F(A+t*(B-A))=q(t)=at2+2bt+c, t E [0,1]
                                proj.blendBase(A,s_/a,dir0);
                                sqrDist = PdVector.sqrDist(v,proj);
                                closestVertex = proj;
                            }
                        }
                        break;
                    case 5:
                        // Same clamping as on AC, but along AB, with a = |AB|^2 as the upper
                        // limit.
                        t_ = -PdVector.dot(tmp,dir0);
                        if (t_ < 0) { // minimum is A
                            sqrDist = PdVector.sqrDist(A,v);
                            closestVertex = A;
                        } else if (t_ > a) { // minimum is B
                            sqrDist = PdVector.sqrDist(B,v);
                            closestVertex = B;
                        } else {
                            // minimize on side AB
                            // F(t)=F(A+t*(B-A))=q(t)=at2+2bt+c, t E [0,1]
                            proj.blendBase(A,t_/a,dir0);
                            sqrDist = PdVector.sqrDist(v,proj);
                            closestVertex = proj;
                        }
                        break;
                }
                
                double dist = Math.sqrt(sqrDist);
                
                if( dist < minDist ){
                    // we found a new minimum, so update the difference vector.
                    minDist = dist;
                    // Lowering the iterator's bound stops the walk once every remaining cube is at
                    // least this far from v.
                    iter.setMinDist(minDist);
                    // closestVertex may refer to the scratch vector proj or to a vertex of S2. It
                    // is therefore copied rather than kept: the next element overwrites proj, and
                    // the subtraction below would otherwise move an S2 vertex.
                    reallyClosestVertex.copy(closestVertex);
                }
            }
        }
        // If no element was examined, minDist stays Double.MAX_VALUE and the stored difference
        // vector is -v.
        reallyClosestVertex.sub(v);
        m_diff.setVector(vIdx, reallyClosestVertex);
        m_dist.setVector(vIdx, minDist);
        return minDist;
    }

    /**
     * Compute the distance between two element sets.
     *
     * @param elSet0    The first set to be the "pivot" of the computation.
     * @param elSet1    The second set
     * @param butt      Button for output
     * @return          An array of doubles, with index 0 containing the maximum
     *                  distance found, and index 1 the mean distance, if no
     *                  error occured.
     *                  If an error occured, both distance values are set to -1.
     */
    public double[] computeDistance(PgElementSet elSet0, PgElementSet elSet1, Button butt)
    {
        m_S1 = elSet0;
        m_S2 = elSet1;
        
        // Only identity is checked. Two distinct sets with equal content are accepted.
        if( m_S1==m_S2 ){
            PsDebug.error("Please pass two different element sets!");
            double[] returnValue = { -1, -1 };
            return returnValue;
        } else if( m_S1.getDimOfVertices() != m_S2.getDimOfVertices()
                   || m_S1.getDimOfVertices() != 3) {
            PsDebug.error("Surfaces do not both lie in R^3");
            double[] returnValue = { -1, -1 };
            return returnValue;
        }
        // computeCubeIntersections takes each element's slicing axis from its normal.
        if( !m_S2.hasElementNormals() ){
            PsDebug.error("Missing or wrong dimension of element normals of reference geometry.");
            double[] returnValue = { -1, -1 };
            return returnValue;
        }
        // An answer other than 1 aborts with {-1, -1}, leaving S2 untriangulated.
        if( m_S2.getDimOfElements() != 3 ){
            YesNoBox triangBox = new YesNoBox(PsConfig.getFrame(), "Second geometry must be triangulated for this workshop; shall this be done now?");
            triangBox.setVisible(true);
            if( triangBox.getAnswer() == 1 ){
                PgElementSet.triangulate(m_S2);
            } else {
                double[] returnValue = { -1, -1 };
                return returnValue;
            }
        }

        // Refine the surface, how often is given by the content of the
        // parameter m_sampleSteps
        for(int i=0; i<m_sampleSteps.getValue();++i){
            // S1 is refined in place. Every call with sampleSteps > 0 refines the already refined
            // surface again. This runs before the vector fields and vertex arrays are taken, so
            // they match the refined vertex count.
            m_S1.refineGlobalIntoFour(true);
        }

        // Every call attaches a new pair of fields to S1.
        m_diff = new PgVectorField(3);
        m_diff.setGeometry(m_S1);
        m_S1.addVectorField(m_diff);
        m_dist = new PgVectorField(1);
        m_dist.setGeometry(m_S1);
        m_S1.addVectorField(m_dist);
        m_S1.showVectorFields(false);
        
        /*
         * STEP 1: Find out how the grid of cubes is to be constructed.
         * Find an appropriate cube size and a bounding box, then subdivide it
         * with the cube size.
         */

        PdVector[] box = getCommonBoundingBox(m_S1, m_S2);
        // The box covers S1 as well as S2, because the cube walk starts in the cube holding each
        // S1 vertex.
        createGrid(box[0], box[1]);

        /*
         * STEP 2: Cube to triangle assignment.
         * Determine which triangles of S2 lie inside which cube and construct
         * the corresponding array structure.
         */
        int numElementsS2 = m_S2.getNumElements();
        // This needs m_gridStart and m_cubeSize, so it has to follow createGrid.
        for (int i = 0; i < numElementsS2; i++)
        {
            // Report progress on the button label
            if (i % 500 == 0) {
                // Element 0 already updates the label, so butt must be non-null whenever S2 has
                // elements.
                butt.setLabel("Processing element index = " + i);
            }
            computeCubeIntersections(i);
        }

        // Some statistics:
        int usedCubes = 0;
        int maxTriangles = 0;

        for (int i = 0; i < m_numTotalCubes; i++)
        {
            if (m_cubesElements[i] != null)
            {
                usedCubes++;
                if (m_cubesElements[i].getSize() > maxTriangles) {
                    maxTriangles = m_cubesElements[i].getSize();
                }
            }
        }

        int[] usedCubes2 = new int[numElementsS2];
        for (int i = 0; i < m_numTotalCubes; i++) {
            if ( m_cubesElements[i] != null ) {
                for (int k = 0; k < m_cubesElements[i].getSize(); k++) {
                    usedCubes2[m_cubesElements[i].getEntry(k)] ++;
                }
            }
        }
        int totalUsedCubes = 0;
        for (int i = 0; i < m_S2.getNumElements(); i++) {
            totalUsedCubes += usedCubes2[i];
        }

        if (PsDebug.isNotify()) {
            // These are double divisions, so a zero count prints Infinity or NaN instead of
            // throwing.
            System.out.println("used cubes: " + usedCubes + "/" + m_numTotalCubes +
                    "\nmaximum number of triangles per cube: " + maxTriangles +
                    "\naverage triangles per cube: " +
                    (((double)m_S2.getNumElements()/(double)usedCubes) + "/" +
                    ((double)m_S2.getNumElements()/(double)m_numTotalCubes)) +
                    "\naverage cubes per triangle: " +
                    ((double)totalUsedCubes/(double)m_S2.getNumElements())
                    );
        }

        /*
         * STEP 3: iterate every vertex of S1 and compute an approximate distance
         * from there to S2.
         */
        PdVector[] vertexS1 = m_S1.getVertices();
        final int numVerticesS1 = m_S1.getNumVertices();
        double[] dist = new double[numVerticesS1]; // collect all distances for statistical issues
        // One iterator serves every vertex, because init() resets its queue and bound.
        CubeIterator iter = new CubeIterator(this);
        // If S1 has no vertices, the result is {-Double.MAX_VALUE, NaN}, since the mean divides
        // 0.0 by 0.
        double maxDist = -Double.MAX_VALUE;
        double totalDist = 0.0;

        // "examinedFaces" is a list of indices of triangles that have been
        // examined already.  We need this to check if a triangle lies in more
        // than one cube and we could compute its distance multiple times.
        PiDynVector examinedFaces = new PiDynVector(0,15);
        for (int i=0; i < numVerticesS1; i++) {
            dist[i] = computeDistanceForVertex(vertexS1[i], i, iter, examinedFaces);
            // Clearing the list keeps the duplicate check per vertex without allocating a new
            // list.
            examinedFaces.setSize(0); // reset for the next vertex
            totalDist += dist[i];
            if( dist[i] > maxDist ){
                maxDist = dist[i];
            }
        }

        double[] returnValue = { maxDist, totalDist / (double)numVerticesS1 };
        return returnValue;
    }



    /**
       * Compute the distance between two element sets.
       *
       * @param elSet0    The first set to be the "pivot" of the computation.
       * @param elSet1    The second set
       * @param butt      Button for output
       * @return          An array of doubles, with index 0 containing the maximum
       *                  distance found, and index 1 the mean distance, if no
       *                  error occured.
       *                  If an error occured, both distance values are set to -1.
       */
      public double[] scaFieldcomputeDist(PgElementSet elSet0, PgElementSet elSet1, Button butt)
      {
          // Same validation, refinement and grid setup as computeDistance. In addition, the
          // per-vertex distances are stored in one scalar field on each surface.
          m_S1 = elSet0;
          m_S2 = elSet1;

          if( m_S1==m_S2 ){
              PsDebug.error("Please pass two different element sets!");
              double[] returnValue = { -1, -1 };
              return returnValue;
          } else if( m_S1.getDimOfVertices() != m_S2.getDimOfVertices()
                     || m_S1.getDimOfVertices() != 3) {
              PsDebug.error("Surfaces do not both lie in R^3");
              double[] returnValue = { -1, -1 };
              return returnValue;
          }
          if( !m_S2.hasElementNormals() ){
              PsDebug.error("Missing or wrong dimension of element normals of reference geometry.");
              double[] returnValue = { -1, -1 };
              return returnValue;
          }
          if( m_S2.getDimOfElements() != 3 ){
              YesNoBox triangBox = new YesNoBox(PsConfig.getFrame(), "Second geometry must be triangulated for this workshop; shall this be done now?");
              triangBox.setVisible(true);
              if( triangBox.getAnswer() == 1 ){
                  PgElementSet.triangulate(m_S2);
              } else {
                  double[] returnValue = { -1, -1 };
                  return returnValue;
              }
          }

          // Refine the surface, how often is given by the content of the
          // parameter m_sampleSteps
          for(int i=0; i<m_sampleSteps.getValue();++i){
              m_S1.refineGlobalIntoFour(true);
          }

          int novS2 = m_S2.getNumVertices();


          m_diff = new PgVectorField(3);
          m_diff.setGeometry(m_S1);
          m_S1.addVectorField(m_diff);
          m_dist = new PgVectorField(1);
          m_dist.setGeometry(m_S1);
          m_S1.addVectorField(m_dist);
          m_S1.showVectorFields(false);

          //vector  field for S2--> visu as scalar field
          PgVectorField hausVecField_r = new PgVectorField(1);
          hausVecField_r.setGeometry(m_S2);
          hausVecField_r.setName("Hausdoff Visualization at reference model");
          hausVecField_r.setNumVectors(novS2);
          m_S2.addVectorField(hausVecField_r);

          // scalar field for the pivot model
          
          int novS1 = m_S1.getNumVertices();
          PgVectorField hausVecField = new PgVectorField(1);
          hausVecField.setGeometry(m_S1);
          hausVecField.setName("Hausdoff Visualization at pivot model");
          // Sized after refinement, so it holds one value per refined S1 vertex.
          hausVecField.setNumVectors(novS1);
          m_S1.addVectorField(hausVecField);

          /*
           * STEP 1: Find out how the grid of cubes is to be constructed.
           * Find an appropriate cube size and a bounding box, then subdivide it
           * with the cube size.
           */

          PdVector[] box = getCommonBoundingBox(m_S1, m_S2);
          createGrid(box[0], box[1]);


          /*
           * STEP 2: Cube to triangle assignment.
           * Determine which triangles of S2 lie inside which cube and construct
           * the corresponding array structure.
           */
          int numElementsS2 = m_S2.getNumElements();
          for (int i = 0; i < numElementsS2; i++)
          {
              // Report progress on the button label
              if (i % 500 == 0) {
                  butt.setLabel("Processing element index = " + i);
              }
              computeCubeIntersections(i);
          }

          // Some statistics:
          int usedCubes = 0;
          int maxTriangles = 0;

          for (int i = 0; i < m_numTotalCubes; i++)
          {
              if (m_cubesElements[i] != null)
              {
                  usedCubes++;
                  if (m_cubesElements[i].getSize() > maxTriangles) {
                      maxTriangles = m_cubesElements[i].getSize();
                  }
              }
          }

          int[] usedCubes2 = new int[numElementsS2];
          for (int i = 0; i < m_numTotalCubes; i++) {
              if ( m_cubesElements[i] != null ) {
                  for (int k = 0; k < m_cubesElements[i].getSize(); k++) {
                      usedCubes2[m_cubesElements[i].getEntry(k)] ++;
                  }
              }
          }
          int totalUsedCubes = 0;
          for (int i = 0; i < m_S2.getNumElements(); i++) {
              totalUsedCubes += usedCubes2[i];
          }

          if (PsDebug.isNotify()) {
              System.out.println("used cubes: " + usedCubes + "/" + m_numTotalCubes +
                      "\nmaximum number of triangles per cube: " + maxTriangles +
                      "\naverage triangles per cube: " +
                      (((double)m_S2.getNumElements()/(double)usedCubes) + "/" +
                      ((double)m_S2.getNumElements()/(double)m_numTotalCubes)) +
                      "\naverage cubes per triangle: " +
                      ((double)totalUsedCubes/(double)m_S2.getNumElements())
                      );
          }

          /*
           * STEP 3: iterate every vertex of S1 and compute an approximate distance
           * from there to S2.
           */
          PdVector[] vertexS1 = m_S1.getVertices();
          final int numVerticesS1 = m_S1.getNumVertices();
          double[] dist = new double[numVerticesS1]; // collect all distances for statistical issues
          CubeIterator iter = new CubeIterator(this);
          double maxDist = -Double.MAX_VALUE;
          double totalDist = 0.0;

          // "examinedFaces" is a list of indices of triangles that have been
          // examined already.  We need this to check if a triangle lies in more
          // than one cube and we could compute its distance multiple times.
          PiDynVector examinedFaces = new PiDynVector(0,15);
          for (int i=0; i < numVerticesS1; i++) {
              dist[i] = computeDistanceForVertex(vertexS1[i], i, iter, examinedFaces);
              examinedFaces.setSize(0); // reset for the next vertex
              hausVecField.setVector(i, dist[i]);
              // The reference field holds one value per vertex of S2, taken from the S1 vertex of
              // the same index; vertices that refinement appended to S1 have no counterpart on S2.
              if (i < novS2)
                  hausVecField_r.setVector(i,dist[i]);
              totalDist += dist[i];
              if( dist[i] > maxDist ){
                  maxDist = dist[i];
              }

          }
          // Both surfaces are updated so their new fields are shown.
          m_S1.update(m_S1);
          m_S2.update(m_S2);
       
          double[] returnValue = { maxDist, totalDist / (double)numVerticesS1 };
          return returnValue;
      }



    /**
      * Compute the distance between two element sets.
      *
      * @param elSet0    The first set to be the "pivot" of the computation.
      * @param elSet1    The second set
      * @param butt      Button for output
      * @return          An array of doubles, with index 0 containing the maximum
      *                  distance found, and index 1 the mean distance, if no
      *                  error occured.
      *                  If an error occured, both distance values are set to -1.
      */
     public double[] autoColorcomputeDist(PgElementSet elSet0, PgElementSet elSet1, Button butt){
         m_S1 = elSet0;
         m_S2 = elSet1;

         if( m_S1==m_S2 ){
             PsDebug.error("Please pass two different element sets!");
             double[] returnValue = { -1, -1 };
             return returnValue;
         } else if( m_S1.getDimOfVertices() != m_S2.getDimOfVertices()
                    || m_S1.getDimOfVertices() != 3) {
             PsDebug.error("Surfaces do not both lie in R^3");
             double[] returnValue = { -1, -1 };
             return returnValue;
         }
         if( !m_S2.hasElementNormals() ){
             PsDebug.error("Missing or wrong dimension of element normals of reference geometry.");
             double[] returnValue = { -1, -1 };
             return returnValue;
         }
         if( m_S2.getDimOfElements() != 3 ){
             YesNoBox triangBox = new YesNoBox(PsConfig.getFrame(), "Second geometry must be triangulated for this workshop; shall this be done now?");
             triangBox.setVisible(true);
             if( triangBox.getAnswer() == 1 ){
                 PgElementSet.triangulate(m_S2);
             } else {
                 double[] returnValue = { -1, -1 };
                 return returnValue;
             }
         }

         // Refine the surface, how often is given by the content of the
         // parameter m_sampleSteps
         for(int i=0; i<m_sampleSteps.getValue();++i){
             m_S1.refineGlobalIntoFour(true);
         }

         m_diff = new PgVectorField(3);
         m_diff.setGeometry(m_S1);
         m_S1.addVectorField(m_diff);
         m_dist = new PgVectorField(1);
         m_dist.setGeometry(m_S1);
         m_S1.addVectorField(m_dist);
         m_S1.showVectorFields(false);

         /*
          * STEP 1: Find out how the grid of cubes is to be constructed.
          * Find an appropriate cube size and a bounding box, then subdivide it
          * with the cube size.
          */

         PdVector[] box = getCommonBoundingBox(m_S1, m_S2);
         createGrid(box[0], box[1]);

         /*
          * STEP 2: Cube to triangle assignment.
          * Determine which triangles of S2 lie inside which cube and construct
          * the corresponding array structure.
          */
         int numElementsS2 = m_S2.getNumElements();
         for (int i = 0; i < numElementsS2; i++)
         {
             // Report progress on the button label
             if (i % 500 == 0) {
                 butt.setLabel("Processing element index = " + i);
             }
             computeCubeIntersections(i);
         }

         // Some statistics:
         int usedCubes = 0;
         int maxTriangles = 0;

         for (int i = 0; i < m_numTotalCubes; i++)
         {
             if (m_cubesElements[i] != null)
             {
                 usedCubes++;
                 if (m_cubesElements[i].getSize() > maxTriangles) {
                     maxTriangles = m_cubesElements[i].getSize();
                 }
             }
         }

         int[] usedCubes2 = new int[numElementsS2];
         for (int i = 0; i < m_numTotalCubes; i++) {
             if ( m_cubesElements[i] != null ) {
                 for (int k = 0; k < m_cubesElements[i].getSize(); k++) {
                     usedCubes2[m_cubesElements[i].getEntry(k)] ++;
                 }
             }
         }
         int totalUsedCubes = 0;
         for (int i = 0; i < m_S2.getNumElements(); i++) {
             totalUsedCubes += usedCubes2[i];
         }

         if (PsDebug.isNotify()) {
             System.out.println("used cubes: " + usedCubes + "/" + m_numTotalCubes +
                     "\nmaximum number of triangles per cube: " + maxTriangles +
                     "\naverage triangles per cube: " +
                     (((double)m_S2.getNumElements()/(double)usedCubes) + "/" +
                     ((double)m_S2.getNumElements()/(double)m_numTotalCubes)) +
                     "\naverage cubes per triangle: " +
                     ((double)totalUsedCubes/(double)m_S2.getNumElements())
                     );
         }

         /*
          * STEP 3: iterate every vertex of S1 and compute an approximate distance
          * from there to S2.
          */
         PdVector[] vertexS1 = m_S1.getVertices();
         final int numVerticesS1 = m_S1.getNumVertices();
         double[] dist = new double[numVerticesS1]; // collect all distances for statistical issues
         CubeIterator iter = new CubeIterator(this);
         double maxDist = -Double.MAX_VALUE;
         double totalDist = 0.0;

         // "examinedFaces" is a list of indices of triangles that have been
         // examined already.  We need this to check if a triangle lies in more
         // than one cube and we could compute its distance multiple times.
         PiDynVector examinedFaces = new PiDynVector(0,15);
         for (int i=0; i < numVerticesS1; i++) {
             dist[i] = computeDistanceForVertex(vertexS1[i], i, iter, examinedFaces);
             examinedFaces.setSize(0); // reset for the next vertex
             totalDist += dist[i];
             if( dist[i] > maxDist ){
                 maxDist = dist[i];
             }
         }

         for (int i = 0; i < numVerticesS1; i++) {
             // Linear ramp from white at distance 0 to pure red at maxDist. Example: dist =
             // 0.25*maxDist gives val = 0.75 and the colour (1, 0.75, 0.75).
             float val = 1.0f - (float) (dist[i] / maxDist );
             m_S1.setVertexColor(i,new Color(1.0f, val, val));
         }

         // we see some heat shading.
         m_S1.showElementColors(true);
         // Element colours are interpolated from the vertex colours so the ramp shades smoothly
         // across faces.
         m_S1.showElementColorFromVertices(true);
         m_S1.showSmoothElementColors(true);
         m_S1.showVectorFields(false);
         m_S1.update(m_S1);
         m_S2.update(m_S2);

         double[] returnValue = { maxDist, totalDist / (double)numVerticesS1 };
         return returnValue;
     }


    /**
     * This is a helper class for the algorithm to deterministically iterate over
     * the cubes contained in the grid, returning "near" cubes always earlier
     * than "remote" ones.
     * The iteration stops when the distance from the started point to the
     * current cube's area is bigger than the last minimum distance found to a
     * face.
     *
     */
    protected class CubeIterator
    {
        protected PwHausdorffDistance m_parentPw;
        
        protected double m_minDist;

        protected PuPriorityQueue m_queue;

        protected PdVector m_v;

        protected PiVector m_startCube;
        
        protected PiVector m_tmpIntVec;

        /**
         * Constructor for a CubeIterator instance, taking the parent workshop
         * as an argument so the constructed object can access data contained
         * in it that is possibly needed for its computation.
         *
         * @param parent    The cube-subdivided workshop
         */
        public CubeIterator(PwHausdorffDistance parent) {
            m_parentPw = parent;
            // The queue capacity equals the grid size, so the iterator has to be built after
            // createGrid and rebuilt whenever the grid changes.
            m_queue = new PuPriorityQueue(parent.m_numTotalCubes);
            m_tmpIntVec = new PiVector(3);
        }

        /**
         * Initialize the CubeIterator with the starting point.
         *
         * @param v         The starting point of the iteration
         */
        public void init(PdVector v)
        {
            m_queue.emptyHeap();
            // Resetting the bound lets the first cubes of every vertex's walk pass hasNext().
            m_minDist = Double.MAX_VALUE;
            m_v = v;
            
            PiVector startCube = m_parentPw.getCubeFromPoint(v);
            m_startCube = startCube;
            // The start cube contains m_v, so its distance is 0.
            m_queue.enqueue(m_parentPw.cubeIdx(startCube), 0.0);
        }

        /**
         * Set the minimum distance so far. This is needed for the CubeIterator
         * to decide if there are cubes lying that are farer away than the last
         * face's distance.
         */
        public void setMinDist(double dist)
        {
            m_minDist = dist;
        }

        /**
         * Determine if there are more elements. This works by checking if the
         * queue is empty and if its nearest cube is closer than the minimum
         * distance.
         *
         * @return Returns true if there are more elements, false otherwise.
         */
        public boolean hasNext()
        {   // the queue must be  not empty  and the minimum cube isn't too far:
            // Queue keys are exact distances from m_v to a cube. Once the nearest remaining cube
            // is no closer than the best face found, no cube left can hold a closer face.
            if( !m_queue.isEmpty() && m_queue.getKeyOfMin() < m_minDist ){
                return true;
            }
            return false;
        }

        /**
         * Gets the next element's index.
         *
         * @return The next cube's index.
         */
        public int next()
        {
            // The extracted cube's distance becomes the threshold its neighbours must exceed.
            double dist = m_queue.getKeyOfMin();
            int tmp = m_queue.extractMin();
            m_parentPw.cubeFromIdx(m_tmpIntVec,tmp);
            
            // enqueue the six nearest neighbors
            enqueue(m_tmpIntVec.m_data[0]-1,m_tmpIntVec.m_data[1],m_tmpIntVec.m_data[2],dist);
            enqueue(m_tmpIntVec.m_data[0]+1,m_tmpIntVec.m_data[1],m_tmpIntVec.m_data[2],dist);
            enqueue(m_tmpIntVec.m_data[0],m_tmpIntVec.m_data[1]-1,m_tmpIntVec.m_data[2],dist);
            enqueue(m_tmpIntVec.m_data[0],m_tmpIntVec.m_data[1]+1,m_tmpIntVec.m_data[2],dist);
            enqueue(m_tmpIntVec.m_data[0],m_tmpIntVec.m_data[1],m_tmpIntVec.m_data[2]-1,dist);
            enqueue(m_tmpIntVec.m_data[0],m_tmpIntVec.m_data[1],m_tmpIntVec.m_data[2]+1,dist);
            
            return tmp;
        }

        /**
         * Adds a cube to the queue, if its distance is bigger than the
         * distance of the cube it was reached from.
         *
         * @param i  i-th cube to be added
         * @param j  j-th cube to be added
         * @param k  k-th cube to be added
         * @param minDist  distance of the cube this one is reached from
         */
        protected void enqueue(int i, int j, int k, double minDist)
        {
            if( i<0 || i>=m_parentPw.m_numCubes.m_data[0]
            || j<0 || j>=m_parentPw.m_numCubes.m_data[1]
            || k<0 || k>=m_parentPw.m_numCubes.m_data[2] ) return;
            // A cube's key depends only on (i,j,k) and m_v. Skipping one that is already queued
            // therefore loses nothing.
            if( m_queue.isElement(m_parentPw.cubeIdx(i,j,k)) ) return;

            // Distance to the closest point in the cube.
            double dist = -1;
            // Per axis this is +1 when the start cube has the higher index, -1 when it has the
            // lower one, and 0 when they are equal. It points from cube (i,j,k) toward m_v.
            PdVector dir = new PdVector(signum(m_startCube.m_data[0]-i),signum(m_startCube.m_data[1]-j),signum(m_startCube.m_data[2]-k));
            
            // first, compute the 3D cube base:
            PdVector diff = getCubeBase(i,j,k);
            // Step from the cube base to the centre, then to the face nearest m_v. On axes shared
            // with the start cube, m_v's own coordinate is used. This yields the point of the cube
            // closest to m_v. Example: size 1, gridStart 0, cube (2,0,0), start (0,0,0), m_v =
            // (0.3,0.4,0.5): centre (2.5,0.5,0.5), face point (2,0.5,0.5), then (2,0.4,0.5), so
            // dist = 1.7.
            diff.add(0.5*m_parentPw.m_cubeSize);
            // then compute the corner at m_v's direction, but if the direction is zero, take
            // the y-, x- or z-value of m_v:
            diff.add(0.5*m_parentPw.m_cubeSize,dir);
            for(int q=0; q<3; ++q){
                if( dir.m_data[q] == 0.0 ){
                    diff.setEntry(q,m_v.getEntry(q));
                }
            }

            // then compute the difference vector to the start point
            diff.sub(m_v);
            dist = diff.length();
            // Only cubes strictly farther from m_v than the cube they are reached from get queued.
            // The neighbours on the start side are never farther, so the walk cannot turn back
            // toward the start cube.
            if( dist > minDist ) m_queue.enqueue(m_parentPw.cubeIdx(i,j,k),dist);
        }
    }


    /**
     * Get the minimum coordinates for a cube with given coordinates
     *
     * @param v   Cube indices
     * @return    Coordinates of the cube's corner with the lowest components.
     */
    protected PdVector getCubeBase(PiVector v)
    {
        int[] data = v.getEntries();
        PdVector v2 = new PdVector(data[0], data[1], data[2]);
        v2.multScalar(m_cubeSize);
        v2.add(m_gridStart);
        return v2;
    }

    /**
     * For a call getCubeBase(i, j, k) see #getCubeBase(PiVector)
     */
    protected PdVector getCubeBase(int i, int j, int k)
    {
        PdVector v2 = new PdVector(i, j, k);
        v2.multScalar(m_cubeSize);
        v2.add(m_gridStart);
        return v2;
    }    

    /**
     * Get the number of cubes in direction <code>dir</code>, where dir=X, Y
     * or Z (see the constants).
     *
     * @param dir  Direction to query
     * @return     Number of cubes in that direction
     */
    protected final int getNumCubes(int dir)
    {
        return(m_numCubes.getEntry(dir));
    }

    /**
     * Sign function for a double argument.
     *
     * @param x  Argument
     * @return Returns -1 when x&lt;0, +1 when x&gt;0, and 0 when x=0
     */
    public static final int signum(double x)
    {
        // NaN fails both comparisons and returns 0.
        if( x < 0 )      return -1;
        else if( x > 0 ) return 1;
        else            return 0;
    }

    /**
     * Get the parent cube, i.e. the cube one level upper, from a vector of cube
     * indices.
     *
     * @param v  cube indices
     * @return Indices of the parent cube (each index halved and rounded down).
     */
    protected PiVector parentCube(PiVector v)
    {
        PiVector v2 = PiVector.copyNew(v);
        for(int i=0; i<v2.getSize();++i){
            // Floor halving: 3 becomes 1 and -1 stays -1.
            v2.setEntry(i, (int)Math.floor(v2.getEntry(i)*0.5));
        }
        return v2;
    }

    /**
     * Get the indices of the cube a point lies in
     *
     * @param v   The point's coordinates
     * @return    Indices of the cube
     */
    protected PiVector getCubeFromPoint(PdVector v) {
        PdVector v2 = PdVector.copyNew(v);
        v2.sub(m_gridStart);
        v2.multScalar(1.0/m_cubeSize);
        // Floor rather than truncation, so points below m_gridStart get negative indices. Example:
        // gridStart 0, size 0.5, x = 1.2 gives 2.4, so index 2.
        return new PiVector((int)Math.floor(v2.getEntry(0)),
                             (int)Math.floor(v2.getEntry(1)),
                             (int)Math.floor(v2.getEntry(2)));
    }

    /**
     * Get a unique index for the cube at index (i,j,k)
     *
     * @param v  Coordinate vector of this cube
     * @return an integer index that is unique for every cube in the grid
     */
    protected int cubeIdx(PiVector v)
    {
        int i = v.getEntry(0);
        int j = v.getEntry(1);
        int k = v.getEntry(2);
        // There is no range check: i = nx would alias cube (0, j+1, k). Callers keep every index
        // inside m_numCubes, as enqueue does. Example: nx = 4, ny = 3, (1,2,3) gives 1 + 8 + 36 =
        // 45.
        return i + j*getNumCubes(0) + k*getNumCubes(0)*getNumCubes(1);
    }

    /**
     * Get a unique index for the cube at index (i,j,k)
     *
     * @return an integer index that is unique for every cube in the grid
     */
    protected int cubeIdx(int i, int j, int k)
    {
        return i + j*getNumCubes(0) + k*getNumCubes(0)*getNumCubes(1);
    }

    
    /**
     * For an index generated by cubeIdx(), get the cube with the same index
     *
     * @param idx
     */
    protected PiVector cubeFromIdx(int idx) {
        // Inverse of cubeIdx. Example: nx = 4, ny = 3, index 45 gives i = 45%4 = 1, then 45/4 =
        // 11, so j = 11%3 = 2 and k = 11/3 = 3.
        int i = idx % getNumCubes(0);
        int cIdx = idx / getNumCubes(0);
        int j = cIdx % getNumCubes(1);
        int k = cIdx / getNumCubes(1);
        return new PiVector(i, j, k);
    }
    
    /**
     * For an index generated by cubeIdx(), get the cube with the same index
     *
     * @param idx
     */
    protected void cubeFromIdx(PiVector vec, int idx) {
        int i = idx % getNumCubes(0);
        int cIdx = idx / getNumCubes(0);
        int j = cIdx % getNumCubes(1);
        int k = cIdx / getNumCubes(1);
        vec.set(i, j, k);
    }

    /**
     * Computes the bounding box of a geometry.
     *
     * @param vertices    All vertices of a geometry
     * @return An array of size 2 containing the minimum coordinates and the
     *         maximum coordinates (i.e. a vector pointing from front lower
     *         left coordinates of the bounding box to back upper right
     *         coordinates).
     */
    protected PdVector[] getBoundingBox(PdVector[] vertices)
    {
        // Empty input gives an empty array rather than two corner vectors.
        if( vertices.length==0 ) return new PdVector[0];
        PdVector bbMin = PdVector.copyNew(vertices[0]);
        PdVector bbMax = PdVector.copyNew(vertices[0]);
        PdVector.min(bbMin,vertices, vertices.length);
        PdVector.max(bbMax,vertices, vertices.length);
        PdVector retval[] = { bbMin, bbMax };
        return retval;
    }
    
    // The following two methods are used in scanConvertPolygon2d to keep the update of both
    // simple and short. Their purpose is to update topBorder[i],bottomBorder[i] if there is
    // already a border vertex contained in topBorder[i] or bottomBorder[i], but we would
    // want to set a better one.
    // Note that the index is always "fixed" with leftCubeIdx.
    
    /**
     * Sets the top border of a column if none was set yet or if the new
     * value is not lower than the previous one.
     * 
     * @param topBorder      The buffer containing previously determined top
     *                       border vertices
     * @param topBorderSet   A flag whether a top border vertex has been
     *                       previously set or not
     * @param i              x-coordinate of the new top border vertex
     * @param j              y-coordinate of the new top border vertex
     * @param leftCubeIdx    First cube x-coordinate
     */
    private static final void setTopBorder(int[] topBorder, boolean[] topBorderSet, int i, int j, int leftCubeIdx)
    {
        // Keeps the highest row seen for the column, and ties overwrite. i must lie in
        // [leftCubeIdx, rightCubeIdx] or the array access throws.
        if( !topBorderSet[i-leftCubeIdx] || topBorder[i-leftCubeIdx] <= j ){
            topBorder[i-leftCubeIdx] = j;
            topBorderSet[i-leftCubeIdx] = true;
        }
    }

    /**
     * Sets the bottom border of a column if none was set yet or if the new
     * value is not higher than the previous one.
     * 
     * @param bottomBorder      The buffer containing previously determined bottom
     *                          border vertices
     * @param bottomBorderSet   A flag whether a bottom border vertex has been
     *                          previously set or not
     * @param i                 x-coordinate of the new bottom border vertex
     * @param j                 y-coordinate of the new bottom border vertex
     * @param leftCubeIdx       First cube x-coordinate
     */
    private static final void setBottomBorder(int[] bottomBorder, boolean[] bottomBorderSet, int i, int j, int leftCubeIdx)
    {
        // Mirror of setTopBorder: keeps the lowest row seen for the column.
        if( !bottomBorderSet[i-leftCubeIdx] || bottomBorder[i-leftCubeIdx] >= j ){
            bottomBorder[i-leftCubeIdx] = j;
            bottomBorderSet[i-leftCubeIdx] = true;
        }
    }
}
