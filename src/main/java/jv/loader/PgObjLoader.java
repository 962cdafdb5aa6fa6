package jv.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgJvxSrc;
import jv.rsrc.PsJavaView;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Platform independent file Loader for files in WaveFront OBJ file format.
 */

public final class PgObjLoader extends PgAbstractLoader {

	// enable / disable vector data loading: vd, VertexVectorLists ...
	protected boolean m_bHandleVectors = false;

	// counting various types of parsed objects
	protected int m_numVertices = 0;
	protected int m_numColors = 0;
	protected int m_numNormals = 0;
	protected int m_numNormalIndices = 0;
	protected int m_numTextures = 0;
	protected int m_numTextureIndices = 0;
	// and possible vertex vector data
	protected int m_numVertexVectors = 0;

	// counting the finished number of entries
	protected int m_numPolygons = 0;
	protected int m_numElements = 0;

	// number of entries read from the mesh type line
	protected int m_numMeshType = 0;

	/**
	 * Vertices as a list of vectors.
	 */
	protected Vector m_vVertex;

	/**
	 * Vertex color values as a list of colors.
	 */
	protected Vector m_vVertexColor;

	/**
	 * Vertex normals as a list of vectors.
	 */
	protected Vector m_vNormal;

	/**
	 * Vertex normal index values as a list of index vectors.
	 */
	protected Vector m_vNormalInd;

	/**
	 * Vertex texture coordinates as a list of vectors.
	 */
	protected Vector m_vTexture;

	/**
	 * Vertex texture coordinate index values as a list of index vectors.
	 */
	protected Vector m_vTextureInd;

	/**
	 * Vertex user vector values as a list of vectors.
	 */
	protected Vector m_vVertexVector;

	/**
	 * Mesh type IDs as read from the mesh type line.
	 */
	protected int[] m_meshType;

	// for handling element data
	protected int m_dimOfElements = -1;

	/**
	 * Elements as a list of index vectors.
	 */
	protected Vector m_vElement;

	/**
	 * Element colors.
	 */
	protected Vector m_vElementColor;

	/**
	 * Element normals.
	 */
	protected Vector m_vElementNormal;

	// for handling polygon data
	protected int m_dimOfPolygons = -1;

	/**
	 * Polygons as a list of index vectors.
	 */
	protected Vector m_vPolygon;

	/**
	 * Polygon colors.
	 */
	protected Vector m_vPolygonColor;

	/**
	 * Polygon color indices as a list of Ind. Vectors.
	 */
	protected PiVector m_vPolygonColorInd;

	private static final String StrNL = "\n";

	/**
	 * Read geometry in OBJ format from given file name. This reader only handles OBJ files where all data is defined once at the
	 * beginning of the file. It does not handle editing i.e. later modification of vertex/element data from later definitions.
	 * 
	 * @param fileName
	 *            Name of geometry to read.
	 */
	public PgJvxSrc[] read(String fileName) {
		// read suitable input stream according to given geometry name.
		BufferedReader in = PsUtil.open(fileName);
		// Returns null when the file cannot be opened. Otherwise the reader is closed after
		// parsing, whatever read returned.
		if (in == null) {
			PsDebug.warning("could not open = " + fileName);
			return null;
		}
		PgJvxSrc[] geomArr = read(in);
		// set name of geometry to name of geometry file
		if (geomArr != null && geomArr.length > 0 && geomArr[0] != null)
			geomArr[0].setName(PsUtil.getFileBaseName(fileName));
		try {
			in.close();
		} catch (IOException e) {}
		return geomArr;
	}

