package jv.loader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.util.Arrays;
import java.util.BitSet;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.rsrc.PsAuthorInfo;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuVectorGeom;
import jv.viewer.PvLight;

/**
 * Display configuration: options, axes, rulers, cameras, lights, background and window of a
 * display, as read from a display file by PvDisplayLoader or returned by geometry loaders.
 * Use configure(display) to apply the configuration to a display and setOptions(display)
 * to take it from a display.
 * <p>
 * Boolean display options are addressed by their tag as used in display files, e.g. 1 antiAlias,
 * 3 fit, 5 axes, 10 background image, 12 bounding box, 15 depthcue, 18 edgeAura, 19 foreground image,
 * 20 frame, 30 zBuffer, 33 title, 35 box ratio, 36 clip bounds.
 */
public class PvDisplayOption extends PsObject {
	/** Number of option tags. */
	protected static final int NUM_OPTIONS = 48;

	/** Version of display file. */
	protected String m_version;
	/** Type of version of display file. */
	protected String m_versionType;
	/** Title of display. */
	protected String m_title;
	/** Abstract of display. */
	protected String m_abstract;
	/** Authors of display file. */
	protected PsAuthorInfo m_authorInfo;
	/** Paths to search for images. */
	protected String[] m_searchPaths;

	/** Values of boolean options indexed by tag. */
	protected BitSet m_option;
	/** Options which have been set explicitly; only these are applied to a display. */
	protected BitSet m_optionSet;

	/** Axes of display. */
	protected PgAxes m_axes;
	/** Flags whether axes have long hashings, in positive and negative direction. */
	protected boolean[] m_axesHash;
	/** Coordinate system of axes. */
	protected int m_axesCoordSystem;
	/** Type of axes, -1 if unset. */
	protected int m_axesType = -1;
	/** Dimension of axes. */
	protected int m_dimAxes = 3;
	/** Labels of axes. */
	protected String[] m_axesLabel;

	/** Color of bounding box, null if unset. */
	protected Color m_bndBoxColor;
	/** Thickness of bounding box, 0 if unset. */
	protected double m_bndBoxSize;
	/** Ratio of box sides, null if unset. */
	protected PdVector m_boxRatio;
	/** Selected axis of clip bounds, -1 if unset. */
	protected int m_clipBoundsType = -1;
	/** Clip bounds of each axis. */
	protected double[][] m_clipBounds = new double[3][];

	/** Projection type of current camera, see PvCameraIf.CAMERA_NAME. */
	protected int m_currentCamera;
	/** Lighting model, -1 if unset. */
	protected int m_lightingModel = -1;
	/** Index of selected light. */
	protected int m_selectedLight;
	/** Major mode of display, -1 if unset. */
	protected int m_majorMode = -1;
	/** Transformation mode of display. */
	protected int m_transformMode;

	/** Background color, null if unset. */
	protected Color m_backgroundColor;
	/** Background image. */
	protected Image m_backgroundImage;
	/** File of background image. */
	protected String m_backgroundImageFile;
	/** Fit of background image. */
	protected int m_backgroundImageFit;
	/** Foreground color, null if unset. */
	protected Color m_foregroundColor;
	/** Foreground image. */
	protected Image m_foregroundImage;
	/** File of foreground image. */
	protected String m_foregroundImageFile;
	/** Fit of foreground image. */
	protected int m_foregroundImageFit;
	/** Preview image of display. */
	protected Image m_previewImage;

	/** Position of window, null if unset. */
	protected Point m_windowPosition;
	/** Size of window, null if unset. */
	protected Dimension m_windowSize;

