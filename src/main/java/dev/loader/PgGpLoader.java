/*
 * Reads and writes a text format of nested counted blocks, each opened by a tag line "#<count>
 * <key>" whose count says how many following entries belong to it. write emits one "geometries"
 * tag followed by one "elementset" per geometry, each holding a name entry and optional vertex and
 * element blocks. parse walks the same structure through parseGeometry and skip, with readLine
 * dropping blank and "//" lines and parseLine splitting tags. parseLine leaves its result in
 * m_numTags and m_keyString, so callers copy the count before the next parseLine call. load then
 * sets type and display flags on the parsed geometries and keeps them for getGeometries.
 */
package dev.loader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.BitSet;
import java.util.StringTokenizer;

import jv.loader.PgLoaderIf;
import jv.loader.PvDisplayOption;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loader for GP file format.
 */
public class PgGpLoader implements PgLoaderIf
{

  /**
   * Count and key of the tag line last accepted by parseLine; every later successful parseLine
   * overwrites them, including inside skip's recursion.
   */
  private int m_numTags;
  private String m_keyString;
  /**
   * Physical line counter kept by readLine, blank and comment lines included, so error messages
   * point at the real file line.
   */
  private int m_lineNo;
  /**
   * Result of the last successful load; null until then and replaced by each further successful
   * load.
   */
  protected PgJvxSrc[] m_geomArr;
  
  //////////////////////////////////////////////////////////////////////
  //  write method
  //////////////////////////////////////////////////////////////////////

  /**
   * Write GP file format.
   */
  @Override
  public boolean write(Writer writer, PgJvxSrc[] geomArr) throws IOException 
  {
    if (geomArr == null || geomArr.length == 0 || geomArr[0] == null) {
      PsDebug.warning("missing geometry");
      return(false);
    }

    writer.write("// GP geometry and parameterization file\n");
    writer.write("// File format by Jan Muster and Eva Beispiel (2010)\n\n");
    
    int numGeometries = geomArr.length;
    // This count must match the number of elementset blocks written, because parse creates exactly
    // that many geometries and expects an elementset tag for each.
    writer.write("#" + numGeometries + " geometries\n\n");
    for (int g = 0; g < numGeometries; g++) {
      writeGeometry(writer, geomArr[g]);
    }
    return(true);
  }
  
  private void writeGeometry(Writer writer, PgJvxSrc geom) throws IOException
  {
    // The count is the number of entries that follow: one for the Name line plus one per present
    // vertex or element block, e.g. 3 when both exist; parseGeometry reads exactly that many
    // entries.
    int num = 0;
    num++;
    if (geom.getVertices() != null) num++;
    if (geom.getElements() != null) num++;
    writer.write("#" + num + " elementset\n");
    
    writer.write("Name: " + geom.getName() + "\n");
    writer.write('\n');
    
    // optional vertices
    PdVector[] vertices = geom.getVertices();
    if (vertices != null) {
      int numV = vertices.length;
      writer.write("#" + numV + " vertices\n");
      for (int v = 0; v < numV; v++) {
        PdVector vertex = vertices[v];
        int dim = vertex.getSize();
        for (int i = 0; i < dim; i++) {
          // Coordinates go space-separated, as many per line as the vertex has entries; the reader
          // recovers the dimension by counting tokens.
          writer.write((i > 0 ? " " : "") + vertex.m_data[i]);
        }
        writer.write('\n');
      }
      writer.write('\n');
    }
    
    // optional elements
    PiVector[] elements = geom.getElements();
    if (elements != null) {
      int numE = elements.length;
      writer.write("#" + numE + " elements\n");
      for (int e = 0; e < numE; e++) {
        PiVector element = elements[e];
        int dim = element.getSize();
        for (int i = 0; i < dim; i++) {
          // Indices are written as stored and read back unchanged, so neither side applies an
          // offset.
          writer.write((i > 0 ? " " : "") + element.m_data[i]);
        }
        writer.write('\n');
      }
      writer.write('\n');
    }
    
  }
  
  
  //////////////////////////////////////////////////////////////////////
  //  read method
  //////////////////////////////////////////////////////////////////////
  
