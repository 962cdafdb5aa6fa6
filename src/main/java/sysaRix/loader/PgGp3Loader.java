/*
 * Reads and writes arrays of parameterized 3D tetrahedral geometries in a tagged tree format,
 * using the inherited tree primitives (readCommand with m_command and m_numTags for reading;
 * writeNode, writeLeafString and the array writers for writing). Loading expects a root
 * "geometries" node whose tag count gives the number of geometries. parseGeometry parses each
 * child geometry node and hands covering and texture subtrees to parseCovering and parseTexture.
 * Saving mirrors this: writeGeometries writes the root node and calls writeGeometry, writeCovering
 * and writeTexture. Those write methods count a node's children before writing them, because
 * writeNode takes the count up front. m_dir is taken from the file path and joined to
 * geometry-link names, so linked files are found next to the main file.
 */
package sysaRix.loader;

import sysaRix.PgParamGeom3D;
import sysaRix.PnParamData3D;
import sysaRix.covering.PgCovering3D;
import sysaRix.covering.PgFrameField3D;
import sysaRix.covering.PgTextureMapOnCovering3D;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.loader.PgLoader;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loader and Saver for geometries of Class PgParamGeom3D.
 * The ending .gp3 indicates a parameterized 3D geometry.
 * //TODO documentation of format!!!
 * 
 */
public class PgGp3Loader extends PgTreeLoader {

	/**
	 * Settings for writing: binary mode, linking, and whether the covering and field are saved.
	 * This stays null until setProperties is called or writeGeometries creates a default instance,
	 * which is then kept for later writes.
	 */
	private PnGp3Properties m_properties;
	
	/**
	 * Each constant equals the position of its keyword in keyWords. The comparisons against
	 * m_command rely on that pairing, so the two lists must be reordered together.
	 */
	private static final int
		COMMAND_GEOMETRIES				=  0,
// TODO rename tetraset -> tetrageom
		COMMAND_TETRASET 				=  1,
		COMMAND_VERTICES 				=  2,
		COMMAND_TETS 					=  3,
		COMMAND_COVERING				=  4,
		COMMAND_FIELD					=  5,
		COMMAND_NAME 					=  6,
		COMMAND_SCALEFACTOR 			=  7,
		COMMAND_GEOMETRYLINK			=  8,
		COMMAND_MATCHING				=  9,
		COMMAND_EDGE_MATCHING			= 10,
		COMMAND_TEXTURE					= 11,
		COMMAND_VERTEX_BASIS			= 12,
		COMMAND_BASIS_VERTEX			= 13,
		COMMAND_TET_TO_PATCH_BASIS_INDS	= 14, 
		COMMAND_TET_TO_PATCH_BASIS_VALS	= 15, 
		COMMAND_VERTEX_ROTATION			= 16, 
		COMMAND_COORD					= 17;
		
	
	/**
	 * Directory part of the last file loaded or saved, including its trailing separator. For
	 * "data/a.gp3", the name "a.gp3" has 5 characters, and cutting them from the 10-character path
	 * leaves "data/". A bare file name yields an empty prefix.
	 */
	private String m_dir;

	/**
	 * Keywords used in PgGp3Loader.
	 */
	private String[] keyWords = {
		"geometries",
		"tetraset",
		"vertices",
		"tets",
		"param3D_covering",
		"param3D_field",
		"Name",
		"param3D_frameScaleFactor",
		"param3D_GeometryLink",
		"param3D_matching",
		"param3D_edgeMatching",
		"param3D_texture",
		"param3D_vertexBasis",
		"param3D_basisVertex",
		"param3D_tet2patchBasis",
		"param3D_tet2patchBasisVals",
		"param3D_vertexRotation",
		"param3D_coord" };

	@Override
	public String[] getKeyWords() {
		return keyWords;
	}

	/**
	 * Returned by getFilePrefix so the tree loader can mark and recognize files of this format.
	 */
	final String PREFIX = "GP3";				// String used as prefix to identify the file as a ".gp3" file.

	// Override methods.

	
	
	@Override
	protected String getFilePrefix() {
		return PREFIX;
	}



