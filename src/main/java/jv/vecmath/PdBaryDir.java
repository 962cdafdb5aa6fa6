package jv.vecmath;

import jv.object.PsDebug;

/**
* PdBaryDir defines a baricentric vector, i.e. a tuple of 3 coordinates that
* sum up to zero.
* Baricentric coordinates of points or vector store the local coordinates
* of a vector with respect to the corners of a triangle. Describing direction
* vectors i.e. differences of baricentric coordinates is deviating,
* however since the sum of their coordinates is zero.<p>
*
* The rational is : a coordinate describes a vertex, i.e. a position,
* a direction or differential describes differences of positions.<p>
*/
public class PdBaryDir extends P_Vector
{
      /**
       * Each entry sums to zero and is the difference of two corner coordinates: entry k runs from
       * corner (k+1)%3 to corner (k+2)%3, along the edge opposite corner k. For example, (0,-1,1)
       * is (0,0,1) minus (0,1,0). These are shared static instances, so writing into one changes
       * it for every user.
       */
      static final public PdBaryDir[] TRIANGLE_EDGE = new PdBaryDir[]{new PdBaryDir(0, -1, 1), new PdBaryDir(1, 0, -1), new PdBaryDir(-1, 1, 0)};
/* public */
      public double[] m_data;
/* protected */
      protected int m_elementInd;

      /** Allocates a 2D array of field of an array of BaryDir vectors.
       * All elements are initialized with created instances. This saves
       * computation time for class instance creation.
       * @param sizeI the size of the array for first index.
       * @param sizeJ the size of the array for second index.
       * @param vectorSize the size of the vec-elements.
       * @see #realloc(PdBaryDir[],int,int)
       */
      public static PdBaryDir[][] alloc(int sizeI, int sizeJ, int vectorSize)
      {
            // Every cell is filled, so callers never see null elements.
            PdBaryDir[][] data = new PdBaryDir[sizeI][sizeJ];
            for (int i = 0; i < sizeI; i++)
                  for (int j = 0; j < sizeJ; j++)
                  {
                        // Each element gets its own zeroed array of vectorSize entries and an
                        // element index of -1.
                        data[i][j] = new PdBaryDir(vectorSize);
                  }
            return data;
      }

      /** Allocates an array of fields of array of BaryDir vectors.
       * All elements are initialized with created instances. This saves
       * computation time for instance creation.
       * @param data the array.
       * @param arraySize the new size of the array.
       * @param vectorSize the size of the elements.
       * @see #alloc
       */
      public static PdBaryDir[] realloc(PdBaryDir[] data, int arraySize, int vectorSize)
      {
            // When the length already matches, the same array object is returned and repaired in
            // place. Elements that already have the right size keep their values.
            if (data != null && data.length == arraySize)
            {
                  // correct length, just check array elements.
                  for (int j = 0; j < data.length; j++)
                  {
                        if (data[j] == null)
                              data[j] = new PdBaryDir(vectorSize);
                        else if (data[j].m_data == null || data[j].m_data.length != vectorSize)
                              data[j].setSize(vectorSize);
                  }
                  return data;
            }
            // reallocate array
            PdBaryDir[] newData = new PdBaryDir[arraySize];
            int commonSize;
            if (data == null)
                  commonSize = 0;
            else
            {
                  commonSize = Math.min(data.length, arraySize);
                  // Only references are copied, so the old and new arrays share the element
                  // objects. If arraySize is smaller, the trailing elements are dropped.
                  System.arraycopy(data, 0, newData, 0, commonSize);
            }
            int i;
            // Shared elements are resized through setSize, which keeps their leading values.
            for (i = 0; i < commonSize; i++)
                  if (newData[i] == null)
                        newData[i] = new PdBaryDir(vectorSize);
                  else if (newData[i].m_data == null || newData[i].m_data.length != vectorSize)
                        newData[i].setSize(vectorSize);
            // For example, old length 2 and new length 5 reuse slots 0..1 and create fresh vectors
            // in slots 2..4.
            for (i = commonSize; i < arraySize; i++)
                  newData[i] = new PdBaryDir(vectorSize);
            return newData;
      }

