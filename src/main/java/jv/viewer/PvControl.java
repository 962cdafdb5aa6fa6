package jv.viewer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.anim.PsAnimation;
import jv.anim.PsTimeListenerIf;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.velroLin.PsTabPanel;
import jv.vecmath.PdVector;

/**
 * Control panel of the viewer, a frame with one tab for each panel: the project panel (id 10),
 * the inspector panels of the current geometry (info 12, material 13, boundary 14, texture 15,
 * vector 16, configuration 17, label 18), the axes (20), camera (21) and display (22) panels of the
 * current display, and the animation panel (33) of the current project or geometry.
 */
public class PvControl extends PsMainFrame implements ActionListener, ItemListener, PsUpdateIf {
	/** Panel ids of the tabs, and the geometry tags telling whether a geometry has that panel. */
	protected static final int[] PANEL_ID	= {10, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 33};
	protected static final int[] PANEL_TAG	= {-1, PsObject.HAS_INFO_PANEL, PsObject.HAS_MATERIAL_PANEL,
		PsObject.HAS_BOUNDARY_PANEL, PsObject.HAS_TEXTURE_PANEL, PsObject.HAS_VECTOR_PANEL, PsObject.HAS_CONFIG_PANEL,
		PsObject.HAS_LABEL_PANEL, -1, -1, -1, -1};
	protected static final String[] PANEL_NAME = {"Project", "Info", "Material", "Boundary", "Texture",
		"Vector", "Config", "Label", "Axis", "Camera", "Display", "Animation"};
	protected static final String[] PANEL_EXT = {null, "_IP", "_MP", "_BP", "_TP", "_VP", "_CP", "_LP", null, null, null, null};

	protected PvViewer m_viewer;
	protected PgGeometryIf m_geometry;
	protected PvDisplayIf m_display;
	protected PjProject m_project;
	protected PsTabPanel m_tabPanel;
	/** Holders of the tabs, in the order of PANEL_ID. */
	protected PsPanel[] m_holder;
	/** Panels shown in the holders. */
	protected Component[] m_shown;
	/** Panel ids which are disabled by the viewer. */
	protected boolean[] m_disabled;
	/** Index of a tab whose panel is asked for by getPanel or releasePanel, else -1. */
	private int m_asked = -1;
	/** Name of the tab shown when the tabs were filled last. */
	private String m_currentTab;

	// Camera panel
	protected Choice m_cCamera, m_cProjection;
	protected TextField m_tDist, m_tFov;
	protected Button m_bFit, m_bReset;
	// Display panel
	protected Choice m_cMode, m_cBackground;
	protected Checkbox m_xAxes, m_xBndBox, m_xTitle;
	protected static final int[] MODE = {0, 1, 3, 4, 5, 6};
	protected static final String[] MODE_NAME = {"Rotate", "Scale", "Translate", "Translate Z", "Pick", "Initial"};
	protected static final Color[] BACK_COLOR = {Color.white, Color.black, Color.lightGray, Color.darkGray, Color.blue};
	protected static final String[] BACK_NAME = {"White", "Black", "Light Gray", "Dark Gray", "Blue"};

	/** Create control panel of the viewer. */
	public PvControl(PvViewer viewer) {
		super(PsConfig.getMessage(true, 24000, "Control Panel"));
		m_viewer = viewer;
		setShortTitle(getTitle());
		setMenuBar(viewer.newMenuBar(this));
		recreatePanels();
	}

	/** Build all tabs anew, e.g. after change of language or font. */
	public void recreatePanels() {
		removeAll();
		setLayout(new BorderLayout());
		m_tabPanel = new PsTabPanel();
		m_tabPanel.setParent(this);
		m_holder = new PsPanel[PANEL_ID.length];
		m_shown = new Component[PANEL_ID.length];
		if (m_disabled == null)
			m_disabled = new boolean[PANEL_ID.length];
		for (int i = 0; i < PANEL_ID.length; i++) {
			m_holder[i] = new PsPanel(new BorderLayout());
			m_tabPanel.addPanel(PsConfig.getMessage(true, 24000, PANEL_NAME[i]), m_holder[i]);
		}
		m_holder[index(21)].add(newCameraPanel(), BorderLayout.NORTH);
		m_holder[index(22)].add(newDisplayPanel(), BorderLayout.NORTH);
		add(m_tabPanel, BorderLayout.CENTER);
		setSize(320, 480);
		fill();
	}

	private static int index(int panelId) {
		for (int i = 0; i < PANEL_ID.length; i++)
			if (PANEL_ID[i] == panelId)
				return i;
		return -1;
	}

