/*
 * Writes geometries as a single-page PDF whose page carries a 3D annotation, with the model
 * embedded as a U3D stream built from element-set geometries; reading always yields null. The
 * DataOutputStream variant of write takes the page frame, annotation rectangle and header from a
 * PsPdfConfig built from m_displayOption. It then numbers every PDF object, writes each object
 * while adding its byte count to a running position, and closes with the cross-reference table and
 * trailer. Most output goes through writeLine, which reports each line's byte count and sets
 * m_bWriteFailed on an I/O error; write clears this flag first and returns its negation.
 */
package jvx.loader;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import jv.loader.PgAbstractLoader;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuVectorGeom;

/**
 * Writes geometries as a U3D 3D annotation into a single page PDF file.
 * Reading is not supported.
 */
public final class PgPdfLoader extends PgAbstractLoader {

	private static final boolean m_bPdfView = true;

	/**
	 * Rectangle, in default user space units, defining the boundaries of the
	 * physical medium on which the page is displayed or printed.
	 */
	private double[] m_mediaBox = { 0.0, 0.0, 595.276, 841.890 };

	/**
	 * Set media box.
	 */
	public void setMediaBox(double x_min, double y_min, double x_max, double y_max) {
		// Entries are ordered lower-left x, lower-left y, upper-right x, upper-right y, in points.
		// The DataOutputStream write replaces all four entries from PsPdfConfig before it writes
		// /MediaBox.
		m_mediaBox[0] = x_min;
		m_mediaBox[1] = y_min;
		m_mediaBox[2] = x_max;
		m_mediaBox[3] = y_max;
	}
	/**
	 * Format ids accepted by setMediaBox(int); other values leave the upper-right corner as it
	 * was.
	 */
	public final static int FORMAT_A4_PORTRAIT = 0;
	public final static int FORMAT_A4_LANDSCAPE = 1;
	public final static int FORMAT_A3_PORTRAIT = 2;
	public final static int FORMAT_A3_LANDSCAPE = 3;

	/**
	 * Set media format id.
	 */
	public void setMediaBox(int id) {
		// The lower-left corner is reset to the origin for every id, including unknown ones. Sizes
		// are in points, for example A4 portrait gives a box of 595.276 by 841.890, and landscape
		// swaps the two values.
		m_mediaBox[0] = 0;
		m_mediaBox[1] = 0;
		switch (id) {
			default:
				break;

			case FORMAT_A4_PORTRAIT :
				m_mediaBox[2] = 595.276;
				m_mediaBox[3] = 841.890;
				break;

			case FORMAT_A4_LANDSCAPE :
				m_mediaBox[2] = 841.890;
				m_mediaBox[3] = 595.276;
				break;

			case FORMAT_A3_PORTRAIT :
				m_mediaBox[2] = 841.890;
				m_mediaBox[3] = 1190.552;
				break;

			case FORMAT_A3_LANDSCAPE :
				m_mediaBox[2] = 1190.552;
				m_mediaBox[3] = 841.890;
				break;
		}
	}

	/**
	 * Text of header.
	 */
	private String m_header = "";

	/**
	 * Set text of header.
	 */
	public void setHeader(String text) {
		// The DataOutputStream write overwrites this field with the config's headline. That value
		// both decides whether a header text block is written and becomes the /Title of the info
		// dictionary.
		m_header = text;
	}

	/**
	 * Text of contents.
	 */
	private String m_contents = "";

	/**
	 * Set text of contents.
	 */
	public void setContents(String text) {
		// Non-empty contents are drawn in font /F1 at m_contentsPosition, with the font size fixed
		// to 12 inside write.
		m_contents = text;
	}

	/**
	 * Position of header. Coordinates are relative to page.
	 */
	private double[] m_headerPosition = { 200.0, 800.0 };

	/**
	 * Position of contents. Coordinates are relative to page.
	 */
	private double[] m_contentsPosition = { 100.0, 700.0 };

	// ------------------------------ read -------------------------------

	/**
	 * Reading is not supported, always returns null.
	 */

