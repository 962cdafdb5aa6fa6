package jv.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Vector;

import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Reader of Mathematica graphics in InputForm, e.g. files with extension '.mgs' or '.m'.
 * Each Graphics3D or Graphics expression gives the geometries of one frame: polygons
 * become an element set, lines a polygon set and points a point set. A list of several
 * graphics is read as animation with one frame per graphics.
 * <p>
 * Supported are the primitives Polygon, Line and Point with explicit coordinates or with
 * indices into the points of a GraphicsComplex, and the directives RGBColor, GrayLevel and Hue.
 */
public class PgMathLoader extends PgAbstractLoader {
	/** Flag whether geometries are read as key frames of an animation. */
	protected boolean m_bIsKeyAnimation;

	/** Tokenizer of current stream. */
	private StreamTokenizer m_st;
	/** Current color during parsing. */
	private Color m_color;
	/** Points of current GraphicsComplex, null outside. */
	private PdVector[] m_complex;
	/** Collected vertices, elements, polygons, points and their colors of current frame. */
	private Vector m_faceVertex, m_face, m_faceColor, m_lineVertex, m_line, m_lineColor, m_point, m_pointColor;

	/** Check whether geometries are read as key frames of an animation. */
	public boolean isKeyAnimation() {
		return m_bIsKeyAnimation;
	}

	/** Set whether geometries are read as key frames of an animation. */
	public void setKeyAnimation(boolean flag) {
		m_bIsKeyAnimation = flag;
	}

	/**
	 * Read all graphics of the stream. Each graphics gives one frame in getAnimations().
	 * @return true if at least one frame with geometries has been read.
	 */
	public boolean load(BufferedReader in) {
		m_animArr = null;
		m_geomArr = read(in);
		return m_geomArr != null;
	}

	/** Read all graphics and return geometries of first frame. */
	public PgJvxSrc[] read(BufferedReader in) {
		if (in == null) {
			PsDebug.warning("missing reader");
			return null;
		}
		m_st = new StreamTokenizer(in);
		m_st.resetSyntax();
		m_st.wordChars('a', 'z');
		m_st.wordChars('A', 'Z');
		m_st.wordChars('0', '9');
		m_st.wordChars('.', '.');
		m_st.wordChars('$', '$');
		m_st.wordChars('`', '`');
		m_st.wordChars('^', '^');
		m_st.wordChars('*', '*');
		m_st.wordChars('-', '-');
		m_st.wordChars('+', '+');
		m_st.whitespaceChars(0, ' ');
		m_st.quoteChar('"');
		m_st.slashStarComments(false);
		Vector frames = new Vector();
		try {
			int depth = 0;
			while (m_st.nextToken() != StreamTokenizer.TT_EOF) {
				if (m_st.ttype == StreamTokenizer.TT_WORD
					&& (m_st.sval.equals("Graphics3D") || m_st.sval.equals("Graphics"))) {
					PgJvxSrc[] frame = parseGraphics(m_st.sval.equals("Graphics3D") ? 3 : 2);
					if (frame != null)
						frames.addElement(frame);
				} else if (m_st.ttype == '(' && m_st.nextToken() == StreamTokenizer.TT_WORD && m_st.sval.startsWith("*")) {
					skipComment();
				}
			}
		} catch (IOException e) {
			PsDebug.warning("failed reading Mathematica graphics: " + e);
			return null;
		} catch (RuntimeException e) {
			PsDebug.warning("wrong format of Mathematica graphics: " + e);
			return null;
		}
		if (frames.size() == 0) {
			PsDebug.warning("missing Graphics3D or Graphics expression");
			return null;
		}
		m_animArr = new PgJvxSrc[frames.size()][];
		frames.copyInto(m_animArr);
		m_bIsEnabledOptimization = true;
		return m_animArr[0];
	}

