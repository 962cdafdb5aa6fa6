package jvx.geom;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.rsrc.PsJavaView;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;
import jv.viewer.PvViewer;

import jvx.numeric.PnBiconjugateGradient;
import jvx.numeric.PnMassMatrix;
import jvx.numeric.PnPreconditionerJacobi;
import jvx.numeric.PnSparseMatrix;
import jvx.numeric.PnStiffAniso;
import jvx.project.PjWorkshop;

//=============================================================================
/**
 * Workshop for smoothing or fairing of surfaces.
 */
public class PwSmooth extends PjWorkshop implements Runnable {
//=============================================================================

  /**
   * Working Surface, should be a triangular mesh of dimension 3.
   */
  protected PgElementSet m_geom;

  /** Smoothing method to use. */
  protected int m_method;

  /** Anisotropic Smoothing with regularisation.*/
  public static int METHOD_ANISOTROPIC = 0;

  /** Anisotropic Smoothing with regularisation using prescribed smoothing. */
  public static int METHOD_ANISO_PRESCRIBED = 1;

  /** Isotropic Smoothing using prescribed smoothing. */
  public static int METHOD_ISO_PRESCRIBED = 2;

  /** Laplace algorithmus. */
  public static int METHOD_LAPLACE = 3;

  /** Characteristic Curvature to detect features. */
  protected PuDouble m_featureDetect;

  /** Step width for Gradient Flow. */
  protected double m_stepwidth;

  /** Number of Steps between updates of the output. */
  protected int m_numOfStepBetweenUpdates;

  /** Current Step of the smoothing loop. */
  protected int m_currLoop;

  /** Maximal number of Steps in integration. */
  protected int m_maxNumLoops;

  /** no movement of selected vertices */
  protected boolean m_bKeepSelected;

  /** Don't move Boundary or feature vertices. */
  protected boolean m_bKeepBoundary;

  /** Show the Colors of the vertices. */
  protected boolean m_bShowVertCol;

  /** Show the Colors of the elements. */
  protected boolean m_bShowElemCol;

  /** Show anisotropic vertices in red and iso in green. */
  protected boolean m_bUseRedGreen;

  /** Use Implicit Euler or explicit Euler */
  protected boolean m_bImplicit;

  /** Use Step function or rational function for anisotropy */
  protected boolean m_bStepFunc;

  /** The number of diffusion smoothing steps for the Hessian. */
  protected int m_prescSteps;

  /** The stepwidth in diffusion smoothing steps for the Hessian. */
  protected double m_prescStepWidth;

  /** The period to compute the Hessian for preescribed anisotropy. */
  protected int m_prescRecompute;

  /** Should the Hessian recomputed in the current loop. */
  protected boolean m_bprescRecompute;

  /** Update the ElementNormals each run? */
  protected boolean m_bUpdateElementNormals;

  /** Update the VertexNormals each run? */
  protected boolean m_bUpdateVertexNormals;

  /** Show the Vector Field for the gradient or the anisotropy gradient. */
  protected boolean m_bShowGradient;

  /**Method to use determine the cutoff for feature detection.
   * 0 := Values are between 0 and 2 and roughly indipendent
   *      of geometry and discretisation. Warning: one can get unexpected
   *      results!
   * 1 := Values are scaled according to local edge length and
   *      discretisation bias is compensated. But values are not indipendent
   *      from the global geometry.
   */
  protected int m_methodDetect;

  /** Mark detected Features with a tag, this requires an ElementSetEdited. */
  protected boolean m_bMarkFeatures;

  /** Flip all normals. */
  protected boolean m_bFlip;

  /** Storage for the anisotropic vector directed inward. */
  protected PdVector[] anisoAreaGrad;

  /** Storage for the volume directed inward. */
  protected PdVector[] volGrad;

  /** Vector Field for view of the gradient. */
  PgVectorField m_vf;

  //___________________________________________________________________________

  /**
   * Constructor.
   */
  public PwSmooth() {
    super(PsConfig.getMessage(48023));

    // setup parameters.
    m_featureDetect = new PuDouble(PsConfig.getMessage(54354), this);
    m_featureDetect.setDefBounds(0, 1, 0.01, 0.1);
    m_featureDetect.setDefValue(0.5);

    // init runs here only for this exact class. Subclasses must call it after their own setup.
    if (getClass()==PwSmooth.class) {
      init();
    }
  }

  /**
   * Init variables.
   */
  public void init() {
    super.init();

    // Large models run a single loop with a larger step and no mass matrix.
    if(PsJavaView.m_bLargeModel) {
      m_method = METHOD_ANISOTROPIC;
      m_stepwidth = 0.05;
      m_maxNumLoops = 1;
      m_bUseMassMatrix = false;
      m_bUseLumpedMass = false;
    }
    else {
      m_method = METHOD_ANISOTROPIC;
      m_stepwidth = 0.01;
      m_maxNumLoops = 100000;
      m_bUseMassMatrix = true;
      m_bUseLumpedMass = true;
    }
    m_numOfStepBetweenUpdates = 10;
    m_currLoop = 1;

    m_bStepFunc = true;
    m_bImplicit = false;

    m_featureDetect.init();

    m_bKeepSelected = false;
    m_bKeepBoundary = true;
    m_bShowVertCol = false;
    m_bShowElemCol = true;
    m_bUseRedGreen = false;
    m_bUpdateElementNormals = true;
    m_bUpdateVertexNormals = true;
    m_bShowGradient = false;

    m_bFlip = false;

    m_prescSteps = 5;
    m_prescStepWidth = 0.4;

    m_prescRecompute = 1;
    m_bprescRecompute = true;

    m_methodDetect = 0;
  }

  /**
   * Update the panel.
   */
  public boolean update(Object event) {
    boolean bUpdateGeom = false;
    if(m_bShowGradient) {
      showGradient();
      bUpdateGeom = true;
    }
    else if(m_vf != null) {
      showNone();
      bUpdateGeom = true;
    }
    if(m_bShowVertCol || m_bShowElemCol) {
      updateColors();
      bUpdateGeom = true;
    }
    // The geometry is updated once, after all visual changes.
    if(bUpdateGeom) {
      m_geom.update(m_geom);
    }
    // Slider changes are handled here and not passed on.
    if(event == m_featureDetect) {
      return true;
    }
    return super.update(event);
  }

  /**
   * Set geometry of panel and transfer out of View.
   */
  public void setGeometry(PgElementSet geom) {
    super.setGeometry(geom);
    // On failure m_geom keeps its previous geometry.
    if(!geom.checkNeighbour(true)) {
      PsDebug.warning(
        "Workshop surface smoothing cannot process geometry "
        + geom.getName() + ". " +
        "The neighbour infomation is incorrect." + " " +
        "Call makeNeighbour to creat new neighbour information.");
      return;
    }//end if

    m_geom = (PgElementSet)geom;
    if(m_geom.getDimOfElements() != 3) {
      // All loops below assume three vertices per element.
      PgElementSet.triangulate(m_geom);
    }

    if(m_bShowElemCol) {
      m_geom.showElementColors(m_bShowElemCol);
      m_geom.showElementColorFromVertices(true);
      m_geom.showSmoothElementColors(true);
    }

    // in this workshop edge vertices do not move
    m_geom.markBoundary();

    // adjust slider
    adjustSlider();

    // reset mass matrix
    m_massMatrix = null;
  }

