/*
 * Converts JavaView geometries into a POV-Ray scene script and writes it to a Writer. write is the
 * single entry point: it emits a comment header, a block of #declare switches and scale factors,
 * global settings, an optional arrow macro, the background, the camera and the lights, then one
 * group of POV objects per visible geometry. appendCamera stores the chosen camera index in
 * m_curcam, which appendLights and getRadius read afterwards, so appendCamera must run before
 * either of them. Each make method returns a PovObject, the inner class that assembles indented,
 * brace-delimited POV blocks, and appendObj joins them into one buffer that is written once at the
 * end.
 */
package jvx.loader;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import jv.geom.PgBndPolygon;
import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.loader.PgAbstractLoader;
import jv.loader.PvDisplayOption;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwBoundary;

/**
 * Writer for Persistence of Vision (POV) format files generated from
 * JavaView geometries.
 */

public class PgPovLoader extends PgAbstractLoader {

	/**
	 * Written into global_settings as assumed_gamma, so the renderer interprets the exported
	 * colors with this gamma.
	 */
	private final static double ASSUMED_GAMMA = 2.2;
	// amplification factor for povray light colors
	private final static double LIGHT_AMPLIFICATION = 1.65;
	/**
	 * Written into the scene as the AMBIENT macro, which every AMBIENT_FINISH block and the mesh
	 * finish refer to by name. Changing the declared value in the output file therefore changes
	 * the ambient level of all objects at once.
	 */
	private final static double DEFAULT_AMBIENT = 0.0;
	/**
	 * Index of the camera chosen by appendCamera. getRadius and appendLights read it, so it is
	 * only meaningful after appendCamera has run during the current write call.
	 */
	private int m_curcam;
	private final static String TAB_SPACE = "   "; // 3 spaces
	/**
	 * Refers to the AMBIENT identifier rather than a number, so it only parses in a scene where
	 * the #declare AMBIENT line has already been emitted, as write does before any object.
	 */
	private final static String AMBIENT_FINISH = "finish {\n" + TAB_SPACE
			+ "ambient AMBIENT\n}";

	/**
	 * POV macro that draws an arrow from base along dir. A cylinder of radius wid covers the first
	 * 70% of dir and a cone covers the rest, with base radius 2.5*wid and tip radius 0. Example:
	 * base <0,0,0>, dir <0,0,1>, wid 0.1 gives a cylinder to z=0.7 of radius 0.1 and a cone from
	 * z=0.7 (radius 0.25) to z=1.
	 */
	static final String MACRO_ARROW = "#macro arrow(base_x, base_y, base_z, dir_x, dir_y, dir_z, wid)\n"
			+ "union {\n"
			+ TAB_SPACE
			+ "cylinder {\n"
			+ TAB_SPACE
			+ TAB_SPACE
			+ "<base_x, base_y, base_z>, <base_x, base_y, base_z> + <dir_x, dir_y, dir_z> * 0.7, wid\n"
			+ TAB_SPACE
			+ "}\n"
			+ TAB_SPACE
			+ "cone {\n"
			+ TAB_SPACE
			+ TAB_SPACE
			+ "<base_x, base_y, base_z> + <dir_x, dir_y, dir_z> * 0.7, wid*2.5,"
			+ " <base_x, base_y, base_z> + <dir_x, dir_y, dir_z>, 0\n"
			+ TAB_SPACE + "}\n}\n#end\n";