	/**
	 * Write geometries as one Graphics3D (or Graphics if two-dimensional) expression that read()
	 * reads back: each geometry is a GraphicsComplex of its vertices with its elements as Polygon,
	 * its polygons as Line, or, if it has neither, its vertices as Point. Shown element colors are
	 * written as RGBColor before each Polygon.
	 */
	public boolean write(Writer writer, PgJvxSrc[] geomArr) throws IOException {
		if (geomArr == null || geomArr.length == 0 || geomArr[0] == null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		int dim = geomArr[0].getDimOfVertices();
		writer.write((dim == 3 ? "Graphics3D" : "Graphics") + "[{");
		for (int k = 0; k < geomArr.length; k++) {
			PgJvxSrc geom = geomArr[k];
			if (k > 0)
				writer.write(",\n");
			writer.write("GraphicsComplex[{");
			for (int i = 0; i < geom.getNumVertices(); i++) {
				writer.write(i > 0 ? ",\n{" : "{");
				for (int j = 0; j < dim; j++)
					writer.write((j > 0 ? ", " : "") + String.valueOf(geom.getVertices()[i].m_data[j]).replace("E", "*^"));
				writer.write("}");
			}
			writer.write("}, {");
			Color[] color = geom.isShowingElementColors() ? geom.getElementColors() : null;
			for (int i = 0; i < geom.getNumElements(); i++) {
				writer.write(i > 0 ? ",\n" : "");
				if (color != null && color[i] != null)
					writer.write("{RGBColor[" + color[i].getRed()/255.f + ", " + color[i].getGreen()/255.f + ", "
						+ color[i].getBlue()/255.f + "], ");
				writer.write("Polygon[" + indices(geom.getElements()[i]) + "]"
					+ (color != null && color[i] != null ? "}" : ""));
			}
			for (int i = 0; i < geom.getNumPolygons(); i++)
				writer.write((i > 0 || geom.getNumElements() > 0 ? ",\n" : "") + "Line[" + indices(geom.getPolygons()[i]) + "]");
			if (geom.getNumElements() == 0 && geom.getNumPolygons() == 0 && geom.getNumVertices() > 0) {
				PiVector all = new PiVector(geom.getNumVertices());
				for (int i = 0; i < all.m_data.length; i++)
					all.m_data[i] = i;
				writer.write("Point[" + indices(all) + "]");
			}
			writer.write("}]");
		}
		writer.write("}]\n");
		return true;
	}

	/** List of the one-based indices of a cell, e.g. {1, 2, 3}. */
	private static String indices(PiVector cell) {
		StringBuffer buf = new StringBuffer("{");
		for (int i = 0; i < cell.getSize(); i++)
			buf.append(i > 0 ? ", " : "").append(cell.m_data[i] + 1);
		return buf.append("}").toString();
	}

	/** Skip a comment up to its closing star and bracket. */
	private void skipComment() throws IOException {
		boolean bStar = m_st.sval.endsWith("*");
		while (m_st.nextToken() != StreamTokenizer.TT_EOF) {
			if (bStar && m_st.ttype == ')')
				return;
			bStar = m_st.ttype == StreamTokenizer.TT_WORD && m_st.sval.endsWith("*");
		}
	}

	/** Parse arguments of a graphics expression and build its geometries. */
	private PgJvxSrc[] parseGraphics(int dim) throws IOException {
		if (m_st.nextToken() != '[')
			throw new IOException("missing '[' after graphics, line " + m_st.lineno());
		m_faceVertex = new Vector();
		m_face = new Vector();
		m_faceColor = new Vector();
		m_lineVertex = new Vector();
		m_line = new Vector();
		m_lineColor = new Vector();
		m_point = new Vector();
		m_pointColor = new Vector();
		m_color = null;
		m_complex = null;
		Object primitives = parseExpr();
		collect(primitives);
		// Options are read and ignored.
		while (m_st.ttype == ',') {
			parseExpr();
		}
		if (m_st.ttype != ']')
			throw new IOException("missing ']' of graphics, line " + m_st.lineno());
		Vector geom = new Vector();
		if (m_face.size() > 0) {
			PgJvxSrc jvx = makeGeometry(dim, m_faceVertex, null, 33);
			PiVector[] elem = new PiVector[m_face.size()];
			m_face.copyInto(elem);
			jvx.setNumElements(elem.length);
			jvx.setElements(elem);
			setColors(jvx, m_faceColor, 33);
			geom.addElement(jvx);
		}
		if (m_line.size() > 0) {
			PgJvxSrc jvx = makeGeometry(dim, m_lineVertex, null, 32);
			PiVector[] poly = new PiVector[m_line.size()];
			m_line.copyInto(poly);
			jvx.setNumPolygons(poly.length);
			jvx.setPolygons(poly);
			setColors(jvx, m_lineColor, 32);
			geom.addElement(jvx);
		}
		if (m_point.size() > 0) {
			PgJvxSrc jvx = makeGeometry(dim, m_point, m_pointColor, 30);
			geom.addElement(jvx);
		}
		if (geom.size() == 0)
			return null;
		PgJvxSrc[] res = new PgJvxSrc[geom.size()];
		geom.copyInto(res);
		return res;
	}

	/** Create geometry of given type with given vertices. */
	private static PgJvxSrc makeGeometry(int dim, Vector vertices, Vector colors, int type) {
		PgJvxSrc jvx = new PgJvxSrc(dim);
		jvx.setType(type);
		jvx.setName(type == 33 ? "Surface" : (type == 32 ? "Lines" : "Points"));
		PdVector[] vertex = new PdVector[vertices.size()];
		vertices.copyInto(vertex);
		jvx.setNumVertices(vertex.length);
		jvx.setVertices(vertex);
		if (colors != null)
			setColors(jvx, colors, type);
		return jvx;
	}

	/** Assign colors if any primitive had a color directive. */
	private static void setColors(PgJvxSrc jvx, Vector colors, int type) {
		boolean bColor = false;
		for (int i = 0; i < colors.size(); i++)
			bColor |= colors.elementAt(i) != null;
		if (!bColor)
			return;
		Color[] col = new Color[colors.size()];
		for (int i = 0; i < col.length; i++)
			col[i] = colors.elementAt(i) != null ? (Color)colors.elementAt(i) : Color.white;
		if (type == 33) {
			jvx.setElementColors(col);
			jvx.showElementColors(true);
		} else if (type == 32) {
			jvx.setPolygonColors(col);
			jvx.showPolygonColors(true);
		} else {
			jvx.setVertexColors(col);
			jvx.showVertexColors(true);
		}
	}

	/**
	 * Parse an expression: a number, a symbol, a string, a list as Vector, or a head with
	 * arguments as Object[] {head, Vector of arguments}. On return the current token is the
	 * one following the expression.
	 */
	private Object parseExpr() throws IOException {
		m_st.nextToken();
		Object res;
		if (m_st.ttype == '{') {
			res = parseSequence('}');
		} else if (m_st.ttype == StreamTokenizer.TT_WORD) {
			String word = m_st.sval;
			if (isNumber(word)) {
				res = Double.valueOf(toNumber(word));
				m_st.nextToken();
			} else if (m_st.nextToken() == '[') {
				res = new Object[] {word, parseSequence(']')};
			} else {
				res = word;
			}
		} else if (m_st.ttype == '"') {
			res = m_st.sval;
			m_st.nextToken();
		} else {
			throw new IOException("unexpected token '" + (char)m_st.ttype + "', line " + m_st.lineno());
		}
		// Skip rules and other operators up to the next separator.
		while (m_st.ttype != ',' && m_st.ttype != ']' && m_st.ttype != '}' && m_st.ttype != StreamTokenizer.TT_EOF) {
			if (m_st.ttype == '{' || m_st.ttype == '[')
				parseSequence(m_st.ttype == '{' ? '}' : ']');
			else if (m_st.ttype == '(')
				m_st.nextToken();
			else
				m_st.nextToken();
		}
		return res;
	}

	/** Parse comma separated expressions up to the closing character. */
	private Vector parseSequence(int close) throws IOException {
		Vector list = new Vector();
		m_st.nextToken();
		if (m_st.ttype == close) {
			m_st.nextToken();
			return list;
		}
		m_st.pushBack();
		do {
			list.addElement(parseExpr());
		} while (m_st.ttype == ',');
		if (m_st.ttype != close)
			throw new IOException("missing '" + (char)close + "', line " + m_st.lineno());
		m_st.nextToken();
		return list;
	}

	/** Check whether a word is a number in Mathematica notation. */
	private static boolean isNumber(String word) {
		char c = word.charAt(0);
		return Character.isDigit(c) || c == '.' || c == '-' || c == '+';
	}

	/** Convert Mathematica number like 1.5`, 2.*^-3 or -0.5 into a double. */
	private static double toNumber(String word) {
		String mant = word, exp = null;
		int e = word.indexOf("*^");
		if (e != -1) {
			mant = word.substring(0, e);
			exp = word.substring(e + 2);
		}
		int ind = mant.indexOf('`');
		if (ind != -1)
			mant = mant.substring(0, ind);
		double val = Double.parseDouble(mant);
		if (exp != null)
			val *= Math.pow(10., Double.parseDouble(exp));
		return val;
	}

	/** Collect primitives and directives of an expression. */
	private void collect(Object expr) {
		if (expr instanceof Vector) {
			Color col = m_color;
			Vector list = (Vector)expr;
			for (int i = 0; i < list.size(); i++)
				collect(list.elementAt(i));
			// Directives are valid only inside their list.
			m_color = col;
			return;
		}
		if (!(expr instanceof Object[]))
			return;
		String head = (String)((Object[])expr)[0];
		Vector arg = (Vector)((Object[])expr)[1];
		if (head.equals("RGBColor") && arg.size() >= 3) {
			m_color = new Color(clamp(arg.elementAt(0)), clamp(arg.elementAt(1)), clamp(arg.elementAt(2)));
		} else if (head.equals("GrayLevel") && arg.size() >= 1) {
			float g = clamp(arg.elementAt(0));
			m_color = new Color(g, g, g);
		} else if (head.equals("Hue") && arg.size() >= 1) {
			m_color = Color.getHSBColor(clamp(arg.elementAt(0)), arg.size() > 1 ? clamp(arg.elementAt(1)) : 1.f,
				arg.size() > 2 ? clamp(arg.elementAt(2)) : 1.f);
		} else if (head.equals("GraphicsComplex") && arg.size() >= 2) {
			PdVector[] old = m_complex;
			m_complex = toVectors(arg.elementAt(0));
			collect(arg.elementAt(1));
			m_complex = old;
		} else if (head.equals("Polygon") && arg.size() >= 1) {
			addCells(arg.elementAt(0), m_faceVertex, m_face, m_faceColor);
		} else if (head.equals("Line") && arg.size() >= 1) {
			addCells(arg.elementAt(0), m_lineVertex, m_line, m_lineColor);
		} else if (head.equals("Point") && arg.size() >= 1) {
			PdVector[] p = cellVertices(arg.elementAt(0));
			if (p == null || p.length == 0) {
				// A list of points.
				Vector list = (Vector)arg.elementAt(0);
				for (int i = 0; i < list.size(); i++)
					addPoint(cellVertices(list.elementAt(i)));
			} else {
				addPoint(p);
			}
		} else {
			for (int i = 0; i < arg.size(); i++)
				if (arg.elementAt(i) instanceof Vector)
					collect(arg.elementAt(i));
		}
	}

	/** Add points to the point set. */
	private void addPoint(PdVector[] p) {
		for (int i = 0; p != null && i < p.length; i++) {
			m_point.addElement(p[i]);
			m_pointColor.addElement(m_color);
		}
	}

	/** Add one cell or a list of cells with their vertices. */
	private void addCells(Object data, Vector vertices, Vector cells, Vector colors) {
		PdVector[] v = cellVertices(data);
		if (v == null) {
			Vector list = (Vector)data;
			for (int i = 0; i < list.size(); i++)
				addCells(list.elementAt(i), vertices, cells, colors);
			return;
		}
		PiVector cell = new PiVector(v.length);
		for (int i = 0; i < v.length; i++) {
			cell.m_data[i] = vertices.size();
			vertices.addElement(v[i]);
		}
		cells.addElement(cell);
		colors.addElement(m_color);
	}

	/**
	 * Get vertices of a single cell given by a list of coordinate lists or of indices into
	 * the points of a GraphicsComplex, null if data is a list of cells.
	 */
	private PdVector[] cellVertices(Object data) {
		if (!(data instanceof Vector))
			return null;
		Vector list = (Vector)data;
		if (list.size() == 0)
			return new PdVector[0];
		Object first = list.elementAt(0);
		if (first instanceof Double) {
			if (m_complex != null) {
				PdVector[] v = new PdVector[list.size()];
				for (int i = 0; i < v.length; i++)
					v[i] = (PdVector)m_complex[((Double)list.elementAt(i)).intValue() - 1].clone();
				return v;
			}
			return new PdVector[] {toVector(list)};
		}
		if (first instanceof Vector && ((Vector)first).size() > 0 && ((Vector)first).elementAt(0) instanceof Double
			&& m_complex == null)
			return toVectors(list);
		return null;
	}

	/** Convert a list of coordinate lists into vectors. */
	private static PdVector[] toVectors(Object data) {
		Vector list = (Vector)data;
		PdVector[] v = new PdVector[list.size()];
		for (int i = 0; i < v.length; i++)
			v[i] = toVector((Vector)list.elementAt(i));
		return v;
	}

	/** Convert a list of numbers into a vector. */
	private static PdVector toVector(Vector list) {
		PdVector v = new PdVector(list.size());
		for (int i = 0; i < list.size(); i++)
			v.m_data[i] = ((Double)list.elementAt(i)).doubleValue();
		return v;
	}

	/** Color component clamped to [0,1]. */
	private static float clamp(Object val) {
		double d = val instanceof Double ? ((Double)val).doubleValue() : 0.;
		return (float)Math.max(0., Math.min(1., d));
	}
}
