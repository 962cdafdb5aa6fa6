/*
 * Moves polygon curves that lie on a triangulated surface, step by step, along the directions of a
 * frame field. setPolygons records which polygons to process and groups endpoints that share a
 * label. Once a frame field is also known, resample evens out the vertices, builds per-vertex line
 * directions lifted into the field's four-layer covering, and snapshots each polygon. Each step
 * asks the variation for a flow at every vertex, merges the flows at shared endpoints, then shoots
 * each vertex along its line direction, tagging vertices whose shot fails and restoring any
 * polygon that would enter a disallowed face. Line directions exist only after resample has run
 * with both polygons and a frame field, so steps need that order.
 */
package zalneZo;

import dev.geom.PuElementSetIterator;
import dev.vecmath.PiDynVector;

import mineVik.PgCovering;
import mineVik.PgFrameField;

import jalmeNix.PnAbstractGraph;

import pelveRia.PnIntrinsicPolygon;

import rentaNia.PnFrameFieldLineDir;
import rentaNia.PwShootLines;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PbVector;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwBary;
import jvx.gui.PuProgressBar;
import jvx.project.PjWorkshop;

/**
 * This class is the workshop to move polygon curves along a field of frames
 * on a surface.
 *
 */

@SuppressWarnings("serial")
public class PwPolygonFrameFlow extends PjWorkshop implements Runnable {

    ///////////// Fields ///////////////
    // Control fields:
    protected PgElementSet m_geomBase;

    // Base fields:
    protected PgFrameField m_field;

    // The polygons:
    protected int m_numPolies;
    /**
     * Moved in place; index i here matches m_processPoly, m_flowField, m_lineDir, m_gradient and
     * m_savedPolies, and polygon i owns endpoint slots 2*i and 2*i+1 of m_endPoints.
     */
    protected PgPolygonOnElementSet m_polies[];

    // The variation that computes the flow on the vertices of the polygons:
    protected PnPolygonFrameVariationIf m_variation;
    /**
     * Indexed [polygon][vertex]; each entry tracks which covering layer, and hence which frame
     * direction, that vertex follows. Rebuilt on every resample and compacted together with the
     * vertices in removeInvalidEdges.
     */
    protected PnFrameFieldLineDir[][] m_lineDir;
    /**
     * Polygons flagged false are skipped by stepping, display and flow generation; fixPolygon
     * clears the flag for good.
     */
    protected PbVector m_processPoly;

    /**
     * Per-vertex flow directions in barycentric form, zeroed and refilled on each call of
     * generateFlowVectors.
     */
    protected PdBaryDir[][] m_flowVectorsBary;

    protected PuDouble m_stepSize;
    /**
     * Number of steps done by run.
     */
    protected int m_numSteps;

    /**
     * Base value blended into the per-vertex value that getGeodValue passes to the variation; also
     * used directly when no curvature data is set.
     */
    protected PuDouble m_alignGeod;

    protected PuBoolean m_showAlignmentVectors;
    /**
     * Default true; while set, the flow vectors of both endpoints of each polygon are zeroed
     * instead of taking the merged endpoint flow.
     */
    protected PuBoolean m_holdEndPoints;

    protected PuProgressBar m_progressBar;

    /**
     * Toggles display of m_flowField; the listener makes a change call update.
     */
    protected PuBoolean m_showGradient;
    protected PgVectorField m_flowField[];
    protected PgVectorField m_alignmentField[];

    /**
     * Backup of one vertex's line direction, so a failed shot can put it back.
     */
    private PnFrameFieldLineDir m_lineDirTmp;

    protected PuDouble m_endGeod;

    /**
     * Constrain the flow of each vertex to the direction of the frame field
     * at that vertex.
     */
    public PuBoolean m_constrainGradient;

    /**
     * Endpoint labels, two per polygon; enumerateEndpoints rewrites them in place to group indices
     * 0..x.
     */
    private PiVector m_endPoints;
    /**
     * One flow accumulator per endpoint group, summed from every polygon end in the group.
     */
    private PdBaryDir[] m_endPointBaries;
    /**
     * Indexed by face of the surface; null allows every face.
     */
    private boolean[] m_allowedFaces;

    /**
     * Copies of the polygons taken after resampling. They are used to restore
     * a polygon that would leave the allowed faces.
     */
    private PgPolygonOnElementSet m_savedPolies[];

    /**
     * Polygons will be resampled to the given edge length. If not positive, the
     * polygons are resampled keeping their number of vertices.
     */
    private double m_resampleEdgeLen;

    ////////////// Constructors ///////////////
    public PwPolygonFrameFlow(String name) {
        // Initialize base data and inherited parameters.
        super(name);

        // Created here, but its bounds and default are only set in init.
        m_stepSize = new PuDouble("Step width");

        // Passing this as listener routes state changes of these three checkboxes to
        // update(Object).
        m_showGradient = new PuBoolean("Show gradient", this);
        m_showAlignmentVectors = new PuBoolean("Show Alignment", this);
        m_constrainGradient = new PuBoolean("Constrain Gradient", this);
        m_holdEndPoints = new PuBoolean("Hold endpoints");

        m_lineDirTmp = new PnFrameFieldLineDir();

        m_progressBar = new PuProgressBar(true);

        // Initialize parameters only if this class is not subclassed.
        if (getClass() == PwPolygonFrameFlow.class)
            init();
    }

    /**
     * Runs this(name) first, so init has already set up the parameters before setGeometry calls
     * update.
     */
    public PwPolygonFrameFlow(String name, PgElementSet geom) {
        this(name);
        setGeometry(geom);
    }

    ///////////////// Methods ///////////////
    // Access-edit methods:

    /* (non-Javadoc)
     * @see jv.project.PjWorkshop#init()
     */
    @Override
    public void init() {
        super.init();

        m_stepSize.setDefBounds(0.0, 1.0, 0.1, 1.0);
        m_stepSize.setDefValue(0.1);
        m_stepSize.init();

        m_showGradient.setDefState(false);
        m_showGradient.init();

        // Unlike the other parameters, these two are created in init, so they exist only once init
        // has run; getGeodValue reads m_alignGeod.
        m_alignGeod = new PuDouble("Align geod");
        m_alignGeod.setDefBounds(0.0, 1.0, 0.1, 0.1);
        m_alignGeod.setDefValue(0.0);
        m_alignGeod.init();

        m_endGeod = new PuDouble("End % geod");
        m_endGeod.setDefBounds(0.0, 1.0, 0.1, 0.1);
        m_endGeod.setDefValue(0.0);
        m_endGeod.init();

        m_holdEndPoints.setDefState(true);
        m_holdEndPoints.init();

        m_showAlignmentVectors.setDefState(false);
        m_showAlignmentVectors.init();

        m_constrainGradient.setDefState(false);
        m_constrainGradient.init();
    }

