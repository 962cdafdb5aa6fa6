/*
 * Uploads a point set's vertex positions, optional normals and texture coordinates, and per-vertex
 * colors into GPU buffers held by one vertex array object, then draws them as GL points with a
 * shader program shared by every instance. update must run before render, because render binds the
 * vertex array that update creates. Calling update again deletes and rebuilds all buffers from the
 * current point set. render finds the first vertex tagged 11 or 12 and draws either every point
 * or, when vertices are hidden, only that tagged one. Point size and edge widths reach the shader
 * through fixed uniform locations.
 */
package solmeZa.viewer.geom;

import solmeZa.viewer.util.ShaderDescription;
import solmeZa.viewer.util.ShaderUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL4;

import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;

public class PvGLPointSetGeometry extends PvGLGeometry {

	private PgPointSet pointSet;

	/**
	 * Static, so one program serves all instances; 0 means it has not been compiled yet, and
	 * getShader builds it on first use with the current GL context.
	 */
	private static int pointSetShaderProgram = 0;

	/**
	 * Buffer names indexed by the *_BUFFER constants below; null until the first update.
	 */
	private int[] buffers;

	/**
	 * One vertex array name recording the attribute setup made in update; null until the first
	 * update.
	 */
	private int[] vao;

	private static final int VERTEX_BUFFER = 0;

	private static final int NORMAL_BUFFER = 1;

	private static final int TEXCOORD_BUFFER = 2;

	private static final int COLOR_BUFFER = 3;

	private static final int NUM_BUFFERS = 4;

	/**
	 * These are uniform locations passed straight to glUniform*, so the shaders must declare the
	 * uniforms at exactly these locations.
	 */
	private static final int EDGE_SIZE_UNIFORM = 0;
	private static final int POINT_SIZE_UNIFORM = 1;
	private static final int TAGGED_ID_UNIFORM = 2;
	private static final int TAGGED_EDGE_SIZE_UNIFORM = 3;

	/**
	 * Creates a shader-visualizer for point sets.
	 *
	 * @param pointSet Point set.
	 */
	public PvGLPointSetGeometry(final PgPointSet pointSet) {
		this.pointSet = pointSet;
	}

	/**
	 * @return the pointSet
	 */
	public PgPointSet getPointSet() {
		return this.pointSet;
	}

	/**
	 * @param pointSet the pointSet to set
	 */
	public void setPointSet(final PgPointSet pointSet) {
		this.pointSet = pointSet;
	}

	/**
	 * Only valid after update has allocated the buffers, otherwise buffers is null.
	 */
	protected int getVertexColorBuffer() {
		return this.buffers[COLOR_BUFFER];
	}
	
	@Override
	public void render(final GL4 gl) {
		// --------------------------------------------------------------------
		// Setup transparency.
		// --------------------------------------------------------------------
		setupTransparency(gl, this.pointSet.isShowingTransparency() ? (float)this.pointSet.getTransparency() : 0.0f);

		// --------------------------------------------------------------------
		// Bind and setup shader
		// --------------------------------------------------------------------
		// Bind shader program
		gl.glUseProgram(this.getShader(gl));
		// Bind the global geometry uniform block
		this.bindGeometryUniformBuffer(gl);

		// --------------------------------------------------------------------
		// Render the vertices (default mode).
		// --------------------------------------------------------------------
		float pointSize = (float)this.pointSet.getGlobalVertexSize();
		
		// find tagged vertex if any (tags 12 and 11)
		int taggedVertex = -1;
		// Only the first matching vertex is used; if none carries tag 12 or 11, -1 is sent to the
		// shader.
		for (int i = 0; i < this.pointSet.getNumVertices(); i++) {
			if (this.pointSet.hasTagVertex(i, 12)
					|| this.pointSet.hasTagVertex(i, 11)
					) {
				taggedVertex = i;
				break;
			}
		}
		gl.glUniform1i(TAGGED_ID_UNIFORM, taggedVertex);

		if (this.pointSet.isShowingVertices() && pointSize > 0) {

			// Depth writes are off while the points draw, so they do not update the depth buffer;
			// depth writes are turned back on right after the draw.
			gl.glDepthMask(false);
			gl.glBindVertexArray(this.vao[0]);

			// Sizes above 1 are widened: size 3 gives 5, size 6 gives 11; sizes of 1 or less stay
			// unchanged.
			if (pointSize > 1)
				pointSize = 2*pointSize - 1;

			gl.glUniform1f(POINT_SIZE_UNIFORM, pointSize);

			// For size 5 (input 3) the edge is 0.5 - 1/5 = 0.3 and the tagged edge is 0.5 - 0.1 =
			// 0.4. Below 5 the edge stays at 0.5.
			if (pointSize >= 5) {
				gl.glUniform1f(EDGE_SIZE_UNIFORM, 0.5f - 1.0f/pointSize);
				gl.glUniform1f(TAGGED_EDGE_SIZE_UNIFORM, 0.5f - 0.5f/pointSize);
			} else
				gl.glUniform1f(EDGE_SIZE_UNIFORM, 0.5f);

			// Below 10 the tagged edge is forced to 0.45, overriding the value set above, so 5
			// ends at 0.45 while 11 keeps 0.5 - 0.5/11 ≈ 0.455.
			if (pointSize < 10) {
				gl.glUniform1f(TAGGED_EDGE_SIZE_UNIFORM, 0.45f);
			}

			gl.glDrawArrays(GL4.GL_POINTS, 0, this.pointSet.getNumVertices());
			gl.glBindVertexArray(0);
			gl.glDepthMask(true);

		} else if ( taggedVertex >= 0) {
			
			// With vertices hidden or of size 0, only the tagged vertex is drawn, at a fixed size
			// of 10.
			gl.glDepthMask(false);
			gl.glBindVertexArray(this.vao[0]);
			
			gl.glUniform1f(POINT_SIZE_UNIFORM, 10.f);
			gl.glUniform1f(EDGE_SIZE_UNIFORM, 0.4f); 
			gl.glUniform1f(TAGGED_EDGE_SIZE_UNIFORM, 0.45f);
			
			gl.glDrawArrays(GL4.GL_POINTS, taggedVertex, 1);
			
			gl.glBindVertexArray(0);

			gl.glDepthMask(true);
		}
	}