	/** Name of each camera. */
	protected String[] m_cameraName = new String[0];
	/** Projection type of each camera. */
	protected int[] m_cameraProjection = new int[0];
	/** Position of each camera. */
	protected PdVector[] m_cameraPosition = new PdVector[0];
	/** Interest point of each camera. */
	protected PdVector[] m_cameraInterest = new PdVector[0];
	/** Field of view of each camera. */
	protected double[] m_cameraFieldOfView = new double[0];
	/** Roll angle of each camera. */
	protected double[] m_cameraRoll = new double[0];
	/** Near clipping distance of each camera. */
	protected double[] m_cameraNearClip = new double[0];
	/** Far clipping distance of each camera. */
	protected double[] m_cameraFarClip = new double[0];
	/** Camera matrix of each camera. */
	protected PdMatrix[] m_cameraMatrix = new PdMatrix[0];
	/** Flag of each camera whether clipping is enabled. */
	protected boolean[] m_bEnabledCameraClip = new boolean[0];
	/** Flag of each camera whether scene ratio is enabled. */
	protected boolean[] m_bEnabledCameraSceneRatio = new boolean[0];
	/** Number of cameras. */
	protected int m_numCameras;
	/** Name of each light. */
	protected String[] m_lightName = new String[0];
	/** Type of each light. */
	protected int[] m_lightType = new int[0];
	/** Reference of position of each light. */
	protected int[] m_lightReference = new int[0];
	/** Shading of each light. */
	protected int[] m_lightShading = new int[0];
	/** Position of each light. */
	protected PdVector[] m_lightPosition = new PdVector[0];
	/** Interest point of each light. */
	protected PdVector[] m_lightInterest = new PdVector[0];
	/** Color of each light. */
	protected Color[] m_lightColor = new Color[0];
	/** Intensity of each light. */
	protected double[] m_lightIntensity = new double[0];
	/** Spot angle of each light. */
	protected double[] m_lightAngle = new double[0];
	/** Corona of each light. */
	protected double[] m_lightCorona = new double[0];
	/** Falloff exponent of each light. */
	protected double[] m_lightExponent = new double[0];
	/** Falloff range of each light. */
	protected double[] m_lightFalloff = new double[0];
	/** Flag of each light whether it is highlighted. */
	protected boolean[] m_bLightHighlight = new boolean[0];
	/** Flag of each light whether it is switched on. */
	protected boolean[] m_bLightSwitchedOn = new boolean[0];
	/** Flag of each light whether it is visible. */
	protected boolean[] m_bLightVisible = new boolean[0];
	/** Number of lights. */
	protected int m_numLights;
	/** Name of each ruler. */
	protected String[] m_rulerName = new String[0];
	/** Mode of each ruler. */
	protected int[] m_rulerMode = new int[0];
	/** Minimal value of each ruler. */
	protected double[] m_rulerMinValue = new double[0];
	/** Maximal value of each ruler. */
	protected double[] m_rulerMaxValue = new double[0];
	/** Unit of minor hashings of each ruler. */
	protected double[] m_rulerMinorHashUnit = new double[0];
	/** Unit of major hashings of each ruler. */
	protected double[] m_rulerMajorHashUnit = new double[0];
	/** Number of minor hashings of each ruler. */
	protected int[] m_rulerNumMinorHashings = new int[0];
	/** Number of major hashings of each ruler. */
	protected int[] m_rulerNumMajorHashings = new int[0];
	/** Color of each ruler. */
	protected Color[] m_rulerColor = new Color[0];
	/** Thickness of each ruler. */
	protected double[] m_rulerSize = new double[0];
	/** Flag of each ruler whether its ruler is shown. */
	protected boolean[] m_bShowRuler = new boolean[0];
	/** Flag of each ruler whether its arrow is shown. */
	protected boolean[] m_bShowRulerArrow = new boolean[0];
	/** Flag of each ruler whether its name is shown. */
	protected boolean[] m_bShowRulerName = new boolean[0];
	/** Flag of each ruler whether its numbers is shown. */
	protected boolean[] m_bShowRulerNumbers = new boolean[0];
	/** Flag of each ruler whether its hashings normal is shown. */
	protected boolean[] m_bShowRulerHashingsNormal = new boolean[0];
	/** Flag of each ruler whether its hashings up is shown. */
	protected boolean[] m_bShowRulerHashingsUp = new boolean[0];
	/** Flag of each ruler whether its major ticks is shown. */
	protected boolean[] m_bShowRulerTicksMajor = new boolean[0];
	/** Flag of each ruler whether its minor ticks is shown. */
	protected boolean[] m_bShowRulerTicksMinor = new boolean[0];
	/** Number of rulers. */
	protected int m_numRulers;

	/** Constructor. */
	public PvDisplayOption() {
		this(0);
	}

	/** Constructor with given number of cameras. */
	public PvDisplayOption(int numCameras) {
		super();
		m_option = new BitSet(NUM_OPTIONS);
		m_optionSet = new BitSet(NUM_OPTIONS);
		// Options which are on unless a display file hides them.
		int[] onTags = {11, 15, 16, 17, 25, 26, 40, 41, 42, 43, 44, 45};
		for (int i = 0; i < onTags.length; i++)
			m_option.set(onTags[i]);
		setNumCameras(numCameras);
	}

	/** Get boolean option with given tag. */
	public boolean getOption(int tag) {
		return m_option.get(tag);
	}

	/** Set boolean option with given tag. */
	public void setOption(int tag, boolean flag) {
		if (flag)
			m_option.set(tag);
		else
			m_option.clear(tag);
		m_optionSet.set(tag);
	}

	/** Get version of display file. */
	public String getVersion() {
		return m_version;
	}

	/** Set version of display file. */
	public void setVersion(String version) {
		m_version = version;
	}

	/** Get type of version. */
	public String getVersionType() {
		return m_versionType;
	}

	/** Set type of version. */
	public void setVersionType(String type) {
		m_versionType = type;
	}

	/** Get title. */
	public String getTitle() {
		return m_title;
	}

	/** Set title. */
	public void setTitle(String title) {
		m_title = title;
	}

	/** Get abstract. */
	public String getAbstract() {
		return m_abstract;
	}

	/** Set abstract. */
	public void setAbstract(String text) {
		m_abstract = text;
	}

	/** Get authors. */
	public PsAuthorInfo getAuthorInfo() {
		return m_authorInfo;
	}

	/** Set authors. */
	public void setAuthorInfo(PsAuthorInfo authorInfo) {
		m_authorInfo = authorInfo;
	}

	/** Set paths to search for images. */
	public void setSearchPaths(String[] paths) {
		m_searchPaths = paths;
	}

	/** Get axes of display, null if not available. */
	public PgAxes getAxes() {
		return m_axes;
	}

	/** Get flags of long hashings of axes. */
	public boolean[] getAxesHash() {
		return m_axesHash;
	}

