package mineVik;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgVertexStar;

/**
 * Stores a vertex path on a covering. The start vertex of a path may
 * reside on the boundary of the geometry, if it does the path includes
 * the half edge heading into the boundary of the geometry.
 */
public class PgPathOnCovering extends PgPolygon {

  // ===============================================================
  // MEMBERS
  // ===============================================================

  /**
   * Underlying geometry.
   */
  protected PgElementSet m_geom;

  /**
   * Underlying covering.
   */
  protected PgCovering m_covering;

  /**
   * Vertex indices of path.
   */
  protected PiVector m_vertexInd = new PiVector();

  /**
   * Edge indices connecting path.
   */
  protected PiVector m_edgeInd = new PiVector();

  /**
   * Indices of elements in link of vertices of path. <br>
   * Two successive vertices in path { ..., <i>v</i><sub><i>k</i></sub>,
   * <i>v</i><sub><i>k</i> + 1</sub>, ... }
   * share a common element <i>e</i><sub><i>k</i>,0</sub> (for <i>k</i> &lt;
   * <i>n</i>).
   * The common neighbour is in the
   * link of the origin vertex <i>v</i><sub><i>k</i></sub> and of the target
   * vertex <i>v</i><sub><i>k</i>+1</sub>.
   * For some vertex <i>v</i><sub><i>k</i></sub> the assoziated elements in link
   * are sorted so that for all <i>i</i> &lt; <i>j</i> the common neighbours
   * <i>e</i><sub><i>k</i>,<i>i</i></sub>, <i>e</i><sub><i>k</i>,<i>j</i></sub>
   * appear in this order when walking in positive direction along the link.<br>
   * The array is indexed with the vertex indices of the corresponding vertex path,
   * thus <code>m_elementNeighbour[k]</code> is a vector containg all elements
   * in the link of vertex <code>m_vertexInd[k]</code>, this vector is sorted
   * by continous ascending neighbouring, see above.
   */
  protected PiVector[] m_elementNeighbour;

  /**
   * Local indices of vertices within incident elements of the corresponding
   * vertices of path. <code>m_vertexLocInd[k][j]</code> is the local index of
   * the vertex <code>m_vertexInd[k]</code> within the element
   * <code>m_elementNeighbour[k][j]</code>.
   */
  protected PiVector[] m_vertexLocInd;

  /**
   * Layers of elements in each vertex link.
   */
  protected PiVector[] m_elementLayer;

  /**
   * Vertex star reused while collecting the elements around path vertices.
   */
  protected PgVertexStar m_star = new PgVertexStar();

  /**
   * True if the path starts at a boundary vertex, with the beginning of
   * the path coinciding with the half edge pointing into the boundary.
   */
  protected boolean m_boundaryStart;

  /**
   * Number of layers (symmetry order of covering).
   */
  protected int m_numLayers;

  // ===============================================================
  // CONSTRUCTORS
  // ===============================================================

  /**
   * Empty constructor.
   */
  public PgPathOnCovering() {
    this(3);
  }

  /**
   * Constructor for specific vertex dimension of surface the path acts on.
   */
  public PgPathOnCovering(int aVertexDim) {
    super(aVertexDim);
    // Only an exact PgPathOnCovering runs init() here. A subclass gets no init() call from this
    // constructor, so it must make that call from its own constructor.
    if (getClass() == PgPathOnCovering.class) {
      init();
    }
  }

  /**
   * Init for general fields.
   */
  public void init() {
    super.init();
    showVertices(false); // no vertices.
  }

  /**
   * Set the polygon vertices to the geometry vertices of the path.
   */
  public void updatePolygon() {
    if (m_geom == null) {
      PsDebug.warning("missing geometry.");
      return;
    }

    // Each path vertex index is read as an index into m_geom, so makePath must have filled
    // m_vertexInd first.
    for (int i = 0; i < m_numVertices; i++) {
      setVertex(i, m_geom.getVertex(m_vertexInd.getEntry(i)));
    }
  }

  /**
   * Construct new PgPathOnCovering which is a copy of the parameter
   * <code>path</code>.
   */
  public static PgPathOnCovering copyNew(PgPathOnCovering path) {
    PgPathOnCovering newPath = new PgPathOnCovering();
    newPath.copy(path);
    return newPath;
  }