	/**
	 * This method writes JavaView geometries to a writer. Returns false if
	 * no geometry is given.
	 * 
	 * @param writer
	 *            destination writer where geometry is saved.
	 * @param geomArr
	 *            array of geometries to save.
	 */
	public boolean write(Writer writer, PgJvxSrc[] geomArr) throws IOException {
		// The check happens before anything is written, so a false return leaves the writer
		// untouched and open. Only geomArr[0] is tested for null, while later loops dereference
		// every entry.
		if ((geomArr == null) || (geomArr.length == 0)
				|| (geomArr[0] == null)) {
			PsDebug.warning("missing geometry");
			return false;
		}

		// Only the first geometry's name goes into the header. All geometries are exported below.
		PgJvxSrc geomJvx = geomArr[0];
		writer.write("// Produced with JavaView v." + PsConfig.getVersion()
				+ "\n");
		writer.write("// JavaView is " + PsConfig.getCopyright() + ", "
				+ PsConfig.getHomepage() + "\n");
		writer.write("// by " + PsConfig.getAuthors() + "\n");
		writer.write("//     File Format = POV-Ray POV\n");
		writer.write("//     Geometry    = " + geomJvx.getName() + "\n");
		writer.write("//     Date        = " + (new Date()).toString() + "\n");
		writer.write("//\n");
		writer.write("// End of Header\n\n");
		// The scene body is collected in memory and written in one call at the end, after the
		// header lines that went straight to the writer.
		StringBuffer stream = new StringBuffer();

		// These #declare values are user-editable switches. The scale factors multiply the radius
		// emitted for vertices, edges, boundaries and the bounding box, and each object ends with
		// an #if on its SHADOW_ flag that adds no_shadow when the flag is 0.
		stream.append("\n#declare SCALE_VERTEX= 1;");
		stream.append("\n#declare SCALE_VERTEX_MARK= 1;");
		stream.append("\n#declare SCALE_EDGE= 0.5;");
		stream.append("\n#declare SCALE_BOUNDARY= 1;");
		stream.append("\n#declare SCALE_BOUNDING_BOX= 0.5;");
		stream.append("\n#declare WIDTH_VECTOR= 1;\n");
		stream.append("\n#declare AREA_LIGHTS = 0;");
		stream.append("\n#declare RADIOSITY = 0;\n");
		stream.append("\n#declare SHADOW_VECTOR= 1;");
		stream.append("\n#declare SHADOW_EDGES= 1;");
		stream.append("\n#declare SHADOW_VERTICES= 1;");
		stream.append("\n#declare SHADOW_OBJECT= 1;");
		stream.append("\n#declare SHADOW_MARKED_VERTICES= 1;");
		stream.append("\n#declare SHADOW_VERTEX_NORMALS= 1;");
		stream.append("\n#declare SHADOW_ELEMENT_NORMALS= 1;");
		stream.append("\n#declare SHADOW_BOUNDING_BOX= 0;");
		stream.append("\n#declare SHADOW_BOUNDARY= 1;");
		stream.append("\n#declare SHADOW_POLYGON_VERTICES= 1;");
		stream.append("\n#declare SHADOW_POLYGON_EDGES= 1;");
		stream.append("\n#declare SHADOW_POLYGON_VERTEX_NORMALS= 1;");
		// ambient level used by all finish statements (see AMBIENT_FINISH)
		stream.append("\n#declare AMBIENT=" + DEFAULT_AMBIENT + ";\n");

		// trim removes surrounding whitespace from the rendered block. The radiosity include is
		// guarded by #if, so it is evaluated only when RADIOSITY is set to 1 in the output file.
		stream.append(new PovObject("global_settings",
				new String[] { "max_trace_level 15",
						""
								+ "assumed_gamma " + ASSUMED_GAMMA,
						"" + "#if (RADIOSITY) \n" + " #include \"rad_def.inc\" \n"
								+ " radiosity { Rad_Settings(Radiosity_Final,off,off) } \n" + " #end", })
				.toString().trim());

		// find out whether we need the arrow macro (only needed if vectors are
		// shown)
		boolean showMacro = false;
		// Every geometry is scanned, including invisible ones, so the macro may be emitted even
		// when no arrow is drawn. It must appear before any object that calls arrow(...).
		for (int i = 0; i < geomArr.length; i++) {
			showMacro |= geomArr[i].isShowingVertexNormals();
			showMacro |= geomArr[i].isShowingVectorFields();
			showMacro |= geomArr[i].isShowingElementNormals();
			showMacro |= geomArr[i].isShowingPolygonNormals();
		}

		if (showMacro)
			stream.append(MACRO_ARROW + "\n");

		// The camera is emitted before the lights and the geometry because appendCamera sets
		// m_curcam, which appendLights and every getRadius call depend on.
		appendObj(stream, new PovObject("background", toPovString(this
				.getDisplayOption().getBackgroundColor())));
		appendCamera(stream);

		// The returned value is the highlight intensity later turned into the specular amount of
		// the element meshes.
		double avgHighlightIntensity = appendLights(stream, geomArr);

		// When display option 27 is set, a gray plane with normal <0,0,1> through the origin is
		// added.
		if (getDisplayOption().getOption(27)) {
			appendObj(stream, new PovObject("plane", "<0,0,1>, 0",
					newPigment(new Color(0.3f, 0.3f, 0.3f)).toString()));
		}

		for (int k = 0; k < geomArr.length; k++) {
			if (!geomArr[k].isVisible())
				continue;

			// create corresponding geometry and fill it from the JavaView
			// source
			PgPointSet geom = null;
			// The source type code decides which geometry class receives the data: 30 gives a
			// PgPointSet, 33 a PgElementSet, 31 a PgPolygon and 32 a PgPolygonSet. Any other code
			// skips the entry silently.
			if (geomArr[k].getType() == 30) {
				geom = new PgPointSet(3);
			} else if (geomArr[k].getType() == 33) {
				PgElementSet elemSet = new PgElementSet(3);
				geom = elemSet;
			} else if (geomArr[k].getType() == 31) {
				PgPolygon polygon = new PgPolygon(3);
				geom = polygon;
			} else if (geomArr[k].getType() == 32) {
				PgPolygonSet polygonSet = new PgPolygonSet(3);
				geom = polygonSet;
			} else {
				continue;
			}
			geom.setJvx(geomArr[k]);

			// fetch stored arrays
			String name = cleanName(geom.getName());
			// Vertex normals are used only when their count equals the vertex count. Otherwise
			// both the vertex_normals array and the mesh normal_vectors block are omitted.
			int numVertices = geom.getNumVertices();
			boolean hasVertexNormals = (geomArr[k].getVertexNormals() != null)
					&& (geomArr[k].getVertexNormals().length == numVertices);

			// create pov objects and append them to the stream
			if (geom.isShowingBndBox() || getDisplayOption().getOption(12)) {
				// The box is drawn when the geometry asks for it or when display option 12 is set.
				PovObject bndBox = makeBoundingBox(geom);
				appendObj(stream, bndBox);
			}

			// Always declared, because the vertex spheres, edges, polygons, boundaries and mesh
			// all refer to vertices_<name>[i] instead of repeating the coordinates.
			appendObj(stream, declareArray("vertices_" + name, geom
					.getVertices()));
			if (hasVertexNormals)
				appendObj(stream, declareArray("vertex_normals_" + name, geom
						.getVertexNormals()));
			if (geom.isShowingVertices()) {
				PovObject verts = makePointSet(geom);
				appendObj(stream, verts);
			}
			if (geom.isShowingVertexNormals()) {
				PovObject vertNormals = makeVertexNormals(geom);
				appendObj(stream, vertNormals);
			}
			if (geom.isShowingVectorFields()) {
				for (int j = 0; j < geom.getNumVectorFields(); j++) {
					// 0: vector field based on vertices
					if (geom.getVectorField(j).getBasedOn() == 0)
						appendObj(stream, makeVertexVectorField(geom, geom
								.getVectorField(j)));
				}
			}

			// Edges, element normals, element vector fields and the boundary are built from the
			// element set before triangulate runs, so they still reflect the elements as loaded.
			if (geom instanceof PgElementSet) {
				PgElementSet elementSet = (PgElementSet) geom;
				elementSet.makeNeighbour();

				if (elementSet.isShowingEdges()) {
					appendObj(stream, makeEdges(elementSet));
				}
				if (elementSet.isShowingElementNormals()) {
					appendObj(stream, makeElementNormals(elementSet));
				}
				if (elementSet.isShowingVectorFields()) {
					for (int j = 0; j < elementSet.getNumVectorFields(); j++) {
						PgVectorField vf = elementSet.getVectorField(j);
						// 1: vector field based on elements
						if (vf.getBasedOn() == 1)
							appendObj(stream, makeElementVectorField(vf));
					}
				}
				if (elementSet.isShowingBoundaries()) {
					appendObj(stream, makeBoundary(elementSet));
				}
				// triangulate must run before makeElements, which reads only the first three
				// indices of each element for its face_indices.
				if (elementSet.isShowingElements()) {
					PgElementSet.triangulate(elementSet);
					double transparency = 0.0;
					if (elementSet.isShowingTransparency()) {
						transparency = elementSet.getTransparency();
					}

					// The color array has to be declared before the mesh, because the mesh's
					// texture_list refers to color_textures_<name>[i]. With vertex coloring it
					// holds one color per vertex, otherwise one per element.
					if (elementSet.isShowingElementColors()) {
						if (elementSet.isShowingElementColorFromVertices())
							appendObj(stream, declareArray("color_textures_"
									+ name, elementSet.getVertexColors(),
									transparency));
						else
							appendObj(stream, declareArray("color_textures_"
									+ name, elementSet.getElementColors(),
									transparency));
					}
					appendObj(stream, makeElements(elementSet,
							avgHighlightIntensity, hasVertexNormals,
							transparency));
				}
			}
			if (geom instanceof PgPolygon) {
				if (((PgPolygon) geom).isShowingEdges())
					appendObj(stream, makePolygonEdges((PgPolygon) geom));
			}
			if (geom instanceof PgPolygonSet) {
				if (((PgPolygonSet) geom).isShowingPolygons())
					appendObj(stream,
							makePolygonSetEdges((PgPolygonSet) geom));
			}
		}
		// The writer is closed here, so the caller cannot write to it after this method returns.
		writer.write(stream.toString());
		writer.flush();
		writer.close();
		return true;
	}

