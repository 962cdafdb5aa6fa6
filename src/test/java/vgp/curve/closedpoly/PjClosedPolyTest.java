/*
 * Checks that dragging a closed polygon in global, local and mirror mode keeps every edge length,
 * and that the steps slider sets the vertex count.
 */
package vgp.curve.closedpoly;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.vecmath.PdVector;

public class PjClosedPolyTest {

	/** Dragging a vertex in every mode keeps all edges at their length; the slider sets the count. */
	@Test
	public void draggedPolygonKeepsEdgeLengths() {
		PjClosedPoly prj = new PjClosedPoly();
		int[] modes = {PjClosedPoly.MODE_GLOBAL, PjClosedPoly.MODE_LOCAL, PjClosedPoly.MODE_MIRROR};
		for (int m=0; m<modes.length; m++) {
			// init() gives a fresh polygon for each mode, so one mode's drag does not carry into
			// the next.
			prj.init();
			prj.setMode(modes[m]);
			// The first edge's length is the reference, so every edge is assumed to start equal.
			double len = PdVector.dist(prj.m_poly.getVertex(0), prj.m_poly.getVertex(1));
			PdVector pos = PdVector.copyNew(prj.m_poly.getVertex(2));
			pos.m_data[0] += 0.1;
			prj.dragVertex(prj.m_poly, 2, pos);
			prj.pickVertex(prj.m_poly, 2, pos);
			int n = prj.m_poly.getNumVertices();
			for (int i=0; i<n; i++)
				assertEquals(len, PdVector.dist(prj.m_poly.getVertex(i), prj.m_poly.getVertex((i+1)%n)), 1.e-6);
		}
		prj.m_steps.setValue(10);
		// update() is needed for the new slider value to rebuild the polygon.
		prj.m_steps.update(prj.m_steps);
		assertEquals(10, prj.m_poly.getNumVertices());
	}
}
