/*
 * Reads stereo lithography geometry from ascii text or from binary data and writes one chosen
 * geometry as ascii text. For ascii input, read(BufferedReader) calls parse, which tokenizes the
 * text and collects vertices, facets and facet normals into the m_v vectors and counters, then
 * copies them into a new PgJvxSrc and drops the vectors. isAscii peeks at the first five
 * characters so a caller can choose between the two readers. read(DataInputStream) decodes the
 * binary record layout with arr2float and merges equal vertices through a lexicographically
 * ordered tree. write emits a facet block with an optional normal and its vertex lines per
 * element.
 */
package jvx.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Vector;

import jv.loader.PgAbstractLoader;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.util.PuAVLTree;
import jvx.util.PuComparePdVectorsLexi;

/**
 * PgStlbLoader reads ascii and binary STL stereo lithography files and writes
 * ascii STL files. STL is a surface oriented description of a 3D solid object
 * with polygons, where each polygon may have a normal indicating the outer
 * side of the surface.
 */

public final class PgStlbLoader extends PgAbstractLoader {

  // ===========================================================
  // Fields
  // ===========================================================

  /**
   * Keeps temporary besides reading.
   */
  protected int m_numVertices = 0;

  /**
   * Counters and buffers are filled by parse and read back by read(BufferedReader); the vectors
   * are set to null once copied into the geometry.
   */
  protected int m_numElements = 0;

  /**
   * Counts normal lines; normals are attached only when this equals m_numElements.
   */
  protected int m_numElementNormals = 0;

  protected Vector m_vVertex;

  protected int m_dimOfElements = -1;

  protected Vector m_vElement;

  protected Vector m_vElementNormal;

  /**
   * Set from the rest of the line after the solid keyword, including blanks, and reset to empty
   * when solid ends its line.
   */
  protected String m_name;

  // ===========================================================
  // Constructors
  // ===========================================================

  /**
   * Construct StlLoader.
   */
  public PgStlbLoader() {
    m_bIsEnabledOptimization = true;
  }

  // ===========================================================
  // Methods
  // ===========================================================

  /**
   * Read Geometry from reader.
   * 
   * @param in
   *          stream to read object from.
   */
  public PgJvxSrc[] read(BufferedReader in) {
    if (in == null) {
      PsDebug.warning("missing reader");
      return null;
    }
    boolean check = parse(in);
    if (check == false) {
      PsDebug.warning("error during parsing of reader");
      return null;
    }
    PgJvxSrc geom = new PgJvxSrc();
    // Instance sharing is switched on only while the arrays are handed to the geometry and
    // switched off before returning.
    geom.setEnabledInstanceSharing(true);

    if (!PuString.isEmpty(m_name))
      geom.setName(m_name);
    geom.setType(33);
    PdVector vertex[];
    // The vertex dimension comes from the first parsed vertex, which parse always builds with
    // three coordinates.
    if (m_numVertices > 0) {
      PdVector v = (PdVector) m_vVertex.elementAt(0);
      geom.setDimOfVertices(v.getSize());
      geom.setNumVertices(m_numVertices);
      vertex = new PdVector[m_numVertices];
      m_vVertex.copyInto(vertex);
      geom.setVertices(vertex);
      m_vVertex = null;
    }

    if (m_numElements > 0) {
      geom.setDimOfElements(m_dimOfElements);
      geom.setNumElements(m_numElements);
      PiVector element[] = new PiVector[m_numElements];
      m_vElement.copyInto(element);
      geom.setElements(element);
      m_vElement = null;
    }

    // Element normals are attached only when their count matches the facet count, e.g. 10 facets
    // with 10 normal lines; any mismatch leaves the geometry without element normals.
    if (m_numElements > 0 && m_numElementNormals == m_numElements) {
      PdVector elementNormal[] = new PdVector[m_numElements];
      m_vElementNormal.copyInto(elementNormal);
      geom.setElementNormals(elementNormal);
      m_vElementNormal = null;
    }

    geom.showEdges(true);
    geom.showElements(true);
    geom.setEnabledInstanceSharing(false);
    PgJvxSrc[] geomArr = new PgJvxSrc[1];
    geomArr[0] = geom;
    return geomArr;
  }

