/*
 * Loads a model through an import object and, for each vertex, takes its k nearest neighbours from
 * a kd-tree, computes the principal values of that neighbourhood and turns them into one scalar
 * that colours the vertex. start loads the default model or the one named by the viewer parameter,
 * and afterGeomLoaded stores it in pts, which coreMethod and generateEntities both read, so a
 * model must be loaded before either runs. generateEntities caches the principal values per vertex
 * and recomputes them only on request. update does that recompute, with the last selection,
 * whenever k, m1, m2 or tau changes.
 */
package devEZ.projects.fdm;

import dev.numeric.PnPCA;
import dev.util.kdtree.PuKdTree;

import devEZ.tools.C;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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

/**
 * Class PjFDM to calculate and display feature detection methods.  
 */
public class PjFDM extends PjProject implements ActionListener {

  /** Default model */
  static String m_defFileName = "models/cubeN2.obj";
  /** Current file name */
  protected String m_fileName;
  /** Import model */
  protected PjImportModel m_import;
  
  /**
   * Point set being analysed and coloured; set by afterGeomLoaded after every load.
   */
  PgPointSet pts;
  
  protected PuInteger m_m2;
  protected PuInteger m_k;
  protected PuInteger m_m1;
  protected PuDouble m_tau;
  
  /**
   * One array of three principal values per vertex, indexed by vertex number and built by
   * generateEntities.
   */
  double[][] eigenvalues;
  /**
   * Name of the measure last chosen; it must equal one of the switch labels in generateEntities,
   * otherwise every value stays 0.0.
   */
  String selection = "FDM";
  
  /**
   * Constructor for PjFDM.
   */
  public PjFDM() {
    this(PsConfig.getCodeBase() + m_defFileName);
  }

  /**
   * Constructor with given file name.
   */
  public PjFDM(String fileName) {
    super(fileName);
    if (fileName == null) {
      fileName = "Unknown file name";
    }
    m_fileName = fileName;
    m_import = new PjImportModel();
    m_import.setTypeOfInfoPanel(1);
    m_import.setFileName(fileName);
    m_import.addActionListener(this);
    // Important:
    // Only in the most sub-class init should be called,
    // otherwise values may get overwritten.
    if (this.getClass() == PjFDM.class) {
      init();
    }
  }