  /**
   * Copy all attributes of the parameter <code>path</code> to this object.
   */
  public void copy(PgPathOnCovering path) {
    
    if (path == null) {
      PsDebug.warning("missing path.");
      return;
    }

    // Geometry and covering are assigned by reference, so the copy shares them with the source
    // path.
    m_geom = path.m_geom;
    m_covering = path.m_covering;
    int length = path.getNumVertices();
    // The arrays are resized before the copies below overwrite the index vectors.
    setMaxNumVertices(length);
    setNumVertices(length);
    
    m_vertexInd.copy(path.m_vertexInd);
    m_edgeInd.copy(path.m_edgeInd);
    m_elementNeighbour = PiVector.copyNew(path.m_elementNeighbour);
    m_vertexLocInd = PiVector.copyNew(path.m_vertexLocInd);
    m_elementLayer = PiVector.copyNew(path.m_elementLayer);
    m_boundaryStart = path.m_boundaryStart;
    m_numLayers = path.m_numLayers;
  }

  /**
   * Set geometry of path
   */
  public boolean setGeometry(PgElementSet geom, PgCovering covering) {

    if (geom == null) {
      PsDebug.warning("missing geometry.");
      return false;
    }

    if (geom.getEdgeStars() == null) {
      PsDebug.warning("Edges of geometry are null.");
      return false;
    }

    m_geom = geom;
    setCovering(covering);
    return true;
  }

  /**
   * Set covering of path
   */
  public void setCovering(PgCovering covering) {
    m_covering = covering;
    // The covering must not be null, because it is dereferenced here. It must also report a
    // nonzero symmetry order, because m_numLayers is later used as a modulus.
    m_numLayers = covering.getSymmetryOrder();
  }

  /**
   * Set the maximal number of vertices and resize the path arrays accordingly.
   */
  public void setMaxNumVertices(int maxNumVertices) {
    // Returning early keeps the existing vectors when the size is unchanged.
    if (maxNumVertices == m_maxNumVertices) {
      return;
    }
    m_vertexInd.setSize(maxNumVertices);
    // A path of n vertices has n-1 connecting edges, so 5 vertices give 4 edge slots; no vertices give none.
    m_edgeInd.setSize(Math.max(0, maxNumVertices - 1));

    m_elementNeighbour = PiVector.realloc(m_elementNeighbour,
                                          maxNumVertices, 0);

    m_vertexLocInd = PiVector.realloc(m_vertexLocInd, maxNumVertices, 0);

    m_elementLayer = PiVector.realloc(m_elementLayer, maxNumVertices, 0);

    super.setMaxNumVertices(maxNumVertices);
  }

