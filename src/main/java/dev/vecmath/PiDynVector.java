package dev.vecmath;

import jv.object.PsDebug;
import jv.vecmath.PiVector;

/**
* Class to manage integer values 
* that can be extended time and again while only using a fraction
* of memory at any time.
* The logic here is extra complicated because extra care 
* has been put in efficiency reasons.
*/
public class PiDynVector {

/**
* minimum size of the first page of data
*/
protected static final int FIRST_PAGE_SIZE = 8;

/**
* new buffer will get this factor times old buffer length
*/
protected static final double PAGE_GROWTH_FACTOR = 1.5;

/**
* ...and at least this much more than old buffer length
*/
protected static final int PAGE_GROWTH_MINIMUM = 8;

/**
* boolean indicating to reduce size, that is, unused memory, if any.
* Default is false, reduction is only possible by setting reduceSize = true and calling setSize.
*/
protected boolean m_reduceSize = false;

/**
* size of vector
*/
protected int m_size;

/**
 * Number of allocated pages so far.
 */
protected int m_numPages;

/**
* pages[k] is the global index of the first entry of page k, the last entry is the total buffer size.
* The values are ascending so the page of an index is found by binary search.
*/
protected PiVector m_pages;

/**
* array of pages containing the real data
*/
protected int[][] m_data;

/**
* Constructor for empty vector.
*/
public PiDynVector() {
	// Leaves m_data and m_pages null; the first positive size allocates the first page.
	this(0, 0);
}

/**
* Constructor with initial size.
*/
public PiDynVector(int initialSize) {
	this(initialSize, initialSize);
}

/**
* Constructor with initial size and space to accomodate future entries.
*/
public PiDynVector(int initialSize, int initialBufferSize) {
	// The buffer must hold at least initialSize entries, so a smaller request is raised to
	// initialSize.
	if (initialSize > initialBufferSize) {
		PsDebug.warning("Buffer size too small, set to initialSize");
		initialBufferSize = initialSize;
	}
	// A zero buffer allocates nothing, and m_data and m_pages stay null.
	if (initialBufferSize > 0)
    	assureBufferSize(initialBufferSize);
	m_size = initialSize;
}


/**
* Constructor with initial PiVector copied to the new array.
*/
public PiDynVector(PiVector arr) {
	// Allocates at least arr.getSize() entries, so every index copied below lies inside the
	// buffer.
	this(arr.getSize());
	int size = arr.getSize();
	for(int i = 0; i < size; i++)
		setEntry(i, arr.m_data[i]);
}

/**
* Helper function to find the page a global index lives on.
* @param	int ind - global index of the guy we want to find.
* @return		int i - the index of the page in m_pages that it lives on.
*/
private int getPageInd(int ind) {
	int i = m_pages.indexOfValueInOrdering(ind);
	// An index equal to a page start belongs to that page; any other index is taken to lie on the
	// page before the returned position.
	return m_pages.m_data[i] == ind ? i : i - 1; 
}

/**
* Helper function to get the local index of a guy that already has a page number.
* @param	int ind - global index
* @param	int page - what page it lives on, i.e., the output of the above function on this index.
* @return		int result - the index of the guy *within the local page.
* Note: we do not check validity.  Make sure 0 <= page < m_numPages for safety.
*/
private int getIndex(int ind, int page) {
	// Example: with pages {0, 8, 20}, global index 10 on page 1 has local index 10 - 8 = 2.
	return ind - m_pages.m_data[page];
}

/**
* checks if the buffer is large enough, if not creates larger one
* otherwise reduces actual memory if that is desired by m_reduceSize
* @param int size required maximum folloing size
* (note that m_size probably is less)
*/
protected void assureBufferSize(int size) {
	if (m_data == null) {
		if (size > 0) {
			if (size < FIRST_PAGE_SIZE)
				size = FIRST_PAGE_SIZE;
			// The first page is never smaller than FIRST_PAGE_SIZE, so a request for 3 gets 8
			// entries.
			m_data = new int[1][size];
			// The page boundaries start as {0, size}: one page plus the end marker.
			m_pages = new PiVector(0, size);
			m_numPages = 1;
		}
		return;
	}
	//to enlarge, we need just one page
	if (size > m_pages.getLastEntry()) {
		// Example: a buffer of 20 grows to max(30, 28) = 30, adding a page of 10; a buffer of 8
		// grows to max(12, 16) = 16.
		int bufferSize = m_pages.getLastEntry();
		int newBufferSize = Math.max(size, Math.max(
				(int)(bufferSize * PAGE_GROWTH_FACTOR), 
				bufferSize + PAGE_GROWTH_MINIMUM));
		int newPageSize = newBufferSize - bufferSize;
		//update new page count and vector of pages
		m_numPages++;
		// One boundary per page plus the end marker. The old end value stays in place and becomes
		// the start of the new page.
		m_pages.setSize(m_numPages + 1);
		//initialize new data array and bucket it!
		int[][] newData = new int[m_numPages][];
		// Existing pages are kept as they are, so no entry is copied when the buffer grows.
		System.arraycopy(m_data, 0, newData, 0, m_numPages - 1);
		m_data = newData;
		m_data[m_numPages - 1] = new int[newPageSize];
		m_pages.m_data[m_numPages] = newBufferSize;
		return;
	}
	// to reduce, it's the underlying buffers we might want to reduce...
	//...however, we probably don't want to reallocate ALLLLL the time.
	//only do math/copying if the reduction in size is by about a whole page.
	//however, when we do reallocate, make it complete.
	if (m_reduceSize && m_numPages > 0 && size < m_pages.m_data[m_numPages - 1] - 8) {  
		// Example: with pages {0, 8, 20, 30}, size 11 is below 20 - 8, so pages 0 and 1 are kept
		// and the buffer ends at 20. Values on dropped pages are lost.
		int p = size <= 0 ? -1 : getPageInd(size - 1);
		//keep only the pages up to the one holding the last needed entry
		m_numPages = p + 1;
		m_pages.setSize(m_numPages + 1);
		int[][] newData = new int[m_numPages][];
		System.arraycopy(m_data, 0, newData, 0, m_numPages);
		m_data = newData;
		return;
	}

}

/**
* gets the status of memory size reduction
*/
public boolean reduceSize() {
	return m_reduceSize;
}
/**
* sets whether to reduce memory if size becomes smaller
*/
public void setReduceSize(boolean reduceSize) {
	m_reduceSize = reduceSize;
}

/**
 * Sets the current size of the vector.
 * Does not destroy any data in the array; we allocate extra space at each upsize call, and just
 * adjust the status of setSize.
 * If memory reduction is enabled, trailing pages are dropped when the size is reduced
 * by about a page.
 * @param size The new size of the PiDynVector
 */
public void setSize(int size) {
	// The buffer is adjusted before m_size changes. Entries beyond the old size are not cleared,
	// so growing again without reduction exposes the values stored there before.
	this.assureBufferSize(size);
	m_size = size;
}

/**
 * Returns the current size of the dynamic vector.  This (duh) is not necessarily
 * equal to the buffer size.
 *
 * @return 	size, the current size of the vector
 */
public int getSize() {
	return m_size;
}

/**
 * Retrieves a single entry of the vector
 *
 * @param ind, the integer index of the desired vector element
 * @return the element OR -1 on failure
 */
public int getEntry(int ind) {
	int p;
	// Reads are limited to the current size. -1 is returned on failure, which cannot be told apart
	// from a stored -1.
	if (ind >= 0 && ind < m_size) {
		p = getPageInd(ind);
		return m_data[p][getIndex(ind,p)];
	}
	PsDebug.warning("Index out of range");
	return -1;
}

/**
 * Sets a single entry of the vector
 * @param ind the integer index of the field which we wish to set
 * @param new value to set ind-th entry to.
 */

public void setEntry(int ind, int entry)
{
	int p;
	// Writes are limited by the buffer size, not by m_size. A value stored beyond the size stays
	// hidden until the size grows.
	if (ind >= 0 && ind < m_pages.getLastEntry())   {
		p = getPageInd(ind);
		m_data[p][getIndex(ind,p)] = entry;
	} else
		PsDebug.warning("Index out of range");
}

/**
* appends entry to this vector. Adjust size accordingly.
* @param the value to append
*/
public void appendEntry(int entry) {
	// The size grows first so that index m_size - 1 is covered by the buffer.
	setSize(m_size + 1);
	setEntry(m_size - 1, entry);
}


/**
* Converts this vector to a new PiVector.  Does a deep copy.
* @return the equivalent PiVector
*/
public PiVector toPiVector(){
	return toPiVector(new PiVector());
}

/**
* Converts this vector to the given PiVector, which is resized.  Does a deep copy.
* @return pointer to passed in PiVector.
*/
public PiVector toPiVector(PiVector piVector) { 
	int p = 0;
	piVector.setSize(m_size);
	int locInd = 0;
	for(int i = 0; i < m_size; i++) {
		// Walks the pages in order instead of searching for each index. m_pages[p + 1] exists
		// because p stays below m_numPages.
		if(i == m_pages.m_data[p+1]) {
			p++;
			locInd = 0;
		}
		piVector.m_data[i] = m_data[p][locInd];
		locInd++;
	}
	return piVector;
}

/**
* Converts array of these babies to array of PiVector
* @param PiDynVector[] in.  The data we wish to access
* @return the PiVector[] array, where out[ind] = in[ind].toPiVector() for any valid ind.
*/
public static PiVector[] toPiVector(PiDynVector[] in) {
	int num = in.length;
	PiVector[] out = new PiVector[num];
	for(int i = 0; i < num; i++)
		out[i] = in[i].toPiVector();
	return out;
}
/**
 * Realloc an array with some vectors in it, possibly already allocated, to size 'arraySize' with each vector 
 * of size 'vectorSize'.
 * Existing vectors at indices below the common size are kept and resized.
 * If data == null, this initializes a brand-new array of PiDynVector's with each of these vectors of size vectorSize.
 * @param data The data needing to be reallocated.  If null, the data array is assumed to be of size 0.
 * @param arraySize The new number of PiDynVector's to hold.
 * @param vectorSize The new default size of each of these vectors.
 * @return The data array, with size vectorSize for each PiDynVector in it.  
 */
public static PiDynVector[] realloc(PiDynVector[] data, int arraySize, int vectorSize) {
	int j, i, commonSize;
	// The same array is reused in place. A vector with null m_data is resized even when its size
	// already matches, so its buffer gets allocated.
	if(data != null && data.length == arraySize) { // no need to alloc array, just extend or reduce...
		for(j = 0; j < data.length; j++) {
			if(data[j] == null)
				data[j] = new PiDynVector(vectorSize);
			else if(data[j].m_data == null || data[j].getSize() != vectorSize)
				data[j].setSize(vectorSize);
		}
		return data;
	}
	//otherwise alloc
	PiDynVector[] newData = new PiDynVector[arraySize];
	if(data == null)
		commonSize = 0;
	else {
		commonSize = Math.min(data.length, arraySize);
		// Only references are copied, so the kept vectors are shared with the old array and
		// resizing them changes them there too.
		System.arraycopy(data, 0, newData, 0, commonSize);
	}
	for(i = 0; i < commonSize; i++) {
			if(newData[i] == null)
				newData[i] = new PiDynVector(vectorSize);
			else if(newData[i].m_data == null || newData[i].getSize() != vectorSize)
				newData[i].setSize(vectorSize);
	}
	for(i = commonSize; i < arraySize; i++)
			newData[i] = new PiDynVector(vectorSize);
	return newData;
}

/**
 * Realloc an array with some vectors in it, possibly already allocated, to size 'arraySize' with each new vector 
 * of size 0.
 * Existing vectors at indices below the common size are kept unchanged.
 * @param data The data needing to be reallocated.  If null, the data array is assumed to be of size 0.
 * @param arraySize The new number of PiDynVector's to hold.
 * @return The data array, with each missing PiDynVector created empty.  
 */
public static PiDynVector[] realloc(PiDynVector[] data, int arraySize) {
	int j, i, commonSize;
	// Only null slots are filled; existing vectors keep their size.
	if(data != null && data.length == arraySize) { // no need to alloc array, just fill missing entries
		for(j = 0; j < data.length; j++) 
			if(data[j] == null)
				data[j] = new PiDynVector(0);
		return data;
	}
	//otherwise alloc
	PiDynVector[] newData = new PiDynVector[arraySize];
	if(data == null)
		commonSize = 0;
	else {
		commonSize = Math.min(data.length, arraySize);
		System.arraycopy(data, 0, newData, 0, commonSize);
	}
	for(i = 0; i < commonSize; i++) 
			if(newData[i] == null)
				newData[i] = new PiDynVector(0);
	for(i = commonSize; i < arraySize; i++)
		newData[i] = new PiDynVector(0);
	return newData;
}

/**
* Create a String description of this vector.
*	@return String description of this instance.
*/
public String toString() {
	return toShortString();
}

/**
* String representation of this object.
* @return String short description of this object.
*/
public String toShortString() {
	StringBuffer sb = new StringBuffer();
	sb.append("(");
	for (int i = 0; i < m_size; i++) {
		// Each getEntry call does its own page search.
		sb.append(getEntry(i));
		if (i < m_size - 1)
			sb.append(", ");
	}
	sb.append(")");
	return sb.toString();
}

/**
* returns index of given element, or -1
*/
public int indexOf(int nr) {
	 // idx counts global positions across pages and stops at m_size, so spare buffer entries are
	 // never matched.
	 for(int k = 0, idx = 0; k < m_numPages; k++) {
		int len = m_data[k].length;
		for (int i = 0; idx < m_size && i < len; idx++, i++)
			if (m_data[k][i] == nr)
				return idx;
	}
	return -1;
}

}
