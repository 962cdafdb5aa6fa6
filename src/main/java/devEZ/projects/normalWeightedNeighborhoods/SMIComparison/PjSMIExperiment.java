/*
 * Loads a model through PjImportModel, shows it, and keeps the current geometry in m_geom, which
 * start, load, setGeometry and the importer's events all overwrite. normalFiltering copies that
 * geometry, adds noise, and denoises two further copies of the noisy data: one with SMI's default
 * settings and one whose neighborhoods and weights come from NWN's per-vertex parameter choice. It
 * then prints the mean squared error of each result's vertex normals against the untouched
 * original. normalFiltering and coreMethod cast m_geom to PgElementSet, so a geometry of that type
 * must be loaded first.
 */
package devEZ.projects.normalWeightedNeighborhoods.SMIComparison;

import dev.util.kdtree.PuKdTree;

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
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwNoise;

/**
 * Project comparing SMI normal filtering with NWN based filtering
 * on a noisy copy of the loaded geometry.
 */
public class PjSMIExperiment extends PjProject implements ActionListener {

	static String m_defFileName = "models/cube2.obj";

	// File name of the loaded geometry.
	protected String m_fileName;
    protected PjImportModel m_import;

    protected PuInteger m_intSlider;

	/**
	 * Project constructor using the default model file.
	 */
	public PjSMIExperiment() {
		this( PsConfig.getCodeBase() + m_defFileName);
	}

	/**
	 * The superclass receives the raw name, possibly null, while m_fileName gets placeholder text
	 * instead. init runs here only for this exact class, so for a subclass this constructor does
	 * not call it.
	 */
	public PjSMIExperiment( String fileName ) {
		super(fileName);
        if (fileName == null)
            fileName = "Unknown file name";
        m_fileName = fileName;
        m_import = new PjImportModel();
        m_import.setTypeOfInfoPanel(1);
        m_import.setFileName(fileName);
        m_import.addActionListener( this );
		// Initialize project if it is the base class and not some derivative.
		if (this.getClass() == devEZ.projects.normalWeightedNeighborhoods.SMIComparison.PjSMIExperiment.class)
			this.init();
	}

	public void normalFilteringCAD () {

	}

	/**
	 * Each stage works on its own copy, so origPts keeps the clean normals the final MSE values
	 * are measured against, and both filterings start from the same noisy data.
	 */
	public void normalFiltering () {
		SMI smi = new SMI();
		PgElementSet origPts = (PgElementSet) m_geom;
        int nov = origPts.getNumVertices();

		// Create noisy mesh
		PgElementSet noisePts = new PgElementSet();
		noisePts.copy(origPts);
		PwNoise pw = new PwNoise();
		pw.setGeometry(noisePts);
		pw.setMode(2);
		pw.setAmplitude(0.1);
		pw.setEnabledUpdateNormals(true);
		pw.noise();
		noisePts.setName("noisePts");
		m_display.addGeometry(noisePts);
		m_display.update(noisePts);
		C.w("Copied and noise applied.");

		// SMI Filtering
		PgPointSet smiPts = new PgPointSet();
		smiPts.copy(noisePts);
		smi.loadSMIDefaultParameters(smiPts);
		smi.denoise(false);
		smiPts.setName("smiPts");
		smiPts.showVertices(true);
		smiPts.showVertexNormals(true);
		smiPts.setGlobalVertexNormalColor(Color.RED);
		m_display.addGeometry(smiPts);
		m_display.update(smiPts);
		C.w("SMI filtered.");

		// NWN
		PgElementSet cadPts = new PgElementSet();
		cadPts.copy(noisePts);
		// One neighbor list and one weight vector per vertex, filled in the loop below and handed
		// to SMI in place of its own neighborhoods.
		PiVector[] nhd = new PiVector[nov];
		NWN nwn = new NWN();
		nwn.processGeometry(cadPts, false);

		double[] paraA = nwn.getParaA();
		double[] paraB = nwn.getParaB();
		int[] paraK = nwn.getParaK();
		// Rows 0, 1 and 2 of abk hold, for each vertex, an index into paraA, paraB and paraK; for
		// example abk[2][i] = 1 with paraK = {5, 10} gives vertex i a neighborhood size of 10.
		int[][] abk = nwn.getABK();
		PdVector[] wts = new PdVector[nov];

		PuKdTree tree = new PuKdTree(cadPts);
		for (int i = 0; i < nov; i++) {
			double valueA = paraA[abk[0][i]];
			double valueB = paraB[abk[1][i]];
			int valueK = paraK[abk[2][i]];

			// The loop below reads entries 0 to valueK, so it relies on the returned list holding
			// valueK + 1 vertices; with valueK = 8 the vertex gets 9 weights, each computed from
			// A, B and the angle between the two vertex normals.
			nhd[i] = tree.getNearestNeighbors(i, valueK, -1, true);
			wts[i] = new PdVector(valueK + 1);
			for (int j = 0; j <= valueK; j++)
				wts[i].setEntry(j, nwn.getWeight(valueA, valueB, nwn.getAngle(cadPts.getVertexNormal(i), cadPts.getVertexNormal(nhd[i].getEntry(j)))));
		}

		smi.loadSMIDefaultParameters(cadPts);
		smi.setNeighborhoods(nhd);
		smi.setWeights(wts);
		smi.denoise(false);
		cadPts.setName("cadPts");
		cadPts.showVertices(true);
		cadPts.showVertexNormals(true);
		cadPts.setGlobalVertexNormalColor(Color.green);
		m_display.addGeometry(cadPts);
		m_display.update(cadPts);
		C.w("NWN filtered.");

		// MSE of SMI and NWN
		C.w("MSE(SMI): " + mse(origPts.getVertexNormals(), smiPts.getVertexNormals()));
		C.w("MSE(CAD): " + mse(origPts.getVertexNormals(), cadPts.getVertexNormals()));
	}