	/**
	 * Read geometry in OBJ format from given reader. This reader only handles OBJ files where all data is defined once at the
	 * beginning of the file. It does not handle editing i.e. later modification of vertex/element data from later definitions.
	 * 
	 * @param in
	 *            Reader to read geometry from.
	 */
	public PgJvxSrc[] read(BufferedReader in) {
		if (in == null) {
			PsDebug.warning("missing reader");
			return null;
		}
		// try to parse the file
		long timeParse = 0;
		long timeAssign = 0;
		if (PsDebug.PROFILE)
			timeParse = PsDebug.getTimeUsed();
		boolean bCheck = parse(in);
		if (PsDebug.PROFILE) {
			timeParse = PsDebug.getTimeUsed() - timeParse;
			PsDebug.message("PgObjLoader#parse-obj = " + timeParse, true);
		}
		// A failed parse yields null rather than a partial geometry.
		if (bCheck == false) {
			PsDebug.warning("error during parsing of reader");
			return null;
		}
		if (PsDebug.PROFILE)
			timeAssign = PsDebug.getTimeUsed();
		// now start to assign read values to data arrays of geometry
		PgJvxSrc geom = new PgJvxSrc();
		// Instance sharing is on only during the assignments below and is switched off before the
		// geometry is returned.
		geom.setEnabledInstanceSharing(true);

		// An "mt" line whose first value is 1 selects the type from its second value. m_meshType
		// is zero-filled on allocation, so "mt 1" alone yields 0 there and falls to the default.
		// Without such a line, elements take precedence over polygons.
		if (m_numMeshType > 0 && m_meshType[0] == 1) {
			switch (m_meshType[1]) {
			case 1:
				geom.setType(32);
				break;
			case 2:
				geom.setType(33);
				break;
			case 3:
				geom.setType(34);
				break;
			default:
				geom.setType(30);
				break;
			}
		}
		else if (m_numElements > 0)
			geom.setType(33);
		else if (m_numPolygons > 0)
			geom.setType(32);
		else
			geom.setType(30);

		// extract vertex array (we have at least one element in there)
		if (m_numVertices > 0) {
			PdVector v = (PdVector) m_vVertex.elementAt(0);
			geom.setDimOfVertices(v.getSize());
			geom.setNumVertices(m_numVertices);
			PdVector[] vertex = new PdVector[m_numVertices];
			// iterate on all vertices and copy coordinates into array
			Enumeration elements = m_vVertex.elements();
			for (int i = 0; i < m_numVertices; i++)
				vertex[i] = (PdVector) elements.nextElement();
			// assign vertex array into geometry
			geom.setVertices(vertex);
			// Each list is set to null once it has been copied into the geometry.
			m_vVertex = null;
		}

		// extract vertex color array (one color per vertex)
		if (m_numColors > 0 && m_numColors == m_numVertices) {
			Color[] vertexColor = new Color[m_numColors];
			int i = 0;
			Enumeration elements = m_vVertexColor.elements();
			while (elements.hasMoreElements())
				vertexColor[i++] = (Color) elements.nextElement();
			// assign vertexColor array into geometry
			geom.setVertexColors(vertexColor);
			geom.showElementColors(true);
			geom.showElementColorFromVertices(true);
			m_vVertexColor = null;
		}

		// extract vertex normal array (one normal per vertex)
		if (m_numNormals > 0 && m_numNormals == m_numVertices) {
			PdVector[] vertexNormal = new PdVector[m_numNormals];
			int i = 0;
			Enumeration elements = m_vNormal.elements();
			while (elements.hasMoreElements())
				vertexNormal[i++] = (PdVector) elements.nextElement();
			// assign vertexNormal array into geometry
			geom.setVertexNormals(vertexNormal);
			m_vNormal = null;
		}

		// extract vertex vector array (we have at least one element in there)
		if (m_bHandleVectors && m_numVertexVectors > 0) {
			// vd lines are grouped by field: the first m_numVertices lines form field 0, the next
			// ones field 1, and so on. Example: 10 vertices and 20 vd lines give 2 fields of 10
			// vectors, while 25 lines are rejected with a warning.
			if (m_numVertices > 0 && m_numVertexVectors % m_numVertices == 0) {
				// assume following prototype: vd x x vd x x
				int numVectorFields = m_numVertexVectors / m_numVertices;
				geom.setNumVectorFields(numVectorFields);
				// iterate on all vector fields and extract corresponding data
				Enumeration elements = m_vVertexVector.elements();
				for (int k = 0; k < numVectorFields; k++) {
					// The dimension of each field is taken from its first vector.
					PdVector v = (PdVector) m_vVertexVector.elementAt(k * m_numVertices);
					geom.setNumVectors(k, m_numVertices, v.getSize());
					PdVector[] vector = geom.getVectors(k);
					int i = 0;
					// iterate on all vectors and copy coordinates into vector
					for (int j = 0; j < m_numVertices; j++)
						vector[i++] = (PdVector) elements.nextElement();
				}
			}
			else
				PsDebug.warning("numVertexVectors%numVertices!=0");
			m_vVertexVector = null;
		}

		// extract element array (we have at least one element in there)
		if (m_numElements > 0) {
			geom.setDimOfElements(m_dimOfElements);
			geom.setNumElements(m_numElements);
			PiVector[] element = new PiVector[m_numElements];
			Enumeration elements = m_vElement.elements();
			for (int i = 0; i < m_numElements; i++)
				element[i] = (PiVector) elements.nextElement();
			geom.setElements(element);
			m_vElement = null;
		}

		// extract texture coordinate array (we have at least one element in there)
		if (m_numTextures > 0) {
			geom.assureElementTextures();
			PdVector[][] elementTexture = geom.getElementTextures();
			// assign element /face texture coordinates
			PiVector[] element = geom.getElements();
			// Assign texture coordinates to corresponding vertex
			for (int i = 0; i < m_numElements; i++) {
				int elemLen = element[i].getSize();
				// test whether texture indices for given face are not available
				Object dummy = i < m_vTextureInd.size() ? (Object) m_vTextureInd.elementAt(i) : (Object) this;
				if (dummy != this) {
					PiVector texInd = (PiVector) dummy;
					// Only as many corners as both the face and its index vector have are set.
					int len = Math.min(elemLen, texInd.getSize());
					for (int j = 0; j < len; j++) {
						int ind = texInd.getEntry(j);
						// An out-of-range texture index is reported and that corner is left
						// unchanged. The other corners of the face are still copied.
						if (ind < 0 || ind >= m_vTexture.size()) {
							PsDebug.warning("texture index out of range in face = " + i);
							continue;
						}
						elementTexture[i][j].copyArray((PdVector) m_vTexture.elementAt(ind));
					}
				}
			}
			// default texture image and texture display settings
			geom.setTextureImageName(PsConfig.getCodeBase() + PsConfig.getJavaViewLogo());
			geom.setFilterType(0);
			geom.setTextureSide(3);
			geom.setTexturePeriodic(0);
			geom.showElementTexture(true);
			m_vTexture = null;
			m_vTextureInd = null;
		}

		// extract polygon array (we have at least one polygon in there)
		if (m_numPolygons > 0) {
			geom.setDimOfPolygons(m_dimOfPolygons);
			geom.setNumPolygons(m_numPolygons);
			PiVector[] polygon = new PiVector[m_numPolygons];
			int i = 0;
			Enumeration polygons = m_vPolygon.elements();
			while (polygons.hasMoreElements())
				polygon[i++] = (PiVector) polygons.nextElement();
			geom.setPolygons(polygon);
			m_vPolygon = null;
		}

		// extract polygon color array (we have at least one polygon color)
		if (m_vPolygonColor != null && m_vPolygonColor.size() > 0) {
			geom.assurePolygonColors();
			Color[] polygonColor = new Color[m_numPolygons];
			int i = 0;
			int j;
			Color currColor = (Color) m_vPolygonColor.firstElement();
			// Polygons before the index of the first "lc" line take the first color. Example: "l,
			// lc red, l, l, lc blue, l" gives indices [1, 3, 4], so polygons 0 to 2 are red and
			// polygon 3 is blue.
			for (j = 0; j < m_vPolygonColorInd.getEntry(0); j++) {
				polygonColor[j] = currColor;
			}
			Enumeration polygons = m_vPolygonColor.elements();
			while (polygons.hasMoreElements()) {
				currColor = (Color) polygons.nextElement();
				// Run i covers polygons from entry i up to, but not including, entry i+1.
				for (j = m_vPolygonColorInd.getEntry(i); j < m_vPolygonColorInd.getEntry(i + 1); j++) {
					polygonColor[j] = currColor;
				}
				i++;
			}
			// assign polygonColor array into geometry
			geom.setPolygonColors(polygonColor);
			geom.showPolygonColors(true);
			m_vPolygonColor = null;
			m_vPolygonColorInd = null;
		}
		// set the initial display type from geometry type
		geomInitType(geom);

		// end with creating the geometry array and return them
		geom.setEnabledInstanceSharing(false);
		if (PsDebug.PROFILE) {
			timeAssign = PsDebug.getTimeUsed() - timeAssign;
			PsDebug.message("PgObjLoader#assign-obj = " + timeAssign, true);
		}
		return new PgJvxSrc[] { geom };
	}

