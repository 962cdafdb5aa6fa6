/*
 * Smooths a JavaView element set in place. smoothCC runs one Catmull-Clark style pass: it computes
 * face and edge points on a clone, quadrisects that clone, and moves original vertices toward
 * weighted averages of those points. smoothLoop applies Loop-style vertex masks computed on a
 * triangulated clone, and quadrisection splits each element of the held set into quads.
 * setGeometry stores the set in m_elementSet, which every instance action reads. Repeated passes
 * run either from oneStep or from a background thread that startSmoothing starts and stopSmoothing
 * ends, coordinated through volatile flags; m_bTangential is static and so is shared by all
 * instances.
 */
package belbeLix.smoothing;

import java.awt.Color;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgVertexStar;
import jvx.geom.PwRefineElementSet;
import jvx.project.PjWorkshop;

/**
 * Implements Runnable so that run() can repeat the smoothing pass on a worker thread.
 */
public class PwCatmullClarkSmoothing extends PjWorkshop implements Runnable {

    /**
     * The mesh that the instance actions modify in place; setGeometry must be called before any of
     * them.
     */
    protected PgElementSet m_elementSet;
    /**
     * Number of passes per oneStep call; in run() it also sets how often the display is refreshed.
     * It is bounded to 1..100.
     */
    protected PuInteger m_frame;

    /**
     * Static, so one setting applies to every instance; when true, each vertex displacement is
     * projected onto the plane of its vertex normal.
     */
    static protected boolean m_bTangential;
    /**
     * Worker thread; stopSmoothing nulls it, which is one of the exit conditions of the loop in
     * run().
     */
    protected volatile Thread m_thread;
    protected volatile boolean m_bRunning = false;
    /**
     * m_bRunning is the requested state and m_bStopped is true while no worker loop is active;
     * both are volatile so a change made on the UI thread is seen by the worker.
     */
    protected volatile boolean m_bStopped = true;

    public PwCatmullClarkSmoothing(){
        super("Catmull Clarck Smoothing");
        // init runs only when the object is exactly this class, so a subclass constructor is left
        // to call init itself.
        if (getClass()== PwCatmullClarkSmoothing.class)
            init();
    }

    public void init()	{
        // The slider label comes from PsConfig, with "Frame/Iter" as the fallback text.
        m_frame = new PuInteger(PsConfig.getMessage(true,54000,"Frame/Iter"));
        // Registers this workshop as a listener, so slider changes reach update().
        m_frame.addUpdateListener(this);
        m_frame.setDefBounds(1,100,1,1);
        m_frame.setDefValue(1);
        // Applies the bounds and default value set just above.
        m_frame.init();
    }

    public boolean update(Object event) 	{
        // When the event is the element set, the set is first updated so its displays refresh;
        // both branches then forward null to the superclass.
        if (event == m_elementSet) {
            m_elementSet.update(m_elementSet);
            return super.update(null);
        }
        return super.update(null);
    }

    public void setGeometry(PgGeometry geom) 	{
        super.setGeometry(geom);
        // The cast requires a PgElementSet; any other geometry fails here with a
        // ClassCastException.
        m_elementSet = (PgElementSet) geom;
    }

    public void smoothCC()	{
        // Runs a single pass and does not call update; oneStep and run refresh the display
        // themselves.
        smoothingCC(m_elementSet);
    }

    public void smoothLoop()	{
        refineIntoFour(m_elementSet);
        update(m_elementSet);
    }