  /***
   * Parse an ascii STL file with a StreamTokenizer.
   */
  protected boolean parse(BufferedReader bufReader) {
    // Holds the vertex indices of the current facet and is doubled when full, so a 201st vertex in
    // one facet grows it from 200 to 400 entries.
    int maxFaceSize = 200;
    int face[] = new int[maxFaceSize];
    m_vVertex = new Vector();
    m_vElement = new Vector();
    m_vElementNormal = new Vector();

    StreamTokenizer st = new StreamTokenizer(bufReader);
    st.eolIsSignificant(true);

    // Number parsing is switched off: the digits, '-', '+' and '.' are made ordinary, which clears
    // their number attribute, and then word characters, so a coordinate such as -1.5e3 arrives as
    // one word token for PuDouble.parseDouble.
    st.ordinaryChars(47, 47);
    st.ordinaryChars(95, 95);
    // not number
    st.ordinaryChar('-');
    st.ordinaryChar('+');
    st.ordinaryChar('.');
    st.ordinaryChars(48, 48);
    st.ordinaryChars(49, 57);
    // all others are words
    st.wordChars(94, 94); // ^
    st.wordChars(38, 38); // &
    st.wordChars(36, 36); // $
    st.wordChars(40, 40); // (
    st.wordChars(41, 41); // )
    st.wordChars(126, 126); // ~
    st.wordChars(64, 64); // @
    st.wordChars(45, 45); // -
    st.wordChars(43, 43); // +
    st.wordChars(42, 42); // *
    st.wordChars(48, 48);
    st.wordChars(49, 57);
    st.wordChars('.', '.');
    st.wordChars(',', ',');
    st.wordChars(';', ';');
    st.wordChars(95, 95);
    st.wordChars(':', ':');
    st.wordChars('_', '_');
    // Text after # up to the line end is skipped.
    st.commentChar('#');

    // Counters are reset so a second parse on the same loader starts from zero.
    m_numVertices = 0;
    m_numElementNormals = 0;
    m_numElements = 0;
    int token;
    boolean bFacet = false;
    boolean bOuter = false;
    int numVerticesPerFace = 0;
    PdVector vn;
    PiVector f;

    try {
      // facet, outer, loop and their end keywords toggle bFacet and bOuter, and vertex and normal
      // lines are accepted only in the matching state; any other word throws, which makes parse
      // return false.
      while (true) {
        switch (st.nextToken()) {
          case StreamTokenizer.TT_EOL:
            break;

          case StreamTokenizer.TT_EOF:
            PsDebug.notify("eof token = " + st.sval);
            break;

          case StreamTokenizer.TT_WORD:
            // check for Keywords
            if (bOuter && "vertex".equals(st.sval)) {
              // Every vertex line creates a new vertex with the next running index; ascii input
              // does not merge equal positions, so n triangles yield 3n vertices.
              PdVector v = new PdVector(3);
              for (int i = 0; i < 3; i++) {
                // The three following tokens are taken as coordinates without checking their type.
                st.nextToken();
                v.m_data[i] = PuDouble.parseDouble(st.sval);
              }
              m_vVertex.addElement(v);
              if (numVerticesPerFace == face.length) {
                int[] larger = new int[2 * face.length];
                System.arraycopy(face, 0, larger, 0, face.length);
                face = larger;
              }
              face[(numVerticesPerFace++)] = (m_numVertices++);
              continue;
            }
            if (bFacet && "normal".equals(st.sval)) {
              vn = new PdVector(3);
              for (int i = 0; i < 3; i++) {
                st.nextToken();
                vn.m_data[i] = PuDouble.parseDouble(st.sval);
              }
              // Normals are stored with unit length.
              vn.normalize();
              m_vElementNormal.addElement(vn);
              m_numElementNormals++;
              continue;
            }
            if (!bFacet && "facet".equals(st.sval)) {
              bFacet = true;
              continue;
            }
            if (bFacet && "endfacet".equals(st.sval)) {
              bFacet = false;
              // A facet closed without any vertex is an error; otherwise its collected indices,
              // e.g. 6, 7, 8 for the third triangle, become one element and the buffer count
              // starts again at zero.
              if (numVerticesPerFace > 0) {
                m_numElements++;
                f = new PiVector(numVerticesPerFace);
                f.copy(face, numVerticesPerFace);
                numVerticesPerFace = 0;
                m_vElement.addElement(f);
              } else {
                throw new IOException("face with no vertex");
              }
              continue;
            }
            // Both outer and loop open the vertex state, so outer loop and a bare loop are
            // accepted alike.
            if (bFacet && "outer".equals(st.sval)) {
              bOuter = true;
              continue;
            }
            if (bFacet && "loop".equals(st.sval)) {
              bOuter = true;
              continue;
            }
            if (bFacet && "endloop".equals(st.sval)) {
              bOuter = false;
              continue;
            }
            // For solid, the blank becomes a word character so the rest of the line arrives as
            // words with their blanks; ordinary characters other than a backslash are dropped from
            // the name. Blanks become whitespace again afterwards.
            if ("solid".equals(st.sval)) {
              m_name = "";
              token = st.nextToken();
              if (token != StreamTokenizer.TT_EOL) {
                // the rest of the line, including blanks, is the name
                st.ordinaryChar(' ');
                st.wordChars(32, 32);
                do {
                  if (st.sval != null) {
                    m_name += st.sval;
                  } else if (st.ttype == 92) {
                    m_name += "\\";
                  }
                  token = st.nextToken();
                } while ((token != StreamTokenizer.TT_EOL)
                    && (token != StreamTokenizer.TT_EOF));
                st.whitespaceChars(32, 32);
              }
              continue;
            }
            if ("endsolid".equals(st.sval)) {
              // The rest of the endsolid line is skipped and parsing continues, so several solids
              // in one text end up in one geometry under the last name.
              for (token = st.nextToken(); (token != StreamTokenizer.TT_EOL)
                  && (token != StreamTokenizer.TT_EOF); token = st
                  .nextToken()) {
                // no code
              }
              continue;
            }
            // hack to accept trailing end solid
            if ("end".equals(st.sval)) {
              PsDebug.warning("Found stl file with trailing 'end solid', still continue parsing.");
              for (token = st.nextToken(); (token != StreamTokenizer.TT_EOL)
                  && (token != StreamTokenizer.TT_EOF); token = st
                  .nextToken()) {
                // no code
              }
              continue;
            }
            throw new IOException("Unknown token = " + st.sval);

          // Any non-word token, such as a quote character, ends parsing.
          default:
            throw new IOException("unknown token type = " + st.ttype);
        }
        // The EOF case only leaves the switch; this test leaves the loop.
        if (st.ttype == StreamTokenizer.TT_EOF) {
          break;
        }
      }
    } catch (IOException e) {
      // The tokenizer line number and last token are reported, and the result becomes false.
      PsDebug.warning("Exception thrown = " + e.toString()
          + "\n\tparsing broke abnormally in line=" + st.lineno()
          + ",\n\treading st.sval=" + st.sval + ",\n\tst.ttype="
          + st.ttype);
      return false;
    }
    PsDebug.notify("... finished");
    return true;
  }

