package belbeLix.vecmath;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import belbeLix.Statics;
import belbeLix.functions.symGroup;
import belbeLix.sparser.PsRMDatabase;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PuUniCoverTest {
	/** The static fields of the regular map classes are put back after each test. */
	@Rule
	public final Statics m_statics = new Statics();

	/**
	 * Two triangles of the cover with a common side cover neighbouring elements of the group.
	 */
	@Test
	public void adjacentTrianglesCoverNeighbours() {
		PiVector param = new PiVector(6);
		PsRMDatabase.getParameters(param, "R2.4{5,10}");
		symGroup sym = new symGroup(param, "rst", false);
		PgElementSet cover = sym.getUniversalCover().getTesselation(1);
		PiVector[] nb = sym.getNeighbor();
		int pairs = 0;
		for (int i=0; i<cover.getNumElements(); i++)
			for (int j=0; j<i; j++) {
				int common = 0;
				for (int k=0; k<3; k++)
					for (int l=0; l<3; l++)
						if (PdVector.dist(cover.getVertex(3*i+k), cover.getVertex(3*j+l)) < 1.e-8)
							common++;
				if (common == 2) {
					int ei = Integer.parseInt(cover.getElement(i).getName().split(",")[0]);
					int ej = Integer.parseInt(cover.getElement(j).getName().split(",")[0]);
					assertTrue(nb[ei].getIndexOf(ej) >= 0);
					pairs++;
				}
			}
		assertTrue(pairs >= cover.getNumElements());
	}
}