      /** Instantiates an empty coordinate with no data.
       */
      public PdBaryDir()
      {
            // Gives a zero-length array rather than null, so getSize is 0 while m_data is still
            // non-null.
            this(0);
      }

      /** Constructor.
       * @param aSize number of data elements.
       */
      public PdBaryDir(int aSize)
      {
            m_data = new double[aSize];
            // -1 marks that no element is assigned yet. copy, copyArray, blend and sub carry the
            // index forward.
            m_elementInd = -1;
      }

      /** Constructor for 2D direction vector.
       * @param x first component.
       * @param y second component.
       */
      public PdBaryDir(double x, double y)
      {
            this(2);
            m_data[0] = x;
            m_data[1] = y;
      }

      /** Constructor for 3D direction vector.
       * @param x first component.
       * @param y second component.
       * @param z third component.
       */
      public PdBaryDir(double x, double y, double z)
      {
            this(3);
            m_data[0] = x;
            m_data[1] = y;
            m_data[2] = z;
      }

      /** Constructor for 4D direction vector.
       * @param x first component.
       * @param y second component.
       * @param z third component.
       * @param w fourth component.
       */
      public PdBaryDir(double x, double y, double z, double w)
      {
            this(4);
            m_data[0] = x;
            m_data[1] = y;
            m_data[2] = z;
            m_data[3] = w;
      }

      // ============ Data setting methods ===========
      /** Makes elements of the vector zero.
      */
      public void setZero()
      {
            if (m_data == null || m_data.length == 0)
            {
                  return;
            }
            for (int i = m_data.length - 1; i >= 0; i--)
                  m_data[i] = 0.0;
      }

      /**
       * Returns the index of the element that is described.
       */
      public int getElementInd()
      {
            return m_elementInd;
      }

      /**
       * Sets the index of the element that is described.
       */
      public void setElementInd(int ind)
      {
            m_elementInd = ind;
      }

      // ============ I/O ============
      /** Returns a String representation of this vector.
      */
      public String toString()
      {
            StringBuffer strBuf = new StringBuffer(super.toString());
            strBuf.append("\t ******* PdBaryDir *********\n");
            int size = getSize();
            strBuf.append(new StringBuffer("\t m_elementInd = ").append(String.valueOf(m_elementInd)).append("\n").toString());
            strBuf.append(new StringBuffer("\t m_size = ").append(String.valueOf(size)).append("\n").toString());
            // getSize returns 0 both for null and for an empty array, so the two cases are told
            // apart below.
            if (size > 0)
            {
                  strBuf.append(new StringBuffer("\t m_data = (").append(String.valueOf(m_data[0])).toString());
                  for (int i = 1; i < size; i++)
                        strBuf.append(new StringBuffer(", ").append(String.valueOf(m_data[i])).toString());
                  strBuf.append(")\n");
            }
            else if (m_data != null)
                  strBuf.append("\t m_data = {}\n");
            else
                  strBuf.append("\t m_data = null\n");
            return strBuf.toString();
      }

      /** Returns a String representation of this vector without linebreak.
      */
      public String toShortString()
      {
            StringBuffer strBuf = new StringBuffer("");
            int size = getSize();
            if (size > 0)
            {
                  strBuf.append("\t {").append(String.valueOf(m_data[0]));
                  for (int i = 1; i < size; i++)
                        strBuf.append(", ").append(String.valueOf(m_data[i]));
                  strBuf.append("},");
            }
            else if (m_data != null)
                  strBuf.append("\t m_data = {},");
            else
                  strBuf.append("\t m_data = null,");
            strBuf.append(new StringBuffer("\t m_elementInd = ").append(String.valueOf(m_elementInd)).append(",").toString());
            strBuf.append(new StringBuffer("\t Attr = (").append(getBits()).append(")\n").toString());
            return strBuf.toString();
      }