	//***************************************************************
	// reading ( loading )
	//***************************************************************
	
	/**
	 * Read parameterized 3D geometries from file.
	 * @param filename name of file.
	 * @return parameterized 3D geometries.
	 */
	public PgParamGeom3D[] loadGeometries(String filename){
		try {
			// extracts directory of filename to support linked geoms in different directories
			File file = new File(filename);
			int len = file.getName().length();
			// The directory is taken from the path string by dropping as many characters as the
			// plain file name has, which keeps the separator at the end.
			m_dir = filename.substring(0, filename.length() - len);
			
			initLoading(filename);

			// The root must be a geometries node. Its tag count is taken as the number of geometry
			// nodes that follow.
			if (readCommand() && m_command == COMMAND_GEOMETRIES) {
				int numGeometries = m_numTags;				// get number of geometries
				PgParamGeom3D[] geoms = new PgParamGeom3D[numGeometries];
				for (int i=0; i<numGeometries; i++) {			
					// Every child of the root must be a tetraset node. Any other command aborts
					// the whole load.
					if (!readCommand() || m_command != COMMAND_TETRASET) {		// command indicates geometry
						error("geometry tag expected");
						return null;
					}
					geoms[i] = new PgParamGeom3D();
					// A failure in any geometry returns null and discards the geometries already
					// read. finishLoading is reached only on full success.
					if (!parseGeometry(m_numTags, geoms[i])) {	// read a geometry
						return null;
					}
					
					// Runs after the geometry's tetras are in place, since the neighborhoods are
					// built from them.
					geoms[i].m_data.makeEdgeStars();		// build vertex-tet- and vertex-edge-neighborhood
				}
				finishLoading();
				return geoms;
			}
			error("geometries tag expected");
			return null;
		} catch (IOException e) {
			// I/O failures are reported as a warning and mapped to the same null result as format
			// errors.
			PsDebug.warning("I/O error: " + e.getMessage());
			return null;
		}
	}

	
	/**
	 * Reads numTags child commands of one geometry, in any order, and fills geom as they arrive.
	 * Returns false at the first malformed child. Order does matter in one case: a field child
	 * picks up the covering present in geom when the field is read, so a covering stored after the
	 * field in the file is not attached to the field. Unrecognized children are skipped whole, so
	 * the stream stays aligned with the next sibling.
	 */
	private boolean parseGeometry(int numTags, PgParamGeom3D geom) throws IOException {
		for (int tag=0; tag<numTags; tag++) {
			if (!readCommand ()) {
				error ("Geometry expected");
				return false;
			}
			if (m_command == COMMAND_VERTICES) {
				int numV = m_numTags;						// get number of vertices
				// The vertex count is set first so that each following setVertex writes into an
				// allocated slot.
				geom.setNumVertices(numV);
				for (int v=0; v<numV; v++)	{				// for every vertex
					PdVector vertex = readDoubleArr();		// read an array
					if (vertex==null) {
						error("invalid vertex format");
						return false;
					}
					// store coordinates.
					geom.setVertex(v,vertex);
				}
			} else if (m_command == COMMAND_TETS) {
				int numE = m_numTags;						// get number of tetras
				geom.setNumTetras(numE);
				for (int e=0; e<numE; e++) {				// for every tetra	
					PiVector tet = readIntArr();			// read an array
					if (tet==null) {
						error("invalid tetra format");
						return false;
					}
					geom.setTetra(e,tet);	
				}
			} else if (m_command == COMMAND_COVERING) {				
				PgCovering3D covering = new PgCovering3D(geom);
				if (!parseCovering(m_numTags, covering)) {
					return false;
				}
				geom.m_data.setCovering(covering);
			} else if (m_command == COMMAND_TEXTURE) {		
				PgTextureMapOnCovering3D tex = new PgTextureMapOnCovering3D(geom);								
				if (!parseTexture(m_numTags, tex)) {
					return false;
				}
				geom.m_data.setTextureMapOnCovering(tex);				
			} else if (m_command == COMMAND_FIELD) {

				int num = m_numTags;
				// Three fields of dimension 3 with one vector per element. setGeometry sizes them,
				// and that size caps the number of records accepted below.
				PgVectorField[] fields = new PgVectorField[3];
				for (int i = 0; i<3; i++) {
					fields[i] = new PgVectorField(3,1);
					fields[i].setGeometry(geom);
					fields[i].setName("Field"+i);
				}
				if (num > fields[0].getNumVectors()) {
					error("number of field vectors exceeds size of geometry");
					return false;
				}
				
				for (int e = 0; e<num; e++) {
					PdVector v = readDoubleArr();
					// Each record holds 9 doubles: three 3-vectors stored one field after another.
					// Tracing the copy loop, the value at ind 5 lands in fields[1] at component 2.
					if (v==null || v.getSize()!=9) {
						error("3 vectors of dimension 3 expected");
						return false;
					}
					int ind = 0;
					for (int vecInd=0; vecInd<3; vecInd++)
						for (int i = 0; i<3;i++)
							fields[vecInd].getVector(e).m_data[i] = v.m_data[ind++];
				}
				// Uses whatever covering geom.m_data holds at this moment, which may still be null
				// if no covering tag came earlier.
				PgFrameField3D fField = new PgFrameField3D(geom.m_data.m_covering);
				fField.setGeometry(geom);
				fField.setFields(fields);
				geom.m_data.setField(fField);
			} else if (m_command == COMMAND_NAME) {
				String name = getString();
				geom.setName(name);
			} else if (m_command == COMMAND_SCALEFACTOR) {
				// getDouble signals an unreadable value with NaN, so NaN is rejected here rather
				// than stored.
				geom.m_data.m_frameScaleFactor = getDouble();
				if (Double.isNaN(geom.m_data.m_frameScaleFactor)) {
					error("invalid frame scale factor");
					return false;
				}
				
			} else if (m_command == COMMAND_GEOMETRYLINK) {	
				// Link names are relative to the directory of the gp3 file, matching how
				// writeGeometry saves them into m_dir.
				String filename = m_dir + getString();
				// load linked geometry, which must be a PgTetraSet
				PgLoader loader = new PgLoader();				
				PgGeometry[] geoms = loader.loadGeometry(filename);
				if (geoms==null || geoms.length<1 || !(geoms[0] instanceof PgTetraSet)) {
					error("Linked geometry not found or not an instance of PgTetraSet.");
					return false;
				}
				PgTetraSet ts = (PgTetraSet) geoms[0];
				
				// Name, vertices, tetras and neighbours are taken from the first geometry in the
				// linked file. Any vertices or tetras read earlier for this geometry are replaced.
				geom.setName(ts.getName());								// to distinguish different geometries
				geom.setEnabledInstanceSharing(true);					// enabling instance sharing
				geom.setNumVertices(ts.getNumVertices());		
				geom.setVertices(ts.getVertices());
				geom.setNumTetras(ts.getNumTetras());
				geom.setMaxNumTetras(ts.getMaxNumTetras());
				geom.setTetras(ts.getTetras());
				geom.setNeighbours(ts.getNeighbours());
				geom.setEnabledInstanceSharing(false);					// disable sharing
										
				geom.makeNeighbour();									// else neighbour is not computed
			} else {
				// Skips the unknown command together with its m_numTags children, so the next
				// readCommand lands on the following sibling.
				if (!skip(m_numTags))
					return false;
			}
		}
		return true;
	}
	
	
	//***************************************************************
	// writing (saving)
	//***************************************************************

