package belbeLix.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import belbeLix.Statics;
import belbeLix.sparser.PsRMDatabase;
import belbeLix.vecmath.PuSubgroup;

import jv.geom.PgElementSet;
import jv.geom.PuCleanMesh;
import jv.vecmath.PiVector;

public class symGroupTest {
	/** The static fields of the regular map classes are put back after each test. */
	@Rule
	public final Statics m_statics = new Statics();

	private static symGroup group(String name) {
		PiVector param = new PiVector(6);
		PsRMDatabase.getParameters(param, name);
		return new symGroup(param, "rst", name.indexOf('\'') >= 0);
	}

	/**
	 * The group of the cube has 48 elements, and every listed map of genus 0 to 3 has a group
	 * whose order gives V - E + F = 2 - 2g with V = |G|/2q, E = |G|/4, F = |G|/2p.
	 */
	@Test
	public void groupOrderFollowsEuler() {
		assertEquals(48, group("R0.2' {4,3}").getNumElements());
		assertEquals(8*(2*2+2*2), group("R1.4 {4,4}_(2,2)").getNumElements());
		assertEquals(12*(1+1+1), group("R1.9' {6,3}_(1,1)").getNumElements());
		for (int g=0; g<=3; g++) {
			String[] list = PsRMDatabase.getListSourceMap(g);
			for (int i=0; i<list.length; i++) {
				symGroup sym = group(list[i]);
				int n = sym.getNumElements(), p = sym.getParameters().m_data[2], q = sym.getParameters().m_data[3];
				assertEquals(list[i], 4*(2-2*g), 2*n/q - n + 2*n/p);
			}
		}
	}

	/**
	 * Crossing a side twice leads back to the triangle, each word names its own element, and
	 * half of the elements keep the orientation.
	 */
	@Test
	public void neighbourTableIsInvolution() {
		symGroup sym = group("R2.4{5,10}");
		String[] elt = sym.getElements();
		PiVector[] nb = sym.getNeighbor();
		int oriented = 0;
		for (int i=0; i<elt.length; i++) {
			assertEquals(i, PuSubgroup.getIndexOfEltInG(elt[i], sym.getPermutation(), "rst", true));
			for (int k=0; k<3; k++)
				assertEquals(i, nb[nb[i].m_data[k]].m_data[k]);
			if (sym.getElementOrientation()[i])
				oriented++;
		}
		assertEquals(elt.length/2, oriented);
	}

	/**
	 * The planar triangles of a map, one per element, form one disc bounded by sides NO only, and
	 * each meets its neighbours of getNeighbor across OM, MN and NO; an index listed with other p, q
	 * has no relators and no group.
	 */
	@Test
	public void planarTrianglesFormDisc() {
		assertEquals(0, group("R3.1{3,12}").getNumElements());
		String[] name = {"R1.8' {6,3}_(1,0)", "R2.1{3,8}", "R2.4{5,10}"};
		for (int k=0; k<name.length; k++) {
			PuRMaps map = new PuRMaps(name[k]);
			map.init();
			PgElementSet[] tile = map.getPatchTri2D();
			PgElementSet patch = new PgElementSet(3);
			patch.copy(tile[0]);
			for (int i=1; i<tile.length; i++)
				patch.merge(tile[i]);
			PuCleanMesh.identifyVertices(patch, 0.001);
			patch.makeNeighbour();
			PiVector[] geo = patch.getNeighbours(), nb = map.getSymmetryGroup().getNeighbor();
			int F = patch.getNumElements(), B = 0;
			for (int i=0; i<F; i++)
				for (int j=0; j<3; j++)
					if (geo[i].m_data[j] == -1) {
						assertEquals(name[k], 2, j);
						B++;
					} else
						assertEquals(name[k], nb[i].m_data[(j+2)%3], geo[i].m_data[j]);
			assertEquals(name[k], 1, patch.getNumVertices()-(3*F+B)/2+F);
		}
	}
}
