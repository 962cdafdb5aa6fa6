/*
 * Reads VRML 1.0 and 2.0 text into PgJvxSrc geometries and writes geometries back out as VRML 2.0
 * text. Reading runs parse, which checks the header and sets up a StreamTokenizer so that numbers
 * arrive as word tokens. parseVrml then hands each top-level node to parseSFNode, which picks one
 * parser per node keyword and recurses for grouping nodes. Each geometry parser registers its
 * result in m_geometries, the table parse turns into the returned array. Cameras, lights,
 * background and titles go into the inherited m_displayOption, and grouping parsers pass
 * geometries upward in a Vector so an enclosing Transform can combine its matrix into each one.
 * Writing builds the text for each geometry in a StringBuffer through drawShape and its helpers.
 */
package jvx.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.loader.PgAbstractLoader;
import jv.loader.PvDisplayOption;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

import jvx.geom.PwPlatonic;

/** 
 * Loader of VRML files.
 */

public final class PgWrlLoader extends PgAbstractLoader {

	/**
	 * Text pieces appended by the write helpers; the spaces, line ends, closing brackets, -1 face
	 * terminators and the white default color in the output come from these.
	 */
	private final static String StrSpace   = " ";
	private final static String StrNL      = "\n";
	private final static String Str1CBracket = "}\n";
	private final static String Str1Bracket = "]\n";
	private final static String StrNegOne  = "-1";
	private final static String Str1Zero   = "0";
	private final static String Str2Zero   = "0 0";
	private final static String Str3Zero   = "0 0 0";
	private final static String Str3One    = "1 1 1";
	private final static String FALSE      = "FALSE\n";
	private final static String TRUE       = "TRUE\n";

	/**
	 * VRML 1.0 NormalBinding values. parseNormalBinding maps each keyword of the same name to one
	 * of them, and parseIndexedFaceSet treats only PER_VERTEX and PER_VERTEX_INDEXED as normals
	 * given per vertex.
	 */
	private final static int	DEFAULT		=  0;
	private final static int	OVERALL		=  1;
	private final static int	PER_VERTEX		=  2;
	private final static int	PER_VERTEX_INDEXED	=  3;
	private final static int	PER_FACE		=  4;
	private final static int	PER_FACE_INDEXED	=  5;
	private final static int	PER_PART		=  6;
	private final static int	PER_PART_INDEXED	=  7;

	/**
	 * Values for the vertexOrdering field of ShapeHints; UNKNOWN_ORDERING stays when the word is
	 * neither CLOCKWISE nor COUNTERCLOCKWISE.
	 */
	private final static int	UNKNOWN_ORDERING =  20;
	private final static int	CLOCKWISE	=  21;
	private final static int	COUNTERCLOCKWISE	=  22;

	/**
	 * shapeType values of ShapeHints; any word other than SOLID leaves UNKNOWN_SHAPE_TYPE in
	 * place.
	 */
	private final static int	UNKNOWN_SHAPE_TYPE =  23;
	private final static int	SOLID		=  24;

	/**
	 * faceType value of ShapeHints, which is also its default, so the recorded face type never
	 * changes.
	 */
	private final static int	CONVEX		=  26;

	/**
	 * Set when the header starts with the VRML V1.0 tag. It enables the VRML 1.0 node keywords in
	 * parseSFNode and makes the shape parsers use the shared state fields below. parse clears it
	 * at the end of a VRML 1.0 stream so the same loader can read a VRML 2.0 stream next.
	 */
	private boolean   m_bVRML_1_MODE=false;

	/**
	 * Name taken from a VRML 1.0 Info node that has no DEF name; the next shape's
	 * assignVRML1Globals gives it to that geometry and clears it, so one Info names at most one
	 * shape.
	 */
	protected String  m_currentName;                
	/**
	 * Current material, written by parseMaterial in either mode but read only on the VRML 1.0
	 * paths through assignVRML1Globals and the shape parsers. parseSeparator resets these when a
	 * Separator ends.
	 */
	private Color     m_colorDiffuse;
	private Color     m_colorEmissive;
	private Color     m_colorSpecular;
	private Double    m_shininess;
	private Double    m_transparency;

	/**
	 * Points of the last coordinate node and colors of the last Color node seen in VRML 1.0 mode;
	 * later IndexedFaceSet, IndexedLineSet and PointSet nodes take them instead of inline coord
	 * and color fields.
	 */
	private PdVector []  m_vertex;
	private Color [] m_color;

	/**
	 * Binding set by the last NormalBinding node; parseIndexedFaceSet derives its per-vertex
	 * normal flag from it.
	 */
	private int       m_normalBinding = PER_VERTEX_INDEXED; // VRML 1.0 dflt
	/**
	 * Crease angle from the last ShapeHints node; zero means parseIndexedFaceSet keeps its own
	 * value of zero.
	 */
	private double    m_creaseAngle = 0;

	// local variables

	private Hashtable m_namedItems;
	/**
	 * Both tables live only while parse runs: m_namedItems maps DEF names to node tables for USE,
	 * m_geometries maps geometry names to the PgJvxSrc objects returned. An equal name replaces
	 * the earlier entry in either table.
	 */
	private Hashtable m_geometries;

	/** Load VRML geometry from buffered reader.
	 * @param in buffered reader with geometry information in wrl
	 * format.
	 */
	public PgJvxSrc []read( BufferedReader in) {
		// A null reader and a failed parse both give null after a warning. parse also returns null
		// when the stream registers no geometry at all, so a valid but empty scene is reported as
		// a parse error here.
		if (in == null) {
			PsDebug.warning("missing buffered reader");
			return null;
		}
		PgJvxSrc [] geomArr=parse(in);
		if (geomArr==null) {
			PsDebug.warning("error when parsing reader");
			return null;
		}
		return geomArr;
	}

	/** Parse VRML data from buffered reader.
	 */
	protected synchronized PgJvxSrc []parse(BufferedReader inWrl) {
		// Only the first line is read as header. It must start with #VRML, and only the V1.0
		// prefix switches to VRML 1.0 mode; every other version is parsed as VRML 2.0. The method
		// is synchronized because all parse state lives in fields of this loader.
		try  {
			String header=inWrl.readLine();
			if (header==null || !header.startsWith("#VRML")) {
				PsDebug.warning("not a a VRML stream");
				return null;
			}
			if ( header.startsWith("#VRML V1.0")) {
				// not fully supported
				PsDebug.warning("Parsing of VRML 1.0 format not fully supported.");
				m_bVRML_1_MODE = true;
			}
		} catch (IOException e) {
			PsDebug.warning("Failed to parse header of VRML reader");
			return null;
		}

		// The tokenizer continues after the header line already consumed by readLine.
		StreamTokenizer st = new StreamTokenizer(inWrl);
		// set syntax
		st.eolIsSignificant(false);
		st.commentChar('#');
		// ordinaryChar strips the tokenizer's built-in number parsing from signs, dot and digits;
		// the wordChars calls below then make them word characters, so numbers come back as
		// TT_WORD text that PuDouble.parseDouble or Integer.parseInt convert later, keeping
		// spellings such as 0x hex indices. The double quote is ordinary, so outside parseString
		// and parseMFString a quote is a single '"' token.
		st.ordinaryChar('\"');
		st.ordinaryChar('-'); // do not parse as symbolics
		st.ordinaryChar('+');
		st.ordinaryChar('.');
		st.ordinaryChars('0','0');
		st.ordinaryChars('1','9');

		// standard symbolics
		st.wordChars('^','^');
		// With these characters in words, identifiers and numbers such as -1.5e-3 or a route path
		// a.b read as one word; braces and brackets stay ordinary characters and always end a
		// word.
		st.wordChars('&','&');
		st.wordChars('$','$');
		st.wordChars('(','(');
		st.wordChars(')',')');
		st.wordChars('~','~');
		st.wordChars('@','@');

		st.wordChars('-','-');
		st.wordChars('+','+');
		st.wordChars('*','*');
		st.wordChars('0','0');
		st.wordChars('1','9');
		st.wordChars('.','.');
		st.wordChars(',',',');
		st.wordChars(';',';');
		st.wordChars('_','_');
		st.wordChars(':',':');

		// Declared after wordChars, so the comma ends up as whitespace: "1 0 0, 0 1 0" reads as
		// six words. The equals sign is dropped the same way.
		st.whitespaceChars(',',',');
		st.whitespaceChars('=','=');

		// Fresh tables for each parse, so DEF names from an earlier stream are not visible to USE
		// in this one.
		m_namedItems = new Hashtable();
		m_geometries = new Hashtable();
		// VRML 1.0 starts with a white diffuse color, the same value parseSeparator restores at
		// the end of each Separator.
		if (m_bVRML_1_MODE) {
			m_colorDiffuse  = Color.white;
		}

		// parse the VRML stuff
		parseVrml(st, null);

		// build result array with geometries
		PgJvxSrc [] geom=null;
		// The table returned by parseVrml is not used; the result is built from every geometry
		// registered in m_geometries, so geometries read before a parse error are still returned.
		// Hashtable enumeration order is not file order. With no geometry the result stays null.
		if (m_geometries.size() > 0) {
			geom = new PgJvxSrc[m_geometries.size()];
			int ind = 0;
			Enumeration e=m_geometries.elements();
			while (e.hasMoreElements()) {
				geom[ind++] = (PgJvxSrc)e.nextElement();
			}
		}
		// Dropping the tables releases all node data read from this stream.
		m_namedItems = null;
		m_geometries = null;

		// Resets the VRML 1.0 state so a later parse starts from the same values as a new loader.
		if (m_bVRML_1_MODE) {
			m_bVRML_1_MODE = false;
			m_vertex	   = null;
			m_color = null;
			m_colorDiffuse = null;
			m_colorEmissive = null;
			m_colorSpecular = null;
			m_shininess = null;
			m_transparency = null;
			m_normalBinding = PER_VERTEX_INDEXED;
			m_creaseAngle = 0;
		}

		return geom;
	}


	//////////////////// PARSING OF GEOMETRY INFORMATION /////////////////
	/**
	 * Parses the geometry of a VRML stream.
	 * @param      st The parser for a VRML file.
	 */
	private Hashtable parseVrml(StreamTokenizer st, Hashtable mat) {
		// Reads top-level nodes until end of stream. Each node table is kept under its vrmlType,
		// so a later top-level node of the same type replaces an earlier one in this table. No
		// geometry vector is passed down, so top-level geometries reach the result only through
		// m_geometries.
		Hashtable data = new Hashtable();
			try {
		loop:
		while(true) {
			switch (st.nextToken()) {
			case StreamTokenizer.TT_EOF:
				break loop;
			case StreamTokenizer.TT_WORD:
				// The keyword is pushed back so parseSFNode sees DEF, USE, PROTO, ROUTE or the
				// node type itself.
				st.pushBack();
				Hashtable node = parseSFNode(st);
				if (node != null) {
					String key = (String)node.get("vrmlType");
					if (key != null) {
						data.put( key, node);
					}
					else {
						PsDebug.warning("missing vrml type.");
					}
				}
				break;
			// A stray bracket, brace or quote at top level aborts the loop; the catch turns any
			// IOException from the node parsers into a warning and a null table.
			default:
				throw new IOException(st.toString());
			}
		}
		} catch (IOException e) {
			PsDebug.warning(e,"Parsing broke abnormally\n\tIOException thrown e = "+e);
			return null;
		}
		return data;
	}


	//////////////////// LOW LEVEL PARSING /////////////////

	/** Method for parsing an array of strings.
	 * It assumes that the first thing which is read from the
	 * stream is the opening bracket of that array.
	 */
	private static String [] parseMFString(StreamTokenizer st) throws IOException {
		// The double quote becomes a quote character for the duration of this call, so a string
		// with spaces is one token with its text in sval; it is made ordinary again before
		// returning.
		st.quoteChar('\"');
		boolean bBrackets = true;
		// parse brackets
		if (st.nextToken() != '[') {
			// no array, search for simple string
			st.pushBack();
			bBrackets=false;
		}
		Vector vec = new Vector();
		st.nextToken();
		// parse mandatory first string
		if (st.ttype == '\"') {
			// Empty strings are dropped, so ["" "b"] yields only b and [""] yields an empty array.
			if (st.sval != null && !("".equals(st.sval))) {
				vec.addElement(st.sval);
			}
		}
		else {
			throw new IOException("missing quotes around first string.");
		}
		// parse optional more strings
		while (st.nextToken() == '\"') {
			if (st.sval != null && !("".equals(st.sval))) {
				vec.addElement(st.sval);
			}
		}
		// The first non-string token is pushed back; with brackets it is taken to be the closing
		// bracket and consumed by the next call, otherwise it is left for the caller.
		st.pushBack();
		if (bBrackets) {
			st.nextToken();
		}
		st.ordinaryChar('\"');
		int num = vec.size();
		// An empty result is an empty array, never null.
		if (num==0) {
			return new String[0];
		}
		String [] mfString = new String[num];
		for (int i=0; i<num; i++) {
			mfString[i] = (String)vec.elementAt(i);
		}
		return mfString;
	}

	/** Method for parsing an string.
	 * It assumes that the string is enclosed with quotes.
	 */
	private static String parseString(StreamTokenizer st) throws IOException {
		// Same quote handling as parseMFString; anything other than a quoted string throws.
		st.quoteChar('\"');
		st.nextToken();
		if (st.ttype != '\"') {
			throw new IOException("missing quotes around string.");
		}
		st.ordinaryChar('\"');
		return st.sval;
	}

	/** Method for parsing a single word.
	 */
	private static String parseWord(StreamTokenizer st) throws IOException {
		// A non-word token such as a closing brace is consumed, not pushed back. Every node
		// parser's field loop ends on it this way, which also consumes the node's own closing
		// brace.
		if (st.nextToken() != StreamTokenizer.TT_WORD) {
			return null;
		}
		return st.sval;
	}

	/** Verify that an index read from the stream lies within an array of given length.
	 */
	private static int checkIndex(int ind, int len) throws IOException {
		// Every index read from the file passes through here before it is used on an array, so a
		// bad index becomes an IOException that parseVrml reports as a warning.
		if (ind < 0 || ind >= len) {
			throw new IOException("index out of range, index = "+ind+", length = "+len);
		}
		return ind;
	}

	/** Method for parsing a single boolean value.
	 */
	private static Boolean parseBoolean(StreamTokenizer st) throws IOException {
		if (st.nextToken() != StreamTokenizer.TT_WORD) {
			return null;
		}
		// Any word other than true, in any letter case, gives FALSE rather than failing; a
		// non-word token gives null and is consumed.
		return new Boolean( (st.sval != null) && st.sval.equalsIgnoreCase("true"));
	}

	/** Method for parsing a single double value.
	 */
	private static Double parseDouble(StreamTokenizer st) throws IOException {
		// A non-word token gives null and is consumed.
		if (st.nextToken() != StreamTokenizer.TT_WORD) {
			return null;
		}
		else {
			return new Double(PuDouble.parseDouble(st.sval));
		}
	}

	/** Method for parsing a single integer value.
	 */
	private static Integer parseInteger(StreamTokenizer st) throws IOException {
		if (st.nextToken() != StreamTokenizer.TT_WORD) {
			return null;
		}
		else {
			try {
				// A malformed number is reported and gives null instead of an exception.
				return new Integer(Integer.parseInt(st.sval));
			} catch (NumberFormatException e) {
				PsDebug.warning("wrong format in integer string = "+st.sval);
				return null;
			}
		}
	}

	/** Method for parsing a single color.
	 * Three double values are assumed
	 */
	private static Color parseColor(StreamTokenizer st) throws IOException {
		// Returns null as soon as one of the three tokens is not a word, with that token consumed;
		// parseMFColor relies on this to eat the closing bracket. java.awt.Color requires each
		// float to lie between 0 and 1.
		int len = 3;
		float [] col = new float[len];
		for (int k=0; k<len; k++) {
			if (st.nextToken() != StreamTokenizer.TT_WORD) {
				return null;
			}
			col[k] = (float) PuDouble.parseDouble(st.sval);
		}
		return new Color(col[0],col[1],col[2]);
	}

	/** Method for parsing a single vector.
	 */
	private static PdVector parsePdVector(StreamTokenizer st, int len) throws IOException {
		// Reads exactly len numbers. A non-word token before that gives null and is consumed, so a
		// partial vector just before a closing bracket is dropped; parseVertexArray uses this null
		// to stop at the bracket.
		PdVector vertex = new PdVector(len);
		try {
			for (int ind=0; ind<len; ind++) {
				if (st.nextToken() != StreamTokenizer.TT_WORD) {
					return null;
				}
				double val = PuDouble.parseDouble(st.sval);
				vertex.setEntry(ind, val);
			}
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong format in double string = "+st.sval);
			return null;
		}
		return vertex;
	}

	/** Method for parsing a single vector.
	 * The length of the vector is unknown, parsing is aborted at closing bracket.
	 */
	private static PdVector parsePdVector(StreamTokenizer st) throws IOException {
		// Collects numbers until the first non-word token, which is pushed back so the caller
		// consumes the closing bracket itself. Example: after the opening bracket, "1 2 3 ]"
		// yields (1,2,3) and leaves ] as the next token. No number at all gives null; setSize
		// fixes the length to the count read.
		PdVector vertex = new PdVector();
		try {
			int ind = 0;
			while (true) {
				if (st.nextToken() != StreamTokenizer.TT_WORD) {
					st.pushBack();
					if (ind!=0) {
						vertex.setSize(ind);
						return vertex;
					}
					else
						return null;
				}
				double val = PuDouble.parseDouble(st.sval);
				vertex.setEntry(ind++, val);
			}
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong format in double string = "+st.sval);
			return null;
		}
	}

	/** Method for parsing a a single vector of integer values of known length.
	 */
	private static PiVector parseIntegerArray(StreamTokenizer st, int len) throws IOException {
		// Reads exactly len integers and does not look for -1 terminators; used for colorIndex and
		// normalIndex given per face, one index per element.
		PiVector vertex = new PiVector(len);
		int val;
		try {
			for (int k=0; k<len; k++) {
				if (st.nextToken() != StreamTokenizer.TT_WORD) {
					return null;
				}
				// A second character x marks a hex number: "0x1F" parses the digits after it in
				// base 16, giving 31.
				if (st.sval.length() > 1 && st.sval.charAt(1)=='x') {
					val = Integer.parseInt(st.sval.substring(2),16);
					vertex.setEntry(k, val);
				}
				else {
					val = Integer.parseInt(st.sval);
					vertex.setEntry(k, val);
				}
			}
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong format in integer string = "+st.sval);
			return null;
		}
		return vertex;
	}