	/*
	 * Save parameterized geometries to file.
	 * @param geomArr geometries to store in file.
	 * @param filename name of file.
	 */
	public boolean writeGeometries (PgParamGeom3D[] geomArr, String filename) {
		// Only the array itself and its first element are checked here.
		if (geomArr == null || geomArr.length == 0 || geomArr[0] == null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		if (m_properties == null) {
			m_properties = new PnGp3Properties();
		}
		// The binary flag is set before initWriting opens the file, so the whole file uses one
		// encoding.
		m_binary = m_properties.getBinary();
		// directory of filename, in which linked geoms are written and looked up on loading
		m_dir = filename.substring(0, filename.length() - new File(filename).getName().length());
		
		try {
			initWriting(filename);
			int numGeometries = geomArr.length;
			writeNode(COMMAND_GEOMETRIES, numGeometries);
			for (int g=0; g<geomArr.length; g++) {
				writeGeometry(geomArr[g], g);
			}
			finishWriting();
		}
		catch (IOException e) {
			// Both I/O errors and a failed save of a linked geometry end here and yield false,
			// with no warning.
			return false;
		}
		return true;
	}
	

	/**
	 * Write data of a parameterized 3D geometry to gp3-file.
	 * @param geom geometry to store in file.
	 * @param g index of geom in the file.
	 * @exception IOException thrown if some IOException occurs.
	 */ 
	private void writeGeometry(PgParamGeom3D geom, int g) throws IOException {
		PnParamData3D data = geom.m_data;
		
		// each geometry after the first is linked to a file of its own, its index before the extension
		String link = m_properties.getGeometryLink();
		int dot = link.lastIndexOf('.');
		if (g > 0 && dot >= 0)
			link = link.substring(0, dot) + "_" + g + link.substring(dot);
		// The linked file is written before the gp3 node, and a failed save aborts the whole
		// write.
		if (m_properties.getUseGeometryLink()) {
			PgParamGeom3D[] geoms = new PgParamGeom3D[1];
			geoms[0] = geom;		
			PgLoader loader = new PgLoader();			
			if (!loader.saveGeometry(geoms, m_dir + link))
				throw new IOException("Linked geometry could not be saved.");
		}
		// num must equal the number of children written below, or a reader would misparse the
		// node. Example: no link, vertices and tetras present, a scale factor set, no textures,
		// the covering saved and the field not saved gives 1+1+1+1+1 = 5.
		int num = 0;
		
		if (m_properties.getUseGeometryLink())			// link replaces name, vertices and tetras
			num++;
		else {
			num++;										// always store name		
			if (geom.getVertices() != null)				// store vertices if any
				num++;
			if (geom.getTetras() != null)					// store tetras if any				
				num++;
		}
		
		if (!Double.isNaN(data.m_frameScaleFactor))
			num++;
		// Textures are counted and written whenever present. No property switches them off.
		if (data.m_textures != null)			// store textures if any				
			num++;		
		if (m_properties.getSaveCovering() && data.m_covering != null)			// store covering if any							
			num++;
		if (m_properties.getSaveField() && data.m_field != null)			// store field if any							
			num++;

		// Children are written in this order: link or name, vertices and tetras, then covering,
		// scale factor, field and texture. parseGeometry accepts any order.
		writeNode(COMMAND_TETRASET, num);			// write node tag.
		if (m_properties.getUseGeometryLink())
			writeLeafString(COMMAND_GEOMETRYLINK, link);
		else {
			writeLeafString(COMMAND_NAME, geom.getName());

			PdVector vertices[] = geom.getVertices();
			if (vertices!=null) {
				int numV = vertices.length;
				writeNode(COMMAND_VERTICES, numV);
				for (int v=0; v<numV; v++) {
					PdVector vertex = vertices[v];
					// Command -1 writes the array as a bare item under the current node, which the
					// loader reads back with readDoubleArr.
					writeCommandDoubleArr(-1, vertex);
				}
			}
			PiVector[] elements = geom.getTetras();
			if (elements != null) {
				int numE = elements.length;
				writeNode(COMMAND_TETS, numE);
				for (int e=0; e<numE; e++) {
					PiVector element = elements[e];
					writeCommandIntArr(-1, element);
				}
			}
		}
		if (m_properties.getSaveCovering() && data.m_covering != null) {
			writeCovering(data.m_covering);
		}
		if (!Double.isNaN(data.m_frameScaleFactor)) {
			writeCommandDouble(COMMAND_SCALEFACTOR, data.m_frameScaleFactor);
		}
		if (m_properties.getSaveField() && data.m_field != null) {
			// The record count comes from field 0, and every record packs the three fields'
			// vectors into 9 doubles, the layout parseGeometry expects.
			int numV = data.m_field.getField(0).getNumVectors();
			writeNode(COMMAND_FIELD, numV);
			// One buffer is reused for every record. Each iteration overwrites the entries copied
			// from the three fields.
			PdVector value = new PdVector(9); 
			for (int v=0; v<numV; v++) {
				for (int vecInd=0; vecInd<3; vecInd++) {
					PgVectorField field = data.m_field.getField(vecInd);
					if (field == null) {
						PsDebug.warning("Field "+vecInd+" is missing.");
						throw new IOException("Field "+vecInd+" is missing.");
					}
					PdVector vec = field.getVector(v);   
					int dim = vec.getSize();
					for (int i=0; i<dim; i++) {
						value.m_data[3*vecInd+i] = vec.m_data[i];
					}
				}
				writeCommandDoubleArr(-1, value);
			}			
		}
		
		if (data.m_textures != null) {
			writeTexture(data.m_textures);
		}
		
	}

	/**
	 * Write a covering to gp3-file.
	 * @param covering contains data to store in file
	 */	
	private void writeCovering(PgCovering3D covering) throws IOException {

		// The count covers the matching and edge-matching lists that are present, matching what is
		// written below.
		int num = 0;
		if (covering.getMatching()!= null)
			num++;
		if (covering.getEdgeMatching()!=null)
			num++;

		writeNode(COMMAND_COVERING, num);
		if (covering.getMatching()!= null) {
			PiVector[][] m = covering.getMatching();
			int size = 0;
			if (m != null) {
				size = m.length;
				writeNode(COMMAND_MATCHING, size);
				for(int i=0; i<size; i++) {
					// Each entry is written as 12 ints: four triples, one per column of m[i]. A
					// null triple is written as 0,1,2. parseCovering turns every triple back into
					// a non-null vector, so such nulls come back as 0,1,2.
					PiVector ar = new PiVector(4*3);
					for(int j=0; j<4; j++) {
						if (m[i][j] == null) {
							for (int k=0; k<3; k++) {
								ar.m_data[j*3+k] = k;
							}
						} else  {
							for (int k=0; k<3; k++) {
								ar.m_data[j*3+k] = m[i][j].m_data[k];
							}
						}
					}
					writeCommandIntArr(-1, ar);
				}		
			} 
		} 
		if (covering.getEdgeMatching()!=null) {
			PiVector[] em = covering.getEdgeMatching();
			int size = 0;
			if (em!= null) {
				size = em.length;
				writeNode(COMMAND_EDGE_MATCHING, size);
				
				// A null edge matching is written as 0,1,2. On reading, parseCovering maps 0,1,2
				// back to null, so a stored 0,1,2 also comes back as null.
				PiVector nullMatching = new PiVector(0, 1, 2);
				for(int i=0; i<size; i++) {
					 if (em[i] == null) {
						 writeCommandIntArr(-1, nullMatching);
					 } else 
						writeCommandIntArr(-1, em[i]);
				}
			} 
		}
	}	
	

	/**
	 * Writes a texture node whose children are the texture arrays that are non-null. Each kind is
	 * counted first so writeNode gets the right child count, then written in the same order.
	 * parseTexture later requires all six kinds.
	 */
	private void writeTexture(PgTextureMapOnCovering3D tex) throws IOException {	
		int num = 0;
		if (tex.getVertexBasisInd() != null)
			num++;
		if (tex.getBasisVertexInd() != null)
			num++;
		if (tex.getTetToPatchBasisInds() != null)
			num++;
		if (tex.getTetToPatchBasisVals() != null)
			num++;
		if (tex.getCoord() != null)
			num++;
		if (tex.getVertexRotation() != null)
			num++;
			
		writeNode(COMMAND_TEXTURE, num);
		if (tex.getVertexBasisInd()!=null){ 
			PiVector vbi = tex.getVertexBasisInd();						
			writeCommandIntArr(COMMAND_VERTEX_BASIS, vbi);
		}

		if (tex.getBasisVertexInd()!=null) { 
			PiVector bvi = tex.getBasisVertexInd();		
			writeCommandIntArr(COMMAND_BASIS_VERTEX, bvi); 
		}		
		
		if (tex.getTetToPatchBasisInds()!=null){
			PiVector[][] tpbi = tex.getTetToPatchBasisInds();
			int size = 0;
			if (tpbi != null) {
				size = tpbi.length;
				// A null row is written as an empty array. parseTexture ignores arrays shorter
				// than 4, so the row reads back as null.
				PiVector nullArray = new PiVector();
				writeNode(COMMAND_TET_TO_PATCH_BASIS_INDS, size);
				for(int i=0; i<size; i++) {
					if (tpbi[i] != null ) {
						// Each row holds four counts followed by the concatenated index lists.
						// Counts 2,0,1,3 give size 4+6 = 10: list 0 sits at 4..5, list 2 at 6 and
						// list 3 at 7..9. A null list counts as 0.
						PiVector a = new PiVector(4);
						for (int j=0; j<4; j++) {
							a.m_data[j] = tpbi[i][j]==null ? 0 : tpbi[i][j].getSize();
						}
						a.setSize(4+a.m_data[0] +a.m_data[1] +a.m_data[2] +a.m_data[3]);
						int offset = 4;
						for (int j=0; j<4; j++) {
							for (int k=0; k<a.m_data[j]; k++)
								a.m_data[offset+k] = tpbi[i][j].m_data[k];
							offset += a.m_data[j];
						}
						writeCommandIntArr(-1, a);
					} else 
						writeCommandIntArr(-1, nullArray);
				}		
			} 
		} 
		
		if (tex.getTetToPatchBasisVals()!=null) {
			Vector[][] tpbv = tex.getTetToPatchBasisVals();
			int size = 0;
			if (tpbv!= null) {
				size = tpbv.length;
				PiVector nullArray = new PiVector();
				writeNode(COMMAND_TET_TO_PATCH_BASIS_VALS, size);
				for(int i=0; i<size; i++) {
					if (tpbv[i] != null ) {
						PiVector a = new PiVector(4);
						for (int j=0; j<4; j++) {
							a.m_data[j] = tpbv[i][j]==null ? 0 : tpbv[i][j].size();
						}
						// Each row holds four counts followed by 3 ints per stored element. Counts
						// 1,2,0,0 give size 4+3*3 = 13. The elements are read back as PiVectors,
						// and the first 3 entries of each are written.
						a.setSize(4+3*(a.m_data[0] +a.m_data[1] +a.m_data[2] +a.m_data[3]));
						int offset = 4;
						for (int j=0; j<4; j++) {
							for (int k=0; k<a.m_data[j]; k++) {
								PiVector vec = (PiVector) tpbv[i][j].get(k);
								for (int l=0; l<3; l++) {
									a.m_data[offset+3*k + l] = vec.m_data[l];
								}
							}
							offset+=3*a.m_data[j];
						}
						writeCommandIntArr(-1, a);
					} else 
						writeCommandIntArr(-1, nullArray);
				}
			} 
		}
		if (tex.getCoord()!=null){
			PdVector c = tex.getCoord();		
			writeCommandDoubleArr(PgGp3Loader.COMMAND_COORD, c);
		}
		
		if (tex.getVertexRotation()!=null) {
			PiVector[][] m = tex.getVertexRotation();
			int size = 0;
			if (m != null) {
				size = m.length;
				writeNode(COMMAND_VERTEX_ROTATION, size);
				for(int i=0; i<size; i++) {
					// Uses the same 12-int layout as the face matching: four triples, with a null
					// triple written as 0,1,2.
					PiVector a = new PiVector(4*3);
					for(int j=0; j<4; j++) {
						if (m[i][j] == null) {
							for (int k=0; k<3; k++) {
								a.m_data[3*j+k] = k;
							}
						} else {
							for (int k=0; k<3; k++) {
								a.m_data[3*j+k] = m[i][j].m_data[k];
							}
						}
					}
					writeCommandIntArr(-1, a);
				}		
			} 		
		}		
	}
	
	/**
	 * The encoding writeCovering uses for a null edge matching. Edge matchings equal to it are
	 * turned back into null when read.
	 */
	private static final PiVector NULL_MATCHING = new PiVector(0, 1, 2);

	/**
	 * Reads the matching and edge-matching children of a covering node into the given covering.
	 * Unknown children are skipped, and a malformed array returns false.
	 */
	private boolean parseCovering(int numTags, PgCovering3D covering) throws IOException {
		for (int tag=0; tag<numTags; tag++) {
			if (!readCommand()) {
				error ("Covering expected");
				return false;
			}
			if (m_command == COMMAND_MATCHING) {
				int num = m_numTags;							// get number of matchings
				PiVector[][] matching = new PiVector[num][4];
				for (int i=0; i<num; i++) {			
					PiVector ar = readIntArr();
					// Exactly 12 ints are required: four 3-int triples, split back out by the loop
					// below.
					if (ar==null || (ar.getSize()) != 12) {
						error("matching array of length 12 expected");
						return false;
					}
					for (int j=0; j<4; j++) {
						matching[i][j] = new PiVector(3);
						for (int k=0; k<3; k++) {
							matching[i][j].m_data[k] = ar.m_data[j*3+k];
						}
					}
				}
				covering.setMatching(matching);
			} else if (m_command == COMMAND_EDGE_MATCHING) {
				int num = m_numTags;							// get number of edge matchings
				PiVector[] edgeMatching = new PiVector[num];
				for (int i=0; i<num; i++) {			
					edgeMatching[i] = readIntArr();
					if (edgeMatching[i]==null || edgeMatching[i].getSize()!=3) {
						error("matching array of length 3 expected");
						return false;
					}
					if (edgeMatching[i].equals(NULL_MATCHING)) {
						edgeMatching[i] = null;
					}
				}	
				covering.setEdgeMatching(edgeMatching);
			} else {
				if (!skip(m_numTags))
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Collects the texture arrays into locals in any order, then requires all six to be present
	 * before passing them to tex at once. dimP tracks one more than the largest basis index seen
	 * in tpbi. Indices 0, 4 and 2 give dimP = 5.
	 */
	private boolean parseTexture(int numTags, PgTextureMapOnCovering3D tex) throws IOException {
		
		PiVector   vertexBasis = null;
		PiVector   basisVertex = null;
		PiVector[][] tpbi = null;
		Vector<PiVector>[][] tpbv = null;
		PdVector   coord  = null; 
		PiVector[][]   vertexRotation  = null; 
		int dimP = 0;
		
		for (int tag=0; tag<numTags; tag++) {
			if (!readCommand()) {
				error ("Covering expected");
				return false;
			}	
			if (m_command == COMMAND_VERTEX_BASIS) {
				vertexBasis = getIntArr();
			} else if (m_command == COMMAND_BASIS_VERTEX) {
				basisVertex = getIntArr();
			} else if (m_command == COMMAND_TET_TO_PATCH_BASIS_INDS) {		
				int num = m_numTags;							// get number of tetras
				// A negative count would make the array allocation throw, so it is turned into a
				// format error first.
				if (num < 0) {
					error("invalid number of tetras");
					return false;
				}
				tpbi = new PiVector[num][];
				for (int i=0; i<num; i++) {			
					PiVector ar = readIntArr();
					// Arrays that are missing or shorter than 4 leave tpbi[i] null without an
					// error, as an empty row written by writeTexture does.
					if (ar != null && ar.getSize()>=4) {						
						// The sum is kept as a long so that large counts cannot wrap around and
						// pass the bounds check. Any negative count fails the check.
						long needed = 4;
						for (int j=0; j<4; j++) {
							if (ar.m_data[j] < 0) {
								needed = -1;
								break;
							}
							needed += ar.m_data[j];
						}
						if (needed < 0 || needed > ar.getSize()) {
							error("invalid tetra to patch basis array");
							return false;
						}
						tpbi[i] = new PiVector[4];						
						int offset = 4;
						for (int j=0; j<4; j++) {
							tpbi[i][j] = new PiVector(ar.m_data[j]);
							for (int k=0; k<ar.m_data[j]; k++) {
								tpbi[i][j].m_data[k] = ar.m_data[offset+k];
								if (tpbi[i][j].m_data[k]+1>dimP)
									dimP =tpbi[i][j].m_data[k]+1; 
							}
							offset += ar.m_data[j];
						}												
					}
				}
			} else if (m_command == COMMAND_TET_TO_PATCH_BASIS_VALS) {		
				int num = m_numTags;							// get number of tetras
				if (num < 0) {
					error("invalid number of tetras");
					return false;
				}
				tpbv = new Vector[num][];
				for (int i=0; i<num; i++) {			
					PiVector ar = readIntArr();
					if (ar != null && ar.getSize()>=4) {						
						// Negative counts add nothing and leave tpbv[i][j] null. 3L keeps the
						// product in long range.
						long needed = 4;
						for (int j=0; j<4; j++) {
							if (ar.m_data[j] >= 0)
								needed += 3L*ar.m_data[j];
						}
						if (needed > ar.getSize()) {
							error("invalid tetra to patch basis values array");
							return false;
						}
						tpbv[i] = new Vector[4];						
						int offset = 4;
						for (int j=0; j<4; j++) {
							if (ar.m_data[j]>=0) {
								tpbv[i][j] = new Vector<PiVector>();
								for (int k=0; k<ar.m_data[j]; k++) {
									PiVector vec = new PiVector(3);
									for (int l=0; l<3; l++) {
										vec.m_data[l] = ar.m_data[offset+3*k+l];																	 
									}
									tpbv[i][j].add(vec);
								}
								offset += 3*ar.m_data[j];
							}
						}												
					}
				}				
			} else if (m_command == COMMAND_COORD) {
				coord = getDoubleArr();
			} else if (m_command == COMMAND_VERTEX_ROTATION) {				
				int num = m_numTags;
				if (num < 0) {
					error("invalid number of vertex rotations");
					return false;
				}
				vertexRotation = new PiVector[num][4];
				for (int i=0; i<num; i++) {
					PiVector ar = readIntArr();
					// At least 12 ints are needed, and any beyond the first 12 are ignored.
					if (ar==null || ar.getSize() < 12) {
						error("vertex rotation array of length 12 expected");
						return false;
					}
					for (int j=0; j<4; j++) {
						vertexRotation[i][j] = new PiVector(3);
						for (int k=0; k<3; k++) {
							vertexRotation[i][j].m_data[k] = ar.m_data[3*j + k];
						}
					}					
				}
			} else { 
				if (!skip(m_numTags))
					return false;
			}			
		}
		// Each of the six arrays is mandatory. A missing one fails parseTexture, and with it
		// parseGeometry and loadGeometries.
		if (vertexBasis == null) {
			PsDebug.warning("Missing vertexBasis");
			return false;
		}
		if (basisVertex == null) {
			PsDebug.warning("Missing basisVertex");
			return false;
		}
		if (tpbi == null) {
			PsDebug.warning("Missing tetPerBasisInd");
			return false;
		}
		if (tpbv == null) {
			PsDebug.warning("Missing tetPerBasisVals");
			return false;
		}
		if (coord == null) {
			PsDebug.warning("Missing coord");
			return false;
		}
		if (vertexRotation == null) {
			PsDebug.warning("Missing vertexRotation");
			return false;
		}
		// The number of basis vertices is taken from the length of basisVertex.
		int dimV = basisVertex.getSize();
		tex.setBasis(vertexRotation, dimV, vertexBasis, basisVertex, dimP, tpbi, tpbv);
		// The coordinates are copied after setBasis, into the vector tex.getCoord() returns at
		// that point.
		tex.getCoord().copy(coord);		
		
		return true;
	}
	
	/**
	 * Call this before writeGeometries to override the default settings that would otherwise be
	 * created on the first write.
	 */
	public void setProperties(PnGp3Properties properties) {
		m_properties = properties;
	}
}
