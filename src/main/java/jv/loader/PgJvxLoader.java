/*
 * Converts between JVX XML trees and PgJvxSrc geometries. read() parses the stream with
 * PsXmlLoader and hands the tree to parseRsrcTree, which copies the model header (version, title,
 * authors, description) into every geometry, then fills each geometry's points, lines, faces,
 * vector fields, material and transform; the result is also stored in m_geomArr. write() goes the
 * other way through fillRsrcTree, taking the header from the first geometry only. Visibility
 * attributes are read three-valued by parseVisibility, so each flag picks its own default when the
 * attribute is absent. A RuntimeException or an unsupported ambient setting makes the whole read
 * return null.
 */
package jv.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Reader and writer of geometries in the JavaView XML format JVX, with root element
 * &lt;jvx-model&gt;. A model holds header, authors and description, and a list of
 * geometries each with optional pointSet, lineSet, faceSet, vectorField, material and
 * transform elements.
 */
public class PgJvxLoader extends PgAbstractLoader {
	/** Value of a missing visibility attribute. */
	private static final int UNKNOWN = -1;
	/** Value of a visibility attribute "show". */
	private static final int TRUE = 1;
	/** Value of any other visibility attribute. */
	private static final int FALSE = 0;
	/** Names of the ambient spaces of a transform. */
	private static final String[] AMBIENT_SPACE_NAME = { "euclidean", "spherical", "hyperbolic" };
	/** Ambient space of each name in dimensions 1 to 5, -1 where the dimension is not allowed. */
	private static final int[][] AMBIENT_SPACE = { { 0, 1, 3, 6, 9 }, { -1, 2, 4, 7, 10 }, { -1, -1, 5, 8, 11 } };
	/** Projections allowed in each ambient space, the index is the projection. */
	private static final String[][] AMBIENT_PROJECTION = { { "parallel", "stereographic" },
			{ "parallel", "stereographic" }, { "parallel", "poincare", "klein", "uhs" } };

	/**
	 * Read geometries from a JVX stream.
	 * @return geometries, or null if the stream is no valid JVX model.
	 */
	public PgJvxSrc[] read(BufferedReader in) {
		// A null reader or XML that fails to parse returns null without touching m_geomArr.
		if (in == null) {
			PsDebug.warning("missing reader");
			return null;
		}
		PsXmlSrc src = PsXmlLoader.read(in);
		if (src == null) {
			PsDebug.warning("failed to parse XML stream");
			return null;
		}
		// The result, even when null, replaces m_geomArr.
		m_geomArr = parseRsrcTree(src);
		if (m_geomArr == null)
			PsDebug.warning("failed to interpret JVX tree");
		return m_geomArr;
	}

	/** Write geometries as JVX model to the given writer. */
	public boolean write(Writer writer, PgJvxSrc[] geomArr) throws IOException {
		// Only the first entry is checked for null; fillRsrcTree skips later null entries.
		if (geomArr == null || geomArr.length == 0 || geomArr[0] == null) {
			PsDebug.warning("missing geometries.");
			return false;
		}
		PsXmlSrc src = fillRsrcTree(null, geomArr);
		if (src == null) {
			PsDebug.warning("failed to generate XML tree");
			return false;
		}
		return PsXmlSrc.write(writer, src);
	}

