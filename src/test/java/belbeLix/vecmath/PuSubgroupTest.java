package belbeLix.vecmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;

import belbeLix.Statics;

public class PuSubgroupTest {
	/** The static fields of the regular map classes are put back after each test. */
	@Rule
	public final Statics m_statics = new Statics();

	/**
	 * The group of the icosahedron {3,5} has 120 elements, its faces are the 20 cosets of <r,t>,
	 * and a relator maps the coset H to itself.
	 */
	@Test
	public void cosetEnumeration() {
		PuSubgroup.setGroup(new String[] {"group name:g;", "group generators:rst;",
			"group relators:r^3,s^5,t^2,(rs)^2,(rt)^2,(st)^2;"});
		int[][] g = PuSubgroup.getSubGroupPermutation("");
		assertEquals(6, g.length);
		assertEquals(120, g[0].length);
		int[][] h = PuSubgroup.getSubGroupPermutation("r,t");
		assertEquals(20, h[0].length);
		assertEquals(PuSubgroup.getIndexOfEltInG("sRSrsTs", h, "rst", false),
			PuSubgroup.getIndexOfEltInG("sRSrsTsrsrs", h, "rst", false));
		assertEquals(0, PuSubgroup.getIndexOfEltInG("rtr", h, "rst", true));
	}

	/**
	 * An enumeration that does not close stops at MAX_COSETS cosets, also where the scans of the
	 * relators define all the cosets: {3,12} with the relator of R3.1{3,7}.
	 */
	@Test
	public void enumerationIsBounded() {
		PuSubgroup.setGroup(new String[] {"group name:g;", "group generators:rst;",
			"group relators:r^3,s^12,t^2,(rs)^2,(rt)^2,(st)^2,RsrSrSSrSSrSS;"});
		assertNull(PuSubgroup.getSubGroupPermutation(""));
	}
}
