/*
 * Builds OpenGL shader programs from ShaderDescription entries: loadShader reads, prefixes,
 * compiles and checks each shader, createShaderProgram attaches them and calls linkShaderProgram,
 * and any compile or link failure surfaces as a RuntimeException carrying the driver's info log.
 * GL objects created before a failure are deleted before the exception propagates.
 */
package solmeZa.viewer.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL4;

/**
 * OpenGL Shader or shader program loading helper methods
 *
 */
public class ShaderUtils {

    /**
     * Create shader program, using shader descriptions as sources for shaders
     * @param gl
     * @param name Name of program (used in compilation error messages)
     * @param descriptions Resources of shaders that constitute program
     * @return
     */
    public static int createShaderProgram(final GL4 gl,
                                          final String name,
                                          final ShaderDescription... descriptions) {
        final int program = gl.glCreateProgram();
        // Slots for shaders not yet loaded stay 0 and are passed to glDeleteShader on failure,
        // which ignores 0.
        final int[] shaders = new int[descriptions.length];
        try {
            for (int i = 0; i < descriptions.length; i++) {
                final ShaderDescription description = descriptions[i];
                shaders[i] = loadShader(gl,
                        description.getType(),
                        description.getSource(),
                        description.getName(),
                        description.getDefinitions());
                gl.glAttachShader(program, shaders[i]);
            }

            linkShaderProgram(gl, program, name);
        } catch (RuntimeException e) {
            for (final int shader : shaders) {
                gl.glDeleteShader(shader);
            }
            gl.glDeleteProgram(program);
            throw e;
        }

        //delete shaders after successful linking
        for (int i = 0; i < descriptions.length; i++) {
            // Once linked, the program keeps its compiled code, so the shader objects can be
            // detached and deleted.
            gl.glDetachShader(program, shaders[i]);
            gl.glDeleteShader(shaders[i]);
        }
        return program;
    }


    /**
     * Load shader from input stream
     * @param gl
     * @param type
     * @param shaderInputStream Input shader stream
     * @return
     */
    public static int loadShader(final GL4 gl,
                                 final int type,
                                 final InputStream shaderInputStream,
                                 final String shaderName,
                                 final String... definitions) {
        // The shader object is created before the source is read, so a read failure throws without
        // deleting it.
        final int shader = gl.glCreateShader(type);

        InputStreamReader inputStreamReader = new InputStreamReader(shaderInputStream);
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        //read source code of shader
        String line;
        String versionLine = "";
        try {
            // Every line is collected except those starting with #version, which are held back so
            // they can be placed ahead of the definitions.
            while ((line = bufferedReader.readLine()) != null) {
                //version directive should go first
                if (line.trim().startsWith("#version")) {
                    // If several version lines appear, only the last is kept; with none, the first
                    // source entry becomes an empty line.
                    versionLine = line;
                    continue;
                }
                sb.append(line).append('\n');
            }

            bufferedReader.close();
            inputStreamReader.close();
            shaderInputStream.close();
        } catch (IOException e1) {
            // Streams are closed again in finally so they are released on either path; errors
            // while closing are only printed.
            throw new RuntimeException("Cannot load shader " + shaderName, e1);
        }
        finally {
            try {
                bufferedReader.close();
                inputStreamReader.close();
                shaderInputStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Layout is version line, then each definition, then the body; e.g. two definitions give
        // four entries: "#version 400\n", "#define A\n", "#define B\n", then the rest of the file.
        String[] shaderSource = new String[definitions.length + 2];
        shaderSource[0] = versionLine; //place version directive first
        System.arraycopy(definitions, 0, shaderSource, 1, definitions.length);

        //Add new line string at end of each line
        for (int i = 0; i < definitions.length + 1; i++) {
            // Each definition gets its own trailing newline so it forms a separate preprocessor
            // line.
            final String s = shaderSource[i];
            shaderSource[i] = new StringBuilder(String.valueOf(s)).append('\n').toString();
        }
        shaderSource[shaderSource.length-1] = sb.toString();

        //load, compile and check shader
        gl.glShaderSource(shader, shaderSource.length, shaderSource, null);
        // The length argument is null, so each string is taken whole.
        gl.glCompileShader(shader);

        int[] status = new int[1];
        gl.glGetShaderiv(shader, GL4.GL_COMPILE_STATUS, status, 0);

        if (status[0] == GL4.GL_FALSE) {
            int[] length = new int[1];
            gl.glGetShaderiv(shader, GL4.GL_INFO_LOG_LENGTH, IntBuffer.wrap(length));

            // The log is fetched through a direct buffer sized to the reported length and then
            // copied into a byte array to build the message.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(length[0]);
            gl.glGetShaderInfoLog(shader, length[0], null, byteBuffer);

            byte[] buffer = new byte[length[0]];
            byteBuffer.get(buffer);

            String log = new String(buffer);
            // The failed shader is deleted here, since the caller only receives the exception.
            gl.glDeleteShader(shader);
            throw new RuntimeException("Cannot compile shader " + shaderName + ": " + log);
        }
        return shader;
    }

    /**
     * Links program using OpenGL.
     * Should be called after shader creation and attaching.
     * @param gl
     * @param program
     * @param programName
     */
    public static void linkShaderProgram(final GL4 gl, final int program, final String programName) {
        // The program is not deleted on failure here; createShaderProgram's catch block does that.
        gl.glLinkProgram(program);
        final int[] status = new int[1];
        gl.glGetProgramiv(program, GL4.GL_LINK_STATUS, status, 0);

        if (status[0] == GL4.GL_FALSE) {
            int[] length = new int[1];
            gl.glGetProgramiv(program, GL4.GL_INFO_LOG_LENGTH, IntBuffer.wrap(length));

            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(length[0]);
            gl.glGetProgramInfoLog(program, length[0], null, byteBuffer);

            byte[] buffer = new byte[length[0]];
            byteBuffer.get(buffer);
            String log = new String(buffer);
            throw new RuntimeException("Cannot link program" + programName + ": " + log);
        }
    }
}