	/** Set flags of long hashings of axes. */
	public void setAxesHash(boolean[] hash) {
		m_axesHash = hash;
	}

	/** Get coordinate system of axes. */
	public int getAxesCoordSystem() {
		return m_axesCoordSystem;
	}

	/** Set coordinate system of axes. */
	public void setAxesCoordSystem(int system) {
		m_axesCoordSystem = system;
	}

	/** Get type of axes, -1 if unset. */
	public int getAxesType() {
		return m_axesType;
	}

	/** Set type of axes. */
	public void setAxesType(int type) {
		m_axesType = type;
	}

	/** Get dimension of axes. */
	public int getDimAxes() {
		return m_dimAxes;
	}

	/** Set labels of axes. */
	public void setAxesLabel(String[] label) {
		m_axesLabel = label;
	}

	/** Get color of bounding box. */
	public Color getBndBoxColor() {
		return m_bndBoxColor;
	}

	/** Set color of bounding box. */
	public void setBndBoxColor(Color color) {
		m_bndBoxColor = color;
	}

	/** Get thickness of bounding box. */
	public double getBndBoxSize() {
		return m_bndBoxSize;
	}

	/** Set thickness of bounding box. */
	public void setBndBoxSize(double size) {
		m_bndBoxSize = size;
	}

	/** Get ratio of box sides. */
	public PdVector getBoxRatio() {
		return m_boxRatio;
	}

	/** Set ratio of box sides. */
	public void setBoxRatio(PdVector ratio) {
		m_boxRatio = ratio;
	}

	/** Get selected axis of clip bounds, -1 if unset. */
	public int getClipBoundsType() {
		return m_clipBoundsType;
	}

	/** Set selected axis of clip bounds. */
	public void setClipBoundsType(int type) {
		m_clipBoundsType = type;
	}

	/** Get clip bounds of axis with given index. */
	public double[] getClipBounds(int ind) {
		return m_clipBounds[ind];
	}

	/** Set clip bounds of axis with given index. */
	public void setClipBounds(int ind, double[] bounds) {
		m_clipBounds[ind] = bounds;
	}

	/** Get projection type of current camera. */
	public int getCurrentCamera() {
		return m_currentCamera;
	}

	/** Set projection type of current camera. */
	public void setCurrentCamera(int ind) {
		m_currentCamera = ind;
	}

	/** Get field of view of camera with given index. */
	public double getCameraAngle(int ind) {
		return getCameraFieldOfView(ind);
	}

	/** Get lighting model, -1 if unset. */
	public int getLightingModel() {
		return m_lightingModel;
	}

	/** Set lighting model. */
	public void setLightingModel(int model) {
		m_lightingModel = model;
	}

	/** Get index of selected light. */
	public int getSelectedLight() {
		return m_selectedLight;
	}

	/** Set index of selected light. */
	public void setSelectedLight(int ind) {
		m_selectedLight = ind;
	}

	/** Get major mode of display, -1 if unset. */
	public int getMajorMode() {
		return m_majorMode;
	}

	/** Set major mode of display. */
	public void setMajorMode(int mode) {
		m_majorMode = mode;
	}

	/** Get transformation mode. */
	public int getTransformMode() {
		return m_transformMode;
	}

	/** Set transformation mode. */
	public void setTransformMode(int mode) {
		m_transformMode = mode;
	}

	/** Get background color. */
	public Color getBackgroundColor() {
		return m_backgroundColor;
	}

	/** Set background color. */
	public void setBackgroundColor(Color color) {
		m_backgroundColor = color;
	}

	/** Get background image. */
	public Image getBackgroundImage() {
		return m_backgroundImage;
	}

	/** Set background image. */
	public void setBackgroundImage(Image image) {
		m_backgroundImage = image;
	}

	/** Get file of background image. */
	public String getBackgroundImageFile() {
		return m_backgroundImageFile;
	}

	/** Set file of background image. */
	public void setBackgroundImageFile(String file) {
		m_backgroundImageFile = file;
	}

	/** Get fit of background image. */
	public int getBackgroundImageFit() {
		return m_backgroundImageFit;
	}

	/** Set fit of background image. */
	public void setBackgroundImageFit(int fit) {
		m_backgroundImageFit = fit;
	}

	/** Get foreground color. */
	public Color getForegroundColor() {
		return m_foregroundColor;
	}

	/** Set foreground color. */
	public void setForegroundColor(Color color) {
		m_foregroundColor = color;
	}

	/** Get foreground image. */
	public Image getForegroundImage() {
		return m_foregroundImage;
	}

	/** Set foreground image. */
	public void setForegroundImage(Image image) {
		m_foregroundImage = image;
	}

	/** Get file of foreground image. */
	public String getForegroundImageFile() {
		return m_foregroundImageFile;
	}

	/** Set file of foreground image. */
	public void setForegroundImageFile(String file) {
		m_foregroundImageFile = file;
	}

	/** Get fit of foreground image. */
	public int getForegroundImageFit() {
		return m_foregroundImageFit;
	}

	/** Set fit of foreground image. */
	public void setForegroundImageFit(int fit) {
		m_foregroundImageFit = fit;
	}

	/** Get preview image of display. */
	public Image getPreviewImage() {
		return m_previewImage;
	}

