package dev6.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.object.DevArchive;
import jv.object.OpenWindows;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvViewer;

/**
 * With the dev archives, the Develop entries in the Method menu of the program started on the shipped
 * torus, models/torus_field.jvx, run the entries of dev and dev6 on it; needs a display (run under Xvfb).
 */
public class PgElementSet_MenuTest {

	/** Disposes the program's frame and the dialogs the entries open and restores the configuration. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	private PvViewer m_viewer;
	private PgElementSet m_torus;

	/** With the dev archives, start the program on the torus with its two fields. */
	@Before
	public void showTorus() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DevArchive.enable();
		// the main class javaview lies in the unnamed package
		Class.forName("javaview").getMethod("main", String[].class)
			.invoke(null, (Object)new String[] {"model=models/torus_field.jvx", "embedded=true"});
		// the program loads the model and fills its menus in its start thread
		OpenWindows.awaitStarts();
		m_viewer = (PvViewer)PsConfig.getViewer();
		m_torus = (PgElementSet)m_viewer.getDisplay().getSelectedGeometry();
	}

	/** Give the configuration back its archives. */
	@After
	public void restoreArchives() throws Exception {
		if (!GraphicsEnvironment.isHeadless())
			DevArchive.restore();
	}

	/** Press the button of the given label in the visible dialogs. */
	private static void press(String label) {
		for (Window w : Window.getWindows())
			if (w.isVisible() && w instanceof PsDialog)
				OpenWindows.press(w, label);
	}

	/** Normalize Vector Field of dev scales each vector of the selected field, the rotation about the z-axis, to length 1. */
	@Test
	public void normalizeVectorFieldOfDevGivesUnitVectors() {
		PgVectorField field = m_torus.getSelectedVectorField();
		assertEquals("Rotation", field.getName());
		OpenWindows.choose("Develop", "Normalize Vector Field");
		assertEquals(m_torus.getNumElements(), field.getNumVectors());
		for (int f=0; f<field.getNumVectors(); f++)
			assertEquals(1., field.getVector(f).length(), 1.e-12);
	}

	/**
	 * Hodge-Type Decompositions of dev6 opens its workshop on the torus; Decompose adds the three parts
	 * of the selected field after the two fields of the model, and they sum to it on every element.
	 */
	@Test
	public void hodgeDecompositionOfDev6SplitsTheSelectedField() {
		PgVectorField field = m_torus.getSelectedVectorField();
		assertEquals(dev6.vector.PwHMF.class, OpenWindows.choose("Develop", "Hodge-Type Decompositions...").getClass());
		press("Decompose");
		assertEquals(5, m_torus.getNumVectorFields());
		PdVector sum = new PdVector(3);
		for (int f=0; f<m_torus.getNumElements(); f++) {
			sum.copy(field.getVector(f));
			for (int k=2; k<5; k++)
				sum.sub(m_torus.getVectorField(k).getVector(f));
			assertEquals(0., sum.length(), 1.e-9);
		}
	}

	/**
	 * Tetrahedralize (Tetgen) of dev6 opens its workshop on the torus; its button shows in its place
	 * tetrahedra that fill the volume the torus encloses (needs Debian's tetgen).
	 */
	@Test
	public void tetrahedralizeOfDev6FillsTheTorus() {
		assumeTrue(new File("/usr/bin/tetgen").exists());
		// the enclosed volume, by the divergence theorem from the triangles of the torus
		double enclosed = 0.;
		for (int f=0; f<m_torus.getNumElements(); f++) {
			PiVector e = m_torus.getElement(f);
			enclosed += m_torus.getVertex(e.m_data[0]).dot(PdVector.crossNew(m_torus.getVertex(e.m_data[1]), m_torus.getVertex(e.m_data[2])))/6.;
		}
		assertEquals(dev6.thirdParty.tetgen.PwTetgen.class, OpenWindows.choose("Develop", "Tetrahedralize (Tetgen)...").getClass());
		press("tetrahedralize");
		PgTetraSet tets = (PgTetraSet)m_viewer.getDisplay().getSelectedGeometry();
		double vol = 0.;
		for (int t=0; t<tets.getNumTetras(); t++) {
			PiVector tet = tets.getTetras()[t];
			PdVector a = PdVector.subNew(tets.getVertex(tet.m_data[1]), tets.getVertex(tet.m_data[0]));
			PdVector b = PdVector.subNew(tets.getVertex(tet.m_data[2]), tets.getVertex(tet.m_data[0]));
			PdVector c = PdVector.subNew(tets.getVertex(tet.m_data[3]), tets.getVertex(tet.m_data[0]));
			vol += Math.abs(PdVector.crossNew(a, b).dot(c))/6.;
		}
		assertEquals(Math.abs(enclosed), vol, 1.e-9*Math.abs(enclosed));
	}
}
