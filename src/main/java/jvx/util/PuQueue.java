package jvx.util;

import jv.object.PsDebug;
import jv.vecmath.PiVector;

/**
 * This base class represents a queue, where first in first out. An instance of
 * the class contains the <CODE>extractFirst</CODE>-method and the
 * <CODE>enqueue</CODE>-method plus other methods as <CODE>isEmpty</CODE>,
 * <CODE>toString</CODE>..
 * <p>
 * Every entry is stored in a array of integers. The array can be extended
 * during runtime if needed. For getting the queue back to the user as a vector
 * of integers, use the method {@linkplain #toPiVector}.
 * 
 */
public class PuQueue {

	/**
	 * Array containing the entries, 
	 * starting from position <CODE>m_first</CODE>
	 * up to position <CODE>m_last</CODE>.
	 */
	private int[] m_data;

	/**
	 * Number of entries in the queue.
	 */
	private int m_numEntries;

	/**
	 * Length if m_data. The queue itself might be smaller.
	 * Increse value, if needed.
	 */
	private int m_size;	

	/**
	 * Position of the last element in array.
	 */
	private int m_last;

	/**
	 * Position of the first element in array.
	 */
	private int m_first;

	/**
	 * Allocates an empty queue.
	 */
	public PuQueue() {
		this(0);
	}

	/**
	 * Allocates an empty queue with <CODE>size</CODE> as the size.
	 * @param size Size of queue.
	 */
	public PuQueue(int size) {
		// At least one slot, so the modulo in enqueue never divides by zero.
		if (size <= 0) size = 1;
		m_size = size;
		m_data = new int[m_size];
		// m_last starts one before slot 0, so the first enqueue wraps to (m_size-1+1)%m_size == 0.
		m_last = m_size - 1;
		m_first = 0;
		m_numEntries = 0;
	}

	/**
	 * Allocates a queue with the values stored in the array <CODE>entries</CODE>.
	 * 
	 * @param entries queue as an array of type <CODE>int</CODE>.
	 */
	public PuQueue(int[] entries) {
		// Sized to the input, so filling never grows the array; null gives an empty queue.
		this((entries != null ? entries.length : 0));
		if (entries!=null) {
			for (int i = 0; i < entries.length; i++) enqueue(entries[i]);
		}
	}

	/**
	 * Copies the <CODE>copy</CODE> into this object.
	 * 
	 * @param copy Object to be copied into this one.
	 */
	public void copy(PuQueue copy) {
		if (copy == null) {
			PsDebug.warning("Emtpy argument.");
			return;
		}
		// The whole array is copied, unused slots included, so m_first and m_last stay valid.
		this.m_size = copy.m_size;
		this.m_data = new int[m_size];
		System.arraycopy(copy.m_data, 0, this.m_data, 0, m_size);
		this.m_last = copy.m_last;
		this.m_first = copy.m_first;
		this.m_numEntries = copy.m_numEntries;
	}

	/**
	 * A new PuQueue is created and then <CODE>copy</CODE> is copied into it.
	 * 
	 * @param copy PuQueue to be copied.
	 * @return A PuQueue with the values of <CODE>copy</CODE>.
	 */
	public static PuQueue copyNew(PuQueue copy) {
		if (copy == null) return null;
		// The preallocated array is replaced by copy().
		PuQueue result = new PuQueue(copy.getNumEntries());
		result.copy(copy);
		return result;
	}

	/**
	 * Returns the number of entries of the queue.
	 * 
	 * @return Number of entries.
	 */
	public int getNumEntries() {
		return m_numEntries;
	}

	/**
	 * Returns the maximum size of the queue. Note, that an array shorter than
	 * the queue will be enlarged.
	 * 
	 * @return Maximum size.
	 */
	public int getSize() {
		// Array length, not the number of entries.
		return m_size;
	}

	/**
	 * Add the <CODE>entry</CODE> to the back of the queue.
	 * 
	 * @param entry Elements, which has to be added to the back of the queue.
	 */
	public void enqueue(int entry) {
		if (this.m_numEntries >= m_size) {
			// Full queue grows to 1.5n+4 slots, e.g. 10 entries give 19 and 1 entry gives 5.
			// setSize unrolls the ring to start at 0.
			setSize((int)(1.5 * m_numEntries) + 4);
		}
		m_last = (m_last + 1) % m_size;
		m_data[m_last] = entry;
		m_numEntries++;
	}

