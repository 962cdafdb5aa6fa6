/*
 * Reads and writes ASCII PLY geometry as PgJvxSrc objects. read hands the reader to parse, which
 * walks the header for vertex and face counts and for the order of per-vertex properties. parse
 * then reads the vertex lines, the face lines and finally one integer RGB line per vertex placed
 * after the faces. write emits the same layout: normals, a zero curvature column, faces shifted by
 * m_indexFirstVertex, and colour lines; it closes the writer it is given.
 */
package devEZ.tools;

import java.awt.Color;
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

public class ModifiedLoader extends PgAbstractLoader {

	/**
	 * Offset added to vertex references when writing elements.
	 */
	protected int m_indexFirstVertex = 0;

	/**
	 * Read geometry of type jv.geom.PgJvxSrc from specified reader.
	 */
	public PgJvxSrc[] read(BufferedReader in) {
		if (in == null) {
			PsDebug.warning("missing reader");
			return null;
		}
		PgJvxSrc geom = new PgJvxSrc();
		if (!parse(in, geom)) {
			PsDebug.warning("error during parsing of reader");
			return null;
		}
		// A file without faces is shown as a point cloud with enlarged vertices; otherwise
		// neighbour data is built before edges and faces are shown.
		if (geom.getNumElements() == 0) {
			geom.setType(30);
			geom.showVertices(true);
			geom.setGlobalVertexSize(1.0);
		} else {
			geom.setType(33);
			geom.assureNeighbours();
			geom.showEdges(true);
			geom.showElements(true);
		}
		m_geomArr = new PgJvxSrc[] { geom };
		return m_geomArr;
	}

