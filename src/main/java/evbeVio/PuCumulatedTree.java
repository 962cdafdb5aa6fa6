package evbeVio;

/**
 * Operations on cumulated 1D tree structure.<br>
 * See P. M. Fenwick,  “A New Data Structure for Cumulative Frequency Tables” <br>
 */
public final class PuCumulatedTree {
	////////////////////////////////////////////////////////////////////////
	//
	//  Private Attributs
	//
	////////////////////////////////////////////////////////////////////////
	private int		m_data[];
	private int		m_size;
	private int		m_depth;

	/**
	* Constructor for the given size
	* non persistent (Default)
	*/
	public PuCumulatedTree(int aSize) {
		// A negative size leaves m_data null.
		if (aSize < 0) return;
		m_size = aSize;
		// m_depth is the bit count of m_size-1 for sizes above 2, e.g. size 5 gives 3. Sizes 0..2
		// use the size itself.
		m_depth = m_size;
		if (m_depth > 2) {
			for (int i=1; i<32; i++) {
				if (((m_size-1) >> (i-1)) != 0 ) m_depth = i;
			}
		}
		m_data = new int[m_size];
	} // end of constructor
	
	/** Set all values to constant. Takes O(n log(n) ) steps. */
	public void setConstant(int value) {
		// Cleared first because changeValue adds to the stored sums.
		for (int i=0; i<m_size; ++i) m_data[i] = 0;
		for (int i=0; i<m_size; ++i) changeValue(i, value);
	}

	/** Change a single value of the tree structure.
	 * Takes O(log(n)) steps.
	 */
	public void changeValue(int index, int value) {
		if (index < 0 || index >= m_size) return;
		// An out-of-range index is ignored. m_data[0] holds the total, and m_data[x] for x>0 holds
		// the sum from x up to x plus its lowest set bit, exclusive: m_data[4] covers 4..7,
		// m_data[6] covers 6..7.
		m_data[0] += value;
		for (int i=0; i<m_depth; i++) {
			if ((index & (1 << i)) != 0 ) {
				m_data[index] += value;
				index -= (1 << i);
			}
		}
	}
	/**
	 * Get the index corresponding to the given value.
	 * @param aValue A value of the tree.
	 * @return The index i such that 
	 * cumulatedValue(i) <= aValue < cumulatedValue(i+1)
	 */
	public int getIndex(int aValue) {
		// Returns the smallest index whose sum up to and including it reaches aValue. With eight
		// values of 1, getIndex(3) is 2; values above the total give m_size.
		if (aValue > m_data[0]) return m_size;
		int right = 0;
		int mask = 1 << (m_depth-1);
		int index = 0;
		while (mask != 0) {
			// Blocks past m_size count as 0, so sizes need not be powers of two.
			if ((index | mask) < m_size ) {
				right = m_data[index | mask];
			} else right = 0;				
			if (aValue > m_data[0] - right) {
				index |= mask;
			} else {
				aValue += right;
			   }
			mask = mask >>> 1;
		}
		return index;
	}
	/**
	 * Get the value of the given index.<br>
	 * Takes O(log(getIndex) ).
	 */
	public int getValue(int index) {
		if (index < 0 || index >= m_size) return 0;
		int value = m_data[index];
		for (int i=0; i<m_depth; i++) {
			if ((index & (1 << i))!= 0 ) 
				return value;
			else {
				if (index+(1 << i) < m_size)
					value -= m_data[index+(1 << i)];
			}
		}
		return value;
	}
	
	/**
	 * Get the total sum of the array.<br>
	 * Takes O(1) steps.
	 */
	public int getTotalSum() {
		return m_data[0];
	}
	
	/**
	 * Get the total sum until index, starting from 0 (exclusive).<br>
	 * Takes O(log(getIndex) ) steps.
	 */
	public int getCumulatedValue(int index) {
		if (index < 0) return 0;
		if (index >= m_size) return m_data[0];
		// Subtracts the blocks above index from the total, so the value at index is included. With
		// eight values of 1, index 0 gives 1.
		int value = m_data[0];
		for (int i=0; i<m_depth; i++) {
			if ((index & (1 << i))== 0 ) {
				if (index+(1 << i) < m_size)
					value -= m_data[index+(1 << i)];
			}
			else
				index -= (1 << i);
                    }
		return value;
	}

	
	
	} // end of class