	/**
	 * Builds one sphere per vertex, all sharing the local radius rad. Vertices tagged 1 get the
	 * larger rad_mark and a magenta pigment. With vertex colors on, each sphere carries its own
	 * pigment. Otherwise a single union-level pigment in the global vertex color applies to all
	 * spheres that have none.
	 */
	private PovObject makePointSet(PgPointSet geom) {
		String name = cleanName(geom.getName());
		PovObject union = new PovObject("union", "// vertices of " + name);

		union.addChild("#local rad =" + getRadius(geom.getGlobalVertexSize())
				+ " * SCALE_VERTEX;");
		union.addChild("#local rad_mark = 2 * SCALE_VERTEX;");
		union.addChild("#local mark_color = " + toPovString(Color.magenta)
				+ ";");

		for (int i = 0; i < geom.getNumVertices(); i++) {
			PovObject sphere = new PovObject("sphere");

			// tag 1: marked vertex
			if (geom.hasTagVertex(i, 1)) {
				sphere.addChild("vertices_" + name + "[" + i + "], "
						+ "rad_mark");
				sphere.addChild(new PovObject("pigment", "mark_color"));
			} else {
				sphere.addChild("vertices_" + name + "[" + i + "], " + "rad");

				if (geom.isShowingVertexColors()) {
					sphere.addChild(newPigment(geom.getVertexColor(i)));
				}
			}
			union.addChild(sphere);
		}
		if (!geom.isShowingVertexColors()) {
			union.addChild(newPigment(geom.getGlobalVertexColor()));
		}
		union.addChild(AMBIENT_FINISH);
		union
				.addChild("#"
						+ "if(SHADOW_VERTICES=0) no_shadow #end");
		return union;
	}

	// create povray object for geometry
	private PovObject makeElements(PgElementSet geom, double highlightIntensity,
			boolean hasVertexNormals, double transparency) {
		// Emits a POV mesh2 that reuses the declared vertex and normal arrays by index. Coloring
		// follows a fixed priority: vertex texture coordinates with an image map win, then
		// per-element or per-vertex color textures, and elements tagged 1 are colored magenta
		// through texture index 0.
		String name = cleanName(geom.getName());
		int numElements = geom.getNumElements();
		int numVertices = geom.getNumVertices();
		PovObject mesh2 = new PovObject("mesh2", "// elements of " + name);
		PovObject vertexVectors = new PovObject("vertex_vectors");

		vertexVectors.addChild(numVertices + ",");
		for (int i = 0; i < numVertices - 1; i++) {
			vertexVectors.addChild("vertices_" + name + "[" + i + "]" + ",");
		}
		vertexVectors.addChild("vertices_" + name + "[" + (numVertices - 1)
				+ "]");
		mesh2.addChild(vertexVectors);

		if (hasVertexNormals) {
			PovObject normalVectors = new PovObject("normal_vectors");
			normalVectors.addChild(numVertices + ",");
			for (int i = 0; i < numVertices - 1; i++) {
				normalVectors.addChild("vertex_normals_" + name + "[" + i
						+ "],");
			}
			normalVectors.addChild("vertex_normals_" + name + "["
					+ (numVertices - 1) + "]");
			mesh2.addChild(normalVectors);
		}

		// add texture definition, if marked elements are defined:
		boolean hasTaggedElements = false;

		// Any element tagged 1 reserves slot 0 of the texture_list for the magenta texture, which
		// shifts every color index by one.
		for (int i = 0; i < numElements; i++) {
			hasTaggedElements |= geom.hasTagElement(i, 1);
		}

		// texture definition for marked elements
		PovObject markedTexture = new PovObject("texture", newPigment(
				Color.magenta).toString());

		// uv_vectors receives one coordinate per vertex. Because the face indices list no separate
		// uv indices, each vertex index also selects its uv entry.
		if (geom.hasVertexTextures() && geom.isShowingVertexTexture()) {
			PovObject textureList = new PovObject("uv_vectors");
			textureList.addChild("" + numVertices);

			for (int i = 0; i < numVertices; i++) {
				textureList.addChild(toPovString(geom.getVertexTexture(i)));
			}
			mesh2.addChild(textureList);
		}
		// The list length counts one color per vertex or per element, plus the marked texture.
		// Example: 4 elements colored per element with one tagged element gives a count of 5, the
		// marked texture at index 0 and the element colors at 1 to 4.
		if (geom.isShowingElementColors()
				&& (!geom.hasVertexTextures() || !geom.isShowingVertexTexture())) {
			PovObject colorTextureList = new PovObject("texture_list");
			int listLength = geom.isShowingElementColorFromVertices() ? numVertices
					: numElements;
			colorTextureList.addChild("" + (hasTaggedElements ? listLength + 1 : listLength));

			if (hasTaggedElements) {
				colorTextureList.addChild(markedTexture);
			}

			for (int i = 0; i < listLength; i++) {
				PovObject texture = new PovObject("texture");
				texture.addChild("pigment { color_textures_" + name + "[" + i
						+ "] }");
				colorTextureList.addChild(texture);
			}
			mesh2.addChild(colorTextureList);
		} else if (hasTaggedElements) {
			// at least the texture of marked elements must be defined if an element is marked, otherwise the texture_list is invalid
			PovObject colorTextureList = new PovObject("texture_list", "1",
					markedTexture.toString());

			mesh2.addChild(colorTextureList);
		}

		// Each face is written as its three vertex indices, optionally followed on the same line
		// by texture indices. With per-element colors and a marked texture present, face 2 gets ",
		// 3". With per-vertex colors, face <4,5,6> gets ", 5, 6, 7". A tagged face gets ", 0"
		// instead.
		PovObject faces = new PovObject("face_indices", "// faces of " + name);
		faces.addChild(numElements + ",");
		int offset = hasTaggedElements ? 1 : 0;
		for (int i = 0; i < numElements; i++) {
			PiVector elem = geom.getElement(i);
			faces.addChild("<" + elem.getEntry(0) + "," + elem.getEntry(1)
					+ "," + elem.getEntry(2) + ">");
			if ((!geom.hasVertexTextures() || !geom.isShowingVertexTexture())
					&& geom.isShowingElementColors()
					&& !geom.hasTagElement(i, 1)) {
				if (geom.isShowingElementColorFromVertices())
					faces.append(", " + (elem.getEntry(0) + offset) + ", "
							+ (elem.getEntry(1) + offset) + ", "
							+ (elem.getEntry(2) + offset));
				else
					faces.append(", " + (i + offset));
			}
			if (geom.hasTagElement(i, 1)
					&& geom.isShowingElementColors()) {
				faces.append(", 0");
			}
		}

		mesh2.addChild(faces);

		// create material properties
		PovObject pigment = newPigment(geom.getGlobalElementColor());
		// The filter value is the transparency passed in from write, which is 0 unless the element
		// set shows transparency.
		if (geom.isShowingTransparency()) {
			pigment.addChild("filter " + transparency);
		}
		PovObject faceFinish = new PovObject("finish", "ambient AMBIENT");
		// The specular term is omitted when the highlight intensity is essentially zero. Example:
		// an average highlight intensity of 0.5 gives specular 0.825.
		if (Math.abs(LIGHT_AMPLIFICATION * highlightIntensity) > 1.0E-10) {
			faceFinish.addChild("specular "
					+ (LIGHT_AMPLIFICATION * highlightIntensity));
		}

		// create texture pigment
		String texFile = geom.getTextureImageName();
		if (texFile != null) {
			PovObject texture = new PovObject("texture");
			// Keeps only the file extension, for example "png" from "wood.png".
			String texFileExt = texFile.substring(texFile.lastIndexOf(".") + 1,
					texFile.length());
			PovObject texImage = new PovObject("uv_mapping pigment",
					"image_map { " + texFileExt + " \"" + texFile + "\" }");
			texture.addChild(texImage);

			mesh2.addChild(texture);
		}

		// append material to pov object
		mesh2.addChild(pigment);
		// The finish and the shadow switch are added after the pigment, so they apply to the whole
		// mesh.
		mesh2.addChild(faceFinish);
		mesh2.addChild("#if(SHADOW_OBJECT=0) no_shadow #end");
		return mesh2;
	}