	/**
	 * Parse a Ply source.
	 */
	protected boolean parse(BufferedReader bufReader, PgJvxSrc geom) {
		if (bufReader == null) {
			return false;
		}
		String line;
		try {
			int counter;
			int numVertices = 0;
			int numElements = 0;
			line = bufReader.readLine();
			// An empty first line is rejected; a non-empty first line still passes through the
			// header loop below.
			if (line == null || line.equalsIgnoreCase("")) {
				return false;
			}

			// *** Read Header
			String[] actLine = null;
			actLine = PuString.splitString(line, ' ');

			Vector properties = new Vector();

			// Every header line up to end_header is inspected, and end of input before it fails
			// the parse.
			while (!(line.startsWith("end_header"))) {
				// Only ascii is accepted; for example, 'format binary_little_endian 1.0' splits
				// into three tokens with a non-ascii second token and aborts.
				if (actLine.length == 3 && actLine[0].equalsIgnoreCase("format") && !actLine[1].equalsIgnoreCase("ascii")) {
					PsDebug.warning("Ply-file-encoding " + actLine[1] + " not supported yet!");
					return false;
				}

				if (line.startsWith("element")) {
					if (actLine.length == 3) {
						// Counts are applied to the geometry at once, so its vertex and element
						// arrays are sized before any data line is read.
						if (actLine[1].equalsIgnoreCase("vertex")) {
							numVertices = Integer.parseInt(actLine[2]);
							if (numVertices < 0) {
								PsDebug.warning("Invalid number of vertices in ply-file: " + numVertices);
								return false;
							}
							geom.setNumVertices(numVertices);
						} else if (actLine[1].equalsIgnoreCase("face")) {
							numElements = Integer.parseInt(actLine[2]);
							if (numElements < 0) {
								PsDebug.warning("Invalid number of elements in ply-file: " + numElements);
								return false;
							}
							geom.setNumElements(numElements);
						}
					}
				}

				// Scalar property names are collected in header order across all elements; list
				// properties are skipped, and column positions below index into this list.
				if (line.startsWith("property") && actLine.length > 2) {
					if (!actLine[1].equalsIgnoreCase("list")) {
						properties.addElement(actLine[2]);
					}
				}

				line = bufReader.readLine();
				if (line == null) {
					return false;
				}
				actLine = null;
				actLine = PuString.splitString(line, ' ');
			}

			// Read first entry of vertex
			line = bufReader.readLine();

			// The first data line is split here because the vertex loop always works on the line
			// read during its previous pass.
			if (line != null) {
				actLine = null;
				actLine = PuString.splitString(line, ' ');
			}
			counter = 0;
			boolean bHasNormals = false;

			// *** set columns of vertex propeties
			int[] vertices = new int[3];

			int[] normalPosition = new int[3];

			// Columns default to 0 when a name is absent, and ny/nz are matched only after nx or
			// normal_x; properties x y z nx ny nz give vertex columns 0,1,2 and normal columns
			// 3,4,5.
			for (int actNum = 0; actNum < properties.size(); actNum++) {
				String str = ((String) properties.elementAt(actNum)).toLowerCase();

				if (str.equals("x")) {
					vertices[0] = actNum;
				}
				if (str.equals("y")) {
					vertices[1] = actNum;
				}
				if (str.equals("z")) {
					vertices[2] = actNum;
				}
				if (str.equalsIgnoreCase("nx") || str.equals("normal_x")) {
					normalPosition[0] = actNum;
					bHasNormals = true;
				}
				if (bHasNormals && (str.equals("ny") || str.equals("normal_y"))) {
					normalPosition[1] = actNum;
				}
				if (bHasNormals && (str.equals("nz") || str.equals("normal_z"))) {
					normalPosition[2] = actNum;
				}

			}

			PdVector[] targetVertices = geom.getVertices();

			PdVector[] targetNormals = null;

			if (bHasNormals) {
				geom.assureVertexNormals();
				targetNormals = geom.getVertexNormals();
			}

			int i;

			// *** read vertices
			while (counter < numVertices) {
				if (line == null) {
					PsDebug.warning("Error parsing ply-file while reading vertex number " + counter);
					return false;
				}
				for (i = 0; i < 3; i++) {
					// A line too short for any needed column fails the whole parse; only the first
					// three coordinates are filled.
					if (actLine.length <= vertices[i] || (bHasNormals && actLine.length <= normalPosition[i])) {
						PsDebug.warning("Error parsing ply-file while reading vertex number " + counter);
						return false;
					}
					targetVertices[counter].m_data[i] = PuDouble.parseDouble(actLine[vertices[i]]);

					if (bHasNormals) {
						targetNormals[counter].m_data[i] = PuDouble.parseDouble(actLine[normalPosition[i]]);
					}

				}
				counter++;
				line = bufReader.readLine();
				if (line != null) {
					actLine = null;
					actLine = PuString.splitString(line, ' ');
				}
			}

			// *** read elements (faces)
			PiVector[] targetElements = geom.getElements();

			// Each pass reads the next line in its update step, and end of input ends the loop
			// without a warning.
			for (counter = 0; counter < numElements && line != null; counter++, line = bufReader.readLine()) {

				actLine = null;
				actLine = PuString.splitString(line, ' ');

				// A face line starts with its vertex count, so '3 0 1 2' is a triangle; the count
				// may not exceed the tokens after it, and each index must lie in 0..numVertices-1.
				int dimOfElement = Integer.parseInt(actLine[0]);
				if (dimOfElement < 0 || dimOfElement > actLine.length - 1) {
					PsDebug.warning("Error parsing ply-file while reading element number " + counter);
					return false;
				}
				targetElements[counter] = new PiVector(dimOfElement);

				for (i = 0; i < dimOfElement; i++) {
					if (actLine.length > i + 1) {
						int vertexIndex = Integer.parseInt(actLine[i + 1]);
						if (vertexIndex < 0 || vertexIndex >= numVertices) {
							PsDebug.warning("Error parsing ply-file while reading element number " + counter);
							return false;
						}
						targetElements[counter].m_data[i] = vertexIndex;
					} else {

						PsDebug.warning("Error parsing ply-file while reading element number " + counter);
					}

				}
			}

			// *** read Vertex colors
			Color[] colors = new Color[numVertices];

			// Colour lines follow the faces, one 'r g b' integer triple per vertex in vertex
			// order; if input ends early, the remaining entries stay null.
			counter = 0;

			for (; counter < numVertices && line != null; line = bufReader.readLine()) {
				actLine = null;
				actLine = PuString.splitString(line, ' ');
				// Only IOException is caught in this method, so malformed numbers or colour values
				// outside 0..255 propagate out of parse from Integer.parseInt or the Color
				// constructor.
				colors[counter++] = new Color(Integer.parseInt(actLine[0]), Integer.parseInt(actLine[1]),
						Integer.parseInt(actLine[2]));
			}

			geom.setVertexColors(colors);

			return true;
		} catch (IOException e) {
			PsDebug.warning("Exception thrown = " + e.toString());
			return false;
		}

	}