  /**
   * Create path on the underlying geometry stored in m_geom with the vertex
   * indices in <code>path</code>. <code>elementPerVertex</code> holds one
   * element per vertex to start the vertex stars from, it is computed if null.
   */
  public boolean makePath(PiVector path, PiVector elementPerVertex) {
    if ((path == null) || (path.getSize() < 1)) {
      PsDebug.warning("missing or empty path.");
      return false;
    }
    if (m_geom == null) {
      PsDebug.warning("missing geometry.");
      return false;
    }

    int length = path.getSize();
    setMaxNumVertices(length);
    setNumVertices(length);
    m_vertexInd.copy(path);
    for (int i = 0; i < length; i++) {
      m_elementNeighbour[i].setSize(0);
      m_vertexLocInd[i].setSize(0);
      m_elementLayer[i].setSize(0);
    }

    if (elementPerVertex == null) {
      elementPerVertex = PgVertexStar.getElementPerVertex(m_geom);
    }

    // Special treatment of a singular path given by one free vertex.
    // In this case the corresponding full vertex star is saved.
    if (length == 1) {
      // A single vertex has no neighbours in the path, so its whole star, wound over the layers,
      // is stored instead.
      return makeSingleVertexPath(path, elementPerVertex);
    }

    int layer = 0;              // current layer
    boolean bError = false;

    m_star.makeVertexStar(m_geom, path.getFirstEntry(),
                          elementPerVertex.getEntry(path.getFirstEntry()));
    m_boundaryStart = !m_star.isClosed();

    // A path counts as closed only if it starts at an interior vertex and its last vertex equals
    // its first. A path that starts on the boundary is never closed.
    boolean bClosed = (!m_boundaryStart && path.getFirstEntry() == path.getLastEntry());

    if (m_boundaryStart) {

      // For boundary starting points:
      // If the path starts at the boundary (for the first vertex) the half edge
      // pointing to the boundary should be included as first edge of the path.
      // (Similarly the last edge of the path will have the other half of this edge,
      // if also this vertex lies on the boundary).
      // Grab the first vertex of the link and use this vertex as predecessor to
      // choose the half edge.
      int startVertex = m_star.getLink().getFirstEntry(); // first link vertex
      int endVertex = path.getEntry(1); /* second path point */

      // Starting from the first link vertex sweeps every element from the boundary side up to the
      // second path vertex, beginning on layer 0.
      layer = makePathAroundVertex(0, startVertex, endVertex, layer, -1,
                   elementPerVertex.getEntry(path.getFirstEntry()));

      // Add edge from the first to the second point of the path.
      // This the first edge with target vertex link.getFirstEntry(), which
      // lies within the first neighbour of the first vertex in vertex star.
      int elemInd = m_elementNeighbour[0].getLastEntry();
      // The last element collected for vertex 0 is taken to find an edge by local index. In a
      // triangle, a local vertex index of 2 gives edge slot (2+1)%3 = 0.
      int elemSize = m_geom.getDimOfElement(elemInd);
      int edgeInd
        = m_geom.getElementEdge(elemInd,
                                (m_vertexLocInd[0].getLastEntry() + 1) % elemSize);

      m_edgeInd.setEntry(0, edgeInd);

      // Check success
      bError |= layer < -1;
    } else {

      // For interior start points make sure the corresponding vertexStar
      // is built correctly, i.e. not at a random link vertex.
      // The key information is the second vertex of the path, which has to be a
      // link vertex, move in a backwards wise position within the link elements,
      // grab this link vertex and use it as predecessor.
      int endVertex = path.getEntry(1);
      // The link predecessor of the second vertex is used as the start, so exactly one element is
      // collected. For example, with 6 link vertices and endVertexInd 0, startVertexInd is 5 and
      // the count is (0+6-5-1)%6+1 = 1.
      int endVertexInd = m_star.getLink().getIndexOf(endVertex);
      int startVertexInd = (endVertexInd - 1 + m_star.getSize()) % m_star.getSize();
      int startVertex = m_star.getLink().getEntry(startVertexInd);

      layer = makePathAroundVertex(0, startVertex, endVertex, layer, -1,
                   elementPerVertex.getEntry(path.getFirstEntry()));
      // Check success
      bError |= layer < -1;
    }

    // Each interior vertex collects the elements between its predecessor and its successor in
    // positive link direction. The layer is carried over from the previous vertex.
    for (int i = 1; i < length - 1; i++) {

      // Get current path vertex index
      int startVertex = path.getEntry(i - 1);
      int endVertex = path.getEntry(i + 1);

      layer = makePathAroundVertex(i, startVertex, endVertex, layer, -1,
                   elementPerVertex.getEntry(path.getEntry(i)));

    // Check success
    bError |= layer < -1;
    }

    // Handle the last point of path in the same way the start point is treated.
    int centerVertex = path.getLastEntry();
    m_star.makeVertexStar(m_geom, centerVertex, elementPerVertex.getEntry(centerVertex));

    // This star is built only to decide the end case. makePathAroundVertex builds the star of the
    // same vertex again.
    boolean bBoundaryEnd = !m_star.isClosed();
    int len = length - 1;

    // Choose starting vertex of path in star.
    int startVertex = path.getEntry(len - 1);

    int targetLayer = -1;
    int endVertex;
    if (bBoundaryEnd) {     // path ends at boundary
      endVertex = m_star.getLink().getLastEntry();
    } else if (bClosed) {   // closed path ending at its start point
      // The closed case ends at the same link vertex that was chosen as the start for vertex 0, so
      // the first and last sweeps meet. A target layer of 0 then forces the winding back onto the
      // starting sheet.
      int nextVertexInd = m_star.getLink().getIndexOf(path.getEntry(1)); // second point
      int endVertexInd = (nextVertexInd - 1 + m_star.getSize()) % m_star.getSize();
      endVertex = m_star.getLink().getEntry(endVertexInd);
      targetLayer = 0;
    } else {
      int prevVertexInd = m_star.getLink().getIndexOf(path.getEntry(len - 1));
      // For an open interior end, the link successor of the previous vertex is used, so exactly
      // one element is collected.
      int endVertexInd = (prevVertexInd + 1) % m_star.getSize();
      endVertex = m_star.getLink().getEntry(endVertexInd);
    }

    layer = makePathAroundVertex(len, startVertex, endVertex, layer, targetLayer,
                                 elementPerVertex.getEntry(centerVertex));

    // Check success
    bError |= layer < -1;

    // On failure, m_edgeInd is not filled and the element lists may be partly filled.
    if (bError) return false;

    // All vertices of path are collected now. Fill gap, the edge indices of the
    // corresponding half edges pointing from one vertex to its successor.
    for (int i = 1; i < length; i++) {
      // The first element of vertex i is the one shared with vertex i-1, and the edge slot is the
      // local vertex index minus one. For example, in a triangle, local index 0 gives slot
      // (0+3-1)%3 = 2.
      int elemInd = m_elementNeighbour[i].getEntry(0);
      int elemSize = m_geom.getDimOfElement(elemInd);
      int locInd = (m_vertexLocInd[i].getEntry(0) + elemSize - 1) % elemSize;
      int edgeInd = m_geom.getElementEdge(elemInd, locInd);

      m_edgeInd.setEntry(i - 1, edgeInd);
    }

    return true;
  }