	private Panel newCameraPanel() {
		PsPanel p = new PsPanel(new GridLayout(0, 2));
		m_cCamera = new Choice();
		for (int i = 0; i < PvCameraIf.CAMERA_NAME.length; i++)
			m_cCamera.add(PvCameraIf.CAMERA_NAME[i]);
		m_cProjection = new Choice();
		m_cProjection.add(PsConfig.getMessage(true, 24000, "Perspective"));
		m_cProjection.add(PsConfig.getMessage(true, 24000, "Orthographic"));
		m_tDist = new TextField(8);
		m_tFov = new TextField(8);
		m_bFit = new Button(PsConfig.getMessage(true, 24000, "Fit"));
		m_bReset = new Button(PsConfig.getMessage(true, 24000, "Reset"));
		addRow(p, "Camera", m_cCamera);
		addRow(p, "Projection", m_cProjection);
		addRow(p, "Distance", m_tDist);
		addRow(p, "Field of View", m_tFov);
		p.add(m_bFit);
		p.add(m_bReset);
		m_cCamera.addItemListener(this);
		m_cProjection.addItemListener(this);
		m_tDist.addActionListener(this);
		m_tFov.addActionListener(this);
		m_bFit.addActionListener(this);
		m_bReset.addActionListener(this);
		return p;
	}

	private Panel newDisplayPanel() {
		PsPanel p = new PsPanel(new GridLayout(0, 2));
		m_cMode = new Choice();
		for (int i = 0; i < MODE_NAME.length; i++)
			m_cMode.add(PsConfig.getMessage(true, 24000, MODE_NAME[i]));
		m_cBackground = new Choice();
		for (int i = 0; i < BACK_NAME.length; i++)
			m_cBackground.add(PsConfig.getMessage(true, 24000, BACK_NAME[i]));
		m_xAxes = new Checkbox(PsConfig.getMessage(true, 24000, "Axes"));
		m_xBndBox = new Checkbox(PsConfig.getMessage(true, 24000, "Bounding Box"));
		m_xTitle = new Checkbox(PsConfig.getMessage(true, 24000, "Title"));
		addRow(p, "Mode", m_cMode);
		addRow(p, "Background", m_cBackground);
		p.add(m_xAxes);
		p.add(m_xBndBox);
		p.add(m_xTitle);
		m_cMode.addItemListener(this);
		m_cBackground.addItemListener(this);
		m_xAxes.addItemListener(this);
		m_xBndBox.addItemListener(this);
		m_xTitle.addItemListener(this);
		return p;
	}

	private static void addRow(Panel p, String label, Component comp) {
		p.add(new Label(PsConfig.getMessage(true, 24000, label)));
		p.add(comp);
	}

	/** Set current geometry whose inspector panels are shown. */
	public void setGeometry(PgGeometryIf geom) {
		m_geometry = geom;
		fill();
	}
	/** Set current display whose camera and settings are controlled. */
	public void setDisplay(PvDisplayIf disp) {
		m_display = disp;
		fill();
	}
	/** Set current project whose panel is shown. */
	public void setProject(PjProject project) {
		m_project = project;
		fill();
	}

	/** Put the panels of the current project, geometry and display into the tabs. */
	protected void fill() {
		if (m_holder == null)
			return;
		for (int i = 0; i < PANEL_ID.length; i++) {
			Component panel = null;
			boolean bGeom = false;
			int id = PANEL_ID[i];
			if (id == 10) {
				if (m_project != null)
					panel = m_project.getInfoPanel();
			} else if (id == 20) {
				if (m_display instanceof PvDisplay)
					panel = ((PvDisplay)m_display).getAxes().getControlPanel();
			} else if (id == 33) {
				PsAnimation anim = getAnimation();
				if (anim != null)
					panel = anim.getInfoPanel();
			} else if (PANEL_EXT[i] != null) {
				// An inspector is built when its tab is shown, not when its geometry is selected.
				bGeom = m_geometry instanceof PsObject && m_geometry.isConfigurable(PANEL_TAG[i]);
				if (bGeom && (i == m_asked || PsConfig.getMessage(true, 24000, PANEL_NAME[i]).equals(m_tabPanel.getCurrentPanel())))
					panel = ((PsObject)m_geometry).assureInspector(PANEL_NAME[i], PANEL_EXT[i]);
			}
			if (id != 21 && id != 22 && panel != m_shown[i]) {
				if (m_shown[i] != null && m_shown[i].getParent() == m_holder[i])
					m_holder[i].remove(m_shown[i]);
				if (panel != null)
					m_holder[i].add(panel, BorderLayout.CENTER);
				m_shown[i] = panel;
				m_holder[i].validate();
			}
			boolean bAvail = (id == 21 || id == 22) ? m_display != null : panel != null || bGeom;
			m_tabPanel.setEnableTab(PsConfig.getMessage(true, 24000, PANEL_NAME[i]), bAvail && !m_disabled[i]);
		}
		updateDisplayPanels();
	}

	/** Fill the tab which the tab panel has just shown, when another tab than before is shown. */
	public boolean update(Object event) {
		if (event == m_tabPanel && m_tabPanel.getCurrentPanel() != null
			&& !m_tabPanel.getCurrentPanel().equals(m_currentTab)) {
			m_currentTab = m_tabPanel.getCurrentPanel();
			fill();
		}
		return true;
	}
	/** The control panel has no father. */
	public PsUpdateIf getFather() {
		return null;
	}