	/**
	 * Set new maximum size. If array is smaller than numEntries some items are
	 * (rear) dropped.
	 * 
	 * @param size New maximum size.
	 */
	public void setSize(int size) {
		if (size < 0 || size == getSize()) return;
		int i,last;
		int[] newArray = new int[size];

		if (m_numEntries > 0) {
			// Contiguous case: the entries lie in one run from m_first to m_last.
			if ( m_first < m_last ) {
				last = Math.min(m_last, m_first+size-1);
				for ( i = m_first; i <= last; i++ )
					newArray[i-m_first] = m_data[i];
			} else {
				// Wrapped case, e.g. m_size 5, m_first 3, 4 entries, m_last 1: slots 3,4 go to
				// 0,1, then slots 0,1 go to 2,3.
				last = Math.min(m_size-1, m_first+Math.min(m_numEntries, size)-1);
				for ( i = m_first; i <= last; i++ ) 
					newArray[i-m_first] = m_data[i];
				last = Math.min(m_last, Math.min(m_numEntries, size)+m_first-m_size-1);
				for ( i = 0; i <= last; i++ )
					newArray[i+m_size-m_first] = m_data[i];
			}
			m_first = 0;
			if (size < m_numEntries)
				m_numEntries = size;
			m_last = m_numEntries - 1;
		} else {
			m_first = 0;
			// An empty queue gets m_last = size-1 so the next enqueue lands in slot 0.
			m_last = size-1;
		}
		m_data = newArray;
		// m_size changes last because the copy loops above use the old length.
		m_size = size;
	}

	/**********************************************************************************
	 * Queue operations
	 **********************************************************************************/

	/**
	 * Extracts and returns the first item of the queue.
	 * 
	 * @return The first element of the queue.
	 */
	public int extractFirst() {
		// try to extract from empty queue
		if (m_numEntries == 0) {
			// 0 is also a valid entry; check isEmpty first to tell the two apart.
			return 0;
		}
		m_numEntries--;
		int ret = m_data[m_first];
		m_first = (m_first + 1) % m_size;
		return ret;
	}

	/**
	 * Extracts and returns the last item of the queue.
	 * 
	 * @return Last element of the queue.
	 */
	public int extractLast() {
		// try to extract from empty queue
		if (m_numEntries == 0) {
			return 0;
		}
		m_numEntries--;
		int ret = m_data[m_last];
		// Adding m_size keeps the result non-negative, since Java's % keeps the sign: m_last 0
		// with m_size 5 gives 4.
		m_last = (m_last - 1 + m_size) % m_size;
		return ret;
	}

	/**********************************************************************************
	 * Assisting methods
	 **********************************************************************************/

	/**
	 * Return the string {e1, e2, ...} of the elements of the queue.
	 * 
	 * @return The string {e1, e2, ...} of the elements of the queue.
	 */
	public String toString() {
		String str = "";
		StringBuffer strBuf = new StringBuffer(str);
		if (m_numEntries > 0) {
			strBuf.append("{" + String.valueOf(this.m_data[this.m_first]));
			for (int i = 1; i < this.m_numEntries; i++) {
				strBuf.append(", " + String.valueOf(this.m_data[(this.m_first + i) % this.m_size]));
			}
			strBuf.append("}");
		} else if (m_data != null) {
			strBuf.append("{}");
		} else {
			strBuf.append("m_data = null");
		}
		return strBuf.toString();
	}

	/**
	 * Returns the elements of the queue in a vector of type integer.
	 * 
	 * @return Elements of the queue in a vector of type integer.
	 */
	public PiVector toPiVector() {
		PiVector vec = new PiVector(m_numEntries);
		for (int i = 0; i < m_numEntries; i++) {
			// Unwraps the ring into FIFO order in a new vector.
			vec.m_data[i] = m_data[(m_first + i) % m_size];
		}
		return vec;
	}

	/**
	 * Removes all the entries of the queue.
	 */
	public void removeAll() {
		// Only the indexes are reset; m_size and the array contents are kept.
		m_last = m_size - 1;
		m_first = 0;
		m_numEntries = 0;
	}

	/**
	 * Returns <code>true</code> if contains no more items.
	 * 
	 * @return <CODE>true</CODE> if queue is empty. <CODE>false</CODE> if
	 *         queue still contains items.
	 */
	public boolean isEmpty() {
		if (this.m_numEntries <= 0) {
			return true;
		}
		return false;
	}
	
}
