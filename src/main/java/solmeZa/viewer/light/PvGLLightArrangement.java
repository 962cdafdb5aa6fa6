package solmeZa.viewer.light;

import solmeZa.viewer.geom.PvGLGeometry;

import java.util.LinkedList;
import java.util.List;

import javax.media.opengl.GL4;

/**
 * Owns one shader storage buffer holding every light, packed in list order at LIGHT_STRIDE slots.
 * Light k starts at byte k*48.
 */
public class PvGLLightArrangement {

	private static final int LIGHT_BUFFER = 0;

	private static final int NUM_BUFFERS = 1;

	private final List<PvGLLight> lights = new LinkedList<PvGLLight>();

	/**
	 * Starts true so the first update allocates the buffer.
	 */
	private boolean lightsRequireUpdate = true;

	private int[] buffers = new int[1];

	/**
	 * Binds the light buffer to the target
	 * {@code target} at index {@code index}.
	 * @param gl The GL context.
	 * @param target The target.
	 * @param index The buffer index.
	 */
	public void bindLightBuffer(final GL4 gl, final int target, final int index) {
		gl.glBindBufferBase(target, index, LIGHT_BUFFER);
		gl.glBindBufferBase(target, index, this.buffers[LIGHT_BUFFER]);
	}

	/**
	 * Updates all lights.
	 * @param gl The GL context.
	 */
	public void update(final GL4 gl) {
		// Any change rebuilds the whole buffer and rewrites every light, not just the one that
		// changed.
		synchronized(this.lights) {
			if(this.lightsRequireUpdate) {
				this.lightsRequireUpdate = false;

				// On the first call the id is 0, which glDeleteBuffers ignores.
				gl.glDeleteBuffers(NUM_BUFFERS, this.buffers, 0);
				gl.glGenBuffers(NUM_BUFFERS, this.buffers, 0);

				gl.glBindBuffer(GL4.GL_SHADER_STORAGE_BUFFER, this.buffers[LIGHT_BUFFER]);
				// With no lights the buffer is allocated with size 0.
				gl.glBufferData(GL4.GL_SHADER_STORAGE_BUFFER, PvGLLight.LIGHT_STRIDE * this.lights.size(),
						null, GL4.GL_STATIC_DRAW);

				int offset = 0;
				for(final PvGLLight light : this.lights) {
					light.setBuffer(this.buffers[LIGHT_BUFFER], offset);
					light.update(gl);
					offset += PvGLLight.LIGHT_STRIDE;
				}
			}
		}
	}

	/**
	 * Adds the specified light.
	 * @param light The light.
	 */
	public void add(final PvGLLight light) {
		synchronized(this.lights) {
			this.lights.add(light);
			this.lightsRequireUpdate = true;
		}
	}

	/**
	 * Attempts to remove the specified {@code PvGLGeometry} object. If the object is a
	 * light, it will be removed; otherwise, no action will be taken.
	 * @param maybeLight The geometry object.
	 * @return {@code true} if the object is a light and {@link #remove(PvGLLight)} returned {@code true}; {@code false} otherwise.
	 */
	public boolean remove(final PvGLGeometry maybeLight) {
		// Anything that is not a PvGLLight returns false and changes nothing.
		if(maybeLight instanceof PvGLLight && this.remove((PvGLLight)maybeLight))
			return true;
		
		return false;
	}

	/**
	 * Removes the specified light.
	 * @param light The light.
	 * @return {@code true} if the light was removed or an update is still pending; {@code false} otherwise.
	 */
	public boolean remove(final PvGLLight light) {
		// The |= never clears a pending update. It returns true while one is pending, even when
		// the light was not in the list.
		synchronized(this.lights) {
			return this.lightsRequireUpdate |= this.lights.remove(light);
		}
	}

	public void lightChanged(final PvGLLight light) {
		// Any single light change marks all lights for rewriting on the next update.
		this.lightsRequireUpdate = true;
	}
}
