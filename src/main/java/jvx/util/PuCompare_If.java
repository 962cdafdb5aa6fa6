package jvx.util;

/**
 * Comparator used by sorted containers like PuAVLTree to order their objects.
 *
 * @see PuAVLTree
 * @see PuComparePdVectorsLexi
 * @see PuCompareStringsLexi
 */
public interface PuCompare_If {
	/**
	 * Compare two objects.
	 * @return	negative if obj1 is less than obj2, zero if both are equal, positive otherwise.
	 */
	public int compare(Object obj1, Object obj2);
}
