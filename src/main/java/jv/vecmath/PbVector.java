package jv.vecmath;

/**
 * Vector of booleans, e.g. flags marking vertices or elements. The entries
 * are public in m_data, the size of the vector is the length of m_data.
 */
public class PbVector extends P_Vector implements Cloneable {

	/** Entries of the vector. */
	public boolean[] m_data;

	/** Constructor of a vector of size zero. */
	public PbVector() {
		this(0);
	}
	/** Constructor of a vector of given size with entries false. */
	public PbVector(int aSize) {
		m_data = new boolean[aSize];
	}

	/** Clone the vector including its data array. */
	public Object clone() {
		PbVector clone = (PbVector) super.clone();
		if (clone == null)
			return null;
		if (m_data != null)
			clone.m_data = m_data.clone();
		return clone;
	}

	/**
	 * Reallocate an array of PbVectors, allocating missing vectors and setting
	 * the size of each vector. Common vectors are kept.
	 * @return	the array, a new one if its length changes
	 */
	public static PbVector[] realloc(PbVector[] data, int arraySize, int vectorSize) {
		if (data == null || data.length != arraySize) {
			PbVector[] newData = new PbVector[arraySize];
			if (data != null)
				System.arraycopy(data, 0, newData, 0, Math.min(data.length, arraySize));
			data = newData;
		}
		for (int i=0; i<arraySize; i++) {
			if (data[i] == null)
				data[i] = new PbVector(vectorSize);
			else if (data[i].getSize() != vectorSize)
				data[i].setSize(vectorSize);
		}
		return data;
	}

	/** Get size of vector. */
	public int getSize() {
		if (m_data == null)
			return 0;
		return m_data.length;
	}
	/**
	 * Set size of vector, keeping the common entries, new entries are false.
	 * @return	new size
	 */
	public int setSize(int aSize) {
		if (m_data == null)
			m_data = new boolean[aSize];
		else if (m_data.length != aSize)
			m_data = PuData.realloc(m_data, aSize);
		return aSize;
	}
	/** Set all entries to a value. */
	public void setConstant(boolean value) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = value;
	}
	/** Negate all entries. */
	public void invertEntries() {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = !m_data[i];
	}
}
