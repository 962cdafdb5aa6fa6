package jvx.imageDisplay;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import jv.number.PuDouble;
import jv.object.PsObject;
import jv.project.PvCameraEvent;
import jv.project.PvCameraIf;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

/**
 * PvImageDisplay is a PsObject which combines a PvDisplay with an PiImageSource
 * to attach an image of the source to the display. It determines the viewport
 * for the image source when the camera changes.
 */
public class PvImageDisplay extends PsObject implements ComponentListener, PvCameraListenerIf {

  /**
   * Display to which image is attached.
   */
  protected PvDisplayIf   m_display;

  /**
   * ImageSource serving as source of displayed image.
   */
  protected PiImageSource m_imageSource;

  /**
   * Viewer distance. Used to define camera position and with that implicitly
   * also field of view.
   */
  protected PuDouble      m_distance;

  /**
   * Size of image with respect to the display size.
   */
  protected PuDouble      m_imageFactor;

  /**
   * Used for the exact-class check in the constructor.
   */
  static Class            loadedClass;

  /**
   * Constructor.
   */
  public PvImageDisplay() {
    setName("Image Display");
    m_distance = new PuDouble("Distance", this);
    m_imageFactor = new PuDouble("Image Size", this);

    Class cls = getClass();
    if (loadedClass == null) {
      try {
        loadedClass = Class.forName("jvx.imageDisplay.PvImageDisplay");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    if (cls == loadedClass)
      init();
  }

  /**
   * Initialize this object. Initialize the distance.
   */
  @Override
  public void init() {
    super.init();
    // The viewer distance is kept between 0.001 and 10.
    m_distance.setDefBounds(0.001, 10.0, 0.1, 1.0);
    m_distance.setDefValue(3); // start distance for viewer from image pixel
    m_distance.init();
    m_imageFactor.setDefBounds(0.1, 1.0, 0.01, 0.1);
    m_imageFactor.setDefValue(1); // size of displayed image
    m_imageFactor.init();
    // Passes the distance through update(m_distance); while no display is set this returns at
    // once.
    setDistance(m_distance.getValue());
    if (m_imageSource != null)
      m_imageSource.init();
  }

  /**
   * Start this object. Called once when the associated page becomes visible.
   */
  public void start() {
    if (m_display == null)
      return;
    // Guards against adding the listeners twice when start() is called repeatedly.
    if (!m_display.hasCameraListener(this)) {
      m_display.addCameraListener(this);
      ((Component) m_display).addComponentListener(this);
    }
    // resizeImage is true whenever a display and a source exist. The viewport must be set before
    // compute so the pixels use the current domain bounds.
    if (m_imageSource != null && resizeImage(m_display)) {
      changeViewport(m_display);
      m_imageSource.compute();

      update(m_imageSource);
    }
    m_display.showBackgroundImage(true);
    m_display.update(null);
  }

  /**
   * Reset this object. When reopening a subscene this is called to clean up.
   */
  public void reset() {
    if (m_display != null) {
      m_display.removeCameraListener(this);
      ((Component) m_display).removeComponentListener(this);
    }
    init();
  }

  /**
   * Global interface to send update events from other objects to this object.
   * @param event source generating the event.
   */
  @Override
  public boolean update(Object event) {
    // Self and null events bypass the display check; every other event needs a display.
    if (event == this || event == null)
      return super.update(event);
    if (m_display == null)
      return true;
    if (event == m_imageSource) {
      m_display.setBackgroundImage(m_imageSource.getImage());
      m_display.update(null);
      return super.update(this);
    } else if (event == m_distance) {
      // Camera 1 is the camera selected in setImageDisplay.
      PvCameraIf cam = m_display.getCamera(1);
      cam.setDist(m_distance.getValue());
      ((PsObject) cam).updatePanels(cam);
      changeViewport(m_display);
      if (m_imageSource != null)
        m_imageSource.compute();

      // Hands the recomputed image to the display.
      update(m_imageSource);
      return super.update(this);
    } else if (event == m_imageFactor) {
      resizeImage(m_display);
      if (m_imageSource != null)
        m_imageSource.compute();

      return update(m_imageSource);
    } else {
      return super.update(event);
    }
  }

  /**
   * Get the image display.
   */
  public PvDisplayIf getImageDisplay() {
    return m_display;
  }

  /**
   * Set the image display.
   */
  public void setImageDisplay(PvDisplayIf disp) {
    m_display = disp;
    if (m_display != null) {
      m_display.setBackgroundColor(new java.awt.Color(255, 255, 150));
      m_display.selectCamera(1);
      m_display.setBackgroundImageFit(1);
      m_display.setMajorMode(6);

      m_display.showScenegraph(false);
      resizeImage(m_display);
      // Applies the stored distance to camera 1 and derives the first viewport.
      update(m_distance);
    }
  }

  /**
   * Get the image source.
   */
  public PiImageSource getImageSource() {
    return m_imageSource;
  }

  /**
   * Set the image source.
   */
  public void setImageSource(PiImageSource imageSource) {
    m_imageSource = imageSource;
    // imageSource must not be null.
    m_imageSource.setParent(this);
  }

  /**
   * Get the center of interest (position towards which camera is pointing).
   */
  public PdVector getInterest() {
    if (m_display == null)
      return null;
    PvCameraIf cam = m_display.getCamera(1);
    return cam.getInterest();
  }

  /**
   * Set the center of interest (position towards which camera is pointing at).
   */
  public void setInterest(PdVector interest) {
    if (m_display == null)
      return;
    PvCameraIf cam = m_display.getCamera(1);
    cam.setInterest(interest);
    update(m_distance);
  }

  /**
   * Get the camera distance to view plane.
   */
  public double getDistance() {
    return m_distance.getValue();
  }

  /**
   * Set the camera distance to view plane.
   */
  public void setDistance(double distance) {
    m_distance.setValue(distance);
    update(m_distance);
  }

  /**
   * Get the factor describing image size with respect to image display size.
   */
  public double getImageFactor() {
    return m_imageFactor.getValue();
  }

  /**
   * Set the factor describing image size with respect to image display size.
   */
  public void setImageFactor(double factor) {
    m_imageFactor.setValue(factor);
    update(m_imageFactor);
  }

  /**
   * Resize the image buffer of the image source to match the display size.
   * @param disp display to which the image is attached.
   */
  protected boolean resizeImage(PvDisplayIf disp) {
    if (disp == null || m_imageSource == null)
      return false;
    Dimension dim = disp.getSize();
    // The factor scales the display size, e.g. 0.5 on 800x600 gives 400x300. A result of 0 or less
    // leaves the existing image in place.
    int newWidth = (int) (m_imageFactor.getValue() * dim.width);
    int newHeight = (int) (m_imageFactor.getValue() * dim.height);
    m_imageSource.createImage((Component) disp, newWidth, newHeight);
    return true;
  }

  /**
   * Component Listener interface to catch resize message from the image display
   * component. Reset the image source size.
   */
  @Override
  public void componentShown(ComponentEvent comp) {
  }

  @Override
  public void componentHidden(ComponentEvent comp) {
  }

  @Override
  public void componentMoved(ComponentEvent comp) {
  }

  @Override
  public void componentResized(ComponentEvent comp) {
    if (m_display == null)
      return;
    Object source = comp.getSource();
    if (source == m_display) {
      if (m_imageSource == null)
        return;
      if (resizeImage(m_display)) {
        changeViewport(m_display);
        m_imageSource.compute();
        update(m_imageSource);
      }
    }
  }

  /**
   * On camera drag do the same as if the camera was picked with left mouse
   * button by calling pickCamera().
   */
  @Override
  public void dragCamera(PvCameraEvent event) {
    pickCamera(event);
  }

  /**
   * Interface method automatically called when the camera of the image viewer
   * changes.
   * @param event camera event received.
   */
  @Override
  public void pickCamera(PvCameraEvent event) {
    if (m_display == null)
      return;
    PvDisplayIf disp = event.getSource();
    if (disp != m_display)
      return;

    PvCameraIf cam = disp.getCamera();

    double dist = cam.getDist();
    // Uses setValue rather than setDistance, so the camera is not set again via
    // update(m_distance).
    m_distance.setValue(dist); // ensure correct distance stored

    if (m_imageSource == null)
      return;
    changeViewport(disp);

    Dimension size = disp.getSize();
    double dispWidth = size.width;
    double dispHeight = size.height;
    // recompute current position on image
    Point pos = event.getLocation();
    // The position is stored as a fraction of the display size, 0 to 1 inside the display.
    m_imageSource.m_currentPosition.set(pos.x / dispWidth, pos.y / dispHeight);

    m_imageSource.compute();
    update(m_imageSource);
  }

  /**
   * Method to remap the view port from image display to the image source
   * parameter in world coordinates.
   * @param disp image display defining current viewport.
   */
  private void changeViewport(PvDisplayIf disp) {
    if (disp == null || m_imageSource == null)
      return;
    // Uses the current camera of the display rather than camera 1.
    PvCameraIf cam = disp.getCamera();
    double dist = cam.getDist();
    Dimension size = disp.getSize();
    PdVector interest = cam.getInterest();
    PdVector bounds = computeDomainBounds(size, interest, dist);
    m_imageSource.setDomainBounds(bounds);
  }

  /**
   * Compute the x-y position of the domain bounds from given display attributes
   * in image pixels and camera view plane distance.
   * @param size image display size in image pixels.
   * @param interest camera position in world coordinates.
   * @param dist camera distance to view plane in world coordinates.
   * @return domain bounds as a PdVector of size 4 holding min x, min y, max x
   *         and max y.
   */
  public static PdVector computeDomainBounds(Dimension size, PdVector interest, double dist) {
    double dispWidth = size.width;
    double dispHeight = size.height;
    // The shorter display side spans dist world units. For example, 800x400 with dist 3 gives
    // ratio 2 and a 6x3 view; with interest (0, 0) the bounds are -3, -1.5, 3, 1.5.
    double ratio = dispWidth / dispHeight;

    // determine current view of display
    double viewWidth, viewHeight;
    if (ratio > 1) {
      viewWidth = dist * ratio;
      viewHeight = dist;
    } else {
      viewWidth = dist;
      viewHeight = dist / ratio;
    }

    // The view is centred on the x and y of the interest point.
    double xMin = -viewWidth / 2 + ((interest.getEntry(0)));
    double xMax = viewWidth / 2 + (interest.getEntry(0));
    double yMin = -viewHeight / 2 + (interest.getEntry(1));
    double yMax = viewHeight / 2 + (interest.getEntry(1));

    return new PdVector(xMin, yMin, xMax, yMax);
  }

}