      // ============ clonable methods ===========
      /** Clones this vector returning a clone or copy of this object.
       * Note: the superclass Object implements cloning and the new clone
       *  has the same data entries as the original object casted to an object.
       * The result is a complete duplication and independence of the clone
       *  main data.
       * @return copy of this object.
       */
      public Object clone()
      {
            PdBaryDir clone = null;
            // try to clone current Object
            try
            {
                  // Object.clone copies fields shallowly. Without the duplication below, clone and
                  // original would share m_data.
                  clone = (PdBaryDir) super.clone();
            }
            catch (Throwable t)
            {
                  // Passes any throwable on unchanged, including checked ones, without a throws
                  // clause.
                  throw rethrow(t);
            }
            if (clone == null)
                  return null;
            // duplicate data array
            if (m_data != null)
                  clone.m_data = (double[]) m_data.clone();
            return clone;
      }

      /** Creates a new vector and copies this values.
      * @param v vector to create a copy of.
      */
      static public PdBaryDir copyNew(PdBaryDir v)
      {
            if (v == null)
            {
                  PsDebug.warning("missing argument vector");
                  return null;
            }
            if (v.m_data == null)
            {
                  PsDebug.warning("missing data of argument vector.");
                  return null;
            }
            // The new vector already has the source size, so copy does not reallocate.
            PdBaryDir newBary = new PdBaryDir(v.getSize());
            newBary.copy(v);
            return newBary;
      }

      /** Copies the data of the given vector into this one.
       * @param vec vector to copy.
       */
      public void copy(PdBaryDir vec)
      {
            // Copying onto itself would only copy the array onto itself, so it returns early.
            if (this == vec)  // no copy necessary, array are the same.
                  return;
            if (vec == null)
            {
                  PsDebug.warning("missing argument");
                  return;
            }
            // copyArray has the same body but skips this superclass copy.
            super.copy(vec);
            // source vector has no array allocated
            if (vec.m_data == null)
            {
                  m_data = null;
                  return;
            }
            // reallocate array
            if (m_data.length != vec.getSize())
                  setSize(vec.getSize());
            // After setSize, the lengths match, so the whole source is copied. setSize may replace
            // m_data, so other holders of the old array do not see the new values.
            System.arraycopy(vec.m_data, 0, m_data, 0, m_data.length);
            m_elementInd = vec.m_elementInd;
      }

      /** Copies the data array of the given vector and its
      * arrays into this one.
      * @param vec vector to copy.
      */
      public void copyArray(PdBaryDir vec)
      {
            // There is no identity check here; copying onto itself copies the array onto itself.
            if (vec == null)
            {
                  PsDebug.warning("missing argument");
                  return;
            }
            // source vector has no array allocated
            if (vec.m_data == null)
            {
                  m_data = null;
                  return;
            }
            // reallocate array
            if (m_data.length != vec.getSize())
                  setSize(vec.getSize());
            System.arraycopy(vec.m_data, 0, m_data, 0, m_data.length);
            m_elementInd = vec.m_elementInd;
      }

      /** Returns the number of vector elements.
      */
      public int getSize()
      {
            if (m_data == null)
                  return 0;
            return m_data.length;
      }

      /** Enlarges or shrinks the data of the vector.
      * During the size changing the data is copied into the new
      * array, so the original values are preserved.
      * @param aSize the new number of data elements
      * @return new size
      */
      public int setSize(int aSize)
      {
            // Reallocates only on a length change. PuData.realloc keeps the first min(old,new)
            // values and zeroes new entries. For example, (1,2,3) resized to 5 gives (1,2,3,0,0),
            // and resized to 2 gives (1,2). The requested size is returned as given.
            if (m_data == null || m_data.length != aSize)
                  m_data = PuData.realloc(m_data, aSize);
            return aSize;
      }

      // ============ mathematical methods ============
      /** Performs the weighted sum of the given vectors a * v + b * w.
       * The result is stored in 'this' vector.
       * @param a          weight of first vector
       * @param v          first argument
       * @param b          weight of second vector
       * @param w          second argument
       */
      public void blend(double a, PdBaryDir v, double b, PdBaryDir w)
      {
            if (v == null || w == null)
            {
                  PsDebug.warning("missing argument");
                  return;
            }
            // All three lengths must already be equal. On mismatch nothing is resized and this is
            // left unchanged.
            if (m_data.length != v.m_data.length || m_data.length != w.m_data.length)
            {
                  PsDebug.warning("different size of this and argument");
                  return;
            }
            if (m_data == null)
                  setSize(v.m_data.length);
            // Ties go to v: with a = b = 0.5 the result takes v's element index.
            for (int i = 0; i < m_data.length; i++)
                  m_data[i] = a * v.m_data[i] + b * w.m_data[i];
            // set the result to the index of the element with greater weight.
            m_elementInd = (a >= b) ? v.m_elementInd : w.m_elementInd;
      }

