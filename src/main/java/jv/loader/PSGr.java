/*
 * Records AWT drawing calls as Encapsulated PostScript text in a StringBuffer. The constructor
 * writes the header, short operator aliases and a y-flip, so AWT coordinates can be emitted almost
 * directly. Each drawing method passes its integer arguments through the translation and zoom
 * helpers and the two-decimal formatter, then appends one or more operators. create() returns a
 * child that shares the same buffer, bracketed by a gsave and by the grestore its dispose()
 * writes, so child state nests like the PostScript graphics-state stack. Colour, font and clip are
 * kept as Java fields and also written as operators whenever they change.
 */
package jv.loader;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.text.AttributedCharacterIterator;
import java.util.Date;

import jv.object.PsConfig;
import jv.object.PsDebug;

/**
 * Graphics context which records all drawing as Encapsulated PostScript. The display paints
 * into an instance of this class, and toString() returns the PostScript document.
 * Coordinates are divided by the zoom factor, which allows painting with sub-pixel precision.
 * The y-axis points downwards as in the AWT and is flipped in the PostScript prolog.
 */
public class PSGr extends Graphics {
	/** PostScript commands recorded so far. */
	protected StringBuffer m_ps;
	/** Graphics context used for font metrics. */
	protected Graphics m_graphics;
	/** Width and height of page in points. */
	protected int m_width, m_height;
	/** Factor by which all coordinates are divided. */
	protected float m_zoom = 1.f;
	/** Current color. */
	protected Color m_color = Color.black;
	/** Current font. */
	protected Font m_font;
	/** Translation of origin. */
	protected int m_transX, m_transY;
	/** Current clip rectangle, null if none. */
	protected Rectangle m_clip;
	/** True if created by create() and not yet disposed. */
	private boolean m_bChild;

	/**
	 * Constructor.
	 * @param g graphics context of the display, used for font metrics, may be null.
	 * @param title title written in the document header.
	 * @param width width of page in points.
	 * @param height height of page in points.
	 */
	public PSGr(Graphics g, String title, int width, int height) {
		m_graphics = g;
		m_width = width;
		m_height = height;
		// Falls back to a 12-point sans-serif font when there is no display context or it has no
		// font, so m_font is not null after construction.
		m_font = g != null && g.getFont() != null ? g.getFont() : new Font("SansSerif", Font.PLAIN, 12);
		m_ps = new StringBuffer();
		m_ps.append("%!PS-Adobe-3.0 EPSF-3.0\n");
		m_ps.append("%%BoundingBox: 0 0 ").append(width).append(' ').append(height).append('\n');
		m_ps.append("%%Creator: ").append(PsConfig.getProgramAndVersion()).append('\n');
		m_ps.append("%%Title: ").append(title).append('\n');
		m_ps.append("%%CreationDate: ").append(new Date()).append('\n');
		m_ps.append("%%EndComments\n");
		// The drawing methods emit these aliases (m, l, s, f, n, c, rgb) instead of the full
		// operator names, which keeps the recorded output compact.
		m_ps.append("/m {moveto} bind def /l {lineto} bind def /s {stroke} bind def /f {fill} bind def\n");
		m_ps.append("/n {newpath} bind def /c {closepath} bind def /rgb {setrgbcolor} bind def\n");
		// Moves the origin to the top-left corner and inverts y, so AWT coordinates with y
		// pointing down are written unchanged; text and the arc ellipse flip back locally.
		m_ps.append("0 ").append(height).append(" translate 1 -1 scale 1 setlinewidth\n");
		// Writes the initial font into the document while m_zoom is still 1.
		setFont(m_font);
	}

	/** Set factor by which all coordinates are divided. */
	public void setZoom(float zoom) {
		// Zero and negative factors are rejected and the previous one is kept, because every
		// coordinate is divided by it.
		if (zoom <= 0.f) {
			PsDebug.warning("zoom must be positive, zoom = " + zoom);
			return;
		}
		// Only output written after this call uses the new factor; a font set earlier keeps the
		// size it was written with.
		m_zoom = zoom;
	}

	/** Get the PostScript document recorded so far. */
	public String toString() {
		return m_ps.toString();
	}

	/** Coordinate converted to page units. */
	private String x(int x) {
		// Adds the translation before dividing, e.g. x 10 with m_transX 4 and zoom 2 gives 7.
		return fmt((x + m_transX) / m_zoom);
	}

	/** Coordinate converted to page units. */
	private String y(int y) {
		return fmt((y + m_transY) / m_zoom);
	}

	/** Length converted to page units. */
	private String d(int len) {
		// Lengths ignore the translation; only the zoom applies.
		return fmt(len / m_zoom);
	}

