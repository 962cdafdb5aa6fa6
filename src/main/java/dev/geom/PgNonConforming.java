package dev.geom;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;

/**
 * Refines each element of an observed linear element set into one quadrilateral per corner, and
 * rebuilds whenever that set changes. Vertices are laid out as the original vertices, then one
 * vertex per quadrilateral, then one vertex per edge center.
 */
public class PgNonConforming extends PgElementSet {
    /** Underlying linear element set */
    protected PgElementSet m_elementSet;

    /** Element face colors are global. */
    static public final int ELEMENT_COLOR_GLOBAL = 0;

    /** Element color taken from vertex colors of input element set. */
    static public final int ELEMENT_COLOR_FROM_VERTEX = 1;

    /** Elementwise supported element color. */
    static public final int ELEMENT_COLOR_FROM_ELEMENT = 2;

    /**
     * Flag determines if and how color is induced from underlying linear
     * element set.
     */
    protected int m_elementColorMode = ELEMENT_COLOR_GLOBAL;

    /**
     * Constructs a Non-conforming surface. Sets tag to default value.
     */
    public PgNonConforming(int aDim) {
        super(aDim);
        setTag(10);
        // Subclass constructors must call init themselves. Calling it here would run an overridden
        // init before the subclass fields are initialized.
        if (getClass() == PgNonConforming.class) {
            init();
        }
    }

    /**
     * Initialize geometry.
     */
    public void init() {
        super.init();
        showElements(true);
        showTransparency(true);
        showVertices(false);
        showBoundaries(true);
        setGlobalBndSize(1.);
        setGlobalBndColor(Color.black);
        showEdges(false);
    }

    /**
     * Clone Geometry.
     */
    public Object clone() {
        PgNonConforming geom = (PgNonConforming) super.clone();
        if (geom == null)
            return null;
        if (m_elementSet != null) {
            // The clone shares the element set rather than copying it.
            geom.m_elementSet = null;
            geom.setElementSet(m_elementSet);
        }
        geom.setElementColorMode(m_elementColorMode);
        return geom;
    }

    /**
     * Copy complete information from given Object (deep copy).
     */
    public void copy(PsObject object) {
        super.copy(object);
        if (object == null) {
            return;
        }
        if (!(object instanceof PgNonConforming))
            return;
        PgNonConforming geom = (PgNonConforming) object;
        setElementColorMode(geom.getElementColorMode());
        // If the source has no element set, setElementSet warns and the current set is kept.
        setElementSet(geom.m_elementSet);
    }

    /**
     * Set element set. Observe given set via wiring.
     */
    public void setElementSet(PgElementSet elementSet) {
        if (elementSet == null) {
            PsDebug.warning("missing elementSet");
            return;
        }
        // Returning early on the same set avoids registering this geometry as a listener twice.
        if (m_elementSet == elementSet)
            return;
        // Detach from the previous set so its changes no longer trigger recomputation here.
        removeElementSet();
        m_elementSet = elementSet;
        m_elementSet.addUpdateListener(this);
    }

    /**
     * Remove element set.
     */
    public void removeElementSet() {
        if (m_elementSet == null)
            return;
        m_elementSet.removeUpdateListener(this);
        m_elementSet = null;
    }

    /**
     * Set mode for the interpolation of element colors from the element set.
     */
    public void setElementColorMode(int mode) {
        m_elementColorMode = mode;
    }

    /**
     * Get mode for the interpolation of element colors from the element set.
     */
    public int getElementColorMode() {
        return m_elementColorMode;
    }

    /**
     * Observe PgElementSet and redo triangulation when changed there.
     */
    public boolean update(Object event) {
        if (event != null && event == m_elementSet) {
            computeSurface();
            // Propagate with this geometry as the event, so its own observers learn of the rebuilt
            // surface.
            return super.update(this);
        }
        return super.update(event);
    }

