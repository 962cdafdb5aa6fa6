package dev.numeric;

import jv.geom.PgPolygon;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import jvx.numeric.PnSparseMatrix;

/**
 * An implementation of the <code>PnFunction</code> and
 * <code>PnFunctionWithSparseHessian</code> interfaces.
 * It contains the (curve) length energy, its gradient as well
 * as an approximation to its Hessian matrix.
 *
 *
 */
public class
PnLengthCurve
  extends PnFunctionWithSparseHessian
{

//////////////////////////////////////////////////////////////////////////////
/// Class PnLengthCurve
//////////////////////////////////////////////////////////////////////////////

//--------
// FIELDS
//--------

  /// if set to false, no evaluation is performed.
  /// This allows to temporarily stop the evaluation of a function,
  /// which is for example useful when reusing the objective function
  /// for some other purpose.
  protected boolean
  m_bEvaluable = true;

  /// curve on which computation is made
  protected PgPolygon 
  m_geom;

//--------------
// CONSTRUCTORS
//--------------

  public
  PnLengthCurve( 
    PgPolygon geom 
  )
  {
    m_geom = geom;
  }

//-----------------
// SETTERS/GETTERS 
//-----------------

  public boolean
  isEvaluable()
  {
    return m_bEvaluable;
  }

  public void
  enableEvaluation( 
    boolean flag 
  )
  {
    m_bEvaluable = flag;
  }

  public int
  getNumOfVariables()
  {
    return m_geom.getNumVertices() * m_geom.getDimOfVertices();
  }

  public double
  eval( 
    PdVector x 
  )
  {
    return evaluateEnergy( m_geom, x );
  }

  public PdVector
  evalGradient( 
    PdVector x, 
    PdVector aGradient 
  )
  {
    return evaluateGradient( m_geom, x, aGradient );
  }

  public PdMatrix
  evalHessian( 
    PdMatrix aHessian)
  {
    // No dense Hessian is computed; the given matrix is returned as passed.
    return aHessian;
  }

  protected boolean m_bUseInexactHessian = true;
  protected PnDirichletCurve m_stiffCurve;
  protected double diagAdd = 0.001;

  public PnSparseMatrix
  evalSparseHessian( 
    PdVector x, 
    PnSparseMatrix hessian 
  )
  {
    // The Dirichlet stiffness matrix of the curve takes the place of the true Hessian of the
    // length. Its entries come from m_geom as it is now, and the argument x is not read.
    if( m_bUseInexactHessian )
    {
      // The matrix is created once and re-initialized from m_geom on later calls, so every call
      // returns the same object.
      if( m_stiffCurve == null )
      {
        m_stiffCurve = new PnDirichletCurve( m_geom );
      }
      else
      {
        m_stiffCurve.init( m_geom );
      }

      // Add small factor diagAdd to make Dirichlet matrix
      // regualr avoiding zero energy solution.
      int n = m_stiffCurve.getNumRows();

      for( int i = 0; i < n; i++ )
      {
        m_stiffCurve.addEntry( i, i, diagAdd );
      }

      // To save memory use std. Dirichlet matrix as Hessian.
      // We assume that if we use that matrix the calling method
      // does not need to store it itself and the data o the matrix
      // are not modified as otherwise the sparse Dirichlet is destroyedi
      return m_stiffCurve;
    }

    // With the inexact Hessian switched off, null is returned and the given hessian is ignored, so
    // callers must handle null.
    return null;
  }


//-------------------------
// PUBLIC INTERFACE 
//-------------------------

  /// Factor associated to the energy expression.
  public static double
  m_lengthFactor = 0.0;

  /// Evaluates the length energy of curve geom solely,
  /// without Lagrange multiplier term (so do actually not
  /// calculate the Lagrange funciton).
  public static double
  evaluateEnergy(
    PgPolygon poly,
    PdVector vertPositions
  )
  {

    double energy = 0.0;

    /////////////////////////////////////////////////////////////
    // Compute the energy
    /////////////////////////////////////////////////////////////

    int nov = poly.getNumVertices();
    double len = 0;
    int d = poly.getDimOfVertices();
    // vertPositions stores coordinates flat, d per vertex: coordinate j of vertex i is at d*i+j.
    // It therefore needs at least nov*d entries.
    boolean bUseVertPosVector = (vertPositions != null);
    PdVector[] vertices = null;

    // otherwise use vertex vector of geometry (default case)
    if( !bUseVertPosVector )
    {
      vertices = poly.getVertices();
    }

    boolean closed = poly.isClosed();

    // A closed polygon has nov edges, and the modulo below supplies the last edge from vertex
    // nov-1 back to 0. An open polygon has nov-1 edges. For example, a closed polygon with nov = 4
    // has edges 0-1, 1-2, 2-3 and 3-0. With no vertices the loop does not run and the energy is 0.
    int end = ( closed ) ? nov : (nov - 1);

    for( int i = 0; i < end; i++ )
    {
      int ip = (i + 1) % nov;
      len = 0.0;

      // if given, then use user provided vertex vector
      if( bUseVertPosVector )
      {
        for( int j = 0; j < d; j++ )
        {
          len +=    (vertPositions.m_data[d * i + j] - vertPositions.m_data[d * ip + j])
                  * (vertPositions.m_data[d * i + j] - vertPositions.m_data[d * ip + j]);
        }
        len = java.lang.Math.sqrt(len);
      }
      // otherwise use geometry vertices (default case)
      else
      {
        len = PdVector.dist(vertices[i], vertices[ip]);
      }

      energy += len;
    }

    return energy;

  }


  /**
   * Evaluates the length energy of curve geom solely,
   * without Lagrange multiplier term (so do actually not
   * calculate the Lagrange funciton).
   */
  public static double
  evaluateEnergy(
    PgPolygon poly
  )
  {
    return evaluateEnergy( poly, null );
  }

  /**
   * Evaluate the mean curvature vector for a curve.
   */
  public static PdVector
  getCurvatureVector(
    PgPolygon poly,
    PdVector curvatureVector
  )
  {
    return getCurvatureVector(poly, null, curvatureVector, true);
  }

  /**
   * Evaluate the mean curvature vector for a curve.
   */
  public static PdVector
  getCurvatureVector(
    PgPolygon poly,
    PdVector curvatureVector,
    boolean multWithInverseMass
  )
  {
    return getCurvatureVector(poly, null, curvatureVector, multWithInverseMass);
  }

  /**
   * Evaluate the mean curvature vector for a curve.
   */
  public static PdVector
  getCurvatureVector(
    PgPolygon poly,
    PdVector vertexPositions,
    PdVector curvatureVector,
    boolean multWithInverseMass
  )
  {
    // this allows to compute and store the curvature vector
    // at all vertices of poly.

    int nov = poly.getNumVertices();
    int d = poly.getDimOfVertices();

    // create new vector, if needed
    if( curvatureVector == null )
    {
      curvatureVector = new PdVector( nov * d );
    }
    // if given curvature vector has the wrong size, then resize it
    else if( curvatureVector.m_data.length != nov * d )
    {
      curvatureVector.setSize( nov * d );
    }

    // create two vectors that will hold the
    // two normalized incident edge vectors
    PdVector e1 = new PdVector( d );
    PdVector e2 = new PdVector( d );

    boolean bUseVertPosVector = (vertexPositions != null);
    PdVector[] vertices = null;
    double[] x = null;

    // if given, then use user provided vertex vector
    if( !bUseVertPosVector )
    {
      vertices = poly.getVertices();
    }
    else
    {
      x = vertexPositions.m_data;
    }

    boolean closed = poly.isClosed();

    // For an open polygon the first and last vertex are skipped, so their entries are never
    // written. Adding nov before the modulo keeps the predecessor index non-negative: i = 0 with
    // nov = 5 gives 4.
    int start = ( closed ) ? 0 : 1;
    int end = ( closed ) ? nov : (nov - 1);

    // iterate over all vertices of polygon
    for( int i = start; i < end; i++ )
    {

      // compute indices of pred and succ vertices
      // to vertex[i]
      int im = (i + nov - 1) % nov;
      int ip = (i + 1) % nov;

      // if given, then use user provided vertex vector
      if( bUseVertPosVector )
      {

        // compute edge vectors to predecessor and successor
        for( int j = 0; j < d; j++ )
        {
          // e1 points from the predecessor to vertex i, and e2 from the successor to vertex i. The
          // sum of their unit vectors is the derivative of the two incident edge lengths with
          // respect to vertex i.
          e1.m_data[j] = x[d * i + j] - x[d * im + j];
          e2.m_data[j] = x[d * i + j] - x[d * ip + j];
        }

      }
      else
      {

        // compute edge vectors to predecessor and successor
        e1.sub( vertices[i], vertices[im] );
        e2.sub( vertices[i], vertices[ip] );

      }

      // compute lengths of edges
      double l1 = e1.length();
      // If two neighboring vertices coincide, a length is zero, and the normalized vector and its
      // curvature entries become NaN or infinite.
      double l2 = e2.length();

      // normalize edge vectors
      e1.multScalar( 1.0 / l1 );
      e2.multScalar( 1.0 / l2 );

      // add weighted normalized vectors to curvature vector of vertex[i]
      int id = i * d;

      // The mass of vertex i is half the length of its two incident edges, so its inverse is
      // 2/(l1+l2). For example, l1 = 1 and l2 = 3 give mass 2 and mInv 0.5.
      double mInv = 2.0 / ( l1 + l2 );

      // multiply with inverse mass matrix?
      if( multWithInverseMass )
      {
        // take the sum of e1 and e2,
        // times the inverse of the mass of vertex[i]
        for( int j = 0; j < d; j++ )
        {
          curvatureVector.m_data[id + j] = mInv * ( e1.m_data[j] + e2.m_data[j] );
        }
      }
      else
      {
        // take the sum of e1 and e2
        for( int j = 0; j < d; j++ )
        {
          curvatureVector.m_data[id + j] = ( e1.m_data[j] + e2.m_data[j] );
        }
      }

    }

    // return list of curvature vectors
    return curvatureVector;

  }

  /**
   * Evaluate the gradient of the energy of curve poly
   * at vertex positions specified in vertexPositions.
   */
  public static PdVector
  evaluateGradient(
    PgPolygon poly,
    PdVector vertexPositions,
    PdVector gradient
  )
  {
    // this is actually the mean curvature vector, which is exactly
    // equivalent to the inverse-mass-weighted gradient of the length energy
    return getCurvatureVector(poly, vertexPositions, gradient, true);
  }
  
  /**
   * Evaluate the Hessian of the energy of curve poly.
   * Currently the given matrix is returned unchanged.
   */
  public static PnSparseMatrix
  evalHessian(
    PgPolygon poly,
    PnSparseMatrix hessian
  )
  {
    return hessian;
  
  }

};

/// end of class PnLengthCurve
//////////////////////////////////////////////////////////////////////////////