  /**
   * Cancel all modifications of the geometry.
   */
  public void cancel() {
    if(m_geomSave != null) {
      PgElementSet geom = (PgElementSet)m_geomSave;
      m_geom.showVertices(geom.isShowingVertices());
      m_geom.showVertexColors(geom.isShowingVertexColors());
      m_geom.showElementColors(geom.isShowingElementColors());
      m_geom.showElementColorFromVertices(
        geom.isShowingElementColorFromVertices());
      m_geom.showSmoothElementColors(
        geom.isShowingSmoothElementColors());
    }
    super.cancel();
  }

  /**
   * Reset all vertex coordinates to those of the saved geometry.
   */
  protected void resetVertices() {
    PdVector[] vert = m_geom.getVertices();
    PgElementSet geomSave = (PgElementSet)m_geomSave;
    PdVector[] vertSave = geomSave.getVertices();
    int nov = m_geom.getNumVertices();
    for(int i=0; i<nov; i++) {
      // Only the first three coordinates are copied. The saved geometry must have at least nov
      // vertices.
      System.arraycopy(vertSave[i].m_data, 0, vert[i].m_data, 0, 3);
    }
    if(m_bUpdateElementNormals) {
      m_geom.makeElementNormals();
    }
    if(m_bUpdateVertexNormals) {
      m_geom.makeVertexNormals();
    }
  }


  /** Compute anisotropic gradient of area functional. */
  protected void anisoAreaGrad() {
    // initialize memory for vector
    int nov = m_geom.getNumVertices();
    if(anisoAreaGrad == null || anisoAreaGrad.length < nov) {
      anisoAreaGrad = PdVector.realloc(null, nov, 3);
    }
    else {
      for(int i=0; i<nov; i++) {
        anisoAreaGrad[i].setConstant(0.0);
      }
    }
    int noe = m_geom.getNumElements();
    PiVector[] element = m_geom.getElements();
    PiVector[] neigh = m_geom.getNeighbours();
    PdVector[] vert = m_geom.getVertices();
    PiVector elem, elemNei;

    // initialize all storage
    int dim = m_geom.getDimOfVertices();
    PdVector he = new PdVector(dim);
    double cot[] = new double[3];
    double charCurv = m_featureDetect.getValue();
    double cotNei[] = new double[3];
    // loop over all edges
    for(int i=0; i<noe; i++) {

      // get cotangents for triangle i
      elem = element[i];
      PuVectorGeom.ctg(cot, vert[elem.m_data[0]],
                       vert[elem.m_data[1]],
                       vert[elem.m_data[2]]);

      // loop over edges
      for(int j=0; j<3; j++) {
        // Each interior edge is visited once, from the triangle with the smaller index. A negative
        // neighbour index fails this test, so edges without a neighbour add nothing.
        if(neigh[i].m_data[j]>=i) {
          // get cotangents for neighboured triangle
          elemNei = element[neigh[i].m_data[j]];
          PuVectorGeom.ctg(cotNei, vert[elemNei.m_data[0]],
                           vert[elemNei.m_data[1]],
                           vert[elemNei.m_data[2]]);

          // get index of opposite vertex in neighboured triangle.
          int oppVert = m_geom.getOppVertexLocInd(i,j);

          // get vertex indices.
          int vertA = elem.m_data[j];
          // Edge j lies opposite local vertex j, so vertA is the opposite corner and vertB, vertC
          // are the edge's end points. The same holds for nbrA, nbrB and nbrC in the neighbour
          // triangle.
          int vertB = elem.m_data[(j+1)%3];
          int vertC = elem.m_data[(j+2)%3];

          int nbrA = elemNei.m_data[oppVert];
          int nbrB = elemNei.m_data[(oppVert+1)%3];
          int nbrC = elemNei.m_data[(oppVert+2)%3];

          // compute cotangent weighted curvature vector of the edge
          for(int k=0; k<dim; k++) {
            // Half the sum of the cotangent-weighted edge vectors at the two corners opposite the
            // shared edge. Its length ke is the curvature measure of this edge.
            he.m_data[k] = 0.5*(
                             cot[(j+1)%3]
                             *(vert[vertC].m_data[k]
                               - vert[vertA].m_data[k])
                             + cot[(j+2)%3]
                             *(vert[vertB].m_data[k]
                               - vert[vertA].m_data[k])
                             + cotNei[(oppVert+1)%3]
                             *(vert[nbrC].m_data[k]
                               - vert[nbrA].m_data[k])
                             + cotNei[(oppVert+2)%3]
                             *(vert[nbrB].m_data[k]
                               - vert[nbrA].m_data[k]));
          }

          double ke = he.length();
          if(btest) {
            double area = PdVector.area(vert[elem.m_data[0]],
                                        vert[elem.m_data[1]],
                                        vert[elem.m_data[2]]);
            area += PdVector.area(vert[elemNei.m_data[0]],
                                  vert[elemNei.m_data[1]],
                                  vert[elemNei.m_data[2]]);
            area /= 2;
            PsDebug.message(i+","+j+" , "+ke+" : "+ke/area);
          }

          // normalize he with respect to edge length
          if(m_methodDetect == 1) {
            // Method 1 divides ke by the length of the edge B-C. For edges shorter than 1e-10 ke
            // stays unscaled, so the division cannot blow up.
            double len = PdVector.subNew(vert[vertB],
                                         vert[vertC]).length();
            if(len>1.0E-10) {
              ke /= len;
            }
          }

          // blur characteristic curvature
          if(ke > charCurv) {
            // With the step function, an edge whose curvature exceeds charCurv adds nothing, so
            // feature edges are not flattened. Otherwise he is damped by c²/(c²+10(ke-c)²), which
            // is 1 at ke=c. For c=0.5 and ke=1.0 the factor is 0.25/2.75, about 0.09.
            if(m_bStepFunc)
              continue;
            else
              he.multScalar(charCurv*charCurv
                            /(charCurv*charCurv
                              +10*(ke-charCurv)*(ke-charCurv)));
          }

          // Both end points of the edge receive the same contribution. A vertex therefore sums one
          // term for each interior edge it touches.
          anisoAreaGrad[vertB].sub(he);
          anisoAreaGrad[vertC].sub(he);

        }
      }
    }


  }

  /**
   * Compute volume gradient for closed meshes. Result stored in volGrad
   * array.
   */

  protected void volGradient() {
    if(m_geom == null) {
      PsDebug.warning("gemetry is null.");
      return;
    }

    int nov = m_geom.getNumVertices();
    if(volGrad == null || volGrad.length < nov) {
      volGrad = PdVector.realloc(null, nov, 3);
    }
    PdVector[] vert = m_geom.getVertices();
    int noe = m_geom.getNumElements();
    PiVector[] elem = m_geom.getElements();
    m_geom.makeElementNormals();
    PdVector[] elementNormal = m_geom.getElementNormals();
    PdVector vhelp = new PdVector(3);

    for (int i=0; i<nov; i++) {
      volGrad[i].setConstant(0);
    }

    // compute areas
    for(int i=0; i<noe; i++) {
      // get coordinates.
      double area = PdVector.area(vert[elem[i].m_data[0]],
                                  vert[elem[i].m_data[1]],
                                  vert[elem[i].m_data[2]]);
      // Every vertex adds area times normal of each incident triangle. makeElementNormals above
      // keeps the normals in step with the current positions.
      vhelp.copyArray(elementNormal[i]);
      vhelp.multScalar(area);
      for(int j=0; j<3; j++) {
        volGrad[elem[i].m_data[j]].add(vhelp);
      }
    }
  }

