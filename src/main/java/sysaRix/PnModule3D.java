package sysaRix;

import jv.object.PsObject;
import jv.project.PvDisplayIf;

import jvx.gui.PuHeaderBar;

/**
 * This class is the parent class for all modules used in visualizing the results of
 * parameterization algorithms.
 */
public abstract class PnModule3D extends PsObject {

  // parameter data and display
  protected PgParamGeom3D m_geom;
  protected PnParamData3D m_data;
  protected PvDisplayIf m_display;
  protected PwParameterizer3DIf m_parameterizer;

  /**
   * Headbar for all dialog panels.
   */
  protected PuHeaderBar m_headBar;

  /**
   * Constructor.
   */
  public PnModule3D() {
    // Same pattern as the panels: subclasses call init themselves once their constructor is done.
    if (getClass() == PnModule3D.class) {
      init();
    }
  }

  /**
   * Initialize the dialog.
   */
  @Override
  public void init() {
    m_headBar = new PuHeaderBar(getName());
  }

  /**
   * Set the parameter geometry on which the module works. Updates also the parameter data of this module.
   *
   * @param geom [in] PgParamGeom3D; the geometry used in this panel
   */
  public void setGeometry(PgParamGeom3D geom) {
    m_geom = geom;
    // The data always follows the geometry; a null geometry clears both.
    m_data = (geom == null) ? null : geom.m_data;
  }

  /**
   * Get the parameter geometry on which the module works.
   *
   * @return PgParamGeom3D; the geometry on which this modules works
   */
  public PgParamGeom3D getGeometry() {
    return m_geom;
  }

  /**
   * Get the parameter data on which this module works.
   *
   * @return PnParamData3D; the parameter data
   */
  public PnParamData3D getParamData() {
    return m_data;
  }

  /**
   * Get the display on which entities of this module are shown.
   *
   * @return PvDisplayIf;
   */
  public PvDisplayIf getDisplay() {
    return m_display;
  }

  /**
   * Set the display on which entities of this module are shown.
   *
   * @param display [in] PvDisplayIf;
   */
  public void setDisplay(PvDisplayIf display) {
    m_display = display;
  }

  /**
   * Get the header bar of this dialog panel.
   *
   * @return PuHeaderBar;
   */
  public PuHeaderBar getHeadBar() {
    return m_headBar;
  }

  /**
   * Is this module enabled?
   *
   * @return boolean; whether the header bar is enabled
   */
  public boolean getEnabled() {
    // Requires init to have run, since m_headBar is created there.
    return m_headBar.isEnabledHeadbar();
  }

  /**
   * Get the parameterizer that is used to create the paramaterization.
   */
  public PwParameterizer3DIf getParameterizer() {
    return m_parameterizer;
  }

  /**
   * Set a new parameterizer, which is used to create the paramaterization.
   */
  public void setParameterizer(PwParameterizer3DIf parameterizer) {
    m_parameterizer = parameterizer;
    // Actions of the header bar are routed to the parameterizer; m_headBar must already exist.
    m_headBar.setActionListener(m_parameterizer);
  }

  /**
   * Start the computation of the module. Overwrite this for each module.
   */
  public abstract void start();

  /**
   * Abort the method of the module.
   */
  public void abort() {
    // Does nothing by default; modules that can be stopped override it.
    ;
  }

  /**
   * Get a status string for this module.
   */
  public abstract String getStatusString();

}
