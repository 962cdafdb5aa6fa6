/*
 * Checks two color workshops on a platonic cube: PwMaterial paints only selected elements with its
 * element color, PwAdjustColors scales channels or turns the hue of element and vertex colors, and
 * closing either workshop leaves the cube's tagged-edge display as it was. Each test builds a
 * fresh geometry, attaches a workshop with setGeometry, changes one parameter, calls update with
 * that parameter and then reads the colors back from the geometry.
 */
package jvx.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwPlatonic;

public class PwMaterialTest {

	@Test
	public void materialColorsSelectedElements() {
		PgElementSet cube = PwPlatonic.getSolid(PwPlatonic.HEXAHEDRON);
		cube.setGlobalElementColor(Color.white);
		// Only element 2 is selected, so element 3 must keep the global white; the two assertions
		// below check both sides of this.
		cube.setTagElement(2, PsObject.IS_SELECTED);
		PwMaterial ws = new PwMaterial();
		ws.setGeometry(cube);
		ws.m_gElementColor.setColor(Color.green);
		// The recoloring is checked after update is called with the changed color parameter.
		ws.update(ws.m_gElementColor);
		assertEquals(Color.green, cube.getElementColors()[2]);
		assertEquals(Color.white, cube.getElementColors()[3]);
	}

	@Test
	public void adjustColorsScalesChannels() {
		PgElementSet cube = PwPlatonic.getSolid(PwPlatonic.HEXAHEDRON);
		cube.assureElementColors();
		for (int i=0; i<6; i++)
			cube.setElementColor(i, new Color(200, 100, 40));
		PwAdjustColors ws = new PwAdjustColors();
		ws.setMode(PwAdjustColors.RGB);
		ws.setGeometry(cube);
		// Worked numbers for the color (200,100,40): red 200*0.5 = 100, green stays 100 because
		// its factor is left unset, and blue 40*2 = 80, which gives the expected (100,100,80).
		ws.m_red.setValue(0.5);
		ws.m_blue.setValue(2.);
		ws.update(ws.m_red);
		assertEquals(new Color(100, 100, 80), cube.getElementColors()[0]);
		// values above 255 are cut
		Color[] c = PwAdjustColors.modifyRGB(new Color[] {new Color(200, 10, 0)}, 2., 1., 1.);
		assertEquals(new Color(255, 10, 0), c[0]);
	}

	/** Closing either workshop gives back the display of tagged edges that the cube had. */
	@Test
	public void closingKeepsTaggedEdgeDisplay() {
		PgElementSet cube = PwPlatonic.getSolid(PwPlatonic.HEXAHEDRON);
		cube.showTaggedEdges(false);
		PwMaterial material = new PwMaterial();
		material.setGeometry(cube);
		material.close();
		assertFalse(cube.isShowingTaggedEdges());
		// The flag is set to true here, so each workshop is checked against a different starting
		// state.
		cube.showTaggedEdges(true);
		PwAdjustColors adjust = new PwAdjustColors();
		adjust.setGeometry(cube);
		adjust.close();
		assertTrue(cube.isShowingTaggedEdges());
	}

	/** A hue change on a polygon set, set after a colored element set, recolors its vertices. */
	@Test
	public void adjustColorsOnPolygonSetAfterElementSet() {
		PgElementSet cube = PwPlatonic.getSolid(PwPlatonic.HEXAHEDRON);
		cube.assureElementColors();
		PgPolygonSet poly = new PgPolygonSet(3);
		poly.addVertex(new PdVector(0., 0., 0.));
		poly.addVertex(new PdVector(1., 0., 0.));
		poly.addPolygon(new PiVector(0, 1));
		poly.assureVertexColors();
		poly.setVertexColor(0, Color.red);
		poly.setVertexColor(1, Color.red);
		PwAdjustColors ws = new PwAdjustColors();
		ws.setGeometry(cube);
		// The second setGeometry replaces the element set, so the hue change must act on the
		// polygon set's vertex colors.
		ws.setGeometry(poly);
		// A hue shift of a third of the color circle turns pure red into pure green.
		ws.m_hue.setValue(1./3.);
		ws.update(ws.m_hue);
		assertEquals(Color.green, poly.getVertexColors()[1]);
	}
}
