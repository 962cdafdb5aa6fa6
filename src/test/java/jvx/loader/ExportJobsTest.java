package jvx.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.object.OpenWindows;
import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.loader.PgLoader;
import jv.object.PsDialog;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.rsrc.PsJavaView;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.viewer.PvControlMenu;
import jv.viewer.PvDisplay;
import jv.viewer.PvLight;
import jv.viewer.PvViewer;
import vgp.curve.closedpoly.PjClosedPoly;

/** Export jobs of the File menu's save entries, Save... and batch mode; they need a display (Xvfb). */
public class ExportJobsTest {

	/** Windows the test opens are disposed after it, and the system properties restored. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();
	/** Folder of the written files, deleted after the test. */
	@Rule
	public final TemporaryFolder m_dir = new TemporaryFolder();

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

	/** Batch mode writes the cube as PDF, POV and U3D and ends the program. */
	@Test
	public void batchModeExportsPdfPovAndU3d() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = m_dir.getRoot();
		for (String ext : new String[] {"pdf", "pov", "u3d"}) {
			// The program's output goes to a file, not into the output of the test runner.
			Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "javaview",
					"mode=batch", "model=models/cube.jvx", "exportModel=" + new File(dir, "cube." + ext).getPath())
					.redirectErrorStream(true).redirectOutput(new File(dir, ext + ".log")).start();
			boolean bEnded = p.waitFor(60, TimeUnit.SECONDS);
			p.destroyForcibly();
			assertTrue(ext, bEnded);
		}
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

		byte[] u3d = Files.readAllBytes(new File(dir, "cube.u3d").toPath());
		assertArrayEquals(new int[] {12, 8}, u3dMesh(u3d, 0));
	}

	/** Save... as U3D takes the camera of the viewer. */
	@Test
	public void saveDialogWritesU3d() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = ExportTest.viewer();
		File dir = m_dir.getRoot();
		PsExportInfo info = new PsExportInfo();
		info.setViewer(viewer);
		int[] oldFiles = info.getExportedFiles();
		String oldDir = info.getDirectory(), oldName = info.getBaseFileName(), oldFile = PsJavaView.getFullFileName(PsJavaView.FILE_GEOMETRY);
		try {
			info.setExportedFiles(new int[] {PsExportInfo.FILE_FORMAT_U3D});
			info.setDirectory(dir.getPath()+File.separator);
			info.setBaseFileName("scene");
			info.ok();
			byte[] u3d = Files.readAllBytes(new File(dir, "scene.u3d").toPath());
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
			PsJavaView.setFullFileName(PsJavaView.FILE_GEOMETRY, oldFile);
			viewer.destroy();
		}
	}

	/** Export as POV draws each edge of the closed polygon of the Isometric Polygons project, and of the polygon opened. */
	@Test
	public void povOfPolygonDrawsItsEdges() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = ExportTest.viewer();
		try {
			PjClosedPoly prj = new PjClosedPoly();
			viewer.addProject(prj);
			viewer.selectProject(prj);
			prj.start();
			PgPolygon poly = (PgPolygon)prj.getGeometry();
			int n = poly.getNumVertices();
			File file = new File(m_dir.getRoot(), "poly.pov");
			for (boolean bClosed : new boolean[] {true, false}) {
				poly.setClosed(bClosed);
				assertTrue(viewer.export(54, file.getPath()));
				Matcher edge = Pattern.compile("cylinder \\{\\s*vertices_Curve\\[(\\d+)\\]\\s*vertices_Curve\\[(\\d+)\\]")
					.matcher(new String(Files.readAllBytes(file.toPath())));
				int k = 0;
				for (; edge.find(); k++)
					assertEquals(k + " " + (k+1)%n, edge.group(1) + " " + edge.group(2));
				assertEquals(bClosed ? n : n-1, k);
			}
		} finally {
			viewer.destroy();
		}
	}

	/** Save... as GIF with one image per vector field writes the plain image of the pyramid, which has no vector field. */
	@Test
	public void saveDialogWritesImageWithoutVectorFields() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = ExportTest.viewer();
		File dir = m_dir.getRoot();
		PsExportInfo info = new PsExportInfo();
		info.setViewer(viewer);
		int[] oldFiles = info.getExportedFiles();
		String oldDir = info.getDirectory(), oldName = info.getBaseFileName(), oldSuffix = info.getImageSuffix();
		try {
			info.m_bSaveEachVectorfield = true;
			info.setExportedFiles(new int[] {PsExportInfo.FILE_FORMAT_GIF});
			info.setDirectory(dir.getPath()+File.separator);
			info.setBaseFileName("scene");
			info.setImageSuffix(null);
			info.ok();
			File gif = new File(dir, "scene.gif");
			for (int t = 0; t < 50 && !gif.exists(); t++)
				Thread.sleep(100);
			assertTrue(gif.exists());
		} finally {
			info.setExportedFiles(oldFiles);
			info.setDirectory(oldDir);
			info.setBaseFileName(oldName);
			info.setImageSuffix(oldSuffix);
			viewer.destroy();
		}
	}

	/** Fire the File menu entry whose label starts with the given text and answer its file dialog with the given file; return the running action. */
	static Thread fromFileMenu(PvControlMenu menuBar, String label, File file) throws Exception {
		Menu menu = menuBar.getMenu(0);
		MenuItem item = null;
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i).getLabel().startsWith(label))
				item = menu.getItem(i);
		ActionEvent event = new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "");
		Thread action = new Thread(() -> menuBar.actionPerformed(event));
		action.start();
		FileDialog fd = null;
		for (int t = 0; t < 100 && fd == null; t++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof FileDialog && w.isShowing())
					fd = (FileDialog)w;
		fd.setDirectory(file.getParent()+File.separator);
		fd.setFile(file.getName());
		fd.setVisible(false);
		return action;
	}

	/** Rotate the view of the viewer's display by a drag of the mouse along a bent path, which also rolls the view. */
	static void drag(PvViewer viewer) {
		Component c = ((PvDisplay)viewer.getDisplay()).getCanvas();
		int[][] path = {{100, 100}, {140, 170}, {200, 120}};
		for (int i = 0; i < path.length; i++)
			c.dispatchEvent(new MouseEvent(c, i == 0 ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_DRAGGED, 0L,
				InputEvent.BUTTON1_DOWN_MASK, path[i][0], path[i][1], 1, false, MouseEvent.BUTTON1));
	}

	/** Coordinates of a vector in POV-Ray, whose y axis points the other way. */
	static double[] pov(PdVector v) {
		return new double[] {v.m_data[0], -v.m_data[1], v.m_data[2]};
	}

	/** Coordinates of the first POV vector behind the first occurrence of the given key. */
	static double[] povVector(String pov, String key) {
		Matcher m = Pattern.compile(Pattern.quote(key)+"[^<]*<([^>]*)>").matcher(pov);
		assertTrue(key, m.find());
		String[] c = m.group(1).split(",");
		return new double[] {Double.parseDouble(c[0]), Double.parseDouble(c[1]), Double.parseDouble(c[2])};
	}

	/**
	 * Camera and light of the POV scene as the display holds them: the eye of the display's camera stands at
	 * interest+(position-interest)/fov, the scene keeps 0.7 of its distance and opens by 2*atan(0.9*fov). The
	 * display's one light, given in camera coordinates, stands at the camera and shines onto its interest.
	 */
	static void assertPovCameraAndLight(String pov, PvDisplayIf disp) {
		PvCameraIf cam = disp.getCamera();
		double fov = cam.getFieldOfView();
		assertTrue(pov.contains("angle 360/pi*atan(" + 0.9*fov + ")"));
		PdVector location = PdVector.blendNew(1.-0.7/fov, cam.getInterest(), 0.7/fov, cam.getPosition());
		assertArrayEquals(pov(location), povVector(pov, "location"), 1.e-12);
		assertArrayEquals(pov(cam.getInterest()), povVector(pov, "look_at"), 0.);
		assertEquals(1, disp.getLights().length);
		assertEquals(1, pov.split("light_source", -1).length-1);
		PvLight light = (PvLight)disp.getLights()[0];
		Color c = light.getColor();
		double f = light.getIntensity();
		String lightPov = pov.substring(pov.indexOf("light_source"));
		assertArrayEquals(pov(cam.getPosition()), povVector(lightPov, "light_source"), 0.);
		assertTrue(lightPov.contains("color rgb <" + c.getRed()*f/255. + "," + c.getGreen()*f/255. + "," + c.getBlue()*f/255. + ">"));
		assertArrayEquals(pov(cam.getInterest()), povVector(lightPov, "point_at"), 0.);
	}

	/**
	 * The save entries of the File menu write the pyramid and its display, with the view rotated by the mouse, to the
	 * files chosen in their file dialogs, the PDF after its page dialog with a preview.
	 */
	@Test
	public void fileMenuSaveEntriesWriteTheirFiles() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = ExportTest.viewer();
		String oldFile = PsJavaView.getFullFileName(PsJavaView.FILE_GEOMETRY);
		try {
			File dir = m_dir.getRoot();
			PvControlMenu menuBar = viewer.newMenuBar(new Frame());
			drag(viewer);
			PvCameraIf cam = viewer.getDisplay().getCamera();
			String[][] entry = {{"Save Geometry as JVX", "scene.jvx"}, {"Save Geometry as POV", "scene.pov"},
				{"Save Geometry as PLY", "scene.ply"}, {"Save Geometry as PDF", "scene.pdf"},
				{"Save Geometry as HTML", "page.html"}};
			for (String[] e : entry) {
				Thread action = fromFileMenu(menuBar, e[0], new File(dir, e[1]));
				if (e[1].endsWith("pdf")) {
					PsDialog config = ExportTest.dialog(() -> {}, PsPdfConfig_IP.class);
					assertNotNull(OpenWindows.find(config, PsPreviewCanvas.class, null));
					ExportTest.ok(config);
				}
				action.join(10000);
			}
			assertEquals(5, ((PgElementSet)new PgLoader().loadGeometry(new File(dir, "scene.jvx").getPath())[0]).getNumElements());
			String pov = new String(Files.readAllBytes(new File(dir, "scene.pov").toPath()));
			assertTrue(Pattern.compile("vertex_vectors \\{\\s*5,").matcher(pov).find());
			assertPovCameraAndLight(pov, viewer.getDisplay());
			String ply = new String(Files.readAllBytes(new File(dir, "scene.ply").toPath()));
			assertTrue(ply.contains("element vertex 5\n") && ply.contains("element face 5\n"));

			File pdfFile = new File(dir, "scene.pdf");
			for (int t = 0; t < 50 && !new String(Files.readAllBytes(pdfFile.toPath()), "ISO-8859-1").endsWith("%%EOF"); t++)
				Thread.sleep(100);
			String pdf = new String(Files.readAllBytes(pdfFile.toPath()), "ISO-8859-1");
			assertTrue(pdf.startsWith("%PDF") && pdf.contains("/Subtype /U3D"));
			// The view opens by twice the angle 2*atan(fov/2) of the display's field of view, and its camera's
			// second row is the display's up vector.
			Matcher fov = Pattern.compile("/FOV (\\S+)").matcher(pdf);
			assertTrue(fov.find());
			assertEquals(4.*Math.toDegrees(Math.atan(cam.getFieldOfView()/2.)), Double.parseDouble(fov.group(1)), 1.e-9);
			Matcher c2w = Pattern.compile("/C2W\\[([^\\]]*)\\]").matcher(pdf);
			assertTrue(c2w.find());
			String[] row = c2w.group(1).split(" ");
			for (int i = 0; i < 3; i++)
				assertEquals(cam.getUpVector().m_data[i], Double.parseDouble(row[3+i]), 1.e-6);
			// Each cross reference entry points at its object behind the embedded U3D stream.
			int xref = Integer.parseInt(pdf.substring(pdf.lastIndexOf("startxref")+11).trim().split("\\s")[0]);
			String[] line = pdf.substring(xref).split("\r\n");
			for (int i = 1; i < Integer.parseInt(line[1].split(" ")[1]); i++)
				assertTrue(pdf.startsWith(i+" 0 obj", Integer.parseInt(line[2+i].substring(0, 10))));

			String html = new String(Files.readAllBytes(new File(dir, "page.html").toPath()));
			assertTrue(html.contains("value=\"page.jvx\"") && html.contains("value=\"page.jvd\""));
			assertEquals(5, ((PgElementSet)new PgLoader().loadGeometry(new File(dir, "page.jvx").getPath())[0]).getNumElements());
		} finally {
			PsJavaView.setFullFileName(PsJavaView.FILE_GEOMETRY, oldFile);
			viewer.destroy();
		}
	}

	/**
	 * Save Display as JVD after a rotation of the view by the mouse and a switch to a parallel camera, and Open... of
	 * the file in another viewer: it shows the same view, up vector and projection, and the file keeps the light.
	 */
	@Test
	public void displaySavedAsJvdReloadsItsCamera() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = ExportTest.viewer(), other = ExportTest.viewer();
		String oldFile = PsJavaView.getFullFileName(PsJavaView.FILE_GEOMETRY);
		try {
			File jvd = new File(m_dir.getRoot(), "scene.jvd");
			drag(viewer);
			PvCameraIf cam = viewer.getDisplay().getCamera();
			cam.setProjectionMode(1);
			fromFileMenu(viewer.newMenuBar(new Frame()), "Save Display as JVD", jvd).join(10000);
			assertEquals(((PvLight)viewer.getDisplay().getLights()[0]).getLightType(),
				new PgLoader().loadDisplay(jvd.getPath())[0].getLightType(0));
			fromFileMenu(other.newMenuBar(new Frame()), "Open", jvd).join(10000);
			PvCameraIf loaded = other.getDisplay().getCamera();
			assertArrayEquals(cam.getViewDir().m_data, loaded.getViewDir().m_data, 1.e-12);
			assertArrayEquals(cam.getUpVector().m_data, loaded.getUpVector().m_data, 1.e-12);
			assertEquals(cam.getFieldOfView(), loaded.getFieldOfView(), 0.);
		} finally {
			PsJavaView.setFullFileName(PsJavaView.FILE_GEOMETRY, oldFile);
			viewer.destroy();
			other.destroy();
		}
	}

	/** A corner field of the PDF page dialog cleared to type a new value keeps the config, which then takes the new value. */
	@Test
	public void pdfDialogTakesCornerRetypedAfterClearing() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = ExportTest.viewer();
		String oldFile = PsJavaView.getFullFileName(PsJavaView.FILE_GEOMETRY);
		try {
			Thread action = fromFileMenu(viewer.newMenuBar(new Frame()), "Save Geometry as PDF", new File(m_dir.getRoot(), "scene.pdf"));
			PsDialog dialog = ExportTest.dialog(() -> {}, PsPdfConfig_IP.class);
			PsPdfConfig_IP panel = OpenWindows.find(dialog, PsPdfConfig_IP.class, null);
			TextField x = OpenWindows.find(OpenWindows.find(panel, Label.class, "Upper Left Corner").getParent(), TextField.class, null);
			for (String text : new String[] {"", "150"}) {
				x.setText(text);
				panel.textValueChanged(new TextEvent(x, TextEvent.TEXT_VALUE_CHANGED));
			}
			assertEquals(150., panel.m_pdfConfig.m_displayLLX, 0.);
			assertEquals(550., panel.m_pdfConfig.m_displayURX, 0.);
			ExportTest.ok(dialog);
			action.join(10000);
		} finally {
			PsJavaView.setFullFileName(PsJavaView.FILE_GEOMETRY, oldFile);
			viewer.destroy();
		}
	}
}