  /**
   * Special treatment of a single vertex which acts as a whole path consisting out
   * of one single vertex. For this singular path the whole vertex star has to be
   * created, sorted and saved.
   */
  private boolean makeSingleVertexPath(PiVector path, PiVector elementPerVertex) {

    int v = path.getFirstEntry();
    m_star.makeVertexStar(m_geom, v, elementPerVertex.m_data[v]);
    int linkSize = m_star.getSize();

    // Append all vertex star elements.
    int layer = 0;
    layer = makePartialVertexStar(0, 0, linkSize, layer);

    // Wind around the vertex until layer 0 is reached again or a boundary is hit.
    while (layer != 0 && layer != Integer.MAX_VALUE) {
      layer = makePartialVertexStar(0, 0, linkSize, layer);
    }
    // The result is true regardless of what the winding found.
    return true;
  }

  /**
   * Adds a partial set of elements of the link of the vertex at position
   * <code>index</code> of the path, travelling around this center vertex from
   * <code>startVertex</code> until <code>endVertex</code> is reached. <br />
   * <code>elementAtCenterVertex</code> is one of the elements in link containing
   * the center vertex the method starts collecting form. If this element
   * is not specified, one can use a collector element given by
   * <code>PgVertexStar.getElementPerVertex(geometry)</code>.<br />
   * Moreover the method keeps track of the layer index which indicates the
   * sheet of the covering which is travelled in the current step, starting
   * with <code>initialLayer</code>. The layers are computed in the following way:
   * if the considered half edge has after <code>k-1</code> sucessive vertices with
   * neighbouring elements in the link the layer <code>l<sub>k</sub></code>
   * the next layer is given by <code>l<sub>k+1</sub> = l<sub>k</sub> + m (mod n)</code>,
   * where the <code>n</code> is the symmetry order of the covering and <code>m</code>
   * is the change of layers when crossing edge between the neighbouring vertices 
   * <code>s<sub>k</sub></code> and <code>s<sub>k+1</sub></code> of the considered
   * half edge. If <code>targetLayer</code> is not negative the method keeps
   * winding around the center vertex until this layer is reached.
   * 
   * @return            the layer of the last added element, or -2 on failure.
   */
  private int makePathAroundVertex(int index, int startVertex, int endVertex,
                                   int initialLayer,
                                   int targetLayer,
                                   int elementAtCenterVertex) {
    // Information from declared member variables.
    int centerVertex = m_vertexInd.getEntry(index);
    PiVector element = m_elementNeighbour[index];
    PiVector vertexLocInd = m_vertexLocInd[index];
    PiVector elementLayer = m_elementLayer[index];
    // A negative targetLayer, as the callers pass -1, means that no closing is requested.
    boolean bClose = (targetLayer >= 0);

    if (bClose && m_covering == null) {
      // This message means you have to call setCovering(...) before,
      // that is not done automatically when calling makePath(...)!
      PsDebug.warning("Target layer specified but no covering is set.");
      return -2;
    }

    if (m_covering != null) {
      // Java's % keeps the sign of the dividend, so -1 stays -1 and the "no target" meaning
      // survives.
      targetLayer = targetLayer % m_numLayers; 
    }

    // Check validity of input
    int numVertices = m_geom.getNumVertices();
    if ((centerVertex < 0) || (centerVertex > numVertices)
          || (startVertex < 0) || (startVertex > numVertices)
          || (endVertex < 0) || (endVertex > numVertices)) {
      PsDebug.warning("Vertex index out of range.");
      return -2;
    }
    if (element == null || vertexLocInd == null) {
      PsDebug.warning("Missing output arguments.");
      return -2;
    }

    // Build vertex star of center vertex.
    m_star.makeVertexStar(m_geom, centerVertex, elementAtCenterVertex);

    if (bClose && !m_star.isClosed()) {
      PsDebug.warning("Can't close path, because center vertex is at boundary.");
      return -2;
    }
    PiVector starLink = m_star.getLink();
    int linkSize = starLink.getSize();

    // Determine indices of vertices of movement in link
    int startInd = starLink.getIndexOf(startVertex);
    int endInd = starLink.getIndexOf(endVertex);

    if ((startInd < 0) || (endInd < 0)) {
      PsDebug.warning("Start or end vertex is not contained in link.");
      return -2;
    }

    // This is the number of link steps from startInd to endInd, wrapping around the link. For
    // example, with linkSize 6, startInd 4 and endInd 1, the count is (1+6-4-1)%6+1 = 3, which
    // covers link positions 4, 5 and 0. When startInd equals endInd, the count is 6, one full
    // turn.
    int numElements = (endInd + linkSize - startInd - 1) % linkSize + 1;

    // Report when the covering loop brushes boundary. No element follows the last link vertex
    // of an open star, so a loop starting there brushes it too.
    if ((startInd > endInd || startInd == m_star.getSize()) && !m_star.isClosed()) {
      PsDebug.message("There is a boundary on the right side of the path.");
      return -2;
    }

    int nextLayer = makePartialVertexStar(index, startInd, numElements, initialLayer);

    // If we want to end the path on the current vertex, we have to make sure
    // that all paths starting at the current vertex with the predescribed layer
    // difference can reach the target layer.
    if (bClose) {
      while (nextLayer != targetLayer) {
        // Continuing at endInd appends a full turn right after the last collected element.
        int layerChange = nextLayer;

        // Append remaining elements of vertex star
        nextLayer = makePartialVertexStar(index, endInd, linkSize, nextLayer);
        // layerChange is the previous layer minus the new one, the negative of the per-turn shift.
        // The gcd test below does not depend on its sign.
        layerChange -= nextLayer;

        if (layerChange == 0) {
          PsDebug.warning("Closing of path "+index+" is impossible, since"+
                          " there was no layer change during last winding"+
                          " around center vertex "+m_vertexInd.getEntry(index)+".");
          return -2;
        }

        // The target layer is reachable only if the gcd of the symmetry order
        // and the layer change divides the remaining layer difference.
        int n = m_covering.getSymmetryOrder();
        int g = PuMath.modulo(layerChange, n);
        int z = PuMath.modulo(targetLayer - nextLayer, n); 
        g = PuMath.gcd(n, g);
        // Each turn adds the same shift modulo n, so only multiples of gcd(n, shift) are
        // reachable. For example, with n = 6 and a shift of 4, the gcd is 2, and from layer 1 the
        // remaining difference to target 0 is 5, which is odd, so the target is never reached.
        if (z % g != 0) {
          PsDebug.warning("Target layer is not reached.");
          return -2;
        }
      }

      // The layer of the last added element is returned, not the one after its last edge. That
      // element is the first element of the next path vertex, so the next vertex starts on the
      // same sheet.
      return elementLayer.getLastEntry();
    }

    return elementLayer.getLastEntry();
  }