	/** Set preview image of display. */
	public void setPreviewImage(Image image) {
		m_previewImage = image;
	}

	/** Get position of window, null if unset. */
	public Point getWindowPosition() {
		return m_windowPosition;
	}

	/** Set position of window. */
	public void setWindowPosition(Point position) {
		m_windowPosition = position;
	}

	/** Get size of window, null if unset. */
	public Dimension getWindowSize() {
		return m_windowSize;
	}

	/** Set size of window. */
	public void setWindowSize(Dimension size) {
		m_windowSize = size;
	}

	/**
	 * Apply this configuration to a display: colors, images, modes, the options set
	 * explicitly, and the current camera.
	 */
	public void configure(PvDisplayIf disp) {
		if (disp == null) {
			PsDebug.warning("missing display");
			return;
		}
		if (m_backgroundColor != null)
			disp.setBackgroundColor(m_backgroundColor);
		if (m_foregroundColor != null)
			disp.setForegroundColor(m_foregroundColor);
		if (m_backgroundImageFile != null) {
			disp.setBackgroundImageFile(m_backgroundImageFile);
			disp.setBackgroundImageFit(m_backgroundImageFit);
		}
		if (m_optionSet.get(10))
			disp.showBackgroundImage(m_option.get(10));
		if (m_foregroundImageFile != null) {
			disp.setForegroundImageFile(m_foregroundImageFile);
			disp.setForegroundImageFit(m_foregroundImageFit);
		}
		if (m_optionSet.get(19))
			disp.showForegroundImage(m_option.get(19));
		if (m_majorMode != -1)
			disp.setMajorMode(m_majorMode);
		if (m_lightingModel != -1)
			disp.setLightingModel(m_lightingModel);
		if (m_optionSet.get(1))
			disp.setEnabledAntiAlias(m_option.get(1));
		if (m_optionSet.get(5))
			disp.showAxes(m_option.get(5));
		if (m_optionSet.get(12))
			disp.showBndBox(m_option.get(12));
		if (m_optionSet.get(15))
			disp.showDepthcue(m_option.get(15));
		if (m_optionSet.get(18))
			disp.showEdgeAura(m_option.get(18));
		if (m_optionSet.get(20))
			disp.showFrame(m_option.get(20));
		if (m_optionSet.get(30))
			disp.setEnabledZBuffer(m_option.get(30));
		// The current camera is given by its projection type, the camera of that type is applied.
		int ind = 0;
		while (ind < m_numCameras && m_cameraProjection[ind] != m_currentCamera)
			ind++;
		if (ind < m_numCameras && m_cameraInterest[ind] != null && m_cameraPosition[ind] != null) {
			disp.selectCamera(m_currentCamera);
			PvCameraIf cam = disp.getCamera();
			if (cam != null) {
				// Position and interest give the viewing direction, the distance is left to the display.
				PdVector dir = PdVector.subNew(m_cameraInterest[ind], m_cameraPosition[ind]);
				cam.setInterest(m_cameraInterest[ind]);
				if (dir.normalize()) {
					cam.setViewDir(dir);
					cam.setUpVector(getUpVector(dir, m_cameraRoll[ind]));
				}
				if (m_cameraFieldOfView[ind] >= 0.)
					cam.setFieldOfView(m_cameraFieldOfView[ind]);
			}
		}
	}

	/**
	 * Up vector of a camera looking along the unit vector view with the given roll in degrees, as PgPdfLoader
	 * reads the roll: the part of the z-axis orthogonal to the view, or of (0,1,1) if the view is along the
	 * z-axis, turned about the view by -roll.
	 */
	private static PdVector getUpVector(PdVector view, double roll) {
		PdVector norm = new PdVector(0., 0., 1.);
		PdVector up = norm.orthogonalPart(null, view);
		if (!up.normalize()) {
			norm.m_data[1] += 1;
			up = norm.orthogonalPart(null, view);
			up.normalize();
		}
		PuVectorGeom.rotatePointAroundVector(up, PdVector.copyNew(up), view, Math.PI * -roll / 180.0);
		return up;
	}

