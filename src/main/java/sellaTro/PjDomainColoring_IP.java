/*
 * Builds the control panel of a PjDomainColoring project as four tabs: Functions, Colors, Render
 * and ODE. Most widgets are the parent's own info panels; the rest are buttons, mode checkboxes
 * and an example list. setParent must run before any layout, because every tab reads fields of the
 * parent. Button and item events are sent back to the parent: Replot rebuilds geometry and
 * texture, Run/Pause/Reset drive its animation, and the checkboxes pick a view mode from 0 to 3.
 * update keeps the domain-bounds editor and the parent's image domain in sync in both directions.
 */
package sellaTro;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdVector_IP;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;
import jv.project.PjProject_IP;

public class PjDomainColoring_IP extends PjProject_IP
                                  implements ActionListener, ItemListener {

  // *** Constants ***
  private static final Color LIGHT_BLUE = new Color(220, 235, 255);

  // *** Members ***

  private PjDomainColoring m_pjDomainColoring;

  // Complex Function Panel
  private List m_lExamples;

  // Render Panel
  private Button m_bSave;
  /**
   * Enabled only while auto-plot is off; update toggles it whenever the parent reports a change.
   */
  private Button m_bPlot;

  // Explicit Euler Stepsize Generator
  private Button m_bRun;
  private Button m_bPause;
  private Button m_bReset;

  // Save to file dialog
  private PsRenderToFileDlg m_dlgSave;

  // for the domain bounds vector
  private PdVector_IP m_pDomainBoundsVectorIP;

  // the 4 buttons for the modes
  private Checkbox m_cModeFlat;
  private Checkbox m_cModeFlatGeom;
  private Checkbox m_cModePerspective;
  private Checkbox m_cModeRiemannSphere;

  /**
   * Kept so Run can lock the step generator's inputs during an animation and Pause or Reset can
   * unlock them.
   */
  private PsPanel m_pCESGen;

  public PjDomainColoring_IP() {
    // init runs here only when the runtime class is exactly this one, so a subclass must call init
    // itself after its own setup.
    if (getClass() == PjDomainColoring_IP.class) {
      init();
    }
  }

  /**
   * Initialization called from constructor.
   */
  public void init() {
    super.init();
  }

  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    // The cast throws ClassCastException unless the parent is a PjDomainColoring. makeLayout has
    // to follow it, since every tab reads fields of m_pjDomainColoring.
    m_pjDomainColoring = (PjDomainColoring)parent;
    makeLayout();
  }

  private void makeLayout() {
    PsTabPanel tabPanel = new PsTabPanel();
    tabPanel.addPanel("Functions", createFunctionPanel());
    tabPanel.addPanel("Colors", m_pjDomainColoring.m_csManager.getInfoPanel());
    tabPanel.addPanel("Render", createRenderPanel());
    tabPanel.addPanel("ODE", createODEPanel());
    add(tabPanel);
  }

  // ********************************* Complex Function Panel ***************************
  private PsPanel createFunctionPanel() {
    PsPanel pFunction = new PsPanel();
    PsPanel pFunctionIP = m_pjDomainColoring.m_function.getInfoPanel();
    pFunctionIP.setBackColor(LIGHT_BLUE);
    pFunctionIP.add(m_pjDomainColoring.m_numIterations.getInfoPanel());
    pFunction.add(pFunctionIP);
    pFunction.add(new Label(""));
    PsPanel pDomainBounds = new PsPanel();
    pDomainBounds.addTitle("Domain Bounds");
    m_pDomainBoundsVectorIP = new PdVector_IP();
    m_pDomainBoundsVectorIP.setTitle("Left, Bottom, Right, Top:");
    m_pDomainBoundsVectorIP.setParent(this);
    // The editor is bound to the image domain's own bounds vector. Because setParent(this) was
    // called, edits come back through update as events from m_pDomainBoundsVectorIP.
    m_pDomainBoundsVectorIP.setVector(m_pjDomainColoring.m_imageDomain.getDomainBounds());
    pDomainBounds.add(m_pDomainBoundsVectorIP);
    pFunction.add(pDomainBounds);
    pFunction.add(new Label(""));
    PsPanel pExamples = new PsPanel();
    pExamples.addTitle("Select an Example");
    // 14 visible rows; selecting an entry triggers itemStateChanged.
    m_lExamples = new List(14);
    m_lExamples.addItemListener(this);
    for (int i = 0; i < PjDomainColoring.EXAMPLE_FUNCTIONS.length; i++)
      m_lExamples.add(PjDomainColoring.EXAMPLE_FUNCTIONS[i]);
    pExamples.add(m_lExamples);
    pFunction.add(pExamples);
    return pFunction;
  }

  // ********************************* Render Panel *************************************
  private PsPanel createRenderPanel() {
    PsPanel pRenderOptions = new PsPanel();

    // Add title etc
    pRenderOptions.addSubTitle("Viewing Mode");

    // 4 Modes to add: Flat, Flat Geom, Perspective and Riemann Sphere
    PsPanel pMode = new PsPanel(new GridLayout(2, 2));
    // Sharing one CheckboxGroup makes the four modes mutually exclusive, with Flat selected at
    // start.
    CheckboxGroup cbgModes = new CheckboxGroup();
    m_cModeFlat = new Checkbox("Flat", true, cbgModes);
    m_cModeFlat.addItemListener(this);
    m_cModePerspective = new Checkbox("Perspective", false, cbgModes);
    m_cModePerspective.addItemListener(this);
    m_cModeFlatGeom = new Checkbox("Flat Geom", false, cbgModes);
    m_cModeFlatGeom.addItemListener(this);
    m_cModeRiemannSphere = new Checkbox("Riemann Sphere", false, cbgModes);
    m_cModeRiemannSphere.addItemListener(this);
    // add checkboxes for the alternative modes

    pMode.add(m_cModeFlat);
    pMode.add(m_cModePerspective);
    pMode.add(m_cModeFlatGeom);
    pMode.add(m_cModeRiemannSphere);
    pRenderOptions.add(pMode);
    pRenderOptions.addLine(1);

    pRenderOptions.addTitle("Render Options");

    PsPanel pRes = new PsPanel();
    pRes.add(m_pjDomainColoring.m_resolution.getInfoPanel());
    PsPanel pImg = m_pjDomainColoring.m_imageDomain.getInfoPanel();
    // The title is removed because the panel sits under the Render Options heading.
    pImg.removeTitle();
    pRes.add(pImg);

    // add to resolutions to the info panel
    pRenderOptions.add(pRes);
    pRenderOptions.addLine(1);

    // add number of discretization points
    PsPanel pUVDiscretization = new PsPanel(new GridLayout(2, 1));
    pUVDiscretization.add(m_pjDomainColoring.m_geomLinesU.getInfoPanel());
    pUVDiscretization.add(m_pjDomainColoring.m_geomLinesV.getInfoPanel());
    pRenderOptions.add(pUVDiscretization);

    pRenderOptions.add(m_pjDomainColoring.m_autoPlot.getInfoPanel());

    PsPanel pButtonPanel = new PsPanel(new GridLayout(1, 2));
    m_bPlot = new Button("Replot");
    m_bPlot.addActionListener(this);
    pButtonPanel.add(m_bPlot);
    m_bSave = new Button("Save Image");
    m_bSave.addActionListener(this);
    pButtonPanel.add(m_bSave);
    pRenderOptions.add(pButtonPanel);

    return pRenderOptions;
  }

  // ********************************* ODE Panel ****************************************
  private PsPanel createODEPanel() {
    PsPanel pODE = new PsPanel();
    m_pCESGen = m_pjDomainColoring.m_cesGen.getInfoPanel();
    pODE.add(m_pCESGen);
    PsPanel pButtons = new PsPanel(new GridLayout(1, 3));
    m_bRun = new Button("Run");
    m_bRun.addActionListener(this);
    pButtons.add(m_bRun);
    m_bPause = new Button("Pause");
    m_bPause.addActionListener(this);
    pButtons.add(m_bPause);
    m_bReset = new Button("Reset");
    m_bReset.addActionListener(this);
    pButtons.add(m_bReset);
    pODE.add(pButtons);
    return pODE;
  }

  // update
  public boolean update( Object event ) {
    // Before setParent there is no parent to sync with, so the event is rejected.
    if (m_pjDomainColoring == null) {
      PsDebug.warning("missing parent.");
      return false;
    }
    if(event == m_pjDomainColoring) {
      // When auto-plot is on, the parent replots by itself, so the manual button is greyed out.
      PsPanel.setEnabled(m_bPlot, !m_pjDomainColoring.m_autoPlot.getState());
      m_pDomainBoundsVectorIP.update(m_pjDomainColoring.m_imageDomain.getDomainBounds());
    } else if(event == m_pDomainBoundsVectorIP) {
      // A user edit of the bounds is forwarded as an image-domain change so the parent recomputes.
      // Returning true skips super.update.
      m_pjDomainColoring.update(m_pjDomainColoring.m_imageDomain);
      return true;
    } else if(event == m_pjDomainColoring.m_imageDomain.getDomainBounds()) {
      // The bounds vector itself changed, for example from code, so only the editor is refreshed.
      m_pDomainBoundsVectorIP.update(m_pjDomainColoring.m_imageDomain.getDomainBounds());
      return true;
    }
    return super.update(event);
  }

  public void actionPerformed(ActionEvent event) {
    Object o = event.getSource();
    if (o == m_bSave) {
      m_dlgSave = new PsRenderToFileDlg(PsConfig.getFrame(), true, m_pjDomainColoring);
      m_dlgSave.setSize(500, 400);
      m_dlgSave.setVisible(true);
    } else if (o == m_bPlot) {
      // The order matters: geometry first, then the texture image, then texture coordinates on
      // that geometry. Finally the geometry update triggers a redraw.
      m_pjDomainColoring.computeGeometry();
      m_pjDomainColoring.computeTextureImage(true);
      m_pjDomainColoring.computeTextureCoordinates();
      m_pjDomainColoring.m_geom.update(m_pjDomainColoring.m_geom);
    }
    // Stuff for the ODE Panel
    else if (o == m_bRun) {
      // The generator is initialized before the animation starts, and its panel is disabled so
      // parameters cannot change mid-run.
      m_pjDomainColoring.initCESGen();
      m_pCESGen.setEnabled(false);
      m_pjDomainColoring.getAnimation().start();
    } else if (o == m_bPause) {
      m_pjDomainColoring.getAnimation().stop();
      m_pCESGen.setEnabled(true);
    } else if (o == m_bReset) {
      m_pjDomainColoring.getAnimation().stop();
      m_pCESGen.setEnabled(true);
      // Reset also restores the generator and recomputes the texture image, so the picture returns
      // to its unanimated state.
      m_pjDomainColoring.m_cesGen.reset();
      m_pjDomainColoring.computeTextureImage(true);
    }
  }

  public void itemStateChanged(ItemEvent event) {
    Object s = event.getSource();
    if(s == m_lExamples) { // Function
      m_pjDomainColoring.setFunction(m_lExamples.getSelectedItem());
      // update function
      m_pjDomainColoring.m_function.update(m_pjDomainColoring.m_function);
      // Returns early because the function object has already been updated and the shared parent
      // update below is not wanted.
      return;
    } else if(s == m_cModeFlat) { // Mode 4 Viewer
      // The mode numbers do not follow the on-screen order: Flat 0, Flat Geom 1, Perspective 2,
      // Riemann Sphere 3.
      m_pjDomainColoring.setMode(0);
    } else if(s == m_cModeFlatGeom) {
      m_pjDomainColoring.setMode(1);
    } else if(s == m_cModePerspective) {
      m_pjDomainColoring.setMode(2);
    } else if(s == m_cModeRiemannSphere) {
      m_pjDomainColoring.setMode(3);
    }
    // Each mode change ends with this update, passing the function as the event, so the parent
    // redraws in the new mode.
    m_pjDomainColoring.update(m_pjDomainColoring.m_function);
  }
}
