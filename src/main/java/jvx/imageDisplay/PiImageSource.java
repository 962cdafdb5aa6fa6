package jvx.imageDisplay;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * PiImageSource is the base class for any kind of Image producing
 * engine. It can be the source of PvImageDisplay.
 */
public abstract class PiImageSource extends PsObject {
  /**
   * Image we fill with the intensity data.
   */
  private Image            m_image;

  /**
   * Image width and height.
   */
  protected int            m_imageHeight, m_imageWidth;

  /**
   * Parameter defining the block size. This controls the speed of the
   * calculation. The higher this parameter the faster the computation
   * (but at expense of quality).
   */
  protected PuInteger      m_blockSize;

  /**
   * Final pixel array.
   */
  protected PiVector       m_pix;

  /**
   * Memory image source if image created.
   */
  private MemoryImageSource m_mis;

  /**
   * Domain bounds. One can define the bounds of the domain where the image
   * represents data for z.
   */
  protected PdVector       m_domainBounds;

  /**
   * Quick field to store the current position of the mouse pointer on top of
   * the image.
   */
  protected PdVector       m_currentPosition;

  /**
   * Cached Class object for exactly this class. The constructor compares it with the runtime class
   * so that init() runs here only for a direct instance; a subclass runs init() itself once its
   * own fields exist.
   */
  static Class             loadedClass;

