package solmeZa.viewer.util;

import java.awt.Color;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Converts vectors, matrices, colors and boxed arrays into the primitive arrays that are
 * wrapped into buffers handed to OpenGL.
 */
public class BufferUtils {

	/**
	 * Linearize a matrix in the column-major order of OpenGL.
	 * @param mat square matrix, e.g. 4x4 model, view or projection matrix.
	 * @return array with entry mat[i][j] at position j*n+i.
	 */
	public static float[] linearizePdMatrix(PdMatrix mat) {
		int n = mat.m_data.length;
		int m = (n == 0) ? 0 : mat.m_data[0].length;
		float[] arr = new float[n * m];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < m; j++)
				arr[j * n + i] = (float) mat.m_data[i][j];
		return arr;
	}

	/**
	 * Convert the entries of a vector to floats.
	 * @param vec vector such as a light position or direction.
	 * @return array of the vector entries as floats.
	 */
	public static float[] toPrimitive(PdVector vec) {
		float[] arr = new float[vec.getSize()];
		for (int i = 0; i < arr.length; i++)
			arr[i] = (float) vec.m_data[i];
		return arr;
	}

	/**
	 * Convert a color to its red, green and blue components in the range 0 to 1.
	 * @param color color such as a light color.
	 * @return array of three floats.
	 */
	public static float[] toPrimitive(Color color) {
		return color.getRGBColorComponents(null);
	}

	/**
	 * Unbox an array of integers.
	 * @param arr boxed integers.
	 * @param valueForNull value used for null entries.
	 * @return array of primitive integers.
	 */
	public static int[] toPrimitive(Integer[] arr, int valueForNull) {
		int[] res = new int[arr.length];
		for (int i = 0; i < arr.length; i++)
			res[i] = (arr[i] == null) ? valueForNull : arr[i].intValue();
		return res;
	}
}
