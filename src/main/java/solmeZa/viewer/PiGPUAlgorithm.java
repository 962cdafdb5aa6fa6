package solmeZa.viewer;

import javax.media.opengl.GL4;

/**
 * 
 * PiGPUAlgorithm-objects can be plugged into PvGLCanvas-objects. The PvGLCanvas-object will execute all plugged-in PiGPUAlgorithm-objects before rendering the Scene.
 * compute-shaders might be a good use-case for these objects
 * 
 */
public interface PiGPUAlgorithm {
	/**
	 * 
	 * @param gl
	 *            OpenGL using instance
	 * @return true → everything is fine and the execution was an success. false → an error occurred during execution of the algorithm
	 */
	public boolean execute(GL4 gl);
}