	/** Build geometries from the resource tree of a JVX model. */
	protected PgJvxSrc[] parseRsrcTree(PsXmlSrc src) {
		PsXmlNode root = src.getRootNode();
		// The root element name is compared ignoring case.
		if (root == null || root.getType() == null || !root.getType().equalsIgnoreCase("jvx-model")) {
			PsDebug.warning("missing <jvx-model> element,\nthis is not a valid JavaView geometry file.");
			return null;
		}
		String strVersion, strVersionType;
		PsXmlNode version = PsXmlSrc.getRsrcNode(root, "version");
		// Without a version node the geometries get version "0.0" of type "dump".
		if (version == null) {
			strVersion = "0.0";
			strVersionType = "dump";
		} else {
			strVersion = version.getContent();
			strVersionType = version.getAttribute("type");
		}
		String strTitle = PsXmlSrc.getRsrc(root, "title");

		PsXmlNode authors = PsXmlSrc.getRsrcNode(root, "authors");
		// One PsAuthorInfo and one PsGeometryInfo are built and the same instances are set on
		// every geometry of the model.
		PsAuthorInfo authorInfo = null;
		if (authors != null) {
			authorInfo = new PsAuthorInfo();
			authorInfo.setXmlNode(authors);
		}
		PsXmlNode description = PsXmlSrc.getRsrcNode(root, "description");
		PsGeometryInfo geometryInfo = null;
		if (description != null) {
			geometryInfo = new PsGeometryInfo();
			geometryInfo.setXmlNode(description, null);
		}

		PsXmlNode geometries = PsXmlSrc.getRsrcNode(root, "geometries");
		if (geometries == null) {
			PsDebug.warning("missing node 'geometries'.");
			return null;
		}
		PsXmlNode[] geometry = PsXmlSrc.getRsrcNodes(geometries, "geometry");
		if (geometry == null || geometry.length == 0) {
			PsDebug.warning("missing node 'geometry'.");
			return null;
		}
		// Attribute names read with each point, line and face entry.
		String[] attr = new String[] { "tag", "name" };
		PgJvxSrc[] geomArr = new PgJvxSrc[geometry.length];
		try {
			// Each geometry is placed in geomArr before it is filled, but any early return or
			// caught exception discards the whole array.
			for (int i = 0; i < geometry.length; i++) {
				PgJvxSrc geom = new PgJvxSrc();
				geomArr[i] = geom;


				if (authorInfo != null) {
					geom.setAuthorInfo(authorInfo);
				}

				if (geometryInfo != null) {
					geom.setGeometryInfo(geometryInfo);
				}

				geom.setVersion(strVersion);
				geom.setVersionType(strVersionType);

				geom.setTitle(strTitle);

				String geomName = geometry[i].getAttribute("name");
				if (geomName != null)
					geom.setName(geomName);

				// "!= FALSE" makes a missing attribute mean shown, and only an explicit value
				// other than "show" hides; flags tested with "== TRUE" below default to hidden
				// instead.
				geom.setVisible(parseVisibility(geometry[i]
						.getAttribute("visible")) != FALSE);
				PiVector labelAtt = null;
				if (geometry[i].hasChild("labelAtt")) {
					// Uses label type 5; entry 5 of the returned attributes is the visibility set
					// by parseLabelAtt.
					labelAtt = parseLabel(geom, geometry[i].getChild("labelAtt"), 5);
					if (labelAtt != null)
						geom.showName(labelAtt.getEntry(5) == 1);
				}
				PsXmlNode material = geometry[i].getChild("material");
				if (material != null) {
					String shading = material.getAttribute("shading");
					// Any shading other than "gouraud", including a missing attribute, turns
					// smooth lighting off.
					if (shading != null && shading.equalsIgnoreCase("gouraud")) {
						geom.showSmoothLighting(true);
					} else {
						geom.showSmoothLighting(false);
					}
					if (material.hasChild("specular")) {
						geom.setSpecularColor(PsXmlLoader.parseColorRGB(material.getChild("specular"), "color"));
					}
					PsXmlNode transparency = material
							.getChild("transparency");
					if (transparency != null) {
						// The transparency value and its visibility are set only when the
						// transparency child exists.
						geom.setTransparency(PsXmlSrc.getRsrcAsDouble(material, "transparency"));
						geom.showTransparency(parseVisibility(transparency
								.getAttribute("visible")) != FALSE);
					}
				}

				PsXmlNode pointSet;
				Color c = null;
				pointSet = PsXmlSrc.getRsrcNode(geometry[i], "pointSet");
				if (pointSet != null) {

					String dimStr = pointSet.getAttribute("dim");
					// The dim attribute is required; without it the whole model fails, and a
					// non-numeric value throws and is caught at the end.
					if (dimStr == null) {
						PsDebug.warning("missing dimension of geometry["
								+ i + "]");
						return null;
					}
					// This dimension is provisional; parsed vertices replace it with the size of
					// the first vertex.
					geom.setDimOfVertices(Integer.parseInt(dimStr));
					geom
							.showVertices(parseVisibility(pointSet
									.getAttribute("point")) != FALSE);
					geom
							.showVertexColors(parseVisibility(pointSet
									.getAttribute("color")) == TRUE);
					geom
							.showVertexNormals(parseVisibility(pointSet
									.getAttribute("normal")) == TRUE);
					geom
							.showVertexNormalArrow(parseVisibility(pointSet
									.getAttribute("normalArrow")) == TRUE);
					geom
							.showVertexSizes(parseVisibility(pointSet
									.getAttribute("thicknesses")) == TRUE);
					geom
							.showTaggedVertices(parseVisibility(pointSet
									.getAttribute("pointMark")) != FALSE);
					geom
							.showVertexOutline(parseVisibility(pointSet
									.getAttribute("pointOutline")) != FALSE);
					// A later lineSet or faceSet overwrites this type, so the last set present
					// decides the final type.
					geom.setType(30);

					PsXmlNode points = PsXmlSrc.getRsrcNode(pointSet, "points");
					if (points != null) {

						// Numeric coordinates are tried first; only if they give nothing are the
						// "pf" entries read as component expression strings.
						PdVector[] vertex = PsXmlLoader.parseDoubleList(
								points, "p", attr);
						if (vertex != null) {
							geom.setDimOfVertices(vertex[0].getSize());
							geom.setNumVertices(vertex.length);
							geom.setVertices(vertex);
						} else {
							String[][] funList = PgJvxLoader
									.parseFunList(points, "pf", attr);
							if (funList != null) {
								// Dimension and count come from the first function entry and the
								// number of entries.
								geom.setDimOfVertices(funList[0].length);
								geom.setNumVertices(funList.length);
								geom.setVertexFunctions(funList);
							}
						}

						if (points.hasChild("thickness")) {
							geom.setGlobalVertexSize(PsXmlSrc.getRsrcAsDouble(points, "thickness"));
						}


						// c is reused for every optional colour; each setter runs only for a
						// colour that was parsed.
						c = PsXmlLoader.parseColorRGB(points, "color");
						if (c != null)
								geom.setGlobalVertexColor(c);					
						
						c = PsXmlLoader.parseColorRGB(points, "colorTag");
						if (c != null)
								geom.setGlobalVertexTagColor(c);

						if (points.hasChild("labelAtt")) {
							// Vertex labels use label type 0.
							labelAtt = parseLabel(geom, points.getChild("labelAtt"), 0);
							if (labelAtt != null)
								geom.showVertexLabels(labelAtt.getEntry(5) == 1);
						}
					}

					
					// Per-vertex colours are read from the pointSet itself, not from the points
					// child.
					Color[] cList = parseColors(pointSet, "colors");
					if (cList != null)
						geom.setVertexColors(cList);

					
					PsXmlNode normals = PsXmlSrc.getRsrcNode(pointSet, "normals");
					if (normals != null) {
						PdVector[] dList = PsXmlLoader.parseDoubleList(
								normals, "n", null);
						if (dList != null)
							geom.setVertexNormals(dList);

						if (normals.hasChild("thickness")) {
							geom.setGlobalVertexNormalSize(PsXmlSrc.getRsrcAsDouble(normals, "thickness"));
						}

						if (normals.hasChild("length")) {
							geom.setGlobalVertexNormalLength(PsXmlSrc.getRsrcAsDouble(normals, "length"));
						}

						c = PsXmlLoader.parseColorRGB(normals, "color");
						if (c != null)
								geom.setGlobalVertexNormalColor(c);	
					}

					
					PsXmlNode textures = PsXmlSrc.getRsrcNode(pointSet, "textures");
					if (textures != null) {
						// Vertex texture visibility comes from the pointSet's texture attribute
						// and is only set when a textures child exists.
						geom
								.showVertexTexture(parseVisibility(pointSet
										.getAttribute("texture")) == TRUE);
						
						String textureBlend = textures.getAttribute("blend");
						// Unknown blend, filter or side values only warn and leave the setting as
						// it was; a missing attribute sets the default, 0 for blend and filter and
						// 3 for side.
						if (textureBlend != null) {
							if (textureBlend.equals("replace"))
								geom.setBlendingMode(0);
							else if (textureBlend.equals("material"))
								geom.setBlendingMode(1);
							else 
								PsDebug.warning("Unknown texture attribute: blend = "+textureBlend);
						}
						else 
							geom.setBlendingMode(0);
						String textureFilter = textures.getAttribute("filter");
						if (textureFilter != null) {
							if (textureFilter.equals("direct"))
								geom.setFilterType(0);
							else if (textureFilter.equals("linear"))
								geom.setFilterType(1);
							else if (textureFilter.equals("quadratic"))
								geom.setFilterType(2);
							else
								PsDebug.warning("Unknown texture attribute: filter = "+textureFilter);
						} else
							geom.setFilterType(0);
						String textureSide = textures.getAttribute("side");
						if (textureSide != null) {
							if (textureSide.equals("both"))
								geom.setTextureSide(3);
							else if (textureSide.equals("front"))
								geom.setTextureSide(1);
							else if (textureSide.equals("back"))
								geom.setTextureSide(2);
							else
								PsDebug.warning("Unknown texture attribute: side = "+textureSide);
						} else
							geom.setTextureSide(3);
						
						PdVector[] dList = PsXmlLoader.parseDoubleList(
								textures, "t", null);
						if (dList != null)
							geom.setVertexTextures(dList);
						
						// Image name and bounds are read the same way for vertex and for element
						// textures.
						parseTextureImage(geom, textures);

					}
					
					// setVertexSizes only receives a non-null vector.
					PdVector size = parseSizes(pointSet);
					if (size != null)
						geom.setVertexSizes(size);
				}

				PsXmlNode lineSet;
				boolean bShowColors, bInduceColors;
				lineSet = PsXmlSrc.getRsrcNode(geometry[i], "lineSet");
				if (lineSet != null) {

					geom
							.showPolygonStartArrow(parseVisibility(lineSet
									.getAttribute("arrowStart")) == TRUE);

					geom
							.showPolygonEndArrow(parseVisibility(lineSet
									.getAttribute("arrow")) == TRUE);

					geom
							.showPolygons(parseVisibility(lineSet
									.getAttribute("line")) != FALSE);

					bShowColors = parseVisibility(lineSet
							.getAttribute("color")) == TRUE;
					bInduceColors = parseVisibility(lineSet
							.getAttribute("colorFromPoints")) == TRUE;

					geom.showPolygonColors(bShowColors);
					geom.showElementColorFromVertices(bInduceColors);

					// When colorFromPoints is shown but the color attribute is missing, a warning
					// is given and polygon colours are switched on; UNKNOWN already implies
					// bShowColors is false.
					if (!bShowColors && bInduceColors
							&& UNKNOWN == parseVisibility(lineSet
									.getAttribute("color"))) {
						PsDebug
								.warning("Found <colorFromPoints> attribute but missing <color> attribute.\n"
										+ "\tSolution: save JVX scene again with JavaView v.3.50 or later.");
						geom.showPolygonColors(true);
					}

					geom
							.showPolygonNormals(parseVisibility(lineSet
									.getAttribute("normal")) == TRUE);
					geom
							.showPolygonNormalArrow(parseVisibility(lineSet
									.getAttribute("normalArrow")) == TRUE);
					geom
							.showPolygonSizes(parseVisibility(lineSet
									.getAttribute("thicknesses")) == TRUE);
					geom
							.showSmoothElementColors(parseVisibility(lineSet
									.getAttribute("colorSmooth")) == TRUE);
					geom
							.showTaggedPolygons(parseVisibility(lineSet
									.getAttribute("lineMark")) != FALSE);
					geom.setType(32);


					PsXmlNode lines;
					lines = PsXmlSrc.getRsrcNode(lineSet, "lines");
					if (lines != null) {

						PiVector[] polygon = PsXmlLoader.parseIntegerList(
								lines, "l", attr);
						if (polygon != null) {
							// -1 is passed as the polygon dimension before the count and the
							// polygons themselves are set.
							geom.setDimOfPolygons(-1);
							geom.setNumPolygons(polygon.length);
							geom.setPolygons(polygon);
						}

						if (lines.hasChild("thickness")) {
							geom.setGlobalPolygonSize(PsXmlSrc.getRsrcAsDouble(lines, "thickness"));
						}

						c = PsXmlLoader.parseColorRGB(lines, "color");
						if (c != null)
								geom.setGlobalPolygonColor(c);

						c = PsXmlLoader.parseColorRGB(lines, "colorTag");
						if (c != null)
								geom.setGlobalPolygonTagColor(c);

						if (lines.hasChild("labelAtt")) {
							// Polygon labels use label type 2.
							labelAtt = parseLabel(geom, lines.getChild("labelAtt"), 2);
							if (labelAtt != null)
								geom.showPolygonLabels(labelAtt.getEntry(5) == 1);
						}
					}

					Color[] cList = parseColors(lineSet, "colors");
					if (cList != null)
						geom.setPolygonColors(cList);


					PsXmlNode normals;
					normals = PsXmlSrc.getRsrcNode(lineSet, "normals");
					if (normals != null) {

						PdVector[] dList = PsXmlLoader.parseDoubleList(
								normals, "n", null);
						if (dList != null)
							geom.setPolygonNormals(dList);

						if (normals.hasChild("thickness")) {
							geom.setGlobalPolygonNormalSize(PsXmlSrc.getRsrcAsDouble(normals, "thickness"));
						}

						if (normals.hasChild("length")) {
							geom.setGlobalPolygonNormalLength(PsXmlSrc.getRsrcAsDouble(normals, "length"));
						}

						c = PsXmlLoader.parseColorRGB(normals, "color");
						if (c != null)
								geom.setGlobalPolygonNormalColor(c);
					}


					// Per-polygon sizes from the lineSet's thicknesses child.
					PdVector size = parseSizes(lineSet);
					if (size != null)
						geom.setPolygonSizes(size);
				}

				PsXmlNode faceSet;
				boolean bShowBackface;
				faceSet = PsXmlSrc.getRsrcNode(geometry[i], "faceSet");
				if (faceSet != null) {

					geom
							.showElements(parseVisibility(faceSet
									.getAttribute("face")) != FALSE);
					geom
							.showEdges(parseVisibility(faceSet
									.getAttribute("edge")) != FALSE);
					geom
							.showElementNormals(parseVisibility(faceSet
									.getAttribute("normal")) == TRUE);
					geom
							.showElementNormalArrow(parseVisibility(faceSet
									.getAttribute("normalArrow")) == TRUE);

					bShowColors = parseVisibility(faceSet
							.getAttribute("color")) == TRUE;
					bInduceColors = parseVisibility(faceSet
							.getAttribute("colorFromPoints")) == TRUE;

					geom.showElementColors(bShowColors);
					geom.showElementColorFromVertices(bInduceColors);

					if (!bShowColors && bInduceColors
							&& UNKNOWN == parseVisibility(faceSet
									.getAttribute("color"))) {
						PsDebug
								.warning("Found <colorFromPoints> attribute but missing <color> attribute.\n"
										+ "\tSolution: save JVX scene again with JavaView v.3.50 or later.");
						geom.showElementColors(true);
					}

					geom
							.showElementBackColor(parseVisibility(faceSet
									.getAttribute("colorBackGlobal")) == TRUE);
					geom
							.showElementBackColors(parseVisibility(faceSet
									.getAttribute("colorBackLocal")) == TRUE);
					geom
							.showSmoothElementColors(parseVisibility(faceSet
									.getAttribute("colorSmooth")) == TRUE);
					geom
							.showEdgeColors(parseVisibility(faceSet
									.getAttribute("colorEdge")) == TRUE);
					geom
							.showEdgeColorFromElements(parseVisibility(faceSet
									.getAttribute("colorEdgeInduced")) == TRUE);

					// Kept because it also decides below whether element normals are computed.
					bShowBackface = parseVisibility(faceSet
							.getAttribute("backface")) != FALSE;

					geom.showBackface(bShowBackface);
					geom
							.showBoundaries(parseVisibility(faceSet
									.getAttribute("boundary")) == TRUE);
					geom
							.showSilhouette(parseVisibility(faceSet
									.getAttribute("silhouette")) == TRUE);
					geom
							.showTaggedElements(parseVisibility(faceSet
									.getAttribute("faceMark")) != FALSE);
					geom
							.showTaggedElements(parseVisibility(faceSet
									.getAttribute("faceMark")) != FALSE);

					// Only the type "tetra" selects 34; anything else, including no attribute,
					// gives 33.
					geom.setType("tetra".equals(faceSet.getAttribute("type")) ? 34 : 33);

					PsXmlNode faces;
					faces = PsXmlSrc.getRsrcNode(faceSet, "faces");
					if (faces != null) {

						PiVector[] element = PsXmlLoader.parseIntegerList(
								faces, "f", attr);
						if (element != null) {
							// -1 is passed as the element dimension, as for polygons.
							geom.setDimOfElements(-1);
							geom.setNumElements(element.length);
							geom.setElements(element);
						}

						c = PsXmlLoader.parseColorRGB(faces, "color");
						if (c != null)
								geom.setGlobalElementColor(c);

						c = PsXmlLoader.parseColorRGB(faces, "colorBack");
						if (c != null)
								geom.setGlobalElementBackColor(c);

						c = PsXmlLoader.parseColorRGB(faces, "colorTag");
						if (c != null)
								geom.setGlobalElementTagColor(c);

						if (faces.hasChild("creaseAngle")) {
							geom.setCreaseAngle(PsXmlSrc.getRsrcAsDouble(faces, "creaseAngle"));
						}
						if (faces.hasChild("labelAtt")) {
							// Element labels use label type 3.
							labelAtt = parseLabel(geom, faces.getChild("labelAtt"), 3);
							if (labelAtt != null)
								geom.showElementLabels(labelAtt.getEntry(5) == 1);
						}
					}

					PsXmlNode neighbours;
					neighbours = PsXmlSrc
							.getRsrcNode(faceSet, "neighbours");
					// When neighbours are missing the inherited m_bIsEnabledOptimization flag is
					// set; this method never clears it, so one geometry without neighbours sets it
					// for the whole read.
					if (neighbours != null) {
						PiVector[] neighbour = PsXmlLoader.parseIntegerList(
								neighbours, "nb", null);
						if (neighbour != null)
							geom.setNeighbours(neighbour);
					}
					else
						m_bIsEnabledOptimization = true;

					PsXmlNode edges;
					edges = PsXmlSrc.getRsrcNode(faceSet, "edges");
					if (edges != null) {

						PiVector[] iList = PsXmlLoader.parseIntegerList(
								edges, "e", null);
						if (iList != null) {
							geom.setEdges(iList);
						}

						if (edges.hasChild("thickness")) {
							geom.setGlobalEdgeSize(PsXmlSrc.getRsrcAsDouble(edges, "thickness"));
						}

						c = PsXmlLoader.parseColorRGB(edges, "color");
						if (c != null)
								geom.setGlobalEdgeColor(c);	
						
						c = PsXmlLoader.parseColorRGB(edges, "colorTag");
						if (c != null)
								geom.setGlobalEdgeTagColor(c);

						// parseLabel returns null for a missing labelAtt child, leaving edge
						// labels untouched; edges use label type 1.
						labelAtt = parseLabel(geom, edges.getChild("labelAtt"), 1);
						if (labelAtt != null)
							geom.showEdgeLabels(labelAtt.getEntry(5) == 1);
					}

					Color[] cList = parseColors(faceSet, "colors");
					if (cList != null)
						geom.setElementColors(cList);
					// Back colours come from the separate colorsBack list.
					cList = parseColors(faceSet, "colorsBack");
					if (cList != null)
						geom.setElementBackColors(cList);

					PsXmlNode normals;
					normals = PsXmlSrc.getRsrcNode(faceSet, "normals");
					if (normals != null) {

						PdVector[] dList = PsXmlLoader.parseDoubleList(
								normals, "n", null);
						if (dList != null)
							geom.setElementNormals(dList);

						if (normals.hasChild("thickness")) {
							geom.setGlobalElementNormalSize(PsXmlSrc.getRsrcAsDouble(normals, "thickness"));
						}

						if (normals.hasChild("length")) {
							geom.setGlobalElementNormalLength(PsXmlSrc.getRsrcAsDouble(normals, "length"));
						}

						c = PsXmlLoader.parseColorRGB(normals, "color");
						if (c != null)
								geom.setGlobalElementNormalColor(c);
					}
					else if (!bShowBackface || geom.isShowingElementNormals()) { 
						if (geom.getDimOfVertices() == 3)
							geom.makeElementNormals();
					}

					PsXmlNode textures;
					boolean bShowTexture;
					textures = PsXmlSrc.getRsrcNode(faceSet,"textures");
					// The faceSet texture attribute sets element texture visibility when a
					// textures child exists, otherwise, if the attribute is present, vertex
					// texture visibility.
					bShowTexture = parseVisibility(faceSet.getAttribute("texture")) == TRUE;
					if (textures != null) {
						geom.showElementTexture(bShowTexture);
					}
					else if (faceSet.getAttribute("texture") != null)
						geom.showVertexTexture(bShowTexture);
					if (textures != null) {
						// Texture coordinates form one flat list, one entry per element corner in
						// element order.
						PdVector[] texCoord = PsXmlLoader.parseDoubleList(textures, "t", null);
						int p, noe=geom.getNumElements();
						if (texCoord != null && noe > 0) {
							geom.assureElementTextures();
							PdVector[][] texture = geom.getElementTextures();
							p=0;
							PiVector[] elem= geom.getElements();
							// p counts corners; copying stops at the end of the list but p keeps
							// counting, e.g. two triangles with 5 coordinates end with p 6, while
							// 6 coordinates end with p 6 and match.
							for (int k = 0; k < noe; k++) {
								int elemSize = elem[k].getSize();
								for (int kk = 0; kk < elemSize; kk++, p++)
									if (p < texCoord.length)
										texture[k][kk].copy(texCoord[p]);
							}
							// A mismatch discards the element textures; a match drops vertex
							// textures so only element textures remain.
							if (p!=texCoord.length) {
								PsDebug.warning("element texture coordinates do not match elements.");
								geom.setElementTextures(null);
							}
							else
								geom.setVertexTextures(null);
						}
						parseTextureImage(geom, textures);
					}

					PsXmlNode boundaries;
					boundaries = PsXmlSrc.getRsrcNode(faceSet, "boundaries");
					if (boundaries != null) {
						if (boundaries.hasChild("thickness")) {
							geom.setGlobalBndSize(PsXmlSrc.getRsrcAsDouble(boundaries, "thickness"));
						}
						c = PsXmlLoader.parseColorRGB(boundaries, "color");
						if (c != null)
								geom.setGlobalBndColor(c);
						c = PsXmlLoader.parseColorRGB(boundaries, "colorTag");
						if (c != null)
								geom.setGlobalBndTagColor(c);
					}
				}

				PsXmlNode[] vectorField;
				vectorField = PsXmlSrc.getRsrcNodes(geometry[i],
						"vectorField");
				if (vectorField != null && vectorField.length > 0) {
					// The count is set before the loop so each index j is valid for the per-field
					// setters.
					geom.setNumVectorFields(vectorField.length);
					geom.showVectorFields(true);
					for (int j = 0; j < vectorField.length; j++) {

						geom.setVectorFieldName(j, vectorField[j]
								.getAttribute("name"));

						String base = vectorField[j].getAttribute("base");
						// Without a base attribute the element or vertex basing is left unchanged.
						if (base != null)
							geom.setVectorElementBased(j, base
									.equals("element"));

						geom
								.showVectorField(j, parseVisibility(vectorField[j]
										.getAttribute("vector")) != FALSE);

						geom
								.showVectorFieldMaterials(j, parseVisibility(vectorField[j]
										.getAttribute("material")) != FALSE);
						geom
								.showVectorArrows(j, parseVisibility(vectorField[j]
										.getAttribute("arrow")) == TRUE);
						geom
								.showVectorColors(j, parseVisibility(vectorField[j]
										.getAttribute("color")) == TRUE);

						PsXmlNode vectors = PsXmlSrc.getRsrcNode(
								vectorField[j], "vectors");
						if (vectors != null) {
							PdVector[] dList = PsXmlLoader.parseDoubleList(
									vectors, "v", attr);
							if (dList != null) {
								int num = dList.length;
								// The number of components of every vector is taken from the first
								// one.
								if (num > 0) {
									geom.setNumVectors(j, num,
											dList[0].getSize());
									geom.setVectors(j, dList);
								}
							}
							if (vectors.hasChild("thickness")) {
								geom.setGlobalVectorSize(j, PsXmlSrc.getRsrcAsDouble(vectors, "thickness"));
							}
							if (vectors.hasChild("length")) {
								geom.setGlobalVectorLength(j, PsXmlSrc.getRsrcAsDouble(vectors, "length"));
							}
							c = PsXmlLoader.parseColorRGB(vectors, "color");
							if (c != null)
									geom.setGlobalVectorColor(j, c);	
						}

						Color[] cList = parseColors(vectorField[j], "colors");
						if (cList != null)
							geom.setVectorColors(j, cList);
					}
				}

				PsXmlNode primitive;
				primitive = PsXmlSrc.getRsrcNode(geometry[i], "primitive");
				if (primitive != null) {
					// A primitive only triggers a warning; the geometry is still kept.
					PsDebug.warning("parsing of primitives not implemented yet.");
				}

				PsXmlNode transform = geometry[i].getChild("transform");
				if (transform != null) {


					if (transform.hasChild("modelMat")) {
						PdMatrix modelMat = PsXmlLoader.parsePdMatrix(
								transform, "modelMat");
						if (modelMat != null)
							geom.setModelMatrix(modelMat);
					}

					PsXmlNode ambient = transform.getChild("ambient");

					if (ambient != null) {
						String ambientDim = ambient.getAttribute("dim");
						String ambientSpace = ambient.getAttribute("space");
						String ambientProj = ambient
								.getAttribute("projection");
						// The ambient space is set only when dim, space and projection are all
						// present; the matrices below are read either way.
						if (ambientSpace != null && ambientDim != null
								&& ambientProj != null) {
							int dim = Integer.parseInt(ambientDim);
							// Names match ignoring case, e.g. "Spherical" gives index 1.
							int space = indexOf(AMBIENT_SPACE_NAME, ambientSpace);
							if (space < 0) {
								if (ambientSpace.equalsIgnoreCase("lorentz"))
									PsDebug.warning("not implemented yet, ambient space = " + ambientSpace);
								else
									PsDebug.warning("unknown ambient space = " + ambientSpace);
								return null;
							}
							// The dimension picks the column of AMBIENT_SPACE, e.g. spherical in
							// dimension 3 gives AMBIENT_SPACE[1][2] = 4, while hyperbolic in
							// dimension 2 hits -1 and aborts the whole read.
							if (dim < 1 || dim > 5 || AMBIENT_SPACE[space][dim - 1] < 0) {
								PsDebug.warning("combination of ambient space and dimension not allowed");
								return null;
							}
							geom.setAmbientSpace(AMBIENT_SPACE[space][dim - 1]);
							// The projection index is the position in the list of the chosen
							// space, e.g. "klein" in hyperbolic space gives 2.
							int proj = indexOf(AMBIENT_PROJECTION[space], ambientProj);
							if (proj < 0) {
								PsDebug.warning("combination of ambient space and projection not allowed");
								return null;
							}
							geom.setAmbientProjection(proj);
						}
						PdMatrix ambientMat = PsXmlLoader.parsePdMatrix(ambient,
								"ambientMat");
						PdMatrix ambientInvMat = PsXmlLoader.parsePdMatrix(
								ambient, "ambientInvMat");
						// The ambient matrix is set only when both it and its inverse parse.
						if (ambientMat != null && ambientInvMat != null)
							geom.setAmbientMatrix(ambientMat, ambientInvMat);
					}
				}

			}
		} catch (RuntimeException e) {
			// Any runtime failure, such as a bad number in an attribute, ends the read with null
			// instead of a partial model.
			PsDebug.warning("wrong format of JVX model: " + e);
			return null;
		}
		return geomArr;
	}