  /**
   * Computes the FDM value per vertex, colours it, and prints a 40-bin histogram of those values,
   * independent of the cache used by generateEntities.
   */
  public void coreMethod() {
    pts.showVertices(true);
    pts.setGlobalVertexSize(15);
    
    int nov = pts.getNumVertices();
    PdVector e = new PdVector(nov);
    int m1 = m_m1.getValue();
    int m2 = m_m2.getValue();
    int k = m_k.getValue();
    // The histogram has 40 bins; the value e falls into bin floor(e*40), and values outside [0,1)
    // go to the first or last bin.
    int countNumber = 40;
    PuKdTree t = new PuKdTree(pts);
    PiVector count = new PiVector(countNumber);
    
    for (int i = 0; i < nov; i++) {
      PiVector cloud = t.getNearestNeighbors(i,k,-1,true);
      double[] l = PnPCA.getPrincipalValues(pts,cloud).m_data;
      // Example: l = {1, 0.5, 0.1} with m1 = m2 = 2 gives (0.5-1)^2 + 1 - (0.1-1)^2 = 0.25 + 1 -
      // 0.81 = 0.44.
      e.setEntry(i,Math.pow(l[1]/l[0]-1,m1)+1-Math.pow(l[2]/l[0]-1, m2));
      // Clamped bin index; 0.44 lands in bin floor(17.6) = 17, and negative values go to bin 0.
      int pos = Math.max(0, Math.min(countNumber-1, (int)(Math.floor(e.getEntry(i)*countNumber))));
      count.setEntry(pos,count.getEntry(pos)+1);
      // White-to-red scale fixed to the range 0 to 1, not to the actual minimum and maximum.
      pts.setVertexColor(i,C.interpolateColor(Color.white,Color.red,0,1,e.getEntry(i)));
    }
    for (int i = 0; i < countNumber; i++)   
      C.w((1.0*i/countNumber) + " = " + count.getEntry(i));
    
    // Writes the bin lower edges (0.0, 0.025, … 0.975) and the counts as x and y arrays followed
    // by plot(x,y), so the output can be pasted into a plotting script.
    System.out.print("x = [");
    for (int i = 0; i < countNumber-1; i++) System.out.print((1.0*i/countNumber) + ",");
    System.out.println((countNumber-1.0)/countNumber + "];");
    
    System.out.print("y = [");
    for (int i = 0; i < countNumber-1; i++) System.out.print(count.getEntry(i) + ",");
    System.out.println(count.getEntry(countNumber-1) + "];");
    
    C.w("plot(x,y)");
    C.w("MaxEnergy " + e.max() + " " + e.indexOfMax());
    C.w("MinEnergy " + e.min());
    pts.showVertexColors(true);
    m_display.update(pts);
  }

  
  /**
   * Fills one value per vertex for the chosen measure and colours the point set from it.
   */
  public void generateEntities(String selectionChoice, boolean regenerate) {
    selection = selectionChoice;
    int nov = pts.getNumVertices();
    // The neighbourhood search and PCA run only when nothing is cached or regenerate is true;
    // otherwise the stored principal values are reused as they are.
    if (eigenvalues == null || regenerate) {
    eigenvalues = new double[nov][3];
    PuKdTree t = new PuKdTree(pts);
    int k = m_k.getValue();
    for (int i = 0; i < nov; i++) 
      eigenvalues[i] = PnPCA.getPrincipalValues(pts,t.getNearestNeighbors(i,k,-1,true)).m_data;
    }
    
    double[] values = new double[nov];
    
    switch(selection) {
      case "FDM":
        for (int i = 0; i < nov; i++) {
          double[] l = eigenvalues[i];
          // A zero first principal value is marked with the sentinel -1.0, which the colouring
          // loop paints red.
          if (l[0] == 0) values[i] = -1.0;
          else values[i] = Math.pow(l[1]/l[0]-1,m_m1.getValue())+1-Math.pow(l[2]/l[0]-1, m_m2.getValue());
        }
        break;
      case "Planarity":
        for (int i = 0; i < nov; i++) {
          // Normalized values sum to 1; example {2, 1, 1} becomes {0.5, 0.25, 0.25}, giving
          // planarity (0.25-0.25)/0.5 = 0.
          double[] l = normalizeEigenvalues(eigenvalues[i]);
          if (l[0] == 0) values[i] = -1.0;
          else values[i] = (l[1]-l[2])/l[0];
        }
        break;
      case "Local surface variation":
        for (int i = 0; i < nov; i++) {
          double[] l = normalizeEigenvalues(eigenvalues[i]);
          if (l[0] == 0) values[i] = -1.0;
          else values[i] = l[2]/(l[0]+l[1]+l[2]);
        }
        break;
      case "Anisotropy":
        for (int i = 0; i < nov; i++) {
          double[] l = normalizeEigenvalues(eigenvalues[i]);
          if (l[0] == 0) values[i] = -1.0;
          else values[i] = (l[0]-l[2])/l[0];
        }
        break;
      case "Linearity":
        for (int i = 0; i < nov; i++) {
          double[] l = normalizeEigenvalues(eigenvalues[i]);
          if (l[0] == 0) values[i] = -1.0;
          else values[i] = (l[0]-l[1])/l[0];
        }
        break;
      case "Sphericity":
        for (int i = 0; i < nov; i++) {
          double[] l = normalizeEigenvalues(eigenvalues[i]);
          if (l[0] == 0) values[i] = -1.0;
          else values[i] = l[2]/l[0];
        }
        break;
      case "Omnivariance":
        for (int i = 0; i < nov; i++) {
          double[] l = normalizeEigenvalues(eigenvalues[i]);
          // No sentinel check here: a zero triple from normalizeEigenvalues simply yields 0.
          values[i] = Math.cbrt(l[0]*l[1]*l[2]);
        }
        break;
      case "Eigenentropy":
        for (int i = 0; i < nov; i++) {
          double[] l = normalizeEigenvalues(eigenvalues[i]);
          // Guarded on the third value because log(0) is negative infinity; example {0.5, 0.25,
          // 0.25} gives 0.3466 + 0.3466 + 0.3466 ≈ 1.04.
          if (l[2] == 0) values[i] = -1.0;
          else values[i] = -l[0]*Math.log(l[0])-l[1]*Math.log(l[1])-l[2]*Math.log(l[2]);
        }
        break;
      case "Sum of eigenvalues":
        for (int i = 0; i < nov; i++) {
          double[] l = normalizeEigenvalues(eigenvalues[i]);
          // Equals 1 for any normalized triple, or 0 when the first value was zero.
          values[i] = l[0]+l[1]+l[2];
        }
        break;
      
    }
    
    
    // Minimum and maximum include any -1.0 sentinels, so a single marked vertex widens the colour
    // range for all others.
    PdVector valuesVector = new PdVector(values);
    double max = valuesVector.max();
    double min = valuesVector.min();
    for (int i = 0; i < nov; i++) {
      
      // Planarity and Anisotropy use the reversed scale, dark blue at the minimum. FDM with a
      // nonzero tau switches to a two-colour threshold: with tau = 0.5, a value of 0.44 is white
      // and 0.6 is dark blue.
      if (values[i] == -1.0) pts.setVertexColor(i,Color.red);
      else if (selection != "Planarity" && selection != "Anisotropy") {
        if (selection != "FDM")
          pts.setVertexColor(i,C.interpolateColor(Color.white,C.DGD_DARK_BLUE,min,max,values[i]));
        else if (m_tau.getValue() == 0) 
          pts.setVertexColor(i,C.interpolateColor(Color.white,C.DGD_DARK_BLUE,min,max,values[i]));
        else 
          if (values[i] < m_tau.getValue()) pts.setVertexColor(i,Color.white);
          else pts.setVertexColor(i,C.DGD_DARK_BLUE);
      } 
      else {
        pts.setVertexColor(i,C.interpolateColor(C.DGD_DARK_BLUE,Color.white,min,max,values[i]));
      }
    }
    pts.setGlobalVertexSize(10);
    pts.showVertexColors(true);
    m_display.update(pts);
  }

  
  
  
  
  
  /**
   * Returns all zeros when the first value is zero, so callers' zero checks on l[0] still detect
   * that case after normalizing; otherwise each value is divided by the sum of the three.
   */
  double[] normalizeEigenvalues(double[] values) {
    if (values[0] == 0) return new double[] {0.0,0.0,0.0};
    double sum = values[0] + values[1] + values[2];
    return  new double[] {values[0]/sum,values[1]/sum,values[2]/sum};
  }
  
