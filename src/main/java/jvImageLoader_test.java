/*
 * Applet that tries to load seven images by name through PsImage.getImageResource, logs for each
 * one whether it loaded and its size, then paints version text and the loaded images side by side
 * in equal-width slots. The arrays m_imageName and m_imageLaunch share indices, so name i belongs
 * to image i. A failed or empty load leaves a null entry, which the logging loop and paint both
 * skip. Paint checks whether the image array exists, so before init has run it draws only the text
 * lines.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.PrintWriter;
import java.io.StringWriter;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.velroLin.PsImage;
import jv.viewer.PvViewer;

/**
* This example class does some simple tests for images in java.
*/
public class jvImageLoader_test extends Applet {
	
	/**
	 * Created in init only when no viewer is set yet, so calling init again keeps the existing
	 * viewer.
	 */
	protected PvViewer		m_viewer;

	public String getAppletInfo() {
		return "Name: " + getClass().getName() + "\r\n" +
			   "Author: " + "Jane Example\r\n" +
			   "Test loading of several images in applet and application mode" +
			   "and tests loading from inside and outside of jars.\r\n";
	}


	/**
	 * Sets the length of both arrays and the number of paint slots. init assigns indices 0 to 6
	 * one by one, so changing this value also means changing those assignments.
	 */
	private int 					NUM_IMAGES = 7;
	private String[]      			m_imageName = null;
	private Image[]					m_imageLaunch = null;

	/**
	* Initialize applet
	*/
	public void init() {
		if (m_viewer==null)
			m_viewer = new PvViewer(this, null);
		PsDebug.message("starting ...", true);
		m_imageName = new String[NUM_IMAGES];
		m_imageLaunch = new Image[NUM_IMAGES];

		// Names 0, 4, 5 and 6 come from PsConfig, while names 1 to 3 are fixed resource paths.
		// Each block stores the name before the load so that the log messages can show it.
		m_imageName[0] = PsConfig.getImageLaunch();
		try {
			m_imageLaunch[0] = PsImage.getImageResource(PsConfig.getImageLaunch());
			if (m_imageLaunch[0] == null)
				PsDebug.message("missing JavaView image[0] = "+m_imageName[0], true);
		}
		catch (Exception ex) {
			PsDebug.message("exception when opening image[0] = "+m_imageName[0], true);
			PsDebug.message("ex = "+ex.toString(), true);
			// The stack trace is written into a string so that it goes through PsDebug like the
			// other messages instead of to standard error.
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			PsDebug.message("trace = "+sw.toString(), true);
		}

		m_imageName[1] = "images/TileIrregularRepeat_fill4.jpg";
		try {
			m_imageLaunch[1] = PsImage.getImageResource(m_imageName[1]);
			if (m_imageLaunch[1] == null)
				PsDebug.message("missing JavaView image[1] = "+m_imageName[1], true);
		}
		catch (Exception ex) {
			PsDebug.message("exception when opening image[1] = "+m_imageName[1], true);
			PsDebug.message("ex = "+ex.toString(), true);
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			PsDebug.message("trace = "+sw.toString(), true);
		}


		m_imageName[2] = "images/quads.png";
		try {
			m_imageLaunch[2] = PsImage.getImageResource(m_imageName[2]);
			if (m_imageLaunch[2] == null)
				PsDebug.message("missing JavaView image[2] = "+m_imageName[2], true);
		}
		catch (Exception ex) {
			PsDebug.message("exception when opening image[2] = "+m_imageName[2], true);
			PsDebug.message("ex = "+ex.toString(), true);
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			PsDebug.message("trace = "+sw.toString(), true);
		}

		m_imageName[3] = "images/RedBorder_fill4.jpg";
		try {
			m_imageLaunch[3] = PsImage.getImageResource(m_imageName[3]);
			if (m_imageLaunch[3] == null)
				PsDebug.message("missing JavaView image[3] = "+m_imageName[3], true);
		}
		catch (Exception ex) {
			PsDebug.message("exception when opening image[3] = "+m_imageName[3], true);
			PsDebug.message("ex = "+ex.toString(), true);
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			PsDebug.message("trace = "+sw.toString(), true);
		}


		m_imageName[4] = PsConfig.getImageIcon();
		try {
			m_imageLaunch[4] = PsImage.getImageResource(m_imageName[4]);
			if (m_imageLaunch[4] == null)
				PsDebug.message("missing JavaView image[4] = "+m_imageName[4], true);
		}
		catch (Exception ex) {
			PsDebug.message("exception when opening image = "+m_imageName[4], true);
			PsDebug.message("ex = "+ex.toString(), true);
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			PsDebug.message("trace = "+sw.toString(), true);
		}

		m_imageName[5] = PsConfig.getImageScenegraph();
		try {
			m_imageLaunch[5] = PsImage.getImageResource(m_imageName[5]);
			if (m_imageLaunch[5] == null)
				PsDebug.message("missing JavaView image[5] = "+m_imageName[5], true);
		}
		catch (Exception ex) {
			PsDebug.message("exception when opening image = "+m_imageName[5], true);
			PsDebug.message("ex = "+ex.toString(), true);
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			PsDebug.message("trace = "+sw.toString(), true);
		}

		m_imageName[6] = PsConfig.getImageToolbar();
		try {
			m_imageLaunch[6] = PsImage.getImageResource(PsConfig.getImageToolbar());
			if (m_imageLaunch[6] == null)
				PsDebug.message("missing JavaView image[6] = "+m_imageName[6], true);
		}
		catch (Exception ex) {
			PsDebug.message("exception when opening image = "+m_imageName[6], true);
			PsDebug.message("ex = "+ex.toString(), true);
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			PsDebug.message("trace = "+sw.toString(), true);
		}

		// Image.getWidth and getHeight with a null observer report -1 while the size is not yet
		// known, so these logged values may be -1.
		for (int i=0; i<NUM_IMAGES; i++) {
			if (m_imageLaunch[i] != null)
				PsDebug.message("width = "+m_imageLaunch[i].getWidth(null)
				+", height = "+m_imageLaunch[i].getHeight(null), true);
		}
	}