      /** Performs the scaled sum of the given vectors v + b * w.
       * The result is stored in 'this' vector.
       * @param v          base vector
       * @param b          weight of second vector
       * @param w          second argument
       */
      public void blendBase(PdBaryDir v, double b, PdBaryDir w)
      {
            if (v == null || w == null)
            {
                  PsDebug.warning("missing argument");
                  return;
            }
            // A null or empty target takes v's length, so only w can then cause a size mismatch.
            if (m_data == null || m_data.length == 0)
                  setSize(v.m_data.length);
            if (m_data.length != v.m_data.length || m_data.length != w.m_data.length)
            {
                  PsDebug.warning("different size of this and argument");
                  return;
            }
            for (int i = 0; i < m_data.length; i++)
                  m_data[i] = v.m_data[i] + b * w.m_data[i];
            // The index switches to w's at b >= 0.5. For example, b = 0.5 gives w's index.
            m_elementInd = (b < 0.5) ? v.m_elementInd : w.m_elementInd;
      }

      /**
       * Ensures that the barycentric coordinates fulfill there definition,
       * i.e. coordinates sum up to zero.
       * This is realized by substracting the equal part of all coordinates, or more precisely by
       * substracting the mean value of the coordinates.
       */
      public void validate()
      {
            // Entries below 1e-10 in magnitude are snapped to exactly 0 before summing. Then the
            // mean is subtracted so the sum becomes zero. For example, (1,2,3) has mean 2 and
            // becomes (-1,0,1).
            double sum = 0.0;
            for (int i = 0; i < m_data.length; i++)
            {
                  if (Math.abs(m_data[i]) < 1.0e-10)
                        m_data[i] = 0.0;
                  sum += m_data[i];
            }
            // An empty array gives a NaN mean, but no entry is then changed.
            sum /= (double) m_data.length;
            for (int i = 0; i < m_data.length; i++)
                  m_data[i] -= sum;
      }

      /** Multiplies the first given vector with scalar and
      * stores the result in 'this' vector.
      * @param v  vector to multiply
      * @param scalar   scalar to multiply with
      */
      public void multScalar(PdBaryDir v, double scalar)
      {
            if (v == null)
            {
                  PsDebug.warning("missing argument");
                  return;
            }
            // Loops over this vector's length and does not resize it, so v must be at least as
            // long. v may be this.
            for (int i = 0; i < m_data.length; i++)
                  m_data[i] = v.m_data[i] * scalar;
      }

      /** Multiplies the vector with a scalar and
      * stores the result in this vector.
      * @param scalar   scalar to multiply with
      */
      public void multScalar(double scalar)
      {
            for (int i = 0; i < m_data.length; i++)
                  m_data[i] *= scalar;
      }

      /** Multiplies this vector with the Matrix and
      * stores the result in 'this' vector.
      * @param m     matrix to multiply with
      */
      public void leftMultMatrix(PdMatrix m)
      {
            int len = m_data.length;
            // Every output entry reads all old entries. Without the copy, later rows would read
            // values already overwritten. Only the leading len x len block of m is used.
            double[] tmp = (double[]) m_data.clone();
            for (int i = 0; i < len; i++)
            {
                  m_data[i] = 0.0;
                  for (int j = 0; j < len; j++)
                        m_data[i] += m.m_data[i][j] * tmp[j];
            }
      }

      /** Multiplies the given vector with the Matrix and
      * stores the result in 'this' vector.
      * @param m     matrix to multiply with
      * @param v     vector to multiply
      */
      public void leftMultMatrix(PdMatrix m, PdBaryDir v)
      {
            // Aliasing is rejected because, unlike the one-argument form, no temporary copy is
            // made.
            if (this == v)
            {
                  PsDebug.warning("this vector must be different from argument vector");
                  return;
            }
            // The result has one entry per matrix row. The inner loop runs over v's length, so m
            // needs at least that many columns.
            if (m_data.length != m.m_iSize)
                  setSize(m.m_iSize);
            for (int i = 0; i < m.m_iSize; i++)
            {
                  m_data[i] = 0.0;
                  for (int j = 0; j < v.m_data.length; j++)
                        m_data[i] += m.m_data[i][j] * v.m_data[j];
            }
      }

