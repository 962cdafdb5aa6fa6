/*
 * Converts between Surface Evolver fe text and a single PgJvxSrc geometry, in both directions.
 * read runs parse, which tokenizes the stream and fills the per-item Vectors and counters held in
 * instance fields. read then copies those into a new geometry and sets its display flags through
 * geomInitType. Each instance therefore holds the state of its most recent parse. write emits a
 * comment header, the dimension keywords and SIMPLEX_REPRESENTATION, then calls writeVertices,
 * followed by either an edge list for curves or writeElements for surfaces. Item numbers in the
 * file are 1-based and are stored 0-based in memory.
 */
package jvx.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import jv.loader.PgAbstractLoader;
import jv.loader.PgLoader;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loader to read and write Surface Evolver data files in the fe format.
 */
public final class PgFeLoader extends PgAbstractLoader {
    /**
     * Ways faces can be given: MESH_EDGE lists faces as signed edge numbers, MESH_SIMPLEX as
     * vertex numbers. parse starts in MESH_EDGE until the word SIMPLEX_REPRESENTATION is read.
     */
    private static final int MESH_EDGE = 1;
    private static final int MESH_SIMPLEX = 2;
    
    /**
     * Section the parser is in, switched by the words vertices, edges, faces and bodies; it
     * decides how a number at the start of a line is read.
     */
    private static final int ITEM_MODE_NONE = 1;
    private static final int ITEM_MODE_VERTEX = 2;
    private static final int ITEM_MODE_EDGE = 3;
    private static final int ITEM_MODE_FACE = 4;
    private static final int ITEM_MODE_BODY = 5;

    /** type of mesh. */
    protected int m_meshType;
    /** mesh representation type of SURFACE_EVOLVER data */
    protected int m_meshRepresentation;
    /** dimension of vectors */
    protected int m_dimOfVertices = -1;
    /** number of read in vertices, including gaps in their numbering */
    protected int m_numVertices = 0;
	/** list of vertices */
    protected Vector m_vVertex;
	/** number of read in edges, including gaps in their numbering */
    protected int m_numEdges = 0;
	/** list of direct edges. */
    protected Vector m_vEdge;
	/** list of edge colors ordered according to m_vEdge. */
    protected Vector m_vEdgeColor;
    /** dimension of elements */
    protected int m_dimOfElements = -1;
    /** number of read in elements */
    protected int m_numElements = 0;
    /** list of read in elements */
    protected Vector  m_vElement;
    /** number of read in tetrahedra */
    protected int m_numTetras = 0;
	/** list of tetrahedra. */
    protected Vector m_vTetra;
    /** set to true if the keyword LINEAR was read */
    protected boolean m_bLinear = false;
    /** store scale parameter from input file */
    protected double m_scale = 1.0;
	/** total time parameter */
    protected double m_totalTime = -1.0;
	/** view matrix parameters */
    protected PdMatrix m_viewMat = null;


      ///////////////////////////////////////////////////////////////////
      //    INPUT PART
      ///////////////////////////////////////////////////////////////////
      
