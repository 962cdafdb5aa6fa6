package devEZ.projects.normalWeightedNeighborhoods.Coloring;

import devEZ.projects.normalWeightedNeighborhoods.NWN;
import devEZ.tools.C;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.loader.PjImportModel;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;

/**
 * Project that colors the vertices of a loaded geometry by the NWN error
 * and by the predicted root feature of each point.
 */
public class PjNWNColoring extends PjProject implements ActionListener {

	/**
	 * Relative path; the no-argument constructor prefixes it with PsConfig.getCodeBase().
	 */
	static String m_defFileName = "models/cube.obj";

	// File name of the loaded geometry.
	protected String m_fileName;
    protected PjImportModel m_import;

    protected PuInteger m_intSlider;

	/**
	 * Project constructor using the default model file.
	 */
	public PjNWNColoring () {
		this( PsConfig.getCodeBase() + m_defFileName);
	}

	public PjNWNColoring ( String fileName ) {
		// super receives the raw argument, even when null; only the local copy is replaced by the
		// placeholder text.
		super(fileName);
        if (fileName == null)
            fileName = "Unknown file name";
        m_fileName = fileName;
        m_import = new PjImportModel();
        m_import.setTypeOfInfoPanel(1);
        m_import.setFileName(fileName);
        // Registered so that import events reach actionPerformed below.
        m_import.addActionListener( this );
		// Initialize project if it is the base class and not some derivative.
		if (this.getClass() == devEZ.projects.normalWeightedNeighborhoods.Coloring.PjNWNColoring.class)
			this.init();
	}

    /**
     * Runs NWN on the current geometry and shows two vertex-colored views: "Error" recolors m_geom
     * itself, "LPS" is a new copy colored by feature index. m_geom must be a PgElementSet or the
     * cast throws.
     */
    public void coreMethod() {
        // Coloring results of the core method
        PgElementSet ptsError = (PgElementSet) m_geom;
        int nov = ptsError.getNumVertices();
        // Copied before NWN runs, so both views share the same vertices and can be colored in one
        // loop.
        PgElementSet ptsLPS = new PgElementSet(3);
        ptsLPS.copy(ptsError);

        NWN nwn = new NWN();
        // One-element candidate lists, so NWN has a single choice of A and of B.
        nwn.setParameterA(new double[]{Math.PI});
        nwn.setParameterB(new double[]{Math.PI});
        nwn.processGeometry(ptsError, false);
        double[] errors = nwn.getBestErrors();
        int[] features = nwn.getFeatures();

        // Assumes errors and features have at least nov entries. Negative, NaN or infinite errors
        // are shown red; valid ones blend from white at 0 to dark blue at getPossibleMaxError().
        for (int i = 0; i < nov; i++) {
            // colorize based on error value.
            if (errors[i] >= 0 && Double.isFinite(errors[i]))
                ptsError.setVertexColor(i, C.interpolateColor(Color.white, C.DGD_DARK_BLUE, 0, nwn.getPossibleMaxError(), errors[i]));
            else ptsError.setVertexColor(i, Color.red);

            // Colorize based on the root feature of the point
            switch ( features[i] ) {
                // Feature 0 is orange, 1 white, 2 blue; any other value falls through to red.
                case 0 :
                    ptsLPS.setVertexColor(i, C.DGD_ORANGE);
                    break;
                case 1 :
                    ptsLPS.setVertexColor(i, Color.white);
                    break;
                case 2 :
                    ptsLPS.setVertexColor(i, C.DGD_BLUE);
                    break;
                default:
                    ptsLPS.setVertexColor(i, Color.red);
            }
        }
        ptsError.showVertexColors(true);
        ptsError.setName("Error");
        ptsError.showElements(false);
        ptsError.setGlobalVertexSize(8);
        ptsError.showVertices(true);
        // ptsError is already the displayed m_geom, so an update suffices; ptsLPS is new and must
        // be added before its update.
        m_display.update(ptsError);
        // Display LPS prediction in a new geometry
        ptsLPS.showVertexColors(true);
        ptsLPS.setGlobalVertexSize(8);
        ptsLPS.setName("LPS");
        ptsLPS.showVertices(true);
        ptsLPS.showElements(false);
        m_display.addGeometry(ptsLPS);
        m_display.update(ptsLPS);
    }

