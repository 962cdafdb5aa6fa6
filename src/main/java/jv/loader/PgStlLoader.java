package jv.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Vector;

import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public final class PgStlLoader extends PgAbstractLoader { // PgStlLoader

	// Fields:
		/**
		 * Number of points.
		 */
	protected int						m_numVertices = 0;
		/**
		 * Number of elements
		 */
	protected int						m_numElements = 0;
		/**
		 * Number of element normals.
		 */
	protected int 						m_numElementNormals = 0;
	/**
	 * Collect vertices.
	 */
	protected Vector					m_vVertex;
	/**
	 * Dimension of elements.
	 */
	protected int						m_dimOfElements = -1;		
	/**
	 * Collect elements.
	 */
	protected Vector					m_vElement;
	/**
	 * Collect element normals.
	 */
	protected Vector					m_vElementNormal;
	/**
	 * String for name of object.
	 */
	protected String					m_name;

	
// Constructors:
	/**
	 * Constructor of loader class.
	 */
	public PgStlLoader() {
		m_bIsEnabledOptimization = true;
	}

// Load and store:
	/**
	 * Reads an ASCII STL geometry from the given reader.
	 * @param in input reader to read STL from.
	 * @return an array of PgJvxSrc objects containing all geometry
	 * 			read from the input, or null on error.
	 */
	public PgJvxSrc[] read(BufferedReader in) {

		if(in==null) {
			PsDebug.warning("missing reader");
			return null;
		}

			// parse the file itself
		boolean check = parse(in);
		if(!check) {
			PsDebug.warning("error during parsing of reader");
			return null;
		}
		
			// new geometry
		PgJvxSrc geom = new PgJvxSrc();
		geom.setEnabledInstanceSharing(true);
		if(!PuString.isEmpty(this.m_name)) {
			geom.setName(this.m_name);
		}
		geom.setType(33);
		
			// vertex
		if(m_numVertices>0) {
			// The dimension is taken from the first vertex, which the parser always builds with 3
			// coordinates.
			PdVector individualV = (PdVector)m_vVertex.elementAt(0);
			geom.setDimOfVertices(individualV.getSize());
			geom.setNumVertices(m_numVertices);
			PdVector vertex[] = new PdVector[m_numVertices];
			m_vVertex.copyInto(vertex);
			geom.setVertices(vertex);
			m_vVertex = null;
		}

			// elements
		if(m_numElements>0) {	
			geom.setDimOfElements(m_dimOfElements);
			geom.setNumElements(m_numElements);
			PiVector element[] = new PiVector[m_numElements];
			m_vElement.copyInto(element);
			geom.setElements(element);
			m_vElement = null;
		}
		
			// element normals
		if(m_numElements > 0 && m_numElementNormals == m_numElements) {
			PdVector element[] = new PdVector[m_numElements];
			m_vElementNormal.copyInto(element);
			geom.setElementNormals(element);
			m_vElementNormal = null;
		}

		geom.showEdges(true);
		geom.showElements(true);
		geom.setEnabledInstanceSharing(false);
		
		return new PgJvxSrc[] { geom };
	}

	/**
	 * Main parsing procedure.
	 * @param bufReader input reader for STL.
	 * @return true, if no error occurred, false otherwise.
	 */
	protected boolean parse(BufferedReader bufReader) {

			// create array containing vertex indices of current face.
		int maxFaceSize = 200;
		// A facet may hold at most maxFaceSize vertices; this array receives their indices.
		int face[] = new int[maxFaceSize];

			// collect (temporarily) vertices, elements, and element normals
		m_vVertex = new Vector();
		m_vElement	= new Vector();
		m_vElementNormal = new Vector();
		
			// create new tokenizer
		StreamTokenizer st = new StreamTokenizer(bufReader);
		// Line ends must be visible so the solid name and the endsolid and end lines stop at the
		// end of their line.
		st.eolIsSignificant(true);
		// This drops '/' as the tokenizer's default comment character.
		st.ordinaryChars('/', '/');	
		st.ordinaryChars('_', '_');			
		// Clearing the numeric attribute and then marking digits, sign and dot as word chars makes
		// numbers arrive as TT_WORD strings. Coordinates are read from sval, and names like
		// "part_01" stay one word.
		st.ordinaryChar('-');
		st.ordinaryChar('+');
		st.ordinaryChar('.');
		st.ordinaryChars('0', '0');			// Ensure to parse postfix 0 inside names.
		st.ordinaryChars('1', '9');			// Ensure to parse 1...9 inside names.
		st.wordChars('^', '^');				// Protect all of the following against being parsed as numbers.
		st.wordChars('&', '&');
		st.wordChars('$', '$');
		st.wordChars('(', '(');
		st.wordChars(')', ')');
		st.wordChars('~', '~');
		st.wordChars('@', '@');
		st.wordChars('-', '-');
		st.wordChars('+', '+');
		st.wordChars('*', '*');
		st.wordChars('0', '0');
		st.wordChars('1', '9');
		st.wordChars('.','.');
		st.wordChars(',',',');
		st.wordChars(';',';');
		st.wordChars('_','_');  // Ensure to parse _ inside names
		st.wordChars(':', ':');
		st.wordChars('_','_');
		st.commentChar('#');

		m_numVertices 		= 0;
		m_numElementNormals	= 0;
		m_numElements 		= 0;
		
		int t;
		boolean bFacet = false;			// flag indicates that we are already inside facet.
		boolean bOuter = false;			// flag indicates that we are already inside outer loop.
		int numVerticesPerFace = 0;
		
		// loop through file
		try {
			while(true) { 
					// read next token
				t = st.nextToken();

					// and decode token type
				switch (t) {
					default:
						// Ordinary-char tokens such as '/' outside a solid name end up here.
						throw new IOException("unknown token type = "+st.ttype);
						
					// Only this case leaves the switch; the break after it ends the loop.
					case StreamTokenizer.TT_EOF:
						PsDebug.notify("eof token = "+st.sval);
						break;
		
					case StreamTokenizer.TT_EOL:		// Skip end of line.
						continue;
		
					case StreamTokenizer.TT_WORD:
						// A vertex is accepted only between outer/loop and endloop. Elsewhere it
						// falls through to the unknown-token error.
						if(bOuter && "vertex".equals(st.sval)) {
							PdVector v = new PdVector(3);
							for(int i=0; i<3; i++) {
								t = st.nextToken();
								v.m_data[i] = PuDouble.parseDouble(st.sval);
							}
							m_vVertex.addElement(v);
							// A vertex's index is its position in the running vertex count across
							// the whole file.
							face[numVerticesPerFace++] = m_numVertices++;
							continue;
						}

						if(bFacet && "normal".equals(st.sval)) {
							PdVector vn = new PdVector(3);
							for(int i=0; i<3; i++) {
								t = st.nextToken();
								vn.m_data[i] = PuDouble.parseDouble(st.sval);
							}
							vn.normalize();
							m_vElementNormal.addElement(vn);
							m_numElementNormals++;							
							continue;
						}
						
						// A facet inside an open facet is not matched here and ends parsing with
						// an error.
						if(!bFacet && "facet".equals(st.sval)) {
							bFacet = true;
							continue;
						}	

						if(bFacet && "endfacet".equals(st.sval)) {
							bFacet = false;

								// add last face to collection of faces.
							if(numVerticesPerFace>0) {
								m_numElements++;
								PiVector f = new PiVector(numVerticesPerFace);
								f.copy(face, numVerticesPerFace);
								numVerticesPerFace = 0;
								m_vElement.addElement(f);
							} else {
								throw new IOException("face with no vertex");
							}
							continue;
						}

						if(bFacet && "outer".equals(st.sval)) {
							bOuter = true;
							continue;
						}
						// A bare "loop" opens the vertex block just as "outer loop" does.
						if(bFacet && "loop".equals(st.sval)) {
							bOuter = true;
							continue;
						}
						if(bFacet && "endloop".equals(st.sval)) {
							bOuter = false;
							continue;
						}
						if("solid".equals(st.sval)) {
							this.m_name = "";
							t = st.nextToken();
							// A "solid" alone on its line leaves the name empty.
							if(t!=StreamTokenizer.TT_EOL) {
								// ordinaryChar must clear the whitespace attribute before
								// wordChars, so that spaces become part of a multi-word name.
								st.ordinaryChar(' ');
								st.wordChars(' ',' ');
								while(true) {
									if(st.sval != null) {
										this.m_name += st.sval;
									} else if (st.ttype == '\\') {
										this.m_name += "\\";
									}
									if((t=st.nextToken())==StreamTokenizer.TT_EOL || t==StreamTokenizer.TT_EOF)
										break;
								}
								// This restores space as whitespace for the rest of the file.
								st.whitespaceChars(' ',' ');
							}
							continue;
						}
						// Counters are not reset here, so several solids in one file merge into
						// one geometry.
						if("endsolid".equals(st.sval)) {
							t = st.nextToken();
							while(true) {
								if(t==StreamTokenizer.TT_EOL || t==StreamTokenizer.TT_EOF)
									break;
								t = st.nextToken();
							}
							continue;
						}
						if("end".equals(st.sval)) {
							PsDebug.warning("Found stl file with trailing 'end solid', still continue parsing.");
							t = st.nextToken();
							while(true) {
								if(t==StreamTokenizer.TT_EOL || t==StreamTokenizer.TT_EOF)
									break;
								t = st.nextToken();
							}
							continue;
						}
						throw new IOException("Unknown token = "+st.sval);
				}
				break;
			}
		} catch(IOException e) {
			PsDebug.warning("Exception thrown = "+e.toString()+"\n\tparsing broke abnormally in line="+st.lineno()
							+",\n\treading st.sval="+st.sval+",\n\tst.ttype="+st.ttype);
			return false;
		}
		
		PsDebug.notify("... finished");
		return(true);
	}
	
	public static boolean isAscii(BufferedReader in) throws IOException {
		char[] firstWord = new char[5];
        // The reset lets the caller parse from the first character again. A stream shorter than 5
        // chars leaves zero chars and never matches.
        in.mark(5);
        in.read(firstWord);
        in.reset();
        String str = new String(firstWord);
		return str.equalsIgnoreCase("solid");
	}
	
	/**
	 * Reads a binary STL geometry from the given stream.
	 * @param inReader input stream to read STL from.
	 * @return an array of PgJvxSrc objects containing all geometry 
	 * 			read from the input.
	 */
	public PgJvxSrc[] read( DataInputStream inReader ){

		// If an exception occurs after the array is built, the partly filled geometry is still
		// returned rather than null.
		PgJvxSrc geomArr[] = null;
		try {
			DataInputStream fis = inReader;

			byte[] data = new byte[80];
			fis.readFully(data); // first 80 bytes (header) is comment

			geomArr = new PgJvxSrc[1];
			geomArr[0] = new PgJvxSrc();
			PgJvxSrc geom = geomArr[0];
			geom.setType(33);			

			boolean bHasColorInformation = true;
			// A header beginning with "COLOR=" carries one RGB byte triple for all elements.
			bHasColorInformation &= data[0] == (byte)'C';
			bHasColorInformation &= data[1] == (byte)'O';
			bHasColorInformation &= data[2] == (byte)'L';
			bHasColorInformation &= data[3] == (byte)'O';
			bHasColorInformation &= data[4] == (byte)'R';
			bHasColorInformation &= data[5] == (byte)'=';

			if(bHasColorInformation) {
				// COLOR=
				int red   = (data[6]+256) % 256;
				int green = (data[7]+256) % 256;
				int blue  = (data[8]+256) % 256;

				Color color = new Color(red, green, blue);
				geom.setGlobalElementColor(color);
				
			}

			int[] numFacets = new int[4];
			for(int i = 0; i < 4; i++) {
				// The index is reversed so that the first byte read, the least significant, lands
				// in numFacets[3].
				numFacets[3-i] = fis.read();
			}
			// The four bytes after the header form a little-endian facet count. Bytes
			// 0x0C,0x00,0x00,0x00 give 12. The count is capped at Integer.MAX_VALUE/3 because
			// three vertices per facet must still fit in an int.
			int numElements = (numFacets[0] << 24) + (numFacets[1] << 16) + (numFacets[2] << 8) + numFacets[3];
			if(numElements < 0 || numElements > Integer.MAX_VALUE/3) {
				throw new IOException("invalid number of facets = "+numElements);
			}
			
			int counter = 0;
			Vector facets = new Vector();
			// Each facet record is 50 bytes: a normal of 12 bytes, three vertices of 12 bytes
			// each, and 2 attribute bytes. Reading stops at end of stream, so a short file yields
			// fewer facets than announced.
			while(facets.size() < numElements) {
				data = new byte[50];
				try {
					fis.readFully(data);
				} catch(EOFException eof) {
					break;
				}
				facets.addElement(data);
			}
			// From here on, the count is the number of records actually read.
			numElements = facets.size();

			geom.setNumVertices(numElements*3);
			geom.setNumElements(numElements);
			geom.assureElementNormals();

			PdVector [] vertices = geom.getVertices();
			PiVector []elements  = geom.getElements();
			PdVector [] normals  = geom.getElementNormals();

			int vertexCounter = 0;
			while(counter < numElements) {
				data = (byte[])facets.elementAt(counter);
				int i,j;
				for(i = 0; i < 3; i++) {
					normals[counter].m_data[i] = arr2float(data,i*4 /* offset*/);
				}
				elements[counter] = new PiVector(3);
				for (i=0;i<3;i++) { 
					for(j = 0;j<3;j++) {
						// Vertex i starts after the normal, at (i+1)*12. For example, the z of the
						// third vertex sits at 36+8=44.
						vertices[vertexCounter].m_data[j] = arr2float(data, (i+1)*12 + j*4 /*offset*/);
					}
					// Vertices are never shared, so facet k uses indices 3k, 3k+1 and 3k+2.
					elements[counter].m_data[i] = vertexCounter;
					vertexCounter++;
				}
				counter++;
			}


			if(numElements > 0) {
				geom.setDimOfVertices(geom.getVertex(0).getSize());
			} else {
				geom.setDimOfVertices(3);
			}
			// Activate geometry.
			geom.setVisible(true);
			geom.setElementNormals(normals);
				
		} catch (Exception e) {
			
			e.printStackTrace();
			PsDebug.warning("Error while reading file.");
		}

		return geomArr;
	}

	/**
	 * Converts four little endian bytes starting at the given offset into a float.
	 */
	private static float arr2float(byte[] arr, int start) {
		int i = 0;
		int accum = 0;
		for (int shiftBy = 0; shiftBy < 32; shiftBy += 8) {
			// Masking with 0xff stops sign extension. The byte at start becomes the lowest 8 bits.
			accum |= (arr[start + i] & 0xff) << shiftBy;
			i++;
		}
		return Float.intBitsToFloat(accum);
	}
	
	/**
	 * Write geometry into an ASCII output stream.
	 * @param writer ASCII output stream to write geometry to.
	 * @param geomArr array of geometries to write out.
	 * @return TRUE on successfully writing STL, FALSE if errors occurred.
	 */
	public boolean write(Writer writer, PgJvxSrc geomArr[]) throws IOException {

		if (geomArr==null || geomArr.length == 0 || geomArr[0]==null) {
			PsDebug.warning("missing geometry");
			return false;
		}

		int ind = 0;
		PgJvxSrc geom = null;
		do {
			geom = (PgJvxSrc)geomArr[ind];
			// This takes the first geometry with the same type that the readers set and with 3D
			// vertices.
			if(geom.getType()==33 && geom.getDimOfVertices()==3) {
				break;
			}
			ind++;
		} while(ind != geomArr.length);

		if(ind==geomArr.length) {
			PsDebug.warning("geometry array did not contain a 3D element set, STL export failed.");
			return false;
		}

		writer.write("solid "+geom.getName()+"\n");

			// cache geometry in arrays
		PdVector vertex[] 			= geom.getVertices();
		PiVector element[] 			= geom.getElements();
		PdVector elementNormal[] 	= geom.getElementNormals();
		
			// print out geometry
		String tab1 = "\t";
		String tab2 = "\t\t";
		String tab3 = "\t\t\t";
		int noe = geom.getNumElements();
		for(int i=0; i<noe; i++) {
			// line 1
			writer.write(tab1+"facet");

			// Without a normal, "facet" stands alone, which parse() accepts.
			if(elementNormal!=null && elementNormal[i]!=null) {
				String s = PuString.toString(elementNormal[i].m_data, true, false);
				writer.write(" normal "+s);
			}
			writer.write("\n");
			
			// line 2
			writer.write(tab2+"outer loop"+"\n");
			
			// line 3..size+2
			int len  = element[i].getSize();
			// All vertices of the element are written, so non-triangles are kept as they are.
			for(int j=0; j<len; j++) {
				String s = PuString.toString(vertex[element[i].m_data[j]].m_data, true, false);
				writer.write(tab3+"vertex "+s+"\n");
			}

			// last line
			writer.write(tab2+"endloop\n");
			writer.write(tab1+"endfacet\n");
		}
		writer.write("endsolid "+geom.getName());

		return true;
	}

} // end of class PgStlLoader