	/** Number with at most two decimals. */
	private static String fmt(double v) {
		// Rounds to hundredths and prints an integer when the fraction is zero, e.g. 2.346 becomes
		// 235 hundredths and is written 2.35, 3.0 becomes 300 and is written 3, and -1.5 gives
		// -150 and prints -1.5.
		long r = Math.round(v * 100.);
		return r % 100 == 0 ? String.valueOf(r / 100) : String.valueOf(r / 100.);
	}

	/** Append a path along given points. */
	private void path(int[] xPoints, int[] yPoints, int nPoints, boolean bClose) {
		// With no points no path is started; only the caller's stroke or fill operator follows.
		if (nPoints <= 0)
			return;
		m_ps.append("n ").append(x(xPoints[0])).append(' ').append(y(yPoints[0])).append(" m");
		for (int i = 1; i < nPoints; i++)
			m_ps.append(' ').append(x(xPoints[i])).append(' ').append(y(yPoints[i])).append(" l");
		if (bClose)
			m_ps.append(" c");
	}

	/** Append an elliptic arc path, angles in degrees counter-clockwise as in the AWT. */
	private void arcPath(int x, int y, int width, int height, int startAngle, int arcAngle, boolean bPie) {
		// Center of the bounding box in AWT units, before translation and zoom.
		double cx = x + width / 2., cy = y + height / 2.;
		// Pushes a copy of the current matrix on the operand stack, then maps the unit circle onto
		// the ellipse; the negative y scale undoes the page flip so angles run counter-clockwise
		// on screen as in the AWT.
		m_ps.append("n matrix currentmatrix ").append(fmt((cx + m_transX) / m_zoom)).append(' ').append(fmt((cy + m_transY) / m_zoom))
			.append(" translate ").append(fmt(width / 2. / m_zoom)).append(' ').append(fmt(-height / 2. / m_zoom))
			.append(" scale ");
		if (bPie)
			m_ps.append("0 0 m ");
		// Angles are written in degrees unchanged; a negative arcAngle uses arcn, so start 90 with
		// arc -45 runs clockwise from 90 to 45.
		m_ps.append("0 0 1 ").append(startAngle).append(' ').append(startAngle + arcAngle)
			.append(arcAngle < 0 ? " arcn" : " arc");
		if (bPie)
			m_ps.append(" c");
		// Restores the saved matrix once the path is built, so the following stroke uses the
		// page's line width and not one scaled by the ellipse radii.
		m_ps.append(" setmatrix");
	}

	public Graphics create() {
		// The constructor writes a header into its own buffer, which the next line replaces, so
		// only the gsave below reaches the shared document.
		PSGr g = new PSGr(m_graphics, "", m_width, m_height);
		g.m_ps = m_ps;
		// The gsave goes into the shared buffer; the matching grestore is written when the child
		// is disposed.
		m_ps.append("gsave\n");
		g.m_bChild = true;
		g.m_zoom = m_zoom;
		g.m_color = m_color;
		// The font is copied without writing setfont, since the state saved by gsave already holds
		// it.
		g.m_font = m_font;
		g.m_transX = m_transX;
		g.m_transY = m_transY;
		g.m_clip = m_clip;
		return g;
	}

	public void translate(int x, int y) {
		// Translations accumulate and are applied by the coordinate helpers on every later call;
		// nothing is written to the document.
		m_transX += x;
		m_transY += y;
	}

	public Color getColor() {
		return m_color;
	}

	public void setColor(Color c) {
		// A null colour is ignored, leaving both the field and the PostScript colour unchanged.
		if (c == null)
			return;
		m_color = c;
		// Each channel is scaled to 0..1, e.g. Color(255, 128, 0) is written as 1 0.5 0 rgb.
		m_ps.append(fmt(c.getRed() / 255.)).append(' ').append(fmt(c.getGreen() / 255.)).append(' ')
			.append(fmt(c.getBlue() / 255.)).append(" rgb\n");
	}

	public void setPaintMode() {
	}

	public void setXORMode(Color c1) {
	}

	public Font getFont() {
		return m_font;
	}

	public void setFont(Font font) {
		if (font == null)
			return;
		m_font = font;
		// Every font maps to a Helvetica variant by style; only the Monospaced family switches to
		// Courier, where italic is not distinguished.
		String name = font.isBold() ? (font.isItalic() ? "Helvetica-BoldOblique" : "Helvetica-Bold")
			: (font.isItalic() ? "Helvetica-Oblique" : "Helvetica");
		if ("Monospaced".equals(font.getFamily()))
			name = font.isBold() ? "Courier-Bold" : "Courier";
		// The size is divided by the current zoom, so 12 points at zoom 2 is written as a 6-point
		// font.
		m_ps.append('/').append(name).append(" findfont ").append(fmt(font.getSize() / m_zoom)).append(" scalefont setfont\n");
	}

