/*
 * Reads a text mesh with *NODE and *ELEMENT sections into a single geometry. parse scans the lines
 * in a mode set by the last keyword line and collects raw node and element rows, each still led by
 * its id, in m_vVertex and m_vElement. read(BufferedReader) then strips the ids, turns element
 * node ids into vertex positions and builds the geometry. The static read(String) opens a file,
 * runs a new loader on it and names the result after the file.
 */
package dev.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import jv.loader.PgAbstractLoader;
import jv.loader.PgLoaderIf;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loads the *.inp file format consisting of *NODE and *ELEMENT sections.
 */
public final class PgInpLoader extends PgAbstractLoader {
        //---------------------------------------------------------------------
        // Class variables
        private static final int NODE = 0;
        /**
         * Parsing modes; -1 means data lines are ignored until the next *NODE or *ELEMENT line.
         */
        private static final int FACE = 1;
        protected int m_numVertices = 0;
        protected int m_numElements = 0;
        /**
         * Rows gathered by parse, released by read once copied into the geometry.
         */
        protected Vector m_vVertex;
        protected int m_dimOfElements = -1;
        protected Vector m_vElement;

    public PgInpLoader() {
      super();
    }
    //---------------------------------------------------------------------
    public static PgJvxSrc[] read(String file_name) {
      BufferedReader in = PsUtil.open(file_name);
      if (in == null) {
         PsDebug.warning("could not open ="+file_name);
         return(null);
      }
      PgLoaderIf loader = new PgInpLoader();
      PgJvxSrc[] geom;
      try {
	  geom = loader.read(in);
      } finally {
	  // The reader is closed even if reading throws; a failing close is ignored.
	  try {
	      in.close();
	  } catch(IOException e){}
      }
      if (geom != null && geom.length > 0 && geom[0]!=null)
	  geom[0].setName(PsUtil.getFileBaseName(file_name));
      return(geom);
    }
    //---------------------------------------------------------------------
    // read from a BufferedReader i.e. a text input stream
    public PgJvxSrc[] read(BufferedReader in) {
      if (in == null) {
        PsDebug.warning("missing reader");
        return(null);
      }
      if (parse(in) == false) {
        PsDebug.warning("error during parsing of reader");
        return(null);
      }
      PgJvxSrc geom = new PgJvxSrc();
      geom.setEnabledInstanceSharing(true);
      geom.setType(33);

      // Entry i holds the id of the i-th node row, so node ids need not be consecutive or start at
      // any fixed value.
      PiVector index = new PiVector(m_numVertices);
      if (m_numVertices > 0) {
        PdVector v = (PdVector)m_vVertex.elementAt(0);
        PdVector[] vertex = new PdVector[m_numVertices];
        int i = 0;
        for (Enumeration e = m_vVertex.elements(); e.hasMoreElements(); i++) {
          vertex[i] = (PdVector)e.nextElement();
          index.m_data[i] = (int)vertex[i].getFirstEntry();
          // Removing the leading id leaves the coordinates, e.g. row "10, 0.5, 1.0, 0.0" becomes
          // (0.5, 1.0, 0.0) with index entry 10.
          vertex[i].removeEntry(0);
        }
        geom.setNumVertices(m_numVertices);
        geom.setDimOfVertices(v.getSize());
        geom.setVertices(vertex);
        m_vVertex = null;
      }
      if (m_numElements > 0) {
        geom.setDimOfElements(m_dimOfElements);
        geom.setNumElements(m_numElements);
        PiVector[] element = new PiVector[m_numElements];
        int i = 0;
        for (Enumeration e = m_vElement.elements(); e.hasMoreElements(); i++) {
          PiVector ev = (PiVector)e.nextElement();
          element[i] = ev;
          ev.removeEntry(0);
          for (int j = 0; j < ev.getSize(); j++) {
            // With node rows 10 and 20, element row "1, 20, 10" loses its id 1 and becomes (1, 0)
            // by looking up each id's position in index.
            int index_no = index.getIndexOf(ev.m_data[j]);
            ev.m_data[j] = index_no;
          }
        }
        geom.setElements(element);
        m_vElement = null;
      }
      geom.showEdges(false);
      geom.showElements(true);
      geom.setEnabledInstanceSharing(false);
      return(new PgJvxSrc[] { geom });
    }
    //---------------------------------------------------------------------
    protected boolean parse(BufferedReader bufReader) {
      int line_no;
      int num;
      int mode;
      String line;
      final int maxFaceSize = 200;
      // A node row holds an id plus up to three coordinates; an element row up to 200 numbers.
      final int maxVertexSize = 4;
      double[] coord = new double[maxVertexSize];
      int[] face      = new int   [maxFaceSize];
      m_vVertex = new Vector();
      m_vElement = new Vector();
      m_numVertices = 0;
      m_numElements = 0;
      mode = -1;
      line_no = 0;
      try {
        while ((line=bufReader.readLine()) != null) {
          StringTokenizer st = new StringTokenizer(line);
          line_no++;
          // The "**" test must come before the generic "*" test; any other keyword line switches
          // to the ignoring mode.
          if (line.startsWith("**")) { /* comment line */ }
          else if (line.startsWith("*NODE")) { mode = NODE; }
          else if (line.startsWith("*ELEMENT")) { mode = FACE; }
          else if (line.startsWith("*")) { mode = -1; }
          else {
            if (mode==NODE) {
              num = 0;
              while (st.hasMoreTokens()) {
                // Switching the delimiters to comma and space accepts both "10,0.5" and "10, 0.5".
                String word = st.nextToken(", ");
                coord[num] = jv.number.PuDouble.parseDouble(word);
                num++;
              }
              if (num > 0) {
                PdVector v;
                m_numVertices++;
                v = new PdVector(num);
                v.copy(coord, num);
                m_vVertex.addElement(v);
              } else {
                PsDebug.warning("vertex with no coords in line="+line_no);
              }
            }
            if (mode==FACE) {
              num = 0;
              while (st.hasMoreTokens()) {
                // Element rows are split on whitespace and one trailing comma is removed per
                // token, so "5, 1, 2" yields 5, 1, 2.
                String word = st.nextToken().trim();
                if (word.endsWith(","))  word= word.substring(0,word.length()-1);
                face[num] = Integer.parseInt(word);
                num++;
              }
              if (num > 0) {
                PiVector f;
                f = new PiVector(num);
                f.copy(face, num);
                m_vElement.addElement(f);
                m_numElements++;
              }
            }
          }
        }
      } catch (NumberFormatException e) {
          // A malformed number ends parsing at that line; rows read before it are kept and parse
          // still returns true.
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      }
      return(true);
    }
}
