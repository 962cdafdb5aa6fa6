/*
 * Wraps a triangulated PgElementSet and its selected vector field in a JavaView workshop, and
 * sends each request to static helpers chosen by two stored mode integers. setGeometry must run
 * first, because decompose, exportBasisMatrix and importVFs all read m_geom. decompose passes the
 * current selected field to PnHMFDecompose and appends the returned fields to the mesh.
 * exportBasisMatrix assembles a sparse matrix through PnHMFBases and writes it with PuJVtoPy.
 * importVFs loads vectors through PuJVtoPy and turns them into fields with PuHMFUtil. The static
 * decompose chains these calls for use without the dialog.
 */
package dev6.vector;

import dev6.util.PuJVtoPy;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

import jvx.numeric.PnSparseMatrix;
import jvx.project.PjWorkshop;

public class PwHMF extends PjWorkshop {

  //******************************************************************************************
  // Constants.
  //******************************************************************************************
  
  public static final int	DECOMPOSITION_MODE_FD		= 1;
  public static final int	DECOMPOSITION_MODE_FN		= 2;
  public static final int	DECOMPOSITION_MODE_HMFD	= 3;
  public static final int	DECOMPOSITION_MODE_HMFN	= 4;
  public static final int DECOMPOSITION_MODE_FIVETERM = 5;
  
  /**
   * Basis choices read by exportBasisMatrix; BASIS_DIRICHLET is 0, the int default, so it is in
   * effect before any setBasisMode call.
   */
  public static final int BASIS_DIRICHLET       = 0;
  public static final int BASIS_NEUMANN         = 1;
  public static final int BASIS_EXACT_DIRICHLET = 2;
  public static final int BASIS_BNDCOEXACT_DIRICHLET = 3;
  public static final int BASIS_COEXACT_NEUMANN = 4;
  public static final int BASIS_BNDEXACT_NEUMANN = 5;

  //******************************************************************************************
  // Fields.
  //******************************************************************************************

  protected PgElementSet	m_geom;
  protected PgVectorField	m_vf;
  protected int				    m_decompositionMode;
	/**
	 * init does not set this, so it holds 0 (BASIS_DIRICHLET) until setBasisMode changes it.
	 */
	private int           m_basisMode;

  //******************************************************************************************
  // Constructors.
  //******************************************************************************************

  public PwHMF() {
    super("Hodge-Type Decompositions");
    // Calls init only for an exact PwHMF; when a subclass is constructed, the call is skipped
    // here.
    if (this.getClass() == PwHMF.class){
      this.init();
    }
  }
  
  public void init() {
    // The mode is set before super.init(), so the decomposition mode defaults to FD.
    m_decompositionMode = DECOMPOSITION_MODE_FD;
    super.init();
  }
  
  //******************************************************************************************
  // Methods
  //******************************************************************************************

  /** Sets the mesh to work with; a non-triangulated mesh gets triangulated.
   * @param geom PgElementSet to work with.
   */
  public void setGeometry(PgGeometry geom) {
    // A rejected geometry leaves m_geom and m_vf as they were, and super.setGeometry is not
    // called.
    if (geom == null || !(geom instanceof PgElementSet)){
      PsDebug.warning("Geometry is no instance of PgElementSet");
      return;
    }
    PgElementSet	domain = (PgElementSet)geom;
    super.setGeometry(domain);
    
    // An element dimension other than 3 means elements are not all triangles; the mesh is
    // triangulated in place, after it is registered with super.
    if (domain.getDimOfElements() != 3) {
      PsDebug.warning("Geometry not triangulated. Triangulating.");
      PgElementSet.triangulate(domain);
    }
    m_geom = domain;
    // Only a snapshot; decompose reads the selection again.
    m_vf = m_geom.getSelectedVectorField();
  }

  public void decompose() {
    // Re-reads the selection, since the user may pick another field after setGeometry.
    m_vf = m_geom.getSelectedVectorField();
    if (m_vf == null) {
      PsDebug.warning("No vector field selected.");
      return;
    }
    
    PgVectorField[] vfs = null;
    // A mode outside 1..5 matches no case, so vfs stays null and nothing is added.
    switch (m_decompositionMode) {
      case DECOMPOSITION_MODE_FD:
        vfs = PnHMFDecompose.decomposeFD(m_geom, m_vf);
        break;
      case DECOMPOSITION_MODE_FN:
        vfs = PnHMFDecompose.decomposeFN(m_geom, m_vf);
        break;
      case DECOMPOSITION_MODE_HMFD:
        vfs = PnHMFDecompose.decomposeHMFD(m_geom, m_vf);
        break;
      case DECOMPOSITION_MODE_HMFN:
        vfs = PnHMFDecompose.decomposeHMFN(m_geom, m_vf);
        break;
      case DECOMPOSITION_MODE_FIVETERM:
        vfs = PnHMFDecompose.decomposeFiveTerm(m_geom, m_vf);
        break;
    }
    
    if (vfs != null) {
      // Add vector fields
      for (PgVectorField vf : vfs) {
        // Fields are appended in the order the decomposer returns them.
        m_geom.addVectorField(vf);
      }
    }
    
    // Runs even when no field was added, so the mesh display is refreshed either way.
    m_geom.update(m_geom);
  }
  
  public void exportBasisMatrix(String filename) {
    PnSparseMatrix	sA;
    // Modes 3 and 5 warn and return without writing a file; values outside 0..5 reach default.
    switch (m_basisMode) {
      case BASIS_DIRICHLET:            sA = PnHMFBases.assembleDirichletMatrix(m_geom); break;
      case BASIS_COEXACT_NEUMANN:      sA = PnHMFBases.assembleCoexactNeumannMatrix(m_geom); break;
      case BASIS_NEUMANN:              sA = PnHMFBases.assembleNeumannMatrix(m_geom); break;
      case BASIS_EXACT_DIRICHLET:      sA = PnHMFBases.assembleExactDirichletMatrix(m_geom); break;
      case BASIS_BNDCOEXACT_DIRICHLET: PsDebug.warning("Not implemented yet"); return;
      case BASIS_BNDEXACT_NEUMANN:     PsDebug.warning("Not implemented yet"); return;
      default: PsDebug.warning("Not a valid option for a harmonic basis."); return;
    }
    
    // Only reached when one of the four assembled cases set sA.
    PuJVtoPy.dumpSparseMatrix(sA, filename);
  }
  
  public void importVFs(String filename, int vfType) {
    PdVector[]	vfData = PuJVtoPy.loadVectors(filename);
    // A failed load returns without touching the mesh.
    if (vfData == null) return;
    
    // vfType is passed through unchanged; the dialog passes 0, 1 or 2.
    PgVectorField[] vfs = PuHMFUtil.vfFromData(m_geom, vfData, vfType);
    for (PgVectorField v : vfs) {
      m_geom.addVectorField(v);
    }
  }
  
  public void setDecompositionMode(int decompositionMode) {
    m_decompositionMode = decompositionMode;
  }
  
  public void setBasisMode(int basisMode) {
    m_basisMode = basisMode;
  }

  /** Decomposes the selected vector field of the given mesh.
   * @param pgElementSet mesh with selected vector field
   * @param decompositionModeFiveterm decomposition mode constant
   */
  public static void decompose(PgElementSet pgElementSet, int decompositionModeFiveterm) {
    // Builds a throwaway workshop whose exact class is PwHMF, so init runs and the mode starts at
    // FD before the override.
    PwHMF hd = new PwHMF();
    hd.setGeometry(pgElementSet);
    hd.setDecompositionMode(decompositionModeFiveterm);
    hd.decompose();
  }
}