	public FontMetrics getFontMetrics(Font f) {
		// Metrics come from the display context when there is one, otherwise from the default
		// toolkit, so text layout follows the screen fonts.
		if (m_graphics != null)
			return m_graphics.getFontMetrics(f);
		return java.awt.Toolkit.getDefaultToolkit().getFontMetrics(f);
	}

	public Rectangle getClipBounds() {
		// m_clip is stored with the translation added; subtracting it gives bounds in the caller's
		// current coordinates, as a new Rectangle on each call.
		return m_clip == null ? null : new Rectangle(m_clip.x - m_transX, m_clip.y - m_transY, m_clip.width, m_clip.height);
	}

	public void clipRect(int x, int y, int width, int height) {
		Rectangle r = new Rectangle(x + m_transX, y + m_transY, width, height);
		// Intersection is done in untranslated space, so a clip set before a translate still
		// combines correctly with a later one.
		m_clip = m_clip == null ? r : m_clip.intersection(r);
		// The translation is subtracted here because setClip adds it again.
		setClip(m_clip.x - m_transX, m_clip.y - m_transY, m_clip.width, m_clip.height);
	}

	public void setClip(int x, int y, int width, int height) {
		m_clip = new Rectangle(x + m_transX, y + m_transY, width, height);
		// initclip drops earlier clips before rectclip, so the PostScript clip matches m_clip
		// instead of intersecting with previously written rectangles.
		m_ps.append("initclip n ")
			.append(x(x)).append(' ').append(y(y)).append(' ').append(d(width)).append(' ').append(d(height))
			.append(" rectclip\n");
	}

	public Shape getClip() {
		return getClipBounds();
	}

	public void setClip(Shape clip) {
		// A null shape removes the clip from both the Java state and the document.
		if (clip == null) {
			m_clip = null;
			m_ps.append("initclip\n");
			return;
		}
		// Any shape is reduced to its bounding rectangle.
		Rectangle r = clip.getBounds();
		setClip(r.x, r.y, r.width, r.height);
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		m_ps.append("n ").append(x(x1)).append(' ').append(y(y1)).append(" m ").append(x(x2)).append(' ')
			.append(y(y2)).append(" l s\n");
	}

	public void fillRect(int x, int y, int width, int height) {
		m_ps.append(x(x)).append(' ').append(y(y)).append(' ').append(d(width)).append(' ').append(d(height))
			.append(" rectfill\n");
	}

	public void clearRect(int x, int y, int width, int height) {
		// Paints white, whatever the background, then restores the previous colour; the restore
		// writes that colour into the document again.
		Color col = m_color;
		setColor(Color.white);
		fillRect(x, y, width, height);
		setColor(col);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		drawRect(x, y, width, height);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		fillRect(x, y, width, height);
	}

	public void drawOval(int x, int y, int width, int height) {
		drawArc(x, y, width, height, 0, 360);
	}

	public void fillOval(int x, int y, int width, int height) {
		fillArc(x, y, width, height, 0, 360);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		arcPath(x, y, width, height, startAngle, arcAngle, false);
		m_ps.append(" s\n");
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		arcPath(x, y, width, height, startAngle, arcAngle, true);
		m_ps.append(" f\n");
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		path(xPoints, yPoints, nPoints, false);
		m_ps.append(" s\n");
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		path(xPoints, yPoints, nPoints, true);
		m_ps.append(" s\n");
	}

	public void drawPolygon(Polygon p) {
		drawPolygon(p.xpoints, p.ypoints, p.npoints);
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		path(xPoints, yPoints, nPoints, true);
		m_ps.append(" f\n");
	}

	public void fillPolygon(Polygon p) {
		fillPolygon(p.xpoints, p.ypoints, p.npoints);
	}