  /**
   * Move vertices along the given gradient.
   */
  private void moveVertices(PdVector[] gradient) {
    double sw = m_stepwidth;
    if(m_bUseMassMatrix) {
      // 3·area/nov is the mean one-ring area, since every triangle belongs to three vertices. For
      // an area of 12 and 6 vertices the step grows sixfold. It matches the scale used by
      // showGradient and initImplicitEuler.
      sw *= 3.0*m_geom.getArea()/m_geom.getNumVertices();

    }
    PdVector[] vert = m_geom.getVertices();
    int nov = m_geom.getNumVertices();
    // tag 14 marks boundary vertices, tag 1 selected vertices
    if(!m_bKeepSelected) {
      if(!m_bKeepBoundary) {
        for(int i=0; i<nov; i++) {
          vert[i].blendBase((PdVector)vert[i], sw, gradient[i]);
        }
      }
      else {
        for(int i=0; i<nov; i++) {
          if(vert[i].hasTag(14) == false ) {
            vert[i].blendBase((PdVector)vert[i], sw, gradient[i]);
          }
        }
      }
    }
    else {
      if(!m_bKeepBoundary) {
        for(int i=0; i<nov; i++) {
          if(vert[i].hasTag(1) == false ) {
            vert[i].blendBase((PdVector)vert[i], sw, gradient[i]);
          }
        }
      }
      else {
        for(int i=0; i<nov; i++) {
          if(     (vert[i].hasTag(1) == false)
                  && (vert[i].hasTag(14) == false ) ) {
            vert[i].blendBase((PdVector)vert[i], sw, gradient[i]);
          }
        }
      }
    }
  }

  /**
   * Set method to use for fairing dependend on number of fairing our
   * of two methods.
   * @param method The mode to set.
   */
  public void setMethod(int method) {
    if(method<0 || method > METHOD_LAPLACE) {
      PsDebug.warning(
        "Cannot set Method. Method "
        + method + " is unknown.");
    }
    m_method = method;
  }

  /**
   * Return fairing method in use.
   * @return The Fairing Method in use.
   */
  public int getMethod() {
    return m_method;
  }

  /**
   * Set feature amplitude in units of average edge length.
   * @param value The curvature setting.
   */
  public void setFeatureDetect(double value) {
    m_featureDetect.setValue(value);
  }

  /**
   * Return feature amplitude in units of average edge length.
   * @return  The curvature setting.
   */
  public double getFeatureDetect() {
    return m_featureDetect.getValue();
  }


  /**
   * Switch on/off implicit surface fairing. Currently has no effect.
   * @param flag Set implicit or explicit Euler
   */
  public void useImplicit(boolean flag) {
  }

  /**
   * Indicate if application uses implicit fairing or explicit fairing.
   * @return True if implicit fairing is employed.
   */
  public boolean isUsingImplicit() {
    return m_bImplicit;
  }

  /**
   * Set stepwidth.
   * @param stepWidth The new stepwidth.
   */
  public void setStepWidth(double stepWidth) {
    m_stepwidth = stepWidth;
  }

  /**
   * Return current stepwidth.
   * @return The current stepwidth.
   */
  public double getStepWidth() {
    return m_stepwidth;
  }

  /**
   * Set the maximal loops in fairing process.
   * @param numLoops The new number of loops.
   */
  public void setMaxNumLoops(int numLoops) {
    m_maxNumLoops = numLoops;
  }

  /**
   * Return maximal number of loops in fairing process.
   * @return The number of loops.
   */
  public int getMaxNumLoops() {
    return m_maxNumLoops;
  }

  /**
   * Set Boolean value to indicate if boundary should be kept.
   * @param bKeepBoundary The new boundary setting.
   */
  public void setKeepBoundary(boolean bKeepBoundary) {
    m_bKeepBoundary = bKeepBoundary;
  }

  /**
   * Return True if boundary vertices are kept.
   * @return true if boundary vertices are kept.
   */
  public boolean getKeepBoundary() {
    return m_bKeepBoundary;
  }

  /**
   * Set Boolean value to indicate if SELECTED vetices should be kept fixed.
   * @param bKeepSelected The new vertex selected setting.
   */
  public void setKeepSelected(boolean bKeepSelected) {
    m_bKeepSelected = bKeepSelected;
  }

  /**
   * Return True if selected vertices are kept fixed.
   * @return true if selected vertices are kept fixed.
   */
  public boolean getKeepSelected() {
    return m_bKeepSelected;
  }

  double m_fac = 0.8;
  double m_val = 1.0;
  boolean m_b = true;

  /**
   * Show vector field of movements
   */
  protected void showGradient() {
    if(m_vf != null) {
      m_vf = (PgVectorField)m_geom.getVectorField(PsConfig.getMessage(45069));
    }
    if(m_vf == null) {
      m_vf = new PgVectorField(3);
      m_vf.setName(PsConfig.getMessage(45069));
      m_geom.addVectorField(m_vf);
    }

    // Set geometry where vectorfield is attached.
    m_vf.setGeometry(m_geom);
    int nov = m_geom.getNumVertices();
    PdVector[] vec = m_vf.getVectors();

    // The display needs a fresh Hessian. The flag is restored so the loop's recompute period is
    // not disturbed.
    boolean bhelp = m_bprescRecompute;
    m_bprescRecompute = true;

    computeGradient();

    m_bprescRecompute = bhelp;

    // set all vectors in vectorfield to gradient
    PdVector[] vert = m_geom.getVertices();
    double scaleFac = 1.0;

    if(m_bUseMassMatrix) {
      scaleFac = 3.0*m_geom.getArea()/m_geom.getNumVertices();
    }

    for(int i=0; i<nov; i++) {
      // Held vertices show zero arrows, matching the rules of moveVertices.
      if(     (m_bKeepSelected && vert[i].hasTag(1))
              || (m_bKeepBoundary && vert[i].hasTag(14))) {
        vec[i].setConstant(0);
      }
      else {
        for(int k=0; k<3; k++) {
          vec[i].m_data[k] = -scaleFac*anisoAreaGrad[i].m_data[k];
        }
      }
    }
  }

  /**
   * Remove vector field of movements (negative gradient).
   */
  protected void showNone() {
    // remove vectorfield from geometry
    m_geom.removeVectorField(m_vf);

    // we might remove the vectorfield completely.
    m_vf = null;
  }

