/*
 * Reads and writes lists of parameterized geometries as a tree of tagged nodes, using the tree
 * reading and writing calls inherited from PgTreeLoader. loadGeometries expects a geometries node
 * whose child count gives the number of elementset nodes, and hands each to parseGeometry, which
 * dispatches on every child command and skips unknown ones. The covering is rebuilt from its
 * symmetry order and matching, and texture rows are split into u v pairs per element corner.
 * writeGeometry mirrors this layout, counting its children first so that each node header
 * announces exactly how many entries follow.
 */
package brilaLio.loader;

import java.io.IOException;

import mineVik.PgCovering;

import sysaRix.loader.PgTreeLoader;

import brilaLio.geom.PgParamGeom;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loader of parameterized surfaces in the GP format: a tree of tagged nodes
 * "#n key" with n child lines and leaves "key: data". Each elementset holds its name,
 * vertices and elements, and optionally the covering (symmetry order and matchings),
 * the parameter texture (u v of each element corner), the frame scale factor and the gaps.
 */
public class PgGpLoader extends PgTreeLoader {

	/**
	 * Each constant is the position of its keyword in keyWords, and the same values are used both
	 * to test m_command and to write node tags, so both lists must keep the same order.
	 */
	private static final int
		COMMAND_GEOMETRIES		= 0,
		COMMAND_ELEMENTSET		= 1,
		COMMAND_VERTICES		= 2,
		COMMAND_ELEMENTS		= 3,
		COMMAND_NAME			= 4,
		COMMAND_COVERING		= 5,
		COMMAND_SYMMETRYORDER	= 6,
		COMMAND_MATCHING		= 7,
		COMMAND_TEXTURE			= 8,
		COMMAND_SCALEFACTOR		= 9,
		COMMAND_GAPS			= 10;

	private String[] keyWords = {
		"geometries",
		"elementset",
		"vertices",
		"elements",
		"Name",
		"param_covering",
		"param_symmetryOrder",
		"param_matching",
		"param_texture",
		"param_frameScaleFactor",
		"param_gaps" };

	public String[] getKeyWords() {
		return keyWords;
	}

	protected String getFilePrefix() {
		return "GP";
	}

	/**
	 * Read parameterized geometries from file.
	 * @return the geometries, or null on error.
	 */
	public PgParamGeom[] loadGeometries(String filename) {
		try {
			initLoading(filename);
			// The file must open with the geometries node; anything else aborts the whole load.
			if (!readCommand() || m_command != COMMAND_GEOMETRIES) {
				error("geometries tag expected");
				finishLoading();
				return null;
			}
			// The child count of the geometries node fixes how many elementset nodes are read; a
			// shorter file fails at the next readCommand.
			int numGeometries = m_numTags;
			PgParamGeom[] geoms = new PgParamGeom[numGeometries];
			for (int i=0; i<numGeometries; i++) {
				if (!readCommand() || m_command != COMMAND_ELEMENTSET) {
					error("geometry tag expected");
					finishLoading();
					return null;
				}
				geoms[i] = new PgParamGeom();
				// One malformed geometry discards all of them, including those already parsed.
				if (!parseGeometry(m_numTags, geoms[i])) {
					finishLoading();
					return null;
				}
			}
			finishLoading();
			return geoms;
		} catch (IOException e) {
			PsDebug.warning("I/O error: " + e.getMessage());
			return null;
		}
	}

