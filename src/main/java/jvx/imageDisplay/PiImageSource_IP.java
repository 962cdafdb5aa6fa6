package jvx.imageDisplay;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * PiImageSource_IP is the user interface (inspector panel) for the
 * PiImageSource class.
 */
public class PiImageSource_IP extends PsPanel {
  /**
   * Image source connected to this inspector panel.
   */
  protected PiImageSource m_piImageSource;

  /**
   * Add any additional panel for a user here.
   */
  protected PsPanel       m_pSlider;

  /**
   * Used for the exact-class check in the constructor, as in PiImageSource.
   */
  static Class            loadedClass;

  /**
   * Constructor
   */
  public PiImageSource_IP() {
    Class cls = getClass();
    if (loadedClass == null) {
      try {
        loadedClass = Class.forName("jvx.imageDisplay.PiImageSource_IP");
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
   * owner should be derived from class PiImageSource.
   * @param parent object used in hierarchy as owner.
   */
  @Override
  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    setTitle(parent.getName());
    // The parent must be a PiImageSource, or the cast fails. m_pSlider must already exist, which
    // init() guarantees for direct instances.
    m_piImageSource = (PiImageSource) parent;
    m_pSlider.add((m_piImageSource.m_blockSize.getInfoPanel()));
  }

  /**
   * Global interface to send update events from other objects to this panel.
   * @param event source generating the event.
   */
  @Override
  public boolean update(Object event) {
    // Events from the own image source are accepted and not passed on.
    if (m_piImageSource == event)
      return true;
    else
      return super.update(event);
  }
}