	/** Get the animation of the current project, or of the time listener owning the current geometry. */
	private PsAnimation getAnimation() {
		if (m_project != null && m_project.hasAnimation())
			return m_project.getAnimation();
		PsUpdateIf upd = m_geometry;
		while (upd != null && !(upd instanceof PsTimeListenerIf))
			upd = upd.getFather();
		return (upd == null) ? null : ((PsTimeListenerIf)upd).getAnimation();
	}

	/** Show the state of the current display and its camera in the camera and display panels. */
	protected void updateDisplayPanels() {
		if (m_display == null || m_cCamera == null)
			return;
		PvCameraIf cam = m_display.getCamera();
		for (int i = 0; i < PvCameraIf.CAMERA_NAME.length; i++)
			if (m_display.getCamera(i) == cam)
				m_cCamera.select(i);
		m_cProjection.select(cam.getProjectionMode() == 0 ? 0 : 1);
		PsPanel.setText(m_tDist, String.valueOf((float)cam.getDist()));
		PsPanel.setText(m_tFov, String.valueOf((float)cam.getFieldOfView()));
		for (int i = 0; i < MODE.length; i++)
			if (MODE[i] == m_display.getMajorMode())
				m_cMode.select(i);
		for (int i = 0; i < BACK_COLOR.length; i++)
			if (BACK_COLOR[i].equals(m_display.getBackgroundColor()))
				m_cBackground.select(i);
		PsPanel.setState(m_xAxes, m_display.isShowingAxes());
		PsPanel.setState(m_xBndBox, m_display.isShowingBndBox());
	}

	/** Handle fields and buttons of camera panel. */
	public void actionPerformed(ActionEvent event) {
		if (m_display == null)
			return;
		Object source = event.getSource();
		PvCameraIf cam = m_display.getCamera();
		try {
			if (source == m_tDist)
				cam.setDist(Double.parseDouble(m_tDist.getText().trim()));
			else if (source == m_tFov)
				cam.setFieldOfView(Double.parseDouble(m_tFov.getText().trim()));
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong number format");
		}
		if (source == m_bFit) {
			m_display.fit();
		} else if (source == m_bReset) {
			cam.setViewDir(new PdVector(0., 0., -1.));
			cam.setUpVector(new PdVector(0., 1., 0.));
			m_display.fit();
		}
		m_display.update(m_display);
		updateDisplayPanels();
	}

	/** Handle choices and checkboxes of camera and display panel. */
	public void itemStateChanged(ItemEvent event) {
		if (m_display == null)
			return;
		Object source = event.getSource();
		if (source == m_cCamera)
			m_display.selectCamera(m_cCamera.getSelectedIndex());
		else if (source == m_cProjection)
			m_display.getCamera().setProjectionMode(m_cProjection.getSelectedIndex());
		else if (source == m_cMode)
			m_display.setMajorMode(MODE[m_cMode.getSelectedIndex()]);
		else if (source == m_cBackground)
			m_display.setBackgroundColor(BACK_COLOR[m_cBackground.getSelectedIndex()]);
		else if (source == m_xAxes)
			m_display.showAxes(m_xAxes.getState());
		else if (source == m_xBndBox)
			m_display.showBndBox(m_xBndBox.getState());
		else if (source == m_xTitle)
			m_display.showTitle(m_xTitle.getState());
		m_display.update(m_display);
		updateDisplayPanels();
	}

	/** Show the tab of the given panel id. */
	public boolean showPanel(int panelId) {
		int i = index(panelId);
		if (i == -1) {
			PsDebug.warning("panel not available, id = "+panelId);
			return false;
		}
		fill();
		m_tabPanel.setVisible(PsConfig.getMessage(true, 24000, PANEL_NAME[i]));
		return true;
	}
	/** Enable or disable the tab of the given panel id. */
	public boolean setEnabledPanel(int panelId, boolean cond) {
		int i = index(panelId);
		if (i == -1)
			return false;
		m_disabled[i] = !cond;
		fill();
		return true;
	}
	/** Inquire whether the tab of the given panel id is enabled. */
	public boolean isEnabledPanel(int panelId) {
		int i = index(panelId);
		return i != -1 && !m_disabled[i];
	}
	/** Get the panel of the given id, which may then be placed elsewhere. */
	public Panel getPanel(int panelId) {
		int i = index(panelId);
		if (i == -1)
			return null;
		m_asked = i;
		fill();
		m_asked = -1;
		if (m_shown[i] instanceof Panel)
			return (Panel)m_shown[i];
		return m_holder[i];
	}
	/** Remove the panel of the given id from the control panel and its current place, and return it. */
	public Panel releasePanel(int panelId) {
		int i = index(panelId);
		if (i == -1 || !(m_shown[i] instanceof Panel))
			return null;
		Panel panel = (Panel)m_shown[i];
		if (panel.getParent() != null)
			panel.getParent().remove(panel);
		m_shown[i] = null;
		return panel;
	}
}