	/** Method for parsing a single vector of integers.
	 */
	private static PiVector parsePiVector(StreamTokenizer st, int len) throws IOException {
		// Reads one face of an index list: numbers up to a -1 terminator or up to a non-word
		// token; len only sets the size the vector starts with. Example: "0 1 2 -1 2 3 0 -1 ]"
		// gives (0,1,2), then (2,3,0), then null with the bracket consumed.
		PiVector vertex = new PiVector(len);
		try {
			int ind = 0;
			while (true) {
				if (st.nextToken() != StreamTokenizer.TT_WORD) {
					// A bracket after some indices ends a face written without -1; it is pushed
					// back so the next call returns null and consumes it. With no index read yet
					// the token is consumed at once.
					if (ind!=0) {
						st.pushBack();
						vertex.setSize(ind);
						return vertex;
					}
					else
						return null;
				}
				int val = Integer.parseInt(st.sval);
				// The -1 is consumed; a leading -1 yields an empty vector, not null, so the caller
				// keeps reading faces.
				if (val == -1) {
					vertex.setSize(ind);
					return vertex;
				}
				else {
					vertex.setEntry(ind++, val);
				}
			}
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong format in integer string = "+st.sval);
			return null;
		}
	}

	///////////// HIGHER LEVEL PARSING /////////////////

	/** Use header tag to extract information and
	 * parse point locations.
	 */
	private static PdVector []parseVertexArray(StreamTokenizer st,int dim) throws IOException {
		PdVector [] vertex = null;
		// extract header keyword
		st.nextToken();
		// The field keyword inside Coordinate, Normal or TextureCoordinate must be point or
		// vector; any other word, or a non-word token, throws.
		String key = st.sval;
		if ( (key==null) ||
			 (!key.equals("point")) && (!key.equals("vector"))) {
			throw new IOException(st.toString());
		}
		// Vectors of dim numbers are then read until parsePdVector meets and consumes the closing
		// bracket; with commas as whitespace, "[ 0 0 0, 1 0 0 ]" gives two vectors.
		st.nextToken(); // skip start "["
		// get all points
		Vector vec = new Vector();
		PdVector v = null;
		while ((v = parsePdVector(st, dim)) != null) {
			vec.addElement(v);
		}
		// copy vector to array
		int num = vec.size();
		// No points gives null, which the node parsers return as a failed node.
		if (num==0) {
			return vertex;
		}
		vertex = new PdVector[num];
		for (int i=0; i<num; i++) {
			vertex[i] = (PdVector)vec.elementAt(i);
		}
		return vertex;
	}

	/** Extract array of colors from stream tokenizer. */
	private static Color []parseMFColor(StreamTokenizer st) throws IOException {
		// Accepts either a single bare color or a bracketed list. In the list each parseColor call
		// reads one triple, and the call that meets the closing bracket returns null and consumes
		// it. An empty list gives null.
		if (st.nextToken() != '[') {
			st.pushBack();
			Color v = parseColor(st);
			if (v==null) {
				return null;
			}
			return new Color[]{v};
		}
		// get all points
		Vector vec = new Vector();
		Color v = null;
		while ((v = parseColor(st)) != null) {
			vec.addElement(v);
		}
		// copy vector to array
		int num = vec.size();
		if (num==0) {
			return null;
		}
		Color [] color = new Color[num];
		for (int i=0; i<num; i++) {
			color[i] = (Color)vec.elementAt(i);
		}
		return color;
	}


	/** Parses data of a indexed list.
	 * @param      st The parser for a VRML file.
	 * @return          The PiVector array containing the vertex indices for the
	 *                  indexed triangle.
	 */
	private static PiVector []parseElementArray(StreamTokenizer st) throws IOException {
		// Faces are read until parsePiVector returns null at the closing bracket. Each face has
		// its own length; the 4 is only the size each vector starts with. An empty list gives
		// null.
		st.nextToken(); // skip leading "["
		// get all elements
		Vector vec = new Vector();
		PiVector v = null;
		while ( (v = parsePiVector(st, 4)) != null) {
			vec.addElement(v);
		}
		// copy vector to array
		int num = vec.size();
		if (num==0) {
			return null;
		}
		PiVector [] element = new PiVector[num];
		for (int i=0; i<num; i++) {
			element[i] = (PiVector)vec.elementAt(i);
		}
		return element;
	}

