package dev.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import jv.loader.PgAbstractLoader;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loads and writes FEM files consisting of element groups, element connectivity and node coordinates.
 */
public class PgFemLoader extends PgAbstractLoader {
  /**
   * Parse the given reader file.
   */
  protected boolean parse(BufferedReader bufReader, PgJvxSrc geom) {
    if (bufReader == null) {
      return (false);
    }
    try {
      // Read Geometry.
      String line;
      // ----------------- Read Element Group Header ------------------
      do {
        line = bufReader.readLine();
        if (line == null) {
          return (false);
        }
      } while (!line.startsWith("$NGR"));
      
      // Parse number of elements
      line = bufReader.readLine();
      String[] actLine = jv.number.PuString.splitString(line, ' ');
      // Field 1 of the space-split line is taken as the element count, and the color array is
      // sized to it.
      int numElements = Integer.parseInt(actLine[1]);
      Color[] elemColors = new Color[numElements];
      
      // Parse number of element groups
      line = bufReader.readLine();
      actLine = jv.number.PuString.splitString(line, ' ');
      // Field 1 of the next line gives the number of element groups.
      int[] elemGroups = new int[Integer.parseInt(actLine[1])];
      
      // Skip two lines
      line = bufReader.readLine();
      // Skips the blank line and the column title row that follow the counts in the written
      // layout.
      line = bufReader.readLine();
      
      // Read element group information
      for (int i = 0; i < elemGroups.length; i++) {
        line = bufReader.readLine();
        // Read color
        actLine = jv.number.PuString.splitString(line, ' ');
        // Field 3 is the group color column, kept as a plain RGB integer; element lines refer to
        // groups by their 1-based position in this array.
        elemGroups[i] = Integer.parseInt(actLine[3]);
      }

      // ----------------- Skip Element Header ------------------
      while (!line.startsWith("$EKN")) line = bufReader.readLine();
      // Skip two lines
      line = bufReader.readLine();
      line = bufReader.readLine();

      // ----------------- Read Elements ------------------
      geom.setNumElements(numElements);
      PiVector[] elems = geom.getElements();
      line = bufReader.readLine();
      for (int i = 0; i < numElements; i++) {
        actLine = jv.number.PuString.splitString(line, ' ');
        for (int j = 2; j < actLine.length; j++) {
          // Field 0 is the element id and field 1 its group; vertex indices start at field 2 and
          // are 1-based in the file but 0-based in the geometry.
          elems[i].addEntry(Integer.parseInt(actLine[j]) - 1);
        }
        // new Color(int) uses the low 24 bits and makes the color opaque, so 16711680 becomes
        // opaque red.
        elemColors[i] = new Color(elemGroups[Integer.parseInt(actLine[1]) - 1]);
        line = bufReader.readLine();
        // A line led by blanks after a full ten-vertex line holds the vertices from EK11 on.
        if (actLine.length == 12 && line != null && line.startsWith("      ")) {
          actLine = jv.number.PuString.splitString(line, ' ');
          for (int j = 0; j < actLine.length; j++) {
            elems[i].addEntry(Integer.parseInt(actLine[j]) - 1);
          }
          line = bufReader.readLine();
        }
      }
      
      // ----------------- Skip Vertex Header ------------------
      while (!line.startsWith("$COOR")) line = bufReader.readLine();
      
      // Parse number of vertices
      line = bufReader.readLine();
      actLine = jv.number.PuString.splitString(line, ' ');
      int numVertices = Integer.parseInt(actLine[1]);

      // Skip three lines
      line = bufReader.readLine();
      line = bufReader.readLine();
      line = bufReader.readLine();
      
      // ----------------- Read Vertex Coordinates ------------------
      geom.setNumVertices(numVertices);
      PdVector[] vertices = geom.getVertices();
      for (int i = 0; i < numVertices; i++) {
        line = bufReader.readLine();
        actLine = jv.number.PuString.splitString(line, ' ');
        for (int j = 0; j < 3; j++) {
          // Fields 0 and 1 are the running number and node id; x, y and z follow in fields 2 to 4.
          vertices[i].setEntry(j, jv.number.PuDouble.parseDouble(actLine[j + 2]));
        }
      }
      
      // Colors are attached only after all elements exist, so their count matches numElements.
      geom.setElementColors(elemColors);
      return (true);
    }
    catch (IOException ioe) {
      PsDebug.warning("Error during parsing of file. Loading aborted.");
    }
    return (false);
  }