	@Override
	public void update(final GL4 gl) {
		super.update(gl);

		// --------------------------------------------------------------------
		// Create point set VAO
		// --------------------------------------------------------------------
		if (this.vao == null)
			this.vao = new int[1];
		else
			gl.glDeleteVertexArrays(1, this.vao, 0);
		// Generated while the VAO is bound, so the attribute pointers set below are recorded in
		// it.
		gl.glGenVertexArrays(1, this.vao, 0);
		gl.glBindVertexArray(this.vao[0]);

		// --------------------------------------------------------------------
		// Create buffers for vertices, normals, texture coordinates and colors
		// --------------------------------------------------------------------
		if (this.buffers == null)
			this.buffers = new int[NUM_BUFFERS];
		else
			gl.glDeleteBuffers(NUM_BUFFERS, this.buffers, 0);
		gl.glGenBuffers(NUM_BUFFERS, this.buffers, 0);

		if(this.pointSet.getDimOfVertices() != 3)
			PsDebug.warning("Dim of vertices != 3");

		gl.glBindBuffer(GL4.GL_ARRAY_BUFFER, this.buffers[VERTEX_BUFFER]);
		{
			// Flattens the vertices into one float array, each vertex taking getDimOfVertices
			// entries; attribute 0 reads them with that many components per vertex.
			float[] vertices = new float[this.pointSet.getVertices().length * this.pointSet.getDimOfVertices()];
			for (int i = 0; i < this.pointSet.getVertices().length; ++i) {
				for (int d = 0; d < this.pointSet.getDimOfVertices(); ++d) {
					vertices[i*this.pointSet.getDimOfVertices()+d] = (float)this.pointSet.getVertices()[i].m_data[d];
				}
			}
			gl.glBufferData(GL4.GL_ARRAY_BUFFER, vertices.length * Float.BYTES, FloatBuffer.wrap(vertices), GL4.GL_STATIC_DRAW);
			gl.glVertexAttribPointer(0, this.pointSet.getDimOfVertices(), GL4.GL_FLOAT, false, 0, 0);
			gl.glEnableVertexAttribArray(0);
		}

		// Attributes 1 and 2 are only enabled when the point set carries normals or texture
		// coordinates; otherwise the shader sees them disabled.
		if(this.pointSet.hasVertexNormals())
		{
			gl.glBindBuffer(GL4.GL_ARRAY_BUFFER, this.buffers[NORMAL_BUFFER]);
			{
				float[] vertexNormals = new float[this.pointSet.getVertexNormals().length * this.pointSet.getDimOfVertices()];
				for (int i = 0; i < this.pointSet.getVertexNormals().length; ++i) {
					for (int d = 0; d < this.pointSet.getDimOfVertices(); ++d)
					{
						vertexNormals[i*this.pointSet.getDimOfVertices()+d] = (float)this.pointSet.getVertexNormals()[i].m_data[d];
					}
				}
				gl.glBufferData(GL4.GL_ARRAY_BUFFER, vertexNormals.length * Float.BYTES,
						FloatBuffer.wrap(vertexNormals), GL4.GL_STATIC_DRAW);
				gl.glVertexAttribPointer(1, this.pointSet.getDimOfVertices(),
					GL4.GL_FLOAT, false, 0, 0);
				gl.glEnableVertexAttribArray(1);
			}
		}

		if(this.pointSet.hasVertexTextures()) {
			gl.glBindBuffer(GL4.GL_ARRAY_BUFFER, this.buffers[TEXCOORD_BUFFER]);
			{
				float[] vertexTextureCoords = new float[this.pointSet.getVertexTextures().length *
													   this.pointSet.getDimOfTextures()];
				for (int i = 0; i < this.pointSet.getVertexTextures().length; ++i) {
					for (int d = 0; d < this.pointSet.getDimOfTextures(); ++d)
					{
						vertexTextureCoords[i*this.pointSet.getDimOfTextures()+d] = (float)this.pointSet.getVertexTextures()[i].m_data[d];
					}
				}
				gl.glBufferData(GL4.GL_ARRAY_BUFFER, vertexTextureCoords.length * Float.BYTES,
									FloatBuffer.wrap(vertexTextureCoords), GL4.GL_STATIC_DRAW);
				gl.glVertexAttribPointer(2, this.pointSet.getDimOfTextures(),
						GL4.GL_FLOAT, false, 0, 0);
				gl.glEnableVertexAttribArray(2);
			}
		}

		gl.glBindBuffer(GL4.GL_ARRAY_BUFFER, this.buffers[COLOR_BUFFER]);
		{
			// One packed int per vertex: the per-vertex color when vertex colors exist and are
			// shown, else the global vertex color for every vertex.
			int[] vertexColors = new int[this.pointSet.getNumVertices()];
			for(int i = 0; i < this.pointSet.getNumVertices(); ++i) {
				
				if (this.pointSet.hasVertexColors() && this.pointSet.isShowingVertexColors())
					vertexColors[i] = this.pointSet.getVertexColors()[i].getRGB();
				else
					vertexColors[i] = this.pointSet.getGlobalVertexColor().getRGB();
			}

			gl.glBufferData(GL4.GL_ARRAY_BUFFER, vertexColors.length * Integer.BYTES,
				IntBuffer.wrap(vertexColors), GL4.GL_STATIC_DRAW);
			// Each packed int is read as getDimOfColors unsigned bytes, normalized to 0..1, with a
			// stride of 4 bytes per vertex.
			gl.glVertexAttribPointer(3, this.pointSet.getDimOfColors(),
					GL4.GL_UNSIGNED_BYTE, true, 4, 0);
			gl.glEnableVertexAttribArray(3);
		}

		// Unbinding keeps later buffer or attribute calls from changing this VAO.
		gl.glBindVertexArray(0);
	}