  private PgJvxSrc[] parse(BufferedReader in) throws IOException 
  {
    m_lineNo = 0;
    String line = readLine(in);
    // The first significant line must be a tag with key "geometries", e.g. "#2 geometries", whose
    // count sizes the result array.
    if (!parseLine(line) || !m_keyString.equals("geometries")) {
      error("geometries tag expected");
      return null;
    }
    int numGeometries = m_numTags;
    PgJvxSrc[] geoms = new PgJvxSrc[numGeometries];
    
    for (int i = 0; i < numGeometries; i++) {
      line = readLine(in);
      if (!parseLine(line) || !m_keyString.equals("elementset")) {
        error("geometry tag expected");
        return null;
      }
      // Parsing stops with null at the first malformed elementset, discarding geometries already
      // read.
      geoms[i] = new PgJvxSrc(3);
      if (!parseGeometry(in, m_numTags, geoms[i])) return null;
    }
    return geoms;
  }
  
  private boolean parseGeometry(BufferedReader in, int numTags, PgJvxSrc geom) throws IOException 
  {
    // Each of the numTags entries starts with one significant line; a vertices or elements tag
    // then consumes its counted lines as part of that same entry.
    for (int tag = 0; tag < numTags; tag++) {
      String line = readLine(in);
      if (line == null) {
        error("Geometry expected");
        return false;
      }
      
      // Tag lines with key vertices or elements are read, any other key is skipped together with
      // its nested entries so later tags stay aligned; a non-tag line is either the name or
      // consumed and ignored.
      if (parseLine(line)) {
        if (m_keyString.equals("vertices")) {
          int numV = m_numTags;
          geom.setNumVertices(numV);
          for (int v = 0; v < numV; v++) {
            line = readLine(in);
            if (line == null) {
              error("vertex expected");
              return false;
            }
            StringTokenizer t = new StringTokenizer(line);
            // Dimension comes from each line's token count, so lines may differ in length; a
            // non-number token aborts the load.
            int dim = t.countTokens();
            PdVector vertex = new PdVector(dim);
            for(int i = 0; i<dim; i++) {
              try {
                vertex.m_data[i] = jv.number.PuDouble.parseDouble(t.nextToken());
              } catch(NumberFormatException e) {
                error("Invalid vertex format");
                return false;
              }
            }

            geom.setVertex(v, vertex);
          }
        }
        else if (m_keyString.equals("elements")) {
          int numE = m_numTags;
          geom.setNumElements(numE);
          for (int e = 0; e < numE; e++) {
            line = readLine(in);
            if (line == null) {
              error("element expected");
              return false;
            }
            StringTokenizer t = new StringTokenizer(line);
            // Element sizes are per line as well, so triangles and quads may mix; entries are
            // zero-based vertex indices as written by writeGeometry.
            int dim = t.countTokens();
            PiVector element = new PiVector(dim);
            for(int i = 0; i<dim; i++) {
              try {
                element.m_data[i] = Integer.parseInt(t.nextToken());
              } catch(NumberFormatException f) {
                error("Invalid vertex format");
                return false;
              }
            }

            geom.setElement(e, element);
          }
        
        } // ignore all unknown elements
        
        else if (!skip(in, m_numTags)) return false;
      }
      
      else if (line.startsWith("Name: ")) {
        // Everything after the six-character prefix "Name: " becomes the name; trailing spaces are
        // already gone because readLine trims.
        String name = line.substring(6);
        geom.setName(name);
      }
        
    }
    return true;
  }
  
  private boolean skip(BufferedReader in, int numTags) throws IOException 
  {
    // Each counted entry is one significant line, and a tag among them recursively skips its own
    // count first: after "#1 extra", the lines "#2 colors", "a" and "b" are all consumed.
    for (int i = 0; i <numTags; i++) {
      String line = readLine(in);
      if (line == null) {
        error("tag expected");
        return false;
      }
      if (parseLine(line)) {
        int num = m_numTags;
        if (!skip(in, num)) {
          return false;
        }
      }
    }
    return true;
  }
  
  private void error(String errorMsg)
  {
    PsDebug.warning("Error in line " + m_lineNo + ": " + errorMsg);
  }
  