	/**
	 * Draws one cylinder per edge star between its two vertices, with the edge radius scaled by
	 * SCALE_EDGE. Edges shorter than 1e-10 are skipped. When edge colors exist, the color at the
	 * same index as the edge star is used. Otherwise one union-level pigment in the global edge
	 * color covers all cylinders.
	 */
	private PovObject makeEdges(PgElementSet elementSet) {
		String name = cleanName(elementSet.getName());
		double size = elementSet.getGlobalEdgeSize();
		double radius = getRadius(size);
		PgEdgeStar[] edgestar = elementSet.makeEdgeStars();
		PovObject union = new PovObject("union", "// edges of " + name);
		union.addChild("#local rad =" + radius + "*SCALE_EDGE;");
		union.addChild("#local p = vertices_" + name + ";");

		for (int i = 0; i < edgestar.length; i++) {
			int vertexInd1 = edgestar[i].getVertexInd(1);
			int vertexInd0 = edgestar[i].getVertexInd(0);
			if (elementSet.getVertex(vertexInd1).dist(
					elementSet.getVertex(vertexInd0)) > 1.0E-10) {
				PovObject cylinder = new PovObject("cylinder");
				cylinder.addChild("p[" + vertexInd0 + "]" + " p[" +
						vertexInd1 + "]" + " rad");
				if (elementSet.hasEdgeColors()) {
					cylinder.addChild(newPigment(elementSet.getEdgeColors()[i]));
				}
				union.addChild(cylinder);
			}
		}
		if (!elementSet.hasEdgeColors()) {
			union.addChild(newPigment(elementSet.getGlobalEdgeColor()));
		}
		union.addChild(AMBIENT_FINISH);
		union.addChild("#" + "if(SHADOW_EDGES=0) no_shadow #end");
		return union;
	}

	/**
	 * Connects vertex i to vertex (i+1) modulo the vertex count for each edge reported by
	 * getNumEdges. A polygon tagged 1 is magenta. Otherwise the per-edge color is used when edge
	 * colors are present and shown. Cylinders without their own pigment fall back to the union's
	 * global edge color. The inner union is wrapped in an outer union that holds the rad
	 * declaration.
	 */
	private PovObject makePolygonEdges(PgPolygon polygon) {
		String name = cleanName(polygon.getName());
		PovObject polyUnion = new PovObject("union", "// polygons of " + name);
		polyUnion.addChild("#local rad =" + getRadius(polygon.getGlobalEdgeSize()) + " * SCALE_EDGE;");
		PovObject union = new PovObject("union", "// polygon " + name);
		int size = polygon.getNumEdges();
		int numVerts = polygon.getNumVertices();
		for (int i = 0; i < size; i++) {
			// (i + 1) % numVerts wraps the last edge of a closed polygon back to vertex 0.
			if (polygon.getVertex(i).dist(polygon.getVertex((i + 1) % numVerts)) > 1.0E-10) {
				PovObject cylinder = new PovObject("cylinder");
				cylinder.addChild("vertices_" + name + "[" + i + "]");
				cylinder.addChild("vertices_" + name +
						"[" + ((i + 1) % numVerts) + "]");
				cylinder.addChild("rad");
				// tag 1: marked polygon
				if (polygon.hasTag(1)) {
					cylinder.addChild(newPigment(Color.magenta));
					cylinder.addChild(AMBIENT_FINISH);
				} else if (polygon.hasEdgeColors() && polygon.isShowingEdgeColors()) {
					cylinder.addChild(newPigment(polygon.getEdgeColors()[i]));
					cylinder.addChild(AMBIENT_FINISH);
				}
				union.addChild(cylinder);
			}
		}
		union.addChild(newPigment(polygon.getGlobalEdgeColor()));
		union.addChild(AMBIENT_FINISH);
		union.addChild("#" + "if(SHADOW_POLYGON_EDGES=0) no_shadow #end");
		polyUnion.addChild(union);
		return polyUnion;
	}