  /**
   * Compute Gradient for this step.
   */
  public PdVector[] computeGradient() {
    if(m_method != METHOD_ANISOTROPIC) {

      // compute volgrad and smooth Hessian
      if(m_bprescRecompute || aVolGrad == null) {
        aVolGrad();
        computeHE();
        smoothHE();
      }
      else {
        anisoAreaGrad();
      }
      int nov = m_geom.getNumVertices();
      int dim = m_geom.getDimOfVertices();
      for(int i=0; i<nov; i++) {
        for(int j=0; j<dim; j++) {
          anisoAreaGrad[i].m_data[j] +=
            m_mean.m_data[i] * aVolGrad[i].m_data[j];
        }
      }
    }
    else {
      anisoAreaGrad();
    }

    if(btest) {
      volGradient();
      int nov = m_geom.getNumVertices();
      for(int i=0; i<nov; i++) {
        PsDebug.message(i+" volgrad: "
                        +3*anisoAreaGrad[i].length()/volGrad[i].length());
      }
    }

    // The mass matrix is built once per geometry and re-initialized on every call, because vertex
    // positions change between steps.
    if(m_bUseMassMatrix) {
      if(m_massMatrix == null) {
        m_massMatrix = new PnMassMatrix(m_geom, m_bUseLumpedMass);
      }
      else {
        m_massMatrix.useLumpedMass(m_bUseLumpedMass);
        m_massMatrix.init();
      }
      m_massMatrix.multInvMassMatrix(anisoAreaGrad);
    }

    if(btest) {
      int nov = m_geom.getNumVertices();
      for(int i=0; i<nov; i++) {
        PsDebug.message(i+" : "+anisoAreaGrad[i].length());
      }
    }

    // return area gradient
    return anisoAreaGrad;
  }

  /**
   * When true, the computations print per-edge and per-vertex diagnostics.
   */
  private boolean btest = false;

  /** Local storage for the mean curvature vector directed inward. */
  protected PdVector m_mean;

  /** Local storage for the anisotrop volgrad. */
  protected PdVector[] aVolGrad;

  /** List which vertex lies on an edge. . */
  protected boolean[] onEdge;

  /**
   * Do one single smoothing in the current geometry using the specified
   * algorithm manipulating the fairing.
   */
  public void smoothingStep() {
    if(m_bImplicit) {
      smoothImplicit();
    }
    else {
      moveVertices(computeGradient());
    }
    if(m_bUpdateElementNormals) {
      m_geom.makeElementNormals();
    }
    if(m_bUpdateVertexNormals) {
      m_geom.makeVertexNormals();
    }
  }

  //__________________________________________________________________________
  //
  // Anisotropic discretisation volume gradient.
  //
  //__________________________________________________________________________


  /**
   *  Computing anisotropic Volume Gradient.
   */
  private void aVolGrad()
  {
    if(m_geom == null) {
      PsDebug.warning("gemetry is null.");
      return;
    }

    int nov = m_geom.getNumVertices();
    if (aVolGrad == null || aVolGrad.length < nov)
      aVolGrad = PdVector.realloc(null, nov, 3);
    PdVector[] vert = m_geom.getVertices();
    int noe = m_geom.getNumElements();
    PiVector[] elem = m_geom.getElements();
    PdVector vhelp = new PdVector(3);

    // These three fill anisoAreaGrad, volGrad and onEdge, which the loops below read. All three
    // must run first.
    anisoAreaGrad();
    volGradient();
    detectEdges();

    // initialise aVolGrad
    for(int i=0; i<nov; i++) {
      aVolGrad[i].setConstant(0);
    }

    // sum angle*anisoGrad(v_i) for each vertex i of all triangle
    double[] angle = new double[3];
    for(int i=0; i<noe; i++) {
      // get coordinates.
      PdVector.angle(angle, vert[elem[i].m_data[0]],
                     vert[elem[i].m_data[1]],
                     vert[elem[i].m_data[2]]);
      for(int j=0; j<3; j++) {
        // A feature vertex sums the anisotropic gradients of the other two corners, weighted by
        // its own angle in each triangle.
        if(onEdge[elem[i].m_data[j]] == true) {
          vhelp.copyArray(anisoAreaGrad[elem[i].m_data[(j+1)%3]]);
          vhelp.multScalar(angle[j]);
          aVolGrad[elem[i].m_data[j]].add(vhelp);

          vhelp.copyArray(anisoAreaGrad[elem[i].m_data[(j+2)%3]]);
          vhelp.multScalar(angle[j]);
          aVolGrad[elem[i].m_data[j]].add(vhelp);
        }
      }
    }
    double weight = 1.0;
    for(int i=0; i<nov; i++) {
      if(onEdge[i] == true) {
        // compute direction
        aVolGrad[i].normalize();
        vhelp.copyArray(anisoAreaGrad[i]);
        vhelp.setLength(weight);
        aVolGrad[i].add(vhelp);
        aVolGrad[i].normalize();

        // check if not on wrong side
        if(PdVector.dot(volGrad[i], aVolGrad[i]) < 0) {
          aVolGrad[i].multScalar(-1.0);
        }
      }
      else {
        // Non-feature vertices take the plain volume gradient together with its length.
        aVolGrad[i].copyArray(volGrad[i]);
      }
    }

    m_geom.makeElementNormals();
    PdVector[] elementNormal = m_geom.getElementNormals();
    double[] len = new double[nov];
    for(int i=0; i<noe; i++) {
      // get coordinates.
      double area = PdVector.area(vert[elem[i].m_data[0]],
                                  vert[elem[i].m_data[1]],
                                  vert[elem[i].m_data[2]]);
      vhelp.copyArray(elementNormal[i]);
      vhelp.multScalar(area);
      for(int j=0; j<3; j++) {
        if(onEdge[elem[i].m_data[j]] == true) {
          // A feature vertex's length becomes the area of its incident triangles projected onto
          // its direction. This replaces the unit length left by normalize.
          len[elem[i].m_data[j]] +=
          area*
          Math.abs(PdVector.dot(aVolGrad[elem[i].m_data[j]], elementNormal[i]));
        }
      }
    }
    for(int i=0; i<nov; i++) {
      if(onEdge[i] == true) {
        aVolGrad[i].multScalar(len[i]);
      }
    }

  }

  /**
   *  Compute signed mean curvature per vertex scaled by the anisotropic
   *  volume gradient.
   */
  private void computeHE()
  {
    if(m_geom == null) {
      PsDebug.warning("gemetry is null.");
      return;
    }

    int nov = m_geom.getNumVertices();
    if (m_mean == null || m_mean.getSize() < nov)
      m_mean = new PdVector(nov);

    // Make sure real direction and length matches.
    for(int i=0; i<nov; i++) {
      // The sign is positive when the area gradient points against the volume gradient. The value
      // is then divided by the length of aVolGrad. For example, 0.3/0.6 gives 0.5. Lengths up to
      // 1e-10 are left undivided.
      if(PdVector.dot(volGrad[i], anisoAreaGrad[i]) < 0) {
        m_mean.m_data[i] = (double)anisoAreaGrad[i].length();
      }
      else {
        m_mean.m_data[i] = (double)-anisoAreaGrad[i].length();
      }
      double dhelp;
      if((dhelp=aVolGrad[i].length()) > 1.0E-10) {
        m_mean.m_data[i] = m_mean.m_data[i]/dhelp;
      }
    }
  }

