/*
 * Reads a token stream of numbers and words into a shared vertex table and a list of macro
 * patches, then turns them into one merged element set. read calls readElementSet, which first
 * runs parse to fill the fields, then has each PgMacroPatch build its element set, merges them,
 * closes the result and optionally computes normals. Every patch gets the same m_vertex and
 * m_vertexType arrays. getNumPatches and getPatch give useful data only after parse has run.
 */
package jvx.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;

import jv.geom.PgElementSet;
import jv.loader.PgAbstractLoader;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.rsrc.PsJavaView;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
  * This class reads macro patch data into a patched surface structure.
  * The data structure is not necessarily globally connected.
  */

public final class PgBdLoader extends PgAbstractLoader
{
	/**
	 * Header values, filled in this order by parse before the vertex table is read.
	 */
	protected String m_task;
	protected int	 m_startFrame;
	protected int  	m_endFrame;
	protected int  	m_numIntegerParms;
	protected int  	m_numDoubleParms;
	protected int  	m_numPatches;

	/**
	 * m_vertex and m_vertexType share an index, and every patch receives these arrays through
	 * setVertex and setVertexType.
	 */
	protected int  	m_numVertices;
	protected PdVector 		m_vertex[];
	protected PiVector 		m_vertexType[];
	/**
	 * After a successful readElementSet this holds exactly one entry, the merged set of all
	 * patches.
	 */
	protected PgElementSet 	m_elemArr[];
	protected PgMacroPatch 	m_patch[];

	/**
	 * Returns null until readElementSet has run.
	 */
	public PgGeometryIf[] getSpecializedGeometries() {
		return m_elemArr;
	}

	public int getNumPatches(){
		return m_numPatches;
	}

	/**
	 * Returns null with a warning when parse has not yet allocated m_patch or when the index is
	 * outside 0..m_numPatches-1.
	 */
	public PgMacroPatch getPatch( int anInd){
		if (m_patch == null) {
			PsDebug.warning("m_Patch==null");
			return null;
		}
		if (anInd < 0 || m_patch.length <= anInd) {
			PsDebug.warning("index out of range");
			return null;
		}
		return m_patch[anInd];
	}

	/**
	 * The array has the same length as m_elemArr, which is one after a successful parse.
	 */
	public PgJvxSrc[] read(BufferedReader in) {
		m_elemArr = readElementSet(in);
		if (m_elemArr == null) {
			PsDebug.warning("error during parsing.");
			return null;
		} else {
			PgJvxSrc[] geomArr = new PgJvxSrc[m_elemArr.length];
			for(int i = 0; i < m_elemArr.length; i++) {
				geomArr[i] = m_elemArr[i].getJvx();
			}
			return geomArr;
		}
	}

	public PgElementSet[] readElementSet(BufferedReader in) {
		if (in == null) {
			PsDebug.warning("missing reader");
			return null;
		}
		boolean check = parse(in);
		if (check == false) {
			PsDebug.warning("error during parsing of reader");
			return null;
		}
		int numPatches = getNumPatches();
		PgElementSet aTri = null;
		// The set from patch 0 becomes the accumulator, and each later set is merged into it. With
		// 3 patches: aTri = set0, then set1 and then set2 are merged into it. With zero patches
		// aTri stays null.
		for (int k = 0;k<numPatches;k++) {
			PgMacroPatch aPatch = getPatch(k);
			PgElementSet triangTmp = aPatch.buildElementSet(null);
			if ((numPatches != 1) && (k != 0)) {
				aTri.merge(triangTmp);
			} else {
				aTri = triangTmp;
			}
		}

		if (aTri == null) {
			PsDebug.warning("no patches in reader");
			return null;
		}
		// Normals are made only after close and only when the global PsJavaView flags ask for
		// them.
		aTri.close();
		if (PsJavaView.m_bAutoNormals) {
			aTri.makeVertexNormals();
		}
		if (PsJavaView.m_bAutoElementNormals) {
			aTri.makeElementNormals();
		}
		m_elemArr = new PgElementSet[]{aTri};

		return m_elemArr;
	}