	public void init() {
		super.init();
        // Must run before the info panel's setParent, which embeds this slider's info panel. Range
        // 1 to 100, default 50; its value is only printed in update.
        m_intSlider = new PuInteger("intSlider");
        m_intSlider.addUpdateListener(this);
        m_intSlider.setDefBounds(1, 100, 1, 1);
        m_intSlider.setDefValue(50);
        m_intSlider.init();
	}

    public void start() {
        super.start();
        PvViewerIf viewer = this.getViewer();
        m_display.setBackgroundColor(Color.WHITE);
        if (viewer != null) {
            String model = viewer.getParameter("model");
            if (model != null)
                m_fileName = PsConfig.getCodeBase() + model;
        }
        m_import.load(m_fileName);
        // Only point, element and polygon sets are added to the display and fitted; m_geom is
        // still reassigned from the importer afterwards.
        if (m_import.getGeometry() instanceof PgElementSet ||
                m_import.getGeometry() instanceof PgPointSet ||
                m_import.getGeometry() instanceof PgPolygonSet) {
            this.addGeometry(m_import.getGeometry());
            this.fitDisplays();
        }
        m_geom = (PgPointSet) m_import.getGeometry();
        afterGeomLoaded();
    }

    /**
     * Accepts a geometry from the viewer and stores it as the current geometry.
     * @param geom the new geometry.
     */
    public boolean setGeometry ( PgGeometryIf geom ) {
        // Any geometry that is not a PgPointSet makes this cast throw; otherwise it always returns
        // true.
        m_geom = (PgPointSet) geom;
        return true;
    }

    /**
     * Handles events sent by the import model.
     * @param event the caught event.
     */
    public void actionPerformed(ActionEvent event) {
        // Only events from m_import enter this block, but m_geom is refreshed from the importer
        // for every event unless addGeometry fails in the confirm-0 branch.
        if (event.getSource() == m_import) {
            PsDebug.notify("(m_import): called");
            if (m_import.getConfirm() == 2) {
                if (m_import.getGeometry() instanceof PgElementSet ||
                        m_import.getGeometry() instanceof PgPointSet ||
                        m_import.getGeometry() instanceof PgPolygonSet) {
                    this.addGeometry(m_import.getGeometry());
                    this.fitDisplays();
                }
            }
            else {
                if (m_import.getConfirm() == 1) {
                    this.fitDisplays();
                }
                else {
                    if (m_import.getConfirm() == 0) {
                        m_geom = (PgPointSet) m_import.getGeometry();
                        if (!addGeometry(m_geom))
                            return;
                    }
                }
            }
            fitDisplays();
        }

        m_geom = (PgPointSet) m_import.getGeometry();
        afterGeomLoaded();
    }

    /**
     * Also resyncs m_geom with the importer, so every load path ends with the same current
     * geometry.
     */
    public void afterGeomLoaded() {
        System.out.println("Loaded geometry: " + m_fileName);
        m_geom = (PgPointSet) m_import.getGeometry();
    }

    public void load(String filepath) {
        // Set before loading so that afterGeomLoaded prints the new path.
        m_fileName = filepath;
        m_import.load(m_fileName);
        if (m_import.getGeometry() instanceof PgElementSet ||
                m_import.getGeometry() instanceof PgPointSet ||
                m_import.getGeometry() instanceof PgPolygonSet) {
            this.addGeometry(m_import.getGeometry());
            this.fitDisplays();
        }
        afterGeomLoaded();
    }

    /**
	 * Method handling updates.
	 * Standard elements will be handled by parent class.
	 * For other elements upcast object to the corresponding class.
	 * In this case the int slider is checked.
	 * @param event  the trigger element causing the update.
	 */
	public boolean update(Object event) {
        // Slider events are consumed here and never forwarded to super.update.
        if (event == m_intSlider) {
            System.out.println(" Number of iterations : "
                    + m_intSlider.getValue());
            return true;
        }
		// Is trigger source known? If yes it is proccessed and the method
		// returns true.
		if (super.update(event))
			return true;

		// Unknown trigger.
		return false;
	}
}