  /**
   * Constructor.
   */
  public PiImageSource() {
    setName("Image Source");
    m_pix = new PiVector();
    m_blockSize = new PuInteger("Block Size", this);

    // Layout is min x, min y, max x, max y, so the default domain is the square from -1 to 1 on
    // both axes.
    m_domainBounds = new PdVector(-1, -1, 1, 1);
    m_currentPosition = new PdVector(0, 0);

    // The same exact-class check appears in every constructor of this package.
    Class cls = getClass();
    if (loadedClass == null) {
      try {
        loadedClass = Class.forName("jvx.imageDisplay.PiImageSource");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    if (cls == loadedClass)
      init();
  }

  /**
   * Initialize this object.
   */
  @Override
  public void init() {
    super.init();
    m_pix.setSize(0);
    m_imageWidth = 0;
    m_imageHeight = 0;
    m_image = null;
    // The block size ranges from 1 to 10.
    m_blockSize.setDefBounds(1, 10, 1, 2); // default blockSize
    m_blockSize.setDefValue(1); // default blockSize
    m_blockSize.init();
  }

  /**
   * Update the parent dialog if it exists.
   * @param event source generating the event.
   */
  @Override
  public boolean update(Object event) {
    // A block size change recomputes the pixels, then reports this source, not the parameter, so
    // the parent display picks up the new image.
    if (event == (Object) m_blockSize) {
      compute();
      return super.update(this);
    } else
      return super.update(event);
  }

  /**
   * Set the image pixel dimensions.
   * @param width the image pixel width.
   * @param height the image pixel height.
   * @return true if size changed.
   */
  public boolean setImageSize(int width, int height) {
    // Non-positive sizes are rejected and an unchanged size returns false; in both cases callers
    // keep the current image. The pixel array holds width*height entries, e.g. 400x300 gives
    // 120000.
    if (width > 0 && height > 0) {
      if (width != m_imageWidth || height != m_imageHeight) {
        m_imageWidth = width;
        m_imageHeight = height;
        m_pix.setSize(m_imageWidth * m_imageHeight);
        return true;
      }
    }
    return false;
  }

  /**
   * Get an array of pixels which can be directly manipulated.
   */
  public PiVector getPixArr() {
    return m_pix;
  }

  /**
   * Get the image created in this source.
   */
  public Image getImage() {
    return m_image;
  }

  /**
   * Set an image.
   */
  public void setImage(Image anImage) {
    // A null image leaves 0x0, which setImageSize rejects. The old dimensions then stay while
    // m_image becomes null. A width or height not yet known to the image (-1) is also rejected.
    int width = 0;
    int height = 0;
    if (anImage != null) {
      width = anImage.getWidth(null);
      height = anImage.getHeight(null);
    }
    setImageSize(width, height);
    m_image = anImage;
  }

  /**
   * Creating memory image source and image.
   * @param comp component serving as source for the image creation.
   * @param width desired image pixel width of the image. A value <= 0 means
   *        that the width should not be changed.
   * @param height desired image pixel height of the image. A value <= 0 means
   *        that the height should not be changed.
   */
  public Image createImage(Component comp, int width, int height) {
    // No new MemoryImageSource is built unless the size really changed, so an unchanged or invalid
    // size returns the cached image.
    if (!setImageSize(width, height))
      return m_image;
    // Must follow setImageSize so the pixel array already has its new length. The source reads
    // m_pix.m_data row by row with scanline width m_imageWidth, so later writes into that array
    // appear after newPixels.
    m_mis = new MemoryImageSource(m_imageWidth, m_imageHeight, m_pix.m_data, 0, m_imageWidth);
    // Without animation, newPixels() in refreshImage would not notify image consumers.
    m_mis.setAnimated(true);
    if (comp != null)
      m_image = comp.createImage(m_mis);
    else
      m_image = Toolkit.getDefaultToolkit().createImage(m_mis);
    return m_image;
  }

  /**
   * Refresh this image source. To be called by a subclass after new pixel data
   * have been computed. For efficiency reasons, the caller needs to ensure, 
   * that prior refreshImage() is called, the image was created using the
   * createImage() method.
   */
  protected void refreshImage() {
    // Skips the refresh while no valid size has been set.
    if (m_imageWidth <= 0 || m_imageHeight <= 0)
      return;

    m_mis.newPixels(0, 0, m_imageWidth, m_imageHeight);
  }

  /**
   * Compute the pix array and then calling refreshImage().
   */
  public abstract void compute();

  /**
   * After color change, compute colors and if necessary call refreshImage().
   */
  public void computeColors() {
    refreshImage();
  }

  /**
   * Get the position in domain coordinates from given point position in image
   * coordinates.
   * @param loc position in image display coordinates.
   * @return position in domain coordinates.
   */
  public PdVector getDomainPosition(Point loc) {
    // Indices follow the layout min x, min y, max x, max y, so x uses 0 and 2 and y uses 1 and 3.
    double x0 = m_domainBounds.m_data[0];
    double x1 = m_domainBounds.m_data[2];
    double y0 = m_domainBounds.m_data[1];
    double y1 = m_domainBounds.m_data[3];

    double dx = x1 - x0;
    double dy = y1 - y0;

    // Pixel 0 maps to x0 and pixel width-1 maps to x1. For example, with width 101, bounds -1..1
    // and loc.x 50, x is 0.0.
    double x = x0 + dx * loc.x / (m_imageWidth - 1);
    double y = y0 + dy * loc.y / (m_imageHeight - 1);

    return new PdVector(x, y);
  }

  /**
   * Get the position in the image from given position in domain coordinates.
   * @param x position in domain X direction.
   * @param y position in domain Y direction.
   * @return index in pixel array corresponding to given position.
   */
  public int getImagePosition(double x, double y) {
    double x0 = m_domainBounds.m_data[0];
    double x1 = m_domainBounds.m_data[2];
    double y0 = m_domainBounds.m_data[1];
    double y1 = m_domainBounds.m_data[3];

    // Points outside the domain have no pixel.
    if (x < x0 || x > x1 || y < y0 || y > y1)
      return -1;

    double dx = x1 - x0;
    double dy = y1 - y0;

    // Rounds to the nearest pixel and stores rows in row-major order. For example, a 101x101 image
    // with bounds -1..1 and (x, y) = (0, 1) gives ix 50, iy 100 and index 10150.
    int ix = (int) (((m_imageWidth - 1) * (x - x0) / dx) + 0.5);
    int iy = (int) (((m_imageHeight - 1) * (y - y0) / dy) + 0.5);

    int ind = iy * m_imageWidth + ix;
    // Keeps the result a valid index into the pixel array, otherwise -1.
    if (ind >= 0 && ind < m_pix.m_data.length)
      return ind;
    else
      return -1;
  }

  /**
   * Get the domain bounds.
   * @return vector of size 4 containing min x, min y, max x and max y.
   */
  public PdVector getDomainBounds() {
    return m_domainBounds;
  }

  /**
   * Set the domain bounds.
   * @param domainBounds vector of size 4 containing min x, min y, max x and max
   *        y.
   */
  public void setDomainBounds(PdVector domainBounds) {
    if (domainBounds == null || domainBounds.getSize() != 4)
      PsDebug.warning("missing domain bounds vector or size != 4.");
    m_domainBounds.copy(domainBounds);
  }

  /**
   * Set the domain bounds.
   * @param domainBounds array of size 4 containing min x, min y, max x and max
   *        y.
   */
  public void setDomainBounds(double[] domainBounds) {
    if (domainBounds == null || domainBounds.length != 4)
      PsDebug.warning("missing domain bounds vector or size != 4.");
    m_domainBounds.set(domainBounds);
  }

  /**
   * Set the domain bounds.
   * @param xMin min x coordinate.
   * @param yMin min y coordinate.
   * @param xMax max x coordinate.
   * @param yMax max y coordinate.
   */
  public void setDomainBounds(double xMin, double yMin, double xMax, double yMax) {
    m_domainBounds.set(xMin, yMin, xMax, yMax);
  }

  /**
   * Get the current block size parameter.
   */
  public int getBlockSize() {
    return m_blockSize.getValue();
  }

  /**
   * Set the block size parameter which controls the quality/speed of the
   * computation.
   */
  public void setBlockSize(int blockSize) {
    m_blockSize.setValue(blockSize);
  }

}