  /**
   * Mark vertices lying on feature edges.
   */
  protected void detectEdges() {
    int nov = m_geom.getNumVertices();
    if(onEdge == null || onEdge.length < nov) {
      onEdge = new boolean[nov];
    }
    for(int i=0; i<nov; i++) {
      onEdge[i] = false;
    }

    int noe = m_geom.getNumElements();
    PiVector[] elem = m_geom.getElements();
    PdVector[] vert = m_geom.getVertices();
    PiVector[] neigh = m_geom.getNeighbours();
    PdVector j1e = new PdVector(3);
    PdVector j2e = new PdVector(3);
    PdVector edgeVec = new PdVector(3);
    PdVector vhelp = new PdVector(3);
    m_geom.makeElementNormals();
    PdVector[] elementNormal = m_geom.getElementNormals();
    double charCurv = m_featureDetect.getValue();
    for(int i=0; i<noe; i++) {
      for(int j=0; j<3; j++) {
        if(neigh[i].m_data[j]>=i) {
          edgeVec.sub(vert[elem[i].m_data[(j+2)%3]],
                      vert[elem[i].m_data[(j+1)%3]]);
          // For two triangles with equal normals, j1e and j2e cancel and ke is 0. In general ke is
          // the edge length times |n1-n2|. For an edge of length 1 whose normals differ by 90
          // degrees, ke is √2, about 1.41.
          j1e.cross(elementNormal[i], edgeVec);
          edgeVec.multScalar(-1.0);
          j2e.cross(elementNormal[neigh[i].m_data[j]], edgeVec);
          vhelp.add(j1e, j2e);
          double ke = vhelp.length();

          // check for feature
          if(ke > charCurv) {
            onEdge[elem[i].m_data[(j+1)%3]] = true;
            onEdge[elem[i].m_data[(j+2)%3]] = true;
          }
        }
      }
    }
  }

  //__________________________________________________________________________
  //
  // Tools for (s-) smoothing.
  //
  //__________________________________________________________________________

  /** Use a personal scale for the color ? */
  protected boolean m_useScaleColor = false;

  /*
   * Scale for color map.
   */
  protected double m_scaleColor = 0.004;

  /*
   * Thread visualisation related vars
   */
  protected double colVal = 0.0;

  protected PnBiconjugateGradient m_solver;
  protected PnPreconditionerJacobi m_preconditioner;
  protected PdVector m_Coord, m_newCoord;

  protected PnStiffAniso m_A;

  private PnMassMatrix  m_massMatrix;

  protected boolean m_bUseMassMatrix;
  protected boolean m_bUseLumpedMass;

  protected Thread m_thread;

  /**
   * Update colors scaled with respect to characteristic value. For values
   * less than the characteristic value blue is used in color map. After
   * that red color map is used
   */
  protected void updateColors() {
    int nov = m_geom.getNumVertices();
    PdVector[] vert = m_geom.getVertices();
    int noe = m_geom.getNumElements();
    PiVector[] element = m_geom.getElements();
    PiVector[] neigh = m_geom.getNeighbours();
    PiVector elem, elemNei;

    // initialize all storage
    int dim = m_geom.getDimOfVertices();
    PdVector he = new PdVector(dim);
    double cot[] = new double[3];
    double charCurv;
    if(m_useScaleColor) {
      charCurv = m_scaleColor;
    }
    else {
      charCurv = m_featureDetect.getValue();
    }
    double cotNei[] = new double[3];

    // find Maxmium for scaling
    double[] maxCur = new double[nov];
    double max = Double.NEGATIVE_INFINITY;
    double min = Double.POSITIVE_INFINITY;

    // loop over all edges
    for(int i=0; i<noe; i++) {

      // get cotangents for triangle i
      elem = element[i];
      PuVectorGeom.ctg(cot, vert[elem.m_data[0]],
                       vert[elem.m_data[1]],
                       vert[elem.m_data[2]]);

      // loop over edges
      for(int j=0; j<3; j++) {
        if(neigh[i].m_data[j]>=i) {
          // get cotangents for neighboured triangle
          elemNei = element[neigh[i].m_data[j]];
          PuVectorGeom.ctg(cotNei, vert[elemNei.m_data[0]],
                           vert[elemNei.m_data[1]],
                           vert[elemNei.m_data[2]]);

          // get index of opposite vertex in neighboured triangle.
          int oppVert = m_geom.getOppVertexLocInd(i,j);

          // get vertex indices.
          int vertA = elem.m_data[j];
          int vertB = elem.m_data[(j+1)%3];
          int vertC = elem.m_data[(j+2)%3];

          int nbrA = elemNei.m_data[oppVert];
          int nbrB = elemNei.m_data[(oppVert+1)%3];
          int nbrC = elemNei.m_data[(oppVert+2)%3];

          // compute cotangent weighted curvature vector of the edge
          for(int k=0; k<dim; k++) {
            he.m_data[k] = 0.5*(
                             cot[(j+1)%3]
                             *(vert[vertC].m_data[k]
                               - vert[vertA].m_data[k])
                             + cot[(j+2)%3]
                             *(vert[vertB].m_data[k]
                               - vert[vertA].m_data[k])
                             + cotNei[(oppVert+1)%3]
                             *(vert[nbrC].m_data[k]
                               - vert[nbrA].m_data[k])
                             + cotNei[(oppVert+2)%3]
                             *(vert[nbrB].m_data[k]
                               - vert[nbrA].m_data[k]));
          }

          //normalize with edge length
          double ke = he.length();
          if(m_methodDetect == 1) {
            double len = PdVector.subNew(vert[vertB],
                                         vert[vertC]).length();
            if(len>1.0E-10) {
              ke /= len;
            }
          }
          if(ke > charCurv) {
            if(m_bStepFunc) {
            }
            else {
              he.multScalar(charCurv*charCurv
                            /(charCurv*charCurv
                              +10*(ke-charCurv)*(ke-charCurv)));
            }
          }

          // compute maxima
          if(maxCur[vertB] < ke) {
            maxCur[vertB] = ke;
          }
          if(maxCur[vertC] < ke) {
            maxCur[vertC] = ke;
          }
          if(max < ke) {
            max = ke;
          }
          if(min > ke) {
            min = ke;
          }
        }
      }
    }

    if(m_bUseRedGreen) {
      for(int i=0; i<nov; i++) {
        if(maxCur[i]>charCurv) {
          m_geom.setVertexColor(i, Color.red);
        }
        else {
          m_geom.setVertexColor(i, Color.green);
        }
      }
    }
    else {
      for(int i=0; i<nov; i++) {
        // maxCur is the largest ke over the interior edges at a vertex. Vertices with none stay 0.
        // A ratio of 1 to charCurv maps to the top of colorMap.
        m_geom.setVertexColor(i, colorMap(maxCur[i]/charCurv));
      }
    }
    if(m_bMarkFeatures) {
      for(int i=0; i<nov; i++) {
        if(maxCur[i]>charCurv) {
          // Tag 1 is also what m_bKeepSelected holds fixed, so marked features stay still when
          // that flag is set.
          vert[i].setTag(1);
        }
        else {
          vert[i].clearTag(1);
        }
      }
    }
    // change color for boundary
    if(m_bKeepBoundary) {
      // This runs last, so boundary red overrides the curvature colors.
      for(int i=0; i<nov; i++) {
        if(vert[i].hasTag(14) == true) {
          m_geom.setVertexColor(i, Color.red);
        }
      }
    }
  }