    /**
     * Compute Loop subdivision masks on a triangulated copy of the mesh
     * and set the smoothed positions of the original vertices.
     */
    public static void refineIntoFour(PgElementSet m_elementSet)	{
        // Works on a clone so that triangulating and rebuilding neighbours leave the original's
        // topology alone; only vertex positions are copied back at the end.
        PgElementSet geom=(PgElementSet)m_elementSet.clone();
        if (geom.getDimOfElements()!=3)
            PgElementSet.triangulate(geom);
        if (!geom.checkNeighbour(false))
            geom.makeNeighbour();
        geom.removeUnusedVertices();	// Eliminate unused points, this is important!!
        // One slot per edge. Edge j of triangle i joins its vertices j+1 and j+2 and is handled
        // only when the neighbour index is below i. A shared edge is therefore visited once, from
        // the higher-numbered triangle, and a boundary edge (-1) is also visited once, so ind
        // stays below numEdges.
        int numEdges= geom.getNumEdges();
        PdVector[] newVertices= new PdVector[numEdges];
        PiVector[] neighbours = geom.getNeighbours();
        PiVector[] elements=geom.getElements();
        int nov= geom.getNumVertices();
        int noe= geom.getNumElements();
        int ind= 0;
        // Loop over all elements and define new vertices for all remaining edges.
        for (int i = noe-1; i>=0; i--) {
            for (int j = 0; j<3; j++) {
                if (neighbours[i].m_data[j]<i) {			// Neighbor already defined
                    if (neighbours[i].m_data[j]!=-1) {		// New vertex inside
                        // Loop edge point: 3/8 for each edge endpoint and 1/8 for each opposite
                        // vertex, one in this triangle and one in the neighbour, found through
                        // getOppVertexLocInd. The weights sum to 1.
                        newVertices[ind]=
                                PdVector.blendNew(0.375,
                                        geom.getVertex(elements[i].m_data[(j+1)%3]),		// new vertex for new element
                                        0.375,
                                        geom.getVertex(elements[i].m_data[(j+2)%3]),		// new vertex for new element
                                        0.125,
                                        geom.getVertex(elements[i].m_data[j]),			// new vertex for two new elements as well
                                        0.125,
                                        // new vertex in neighbouring element
                                        geom.getVertex(elements[neighbours[i].m_data[j]].m_data[geom.getOppVertexLocInd(i,j)]));
                    } else {								// New vertex at the boundary
                        // On a boundary edge the new point is the plain midpoint.
                        newVertices[ind]=
                                PdVector.blendNew(0.5,
                                        geom.getVertex(elements[i].m_data[(j+1)%3]),		// new vertex for new element
                                        0.5,
                                        geom.getVertex(elements[i].m_data[(j+2)%3]));		// new vertex for new element
                    }
                    ind++;
                }
            }
        }

        int size;
        int elIndex;

        PgVertexStar vs = new PgVertexStar();
        PdVector[] oldVertices=new PdVector[nov];
        // A vertex appears in several triangles; this flag makes sure each vertex is smoothed
        // once, from the first triangle that contains it.
        boolean[] vertexComputed=new boolean[nov];
        for (elIndex = 0; elIndex<noe; elIndex++) {
            size= elements[elIndex].getSize();
            for (int ee= 0; ee<size; ee++) {
                int i=elements[elIndex].m_data[ee];
                if (!vertexComputed[i]) {
                    vertexComputed[i]=true;
                    // The star is seeded with elIndex, which is known to contain vertex i.
                    vs.makeVertexStar(geom, i, elIndex);
                    PiVector link= vs.getLink();
                    int linkSize= vs.getSize();
                    // Compute new vertex in element, old final vertex.
                    oldVertices[i]=(PdVector)geom.getVertex(i).clone();

                    // Compute subdivision mask for this element.
                    if (vs.isClosed()) { 									// Compute with all neighbours.
                        // Loop's weight is beta = 5/8 - (3/8 + 1/4 cos(2π/n))². For n=6,
                        // cos(π/3)=0.5, so 3/8+1/8=0.5, its square is 0.25 and beta=0.375. The
                        // vertex keeps 0.625 of itself, and each of the 6 link vertices adds
                        // 0.0625.
                        double beta= -PuMath.sqr(0.375+0.25*Math.cos(2*Math.PI/linkSize))+0.625;
                        oldVertices[i].multScalar(1-beta);
                        beta/=linkSize;
                        for (int j = 0; j<linkSize; j++) {
                            // blendBase accumulates: each link vertex is added with weight
                            // beta/linkSize onto the running sum.
                            oldVertices[i].blendBase(oldVertices[i], beta, geom.getVertex(link.m_data[j]));
                        }
                    } else {			// Check if vertex lies on boundary.
                        boolean isBndEnd= false;
                        if (geom.hasBoundary()) {
                            PgBndPolygon[] bndList=geom.getBoundaries();
                            int numBnd= bndList.length;
                            int vertInd[];
                            for (int j = 0; j<numBnd; j++) {
                                vertInd= bndList[j].getVertexInd().m_data;
                                int bndSize= bndList[j].getNumVertices();
                                // A vertex counts as an end point if it is the first or last entry
                                // of any boundary polygon.
                                if (vertInd[0]==i ||
                                        vertInd[bndSize-1]==i) {
                                    isBndEnd= true;
                                }
                            }
                        }
                        // Other open-star vertices become 3/4 of themselves plus 1/8 of each end
                        // of the link, read at positions 0 and linkSize.
                        if (!isBndEnd) // Boundary end-points keep their position.
                            oldVertices[i].blend(0.75, oldVertices[i],
                                    0.125, geom.getVertex(link.m_data[0]),
                                    0.125, geom.getVertex(link.m_data[linkSize]));
                    }
                }
            }
        }
        // Set new vertices.
        m_elementSet.setVertices(oldVertices);
    }