	/** Fill a resource tree with the geometries, a new tree is created if src is null. */
	protected PsXmlSrc fillRsrcTree(PsXmlSrc src, PgJvxSrc[] geomArr) {
		if (geomArr == null || geomArr.length == 0 || geomArr[0] == null)
			return null;
		// Header, author and description are included by default; entries 0, 1 and 2 of
		// m_geometryOption override them when that option set exists.
		boolean bIncludeHeader = true, bIncludeAuthor = true, bIncludeInfo = true;
		if (m_geometryOption != null) {
			bIncludeHeader = m_geometryOption.get(0);
			bIncludeAuthor = m_geometryOption.get(1);
			bIncludeInfo = m_geometryOption.get(2);
		}
		if (src == null)
			src = new PsXmlSrc();
		// An existing root is reused and new children are appended to it.
		PsXmlNode root = src.getRootNode();
		if (root == null) {
			root = new PsXmlNode("jvx-model");
			src.setRootNode(root);
		}
		src.setDocName("jvx-model");
		src.setDocType("http://www.javaview.de/rsrc/jvx.dtd");
		// Model-level header, authors and description come from the first geometry only.
		PgJvxSrc geom = geomArr[0];
		if (bIncludeHeader) {
			PsXmlNode meta = root.addChild("meta");
			meta.addAttribute("generator", PsConfig.getProgramAndVersion());
			meta = root.addChild("meta");
			meta.addAttribute("date", new Date().toString());
			PsXmlNode version = root.addChild("version", geom.getVersion());
			version.addAttribute("type", geom.getVersionType());
			// The title falls back to the geometry name.
			root.addChild("title", geom.getTitle() != null ? geom.getTitle() : geom.getName());
		}
		if (bIncludeAuthor && geom.getAuthorInfo() != null && geom.getAuthorInfo().getNumAuthors() > 0)
			root.addChild(geom.getAuthorInfo().getXmlNode());
		if (bIncludeInfo && geom.getGeometryInfo() != null)
			root.addChild(geom.getGeometryInfo().getXmlNode());

		PsXmlNode geometries = root.addChild("geometries");
		for (int i = 0; i < geomArr.length; i++) {
			geom = geomArr[i];
			if (geom == null)
				continue;
			PsXmlNode geometry = geometries.addChild("geometry");
			geometry.addAttribute("name", geom.getName());
			// Only hidden geometries get a visible attribute; the reader treats a missing one as
			// visible.
			if (!geom.isVisible())
				geometry.addAttribute("visible", "hide");
			int nov = geom.getNumVertices();
			// Each set is written only when its count is positive and its array exists, and the
			// count bounds how many entries are written.
			if (nov > 0 && geom.getVertices() != null) {
				PsXmlNode pointSet = geometry.addChild("pointSet");
				pointSet.addAttribute("dim", String.valueOf(geom.getDimOfVertices()));
				pointSet.addAttribute("point", show(geom.isShowingVertices()));
				// Colour, normal and texture flags are written only together with their lists, so
				// the reader sees a missing flag as hidden.
				if (geom.getVertexColors() != null)
					pointSet.addAttribute("color", show(geom.isShowingVertexColors()));
				if (geom.getVertexNormals() != null)
					pointSet.addAttribute("normal", show(geom.isShowingVertexNormals()));
				if (geom.getVertexTextures() != null)
					pointSet.addAttribute("texture", show(geom.isShowingVertexTexture()));
				PsXmlNode points = pointSet.addChild("points");
				PsXmlLoader.addVectorList(points, "p", geom.getVertices(), nov);
				points.addChild("thickness", geom.getGlobalVertexSize());
				PsXmlLoader.addColor(points, "color", geom.getGlobalVertexColor());
				if (geom.getVertexColors() != null)
					PsXmlLoader.addVectorList(pointSet.addChild("colors"), "c", geom.getVertexColors(), nov);
				if (geom.getVertexNormals() != null)
					PsXmlLoader.addVectorList(pointSet.addChild("normals"), "n", geom.getVertexNormals(), nov);
				if (geom.getVertexTextures() != null) {
					PsXmlNode textures = pointSet.addChild("textures");
					PsXmlLoader.addVectorList(textures, "t", geom.getVertexTextures(), nov);
					addTextureImage(textures, geom);
				}
				if (geom.getVertexSizes() != null)
					PsXmlLoader.addVectorList(pointSet.addChild("thicknesses"), "th", geom.getVertexSizes(), nov);
			}
			int nop = geom.getNumPolygons();
			if (nop > 0 && geom.getPolygons() != null) {
				PsXmlNode lineSet = geometry.addChild("lineSet");
				lineSet.addAttribute("line", show(geom.isShowingPolygons()));
				if (geom.getPolygonColors() != null)
					lineSet.addAttribute("color", show(geom.isShowingPolygonColors()));
				PsXmlNode lines = lineSet.addChild("lines");
				PsXmlLoader.addVectorList(lines, "l", geom.getPolygons(), nop);
				lines.addChild("thickness", geom.getGlobalPolygonSize());
				PsXmlLoader.addColor(lines, "color", geom.getGlobalPolygonColor());
				if (geom.getPolygonColors() != null)
					PsXmlLoader.addVectorList(lineSet.addChild("colors"), "c", geom.getPolygonColors(), nop);
			}
			int noe = geom.getNumElements();
			if (noe > 0 && geom.getElements() != null) {
				PsXmlNode faceSet = geometry.addChild("faceSet");
				if (geom.getType() == 34)
					faceSet.addAttribute("type", "tetra");
				faceSet.addAttribute("face", show(geom.isShowingElements()));
				faceSet.addAttribute("edge", show(geom.isShowingEdges()));
				faceSet.addAttribute("backface", show(geom.isShowingBackface()));
				faceSet.addAttribute("boundary", show(geom.isShowingBoundaries()));
				// color and colorFromPoints are always written together here, so this writer never
				// produces the colorFromPoints-without-color case the reader warns about.
				if (geom.getElementColors() != null || geom.isShowingElementColorFromVertices()) {
					faceSet.addAttribute("color", show(geom.isShowingElementColors()));
					faceSet.addAttribute("colorFromPoints", show(geom.isShowingElementColorFromVertices()));
				}
				if (geom.getElementNormals() != null)
					faceSet.addAttribute("normal", show(geom.isShowingElementNormals()));
				if (geom.getElementTextures() != null)
					faceSet.addAttribute("texture", show(geom.isShowingElementTexture()));
				PsXmlNode faces = faceSet.addChild("faces");
				PsXmlLoader.addVectorList(faces, "f", geom.getElements(), noe);
				PsXmlLoader.addColor(faces, "color", geom.getGlobalElementColor());
				PsXmlLoader.addColor(faces, "colorBack", geom.getGlobalElementBackColor());
				// Neighbours are written only when there is at least one entry per element.
				if (geom.getNeighbours() != null && geom.getNeighbours().length >= noe)
					PsXmlLoader.addVectorList(faceSet.addChild("neighbours"), "nb", geom.getNeighbours(), noe);
				// Every faceSet gets an edges node with thickness and colour.
				PsXmlNode edges = faceSet.addChild("edges");
				edges.addChild("thickness", geom.getGlobalEdgeSize());
				PsXmlLoader.addColor(edges, "color", geom.getGlobalEdgeColor());
				if (geom.getElementColors() != null)
					PsXmlLoader.addVectorList(faceSet.addChild("colors"), "c", geom.getElementColors(), noe);
				if (geom.getElementBackColors() != null)
					PsXmlLoader.addVectorList(faceSet.addChild("colorsBack"), "c", geom.getElementBackColors(), noe);
				if (geom.getElementNormals() != null)
					PsXmlLoader.addVectorList(faceSet.addChild("normals"), "n", geom.getElementNormals(), noe);
				if (geom.getElementTextures() != null) {
					PsXmlNode textures = faceSet.addChild("textures");
					PsXmlLoader.addVectorList(textures, "t", geom.getElementTextures(), noe);
					addTextureImage(textures, geom);
				}
			}
			// Vector fields without vectors are skipped; the name attribute is optional.
			for (int j = 0; j < geom.getNumVectorFields(); j++) {
				PdVector[] vec = geom.getVectors(j);
				if (vec == null)
					continue;
				PsXmlNode vectorField = geometry.addChild("vectorField");
				if (geom.getVectorFieldName(j) != null)
					vectorField.addAttribute("name", geom.getVectorFieldName(j));
				vectorField.addAttribute("base", geom.isVectorElementBased(j) ? "element" : "vertex");
				vectorField.addAttribute("vector", show(geom.isShowingVectorField(j)));
				vectorField.addAttribute("arrow", show(geom.isShowingVectorArrows(j)));
				PsXmlNode vectors = vectorField.addChild("vectors");
				PsXmlLoader.addVectorList(vectors, "v", vec, vec.length);
				vectors.addChild("thickness", geom.getGlobalVectorSize(j));
				vectors.addChild("length", geom.getGlobalVectorLength(j));
				PsXmlLoader.addColor(vectors, "color", geom.getGlobalVectorColor(j));
				if (geom.getVectorFieldColors(j) != null)
					PsXmlLoader.addVectorList(vectorField.addChild("colors"), "c", geom.getVectorFieldColors(j), vec.length);
			}
			// Every geometry gets a material node with shading, specular colour and transparency.
			PsXmlNode material = geometry.addChild("material");
			material.addAttribute("shading", geom.isShowingSmoothLighting() ? "gouraud" : "flat");
			PsXmlLoader.addColor(material, "specular", "color", geom.getSpecularColor());
			PsXmlNode transparency = material.addChild("transparency", geom.getTransparency());
			transparency.addAttribute("visible", show(geom.isShowingTransparency()));
			// A transform node is written only for a model matrix; ambient settings are not
			// written.
			if (geom.hasModelMatrix()) {
				PsXmlNode transform = geometry.addChild("transform");
				PsXmlLoader.addMatrix(transform, "modelMat", geom.getModelMatrix());
			}
		}
		return src;
	}