	/**
	* Paint program info and the loaded images side by side.
	* @param		g	graphics context
	*/
	public void paint(Graphics g) {

		Dimension dim = getSize();
		// Before the applet has a layout size there is nothing to draw into, so paint returns
		// early.
		if (g == null || dim == null || dim.width <= 0 || dim.height <= 0)
			return;
		g.setColor(Color.blue);
		g.drawString(PsConfig.getProgramAndVersion(), 20, 40);
		g.drawString(PsConfig.getHomepage(), 20, 55);

		if (m_imageLaunch != null) {
			// Integer division splits the width evenly. For example, 700 pixels gives 100 per
			// slot, while 705 pixels also gives 100 and leaves 5 unused pixels at the right.
			int imgSize = dim.width / NUM_IMAGES;
			for (int i=0; i<NUM_IMAGES; i++) {
				if (m_imageLaunch[i] != null) {
					int imgWidth  = m_imageLaunch[i].getWidth(null);
					int imgHeight = m_imageLaunch[i].getHeight(null);
					  // Skips images whose size is still unknown (-1) or zero, which also keeps
					  // the scaling below from dividing by zero.
					  if (imgWidth <= 0 ||imgHeight <= 0)
						  continue;
					  // scale height to keep the aspect ratio at the slot width
					  imgHeight = imgHeight * imgSize / imgWidth;
					// The image is drawn at its slot's x position and centred vertically. For
					// example, a 200x100 image in a 100-pixel slot scales to a height of
					// 100*100/200 = 50, and in a 300-pixel-high applet it is drawn at y =
					// (300-50)/2 = 125.
					g.drawImage(m_imageLaunch[i], i*imgSize,
								(dim.height-imgHeight)/2, imgSize, imgHeight, null);
				}
			}
		}
	}
}
