package jvx.util;

import jv.object.PsDebug;
import jv.object.PsObject;

/**
 * A class that implements a queue filled with (element, key)-pairs. The
 * priroity queue can be parameterized with every <EM>min</EM>-heap operation.
 * <p>
 * Note, the elements are given as natural numbers between <CODE>0</CODE> up to
 * <CODE>m_capacity-1 (m_capacity: maximal number of elements)</CODE>.
 * The element's index is then used in accessing keys and other arrays.
 */
public final class PuPriorityQueue extends PsObject {

	/** Array of elements */
	protected int[] m_elements;
	
	/** Array of position in the heap. */
	protected int[] m_positions;
	
	/** Array of keys of each element. */
	protected double[] m_keys;
	
	/** The maximal number of elements this queue can store. */
	protected int m_capacity;
	
	/** The number of elements in the queue. */
	protected int m_heapSize;

	/**
	 * Creates an empty queue with <CODE>capacity</CODE> m_capacity. All
	 * contained elements are not enqueued in the heap automatically, they must be
	 * put in the heap by the method
	 * {@linkplain PuPriorityQueue#enqueue(int, double)}.
	 * The method is useful, if one wants to add few items to the heap, because
	 * the methods for placing an item in the heap will place one item in the time
	 * by heapifying it and not create the whole heap with all items.
	 * 
	 * @param capacity
	 *          Number of elements.
	 */
	public PuPriorityQueue(int capacity) {
		m_capacity = capacity;
		m_elements = new int[capacity];
		m_positions = new int[capacity];
		m_keys = new double[capacity];
		m_heapSize = 0;
		// Sentinels: Integer.MAX_VALUE positions make isElement false for every element.
		for (int i = 0; i < capacity; i++) {
			m_keys[i] = Double.MAX_VALUE;
			m_elements[i] = -1;
			m_positions[i] = Integer.MAX_VALUE;
		}
	}

	/**
	 * Allocates a queue of size <CODE>key.length</CODE> and heapifies the
	 * array. The index of the array is defined as the elements and the values as
	 * the keys of the elements. First an unsorted heap is created and finally the
	 * heap will be heapified.
	 * 
	 * @param key
	 *          Array of keys.
	 */
	public PuPriorityQueue(double[] key) {
		m_capacity = key.length;
		m_elements = new int[key.length];
		m_positions = new int[key.length];
		m_keys = new double[key.length];
		m_heapSize = key.length;
		for (int i = 0; i < key.length; i++) {
			// Keys are copied, so later changes to the caller's array do not affect the heap.
			m_keys[i] = key[i];
			m_elements[i] = i;
			m_positions[i] = i;
		}
		// create valid heap
		for (int i = (m_heapSize >> 1) - 1; i >= 0; i--)
			heapify(i);
	}

	/**
	 * Allocates a queue of size <CODE>capacity</CODE> and (re)sets all keys to
	 * <CODE>key</CODE>. The queue will be full. Use {@linkplain #emptyHeap} to
	 * empty the heap, if needed. Since all keys are the same, the array needs
	 * not be heapified.
	 * 
	 * @param capacity
	 *          Number of elements.
	 * @param key
	 *          Key of elements.
	 */
	public PuPriorityQueue(int capacity, double key) {
		m_capacity = capacity;
		m_elements = new int[capacity];
		m_positions = new int[capacity];
		m_keys = new double[capacity];
		m_heapSize = capacity;
		// With all keys equal the identity layout already satisfies the heap order.
		for (int i = 0; i < capacity; i++) {
			m_keys[i] = key;
			m_elements[i] = i;
			m_positions[i] = i;
		}
	}

	/**
	 * Returns the maximal number of elements this queue can store.
	 * 
	 * @return maximal number of elements.
	 */
	public int getCapacity() {
		return m_capacity;
	}

	/**
	 * Returns m_elements of queue as <CODE>array of integer</CODE>.
	 * 
	 * @return m_elements
	 */
	public int[] getElements() {
		// Returns the internal array, not a copy; writing through it bypasses the position
		// bookkeeping.
		return m_elements;
	}

	/**
	 * Returns the element at the specified position.
	 * 
	 * @return element at position
	 */
	public int getElement(int position) {
		// Only positions below getHeapSize() hold enqueued elements; later slots keep stale
		// values.
		return m_elements[position];
	}