	/** Take configuration from a display: colors, modes, options, axes, window size, cameras and lights. */
	public void setOptions(PvDisplayIf disp) {
		if (disp == null) {
			PsDebug.warning("missing display");
			return;
		}
		setName(disp.getName());
		m_backgroundColor = disp.getBackgroundColor();
		m_majorMode = disp.getMajorMode();
		m_lightingModel = disp.getLightingModel();
		setOption(1, disp.isEnabledAntiAlias());
		setOption(10, disp.isShowingBackgroundImage());
		setOption(12, disp.isShowingBndBox());
		setOption(15, disp.isShowingDepthcue());
		setOption(18, disp.isShowingEdgeAura());
		setOption(30, disp.isEnabledZBuffer());
		setOption(5, disp.isShowingAxes());
		if (disp.isShowingAxes() && disp instanceof jv.viewer.PvDisplay)
			m_axes = ((jv.viewer.PvDisplay)disp).getAxes();
		if (disp.getSceneTitle() != null)
			m_title = disp.getSceneTitle();
		m_windowSize = disp.getSize();
		// Cameras are indexed by their projection type.
		PvCameraIf current = disp.getCamera();
		setNumCameras(PvCameraIf.CAMERA_NAME.length);
		for (int i = 0; i < m_numCameras; i++) {
			PvCameraIf cam = disp.getCamera(i);
			if (cam == null)
				continue;
			if (cam == current)
				m_currentCamera = i;
			m_cameraName[i] = PvCameraIf.CAMERA_NAME[i];
			m_cameraProjection[i] = i;
			m_cameraPosition[i] = cam.getPosition();
			m_cameraInterest[i] = cam.getInterest();
			m_cameraFieldOfView[i] = cam.getFieldOfView();
			// The roll is the angle by which the up vector of the roll 0 is turned about the view into the camera's.
			PdVector view = cam.getViewDir(), up = cam.getUpVector(), up0 = getUpVector(view, 0.);
			m_cameraRoll[i] = -Math.toDegrees(Math.atan2(PdVector.crossNew(up0, up).dot(view), up0.dot(up)));
			m_cameraNearClip[i] = cam.getNearClip();
			m_cameraFarClip[i] = cam.getFarClip();
			m_bEnabledCameraClip[i] = cam.isEnabledClip();
			m_bEnabledCameraSceneRatio[i] = cam.isEnabledSceneRatio();
			m_cameraMatrix[i] = cam.getTransMatrix(4);
		}
		PvLightIf[] light = disp.getLights();
		setNumLights(light == null ? 0 : light.length);
		for (int i = 0; i < m_numLights; i++) {
			m_lightName[i] = light[i].getName();
			if (!(light[i] instanceof PvLight))
				continue;
			PvLight l = (PvLight)light[i];
			m_lightType[i] = l.getLightType();
			m_lightReference[i] = l.getReference();
			m_lightShading[i] = l.getShading();
			m_lightPosition[i] = l.getPosition();
			m_lightInterest[i] = l.getInterest();
			m_lightColor[i] = l.getColor();
			m_lightIntensity[i] = l.getIntensity();
			m_lightAngle[i] = l.getAngle();
			m_lightCorona[i] = l.getCorona();
			m_lightExponent[i] = l.getExponent();
			m_lightFalloff[i] = l.getFalloff();
			m_bLightHighlight[i] = l.isHighlight();
			m_bLightSwitchedOn[i] = l.isSwitchedOn();
			m_bLightVisible[i] = l.isVisible();
		}
	}