    /**
     * Compute quadratic surface.
     */
    public void computeSurface() {
        if (m_elementSet == null) {
            PsDebug.warning("missing elementSet");
            return;
        }
        // The neighbour table is read below and by getOppVertexLocInd, so it must be valid before
        // any index is computed.
        if (!m_elementSet.checkNeighbour(false)) {
            m_elementSet.makeNeighbour();
        }
        int e, v, noe, nov, dim, temp1, elSize, neighSize, nextVertexInd;
        int nn, numEdges, oppLocInd, ind0, ind1, newNoe, newNov;
        noe = m_elementSet.getNumElements();
        nov = m_elementSet.getNumVertices();
        dim = m_elementSet.getDimOfVertices();
        int startEl[] = new int[noe];
        newNoe = 0;
        numEdges = m_elementSet.getNumEdges();

        PiVector element[] = m_elementSet.getElements();
        PiVector neighbour[] = m_elementSet.getNeighbours();

        // Compute the index of the first new element of each element.
        for (e = 0; e < noe; e++) {
            elSize = element[e].getSize();
            // startEl is a prefix sum of element sizes. For example, sizes 3, 4, 3 give 0, 3, 7
            // and newNoe 10.
            startEl[e] = newNoe;
            newNoe += elSize;
        }

        // Index ranges: [0, nov) holds the original vertices, [nov, nov+newNoe) one vertex per new
        // element, and numEdges edge centers follow from nov+newNoe.
        newNov = nov + newNoe + numEdges;

        setNumVertices(newNov);
        // Quadrilateral slots: 0 is the original corner, 1 the center of the edge to the next
        // corner, 2 the vertex temp1+nov, and 3 the center of the edge from the previous corner.
        setDimOfElements(4);
        setNumElements(newNoe);

        assureNeighbours();

        if (m_elementColorMode != ELEMENT_COLOR_GLOBAL) {
            assureElementColors();
            showElementColors(true);
        } else
            showElementColors(false);

        PdVector avgVertex[] = PdVector.realloc(null, nov, dim);
        int vertexValence[] = new int[nov];
        nextVertexInd = nov + newNoe;
        // Loop over elements and generate linear elements vertex indices and
        // (closest points as vertices)
        for (e = 0; e < noe; e++) {
            // Each edge center is created once, either for a boundary edge (neighbour -1) or from
            // the higher-indexed of the two elements sharing the edge. So nextVertexInd ends at
            // newNov when numEdges counts each edge once.
            elSize = element[e].getSize();
            // Generate the linear elements first with appropriate vertex
            // indices and colors (neighbours will be built in second loop)
            for (v = 0; v < elSize; v++) {
                temp1 = startEl[e] + v;
                m_element[temp1].m_data[0] = element[e].m_data[v];
                // Standard opposite vertex
                m_element[temp1].m_data[2] = temp1 + nov;
                // vertexValence counts contributions, not distinct neighbours. An interior edge is
                // visited from both of its elements and adds each endpoint twice, so interior
                // neighbours weigh double in the centroid.
                avgVertex[element[e].m_data[v]].add(m_elementSet
                        .getVertex(element[e].m_data[(v + 1) % elSize]));
                vertexValence[element[e].m_data[v]]++;
                avgVertex[element[e].m_data[(v + 1) % elSize]].add(m_elementSet
                        .getVertex(element[e].m_data[v]));
                vertexValence[element[e].m_data[(v + 1) % elSize]]++;
                // Color linear elements using connecting elements from
                // underlying element set
                if (m_elementColorMode == ELEMENT_COLOR_FROM_VERTEX) {
                    if (m_elementSet.hasVertexColors())
                        m_elementColor[temp1] = m_elementSet
                                .getVertexColor(element[e].m_data[v]);
                    else
                        m_elementColor[temp1] = m_elementSet
                                .getGlobalVertexColor();
                } else if (m_elementColorMode == ELEMENT_COLOR_FROM_ELEMENT) {
                    if (m_elementSet.hasElementColors())
                        m_elementColor[temp1] = m_elementSet.getElementColor(e);
                    else
                        m_elementColor[temp1] = m_elementSet
                                .getGlobalElementColor();
                } // Otherwise global color assigned implicitly.
            }
            // Generate vertex indices
            for (v = 0; v < elSize; v++) {
                // generate center node only at first encounter of edge, i.e.
                // only if new neighbour index is lower;
                if (neighbour[e].m_data[v] < e) {
                    // Generate edge center vertex
                    setVertex(
                            nextVertexInd++,
                            PdVector.blendNew(
                                    .5,
                                    m_elementSet.getVertex(element[e].m_data[(v + 1)
                                            % elSize]),
                                    .5,
                                    m_elementSet.getVertex(element[e].m_data[(v + 2)
                                            % elSize])));
                    // Set edge center vertex indices in first element.
                    m_element[startEl[e] + (v + 1) % elSize].m_data[1] = nextVertexInd - 1;
                    // The edge lies between corners v+1 and v+2. Corner v+1 takes it as its
                    // forward edge (slot 1) and corner v+2 as its backward edge (slot 3).
                    m_element[startEl[e] + (v + 2) % elSize].m_data[3] = nextVertexInd - 1;
                    // Generate neighbours.
                    if (neighbour[e].m_data[v] == -1) {
                        // Neighbour slot 3 lies across the side from the corner to the slot 1
                        // vertex; slot 2 lies across the side from the slot 3 vertex to the
                        // corner. -1 marks the boundary.
                        m_neighbour[startEl[e] + (v + 1) % elSize].m_data[3] = -1;
                        m_neighbour[startEl[e] + (v + 2) % elSize].m_data[2] = -1;
                    } else {
                        nn = neighbour[e].m_data[v];
                        neighSize = element[nn].getSize();
                        // ind0 and ind1 are the corners of nn on the shared edge, found from the
                        // vertex of nn opposite that edge.
                        oppLocInd = m_elementSet.getOppVertexLocInd(e, v);
                        ind0 = (oppLocInd + 1) % neighSize;
                        ind1 = (oppLocInd + 2) % neighSize;
                        // Set edge center vertex indices in second element.
                        m_element[startEl[nn] + ind0].m_data[1] = nextVertexInd - 1;
                        m_element[startEl[nn] + ind1].m_data[3] = nextVertexInd - 1;
                        // neighbours in correct order with v to v+1 first
                        if (element[e].m_data[(v + 1) % elSize] == element[nn].m_data[ind1]) {
                            m_neighbour[startEl[e]
                                    + (v + 1) % elSize].m_data[3] = startEl[nn]
                                    + ind1;
                            m_neighbour[startEl[nn] + ind1].m_data[2] = startEl[e]
                                    + (v + 1) % elSize;
                            m_neighbour[startEl[e]
                                    + (v + 2) % elSize].m_data[2] = startEl[nn]
                                    + ind0;
                            m_neighbour[startEl[nn] + ind0].m_data[3] = startEl[e]
                                    + (v + 2) % elSize;
                        } else {
                            m_neighbour[startEl[e]
                                    + (v + 1) % elSize].m_data[3] = startEl[nn]
                                    + ind0;
                            m_neighbour[startEl[nn] + ind0].m_data[3] = startEl[e]
                                    + (v + 1) % elSize;
                            m_neighbour[startEl[e]
                                    + (v + 2) % elSize].m_data[2] = startEl[nn]
                                    + ind1;
                            m_neighbour[startEl[nn] + ind1].m_data[2] = startEl[e]
                                    + (v + 2) % elSize;
                        }
                    }
                }
            }
        }
        // Compute vertex normals in original vertices; in dimension 3 they
        // are used to move the original vertices.
        PdVector vertexNormal = new PdVector(dim); // Normal at a vertex
        PdVector diff = new PdVector(dim); // Difference to neighbour centroid
        PdVector v1 = new PdVector(m_dim);
        PdVector v2 = new PdVector(m_dim);
        PgVertexStar vs = new PgVertexStar();
        boolean[] vertexProcessed = new boolean[nov];
        int vInd, linkSize;
        for (v = 0; v < nov; v++)
            vertexProcessed[v] = false;
        for (e = 0; e < noe; e++) {
            elSize = element[e].getSize();
            // Generate left vertex
            for (v = 0; v < elSize; v++) {
                vInd = element[e].m_data[v];
                // The flag ensures each original vertex is moved, and its centroid divided by
                // vertexValence, only once, although every element containing it reaches it.
                if (!vertexProcessed[vInd]) {
                    vs.makeVertexStar(m_elementSet, vInd, e);
                    PiVector link = vs.getLink();
                    linkSize = link.getSize();
                    // A link of exactly two vertices gives a single cross product of the two
                    // spokes. Longer links sum the cross products taken at consecutive link
                    // vertices.
                    if (linkSize != 2) {
                        vertexNormal.setConstant(0.);
                        for (int le = 0; le < linkSize; le++) {
                            v1.sub(m_elementSet.getVertex(link
                                    .m_data[(le + 2) % linkSize]), m_elementSet
                                    .getVertex(link.m_data[(le + 1)
                                            % linkSize]));
                            v2.sub(m_elementSet.getVertex(link.m_data[le]),
                                    m_elementSet.getVertex(link
                                            .m_data[(le + 1) % linkSize]));
                            vertexNormal.add(PdVector.crossNew(v1, v2));
                        }
                    } else {
                        v1.sub(m_elementSet.getVertex(link.m_data[0]),
                                m_elementSet.getVertex(vInd));
                        v2.sub(m_elementSet.getVertex(link.m_data[1]),
                                m_elementSet.getVertex(vInd));

                        vertexNormal.cross(v1, v2);
                    }
                    // In dimensions other than 3, the original vertex is copied unmoved and the
                    // normal is not used.
                    m_vertex[vInd].copy(m_elementSet.getVertex(vInd));
                    // Move vertices in case of 3D along the vertex normal
                    if (dim == 3) {
                        // Move current vertex along the vertex normal by half
                        // its normal distance to the neighbour centroid:
                        // P=P-<P-Pvc,N>/2*N where Pvc is the centroid of the
                        // neighbour vertices and N the vertex normal.
                        vertexNormal.normalize();
                        // vertexValence is at least 2 here, because every corner of an element
                        // adds two contributions.
                        avgVertex[vInd].multScalar(1. / vertexValence[vInd]);
                        diff.sub(m_vertex[vInd], avgVertex[vInd]);
                        // Example: a vertex lying 0.4 above the centroid along N moves down by
                        // 0.2.
                        m_vertex[vInd].blendBase(m_vertex[vInd], -PdVector.dot(
                                vertexNormal, diff) / 2., vertexNormal);
                    }
                    vertexProcessed[vInd] = true;
                }
            }
        }
        // Generate right vertex as intersection of edge circle and edge line.
        double area = 0.;
        v1 = new PdVector(m_dim);
        v2 = new PdVector(m_dim);
        PdVector v3 = new PdVector(m_dim);
        PdVector a = new PdVector(m_dim);
        // This loop reads the moved corners and the edge centers, so it must run after both loops
        // above.
        for (e = 0; e < noe; e++) { // Loop elements
            elSize = element[e].getSize();
            for (v = 0; v < elSize; v++) { // Loop corners
                // Below an area of 1e-10 the division by area is skipped, and the vertex becomes
                // the midpoint of the two edge centers.
                temp1 = startEl[e] + v;
                // Compute area of triangle
                area = PdVector.area(m_vertex[m_element[temp1].m_data[0]],
                        m_vertex[m_element[temp1].m_data[1]],
                        m_vertex[m_element[temp1].m_data[3]]);
                // Handle degenerate case
                if (area < 1.0E-10) {
                    // use middle of side
                    m_vertex[temp1
                            + nov].blend(
                            0.5,
                            m_vertex[m_element[temp1].m_data[1]],
                            0.5,
                            m_vertex[m_element[temp1].m_data[3]]);
                } else {
                    // Example: corner (0,0) with edge centers (1,0) and (0,1) gives area 0.5 and a
                    // = (0,-1). The vertex is then (1,1), which completes the square and lies on
                    // the circle through the three points.
                    v1.sub(m_vertex[m_element[temp1].m_data[1]],
                            m_vertex[m_element[temp1].m_data[0]]);
                    v2.sub(m_vertex[m_element[temp1].m_data[0]],
                            m_vertex[m_element[temp1].m_data[3]]);
                    v3.sub(m_vertex[m_element[temp1].m_data[3]],
                            m_vertex[m_element[temp1].m_data[1]]);
                    // a=grad(area)=1/2*vertical vectors:
                    a.blend(-PdVector.dot(v1, v3) / 2. / area, v2,
                            PdVector.dot(v1, v2) / 2. / area, v3);
                    // Generate vertex as interpolation on edge line centered at
                    // a.
                    m_vertex[temp1
                            + nov].blendBase(
                            m_vertex[m_element[temp1].m_data[1]],
                            PdVector.dot(v3, v2) / 2. / area, a);
                }
            }
        }
    }
}
