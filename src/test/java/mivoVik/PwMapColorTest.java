/*
 * Checks that map coloring of a closed torus mesh gives each element a color different from each
 * of its neighbours.
 */
package mivoVik;

import static org.junit.Assert.assertNotEquals;

import java.awt.Color;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

public class PwMapColorTest {

	@Test
	public void neighbouringElementsGetDifferentColors() {
		PgElementSet torus = new PgElementSet(3);
		torus.computeTorus(12, 10, 2., 1.);
		torus.makeNeighbour();
		PwMapColor ws = new PwMapColor();
		ws.setGeometry(torus);
		ws.computeElementColors();
		Color[] color = torus.getElementColors();
		PiVector[] neigh = torus.getNeighbours();
		// Negative neighbour entries mark missing neighbours and are skipped.
		for (int i = 0; i < torus.getNumElements(); i++)
			for (int j = 0; j < neigh[i].getSize(); j++)
				if (neigh[i].m_data[j] >= 0)
					assertNotEquals(color[i], color[neigh[i].m_data[j]]);
	}
}
