package jv.vecmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PuMathTest {

	/** The heapsort check of main() prints the sorted values in ascending order. */
	@Test
	public void mainPrintsHeapsortCheckAscending() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			PuMath.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String indx = buf.toString().split("indx: ")[1].split("##")[0];
		String[] val = indx.split(", ");
		assertEquals(11, val.length);
		for (int i=1; i<val.length; i++)
			assertTrue(indx, Double.parseDouble(val[i-1]) <= Double.parseDouble(val[i]));
	}

	/** The int heapsort orders indices with duplicates and a single entry. */
	@Test
	public void heapsortOfIntsWithDuplicates() {
		int[] a = {3, 1, 3, 0, 2};
		int[] ind = new int[5];
		PuMath.heapsort(5, a, ind);
		for (int i=1; i<5; i++)
			assertTrue(a[ind[i-1]] <= a[ind[i]]);
		int[] one = new int[1];
		PuMath.heapsort(1, new int[] {7}, one);
		assertEquals(0, one[0]);
	}
}
