package dev.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PuCleanMesh;
import jv.loader.PgAbstractLoader;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.thirdParty.acmeGui.YesNoBox;

/**
 * This class provides import- and export-routines for triangle files (*.tri, plain text data).
 */

public class PgTriLoader extends PgAbstractLoader {

	public PgTriLoader() {
	}

	/**
	 * Read a geometry from the passed reader and return it in a new geometry array.
	 */
	public PgJvxSrc[] read(BufferedReader in) {
		if (in == null) {
			PsDebug.warning("missing reader");
			return null;
		}
			PgJvxSrc geom = new PgJvxSrc();
			if (!this.parse(in, geom)) {
				PsDebug.warning("error during parsing of reader");
				return null;
			}
			// Zero elements means an empty file, which then shows only vertices, at size 1.0.
			if  (geom.getNumElements()== 0) {
				geom.setType(30);
				geom.showVertices(true);
				geom.setGlobalVertexSize(1.0);
			} else {
				geom.setType(33);
				geom.assureNeighbours();
				geom.showEdges(true);
				geom.showElements(true);
			}
		m_geomArr = new PgJvxSrc[1];
		m_geomArr[0]=geom;
		return m_geomArr;
	}
	
	// Parse opened reader (*.tri)
		protected boolean parse(BufferedReader bufReader, PgJvxSrc geom) {
			try {
				// Temporary variables
				String line = bufReader.readLine();
				// An empty reader skips the loop and still succeeds, leaving no vertices, no
				// elements and an empty colour array.
				int actVertexIndex = 0;
				int actElementIndex = 0;
				PgElementSet elementSet = new PgElementSet(3);
				Vector colors = new Vector();
				
				// while not EOF
				while(line != null) {
					String[] actLine = PuString.splitString(line, ' ');
					// Every line must hold exactly ten tokens: x, y, z of three vertices, then one
					// colour token. Any other count aborts the whole parse.
					if(actLine.length != 10) {
						PsDebug.warning("Error during parsing of file - parsing aborted.");
						return false;
					}
					// Vertices are never shared between lines, so line n owns vertices 3n to 3n+2.
					// The vertex array must grow before they are filled.
					geom.setNumVertices(actVertexIndex + 3);
					
					// assuming that the file holds only triagulated data we can set 3 vertices at once
					for(int i = 0; i < 3; i++) {
						PdVector actVertex = geom.getVertex(actVertexIndex + i);
						for(int j = 0; j < 3; j++) {
							actVertex.m_data[j] = PuDouble.parseDouble(actLine[i * 3 + j]);
						}
					}
					
					// set color
					String tmp = actLine[actLine.length - 1];
					// The colour token loses its first two characters and the rest is read as
					// hexadecimal RGB. For example, "0xFF8000" gives red 255, green 128, blue 0. A
					// token shorter than two characters or with non-hex digits throws an unchecked
					// exception that the IOException handler does not catch.
					tmp = tmp.substring(2);
					colors.addElement(new Color(Integer.parseInt(tmp, 16)));
					
					// increase vertex and element index for next run
					actElementIndex++;
					geom.setNumElements(actElementIndex);
					// Element index and colour index advance together, so colour i belongs to
					// element i.
					geom.setElement(actElementIndex - 1, new PiVector(actVertexIndex, actVertexIndex + 1, actVertexIndex + 2));
					actVertexIndex += 3;
					line = bufReader.readLine();
				}
				
				// set colors (from Vector colors)
				
				Color[] c = new Color[colors.size()];
				for(int i = 0; i < c.length; i++) {
					c[i] = (Color)colors.elementAt(i);
				}
				geom.setElementColors(c);
				geom.showElementColors(true);
				
				// build neighbour relations settings
				elementSet.setJvx(geom);
				elementSet.makeNeighbour();
				
				PuCleanMesh.identifyVertices(elementSet);
				
				geom.setNumVertices(elementSet.getNumVertices());
				geom.setVertices(elementSet.getVertices());
				geom.setElements(elementSet.getElements());
				
				
			} catch(IOException e){
				PsDebug.warning("Exception thrown = " + e.toString() + "\n\tparsing broke abnormally");
				return false;
			}

			return true;

		}


