package sysaRix;

import dev.numeric.PnTaucsSparseCholeskyFactorization;

import jalmeNix.PgGraphOnTetraSet;

import sysaRix.covering.PgCovering3D;
import sysaRix.covering.PgFrameField3D;
import sysaRix.covering.PgParamBoundary3D;
import sysaRix.covering.PgPatches;
import sysaRix.covering.PgTextureMapOnCovering3D;

import jv.geom.PgEdgeStar;
import jv.vecmath.PbVector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;
import jvx.volume.PgTetraVertexStar;
import jvx.volume.PwTetraSet;

/**
 * This class is the data container to store all computational data of parameterization algorithms.
 */
public class PnParamData3D {

  public static final int SOLVER_JAVAVIEW = 0;
  public static final int SOLVER_TAUCS = 1;
  public static final int SOLVER_COLT = 2;
  public static final int SOLVER_SUPERLU = 3;
  public static final int SOLVER_CUDA = 4;
  /**
   * Order must match the SOLVER_* constants, because the control panel stores the choice index
   * directly as m_solver.
   */
  public static final String[] SOLVER_NAMES =
      {"Javaview", "TAUCS", "Colt", "SuperLU", "Cuda"};


  /**
   * Parameter geometry.
   */
  protected PgParamGeom3D m_geom;


  /**
   * The frame field.
   */
  public PgFrameField3D m_field;
  public PgCovering3D m_covering;
  /**
   * NaN marks "not set"; clear() restores it.
   */
  public double m_frameScaleFactor = Double.NaN;

  public PgPatches m_patches;

  /**
   * Texture coordinates on covering.
   */
  public PgTextureMapOnCovering3D m_textures;

  /**
   * Edge-stars.
   */
  public int m_numEdges;
  public PgEdgeStar[] m_edges;

  /**
   * Per-element index of its 6 spanning tetra-edges.
   */
  public PiVector[] m_tetEdges;

  /**
   * Tetra spanning tree.
   */
  public PgGraphOnTetraSet m_tetraTree;

  /**
   * Vertex boundary indicatior.
   */
  public PbVector m_vertexIsBoundary;
  public PgParamBoundary3D m_boundary;
  /**
   * 0.0 after construction; clear() sets it to 1.0.
   */
  public double m_scaleFactor;
  public PnSparseMatrix m_stiff;
  public PnTaucsSparseCholeskyFactorization m_stiffFactorization;
  public PdVector m_rightVector;

  public int m_solver = SOLVER_JAVAVIEW;

  /**
   * Construct a parametrization data contaner.
   *
   * @param geom [in] PgParamGeom3D; the geometry that is working with this parameterization data.
   */
  protected PnParamData3D(PgParamGeom3D geom) {
    m_geom = geom;
  }

  /**
   * Compute the edge stars of the geometry and link each tetra-edge to the index of its edge star.
   */
  public void makeEdgeStars() {
    // If no edge stars are produced, the previous edge data is kept unchanged.
    PgEdgeStar[] edges = m_geom.makeEdgeStars();
    if (edges == null) {
      return;
    }

    // link tetra-edges to edge-stars and get edge stars
    m_numEdges = edges.length;
    // Each entry holds the six local edges of one tetrahedron and is indexed by tetra index.
    m_tetEdges = PiVector.realloc(null, m_geom.getNumTetras(), 6);
    m_edges = new PgEdgeStar[m_numEdges];
    int v0, v1, locInd;
    int[] tets;
    int valence;
    for (int i = 0; i < m_numEdges; i++) {
      v0 = edges[i].getVertexInd(0);
      v1 = edges[i].getVertexInd(1);
      tets = edges[i].getElementInd();
      // The star is built from the first tetrahedron containing the edge; its valence then gives
      // how many entries of tets are visited.
      locInd = PwTetraSet.getLocalEdgeIndex(m_geom, tets[0], v0, v1);
      m_edges[i] = PwTetraSet.computeEdgeStar(m_geom, tets[0], locInd, null);

      valence = m_edges[i].getValence();
      for (int j = 0; j < valence; j++) {
        locInd = PwTetraSet.getLocalEdgeIndex(m_geom, tets[j], v0, v1);
        // Records that local edge locInd of tetra tets[j] is global edge i.
        m_tetEdges[tets[j]].m_data[locInd] = i;
      }
    }
  }

  /**
   * Mark all boundary vertices.
   */
  public void markBoundaryVertices() {
    int numV = m_geom.getNumVertices();
    PgTetraVertexStar star = new PgTetraVertexStar();
    // One tetrahedron per vertex serves as the seed for building that vertex's star.
    PiVector vertexToTet = PgTetraVertexStar.getTetraPerVertex(m_geom);
    m_vertexIsBoundary = new PbVector(numV);
    for (int v = 0; v < numV; v++) {
      star.makeVertexStar(m_geom, v, vertexToTet.m_data[v]);
      // A vertex whose tetra star is not closed lies on the boundary.
      m_vertexIsBoundary.m_data[v] = (!star.isClosed());
    }
  }

  /**
   * Deletes parameterization related input and output data.
   */
  public void clear() {
    // Goes through the setters so the geometry's update flags are raised for each cleared item.
    setCovering(null);
    setField(null);
    setFrameScaleFactor(Double.NaN);
    setTetraTree(null);
    setPatches(null);
    setTextureMapOnCovering(null);
    setBoundary(null);

    m_scaleFactor = 1.0;
  }

  //
  // Input parameterization data management
  //

  public void setField(PgFrameField3D field) {
    m_field = field;
    // m_geom may be null; the flag is then skipped and only the field is stored.
    if (m_geom != null) {
      m_geom.m_updateField = true;
    }
  }

  public void setCovering(PgCovering3D covering) {
    m_covering = covering;
    if (m_geom != null) {
      m_geom.m_updateCovering = true;
    }
  }

  /**
   * Unlike the other setters, this raises no update flag on the geometry.
   */
  public void setFrameScaleFactor(double frameScaleFactor) {
    m_frameScaleFactor = frameScaleFactor;
  }

  /**
   * Set the tetra spanning tree.
   *
   * @param tetraTree [in] PgGraphOnTetraSet; the tetra spanning tree
   */
  public void setTetraTree(PgGraphOnTetraSet tetraTree) {
    m_tetraTree = tetraTree;
    if (m_geom != null) {
      m_geom.m_updateTetraTree = true;
    }
  }

  /**
   * Set the patches.
   *
   * @param patches [in] PgPatches;
   */
  public void setPatches(PgPatches patches) {
    m_patches = patches;
    if (m_geom != null) {
      m_geom.m_updatePatches = true;
    }
  }

  /**
   * Set the textures.
   *
   * @param tex [in] PgTextureMapOnCovering3D;
   */
  public void setTextureMapOnCovering(PgTextureMapOnCovering3D tex) {
    m_textures = tex;
    if (m_geom != null) {
      m_geom.m_updateTextures = true;
      // Constrained vertices depend on the textures, so both flags are raised together.
      m_geom.m_updateConstrainedVertices = true;
    }
  }

  /**
   * Set the boundary of the parameterization domain.
   *
   * @param boundary [in] PgParamBoundary3D;
   */
  public void setBoundary(PgParamBoundary3D boundary) {
    m_boundary = boundary;
    if (m_geom != null) {
      m_geom.m_updateBoundary = true;
    }
  }

}