	public void drawString(String str, int x, int y) {
		if (str == null)
			return;
		StringBuffer esc = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '(' || ch == ')' || ch == '\\')
				esc.append('\\');
			// Parentheses and backslashes are escaped for a PostScript string literal; characters
			// outside 7-bit ASCII are written as '?'.
			esc.append(ch < 128 ? ch : '?');
		}
		// The local 1 -1 scale undoes the page flip inside gsave so glyphs are upright; grestore
		// brings back the flip.
		m_ps.append("gsave ").append(x(x)).append(' ').append(y(y)).append(" m 1 -1 scale (").append(esc)
			.append(") show grestore\n");
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		StringBuffer buf = new StringBuffer();
		// Attributes are dropped; only the characters are drawn, with the current font.
		for (char ch = iterator.first(); ch != AttributedCharacterIterator.DONE; ch = iterator.next())
			buf.append(ch);
		drawString(buf.toString(), x, y);
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		// -1 width and height mean the image's own size.
		return drawImage(img, x, y, -1, -1, null, observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return drawImage(img, x, y, width, height, null, observer);
	}

	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return drawImage(img, x, y, -1, -1, bgcolor, observer);
	}

	/** Write image as hexadecimal RGB data of colorimage, scaled to the given size. */
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		if (img == null)
			return false;
		// forceRGB true makes the grabber deliver default-model ARGB ints, which the loop below
		// reads by shifting.
		PixelGrabber grabber = new PixelGrabber(img, 0, 0, -1, -1, true);
		try {
			// A failed or interrupted grab writes nothing and returns false.
			if (!grabber.grabPixels())
				return false;
		} catch (InterruptedException e) {
			return false;
		}
		int w = grabber.getWidth(), h = grabber.getHeight();
		int[] pix = (int[])grabber.getPixels();
		if (width < 0)
			width = w;
		if (height < 0)
			height = h;
		// Translates to the top-left corner and scales the unit square to the destination size;
		// because page y already points down, sample row 0 lands on the top edge.
		m_ps.append("gsave ").append(x(x)).append(' ').append(y(y)).append(" translate ").append(d(width)).append(' ')
			.append(d(height)).append(" scale\n");
		// w by h samples, 8 bits per component, with an image matrix mapping the unit square onto
		// the sample grid.
		m_ps.append(w).append(' ').append(h).append(" 8 [").append(w).append(" 0 0 ").append(h).append(" 0 0]\n");
		// Each call of the procedure reads one row of 3*w bytes as hex; false means one data
		// source with three interleaved components.
		m_ps.append("{currentfile ").append(3 * w).append(" string readhexstring pop} false 3 colorimage\n");
		char[] hex = "0123456789abcdef".toCharArray();
		// Background defaults to white; only the low 24 bits are written below, so the alpha byte
		// of getRGB is ignored.
		int bg = bgcolor == null ? 0xFFFFFF : bgcolor.getRGB();
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int p = pix[j * w + i];
				// Pixels with alpha below 128 are replaced by the background; higher alpha is
				// written as opaque without blending.
				if ((p >>> 24) < 128)
					p = bg;
				// Writes red, green and blue as two hex digits each, e.g. 0xFF8000 gives ff8000.
				for (int k = 16; k >= 0; k -= 8) {
					int b = (p >> k) & 0xFF;
					m_ps.append(hex[b >> 4]).append(hex[b & 15]);
				}
				// Breaks the line every 24 pixels (144 hex digits) and at each row end;
				// readhexstring skips whitespace, so the breaks only keep lines short.
				if (i % 24 == 23)
					m_ps.append('\n');
			}
			m_ps.append('\n');
		}
		m_ps.append("grestore\n");
		return true;
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			ImageObserver observer) {
		return drawImagePart(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {
		return drawImagePart(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
	}

	/** Draw the source rectangle of an image into the destination rectangle, mirrored where corners are swapped. */
	private boolean drawImagePart(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {
		if (img == null)
			return false;
		// An empty source rectangle draws nothing but reports success.
		if (sx1 == sx2 || sy1 == sy2)
			return true;
		// The crop uses the normalized source rectangle; any mirroring is done by the transforms
		// below.
		Image part = java.awt.Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(img.getSource(),
			new CropImageFilter(Math.min(sx1, sx2), Math.min(sy1, sy2), Math.abs(sx2 - sx1), Math.abs(sy2 - sy1))));
		m_ps.append("gsave ");
		// Mirrors only when exactly one of the two x ranges is reversed; translating by the sum of
		// both edges and scaling by -1 maps x to (dx1 + dx2) - x, so edges 10 and 30 swap onto
		// each other.
		if ((dx2 < dx1) != (sx2 < sx1))
			m_ps.append(fmt((dx1 + dx2 + 2 * m_transX) / m_zoom)).append(" 0 translate -1 1 scale ");
		if ((dy2 < dy1) != (sy2 < sy1))
			m_ps.append("0 ").append(fmt((dy1 + dy2 + 2 * m_transY) / m_zoom)).append(" translate 1 -1 scale ");
		m_ps.append('\n');
		// Draws the cropped image at the normalized destination, which the mirror above flips
		// within the same rectangle.
		boolean bOk = drawImage(part, Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1),
			bgcolor, observer);
		m_ps.append("grestore\n");
		return bOk;
	}

	public void dispose() {
		// Only a context made by create() writes grestore, and only once, so repeated dispose
		// calls and disposing the top-level context add nothing.
		if (m_bChild) {
			m_bChild = false;
			m_ps.append("grestore\n");
		}
	}
}
