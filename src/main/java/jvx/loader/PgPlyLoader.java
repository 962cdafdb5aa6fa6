/*
 * Converts between ASCII PLY text and a single PgJvxSrc geometry. read hands the reader to parse,
 * which first scans the header for the format, the vertex and face counts and the floating-point
 * property names, sizing the geometry from those counts. It then fills vertex coordinates,
 * optional vertex normals and face index lists from the body lines, in that order. write emits a
 * fixed header with x, y, z and a face list property, then one line per vertex and one per face,
 * shifting each written index by m_indexFirstVertex.
 */
package jvx.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import jv.loader.PgAbstractLoader;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * PgPlyLoader reads and writes ASCII-PLY-files.
 */
public class PgPlyLoader extends PgAbstractLoader {

/**
 * Added to every vertex index that write emits; parse reads indices as they stand and never
 * applies it. With 1, face {0, 1, 2} is written as 3 1 2 3.
 */
protected int	m_indexFirstVertex	= 0;		// the index of the first vertex starts with zero by default
  /**
   * read Goemetry from reader 
   */
public PgJvxSrc[] read(BufferedReader in) {
if (in == null) {
	PsDebug.warning("missing reader");
	return null;
}
// parse fills this object in place and returns false on an empty first line, a non-ascii format, a
// header without end_header or an IOException, so read returns null instead of a partly filled
// geometry.
PgJvxSrc geom = new PgJvxSrc();
boolean check = parse(in, geom);
if (check == false) {
	PsDebug.warning("error during parsing of reader");
	return null;
}
// A file without faces is set up to show its vertices as points; otherwise neighbours are ensured
// and edges and faces are shown.
if(geom.getNumElements()==0) {
	geom.setType(30);
	geom.showVertices(true);
	geom.setGlobalVertexSize(1.);
	}
else {
	geom.setType(33);
    geom.assureNeighbours();
	geom.showEdges(true);
    geom.showElements(true);
	}
m_geomArr = new PgJvxSrc[1];
m_geomArr[0] = geom;
return m_geomArr;
}

protected boolean parse(BufferedReader bufReader, PgJvxSrc geom) {
if (bufReader == null)
	return false;
int       numVertices = 0;
int       numElements = 0;
String[]  actLine;
try {
	/* Read header */
	String line = bufReader.readLine();
	if(line == null || line.equalsIgnoreCase("")) {
		return false;
	}
	actLine = PuString.splitString(line, ' ');         // now read first line PLY      
    Vector properties = new Vector();
    // Each header line is split on blanks before the checks below; the loop ends on a line
    // starting with end_header.
    while(!line.startsWith("end_header")) {
	  if(actLine.length == 3 && actLine[0].equalsIgnoreCase("format")) {
	  	if(!actLine[1].equalsIgnoreCase("ascii")) {
	  	  PsDebug.warning("Ply-file-encoding "+actLine[1]+" not supported yet!");
	  	  return false;
	  	}
      }
      // The counts size the geometry immediately, so the vertex and face arrays fetched below
      // already have these lengths.
      if(line.startsWith("element") && actLine.length == 3) { 
		if (actLine[1].equalsIgnoreCase("vertex"))	{
         numVertices = Integer.parseInt(actLine[2]);
         geom.setNumVertices(numVertices);
       } else if (actLine[1].equalsIgnoreCase("face")) {
         numElements = Integer.parseInt(actLine[2]);
         geom.setNumElements(numElements);
       } 
     }
     // Only floating-point property names are kept, in header order; the position of a name in
     // this list is used as its column within a vertex line.
     if(line.startsWith("property") && ((actLine[1].equalsIgnoreCase("float")) ||
     								     (actLine[1].equalsIgnoreCase("double")) ||
     								     (actLine[1].equalsIgnoreCase("float64")) ||
								         (actLine[1].equalsIgnoreCase("float32")))) {
	 	properties.addElement(actLine[2]);
     }
	 line = bufReader.readLine();
	 if(line == null) {
	 	return false;
	 }
	 actLine = PuString.splitString(line, ' ');
	}
 	// The first body line is read ahead, so each pass of the vertex loop consumes actLine and then
 	// reads the next line.
 	line = bufReader.readLine();
    actLine = PuString.splitString(line, ' ');
	int counter = 0;
	boolean bHasNormals = false;
  	int[]	vertices = new int[3];	// column of x, y and z within a vertex line
    int normalPosition[] = new int[3];    
    // Columns not named stay at zero. ny and nz are recorded only after nx has set bHasNormals, so
    // properties x, y, z, nx, ny, nz give normal columns 3, 4, 5.
    for(int actNum = 0; actNum < properties.size(); actNum++) {
      String str = (String)properties.elementAt(actNum);
      str = str.toLowerCase();
      if(str.equals("x")) {vertices[0] = actNum;}
      if(str.equals("y")) {vertices[1] = actNum;}
      if(str.equals("z")) {vertices[2] = actNum;}
      if(str.equalsIgnoreCase("nx")) {normalPosition[0] = actNum; bHasNormals = true;}
      if(bHasNormals && str.equals("ny")) {normalPosition[1] = actNum;}
      if(bHasNormals && str.equals("nz")) {normalPosition[2] = actNum;}
	}
	PdVector[] targetVertices = geom.getVertices();
	PdVector[] targetNormals = null;
	if(bHasNormals) {
		geom.assureVertexNormals();
		targetNormals = geom.getVertexNormals();
	} 	
    // After the last vertex, line already holds the first face line, which the face loop starts
    // with; at the end of the reader actLine keeps its previous content.
    while(counter < numVertices) {
      for(int i=0;i < 3;i++) {
        targetVertices[counter].m_data[i] = PuDouble.parseDouble(actLine[vertices[i]]);
        if(bHasNormals) {
          targetNormals[counter].m_data[i] = PuDouble.parseDouble(actLine[normalPosition[i]]);
		}
	  }
	  counter++; 
	  line = bufReader.readLine(); 
	  if(line != null) {
	    actLine = PuString.splitString(line, ' ');
	  }
	}
	PiVector[] targetElements = geom.getElements();
	// A face line gives its index count first, so 3 4 5 6 becomes a PiVector of size 3 holding 4,
	// 5, 6. The loop stops after numElements lines or at the end of the reader.
	for (counter = 0; counter < numElements && line != null; counter++, line = bufReader.readLine())	{
	    actLine = PuString.splitString(line, ' ');
	    int dimOfElement = Integer.parseInt(actLine[0]);
        targetElements[counter] = new PiVector(dimOfElement);
        for(int i = 0; i < dimOfElement; i++) {
          // A missing index only raises a warning; that entry keeps the value of the newly
          // constructed vector.
          if(actLine.length > i+1) {
            targetElements[counter].m_data[i] = Integer.parseInt(actLine[i+1]);
		  } else {
		  	PsDebug.warning("Error parsing ply-file while reading element number "+counter);
		  }
		}
	} 
	
} catch (IOException e) {
	PsDebug.warning("Exception thrown = " + e.toString());
	return false;
}
return true;
}


/**
Write geometry to writer.
**/
public boolean write(Writer writer, PgJvxSrc[] geomArr) 
	throws IOException {
	if(geomArr == null || geomArr.length == 0 || geomArr[0] == null) {
		PsDebug.warning("missing geometry");
		return false;
	}
	PgJvxSrc geom = geomArr[0];       // actually only one Geometry will be used!
    String data;  
    writer.write("ply\n");
	writer.write("format ascii 1.0\n");
	writer.write("comment created by JavaView\n");
	int numOfVertices = geom.getNumVertices();
	writer.write("element vertex "+numOfVertices+"\n");
	writer.write("property float64 x\n");
	writer.write("property float64 y\n");
	writer.write("property float64 z\n");

	int numOfElements = geom.getNumElements();
	writer.write("element face "+numOfElements+"\n");
    writer.write("property list uint8 int32 vertex_indices\n");
    writer.write("end_header\n");
    PdVector[] vertex = geom.getVertices(); 	 
    int i;
    for(i=0;i < numOfVertices;i++) {
     	writer.write( PuString.toString(vertex[i].m_data)+"\n");
    }
    PiVector[] element = geom.getElements();
    int len;
    for(i=0; i<numOfElements; i++) {
      len = element[i].m_data.length;
      // Returning false here happens after the header and earlier lines have already gone to the
      // writer.
      if(len == 0) {
        PsDebug.warning("Missing vertex references in element["+i+"]");
        return false;
	  }
      data = Integer.toString(len)+" "; 
      data = data + (element[i].m_data[0] + m_indexFirstVertex);
      for(int k=1; k < len; k++) {
        data += " " + (element[i].m_data[k] + m_indexFirstVertex);
	  }
	  writer.write(data+"\n");
    }
    return true;
}

/**
Write geometry to writer, additional data is ignored.
**/
public boolean write(Writer writer, PgJvxSrc[] geomArr, PdVector[] ex, PdVector[] pcVal, PdVector[][] pcDir) throws IOException {
	return write(writer, geomArr);
}


/**
 * Get index of first vertex, which starts with zero by default.
 */
public int getFirstVertexIndex() {
	return m_indexFirstVertex;
}

/**
 * Set new index of first vertex, added to the vertex indices of written elements.
 */
public void setFirstVertexIndex(int index) {
	m_indexFirstVertex = index;
}

}
