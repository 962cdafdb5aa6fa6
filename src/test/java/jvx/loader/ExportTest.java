package jvx.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Button;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.object.OpenWindows;
import jv.loader.PgLoader;
import jv.object.PsDialog;
import jv.project.PgGeometry;
import jv.rsrc.PsJavaView;
import jv.viewer.PvDisplay;
import jv.viewer.PvViewer;

/** The export dialog of the viewer, and the viewer and dialog helpers of ExportJobsTest; needs a display (Xvfb). */
public class ExportTest {

	/** Windows the test opens are disposed after it, and the system properties restored. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();
	/** Folder of the written files, deleted after the test. */
	@Rule
	public final TemporaryFolder m_dir = new TemporaryFolder();

	static PvViewer viewer() {
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		PgGeometry geom = new PgLoader().loadGeometry("models/pyramid.off")[0];
		viewer.getDisplay().addGeometry(geom);
		viewer.getDisplay().selectGeometry(geom);
		Frame frame = new Frame();
		frame.add(((PvDisplay)viewer.getDisplay()).getCanvas());
		frame.setSize(400, 300);
		frame.setVisible(true);
		return viewer;
	}

	/** Run the action in a thread, wait for a modal dialog holding the panel class and return it, or null when none opens. */
	static PsDialog dialog(Runnable action, Class panel) throws Exception {
		new Thread(action).start();
		for (int t = 0; t < 100; t++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof PsDialog && w.isShowing() && OpenWindows.find((Container)w, panel, null) != null)
					return (PsDialog)w;
		return null;
	}

	static void ok(PsDialog dialog) {
		dialog.actionPerformed(new ActionEvent(OpenWindows.find(dialog, Button.class, "OK"), ActionEvent.ACTION_PERFORMED, "OK"));
	}

	@Test
	public void exportDialogSavesSelectedFormats() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = viewer();
		String oldFile = PsJavaView.getFullFileName(PsJavaView.FILE_GEOMETRY);
		try {
			File dir = m_dir.getRoot();
			PsDialog dialog = dialog(() -> viewer.export(75, null), PsExportInfo_IP.class);
			PsExportInfo_IP panel = OpenWindows.find(dialog, PsExportInfo_IP.class, null);
			ok(dialog(() -> panel.actionPerformed(new ActionEvent(panel.m_bConfigJVZ, ActionEvent.ACTION_PERFORMED, "")),
				PsJvzConfig_IP.class));
			panel.m_exportInfo.setDirectory(dir.getPath()+File.separator);
			panel.m_exportInfo.setBaseFileName("scene");
			ok(dialog);
			File jvx = new File(dir, "scene.jvx");
			for (int t = 0; t < 50 && !jvx.exists(); t++)
				Thread.sleep(100);
			assertTrue(jvx.exists() && new File(dir, "scene.jvd").exists());
			assertEquals(5, ((jv.geom.PgPointSet)new PgLoader().loadGeometry(jvx.getPath())[0]).getNumVertices());
		} finally {
			PsJavaView.setFullFileName(PsJavaView.FILE_GEOMETRY, oldFile);
			viewer.destroy();
		}
	}

	/** Close in the first of two previews of the JVZ settings disposes the frame of that preview. */
	@Test
	public void jvzPreviewCloseDisposesItsFrame() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = viewer();
		try {
			PsJvzConfig_IP panel = (PsJvzConfig_IP)new PsJvzConfig().getInfoPanel();
			ActionEvent preview = new ActionEvent(panel.m_bPreview, ActionEvent.ACTION_PERFORMED, "");
			panel.actionPerformed(preview);
			Frame first = panel.m_frame;
			Button close = panel.m_bClose;
			panel.actionPerformed(preview);
			for (ActionListener l : close.getActionListeners())
				l.actionPerformed(new ActionEvent(close, ActionEvent.ACTION_PERFORMED, ""));
			assertFalse(first.isDisplayable());
			assertTrue(panel.m_frame.isDisplayable());
		} finally {
			viewer.destroy();
		}
	}
}