  /**
   * Check whether the reader starts with the keyword 'solid' of an ascii STL
   * file. The position of the reader is restored.
   * 
   * @throws IOException
   */
  public static boolean isAscii(BufferedReader in) throws IOException {

    char[] firstWord = new char[5];

    // Marking before reading five characters and resetting afterwards leaves the reader at its
    // start for the actual read. A start of SOLID in any letter case counts as ascii.
    in.mark(5);
    in.read(firstWord);
    in.reset();
    String str = new String(firstWord);
    return str.equalsIgnoreCase("solid");

  }

  /**
   * Read Geometry from a binary reader.
   * 
   * @param inReader
   *          stream to read object from.
   */
  public PgJvxSrc[] read(DataInputStream inReader) {
    PgJvxSrc out [] = null;
    try {
      DataInputStream fis = inReader;

      // 80 byte header, may contain a global color as "COLOR=" followed by RGB
      byte data_temp[] = new byte[80];

      // readFully throws when the data ends early, which the catch below turns into a null result.
      fis.readFully(data_temp);
      out = new PgJvxSrc[1];
      out[0] = new PgJvxSrc();
      PgJvxSrc geom = out[0];

      geom.setType(33);

      boolean color_flag = true;
      color_flag &= data_temp[0] == 'C';
      color_flag &= data_temp[1] == 'O';
      color_flag &= data_temp[2] == 'L';
      color_flag &= data_temp[3] == 'O';
      color_flag &= data_temp[4] == 'R';
      color_flag &= data_temp[5] == '=';
      if (color_flag) {
        // (b + 256) % 256 maps a signed byte to 0..255, so the byte -1 gives the color component
        // 255.
        Color sccol = new Color((data_temp[6] + 256) % 256, (data_temp[7] + 256) % 256,
            (data_temp[8] + 256) % 256);
        geom.setGlobalElementColor(sccol);
      }

      // number of facets as little endian integer
      int aktQuad[] = new int[4];
      // Bytes are stored in reverse so aktQuad[0] holds the most significant one, e.g. bytes 02 01
      // 00 00 give 258.
      for (int i = 0; i < 4; i++) {

        int a = fis.read();
        aktQuad[3 - i] = a;

      }
      
      int no_facets = (aktQuad[0] << 24) + (aktQuad[1] << 16) + (aktQuad[2] << 8) + aktQuad[3];
      // A top byte of 128 or more makes the count negative and aborts reading.
      if (no_facets < 0) {
        throw new IOException("invalid number of facets = " + no_facets);
      }
      int i = 0;
      // Each facet record is 50 bytes: the normal's three floats at offsets 0 to 11, three
      // vertices of three floats starting at 12, 24 and 36, and two trailing bytes not used here.
      // The y of the third vertex lies at 3 * 12 + 1 * 4 = 40.
      data_temp = new byte[50];

      // identical vertices are merged
      PuAVLTree vert_tree = new PuAVLTree(new PuComparePdVectorsLexi());
      vert_tree.setAvoidDuplicates(true);

      // facets are collected while reading, arrays are sized by the data read
      Vector vVert = new Vector();
      Vector vElem = new Vector();
      Vector vNorm = new Vector();

      // vi counts the distinct vertices stored so far; pt1 is the buffer the next vertex is
      // decoded into.
      int vi = 0;
      PdVector pt1 = new PdVector(3);

      while (i < no_facets) {
        fis.readFully(data_temp);
        PdVector n = new PdVector(3);
        for (int j = 0; j < 3; j++) {
          n.m_data[j] = arr2float(data_temp, j * 4);
        }
        PiVector e = new PiVector(3);
        for (int j = 0; j < 3; j++) {
          for (int k = 0; k < 3; k++) {
            pt1.m_data[k] = arr2float(data_temp, (j + 1) * 12 + k * 4);
          }
          // An index of vi or more is treated as a new vertex: vVert grows to hold it, pt1 is kept
          // there and replaced by a fresh vector so the next decode does not overwrite it. A
          // smaller index reuses an earlier vertex, and pt1 is overwritten by the next decode.
          int ind = vert_tree.insert(pt1);
          e.m_data[j] = ind;
          if (ind >= vi)
          {
            if (ind >= vVert.size())
            {
              vVert.setSize(ind + 1);
            }
            vVert.setElementAt(pt1, ind);
            vi++;
            pt1 = new PdVector(3);
          }
        }
        vElem.addElement(e);
        vNorm.addElement(n);
        i++;
      }
      // Only the first vi slots of vVert are copied into the vertex array.
      PdVector vert[] = new PdVector[vi];
      for (int j = 0; j < vi; j++) {
        vert[j] = (PdVector) vVert.elementAt(j);
      }
      geom.setNumVertices(vi);
      geom.setVertices(vert);
      if (vi > 0)
      {
        geom.setDimOfVertices(geom.getVertex(0).getSize());
      }
      else
      {
        // Without any facet the vertex dimension falls back to three.
        geom.setDimOfVertices(3);
      }
      PiVector elem[] = new PiVector[vElem.size()];
      vElem.copyInto(elem);
      PdVector norm[] = new PdVector[vNorm.size()];
      vNorm.copyInto(norm);
      geom.setNumElements(elem.length);
      geom.setElements(elem);
      geom.setVisible(true);
      // Each facet keeps the normal stored in its record as read, without the normalization that
      // ascii input applies.
      geom.setElementNormals(norm);
    }
    catch (Exception E)
    {
      // Any exception, including truncated data, prints its stack trace and yields null rather
      // than a partly filled geometry.
      E.printStackTrace();
      PsDebug.warning("Error while reading file.");
      out = null;
    }
    return out;


  }