	/**
	 * Returns positions of queue as <CODE>array of integer</CODE>.
	 * 
	 * @return m_positions
	 */
	public int[] getPositions() {
		return m_positions;
	}

	/**
	 * Returns the position of the specified element.
	 * 
	 * @return position of the element, -1 if it is not enqueued
	 */
	public int getPosition(int element) {
		if (element >= 0 && m_positions.length > element) {
			// Non-enqueued elements hold a position of at least m_heapSize, which is mapped to -1.
			return (m_positions[element] < m_heapSize ? m_positions[element] : -1);
		}
		PsDebug.warning("specified element: " + element + " " + "is out of the range of the heap.");
		return -1;
	}

	/**
	 * Returns keys of queue as <CODE>array of double</CODE>.
	 * 
	 * @return m_keys
	 */
	public double[] getKeys() {
		return m_keys;
	}

	/**
	 * Returns the key of the specified element.
	 * 
	 * @return key of element
	 */
	public double getKey(int element) {
		if (element >= 0 && m_positions.length > element) {
			// The key stays stored after an element leaves the heap, so this also answers for
			// non-enqueued elements.
			return m_keys[element];
		}
		PsDebug.warning("specified element: " + element + " " + "is out of the range of the heap.");
		return Double.POSITIVE_INFINITY;
	}

	/**********************************************
	 * MIN heap methods.
	 ***********************************************/

	/**
	 * Get position of left child of node.
	 * 
	 * @param i
	 *          take child of node at this position.
	 * @return index of child.
	 */
	final protected int left(int i) {
		// Zero-based array heap: node 3 has children 7 and 8 and parent 1.
		return (i << 1) + 1;
	}

	/**
	 * Get position of right child of node.
	 * 
	 * @param i
	 *          take child of node at this position.
	 * @return index of child.
	 */
	final protected int right(int i) {
		return (i << 1) + 2;
	}

	/**
	 * Get position of parent of node.
	 * 
	 * @param i
	 *          take parent of node at this position.
	 * @return index of parent.
	 */
	final protected int parent(int i) {
		if (i == 0)
			return -1;
		else
			return ((i - 1) >> 1);
	}

	/**
	 * Turn internal array of doubles into a valid heap.
	 * 
	 * @param i
	 *          index of element in heap.
	 */
	final protected void heapify(int i) {
		// Sift-down starting at position i, which must be below m_heapSize. Strict comparisons
		// leave equal keys in place.
		int elem_i, min;
		while (true) {
			// get position of left child
			int l = left(i);
			// get position of right child
			int r = right(i);
			// set minimum of root
			min = i;
			elem_i = m_elements[i];

			// check if left is still inside heap and smaller than min
			if ((l < m_heapSize) && (m_keys[m_elements[l]] < m_keys[elem_i]))
				min = l;
			// check if right is still inside heap and smaller than min
			if ((r < m_heapSize) && (m_keys[m_elements[r]] < m_keys[m_elements[min]]))
				min = r;
			// if smallest of the three elements is the root we are
			// done. Otherwise switch smallest with root
			if (min == i)
				return;
			// swap smallest with root
			int help_elem = elem_i;

			// Both arrays are swapped together so m_positions stays the inverse of m_elements.
			m_positions[elem_i] = min;
			m_elements[i] = m_elements[min];

			m_positions[m_elements[min]] = i;
			m_elements[min] = help_elem;
			// continue with swapped element
			i = min;
		}
	}

	/**
	 * Decreases the key of the specified element of the heap to the given key.
	 * <p>
	 * If <CODE>getPosition(element)</CODE> is not element of this queue, or if
	 * <CODE>getKey(element) < key</CODE>, then nothing has to be done and
	 * <CODE>false</CODE> will be returned.
	 * 
	 * @param element
	 *          position of element in heap.
	 * 
	 * @param key
	 *          value to be inserted.
	 * @return false if the specified element is not in the queue, otherwise
	 *         <CODE>true</CODE>.
	 */
	public boolean decreaseKey(int element, double key) {
		// isElement does not range-check, so element must lie in 0..capacity-1.
		if (!isElement(element))
			return false;
		// An equal key passes and returns true without moving anything.
		if (m_keys[element] < key)
			return false;
		else {
			// traverse tree up and switch correct position
			int k = m_positions[element];
			// The arithmetic shift gives -1 at the root ((0-1)>>1 == -1), which ends the loop;
			// integer division would give 0.
			int p = (k - 1) >> 1;

			m_keys[element] = key;
			// Sift-up; strict < stops below a parent with an equal key.
			while (p >= 0 && m_keys[element] < m_keys[m_elements[p]]) {
				int help_elem = m_elements[k];
				int help_posOfElem = k;

				m_positions[m_elements[k]] = p;
				m_elements[k] = m_elements[p];
				m_positions[m_elements[p]] = help_posOfElem;
				m_elements[p] = help_elem;

				k = p;
				p = (k - 1) >> 1;
			}
		}
		return true;

	}