	/** Parses the data of a indexed triangle array
	 * tag of a VRML file.
	 * @param st The parser for a VRML file.
	 */
	private Hashtable parseIndexedFaceSet(String name,StreamTokenizer st) throws IOException {
		// Each node parser checks its keyword again because parseSFNode pushed it back before the
		// call.
		st.nextToken(); // skip over "IndexedFaceSet" keyword
		if (!"IndexedFaceSet".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		Color []    color = null;
		PdVector []    coord = null;
		PdVector []    normal = null;
		PdVector []    texCoord = null;			// Texture coordinates
		PiVector []    colorIndex = null;
		boolean bColorPerVertex = true;	// default: each vertex has own color (coordIndex)
		PiVector []    coordIndex = null;
		double		  creaseAngle = 0.0;		// Crease angle
		PiVector []    normalIndex  = null;		// Normal index
		boolean bNormalPerVertex = true;			 // default: each vertex has own normal (coordIndex)
		PiVector []    texCoordIndex   = null;	// Texture coordinate index

		// In VRML 1.0 normals count as per vertex only under the two PER_VERTEX bindings, and a
		// non-zero crease angle from ShapeHints replaces the default of zero.
		if (m_bVRML_1_MODE) {
			bNormalPerVertex = (m_normalBinding==PER_VERTEX || m_normalBinding==PER_VERTEX_INDEXED);
			if (m_creaseAngle != 0) creaseAngle = m_creaseAngle;
	}

	PgJvxSrc geom = new PgJvxSrc();

	if (name != null) {
		geom.setName(name);
	}
	// A DEF name wins over a pending Info name: clearing m_currentName before assignVRML1Globals
	// keeps the DEF name set above and discards the Info name.
	if (m_bVRML_1_MODE) {
		if (name != null) {
			// name spcified directly from parent VRML spec
			// search for attached name is obsolete
			m_currentName=null;
		}
		assignVRML1Globals(geom); // adds color specifiers
	}
	// Type code 33 is what parseShape tests to apply diffuse and specular material colors and what
	// createMaterial tests when writing.
	geom.setType(33);
	geom.showEdges(false);

	// read content of stream
	Hashtable hash = new Hashtable();
	String key;
	// Fields may come in any order, but colorIndex and normalIndex are read according to the
	// colorPerVertex or normalPerVertex value and the coordIndex seen before them. Any other field
	// name is passed to parseUnknown.
	while ((key = parseWord(st)) != null) {
		if (key.equals("coord")) {
			// coord, color, normal and texCoord each hold a nested node; a null table there ends
			// this shape with null before anything is registered.
			Hashtable coordinate = parseSFNode(st);
			if (coordinate == null) {
				return null;
			}
			coord = (PdVector [])coordinate.get("point");
		}
		else if (key.equals("coordIndex")) {
			coordIndex = parseElementArray(st);
		}
		else if (key.equals("color")) {
			Hashtable colors = parseSFNode(st);
			if (colors == null) {
				return null;
			}
			color = (Color [])colors.get("color");
		}
		else if (key.equals("colorPerVertex")) {
			Boolean cpv = parseBoolean(st);
			bColorPerVertex = cpv.booleanValue();
			hash.put("colorPerVertex",cpv);
		}
		else if (key.equals("colorIndex")) {
			// Per-face colors use a single flat list, one index per element, read as exactly
			// coordIndex.length integers, or 1000 when no coordIndex came first. The calls before
			// and after skip the brackets around the list.
			if (!bColorPerVertex) {
				// old format: only one set of index valued to be used for all elements
				colorIndex = PiVector.realloc(null, 1);
				int len = 1000;
				if (coordIndex != null) {
					len = coordIndex.length; // length of index list
				}
				st.nextToken();
				colorIndex[0] = parseIntegerArray(st, len);
				st.nextToken(); // skip last bracket "]"
			}
			else {
				colorIndex = parseElementArray(st);
			}
		}
		else if (key.equals("normal")) {
			Hashtable normals = parseSFNode(st);
			if (normals == null) {
				return null;
			}
			normal = (PdVector [])normals.get("normal");
		}
		else if (key.equals("normalPerVertex")) {
			Boolean npv = parseBoolean(st);
			bNormalPerVertex = npv.booleanValue();
			hash.put("normalPerVertex",npv);
		}
		else if (key.equals("normalIndex")) {
			// Same flat-list reading as for colorIndex, giving one normal index per element.
			if (! bNormalPerVertex) {
				// old format: only one set of index valued to be used for all elements
				normalIndex = PiVector.realloc(null, 1);
				int len = 1000;
				if (coordIndex != null) {
					len = coordIndex.length; // length of index list
				}
				st.nextToken();
				normalIndex[0] = parseIntegerArray(st,len);
				st.nextToken(); // skip last bracket "]"
			}
			else {
				normalIndex = parseElementArray(st);
			}
		}
		else if (key.equals("texCoord")) {
			Hashtable vertexTextures = parseSFNode(st);
			if (vertexTextures == null) {
				return null;
			}
			// A texCoord node without points drops the whole shape.
			texCoord = (PdVector [])vertexTextures.get("point");
			if (texCoord == null) {
				return null;
			}
		}
		else if (key.equals("texCoordIndex")) {
			texCoordIndex = parseElementArray(st);
		}
		else if (key.equals("ccw")) {
			Boolean ccw = parseBoolean(st);
			hash.put("ccw",ccw);
		}
		else if (key.equals("convex")) {
			Boolean convex = parseBoolean(st);
			hash.put("convex",convex);
		}
		else if (key.equals("creaseAngle")) {
			creaseAngle = ((Double)parseDouble(st)).doubleValue();
		}
		else if (key.equals("solid")) {
			Boolean solid = parseBoolean(st);
			hash.put("solid",solid);
		}
		else {
			// Pushing the field name back lets parseUnknown report it by name before skipping its
			// value.
			st.pushBack();
			parseUnknown(st);
		}
	}


	// set coordinates
	geom.setCreaseAngle(creaseAngle);			// Crease angle
	// VRML 1.0 takes vertices and colors from the last coordinate and Color nodes; inline coord
	// and color fields are not used on this path.
	if (m_bVRML_1_MODE) {
		if (m_vertex != null) {
			geom.setNumVertices(m_vertex.length);
			geom.setVertices(m_vertex);
		}
		if (coordIndex != null) {
			geom.setNumElements(coordIndex.length);
			geom.setElements(coordIndex);
		}
		else {
			// empty
			PsDebug.warning("missing element array");
		}
		// hyper kluge to parse v1.0 and v1.1 format
		if (m_color != null) {
			// Colors go per vertex when their count equals the vertex count, otherwise per element
			// when it equals the element count; a count matching both goes to the vertices.
			// Example: 8 vertices, 6 faces and 6 colors give face colors.
			if (m_color.length == geom.getNumVertices()) {
				geom.setVertexColors(m_color);
				geom.showVertexColors(true);
			}
			else if (m_color.length == geom.getNumElements()) {
				geom.setElementColors(m_color);
				geom.showElementColors(true);
			}
			else {
				PsDebug.warning("length of color and vertex/element arrays differ");
			}
		}
		else if (m_colorDiffuse != null) {
			// Without a Color node the material's diffuse color, or else its emissive color,
			// becomes the global element color.
			geom.setGlobalElementColor(m_colorDiffuse);
		}
		else if (m_colorEmissive != null) {
			geom.setGlobalElementColor(m_colorEmissive);
		}
	}
	else {
		if (coord != null) {
			geom.setNumVertices(coord.length);
			geom.setVertices(coord);
		}
		else {
			PsDebug.warning("missing vertex array");
		}


		if (coordIndex != null) {
			geom.setNumElements(coordIndex.length);
			geom.setElements(coordIndex);
		}
		else {
			// empty
			PsDebug.warning("missing element array");
		}

		// VRML 2.0 color mapping depends on colorPerVertex and on whether a colorIndex was given.
		if (color != null) {
			// check color assignment mde
			int noe = geom.getNumElements();
			// Per-face colors: colorIndex[0] holds one index into color for each element, each
			// checked against color.length. Without colorIndex the color array is used as element
			// colors as it stands.
			if (!bColorPerVertex) {
				if (colorIndex != null) {
					// element indices
					if (colorIndex[0] == null || colorIndex[0].getSize() < noe) {
						PsDebug.warning("colorIndex array missing or smaller than element array");
					}
					else {
						Color [] elemColor = new Color[noe];
						for (int i=0; i<noe; i++) {
							elemColor[i] = color[checkIndex(colorIndex[0].m_data[i], color.length)];
						}
						geom.setElementColors(elemColor);
						geom.showElementColors(true);
					}
				}
				else { // {colorIndex == null}
					// set without indices
					geom.setElementColors(color);
					geom.showElementColors(true);
				}
			}
			// color per vertex mode
			else {
				// determine color indices
				PiVector [] colInd = null;
				// Per-vertex colors are looked up through colorIndex, or through coordIndex when
				// colorIndex is absent, so each face lists one color index per corner.
				if (colorIndex != null) {
					colInd = colorIndex;
				}
				else {
					colInd = coordIndex;
				}
				
				int nov = geom.getNumVertices();
				if (colInd == null) {
					PsDebug.warning("colorIndex array smaller than vertex array");
				}
				else {
					// colInd != null
					// average colors over element
					// and compute vertex colors from element colors
					PiVector [] vertColor = PiVector.realloc(null,nov,3);
					int [] vertCount = new int[nov];
					Color [] elemColor = new Color[noe];
					int [] elemCol = new int[3];				
					int [] iCol    = new int[3];				
					for (int i=0; i<noe; i++) {
						for (int k=0; k<3; k++) {
							elemCol[k] = 0;
						}
						// checkIndex requires the index list to hold an entry for each element.
						// Corner indices must lie below both the vertex and the color count, since
						// they index the per-vertex counters and the colors alike.
						int elemLen = colInd[checkIndex(i, colInd.length)].getSize();
						for (int j=0; j<elemLen; j++) {
							int vertInd = checkIndex(colInd[i].m_data[j], Math.min(nov, color.length));
							vertCount[vertInd]++;
							int col =    color[vertInd].getRGB();
							iCol[0] = (col >> 16) & 0xFF;
							iCol[1] = (col >> 8) & 0xFF;
							iCol[2] = (col ) & 0xFF;
							for (int k=0; k<3; k++) {
								vertColor[vertInd].m_data[k] += iCol[k];
								elemCol[k] += iCol[k];
							}
						}
						for (int k=0; k<3; k++) {
							// An element with no corners gives 0/0, which is NaN, and the int cast
							// turns NaN into 0.
							elemCol[k] = (int)((float)elemCol[k]/elemLen +0.5f);
						}				
						elemColor[i] = new Color(elemCol[0],elemCol[1],elemCol[2]);
					}
					// set color for elements
					geom.setElementColors(elemColor);
					geom.showElementColors(true);
					// compute and set color for vertices
					Color [] colArr = new Color[nov];
					// Vertices that no face refers to keep a null color.
					for (int i=0; i<nov; i++) {
						if (vertCount[i]!=0) {
							for (int k=0; k<3; k++) {
								vertColor[i].m_data[k] = (int)((float)vertColor[i].m_data[k]/vertCount[i]+0.5f);
							}
							colArr[i] = new Color(vertColor[i].m_data[0], vertColor[i].m_data[1], vertColor[i].m_data[2]);
						}
					}
					geom.setVertexColors(colArr);
				}
				// set vertex color
				if (color.length == nov) {
					// When there is exactly one color per vertex, the averaged vertex colors set
					// above are replaced by the given colors and element colors are drawn from the
					// vertices.
					geom.setVertexColors(color);
					geom.showVertexColors(true);
					geom.showSmoothElementColors(true);
					geom.showElementColorFromVertices(true);			
				}
			}
		}

		// Textures are handled only on the VRML 2.0 path. Without texCoordIndex the texture points
		// belong to vertices and there must be at least one per vertex; with it each element gets
		// one texture point per corner.
		if (texCoord != null) {
			int nov = geom.getNumVertices();
			int noe = geom.getNumElements();
			if (texCoordIndex == null) {
				if ( texCoord.length >= nov) {
					geom.setVertexTextures(texCoord);
					geom.showVertexTexture( true );
				}
				else {
					PsDebug.warning("texCoord array smaller than number of vertices.");
				}
			}
			else if (texCoordIndex.length >= noe) {
				// elemTexture[i][j] is the texture point of corner j of element i, looked up
				// through face i of texCoordIndex.
				PdVector [][] elemTexture = new PdVector[noe][];
				for (int i=0; i<noe; i++) {
					int elemLen = texCoordIndex[i].getSize();
					elemTexture[i] = new PdVector[elemLen];
					for (int j=0; j<elemLen; j++) {
						elemTexture[i][j] = texCoord[checkIndex(texCoordIndex[i].m_data[j], texCoord.length)];
					}
				}
				geom.setElementTextures(elemTexture);
				geom.showElementTexture( true );
			}
			else {
				PsDebug.warning("texCoordIndex array smaller than element array");
			}
		}
	}
	
	// check normal assignment mode
	if (normal != null) {
		// Normals are applied in both modes. Per face with normalIndex, normalIndex[0] holds one
		// normal index per element and that normal is copied; per face without normalIndex the
		// normals become element normals directly.
		int noe = geom.getNumElements();
		if (!bNormalPerVertex) {
			if (normalIndex != null) {
				// element indices
				if (normalIndex[0] == null || normalIndex[0].getSize() < noe) {
					PsDebug.warning("normalIndex array missing or smaller than element array");
				}
				else {
					PdVector [] elemNormal = PdVector.realloc(null,noe,3);
					for (int i=0; i<noe; i++) {
						elemNormal[i].copyArray(normal[checkIndex(normalIndex[0].m_data[i], normal.length)]);
					}
					geom.setElementNormals(elemNormal);
				}
			}
			else  { // normalIndex == null
				// set without indices
				geom.setElementNormals(normal);
			}
		}
		// normal per vertex mode
		else if (normalIndex != null) {
			// Per vertex with normalIndex, each element normal is the normalized sum of the
			// normals its corners refer to. Example: corner normals (1,0,0) and (0,1,0) give about
			// (0.707,0.707,0).
			if (normalIndex.length >= noe) {
				PdVector [] elemNormal = PdVector.realloc(null,noe,3);
				for (int i=0; i<noe; i++) {
					int elemLen = normalIndex[i].getSize();
					for (int j=0; j<elemLen; j++) {
						elemNormal[i].add(normal[checkIndex(normalIndex[i].m_data[j], normal.length)]);
					}
					elemNormal[i].normalize();
				}
				geom.setElementNormals(elemNormal);
			}
			else {
				PsDebug.warning("normalIndex array smaller than element array");
			}
		}
		else {
			// no normal indices: the normals belong to the vertices, as in coordIndex
			geom.setVertexNormals(normal);
		}
	}
	
	// add to geometry hashtable
	m_geometries.put(geom.getName(), geom);
	// The m_geometries entry above puts the shape into the result; the geometry entry of this
	// table is what parseShape reads to apply the appearance.
	hash.put("geometry", geom);
	return hash;
	}

	/** Parses the data of a indexed line set
	 * tag of a VRML file.
	 * @param  st The parser for a VRML file.
	 * @return The Hashtable containing the information of the Line Set.
	 */
	private Hashtable parseIndexedLineSet(String name,StreamTokenizer st) throws IOException {
		// Same structure as parseIndexedFaceSet, producing polygons instead of elements.
		st.nextToken(); // skip over "IndexedLineSet" keyword
		if (!"IndexedLineSet".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		Color []    color = null;
		PdVector []    coord = null;
		PiVector []    colorIndex = null;
		boolean bColorPerVertex = true;
		PiVector []    coordIndex = null;

		PgJvxSrc geom = new PgJvxSrc();

		if (name != null) {
			geom.setName(name);
		}
		if (m_bVRML_1_MODE) {
			if (name != null) {
				// name spcified directly from parent VRML spec
				// search for attached name is obsolete
				m_currentName = null;
			}
			assignVRML1Globals(geom); // adds color specifiers
		}
		// Type code 32 makes parseShape and createMaterial use the emissive color as global
		// polygon color.
		geom.setType(32);
		// VRML polyline default defines drawing of boundary and filling
		geom.showEdges(true);
		geom.showPolygons(true);

		Hashtable hash = new Hashtable();
		String key;


		// Fields are handled as in parseIndexedFaceSet, limited to coordinates, colors and their
		// indices; each coordIndex face becomes one polygon.
		while ((key = parseWord(st)) != null) {
			if (key.equals("coord")) {
				Hashtable coordinate = parseSFNode(st);
				if (coordinate == null) {
					return null;
				}
				coord = (PdVector [])coordinate.get("point");
			}
			else if (key.equals("coordIndex")) {
				coordIndex = parseElementArray(st);
			}
			else if (key.equals("color")) {
				Hashtable colors = parseSFNode(st);
				if (colors == null) {
					return null;
				}
				color = (Color [])colors.get("color");
			}
			else if (key.equals("colorPerVertex")) {
				Boolean cpv = parseBoolean(st);
				bColorPerVertex = cpv.booleanValue();
				hash.put("colorPerVertex",cpv);
			}
			else if (key.equals("colorIndex")) {
				if (!bColorPerVertex) {
					// old format: only one set of index valued to be used for all elements
					colorIndex = PiVector.realloc(null, 1);
					int len = 1000;
					if (coordIndex != null) {
						len = coordIndex.length; // length of index list
					}
					st.nextToken();
					colorIndex[0] = parseIntegerArray(st,len);
					st.nextToken(); // skip last bracket "]"
				}
				else {
					colorIndex = parseElementArray(st);
				}
			}
			else {
				st.pushBack();
				parseUnknown(st);
			}
		}

		// VRML 1.0 again takes points and colors from the last coordinate and Color nodes.
		if (m_bVRML_1_MODE) {
			if (m_vertex != null) {
				geom.setNumVertices(m_vertex.length);
				geom.setVertices(m_vertex);
			}
			if (coordIndex != null) {
				geom.setNumPolygons(coordIndex.length);
				geom.setPolygons(coordIndex);
			}
			else {
				// empty
				PsDebug.warning("missing polygon array in IndexedFaceSet");
			}
			// set colors
			if (m_color != null) {
				// Same count matching as for face sets, tried against vertices first, then
				// polygons.
				if (m_color.length == geom.getNumVertices()) {
					geom.setVertexColors(m_color);
					geom.showVertexColors(true);
				}
				else if (m_color.length == geom.getNumPolygons()) {
					geom.setPolygonColors(m_color);
					geom.showPolygonColors(true);
				}
				else {
					PsDebug.warning("length of color and vertex/polygon arrays differ");
				}
			}
			else if (m_colorDiffuse != null) {
				geom.setGlobalPolygonColor(m_colorDiffuse);
			}
			else if (m_colorEmissive != null) {
				geom.setGlobalPolygonColor(m_colorEmissive);
			}
		}
		else {
			// set coordinates
			if (coord != null) {
				geom.setNumVertices(coord.length);
				geom.setVertices(coord);
			}
			else {
				PsDebug.warning("missing vertex array");
			}
			if (coordIndex != null) {
				geom.setNumPolygons(coordIndex.length);
				geom.setPolygons(coordIndex);
			}
			else {
				// empty
				PsDebug.warning("missing polygon array");
			}

			// set color
			if (color != null) {
				// check color assignment mde
				int noe = geom.getNumPolygons();
				// Per-polygon colors come from a flat colorIndex list or from the color array
				// directly, as for face sets.
				if (!bColorPerVertex) {
					if (colorIndex != null) {
						// polygon indices
						if (colorIndex[0] == null || colorIndex[0].getSize() < noe) {
							PsDebug.warning("colorIndex array missing or smaller than polygon array");
						}
						else {
							Color [] polygonColor = new Color[noe];
							for (int i=0; i<noe; i++) {
								polygonColor[i] = color[checkIndex(colorIndex[0].m_data[i], color.length)];
							}
							geom.setPolygonColors(polygonColor);
							geom.showPolygonColors(true);
						}
					}
					else  { // colorIndex == null
						// set without indices
						geom.setPolygonColors(color);
						geom.showPolygonColors(true);
					}
				}
				// color per vertex mode
				else if (colorIndex != null) {
					// assign color indices to polygons
					if (colorIndex.length >= noe) {
						Color [] polygonColor = new Color[noe];
						for (int i=0; i<noe; i++) {
							float red=0;
							float green=0;
							float blue=0;
							int elemLen = colorIndex[i].getSize();
							for (int j=0; j<elemLen; j++) {
								Color vertCol = color[checkIndex(colorIndex[i].m_data[j], color.length)];
								red   +=       (float)(vertCol.getRed());
								green += (float)(vertCol.getGreen());
								blue  += (float)(vertCol.getBlue());
							}
							red/=elemLen*255;
							green/=elemLen*255;
							blue/=elemLen*255;
							polygonColor[i] = new Color(red,green,blue);
						}
						geom.setPolygonColors(polygonColor);
						geom.showPolygonColors(true);
					}
					else {
						PsDebug.warning("colorIndex array smaller than element array");
					}
				}
				else {
					// set vertex color
					geom.setVertexColors(color);
					// Without colorIndex the colors become vertex colors; their count is not
					// compared with the vertex count.
					geom.showVertexColors(true);
					geom.showSmoothElementColors(true);
					geom.showElementColorFromVertices(true);
				}
			}
		}
		m_geometries.put(geom.getName(), geom);
		hash.put("geometry", geom);
		return hash;
	}

	/** Parses the data of a point set
	 * tag of a VRML file.
	 * @param  st The parser for a VRML file.
	 * @return The Hashtable containing the information of the Point Set.
	 */
	private Hashtable parsePointSet(String name,StreamTokenizer st) throws IOException {
		st.nextToken(); // skip "PointSet" keyword
		if (!"PointSet".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		Color []    color = null;
		PdVector []    coord = null;

		Hashtable hash = new Hashtable();
		String key;

		// Only coord and color are read; every other field goes to parseUnknown.
		while ((key = parseWord(st)) != null) {
			if (key.equals("coord")) {
				Hashtable coordinate = parseSFNode(st);
				if (coordinate == null) {
					return null;
				}
				coord = (PdVector [])coordinate.get("point");
			}
			else if (key.equals("color")) {
				Hashtable colors = parseSFNode(st);
				if (colors == null) {
					return null;
				}
				color = (Color [])colors.get("color");
			}
			else {
				st.pushBack();
				parseUnknown(st);
			}
		}

		// The geometry is created after the fields are read, unlike the face and line sets.
		PgJvxSrc geom = new PgJvxSrc();
		if (name != null) {
			geom.setName(name);
		}
		if (m_bVRML_1_MODE) {
			if (name != null) {
				// name spcified directly from parent VRML spec
				// search for attached name is obsolete
				m_currentName=null;
			}
			assignVRML1Globals(geom); // adds color specifiers
		}
		// Type code 30 makes parseShape and createMaterial use the emissive color as global vertex
		// color.
		geom.setType(30);
		geom.showVertices(true);

		// In VRML 1.0 the last coordinate and Color nodes replace any inline fields, and the
		// diffuse or else emissive material color becomes the global vertex color.
		if (m_bVRML_1_MODE) {
			coord = m_vertex;
			color = m_color;
			if (m_colorDiffuse != null) {
				geom.setGlobalVertexColor(m_colorDiffuse);
			}
			else if (m_colorEmissive != null) {
				geom.setGlobalVertexColor(m_colorEmissive);
			}
		}

		if (coord != null) {
			geom.setNumVertices(coord.length);
			geom.setVertices(coord);
		}
		else {
			PsDebug.warning("missing vertex array");
		}
		// Colors need at least one entry per vertex; a longer array is kept whole.
		if (color != null ) {
			if (color.length < geom.getNumVertices()) {
				PsDebug.warning("color array smaller than vertex array");
			}
			else {
				geom.setVertexColors(color);
				geom.showVertexColors(true);
			}
		}

		m_geometries.put(geom.getName(), geom);
		hash.put("geometry", geom);
		return hash;
	}

	/**
	 * Parses the data of an elevation grid
	 * tag of a VRML file.
	 * @param st The parser for a VRML file.
	 */
	private Hashtable parseElevationGrid(String name,StreamTokenizer st) throws IOException {
		st.nextToken(); // skip over "ElevationGrid" keyword
		if (!"ElevationGrid".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		Color []    color  = null;
		PdVector []    normal = null;
		PdVector []    texCoord = null;
		PdVector       height  = null;
		boolean bColorPerVertex = true;
		boolean bNormalPerVertex = true;
		
		// Dimensions and spacings default to zero, so a grid that does not set both dimensions to
		// at least 2 is rejected below.
		int    xDimension = 0;
		double xSpacing   = 0;
		int    zDimension = 0;
		double zSpacing   = 0;

		Hashtable hash = new Hashtable();
		String key;

		while ((key = parseWord(st)) != null) {
			if (key.equals("color")) {
				Hashtable colors = parseSFNode(st);
				if (colors == null) {
					return null;
				}
				color = (Color [])colors.get("color");
			}
			else if (key.equals("normal")) {
				Hashtable normals = parseSFNode(st);
				if (normals == null) {
					return null;
				}
				normal = (PdVector [])normals.get("normal");
			}
			else if (key.equals("texCoord")) {
				Hashtable vertexTextures = parseSFNode(st);
				if (vertexTextures == null) {
					return null;
				}
				texCoord = (PdVector [])vertexTextures.get("point");
				if (texCoord == null) {
					return null;
				}
			}
			else if (key.equals("height")) {
				st.nextToken(); // next token is "["
				height = parsePdVector(st); // parse array up to the closing bracket
				st.nextToken(); // next token is "]"
				if (height == null) {
					return null;
				}
			}
			else if (key.equals("ccw")) {
				Boolean ccw = parseBoolean(st);
				hash.put("ccw",ccw);
			}
			else if (key.equals("colorPerVertex")) {
				Boolean cpv = parseBoolean(st);
				bColorPerVertex = cpv.booleanValue();
				hash.put("colorPerVertex",cpv);
			}
			else if (key.equals("creaseAngle")) {
				parseDouble(st); // not supported
			}
			else if (key.equals("normalPerVertex")) {
				Boolean npv = parseBoolean(st);
				bNormalPerVertex = npv.booleanValue();
				hash.put("normalPerVertex",npv);
			}
			else if (key.equals("solid")) {
				Boolean solid = parseBoolean(st);
				hash.put("solid",solid);
			}
			else if (key.equals("xDimension")) {
				xDimension = ((Integer)parseInteger(st)).intValue();
			}
			else if (key.equals("xSpacing")) {
				xSpacing = ((Double)parseDouble(st)).doubleValue();
			}
			else if (key.equals("zDimension")) {
				zDimension = ((Integer)parseInteger(st)).intValue();
			}
			else if (key.equals("zSpacing")) {
				zSpacing = ((Double)parseDouble(st)).doubleValue();
			}
			else {
				st.pushBack();
				parseUnknown(st);
			}
		}

		// Both checks return null, which parseSFNode passes on as a failed node.
		if (xDimension < 2 || zDimension < 2) {
			PsDebug.warning("dimension too small, no grid allocated");
			return null;
		}
		// The product is formed in long so the size check cannot overflow int for large
		// dimensions.
		if (height == null || height.getSize() < (long)xDimension*(long)zDimension) {
			PsDebug.warning("height array missing or smaller than grid, no grid allocated");
			return null;
		}

		PgElementSet geom = new PgElementSet(3);
		if (name != null) {
			geom.setName(name);
		}
		if (m_bVRML_1_MODE) {
			if (name != null) {
				// name spcified directly from parent VRML spec
				// search for attached name is obsolete
				m_currentName=null;
			}
			assignVRML1Globals(geom); // adds color specifiers
		}
		geom.setType(33);


		// set vertices
		int nov = xDimension*zDimension;
		// Vertex ind = i*xDimension + j is placed at (xSpacing*j, height[ind], zSpacing*i), so the
		// heights run along x first. Example: xDimension 3 and zDimension 2 give 6 vertices, and
		// height entry 4 lands at (xSpacing, h, zSpacing).
		geom.setNumVertices(nov);
		int ind = 0;
		for (int i=0; i<zDimension; i++) {
			for (int j=0; j<xDimension; j++) {
				geom.setVertex(ind, xSpacing*j, height.getEntry(ind), zSpacing*i);
				ind++;
			}
		}
		// allocate elements
		int noe = (zDimension-1)*(xDimension-1);
		// (zDimension-1)*(xDimension-1) quadrilaterals, 2 for the 3 by 2 grid; makeQuadrConn fills
		// in their vertex indices.
		geom.setNumElements(noe);
		geom.setDimOfElements(4);
		geom.showEdges(false);

		// generate default connectivity
		geom.makeQuadrConn( zDimension, xDimension );

		if ( color != null ) {
			// Per-vertex colors also yield element colors as the plain mean of the four corners,
			// scaled to 0..1 without rounding; per-face colors are used as element colors as they
			// stand.
			if (bColorPerVertex) {
				// set element and vertex colors
				geom.setVertexColors(color);
				geom.showVertexColors(true);
				// compute element colors from vertex colors
				Color [] elemColor = new Color[noe];
				float [] dCol		 = new float[3];
				int [] iCol    = new int[3];				
				int elemLen = 4;
				for (int i=0; i<noe; i++) {
					for (int k=0; k<3; k++) {
						dCol[k] = 0;
					}
					PiVector elem = geom.getElement(i);
					for (int j=0; j<elemLen; j++) {
						int vertInd = elem.m_data[j];
						int col =    color[checkIndex(vertInd, color.length)].getRGB();
						iCol[0] = (col >> 16) & 0xFF;
						iCol[1] = (col >> 8) & 0xFF;
						iCol[2] = (col ) & 0xFF;
						for (int k=0; k<3; k++) {
							dCol[k] += (float) iCol[k];
						}
					}
					for (int k=0; k<3; k++) {
						dCol[k] /= (float)(elemLen*255);
					}				
					elemColor[i] = new Color(dCol[0],dCol[1],dCol[2]);
				}
				geom.setElementColors(elemColor);
				geom.showElementColors(true);
				geom.showSmoothElementColors(true);
				geom.showElementColorFromVertices(true);
			}
			else {
				geom.setElementColors(color);
				geom.showElementColors(true);
			}
		}

		// Normals are set without checking their count against vertices or elements.
		if ( normal != null ) {
			if (bNormalPerVertex) {
				geom.setVertexNormals(normal);
			}
			else {
				geom.setElementNormals(normal);
			}
		}
		if ( texCoord != null ) {
			if ( texCoord.length >= nov) {
				geom.setVertexTextures(texCoord);
				geom.showVertexTexture( true );
			}
			else {
				PsDebug.warning("texCoord array smaller than number of vertices.");
			}
		}

		// The grid is built as a PgElementSet and converted with getJvx, so the object registered
		// and returned is the converted PgJvxSrc.
		PgJvxSrc geomJvx = geom.getJvx();
		m_geometries.put(geom.getName(), geomJvx);
		hash.put("geometry", geomJvx);
		return hash;
	}



	/**
	 * Parses the data of a box
	 * tag of a VRML file.
	 * @param st The parser for a VRML file.
	 */
	private Hashtable parseBox(String name, StreamTokenizer st) throws IOException {
		st.nextToken(); // skip over "Box" keyword
		if (!"Box".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		// read content of stream
		PdVector size  = new PdVector(2,2,2);

		Hashtable hash = new Hashtable();
		String key;

		while ((key = parseWord(st)) != null) {
			if (key.equals("size")) {
				// size must hold three numbers; other Box fields go to parseUnknown.
				size = parsePdVector(st,3);
				hash.put("size",size);
			}
			else {
				st.pushBack();
				parseUnknown(st);
			}
		}


		// allocate platonic cube
		PwPlatonic plato = new PwPlatonic();
		// The platonic solid is scaled along each axis by the ratio of the requested size to its
		// bounding box size. Example: a solid 2 units wide along x and a requested x size of 4
		// give factor 2.
		plato.setSolidType(1);
		plato.compute();
		// get original bounding box
		PgElementSet box  = (PgElementSet)plato.getGeometry();
		PdVector [] bndbox = box.getBounds();
		PdVector currSize = PdVector.subNew(bndbox[1],bndbox[0]);
		// compute transformation matrix
		PdMatrix trans = new PdMatrix(4);
		trans.setIdentity();
		for (int i=0; i<3; i++) {
			trans.setEntry(i,i,size.getEntry(i)/currSize.getEntry(i));
		}
		// apply transformation matrix to box
		box.setModelMatrix(trans);
		// applyModelingMatrix works the scaling into the geometry, and the matrix is reset to null
		// afterwards so later code sees the primitive without a model matrix.
		box.applyModelingMatrix();
		box.setModelMatrix(null);

		// convert geometry to Jvx
		PgJvxSrc geom = (PgJvxSrc)box.getJvx();
		if (name != null) {
			geom.setName(name);
		}
		if (m_bVRML_1_MODE) {
			if (name != null) {
				// name spcified directly from parent VRML spec
				// search for attached name is obsolete
				m_currentName=null;
			}
			assignVRML1Globals(geom); // adds color specifiers
		}
		geom.setType(33);
		geom.showEdges(false);

		// add to geometry hashtable
		m_geometries.put(geom.getName(), geom);
		hash.put("geometry", geom);
		return hash;
	}




	/** Parse data of cube node from VRML file.
	 */
	private Hashtable parseCube(String name, StreamTokenizer st) throws IOException {
		// VRML 1.0 counterpart of parseBox: width, height and depth set the three axis sizes, each
		// 2 unless given.
		st.nextToken(); // skip over "Cube" keyword
		if (!"Cube".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		// read content of stream
		PdVector size  = new PdVector(2,2,2);

		Hashtable hash = new Hashtable();
		String key;

		while ((key = parseWord(st)) != null) {
			if (key.equals("width")) {
				Double width = (Double)parseDouble(st);
				size.setEntry(0,width.doubleValue());
				hash.put("width",width);
			}
			else if (key.equals("height")) {
				Double height = (Double)parseDouble(st);
				size.setEntry(1,height.doubleValue());
				hash.put("height",height);
			}
			else if (key.equals("depth")) {
				Double depth = (Double)parseDouble(st);
				size.setEntry(2,depth.doubleValue());
				hash.put("depth",depth);
			}
			else {
				st.pushBack();
				parseUnknown(st);
			}
		}

		// allocate platonic cube
		PwPlatonic plato = new PwPlatonic();
		plato.setSolidType(1);
		plato.compute();
		// get original bounding box
		PgElementSet box  = (PgElementSet)plato.getGeometry();
		PdVector [] bndbox = box.getBounds();
		PdVector currSize = PdVector.subNew(bndbox[1],bndbox[0]);
		// compute transformation matrix
		PdMatrix trans = new PdMatrix(4);
		trans.setIdentity();
		for (int i=0; i<3; i++) {
			trans.setEntry(i,i,size.getEntry(i)/currSize.getEntry(i));
		}
		// apply transformation matrix to box
		box.setModelMatrix(trans);
		box.applyModelingMatrix();
		box.setModelMatrix(null);

		// convert geometry to Jvx
		PgJvxSrc geom = (PgJvxSrc)box.getJvx();
		if (name != null) {
			geom.setName(name);
		}
		if (m_bVRML_1_MODE) {
			if (name != null) {
				// name spcified directly from parent VRML spec
				// search for attached name is obsolete
				m_currentName=null;
			}
			assignVRML1Globals(geom); // adds color specifiers
		}
		geom.setType(33);
		geom.showEdges(false);

		// add to geometry hashtable
		m_geometries.put(geom.getName(), geom);
		hash.put("geometry", geom);
		return hash;
	}



	/**
	 * Parses the data of a cone
	 * tag of a VRML file.
	 * @param st The parser for a VRML file.
	 */
	private Hashtable parseCone(String name, StreamTokenizer st) throws IOException {
		st.nextToken(); // skip over "Cone" keyword
		if (!"Cone".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		// read content of stream
		double bottomRadius = 1;
		// Defaults are radius 1 and height 2; side and bottom can each be switched off.
		double height       = 2;
		boolean bSide			  = true;
		boolean bBottom	    = true;

		Hashtable hash = new Hashtable();
		String key;

		while ((key = parseWord(st)) != null) {
			if (key.equals("bottomRadius")) {
				Double br = (Double)parseDouble(st);
				bottomRadius = br.doubleValue();
				hash.put("bottomRadius",br);
			}
			else if (key.equals("height")) {
				Double ht = (Double)parseDouble(st);
				height = ht.doubleValue();
				hash.put("height",ht);
			}
			else if (key.equals("side")) {
				Boolean sd = (Boolean)parseBoolean(st);
				bSide = sd.booleanValue();
				hash.put("side",sd);
			}
			else if (key.equals("bottom")) {
				Boolean bt = (Boolean)parseBoolean(st);
				bBottom = bt.booleanValue();
				hash.put("bottom",bt);
			}
			else {
				st.pushBack();
				parseUnknown(st);
			}
		}


		// check values
		if (!bSide && !bBottom) {
			// The returned table then has no geometry entry, which parseShape treats as a failed
			// geometry and throws.
			PsDebug.warning("cone has no visible faces, no cone allocated.");
			return hash;
		}
		// allocate cone
		PgElementSet cone=null,coneSide=null,coneBottom=null;
		if (bSide) {
			coneSide = new PgElementSet(3);
			// The side comes from computeCone; the bottom disk is flipped and moved to z =
			// -height/2 so it sits at the base of the cone.
			coneSide.computeCone(17,2,bottomRadius,height);
		}
		if (bBottom) {
			coneBottom = new PgElementSet(3);
			coneBottom.computeDisk(2,17,bottomRadius);
			coneBottom.flipOrientation();
			PdMatrix trl = new PdMatrix(4);
			trl.setIdentity();
			trl.setEntry(2,3,-height/2);
			coneBottom.setModelMatrix(trl);
			coneBottom.applyModelingMatrix();
			coneBottom.setModelMatrix(null);
		}
		// merge
		if (bSide && bBottom) {
			coneSide.merge(coneBottom);
			coneSide.close();
			cone=coneSide;
		}
		else if (bSide) {
			cone=coneSide;
		}
		else if (bBottom) {
			cone=coneBottom;
		}
		// unfortunately cone is oriented differently
		PdMatrix rot = PuReflect.rotateLine(new PdVector(0,0,0), new PdVector(1,0,0), -Math.PI/2.);
		// A quarter turn about the x axis through the origin turns the shape out of the z-aligned
		// frame in which the base was placed.
		cone.setModelMatrix(rot);
		cone.applyModelingMatrix();
		cone.setModelMatrix(null);

		// convert geometry to Jvx
		PgJvxSrc geom = (PgJvxSrc)cone.getJvx();
		if (name != null) {
			geom.setName(name);
		}
		if (m_bVRML_1_MODE) {
			if (name != null) {
				// name spcified directly from parent VRML spec
				// search for attached name is obsolete
				m_currentName=null;
			}
			assignVRML1Globals(geom); // adds color specifiers
		}
		geom.setType(33);
		geom.showEdges(false);

		// add to geometry hashtable
		m_geometries.put(geom.getName(), geom);
		hash.put("geometry", geom);
		return hash;
	}


	/**
	 * Parses the data of a cylinder
	 * tag of a VRML file.
	 * @param st The parser for a VRML file.
	 */
	private Hashtable parseCylinder(String name, StreamTokenizer st) throws IOException {
		st.nextToken(); // skip over "Cylinder" keyword
		if (!"Cylinder".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		// read content of stream
		double radius = 1;
		double height = 2;
		boolean bSide    = true;
		boolean bBottom  = true;
		// Like parseCone, with an extra top disk at z = +height/2 that keeps its orientation while
		// the bottom disk is flipped.
		boolean bTop     = true;

		Hashtable hash = new Hashtable();
		String key;

		while ((key = parseWord(st)) != null) {
			if (key.equals("radius")) {
				Double br = (Double)parseDouble(st);
				radius = br.doubleValue();
				hash.put("radius",br);
			}
			else if (key.equals("height")) {
				Double ht = (Double)parseDouble(st);
				height = ht.doubleValue();
				hash.put("height",ht);
			}
			else if (key.equals("side")) {
				Boolean sd = (Boolean)parseBoolean(st);
				bSide = sd.booleanValue();
				hash.put("side",sd);
			}
			else if (key.equals("bottom")) {
				Boolean bt = (Boolean)parseBoolean(st);
				bBottom = bt.booleanValue();
				hash.put("bottom",bt);
			}
			else if (key.equals("top")) {
				Boolean tp = (Boolean)parseBoolean(st);
				bTop = tp.booleanValue();
				hash.put("top",tp);
			}
			else {
				st.pushBack();
				parseUnknown(st);
			}
		}


		// check values
		if (!bSide && !bBottom && !bTop) {
			PsDebug.warning("cylinder has no visible faces, no cylinder allocated.");
			return hash;
		}
		// allocate cylinder
		PgElementSet cyl=null,cylSide=null,cylBottom=null,cylTop=null;
		if (bSide) {
			cylSide = new PgElementSet(3);
			cylSide.computeCylinder(17,2,radius,height);
		}
		if (bBottom) {
			cylBottom = new PgElementSet(3);
			cylBottom.computeDisk(2,17,radius);
			cylBottom.flipOrientation();
			PdMatrix trl = new PdMatrix(4);
			trl.setIdentity();
			trl.setEntry(2,3,-height/2);
			cylBottom.setModelMatrix(trl);
			cylBottom.applyModelingMatrix();
			cylBottom.setModelMatrix(null);
		}
		if (bTop) {
			cylTop = new PgElementSet(3);
			cylTop.computeDisk(2,17,radius);
			PdMatrix trl = new PdMatrix(4);
			trl.setIdentity();
			trl.setEntry(2,3,height/2);
			cylTop.setModelMatrix(trl);
			cylTop.applyModelingMatrix();
			cylTop.setModelMatrix(null);
		}
		// merge
		if (bSide) {
			// Parts are merged into whichever exists first, side, else bottom, else top; close is
			// called on the result in every case.
			cyl=cylSide;
			if (bBottom) {
				cyl.merge(cylBottom);
			}
			if (bTop) {
				cyl.merge(cylTop);
			}
		}
		else if (bBottom) {
			cyl = cylBottom;
			if (bTop) {
				cyl.merge(cylTop);
			}
		}
		else {
			cyl = cylTop;
		}
		cyl.close();
		// unfortunately cylinder is oriented differently
		PdMatrix rot = PuReflect.rotateLine(new PdVector(0,0,0), new PdVector(1,0,0), -Math.PI/2.);
		// Same quarter turn about the x axis as for the cone.
		cyl.setModelMatrix(rot);
		cyl.applyModelingMatrix();
		cyl.setModelMatrix(null);

		// convert geometry to Jvx
		PgJvxSrc geom = (PgJvxSrc)cyl.getJvx();
		if (name != null) {
			geom.setName(name);
		}
		if (m_bVRML_1_MODE) {
			if (name != null) {
				// name spcified directly from parent VRML spec
				// search for attached name is obsolete
				m_currentName=null;
			}
			assignVRML1Globals(geom); // adds color specifiers
		}
		geom.setType(33);
		geom.showEdges(false);

		// add to geometry hashtable
		m_geometries.put(geom.getName(), geom);
		hash.put("geometry", geom);
		return hash;
	}



	/**
	 * Parses the data of a sphere
	 * tag of a VRML file.
	 * @param st The parser for a VRML file.
	 */
	private Hashtable parseSphere(String name, StreamTokenizer st) throws IOException {
		st.nextToken(); // skip over "Sphere" keyword
		if (!"Sphere".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		// read content of stream
		double radius  = 1;

		Hashtable hash = new Hashtable();
		String key;

		while ((key = parseWord(st)) != null) {
			if (key.equals("radius")) {
				Double rad = (Double)parseDouble(st);
				radius = rad.doubleValue();
				hash.put("radius",rad);
			}
			else {
				st.pushBack();
				parseUnknown(st);
			}
		}


		// allocate sphere
		PgElementSet sphere = new PgElementSet(3);
		// Only radius affects the mesh; other Sphere fields go to parseUnknown.
		sphere.computeSphere(17,9,radius);

		// convert geometry to Jvx
		PgJvxSrc geom = (PgJvxSrc)sphere.getJvx();
		if (name != null) {
			geom.setName(name);
		}
		if (m_bVRML_1_MODE) {
			if (name != null) {
				// name spcified directly from parent VRML spec
				// search for attached name is obsolete
				m_currentName=null;
			}
			assignVRML1Globals(geom); // adds color specifiers
		}
		geom.setType(33);
		geom.showEdges(false);

		// add to geometry hashtable
		m_geometries.put(geom.getName(), geom);
		hash.put("geometry", geom);
		return hash;
	}


	/** parse data of shape hints in VRML 1.0 spec.
	 */
	private Hashtable parseShapeHints(StreamTokenizer st) throws IOException {
		Hashtable hash = new Hashtable();

		st.nextToken(); // skip ShapeHints
		if (!"ShapeHints".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		// Defaults that stay when a field is missing or its word is not recognised.
		int		vertexOrdering = UNKNOWN_ORDERING;
		int		shapeType      = UNKNOWN_SHAPE_TYPE;
		int		faceType			 = CONVEX;
		double	creaseAngle    = 0.5;


		String key;
		while ((key = parseWord(st)) != null) {
			if (key.equals("vertexOrdering")) {
				String vertOrd = parseWord(st);
				if ("CLOCKWISE".equals(vertOrd)) {
					vertexOrdering = CLOCKWISE;
				}
				else if ("COUNTERCLOCKWISE".equals(vertOrd)) {
					vertexOrdering = COUNTERCLOCKWISE;
				}
				hash.put("vertexOrdering", new Integer(vertexOrdering));
			}
			else if (key.equals("shapeType")) {
				String stp = parseWord(st);
				if ("SOLID".equals(stp)) {
					shapeType = SOLID;
				}
				hash.put("shapeType", new Integer(shapeType));
			}
			else if (key.equals("faceType")) {
				String ftp = parseWord(st);
				if ("CONVEX".equals(ftp)) {
					faceType = CONVEX;
				}
				hash.put("faceType", new Integer(faceType));
			}
			else if (key.equals("creaseAngle")) {
				Double crAng = parseDouble(st);
				creaseAngle = crAng.doubleValue();
				// Only the crease angle affects later geometry, through m_creaseAngle; the other
				// hints are only returned in the table.
				m_creaseAngle = creaseAngle;
				hash.put("creaseAngle", crAng);
			}
		}

		return hash;

	}


	/** parse camera information
	 */
	private Hashtable parseOrthographicCamera(String name, StreamTokenizer st) throws IOException {
		st.nextToken(); // skip OrthographicCamera
		if (!"OrthographicCamera".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		// Cameras, lights, background and titles go into the display option inherited from
		// PgAbstractLoader, which is created on first use.
		if (m_displayOption == null) {
			m_displayOption = new PvDisplayOption();
		}

		// Position (0,0,1) and no rotation until the fields say otherwise.
		PdVector	 position = new PdVector(0,0,1);
		PdMatrix rotation  = new PdMatrix(4);
		rotation.setIdentity();

		Hashtable hash = new Hashtable();
		String key;

		while ((key = parseWord(st)) != null) {
			if (key.equals("position")) {
				position = parsePdVector(st,3);
				hash.put("position", position);
			}
			else if (key.equals("orientation")) {
				// orientation is an axis followed by an angle; the rotation entry is stored only
				// when makeRotation succeeds.
				PdVector axis  = parsePdVector(st,3);
				double angle   = ((Double)parseDouble(st)).doubleValue();
				if (PuReflect.makeRotation(rotation, axis, angle)) {
					hash.put("rotation", rotation);
				}
			}
			else if (key.equals("focalDistance")) {
				Double fd = parseDouble(st);
				hash.put("focalDistance", fd);
			}
			else if (key.equals("height")) {
				Double ht = parseDouble(st);
				hash.put("height", ht);
			}
		}


		// compute interest
		PdVector upDir     = new PdVector(0,1,0);
		// The view direction (0,0,-1) and up direction (0,1,0) are rotated by the orientation, and
		// the interest point lies one unit ahead of the position along the view direction.
		PdVector viewDir   = new PdVector(0,0,-1);
		upDir.leftMultMatrix (rotation);
		viewDir.leftMultMatrix (rotation);
		PdVector interest  = PdVector.addNew(position, viewDir);
		PdVector defaultUp = new PdVector(0,0,1);

		// roll is the angle in degrees from the part of (0,0,1) orthogonal to the view direction
		// to the rotated up direction, signed about the view direction.
		PdVector zUp       = defaultUp.orthogonalPart(null, viewDir);
		double   roll      = 180. * PdVector.angleWithOrientation(upDir,zUp,viewDir) / Math.PI;

		// store camera data
		int numCameras = m_displayOption.getNumCameras();
		// The new camera gets index numCameras, the count before this call.
		m_displayOption.setNumCameras(numCameras + 1);
		if (name != null) {
			m_displayOption.setCameraName(numCameras,name);
		}
		// Projection code 1 and field of view 0 are what set this camera apart from the
		// perspective ones, which use 0 and 0.5.
		m_displayOption.setCameraProjection(numCameras, 1);			
		m_displayOption.setCameraInterest(numCameras,interest);
		m_displayOption.setCameraPosition(numCameras,position);
		m_displayOption.setCameraFieldOfView(numCameras,0);
		m_displayOption.setCameraRoll(numCameras,roll);

		return hash;
	}


	/** Parse data of PerspectiveCamera data.
	 */
	private Hashtable parsePerspectiveCamera(String name, StreamTokenizer st) throws IOException {
		st.nextToken(); // skip PerspectiveCamera
		if (!"PerspectiveCamera".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		if (m_displayOption == null) {
			m_displayOption = new PvDisplayOption();
		}

		PdVector	  position = new PdVector(0,0,1);
		// Same computation as parseOrthographicCamera, here with a 3 by 3 rotation matrix.
		PdMatrix rotation = new PdMatrix(3);
		rotation.setIdentity();
		Hashtable hash = new Hashtable();
		String key;

		while ((key = parseWord(st)) != null) {
			if (key.equals("position")) {
				position = parsePdVector(st,3);
				hash.put("position", position);
			}
			else if (key.equals("orientation")) {
				PdVector axis  = parsePdVector(st,3);
				double angle   = ((Double)parseDouble(st)).doubleValue();
				if (PuReflect.makeRotation(rotation, axis, angle)) {
					hash.put("rotation", rotation);
				}
			}
			else if (key.equals("focalDistance")) {
				Double fd = parseDouble(st);
				hash.put("focalDistance", fd);
			}
			else if (key.equals("height")) {
				Double ht = parseDouble(st);
				hash.put("height", ht);
			}
		}


		// compute interest
		PdVector upDir     = new PdVector(0,1,0);
		PdVector viewDir   = new PdVector(0,0,-1);
		upDir.leftMultMatrix (rotation);
		viewDir.leftMultMatrix (rotation);
		PdVector interest  = PdVector.addNew(position, viewDir);
		PdVector defaultUp = new PdVector(0,0,1);

		PdVector zUp = defaultUp.orthogonalPart(null, viewDir);
		double   roll        = 180. * PdVector.angleWithOrientation(upDir,zUp,viewDir) / Math.PI;

		// store camera data
		int numCameras = m_displayOption.getNumCameras();
		m_displayOption.setNumCameras(numCameras + 1);
		if (name != null) {
			m_displayOption.setCameraName(numCameras,name);
		}
		m_displayOption.setCameraProjection(numCameras, 0);			
		m_displayOption.setCameraInterest(numCameras,interest);
		m_displayOption.setCameraPosition(numCameras,position);
		m_displayOption.setCameraFieldOfView(numCameras,0.5);
		m_displayOption.setCameraRoll(numCameras,roll);

		return hash;
	}

	/** Parse data of a directional light from a VRML file.
	 */
	private Hashtable parseDirectionalLight(String name, StreamTokenizer st) throws IOException {
		st.nextToken(); // skip DirectionalLight
		if (!"DirectionalLight".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		if (m_displayOption == null) {
			m_displayOption = new PvDisplayOption();
		}
		// initialize new light
		int numLights = m_displayOption.getNumLights();
		// The new light gets index numLights and starts as type 1, intensity 1, white, interest at
		// the origin, position (0,0,1) and switched on; the fields then override these.
		m_displayOption.setNumLights(numLights + 1);
		if (name != null) {
			m_displayOption.setLightName(numLights, name);
		}
		m_displayOption.setLightType(numLights, 1);
		m_displayOption.setLightIntensity(numLights, 1);
		m_displayOption.setLightColor(numLights, Color.white);
		m_displayOption.setLightInterest(numLights, new PdVector(0,0,0));
		m_displayOption.setLightPosition(numLights, new PdVector(0,0,1));
		m_displayOption.setLightSwitchedOn(numLights, true);

		Hashtable hash = new Hashtable();
		String key;

		while ((key = parseWord(st)) != null) {
			if (key.equals("ambientIntensity")) {
				// not supported
			}
			else if (key.equals("color")) {
				Color lightColor = parseColor(st);
				m_displayOption.setLightColor(numLights, lightColor);
				hash.put("color", lightColor);
			}
			else if (key.equals("direction")) {
				PdVector lightDirection = parsePdVector(st,3);
				// orientation of light is defined as vector
				// from light position to interest
				// compute opposite
				if (!lightDirection.normalize()) {
					PsDebug.warning("normalization of light direction failed.");
					continue;
				}
				// The light's position is set opposite to the normalized direction, with the
				// interest at the origin: direction 0 0 -2 normalizes to (0,0,-1) and puts the
				// light at (0,0,1). The vector is negated back before it goes into the table.
				lightDirection.multScalar(-1); // compute opposite
				// set as light position
				// (only direction relevant)
				m_displayOption.setLightPosition(numLights, lightDirection);
				lightDirection.multScalar(-1); // restore original
				hash.put("direction", lightDirection);
			}
			else if (key.equals("intensity")) {
				Double intensity = parseDouble(st);
				m_displayOption.setLightIntensity(numLights, intensity.doubleValue());
				hash.put("intensity", intensity);
			}
			else if (key.equals("on")) {
				Boolean on = parseBoolean(st);
				m_displayOption.setLightSwitchedOn(numLights, on.booleanValue());
				hash.put("on", on);
			}
		}

		// A light left switched on turns on lighting model 1 for the whole display.
		if (m_displayOption.isLightSwitchedOn(numLights)) {
			m_displayOption.setLightingModel(1); // activate lighting
		}
		return hash;
	}



	/** Parse data of point light in VRML file.
	 */
	private Hashtable parsePointLight(String name, StreamTokenizer st) throws IOException {
		st.nextToken(); // skip PointLight
		if (!"PointLight".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		if (m_displayOption == null) {
			m_displayOption = new PvDisplayOption();
		}
		// initialize new light
		int numLights = m_displayOption.getNumLights();
		m_displayOption.setNumLights(numLights + 1);
		if (name != null) {
			m_displayOption.setLightName(numLights, name);
		}
		// Point lights use type 2, start at the origin, and radius sets the falloff, 100 until
		// given.
		m_displayOption.setLightType(numLights, 2);
		m_displayOption.setLightIntensity(numLights, 1);
		m_displayOption.setLightColor(numLights, Color.white);
		m_displayOption.setLightInterest(numLights, new PdVector(0,0,0));
		m_displayOption.setLightPosition(numLights, new PdVector(0,0,0));
		m_displayOption.setLightSwitchedOn(numLights, true);
		m_displayOption.setLightFalloff(numLights, 100);

		Hashtable hash = new Hashtable();
		String key;

		while ((key = parseWord(st)) != null) {
			if (key.equals("ambientIntensity")) {
				// not supported
			}
			else if (key.equals("color")) {
				Color lightColor = parseColor(st);
				m_displayOption.setLightColor(numLights, lightColor);
				hash.put("color", lightColor);
			}
			else if (key.equals("intensity")) {
				Double intensity = parseDouble(st);
				m_displayOption.setLightIntensity(numLights, intensity.doubleValue());
				hash.put("intensity", intensity);
			}
			else if (key.equals("location")) {
				PdVector lightLocation = parsePdVector(st,3);
				m_displayOption.setLightPosition(numLights,lightLocation);
				hash.put("location", lightLocation);
			}
			else if (key.equals("on")) {
				Boolean on = parseBoolean(st);
				m_displayOption.setLightSwitchedOn(numLights, on.booleanValue());
				hash.put("on", on);
			}
			else if (key.equals("radius")) {
				Double radius = parseDouble(st);
				m_displayOption.setLightFalloff(numLights, radius.doubleValue());
				hash.put("radius", radius);
			}
		}

		if (m_displayOption.isLightSwitchedOn(numLights)) {
			m_displayOption.setLightingModel(1); // activate lighting
		}
		return hash;
	}


	/** Parse data of spot light in VRML file.
	 */
	private Hashtable parseSpotLight(String name, StreamTokenizer st) throws IOException {
		st.nextToken(); // skip SpotLight
		if (!"SpotLight".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		if (m_displayOption == null) {
			m_displayOption = new PvDisplayOption();
		}
		// initialize new light
		int numLights = m_displayOption.getNumLights();
		m_displayOption.setNumLights(numLights + 1);
		if (name != null) {
			m_displayOption.setLightName(numLights, name);
		}
		// Spot lights use type 3 and start at the origin aiming at (0,0,-1), with angle PI/2 and
		// corona 0 until cutOffAngle and beamWidth override them.
		m_displayOption.setLightType(numLights, 3);
		m_displayOption.setLightIntensity(numLights, 1);
		m_displayOption.setLightColor(numLights, Color.white);
		m_displayOption.setLightAngle(numLights, Math.PI/2);
		m_displayOption.setLightCorona(numLights, 0);
		m_displayOption.setLightInterest(numLights, new PdVector(0,0,-1));
		m_displayOption.setLightPosition(numLights, new PdVector(0,0,0));
		m_displayOption.setLightSwitchedOn(numLights, true);
		m_displayOption.setLightFalloff(numLights, 100);

		Hashtable hash = new Hashtable();
		String key;

		while ((key = parseWord(st)) != null) {
			if (key.equals("ambientIntensity")) {
				// not supported
			}
			else if (key.equals("color")) {
				Color lightColor = parseColor(st);
				m_displayOption.setLightColor(numLights, lightColor);
				hash.put("color", lightColor);
			}
			else if (key.equals("intensity")) {
				Double intensity = parseDouble(st);
				m_displayOption.setLightIntensity(numLights, intensity.doubleValue());
				hash.put("intensity", intensity);
			}
			else if (key.equals("beamWidth")) {
				Double beamWidth = parseDouble(st);
				m_displayOption.setLightCorona(numLights, beamWidth.doubleValue());
				hash.put("beamWidth", beamWidth);
			}
			else if (key.equals("cutOffAngle")) {
				Double cutOffAngle = parseDouble(st);
				m_displayOption.setLightAngle(numLights, cutOffAngle.doubleValue());
				hash.put("cutOffAngle", cutOffAngle);
			}
			else if (key.equals("direction")) {
				PdVector lightDirection = parsePdVector(st,3);
				if (!lightDirection.normalize()) {
					PsDebug.warning("normalization of light direction failed.");
					continue;
				}
				// The direction is kept as interest minus position, so the interest becomes the
				// position plus the normalized direction.
				PdVector lightInterest = PdVector.addNew(m_displayOption.getLightPosition(numLights), lightDirection);
				m_displayOption.setLightInterest(numLights,lightInterest);
				hash.put("direction", lightDirection);
			}
			else if (key.equals("location")) {
				// The current direction is taken before the light moves, so location and direction
				// may come in either order. Example: direction 0 0 -1 followed by location 1 2 3
				// gives interest (1,2,2).
				PdVector currDirection = PdVector.subNew(
					m_displayOption.getLightInterest(numLights),
					m_displayOption.getLightPosition(numLights));
				PdVector lightLocation = parsePdVector(st,3);
				m_displayOption.setLightPosition(numLights,lightLocation);
				m_displayOption.setLightInterest(numLights,PdVector.addNew(lightLocation,currDirection));
				hash.put("location", lightLocation);
			}
			else if (key.equals("on")) {
				Boolean on = parseBoolean(st);
				m_displayOption.setLightSwitchedOn(numLights, on.booleanValue());
				hash.put("on", on);
			}
			else if (key.equals("radius")) {
				Double radius = parseDouble(st);
				m_displayOption.setLightFalloff(numLights, radius.doubleValue());
				hash.put("radius", radius);
			}
		}

		if (m_displayOption.isLightSwitchedOn(numLights)) {
			m_displayOption.setLightingModel(1); // activate lighting
		}
		return hash;
	}

	/** Parse Background data.
	 */
	private Hashtable parseBackground(StreamTokenizer st) throws IOException {
		st.nextToken(); // skip Background
		if (!"Background".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		Hashtable hash = new Hashtable();
		// Only the first sky color is used, black when none is given; the background color is set
		// even when the node has no skyColor field.
		Color skyColor=Color.black;
		String key;

		while ((key = parseWord(st)) != null) {
			if (key.equals("skyColor")) {
				Color [] skyColorArr = parseMFColor(st);
				if (skyColorArr != null && skyColorArr.length>0) {
					skyColor = skyColorArr[0];
				}
				hash.put("skyColor",skyColorArr);
			}
			else {
				st.pushBack();
				parseUnknown(st);
			}
		}

		if (m_displayOption == null) {
			m_displayOption = new PvDisplayOption();
		}
		m_displayOption.setBackgroundColor(skyColor);

		return hash;
	}


	/** Assign global colors, color indices and name to geometry.
	 */
	private void assignVRML1Globals(PgElementSet geom) {
		// Used for the elevation grid, which is built as a PgElementSet; unlike the PgJvxSrc
		// variant it does not apply shininess.
		if (m_currentName != null) {
			geom.setName(m_currentName);
			m_currentName = null;  // use only once
		}
		if (m_colorDiffuse != null) {
			geom.setGlobalElementColor(m_colorDiffuse);
		}
		if (m_colorSpecular != null) {
			geom.setSpecularColor(m_colorSpecular);
		}
		if (m_transparency != null) {
			geom.setTransparency(m_transparency.doubleValue());
			// Transparency is switched on only when the value is positive.
			if ( m_transparency.doubleValue() > 0) {
				geom.showTransparency(true);
			}
		}
	}

	/** Assign global colors, color indices and name to geometry.
	 */
	private void assignVRML1Globals(PgJvxSrc geom) {
		// Applies the current VRML 1.0 material and any pending Info name; callers clear
		// m_currentName first when the node has a DEF name.
		if (m_currentName != null) {
			geom.setName(m_currentName);
			m_currentName = null;  // use only once
		}
		if (m_colorDiffuse != null) {
			geom.setGlobalElementColor(m_colorDiffuse);
		}
		if (m_colorSpecular != null) {
			geom.setSpecularColor(m_colorSpecular);
		}
		if (m_shininess != null) {
			geom.setShininess(m_shininess.doubleValue());
		}
		if (m_transparency != null) {
			geom.setTransparency(m_transparency.doubleValue());
			if ( m_transparency.doubleValue() > 0) {
				geom.showTransparency(true);
			}
		}
	}

	/** Parse material data and store colors as current material.
	 */
	private Hashtable parseMaterial(StreamTokenizer st) throws IOException {
		// Each value goes both into the table, which parseShape reads in VRML 2.0, and into the
		// fields read in VRML 1.0. Fields not given keep the value of the last Material or of the
		// last Separator reset.
		Hashtable hash = new Hashtable();
		st.nextToken(); // skip "Material"
		if (!"Material".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		String key;
		while ((key = parseWord(st)) != null) {
			if (key.equals("ambientIntensity")) {
				hash.put("ambientIntensity", (Double)parseDouble(st));
			}
			else if (key.equals("diffuseColor")) { 
				m_colorDiffuse = (Color)parseColor(st);
				hash.put("diffuseColor",m_colorDiffuse);
			}
			else if (key.equals("emissiveColor")) {
				m_colorEmissive = (Color)parseColor(st);				
				hash.put("emissiveColor",m_colorEmissive);
			}
			else if (key.equals("shininess")) {
				m_shininess = (Double)parseDouble(st);
				hash.put("shininess", m_shininess);
			}
			else if (key.equals("specularColor")) {
				m_colorSpecular = (Color)parseColor(st);
				hash.put("specularColor",m_colorSpecular);
			}
			else if (key.equals("transparency")) {
				m_transparency = (Double)parseDouble(st);
				hash.put("transparency",m_transparency);
			}
		}
		return hash;
	}


	/*
	 * Parse the  Appearance tag of a VRML file.
	 */
	private Hashtable parseAppearance(StreamTokenizer st) throws IOException {
		st.nextToken();	// skip over "Appearance"
		if (!"Appearance".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // mandatory skip over "{"

		Hashtable hash = new Hashtable();
		String key;
		// Only material, texture and textureTransform are allowed; any other word throws and ends
		// the whole parse.
		while ((key = parseWord(st)) != null) {
			if (key.equals("material")) {
				Hashtable material = (Hashtable)parseSFNode(st);
				if (material == null) {
					throw new IOException();
				}
				hash.put("material",material);
			}
			else if (key.equals("texture")) {
				// texture holds the first url of an ImageTexture; movie and pixel textures give
				// null and so throw here.
				String texImage = parseTexImage(st);
				if (texImage == null) {
					throw new IOException("parsing texture image failed");
				}
				hash.put("texture",texImage);
			}
			else if (key.equals("textureTransform")) {
				// not supported
				parseUnknown(st);
			}
			else {
				throw new IOException(st.toString());
			}
		}
		return hash;
	}

	/* Parse texture image.
	 */
	private static String parseTexImage(StreamTokenizer st) throws IOException {
		// The texture node is read directly, not through parseSFNode, so a DEF or USE in front of
		// it is not accepted and throws below.
		st.nextToken(); // skip over ImageTexture
		if ("ImageTexture".equals(st.sval)) {
			st.nextToken(); // skip over "{"
			String [] imgArr=null;
			String key;
			while ((key = parseWord(st)) != null) {
				if (key.equals("url")) {
					imgArr = parseMFString(st);
				}
				else if (key.equals("repeatS")) {
					parseBoolean(st);
				}
				else if (key.equals("repeatT")) {
					parseBoolean(st);
				}
			}
			// Only the first url is returned.
			if (imgArr != null) {
				return imgArr[0]; // return 1st image only
			}
			else {
				return null;
			}
		}
		else if ("MovieTexture".equals(st.sval)) {
			// not supported
			PsDebug.warning("movie texture not supported yet.");
			return null;
		}
		else if ("PixelTexture".equals(st.sval)) {
			// not supported
			PsDebug.warning("pixel texture not supported yet.");
			return null;
		}
		else {
			throw new IOException("failed parsing texture image");
		}
	}	


	/** Parses the data of a VRML Shape tag and
	 * assigns appearance to the contained geometry.
	 * @param st The parser for a VRML file.

	 * @return The Hashtable containing the appearance and geometry data.
	 */
	private Hashtable parseShape(StreamTokenizer st, Vector geomVec) throws IOException {
		st.nextToken(); // skip Shape
		if (!"Shape".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		Hashtable app  = null; // appearance
		Hashtable geom = null; // geometry hashtable
		Hashtable hash = new Hashtable();
		String key;
		// appearance and geometry may come in either order because the appearance is applied after
		// the loop; any other field throws.
		while ((key = parseWord(st)) != null) {
			if (key.equals("appearance")) {
				app = (Hashtable)parseSFNode(st);
				if (app == null) {
					throw new IOException("failed parsing appearance");
				}
				hash.put("appearance",app);
			}
			else if (key.equals("geometry")) {
				geom = (Hashtable)parseSFNode(st);
				if (geom == null) {
					// A geometry node that yields null, such as an unknown or rejected node,
					// leaves the shape without geometry instead of failing.
					continue;
				}
				hash.put("geometry", geom);
			}
			else {
				throw new IOException(st.toString());
			}
		}

		// assign appearance to geometry
		if (geom != null) {
			// This is the object already registered in m_geometries, so the appearance set here
			// shows in the result; adding it to geomVec lets enclosing Transforms set its model
			// matrix.
			PgJvxSrc geomJvx = (PgJvxSrc)geom.get("geometry"); // copy result
			if (geomJvx == null) {
				throw new IOException("failed parsing geometry");
			}
			if (geomVec != null) {
				geomVec.addElement(geomJvx);
			}
			if (app != null) {
				Hashtable mat = (Hashtable)app.get("material");
				if (mat != null) {
					Color diffuseColor  = (Color)mat.get("diffuseColor");
					Color emissiveColor = (Color)mat.get("emissiveColor");
					Double shininess    = (Double)mat.get("shininess");
					Color specularColor =  (Color)mat.get("specularColor");
					Double transparency = (Double)mat.get("transparency");
					// The type code set by the geometry parser picks the color: emissive for codes
					// 30 and 32, diffuse and specular for 33; shininess and transparency apply to
					// every type.
					if (geomJvx.getType() == 30) {
						if (emissiveColor != null) {
							geomJvx.setGlobalVertexColor(emissiveColor);
						}
					}
					else if (geomJvx.getType() == 32) {
						if (emissiveColor != null) {
							geomJvx.setGlobalPolygonColor(emissiveColor);
						}
					}
					else if (geomJvx.getType() == 33) {
						if (diffuseColor != null) {
							geomJvx.setGlobalElementColor(diffuseColor);
						}
						if (specularColor != null) {
							geomJvx.setSpecularColor(specularColor);
						}
					}
					if (shininess != null) {
						geomJvx.setShininess(shininess.doubleValue());
					}
					if (transparency != null) {
						geomJvx.setTransparency(transparency.doubleValue());
						if (transparency.doubleValue()>0) {
							geomJvx.showTransparency(true);
						}
					}
				}
				// check for texture
				String texture = (String)app.get("texture");
				// texture is the image name returned by parseTexImage.
				if (texture != null) {
					geomJvx.setTextureImageName(texture);
				}
				// check for textureTransform
				Hashtable textureTransform = (Hashtable)app.get("textureTransform");
				if (textureTransform != null) {
					PsDebug.warning("textureTransform not supported yet.");
				}
			}
		}
		return hash;
	}

	/** Parse switch data.
	 */
	private Hashtable parseSwitch(StreamTokenizer st, Vector geomVec) throws IOException {
		Hashtable hash = new Hashtable();

		st.nextToken(); // skip Switch
		if (!"Switch".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		String key;
		while ((key = parseWord(st)) != null) {
			if (key.equals("choice")) {
				// All choices pass through parseMFNode with geomVec, so every choice, not only the
				// selected one, reaches enclosing Transforms and the result.
				hash.put("choice", parseMFNode(st, geomVec));
			}
			else if (key.equals("whichChoice")) {
				hash.put("whichChoice", (Integer)parseInteger(st));
			}
			else if (key.equals("whichChild")) {
				// parse integer but don't use it
				hash.put("whichChild", (Integer)parseInteger(st));
			}
			else {
				// take first choice only
				// no dependence allowed
				st.pushBack();
				// Nodes written directly in the body are parsed without geomVec and stored under
				// choice_0, each replacing the previous one.
				Hashtable node = parseSFNode(st);
				if (node != null) {
					hash.put("choice_"+(0), node);
				}
			}
		}
		return hash;
	}


	/** Parse MFNode data.
	 */
	private Hashtable parseMFNode(StreamTokenizer st, Vector geomVec) throws IOException {
		Hashtable hash = new Hashtable();
		// Accepts either one bare node or a bracketed list. Nested brackets are counted, so a bare
		// node ends the loop at once and a list ends at its matching closing bracket.
		int numOpenNodes = 0;
loop:
		while(true) {
			switch (st.nextToken()) {
			case StreamTokenizer.TT_WORD:
				st.pushBack();
				Hashtable node = parseSFNode(st, geomVec);
				if (node != null) {
					// Nodes are keyed by type, so of two children of the same type only the later
					// stays in this table, while both geometries still reach geomVec.
					String keyNode = (String)node.get("vrmlType");
					hash.put(keyNode, node);
				}
				if (numOpenNodes==0) {
					break loop;
				}
				break;
			case '[':
				numOpenNodes++;
				break;
			case ']':
				numOpenNodes--;
				if (numOpenNodes==0) {
					break loop;
				}
				break;
			// A brace or quote between children aborts parsing.
			default:
				throw new IOException(st.toString());
			}
		}
		return hash;
	}

	/** Parse data of a Shared Node.
	 * A shared node is introduced with the statement
	 * <pre>
	 * DEF name nodeType {
	 *   ...
	 * }
	 * </pre>
	 * it is implemented once and than referenced
	 * from other nodes by name.
	 */
	private Hashtable parseSFNode(StreamTokenizer st) throws IOException {
		// Shorthand for nodes whose geometries are not passed to an enclosing Transform.
		return parseSFNode(st,null);
	}

	/** Parse data of a Shared Node.
	 * A shared node is introduced with the statement
	 * <pre>
	 * DEF name nodeType {
	 *   ...
	 * }
	 * </pre>
	 * it is implemented once and than referenced
	 * from other nodes by name.
	 */
	private Hashtable parseSFNode(StreamTokenizer st, Vector geomVec) throws IOException {
		// Reads one node: an optional DEF name, or a PROTO, ROUTE or USE, then the node type,
		// which picks the parser. Each parser gets the type keyword pushed back and returns its
		// field table, to which the type is added as vrmlType.
		switch (st.nextToken()) {
		case StreamTokenizer.TT_WORD:
			String key = st.sval;
			String defName = null;
			Hashtable node = null;
			// After DEF the name and then the node type are read, and the type word is pushed back
			// below like a plain node keyword.
			if (key.equals("DEF")) {
				defName = parseWord(st);
				st.nextToken();
				key = st.sval;
			}
			else if (key.equals("PROTO")) {
				// not implemented yet
				PsDebug.warning("identifier not supported, key = "+key
								+" (line = "+st.lineno()+")");
				// The PROTO name is read, then its interface and body are skipped as two bracketed
				// groups.
				defName = parseWord(st);
				parseUnknown(st);
				parseUnknown(st);
				return null;
			}
			else if (key.equals("ROUTE")) {
				// not implemented yet
				PsDebug.warning("identifier not supported, key = "+key
								+" (line = "+st.lineno()+")");
				// very simplistic implementations: just eat up
				// route specifier:
				// very simple version without multiple routes from
				// and too one node
				parseWord(st);
				parseWord(st);
				parseWord(st);
				// Three words are eaten, as in ROUTE a.b TO c.d, where the dot keeps each path one
				// word; null tells the caller there is no node.
				return null;
			}
			else if (key.equals("USE")) {
				// USE returns the very table stored for the DEF name, shared with its first use;
				// its geometry is not registered again or added to geomVec.
				String useName = parseWord(st);
				if (useName != null) {
					node = (Hashtable)m_namedItems.get(useName);
				}
				if (node == null) {
					PsDebug.warning("named node not found in hashtable, name = "+useName
								+" (line = "+st.lineno()+")");
				}
				return node;
			}
			// push back first word to match following
			// parsing tools
			st.pushBack();

			// look for special VRML 1.0 tags first
			boolean bTokenHandled = m_bVRML_1_MODE;
			// In VRML 1.0 mode its own node keywords are tried first; a keyword not among them
			// falls through to the VRML 2.0 table, so shape nodes such as IndexedFaceSet serve
			// both modes.
			if (m_bVRML_1_MODE) {
				if (key.equals("Separator")) {
					node = parseSeparator(st);
				}
				else if (key.equals("Info")) {
					node = parseInfo(defName,st);
				}
				else if (key.equals("NormalBinding")) {
					node = parseNormalBinding(st);
				}
				else if (key.equals("Coordinate3")) {
					node = parseCoordinate(st);
				}
				else if (key.equals("Cube")) {
					node = parseCube(defName, st);
				}
				else if (key.equals("ShapeHints")) {
					node = parseShapeHints(st);
				}
				else // cameras need to have name from above
				if (key.equals("OrthographicCamera")) {
					node = parseOrthographicCamera(defName, st);
				}
				else if (key.equals("PerspectiveCamera")) {
					node = parsePerspectiveCamera(defName, st);
				}
				else {
					bTokenHandled = false;
				}
			}
			// no action yet taken
			if (!bTokenHandled) {
				if (key.equals("Appearance")) {
					node = parseAppearance(st);
				}
				else if (key.equals("DirectionalLight")) {
					node = parseDirectionalLight(defName, st);
				}
				else if (key.equals("PointLight")) {
					node = parsePointLight(defName, st);
				}
				else if (key.equals("SpotLight")) {
					node = parseSpotLight(defName, st);
				}
				else if (key.equals("Background")) {
					node = parseBackground(st);
				}
				else if (key.equals("Material")) {
					node = parseMaterial(st);
				}
				else if (key.equals("Shape")) {
					node = parseShape(st, geomVec);
				}
				else if (key.equals("Switch")) {
					node = parseSwitch(st, geomVec);
				}
				else if (key.equals("Anchor")) {
					node = parseAnchor(st, geomVec);
				}
				else if (key.equals("Billboard")) {
					node = parseBillboard(st, geomVec);
				}
				else if (key.equals("Collision")) {
					node = parseCollision(st, geomVec);
				}
				else if (key.equals("Group")) {
					node = parseGroup(st, geomVec);
				}
				else if (key.equals("Transform")) {
					node = parseTransform(st, geomVec);
				}
				else if (key.equals("Color")) {
					node = parseColorSet(st);
				}
				else if (key.equals("Coordinate")) {
					node = parseCoordinate(st);
				}
				else if (key.equals("Normal")) {
					node = parseNormal(st);
				}
				else if (key.equals("TextureCoordinate")) {
					node = parseTextureCoordinate(st);
				}
				else if (key.equals("WorldInfo")) {
					node = parseWorldInfo(st);
				}
				else if (key.equals("NavigationInfo")) {
					node = parseNavigationInfo(st);
				}
				else if (key.equals("Viewpoint")) {
					node = parseViewpoint(st);
				}
				else if (key.equals("Box")) {
					node = parseBox(defName, st);
				}
				else if (key.equals("Cone")) {
					node = parseCone(defName, st);
				}
				else if (key.equals("Cylinder")) {
					node = parseCylinder(defName, st);
				}
				else if (key.equals("ElevationGrid")) {
					node = parseElevationGrid(defName, st);
				}
				else if (key.equals("IndexedFaceSet")) {
					node = parseIndexedFaceSet(defName, st);
				}
				else if (key.equals("IndexedLineSet")) {
					node = parseIndexedLineSet(defName, st);
				}
				else if (key.equals("PointSet")) {
					node = parsePointSet(defName, st);
				}
				else if (key.equals("Sphere")) {
					node = parseSphere(defName, st);
				}
				else {
					// eat up nodes we can't parse so far
					parseUnknown(st);
				}
			}
			// Unknown nodes, skipped by parseUnknown, and failed nodes both give null and are not
			// stored under their DEF name.
			if (node == null) {
				return null;
			}

			// put type directly into hashtable
			node.put("vrmlType", key);
			// check for named node and enter it into hashtable
			if (defName != null) {
				// The name is stored after the node is parsed, so a USE of it inside the node's
				// own body finds nothing or an older entry; a repeated DEF name replaces the
				// earlier table.
				m_namedItems.put(defName, node);
			}
			return node;
		default:
			// A non-word token where a node is expected aborts parsing.
			throw new IOException(st.toString());
		}
	}


	/** Parse info tag of vrml 1.0 data.
	 */
	private Hashtable parseInfo(String name, StreamTokenizer st) throws IOException {
		st.nextToken();
		if (!"Info".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // mandatory skip over "{"

		Hashtable hash= new Hashtable();
		String key;
		while ((key = parseWord(st)) != null) {
			if (key.equalsIgnoreCase("string")) {
				// Without a DEF name the string becomes the name of the next shape. Under DEF
				// BackgroundColor three numbers are read as the background color; since the quote
				// is ordinary here, the tokens skipped before and after are the quotes themselves,
				// as in string "0 0 1". DEF Title sets the display title, and any other named Info
				// has its string read and dropped.
				if (name == null) {
					m_currentName = parseString(st);
				}
				else if ("BackgroundColor".equalsIgnoreCase(name)) {
					st.nextToken(); // eat up leading bracket "["
					Color backgroundColor = parseColor(st);
					st.nextToken(); // eat up ending tag "]"
					if (m_displayOption == null) {
						m_displayOption = new PvDisplayOption();
					}
					m_displayOption.setBackgroundColor(backgroundColor);
				}
				else if ("Title".equalsIgnoreCase(name)) {
					String title = parseString(st);
					if (m_displayOption == null) {
						m_displayOption = new PvDisplayOption();
					}
					m_displayOption.setTitle(title);
				}
				else {
					parseString(st);
				}
			}
			else {
				st.pushBack();
				parseUnknown(st);
			}
		}
		return hash;
	}


	/** Parse the  NavigationInfo tag of a VRML file.
	 */
	private Hashtable parseNavigationInfo(StreamTokenizer st) throws IOException {
		st.nextToken();	// skip over "NavigationInfo"
		if (!"NavigationInfo".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // mandatory skip over "{"

		// Values used when fields are missing; only headlight has an effect beyond the returned
		// table.
		PdVector	avatarSize = new PdVector(0.25, 1.6, 0.75);
		boolean bHeadlight = true;
		String [] typeArr={"Walk"};

		String key;
		Hashtable hash = new Hashtable();
		while ((key = parseWord(st)) != null) {
			if (key.equals("avatarSize")) {
				// The calls before and after skip the brackets around avatarSize, and the vector
				// is set to three entries whatever count was given.
				st.nextToken();
				avatarSize = parsePdVector(st);
				avatarSize.setLength(3);
				hash.put("avatarSize",avatarSize);
				st.nextToken(); // key for end of avatarSize
			}
			else if (key.equals("headlight")) {
				Boolean hlt = (Boolean)parseBoolean(st);
				bHeadlight = hlt.booleanValue();
				hash.put("headlight",hlt);
			}
			else if (key.equals("speed")) {
				Double spd = (Double)parseDouble(st);
				hash.put("speed",spd);
			}
			else if (key.equals("type")) {
				typeArr = parseMFString(st);
				hash.put("type",typeArr);
			}
			else if (key.equals("visibilityLimit")) {
				Double vlt = (Double)parseDouble(st);
				hash.put("visibilityLimit",vlt);
			}
		}

		// just add headlight as default
		if (bHeadlight) {
			// headlight is true unless set otherwise, so a NavigationInfo without that field still
			// adds a light of type 5 with intensity 0.8, white and switched on.
			if (m_displayOption == null) {
				m_displayOption = new PvDisplayOption();
			}
			int numLights = m_displayOption.getNumLights();
			m_displayOption.setNumLights(numLights + 1);
			m_displayOption.setLightType(numLights, 5);
			m_displayOption.setLightIntensity(numLights,0.8);
			m_displayOption.setLightColor(numLights,Color.white);
			m_displayOption.setLightSwitchedOn(numLights,true);
		}			
		return hash;
	}


	/** Parse the  Viewpoint tag of a VRML file.
	 */
	private Hashtable parseViewpoint(StreamTokenizer st) throws IOException {
		st.nextToken();	// skip over "Viewpoint"
		if (!"Viewpoint".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // mandatory skip over "{"


		// Field of view, position (0,0,10) and an empty description, which becomes the camera
		// name, stay unless the fields override them.
		double   fieldOfView = 0.785398;
		PdMatrix rotation  	 = new PdMatrix(3);
		rotation.setIdentity();
		PdVector position 	 = new PdVector(0,0,10);
		String description = "";

		String key;
		Hashtable hash = new Hashtable();
		while ((key = parseWord(st)) != null) {
			if (key.equals("fieldOfView")) {
				Double fov = (Double)parseDouble(st);
				fieldOfView = fov.doubleValue();
				hash.put("fieldOfView",fov);
			}
			else if (key.equals("jump")) {
				Boolean jmp = (Boolean)parseBoolean(st);
				hash.put("jump",jmp);
			}
			else if (key.equals("orientation")) {
				PdVector axis  = parsePdVector(st,3);
				double angle   = ((Double)parseDouble(st)).doubleValue();
				if (PuReflect.makeRotation(rotation, axis, angle)) {
					hash.put("rotation", rotation);
				}
			}
			else if (key.equals("position")) {
				position=(PdVector)parsePdVector(st,3);
				hash.put("position", position);
			}
			else if (key.equals("description")) {
				description = parseString(st);
				hash.put( "description", description);
			}
		}

		if (m_displayOption == null) {
			m_displayOption = new PvDisplayOption();
		}


		// compute interest
		PdVector upDir = new PdVector(0,1,0);
		PdVector viewDir = new PdVector(0,0,-1);
		upDir.leftMultMatrix (rotation);
		viewDir.leftMultMatrix (rotation);
		// Interest and roll are computed as for the VRML 1.0 cameras.
		PdVector interest = PdVector.addNew(position, viewDir);
		PdVector defaultUp = new PdVector(0,0,1);

		PdVector zUp = defaultUp.orthogonalPart(null, viewDir);
		double roll= 180. * PdVector.angleWithOrientation(upDir,zUp,viewDir) / Math.PI;

		int numCam = m_displayOption.getNumCameras();
		m_displayOption.setNumCameras(numCam+1);
		// set data to new camera
		m_displayOption.setCameraPosition(numCam,position);
		m_displayOption.setCameraInterest(numCam,interest);
		m_displayOption.setCameraRoll(numCam,roll);
		m_displayOption.setCameraFieldOfView(numCam,fieldOfView);
		// Projection code 0, the same as PerspectiveCamera.
		m_displayOption.setCameraProjection(numCam, 0);
		m_displayOption.setCameraName(numCam,description);

		return hash;
	}



	////////////////////////////////////////////////////////

	/**
	 * Parses the data of a color set
	 * tag of a VRML file.
	 * @param st The parser for a VRML file.
	 */
	private Hashtable parseColorSet(StreamTokenizer st) throws IOException {
		st.nextToken();	
		if (!"Color".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		// The next token is skipped without checking, so the node must be written as Color { color
		// ... } with that single field.
		st.nextToken(); // skip over "{"
		st.nextToken(); // skip over "color"


		Color [] color = parseMFColor(st);
		if (color == null) {
			return null;
		}

		// In VRML 1.0 the colors also become the current colors for following shapes.
		if (m_bVRML_1_MODE) {
			m_color = color;
		}

		Hashtable hash = new Hashtable();
		hash.put("color", color);

		// The closing brace is eaten here because parseMFColor stops at the closing bracket of the
		// list.
		st.nextToken(); // eat up "}"
		return hash;
	}

	/**
	 * Parses the data of a coordinate
	 * tag of a VRML file.
	 * @param st The parser for a VRML file.
	 */
	private Hashtable parseCoordinate(StreamTokenizer st) throws IOException {
		st.nextToken();	
		// Accepts the VRML 2.0 and the VRML 1.0 keyword, so parseSFNode sends both here.
		if (!"Coordinate".equals(st.sval) && !"Coordinate3".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		PdVector [] point = parseVertexArray(st, 3);
		if (point == null) {
			return null;
		}

		// In VRML 1.0 the points also become the current points for following shapes.
		if (m_bVRML_1_MODE) {
			m_vertex = point;
		}
		Hashtable hash = new Hashtable();
		hash.put("point", point);

		st.nextToken(); // eat up "}"
		return hash;
	}


	/** Parse the normal data.
	 * @param  st  The parser for a VRML file.
	 * @return     Hashtable containing key "normal".
	 *             If parsing fail or wrong type is found
	 *             then the hashtable is null.
	 */
	private Hashtable parseNormal(StreamTokenizer st) throws IOException {
		st.nextToken();	
		if (!"Normal".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		// Normals are three-number vectors; a missing or empty list gives null.
		PdVector [] vector = parseVertexArray(st, 3);
		if (vector == null) {
			return null;
		}
		Hashtable hash = new Hashtable();
		hash.put("normal", vector);

		st.nextToken(); // skip over "}"
		return hash;
	}


	/** Parse the normal binding data.
	 * @param  st  The parser for a VRML file.
	 * @return     Hashtable containing key "normalBinding".
	 */
	private Hashtable parseNormalBinding(StreamTokenizer st) throws IOException {
		st.nextToken();	
		if (!"NormalBinding".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"
		// The body must be value followed by a word, anything else throws; an unrecognised binding
		// word keeps the previous m_normalBinding.
		String value = parseWord(st); // skip token "value"
		if (!"value".equals(value)) {
			throw new IOException(st.toString());
		}
		String normalBinding = parseWord(st); // word of normal binding
		if (normalBinding == null) {
			throw new IOException(st.toString());
		}
		// parse value of normal binding flag
		// depending on this flag
		if (normalBinding.equals("OVERALL")) {
			m_normalBinding = OVERALL;
		}
		else if (normalBinding.equals("DEFAULT")) {
			m_normalBinding = DEFAULT;
		}
		else if (normalBinding.equals("PER_VERTEX")) {
			m_normalBinding = PER_VERTEX;
		}
		else if (normalBinding.equals("PER_VERTEX_INDEXED")) {
			m_normalBinding = PER_VERTEX_INDEXED;
		}
		else if (normalBinding.equals("PER_FACE")) {
			m_normalBinding =PER_FACE;
		}
		else if (normalBinding.equals("PER_FACE_INDEXED")) {
			m_normalBinding = PER_FACE_INDEXED;
		}
		else if (normalBinding.equals("PER_PART")) {
			m_normalBinding = PER_PART;
		}
		else if (normalBinding.equals("PER_PART_INDEXED")) {
			m_normalBinding = PER_PART_INDEXED;
		}
		Hashtable hash = new Hashtable();
		hash.put("normalBinding", new Integer(m_normalBinding));

		st.nextToken(); // skip over "}"
		return hash;
	}


	/** Parse the texture coordinate data.
	 * @param  st  The parser for a VRML file.
	 * @return     Hashtable containing key "point".
	 *             If parsing fail or wrong type is found
	 *             then the hashtable is null.
	 */
	private Hashtable parseTextureCoordinate(StreamTokenizer st) throws IOException {
		st.nextToken();	
		if (!"TextureCoordinate".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		st.nextToken(); // skip over "{"

		// Texture points have two numbers each.
		PdVector [] point = parseVertexArray(st, 2);
		if (point == null) {
			return null;
		}
		Hashtable hash = new Hashtable();
		hash.put("point", point);

		st.nextToken(); // skip over "}"
		return hash;
	}


	/**
	 * Parses the data of a Transform node.
	 * @param st The parser for a VRML file.
	 */
	private Hashtable parseTransform(StreamTokenizer st, Vector geomVec) throws IOException {
		// Unlike other nodes, the opening brace is not skipped here but counted by the loop below.
		st.nextToken(); // skip over "Transform"
		if (!"Transform".equals(st.sval)) {
			throw new IOException(st.toString());
		}

		// components of transformation
		PdVector center           = null;
		// Matrices are built as fields arrive and combined after the closing brace, so field order
		// does not matter; bTransform records whether any transforming field was seen.
		PdVector rotation         = null;
		PdVector scale            = null;
		PdVector scaleOrientation = null;
		PdVector translation      = null;
		PdVector bboxCenter       = null;
		PdVector bboxSize         = null;
		// internal flags
		boolean bTransform        = false;

		// transformation matrices
		PdMatrix matC             = null; // center
		PdMatrix matR             = null; // rotation
		PdMatrix matS             = null; // scale
		PdMatrix matSR            = null; // scaleOrientation
		PdMatrix matT             = null; // translation

		PdMatrix matCInv             = null; // center
		PdMatrix matSRInv            = null; // scaleOrientation

		// collect geometries to be modified by common transformation
		Vector   newGeomVec       = new Vector();

		Hashtable hash = new Hashtable();

		// the opening "{" is counted inside the loop
		int numOpenNodes = 0;
loop:
		while (true) {
			// The loop sees only this node's own braces because children are consumed whole inside
			// parseMFNode; it ends when the count falls back to zero.
			switch (st.nextToken()) {
			case StreamTokenizer.TT_WORD: // parse keywords
				String key = st.sval;
				// Geometries of the children are gathered in newGeomVec so this node's matrix can
				// be applied to them.
				if (key.equals("children")) {
					hash.put("children", parseMFNode(st,newGeomVec));
				}
				else if (key.equals("center")) {
					center = parsePdVector(st,3);
					if (center != null) {
						// The table entry is the same vector, so after the negation below it holds
						// the negated center.
						hash.put("center", center);
						// matC is built from center before that vector is negated in place. As
						// a result matC translates by +center and matCInv by -center.
						matC = PuReflect.translate(center);
						center.multScalar(-1);
						matCInv = PuReflect.translate(center);
						bTransform = true;
					}
				}
				else if (key.equals("rotation")) {
					// rotation is an axis plus an angle; the angle is taken from entry 3 and the
					// vector cut to the three axis entries.
					rotation = parsePdVector(st,4);
					if (rotation != null) {
						hash.put("rotation", rotation);
						PdVector orig  = new PdVector(3);
						double   angle = rotation.getEntry(3);
						rotation.setSize(3);
						// A zero angle with a zero axis, as in rotation 0 0 0 0, gets the x axis
						// so rotateLine has a direction to turn about.
						if (java.lang.Math.abs(angle)<1.e-10) {
							double sqr = rotation.sqrLength();
							if (sqr < 1.e-10) {
								rotation.m_data[0] = 1;
							}
						}

						matR = PuReflect.rotateLine(orig,rotation,angle);
						bTransform = true;
					}
				}
				else if (key.equals("scale")) {
					scale = parsePdVector(st,3);
					if (scale != null) {
						matS = PuReflect.scale(scale);
						hash.put("scale", scale);
						bTransform = true;
					}
				}
				else if (key.equals("scaleOrientation")) {
					scaleOrientation = parsePdVector(st,4);
					if (scaleOrientation != null) {
						hash.put("scaleOrientation", scaleOrientation);
						PdVector orig = new PdVector(3);
						// scaleOrientation gives a rotation and its inverse, built with the
						// negated angle, to turn the scale axes into place and back.
						matSR = PuReflect.rotateLine(
							orig,
							scaleOrientation,
							scaleOrientation.getEntry(3));
						matSRInv = PuReflect.rotateLine(
							orig,
							scaleOrientation,
							-scaleOrientation.getEntry(3));
						bTransform = true;
					}
				}
				else if (key.equals("translation")) {
					translation = parsePdVector(st,3);
					if (translation != null) {
						hash.put("translation", translation);
						matT = PuReflect.translate(translation);
						bTransform = true;
					}
				}
				else if (key.equals("bboxCenter")) {
					// The bounding box fields are stored in the table but do not affect the
					// geometry.
					bboxCenter = parsePdVector(st,3);
					if (bboxCenter != null) {
						hash.put("bboxCenter", bboxCenter);
					}
				}
				else if (key.equals("bboxSize")) {
					bboxSize = parsePdVector(st,3);
					if (bboxSize != null) {
						hash.put("bboxSize", bboxSize);
					}
				}
				break;
			case '{':
				numOpenNodes++;
				break;
			case '}':
				numOpenNodes--;
				// A closing brace with no open count also ends the node.
				if (numOpenNodes<=0) {
					break loop;
				}
				break;
			// Any other token, such as a bracket or quote outside a field, aborts parsing.
			default:
				throw new IOException(st.toString());
			}
		}

		// transform transfer to geometries
		PdMatrix transform=null;
		// Factors are left-multiplied in this order, giving T·C·R·SR·S·SR⁻¹·C⁻¹: a point is first
		// moved by -center, scaled along the rotated scale axes, rotated, moved back by center and
		// then translated. Missing factors are left out.
		if (bTransform) {
			transform = new PdMatrix(4);
			transform.setIdentity();
			if (center != null) {
				transform.leftMult(matCInv);
			}
			if (scaleOrientation != null) {
				transform.leftMult(matSRInv);
			}
			if (scale != null) {
				transform.leftMult(matS);
			}
			if (scaleOrientation != null) {
				transform.leftMult(matSR);
			}
			if (rotation != null) {
				transform.leftMult(matR);
			}
			if (center != null) {
				transform.leftMult(matC);
			}
			if (translation != null) {
				transform.leftMult(matT);
			}

			hash.put("transform", transform);
		}

		// apply transformation to geometries
		if (bTransform) {
			PgJvxSrc geomJvx;
			PdMatrix modelMat;
			Enumeration enm = newGeomVec.elements();
			while (enm.hasMoreElements()) {
				geomJvx = (PgJvxSrc)enm.nextElement();
				// add matrix to existing geometry matrix
				// from relative indices
				if (geomJvx.hasModelMatrix()) {
					// A geometry under a nested Transform already has that Transform's matrix;
					// this one is multiplied on its left, so inner transforms act first.
					modelMat = geomJvx.getModelMatrix();
					modelMat.leftMult(transform);
				}
				else {
					modelMat = transform;
				}
				geomJvx.setModelMatrix(modelMat);
			}
		}


		// transfer Elements to set of above
		if (geomVec != null) {
			// Passing the geometries upward lets each enclosing Transform add its own matrix.
			Enumeration enm = newGeomVec.elements();
			while (enm.hasMoreElements()) {
				PgJvxSrc geomJvx = (PgJvxSrc)enm.nextElement();
				geomVec.addElement(geomJvx);
			}
		}

		return hash;
	}


	/**
	 * parse Group.
	 */
	private Hashtable parseGroup(StreamTokenizer st, Vector geomVec) throws IOException {
		st.nextToken();	
		if (!"Group".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		// The token after Group must be an opening brace; otherwise the node gives null and the
		// token is consumed.
		if (st.nextToken() != '{') { // skip over "{"
			return null;
		}

		// collect children
		Vector newGeomVec = new Vector();
		// result set of data
		Hashtable hash = new Hashtable();
		String key;
		while ((key = parseWord(st)) != null) {
			if (key.equals("children")) {
				hash.put("children", parseMFNode(st,newGeomVec));
			}
			else if (key.equals("bboxCenter")) {
				PdVector boxCenter = parsePdVector(st,3);
				if (boxCenter != null) {
					hash.put("bboxCenter", boxCenter);
				}
			}
			else if (key.equals("bboxSize")) {
				PdVector boxSize = parsePdVector(st,3);
				if (boxSize != null) {
					hash.put("bboxSize", boxSize);
				}
			}
			else if (key.equals("Separator")) {
				// A Separator inside a Group goes to parseSeparator in either mode.
				st.pushBack();
				Hashtable node = parseSeparator(st);
				if (node != null) {
					hash.put("Separator",node);
				}
			}
			else {
				// Other words are parsed as nodes without geomVec and stored under that word;
				// their geometries are not passed to enclosing Transforms.
				st.pushBack();
				Hashtable node = parseSFNode(st);
				if (node != null) {
					hash.put(key, node);
				}
			}
		}
		// transfer Elements to set of above
		if (geomVec != null) {
			// Children's geometries go to the caller's vector, as in parseTransform but with no
			// matrix of its own.
			Enumeration enm = newGeomVec.elements();
			while (enm.hasMoreElements()) {
				geomVec.addElement(enm.nextElement());
			}
		}
		return hash;
	}

	/** Parse Anchor.
	 */
	private Hashtable parseAnchor(StreamTokenizer st, Vector geomVec) throws IOException {
		st.nextToken();	
		if (!"Anchor".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		if (st.nextToken() != '{') { // skip over "{"
			return null;
		}

		// collect children
		Vector newGeomVec = new Vector();
		// result set of data
		Hashtable hash = new Hashtable();
		String key;
		while ((key = parseWord(st)) != null) {
			if (key.equals("children")) {
				hash.put("children", parseMFNode(st,newGeomVec));
			}
			else if (key.equals("description")) {
				// description, parameter and url are stored; of parameter and url only the first
				// string is kept.
				String description = parseString(st);
				if (description != null) {
					hash.put("description", description);
				}
			}
			else if (key.equals("parameter")) {
				String []parameter = parseMFString(st);
				if (parameter != null && parameter.length > 0 && parameter[0] != null) {
					hash.put("parameter", parameter[0]);
				}
			}
			else if (key.equals("url")) {
				String [] url = parseMFString(st);
				if (url != null && url.length > 0 && url[0] != null) {
					hash.put("url", url[0]);
				}
			}
			else if (key.equals("bboxCenter")) {
				PdVector boxCenter = parsePdVector(st,3);
				if (boxCenter != null) {
					hash.put("bboxCenter", boxCenter);
				}
			}
			else if (key.equals("bboxSize")) {
				PdVector boxSize = parsePdVector(st,3);
				if (boxSize != null) {
					hash.put("bboxSize", boxSize);
				}
			}
			else {
				st.pushBack();
				Hashtable node = parseSFNode(st);
				if (node != null) {
					hash.put(key, node);
				}
			}
		}
		// transfer Elements to new set
		if (geomVec != null) {
			Enumeration enm = newGeomVec.elements();
			while (enm.hasMoreElements()) {
				geomVec.addElement(enm.nextElement());
			}
		}
		return hash;
	}

	/** Parse Collision VRML tag.
	 */
	private Hashtable parseCollision(StreamTokenizer st, Vector geomVec) throws IOException {
		st.nextToken();	
		if (!"Collision".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		if (st.nextToken() != '{') { // skip over "{"
			return null;
		}

		// collect children
		Vector newGeomVec = new Vector();
		// result set of data
		Hashtable hash = new Hashtable();
		String key;
		// Same structure as parseGroup, with collide as an extra stored field.
		while ((key = parseWord(st)) != null) {
			if (key.equals("children")) {
				hash.put("children", parseMFNode(st,newGeomVec));
			}
			else if (key.equals("collide")) {
				Boolean collide = parseBoolean(st);
				if (collide != null) {
					hash.put("collide", collide);
				}
			}
			else if (key.equals("bboxCenter")) {
				PdVector boxCenter = parsePdVector(st,3);
				if (boxCenter != null) {
					hash.put("bboxCenter", boxCenter);
				}
			}
			else if (key.equals("bboxSize")) {
				PdVector boxSize = parsePdVector(st,3);
				if (boxSize != null) {
					hash.put("bboxSize", boxSize);
				}
			}
			else {
				st.pushBack();
				Hashtable node = parseSFNode(st);
				if (node != null) {
					hash.put(key, node);
				}
			}
		}
		// transfer Elements to new set
		if (geomVec != null) {
			Enumeration enm = newGeomVec.elements();
			while (enm.hasMoreElements()) {
				geomVec.addElement(enm.nextElement());
			}
		}

		return hash;
	}

	/** Parse Billboard VRML tag.
	 */
	private Hashtable parseBillboard(StreamTokenizer st, Vector geomVec) throws IOException {
		st.nextToken();	
		if (!"Billboard".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		if (st.nextToken() != '{') { // skip over "{"
			return null;
		}

		// collect children
		Vector newGeomVec = new Vector();
		// result set of data
		Hashtable hash= new Hashtable();
		String key;
		while ((key = parseWord(st)) != null) {
			// axisOfRotation is stored but does not change the children's geometry.
			if (key.equals("axisOfRotation")) {
				PdVector axisOfRotation = parsePdVector(st,3);
				if (axisOfRotation != null) {
					hash.put("axisOfRotation", axisOfRotation);
				}
			}
			else if (key.equals("children")) {
				hash.put("children", parseMFNode(st,newGeomVec));
			}
			else if (key.equals("bboxCenter")) {
				PdVector boxCenter = parsePdVector(st,3);
				if (boxCenter != null) {
					hash.put("bboxCenter", boxCenter);
				}
			}
			else if (key.equals("bboxSize")) {
				PdVector boxSize = parsePdVector(st,3);
				if (boxSize != null) {
					hash.put("bboxSize", boxSize);
				}
			}
			else {
				st.pushBack();
				Hashtable node = parseSFNode(st);
				if (node != null) {
					hash.put(key, node);
				}
			}
		}
		// transfer Elements to new set
		if (geomVec != null) {
			Enumeration enm = newGeomVec.elements();
			while (enm.hasMoreElements()) {
				geomVec.addElement(enm.nextElement());
			}
		}

		return hash;
	}



	/**
	 * Eat data of unknown objects (look for matching brackets).
	 */
	private static Hashtable parseUnknown(StreamTokenizer st)
	throws IOException {
		// The first token is taken as the name being skipped; then tokens are consumed up to the
		// bracket or brace that balances the first opening one, or the end of stream. Example: Foo
		// { a [ 1 2 ] } ends at the last brace, with the count going 1, 2, 1, 0.
		st.nextToken();
		String key=st.sval;
		if (key != null) {
			PsDebug.warning("parsing not implemented of identifier = "+key
							+" (line = "+st.lineno()+")");
		}
		int numOpenNodes = 0;
loop:
		while (true) {
			switch (st.nextToken()) {
			case StreamTokenizer.TT_EOF:
				break loop;
			case '{':
			case '[':
				numOpenNodes++;
				break;
			case '}':
			case ']':
				numOpenNodes--;
				if (numOpenNodes==0) {
					break loop;
				}
				break;
			default:
				break;
			}
		}
		// A non-zero count means the stream ended inside the skipped part.
		if (numOpenNodes!=0) {
			PsDebug.warning("numOpenNodes = "+numOpenNodes+"\n"
							+"\tnum of lines  = "+st.lineno())  ;
		}
		// Always null, so callers handle skipped nodes like failed ones.
		return null;
	}

	/** Analyze separator data in vrml 1.0 file.
	 */
	private Hashtable parseSeparator(StreamTokenizer st) throws IOException {
		st.nextToken();	
		if (!"Separator".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		Hashtable hash = new Hashtable();

		st.nextToken(); // skip over "{"
loop:
		while (true) {
			// A brace or bracket leaves sval null, so the loop stops at the Separator's closing
			// brace, consuming it, or at the end of stream.
			st.nextToken();
			String key = st.sval;
			if (key == null) {
				break loop;
			}
			else if (key.equals("renderCulling")) {
				// renderCulling and its value word are skipped.
				parseWord(st);
			}
			else {
				// Children are keyed by type, so a later child of the same type replaces an
				// earlier one in this table.
				st.pushBack();
				Hashtable node = parseSFNode(st);
				if (node != null) {
					String keyNode = (String)node.get("vrmlType");
					if (keyNode != null) {
						hash.put( keyNode, node);
					}
					else {
						PsDebug.warning("missing vrml type");
					}
				}
			}
		}
		// reset some local variables
		m_colorDiffuse = Color.white;
		// On leaving, material, normal binding and crease angle return to the starting values
		// parse uses, white diffuse and binding 3, which is PER_VERTEX_INDEXED, not to the values
		// from before the Separator; m_vertex, m_color and m_currentName are kept.
		m_colorEmissive = null;
		m_colorSpecular = null;
		m_shininess = null;
		m_transparency = null;
		m_normalBinding = 3;
		m_creaseAngle = 0;

		return hash;
	}

	/** Obtain world info data.
	 */
	private Hashtable parseWorldInfo(StreamTokenizer st) throws IOException {
		st.nextToken();	
		if (!"WorldInfo".equals(st.sval)) {
			throw new IOException(st.toString());
		}
		Hashtable hash = new Hashtable();
		String info    = null;
		String title   = null;
		st.nextToken(); // skip over "{"
loop:
		while (true) {
			String key = parseWord(st);
			if (key == null) {
				break loop;
			}
			else if (key.equals("info")) {
				// info strings are joined with newlines into the display option's abstract and
				// title sets its title; a display option is created only when one of them was
				// given.
				String [] infoArr = parseMFString(st);
				if (infoArr != null && infoArr.length>0) {
					info = PuString.mergeStrings(infoArr,"\n");
					hash.put("info",info);
				}
			}
			else if (key.equals("title")) {
				title = parseString(st);
				if (title != null) {
					hash.put("title",title);
				}
			}
		}
		if (info != null || title != null) {
			if (m_displayOption == null) {
				m_displayOption = new PvDisplayOption();
			}
			if (info != null) {
				m_displayOption.setAbstract(info);
			}
			if (title != null) {
				m_displayOption.setTitle(title);
			}
		}
		return hash;
	}



	//////////////////// VRML ///////////////////

	/**
	 * Writes a complete geometry in wrl format.
	 * @param writer  writer which specifies the output stream.
	 * @param geomArr geometries to save to stream.
	 * @exception java.io.IOException thrown by writer.
	 */
	public boolean write( Writer writer, PgJvxSrc [] geomArr) throws IOException {
		// Returns false without writing anything when the array is empty or its first entry is
		// null; later null entries are skipped.
		if (geomArr == null || geomArr.length == 0 || geomArr[0] == null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		// Print header information.
		writer.write("#VRML V2.0 utf8\n");
		writer.write("# Produced with JavaView v." +PsConfig.getVersion() + "\n");
		writer.write("# JavaView is " + PsConfig.getCopyright() + ", " + PsConfig.getHomepage() + "\n");
		writer.write("# by " + PsConfig.getAuthors() + "\n");
		writer.write("#"+"     File Format = WRL"+ "\n");
		writer.write("#"+"     Date        = "+ new Date().toString()+ "\n");
		writer.write("#"+"     Scene Title = "+ geomArr[0].getTitle()+ "\n");
		writer.write("#\n");

		// Output summary.
		for (int i=0; i<geomArr.length; i++) {
			if (geomArr[i] == null) {
				continue;
			}
			writer.write("#"+"     Geometry    = "+ geomArr[i].getName() + "\n");
			writer.write("#"+"     Number of Vertices = "+ geomArr[i].getNumVertices() + "\n");
			// Polygon and element counts are listed only for the type codes 32 and 33 that the
			// parsers assign.
			if (geomArr[i].getType() == 32) {
				writer.write("#"+"     Number of Polygons = "+ geomArr[i].getNumPolygons() + "\n");
			}
			if (geomArr[i].getType() == 33) {
				writer.write("#"+"     Number of Elements = "+ geomArr[i].getNumElements() + "\n");
			}
		}
		writer.write("#\n");
		writer.write("# End of Header\n");

		// All shapes are written as children of one Group, after a NavigationInfo that switches
		// the headlight on.
		writer.write("NavigationInfo {\n");
		writer.write("   headlight TRUE\n");
		writer.write("   type      [ \"EXAMINE\", \"WALK\", \"ANY\" ]\n");
		writer.write("}\n");
		writer.write("Group {\n");
		writer.write("children [\n");

		for (int i=0; i<geomArr.length; i++) {
			if (geomArr[i] == null) {
				continue;
			}
			// Each geometry's text is built in its own buffer and written in one call.
			StringBuffer tmp = new StringBuffer("");
			// A geometry with a model matrix is wrapped in a Transform node, which parseTransform
			// turns back into a model matrix on reading.
			if (geomArr[i].hasModelMatrix()) {
				drawTransform(tmp, geomArr[i]);
			}
			else {
				drawShape(tmp, geomArr[i]);
			}
			writer.write(tmp.toString());
		}
		writer.write("]\n");
		writer.write("}\n");
		return true;
	}

	/** creates a transform node enclosing the shape of the geometry
	 */
	protected static void drawTransform(StringBuffer tmp, PgJvxSrc geom) {
		tmp.append("Transform {\n");

		// The matrix is split assuming a uniform scale: the length of the first column is the
		// scale, written for all three axes, and the first three entries of the fourth column are
		// the translation. Example: 2 times the identity with (1,0,0) in the last column gives
		// scale 2 and translation 1 0 0.
		PdMatrix modelMat  = geom.getModelMatrix();
		// decompose model matrix
		PdVector col       = modelMat.getColumn(0);
		double   scale     = col.length();
		PdVector translate = modelMat.getColumn(3);
		translate.setSize(3);
		// Dividing by the scale leaves the rotation part for getRotation, which returns the angle
		// and fills axis.
		modelMat.multScalar(1./scale);
		PdVector axis      = new PdVector(3);			
		Double   angle     = PuReflect.getRotation(modelMat, axis);

		tmp.append("rotation    "+ String.valueOf(axis.getEntry(0))
						+" " + String.valueOf(axis.getEntry(1))
						+" " + String.valueOf(axis.getEntry(2))
						+" " + String.valueOf(angle.floatValue())+"\n");
		String scf = String.valueOf((float)scale);
		tmp.append("scale       "+ scf
						+" " + scf
						+" " + scf+"\n");
		tmp.append("translation "+ String.valueOf(translate.getEntry(0))
						+" " + String.valueOf(translate.getEntry(1))
						+" " + String.valueOf(translate.getEntry(2))+"\n");
		tmp.append("children [\n");

		drawShape(tmp, geom);

		tmp.append("]\n");
		tmp.append("}\n");

	}

	/** creates a shape node with geometry and appearance.
	 */
	protected static void drawShape(StringBuffer tmp, PgJvxSrc geom) {
		tmp.append("Shape {\n");
		// Elements give an IndexedFaceSet, else polygons an IndexedLineSet, else the vertices a
		// PointSet; the appearance follows in every case.
		if (geom.getNumElements() > 0) {
			drawElementSet(tmp, geom);
		}
		else if (geom.getNumPolygons() > 0) {
			drawPolygonSet(tmp, geom);
		}
		else {
			drawPointSet(tmp, geom);
		}
		createAppearance(tmp, geom);
		tmp.append("}\n");
	}

	/** Add color info.
	 */
	private static void appendColor( StringBuffer tmp, Color col) {
		if (col == null) {
			tmp.append("1 1 1"); // default white
		}
		else {
			tmp.append(PdColor.toStringAsFloat(col, " "));
		}
		tmp.append("\n");
	}

	/** Create appearance.
	 */
	protected static void createAppearance(StringBuffer tmp, PgJvxSrc geom) {
		tmp.append("appearance Appearance {\n");
		createMaterial(tmp, geom);
		String texture = geom.getTextureImageName();
		// Only the texture image name is written here; texture coordinates come from
		// drawElementSet.
		if (texture != null) {
			tmp.append("texture ImageTexture {\n");
			tmp.append("url     [ \""+texture+"\" ]\n");
			tmp.append("repeatS TRUE\n");
			tmp.append("repeatT TRUE\n");
			tmp.append("}\n");
		}
		tmp.append("}\n");
	}

	/** Create material property.
	 */
	protected static void createMaterial( StringBuffer tmp, PgJvxSrc geom) {
		tmp.append("material Material {\n");

		// The type code picks the field the parsers read back: emissive color from the global
		// vertex color for 30, from the global polygon color for 31 and 32, diffuse from the
		// global element color for 33; other codes get no color.
		if (geom.getType() == 30) {
			tmp.append("emissiveColor ");
			appendColor( tmp, geom.getGlobalVertexColor());
		}
		else if ( geom.getType() == 31 ||
					geom.getType() == 32) {
			tmp.append("emissiveColor ");
			appendColor( tmp, geom.getGlobalPolygonColor());
		}
		else if ( geom.getType() == 33) {
			tmp.append("diffuseColor ");			
			appendColor( tmp, geom.getGlobalElementColor());
		}
		// Transparency is written only when shown and positive.
		if (geom.isShowingTransparency() && (geom.getTransparency() > 0))  {
			tmp.append("transparency "+String.valueOf(geom.getTransparency()));
		}
		tmp.append("}\n");
	}


    protected static void createNormals(StringBuffer tmp, int dim,int num, PdVector [] normalList) {
    	tmp.append("normal Normal {\n");
		tmp.append("vector [\n");
		// Each vector is written as three numbers: components past dim are dropped and missing
		// ones filled with zeros, so dim 2 writes x y 0. Entries are separated by commas, with
		// none after the last.
		double [] vec;
		for (int i=0; i<num; i++) {
			vec = normalList[i].m_data;
			if (dim < 1) {
				tmp.append("0 0 0"); // empty
			}
			else {
				tmp.append((float)vec[0]);
				tmp.append(StrSpace);
				if (dim < 2) {
					tmp.append("0 0"); // empty
				}
				else {
					tmp.append((float)vec[1]);
					tmp.append(StrSpace);
					if (dim < 3) {
						tmp.append("0"); // empty
					}
					else {
						tmp.append((float)vec[2]);
					}
				}
			}
			if (i < num-1) {
				tmp.append(",");
			}
			tmp.append(StrNL);
		}
    	tmp.append(Str1Bracket);
    	tmp.append(Str1CBracket);
    }


    protected static void createColors(StringBuffer tmp, int num, Color [] colorList) {
    	tmp.append("color Color {\n");
		tmp.append("color [\n");
		Color col;
		// Channels are written as fractions of 255, so (255,128,0) becomes 1.0 0.5019608 0.0; a
		// null color is written as 1 1 1.
		for (int i=0; i<num; i++) {
			col = null;
			if (i < num) {
				col = colorList[i];
			}
			if (col == null) {
				tmp.append(Str3One); // white
			}
			else {
				tmp.append(col.getRed() / 255.0f);
				tmp.append(StrSpace);
				tmp.append(col.getGreen() / 255.0f);
				tmp.append(StrSpace);
				tmp.append(col.getBlue() / 255.0f);
			}
			if (i < num-1) {
				tmp.append(",");
			}
			tmp.append(StrNL);
		}
    	tmp.append(Str1Bracket);
    	tmp.append(Str1CBracket);
    }


    protected static void createCoord(StringBuffer tmp, int dim, int num, PdVector[] vertex) {
    	tmp.append("coord Coordinate {\n");
		tmp.append("point [\n");
		double [] vec;
		// Same layout as createNormals, for vertex positions.
		for (int i=0; i<num; i++) {
			vec = vertex[i].m_data;
			if (dim < 1) {
				tmp.append("0 0 0"); // empty
			}
			else {
				tmp.append((float)vec[0]);
				tmp.append(StrSpace);
				if (dim < 2) {
					tmp.append("0 0"); // empty
				}
				else {
					tmp.append((float)vec[1]);
					tmp.append(StrSpace);
					if (dim < 3) {
						tmp.append("0"); // empty
					}
					else {
						tmp.append((float)vec[2]);
					}
				}
			}
			if (i < num-1) {
				tmp.append(",");
			}
			tmp.append(StrNL);
		}
    	tmp.append(Str1Bracket);
    	tmp.append(Str1CBracket);
    }


    protected static void createTextureCoord(StringBuffer tmp, int dim, int num, PdVector[] vertexTexture) {
    	tmp.append("texCoord TextureCoordinate {\n");
		tmp.append("point [\n");
		// Each texture point is written with all its components whatever dim is; entries are
		// separated by commas.
		for (int i=0; i<num; i++) {
			int len = vertexTexture[i].getSize();
			double [] vec = vertexTexture[i].m_data;
			for (int j=0; j<len; j++) {
				tmp.append((float)vec[j]);
				tmp.append(StrSpace);
			}
			if (i < num-1) {
				tmp.append(",");
			}
			tmp.append(StrNL);
		}
    	tmp.append(Str1Bracket);
    	tmp.append(Str1CBracket);
    }


    
    protected static void createTextureCoord(StringBuffer tmp, int dim, int num, PdVector[][] elementTexture) {
    	tmp.append("texCoord TextureCoordinate {\n");
		tmp.append("point [\n");
		// Corner texture points are written element by element, corner by corner, as one flat list
		// that createTextureIdxCoord numbers in the same order; the comma is left out only after
		// the last corner of the last element.
		for (int i=0; i<num; i++) {
			for (int j=0; j<elementTexture[i].length; j++) {
				int len = elementTexture[i][j].getSize();
				double [] vec = elementTexture[i][j].m_data;
				for (int k=0; k<len; k++) {
					tmp.append((float)vec[k]);
					tmp.append(StrSpace);
				}
				if (i!=num-1 || j!=elementTexture[i].length-1) {
					tmp.append(",");
				}
				tmp.append(StrNL);
			}
		}
    	tmp.append(Str1Bracket);
    	tmp.append(Str1CBracket);
    }


    protected static void createIdxCoord(StringBuffer tmp, int num, PiVector[] elementList) {
		tmp.append("coordIndex [\n");
		int [] idx;
		// Each element's indices are followed by -1, and a comma follows every element but the
		// last. Within an element a newline replaces the space after every eleventh index unless
		// it is the last one, so a 12-index element breaks after its 11th index.
		for (int i=0; i<num; i++) {
			idx = elementList[i].m_data;
			for (int j=0; j<idx.length;j++) {
				tmp.append(idx[j]);
				tmp.append((j<idx.length-1 && j%11==10)?StrNL:StrSpace);
			}
			tmp.append(StrNegOne);
			if (i < num-1) {
				tmp.append(",");
			}
			tmp.append(StrNL);
		}
    	tmp.append(Str1Bracket);
    }


    protected static void createTextureIdxCoord(StringBuffer tmp, int num, PiVector[] elementList) {
    	tmp.append("texCoordIndex [\n");
		int ind=0;
		int [] idx;
		// Running numbers are written instead of the element's indices, using only each element's
		// length, so the k-th corner overall points to the k-th point written by the corner
		// variant of createTextureCoord. Example: two triangles give 0 1 2 -1, and 3 4 5 -1.
		for (int i=0; i<num; i++) {
			idx = elementList[i].m_data;
			for (int j=0; j<idx.length;j++) {
				tmp.append(ind++);
				tmp.append((j<idx.length-1 && j%11==10)?StrNL:StrSpace);
			}
			tmp.append(StrNegOne);
			if (i < num-1) {
				tmp.append(",");
			}
			tmp.append(StrNL);
		}
    	tmp.append(Str1Bracket);
    }


    /** Create point geometry in VRML file.
	 */
	protected static void drawPointSet(StringBuffer tmp, PgJvxSrc geom) {
		tmp.append("geometry PointSet {\n");

		createCoord(tmp, geom.getDimOfVertices(),
					geom.getNumVertices(), geom.getVertices());

		// add vertex colors
		boolean bHasVertexColors = (geom.getVertexColors() != null);
		// Vertex colors are written only when present, one per vertex.
		if (bHasVertexColors) {
			createColors(tmp, geom.getNumVertices(), geom.getVertexColors());
		}
		tmp.append("}\n");
	}

	/**
	 * Write point line data to a VRML file.
	 */
	protected static void drawPolygonSet( StringBuffer tmp, PgJvxSrc geom) {
		tmp.append("geometry IndexedLineSet {\n");

		createCoord(tmp, geom.getDimOfVertices(),
					geom.getNumVertices(), geom.getVertices());

		// add vertex colors
		if (geom.getVertexColors() != null) {
			createColors(tmp, geom.getNumVertices(), geom.getVertexColors());
		}

		// add indices
		createIdxCoord(tmp, geom.getNumPolygons(), geom.getPolygons());


		// add polygon colors
		if (geom.isShowingPolygonColors() || geom.isShowingSmoothElementColors()) {
			// colorPerVertex TRUE relies on the vertex colors written above; otherwise one color
			// per polygon follows.
			if (geom.isShowingElementColorFromVertices()) {
				tmp.append("colorPerVertex TRUE\n");
			}
			else {
				tmp.append("colorPerVertex FALSE\n");
				createColors(tmp, geom.getNumPolygons(), geom.getPolygonColors());
			}
		}

		tmp.append("}\n");
	}

	/**
	 * Write element trianagle data to a VRML file.
	 */
	protected static void drawElementSet( StringBuffer tmp, PgJvxSrc geom) {

		tmp.append("geometry IndexedFaceSet {\n");
		// creaseAngle is written only with smooth lighting or smooth element colors; solid FALSE
		// is always written.
		if (geom.isShowingSmoothLighting() || geom.isShowingSmoothElementColors()) {
			tmp.append("creaseAngle ");
			tmp.append(String.valueOf(geom.getCreaseAngle()));
			tmp.append("\n");
		}
		tmp.append("solid FALSE\n");

		createCoord(tmp,
					geom.getDimOfVertices(),
					geom.getNumVertices(),
					geom.getVertices());

		// Vertex colors are written only when element colors come from the vertices, matching the
		// colorPerVertex TRUE written below.
		if (geom.getVertexColors() != null && geom.isShowingElementColorFromVertices()) {
			createColors(tmp, geom.getNumVertices(), geom.getVertexColors());
		}

		// add vertex normals
		if (geom.getVertexNormals() != null) {
			// Vertex normals take precedence over element normals, and normalPerVertex tells the
			// reader which kind follows; both are written with the vertex dimension.
			tmp.append("normalPerVertex TRUE\n");
			createNormals(tmp, geom.getDimOfVertices(),geom.getNumVertices(), geom.getVertexNormals());
		}
		else if (geom.getElementNormals() != null) {
			tmp.append("normalPerVertex FALSE\n");
			createNormals(tmp, geom.getDimOfVertices(),geom.getNumElements(), geom.getElementNormals());
		}

		// add texture coordinates
		if (geom.getVertexTextures() != null) {
			// Vertex textures take precedence; element textures are written as one flat list whose
			// texCoordIndex follows below.
			createTextureCoord(tmp, geom.getDimOfTextures(),geom.getNumVertices(), geom.getVertexTextures());
		}
		else if (geom.getElementTextures() != null) {
			createTextureCoord(tmp, geom.getDimOfTextures(),geom.getNumElements(), geom.getElementTextures());
		}


		createIdxCoord(tmp,
					geom.getNumElements(),
					geom.getElements());

		// add element colors
		if (geom.isShowingElementColors() || geom.isShowingSmoothElementColors()) {
			// Colors are written per element only when they do not come from the vertices.
			if (geom.isShowingElementColorFromVertices()) {
				tmp.append("colorPerVertex TRUE\n");
			}
			else {
				tmp.append("colorPerVertex FALSE\n");
				createColors(tmp, geom.getNumElements(), geom.getElementColors());
			}
		}

		// texCoordIndex is written whenever element textures exist.
		if (geom.getElementTextures() != null) {
			createTextureIdxCoord(tmp,
					geom.getNumElements(),
					geom.getElements());
		}


		tmp.append(""+"}\n");
	}

}