  // Convert four little endian bytes into a float.
  private static float arr2float(byte[] arr, int start)
  {
      // Four bytes from start are assembled least significant first, so the bytes 00 00 80 3F give
      // the bit pattern 0x3F800000, which is 1.0f.
      int i = 0;
      int len = 4;
      int cnt = 0;
      byte[] tmp = new byte[len];
      for (i = start; i < (start + len); i++) {
         tmp[cnt] = arr[i];
         cnt++;
      }
      int accum = 0;
      i = 0;
      for ( int shiftBy = 0; shiftBy < 32; shiftBy += 8 ) {
          accum |= ( (long)( tmp[i] & 0xff ) ) << shiftBy;
          i++;
      }
      return Float.intBitsToFloat(accum);
  }

	private static void float2arr(float number,byte[] targetArray, int startIndex)
	{
		// Returns without writing when fewer than four bytes fit from startIndex on; otherwise the
		// bit pattern is written least significant byte first.
		if(targetArray.length <= startIndex+3) return;	// Check length (4 bytes)
		
		int tmp = Float.floatToIntBits(number);
		for(int i = 0; i < 4; i++)
		{
			// For a negative bit pattern tmp % 256 is negative, but its low eight bits still match
			// those of tmp, so byteValue yields the right byte.
			targetArray[startIndex+i] = (new Integer(tmp%256)).byteValue();
			tmp >>= 8;
		}
	}