    /**
     * Divide each polygon along the midpoint into other faces.
     * which affects all per vertex attributes as well.
     */
    public static void quadrisectionEuclidean(PgElementSet geom, boolean bInsertMidPoints)
    {
        // The edge-point pass below looks up neighbours, so the neighbour table must be valid
        // first.
        if (!geom.checkNeighbour(false))
            geom.makeNeighbour();
        int noe= geom.getNumElements();
        int nov= geom.getNumVertices();
        // startEl[i] is the index of the first of element i's elSize child quads, and the children
        // are consecutive. For a triangle followed by a quad, startEl is {0, 3} and newNoe ends at
        // 7.
        int startEl[]= new int[noe];
        int newNoe= 0;
        PiVector[] element = geom.getElements();
        PiVector[] neighbour = geom.getNeighbours();

        // New vertex layout: old vertices 0..nov-1, face centres at nov+i, then one edge point per
        // edge from nov+noe, in the order the edges are first met.
        int newNov=nov+noe+geom.getNumEdges();

        // Update number of vertices.
        geom.setNumVertices(newNov);
        // Update new vertex coordinates and attributes.
        for (int i = 0; i<noe; i++) {
            int elSize= element[i].getSize();
            startEl[i]= newNoe;
            newNoe+= elSize;

            //  Set the mid point for new face.
            if (bInsertMidPoints)
                geom.setVertex(nov+i, PgGeometry.getCenterOfElement(null, geom.getVertices(), element[i].m_data));

            // Interpolate vertex_colors.
            if (geom.hasVertexColors()) {
                // Averages the corner colors. The first two are blended at 1/elSize each, then
                // every further corner adds 1/elSize while the running color keeps weight 1. For a
                // quad this gives 1/4 of each corner.
                Color col= PdColor.blend(1.0/elSize, geom.getVertexColor(element[i].m_data[0]),
                        1.0/elSize, geom.getVertexColor(element[i].m_data[1]));
                for (int j= 2; j<elSize; j++)
                    col=PdColor.blend(1.0, col, 1.0/elSize, geom.getVertexColor(element[i].m_data[j]));
                geom.setVertexColor(nov+i, col);
            }
            // Interpolate vertex_texture_coordinates
            if (geom.hasVertexTextures()) {
                PdVector[] tex= geom.getVertexTextures();
                PdVector newTex= PdVector.copyNew(tex[element[i].m_data[0]]);
                for (int j= 1; j<elSize; j++)
                    newTex.add(tex[element[i].m_data[j]]);
                newTex.multScalar(1.0/elSize);
                tex[nov+i]= newTex;
            }
            // Interpolate vector field values.
            if (geom.getNumVectorFields()>0) {
                int numVF= geom.getNumVectorFields();
                for (int j= 0; j<numVF; j++) {
                    PgVectorField vf= geom.getVectorField(j);
                    if (vf.getBasedOn()==0) {
                        // Only vertex-based fields (basedOn 0) get centre and edge values; the
                        // field is grown so that index nov+i exists.
                        vf.setNumVectors(nov+i+1); // may not be uptodate.
                        PdVector newVec= PdVector.copyNew(vf.getVector(element[i].m_data[0]));
                        for (int k= 1; k<elSize; k++)
                            newVec.add(vf.getVector(element[i].m_data[k]));
                        newVec.multScalar(1.0/elSize);
                        vf.setVector(nov+i, newVec);
                    }
                }
            }
        }
        // Each child is a quad: slot 0 holds the face centre, slot 1 the edge point before the
        // corner, slot 2 the original corner and slot 3 the edge point after it.
        PiVector[] newElement= new PiVector[newNoe];
        PiVector[] newNeighbour= new PiVector[newNoe];
        PdVector[][] newElTextures= new PdVector[0][];
        int nextVertexInd=noe+nov;

        // Change data in boundary polygons if any are defined.
        if (geom.hasBoundary()) {
            PgBndPolygon[] bndList=geom.getBoundaries();
            int numBnd= bndList.length;
            for (int i = 0; i<numBnd; i++) {
                int bndSize= bndList[i].getNumVertices();
                // A polygon of n vertices grows to 2n-1 slots. Walking backwards moves old entry
                // j-1 to slot 2j-2 without overwriting entries not yet moved; for [a,b,c], slots
                // 4, 2 and 0 get c, b and a, and the odd slots are left for edge points.
                bndList[i].setNumVertices(2*bndSize-1);
                PiVector vertexInd= bndList[i].getVertexInd();
                for (int j= bndSize; j>0; j--)
                    vertexInd.m_data[2*j-2]= vertexInd.m_data[j-1];
            }
        }
        if (geom.hasElementTextures()) {
            newElTextures= new PdVector[newNoe][];
        }
        // Create normalized element orientations based on neighbours.
        for (int i= 0; i<noe; i++) {
            // Insert neighbour info of new elements.
            int elSize= element[i].getSize();
            for (int j= 0; j<elSize; j++) {
                int index= startEl[i]+j;
                newElement[index]= new PiVector(4);
                newNeighbour[index]= new PiVector(4);
                newElement[index].m_data[0]= i+nov;
                newElement[index].m_data[2]= element[i].m_data[j];
                // Inner neighbours are the next and previous child of the same parent; slots 0 and
                // 1 are filled later, across the parent's edges.
                newNeighbour[index].m_data[2]= startEl[i]+((j+1)%elSize);
                newNeighbour[index].m_data[3]= startEl[i]+((j+elSize-1)%elSize);
            }

            // Add new vertices on the edges and patch neighbours as needed.
            for (int j= 0; j<elSize; j++) {
                // Same once-per-edge rule as in refineIntoFour, so nextVertexInd advances exactly
                // once per edge.
                if (neighbour[i].m_data[j]<i) {
                    // Set new Vertex on edge.
                    if (bInsertMidPoints){
                        geom.setVertex(nextVertexInd,
                                PdVector.blendNew(0.5,
                                        geom.getVertex(element[i].m_data[(j+1)%elSize]),
                                        0.5,
                                        geom.getVertex(element[i].m_data[(j+2)%elSize])));
                    }
                    // Set new Vertex color on edge.
                    if (geom.hasVertexColors()) {
                        Color col=PdColor.blend(0.5,
                                geom.getVertexColor(element[i].m_data[(j+1)%elSize]),
                                0.5,
                                geom.getVertexColor(element[i].m_data[(j+2)%elSize]));
                        geom.setVertexColor(nextVertexInd, col);
                    }
                    // Set vertex textures on edge.
                    if (geom.hasVertexTextures()) {
                        PdVector[] tex= geom.getVertexTextures();
                        tex[nextVertexInd]=
                                PdVector.blendNew(0.5,tex[element[i].m_data[(j+1)%elSize]],
                                        0.5,tex[element[i].m_data[(j+2)%elSize]]);
                    }
                    // Set vector fields on edge.
                    if (geom.getNumVectorFields()>0) {
                        int numVF= geom.getNumVectorFields();
                        for (int k= 0; k<numVF; k++) {
                            PgVectorField vf= geom.getVectorField(k);
                            if (vf.getBasedOn()==0) {
                                vf.setNumVectors(nextVertexInd+1);
                                vf.setVector(nextVertexInd,
                                        PdVector.blendNew(0.5, vf.getVector(element[i].m_data[(j+1)%elSize]),
                                                0.5, vf.getVector(element[i].m_data[(j+2)%elSize])));
                            }
                        }
                    }
                    // Assign new vertex index to element[i].
                    newElement[startEl[i]+((j+1)%elSize)].m_data[3]= nextVertexInd;
                    // The edge point closes child j+1 after its corner (slot 3) and child j+2
                    // before its corner (slot 1).
                    newElement[startEl[i]+((j+2)%elSize)].m_data[1]= nextVertexInd;
                    // Assign boundary from within element.
                    if (neighbour[i].m_data[j]==-1) { // At boundary there is no neighbour.
                        // Children lying along a boundary edge get -1 as their outer neighbour.
                        newNeighbour[startEl[i]+(j+1)%elSize].m_data[1]= -1;
                        newNeighbour[startEl[i]+(j+2)%elSize].m_data[0]= -1;
                        // Find position in boundary
                        if (geom.hasBoundary()) {
                            PgBndPolygon[] bndList=geom.getBoundaries();
                            int numBnd= bndList.length;
                            for (int k= 0; k<numBnd; k++) {
                                // The enlarged polygon has 2n-1 slots, so /2 gives the n-1 old
                                // segments. For n=3, size 5 gives 2, and the pairs (0,2) and (2,4)
                                // are checked; a match in either direction stores the edge point
                                // in the odd slot between them.
                                int oldBndSize= bndList[k].getNumVertices()/2;
                                PiVector vertexInd= bndList[k].getVertexInd();
                                for (int m= 0; m<oldBndSize; m++) {
                                    if ((vertexInd.m_data[2*m]==element[i].m_data[(j+1)%elSize] &&
                                            vertexInd.m_data[2*m+2]==element[i].m_data[(j+2)%elSize])
                                            || (vertexInd.m_data[2*m]==element[i].m_data[(j+2)%elSize] &&
                                            vertexInd.m_data[2*m+2]==element[i].m_data[(j+1)%elSize]))
                                        vertexInd.m_data[2*m+1]= nextVertexInd;
                                }
                            }
                        }
                    } else {
                        // Compute neighbour info.
                        int nn= neighbour[i].m_data[j];
                        int neighSize= element[nn].getSize();
                        // Gives the position in nn of the vertex opposite the shared edge; the
                        // edge's endpoints sit at the next two positions.
                        int oppLocInd= geom.getOppVertexLocInd(i, j);
                        int ind0= (oppLocInd+1)%neighSize;
                        int ind1= (oppLocInd+2)%neighSize;
                        newElement[startEl[nn]+ind0].m_data[3]= nextVertexInd;
                        newElement[startEl[nn]+ind1].m_data[1]= nextVertexInd;
                        // Tests whether nn runs through the shared edge in the opposite direction
                        // to element i. The answer decides which child of nn touches each corner
                        // and which neighbour slots pair up.
                        if (element[i].m_data[(j+1)%elSize]==element[nn].m_data[ind1]) {
                            newNeighbour[startEl[i]+(j+1)%elSize].m_data[1]= startEl[nn]+ind1;
                            newNeighbour[startEl[nn]+ind1].m_data[0]= startEl[i]+(j+1)%elSize;
                            newNeighbour[startEl[i]+(j+2)%elSize].m_data[0]= startEl[nn]+ind0;
                            newNeighbour[startEl[nn]+ind0].m_data[1]= startEl[i]+(j+2)%elSize;
                        } else { // Ordering ind0 and ind1 is switched in neighbour.
                            newNeighbour[startEl[i]+(j+1)%elSize].m_data[1]= startEl[nn]+ind0;
                            newNeighbour[startEl[nn]+ind0].m_data[1]= startEl[i]+(j+1)%elSize;
                            newNeighbour[startEl[i]+(j+2)%elSize].m_data[0]= startEl[nn]+ind1;
                            newNeighbour[startEl[nn]+ind1].m_data[0]= startEl[i]+(j+2)%elSize;
                        }
                    }
                    nextVertexInd++;
                }
            }
            // Compute center texture.
            if (geom.hasElementTextures()) {
                // Per-element textures follow the child layout: the centre average goes to slot 0,
                // the corner to slot 2, and the midpoint between corners j and j+1 to slot 3 of
                // child j and slot 1 of child j+1.
                PdVector[] tex= geom.getElementTexture(i);
                PdVector midTex= PdVector.copyNew(tex[0]);
                for (int j= 1; j<elSize; j++)
                    midTex.add(tex[j]);
                midTex.multScalar(1.0/elSize);
                // Set new texture
                for (int j= 0; j<elSize; j++)
                    newElTextures[startEl[i]+j]= new PdVector[4];
                for (int j= 0; j<elSize; j++) {
                    newElTextures[startEl[i]+j][0]= PdVector.copyNew(midTex);
                    newElTextures[startEl[i]+j][2]= PdVector.copyNew(tex[j]);
                    PdVector edgeTex= PdVector.blendNew(0.5, tex[j], 0.5, tex[(j+1)%elSize]);
                    newElTextures[startEl[i]+j][3]= PdVector.copyNew(edgeTex);
                    newElTextures[startEl[i]+(j+1)%elSize][1]= PdVector.copyNew(edgeTex);
                }
            }
        }
        geom.setNumElements(newNoe);
        // Copy colors from parent to all new elements.
        if (geom.hasElementColors()) {
            // Parents and children are walked from the top down, and every child index is at least
            // its parent's index. Each parent color is therefore read before its slot is
            // overwritten.
            for (int i= noe-1; i>=0; i--) {
                int elSize= geom.getDimOfElement(i);
                for (int j= 0; j<elSize; j++)
                    geom.setElementColor(startEl[i]+elSize-1-j, new Color(geom.getElementColor(i).getRGB()));
            }
        }
        // Copy colors from parent to all new elements.
        if (geom.hasElementBackColors()) {
            for (int i= noe-1; i>=0; i--) {
                int elSize= geom.getDimOfElement(i);
                for (int j= 0; j<elSize; j++)
                    geom.setElementBackColor(startEl[i]+elSize-1-j, new Color(geom.getElementBackColor(i).getRGB()));
            }
        }
        // Element-based fields (basedOn 1) copy the parent's vector to each child, in the same
        // top-down order.
        if (geom.getNumVectorFields()>0) {
            int numVF= geom.getNumVectorFields();
            for (int k= 0; k<numVF; k++) {
                PgVectorField vf= geom.getVectorField(k);
                if (vf.getBasedOn()==1) {
                    vf.setNumVectors(newNoe);
                    for (int i= noe-1; i>=0; i--) {
                        int elSize= geom.getElement(i).getSize();
                        for (int j= 0; j<elSize; j++)
                            vf.setVector(startEl[i]+elSize-1-j, PdVector.copyNew(vf.getVector(i)));
                    }
                }
            }
        }

        geom.setDimOfElements(4);
        geom.setElements(newElement);
        geom.setNeighbours(newNeighbour);
        // Assign boundary, if there is a possibility to do so.
        if (geom.hasBoundary()) {
            PgBndPolygon[] bndList=geom.getBoundaries();
            int numBnd= bndList.length;
            for (int i = 0; i<numBnd; i++) {
                // If any boundary cannot rebuild its element indices, all boundaries are removed.
                if(!bndList[i].makeElementInd()){
                    geom.removeBoundaries();
                    break;
                }
            }
        }
        if (geom.hasElementTextures()) {
            geom.setElementTextures(newElTextures);
        }
        // Edge stars and normals are derived data and must be rebuilt for the new topology.
        if (geom.isEnabledEdges())
            geom.makeEdgeStars();
        geom.makeVertexNormals();
        geom.makeElementNormals();
    }