  /**
   * Smooth Hessian.
   */
  protected void smoothHE() {
    int nov = m_geom.getNumVertices();
    int noe = m_geom.getNumElements();
    PiVector[] elem = m_geom.getElements();
    PdVector[] vert = m_geom.getVertices();
    PiVector[] neigh = m_geom.getNeighbours();

    // computeHE reads volGrad and aVolGrad, so these must already be filled by aVolGrad().
    if (m_mean == null || m_mean.getSize() < nov) {
      computeHE();
    }

    // initialize vector
    PdVector dir = new PdVector(nov);

    double stepwidth = m_prescStepWidth;
    int numLoops = m_prescSteps;

    int[][] vertNeigh = new int[nov][];
    int voe=0, vs=0;
    int[] valenz = new int[nov];
    for(int i=0; i<nov; i++) {
      valenz[i] = 0;
    }
    // compute valenz of vertices

    for(int i=0; i<noe; i++) {
      for(int j=0; j<3; j++) {
        // Only edges whose two end points are both feature vertices, or both non-feature vertices,
        // are linked, and neither may carry tag 14. Diffusion therefore never mixes feature and
        // smooth values, and boundary values stay fixed. This counting pass and the fill pass
        // below must use identical tests, or vertNeigh overflows.
        if(neigh[i].m_data[j] >= i) {
          int v1 = elem[i].m_data[(j+1)%3];
          int v2 = elem[i].m_data[(j+2)%3];
          if(vert[v1].hasTag(14) == false) {
            if(onEdge[v1] == true) {
              if(vert[v2].hasTag(14) == false) {
                if(onEdge[v2] == true) {
                  valenz[v1]++;
                  valenz[v2]++;
                }
              }
            }
            else {
              if(vert[v2].hasTag(14) == false) {
                if(onEdge[v2] == false) {
                  valenz[v1]++;
                  valenz[v2]++;
                }
              }
            }
          }
        }
      }
    }

    for(int i=0; i<nov; i++) {
      if(vert[i].hasTag(14) == false) {
        if(onEdge[i] == true) {
          voe++;
        }
        else {
          vs++;
        }
      }
    }
    int[] vertOnEdges = new int[voe];
    int[] vertSmooth = new int[vs];
    voe=0;
    vs=0;
    for(int i=0; i<nov; i++) {
      if(vert[i].hasTag(14) == false) {
        if(onEdge[i] == true) {
          vertOnEdges[voe] = i;
          voe++;
        }
        else {
          vertSmooth[vs] = i;
          vs++;
        }
      }
    }

    for(int i=0; i<nov; i++) {
      vertNeigh[i] = new int[valenz[i]];
      // valenz is reset and reused as the fill cursor. After the fill pass it again holds each
      // vertex's neighbour count.
      valenz[i] = 0;
    }
    for(int i=0; i<noe; i++) {
      for(int j=0; j<3; j++) {
        if(neigh[i].m_data[j] >= i) {
          int v1 = elem[i].m_data[(j+1)%3];
          int v2 = elem[i].m_data[(j+2)%3];
          if(vert[v1].hasTag(14) == false) {
            if(onEdge[v1] == true) {
              if(vert[v2].hasTag(14) == false) {
                if(onEdge[v2] == true) {
                  vertNeigh[v1][valenz[v1]] = v2;
                  valenz[v1]++;
                  vertNeigh[v2][valenz[v2]] = v1;
                  valenz[v2]++;
                }
              }
            }
            else {
              if(vert[v2].hasTag(14) == false) {
                if(onEdge[v2] == false) {
                  vertNeigh[v1][valenz[v1]] = v2;
                  valenz[v1]++;
                  vertNeigh[v2][valenz[v2]] = v1;
                  valenz[v2]++;
                }
              }
            }
          }
        }
      }
    }

    // diffusion steps on smooth vertices
    for (int k=0; k < numLoops; ++k) {
      dir.setConstant(0);
      // All differences are computed before any value changes, so a step does not depend on the
      // order of the vertices. Example with step width 0.4: a value of 1 whose neighbours average
      // 0 becomes 0.6.
      for(int i=0; i<vs; i++) {
        int v1 = vertSmooth[i];
        for(int j=0; j<valenz[v1]; j++) {
          dir.m_data[v1] += m_mean.m_data[vertNeigh[v1][j]];
        }
        if(valenz[v1] > 1) {
          dir.m_data[v1] /= valenz[v1];
        }
        else if(valenz[v1] < 1) {
          // A vertex without linked neighbours keeps dir 0 and is left unchanged. A single
          // neighbour needs no division.
          continue;
        }
        dir.m_data[v1] -= m_mean.m_data[v1];
      }
      for(int i=0; i<vs; i++) {
        m_mean.m_data[vertSmooth[i]] += stepwidth*dir.m_data[vertSmooth[i]];
      }
    }
    // diffusion steps on feature vertices
    for (int k=0; k < numLoops; ++k) {
      dir.setConstant(0);
      for(int i=0; i<voe; i++) {
        int v1 = vertOnEdges[i];
        for(int j=0; j<valenz[v1]; j++) {
          dir.m_data[v1] += m_mean.m_data[vertNeigh[v1][j]];
        }
        if(valenz[v1] > 1) {
          dir.m_data[v1] /= valenz[v1];
        }
        else if(valenz[v1] < 1) {
          continue;
        }
        dir.m_data[v1] -= m_mean.m_data[v1];
      }
      for(int i=0; i<voe; i++) {
        m_mean.m_data[vertOnEdges[i]] +=
          stepwidth*dir.m_data[vertOnEdges[i]];
      }
    }

  }

  /** From bright to dark */
  public static Color colorMapGray(double value) {
    if(value<0) {
      value = 0;
    }
    if(value>1) {
      value = 1;
    }
    float gray = (float)value;
    return new Color(gray, gray, gray);
  }

  /** From blue to red */
  public static Color colorMap(double value) {
    if(value<0) {
      value = 0;
    }
    if(value>1) {
      value = 1;
    }
    float h,s,b;
    b = 1;
    // Below 0.2 the hue stays at 0.75 and saturation rises as (5v)³, so 0.1 gives 0.125. Above 0.2
    // saturation is full and hue drops by v-0.2, wrapping below 0. An input of 1 gives 0.95. Both
    // branches meet at saturation 1 and hue 0.75 for v=0.2.
    if(value > 0.2) {
      s = 1;
      value -= 0.2;
      h = (float)(0.75-value);
      if(h<0) {
        h += 1.0;
      }

    }
    else {
      h = (float)0.75;
      value *= (double)5.;
      value = value*value*value;
      s = (float) (value);
    }
    return Color.getHSBColor(h, s, b);
  }

