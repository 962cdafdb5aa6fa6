package jv.vecmath;

import jv.object.PsDebug;

/**
 * Vector of integers, used for indices, e.g. the vertex indices of an element
 * or a polygon. The entries are public in m_data, the size of the vector is
 * the length of m_data.
 */
public class PiVector extends P_Vector implements Cloneable {

	/** Entries of the vector. */
	public int[] m_data;

	/**
	 * Clone the vector including its data array.
	 */
	public Object clone() {
		PiVector clone = (PiVector) super.clone();
		if (clone == null)
			return null;
		if (m_data != null)
			clone.m_data = m_data.clone();
		return clone;
	}

	/**
	 * Reallocate an array of PiVectors, allocating missing vectors and setting
	 * the size of each vector. Common vectors are kept.
	 * @return	the array, a new one if its length changes
	 */
	public static PiVector[] realloc(PiVector[] data, int arraySize, int vectorSize) {
		if (data == null || data.length != arraySize) {
			PiVector[] newData = new PiVector[arraySize];
			if (data != null)
				System.arraycopy(data, 0, newData, 0, Math.min(data.length, arraySize));
			data = newData;
		}
		for (int i=0; i<arraySize; i++) {
			if (data[i] == null)
				data[i] = new PiVector(vectorSize);
			else if (data[i].m_data == null || data[i].m_data.length != vectorSize)
				data[i].setSize(vectorSize);
		}
		return data;
	}
	/**
	 * Reallocate an array of PiVectors, allocating missing vectors of size zero.
	 * Existing vectors keep their size.
	 * @return	the array, a new one if its length changes
	 */
	public static PiVector[] realloc(PiVector[] data, int arraySize) {
		if (data == null || data.length != arraySize) {
			PiVector[] newData = new PiVector[arraySize];
			if (data != null)
				System.arraycopy(data, 0, newData, 0, Math.min(data.length, arraySize));
			data = newData;
		}
		for (int i=0; i<arraySize; i++)
			if (data[i] == null)
				data[i] = new PiVector(0);
		return data;
	}
	/**
	 * Create an array of new vectors which are copies of the given vectors.
	 */
	public static PiVector[] copyNew(PiVector[] data) {
		if (data == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		return copyNew(data, data.length);
	}
	/**
	 * Create an array of new vectors which are copies of the first size given vectors.
	 */
	public static PiVector[] copyNew(PiVector[] data, int size) {
		if (data == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		PiVector[] newData = new PiVector[size];
		for (int i=0; i<size; i++)
			newData[i] = copyNew(data[i]);
		return newData;
	}
	/**
	 * Create a new vector which is a copy of the given vector.
	 * @return	new vector, or null if argument is null
	 */
	public static PiVector copyNew(PiVector v) {
		if (v == null || v.m_data == null)
			return null;
		PiVector newVector = new PiVector(v.m_data.length);
		newVector.copy(v);
		return newVector;
	}
	/**
	 * Copy size vectors of dataSrc starting at srcInd elementwise into the
	 * existing vectors of dataDest starting at destInd.
	 */
	public static boolean copy(PiVector[] dataDest, int destInd, PiVector[] dataSrc, int srcInd, int size) {
		if (size == 0)
			return true;
		if (dataDest == null || dataDest.length < destInd+size) {
			PsDebug.warning("missing space in dataDest", dataDest);
			return false;
		} else if (dataSrc == null || dataSrc.length < srcInd+size) {
			PsDebug.warning("missing space in dataSrc", dataSrc);
			return false;
		}
		for (int i=0; i<size; i++)
			dataDest[destInd+i].copy(dataSrc[srcInd+i]);
		return true;
	}
	/**
	 * Set all vectors of an array to the same constant value.
	 */
	public static void setConstant(PiVector[] vecArr, int aValue) {
		if (vecArr == null)
			return;
		for (int i=0; i<vecArr.length; i++)
			vecArr[i].setConstant(aValue);
	}
	/**
	 * Dot product of two vectors, the size of the first vector is used.
	 */
	public static int dot(PiVector v, PiVector w) {
		int dot = 0;
		for (int i=0; i<v.m_data.length; i++)
			dot += v.m_data[i]*w.m_data[i];
		return dot;
	}
	/**
	 * Create a new vector containing the entries of v followed by the entries of w.
	 */
	public static PiVector concatNew(PiVector v, PiVector w) {
		PiVector res = copyNew(v);
		res.concat(w);
		return res;
	}
	/**
	 * Create a new vector with the difference v-w.
	 */
	public static PiVector subNew(PiVector v, PiVector w) {
		PiVector res = copyNew(v);
		res.sub(w);
		return res;
	}

	/** Constructor of a vector of size zero. */
	public PiVector() {
		this(0);
	}
	/** Constructor of a vector of given size with zero entries. */
	public PiVector(int aSize) {
		m_data = new int[aSize];
	}
	/** Constructor of a vector with two entries. */
	public PiVector(int x, int y) {
		m_data = new int[] {x, y};
	}
	/** Constructor of a vector with three entries. */
	public PiVector(int x, int y, int z) {
		m_data = new int[] {x, y, z};
	}
	/** Constructor of a vector with four entries. */
	public PiVector(int x, int y, int z, int w) {
		m_data = new int[] {x, y, z, w};
	}
	/** Constructor of a vector with a copy of the given entries. */
	public PiVector(int[] x) {
		this(0);
		set(x);
	}

	/** Get size of vector. */
	public int getSize() {
		if (m_data == null)
			return 0;
		return m_data.length;
	}
	/**
	 * Set size of vector, keeping the common entries.
	 * @return	new size
	 */
	public int setSize(int aSize) {
		if (m_data == null)
			m_data = new int[aSize];
		else if (m_data.length != aSize)
			m_data = PuData.realloc(m_data, aSize);
		return aSize;
	}
	/** Get a copy of all entries. */
	public int[] getEntries() {
		return m_data.clone();
	}
	/** Get entry at given index, or 0 with a warning if out of range. */
	public int getEntry(int ind) {
		if (ind < 0 || m_data.length <= ind) {
			PsDebug.warning("index out of range, index=" + ind);
			return 0;
		}
		return m_data[ind];
	}
	/** Set entry at given index, enlarge vector if necessary. */
	public void setEntry(int ind, int value) {
		if (ind < 0) {
			PsDebug.warning("index out of range, index=" + ind);
			return;
		}
		if (m_data.length <= ind)
			setSize(ind+1);
		m_data[ind] = value;
	}
	/** Get first entry. */
	public int getFirstEntry() {
		if (m_data == null || m_data.length == 0) {
			PsDebug.warning("empty vector.");
			return 0;
		}
		return m_data[0];
	}
	/** Get last entry. */
	public int getLastEntry() {
		if (m_data == null || m_data.length == 0) {
			PsDebug.warning("empty vector.");
			return 0;
		}
		return m_data[m_data.length-1];
	}
	/**
	 * Append an entry at the end of the vector.
	 * @return	new size of the vector
	 */
	public int addEntry(int val) {
		int size = setSize(getSize()+1);
		m_data[size-1] = val;
		return size;
	}
	/** Remove entry of given index, shifting all following entries. */
	public void removeEntry(int ind) {
		int size = getSize();
		if (ind < 0 || ind >= size) {
			PsDebug.warning("Index out of range. Cannot delete vector index " + ind);
			return;
		}
		System.arraycopy(m_data, ind+1, m_data, ind, size-ind-1);
		setSize(size-1);
	}
	/** Check whether the vector contains a value. */
	public boolean contains(int value) {
		return getIndexOf(value) != -1;
	}
	/**
	 * Get index of first entry equal to value.
	 * @return	index, or -1 if not found
	 */
	public int getIndexOf(int value) {
		for (int i=0; i<m_data.length; i++)
			if (m_data[i] == value)
				return i;
		return -1;
	}
	/** Append the entries of another vector at the end of this vector. */
	public void concat(PiVector piv) {
		int num = getSize();
		int num2 = piv.getSize();
		setSize(num+num2);
		System.arraycopy(piv.m_data, 0, m_data, num, num2);
	}
	/** Set this vector to len entries of x starting at index from. */
	public void set(int[] x, int from, int len) {
		if (x == null || x.length < from+len) {
			PsDebug.warning("argument array too small.");
			return;
		}
		if (m_data == null || m_data.length != len)
			setSize(len);
		System.arraycopy(x, from, m_data, 0, len);
	}
	/** Set this vector to the first len entries of x. */
	public void set(int[] x, int len) {
		set(x, 0, len);
	}
	/** Set this vector to all entries of x. */
	public void set(int[] x) {
		if (x == null) {
			PsDebug.warning("missing argument array.");
			return;
		}
		set(x, 0, x.length);
	}
	/** Set first component, enlarge vector if necessary. */
	public void set(int x) {
		if (m_data == null || m_data.length < 1)
			setSize(1);
		m_data[0] = x;
	}
	/** Set first two components, enlarge vector if necessary. */
	public void set(int x, int y) {
		if (m_data == null || m_data.length < 2)
			setSize(2);
		m_data[0] = x;
		m_data[1] = y;
	}
	/** Set first three components, enlarge vector if necessary. */
	public void set(int x, int y, int z) {
		if (m_data == null || m_data.length < 3)
			setSize(3);
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
	}
	/** Set first four components, enlarge vector if necessary. */
	public void set(int x, int y, int z, int w) {
		if (m_data == null || m_data.length < 4)
			setSize(4);
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
		m_data[3] = w;
	}
	/** Set all entries to a constant value. */
	public void setConstant(int aValue) {
		if (m_data == null)
			return;
		for (int i=0; i<m_data.length; i++)
			m_data[i] = aValue;
	}
	/**
	 * Replace each entry equal to oldValue by newValue.
	 * @return	number of replaced entries
	 */
	public int changeValue(int oldValue, int newValue) {
		int count = 0;
		for (int k=0; k<m_data.length; k++)
			if (m_data[k] == oldValue) {
				m_data[k] = newValue;
				count++;
			}
		return count;
	}
	/**
	 * Shift entries cyclically by num positions to higher indices, the last
	 * entries move to the front. Negative num shifts to lower indices.
	 */
	public void shift(int num) {
		int len = m_data.length;
		if (len < 2)
			return;
		num %= len;
		if (num < 0)
			num += len;
		if (num == 0)
			return;
		int[] sav = m_data.clone();
		for (int i=0; i<len; i++)
			m_data[(i+num)%len] = sav[i];
	}
	/** Invert the order of the first usedSize entries. */
	public void invert(int usedSize) {
		int kTop = usedSize-1;
		for (int k=0; k<usedSize/2; k++, kTop--) {
			int tmp = m_data[k];
			m_data[k] = m_data[kTop];
			m_data[kTop] = tmp;
		}
	}
	/** Invert the order of the entries, return this. */
	public PiVector invert() {
		invert(m_data.length);
		return this;
	}
	/** Add a constant to each entry. */
	public void add(int val) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] += val;
	}
	/** Add another vector elementwise. */
	public void add(PiVector m) {
		if (m == null) {
			PsDebug.warning("missing argument");
			return;
		}
		for (int i=0; i<m_data.length; i++)
			m_data[i] += m.m_data[i];
	}
	/** Set this vector to the sum m1+m2. */
	public void add(PiVector m1, PiVector m2) {
		int size = m1.getSize();
		if (getSize() != size)
			setSize(size);
		for (int i=0; i<size; i++)
			m_data[i] = m1.m_data[i]+m2.m_data[i];
	}
	/** Subtract another vector elementwise. */
	public void sub(PiVector m) {
		if (m == null) {
			PsDebug.warning("missing argument");
			return;
		}
		for (int i=0; i<m_data.length; i++)
			m_data[i] -= m.m_data[i];
	}
	/** Set this vector to the difference m1-m2. */
	public void sub(PiVector m1, PiVector m2) {
		int size = m1.getSize();
		if (getSize() != size)
			setSize(size);
		for (int i=0; i<size; i++)
			m_data[i] = m1.m_data[i]-m2.m_data[i];
	}
	/** Multiply each entry with a scalar. */
	public void multScalar(int scalar) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] *= scalar;
	}
	/** Set this vector to the combination a*v+b*w. */
	public void blend(int a, PiVector v, int b, PiVector w) {
		int size = v.getSize();
		if (getSize() != size)
			setSize(size);
		for (int i=0; i<size; i++)
			m_data[i] = a*v.m_data[i]+b*w.m_data[i];
	}
	/** Make this a copy of another vector, including its attributes. */
	public void copy(PiVector v) {
		if (v == null || v.m_data == null) {
			PsDebug.warning("missing argument vector");
			return;
		}
		copyArray(v);
		super.copy(v);
	}
	/**
	 * Copy the first aSize entries of an array. An empty vector takes size aSize,
	 * a longer vector is padded with zeros, a shorter one gets the leading entries.
	 */
	public void copy(int[] anArray, int aSize) {
		if (anArray == null) {
			PsDebug.warning("null vector 'anArray' passed");
			return;
		}
		int argLen = aSize;
		if (m_data == null || m_data.length == 0)
			setSize(argLen);
		if (m_data.length > argLen) {
			for (int i=argLen; i<m_data.length; i++)
				m_data[i] = 0;
		} else
			argLen = m_data.length;
		System.arraycopy(anArray, 0, m_data, 0, argLen);
	}
	/**
	 * Copy size entries of dataSrc starting at srcInd into this vector starting at destInd.
	 * @return	false if this vector is too short
	 */
	public boolean copy(int destInd, PiVector dataSrc, int srcInd, int size) {
		if (m_data.length < destInd+size) {
			PsDebug.warning("missing space in this");
			return false;
		}
		System.arraycopy(dataSrc.m_data, srcInd, m_data, destInd, size);
		return true;
	}
	/**
	 * Copy the entries of another vector. An empty vector takes the size of v,
	 * a longer vector is padded with zeros, a shorter one gets the leading entries.
	 */
	public void copyArray(PiVector v) {
		if (v == null || v.m_data == null) {
			PsDebug.warning("missing argument vector");
			return;
		}
		int argLen = v.m_data.length;
		if (m_data == null || m_data.length == 0)
			setSize(argLen);
		if (m_data.length > argLen) {
			for (int i=argLen; i<m_data.length; i++)
				m_data[i] = 0;
		} else
			argLen = m_data.length;
		System.arraycopy(v.m_data, 0, m_data, 0, argLen);
	}
	/** Dot product with another vector. */
	public int dot(PiVector v) {
		return dot(this, v);
	}
	/** Squared length of vector. */
	public int sqrLength() {
		return dot(this, this);
	}
	/** Squared distance to another vector. */
	public int sqrDist(PiVector v) {
		int dist = 0;
		for (int i=0; i<m_data.length; i++) {
			int d = m_data[i]-v.m_data[i];
			dist += d*d;
		}
		return dist;
	}
	/** Maximum of entries, or Integer.MIN_VALUE for an empty vector. */
	public int max() {
		int max = Integer.MIN_VALUE;
		for (int i=0; i<m_data.length; i++)
			if (m_data[i] > max)
				max = m_data[i];
		return max;
	}
	/** Minimum of entries, or Integer.MAX_VALUE for an empty vector. */
	public int min() {
		int min = Integer.MAX_VALUE;
		for (int i=0; i<m_data.length; i++)
			if (m_data[i] < min)
				min = m_data[i];
		return min;
	}
	/** Maximum of absolute values of entries, or 0 for an empty vector. */
	public int maxAbs() {
		int max = 0;
		for (int i=0; i<m_data.length; i++)
			if (Math.abs(m_data[i]) > max)
				max = Math.abs(m_data[i]);
		return max;
	}
	/** Index of smallest entry, or -1 for an empty vector. */
	public int indexOfMin() {
		int index = -1;
		int min = Integer.MAX_VALUE;
		for (int i=0; i<m_data.length; i++)
			if (index == -1 || m_data[i] < min) {
				min = m_data[i];
				index = i;
			}
		return index;
	}
	/**
	 * Find the first entry of an increasingly ordered vector which is not
	 * smaller than value, using binary search.
	 * @return	index of that entry, the last index if value is larger than all
	 *			entries, or -1 if the vector is empty or value is smaller than the first entry
	 */
	public int indexOfValueInOrdering(int value) {
		int a, b, m, size = m_data.length;
		if (size == 0 || value < m_data[0])
			return -1;
		b = size-1;
		if (value > m_data[b])
			return b;
		a = 0;
		while (b-a > 1) {
			m = a+(b-a)/2;
			if (value > m_data[m])
				a = m;
			else
				b = m;
		}
		if (m_data[a] >= value)
			b = a;
		return b;
	}
	/** Sum of all entries. */
	public int sum() {
		int sum = 0;
		for (int i=0; i<m_data.length; i++)
			sum += m_data[i];
		return sum;
	}
	/** Average of all entries, 0 for an empty vector. */
	public double average() {
		if (m_data.length == 0)
			return 0.;
		return ((double) sum())/m_data.length;
	}
	/** Sort entries in increasing order. */
	public void sort() {
		int size = getSize();
		int[] data = m_data.clone();
		int[] index = new int[size];
		PuMath.heapsort(size, data, index);
		for (int i=0; i<size; i++)
			m_data[i] = data[index[i]];
	}
	/** Remove successive equal entries, keeping the first entry of each run. */
	public void removeSuccessiveDuplicates() {
		int size = getSize(), newSize = 1;
		if (size == 0)
			return;
		for (int i=1; i<size; i++) {
			if (m_data[i] != m_data[i-1])
				m_data[newSize++] = m_data[i];
		}
		setSize(newSize);
	}
	/**
	 * Returns true if the passed object is a PiVector with the same entries.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof PiVector))
			return false;
		PiVector vec = (PiVector)obj;
		int len = getSize();
		if (len != vec.getSize())
			return false;
		for (int i=0; i<len; i++)
			if (m_data[i] != vec.m_data[i])
				return false;
		return true;
	}
	/** Hash code of the entries, consistent with equals(Object). */
	public int hashCode() {
		int hash = 1;
		for (int i=0; i<getSize(); i++)
			hash = 31*hash+m_data[i];
		return hash;
	}
	/** Return a string with the entries of the vector. */
	public String toString() {
		StringBuffer strBuf = new StringBuffer(super.toString());
		strBuf.append("\t ******* PiVector ***********\n");
		strBuf.append("\t size\t = "+getSize()+"\n");
		strBuf.append("\t m_data = "+PuData.toString(m_data)+"\n");
		return strBuf.toString();
	}
	/** Return a short string with the entries of the vector. */
	public String toShortString() {
		StringBuffer strBuf = new StringBuffer("\t {");
		for (int i=0; i<getSize(); i++)
			strBuf.append((i>0 ? ", " : "")+m_data[i]);
		strBuf.append("},\t Attr = ("+getBits()+")\n");
		return strBuf.toString();
	}
}
