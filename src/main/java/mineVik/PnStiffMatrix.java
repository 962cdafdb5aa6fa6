/*
 * Builds sparse matrices and right-hand vectors for linear finite elements on triangle meshes,
 * with one unknown per vertex in the conforming case or one per edge in the non-conforming case.
 * The static matrix methods walk every element, form the three edge vectors opposite its corners
 * and append one value per pair of local indices. The right-vector methods turn per-element
 * potential values into a gradient on each element and spread it onto the vertex or edge unknowns.
 * An instance only holds a geometry, prepares its edges and reports how many unknowns a chosen
 * mode has.
 */
package mineVik;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgUtil;
import jvx.numeric.PnSparseMatrix;

public class PnStiffMatrix {

  private PgElementSet m_geom;
  /**
   * Selects vertex unknowns when true and edge unknowns when false.
   */
  private boolean m_conforming;
  /**
   * Captured once in the constructor, so vertices added to the geometry later are not counted.
   */
  private int m_numVertices;

  public PnStiffMatrix(PgElementSet geom, boolean conforming) {
    m_geom = geom;
    // Edge indices are built only when absent, because the edge count of getNumOfVariables and the
    // edge-indexed methods depend on them.
    if (m_geom.getElementEdges() == null) {
      m_geom.setEnabledEdges(true);
      m_geom.makeEdgeStars();
    }
    m_conforming = conforming;
    m_numVertices = m_geom.getNumVertices();
  }

  public int getNumOfVariables() {
    if (m_conforming)
      return m_numVertices;
    else
      return m_geom.getNumEdges();
  }

  /////////////////////////////////////////////
  // Stiff Matrix methods.
  ////////////////////////////////////////////

  /**
   * Computes the matrix entries for conforming or non-conforming finite elements
   * of linear order P1 (Laplace-Matrix or stiff matrix).
   * @return PnSparseMatrix the computed stiff matrix.
   *
   */
  public static PnSparseMatrix computeMatrixEntries( PgElementSet m_geom,
                                                     boolean bConforming,
                                                     boolean zeroAtBoundary) {
    int locInd, i, j, k, e, numElements = m_geom.getNumElements();
    PiVector element, neighbour, edges;
    PdVector edge[] = new PdVector[] { new PdVector(3), new PdVector(3), new PdVector(3) };
    int dim = (bConforming) ? m_geom.getNumVertices() : m_geom.getNumEdges();
    PnSparseMatrix stiff = new PnSparseMatrix(dim, dim);
    PdVector[] vertex = m_geom.getVertices();
    double value, invArea;

    for (e = 0; e < numElements; e++) {
      neighbour = m_geom.getNeighbours()[e];
      element = m_geom.getElement(e);
      edges = m_geom.getElementEdges()[e];
      // The factor is half the inverse area, so a triangle of area 2 gives 0.25.
      invArea = 0.5 / m_geom.getAreaOfElement(e);

      // Each edge[k] runs between the two corners other than k, so it is the edge opposite local
      // vertex k.
      edge[0].sub(vertex[element.m_data[2]], vertex[element.m_data[1]]);
      edge[1].sub(vertex[element.m_data[0]], vertex[element.m_data[2]]);
      edge[2].sub(vertex[element.m_data[1]], vertex[element.m_data[0]]);
      for (locInd = 0; locInd < 3; locInd++) {
        i = (bConforming) ? element.m_data[locInd] : edges.m_data[locInd];
        for (k = 0; k < 3; k++) {
          // Boundary handling applies only in the non-conforming case: an entry is skipped when
          // its first index comes from edge k and that edge has no neighbouring element.
          if ((!zeroAtBoundary) || bConforming || (neighbour.m_data[k] >= 0)) {
            j = (bConforming) ? element.m_data[k] : edges.m_data[k];
            // Example: with invArea 0.25 and a dot product of 4 the value is 1, and the
            // non-conforming doubling below makes it 2.
            value = invArea * edge[locInd].dot(edge[k]);
            if (!bConforming) value *= 2;
            stiff.appendEntry(j, i, value);
          }
        }
      }
    }

    // Validate matrix.
    stiff.validate();

    return stiff;
   }


