/*
 * Writes one light's position, type, direction, color and intensity into a shader storage buffer
 * that other lights share, at the byte offset given by setBuffer, which must therefore be called
 * before update. The offsets below define the per-light record that the light shader reads.
 */
package solmeZa.viewer.light;

import solmeZa.viewer.geom.PvGLGeometry;
import solmeZa.viewer.util.BufferUtils;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL4;

import jv.project.PgGeometryIf;
import jv.viewer.PvLight;

public class PvGLLight extends PvGLGeometry {

	private PvLight light;

	private int lightBuffer;
	
	private int lightBufferOffset;

	private static final int LIGHT_POSITION_OFFSET = 0;
	
	/**
	 * The position is three floats, so the type int starts at byte 12.
	 */
	private static final int LIGHT_TYPE_OFFSET = LIGHT_POSITION_OFFSET + 3 * Float.BYTES;
	
	/**
	 * The type is one int after the position, so the direction starts at byte 16.
	 */
	private static final int LIGHT_DIRECTION_OFFSET = LIGHT_TYPE_OFFSET + Integer.BYTES;
	
	// the direction vec3 occupies a full 16 byte slot
	private static final int LIGHT_COLOR_OFFSET = LIGHT_DIRECTION_OFFSET + 4 * Float.BYTES;
	
	/**
	 * Color follows the direction slot at byte 32, and intensity at 32 + 12 = 44.
	 */
	private static final int LIGHT_INTENSITY_OFFSET = LIGHT_COLOR_OFFSET + 3 * Float.BYTES;
	
	/**
	 * Rounds the record end up to a multiple of 16: intensity ends at 44 + 4 = 48, and (48 + 15) /
	 * 16 * 16 = 48, so each light takes 48 bytes.
	 */
	public static final int LIGHT_STRIDE = (LIGHT_INTENSITY_OFFSET + Float.BYTES + 15) / 16 * 16;

	public PvGLLight(final PvLight light) {
		this.light = light;
	}

	public static InputStream getLightShaderResource() {
		// The path is relative to the geom package, which holds the shader folder.
		return PvGLGeometry.class.getResourceAsStream("shaders/light/light.glsl");
	}

	@Override
	public void render(final GL4 gl) {}

	@Override
	public void update(final GL4 gl) {
		// light type 4 is not written to the buffer
		if(this.light.getLightType() != 4)
		{
			// Each field goes into storage that already exists at lightBufferOffset plus its field
			// offset; glBufferSubData does not grow the buffer, so it must already hold this
			// record.
			gl.glBindBuffer(GL4.GL_SHADER_STORAGE_BUFFER, this.lightBuffer);
			gl.glBufferSubData(GL4.GL_SHADER_STORAGE_BUFFER, this.lightBufferOffset + LIGHT_POSITION_OFFSET,
					3 * Float.BYTES, FloatBuffer.wrap(BufferUtils.toPrimitive(this.light.getPosition())));
			gl.glBufferSubData(GL4.GL_SHADER_STORAGE_BUFFER, this.lightBufferOffset + LIGHT_TYPE_OFFSET,
					Integer.BYTES, IntBuffer.wrap(new int[] {this.light.getLightType()}));
			gl.glBufferSubData(GL4.GL_SHADER_STORAGE_BUFFER, this.lightBufferOffset + LIGHT_DIRECTION_OFFSET,
					3 * Float.BYTES, FloatBuffer.wrap(BufferUtils.toPrimitive(this.light.getDirection())));
			gl.glBufferSubData(GL4.GL_SHADER_STORAGE_BUFFER, this.lightBufferOffset + LIGHT_COLOR_OFFSET,
					3 * Float.BYTES, FloatBuffer.wrap(BufferUtils.toPrimitive(this.light.getColor())));
			gl.glBufferSubData(GL4.GL_SHADER_STORAGE_BUFFER, this.lightBufferOffset + LIGHT_INTENSITY_OFFSET,
					Float.BYTES, FloatBuffer.wrap(new float[] { (float)this.light.getIntensity() }));
		}
	}

	@Override
	public PgGeometryIf getPgGeometry() {
		return this.light;
	}

	@Override
	public boolean equals(final Object obj) {
		// Two wrappers are equal when they wrap equal lights, so a list lookup with a new wrapper
		// for the same light finds the stored one.
		if(obj != null && obj instanceof PvGLLight)
			return this.light.equals(((PvGLLight) obj).light);
		else
			return super.equals(obj);
	}

	public void setBuffer(final int buffer, final int offset) {
		this.lightBuffer = buffer;
		this.lightBufferOffset = offset;
	}
}