  /**
   * Write the first geometry of the given array to the given writer.
   */
  @Override
  public boolean write(Writer writer, PgJvxSrc[] geomArr) throws IOException {

    // Color correction 
    int colorCorrection = 0x01000000;

    // Only geomArr[0] is written; its elements and element colors must be non-empty and of equal
    // length.
    if (geomArr == null || geomArr.length == 0 || geomArr[0] == null) {
      PsDebug.warning("missing geometry");
      return (false);
    }

    PgJvxSrc geom = geomArr[0];

    PiVector[] elements = geom.getElements();
    Vector groupsLength = new Vector();
    Vector groupsColor = new Vector();
    Color[] colors = geom.getElementColors();
    // The first element always opens group 0, so group[0] keeps its default 0.
    int group[] = new int[elements.length];

    // Fill length and color of first group
    groupsLength.addElement(new Integer(elements[0].m_data.length));
    // getRGB of an opaque color has alpha 0xFF, so adding 0x01000000 clears that byte by overflow:
    // opaque red 0xFFFF0000 (-65536) becomes 0x00FF0000 (16711680), the value parse passes back to
    // new Color(int).
    groupsColor.addElement(new Integer(colors[0].getRGB() + colorCorrection));

    // Place all elements in corresponding groups
    for (int i = 1; i < elements.length; i++) {

      // Length and color of current element
      int l = new Integer(elements[i].m_data.length);
      int c = new Integer(colors[i].getRGB() + colorCorrection);

      // Search for matching group
      int k = 0;
      boolean foundGroup = false;
      // Groups are keyed by vertex count and color, and the first match wins. If none matches, k
      // ends equal to the group count, which is the index the new group gets.
      for (; k < groupsLength.size(); k++) {
        int gLength = ((Integer)groupsLength.elementAt(k)).intValue();
        int gColor = ((Integer)groupsColor.elementAt(k)).intValue();
      
        // Check if current element belongs to current group
        if (gLength == l && gColor == c) {
          group[i] = k;
          foundGroup = true;
          break;
        }
      }
      if (!foundGroup) { // New Group
        groupsLength.addElement(new Integer(l));
        groupsColor.addElement(new Integer(c));
        group[i] = k;
      }
    }

    // ----------------- Write Element Group Header ------------------
    writer.write("=======================================================================================\r\n");
    writer.write("\r\n");
    writer.write("$NGR \r\n");
    writer.write(" ELEMENTE:" + padLeft(Integer.toString(elements.length), 13, ' ') + "\r\n");
    writer.write(" ELEMENTGRUPPEN:" + padLeft(Integer.toString(groupsLength.size()), 7, ' ') + "\r\n");
    writer.write("\r\n");
    writer.write("   ELEMENTGRUPPE        TYP          MATERIALGESETZ         FARBE\r\n");
    for (int i = 0; i < groupsLength.size(); i++) {
      // Group rows are numbered from 1; groups of three-vertex elements are typed SHEL3 and all
      // others SHEL4.
      writer.write(padLeft(Integer.toString(i + 1), 9, ' ') + "               " + 
        padRight(((Integer)groupsLength.elementAt(i)).intValue() == 3 ? "SHEL3" : "SHEL4", 13, ' ') + 
        "ISOTROP" + padLeft(((Integer)groupsColor.elementAt(i)).toString(), 21, ' ') + "\r\n");
    }

    // ----------------- Write Element Header ------------------
    writer.write("\r\n");
    writer.write("=======================================================================================\r\n");
    writer.write("\r\n");
    writer.write("$EKN \r\n");
    writer.write("  NELE  NGR   EK1    EK2    EK3    EK4    EK5    EK6    EK7    EK8    EK9   EK10 \r\n");
    writer.write("             EK11   EK12   EK13   EK14   EK15   EK16   EK17   EK18   EK19   EK20 \r\n");

    // ----------------- Write Elements ------------------
    for (int i = 0; i < elements.length; i++) {
      int n = elements[i].getSize();
      StringBuffer s = new StringBuffer();
      s.append(padLeft(Integer.toString(i + 1), 6, ' ')); // Write element id
      s.append(padLeft(Integer.toString(group[i] + 1), 4, ' ')); // Write element group id
      // At most ten vertex indices go on the element line, each written 1-based.
      for (int j = 0; j < n && j < 10; j++) {
        s.append(padLeft(Integer.toString(elements[i].getEntry(j) + 1), 7, ' '));
      }
      writer.write(s.toString() + "\r\n");

      if (n > 10) { // Element has more than 10 Vertices
        StringBuffer s2 = new StringBuffer();
        // Width 17 equals the 6 and 4 wide id columns plus one 7 wide field, so EK11 lines up
        // under EK1 as in the second header row.
        s2.append(padLeft(Integer.toString(elements[i].getEntry(10) + 1), 17, ' '));
        if (n > 11) { // Element has more than 11 Vertices
          for (int j = 11; j < n; j++) {
            s2.append(padLeft(Integer.toString(elements[i].getEntry(j) + 1), 7, ' '));
          }
        }
        writer.write(s2.toString() + "\r\n");
      }
    }
    writer.write("\r\n");
    PdVector[] vertices = geom.getVertices();

    // ----------------- Write Vertex Coordinate Header ------------------
    writer.write("=======================================================================================\r\n");
    writer.write("\r\n");
    writer.write("$COOR \r\n");
    writer.write(" GESAMTKNOTEN:" + padLeft(Integer.toString(vertices.length), 8, ' ') + "\r\n");
    // Every vertex is written as a corner node, so the total and corner counts are equal.
    writer.write(" ECKKNOTEN:" + padLeft(Integer.toString(vertices.length), 11, ' ') + "\r\n");
    writer.write("\r\n");
    writer.write("   LFN   NODE          X              Y              Z\r\n");

    // ----------------- Write Vertex Coordinates ------------------
    for (int i = 0; i < vertices.length; i++) {
      String s1 = trimDouble(vertices[i].m_data[0], 13);
      String s2 = trimDouble(vertices[i].m_data[1], 13);
      String s3 = trimDouble(vertices[i].m_data[2], 13);
      // The 1-based vertex number fills both the running number and the node id columns.
      writer.write(padLeft(Integer.toString(i + 1), 6, ' ') + padLeft(Integer.toString(i + 1), 7, ' ') + 
        "    " + padLeft(s1, 13, ' ') + "  " + padLeft(s2, 13, ' ') + "  " + padLeft(s3, 13, ' ') + "\r\n");
    }
    writer.write("\r\n");
    writer.write("=======================================================================================\r\n");

    return (true);
  }