	/** Add name of texture image as image url. */
	private static void addTextureImage(PsXmlNode textures, PgJvxSrc geom) {
		// Without an image name no image node is added.
		if (geom.getTextureImageName() == null)
			return;
		PsXmlNode image = textures.addChild("image");
		image.addChild("url", geom.getTextureImageName());
	}

	/** Index of a name in the list ignoring case, or -1. */
	private static int indexOf(String[] list, String name) {
		// Linear case-insensitive search; -1 tells callers the name is not allowed.
		for (int i = 0; i < list.length; i++)
			if (list[i].equalsIgnoreCase(name))
				return i;
		return -1;
	}

	/**
	 * Set label attributes and colour of the given label type from a labelAtt node.
	 * @return the label attributes, or null if missing or not valid.
	 */
	private static PiVector parseLabel(PgJvxSrc geom, PsXmlNode labelAttNode, int type) {
		// A missing node sets nothing and returns null.
		if (labelAttNode == null)
			return null;
		PiVector labelAtt = parseLabelAtt(labelAttNode);
		if (labelAtt != null)
			geom.setLabelAttribute(type, labelAtt);
		// The label colour is set even when the attributes failed to parse.
		if (labelAttNode.hasChild("color"))
			geom.setLabelColor(type, PsXmlLoader.parseColorRGB(labelAttNode, "color"));
		return labelAtt;
	}