	/**
	 * Averages the squared distance between vectors at equal indexes; the length comes from x, so
	 * y needs at least as many entries, and an empty x gives 0.0 / 0 = NaN. Example: x =
	 * {(1,0,0)}, y = {(0,1,0)} gives 2 / 1 = 2.
	 */
	public double mse (PdVector[] x, PdVector[] y) {
		int len = x.length;
		double sum = 0.0;
		for (int i = 0; i < len; i++)
			sum += PdVector.sqrDist(x[i], y[i]);
		return sum / len;
	}

    /**
     * Runs NWN on the current mesh and reads its index table and best errors; m_geom must be a
     * PgElementSet or the cast throws.
     */
    public void coreMethod() {
		PgElementSet mesh = (PgElementSet) m_geom;
		NWN n = new NWN();
		n.processGeometry(mesh, false);
		int nov = mesh.getNumVertices();
		int[][] abk = n.getABK();
		double[] de = n.getBestErrors();
		PgElementSet[] geometries = new PgElementSet[4];
	}

    /**
     * Creates the slider with range 1 to 100 and default 50, and registers this project so its
     * changes reach update.
     */
    @Override
    public void init() {
        super.init();
        m_intSlider = new PuInteger("intSlider");
        m_intSlider.addUpdateListener(this);
        m_intSlider.setDefBounds(1, 100, 1, 1);
        m_intSlider.setDefValue(50);
        m_intSlider.init();
    }

    @Override
    public void start() {
        super.start();
        PvViewerIf viewer = this.getViewer();
        m_display.setBackgroundColor(Color.WHITE);
        // A model parameter from the viewer replaces the constructor's file name, resolved against
        // the code base.
        if (viewer != null) {
            String model = viewer.getParameter("model");
            if (model != null)
                m_fileName = PsConfig.getCodeBase() + model;
        }
        m_import.load(m_fileName);
        if (m_import.getGeometry() instanceof PgElementSet ||
                m_import.getGeometry() instanceof PgPointSet ||
                m_import.getGeometry() instanceof PgPolygonSet) {
            this.addGeometry(m_import.getGeometry());
            this.fitDisplays();
        }
        // This cast runs even when the type check above failed, so a geometry that is not a
        // PgPointSet makes it throw.
        m_geom = (PgPointSet) m_import.getGeometry();
        afterGeomLoaded();
    }

    /**
     * Accepts a geometry from the viewer and stores it as the current geometry.
     * @param geom the new geometry.
     */
    @Override
    public boolean setGeometry(PgGeometryIf geom) {
        m_geom = (PgPointSet) geom;
        return true;
    }

    /**
     * Handles events sent by the import model.
     * @param event the caught event.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // getConfirm values 2, 1 and 0 each take their own branch, and fitDisplays runs once more
        // after any of them. Whatever the event source, the method ends by setting m_geom from the
        // importer and calling afterGeomLoaded, unless the branch below returns early.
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
                        // A refused geometry ends handling here, after m_geom was already changed
                        // but before afterGeomLoaded runs.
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

    public void afterGeomLoaded() {
        System.out.println("Loaded geometry: " + m_fileName);
        m_geom = (PgPointSet) m_import.getGeometry();
    }

    /**
     * Stores the path first so afterGeomLoaded logs the new name; the geometry is added to the
     * display only for the three listed types, yet afterGeomLoaded casts it to PgPointSet
     * regardless.
     */
    public void load(String filepath) {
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
	@Override
	public boolean update(Object event) {
        // Slider changes are consumed here and only printed; everything else goes to the
        // superclass, whose result is returned.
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