	/**
	 * Prepare some basic display settings of a geometry. The geometry is sort of enabled for display depending on its geometry type.
	 * 
	 */
	private static void geomInitType(PgJvxSrc geom) {
		switch (geom.getType()) {
		case 30:
			// only show vertices.
			geom.showVertices(true);
			break;
		case 32:
			// show vertices, polygons, and polygon edges.
			geom.showVertices(true);
			geom.showPolygons(true);
			geom.showEdges(true);
			break;
		case 33:
			geom.showEdges(false);
			geom.showElements(true);
			break;
		}
	}

	/**
	 * Parse geometry from given buffered reader.
	 * 
	 * @param bufReader
	 *            BufferedReader where to read the geometry from.
	 * @return if reading was ok.
	 */
	protected boolean parse(BufferedReader bufReader) {

		// maximum sizes for fixed size arrays
		int maxColorSize = 3;
		// These sizes bound the numbers per line. Exceeding them throws an index exception, which
		// the catch below turns into a failed parse. The limits are 200 corners on an f or l line,
		// 6 numbers on a v line, 4 on vn, vt or vd, and 3 on vc or lc.
		int maxFaceSize = 200;
		int maxVertexSize = 4;
		int maxMeshType = 5;

		// allocated various buffer arrays
		int[] colorInt = new int[maxColorSize];
		float[] color = new float[maxColorSize];
		// allocated various buffer arrays: double
		double[] coord = new double[maxVertexSize];
		double[] normal = new double[maxVertexSize];
		double[] texture = new double[maxVertexSize];
		double[] data = new double[maxVertexSize];
		// int buffers, to read
		int[] face = new int[maxFaceSize];
		int[] normalInd = new int[maxFaceSize];
		int[] textureInd = new int[maxFaceSize];
		int[] polygon = new int[maxFaceSize];
		// and allocate various vectors
		m_vVertex = new Vector();
		m_vVertexColor = new Vector();
		m_vNormal = new Vector();
		m_vNormalInd = new Vector();
		m_vTexture = new Vector();
		m_vTextureInd = new Vector();
		m_vVertexVector = new Vector();
		m_vElement = new Vector();
		m_vElementColor = new Vector();
		m_vPolygon = new Vector();
		m_vPolygonColor = new Vector();
		m_vPolygonColorInd = new PiVector();

		// construct stream tokenizer out of buffered reader
		StreamTokenizer st = new StreamTokenizer(bufReader);
		// Line ends come back as TT_EOL tokens. They end the number loop of each keyword and keep
		// one record per line.
		st.eolIsSignificant(true);
		st.parseNumbers();
		// StreamTokenizer treats '/' as a comment character by default, which would drop
		// everything after the first slash in "1/2/3". Making it ordinary returns each slash as
		// its own token, so face corners can be split into vertex, texture and normal indices.
		st.ordinaryChars('/', '/');
		// Both '#' and '$' start a comment that runs to the end of the line.
		st.commentChar('#');
		st.commentChar('$');

		// reset various counters
		m_numVertices = 0;
		m_numColors = 0;
		m_numPolygons = 0;
		m_numVertexVectors = 0;
		m_numMeshType = 0;
		m_numNormals = 0;
		m_numTextures = 0;
		m_numElements = 0;

		try {
			int cntVert = 0;
			boolean bFinished = false;
			while (!bFinished) {
				switch (st.nextToken()) {
				// if a word is found
				case StreamTokenizer.TT_WORD:
					// test for face token
					if ("f".equals(st.sval) || "fo".equals(st.sval)) {
						// if we should not read more, stop parsing
						// otherwise read face
						if (PsJavaView.m_bOnlyVertices) {
							bFinished = true;
							continue;
						}
						else {
							// skip an optional backslash before the first vertex index
							if (st.nextToken() == '\\')
								st.nextToken();
							else
								st.pushBack();
							int num = 0;
							// read all entries of same line
							boolean bNormal = false;
							boolean bTexture = false;
							while (st.nextToken() == StreamTokenizer.TT_NUMBER) {
								// OBJ indices start at 1 and are stored 0-based.
								face[num] = (int) st.nval - 1;
								// This looks ahead for a slash. When none follows, the token is
								// pushed back so the while condition reads it as the next corner
								// or as the line end.
								st.nextToken();
								// check whether we may have to read texture or
								// normal indices
								if (st.ttype == '/') {
									// if next token is a number than it is
									// texture index
									if (st.nextToken() == StreamTokenizer.TT_NUMBER) {
										bTexture = true;
										textureInd[num] = (int) st.nval - 1;
										st.nextToken();
										// check whether we have normal indices
										if (st.ttype == '/') {
											if (st.nextToken() != StreamTokenizer.TT_NUMBER) {
												PsDebug.warning("parse error of face in line=" + st.lineno());
												// A malformed corner ends the corner loop without
												// being counted. The corners read before it still
												// form a face.
												break;
											}
											bNormal = true;
											normalInd[num] = (int) st.nval - 1;
										}
										else
											st.pushBack();
									}
									else {
										if (st.ttype == '/') {
											if (st.nextToken() != StreamTokenizer.TT_NUMBER) {
												PsDebug.warning("parse error of face in line=" + st.lineno());
												break;
											}
											bNormal = true;
											normalInd[num] = (int) st.nval - 1;
										}
										else {
											PsDebug.warning("parse error in face/ = " + m_numElements + "/" + num);
											break;
										}
									}
								}
								else
									st.pushBack();
								// next entry
								num++;
							}
							// add face index array into element vector
							if (num > 0) {
								PiVector f = new PiVector(num);
								f.copy(face, num);
								m_vElement.addElement(f);
								// in case of texture and normal faces
								// add to corresponding arrays
								if (bTexture && !PsJavaView.m_bFilterElementTexture) {
									PiVector texInd = new PiVector(num);
									texInd.copy(textureInd, num);
									m_vTextureInd.addElement(texInd);
								}
								if (bNormal && !PsJavaView.m_bFilterElementNormals) {
									PiVector norInd = new PiVector(num);
									norInd.copy(normalInd, num);
									m_vNormalInd.addElement(norInd);
								}
								m_numElements++;
							}
							else
								PsDebug.warning("face with no vertex in line=" + st.lineno());
							// skip rest of line
							while ((st.ttype != StreamTokenizer.TT_EOL) && (st.ttype != StreamTokenizer.TT_EOF))
								st.nextToken();
						}
					}
					// test for vertex token
					else if ("v".equals(st.sval)) {
						// read all entries of same line
						int num = 0;
						while (st.nextToken() == StreamTokenizer.TT_NUMBER) {
							if (num < 3) {
								// The number token is pushed back so that PuDouble.parseDouble
								// starts reading at it. Numbers after the third are taken as
								// integer color components from nval.
								st.pushBack();
								coord[num] = PuDouble.parseDouble(st);
							}
							else {
								colorInt[num - 3] = (int) st.nval;
							}
							num++;
						}
						cntVert++;
						// if vertices are filtered, keep only every 100th vertex
						if (PsJavaView.m_bFilterVertices && cntVert % 100 != 1) {
							continue;
						}
						// add vertex coordinates into vertex vector
						if (num > 0) {
							m_numVertices++;
							PdVector v = new PdVector(Math.min(3, num));
							v.copy(coord, num);
							m_vVertex.addElement(v);
							// three coordinates followed by three integer color components
							if (num == 6) {
								// java.awt.Color needs integer components in 0..255. Other values
								// throw and fail the parse.
								Color vc = new Color(colorInt[0], colorInt[1], colorInt[2]);
								m_vVertexColor.addElement(vc);
								m_numColors++;
							}
						}
						else
							PsDebug.warning("vertex with no coords in line=" + st.lineno());
					}
					// test for vertex color token
					else if ("vc".equals(st.sval)) {
						// read all entries of same line
						int num = 0;
						while (st.nextToken() == StreamTokenizer.TT_NUMBER) {
							st.pushBack();
							color[num] = (float) PuDouble.parseDouble(st);
							num++;
						}
						// check whether we have to use read data
						if (PsJavaView.m_bFilterVertexColors)
							continue;
						// check whether right color information is in
						// constructor
						if (num == 3) {
							// create color and add color into color vector
							Color vc = new Color(color[0], color[1], color[2]);
							m_vVertexColor.addElement(vc);
							m_numColors++;
						}
						else
							PsDebug.warning("vertex color with wrong num coords in line=" + st.lineno());
					}
					// test for vertex normal token
					else if ("vn".equals(st.sval)) {
						// read all entries of same line
						int num = 0;
						while (st.nextToken() == StreamTokenizer.TT_NUMBER) {
							st.pushBack();
							normal[num] = PuDouble.parseDouble(st);
							num++;
						}
						// check whether we have to use read data
						if (PsJavaView.m_bFilterVertexNormals)
							continue;
						// add vertex normal into normal vector
						if (num > 0) {
							PdVector vn = new PdVector(num);
							vn.copy(normal, num);
							m_vNormal.addElement(vn);
							m_numNormals++;
						}
						else
							PsDebug.warning("vertex normal with no coords in line=" + st.lineno());
					}
					// test for vertex texture token
					else if ("vt".equals(st.sval)) {
						// read all entries of same line
						int num = 0;
						while (st.nextToken() == StreamTokenizer.TT_NUMBER) {
							st.pushBack();
							texture[num++] = PuDouble.parseDouble(st);
						}
						// check whether we have to use read data
						if (PsJavaView.m_bFilterVertexTexture)
							continue;
						// add vertex texture coords into texture vector
						if (num > 0) {
							PdVector vt = new PdVector(num);
							vt.copy(texture, num);
							m_vTexture.addElement(vt);
							m_numTextures++;
						}
						else
							PsDebug.warning("vertex texture with no coords in line=" + st.lineno());
					}
					else if ("vd".equals(st.sval)) {
						// read all entries of same line
						int num = 0;
						while (st.nextToken() == StreamTokenizer.TT_NUMBER) {
							st.pushBack();
							data[num++] = PuDouble.parseDouble(st);
						}
						// add vertex user data into user vector
						if (num > 0) {
							PdVector vd = new PdVector(num);
							vd.copy(data, num);
							m_vVertexVector.addElement(vd);
							m_numVertexVectors++;
						}
						else
							PsDebug.warning("vertex user data with no values in line=" + st.lineno());
					}
					// test for polygon token
					else if ("l".equals(st.sval) || "lo".equals(st.sval)) {
						// if we should not read more, stop parsing
						// otherwise read polygon
						if (PsJavaView.m_bOnlyVertices) {
							bFinished = true;
							continue;
						}
						else {
							// read all entries of same line
							int num = 0;
							while (st.nextToken() == StreamTokenizer.TT_NUMBER) {
								polygon[num] = (int) st.nval - 1;
								st.nextToken();
								// check whether we may have to read texture or
								// normal indices
								if (st.ttype == '/') {
									// if next token is a number than it is
									// texture index
									if (st.nextToken() == StreamTokenizer.TT_NUMBER) {
										textureInd[num] = (int) st.nval - 1;
										st.nextToken();
										// check whether we have normal indices
										if (st.ttype == '/') {
											if (st.nextToken() != StreamTokenizer.TT_NUMBER) {
												PsDebug.warning("parse error of polygon in line=" + st.lineno());
												break;
											}
											normalInd[num] = (int) st.nval - 1;
										}
										else
											st.pushBack();
									}
									else {
										if (st.ttype == '/') {
											if (st.nextToken() != StreamTokenizer.TT_NUMBER) {
												PsDebug.warning("parse error of polygon in line=" + st.lineno());
												break;
											}
											normalInd[num] = (int) st.nval - 1;
										}
										else {
											PsDebug.warning("parse error in polygon/ = " + m_numPolygons + "/" + num);
											break;
										}
									}
								}
								else
									st.pushBack();
								// next entry
								num++;
							}
							// add polygon index array into polygon vector
							if (num > 0) {
								m_numPolygons++;
								PiVector p = new PiVector(num);
								p.copy(polygon, num);
								m_vPolygon.addElement(p);
							}
							else
								PsDebug.warning("polygon with no vertex in line=" + st.lineno());
							// skip rest of line
							while ((st.ttype != StreamTokenizer.TT_EOL) && (st.ttype != StreamTokenizer.TT_EOF))
								st.nextToken();
						}
					}
					// test for polygon color token
					else if ("lc".equals(st.sval)) {
						// if only vertices are read, skip the line
						if (PsJavaView.m_bOnlyVertices) {
							// In vertices-only mode, lc lines are skipped without ending the
							// parse, unlike f and l.
							while ((st.ttype != StreamTokenizer.TT_EOL) && (st.ttype != StreamTokenizer.TT_EOF))
								st.nextToken();
							continue;
						}
						// read all entries of same line
						int num = 0;
						while (st.nextToken() == StreamTokenizer.TT_NUMBER) {
							st.pushBack();
							color[num] = (float) PuDouble.parseDouble(st);
							num++;
						}
						// check whether right color information is in
						// constructor
						if (num == 3) {
							// create color and add color into color vector
							Color lc = new Color(color[0], color[1], color[2]);
							// Take care that m_vPolygonColorInd is bigger than
							// m_vPolygonColor
							// as we need the addiditonal info
							if (m_vPolygonColorInd.getSize() <= m_vPolygonColor.size() + 1)
								m_vPolygonColorInd.setSize(m_vPolygonColor.size() + 1000);
							// Each color is stored with the number of polygons read so far, which
							// is the index of the first polygon it applies to. A trailing entry
							// equal to the final polygon count is added after parsing.
							m_vPolygonColorInd.setEntry(m_vPolygonColor.size(), m_numPolygons);
							m_vPolygonColor.addElement(lc);
						}
						else
							PsDebug.warning("polygon color with wrong num coords in line=" + st.lineno());
					}
					// test for mesh type token
					else if ("mt".equals(st.sval)) {
						// read all entries of same line
						m_numMeshType = 0;
						// At most maxMeshType values fit. A longer mt line throws, and parse
						// returns false.
						m_meshType = new int[maxMeshType];
						while (st.nextToken() == StreamTokenizer.TT_NUMBER) {
							m_meshType[m_numMeshType] = (int) st.nval;
							m_numMeshType++;
						}
					}
					else if ("g".equals(st.sval)) {}
					// skip rest of line
					while ((st.ttype != StreamTokenizer.TT_EOL) && (st.ttype != StreamTokenizer.TT_EOF))
						st.nextToken();
					break;
				case StreamTokenizer.TT_EOL:
					break;
				case StreamTokenizer.TT_EOF:
					PsDebug.notify("eof token = " + st.sval);
					bFinished = true;
					break;
				// Any other token at the start of a line, such as a number or a symbol, aborts the
				// parse.
				default:
					// everything else is error
					PsDebug.warning("parsing broke abnormally in line=" + st.lineno() + " reading st.sval=" + st.sval
							+ ", st.ttype=" + st.ttype);
					return false;
				}
			}
		}
		// catch exceptions during read
		catch (Exception e) {
			PsDebug.warning("Exception thrown in line=" + st.lineno() + ", Exception = " + e);
			return false;
		}
		// This closes the run of the last polygon color, so read can use entry i+1 as the end of
		// run i.
		if (m_vPolygonColorInd.getSize() > 0)
			m_vPolygonColorInd.setEntry(m_vPolygonColor.size(), m_numPolygons);

		PsDebug.notify("num of lines  = " + st.lineno());
		PsDebug.notify("m_numVertices = " + m_numVertices);
		PsDebug.notify("m_numColors   = " + m_numColors);
		PsDebug.notify("m_numNormals  = " + m_numNormals);
		PsDebug.notify("m_numTextures = " + m_numTextures);
		PsDebug.notify("m_numElements = " + m_numElements);
		PsDebug.notify("m_numPolygons = " + m_numPolygons);
		PsDebug.notify("... finished");
		return true;
	}