	/** Colours in the list "c" of the child with the given name, or null. */
	private static Color[] parseColors(PsXmlNode parent, String name) {
		PsXmlNode colors = PsXmlSrc.getRsrcNode(parent, name);
		if (colors == null)
			return null;
		return PsXmlLoader.parseColorList(colors, "c");
	}

	/** Sizes in the list "th" of the child "thicknesses", or null. */
	private static PdVector parseSizes(PsXmlNode parent) {
		PsXmlNode thicknesses = PsXmlSrc.getRsrcNode(parent, "thicknesses");
		if (thicknesses == null)
			return null;
		PdVector[] dList = PsXmlLoader.parseDoubleList(thicknesses, "th", null);
		if (dList == null)
			return null;
		// Each "th" entry contributes its first component, so entries 2 and 3.5 give the sizes
		// vector (2, 3.5).
		PdVector size = new PdVector(dList.length);
		for (int k = 0; k < dList.length; k++) // each entry is a vector of size 1
			size.setEntry(k, dList[k].getEntry(0));
		return size;
	}

	/** Set name and bounds of the texture image from the image and imageCoords nodes of textures. */
	private static void parseTextureImage(PgJvxSrc geom, PsXmlNode textures) {
		// A url child is preferred; otherwise the image element's own content is used, with a
		// warning.
		PsXmlNode image = textures.getChild("image");
		if (image != null) {
			PsXmlNode imgUrl = PsXmlSrc.getRsrcNode(image, "url");
			String s;
			if (imgUrl != null)
				s = imgUrl.getContent();
			else {
				s = image.getContent();
				if (s != null)
					PsDebug.warning("Found <image> element not conforming to jvx.dtd, bug from previous JavaView.\n\tSolution: save JVX scene again with JavaView v.2.50 or later.");
			}
			String repeat = image.getAttribute("repeat");
			// A repeat value other than "no" only warns; the image name is still set.
			if (repeat != null && !"no".equals(repeat)) {
				PsDebug.warning("repeat mode in images not supported yet.");
			}
			if (s != null)
				geom.setTextureImageName(s);
		}
		PsXmlNode imageCoords = textures.getChild("imageCoords");
		if (imageCoords != null) {
			PdVector[] imgVert = PsXmlLoader.parseDoubleList(imageCoords, "p", null);
			// Texture image bounds come from the "p" entries of imageCoords.
			if (imgVert != null)
				geom.setTextureImageBnd(imgVert);
		}
	}