    /**
     * Read a fe file and return one PgJvxSrc geometry.
     * @param in java.io.BufferedReader to read from.
     * @return PgJvxSrc[]: 
     *         array of read geometries, standard length is 1,
     *         null if an error occured.
     */
    public PgJvxSrc[] read(BufferedReader in) {
        // A null reader gives the same null result as a parse failure.
        if (in == null) {
            PsDebug.warning("missing reader");
            return null;
        }

		// parse in
        PgJvxSrc geom = new PgJvxSrc();
        // parse resets and refills the instance fields and counters used below; the data reaches
        // geom through those fields.
        boolean check = parse(in, geom);
		if (!check) {
			PsDebug.warning("error during parsing of reader");
            return null;
			
		}
        // convert result
        geom.setType(m_meshType);

		// set vertices
        if (m_numVertices > 0) {
			geom.setDimOfVertices(m_dimOfVertices);
            // parse has raised m_numVertices to the highest vertex number, so gaps in the file
            // numbering become vertices here; for example, vertices 1, 2 and 5 give five vertices.
            geom.setNumVertices(m_numVertices);
            PdVector vertex[] = geom.getVertices();
            int i = 0;
            for (Enumeration en = m_vVertex.elements(); i < m_numVertices && en.hasMoreElements(); i++) {
                PdVector v = (PdVector)en.nextElement();
                // Null slots from numbering gaps are skipped, so index i stays aligned with the
                // file number minus one, and that vertex is left as setNumVertices made it.
                if (v != null) vertex[i].copy(v);
            }
        }

		// set edges
        if (m_numEdges > 0) {
			// Each edge becomes a two-entry polygon holding its 0-based vertex pair.
			geom.setDimOfPolygons(2);
            geom.setNumPolygons(m_numEdges);
            PiVector pedge[] = geom.getPolygons();
            int i = 0;
            for (Enumeration en = m_vEdge.elements(); i < m_numEdges && en.hasMoreElements(); i++) {
                PiVector e = (PiVector)en.nextElement();
                // Gaps in edge numbering leave their polygon unset while keeping later edges at
                // their own index.
                if (e != null) pedge[i].copy(e);
            }

			// add edge colors if any
			if (m_vEdgeColor != null) {
				geom.assurePolygonColors();
	            Color colors[] = geom.getPolygonColors();
				i=0;
				// i advances for every enumerated entry, so colors stay aligned with edge indices.
				// Edges without a color keyword get the global polygon color, and edges past the
				// end of m_vEdgeColor are not set by this loop.
				for (Enumeration en = m_vEdgeColor.elements(); i < m_numEdges && en.hasMoreElements();) {
					Color col = (Color)en.nextElement();
					if (col != null) colors[i++] = col;
					else colors[i++] = geom.getGlobalPolygonColor();
				}
				geom.setPolygonColors(colors);
				geom.showPolygonColors(true);
			}
        }

		// set elements
        if (m_numElements > 0) {
			geom.setDimOfElements(m_dimOfElements);
            geom.setNumElements(m_numElements);
            PiVector pelement[] = geom.getElements();
            int i = 0;
            // Unlike vertices and edges, i only advances on non-null entries, so gaps in face
            // numbering are closed up and elements are renumbered densely. m_numElements counts
            // the faces actually read, which matches this count.
            for (Enumeration en = m_vElement.elements(); i < m_numElements && en.hasMoreElements();) {
                PiVector f = (PiVector)en.nextElement();
                if (f != null) pelement[i++].copy(f);
            }
        } // if elements
		geomInitType(geom);
		return new PgJvxSrc[] {geom};
	}
	
    /**
     * Init the display of the geometry depending on the type of the geometry.
     */
	private static void geomInitType(PgJvxSrc geom) {
		// Types without a case here, such as 34 from SURFACE_DIMENSION 3, keep the geometry's
		// existing display flags.
		switch (geom.getType()) {
			case 30: // point set
				geom.showVertices(true);
				break;
			case 32: // curve
				geom.showVertices(false);
				geom.showPolygons(true);
				geom.showEdges(true);
				break;
			case 33: // surface
				geom.showEdges(true);
				geom.showElements(true);
				break;
		}
	}