  /**
   * Initialization method called when created within
   * a Java Application.
   */
  public void init() {
    super.init();

    // Sliders for the two FDM exponents and the neighbour count, each ranging over 1 to 100 with
    // default 8; each registers this project as update listener.
    m_m2 = new PuInteger("m2");
    m_m2.addUpdateListener(this);
    m_m2.setDefBounds(1, 100, 2, 2);
    m_m2.setDefValue(8);
    m_m2.init();
    
    m_m1 = new PuInteger("m1");
    m_m1.addUpdateListener(this);
    m_m1.setDefBounds(1, 100, 2, 2);
    m_m1.setDefValue(8);
    m_m1.init();
    
    m_k = new PuInteger("k");
    m_k.addUpdateListener(this);
    m_k.setDefBounds(1, 100, 1, 1);
    m_k.setDefValue(8);
    m_k.init();
    
    // Threshold from 0 to 1; the default 0 selects continuous colouring for FDM in
    // generateEntities.
    m_tau = new PuDouble("tau");
    m_tau.addUpdateListener(this);
    m_tau.setDefBounds(0, 1, 0.1, 0.1);
    m_tau.setDefValue(0);
    m_tau.init();
  }

  /**
   * Start program.
   */
  public void start() {
    super.start();
    PvViewerIf viewer = getViewer();
    m_display.setBackgroundColor(Color.WHITE);
    m_display.setLightingModel(0);
    
    // A "model" parameter from the viewer replaces the default file, resolved against the code
    // base.
    if (viewer != null) {
      String model = viewer.getParameter("model");
      if (model != null) {
        m_fileName = PsConfig.getCodeBase() + model;
      }
    }

    
    // Load the model.
    m_import.load(m_fileName);
    if (m_import.getGeometry() instanceof PgElementSet ||
    		m_import.getGeometry() instanceof PgPointSet ||
        	m_import.getGeometry() instanceof PgPolygonSet) {
          addGeometry(m_import.getGeometry());
          fitDisplays();
        }
    m_geom = (PgPointSet) m_import.getGeometry();
    afterGeomLoaded();

  }

