package jvx.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

import jv.object.OpenWindows;
import jv.loader.PgLoader;
import jv.object.PsDialog;
import jv.project.PgGeometry;
import jv.viewer.PvDisplay;
import jv.viewer.PvViewer;

/** File > Export of the current geometry as POV-Ray, U3D and PDF, and the export dialog; needs a display (Xvfb). */
public class ExportTest {

	/** Windows the test opens are disposed after it, and the system properties restored. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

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
				if (w instanceof PsDialog && w.isShowing() && find((Container)w, panel, null) != null)
					return (PsDialog)w;
		return null;
	}

	static void ok(PsDialog dialog) {
		dialog.actionPerformed(new ActionEvent(find(dialog, Button.class, "OK"), ActionEvent.ACTION_PERFORMED, "OK"));
	}

	/** Find a component of the given class, or with the given label if it is a button. */
	static Component find(Container c, Class cl, String label) {
		for (Component x : c.getComponents()) {
			if (cl.isInstance(x) && (label == null || label.equals(((Button)x).getLabel())))
				return x;
			Component f = x instanceof Container ? find((Container)x, cl, label) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	@Test
	public void exportsPovAndU3d() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = viewer();
		File pov = File.createTempFile("pyramid", ".pov"), u3d = File.createTempFile("pyramid", ".u3d");
		pov.deleteOnExit();
		u3d.deleteOnExit();
		assertTrue(viewer.export(54, pov.getPath()));
		String scene = new String(Files.readAllBytes(pov.toPath()));
		assertTrue(scene.contains("camera {") && scene.contains("mesh2"));
		assertTrue(viewer.export(57, u3d.getPath()));
		assertTrue(new String(Files.readAllBytes(u3d.toPath()), "ISO-8859-1").startsWith("U3D"));
		viewer.destroy();
	}

	@Test
	public void exportsPdfAfterConfigDialog() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = viewer();
		File pdf = File.createTempFile("pyramid", ".pdf");
		pdf.deleteOnExit();
		PsDialog dialog = dialog(() -> viewer.export(71, pdf.getPath()), PsPdfConfig_IP.class);
		assertNotNull(find(dialog, PsPreviewCanvas.class, null));
		ok(dialog);
		for (int t = 0; t < 50 && !new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").endsWith("%%EOF"); t++)
			Thread.sleep(100);
		String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
		assertTrue(text.startsWith("%PDF") && text.contains("/Subtype /U3D"));
		// Each cross reference entry points at its object behind the embedded U3D stream.
		int xref = Integer.parseInt(text.substring(text.lastIndexOf("startxref")+11).trim().split("\\s")[0]);
		String[] line = text.substring(xref).split("\r\n");
		for (int i = 1; i < Integer.parseInt(line[1].split(" ")[1]); i++)
			assertTrue(text.startsWith(i+" 0 obj", Integer.parseInt(line[2+i].substring(0, 10))));
		viewer.destroy();
	}

	@Test
	public void exportDialogSavesSelectedFormats() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = viewer();
		File dir = Files.createTempDirectory("export").toFile();
		PsDialog dialog = dialog(() -> viewer.export(75, null), PsExportInfo_IP.class);
		PsExportInfo_IP panel = (PsExportInfo_IP)find(dialog, PsExportInfo_IP.class, null);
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
		viewer.destroy();
	}
}