	/**
	 * Write the given geometry into the given writer. If geometries are empty warnings are issued, too.
	 * 
	 * @param writer
	 *            Writer to write geometry to.
	 * @param geomArr
	 *            Geometries to be written.
	 * 
	 * @return success of writing.
	 */
	public boolean write(Writer writer, PgJvxSrc[] geomArr) throws IOException {
		// Only the first geometry of the array is written.
		if (geomArr == null || geomArr.length == 0 || geomArr[0] == null) {
			PsDebug.warning("missing geometry");
			return false;
		}

		boolean bIncludeNormals = true;
		boolean bIncludeTexture = true;
		boolean bIncludeVectors = true;
		if (m_geometryOption != null) {
			bIncludeNormals = m_geometryOption.get(3);
			bIncludeTexture = m_geometryOption.get(5);
			bIncludeVectors = m_geometryOption.get(6);
		}

		PgJvxSrc geom = (PgJvxSrc) geomArr[0];
		// writing header information
		writer.write("# Produced with JavaView v." + PsConfig.getVersion() + StrNL);
		writer.write("# JavaView is " + PsConfig.getCopyright() + ", " + PsConfig.getHomepage() + StrNL);
		writer.write("# by " + PsConfig.getAuthors() + StrNL);
		writer.write("#     File Format = Wavefront OBJ" + StrNL);
		writer.write("#     Geometry    = " + geom.getName() + StrNL);
		writer.write("#     Date        = " + new Date().toString() + StrNL + "#" + StrNL);
		int numOfVertices = geom.getNumVertices();
		writer.write("#     Number of Vertices = " + numOfVertices + StrNL);
		int numOfElements = geom.getNumElements();
		if (numOfElements > 0)
			writer.write("#     Number of Elements = " + numOfElements + StrNL);
		int numOfPolygons = geom.getNumPolygons();
		if (numOfPolygons > 0)
			writer.write("#     Number of Polygons = " + numOfPolygons + StrNL);
		if (bIncludeNormals && geom.getVertexNormals() != null)
			writer.write("#     Additional: Vertex Normals" + StrNL);
		if (bIncludeTexture && geom.getVertexTextures() != null)
			writer.write("#     Additional: Vertex Texture Coordinates" + StrNL);
		else if (bIncludeTexture && geom.getElementTextures() != null)
			writer.write("#     Additional: Element Texture Coordinates" + StrNL);
		// This condition repeats the one used for writing the vectors below; keep both in step.
		if (bIncludeVectors && m_bHandleVectors && geom.getNumVectorFields() != 0
				&& geom.getNumVectors(0) == geom.getNumVertices())
			writer.write("#     Additional: Vertex Vector Field" + StrNL);
		writer.write("#" + StrNL + "# End of Header" + StrNL);

		// now save vertices of geometry
		writePdVectors(writer, "Vertex", "v", numOfVertices, geom.getVertices());
		writer.flush();

		// if geometry includes vertex vectors save them
		if (bIncludeVectors && m_bHandleVectors && geom.getNumVectorFields() != 0
				&& geom.getNumVectors(0) == geom.getNumVertices()) {
			writePdVectors(writer, "Vertex Vector", "vd", geom.getVectors(0).length, geom.getVectors(0));
			writer.flush();
		}

		// if geometry includes vertex normals then write them
		m_bNormals = false;
		// A flag is set only when its list was actually written, so faces refer only to lists
		// present in the file.
		if (bIncludeNormals && geom.getVertexNormals() != null) {
			if (writePdVectors(writer, "Vertex Normal", "vn", numOfVertices, geom.getVertexNormals()))
				m_bNormals = true;
			writer.flush();
		}

		// if geometry includes vertex or element textures then write them
		m_bVertexTextures = false;
		m_bElementTextures = false;
		if (bIncludeTexture && geom.getVertexTextures() != null) {
			if (writePdVectors(writer, "Vertex Texture", "vt", numOfVertices, geom.getVertexTextures()))
				m_bVertexTextures = true;
		}
		else if (bIncludeTexture && geom.getElementTextures() != null) {
			if (writePdVectors(writer, "Element Texture", "vt", numOfElements, geom.getElementTextures()))
				m_bElementTextures = true;
		}
		// now save elements of geometry
		if (geom.getElements() != null) {
			writeElements(writer, numOfElements, geom.getElements());
			writer.flush();
		}

		// if geometry includes polygon normals then write them
		m_bPolygonNormals = false;
		if (bIncludeNormals && geom.getPolygonNormals() != null) {
			if (writePdVectors(writer, "Polygon Normal", "ln", numOfPolygons, geom.getPolygonNormals()))
				m_bPolygonNormals = true;
		}
		// now save polygons of geometry
		if (geom.getPolygons() != null)
			writePolygons(writer, numOfPolygons, geom.getPolygons());
		writer.flush();
		return true;
	}

