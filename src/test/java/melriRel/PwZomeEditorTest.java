package melriRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import jv.object.PsObject;
import jv.vecmath.PiVector;

public class PwZomeEditorTest {

	@Test
	public void editorBuildsAndSelectsStruts() {
		PgZomeSet zome = new PgZomeSet();
		PwZomeEditor editor = new PwZomeEditor("Zome Editor");
		editor.setGeometry(zome);
		// The root is selected by setGeometry; add a short blue strut there, logged as the
		// selector does.
		editor.findSelectedVertices();
		PiVector strut = new PiVector(6);
		strut.m_data[1] = 2;
		editor.m_log.logOperationCDLV(0, 2, new int[] { 0 }, 0, editor.m_selectedVertexIndex);
		editor.addEdgeAtSelectedVertices(new PiVector[] { strut });
		assertEquals(1, zome.getNumPolygons());
		assertEquals(2, zome.getNumVertices());
		// All 60 rotations at the root make the star of the 30 blue directions.
		editor.addFullOrientedSymmetry();
		assertEquals(30, zome.getNumPolygons());
		assertEquals(31, zome.getNumVertices());
		// A strut and its opposite belong to the same zone.
		editor.selectEdges(2, 0, 0);
		assertEquals(2, editor.findSelectedEdges());
		// Stepping back undoes the symmetry, stepping forward replays it.
		editor.m_log.stepBack();
		assertEquals(1, zome.getNumPolygons());
		editor.m_log.stepForward();
		assertEquals(30, zome.getNumPolygons());
	}

	/** Add Edge: the strut whose selector polygon is tagged is added at the selected vertex. */
	@Test
	public void selectorAddsTaggedStrut() {
		PgZomeSet zome = new PgZomeSet();
		PwZomeEditor editor = new PwZomeEditor("Zome Editor");
		editor.setGeometry(zome);
		assertTrue(editor.showSelectorAtVertex());
		editor.m_zomeSelect.m_polySet.setTagPolygon(3, PsObject.IS_SELECTED);
		editor.addEdgeBySelector();
		assertEquals(1, zome.getNumPolygons());
		assertEquals(2, zome.getNumVertices());
	}

	/** Load Tree from a file that is missing keeps the structure being edited. */
	@Test
	public void loadTreeOfMissingFileKeepsStructure() {
		PgZomeSet zome = new PgZomeSet();
		PwZomeEditor editor = new PwZomeEditor("Zome Editor");
		editor.setGeometry(zome);
		assertTrue(editor.showSelectorAtVertex());
		editor.m_zomeSelect.m_polySet.setTagPolygon(3, PsObject.IS_SELECTED);
		editor.addEdgeBySelector();
		editor.m_fullTreeFileName = new File(System.getProperty("java.io.tmpdir"), "noSuchZomeDir/zomeTree.txt").getPath();
		editor.loadTree();
		assertEquals(1, zome.getNumPolygons());
		assertEquals(2, zome.getNumVertices());
	}
}