  /**
   * Compute reasonable default value for slider.
   */
  protected void adjustSlider() {
    int noe = m_geom.getNumElements();
    PiVector[] elem = m_geom.getElements();
    PdVector[] vert = m_geom.getVertices();
    PiVector[] neigh = m_geom.getNeighbours();
    PdVector j1e = new PdVector(3);
    PdVector j2e = new PdVector(3);
    PdVector edgeVec = new PdVector(3);
    PdVector vhelp = new PdVector(3);
    m_geom.makeElementNormals();
    PdVector[] elementNormal = m_geom.getElementNormals();

    double avergeEdgeLength = 0.0;
    int noed = 0;
    double ke;
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;
    for(int i=0; i<noe; i++) {
      for(int j=0; j<3; j++) {
        if(neigh[i].m_data[j]>=i) {
          edgeVec.sub(vert[elem[i].m_data[(j+2)%3]],
                      vert[elem[i].m_data[(j+1)%3]]);
          avergeEdgeLength += edgeVec.length();
          noed++;
          j1e.cross(elementNormal[i], edgeVec);
          edgeVec.multScalar(-1.0);
          j2e.cross(elementNormal[neigh[i].m_data[j]], edgeVec);
          vhelp.add(j1e, j2e);
          // Half of the detectEdges measure. The slider bounds span half the smallest to twice the
          // largest of these values. The default value is half the average edge length, so 0.1 for
          // an average edge of 0.2.
          ke = vhelp.length()/2.0;
          if(min > ke) {
            min = ke;
          }
          if(max < ke) {
            max = ke;
          }
        }
      }
    }
    avergeEdgeLength /= noed;
    max *= 2.0;
    min /= 2.0;

    m_featureDetect.setBounds(min, max, (max-min)/100, (max-min)/10);
    m_featureDetect.setValue(avergeEdgeLength*0.5);
    m_featureDetect.update(m_featureDetect);
  }

  /**
   * Scale geometry uniformly to a given volume by
   * projecting to points in the direction of given factor
   * tolerance is maximal tollerance.
   */
  public static boolean scaleGeomByVolume(PgElementSet geom,
                                          double volume,
                                          double eps,
                                          int maxSteps
                                         ) {
    PdVector centerOfGravity = geom.getCenterOfGravity();
    double actVol = geom.getVolume();
    int nov = geom.getNumVertices();
    PdVector[] vert = geom.getVertices();
    PdVector dif = new PdVector(3);

    double stepwidth = 0.01;

    int cnt = 0;
    while(Math.abs(actVol-volume) > eps &&
          cnt<maxSteps ) {
      // Each pass moves vertices 1% away from, or toward, the centre of gravity computed once at
      // the start. Volume grows by about 3.03% per outward pass, so 1.0 becomes about 1.0303.
      double sw = (actVol > volume) ? -stepwidth : stepwidth;
      for(int i=0; i<nov; i++) {
        dif.sub(vert[i], centerOfGravity);
        dif.multScalar(sw);
        vert[i].add(dif);
      }
      actVol = geom.getVolume();
      cnt++;
    }
    // The result is false whenever all maxSteps passes were used.
    if(cnt != maxSteps) {
      return true;
    }
    return false;
  }

    private void initImplicit() {
      int nov = m_geom.getNumVertices();
      if (m_Coord == null)
        m_Coord = new PdVector(3*nov);
      else if (m_Coord.getSize() != 3*nov)
        m_Coord.setSize(3*nov);

      if (m_newCoord == null)
        m_newCoord = new PdVector(3*nov);
      else if (m_newCoord.getSize() != 3*nov)
        m_newCoord.setSize(3*nov);

      // Matrices are rebuilt when the vertex count no longer matches the mesh.
      if (m_A == null)
        m_A = new PnStiffAniso(m_geom);
      else if (m_A.getNumRows() != nov)
        m_A = new PnStiffAniso(m_geom);

      if (m_preconditioner == null) {
        m_preconditioner = new PnPreconditionerJacobi(m_A);
      }

      if (m_solver == null) {
        m_solver  = new PnBiconjugateGradient();
        m_solver.setDimension(3);
        m_solver.setPreconditioner(m_preconditioner);
      }

      if (m_bUseMassMatrix)
      {
          if (m_massMatrix == null)
              m_massMatrix = new PnMassMatrix(m_geom, m_bUseLumpedMass);
          else if (m_massMatrix.getNumRows() != nov)
              m_massMatrix = new PnMassMatrix(m_geom, m_bUseLumpedMass);
      }
    }

    protected void smoothImplicit() {
      initImplicit();
      int nov = m_geom.getNumVertices();
      PdVector[] vert = m_geom.getVertices();

      if (m_bUseMassMatrix)
      {
          if (m_bUseLumpedMass != m_massMatrix.isUsingLumpedMass())
              m_massMatrix.useLumpedMass(m_bUseLumpedMass);
          else
              m_massMatrix.init();

          for(int j=0; j < 3; j++) {
            for(int i=0; i<nov; i++) {
                m_newCoord.m_data[3*i+j] = vert[i].m_data[j];
            }
         }
          // With a mass matrix the right-hand side is M times the old positions. Without it the
          // positions themselves are used.
          m_Coord = PnSparseMatrix.rightMultVector(
              m_massMatrix, m_newCoord, m_Coord, 3);
      }
      else
      {
        for(int i=0; i<nov; i++) {
          for(int j=0; j<3; j++) {
            m_Coord.m_data[3*i+j] = vert[i].m_data[j];
          }
        }
      }

      m_A.setFeatureDetect(m_featureDetect.getValue());
      m_A.useStepFunction(m_bStepFunc);

      // create implicit matrix
      initImplicitEuler();
      double sw = m_stepwidth;

      if(m_method == METHOD_ANISO_PRESCRIBED) {
        // compute hessian
        aVolGrad();
        computeHE();
        smoothHE();
        if(m_bUseMassMatrix) {
          sw *= 3.0*m_geom.getArea()/m_geom.getNumVertices();
        }
      }

      m_newCoord.copyArray((PdVector)m_Coord);
      m_preconditioner.setSparseMatrix(m_A);
      m_solver.solve(m_A, m_newCoord, m_Coord);
      m_solverErr = m_solver.getActualEstimatedError();
      m_solverIter = m_solver.getActualNumOfTakenIterations();

      for(int j=0; j < 3; j++) {
        for(int i=0; i<nov; i++) {
          // Held vertices ignore the solver result and keep their old coordinates.
          if((!m_bKeepBoundary || !vert[i].hasTag(14))
             && !(m_bKeepSelected &&  vert[i].hasTag(1))) {
            vert[i].m_data[j] = m_newCoord.m_data[3*i+j];
         }
      }
      }
      // The prescribed method adds an explicit step along m_mean times aVolGrad, both computed
      // before the solve.
      if(m_method == METHOD_ANISO_PRESCRIBED) {
        for(int i=0; i<nov; i++) {
          aVolGrad[i].multScalar(m_mean.m_data[i]);
        }
        if(m_bUseMassMatrix) {
          m_massMatrix.multInvMassMatrix(aVolGrad);
        }
        for(int i=0; i<nov; i++) {
          for(int j=0; j<3; j++) {
            if((!m_bKeepBoundary || !vert[i].hasTag(14))
               && !(m_bKeepSelected &&  vert[i].hasTag(1))) {
            vert[i].m_data[j] += sw * aVolGrad[i].m_data[j];
          }
          }
        }
      }
    }


