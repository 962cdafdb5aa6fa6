package jv.project;

import java.awt.Color;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.KeyListener;

import jv.object.PsUpdateIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Interface of a display which shows geometries through its camera. Major modes select
 * what the mouse does; paint tags are bits of extra items drawn in the display.
 */
public interface PvDisplayIf extends PsUpdateIf {
	/** Set name of display. */
	public void setName(String name);
	/** Set parent which receives updates of the display. */
	public void setParent(PsUpdateIf parent);
	/** Initialize display. */
	public void init();
	/** Start the display, e.g. a running animation. */
	public void start();
	/** Stop the display. */
	public void stop();
	/** Get the viewer of the display. */
	public PvViewerIf getViewer();
	/** Set the viewer of the display. */
	public void setViewer(PvViewerIf viewer);
	/** Get the frame containing the display, may be null. */
	public Frame getFrame();
	/** Set the frame containing the display. */
	public void setFrame(Frame frame);
	/** Show or hide the frame of the display. */
	public void showFrame(boolean flag);
	/** Get the AWT component which shows the display. */
	public Canvas getCanvas();
	/** Get size of the display. */
	public Dimension getSize();
	/** Set size of the display within its frame. */
	public void setSizeWithinFrame(int width, int height);
	/** Get image of the current display content. */
	public Image getImage();
	/** Add key listener to display. */
	public void addKeyListener(KeyListener listener);
	/** Remove key listener from display. */
	public void removeKeyListener(KeyListener listener);

	/** Add geometry to display. */
	public boolean addGeometry(PgGeometryIf geom);
	/** Inquire whether display contains geometry. */
	public boolean containsGeometry(PgGeometryIf geom);
	/** Remove geometry from display. */
	public void removeGeometry(PgGeometryIf geom);
	/** Remove all geometries from display. */
	public void removeGeometries();
	/** Get all geometries of the display. */
	public PgGeometryIf[] getGeometries();
	/** Get all visible geometries of the display. */
	public PgGeometryIf[] getVisibleGeometries();
	/** Get number of geometries of the display. */
	public int getNumGeometries();
	/** Get the selected geometry of the display. */
	public PgGeometryIf getSelectedGeometry();
	/** Select a geometry of the display. */
	public void selectGeometry(PgGeometryIf geom);
	/** Set drawing order of a geometry, 0 = first, 1 = normal, 2 = last. */
	public void setDrawingOrder(int order, PgGeometryIf geom);

	/** Add pick listener. */
	public boolean addPickListener(PvPickListenerIf listener);
	/** Inquire whether pick listener is registered. */
	public boolean hasPickListener(PvPickListenerIf listener);
	/** Remove pick listener. */
	public boolean removePickListener(PvPickListenerIf listener);
	/** Let only the given listener receive pick events until releasePickFocus. */
	public void requestPickFocus(PvPickListenerIf listener);
	/** Let all pick listeners receive pick events again. */
	public void releasePickFocus();
	/** Add camera listener. */
	public boolean addCameraListener(PvCameraListenerIf listener);
	/** Inquire whether camera listener is registered. */
	public boolean hasCameraListener(PvCameraListenerIf listener);
	/** Remove camera listener. */
	public boolean removeCameraListener(PvCameraListenerIf listener);
	/** Add geometry listener. */
	public boolean addGeometryListener(PvGeometryListenerIf listener);
	/** Remove geometry listener. */
	public boolean removeGeometryListener(PvGeometryListenerIf listener);

	/** Get current camera. */
	public PvCameraIf getCamera();
	/** Get camera with given index. */
	public PvCameraIf getCamera(int index);
	/** Select camera with given index. */
	public void selectCamera(int index);
	/** Get transformation matrix of current camera of given type. */
	public PdMatrix getTransMatrix(int type);
	/** Get near clipping distance. */
	public double getNearClip();
	/** Get far clipping distance. */
	public double getFarClip();
	/** Fit camera such that all geometries are visible. */
	public void fit();
	/** Set whether to center the scene automatically. */
	public void setAutoCenter(boolean flag);
	/** Set axis and angle increment of the automatic rotation. */
	public void setAutoRotation(PdVector axis, double angle);
	/** Rotate once by the automatic rotation increment. */
	public void incrementAutoRotation();
	/** Enable animation of the display, i.e. the automatic rotation. */
	public void setEnabledAnimation(boolean flag);
	/** Get major mode, i.e. what the mouse does. */
	public int getMajorMode();
	/** Set major mode, i.e. what the mouse does. */
	public void setMajorMode(int mode);
	/** Set transformation mode, 0 = whole scene, 1 = selected geometry. */
	public void setTransformationMode(int mode);
	/** Set whether geometries are selected by clicking on them. */
	public void setEnabledDirectSelect(boolean flag);
	/** Set whether transformations apply to the selected geometry only. */
	public void setEnabledLocalTransform(boolean flag);