	public PgJvxSrc[] read(String fileName) {
		return null;
	}

	/**
	 * Reading is not supported, always returns null.
	 */
	public PgJvxSrc[] read(BufferedReader in) {
		return null;
	}

	/**
	 * Parsing is not supported, does nothing and returns true.
	 */
	protected boolean parse(BufferedReader bufReader) {
		return true;
	}

	// ------------------------------ write -------------------------------

	/**
	 * Writing to a character writer is not supported, always returns false.
	 */
	public boolean write(Writer writer, PgJvxSrc[] geomArr) throws IOException {
		return false;
	}

	/**
	 * Set when a line could not be written.
	 */
	private boolean m_bWriteFailed = false;

	/**
	 * Write a line terminated by CR LF and return the number of bytes of the line.
	 */
	private int writeLine(DataOutputStream outWriter, String line) {
		// DataOutputStream.writeBytes writes only the low byte of each char, so the byte count
		// equals the string length. The two extra bytes are the CR LF terminator.
		try {
			outWriter.writeBytes(line);
			outWriter.write((char) 13);
			outWriter.write((char) 10);
		}
		catch (IOException e) {
			m_bWriteFailed = true;
		}
		// The count is returned even after a failed write, so the offset bookkeeping keeps going.
		// The failure only shows up through m_bWriteFailed when write returns.
		return line.length() + 2;
	}

