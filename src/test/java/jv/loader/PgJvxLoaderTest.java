/*
 * Reads models/cube.jvx, writes it back as JVX text and reads that text again. The test then
 * checks that vertices, elements, a face color and the abstract all survive the round trip.
 */
package jv.loader;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

import jv.project.PgJvxSrc;

/** Rules of the JVX format: a round trip keeps the data. */
public class PgJvxLoaderTest {

	/**
	 * Parses JVX text held in memory. PgLoaderTest also uses this helper to build a source from
	 * inline XML.
	 */
	static PgJvxSrc[] read(String text) {
		return new PgJvxLoader().read(new BufferedReader(new StringReader(text)));
	}

	@Test
	public void roundTripKeepsVerticesElementsAndColors() throws Exception {
		PgJvxSrc[] geom = new PgJvxLoader().read(new BufferedReader(new FileReader("models/cube.jvx")));
		StringWriter out = new StringWriter();
		new PgJvxLoader().write(out, geom);
		PgJvxSrc back = read(out.toString())[0];
		assertEquals(8, back.getNumVertices());
		assertEquals(1., back.getVertices()[6].getEntry(2), 0.);
		assertEquals(6, back.getNumElements());
		assertEquals(5, back.getElements()[3].getEntry(3));
		assertEquals(Color.blue, back.getElementColors()[2]);
		assertEquals("Unit cube with colored faces.", back.getGeometryInfo().getAbstract());
	}
}