	/** Get background color. */
	public Color getBackgroundColor();
	/** Set background color. */
	public void setBackgroundColor(Color color);
	/** Set foreground color. */
	public void setForegroundColor(Color color);
	/** Get background image. */
	public Image getBackgroundImage();
	/** Set background image. */
	public void setBackgroundImage(Image image);
	/** Set file of background image. */
	public void setBackgroundImageFile(String fileName);
	/** Set fit mode of background image. */
	public void setBackgroundImageFit(int mode);
	/** Inquire whether background image is shown. */
	public boolean isShowingBackgroundImage();
	/** Show background image. */
	public void showBackgroundImage(boolean flag);
	/** Get foreground image. */
	public Image getForegroundImage();
	/** Set file of foreground image. */
	public void setForegroundImageFile(String fileName);
	/** Set fit mode of foreground image. */
	public void setForegroundImageFit(int mode);
	/** Inquire whether foreground image is shown. */
	public boolean isShowingForegroundImage();
	/** Show foreground image. */
	public void showForegroundImage(boolean flag);
	/** Get title of scene. */
	public String getSceneTitle();
	/** Set title of scene. */
	public void setSceneTitle(String title);
	/** Show title of scene. */
	public void showTitle(boolean flag);

	/** Get lighting model, 0 = none, 1 = lighting. */
	public int getLightingModel();
	/** Set lighting model, 0 = none, 1 = lighting. */
	public void setLightingModel(int model);
	/** Get lights of the display. */
	public PvLightIf[] getLights();
	/** Inquire whether a paint tag is set. */
	public boolean hasPaintTag(long tag);
	/** Set or clear a paint tag. */
	public void setPaintTag(long tag, boolean flag);
	/** Add an item with the given message id to the popup menu. */
	public void addPopupItem(int messageId);
	/** Remove all items from the popup menu. */
	public void clearPopupMenu();
	/** Set increments of grid. */
	public void setGridIncrements(int type, PdVector incr);

	/** Inquire whether axes are shown. */
	public boolean isShowingAxes();
	/** Show axes. */
	public void showAxes(boolean flag);
	/** Inquire whether bounding box is shown. */
	public boolean isShowingBndBox();
	/** Show bounding box. */
	public void showBndBox(boolean flag);
	/** Inquire whether grid is shown. */
	public boolean isShowingGrid();
	/** Show grid. */
	public void showGrid(boolean flag);
	/** Inquire whether depth cueing is shown. */
	public boolean isShowingDepthcue();
	/** Show depth cueing. */
	public void showDepthcue(boolean flag);
	/** Inquire whether edge aura is shown. */
	public boolean isShowingEdgeAura();
	/** Show edge aura. */
	public void showEdgeAura(boolean flag);
	/** Inquire whether shared edges are drawn once. */
	public boolean isShowingEdgesOnce();
	/** Inquire whether only visible geometries are listed. */
	public boolean isShowingVisible();
	/** Set whether only visible geometries are listed. */
	public void showVisible(boolean flag);
	/** Show the scene graph panel. */
	public void showScenegraph(boolean flag);

	/** Inquire whether 3D look is enabled. */
	public boolean isEnabled3DLook();
	/** Enable 3D look. */
	public void setEnabled3DLook(boolean flag);
	/** Inquire whether adaptive size is enabled. */
	public boolean isEnabledAdaptiveSize();
	/** Enable adaptive size. */
	public void setEnabledAdaptiveSize(boolean flag);
	/** Inquire whether anti-aliasing is enabled. */
	public boolean isEnabledAntiAlias();
	/** Enable anti-aliasing. */
	public void setEnabledAntiAlias(boolean flag);
	/** Inquire whether clipping is enabled. */
	public boolean isEnabledClip();
	/** Inquire whether clip bounds are enabled. */
	public boolean isEnabledClipBounds();
	/** Inquire whether inspection of geometries is enabled. */
	public boolean isEnabledInspection();
	/** Inquire whether the painters algorithm is enabled. */
	public boolean isEnabledPainters();
	/** Enable the painters algorithm. */
	public void setEnabledPainters(boolean flag);
	/** Inquire whether update of display is enabled. */
	public boolean isEnabledUpdate();
	/** Enable update of display. */
	public void setEnabledUpdate(boolean flag);
	/** Inquire whether z-buffer is enabled. */
	public boolean isEnabledZBuffer();
	/** Enable z-buffer. */
	public void setEnabledZBuffer(boolean flag);

	/** Save current settings as defaults. */
	public void saveDefaults();
	/** Save current settings as initial settings. */
	public void saveInitials();
}