	/**
	 * These flags are static. write sets them before calling writeElements and writePolygons,
	 * which read them to choose the corner format. The order of steps in write therefore matters,
	 * and all instances share the flags.
	 */
	protected static boolean m_bNormals = false;
	protected static boolean m_bVertexTextures = false;
	protected static boolean m_bElementTextures = false;
	protected static boolean m_bVertexVector = false;
	protected static boolean m_bPolygonNormals = false;

	/**
	 * Write the given vector array into the writer.
	 * 
	 * @param writer
	 *            Writer where to write vector array.
	 * @param num
	 *            Length of vector array.
	 * @param vector
	 *            Vector coordinates.
	 * 
	 */
	protected static boolean writePdVectors(Writer writer, String type, String id, int num, PdVector[] vector) throws IOException {
		// An invalid count or a missing array writes nothing and returns false.
		if (num < 0 || vector == null || num > vector.length)
			return false;
		writer.write("# " + type + " List" + StrNL);
		writer.write("# Number of " + type + "s = " + num + StrNL);

		for (int i = 0; i < num; i++) {
			writer.write(id + " ");
			if (vector[i] == null) {
				return false;
			}
			// At most three components are written per vector.
			int dim = Math.min(3, vector[i].getSize());
			for (int j = 0; j < dim; j++) {
				// Magnitudes up to 1e-10 are written as 0.0. Other values are narrowed to float.
				if (Math.abs(vector[i].m_data[j]) > 1.0e-10)
					writer.write(String.valueOf((float) vector[i].m_data[j]));
				else
					writer.write(String.valueOf(0.f));
				if (j < dim - 1)
					writer.write(" ");
			}
			writer.write(StrNL);
		}
		return true;
	}