    /* (non-Javadoc)
     * @see jv.project.PgGeometryIf#setGeometry(jv.project.PgGeometry)
     */
    @Override
    public void setGeometry(PgGeometry geom) {
        // Anything other than an element set is refused with a warning and leaves the current
        // state as it was.
        if (!(geom instanceof PgElementSet)) {
            PsDebug.warning("Geom is not an PgElementSet.");
            return;
        }
        // save geometry.
        super.setGeometry(geom);
        m_geomBase = (PgElementSet) geom;
        // Copies the new surface into m_geomSave when that is present, so reset can later bring it
        // back.
        save();

        if (m_variation != null && m_geomBase != null)
            m_variation.setGeometry(m_geomBase);

        // this matches none of the checkboxes, so update falls through to updatePanels.
        update(this);
    }

    public void setProgressBar(PuProgressBar bar) {
        m_progressBar = bar;
    }

    /**
     * Sets the list with boolean flags for all allowed faces.
     *
     * @param allowedfaces boolean array corresponding to the list of allowed faces of the surface.
     */
    public void setAllowedFaces(boolean[] allowedfaces) {
        // Kept by reference; step_ reads it by the face index of each shot's end point.
        m_allowedFaces = allowedfaces;
    }

    /* (non-Javadoc)
     * @see jv.project.PgGeometryIf#setDisplay(jv.project.PvDisplayIf)
     */
    @Override
    public void setDisplay(PvDisplayIf display) {
        super.setDisplay(display);
    }

    /**
     * @return the resampleEdgeLen
     */
    public double getResampleEdgeLen() {
        return m_resampleEdgeLen;
    }

    /**
     * @param resampleEdgeLen the resampleEdgeLen to set
     */
    public void setResampleEdgeLen(double resampleEdgeLen) {
        this.m_resampleEdgeLen = resampleEdgeLen;
    }

    /* (non-Javadoc)
     * @see jv.project.PjWorkshop#reset()
     */
    @Override
    public void reset() {
        super.reset();
        if (m_geomBase == null || m_geomSave == null)
            return;
        // Restores the surface saved by save; does nothing if either copy is missing.
        m_geomBase.copy(m_geomSave);
    }

    /**
     * Save actual surface.
     */
    public void save() {
        if (m_geomBase == null)
            return;
        if (m_geomSave != null)
            m_geomSave.copy(m_geomBase);
    }

    /**
     * This method is the callback for the interactive objects in the panel. In
     * particular it checks the option fields:<br/>
     * <ul>
     * <li>m_showGradient</li>
     * </ul>
     *
     */
    public boolean update(Object event) {
        // Dispatches on which checkbox changed; any other event goes to updatePanels.
        if (event == m_showGradient) {
            // Show/Hide the flow field:
            if (m_showGradient.getState()) {
                // Vectors are filled only by updateFlowVectors, so they are computed before the
                // fields are attached.
                updateFlowVectors(m_constrainGradient.getState());
                showFlowVectors(true);
            } else
                showFlowVectors(false);
            return true;
        } else if (event == m_showAlignmentVectors) {
            showAlignmentField(m_showAlignmentVectors.getState());
            return true;
        } else if (event == m_constrainGradient) {
            updateFlowVectors(m_constrainGradient.getState());
            // Detaching and reattaching forces the display to show the recomputed vectors.
            if (m_flowVectorsVisible) {
                showFlowVectors(false);
                showFlowVectors(true);
            }
            return true;
        }

        return super.updatePanels(event);
    }

    /**
     * Lets showFlowVectors return early when nothing changes, so a field is never added or removed
     * twice.
     */
    private boolean m_flowVectorsVisible = false;

    /**
     * Attaches or detaches the flow field of each processed polygon, then records the new state.
     */
    private void showFlowVectors(boolean show) {
        if (show == m_flowVectorsVisible)
            return;

        if (show) {
            for (int i = 0; i < m_numPolies; ++i) {
                if (!m_processPoly.m_data[i])
                    continue;
                m_polies[i].addVectorField(m_flowField[i]);
                m_flowField[i].update(m_flowField[i]);
            }
        } else {
            for (int i = 0; i < m_numPolies; ++i) {
                if (!m_processPoly.m_data[i])
                    continue;
                m_polies[i].removeVectorField(m_flowField[i]);
                m_polies[i].update(m_polies[i]);
            }
        }
        m_flowVectorsVisible = show;
    }

    /**
     *
     * Return the name of the workshop.
     *
     */
    @Override
    public String getName() {
        return "PolygonFrameFlow workshop";
    }

    /**
     * Set the polygon that should be moved.
     *
     * @param curve  curve on surface that should be moved
     */
    public void setPolygon(PgPolygonOnElementSet curve, boolean process) {
        // Wraps a single curve into one-element arrays and uses the general setter with no
        // endpoint labels.
        PgPolygonOnElementSet c[] = new PgPolygonOnElementSet[1];
        PbVector p = new PbVector(1);
        c[0] = curve;
        p.m_data[0] = process;
        setPolygons(c, p);
    }

    /**
     * Set the polygons that should be moved.
     *
     * @param polies  curves on surface that should be moved
     */
    public void setPolygons(PgPolygonOnElementSet polies[], PbVector process) {
        setPolygons(polies, null, process);
    }

