package brariZo;

/**
 * Very small heap class containing a vector.
 */
public class PuCollisionHeap {

// variables
	protected			PuCollisionHeapElement		heap[];
	/**
	 * Number of occupied slots, which is also the index the next add writes to.
	 */
	protected			int							lastElement;

/**
 * Default constructor.
 * Creates a 1 element heap.
 */

	public PuCollisionHeap () {
		this(1);
	}

/**
 * Constructor with size.
 * Creates a heap of the specified size.
 */

	public PuCollisionHeap (int size) {
		// Capacity is fixed, so more adds than size between clears run past the array.
		setSize(size);
		this.lastElement	= 0;
	}

/**
 * Set the size of the heap.
 */

	public void setSize(int size) {
		// Element objects are preallocated and reused. add overwrites their fields in place.
		heap = new PuCollisionHeapElement[size];
		for (int i = 0; i < size; i++) {
			heap[i] = new PuCollisionHeapElement();
		}
	}

/**
 * Add a new element to the heap.
 */

	public void add(double key, int value) {
		int father;
		int element = lastElement;
		// Java integer division makes the father of index 0 come out as 0, and the loop stops at
		// element 0 anyway.
		father = (element-1) / 2;
		heap[element].key = key;
		heap[element].epsilonValue = value;
		// Max-heap: a larger key rises. With keys 1 then 3, the 3 lands at index 1 and swaps with
		// its father at index 0.
		while (element>0 && (heap[father].key<key)) {
			PuCollisionHeapElement tmp;
			tmp = heap[father];
			heap[father] = heap[element];
			heap[element] = tmp;
			element = father;
			father = (father - 1) / 2;
		}
		lastElement++;
	}

/**
 * Get the top element of the heap and remove it from the heap.
 */

	public PuCollisionHeapElement pop() {
		// The element with the largest key. It is a slot object of the heap, not a copy.
		PuCollisionHeapElement tmp, returnValue = this.heap[0];
		int son, element = 0;
		if (lastElement > 0) {
			lastElement--;
			heap[0] = heap[lastElement];
			heap[lastElement] = returnValue;
		}
		son = 2*element + 1;
		while (son < lastElement) {
			// Descends toward the larger child, so larger keys move up.
			if ((son < lastElement-1) && (heap[son+1].key>heap[son].key)) {
				son++;
			}
			if (heap[son].key <= heap[element].key) {
				break;
			}
			tmp = heap[son];
			heap[son] = heap[element];
			heap[element] = tmp;
			element = son;
			son = 2*element + 1;
		}
		return returnValue;
	}

/**
 * Clears the heap, so it is empty afterwards.
 */

	public void clear() {
		// Keeps the array and its element objects for reuse.
		lastElement = 0;
		return;
	}

}
