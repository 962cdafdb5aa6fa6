package mivoVik;

import sellaTro.colors.schemes.PuCSCustomColorBar1d;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.project.PgGeometry;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * This workshop will try to distribute a small number of colors to all elements
 */
public class PwMapColor extends PjWorkshop {

    /**
     * Colored element set.
     */
    protected PgElementSet m_elementSet;

    /**
     * Store the number of colors in the scheme.
     */
    protected int m_numColors = 5;

    /**
     * Colors used for the map.
     */
    protected Color[] m_color;

    /**
     * Custom color bar itself .
     */
    protected PuCSCustomColorBar1d m_ccb = new PuCSCustomColorBar1d();

    /**
     * Constructor.
     */
    public PwMapColor() {
        super("Map Colors");
        // Registering with the color bar means any change to it arrives in update() with the bar
        // itself as the event, which recomputes the map.
        m_ccb.addUpdateListener(this);
        // set default values
        m_ccb.setNumTeeth(m_numColors);
        m_ccb.setToothSlope(0.);

        // get colors from customColorBar
        getColorsFromScheme();
    }

    /**
     * Set the geometry to work on.
     */
    public void setGeometry(PgGeometry geom) {
        super.setGeometry(geom);
        // The geometry must be a PgElementSet, or this cast throws ClassCastException.
        m_elementSet = (PgElementSet) geom;
    }

    /**
     * Callback of Objects this PjWorkshop listens to for updates.
     */
    public boolean update(Object event) {
        // Only color bar events rebuild the map; every other event goes to the parent workshop
        // unchanged.
        if (event == m_ccb) {
            // get new colors
            getColorsFromScheme();
            // compute map and show it
            computeElementColors();
            // update element set itself
            return m_elementSet.update(m_elementSet);
        } else
            // let super take care
            return super.update(event);
    }

    /**
     * Sets actual m_numColors to number of teeth of m_ccb, sets m_color to colors from m_ccb
     */
    public void getColorsFromScheme() {
        // Reads the tooth count first, because the samples below are spaced by it.
        int num = m_ccb.getNumTeeth();
        // Fewer than two teeth keeps the previous colors and count. With one tooth, the step i /
        // (num - 1.) would divide by zero.
        if (num < 2)
            return;
        else
            m_numColors = num;

        m_color = new Color[m_numColors];
        // Samples the bar evenly from 0 to 1 inclusive. With 5 teeth the positions are 0, 0.25,
        // 0.5, 0.75 and 1.
        for (int i = 0; i < m_numColors; i++)
            m_color[i] = new Color(m_ccb.getColorImpl(i / (m_numColors - 1.)));
    }

    /**
     * Set the colors to be used.
     * @param col Colors
     */
    public void setColors(Color[] col) {
        // An empty array is ignored and the current colors stay in use. The array is kept as
        // given, not copied.
        if (col.length < 1)
            return;

        m_numColors = col.length;
        m_color = col;
    }

    /**
     * Applies computeColorMap und updates m_elementSet
     */
    public void computeElementColors() {
        // Needs a geometry from setGeometry() and a non-null color array. The result has one color
        // per element, in element order.
        m_elementSet.setElementColors(computeColorMap(m_elementSet.getNeighbours(),
                m_elementSet.getNumElements(), m_color));
        m_elementSet.showElementColors(true);
    }

    /**
     * Computes a coloring of the elements using the colors of col.
     * @param neigh Neigh info of triangulation
     * @param noe Number of Elements
     * @param col Colors to use
     * @return colors for all elements
     */
    public static Color[] computeColorMap(PiVector[] neigh, int noe, Color[] col) {
        // distribute the colors at random
        int i, j;
        // Each element starts with a random color; the passes below repair clashes and balance the
        // counts.
        int[] ci = new int[noe]; // number of color for element
        int nc = col.length; // number of colors
        int[] nce = new int[nc]; // number of elements per color
        for (i = 0; i < noe; i++) {
            int rci;
            // The modulo keeps the index within 0..nc-1 even if the product rounds up to nc.
            rci = ((int) (Math.random() * nc)) % nc;
            ci[i] = rci;
            nce[rci]++;
        }

        // correct until everything is colored decent
        boolean bChanged = true;
        int neighSize;
        int bestIndex, smallestNum;
        boolean[] cu = new boolean[nc]; // used colors;
        // Repeats whole passes until one pass moves no element.
        while (bChanged) {
            bChanged = false;

            // move each element to the least used color not present in its neighbourhood,
            // if its current color clashes with a neighbour or is over-represented
            for (i = 0; i < noe; i++) {

                // fill boolean cs of used colors
                neighSize = neigh[i].getSize();
                // The used-color flags are reset for each element, since the array is shared
                // across all elements.
                for (j = 0; j < nc; j++)
                    cu[j] = false;
                // Negative neighbour entries have no element, so they mark no color.
                for (j = 0; j < neighSize; j++)
                    if (neigh[i].m_data[j] >= 0)
                        cu[ci[neigh[i].m_data[j]]] = true;

                // find color
                bestIndex = -1;
                // The start value exceeds any possible count, so the first free color is always
                // taken; ties go to the lowest index.
                smallestNum = noe + 1;
                for (j = 0; j < nc; j++)
                    if (!cu[j] && nce[j] < smallestNum) {
                        smallestNum = nce[j];
                        bestIndex = j;
                    }

                // switch color
                if (bestIndex != -1 && bestIndex != ci[i]
                        && (nce[ci[i]] > nce[bestIndex] + 1 || cu[ci[i]]))
                // ci[i] would be covered..
                {
                    bChanged = true;
                    // Keeps the per-color counts in step with ci, because later choices in the
                    // same pass read them.
                    nce[ci[i]] = nce[ci[i]] - 1;
                    nce[bestIndex]++;
                    ci[i] = bestIndex;

                }
            }
        }
        // get back colors
        Color[] ec = new Color[noe];
        // An element whose neighbours use every color gets no free color (bestIndex -1) and keeps
        // its current one, even if it clashes.
        for (i = 0; i < noe; i++)
            ec[i] = col[ci[i]];

        return ec;
    }

}