    /**
     * Set the polygons that should be moved.
     *
     * @param polies An array of curves on a surface that should be moved.
     * @param endPoints To which line the endpoints of the polygons belong.
     */
    public void setPolygons(PgPolygonOnElementSet polies[], PiVector endPoints, PbVector process) {
        // Endpoint labels are kept by reference and rewritten by enumerateEndpoints.
        m_endPoints = endPoints;

        m_polies = polies;
        m_numPolies = polies.length;

        m_flowField = new PgVectorField[m_numPolies];
        // Dropping the frame arrays makes generateFlowVectors reallocate them at the sizes of the
        // new polygons.
        m_frameVectorsBary = null;

        // With a null process vector a fresh one is made and the loop below flags each non-null
        // polygon; enumerateEndpoints runs before that loop and reads these flags.
        m_processPoly = process != null ? process : new PbVector(m_numPolies);

        if (endPoints != null)
            enumerateEndpoints();
        else
            m_endPointBaries = null;

        //Add vector fields to the polygon curve set.
        for (int i = 0; i < m_numPolies; ++i) {
            if (process == null || process.m_data[i]) {
                if (m_polies[i] == null)
                    PsDebug.warning("Polygon [" + i + "] is null.");
                else {
                    m_processPoly.m_data[i] = true;
                    // One vector field per processed polygon, bound to it; its vectors are written
                    // by updateFlowVectors.
                    m_flowField[i] = new PgVectorField(3, 0);
                    m_flowField[i].setGeometry(m_polies[i]);
                }
            }
        }

        //Resample the curves to achieve uniformly spaced points.
        if (m_field != null)
            resample();

    }

    /**
     * Groups polygon ends by label: labels are visited in ascending order, renumbered to
     * consecutive groups, and every processed end in a group is moved onto the position of the
     * group's first processed end. E.g. labels [7,3,3,7] for two polygons: slots 1 and 2 (end of
     * polygon 0, start of polygon 1) form group 0, slots 0 and 3 group 1, giving [1,0,0,1] and two
     * accumulators.
     */
    private void enumerateEndpoints() {
        int num = m_endPoints.getSize();
        int indx[] = new int[num];
        // indx receives the order in which the loop below visits labels from smallest to largest.
        PuMath.heapsort(num, m_endPoints.m_data, indx);

        int x = 0; //New index
        // Seeded with the smallest label so the first slot does not open a new group.
        int v = m_endPoints.m_data[indx[0]]; //Old index

        PdBary bary = null;

        for (int i = 0; i < num; ++i) {
            // Slot j belongs to polygon j/2; an even slot is its first vertex, an odd slot its
            // last.
            int polInd = indx[i] / 2;
            int vertInd = 0;
            if (m_processPoly.m_data[polInd])
                vertInd = (indx[i] % 2 == 0) ? 0 : m_polies[polInd].getNumVertices() - 1;

            // A new label opens a new group, and its first processed end becomes the shared
            // position; an unprocessed first end leaves bary null so a later processed end
            // supplies it.
            if (m_endPoints.m_data[indx[i]] != v) {
                ++x;
                v = m_endPoints.m_data[indx[i]];
                if (m_processPoly.m_data[polInd])
                    bary = m_polies[polInd].getVertexBary(vertInd);
                else
                    bary = null;
            } else if (m_processPoly.m_data[polInd])
                if (bary == null)
                    bary = m_polies[polInd].getVertexBary(vertInd);
                else
                    m_polies[polInd].setVertexBary(vertInd, bary);
            // The caller's label vector is overwritten with group indices.
            m_endPoints.m_data[indx[i]] = x;
        }

        // x is the last group index, so there are x+1 groups.
        m_endPointBaries = new PdBaryDir[x + 1];
        for (int i = 0; i < x + 1; ++i)
            m_endPointBaries[i] = new PdBaryDir(3);
    }

    /**
     * Set the frame field that should be used to move the polygon curve.
     *
     * @param frameField
     */
    public void setFrameField(PgFrameField frameField) {
        // Stores the field, then resamples, which also rebuilds the line directions for it.
        m_field = frameField;

        // Resample the polygons:
        if (m_polies != null)
            resample();
    }

    /**
     * Initialize the line dirs for a framefield that is not intrinsic.
     * For each vertex one triangle, containing the vertex, is given. The
     * position in the triangle is not important. Then the line dirs are
     * propagated along the edges of the triangles.
     */
    protected void initLineDirsNonIntrinsic() {
        // Both inputs are needed to build line directions; otherwise m_lineDir is left as it was.
        if (m_field == null || m_polies == null)
            return;

        if (m_lineDir == null || m_lineDir.length != m_numPolies)
            m_lineDir = new PnFrameFieldLineDir[m_numPolies][];

        // Unprocessed polygons get no line directions.
        for (int i = 0; i < m_numPolies; ++i)
            m_lineDir[i] = m_processPoly.m_data[i] ? initLineDirsNonIntrinsic(m_polies[i]) : null;
    }

    /**
     * Builds the strip of faces the polygon crosses, then lifts it into the covering to get one
     * line direction per vertex.
     */
    private PnFrameFieldLineDir[] initLineDirsNonIntrinsic(PgPolygonOnElementSet poly) {
        PiVector indices = new PiVector();
        PiVector triangles = new PiVector();

        makeTriangles(poly, triangles, indices);
        PnFrameFieldLineDir lineDirs[] = initLineDirs(poly, triangles, indices);

        // Copy lineDirs to lineDir
        int numV = poly.getNumVertices();
        PnFrameFieldLineDir lineDir[] = new PnFrameFieldLineDir[numV];
        for (int v = 0; v < numV; ++v)
            lineDir[v] = lineDirs[v];

        return lineDir;
    }

    /**
     * Fills triangles with the chain of faces crossed from vertex 0 to the last vertex and
     * indices[v] with the position in that chain of vertex v's face. E.g. vertex 0 in face 5 and
     * vertex 1 in face 8 reached via face 6 give triangles [5,6,8] and indices [0,2]; a following
     * vertex also in face 8 adds index 2 again.
     */
    private void makeTriangles(PgPolygonOnElementSet poly, PiVector triangles,
            PiVector indices) {
        PiDynVector tri = new PiDynVector();
        PiDynVector ind = new PiDynVector();
        tri.appendEntry(poly.getVertexBary(0).getElementInd());
        ind.appendEntry(0);

        PuElementSetIterator it = new PuElementSetIterator(poly.getGeometry(), 1);

        int numV = poly.getNumVertices();

        for (int v = 0; v < numV - 1; ++v) {
            int e = poly.getVertexBary(v).getElementInd();
            int ne = poly.getVertexBary(v + 1).getElementInd();

            if (e != ne) {
                it.init(e, 1);
                // The first element returned is discarded before searching for ne.
                it.getNext();
                while (it.hasNext()) {
                    if (it.getNext() == ne) {
                        // The path entries from len-2 down to 0 are appended, i.e. every entry but
                        // the last, back to front, so that the strip continues from e to ne.
                        PiVector path = PnAbstractGraph.pathToRoot(it.getParents(), ne);
                        int len = path.getSize();
                        for (int i = 1; i < len; ++i)
                            tri.appendEntry(path.m_data[len - i - 1]);

                        break;
                    }
                }
                // Both branches record the last strip entry as the face of vertex v+1.
                ind.appendEntry(tri.getSize() - 1);
            } else
                ind.appendEntry(tri.getSize() - 1);

        }

        tri.toPiVector(triangles);
        ind.toPiVector(indices);

    }