	/**
	 * Write the given array of vector arrays into the writer.
	 * 
	 * @param writer
	 *            Writer where to write vector arrays.
	 * @param num
	 *            Number of vector arrays.
	 * @param vector
	 *            Vector arrays.
	 * 
	 */
	protected static boolean writePdVectors(Writer writer, String type, String id, int num, PdVector[][] vector) throws IOException {
		if (num < 0 || vector == null || num > vector.length)
			return false;
		writer.write("# " + type + " List" + StrNL);
		writer.write("# Number of " + type + "s = " + num + StrNL);
		for (int i = 0; i < num; i++) {
			if (vector[i] == null) {
				return false;
			}
			// Here every component is written, one line per corner of each element.
			for (int k = 0; k < vector[i].length; k++) {
				PdVector vt = (PdVector) vector[i][k];
				if (vt == null || vt.m_data == null) {
					return false;
				}
				writer.write(id + " ");
				for (int j = 0; j < vt.m_data.length; j++) {
					if (Math.abs(vt.m_data[j]) > 1.0e-10)
						writer.write(String.valueOf((float) vt.m_data[j]));
					else
						writer.write(String.valueOf(0.f));
					if (j < vt.m_data.length - 1)
						writer.write(" ");
				}
				writer.write(StrNL);
			}
		}
		return true;
	}

