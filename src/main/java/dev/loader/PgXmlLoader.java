/*
 * Reads and writes a single mesh as XML: a root holding a "mesh" element with "celltype" and "dim"
 * attributes, a "vertices" list and a "cells" list of triangles or tetrahedra. Reading goes from
 * the static file entry, through the reader entry that parses the XML tree, to parseRsrcTree,
 * which fills one PgJvxSrc. Writing takes only the first geometry and checks that its element and
 * vertex dimensions form a supported pair. It builds a tree under a "dolfin" root and sends it to
 * the given writer, after first storing each vector field in its own file.
 */
package dev.loader;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import jv.loader.PgAbstractLoader;
import jv.loader.PgLoaderIf;
import jv.loader.PsXmlLoader;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgJvxSrc;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PgXmlLoader extends PgAbstractLoader {

	/**
	 * Opens the file with PsUtil.open and hands the reader to a fresh loader; the finally block
	 * closes the reader even if parsing throws, and a failed close only logs a warning. Returns
	 * null when the file cannot be opened.
	 */
	public static PgJvxSrc[] read(String fileName) {
		BufferedReader in = PsUtil.open(fileName);
		if (in == null) {
			PsDebug.warning("could not open = " + fileName);
			return null;
		}
		PgLoaderIf loader   = new PgXmlLoader();
		PgJvxSrc[] geoms;
		try {
			geoms = loader.read(in);
		} finally {
			try {
				in.close();
			} catch (IOException ie) {
				PsDebug.warning("Could not close file input stream = "+fileName);
			}
		}
		return geoms;

	}
	
	/**
	 * Runs two stages, XML parsing and then tree interpretation; if either yields null, a warning
	 * is logged and null is returned.
	 */
	@Override
	public PgJvxSrc[] read(BufferedReader in) {
		if (in == null)  {
			PsDebug.warning("missing reader");
			return null;
		}
		PsXmlSrc src = PsXmlLoader.read(in);
		if (src == null) {
			PsDebug.warning("failed to parse XML stream");
			return null;
		}

		PgJvxSrc[] geoms = parseRsrcTree(src);
		if (geoms == null) {
			PsDebug.warning("failed to interpret JVX tree");
			return null;
		}
		return geoms;
	}
	
	/**
	 * The two supported cell kinds: reading picks one from the "celltype" text, and writing picks
	 * one from the element dimension.
	 */
	private enum CellType { TRIANGLE, TETRAHEDRON };

	/**
	 * On success the result always holds exactly one geometry.
	 */
	private PgJvxSrc[] parseRsrcTree(PsXmlSrc src) {
		PgJvxSrc geom = new PgJvxSrc();
		PsXmlNode root = src.getRootNode();
		if (root == null) {
			PsDebug.warning("missing root node.");
			return null;
		}

		PsXmlNode nMesh = PsXmlSrc.getRsrcNode(root, "mesh");
		String aCelltype = nMesh.getAttribute("celltype");
		// Upper-casing lets "triangle", "Triangle" and "TRIANGLE" all match the enum names.
		CellType cellType = CellType.valueOf(aCelltype.toUpperCase());
		int nov, noe;
		int dov;
		// The element dimension set here is the number of vertices per cell (3 for triangles, 4
		// for tetrahedra), and the element loop below relies on it.
		switch (cellType) {
			case TRIANGLE:
				geom.setType(33);
				geom.setDimOfElements(3);
				break;

			case TETRAHEDRON:
				geom.setType(34);
				geom.setDimOfElements(4);
				break;
			
			default:
				PsDebug.warning("Unknown cell type: " + aCelltype);
				return null;
		}
		
		String aDim = nMesh.getAttribute("dim");
		dov = Integer.parseInt(aDim);
		geom.setDimOfVertices(dov);
		
		PsXmlNode nVertices = PsXmlSrc.getRsrcNode(nMesh, "vertices");
		String aVerticesSize = nVertices.getAttribute("size");
		nov = Integer.parseInt(aVerticesSize);
		// The vertex count is set before any setVertex call. Each vertex's own "index" attribute
		// picks its slot, so vertex elements may appear in any order in the file.
		geom.setNumVertices(nov);

		PsXmlNode[] nsVertexList = PsXmlSrc.getRsrcNodes(nVertices, "vertex");
		for (PsXmlNode n : nsVertexList) {
			String aIndex = n.getAttribute("index");
			int idx = Integer.parseInt(aIndex);
			switch (cellType) {
				case TRIANGLE: {
					String aX = n.getAttribute("x");
					String aY = n.getAttribute("y");
					double x = Double.parseDouble(aX);
					double y = Double.parseDouble(aY);
					PdVector v;
					// Triangle meshes may be planar or spatial, so z is read only when dim is 3.
					// For example, dim 2 yields a two-entry vector (x, y), and any other dim value
					// also yields two entries.
					if (dov == 3) {
						String aZ = n.getAttribute("z");
						double z = Double.parseDouble(aZ);
						v = new PdVector(x,y,z);
					} 
					else {
						v = new PdVector(x,y);
					}
					geom.setVertex(idx, v);
				} break;

				// Tetrahedra always carry x, y and z, whatever the dim attribute says.
				case TETRAHEDRON: {
					String aX = n.getAttribute("x");
					String aY = n.getAttribute("y");
					String aZ = n.getAttribute("z");
					double x = Double.parseDouble(aX);
					double y = Double.parseDouble(aY);
					double z = Double.parseDouble(aZ);
					PdVector v = new PdVector(x,y,z);
					geom.setVertex(idx, v);
				} break;		

				default:
					return null;
			}
		}
		PsXmlNode nCells = PsXmlSrc.getRsrcNode(nMesh, "cells");
		String aCellsSize = nCells.getAttribute("size");
		noe = Integer.parseInt(aCellsSize);
		// As with vertices, the element count is set first, and each cell's "index" attribute
		// chooses its slot.
		geom.setNumElements(noe);

		PsXmlNode[] nsCellList;
		switch (cellType) {
			case TRIANGLE:
				nsCellList = PsXmlSrc.getRsrcNodes(nCells, "triangle");
				break;

			case TETRAHEDRON:
				nsCellList = PsXmlSrc.getRsrcNodes(nCells, "tetrahedron");
				break;

			default:
				return null;
		}
		for (PsXmlNode n : nsCellList) {
			String aIndex = n.getAttribute("index");
			int idx = Integer.parseInt(aIndex);
			PiVector v;
			switch (cellType) {
				case TRIANGLE: {
					String aV0 = n.getAttribute("v0");
					String aV1 = n.getAttribute("v1");
					String aV2 = n.getAttribute("v2");
					int v0 = Integer.parseInt(aV0);
					int v1 = Integer.parseInt(aV1);
					int v2 = Integer.parseInt(aV2);
					v = new PiVector(v0,v1,v2);
				} break;

				// A tetrahedron adds a fourth vertex reference, v3, to the three a triangle has.
				case TETRAHEDRON: {
					String aV0 = n.getAttribute("v0");
					String aV1 = n.getAttribute("v1");
					String aV2 = n.getAttribute("v2");
					String aV3 = n.getAttribute("v3");
					int v0 = Integer.parseInt(aV0);
					int v1 = Integer.parseInt(aV1);
					int v2 = Integer.parseInt(aV2);
					int v3 = Integer.parseInt(aV3);
					v = new PiVector(v0,v1,v2,v3);
				} break;

				default:
					return null;
			}

			geom.setElement(idx, v);
		}

		return new PgJvxSrc[] {geom};
	}

	/**
	 * Only geomArr[0] is written; any further geometries are ignored. Returns false without
	 * writing when no geometry is given or its dimensions are unsupported.
	 */
	@Override
	public boolean write(Writer writer, PgJvxSrc[] geomArr) throws IOException {
		if ((geomArr == null) || (geomArr.length == 0) || (geomArr[0] == null)) {
			PsDebug.warning("missing geometry");
			return false;
		}

		PgJvxSrc geom = geomArr[0];
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		int doe = geom.getDimOfElements();
		int dov = geom.getDimOfVertices();

		CellType cellType;
		// Accepted pairs are elements of dimension 3 with vertices of dimension 2 or 3, and
		// elements of dimension 4 with vertices of dimension 3. For example, a triangle mesh with
		// 4-dimensional vertices logs an error and returns false before anything is built.
		switch(doe) {
			case 3: {
				if (dov != 2 && dov != 3) {
					PsDebug.error("Dolfin does not support triangle meshes in != 2,3 dimensions");
					return false;
				}
				cellType = CellType.TRIANGLE;
			} break;

			case 4: {
				cellType = CellType.TETRAHEDRON;
				if (dov != 3) {
					PsDebug.error("Dolfin does not support tet meshes in != 3 dimensions");
					return false;
				}
			} break;

			default: {
				PsDebug.error("Cell type not supported");
				return false;
			}
		}

		PsXmlSrc xml = new PsXmlSrc();
		PsXmlNode root = new PsXmlNode("dolfin");
		xml.setRootNode(root);

		root.addAttribute("xmlns:dolfin", "http://www.fenics.org/dolfin/");
		PsXmlNode nMesh = root.addChild("mesh");
		switch (cellType) {
			case TRIANGLE:
				nMesh.addAttribute("celltype", "triangle");
				break;
			case TETRAHEDRON:
				nMesh.addAttribute("celltype", "tetrahedron");
			default:
				break;
		}
		nMesh.addAttribute("dim", String.valueOf(dov));

		PsXmlNode nVertices = nMesh.addChild("vertices");
		nVertices.addAttribute("size", String.valueOf(nov));
		// Each vertex is written with its position as "index", so reading it back restores the
		// same order. The z entry is written only when the vertex dimension is 3, which matches
		// the reader.
		for (int i = 0; i < nov; i++) {
			PdVector v = geom.getVertex(i);
			PsXmlNode nVertex = nVertices.addChild("vertex");
			nVertex.addAttribute("index", String.valueOf(i));
			nVertex.addAttribute("x", String.valueOf(v.getEntry(0)));
			nVertex.addAttribute("y", String.valueOf(v.getEntry(1)));
			if (dov == 3)
				nVertex.addAttribute("z", String.valueOf(v.getEntry(2)));
		}

		PsXmlNode nCells = nMesh.addChild("cells");
		nCells.addAttribute("size", String.valueOf(noe));
		for (int i = 0; i < noe; i++) {
			PsXmlNode nCell;
			switch (cellType) {
				case TRIANGLE:
					nCell = nCells.addChild("triangle");
					break;
				case TETRAHEDRON:
					nCell = nCells.addChild("tetrahedron");
					break;
				default:
					return false;
			}

			PiVector e = geom.getElement(i);
			nCell.addAttribute("index", String.valueOf(i));
			nCell.addAttribute("v0", String.valueOf(e.getEntry(0)));
			nCell.addAttribute("v1", String.valueOf(e.getEntry(1)));
			nCell.addAttribute("v2", String.valueOf(e.getEntry(2)));
			// Only tetrahedra (element dimension 4) get the fourth reference, v3.
			if (doe == 4)
				nCell.addAttribute("v3", String.valueOf(e.getEntry(3)));
		}

		boolean status = true;
		// Each vector field goes to its own file, "vf_<i>.xml", named relative to the working
		// directory and not tied to the given writer. These files are written before the main
		// tree. The &= lets the remaining fields still be written after a failure, while the final
		// result stays false.
		for (int i = 0; i < geom.getNumVectorFields(); i++) {
			PdVector[] vf = geom.getVectors(i);
			PsDebug.notify("Storing vector field " + i);
			status &= writeVectorField("vf_" + i + ".xml", vf);
		}

		try
		{
			// If writing the mesh tree throws an IOException, a warning is logged and false is
			// returned instead of the exception.
			status &= PsXmlSrc.write(writer, xml);
		}
		catch (IOException ex)
		{
			PsDebug.warning("failed to write XML tree", ex);
			status = false;
		}
		return status;
	}
	
	/**
	 * Stores one field as "function_data" under a "dolfin" root, with one "dof" per vector entry.
	 * The vectors are treated as cells, and j is the entry within each cell.
	 */
	private boolean writeVectorField(String filename, PdVector[] vf) {
	// Entries 0 to 2 are written for every vector, with zero past the vector's size.
	int N = 3; // All vector fields are stored in 3 dimensions.

	PsXmlSrc xml = new PsXmlSrc();
	PsXmlNode root = new PsXmlNode("dolfin");
	xml.setRootNode(root);

	root.addAttribute("xmlns:dolfin", "http://fenicsproject.org");
		
	PsXmlNode nFunctionData = root.addChild("function_data");
	// The size is 3 times the vector count. Each dof's global index is N*i+j; for example, vector
	// 2, entry 1 gets index 7, cell_index 2 and cell_dof_index 1.
	nFunctionData.addAttribute("size", Integer.toString(N * vf.length));
	for (int i = 0; i < vf.length; i++) {
		for (int j = 0; j < N; j++) {
			PsXmlNode nDof = nFunctionData.addChild("dof");
			nDof.addAttribute("cell_index", Integer.toString(i));
			nDof.addAttribute("index", Integer.toString(N * i + j));
			nDof.addAttribute("cell_dof_index", Integer.toString(j));
			nDof.addAttribute("value", Double.toString(j < vf[i].getSize() ? vf[i].getEntry(j) : 0.));
		}
	}
				
	try {
		// The finally block closes the file even when writing throws. An IOException from opening,
		// writing or closing logs a warning and returns false.
		FileWriter writer = new FileWriter(filename);

		try {
			return PsXmlSrc.write(writer, xml);
		} finally {
			writer.close();
		}
	} catch (IOException ex) {
		PsDebug.warning("failed to write XML tree", ex);
		return false;
	}
}
}