    /**
     * Starts each vertex in the layer reached so far, then walks the strip segment to the next
     * vertex and adds the matching of each crossed edge modulo 4. E.g. layer 1, crossing edges
     * with matchings 3 and 1, gives (1+3)%4=0 and then (0+1)%4=1 for the next vertex.
     */
    private PnFrameFieldLineDir[] initLineDirs(PgPolygonOnElementSet poly, PiVector triangleStrip,
            PiVector indices) {
        int startLayer = liftPolygonToCovering(poly, triangleStrip, indices);

        int numV = poly.getNumVertices();
        PnFrameFieldLineDir lineDirs[] = new PnFrameFieldLineDir[numV];
        PgCovering cov = m_field.getCovering();

        for (int v = 0; v < numV; ++v) {
            PnFrameFieldLineDir lineDir = new PnFrameFieldLineDir();
            lineDir.setGeometry(m_geomBase);
            lineDir.setFrameField(m_field);

            PdBary vertexBary = poly.getVertexBary(v);
            lineDir.initializeDirection(vertexBary.getElementInd(), startLayer);
            if (v < numV - 1) {
                // Entries indices[v] up to indices[v+1]-1 each cross the edge from strip face i to
                // strip face i+1.
                for (int i = indices.m_data[v]; i < indices.m_data[v + 1]; ++i) {
                    int e = triangleStrip.m_data[i];
                    PiVector neighbours = m_geomBase.getNeighbour(e);

                    // Matchings are looked up by face and local edge, so the position of the next
                    // face in e's neighbour list is needed.
                    int locNeighbInd = neighbours.getIndexOf(triangleStrip.m_data[i + 1]);

                    startLayer = (startLayer + cov.getMatching(e, locNeighbInd)) % 4;
                }
            }

            lineDirs[v] = lineDir;
        }

        return lineDirs;
    }

    /**
     * Tries start layers 0 and 1 and returns the one whose field vectors are, summed over all
     * segments, less aligned with the polygon; e.g. integrals 0.2 and 1.5 give layer 0. A tie
     * gives layer 1.
     */
    private int liftPolygonToCovering(PgPolygonOnElementSet poly, PiVector triangleStrip,
            PiVector indices) {
        double integral0 = integrateOnPath(m_geomBase, m_field, poly, triangleStrip, indices, 0);
        double integral1 = integrateOnPath(m_geomBase, m_field, poly, triangleStrip, indices, 1);

        if (integral0 < integral1)
            return 0;
        else
            return 1;
    }

    /**
     * Carries the layer through the strip to the face of vertex v+1 and adds the absolute
     * projection of segment v..v+1 onto that face's field vector in that layer.
     */
    private double integrateOnPath(PgElementSet geom, PgFrameField field, PgPolygonOnElementSet poly, PiVector triangleStrip,
            PiVector indices, int startLayer) {
        PdVector vertices[] = poly.getVertices();
        PiVector neighb[] = geom.getNeighbours();
        PgCovering cov = field.getCovering();
        int num = poly.getNumVertices();
        PdVector tmp = new PdVector(3);
        double value = 0.0;

        int layer = startLayer;
        for (int v = 0; v < num - 1; ++v) {

            int e = poly.getVertexBary(v + 1).getElementInd();

            for (int i = indices.m_data[v]; i < indices.m_data[v + 1]; ++i) {

                int actE = triangleStrip.m_data[i];
                int locInd = neighb[actE].getIndexOf(triangleStrip.m_data[i + 1]);

                // Two consecutive strip faces that are not neighbours abort the sum with 0, which
                // makes layer 0 win in liftPolygonToCovering if this happens for it.
                if (locInd < 0) {
                    PsDebug.warning("Error in neighbours");
                    return 0.0;
                }
                layer = (layer + cov.getMatching(actE, locInd)) % 4;
            }

            field.getVector(e, layer, 0, tmp);
            value += Math.abs(tmp.dot(vertices[v + 1]) - tmp.dot(vertices[v]));
        }

        return value;
    }

    /**
     * Resamples all polygons.
     */
    public void resample() {
        // Polygons are resampled either keeping their vertex count or to the fixed edge length,
        // then line directions and snapshots are rebuilt to match.
        m_progressBar.start();
        for (int i = 0; i < m_numPolies; ++i) {
            m_progressBar.setProgress(1. * i / m_numPolies);
            if (m_polies[i] == null)
                continue;

            if (m_resampleEdgeLen <= 0.0) {
                int numV = m_polies[i].getNumVertices();
                resamplePolygon(i, numV);
            } else
                resamplePolygon(i, m_resampleEdgeLen);
        }

        // Resampling to an edge length can change vertex counts, so the frame arrays are dropped
        // and reallocated at the next flow generation.
        if (m_resampleEdgeLen > 0.0)
            m_frameVectorsBary = null;

        // Vertex positions and counts have changed, so the line directions are rebuilt after
        // resampling.
        initLineDirsNonIntrinsic();

        // Snapshot that fixPolygon restores from.
        m_savedPolies = new PgPolygonOnElementSet[m_numPolies];
        for (int i = 0; i < m_numPolies; ++i) {
            if (m_polies[i] == null)
                continue;
            m_savedPolies[i] = new PgPolygonOnElementSet(m_geomBase);
            int num = m_polies[i].getNumVertices();
            m_savedPolies[i].setNumVertices(num);

            for (int v = 0; v < num; ++v)
                m_savedPolies[i].setVertexBary(v, m_polies[i].getVertexBary(v));
        }

        m_progressBar.stop();
    }

