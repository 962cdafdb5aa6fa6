package solmeZa.viewer.geom;

import solmeZa.viewer.util.BufferUtils;
import solmeZa.viewer.util.ShaderDescription;
import solmeZa.viewer.util.ShaderUtils;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.media.opengl.GL4;

import com.jogamp.common.nio.Buffers;

import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;

/**
 * Parent class of all the GL viewer versions of the geometries. Any
 * viewer specific accessors for geometry information used only for displaying
 * should go in this class.
 */
public abstract class PvGLGeometry {
    
    /**
     * Shared by all geometries; 0 means not yet built.
     */
    private static int defaultShaderProgram = 0;

    /**
     * Indicates that the display geometry/shader program/etc. needs to be
     * updated from the scene graph
     */
    private AtomicBoolean shouldUpdate = new AtomicBoolean(true);

    
    /**
     * Holds only the geometry uniform buffer, which is recreated on each update.
     */
    private int[] buffers;
    
    private static final int GEOMETRY_UNIFORM_BUFFER = 0;
    
    private static final int NUM_BUFFERS = 1;
    
    /**
     * Binds the geometry uniform buffer to uniform binding point 1.
     * @param gl Gl context used to bind the buffer
     */
    public void bindGeometryUniformBuffer(GL4 gl) {
        // Binding point 1 must match the uniform block binding in the shaders.
        gl.glBindBufferBase(GL4.GL_UNIFORM_BUFFER, 1, buffers[GEOMETRY_UNIFORM_BUFFER]);
    }
    
    /**
     * Utility method that sets up the OpenGL transparency settings for a given
     * transparency value
     * @param gl Gl context to use to set up the transparency
     * @param transparency Transparency value (0.0 for opaque, 1.0 for completely transparent)
     */
    public static void setupTransparency(GL4 gl, float transparency) {
        if (transparency > 0.0f) {
            // Result is src*(1-t) + dst*t; for example, t = 0.25 keeps 75% of the new fragment and
            // 25% of what is already in the framebuffer.
            gl.glBlendFunc(GL4.GL_ONE_MINUS_CONSTANT_COLOR, GL4.GL_CONSTANT_COLOR);
            gl.glBlendColor(transparency, transparency, transparency, transparency);
            gl.glBlendEquation(GL4.GL_FUNC_ADD);
            gl.glEnable(GL4.GL_BLEND);
            // Not sure if this is advisable or not
            gl.glDisable(GL4.GL_DEPTH_TEST);
        } else {
            // Opaque drawing re-enables the depth test that the transparent path turned off.
            gl.glEnable(GL4.GL_DEPTH_TEST);
            gl.glDisable(GL4.GL_BLEND);
        }
    }

    /**
     * The child class should implement this method to render its geometry
     * @param gl Gl context to use for rendering
     */
    public abstract void render(GL4 gl);

    /**
     * Performs all the updates to the geometry, including setting up the shaders,
     * buffers, VAO, etc.
     * @param gl Gl context used for the update
     */
    public void update(GL4 gl) {
        
        if (buffers == null) {
            buffers = new int[NUM_BUFFERS];
        } else {
            gl.glDeleteBuffers(NUM_BUFFERS, buffers, 0);
        }
        gl.glGenBuffers(NUM_BUFFERS, buffers, 0);
        
        // Initialize the model matrix.
        gl.glBindBuffer(GL4.GL_UNIFORM_BUFFER, buffers[GEOMETRY_UNIFORM_BUFFER]);
        // 112 bytes are allocated, but only the first 64 (the 16-float model matrix) are written
        // here.
        int GEOMETRY_BUFFER_SIZE = 112;
        gl.glBufferData(GL4.GL_UNIFORM_BUFFER, GEOMETRY_BUFFER_SIZE, null, GL4.GL_STATIC_DRAW);
        gl.glBufferSubData(GL4.GL_UNIFORM_BUFFER, 0, Buffers.SIZEOF_FLOAT * 16, FloatBuffer.wrap(BufferUtils.linearizePdMatrix(getPgGeometry().getModelMatrix())));
    }

    /**
     * Wrapper method that handles checking if the update method should be called,
     * and then rendering the geometry.
     * @param gl Gl context to use for the display/update
     */
    public void display(GL4 gl) {
        // The flag is cleared before updating, so a request made during update triggers another
        // update on the next display.
        if (shouldUpdate.getAndSet(false)) {
            update(gl);
        }
        render(gl);
    }
    
    /**
     * @return Should return the appropriate jv geometry
     */
    public abstract PgGeometryIf getPgGeometry();

    /**
     * Sets whether or not the display geometry/shader program/etc. needs to be
     * updated from the scene graph
     * @param shouldUpdate
     */
    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate.set(shouldUpdate);
    }
    public int getDefaultShader(GL4 gl) {
        if(defaultShaderProgram == 0) {
            defaultShaderProgram = ShaderUtils.createShaderProgram(gl, "Default shader program",
                    new ShaderDescription("Default vertex shader", GL4.GL_VERTEX_SHADER, getClass().getResourceAsStream("shaders/vertex.glsl")),
                    new ShaderDescription("Default fragment shader", GL4.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("shaders/fragment.glsl")));
        }
        return defaultShaderProgram;
    }
    /**
     * The base class reports no bounds.
     */
    public PdVector[] getBounds() {
        return null;
    }
}