	/**
	 * Write geometries to the specified writer.
	 */
	public boolean write(Writer writer, PgJvxSrc[] geomArr) throws IOException {
		if (geomArr == null || geomArr.length == 0 || geomArr[0] == null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		PgJvxSrc geom = geomArr[0];

		// *** write header
		writer.write("ply\n");
		writer.write("format ascii 1.0\n");
		writer.write("comment created by JavaView\n");

		int numOfVertices = geom.getNumVertices();
		writer.write("element vertex " + numOfVertices + "\n");
		// The header always declares normals and a curvature column, so every vertex line carries
		// seven values.
		writer.write("property float x\n");
		writer.write("property float y\n");
		writer.write("property float z\n");
		writer.write("property float normal_x\n");
		writer.write("property float normal_y\n");
		writer.write("property float normal_z\n");
		writer.write("property float curvature\n");

		int numOfElements = geom.getNumElements();
		writer.write("element face " + numOfElements + "\n");
		writer.write("property list uint8 int32 vertex_indices\n");
		writer.write("end_header\n");

		// *** write vertices
		PdVector[] vertex = geom.getVertices();
		PdVector[] vertexNormals = geom.getVertexNormals();

		for (int i = 0; i < numOfVertices; i++) {

			writer.write(PuString.toString(vertex[i].m_data) + " ");
			// Without normals, zeros fill the three normal columns; the trailing 0 is the
			// curvature value in both cases.
			if (vertexNormals != null) {
				writer.write(PuString.toString(vertexNormals[i].m_data) + " 0\n");
			} else {
				writer.write("0 0 0 0\n");
			}

		}

		// *** write element (faces)
		PiVector[] element = geom.getElements();
		for (int i = 0; i < numOfElements; i++) {
			int len = element[i].m_data.length;
			// An empty face aborts the write and closes the writer, leaving a partly written file.
			if (len == 0) {
				PsDebug.warning("Missing vertex references in element[" + i + "]");
				writer.close();
				return false;
			}
			// Indices are shifted by m_indexFirstVertex; with offset 1, the face {0,2,3} is
			// written as '3 1 3 4'.
			String data = len + " " + (element[i].m_data[0] + m_indexFirstVertex);

			for (int k = 1; k < len; k++) {
				data += " " + (element[i].m_data[k] + m_indexFirstVertex);
			}
			data += "\n";
			writer.write(data);
		}

		Color[] c = geom.getVertexColors();

		// Colours are written only up to the first missing entry, so a later parse may find fewer
		// colour lines than vertices.
		for (int i = 0; c != null && i < numOfVertices && c[i] != null; i++) {

			writer.write(c[i].getRed() + " " + c[i].getGreen() + " " + c[i].getBlue() + "\n");

		}

		writer.close();
		return true;
	}

	/**
	 * Write geometries to the specified writer; the additional arguments are ignored.
	 */
	public boolean write(Writer writer, PgJvxSrc[] geomArr, PdVector[] ex, PdVector[] pcVal, PdVector[][] pcDir)
			throws IOException {
		return this.write(writer, geomArr);
	}

	/**
	 * 
	 * Returns the starting number of vertex index.
	 */
	public int getFirstVertexIndex() {
		return m_indexFirstVertex;
	}

	/**
	 * Set the starting number of vertex index, either 0 or 1 are reasonable
	 * values.
	 */
	public void setFirstVertexIndex(int index) {
		m_indexFirstVertex = index;
	}
}
