/*
 * Loads batches of triangle surfaces into a JavaView project and measures them: it registers
 * surfaces rigidly to a reference, builds mean and standard-deviation shapes on regular grids,
 * and, for paired ILM and RPE surfaces with BMO point files, computes volumes, rim widths and
 * bending values written to CSV. Loaded element sets collect in m_allGeometries, and index 0 is
 * the reference. The per-surface analysis keeps its working state in shared fields, so the order
 * of calls matters. rofiDenoising fills m_nov, m_noe and the neighbour caches. fairnessEnergy and
 * corrRPEILM must then run before the cup, ellipse and rim steps that read m_featureNVT and
 * m_elemCorrILMRPE. centroidElem writes the shared m_centroid, which volPrism and several loops
 * read straight afterwards.
 */
package zalveRel.OnhPreproc;

import com.mathworks.engine.MatlabEngine;

import zalveRel.Box.PjBox;
import zalveRel.Box.boxComparator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.JFileChooser;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgVertexStar;
import jvx.geom.PwBary;
import jvx.geom.PwCleanMesh;
import jvx.numeric.PnJacobi;
import jvx.util.PuAVLTree;
import jvx.util.PuQueue;

import org.netlib.lapack.DGESVD;
import org.netlib.util.intW;

/**
 * JavaView project that also receives the import loader's action events and the sliders' update
 * events, both routed to this instance.
 */