  /**
   * Set a given geometry to the module.
   */
  public boolean setGeometry(PgGeometryIf geom) {
    m_geom = (PgPointSet) geom;
    return true;
  }

  /**
   * Handler for events by registered listeners.
   */
  public void actionPerformed(ActionEvent event) {
    // Only events from the importer change geometry here; for any source, m_geom is then reloaded
    // from the importer and afterGeomLoaded runs, unless addGeometry fails in the confirm-0
    // branch.
    if (event.getSource() == m_import) {
      PsDebug.notify("(m_import): called");
      if (m_import.getConfirm() == 2) {
        if (m_import.getGeometry() instanceof PgElementSet ||
          	m_import.getGeometry() instanceof PgPointSet ||
            m_import.getGeometry() instanceof PgPolygonSet) {
          addGeometry(m_import.getGeometry());
          fitDisplays();
        }
      }
      else if (m_import.getConfirm() == 1) {
        // Update the displays to show changes immediately.
        fitDisplays();
      }
      else if (m_import.getConfirm() == 0) {
        // Your action in case something has changed.
        m_geom = (PgPointSet) m_import.getGeometry();
        if (!addGeometry(m_geom)) {
          return;
        }
      }
      fitDisplays();
    }
    m_geom = (PgPointSet) m_import.getGeometry();

    afterGeomLoaded();
  }

  /**
   * Refreshes pts from the importer so later feature computations use the current model.
   */
  public void afterGeomLoaded() {
    System.out.println("Loaded geometry: " + m_fileName);

    m_geom = (PgPointSet) m_import.getGeometry();
    pts = (PgPointSet) m_geom;
    pts.showVertices(true);
    
    m_display.update(pts);
  }

  /**
   * Loads a file chosen in the panel; pts is replaced via afterGeomLoaded, while the eigenvalues
   * array is left unchanged.
   */
  public void load(String filepath) {
    m_fileName = filepath;
    m_import.load(m_fileName);
    if (m_import.getGeometry() instanceof PgElementSet ||
            m_import.getGeometry() instanceof PgPointSet ||
            m_import.getGeometry() instanceof PgPolygonSet) {
          addGeometry(m_import.getGeometry());
          fitDisplays();
        }
    afterGeomLoaded();
  }

  /**
   * Handler for project events by registered listeners.
   */
  public boolean update(Object event) {

    // Each parameter change rebuilds the kd-tree and PCA for all vertices, because regenerate is
    // passed as true.
    if (event == m_k || event == m_m1 || event == m_m2) {
      generateEntities(selection,true);
      return true;
    }
    else if(event == m_tau) {
      generateEntities(selection,true);
      return true;
    }
    else 
    if  (super.update(event)) {
        return true;
    }

    return false;
  }
}