	/**
	 * Increases the key of the specified element of the heap to the given key.
	 * <p>
	 * If <CODE>getPosition(element)</CODE> is not element of this queue, or if
	 * <CODE>getKey(element) > key</CODE>, then nothing has to be done and
	 * <CODE>false</CODE> will be returned.
	 * 
	 * @param element
	 *          position of element in heap.
	 * 
	 * @param key
	 *          value to be inserted.
	 * @return false if the specified element is not in the queue, otherwise
	 *         <CODE>true</CODE>.
	 */
	public boolean increaseKey(int element, double key) {
		if (!isElement(element))
			return false;

		// increase key
		if (m_keys[element] > key) {
			return false;
		} else {
			m_keys[element] = key;
			// A larger key can only break the order below the element, so sifting down from its
			// position suffices.
			heapify(m_positions[element]);
		}
		return true;
	}

	/**
	 * Changes the key of the specified element of the heap to the given key.
	 * <p>
	 * If <CODE>getPosition(element)</CODE> is not element of this queue, then
	 * nothing has to be done and <CODE>false</CODE> will be returned.
	 * 
	 * @param element
	 *          element in heap.
	 * 
	 * @param key
	 *          value to be inserted.
	 * @return false if the specified element is not in the queue, otherwise
	 *         <CODE>true</CODE>.
	 */
	public boolean changeKey(int element, double key) {
		if (!isElement(element))
			return false;
		// increase key
		if (m_keys[element] < key) {
			increaseKey(element, key);
		} // decrease key
		else if (m_keys[element] > key) {
			decreaseKey(element, key);
		}
		return true;
	}

	/**
	 * Return key of minimum in heap.
	 */
	public double getKeyOfMin() {
		if (m_heapSize < 1) {
			PsDebug.warning("cannot return the key of the minimun, " + "because the heap is empty.");
			return Double.POSITIVE_INFINITY;
		} else
			return m_keys[m_elements[0]];
	}

	/**
	 * Extract root of min-heap. Take root out of tree and
	 * {@linkplain #heapify(int)} tree.
	 * 
	 * @return extracted minimum.
	 */
	public int extractMin() {
		if (m_heapSize <= 1) {
			if (m_heapSize == 1) {
				m_heapSize = 0;
				// The removed element's key is kept; only its position is invalidated.
				m_positions[m_elements[0]] = Integer.MAX_VALUE;
				return m_elements[0];
			} else
				// fail
				return -1;
		} else {
			int min = m_elements[0];
			// The last element is moved to the root and sifted down; its old slot keeps a stale
			// value beyond m_heapSize.
			m_positions[min] = Integer.MAX_VALUE;
			m_positions[m_elements[m_heapSize - 1]] = 0;
			m_elements[0] = m_elements[m_heapSize - 1];
			m_heapSize--;
			heapify(0);
			return min;
		}
	}

	/**
	 * Extracts the item with a specified index from the priority queue. This
	 * method return the key of the element.
	 * 
	 * @return key of the extracted element.
	 */
	public double extractElement(int element) {
		if ((element >= 0) && (element < m_positions.length) && isElement(element)) {
			double key = m_keys[element];
			// Negative infinity lifts the element past every finite key to the root, where
			// extractMin takes it; the saved key is then put back.
			decreaseKey(element, Double.NEGATIVE_INFINITY);
			extractMin();
			// reset value
			m_keys[element] = key;
			return key;
		} else {
			PsDebug.warning("Index out of range.");
			// NaN signals an element that is out of range or not enqueued.
			return Double.NaN;
		}
	}

	/***********************************************
	 * 
	 * others
	 * 
	 ***********************************************/

	/**
	 * Get number of elements in priority queue.
	 * 
	 * @return Size of heap.
	 */
	public int getHeapSize() {
		return m_heapSize;
	}

