package valtaZo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

/**
 * Project that runs ENVT denoising of triangulated surfaces.
 *
 */
public class PjEnvtDenoising extends PjProject implements ActionListener {

    /**
     * The panel to load an initial geometry from file.
     */
    protected PjImportModel m_import;

    /**
     * The Envt parameter adjustment panel.
     */
    protected PwEnvtDenoising m_pwEnvtDenoising;

    /**
     * The current geometry on which our application works.
     */
    protected PgGeometryIf m_geom;

    /**
     * The current filename to load from.
     */
    protected String m_fileName;

    /**
     * Default file name.
     */
    protected static final String m_defaultFileName = "models/surfaces/cube_noisy.obj";

    /**
     * Constructor that uses default parameters.
     */
    public PjEnvtDenoising() {
        // The default model path is resolved relative to the code base.
        this(PsConfig.getCodeBase() + m_defaultFileName);
    }

    /**
     * Constructor. Passes name to superclass, creates some child modules and
     * sets some default values for own variables. Calls init() in case of not
     * being derived.
     */
    public PjEnvtDenoising(String fileName) {
        // super receives the argument as given, even if null. Only m_fileName gets the placeholder
        // text.
        super(fileName);
        // Set some values.
        if (fileName == null) {
            fileName = "Unknown file name";
        }
        m_fileName = fileName;

        // Create an instance for importing an initial geometry from a file.
        m_import = new PjImportModel();
        m_import.setTypeOfInfoPanel(1);
        // Actions of the import panel reach actionPerformed, which loads and replaces the current
        // geometry.
        m_import.addActionListener(this);

        // Create an instance of PwEnvtDenoising giving us a parameter adjustment 
        // panel for the smoothing method.
        m_pwEnvtDenoising = new PwEnvtDenoising();

        m_geom = null;
        // init runs only for this exact class, so subclasses can finish their own construction
        // first.
        if (getClass() == PjEnvtDenoising.class) {
            init();
        }
    }

    /**
     * Initialize the applet. Sets up the major components of Java View in this
     * project. Call init() of super class.
     * 
     * @see jv.project.PjProject#init()
     */
    public void init() {
        super.init();
    }

    /**
     * Start the application. Adds a mesh to project for processing.
     * 
     * @see jv.project.PjProject#start()
     */
    public void start() {
        super.start();
        PvViewerIf viewer = getViewer();
        if (viewer != null) {
            // A "model" viewer parameter overrides the constructor's file name and is also
            // resolved against the code base.
            String model = viewer.getParameter("model");
            if (model != null) {
                m_fileName = PsConfig.getCodeBase() + model;
            }
        }
        m_import.setFileName(m_fileName);
        // start adds the imported geometry directly without setGeometry. m_geom is also assigned
        // here so a later import replaces it.
        m_import.load(m_fileName);
        PgGeometryIf geom = m_import.getGeometry();
        m_pwEnvtDenoising.setGeometry((PgElementSet) geom);
        m_geom = geom;
        addGeometry(geom);
        fitDisplays();
    }

 
    /* (non-Javadoc)
  
     * @see jv.project.PjProject#setDisplay(jv.project.PvDisplayIf)
     */
    public void setDisplay(PvDisplayIf disp) {
        super.setDisplay(disp);
        // The 3D look and the z-buffer are enabled on every display assigned to the project.
        disp.setEnabled3DLook(true);
        disp.setEnabledZBuffer(true);
        m_pwEnvtDenoising.setDisplay(disp);
    }

    /**
     * Perform some action in case of events: load the current geometry
     * from file.
     * 
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Load a selected geometry into the viewer.
        loadGeometry(m_import.getFileName());
    }

    // /////////////////////////////////////////////////////////////////////
    // State Manipulation
    // /////////////////////////////////////////////////////////////////////

    /**
     * Load the geometry from file specified by filename and add it to the
     * current list of geometries.
     * 
     * @param filename
     *            the filename of the geometry to be imported.
     */
    public void loadGeometry(String filename) {
        // Passing null lets the loader create new geometries.
        PgGeometry[] geomNew = new PgLoader().loadGeometry((PgGeometry[]) null,
                filename);
        if (geomNew == null || geomNew.length == 0 || geomNew[0] == null) {
            PsDebug.warning("loading failed, file = " + filename);
            return;
        }
        // Any geometries after the first are ignored.
        if (geomNew.length > 1) {
            PsDebug.warning("only first geometry used, found = "
                    + geomNew.length);
        }
        setGeometry(geomNew[0]);
        fitDisplays();
    }

    /**
     * Set the geometry to be worked on to geomNew.
     * 
     * @param geomNew
     *            geometry to be worked on by this project.
     */
    public boolean setGeometry(PgGeometryIf geomNew) {
        // Returns false and keeps the current geometry when the argument is not a PgGeometry.
        if (!(geomNew instanceof PgGeometry)) {
            PsDebug.warning("Geometry must be an instance of PgGeometry.");
            return false;
        }
        // Remove old geometry.
        if (m_geom != null) {
            // The previous geometry is removed before the new one is added, so only one is held.
            removeGeometry(m_geom);
        }
        m_geom = geomNew;
        // Add new geometry.
        addGeometry(m_geom);
        selectGeometry(m_geom);
        m_pwEnvtDenoising.setGeometry((PgGeometry) m_geom);
        return true;
    }

}
