/*
 * Turns a polygon mesh into GPU data and draws it: filled faces as triangles, edges as lines, then
 * the parent point-set drawing on top. update throws away and rebuilds the buffer objects and the
 * two vertex array objects, fills the texture, then runs processEdges and processElements. These
 * record the vertex counts num_edge_indices and num_indices, which render later reads. update must
 * therefore run at least once before render, because vao and the counts are only set there. The
 * three shader program ids are static, so every instance shares them; each is compiled on first
 * use.
 */
package solmeZa.viewer.geom;

import solmeZa.viewer.light.PvGLLight;
import solmeZa.viewer.util.BufferUtils;
import solmeZa.viewer.util.GeometryUtils;
import solmeZa.viewer.util.ShaderDescription;
import solmeZa.viewer.util.ShaderUtils;

import java.awt.Color;
import java.awt.image.PixelGrabber;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL4;

import com.jogamp.common.nio.Buffers;

import jv.geom.PgElementSet;
import jv.geom.PgUtil;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PvGLElementSetGeometry extends PvGLPointSetGeometry {


    /**
     * Shader program ids shared by all instances; 0 means the program has not been built yet, and
     * the getters below build it on first use.
     */
    private static int elementSetShaderProgramSmooth = 0;
    private static int elementSetShaderProgramFlat = 0;
    private static int elementSetEdgeShaderProgram = 0;

    /**
     * The same object handed to the superclass, kept here with its element-set type so that
     * mesh-specific accessors can be called.
     */
    private PgElementSet elementSet;

    /**
     * Buffer object names, indexed by the slot constants below; recreated on every update.
     */
    private int[] buffers;
    /**
     * Index 0 is the face VAO filled by processElements, index 1 the edge VAO filled by
     * processEdges.
     */
    private int[] vao;

    // AFTER CALL TO PROCESS METHODS THIS CONTAINS THE NUMBER OF INDICES USED BY THE VBOS POSITION, NORMAL etc.
    private int num_indices = 0;
    // AFTER CALL TO PROCESS METHODS THIS CONTAINS THE NUMBER OF INDICES USED BY THE VBO
    private int num_edge_indices = 0;

    /**
     * Slots in the buffers array; slot 0 holds the triangle vertex indices and slots 1-2 the edge
     * line data.
     */
    private static final int ELEMENT_ARRAY_BUFFER = 0;
    private static final int EDGE_POSITION_BUFFER = 1;
    private static final int EDGE_COLOR_BUFFER = 2;

    private static final int ELEMENT_VERTEX_POSITION_BUFFER = 3;
    private static final int ELEMENT_VERTEX_NORMAL_BUFFER = 4;
    private static final int ELEMENT_VERTEX_TEXCOORD_BUFFER = 5;
    private static final int ELEMENT_VERTEX_COLOR_BUFFER = 6;
    private static final int ELEMENT_VERTEX_BACK_COLOR_BUFFER = 7;

    /**
     * Must stay one more than the highest slot, because glGenBuffers/glDeleteBuffers use it as the
     * count.
     */
    private static final int NUM_BUFFERS = 8;
    
    /**
     * A single texture name, made once on the first update and then filled again on later updates
     * rather than recreated.
     */
    private int[] textures = null;


    /**
     * No GL work happens here; all GPU objects are created lazily in update, which needs a GL
     * context.
     */
    public PvGLElementSetGeometry(PgElementSet elementSet) {
        super(elementSet);
        this.elementSet = elementSet;
    }

    /**
     * Draws faces, then edges, then the parent's points, with each pass in a slightly nearer depth
     * window so that later passes win over coincident surfaces.
     */
    @Override
    public void render(GL4 gl) {
        // First do transparency
        // This version of the api is weird, the transparency is zero when it is disabled
        setupTransparency(gl, elementSet.isShowingTransparency() ? (float) elementSet.getTransparency() : 0);
        // Makes the model-matrix uniform buffer set up by the parent's update available to
        // whichever program is bound next.
        bindGeometryUniformBuffer(gl);
        if (elementSet.isShowingElements()) {
            // Apply the specific element set shader program/uniforms
            if (elementSet.isShowingSmoothLighting()) {
                gl.glUseProgram(getElementShaderSmoothLighting(gl));
            } else {
                gl.glUseProgram(getElementShaderFlatLighting(gl));
            }

            // The face VAO already carries attributes 0-4 (position, normal, texcoord, color, back
            // color).
            gl.glBindVertexArray(vao[0]);
            // Draw the elements
            gl.glDepthRange(2e-02f, 1.0);
            // The data is an unindexed triangle list, so num_indices is the vertex count: three
            // for each triangle.
            gl.glDrawArrays(GL.GL_TRIANGLES, 0, num_indices);
            gl.glDepthRange(0, 1.0);

            gl.glBindVertexArray(0);
        }
        // Edges are skipped when the size is 0 or below.
        float edgeSize = (float)elementSet.getGlobalEdgeSize();
        if (elementSet.isShowingEdges() && edgeSize > 0) {
            // Edges are drawn without writing depth, so they cannot hide geometry drawn after
            // them; they are still tested against the faces.
            gl.glDepthMask(false);
            gl.glBindVertexArray(vao[1]);
            gl.glUseProgram(getEdgeShader(gl));
            // Sizes above 1 are widened: 1.5 becomes 2 and 3 becomes 5, while 1 stays 1.
            if (edgeSize > 1.0f) {        // Widen edges thicker than 1
                edgeSize = 2.0f * edgeSize - 1.0f;
            }
            gl.glLineWidth(edgeSize);
            // Slightly nearer window than the faces (0.01 vs 0.02), so edges show through their
            // own faces.
            gl.glDepthRange(1e-02f, 1.0);
            gl.glDrawArrays(GL.GL_LINES, 0, num_edge_indices);
            gl.glDepthRange(0, 1.0);
            gl.glDepthMask(true);
        }
        // Vertex points are drawn last, at the full depth range, so they sit nearest of the three
        // passes.
        super.render(gl);
    }

    /**
     * Rebuilds all GPU data from the current mesh state: buffers, texture, VAOs, then edge and
     * face data in that order.
     */
    @Override
    public void update(GL4 gl) {

        // The parent first allocates and fills its own uniform buffer with the model matrix.
        super.update(gl);

        if (buffers == null) {
            buffers = new int[NUM_BUFFERS];
        } else {
            // Old names are deleted before new ones are made, so repeated updates do not pile up
            // buffer objects.
            gl.glDeleteBuffers(NUM_BUFFERS, buffers, 0);
        }
        gl.glGenBuffers(NUM_BUFFERS, buffers, 0);
        
        // The texture name is created only once; later updates just upload new content into the
        // same name.
        if (textures == null) {
            textures = new int[1];
            gl.glGenTextures(1, textures, 0);
        }
        if (elementSet.getTextureImage() != null) {
            // Width and height of -1 grab the whole image; the true flag asks for conversion to
            // the default RGB model.
            PixelGrabber grabber = new PixelGrabber(elementSet.getTextureImage(), 0, 0, -1, -1, true);
            try {
                // If grabbing fails, nothing is uploaded and the texture keeps whatever it held
                // before.
                if (grabber.grabPixels()) {
                    Object pixels = grabber.getPixels();
                    gl.glBindTexture(GL.GL_TEXTURE_2D, textures[0]);
                    if (pixels instanceof byte[]) {
                        gl.glTexImage2D(GL.GL_TEXTURE_2D, 
                                0, 
                                GL4.GL_R8, 
                                grabber.getWidth(),
                                grabber.getHeight(), 
                                0, 
                                GL4.GL_RED, 
                                GL.GL_UNSIGNED_BYTE, 
                                ByteBuffer.wrap((byte[]) pixels));
                        // A one-channel texture is stored in red only; these swizzles copy red
                        // into green, blue and alpha, so sampling gives a gray value with matching
                        // alpha.
                        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL4.GL_TEXTURE_SWIZZLE_B, GL4.GL_RED);
                        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL4.GL_TEXTURE_SWIZZLE_G, GL4.GL_RED);
                        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL4.GL_TEXTURE_SWIZZLE_A, GL4.GL_RED);
                    } else {
                        // Int pixels are packed 32-bit colors uploaded as BGRA bytes into an sRGB
                        // texture with alpha.
                        gl.glTexImage2D(GL.GL_TEXTURE_2D, 
                                0, 
                                GL4.GL_SRGB8_ALPHA8, 
                                grabber.getWidth(),
                                grabber.getHeight(), 
                                0, 
                                GL4.GL_BGRA, 
                                GL.GL_UNSIGNED_BYTE, 
                                IntBuffer.wrap((int[]) pixels));
                    }
                    // Mipmaps are built after each upload so that the trilinear minification
                    // filter has every level it samples.
                    gl.glGenerateMipmap(GL.GL_TEXTURE_2D);
                    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR_MIPMAP_LINEAR);
                    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else {
            // With no image, a 1x1 texture is uploaded so that the sampler in the face shader
            // always reads a defined texture.
            gl.glBindTexture(GL.GL_TEXTURE_2D, textures[0]);
            gl.glTexImage2D(GL.GL_TEXTURE_2D, 
                                0, 
                                GL4.GL_RGBA8, 
                                1,
                                1, 
                                0, 
                                GL4.GL_BGRA, 
                                GL.GL_UNSIGNED_BYTE, 
                                IntBuffer.wrap(new int[]{0xFFFFFF}));
            // One texel needs no filtering or mipmaps, so nearest sampling is enough.
            gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
            gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
        }

        // Set up the vertex arrays for elements and edges
        if (vao == null) {
            // Index 0 is for faces and index 1 for edges.
            vao = new int[2];
        } else {
            // Both VAOs are deleted and recreated each update, matching the fresh buffer names
            // that they will reference.
            gl.glDeleteVertexArrays(2, vao, 0);
        }
        gl.glGenVertexArrays(2, vao, 0);

        // Handle Edge geometry
        processEdges(gl);

        // Handle the element geometry
        processElements(gl);
    }

    /**
     * Expands every element into separate triangle corners, so each corner carries its own
     * position, normal, colors and texcoord. This lets a vertex shared by two faces take different
     * flat normals or element colors. For example, two triangles sharing an edge give 6 entries,
     * not 4.
     */
    private void processElements(GL4 gl) {
        List<Integer> indices = new LinkedList<Integer>();
        List<Integer> triangle2element = new LinkedList<Integer>();
        // Fills indices (three vertex ids per triangle) and triangle2element (one element id per
        // triangle), and sets num_indices, which the array sizes below depend on.
        handleElementToVertexIndices(gl, indices, triangle2element);
        // Initialize the positions and normals from the indexed positions
        float[] positions = new float[num_indices * elementSet.getDimOfVertices()];
        float[] normals = new float[num_indices * elementSet.getDimOfVertices()];
        float[] texcoords = new float[num_indices * elementSet.getDimOfTextures()];
        // One packed int per corner, later read as four normalized bytes.
        int[] colors = new int[num_indices];
        int[] backcolors = new int[num_indices];
        // Determine the colors first
        Color[] inducedVertexColors = null;
        Color[] elementColors = elementSet.getElementColors();
        PdVector[] vertexTextures = elementSet.getVertexTextures();
        // Picks the color source. Smooth colors from vertices use the vertex colors directly. Flat
        // colors from vertices use one color per element built from its vertices. Smooth colors
        // from element colors spread those colors onto vertices. Anything else falls back to
        // per-element colors or the global color in the loop.
        if (elementSet.isShowingElementColors()) {
            if (elementSet.isShowingElementColorFromVertices()) {
                if (elementSet.isShowingSmoothElementColors()) {
                    inducedVertexColors = elementSet.getVertexColors();
                } else {
                    elementColors = GeometryUtils.makeElementFromVertexColors(elementSet.getElements(), elementSet.getVertexColors());
                }
            } else if (elementSet.hasElementColors() && elementSet.isShowingSmoothElementColors()) {
                inducedVertexColors = GeometryUtils.makeVertexFromElementColors(elementSet.getNumVertices(), elementSet.getElements(), elementSet.getElementColors());
            }
        }
        // Element-level texture coordinates replace the per-vertex ones when element textures are
        // shown.
        if (elementSet.isShowingElementTexture() && elementSet.hasElementTextures()) {
            vertexTextures = GeometryUtils.makeVertexFromElementTextures(elementSet.getNumVertices(), elementSet.getElements(), elementSet.getElementTextures());
        }
        // Given element normals are used as they are. With flat lighting and none given, an empty
        // array is made, and calculateVertexNormal fills and caches it. With smooth lighting it
        // stays null, and only vertex normals are read.
        PdVector[] elementNormals = null;
        if (elementSet.hasElementNormals()) {
            elementNormals = elementSet.getElementNormals();
        } else if(!elementSet.isShowingSmoothLighting()) {
            elementNormals = new PdVector[elementSet.getNumElements()];
        }
        // Both iterators advance in lockstep: three index entries for each triangle2element entry.
        Iterator<Integer> indexIterator = indices.iterator();
        Iterator<Integer> mappedIterator = triangle2element.iterator();
        int currVertex = 0;
        while (mappedIterator.hasNext()) {
            Integer elementIdx = mappedIterator.next();
            for (int j = 0; j < 3; ++j) {
                Integer vertexIdx = indexIterator.next();
                // Determine the normals
                float[] vertexNormals = calculateVertexNormal(elementNormals, elementIdx, vertexIdx);
                // Determine the positions
                for (int i = 0; i < elementSet.getDimOfVertices(); ++i) {
                    // Corner slot currVertex gets a copy of the mesh vertex, so a vertex shared by
                    // n triangles is copied n times.
                    positions[currVertex * elementSet.getDimOfVertices() + i] = (float) elementSet.getVertex(vertexIdx).getEntry(i);
                    normals[currVertex * elementSet.getDimOfVertices() + i] = vertexNormals[i];
                }

                // Determine the colors
                if (elementSet.isShowingElementColors()) {
                    // Vertex-derived colors are looked up by vertex id; element colors are looked
                    // up by the owning element id.
                    if (inducedVertexColors != null) {
                        colors[currVertex] = inducedVertexColors[vertexIdx].getRGB();
                    } else if (elementSet.hasElementColors() || (elementSet.isShowingElementColorFromVertices() && elementSet.hasVertexColors())) {
                        colors[currVertex] = elementColors[elementIdx].getRGB();
                    } else {
                        colors[currVertex] = elementSet.getGlobalElementColor().getRGB();
                    }
                } else {
                    colors[currVertex] = elementSet.getGlobalElementColor().getRGB();
                }

                // The back color is the per-element back color, the global back color, or, when
                // neither is shown, the front color just chosen.
                if (elementSet.isShowingElementBackColors()) {
                    backcolors[currVertex] = elementSet.getElementBackColor(elementIdx).getRGB();
                } else if (elementSet.isShowingElementBackColor()) {
                    backcolors[currVertex] = elementSet.getGlobalElementBackColor().getRGB();
                } else {
                    backcolors[currVertex] = colors[currVertex];
                }

                // Lets handle the texture if any
                if (vertexTextures != null) {
                    // Only the first two texture components are used; texcoords stays zero-filled
                    // when there are no vertex textures.
                    texcoords[currVertex * elementSet.getDimOfTextures()] = (float) vertexTextures[vertexIdx].getEntry(0);
                    // v is flipped (0.25 becomes 0.75) because image rows start at the top, while
                    // GL texture row 0 is the bottom.
                    texcoords[currVertex * elementSet.getDimOfTextures() + 1] = 1.0f - (float) vertexTextures[vertexIdx].getEntry(1);
                }

                currVertex++;
            }
        }

        // Bind the buffers
        gl.glBindVertexArray(vao[0]);

        // Set up the positions
        // Bind and fill the position buffer
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, buffers[ELEMENT_VERTEX_POSITION_BUFFER]);
        // Attribute locations 0-4 set here are what the element shader programs read; the stride
        // of 0 means tightly packed data.
        gl.glBufferData(GL.GL_ARRAY_BUFFER, positions.length * Buffers.SIZEOF_FLOAT, FloatBuffer.wrap(positions), GL.GL_STATIC_DRAW);
        gl.glVertexAttribPointer(0, elementSet.getDimOfVertices(), GL.GL_FLOAT, false, 0, 0);
        gl.glEnableVertexAttribArray(0);
        
        // Set up the normals
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, buffers[ELEMENT_VERTEX_NORMAL_BUFFER]);
        gl.glBufferData(GL.GL_ARRAY_BUFFER, normals.length * Buffers.SIZEOF_FLOAT, FloatBuffer.wrap(normals), GL.GL_STATIC_DRAW);
        gl.glVertexAttribPointer(1, elementSet.getDimOfVertices(), GL.GL_FLOAT, false, 0, 0);
        gl.glEnableVertexAttribArray(1);
        
        // Set up the tex coords
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, buffers[ELEMENT_VERTEX_TEXCOORD_BUFFER]);
        gl.glBufferData(GL.GL_ARRAY_BUFFER, texcoords.length * Buffers.SIZEOF_FLOAT, FloatBuffer.wrap(texcoords), GL.GL_STATIC_DRAW);
        gl.glVertexAttribPointer(2, elementSet.getDimOfTextures(), GL.GL_FLOAT, false, 0, 0);
        gl.glEnableVertexAttribArray(2);

        // Set up the colors
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, buffers[ELEMENT_VERTEX_COLOR_BUFFER]);
        gl.glBufferData(GL.GL_ARRAY_BUFFER, colors.length * Buffers.SIZEOF_INT, IntBuffer.wrap(colors), GL.GL_STATIC_DRAW);
        // Each color is one int read as normalized unsigned bytes with a 4-byte stride, so the
        // component count comes from getDimOfColors.
        gl.glVertexAttribPointer(3, elementSet.getDimOfColors(), GL.GL_UNSIGNED_BYTE, true, 4, 0);
        gl.glEnableVertexAttribArray(3);

        // Set up the back colors
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, buffers[ELEMENT_VERTEX_BACK_COLOR_BUFFER]);
        gl.glBufferData(GL.GL_ARRAY_BUFFER, backcolors.length * Buffers.SIZEOF_INT, IntBuffer.wrap(backcolors), GL.GL_STATIC_DRAW);
        gl.glVertexAttribPointer(4, elementSet.getDimOfColors(), GL.GL_UNSIGNED_BYTE, true, 4, 0);
        gl.glEnableVertexAttribArray(4);

        // The VAO is unbound so that later buffer binds cannot change its state.
        gl.glBindVertexArray(0);
    }

    /**
     * Returns a 3-float normal for one triangle corner. Smooth lighting reads the vertex normal,
     * or zeros if there are none. Flat lighting uses the element's normal, computing and caching
     * it in elementNormals the first time that element is seen.
     */
    private float[] calculateVertexNormal(PdVector[] elementNormals, Integer elementIdx, Integer vertexIdx) {
        float[] result = new float[3];
        // At most three components are filled, whatever the vertex dimension; missing ones stay 0.
        for (int i = 0; i < elementSet.getDimOfVertices() && i < 3; ++i) {
            if (elementSet.isShowingSmoothLighting()) {
                // We need to find the averaged normal at the correct vertex
                if (elementSet.hasVertexNormals()) {
                    result[i] = (float) elementSet.getVertexNormal(vertexIdx).getEntry(i);
                }
            } else {
                // The cache means a polygon split into several triangles computes its face normal
                // once.
                if (elementNormals[elementIdx] == null) {
                    PiVector element = elementSet.getElement(elementIdx);
                    // Calculate the face normal
                    PdVector v1 = elementSet.getVertex(element.getEntry(0)); // Don't need a new copy (yet)
                    // sub changes its receiver in place, so v2 and v3 are copied to leave the mesh
                    // vertices untouched; v1 is only read.
                    PdVector v2 = (PdVector) (elementSet.getVertex(element.getEntry(1))).clone(); // Might not want to clone
                    PdVector v3 = (PdVector) (elementSet.getVertex(element.getEntry(2))).clone();
                    v2.sub(v1);
                    v3.sub(v1);
                    elementNormals[elementIdx] = new PdVector(elementSet.getDimOfVertices());
                    // The normal is (v2-v1)×(v3-v1), from the element's first three vertices, then
                    // unit length. For example, v1=(0,0,0), v2=(1,0,0), v3=(0,1,0) give (0,0,1).
                    elementNormals[elementIdx].cross(v2, v3);
                    elementNormals[elementIdx].normalize();
                }
                result[i] = (float) elementNormals[elementIdx].getEntry(i);
            }
        }
        return result;
    }

    /**
     * Splits every element into triangles and records, for each triangle, its three mesh vertex
     * ids and its element id. It also uploads the ids to the element array buffer and sets
     * num_indices.
     */
    private int handleElementToVertexIndices(GL4 gl, List<Integer> indices, List<Integer> triangle2element) {
        for (int elemIdx = 0; elemIdx < elementSet.getNumElements(); ++elemIdx) {
            PiVector elem = elementSet.getElement(elemIdx);

            // Triangles pass through unchanged.
            if (elem.getSize() == 3) {
                for (int vertexIdx : elem.m_data) {
                    indices.add(vertexIdx);
                }
                triangle2element.add(elemIdx);
            } else {
                // Other polygons are triangulated from their vertex positions; each result
                // triangle holds positions 0..size-1 within the element.
                PiVector[] triangles = PgUtil.triangulate(elementSet.getElementVertices(elemIdx), elem.getSize());
                if (triangles != null) {
                    for (PiVector triangle : triangles) {
                        for (int idx : triangle.m_data) {
                            // Local positions map to mesh vertex ids: for element [4,7,9,2],
                            // triangle (0,2,3) becomes 4,9,2.
                            int vertexIdx = elem.getEntry(idx);
                            indices.add(vertexIdx);
                        }
                        triangle2element.add(elemIdx);
                    }
                } else {
                    // An element that cannot be triangulated adds nothing to either list, so the
                    // lists stay in step and the element is simply not drawn.
                    PsDebug.error("could not triangulate", this);
                }
            }
        }
        // Always a multiple of 3, because entries are only added three at a time.
        num_indices = indices.size();
        int num_triangles = num_indices / 3;

        Integer[] indicesArray = indices.toArray(new Integer[indices.size()]);

        // Buffer the indices
        gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, buffers[ELEMENT_ARRAY_BUFFER]);
        // The ints are copied out of the boxed list into a primitive array for upload.
        gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER, num_indices * Buffers.SIZEOF_INT, IntBuffer.wrap(BufferUtils.toPrimitive(indicesArray, 0)), GL.GL_STATIC_DRAW);

        return num_triangles;
    }

    /**
     * Builds one GL_LINES segment for each edge star: two vertices, each with its own position and
     * color. It then fills the edge VAO and sets num_edge_indices.
     */
    private void processEdges(GL4 gl) {
        // First initialize the edge data
        elementSet.setEnabledEdges(true);
        if (elementSet.getEdgeStars() == null) {
            elementSet.makeEdgeStars();
        }
        // Two endpoints per edge, each with getDimOfVertices floats and one packed color.
        float[] edgePositions = new float[elementSet.getNumEdgeStars() * 2 * elementSet.getDimOfVertices()];
        int[] edgeColors = new int[elementSet.getNumEdgeStars() * 2];
        int currVertex = 0;

        for (int i = 0; i < elementSet.getNumEdgeStars(); ++i) {
            int[] edgeColor = new int[2];
            // First calculate the edge color
            if (elementSet.isShowingEdgeColors()) {
                if (elementSet.isShowingEdgeColorFromElements()) {
                    // Handle Average coloring from the adjacent elements
                    int r, g, b;
                    r = g = b = 0;
                    // Averages the colors of the elements around the edge, with integer division:
                    // (200,0,0) and (100,50,0) give (150,25,0).
                    int n = elementSet.getEdgeStar(i).getValence();
                    for (int j = 0; j < n; ++j) {
                        int elIdx = elementSet.getEdgeStar(i).getElementInd(j);

                        r += elementSet.getElementColor(elIdx).getRed();
                        g += elementSet.getElementColor(elIdx).getGreen();
                        b += elementSet.getElementColor(elIdx).getBlue();
                    }
                    r /= n;
                    g /= n;
                    b /= n;

                    // The averaged channels are packed as blue in the low byte, green next and red
                    // above.
                    edgeColor[0] = (b & 0xFF) | ((g & 0xFF) << 8) | ((r & 0xFF) << 16);
                    edgeColor[1] = edgeColor[0];
                } else if (elementSet.isShowingEdgeColorFromVertices()) {
                    int edgeStartIdx = elementSet.getEdgeStar(i).getVertexInd(0);
                    int edgeEndIdx = elementSet.getEdgeStar(i).getVertexInd(1);

                    Color startColor = elementSet.getVertexColor(edgeStartIdx);
                    Color endColor = elementSet.getVertexColor(edgeEndIdx);

                    // Smooth edges keep each endpoint's own color, so the line blends between
                    // them; otherwise both ends get the channel average.
                    if (elementSet.isShowingSmoothEdgeColors()) {
                        edgeColor[0] = startColor.getRGB();
                        edgeColor[1] = endColor.getRGB();
                    } else {
                        // Per-channel integer average, for example red 255 and 100 give 177.
                        edgeColor[0] = new Color((startColor.getRed() + endColor.getRed()) / 2,
                                (startColor.getGreen() + endColor.getGreen()) / 2,
                                (startColor.getBlue() + endColor.getBlue()) / 2).getRGB();
                        edgeColor[1] = edgeColor[0];
                    }
                } else if (elementSet.hasEdgeColors()) {
                    // Per-edge colors are indexed by edge star number i.
                    edgeColor[0] = elementSet.getEdgeColors()[i].getRGB();
                    edgeColor[1] = edgeColor[0];
                } else {
                    edgeColor[0] = elementSet.getGlobalEdgeColor().getRGB();
                    edgeColor[1] = edgeColor[0];
                }
            } else {
                edgeColor[0] = elementSet.getGlobalEdgeColor().getRGB();
                edgeColor[1] = edgeColor[0];
            }
            // Copy over the positions into the position array
            for (int k = 0; k < 2; ++k) {
                // Endpoint k takes color k, so smooth coloring lines up with the right vertex.
                int vertexInd = elementSet.getEdgeStar(i).getVertexInd(k);
                for (int j = 0; j < elementSet.getDimOfVertices(); ++j) {
                    edgePositions[currVertex * elementSet.getDimOfVertices() + j] = (float) elementSet.getVertex(vertexInd).getEntry(j);
                }
                edgeColors[currVertex] = edgeColor[k];
                currVertex++;
            }
        }
        // Equals twice the number of edge stars; render passes it to glDrawArrays.
        num_edge_indices = currVertex;
        // Buffer the positions
        gl.glBindVertexArray(vao[1]);
        // Bind and fill the edge position buffer
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, buffers[EDGE_POSITION_BUFFER]);
        gl.glBufferData(GL.GL_ARRAY_BUFFER, edgePositions.length * Buffers.SIZEOF_FLOAT, FloatBuffer.wrap(edgePositions), GL.GL_STATIC_DRAW);
        gl.glVertexAttribPointer(0, elementSet.getDimOfVertices(), GL.GL_FLOAT, false, 0, 0);
        gl.glEnableVertexAttribArray(0);

        // Buffer the colors
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, buffers[EDGE_COLOR_BUFFER]);
        gl.glBufferData(GL.GL_ARRAY_BUFFER, edgeColors.length * Buffers.SIZEOF_INT, IntBuffer.wrap(edgeColors), GL.GL_STATIC_DRAW);
        // Colors use location 1 and the same 4-byte packed layout as the face colors.
        gl.glVertexAttribPointer(1, elementSet.getDimOfColors(), GL.GL_UNSIGNED_BYTE, true, 4, 0);
        gl.glEnableVertexAttribArray(1);
        gl.glBindVertexArray(0);
    }

    /**
     * Built once and shared. The shared light shader source is linked alongside the element vertex
     * and fragment shaders.
     */
    private int getElementShaderSmoothLighting(GL4 gl) {
        if (elementSetShaderProgramSmooth == 0) {
            elementSetShaderProgramSmooth = ShaderUtils.createShaderProgram(gl, "ElementSet smooth shader program",
                    new ShaderDescription("Element set smooth vertex shader", GL4.GL_VERTEX_SHADER, getClass().getResourceAsStream("shaders/elementSet/vertex.glsl")),
                    new ShaderDescription("Element set smooth light shader", GL4.GL_FRAGMENT_SHADER, PvGLLight.getLightShaderResource()),
                    new ShaderDescription("Element set smooth fragment shader", GL4.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("shaders/elementSet/fragment.glsl")));
        }
        return elementSetShaderProgramSmooth;
    }

    /**
     * Flat-lighting variant, built once from its own vertex and fragment sources plus the shared
     * light source.
     */
    private int getElementShaderFlatLighting(GL4 gl) {
        if (elementSetShaderProgramFlat == 0) {
            elementSetShaderProgramFlat = ShaderUtils.createShaderProgram(gl, "ElementSet flat shader program",
                    new ShaderDescription("Element set flat vertex shader", GL4.GL_VERTEX_SHADER, getClass().getResourceAsStream("shaders/elementSet/flat_vertex.glsl")),
                    new ShaderDescription("Element set flat light shader", GL4.GL_VERTEX_SHADER, PvGLLight.getLightShaderResource()),
                    new ShaderDescription("Element set flat fragment shader", GL4.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("shaders/elementSet/flat_fragment.glsl")));
        }
        return elementSetShaderProgramFlat;
    }
    
    /**
     * Edges use a separate program without the light source, since lines are drawn with their
     * plain colors.
     */
    private int getEdgeShader(GL4 gl) {
        if(elementSetEdgeShaderProgram == 0) {
            elementSetEdgeShaderProgram = ShaderUtils.createShaderProgram(gl, "ElementSet edge shader program",
                    new ShaderDescription("Element set edge vertex shader", GL4.GL_VERTEX_SHADER, getClass().getResourceAsStream("shaders/elementSet/edge_vertex.glsl")),
                    new ShaderDescription("Element set edge fragment shader", GL4.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("shaders/elementSet/edge_fragment.glsl")));
        }
        return elementSetEdgeShaderProgram;
    }
}