	@Override
	public PgGeometryIf getPgGeometry() {
		return this.pointSet;
	}

	// The bounds of the point set are only returned unchanged when no
	// ambient matrix is set and the vertices are 1D or 3D; other cases
	// are not implemented.
	@Override
	public PdVector[] getBounds() {
		PdVector[] bndBox = null;

		// With no point set, bndBox stays null, so the error below is logged and null is returned.
		if ( this.pointSet != null ) {
			bndBox = this.pointSet.getBounds();
		}

		if ( bndBox != null ) {
			boolean bHasAmbientMat = this.pointSet.hasAmbientMatrix();
			boolean bNeedProjection = bHasAmbientMat ||
				(this.pointSet.getDimOfVertices() != 3 && this.pointSet.getDimOfVertices() != 1);

			if (!bNeedProjection) {
				return bndBox;
			}
		}

		PsDebug.error("missing implementation of bndbox when model "
			+ "or ambient transformation is active.");
		return bndBox;
	}

	private int getShader(final GL4 gl) {
		if(pointSetShaderProgram == 0) {
			pointSetShaderProgram = ShaderUtils.createShaderProgram(gl, "Point set shader program",
				new ShaderDescription("Point set vertex shader", GL4.GL_VERTEX_SHADER,
					this.getClass().getResourceAsStream("shaders/pointSet/vertex.glsl")),
				new ShaderDescription("Point set fragment shader", GL4.GL_FRAGMENT_SHADER,
					this.getClass().getResourceAsStream("shaders/pointSet/fragment.glsl")));
		}

		return pointSetShaderProgram;
	}

	/**
	 * Only valid after update; before it, vao is null.
	 */
	protected int getPointSetVertexArrayObject() {
		return this.vao[0];
	}
}