  /**
   * The read method reads the given inputstream and creates a set of new PgJvxSrc.
   */
  @Override
  public PgJvxSrc[] read(BufferedReader in) {
    if (in == null) {
      PsDebug.warning("missing reader");
      return (null);
    }
    PgJvxSrc geom = new PgJvxSrc();
    if (parse(in, geom) == false) {
      PsDebug.warning("error during parsing of reader");
      return (null);
    }
    geom.setType(33);
    geom.showEdges(true);
    geom.showElements(true);
    geom.showElementColors(true);
    m_geomArr = new PgJvxSrc[1];
    m_geomArr[0] = geom;
    return (m_geomArr);
  }

  /**
   * The padLeft method returns a new String of at least length n, padded with character c.
   * String s is added to the right of the padding.
   *
   * @param   s     String to pad
   * @param   n     desired length of outputstring
   * @param   c     character for padding
   * @return  s     padded String of at least length n
   */
  public String padLeft(String s, int n, char c) {
    // A string longer than n is returned whole and never cut; padLeft("42", 5, ' ') gives "   42".
    StringBuffer buf = new StringBuffer();
    int strLength = s.length();
    for (int i = strLength; i < n; i++) {
      buf.append(c);
    }
    buf.append(s);
    return (buf.toString());
  }

  /**
   * The padRight method returns a new String of at least length n, padded with character c.
   * String s is added to the left of the padding.
   *
   * @param   s     String to pad
   * @param   n     desired length of outputstring
   * @param   c     character for padding
   * @return  s     padded String of at least length n
   */
  public String padRight(String s, int n, char c) {
    StringBuffer buf = new StringBuffer();
    int strLength = s.length();
    buf.append(s);
    for (int i = strLength; i < n; i++) {
      buf.append(c);
    }
    return (buf.toString());
  }
  
  /**
   * The trimDouble method returns a new trimmed String of length n.
   * The number d is converted to a String and then trimmed to the desired length. 
   *
   * @param   d     number to trim
   * @param   n     final length of string
   * @return  trimmed String
   */
  public String trimDouble(double d, int n) {
    // Double.toString uses exponent notation for magnitudes below 1e-3 or from 1e7 up; a longer
    // string without an exponent is simply cut to n characters.
    String s1 = Double.toString(d);
    
    // Check if number is too long
    if (s1.length() > n) {
      
      // Cut final part of number
      String s2 = s1.substring(0, n);
      
      // Check for Exponent
      for (int i = s1.length() - 1; i > s1.length() - 5; i--) {
        // Only the last four characters are searched for 'E'. When it is found, the mantissa is
        // shortened so the exponent still fits: "1.2345678901234567E-5" cut to 13 gives
        // "1.23456789012", which becomes "1.23456789" plus "E-5", i.e. "1.23456789E-5".
        if (s1.charAt(i) == 'E') {
          
          // Remove cutted off (wrong) part of number
          s2 = s2.substring(0, s2.length() - (s1.length() - i));
          
          // Add Exponent to the end
          s2 = s2.concat(s1.substring(i, s1.length()));
          break;
        }
      }
      return(s2);
    }
    
    // Number is already fine
    return(padLeft(s1, n, ' '));
  }
}
