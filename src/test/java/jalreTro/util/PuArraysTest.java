/*
 * Checks PuArrays on small fixed arrays: cutting outliers, rescaling to [0,1] plainly and
 * inverted, normalizing rows, and sorted unique ints.
 */
package jalreTro.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PuArraysTest {

	/** Outliers above the fraction are cut, values then span [0,1], inverted on request; unique values come sorted. */
	@Test
	public void normalizesCutsAndMerges() {
		double[] values = {2., 4., 6., 8., 100.};
		PuArrays.adjustOutliers(values, 0., 0.75);
		assertArrayEquals(new double[] {2., 4., 6., 8., 8.}, values, 0.);
		PuArrays.normalize(values, false);
		assertArrayEquals(new double[] {0., 1./3., 2./3., 1., 1.}, values, 1e-12);
		PuArrays.normalize(values, true);
		assertArrayEquals(new double[] {1., 2./3., 1./3., 0., 0.}, values, 1e-12);
		double[][] rows = {{1., 3.}, {5.}};
		// Normalization spans all rows together: the minimum is 1 and the maximum is 5, so 3 maps
		// to (3-1)/4 = 0.5.
		PuArrays.normalize(rows, false);
		assertArrayEquals(new double[] {0., 0.5}, rows[0], 1e-12);
		assertArrayEquals(new int[] {1, 3, 7}, PuArrays.uniqueValuesOf(new int[] {7, 1, 3, 1, 7}));
	}
}