  private boolean parseLine(String line)
  {
    // A tag needs a leading "#", a space after the count and an integer between them, e.g. "#12
    // vertices" gives 12 and "vertices"; on failure the previous count and key stay untouched.
    if (line == null || !line.startsWith("#")) return false;
    int ind = line.indexOf(' ');
    if (ind < 0 || line.length() <= ind-1) return false;
    try {
      m_numTags = Integer.parseInt(line.substring(1, ind));
    } catch (NumberFormatException e) {
      return false;
    }
    m_keyString = line.substring(ind+1);
    return true;
  }
  
  private String readLine(BufferedReader in) throws IOException 
  {
    // After trimming, blank lines and lines starting with "//" are passed over, which drops the
    // header comments that write emits; null signals end of input.
    do {
      m_lineNo++;
      String line = in.readLine();
      if (line == null) return null;
      line = line.trim();
      if (line.length() == 0 || line.startsWith("//")) continue;
      return line;
    } while(true);

  }
  
  /**
   * Load GP format.
   */
  @Override
  public boolean load(BufferedReader in) 
  {
    if (in == null) {
      PsDebug.warning("missing reader");
      return(false);
    }
    
    try {
      
      PgJvxSrc[] geoms = parse(in);
      if (geoms == null) {
        PsDebug.warning("error during parsing of reader");
        return (false);
      }
      
      // recognize geometry type
      for (int i = 0; i < geoms.length; i++) {
        PgJvxSrc geom = geoms[i];
        // Geometries without elements get type 30 with vertices shown at size 1; the others get
        // type 33, computed neighbours and visible edges and elements.
        if (geom.getNumElements() == 0) {
          geom.setType(30);
          geom.showVertices(true);
          geom.setGlobalVertexSize(1);
        }
        
        else {
          geom.setType(33);
          geom.assureNeighbours();
          geom.showEdges(true);
          geom.showElements(true);
        }
      }
      
      m_geomArr = geoms;
      return(true);
      
    } catch (IOException e) {
      PsDebug.warning("Cannot read file: " + e.getMessage());
      return false;
    }  
  }

  //////////////////////////////////////////////////////////////////////
  //  routines with trivial implementations
  //////////////////////////////////////////////////////////////////////

    /**
     * write to a DataOutputStream
     */
    @Override
    public boolean write(DataOutputStream writer, PgJvxSrc[] geomArr) throws IOException {
      // The platform default charset is used; flushing pushes the buffered text into the stream,
      // which stays open for the caller.
      OutputStreamWriter streamWriter = new OutputStreamWriter(writer);
      boolean result = write(streamWriter, geomArr);
      streamWriter.flush();
      return result;
    }

    /**
     * read from a DataInputStream as text.
     */
    @Override
    public PgJvxSrc[] read(DataInputStream reader) {
      return read(new BufferedReader(new InputStreamReader(reader)));
    }

    /**
     * get enabled optimization.
     */
    @Override
    public boolean isEnabledOptimization() {
        return false;
    }

    /**
     * set geometry options, ignored.
     */
    @Override
    public void setGeometryOption(BitSet option) {
    }

    /**
     * get diplay options.
     */
    @Override
    public PvDisplayOption getDisplayOption() {
        return null;
    }

    /**
     * set display options.
     */
    @Override
    public void setDisplayOption(PvDisplayOption option) {
    }

    /**
     * query if Animation.
     */
    @Override
    public boolean isAnimation() {
        return false;
    }

    /**
     * set Animation on/off.
     */
    @Override
    public void setAnimation(boolean flag) {
    }

    /**
     * get Animations.
     */
    @Override
    public PgJvxSrc[][] getAnimations() {
        return null;
    }

    /**
     * get geometries.
     */
    @Override
    public PgJvxSrc[] getGeometries() {
        return(m_geomArr);
    }

    /**
     * get specialized geometries.
     */
    @Override
    public PgGeometryIf[] getSpecializedGeometries() {
        return null;
    }

    /**
     * read
     */
    @Override
    public PgJvxSrc[] read(BufferedReader in) {
        // The returned array is the one getGeometries keeps.
        if (load(in) == false) {
            return(null);
        }
        return(getGeometries());
    }
    
}