    /**
     * Restores the polygon saved at the last resampling and excludes it from
     * further processing. Used when a vertex would leave the allowed faces.
     */
    public void fixPolygon(int i) {
        if (m_polies[i] == null)
            return;

        // Relies on the snapshot from the last resample; the restored vertex count may differ from
        // the current one.
        int num = m_savedPolies[i].getNumVertices();
        m_polies[i].setNumVertices(num);
        for (int v = 0; v < num; ++v)
            m_polies[i].setVertexBary(v, m_savedPolies[i].getVertexBary(v));

        // From here on this polygon is skipped by steps and display.
        m_processPoly.m_data[i] = false;
    }

    private void resamplePolygon(int i, int numVertices) {
        // The result is copied into the existing object so vector fields and callers holding this
        // polygon keep seeing it.
        PgPolygonOnElementSet resPoly = PnIntrinsicPolygon.resamplePolygon(m_polies[i], numVertices);

        m_polies[i].copy(resPoly);
    }

    private void resamplePolygon(int i, double newEdgeLen) {
        PgPolygonOnElementSet resPoly = PnIntrinsicPolygon.resamplePolygon(m_polies[i], newEdgeLen);

        m_polies[i].copy(resPoly);
    }

    /**
     * @return The polygons to be moved.
     */
    public PgPolygonOnElementSet[] getPolygons() {
        return m_polies;
    }

    /**
     * Set the variation to calculate the flow on the vertices and endpoints.
     *
     * @param variation the variation
     */
    public void setVariation(PnPolygonFrameVariationIf variation) {
        // Also hands the surface to the variation when one is already set; setGeometry does the
        // same for a variation set earlier.
        m_variation = variation;

        if (m_variation != null && m_geomBase != null)
            m_variation.setGeometry(m_geomBase);
    }

    /**
     * Get the variation to calculate the flow on the vertices and endpoints.
     *
     * @return the variation
     */
    public PnPolygonFrameVariationIf getVariation() {
        return m_variation;
    }

    public void setNumSteps(int numSteps) {
        m_numSteps = numSteps;
    }

    /**
     * On first show a field is allocated and attached per processed polygon; later calls only
     * refresh the vectors. Each vector is the vertex's line direction with length 1 minus the geod
     * value, e.g. 0.25 gives length 0.75. Hiding detaches the fields and drops them, so the next
     * show allocates anew.
     */
    public void showAlignmentField(boolean show) {
        if (show) {
            boolean allocate = m_alignmentField == null;

            if (allocate)
                m_alignmentField = new PgVectorField[m_numPolies];

            PdBaryDir baryDir = new PdBaryDir(3);
            for (int i = 0; i < m_numPolies; ++i) {
                if (!m_processPoly.m_data[i])
                    continue;

                if (allocate) {
                    m_alignmentField[i] = new PgVectorField(3, 0);
                    m_alignmentField[i].setGeometry(m_polies[i]);
                }

                int numV = m_polies[i].getNumVertices();
                for (int v = 0; v < numV; ++v) {
                    // Needs the line directions from resample.
                    m_lineDir[i][v].getDirection(baryDir);

                    PdVector vector = m_alignmentField[i].getVector(v);
                    PwBary.getVector(vector, m_geomBase, baryDir);

                    double geodValue = getGeodValue(i, v);
                    vector.setLength(1 - geodValue);
                }

                if (allocate)
                    m_polies[i].addVectorField(m_alignmentField[i]);
                m_polies[i].update(m_polies[i]);
            }

        } else {
            if (m_alignmentField != null) {
                for (int i = 0; i < m_numPolies; ++i) {
                    if (!m_processPoly.m_data[i])
                        continue;
                    m_polies[i].removeVectorField(m_alignmentField[i]);
                    m_polies[i].update(m_polies[i]);
                }

                m_alignmentField = null;
            }
        }
    }

    /**
     * Maximum curvature magnitude below which getGeodValue treats a face as flat.
     */
    double m_threshold;
    /**
     * Per face: entry 0 is read as the maximum and entry 1 as the minimum curvature.
     */
    PdVector m_elementCurvatureValues[];

    public void setGeodValue(double threshold, PdVector elementCurvatureValues[]) {
        m_threshold = threshold;
        m_elementCurvatureValues = elementCurvatureValues;
    }

    /**
     * Without curvature data this is just m_alignGeod. Otherwise the face value is 0 for
     * curvatures of opposite sign, 1 when the minimum is at least 0.4 of the maximum in magnitude
     * or the maximum is below the threshold, else 2.5*|min|/|max|, which stays below 1. The result
     * is then blended: e.g. min 0.1, max 0.5 gives 0.5, and with align 0.2 gives 1-0.5*0.8=0.6.
     */
    private double getGeodValue(int polyInd, int vertInd) {
        if (m_elementCurvatureValues == null)
            return m_alignGeod.getValue();

        PdBary bary = m_polies[polyInd].getVertexBary(vertInd);
        int e = bary.getElementInd();
        PdVector curv = m_elementCurvatureValues[e];

        double value;
        double max = curv.m_data[0];
        double min = curv.m_data[1];

        // Also covers a zero maximum: |min| >= 0 holds, so the division below is never reached
        // with |max| zero.
        if ((min < 0 && max > 0) || (min > 0 && max < 0))
            value = 0.0;
        else if ((Math.abs(min) >= .4 * Math.abs(max)) || (Math.abs(max) < m_threshold))
            value = 1.0;
        else
            value = 2.5 * Math.abs(min) / Math.abs(max);

        return 1 - (1 - value) * (1 - m_alignGeod.getValue());
    }

    /**
     * makes a step
     *
     * @param removeEdges remove invalid edges in the polygon curve
     * @param resample resample the polygons before the step
     */
    public void step(boolean removeEdges, boolean resample) {
        // Single step with the current step width.
        step(m_stepSize.getValue(), removeEdges, resample);
    }