  /**
   * Write the first 3D element set of the array to writer as ascii STL.
   */
  public boolean write(Writer writer, PgJvxSrc[] geomArr)
      throws IOException {

    if (geomArr == null || geomArr.length == 0 || geomArr[0] == null) {
      PsDebug.warning("missing geometry");
      return false;
    }
    // The first geometry of type 33 with three-dimensional vertices is chosen; the loop leaves ind
    // equal to the array length when none matches.
    int ind = 0;
    PgJvxSrc geom = null;
    do {
      geom = geomArr[ind];
      if (geom.getType() == 33 && geom.getDimOfVertices() == 3) {
        break;
      }
      ind++;
    } while (ind != geomArr.length);
    if (ind >= geomArr.length) {
      PsDebug
          .warning("geometry array did not contain a 3D element set, STL export failed.");
      return false;
    }
    writer.write("solid " + geom.getName() + "\n");
    PdVector vertex[] = geom.getVertices();
    PiVector element[] = geom.getElements();
    PdVector elementNormal[] = geom.getElementNormals();
    String tab1 = "\t";
    String tab2 = tab1 + tab1;
    String tab3 = tab2 + tab1;

    int noe = geom.getNumElements();
    for (int i = 0; i < noe; i++) {
      writer.write(tab1 + "facet");
      // The normal is written only when the geometry has element normals and this one is set, so a
      // facet line may stand without one.
      if (elementNormal != null && elementNormal[i] != null) {
        String s = PuString.toString(elementNormal[i].m_data, true, false);
        writer.write(" normal " + s);
      }
      writer.write("\n");
      writer.write(tab2 + "outer loop\n");
      int len = element[i].getSize();
      // Every index of the element becomes a vertex line, so polygons with more than three corners
      // are exported with all their corners.
      for (int j = 0; j < len; j++) {
        String s = PuString.toString(vertex[element[i].m_data[j]].m_data,
            true, false);
        writer.write(tab3 + "vertex " + s + "\n");
      }
      writer.write(tab2 + "endloop\n");
      writer.write(tab1 + "endfacet\n");

    }
    writer.write("endsolid " + geom.getName());
    return true;
  }

}