    /**
     * Implementation of a parser to import PgJvxSrc from a fe project file
     */
    protected boolean parse(BufferedReader bufReader, PgJvxSrc geom) {
        // A vertex may have at most 4 coordinates and a face at most 200 entries. Larger input
        // throws an index exception, which the catch below turns into a false return.
        int maxVertexSize = 4;
        int maxFaceSize = 200;
        double[] coord = new double[maxVertexSize];
        int[] face = new int[maxFaceSize];

        // Every call resets the shared fields, so an earlier parse does not carry over.
        // m_vEdgeColor stays null unless a color keyword appears in the edges section.
        m_vVertex = new Vector();
        m_vEdge = new Vector();
        m_vElement = new Vector();
        m_vTetra = new Vector();
        m_vEdgeColor = null;
        // Defaults before any keyword: three coordinates per vertex, mesh type 33 and edge-based
        // faces.
        m_dimOfVertices = 3;
        m_meshType = 33;
        m_meshRepresentation = MESH_EDGE;
        
        m_numVertices = 0;
        m_numEdges = 0;
        m_numElements = 0;
        m_numTetras = 0;
        // ind is the 0-based number of the current item line and is also used by a later color
        // keyword on that line. The max indices track the highest numbers seen, so gaps can be
        // counted at the end.
        int ind = 0;
        int maxVertexInd = 0;
        int maxEdgeInd = 0;
        int maxElementInd = 0;
        // lastVector is the item most recently created, and it is the target of the fixed and
        // nodisplay tags.
        P_Vector lastVector = null;
        
        boolean bSkip = false;
        int bItemMode = ITEM_MODE_NONE;
        StreamTokenizer st = new StreamTokenizer(bufReader);
        // EOL tokens are needed so that bEOLReached can tell a leading item number from numbers
        // later in the line.
        st.eolIsSignificant( true );
        st.wordChars('_','_'); // the char '_' shall be parsed as letter
        // With ':' as whitespace, a line like '1: 0 0 0' parses the same as '1 0 0 0'.
        st.whitespaceChars(':',':'); // the char ':' shall be parsed as whitespace
        // Both '/' and '#' start comments that run to the end of the line, which also hides the
        // '//' header that write emits.
        st.commentChar('/');
        st.commentChar('#');
        

        // numbers start a new item only at the beginning of a line
        boolean bEOLReached = true;

        try {
            while (!bSkip) {
            
                // read next token from file
                int nt = st.nextToken();
                switch (nt) {
                    case StreamTokenizer.TT_NUMBER:
                        // A number not at the start of a line is ignored here; words on the same
                        // line are still handled below.
                        if (!bEOLReached) break;
                        // File numbers are 1-based; ind stores them 0-based, so item 1 goes to
                        // slot 0.
                        ind = (int) st.nval - 1;
                        switch (bItemMode) {
                            case ITEM_MODE_VERTEX :
                                {
                                int num = 0;
                                for (int i = 0; i < m_dimOfVertices; i++) {
                                    // One value is taken per dimension, with the count set by
                                    // SPACE_DIMENSION or defaulting to 3.
                                    coord[i] = PuDouble.parseDouble(st);
                                    num++;
                                }
                                if (num == m_dimOfVertices) {
                                    m_numVertices++;
                                    PdVector v = new PdVector(m_dimOfVertices);
                                    v.copy(coord, m_dimOfVertices);
                                    // The Vector grows to at least ind+1 and at least doubles; for
                                    // example, size 4 with ind 9 gives 10, and size 4 with ind 4
                                    // gives 8. Slots not filled stay null.
                                    if (m_vVertex.size() < ind+1) m_vVertex.setSize(Math.max(ind+1, 2*m_vVertex.size()));
                                    maxVertexInd = Math.max(maxVertexInd, ind);
                                    
                                    // A repeated vertex number overwrites the earlier vector in
                                    // the same slot.
                                    m_vVertex.setElementAt(v, ind);
                                    lastVector = v;
                                } else {
                                    lastVector = null;
                                    PsDebug.warning("vertex with wrong number of coords in line="+st.lineno());
                                }
                                // The rest of the line goes to PgLoader.parseEndOfLine, and
                                // bEOLReached is left true for the next line.
                                PgLoader.parseEndOfLine(st);
                                break;
                                }
                            case ITEM_MODE_EDGE :
                                {
                                int vi1 = -1;
                                int vi2 = -1;
                                // The two vertex numbers must directly follow the edge number. A
                                // token that is not a number is consumed and leaves that end at
                                // -1.
                                if (st.nextToken() == StreamTokenizer.TT_NUMBER) {
                                    vi1 = (int)st.nval-1;
                                }
                                if (st.nextToken() == StreamTokenizer.TT_NUMBER) {
                                    vi2 = (int)st.nval-1;
                                }
                                // An edge with either end missing is not stored and leaves
                                // lastVector unchanged.
                                if ((vi1!=-1)&&(vi2!=-1)) {
                                    m_numEdges++;
                                    
                                    int num = 2;
                                    PiVector e = new PiVector(vi1, vi2);
                                    if (m_vEdge.size() < ind+1) {
                                        m_vEdge.setSize(Math.max(ind+1, 2*m_vEdge.size()));
                                    }
                                    maxEdgeInd = Math.max(maxEdgeInd, ind);
                                    
                                    m_vEdge.setElementAt(e, ind);
                                    lastVector = e;
                                    // Clearing bEOLReached makes later numbers on this line be
                                    // ignored until the next EOL, while words such as fixed and
                                    // color still apply to this edge.
                                    bEOLReached = false;
                                } else PsDebug.warning("edge with void vertex index in line="+st.lineno());
                                break;
                                }
                            case ITEM_MODE_FACE :
                                {
                                int num = 0;
                                // Reads numbers up to the first non-number, which pushBack returns
                                // to the stream so the word handler sees it.
                                while (st.nextToken() == StreamTokenizer.TT_NUMBER) {
                                    face[num] = (int)st.nval;
                                    // In edge representation, entries stay signed 1-based edge
                                    // numbers; in simplex representation, they become 0-based
                                    // vertex indices.
                                    if (m_meshRepresentation != MESH_EDGE) face[num]--; // correction for vertex indices
                                    num++;
                                }
                                st.pushBack();
                                // A face line with no entries ends parsing entirely, and parse
                                // still returns true with what was read so far.
                                if (num == 0) { 
                                    lastVector = null;
                                    PsDebug.warning("element with missing vertex index in line="+st.lineno());
                                    bSkip = true;
                                } else {
                                    PiVector f = new PiVector(num);
                                    if (m_meshRepresentation == MESH_EDGE) {
                                    	// get the direction of the ith edge
                                        for (int i = 0; i < num; i++) {
                                            // Each signed edge contributes its start vertex: a
                                            // positive number takes the edge's first vertex, a
                                            // negative one its second. For example, with edges
                                            // 1=(0,1), 2=(1,2) and 3=(0,2), face '1 2 -3' gives
                                            // vertices 0, 1, 2. The edges must already be read, or
                                            // the lookup throws and parse returns false.
                                            PiVector e = (PiVector)m_vEdge.elementAt(Math.abs(face[i])-1);
                                            if (face[i] > 0) f.m_data[i] = e.m_data[0];
                                            else f.m_data[i] = e.m_data[1];
                                        }
                                    } else f.copy(face, num); 
                                    if (m_vElement.size() < ind+1) m_vElement.setSize(Math.max(ind+1, 2*m_vElement.size()));
                                    maxElementInd = Math.max(maxElementInd, ind);
                                    m_vElement.setElementAt(f, ind); 
                                    lastVector = f;
                                    // The first face sets m_dimOfElements, and it becomes -1 once
                                    // sizes differ; for example, faces of 3, 3 and 4 entries give
                                    // -1. A value set earlier by SURFACE_DIMENSION or SOAPFILM is
                                    // overwritten by the first face.
                                    if (m_numElements == 0) m_dimOfElements = num;
                                    else if (m_dimOfElements != num) m_dimOfElements = -1; // different dimensions of elements
                                    m_numElements++;
                                    bEOLReached = false;
                                }                             
                                break;
                                }
                            // bEOLReached stays true in the bodies section, so every number there
                            // arrives here and is ignored.
                            case ITEM_MODE_BODY :

                                break;
                            
                            default:
                                // Numbers at a line start before any section keyword are reported
                                // and skipped.
                                PsDebug.warning("found number without being in mode, line="+st.lineno());
                                break;
                        }
                        break;
                    case StreamTokenizer.TT_EOL:
                        bEOLReached = true;
                        break;
                    case StreamTokenizer.TT_EOF:
                        // End of input stops the loop normally, so parse goes on to return true.
                        PsDebug.notify("eof token = "+st.sval);
                        bSkip = true;    
                        break;
                    case StreamTokenizer.TT_WORD:
						// Keywords compare without regard to case, so 'vertices' and 'VERTICES'
						// both switch the mode.
						if ("SIMPLEX_REPRESENTATION".equalsIgnoreCase(st.sval)) {
							m_meshRepresentation = MESH_SIMPLEX;
                        } else if ("SPACE_DIMENSION".equalsIgnoreCase(st.sval)) {
                            // If the next token is not a number, it is consumed and the dimension
                            // stays unchanged.
                            nt = st.nextToken();
							if (nt == StreamTokenizer.TT_NUMBER) {
								m_dimOfVertices = (int)st.nval;
							}
                        } else if ("SURFACE_DIMENSION".equalsIgnoreCase(st.sval)) {
                            nt = st.nextToken();
							if (nt == StreamTokenizer.TT_NUMBER) {
								// For example, SURFACE_DIMENSION 2 gives type 33 with three-entry
								// elements; any value other than 1, 2 or 3 gives type 30.
								switch ((int)st.nval) {
									case 1: m_meshType = 32; break;
									case 2: m_meshType = 33;
										m_dimOfElements = 3; break;
									case 3: m_meshType = 34;
										m_dimOfElements = 4; break;
                        			default : m_meshType = 30;
								}
							}
						} else if ("STRING".equalsIgnoreCase(st.sval)) {
							m_meshType = 32;
                        } else if ("SOAPFILM".equalsIgnoreCase(st.sval)) {
							m_meshType = 33;
							// Three-entry elements are only implied for SOAPFILM when
							// SIMPLEX_REPRESENTATION came earlier in the file.
							if (m_meshRepresentation == MESH_SIMPLEX) m_dimOfElements = 3;
                        } else if (("fixed".equalsIgnoreCase(st.sval)&&(lastVector!=null))) {
                                // Tag 3 is the tag that writeVertices emits as 'fixed', so a fixed
                                // vertex read here is written fixed again.
                                lastVector.setTag(3);
                        } else if ("vertices".equalsIgnoreCase(st.sval)) {
                            bItemMode = ITEM_MODE_VERTEX;
                        } else if ("edges".equalsIgnoreCase(st.sval)) {
                            bItemMode = ITEM_MODE_EDGE;
                        } else if ("faces".equalsIgnoreCase(st.sval)) {
                            bItemMode = ITEM_MODE_FACE;
                        } else if ("bodies".equalsIgnoreCase(st.sval)) {
                            bItemMode = ITEM_MODE_BODY;
                        } else if ("boundary".equalsIgnoreCase(st.sval)) {
					        // Consumes the single token that follows, the boundary argument;
					        // tension and wrap do the same below.
					        st.nextToken();
                        } else if ("read".equalsIgnoreCase(st.sval)) {
                            // A read command ends geometry parsing; later lines are not examined.
                            bSkip = true;
                        // controls from here
                        } else if ("tension".equalsIgnoreCase(st.sval)) {
					        st.nextToken();
                        } else if ("wrap".equalsIgnoreCase(st.sval)) {
					        st.nextToken();
                        } else if ("bare".equalsIgnoreCase(st.sval)) {
                        } else if ("nodisplay".equalsIgnoreCase(st.sval)) {
    						// Tag 15 is set on the most recent item; this loader only stores it.
    						lastVector.setTag(15);
                        } else if ("constraints".equalsIgnoreCase(st.sval)) {
					        while (st.nextToken() == StreamTokenizer.TT_NUMBER);
							// All numeric arguments are consumed, and the first non-number goes
							// back to the stream.
							st.pushBack();
                        } else if ("volume".equalsIgnoreCase(st.sval)) {
					        // Values read with PuDouble.parseDouble are discarded here, as for
					        // most such keywords; only SCALE, TOTAL_TIME and VIEW_MATRIX keep
					        // theirs.
					        PuDouble.parseDouble(st);
                        } else if ("area".equalsIgnoreCase(st.sval)) {
					        PuDouble.parseDouble(st);
                        } else if ("length".equalsIgnoreCase(st.sval)) {
					        PuDouble.parseDouble(st);
                        } else if ("CONSTRAINT".equalsIgnoreCase(st.sval)) {
					        // Definition keywords such as CONSTRAINT, define, FUNCTION, PARAMETER
					        // and QUANTITY skip the rest of their line.
					        PgLoader.parseEndOfLine(st);
                        } else if ("CONSTRAINT_TOLERANCE".equalsIgnoreCase(st.sval)) {
					        PuDouble.parseDouble(st);
                        } else if ("define".equalsIgnoreCase(st.sval)) {
					        PgLoader.parseEndOfLine(st);
                        // props
                        } else if ("color".equalsIgnoreCase(st.sval)) {
    					    // Colors are looked up by name and stored only in the edges section,
    					    // at the index of the edge number that began the current line; for
    					    // example, '3 1 2 color red' stores red at index 2.
    					    nt = st.nextToken();
                            if (nt == StreamTokenizer.TT_WORD) {
                                Color color = PdColor.getColorFromName(st.sval);
                                switch (bItemMode) {
									case ITEM_MODE_EDGE:
										if (m_vEdgeColor == null) m_vEdgeColor = new Vector(ind+1);
										if (m_vEdgeColor.size() < ind+1) m_vEdgeColor.setSize(Math.max(ind+1, 2*m_vEdgeColor.size()));
										m_vEdgeColor.setElementAt(color, ind);
										break;
                                    }
                            }
                        // global props
                        } else if ("FUNCTION".equalsIgnoreCase(st.sval)) {
					        PgLoader.parseEndOfLine(st);
                        } else if ("LINEAR".equalsIgnoreCase(st.sval)) {
                            m_bLinear = true;
                        } else if ("PARAMETER".equalsIgnoreCase(st.sval)) {
					        PgLoader.parseEndOfLine(st);
                        } else if ("QUANTITY".equalsIgnoreCase(st.sval)) {
					        PgLoader.parseEndOfLine(st);
                        } else if ("QUANTITIY".equalsIgnoreCase(st.sval)) {
					        PgLoader.parseEndOfLine(st);
                        } else if ("SCALE".equalsIgnoreCase(st.sval)) {
					        // m_scale is stored but not applied to the coordinates here.
					        m_scale = PuDouble.parseDouble(st);
                        } else if ("SCALE_LIMIT".equalsIgnoreCase(st.sval)) {
					        PuDouble.parseDouble(st);
                        } else if ("TOTAL_TIME".equalsIgnoreCase(st.sval)) {
					        m_totalTime = PuDouble.parseDouble(st);
                        } else if ("VIEW_MATRIX".equalsIgnoreCase(st.sval)) {
							// Sixteen values are read row by row into a 4x4 matrix.
							m_viewMat = new PdMatrix(4);
							for (int i = 0; i < 4; i++) for (int j = 0; j < 4; j++)
					        m_viewMat.setEntry(i, j, PuDouble.parseDouble(st));
                        } else if ("ZOOM_VERTEX".equalsIgnoreCase(st.sval)) {
					        PuDouble.parseDouble(st);
                        }
                        break;
                    default:
                        // Other token types, such as quoted strings, are only reported.
                        PsDebug.warning("parsing broke abnormally in line="+st.lineno()+" reading st.sval="+st.sval+", st.ttype="+st.ttype);
                        break;
                }
            }
        }
        catch( Exception e ) {
            // Any exception, including a face referring to an unread edge or an overlong line,
            // makes parse return false, so read returns null.
            PsDebug.warning("Exception thrown in line="+st.lineno()+", Exception = "+e);
            return false;
        }

        // show results
        PsDebug.notify("num of lines  = "+(st.lineno()));
        PsDebug.notify("numVertices = "+m_numVertices);
        PsDebug.notify("numElements = "+m_numElements);
        PsDebug.notify("... finished");
        // Counts become the highest number plus one, so gaps in numbering are kept as empty slots.
        // Elements keep the count of faces actually read, which matches the compaction in read.
        if (m_numVertices > 0) m_numVertices = maxVertexInd+1;
        if (m_numEdges > 0) m_numEdges = maxEdgeInd+1;
        return true;
    }

    
      ///////////////////////////////////////////////////////////////////
      //    OUTPUT PART
      ///////////////////////////////////////////////////////////////////
    