  /**
   * Appends <code>numElements</code> elements of the current vertex star,
   * starting at link index <code>startInd</code>, to the element lists of
   * the path vertex at <code>index</code>.
   * 
   * @return  the layer of the current covering sheet the method stopped with,
   *          or <code>Integer.MAX_VALUE</code> if a boundary edge was crossed.
   */
  private int makePartialVertexStar(int index, int startInd, int numElements,
                                    int initialLayer) {

    // Information from declared member variables.
    PiVector element = m_elementNeighbour[index];
    PiVector vertexLocInd = m_vertexLocInd[index];
    PiVector elementLayer = m_elementLayer[index];

    // All three vectors grow together so that position k refers to the same element in each.
    int oldSize = element.getSize();
    int newSize = oldSize + numElements;
    element.setSize(newSize);
    vertexLocInd.setSize(newSize);
    elementLayer.setSize(newSize);

    // Iterate through vertex star elements of center vertex and collect
    // elements in the following vertex star order: e_{i,0}, e_{i,1}, ...
    PiVector starLocInd = m_star.getVertexLocInd();

    int ind = startInd;
    int layer = initialLayer;
    for (int i = 0; i < numElements; i++) {
      int elemInd = m_star.getElement().m_data[ind];
      int elemSize = m_geom.getDimOfElement(elemInd);
      // This local slot is where the neighbour is checked and the matching is read to get to the
      // next element of the star. For a triangle it equals (loc+1)%3, so local index 0 gives slot
      // 1.
      int nextElemLocInd = (starLocInd.m_data[ind] - 2 + elemSize) % elemSize;
      element.m_data[oldSize + i] = elemInd;
      vertexLocInd.m_data[oldSize + i] = starLocInd.m_data[ind];
      // Each element records the layer it was entered on, before this element's matching is
      // applied.
      elementLayer.m_data[oldSize + i] = layer;

      if (m_covering != null) {
        if (m_geom.getNeighbour(elemInd).m_data[nextElemLocInd] == -1) {
          // Stopping here leaves the slots after this element unfilled, although the vectors
          // already have newSize.
          return Integer.MAX_VALUE;
        }
        int m = m_covering.getMatching(elemInd, nextElemLocInd);
        // The layer advances by the matching of the crossed edge, taken mod the number of layers.
        layer = PuMath.modulo(layer + m, m_numLayers);
      }
  
      ind = (ind + 1) % m_star.getLink().getSize();
    }

    return layer;
  }