	private boolean parseGeometry(int numTags, PgParamGeom geom) throws IOException {
		for (int tag=0; tag<numTags; tag++) {
			if (!readCommand()) {
				error("Geometry expected");
				return false;
			}
			// The count is saved here because the nested readCommand calls in the covering branch
			// overwrite m_numTags.
			int num = m_numTags;
			if (m_command == COMMAND_NAME) {
				geom.setName(getString());
			} else if (m_command == COMMAND_VERTICES) {
				geom.setNumVertices(num);
				for (int v=0; v<num; v++) {
					PdVector vertex = readDoubleArr();
					if (vertex == null) {
						error("invalid vertex format");
						return false;
					}
					geom.setVertex(v, vertex);
				}
			} else if (m_command == COMMAND_ELEMENTS) {
				geom.setNumElements(num);
				for (int e=0; e<num; e++) {
					PiVector elem = readIntArr();
					if (elem == null) {
						error("invalid element format");
						return false;
					}
					geom.setElement(e, elem);
				}
				// Neighbour information is built from the elements just read.
				geom.makeNeighbour();
			} else if (m_command == COMMAND_COVERING) {
				// Without a symmetry order leaf the order stays 4, and without a matching node the
				// covering keeps the matching it was created with.
				int order = 4;
				PiVector[] matching = null;
				for (int i=0; i<num; i++) {
					if (!readCommand())
						return false;
					if (m_command == COMMAND_SYMMETRYORDER) {
						try {
							order = Integer.parseInt(getString());
						} catch (NumberFormatException ex) {
							error("invalid symmetry order format");
							return false;
						}
					} else if (m_command == COMMAND_MATCHING) {
						matching = new PiVector[m_numTags];
						for (int e=0; e<matching.length; e++)
							matching[e] = readIntArr();
					} else if (!skip(m_numTags))
						return false;
				}
				PgCovering cov = new PgCovering(geom, order);
				if (matching != null)
					cov.setMatching(matching);
				cov.updateBranchpoints();
				geom.setCovering(cov);
			} else if (m_command == COMMAND_TEXTURE) {
				PdVector[][] tex = new PdVector[num][];
				for (int e=0; e<num; e++) {
					PdVector t = readDoubleArr();
					// A row of six values such as "0 0 1 0 0 1" yields the three corners (0,0),
					// (1,0) and (0,1); an odd count is rejected.
					if (t == null || t.getSize()%2 != 0) {
						error("pairs of texture coordinates expected");
						return false;
					}
					tex[e] = new PdVector[t.getSize()/2];
					for (int k=0; k<tex[e].length; k++)
						tex[e][k] = new PdVector(t.m_data[2*k], t.m_data[2*k+1]);
				}
				geom.setParamTexture(tex);
			} else if (m_command == COMMAND_SCALEFACTOR) {
				try {
					geom.setFrameScaleFactor(Double.parseDouble(getString()));
				} catch (NumberFormatException ex) {
					error("invalid scale factor format");
					return false;
				}
			} else if (m_command == COMMAND_GAPS) {
				geom.setGaps(getDoubleArr());
			} else if (!skip(num)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Write parameterized geometries to file.
	 * @return true on success.
	 */
	public boolean writeGeometries(PgParamGeom[] geomArr, String filename) {
		// A null or empty array is rejected before any file is opened.
		if (geomArr == null || geomArr.length == 0 || geomArr[0] == null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		try {
			initWriting(filename);
			writeNode(COMMAND_GEOMETRIES, geomArr.length);
			for (int g=0; g<geomArr.length; g++)
				writeGeometry(geomArr[g]);
			finishWriting();
		} catch (IOException e) {
			PsDebug.warning("I/O error: " + e.getMessage());
			return false;
		}
		return true;
	}

	private void writeGeometry(PgParamGeom geom) throws IOException {
		PdVector[] vertices = geom.getVertices();
		PiVector[] elements = geom.getElements();
		PgCovering cov = geom.getCovering();
		PdVector[][] tex = geom.getParamTexture();
		PdVector gaps = geom.getGaps();
		// Two children are always written, the name and the frame scale factor; for example
		// vertices, elements and a covering without texture or gaps give 5.
		int num = 2;
		if (vertices != null) num++;
		if (elements != null) num++;
		if (cov != null) num++;
		if (tex != null) num++;
		if (gaps != null) num++;
		writeNode(COMMAND_ELEMENTSET, num);
		writeLeafString(COMMAND_NAME, geom.getName());
		if (vertices != null) {
			int numV = geom.getNumVertices();
			writeNode(COMMAND_VERTICES, numV);
			for (int v=0; v<numV; v++)
				writeCommandDoubleArr(-1, vertices[v]);
		}
		if (elements != null) {
			int numE = geom.getNumElements();
			writeNode(COMMAND_ELEMENTS, numE);
			for (int e=0; e<numE; e++)
				writeCommandIntArr(-1, elements[e]);
		}
		if (cov != null) {
			PiVector[] matching = cov.getMatching();
			// The covering node declares two children when a matching exists and only the symmetry
			// order otherwise, matching what follows.
			writeNode(COMMAND_COVERING, matching != null ? 2 : 1);
			writeCommandInt(COMMAND_SYMMETRYORDER, cov.getSymmetryOrder());
			if (matching != null) {
				writeNode(COMMAND_MATCHING, matching.length);
				for (int e=0; e<matching.length; e++)
					writeCommandIntArr(-1, matching[e]);
			}
		}
		if (tex != null) {
			writeNode(COMMAND_TEXTURE, tex.length);
			for (int e=0; e<tex.length; e++) {
				// Flattens the corners of an element back into one row of u v pairs, the inverse
				// of the split made when reading.
				PdVector t = new PdVector(2*tex[e].length);
				for (int k=0; k<tex[e].length; k++) {
					t.m_data[2*k] = tex[e][k].m_data[0];
					t.m_data[2*k+1] = tex[e][k].m_data[1];
				}
				writeCommandDoubleArr(-1, t);
			}
		}
		// Written unconditionally, since it is one of the two children always counted in num.
		writeCommandDouble(COMMAND_SCALEFACTOR, geom.getFrameScaleFactor());
		if (gaps != null)
			writeCommandDoubleArr(COMMAND_GAPS, gaps);
	}
}