	/**
	 * Escape parentheses and backslashes of a literal string.
	 */
	private static String escapeText(String text) {
		// Each parenthesis or backslash gets a leading backslash, for example a(b) becomes a\(b\).
		// The escaped text is one byte longer per such character, which is why the stream length
		// is computed from the escaped string.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(' || c == ')' || c == '\\')
				buf.append('\\');
			buf.append(c);
		}
		return buf.toString();
	}

	/**
	 * Write data to writer.
	 */
	public boolean write(DataOutputStream outWriter, PgJvxSrc[] geomArr) {

		// The stream is checked before any object is built. geomArr is read without a null check.
		if (outWriter == null) {
			PsDebug.warning("missing data output stream writer");
			return false;
		}

		// get U3D
		PgU3dSrc u3d = new PgU3dSrc();

		// get PDF config
		PsPdfConfig pdfConfig = new PsPdfConfig(m_displayOption);

		// set frame
		m_mediaBox[0] = 0;
		m_mediaBox[1] = 0;
		// The page size comes from the config, so values set through setMediaBox do not reach the
		// written /MediaBox.
		m_mediaBox[2] = pdfConfig.m_mediumSizeX;
		m_mediaBox[3] = pdfConfig.m_mediumSizeY;
		float x_min = (float) pdfConfig.m_displayLLX;
		float x_max = (float) pdfConfig.m_displayURX;
		float y_min = (float) pdfConfig.m_displayLLY;
		float y_max = (float) pdfConfig.m_displayURY;
		// Width and height of the annotation rectangle, reused as the far corner of the /3DB box,
		// whose origin is zero.
		float dx = x_max - x_min;
		float dy = y_max - y_min;

		// set header
		m_header = pdfConfig.m_headLine;
		// This stores the config's array itself, not a copy, so the position string is built from
		// whatever that array holds when the contents object is written.
		m_headerPosition = pdfConfig.m_headLinePosition;
		int header_font_size = pdfConfig.m_headerFontSize;

		// set contents
		int contents_font_size = 12;

		// set u3d attributes, only element sets (type 33) are added
		for (int g = 0; g < geomArr.length; g++) {
			// Only geometries of type 33 are added to the U3D source, each with its index g in
			// geomArr. All other types are silently skipped.
			if (geomArr[g].getType() == 33)
				PgU3dLoader.addElementSet(u3d, geomArr[g], g);
		}

		// writing u3d into pdf.
		try {

			// define indices
			int pos = 0;
			// pos is the running byte offset of the next output byte. Numbering starts at 1
			// because object 0 is the free head entry of the cross-reference table.
			int index = 1;
			// Cleared on each call so a failure from an earlier write does not leak into this
			// result.
			m_bWriteFailed = false;

			// set definition flags
			boolean bHeader = true;
			boolean bFont = true;
			boolean b3DView = true;

			// set definition flags
			if (m_header == null || m_header.equals("")) {
				bHeader = false;
			}
			boolean bContents = true;
			if (m_contents == null || m_contents.equals("")) {
				bContents = false;
			}
			boolean bBackground = true;
			boolean bProjection = true;
			boolean bRenderMode = true;
			boolean b3DLightingScheme = true;
			boolean bOutlines = false;

			// define indices (indices run down the object tree from the top)
			int IND_CATALOG = index++;
			int IND_PAGES = index++;
			int IND_OUTLINES = -1;
			if (bOutlines)
				IND_OUTLINES = index++;
			int IND_PAGE = index++;
			int IND_CONTENTS = -1;
			if (bContents || bHeader)
				IND_CONTENTS = index++;
			int IND_FONT = -1;
			if (bFont)
				IND_FONT = index++;
			int IND_ANNOTATION = index++;
			int IND_3D_OBJECT = index++;
			int IND_3D_VIEW = -1;
			if (b3DView)
				IND_3D_VIEW = index++;
			int IND_BACKGROUND = -1;
			if (bBackground)
				IND_BACKGROUND = index++;
			int IND_PROJECTION = -1;
			if (bProjection)
				IND_PROJECTION = index++;
			int IND_RENDER_MODE = -1;
			if (bRenderMode)
				IND_RENDER_MODE = index++;
			int IND_3D_LIGHTING_SCHEME = -1;
			if (b3DLightingScheme)
				IND_3D_LIGHTING_SCHEME = index++;
			int IND_APPEARANCE = index++;
			int IND_INFO = index++;
			int NUMBER_OF_OBJECTS = index++;
			long[] offset = new long[NUMBER_OF_OBJECTS];

			// write document
			pos += writeLine(outWriter, "%PDF-1.6"); // PDF header

			// catalog
			offset[IND_CATALOG] = pos;
			pos += writeLine(outWriter, IND_CATALOG + " 0 obj <<");
			pos += writeLine(outWriter, "/Type /Catalog");
			if (bOutlines)
				pos += writeLine(outWriter, "/Outlines " + IND_OUTLINES + " 0 R");
			pos += writeLine(outWriter, "/Pages " + IND_PAGES + " 0 R");
			pos += writeLine(outWriter, ">>");
			pos += writeLine(outWriter, "endobj");

			// outlines
			if (bOutlines) {
				offset[IND_OUTLINES] = pos;
				pos += writeLine(outWriter, IND_OUTLINES + " 0 obj <<");
				pos += writeLine(outWriter, "/Type /Outlines");
				pos += writeLine(outWriter, "/Count 0");
				pos += writeLine(outWriter, ">>");
				pos += writeLine(outWriter, "endobj");
			}

			// pages
			offset[IND_PAGES] = pos;
			pos += writeLine(outWriter, IND_PAGES + " 0 obj <<");
			pos += writeLine(outWriter, "/Type /Pages");
			pos += writeLine(outWriter, "/Kids [" + IND_PAGE + " 0 R]");
			pos += writeLine(outWriter, "/Count 1");
			pos += writeLine(outWriter, ">>");
			pos += writeLine(outWriter, "endobj");

			// page
			offset[IND_PAGE] = pos;
			pos += writeLine(outWriter, IND_PAGE + " 0 obj <<");
			pos += writeLine(outWriter, "/Type /Page");
			pos += writeLine(outWriter, "/Parent " + IND_PAGES + " 0 R");
			pos += writeLine(
				outWriter,
				"/MediaBox [" + m_mediaBox[0] + " " + m_mediaBox[1] + " " + m_mediaBox[2] + " " + m_mediaBox[3] + "]");
			if (bContents || bHeader)
				pos += writeLine(outWriter, "/Contents " + IND_CONTENTS + " 0 R");
			pos += writeLine(outWriter, "/Annots [" + IND_ANNOTATION + " 0 R]");
			pos += writeLine(outWriter, "/Resources << /ProcSet [/PDF /Text]");
			if (bFont)
				pos += writeLine(outWriter, "/Font << /F1 " + IND_FONT + " 0 R >>");
			pos += writeLine(outWriter, ">>");
			pos += writeLine(outWriter, ">>");
			pos += writeLine(outWriter, "endobj");

			// contents
			if (bContents || bHeader) {
				offset[IND_CONTENTS] = pos;
				pos += writeLine(outWriter, IND_CONTENTS + " 0 obj <<");
				// The constant 29 is the fixed bytes of one text block with CR LF endings: "BT" 4,
				// "/F1 " plus " Tf" 9, " Td" 5, "(" plus ") Tj" 7, "ET" 4. For contents "Hi" at
				// "100.0 700.0" with size "12" this gives 29+2+11+2 = 44.
				int length = 0;
				String contents_position = m_contentsPosition[0] + " " + m_contentsPosition[1];
				String header_position = m_headerPosition[0] + " " + m_headerPosition[1];
				String contents_font_size_string;
				// A font size that is not positive falls back to 12 for the contents and to 24 for
				// the header. This keeps the Tf operand and the computed length in agreement.
				if (contents_font_size > 0) {
					contents_font_size_string = contents_font_size + "";
				} else {
					contents_font_size_string = "12";
				}
				// fixed characters of the text block plus its variable parts
				if (bContents)
					length += 29 + escapeText(m_contents).length() + contents_position.length() + contents_font_size_string.length();
				String header_font_size_string;
				if (header_font_size > 0) {
					header_font_size_string = header_font_size + "";
				} else {
					header_font_size_string = "24";
				}
				if (bHeader)
					length += 29 + escapeText(m_header).length() + header_position.length() + header_font_size_string.length();
				// The length must equal the bytes between the line after "stream" and "endstream".
				// It is therefore computed with the same escaped strings that are written below.
				pos += writeLine(outWriter, "/Length " + length + " >>");
				pos += writeLine(outWriter, "stream");
				if (bContents) {
					pos += writeLine(outWriter, "BT");
					pos += writeLine(outWriter, "/F1 " + contents_font_size_string + " Tf");
					pos += writeLine(outWriter, contents_position + " Td");
					pos += writeLine(outWriter, "(" + escapeText(m_contents) + ") Tj");
					pos += writeLine(outWriter, "ET");
				}
				if (bHeader) {
					pos += writeLine(outWriter, "BT");
					pos += writeLine(outWriter, "/F1 " + header_font_size_string + " Tf");
					pos += writeLine(outWriter, header_position + " Td");
					pos += writeLine(outWriter, "(" + escapeText(m_header) + ") Tj");
					pos += writeLine(outWriter, "ET");
				}
				pos += writeLine(outWriter, "endstream");
				pos += writeLine(outWriter, "endobj");
			}

			// font
			if (bFont) {
				offset[IND_FONT] = pos;
				pos += writeLine(outWriter, IND_FONT + " 0 obj <<");
				pos += writeLine(outWriter, "/Type /Font");
				pos += writeLine(outWriter, "/Subtype /Type1");
				pos += writeLine(outWriter, "/Name /F1");
				pos += writeLine(outWriter, "/BaseFont /Helvetica");
				pos += writeLine(outWriter, ">>");
				pos += writeLine(outWriter, "endobj");
			}

			// annotation
			offset[IND_ANNOTATION] = pos;
			pos += writeLine(outWriter, IND_ANNOTATION + " 0 obj <<");
			pos += writeLine(outWriter, "/Type /Annot");
			pos += writeLine(outWriter, "/Subtype /3D");
			// The annotation occupies the display rectangle from the config, given in float
			// precision.
			pos += writeLine(outWriter, "/Rect [" + x_min + " " + y_min + " " + x_max + " " + y_max + "]");
			pos += writeLine(outWriter, "/3DB [0 0 " + dx + " " + dy + "]");
			pos += writeLine(outWriter, "/F 4");
			pos += writeLine(outWriter, "/Contents (3D Object (model/u3d))");
			pos += writeLine(outWriter, "/P " + IND_PAGE + " 0 R");
			pos += writeLine(outWriter, "/AP << /N " + IND_APPEARANCE + " 0 R >>");
			// The activation dictionary starts the 3D view when the page becomes visible and drops
			// it when the page becomes invisible.
			pos += writeLine(outWriter, "/3DA <<");
			pos += writeLine(outWriter, "/A/PV");
			pos += writeLine(outWriter, "/D/PI");
			pos += writeLine(outWriter, "/DIS/U");
			pos += writeLine(outWriter, ">>");
			pos += writeLine(outWriter, "/3DI true");
			pos += writeLine(outWriter, "/3DD " + IND_3D_OBJECT + " 0 R");
			pos += writeLine(outWriter, ">>");
			pos += writeLine(outWriter, "endobj");

			// 3D object
			offset[IND_3D_OBJECT] = pos;
			pos += writeLine(outWriter, IND_3D_OBJECT + " 0 obj <<");
			pos += writeLine(outWriter, "/Type /3D");
			if (b3DView) {
				pos += writeLine(outWriter, "/VA [" + IND_3D_VIEW + " 0 R]");
				// /DV /F selects the first entry of /VA, the single view object, as the default
				// view.
				pos += writeLine(outWriter, "/DV /F");
			}
			pos += writeLine(outWriter, "/Subtype /U3D");

			// The size must be computed before it is read for /Length. The stream has no
			// line-based count, so pos is advanced by this same m_fileSize after u3d.write.
			u3d.computeFileSize();
			String fileSizeString = Long.toString(u3d.m_header.m_fileSize);
			pos += writeLine(outWriter, "/Length " + fileSizeString);

			pos += writeLine(outWriter, ">>");
			pos += writeLine(outWriter, "stream");

			// write U3d-data
			u3d.write(outWriter);
			pos += u3d.m_header.m_fileSize;

			pos += writeLine(outWriter, "endstream");
			pos += writeLine(outWriter, "endobj");

			// 3D view
			if (b3DView) {
				offset[IND_3D_VIEW] = pos;
				pos += writeLine(outWriter, IND_3D_VIEW + " 0 obj <<");
				if (bBackground)
					pos += writeLine(outWriter, "/BG " + IND_BACKGROUND + " 0 R");
				if (bProjection)
					pos += writeLine(outWriter, "/P " + IND_PROJECTION + " 0 R");
				if (m_displayOption != null) {
					// English symbols force a '.' decimal separator whatever the default locale
					// is, with at most six fraction digits. For example, 0.70710678 is written as
					// 0.707107.
					DecimalFormat nf = new DecimalFormat("0.######", new DecimalFormatSymbols(Locale.ENGLISH));
					String matrix = "/C2W[";
					PdVector ccow = m_displayOption.getCameraInterest(0);
					PdVector cop = m_displayOption.getCameraPosition(0);
					// The view direction points from the camera position to the camera interest
					// and is normalized. It becomes the z row of the camera-to-world matrix.
					PdVector view = PdVector.subNew(ccow, cop);
					view.normalize();
					PdVector norm = new PdVector(0.0, 0.0, 1.0);
					PdVector sline = new PdVector(3);
					// The up vector is the part of the z axis orthogonal to the view. If the view
					// is parallel to z, that part is zero and normalize fails, so the seed is
					// shifted. For example, view (0,0,1) turns the seed into (0,1,1), whose
					// orthogonal part (0,1,0) normalizes.
					PdVector vup = norm.orthogonalPart(null, view);
					if (!vup.normalize()) {
						PsDebug.notify("upVector parallel to line of view, modify 1");
						norm.m_data[1] += 1;
						vup = norm.orthogonalPart(null, view);
						if (!vup.normalize()) {
							PsDebug.notify("upVector parallel to line of view, modify 2");
							norm.m_data[2] += 1;
							vup = norm.orthogonalPart(null, view);
							if (!vup.normalize()) {
								PsDebug.notify("upVector parallel to line of view, modify 3");
								norm.m_data[2] += 1;
								vup = norm.orthogonalPart(null, view);
							}
						}
					}
					// norm keeps the unrolled up vector as the rotation source while vup receives
					// the result. The roll in degrees is negated and converted to radians, so a
					// roll of 90 rotates by -π/2 about the view.
					norm.copy(vup);
					PuVectorGeom.rotatePointAroundVector(
						vup,
						norm,
						view,
						Math.PI * -m_displayOption.getCameraRoll(0) / 180.0);
					// The side vector is the cross product of view and up, forming the x row, so
					// the rows are side, up, view and camera position.
					sline.cross(view, vup);
					PdMatrix transf = new PdMatrix(4);
					for (int i = 0; i < 3; i++) {
						transf.m_data[0][i] = sline.m_data[i];
						transf.m_data[1][i] = vup.m_data[i];
						transf.m_data[2][i] = view.m_data[i];
						transf.m_data[3][i] = cop.m_data[i];
					}
					// The camera-to-interest distance is written as /CO, the orbit centre distance
					// along the view.
					double distance = PdVector.dist(cop, ccow);
					transf.m_data[3][3] = 1.0;
					// The 4 by 3 upper part is written row by row as twelve numbers, with a space
					// after each number except the last.
					for (int i = 0; i < 4; i++) {
						for (int j = 0; j < 3; j++) {
							matrix += nf.format(transf.m_data[i][j]);
							if (i != 3 || j != 2) {
								matrix += " ";
							}
						}
					}
					matrix += "]";
					pos += writeLine(outWriter, matrix);

					pos += writeLine(outWriter, "/CO " + distance);
				}
				if (bRenderMode)
					pos += writeLine(outWriter, "/RM " + IND_RENDER_MODE + " 0 R");
				pos += writeLine(outWriter, "/XN(Default View)");
				if (b3DLightingScheme)
					pos += writeLine(outWriter, "/LS " + IND_3D_LIGHTING_SCHEME + " 0 R");
				pos += writeLine(outWriter, "/Type/3DView");
				pos += writeLine(outWriter, "/MS/M");
				pos += writeLine(outWriter, ">>");
				pos += writeLine(outWriter, "endobj");
			}

			// background
			if (bBackground) {
				offset[IND_BACKGROUND] = pos;
				pos += writeLine(outWriter, IND_BACKGROUND + " 0 obj <<");
				pos += writeLine(outWriter, "/Subtype/SC");
				pos += writeLine(outWriter, "/C[1.0 1.0 1.0]");
				pos += writeLine(outWriter, ">>");
				pos += writeLine(outWriter, "endobj");
			}

			// projection
			if (bProjection) {
				offset[IND_PROJECTION] = pos;
				pos += writeLine(outWriter, IND_PROJECTION + " 0 obj <<");
				pos += writeLine(outWriter, "/Subtype/P");
				pos += writeLine(outWriter, "/CS /ANF");
				double fov = 35.0;
				if (m_displayOption != null) {
					// Without a display option the half angle 35 is doubled to 70. Otherwise, for
					// a field-of-view value of 2, atan(1) is π/4, (360/π)·π/4 gives 90, and
					// doubling writes /FOV 180.
					fov = (360.0 / Math.PI) * Math.atan(0.5 * m_displayOption.getCameraFieldOfView(0));
				}
				fov *= 2.0;
				pos += writeLine(outWriter, "/FOV " + fov);
				pos += writeLine(outWriter, "/PS /Min");
				pos += writeLine(outWriter, ">>");
				pos += writeLine(outWriter, "endobj");
			}

			// render mode
			if (bRenderMode) {
				offset[IND_RENDER_MODE] = pos;
				pos += writeLine(outWriter, IND_RENDER_MODE + " 0 obj <<");
				pos += writeLine(outWriter, "/Subtype/Solid");
				pos += writeLine(outWriter, "/Type/3DRenderMode");
				pos += writeLine(outWriter, ">>");
				pos += writeLine(outWriter, "endobj");
			}

			// 3D lighting scheme
			if (b3DLightingScheme) {
				offset[IND_3D_LIGHTING_SCHEME] = pos;
				pos += writeLine(outWriter, IND_3D_LIGHTING_SCHEME + " 0 obj <<");
				pos += writeLine(outWriter, "/Subtype/White");
				pos += writeLine(outWriter, "/Type/3DLightingScheme");
				pos += writeLine(outWriter, ">>");
				pos += writeLine(outWriter, "endobj");
			}

			// appearance
			offset[IND_APPEARANCE] = pos;
			pos += writeLine(outWriter, IND_APPEARANCE + " 0 obj <<");
			pos += writeLine(outWriter, "/Subtype/Form");
			pos += writeLine(outWriter, "/FormType 1");
			pos += writeLine(outWriter, "/BBox [0 0 1000 1000]");
			pos += writeLine(outWriter, "/Matrix [1 0 0 1 0 0]");
			pos += writeLine(outWriter, "/Resources << /ProcSet [/PDF] >>");
			// 51 is the byte count of the six stream lines with CR LF endings: 8+7+10+13+10+3. Any
			// change to the drawing lines must update it.
			pos += writeLine(outWriter, "/Length 51");
			pos += writeLine(outWriter, ">>");
			pos += writeLine(outWriter, "stream");
			pos += writeLine(outWriter, "0.8 sc");
			pos += writeLine(outWriter, "0 0 m");
			pos += writeLine(outWriter, "0 1000 l");
			pos += writeLine(outWriter, "1000 1000 l");
			pos += writeLine(outWriter, "1000 0 l");
			pos += writeLine(outWriter, "f");
			pos += writeLine(outWriter, "endstream");
			pos += writeLine(outWriter, "endobj");

			// document information
			offset[IND_INFO] = pos;
			pos += writeLine(outWriter, IND_INFO + " 0 obj <<");
			pos += writeLine(outWriter, "/Creator (" + PsConfig.getProgramAndVersion() + ")");
			pos += writeLine(outWriter, "/Producer (" + PsConfig.getProgramAndVersion() + ")");
			// The date is assembled as YYYYMMDDHHmmSS followed by the zone as +HH'mm' or -HH'mm'.
			// Out-of-range fields get fixed fallback digits so the string keeps its width.
			GregorianCalendar gc = new GregorianCalendar();
			String dateString = "";
			int cupData = gc.get(Calendar.YEAR);
			if (cupData > 999 && cupData < 10000)
				dateString += cupData;
			else
				dateString += "1980";
			// Calendar months are zero-based, so one is added to get 01 to 12.
			cupData = gc.get(Calendar.MONTH) + 1;
			if (cupData > 0 && cupData < 13) {
				if (cupData < 10)
					dateString += "0";
				dateString += cupData;
			} else {
				dateString += "01";
			}
			cupData = gc.get(Calendar.DAY_OF_MONTH);
			if (cupData > 0 && cupData < 32) {
				if (cupData < 10)
					dateString += "0";
				dateString += cupData;
			} else {
				dateString += "01";
			}
			cupData = gc.get(Calendar.HOUR_OF_DAY);
			if (cupData > -1 && cupData < 24) {
				if (cupData < 10)
					dateString += "0";
				dateString += cupData;
			} else {
				dateString += "00";
			}
			cupData = gc.get(Calendar.MINUTE);
			if (cupData > -1 && cupData < 60) {
				if (cupData < 10)
					dateString += "0";
				dateString += cupData;
			} else {
				dateString += "00";
			}
			cupData = gc.get(Calendar.SECOND);
			if (cupData > -1 && cupData < 60) {
				if (cupData < 10)
					dateString += "0";
				dateString += cupData;
			} else {
				dateString += "00";
			}
			// Zone and daylight offsets are summed so the written offset matches local time.
			int zoneOffset = gc.get(Calendar.ZONE_OFFSET) + gc.get(Calendar.DST_OFFSET);
			dateString += (zoneOffset < 0) ? "-" : "+";
			zoneOffset = Math.abs(zoneOffset);
			// The offset is in milliseconds. Example: 19800000 ms gives 5 hours, then (19800000 -
			// 5·3600000) / 60000 = 30 minutes, written as "+05'30'".
			cupData = zoneOffset / 3600000;
			if (cupData > -1 && cupData < 24) {
				if (cupData < 10)
					dateString += "0";
				dateString += cupData + "'";
			} else {
				dateString += "00'";
			}
			cupData = (zoneOffset - cupData * 3600000) / 60000;
			if (cupData > -1 && cupData < 60) {
				if (cupData < 10)
					dateString += "0";
				dateString += cupData + "'";
			} else {
				dateString += "00'";
			}
			pos += writeLine(outWriter, "/CreationDate(D:" + dateString + ")");
			pos += writeLine(outWriter, "/ModDate(D:" + dateString + ")");
			// The title is always written, and becomes an empty title when the header is empty.
			pos += writeLine(outWriter, "/Title (" + escapeText(m_header) + ")");
			pos += writeLine(outWriter, ">>");
			pos += writeLine(outWriter, "endobj");

			//xref
			offset[0] = pos;
			writeLine(outWriter, "xref");
			writeLine(outWriter, "0 " + NUMBER_OF_OBJECTS);
			// Written through writeLine, this line is 18 characters plus CR LF, matching the
			// 20-byte length of every other entry.
			String line = "0000000000 65535 f";
			writeLine(outWriter, line);
			byte[] offsetBytes = new byte[10]; //for offset writer
			// Each offset is written as ten zero-padded digits, filled from the right. For
			// example, 1234 becomes 0000001234. The loop divides offset[i] down to zero, which is
			// harmless because only offset[0] is read afterwards and the loop starts at 1.
			for (int i = 1; i < NUMBER_OF_OBJECTS; i++) { // write offsets to file
				for (int k = 0; k < 10; k++) {
					if (offset[i] % 10 == 0)
						offsetBytes[9 - k] = "0".getBytes()[0];
					else if (offset[i] % 10 == 1)
						offsetBytes[9 - k] = "1".getBytes()[0];
					else if (offset[i] % 10 == 2)
						offsetBytes[9 - k] = "2".getBytes()[0];
					else if (offset[i] % 10 == 3)
						offsetBytes[9 - k] = "3".getBytes()[0];
					else if (offset[i] % 10 == 4)
						offsetBytes[9 - k] = "4".getBytes()[0];
					else if (offset[i] % 10 == 5)
						offsetBytes[9 - k] = "5".getBytes()[0];
					else if (offset[i] % 10 == 6)
						offsetBytes[9 - k] = "6".getBytes()[0];
					else if (offset[i] % 10 == 7)
						offsetBytes[9 - k] = "7".getBytes()[0];
					else if (offset[i] % 10 == 8)
						offsetBytes[9 - k] = "8".getBytes()[0];
					else
						offsetBytes[9 - k] = "9".getBytes()[0];
					offset[i] /= 10;
				}
				// These direct writes are not caught here, so an IOException goes to the outer
				// catch and write returns false.
				outWriter.write(offsetBytes);
				outWriter.writeBytes(" 00000 n");
				outWriter.write((char) 13);
				outWriter.write((char) 10);
			}

			// trailer
			writeLine(outWriter, "trailer <<");
			writeLine(outWriter, "/Size " + NUMBER_OF_OBJECTS);
			writeLine(outWriter, "/Root " + IND_CATALOG + " 0 R");
			writeLine(outWriter, "/Info " + IND_INFO + " 0 R");
			writeLine(outWriter, ">>");

			writeLine(outWriter, "startxref");
			writeLine(outWriter, Long.toString(offset[0]));
			// The end marker is written without a trailing line terminator.
			outWriter.writeBytes("%%EOF");

			// document written.
			return !m_bWriteFailed;
		}
		catch (IOException e) {
			// Only the direct stream writes, such as the cross-reference entries, reach this
			// catch. Failures inside writeLine are reported through m_bWriteFailed instead.
			return false;
		}
	}
}