    /**
     * makes a number of steps
     *
     * @param numSteps number of steps to be made
     * @param updates after how many steps the vector fields should be updated
     * @param removeEdges remove invalid edges in the polygon curve
     */
    public void step(int numSteps, int updates, boolean removeEdges, int resample) {
        // A positive resample value splits the run into chunks of that many steps, each preceded
        // by a resample. E.g. 10 steps with resample 4 run 4, 4 and 2 steps with progress ranges
        // 0–0.4, 0.4–0.8 and 0.8–1.0.
        if (resample <= 0)
            step(numSteps, updates, removeEdges, false);
        else {
            int sum = 0;
            m_progressBar.start();

            while (sum < numSteps) {
                double d = 1. * Math.min(numSteps - sum, resample) / numSteps;
                m_progressBar.setSubInterval(1. * sum / numSteps, 1. * sum / numSteps + d);
                step(Math.min(numSteps - sum, resample), updates, removeEdges, true);
                sum += resample;
            }
            m_progressBar.stop();
        }
    }

    /**
     * Turns the boolean into an interval: remove edges on every step, or never.
     */
    public boolean step(int numSteps, int updates, boolean removeEdges, boolean resample) {
        return step(numSteps, m_stepSize.getValue(), updates, removeEdges ? 1 : 0, resample);
    }

    /**
     * makes a single step
     *
     * @param stepSize used for this step
     * @param removeEdges remove invalid edges in the polygon curve
     * @param resample resample the polygons before the step
     */
    public void step(double stepSize, boolean removeEdges, boolean resample) {
        // One step, no intermediate refresh.
        step(1, stepSize, 0, removeEdges ? 1 : 0, resample);
    }

    /**
     * makes a number of steps
     *
     * @param numSteps number of steps to be made
     * @param stepSize used for these steps
     * @param updates after how many steps the vector fields should be updated
     * @param removeEdges after how many steps, remove invalid edges in the polygon curve
     */
    public boolean step(int numSteps, double stepSize, int updates, int removeEdges, boolean resample) {
        // The bar is started twice here and stopped twice on every exit.
        m_progressBar.start();

        if (resample) {
            m_progressBar.setSubInterval(0., .5);
            resample();
            m_progressBar.setSubInterval(.5, 1.);
        }

        m_progressBar.start();
        int lastUpdate = 0;
        // Read once, so all steps of this call run in the same mode.
        boolean constrain = m_constrainGradient.getState();
        for (int i = 0; i < numSteps; ++i) {
            m_progressBar.setProgress(1. * i / numSteps);
            // removeEdges is an interval: e.g. 3 removes edges before steps 0, 3, 6. A failing
            // step ends the whole call with false.
            if (!step_(stepSize, constrain, removeEdges > 0 && i % removeEdges == 0)) {
                m_progressBar.stop();
                m_progressBar.stop();
                return false;
            }
            // lastUpdate is at least 1 here, so updates of 0 never triggers an intermediate
            // refresh.
            if (++lastUpdate == updates) {
                for (int j = 0; j < m_numPolies; ++j) {
                    if (!m_processPoly.m_data[j])
                        continue;
                    m_polies[j].update(m_polies[j]);
                }
                update(this);
                lastUpdate = 0;
            }
        }

        // Tag 1 marks polygons that are no longer processed, such as those restored by fixPolygon.
        for (int p = 0; p < m_numPolies; ++p) {
            if (m_polies[p] != null) {
                if (m_processPoly.m_data[p])
                    m_polies[p].clearTag(1);
                else
                    m_polies[p].setTag(1);
            }
        }

        // Final refresh when there was no periodic refresh or steps remain since the last one.
        if (updates == 0 || lastUpdate != 0)
            for (int j = 0; j < m_numPolies; ++j) {
                if (!m_processPoly.m_data[j])
                    continue;
                m_polies[j].update(m_polies[j]);
                update(this);
            }

        // Visible vector fields are recomputed once at the end rather than on every step.
        if (m_showGradient.getState()) {
            updateFlowVectors(constrain);
            for (int j = 0; j < m_numPolies; ++j) {
                if (!m_processPoly.m_data[j])
                    continue;
                m_flowField[j].update(m_flowField[j]);
            }
        }

        if (m_showAlignmentVectors.getState()) {
            showAlignmentField(true);
            for (int j = 0; j < m_numPolies; ++j) {
                if (!m_processPoly.m_data[j])
                    continue;
                m_alignmentField[j].update(m_alignmentField[j]);
            }
        }

        m_progressBar.stop();
        m_progressBar.stop();
        return true;
    }

    /**
     * Three passes: optional edge removal, flow generation for all polygons together (so endpoint
     * flows can be merged), then moving every vertex.
     */
    private boolean step_(double stepSize, boolean constrain, boolean removeEdges) {

        // Returns false so the caller stops stepping.
        if (m_geomBase == null || m_polies == null || m_variation == null) {
            PsDebug.warning("No surface, polygon or energy set");
            return false;
        }

        for (int polyInd = 0; polyInd < m_numPolies; ++polyInd) {
            if (!m_processPoly.m_data[polyInd])
                continue;
            if (m_polies[polyInd] == null)
                continue;
            if (m_geomBase != m_polies[polyInd].getGeometry())
                continue;

            if (removeEdges)
                removeInvalidEdges(polyInd);
        }

        generateFlowVectors(constrain);

        for (int polyInd = 0; polyInd < m_numPolies; ++polyInd) {
            if (!m_processPoly.m_data[polyInd])
                continue;
            if (m_polies[polyInd] == null)
                continue;
            if (m_geomBase != m_polies[polyInd].getGeometry())
                continue;

            int num = m_polies[polyInd].getNumVertices();

            PdBary outPoint = new PdBary(3);

            for (int v = 0; v < num; ++v) {
                // The line direction is changed below; this backup undoes it if the shot fails.
                m_lineDirTmp.copy(m_lineDir[polyInd][v]);

                /* When the flow is constrained, the vertex moves along the frame
                 * field line. Otherwise the line direction is set to the already
                 * calculated flow vector and the vertex moves along it. */

                if (constrain)
                    m_lineDir[polyInd][v].setGeodesic(0.);
                else {
                    m_lineDir[polyInd][v].setGeodesic(1.);
                    m_lineDir[polyInd][v].setActVector(m_flowVectorsBary[polyInd][v]);
                }

                // Shoot distance is stepSize times m_gradient, which is the projected flow amount
                // in constrained mode and 1 otherwise.
                if (!PwShootLines.shootLine(m_geomBase, m_polies[polyInd].getVertexBary(v),
                        m_lineDir[polyInd][v], stepSize * m_gradient[polyInd].m_data[v], null, outPoint)) {
                    // A failed shot leaves the vertex where it was, restores its line direction
                    // and tags the vertex with 1.
                    m_lineDir[polyInd][v].copy(m_lineDirTmp);
                    m_polies[polyInd].setTagVertex(v, 1);
                    continue;
                } else {
                    // Leaving the allowed faces restores the whole polygon from its snapshot and
                    // stops moving its remaining vertices.
                    if (m_allowedFaces != null && !m_allowedFaces[outPoint.getElementInd()]) {
                        fixPolygon(polyInd);
                        break;
                    }
                    m_polies[polyInd].setVertexBary(v, outPoint);
                }
            }
            // Returns every line direction to geodesic value 0 for the next step.
            for (int v = 0; v < num; ++v)
                m_lineDir[polyInd][v].setGeodesic(0.);
        }

        return true;
    }

