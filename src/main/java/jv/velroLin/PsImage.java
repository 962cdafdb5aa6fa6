package jv.velroLin;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;

/**
* Manages access to image including image loading and image preparation
* (scaling).
*/

public class PsImage {
	/** The loaded image that is used modify the image behavior. */
	protected transient Image m_image;
	/** The original url of the image on server. */	 
	protected URL 			m_imageUrl;
	/** The filename of the loaded image. */
	protected String		m_imageName;
	/** The text that is displayed if no image can be displayed. */
	protected String		m_alternateText;
	/** The image width. */
	protected int			m_width;
	/** The image height. */
	protected int			m_height;
	/** The flag if the width and height of the displayed image is different
	* from these of the loaded original image. */
	protected boolean		m_explicitSize = false;	
	/** The width of the displayed image. */
	protected int			m_explicitWidth = 0;
	/** The height of the displayed image. */
	protected int			m_explicitHeight = 0;
	/** The MediaTracker for capturing the loading process. */
	protected MediaTracker	m_tracker;
	/** The parent component. */
	protected Component 	m_parentComponent;
	/** The last used tracker ID. */
	protected int			m_lastTrackerID = 0;
	/** The current tracker ID. */
	protected int			m_currentTrackerID;
	/** The flag if this image is fully loaded. */
	protected boolean		m_bDoneLoading = false;
	
/**
* Constructor for class PsImage, remote version. 
*/
public PsImage(URL imageUrl) {
	// The full URL string serves as the name in log messages, while only the file part of the URL
	// becomes the alternate text.
	m_imageUrl = imageUrl;
	m_imageName = m_imageUrl.toString();
	m_alternateText = m_imageUrl.getFile();
	m_image = getImage(m_imageUrl);
	init();
}
	
/**
* Constructor for class PsImage. 
*/
public PsImage(String imageName) {
	m_imageName = imageName;
	m_alternateText = imageName;
	m_image = getImage(imageName);
	init();
}

/**
* Constructor for class PsImage. 
*/
public PsImage(Image image, String alternateText) {
	m_image = image;
	m_imageName = alternateText;
	m_alternateText = alternateText;
	init();
}

/**
* Initialize the internal members.
*/
public void init() {
	// At construction m_parentComponent is still null, so the frame from PsConfig is used. Call
	// init() again after setParentComponent() to track with that component.
	if(m_parentComponent != null)
		m_tracker = new MediaTracker(m_parentComponent);
	else
		m_tracker = new MediaTracker(PsConfig.getFrame());
	// The ID starts at 0 and is counted per instance. Each init() call also builds a fresh
	// tracker, so IDs from earlier calls are not reused on it.
	m_currentTrackerID = m_lastTrackerID++;
	m_tracker.addImage(m_image, m_currentTrackerID);
}

/**
* Set the parent component used for the tracker.
*/
public void setParentComponent(Component comp) {
	m_parentComponent = comp;
}

/**
* Function to track the loading of this image.
* The image is loaded completely at once. 
*/
public boolean loadImage() {
	if (m_bDoneLoading) {
		return true;		
	}
	// we have to wait for the image to be loaded
    PsDebug.notify("waiting for "+m_imageName);
	try {
		// There is no timeout, so this blocks until loading ends. An interrupt ends the wait and
		// reports that the image is not loaded.
		m_tracker.waitForID(m_currentTrackerID);
	 }
	catch(InterruptedException e){
		Thread.currentThread().interrupt();
		return false;
	 }
	catch(Exception e) {
		PsDebug.warning("Error loading image "+m_imageName+": "+e.getMessage());
		e.printStackTrace();
		return false;
	}
	// check whether loading the image was successful.
	if(m_tracker.isErrorID(m_currentTrackerID)) {
		PsDebug.warning("Error loading image "+m_imageName);
		return false;
	}
	// The flag is set only after a successful load, so a failed load is tried again on the next
	// call.
	m_bDoneLoading = true;
	// Read after the wait, so the size is known. Each stays -1 if the image reports no size.
	m_width = m_image.getWidth(null);
	m_height = m_image.getHeight(null);
	PsDebug.notify(m_imageName+" loaded, size = ("+m_width+", "+m_height+")");
    return true;
}

/**
* Get image width.
*/
public int getWidth()
{
    return m_width;
}

/**
* Get image height.
*/
public int getHeight()
{
    return m_height;
}

/**
* Get the image.
* @return associated image
*/
public Image getImage() {
	// This loads lazily. On failure it returns null, although m_image keeps its reference.
	if(!m_bDoneLoading) {
		boolean check = loadImage();
		if(!check) {
			PsDebug.warning("loading of image failed = "+m_imageName);
			return null;
		}
	}
	return m_image;
}

/**
* Set the image size to change the displayed size that might be different
* from the actual image size. The image is scaled accordingly, by default
* using the SCALE_SMOOTH scaling.
* @param width: wanted image width, set -1 if computed from
*			     ratio*height. Use -1 for both values if original image
*			     size should be used.
* @param height: wanted image height, set -1 if computed from
*				ratio*width. Use -1 for both values if original image
*			     size should be used.
*/
public void setSize(int width, int height) {	
	m_explicitSize = true;
	// This loads the image first so that m_width and m_height hold the loaded size before the
	// ratio is taken.
	getImage();
	// The ratio is taken in floating point. Example: 200x100 gives ratio 2.0, and a height
	// of 50 with width -1 gives (int)(2.0*50) = 100.
	double ratio = ((double)m_width)/m_height;
	m_explicitWidth = width;
	m_explicitHeight= height;
	if(width < 0 && height > 0)
		m_explicitWidth = (int)(ratio*height);
	else if(width > 0 && height < 0)
		m_explicitHeight= (int)(width/ratio);
	
	// Image.getScaledInstance keeps the aspect ratio for a single negative value and the original
	// size when both are negative. Later calls rescale this already scaled image, while m_width
	// and m_height keep the loaded size.
	m_image = m_image.getScaledInstance(m_explicitWidth, 
								m_explicitHeight, Image.SCALE_SMOOTH);
}

/**
* Grab the pixels from the supplied image into an integer array.
*
* @param x the x coordinate of the interested region
* @param y the y coordinate of the interested region
* @param w the width of the interested region
* @param h the height of the interested region
* @param pixels the pixel storage array where the data will be placed
* @param offset the offset into the pixel storage array
* @param size the size of a scan line
*/
static public int[] getPixels(
	Image image, int x, int y, int w, int h, 
	int[] pixels, int offset, int size)
{
	if (image == null) {
		PsDebug.warning("missing image");
		return null;
	}
	if (pixels == null) {
		// An array is created only for a positive region size. Offset and scan size are not
		// checked against the array length.
		if (w > 0 && h > 0)
			pixels = new int[w * h];
		
		if (pixels == null) {
			PsDebug.warning("missing image size to create missing pixels");
			return null;
		}
	}
	PixelGrabber grabber = 
		new PixelGrabber(image, x, y, w, h, pixels, offset, size);
	try {
		if (!grabber.grabPixels()) {
			PsDebug.warning("could not grab pixels");
			return null;
		}
	} catch (Exception e) {
		System.err.println("Exception: " + e);
		PsDebug.warning("could not grab pixels");
		return null;
	}
	return pixels;
}

/**	
* Grab the pixels from this image into an integer array.
*/

public static int[] getPixels(Image im)
{	int[] pixels = null;
	if (im != null) {
		int w = im.getWidth(null);
		int h = im.getHeight(null);
		// A size of -1 means it is not yet known, so null is returned without grabbing pixels.
		if (w != -1 && h != -1) {
			pixels = new int[w * h];
		
			// The scan line is w, so pixel (x, y) lands at index y*w + x.
			PixelGrabber grabber = new PixelGrabber(im, 0, 0, w, h, pixels, 0, w);
			try {
				if (!grabber.grabPixels()) {
					PsDebug.warning("could not grab pixels");
					return null;
				}
			} catch (Exception e) {
				System.err.println("Exception: " + e);
				PsDebug.warning("could not grab pixels");
				return null;
			}
		}
	}
	return pixels;
}

/**
* Return an Image object that can then be painted on the screen.
* The image name is resolved relative to the applet code base, or
* as a file name when running as application.
*/
static public Image getImage(String imageName) {
	Image image = null;
	// if running as an applet, try to find the image relative
	// to the applet directory
    if (! PsConfig.isApplication()) {

		Applet applet = PsConfig.getApplet();
		if (applet == null) {
			PsDebug.warning("missing applet");
			return null;
		}
		// In an applet, names resolve against the applet code base.
		image = applet.getImage(applet.getCodeBase(),imageName);
    } else {
		
		if(new File(imageName).exists())
			image = Toolkit.getDefaultToolkit().getImage(imageName);
		else
		{	String base = PsConfig.getInstBase();
			if (PuString.isEmpty(base))
				base = PsConfig.getCodeBase();
			image = Toolkit.getDefaultToolkit().getImage(base+imageName);
		}
	}

	if (image == null) {
		PsDebug.warning("failed to load image = "+imageName);
	}
	return image;
}

/**
* Return an Image object that can then be painted on the screen.
* The url argument that must be specified is the absolute URL of
* the image file location.
*/
static public Image getImage(URL imageName) {
	Image image;
    if (! PsConfig.isApplication()) {

		Applet applet = PsConfig.getApplet();
		if (applet == null) {
			PsDebug.warning("missing applet");
			return null;
		}
		image = applet.getImage(imageName);
    } else
		image = Toolkit.getDefaultToolkit().getImage(imageName);

	if (image == null) {
		PsDebug.warning("failed to load url = "+imageName.toString());
	}
	return image;
}

/**
* Load image until finished.
*/
static public boolean loadImage(Component comp, Image image) {

	if(image == null) {
        PsDebug.warning("missing argument image.");
		return false;
	}
	// we have to wait for the image to be loaded.
	MediaTracker tracker = new MediaTracker(comp);
	// A fresh tracker is used, so ID 0 cannot collide.
	int currentTrackerID = 0;
	tracker.addImage(image, currentTrackerID);
	try {
		tracker.waitForID(currentTrackerID);
	} catch(Exception e) {
		PsDebug.warning("error loading image "+image.toString()+": "+e.getMessage());
		e.printStackTrace();
		return false;
	}
	// check whether loading the image was successful.
	if(tracker.isErrorID(currentTrackerID)) {
		// Failure is reported with a stack trace taken here, not from an exception.
		new Throwable("Error loading image "+image.toString()).printStackTrace();
		return false;
	}
	return true;
}

/**
 * Create an image from the given pixels.
 * @return null if creation of image failed.
 */
static public Image createImageFromPixels(
	Component comp, int pixels[], int w, int h, int offset, int size)
{	if(comp == null) {
        PsDebug.warning("missing component.");
		return null;
	}
	if(pixels == null) {
        PsDebug.warning("missing pixels.");
		return null;
	}
	Image image = comp.createImage(
				new MemoryImageSource(w, h, pixels, offset, size));
	// This blocks until the pixels are converted. It returns null rather than a partly loaded
	// image.
	if(loadImage(comp, image))
		return image;
	else
		return null;
}

/**
* Load an image from the jar file or resource directory.
*/
public static Image getImageResource(String name) {

    InputStream is = null;
	Applet applet = PsConfig.getApplet();
	var image = (Image)null;
	// first try to open image from jar file
	if(applet != null)
		try {
			is = applet.getClass().getResourceAsStream(name);
		} catch(Exception ex) {
		   PsDebug.message("exception-1 when opening image = "+name, false);
		   PsDebug.message("ex = "+ex.toString(), false);
		   StringWriter traceWriter = new StringWriter();
		   ex.printStackTrace(new PrintWriter(traceWriter));
		   PsDebug.message("trace = "+traceWriter.toString(), false);
		}
	if(is == null) {	
		// try to find image in specified resources directory.
		if(!PsUtil.isAbsolutePath(name) && PsConfig.isApplication()) {
			String str = PsConfig.getInstBase();
			if (PuString.isEmpty(str))
				str = PsConfig.getCodeBase();
			// The prefixed name is also the one reported in the not-found message below.
			name = str + name;
		}
		try {
			var img = getImage(name);
			if(loadImage(PsConfig.getFrame(), img)) {
				image = img;
			}
		} catch (Exception ex) {
			PsDebug.message("exception-2 when opening image = "+name, false);
			PsDebug.message("ex = "+ex.toString(), false);
			StringWriter traceWriter = new StringWriter();
			ex.printStackTrace(new PrintWriter(traceWriter));
			PsDebug.message("trace = "+traceWriter.toString(), false);
		}
	}
	else {
		// The whole resource is read into memory first so the stream can be closed before the
		// image is decoded.
		int bufferSize = 1024;
		var bytestream = new ByteArrayOutputStream();
		byte[] buffer = new byte[bufferSize];
		int length = -1;
		boolean bError = false;
		try {
			do {
				length = is.read(buffer);
				if(length != -1)
					bytestream.write(buffer, 0, length);
			} while(length != -1);
		} catch(IOException ex) {
			bError = true;
		}
		try {
			is.close();
		} catch(IOException ex) {
			bError = true;
		}
		
		if(!bError) {
			image = Toolkit.getDefaultToolkit().createImage(bytestream.toByteArray());
			if(image != null) {
				var mediatracker = new MediaTracker(PsConfig.getFrame());
				mediatracker.addImage(image,0);
				try {
					// This waits at most 1000 ms. A timeout, an interrupt or a tracker error
					// yields null.
					if(!mediatracker.waitForAll(1000l))
						image = null;
				} catch(InterruptedException ex) {
					image = null;
				}
				if(mediatracker.isErrorAny())
					image = null;
				mediatracker = null;
			}
		}
	}
	if(image == null)
		PsDebug.message("Resource = "+name+"\n\t... not found yet, we search again.", false);
	return image;
}
}