	/**
	 * Because parse sets eolIsSignificant, line ends come back as TT_EOL; this loop drops them so
	 * the reads below ignore line breaks. Any other token type is warned about and skipped, and
	 * the loop keeps reading.
	 */
	private int nextToken (StreamTokenizer st) throws IOException {
		while (true) {
			switch (st.nextToken()) {
			case StreamTokenizer.TT_EOF:
				return StreamTokenizer.TT_EOF;
			case StreamTokenizer.TT_EOL:
				continue;
			case StreamTokenizer.TT_WORD:
				return StreamTokenizer.TT_WORD;
			case StreamTokenizer.TT_NUMBER:
				return StreamTokenizer.TT_NUMBER;
			default:
				PsDebug.warning("token not identified");
			}
		}
	}

	/**
	 * Parse components of the data set.
	 */
	protected boolean parse(BufferedReader bufReader) {
		if (bufReader == null){
			PsDebug.warning("missing argumnt");
			return false;
		}
		// Semicolons count as separators, and '#' starts a comment that runs to the line end.
		StreamTokenizer st = new StreamTokenizer(bufReader);
        	st.whitespaceChars(';',';');
        	st.eolIsSignificant(true);
        	st.commentChar('#');
		try {
			if (nextToken(st) != StreamTokenizer.TT_WORD) {
				PsDebug.warning("failed reading m_task");
				return false;
			}
			m_task = new String(st.sval);
			if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
				PsDebug.warning("failed reading m_startFrame");
				return false;
			}
			m_startFrame = (int)st.nval;
			if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
				PsDebug.warning("failed reading m_endFrame");
				return false;
			}
			m_endFrame = (int)st.nval;
			if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
				PsDebug.warning("failed reading m_numIntegerParms");
				return false;
			}
			m_numIntegerParms = (int)st.nval;
			if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
				PsDebug.warning("failed reading m_numDoubleParms");
				return false;
			}
			m_numDoubleParms = (int)st.nval;
			if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
				PsDebug.warning("failed reading numPatches");
				return false;
			}
			m_numPatches = (int)st.nval;
			// A negative count fails here before the array is allocated. Zero is accepted but
			// later makes readElementSet report that there are no patches.
			if (m_numPatches < 0) {
				PsDebug.warning("failed reading numPatches");
				return false;
			}
			m_patch = new PgMacroPatch[m_numPatches];
			if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
				PsDebug.warning("Number expected");
				return false;
			}
			m_numVertices = (int)st.nval;
			if (m_numVertices < 0) {
				PsDebug.warning("failed reading m_numVertices");
				return false;
			}
			m_vertexType = new PiVector[m_numVertices];
			m_vertex 	= new PdVector[m_numVertices];
			// Each vertex takes six numbers: three integer type entries, then three coordinates.
			// For example "1 0 0 0.5 1 2" gives type (1,0,0) at position (0.5,1,2).
			for (int i=0; i< m_numVertices; i++) {
				m_vertexType[i] = new PiVector(3);
				m_vertex[i] 	= new PdVector(3);
				for (int k=0; k<3; k++) {
					if (nextToken(st) != StreamTokenizer.TT_NUMBER){
						PsDebug.warning("failed reading " +
						"m_vertexType["+i+"].m_data["+k+"]");
						return false;
					}
					m_vertexType[i].m_data[k] = (int)st.nval;
				}
				for (int k=0; k<3; k++) {
					if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
						PsDebug.warning("failed reading m_vertex["+i+"].m_data["+k+"]");
						return false;
					}
					m_vertex[i].m_data[k] = st.nval;
				}
			}
			// Per patch, the order is: orientation, bndType, vertex count, that many vertex
			// indices, numULines, numVLines, numUSubs, numVSubs, then boundary shape data only
			// when bndType is 1.
			for (int i = 0; i < m_numPatches; i++) {
				m_patch[i] = new PgMacroPatch(3);
				m_patch[i].setVertexType(m_vertexType);
				m_patch[i].setVertex(m_vertex);
				if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
					PsDebug.warning("error reading orientation in patch["+i+"]");
					return false;
				}
				m_patch[i].setOrientation((int)st.nval);
				if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
					PsDebug.warning("error reading bndType in patch["+i+"]");
					return false;
				}
				m_patch[i].setBndType((int)st.nval);

				if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
					PsDebug.warning("error reading patchLength in patch["+i+"]");
					return false;
				}
				m_patch[i].setNumVertices((int)st.nval);
				// The loop bound is read back from the patch after setNumVertices, not taken from
				// the token directly.
				int patchLength = m_patch[i].getNumVertices();
				for (int j = 0; j < patchLength; j++) {
					if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
						PsDebug.warning("error reading element["+j+"] in patch["+i+"]");
						return false;
					}
					m_patch[i].m_element.m_data[j] = (int)st.nval;
				}
				if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
					PsDebug.warning("error reading numULines in patch["+i+"]");
					return false;
				}
				m_patch[i].m_numULines = (int)st.nval;
				if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
					PsDebug.warning("error reading numVLines in patch["+i+"]");
					return false;
				}
				m_patch[i].m_numVLines = (int)st.nval;
				if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
					PsDebug.warning("error reading numUSubs in patch["+i+"]");
					return false;
				}
				m_patch[i].m_numUSubs = (int)st.nval;
				if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
					PsDebug.warning("error reading numVSubs in patch["+i+"]");
					return false;
				}
				m_patch[i].m_numVSubs = (int)st.nval;
			
				if(m_patch[i].getBndType()==1)
				{	
					for (int j = 0; j < patchLength; j++) {
						if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
							PsDebug.warning("error reading bndShape[" + 
								j+"][0]"+" in patch["+i+"]");
							return false;
					}	
  					// The decimal digits of the token are read again as an octal number. For
  					// example, token 334 gives 3*64+3*8+4 = 220, binary 11011100, so bits 2, 3, 4,
  					// 6 and 7 are set and bits 0, 1 and 5 are cleared. A digit 8 or 9 makes
  					// parseInt throw, and parsing fails.
  					String shapeString = Integer.toString((int)st.nval);
					int shapeInt;
					try {
						shapeInt = Integer.parseInt(shapeString, 8);
					} catch (NumberFormatException e) {
						PsDebug.warning("invalid bndShape[" + 
							j+"][0]"+" in patch["+i+"]");
						return false;
					}
					shapeString = Integer.toBinaryString(shapeInt);
					int length = shapeString.length();
					// the value is read as an octal code whose bits are stored in bndShapeBits
					for (int k = 0; k < length; k++) {
						if (shapeString.charAt(length - 1 - k) == '1' ) {
							m_patch[i].m_bndShapeBits[j].set(k);
						} else {
							m_patch[i].m_bndShapeBits[j].clear(k);
						}
					}
					if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
						PsDebug.warning("error reading bndShape[" + 
							j+"][" + 0 + "]"+" in patch["+i+"]");
						return false;
					}
					m_patch[i].m_bndShape[j].m_data[0] = (int)st.nval;
					// two more entries follow unless bit 7 is set without bit 5
					if( ! m_patch[i].m_bndShapeBits[j].get(7) 
						|| (m_patch[i].m_bndShapeBits[j].get(7)
						&& m_patch[i].m_bndShapeBits[j].get(5)))
					{	
						// With the 334 example, bit 7 is set and bit 5 is clear, so only m_data[0]
						// is read for that vertex.
						for (int k = 1; k < 3; k++) {
						if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
							PsDebug.warning("error reading bndShape[" + 
								j+"][" + k + "]"+" in patch["+i+"]");
							return false;
						}
						m_patch[i].m_bndShape[j].m_data[k] = (int)st.nval;
						}
					}
					} // end of patch vertex loop
				}
				else
				{
					// No shape tokens are read in this branch. 0334 is a Java octal literal, so
					// its decimal string is "220". Parsed as octal this is 144, binary 10010000,
					// so every vertex gets bits 4 and 7 set and bits 0 to 3, 5 and 6 cleared.
					for (int j = 0; j < patchLength; j++) {
							String shapeString = Integer.toString(0334);
							int shapeInt = Integer.parseInt(shapeString, 8);
							shapeString = Integer.toBinaryString(shapeInt);
							int length = shapeString.length();
							for (int k = 0; k < length; k++) {
								if (shapeString.charAt(length - 1 - k) == '1' ) {
									m_patch[i].m_bndShapeBits[j].set(k);
								} else {
									m_patch[i].m_bndShapeBits[j].clear(k);
								}
							}
					}				
				}
			}
		} catch (IOException e) {
 			// lineno, sval and ttype show where the tokenizer was when the read failed.
 			PsDebug.warning(
				"Exception thrown = "+e.toString()+
				"\n\tparsing broke abnormally in line="+(st.lineno())+",\n"+
				"\treading st.sval="+st.sval+",\n"+
				"\tst.ttype="+st.ttype);
			return false;
		}
		PsDebug.notify("... finished");
		return true;
	}

}