    /**
     * This is the method for the Thread. It resamples the polygons and
     * performs m_numSteps steps.
     *
     */
    public void run() {
        // m_numSteps steps with the current width, no intermediate refresh, edge removal on every
        // step and one resample first.
        this.step(m_numSteps, 0, true, true);
    }

    private PdBaryDir m_tmpBary = new PdBaryDir(3);

    private PdVector m_tmp3 = new PdVector(3);

    /**
     * Marks inner vertices, never the two endpoints, that lie within distance 0.01 of the last
     * kept vertex or where the polygon folds back, then compacts the rest. With d the line
     * direction, u=v-prev and w=next-v, c1-c2 equals |d|^2 times the dot product of the parts of u
     * and w perpendicular to d. E.g. d=(1,0,0), prev (0,0,0), v (0,1,0), next (0,0.5,0) gives
     * -0.5, so v is dropped.
     */
    private void removeInvalidEdges(int polyInd) {
        PgPolygonOnElementSet poly = m_polies[polyInd];
        int num = poly.getNumVertices();
        int numMarked = 0;
        // Tracks the last kept vertex, so distances and the fold test are measured against it, not
        // against a dropped one.
        int pv = 0; //previous vertex
        for (int v = 1; v < num - 1; ++v) {

            double sqrLen = poly.getVertex(pv).sqrDist(poly.getVertex(v));
            if (sqrLen <= 1e-4) {
                poly.setTagVertex(v, 2);
                ++numMarked;
            } else {

                PdVector vertex = poly.getVertex(v);
                PdVector next = poly.getVertex(v + 1);
                PdVector prev = poly.getVertex(pv);

                m_lineDir[polyInd][v].getDirection(m_tmpBary);
                PwBary.getVector(m_tmp3, m_geomBase, m_tmpBary);

                double c1 = m_tmp3.sqrLength() * (prev.dot(vertex)
                        + next.dot(vertex) - vertex.dot(vertex) - prev.dot(next));
                double c2 = (next.dot(m_tmp3) - vertex.dot(m_tmp3))
                        * (vertex.dot(m_tmp3) - prev.dot(m_tmp3));

                if (c1 - c2 < 0) {
                    poly.setTagVertex(v, 2);
                    ++numMarked;
                } else {
                    poly.clearTagVertex(v, 2);
                    pv = v;
                }
            }
        }

        // Moves each kept vertex and its line direction forward over marked ones; the last vertex
        // is never marked, so the scan always stops inside the polygon.
        int pos = 0;
        for (int v = 0; v < num - numMarked; ++v) {
            while (poly.hasTagVertex(pos, 2))
                ++pos;

            if (pos != v) {
                poly.setVertexBary(v, poly.getVertexBary(pos));
                poly.clearTagVertex(v, 2);
                m_lineDir[polyInd][v] = m_lineDir[polyInd][pos];
            }
            ++pos;
        }
        // m_lineDir keeps its length; entries past the new count are no longer read.
        poly.setNumVertices(num - numMarked);

    }

    /**
     * Writes 3D flow vectors for inner vertices only; endpoint vectors of the display field are
     * not written here.
     */
    private void updateFlowVectors(boolean constraint) {
        generateFlowVectors(constraint);
        for (int i = 0; i < m_numPolies; ++i) {
            if (!m_processPoly.m_data[i])
                continue;

            int num = m_polies[i].getNumVertices();
            for (int v = 1; v < num - 1; ++v)
                PwBary.getVector(m_flowField[i].getVector(v), m_geomBase, m_flowVectorsBary[i][v]);
        }
    }

