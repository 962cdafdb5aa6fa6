/*
 * A color chooser panel that shows a hue wheel next to red, green, blue and brightness sliders,
 * plus two swatches for the default and the current color. A click or drag on the wheel, a click
 * on the default swatch, or a slider change all go through setColor and then update(this).
 * update(this) regenerates the wheel pixels only when the brightness slider differs from the
 * brightness the wheel was last drawn with. The wheel pixels live in m_pix and are shared with an
 * animated MemoryImageSource, so the wheel is refilled in place and then announced with newPixels.
 */
package jv.number;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.vecmath.PiVector;

/**
 * Panel for setting RGB color value.
 */
public class PuColorPicker extends PsPanel implements MouseListener,

		MouseMotionListener {

	/** Pixel colors used outside of the wheel. */
	public static final int PIXELWHITE = 0xffffffff;

	public static final int PIXELLIGHTGREY = 0xffc0c0c0;

	public static final int PIXELDARKGREY = 0xff555555;

	public static final int PIXELBLACK = 0xff000000;

	/** Sub panels. */
	protected PuInteger m_red;

	protected PuInteger m_green;

	protected PuInteger m_blue;

	protected PuInteger m_bright;

	/** Size of wheel. */
	protected final int m_wheelWidth = 176;

	protected final int m_wheelHeight = 176;

	/**
	 * Image dimensions are the panel size times the monitor scale, so the pixel buffer is larger
	 * than the on-screen wheel when the scale exceeds one.
	 */
	protected final int m_wheelImgWidth = m_wheelWidth
			* PsConfig.getMonitorScale();

	protected final int m_wheelImgHeight = m_wheelHeight
			* PsConfig.getMonitorScale();

	/** Color wheel. */
	protected PiVector m_pix;

	protected MemoryImageSource m_mis;

	protected PsPanel m_pWheel;

	protected PsPanel m_pDefColor; // Default color.

	protected PsPanel m_pNewColor; // New color.

	/** Brightness the wheel was last drawn with. */
	protected int m_prevBright = -1;

	protected Color m_defColor;

	/**
	 * Constructor, generate color wheel.
	 */
	public PuColorPicker(Color initColor) {
		super.setPreferredSize(600, 220);
		setLayout(new BorderLayout());
		setInsetSize(8);
		if (initColor == null)
			initColor = Color.white;
		m_defColor = initColor;
		m_pix = new PiVector(m_wheelImgWidth * m_wheelImgHeight);
		m_mis = new MemoryImageSource(m_wheelImgWidth, m_wheelImgHeight,
				m_pix.m_data, 0, m_wheelImgWidth);
		// Animated mode is needed so that the later newPixels calls in update push the refilled
		// m_pix data to the image already set on m_pWheel.
		m_mis.setAnimated(true);
		Panel pWheelCont = new Panel(new FlowLayout());
		m_pWheel = new PsPanel();
		m_pWheel.setInsetSize(2);
		m_pWheel.setPreferredSize(m_wheelWidth, m_wheelHeight);
		m_pWheel.setBorderType(2);
		m_pWheel.setImage(PsConfig.getFrame().createImage(m_mis));
		m_pWheel.addMouseListener(this);
		m_pWheel.addMouseMotionListener(this);
		m_pWheel.validate();
		pWheelCont.add(m_pWheel);
		add(pWheelCont, "West");
		PsPanel pControl = new PsPanel(new PsStackLayout(5));
		pControl.setInsetSize(5);
		pControl.addTitle(PsConfig.getMessage(24121));
		PsPanel pSlider = new PsPanel(new BorderLayout());
		// Color bars and buttons.
		PsPanel pColors = new PsPanel(new PsStackLayout(10));
		pColors.setInsetSize(2);
		m_pDefColor = new PsPanel(null);
		m_pDefColor.addMouseListener(this);
		m_pDefColor.setBorderType(3);
		m_pDefColor.setPreferredSize(40, 60);
		m_pDefColor.setBackColor(m_defColor);
		pColors.add(m_pDefColor);
		m_pNewColor = new PsPanel(null);
		m_pNewColor.setBorderType(3);
		m_pNewColor.setPreferredSize(40, 60);
		m_pNewColor.setBackColor(m_defColor);
		pColors.add(m_pNewColor);
		pSlider.add(pColors, "West");
		// Slider bars.
		PsPanel pWidget = new PsPanel(new PsStackLayout(3));
		pWidget.setInsetSize(2);
		m_red = new PuInteger(PsConfig.getMessage(24122), this);
		pWidget.add(m_red.getInfoPanel());
		m_green = new PuInteger(PsConfig.getMessage(24123), this);
		pWidget.add(m_green.getInfoPanel());
		m_blue = new PuInteger(PsConfig.getMessage(24124), this);
		pWidget.add(m_blue.getInfoPanel());
		pWidget.addLine(1);
		m_bright = new PuInteger(PsConfig.getMessage(24125), this);
		pWidget.add(m_bright.getInfoPanel());
		pWidget.addLine(1);
		pSlider.add(pWidget, "Center");
		pControl.add(pSlider);
		add(pControl, "Center");
		validate();
		// init runs here only when the runtime class is exactly PuColorPicker, so a subclass must
		// call init itself once its own construction is finished.
		Class thisClass = getClass();
		Class pickerClass = cachedPickerClass;
		if (pickerClass == null) {
			try {
				pickerClass = Class.forName("jv.number.PuColorPicker");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedPickerClass = pickerClass;
		}
		if(thisClass == pickerClass) {
	        this.init();
		}
	}

    /**
     * Holds the PuColorPicker Class object after the first constructor call, so later
     * constructions skip Class.forName.
     */
    static Class cachedPickerClass;
	/**
	 * Initialization of component. Initialize sub-components.
	 */
	public void init() {
		super.init();
		// Every slider is bounded to 0..255, which keeps the Color constructors in setColor and
		// setBrightness within their valid range.
		m_red.setDefBounds(0, 255, 1, 10);
		m_red.setDefValue(m_defColor.getRed());
		m_red.init();
		m_green.setDefBounds(0, 255, 1, 10);
		m_green.setDefValue(m_defColor.getGreen());
		m_green.init();
		m_blue.setDefBounds(0, 255, 1, 10);
		m_blue.setDefValue(m_defColor.getBlue());
		m_blue.init();
		m_bright.setDefBounds(0, 255, 1, 10);
		// The brightness slider starts at 0, but the setColor call below at once resets it to the
		// largest component of the default color.
		m_bright.setDefValue(0);
		m_bright.init();
		setColor(m_defColor);
		update(this);
	}

	/**
	 * Get Color at drawable position.
	 */
	private Color colorAt(int x, int y) {
		if (m_pix == null || m_pix.getSize() == 0) {
			PsDebug.warning("missing or empty pixel array m_pix");
			return null;
		}
		// Coordinates are clamped, so a drag that leaves the wheel panel picks the nearest edge
		// pixel instead of indexing outside m_pix.
		if (x < 0)
			x = 0;
		if (x >= m_wheelImgWidth)
			x = m_wheelImgWidth - 1;
		if (y < 0)
			y = 0;
		if (y >= m_wheelImgHeight)
			y = m_wheelImgHeight - 1;
		int i = m_pix.getEntry(x + y * m_wheelImgHeight);
		return new Color(i);
	}

	// EVENT HANDLING ///////////////////////////////////////////////

	/**
	 * Mouse click happened. Catch mouse click and update all other components.
	 * Mouse click events of sub components are registered in this component.
	 */
	public void mousePressed(MouseEvent event) {
		Object source = event.getSource();
		if (source == m_pWheel) {
			setColor(colorAt(event.getX(), event.getY()));
		} else if (source == m_pDefColor) {
			setColor(m_defColor);
		}
		update(this);
	}

	/**
	 * Mouse moved. Nothing to do.
	 */
	public void mouseMoved(MouseEvent event) {

	}

	/**
	 * Mouse exited. Nothing to do.
	 */
	public void mouseExited(MouseEvent event) {

	}

	/**
	 * Mouse entered. Nothing to do.
	 */
	public void mouseEntered(MouseEvent event) {

	}

	/**
	 * Mouse clicked. Nothing to do.
	 */
	public void mouseClicked(MouseEvent event) {

	}

	/**
	 * Mouse dragging happened. Simulate a mouse pressing for mouse dragging
	 * events.
	 */
	public void mouseDragged(MouseEvent event) {
		// Treating each drag event as a press makes the selected color follow the pointer
		// continuously across the wheel.
		mousePressed(event);
	}

	/**
	 * Mouse released. Nothing to do.
	 */
	public void mouseReleased(MouseEvent event) {

	}

	/**
	 * Access color setting.
	 */
	public Color getDefColor() {
		return m_defColor;
	}

	public void setDefColor(Color rgbColor) {
		// Only the stored value changes; it is the color restored when the default swatch is
		// pressed.
		m_defColor = rgbColor;
	}

	/**
	 * Access color setting.
	 */
	public Color getColor() {
		// The new-color swatch background is the single store of the chosen color, which setColor
		// writes last.
		return m_pNewColor.getBackground();
	}

	public void setColor(Color rgbColor) {
		m_red.setValue(rgbColor.getRed());
		m_green.setValue(rgbColor.getGreen());
		m_blue.setValue(rgbColor.getBlue());
		// Brightness is the largest of the three components, e.g. (100,50,0) gives 100; the slider
		// is only set when that value differs.
		int brightness = Math.max(m_red.getValue(),
				Math.max(m_green.getValue(), m_blue.getValue()));
		if (brightness != m_bright.getValue()) {
			m_bright.setValue(brightness);
		}
		m_pNewColor.setBackColor(rgbColor);
	}

	protected void setBrightness(int brightness) {
		int currBright = Math.max(m_red.getValue(),
				Math.max(m_green.getValue(), m_blue.getValue()));
		if (currBright == brightness)
			return;
		// A black color has no hue to keep, so it becomes a grey of the requested brightness.
		if (currBright == 0)
			setColor(new Color(brightness, brightness, brightness));
		else {
			// Every component is scaled so the largest one reaches the target, e.g. (100,50,0) to
			// brightness 200 gives d=2 and (200,100,0); rounding keeps the largest component
			// exactly at the target.
			double d = (double) brightness / (double) currBright;
			int red = (int) (m_red.getValue() * d + 0.5);
			int green = (int) (m_green.getValue() * d + 0.5);
			int blue = (int) (m_blue.getValue() * d + 0.5);
			setColor(new Color(red, green, blue));
		}
	}

	// OBSERVING ///////////////////////////////////////////////////

	/**
	 * Update is called from sub components when slider values have changed. In
	 * effect, redraw the whole panel. For efficiency reasons it would be better
	 * to only redraw the sub components.
	 */
	public boolean update(Object event) {
		if (event == this) {
			if (m_prevBright != m_bright.getValue()) {

				// The wheel is regenerated into m_pix.m_data, the same array m_mis reads, so no
				// new image has to be set on m_pWheel.
				getWheel(m_wheelImgWidth, m_wheelImgHeight,
						m_bright.getValue(), m_pix.m_data);
				m_mis.newPixels();
				m_prevBright = m_bright.getValue();
				m_pWheel.repaint();
				repaint();
			} else
				// Only needed if one clicks on sliders.
				m_pNewColor.repaint();
			return super.update(this);
		} else if (event == m_red || event == m_green || event == m_blue) {
			// After a color slider changes, setColor derives the new brightness from the
			// components, and update(this) then redraws the wheel if that brightness changed.
			setColor(new Color(m_red.getValue(), m_green.getValue(),
					m_blue.getValue()));
			return update(this);
		} else if (event == m_bright) {
			// After a brightness slider change, setBrightness rescales the color, and update(this)
			// then redraws the wheel at the new brightness.
			setBrightness(m_bright.getValue());
			return update(this);
		} else
			return super.update(event);
	}

	// GETTER SETTER METHODS ///////////////////////////////////////////

	/**
	 * The color picker wheel depends on the given brightness value. Pixels
	 * outside the wheel are filled with a grey shade per quadrant.
	 */
	public static int[] getWheelAsInt(int imgWidth, int imgHeight,
			int brightness, int[] pix) {
		if (pix == null)
			pix = new int[imgWidth * imgHeight];
		int ind = 0;
		// For a 176 pixel width the center is 87, and that value is also used as the wheel radius
		// imgDiam.
		int xCenter = (imgWidth >> 1) - 1;
		int yCenter = (imgHeight >> 1) - 1;
		int imgDiam = xCenter;
		int yDist = yCenter;
		for (int j = 0; j < imgHeight; j++) {
			int xDist = -xCenter;
			for (int i = 0; i < imgWidth; i++) {
				int pixel;
				if (imgDiam == 0) {
					pixel = PIXELWHITE;
				} else {
					// The distance is scaled so the wheel rim maps to 255; the top-left corner
					// (-87,87) gives 255*123.04/87+0.5, i.e. 361, and so lies outside the wheel.
					int radius = (int) (255. * Math.sqrt(xDist * xDist + yDist
							* yDist)
							/ imgDiam + .5);
					// The angle maps the full circle to 0..255 counterclockwise from the right:
					// 255 just right of the center, 64 above it, 128 left of it and 192 below it.
					int angle = (int) (255. * (Math.atan2(-yDist, -xDist) + Math.PI)
							/ (2 * Math.PI) + .5);
					if (radius > 255) {
						// Outside the wheel the upper-left area is white, the upper-right light
						// grey, the lower-left dark grey, and everything else black, including
						// points on the axes.
						if (xDist < 0 && yDist > 0)
							pixel = PIXELWHITE;
						else if (xDist > 0 && yDist > 0)
							pixel = PIXELLIGHTGREY;
						else if (xDist < 0 && yDist < 0)
							pixel = PIXELDARKGREY;
						else
							pixel = PIXELBLACK;
					} else
						pixel = PdColor.hsv2rgbAsInt(angle, radius, brightness);
				}
				pix[ind++] = pixel;
				// xDist grows to the right and yDist shrinks downward, so yDist is positive above
				// the center row.
				xDist++;
			}
			yDist--;
		}
		return pix;
	}

	public static Image getWheel(int w, int h, int brightness, int[] pix) {
		// When pix is non-null it is filled in place, which is how update refreshes the buffer
		// shared with m_mis.
		pix = getWheelAsInt(w, h, brightness, pix);
		return PsConfig.getFrame().createImage(
				new MemoryImageSource(w, h, pix, 0, w));
	}
}