	/**
	 * Emits one union per polygon, each with a fallback pigment in the global polygon color. The
	 * shared finish and shadow switch are on the outer union.
	 */
	private PovObject makePolygonSetEdges(PgPolygonSet polygonSet) {
		String name = cleanName(polygonSet.getName());
		PovObject polyUnion = new PovObject("union", "// polygons of " + name);
		polyUnion.addChild("#local rad ="
				+ getRadius(polygonSet.getGlobalPolygonSize()) + "*SCALE_EDGE;");
		for (int j = 0; j < polygonSet.getNumPolygons(); j++) {
			PovObject union = new PovObject("union");
			PiVector poly = polygonSet.getPolygon(j);
			int size = poly.getSize();
			// A closed polygon also gets the wrap-around edge. Example: a closed [4,7,9] yields
			// 4-7, 7-9 and 9-4, while an open one yields only 4-7 and 7-9.
			int numEdges = (polygonSet.isClosed(j)) ? poly.getSize() : poly
					.getSize() - 1;
			for (int i = 0; i < numEdges; i++) {
				boolean hasTag = polygonSet.hasTagPolygon(j, 1);
				int vertexInd0 = poly.getEntry(i);
				int vertexInd1 = poly.getEntry((i + 1) % size);
				if (polygonSet.getVertex(vertexInd1).dist(
						polygonSet.getVertex(vertexInd0)) > 1.0E-10) {
					PovObject cylinder = new PovObject("cylinder");
					cylinder.addChild("vertices_" + name + "[" + vertexInd0
							+ "]");
					cylinder.addChild("vertices_" + name + "[" + vertexInd1
							+ "]");
					cylinder.addChild("rad");
					if (!hasTag) {
						if (polygonSet.hasPolygonColors()
								&& polygonSet.isShowingPolygonColors()) {
							cylinder.addChild(newPigment(polygonSet
									.getPolygonColor(j)));
							cylinder.addChild(AMBIENT_FINISH);
						}
					} else {
						cylinder.addChild(newPigment(Color.magenta));
						cylinder.addChild(AMBIENT_FINISH);
					}
					union.addChild(cylinder);
				}
			}
			union.addChild(newPigment(polygonSet.getGlobalPolygonColor()));
			polyUnion.addChild(union);
		}
		polyUnion.addChild(AMBIENT_FINISH);
		polyUnion.addChild("#" + "if(SHADOW_POLYGON_EDGES=0) no_shadow #end");
		return polyUnion;
	}

	/**
	 * PwBoundary.makeBoundary stores the boundary polygons in the element set, and getBoundaries
	 * reads them back on the next line, so the two calls must stay in this order. Each boundary is
	 * drawn closed by wrapping the last vertex to the first, and all segments share one pigment in
	 * the global boundary color.
	 */
	private PovObject makeBoundary(PgElementSet elementSet) {
		String name = cleanName(elementSet.getName());
		PwBoundary.makeBoundary(elementSet);
		PgBndPolygon[] bound = elementSet.getBoundaries();

		double radius = getRadius(elementSet.getGlobalBndSize());
		PovObject object = new PovObject("object", "// boundary of " + name);
		object.addChild("#local rad = " + radius + " * SCALE_BOUNDARY;");
		PovObject union = new PovObject("union");
		for (int k = 0; k < bound.length; k++) {
			PgBndPolygon bnd = bound[k];
			int numVerts = bnd.getNumVertices();

			for (int i = 0; i < numVerts; i++) {
				int vertexInd0 = bnd.getVertexInd().getEntry(i);
				int vertexInd1 = bnd.getVertexInd().getEntry(
						(i + 1) % numVerts);
				if (elementSet.getVertex(vertexInd0).dist(
						elementSet.getVertex(vertexInd1)) > 1.0E-10) {
					PovObject cylinder = new PovObject("cylinder");

					cylinder.addChild("vertices_" + name + "[" + vertexInd0
							+ "]" + ", " + "vertices_" + name + "["
							+ vertexInd1 + "]" + ", " + "rad");
					union.addChild(cylinder);
				}
			}
		}
		union.addChild(newPigment(elementSet.getGlobalBndColor()));
		union.addChild(AMBIENT_FINISH);
		object.addChild(union);
		object.addChild("#" + "if(SHADOW_BOUNDARY=0) no_shadow #end");
		return object;
	}

    /**
     * Draws the twelve edges of the axis-aligned box spanned by the geometry bounds as thin blue
     * cylinders. The radius comes from getRadius(1.0), scaled by SCALE_BOUNDING_BOX.
     */
    private PovObject makeBoundingBox(PgPointSet geom) {
        PovObject union = new PovObject("union", "// bounding box of " + cleanName(geom.getName()));
        union.addChild("#local rad = " + getRadius(1.0) + " * SCALE_BOUNDING_BOX;\n");
        // corners of the bounding box
        double[] min = PdVector.blendNew(1, geom.getBounds()[0], 0, geom.getBounds()[1]).m_data;
        // The two blends select bounds[0] as the minimum corner and bounds[1] as the maximum
        // corner.
        double[] max = PdVector.blendNew(0, geom.getBounds()[0], 1, geom.getBounds()[1]).m_data;
        // Corner index bits select the coordinates: bit 2 picks max x, bit 1 max y and bit 0 max
        // z. Example: index 5 (binary 101) is <max x, min y, max z>.
        PdVector[] vertex = { new PdVector(min[0], min[1], min[2]), new PdVector(min[0], min[1], max[2]),
            new PdVector(min[0], max[1], min[2]), new PdVector(min[0], max[1], max[2]),
            new PdVector(max[0], min[1], min[2]), new PdVector(max[0], min[1], max[2]),
            new PdVector(max[0], max[1], min[2]), new PdVector(max[0], max[1], max[2])};

        // Each cylinder joins two corners whose indices differ in exactly one bit, giving the
        // box's twelve edges.
        union.addChild(newCylinder(vertex[0], vertex[1]));
        union.addChild(newCylinder(vertex[0], vertex[2]));
        union.addChild(newCylinder(vertex[0], vertex[4]));
        union.addChild(newCylinder(vertex[1], vertex[3]));
        union.addChild(newCylinder(vertex[1], vertex[5]));
        union.addChild(newCylinder(vertex[2], vertex[3]));
        union.addChild(newCylinder(vertex[2], vertex[6]));
        union.addChild(newCylinder(vertex[3], vertex[7]));
        union.addChild(newCylinder(vertex[4], vertex[5]));
        union.addChild(newCylinder(vertex[4], vertex[6]));
        union.addChild(newCylinder(vertex[5], vertex[7]));
        union.addChild(newCylinder(vertex[6], vertex[7]));
        union.addChild(newPigment(Color.blue));
        union.addChild(AMBIENT_FINISH);
        union.addChild("#" + "if(SHADOW_BOUNDING_BOX=0) no_shadow #end");
        return union;
    }

