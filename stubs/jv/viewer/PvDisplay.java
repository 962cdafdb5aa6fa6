package jv.viewer;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.thirdParty.ruler.PgAxes;
import jv.project.PvCameraEvent;
import jv.project.PvCameraIf;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvLightIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Plain stand-in for the display renderer of the viewer (the renderer is not rebuilt).
 * An AWT canvas which draws the geometries it holds, their faces, edges, polygons and vertices
 * projected through its camera (see PvGeometry and PvCamera), into an image which it hands out
 * for export. The mouse rotates (major mode 0, 17), scales (1, 2), translates (3, 4) the camera;
 * in pick mode (5) the nearest vertex is picked and dragged, and PvPickEvent's go to the pick
 * listeners, as in initial mode (6) with the element and barycentric coordinates of the picked
 * point; in the mark modes (9 to 12, and 23 which the Zome editor sets to select its struts) a
 * dragged rectangle marks vertices, elements or polygons.
 * Its light is one head light (PvLight of type 5) at the camera, which it hands out to exporters.
 * Other render types fall back to this renderer.
 * If m_license is set, it is shown in the display.
 */
public class PvDisplay extends Canvas implements PvDisplayIf, MouseListener, MouseMotionListener, Runnable {
	/** Message of the licence check of the viewer, shown in every display when set. */
	public static String m_license;
	/** Flag whether the licence has been checked. */
	public static boolean m_bLicenseChecked;
	/** Requested render type, 0 = AWT; other types fall back to AWT here. */
	public static int m_renderType;
	/** Zoom factor for PostScript export. */
	public static final int PS_ZOOM = PvGeometry.PS_ZOOM;
	/** Default size of new displays. */
	protected static Dimension m_defaultSize = new Dimension(320, 256);
	/** Flag whether fast clipping is enabled. */
	protected static boolean m_bFastClipping;
	/** Number of created displays, used in default names. */
	protected static int m_numDisplays;
	/** Pixel distance within which a vertex is picked. */
	public static final int PICK_DIST = 10;

	/** Members of the offscreen and z-buffer images used by PvScene, which this stand-in does not run. */
	public int m_widthOff, m_heightOff, m_widthZB, m_heightZB, m_nWidth, m_nHeight, m_offFac = 1;
	public Image m_imageOff;
	public jv.vecmath.PiVector m_pixZB, m_pixZBBackZero;
	public PgGeometryIf m_coordFrame;
	public jv.number.PuDouble[] m_clipBoundMin, m_clipBoundMax;
	/** Get the z-buffer used by PvScene. */
	public int[] getZBuffer() { return null; }
	/** External renderer, not used by this stand-in. */
	public Object m_renderCanvas;

	protected PvViewerIf m_viewer;
	protected Frame m_frame;
	protected PsUpdateIf m_parent;
	protected String m_name;
	/** Geometries in drawing order and their containers. */
	protected Vector m_geom = new Vector();
	protected Hashtable m_container = new Hashtable();
	protected PgGeometryIf m_selGeom;
	protected PvCamera[] m_camera = {new PvCamera(0), new PvCamera(1), new PvCamera(2), new PvCamera(3)};
	protected int m_camInd;
	/** Camera state saved as default and restored in init(). */
	protected PvCamera m_cameraDefault;
	protected int m_majorMode;
	protected Vector m_pickListener = new Vector(), m_cameraListener = new Vector(), m_geomListener = new Vector();
	protected PvPickListenerIf m_pickFocus;
	protected Color m_backColor = Color.white, m_foreColor = Color.black;
	protected Image m_backImage, m_foreImage;
	protected String m_sceneTitle;
	protected long m_paintTag;
	protected int m_lightingModel;
	/** Lights of the display: one head light, which stands at the camera and shines onto its interest. */
	protected PvLight[] m_light;
	protected boolean m_bAutoCenter = true, m_bShowAxes, m_bShowBndBox, m_bShowGrid, m_bShowDepthcue,
		m_bShowEdgeAura, m_bShowVisible = true, m_bShowTitle, m_bShowBackImage, m_bShowForeImage, m_bShowFrame,
		m_b3DLook, m_bAdaptiveSize, m_bAntiAlias, m_bPainters = true, m_bUpdate = true, m_bZBuffer,
		m_bInspection = true, m_bDirectSelect, m_bLocalTransform, m_bAnimation, m_bShowCopyright, m_bTags;
	protected Vector m_popupItem = new Vector();
	protected PgAxes m_axes;
	protected PdVector m_autoRotAxis = new PdVector(0., 1., 0.);
	protected double m_autoRotAngle;
	protected transient Thread m_thread;
	/** Rendered image and requested size of external rendering. */
	protected transient BufferedImage m_image;
	protected boolean m_bExternal;
	protected int m_extWidth, m_extHeight;
	/** Mouse position of last event, picked geometry and vertex while dragging. */
	protected Point m_mouse;
	protected PgGeometryIf m_pickGeom;
	/** Start of the mark rectangle in the mark modes. */
	protected Point m_markStart;
	protected int m_pickVertex = -1;
	protected double m_pickDepth;