	/**
	 * Write the first geometry of the passed array to the writer.
	 */
	public boolean write(Writer writer, PgJvxSrc[] geomArr) throws IOException {
		// Check existence of geometry, do nothing if none exists.
		if (geomArr == null || geomArr.length==0 || geomArr[0]==null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		
		// Get PgElementSet with vertex and element information
		PgElementSet geom = new PgElementSet(3);
		// Only the first geometry of the array is written.
		geom.setJvx(geomArr[0]);
		
		// Ask whether to triangulate the mesh before saving
        YesNoBox box = new YesNoBox(jv.object.PsConfig.getFrame(),
                                  "Mesh must be triagulated to be saved. Triangulate now?");
        
        box.setVisible(true); 
        // Answer 1 triangulates and answer 2 cancels without writing. Any other answer writes the
        // mesh unchanged. The question is asked even when the mesh is already triangular.
        if (box.getAnswer() == 1) { 
        		// Triagulation
        		PgElementSet.triangulate(geom);
        	} else if (box.getAnswer() == 2){
        		return false;
        	}		
		
		String temp = "";
		int num_elem = geom.getNumElements();
		PiVector elem = new PiVector(3);
	
		
		try {
			
			String writeStream = "";
			
			// rounds every value to 5 decimal places
			DecimalFormat df = new DecimalFormat("0.00000");
			
			// load all colors
			Color[] colors = geom.getElementColors();
			boolean bGlobalColor = false;
			Color c = geom.getGlobalElementColor();
			// Without per-element colours every line gets the global element colour.
			if(colors == null) bGlobalColor = true;

			for(int i = 0;i < num_elem;i++){
				
				elem = geom.getElement(i);
					
				for(int k = 0; k < 3; k++) {
					for(int j = 0;j < 3;j++) {
						if((i == 0) && (j == 0) && (k == 0)) {
				
							double help = geom.getVertex(elem.getEntry(k)).getEntry(j);
							// if number is close to 0 set number to 0
							if(Math.abs(help) >= 0 && Math.abs(help) < 0.00001) help = 0;
		
							if(help >= 0) {
								writeStream = Double.toString(help);
								writeStream = df.format(help);
								// DecimalFormat follows the default locale, which may use a comma
								// as decimal separator, while the file needs a point.
								writeStream = writeStream.replace(',', '.');
		
								// The rounded text is cut to 7 characters, or 8 with a minus sign.
								// So 1.234567 becomes "1.23457", but 12.5 ("12.50000") becomes
								// "12.5000", losing one decimal per extra digit before the point.
								temp = (writeStream.length() > 7) ?
										 writeStream.substring(0,7) : writeStream;
								writer.write(temp);
							} else {
								writeStream = Double.toString(help);
								writeStream = df.format(help);
								writeStream = writeStream.replace(',', '.');
		
								temp = (writeStream.length() > 8) ?
										 writeStream.substring(0,8) : writeStream;
								writer.write(temp);
							}
						} else if (j == 0) {
							double help = geom.getVertex(elem.getEntry(k)).getEntry(j);
							// if number is close to 0 set number to 0
							if(Math.abs(help) >= 0 && Math.abs(help) < 0.00001) help = 0;
		
							if(help >= 0) {
								writeStream = Double.toString(help);
								writeStream = df.format(help);
								writeStream = writeStream.replace(',', '.');
		
								temp = (writeStream.length() > 7) ?
										 writeStream.substring(0,7) : writeStream;
								writer.write(temp);
							} else {
								writeStream = Double.toString(help);
								writeStream = df.format(help);
								writeStream = writeStream.replace(',', '.');
		
								temp = (writeStream.length() > 8) ?
										 writeStream.substring(0,8) : writeStream;
								writer.write(temp);
							}
						} else {
							double help = geom.getVertex(elem.getEntry(k)).getEntry(j);
							// if number is close to 0 set number to 0
							if(Math.abs(help) >= 0 && Math.abs(help) < 0.00001) help = 0;
		
							if(help >= 0) {
								writeStream = " " + Double.toString(help);
								writeStream = df.format(help);
								writeStream = writeStream.replace(',', '.');
								// Later coordinates of a vertex carry a leading space, so their
								// length limits are one larger.
								writeStream = " " + writeStream;
								temp = (writeStream.length() > 8) ?
										 writeStream.substring(0,8) : writeStream;
								writer.write(temp);
							} else {
								writeStream = " " + Double.toString(help);
								writeStream = df.format(help);
								writeStream = writeStream.replace(',', '.');
								writeStream = " " + writeStream;
								temp = (writeStream.length() > 9) ?
										 writeStream.substring(0,9) : writeStream;
								writer.write(temp);
							}
						}
					
					}
					
					
				// insert double space
				writeStream = "  ";
				// Two spaces follow every vertex, the last included, so each line reads "x y z  x
				// y z  x y z  0xRRGGBB" and ends in CRLF.
				writer.write(writeStream);
				}
				// insert color and line break
				writeStream = "0x" + Integer.toHexString((bGlobalColor) ? c.getRGB() : colors[i].getRGB()).toUpperCase().substring(2);
				writer.write(writeStream + "\r\n");
			}
			
		} catch(IOException ioe){
			PsDebug.warning("Error during parsing of file. Loading aborted.");
			return false;
		}		
		
		
		return true;
	}
	
	/**
	 * Write the first geometry of the passed array to the writer; the additional arguments are ignored.
	 */
	public boolean write(Writer writer, PgJvxSrc[] geomArr, PdVector[] ex, PdVector[] pcVal, PdVector[][] pcDir) throws IOException {
		// Check existence of geometry, do nothing if none exists.
		if (geomArr == null || geomArr.length==0 || geomArr[0]==null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		// The extra arguments are not passed on.
		return write(writer, geomArr);
	}

	
}