	/**
	 * Draws an arrow from each vertex along its normal, rescaled to the global normal length. The
	 * normal is copied before setLength, so the geometry's stored normal keeps its length.
	 */
	private PovObject makeVertexNormals(PgPointSet geom) {
		String name = cleanName(geom.getName());
		double normalRadius = getRadius(geom.getGlobalVertexNormalSize());
		PovObject union = new PovObject("union");
		union.addChild("// vertex normals of " + name);
		for (int i = 0; i < geom.getNumVertices(); i++) {
			PdVector normal = PdVector.copyNew(geom.getVertexNormal(i));
			normal.setLength(geom.getGlobalVertexNormalLength());
			union.addChild(toPovArrow(geom.getVertex(i), normal, normalRadius,
					"WIDTH_VECTOR"));
		}
		union.addChild(newPigment(geom.getGlobalVertexNormalColor()));
		union.addChild("#" + "if(SHADOW_VERTEX_NORMALS=0) no_shadow #end");
		return union;
	}

	/**
	 * Arrows start at each element's center and point along the element normal, set to the global
	 * normal length. The element count is read before the mesh is triangulated in write.
	 */
	private PovObject makeElementNormals(PgElementSet elementSet) {
		double radius = getRadius(elementSet.getGlobalElementNormalSize());
		PovObject pigment = newPigment(elementSet.getGlobalElementNormalColor());
		PovObject union = new PovObject("union", "// element normals of "
				+ cleanName(elementSet.getName()));
		for (int i = 0; i < elementSet.getNumElements(); i++) {
			PdVector center = elementSet.getCenterOfElement((PdVector) null, i);
			PdVector normal = PdVector.copyNew(elementSet.getElementNormal(i));
			normal.setLength(elementSet.getGlobalElementNormalLength());
			String arrow = toPovArrow(center, normal, radius, "WIDTH_VECTOR");
			union.addChild(arrow);
		}
		union.addChild(pigment);
		union.addChild("#" + "if(SHADOW_ELEMENT_NORMALS=0) no_shadow #end");
		return union;
	}

	/**
	 * A vector field's own color replaces the geometry's vector color only when it shows
	 * individual material. Vectors with squared length at most 1e-10 are skipped, and the rest are
	 * scaled to the field's global length. The global vector size is passed as the arrow width
	 * directly, without getRadius.
	 */
	private PovObject makeVertexVectorField(PgPointSet geom, PgVectorField vf) {
		Color col = geom.getGlobalVectorColor();
		if (vf.isShowingIndividualMaterial()) {
			col = vf.getGlobalVectorColor();
		}
		PovObject union = new PovObject("union");
		union.addChild("// vector field " + cleanName(vf.getName()) + " of "
				+ cleanName(geom.getName()));

		for (int i = 0; i < geom.getNumVertices(); i++) {
			// Zero vectors are skipped because they have no direction to rescale. The loop assumes
			// the field holds at least one vector per vertex.
			if (vf.getVector(i).sqrLength() > 1.0E-10) {
				PdVector vector = PdVector.copyNew(vf.getVector(i));
				vector.setLength(vf.getGlobalVectorLength());
				String arrow = toPovArrow(geom.getVertex(i), vector, geom
						.getGlobalVectorSize(), "WIDTH_VECTOR");
				union.addChild(arrow);
			}
		}
		union.addChild(newPigment(col));
		union.addChild("#" + "if(SHADOW_VECTOR=0) no_shadow #end");
		return union;
	}

	/**
	 * Same scheme as makeVertexVectorField, but arrows start at element centers. The field's
	 * geometry is cast to PgElementSet, which holds because write calls this only for fields of
	 * element sets.
	 */
	private PovObject makeElementVectorField(PgVectorField vf) {
		PgElementSet elementSet = (PgElementSet) vf.getGeometry();
		
		Color col = elementSet.getGlobalVectorColor();
		if (vf.isShowingIndividualMaterial()) {
			col = vf.getGlobalVectorColor();
		}
		
		PovObject object = new PovObject("object");
		
		object.addChild("// vector field " + cleanName(vf.getName()) + " of "
				+ cleanName(elementSet.getName()));
		for (int i = 0; i < elementSet.getNumElements(); i++) {
			if (vf.getVector(i).sqrLength() > 1.0E-10) {
				PdVector elemCenter = elementSet.getCenterOfElement(
						(PdVector) null, i);
				PdVector vector = PdVector.copyNew(vf.getVector(i));
				vector.setLength(vf.getGlobalVectorLength());
				String arrow = toPovArrow(elemCenter, vector, elementSet
						.getGlobalVectorSize(), "WIDTH_VECTOR");
				object.addChild(arrow);
			}
		}
		object.addChild(newPigment(col));
		object.addChild("#" + "if(SHADOW_VECTOR=0) no_shadow #end");
		return object;
	}