    public static void smoothingCC(PgElementSet elementSet)		{
        // rgeom is refined and only supplies new points and stars; sgeom is the caller's set whose
        // vertices are moved.
        PgElementSet rgeom = (PgElementSet) elementSet.clone();
        PgElementSet sgeom = elementSet;

        // removeUnusedVertices runs only when neighbours had to be rebuilt.
        if (!rgeom.checkNeighbour(false)) {
            rgeom.makeNeighbour();
            rgeom.removeUnusedVertices();
        }

        PiVector[] element = rgeom.getElements();
        PiVector[] neighbour = rgeom.getNeighbours();
        int nov = rgeom.getNumVertices();
        int noe = rgeom.getNumElements();
        // Uses the same layout as quadrisectionEuclidean; slots 0..nov-1 are filled later from
        // rgeom.
        int newNov = nov + noe + rgeom.getNumEdges();
        PdVector[] m_newVertices = new PdVector[newNov];
        for (int i = 0; i<noe; i++)  	// Set the center point for later new faces
            m_newVertices[i+nov] = PgGeometry.getCenterOfElement(null, rgeom.getVertices(), element[i].m_data);

        // Add new vertices on the edges and patch neighbours as needed before
        // eliminationg old Points
        int nextVertexInd=noe+nov;
        int elSize, neigh;
        PdVector v1, v2;
        for (int i = 0; i<noe; i++) {
            elSize= element[i].getSize();
            for (int j= 0; j<elSize; j++) {
                neigh= neighbour[i].m_data[j];
                // Each edge is handled once, from the higher-numbered element or at the boundary,
                // matching the edge-point order used in the refinement.
                if (neigh<i) {  // Set new Vertex on edge
                    v1=rgeom.getVertex(element[i].m_data[(j+1)%elSize]);
                    v2=rgeom.getVertex(element[i].m_data[(j+2)%elSize]);
                    if (neigh>-1) {
                        // Catmull-Clark edge point: 1/4 for each endpoint and 1/4 for each of the
                        // two adjacent face centres.
                        m_newVertices[nextVertexInd]=PdVector.blendNew(0.25, v1,
                                0.25, v2,
                                0.25, m_newVertices[nov+i],
                                0.25, m_newVertices[nov+neigh]);
                    } else {
                        m_newVertices[nextVertexInd]=PdVector.blendNew(0.5, v1, 0.5, v2);
                    }
                    nextVertexInd++;
                }
            }
        }

        // Refine surface by quadrisection.
        PwRefineElementSet.quadrisection(rgeom, false);

        // Link indices from the refined mesh are used directly as indices into m_newVertices. The
        // code relies on the refinement numbering centres and edge points in the same layout.
        element = rgeom.getElements();

        PgVertexStar vertexStar = new PgVertexStar();
        // Set bnd point Flag.
        boolean m_isBndEndPoint[];		// Remember which vertices are boundary end-points.
        // Flags the first and last vertex of each boundary polygon of the refined mesh; those
        // vertices are not moved.
        m_isBndEndPoint= new boolean[nov];
        if (rgeom.hasBoundary()) {
            PiVector vertInd;
            int bndSize;
            PgBndPolygon[] bndList=rgeom.getBoundaries();
            int numBnd= bndList.length;
            for (int i = 0; i<numBnd; i++) {
                bndSize=bndList[i].getNumVertices();
                vertInd=bndList[i].getVertexInd();
                m_isBndEndPoint[vertInd.m_data[0]]=true;
                m_isBndEndPoint[vertInd.m_data[bndSize-1]]=true;
            }
        }
        // Gives one element per vertex to seed each vertex star.
        PiVector anElementIndex = PgVertexStar.getElementPerVertex(rgeom);

        int vsSize;
        PdVector[] oldVertices;
        // This is the original's own vertex array, so adding dir moves elementSet's vertices in
        // place.
        oldVertices= sgeom.getVertices();
        PdVector tmp = new PdVector(3);

        for (int i = 0; i<nov; i++)		{
            vertexStar.makeVertexStar(rgeom, i, anElementIndex.m_data[i]);
            PiVector vertexInd = vertexStar.getLink();
            // Vertices at the end of boundaries are not moved only vertexes close to them are.

            // Note: The new vertex is at m_newVertices[i].
            m_newVertices[i] = rgeom.getVertex(i);
            vsSize= vertexStar.getSize();

            // Compute Catmull-Clark for vertices in the interior.
            if (vertexStar.isClosed()){
                // With n = vsSize, the vertex keeps 1-2/n of itself, and each face point and edge
                // point adds 1/n². For n=4 that is 0.5 plus sixteen sixteenths: 4 face points and
                // 4 edge points at 1/16 each, summing to 1.
                double beta = 1.0/vsSize;
                double gamma = 1.0/vsSize;

                PiVector elementInd=vertexStar.getElement();
                PiVector locInd=vertexStar.getVertexLocInd();

                // Weighted sum of the old position, the face points and the edge points around vertex i.
                tmp.copy(oldVertices[i]);
                tmp.multScalar(1-beta-gamma);
                PdVector vNormal=elementSet.getVertexNormal(i);
                // In each child quad the vertex opposite vertex i, two positions further on, is
                // the face centre.
                for (int j = 0; j < vsSize; j++)
                    tmp.blend(1, tmp,
                            gamma/vsSize, m_newVertices[element[elementInd.m_data[j]].m_data[(locInd.m_data[j]+2)%4]],
                            beta/vsSize,  m_newVertices[vertexInd.m_data[j]]);

                PdVector dir = PdVector.subNew(tmp, oldVertices[i]);
                // Projection removes the normal component, so the vertex slides within its tangent
                // plane.
                if(m_bTangential) PuVectorGeom.projectOntoPlane(dir, vNormal);

                // Vertices carrying tag 1 are never moved.
                if(!oldVertices[i].hasTag(1)) oldVertices[i].add(dir);
            }
            else{ //Compute the Catmull-Clark for vertices on a border/crease

                // If vertex is not at the end of a boundary, smooth it.
                if(!m_isBndEndPoint[i]){
                    // Average of vertex i and the 2 boundary vertices incident with it.
                    tmp= new PdVector();
                    // A boundary vertex becomes 1/2 of itself plus 1/4 of each of the two link
                    // ends, which are its boundary edge points.
                    tmp.blend(0.5, oldVertices[i],
                            0.25, m_newVertices[vertexInd.m_data[0]],
                            0.25, m_newVertices[vertexInd.m_data[vsSize]]);

                    PdVector dir = PdVector.subNew(tmp, oldVertices[i]);
                    PdVector vNormal = elementSet.getVertexNormal(i);
                    if(m_bTangential) PuVectorGeom.projectOntoPlane(dir, vNormal);

                    if(!oldVertices[i].hasTag(1)) oldVertices[i].add(dir);

                }
            }
        }
        // Normals are rebuilt from the moved positions; displays are refreshed only by the
        // caller's update.
        elementSet.makeVertexNormals();
        elementSet.makeElementNormals();
    }

