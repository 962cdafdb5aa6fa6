package jvx.loader;

import static org.junit.Assert.assertArrayEquals;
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;

import jv.object.OpenWindows;
import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.project.PgGeometry;
import jv.rsrc.PsJavaView;
import jv.vecmath.PdMatrix;
import jv.viewer.PvControlMenu;
import jv.viewer.PvViewer;

/** Export jobs of File > Save Geometry as JVX, Save... and batch mode; they need a display (Xvfb). */
public class ExportJobsTest {

	/** Windows the test opens are disposed after it, and the system properties restored. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	/** Little endian reader positioned behind the name of the first U3D block of the given type at or after from. */
	static ByteBuffer u3dBlock(byte[] data, int from, int type) {
		ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = from; i+4 <= data.length; i++) {
			if (b.getInt(i) != type)
				continue;
			// block type, data size and meta data size, then the name as length and bytes
			b.position(i+12);
			b.position(i+14+b.getShort());
			return b;
		}
		throw new AssertionError("no U3D block " + Integer.toHexString(type));
	}

	/** Face and position count of the first U3D mesh declaration at or after from. */
	static int[] u3dMesh(byte[] data, int from) {
		ByteBuffer b = u3dBlock(data, from, 0xFFFFFF31);
		b.getInt();	// chain index
		b.getInt();	// mesh attributes
		return new int[] {b.getInt(), b.getInt()};
	}

	/** Transform of the camera node of a U3D file, row by row. */
	static float[] u3dCamera(byte[] data) {
		ByteBuffer b = u3dBlock(data, 0, 0xFFFFFF24);
		assertEquals(1, b.getInt());	// one parent, with an empty name
		b.position(b.position()+2+b.getShort());
		float[] m = new float[16];
		for (int i = 0; i < 16; i++)
			m[i] = b.getFloat();
		return m;
	}

	/** Batch mode writes the cube as PDF, POV and U3D, the scene formats with the display's camera, and ends the program. */
	@Test
	public void batchModeExportsPdfPovAndU3d() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = Files.createTempDirectory("batch").toFile();
		for (String ext : new String[] {"pdf", "pov", "u3d"}) {
			File out = new File(dir, "cube." + ext);
			out.deleteOnExit();
			Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "javaview",
					"mode=batch", "model=models/cube.jvx", "exportModel=" + out.getPath()).inheritIO().start();
			boolean bEnded = p.waitFor(60, TimeUnit.SECONDS);
			p.destroyForcibly();
			assertTrue(ext, bEnded);
		}
		dir.deleteOnExit();
		// The six squares of the cube are written as 12 triangles on its 8 vertices.
		byte[] pdf = Files.readAllBytes(new File(dir, "cube.pdf").toPath());
		String text = new String(pdf, "ISO-8859-1");
		assertTrue(text.startsWith("%PDF") && text.trim().endsWith("%%EOF"));
		int stream = text.indexOf("stream", text.indexOf("/Subtype /U3D"));
		assertTrue(stream > 0 && text.startsWith("U3D", stream+8));
		assertArrayEquals(new int[] {12, 8}, u3dMesh(pdf, stream));

		String pov = new String(Files.readAllBytes(new File(dir, "cube.pov").toPath()));
		assertTrue(Pattern.compile("vertex_vectors \\{\\s*8,").matcher(pov).find());
		assertTrue(Pattern.compile("face_indices \\{\\s*// faces of Cube\\s*12,").matcher(pov).find());
		// The camera looks at the center of the fitted cube; POV-Ray's y axis points the other way.
		assertTrue(pov.contains("look_at<0.5,-0.5,0.5>"));

		byte[] u3d = Files.readAllBytes(new File(dir, "cube.u3d").toPath());
		assertArrayEquals(new int[] {12, 8}, u3dMesh(u3d, 0));
	}

	/** Save... as U3D takes the camera of the viewer. */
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
			File file = new File(dir, "scene.u3d");
			file.deleteOnExit();
			byte[] u3d = Files.readAllBytes(file.toPath());
			// The pyramid's four triangles and square base give 6 triangles on its 5 vertices.
			assertArrayEquals(new int[] {6, 5}, u3dMesh(u3d, 0));
			PdMatrix cam = viewer.getDisplay().getCamera(0).getTransMatrix(4);
			float[] m = u3dCamera(u3d);
			for (int i = 0; i < 16; i++)
				assertEquals(cam.m_data[i/4][i%4], m[i], 1.e-6);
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