      /**
       * Computes p = b0*v0 + b1*v1 + b2*v2 in the dimension of v0. p is reused when given. For a
       * direction the weights sum to zero, so the result is a spatial difference: (-1,1,0) gives
       * v1 - v0.
       */
      static public PdVector getVector(PdVector p, PdBaryDir bary, PdVector v0, PdVector v1, PdVector v2)
      {
            int dim = v0.getSize();
            if (p == null)
                  p = new PdVector(dim);
            double[] b = bary.m_data;
            for (int i = 0; i < dim; i++)
            {
                  p.m_data[i] = b[0] * v0.m_data[i] + b[1] * v1.m_data[i] + b[2] * v2.m_data[i];
            }
            return p;
      }

      static public PdBaryDir getBaryDir(PdBaryDir baryout, PdVector dir, PdVector v0, PdVector v1, PdVector v2)
      {
            // A temporary vector is allocated on each call. Pass one through the six-argument form
            // to reuse it.
            return getBaryDir(baryout, dir, v0, v1, v2, null);
      }

      /**
       * Moves dir to the point v0 + dir and takes that point's barycentric coordinates. It then
       * subtracts v0's own coordinates (1,0,0). For example, dir = v1 - v0 lands on v1 = (0,1,0)
       * and yields (-1,1,0).
       */
      static public PdBaryDir getBaryDir(PdBaryDir baryout, PdVector dir, PdVector v0, PdVector v1, PdVector v2, PdVector temp)
      {
            int dim = v0.getSize();
            if (temp == null)
                  temp = new PdVector(dim);
            else if (temp.m_data.length != dim)
                  temp.setSize(dim);
            temp.add(dir, v0);
            // A fresh PdBary is allocated on every call, even when temp is supplied.
            PdBary b = new PdBary(3);
            PdBary.getBary(b, temp, v0, v1, v2);
            if (baryout == null)
                  baryout = new PdBaryDir(3);
            baryout.m_data[0] = b.m_data[0] - 1;
            baryout.m_data[1] = b.m_data[1];
            baryout.m_data[2] = b.m_data[2];
            return baryout;
      }

      /**
       * Substracts two barycentric coordinate vectors resulting to a vector of 3 coordinates.<p>
       * The two input vectors must describe entities that are defined with respect to the same triangle. This is
       * indicated by the elementInd. If the triangles differ a warning is emitted and no operation is performed.<p>
       *
       * @param m1 is the point with greater index.
       * @param m2 is the point with lower index.
       */
      public void sub(PdBary m1, PdBary m2)
      {
            // Points on different elements leave this unchanged. The loop uses this vector's
            // length, so it must already be sized. If both inputs sum to one, the result sums to
            // zero.
            if (m1.m_elementInd != m2.m_elementInd)
            {
                  PsDebug.warning("Cannot substract points on different triangles.");
                  return;
            }
            // Compute the result vector.
            for (int i = 0; i < m_data.length; i++)
                  this.m_data[i] = m1.m_data[i] - m2.m_data[i];
            // Set the direction to indicate that the components are defined within a common element.
            this.m_elementInd = m1.m_elementInd;
      }

      /**
       * Adds a second direction vector to the current one.
       * vectors are simple vectors i.e. not referring to a common element.
       * components are added within the common element.
       */
      public void add(PdBaryDir dir)
      {
            // No element check is made and the element index is not changed. dir must be at least
            // as long as this.
            for (int i = 0; i < m_data.length; i++)
                  m_data[i] += dir.m_data[i];
      }

      /** Rethrows the given throwable unchanged without declaring it.
       */
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
      {
            // The cast to T is unchecked, so any throwable is thrown as is. The return type lets
            // callers write "throw rethrow(t)", which ends the branch.
            throw (T) thrown;
      }

}
