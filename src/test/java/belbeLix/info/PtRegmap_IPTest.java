package belbeLix.info;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;

public class PtRegmap_IPTest {

	/**
	 * Tab map of PaRegsmoother at genus 2: no target map of the listed maps is known, so View
	 * is off and the map shows as unknown; at genus 1 it is off as well, as there are no targets.
	 */
	@Test
	public void viewOffWithoutKnownTarget() {
		PtRegmap rm = new PtRegmap();
		rm.setGeometries(new PgElementSet(3), new PgElementSet(3), new PgElementSet(3), new PgElementSet(3), new PgPolygonSet(3));
		PtRegmap_IP ip = (PtRegmap_IP)rm.getInfoPanel();
		rm.m_genus.setValue(2);
		assertTrue(rm.m_sourceMap.length > 0);
		assertFalse(ip.m_bView.isEnabled());
		ip.makeInputActive(false);
		assertFalse(ip.m_bView.isEnabled());
		rm.m_genus.setValue(1);
		assertFalse(ip.m_bView.isEnabled());
	}
}