	/**
	 * Write the given element array into the writer.
	 * 
	 * @param writer
	 *            whither to write element array.
	 * @param num
	 *            Length of element array array.
	 * @param element
	 *            Element coordinates.
	 * 
	 */
	protected static boolean writeElements(Writer writer, int num, PiVector[] element) throws IOException {
		if (num < 0 || element == null || num > element.length)
			return false;
		writer.write("# Face List" + StrNL);
		writer.write("# Number of Faces = " + num + StrNL);

		int vertexInd;
		int numElemEntries = 1;
		for (int i = 0; i < num; i++) {
			writer.write("f  ");
			if (element[i] == null) {
				return false;
			}
			for (int j = 0; j < element[i].m_data.length; j++) {
				vertexInd = element[i].m_data[j] + 1;
				writer.write(String.valueOf(vertexInd));
				// write faces with normal and texture coords
				if ((m_bVertexTextures || m_bElementTextures)) {
					if (m_bVertexTextures)
						writer.write("/" + vertexInd);
					else
						writer.write("/" + (numElemEntries++));
					if (m_bNormals)
						writer.write("/" + vertexInd);
				}
				// write faces with normal coords
				else if (!m_bVertexTextures && !m_bElementTextures && m_bNormals)
					writer.write("//" + vertexInd);
				if (j < element[i].m_data.length - 1)
					writer.write(" ");
			}
			writer.write(StrNL);
		}
		return true;
	}

	/**
	 * Write the given polygon array into the writer.
	 * 
	 * @param writer
	 *            whither to write polygon array.
	 * @param num
	 *            Length of polygon array array.
	 * @param polygon
	 *            Polygon coordinates.
	 * 
	 */
	protected static boolean writePolygons(Writer writer, int num, PiVector[] polygon) throws IOException {
		if (num < 0 || polygon == null || num > polygon.length)
			return false;
		writer.write("# Polygon List" + StrNL);
		writer.write("# Number of Polygons = " + num + StrNL);

		int vertexInd;
		for (int i = 0; i < num; i++) {
			writer.write("l  ");
			if (polygon[i] == null) {
				return false;
			}
			for (int j = 0; j < polygon[i].m_data.length; j++) {
				vertexInd = polygon[i].m_data[j] + 1;
				writer.write(String.valueOf(vertexInd));
				if (m_bPolygonNormals)
					writer.write("/" + vertexInd);
				if (j < polygon[i].m_data.length - 1)
					writer.write(" ");
			}
			writer.write(StrNL);
		}
		return true;
	}

}