	/** Attribute value of a visibility flag. */
	private static String show(boolean flag) {
		return flag ? "show" : "hide";
	}

	/** Parse a list of entries, each split at blanks into expressions of its components. */
	public static String[][] parseFunList(PsXmlNode parentNode, String type, String[] attr) {
		PsXmlNode[] p = PsXmlSrc.getRsrcNodes(parentNode, type);
		if (p == null || p.length == 0)
			return null;
		String[][] vertex = new String[p.length][];
		for (int j = 0; j < p.length; j++) {
			String pStr = p[j].getContent();
			// Entries without content leave a null row in the result.
			if (pStr != null)
				vertex[j] = PuString.splitString(pStr, ' ');
		}
		return vertex;
	}

	/**
	 * Parse visibility attribute.
	 * @return TRUE if attr is "show", FALSE otherwise, UNKNOWN if attr is missing.
	 */
	protected static int parseVisibility(String attr) {
		// Three values let callers choose the default: "!= FALSE" shows when missing, "== TRUE"
		// hides when missing.
		if (attr == null)
			return UNKNOWN;
		if (attr.equalsIgnoreCase("show"))
			return TRUE;
		return FALSE;
	}

	/**
	 * Parse label attributes: x and y offset, horizontal and vertical alignment, font and
	 * visibility in entries 0 to 5.
	 */
	protected static PiVector parseLabelAtt(PsXmlNode attr) {
		if (attr == null)
			return null;
		PiVector labelAtt = new PiVector(6);
		// Visibility in entry 5 is 0 only for an explicit "hide"; a missing attribute means
		// visible.
		labelAtt.setEntry(5, "hide".equalsIgnoreCase(attr.getAttribute("visible")) ? 0 : 1);
		String horAlign = attr.getAttribute("horAlign");
		// An unknown or missing horAlign leaves entry 2 untouched, while verAlign defaults to 1
		// for anything but bottom or top.
		if ("center".equalsIgnoreCase(horAlign))
			labelAtt.setEntry(2, 1);
		else if ("tail".equalsIgnoreCase(horAlign))
			labelAtt.setEntry(2, 2);
		String verAlign = attr.getAttribute("verAlign");
		if ("bottom".equalsIgnoreCase(verAlign))
			labelAtt.setEntry(3, 0);
		else if ("top".equalsIgnoreCase(verAlign))
			labelAtt.setEntry(3, 2);
		else
			labelAtt.setEntry(3, 1);
		String font = attr.getAttribute("font");
		// An unknown or missing font leaves entry 4 untouched.
		if ("fixed".equalsIgnoreCase(font))
			labelAtt.setEntry(4, PsConfig.FONT_FIXED);
		else if ("menu".equalsIgnoreCase(font))
			labelAtt.setEntry(4, PsConfig.FONT_MENU);
		else if ("header2".equalsIgnoreCase(font))
			labelAtt.setEntry(4, PsConfig.FONT_HEADER2);
		else if ("header4".equalsIgnoreCase(font))
			labelAtt.setEntry(4, PsConfig.FONT_HEADER4);
		// A non-numeric offset discards all label attributes and returns null.
		try {
			PsXmlNode xOffset = PsXmlSrc.getRsrcNode(attr, "xOffset");
			if (xOffset != null)
				labelAtt.setEntry(0, Integer.parseInt(xOffset.getContent()));
			PsXmlNode yOffset = PsXmlSrc.getRsrcNode(attr, "yOffset");
			if (yOffset != null)
				labelAtt.setEntry(1, Integer.parseInt(yOffset.getContent()));
			return labelAtt;
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong format parsing offset");
			return null;
		}
	}
}
