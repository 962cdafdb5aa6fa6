package dev.numeric;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Provides functionality to factorize the given matrix,
 * to get the parts L and U out of the new matrix,
 * or to solve a linear system with this LU factorization.
 * Uses Gaussian elimination with partial pivoting.
 *
 */
public class
PnLUFactorization
{

//////////////////////////////////////////////////////////////////////////////
/// Class PnLUFactorization
//////////////////////////////////////////////////////////////////////////////

//--------
// FIELDS
//--------

  /// the new matrix (its entries below the main diagonal
  /// correspond to the matrix L and the other entries corresponds
  /// to the matrix U from the LU factrozation theory)
  protected PdMatrix 
  m_factors;

  /// the pivot vector that maps row i to row m_pivots[i]
  protected int[]
  m_pivots;

  /// stores z if z is the solution of Ux=z using backward substitution.
  /// is used to avoid memory allocation in the process of repeatedly solving
  /// linear systems of the same form: [A]x=y
  private PdVector
  m_z;

  /// stores P*y if P*y is the solution of Lz=P*y using forward substitution.
  /// is used to avoid memory allocation in the process of repeatedly solving
  /// linear systems of the same form: [A]x=y
  private PdVector
  m_py;

//--------------
// CONSTRUCTORS
//--------------

  /// constructs new LU factorization
  public
  PnLUFactorization(
    PdMatrix matrix
  )
  {
    // The matrix is factorized in place. The caller's matrix is overwritten with the combined L
    // and U factors, and its rows are reordered.
    m_factors = matrix;
    m_pivots = new int[matrix.getSize()];
    factorize();
  }

//-----------------
// SETTERS/GETTERS
//-----------------

  /// gets the new matrix (its entries below the main diagonal
  /// correspond to the matrix L and the other entries corresponds
  /// to the matrix U from the LU factrozation theory)
  public PdMatrix
  getFactors()
  {
    return m_factors;
  }

  /// sets the new matrix (its entries below the main diagonal
  /// correspond to the matrix L and the other entries corresponds
  /// to the matrix U from the LU factrozation theory)
  public void
  setFactors(
    PdMatrix LU
  )
  {
    m_factors = LU;
  }

  /// gets the pivot vector that maps row i to row m_pivots[i]
  public int[]
  getPivots()
  {
    return m_pivots;
  }

  /// sets the pivot vector that maps row i to row m_pivots[i]
  public void
  setPivots(
    int[] pivots
  )
  {
      m_pivots = pivots;
  }

//----------------
// FACTORIZATINOS
//----------------

  private void
  factorize()
  {
    // LU is the row array of m_factors. swapRows exchanges entries of this same array, so later
    // steps see the swapped rows through LU.
    double [][] LU = m_factors.m_data;

    for( int i = 0; i < LU.length; i++ )
    {
      m_pivots[i] = pivot(i, m_factors);

      // pivot returns i when the column is zero from row i down, and this test catches that case.
      // Only an exact zero is rejected.
      if( LU[ m_pivots[i] ][i] == 0 )
      {
        throw new IllegalArgumentException("matrix is singular");
      }

      // Whole rows are swapped, including the multipliers already stored left of column i. This
      // keeps the L part consistent with the new row order.
      if( i != m_pivots[i] )
      {
        swapRows(m_factors, i, m_pivots[i]);
      }

      double s = (1.0 / LU[i][i]);

      for( int k = i + 1; k < LU.length; k++ )
      {
        // The multiplier replaces the eliminated entry. L has a unit diagonal that is never
        // stored.
        LU[k][i] *= s;

        for( int l = i + 1; l < LU.length; l++ )
        {
          LU[k][l] -= LU[k][i] * LU[i][l];
        }
      }
    }
  }

  private static void
  swapRows(
    PdMatrix matrix,
    int i,
    int p
  )
  {
    double[] tmp = matrix.m_data[i];
    matrix.m_data[i] = matrix.m_data[p];
    matrix.m_data[p] = tmp;
  }

  private static int
  pivot(
    int i,
    PdMatrix matrix
  )
  {
    int pivot = i;
    double max = 0.0;

    for( int j = i; j < matrix.m_data.length; j++ )
    {
      double cur = java.lang.Math.abs( matrix.m_data[j][i] );

      if( cur > max )
      {
        max = cur;
        pivot = j;
      }
    }

    return pivot;
  }

//-------------------------
// PUBLIC INTERFACE [SOLVE]
//-------------------------

  public void
  solve(
    PdVector x,
    PdVector y
  )
  {

    // The buffers are sized from the first y and reused afterwards, so all later calls must pass
    // vectors of that size.
    if( m_z == null )
    {
      m_z = new PdVector( (int) y.getSize() );
      m_py = new PdVector( (int) y.getSize() );
    }

    m_py.copy(y);

    // The interchanges must be replayed in factorization order, because m_pivots[i] names a row at
    // step i, not a final position. For example, pivots {2, 2, 2} swap entries 0 and 2, then
    // entries 1 and 2.
    for( int i = 0; i < m_pivots.length; i++ )
    {
      double tmp = m_py.m_data[i];
      m_py.m_data[i] = m_py.m_data[ m_pivots[i] ];
      m_py.m_data[ m_pivots[i] ] = tmp;
    }

    // forward substitution
    for( int i = 0; i < m_z.getSize(); i++ )
    {
      // No division is needed here because the diagonal of L is 1.
      m_z.m_data[i] = m_py.m_data[i];

      for( int j = 0; j < i; j++ )
      {
        m_z.m_data[i] -= m_z.m_data[j] * m_factors.m_data[i][j];
      }
    }

    // backward substitution
    for( int i = (int)x.getSize() - 1; i >= 0; i-- )
    {
      x.m_data[i] = m_z.m_data[i];

      for( int j = i + 1; j < x.getSize(); j++ )
      {
        x.m_data[i] -= x.m_data[j] * m_factors.m_data[i][j];
      }

      x.m_data[i] /= m_factors.m_data[i][i];
    }

  }

};

/// end of class PnLUFactorization
//////////////////////////////////////////////////////////////////////////////
