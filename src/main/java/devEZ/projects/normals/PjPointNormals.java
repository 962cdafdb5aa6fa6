/*
 * Estimates and orients normals on a loaded point set, keeping the point set, a kd-tree over it
 * and a NormalCreationCF generator built from three parameters. start loads the model, and once a
 * geometry exists whenGeometryLoaded builds the tree, vertex count and generator that every
 * computation relies on, so none of the computations may run earlier. Parameter edits arrive
 * through update, which pushes the new value into the generator and recomputes. The PCA
 * neighbourhood size is read only when PCA normals are requested. init must have created the
 * parameters before whenGeometryLoaded reads them.
 */
package devEZ.projects.normals;

import dev.util.kdtree.PuKdTree;

import devEZ.tools.C;
import devEZ.tools.Stopwatch;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwCleanMesh;

public class PjPointNormals extends PjProject implements ActionListener,
                           ItemListener {

    //============================================
    // CLASS VARIABLES
    //============================================
    // mesh normal estimation
    protected PgPointSet pts;
    /**
     * Created in whenGeometryLoaded and rebuilt on each reload; it is null until a geometry has
     * been loaded.
     */
    protected NormalCreationCF cfn;
    /**
     * Vertex count of pts, captured together with tree; it sizes the neighbourhood arrays.
     */
    protected int nov;

    protected PgElementSet surf;
    protected PuKdTree tree;

    // Import models.
    protected PjImportModel m_import;
    /**
     * start replaces this with the applet parameter model, and since the field is static the
     * change affects later loads as well.
     */
    protected static String m_defFileName = "models\\cube.obj";

    protected PuInteger m_k;
    protected PuInteger m_kPCA;
    /**
     * Passed to the generator on every recompute; the dialog maps 0 to its Normal checkbox and 1
     * to its Basis checkbox.
     */
    protected int m_appChoice = 1;
    protected PuInteger m_scale;
    protected PuDouble m_a;
    /**
     * Read at each recompute; changing it alone does not trigger one.
     */
    protected boolean multiThreading = true;
    //============================================
    // COMPUTATION MODULES
    //============================================
    //============ Coulomb Force Normals ============
    public void cfnNormals() {
        Stopwatch time = new Stopwatch();

        cfn.computeCoulombForceNormals(m_appChoice, multiThreading);
        time.getTimeSinceStart("Time(CF Normals): ", false);

        m_display.update(pts);
    }

    //================ PCA Normals =================
    public void pcaNormals() {

        // Remove previously computed pca point set normals:
        PgGeometryIf[] gs = m_display.getGeometries();
        // Drops any earlier PCA result by name, so repeated runs replace display geometries rather
        // than stacking them.
        for (PgGeometryIf g:gs) {
            if ("PCA Normals".equals(g.getName()))
                m_display.removeGeometry(g);
        }

        // Prepare a new point set for the PCA Normals:
        PgPointSet pcaNls = new PgPointSet(pts.getDimOfVertices());
        pcaNls.setName("PCA Normals");
        // Works on a copy, so the loaded point set's own normals stay as they are and both sets
        // can be shown side by side.
        pcaNls.copy(pts);
        pcaNls.setGlobalVertexNormalColor(C.DGD_DARK_BLUE);
        NormalCreationPCA.createPointSetNormals(pcaNls, tree, m_kPCA.getValue(), -1);
        m_display.addGeometry(pcaNls);
        m_display.update(pcaNls);
    }

    //========== Guess and Orient Normals ==========
    public void guessAndOrientNls() {
        C.startTimer();
        // One k-nearest list per vertex, shared by the estimation and orientation steps so that
        // both see the same neighbourhood.
        PiVector[] nhd = new PiVector[nov];
        int k = m_k.getValue();
        C.w("k = " + k);
        for (int i = 0; i < nov; i++) {
            nhd[i] = tree.getNearestNeighbors(i, k, -1, false);
        }
        C.getTime();
        NormalCreationPCA.createPointSetNormals(pts, nhd);
        C.getTime();
        NormalConsistency.createConsistentNormals(pts, nhd);
        m_display.update(pts);
        C.getTime();
    }

    //======= Make Normals Consistent to Mesh ======
    public void makeNlsConsistentWRTMesh() {
        // Only a mesh has the connectivity needed for orientation; any other import geometry just
        // gets a message.
        if (m_import.getGeometry() instanceof PgElementSet) {
                PgElementSet mesh = (PgElementSet) m_import.getGeometry();
                if (PwCleanMesh.isOrientatable(mesh)) {
                    // The mesh is oriented and its element normals are rebuilt before its vertex
                    // normals, so the vertex normals follow the new orientation and can serve as
                    // reference directions.
                    PwCleanMesh.makeOrientation(mesh);
                    mesh.makeElementNormals();
                    mesh.makeVertexNormals();
                    C.startTimer();
                    PiVector[] nhd = new PiVector[nov];
                    int k = m_k.getValue();
                    for (int i = 0; i < nov; i++)
                        nhd[i] = tree.getNearestNeighbors(i, k, -1, false);
                    C.getTime();
                    // PCA normals are computed on a separate set holding the same vertices, so
                    // index i here matches vertex i of the mesh and of pts.
                    PgPointSet nls = new PgPointSet(3);
                    nls.setNumVertices(nov);
                    nls.setVertices(pts.getVertices());
                    NormalCreationPCA.createPointSetNormals(nls, nhd);
                    C.getTime();
                    // flip PCA normals that point away from the mesh normals
                    for (int i = 0; i < nov; i++) {
                        // A negative dot product means the PCA normal points against the mesh
                        // normal; e.g. -0.8 flips it and 0.3 keeps it.
                        if (PdVector.dot(nls.getVertexNormal(i),
                                         mesh.getVertexNormal(i)) < 0.0d) {
                            nls.getVertexNormal(i).multScalar(-1.0d);
                        }
                    }
                    // pts is the imported geometry set in whenGeometryLoaded, so this replaces the
                    // mesh's own vertex normals with the oriented PCA ones.
                    pts.setVertexNormals(nls.getVertexNormals());
                    C.getTime();
                    m_display.update(pts);
                    return;
                }
                // Reached only when the mesh is not orientable.
                C.w("Mesh not orientable or points do not carry normals.");
        } else {
            C.w("Not possible, as import geometry is not a mesh.");
        }
    }

    //============================================
    // ABSTRACT METHODS FROM PARENT
    //============================================
    //====================
    // setGeometry()
    //====================
    @Override
    public boolean setGeometry(PgGeometryIf geom) {
        // Throws ClassCastException for a geometry that is not a PgPointSet; the tree, count and
        // generator are not rebuilt here.
        pts = (PgPointSet) geom;
        return true;
    }

    //====================
    // update()
    //====================
    // return true if you make use of the event, otherwise the event is passed
    // to the superior class.
    @Override
    public boolean update(Object event) {
        // Each generator parameter change is pushed into cfn and recomputed at once; returning
        // true keeps the event from reaching the superclass.
        if (event == m_k) {
            cfn.setK(m_k.getValue());
            cfnNormals();
            return true;
        } else if (event == m_a) {
            cfn.setDistanceScale(m_a.getValue());
            cfnNormals();
            return true;
        } else if (event == m_scale) {
            cfn.setScale(m_scale.getValue());
            cfnNormals();
            return true;
        } else if (event == m_kPCA) {
            // Consumed without recomputing; pcaNormals reads m_kPCA when its button is pressed.
            return true;
        }
        return super.update(event);
    }

    //============================================
    // INITIALTASKS
    //============================================
    void whenGeometryLoaded() {
        // Meshes are shown as their vertices only, since the normals are attached to points.
        if (m_import.getGeometry() instanceof PgElementSet) {
            PgElementSet g = (PgElementSet) m_import.getGeometry();
            g.showElements(false);
            g.showVertices(true);
        }
        // Set the import geometry as our executing geometry.
        pts = (PgPointSet) m_import.getGeometry();
        pts.showVertexNormals(true);
        pts.setGlobalVertexNormalColor(C.DGD_ORANGE);

        // Tree, count and generator are rebuilt together so they always describe the same vertex
        // array; without this call they would still refer to the previous geometry.
        tree = new PuKdTree(pts);
        nov = pts.getNumVertices();
        //===========================
        cfn = new NormalCreationCF(pts, tree, m_k.getValue(), m_scale.getValue(), m_a.getValue());
        //===========================
        m_display.update(pts);
    }

    //============================================
    // CONSTRUCTOR / INITIALIZATION
    //============================================
    public PjPointNormals() {
        // The default model path is resolved against the code base.
        this(PsConfig.getCodeBase() + m_defFileName);
    }

    public PjPointNormals(String fileName) {
        super(fileName);
        // super has already received the original argument; only the importer gets the substitute
        // name.
        if (fileName == null) {
            fileName = "Unknown file name";
        }

        m_import = new PjImportModel();
        m_import.setTypeOfInfoPanel(1);
        m_import.setFileName(fileName);
        // Load results come back through actionPerformed.
        m_import.addActionListener(this);

        // Only the exact class initializes here; a subclass must call init itself after its own
        // construction.
        if (this.getClass() == PjPointNormals.class) {
            init();
        }
    }

    /**
     * Initialize is called to set up all variables of the project which are
     * non-geometric.
     */
    @Override
    public void init() {
        super.init();

        //================
        m_a = new PuDouble("distanceScale");
        m_a.addUpdateListener(this);
        // Bounds are 0.001 to 1.0, with 0.5 as the starting value.
        m_a.setDefBounds(0.001, 1.0, 0.1, 0.2);
        m_a.setDefValue(0.5);
        m_a.init();

        // Sampling
        m_k = new PuInteger("k-Nhd (if -1 all pts)");
        m_k.addUpdateListener(this);
        // m_k and m_kPCA both range from -1 to 100 and default to 10.
        m_k.setDefBounds(-1, 100, 1, 2);
        m_k.setDefValue(10);
        m_k.init();

        m_kPCA = new PuInteger("k (PCA)");
        m_kPCA.addUpdateListener(this);
        m_kPCA.setDefBounds(-1, 100, 1, 2);
        m_kPCA.setDefValue(10);
        m_kPCA.init();

        m_scale = new PuInteger("sphereScale");
        m_scale.addUpdateListener(this);
        // Bounds are 1 to 200, default 10.
        m_scale.setDefBounds(1, 200, 1, 10);
        m_scale.setDefValue(10);
        m_scale.init();
        //================
    }

    void setAppChoice(int checkBoxNbr) {
        this.m_appChoice = checkBoxNbr;
        // The new choice takes effect immediately by recomputing.
        cfnNormals();
    }

    void setMultiThreading(boolean mt) {
        // Only stored; it is used on the next recompute.
        multiThreading = mt;
    }

    /**
     * start() is called to start the application. This is called immediately
     * after initializing the whole project and the geometry of the project.
     */
    @Override
    public void start() {
        super.start();

        String param = null;
        PvViewerIf viewer = getViewer();

        //=============================================================================================================
        // Model fileName import as applet parameter only works in the applet settings
        if (viewer != null) {
            // When present, the applet parameter model becomes the default name and is loaded
            // relative to the code base.
            param = viewer.getParameter("model");
            if (param != null) {
                m_defFileName = param;
            }
        }
        //=============================================================================================================

        m_import.load(param != null ? PsConfig.getCodeBase() + param : m_defFileName);
        if (m_import.getGeometry() instanceof PgElementSet
                || m_import.getGeometry() instanceof PgPointSet
                || m_import.getGeometry() instanceof PgPolygonSet) {
            addGeometry(m_import.getGeometry());
            fitDisplays();
        }

        param = null;
        if (viewer != null) {
            param = viewer.getParameter("vgp.numeric.smooth.featureSize");
        }

        // Runs after the load, and only when the import geometry exists.
        if (m_import.getGeometry() != null) {
            this.whenGeometryLoaded();
        }

        m_display.setBackgroundColor(Color.WHITE);

    }

    /**
     * Get called when an event within a parameter occurs.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == m_import) {
            // Every import event first clears the display, and each branch then adds what should
            // be shown.
            m_display.removeGeometries();
            PsDebug.notify("(m_import): called");
            // Only confirm code 0 reinitializes the tree, count and generator via
            // whenGeometryLoaded; code 2 shows the imported geometry without doing that.
            if (m_import.getConfirm() == 2) {
                if (m_import.getGeometry() instanceof PgElementSet ||
                        m_import.getGeometry() instanceof PgPointSet ||
                        m_import.getGeometry() instanceof PgPolygonSet) {
                    addGeometry(m_import.getGeometry());
                    fitDisplays();
                }
            } else if (m_import.getConfirm() == 1) {
                fitDisplays();
            } else if (m_import.getConfirm() == 0) {
                this.whenGeometryLoaded();
                // If adding fails, the method returns before fitting the display.
                if (!addGeometry(pts)) {
                    return;
                }
            }
            fitDisplays();
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {

    }
}