	/** Create display without viewer. */
	public PvDisplay() {
		this((PvViewerIf)null);
	}
	/** Create display of the given viewer. */
	public PvDisplay(PvViewerIf viewer) {
		m_viewer = viewer;
		m_name = PsConfig.getMessage(true, 24000, "Display")+"["+(m_numDisplays++)+"]";
		setSize(m_defaultSize);
		setBackground(m_backColor);
		addMouseListener(this);
		addMouseMotionListener(this);
		m_light = new PvLight[] {new PvLight(this, 5)};
		if (m_renderType != 0)
			PsDebug.message("render type = "+m_renderType+" not available, using AWT", false);
	}
	/** Create display of an applet in the given frame. */
	public PvDisplay(Applet applet, Frame frame) {
		this((PvViewerIf)null);
		m_frame = frame;
	}

	/** Set default size of new displays. */
	public static void setDefaultSize(Dimension size) {
		if (size != null && size.width > 0 && size.height > 0)
			m_defaultSize = new Dimension(size);
	}
	/** Enable fast clipping. */
	public static void setEnabledFastClipping(boolean flag) { m_bFastClipping = flag; }
	/** Inquire whether fast clipping is enabled. */
	public static boolean isEnabledFastClipping() { return m_bFastClipping; }
	/** Inquire whether the fast z-buffer is enabled, same as fast clipping. */
	public static boolean isEnabledFastZBuffer() { return m_bFastClipping; }

	public String getName() { return m_name; }
	public void setName(String name) { m_name = name; }
	public PsUpdateIf getFather() { return m_parent; }
	public void setParent(PsUpdateIf parent) { m_parent = parent; }
	public PvViewerIf getViewer() { return m_viewer; }
	public void setViewer(PvViewerIf viewer) { m_viewer = viewer; }
	public Frame getFrame() { return m_frame; }
	public void setFrame(Frame frame) { m_frame = frame; }
	public void showFrame(boolean flag) { m_bShowFrame = flag; repaint(); }
	public Canvas getCanvas() { return this; }
	public Dimension getPreferredSize() { return getSize(); }
	public void setSizeWithinFrame(int width, int height) {
		setSize(width, height);
		if (m_frame != null) {
			m_frame.pack();
			m_frame.validate();
		}
	}

