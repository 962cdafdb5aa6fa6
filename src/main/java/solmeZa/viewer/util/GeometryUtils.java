package solmeZa.viewer.util;

import java.awt.Color;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Various utility methods for working with geometries
 *
 */
public class GeometryUtils {
    /**
     * Create color of elements from colors of vertices
     * @param elements
     * @param vertexColors
     * @return
     */
    public static Color[] makeElementFromVertexColors(PiVector[] elements, Color[] vertexColors) {
        // Each element gets the per-channel mean of its vertex colours. Integer division drops the
        // fraction, so vertex reds 10 and 11 give 10. Alpha is never read. An element with no
        // vertices makes the division throw ArithmeticException.
        int color[] = new int[3];
        Color result[] = new Color[elements.length];
        for (int i = 0; i < elements.length; i++) {
            for (int j = 0; j < 3; j++) color[j] = 0;
            for (int k = 0; k < elements[i].getSize(); k++) {
                final int vertexIndex = elements[i].getEntry(k);
                final int col = vertexColors[vertexIndex].getRGB();
                // Red, green and blue are unpacked from the packed ARGB int returned by getRGB.
                color[0] += (col >> 16) & 0xFF;
                color[1] += (col >> 8) & 0xFF;
                color[2] += col & 0xFF;
            }
            result[i] = new Color(color[0] / elements[i].getSize(), color[1] / elements[i].getSize(),
                    color[2] / elements[i].getSize());
        }
        return result;
    }

    /**
     * Convert element textures into vertex textures
     * @param nVertices
     * @param elements
     * @param elementTextures
     * @return
     */
    public static PdVector[] makeVertexFromElementTextures(final int nVertices, final PiVector[] elements, final PdVector[][] elementTextures) {
        // Every vertex of every element gets a fresh two-entry vector. A vertex shared by several
        // elements keeps the coordinates of the last element that lists it, and a vertex in no
        // element stays null. Only entries 0 and 1 of each element texture are read.
        final PdVector[] vertexTextures = new PdVector[nVertices];
        for (int i = 0; i < elements.length; i++) {
            final int elemLen = elements[i].getSize();
            for (int j = 0; j < elemLen; j++) {
                final int vertInd = elements[i].m_data[j];
                vertexTextures[vertInd] = new PdVector();
                vertexTextures[vertInd].addEntry(elementTextures[i][j].getEntry(0));
                vertexTextures[vertInd].addEntry(elementTextures[i][j].getEntry(1));
            }
        }
        return vertexTextures;
    }

    /**
     * Creates array of colors for vertices of element set. <br>
     * Color of each vertex is calculated as average over colors of elements that contain vertex.
     * @param nVertices
     * @param elements - index of vertices of elements
     * @param elementColors - color of element
     * @return
     */
    public static Color[] makeVertexFromElementColors(final int nVertices, final PiVector[] elements, final Color[] elementColors) {
        int color[][] = new int[nVertices][3];
        int[] colNum = new int[nVertices];
        for (int i = 0; i < elements.length; i++) {
            final int elemLen = elements[i].getSize();
            for (int j = 0; j < elemLen; j++) {
                final int vertInd = elements[i].m_data[j];
                final int col = elementColors[i].getRGB();
                color[vertInd][0] += (col >> 16) & 0xFF;
                color[vertInd][1] += (col >> 8) & 0xFF;
                color[vertInd][2] += col & 0xFF;
                colNum[vertInd]++;
            }
        }
        Color result[] = new Color[nVertices];
        // A vertex touched by no element gets black. Any other vertex gets the truncated
        // per-channel mean, e.g. reds 255 and 0 give 127. An element counts once for each time the
        // vertex occurs in its index list.
        for (int i = 0; i < nVertices; i++)
            if (colNum[i] > 0)
                result[i] = new Color((int) ((float) color[i][0] / colNum[i]), (int) ((float) color[i][1] / colNum[i]), (int) ((float) color[i][2] / colNum[i]));
            else
                result[i] = Color.black;
        return result;
    }
}
