package jvx.imageDisplay;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * PvImageDisplay_IP is the user interface for the PvImageDisplay class.
 */
public class PvImageDisplay_IP extends PsPanel {
  /**
   * Image display connected to this inspector panel.
   */
  protected PvImageDisplay m_pvImageDisplay;

  /**
   * Add any additional panel for a user here.
   */
  protected PsPanel        m_pSlider;


  /**
   * Used for the exact-class check in the constructor.
   */
  static Class             loadedClass;

  /**
   * Constructor
   */
  public PvImageDisplay_IP() {
    Class cls = getClass();
    if (loadedClass == null) {
      try {
        loadedClass = Class.forName("jvx.imageDisplay.PvImageDisplay_IP");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    if (cls == loadedClass)
      init();
  }

  /**
   * Initialize user panels.
   */
  @Override
  public void init() {
    super.init();
    addTitle("");
    m_pSlider = new PsPanel();
    add(m_pSlider);
  }

  /**
   * Set the owner of this inspector panel in the object hierarchy. The given
   * owner should be derived from class PvImageDisplay.
   * @param parent object used in hierarchy as owner.
   */
  @Override
  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    // The parent must be a PvImageDisplay, or the cast fails. m_pSlider must already exist, which
    // init() guarantees for direct instances.
    m_pvImageDisplay = (PvImageDisplay) parent;
    setTitle(m_pvImageDisplay.getName());
    // Shows the distance and image size sliders of the display.
    m_pSlider.add(m_pvImageDisplay.m_distance.getInfoPanel());
    m_pSlider.add(m_pvImageDisplay.m_imageFactor.getInfoPanel());
  }

  /**
   * Global interface to send update events from other objects to this panel.
   * @param event source generating the event.
   */
  @Override
  public boolean update(Object event) {
    // Events from the own image display are accepted and not passed on.
    if (m_pvImageDisplay == event)
      return true;
    else
      return super.update(event);
  }
}