    /**
     * Write a fe type project file.
     * @param writer writer 'already' open for writing.
     * @param geomArr wrapper class holding all data to write, if is null or
     *        geometry is null a message is issued, but no writing takes place.
     * @return boolean true if writing was ok, otherwise false.
     * 
     */
    public boolean write(Writer writer, PgJvxSrc geomArr[]) throws IOException {

        // Only the first geometry of the array is written.
        if ((geomArr == null) || (geomArr.length==0) || (geomArr[0] == null)) {
            PsDebug.warning("missing geometry");
            return false;
        }
        PgJvxSrc geom = geomArr[0];
 
        // write header
        writer.write("// Produced with JavaView v."+PsConfig.getVersion()+"\n");
        writer.write("// JavaView is "+PsConfig.getCopyright()+", "+PsConfig.getHomepage()+"\n");
        writer.write("// by "+PsConfig.getAuthors()+"\n");
        writer.write("//     File Format = Surface Evolver FE"+"\n");
        writer.write("//     Date        = "+new Date().toString()+"\n");
        writer.write("//     Scene Title = "+geom.getTitle()+"\n");
        writer.write("//"+"\n");
        writer.write("//     Geometry    = "+geom.getName()+"\n");
        int numOfVertices = geom.getNumVertices();
        writer.write("//     Number of Vertices = "+numOfVertices+"\n");
        int numOfElements = geom.getNumElements();
        if (numOfElements > 0) {
            writer.write("//     Number of Elements = "+numOfElements+"\n");
        }
        if (geom.getVertexNormals() != null) {
            writer.write("//     Additional: Vertex Normals"+"\n");
        }
        writer.write("//"+"\n");
        writer.write("// End of Header"+"\n");
        
        // write dimensions
        int dimOfSimplex = geom.getDimOfSimplex();
        // Dimensions 0 and 1 are both written as STRING; only dimensions above 2 use
        // SURFACE_DIMENSION.
        if ((dimOfSimplex==0)||(dimOfSimplex==1)) writer.write("STRING"+"\n");
        else if (dimOfSimplex==2) writer.write("SOAPFILM"+"\n");
        else if (dimOfSimplex>2) writer.write("SURFACE_DIMENSION "+dimOfSimplex+"\n");
        writer.write("SPACE_DIMENSION "+geom.getDimOfVertices()+"\n");
        // Faces are always written as vertex numbers, which parse reads back because
        // SIMPLEX_REPRESENTATION comes before them.
        writer.write("SIMPLEX_REPRESENTATION"+"\n");

        PdVector vertex[] = geom.getVertices();
        PiVector element[] = geom.getElements();
        PiVector neighbour[] = geom.getNeighbours();
        // mark vertices of border edges as fixed
        if (neighbour != null) {
            for (int i=0; i<numOfElements; i++) {
                int len = element[i].getSize();
                for (int j=0; j<len; j++) {
                    if (neighbour[i].m_data[j] < 0) {
                        vertex[element[i].m_data[(j+1)%len]].setTag(3);
                        vertex[element[i].m_data[(j+2)%len]].setTag(3);
                    }
                }
            }
        }
        // Vertices are written for every dimension, and a failed vertex block stops before any
        // edges or faces.
        if (!writeVertices(writer, numOfVertices, vertex)) return false;
        // Curves and point sets stop after the edge list, without a faces section.
        if (dimOfSimplex < 2) {
            // curves and point sets: each segment of a polygon is an edge
            PiVector polygon[] = geom.getPolygons();
            if (geom.getNumPolygons() > 0) writer.write("edges"+"\n");
            // Edges are numbered 1, 2, ... across all polygons, and each consecutive vertex pair
            // becomes one edge. For example, polygon (0,1,2) gives '1 1 2' and '2 2 3'; the last
            // vertex is not joined back to the first.
            for (int i=0, e=0; i<geom.getNumPolygons(); i++)
                for (int j=0; j<polygon[i].getSize()-1; j++)
                    writer.write((++e)+" "+(polygon[i].m_data[j]+1)+" "+(polygon[i].m_data[j+1]+1)+"\n");
            return true;
        }
        if (!writeElements(writer, numOfElements, element)) return false;
        return true;
    }

