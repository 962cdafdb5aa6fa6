package syvaNo.atlasConstruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import org.junit.Test;

import jv.geom.PgPolygonSet;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

public class PjAtlasConstructionTest {

	/**
	 * PaSimplification after PaAtlasConstruction: Pre-calculation, Init Random Seeds and Whole
	 * Process assign every point of the cube to one of the proxies, the atlas saves them, the
	 * simplification loads the same cube through its loader panel and Simplify reads the saved
	 * file and shows the simplified polygon set.
	 */
	@Test
	public void simplifyReadsSavedProxies() {
		PjAtlasConstruction a = new PjAtlasConstruction();
		a.setDisplay(new PvDisplay());
		a.loadInitialGeometry("models/cube.obj");
		a.preComputation();
		a.randomSeeds();
		a.wholeProcess();
		for (int i=0; i<a.m_geom.getNumVertices(); i++)
			assertTrue(a.m_proxies.contains(a.m_proxyAssignments[i]));
		a.storeProxiesOnDisk();
		try {
			PjSimplification s = new PjSimplification();
			s.setDisplay(new PvDisplay());
			TextField t = textField(s.m_import.getInfoPanel());
			t.setText("models/cube.obj");
			for (ActionListener l : t.getActionListeners())
				l.actionPerformed(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, ""));
			assertEquals(216, s.m_geom.getNumVertices());
			s.simplify();
			PgPolygonSet simp = null;
			for (PgGeometryIf g : s.getDisplay().getGeometries())
				if ("Simplification".equals(g.getName()))
					simp = (PgPolygonSet) g;
			assertTrue(simp.getNumVertices() > 0);
		} finally {
			new File("C:\\Users\\Public\\ProxyAssignment.pa").delete();
		}
	}

	private static TextField textField(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof TextField)
				return (TextField) k;
			if (k instanceof Container && textField((Container) k) != null)
				return textField((Container) k);
		}
		return null;
	}
}