    /**
     * Emits one light_source per display light and returns the summed intensity of the
     * highlighting lights divided by the total number of lights. Example: three lights, two
     * highlighting at 0.6 and 0.9, gives (0.6+0.9)/3 = 0.5.
     */
    private double appendLights(StringBuffer stream, PgJvxSrc[] geomArr) {
        PvDisplayOption disp = getDisplayOption();
        double avgHighlightIntensity = 0;
        for (int i = 0; i < disp.getNumLights(); i++) {
            PdVector lightPos = disp.getLightPosition(i);
            PdVector lightInt = disp.getLightInterest(i);
            // 1: light given in camera coordinates
            if (disp.getLightReference(i) == 1) {
                lightPos = disp.getCameraPosition(m_curcam);
                lightInt = disp.getCameraInterest(m_curcam);
            }

            // Reading the intensity after the camera-reference override means only position and
            // target change for camera-relative lights.
            double lightIntensity = disp.getLightIntensity(i);
            // average light intensity over highlighting lights to get final
            // highlight intensity:
            if (disp.isLightHighlight(i))
                avgHighlightIntensity += (lightIntensity / disp.getNumLights());
            int lightType = disp.getLightType(i);
            Color lightColor = disp.getLightColor(i);
            PovObject light = new PovObject("light_source",
                    "// " + disp.getLightName(i));
            light.addChild(toPovString(lightPos));
            // Color components are scaled by intensity and then multiplied by LIGHT_AMPLIFICATION
            // inside the POV expression. Example: red 255 at intensity 0.5 renders as 0.5*1.65 =
            // 0.825.
            light.append("color rgb <"
                    + lightColor.getRed() * lightIntensity / 255.0 + ","
                    + lightColor.getGreen() * lightIntensity / 255.0 + ","
                    + lightColor.getBlue() * lightIntensity / 255.0 + ">"
                    + "*" + LIGHT_AMPLIFICATION);
            // Light type 3 becomes a spotlight with falloff, radius and tightness taken from the
            // display. Every other value, including unknown ones, becomes a parallel light.
            switch (lightType) {
            case 0:
                light.addChild("parallel");
                break;
            case 1:
                light.addChild("parallel");
                break;
            case 2:
                light.addChild("parallel");
                break;
            case 3:
                // spot light
                light.addChild("spotlight \n");
                light.addChild("falloff " +
                        disp.getLightFalloff(i));
                light.addChild("radius " +
                        disp.getLightAngle(i));
                light.addChild("tightness " +
                        disp.getLightCorona(i));
                break;
            case 4:
                light.addChild("parallel");
                break;
            case 5:
                light.addChild("parallel");
                break;
            case 6:
                light.addChild("parallel");
                break;
            default:
                light.addChild("parallel");
                break;
            }

            // point_at gives both parallel lights and spotlights their direction, from the light
            // position toward the interest point.
            light.addChild("point_at" + toPovString(lightInt));

            int numAreaLights = 4; // define 4 area lights
            // The bounds are merged over every geometry, including invisible ones, to size the
            // area light.
            PdVector[] maxBounds = new PdVector[] { new PdVector(3),
                                                    new PdVector(3) };
            for (int j = 0; j < geomArr.length; j++) {
                PdVector[] bounds = geomArr[j].getBounds();
                maxBounds[0].min(bounds[0]);
                maxBounds[1].max(bounds[1]);
            }
            // Half the diagonal of the merged bounding box sets the extent of the area light.
            double spreadSize = 0.5 * PdVector.dist(maxBounds[0], maxBounds[1]);
            // The fixed start vector is made perpendicular to the light direction. The cross
            // product then yields a second perpendicular axis, so the two axes span the area
            // light's plane across the beam.
            PdVector ortho1 = new PdVector(Math.PI, Math.E, 1);
            PdVector lightDir = PdVector.subNew(lightInt, lightPos);
            ortho1.orthogonalize(lightDir);
            ortho1.setLength(spreadSize);
            PdVector ortho2 = PdVector.crossNew(lightDir, ortho1);
            ortho2.setLength(spreadSize);
            // create area light preprocessor macros:
            light.addChild("#if (AREA_LIGHTS=1) " + "area_light "
                    + toPovString(ortho1) + ", " + toPovString(ortho2) + ", "
                    + numAreaLights + ", " + numAreaLights
                    + " adaptive 1 jitter #end");

            appendObj(stream, light);
        }
        return avgHighlightIntensity;
    }

    /**
     * Picks the first camera whose projection equals the current camera type and stores its index
     * in m_curcam for later calls. For a perspective camera, the position is pushed away from the
     * interest point by 1/fieldOfView and then pulled 30% back toward it. Example: fov 0.5,
     * interest at the origin and position <0,0,10> give <0,0,20>, then <0,0,14>.
     */
    private int appendCamera(StringBuffer stream) {
        PvDisplayOption disp = getDisplayOption();
        int currType = disp.getCurrentCamera();
        // find the camera whose projection matches the current camera type
        m_curcam = 0;
        while (m_curcam < disp.getNumCameras() &&
               currType != disp.getCameraProjection(m_curcam)) {
            m_curcam++;
        }
        double curFieldOfView = disp.getCameraFieldOfView(m_curcam);
        PdVector camInt = disp.getCameraInterest(m_curcam);
        PdVector camPos = new PdVector(3);
        // A field of view of exactly 0 marks a parallel camera, which keeps its stored position
        // and is written as orthographic.
        if (curFieldOfView == 0)
            camPos = disp.getCameraPosition(m_curcam); // camera parallel case
        else
            camPos = PdVector.blendNew(1, camInt, (-1 / curFieldOfView),
                                       camInt, (1 / curFieldOfView),
                                       disp.getCameraPosition(m_curcam));

        camPos.blend(0.7, camPos, 0.3, camInt); // more distance between camera
                                                // and interest for povray
        PovObject camera = new PovObject("camera");
        // The perspective angle is 360/pi*atan(0.9*fov) degrees. Example: fov 0.5 gives atan(0.45)
        // ≈ 0.4228 rad, or about 48.4 degrees.
        if (curFieldOfView == 0)
            camera.addChild("orthographic angle" + " 0");
        else
            camera.addChild("angle 360/pi*atan(" + (0.9 * curFieldOfView) +
                            ")");
            
        // up is y, right is proportional to the picture size ratio
        camera.addChild("right " + disp.getWindowSize().width + "/" +
                        disp.getWindowSize().height + "*x");
        camera.addChild("up y");
        // Row 1 of the camera matrix gives the sky (up) vector, so the rendered image keeps the
        // camera roll.
        PdVector skyup =
                disp.getCameraMatrix(m_curcam).getRow(1);
        skyup.setSize(3); // just in case the world is happening to be 4D
        camera.addChild("sky" + toPovString(skyup));
        camera.addChild("location" + toPovString(camPos));
        camera.addChild("look_at" + toPovString(camInt));
        appendObj(stream, camera);
        return m_curcam;
    }

	// declares an array
	private PovObject declareArray(String identifier, Color[] colors,
			double transparency) {
		// Declares a POV array of colors, one per line. With positive transparency each entry
		// becomes rgbt with the transparency as its transmit value, otherwise plain rgb.
		PovObject array = new PovObject("#declare " + identifier + "=array["
				+ colors.length + "]");
		for (int i = 0; i < colors.length; i++) {
			if (i != 0)
				array.append(", ");
			array.append("\n");
			array.append(TAB_SPACE);
			if (transparency > 0.0) // add transmit component
				array.append(toPovString(colors[i], transparency));
			else
				array.append(toPovString(colors[i]));
		}
		return array;
	}

	/**
	 * Declares a POV array of vectors, one per line. Like all vectors, they pass through
	 * toPovString, which negates y.
	 */
	private PovObject declareArray(String identifier, PdVector[] vectors) {
		PovObject array = new PovObject("#declare " + identifier + "=array["
				+ vectors.length + "]");
		for (int i = 0; i < vectors.length; i++) {
			if (i != 0)
				array.append(", ");
			array.append("\n");
			array.append(TAB_SPACE);
			array.append(toPovString(vectors[i]));
		}
		return array;
	}

	/**
	 * The leading newline keeps each object on its own line in the output buffer.
	 */
	private void appendObj(StringBuffer stream, PovObject povObject) {
		stream.append("\n");
		stream.append(povObject.toString());
	}