  /**
   * Computes the matrix entries for conforming or non-conforming finite elements
   * of linear order P1, where the second edge vector of each product is
   * rotated by the element normal.
   * @return PnSparseMatrix the computed matrix.
   *
   */
  public static PnSparseMatrix computeJMatrixEntries( PgElementSet m_geom,
                                                     boolean bConforming,
                                                     boolean zeroAtBoundary) {
    int locInd, i, j, k, e, numElements = m_geom.getNumElements();
    PiVector element, neighbour, edges;
    PdVector edge[] = new PdVector[] { new PdVector(3), new PdVector(3), new PdVector(3) };
    PdVector Jedge[] = new PdVector[] { new PdVector(3), new PdVector(3), new PdVector(3) };
    int dim = (bConforming) ? m_geom.getNumVertices() : m_geom.getNumEdges();
    PnSparseMatrix stiff = new PnSparseMatrix(dim, dim);
    PdVector[] vertex = m_geom.getVertices();
    PdVector normal;
    double value, invArea;

    for (e = 0; e < numElements; e++) {
      neighbour = m_geom.getNeighbours()[e];
      element = m_geom.getElement(e);
      edges = m_geom.getElementEdges()[e];
      invArea = 0.5 / m_geom.getAreaOfElement(e);
      normal = m_geom.getElementNormal(e);

      edge[0].sub(vertex[element.m_data[2]], vertex[element.m_data[1]]);
      edge[1].sub(vertex[element.m_data[0]], vertex[element.m_data[2]]);
      edge[2].sub(vertex[element.m_data[1]], vertex[element.m_data[0]]);
      // Each Jedge[k] is the cross product of the element normal with edge[k], perpendicular to
      // both, so the pairing below mixes an edge with a turned edge instead of two plain edges.
      Jedge[0].cross(normal, edge[0]);
      Jedge[1].cross(normal, edge[1]);
      Jedge[2].cross(normal, edge[2]);

      for (locInd = 0; locInd < 3; locInd++) {
        i = (bConforming) ? element.m_data[locInd] : edges.m_data[locInd];
        for (k = 0; k < 3; k++) {
          if ((!zeroAtBoundary) || bConforming || (neighbour.m_data[k] >= 0)) {
            j = (bConforming) ? element.m_data[k] : edges.m_data[k];
            value = invArea * edge[locInd].dot(Jedge[k]);
            if (!bConforming) value *= 2;
            stiff.appendEntry(j, i, value);
          }
        }
      }
    }

    // Validate matrix.
    stiff.validate();

    return stiff;
   }

  ////////////////////////////////////////////////////////////
  // Methods for right evaluations.
  ////////////////////////////////////////////////////////////

  public static PdVector evalRightVectorConforming( PgElementSet geom,
                                                    double[][] potentialSummand) {

    // Only triangles are handled, because the loops below assume exactly three corners per
    // element.
    if (geom.getDimOfElements() != 3) {
      PsDebug.warning("Surface is not triangulated.");
      return null;
    }

    // Evaluate right vector in variational formulation.
    PdVector gradient = new PdVector(geom.getNumVertices());
    PdVector vector = new PdVector(3);
    PdVector edge = new PdVector(3);
    PdVector values = new PdVector(3);

    PdVector[] vertex = geom.getVertices();
    PiVector element;

    int e, k, i;
    int numElements = geom.getNumElements();

    for (e = 0; e < numElements; e++) {
      // With a null array the values vector keeps its initial entries for every element.
      if (potentialSummand != null) {
        values.set(potentialSummand[e]);
      }
      PgUtil.calcLinearGradient(geom, e, values, vector);
      element = geom.getElement(e);
      for (k = 0; k < 3; k++) {
        i = element.m_data[k];
        // The edge opposite corner k is crossed with the element normal, so each vertex receives
        // twice the dot product of the element gradient with that turned edge.
        edge.sub(vertex[element.m_data[(k+2)%3]], vertex[element.m_data[(k+1)%3]]);
        edge.cross(geom.getElementNormal(e), edge);
        gradient.m_data[i] += 2 * vector.dot(edge);
      }
    }

    // The sign is flipped once at the end rather than per element.
    gradient.multScalar(-1);
    return gradient;
  }

  public static PdVector evalRightVectorNonConforming( PgElementSet geom,
                                                       double[][] potentialSummand) {
    if (geom.getDimOfElements() != 3) {
      PsDebug.warning("Surface is not triangulated.");
      return null;
    }


    // Evaluate right vector in variational formulation, only edges with a
    // neighbouring element are considered.
    PdVector gradient = new PdVector(geom.getNumEdges());
    PdVector edge = new PdVector(3);
    PdVector values = new PdVector(3);
    PdVector vector = new PdVector(3);

    PdVector[] vertex = geom.getVertices();
    PiVector element;
    PiVector[] neighbour = geom.getNeighbours();
    PiVector[] edgeIndices = geom.getElementEdges();

    int e, i, ind;
    int numElements = geom.getNumElements();

    for (e = 0; e < numElements; e ++) {
      element = geom.getElement(e);
      if (potentialSummand != null) {
        // The element row is assigned by reference, not copied, so values shares the caller's
        // array for that element.
        values.m_data = potentialSummand[e];
      }
      PgUtil.calcLinearGradientNonConforming(geom, e, values, vector);
      // Here the gradient itself is turned by the normal, while the opposite edge stays unturned.
      vector.cross(geom.getElementNormal(e), vector);
      for (i = 0; i < 3; i++) {
        // Edges without a neighbouring element get no contribution and keep the value 0.
        if (neighbour[e].m_data[i] >= 0) {
          edge.sub(vertex[element.m_data[(i+2) % 3]],
                   vertex[element.m_data[(i+1) % 3]]);
          ind = edgeIndices[e].m_data[i];
          // Unlike the conforming version there is no factor 2 and the sign is applied per
          // element.
          gradient.m_data[ind] -= vector.dot(edge);
        }
      }
    }
    return gradient;
  }

}