	/** Get number of cameras. */
	public int getNumCameras() {
		return m_numCameras;
	}
	/** Set number of cameras, keeping existing data. */
	public void setNumCameras(int num) {
		if (num < 0)
			return;
		int old = m_numCameras;
		m_numCameras = num;
		m_cameraName = Arrays.copyOf(m_cameraName, num);
		m_cameraProjection = Arrays.copyOf(m_cameraProjection, num);
		for (int i = old; i < num; i++)
			m_cameraProjection[i] = 1;
		m_cameraPosition = Arrays.copyOf(m_cameraPosition, num);
		m_cameraInterest = Arrays.copyOf(m_cameraInterest, num);
		m_cameraFieldOfView = Arrays.copyOf(m_cameraFieldOfView, num);
		m_cameraRoll = Arrays.copyOf(m_cameraRoll, num);
		m_cameraNearClip = Arrays.copyOf(m_cameraNearClip, num);
		m_cameraFarClip = Arrays.copyOf(m_cameraFarClip, num);
		m_cameraMatrix = Arrays.copyOf(m_cameraMatrix, num);
		m_bEnabledCameraClip = Arrays.copyOf(m_bEnabledCameraClip, num);
		m_bEnabledCameraSceneRatio = Arrays.copyOf(m_bEnabledCameraSceneRatio, num);
	}
	/** Get name of camera with given index. */
	public String getCameraName(int ind) {
		return m_cameraName[ind];
	}
	/** Set name of camera with given index. */
	public void setCameraName(int ind, String value) {
		m_cameraName[ind] = value;
	}
	/** Get projection type of camera with given index. */
	public int getCameraProjection(int ind) {
		return m_cameraProjection[ind];
	}
	/** Set projection type of camera with given index. */
	public void setCameraProjection(int ind, int value) {
		m_cameraProjection[ind] = value;
	}
	/** Get position of camera with given index. */
	public PdVector getCameraPosition(int ind) {
		return m_cameraPosition[ind];
	}
	/** Set position of camera with given index. */
	public void setCameraPosition(int ind, PdVector value) {
		m_cameraPosition[ind] = value;
	}
	/** Get interest point of camera with given index. */
	public PdVector getCameraInterest(int ind) {
		return m_cameraInterest[ind];
	}
	/** Set interest point of camera with given index. */
	public void setCameraInterest(int ind, PdVector value) {
		m_cameraInterest[ind] = value;
	}
	/** Get field of view of camera with given index. */
	public double getCameraFieldOfView(int ind) {
		return m_cameraFieldOfView[ind];
	}
	/** Set field of view of camera with given index. */
	public void setCameraFieldOfView(int ind, double value) {
		m_cameraFieldOfView[ind] = value;
	}
	/** Get roll angle of camera with given index. */
	public double getCameraRoll(int ind) {
		return m_cameraRoll[ind];
	}
	/** Set roll angle of camera with given index. */
	public void setCameraRoll(int ind, double value) {
		m_cameraRoll[ind] = value;
	}
	/** Get near clipping distance of camera with given index. */
	public double getCameraNearClip(int ind) {
		return m_cameraNearClip[ind];
	}
	/** Set near clipping distance of camera with given index. */
	public void setCameraNearClip(int ind, double value) {
		m_cameraNearClip[ind] = value;
	}
	/** Get far clipping distance of camera with given index. */
	public double getCameraFarClip(int ind) {
		return m_cameraFarClip[ind];
	}
	/** Set far clipping distance of camera with given index. */
	public void setCameraFarClip(int ind, double value) {
		m_cameraFarClip[ind] = value;
	}
	/** Get camera matrix of camera with given index. */
	public PdMatrix getCameraMatrix(int ind) {
		return m_cameraMatrix[ind];
	}
	/** Set camera matrix of camera with given index. */
	public void setCameraMatrix(int ind, PdMatrix value) {
		m_cameraMatrix[ind] = value;
	}
	/** Check whether clipping of camera with given index is enabled. */
	public boolean isEnabledCameraClip(int ind) {
		return m_bEnabledCameraClip[ind];
	}
	/** Enable clipping of camera with given index. */
	public void setEnabledCameraClip(int ind, boolean flag) {
		m_bEnabledCameraClip[ind] = flag;
	}
	/** Check whether scene ratio of camera with given index is enabled. */
	public boolean isEnabledCameraSceneRatio(int ind) {
		return m_bEnabledCameraSceneRatio[ind];
	}
	/** Enable scene ratio of camera with given index. */
	public void setEnabledCameraSceneRatio(int ind, boolean flag) {
		m_bEnabledCameraSceneRatio[ind] = flag;
	}
	/** Get number of lights. */
	public int getNumLights() {
		return m_numLights;
	}
	/** Set number of lights, keeping existing data. */
	public void setNumLights(int num) {
		if (num < 0)
			return;
		int old = m_numLights;
		m_numLights = num;
		m_lightName = Arrays.copyOf(m_lightName, num);
		m_lightType = Arrays.copyOf(m_lightType, num);
		for (int i = old; i < num; i++)
			m_lightType[i] = 1;
		m_lightReference = Arrays.copyOf(m_lightReference, num);
		m_lightShading = Arrays.copyOf(m_lightShading, num);
		m_lightPosition = Arrays.copyOf(m_lightPosition, num);
		m_lightInterest = Arrays.copyOf(m_lightInterest, num);
		m_lightColor = Arrays.copyOf(m_lightColor, num);
		for (int i = old; i < num; i++)
			m_lightColor[i] = Color.white;
		m_lightIntensity = Arrays.copyOf(m_lightIntensity, num);
		for (int i = old; i < num; i++)
			m_lightIntensity[i] = 1.;
		m_lightAngle = Arrays.copyOf(m_lightAngle, num);
		m_lightCorona = Arrays.copyOf(m_lightCorona, num);
		m_lightExponent = Arrays.copyOf(m_lightExponent, num);
		m_lightFalloff = Arrays.copyOf(m_lightFalloff, num);
		m_bLightHighlight = Arrays.copyOf(m_bLightHighlight, num);
		m_bLightSwitchedOn = Arrays.copyOf(m_bLightSwitchedOn, num);
		for (int i = old; i < num; i++)
			m_bLightSwitchedOn[i] = true;
		m_bLightVisible = Arrays.copyOf(m_bLightVisible, num);
	}
	/** Get name of light with given index. */
	public String getLightName(int ind) {
		return m_lightName[ind];
	}
	/** Set name of light with given index. */
	public void setLightName(int ind, String value) {
		m_lightName[ind] = value;
	}
	/** Get type of light with given index. */
	public int getLightType(int ind) {
		return m_lightType[ind];
	}
	/** Set type of light with given index. */
	public void setLightType(int ind, int value) {
		m_lightType[ind] = value;
	}
	/** Get reference of position of light with given index. */
	public int getLightReference(int ind) {
		return m_lightReference[ind];
	}
	/** Set reference of position of light with given index. */
	public void setLightReference(int ind, int value) {
		m_lightReference[ind] = value;
	}
	/** Get shading of light with given index. */
	public int getLightShading(int ind) {
		return m_lightShading[ind];
	}
	/** Set shading of light with given index. */
	public void setLightShading(int ind, int value) {
		m_lightShading[ind] = value;
	}
	/** Get position of light with given index. */
	public PdVector getLightPosition(int ind) {
		return m_lightPosition[ind];
	}
	/** Set position of light with given index. */
	public void setLightPosition(int ind, PdVector value) {
		m_lightPosition[ind] = value;
	}
	/** Get interest point of light with given index. */
	public PdVector getLightInterest(int ind) {
		return m_lightInterest[ind];
	}
	/** Set interest point of light with given index. */
	public void setLightInterest(int ind, PdVector value) {
		m_lightInterest[ind] = value;
	}
	/** Get color of light with given index. */
	public Color getLightColor(int ind) {
		return m_lightColor[ind];
	}
	/** Set color of light with given index. */
	public void setLightColor(int ind, Color value) {
		m_lightColor[ind] = value;
	}
	/** Get intensity of light with given index. */
	public double getLightIntensity(int ind) {
		return m_lightIntensity[ind];
	}
	/** Set intensity of light with given index. */
	public void setLightIntensity(int ind, double value) {
		m_lightIntensity[ind] = value;
	}
	/** Get spot angle of light with given index. */
	public double getLightAngle(int ind) {
		return m_lightAngle[ind];
	}
	/** Set spot angle of light with given index. */
	public void setLightAngle(int ind, double value) {
		m_lightAngle[ind] = value;
	}
	/** Get corona of light with given index. */
	public double getLightCorona(int ind) {
		return m_lightCorona[ind];
	}
	/** Set corona of light with given index. */
	public void setLightCorona(int ind, double value) {
		m_lightCorona[ind] = value;
	}
	/** Get falloff exponent of light with given index. */
	public double getLightExponent(int ind) {
		return m_lightExponent[ind];
	}
	/** Set falloff exponent of light with given index. */
	public void setLightExponent(int ind, double value) {
		m_lightExponent[ind] = value;
	}
	/** Get falloff range of light with given index. */
	public double getLightFalloff(int ind) {
		return m_lightFalloff[ind];
	}
	/** Set falloff range of light with given index. */
	public void setLightFalloff(int ind, double value) {
		m_lightFalloff[ind] = value;
	}
	/** Check whether light with given index is highlighted. */
	public boolean isLightHighlight(int ind) {
		return m_bLightHighlight[ind];
	}
	/** Set whether light with given index is highlighted. */
	public void setLightHighlight(int ind, boolean flag) {
		m_bLightHighlight[ind] = flag;
	}
	/** Check whether light with given index is switched on. */
	public boolean isLightSwitchedOn(int ind) {
		return m_bLightSwitchedOn[ind];
	}
	/** Set whether light with given index is switched on. */
	public void setLightSwitchedOn(int ind, boolean flag) {
		m_bLightSwitchedOn[ind] = flag;
	}
	/** Check whether light with given index is visible. */
	public boolean isLightVisible(int ind) {
		return m_bLightVisible[ind];
	}
	/** Set whether light with given index is visible. */
	public void setLightVisible(int ind, boolean flag) {
		m_bLightVisible[ind] = flag;
	}
	/** Get number of rulers. */
	public int getNumRulers() {
		return m_numRulers;
	}
	/** Set number of rulers, keeping existing data. */
	public void setNumRulers(int num) {
		if (num < 0)
			return;
		int old = m_numRulers;
		m_numRulers = num;
		m_rulerName = Arrays.copyOf(m_rulerName, num);
		m_rulerMode = Arrays.copyOf(m_rulerMode, num);
		m_rulerMinValue = Arrays.copyOf(m_rulerMinValue, num);
		m_rulerMaxValue = Arrays.copyOf(m_rulerMaxValue, num);
		for (int i = old; i < num; i++)
			m_rulerMaxValue[i] = 1.;
		m_rulerMinorHashUnit = Arrays.copyOf(m_rulerMinorHashUnit, num);
		m_rulerMajorHashUnit = Arrays.copyOf(m_rulerMajorHashUnit, num);
		m_rulerNumMinorHashings = Arrays.copyOf(m_rulerNumMinorHashings, num);
		m_rulerNumMajorHashings = Arrays.copyOf(m_rulerNumMajorHashings, num);
		m_rulerColor = Arrays.copyOf(m_rulerColor, num);
		m_rulerSize = Arrays.copyOf(m_rulerSize, num);
		m_bShowRuler = Arrays.copyOf(m_bShowRuler, num);
		for (int i = old; i < num; i++)
			m_bShowRuler[i] = true;
		m_bShowRulerArrow = Arrays.copyOf(m_bShowRulerArrow, num);
		m_bShowRulerName = Arrays.copyOf(m_bShowRulerName, num);
		m_bShowRulerNumbers = Arrays.copyOf(m_bShowRulerNumbers, num);
		for (int i = old; i < num; i++)
			m_bShowRulerNumbers[i] = true;
		m_bShowRulerHashingsNormal = Arrays.copyOf(m_bShowRulerHashingsNormal, num);
		m_bShowRulerHashingsUp = Arrays.copyOf(m_bShowRulerHashingsUp, num);
		m_bShowRulerTicksMajor = Arrays.copyOf(m_bShowRulerTicksMajor, num);
		for (int i = old; i < num; i++)
			m_bShowRulerTicksMajor[i] = true;
		m_bShowRulerTicksMinor = Arrays.copyOf(m_bShowRulerTicksMinor, num);
		for (int i = old; i < num; i++)
			m_bShowRulerTicksMinor[i] = true;
	}
	/** Get name of ruler with given index. */
	public String getRulerName(int ind) {
		return m_rulerName[ind];
	}
	/** Set name of ruler with given index. */
	public void setRulerName(int ind, String value) {
		m_rulerName[ind] = value;
	}
	/** Get mode of ruler with given index. */
	public int getRulerMode(int ind) {
		return m_rulerMode[ind];
	}
	/** Set mode of ruler with given index. */
	public void setRulerMode(int ind, int value) {
		m_rulerMode[ind] = value;
	}
	/** Get minimal value of ruler with given index. */
	public double getRulerMinValue(int ind) {
		return m_rulerMinValue[ind];
	}
	/** Set minimal value of ruler with given index. */
	public void setRulerMinValue(int ind, double value) {
		m_rulerMinValue[ind] = value;
	}
	/** Get maximal value of ruler with given index. */
	public double getRulerMaxValue(int ind) {
		return m_rulerMaxValue[ind];
	}
	/** Set maximal value of ruler with given index. */
	public void setRulerMaxValue(int ind, double value) {
		m_rulerMaxValue[ind] = value;
	}
	/** Get unit of minor hashings of ruler with given index. */
	public double getRulerMinorHashUnit(int ind) {
		return m_rulerMinorHashUnit[ind];
	}
	/** Set unit of minor hashings of ruler with given index. */
	public void setRulerMinorHashUnit(int ind, double value) {
		m_rulerMinorHashUnit[ind] = value;
	}
	/** Get unit of major hashings of ruler with given index. */
	public double getRulerMajorHashUnit(int ind) {
		return m_rulerMajorHashUnit[ind];
	}
	/** Set unit of major hashings of ruler with given index. */
	public void setRulerMajorHashUnit(int ind, double value) {
		m_rulerMajorHashUnit[ind] = value;
	}
	/** Get number of minor hashings of ruler with given index. */
	public int getRulerNumMinorHashings(int ind) {
		return m_rulerNumMinorHashings[ind];
	}
	/** Set number of minor hashings of ruler with given index. */
	public void setRulerNumMinorHashings(int ind, int value) {
		m_rulerNumMinorHashings[ind] = value;
	}
	/** Get number of major hashings of ruler with given index. */
	public int getRulerNumMajorHashings(int ind) {
		return m_rulerNumMajorHashings[ind];
	}
	/** Set number of major hashings of ruler with given index. */
	public void setRulerNumMajorHashings(int ind, int value) {
		m_rulerNumMajorHashings[ind] = value;
	}
	/** Get color of ruler with given index. */
	public Color getRulerColor(int ind) {
		return m_rulerColor[ind];
	}
	/** Set color of ruler with given index. */
	public void setRulerColor(int ind, Color value) {
		m_rulerColor[ind] = value;
	}
	/** Get thickness of ruler with given index. */
	public double getRulerSize(int ind) {
		return m_rulerSize[ind];
	}
	/** Set thickness of ruler with given index. */
	public void setRulerSize(int ind, double value) {
		m_rulerSize[ind] = value;
	}
	/** Check whether ruler of ruler with given index is shown. */
	public boolean isShowingRuler(int ind) {
		return m_bShowRuler[ind];
	}
	/** Show ruler of ruler with given index. */
	public void showRuler(int ind, boolean flag) {
		m_bShowRuler[ind] = flag;
	}
	/** Check whether arrow of ruler with given index is shown. */
	public boolean isShowingRulerArrow(int ind) {
		return m_bShowRulerArrow[ind];
	}
	/** Show arrow of ruler with given index. */
	public void showRulerArrow(int ind, boolean flag) {
		m_bShowRulerArrow[ind] = flag;
	}
	/** Check whether name of ruler with given index is shown. */
	public boolean isShowingRulerName(int ind) {
		return m_bShowRulerName[ind];
	}
	/** Show name of ruler with given index. */
	public void showRulerName(int ind, boolean flag) {
		m_bShowRulerName[ind] = flag;
	}
	/** Check whether numbers of ruler with given index is shown. */
	public boolean isShowingRulerNumbers(int ind) {
		return m_bShowRulerNumbers[ind];
	}
	/** Show numbers of ruler with given index. */
	public void showRulerNumbers(int ind, boolean flag) {
		m_bShowRulerNumbers[ind] = flag;
	}
	/** Check whether hashings normal of ruler with given index is shown. */
	public boolean isShowingRulerHashingsNormal(int ind) {
		return m_bShowRulerHashingsNormal[ind];
	}
	/** Show hashings normal of ruler with given index. */
	public void showRulerHashingsNormal(int ind, boolean flag) {
		m_bShowRulerHashingsNormal[ind] = flag;
	}
	/** Check whether hashings up of ruler with given index is shown. */
	public boolean isShowingRulerHashingsUp(int ind) {
		return m_bShowRulerHashingsUp[ind];
	}
	/** Show hashings up of ruler with given index. */
	public void showRulerHashingsUp(int ind, boolean flag) {
		m_bShowRulerHashingsUp[ind] = flag;
	}
	/** Check whether major ticks of ruler with given index is shown. */
	public boolean isShowingRulerTicksMajor(int ind) {
		return m_bShowRulerTicksMajor[ind];
	}
	/** Show major ticks of ruler with given index. */
	public void showRulerTicksMajor(int ind, boolean flag) {
		m_bShowRulerTicksMajor[ind] = flag;
	}
	/** Check whether minor ticks of ruler with given index is shown. */
	public boolean isShowingRulerTicksMinor(int ind) {
		return m_bShowRulerTicksMinor[ind];
	}
	/** Show minor ticks of ruler with given index. */
	public void showRulerTicksMinor(int ind, boolean flag) {
		m_bShowRulerTicksMinor[ind] = flag;
	}
}
