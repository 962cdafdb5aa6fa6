package jvx.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.project.PgGeometry;
import jv.rsrc.PsJavaView;
import jv.viewer.PvControlMenu;
import jv.viewer.PvViewer;

/** Export jobs of File > Save Geometry as JVX, Save... and batch mode; they need a display (Xvfb). */
public class ExportJobsTest {

	@Test
	public void mgsExportReadsBackAsCube() throws Exception {
		File mgs = File.createTempFile("cube", ".mgs");
		mgs.deleteOnExit();
		assertTrue(new PgLoader().saveGeometry(new PgLoader().loadGeometry("models/cube.jvx"), mgs.getPath()));
		PgElementSet back = (PgElementSet)new PgLoader().loadGeometry(mgs.getPath())[0];
		assertEquals(8, back.getNumVertices());
		assertEquals(6, back.getNumElements());
	}

	/** Batch mode hands the display options to the POV and U3D exporters and ends the program. */
	@Test
	public void batchModeExportsPovAndU3d() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		for (String ext : new String[] {"pov", "u3d"}) {
			File out = File.createTempFile("cube", "." + ext);
			out.deleteOnExit();
			Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "javaview",
					"mode=batch", "model=models/cube.jvx", "exportModel=" + out.getPath()).inheritIO().start();
			boolean bEnded = p.waitFor(60, TimeUnit.SECONDS);
			p.destroyForcibly();
			assertTrue(ext, bEnded && out.length() > 0);
		}
	}

	/** Save... as U3D takes the display options of the viewer. */
	@Test
	public void saveDialogWritesU3d() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = ExportTest.viewer();
		File dir = Files.createTempDirectory("save").toFile();
		PsExportInfo info = new PsExportInfo();
		info.setViewer(viewer);
		int[] oldFiles = info.getExportedFiles();
		String oldDir = info.getDirectory(), oldName = info.getBaseFileName(), oldFile = PsJavaView.getFullFileName(7);
		try {
			info.setExportedFiles(new int[] {PsExportInfo.FILE_FORMAT_U3D});
			info.setDirectory(dir.getPath()+File.separator);
			info.setBaseFileName("scene");
			info.ok();
			assertTrue(new File(dir, "scene.u3d").length() > 0);
		} finally {
			info.setExportedFiles(oldFiles);
			info.setDirectory(oldDir);
			info.setBaseFileName(oldName);
			PsJavaView.setFullFileName(7, oldFile);
			viewer.destroy();
		}
	}

	/** File > Save Geometry as JVX writes the geometry to the file chosen in the file dialog. */
	@Test
	public void saveGeometryAsJvxMenuWritesJvx() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = ExportTest.viewer();
		String oldFile = PsJavaView.getFullFileName(7);
		File jvx = File.createTempFile("pyramid", ".jvx");
		jvx.delete();
		jvx.deleteOnExit();
		PvControlMenu menuBar = viewer.newMenuBar(new Frame());
		MenuItem item = null;
		for (int i = 0; i < menuBar.getMenu(0).getItemCount(); i++)
			if (menuBar.getMenu(0).getItem(i).getLabel().startsWith("Save Geometry as JVX"))
				item = menuBar.getMenu(0).getItem(i);
		ActionEvent event = new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "");
		Thread action = new Thread(() -> menuBar.actionPerformed(event));
		action.start();
		FileDialog fd = null;
		for (int t = 0; t < 100 && fd == null; t++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof FileDialog && w.isShowing())
					fd = (FileDialog)w;
		fd.setDirectory(jvx.getParent()+File.separator);
		fd.setFile(jvx.getName());
		fd.setVisible(false);
		action.join(10000);
		PsJavaView.setFullFileName(7, oldFile);
		PgGeometry[] back = new PgLoader().loadGeometry(jvx.getPath());
		assertEquals(5, ((PgElementSet)back[0]).getNumElements());
		viewer.destroy();
	}
}