    /**
     * Write the vertex block of a fe type project file.
     * @param writer writer 'already' open for writing.
     * @param num number of vertices to write.
     * @param vertices vertices to write.
     * @return boolean true if writing was ok, otherwise false.
     * 
     */
    protected static boolean writeVertices(Writer writer, int num, PdVector vertices[]) throws IOException {
        // Returns false without writing when num is not positive or exceeds the array length.
        if ((num <= 0) || (vertices == null) || (num > vertices.length)) return false;
        writer.write("vertices"+"\n");
        for (int i = 0; i < num; i++) {
            // A null or empty vertex stops writing partway, after the earlier lines have already
            // gone to the writer.
            if ((vertices[i] == null)||(vertices[i].m_data.length == 0)) {
                    PsDebug.warning("missing vertex, ind = "+i); 
                    return false;
            }
            // Each line is the 1-based vertex number followed by the coordinates as formatted by
            // PuString.toString.
            writer.write((i+1)+" "+PuString.toString(vertices[i].m_data));
			if (vertices[i].hasTag(3)) {
				writer.write("  fixed");
			}
			writer.write("\n");
        }
        return true;
    }
    /**
     * Write the face block of a fe type project file.
     * @param writer writer 'already' open for writing.
     * @param num number of elements to write.
     * @param elements elements to write.
     * @return boolean true if writing was ok, otherwise false.
     * 
     */
    protected static boolean writeElements(Writer writer, int num, PiVector elements[]) throws IOException {
        // Returns false without writing when num is not positive or exceeds the array length.
        if ((num <= 0) || (elements == null) || (num > elements.length)) return false;
        // surfaces
        // the word "faces" must be written for fe files
        writer.write("faces"+"\n");
        boolean bFoundBug = false;
        for (int i = 0; i < num; i++) {
            if ((elements[i] == null)||(elements[i].m_data.length == 0)) {
                    PsDebug.warning("missing element, ind = "+i); 
                    return false;
            }
            // Elements that are not three-entry are warned about only once per call, but are still
            // written with all their vertices.
            if ((!bFoundBug)&&(elements[i].m_data.length != 3)) {
                    PsDebug.warning("element["+i+"] is not a simplex as required in SIMPLEX_REPRESENTATION");
                    bFoundBug = true;
            }
            // Each line is the 1-based element number followed by its 1-based vertex indices; for
            // example, element 0 with vertices (0,1,2) gives '1 1 2 3'.
            writer.write(i+1+""); // index of the element
            for (int k=0; k<elements[i].m_data.length; k++)
                writer.write(" "+(elements[i].m_data[k]+1));
			writer.write("\n");
        }
        return true;
    }


}
