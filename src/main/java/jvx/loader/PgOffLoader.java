package jvx.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Date;

import jv.loader.PgAbstractLoader;
import jv.loader.PgLoaderIf;
import jv.loader.PvDisplayOption;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * PgOffLoader is a reader for geometry in GeomView OFF file format.
 */
public final class PgOffLoader extends PgAbstractLoader
{
	private static final String StrNL = "\n";

/**
 * Load geometry from OFF file. 
 * @param fileName name of file.
 * @return array of loader objects.
 */
public static PgJvxSrc[] read(String fileName)
{
	BufferedReader in = PsUtil.open(fileName);
	if(in == null){
		PsDebug.warning("could not open = "+fileName);
		return null;
	}
	PgLoaderIf loader = new PgOffLoader(); 
	PgJvxSrc geomArr[] = loader.read(in);
	try {
		in.close();
	} catch(IOException ex) {
	}

	// if no geometry is read, then return right away.
	if(geomArr == null || geomArr.length <= 0 || geomArr[0] == null)
		return geomArr;
	if(geomArr.length == 1)
		geomArr[0].setName(PsUtil.getFileBaseName(fileName));
	else {
		// name geometries by filename with running numbers.
		for(int i = 0; i<geomArr.length; i++)
			geomArr[i].setName(PsUtil.getFileBaseName(fileName)+"["+i+"]");
	}
	return geomArr;
}

/**
  * Actual file read process.
  */
public jv.project.PgJvxSrc[] read(BufferedReader in)
{
	// check for consistency of reader.
	if(in == null){
		PsDebug.warning("missing reader");
		return null;
	}
	// Read, parse and fill data.
	PgJvxSrc geom = parse(in);
	if(geom == null) {
		PsDebug.warning("error during parsing of reader");
		return null;
	}

	// Init non-primitive geometries.
	geomInitType(geom);
	return new PgJvxSrc[] { geom };
}

/**
 * Geometry specific inits of visualization.
 */
private void geomInitType(PgJvxSrc geom) 
{
	// Turn on primitive specific graph options.
	switch(geom.getType()) {
		case 30:	// vertices
			geom.showVertices(true);
			break;
		case 32:	// polygons
			geom.showVertices(true);
			geom.showPolygons(true);
			geom.showEdges(true);
			break;
		case 33:	// elements
			geom.showEdges(true);
			geom.showElements(true);
			break;
		default:
			break; 
	}
}
/**
  * Set up and configure tokenizer and start parsing of data.
  * bufReader = file input reader.
  */
protected PgJvxSrc parse(BufferedReader bufReader) 
{
	// Set up tokenizer.
	StreamTokenizer st = new StreamTokenizer(bufReader);
	st.eolIsSignificant(false);
	st.ordinaryChars('/', '/');	// / used in OFF-files, so don't treat like comment
	st.whitespaceChars(';', ';');	// ; whitespace for OOGL's List files.
	st.commentChar('#');

	// parse the geometry.
	PgJvxSrc geom = parseGeom(st);
	return geom;
}

/**
  * Start parsing of file. 
  * return value = primitive read
  */
private PgJvxSrc parseGeom(StreamTokenizer st)
{
	// check for magic keyword OFF.
	try {
	while(true) {
		switch(st.nextToken()) {
		case StreamTokenizer.TT_WORD:
			if(st.sval.endsWith("OFF")) {
				PgJvxSrc geom = parseOff(st);
				return geom;
			} else if(st.sval.endsWith("VECT")) {
				PgJvxSrc geom = parseVect(st);
				return geom;
			} else if(st.sval.endsWith("LIST")) {
				PgJvxSrc geom = parseList(st);
				return geom;
			} else if(st.sval.endsWith("INST")) {
				PgJvxSrc geom = parseInst(st);
				return geom;
			}
			break;
		case StreamTokenizer.TT_EOF:
			PsDebug.warning("could not find magic keyword OFF");
			return null;
		}
	}
	} catch(IOException ex) {
		PsDebug.warning("Exception thrown in line="+st.lineno()+", Exception = "+ex);
		return null;
	}
}

/**
  * Start parsing of list. 
  * return value = primitive read
  */
private PgJvxSrc parseList(StreamTokenizer st)
{
	PsDebug.warning("method parseList not implemented yet, send your geometry to JavaView authors.");
	return null;
}

/**
  * Start parsing of vect. 
  * return value = primitive read
  */
private PgJvxSrc parseVect(StreamTokenizer st)
{
	PsDebug.warning("method parseVect not implemented yet, send your geometry to JavaView authors.");
	return null;
}

/**
  * Start parsing of instructions. 
  * return value = primitive read
  */
private PgJvxSrc parseInst(StreamTokenizer st)
{
	PgJvxSrc geom = null;
	PdMatrix mat = null;
	try {
		while(true) {
		switch(st.nextToken()) {
		case StreamTokenizer.TT_WORD:
			if(st.sval.equals("geom")) {
				geom = parseGeom(st);
			} else if(st.sval.equals("transform")) {
				// get matrix values.
				mat = new PdMatrix(4);
				for(int i=0; i<4; i++) {
					for(int j=0; j<4; j++)
						mat.m_data[j][i] = PuDouble.parseDouble(st);
				}
				// Hand back matrix in display options.
				m_displayOption = new PvDisplayOption();
				m_displayOption.setCameraMatrix(0, mat);
			} else {
				PsDebug.warning("identifier \"geom\" or \"transform\" expected in Inst");
				return null;
			}
			// if matrix and geometry set read then return.
			if(geom!=null && mat!=null)
				return geom;
			break;
		default:
			PsDebug.warning("identifier \"geom\" or \"transform\" expected in Inst");
			return null;
		}
		}
	} catch(IOException ex) {
		PsDebug.warning("Exception thrown in line="+st.lineno()+", Exception = "+ex);
		return null;
	}
}

/**
  * Parse OFF data and extract vertices and elements.
  *
  * In a typical OFF file, each vertex is described by its x y and z coordinates, 
  * while an element is described by the number of its vertices (k) and the list 
  * of these vertices.
  *
  *   OFF file; format:
  *     #vertices </# elements/> </# edges /> <final one is optional, expect 0>
  *   <then list of vertices:> x y z
  *   <then list of elements:> k n(1) n(2) ... n(k)
  *
  * CAUTION: the input processor ignores all "#" comments and ';' is treated
  * as white space.
  * Returned value = primitive read
  */
private PgJvxSrc parseOff(StreamTokenizer st)
{
	// initialize.
	int maxVertexSize = 4;
	int maxFaceSize = 200;
	double coord[] = new double[maxVertexSize];
	int face[] = new int[maxFaceSize];
	try {
		// Define some properties of geometry coded in keyword.
		int		dim			  = 3;
		PgJvxSrc geom		  = new PgJvxSrc();
			geom.setType(33);
		String 	keyword		  = st.sval;
		boolean bTexture      = keyword.startsWith("ST");
		if(bTexture) keyword = keyword.substring(2);
		boolean bColors       = keyword.startsWith("C");
		if(bColors) keyword = keyword.substring(1);
		boolean bNormals      = keyword.startsWith("N");
		if(bNormals) keyword = keyword.substring(1);
		boolean bHomogen      = keyword.startsWith("4");
		if(bHomogen) keyword = keyword.substring(1);
		boolean bDim          = keyword.startsWith("n");
		// read dimension if specified.
		if (bDim) {
			st.nextToken();
			if( st.ttype != StreamTokenizer.TT_NUMBER) {
				PsDebug.warning("missing dim of vertices="+st.lineno());
				return null;
			}
			dim = (int) st.nval;
		}
		if (bHomogen) dim++;
		if (dim < 1) {
			PsDebug.warning("invalid dim of vertices="+st.lineno());
			return null;
		}
		if (dim > coord.length)
			coord = new double[dim];

		// Read number of vertices.
		st.nextToken();
		if( st.ttype != StreamTokenizer.TT_NUMBER) {
			PsDebug.warning("missing number of vertices="+st.lineno());
			return null;
		}
		if (st.nval < 0) {
			PsDebug.warning("invalid number of vertices="+st.lineno());
			return null;
		}
		geom.setDimOfVertices(bHomogen ? dim-1 : dim);
		geom.setNumVertices((int) st.nval);
	
		// Read number of elements.
		st.nextToken();
		if( st.ttype != StreamTokenizer.TT_NUMBER) {
			PsDebug.warning("missing number of elements="+st.lineno());
			return null;
		}
		if (st.nval < 0) {
			PsDebug.warning("invalid number of elements="+st.lineno());
			return null;
		}
		geom.setDimOfElements(-1);
		geom.setNumElements((int) st.nval);
		
		// Initialize colors, normals, ...
		double alpha       = -1;
		int    dimNor	       = 3;
		int    dimTex	       = 2;
		
		// Read number of edges.
		st.nextToken();
		if( st.ttype != StreamTokenizer.TT_NUMBER) {
			PsDebug.warning("missing number of edges="+st.lineno());
			return null;
		}

		// Read in vertex coordinates.
		int            numVertices       = geom.getNumVertices();
		PdVector[]     vertex            = geom.getVertices();
		Color          vertexColor[]     = null;
		PdVector[]     vertexNormal      = null;
		PdVector[]     vertexTexture     = null;
		if(bColors) {
			geom.assureVertexColors();
			vertexColor = new Color[numVertices];
		}
		if(bNormals) {
			geom.assureVertexNormals();
			vertexNormal = geom.getVertexNormals();
		} 
		if(bTexture) {
			geom.assureVertexTextures();
			vertexTexture = geom.getVertexTextures();
		}
		
		// parse vertex lines. Number of vertex lines is determined by
		// number of vertices
		st.eolIsSignificant(true);
		int vertInd=0;
		
		while (vertInd < numVertices) {
			// read vertex coordinates.
			for(int num = 0; num < dim; num++) {
				coord[num] = PuDouble.parseDouble(st); 
			}
			if(bHomogen) {
				for(int num = 0; num < dim-1; num++)
					coord[num] /= coord[dim-1];
				vertex[vertInd].set(coord, dim-1);
			} else
				vertex[vertInd].set(coord, dim);
			if(bNormals) {
				// read vertex normal coordinates.
				for(int num = 0; num < dimNor; num++) {
					coord[num] = PuDouble.parseDouble(st); 
				}
				vertexNormal[vertInd].set(coord, dimNor);
			}
			if(bColors) {
				// read vertex color coordinates.
				for(int num = 0; num < 3; num++) {
					coord[num] = PuDouble.parseDouble(st);
					if(coord[num] > 1.)
						coord[num] /= 255.0;
				}
				vertexColor[vertInd] = new Color((float)coord[0],(float)coord[1],(float)coord[2]);
				st.nextToken();
				if(st.ttype == StreamTokenizer.TT_NUMBER) { // Read Alpha value
					st.pushBack();
					alpha = PuDouble.parseDouble(st);
				}
			}
			if(bTexture) {
				// read vertex texture coordinates.
				for(int num = 0; num < dimTex; num++) {
					coord[num] = PuDouble.parseDouble(st); 
				}
				vertexTexture[vertInd].set(coord, dimTex);
			}
			// setting color when ommitted in face handled later
			vertInd++;
		}
		st.eolIsSignificant(false);
		
		// finalize vertices by adding to geometry.
		if(vertexColor != null) {
			geom.setVertexColors(vertexColor);
  			geom.showVertexColors(true);
		}
		if(vertexNormal != null)
			geom.setVertexNormals(vertexNormal); 
		if(vertexTexture != null) {
			geom.setVertexTextures(vertexTexture);
  			geom.showVertexTexture(true);
		}

		// parse element lines. Number of element lines is 'numElements'.
		int            numElements       = geom.getNumElements();
		PiVector[]     element           = geom.getElements();
		Color          elementColor[] = null;
		st.eolIsSignificant(true);
		int elemInd = 0;
		while (elemInd < numElements) {
			st.nextToken();
			if( st.ttype == StreamTokenizer.TT_EOF) {
				PsDebug.warning("premature end of file");
				return null;
			}
			if( st.ttype == StreamTokenizer.TT_EOL) {
				continue;
			}
			if( st.ttype != StreamTokenizer.TT_NUMBER) {
				PsDebug.warning("missing size of face["+ elemInd+"] at line="+st.lineno());
				return null;
			}
			// read face vertex indices.
			int elemLen = (int) st.nval;
			if (elemLen < 0) {
				PsDebug.warning("invalid size of face["+ elemInd+"] at line="+st.lineno());
				return null;
			}
			if (elemLen > face.length)
				face = new int[elemLen];
			for(int num = 0; num < elemLen; num++) {
				st.nextToken();
				face[num] = (int) st.nval;
			}
			element[elemInd].setSize(elemLen);
			element[elemInd].set(face, elemLen);
			// read face color if present
			st.nextToken();
			if(st.ttype != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF) {
				st.pushBack();
				coord[0] = PuDouble.parseDouble(st); 
				st.nextToken();
				if(st.ttype != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF) {
					if (elementColor == null) {
						elementColor   = new Color[numElements];
						for(int kk = 0; kk<elemInd; kk++)
							elementColor[kk] = Color.white;
					}
					st.pushBack();
					for(int num = 1; num < 3; num++) {
						coord[num] = PuDouble.parseDouble(st); 
					}
					for(int num = 0; num < 3; num++) {
						if(coord[num] > 1.)
							coord[num] /= 255.0;
					}
					elementColor[elemInd] = new Color((float)coord[0],(float)coord[1],(float)coord[2]);
					st.nextToken();
					if(st.ttype != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF) { // Read Alpha value
						st.pushBack();
						alpha = PuDouble.parseDouble(st);
					}
				}
			} else if (elementColor!=null) {
				elementColor[elemInd] = Color.white;
			}
			elemInd++;
		}
		st.eolIsSignificant(false);
		
		if(elementColor != null) {
			geom.setElementColors(elementColor);
  			geom.showElementColors(true);
		} else if(vertexColor != null) {
			geom.showElementColors(true);
  			geom.showElementColorFromVertices(true);
  			geom.showSmoothElementColors(true);
		}
		
		if(alpha != -1) {
			if(alpha > 1)
				alpha /= 255.0;
			geom.setTransparency(1-alpha);
			geom.showTransparency(true);
		}
		return geom;
	} catch(IOException ex) {
		PsDebug.warning("Exception thrown in line="+st.lineno()+", Exception = "+ex);
		return null;
	}
}


/////////////////////////////////////////////////////////////////////////////
// Write routines.
/////////////////////////////////////////////////////////////////////////////
/**
  * Dump all information of geometry to OFF-file.
  */
public boolean write(Writer writer, PgJvxSrc geomArr[]) throws IOException
{
	if(geomArr == null || geomArr.length == 0 || geomArr[0] == null) {
		PsDebug.warning("missing geometry");
		return false;
	}
	PgJvxSrc geom = geomArr[0];
	if(geom.getType() != 33) {
		PsDebug.warning("geometry is not an element set");
		return false;
	}
	// Build keyword prefix C and N which begins OFF.
	String    id       = "";
	Color     vertexColor[]    = geom.getVertexColors();
	PdVector  vertexNormal[]   = geom.getVertexNormals();
	Color     elementColor[] = geom.getElementColors();
	if(vertexColor != null)
		id = id + "C";
	if(vertexNormal != null)
		id = id + "N";
	int numOfVertices = geom.getNumVertices();
	int numOfElements = geom.getNumElements();
	// Start with comments describing geometry.
	writer.write("# Produced with JavaView v."+PsConfig.getVersion()+StrNL);
	writer.write("# JavaView is "+PsConfig.getCopyright()+", "+ PsConfig.getHomepage()+ StrNL);
	writer.write("# by "+PsConfig.getAuthors() + StrNL);
	writer.write("#     File Format = GeomView OFF" + StrNL);
	writer.write("#     Date        = " + (new Date()).toString() + StrNL);
	writer.write("#     Scene Title = " + geom.getTitle() + StrNL);
	writer.write("#" + StrNL);
	writer.write("#     Geometry    = " + geom.getName() + StrNL);
	writer.write("#     Number of Vertices = "+numOfVertices+ StrNL);
	writer.write("#     Number of Elements = "+numOfElements+ StrNL);
	if(vertexColor != null)
		writer.write("#     Additional: Vertex Colors" + StrNL);
	if(vertexNormal != null)
		writer.write("#     Additional: Vertex Normals" + StrNL);
	if(elementColor != null)
		writer.write("#     Additional: Element Colors" + StrNL);
	writer.write("#" +StrNL+ "# End of Header" + StrNL);
	writer.write(id + "OFF" + StrNL);
	
	// Write out numbers of vertices, element, ...
	writer.write(String.valueOf(geom.getNumVertices()) + " "+
				 String.valueOf(geom.getNumElements()) + " 0" + StrNL);

	// Transparency applied to colors.
	boolean	bShowTransp = geom.isShowingTransparency();
	double transparency = geom.getTransparency();

	// fill in vertices
	if (numOfVertices > 0) {
		writer.write(writeVertices(numOfVertices, geom.getVertices(),	
				vertexColor, vertexNormal, bShowTransp, transparency));
	}
	// fill in elements.
	if (numOfElements > 0) {
		writer.write(writeElements(numOfElements, geom.getElements(),	
				elementColor, bShowTransp, transparency));
	}
	return true;
}

/**
 * Create string of all vertices, each line specifies coordinates + 
 * normal coordinates + color.
 * @param num number of vertices to write.
 * @return a string of the vertex data.
 */
protected static String writeVertices(int num, PdVector[] vertex, Color[] color, PdVector[] normal, boolean bShowTransp, double transparency)
{
	if(num <= 0 || vertex == null || num > vertex.length)
		return null;

	float  alpha	 = 1.f-(float) transparency;
	String stAlpha	 = (" "+String.valueOf(alpha));
	StringBuffer tmp = new StringBuffer("");
  
	for(int i=0; i<num; i++) {
		// Fill in vertex position.
		if(vertex[i] == null || vertex[i].getSize() == 0) {
			PsDebug.warning("missing vertex, ind = "+i);
			return null;
		}
		int dim = Math.min(3, vertex[i].getSize());
		for(int j = 0; j<dim; j++)
			if (Math.abs(vertex[i].m_data[j]) > 1.e-10)
				tmp.append(" " + PuString.toString((float) vertex[i].m_data[j]));
			else
				tmp.append(" 0.");
		// fill up to 3D if necessary, e.g. for polygon geometry.
		for(int j = dim; j<3; j++)
			tmp.append(" 0.");
		// Fill in normal direction.
		if(normal != null) {
			dim = Math.min(3, normal[i].getSize());
			for(int j = 0; j<dim; j++)
				if (Math.abs(normal[i].m_data[j]) > 1.e-10)
					tmp.append(" "+PuString.toString((float)normal[i].m_data[j]));
				else
					tmp.append(" 0.");
			for(int j = dim; j<3; j++)
				tmp.append(" 0.");
		}
		if(color != null) {
			tmp.append(" "+PdColor.toStringAsFloat(color[i]," "));
			if(bShowTransp)
				tmp.append(stAlpha);
		}
		tmp.append("\n");
	}
	return tmp.toString();
}
 
/**
 * Create string of all elements, each line specifies the element size,
 * its vertex indices and color info.
 */
protected static String writeElements(int num, PiVector[] element, Color[] color, boolean bShowTransp, double transparency)
{
	if(num <= 0 || element == null || num > element.length)
		return null;
	float  alpha	 = 1.f-(float) transparency;
	String stAlpha	 = (" "+String.valueOf(alpha));
	StringBuffer tmp = new StringBuffer("");
  
	// Fill in all elements, each line specifies size, indices and color info.
	for(int i=0; i<num; i++) {
		if(element[i] == null) {
			PsDebug.warning("missing element, ind = "+i);
			return null;
		}
		tmp.append(String.valueOf(element[i].getSize()));
		for (int j = 0; j < element[i].m_data.length; j++) {
			tmp.append(" " + String.valueOf(element[i].m_data[j]));
		}
		if(color != null) {
			tmp.append(" "+PdColor.toStringAsFloat(color[i]," "));
			if(bShowTransp)
				tmp.append(stAlpha);
		}
		tmp.append("\n");
	}
	return tmp.toString();
}

} // End of class
