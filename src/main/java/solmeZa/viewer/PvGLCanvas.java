package solmeZa.viewer;

import solmeZa.viewer.geom.PvGLGeometry;
import solmeZa.viewer.renderer.PvGLRenderer;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

import javax.media.opengl.awt.GLCanvas;

import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayHandlerIf;
import jv.project.PvDisplayIf;
import jv.viewer.PvDisplay;

/**
 * OpenGL canvas which renders the geometries of a display with JOGL2 and
 * receives its mouse events.
 */
public class PvGLCanvas extends GLCanvas implements PvDisplayHandlerIf {

	public PvGLRenderer m_renderer;
	protected PvDisplayIf m_disp; // this is the parent window
	protected PvGLScene m_scene; // geometries shown on this canvas

	/**
	 * Constructor creating an empty scene.
	 */
	public PvGLCanvas() {
		super();
		m_scene = new PvGLScene();
	}

	@Override
	public void paint(Graphics g) {
		synchronized (this) {
			// m_disp is set only by setDisplay, so painting before that call fails. The display
			// must be a PvDisplay for the cast below.
			m_disp.setName("JavaView JOGL2 Display v0.00");
			m_disp.showTitle(true);
			((PvDisplay) m_disp).resizeImage();
			super.paint(g);

		}
	}

	/**
	 * Update the display.
	 */
	@Override
	public void update(Graphics g) {
		// Calls paint directly and skips the background clear that the default AWT update
		// performs.
		this.paint(g);
	}

	@Override
	public void setDisplay(PvDisplayIf disp) {
		m_disp = disp;

		// Mouse and motion events are delivered to this canvas even when no listener is
		// registered.
		this.enableEvents(AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK);

		// Each call creates and registers a new renderer, and m_renderer refers only to the
		// latest. Methods that delegate to m_renderer need setDisplay first.
		m_renderer = new PvGLRenderer(m_disp, m_scene, this);
		this.addGLEventListener(m_renderer);
	}

	@Override
	public void updateDisplay(PvDisplayIf disp) {
		m_renderer.updateDisplay(disp);
	}

	@Override
	public void addGeometry(PgGeometryIf geom, int drawingOrder, boolean bSpecial) {
		System.out.println("PvGLCanvas.addGeometry(): name = "
				+ getGeometryName(geom));

		if (geom != null) {
			// Only these types are accepted. A PvLight that is none of them is rejected here
			// before reaching the factory.
			if (!(geom instanceof PgPointSet || geom instanceof PgJvxSrc || geom instanceof PiGLAwareGeometry)) {
				PsDebug.warning("missing geometry, name = "
						+ getGeometryName(geom));
				return;
			}

			// A duplicate add is not inserted twice. The existing entry is refreshed instead.
			if (m_scene.containsGeometry(geom)) {
				PsDebug.warning("geometry already exists in scene, name = "
						+ getGeometryName(geom));
				updateGeometry(geom);
				return;
			}

			PvGLGeometry glGeometry = PvGLGeometryFactory
					.createGLGeometry(geom);

			if (glGeometry != null) {
				m_scene.addGeometry(glGeometry, drawingOrder, bSpecial);
				
				// The data is pushed to the scene right after the geometry is inserted, so it is
				// loaded before the next render.
				updateGeometry(geom);
			} else {
				System.out
						.println("PvGLCanvas.addGeometry(): unknown geometry type "
								+ geom);
			}

		} else {
			PsDebug.warning("missing geometry, name = "
					+ getGeometryName(geom));
		}
	}

	@Override
	public void removeGeometry(PgGeometryIf geom) {
		System.out.println("PvGLCanvas.removeGeometry(): name = "
				+ getGeometryName(geom));

		if (!m_scene.containsGeometry(geom)) {
			PsDebug.warning("missing geometry, name = "
					+ getGeometryName(geom));
			return;
		}

		m_scene.removeGeometry(geom);
	}

	@Override
	public void selectGeometry(PgGeometryIf geom) {
		System.out.println("PvGLCanvas.selectGeometry(): name = "
				+ getGeometryName(geom));

		// null skips the containment check and is passed on to the scene.
		if (geom != null && !m_scene.containsGeometry(geom)) {
			PsDebug.warning("missing geometry, name = "
					+ getGeometryName(geom));
			return;
		}

		m_scene.selectGeometry(geom);
	}

	@Override
	public void updateGeometry(PgGeometryIf geom) {
		System.out.println("PvGLCanvas.updateGeometry(): name = "
				+ getGeometryName(geom));

		if (!m_scene.containsGeometry(geom)) {
			PsDebug.warning("missing geometry, name = "
					+ getGeometryName(geom));
			return;
		}

		m_scene.updateGeometry(geom);
	}

	@Override
	public Image getImage(boolean bClear) {
		return m_renderer.getImage(bClear);
	}

	@Override
	public void toImage(boolean bEnableRenderImage) {
		m_renderer.toImage(bEnableRenderImage);
	}

	private static String getGeometryName(PgGeometryIf geom) {
		return geom == null ? "null" : geom.getName();
	}

	/**
	 * install a GPU algorithm to be executed by this canvas before rendering
	 * the scene
	 * 
	 * @param canvas
	 * @param algorithm
	 * @return true, if the algo has been added scuccesfully
	 * @throws UnsupportedOperationException
	 *             if canvas not a PvGLCanvas
	 */
	public static boolean installGPUAlgorithm(Canvas canvas,
			PiGPUAlgorithm algorithm) {
		// Takes a plain Canvas so callers need not cast. Any other canvas type throws instead of
		// returning false.
		if (canvas instanceof PvGLCanvas) {
			return ((PvGLCanvas) canvas).m_scene.addGPUAlgorithm(algorithm);
		}
		throw new UnsupportedOperationException("canvas " + canvas
				+ " was not a PvGLCanvas!");
	}

	/**
	 * uninstall a GPU algorithm from this canvas's scene
	 * 
	 * @param canvas
	 * @param algorithm
	 * @return true if the algorithm has been removed from the scene
	 * @throws UnsupportedOperationException
	 *             if canvas not a PvGLCanvas
	 */
	public static boolean uninstallGPUAlgorithm(Canvas canvas,
			PiGPUAlgorithm algorithm) {
		if (canvas instanceof PvGLCanvas) {
			return ((PvGLCanvas) canvas).m_scene.removeGPUAlgorithm(algorithm);
		}
		throw new UnsupportedOperationException("canvas " + canvas
				+ " was not a PvGLCanvas!");
	}
}