  /**
   * Returns the geometry of <code>this</code>.
   */
  public PgElementSet getGeometry() {
    return m_geom;
  }

  /**
   * Return vertex indices.
   */
  public PiVector getVertexIndices() {
    return m_vertexInd;
  }

  /**
   * Return edge indices.
   */
  public PiVector getEdgeIndices() {
    return m_edgeInd;
  }

  /**
   * Returns the covering of <code>this</code>.
   */
  public PgCovering getCovering() {
    return m_covering;
  }

  /**
   * Returns the link element neighbours of all vertex stars of
   * the path vertices.
   */
  public PiVector[] getElementNeighbours() {
    // This returns the internal arrays themselves, so changes made by the caller alter the path.
    return m_elementNeighbour;
  }

  /**
   * Returns the local indices of the vertices in the vertex stars of
   * the respective path vertices within their neighbouring elements.
   */
  public PiVector[] getVertexLocInd() {
    return m_vertexLocInd;
  }

  /**
   * Returns the layer of the sheet on which the neighbours of the
   * respective path vertices lie.
   */
  public PiVector[] getElementLayers() {
    return m_elementLayer;
  }

  /** 
   * True if path starts at a boundary vertex with the beginning of the path
   * coinciding with the half edge pointing into the boundary.
   */
  public boolean isStartAtBoundary() {
    return m_boundaryStart;
  }


  /**
   * String representation.
   */
  public String toString() {
    StringBuffer str = new StringBuffer();
    str.append("****** PgNewPathOnCovering ********\n");

    str.append("Vertices");
    if (m_vertexInd == null) {
      str.append("(0):\n\nnull");
    } else {
      str.append("("+ m_vertexInd.getSize() + "):\n" + m_vertexInd.toShortString()+"\n");
    }

    str.append("Edges");
    if (m_edgeInd == null) {
      str.append(":\nnull");
    } else {
      str.append("("+ m_edgeInd.getSize() + "):\n" + m_edgeInd.toShortString()+"\n");
    }

    str.append("Elements");
    if (m_elementNeighbour != null) {
      str.append("("+ m_elementNeighbour.length + "):\n");
      for (int i = 0; i < m_elementNeighbour.length; i++) {
        str.append(m_elementNeighbour[i].toShortString());
      }
    } else {
      str.append(":\nnull");
    }

    str.append("\nVertexLocInd");
    if (m_vertexLocInd != null) {
      str.append("("+ m_vertexLocInd.length + "):\n");
      for (int i = 0; i < m_vertexLocInd.length; i++) {
        str.append(m_vertexLocInd[i].toShortString());
      }
    } else {
      str.append(":\nnull");
    }

    str.append("\nElementLayer");
    if (m_elementLayer != null) {
      str.append("("+ m_elementLayer.length + "):\n");
      for (int i = 0; i < m_elementLayer.length; i++) {
        str.append(m_elementLayer[i].toShortString());
      }
    } else {
      str.append(":\nnull");
    }

    return str.toString();
  }

}