    /**
     * Sizes and zeroes the work arrays, computes each polygon's flow, sums the flows at shared
     * endpoints per group, then writes the group sum (or zero) back to both endpoints of every
     * polygon.
     */
    private void generateFlowVectors(boolean constraint) {

        if (m_gradient == null || m_gradient.length != m_numPolies)
            m_gradient = new PdVector[m_numPolies];

        if (m_flowVectorsBary == null || m_flowVectorsBary.length != m_numPolies)
            m_flowVectorsBary = new PdBaryDir[m_numPolies][];

        // Frame arrays are built only when null; setPolygons and resampling by edge length reset
        // them.
        if (m_frameVectorsBary == null) {
            m_frameVectorsBary = new PdBaryDir[m_numPolies][];
            for (int i = 0; i < m_numPolies; ++i) {
                if (!m_processPoly.m_data[i])
                    continue;

                int numVertices = m_polies[i].getNumVertices();
                m_frameVectorsBary[i] = new PdBaryDir[numVertices];

                for (int v = 0; v < numVertices; ++v)
                    m_frameVectorsBary[i][v] = new PdBaryDir(3);
            }
        }

        for (int polyInd = 0; polyInd < m_numPolies; ++polyInd) {
            if (!m_processPoly.m_data[polyInd])
                continue;

            int num = m_polies[polyInd].getNumVertices();

            if (m_gradient[polyInd] == null || m_gradient[polyInd].getSize() != num)
                m_gradient[polyInd] = new PdVector(num);

            if (m_flowVectorsBary[polyInd] == null || m_flowVectorsBary[polyInd].length != num)
                m_flowVectorsBary[polyInd] = PdBaryDir.realloc(m_flowVectorsBary[polyInd], num, 3);

            for (int i = 0; i < num; ++i) {
                m_flowVectorsBary[polyInd][i].setZero();
                // Element index -1 marks an entry as empty, which the endpoint merge below checks.
                m_flowVectorsBary[polyInd][i].setElementInd(-1);
            }
        }

        if (m_endPointBaries != null)
            for (int i = 0; i < m_endPointBaries.length; ++i) {
                m_endPointBaries[i].setZero();
                m_endPointBaries[i].setElementInd(-1);
            }

        for (int polyInd = 0; polyInd < m_numPolies; ++polyInd) {
            if (!m_processPoly.m_data[polyInd])
                continue;

            // Calculate flow vectors:
            generateFlowVectors(polyInd, constraint);
            if (m_endPointBaries != null) {
                int len = m_flowVectorsBary[polyInd].length;
                // The first end reaching a group copies its flow; each later end is added with
                // addBaries. E.g. two polygons sharing group 0 give group 0 the sum of both start
                // or end flows.
                if (m_endPointBaries[m_endPoints.m_data[2 * polyInd]].getElementInd() < 0)
                    m_endPointBaries[m_endPoints.m_data[2 * polyInd]].copy(m_flowVectorsBary[polyInd][0]);
                else
                    addBaries(m_geomBase, m_endPointBaries[m_endPoints.m_data[2 * polyInd]],
                            m_flowVectorsBary[polyInd][0]);

                if (m_endPointBaries[m_endPoints.m_data[2 * polyInd + 1]].getElementInd() < 0)
                    m_endPointBaries[m_endPoints.m_data[2 * polyInd + 1]].copy(m_flowVectorsBary[polyInd][len - 1]);
                else
                    addBaries(m_geomBase, m_endPointBaries[m_endPoints.m_data[2 * polyInd + 1]],
                            m_flowVectorsBary[polyInd][len - 1]);
            }

        }

        for (int polyInd = 0; polyInd < m_numPolies; ++polyInd) {
            if (!m_processPoly.m_data[polyInd])
                continue;

            int numVertices = m_polies[polyInd].getNumVertices();

            // Without endpoint groups, or while holding endpoints, both end flow vectors are
            // zeroed.
            if (m_endPointBaries != null && !m_holdEndPoints.getState()) {
                m_flowVectorsBary[polyInd][0].copy(m_endPointBaries[m_endPoints.m_data[2 * polyInd]]);
                m_flowVectorsBary[polyInd][numVertices - 1].copy(m_endPointBaries[m_endPoints.m_data[2 * polyInd + 1]]);
            } else {
                m_flowVectorsBary[polyInd][0].setZero();
                m_flowVectorsBary[polyInd][numVertices - 1].setZero();
            }
        }
    }

    /**
     * bary is modified so that bary = bary + bary2, assuming the resulting direction
     * is tangent to the triangle of the first bary.
     *
     * @param geom
     * @param bary
     * @param bary2
     */
    public static void addBaries(PgElementSet geom, PdBaryDir bary, PdBaryDir bary2) {
        // Same face: barycentric entries are added directly. Different faces: both are turned into
        // 3D vectors, summed and projected onto bary's face, overwriting bary.
        int e = bary.getElementInd();
        int e2 = bary2.getElementInd();

        // An empty entry leaves bary unchanged.
        if (e < 0 || e2 < 0) {
            PsDebug.warning("Bary has no element index.");
            return;
        }

        if (e == e2) {
            bary.add(bary2);
            return;
        }

        PdVector dir = new PdVector(3);
        PdVector dir2 = new PdVector(3);
        PwBary.getVector(dir, geom, bary);
        PwBary.getVector(dir2, geom, bary2);
        dir.add(dir2);
        PwBary.projectOntoElement(geom, e, dir, bary);
    }

    PdVector m_tmp = new PdVector(3);
    PdVector m_tmp2 = new PdVector(3);
    PdBaryDir m_tmpDir = new PdBaryDir(3);
    /**
     * Per-vertex frame directions taken from the line directions; allocated lazily in
     * generateFlowVectors.
     */
    PdBaryDir m_frameVectorsBary[][];
    /**
     * Per-vertex step factor used as the shoot distance multiplier in step_.
     */
    PdVector m_gradient[];

    /**
     * Reads each vertex's frame direction, asks the variation for the flow vector m_tmp2, and
     * either keeps only its component along the frame direction or projects it onto the vertex's
     * face. E.g. constrained, flow (0.2,0,0.1) and frame vector (1,0,0) give factor 0.2 and a flow
     * of 0.2 times the frame direction.
     */
    private void generateFlowVectors(int polyInd, boolean constraint) {
        int num = m_polies[polyInd].getNumVertices();

        // All frame directions are filled first because the variation receives the whole array for
        // each vertex.
        for (int v = 0; v < num; ++v)
            m_lineDir[polyInd][v].getDirection(m_frameVectorsBary[polyInd][v]);

        for (int v = 0; v < num; ++v) {
            m_variation.evalAmountOfFlow(m_polies[polyInd], v, m_frameVectorsBary[polyInd],
                    getGeodValue(polyInd, v), m_tmp2);

            if (constraint) {
                PwBary.getVector(m_tmp, m_geomBase, m_frameVectorsBary[polyInd][v]);

                m_gradient[polyInd].m_data[v] = m_tmp2.dot(m_tmp);

                m_tmpBary.copy(m_frameVectorsBary[polyInd][v]);
                m_tmpBary.multScalar(m_gradient[polyInd].m_data[v]);
                m_flowVectorsBary[polyInd][v].copy(m_tmpBary);
            } else {
                // Unconstrained vertices use factor 1, so the distance comes from the step size
                // alone.
                m_gradient[polyInd].m_data[v] = 1.;
                PwBary.projectOntoElement(m_geomBase, m_frameVectorsBary[polyInd][v].getElementInd(), m_tmp2, m_tmpBary);
                m_flowVectorsBary[polyInd][v].copy(m_tmpBary);
            }
        }
    }

    /**
     * Set the step width.
     */
    public void setStepWidth(double stepWidth) {
        // Writes the step width read by the step variants without an explicit size.
        m_stepSize.setValue(stepWidth);
    }

}
