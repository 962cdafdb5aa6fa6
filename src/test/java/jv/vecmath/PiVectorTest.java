package jv.vecmath;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PiVectorTest {

	/** Cyclic shift in both directions and by more than the size. */
	@Test
	public void shift() {
		PiVector v = new PiVector(new int[] {1, 2, 3, 4, 5});
		v.shift(1);
		assertArrayEquals(new int[] {5, 1, 2, 3, 4}, v.m_data);
		v.shift(-6);
		assertArrayEquals(new int[] {1, 2, 3, 4, 5}, v.m_data);
	}

	/** Sorting, removal of duplicates and binary search in the ordered vector. */
	@Test
	public void sortAndSearch() {
		PiVector v = new PiVector(new int[] {4, 1, 4, 9, 1, 7, 3, 3, 8, 2, 6, 0});
		v.sort();
		v.removeSuccessiveDuplicates();
		assertArrayEquals(new int[] {0, 1, 2, 3, 4, 6, 7, 8, 9}, v.m_data);
		assertEquals(5, v.indexOfValueInOrdering(5));
		assertEquals(-1, v.indexOfValueInOrdering(-1));
		assertEquals(8, v.indexOfValueInOrdering(10));
	}

	/** Reallocation keeps existing vectors and resizes them. */
	@Test
	public void reallocArray() {
		PiVector[] arr = PiVector.realloc(null, 2, 3);
		arr[0].set(1, 2, 3);
		PiVector[] arr2 = PiVector.realloc(arr, 3, 2);
		assertEquals(3, arr2.length);
		assertArrayEquals(new int[] {1, 2}, arr2[0].m_data);
		assertEquals(2, arr2[2].getSize());
	}
}
