/*
 * Reads an XML canvas file into geometries. The root element must be "Canvas"; below it, a 2D or
 * 3D scene holds objects, and each object holds a sequence of image frames. parseRsrcTree builds
 * one PgJvxSrc per frame into an array indexed by object and then frame, and returns the frames of
 * the first object only. The static file entry then names each returned geometry that has no name,
 * or one starting with "object_", after the file's base name.
 */
package dev.loader;

import java.io.BufferedReader;
import java.io.IOException;

import jv.loader.PgAbstractLoader;
import jv.loader.PgLoaderIf;
import jv.loader.PsXmlLoader;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgJvxSrc;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.vecmath.PdVector;

public final class PgXvcLoader extends PgAbstractLoader {

	/**
	 * Read an XVC file.
	 * @param fileName file name to read.
	 * @return geometry array.
	 */
	public static PgJvxSrc[] read(String fileName)  {
		BufferedReader in = PsUtil.open(fileName);
		if (in == null) {
			PsDebug.warning("could not open = "+fileName);
			return null;
		}
		PgLoaderIf loader   = new PgXvcLoader();
		PgJvxSrc[] geomArr = loader.read(in);
		try {
			in.close();
		} catch (IOException e) {
		}
		// Renaming is case-insensitive on the "object_" prefix and skips null entries. The first
		// geometry gets the bare base name, and later ones get an index suffix, e.g. base "surf"
		// gives "surf" and then "surf[1]", "surf[2]".
		if (geomArr != null) {
			for (int i=0; i<geomArr.length; i++) {
				if (geomArr[i] == null)
					continue;
				String name = geomArr[i].getName();
				if ((name == null) || (name.toLowerCase().startsWith("object_"))) {
					String fileBase = PsUtil.getFileBaseName(fileName); 
					if (i == 0)
						geomArr[i].setName(fileBase);
					else
						geomArr[i].setName(fileBase+"["+i+"]");
				}
			}
			return geomArr;
		}
		return geomArr;
	}
	
/**
 * Read XVC geometries from a reader.
 * @param in geometry file instance to read.
 * @return geometry.
 */
@Override
public PgJvxSrc[] read(BufferedReader in) {
	// Sanity checks.
	if (in == null)  {
		PsDebug.warning("missing buffered reader");
		return null;
	}

	// Parse XML tree.
	PsXmlSrc src = PsXmlLoader.read(in);
	if (src == null) {
		PsDebug.warning("failed to parse XML stream");
		return null;
	}
	// Interpret XML tree contents.
	PgJvxSrc[] geom = parseRsrcTree(src);
	if (geom == null) {
		PsDebug.warning("failed to interpret XVC tree");
		return null;
	}
	// Return desired geometry.
	return geom;
}

protected PgJvxSrc[] parseRsrcTree(PsXmlSrc src) {

	// Sanity checks.
	PsXmlNode root = src.getRootNode();
	if (root == null) {
		PsDebug.warning("missing root node.");
		return null;
	}

	// Canvas must be the root tag in the file.
	// We can ignore a possible version attribute in the Canvas tag.
	if ((root.getType() == null) || (!root.getType().equalsIgnoreCase("Canvas"))) {
		PsDebug.warning("missing <Canvas> element,\nthis is not a valid MuPAD xvc file.");
		return null;
	}

	// Get geometry instance and configure it.
	PgJvxSrc geom = null;
	PgJvxSrc[][] animArr = null;
	
	// Scan for two dimensional objects.
	PsXmlNode scene2d = PsXmlSrc.getRsrcNode(root, "Scene2d");
	if (scene2d != null) {
		// Get interface child.
		PsXmlNode coord2d = PsXmlSrc.getRsrcNode(scene2d, "CoordinateSystem2d");
		if (coord2d != null) {
			PsXmlNode obj2d[] = PsXmlSrc.getRsrcNodes(coord2d, "Obj2d");
			// An empty object list ends parsing with null at once, so a 3D scene after it is never
			// examined.
			if ((obj2d == null) || (obj2d.length == 0)) {
				return null;
			}
			// There is one row per object; each row has one column per image frame and is filled
			// only when the object's image list is not null.
			animArr = new PgJvxSrc[obj2d.length][];
			for (int i=0; i<obj2d.length; i++) {
				PsXmlNode[] img2d = PsXmlSrc.getRsrcNodes(obj2d[i], "Img2d");
				if (img2d != null) {
					int len = img2d.length;
					animArr[i] = new PgJvxSrc[len];
					for (int j=0; j<len; j++) {
						PsXmlNode poly2d = PsXmlSrc.getRsrcNode(img2d[j], "Poly2d");
						if (poly2d != null) {
							geom = new PgJvxSrc();
							geom.setType(31);
							geom.showPolygons(true);
							// Parse points.
							PdVector[] vertex = PsXmlLoader.parseDoubleList(poly2d, "P2", null);
							if (vertex != null) {
								// The vertex dimension is taken from the first parsed vector, so
								// all points are assumed to have its size.
								geom.setDimOfVertices(vertex[0].getSize());
								geom.setNumVertices(vertex.length);
								geom.setVertices(vertex);
							}
						}
						// When a frame holds both a Poly2d and a Pt2d node, the Pt2d geometry
						// replaces the Poly2d one and is the one stored.
						poly2d = PsXmlSrc.getRsrcNode(img2d[j], "Pt2d");
						if (poly2d != null) {
							geom = new PgJvxSrc();
							geom.setType(31);
							geom.showPolygons(true);
							// Parse points.
							PdVector[] vertex = PsXmlLoader.parseDoubleList(poly2d, "Pt2d", null);
							if (vertex != null) {
								geom.setDimOfVertices(vertex[0].getSize());
								geom.setNumVertices(vertex.length);
								geom.setVertices(vertex);
							}
						}
						animArr[i][j] = geom;
					}
				}
			}
		}
	}
	
	// Scan for three dimensional objects.
	PsXmlNode scene3d = PsXmlSrc.getRsrcNode(root, "Scene3d");
	if (scene3d != null) {
		// Get mesh child.
		PsXmlNode coord3d = PsXmlSrc.getRsrcNode(scene3d, "CoordinateSystem3d");
		if (coord3d != null) {
			PsXmlNode obj3d[] = PsXmlSrc.getRsrcNodes(coord3d, "Obj3d");
			if ((obj3d == null) || (obj3d.length == 0)) {
				return null;
			}
			animArr = new PgJvxSrc[obj3d.length][];
			for (int i=0; i<obj3d.length; i++) {
				geom = new PgJvxSrc();
				PsXmlNode[] img3d = PsXmlSrc.getRsrcNodes(obj3d[i], "Img3d");
				if (img3d != null) {
					int len = img3d.length;
					animArr[i] = new PgJvxSrc[len];
					for (int j=0; j<len; j++) {
						PsXmlNode mesh3d = PsXmlSrc.getRsrcNode(img3d[j], "Mesh3d");
						if (mesh3d != null) {
							geom = new PgJvxSrc();
							geom.setType(33);
							geom.showElements(true);
							// Parameters for quadrilateral patch.
							int vMesh = getAttributeAsInt(mesh3d, "VMesh");
							int uMesh = getAttributeAsInt(mesh3d, "UMesh");
							if ((vMesh != -1) && (uMesh != -1)) {
								geom.makeQuadrConn(uMesh, vMesh, false, false);
							}
							// Parse points.
							PdVector[] vertex = PsXmlLoader.parseDoubleList(mesh3d, "P3", null);
							if (vertex != null) {
								geom.setDimOfVertices(vertex[0].getSize());
								geom.setNumVertices(vertex.length);
								geom.setVertices(vertex);
							}
						}
						animArr[i][j] = geom;
					}
				}
			}
		}
	}
	
	// No scene with objects found.
	if (animArr == null) {
		return null;
	}
	// Return desired geometry.
	return animArr[0];
}

/**
 * Extract optional int.
 * @return int.
 */
private int getAttributeAsInt(PsXmlNode node, String att) {
	// Returns -1 both for a missing attribute and for one that is not an integer (after a
	// warning), so a stored value of -1 cannot be told apart from absence.
	String val = node.getAttribute(att);
	if (val == null)
		return -1;
	try {
		return Integer.parseInt(val);
	} catch (NumberFormatException e) {
		PsDebug.warning("wrong format = "+val);
		return -1;
	}
}

}