  protected void initImplicitEuler() {

    // create new matrix
    m_A.init(m_geom);
    // Example: step 0.01, area 12 and 6 vertices give l = 0.06.
    double l = m_stepwidth;
    if(m_bUseMassMatrix) {
      l *= 3.0*m_geom.getArea()/m_geom.getNumVertices();
    }

    // scale with stepwidth
    int nop = m_A.getNumRows();
    for(int i=0; i<nop; i++) {
      for(int j=0; j<m_A.getNumEntries(i); j++) {
        m_A.getEntries(i).m_data[j] = (l*(m_A.getEntries(i).m_data[j]));
      }
    }
    // Without a mass matrix the system becomes I + l·A. Rows with no entries get no diagonal. With
    // a mass matrix it becomes M + l·A, and A's pattern must contain every column used by M.
    // Negative column indices are skipped.
    if(!m_bUseMassMatrix) {
      for(int i=0; i<nop; i++) {
        if(m_A.getNumEntries(i) > 0) {
          m_A.getEntries(i).m_data[m_A.getIndex(i,i)] += 1.0;
        }
      }
    }
    else {
      nop = m_massMatrix.getNumRows();
      for(int i=0; i<nop; i++) {
        for(int j=0; j<m_massMatrix.getNumEntries(i); j++) {
          if(m_massMatrix.getColIndex(i,j) >= 0) {
            m_A.getEntries(i).m_data[m_A.getIndex(i,
                m_massMatrix.getColIndex(i,j))]
                += m_massMatrix.getEntries(i).m_data[j];
          }
        }
      }
    }
  }

  /**
   * Running state of the smoothing thread.
   */
  protected boolean m_bRunning = false;
  protected boolean m_bStopped = true;

  public boolean isRunning() {
    return m_bRunning;
  }

  public boolean isStopped() {
    return m_bStopped;
  }

  /**
   * Start the calculation loop for the fairer.
   */
  public void start() {
    if((m_bStopped == true) && (m_bRunning == false)) {
      m_currLoop = 0;
      m_bRunning = true;
      m_thread = new Thread(this, "JavaView: Smooth Surface");
      m_thread.setPriority(Thread.NORM_PRIORITY);
      m_thread.start();
      PsDebug.notify("Thread started");
    }
  }

  /**
   * Stop the Image computing Thread if it exists.
   */
  public void stop() {
    if(m_bRunning == false) {
      return;
    }
    // Clearing m_thread ends the loop in run() after the current step. The call does not wait for
    // that.
    m_bRunning = false;
    m_thread = null;
    updatePanels(this);
    PsDebug.notify("Thread stopped");
  }

  /** set createImage to true to use image generation feature */
  private boolean createImages = false;
  private int imagenr = 1;
  private String imagename = "d:\\_tmp\\geom";
  private int width = 1280;
  private int height = 1024;
  private int type = 65;
  private String fileExt = ".ppm";

  // set createModel to true to use model generation feature
  public PvViewer viewer;
  private boolean createModels = false;
  private boolean createDispFile = true;
  private int modelType = 52;
  private int dispFileType = 60;
  private String modelFileExt = ".obj";

  /**
   * Time used by the last smoothing step in milliseconds.
   */
  protected long m_time = 0;

  protected double m_solverErr = 0.0;
  protected int m_solverIter = 0;

  public void run() {
    m_bStopped = false;
    boolean bUpdated = false;

    //Thread runs infinite loop
    while(m_thread!=null && m_bRunning) {

      // m_prescRecompute must be positive, since zero makes the modulo throw ArithmeticException.
      // With the default 1 the Hessian is recomputed in every loop. start() sets m_currLoop to 0,
      // so the first loop always recomputes.
      if(m_currLoop%m_prescRecompute == 0) {
        m_bprescRecompute = true;
      }
      else {
        m_bprescRecompute = false;
      }

      // The start time is stored negated, so adding the end time yields the duration.
      m_time = -System.currentTimeMillis();
      bUpdated = false;

      smoothingStep();

      m_time += System.currentTimeMillis();

      m_currLoop++;

      // An update happens whenever the loops still to go are a multiple of
      // m_numOfStepBetweenUpdates, so the last loop always updates. With 100000 loops and 10 steps
      // per update, updates fall at m_currLoop 10, 20, …, 100000. With the single loop of a large
      // model, (1-1)%10 is 0, so that one step updates. m_numOfStepBetweenUpdates must not be
      // zero.
      if((m_maxNumLoops - m_currLoop) % m_numOfStepBetweenUpdates == 0) {


        update(this);
        // Repaint Panels in Window (done in update)
        bUpdated = true;

        // topologists sleep for AWT dispatching
        try {
          // The pause gives the AWT thread time to repaint.
          Thread.sleep(50);
        }
        catch(InterruptedException e) {}

        // to have an animation model
        if(viewer != null && (createImages || createModels)) {

          // Frame numbers are zero-padded to four digits, so 7 becomes .0007 and 42 becomes .0042.
          // From 1000 on there is no padding.
          if(imagenr < 10) {

            // save image if createImages is true
            if(createImages) {
              viewer.export(type,
                            imagename+".000"+imagenr+fileExt,
                            width, height);
            }

            // save model if createModels is true
            if(createModels) {
              viewer.export(modelType,
                            imagename+".000"+imagenr+modelFileExt);

              if(createDispFile) {
                viewer.export(dispFileType,
                              imagename+".000"+imagenr+".jvd");
              }
            }

          }
          else if(imagenr < 100) {

            // save image if createImages is true
            if(createImages) {
              viewer.export(type,
                            imagename+".00"+imagenr+fileExt,
                            width, height);
            }

            // save model if createModels is true
            if(createModels) {
              viewer.export(modelType,
                            imagename+".00"+imagenr+modelFileExt);

              if(createDispFile) {
                viewer.export(dispFileType,
                              imagename+".00"+imagenr+".jvd");
              }
            }

          }
          else if(imagenr < 1000) {

            // save image if createImages is true
            if(createImages) {
              viewer.export(type,
                            imagename+".0"+imagenr+fileExt,
                            width, height);
            }

            // save model if createModels is true
            if(createModels) {
              viewer.export(modelType,
                            imagename+".0"+imagenr+modelFileExt);

              if(createDispFile) {
                viewer.export(dispFileType,
                              imagename+".0"+imagenr+".jvd");
              }
            }

          }
          else {
            // save image if createImages is true
            if(createImages) {
              viewer.export(type,
                            imagename+"."+imagenr+fileExt,
                            width, height);
            }

            // save model if createModels is true
            if(createModels) {
              viewer.export(modelType,
                            imagename+"."+imagenr+modelFileExt);

              if(createDispFile) {
                viewer.export(dispFileType, imagename+"."+imagenr+".jvd");
              }
            }
          }

          imagenr++;
        }
      }

      // stop at m_maxNumLoops
      if(m_currLoop >= m_maxNumLoops) {
        stop();
        break;
      }
    }
    // start() accepts a new run only after this flag is set.
    m_bStopped = true;
    if(bUpdated == false) {

      // This guarantees a final update when the last loop had none.
      update(this);

    }
  }

}