	/**
	 * gets the value of the m_heapSize and returns true (if the heap is empty)
	 * and false (if not).
	 * 
	 * @return true (empty), false (not empty).
	 */
	public boolean isEmpty() {
		if (m_heapSize == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Clone queue.
	 * 
	 * @return a object containing a priority queue.
	 */
	public Object clone() {
		PuPriorityQueue q = (PuPriorityQueue) super.clone();
		q.m_heapSize = m_heapSize;
		q.m_keys = new double[m_keys.length];
		q.m_elements = new int[m_elements.length];
		q.m_positions = new int[m_positions.length];
		for (int i = 0; i < m_keys.length; i++) {
			q.m_keys[i] = m_keys[i];
			q.m_elements[i] = m_elements[i];
			q.m_positions[i] = m_positions[i];
		}
		return q;
	}

	/**
	 * Checks if the specifed element is an element of the heap (are inside of the
	 * heap).
	 * 
	 * @param element
	 *          element to be checked.
	 * @return true if the element is in the heap
	 */
	public boolean isElement(int element) {
		// Relies on non-enqueued elements having position Integer.MAX_VALUE, as set by the
		// constructors, extractMin and emptyHeap.
		if (m_positions[element] < m_heapSize)
			return true;
		return false;
	}

	/**
	 * Enqueue an element to the heap. The element must be smaller the capacity of
	 * the queue and not a element of the priority queue.
	 * 
	 * @param element
	 *          the element to be inserted into the priority queue.
	 * @param key
	 *          the key to be inserted into the priority queue.
	 * @return true if the element was enqueued, otherwise false.
	 */
	public boolean enqueue(int element, double key) {
		if ((element >= 0) && element < m_capacity) {
			// test that the element is not an element of the priority queue
			if (isElement(element)) {
				return false;
			}
			// Starting from Double.MAX_VALUE lets decreaseKey accept any smaller key and sift the
			// new last slot up; a key of +infinity is refused there, leaving Double.MAX_VALUE
			// stored.
			m_keys[element] = Double.MAX_VALUE;

			m_elements[m_heapSize] = element;
			m_positions[element] = m_heapSize;

			m_heapSize++;
			// decrease the key
			decreaseKey(element, key);
		} else {
			PsDebug.warning("Element index out of bounds");
			return false;
		}
		return true;
	}

	/**
	 * Enqueue (if not already in queue) or decrease the key of an element of the heap.
	 * 
	 * @param element
	 *          the element to be inserted into the priority queue.
	 * @param key
	 *          the key to be inserted into the priority queue.
	 * @return <CODE>true</CODE> if the key was decreased or inserted, otherwise
	 *         <CODE>false</CODE>.
	 */
	public boolean enqueueOrDecrease(int element, double key) {
		// test if the element is an element of the priority queue
		if (isElement(element)) {
			// is the new key smaller than its key
			if (m_keys[element] > key) {
				// decrease the key
				decreaseKey(element, key);
				return true;
			}
		} else {
			enqueue(element, key);
			return true;
		}
		return false;
	}

	/**
	 * Empties the complete (heap) priority queue.
	 */
	public void emptyHeap() {
		// Only enqueued elements are reset; keys of elements extracted earlier remain.
		for (int i = m_heapSize - 1; i >= 0; i--) {
			m_keys[m_elements[i]] = Double.MAX_VALUE;
			m_positions[m_elements[i]] = Integer.MAX_VALUE;
			m_elements[i] = -1;
		}
		this.m_heapSize = 0;
	}

	/*****************************************
	 * to string method of the priority queue.
	 *****************************************/
	public String toString() {
		String str = "";
		StringBuffer strBuf = new StringBuffer(str);
		strBuf.append("\t ******* PuPriorityQueue *******\n");
		strBuf.append("\t Heap Size: " + m_heapSize + "\n");
		strBuf.append("\t Capacity:  " + m_elements.length + "\n");

		strBuf.append("\t Elements: (");
		for (int i = 0; i < m_heapSize; i++) {
			strBuf.append(m_elements[i] + ", ");
		}
		// Drops the trailing ", " of the last entry.
		if (m_heapSize > 0)
			strBuf.setLength(strBuf.length() - 2);
		strBuf.append(")\n");

		strBuf.append("\t Keys: (");
		for (int i = 0; i < m_heapSize; i++) {
			strBuf.append(m_keys[m_elements[i]] + ", ");
		}
		if (m_heapSize > 0)
			strBuf.setLength(strBuf.length() - 2);
		strBuf.append(")\n");
		return strBuf.toString();
	}

}