    /**
     * Quadrisect each element.
     */
    public void quadrisection()	{
        quadrisectionEuclidean(m_elementSet, true);
        update(m_elementSet);
    }

    public void startSmoothing()	{
        // Refuses to start while a worker is still running or has not yet left its loop.
        if (!m_bStopped || m_bRunning)
            return;
        m_bRunning	= true;
        m_bStopped	= false;
        m_thread 	= new Thread(this, "JavaView: Smooth Surface");
        m_thread.setPriority(Thread.NORM_PRIORITY);
        m_thread.start();
        PsDebug.notify("Thread started");
    }

    public void stopSmoothing() {
        if (!m_bRunning)
            return;

        // Clearing the flag and the thread ends the loop after the current pass; m_bStopped stays
        // false until run() exits, so an immediate restart is refused.
        m_bRunning = false;
        m_thread = null;
        this.updatePanels(this);
        PsDebug.notify("Thread stopped");
    }

    public void setTangentialSmooth(boolean state)		{
        m_bTangential = state;
    }

    public void oneStep()	{
        // Runs m_frame passes and refreshes the display once at the end.
        for(int frame= 0; frame<m_frame.getValue(); frame++) {
            smoothCC();
        }
        update(m_elementSet);
    }

    public void run()
    {
        m_bStopped = false;
        int frame= 0;
        while(m_thread!=null && m_bRunning)	{
            smoothCC();
            // The display refreshes every m_frame+2 passes: with a value of 1, frame goes 0, then
            // 1, then exceeds 1 on the third pass.
            if(frame > m_frame.getValue()) {
                update(m_elementSet);
                frame = 0;
            }
            else
                frame++;
        }
        // Marks the loop as finished so that startSmoothing may start a new thread.
        m_bStopped = true;
    }

}