    /**
     * Converts a pixel size into scene units so that lines and spheres look about the intended
     * thickness from the current camera. It uses the distance along the camera's view direction
     * (matrix row 2) between interest and position. A field of view below 1e-10 is treated as 90.
     * Example: distance 10, fov 0.5, size 2 and width 800 give 10*atan(0.5*pi)*2/800 ≈ 0.0251.
     */
    private double getRadius(double size) {
    	PvDisplayOption disp = getDisplayOption();

        PdVector dir = disp.getCameraMatrix(m_curcam).getRow(2);
        dir.setSize(3); // just in case the world is 4D
        dir.normalize(); 

        double distance = PdVector.dotDir(dir,
        		disp.getCameraInterest(m_curcam), disp.getCameraPosition(m_curcam));
    	
    	double view = disp.getCameraFieldOfView(m_curcam);
        if (view < 1.0E-10)
            view = 90;
        double sf = distance * (Math.atan(view * Math.PI) * size
                    / disp.getWindowSize().width);
        return Math.abs(sf);
    }

    /**
     * Makes a name usable inside a POV identifier by replacing every character that is not an
     * ASCII letter or digit with '_'. Example: "my-mesh 2" becomes "my_mesh_2". Different names
     * can collide, for example "a-b" and "a b".
     */
    private static String cleanName(String name) {
        char[] c = name.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (!(((c[i] >= '0') && (c[i] <= '9'))
                    || (((c[i] >= 'A') && (c[i] <= 'Z')))
                    || (((c[i] >= 'a') && (c[i] <= 'z')))))
                c[i] = '_';
        }
        return new String(c);
    }

    /**
     * Builds a call to the arrow macro, which must already be declared in the scene. The y
     * components of base and direction are negated to match toPovString. The modifier, when
     * non-null, multiplies the width inside the POV expression, for example "0.1 * WIDTH_VECTOR".
     */
    private static String toPovArrow(PdVector base, PdVector dir, double width,
                                     String radiusModifier) {
        String attribute = "arrow(" + base.m_data[0] + ", " + -base.m_data[1]
                           + ", " + base.m_data[2] + ", " + dir.m_data[0]
                           + ", " + -dir.m_data[1] + ", " + dir.m_data[2]
                           + ", " + width;
        if (radiusModifier != null)
            attribute += " * " + radiusModifier;
        attribute += ")";
        return attribute;
    }

    /**
     * Emits rgbt with the alpha as transmit. Example: opaque red with 0.3 gives "color rgbt
     * <1.0,0.0,0.0,0.3>".
     */
    private static String toPovString(Color color, double alpha) {
        StringBuffer buf = new StringBuffer();
        buf.append("color rgbt <");
        buf.append(color.getRed() / 255.0 + ",");
        buf.append(color.getGreen() / 255.0 + ",");
        buf.append(color.getBlue() / 255.0 + ",");
        buf.append(alpha + ">");
        return buf.toString();
    }

    /**
     * Vectors of size 0 produce an empty string, and entries beyond the third are dropped. The y
     * component is always negated, so <1,2,3> becomes "<1.0,-2.0,3.0>".
     */
    private static String toPovString(PdVector v) {
        if (v.getSize() < 1)
            return "";
        else if (v.getSize() == 1)
            return "<" + v.getEntry(0) + ">";
        else if (v.getSize() == 2)
            return "<" + v.getEntry(0) + "," + -v.getEntry(1) + ">";
        else
            return "<" + v.getEntry(0) + "," + -v.getEntry(1) + ","
                    + v.getEntry(2) + ">";
    }

    /**
     * Divides each 0 to 255 channel by 255 as a float. Example: gray 128 gives about 0.5019608.
     */
    private static String toPovString(Color color) {
        StringBuffer buf = new StringBuffer();
        buf.append("color rgb <");
        buf.append(color.getRed() / 255f);
        buf.append(",");
        buf.append(color.getGreen() / 255f);
        buf.append(",");
        buf.append(color.getBlue() / 255f);
        buf.append(">");
        return buf.toString();
    }

    /**
     * Refers to the macro rad, so it only parses inside a block that has declared rad, as
     * makeBoundingBox does.
     */
    private PovObject newCylinder(PdVector vertex1, PdVector vertex2) {
        PovObject cylinder = new PovObject("cylinder", toPovString(vertex1)
                                                       + ", "
                                                       + toPovString(vertex2)
                                                       + ", rad\n");
        return cylinder;
    }

    /**
     * Returns null for a null color, so callers that pass the result to addChild need a non-null
     * color.
     */
    private PovObject newPigment(Color color) {
        if (color == null)
            return null;
        return new PovObject("pigment", toPovString(color));
    }

    /**
     * Accumulates the text of one POV block. Construction writes "name {", each addChild starts a
     * new line indented by TAB_SPACE, and toString closes the block with a newline and "}".
     * Example: sphere plus child "p, r" renders as "sphere {\n   p, r\n}".
     */
    private final class PovObject {
        private StringBuffer m_buf = new StringBuffer();

        PovObject(String name) {
            m_buf.append(name);
            m_buf.append(" {");
        }

        public PovObject(String name, String attr1) {
            this(name, new String[] { attr1 });
        }

        public PovObject(String name, String attr1, String attr2) {
            this(name, new String[] { attr1, attr2 });
        }

        public PovObject(String name, String attr1, String attr2, String attr3) {
            this(name, new String[] { attr1, attr2, attr3 });
        }

        /**
         * A null array yields an empty block, while a null entry inside the array reaches
         * addChild.
         */
        public PovObject(String name, String[] attributes) {
            this(name);
            if (attributes == null)
                return;
            for (int i = 0; i < attributes.length; i++)
                addChild(attributes[i]);
        }

        /**
         * A nested block is added as its rendered text, so later changes to the child object are
         * not reflected in the parent.
         */
        public void addChild(PovObject attribute) {
            addChild(attribute.toString());
        }

        public void addChild(String attribute) {
            attribute = "\n" + attribute;
            // Indenting every newline shifts all lines of a multi-line child one level deeper,
            // which nests blocks correctly.
            attribute = PuString.replace(attribute, "\n", "\n" + TAB_SPACE);
            m_buf.append(attribute);
        }

        /**
         * Adds text to the current line without a newline or indentation. makeElements uses this
         * to put texture indices on the same line as a face.
         */
        public void append(String string) {
            m_buf.append(string);
        }

        /**
         * The closing brace is added only to the returned string, so toString can be called
         * repeatedly and children can still be added afterwards.
         */
        public String toString() {
            return m_buf.toString() + "\n}";
        }
    }
}