	/** Remove all geometries and restore the default camera. */
	public void init() {
		removeGeometriesDoIt();
		if (m_cameraDefault != null)
			m_camera[0].copy(m_cameraDefault);
		m_camInd = 0;
		repaint();
	}
	/** Start the automatic rotation if animation is enabled. */
	public synchronized void start() {
		if (!m_bAnimation || m_thread != null)
			return;
		m_thread = new Thread(this, "display rotation "+m_name);
		m_thread.start();
	}
	/** Stop the automatic rotation. */
	public synchronized void stop() {
		m_thread = null;
	}
	/** Rotate by the automatic rotation increment until stopped. */
	public void run() {
		while (m_thread == Thread.currentThread()) {
			incrementAutoRotation();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
	public void setAutoRotation(PdVector axis, double angle) {
		m_autoRotAxis = axis;
		m_autoRotAngle = angle;
	}
	public void incrementAutoRotation() {
		getCameraImpl().rotateAxis(m_autoRotAxis, m_autoRotAngle);
		repaint();
	}
	public void setEnabledAnimation(boolean flag) { m_bAnimation = flag; }

	// ----------------- geometries -----------------
	public boolean addGeometry(PgGeometryIf geom) {
		if (geom == null || m_geom.contains(geom))
			return false;
		m_geom.addElement(geom);
		m_container.put(geom, new PvGeometry(geom));
		if (geom instanceof jv.project.PgGeometry)
			((jv.project.PgGeometry)geom).addDisplay(this);
		if (m_selGeom == null)
			m_selGeom = geom;
		for (int i = 0; i < m_geomListener.size(); i++)
			((PvGeometryListenerIf)m_geomListener.elementAt(i)).addGeometry(geom);
		if (m_bAutoCenter)
			fit();
		repaint();
		return true;
	}
	public boolean containsGeometry(PgGeometryIf geom) { return m_geom.contains(geom); }
	public void removeGeometry(PgGeometryIf geom) {
		if (geom == null || !m_geom.removeElement(geom))
			return;
		m_container.remove(geom);
		if (geom instanceof jv.project.PgGeometry)
			((jv.project.PgGeometry)geom).removeDisplay(this);
		if (m_selGeom == geom) {
			m_selGeom = m_geom.isEmpty() ? null : (PgGeometryIf)m_geom.elementAt(0);
			selectInViewer();
		}
		for (int i = 0; i < m_geomListener.size(); i++)
			((PvGeometryListenerIf)m_geomListener.elementAt(i)).removeGeometry(geom);
		repaint();
	}
	public void removeGeometries() {
		removeGeometriesDoIt();
	}
	/** Remove all geometries at once. */
	public void removeGeometriesDoIt() {
		PgGeometryIf[] geom = getGeometries();
		for (int i = 0; i < geom.length; i++)
			removeGeometry(geom[i]);
	}
	public PgGeometryIf[] getGeometries() {
		PgGeometryIf[] geom = new PgGeometryIf[m_geom.size()];
		m_geom.copyInto(geom);
		return geom;
	}
	public PgGeometryIf[] getVisibleGeometries() {
		Vector vis = new Vector();
		for (int i = 0; i < m_geom.size(); i++)
			if (((PgGeometryIf)m_geom.elementAt(i)).isVisible())
				vis.addElement(m_geom.elementAt(i));
		PgGeometryIf[] geom = new PgGeometryIf[vis.size()];
		vis.copyInto(geom);
		return geom;
	}
	public int getNumGeometries() { return m_geom.size(); }
	public PgGeometryIf getSelectedGeometry() { return m_selGeom; }
	/** Select a geometry and inform the geometry listeners and the viewer. */
	public void selectGeometry(PgGeometryIf geom) {
		if (geom != null && !m_geom.contains(geom))
			return;
		m_selGeom = geom;
		selectInViewer();
		for (int i = 0; i < m_geomListener.size(); i++)
			((PvGeometryListenerIf)m_geomListener.elementAt(i)).selectGeometry(geom);
		repaint();
	}
	/** Make the selected geometry the current geometry of the viewer, if this is its current display. */
	private void selectInViewer() {
		if (m_viewer instanceof PvViewer && m_viewer.getDisplay() == this)
			((PvViewer)m_viewer).setGeometry(m_selGeom);
	}
	/** Move geometry to the front (0), keep it (1) or move it to the end (2) of the drawing order. */
	public void setDrawingOrder(int order, PgGeometryIf geom) {
		if (!m_geom.contains(geom) || order == 1)
			return;
		m_geom.removeElement(geom);
		if (order == 0)
			m_geom.insertElementAt(geom, 0);
		else
			m_geom.addElement(geom);
	}

	// ----------------- listeners -----------------
	public boolean addPickListener(PvPickListenerIf listener) {
		if (listener == null || m_pickListener.contains(listener))
			return false;
		m_pickListener.addElement(listener);
		return true;
	}
	public boolean hasPickListener(PvPickListenerIf listener) { return m_pickListener.contains(listener); }
	public boolean removePickListener(PvPickListenerIf listener) { return m_pickListener.removeElement(listener); }
	public void requestPickFocus(PvPickListenerIf listener) { m_pickFocus = listener; }
	public void releasePickFocus() { m_pickFocus = null; }
	public boolean addCameraListener(PvCameraListenerIf listener) {
		if (listener == null || m_cameraListener.contains(listener))
			return false;
		m_cameraListener.addElement(listener);
		return true;
	}
	public boolean hasCameraListener(PvCameraListenerIf listener) { return m_cameraListener.contains(listener); }
	public boolean removeCameraListener(PvCameraListenerIf listener) { return m_cameraListener.removeElement(listener); }
	public boolean addGeometryListener(PvGeometryListenerIf listener) {
		if (listener == null || m_geomListener.contains(listener))
			return false;
		m_geomListener.addElement(listener);
		return true;
	}
	public boolean removeGeometryListener(PvGeometryListenerIf listener) { return m_geomListener.removeElement(listener); }
	/** Send a camera event to all camera listeners, as pick (type 100) or drag (other types). */
	public void updateCameraListener(int type) {
		PvCameraEvent event = new PvCameraEvent(this, getCamera().getUpVector(), m_mouse);
		for (int i = 0; i < m_cameraListener.size(); i++) {
			PvCameraListenerIf l = (PvCameraListenerIf)m_cameraListener.elementAt(i);
			if (type == 100)
				l.pickCamera(event);
			else
				l.dragCamera(event);
		}
	}
	/** Get the listeners receiving pick events, only the focus listener if set. */
	private PvPickListenerIf[] getPickListeners() {
		if (m_pickFocus != null)
			return new PvPickListenerIf[] {m_pickFocus};
		PvPickListenerIf[] l = new PvPickListenerIf[m_pickListener.size()];
		m_pickListener.copyInto(l);
		return l;
	}

	// ----------------- camera -----------------
	private PvCamera getCameraImpl() { return m_camera[m_camInd]; }
	public PvCameraIf getCamera() { return m_camera[m_camInd]; }
	public PvCameraIf getCamera(int index) { return m_camera[index]; }
	public void selectCamera(int index) {
		if (index < 0 || index >= m_camera.length)
			return;
		m_camInd = index;
		repaint();
	}
	public PdMatrix getTransMatrix(int type) { return getCamera().getTransMatrix(type); }
	public double getNearClip() { return getCamera().getNearClip(); }
	public double getFarClip() { return getCamera().getFarClip(); }
	/** Save the current camera as default, restored by init(). */
	public void saveCameraDefaults() {
		m_cameraDefault = new PvCamera(0);
		m_cameraDefault.copy(m_camera[0]);
	}
	public void saveDefaults() { saveCameraDefaults(); }
	public void saveInitials() { saveCameraDefaults(); }
	/** Center all cameras on the bounding box of the visible geometries and fit its diameter. */
	public synchronized void fit() {
		double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
		double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		for (int i = 0; i < m_geom.size(); i++) {
			PgGeometryIf geom = (PgGeometryIf)m_geom.elementAt(i);
			if (!geom.isVisible())
				continue;
			PvGeometry cont = (PvGeometry)m_container.get(geom);
			cont.update();
			cont.addBounds(min, max);
		}
		if (min[0] > max[0])
			return;
		double diam = Math.sqrt((max[0]-min[0])*(max[0]-min[0])+(max[1]-min[1])*(max[1]-min[1])
								+(max[2]-min[2])*(max[2]-min[2]));
		if (diam == 0.)
			diam = 1.;
		PdVector center = new PdVector((min[0]+max[0])/2., (min[1]+max[1])/2., (min[2]+max[2])/2.);
		for (int i = 0; i < m_camera.length; i++) {
			m_camera[i].setInterest(center);
			m_camera[i].fit(diam);
		}
		repaint();
	}
	public void setAutoCenter(boolean flag) { m_bAutoCenter = flag; }
	public int getMajorMode() { return m_majorMode; }
	public void setMajorMode(int mode) { m_majorMode = mode; }
	public void setTransformationMode(int mode) { m_bLocalTransform = (mode == 1); }
	public void setEnabledDirectSelect(boolean flag) { m_bDirectSelect = flag; }
	public void setEnabledLocalTransform(boolean flag) { m_bLocalTransform = flag; }

	// ----------------- settings -----------------
	public Color getBackgroundColor() { return m_backColor; }
	public void setBackgroundColor(Color color) {
		m_backColor = color;
		setBackground(color);
		repaint();
	}
	public void setForegroundColor(Color color) { m_foreColor = color; repaint(); }
	public Image getBackgroundImage() { return m_backImage; }
	public void setBackgroundImage(Image image) { m_backImage = image; repaint(); }
	public void setBackgroundImageFile(String fileName) {
		m_backImage = Toolkit.getDefaultToolkit().getImage(fileName);
	}
	public void setBackgroundImageFit(int mode) {}
	public boolean isShowingBackgroundImage() { return m_bShowBackImage; }
	public void showBackgroundImage(boolean flag) { m_bShowBackImage = flag; repaint(); }
	public Image getForegroundImage() { return m_foreImage; }
	public void setForegroundImageFile(String fileName) {
		m_foreImage = Toolkit.getDefaultToolkit().getImage(fileName);
	}
	public void setForegroundImageFit(int mode) {}
	public boolean isShowingForegroundImage() { return m_bShowForeImage; }
	public void showForegroundImage(boolean flag) { m_bShowForeImage = flag; repaint(); }
	public String getSceneTitle() { return m_sceneTitle; }
	public void setSceneTitle(String title) { m_sceneTitle = title; }
	public void showTitle(boolean flag) { m_bShowTitle = flag; repaint(); }
	/** Show the copyright note in the display. */
	public void showCopyright(boolean flag) { m_bShowCopyright = flag; repaint(); }
	public int getLightingModel() { return m_lightingModel; }
	public void setLightingModel(int model) { m_lightingModel = model; }
	public PvLightIf[] getLights() { return m_light; }
	public boolean hasPaintTag(long tag) { return (m_paintTag & tag) != 0; }
	public void setPaintTag(long tag, boolean flag) {
		m_paintTag = flag ? (m_paintTag | tag) : (m_paintTag & ~tag);
	}
	public void addPopupItem(int messageId) { m_popupItem.addElement(Integer.valueOf(messageId)); }
	public void clearPopupMenu() { m_popupItem.removeAllElements(); }
	public void setGridIncrements(int type, PdVector incr) {}
	public boolean isShowingAxes() { return m_bShowAxes; }
	public void showAxes(boolean flag) { m_bShowAxes = flag; repaint(); }
	public boolean isShowingBndBox() { return m_bShowBndBox; }
	public void showBndBox(boolean flag) { m_bShowBndBox = flag; repaint(); }
	public boolean isShowingGrid() { return m_bShowGrid; }
	public void showGrid(boolean flag) { m_bShowGrid = flag; repaint(); }
	public boolean isShowingDepthcue() { return m_bShowDepthcue; }
	public void showDepthcue(boolean flag) { m_bShowDepthcue = flag; }
	public boolean isShowingEdgeAura() { return m_bShowEdgeAura; }
	public void showEdgeAura(boolean flag) { m_bShowEdgeAura = flag; }
	public boolean isShowingEdgesOnce() { return false; }
	public boolean isShowingVisible() { return m_bShowVisible; }
	public void showVisible(boolean flag) { m_bShowVisible = flag; }
	public void showScenegraph(boolean flag) {}
	public boolean isEnabled3DLook() { return m_b3DLook; }
	public void setEnabled3DLook(boolean flag) { m_b3DLook = flag; }
	public boolean isEnabledAdaptiveSize() { return m_bAdaptiveSize; }
	public void setEnabledAdaptiveSize(boolean flag) { m_bAdaptiveSize = flag; }
	public boolean isEnabledAntiAlias() { return m_bAntiAlias; }
	public void setEnabledAntiAlias(boolean flag) { m_bAntiAlias = flag; repaint(); }
	public boolean isEnabledClip() { return getCamera().isEnabledClip(); }
	public boolean isEnabledClipBounds() { return false; }
	public boolean isEnabledInspection() { return m_bInspection; }
	public boolean isEnabledPainters() { return m_bPainters; }
	public void setEnabledPainters(boolean flag) { m_bPainters = flag; }
	public boolean isEnabledUpdate() { return m_bUpdate; }
	public void setEnabledUpdate(boolean flag) { m_bUpdate = flag; }
	public boolean isEnabledZBuffer() { return m_bZBuffer; }
	public void setEnabledZBuffer(boolean flag) { m_bZBuffer = flag; }
	/** Enable info tags of geometries, not drawn by this stand-in. */
	public void setEnabledTags(boolean flag) { m_bTags = flag; }
	/** Place the frame of the display at the given screen position. */
	public void setPosition(int x, int y) {
		if (m_frame != null)
			m_frame.setLocation(x, y);
	}
	/** Create the highlight of selected geometries, not drawn by this stand-in. */
	public void createDefaultHighlight() {}
	/** Burn textures, not available in this stand-in. */
	public void burn() {
		PsDebug.warning("burning textures is not available in this display");
	}

	/** Copy background, camera and display flags of this display to another display. */
	public void configure(PvDisplayIf disp) {
		if (!(disp instanceof PvDisplay))
			return;
		PvDisplay d = (PvDisplay)disp;
		d.setBackgroundColor(m_backColor);
		for (int i = 0; i < m_camera.length; i++)
			d.m_camera[i].copy(m_camera[i]);
		d.m_camInd = m_camInd;
		d.m_bShowAxes = m_bShowAxes;
		d.m_bShowBndBox = m_bShowBndBox;
		d.m_majorMode = m_majorMode;
	}

	/** Repaint the display; geometries changed by an update are fetched anew when painting. */
	public boolean update(Object event) {
		if (m_bUpdate)
			repaint();
		return true;
	}

	// ----------------- rendering -----------------
	/** Render into external images of the given size instead of the display size. */
	public void setEnabledExternalRendering(boolean flag) { m_bExternal = flag; }
	public void setExternalRenderSize(int width, int height) {
		m_extWidth = width;
		m_extHeight = height;
	}
	/** Get the containers of all geometries in drawing order. */
	public PvGeometry[] getAllGeometryContainers() {
		PvGeometry[] cont = new PvGeometry[m_geom.size()];
		for (int i = 0; i < cont.length; i++)
			cont[i] = (PvGeometry)m_container.get(m_geom.elementAt(i));
		return cont;
	}
	/** Drop the rendered image, it is created anew with the current size. */
	public void resizeImage() {
		m_image = null;
	}
	/** Get the axes, created when first requested; they are drawn when showAxes(true) is set. */
	public PgAxes getAxes() {
		if (m_axes == null)
			m_axes = new PgAxes(this, 3);
		return m_axes;
	}
	/** Render the display into its image and show it. */
	public synchronized void render() {
		m_image = renderImage(m_image, false);
		repaint();
	}
	/** Get the image of the display, rendered anew into an image of its own, of the external size if external rendering is enabled. */
	public synchronized Image getImage() {
		return renderImage(null, m_bExternal);
	}
	/** Render into the given image, or a new one if it is null or of another size, and return it. */
	private synchronized BufferedImage renderImage(BufferedImage image, boolean bExternal) {
		Dimension d = getSize();
		int w = bExternal && m_extWidth > 0 ? m_extWidth : d.width;
		int h = bExternal && m_extHeight > 0 ? m_extHeight : d.height;
		if (w <= 0 || h <= 0) {
			w = m_defaultSize.width;
			h = m_defaultSize.height;
		}
		if (image == null || image.getWidth() != w || image.getHeight() != h)
			image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(m_backColor);
		g.fillRect(0, 0, w, h);
		if (m_bShowBackImage && m_backImage != null)
			g.drawImage(m_backImage, 0, 0, w, h, null);
		paintGeom(g, w, h);
		if (m_bShowForeImage && m_foreImage != null)
			g.drawImage(m_foreImage, 0, 0, w, h, null);
		g.dispose();
		return image;
	}
	/** Paint geometries, axes, title and licence message with the size of the display or the external size. */
	public synchronized void paintGeom(Graphics g) {
		Dimension d = getSize();
		paintGeom(g, m_bExternal && m_extWidth > 0 ? m_extWidth : d.width,
				  m_bExternal && m_extHeight > 0 ? m_extHeight : d.height);
	}
	private void paintGeom(Graphics g, int w, int h) {
		PvCamera cam = getCameraImpl();
		for (int i = 0; i < m_geom.size(); i++) {
			PgGeometryIf geom = (PgGeometryIf)m_geom.elementAt(i);
			PvGeometry cont = (PvGeometry)m_container.get(geom);
			if (cont == null || !geom.isVisible())
				continue;
			cont.update();
			cont.project(cam, w, h);
			cont.draw(g, cam);
		}
		if (m_bShowAxes) {
			double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
			double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
			for (int i = 0; i < m_geom.size(); i++)
				if (((PgGeometryIf)m_geom.elementAt(i)).isVisible())
					((PvGeometry)m_container.get(m_geom.elementAt(i))).addBounds(min, max);
			if (min[0] > max[0]) {
				min = new double[] {-1., -1., -1.};
				max = new double[] {1., 1., 1.};
			}
			getAxes().configure(new PdVector[] {new PdVector(min), new PdVector(max)}, cam.getViewDir());
			PvGeometry cont = new PvGeometry(m_axes);
			cont.update();
			cont.project(cam, w, h);
			cont.draw(g, cam);
		}
		g.setColor(m_foreColor);
		if (m_bShowTitle && m_sceneTitle != null)
			g.drawString(m_sceneTitle, 5, 15);
		if (m_bShowCopyright)
			g.drawString(PsConfig.getProgramAndVersion(), 5, h-20);
		if (m_license != null) {
			g.setColor(Color.red);
			g.drawString(m_license, 5, h-5);
		}
		if (hasPaintTag(4L)) {
			g.setColor(m_foreColor);
			g.drawRect(0, 0, w-1, h-1);
		}
	}
	/** Draw without clearing first, the image covers the whole display. */
	public void update(Graphics g) {
		paint(g);
	}
	/** Draw the rendered image of the display, in the size of the display. */
	public synchronized void paint(Graphics g) {
		m_image = renderImage(m_image, false);
		g.drawImage(m_image, 0, 0, null);
	}

	// ----------------- mouse -----------------
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {}
	/** Start a camera motion or send a pick event, depending on the major mode. */
	public void mousePressed(MouseEvent e) {
		requestFocus();
		m_mouse = e.getPoint();
		m_pickVertex = -1;
		switch (m_majorMode) {
			case 5:
				pick(e.getPoint(), false);
				break;
			case 6:
				pick(e.getPoint(), false);
				break;
			case 9:
			case 10:
			case 11:
			case 12:
			case 23:
				m_markStart = e.getPoint();
				break;
			default:
				updateCameraListener(100);
		}
	}
	/** Move the camera or send drag events, depending on the major mode. */
	public void mouseDragged(MouseEvent e) {
		if (m_mouse == null)
			return;
		int dx = e.getX()-m_mouse.x, dy = e.getY()-m_mouse.y;
		m_mouse = e.getPoint();
		PvCamera cam = getCameraImpl();
		double pix = cam.getUnit()/(Math.min(getSize().width, getSize().height)/2.);
		int mode = m_majorMode;
		if (mode == 0 || mode == 17) {
			if (e.isShiftDown())
				mode = 1;
			else if (e.isControlDown())
				mode = 3;
		}
		switch (mode) {
			case 0:
			case 17:
				cam.rotate(-dx*0.01, -dy*0.01);
				break;
			case 1:
			case 2:
				cam.setDist(cam.getDist()*Math.exp(dy*0.01));
				break;
			case 3:
				cam.translate(-dx*pix, dy*pix, 0.);
				break;
			case 4:
				cam.translate(0., 0., -dy*pix);
				break;
			case 9:
			case 10:
			case 11:
			case 12:
			case 23:
				return;
			default:
				pick(e.getPoint(), true);
				return;
		}
		updateCameraListener(101);
		repaint();
	}
	/** End a mark rectangle in the mark modes. */
	public void mouseReleased(MouseEvent e) {
		m_mouse = null;
		if (m_markStart != null && (m_majorMode >= 9 && m_majorMode <= 12 || m_majorMode == 23)) {
			Point p = e.getPoint();
			mark(new Rectangle(Math.min(p.x, m_markStart.x), Math.min(p.y, m_markStart.y),
							   Math.abs(p.x-m_markStart.x)+1, Math.abs(p.y-m_markStart.y)+1));
		}
		m_markStart = null;
	}

	/**
	 * Tag (modes 9, 10, 23) or untag (modes 11, 12) with PsObject.IS_SELECTED the vertices (modes 9, 12)
	 * or the elements with all vertices (modes 10, 11, 23), or the polygons of a geometry without elements,
	 * of the selected geometry which lie within the given rectangle of the display, then send
	 * markVertices or unmarkVertices to the pick listeners.
	 */
	public synchronized void mark(Rectangle rect) {
		PgGeometryIf geom = m_selGeom;
		if (geom == null)
			return;
		PvGeometry cont = (PvGeometry)m_container.get(geom);
		cont.update();
		cont.project(getCameraImpl(), getSize().width, getSize().height);
		boolean bSet = (m_majorMode == 9 || m_majorMode == 10 || m_majorMode == 23);
		boolean[] inside = new boolean[cont.getNumVertices()];
		for (int j = 0; j < inside.length; j++)
			inside[j] = !Double.isNaN(cont.m_pz[j]) && rect.contains(cont.m_px[j], cont.m_py[j]);
		if (m_majorMode == 9 || m_majorMode == 12) {
			for (int j = 0; j < inside.length; j++) {
				if (inside[j] && bSet)
					geom.setTagVertex(j, PsObject.IS_SELECTED);
				else if (inside[j])
					geom.clearTagVertex(j, PsObject.IS_SELECTED);
			}
		} else if (cont.m_element != null) {
			for (int i = 0; i < cont.m_numElements; i++) {
				int[] e = cont.m_element[i].m_data;
				boolean bIn = true;
				for (int k = 0; k < e.length && bIn; k++)
					bIn = e[k] >= 0 && e[k] < inside.length && inside[e[k]];
				if (bIn && bSet)
					geom.setTagElement(i, PsObject.IS_SELECTED);
				else if (bIn)
					geom.clearTagElement(i, PsObject.IS_SELECTED);
			}
		} else if (cont.m_polygon != null) {
			for (int i = 0; i < cont.m_numPolygons; i++) {
				int[] p = cont.m_polygon[i].m_data;
				boolean bIn = true;
				for (int k = 0; k < cont.m_polygon[i].getSize() && bIn; k++)
					bIn = p[k] >= 0 && p[k] < inside.length && inside[p[k]];
				if (bIn && bSet)
					geom.setTagPolygon(i, PsObject.IS_SELECTED);
				else if (bIn)
					geom.clearTagPolygon(i, PsObject.IS_SELECTED);
			}
		}
		PvPickEvent event = new PvPickEvent(3);
		event.setLocation(rect.getLocation());
		event.setGeometry(geom);
		PvPickListenerIf[] l = getPickListeners();
		for (int i = 0; i < l.length; i++) {
			if (bSet)
				l[i].markVertices(event);
			else
				l[i].unmarkVertices(event);
		}
		geom.update(geom);
	}

	/**
	 * Pick at the given location: the nearest vertex within PICK_DIST pixels of a visible
	 * geometry is reported and sent with pickVertex and its position, otherwise pickDisplay is sent,
	 * or pickInitial in mode 6, with the nearest element of the geometry under the location.
	 * Dragging sends the corresponding drag events with the position moved in the view plane; in
	 * mode 5 the dragged vertex is first moved there and its geometry updated.
	 */
	public synchronized void pick(Point loc, boolean bDrag) {
		Dimension d = getSize();
		PvCamera cam = getCameraImpl();
		double s = Math.min(d.width, d.height)/2.;
		double xn = (loc.x-d.width/2.)/s, yn = (d.height/2.-loc.y)/s;
		if (!bDrag) {
			m_pickGeom = null;
			m_pickVertex = -1;
			m_pickDepth = 0.;
			int best = PICK_DIST*PICK_DIST+1;
			for (int i = m_geom.size()-1; i >= 0; i--) {
				PgGeometryIf geom = (PgGeometryIf)m_geom.elementAt(i);
				PvGeometry cont = (PvGeometry)m_container.get(geom);
				if (!geom.isVisible())
					continue;
				cont.update();
				cont.project(cam, d.width, d.height);
				for (int j = 0; j < cont.getNumVertices(); j++) {
					if (Double.isNaN(cont.m_pz[j]))
						continue;
					int ex = cont.m_px[j]-loc.x, ey = cont.m_py[j]-loc.y;
					if (ex*ex+ey*ey < best) {
						best = ex*ex+ey*ey;
						m_pickGeom = geom;
						m_pickVertex = j;
						m_pickDepth = cont.m_pz[j];
					}
				}
			}
		}
		PdVector pos = cam.unproject(xn, yn, m_pickDepth);
		PvPickEvent event = new PvPickEvent(3);
		event.setLocation(loc);
		event.setVertex(pos);
		event.setViewBase(cam.getPosition());
		event.setViewDir(cam.getViewDir());
		event.setGeometry(m_pickGeom != null ? m_pickGeom : m_selGeom);
		event.setVertexInd(m_pickVertex);
		// The element under the location is taken from the geometry of the picked vertex, else
		// from the front geometry with an element there; the event holds the hit point and its
		// barycentric coordinates in that element.
		for (int i = m_geom.size(); i >= 0; i--) {
			PgGeometryIf geom = i == m_geom.size() ? event.getGeometry() : (PgGeometryIf)m_geom.elementAt(i);
			PvGeometry cont = geom == null ? null : (PvGeometry)m_container.get(geom);
			int elem = cont == null || !geom.isVisible() ? -1 : cont.getElementAt(loc.x, loc.y);
			if (elem == -1)
				continue;
			if (geom != event.getGeometry()) {
				event.setGeometry(geom);
				event.setVertexInd(-1);
			}
			event.setElementInd(elem);
			PdVector hit = new PdVector(3);
			event.setBary(cont.getBary(elem, cam.unproject(xn, yn, 0.), cam.unproject(xn, yn, 1.), hit));
			event.setVertex(hit);
			break;
		}
		PvPickListenerIf[] l = getPickListeners();
		if (m_majorMode == 5 && m_pickVertex != -1) {
			if (!bDrag)
				pos = ((PvGeometry)m_container.get(m_pickGeom)).getWorldVertex(m_pickVertex);
			PsDebug.message((bDrag ? "dragged" : "picked")+" vertex "+m_pickVertex+" of geometry "
							+m_pickGeom.getName()+" at ("+(float)pos.m_data[0]+", "+(float)pos.m_data[1]+", "+(float)pos.m_data[2]+")");
			if (bDrag) {
				// The dragged vertex is moved and its geometry updated before the listeners hear of it.
				PdVector v = PdVector.copyNew(m_pickGeom.getVertex(m_pickVertex));
				for (int k = 0; k < 3 && k < v.getSize(); k++)
					v.m_data[k] = pos.m_data[k];
				m_pickGeom.setVertex(m_pickVertex, v);
				m_pickGeom.update(m_pickGeom);
			}
			for (int i = 0; i < l.length; i++) {
				if (bDrag)
					l[i].dragVertex(m_pickGeom, m_pickVertex, pos);
				else
					l[i].pickVertex(m_pickGeom, m_pickVertex, pos);
			}
			return;
		}
		for (int i = 0; i < l.length; i++) {
			switch (m_majorMode) {
				case 6:
					if (bDrag) l[i].dragInitial(event); else l[i].pickInitial(event);
					break;
				default:
					if (bDrag) l[i].dragDisplay(event); else l[i].pickDisplay(event);
			}
		}
	}
}