public class PjOnhPreproc extends PjProject implements ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Relative to the code base; used only by the no-argument constructor.
     */
    private static String m_defFileName = "models/numeric/Octahedron_noisy_512.jvx";

    protected String m_fileName;

    protected PjImportModel m_import;

    /**
     * Every element set passed to the addGeometry override is appended here, computed results
     * included. actionPerformed and regGeom replace the whole list.
     */
    protected List<PgElementSet> m_allGeometries = new ArrayList<PgElementSet>();
    /**
     * Shared output grid: supRes and meanShape both rebuild it with computePlane, so whichever
     * runs last defines it.
     */
    protected PgElementSet m_refGrid = new PgElementSet(3);

    /**
     * Numeric suffix of the next file in a numbered sequence such as name_7.ext, advanced even
     * when a load fails.
     */
    private int m_NO_Geom = 0; // to read sequence of appended files
    /**
     * Counts only the files loaded after the first one, so meanShape and L2Metric work on
     * m_numGeom + 1 geometries.
     */
    private int m_numGeom = 0; // to count total number of input files

    protected PuDouble m_featureRadius;
    protected PuDouble m_threshold;
    /**
     * Read by registrationop as the number of match-and-align passes per geometry.
     */
    protected PuInteger m_iteration;
    protected PuDouble m_gaussVar;
    protected PuDouble m_elemSelThr; // distance based neighbourhood

    // to store ILM
    protected PgElementSet m_onhGeom;

    /**
     * For reference vertex i, entry g-1 holds the index of the vertex of geometry g last matched
     * to it, or -1 when no vertex matched.
     */
    PiVector[] m_corrMeanShape; // to store the corresponding vertices per file
    PdVector[] m_corrDist;

    public PjOnhPreproc() {
	this(PsConfig.getCodeBase() + m_defFileName);
    }

    /**
     * Each slider gets bounds, step sizes and a default, and reports changes to update(); a null
     * name is replaced only after the superclass has received it.
     */
    public PjOnhPreproc(String fileName) {
	super(fileName);
	if (fileName == null) {
	    fileName = "Unknown file name";
	}
	m_fileName = fileName;
	// / Create an import loader.
	m_import = new PjImportModel();
	m_import.setTypeOfInfoPanel(1);
	m_import.setFileName(fileName);
	m_import.addActionListener(this);

	// Threshold area to select elements for local reference frame
	m_threshold = new PuDouble("Optimization Threshold");
	m_threshold.addUpdateListener(this);
	m_threshold.setDefBounds(0.0, 4000.0, 0.01, 0.1);
	m_threshold.setDefValue(0.3);
	m_threshold.init();

	// Elements selection threshold
	m_elemSelThr = new PuDouble("Element Selection");
	m_elemSelThr.addUpdateListener(this);
	m_elemSelThr.setDefBounds(0.0, 4000.0, 0.5, 1.0);
	m_elemSelThr.setDefValue(1.0);
	m_elemSelThr.init();

	// Gauss Variance Factor
	m_gaussVar = new PuDouble("Gauss Var Factor ");
	m_gaussVar.addUpdateListener(this);
	m_gaussVar.setDefBounds(0.0, 500.0, 0.1, 0.1);
	m_gaussVar.setDefValue(2.0);
	m_gaussVar.init();

	// Number of iteration
	m_iteration = new PuInteger("No. of Iteration");
	m_iteration.addUpdateListener(this);
	m_iteration.setDefBounds(0, 100, 1, 1);
	m_iteration.setDefValue(5);
	m_iteration.init();

	// feature radius
	m_featureRadius = new PuDouble("Feature Radius");
	m_featureRadius.addUpdateListener(this);
	m_featureRadius.setDefBounds(0.0, 10.0, 0.1, 0.1);
	m_featureRadius.setDefValue(0.1);
	m_featureRadius.init();

	// Only the exact class calls init here, so a subclass calls it itself once its own fields are
	// ready.
	if (getClass() == PjOnhPreproc.class) {
	    init();
	}
    }

    @Override
    public void init() {
	super.init();
    }

    @Override
    public void start() {
	// An applet-style "model" parameter, if present, replaces the file name relative to the code
	// base before the loader reads it.
	PvViewerIf viewer = getViewer();
	if (viewer != null) {
	    String model = viewer.getParameter("model");
	    if (model != null) {
		m_fileName = PsConfig.getCodeBase() + model;
	    }
	}
	m_import.load(m_fileName);
	// The loaded geometry is set on the project before super.start so it is present when the
	// project starts.
	PgGeometryIf geom = (PgGeometryIf) m_import.getGeometry();
	setGeometry(geom);
	super.start();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
	// Only events from the loader are handled, and getConfirm selects one of three branches: 2
	// adds one element set, 1 only refits the display, 0 loads a numbered file sequence.
	if (event.getSource() == m_import) {
	    PsDebug.notify("(m_import): called");
	    if (m_import.getConfirm() == 2) {
		if (m_import.getGeometry() instanceof PgElementSet) {
		    addGeometry(m_import.getGeometry());
		    fitDisplays();
		}
	    } else if (m_import.getConfirm() == 1) {
		fitDisplays();
	    } else if (m_import.getConfirm() == 0) {
		// Loads iteration files
		Vector<PgElementSet> geomVector = new Vector<PgElementSet>();

		// The first file is cloned and registered through the override; if the superclass rejects
		// it, nothing else is loaded.
		PgElementSet m_anElemSet = (PgElementSet) m_import.getGeometry().clone();
		if (!addGeometry(m_anElemSet)) {
		    return;
		}
		geomVector.add(m_anElemSet);

		// The name must contain exactly one underscore and a dot after it, as in scan_3.obj, which
		// gives prefix "scan", start index 3 and extension "obj". The split runs over the whole
		// path, so any other underscore in it ends the load here.
		String file = m_import.getFileName();
		String[] split = file.split("_");
		if (split.length != 2) {
		    return;
		}
		String[] tmp = split[1].split("\\.");
		if (tmp.length < 2) {
		    return;
		}
		try {
		    m_NO_Geom = Integer.parseInt(tmp[0].toString());
		} catch (NumberFormatException e) {
		    return;
		}
		// Loading continues from the next index, scan_4.obj in the example, and stops before index
		// 450.
		m_NO_Geom++;

		int maxNumGeom = 450;

		long startTime = new Date().getTime();
		m_numGeom = 0;

		while (m_NO_Geom < maxNumGeom) {

		    m_import.setFileName(split[0] + "_" + m_NO_Geom + "." + tmp[1]);
		    // A missing or unreadable index is skipped, so gaps in the numbering are tolerated; a
		    // load that succeeds but yields no geometry ends the loop.
		    if (!m_import.load((String) (split[0] + "_" + m_NO_Geom + "." + tmp[1]))) {
			m_NO_Geom++;
			continue;
		    }

		    if (m_import.getGeometry() == null) {
			break;
		    }

		    PgElementSet anElemSet = (PgElementSet) m_import.getGeometry().clone();

		    geomVector.add(anElemSet);
		    System.out
			    .println(" Loaded another geometry = " + anElemSet.getName() + " to dynamic list.");

		    long currentTime = new Date().getTime();

		    System.out.println("       ... took " + (currentTime - startTime) / 1000 + " seconds");

		    startTime = currentTime;

		    m_NO_Geom++;
		    m_numGeom++;
		}
		int num = geomVector.size();
		System.out.println("       ...num dynamic " + num);

		// The list is rebuilt in load order with the first file at index 0, and the superclass is
		// called directly so the override does not append a second time.
		m_allGeometries = new ArrayList<PgElementSet>(num);
		for (int i = 0; i < num; i++) {
		    m_allGeometries.add(i, geomVector.elementAt(i));
		    super.addGeometry(m_allGeometries.get(i));
		    System.out.println(" Saved another geometry = " + m_allGeometries.get(i).getName()
			    + " to static list.");
		    long currentTime = new Date().getTime();
		    System.out
			    .println("       ... save took  " + (currentTime - startTime) / 1000 + " seconds");
		    startTime = currentTime;
		}

		// Adds one for the first file, which m_numGeom does not count.
		System.out.println(" No of Geometry  : " + (m_numGeom + 1));

		fitDisplays();
		return;
	    }
	}
    }

    @Override
    public boolean addGeometry(PgGeometryIf g) {
	if (!(g instanceof PgElementSet)) {
	    return super.addGeometry(g);
	}
	PgElementSet aGeometry = (PgElementSet) g;
	aGeometry.update(aGeometry);
	m_allGeometries.add(aGeometry);
	System.out.println(" Loaded another geometry = " + aGeometry.getName());
	fitDisplays();

	return super.addGeometry(aGeometry);
    }

    /**
     * Edge length of the cubic cells used by registrationop's nearest-vertex search.
     */
    double m_grid3d = 0;
    /**
     * For each vertex of the geometry being registered, the index of its nearest reference vertex.
     */
    PiVector m_correspondence;
    /**
     * One 3-vector per vertex, accumulated by diffOp.
     */
    PdVector[] m_vertCoeff;
    PdMatrix m_covMatVec; // to store covarience matrix

    /**
     * Rigidly registers every geometry to allGeometries.get(0) by repeated closest-point matching
     * and an SVD rotation fit. It then averages matched vertices into a mean shape and returns
     * each geometry's mean match distance, with entry 0 left at 0 for the reference. The list must
     * be m_allGeometries itself, because the mean-shape step reads vertices from that field.
     */
    private PdVector registrationop(List<PgElementSet> allGeometries) {
	int noGeom = allGeometries.size();
	PdVector arr_xmin = new PdVector(noGeom);
	PdVector arr_xmax = new PdVector(noGeom);
	PdVector arr_ymin = new PdVector(noGeom);
	PdVector arr_ymax = new PdVector(noGeom);
	PdVector arr_zmin = new PdVector(noGeom);
	PdVector arr_zmax = new PdVector(noGeom);

	// get bounds
	for (int i = 0; i < noGeom; i++) {
	    PdVector[] box = allGeometries.get(i).getBounds();
	    arr_xmin.m_data[i] = box[0].m_data[0];
	    arr_xmax.m_data[i] = box[1].m_data[0];
	    arr_ymin.m_data[i] = box[0].m_data[1];
	    arr_ymax.m_data[i] = box[1].m_data[1];
	    arr_zmin.m_data[i] = box[0].m_data[2];
	    arr_zmax.m_data[i] = box[1].m_data[2];

	}

	/*
	 * The common bounding box is divided into a grid of boxes. The vertices
	 * of the reference geometry are sorted into these boxes, and for each
	 * vertex of the other geometries the boxes in a window around its own
	 * box are searched for the closest reference vertex.
	 */
	int index_min = arr_xmin.indexOfMin();
	double xmin = arr_xmin.m_data[index_min];
	int index_xmax = arr_xmax.indexOfMax();
	double xmax = arr_xmax.m_data[index_xmax];

	int index_ymin = arr_ymin.indexOfMin();
	double ymin = arr_ymin.m_data[index_ymin];
	int index_ymax = arr_ymax.indexOfMax();
	double ymax = arr_ymax.m_data[index_ymax];

	int index_zmin = arr_zmin.indexOfMin();
	double zmin = arr_zmin.m_data[index_zmin];
	int index_zmax = arr_zmax.indexOfMax();
	double zmax = arr_zmax.m_data[index_zmax];

	// define a box with some grid that span the each vertex
	// given its co-ordinate say v=(a,b,c), it will be
	// v1: [a/grid], [b/grid], [c/grid]

	m_grid3d = 0.05;
	int xline = (int) ((xmax - xmin) / m_grid3d + 1);
	int yline = (int) ((ymax - ymin) / m_grid3d + 1);
	int zline = (int) ((zmax - zmin) / m_grid3d + 1);

	// Define boxes for high resolution mesh
	PuAVLTree tree_Hr = new PuAVLTree(new boxComparator());
	PgElementSet refGeom = allGeometries.get(0);
	System.out.println("Reference geoemtery: " + refGeom.getName());

	int HR_Vert = refGeom.getNumVertices();
	// One slot per non-reference geometry for every reference vertex, reset to -1 below.
	m_corrMeanShape = PiVector.realloc(null, HR_Vert, noGeom - 1);

	for (int i = 0; i < HR_Vert; i++) {
	    m_corrMeanShape[i].setConstant(-1);

	    double x1 = refGeom.getVertex(i).m_data[0];

	    // taking the integer part
	    int xIndex_Hr = (int) ((x1 - xmin) / m_grid3d);
	    double y1 = refGeom.getVertex(i).m_data[1];
	    int yIndex_Hr = (int) ((y1 - ymin) / m_grid3d);
	    double z1 = refGeom.getVertex(i).m_data[2];
	    int zIndex_Hr = (int) ((z1 - zmin) / m_grid3d);

	    PjBox box_Hr = new PjBox(xIndex_Hr, yIndex_Hr, zIndex_Hr);
	    Object box_Hr2 = tree_Hr.findNode(box_Hr);

	    if (box_Hr2 == null) {
		tree_Hr.insert(box_Hr);
	    } else {
		box_Hr = (PjBox) box_Hr2;
	    }

	    box_Hr.addVertex(0, i);
	}
	/*
	 * Low Res Vertices
	 */

	int windowSize = 9;

	// iterate for each geometry to get closest vertex in high
	// resolution for each low resolution
	// geometry 0 will be reference geometry

	PdVector errorGeom = new PdVector(noGeom);
	// Geometry 0 is the fixed reference; each other geometry is moved onto it in place.
	for (int g = 1; g < noGeom; g++) {
	    PgElementSet pivotGeom = allGeometries.get(g);
	    long stTime = System.currentTimeMillis();
	    System.out.println("Registering the geomtery: " + pivotGeom.getName());
	    int vertPivot = pivotGeom.getNumVertices();
	    double l2err = 0;
	    int noIter = m_iteration.getValue();
	    PdVector test = null;

	    // Each pass matches vertices at their current, already moved positions and then applies a
	    // new rigid transform.
	    for (int iter = 0; iter < noIter; iter++) {
		// matching the vertices with refer
		m_correspondence = new PiVector(vertPivot);
		// Clearing this geometry's column means only the last pass's matches survive into the mean
		// shape.
		for (int k = 0; k < HR_Vert; k++) {
		    m_corrMeanShape[k].m_data[g - 1] = -1;
		}
		// break the pivotGeom into small box

		for (int j = 0; j < vertPivot; j++) {
		    double x2 = pivotGeom.getVertex(j).m_data[0];
		    // Cells are computed against the same origin as the reference tree. Indices that leave
		    // the grid after a transform simply find no box in the tree.
		    int xIndex = (int) ((x2 - xmin) / m_grid3d);
		    double y2 = pivotGeom.getVertex(j).m_data[1];
		    int yIndex = (int) ((y2 - ymin) / m_grid3d);
		    double z2 = pivotGeom.getVertex(j).m_data[2];
		    int zIndex = (int) ((z2 - zmin) / m_grid3d);

		    double locvAR = Double.MAX_VALUE;
		    int locVert = -1;

		    for (int i = xIndex - windowSize; i <= xIndex + windowSize; i++) {
			if (i < 0 && i >= xline) {
			    continue;
			}
			for (int m = yIndex - windowSize; m <= yIndex + windowSize; m++) {
			    if (m < 0 && m >= yline) {
				continue;
			    }
			    for (int n = zIndex - windowSize; n <= zIndex + windowSize; n++) {
				if (n < 0 && n >= zline) {
				    continue;
				}

				PjBox box = new PjBox(i, m, n);
				Object box2 = tree_Hr.findNode(box);

				if (box2 != null) {
				    box = (PjBox) box2;
				    PiVector vertPoint = box.m_vertIndex;
				    int noPoint = vertPoint.getSize();

				    for (int p = 0; p < noPoint; p++) {
					double distance = pivotGeom.getVertex(j)
						.dist(refGeom.getVertex(vertPoint.m_data[p]));
					if (distance < locvAR) {
					    locvAR = distance;
					    locVert = vertPoint.m_data[p];
					}
				    }

				}
			    }
			}
		    }

		    // When no occupied cell lies in the window, a brute-force scan over all reference
		    // vertices still supplies a match.
		    if (locVert == -1) {
			System.out.println("box is zero for vertex" + j);
			for (int p = 0; p < HR_Vert; p++) {
			    double distance = pivotGeom.getVertex(j).dist(refGeom.getVertex(p));
			    if (distance < locvAR) {
				locvAR = distance;
				locVert = p;
			    }
			}
		    }
		    m_correspondence.setEntry(j, locVert);
		    // When several pivot vertices pick the same reference vertex, the last one in index
		    // order is recorded.
		    m_corrMeanShape[locVert].m_data[g - 1] = j;
		}

		// update pivotGeom by matching its closest point refGeom
		PdVector pivotGeomCenter = pivotGeom.getCenterOfGravity();
		PdVector[] pivotVertices = pivotGeom.getVertices();
		PdVector x_min = new PdVector(vertPivot);
		PdVector y_min = new PdVector(vertPivot);
		PdVector z_min = new PdVector(vertPivot);
		test = new PdVector(vertPivot);
		for (int i = 0; i < vertPivot; i++) {
		    x_min.m_data[i] = refGeom.getVertex(m_correspondence.getEntry(i)).m_data[0];
		    y_min.m_data[i] = refGeom.getVertex(m_correspondence.getEntry(i)).m_data[1];
		    z_min.m_data[i] = refGeom.getVertex(m_correspondence.getEntry(i)).m_data[2];
		    test.m_data[i] = refGeom.getVertex(m_correspondence.getEntry(i)).dist(pivotGeom.getVertex(i));
		}

		// Mean closest-point distance measured before this pass's transform is applied.
		double locErr = test.average();

		// get the center of gravity of both the geometries i.e
		// refGeom and pivotGeom
		double cent_x_min = x_min.average();
		double cent_y_min = y_min.average();
		double cent_z_min = z_min.average();

		// pivot set of vertices s set Y
		PdMatrix X_mat = new PdMatrix(3, vertPivot);
		for (int j = 0; j < vertPivot; j++) {
		    X_mat.m_data[0][j] = x_min.m_data[j] - cent_x_min;
		    X_mat.m_data[1][j] = y_min.m_data[j] - cent_y_min;
		    X_mat.m_data[2][j] = z_min.m_data[j] - cent_z_min;
		}

		PdMatrix Y_mat = new PdMatrix(3, vertPivot);
		for (int k = 0; k < vertPivot; k++) {

		    Y_mat.m_data[0][k] = pivotVertices[k].m_data[0] - pivotGeomCenter.m_data[0];
		    Y_mat.m_data[1][k] = pivotVertices[k].m_data[1] - pivotGeomCenter.m_data[1];
		    Y_mat.m_data[2][k] = pivotVertices[k].m_data[2] - pivotGeomCenter.m_data[2];
		}

		// X_mat * Y_mat^T
		PdMatrix Yt = new PdMatrix(vertPivot, 3);
		Yt.transpose(Y_mat);

		PdMatrix S_loc = new PdMatrix(3);
		S_loc.mult(X_mat, Yt);
		double[][] S = new double[3][3];

		for (int ij = 0; ij < 3; ij++) {
		    for (int jk = 0; jk < 3; jk++) {
			S[ij][jk] = S_loc.m_data[ij][jk];
		    }
		}

		/*
		 * Higher level function to perfrm SVD
		 */
		String jobu = "A"; // pass 'A' for all columns of U
		String jobvt = "A"; // pass 'A','O', or 'S'

		double[] s1 = new double[3];

		double[][] U = new double[3][3];
		double[][] Vt = new double[3][3];

		// 15 meets LAPACK's minimum DGESVD workspace for a 3 × 3 input, max(3·3 + 3, 5·3).
		int Lwork = 15; // workspace size, see the gesvd documentation
		double[] work = new double[Lwork];
		intW info = new intW(0);

		// Factors S = U diag(s1) Vt; only U and Vt are used afterwards.
		DGESVD.DGESVD(jobu, jobvt, 3, 3, S, s1, U, Vt, work, Lwork, info);

		/*
		 * Solve for R-Rotation, us solve T- translation, so that we
		 * canapply it directly on the geometry. R belongs to Orthogonal
		 * rotation matrix
		 */

		PdMatrix Ut = new PdMatrix(3);
		// Ut and V are the transposes of LAPACK's U and Vt.
		for (int ij = 0; ij < 3; ij++) {
		    for (int jk = 0; jk < 3; jk++) {
			Ut.m_data[jk][ij] = U[ij][jk];
		    }
		}

		PdMatrix V = new PdMatrix(3);

		for (int ij = 0; ij < 3; ij++) {
		    for (int jk = 0; jk < 3; jk++) {
			V.m_data[jk][ij] = Vt[ij][jk];
		    }
		}
		// det(V Uᵀ) is +1 or -1. Placing it in the last diagonal entry flips the weakest singular
		// direction when the plain product would be a reflection, so R stays a proper rotation.
		PdMatrix S1 = new PdMatrix(3);
		S1.mult(V, Ut);
		double det = S1.det();

		double[][] R_in = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, det } };
		PdMatrix R_mat = new PdMatrix(R_in);
		PdMatrix mat_loc = new PdMatrix(3);
		mat_loc.mult(V, R_mat);

		// R = V D Uᵀ, transposed to U D Vᵀ, which is the rotation taking the centred pivot points
		// onto the centred matched reference points for S = U Σ Vᵀ.
		PdMatrix R = new PdMatrix(3);
		R.mult(mat_loc, Ut);
		R.transpose();

		PdMatrix P_cent_mat = new PdMatrix(3, 1);
		P_cent_mat.m_data[0][0] = pivotGeomCenter.m_data[0];
		P_cent_mat.m_data[1][0] = pivotGeomCenter.m_data[1];
		P_cent_mat.m_data[2][0] = pivotGeomCenter.m_data[2];

		PdMatrix cent_xmin_mat = new PdMatrix(3, 1);
		cent_xmin_mat.m_data[0][0] = cent_x_min;
		cent_xmin_mat.m_data[1][0] = cent_y_min;
		cent_xmin_mat.m_data[2][0] = cent_z_min;

		PdMatrix loc_mat = new PdMatrix(3);
		loc_mat.mult(R, P_cent_mat);

		// T = reference match centroid − R · pivot centroid, so each vertex maps as v → R v + T.
		PdVector T = new PdVector(3);
		for (int i = 0; i < 3; i++) {
		    T.m_data[i] = cent_xmin_mat.m_data[i][0] - loc_mat.m_data[i][0];

		}

		// applying rotation and translation to geometry
		for (int j = 0; j < vertPivot; j++) {
		    // leftMultMatrix(M) : this = M * this
		    pivotGeom.getVertex(j).leftMultMatrix(R);
		    pivotGeom.getVertex(j).add(T);
		}
		pivotGeom.update(pivotGeom);
		// After the last pass this holds the error measured before the final transform.
		l2err = locErr;

	    }
	    long etTime = System.currentTimeMillis();
	    System.out.println("Registaion time: " + (etTime - stTime) / 1000 + " secs" + " between "
		    + refGeom.getName() + " and " + pivotGeom.getName());
	    // The last pass's per-vertex match distances are attached to the pivot as a scalar field
	    // named after it.
	    vecFieldVisCons(pivotGeom, test, pivotGeom.getName());
	    errorGeom.m_data[g] = l2err;

	}
	// Mean shape on the reference connectivity: each reference vertex is averaged with every
	// vertex matched to it. count starts at 1 for the reference itself, so a vertex matched in two
	// of three other geometries is divided by 3.
	PgElementSet meanShape = (PgElementSet) refGeom.clone();
	double locVar = 0;
	PdVector std = new PdVector(HR_Vert);
	for (int i = 0; i < HR_Vert; i++) {
	    // calculate the mean per vertex
	    PdVector meanShapeVert = meanShape.getVertex(i);
	    int count = 1;
	    PdVector locStd = new PdVector(noGeom);
	    // Only z enters the spread. A geometry without a match repeats the reference z, so for
	    // reference z 1.0, one match at 1.2 and one miss, the samples are {1.0, 1.2, 1.0}.
	    locStd.m_data[0] = meanShapeVert.m_data[2];
	    locVar = locStd.m_data[0];
	    for (int j = 0; j < noGeom - 1; j++) {
		// j-1 as we have modified correspondance vector size from
		// 0 to noFiles. But actual files is from 1 to noFiles.
		int vertInd = m_corrMeanShape[i].m_data[j];
		if (vertInd != -1) {
		    PdVector locVert = m_allGeometries.get(j + 1).getVertex(vertInd);
		    locStd.m_data[j + 1] = locVert.m_data[2];
		    meanShapeVert.add(locVert);
		    count++;
		} else
		// use the value of the reference shape
		{
		    locStd.m_data[j + 1] = locVar;
		    System.out.println("Size of modified std vec: " + locStd.getSize());
		}
	    }
	    // Per-vertex standard deviation of those z samples, always over noGeom values.
	    std.m_data[i] = Math.sqrt(locStd.variance());

	    meanShapeVert.multScalar(1.0 / count);
	    meanShape.setVertex(i, meanShapeVert);
	}

	meanShape.setName("Mean Shape - " + noGeom);

	meanShape.makeElementNormals();

	vecFieldVisCons(meanShape, std, "SD");

	// Going through the override, the mean shape is also appended to m_allGeometries after the
	// input geometries.
	addGeometry(meanShape);

	return errorGeom;

    }

    /**
     * Accumulates, for each vertex, a cotangent-weighted sum over its incident interior edges. The
     * geometry is triangulated and given element normals first. The result lands in m_vertCoeff,
     * which is cleared to zero before the sums.
     */
    public void diffOp(PgElementSet geom) {
	PgElementSet.triangulate(geom);
	geom.makeElementNormals();
	int noVert = geom.getNumVertices();

	// check if the vertex coefficients are allocated?
	m_vertCoeff = PdVector.realloc(null, noVert, 3);
	if (m_vertCoeff == null || m_vertCoeff.length < noVert) {
	    m_vertCoeff = PdVector.realloc(null, noVert, 3);
	} else {
	    for (int i = 0; i < noVert; i++) {
		m_vertCoeff[i].setConstant(0);
	    }
	}

	int noEle = geom.getNumElements();
	PiVector[] element = geom.getElements();
	PiVector[] neigh = geom.getNeighbours();
	PdVector[] vert = geom.getVertices();
	int dim = geom.getDimOfVertices();
	PdVector he = new PdVector(dim);
	double cot[] = new double[3];
	double cotNei[] = new double[3];

	for (int i = 0; i < noEle; i++) {
	    PiVector elem = element[i];
	    // cotangents of the angles of the element
	    PuVectorGeom.ctg(cot, vert[elem.m_data[0]], vert[elem.m_data[1]], vert[elem.m_data[2]]);
	    for (int j = 0; j < 3; j++) {
		// visit each interior edge only from the element with the
		// smaller index
		if (neigh[i].m_data[j] < i) {
		    // A negative entry marks a boundary edge and is skipped as well, so only interior
		    // edges contribute, each once.
		    continue;
		}

		PiVector elemNei = element[neigh[i].m_data[j]];
		PuVectorGeom.ctg(cotNei, vert[elemNei.m_data[0]], vert[elemNei.m_data[1]], vert[elemNei.m_data[2]]);
		// Local index in the neighbour of the vertex opposite the shared edge, so an, bn and cn
		// mirror a, b and c across that edge.
		int oppVert = geom.getOppVertexLocInd(i, j);

		int a = elem.m_data[j];
		int b = elem.m_data[(j + 1) % 3];
		int c = elem.m_data[(j + 2) % 3];

		int an = elemNei.m_data[oppVert];
		int bn = elemNei.m_data[(oppVert + 1) % 3];
		int cn = elemNei.m_data[(oppVert + 2) % 3];

		for (int k = 0; k < dim; k++) {
		    // he is half the cotangent-weighted sum of the edge vectors leaving the two opposite
		    // vertices, using both triangles that share edge b–c.
		    he.m_data[k] = 0.5 * (cot[(j + 1) % 3] * (vert[c].m_data[k] - vert[a].m_data[k])
			    + cot[(j + 2) % 3] * (vert[b].m_data[k] - vert[a].m_data[k])
			    + cotNei[(oppVert + 1) % 3] * (vert[cn].m_data[k] - vert[an].m_data[k])
			    + cotNei[(oppVert + 2) % 3] * (vert[bn].m_data[k] - vert[an].m_data[k]));

		}

		// The edge opposite local vertex j joins b and c, and both endpoints receive the same
		// contribution.
		m_vertCoeff[b].sub(he);
		m_vertCoeff[c].sub(he);
	    }

	}

    }
    /*
     * Local anisotropic normal variation
     */

    PdMatrix m_avgCovariance = new PdMatrix(3, 3);
    /**
     * Breadth-first queue rebuilt by each region-growing call.
     */
    PuQueue m_queue;
    /**
     * Element marks for avgCovElemAniso: an element counts as visited when its mark equals the
     * current start element.
     */
    int[] m_elemStatus;

    /**
     * Per ILM element, the sum of the two smaller eigenvalues of the averaged normal covariance.
     */
    PdVector m_featureNVT;

    /**
     * Per element of geometry 0, circumradius divided by shortest edge.
     */
    PdVector m_qualityFactor; // circumcircle radius/min edge length

    // Outer product vec * vec^T, stored in m_covMatVec
    public void coVar(PdVector vec) {
	// m_covMatVec is a shared buffer: each call overwrites it, so callers must use or scale the
	// result before the next call.
	int size = vec.getSize();

	if (m_covMatVec == null) {
	    m_covMatVec = new PdMatrix(size, size);
	}
	if (m_covMatVec.getNumCols() != size || m_covMatVec.getNumRows() != size) {
	    m_covMatVec.setSize(size);
	}
	for (int k = 0; k < size; k++) {
	    for (int m = 0; m < size; m++) {
		m_covMatVec.m_data[k][m] = vec.m_data[k] * vec.m_data[m];
	    }
	}
    }

    /**
     * Area-weighted average of nᵀn outer products of element normals over the elements reachable
     * from startElem through neighbours whose centroids lie within radius of the start centroid.
     * The result is left in m_avgCovariance. Marks are the start index, so the array needs no
     * reset between start elements; it is rebuilt only when noeILM changes.
     */
    public void avgCovElemAniso(PgElementSet geom, int startElem, double radius, int noeILM) {
	if (m_elemStatus == null || m_elemStatus.length != noeILM) {
	    m_elemStatus = new int[noeILM];

	    for (int i = 0; i < noeILM; i++) {
		m_elemStatus[i] = -1; // -1: not marked, otherwise the start element that marked it
	    }
	}

	m_queue = new PuQueue(100);
	m_queue.enqueue(startElem);
	m_elemStatus[startElem] = startElem;
	coVar(geom.getElementNormal(startElem)); // 3*3---> need to add then
					// avg at end

	if (m_avgCovariance == null) {
	    m_avgCovariance = PdMatrix.copyNew(m_covMatVec);
	} else {
	    m_avgCovariance.copy(m_covMatVec);
	}

	// Sized for three neighbours, so the geometry must be triangular.
	boolean[] elemInBall = new boolean[3];
	centroidElem(startElem, geom);
	// Copied because centroidElem overwrites m_centroid for every neighbour tested below.
	PdVector centroidCentre = PdVector.copyNew(m_centroid);
	double totArea = geom.getAreaOfElement(startElem);
	// The start element's own term, weighted by its area like every other term.
	m_avgCovariance.multScalar(totArea);

	while (!m_queue.isEmpty()) {
	    int elemInd = m_queue.extractFirst(); // primary element
	    PiVector neighElem = geom.getNeighbour(elemInd); // Neighbour of the
							     // elemInd
	    int nSize = neighElem.getSize();

	    for (int i = 0; i < nSize; i++) {
		int nInd = neighElem.m_data[i];
		if (nInd < 0)
		// Check the Boundary of the Element non existing element
		{
		    continue;
		}

		centroidElem(nInd, geom);
		elemInBall[i] = centroidCentre.sqrDist(m_centroid) < radius * radius;
		// The region only grows through elements inside the ball, so an element inside it but
		// reachable only through outside elements is not counted.
		if (elemInBall[i] && m_elemStatus[nInd] != startElem)
		// if not marked already
		{
		    coVar(geom.getElementNormal(nInd));
		    PdMatrix locMat = m_covMatVec;
		    double area = geom.getAreaOfElement(nInd);

		    // locMat is the shared buffer itself, scaled in place; coVar rewrites it on the next
		    // call.
		    locMat.multScalar(area);

		    totArea += area;

		    m_avgCovariance.add(locMat);

		    m_queue.enqueue(nInd);
		    m_elemStatus[nInd] = startElem;

		}
	    }
	}
	// For areas 1 and 3 with outer products N1 and N2 the result is (N1 + 3·N2) / 4.
	m_avgCovariance.multScalar(1.0 / totArea);
    }

    /**
     * Needs m_noe and m_elemNeigh already cached for this geometry by rofiDenoising. The ball
     * radius is three times the mean distance between neighbouring element centroids.
     */
    public void fairnessEnergy(PgElementSet geom) {
	avgDistFace(geom); //m_avgDistFacet
	double radius = m_avgDistFacet.average();
	System.out.println(" average distance facet after smoothing : " + radius);

	m_featureNVT = new PdVector(m_noe);
	for (int i = 0; i < m_noe; i++) {
	    avgCovElemAniso(geom, i, 3 * radius, m_noe);
	    // diagonizing the matrix and get the eigen values per vertex

	    PdVector[] eigVector = PdVector.realloc(null, 3, 3); // create
								 // space for 3*3
								 // matrix
	    PdVector eigValperVert = new PdVector(3);
	    PnJacobi.computeEigenvectors(m_avgCovariance, 3, eigValperVert, eigVector);
	    // Eigenvalue sum minus the largest eigenvalue. For a flat patch every normal is equal, the
	    // covariance is n nᵀ with eigenvalues 1, 0, 0, and the value is 0; it grows where normals
	    // vary.
	    m_featureNVT.m_data[i] = eigValperVert.sum() - eigValperVert.max();
	}
    }

    /**
     * Computes the circumradius-to-shortest-edge ratio of every triangle of geometry 0 and prints
     * its average.
     */
    public void circumCentre() {
	PgElementSet geom = m_allGeometries.get(0);
	int noe = geom.getNumElements();

	PdVector[] circumCentre = PdVector.realloc(null, noe, 3);

	PiVector[] elements = geom.getElements();
	PdVector[] vertices = geom.getVertices();
	m_qualityFactor = new PdVector(noe);

	for (int i = 0; i < noe; i++) {
	    int a = elements[i].m_data[0];
	    int b = elements[i].m_data[1];
	    int c = elements[i].m_data[2];

	    PdVector ab = PdVector.subNew(vertices[b], vertices[a]);
	    PdVector ac = PdVector.subNew(vertices[c], vertices[a]);

	    PdVector abXac = PdVector.crossNew(ab, ac);
	    // With a at the origin the circumcentre is ((ab×ac)×ab·|ac|² + ac×(ab×ac)·|ab|²) /
	    // (2|ab×ac|²), so its length is the circumradius.
	    PdVector abXacXab = PdVector.crossNew(abXac, ab);
	    PdVector acXabXac = PdVector.crossNew(ac, abXac);

	    abXacXab.multScalar(ac.sqrLength());
	    acXabXac.multScalar(ab.sqrLength());

	    PdVector loc = PdVector.addNew(abXacXab, acXabXac);

	    // Degenerate triangles are skipped and keep factor 0, which still counts in the average.
	    if (abXac.sqrLength() < 1.e-16) {
		continue;
	    }

	    loc.multScalar(1.0 / (2 * abXac.sqrLength()));
	    circumCentre[i] = loc;

	    PdVector bc = PdVector.subNew(vertices[c], vertices[b]);
	    PdVector length = new PdVector(3);
	    length.m_data[0] = ab.length();
	    length.m_data[1] = ac.length();
	    length.m_data[2] = bc.length();

	    length.sort();
	    if (length.m_data[0] < 1.e-16) {
		continue;
	    }

	    // Sorted ascending, so index 0 is the shortest edge. An equilateral triangle of side 1
	    // gives 1/√3 ≈ 0.577.
	    m_qualityFactor.m_data[i] = circumCentre[i].length() / length.m_data[0];

	}
	double a = m_qualityFactor.average();
	System.out.println(" Average Quality index for geometry" + a);
    }

    /**
     * Resamples geometry 0 onto a fixed 316 × 345 grid over its x-y bounds. Each vertex spreads
     * its z to the 3 × 3 nearest grid nodes with Gaussian weights, and each node's sum is then
     * divided by its weight total.
     */
    public void supRes() {

	PdVector[] box = m_allGeometries.get(0).getBounds();
	double xmin = box[0].m_data[0];
	double xmax = box[1].m_data[0];

	double ymin = box[0].m_data[1];
	double ymax = box[1].m_data[1];

	int xline = 316;
	int yline = 345;
	m_refGrid.computePlane(xline, yline, xmin, ymin, xmax, ymax);
	m_refGrid.setName("regularGrid");
	// Vertices are indexed l + k·yline, so vertex yline is the next node along x and this distance
	// is the x spacing.
	double gridX = m_refGrid.getVertex(0).dist(m_refGrid.getVertex(yline));

	int ref_vert = m_refGrid.getNumVertices();

	PdVector[] ClosestDist = PdVector.realloc(null, ref_vert);
	PdVector refWeight = new PdVector(ref_vert);
	// taking one geom for time being
	int Geom_vert = m_allGeometries.get(0).getNumVertices();

	// project the points of super resolution geometry to the regular grid,
	// these points will be the o/p
	for (int j = 0; j < Geom_vert; j++) {
	    double x2 = m_allGeometries.get(0).getVertex(j).m_data[0];
	    // Adding half a cell before truncating rounds to the nearest grid line.
	    int xIndex = (int) ((x2 - xmin + (gridX / 2)) / gridX);
	    double y2 = m_allGeometries.get(0).getVertex(j).m_data[1];
	    int yIndex = (int) ((y2 - ymin + (gridX / 2)) / gridX);

	    for (int k = xIndex - 1; k <= xIndex + 1; k++) {
		for (int l = yIndex - 1; l <= yIndex + 1; l++) {
		    // Indices before the first or past the last grid line are skipped.
		    if (k < 0 || k >= xline || l < 0 || l >= yline) {
			continue;
		    }

		    int index = l + k * yline;
		    double d = Math.pow(m_refGrid.getVertex(index).m_data[0] - x2, 2)
			    + ((Math.pow(m_refGrid.getVertex(index).m_data[1] - y2, 2)));
		    double sigma = Math.pow(gridX, 2);
		    // sigma is the squared spacing, so a node one spacing away gets weight exp(−0.5) ≈
		    // 0.61.
		    double weight = Math.exp(-d / (2 * sigma));

		    // applying weights
		    double weigh_dist = m_allGeometries.get(0).getVertex(j).m_data[2] * weight;
		    m_refGrid.getVertex(index).m_data[2] = m_refGrid.getVertex(index).m_data[2] + weigh_dist;
		    refWeight.m_data[index] = refWeight.m_data[index] + weight;

		    ClosestDist[index].addEntry(m_allGeometries.get(0).getVertex(j).m_data[2]); // variance
												// to
												// each
		    // cell
		}

	    }
	}

	for (int m = 0; m < ref_vert; m++) {
	    // Nodes that received no weight keep the z that computePlane gave them.
	    if (refWeight.m_data[m] != 0) {
		m_refGrid.getVertex(m).m_data[2] = m_refGrid.getVertex(m).m_data[2] / refWeight.m_data[m];
	    }
	}

	m_refGrid.update(m_refGrid);
	// Also appended to m_allGeometries through the override.
	addGeometry(m_refGrid);
	fitDisplays();

	System.out.println("Number of Vertices in Ref Grid  : " + m_refGrid.getNumVertices() + "SR "
		+ m_allGeometries.get(0).getNumVertices());
    }

    /**
     * Averages the heights of all m_numGeom + 1 sequence geometries on a regular grid covering
     * only the x-y region common to all of them. Nodes with no samples are removed. A second grid
     * holds the per-node standard deviation of the samples.
     */
    public void meanShape() {

	PdVector arr_xmin;
	PdVector arr_xmax;
	arr_xmin = new PdVector(m_numGeom + 1);
	arr_xmax = new PdVector(m_numGeom + 1);

	PdVector arr_ymin;
	PdVector arr_ymax; // bounding box for co-ordinate axes of geometry

	arr_ymin = new PdVector(m_numGeom + 1);
	arr_ymax = new PdVector(m_numGeom + 1);

	// prealignment

	for (int j = 0; j < m_numGeom + 1; j++) {

	    int nov = m_allGeometries.get(j).getNumVertices();
	    PdVector zCo = new PdVector(nov);
	    for (int i = 0; i < nov; i++) {
		zCo.m_data[i] = m_allGeometries.get(j).getVertex(i).m_data[2];
	    }
	    // translate geometry
	    int minInd = zCo.indexOfMin();
	    double mx = m_allGeometries.get(j).getVertex(minInd).m_data[0];
	    double my = m_allGeometries.get(j).getVertex(minInd).m_data[1];

	    for (int i = 0; i < nov; i++) {
		m_allGeometries.get(j).getVertex(i).m_data[0] = m_allGeometries.get(j).getVertex(i).m_data[0] - mx;
		m_allGeometries.get(j).getVertex(i).m_data[1] = m_allGeometries.get(j).getVertex(i).m_data[1] - my;

	    }
	    m_allGeometries.get(j).update(m_allGeometries.get(j));

	}

	for (int i = 0; i < (m_numGeom + 1); i++) {
	    // get bounds
	    PdVector[] box = m_allGeometries.get(i).getBounds();
	    arr_xmin.m_data[i] = box[0].m_data[0];
	    arr_xmax.m_data[i] = box[1].m_data[0];

	    arr_ymin.m_data[i] = box[0].m_data[1];
	    arr_ymax.m_data[i] = box[1].m_data[1];

	}
	// Taking the largest minimum and the smallest maximum gives the intersection of the boxes, not
	// their union.
	int index_min = arr_xmin.indexOfMax();
	System.out.println("Index of min x: " + index_min);
	double xmin = arr_xmin.m_data[index_min];
	int index_xmax = arr_xmax.indexOfMin();
	System.out.println("Index of max x: " + index_xmax);
	double xmax = arr_xmax.m_data[index_xmax];

	int index_ymin = arr_ymin.indexOfMax();
	System.out.println("Index of min y: " + index_ymin);
	double ymin = arr_ymin.m_data[index_ymin];
	int index_ymax = arr_ymax.indexOfMin();
	System.out.println("Index of max y: " + index_ymax);
	double ymax = arr_ymax.m_data[index_ymax];

	double edgeX = 0.122456;
	double edgeY = 0.011480;

	// A width of 2.0 gives (int)(2.0 / 0.122456 + 1) = 17 lines, and computePlane's far corner is
	// snapped to exactly (xline − 1) spacings.
	int xline = (int) ((xmax - (xmin)) / edgeX + 1);
	int yline = (int) ((ymax - (ymin)) / edgeY + 1);
	m_refGrid.computePlane(xline, yline, xmin, ymin, xmin + (xline - 1) * (edgeX), ymin + (yline - 1) * (edgeY));
	int ref_vert = m_refGrid.getNumVertices();
	PdVector[] CorrPoint = PdVector.realloc(null, ref_vert);

	double sigmax = 1 * edgeX * edgeX;
	double sigmay = 1 * edgeY * edgeY;

	PdVector refWeight = new PdVector(ref_vert);

	// taking optic nerve points as correspondence of all geometries
	// computePlane makes no grid of fewer than 2 lines, so nothing is sampled then.
	for (int i = 0; xline > 1 && yline > 1 && i < (m_numGeom + 1); i++) {
	    // loop to check if points can become part of regular grid and have
	    // correspondance

	    int Geom_vert = m_allGeometries.get(i).getNumVertices();
	    for (int j = 0; j < Geom_vert; j++) {
		double x2 = m_allGeometries.get(i).getVertex(j).m_data[0];
		int xIndex = (int) ((x2 - xmin + (edgeX / 2)) / edgeX);
		double y2 = m_allGeometries.get(i).getVertex(j).m_data[1];

		int yIndex = (int) ((y2 - ymin + (edgeY / 2)) / edgeY);

		double sigmax1 = 3;
		double sigmay1 = 3;

		// The loop bounds reuse the sigma names as a half-width of 3 cells, so each vertex reaches
		// a 7 × 7 block of nodes, all with weight 1.
		for (int k = xIndex - (int) sigmax1; k <= xIndex + (int) sigmax1; k++) {
		    for (int l = yIndex - (int) sigmay1; l <= yIndex + (int) sigmay1; l++) {
			if (k < 0 || k >= xline || l < 0 || l >= yline) {
			    continue;
			}
			double weight = 1;
			int index = l + k * yline;

			double weigh_dist = m_allGeometries.get(i).getVertex(j).m_data[2] * weight;
			m_refGrid.getVertex(index).m_data[2] = m_refGrid.getVertex(index).m_data[2] + weigh_dist;
			refWeight.m_data[index] = refWeight.m_data[index] + weight;

			CorrPoint[index].addEntry(m_allGeometries.get(i).getVertex(j).m_data[2]);
		    }
		}
	    }
	}

	for (int m = 0; m < ref_vert; m++) {
	    // Tag 2 marks nodes with no samples for removeMarkedVertices below.
	    if (refWeight.m_data[m] == 0) {
		// grid points without contributions are marked for removal
		m_refGrid.setTagVertex(m, 2);
	    } else {
		m_refGrid.getVertex(m).m_data[2] = m_refGrid.getVertex(m).m_data[2] / refWeight.m_data[m];
	    }

	}
	PgElementSet meanSD1 = (PgElementSet) m_refGrid.clone();

	for (int i = 0; i < ref_vert; i++) {
	    if (m_refGrid.hasTagVertex(i, 2)) {
		meanSD1.setTagVertex(i, 2);
	    } else {
		// Standard deviation of the raw z samples collected at that node.
		meanSD1.getVertex(i).m_data[2] = Math.sqrt(CorrPoint[i].variance());
	    }

	}

	m_refGrid.setName("Mean Shape");
	addGeometry(m_refGrid);
	m_refGrid.removeMarkedVertices();
	meanSD1.removeMarkedVertices();
	m_refGrid.update(m_refGrid);
	addGeometry(meanSD1);
	meanSD1.setName("Mean Shape 1 SD");
	meanSD1.update(meanSD1);
	addGeometry(meanSD1);

	fitDisplays();

	System.out.println("Number of Vertices in Ref Grid  : " + m_refGrid.getNumVertices() + "SR "
		+ m_allGeometries.get(0).getNumVertices());
    }

    /**
     * Returns the file's lines in order, or null after printing the exception if opening or
     * reading fails. The reader is closed either way.
     */
    public List<String> readFile(String filename) {
	List<String> records = new ArrayList<String>();
	try (BufferedReader reader = new BufferedReader(new FileReader(filename))) {
	    String line;
	    while ((line = reader.readLine()) != null) {
		records.add(line);
	    }
	    return records;
	} catch (Exception e) {
	    System.err.format("Exception occurred trying to read '%s'.", filename);
	    e.printStackTrace();
	    return null;
	}
    }

    double m_ellArea = 0;

    // computing centroid anywhere
    PdVector m_centroid;
    PdVector m_edgeDist;
    double m_avgEdgeLen;

    PgElementSet m_onhRPE;

    // to store corresponding RPE elements
    PiVector m_elemCorrILMRPE;

    /**
     * Reads comma-separated rows where row 0 holds x values, row 1 y values and row 2 z values, so
     * "1,2\n3,4\n5,6" gives points (1,3,5) and (2,4,6). The point count is the length of row 0,
     * and rows after the third are ignored.
     */
    public PgPointSet readBMO(String file, String name) {
	List<String> BMO = new ArrayList<String>();
	BMO = readFile(file);
	int sizeBMO = BMO.size();
	PdVector[] BMOcordinates = PdVector.realloc(null, sizeBMO);

	for (int i = 0; i < sizeBMO; i++) {
	    String[] line = BMO.get(i).split(",");
	    int lenLine = line.length;

	    BMOcordinates[i] = new PdVector(lenLine);
	    for (int j = 0; j < lenLine; j++) {
		BMOcordinates[i].setEntry(j, Double.parseDouble(line[j]));
	    }
	}
	int novPoly = BMOcordinates[0].getSize();
	PgPointSet bmoPolygon = new PgPointSet();
	bmoPolygon.setNumVertices(novPoly);
	for (int i = 0; i < novPoly; i++) {
	    bmoPolygon.setVertex(i, BMOcordinates[0].m_data[i], BMOcordinates[1].m_data[i],
		    BMOcordinates[2].m_data[i]);
	}

	bmoPolygon.setName(name);
	bmoPolygon.update(bmoPolygon);

	return bmoPolygon;

    }

    // get the equidistant points for super resolution grid size
    public double gridSize() {

	int no_element2 = m_allGeometries.get(1).getNumElements();
	double Dist_Grid = 0.0;
	double Sum_Grid = 0.0;
	int Index_Grid = 0;

	for (int i = 0; i < no_element2; i++) {
	    int size = m_allGeometries.get(1).getElement(i).getSize();
	    PiVector elem = m_allGeometries.get(1).getElement(i);
	    PiVector neigh = m_allGeometries.get(1).getNeighbour(i);

	    for (int j = 0; j < size; j++) {
		// Boundary edges (entry -1) pass this test too; interior edges are counted once, from the
		// element with the larger index.
		if (neigh.m_data[j] < i) {
		    // length of the edge opposite to vertex j, measured in the
		    // x-y plane

		    int vert1 = elem.m_data[(j + 1) % size];
		    int vert2 = elem.m_data[(j + 2) % size];
		    double loc_var = Math.pow(m_allGeometries.get(1).getVertex(vert1).m_data[0]
			    - m_allGeometries.get(1).getVertex(vert2).m_data[0], 2)
			    + Math.pow(m_allGeometries.get(1).getVertex(vert1).m_data[1]
				    - m_allGeometries.get(1).getVertex(vert2).m_data[1], 2);
		    Dist_Grid = Math.sqrt(loc_var);

		    Index_Grid++;
		    Sum_Grid = Sum_Grid + Dist_Grid;

		}
	    }
	}

	double Grid_Size = Sum_Grid / Index_Grid;
	System.out.println("Grid size in Geometry : " + Grid_Size);

	return Grid_Size;

    }

    /**
     * Attaches one 3-vector per element, taken from vec, as a field named "Smooth Normals".
     */
    public void vecFieldVis(PgElementSet geom, PdVector[] vec) {
	int noe = geom.getNumElements();

	PgVectorField vf = new PgVectorField(3);
	vf.setBasedOn(1);
	geom.addVectorField(vf);
	vf.setName("Smooth Normals");
	vf.setGeometry(geom);
	vf.setNumVectors(noe);
	vf.setVectors(vec);
	geom.update(geom);
    }

    /**
     * Attaches one scalar per vertex from vec, which needs at least as many entries as the
     * geometry has vertices.
     */
    public void vecFieldVisCons(PgElementSet geom, PdVector vec, String name) {
	PgVectorField vf = new PgVectorField(1);
	int nov = geom.getNumVertices();

	vf.setBasedOn(0);
	geom.addVectorField(vf);
	vf.setName(name);
	vf.setGeometry(geom);
	vf.setNumVectors(nov);
	for (int k = 0; k < nov; k++) {
	    vf.setVector(k, vec.m_data[k]);
	}
	geom.update(geom);
    }

    /**
     * Compares each of the m_numGeom + 1 geometries with geometry 0 and plots each error as a
     * point (n, 1000·error) of a polygon.
     */
    public void L2Metric() {

	for (int j = 0; j < 1; j++) {
	    PgElementSet geomRef = m_allGeometries.get(j);
	    PgElementSet.triangulate((PgElementSet) (geomRef));
	    int noe = geomRef.getNumElements();
	    geomRef.makeElementNormals();
	    PgVertexStar s = new PgVertexStar();
	    PgPolygon planar = new PgPolygon(2);
	    planar.setNumVertices(m_numGeom + 1);
	    for (int n = 0; n < m_numGeom + 1; n++) {
		PgElementSet geomComp = m_allGeometries.get(n);
		PgElementSet.triangulate((PgElementSet) (geomComp));
		int nov = geomComp.getNumVertices();
		geomComp.makeElementNormals();

		PdVector l2Dist = new PdVector(nov);

		// Needed so makeVertexStar can start from an element that contains the vertex.
		PiVector elemPerVert = PgVertexStar.getElementPerVertex(geomComp);

		PdVector areaComp = new PdVector(nov);

		for (int i = 0; i < nov; i++) {

		    s.makeVertexStar(geomComp, i, elemPerVert.m_data[i]);
		    PiVector noeVect = s.getElement();
		    int sizenoe = noeVect.getSize();

		    double area = 0.0;
		    for (int k = 0; k < sizenoe; k++) {
			if (noeVect.m_data[k] != -1) {
			    area = area + geomComp.getAreaOfElement(noeVect.m_data[k]);
			}
		    }

		    areaComp.m_data[i] = area;
		    // The vertex's distance to the reference surface is weighted by the total area of its
		    // star.
		    l2Dist.m_data[i] = area * projectOntoElementSet(geomRef, geomComp.getVertex(i));
		}
		vecFieldVisCons(geomComp, l2Dist, "L2 Metric");
		// If every vertex had the same distance d, this gives d.
		double error = l2Dist.sum() / areaComp.sum();
		planar.setVertex(n, n, 1000 * error);
		System.out.println(" l2 Deviation per vertex between ref " + j + " and " + n + " is " + error);

		PdVector angDev = new PdVector(noe);
		for (int i = 0; i < noe; i++) {
		    // Normals are paired by element index, so each geometry must share the reference's
		    // element numbering and have at least noe elements.
		    angDev.m_data[i] = geomComp.getAreaOfElement(i)
			    * PdVector.angle(geomRef.getElementNormal(i), (geomComp.getElementNormal(i)));
		}

		System.out.println(" MSAE: " + (angDev.sum() / geomComp.getArea()) + " max: " + angDev.max()
			+ " index: " + angDev.indexOfAbsMax());
	    }
	    planar.update(planar);
	    String name = j + "-polygon";
	    planar.setName(name);
	    addGeometry(planar);
	    fitDisplays();

	}
    }

    // Distance of a point to the closest element of an element set
    public static double projectOntoElementSet(PgElementSet geom, PdVector point) {
	int numElements = geom.getNumElements();
	// Find the closest element.
	double minDist = Double.POSITIVE_INFINITY;
	PdBary cPos = new PdBary(3);
	PdVector p = new PdVector(3);

	for (int e = 0; e < numElements; e++) {
	    double dist = Math.abs(PuVectorGeom.distOfPointToPlane(point, geom.getVertex(geom.getElement(e).m_data[0]),
		    geom.getElementNormal(e)));
	    // The distance to an element's plane never exceeds the distance to the triangle, so
	    // elements whose plane is already farther than the best match are skipped without
	    // projecting.
	    if (dist >= minDist) {
		continue;
	    }

	    PwBary.projectOntoElement(geom, e, point, cPos);
	    // Inside the triangle, the plane distance is exact. Outside, the barycentric point is
	    // clamped to the triangle and the true Euclidean distance is measured.
	    if (!cPos.isInside()) {
		cPos.projectToInside();
		// Compute absolute distance.
		PdVector v0 = geom.getVertex(geom.getElement(e).m_data[0]);
		PdVector v1 = geom.getVertex(geom.getElement(e).m_data[1]);
		PdVector v2 = geom.getVertex(geom.getElement(e).m_data[2]);
		cPos.getVertex(p, v0, v1, v2);
		dist = p.dist(point);
	    }
	    if (dist < minDist) {
		minDist = dist;
	    }
	}
	// return minimum distance

	return minDist;
    }

    /**
     * Writes the average of the element's vertices into the shared m_centroid. Callers that need
     * it across another call copy it first, and volPrism reads it directly.
     */
    public void centroidElem(int elemIndex, PgElementSet geom) {
	if (m_centroid == null) {
	    m_centroid = new PdVector(3);
	}
	if (m_centroid.getSize() != 3) {
	    m_centroid.setSize(3);
	}
	m_centroid.setConstant(0);
	PiVector vertIndices = geom.getElement(elemIndex);
	int nov = vertIndices.getSize();
	for (int i = 0; i < nov; i++) {
	    m_centroid.add(geom.getVertex(vertIndices.m_data[i]));
	}
	m_centroid.multScalar(1.0 / nov);
    }

    /**
     * Triangulates geom, rebuilds neighbours and normals, and stores the lengths of the edges it
     * visits in m_edgeDist, then averages them.
     */
    public void avgEdgeLength(PgElementSet geom) {
	PgElementSet.triangulate((PgElementSet) (geom));
	geom.makeNeighbour();
	geom.makeElementNormals();

	int noedge = geom.getNumEdges();
	int noe = geom.getNumElements();
	PiVector[] elemNeigh = geom.getNeighbours(); // primary element
						     // elemennt neighbour
	PiVector[] elements = geom.getElements();
	PdVector[] vertices = geom.getVertices();
	m_edgeDist = new PdVector(noedge);
	m_avgEdgeLen = 0;
	double Dist_Grid = 0.0;
	int Index_Grid = 0;

	for (int i = 0; i < noe; i++) {
	    int size = elements[i].getSize();

	    for (int j = 0; j < size; j++) {
		// As in gridSize, boundary edges and interior edges are each taken once.
		if (elemNeigh[i].m_data[j] < i) {
		    int vert1 = elements[i].m_data[(j + 1) % size];
		    int vert2 = elements[i].m_data[(j + 2) % size];

		    Dist_Grid = vertices[vert1].dist(vertices[vert2]);
		    m_edgeDist.m_data[Index_Grid] = Dist_Grid;
		    Index_Grid++;
		}
	    }
	}
	m_avgEdgeLen = m_edgeDist.average();
	System.out.println(" average edge length : " + m_avgEdgeLen);
    }

    /**
     * Scales the ILM, RPE and BMO data in place by the same per-axis factors. The RPE alone is
     * first shifted by −1 in x and y, which is −0.031 and −0.01149 after scaling. corrRPEILM uses
     * those x and y factors as its grid spacing.
     */
    public PgPointSet scaleBMOandONHRPE(PgPointSet BMO, PgElementSet onhILM, PgElementSet onhRPE) {
	onhRPE.translate(new PdVector(-1, -1, 0));
	int novRPE = onhRPE.getNumVertices();
	for (int i = 0; i < novRPE; i++) {
	    onhRPE.getVertex(i).m_data[0] = onhRPE.getVertex(i).m_data[0] * .031;
	    onhRPE.getVertex(i).m_data[1] = onhRPE.getVertex(i).m_data[1] * .01149;
	    onhRPE.getVertex(i).m_data[2] = onhRPE.getVertex(i).m_data[2] * .00387;

	}
	int nov = onhILM.getNumVertices();
	for (int i = 0; i < nov; i++) {
	    onhILM.getVertex(i).m_data[0] = onhILM.getVertex(i).m_data[0] * .031;
	    onhILM.getVertex(i).m_data[1] = onhILM.getVertex(i).m_data[1] * .01149;
	    onhILM.getVertex(i).m_data[2] = onhILM.getVertex(i).m_data[2] * .00387;

	}

	int novBMO = BMO.getNumVertices();
	for (int i = 0; i < novBMO; i++) {
	    BMO.getVertex(i).m_data[0] = BMO.getVertex(i).m_data[0] * .031;
	    BMO.getVertex(i).m_data[1] = BMO.getVertex(i).m_data[1] * .01149;
	    BMO.getVertex(i).m_data[2] = BMO.getVertex(i).m_data[2] * .00387;

	}
	BMO.update(BMO);
	onhRPE.update(onhRPE);
	onhILM.update(onhILM);
	return BMO;

    }

    /**
     * Batch analysis: the i-th file of each of the three folders is treated as one eye, so the
     * folders must list matching files in the same position. Any difference in file counts stops
     * the run before output is written.
     */
    public void ILMRPEBMOSeperateVol() {

	m_onhGeom = null;
	long stTime = System.currentTimeMillis();

	// # of files to be read, read files with ILM, RPE and BMO

	// path to ILM
	File folderPathILM = new File("C:\\Users\\jdoe\\Desktop\\onhILM");
	File[] listOfFilesILM = folderPathILM.listFiles();
	int noFilesILM = listOfFilesILM.length;
	System.out.println("Number of files: " + noFilesILM);

	// path to RPE
	File folderPathRPE = new File("C:\\Users\\jdoe\\Desktop\\onhRPE");
	File[] listOfFilesRPE = folderPathRPE.listFiles();
	int noFilesRPE = listOfFilesRPE.length;
	System.out.println("Number of files: " + noFilesRPE);

	// path to BMO, defined with respect to ILM and RPE
	File folderPathbmo = new File("C:\\Users\\jdoe\\Desktop\\BMOilmRpe");
	File[] listOfFilesbmo = folderPathbmo.listFiles();
	int noFilesbmo = listOfFilesbmo.length;
	System.out.println("Number of files: " + noFilesbmo);
	if (noFilesbmo != noFilesILM || noFilesILM != noFilesRPE || noFilesbmo != noFilesRPE) {
	    System.out.println("Number of ILM, RPE surfaces and BMO points are not same ");
	} else {
	    File folderPathResult = new File("C:\\Users\\jdoe\\Desktop\\resONH");
	    PrintWriter pw = null;
	    try {
		pw = new PrintWriter(
			new File(folderPathResult + "//" + "onhParametersHCtoday.csv"));
	    } catch (FileNotFoundException e) {
		e.printStackTrace();
		return;
	    }

	    // All rows are collected and written in one go after the loop.
	    StringBuilder builder = new StringBuilder();

	    String ColumnNamesList = "EYE_ID,BMO_Area,Poly_BMO_Area,BMO_Region_Volume,ONH_Annular_Volume,ONH_Total_Volume, BMO_MRW, ONH_Cup_Volume, CONHT, Bending_Energy, BMO_MRW_Surface_Area ";

	    builder.append(ColumnNamesList + "\n");

	    for (int i = 0; i < noFilesbmo; i++) {

		if ((listOfFilesILM[i].isFile() && listOfFilesbmo[i].isFile() && listOfFilesRPE[i].isFile())) {
		    System.out.println(" BMO " + listOfFilesbmo[i].getName());
		    System.out.println(" ILM " + listOfFilesILM[i].getName());
		    System.out.println(" RPE " + listOfFilesRPE[i].getName());

		    String filePathILM = folderPathILM + "\\" + listOfFilesILM[i].getName();
		    String filePathRPE = folderPathRPE + "\\" + listOfFilesRPE[i].getName();
		    String filePathbmo = folderPathbmo + "\\" + listOfFilesbmo[i].getName();
		    // ILM surface
		    m_import.load(filePathILM);
		    PgGeometryIf geomILM = (PgGeometryIf) m_import.getGeometry();
		    setGeometry(geomILM);
		    PgElementSet selGeomILM = (PgElementSet) geomILM;
		    selGeomILM.makeElementNormals();
		    selGeomILM.makeNeighbour();
		    selGeomILM.showEdges(false);

		    // to remove branches, keep the largest component
		    PgElementSet[] geoms = PwCleanMesh.splitIntoComponents(selGeomILM);
		    int noGeom = geoms.length;

		    if (noGeom > 1) {
			PdVector noVGeom = new PdVector(noGeom);
			for (int k = 0; k < noGeom; k++) {
			    noVGeom.m_data[k] = geoms[k].getNumVertices();
			}
			int indG = noVGeom.indexOfMax();
			m_onhGeom = geoms[indG];
		    } else {
			m_onhGeom = selGeomILM;
		    }

		    // RPE surface

		    m_import = new PjImportModel();

		    m_import.load(filePathRPE);
		    PgGeometryIf geomRPE = (PgGeometryIf) m_import.getGeometry();
		    setGeometry(geomRPE);
		    PgElementSet selGeomRPE = (PgElementSet) geomRPE;

		    m_onhRPE = selGeomRPE;

		    m_onhRPE.makeElementNormals();
		    m_onhRPE.makeNeighbour();
		    m_onhRPE.showEdges(false);

		    // BMO points
		    PgPointSet bmoply = readBMO(filePathbmo, listOfFilesbmo[i].getName());
		    // BMO, ONH RPE, ONH ILM scale
		    bmoply = scaleBMOandONHRPE(bmoply, m_onhGeom, m_onhRPE);

		    // Denoising ILM
		    rofiDenoising(m_onhGeom, 0.3, 1, 40);
		    PdVector[] ilmBox = m_onhGeom.getBounds();
		    PdVector[] rpeBox = m_onhRPE.getBounds();

		    fairnessEnergy(m_onhGeom);
		    // Sets m_elemCorrILMRPE, which the cup, ellipse and rim-volume steps all use.
		    corrRPEILM(m_onhGeom, m_onhRPE);

		    double cupVol = 0.0;
		    // The cup is measured only when the ILM's highest z exceeds the RPE's highest z.
		    if (ilmBox[1].m_data[2] > rpeBox[1].m_data[2]) {
			System.out.println("Cup is available in geometry :" + listOfFilesILM[i].getName());
			cupVol = onhCupDetection(m_onhGeom, m_onhRPE);
		    }

		    selectElemBMOILMRPE(bmoply, m_onhGeom, m_onhRPE);
		    // ellipseFitMatlab leaves m_tMat null when the fit fails, and such an eye gets no row.
		    if (m_tMat == null) {
			continue;
		    }
		    // minimum rim distance from the fitted ellipse to the ILM
		    double mrdavg = avgMinRimDist(bmoply);

		    builder.append(listOfFilesILM[i].getName() + ",");
		    builder.append(m_ellArea + ",");
		    builder.append(m_pArea + ",");
		    builder.append(m_bmoVol + ",");
		    // Annular volume is the full rim volume minus the BMO-region and cup volumes.
		    builder.append((m_onhFullVol - m_bmoVol - cupVol) + ",");
		    builder.append(m_onhFullVol + ",");
		    builder.append(mrdavg + ",");
		    builder.append(cupVol + ",");
		    builder.append(m_cONHt + ",");
		    builder.append(m_bendingBMO + ",");
		    builder.append(m_mrw3D);
		    builder.append('\n');
		}
	    }
	    pw.write(builder.toString());
	    pw.close();
	    long enTime = System.currentTimeMillis();
	    System.out.println("Volume computation is done in  " + (enTime - stTime) / 1000 + " seconds" + ", for "
		    + noFilesbmo + " volumes");
	}
    }

    /**
     * Sums prism volumes for ILM elements whose centroid is at or above the z of their
     * corresponding RPE vertex. It needs m_noe and m_elemCorrILMRPE from the same ILM surface.
     */
    public double onhCupDetection(PgElementSet onhILM, PgElementSet onhRPE) {
	double cupVolume = 0;
	int countCupElem = 0;
	for (int j = 0; j < m_noe; j++) {
	    // Also prepares m_centroid for this element, which volPrism reads.
	    centroidElem(j, onhILM);
	    if (m_centroid.m_data[2] >= onhRPE.getVertex(m_elemCorrILMRPE.m_data[j]).m_data[2]) {
		cupVolume += volPrism(onhILM, j, onhRPE.getVertex(m_elemCorrILMRPE.m_data[j]).m_data[2]);
		countCupElem++;
	    }
	}
	onhILM.update(onhILM);
	System.out.println("Number of elements in cup region: " + countCupElem);
	return cupVolume;
    }

    // fn to compute the Volume of prism with respect to a reference height
    public double volPrism(PgElementSet onhGeom, int elemInd, double refHeight) {
	double vol = 0.0; // area of triangle x average height
	PiVector elemVert = onhGeom.getElement(elemInd);
	PdVector vert0 = onhGeom.getVertex(elemVert.m_data[0]);
	PdVector vert1 = onhGeom.getVertex(elemVert.m_data[1]);
	PdVector vert2 = onhGeom.getVertex(elemVert.m_data[2]);
	PdVector a = PdVector.subNew(vert1, vert0);
	PdVector b = PdVector.subNew(vert2, vert0);
	double area = 0.5 * (a.m_data[0] * b.m_data[1] - a.m_data[1] * b.m_data[0]);
	double avgHeight = Math.abs(m_centroid.m_data[2] - refHeight);
	vol = area * avgHeight;

	return vol;
    }

    /**
     * Assigns each ILM element one RPE vertex, assuming the RPE vertices form a regular grid of
     * spacing edgeX by edgeY numbered x first. Each ILM vertex is rounded to a grid index, and
     * each not-yet-assigned element of its star takes the link vertex of that RPE node nearest in
     * x-y to the element centroid. Needs m_nov and m_noe from onhILM.
     */
    public void corrRPEILM(PgElementSet onhILM, PgElementSet onhRPE) {
	PgElementSet.triangulate(onhRPE);
	onhRPE.makeElementNormals();
	PdVector[] box = onhRPE.getBounds();
	double xmin = box[0].m_data[0];
	double xmax = box[1].m_data[0];

	double ymin = box[0].m_data[1];

	double edgeX = 0.031;
	double edgeY = 0.01149;

	boolean[] elemStatus = new boolean[m_noe];
	m_elemCorrILMRPE = new PiVector(m_noe);

	int xline = (int) ((xmax - (xmin)) / edgeX + 1);

	PiVector elemperVertILM = PgVertexStar.getElementPerVertex(onhILM);
	PiVector elemperVertRPE = PgVertexStar.getElementPerVertex(onhRPE);
	PgVertexStar sRPE = new PgVertexStar();
	PgVertexStar sILM = new PgVertexStar();

	PiVector corrPointRPE = new PiVector(m_nov);
	for (int j = 0; j < m_nov; j++) {

	    // find the RPE vertex corresponding to ILM point
	    double x = onhILM.getVertex(j).m_data[0];
	    // Rounds to the nearest column: x − xmin = 0.05 gives (0.05 + 0.0155) / 0.031 ≈ 2.11, so
	    // column 2.
	    int xIndex = (int) ((x - xmin + (edgeX / 2)) / edgeX);
	    double y = onhILM.getVertex(j).m_data[1];
	    int yIndex = (int) ((y - ymin + (edgeY / 2)) / edgeY);

	    // x varies fastest, so index = column + row · xline.
	    int index = xIndex + (yIndex) * xline;
	    corrPointRPE.m_data[j] = index;

	    // get the star of ILM vertex
	    sILM.makeVertexStar(onhILM, j, elemperVertILM.m_data[j]);
	    PiVector starElemILM = sILM.getElement();
	    int sizeStarElemILM = starElemILM.getSize();

	    sRPE.makeVertexStar(onhRPE, index, elemperVertRPE.m_data[index]);
	    PiVector starVertRPE = sRPE.getLink();
	    int sizeStarVertRPE = starVertRPE.getSize();

	    for (int i = 0; i < sizeStarElemILM; i++) {
		// Stays 0 when the RPE link offers no valid vertex.
		int minIndexVertRPE = 0;
		int elemIndILM = starElemILM.m_data[i];

		if (elemIndILM == -1) {
		    continue;
		}

		double distThreshold = Double.MAX_VALUE;

		// An element is assigned once, from the first of its vertices in index order whose star
		// reaches it.
		if (!elemStatus[elemIndILM]) {

		    centroidElem(elemIndILM, onhILM);
		    PdVector ilmCentroid = PdVector.copyNew(m_centroid);

		    // get minimum distance of RPE star from ILM centroid
		    // and get corresponding correspondance
		    for (int k = 0; k < sizeStarVertRPE; k++) {
			int vertIndRPE = starVertRPE.m_data[k];
			if (vertIndRPE == -1) {
			    continue;
			}

			PdVector vertRPE = onhRPE.getVertex(vertIndRPE);
			double distILMRPEelem = (ilmCentroid.m_data[0] - vertRPE.m_data[0])
				* (ilmCentroid.m_data[0] - vertRPE.m_data[0])
				+ ((ilmCentroid.m_data[1] - vertRPE.m_data[1])
					* (ilmCentroid.m_data[1] - vertRPE.m_data[1]));
			if (distILMRPEelem < distThreshold) {
			    distThreshold = distILMRPEelem;
			    minIndexVertRPE = vertIndRPE;
			}
		    }

		    elemStatus[elemIndILM] = true;
		    m_elemCorrILMRPE.setEntry(elemIndILM, minIndexVertRPE);
		}

	    }

	}

    }

    /**
     * Registers every surface in a chosen folder to the first one and writes each surface's final
     * mean match distance to a CSV in that folder, skipping the CSV itself when listing.
     */
    public void regGeom() {
	// give path of the surface geometries by user
	JFileChooser f = new JFileChooser();
	f.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	if (f.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
	    return;
	}
	System.out.println(f.getSelectedFile());

	File folderPath = f.getSelectedFile(); // folder path for ILM surfaces

	// Chooses the list of files in the folderPath path.
	File[] listOfFiles = folderPath.listFiles(new FilenameFilter() {
	    @Override
	    public boolean accept(File dir, String name) {
		return !name.equals("onhRepeatbilityL2Error.csv");
	    }
	});

	int noFiles = listOfFiles.length;
	System.out.println("Number of files: " + noFiles);

	PrintWriter pw = null;
	try {
	    pw = new PrintWriter(new File(folderPath + "//" + "onhRepeatbilityL2Error.csv"));
	} catch (FileNotFoundException e) {
	    // Registration still runs when the CSV cannot be created; only the output is dropped.
	    e.printStackTrace();
	}

	StringBuilder builder = new StringBuilder();

	String ColumnNamesList = "EYE_ID,RMSE";

	builder.append(ColumnNamesList + "\n");

	m_allGeometries = new ArrayList<PgElementSet>(noFiles);
	// loop to add all the files read for analysis to m_allGeoemtries
	for (int i = 0; i < noFiles; i++) {

	    String filePath = folderPath + "\\" + listOfFiles[i].getName();

	    m_import.load(filePath);
	    PgGeometryIf geom = (PgGeometryIf) m_import.getGeometry();
	    setGeometry(geom);
	    PgElementSet selGeom = (PgElementSet) geom;

	    PgElementSet.triangulate((PgElementSet) (selGeom));
	    selGeom.removeTexture();
	    selGeom.makeElementNormals();
	    selGeom.showEdges(false);

	    m_allGeometries.add(i, selGeom);
	    // The superclass is called directly, so the override does not append each surface a second
	    // time.
	    super.addGeometry(m_allGeometries.get(i));
	    System.out.println(
		    " Saved another geometry = " + m_allGeometries.get(i).getName() + " to static list.");

	}
	System.out.println(" No of Geometry  : " + noFiles);

	// perfrom registration operation to get the correspondence
	PdVector l2Err = registrationop(m_allGeometries);
	fitDisplays();

	// Only the first noFiles entries are written, leaving out the mean shape that registrationop
	// appended, and the reference row shows 0.
	for (int i = 0; i < noFiles; i++) {

	    builder.append(m_allGeometries.get(i).getName() + ",");

	    builder.append(l2Err.m_data[i]);
	    builder.append('\n');
	}

	if (pw != null) {
	    pw.write(builder.toString());
	    pw.close();
	}
	System.out.println(" numebr of files registered : " + noFiles);
    }

    /**
     * Registers whatever m_allGeometries already holds, such as a loaded numbered sequence.
     */
    public void regGeomOtherWayTemp() {
	// perfrom registration operation to get the correspondence
	registrationop(m_allGeometries);
	fitDisplays();
	System.out.println(" numebr of files registered : " + m_allGeometries.size());
    }

    /**
     * Scales the given surface per axis and mirrors it in y as y' = maxY − y, so values 0..10
     * become 10..0. It runs only while m_onhGeom is set, whichever surface is passed.
     */
    public void scaleAndFlipONH(PgElementSet onhGeom) {

	if (m_onhGeom != null) {

	    int nov = onhGeom.getNumVertices();

	    PdVector yVal = new PdVector(nov);
	    for (int i = 0; i < nov; i++) {
		onhGeom.getVertex(i).m_data[0] = onhGeom.getVertex(i).m_data[0] * .0113;
		onhGeom.getVertex(i).m_data[1] = onhGeom.getVertex(i).m_data[1] * .0039;
		yVal.m_data[i] = onhGeom.getVertex(i).m_data[1];
		onhGeom.getVertex(i).m_data[2] = onhGeom.getVertex(i).m_data[2] * .0302;
	    }

	    double maxY = yVal.max();

	    // flip along y
	    for (int i = 0; i < nov; i++) {
		onhGeom.getVertex(i).m_data[1] = maxY - onhGeom.getVertex(i).m_data[1];

	    }

	    onhGeom.update(onhGeom);

	}

    }

    /**
     * RPE z minus ILM z at the vertices nearest the BMO centre in x-y.
     */
    double m_cONHt = 0;

    /**
     * Finds the ILM and RPE vertices nearest the BMO centre of gravity in x-y, records their
     * height difference, fits an ellipse to the BMO x-y points, then measures the rim volume
     * around the ILM centre vertex. The ILM search covers m_nov vertices, so ILMgeom must be the
     * surface rofiDenoising processed.
     */
    public void selectElemBMOILMRPE(PgPointSet polyBMO, PgElementSet ILMgeom, PgElementSet RPEgeom) {
	ILMgeom.makeElementNormals();
	RPEgeom.makeElementNormals();

	int novRPE = RPEgeom.getNumVertices();

	int novBMO = polyBMO.getNumVertices();
	int minIndILM = 0;
	int minIndRPE = 0;

	PiVector elemperVertILM = PgVertexStar.getElementPerVertex(ILMgeom);
	PiVector elemperVertRPE = PgVertexStar.getElementPerVertex(RPEgeom);

	PdVector comBMO = polyBMO.getCenterOfGravity();

	double maxValILM = Double.MAX_VALUE;

	// ILM vertex closest to the BMO centre in the x-y plane
	for (int i = 0; i < m_nov; i++) {
	    double dist = (ILMgeom.getVertex(i).m_data[0] - comBMO.m_data[0])
		    * (ILMgeom.getVertex(i).m_data[0] - comBMO.m_data[0])
		    + (ILMgeom.getVertex(i).m_data[1] - comBMO.m_data[1])
			    * (ILMgeom.getVertex(i).m_data[1] - comBMO.m_data[1]);

	    if (dist < maxValILM) {
		maxValILM = dist;
		minIndILM = i;
	    }

	}

	double maxValRPE = Double.MAX_VALUE;

	// RPE vertex closest to the BMO centre in the x-y plane
	for (int i = 0; i < novRPE; i++) {
	    double dist = (RPEgeom.getVertex(i).m_data[0] - comBMO.m_data[0])
		    * (RPEgeom.getVertex(i).m_data[0] - comBMO.m_data[0])
		    + (RPEgeom.getVertex(i).m_data[1] - comBMO.m_data[1])
			    * (RPEgeom.getVertex(i).m_data[1] - comBMO.m_data[1]);
	    if (dist < maxValRPE) {
		maxValRPE = dist;
		minIndRPE = i;
	    }

	}

	// height between RPE and ILM at the BMO centre
	m_cONHt = RPEgeom.getVertex(minIndRPE).m_data[2] - ILMgeom.getVertex(minIndILM).m_data[2];

	// Copied into final arrays so the fitting thread can capture them.
	final double[] xCo = new double[novBMO];
	final double[] yCo = new double[novBMO];

	for (int i = 0; i < novBMO; i++) {
	    xCo[i] = polyBMO.getVertex(i).m_data[0];
	    yCo[i] = polyBMO.getVertex(i).m_data[1];

	}

	polyBMO.update(polyBMO);

	Thread two = new Thread() {
	    @Override
	    public void run() {
		System.out.println("New Thread is started for " + m_onhGeom.getName());
		ellipseFitMatlab(xCo, yCo);
	    }
	};

	two.start();

	try {
	    // wait until the ellipse fit is done
	    two.join();
	} catch (InterruptedException e) {
	    e.printStackTrace();
	}

	// Starts from an element containing the centre vertex, with an x-y radius of 1.5.
	radiusPointsVertElem(ILMgeom, elemperVertILM.m_data[minIndILM], 1.5, minIndILM);

    }

    /**
     * Surface area of the band between the fitted ellipse and the nearest ILM points.
     */
    double m_mrw3D = 0;
    /**
     * Summed prism volume from radiusPointsVertElem.
     */
    double m_onhFullVol;
    int[] m_elemStatus2;

    // Average squared distance from the fitted BMO ellipse to the closest ILM
    // vertex inside it
    public double avgMinRimDist(PgPointSet polyBMO) {

	boolean[] bmoVertices = new boolean[m_nov];

	for (int i = 0; i < m_nov; i++) {
	    PdVector locVertGeom = new PdVector(2);
	    locVertGeom.m_data[0] = m_onhGeom.getVertex(i).m_data[0];
	    locVertGeom.m_data[1] = m_onhGeom.getVertex(i).m_data[1];

	    PdVector locDiff = PdVector.subNew(locVertGeom, m_origCircle);
	    // m_tMat maps the ellipse onto a circle of radius m_majorAxis, so rad ≤ m_majorAxis means
	    // inside the ellipse. With axes 2 and 1 and no rotation, (0,1) maps to (0,2), whose length
	    // is 2.
	    locDiff.leftMultMatrix(m_tMat);

	    double rad = locDiff.length();
	    if (rad <= m_majorAxis) {
		bmoVertices[i] = true;
	    }

	}

	double avgmrd = 0;
	int novBMO = polyBMO.getNumVertices();

	PgPointSet mrdPoly = new PgPointSet();
	mrdPoly.setNumVertices(novBMO);

	mrdPoly.setName("MRD");

	PgElementSet mrdSurf = new PgElementSet(3);
	// Two rings of novBMO vertices: even indices take ellipse points and odd indices their nearest
	// ILM vertices, so its area is the band between them.
	mrdSurf.computeCylinder(novBMO, 2, 0.20, 0.5);
	mrdSurf.setName("MRD Surf");

	for (int i = 0; i < novBMO; i++) {

	    // The fitted ellipse has as many points as the BMO, one per angle step, so point i takes
	    // BMO point i's z.
	    m_fittedEllipse.getVertex(i).m_data[2] = polyBMO.getVertex(i).m_data[2];
	    PdVector bmoEllVert = m_fittedEllipse.getVertex(i);
	    mrdSurf.setVertex(2 * i, bmoEllVert);

	    double threshold = Double.MAX_VALUE;
	    int minInd = 0;

	    for (int j = 0; j < m_nov; j++) {

		if (bmoVertices[j]) {
		    double locDist = m_onhGeom.getVertex(j).sqrDist(bmoEllVert);
		    if (locDist < threshold) {

			threshold = locDist;
			minInd = j;
		    }
		}

	    }

	    mrdPoly.setVertex(i, m_onhGeom.getVertex(minInd));
	    mrdSurf.setVertex(2 * i + 1, m_onhGeom.getVertex(minInd));

	    avgmrd += threshold;

	}
	mrdPoly.update(mrdPoly);

	mrdSurf.update(mrdSurf);
	m_mrw3D = mrdSurf.getArea();
	System.out.println("MRW area: " + m_mrw3D);

	addGeometry(mrdSurf);
	fitDisplays();

	m_fittedEllipse.update(m_fittedEllipse);

	return avgmrd / novBMO;
    }

    /**
     * Breadth-first growth from startElem over neighbours whose centroid lies within radius of
     * vertex vertInd in x-y. It sums each reached element's prism down to its corresponding RPE
     * vertex into m_onhFullVol. Elements count as visited when their mark equals startElem.
     */
    public void radiusPointsVertElem(PgElementSet geom, int startElem, double radius, int vertInd) {

	int noe = geom.getNumElements();
	m_onhFullVol = 0.0;

	// -1 show unmarked elements
	if (m_elemStatus2 == null || m_elemStatus2.length != noe) {
	    m_elemStatus2 = new int[noe];

	    for (int i = 0; i < noe; i++) {
		m_elemStatus2[i] = -1;
	    }
	}

	PuQueue queue = new PuQueue(100);
	queue.enqueue(startElem);
	m_elemStatus2[startElem] = startElem;
	boolean[] elemInBall = new boolean[3];
	centroidElem(startElem, geom);
	PdVector vertex = geom.getVertex(vertInd);

	while (!queue.isEmpty()) {

	    int elemInd = queue.extractFirst(); // primary element
	    PiVector neighElem = geom.getNeighbour(elemInd); // Neighbour of the
							     // elemInd
	    int nSize = neighElem.getSize();

	    for (int i = 0; i < nSize; i++) {
		int nInd = neighElem.m_data[i];

		if (nInd < 0)
		// Check the Boundary of the Element
		{
		    continue;
		}

		// Also sets m_centroid for the volPrism call below.
		centroidElem(nInd, geom);
		elemInBall[i] = (vertex.m_data[0] - m_centroid.m_data[0]) * (vertex.m_data[0] - m_centroid.m_data[0])
			+ (vertex.m_data[1] - m_centroid.m_data[1]) * (vertex.m_data[1] - m_centroid.m_data[1]) < radius
				* radius;

		if (elemInBall[i] && m_elemStatus2[nInd] != startElem)
		// if not marked already
		{

		    // depending on the centroid
		    m_onhFullVol += volPrism(geom, nInd, m_onhRPE.getVertex(m_elemCorrILMRPE.m_data[nInd]).m_data[2]);

		    queue.enqueue(nInd);
		    m_elemStatus2[nInd] = startElem;

		}
	    }
	}
	geom.update(geom);

	System.out.println(" Whole Volume :" + m_onhFullVol);
    }

    /**
     * Polygon area of the raw BMO points, as returned by MATLAB polyarea.
     */
    double m_pArea = 0.0;
    /**
     * Prism volume of ILM elements inside the ellipse and at or below their RPE height.
     */
    double m_bmoVol = 0.0;

    double m_majorAxis = 0.0;
    /**
     * Mean m_featureNVT over the elements counted in m_bmoVol; m_bendingDonut sums it over all
     * other elements.
     */
    double m_bendingBMO = 0.0;
    double m_bendingDonut = 0.0;
    /**
     * Ellipse centre in x-y, used as the origin of m_tMat.
     */
    PdVector m_origCircle = new PdVector(2);

    PgPolygon m_fittedEllipse = new PgPolygon(3);

    // affine transformation mapping the ellipse to a circle
    PdMatrix m_tMat;
    /**
     * Caches filled by rofiDenoising and read by the smoothing and ONH steps, so they describe
     * whichever surface was smoothed last.
     */
    PiVector m_elemperVert;

    PdVector[] m_vertices;
    PiVector[] m_elements;
    PdVector[] m_elemNormals;
    PiVector[] m_elemNeigh;

    int m_nov;
    int m_noe;

    // make a copy of vertStar
    PiVector[] m_valence;
    PdVector[] m_vertStaravgDist;

    // Average distance from the centeroid of each facet to the centeroid of
    // each
    // neighbour facet
    PdVector m_avgDistFacet;

    // updated normals
    PdVector[] m_elemNormUp;

    PdVector m_angleError;

    // Area of elements of the Face
    PdVector m_elemArea;

    int[] m_elemStatus3;

    // Vertices upadted
    PdVector[] m_vertUpdated;

    // Vertex Area and number of faces of vertex corresponding to it
    PiVector m_vertFace;
    /**
     * m_vertFace counts the elements around each vertex; m_vertArea sums their areas.
     */
    PdVector m_vertArea;

    // Regularizer direction;
    protected PdVector[] m_regDir;
    /**
     * Centroid-smoothing results per vertex: the weighted link centre, the offset to it, and that
     * offset's tangential part.
     */
    protected PdVector[] m_regVector;
    protected PdVector[] m_regDirTan;
    PdVector m_dirCurvature;

    // Ellipse Fitting matlab
    public void ellipseFitMatlab(final double[] xCo, final double[] yCo) {
	m_bmoVol = 0.0;
	m_bendingBMO = 0.0;
	m_bendingDonut = 0.0;
	m_tMat = null;
	MatlabEngine ml = null;
	try {
	    Future<MatlabEngine> eng = MatlabEngine.startMatlabAsync();

	    // Blocks until the engine has started.
	    ml = eng.get();
	    long stTime = System.currentTimeMillis();
	    double[] h = ml.feval("fit_ellipse", xCo, yCo);
	    m_pArea = ml.feval("polyarea", xCo, yCo);
	    long enTime = System.currentTimeMillis();
	    System.out.println("Time taken during matlab computation part :" + (enTime - stTime));
	    // parameters to annulus

	    double x0 = h[5];
	    double y0 = h[6];
	    double orienPhi = h[2];
	    double minorAxis = h[1];
	    m_majorAxis = h[0];

	    // Uses 3.14 for pi, so axes 2 and 1 give 6.28 rather than 6.2832.
	    m_ellArea = 3.14 * minorAxis * m_majorAxis;

	    // R(phi)
	    PdMatrix rotMat = new PdMatrix(2, 2);
	    rotMat.m_data[0][0] = Math.cos(orienPhi);
	    rotMat.m_data[0][1] = Math.sin(orienPhi);
	    rotMat.m_data[1][0] = -Math.sin(orienPhi);
	    rotMat.m_data[1][1] = Math.cos(orienPhi);

	    PdVector locVec = new PdVector(2);

	    int sizeBMO = xCo.length;
	    m_fittedEllipse.setNumVertices(sizeBMO);
	    m_fittedEllipse.setName("Fitted BMO");
	    for (int k = 0; k < sizeBMO; k++) {
		// rotation followed by centroid translation
		// parametric equation of Ellipse x=a cos t, y=b sin t

		double anglePart = 6.2832 * k / sizeBMO;

		locVec.m_data[0] = m_majorAxis * Math.cos(anglePart);
		locVec.m_data[1] = minorAxis * Math.sin(anglePart);
		locVec.leftMultMatrix(rotMat);
		locVec.m_data[0] = locVec.m_data[0] + x0;
		locVec.m_data[1] = locVec.m_data[1] + y0;
		m_fittedEllipse.setVertex(k, locVec.m_data[0], locVec.m_data[1], 0.0);

	    }

	    m_fittedEllipse.update(m_fittedEllipse);
	    addGeometry(m_fittedEllipse);

	    // data scaled to make an equivalent circle

	    PdMatrix rotMatTrans = new PdMatrix(2, 2);
	    rotMatTrans.transpose(rotMat);
	    PdMatrix scaleMat = new PdMatrix(2, 2);
	    scaleMat.setEntry(0, 0, 1.0);
	    // m_tMat = R · diag(1, a/b) · Rᵀ. An ellipse offset R·(a cos t, b sin t) becomes R·(a cos
	    // t, a sin t), whose length is always a.
	    scaleMat.setEntry(1, 1, m_majorAxis / minorAxis);

	    // get the pre-multiplication of the matrices
	    m_tMat = new PdMatrix(2, 2);
	    PdMatrix tmatLoc = new PdMatrix(2, 2);
	    tmatLoc.mult(scaleMat, rotMatTrans);
	    m_tMat.mult(rotMat, tmatLoc);

	    m_origCircle.m_data[0] = x0;
	    m_origCircle.m_data[1] = y0;

	    PgPolygon affineCircle = new PgPolygon(3);
	    affineCircle.setNumVertices(sizeBMO);
	    affineCircle.setName("affine circle");

	    // map the ellipse vertices to the circle
	    for (int k = 0; k < sizeBMO; k++) {
		PdVector locVert = new PdVector(2);
		locVert.m_data[0] = m_fittedEllipse.getVertex(k).m_data[0];
		locVert.m_data[1] = m_fittedEllipse.getVertex(k).m_data[1];

		// translation of ellipse to centroid
		PdVector locDiff = PdVector.subNew(locVert, m_origCircle);
		locDiff.leftMultMatrix(m_tMat);
		locDiff.add(m_origCircle);

		// adding z vertex to 2D
		affineCircle.setVertex(k, locDiff.m_data[0], locDiff.m_data[1], 0.0);

	    }

	    PdVector centVert = new PdVector(3);
	    centVert.m_data[0] = h[5];
	    centVert.m_data[1] = h[6];
	    centVert.m_data[2] = 0;
	    affineCircle.addVertex(centVert);

	    affineCircle.update(affineCircle);
	    addGeometry(affineCircle);
	    fitDisplays();

	    int countNoBMO = 0;

	    for (int i = 0; i < m_noe; i++) {

		centroidElem(i, m_onhGeom);
		PdVector locVertGeom = new PdVector(2);
		locVertGeom.m_data[0] = m_centroid.m_data[0];
		locVertGeom.m_data[1] = m_centroid.m_data[1];

		PdVector locDiff = PdVector.subNew(locVertGeom, m_origCircle);
		locDiff.leftMultMatrix(m_tMat);

		double rad = locDiff.length();

		// element inside the ellipse and below the RPE
		if (rad <= m_majorAxis && m_centroid.m_data[2] <= m_onhRPE.getVertex(m_elemCorrILMRPE.m_data[i]).m_data[2]) {
		    m_bmoVol += volPrism(m_onhGeom, i, m_onhRPE.getVertex(m_elemCorrILMRPE.m_data[i]).m_data[2]);
		    m_bendingBMO += m_featureNVT.m_data[i];
		    countNoBMO++;
		}

		else {
		    m_bendingDonut += m_featureNVT.m_data[i];
		}
	    }
	    // If no element qualifies, 0.0 / 0 gives NaN.
	    m_bendingBMO = m_bendingBMO / countNoBMO;
	} catch (ExecutionException | InterruptedException e) {
	    e.printStackTrace();
	} finally {
	    // The engine is disconnected whether or not the fit succeeded.
	    if (ml != null) {
		try {
		    ml.disconnect();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}

    }

    /**
     * Smooths geom in place over numIt passes. Each pass filters element normals, moves vertices
     * toward planes of the filtered normals, and then adds a centroid-smoothing step whose size
     * shrinks by 0.7 per pass. It also caches the geometry arrays and sizes that later ONH steps
     * rely on.
     */
    public void rofiDenoising(PgElementSet geom, double stepWidth, double rangeVal, int numIt) {

	long stTime = new Date().getTime();
	m_elemperVert = PgVertexStar.getElementPerVertex(geom);

	// m_vertices is the array the passes modify, so the vertex moves act directly on geom.
	m_vertices = geom.getVertices();

	m_elements = geom.getElements();
	m_elemNormals = geom.getElementNormals();
	m_elemNeigh = geom.getNeighbours(); // primary element elemennt
					    // neighbour

	// assigning variables to avoid reading the geonetry always
	// number of variables

	m_nov = geom.getNumVertices();

	// number of elements
	m_noe = geom.getNumElements();

	starValence(geom);

	avgDistFace(geom);
	System.out.println(" Average dist Faces " + m_avgDistFacet.average());

	for (int n = 0; n < numIt; n++)
	// number of iterations
	{

	    PdVector[] origVert = PdVector.copyNew(m_vertices);

	    // Refreshed every pass because vertices move and the filter radius depends on these
	    // distances.
	    avgDistFace(geom);

	    // computes the elemNormUp and area of current element
	    tukeybilateralNormalGneigh(geom, rangeVal);

	    // Also recomputes vertex normals, which smoothCentroidStep reads next.
	    vertUpdatefromElem(geom);

	    smoothCentroidStep(geom);

	    // /// Updating the vertex values proportional to the area of faces
	    // surrounding it
	    for (int i = 0; i < m_nov; i++) {

		// v += Σ n(n·((v1−v0)+(v2−v0))) / (3N). Since (v1−v0)+(v2−v0) = 3(c−v) for the star
		// triangle's centroid c, this is the average of n nᵀ(c − v) over the N star elements.
		m_vertices[i].blendBase(m_vertices[i], 1.0 / (3 * m_vertFace.m_data[i]), m_vertUpdated[i]);

		// Adds stepWidth times the full offset to the link centre, plus stepWidth times its
		// tangential part again.
		m_vertices[i].blendBase(m_vertices[i], stepWidth, m_regDir[i]);
		m_vertices[i].blendBase(m_vertices[i], stepWidth, m_regDirTan[i]);

		PdVector locDiffVec = new PdVector(3);
		locDiffVec.sub(origVert[i], m_vertices[i]);

	    }

	    // Step sizes run 0.3, 0.21, 0.147, ... for the default 0.3.
	    stepWidth *= .70;

	}

	geom.makeElementNormals();

	geom.makeVertexNormals();
	geom.update(geom);

	long enTime = new Date().getTime();
	System.out.println(" Time taken during smoothing in miliseconds " + (enTime - stTime) / 1000
		+ " And number of iterations " + numIt + " and average error " + m_angleError.average());

    }

    /**
     * Stores each vertex's link indices in m_valence. Vertices with tag 14 keep their preallocated
     * entries and are skipped again in smoothCentroidStep.
     */
    public void starValence(PgElementSet geom) {
	PgVertexStar S = new PgVertexStar();
	m_valence = PiVector.realloc(null, m_nov, 3);
	m_vertStaravgDist = PdVector.realloc(null, m_nov, 3);

	// all the valency of the vertex has been calculated and stored
	for (int k = 0; k < m_nov; k++) {

	    // skip the vertices which are tagged
	    if (geom.getVertex(k).hasTag(14)) {
		continue;
	    }
	    // vertex star to vertex k,

	    S.makeVertexStar(geom, k, m_elemperVert.m_data[k]);
	    // finding the valence

	    PiVector starVertInd = S.getLink(); // get index of all vertex
						// surrounding the given pivot vertex
	    int val = starVertInd.getSize(); // valence size is the size of the
					     // link from vertex star

	    m_valence[k] = new PiVector(val);
	    m_vertStaravgDist[k] = new PdVector(val);

	    for (int i = 0; i < val; i++) {
		m_valence[k].m_data[i] = starVertInd.m_data[i];

	    }

	}

    }

    /**
     * For each element, sums the centroid distances to its existing neighbours and divides by the
     * number of neighbour slots, boundary slots included: two neighbours at distance 1 plus one
     * boundary slot give 2/3. Needs m_noe and m_elemNeigh for the same geometry.
     */
    public void avgDistFace(PgElementSet geom)
    // Average distance from the centeroid of each facet to the centeroid of
    // each
    // neighbour facet
    {
	m_avgDistFacet = new PdVector(m_noe);

	for (int i = 0; i < m_noe; i++) {
	    // centroid of element
	    centroidElem(i, geom);
	    // Copied because the neighbour loop overwrites m_centroid.
	    PdVector centroid = PdVector.copyNew(m_centroid);

	    // neighbouring element
	    int non = m_elemNeigh[i].getSize();
	    if (non == 0) {
		continue;
	    }

	    double elemDist = 0.0;

	    for (int j = 0; j < non; j++) {

		PdVector loc = new PdVector(3);
		PdVector locDiff = new PdVector(3);

		if (m_elemNeigh[i].m_data[j] < 0) {

		    continue;
		}
		centroidElem(m_elemNeigh[i].m_data[j], geom);
		loc = m_centroid;
		locDiff.sub(centroid, loc);

		elemDist = elemDist + (locDiff.length());
	    }
	    m_avgDistFacet.m_data[i] = elemDist / non;
	}

    }

    // update the normals of the elements depending on their surrounding
    // elements
    public void tukeybilateralNormalGneigh(PgElementSet geom, double rangeVar)
    {

	m_elemNormUp = PdVector.realloc(null, m_noe, 3);

	m_angleError = new PdVector(m_noe);
	m_elemArea = new PdVector(m_noe);

	double radius = m_avgDistFacet.average();

	for (int i = 0; i < m_noe; i++) {

	    tukeyGneighElem(geom, i, 2 * radius, rangeVar);
	}

    }

    // Re normalize
    public void tukeyGneighElem(PgElementSet geom, int startElem, double radius, double rangeVar)
    {
	if (m_elemStatus3 == null || m_elemStatus3.length != m_noe) {
	    m_elemStatus3 = new int[m_noe];

	    for (int i = 0; i < m_noe; i++) {
		m_elemStatus3[i] = -1; // -1: not marked, otherwise the start
				       // element that marked it
	    }
	}

	m_queue = new PuQueue(100);
	m_queue.enqueue(startElem);
	m_elemStatus3[startElem] = startElem;
	boolean[] elemInBall = new boolean[3];

	centroidElem(startElem, geom);
	m_elemArea.m_data[startElem] = geom.getAreaOfElement(startElem);

	double distVar = m_avgDistFacet.m_data[startElem];

	PdVector updateNorm = new PdVector(3);
	PdVector centroid = PdVector.copyNew(m_centroid);
	PdVector centNormal = m_elemNormals[startElem];

	while (!m_queue.isEmpty()) {

	    int elemInd = m_queue.extractFirst(); // start with primary element
	    PiVector neighElem = geom.getNeighbour(elemInd); // Neighbour of the
							     // elemInd
	    int nSize = neighElem.getSize();

	    for (int i = 0; i < nSize; i++) {
		int nInd = neighElem.m_data[i];

		if (nInd < 0)
		// Check the Boundary
		{

		    continue;
		}

		// centroid element
		centroidElem(nInd, geom);
		double sqrDistCentroid = centroid.sqrDist(m_centroid);
		elemInBall[i] = sqrDistCentroid < radius * radius;

		if (elemInBall[i] && m_elemStatus3[nInd] != startElem)
		// if not marked already
		{

		    // ********* Normal weight* ***********************
		    PdVector neighNormal = m_elemNormals[nInd];
		    PdVector normDiff = PdVector.subNew(centNormal, neighNormal);
		    double distWeight = Math.exp(-sqrDistCentroid / (2 * distVar * distVar));

		    // Tukey weight depending on the difference in normal
		    double normWeight = 0;

		    // Tukey biweight (1 − |Δn|²/r²)²: since |Δn|² = 2 − 2cos θ, rangeVar 1 gives weight 1
		    // for equal normals, 0.25 at 45°... exactly 1 − 2cos-based value, and 0 beyond 60°.
		    if (normDiff.sqrLength() <= rangeVar * rangeVar) {
			normWeight = 1.0 * (1.0 - normDiff.sqrLength() / (rangeVar * rangeVar))
				* (1.0 - normDiff.sqrLength() / (rangeVar * rangeVar));
		    }
		    // *********************************************************
		    double area = geom.getAreaOfElement(nInd);
		    m_elemArea.m_data[nInd] = area;
		    double totalweight = distWeight * normWeight * area;
		    PdVector scaleNormal = new PdVector(3);
		    scaleNormal.multScalar(m_elemNormals[nInd], totalweight);
		    updateNorm.add(scaleNormal);

		    m_queue.enqueue(nInd);
		    m_elemStatus3[nInd] = startElem;

		}

	    }
	}
	updateNorm.normalize();

	m_elemNormUp[startElem] = updateNorm;

    }

    /**
     * For each vertex, sums over its star the filtered normal scaled by the normal's dot product
     * with the two edges leaving that vertex, and records the star's element count and area.
     * Vertices are not moved here.
     */
    public void vertUpdatefromElem(PgElementSet geom) {
	PgVertexStar S = new PgVertexStar();
	m_vertUpdated = PdVector.realloc(null, m_nov, 3);
	m_vertFace = new PiVector(m_nov);
	m_vertArea = new PdVector(m_nov);
	m_vertArea.setConstant(0);

	m_dirCurvature = new PdVector(m_nov);

	for (int i = 0; i < m_nov; i++) {
	    // find the elements surrounding the vertex -Vertex star
	    S.makeVertexStar(geom, i, m_elemperVert.m_data[i]);

	    // * finding local index of the vertex in the element surrounding
	    // the vertex
	    PiVector locInd = S.getVertexLocInd();
	    PiVector neighEle = S.getElement();

	    int numElem = neighEle.getSize();

	    m_vertFace.m_data[i] = numElem;

	    double locArea = 0;
	    for (int j = 0; j < numElem; j++) {

		// for average area of vertex
		locArea = locArea + m_elemArea.m_data[neighEle.m_data[j]];

		double loc = 0.0;
		PiVector elemInd = m_elements[neighEle.m_data[j]];
		PdVector vert0 = m_vertices[elemInd.m_data[locInd.m_data[j]]];
		PdVector vert1 = m_vertices[elemInd.m_data[(locInd.m_data[j] + 1) % 3]];
		PdVector vert2 = m_vertices[elemInd.m_data[(locInd.m_data[j] + 2) % 3]];

		PdVector diff10 = new PdVector(3);
		PdVector diff21 = new PdVector(3);
		diff10.sub(vert1, vert0);
		diff21.sub(vert2, vert0);

		// Local index locInd names this vertex in the star element, so vert0 is the vertex itself
		// and the two differences are its outgoing edges.
		loc = diff10.dot(m_elemNormUp[neighEle.m_data[j]]) + diff21.dot(m_elemNormUp[neighEle.m_data[j]]);

		m_vertUpdated[i].blendBase(m_vertUpdated[i], loc, m_elemNormUp[neighEle.m_data[j]]);

	    }
	    m_vertArea.m_data[i] = locArea;
	}

	// Normals are rebuilt so smoothCentroidStep reads vertex normals for the current positions.
	geom.makeElementNormals();

	geom.makeVertexNormals();
	geom.update(geom);

    }

    /**
     * For each untagged vertex, computes the distance-weighted centre of its link vertices and the
     * offset from the vertex to it. It also keeps that offset's part orthogonal to the averaged
     * normal of the vertex and its link.
     */
    public void smoothCentroidStep(PgElementSet geom) {

	m_regVector = PdVector.realloc(null, m_nov, 3);
	m_regDir = PdVector.realloc(null, m_nov, 3);
	m_regDirTan = PdVector.realloc(null, m_nov, 3);

	PdVector[] normals = PdVector.copyNew(geom.getVertexNormals());

	for (int v = 0; v < m_nov; v++) {

	    if (geom.getVertex(v).hasTag(14))
		continue;
	    PdVector center = new PdVector(3);
	    PdVector avgNormal = PdVector.copyNew(geom.getVertexNormal(v));
	    double weight = 0;

	    int linkSize = m_valence[v].getSize();

	    for (int j = 0; j < linkSize; j++) {// valence is diff to Vertex index
		int w = m_valence[v].getEntry(j);

		// distance weighted centre of the link vertices

		double locDist = geom.getVertex(w).dist(geom.getVertex(v));

		// Weights are edge lengths: a neighbour at (1,0,0) and distance 1 plus one at (0,3,0) and
		// distance 3 give (1·(1,0,0) + 3·(0,3,0)) / 4 = (0.25, 2.25, 0).
		weight += locDist;

		center.add(locDist, geom.getVertex(w));
		// The vertex's own normal plus all link normals, normalized below.
		avgNormal.add(geom.getVertexNormal(w));

	    }

	    center.multScalar(1.0 / weight);
	    avgNormal.normalize();
	    normals[v] = avgNormal;

	    m_regVector[v] = center;
	    m_regDir[v] = PdVector.subNew(center, m_vertices[v]);
	    m_regDirTan[v] = PdVector.copyNew(m_regDir[v]);
	    // Removes from the offset its component along the averaged normal, leaving only in-surface
	    // motion.
	    m_regDirTan[v].orthogonalPart(m_regDir[v], normals[v]);

	}

    }

    @Override
    public boolean update(Object event) {
	if (event == m_threshold) {
	    System.out.println("Current Value of Threshold para: " + m_threshold.getValue());
	    return true;
	}
	if (event == m_iteration) {
	    System.out.println("Current Value of Iteration: " + m_iteration.getValue());
	    return true;
	}

	if (event == m_gaussVar) {

	    System.out.println("Current Value of variance: " + m_gaussVar.getValue());
	    return true;
	} else if (event == m_featureRadius) {
	    System.out.println(" Feature radius: " + m_featureRadius.getValue());
	    return true;
	}
	return super.update(event);
    }

}
